package lg.uboxtools.backup.data;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * 구글 애널리틱스 트래커 관리.
 * 화면 조회, 버튼 이벤트, 페이지 로딩 시간, 처리된 예외를 한 건씩 트래커로 보낸다.
 * 처리되지 않은 예외는 각 화면이 getEasyTracker()로 ExceptionReporter 를 만들어 보낸다.
 */
public class EasyTrackerManager {
	private static EasyTrackerManager instance;

	private EasyTracker mEasyTracker;

	private EasyTrackerManager(Context context) {
		mEasyTracker = EasyTracker.getInstance(context.getApplicationContext());
	}

	public static EasyTrackerManager getInstance(Context context) {
		if (instance == null)
			instance = new EasyTrackerManager(context);
		return instance;
	}

	public EasyTracker getEasyTracker() {
		return mEasyTracker;
	}

	public void setScreenView(String screenName) {
		send("appview", "screen", screenName);
	}

	public void setButtonEvent(String category, String action, String label) {
		send("event", "category", category, "action", action, "label", label);
	}

	/** 시작과 끝 시각(ms)의 차이를 로딩 시간으로 보낸다. */
	public void setPageLoadTime(long startTime, long endTime, String name, String label) {
		send("timing", "name", name, "label", label, "time", String.valueOf(endTime - startTime));
	}

	/** 잡아서 처리한 예외(치명적이지 않음)를 보낸다. */
	public void caughtException(Context context, Throwable e) {
		send("exception", "description", Thread.currentThread().getName() + ": " + e, "fatal", "0");
	}

	private void send(String hitType, String... fields) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("type", hitType);
		for (int i = 0; i + 1 < fields.length; i += 2) {
			hit.put(fields[i], fields[i + 1]);
		}
		LogUtil.d("EasyTracker " + hit);
		mEasyTracker.send(hit);
	}
}
