package lg.uboxtools.backup.data;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.info.MediaBackupInfo;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Marks each phone and cloud media entry with its backup or restore state by comparing paths
 * relative to the storage roots, and starts restore of one list item.
 */
public class BackupProcessManager {

    private static String mSDCard = Environment.getExternalStorageDirectory().toString();
    /**
     * Stays null until set. While null, getPhoneFullPath skips the external card branch.
     */
    private static String mextSDCard = null;

    public static String MEDIA_TYPE_PHOTO = "photo";
    public static String MEDIA_TYPE_VIDEO = "movie";
    public static String MEDIA_TYPE_MUSIC = "music";
    /**
     * Static, so the state is shared by every instance.
     */
    public static itemstate mMediaWorkingState = itemstate.None;

    public enum itemstate{
        None,Waiting,NoneBRitem,Working,Blocking,Complete,Canceled,UpCancel,DownCancel,Deleted,Retrywait,NetError,NetErrorCancel,UnKnownError,
    }


    private BackupListInfo mWorkingBackupInfo;
    private ArrayList<BackupListGroup> mListData = new ArrayList<BackupListGroup>();
    private BackupProcessHandler mBackupHandler = null;
    private MediaDataManager mMediaDataManager = null;


    /**
     * A type matching none of the constants changes nothing, and a null type throws.
     */
    private void setBackupListType(String type) {
        if (type.equals(MEDIA_TYPE_PHOTO)) {
            setbackuplist(mMediaDataManager.getCloudPhotoList(),mMediaDataManager.getPhonePhotoList());
            mMediaDataManager.setBackupNeedPhotoSize();
        }else if (type.equals(MEDIA_TYPE_VIDEO)) {
            setbackuplist(mMediaDataManager.getCloudVideoList(),mMediaDataManager.getPhoneVideoList());
            mMediaDataManager.setBackupNeedVideoSize();
        }else if (type.equals(MEDIA_TYPE_MUSIC)) {
            setbackuplist(mMediaDataManager.getCloudMusicList(),mMediaDataManager.getPhoneMusicList());
            mMediaDataManager.setBackupNeedMusicSize();
        }
    }

    /**
     * Photo, video and music each get their list pass before their size call.
     */
    public void setBackupListAllMediaType(){
        setbackuplist(mMediaDataManager.getCloudPhotoList(),mMediaDataManager.getPhonePhotoList());
        mMediaDataManager.setBackupNeedPhotoSize();
        setbackuplist(mMediaDataManager.getCloudVideoList(),mMediaDataManager.getPhoneVideoList());
        mMediaDataManager.setBackupNeedVideoSize();
        setbackuplist(mMediaDataManager.getCloudMusicList(),mMediaDataManager.getPhoneMusicList());
        mMediaDataManager.setBackupNeedMusicSize();
    }


    private void MediaRestoreStart(int groupPosition, int infoPosition){

        BackupListInfo binfo = mListData.get(groupPosition).getListData().get(infoPosition);
        mWorkingBackupInfo = binfo;
        String mediaType = binfo.getType();

        LogUtil.d("################## mediaType : " + mediaType);
        // All three indices are reset whatever the media type.
        mMediaDataManager.photoidx = 0;
        mMediaDataManager.videoidx = 0;
        mMediaDataManager.musicidx = 0;



        // When the maximum count is not positive, the item is marked Complete at once and the next
        // item is checked.
        if(setMediaRestoreMaxCnt(mediaType) > 0){
            mMediaDataManager.mMediaCurcnt = 0;
            setNotificationString(0,binfo.getTitle());
            MediaRestoreProcess(groupPosition,infoPosition, mediaType);
        }else{
            LogUtil.d("setMediaRestoreMaxCnt < 0");
            Utils.sendHandleMessage(mBackupHandler, 1, 0, 300, binfo.getTitle());
            mMediaWorkingState = itemstate.None;
            binfo.setWork(false);
            binfo.setListState(itemstate.Complete);
            nextBackupRestoreCheck();
        }
    }

    private void setRestoreListType(String type) {
        if (type.equals(MEDIA_TYPE_PHOTO)) {
            setrestorelist(mMediaDataManager.getPhonePhotoList(),mMediaDataManager.getCloudPhotoList());
            mMediaDataManager.setRestoreNeedPhotoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
        }else if (type.equals(MEDIA_TYPE_VIDEO)) {
            setrestorelist(mMediaDataManager.getPhoneVideoList(),mMediaDataManager.getCloudVideoList());
            mMediaDataManager.setRestoreNeedVideoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
        }else if (type.equals(MEDIA_TYPE_MUSIC)) {
            setrestorelist(mMediaDataManager.getPhoneMusicList(),mMediaDataManager.getCloudMusicList());
            mMediaDataManager.setRestoreNeedMusicSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
        }

    }

    public void setRestoreListAllMediaType(){
        setrestorelist(mMediaDataManager.getPhonePhotoList(),mMediaDataManager.getCloudPhotoList());
        mMediaDataManager.setRestoreNeedPhotoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
        setrestorelist(mMediaDataManager.getPhoneVideoList(),mMediaDataManager.getCloudVideoList());
        mMediaDataManager.setRestoreNeedVideoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
        setrestorelist(mMediaDataManager.getPhoneMusicList(),mMediaDataManager.getCloudMusicList());
        mMediaDataManager.setRestoreNeedMusicSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
    }


    public void setbackuplist(ArrayList<MediaBackupInfo> cloudlist, ArrayList<MediaBackupInfo> phonelist) {

        // With an empty cloud list there is nothing to match, so only the size check runs.
        if (!cloudlist.isEmpty() && cloudlist.size() != 0) {


            for (int i = 0; i < phonelist.size(); i++) {
                String PhoneFullPath = getPhoneFullPath(phonelist, i);
                String strPhone[] = PhoneFullPath.split("/");

                // An entry needs backup only when both its recorded size and its size on disk are
                // positive.
                if (phonelist.get(i).getSize() > 0 && Utils.getFileSize(phonelist.get(i).getFullPath()) > 0) {
                    phonelist.get(i).setBRState(MediaBackupInfo.BRState.Backupneed);
                } else {
                    phonelist.get(i).setBRState(MediaBackupInfo.BRState.sizeerror);
                }

                for (int j = 0; j < cloudlist.size(); j++) {

                    String CloudFileName = cloudlist.get(j).getFilneName();
                    String CloudFullPath = cloudlist.get(j).getFullPath() + "/" + CloudFileName;
                    int nStartIndex = CloudFullPath.indexOf("\uc2a4\ub9c8\ud2b8\ud3f0 \ubc31\uc5c5 \ud3f4\ub354");
                    int SubStringIndex = nStartIndex + "\uc2a4\ub9c8\ud2b8\ud3f0 \ubc31\uc5c5 \ud3f4\ub354".length();
                    CloudFullPath = CloudFullPath.substring(SubStringIndex);
                    String strCloud[] = CloudFullPath.split("/");

                    // Backup matches on relative path alone, not on size. The first cloud match
                    // wins and both sides are marked done.
                    if (PhoneFullPath.equals(CloudFullPath)) {
                        phonelist.get(i).setBRState(MediaBackupInfo.BRState.BackupDone);
                        cloudlist.get(j).setBRState(MediaBackupInfo.BRState.RestoreDone);
                        break;
                    }
                }
            }
        } else {
            for (int j = 0; j < phonelist.size(); j++) {
                String PhoneFullPath = getPhoneFullPath(phonelist, j);

                if (phonelist.get(j).getSize() > 0 && Utils.getFileSize(phonelist.get(j).getFullPath()) > 0) {
                    phonelist.get(j).setBRState(MediaBackupInfo.BRState.Backupneed);
                } else {
                    phonelist.get(j).setBRState(MediaBackupInfo.BRState.sizeerror);
                }
            }
        }

    }

    public void setrestorelist(ArrayList<MediaBackupInfo> phonelist, ArrayList<MediaBackupInfo> cloudlist) {

        if (!phonelist.isEmpty() && phonelist.size() != 0) {


            for (int i = 0; i < cloudlist.size(); i++) {

                String CloudFullPath = getCloudFullPath(cloudlist, i);
                cloudlist.get(i).setBRState(MediaBackupInfo.BRState.Restoreneed);

                String tmpStr = cloudlist.get(i).getDownloadPath();

                if( tmpStr != null){
                    if(tmpStr.contains("http://") == false)
                    {
                        cloudlist.get(i).setBRState(MediaBackupInfo.BRState.UnknownError);
                    }
                }

                for (int j = 0; j < phonelist.size(); j++) {

                    String PhoneFullPath = getPhoneFullPath(phonelist, j);

                    if (CloudFullPath.equals(PhoneFullPath)) {
                        // A path match with a different size leaves the cloud entry as Restoreneed
                        // or UnknownError. The break still stops the search.
                        if (cloudlist.get(i).getSize() == phonelist.get(j).getSize()) {
                            cloudlist.get(i).setBRState(MediaBackupInfo.BRState.RestoreDone);
                            phonelist.get(j).setBRState(MediaBackupInfo.BRState.BackupDone);
                        }
                        break;
                    }
                }
            }
        } else {

            // With no phone entries every cloud item needs restoring. The download path check is
            // skipped here.
            LogUtil.d("clodelist.isEmpty() size: " + cloudlist.size());

            for (int j = 0; j < cloudlist.size(); j++) {
                cloudlist.get(j).setBRState(MediaBackupInfo.BRState.Restoreneed);
            }
        }

    }

    // Path of the cloud file relative to the backup folder, including the file name.
    private String getCloudFullPath(ArrayList<MediaBackupInfo> cloudlist, int index) {
        String CloudFullPath = cloudlist.get(index).getFullPath();

        String CloudFileName = cloudlist.get(index).getFilneName();

        // If the marker is absent, indexOf gives -1 and the first length-1 characters are cut
        // instead.
        int nStartIndex = CloudFullPath.indexOf("\uc2a4\ub9c8\ud2b8\ud3f0 \ubc31\uc5c5 \ud3f4\ub354");
        int SubStringIndex = nStartIndex + "\uc2a4\ub9c8\ud2b8\ud3f0 \ubc31\uc5c5 \ud3f4\ub354".length();
        CloudFullPath = CloudFullPath.substring(SubStringIndex);

        CloudFullPath = CloudFullPath + "/" + CloudFileName;
        return CloudFullPath;
    }

    private String getPhoneFullPath(ArrayList<MediaBackupInfo> phonelist, int index) {
        String PhoneFullPath = phonelist.get(index).getFullPath();


        // Both roots are compared case-insensitively as prefixes. A path shorter than mSDCard
        // makes substring throw, so every phone path must be at least that long.
        if (PhoneFullPath.substring(0, mSDCard.length()).equalsIgnoreCase(mSDCard)) {
            // For example, with a root of "/storage/emulated/0", "/storage/emulated/0/DCIM/a.jpg"
            // becomes "/DCIM/a.jpg", the same relative form getCloudFullPath produces.
            PhoneFullPath = PhoneFullPath.substring(mSDCard.length());
        } else if (mextSDCard != null && PhoneFullPath.substring(0, mextSDCard.length()).equalsIgnoreCase(mextSDCard)) {
            String temp = "\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc";
            String SDCardPath[] = mextSDCard.split(File.separator);
            PhoneFullPath = PhoneFullPath.substring(mextSDCard.length());
            // External card paths are rebuilt under the marker folder, so phone and cloud paths
            // compare in one form.
            PhoneFullPath = "/" + temp + PhoneFullPath;
        } else {
            // A path under neither root is logged and returned unchanged, so it will not equal any
            // cloud path.
            Log.e("", "path set fail");
        }
        return PhoneFullPath;
    }

}
