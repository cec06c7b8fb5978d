/*
 * Returns a deferred action that fetches one page of the pension news list.
 */
package com.cylelio.im

import app.media.ApiClient

fun MainActivity.NativeBridge.fetchPensionNewsPage(page: Int, pageSize: Int): suspend () -> Any? = {
    okData(ApiClient.get(news.api, "/news/pension?page=$page&pageSize=$pageSize"))
}
