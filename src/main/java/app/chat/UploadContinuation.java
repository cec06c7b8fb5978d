/*
 * Holds suspended state for ChatService.sendVoice, and each resume saves the delivered value in
 * result and re-enters sendVoice, passing this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UploadContinuation extends ContinuationImpl {
    public ChatService L$0;
    public Object L$1;
    public Object L$2;
    public Object L$3;
    public int I$0;
    public int I$1;
    public long J$0;
    public long J$1;
    public long J$2;
    public long J$3;
    /**
     * Overwritten on each resume with the value given to invokeSuspend.
     */
    public Object result;
    public int label;
    public final ChatService service;

    public UploadContinuation(ChatService chatService, ContinuationImpl continuation) {
        // ContinuationImpl keeps the caller's continuation, which is resumed once sendVoice
        // completes.
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit only, so label 3 becomes -2147483645 with low bits still 3.
        this.label |= Integer.MIN_VALUE;
        return this.service.sendVoice(0, 0L, null, 0, this);
    }
}
