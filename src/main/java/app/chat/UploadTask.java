/*
 * Holds four upload and download callbacks chosen by kind, and each kind reads subject, name and
 * mimeType as different types. Kind 0 turns a server reply into a file-description JSON string,
 * kinds 1 and 2 fill an OkHttp request builder with a POST of JSON or a PUT of raw bytes, and kind
 * 3 finishes a download by keeping or deleting the temp file and then closing the connection. The
 * constructor used fixes which casts in invoke are valid.
 */
package app.chat;

import app.media.ApiClient;
import app.media.ServerEndpoints;
import java.io.File;
import java.net.HttpURLConnection;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.json.JSONObject;

public final class UploadTask extends Lambda implements Function1 {
    /**
     * Cases 0, 1 and 2 match exactly, and every other value, including the 3 set by the download
     * constructor, takes the default branch.
     */
    public final int kind;
    public final Object subject;
    public final Object name;
    public final Object mimeType;

    /**
     * Download completion: subject is the temp file, name the final file and mimeType the
     * connection to close.
     */
    public UploadTask(File tempFile, File targetFile, HttpURLConnection connection) {
        super(1);
        this.kind = 3;
        this.subject = tempFile;
        this.name = targetFile;
        this.mimeType = connection;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0: {
                    JSONObject data = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(data, "data");
                    // The size is read from the file when invoke runs, not at construction, and
                    // File.length gives 0 for a missing file.
                    JSONObject fileJson = new JSONObject().put("name", (String) this.name).put("size", ((File) this.subject).length()).put("mimeType", (String) this.mimeType);
                    // put returns the same object, so withUrl and fileJson are one object, and a
                    // reply without url passes an empty string to toAbsoluteFileUrl.
                    JSONObject withUrl = fileJson.put("url", ServerEndpoints.toAbsoluteFileUrl(data.optString("url")));
                    String thumbUrl = data.optString("thumbUrl");
                    Intrinsics.checkNotNull(thumbUrl);
                    // A missing thumbUrl makes optString return an empty string of length 0, so
                    // the key is left out of the result.
                    if (thumbUrl.length() > 0) {
                        withUrl.put("thumbUrl", ServerEndpoints.toAbsoluteFileUrl(thumbUrl));
                    }
                    String text = withUrl.toString();
                    Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                    return text;
                }
                case 1: {
                    okhttp3.Request.Builder post = (okhttp3.Request.Builder) obj;
                    Intrinsics.checkNotNullParameter(post, "it");
                    // name is a path relative to apiBase, and mimeType holds the JSON body.
                    post.url(ServerEndpoints.apiBase + ((String) this.name));
                    String body = ((JSONObject) this.mimeType).toString();
                    Intrinsics.checkNotNullExpressionValue(body, "toString(...)");
                    // The JSON text is sent as the POST body with the client's jsonMediaType.
                    post.method("POST", okhttp3.RequestBody.create(body, ((ApiClient) this.subject).jsonMediaType));
                    // Returns the same builder it was given, so the caller keeps building from it.
                    return post;
                }
                case 2: {
                    okhttp3.Request.Builder post = (okhttp3.Request.Builder) obj;
                    Intrinsics.checkNotNullParameter(post, "it");
                    post.url(ServerEndpoints.apiBase + ((String) this.name));
                    // For kind 2, mimeType holds the raw bytes, and the whole array from offset 0
                    // is sent.
                    byte[] bytes = (byte[]) this.mimeType;
                    okhttp3.MediaType mediaType = ((ApiClient) this.subject).binaryMediaType;
                    int length = bytes.length;
                    // Offset 0 and length bytes.length send the whole array, so a 10-byte array
                    // yields a 10-byte PUT body.
                    post.method("PUT", okhttp3.RequestBody.create(bytes, mediaType, 0, length));
                    return post;
                }
                default: {
                    // obj must be a non-null Boolean, because unboxing null throws
                    // NullPointerException.
                    boolean success = (Boolean) obj;
                    File file = (File) this.subject;
                    try {
                        // The temp file is kept only on success with content: success with a
                        // 0-byte file still deletes it.
                        if (success && file.length() > 0L) {
                            file.renameTo((File) this.name);
                        } else {
                            file.delete();
                        }
                    } catch (Exception unused) {
                    }
                    // This is a separate try, so a failure while renaming or deleting still
                    // reaches disconnect.
                    try {
                        ((HttpURLConnection) this.mimeType).disconnect();
                    } catch (Exception unused2) {
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Kind 0: name is the display name, subject the uploaded file and mimeType its MIME type.
     */
    public UploadTask(String name, File file, String mimeType) {
        super(1);
        this.kind = 0;
        this.name = name;
        this.subject = file;
        this.mimeType = mimeType;
    }

    /**
     * Kinds 1 and 2 share this constructor; kind picks which one, and it must be 1 or 2.
     */
    public UploadTask(String path, Object body, ApiClient apiClient, int kind) {
        super(1);
        // kind is not checked: 0 or 3 here would reach a branch that casts these fields to other
        // types and throws ClassCastException.
        this.kind = kind;
        this.name = path;
        this.mimeType = body;
        this.subject = apiClient;
    }

    // Passes checked exceptions through a method that cannot declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
