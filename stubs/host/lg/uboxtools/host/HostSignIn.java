/*
 * Host stand-in (test and start class path only) for the host cloud app's sign-in (package lg.uplusbox),
 * which does not exist here. It answers the app's REQUEST_UBOX_LOGIN broadcast with RESPONSE_UBOX_LOGIN for
 * the signed-in user (or a failed answer when nobody is signed in), and can sign the user out (LOGOUT).
 * The session it hands out is whatever the caller signed in with: use one the server stand-in accepts.
 */
package lg.uboxtools.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class HostSignIn extends BroadcastReceiver {
    public static final String REQUEST_LOGIN = "lg.uplusbox.intent.action.REQUEST_UBOX_LOGIN";
    public static final String RESPONSE_LOGIN = "lg.uplusbox.intent.action.RESPONSE_UBOX_LOGIN";
    public static final String LOGOUT = "lg.uplusbox.intent.action.LOGOUT";

    private String imoryId, userId, sessionType, sessionId;
    /** login_try of each request received, in order. */
    public final List<Integer> requests = new ArrayList<Integer>();

    public static HostSignIn install(Context context) {
        HostSignIn host = new HostSignIn();
        context.getApplicationContext().registerReceiver(host, new IntentFilter(REQUEST_LOGIN));
        return host;
    }

    public void signIn(String imoryId, String userId, String sessionType, String sessionId) {
        this.imoryId = imoryId;
        this.userId = userId;
        this.sessionType = sessionType;
        this.sessionId = sessionId;
    }

    /** Signs the user out and tells the app, as the host app does. */
    public void signOut(Context context) {
        signIn(null, null, null, null);
        context.sendBroadcast(new Intent(LOGOUT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        requests.add(intent.getIntExtra("login_try", -1));
        Intent answer = new Intent(RESPONSE_LOGIN);
        answer.putExtra("extra_result", sessionId != null);
        if (sessionId != null) {
            answer.putExtra("hash_imory_id", imoryId);
            answer.putExtra("user_id", userId);
            answer.putExtra("session_type", sessionType);
            answer.putExtra("session_id", sessionId);
        }
        context.sendBroadcast(answer);
    }
}
