/*
 * Receives the key string that HiddenKeyUtil builds once its full key sequence has been entered.
 */
package lg.uboxtools.docviewer.hidden;

public interface HiddenKeyCallback {

	void runHiddenKeyCallback(String keyEvent);

}
