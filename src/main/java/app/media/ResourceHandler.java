/*
 * One class with three roles picked by constructor: a WebViewAssetLoader path handler that serves
 * H5 files from a local directory before falling back to a ResourceInterceptor, a
 * SupportSQLiteQuery that carries SQL text and binds its arguments, and a holder for a back-press
 * dispatcher and callback. The untyped first and second fields mean something different in each
 * role, so calling a method of one role on an instance built for another fails its cast.
 */
package app.media;

import android.webkit.WebResourceResponse;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.webkit.WebViewAssetLoader;

import app.chat.DependencyProvider;
import app.webasset.ResourceInterceptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ResourceHandler implements WebViewAssetLoader.PathHandler, SupportSQLiteQuery {
    public final Object second;
    public final Object first;

    public ResourceHandler(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Picks a MIME type, plus the utf-8 encoding for text formats, from the lowercased text after
     * the last dot; a name with no dot or an unknown extension gets application/octet-stream. For
     * example "h5/Logo.PNG" gives "png" and so image/png with a null encoding.
     */
    public static Pair mimeTypeOf(String fileName) {
        String lowerCase = StringsKt.substringAfterLast(fileName, '.', "").toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        switch (lowerCase) {
            case "jpg":
            case "jpeg":
                return new Pair("image/jpeg", null);
            case "png":
                return new Pair("image/png", null);
            case "gif":
                return new Pair("image/gif", null);
            case "webp":
                return new Pair("image/webp", null);
            case "svg":
                return new Pair("image/svg+xml", "utf-8");
            case "ico":
                return new Pair("image/x-icon", null);
            case "js":
            case "mjs":
                return new Pair("application/javascript", "utf-8");
            case "css":
                return new Pair("text/css", "utf-8");
            case "json":
                return new Pair("application/json", "utf-8");
            case "html":
            case "htm":
                return new Pair("text/html", "utf-8");
            case "woff2":
                return new Pair("font/woff2", null);
            case "woff":
                return new Pair("font/woff", null);
            case "ttf":
                return new Pair("font/ttf", null);
            case "mp3":
                return new Pair("audio/mpeg", null);
            case "wav":
                return new Pair("audio/wav", null);
            case "mp4":
                return new Pair("video/mp4", null);
            default:
                return new Pair("application/octet-stream", null);
        }
    }

    @Override
    public WebResourceResponse handle(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        // A null directory from the provider sends every path straight to the interceptor.
        File baseDir = (File) ((DependencyProvider) this.second).invoke();
        if (baseDir != null && StringsKt.startsWith(path, "h5/", false)) {
            String relativePath = StringsKt.removePrefix(path, "h5/");
            // For example "h5/app/index.html" is looked up as app/index.html under the base
            // directory.
            File file = new File(baseDir, relativePath);
            try {
                if (file.isFile()) {
                    String canonicalPath = file.getCanonicalPath();
                    Intrinsics.checkNotNullExpressionValue(canonicalPath, "getCanonicalPath(...)");
                    // only serve files that stay inside the H5 directory
                    if (StringsKt.startsWith(canonicalPath, baseDir.getCanonicalPath() + File.separator, false)) {
                        Pair mimeType = mimeTypeOf(relativePath);
                        String type = (String) mimeType.getFirst();
                        String encoding = (String) mimeType.getSecond();
                        return new WebResourceResponse(type, encoding, new FileInputStream(file));
                    }
                }
            } catch (Exception unused) {
            }
        }
        // Reached for non-h5 paths, missing or non-regular files, files outside the directory, and
        // any exception from resolving or opening the file.
        return ((ResourceInterceptor) this.first).shouldInterceptRequest(path);
    }

    @Override
    public String getSql() {
        return (String) this.first;
    }

    @Override
    public int getArgCount() {
        // No argument array counts as zero arguments.
        return this.second == null ? 0 : ((Object[]) this.second).length;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        Object[] args = (Object[]) this.second;
        if (args != null) {
            int length = args.length;
            int index = 0;
            // index is incremented before binding because SQLite parameters are numbered from 1;
            // args {"a", 5} bind the string "a" at 1 and the long 5 at 2.
            while (index < length) {
                Object arg = args[index];
                index++;
                if (arg == null) {
                    statement.bindNull(index);
                } else if (arg instanceof byte[]) {
                    statement.bindBlob(index, (byte[]) arg);
                } else if (arg instanceof Float) {
                    // Floats widen to double, whole-number types to long, and Boolean to 1 or 0;
                    // any other type throws, leaving the earlier arguments already bound.
                    statement.bindDouble(index, ((Number) arg).floatValue());
                } else if (arg instanceof Double) {
                    statement.bindDouble(index, ((Number) arg).doubleValue());
                } else if (arg instanceof Long) {
                    statement.bindLong(index, ((Number) arg).longValue());
                } else if (arg instanceof Integer) {
                    statement.bindLong(index, ((Number) arg).intValue());
                } else if (arg instanceof Short) {
                    statement.bindLong(index, ((Number) arg).shortValue());
                } else if (arg instanceof Byte) {
                    statement.bindLong(index, ((Number) arg).byteValue());
                } else if (arg instanceof String) {
                    statement.bindString(index, (String) arg);
                } else if (arg instanceof Boolean) {
                    statement.bindLong(index, ((Boolean) arg).booleanValue() ? 1L : 0L);
                } else {
                    throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
                }
            }
        }
    }

    /**
     * SQL-query role: the text must be non-null, while the argument array may be null.
     */
    public ResourceHandler(String query, Object[] args) {
        Intrinsics.checkNotNullParameter(query, "query");
        this.first = query;
        this.second = args;
    }

    public ResourceHandler(String query) {
        this(query, null);
    }

    /**
     * Back-press role: second holds the dispatcher and first the callback.
     */
    public ResourceHandler(androidx.activity.OnBackPressedDispatcher dispatcher, androidx.activity.OnBackPressedCallback callback) {
        this.second = dispatcher;
        this.first = callback;
    }
}
