package H;

/**
 * Obfuscated name of kotlin.Pair (final, so not extended); the code reads first/second as the
 * fields a/b.
 */
public final class d_2 {
    public final Object a;
    public final Object b;

    public d_2(Object first, Object second) {
        this.a = first;
        this.b = second;
    }
}
