package I;

import kotlin.collections.EmptyList;

/**
 * Obfuscated name of kotlin.collections.EmptyList; a is the real EmptyList.INSTANCE.
 */
public final class s_2 {
    public static final EmptyList a = EmptyList.INSTANCE;

    private s_2() {
    }
}
