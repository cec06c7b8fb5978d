/*
 * Computes a value once, on first request, and caches it, using double-checked locking on the
 * instance itself. The volatile field starts as an uninitialized sentinel. Readers that see a real
 * value return it without locking. The first thread to get inside the lock runs the initializer,
 * stores the result and drops the initializer.
 */
package runtime;

import kotlin.jvm.internal.Lambda;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;

import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.internal.Intrinsics;

public final class SynchronizedLazyImpl implements Lazy, Serializable {
    public volatile Object value;
    public Lambda initializer;
    public final Object lock;

    public SynchronizedLazyImpl(Function0 initializer) {
        this.initializer = (Lambda) initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = this;
    }

    public final Object getValue() {
        Object current = this.value;
        if (current != UNINITIALIZED_VALUE.INSTANCE) {
            return current;
        } else {
            synchronized (this.lock) {
                Object result = this.value;
                // Checked again under the lock, so a thread that waited behind the initializing
                // thread returns the stored value instead of running the initializer a second
                // time.
                if (result == UNINITIALIZED_VALUE.INSTANCE) {
                    Lambda init = this.initializer;
                    Intrinsics.checkNotNull(init);
                    result = ((Function0) init).invoke();
                    this.value = result;
                    this.initializer = null;
                }

                return result;
            }
        }
    }

    @Override
    public String toString() {
        // The sentinel is checked first, so printing never triggers initialization.
        return this.value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
