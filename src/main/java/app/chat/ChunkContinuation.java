/*
 * Resumes a suspended ChatService.editMessage call by saving the delivered value in result and
 * calling editMessage again, passing this object as the continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChunkContinuation extends ContinuationImpl {
    public ChatService L$0;
    public Object L$1;
    public long J$0;
    public Object result;
    public int label;
    public final ChatService service;

    public ChunkContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit is added, so label 2 becomes -2147483646 while its low 31 bits still
        // read 2.
        this.label |= Integer.MIN_VALUE;
        return this.service.editMessage(0, 0L, null, this);
    }
}
