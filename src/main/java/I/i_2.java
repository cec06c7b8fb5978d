package I;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Obfuscated name of kotlin.collections.ArraysKt.
 */
public final class i_2 {
    private i_2() {
    }

    public static <T> List<T> C(T[] array) {
        return ArraysKt.asList(array);
    }

    public static <T> List<T> I(T[] array) {
        return ArraysKt.toList(array);
    }
}
