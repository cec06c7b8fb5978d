package app.webasset;

import android.webkit.WebResourceResponse;

/**
 * ResourceFallback answers failures with an empty response, never null.
 */
public interface ResourceInterceptor {
    WebResourceResponse shouldInterceptRequest(String url);
}
