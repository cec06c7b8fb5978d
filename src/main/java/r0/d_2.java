package r0;

import java.io.Closeable;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

/**
 * R8-merged static holder: kotlin.collections.CollectionsKt (A = listOf, e = build) and
 * kotlin.io.CloseableKt (o = closeFinally).
 */
public final class d_2 {
    private d_2() {
    }

    public static <T> List<T> A(T element) {
        return CollectionsKt.listOf(element);
    }

    public static List<Object> e(J.b_2 list) {
        return CollectionsKt.build(list.builder);
    }

    public static void o(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
