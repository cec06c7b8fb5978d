package app.chat;

import android.os.CancellationSignal;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.json.JSONObject;
import java.util.concurrent.CancellationException;
import kotlinx.coroutines.Job;

/**
 * Three small callbacks selected by kind, with head and thumb typed differently in each. 0 sets
 * avatar fields, 1 cancels a signal and 2 removes a posted callback.
 */
public final class CleanupFunction extends Lambda implements Function1 {
    public final int kind;
    public final Object head;
    public final Object thumb;

    public CleanupFunction(Object head, int kind, Object thumb) {
        super(1);
        this.kind = kind;
        this.head = head;
        this.thumb = thumb;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0: {
                    JSONObject it = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(it, "it");
                    // Both avatar keys are written together, so the full image and its thumbnail
                    // stay in step.
                    it.put("headImage", (String) this.head).put("headImageThumb", (String) this.thumb);
                    return Unit.INSTANCE;
                }
                default: {
                    // The cause is not used; cancellation runs the same way whatever the failure
                    // was.
                    Throwable cause = (Throwable) obj;
                    ((CancellationSignal) this.head).cancel();
                    ((Job) this.thumb).cancel((CancellationException) null);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions through a method that cannot declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
