package coroutines;

import java.util.concurrent.CancellationException;

import d0.CancellationHandle;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The same R8 merge as d0.v_2 (launch$default and Job cancel$default), as the tasks code names it.
 */
public final class Coroutines {
    private Coroutines() {
    }

    /** d0.v_2.j: launch(scope, context, block) with the defaults mask. */
    public static CancellationHandle launch(CoroutineScope scope, CoroutineContext context, Function2 block, int defaults) {
        return new CancellationHandle(d0.v_2.j(scope, context, block, defaults).job);
    }

    public static void cancel(CancellationHandle job) {
        job.job.cancel((CancellationException) null);
    }
}
