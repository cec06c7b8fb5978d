/*
 * Holds the suspended state of ChatService.updateFriendSettings, and resuming records the
 * delivered value in result and calls updateFriendSettings again with this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONObject;

public final class ParseContinuation extends ContinuationImpl {
    public ChatService L$0;
    public JSONObject L$1;
    public long J$0;
    public Object result;
    public int label;
    public final ChatService service;

    public ParseContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR turns on bit 31 only, so label 1 becomes -2147483647 while its low bits still
        // read 1.
        this.label |= Integer.MIN_VALUE;
        return this.service.updateFriendSettings(0L, null, this);
    }
}
