package I;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Obfuscated name of kotlin.collections.CollectionsKt (the __CollectionsKt part).
 */
public final class k_2 {
    private k_2() {
    }

    public static <T> List<T> O(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
