/*
 * Deferred action that fetches one pension news item, with the id percent-encoded as a path
 * segment.
 */
package com.cylelio.im

import app.media.ApiClient
import java.net.URLEncoder

fun MainActivity.NativeBridge.fetchPensionNewsDetail(newsId: String): suspend () -> Any? = {
    okData(ApiClient.get(news.api, "/news/pension/${URLEncoder.encode(newsId, "UTF-8").replace("+", "%20")}"))
}
