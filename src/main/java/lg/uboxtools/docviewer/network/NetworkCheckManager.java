/*
 * Maps the device's current connection to one of the NetworkMetaInfo type codes by querying
 * ConnectivityManager, and also holds a separately stored code for other callers to read.
 * checkNetwork queries the system again on every call. The stored code changes only through
 * setConnectNetwork, which the connectivity receiver calls after each change broadcast. Callers
 * share one lazily created instance.
 */
package lg.uboxtools.docviewer.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheckManager {
	private static NetworkCheckManager instance = null;
	/**
	 * Stays at the ETC code until setConnectNetwork is first called.
	 */
	private String mNetworkType = NetworkMetaInfo.NET_TYPE_ETC;
	private Context mContext =null;
	
	public NetworkCheckManager (Context ctx){
		mContext = ctx;
	}
	
	/**
	 * 싱글턴 인스턴스 반환
	 */
	 public static NetworkCheckManager getInstance(Context context) {
		 // Only the first caller's context is kept, and it is later used for system service
		 // lookups; contexts passed on later calls are ignored.
		 if (instance == null) instance = new NetworkCheckManager(context);
		 return instance;
	}

	 /**
	  * 네트워크 현재 상태 확인
	  */
	public String checkNetwork() {
		String networkType = getNetworkType();
		return networkType;
	}
	
	/**
	 * 네트워크 타입 확인
	 */
	private String getNetworkType(){
		ConnectivityManager con;
		NetworkInfo mobileInfo;
		NetworkInfo wifiInfo;
		NetworkInfo wimaxInfo;

		con = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 1. 네트워크 타입을 확인할 객체를 생성
		mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);	//3G, 2G=EVDO
		wifiInfo   = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	//wifi
		wimaxInfo  = con.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);	//4G

		// 2. 네트워크 타입 확인 (3G, 4G, WIFI)
		String netType;
		// Mobile types are ranked first, with WiMAX ahead of mobile. A connected Wi-Fi then
		// overrides either, so mobile connecting plus Wi-Fi connected gives the WIFI code. Wi-Fi
		// uses isConnected rather than isConnectedOrConnecting, so a Wi-Fi link that is still
		// connecting does not override.
		if (wimaxInfo != null && wimaxInfo.isConnectedOrConnecting()) { //4G
			netType = NetworkMetaInfo.NET_TYPE_4G;
		} else if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) { //3G
			netType = NetworkMetaInfo.NET_TYPE_3G;
		} else {
			netType = NetworkMetaInfo.NET_TYPE_ETC;
		}
		if (wifiInfo != null && wifiInfo.isConnected()) { //wifi
			netType = NetworkMetaInfo.NET_TYPE_WIFI;
		}

		return netType;
	
	}
	
	public void setConnectNetwork(String netType){
		mNetworkType = netType;
	}
	
	public String getConnectNetwork(){
		return mNetworkType;
	}
	
	public class NetworkMetaInfo {
		 public static final String NET_TYPE_4G = "9002";
		 public static final String NET_TYPE_3G = "9001";
		 public static final String NET_TYPE_WIFI = "9003";
		 public static final String NET_TYPE_ETC = "9999";

		 public static final String NET_OPERATOR_LGU = "0001";
		 public static final String NET_OPERATOR_SKT = "0002";
		 public static final String NET_OPERATOR_KT = "0003";
		 public static final String NET_OPERATOR_ETC = "0999";
	}

}
