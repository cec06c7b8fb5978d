/*
 * Continuation for ChatService.sendMedia where each resume through invokeSuspend stores the
 * delivered value in result and calls sendMedia again with this object as continuation.
 */
package app.chat;

import com.cylelio.im.data.MessageEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class SendChatContinuation extends ContinuationImpl {
    public ChatService L$0;
    public Object L$1;
    public Object L$2;
    public Object L$3;
    public String L$4;
    public Function1 L$5;
    public String L$6;
    public MessageEntity L$7;
    public int I$0;
    public int I$1;
    public long J$0;
    public long J$1;
    public long J$2;
    /**
     * Overwritten with the latest value passed to invokeSuspend, so only one delivered value is
     * held at a time.
     */
    public Object result;
    public int label;
    public final ChatService service;

    public SendChatContinuation(ChatService chatService, ContinuationImpl continuation) {
        // ContinuationImpl keeps the caller's continuation, which is resumed once sendMedia
        // finishes.
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit is added, so label 4 becomes -2147483644 while its low bits still read
        // 4.
        this.label |= Integer.MIN_VALUE;
        return this.service.sendMedia(0, 0L, 0, null, null, null, null, null, this);
    }
}
