/*
 * Resumes ChatService.updateFriendSettings by recording the delivered value in result and
 * re-entering updateFriendSettings with this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl {
    public Object L$0;
    public long J$0;
    public Object result;
    public int label;
    public final ChatService service;

    public ProcessContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit changes, so label 3 becomes -2147483645 with low bits still 3.
        this.label |= Integer.MIN_VALUE;
        return this.service.updateFriendSettings(0L, null, this);
    }
}
