package app.im.tasks;

import kotlin.jvm.functions.Function1;

/**
 * Receives the connection state ("connecting", "online", "offline"); g and onStatus are the names
 * the connection code calls invoke by.
 */
@SuppressWarnings("rawtypes")
public interface StateListener extends Function1 {
    @SuppressWarnings("unchecked")
    default void g(String state) {
        invoke(state);
    }

    @SuppressWarnings("unchecked")
    default void onStatus(String state) {
        invoke(state);
    }
}
