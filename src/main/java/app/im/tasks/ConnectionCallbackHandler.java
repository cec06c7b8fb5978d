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

/**
 * kind selects the body. 0 forwards a typed event, and any other kind handles a numbered socket
 * command.
 */
public final class ConnectionCallbackHandler extends Lambda implements MessageCallback {
    public final int kind;
    public final ImConnectionService service;

    public ConnectionCallbackHandler(ImConnectionService service, int kind) {
        // Arity 2: invoke always receives two arguments.
        super(2);
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                String type = (String) obj;
                String jsonData = (String) obj2;
                Intrinsics.checkNotNullParameter(type, "type");
                Intrinsics.checkNotNullParameter(jsonData, "payload");
                ImConnectionService imConnectionService = this.service;
                int i = ImConnectionService.FLAG_NONE;
                imConnectionService.dispatchEvent(type, jsonData);
                return Unit.INSTANCE;
            default:
                // With a non-zero kind, obj must be a Number. A non-numeric value fails the cast.
                int cmd = ((Number) obj).intValue();
                String data = (String) obj2;
                Intrinsics.checkNotNullParameter(data, "data");
                int i2 = ImConnectionService.FLAG_NONE;
                ImConnectionService service2 = ConnectionCallbackHandler.this.service;
                int command = cmd;
                String data_final = data;
                if (command != 2) {
                    // Commands 3, 4 and 5 go to ChatSendTask on the service scope. All other
                    // commands except 2 are re-emitted as events.
                    if (command != 3 && command != 4 && command != 5) {
                        // data is concatenated in unquoted, so it must already be valid JSON.
                        // Example: command 7 with {"a":1} gives {"cmd":7,"data":{"a":1}}.
                        service2.dispatchEvent("ws.message", "{\"cmd\":" + command + ",\"data\":" + data_final + "}");
                    } else {
                        BuildersKt.launch(service2.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ChatSendTask(service2, command, data_final, null));
                    }
                } else {
                    // cmd 2: this device's session was kicked, drop the stored session
                    ConnectionManager cm = service2.connection;
                    // The connection may never have been opened, so close is skipped when it is
                    // null.
                    if (cm != null) {
                        cm.close();
                    }
                    AuthService auth = service2.auth;
                    if (auth == null) {
                        // auth is a late-initialized property. If it is still unset, this throws
                        // instead of clearing the session.
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    SessionStore session = auth.session;
                    session.session = null;
                    // This clears every key in the session preferences, not just the session
                    // entry.
                    session.prefs.edit().clear().apply();
                    service2.dispatchEvent("auth.kicked", "{\"reason\":\"\u5f53\u524d\u8bbe\u5907\u4f1a\u8bdd\u5df2\u4e0b\u7ebf\"}");
                    service2.stopConnection();
                }
                return Unit.INSTANCE;
        }
    }
}
