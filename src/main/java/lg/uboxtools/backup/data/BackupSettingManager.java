/*
 * Keeps backup and restore settings in one shared object. The constructor loads each value from
 * BackupPreferences into a field, and most setters update the field and write the same key back,
 * so getters read the cached field and not the store. Device and network facts (ctn, network type,
 * operator code, screen-based device type, and an installed package's version name) are gathered
 * once into a NetworkMetaInfo; checkNetwork re-reads connectivity but refreshes only its netType.
 * Per-type backup cycle and first-time values are routed by a type string. A per-model list of
 * SupportInfo entries lives only in memory. The static preference store is shared with the static
 * debug accessors.
 */
package lg.uboxtools.backup.data;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Backup/Restore 설정 데이터를 관리.
 * */
public class BackupSettingManager {
	
	/**
	 * Public mutable static flags. TEST_SERVER and CHECK_SERVER are the defaults that
	 * getTestServer and getCheckServer return when no value is stored under the given key.
	 */
	public static boolean DEBUG = true;
	public static boolean TEST_SERVER = false;
	public static boolean CHECK_SERVER = false;
	/**
	 * These mirror TelephonyManager's phone-type values, so they can be compared directly with the
	 * result of getPhoneType.
	 */
	public static final int PHONE_TYPE_NONE = TelephonyManager.PHONE_TYPE_NONE; // 0
	public static final int PHONE_TYPE_GSM = TelephonyManager.PHONE_TYPE_GSM; 	// 1
	public static final int PHONE_TYPE_CDMA = TelephonyManager.PHONE_TYPE_CDMA; // 2
	public static final int PHONE_TYPE_SIP = TelephonyManager.PHONE_TYPE_SIP;	// 3
	/**
	 * Both arrays hold four entries, so an index that is valid in one is valid in the other.
	 */
	public static final int[] BackupCycle = {0, 7, 15, 30};
	public static final int[] BackupCycleForServer = {0, 1, 2, 3};
    /**
     * Static, so it is shared by every instance and by the static debug methods. Each constructor
     * call replaces it with a new BackupPreferences.
     */
    private static BackupPreferences mPreferences;
	/**
	 * Set on the first getInstance call and then returned by every later call.
	 */
	private static BackupSettingManager instance = null;

	private Context mContext;
	private NetworkMetaInfo mNetworkMetaInfo;
	/**
	 * Starts at 0 on each new instance. The constructor does not read "AppBackupCount" back, so
	 * only setAppBackupCount changes this field.
	 */
	private int backupCount;
	/**
	 * The three space counters are held in memory only and never written to preferences. The
	 * constructor sets space and available to 0, and use space keeps Java's default of 0.
	 */
	private long uplusBoxSpace;
	private long uplusBoxUseSpace;
	private long uplusBoxAvailable;
	private boolean isAgreement;
	private boolean isAgreementApp;
	private boolean isBackupInfoApp;
	private boolean isBackupInfoMedia;
	private boolean isWiFi;
	private int regularBackupNetworkType; 
    /**
     * imoryID is loaded in the constructor with "" as the default. sessionID, sessionType and
     * userID start as null and change only through their setters, even though those setters also
     * write to preferences.
     */
    private String imoryID = null;
    private String sessionID = null;
    private String sessionType = null;
    private String userID = null;
    /**
     * Rebuilt in place on every getGoogleAccount or getGoogleAccountString call. A list a caller
     * got earlier is the same object, so it is emptied and refilled by the next call.
     */
    private List<String> googleAccount = new ArrayList<String>();
    /**
     * Holds at most one SupportInfo per model name, as long as entries are added through
     * addSupportInfo.
     */
    private List<SupportInfo> mSupportedList = new ArrayList<SupportInfo>();
    private boolean mIsDestroyAppManager = false;
    private boolean mIsGetServerData = false;

	/**
	 * Each cycle value is -1 when nothing is stored, which matches no BackupCycle entry. Each
	 * first-time value defaults to 0.
	 */
	private int contact, callList, message, calendar, bookmark;
	private long firstTimeForContact, firstTimeForCallList, firstTimeForMessage, firstTimeForCalendar, firstTimeForBookmark;

	/**
	 * Disconnect type and group/child indexes start at -1, the URI at null. None of these is
	 * persisted, so they reset whenever a new instance is built.
	 */
	private int mType = -1;
	private int mGroupIndex = -1;
	private int mChildIndex = -1;
	private String mUri = null;
	private String mPreConnectNetwork;
	/**
	 * Compared against the SIM operator string in usimCheck, which accepts either of the two
	 * values.
	 */
	private final String OPERATOR_LGU = "45006";
	private final String OPERATOR_LGU1 = "450006";
	/**
	 * Holds the SIM operator string read by the most recent usimCheck call. It stays null until
	 * usimCheck runs.
	 */
	private String mSimOperator = null;

	/**
	 * An inner (non-static) class, so getCtn can reach the outer instance's mContext to query
	 * telephony again.
	 */
	public class NetworkMetaInfo {
		private String ctn;
		private String netType;
		private String telecom;
		private String deviceType;
		private String uboxVersion;
		private String osInfo;
		private String osVersion;

		/**
		 * getNetworkType returns one of the four NET_TYPE codes. setNetworkMetaInfo picks one of
		 * the four NET_OPERATOR codes for telecom.
		 */
		public static final String NET_TYPE_3G   		= "9001";
		public static final String NET_TYPE_4G   		= "9002";
		public static final String NET_TYPE_WIFI 		= "9003";
		public static final String NET_TYPE_ETC  		= "9999";
		public static final String NET_OPERATOR_LGU 	= "0001";
		public static final String NET_OPERATOR_SKT 	= "0002";
		public static final String NET_OPERATOR_KT  	= "0003";
		public static final String NET_OPERATOR_ETC 	= "0999";

		public NetworkMetaInfo(String ctn, String netType, String telecom,
							   String deviceType, String uboxVersion,
							   String osInfo, String osVersion){
			this.ctn        = ctn;
			this.netType    = netType;
			this.telecom    = telecom;
			this.deviceType = deviceType;
			this.uboxVersion= uboxVersion;
			this.osInfo     = osInfo;
			this.osVersion  = osVersion;
		} 

		/**
		 * On API 23 and above, a null or empty ctn triggers a new read of the line number each
		 * time this is called, so a permission granted later is picked up. On that path the result
		 * is never null. Below API 23, the stored value is returned unchanged.
		 */
		public String getCtn(){
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(ctn == null || ctn.equals("")){
					// The same READ_SMS check that setNetworkMetaInfo uses decides whether
					// getLine1Number is called.
					int checkPermission = mContext.checkSelfPermission(Manifest.permission.READ_SMS);
				
					if(checkPermission == PackageManager.PERMISSION_GRANTED){
						TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
						ctn = telManager.getLine1Number();					
						ctn = (ctn==null?"":ctn);
					} else {
						ctn = "";
					}
				} 
			}
			
	        return ctn;
	    }

		public String getNetType(){
	        return netType;
	    }

		public String getTelecom(){
	        return telecom;
	    }

		public String getDeviceType(){
	        return deviceType;
	    }

		public String getUboxVersion(){
	        return uboxVersion;
	    }

		public String getOsInfo(){
	        return osInfo;
	    }

		public String getOsVersion(){
	        return osVersion;
	    }
		
		/**
		 * checkNetwork calls this to replace the network type captured at construction.
		 */
		public void setNetType(String type){
			this.netType = type;
		}
		
		public void setCtn(String mCtn){
			this.ctn = mCtn;
		}
	}

	/**
	 * The order matters here: mContext must be set before setGoogleAccount and setNetworkMetaInfo,
	 * which both use it. mNetworkMetaInfo must exist before checkNetwork can be called.
	 */
	public BackupSettingManager(Context context) {
		mContext = context;
       
		// This overwrites the static store that the static debug methods also use.
		mPreferences  = new BackupPreferences(mContext);
		isAgreement   = mPreferences.getValue("agree", false);
		isAgreementApp = mPreferences.getValue("agree_app", false);
		isBackupInfoApp = mPreferences.getValue("backup_info_app", false);
		isBackupInfoMedia = mPreferences.getValue("backup_info_media", false);
		contact       = mPreferences.getValue("contact", -1);
		callList      = mPreferences.getValue("callList", -1);
		message       = mPreferences.getValue("message", -1);
		calendar      = mPreferences.getValue("calendar", -1);
		bookmark      = mPreferences.getValue("bookmark", -1);
		firstTimeForContact  = mPreferences.getValueLong("firstTimeForContact", 0);
		firstTimeForCallList = mPreferences.getValueLong("firstTimeForCallList", 0);
		firstTimeForMessage  = mPreferences.getValueLong("firstTimeForMessage", 0);
		firstTimeForCalendar = mPreferences.getValueLong("firstTimeForCalendar", 0);
		firstTimeForBookmark = mPreferences.getValueLong("firstTimeForBookmark", 0);
		regularBackupNetworkType = mPreferences.getValue("regular_backup_network_mode", 0);
		imoryID       = mPreferences.getValue("imoryId", "");

		// The space figures are not restored from storage, so they stay at 0 until a caller sets
		// them.
		uplusBoxSpace = 0;
		uplusBoxAvailable = 0;
		// The Wi-Fi flag always starts false and is never derived from connectivity here. Only
		// setWiFi changes it.
		setWiFi(false);
		setGoogleAccount();
		setNetworkMetaInfo();
	}

	/**
	 * The context passed on the first call builds the instance. Later calls ignore their context
	 * and return that same instance.
	 */
	public static BackupSettingManager getInstance(Context context) {
		if(instance == null)
			instance = new BackupSettingManager(context);
		return instance;
	}

	public boolean isAgreement() {
		return isAgreement;
	}

	/**
	 * Like the other persisted setters, this updates the cached field first and then writes the
	 * value under its preference key.
	 */
	public void setAgreement(boolean isAgreement) {
		this.isAgreement = isAgreement;
		mPreferences.put("agree", isAgreement);
	}

	public boolean isAgreementApp() {
		return isAgreementApp;
	}

	public void setAgreementApp(boolean isAgreementApp) {
		this.isAgreementApp = isAgreementApp;
		mPreferences.put("agree_app", isAgreementApp);
	}
	
	public boolean isBackupInfoApp() {
		return isBackupInfoApp;
	}

	public void setBackupInfoApp(boolean isBackupInfoApp) {
		this.isBackupInfoApp = isBackupInfoApp;
		mPreferences.put("backup_info_app", isBackupInfoApp);
	}
	public boolean isBackupInfoMedia() {
		return isBackupInfoMedia;
	}

	public void setBackupInfoMedia(boolean isBackupInfoMedia) {
		this.isBackupInfoMedia = isBackupInfoMedia;
		mPreferences.put("backup_info_media", isBackupInfoMedia);
	}

	public long getUplusBoxSpace() {
		return uplusBoxSpace;
	}

	/**
	 * Not written to preferences, so the value is lost when a new instance is built.
	 */
	public void setUplusBoxSpace(long uplusBoxSpace) {
		this.uplusBoxSpace = uplusBoxSpace;
	}
	
	public long getUplusBoxAvailable() {
		return uplusBoxAvailable;
	}

	public void setUplusBoxAvailable(long uplusBoxAvailable) {
		this.uplusBoxAvailable = uplusBoxAvailable;
	}

	public long getUplusBoxUseSpace() {
		return uplusBoxUseSpace;
	}

	public void setUplusBoxUseSpace(long uplusBoxUseSpace) {
		this.uplusBoxUseSpace = uplusBoxUseSpace;
	}

	public String getImoryID() {
		return imoryID;
	}

	public void setImoryID(String imoryID) {
		this.imoryID = imoryID;
		mPreferences.put("imoryId", imoryID);
	}

	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Written under "sessionId", but the constructor never reads that key. After a new instance is
	 * built, getSessionID returns null until this is called again.
	 */
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
		mPreferences.put("sessionId", sessionID);
	}

	public String getSessionType() {
		return sessionType;
	}

	public void setSessionType(String sessionType) {
		this.sessionType = sessionType;
		mPreferences.put("sessionType", sessionType);
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
		mPreferences.put("userId", userID);
	}

	public int getContact() {
		return contact;
	}
	
	public long getFirstTimeContact() {
		return firstTimeForContact;
	}

	public void setContact(int contact) {
		this.contact = contact;
		mPreferences.put("contact", contact);
	}
	
	public void setFirstTimeContact(long time) {
		this.firstTimeForContact = time;
		mPreferences.put("firstTimeForContact", time);
	}

	public int getCallList() {
		return callList;
	}
	
	public long getFirstTimeCallList() {
		return firstTimeForCallList;
	}

	public void setCallList(int callList) {
		this.callList = callList;
		mPreferences.put("callList", callList);
	}

	public void setFirstTimeCallList(long time) {
		this.firstTimeForCallList = time;
		mPreferences.put("firstTimeForCallList", time);
	}

	public int getMessage() {
		return message;
	}
	
	public long getFirstTimeMessage() {
		return firstTimeForMessage;
	}

	public void setMessage(int message) {
		this.message = message;
		mPreferences.put("message", message);
	}

	public void setFirstTimeMessage(long time) {
		this.firstTimeForMessage = time;
		mPreferences.put("firstTimeForMessage", time);
	}

	public int getCalendar() {
		return calendar;
	}

	public long getFirstTimeCalendar() {
		return firstTimeForCalendar;
	}
	
	public void setCalendar(int calendar) {
		this.calendar = calendar;
		mPreferences.put("calendar", calendar);
	}
	
	public void setFirstTimeCalendar(long time) {
		this.firstTimeForCalendar = time;
		mPreferences.put("firstTimeForCalendar", time);
	}

	public int getBookmark() {
		return bookmark;
	}
	
	public long getFirstTimeBookmark() {
		return firstTimeForBookmark;
	}

	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
		mPreferences.put("bookmark", bookmark);
	}

	public void setFirstTimeBookmark(long time) {
		this.firstTimeForBookmark = time;
		mPreferences.put("firstTimeForBookmark", time);
	}

	/**
	 * Persisted under "AppBackupCount", though the cached field starts at 0 on each new instance.
	 */
	public void setAppBackupCount(int backupCount) {
		this.backupCount = backupCount;
		mPreferences.put("AppBackupCount", backupCount);
	}

	public int getAppBackupCount() {
		return backupCount;
	}

	public NetworkMetaInfo getNetworkMetaInfo() {
		return mNetworkMetaInfo;
	}
	
	/**
	 * Queries AccountManager again on every call, so the list reflects the accounts present at
	 * that moment.
	 */
	public List<String> getGoogleAccount() {
		setGoogleAccount();
		return googleAccount;
	}
	
	/**
	 * Returns the name of the first "com.google" account found, or "" when there is none.
	 */
	public String getGoogleAccountString() {
		setGoogleAccount();
		String account = "";
		if (googleAccount.size() > 0) {
			account = googleAccount.get(0);
		}
		return account;
	}

	public boolean isWiFi() {
		return isWiFi;
	}

	public void setWiFi(boolean isWiFi) {
		this.isWiFi = isWiFi;
	}

	/**
	 * Reads connectivity now and stores the result in mNetworkMetaInfo, so later getNetType calls
	 * return the refreshed code.
	 */
	public String checkNetwork() {
		String networkType = getNetworkType();
		mNetworkMetaInfo.setNetType(networkType);
		return networkType;
	}

	public int getRegularBackupNetworkMode() {
		return regularBackupNetworkType;
	}

	public void setRegularBackupNetworkMode(int mode) {
		this.regularBackupNetworkType = mode;
		mPreferences.put("regular_backup_network_mode", mode);
	}
	
	/**
	 * The guide id is used directly as the preference key, and the default is true. An id must
	 * therefore not clash with keys such as "agree" or "debug".
	 */
	public boolean getCoachGuide(String id) {
		return mPreferences.getValue(id, true);
	}
	
	public void setCoachGuide(String id, boolean isNext) {
		mPreferences.put(id, isNext);
	}
	
	public void setIsDestroyAppManager(boolean isDestroyAppManager) {
		mIsDestroyAppManager = isDestroyAppManager;
	}
	
	public boolean getIsDestroyAppManager() {
		return mIsDestroyAppManager;
	}
	
	public boolean isGetServerData() {
		return mIsGetServerData;
	}

	public void setIsGetServerData(boolean isGetServerData) {
		this.mIsGetServerData = isGetServerData;
	}
	
	public void setBackupRestoreDataIndex(int parent, int child) {
		mGroupIndex = parent;
		mChildIndex = child;
	}
	
	public void setDisConnectType(int type) {
		mType = type;
	}
	
	public void setUri(String uri) {
		mUri = uri;
	}
	
	public int getDisConnectType() {
		return mType;
	}
	
	public int getGroupInfo() {
		return mGroupIndex;
	}
	
	public int getChildInfo() {
		return mChildIndex;
	}
	
	public String getUri() {
		return mUri;
	}
	
	public String getPreConnectNetwork() {
		return mPreConnectNetwork;
	}
	
	public void setPreConnectNetwork(String network) {
		mPreConnectNetwork = network;
	}
	
	/**
	 * The key is supplied by the caller. setServer writes "testserver" and "checkserver", so those
	 * are the keys that read back its values.
	 */
	public boolean getTestServer(String id) {
		return mPreferences.getValue(id, TEST_SERVER);
	}
	
	public boolean getCheckServer(String id) {
		return mPreferences.getValue(id, CHECK_SERVER);
	}
	
	public void setServer(boolean isTest, boolean isCheck) {
		mPreferences.put("testserver", isTest);
		mPreferences.put("checkserver", isCheck);
	}
	
	public boolean getAllSupported(){
		return mPreferences.getValue("AllSupported", false);
	}
	
	public void setAllSupported(boolean isSupport) {	
		mPreferences.put("AllSupported", isSupport);
	}
	
	/**
	 * Requires the static store to exist: an instance must have been constructed, or the Context
	 * overload called, before this is used.
	 */
	public static boolean getDebugState(){
		return mPreferences.getValue("debug", false);
	}
	
	/**
	 * Creates the static store when it is missing, so this overload works before any instance
	 * exists.
	 */
	public static boolean getDebugState(Context context){
		if(mPreferences == null) {			
			mPreferences  = new BackupPreferences(context);
		}
		return mPreferences.getValue("debug", false);
	}
	
	public static void setDebugState(boolean isDebug){
		mPreferences.put("debug", isDebug);
	}
	
	public static void setDebugState(Context context, boolean isDebug){
		if(mPreferences == null) {			
			mPreferences  = new BackupPreferences(context);
		}
		mPreferences.put("debug", isDebug);
	}
	
	public void setLastBackupType(int value) {	
		mPreferences.put("backupType", value);
	}
	
	public int getLastBackupType() {
		return mPreferences.getValue("backupType", 0);
	}
	
	/**
	 * Maps a type name to its cached cycle; note the key is "call", not "callList". An unknown
	 * type returns 0, and a null type throws. For example, "call" with nothing stored returns -1
	 * from getCallList.
	 */
	public int getBackupCycle(String type) {
		int day = 0;
		if(type.equals("contact")) {
			day = getContact();
		} else if(type.equals("call")) {
			day = getCallList();
		} else if(type.equals("message")) {
			day = getMessage();
		} else if(type.equals("calendar")) {
			day = getCalendar();
		} else if(type.equals("bookmark")) {
			day = getBookmark();
		}
		return day;
	}
	
	/**
	 * Uses the same type names as getBackupCycle. An unknown type returns 0, the same value as a
	 * stored-nothing first time.
	 */
	public long getBackupFirstTime(String type) {
		long firstTime = 0;
		if(type.equals("contact")) {
			firstTime = getFirstTimeContact();
		} else if(type.equals("call")) {
			firstTime = getFirstTimeCallList();
		} else if(type.equals("message")) {
			firstTime = getFirstTimeMessage();
		} else if(type.equals("calendar")) {
			firstTime = getFirstTimeCalendar();
		} else if(type.equals("bookmark")) {
			firstTime = getFirstTimeBookmark();
		}
		return firstTime;
	}
	
	/**
	 * Only the five known type names are written. Any other name is logged and otherwise ignored.
	 */
	public void setBackupCycle(String type, int day) {
		LogUtil.d("setBackupCycle dataType : " + type);
		LogUtil.d("setBackupCycle cycle : " + day);
		if(type.equals("contact")) {
			setContact(day);
		} else if(type.equals("call")) {
			setCallList(day);
		} else if(type.equals("message")) {
			setMessage(day);
		} else if(type.equals("calendar")) {
			setCalendar(day);
		} else if(type.equals("bookmark")) {
			setBookmark(day);
		}
	}
	
	public void setBackupFirstTime(String type, long firstTime) {
		LogUtil.d("setBackupFirstTime dataType : " + type);
		LogUtil.d("setBackupFirstTime firstTime : " + firstTime);
		if(type.equals("contact")) {
			setFirstTimeContact(firstTime);
		} else if(type.equals("call")) {
			setFirstTimeCallList(firstTime);
		} else if(type.equals("message")) {
			setFirstTimeMessage(firstTime);
		} else if(type.equals("calendar")) {
			setFirstTimeCalendar(firstTime);
		} else if(type.equals("bookmark")) {
			setFirstTimeBookmark(firstTime);
		}
	}
		
	/**
	 * Returns the existing entry for the model, or creates and appends a new one, so repeated
	 * calls with one model never add duplicates.
	 */
	public SupportInfo addSupportInfo(String model) {
		SupportInfo info = getSupportedInfo(model);
		if (info == null) {
			info = new SupportInfo(model);
			mSupportedList.add(info);
		}
		return info;
	}
	
	/**
	 * Passing the list to its own removeAll clears every entry.
	 */
	public void removeSupportList() {
		mSupportedList.removeAll(mSupportedList);
	}

	public List<SupportInfo> getSupportedList() {
		return mSupportedList;
	}
	
	/**
	 * Searches linearly and returns the first entry whose model name equals the argument, or null
	 * when none does. An entry with a null model name would throw here.
	 */
	public SupportInfo getSupportedInfo(String model) {
		SupportInfo info = null;
		for (int i = 0; i < mSupportedList.size(); i++) {
			if (mSupportedList.get(i).getModelName().equals(model)) {
				info = mSupportedList.get(i);
				break;
			}
		}
		return info;
	}
	
	/**
	 * Groups the per-data-type support flags under one model name. Entries are appended in call
	 * order and duplicates are not checked.
	 */
	public class SupportInfo {
		private String modelName;
		private List<SupportDataInfo> supportList;
		
		public SupportInfo(String model) {
			modelName = model;
			supportList = new ArrayList<SupportDataInfo>();
		}
		
		public void addSupportDataInfo(String group, String type, boolean isSupport) {
			supportList.add(new SupportDataInfo(group, type, isSupport));
		}
		
		public String getModelName() {
			return modelName;
		}
		
		public List<SupportDataInfo> getSupportList() {
			return supportList;
		}
	}
	
	/**
	 * An immutable record of one group, one type and whether that pair is supported.
	 */
	public class SupportDataInfo {
		private String groupType;
		private String type;
		private boolean isSupported;
		
		public SupportDataInfo(String group, String type, boolean isSupport) {
			this.groupType = group;
			this.type = type;
			this.isSupported = isSupport;
		}
		
		public String getGroupType() {
			return groupType;
		}
		
		public String getType() {
			return type;
		}
		
		public boolean isSupported() {
			return isSupported;
		}
	}
	
	/**
	 * Synchronizes on the list itself, so concurrent refreshes cannot interleave their clear and
	 * refill steps.
	 */
	private void setGoogleAccount() {
		AccountManager am = AccountManager.get(mContext);
		synchronized (googleAccount) {
			Account[] account = am.getAccounts();
			
			// Removing every element through the iterator empties the list before it is refilled.
			Iterator iter = googleAccount.iterator();
			while (iter.hasNext()) {
				String s = (String) iter.next();
				iter.remove();
			}

			for (int i = 0; i < account.length; i++) {
				// Only accounts whose type is exactly "com.google" are kept. Their names are added
				// in the order AccountManager returns them.
				if (account[i].type.equals("com.google")) {
					googleAccount.add(account[i].name);
				}
			}
		}
	}
	
	/**
	 * Starts at NET_TYPE_ETC and upgrades from there: WiMAX gives 4G, otherwise mobile gives 3G,
	 * and then a connected Wi-Fi overrides both.
	 */
	private String getNetworkType() {
		String netType = NetworkMetaInfo.NET_TYPE_ETC;
		ConnectivityManager con = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimaxInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		LogUtil.d("###################[Network] mobileInfo : " + mobileInfo);
		LogUtil.d("###################[Network] wifiInfo : " + wifiInfo);
		LogUtil.i("###################[Network] wimaxInfo : " + wimaxInfo);
		
		// WiMAX is tested before mobile, and connecting counts as connected for both, so a WiMAX
		// link that is still connecting already reports 4G.
		if (wimaxInfo != null && wimaxInfo.isConnectedOrConnecting()) {
			netType = NetworkMetaInfo.NET_TYPE_4G;
		} else if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
			netType = NetworkMetaInfo.NET_TYPE_3G;
		}
		
		// Wi-Fi 연결이 있으면 다른 망보다 우선
		if (wifiInfo != null) {
			// Wi-Fi must be fully connected, not just connecting. For example, mobile connected
			// with Wi-Fi still connecting gives NET_TYPE_3G, and both connected gives
			// NET_TYPE_WIFI.
			if (wifiInfo.isConnected()) {
				netType = NetworkMetaInfo.NET_TYPE_WIFI;
			}
		}
		
		return netType;
	}

	/**
	 * Collects every field of NetworkMetaInfo at once and assigns it to mNetworkMetaInfo. It runs
	 * only from the constructor.
	 */
	private void setNetworkMetaInfo(){
		TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String ctn;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			
			int checkPermission = mContext.checkSelfPermission(Manifest.permission.READ_SMS);
			
			if(checkPermission == PackageManager.PERMISSION_GRANTED){
				ctn = telManager.getLine1Number();					
				ctn = (ctn==null?"":ctn);	
			} else {
				ctn = "";
			}
		} else {
			ctn = telManager.getLine1Number();					
			ctn = (ctn==null?"":ctn);		
		}
		
		// The operator name is matched by prefix through indexOf == 0, checked in a fixed order:
		// "LG", then "SK", then "olleh".
		String telecom = telManager.getNetworkOperatorName();

		if(telecom.indexOf("LG") == 0)       // LGU+.
			telecom = NetworkMetaInfo.NET_OPERATOR_LGU;
		else if(telecom.indexOf("SK") == 0)
			telecom = NetworkMetaInfo.NET_OPERATOR_SKT;
		else if(telecom.indexOf("olleh") == 0)  // KT.
			telecom = NetworkMetaInfo.NET_OPERATOR_KT;
		else {
			// When no prefix matches, the SIM operator decides between NET_OPERATOR_LGU and
			// NET_OPERATOR_ETC. This also records mSimOperator.
			if(usimCheck(mContext)) telecom = NetworkMetaInfo.NET_OPERATOR_LGU;
			else telecom = NetworkMetaInfo.NET_OPERATOR_ETC;
		}
		
		// This initial value is always replaced by the resolution check below.
		String deviceType = "30010001";
		String osInfo = "5001"; // Android
		String osVersion = android.os.Build.VERSION.RELEASE;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		
		// resolution에 다른 change deviceCode
		if(metrics.widthPixels <= 1023 && metrics.heightPixels <= 1023)
			deviceType = "30010001";
		else
			deviceType = "30020001";
		
		// Stays "" when the named package is not installed, because NameNotFoundException is
		// caught and ignored.
		String uboxVersion = "";
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo("lg.uplusbox", 0);
			PackageInfo packageinfo = mContext.getPackageManager().getPackageInfo(info.packageName, 0);
			uboxVersion = packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		mNetworkMetaInfo = new NetworkMetaInfo(ctn,
				getNetworkType(), telecom, deviceType, uboxVersion, osInfo, osVersion);
	}

	/**
	 * Returns TelephonyManager's phone type, which can be compared with the PHONE_TYPE_* constants
	 * above.
	 */
	public int getPhoneType() {
		Context mContext = this.mContext;
		Context mContext1 = this.mContext;
		TelephonyManager tm = (TelephonyManager)mContext1.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getPhoneType();
	}
	
	/**
	 * As a side effect, stores the SIM operator string in mSimOperator. Returns true only when it
	 * equals one of the two operator constants.
	 */
	public boolean usimCheck(Context con)
	{
		boolean result = false;
		TelephonyManager tm = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
	    mSimOperator = tm.getSimOperator();
	    
		LogUtil.d("======> mSimOperator : " + mSimOperator);
	    
	    if(OPERATOR_LGU.equals(mSimOperator) || OPERATOR_LGU1.equals(mSimOperator))
	    {
	    	result = true;
	    }
	    
		return result;
	}

}
