/*
 * Builds the parameters for an image upload under the "photohard" request name, all within the
 * constructor. The host name and address go into the base Request's mHostName and mAddress, and
 * are also sent in the pair list. Pairs are appended in a fixed order. Fixed values go into
 * upload_flag, callType and autobackup_info, and the device model is taken from Build.MODEL.
 */
package lg.uboxtools.docviewer.server.request;

import android.os.Build;

import lg.uboxtools.docviewer.server.request.base.Request;
import lg.uboxtools.docviewer.util.Tools;

import org.apache.http.message.BasicNameValuePair;

public class CutDocImageUploadRequest extends Request {
	/**
	*   •io  호출 시점	: UserThread 로그인 성공 후 
	*/
	public CutDocImageUploadRequest(String hostName, String address, String svr_id, String folder_id, 
		String upload_size, String upload_width, String upload_height, String upload_file,
		String fileType, String srcName, String networkType, String ctn, String appVersion)
	{
		super("photohard");
		mHostName = hostName;
		mAddress = address;
		mNameValuePairs.add(new BasicNameValuePair("hostName", hostName));//EBaaS  hostName 값
		// svr_id is the only optional argument checked here; when it is null its pair is left out
		// entirely.
		if(svr_id != null)
		{
			mNameValuePairs.add(new BasicNameValuePair("svr_id", svr_id));
		}
		// The same folder_id value is sent twice, once as album_id and once as folder_id.
		mNameValuePairs.add(new BasicNameValuePair("album_id", folder_id));
		mNameValuePairs.add(new BasicNameValuePair("folder_id", folder_id));
		mNameValuePairs.add(new BasicNameValuePair("upload_size", upload_size));
		mNameValuePairs.add(new BasicNameValuePair("upload_width", upload_width));
		mNameValuePairs.add(new BasicNameValuePair("upload_height", upload_height));
		mNameValuePairs.add(new BasicNameValuePair("upload_flag", "ING"));
		mNameValuePairs.add(new BasicNameValuePair("upload_file", upload_file));
		mNameValuePairs.add(new BasicNameValuePair("fileType", fileType));
		
		// srcName is passed through Tools.encodingString with UTF-8, and the srcName pair is added
		// only when that helper returns non-null.
		String fileName = Tools.encodingString(srcName, "UTF-8");
		if(fileName != null){
			mNameValuePairs.add(new BasicNameValuePair("srcName", fileName));
		}
		
		mNameValuePairs.add(new BasicNameValuePair("networkType", networkType));
		mNameValuePairs.add(new BasicNameValuePair("callType", "UU"));
		mNameValuePairs.add(new BasicNameValuePair("ctn", ctn));
		mNameValuePairs.add(new BasicNameValuePair("device", Build.MODEL));
		mNameValuePairs.add(new BasicNameValuePair("autobackup_info", "OFF"));
		mNameValuePairs.add(new BasicNameValuePair("appVersion", appVersion));
	}
}
