package V;

/**
 * R8 outline, no stdlib class: a is a three-part string concatenation.
 */
public final class h_2 {
    private h_2() {
    }

    public static String a(String first, String second, String third) {
        return first + second + third;
    }
}
