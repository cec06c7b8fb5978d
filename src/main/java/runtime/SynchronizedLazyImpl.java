package runtime;

import internal.LambdaBase;

import java.io.Serializable;

import functions.Callback0;

import internal.Intrinsics;

public final class SynchronizedLazyImpl implements Lazy, Serializable {
    /**
     * Volatile, so the unlocked first read sees a value that was written inside the lock.
     */
    public volatile Object value;
    public LambdaBase initializer;
    public final Object lock;

    public SynchronizedLazyImpl(Callback0 initializer) {
        this.initializer = (LambdaBase) initializer;
        this.value = UninitializedValue.INSTANCE;
        this.lock = this;
    }

    public final Object getValue() {
        Object current = this.value;
        // Once initialized, reads skip the lock entirely.
        if (current != UninitializedValue.INSTANCE) {
            return current;
        } else {
            synchronized (this.lock) {
                Object result = this.value;
                // Checked again under the lock, so the initializer runs at most once.
                if (result == UninitializedValue.INSTANCE) {
                    LambdaBase init = this.initializer;
                    Intrinsics.checkNotNull(init);
                    // If the initializer throws, value stays uninitialized and the next call
                    // retries.
                    result = ((Callback0) init).invoke();
                    this.value = result;
                    // The initializer is dropped after success and is never called again.
                    this.initializer = null;
                }

                return result;
            }
        }
    }

    @Override
    public String toString() {
        // Does not trigger initialization.
        return this.value != UninitializedValue.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
