/*
 * Sends show, hide and toggle requests for the bar to the scrap viewer activity when the given
 * context is that activity. Any other context, including null, is ignored without error, so
 * callers need no type check of their own.
 */
package lg.uboxtools.docviewer.ui.controller;

import android.content.Context;

import lg.uboxtools.docviewer.ui.activity.ScrapViewerActivity;

public class ScrapViewerBarController {
    public static void toggleBar(Context context) {
        if (context != null && context instanceof ScrapViewerActivity) {
            ScrapViewerActivity activity = (ScrapViewerActivity) context;
            activity.toggleBar();
        }
    }

    public static void showBar(Context context) {
        if (context != null && context instanceof ScrapViewerActivity) {
            ScrapViewerActivity activity = (ScrapViewerActivity) context;
            activity.showBar();
        }
    }

    public static void hideBar(Context context) {
        if (context != null && context instanceof ScrapViewerActivity) {
            ScrapViewerActivity activity = (ScrapViewerActivity) context;
            activity.hideBar();
        }
    }

}
