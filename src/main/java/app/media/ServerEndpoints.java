/*
 * Keeps the currently selected server route, with its API base, WebSocket URL and file base, in
 * volatile statics shared by all threads, starting from three seed routes in priority order. A
 * failed request rotates to the next route, and a newer discovery policy replaces the whole list
 * and reselects its first route; both writers hold the INSTANCE lock so the index and the three
 * URLs change together. The string helpers rewrite relative file paths, known file hosts and
 * avatar fields against whichever file base is current when they run.
 */
package app.media;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ServerEndpoints {
    /**
     * Position in routes of the selected route; reset to 0 whenever a policy replaces the list.
     */
    public static volatile int routeIndex;
    /**
     * Version of the last applied policy; since it starts at 0, any positive version counts as
     * newer.
     */
    public static volatile long timestamp;
    public static final ServerEndpoints INSTANCE = new ServerEndpoints();
    public static final ServerEndpoints instance = INSTANCE;
    public static final List<String> rootDomains = CollectionsKt.listOf(new String[]{"first.example", "second.example", "third.example"});
    public static volatile List<Route> routes = CollectionsKt.listOf(new Route[]{
            new Route("seed-cc", "https://im.first.example/api", "wss://im.first.example/im", "https://files.first.example", 1),
            new Route("seed-com", "https://im.second.example/api", "wss://im.second.example/im", "https://files.second.example", 2),
            new Route("seed-cc3", "https://im.third.example/api", "wss://im.third.example/im", "https://files.third.example", 3)
    });
    public static volatile String apiBase = CollectionsKt.first(routes).apiBaseUrl;
    public static volatile String wsUrl = CollectionsKt.first(routes).wsUrl;
    public static volatile String fileBaseUrl = CollectionsKt.first(routes).fileBaseUrl;

    public final synchronized void switchRoute() {
        if (routes.size() < 2) {
            return;
        }
        // Wraps around: with three routes the index goes 0, 1, 2, 0.
        routeIndex = (routeIndex + 1) % routes.size();
        Route route = routes.get(routeIndex);
        apiBase = route.apiBaseUrl;
        wsUrl = route.wsUrl;
        fileBaseUrl = route.fileBaseUrl;
    }

    public static void switchSeed() {
        INSTANCE.switchRoute();
    }

    /** Moves to the next route after a failed request; true when the API base changed. */
    public static boolean markFailed() {
        String before = apiBase;
        INSTANCE.switchRoute();
        // False with fewer than two routes, or when the next route shares the same API base.
        return !before.equals(apiBase);
    }

    /**
     * Takes the routes of a route-discovery policy newer than the one in use (timestamp holds its
     * version), ordered by priority, and selects the first.
     */
    public static void applyPolicy(long policyVersion, JSONArray array) {
        if (array == null) {
            return;
        }
        List<Route> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                // Missing keys become empty strings and a missing priority becomes 0; entries that
                // are not objects are skipped.
                list.add(new Route(o.optString("name"), o.optString("apiBaseUrl"), o.optString("wsUrl"), o.optString("fileBaseUrl"), o.optInt("priority")));
            }
        }
        // Sorting happens outside the lock, and the stable sort keeps array order among equal
        // priorities.
        list.sort(Comparator.comparingInt(route -> route.priority));
        synchronized (INSTANCE) {
            // A policy with no usable entries, or with a version not above the applied one,
            // changes nothing, so version 5 arriving twice is applied once.
            if (list.isEmpty() || policyVersion <= timestamp) {
                return;
            }
            timestamp = policyVersion;
            routes = list;
            routeIndex = 0;
            apiBase = list.get(0).apiBaseUrl;
            wsUrl = list.get(0).wsUrl;
            fileBaseUrl = list.get(0).fileBaseUrl;
        }
    }

    public static String toAbsoluteFileUrl(String url) {
        return resolveFileUrl(url);
    }

    public static String rewriteUserJson(String json) {
        return resolveHeadImages(json);
    }

    public static String fileBaseForImUrl(String url) {
        Object match;
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception unused) {
            uri = null;
        }
        // An unparseable URL or one without a host yields null.
        String host = uri != null ? uri.getHost() : null;
        if (host == null) {
            return null;
        }
        Iterator<String> it = rootDomains.iterator();
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            if (host.equals("im." + ((String) match))) {
                break;
            }
        }
        String domain = (String) match;
        if (domain != null) {
            return "https://files." + domain;
        }
        int port = uri.getPort();
        String portSuffix = port > 0 ? ":" + port : "";
        return uri.getScheme() + "://" + host + portSuffix;
    }

    public static String resolveFileUrl(String url) {
        // Null or empty input yields an empty string; absolute http, https, blob and data URLs
        // come back trimmed, and the prefix check is case-sensitive.
        if (url != null && url.length() != 0) {
            String trimmed = StringsKt.trim(url).toString();
            if (!StringsKt.startsWith(trimmed, "http://", false) && !StringsKt.startsWith(trimmed, "https://", false) && !StringsKt.startsWith(trimmed, "blob:", false) && !StringsKt.startsWith(trimmed, "data:", false)) {
                String base = fileBaseUrl;
                // drop leading slashes so the path joins the file base with exactly one separator
                CharSequence relative = "";
                for (int i = 0; i < trimmed.length(); i++) {
                    if (trimmed.charAt(i) != '/') {
                        relative = trimmed.subSequence(i, trimmed.length());
                        break;
                    }
                }
                return base + "/" + relative.toString();
            }
            return trimmed;
        }
        return "";
    }

    public static String resolveHeadImages(String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            // Only fields already present are rewritten; text that is not a JSON object is
            // returned unchanged.
            if (jSONObject.has("headImage")) {
                jSONObject.put("headImage", resolveFileUrl(jSONObject.optString("headImage")));
            }
            if (jSONObject.has("headImageThumb")) {
                jSONObject.put("headImageThumb", resolveFileUrl(jSONObject.optString("headImageThumb")));
            }
            String string = jSONObject.toString();
            Intrinsics.checkNotNull(string);
            return string;
        } catch (Exception unused) {
            return json;
        }
    }

    public static String normalizeFileHost(String url) {
        // Empty input is returned as is, and null becomes an empty string.
        if (url != null) {
            if (url.length() == 0) {
                return url;
            }
        }
        if (url == null) {
            return "";
        }
        String trimmed = StringsKt.trim(url).toString();
        // Only http and https URLs are rewritten; anything else, a hostless URL or a parse error
        // returns the trimmed text.
        if (!StringsKt.startsWith(trimmed, "http://", false) && !StringsKt.startsWith(trimmed, "https://", false)) {
            return trimmed;
        }
        try {
            URI uri = new URI(trimmed);
            String host = uri.getHost();
            if (host == null) {
                return trimmed;
            }
            List<String> list = rootDomains;
            if (list != null) {
                if (!list.isEmpty()) {
                    Iterator<String> it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        // a known file host is moved onto the currently selected file base
                        if (host.equals("files." + it.next())) {
                            URI fileBase = new URI(fileBaseUrl);
                            // A host already equal to the file base host and port stops the search
                            // and keeps the URL as it is.
                            if (Intrinsics.areEqual(fileBase.getHost(), host) && fileBase.getPort() == uri.getPort()) {
                                break;
                            } else {
                                return new URI(fileBase.getScheme(), fileBase.getUserInfo(), fileBase.getHost(), fileBase.getPort(), null, null, null) + uri.getRawPath()
                                        + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "") + (uri.getRawFragment() != null ? "#" + uri.getRawFragment() : "");
                            }
                        }
                    }
                }
            }
            return trimmed;
        } catch (Exception unused) {
            return trimmed;
        }
    }
}
