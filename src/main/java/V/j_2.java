package V;

import kotlin.jvm.internal.Lambda;

/**
 * Obfuscated name of kotlin.jvm.internal.Lambda.
 */
public abstract class j_2 extends Lambda<Object> {
    public j_2(int arity) {
        super(arity);
    }
}
