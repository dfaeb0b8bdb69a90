/*
 * Runs the client side of a backup service. Each public request method stores a listener in
 * mInterface and starts one AsyncTask. The task's doInBackground builds a URI, calls
 * NetworkManager and parses the XML reply with XMLParser; its onPostExecute then hands the
 * resulting code and message to the listener on the main thread. A reply with an ERROR_CODE tag is
 * reported by that code. List, notice and setting replies carry no code tag on success, and their
 * contents go into the shared managers or the static regularBackupServerInfo. Uploads take two
 * steps: server.jsp first hands out a FILE_ID and UPDD_ID, and the file is then posted to up.jsp
 * on the host named by UPDD_ID. The fields mInterface, mParams, mHandler and mDataInfo belong to
 * the instance and are read when a task runs, so a new request overwrites what an earlier one set.
 */
package lg.uboxtools.backup.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.valdafen.BRService.Util.BRSUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import lg.uboxtools.backup.data.AppDataManager;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.DataInfo;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.data.info.RegularBackupInfo;
import lg.uboxtools.docviewer.util.log.LogUtil;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * mContext, mInterface, getBackupServerDomain and the ServerResult holder are not declared here
 * and come through ServerManager. Every task below returns a ServerResult whose code is a string,
 * and most tasks leave msg unset.
 */
public class BackupServerManager extends ServerManager {
    /**
     * Set only by the ranged uploadBackupFile overload and read by BackupUploadTask, which writes
     * the server-issued FILE_ID and UPDD into it. The other upload overload leaves whatever value
     * an earlier call stored.
     */
    private DataInfo mDataInfo;

    public BackupServerManager(Context context) {
        super(context);
    }

    /**
     * Counts attempts, not extra tries: the loops run i = 0, 1, 2, so a file is posted at most
     * three times.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * Reply code meaning success. Tasks also assign it themselves when a reply parses but has no
     * ERROR_CODE tag.
     */
    public final static String BACKUP_CODE_SUCESS_DATA = "0";
    /**
     * Code assigned locally when a reply cannot be parsed as XML or yields no usable rows. It is
     * not read from the server.
     */
    public final static String BACKUP_CODE_ERROR_ETC = "9999";

    /**
     * Tag whose presence in a reply marks a status or error result. The list, notice and
     * regular-info parsers treat its absence as a data-bearing success.
     */
    private static final String BACKUP_XML_TAG_CODE = "ERROR_CODE";
    /**
     * Handed to NetworkManager with every string request. Its %d and %s take a number and a
     * message, and it has the same RESULT/ERROR_CODE shape that the parsers below read.
     */
    private static final String XML_ERROR_FORMAT = "<RESULT><ERROR_CODE>%d</ERROR_CODE><ERROR_MSG>%s</ERROR_MSG></RESULT>";
    /**
     * Indexed by getBackupUPDDUrl: 0 is upload, 1 is delete and 2 is download.
     */
    private static final String[] BACKUP_UPDD_API = new String[]{"up.jsp", "del.jsp", "down.jsp"};
    /**
     * Tag names read from each support ROW in this order. SupportListTask maps each one to a
     * type/detailType pair.
     */
    private static final String[] BACKUP_SUPPORT_LIST = new String[]{"ADDR", "HISTORY", "MSG", "CALENDAR", "BOOKMARK", "APP"};

    /**
     * The caller's own map, not a copy. Both upload tasks put IMORY_ID, FILE_ID and UPDD_ID into
     * it before posting, so those keys stay in the caller's map afterwards.
     */
    private HashMap<String, String> mParams;
    /**
     * Passed unchanged into NetworkManager's upload and download calls. Only the two upload
     * methods and downloadBackupFile assign it.
     */
    private Handler mHandler;

    /**
     * backup notice
     */
    public void requestServerNotice(final UBoxServerInterface _interface) {
        // Like every request method below, this stores the listener in the shared mInterface
        // field. The overridden onPostExecute reads that field, not the _interface argument, when
        // the task finishes, so the result goes to whichever listener was stored last.
        mInterface = _interface;

        ServerNoticeTask _noticeTask = new ServerNoticeTask() {
            @Override
            public void onPostExecute(ServerManager.ServerResult result) {
                if (mInterface != null) {
                    mInterface.onResponseData(result.code, result.msg);
                }
            }
        };
        // The notice task takes no parameters, so params is empty inside doInBackground.
        _noticeTask.execute();
    }

    /**
     * backup support list
     */
    public void requestSupportList(final UBoxServerInterface _interface) {
        mInterface = _interface;

        SupportListTask _supportListTask = new SupportListTask() {
            @Override
            public void onPostExecute(ServerManager.ServerResult result) {
                if (mInterface != null) {
                    mInterface.onResponseData(result.code, result.msg);
                }
            }
        };
        _supportListTask.execute();
    }

    public void requestBackupList(final UBoxServerInterface _interface, String imoryId) {
        mInterface = _interface;

        BackupListTask _backupListTask = new BackupListTask() {
            @Override
            public void onPostExecute(ServerManager.ServerResult result) {
                if (mInterface != null) {
                    mInterface.onResponseData(result.code, result.msg);
                }
            }
        };
        // imoryId becomes params[0]. BackupListTask queries the server twice with it and reports a
        // single combined code.
        _backupListTask.execute(imoryId);
    }

    public void requestGetRegularBackupInfo(final UBoxServerInterface _interface, String imoryId) {
        mInterface = _interface;
        RegularBackupInfoTask _regularInfoTask = new RegularBackupInfoTask() {
            @Override
            public void onPostExecute(ServerManager.ServerResult result) {
                if (mInterface != null) {
                    mInterface.onResponseData(result.code, result.msg);
                }
            }
        };
        // imoryId becomes params[0], the only value RegularBackupInfoTask reads.
        _regularInfoTask.execute(imoryId);
    }

    public void requestSetRegularBackupInfo(final UBoxServerInterface _interface, String imoryId
            , String dataType, String backupCycle) {
        mInterface = _interface;
        RegularBackupUpdateTask _regularUpdateTask = new RegularBackupUpdateTask() {
            @Override
            public void onPostExecute(ServerManager.ServerResult result) {
                if (mInterface != null) {
                    mInterface.onResponseData(result.code, result.msg);
                }
            }
        };
        // The positions matter: params[0], [1] and [2] become p1, p2 and p3 of the update URI, in
        // this order.
        _regularUpdateTask.execute(imoryId, dataType, backupCycle);
    }

    public void uploadBackupFile(final UBoxServerInterface _interface
            , HashMap<String, String> params, Handler handler, String imoryId, String filePath) {
        mInterface = _interface;
        // The map is shared with the task, which adds its three ID entries to it on the worker
        // thread.
        this.mParams = params;
        this.mHandler = handler;

        BackupUploadTaskWithOutUI _backupUploadTaskWithOutUI = new BackupUploadTaskWithOutUI() {
            @Override
            public void onPostExecute(ServerManager.ServerResult result) {
                if (mInterface != null) {
                    mInterface.onResponseData(result.code, result.msg);
                }
            }
        };
        // The task reads params[0] as imoryId and params[1] as the local file path it posts.
        _backupUploadTaskWithOutUI.execute(imoryId, filePath);
    }

    public void uploadBackupFile(final UBoxServerInterface _interface
            , HashMap<String, String> params, Handler handler, String imoryId, String filePath
            , DataInfo info, int startIndex, int endIndex 
    ) {
        mInterface = _interface;
        this.mParams = params;
        this.mHandler = handler;

        // BackupUploadTask fills in IDs only when info reports the Device or App data type. For
        // any other type the object is left unchanged.
        mDataInfo = info;
        BackupUploadTask _backupUploadTask = new BackupUploadTask() {
            @Override
            public void onPostExecute(ServerManager.ServerResult result) {
                if (mInterface != null) {
                    mInterface.onResponseData(result.code, result.msg);
                }
            }
        };
        // The indices become strings because the task's parameter type is String, and the task
        // parses them back. For example, startIndex 0 and endIndex 1024 travel as "0" and "1024"
        // in params[2] and params[3].
        _backupUploadTask.execute(imoryId, filePath
                , String.format("%d", startIndex)
                , String.format("%d", endIndex)
                );
    }

    public void downloadBackupFile(final UBoxServerInterface _interface, Handler handler
            , String imoryId, String fileId, String upddId, String dataType, String filePath, int startIndex, int endIndex
    ) {
        mInterface = _interface;
        this.mHandler = handler;

        BackupDownloadTask _BackupDownloadTask = new BackupDownloadTask() {
            @Override
            public void onPostExecute(ServerManager.ServerResult result) {
                if (mInterface != null) {
                    mInterface.onResponseData(result.code, result.msg);
                }
            }
        };
        // The task expects upddId last, at params[6], after the two range strings at params[4] and
        // params[5].
        _BackupDownloadTask.execute(imoryId, fileId, dataType, filePath
                , String.format("%d", startIndex)
                , String.format("%d", endIndex)
                , upddId);
    }

    public void deleteBackupFile(final UBoxServerInterface _interface, String imoryId, String fileId, String upddId, String dataType) {
        mInterface = _interface;
        BackupDeleteTask _BackupDeleteTask = new BackupDeleteTask() {
            @Override
            public void onPostExecute(ServerManager.ServerResult result) {
                if (mInterface != null) {
                    mInterface.onResponseData(result.code, result.msg);
                }
            }
        };
        // upddId goes last, at params[3], and the task passes it first to getBackupDeleteUri.
        _BackupDeleteTask.execute(imoryId, fileId, dataType, upddId);
    }

    /**
     * backup notice
     */
    private URI getNoticeUri() {
        // Fetched with GET by ServerNoticeTask. The host is whatever getBackupServerDomain
        // returns.
        String _url = String.format("http://%s/backup/notice.xml", getBackupServerDomain());
        return URI.create(_url);
    }

    /**
     * backup support model list
     */
    private URI getSupportUri() {
        String _url = String.format("http://%s/backup/support.xml", getBackupServerDomain());
        return URI.create(_url);
    }

    /**
     * backup info
     */
    private URI getBackupInfoUri(String imoryID) {
        // Only imoryID is URL-encoded. For example, an id "a b" gives p1=a+b, because URLEncoder
        // turns a space into a plus sign.
        String _url = String.format("http://%s/backup/server.jsp?p0=BACKUP&p1=%s&pcnt=2",getBackupServerDomain(), URLEncoder.encode(imoryID));
        return URI.create(_url);
    }

    /**
     * backup list
     */
    private URI getBackupListUri(String imoryID, String svcGubun, String SvcDetail2) {
        // svcGubun and SvcDetail2 are inserted raw, and the device parameters are appended after
        // pcnt=3 with an empty SVC_GUBUN, because "" is passed as dataType.
        String _url = String.format("http://%s/backup/server.jsp?p0=LIST&p1=%s&p2=%s&pcnt=3&%s"
                , getBackupServerDomain(), URLEncoder.encode(imoryID), svcGubun, getDeviceOnfoParams("", SvcDetail2));
        return URI.create(_url);
    }

    /**
     * backup info get
     */
    private URI getRegularBackupInfoUri(String imoryID) {
        // p0 is the fixed word "select"; the update URI below uses "update" against the same page.
        String _url = String.format("http://%s/backup/ConfigSave.jsp?p0=%s&p1=%s"
                , getBackupServerDomain(), "select", URLEncoder.encode(imoryID));
        return URI.create(_url);
    }

    /**
     * backup info set
     */
    private URI getRegularBackupUpdateUri(String imoryID, String type, String cycle) {
        // type and cycle are inserted without encoding, so they must already be safe for a query
        // string.
        String _url = String.format("http://%s/backup/ConfigSave.jsp?p0=%s&p1=%s&p2=%s&p3=%s"
                , getBackupServerDomain(), "update", URLEncoder.encode(imoryID), type, cycle);
        return URI.create(_url);
    }

    /**
     * backup delete
     */
    private URI getBackupDeleteUri(String upddId, String imoryID, String fileID, String dataType) {
        // The host comes from the file's UPDD ID rather than from the backup domain, and index 1
        // selects del.jsp.
        String _url = String.format("%s?IMORY_ID=%s&FILE_ID=%s&%s"
                , getBackupUPDDUrl(upddId, 1), URLEncoder.encode(imoryID), fileID, getDeviceOnfoParams(dataType, "20030002"));
        return URI.create(_url);
    }

    /**
     * backup download
     */
    private URI getBackupDownloadUri(String upddId, String imoryID, String fileID, String dataType) {
        // Same shape as the delete URI, but index 2 selects down.jsp.
        String _url = String.format("%s?IMORY_ID=%s&FILE_ID=%s&%s"
                , getBackupUPDDUrl(upddId, 2), URLEncoder.encode(imoryID), fileID, getDeviceOnfoParams(dataType, "20030002"));
        return URI.create(_url);
    }

    private String getBackupUPDDUrl(String upddId, int apiIndex) {
        return String.format("http://%s/backup/%s", upddId, BACKUP_UPDD_API[apiIndex]);
    }

    /**
     * Builds a query-string fragment without a leading ampersand, so callers add the "&" before
     * it. Only UBOX_APP_VERSION is URL-encoded; the other values are appended as returned by
     * BackupSettingManager's network meta info.
     */
    private String getDeviceOnfoParams(String dataType, String svcDetail2) {
        StringBuffer _res = new StringBuffer();
        BackupSettingManager _settingMgr = BackupSettingManager.getInstance(mContext);
        _res.append("CTN=" + _settingMgr.getNetworkMetaInfo().getCtn());
        _res.append("&SVC_GUBUN=" + dataType);
        _res.append("&SVC_DETAIL2=" + svcDetail2);
        _res.append("&NET_TYPE=" + _settingMgr.getNetworkMetaInfo().getNetType());
        _res.append("&NET_TELCO=" + _settingMgr.getNetworkMetaInfo().getTelecom());
        _res.append("&DEVICE_TYPE=" + _settingMgr.getNetworkMetaInfo().getDeviceType());
        _res.append("&UBOX_APP_VERSION=" + URLEncoder.encode(String.valueOf(_settingMgr.getNetworkMetaInfo().getUboxVersion())));
        _res.append("&OS_VERSION=" + _settingMgr.getNetworkMetaInfo().getOsVersion());
        return _res.toString();
    }

    /**
     * Static, so it is shared by every instance. It stays null until RegularBackupInfoTask parses
     * a reply without an ERROR_CODE tag, and each such reply replaces it with a fresh object.
     */
    public static RegularBackupInfo regularBackupServerInfo = null;

    /**
     * Expects params in the order imoryId, dataType, backupCycle, and reports only the ERROR_CODE
     * value. msg is left unset.
     */
    private class RegularBackupUpdateTask extends AsyncTask<String, Void, ServerResult> {

        @Override
        protected ServerResult doInBackground(String... params) {
            ServerResult returnValue = new ServerResult();
            URI _uri = getRegularBackupUpdateUri(params[0], params[1], params[2]);
            BRSUtil.LogNetwork("RegularBackupUpdateTask uri : " + _uri);
            String _result = NetworkManager.getStringFromHttpPost(_uri
                    , 30000, null, null, XML_ERROR_FORMAT);
            BRSUtil.LogNetwork("RegularBackupUpdateTask result : " + _result);

            XMLParser _parser = new XMLParser();
            XMLParser.XMLDataSet _dataSet = _parser.parse(_result);
            if (_dataSet != null) {
                LogUtil.d("#################### Code : " + _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue());
                // Any parsed reply is expected to carry ERROR_CODE here; an unparseable reply
                // falls to the 9999 branch.
                returnValue.code = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
            } else {
                returnValue.code = BACKUP_CODE_ERROR_ETC;
            }
            return returnValue;
        }
    }

    private class RegularBackupInfoTask extends AsyncTask<String, Void, ServerResult> {

        @Override
        protected ServerResult doInBackground(String... params) {
            ServerResult returnValue = new ServerResult();

            // Preset so that every path that does not assign a code still reports 9999.
            returnValue.code = BACKUP_CODE_ERROR_ETC;

            URI _uri = getRegularBackupInfoUri(params[0]);
            BRSUtil.LogNetwork("RegularBackupInfoTask uri : " + _uri);
            String _result = NetworkManager.getStringFromHttpPost(_uri
                    , 30000, null, null, XML_ERROR_FORMAT);
            BRSUtil.LogNetwork("RegularBackupInfoTask result : " + _result);

            XMLParser _parser = new XMLParser();
            XMLParser.XMLDataSet _dataSet = _parser.parse(_result);
            if (_dataSet != null) {
                try {
                    // A present ERROR_CODE means the server returned a status instead of settings,
                    // and it is reported as is.
                    if (_dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE) != null) {
                        returnValue.code = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
                    } else {
                        returnValue.code = BACKUP_CODE_SUCESS_DATA;

                        // The static object is replaced before the six tags are read, so a failure
                        // partway through leaves a new, partly filled object.
                        regularBackupServerInfo = new RegularBackupInfo();

                        String ADDR = _dataSet.getXMLDataSetFromTagName("ADDR").getTagValue();
                        String HISTORY = _dataSet.getXMLDataSetFromTagName("HISTORY").getTagValue();
                        String MSG = _dataSet.getXMLDataSetFromTagName("MSG").getTagValue();
                        String CALENDAR = _dataSet.getXMLDataSetFromTagName("CALENDAR").getTagValue();
                        String BOOKMARK = _dataSet.getXMLDataSetFromTagName("BOOKMARK").getTagValue();
                        String WIFI = _dataSet.getXMLDataSetFromTagName("WIFI").getTagValue();

                        regularBackupServerInfo.setContactCycle(Integer.parseInt(ADDR));
                        regularBackupServerInfo.setCallHistoryCycle(Integer.parseInt(HISTORY));
                        regularBackupServerInfo.setMessageCycle(Integer.parseInt(MSG));
                        regularBackupServerInfo.setCalendarCycle(Integer.parseInt(CALENDAR));
                        regularBackupServerInfo.setBookmarkCycle(Integer.parseInt(BOOKMARK));
                        regularBackupServerInfo.setNetworkValue(Integer.parseInt(WIFI));

                        BRSUtil.LogNetwork("Regular Backup Info Set Complete");
                    }
                } catch (NullPointerException e) {
                    LogUtil.d("RegularBackupInfoTask doInBackground e : " + e);

                    // The literal string "null", not a null reference, is reported when a tag
                    // lookup throws NullPointerException.
                    returnValue.code = "null";
                }
            } else {
                BRSUtil.LogNetwork("dataSet == null");
                returnValue.code = BACKUP_CODE_ERROR_ETC;
            }
            return returnValue;
        }
    }

    private class BackupDeleteTask extends AsyncTask<String, Void, ServerResult> {

        @Override
        protected ServerResult doInBackground(String... params) {
            ServerResult returnValue = new ServerResult();
            // Parameters arrive as imoryId, fileId, dataType, upddId, and the URI method wants
            // upddId first.
            URI _uri = getBackupDeleteUri(params[3], params[0], params[1], params[2]);
            String _result = NetworkManager.getStringFromHttpPost(_uri
                    , 30000, null, null, XML_ERROR_FORMAT);
            BRSUtil.LogNetwork("[BackupDeleteTask][uri:" + _uri + "]");
            BRSUtil.LogNetwork("[BackupDeleteTask][result:" + _result + "]");

            XMLParser _parser = new XMLParser();
            XMLParser.XMLDataSet _dataSet = _parser.parse(_result);
            // If the reply does not parse, the empty string is reported as the code.
            String _code = "";
            if (_dataSet != null) {
                _code = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
            }
            returnValue.code = _code;
            return returnValue;
        }
    }

    private class BackupDownloadTask extends AsyncTask<String, Void, ServerResult> {

        @Override
        protected ServerResult doInBackground(String... params) {
            LogUtil.d("=============> [BackupDownloadTask]doInBackground");
            // Both install flags are cleared at the start of every download, before any network
            // work.
            BackupProcessManager.getInstance(mContext).setGoogleApkInstalling(false);
            BackupProcessManager.getInstance(mContext).setApkInstallComplete(false);

            ServerResult returnValue = new ServerResult();
            String _code = BACKUP_CODE_SUCESS_DATA;
            String _filePath = params[3];
            String _upddID = params[6];

            URI _uri = getBackupDownloadUri(_upddID, params[0], params[1], params[2]);

            // Raised for the duration of the blocking download; both branches below clear it again
            // before returning.
            BackupProcessManager.getInstance(mContext).mIsStartRetry = true;
            String _result = NetworkManager.downloadFileFromHttpPostAPI(_uri
                    , 30000
                    , null, null 
                    , mHandler
                    , _filePath
                    , Integer.parseInt(params[4])
                    , Integer.parseInt(params[5]));
            BRSUtil.LogNetwork("[BackupDownloadTask][uri:" + _uri + "]");
            BRSUtil.LogNetwork("[BackupDownloadTask][result:" + _result + "]");

            // These three values are passed straight through as the code without any XML parsing.
            if (_result.equals("-2")
                    || _result.equals("-3")
                    || _result.equals("-4")) {
                BackupProcessManager.getInstance(mContext).mIsStartRetry = false;
                returnValue.code = _result;

            } else {
                LogUtil.d("[BackupDownloadTask] result : " + _result);
                XMLParser _parser = new XMLParser();
                XMLParser.XMLDataSet _dataSet = _parser.parse(_result);
                if (_dataSet != null) {
                    _code = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
                } else if(_dataSet == null && _result.equals("-1")){
                    _code  = "-1";
                }

                LogUtil.d("[BackupDownloadTask] code : " + _code);
                BackupProcessManager.getInstance(mContext).mIsStartRetry = false;
                returnValue.code = _code;
            }

            return returnValue;
        }
    }

    private class BackupUploadTaskWithOutUI extends AsyncTask<String, Void, ServerResult> {
        @Override
        protected ServerResult doInBackground(String... params) {
            ServerResult returnValue = new ServerResult();
            try {
                URI _uri = getBackupInfoUri(params[0]);
                // Stays empty when the first reply does not parse, and that empty string becomes
                // the reported code.
                String _code = "";
                String _result = NetworkManager.getStringFromHttpPost(_uri
                        , 30000, null, null, XML_ERROR_FORMAT);
                BRSUtil.LogNetwork("[BackupUploadTaskWithOutUI][uri:" + _uri + "]");
                BRSUtil.LogNetwork("[BackupUploadTaskWithOutUI][result:" + _result + "]");
                XMLParser _parser = new XMLParser();
                XMLParser.XMLDataSet _dataSet = _parser.parse(_result);
                if (_dataSet != null) {
                    _code = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
                    // The file is posted only after server.jsp answers success and hands out
                    // FILE_ID and UPDD_ID; any other code is reported without a post.
                    if (_code.equals(BACKUP_CODE_SUCESS_DATA)) {
                        String _fileID = _dataSet.getXMLDataSetFromTagName("FILE_ID").getTagValue();
                        String _upddID = _dataSet.getXMLDataSetFromTagName("UPDD_ID").getTagValue();
                        mParams.put("IMORY_ID", params[0]);
                        mParams.put("FILE_ID", _fileID);
                        mParams.put("UPDD_ID", _upddID);

                        // The loop breaks on the first non-null result other than "-3" or "-4".
                        // Otherwise it tries again, up to three times, and _result keeps the last
                        // attempt's value.
                        for (int i = 0; i < RETRY_COUNT; i++) {
                            _result = NetworkManager.sendMultipartPost(getBackupUPDDUrl(_upddID, 0), mParams, params[1]
                                    , mHandler);

                            if (_result != null && !_result.equalsIgnoreCase("-3")
                                    && !_result.equalsIgnoreCase("-4")) {
                                BRSUtil.LogI("result : " + _result);
                                break;
                            }
                            BRSUtil.LogI("CONNECTION_FAIL or SOCKET_TIME_OUT retry count :" + i);
                            // Drops NetworkManager's shared multipart connection before the next
                            // attempt.
                            NetworkManager.Multipartconn.disconnect();

                            if (_result != null) {
                                BRSUtil.LogI("error result : " + _result);
                            }
                        }
                        BRSUtil.LogNetwork("[BackupUploadTaskWithOutUI][uri:" + getBackupUPDDUrl(_upddID, 0) + "]");
                        BRSUtil.LogNetwork("[BackupUploadTaskWithOutUI][result:" + _result + "]");
                        // If the final upload reply does not parse, _code keeps the "0" obtained
                        // from server.jsp.
                        _dataSet = _parser.parse(_result);
                        if (_dataSet != null) {
                            _code = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
                        }
                    }
                }
                returnValue.code = _code;
            } catch (IOException e) {
                // An IOException from either network step is reported as "-3", the same code the
                // catch blocks in BackupUploadTask use for a general I/O failure.
                returnValue.code = "-3";
                e.printStackTrace();
            }
            return returnValue;
        }
    }

    private class BackupUploadTask extends AsyncTask<String, Void, ServerResult> {
        @Override
        protected ServerResult doInBackground(String... params) {
            ServerResult returnValue = new ServerResult();
            String _fileID;
            String _upddID;
            // Stays "-1" if the server.jsp reply does not parse, since no later step runs in that
            // case.
            String _code = "-1";
            String errMsg = null;
            String _result;
            try {
                URI _uri = getBackupInfoUri(params[0]);
                XMLParser _parser = new XMLParser();
                XMLParser.XMLDataSet _dataSet = null;
                _result = NetworkManager.getStringFromHttpPost(_uri
                        , 30000, null, null, XML_ERROR_FORMAT);
                BRSUtil.LogNetwork("[BackupUploadTask][uri:" + _uri + "]");
                BRSUtil.LogNetwork("[BackupUploadTask][result:" + _result + "]");

                _dataSet = _parser.parse(_result);

                LogUtil.d(" ############# BackupProcessManager.getInstance(mContext).mIsStartRetry : "
                        + BackupProcessManager.getInstance(mContext).mIsStartRetry);

                if (_dataSet != null) {
                    _code = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
                    if (_code.equals(BACKUP_CODE_SUCESS_DATA)) {
                        _fileID = _dataSet.getXMLDataSetFromTagName("FILE_ID").getTagValue();
                        _upddID = _dataSet.getXMLDataSetFromTagName("UPDD_ID").getTagValue();
                        mParams.put("IMORY_ID", params[0]);
                        mParams.put("FILE_ID", _fileID);
                        mParams.put("UPDD_ID", _upddID);

                        // Copies the server-issued IDs onto the caller's info object, cast to the
                        // subclass that matches its data type.
                        if (mDataInfo.getDataType() == DataInfo.DATA_INFO_TYPE.Device) {
                            DeviceBackupInfo _dbinfo = (DeviceBackupInfo) mDataInfo;
                            _dbinfo.setFileID(_fileID);
                            _dbinfo.setUPDD(_upddID);
                        } else if (mDataInfo.getDataType() == DataInfo.DATA_INFO_TYPE.App) {
                            AppBackupInfo _appInfo = (AppBackupInfo) mDataInfo;
                            _appInfo.setFileID(_fileID);
                            _appInfo.setUPDD(_upddID);
                        }

                        for (int i = 0; i < RETRY_COUNT; i++) {

                            // Set before every attempt and cleared after a failed one, so it is
                            // raised only while an upload call is running.
                            BackupProcessManager.getInstance(mContext).mIsStartRetry = true;

                            // params[2] and params[3] are the range strings built by
                            // uploadBackupFile. A non-numeric value throws NumberFormatException,
                            // which the generic catch below reports as "-3".
                            _result = NetworkManager.sendMultipartPost(getBackupUPDDUrl(_upddID, 0), mParams, params[1]
                                    , mHandler
                                    , Integer.parseInt(params[2])
                                    , Integer.parseInt(params[3])
                                    );

                            if (_result != null && !_result.equalsIgnoreCase("-3")
                                    && !_result.equalsIgnoreCase("-4")) {
                                BRSUtil.LogI("result : " + _result);
                                break;
                            }
                            BRSUtil.LogI("CONNECTION_FAIL or SOCKET_TIME_OUT retry count :" + i);
                            LogUtil.i("###### Init mIsStartRetyr = false");
                            BackupProcessManager.getInstance(mContext).mIsStartRetry = false;
                            NetworkManager.Multipartconn.disconnect();

                            if (_result != null) {
                                BRSUtil.LogI("error result : " + _result);
                            }
                        }
                        BRSUtil.LogNetwork("[BackupUploadTask][uri:" + getBackupUPDDUrl(_upddID, 0) + "]");
                        BRSUtil.LogNetwork("[BackupUploadTask][result:" + _result + "]");

                        // stop on a network or server error code
                        if (!_result.equals(BACKUP_CODE_SUCESS_DATA)) {
                            if (_result.equals("-1")
                                    || _result.equals("-2")
                                    || _result.equals("-3")
                                    || _result.equals("-4")
                                    || _result.equals("-6")
                                    || _result.equals("503")) {

                                // This path returns with msg null, and the finally block still
                                // clears the flag. Other non-success values fall through to XML
                                // parsing.
                                LogUtil.i("###### Init mIsStartRetyr = false");
                                BackupProcessManager.getInstance(mContext).mIsStartRetry = false;
                                returnValue.code = _result;
                                return returnValue;
                            }
                        }

                        // The reply is treated as XML here. If it does not parse, _code keeps the
                        // "0" from server.jsp.
                        _dataSet = _parser.parse(_result);
                        if (_dataSet != null) {
                            _code = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
                        }
                    }
                }

                LogUtil.i("###### Init mIsStartRetyr = false");
                BackupProcessManager.getInstance(mContext).mIsStartRetry = false;
            } catch (ConnectTimeoutException e) {
                _code = "-4";
                errMsg = "ConnectTimeoutException";
                e.printStackTrace();
            } catch (ConnectException e) {
                _code = "-3";
                errMsg = "ConnectException";
                e.printStackTrace();
            } catch (SocketException e) {
                _code = "-4";
                errMsg = "SocketException";
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                _code = "-4";
                errMsg = "SocketTimeoutException";
                e.printStackTrace();
            } catch (IOException e) {
                _code = "-3";
                errMsg = "IOException";
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                // ArrayIndexOutOfBoundsException is reported as "-3" but, unlike the blocks above,
                // leaves errMsg null.
                _code = "-3";
                e.printStackTrace();
            } catch (Exception e) {
                _code = "-3";
                errMsg = "Exception";
            } finally {
                // Runs on every exit, including the early return, so the flag is always false when
                // the task ends.
                BackupProcessManager.getInstance(mContext).mIsStartRetry = false;
            }
            // On the normal path errMsg is still null, and msg carries a text only when one of the
            // exceptions above was caught.
            returnValue.code = _code;
            returnValue.msg = errMsg;
            return returnValue;
        }
    }

    private class BackupListTask extends AsyncTask<String, Void, ServerResult> {

        @Override
        protected ServerResult doInBackground(String... params) {
            ServerResult returnValue = new ServerResult();
            // First of two list queries, with svcGubun "1". Both use the same SVC_DETAIL2 value,
            // and their ROW elements are collected into the same _dataList.
            URI _uri = getBackupListUri(params[0], "1", "20020001"); 
            String _result = NetworkManager.getStringFromHttpPost(_uri
                    , 30000, null, null, XML_ERROR_FORMAT);
            BRSUtil.LogNetwork("[BackupListTask][uri:" + _uri + "]");
            BRSUtil.LogNetwork("[BackupListTask][result:" + _result + "]");
            XMLParser _parser = new XMLParser();
            XMLParser.XMLDataSet _dataSet = _parser.parse(_result);
            ArrayList<XMLParser.XMLDataSet> _dataList = new ArrayList<XMLParser.XMLDataSet>();
            if (_dataSet != null) {
                XMLParser.XMLDataSet _codeDataSet = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE);
                // No ERROR_CODE means the reply holds rows. Only this first query sets the success
                // code.
                if (_codeDataSet == null) {
                    returnValue.code = BACKUP_CODE_SUCESS_DATA;
                    _dataSet.getXMLDataListFromTagName(_dataList, "ROW");
                } else {
                    returnValue.code = _codeDataSet.getTagValue();
                }
            } else {
                returnValue.code = BACKUP_CODE_ERROR_ETC;
            }
            // Second query, with svcGubun "2". It runs even when the first one failed.
            _uri = getBackupListUri(params[0], "2", "20020001"); 
            _result = NetworkManager.getStringFromHttpPost(_uri
                    , 30000, null, null, XML_ERROR_FORMAT);
            BRSUtil.LogNetwork("[BackupListTask][uri:" + _uri + "]");
            BRSUtil.LogNetwork("[BackupListTask][result:" + _result + "]");
            _dataSet = _parser.parse(_result);
            if (_dataSet != null) {
                XMLParser.XMLDataSet _codeDataSet = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE);
                // A successful second reply adds its rows without touching the code, so a failure
                // in either query keeps a non-success code.
                if (_codeDataSet == null) {
                    _dataSet.getXMLDataListFromTagName(_dataList, "ROW");
                } else {
                    returnValue.code = _codeDataSet.getTagValue();
                }
            } else {
                returnValue.code = BACKUP_CODE_ERROR_ETC;
            }

            // Returns before the local lists are cleared, so any failure in either query leaves
            // the stored device and app backup lists untouched.
            if (!BACKUP_CODE_SUCESS_DATA.equals(returnValue.code)) {
                return returnValue;
            }

            DeviceDataManager _deviceDataMgr = DeviceDataManager.getInstance();
            // Both stored lists are emptied first and rebuilt below from the merged rows, so the
            // server's list replaces the local one instead of adding to it.
            _deviceDataMgr.removeBackupDateAll();

            AppDataManager _AppDataManager = AppDataManager.getInstance(mContext);
            _AppDataManager.removeAppBackupList();

            for (int i = 0; i < _dataList.size(); i++) {
                XMLParser.XMLDataSet _dataList_item = _dataList.get(i);

                String FILE_ID = _dataList_item.getXMLDataSetFromTagName("FILE_ID").getTagValue();
                String UPDD_ID = _dataList_item.getXMLDataSetFromTagName("UPDD_ID").getTagValue();
                String FILE_NAME = _dataList_item.getXMLDataSetFromTagName("FILE_NAME").getTagValue();
                String FILE_SIZE = _dataList_item.getXMLDataSetFromTagName("FILE_SIZE").getTagValue();
                String BACKUP_DATE = _dataList_item.getXMLDataSetFromTagName("BACKUP_DATE").getTagValue();
                String BACKUP_TYPE = _dataList_item.getXMLDataSetFromTagName("BACKUP_TYPE").getTagValue();
                String CATEGORY = _dataList_item.getXMLDataSetFromTagName("CATEGORY").getTagValue();
                String SUB_CATEGORY = _dataList_item.getXMLDataSetFromTagName("SUB_CATEGORY").getTagValue();

                // Category "1" rows become device data backups and category "2" rows become app
                // backups. Rows of any other category are skipped.
                if (CATEGORY.equals("1")) {
                    String MODEL = _dataList_item.getXMLDataSetFromTagName("MODEL").getTagValue();
                    String DATA_CNT = _dataList_item.getXMLDataSetFromTagName("DATA_CNT").getTagValue();
                    // A missing count is stored as 0, so the parseInt below never receives null
                    // for this field.
                    if (DATA_CNT == null) DATA_CNT = "0";

                    ArrayList<DeviceDataManager.DeviceDataBackupGroup> datalist = _deviceDataMgr.getDataBackupListFromServerType(SUB_CATEGORY);
                    // An unrecognised SUB_CATEGORY has no matching group, so the row is logged and
                    // skipped without stopping the loop.
                    if (datalist == null)
                    {
                        Log.e("BackupServerManager", "SUB_CATEGORY = " + SUB_CATEGORY);
                        continue;
                    }
                    _deviceDataMgr.addBackupData(datalist, FILE_ID, UPDD_ID, BACKUP_TYPE
                            , Long.parseLong(BACKUP_DATE)
                            , MODEL, FILE_NAME, Long.parseLong(FILE_SIZE), Integer.parseInt(DATA_CNT));
                } else if (CATEGORY.equals("2")) {
                    String APP_NAME = _dataList_item.getXMLDataSetFromTagName("APP_NAME").getTagValue();
                    String AUTH_TYPE = _dataList_item.getXMLDataSetFromTagName("AUTH_TYPE").getTagValue();
                    String AUTH_DATA = _dataList_item.getXMLDataSetFromTagName("AUTH_DATA").getTagValue();
                    String INSTALL_DATE = _dataList_item.getXMLDataSetFromTagName("INSTALL_DATE").getTagValue();
                    String VERSION = _dataList_item.getXMLDataSetFromTagName("VERSION").getTagValue();
                    String PACKAGE = _dataList_item.getXMLDataSetFromTagName("PACKAGE").getTagValue();

                    String VERSIONCODE;
                    String VERSIONNAME;

                    // VERSION is split at the first "|". For example, "2.1|45" gives name "2.1"
                    // and code "45"; "2.1" alone gives code "0"; and "|45" also gives code "0",
                    // because the index 0 is not greater than 0.
                    int _index = VERSION.indexOf("|");
                    if (_index > 0) {
                        VERSIONNAME = VERSION.substring(0, _index);
                        VERSIONCODE = VERSION.substring(_index + 1, VERSION.length());
                    } else {
                        VERSIONNAME = VERSION;
                        VERSIONCODE = "0";
                    }

                    _AppDataManager.addBackupAppData(FILE_ID, UPDD_ID, Long.parseLong(BACKUP_DATE), Long.parseLong(INSTALL_DATE)
                            , APP_NAME, PACKAGE, Integer.parseInt(VERSIONCODE), VERSIONNAME
                            , FILE_NAME, Long.parseLong(FILE_SIZE), Integer.parseInt(AUTH_TYPE), AUTH_DATA);
                }
            }

            LogUtil.e("After backupList Size : " + _AppDataManager.getAppBackupList().size());

            return returnValue;
        }
    }

    private class SupportListTask extends AsyncTask<String, Void, ServerResult> {

        @Override
        protected ServerResult doInBackground(String... params) {

            ServerResult returnValue = new ServerResult();
            URI _uri = getSupportUri();
            // The two static XML documents are fetched with GET, while the jsp calls above use
            // POST.
            String _result = NetworkManager.getStringFromHttpGet(_uri
                    , 30000, XML_ERROR_FORMAT);
            BRSUtil.LogNetwork("[SupportListTask][uri:" + _uri + "]");
            BRSUtil.LogNetwork("[SupportListTask][result:" + _result + "]");
            XMLParser _parser = new XMLParser();
            XMLParser.XMLDataSet _dataSet = _parser.parse(_result);

            ArrayList<XMLParser.XMLDataSet> _dataList = new ArrayList<XMLParser.XMLDataSet>();

            if (_dataSet != null) {
                XMLParser.XMLDataSet _codeDataSet = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE);
                if (_codeDataSet == null) {
                    returnValue.code = BACKUP_CODE_SUCESS_DATA;
                } else {
                    returnValue.code = _codeDataSet.getTagValue();
                }

                // Rows are collected only on success. An error reply leaves the list empty, and
                // the empty check below then overrides that error code with 9999.
                if (returnValue.code.equals(BACKUP_CODE_SUCESS_DATA)) {
                    _dataSet.getXMLDataListFromTagName(_dataList, "ROW");
                }
            }

            if (_dataList.size() > 0) {

                for (int n = 0; n < _dataList.size(); n++) {

                    // addSupportInfo is called once for each ROW with that row's MODEL value.
                    BackupSettingManager _settingManager = BackupSettingManager
                            .getInstance(mContext);
                    XMLParser.XMLDataSet _listDataSet = _dataList.get(n);
                    String model = _listDataSet.getXMLDataSetFromTagName("MODEL").getTagValue();

                    BackupSettingManager.SupportInfo _supportInfo = _settingManager.addSupportInfo(model);
                    for (int i = 0; i < BACKUP_SUPPORT_LIST.length; i++) {
                        String temp = _listDataSet.getXMLDataSetFromTagName(BACKUP_SUPPORT_LIST[i]).getTagValue();

                        if (temp != null) {
                            // Only the value 1 enables a type, and any other integer disables it.
                            // A null value skips the type entirely, so no entry is added for it.
                            boolean isValide = Integer.parseInt(temp) == 1 ? true : false;
                            String type = "data";
                            String detailType = "contact";


                            if (BACKUP_SUPPORT_LIST[i].equals("APP")) {
                                type = "app";
                                detailType = "app";
                            } else if (BACKUP_SUPPORT_LIST[i].equals("ADDR")) {
                                detailType = "contact";
                            } else if (BACKUP_SUPPORT_LIST[i].equals("HISTORY")) {
                                detailType = "call";
                            } else if (BACKUP_SUPPORT_LIST[i].equals("MSG")) {
                                detailType = "message";
                            } else if (BACKUP_SUPPORT_LIST[i].equals("CALENDAR")) {
                                detailType = "calendar";
                            } else if (BACKUP_SUPPORT_LIST[i].equals("BOOKMARK")) {
                                detailType = "bookmark";

                                // On Android 6.0 (API 23) and later, bookmark backup is always
                                // marked unsupported, whatever the server says.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    isValide = false;
                                }
                            }

                            _supportInfo.addSupportDataInfo(type, detailType, isValide);
                        }
                    }
                }
            } else {
                // An empty list becomes 9999 even when the server returned its own ERROR_CODE. For
                // example, a reply carrying code 5 is reported as 9999.
                returnValue.code = BACKUP_CODE_ERROR_ETC;
            }

            return returnValue;
        }
    }

    private class ServerNoticeTask extends AsyncTask<String, Void, ServerResult> {

        @Override
        protected ServerResult doInBackground(String... params) {
            ServerResult returnValue = new ServerResult();
            URI _uri = getNoticeUri();
            String _result = NetworkManager.getStringFromHttpGet(_uri
                    , 30000, XML_ERROR_FORMAT);
            BRSUtil.LogNetwork("[ServerNoticeTask][uri:" + _uri + "]");
            BRSUtil.LogNetwork("[ServerNoticeTask][result:" + _result + "]");
            XMLParser _parser = new XMLParser();
            XMLParser.XMLDataSet _dataSet = _parser.parse(_result);
            if (_dataSet != null) {
                XMLParser.XMLDataSet _codeDataSet = _dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE);
                // A notice reply without ERROR_CODE is treated as success, and its four fields are
                // read.
                if (_codeDataSet == null) {
                    returnValue.code = BACKUP_CODE_SUCESS_DATA;
                } else {
                    returnValue.code = _codeDataSet.getTagValue();
                }

                if (returnValue.code.equals(BACKUP_CODE_SUCESS_DATA)) {
                    String BEGIN = _dataSet.getXMLDataSetFromTagName("BEGIN").getTagValue();
                    String END = _dataSet.getXMLDataSetFromTagName("END").getTagValue();
                    String TITLE = _dataSet.getXMLDataSetFromTagName("TITLE").getTagValue();
                    String MSG = _dataSet.getXMLDataSetFromTagName("MSG").getTagValue();

                    BackupProcessManager _backupProcessMgr = BackupProcessManager
                            .getInstance(mContext);
                    // The notice window and text are stored in BackupProcessManager, and the
                    // listener receives only the code.
                    _backupProcessMgr.setServerNotiInfo(BEGIN, END, TITLE, MSG);
                }
            }
            return returnValue;
        }
    }
}
