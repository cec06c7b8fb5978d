package com.cylelio.im

suspend fun submitRealname(activity: MainActivity, name: String, idNumber: String, mobile: String, address: String): String {
        val api = activity.realname
        // A fresh random UUID per call, so each submission carries its own request id.
        val self = api.submitRealName(MainActivity.randomUuid(activity), name, idNumber, mobile, address)
        return """{"ok":true,"self":$self}"""
    }
