/*
 * Turns string result codes into the matching int codes; each string constant is the decimal text
 * of its int counterpart.
 */
package lg.uboxtools.backup.network;

public class NetworkError {
	//netword state code 	
	public static final int ERROR_SUCCESS = 0;
	public static final int ERROR_CANCEL_CODE = -2;  
	public static final int ERROR_CONNECTION_FAIL = -3;
	public static final int ERROR_UNKNOWN = -1;
	public static final int ERROR_SOCKET_TIME_OUT = -4;
	public static final int ERROR_WIFI_CONNECTION_FAIL = -5;

	public static final String UNKNOWN = "-1";
	public static final String SUCESS = "0";
	public static final String CANCEL_CODE = "-2";
	public static final String CONNECTION_FAIL = "-3";
	public static final String SOCKET_TIME_OUT = "-4";
	public static final String WIFI_CONNECTION_FAIL = "-5";
	public static final String FILE_NOT_FOUND = "-6";

	/**
	 * Each test is constant.equals(result), so null does not throw. Null, FILE_NOT_FOUND ("-6")
	 * and any other unlisted string reach the final branch and return ERROR_SUCCESS, so "-7" gives
	 * 0.
	 */
	public static int getCode(String result) {
		if(SUCESS.equals(result)){
			return ERROR_SUCCESS;
		}else if(CANCEL_CODE.equals(result)){
			return ERROR_CANCEL_CODE;
		}else if(CONNECTION_FAIL.equals(result)){
			return ERROR_CONNECTION_FAIL;
		}else if(SOCKET_TIME_OUT.equals(result)){
			return ERROR_SOCKET_TIME_OUT;
		}else if(UNKNOWN.equals(result)){
			return ERROR_UNKNOWN;
		}else if(WIFI_CONNECTION_FAIL.equals(result)){
			return ERROR_WIFI_CONNECTION_FAIL;
		}else{
			return ERROR_SUCCESS;
		}
	}
}
