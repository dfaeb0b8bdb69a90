/*
 * Host stand-in (test class path only) for the web view's page rendering, which Robolectric's WebView does
 * not do: loadUrl is only recorded there, getProgress stays 0 and capturePicture gives null. Here the host
 * finishes loading the last URL (finishLoading: progress 100, the page-load callbacks), and capturePicture
 * then gives a picture of the loaded page (a plain page, PAGE_WIDTH x PAGE_HEIGHT; 0 x 0 before a load).
 * Named in robolectric.properties.
 */
package lg.uboxtools.host;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    public static final int PAGE_WIDTH = 720;
    public static final int PAGE_HEIGHT = 1600;

    private int progress;
    private String loaded;

    /** The page of the last loadUrl has loaded: progress 100, then the clients' callbacks. */
    public static void finishLoading(WebView view) {
        HostWebView shadow = Shadow.extract(view);
        shadow.progress = 100;
        shadow.loaded = shadow.getLastLoadedUrl();
        if (shadow.getWebViewClient() != null)
            shadow.getWebViewClient().onPageFinished(view, shadow.loaded);
        if (shadow.getWebChromeClient() != null)
            shadow.getWebChromeClient().onProgressChanged(view, 100);
    }

    @Override
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        progress = 10;
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        if (loaded != null && loaded.equals(getLastLoadedUrl())) {
            Canvas canvas = picture.beginRecording(PAGE_WIDTH, PAGE_HEIGHT);
            canvas.drawColor(Color.WHITE);
            picture.endRecording();
        }
        return picture;
    }
}
