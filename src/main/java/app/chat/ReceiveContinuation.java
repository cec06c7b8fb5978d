/*
 * Holds suspended state for ChatService.handleIncoming, and resuming saves the delivered value in
 * result and re-enters handleIncoming with this object as its continuation.
 */
package app.chat;

import com.cylelio.im.data.MessageEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiveContinuation extends ContinuationImpl {
    public ChatService L$0;
    public MessageEntity L$1;
    public Object result;
    public int label;
    public final ChatService service;

    public ReceiveContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        // Final and assigned once, so resumption always goes to this ChatService.
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR sets only bit 31, so label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.service.handleIncoming(0, null, this);
    }
}
