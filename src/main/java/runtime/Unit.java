/*
 * Single shared instance that stands for no meaningful value; it prints as kotlin.Unit.
 */
package runtime;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
