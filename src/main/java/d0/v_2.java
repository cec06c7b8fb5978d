package d0;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * R8 merge of kotlinx.coroutines.BuildersKt (j = launch$default) and Job.DefaultImpls
 * (b = cancel$default), which Java cannot call; these call the overloads they default to.
 */
public final class v_2 {
    private v_2() {
    }

    /** launch(scope, context, block) with defaults mask: bit 1 = EmptyCoroutineContext, start is DEFAULT. */
    @SuppressWarnings("unchecked")
    public static j0_2 j(CoroutineScope scope, CoroutineContext context, Function2 block, int defaults) {
        if ((defaults & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        return new j0_2(BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, block));
    }

    public static void b(j0_2 job) {
        job.job.cancel((CancellationException) null);
    }
}
