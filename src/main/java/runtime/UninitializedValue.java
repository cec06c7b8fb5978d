package runtime;

/**
 * Marker of a lazy value not computed yet: the stdlib's own kotlin.UNINITIALIZED_VALUE.
 */
public final class UninitializedValue {
    public static final Object INSTANCE = kotlin.UNINITIALIZED_VALUE.INSTANCE;

    private UninitializedValue() {
    }
}
