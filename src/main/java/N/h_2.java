package N;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Obfuscated name of kotlin.coroutines.jvm.internal.SuspendLambda. kotlinx calls
 * create(Object, Continuation) and invoke; both pass on to the subclass's create(Object, L.d_2)
 * and c(Object, Object) with the arguments under the names those cast to.
 */
public abstract class h_2 extends SuspendLambda implements L.d_2, U.p_2 {
    public h_2(int arity, Continuation<Object> completion) {
        super(arity, completion);
    }

    public abstract L.d_2 create(Object value, L.d_2 completion);

    @Override
    @SuppressWarnings("rawtypes")
    public final Continuation create(Object value, Continuation<?> completion) {
        return create(value, L.d_2.of(completion));
    }

    @Override
    public Object invoke(Object receiver, Object completion) {
        return c(d0.s_2.of(receiver), L.d_2.of((Continuation<?>) completion));
    }
}
