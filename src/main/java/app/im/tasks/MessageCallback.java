package app.im.tasks;

import kotlin.jvm.functions.Function2;

/**
 * Receives a socket command of 2 or more with its data text; c is the name the connection code
 * calls invoke by.
 */
@SuppressWarnings("rawtypes")
public interface MessageCallback extends Function2 {
    @SuppressWarnings("unchecked")
    default void c(Object command, Object data) {
        invoke(command, data);
    }
}
