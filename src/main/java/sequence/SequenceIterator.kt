/*
 * Adapts a Producer into a lazy Iterator: initial() supplies the first value, resuming step with
 * the previous value supplies each later one, and null ends the sequence.
 */
package sequence

import generator.Producer

internal class SequenceIterator<T: Any>(val producer: Producer<T>): Iterator<T> {
    // -2: not started, -1: next value pending, 0: exhausted, 1: value ready
    var state: Int = -2
    var value: T? = null

    override fun hasNext(): Boolean {
        if (state < 0) {
            value = if (state == -2) producer.initial() else (producer.step as GeneratorStep<T>).resume(value!!)
            state = if (value === null) 0 else 1
        }
        return state == 1
    }

    override fun next(): T {
        if (state < 0) {
            hasNext()
        }
        if (state == 0) {
            throw NoSuchElementException()
        }
        val result = value as T
        // Marks the value as consumed so that the next hasNext call resumes the producer.
        state = -1
        return result
    }
}
