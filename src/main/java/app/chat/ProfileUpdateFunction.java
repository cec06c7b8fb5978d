package app.chat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.json.JSONObject;

/**
 * Fills a profile-update request body with the captured nickname, signature and sex values.
 */
public final class ProfileUpdateFunction extends Lambda implements Function1 {
    public final String nickName;
    public final String signature;
    public final int sex;

    /**
     * The constructor argument order (nickName, sex, signature) differs from the field order, so callers must
     * pass the sex value second.
     */
    public ProfileUpdateFunction(String nickName, int sex, String signature) {
        super(1);
        this.nickName = nickName;
        this.signature = signature;
        this.sex = sex;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            JSONObject it = (JSONObject) obj;
            Intrinsics.checkNotNullParameter(it, "it");
            // put replaces existing keys, so calling this twice on one object leaves just one copy
            // of each field.
            it.put("nickName", this.nickName).put("signature", this.signature).put("sex", this.sex);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions through a method that cannot declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
