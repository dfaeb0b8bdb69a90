/*
 * Shared constants for the login handshake with the companion package: the broadcast actions, the
 * extra keys carried in both directions and the login attempt values. The single method sends the
 * login request. The response comes back as a broadcast carrying these extras, handled by
 * UBoxToolsLoginReceiver.
 */
package lg.uboxtools.common;

import android.content.Context;
import android.content.Intent;

import lg.uboxtools.docviewer.util.log.LogUtil;

public class UBoxToolsCommon {

    public static final String UBOXTOOLS_REQUEST_UBOX_LOGIN     = "lg.uplusbox.intent.action.REQUEST_UBOX_LOGIN";
    public static final String UBOXTOOLS_RESPONSE_UBOX_LOGIN    = "lg.uplusbox.intent.action.RESPONSE_UBOX_LOGIN";
    public static final String UBOXTOOLS_RESPONSE_UBOX_LOGOUT   = "lg.uplusbox.intent.action.LOGOUT";

    public static final String EXTRA_UBOXTOOLS_LOGIN_IMORY_ID           = "imory_id";
    public static final String EXTRA_UBOXTOOLS_LOGIN_USER_NAME          = "user_name";
    public static final String EXTRA_UBOXTOOLS_LOGIN_USER_ID            = "user_id";

    public static final String EXTRA_UBOXTOOLS_LOGIN_ONE_ID_LOGIN       = "one_id_login";
    public static final String EXTRA_UBOXTOOLS_LOGIN_AUTO_LOGIN         = "auto_login";
    public static final String EXTRA_UBOXTOOLS_LOGIN_DAS_SSO_KEY        = "das_sso_key";
    public static final String EXTRA_UBOXTOOLS_LOGIN_EXTRA_RESULT       = "extra_result";
    public static final String EXTRA_UBOXTOOLS_LOGIN_HASH_IMORY_ID      = "hash_imory_id";
    public static final String EXTRA_UBOXTOOLS_LOGIN_SESSION_TYPE       = "session_type";
    public static final String EXTRA_UBOXTOOLS_LOGIN_SESSION_ID         = "session_id";

    public static final String UBOXTOOLS_PACKAGE_NAME                  = "package_name";
    public static final String UBOXTOOLS_LOGIN_TRY                     = "login_try";

    public static final int LOGING_TRY_0 = 0;
    public static final int LOGING_TRY_1 = 1;
    public static final int LOGING_TRY_2 = 2;
    public static final int LOGING_TRY_3 = 3;

    /**
     * Broadcasts a login request. It carries this app's package name, so the reply can be
     * attributed to it, and the caller's attempt type, normally one of the LOGING_TRY values. It
     * only sends. The result arrives later and asynchronously through the receiver's listener.
     */
    public static void startLoginSendBroadCast(Context context, int type){
        LogUtil.e("################# [startLoginSendBroadCast]");
        Intent intent = new Intent();

        intent.setAction(UBOXTOOLS_REQUEST_UBOX_LOGIN);
        intent.putExtra(UBOXTOOLS_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(UBOXTOOLS_LOGIN_TRY, type);

        context.sendBroadcast(intent);
    }

}
