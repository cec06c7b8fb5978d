package U;

import kotlin.jvm.functions.Function2;

/**
 * Obfuscated name of kotlin.jvm.functions.Function2, whose invoke is named c.
 */
public interface p_2 extends Function2<Object, Object, Object> {
    Object c(Object p1, Object p2);

    @Override
    default Object invoke(Object p1, Object p2) {
        return c(p1, p2);
    }
}
