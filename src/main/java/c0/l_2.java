package c0;

import kotlin.text.StringsKt;

/**
 * Obfuscated name of kotlin.text.StringsKt (the __StringsJVMKt part). R8 dropped R's constant
 * ignoreCase = false, given back here.
 */
public final class l_2 {
    private l_2() {
    }

    public static boolean R(String text, String suffix) {
        return StringsKt.endsWith(text, suffix, false);
    }

    public static boolean X(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
