/*
 * Continuation for ChatService.getGroupInfo whose invokeSuspend keeps the delivered value in
 * result and calls getGroupInfo again with this object as its continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TokenContinuation extends ContinuationImpl {
    public Object L$0;
    public String L$1;
    public String L$2;
    public long J$0;
    public Object result;
    public int label;
    public final ChatService service;

    public TokenContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        // Assigned once and final, so each resume targets this ChatService.
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit changes, so label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.service.getGroupInfo(0L, this);
    }
}
