/*
 * Callback for login-broadcast outcomes and logouts, set on UBoxToolsLoginReceiver.
 */
package lg.uboxtools.common;

public interface UBoxToolsLoginEventListener {

    void retryServerRequest(int sessionState, boolean isDifferentUser);
    void logOutUboxReuest();

}
