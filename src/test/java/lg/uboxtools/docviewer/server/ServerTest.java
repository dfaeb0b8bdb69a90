package lg.uboxtools.docviewer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import lg.uboxtools.docviewer.server.request.ScrapListRequest;
import lg.uboxtools.docviewer.server.response.ScrapListResponse;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.settings.PrefSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server.request: form POST to the document server, XML answer parsed, callback on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private HttpServer http;
    private Context ctx;
    private volatile String answer;
    private volatile String requestLine;
    private final Map<String, String> form = new ConcurrentHashMap<>();
    private Object result;
    private int errorCode;
    private Thread callbackThread;

    private final ICallBack callBack = new ICallBack() {
        @Override public void onSuccess(int cmdType, Response r) { result = r; callbackThread = Thread.currentThread(); }
        @Override public void onError(int cmdType, int code, String msg) { result = msg; errorCode = code; callbackThread = Thread.currentThread(); }
        @Override public void onException(int cmdType, Exception e) { result = e; }
        @Override public void onProgress(int cmdType, int progress, int total) { }
    };

    @Before
    public void setUp() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            requestLine = ex.getRequestMethod() + " " + ex.getRequestURI();
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            for (String pair : body.toString("UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        http.start();
        ctx = RuntimeEnvironment.getApplication();
        CommonUtils.setSessionType(ctx, "1");
        CommonUtils.setSessionID(ctx, "sess-42");
        CommonUtils.setUserID(ctx, "user01");
        CommonUtils.setMyImoryId(ctx, "imory01");
        PrefSetting.setPrefValue(ctx, PrefSetting.PREF_SERVER_HOST, "127.0.0.1:" + http.getAddress().getPort());
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    private void requestScrapList() throws Exception {
        Server.request(ctx, 2, new ScrapListRequest("1", "20", "1", null), callBack);
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scrapListAnswerIsParsedAndDeliveredOnMainThread() throws Exception {
        answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><code>0</code><msg></msg><total_count>2</total_count>\n"
                + "<scrap><scrap_id>11</scrap_id><title>오늘의 뉴스</title><url>news.example</url>"
                + "<url_detail>http://news.example/a/1</url_detail><memo></memo><favorite>0</favorite>"
                + "<user_tags><user_tag_id>5</user_tag_id><user_tag_id>6</user_tag_id></user_tags></scrap>\n"
                + "<scrap><scrap_id>12</scrap_id><title>B</title><user_tags></user_tags></scrap></result>";
        requestScrapList();

        assertEquals("POST /scrap.im", requestLine);
        assertEquals("scrapList", form.get("cmd"));
        assertEquals("20", form.get("end_no"));
        assertEquals("sess-42", form.get("sessionid"));
        assertEquals("user01", form.get("userid"));
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
        ScrapListResponse res = (ScrapListResponse) result;
        assertEquals(2, res.total_count);
        assertEquals("오늘의 뉴스", res.scraps.get(0).title);
        assertEquals("6", res.scraps.get(0).userTags.user_tag_ids.get(1));
        assertEquals("12", res.scraps.get(1).scrap_id);
        assertNull(res.scraps.get(1).userTags);
    }

    @Test
    public void nonZeroCodeReachesOnError() throws Exception {
        answer = "<result><code>20006</code><msg>세션이 만료되었습니다.</msg></result>";
        requestScrapList();

        assertEquals(20006, errorCode);
        assertEquals("세션이 만료되었습니다.", result);
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
    }
}
