/*
 * Defines the integer result codes that the backup and restore classes return and pass to listener
 * onComplete calls, and turns a code into readable text by using the code itself as an index into
 * a string array.
 */
package com.valdafen.BRService.Data;

/**
 * <p>
 * <pre>
 * 에러값들을 정의
 * </pre>
 */
public class BRSError
{
	/**
	 * Codes run without gaps from 0 to 0x0f, so each value also serves as an index into
	 * mErrorString; a new code must take the next value and have its text appended at the matching
	 * position.
	 */
	public static final int BRS_SUCCESS 			= 0;
	public static final int BRS_UN_KNOWN_ERROR		= 0x01;
	public static final int BRS_HAVE_NOT_CONTEXT	= 0x02;
	public static final int BRS_CURSOR_IS_NULL		= 0x03;
	public static final int BRS_NOT_FOUND_FILE		= 0x04;
	public static final int BRS_FILE_CREATE_FAIL	= 0x05;
	public static final int BRS_IO_EXCEPTION 		= 0x06;
	public static final int BRS_NOT_HAVE_PHONENUMBER= 0x07;
	public static final int BRS_NOT_FOUND_URI 		= 0x08;
	public static final int BRS_DUPLICATE_URI 		= 0x09;
	public static final int BRS_HAVE_NOT_DB_HANDLE 	= 0x0a;
	public static final int BRS_ALREADY_WORKING 	= 0x0b;
	public static final int BRS_ACCOUNT_CREATE_FAIL 	= 0x0c;
	public static final int BRS_NOT_SUPPORT 		= 0x0d;
	public static final int BRS_USER_CANCEL 		= 0x0e;
	public static final int BRS_HAVE_NOT_DATA 		= 0x0f;
	
    /**
     * Display texts, one per code above, reached only through mErrorString in getErrorString.
     */
    private static final String BRS_STRING_SUCCESS = "Success";
    private static final String BRS_STRING_UNKNOWN_ERROR = "Unknown Error";
    private static final String BRS_STRING_HAVE_NOT_CONTEXT = "Have Not Context";
    private static final String BRS_STRING_CURSOR_IS_NULL = "Cursor Is Null";
    private static final String BRS_STRING_NOT_FOUND_FILE = "Not Found File";
    private static final String BRS_STRING_FILE_CREATE_FAIL = "File Create Fail";
    private static final String BRS_STRING_IO_EXCEPTION = "IO Exception";
    private static final String BRS_STRING_NOT_HAVE_PHONENUMBER = "Not Have PhoneNumber";
    private static final String BRS_STRING_NOT_FOUND_URI = "Not Found URI";
    private static final String BRS_STRING_DUPLICATE_URI = "Duplicate URI";
    private static final String BRS_STRING_HAVE_NOT_DB_HANDLE = "Have Not DataBase Handle";
    private static final String BRS_STRING_ALREADY_WORKING = "Already Working";
    private static final String BRS_STRING_ACCOUNT_CREATE_FAIL = "Account Create Fail";
    private static final String BRS_STRING_NOT_SUPPORT = "Not Support";
    private static final String BRS_STRING_USER_CANCEL = "User Cancel";
    private static final String BRS_STRING_HAVE_NOT_DATA = "Have Not Data";
    
    /**
     * Entry order must follow the code values, since entry n is the text for code n; for example,
     * BRS_USER_CANCEL is 0x0e, which is 14, so index 14 gives "User Cancel".
     */
    private static final String[] mErrorString =
    {
    	BRS_STRING_SUCCESS,
    	BRS_STRING_UNKNOWN_ERROR,
    	BRS_STRING_HAVE_NOT_CONTEXT,
    	BRS_STRING_CURSOR_IS_NULL,
    	BRS_STRING_NOT_FOUND_FILE,			
    	BRS_STRING_FILE_CREATE_FAIL,			
    	BRS_STRING_IO_EXCEPTION, 				
    	BRS_STRING_NOT_HAVE_PHONENUMBER,	
    	BRS_STRING_NOT_FOUND_URI,		
    	BRS_STRING_DUPLICATE_URI,		
    	BRS_STRING_HAVE_NOT_DB_HANDLE,	
    	BRS_STRING_ALREADY_WORKING,	
    	BRS_STRING_ACCOUNT_CREATE_FAIL,	
    	BRS_STRING_NOT_SUPPORT,	
    	BRS_STRING_USER_CANCEL,	
    	BRS_STRING_HAVE_NOT_DATA,		
    };
    
    /**
     * <pre>
     * 수행 기능 : 코드 ID에 해당하는 에러 문자열 전송
     * </pre>
     * 
     * @param errorId
     * 			: 에러 코드 ID
     * @return 
     * 			: error string
     * 
     */
    public static String getErrorString(int errorId)
    {
    	// The code is used directly as the array index, so any id outside 0 to 15 throws
    	// ArrayIndexOutOfBoundsException; callers should pass only the constants above.
    	return mErrorString[errorId];
    }
}
