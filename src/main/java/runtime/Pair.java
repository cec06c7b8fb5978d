/*
 * Immutable holder for two values, with equality that tolerates null and a string form in
 * parentheses.
 */
package runtime;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair implements Serializable {

    public final Object first;

    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Pair)) {
            return false;
        }
        Pair o = (Pair) other;
        if (!Intrinsics.areEqual(this.first, o.first)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.second, o.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = (this.first == null ? 0 : this.first.hashCode());
        // Nulls hash as 0; e.g. hashes 1 and 2 give 1*31+2 = 33, while swapped they give 2*31+1 =
        // 63.
        return result * 31 + (this.second != null ? this.second.hashCode() : 0);
    }

    @Override
    public String toString() {
        // e.g. Pair(1, null) prints (1, null).
        return "(" + this.first + ", " + this.second + ')';
    }
}
