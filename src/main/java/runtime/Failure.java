/*
 * Wraps a non-null Throwable as a failure marker. Two Failures are equal when their exceptions are
 * equal, and hashing and printing both delegate to the exception.
 */
package runtime;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        // Null is rejected here, which lets hashCode use exception without a null check.
        Intrinsics.checkNotNullParameter(exception, "exception");
        this.exception = exception;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Failure) {
            Failure other = (Failure) o;
            if (Intrinsics.areEqual(this.exception, other.exception)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return exception.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + exception + ')';
    }
}
