/*
 * Carries the suspended state of ChatService.syncOffline between resumptions. The public fields
 * hold that method's saved values. Each resumption records the incoming result, flags state and
 * re-enters syncOffline with this same object.
 */
package app.chat;

import java.util.Set;

import org.json.JSONArray;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingCall extends ContinuationImpl {
    public Object result;
    public int state;
    public final ChatService owner;
    public Set keys;
    public Object value;
    public String token;
    public JSONArray items;
    public int flags;
    public ChatService parent;
    public int retryCount;
    public long startTime;
    public int timeout;
    public long deadline;
    public long endTime;
    public int pageIndex;

    public SuspendingCall(ChatService owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of state before handing this object back to syncOffline.
        this.state |= Integer.MIN_VALUE;
        return this.owner.syncOffline(this);
    }
}
