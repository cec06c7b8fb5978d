package c0;

import kotlin.text.StringsKt;

/**
 * Obfuscated name of kotlin.text.StringsKt (the __StringsKt part). R8 dropped n0's constant
 * delimiter '.', given back here.
 */
public final class d_2 {
    private d_2() {
    }

    public static String i0(String text, String prefix) {
        return StringsKt.removePrefix(text, prefix);
    }

    public static String n0(String text, String missingDelimiterValue) {
        return StringsKt.substringAfterLast(text, '.', missingDelimiterValue);
    }

    public static CharSequence p0(CharSequence text) {
        return StringsKt.trim(text);
    }
}
