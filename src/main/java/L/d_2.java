package L;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Obfuscated name of kotlin.coroutines.Continuation. of() hands a real continuation to code that
 * casts to this name, resuming the real one.
 */
public interface d_2 extends Continuation<Object> {
    @SuppressWarnings("unchecked")
    static d_2 of(Continuation<?> completion) {
        if (completion == null || completion instanceof d_2) {
            return (d_2) completion;
        }
        Continuation<Object> real = (Continuation<Object>) completion;
        return new d_2() {
            @Override
            public CoroutineContext getContext() {
                return real.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                real.resumeWith(result);
            }
        };
    }
}
