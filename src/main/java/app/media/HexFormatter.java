/*
 * A one-argument function that turns a Number into two lowercase hex digits of its low byte, and
 * both styles format alike. For example 300 gives byte 44, printed "2c", and 255 gives byte -1,
 * printed "ff" because %x treats a negative Byte as unsigned.
 */
package app.media;

import java.util.Arrays;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HexFormatter extends Lambda implements Function1 {
    public static final HexFormatter lowerFormat = new HexFormatter(1, 0);
    public static final HexFormatter lowerFormatCopy = new HexFormatter(1, 1);
    public final int style;

    public HexFormatter(int arity, int style) {
        super(arity);
        this.style = style;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.style) {
            case 0:
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
            default:
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
        }
    }
}
