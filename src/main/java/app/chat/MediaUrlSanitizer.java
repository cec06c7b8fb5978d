/*
 * Rewrites media URLs in a JSON object and returns it as text. originUrl and thumbUrl, when
 * present, are replaced with the result of ServerEndpoints.toAbsoluteFileUrl, and the same object,
 * changed in place, is serialized.
 */
package app.chat;

import app.media.ServerEndpoints;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.json.JSONObject;

public final class MediaUrlSanitizer extends Lambda implements Function1 {
    /**
     * The only instance is this shared one, created with arity 1.
     */
    public static final MediaUrlSanitizer INSTANCE = new MediaUrlSanitizer(1);

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            JSONObject data = (JSONObject) obj;
            Intrinsics.checkNotNullParameter(data, "data");
            // Keys are rewritten only if present, so an object without thumbUrl gets none added.
            if (data.has("originUrl")) {
                data.put("originUrl", ServerEndpoints.toAbsoluteFileUrl(data.optString("originUrl")));
            }
            if (data.has("thumbUrl")) {
                data.put("thumbUrl", ServerEndpoints.toAbsoluteFileUrl(data.optString("thumbUrl")));
            }
            // Both puts have already changed the caller's object, so the returned string and the
            // argument hold the same rewritten URLs.
            String jSONObject = data.toString();
            Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
            return jSONObject;
        } catch (Throwable thrown) {
            // A JSONException from put or a ClassCastException for a non-JSONObject argument
            // leaves invoke unwrapped.
            throw rethrow(thrown);
        }
    }

    public MediaUrlSanitizer(int arity) {
        super(arity);
    }

    // Passes checked exceptions through a method that cannot declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
