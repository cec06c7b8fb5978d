package app.media;

import android.webkit.WebResourceResponse;

import app.chat.DependencyProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * A two-slot holder whose fields mean different things per constructor: a file handler and its
 * fallback, a dispatcher and its callback, a query and its bind arguments, or a websocket and its
 * request.
 */
public final class ResourceHandler implements A.b_2, u.d_2 {
    public final Object second;
    public final Object first;

    public ResourceHandler(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Takes the text after the last dot, lower-cased; a name with no dot is matched as a whole.
     * Text types carry utf-8, and unknown extensions fall back to octet-stream.
     */
    public static H.d_2 mimeTypeOf(String str) {
        String lowerCase = c0.d_2.n0(str, "").toLowerCase(Locale.ROOT);
        V.i_2.d(lowerCase, "toLowerCase(...)");
        switch (lowerCase) {
            case "jpg":
            case "jpeg":
                return new H.d_2("image/jpeg", null);
            case "png":
                return new H.d_2("image/png", null);
            case "gif":
                return new H.d_2("image/gif", null);
            case "webp":
                return new H.d_2("image/webp", null);
            case "svg":
                return new H.d_2("image/svg+xml", "utf-8");
            case "ico":
                return new H.d_2("image/x-icon", null);
            case "js":
            case "mjs":
                return new H.d_2("application/javascript", "utf-8");
            case "css":
                return new H.d_2("text/css", "utf-8");
            case "json":
                return new H.d_2("application/json", "utf-8");
            case "html":
            case "htm":
                return new H.d_2("text/html", "utf-8");
            case "woff2":
                return new H.d_2("font/woff2", null);
            case "woff":
                return new H.d_2("font/woff", null);
            case "ttf":
                return new H.d_2("font/ttf", null);
            case "mp3":
                return new H.d_2("audio/mpeg", null);
            case "wav":
                return new H.d_2("audio/wav", null);
            case "mp4":
                return new H.d_2("video/mp4", null);
            default:
                return new H.d_2("application/octet-stream", null);
        }
    }

    @Override
    public WebResourceResponse a(String path) {
        V.i_2.e(path, "path");
        File baseDir = (File) ((DependencyProvider) this.second).a();
        if (baseDir != null && c0.l_2.X(path, "h5/", false)) {
            String relativePath = c0.d_2.i0(path, "h5/");
            File file = new File(baseDir, relativePath);
            try {
                if (file.isFile()) {
                    String canonicalPath = file.getCanonicalPath();
                    V.i_2.d(canonicalPath, "getCanonicalPath(...)");
                    // only serve files that stay inside the H5 directory
                    if (c0.l_2.X(canonicalPath, baseDir.getCanonicalPath() + File.separator, false)) {
                        H.d_2 mimeType = mimeTypeOf(relativePath);
                        String type = (String) mimeType.a;
                        String encoding = (String) mimeType.b;
                        return new WebResourceResponse(type, encoding, new FileInputStream(file));
                    }
                }
            } catch (Exception unused) {
            }
        }
        return ((A.a_2) this.first).a(path);
    }

    /**
     * Unregisters the callback from the dispatcher, clears the dispatcher's current callback if it
     * was this one, and notifies the enabled-changed hook once before dropping it.
     */
    public void cancel() {
        androidx.activity.x_2 dispatcher = (androidx.activity.x_2) this.second;
        I.h_2 callbacks = dispatcher.b;
        androidx.activity.y callback = (androidx.activity.y) this.first;
        callbacks.remove(callback);
        if (V.i_2.a(dispatcher.c, callback)) {
            dispatcher.c = null;
        }
        callback.b.remove(this);
        V.g_2 enabledChanged = callback.c;
        if (enabledChanged != null) {
            ((U.a_2) enabledChanged).a();
        }
        callback.c = null;
    }

    /**
     * Completes the websocket upgrade: it checks the response, parses the negotiated extensions,
     * and closes with 1010 if they are unacceptable, before starting the reader.
     */
    public void onHandshake(n0.j_2 call, j0.z_2 response) {
        n0.e_2 exchange = response.m;
        n0.m_2 streams;
        try {
            ((w0.f_2) this.first).a(response, exchange);
            streams = exchange.b();
        } catch (IOException e) {
            ((w0.f_2) this.first).c(e);
            k0.c_2.d(response);
            if (exchange != null) {
                exchange.a(true, true, null);
            }
            return;
        }
        j0.k_2 headers = response.f;
        int size = headers.size();
        boolean perMessageDeflate = false;
        boolean clientNoContextTakeover = false;
        boolean serverNoContextTakeover = false;
        boolean unexpectedValues = false;
        Integer clientMaxWindowBits = null;
        Integer serverMaxWindowBits = null;
        // parse the negotiated Sec-WebSocket-Extensions parameters
        for (int i = 0; i < size; i++) {
            if (c0.l_2.S(headers.b(i), "Sec-WebSocket-Extensions")) {
                String header = headers.d(i);
                int pos = 0;
                while (pos < header.length()) {
                    int extensionEnd = k0.c_2.h(header, ',', pos, 0, 4);
                    int tokenEnd = k0.c_2.f(header, ';', pos, extensionEnd);
                    String token = k0.c_2.A(header, pos, tokenEnd);
                    pos = tokenEnd + 1;
                    if (token.equalsIgnoreCase("permessage-deflate")) {
                        // A repeated permessage-deflate or repeated parameter, an unknown
                        // parameter, a valueless window-bits parameter or a value on a
                        // no-context-takeover flag all mark the response as unexpected.
                        if (perMessageDeflate) {
                            unexpectedValues = true;
                        }
                        while (pos < extensionEnd) {
                            int parameterEnd = k0.c_2.f(header, ';', pos, extensionEnd);
                            int equalsIndex = k0.c_2.f(header, '=', pos, parameterEnd);
                            String name = k0.c_2.A(header, pos, equalsIndex);
                            String value;
                            if (equalsIndex < parameterEnd) {
                                value = k0.c_2.A(header, equalsIndex + 1, parameterEnd);
                                // A quoted value such as "\"10\"" is unquoted to "10" before it is
                                // parsed.
                                if (value.length() >= 2 && c0.l_2.X(value, "\"", false) && c0.l_2.R(value, "\"")) {
                                    value = value.substring(1, value.length() - 1);
                                    V.i_2.d(value, "substring(...)");
                                }
                            } else {
                                value = null;
                            }
                            pos = parameterEnd + 1;
                            if (name.equalsIgnoreCase("client_max_window_bits")) {
                                if (clientMaxWindowBits != null) {
                                    unexpectedValues = true;
                                }
                                clientMaxWindowBits = value != null ? c0.k_2.P(value) : null;
                                if (clientMaxWindowBits == null) {
                                    unexpectedValues = true;
                                }
                            } else if (name.equalsIgnoreCase("client_no_context_takeover")) {
                                if (clientNoContextTakeover) {
                                    unexpectedValues = true;
                                }
                                if (value != null) {
                                    unexpectedValues = true;
                                }
                                clientNoContextTakeover = true;
                            } else if (name.equalsIgnoreCase("server_max_window_bits")) {
                                if (serverMaxWindowBits != null) {
                                    unexpectedValues = true;
                                }
                                serverMaxWindowBits = value != null ? c0.k_2.P(value) : null;
                                if (serverMaxWindowBits == null) {
                                    unexpectedValues = true;
                                }
                            } else if (name.equalsIgnoreCase("server_no_context_takeover")) {
                                if (serverNoContextTakeover) {
                                    unexpectedValues = true;
                                }
                                if (value != null) {
                                    unexpectedValues = true;
                                }
                                serverNoContextTakeover = true;
                            } else {
                                unexpectedValues = true;
                            }
                        }
                        perMessageDeflate = true;
                    } else {
                        unexpectedValues = true;
                    }
                }
            }
        }
        w0.g_2 extensions = new w0.g_2(perMessageDeflate, clientMaxWindowBits, clientNoContextTakeover, serverMaxWindowBits, serverNoContextTakeover, unexpectedValues);
        ((w0.f_2) this.first).d = extensions;
        validation:
        {
            // This passes only when nothing was unexpected, there is no client_max_window_bits,
            // and any server_max_window_bits lies in 8..15.
            if (!unexpectedValues && clientMaxWindowBits == null) {
                if (serverMaxWindowBits == null) {
                    break validation;
                }
                Z.a_2 allowedBits = new Z.c_2(8, 15, 1);
                int bits = serverMaxWindowBits;
                if (8 <= bits && bits <= allowedBits.b) {
                    break validation;
                }
            }
            w0.f_2 webSocket = (w0.f_2) this.first;
            synchronized (webSocket) {
                // Pending messages are discarded before the close so that nothing queued is sent
                // on a rejected connection.
                webSocket.o.clear();
                webSocket.b(1010, "unexpected Sec-WebSocket-Extensions in response header");
            }
        }
        try {
            String name = k0.c_2.h + " WebSocket " + ((j0.v_2) this.second).a.f();
            ((w0.f_2) this.first).d(name, streams);
            w0.f_2 webSocket = (w0.f_2) this.first;
            SocketListener listener = webSocket.a;
            ConnectionManager connectionManager = (ConnectionManager) listener.manager;
            // The connection manager is told the socket is open before the reader loop starts.
            d0.v_2.j(connectionManager.scope, null, new SocketOpenedCoroutine(null, listener.owner, connectionManager, (String) listener.endpoint, webSocket), 3);
            ((w0.f_2) this.first).e();
        } catch (Exception e) {
            ((w0.f_2) this.first).c(e);
        }
    }

    @Override
    public String h() {
        return (String) this.first;
    }

    /**
     * Binds each argument to the statement using 1-based indices; a null array binds nothing, and
     * Boolean is stored as 1 or 0.
     */
    @Override
    public void l(u.c_2 statement) {
        Object[] objArr = (Object[]) this.second;
        if (objArr != null) {
            int length = objArr.length;
            int i3 = 0;
            while (i3 < length) {
                Object obj = objArr[i3];
                i3++;
                if (obj == null) {
                    statement.o(i3);
                } else if (obj instanceof byte[]) {
                    statement.n(i3, (byte[]) obj);
                } else if (obj instanceof Float) {
                    statement.q(i3, ((Number) obj).floatValue());
                } else if (obj instanceof Double) {
                    statement.q(i3, ((Number) obj).doubleValue());
                } else if (obj instanceof Long) {
                    statement.z(i3, ((Number) obj).longValue());
                } else if (obj instanceof Integer) {
                    statement.z(i3, ((Number) obj).intValue());
                } else if (obj instanceof Short) {
                    statement.z(i3, ((Number) obj).shortValue());
                } else if (obj instanceof Byte) {
                    statement.z(i3, ((Number) obj).byteValue());
                } else if (obj instanceof String) {
                    statement.x(i3, (String) obj);
                } else if (obj instanceof Boolean) {
                    statement.z(i3, ((Boolean) obj).booleanValue() ? 1L : 0L);
                } else {
                    // Any other type throws, and the arguments before it stay bound.
                    throw new IllegalArgumentException("Cannot bind " + obj + " at index " + i3 + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
                }
            }
        }
    }

    public ResourceHandler(String query, Object[] args) {
        V.i_2.e(query, "query");
        this.first = query;
        this.second = args;
    }

    public ResourceHandler(String query) {
        this(query, null);
    }

    public ResourceHandler(androidx.activity.x_2 dispatcher, androidx.activity.y callback) {
        this.second = dispatcher;
        this.first = callback;
    }
}
