/*
 * Talks to the cloud storage server over HTTP. It builds vserver.im and updown.im query URIs, runs
 * each request in an AsyncTask, and parses the XML replies into a code and message that
 * onPostExecute hands to the inherited mInterface callback. getCloudFileList reads the folder
 * tree, resets the MediaDataManager singleton and refills its photo, video and music lists from
 * the backup folder and its subfolders. UBoxPhonetoCloud recreates a local file's directories as
 * server folders, asks for an upload server and posts the file. UBoxCloudtoPhone downloads a file
 * and has it media-scanned, and requestUBoxUsage stores quota figures in BackupSettingManager.
 * mInterface, mHandler and mParams are shared fields that each public entry point overwrites
 * before starting its task.
 */
package lg.uboxtools.backup.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.valdafen.BRService.Util.BRSUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.MediaDataManager;
import lg.uboxtools.backup.data.info.CloudFolderInfo;
import lg.uboxtools.backup.data.info.MediaBackupInfo;
import lg.uboxtools.backup.data.info.MediaBackupInfo.MEDIA_DATA_TYPE;
import lg.uboxtools.backup.network.XMLParser.XMLDataSet;
import lg.uboxtools.backup.network.XMLParserM.XMLDataSetM;
import lg.uboxtools.docviewer.util.log.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Inherits getUBoxServerDomain, which supplies the host for every URI built here, and the
 * mInterface field that every task reports to.
 */
public class UBoxServerManager extends ServerManager {
	/**
	 * printf template with a numeric code and a text message, passed to every NetworkManager call.
	 * It has the same result, code and msg shape as the server's own replies, which the parsers
	 * here read.
	 */
	private static final String XML_ERROR_FORMAT = "<result><code>%d</code><msg>%s</msg></result>";
	public static final String UBOX_COMMAND_USAGE = "usageM";
	public static final String UBOX_COMMAND_FOLDER = "folder4editM";
	
	/**
	 * Code set locally when a step throws, and compared against the server's code by the upload
	 * task.
	 */
	public static final String ERROR_CODE = "99999";
	/**
	 * Only this code counts as success in the folder, list and download checks. The upload task
	 * also maps the upload server's own success reply to it.
	 */
	public static final String SUCCESS_CODE = "10000";
	public static final String USER_CANCEL = "USER_CANCEL"; 
	
	private static final String UBOX_XML_TAG_CODE = "code";
	private static final String UBOX_XML_TAG_MSG = "msg";						
	private static final String UBOX_XML_TAG_USAGE = "usage";
	private static final String UBOX_XML_TAG_FOLDER = "folder";
	private static final String UBOX_XML_TAG_FILE = "file";
	private static final String UBOX_XML_VALUE_BACKUP_MUSIC = "음악 백업";
	private static final String UBOX_XML_VALUE_BACKUP = "자동 백업";
	/**
	 * Name of the backup folder looked up in the server tree, and created under the root folder
	 * when getCloudFileListTask does not find it.
	 */
	private static final String UBOX_XML_VALUE_BACKUP_ = "스마트폰 백업 폴더";
	/**
	 * Inserted as the first path segment for files on the external card, so they get their own
	 * folder branch under the backup folder.
	 */
	public static final String UBOX_XML_VALUE_BACKUP_ExtSdCard = "외장메모리카드";
	
	public static final String[][] UBOX_CLOUD_TYPE = {{"photo","files4editM","photohard"},{"movie","videoListM","video"},{"music","musicListM","music"}};
	/**
	 * Index 0 is the folderType sent to getFolderListUri whenever the folder tree is fetched.
	 */
	public static final String[] UBOX_CLOUD_TYPE_DOCUMENT = {"document","documentListM","document"};
	/**
	 * List commands in index order 0, 1, 2. The loop index is passed to getFolderList as its type
	 * code, which picks photo, video or music, so the order here must match those codes.
	 */
	public static final String[] UBOX_CLOUD_PVM = {"files4editM","video5List","musicListM"};
	
	private Handler mHandler;
	private HashMap<String, String> mParams;	
	
	/**
	 * Mount-path prefixes stripped from upload paths. They are set outside this class, and mSDCard
	 * must be non-null before an upload runs because its length is used without a check.
	 */
	public static String mSDCard = null;
	public static String mextSDCard = null;
	
	/**
	 * Upload-server codes handled in UBoxPhonetoCloudTask. For 40001 and 40002 the server's stored
	 * size is compared with the local file size, and 40004 ends the upload at once.
	 */
	public static final String EXISTED_DUP_FILE = "40001";
	public static final String EXISTED_FILE = "40002";
	public static final String EXCEED_CAPACITY = "40004";
	
	Context mContext;
	/**
	 * Keeps the context for BackupSettingManager lookups and for the media-scanner broadcast after
	 * a download.
	 */
	public UBoxServerManager(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * The imoryId goes in as params[3], but getStorageUsageUri reads only indexes 0 to 2. The
	 * reply arrives on the main thread through onPostExecute.
	 */
	public void requestUBoxUsage(UBoxServerInterface i, String sessionType, String SessionId, String userId, String imoryId) {
		mInterface = i;
		UBoxStorageUsageTask task = new UBoxStorageUsageTask(){
			@Override
			public void onPostExecute(ServerResult result) {
				if (mInterface != null) {
					mInterface.onResponseData(result.code, result.msg);
				}
			}
		};
		task.execute(new String[] { sessionType, SessionId, userId, imoryId });
	}

	/**
	 * Reads params in the order sessionType, sessionId, userId and inserts them into the query as
	 * given.
	 */
	private URI getStorageUsageUri(String[] params) {
		return URI.create(String.format("http://%s/vserver.im?cmd=%s&sessiontype=%s&sessionid=%s&userid=%s", getUBoxServerDomain() ,UBOX_COMMAND_USAGE,
				params[0], params[1], params[2]));
	}
	
	private URI getFolderListUri(String[] params, String folderType) {
		return URI.create(String.format("http://%s/vserver.im?cmd=%s&sessiontype=%s&sessionid=%s&userid=%s&folderType=%s",getUBoxServerDomain(), UBOX_COMMAND_FOLDER, params[0], params[1], params[2], folderType));
	}
	
	private URI getFileListUri(String[] params, String fileType, String folderID) {
		// fileType is the command itself, one of UBOX_CLOUD_PVM. The fixed StartNo and EndNo ask
		// for entries 1 to 1000 of the folder in one request.
		return URI.create(String.format("http://%s/vserver.im?cmd=%s&sessiontype=%s&sessionid=%s&userid=%s&folderId=%s&StartNo=1&EndNo=1000",getUBoxServerDomain(), fileType, params[0], params[1], params[2], folderID));
	}
	
	private URI getBackupDownloadUri(String dwpath) {
		return URI.create(dwpath);
	}
	
	public void UBoxDownload(UBoxServerInterface i, Handler h, String downpath, String filePath, String Maxcnt, String Curcnt, String filesize) {
		// Stores the callback and progress handler in shared fields. The task array order is
		// downpath, filePath, Maxcnt, Curcnt, filesize.
		mInterface = i;
		mHandler = h;
		UBoxDownloadTask task = new UBoxDownloadTask(){
			@Override
			public void onPostExecute(ServerResult result) {
				if (mInterface != null) {
					mInterface.onResponseData(result.code, result.msg);
				}
			}
		};
		task.execute(new String[] { downpath, filePath, Maxcnt, Curcnt, filesize });
	}
	
	/**
	 * Get index file from server.
	 * @param i
	 * @param sessionType
	 * @param SessionId
	 * @param userId
	 * @param imoryId
	 */
	public void getCloudFileList(UBoxServerInterface i, String sessionType, String SessionId, String userId, String imoryId) {
		mInterface = i;
		getCloudFileListTask task = new getCloudFileListTask(){
			@Override
			public void onPostExecute(ServerResult result) {
				if(mInterface !=null){
					if(result == null){
						mInterface.onResponseData("9999","Network Error");
					}else{
						mInterface.onResponseData(result.code, result.msg);	
					}
				}				
			}
		};
		task.execute(new String[] { sessionType, SessionId, userId, imoryId });
		
	}
	
	/**
	 * Get Document folder id from server
	 * @param param
	 * @param type
	 * @return XMLDataSetM
	 */
	private XMLDataSetM getRootFolderList(String[] param,String type){
		// Returns the whole parsed tree only when its code equals SUCCESS_CODE. A parse failure or
		// any other code gives null. getCloudFileListTask treats null as a connection failure, and
		// createBackupMediaFolder treats it as no folders found.
		XMLParserM parser = new XMLParserM();
		String result = NetworkManager.getStringFromHttpPost(getFolderListUri(param, type), 30000, null, null, XML_ERROR_FORMAT);
		LogUtil.d("Root result:" +result);
		XMLDataSetM dataSet = parser.parse(result);
		if(dataSet != null) {
			String code = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_CODE).getTagValue();
			String msg = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_MSG).getTagValue();
			if (code.equals(SUCCESS_CODE)) {
				return dataSet;
			}else{
				LogUtil.d("code: " + code +" msg: " + msg);
			}
		}
		return null;		
	}
	
	/**
	 * Get index file from All Cloud Folder , create local DB
	 * @param fileType
	 * @return ServerResult 
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 */
	private ServerResult getFolderList(String[] seesionKeys,String foldtype,String folderid, String fullpath, int type, String... fullparams) throws IOException, XmlPullParserException {
		MediaDataManager mediaBackupManager = MediaDataManager.getInstance();
		String code = "";
		String msg = "";		
		ServerResult returnValue = new ServerResult();
		returnValue.code = "none";
		returnValue.msg = "none";
		// A plain URLConnection request, unlike the other calls, which go through NetworkManager.
		// An IOException here propagates, and the caller maps it to ERROR_CODE.
		InputStream in= getFileListUri(seesionKeys, foldtype, folderid).toURL().openConnection().getInputStream();
		try {
		if(in == null) 			
			return returnValue;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();              
        factory.setNamespaceAware(true);               
        XmlPullParser xpp = factory.newPullParser();   
        // A null encoding lets the parser pick the charset from the XML declaration.
        xpp.setInput(in, null);               
        int eventType = xpp.getEventType();   
        boolean isFileTag = false;
        boolean isTextTag = false;
        boolean isCodeTag = false;
        boolean isMsgTag = false;
        String tagName = "";
        String id = null;
		long size = 0;
		String fileName = null;
		int width = 0;
		int height = 0;
		long date = 0;
		String downloadPath = null;
		String thumePath1=null;
		String thumePath2=null;
		String imgPath=null;
		String sourcePath=null;
		String bitrate=null;
		String playtime=null;
		String filePath=null;
        Date dt = new Date();
        // Parses reg_dt in the device's default time zone into epoch milliseconds. An unparsable
        // value is logged and the date stays 0.
        SimpleDateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        while (eventType != XmlPullParser.END_DOCUMENT){
            if(eventType == XmlPullParser.START_TAG) {
            	tagName = xpp.getName();
            	// Resets every field at each file start so values from the previous file cannot
            	// carry into this entry. Tags missing from the XML are added as null or 0.
            	if (tagName.equals("file")) {					
					isFileTag = true;
					id = null;
					size = 0;
					fileName = null;
					width = 0;
					height = 0;
					date = 0;
					downloadPath = null;
					thumePath1 =null;
					thumePath2 = null;
					imgPath =null;
					sourcePath =null;
					bitrate =null;
					playtime =null;
					filePath = null;
            	}    
				
				else if (tagName.equals("code")) {
					isCodeTag	= true;
				} 
				else if (tagName.equals("msg")) {
					isMsgTag = true;
				}	
				// isTextTag marks that the parser is inside a recognized child element. tagName
				// still holds that element's name after its end tag, so the flag is cleared there.
				// Without that, whitespace between elements would be read as the field's value,
				// and for size it would reach Long.parseLong.
				if (isFileTag) {
					if (tagName.equals("width") || tagName.equals("height") || tagName.equals("reg_dt") || tagName.equals("download_path") || tagName.equals("thume_path1") || tagName.equals("thume_path2")
						|| tagName.equals("img_path") || tagName.equals("source_path") || tagName.equals("bitrate") || tagName.equals("playtime") || tagName.equals("file_path") || tagName.equals("thume_path")
						|| tagName.equals("id") || tagName.equals("size") || tagName.equals("filename")) 
						isTextTag	= true;
				}
            	
            } 
            else if(eventType == XmlPullParser.TEXT) {   				
            	if (isCodeTag && tagName.equals("code")) {
					code = xpp.getText();
					isCodeTag = true;
				}
				else if (isMsgTag && tagName.equals("msg")) {
					
					msg = xpp.getText();
					isMsgTag = true;
				}	
				else if(isFileTag && isTextTag && tagName.equals("reg_dt")) {

					String strtmp = xpp.getText();
					try {
						date = dfmt.parse(strtmp).getTime();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
				else if(isFileTag && isTextTag && tagName.equals("id")) {  
					id = xpp.getText();
				}
				else if(isFileTag && isTextTag && tagName.equals("size")) {  
					size = Long.parseLong(xpp.getText());
				}
				else if(isFileTag && isTextTag && tagName.equals("filename")) {  
					fileName = xpp.getText();
				}
				else if (isFileTag && isTextTag && tagName.equals("width")) {
					width = Integer.parseInt(xpp.getText());
				}
				else if (isFileTag && isTextTag && tagName.equals("height")) {
					height = Integer.parseInt(xpp.getText());
				}
				else if(isFileTag && isTextTag && tagName.equals("download_path")) {  
					downloadPath = xpp.getText();
				}
				else if(isFileTag && isTextTag && tagName.equals("thume_path1")) {  
					thumePath1 = xpp.getText();
				}
				else if(isFileTag && isTextTag && tagName.equals("thume_path2")) {  
					thumePath2 = xpp.getText();
				}
				else if(isFileTag && isTextTag && tagName.equals("thume_path")) {  
					// thume_path fills the same slot as thume_path1, so whichever of the two
					// appears last in a file element wins.
					thumePath1 = xpp.getText();
				}
				else if(isFileTag && isTextTag && tagName.equals("img_path")) {
					imgPath = xpp.getText();
				}
				else if(isFileTag && isTextTag && tagName.equals("source_path")) {  
					sourcePath = xpp.getText();
				}
				else if(isFileTag && isTextTag && tagName.equals("bitrate")) {  
					bitrate = xpp.getText();
				}
				else if(isFileTag && isTextTag && tagName.equals("playtime")) {  
					playtime = xpp.getText();
				}
				else if(isFileTag && isTextTag && tagName.equals("file_path")) {  
					filePath = xpp.getText();
				}
		    } 
			else if(eventType == XmlPullParser.END_TAG) {
				tagName = xpp.getName();
				if (tagName.equals("file")) {
					isFileTag = false;
					LogUtil.d(" fullpath : "+fullpath +" /// fileName : " + fileName + " ::: size : " + size);
					// The photo entry takes thumePath2 and imgPath, the video entry takes
					// sourcePath, and video and music both take bitrate, playtime and filePath.
					if(type == 0){
						mediaBackupManager.addCloudPhotoList(MEDIA_DATA_TYPE.Photo, id, size, fileName,
								downloadPath, fullpath, date, width, height, thumePath1, thumePath2, imgPath);
					}else if(type == 1){
						mediaBackupManager.addCloudVideoList(MEDIA_DATA_TYPE.Video, id, size, fileName, downloadPath, fullpath, date,
								 width, height, sourcePath, thumePath1, bitrate, playtime, filePath);
					}else if(type == 2){
						mediaBackupManager.addCloudMusicList(MEDIA_DATA_TYPE.Music, id, size, fileName, downloadPath,fullpath,  date,
								thumePath1, bitrate, playtime, filePath);
					}
				} 
				else if (tagName.equals("code")) {
					isCodeTag	= false;
				} 
				else if (tagName.equals("msg")) {
					isMsgTag = false;
				}	
				if (tagName.equals("width") || tagName.equals("height") || tagName.equals("reg_dt") || tagName.equals("download_path") || tagName.equals("thume_path1") || tagName.equals("thume_path2")
						|| tagName.equals("img_path") || tagName.equals("source_path") || tagName.equals("bitrate") || tagName.equals("playtime") || tagName.equals("file_path") || tagName.equals("thume_path") 
						|| tagName.equals("id") || tagName.equals("size") || tagName.equals("filename")) 
						isTextTag	= false;
				
			}
            eventType = xpp.next();
        }
		} finally {
			// Closes the stream in finally so it is released even when parsing throws.
			if(in != null) in.close();
		}
		// A non-success code is only logged here. Callers decide by checking the returned code.
		if(!code.equals(SUCCESS_CODE)) {
			LogUtil.d(" getFolderList failed (msg): " + msg);
		}
		returnValue.code = code;
		returnValue.msg = msg;
		return returnValue;
	}
	
	/*
	 * 모바일 백업된 파일에 대한 디바이스의 index 파일과 uboxServer의 index파일 비교하여 
	 * backup file을 선별한 뒤, Server에 업로드한다. 
	 */	
	public void UBoxPhonetoCloud(UBoxServerInterface i, Handler h ,String imoryId, String filesize, String filePath, String type, String  Maxcnt, String  Curcnt, String connNet, String sessionType, String SessionId, String userId, HashMap<String, String> params) {
				
		// Packs the arguments into the task array as imoryId, filesize, filePath, type, Maxcnt,
		// Curcnt, connNet, sessionType, SessionId, userId, indexes 0 to 9. The params map becomes
		// mParams; the task reads srcName from it and writes the upload fields into that same map.
		mInterface = i;
		mParams = params;
		mHandler=  h;
		UBoxPhonetoCloudTask task = new UBoxPhonetoCloudTask() {
				@Override
				public void onPostExecute(ServerResult result) {
					if (mInterface != null) {
						mInterface.onResponseData(result.code, result.msg);
					}
				}
			};
			task.execute(new String[] {imoryId, filesize, filePath, type, Maxcnt, Curcnt, connNet, sessionType, SessionId, userId});
		
	}
	
	public void UBoxCloudtoPhone(UBoxServerInterface i, Handler h, String downpath, String filePath, String typenper, String Maxcnt, String Curcnt, String filesize) {
		// Task array order is downpath, filePath, typenper, Maxcnt, Curcnt, filesize, read as
		// indexes 0 to 5.
		mInterface = i;
		mHandler = h;
		UBoxCloudtoPhoneTask task = new UBoxCloudtoPhoneTask() {
		@Override
		public void onPostExecute(ServerResult result) {
			if (mInterface != null) {
				mInterface.onResponseData(result.code, result.msg);
			}
		}
		};
		task.execute(new String[] { downpath, filePath, typenper, Maxcnt, Curcnt, filesize });
	}	
	
	
	/*
	 * 상위 폴더(folderID) 아래에 folderName 폴더를 서버에 만들고 그 폴더 ID를 반환한다.
	 * 이미 폴더 목록에 있으면 서버 요청 없이 기존 ID를 반환한다.
	 */
	public String createBackupMediaFolder(String[] params,String folderID, String folderName){
		XMLParserM parser = new XMLParserM();
		XMLDataSetM dataSet;
		String result;
		String folderid = null;
		MediaDataManager mMediaDataManager = MediaDataManager.getInstance();
		ArrayList<CloudFolderInfo> tempInfo = mMediaDataManager.getCloudFolderList();

		// The first cached entry matching both the parent id and the name wins, and no request is
		// sent.
		for(int i=0 ; i< tempInfo.size(); i++)
		{
			if(tempInfo.get(i).getPfolderID().equals(folderID) && 
					 tempInfo.get(i).getfolderName().equals(folderName)){
				folderid = tempInfo.get(i).getfolderID();
				return folderid;
			}
		}
		
		result = NetworkManager.getStringFromHttpPost(getFolderCreate(params, folderID, folderName), 30000, null, null, XML_ERROR_FORMAT);
		dataSet = parser.parse(result);
		if(dataSet != null) {
			String code = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_CODE).getTagValue();
			String msg = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_MSG).getTagValue();
			if (code.equals(SUCCESS_CODE)) {				
				folderid = dataSet.getXMLDataSetFromTagName("id").getTagValue();
				CloudFolderInfo info = new CloudFolderInfo();
				info.setPfolderID(folderID);
				info.setfolderID(folderid);
				info.setfolderName(folderName);
				
				// Appends the new folder to the list obtained from getCloudFolderList, so later
				// lookups for the same parent and name can match without another request.
				tempInfo.add(info);				
			}else if(code.equals("2002")){//폴더가 이미 생성되어 있음. 로컬 목록에 없으므로 서버의 폴더 목록에서 찾는다.
				ArrayList<XMLDataSetM> serverFolders = new ArrayList<XMLDataSetM>();
				XMLDataSetM tree = getRootFolderList(params, UBOX_CLOUD_TYPE_DOCUMENT[0]);
				if(tree != null) {
					tree.getXMLDataListFromTagName(serverFolders, UBOX_XML_TAG_FOLDER);
				}
				for(int i=0 ; i< serverFolders.size(); i++)
				{
					// A folder counts only if it has a parent node whose id equals folderID and
					// its own name matches. Top-level folders have no parent node and are skipped.
					XMLDataSetM pnode = serverFolders.get(i).getParentNode();
					if(pnode != null && folderID.equals(pnode.getXMLDataSetFromTagName("id").getTagValue()) && 
							 folderName.equals(serverFolders.get(i).getXMLDataSetFromTagName("name").getTagValue())){
						folderid = serverFolders.get(i).getXMLDataSetFromTagName("id").getTagValue();
						mMediaDataManager.addCloudFolderList(folderID, folderid, folderName);
						return folderid;
					}
				}
			}
		}
		
		return folderid ;		
	}
	
	//폴더 생성 test code
	public void testCreateFolder(String[] params, String folderid, int cnt, int depth){
		String str = null;
		for(int i=0; i<cnt; i++)
		{
			if(i<10)//0~9개 까지 파일명의 자리수를 맞추기 위하여.
			{
				str ="000"+String.valueOf(i);
			}else if(i<100){
				str ="00"+String.valueOf(i);
			}else if(i<1000){
				str ="0"+String.valueOf(i);
			}
			createBackupMediaFolder(params, folderid, "폴더_"+depth+"_"+str);	
		}
	}
	
	/* Cloud Info.
	 * getUpLoadServer2는 getUpLoadServer 확장된 함수임.
	 * 선별한 file을 Server로 업로드하기위해 업로드 서버 정보 요청 URI를 만든다.  
	 */
	private URI getUpLoadServer(String imoryId, String uploadsize) {
		return URI.create(String.format("http://%s/vserver.im?cmd=serverM&imoryId=%s&upload_size=%s&autoBakYn=N", getUBoxServerDomain() ,URLEncoder.encode(imoryId), uploadsize));
	}
	
	/**
	 * imoryId, deviceName and appVersion are URL-encoded here. srcname must arrive already
	 * encoded, and folderID and ctn are inserted as given. The network type match is
	 * case-sensitive: "WIFI" gives networkType=3, while "wifi" or any unknown value gives 4.
	 */
	private URI getUpLoadServer2(String imoryId, String uploadsize,String deviceName, String appVersion, String netType, String srcname, String folderID, String ctn) {
		String netTypeint = "4"; /* 1:3G , 2:4G  3:Wifi 4: 모름 */
		if(netType.equals("3G")) netTypeint = "1";
		else if(netType.equals("4G")) netTypeint ="2";
		else if(netType.equals("WIFI")) netTypeint = "3";
		return URI.create(String.format("http://%s/updown.im?cmd=uploadServerInfo&imoryId=%s&upload_size=%s&device=%s&osinfo=A&appVersion=%s&networkType=%s&callType=U&upload_mode=4&srcName=%s&folder_id=%s&ctn=%s&autobackup_info=OFF", getUBoxServerDomain() ,URLEncoder.encode(imoryId), uploadsize, URLEncoder.encode(deviceName), URLEncoder.encode(String.valueOf(appVersion)), netTypeint, srcname ,folderID, ctn));
	}
	
	/*
	 * 서버측에 Folder를 만들기위한 요청 URI
	 */
	private URI getFolderCreate(String[] params, String folderID, String folderName) {
		String fname = null;
		try{
			fname= URLEncoder.encode(URLEncoder.encode(folderName)); 	 	    
        }
        catch(Exception exception){
        	exception.printStackTrace();
        }
		return URI.create(String.format("http://%s/vserver.im?cmd=createFolderM&sessiontype=%s&sessionid=%s&userid=%s&folderId=%s&folderName=%s",getUBoxServerDomain(), params[0], params[1], params[2], folderID, fname));
	}
	
	
	/*
	 * getCloudFileListTask Class
	 * getCloudFileList Task
	 */
	private class getCloudFileListTask extends AsyncTask<String, Void, ServerResult> {

		/**
		 * params are sessionType, sessionId, userId and imoryId. The steps are: fetch the folder
		 * tree, record the root and backup folder ids, register the backup subfolders, list photo,
		 * video and music files first in the backup folder and then in each subfolder, and sort
		 * the three lists. The first non-success list code returns at once, leaving the lists
		 * partly filled and unsorted.
		 */
		@Override
		protected ServerResult doInBackground(String... params) {		
		
			XMLParserM parser = new XMLParserM();
			MediaDataManager mediaBackupManager = MediaDataManager.getInstance();
				
			ServerResult returnValue = new ServerResult();
			LogUtil.i("[Before] CloudPhotoList size: " + mediaBackupManager.getCloudPhotoList().size());
			LogUtil.i("[Before] CloudVideoList size: " + mediaBackupManager.getCloudVideoList().size());
			LogUtil.i("[Before] CloudMusicList size: " + mediaBackupManager.getCloudMusicList().size());			
			
			XMLDataSetM dataSet = getRootFolderList(params,UBOX_CLOUD_TYPE_DOCUMENT[0]);
			LogUtil.e("#################### [getCloudFileListTask] dataSet : " + dataSet);
			if(dataSet != null) {
				// The reset happens only after a tree arrives, so a failed fetch leaves the
				// previous lists in place.
				mediaBackupManager.mediaDataReset(); //백업파일 정보 초기화
				String code = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_CODE).getTagValue();
				String msg = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_MSG).getTagValue();
				// The root id is stored now, and the root name later ends the full-path walk. If
				// the backup folder is missing, this id becomes the parent for creating it.
				String folderid = dataSet.getXMLDataSetFromTagName("id").getTagValue();
				String rootFolderName = dataSet.getXMLDataSetFromTagName("name").getTagValue();
				mediaBackupManager.setRootfoldid(folderid);
				
				LogUtil.e("#################### [getCloudFileListTask] code : " + code );
				LogUtil.e("#################### [getCloudFileListTask] msg : " + msg );
				if (!code.equals(SUCCESS_CODE)) {					
					returnValue.code = code;
					returnValue.msg = msg;
					return returnValue;
				}
				else {
					// Replaces the tree with the folder whose value matches the backup folder
					// name. null sends control to the branch that creates that folder.
					dataSet = dataSet.getParentXMLDataSetFromTagValue(UBOX_XML_VALUE_BACKUP_);
					if(dataSet != null) {
						ArrayList<XMLDataSetM> tfolderList = new ArrayList<XMLDataSetM>();
						dataSet.getXMLDataListFromTagName(tfolderList, UBOX_XML_TAG_FOLDER);
						folderid = dataSet.getXMLDataSetFromTagName("id").getTagValue();	
						mediaBackupManager.setBackupfoldid(folderid);//DeviceBackupfold 정보 설정
						mediaBackupManager.addCloudFolderList(mediaBackupManager.getRootfoldid(), folderid, UBOX_XML_VALUE_BACKUP_);
						
						// 백업 폴더 아래의 하위 폴더 등록
						for(int i = 0; i < tfolderList.size(); i++) {
							String pid = null;	
							String id = tfolderList.get(i).getXMLDataSetFromTagName("id").getTagValue();	
							String name = tfolderList.get(i).getXMLDataSetFromTagName("name").getTagValue();	
							
							XMLDataSetM pnode = tfolderList.get(i).getParentNode();
							if(pnode != null) 
							{
								pid = pnode.getXMLDataSetFromTagName("id").getTagValue();
							}
							// pid stays null for a node without a parent node.
							mediaBackupManager.addCloudFolderList(pid, id, name);	
						}
						
						// 백업 폴더의 사진/동영상/음악 목록 조회
						for(int k=0; k <UBOX_CLOUD_PVM.length; k++)
						{
							try {
								returnValue = getFolderList(params,UBOX_CLOUD_PVM[k],folderid,dataSet.getXMLDataSetFromTagName("name").getTagValue()  ,k);
							} catch (IOException e) {
								e.printStackTrace();
								// An IOException becomes ERROR_CODE so the check below ends the
								// task. An XmlPullParserException leaves returnValue as the
								// previous call set it.
								returnValue.code = ERROR_CODE;
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							}
							if(!returnValue.code.equals(SUCCESS_CODE)) {
								return returnValue;
							}								
						}
						
						if(tfolderList.size() > 0)
						{
							for(int i=0; i < tfolderList.size(); i++)
							{											
								folderid = tfolderList.get(i).getXMLDataSetFromTagName("id").getTagValue();	
								String fullPath = tfolderList.get(i).getXMLDataSetFromTagName("name").getTagValue();
								
								XMLDataSetM tempParent = tfolderList.get(i).getParentNode();
								if(tempParent != null){
									String tmp = tempParent.getXMLDataSetFromTagName("name").getTagValue();
									// Prefixes ancestor names until reaching the root. For Camera
									// inside DCIM inside the backup folder B, the path grows
									// "Camera", then "DCIM/Camera", then "B/DCIM/Camera" and stops
									// at the root. Paths therefore start with the same backup name
									// used for top-level files.
									while(!tmp.equals(rootFolderName))
									{											
										fullPath = tmp + "/"+fullPath;
										LogUtil.d("fullpath = "+fullPath);										
										tempParent = tempParent.getParentNode();				
										tmp = tempParent.getXMLDataSetFromTagName("name").getTagValue();	
									}									
								}	
								for(int k=0; k <UBOX_CLOUD_PVM.length; k++)
								{									
									try {
										returnValue = getFolderList(params,UBOX_CLOUD_PVM[k],folderid,fullPath,k,params);
									} catch (IOException e) {
										e.printStackTrace();
										returnValue.code = ERROR_CODE;
									} catch (XmlPullParserException e) {
										e.printStackTrace();
									}
									if(!returnValue.code.equals(SUCCESS_CODE)) {
										return returnValue;
									}									
								}
							}
						}
					}
					else {				
						// folderid still holds the root id here, so the backup folder is created
						// directly under the root.
						folderid = createBackupMediaFolder(params,folderid,UBOX_XML_VALUE_BACKUP_);//해당 폴더 생성하고, DeviceBackupfold 정보 설정						
						mediaBackupManager.setBackupfoldid(folderid);		
					}

					// Sorting by full path groups entries by folder. The early returns above skip
					// this step.
					Collections.sort(mediaBackupManager.getCloudPhotoList(), new NameAscCompare());
					Collections.sort(mediaBackupManager.getCloudVideoList(), new NameAscCompare());
					Collections.sort(mediaBackupManager.getCloudMusicList(), new NameAscCompare());
					
					LogUtil.d("CloudPhotoList size: " + mediaBackupManager.getCloudPhotoList().size());
					LogUtil.d("CloudVideoList size: " + mediaBackupManager.getCloudVideoList().size());
					LogUtil.d("CloudMusicList size: " + mediaBackupManager.getCloudMusicList().size());
				}
				returnValue.code = code;
				returnValue.msg = msg;				
			} else {
				LogUtil.e("#################### [getCloudFileListTask] NetworkError.CONNECTION_FAIL");
				// Reached both when the network call fails and when the server returns a
				// non-success code, because getRootFolderList returns null for both.
				returnValue.code = "-3";
				returnValue.msg = "";
			}
			return returnValue;
		}

	};
	
	/*
	 * Download Task
	 * 미구현
	 */
	private class UBoxDownloadTask extends AsyncTask<String, Void, ServerResult> {
		@Override
		protected ServerResult doInBackground(String... params) {			
			ServerResult returnValue = new ServerResult();
			String dwpath;
			int maxcnt;
			int curcnt;
			long filesize;	
			dwpath = params[1];
			maxcnt = Integer.valueOf(params[2]);
			curcnt = Integer.valueOf(params[3]);
			filesize = Long.valueOf(params[4]);
			
			return returnValue;	
		}
		
	};
	
	/*
	 * UBoxStorageUsageTask
	 * UBox Data 사용량.
	 */
	private class UBoxStorageUsageTask extends AsyncTask<String, Void, ServerResult> {

		/**
		 * params[0..2] are sessionType, sessionId and userId. total and available are written to
		 * BackupSettingManager, and the used space is derived from the stored values.
		 */
		@Override
		protected ServerResult doInBackground(String... params) {			
			ServerResult returnValue = new ServerResult();
			try {
				URI uri = getStorageUsageUri(params);
				String result = NetworkManager.getStringFromHttpPost(uri, 30000, null, null, XML_ERROR_FORMAT);
				// 세션 정보가 로그에 남지 않도록 쿼리는 제외한다.
				BRSUtil.LogNetwork("[UBoxStorageUsageTask][uri:"+uri.getPath()+"]");
				BRSUtil.LogNetwork("[UBoxStorageUsageTask][result:"+result+"]");
				XMLParser parser = new XMLParser();
				XMLDataSet dataSet = parser.parse(result);
				String code = "";
				String msg = "";
				// code and msg are copied into the result as soon as they are read, so a failure
				// later in the usage block still returns them.
				if(dataSet != null) {
					code = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_CODE).getTagValue();
					msg = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_MSG).getTagValue();
					
					returnValue.code = code;
					returnValue.msg = msg;
					
					XMLDataSet usage = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_USAGE);
					if(usage != null) {
						BackupSettingManager settingManager = BackupSettingManager.getInstance(mContext);
						String total = usage.getXMLDataSetFromTagName("total").getTagValue();
						String available = usage.getXMLDataSetFromTagName("available").getTagValue();
							
						// 사용 중인 상세 내역은 현재 로직 상 필요 없음.
						String photo = usage.getXMLDataSetFromTagName("photo").getXMLDataSetFromTagName("quota").getTagValue();
						String Music = usage.getXMLDataSetFromTagName("music").getXMLDataSetFromTagName("quota").getTagValue();
						String Movie = usage.getXMLDataSetFromTagName("movie").getXMLDataSetFromTagName("quota").getTagValue();
						String Document = usage.getXMLDataSetFromTagName("document").getXMLDataSetFromTagName("quota").getTagValue();
						String Trash = usage.getXMLDataSetFromTagName("trash").getXMLDataSetFromTagName("quota").getTagValue();
						
						XMLDataSet backupTag = usage.getXMLDataSetFromTagName("backup");
						String backup = "";
						// The backup block is optional. The other usage children are dereferenced
						// directly.
						if(backupTag != null) {
							backup = backupTag.getXMLDataSetFromTagName("quota").getTagValue();
						}
						
						// Stores the total only when it is non-empty. Otherwise the earlier stored
						// total is kept.
						if(total != null && total.length() > 0)
							settingManager.setUplusBoxSpace(Long.parseLong(total));
						
						if(available != null && available.length() > 0) {
							long availableSize = Long.parseLong(available);
							// Clamps a negative available value to 0, so "-512" is stored as 0.
							if(availableSize < 0) {
								settingManager.setUplusBoxAvailable(0L);
							} else {
								settingManager.setUplusBoxAvailable(availableSize);
							}
						}
						
						// Uses the stored values, so a missing field falls back to its earlier
						// setting. With a total of 1000 and 300 available, 700 is stored.
						long useSpace = settingManager.getUplusBoxSpace() - settingManager.getUplusBoxAvailable();
						settingManager.setUplusBoxUseSpace(useSpace);
					}
				} else {
					// When the reply cannot be parsed, the raw text becomes msg and code stays
					// empty.
					msg = result;
				}
				returnValue.code = code;
				returnValue.msg = msg;
			} catch(Exception exception) {
				exception.printStackTrace();
			}
				
			return returnValue;
		}
		
	}
	/*
	 * UploadTask
	 */
	private class UBoxPhonetoCloudTask extends AsyncTask<String, Void, ServerResult>{
		
		@Override
		protected ServerResult doInBackground(String... params) {
			// Three steps: create the server folder chain for the file's directories, ask for an
			// upload server (which may report that the file is already complete and should be
			// skipped), then post the file as multipart and map the reply to SUCCESS_CODE or
			// ERROR_CODE.
			ServerResult returnValue = new ServerResult();			//최종 결과
			String filePath;
			String existedFilePath;
			
			String code = ERROR_CODE;
			String msg = ERROR_CODE;			
			String host = null;									//Location to be uploaded
			String address = null;								//file address
			String upload_id = null;							//upload id
			String traceId = null;								//upload trace id
			String cur_file_size = null;
			filePath = params[2];								//Back up File 경로
			// Keeps the original device path, because filePath is shortened below but the local
			// size check needs the real file.
			existedFilePath = filePath;
			String type = params[3];							//Back up File 종류(photo, movie, music)
			int maxcnt = Integer.valueOf(params[4]);			//total back up file count
			int curcnt = Integer.valueOf(params[5]);			//current back up file count
			/* 1:3G , 2:4G  3:Wifi 4: 모름 */
			String netTypeint = "4"; 
			// Reorders the session values into the sessionType, sessionId, userId layout that
			// createBackupMediaFolder and its URI builders read.
			String [] sessionKeys = new String[4];//sessionType, sessionId, userId, imoryId
			sessionKeys[0] = params[7];
			sessionKeys[1] = params[8];
			sessionKeys[2] = params[9];
			sessionKeys[3] = params[0];
			if(params[6].equals("3G")) netTypeint = "1";
			else if(params[6].equals("4G")) netTypeint ="2";
			else if(params[6].equals("WIFI")) netTypeint = "3";
			
			MediaDataManager mediaBackupManager = MediaDataManager.getInstance();
			BackupSettingManager settingManager = BackupSettingManager.getInstance(mContext);
			
			
			
			String ctn = settingManager.getNetworkMetaInfo().getCtn();	   
			// An empty ctn is sent as eleven zeros. A "+82" prefix is replaced with "0", so
			// "+8210..." becomes "010...".
			if(ctn.equalsIgnoreCase("")) ctn = "00000000000";	
			if(ctn != null && ctn.indexOf("+82") > -1) ctn = ctn.replace("+82","0");
			String appversion = settingManager.getNetworkMetaInfo().getUboxVersion();
			String deviceName = android.os.Build.MODEL;	
		 	// Strips the mount prefix, ignoring case. If mSDCard is "/storage/emulated/0", then
		 	// "/storage/emulated/0/DCIM/a.jpg" becomes "/DCIM/a.jpg". A path on the external card
		 	// instead becomes "/" plus UBOX_XML_VALUE_BACKUP_ExtSdCard plus the rest of the path.
		 	if(filePath.substring(0, mSDCard.length()).equalsIgnoreCase(mSDCard)){
		 		filePath = filePath.substring(mSDCard.length());
		 	}else if(mextSDCard != null && filePath.substring(0,mextSDCard.length()).equalsIgnoreCase(mextSDCard)){
		 		filePath = filePath.substring(mextSDCard.length());
		 		filePath = File.separator+UBOX_XML_VALUE_BACKUP_ExtSdCard+filePath;
		 	}
			String[] splitfilePath = filePath.split("/");
			
			String foldid = mediaBackupManager.getBackupfoldid();
			// "/DCIM/Camera/a.jpg" splits into "", "DCIM", "Camera", "a.jpg". The loop stops
			// before the file name and skips the empty first piece, so foldid walks from the
			// backup folder to DCIM to Camera.
			for(int i=0; i< splitfilePath.length-1;i++)
			{
				if(!splitfilePath[i].isEmpty()){
					foldid =createBackupMediaFolder(sessionKeys,foldid,splitfilePath[i]);
				}
			}
			
			/* 1. file 용량 및 중복 확인,업로드 서버확인 */
			try { 				
				// srcName is encoded here because getUpLoadServer2 inserts it without encoding.
				String scrName = URLEncoder.encode(mParams.get("srcName"));
				URI uri = getUpLoadServer2(params[0], params[1],deviceName, appversion, params[6],scrName, foldid, ctn);
				Thread.sleep(500);
				String result = NetworkManager.getStringFromHttpPost(uri, 30000, null, null, XML_ERROR_FORMAT);
				XMLDataSetM dataSet = null;
				BRSUtil.LogNetwork("[UBoxPhonetoCloudTask][uri:"+uri+"]");
				BRSUtil.LogNetwork("[UBoxPhonetoCloudTask][result:"+result+"]");
				XMLParserM parser = new XMLParserM();
				dataSet = parser.parse(result);
				if(dataSet != null) {
					code = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_CODE).getTagValue();
					returnValue.code = code;

					msg = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_MSG).getTagValue();	
					returnValue.msg = msg;

					// "99999" is the same value as ERROR_CODE.
					if(code.equals("99999"))//에러
					{
						return returnValue;
					}else if(code.equals(EXISTED_DUP_FILE)){//서버에 같은 파일이 있는 경우.
						
						//업로드 서버, resume upload를 위한 upload 속성
						host = dataSet.getXMLDataSetFromTagName("host").getTagValue();
						
						//업로드 서버의 위치
						address = dataSet.getXMLDataSetFromTagName("address").getTagValue();
						
						//업로드 서버의 upload id
						upload_id = dataSet.getXMLDataSetFromTagName("upload_id").getTagValue();
						
						//업로드 traceId 값  
						traceId = dataSet.getXMLDataSetFromTagName("traceId").getTagValue();
						
						//resume upload시 전송 해야 될 파일의 길이
						cur_file_size = dataSet.getXMLDataSetFromTagName("dup_file_size").getTagValue();
						
						if(cur_file_size != null){
							
							RandomAccessFile randomAccessFile = null;
							long existedFileSize =0;
								LogUtil.d("Backup MediaFile Path : "+existedFilePath);
								randomAccessFile = new RandomAccessFile(existedFilePath,"rw");
								existedFileSize = randomAccessFile.length();
								randomAccessFile.close();
							LogUtil.d("existedFileSize(Phone) : "+existedFileSize +" ::: dup_file_size(Server) : "+cur_file_size);
							// With a server size of 2048 and a local size of 2048, the result is
							// SUCCESS_CODE with msg "skip" and no upload. With a server size of
							// 1024, the task continues and cur_file_size is passed on for a
							// resumed upload.
							if(Long.valueOf(cur_file_size)>=existedFileSize){//폰의 파일사이즈 보다 서버의 파일사이즈가 크거나 같은경우 업로드를 하지 않음.
								returnValue.code = SUCCESS_CODE;
								returnValue.msg = "skip";
								return returnValue;
							}
						}
						
					}else if(code.equals(EXISTED_FILE)){//서버에 파일이 이미 있는 경우.
							//업로드 서버, resume upload를 위한 upload 속성
							host = dataSet.getXMLDataSetFromTagName("host").getTagValue();
							
							//업로드 서버의 위치
							address = dataSet.getXMLDataSetFromTagName("address").getTagValue();
							
							//업로드 서버의 upload id
							upload_id = dataSet.getXMLDataSetFromTagName("upload_id").getTagValue();
							
							//업로드 traceId 값  
							traceId = dataSet.getXMLDataSetFromTagName("traceId").getTagValue();
							
							//resume upload시 전송 해야 될 파일의 길이
							cur_file_size = dataSet.getXMLDataSetFromTagName("cur_file_size").getTagValue();
							
							if(cur_file_size != null){
								
								RandomAccessFile randomAccessFile = null;
								long existedFileSize =0;
									LogUtil.d("Backup MediaFile Path : "+existedFilePath);
									randomAccessFile = new RandomAccessFile(existedFilePath,"rw");
									existedFileSize = randomAccessFile.length();
									randomAccessFile.close();
								LogUtil.d("existedFileSize(Phone) : "+existedFileSize +" ::: cur_file_size(Server) : "+cur_file_size);
								if(Long.valueOf(cur_file_size)>=existedFileSize){//폰의 파일사이즈 보다 서버의 파일사이즈가 크거나 같은경우 업로드를 하지 않음.
									returnValue.code = SUCCESS_CODE;
									returnValue.msg = "skip";
									return returnValue;
								}
							}
							
						
					}else if(code.equals(EXCEED_CAPACITY)){//유박스 파일 용량 초과 
						// Returns the 40004 code and the server's message unchanged.
						return returnValue;//용량 초과시 그냥 return한다.
					}
					else{
						// Any other code, including success, is expected to carry the upload
						// server fields.
						host = dataSet.getXMLDataSetFromTagName("host").getTagValue();	 
						address = dataSet.getXMLDataSetFromTagName("address").getTagValue(); 
						upload_id = dataSet.getXMLDataSetFromTagName("upload_id").getTagValue();
						traceId = dataSet.getXMLDataSetFromTagName("traceId").getTagValue();
						cur_file_size = dataSet.getXMLDataSetFromTagName("cur_file_size").getTagValue();
					}
				}else {
					LogUtil.d("getStringFromHttpPost result: "+result);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				// Any exception in step 1 returns ERROR_CODE with whatever msg was read before the
				// failure.
				returnValue.code = ERROR_CODE;
				returnValue.msg = msg;
				return returnValue;
			}			
			
			try {
				/* 2. 업도드 서버의 연동값. */
				String uploadadd = "http://"+ host + address;
				// Writes into the same map the caller passed to UBoxPhonetoCloud. The album and
				// folder ids both take the last folder of the created chain.
				mParams.put("cmd", "upload");	
				mParams.put("hostName", host);	
				mParams.put("album_id", foldid);
				mParams.put("folder_id", foldid);
				mParams.put("upload_size", params[1]);
				// Case-insensitive mapping: photo is 1, movie is 2, music is 3, and anything else
				// is 5.
				if(type.equalsIgnoreCase("photo")){//File 종류구분. #1:photo	#2: movie  #3: music
					mParams.put("fileType", "1");	
				}else if(type.equalsIgnoreCase("movie")){
					mParams.put("fileType", "2");
				}else if(type.equalsIgnoreCase("music")){
					mParams.put("fileType", "3");
				}
				else{
					mParams.put("fileType", "5");
				}
				mParams.put("networkType", netTypeint);		//3G : 1, 4G : 2 Wifi : 3
				mParams.put("callType", "U");
				mParams.put("imoryId", params[0]);			//ubox userid
				mParams.put("ctn", ctn);
				mParams.put("device", deviceName);
				mParams.put("autobackup_info", "OFF");		//자동 back up여부(write:"ON")
				mParams.put("appVersion", appversion);
				
				//File을 전송함에 있어 resume upload를 위함.
				if(cur_file_size != null && Integer.valueOf(cur_file_size)>0)
				{
					mParams.put("upload_mode", "1");
				}else{
					mParams.put("upload_mode", "4");
				}
				mParams.put("upload_id", upload_id);
				mParams.put("traceId", traceId);
				
				LogUtil.d("uploadadd : " + uploadadd);
				LogUtil.d("filepath : " + params[2]);
				LogUtil.d("type : " +type);
				LogUtil.d("maxcnt : "+maxcnt);
				LogUtil.d("curcnt : "+curcnt);
				
				
				String result = NetworkManager.sendMultipartPostMedia(uploadadd, mParams, params[2], type, mHandler, maxcnt, curcnt, cur_file_size, XML_ERROR_FORMAT);
		
				/* 3. 파일 업로드 결과를 확인한다.*/
				XMLDataSetM dataSet = null;
				XMLParserM parser = new XMLParserM();
				dataSet = parser.parse(result);		
				BRSUtil.LogNetwork("[UBoxPhonetoCloudTask][result:"+result+"]");
				if(dataSet != null) {
					code = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_CODE).getTagValue();
					msg = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_MSG).getTagValue();


					// The upload server signals success with "0000" and "SUCCESS". That pair is
					// mapped to SUCCESS_CODE so callers check one success value; anything else
					// becomes ERROR_CODE while the server msg is kept.
					if(code.equals("0000") && msg.equals("SUCCESS")){
						code = SUCCESS_CODE;
					}else{
						code = ERROR_CODE;
					}
				} else {
					LogUtil.d("sendMultipartPostMedia result: "+result);
				}
			}catch (Exception e){
				code= ERROR_CODE;
				e.printStackTrace();
			}
			
			returnValue.code = code;
			returnValue.msg = msg;
			return returnValue;
		}
	}
	
	/*
	 *  Download from cloud
	 */
	private class UBoxCloudtoPhoneTask extends AsyncTask<String, Void, ServerResult> {

		@Override
		protected ServerResult doInBackground(String... params) { 
			// params[0] is the download URL and params[1] the local destination path that gets
			// scanned. The counts and size are passed to NetworkManager with mHandler for
			// progress.
			ServerResult returnValue = new ServerResult();
			String code = ERROR_CODE;
			String msg = ERROR_CODE;				
			String filePath;
			int maxcnt;
			int curcnt;
			long filesize;
			
			filePath = params[1];
			String typenper = params[2];
			maxcnt = Integer.valueOf(params[3]);
			curcnt = Integer.valueOf(params[4]);
			filesize = Long.valueOf(params[5]);
			

			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//다운로드 루틴, mHandler: 다운로드 진행 메시지 통신용 handler
			String result = NetworkManager.downloadFileFromHttpPostAPIMedia(params[0], 30000, null, null, mHandler, filePath, typenper, maxcnt, curcnt , filesize, XML_ERROR_FORMAT);

				
			// A null download result leaves both code and msg as ERROR_CODE.
			if(result != null) {
				XMLParser parser = new XMLParser();
				XMLDataSet dataSet = parser.parse(result);
				if(dataSet != null) {
					code = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_CODE).getTagValue();
					msg = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_MSG).getTagValue();	
					LogUtil.d("code: " + code + " :::: filePath : " + filePath);
					
					if(code.equals(SUCCESS_CODE)){
						
						mContext.sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + filePath )));
					}
				}
			} else {
				LogUtil.d("result null");
			}
			returnValue.code = code;
			returnValue.msg = msg;
			
			return returnValue;
		}

	};
	
	
	/**
	 * Orders entries by getFullPath using String.compareTo, which is case-sensitive and compares
	 * UTF-16 code units, so "B/x" sorts before "a/x".
	 */
	public static class NameAscCompare implements Comparator<MediaBackupInfo> {
		 
	    /**
	     * Ascending (문자열 오름차순)
	     */
		@Override
	    public int compare(MediaBackupInfo arg0, MediaBackupInfo arg1) {
			return arg0.getFullPath().compareTo(arg1.getFullPath());
	    }
	}
	
}
