/*
 * Static helpers for an Android app: device, phone and network queries through system services,
 * pixel and density conversions, size and text utilities, and activity checks. Methods that take a
 * Context look up the needed system service on every call and keep nothing from it. Shared state
 * lives in two places. The wake and Wi-Fi locks are created lazily by getWakeWifiLock and given
 * back by releaseWakeWifiLock. A static activity list is filled by addActivity and drained by
 * finishedActivity or finishedAllActivity.
 */
package lg.uboxtools.docviewer.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * 일반적인 방법으로는 처리가 안되는 경우 사용하는 툴 class
 */
@SuppressLint("NewApi")
public class Tools {
 
    public static final String CHARACTER_SET_UTF_8 = "UTF-8";
    
    /**
     * 8 * 1024 = 8192 bytes.
     */
    public static final int IO_BUFFER_SIZE = 8 * 1024;
    
    /**
     * Created once by getWakeWifiLock and then reused by later calls, so every acquire and release
     * across the app counts against the same lock.
     */
    public static PowerManager.WakeLock sWakeLock;
    public static WifiManager.WifiLock sWifiLock;
    
    
    
    /**
     * Private, so the class cannot be instantiated; it is only used through its static members.
     */
    private Tools() {};
 
    /**
     * Workaround for bug pre-Froyo.
     */
    public static void disableConnectionReuseIfNecessary() {
        // HTTP connection reuse which was buggy pre-froyo
        if (hasHttpConnectionBug()) {
            // Turning keep-alive off system-wide makes each HTTP connection close after its
            // request instead of being pooled.
            System.setProperty("http.keepAlive", "false");
        }
    }
 
    /**
     * Get the external app cache directory.
     *
     * @param context The context to use
     * @return The external cache dir
     */
    @SuppressLint("NewApi")
	public static File getExternalCacheDir(Context context) {
        // On older versions, or when no external cache directory is currently available, this
        // falls through and builds the path by hand.
        if (hasExternalCacheDir() && context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir();
        }
 
        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir =
                "/Android/data/" + context.getPackageName() + "/cache/";
 
        // The result has the form "<external storage root>/Android/data/<package name>/cache/".
        // The directory is not created here.
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }
 
    /**
     * Get the memory class of this device (approx. per-app memory limit)
     *
     * @param context
     * @return
     */
    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
    }
 
    /**
     * Check if OS version has a http URLConnection bug.
     */
    public static boolean hasHttpConnectionBug() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    }
 
    /**
     * Check if OS version has built-in external cache dir method.
     */
    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }




    /**
     * Wifi Connect check
     * @param context
     * @return
     */
    public static boolean isConnectWifi(Activity context){
    	ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnectedOrConnecting();
    }
    
    /**
     * 전화번호 서비스
     * @param context
     * @return
     */
    public static TelephonyManager getTelephonyManager(Context context) {
		return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
    
    /**
     * 전화번호 가져오기
     * @param context
     * @return
     */
    public static String getDeviceCtn(Context context) {
		// A missing or empty number ends up as "" on return, so callers never receive null.
		String ctn = null;
		
		if (Tools.getTelephonyManager(context).getLine1Number() != null) {
			ctn = Tools.getTelephonyManager(context).getLine1Number();
		}

		if (TextUtils.isEmpty(ctn))
			ctn = null;

		// +82 은 0 으로 replace 한다.
		if (ctn != null) {
			ctn = ctn.replace("+82", "0");

			// Both 11-character checks do the same thing: they insert one "0" after the first
			// three characters. For example, "01012345678" becomes "010" + "0" + "12345678", which
			// is 12 characters.
			if(ctn.length()==("01012341234").length()) {
				ctn = ctn.substring(0, 3) + "0" + ctn.substring(3);
			} else if(ctn.length()==("01912341234").length()) {
				ctn = ctn.substring(0, 3) + "0" + ctn.substring(3);
			} else if(ctn.length()==("0191231234").length()) {
				// A 10-character number gets "00" after its third character, so it also comes out
				// at 12 characters.
				ctn = ctn.substring(0, 3) + "00" + ctn.substring(3);
			}

		}
		
		if (ctn == null)
			ctn = "";

		return ctn;
	}
    
    /**
     * 네트워크 사업자 명
     * @param context
     * @return
     */
    public static String getDeviceSimOperatorName(Context context) {
    	
		String name = null;
		
		// The operator name is read only when a line number is present; otherwise the method
		// returns null.
		if (Tools.getTelephonyManager(context).getLine1Number() != null) {
			name = Tools.getTelephonyManager(context).getSimOperatorName();
		}
		
		
		return name;
	}
    
    /**
	 * 네트워크 타입 가져오기
	 * @param context
	 * @return
	 */
	public static int getNetworkType(Context context) {

		// A null context gives 0 instead of querying the telephony service.
		return context == null ? 0 : getTelephonyManager(context).getNetworkType();
	}
    
    /**
	 * 현재 단말기에 화면사이즈 width, height 
	 * @param context
	 * @return
	 */
	public static Point getDeviceScreenSize(Context context){
		
		Point outSize = new Point();
        
        Display disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        // These are the default display's width and height in pixels, as reported by
        // Display.getWidth and getHeight.
        outSize.x = disp.getWidth();
        outSize.y = disp.getHeight();
        
        return outSize;
		
		
		
	}
    
    /**
     * 현재 네트워크 타입
     * @return 4G, 3G, WIFI
     */
    public static String getCurNetworkType(Context context) {
    	 ConnectivityManager cm = (ConnectivityManager)
    			 context.getSystemService(Context.CONNECTIVITY_SERVICE);

    	    if (cm.getActiveNetworkInfo() != null) {
    	       NetworkInfo networkInfo = cm.getActiveNetworkInfo();

    	        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

    	            int networkType = networkInfo.getSubtype();

    	            // A subtype of 13 or a subtype name of "LTE" counts as 4G. Any other mobile
    	            // subtype counts as 3G.
    	            boolean is4G = networkType == 13                // TelephonyManager.NETWORK_TYPE_LTE
    	                    || "LTE".equalsIgnoreCase(networkInfo.getSubtypeName());

    	            if (is4G) {
    	               return "4G";
    	            } else {
    	                return "3G";
    	            }
    	        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
    	            return "4G";
    	        } else if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
    	            return "WIFI";
    	        }
    	    }
    	    
    	    // "3G" is also the answer when there is no active network, or when its type is not
    	    // mobile, WiMAX or Wi-Fi.
    	    return "3G";

    }
    
    /**
	 * IP주소 얻기
	 * @param isSetTobBox : TOP Box인 경우 eth0이라는 값을 가져온다.
	 * @return String ip
	 */
	public static String getIpAddress(boolean isSetTobBox) {
		String ip = null;
		
		try {
			for (Enumeration<NetworkInterface> eNetworkInterface = NetworkInterface.getNetworkInterfaces(); eNetworkInterface != null && eNetworkInterface.hasMoreElements();) {
				NetworkInterface in = eNetworkInterface.nextElement();
				
				// When the flag is set, every interface except "eth0" is skipped.
				if(isSetTobBox && !"eth0".equalsIgnoreCase(in.getName()))
					continue;
					
				for (Enumeration<InetAddress> inetAddresses = in.getInetAddresses(); inetAddresses.hasMoreElements();) {
					try {
						// A non-IPv4 address fails this cast. The catch below logs the failure and
						// the loop moves on to the next address.
						Inet4Address inetAddr = (Inet4Address) inetAddresses.nextElement();
						if(inetAddr==null)
							continue;
						
						// The first non-loopback IPv4 address found ends the search. If none is
						// found, the method returns null.
						if (!inetAddr.isLoopbackAddress()) {
							ip = inetAddr.getHostAddress();
							return ip;
						}
					} catch (Exception e) {
						LogUtil.e(e.getLocalizedMessage());
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.e(e.getLocalizedMessage());
		}
		
		
		return ip;
	}
	
	/**
	 * long값에 해당하는 날짜시간을 문자열로 리턴
	 * 
	 * @param millis
	 *            long 타입의 날짜/시간값
	 * @return 날짜/시간에 해당하는 문자열
	 */
	public static String getDate(long millis) {

		Date nowDate = new Date(millis);

		// Output follows the pattern MMdd_HHmmss: month and day, an underscore, then 24-hour time,
		// 11 characters in all.
		SimpleDateFormat sdf = new SimpleDateFormat("MMdd_HHmmss", Locale.KOREA);

		return sdf.format(nowDate);
	}
    
    /**
     * 폴더 명에서 백슬러시 제거
     * @param folderName
     * @return
     */
    public static String removeBackSlash(String folderName) {
		// The regex "\\\\" matches one literal backslash, and every backslash is removed.
		return folderName.replaceAll("\\\\", "");
	}
    
    /**
	 * 이미지 비율 조율
	 * @param realWidth
	 * @param realHeight
	 * @param width
	 * @param height
	 * @return
	 */
	public static Point calculateSameRatioSize(int realWidth, int realHeight, int width, int height) {
		Point outSize = new Point();

		int resizeWidth = -1;
		int resizeHeight = -1;

		// If either source dimension is zero or negative, the target size is returned unchanged.
		if (realWidth > 0 && realHeight > 0) {
			// Landscape and square sources are fitted to the target width; portrait sources are
			// fitted to the target height. For example, 400x200 with width 100 gives 100x50, and
			// 200x400 with height 100 gives 50x100. The other target dimension is ignored.
			if (realWidth >= realHeight) {
				resizeWidth = width;
				resizeHeight = (int) (realHeight * (((float) width) / realWidth));
			} else {
				resizeHeight = height;
				resizeWidth = (int) (realWidth * (((float) height) / realHeight));
			}

			outSize.x = resizeWidth;
			outSize.y = resizeHeight;
		} else {
			outSize.x = width;
			outSize.y = height;
		}

		return outSize;
	}
	
	
	/**
	 * A null context does nothing. Both locks are reference counted, so each call adds one more
	 * hold.
	 */
	public static void getWakeWifiLock(Context context) {
		if(context!=null) {
			if( sWakeLock==null) {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "wakelock" );
				// Reference counting means n acquire calls need n release calls before the lock is
				// actually let go.
				sWakeLock.setReferenceCounted(true);
			}
			sWakeLock.acquire();
			
			if( sWifiLock==null) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				sWifiLock = wifiManager.createWifiLock("wifilock");
				sWifiLock.setReferenceCounted(true);
			}
			sWifiLock.acquire();
		}
	}
	
	/**
	 * Each call gives back one hold per lock, so this must be called once for every
	 * getWakeWifiLock call.
	 */
	public static void releaseWakeWifiLock() {
		if(sWakeLock != null && sWakeLock.isHeld()) {
			sWakeLock.release();
		}
		
		if(sWifiLock != null && sWifiLock.isHeld()) {
			sWifiLock.release();
		}
	}

	/**
	 * LG 유플러스 여부 파악
	 * @param context
	 * @return
	 */
	public static boolean isPriraLioDevice(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = manager.getSimOperator();

		if ("45006".equals(code) || "450006".equals(code))
			return true;
		else
			return false;
	}
	

	public static int getPxFromDip(Context context, float dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// The value is truncated rather than rounded. For example, 10dp at density 1.5 gives 15.
		float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		int pixels = (int) fpixels;

		return pixels;
	}

	
	public static float convertPixelsToDp(Context context, float px) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The conversion uses 160 dpi as the baseline. For example, 100px at 320 dpi gives 100 / 2
		// = 50dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	public static final int HOME_PAD_DEVICE_HEIGHT  = 1024;
	public static final int HOME_PAD_DEVICE_HEIGHT2 = 1280;
	public static final int HOME_PAD_DEVICE_DPI     = 160;
	
	public static final int HOME_PAD_DEVICE_DPI2     = 213;
	
	public static final int LG_HOME_PAD_DEVICE_DPI     = 320;
	public static final int LG_HOME_PAD_DEVICE_HEIGHT     = 1834;
	

	public static int getDpi(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int dpi = metrics.densityDpi;
		
		return dpi;
	}
	
	public static int getDisplayWidth(Context context) {
		
		Display mDisplay = null;
		int deviceWidth = 0;
			
			mDisplay = ((WindowManager) context.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
			deviceWidth = mDisplay.getWidth();
		
		return deviceWidth;
	}
	
	public static int getDisplayHeight(Context context) {
		Display mDisplay = null;
		int deviceHeight = 0;
			
			mDisplay = ((WindowManager) context.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
			deviceHeight = mDisplay.getHeight();
			
		return deviceHeight;
	}
	
	/**
	 * The cut is measured in display units: an ASCII byte counts as 1 unit, and a byte with its
	 * high bit set counts as 2. Optionally, the cut can start some distance before the first
	 * occurrence of szKey.
	 */
	public static String strCut(String szText, String szKey, int nLength, int nPrev, boolean isNotag, boolean isAdddot){

		String r_val = szText;
		int oF=0, oL=0, rF=0, rL=0;
		int nLengthPrev=0;
		
		Pattern p = Pattern.compile("<(/?)([^<>]*)?>",Pattern.CASE_INSENSITIVE);	//태그제거 패턴
		
		if(isNotag) r_val = p.matcher(r_val).replaceAll("");	//태그 제거
		r_val = r_val.replaceAll("&amp;", "&");							//특수문자 변환
		// Carriage returns, line feeds, "&nbsp;" and the two-character sequence "!/" are all
		// removed.
		r_val = r_val.replaceAll("(!/|\r|\n|&nbsp;)", "");				//공백 제거
		try {
			byte[] bytes = r_val.getBytes("UTF-8");				//바이트로 보관
			
			// x 부터 x 위치 까지의 문자열을 구해온다
			if(szKey!=null && !szKey.equals("")){
				// A key that is not found gives start 0, so the cut begins at the start of the
				// text.
				nLengthPrev = (r_val.indexOf(szKey) == -1)? 0: r_val.indexOf(szKey);	//말줄임표시 시작점
				// The key's character index is turned into the MS949 byte length of the text
				// before it. nPrev is then subtracted, with 0 as the floor.
				nLengthPrev = r_val.substring(0,nLengthPrev).getBytes("MS949").length;		//문자열의 끝 지점 까지 byte
				nLengthPrev = (nLengthPrev-nPrev >= 0 )? nLengthPrev-nPrev:0;
			}
			
			// x 부터 y 길이 만큼 잘라낸다. 한글, 영문 구분
			if(nLengthPrev>0){
				for(int i=0;i<bytes.length;i++){
					byte _b = bytes[i];
					// A lead byte with the high bit set is treated as a 3-byte UTF-8 character
					// worth 2 units, and the next two bytes are skipped. ASCII advances 1 byte and
					// 1 unit.
					if((_b & 0x80) !=0){											//한글이면
						if(oF+2 > nLengthPrev) break;
						oF+=2;rF+=3;
						i=i+2;
					}else{															//영문이면
						if(oF+1 > nLengthPrev) break;
						oF+=1;rF+=1;
					}
				}
			}
			// Starting from offset rF, bytes are collected until the next character would go past
			// nLength units. For example, "abc가나" with nLength 4 stops after "abc": 3 units used,
			// and 3 + 2 > 4.
			for(int i=rF;i<bytes.length;i++){
				byte _b = bytes[i];
				if((_b & 0x80) !=0){											//한글이면
					if(oL+2 > nLength) break;
					oL+=2;rL+=3;
					i=i+2;
				}else{															//영문이면
					if(oL+1 > nLength) break;
					oL+=1;rL+=1;
				}
			}

			// rF and rL are byte offsets into the UTF-8 array, and only this span is decoded.
			r_val = new String(bytes,rF,rL,"UTF-8");			//잘라낸 문자열을 String 으로 반환
			if(isAdddot)
			if(rF+rL+3 <= bytes.length ) r_val+="";
			else r_val+="";
			else r_val+="";
		} catch (UnsupportedEncodingException e) {
			// If an encoding is unsupported, the text is returned after the tag and whitespace
			// cleanup but without any cut.
			e.printStackTrace();
		}
		
		return r_val;
		
	}

	/**
	 * 현재의 안드로이트  OS 버전 구하기
	 * 
	 * @return int
	 *            OS 버전
	 */
	public static int getAndroidOsVersion() {
		int androidOSVersion = Build.VERSION.SDK_INT;
		return androidOSVersion;
	}
	
	public static String encodingString(String msg, String characterSet) {
		String encodeString = null;

		try {
			encodeString = URLEncoder.encode(msg, characterSet);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Returns null when the character set is not supported.
		return encodeString;
	}

	public static String decodingString(String msg, String characterSet) {
		String decodeString = null;

		try {
			decodeString = URLDecoder.decode(msg, characterSet);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Returns null when the character set is not supported.
		return decodeString;
	}

	public static boolean isTopActivity(final Activity activity) {
		ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single most recent task is fetched. The check passes when its top activity has
		// the same class name as the given activity.
		List<ActivityManager.RunningTaskInfo> Info= am.getRunningTasks(1);
		ComponentName topActivity = Info.get(0).topActivity;
		String topactivityname = topActivity.getClassName();	//최상위에 있는 Activity Name 값

		LogUtil.i("################## topactivityname : "+topactivityname);
		LogUtil.i("################## activity.getClass().getName() : "+activity.getClass().getName());

		if ( topactivityname.equals( activity.getClass().getName() ) ) {
			return true;
		}else
			return false;
	}

	public static boolean isRunningActivity(final Activity activity) {
		String activityName = activity.getClass().getName();
		ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 100 tasks are scanned. A match on either the base activity's or the top activity's
		// class name counts as running.
		List<ActivityManager.RunningTaskInfo> Info= am.getRunningTasks(100);

		for(int i=0;i<Info.size();i++) {
			LogUtil.i("################## base = "+Info.get(i).baseActivity.getClassName()+",top="+Info.get(i).topActivity.getClassName());
			if(activityName.equals(Info.get(i).baseActivity.getClassName()) || activityName.equals(Info.get(i).topActivity.getClassName()))
				return true;
		}
		return false;
	}

	public static String getActivityName(Activity activity) {
		String activityName = activity.getClass().getName();
		LogUtil.i("################## activityName : "+activityName);
		return activityName;
	}

	/**
	 * Created lazily by addActivity and set back to null by finishedAllActivity. Adding the same
	 * activity twice stores it twice.
	 */
	private static ArrayList<Activity> mActivityManager;
	public static void addActivity(final Activity activity) {
		if(mActivityManager == null) {
			mActivityManager = new ArrayList<>();
		}
		mActivityManager.add(activity);
	}
	
	public static void finishedActivity(Activity activity) {
		// Only the first matching entry is removed and finished. An activity that is not in the
		// list is ignored.
		int i = mActivityManager.indexOf(activity);
		if(i >= 0) {
			Activity at = mActivityManager.remove(i);
			at.finish();
		}
	}

	public static void finishedAllActivity() {
		if(mActivityManager == null) {
			return;
		}
		for(Activity activity : mActivityManager){
			activity.finish();
		}
		// The list is emptied and dropped after every activity is finished, so the next
		// addActivity starts a fresh list.
		mActivityManager.clear();
		mActivityManager = null;
	}
}
