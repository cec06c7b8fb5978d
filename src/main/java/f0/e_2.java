package f0;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Obfuscated name of kotlinx.coroutines.internal.ContextScope (final), the scope CoroutineScope(context)
 * returns; it delegates to that real scope.
 */
public final class e_2 implements CoroutineScope {
    public final CoroutineScope scope;

    public e_2(CoroutineContext context) {
        this.scope = CoroutineScopeKt.CoroutineScope(context);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }
}
