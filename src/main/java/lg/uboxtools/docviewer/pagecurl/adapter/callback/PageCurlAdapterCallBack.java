/*
 * Callback contract a page loader uses to report that a page loaded, or that it failed with a
 * result code and message.
 */
package lg.uboxtools.docviewer.pagecurl.adapter.callback;

public interface PageCurlAdapterCallBack {
    public void onLoadPage();
    public void onLoadPageError(int resultCode, String errorMessage);
}
