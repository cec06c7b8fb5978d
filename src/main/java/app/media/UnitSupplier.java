package app.media;

/**
 * A no-argument function that always returns Unit.
 */
public final class UnitSupplier extends V.j_2 implements U.a_2 {
    public static final UnitSupplier INSTANCE = new UnitSupplier(0);

    @Override
    public final Object a() {
        return H.i_2.a;
    }

    public UnitSupplier(int arity) {
        super(arity);
    }
}
