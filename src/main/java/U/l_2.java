package U;

import kotlin.jvm.functions.Function1;

/**
 * Obfuscated name of kotlin.jvm.functions.Function1, whose invoke is named g.
 */
public interface l_2 extends Function1<Object, Object> {
    Object g(Object p1);

    @Override
    default Object invoke(Object p1) {
        return g(p1);
    }
}
