/*
 * Keeps one repeating wake-up alarm per backup data type and turns each alarm into a queued backup
 * that runs after a login check. onCreate builds the type-to-request-code map that setAlarm and
 * removeAlarm need. onStart then registers alarms with AlarmManager, either for every cycle entry
 * of the settings resource or for the one data type named in its intent. When an alarm fires,
 * AlarmReceiver queues the type, source name and target file in static parallel lists and, once
 * per batch, posts a login broadcast five seconds later. The login result reaches mListener, which
 * starts the queued backups or posts notifications and then empties the queue.
 */
package lg.uboxtools.backup.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.valdafen.BRService.Util.BRSUtil;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsCommon;
import lg.uboxtools.common.UBoxToolsLoginEventListener;
import lg.uboxtools.common.UBoxToolsLoginReceiver;

public class RegularBackupService extends Service {
    /**
     * Intent extra keys read in onStart: the data type, the server cycle in days, and a state
     * compared with SEVER_CYCLE_BIGGER and LOCAL_CYCLE_BIGGER.
     */
    public static final String Regular_Backup_Data_Type = "log.uplusbox.backup.data.regularbackupservice.datatype";
    public static final String Regular_Backup_Time = "log.uplusbox.backup.data.regularbackupservice.time";
    public static final String Regular_Backup_State = "log.uplusbox.backup.data.regularbackupservice.state";
    public static final String Regular_Start_Home = "log.uplusbox.backup.data.regularbackupservice.starthome";

    /**
     * Extra holding the previous local cycle in days, read only in the LOCAL_CYCLE_BIGGER branch
     * of onStart, where it defaults to -1 when absent.
     */
    public static final String Regular_Backup_Local_Time = "log.uplusbox.backup.data.local.time";

    public static final int SEVER_CYCLE_BIGGER = 0;//전화기 주기값 < 서버 크기
    public static final int LOCAL_CYCLE_BIGGER = 1;

    private static ArrayList<String> mDataType = new ArrayList<String>();
    private static ArrayList<String> mUri = new ArrayList<String>();
    private static ArrayList<String> mFilePath = new ArrayList<String>();
    /**
     * Set by the first alarm of a batch and reset at the start of retryServerRequest, so alarms
     * that fire within the five-second delay share one login broadcast.
     */
    private static boolean isCallBroadCast = false;

    /**
     * Static so the static AlarmReceiver and listeners can reach it; it is assigned only in
     * onStart, so until the service has started in this process, startBackup queues nothing.
     */
    private static Context mContext = null;

    @Override
    public IBinder onBind(Intent i) {
        // Returning null makes the service start-only; all work comes through onStart.
        return null;
    }


    /**
     * mDataType, mUri and mFilePath are parallel lists queued by AlarmReceiver while the login
     * check runs. Entry i in each list belongs to the same backup. All three are cleared after
     * every outcome except a login retry request, so each queued batch is handled once.
     */
    private static UBoxToolsLoginEventListener mListener = new UBoxToolsLoginEventListener() {

        @Override
        public void retryServerRequest(int nSessionStatus, boolean isDifferentUserID) {

            String mTitle = null;

            DeviceInfoProcessManager backupProcessManager = DeviceInfoProcessManager.getInstance(mContext);
            BackupSettingManager settingManager = BackupSettingManager.getInstance(mContext);

            String mTempUri = null;

            // Cleared first so that any alarm arriving after this callback starts a new batch with
            // its own login broadcast.
            RegularBackupService.isCallBroadCast = false;

            // Only the first queued entry supplies the title used in the failure notifications
            // below.
            if (mUri.size() > 0) {
                mTempUri = mUri.get(0);
            }


            if (isDifferentUserID) {
                for (int i = 0; i < mUri.size(); i++) {
                    mTitle = "데이터";
                    if (mTempUri != null) {
                        mTitle = backupProcessManager.getTitle(mTempUri);
                    }
                    backupProcessManager.sendNotification(1, 13, mTitle);
                }
            } else if (nSessionStatus == 0) {  // 재로그인 성공 셋팅정보 갱신
                // A successful re-login ends any retry cycle, so a later status 1 may again
                // request one retry.
                Utils.setRetrySession(false);

                String mSessionType = CommonUtils.getSessionType(mContext);
                String mSessionID = CommonUtils.getSessionID(mContext);
                String mUserID = CommonUtils.getUserID(mContext);
                String mImoryID = CommonUtils.getMyImoryId(mContext);

                // The session values are copied into BackupSettingManager before the backups
                // start, so the backup code reads the fresh session.
                if (mImoryID != null) {
                    mImoryID = URLDecoder.decode(mImoryID)  ;
                }

                settingManager.setSessionType(mSessionType);
                settingManager.setSessionID(mSessionID);
                settingManager.setUserID(mUserID);
                settingManager.setImoryID(mImoryID);

                // Index i picks matching entries from the three parallel lists, which startBackup
                // always appends together.
                for (int i = 0; i < mUri.size(); i++) {
                    backupProcessManager.startRegularBackupWithSizeCheck(mDataType.get(i), mUri.get(i), mFilePath.get(i));
                }

            } else if (nSessionStatus == 1) {
                // Only the first status 1 asks for a new login; the early return keeps the queue
                // for the next callback. A second consecutive status 1 falls through to a
                // notification and the queue is cleared.
                if (!Utils.getRetrySession()) {
                    Utils.setRetrySession(true);
                    UBoxToolsCommon.startLoginSendBroadCast(mContext, 3);
                    return;
                } else {
                    mTitle = "데이터";
                    if (mTempUri != null) {
                        mTitle = backupProcessManager.getTitle(mTempUri);
                    }
                    backupProcessManager.sendNotification(1, 13, mTitle);
                }

            } else {

                mTitle = "데이터";
                if (mTempUri != null) {
                    mTitle = backupProcessManager.getTitle(mTempUri);
                }
                backupProcessManager.sendNotification(1, 13, mTitle);
            }

            // Reached on every path except the single login retry, so each batch is either started
            // or reported once and then dropped.
            if (mDataType != null) {
                mDataType.clear();
            }

            if (mUri != null) {
                mUri.clear();
            }

            if (mFilePath != null) {
                mFilePath.clear();
            }

        }

        @Override
        public void logOutUboxReuest() {

        }
    };

    /**
     * Posted by startBackup with a five-second delay; the broadcast it sends leads to the login
     * check whose result arrives at mListener.
     */
    static protected Handler mloginBrodcastHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            UBoxToolsCommon.startLoginSendBroadCast(mContext, 0);
        }

    };

    /**
     * Registered in onStart, removed in onDestroy. Ringing and off-hook both cancel a running
     * regular backup, while idle does nothing.
     */
    private class RegularBackupServicePhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        BRSUtil.LogD("RegularBackupServicePhoneStateListener onCallStateChanged CALL_STATE_RINGING");
                    } else {
                        BRSUtil.LogD("RegularBackupServicePhoneStateListener onCallStateChanged CALL_STATE_OFFHOOK");
                    }

                    DeviceInfoProcessManager backupProcessManager = DeviceInfoProcessManager.getInstance(mContext);
                    backupProcessManager.cancelRegularBackup();
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }

    }


    /**
     * Static so the system can instantiate it from the alarm PendingIntent. Its action strings
     * must match the mHashMap keys that setAlarm puts on each alarm intent.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        private void startBackup(Context context, String dataType, String uri, String defaultPath) {
            BRSUtil.LogD("[RegularBackupService][startBackup][mContext:" + mContext + "]");
            // Installed on each alarm so the login result that follows is delivered to this
            // service's listener.
            UBoxToolsLoginReceiver.setListener(mListener);

            if (mContext != null) {
                BackupSettingManager settingManager = BackupSettingManager.getInstance(mContext);

                int mode = settingManager.getRegularBackupNetworkMode();
                // 0: Wi-Fi 전용
                if (mode == 0) {
                    ConnectivityManager connManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifi = connManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (!wifi.isConnectedOrConnecting()) {
                        BRSUtil.LogD("[RegularBackupService][Wifi Off]");
                        return;
                    }
                }


                // The file name is built from the source name plus "-Regular" and the current
                // time. The created object is not kept; the name comes from the static
                // getFileNameAppendExt call below.
                String utc = BRSUtil.getCurrentDate();
                String makeFileName = uri + "-Regular";
                new BRSUtil.FileNameWithTime(makeFileName, ".db", utc);
                String filePath = BRSUtil.getRootPath(context) + defaultPath + "/" + BRSUtil.FileNameWithTime.getFileNameAppendExt();

                // All three lists grow together, which keeps index i aligned for the loop in
                // retryServerRequest.
                mDataType.add(dataType);
                mUri.add(uri);
                mFilePath.add(filePath);

                // Any file already at the target path is deleted before the backup writes it.
                BRSUtil.removeFile(filePath);
                BRSUtil.LogD("[AlarmReceiver][filePath:" + filePath + "]");

                // Only the first alarm of a batch posts the delayed login message; later ones just
                // add to the queue.
                if (!RegularBackupService.isCallBroadCast) {
                    RegularBackupService.isCallBroadCast = true;
                    mloginBrodcastHandler.sendMessageDelayed(mloginBrodcastHandler.obtainMessage(), 5 * 1000L);
                }
            }
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            BRSUtil.LogD("[action:" + action + "]");
            // After boot the service starts with no extras, so dataType is null in onStart and
            // every cycle alarm is registered again.
            if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                context.startService(new Intent(context, RegularBackupService.class));
            } else if (action.equals("contact")) {
                BRSUtil.LogE("[contact][work]");
                startBackup(context, action, "BRS_CONTACT", "/contact");
            } else if (action.equals("call")) {
                BRSUtil.LogE("[call][work]");
                startBackup(context, action, "BRS_CALL_HISTORY", "/callHistory");

            } else if (action.equals("message")) {
                BRSUtil.LogE("[message][work]");
                startBackup(context, action, "BRS_MESSAGE", "/message");

            } else if (action.equals("calendar")) {
                BRSUtil.LogE("[calendar][work]");
                startBackup(context, action, "BRS_CALENDAR", "/calendar");
            } else if (action.equals("bookmark")) {
                BRSUtil.LogE("[bookmark][work]");
                startBackup(context, action, "BRS_WEBBOOKMARK", "/bookmark");
            }
        }
    }

    /**
     * Maps a data type to its index in the backup_setting_list_child array. That index is the
     * PendingIntent request code, so setAlarm and removeAlarm build matching intents.
     */
    private HashMap<String, Integer> mHashMap = null;
    private BackupSettingManager mSettingManager = null;
    private UBoxServerManager mUBoxServerManager = null;
    /**
     * Non-null means the call-state listener is registered; onStart creates it only once, and
     * onDestroy unregisters it.
     */
    private RegularBackupServicePhoneStateListener mPhoneListener = null;

    /**
     * The first fire is one full repeat interval after firstTime, since the interval is passed as
     * both the offset and the repeat. A day of 0 only removes the alarm.
     */
    private void setAlarmWithRemove(String type, int day, long firstTime)  //prefernece cycle값이 0이 되면서 알람 종료 및 적용시 사용
    {
        removeAlarm(type);
        if (day != 0) {
            BRSUtil.LogD("[curTime:" + firstTime + "]");
            BRSUtil.LogD("setAlarmWithRemove 알람 등록 현재 시간:" + Utils.getTimeFormat(firstTime));

            // For example, day 7 and firstTime t give a first fire at t plus about 604800000 ms,
            // then one every 604800000 ms.
            long repeatTime = getMilliSecondForRepeat(day, firstTime);
            setAlarm(type, firstTime, repeatTime, repeatTime);

        }
    }

    /**
     * The first fire is at firstTime + remainTime, where firstTime is the base time the caller
     * passes.
     */
    private void setAlarmWithRemove(String type, int day, long remainTime, long firstTime) {
        removeAlarm(type);
        if (day != 0) {
            BRSUtil.LogD("[최초 등록 시간:" + firstTime + "]");
            BRSUtil.LogD("[현재 시스템 시간:" + System.currentTimeMillis() + "]");
            BRSUtil.LogD("setAlarmWithRemove 알람 최초 등록 시간:" + Utils.getTimeFormat(firstTime));
            BRSUtil.LogD("setAlarmWithRemove 현재 시스템 시간 :" + Utils.getTimeFormat(System.currentTimeMillis()));
            long repeatTime = getMilliSecondForRepeat(day, firstTime);
            setAlarm(type, firstTime, remainTime, repeatTime);
        }
    }

    /**
     * type must be a key of mHashMap; otherwise unboxing the missing index throws
     * NullPointerException.
     */
    private void setAlarm(String type, long firstTime, long plusTime, long repeatTime) {
        int index = mHashMap.get(type);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction(type);
        // The action and the request code identify the alarm, so re-setting a type replaces its
        // alarm, and removeAlarm can find it by building the same intent.
        PendingIntent sender = PendingIntent.getBroadcast(this, index, intent, 0);
        BRSUtil.LogD("[plusTime:" + plusTime + "]");
        BRSUtil.LogD("[repeatTime:" + repeatTime + "]");

        BRSUtil.LogD("setAlarm 정기백업 첫번째 알람 날짜시간 : " + Utils.getTimeFormat(firstTime + plusTime));
        BRSUtil.LogD("setAlarm 반복 알람 주기 :" + repeatTime / 60 / 60 / 24 / 1000 + "일");

        // RTC_WAKEUP wakes the device at the wall-clock time firstTime + plusTime;
        // AlarmReceiver.onReceive handles every fire.
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime + plusTime, repeatTime, sender);
    }

    private void removeAlarm(String type) {
        int index = mHashMap.get(type);
        BRSUtil.LogD("[index:" + index + "]");
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction(type);
        // Flag 0 returns the existing PendingIntent for this action and request code, or creates
        // one, and cancelling it removes the registered alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this, index, intent, 0);

        if (sender != null) {
            am.cancel(sender);
        }

    }

    /**
     * Measures day calendar days from systemTime rather than multiplying by 86400000. Across a
     * daylight-saving change, 1 day can come out as 82800000 or 90000000 ms.
     */
    private long getMilliSecondForRepeat(int day, long systemTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(systemTime);
        calendar.add(Calendar.DAY_OF_MONTH, day);

        long time = calendar.getTimeInMillis();

        // The absolute value keeps the interval non-negative even if day is negative.
        long result = Math.abs(systemTime - time);


        return result;

    }

    // 현재 시간. 20시 ~ 24시 사이면 7시간, 0시 ~ 3시 사이면 2시간 뒤로 옮김
    private long getCurrentTime() {
        // Reads the hour of the current time; an hour of 0 is treated as midnight (24) for the
        // evening test but as 0 for the early-morning test.
        DateFormat formatter = new SimpleDateFormat("HH");
        long curTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curTime);


        String hh = formatter.format(calendar.getTime());

        int hhInt = Integer.parseInt(hh);
        int midnightVaule = hhInt;  //hhInt 12시 변수 값이 달라질수 있어서 저장

        if (hhInt == 0 || hhInt == 24) {
            hhInt = 24;
            midnightVaule = 0;
        } //자정

        BRSUtil.LogD("[getCurrentTime][hhInt:" + hhInt + "]");

        // Examples: 21:30 becomes 04:30 the next day (+7 h), 00:40 becomes 02:40 (+2 h), and any
        // time from 03:00 to 19:59 is returned unchanged.
        if (hhInt > 19 && hhInt < 24) {
            // 오후 8 ~ 12시 사이

            calendar.add(Calendar.HOUR, 7);
        } else if (midnightVaule >= 0 && midnightVaule < 3) {
            // 0 ~ 새벽 3시 사이

            calendar.add(Calendar.HOUR, 2);
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Uses the stored cycle for dataType. The result is how far the current moment lies into the
     * cycle that began at the stored first time.
     */
    public long getBackupElapsedTime(String dataType) {
        BRSUtil.LogD("getBackupElapsedTime(String dataType)");
        long saveTime = mSettingManager.getBackupFirstTime(dataType);
        long curTime = getCurrentTime();

        int backupCycle = mSettingManager.getBackupCycle(dataType);
        int day = BackupSettingManager.BackupCycle[backupCycle];

        BRSUtil.LogD("[saveTime:" + saveTime + "]");
        BRSUtil.LogD("[curTime:" + curTime + "]");

        BRSUtil.LogD("curTime :" + Utils.getTimeFormat(curTime));
        BRSUtil.LogD("day :" + day);
        BRSUtil.LogD("Math.abs(saveTime - curTime) :" + Math.abs(saveTime - curTime));


        long elapsedTime = 0;
        if (day != 0) {
            // For example, a 7-day cycle with saveTime 10 days 3 hours before curTime gives 3 days
            // 3 hours, because whole cycles are dropped. A day of 0 gives 0.
            elapsedTime = (Math.abs(saveTime - curTime) % (day * 86400000L));
        }

        BRSUtil.LogD("(day*((long)(60*60*24*1000))) : " + (day * 86400000L));

        BRSUtil.LogD("경과한 시간 :" + elapsedTime);
        BRSUtil.LogD("경과한 날짜 :" + elapsedTime / 60 / 60 / 24 / 1000 + "일");

        return elapsedTime;
    }

    /**
     * Same calculation, but with an explicit cycle length in days; onStart passes the previous
     * local cycle here.
     */
    public long getBackupElapsedTime(String dataType, int day) {
        BRSUtil.LogD("getBackupElapsedTime(String dataType, int day)");
        long saveTime = mSettingManager.getBackupFirstTime(dataType);
        long curTime = getCurrentTime();

        BRSUtil.LogD("[saveTime:" + saveTime + "]");
        BRSUtil.LogD("[curTime:" + curTime + "]");

        BRSUtil.LogD("curTime :" + Utils.getTimeFormat(curTime));
        BRSUtil.LogD("day :" + day);
        BRSUtil.LogD("Math.abs(saveTime - curTime) :" + Math.abs(saveTime - curTime));


        long elapsedTime = 0;
        if (day != 0) {
            elapsedTime = (Math.abs(saveTime - curTime) % (day * 86400000L));
        }

        BRSUtil.LogD("(day*((long)(60*60*24*1000))) : " + (day * 86400000L));

        BRSUtil.LogD("경과한 시간 :" + elapsedTime);
        BRSUtil.LogD("경과한 날짜 :" + elapsedTime / 60 / 60 / 24 / 1000 + "일");

        return elapsedTime;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        BRSUtil.LogD("[onCreate]");
        // Fills the map before any onStart call, since setAlarm and removeAlarm both look up
        // request codes here.
        mHashMap = new HashMap<String, Integer>();
        String[] dataList = getResources().getStringArray(R.array.backup_setting_list_child);
        for (int j = 0; j < dataList.length; j++) {
            String[] temp2 = dataList[j].split("@");
            // Only entries whose first "@"-separated field is "cycle" get alarms. The third field
            // is the data type, used both as the map key and as the alarm action.
            if (temp2[0].equals("cycle")) {
                BRSUtil.LogD("[tmp:" + temp2[2] + "]");
                mHashMap.put(temp2[2], j); //2 datatype, j index
            }
        }

    }

    @Override
    public void onDestroy() {
        // LISTEN_NONE stops call-state callbacks, so the listener does not outlive the service.
        if (mPhoneListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            mPhoneListener = null;
        }
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        BRSUtil.LogD("[onStart]");

        // The application context is stored, so the static callbacks can use it after this service
        // instance has gone.
        mContext = getApplicationContext();

        if (mPhoneListener == null) {
            mPhoneListener = new RegularBackupServicePhoneStateListener();
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        if (intent != null) {
            String dataType = intent.getStringExtra(Regular_Backup_Data_Type);
            // A missing time extra gives 0 days, which setAlarmWithRemove treats as removing the
            // alarm; a missing state gives -1, which falls to the last branch below.
            int time = intent.getIntExtra(Regular_Backup_Time, 0);
            int state = intent.getIntExtra(Regular_Backup_State, -1);

            mSettingManager = BackupSettingManager.getInstance(this);
            mUBoxServerManager = new UBoxServerManager(this);

            BRSUtil.LogD("[정기백업 dataType:" + dataType + "]");
            BRSUtil.LogD("[정기백업 time" + time + "]");
            BRSUtil.LogD("정기백업 state : " + state);

            // With no data type, e.g. after boot, every cycle type with a positive stored cycle
            // gets its alarm back, keeping the phase of its stored first time.
            if (dataType == null) {

                String[] dataList = getResources().getStringArray(R.array.backup_setting_list_child);

                for (int j = 0; j < dataList.length; j++) {
                    String[] temp2 = dataList[j].split("@");
                    if (temp2[0].equals("cycle")) {

                        int backupCycle = mSettingManager.getBackupCycle(temp2[2]);
                        int cycle = 0;
                        // A stored cycle index of -1 means no cycle, so cycle stays 0 and no alarm
                        // is set for that type.
                        if (backupCycle != -1)
                            cycle = BackupSettingManager.BackupCycle[backupCycle];


                        if (cycle > 0) {
                            long saveTime = mSettingManager.getBackupFirstTime(temp2[2]);
                            long curTime = getCurrentTime();

                            BRSUtil.LogD("[saveTime:" + saveTime + "]");
                            BRSUtil.LogD("[curTime:" + curTime + "]");

                            BRSUtil.LogD("현재 시간 :" + Utils.getTimeFormat(curTime));
                            BRSUtil.LogD("백업 주기 day :" + cycle);
                            BRSUtil.LogD("Math.abs(saveTime - curTime) :" + Math.abs(saveTime - curTime));


                            // The remaining time to the next slot is cycle length minus elapsed.
                            // For example, a 7-day cycle with 3 days 3 hours elapsed gives a
                            // plusTime of 3 days 21 hours.
                            long elapsedTime = (Math.abs(saveTime - curTime) % (cycle * 86400000L));
                            BRSUtil.LogD("[알람 등록일부터 경과한 날짜 :" + elapsedTime / 60 / 60 / 24 / 1000 + "일]");
                            BRSUtil.LogD("[elapsedTime:" + elapsedTime + "]");

                            BRSUtil.LogD("알람 남은 날짜 : " + ((int) (cycle - elapsedTime / 60 / 60 / 24 / 1000)));

                            long plusTime = cycle * 86400000L - elapsedTime;

                            BRSUtil.LogD("[tmp:" + temp2[2] + "]");

                            String type = temp2[2];
                            // The old alarm is removed before a new one is set; setAlarm alone
                            // would also replace it, since the intent is the same.
                            removeAlarm(type);
                            BRSUtil.LogD("[cycle:" + cycle + "]");
                            BRSUtil.LogD("[plusTime:" + plusTime + "]");

                            // The first fire is curTime + plusTime, then once per cycle, where
                            // curTime already includes the night-hour shift of getCurrentTime.
                            long repeatTime = getMilliSecondForRepeat(cycle, curTime);
                            BRSUtil.LogD("repeatTime : " + repeatTime);
                            setAlarm(temp2[2], curTime, plusTime, repeatTime);
                        }
                    }
                }
            } else {

                long curTime = getCurrentTime();

                long saveTime = mSettingManager.getBackupFirstTime(dataType);
                long severTimeMilliSecond = (time * 86400000L);

                BRSUtil.LogD("time : " + time);
                BRSUtil.LogD("severTimeMilliSecond : " + severTimeMilliSecond);

                // A type with no stored first time starts its cycle now, so the elapsed time
                // computed below is measured from this moment.
                if (saveTime == 0) {
                    mSettingManager.setBackupFirstTime(dataType, curTime);
                    saveTime = curTime;
                }

                if (state == SEVER_CYCLE_BIGGER) {
                    BRSUtil.LogD("SEVER_CYCLE_BIGGER");
                    long elapsedTime = getBackupElapsedTime(dataType);
                    // The remainder of the current cycle is subtracted from the new server cycle.
                    // For example, a 14-day server cycle with 3 days elapsed gives a first fire in
                    // 11 days, then every 14 days.
                    long remainTime = severTimeMilliSecond - elapsedTime;


                    BRSUtil.LogD("remainTime : " + remainTime);
                    BRSUtil.LogD("오늘빼고 남은 날짜 : " + (remainTime / 60 / 60 / 24 / 1000) + "일");

                    // The stored first time moves to now, and the alarm below is based on now as
                    // well.
                    mSettingManager.setBackupFirstTime(dataType, curTime);
                    setAlarmWithRemove(dataType, time, remainTime, curTime);
                } else if (state == LOCAL_CYCLE_BIGGER) {
                    BRSUtil.LogD("LOCAL_CYCLE_BIGGER");

                    // The previous local cycle is used to find how much of the running period is
                    // left.
                    int beforeLocalTime = intent.getIntExtra(Regular_Backup_Local_Time, -1);

                    BRSUtil.LogD("변경되기전 백업 주기 : " + beforeLocalTime);
                    long elapsedTime = getBackupElapsedTime(dataType, beforeLocalTime);
                    // For example, a previous 30-day cycle with 25 days elapsed leaves 5 days.
                    long remainTime = (beforeLocalTime * 86400000L) - elapsedTime;


                    BRSUtil.LogD("remainTime : " + remainTime);
                    BRSUtil.LogD("변경 전 알람에서 오늘빼고 남은 날짜 : " + (remainTime / 60 / 60 / 24 / 1000) + "일");

                    // A remainder shorter than the server cycle is kept as the first delay. With 5
                    // days left and a 7-day server cycle, the alarm fires in 5 days and then every
                    // 7 days.
                    if (remainTime < severTimeMilliSecond) {
                        BRSUtil.LogD("알람 남은시간 < 서버주기");
                        mSettingManager.setBackupFirstTime(dataType, curTime);
                        setAlarmWithRemove(dataType, time, remainTime, curTime);
                    }
                    else if (remainTime > severTimeMilliSecond) {
                        BRSUtil.LogD("알람 남은시간 > 서버주기");
                        mSettingManager.setBackupFirstTime(dataType, curTime);
                        // A remainder longer than the server cycle is dropped, so the first fire
                        // is one full server cycle from now. When the two are equal, neither
                        // branch runs and the existing alarm and first time stay as they are.
                        setAlarmWithRemove(dataType, time, curTime);
                    }
                } else {
                    BRSUtil.LogD("not SEVER_CYCLE_BIGGER/LOCAL_CYCLE_BIGGER");
                    // Any other state restarts the cycle now, with the first fire one full cycle
                    // later; a time of 0 only removes the alarm.
                    mSettingManager.setBackupFirstTime(dataType, curTime);
                    setAlarmWithRemove(dataType, time, curTime);
                }
            }
        }
    }

}
