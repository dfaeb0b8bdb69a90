/*
 * Computes a display size for a page image that keeps its aspect ratio. The longer display side
 * times 1.2 limits the image's longer side. The image is never enlarged, and the result is capped
 * at 1920 pixels.
 */
package lg.uboxtools.docviewer.pagecurl.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class ResizeUtil {
    public static Point calcurateImgResizeSize(Context context, int width, int height) {
        WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = mWindowManager.getDefaultDisplay();

        float w = disp.getWidth();
        float h = disp.getHeight();
        float ratio = 1.2f; 
        float r = (float)width / (float)height;
        Point size = new Point();

        // Landscape or square image: e.g. 3000x2000 on a 1080x1920 display gives a limit of
        // 1920*1.2=2304. Width 3000 becomes 2304, then the 1920 cap applies, and y=1920/1.5=1280.
        if (width >= height) {
            // Resize to device width 

            float resize_width;

            if (w > h) {
                resize_width = (float) (w * ratio);
            } else {
                resize_width = (float) (h * ratio);
            }

            if (width <= resize_width) {
                size.x = width;
            } else {
                size.x = (int)resize_width;
            }

            if (size.x > 1920) {
                size.x = 1920;
            }

            // Height is derived from the clamped width and the original ratio, and the int cast
            // truncates.
            size.y = (int)(size.x / r);

        } else {
            // Resize to device height 

            float resize_height = 0;

            // Portrait images use the same limit, taken from the longer display side: e.g.
            // 1000x2000 on 1080x1920 gives 2304, clamped to the image's 2000, then capped to 1920.
            // With r=0.5 that yields 960x1920.
            if (w > h) {
                resize_height = (float) (w * ratio);
            } else {
                resize_height = (float) (h * ratio);
            }

            if (resize_height >= height) {
                resize_height = height;
            }
            if (resize_height > 1920) {
                resize_height = 1920;
            }

            size.x = (int)(resize_height * r);
            size.y = (int)resize_height;
        }

        return size;
    }
}
