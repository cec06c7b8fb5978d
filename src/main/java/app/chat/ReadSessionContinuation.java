/*
 * Resumes ChatService.addFriendRequest by saving the incoming value to result and calling
 * addFriendRequest again with this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadSessionContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ChatService service;

    public ReadSessionContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only bit 31 is set, so label 0 reads -2147483648.
        this.label |= Integer.MIN_VALUE;
        return this.service.addFriendRequest(null, this);
    }
}
