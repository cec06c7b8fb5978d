package H;

import kotlin.Unit;

/**
 * Obfuscated name of kotlin.Unit: the field is the real Unit.INSTANCE.
 */
public final class i_2 {
    public static final Unit a = Unit.INSTANCE;

    private i_2() {
    }
}
