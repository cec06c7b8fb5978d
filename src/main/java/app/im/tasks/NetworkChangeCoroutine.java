/*
 * Runs once per network-availability event and restarts the session task only when the network
 * actually changes. It records each network in a holder shared with the callback that launched it.
 * The first event only seeds the holder, and a repeat of the same network is ignored. On a real
 * switch it cancels the service's pendingJob, if there is one, and stores a freshly launched
 * SessionCloseTask in its place.
 */
package app.im.tasks;

import kotlin.jvm.functions.Function2;

import android.net.Network;

import com.cylelio.im.service.ImConnectionService;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.Unit;
import java.util.concurrent.CancellationException;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

/**
 * Network change coroutine -- restarts the session task when the network switches.
 */
public final class NetworkChangeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImConnectionService service;
    public final Network network;
    public final ObjectRef lastNetworkHolder;

    public NetworkChangeCoroutine(ObjectRef lastHolder, Network network,
                                  ImConnectionService service, Continuation completion) {
        super(2, completion);
        this.lastNetworkHolder = lastHolder;
        this.network = network;
        this.service = service;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Builds a fresh copy bound to the given continuation, carrying the same holder, network
        // and service.
        return new NetworkChangeCoroutine(
                this.lastNetworkHolder, this.network, this.service, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ((NetworkChangeCoroutine) create((CoroutineScope) scope,
                (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);

        // First callback sets lastHolder, not restart
        // Callback for the same network again is ignored
        boolean isFirst = (this.lastNetworkHolder.element == null);
        // areEqual tolerates null, so the first event compares null with the network and gives
        // false.
        boolean isSameNetwork = Intrinsics.areEqual(this.lastNetworkHolder.element, this.network);
        // Written on every event, so the holder always keeps the latest network; e.g. networks A
        // then B leave B for the next comparison.
        this.lastNetworkHolder.element = this.network;

        if (!isFirst && !isSameNetwork) {
            ImConnectionService svc = this.service;
            Job job = svc.pendingJob;
            if (job != null) {
                // The old job is cancelled before its reference is overwritten, so it does not
                // keep running untracked.
                job.cancel((CancellationException) null);
            }
            svc.pendingJob = BuildersKt.launch(
                    this.service.scope,
                    EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT,
                    new SessionCloseTask(this.service, null));
        }

        return Unit.INSTANCE;
    }
}
