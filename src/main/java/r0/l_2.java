package r0;

import kotlin.ResultKt;

/**
 * R8-merged static holder; the member used is kotlin.ResultKt.throwOnFailure (y).
 */
public final class l_2 {
    private l_2() {
    }

    public static void y(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
