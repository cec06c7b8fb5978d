package d0;

import kotlinx.coroutines.CoroutineScope;

/**
 * Obfuscated name of kotlinx.coroutines.CoroutineScope. of() gives a real scope this name.
 */
public interface s_2 extends CoroutineScope {
    static s_2 of(Object scope) {
        if (scope == null || scope instanceof s_2) {
            return (s_2) scope;
        }
        return ((CoroutineScope) scope)::getCoroutineContext;
    }
}
