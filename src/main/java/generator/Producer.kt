package generator

/**
 * Source of a generated sequence (declaration for sequence.SequenceIterator): the initial value and
 * the step that computes each next value from the previous one.
 */
interface Producer<T : Any> {
    /**
     * Null marks that there is no initial value, since T itself can never be null.
     */
    fun initial(): T?

    val step: Any
}
