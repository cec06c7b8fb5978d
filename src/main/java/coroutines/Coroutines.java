package coroutines;

import java.util.concurrent.CancellationException;

import d0.CancellationHandle;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * The same R8 merge as d0.v_2 (launch$default and Job cancel$default), as the tasks code names it.
 */
public final class Coroutines {
    private Coroutines() {
    }

    /** launch(scope, context, block) with defaults mask: bit 1 = EmptyCoroutineContext, start is DEFAULT. */
    @SuppressWarnings("unchecked")
    public static CancellationHandle launch(CoroutineScope scope, CoroutineContext context, Function2 block, int defaults) {
        if ((defaults & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        return new CancellationHandle(BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, block));
    }

    public static void cancel(CancellationHandle job) {
        job.job.cancel((CancellationException) null);
    }
}
