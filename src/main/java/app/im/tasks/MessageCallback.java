package app.im.tasks;

import kotlin.jvm.functions.Function2;

/**
 * Receives a socket command of 2 or more with its data text through invoke.
 */
@SuppressWarnings("rawtypes")
public interface MessageCallback extends Function2 {
}
