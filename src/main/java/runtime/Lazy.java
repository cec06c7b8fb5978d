package runtime;

/**
 * A value computed on first access (declaration for SynchronizedLazyImpl; kotlin.Lazy also needs
 * isInitialized, which the copy lacks).
 */
public interface Lazy {
    /**
     * Computes the value on the first call, and later calls return that same value.
     */
    Object getValue();
}
