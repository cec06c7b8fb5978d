package app.im.tasks;

import kotlin.jvm.functions.Function1;

/**
 * Receives the connection state ("connecting", "online", "offline") through invoke.
 */
@SuppressWarnings("rawtypes")
public interface StateListener extends Function1 {
}
