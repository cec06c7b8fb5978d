/*
 * Continuation for ChatService.listFriendRequests whose invokeSuspend saves the incoming value to
 * result and calls listFriendRequests again with this object.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ChatService service;

    public ConnectContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Bit 31 is forced on and lower bits are kept, so label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.service.listFriendRequests(null, null, this);
    }
}
