/*
 * Submits real-name data with a fresh random request id and puts the returned value into the JSON
 * field self.
 */
package com.cylelio.im

suspend fun submitRealname(activity: MainActivity, name: String, idNumber: String, frontMediaId: String, backMediaId: String): String {
        val api = activity.realname
        val self = api.submitRealNameAuth(MainActivity.randomUuid(activity), name, idNumber, frontMediaId, backMediaId)
        return """{"ok":true,"self":$self}"""
    }
