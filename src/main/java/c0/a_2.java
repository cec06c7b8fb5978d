package c0;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/**
 * Obfuscated name of kotlin.text.Charsets; a is Charsets.UTF_8.
 */
public final class a_2 {
    public static final Charset a = Charsets.UTF_8;

    private a_2() {
    }
}
