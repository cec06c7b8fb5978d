package app.webasset;

import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.WebResourceResponse;

import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.cylelio.im.MainActivity;

import okhttp3.Headers;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * One class covering several unrelated roles, selected by kind. Each method casts payload to the
 * type its role stores, so calling a method on an instance of another kind throws
 * ClassCastException.
 */
public final class ResourceFallback implements ResourceInterceptor, ProfileInstaller.DiagnosticsCallback {
    public final int kind;
    public final Object payload;

    public ResourceFallback(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Never returns null. The URLConnection lookup wins, then the extension table, then
     * text/plain.
     */
    public static String guessMimeType(String filename) {
        String contentType;
        if (filename != null) {
            String mimeType = URLConnection.guessContentTypeFromName(filename);
            if (mimeType != null) {
                contentType = mimeType;
            } else {
                // MIME type not found - let's check for some types
                int dotIndex = filename.lastIndexOf('.');
                if (dotIndex != -1) {
                    // Lowercased so "PHOTO.JPG" matches "jpg". A trailing dot gives an empty
                    // extension, and a dot only in a directory name gives something like "b/c";
                    // both fall through to text/plain.
                    String extension = filename.substring(dotIndex + 1).toLowerCase();

                    switch (extension) {
                        case "bmp":
                            contentType = "image/bmp";
                            break;
                        case "apng":
                            contentType = "image/apng";
                            break;
                        case "gif":
                            contentType = "image/gif";
                            break;
                        case "png":
                            contentType = "image/png";
                            break;
                        case "jpeg":
                        case "jpg":
                            contentType = "image/jpeg";
                            break;
                        case "jfif":
                        case "pjpeg":
                        case "pjp":
                            contentType = "image/jpeg";
                            break;
                        case "svg":
                        case "svgz":
                            contentType = "image/svg+xml";
                            break;
                        case "tiff":
                        case "tif":
                            contentType = "image/tiff";
                            break;
                        case "webp":
                            contentType = "image/webp";
                            break;
                        case "ico":
                            contentType = "image/x-icon";
                            break;
                        case "mpeg":
                            contentType = "video/mpeg";
                            break;
                        case "mp4":
                        case "m4v":
                            contentType = "video/mp4";
                            break;
                        case "ogv":
                            contentType = "video/ogg";
                            break;
                        case "ogm":
                            contentType = "video/ogg";
                            break;
                        case "webm":
                            contentType = "video/webm";
                            break;
                        case "mpg":
                            contentType = "video/mpeg";
                            break;
                        case "mp3":
                            contentType = "audio/mpeg";
                            break;
                        case "mjs":
                        case "js":
                            contentType = "text/javascript";
                            break;
                        case "ogg":
                            contentType = "audio/ogg";
                            break;
                        case "oga":
                            contentType = "audio/ogg";
                            break;
                        case "wav":
                            contentType = "audio/wav";
                            break;
                        case "opus":
                            contentType = "audio/ogg";
                            break;
                        case "flac":
                            contentType = "audio/flac";
                            break;
                        case "m4a":
                            contentType = "audio/x-m4a";
                            break;
                        case "ehtml":
                        case "shtm":
                        case "shtml":
                        case "htm":
                        case "html":
                            contentType = "text/html";
                            break;
                        case "xml":
                            contentType = "text/xml";
                            break;
                        case "css":
                            contentType = "text/css";
                            break;
                        case "woff":
                            contentType = "application/font-woff";
                            break;
                        case "xhtml":
                        case "xhtm":
                        case "xht":
                            contentType = "application/xhtml+xml";
                            break;
                        case "json":
                            contentType = "application/json";
                            break;
                        case "pdf":
                            contentType = "application/pdf";
                            break;
                        case "mht":
                        case "mhtml":
                            contentType = "multipart/related";
                            break;
                        case "zip":
                            contentType = "application/zip";
                            break;
                        case "wasm":
                            contentType = "application/wasm";
                            break;
                        case "gz":
                        case "tgz":
                            contentType = "application/gzip";
                            break;
                        default:
                            contentType = null;
                            break;
                    }
                } else {
                    contentType = null;
                }
            }
        } else {
            contentType = null;
        }

        // Couldn't determine a compatible mime type
        if (contentType == null) {
            contentType = "text/plain";
        }

        return contentType;
    }

    /**
     * Only valid on the instance built from a MainActivity, whose payload is a kind-1 instance
     * that holds the activity.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        InputStream stream;
        try {
            String path = url;
            // A single "/" is left as is, and "/index.html" becomes "index.html", since asset
            // paths are relative.
            if (path.length() > 1 && path.charAt(0) == '/') {
                path = path.substring(1);
            }
            AssetManager assets = ((MainActivity) ((ResourceFallback) this.payload).payload).getAssets();
            stream = assets.open(path, AssetManager.ACCESS_STREAMING);

            // Handles .svgz files as transparently compressed files.
            if (path.endsWith(".svgz")) {
                // The GZIPInputStream constructor reads the gzip header, so a corrupt file fails
                // here and is handled by the catch below.
                stream = new GZIPInputStream(stream);
            }
        } catch (IOException e) {
            Log.e("WebViewAssetLoader", "Error opening asset path: " + url, e);
            // Failure yields an empty response rather than null.
            return new WebResourceResponse(null, null, null);
        }


        // The type is guessed from url, not path. Only a leading slash differs, so the extension
        // is the same. The open stream is handed to the response.
        String mimeType = guessMimeType(url);
        return new WebResourceResponse(mimeType, null, stream);
    }

    /**
     * Kind 0, wrapping the activity in a kind-1 instance that shouldInterceptRequest unwraps.
     */
    public ResourceFallback(MainActivity activity) {
        this.kind = 0;
        this.payload = new ResourceFallback(1, activity);
    }

    /**
     * Codes 6, 7 and 8 cast data to Throwable, so for those codes data must be a Throwable or
     * null. Any unlisted code, such as 9, logs an empty string.
     */
    @Override
    public void onResultReceived(int resultCode, Object data) {
        String resultCodeString = "";
        switch (resultCode) {
            case 1:
                resultCodeString = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                resultCodeString = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                resultCodeString = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                resultCodeString = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                resultCodeString = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                resultCodeString = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                resultCodeString = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                resultCodeString = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                resultCodeString = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                resultCodeString = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
        }

        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", resultCodeString, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", resultCodeString);
        }

        ((ProfileInstallReceiver) this.payload).setResultCode(resultCode);
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Names and values are stored interleaved: even indices hold names, odd indices hold values.
     */
    public void addHeader(String name, String value) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        ArrayList arrayList = (ArrayList) this.payload;
        arrayList.add(name);
        arrayList.add(StringsKt.trim(value).toString());
    }

    /**
     * Keeps the interleaved order, so the array is name, value, name, value.
     */
    public Headers toHeaders() {
        Object[] array = ((ArrayList) this.payload).toArray(new String[0]);
        return Headers.of((String[]) array);
    }

    /**
     * Only even indices are compared, case-insensitively, so a value equal to the name is never
     * matched.
     */
    public void removeHeader(String name) {
        int i = 0;
        while (true) {
            ArrayList arrayList = (ArrayList) this.payload;
            if (i >= arrayList.size()) {
                return;
            }
            if (name.equalsIgnoreCase((String) arrayList.get(i))) {
                arrayList.remove(i);
                arrayList.remove(i);
                // Backs up so the next pass rechecks the same index, which now holds the next
                // pair. Removing "a" from [A,1,B,2,A,3] leaves [B,2]. The size is reread each pass
                // because the list shrinks.
                i -= 2;
            }
            i += 2;
        }
    }

    public String toString() {
        switch (this.kind) {
            case 3:
                // A payload "abc" gives "<abc>".
                return "<" + ((String) this.payload) + ">";
            default:
                return super.toString();
        }
    }

    /**
     * Any kind other than 5, 7 or 8 gets a connection pool, including kinds used by the other
     * constructors.
     */
    public ResourceFallback(int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                // Capacity 20 holds ten name/value pairs before the list grows.
                this.payload = new ArrayList(20);
                return;
            case 7:
                this.payload = new LinkedHashSet();
                return;
            case 8:
                this.payload = new CopyOnWriteArrayList();
                new HashMap();
                return;
            default:
                TimeUnit timeUnit = TimeUnit.MINUTES;
                Intrinsics.checkNotNullParameter(timeUnit, "timeUnit");
                okhttp3.ConnectionPool connectionPool = new okhttp3.ConnectionPool(5, 5L, timeUnit);
                this.payload = connectionPool;
                return;
        }
    }

    /**
     * Kind 9, for obtainViewModel.
     */
    public ResourceFallback(androidx.lifecycle.viewmodel.ViewModelInitializer[] initializers) {
        this.kind = 9;
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.payload = initializers;
    }

    /**
     * With 0 core threads and a SynchronousQueue, each task goes straight to an idle thread or a
     * new one, and idle threads end after 60 seconds.
     */
    public ResourceFallback(ThreadFactory namedThreadFactory) {
        this.kind = 6;
        this.payload = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue(), namedThreadFactory);
    }
}
