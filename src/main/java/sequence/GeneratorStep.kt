package sequence

/**
 * Step of a generated sequence: the next value from the previous one, null at the end.
 */
interface GeneratorStep<T : Any> {
    /**
     * Gets the previous value, which is never null, and a null result ends the sequence.
     */
    fun resume(value: T): T?
}
