/*
 * Resumes ChatService.recallMessage by storing the delivered value in result and calling
 * recallMessage again with this object as continuation.
 */
package app.chat;

import com.cylelio.im.data.MessageEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MessageSendContinuation extends ContinuationImpl {
    public ChatService L$0;
    public MessageEntity L$1;
    public long J$0;
    public Object result;
    public int label;
    public final ChatService service;

    public MessageSendContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        // Set once here, so each resume goes to this same ChatService.
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only bit 31 is added, so label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.service.recallMessage(0, 0L, this);
    }
}
