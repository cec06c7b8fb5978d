/*
 * Resumption frame for ChatService.sendText that keeps the delivered value in result and calls
 * sendText again with this object as continuation.
 */
package app.chat;

import com.cylelio.im.data.MessageEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaveMessageContinuation extends ContinuationImpl {
    public ChatService L$0;
    public Object L$1;
    public Object L$2;
    public String L$3;
    public MessageEntity L$4;
    public int I$0;
    public int I$1;
    public long J$0;
    public long J$1;
    public long J$2;
    public boolean Z$0;
    /**
     * Overwritten on each resume with the value given to invokeSuspend, so an earlier value is
     * lost.
     */
    public Object result;
    public int label;
    public final ChatService service;

    public SaveMessageContinuation(ChatService chatService, ContinuationImpl continuation) {
        // The caller's continuation goes to ContinuationImpl, which resumes it once sendText
        // finishes.
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets bit 31 and keeps the low bits, so label 3 becomes -2147483645.
        this.label |= Integer.MIN_VALUE;
        return this.service.sendText(0, 0L, 0, null, null, false, this);
    }
}
