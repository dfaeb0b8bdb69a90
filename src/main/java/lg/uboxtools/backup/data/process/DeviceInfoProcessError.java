/*
 * Integer result codes for device-data work, with zero meaning success and each nonzero value
 * naming one failure or cancel case.
 */
package lg.uboxtools.backup.data.process;

/**
 * 작업 결과 오류 코드 정의
 *
 */

public class DeviceInfoProcessError {
	public static final int ERROR_SUCCESS = 0;
	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_CANCEL = 2;
	public static final int ERROR_CONNECTION_FAIL = 3;
	public static final int ERROR_FAIL = 4;
	public static final int ERROR_WIFI_CONNECTION_FAIL = 5;
	public static final int ERROR_HAVE_NOT_DATA = 6;
}
