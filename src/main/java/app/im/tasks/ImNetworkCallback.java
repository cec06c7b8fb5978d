/*
 * Listens for network availability and, for each available network, launches a
 * NetworkChangeCoroutine on the service scope. The holder passed in is shared by every coroutine
 * it launches, so they all compare against the same last-seen network.
 */
package app.im.tasks;

import android.net.ConnectivityManager;
import android.net.Network;

import com.cylelio.im.service.ImConnectionService;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

/**
 * IM network callback -- hands every available network to NetworkChangeCoroutine.
 */
public final class ImNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final ImConnectionService service;
    public final ObjectRef lastNetworkHolder;

    public ImNetworkCallback(ImConnectionService service, ObjectRef lastHolder) {
        this.service = service;
        this.lastNetworkHolder = lastHolder;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // A new coroutine is launched even when the same network is reported again; the coroutine
        // does the filtering.
        BuildersKt.launch(this.service.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new NetworkChangeCoroutine(
                        this.lastNetworkHolder, network, this.service, null));
    }
}
