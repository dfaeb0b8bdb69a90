/*
 * Logging wrapper that sends every message under the one tag "PAGE_CURL" and drops all output
 * while debug is false.
 */
package lg.uboxtools.docviewer.pagecurl.util;

import android.util.Log;

public class PageCurlLog {
    public static final String LOGTAG = "PAGE_CURL";
    /**
     * Public and mutable, so any caller can switch logging on or off for every later call; it
     * starts as true.
     */
    public static boolean debug = true;

    public static void d(String msg, Exception e) {
        if (debug) {
            Log.d(LOGTAG, msg, e);
        }
    }

    public static void e(String msg, Exception e) {
        if (debug) {
            Log.e(LOGTAG, msg, e);
        }
    }

    public static void i(String msg, Exception e) {
        if (debug) {
            Log.i(LOGTAG, msg, e);
        }
    }

    public static void w(String msg, Exception e) {
        if (debug) {
            Log.w(LOGTAG, msg, e);
        }
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(LOGTAG, msg);
        }
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(LOGTAG, msg);
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(LOGTAG, msg);
        }
    }

    public static void w(String msg) {
        if (debug) {
            Log.w(LOGTAG, msg);
        }
    }
}
