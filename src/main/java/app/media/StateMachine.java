package app.media;

import kotlin.coroutines.Continuation;

/**
 * Owner of the Connect, Receive, Start and Stop continuation frames; nothing runs these frames,
 * so only the declarations they call are kept.
 */
public interface StateMachine {
    /**
     * The trailing Continuation is how a Kotlin suspend function looks from Java. The Object
     * return may be the suspension marker.
     */
    Object connect(Object first, Object second, Continuation<Object> completion);

    Object receive(Object first, Object second, Object third, Object fourth, Continuation<Object> completion);

    Object start(Continuation<Object> completion);

    Object stop(Continuation<Object> completion);
}
