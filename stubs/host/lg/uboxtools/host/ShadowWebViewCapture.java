/*
 * Host stand-in (test and start class path only) for the WebView's renderer: Robolectric's WebView draws
 * nothing and its capturePicture() is null. This keeps Robolectric's WebView shadow and hands back a plain
 * white picture of the page laid out at the view's size (the screen's, while the view has none), as a page
 * that rendered blank would give. Named in robolectric.properties.
 */
package lg.uboxtools.host;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowWebViewCapture extends ShadowWebView {
    @RealObject
    private WebView realWebView;

    @Implementation
    protected Picture capturePicture() {
        DisplayMetrics screen = realWebView.getResources().getDisplayMetrics();
        int width = realWebView.getWidth() > 0 ? realWebView.getWidth() : screen.widthPixels;
        int height = realWebView.getHeight() > 0 ? realWebView.getHeight() : screen.heightPixels;
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width, height);
        canvas.drawColor(Color.WHITE);
        picture.endRecording();
        return picture;
    }
}
