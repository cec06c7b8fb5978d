/*
 * Continuation for ChatService.saveMessage whose invokeSuspend records the delivered value in
 * result and then calls saveMessage again with this object as the continuation.
 */
package app.chat;

import com.cylelio.im.data.MessageEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MarkReadContinuation extends ContinuationImpl {
    public ChatService L$0;
    public MessageEntity L$1;
    public boolean Z$0;
    public long J$0;
    public long J$1;
    public int I$0;
    public Object result;
    public int label;
    public final ChatService service;

    public MarkReadContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        // Stored once and final, so resumption always targets this ChatService instance.
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit only, so label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.service.saveMessage(null, false, this);
    }
}
