package J;

import kotlin.collections.builders.ListBuilder;

/**
 * Obfuscated name of kotlin.collections.builders.ListBuilder (final, so held): add goes to the
 * real builder, which r0.d_2.e builds.
 */
public final class b_2 {
    public final ListBuilder<Object> builder = new ListBuilder<>();

    public boolean add(Object element) {
        return builder.add(element);
    }
}
