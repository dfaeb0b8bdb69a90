package lg.uboxtools.docviewer.server.ion;

import android.util.Log;

/**
 * 서버 통신 로그. Ion 라이브러리(com.koushikdutta.ion)의 IonLog 는 패키지 밖에 공개되지 않아
 * Server 가 쓰는 두 멤버만 여기에 둔다.
 */
public class IonLog {
    public static final String LOGTAG = "ION";
    public static boolean debug = false;

    public static void e(String msg) {
        if (debug) {
            Log.e(LOGTAG, msg);
        }
    }
}
