package I;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Obfuscated name of kotlin.collections.CollectionsKt (the ___CollectionsKt part).
 */
public final class j_2 {
    private j_2() {
    }

    public static <T> T R(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    public static <T> List<T> V(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }
}
