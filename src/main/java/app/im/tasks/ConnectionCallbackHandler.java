/*
 * Routes two-argument callbacks from the messaging connection into the service, and the kind given
 * to the constructor picks the branch. Kind 0 forwards a type and payload pair straight to
 * dispatchEvent. Any other kind treats the first argument as a numeric command. Command 2 closes
 * the connection, clears the stored session and its preferences, reports auth.kicked and stops the
 * connection. Commands 3, 4 and 5 go to a ChatSendTask coroutine on the service scope, and every
 * other command is wrapped as a ws.message event.
 */
package app.im.tasks;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import app.media.ConnectionManager;
import app.media.AuthService;
import app.media.SessionStore;

import com.cylelio.im.service.ImConnectionService;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ConnectionCallbackHandler extends Lambda implements MessageCallback {
    public final int kind;
    public final ImConnectionService service;

    public ConnectionCallbackHandler(ImConnectionService service, int kind) {
        super(2);
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Kind is fixed at construction, so one instance always takes the same branch.
        switch (this.kind) {
            case 0:
                String type = (String) first;
                String jsonData = (String) second;
                Intrinsics.checkNotNullParameter(type, "type");
                Intrinsics.checkNotNullParameter(jsonData, "payload");
                service.dispatchEvent(type, jsonData);
                return Unit.INSTANCE;
            default:
                // With a non-zero kind, first must be a Number. A non-numeric value fails the cast.
                int command = ((Number) first).intValue();
                String data = (String) second;
                Intrinsics.checkNotNullParameter(data, "data");
                if (command != 2) {
                    if (command != 3 && command != 4 && command != 5) {
                        // Data is inserted without quoting, so it must already be JSON; e.g.
                        // command 7 with data {"a":1} yields {"cmd":7,"data":{"a":1}}.
                        service.dispatchEvent("ws.message", "{\"cmd\":" + command + ",\"data\":" + data + "}");
                    } else {
                        // The work is launched rather than run inline, so this callback returns
                        // before the send finishes.
                        BuildersKt.launch(service.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ChatSendTask(service, command, data, null));
                    }
                } else {
                    // cmd 2: this device's session was kicked, drop the stored session
                    ConnectionManager cm = service.connection;
                    // A null connection only skips the close; the session is still cleared below.
                    if (cm != null) {
                        cm.close();
                    }
                    AuthService auth = service.auth;
                    // auth is a late-initialised property; if it is unset this throws after the
                    // connection was closed but before the session is cleared.
                    if (auth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    SessionStore session = auth.session;
                    // Both the in-memory session and every key in its preferences file are
                    // cleared; apply() writes the preferences asynchronously.
                    session.session = null;
                    session.prefs.edit().clear().apply();
                    service.dispatchEvent("auth.kicked", "{\"reason\":\"\u5f53\u524d\u8bbe\u5907\u4f1a\u8bdd\u5df2\u4e0b\u7ebf\"}");
                    // The kicked event is dispatched before the connection is stopped.
                    service.stopConnection();
                }
                return Unit.INSTANCE;
        }
    }
}
