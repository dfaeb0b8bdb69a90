package lg.uboxtools.backup.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import com.valdafen.BRService.Util.BRSUtil;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.info.MediaBackupInfo;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupProcessManager {

    /**
     * Equal to ConnectivityManager.TYPE_WIFI.
     */
    private static int NetTypeWiFi = 1;
    private static String mSDCard = Environment.getExternalStorageDirectory().toString();
    private static String mextSDCard = null;

    public static boolean needUpdateMediaPhotoCnt = false;
    public static boolean needUpdateMediaVideoCnt = false;
    public static boolean needUpdateMediaMusicCnt = false;

    /**
     * Shared by every media type and instance; it is reset only after a successful upload, so the
     * retry budget of 3 applies per file.
     */
    public static int retryCnt = 0;

    public static String MEDIA_TYPE_PHOTO = "photo";
    public static String MEDIA_TYPE_VIDEO = "movie";
    public static String MEDIA_TYPE_MUSIC = "music";

    public static int mPhotoCount = 0;
    public static int mVideoCount = 0;
    public static int mMusicCount = 0;

    public static long mPhotoUsage = 0;
    public static long mVideoUsage = 0;
    public static long mMusicUsage = 0;

    public static long mMediaBackupTotalSize = 0;

    public static long mPhotoLastDate = 0;
    public static long mVideoLastDate = 0;
    public static long mMusicLastDate = 0;


    private int mLastGroupPosition;
    private int mLastInfoPosition;
    private String mLastMediatype;

    private Context mContext;
    private BackupProcessHandler mBackupHandler = null;
    private UBoxServerManager mUBoxServerManager = null;
    private BackupSettingManager mSettingManager = null;
    private MediaDataManager mMediaDataManager = null;


    public enum itemstate{
        None
        , Waiting
        , NoneBRitem
        , Working
        , Blocking
        , Complete
        , Canceled
        , UpCancel
        , DownCancel
        , Deleted
        , Retrywait
        , NetError
        , NetErrorCancel
        , UnKnownError

    }



    /**
     * Uploads the first item of the given media type still marked Backupneed and decides from the
     * server reply whether to continue, retry, park or cancel the type.
     */
    public void MediaBackupProcess(final int groupPosition, final int infoPosition, final String mediatype)
    {
        String filePath = null;
        String filesize = null;

        HashMap<String,String> params = new HashMap<String, String>();

        boolean isUploadfile = false;
        boolean isSpaceAvailable = false;

        // The server manager reads the storage roots from its own static fields, so they are set
        // before every upload.
        UBoxServerManager.mSDCard = mSDCard;
        UBoxServerManager.mextSDCard = mextSDCard;

        String Maxcnt = null;
        // Taken before the upload, so the notifications in this call show the count as it was at
        // the start.
        String Curcnt = String.valueOf(mMediaDataManager.mMediaCurcnt);

        final int percantage = 100;

        ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wimax = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        // With the WiFi setting on, "WIFI" is reported without checking the link; otherwise "3G",
        // raised to "4G" only while WiMAX is connected.
        String connNet = "WIFI";
        if(mSettingManager.isWiFi())
            connNet = "WIFI";
        else{
            connNet = "3G";
            if(wimax != null && wimax.isConnected())
                connNet = "4G";
        }

        BackupListInfo info = getBackupListInfo("media", mediatype);


        // Defaults to the photo list, so a media type other than the three constants scans photos
        // while Maxcnt stays null.
        ArrayList<MediaBackupInfo> templist = mMediaDataManager.getPhonePhotoList();

        if(mediatype.equals(MEDIA_TYPE_PHOTO)) {
            templist = mMediaDataManager.getPhonePhotoList();
            Maxcnt = String.valueOf(mMediaDataManager.mMPhotoMaxcnt);
        }
        else if(mediatype.equals(MEDIA_TYPE_VIDEO))
        {
            templist = mMediaDataManager.getPhoneVideoList();
            Maxcnt = String.valueOf(mMediaDataManager.mMVideoMaxcnt);
        }
        else if(mediatype.equals(MEDIA_TYPE_MUSIC))
        {
            templist = mMediaDataManager.getPhoneMusicList();
            Maxcnt = String.valueOf(mMediaDataManager.mMMusicMaxcnt);
        }


        // Pick the first item that still needs a backup
        for (int i=0; i<templist.size(); i++)
        {
            if(templist.get(i).getBRState() == MediaBackupInfo.BRState.Backupneed)
            {
                isUploadfile = true;
                filePath = templist.get(i).getFullPath();
                filesize = BRSUtil.getFileSize(filePath);

                params.put("srcName", URLEncoder.encode(templist.get(i).getFilneName()));
                params.put("upload_width", Integer.toString(templist.get(i).getWidth()));
                params.put("upload_height", Integer.toString(templist.get(i).getHeight()));



                LogUtil.d("backup index: " + i + " ::: filePath: " + filePath);
                LogUtil.d("MediaBackupProcess  -- mSettingManager.getUplusBoxAvailable() : " +
                        Utils.getSizeString(mSettingManager.getUplusBoxAvailable())
                        + "  ::: Uploadfile filesize :" + Utils.getSizeString(templist.get(i).getSize())
                        + "  ::: Uploadfile totalsize :" + Utils.getSizeString(mMediaBackupTotalSize + templist.get(i).getSize()) );

                // The check is strict and counts everything already uploaded in this session; with
                // 1000 available, 900 sent and a 100 byte file, 1000 > 1000 fails and the backup
                // stops as UpCancel.
                if ( (mSettingManager.getUplusBoxAvailable() > (mMediaBackupTotalSize + templist.get(i).getSize())) )
                {
                    isSpaceAvailable = true;
                }

                // The index lets the callback find this exact item again after the upload.
                if(mediatype.equals(MEDIA_TYPE_PHOTO)){
                    mMediaDataManager.photoidx = i;
                    needUpdateMediaPhotoCnt = true;
                }
                else if(mediatype.equals(MEDIA_TYPE_VIDEO)){
                    mMediaDataManager.videoidx = i;
                    needUpdateMediaVideoCnt = true;
                }
                else if(mediatype.equals(MEDIA_TYPE_MUSIC)){
                    mMediaDataManager.musicidx = i;
                    needUpdateMediaMusicCnt = true;
                }


                // Only one file is uploaded per call; the success callback calls this method again
                // for the next one.
                break;
            }
        }

        // No pending item left means this type is finished; the completion notification is only
        // shown when at least one file was counted.
        if(!isUploadfile){
            LogUtil.d("isUploadfile is false");
            info.setWork(false);
            info.setListState(BackupProcessManager.itemstate.Complete);

            if(Integer.parseInt(Curcnt)>0){
                setMediaNotificationString( 7, info.getTitle(), Curcnt, Maxcnt);
            }

            Utils.sendHandleMessage(mBackupHandler, 0, 0, 41, mediatype);
            nextBackupRestoreCheck();
        }
        else if(!isSpaceAvailable) {
            LogUtil.d("isSpaceAvailable is false");
            info.setWork(false);
            info.setListState(BackupProcessManager.itemstate.UpCancel);
            setMediaNotificationString( 10, info.getTitle(), Curcnt, Maxcnt);

            Utils.sendHandleMessage(mBackupHandler, 0, 0, 301, info.getTitle());
            Utils.sendHandleMessage(mBackupHandler, 0, 0, 43, mediatype);
            nextBackupRestoreCheck();

        }
        else
        {
            // Stays Working until the callback sets Complete, UpCancel or Retrywait.
            info.setListState(BackupProcessManager.itemstate.Working);

            mUBoxServerManager.UBoxPhonetoCloud(new ServerManager.UBoxServerInterface() {
                @Override
                public void onResponseData(String code, String msg) {
                    LogUtil.d("UBoxPhonetoCloud onResponseData code: " + code + " msg: " + msg + " getmediaUpCancel : " + getmediaUpCancel());
                    MediaDataManager mMediaDataManager = MediaDataManager.getInstance();
                    int maxcnt = 0;
                    if(mediatype.equals(MEDIA_TYPE_PHOTO))
                        maxcnt = mMediaDataManager.mMPhotoMaxcnt;
                    else if(mediatype.equals(MEDIA_TYPE_VIDEO))
                        maxcnt = mMediaDataManager.mMVideoMaxcnt;
                    else if(mediatype.equals(MEDIA_TYPE_MUSIC))
                        maxcnt = mMediaDataManager.mMMusicMaxcnt;

                    // A pending cancel wins over a success code: the item is then not marked
                    // BackupDone and the cancel branch below runs instead.
                    if(!getmediaUpCancel() && code.equals("10000")){
                        // Upload succeeded: mark the item done and continue with the next one
                        int cnt = mMediaDataManager.mMediaCurcnt++;
                        retryCnt = 0;

                        // A "skip" reply posts progress directly as the type and 100, e.g.
                        // "photo/100".
                        if(msg.equalsIgnoreCase("skip")) {
                            String typeper = mediatype + "/" + String.valueOf(percantage);
                            Utils.sendHandleMessage(mBackupHandler, maxcnt, mMediaDataManager.mMediaCurcnt, 40, typeper);
                        }

                        mMediaDataManager.getPhonePhotoList();

                        if(mediatype.equals(MEDIA_TYPE_PHOTO)){
                            ArrayList<MediaBackupInfo> templist = mMediaDataManager.getPhonePhotoList();
                            // Marks the item chosen before the upload by its stored index, so the
                            // phone list must keep its order while the upload runs.
                            templist.get(mMediaDataManager.photoidx).setBRState(MediaBackupInfo.BRState.BackupDone);
                            mPhotoCount = cnt+1;
                            mPhotoUsage = mPhotoUsage + templist.get(mMediaDataManager.photoidx).getSize();
                            mPhotoLastDate = System.currentTimeMillis();
                            // The running total covers all three types and feeds the space check
                            // for the next file.
                            mMediaBackupTotalSize = mMediaBackupTotalSize + templist.get(mMediaDataManager.photoidx).getSize();
                        }else if(mediatype.equals(MEDIA_TYPE_VIDEO)) {
                            ArrayList<MediaBackupInfo> templist = mMediaDataManager.getPhoneVideoList();
                            templist.get(mMediaDataManager.videoidx).setBRState(MediaBackupInfo.BRState.BackupDone);
                            mVideoCount = cnt+1;
                            mVideoUsage = mVideoUsage + templist.get(mMediaDataManager.videoidx).getSize();
                            mVideoLastDate = System.currentTimeMillis();
                            mMediaBackupTotalSize = mMediaBackupTotalSize + templist.get(mMediaDataManager.videoidx).getSize();
                        }else if(mediatype.equals(MEDIA_TYPE_MUSIC)) {
                            ArrayList<MediaBackupInfo> templist = mMediaDataManager.getPhoneMusicList();
                            templist.get(mMediaDataManager.musicidx).setBRState(MediaBackupInfo.BRState.BackupDone);
                            mMusicCount = cnt+1;
                            mMusicUsage = mMusicUsage + templist.get(mMediaDataManager.musicidx).getSize();
                            mMusicLastDate = System.currentTimeMillis();
                            mMediaBackupTotalSize = mMediaBackupTotalSize + templist.get(mMediaDataManager.musicidx).getSize();
                        }

                        // Repeats until no Backupneed item remains, which ends in the Complete
                        // branch.
                        MediaBackupProcess(groupPosition, infoPosition, mediatype);

                    }
                    else if(getmediaUpCancel() || (code.equals("99999") && (msg != null && msg.equals("USER_CANCEL")))) {

                        BackupListInfo info = getBackupListInfo("media", mediatype);
                        info.setWork(false);
                        info.setListState(BackupProcessManager.itemstate.UpCancel);
                        setmediaUpCancel(false);
                        // mMediaCurcnt+1 is the position of the file that was in progress, e.g. 3
                        // of 10 when two were done.
                        setMediaNotificationString( 8, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));
                        Utils.sendHandleMessage(mBackupHandler, 0, 0, 43, mediatype);
                        nextBackupRestoreCheck();
                    }
                    else if(code.equals("40004"))
                    {
                        BackupListInfo info = getBackupListInfo("media", mediatype);
                        info.setWork(false);
                        info.setListState(BackupProcessManager.itemstate.UpCancel);
                        setMediaNotificationString( 10, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));

                        Utils.sendHandleMessage(mBackupHandler, 0, 0, 301, info.getTitle());
                        Utils.sendHandleMessage(mBackupHandler, 0, 0, 43, mediatype);
                        nextBackupRestoreCheck();
                    }
                    else if(code.equals("99999"))
                    {
                        BackupListInfo info = getBackupListInfo("media", mediatype);

                        boolean isWiFiSetting = mSettingManager.isWiFi();
                        boolean isWiFi = false;
                        boolean isMobile = false;
                        boolean isWimax = false;
                        ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo mobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if(mobile != null)
                            isMobile = mobile.isConnected();

                        NetworkInfo wimax = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                        if(wimax != null)
                            isWimax = wimax.isConnected();

                        NetworkInfo wifi = mgr.getNetworkInfo(NetTypeWiFi);
                        if(wifi != null)
                            isWiFi = wifi.isConnected();

                        LogUtil.d("isWiFiSetting: "+isWiFiSetting+" isWiFi: "+isWiFi+" isMobile: "+isMobile);

                        // In this branch and the no-connection branch the queue is not advanced
                        // with nextBackupRestoreCheck; the handler gets the group and info
                        // positions with message 28 or 30 instead.
                        if(isWiFiSetting && !isWiFi){
                            info.setWork(false);
                            info.setListState(BackupProcessManager.itemstate.Retrywait);
                            setMediaNotificationString( 9, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));

                            Utils.sendHandleMessage(mBackupHandler, groupPosition, infoPosition, 28, mediatype);
                        }
                        else if(isWiFiSetting || (isMobile||isWimax)) {
                            if(retryCnt < 3){
                                retryCnt++;
                                MediaBackupProcess(groupPosition, infoPosition, mediatype);
                            }else{
                                info.setWork(false);
                                info.setListState(BackupProcessManager.itemstate.Retrywait);
                                setMediaNotificationString( 9, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));

                                Utils.sendHandleMessage(mBackupHandler, 0, 0, 41, mediatype);
                                nextBackupRestoreCheck();
                            }
                        }
                        else {
                            info.setWork(false);
                            info.setListState(BackupProcessManager.itemstate.Retrywait);
                            setMediaNotificationString( 9, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));

                            Utils.sendHandleMessage(mBackupHandler, groupPosition, infoPosition, 30, mediatype);
                        }


                    }
                    else if(code.equals("20006"))
                    {
                        if(retryCnt < 3)
                        {
                            // Remember the request so it can be resumed after the handler's retry
                            retryCnt++;
                            mLastGroupPosition = groupPosition;
                            mLastInfoPosition = infoPosition;
                            mLastMediatype = mediatype;
                            Utils.sendHandleMessage(mBackupHandler, 0, 0, 48, mediatype);
                        }
                        else
                        {
                            BackupListInfo info = getBackupListInfo("media", mediatype);
                            info.setWork(false);
                            info.setListState(BackupProcessManager.itemstate.Retrywait);
                            setMediaNotificationString(9, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt + 1), String.valueOf(maxcnt));

                            Utils.sendHandleMessage(mBackupHandler, 0, 0, 41, mediatype);
                            nextBackupRestoreCheck();
                        }
                    }
                    else {
                        // Any other reply code gets the same three retries as a network failure.
                        if(retryCnt < 3){
                            retryCnt++;
                            MediaBackupProcess(groupPosition, infoPosition, mediatype);
                        }else{
                            BackupListInfo info = getBackupListInfo("media", mediatype);
                            info.setWork(false);
                            info.setListState(BackupProcessManager.itemstate.Retrywait);
                            setMediaNotificationString( 9, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));

                            Utils.sendHandleMessage(mBackupHandler, 0, 0, 41, mediatype);
                            nextBackupRestoreCheck();
                        }


                    }
                }
            }, mBackupHandler, mSettingManager.getImoryID(), filesize, filePath, mediatype, Maxcnt, Curcnt, connNet,
                    mSettingManager.getSessionType(), mSettingManager.getSessionID(), mSettingManager.getUserID(), params);

        }
    }

}
