package lg.uboxtools.backup.data;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import java.util.HashMap;
import lg.uboxtools.backup.activity.BackupAppManagerActivity;
import lg.uboxtools.backup.activity.BackupHomeActivity;
import lg.uboxtools.backup.activity.BackupMainActivity;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.ServerManager;

/**
 * Builds the status-bar text for backup and restore runs and sends finished backup files to the
 * server. The pprocess codes below pick the message.
 */
public class BackupProcessManager {
    private BackupProcessHandler mBackupHandler = null;

    private Context mContext;
    private BackupServerManager mBackupServerManager = null;
    private BackupSettingManager mSettingManager = null;

    // 0 = backup, 1 = restore
    private int mWorkType = 0;

    private void setNotificationString(int pprocess, String title) {
        String contentText = null;
        // Maps the known title keys to display labels. Any other title is shown as given.
        // "AllRestore" also switches the mode to restore before the branch below reads it.
        if (title.equals("AllRestore") || title.equals("AllBackup")) {
            if (title.equals("AllRestore")) {
                mWorkType = 1;
            }
            title = "폰 전체";

        } else if (title.equals("AllDataBackup")) {
            title = "데이터";

        } else if (title.equals("AllMediaBackup")) {
            title = "미디어";

        } else if (title.equals("AllAppBackup")) {
            title = "앱";

        }

        // Codes: 0 start, 2 upload failure, 3 network stop, 4 title shown alone, 5 user cancel, 6
        // carrier mismatch, 11 stop. In the backup branch, any code without its own case,
        // including 1, 6 and 11, posts the completion text.
        if (mWorkType == 0) {
            if (pprocess == 0) {
                contentText = "<" + title + ">" + " 백업이 시작되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 4) {
                contentText = title;
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 2) {
                // Code 2 comes only from the failed upload callback. It uses the Intent overload,
                // so tapping opens the home screen with the id and the start-home flag set to
                // true, not the workType-based target.
                Intent intent = null;
                intent = new Intent(mContext, BackupHomeActivity.class);
                intent.putExtra("EXTRA_UTILITY_IMORYID",
                        mSettingManager.getImoryID());
                boolean isOnce = true;
                intent.putExtra(
                        "log.uplusbox.backup.data.regularbackupservice.starthome",
                        isOnce);
                contentText = "네트워크 상태가 불안정하여 " + title
                        + "정기백업이 실패하였습니다. 잠시 후 다시 시도해 주세요.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, intent);
            } else if (pprocess == 3) {
                contentText = "네트워크 상태가 불안정하여 " + "<" + title + ">"
                        + " 백업이 중단되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 5) {
                contentText = "<" + title + ">" + " 백업이 취소되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else {
                contentText = "<" + title + ">" + " 백업이 완료되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            }

        } else {
            // Codes 6 and 11 have cases only here. In restore mode, code 2, like code 1, posts the
            // completion text.
            if (pprocess == 0) {
                contentText = "<" + title + ">" + " 복원이 시작되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 3) {
                contentText = "네트워크 상태가 불안정하여 " + "<" + title + ">"
                        + " 복원이 중단되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 5) {
                contentText = "<" + title + ">" + " 복원이 취소되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 4) {
                contentText = title;
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 6) {
                contentText = "<" + title + "> 통신사 불일치로 설치 할 수 없습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 11) {
                contentText = "<" + title + "> 복원이 중단 되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        "<" + title + ">  복원이 중단 되었습니다.", mWorkType);
            } else {
                contentText = "<" + title + ">" + " 복원이 완료되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            }

        }

    }

    /**
     * Posts per-file progress results. subTitle and Encountfiles are joined as
     * "subTitle/Encountfiles", so "3" and "10" read "3/10". Codes without a case post nothing.
     * Code 12 is handled only for backup.
     */
    private void setMediaNotificationString(int pprocess, String title,
            String subTitle, String Encountfiles) {
        String contentText = null;

        if (mWorkType == 0) {
            if (pprocess == 8) {
                contentText = "<" + title + "> " + subTitle + "/"
                        + Encountfiles + " 백업 중 " + "백업이 취소되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 7) {
                contentText = "<" + title + "> " + subTitle + "/"
                        + Encountfiles + " 백업이" + " 완료되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 9) {
                contentText = "네트워크 상태가 불안정하여 " + "<" + title + ">"
                        + " " + subTitle + "/" + Encountfiles + " 시도 중 백업이 중단되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 10) {
                contentText = "저장공간이 부족하여" + "<" + title + ">" + subTitle
                        + "/" + Encountfiles + " 백업 중 백업이 취소 되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 12) {
                contentText = "세션이 유효하지 않아" + "<" + title + ">" + subTitle
                        + "/" + Encountfiles + " 백업 중 백업이 취소 되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            }

        } else {
            if (pprocess == 8) {
                contentText = "<" + title + "> " + subTitle + "/"
                        + Encountfiles + " 복원 중 " + "복원이 취소되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 7) {
                contentText = "<" + title + "> " + subTitle + "/"
                        + Encountfiles + " 복원이" + " 완료되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 9) {
                contentText = "네트워크 상태가 불안정하여 " + "<" + title + ">"
                        + " " + subTitle + "/" + Encountfiles + " 시도 중 복원이 중단되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 10) {
                contentText = "저장공간이 부족하여" + "<" + title + ">" + subTitle
                        + "/" + Encountfiles + " 복원 중 복원이 취소 되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            }
        }

    }

    private void setNotificationStringManager(int pprocess, String title) {
        String contentText = null;
        // FLAG_ACTIVITY_SINGLE_TOP reuses an app manager screen already on top instead of stacking
        // a new one.
        Intent intent = null;
        intent = new Intent(mContext, BackupAppManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only code 0 posts here. Every other code is ignored in both modes.
        if (mWorkType == 0) {
            if (pprocess == 0) {
                contentText = "<" + title + ">" + " 백업이 시작되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, intent);

            }
        } else {
            if (pprocess == 0) {
                contentText = "<" + title + ">" + " 복원이 시작되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, intent);
            }
        }
    }

    public void setNotificationCancel(String title) {
        setNotificationString(3, title);
    }

    public void setNotificationuserCancel(String title) {

        setNotificationString(5, title);

    }

    public void setnotificationStop(String title) {
        setNotificationString(11, title);
    }

    public void setNotificationCanNotInstallUplusApp(String title) {
        setNotificationString(6, title);
    }

    /**
     * The mode is set before posting, so the message reflects workType, unless the title is
     * "AllRestore", which forces restore. Only codes 0 and 1 post, and 1 posts the completion
     * text.
     */
    public void setNotificationStart(String title, int pProcess, int workType) {
        mWorkType = workType;
        if (pProcess == 0) {
            setNotificationString(0, title);
        } else if (pProcess == 1) {
            setNotificationString(1, title);
        }
    }

    public void setNotificationCompleteAllBackupRestore(String title) {
        setNotificationString(4, title);
    }

    /**
     * Sends one backup file with device and network metadata. The result is reported through a
     * notification when the server answers.
     */
    private void uploadBackupFile(String filePath, String fileSize,
            String fileCount, String dataType, String title, String backupType) {
        // The server gets only the name derived from the path. The full path is passed separately
        // for the upload itself.
        String backupSelectedAppName = Utils.getFileNamei(filePath);
        // Every upload from here is sent with category "1".
        String category = "1";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("CTN", mSettingManager
                .getNetworkMetaInfo().getCtn());
        params.put("SVC_GUBUN",
                dataType);
        params.put("SVC_DETAIL2",
                backupType);
        params.put("NET_TYPE",
                mSettingManager.getNetworkMetaInfo().getNetType());
        params.put("NET_TELCO",
                mSettingManager.getNetworkMetaInfo().getTelecom());
        params.put("DEVICE_TYPE",
                mSettingManager.getNetworkMetaInfo().getDeviceType());
        params.put("UBOX_APP_VERSION",
                mSettingManager.getNetworkMetaInfo().getUboxVersion());
        params.put("OS_VERSION",
                mSettingManager.getNetworkMetaInfo().getOsVersion());
        params.put("FILE_NAME",
                backupSelectedAppName);
        params.put("FILE_SIZE", fileSize);
        params.put("CATEGORY",
                category);
        params.put("MODEL",
                Build.MODEL);
        params.put("DATA_CNT", fileCount);


        // The anonymous callback can capture only a final local, and it runs later, after this
        // method returns.
        final String titleString = title;
        mBackupServerManager.uploadBackupFile(
                new ServerManager.UBoxServerInterface() {
                    @Override
                    public void onResponseData(String errCode, String returnValue) {
                        // Only the exact code "0" counts as success. A null or any other code
                        // posts the code 2 failure notice.
                        if (errCode != null && errCode.equals("0")) {
                            // The cancel popup is hidden only on success, before the completion
                            // notice is posted.
                            BackupMainActivity.CancelPopupHide();
                            BackupProcessManager.this.setNotificationString(1, titleString);
                        } else {
                            BackupProcessManager.this.setNotificationString(2,
                                    titleString);
                        }
                    }
                }, params, mBackupHandler, mSettingManager.getImoryID(),
                filePath);
    }

}
