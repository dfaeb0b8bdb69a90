/*
 * Saves web pages as scraps and uploads scrap images in the background, driven by start intents.
 * For a page, a worker thread reads the title and a preview image from the page's meta tags and
 * opens an edit screen. It then waits for a GET_SCRAP_TITLE broadcast with the edited title and
 * tag ids before registering the scrap with the server. For images, a worker thread asks the
 * server for an upload host and then sends the thumbnail and the full image. Results go back as
 * broadcasts, and mDetailUrl, mHostUrl, mTitle and mUserTagIds are shared by the threads, the
 * receiver and the server callbacks.
 */
package lg.uboxtools.docviewer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.docviewer.server.Server;
import com.koushikdutta.async.future.FutureCallback;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import com.koushikdutta.ion.Ion;
import lg.uboxtools.docviewer.server.request.ScrapImageUploadRequest;
import lg.uboxtools.docviewer.server.request.ScrapRegistRequest;
import lg.uboxtools.docviewer.server.request.ScrapUpSvrInfoRequest;
import lg.uboxtools.docviewer.server.response.ScrapImageUploadResponse;
import lg.uboxtools.docviewer.server.response.ScrapRegistResponse;
import lg.uboxtools.docviewer.server.response.ScrapUpSvrInfoResponse;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.ui.activity.DummyActivity;
import lg.uboxtools.docviewer.ui.activity.UploadScrapActivity;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class UploadScrapService extends Service {

    /**
     * Title read from the page, or the host name when none is found; the edited title from the
     * broadcast later replaces it.
     */
    private String mTitle;
    /**
     * Set in onCreate; Ion uses it to load the preview image.
     */
    Context        mContext;
    /**
     * Created and registered on the first matching start command, and unregistered in onDestroy.
     */
    ScrapTitleReceiver mScrapTitleReceiver;

    /**
     * Action the edit screen broadcasts with the final title and tag ids; the receiver listens
     * only for this action.
     */
    public static final String GET_SCRAP_TITLE = "lg.uboxtools.GET_SCRAP_TITLE";

    /**
     * Written by RegisterScrapThread's constructor and read by the receiver when it registers the
     * scrap, so a newer page request replaces the values of an older one.
     */
    private String mDetailUrl;
    private String mHostUrl;
    /**
     * Tag ids from the latest GET_SCRAP_TITLE broadcast, read only when the registration succeeds.
     */
    private ArrayList<String> mUserTagIds;
    /**
     * True while a registration request is pending, so title broadcasts that arrive meanwhile
     * start no second request.
     */
    private boolean isCalledScrapTitleReceiver = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        // Null when no matching start intent ever arrived; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        if (mScrapTitleReceiver != null) {
            unregisterReceiver(mScrapTitleReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("onStartCommand()");
        // A null intent or any other action starts no work.
        if (intent != null && "lg.uplusbox.docviewer.action.UPLOAD_SCRAP_SERVICE".equals(intent.getAction())) {
            //register getscraptitle receiver, once for the service's life
            if (mScrapTitleReceiver == null) {
                mScrapTitleReceiver = new ScrapTitleReceiver();
                // On API 33 and above the receiver is registered as not exported, so it only gets
                // this app's broadcasts.
                if(Build.VERSION.SDK_INT >= 33) {
                	registerReceiver(mScrapTitleReceiver, new IntentFilter(GET_SCRAP_TITLE), Context.RECEIVER_NOT_EXPORTED);
                } else {
                	registerReceiver(mScrapTitleReceiver, new IntentFilter(GET_SCRAP_TITLE));
                }
            }

            // A missing flag means a page scrap; image widths and heights default to 0 when
            // absent.
            boolean isImageUpload = intent.getBooleanExtra("EXTRA_IS_IMAGE_UPLOAD", false);
            LogUtil.d("isImageUpload : " + isImageUpload);
            if(!isImageUpload){
                String detailUrl = intent.getStringExtra("EXTRA_DETAIL_URL");
                String hostUrl = getHostUrl(detailUrl);
                RegisterScrapThread registerScrapThread = new RegisterScrapThread(detailUrl, hostUrl);
                registerScrapThread.start();
            }else{
                boolean isCalledViewer = intent.getBooleanExtra("EXTRA_IS_CALLED_VIEWER", false);
                String scrapId = intent.getStringExtra("EXTRA_SCRAP_ID");
                String fullImgPath = intent.getStringExtra("EXTRA_FULL_IMG_PATH");
                int fullImgWidth = intent.getIntExtra("EXTRA_FULL_IMG_WIDTH", 0);
                int fullImgHeight = intent.getIntExtra("EXTRA_FULL_IMG_HEIGHT", 0);
                String thumbImgPath = intent.getStringExtra("EXTRA_THUMB_IMG_PATH");
                int thumbImgWidth = intent.getIntExtra("EXTRA_THUMB_IMG_WIDTH", 0);
                int thumbImgHeight = intent.getIntExtra("EXTRA_THUMB_IMG_HEIGHT", 0);
                UploadtScrapImgThread uploadtScrapImgThread = new UploadtScrapImgThread(isCalledViewer, scrapId, fullImgPath, fullImgWidth, fullImgHeight, thumbImgPath, thumbImgWidth, thumbImgHeight);
                uploadtScrapImgThread.start();
            }
        }
        // If the process is killed, the system does not restart the service for this request.
        return START_NOT_STICKY;
    }

    /**
     * show edit scrap dialog
     */
    private void showScrapEditDialog() {
        // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
        // required. CLEAR_TOP brings an existing DummyActivity in the task forward instead of
        // stacking another one.
        Context context = getApplicationContext();
        Intent intent = new Intent(context, DummyActivity.class);
        intent.putExtra("EXTRA_SCRAP_TITLE", mTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private class RegisterScrapThread extends Thread{
        /**
         * Stores the URLs in service fields rather than in the thread, because the receiver reads
         * them later to register the scrap.
         */
        public RegisterScrapThread(String detailUrl, String hostUrl){
            mDetailUrl = detailUrl;
            mHostUrl = hostUrl;
        }

        @Override
        public void run() {
            // The network fetch runs here, off the main thread; a null title means the page could
            // not be read or had no og:title.
            mTitle = getScrapTitle(mDetailUrl);
            if (mTitle == null) {
                mTitle = mHostUrl;
            }
            showScrapEditDialog();
        }
    }

    /**
     * url subString
     * @param detailUrl
     * @return hostUrl
     */
    private String getHostUrl(String detailUrl) {
        String hostUrl = detailUrl;
        if (hostUrl.startsWith("http://")) {
            hostUrl = hostUrl.substring("http://".length());
        } else if (hostUrl.startsWith("https://")) {
            hostUrl = hostUrl.substring("https://".length());
        }

        if (hostUrl.contains("/")) {
            hostUrl = hostUrl.substring(0, hostUrl.indexOf("/"));
        }

        return hostUrl;
    }

    /**
     * get scrap title
     * @param detailUrl
     * @return title
     */
    private String getScrapTitle(String detailUrl) {
        String title = null;
        String imgUrl = null;
        try {
            boolean isEUCKR_Encoding = false;
            // The first pass uses Jericho's own encoding detection, only to find the charset the
            // page declares.
            Source source = new Source(new URL(detailUrl));
            source.fullSequentialParse();
            List<Element> allElement = source.getAllElements("meta");

            // The first meta tag whose charset is EUC-KR or UTF-8 decides; meta tags with no
            // charset or another value are skipped.
            for(int i = 0 ; i < allElement.size() ; i ++){
                Element meta = allElement.get(i);
                String charset = meta.getAttributeValue("charset");
                LogUtil.d("################### charset : " + charset);
                if(charset != null && charset.equalsIgnoreCase("EUC-KR")){
                    isEUCKR_Encoding = true;
                    break;
                }else if(charset != null && charset.equalsIgnoreCase("UTF-8")){
                    isEUCKR_Encoding = false;
                    break;
                }
            }

            // if this document is encoded in EUC-KR, parse it again
            if(isEUCKR_Encoding){
                URL url = new URL(detailUrl);
                InputStream html = url.openStream();
                source = new Source(new InputStreamReader(html, "euc-kr"));
                source.fullSequentialParse();
                allElement = source.getAllElements("meta");
            }

            // There is no break, so when a page has several og:title or og:image tags the last one
            // wins.
            for(int i = 0 ; i < allElement.size() ; i ++){
                Element meta = allElement.get(i);
                String prop = meta.getAttributeValue("property");
                if(prop != null && prop.equals("og:title")){
                    title = meta.getAttributeValue("content");
                }else if(prop != null && prop.equals("og:image")){
                    String encodedImgUrl = meta.getAttributeValue("content");
                    imgUrl = encodedImgUrl;
                }
            }
            LogUtil.d("title : " + title);
            // Only &quot; is turned back into a quote mark; other entities stay as they are.
            if(title != null && title.contains("&quot;")){
                title = title.replace("&quot;", "\"");
            }
            LogUtil.d("####### title : " + title);

            LogUtil.d("======>[META] imgUrl : " + imgUrl);
            // Without an og:image, only the first img element is examined.
            if(imgUrl == null || (imgUrl != null && imgUrl.length() <=0)){

                // fall back to the first img element
                allElement = source.getAllElements("img");
                for(int i = 0 ; i < allElement.size() ; i ++){
                    Element img = allElement.get(i);
                    LogUtil.d("### imgElement : " + img);
                    imgUrl = img.getAttributeValue("src");
                    LogUtil.d("======> [IMG][getAttributeValue-src] imgUrl : " + imgUrl);

                    // A src that is missing or does not start with http, such as a relative path,
                    // is replaced by data-src, which may itself be null.
                    if(imgUrl == null ||
                            (imgUrl != null && (!imgUrl.startsWith("http") && !imgUrl.startsWith("https")))){
                        imgUrl = img.getAttributeValue("data-src");
                    }
                    LogUtil.d("======> [IMG][getAttributeValue-data-src] imgUrl : " + imgUrl);
                    break;
                }
            }

            // The image is fetched asynchronously, so the title is returned before the callback
            // runs; a failed download leaves the activity's thumbnail unchanged, while no usable
            // URL clears it.
            if(imgUrl != null && (imgUrl.startsWith("http") || imgUrl.startsWith("https"))){
                Ion.with(mContext, imgUrl)
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                LogUtil.d(" ### Ion.with onComplete() bitmap : " + result);
                                if(e == null && result != null){
                                    UploadScrapActivity.setCaptureThumbBitmap(result);
                                }
                            }
                        });
            }else{
                UploadScrapActivity.setCaptureThumbBitmap(null);
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
            title = null;
        } catch (IOException e) {
            e.printStackTrace();
            title = null;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            title = null;
        }

        return title;
    }

    /**
     * Receives the edited title and chosen tag ids from the edit screen and starts the
     * registration.
     */
    class ScrapTitleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                if (data.getAction().equals(GET_SCRAP_TITLE)) {
                    // These fields are overwritten on every broadcast, even one that arrives while
                    // a registration is still pending.
                    mTitle = data.getStringExtra("EXTRA_SCRAP_TITLE");
                    mUserTagIds = data.getStringArrayListExtra("EXTRA_SCRAP_ADD_USER_TAGS");

                    LogUtil.d("mUserTagIds : " + String.valueOf(mUserTagIds));

                    //check already called title
                    if(!isCalledScrapTitleReceiver){
                        isCalledScrapTitleReceiver = true;
                        registerScrapUrl(mTitle, mHostUrl, mDetailUrl);
                    }
                }
            }
        }
    }

    /**
     * scrap title registering to server
     */
    private void registerScrapUrl(final String title, String hostUrl, final String detailUrl) {
        // The title is URL-encoded as EUC-KR, so a space becomes "+"; if that charset is
        // unsupported, the raw title is sent.
        String encTitle = title;
        try {
            encTitle = URLEncoder.encode(title, "EUC-KR");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        ScrapRegistRequest request = new ScrapRegistRequest(encTitle, hostUrl, detailUrl);
        // Command type 0 tags this request, and every callback ignores other types.
        Server.request(UploadScrapService.this, 0, request, new ICallBack() {

            @Override
            public void onSuccess(int cmdType, Response response) {
                // Each outcome clears the pending flag so the next title broadcast can register
                // again.
                isCalledScrapTitleReceiver = false;

                if (cmdType == 0) {
                    ScrapRegistResponse scrapRegResp = (ScrapRegistResponse) response;
                    // Tag ids are read from the field now rather than when the request was sent,
                    // and error code 0 marks success.
                    sendScraRegistResult(detailUrl, scrapRegResp.scrap_id, mUserTagIds, 0, null);
                }
            }

            @Override
            public void onProgress(int cmdType, int rate, int total) {

            }

            @Override
            public void onException(int cmdType, Exception e) {
                isCalledScrapTitleReceiver = false;
                if (cmdType == 0) {
                    // Code -1 marks a local exception, as distinct from an error code returned by
                    // the server.
                    sendScraRegistResult(detailUrl, null, null, -1, e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(int cmdType, int errorCode, String errorMsg) {
                isCalledScrapTitleReceiver = false;
                if (cmdType == 0) {
                    sendScraRegistResult(detailUrl, null, null, errorCode, errorMsg);
                }
            }

        });
    }

    /**
     * Broadcasts SCRAP_REGISTER_RESULT; on failure the scrap id and tag ids are null.
     */
    private void sendScraRegistResult(String detailUrl, String scrapId, ArrayList<String> userTagIds, int errorCode, String errorMsg){
        Intent i = new Intent();
        i.setAction("lg.uplusbox.docviewer.action.SCRAP_REGISTER_RESULT");
        i.putExtra("EXTRA_DETAIL_URL", detailUrl);
        i.putExtra("EXTRA_SCRAP_ID", scrapId);
        i.putStringArrayListExtra("EXTRA_SCRAP_ADD_USER_TAGS", userTagIds);

        LogUtil.d("userTagIds : " + userTagIds);
        i.putExtra("EXTRA_ERROR_CODE", errorCode);
        i.putExtra("EXTRA_ERROR_MSG", errorMsg);

        sendBroadcast(i);
    }

    /**
     * Moves the upload work off the main thread; run only requests the upload server info, and the
     * uploads follow from its callback.
     */
    private class UploadtScrapImgThread extends Thread{
        private boolean mIsCalledViewer;
        private String mScrapId;
        private String mFullImgPath;
        private int    mFullImgWidth;
        private int    mFullImgHeight;
        private String mThumbImgPath;
        private int    mThumbImgWidth;
        private int    mThumbImgHeight;

        public UploadtScrapImgThread(boolean isCalledViewer,
                                     String scrapId,
                                     String fullImgPath,
                                     int fullImgWidth,
                                     int fullImgHeight,
                                     String thumbImgPath,
                                     int thumbImgWidth,
                                     int thumbImgHeight){
            mIsCalledViewer = isCalledViewer;
            mScrapId = scrapId;
            mFullImgPath = fullImgPath;
            mFullImgWidth = fullImgWidth;
            mFullImgHeight = fullImgHeight;
            mThumbImgPath = thumbImgPath;
            mThumbImgWidth = thumbImgWidth;
            mThumbImgHeight = thumbImgHeight;
        }

        @Override
        public void run() {
            reqScrpImgSvrInfo(mIsCalledViewer, mScrapId, mFullImgPath, mFullImgWidth, mFullImgHeight,
                    mThumbImgPath, mThumbImgWidth, mThumbImgHeight);
        }
    }

    /**
     * request upload server information, then upload the thumbnail and full images
     */
    private void reqScrpImgSvrInfo(final boolean isCalledViewer, final String scrapId,
                                   final String fullImgPath, final int fullImgWidth, final int fullImgHeight,
                                   final String thumbImgPath, final int thumbImgWidth, final int thumbImgHeight){
        // File.length returns 0 for a missing file, so a missing image adds nothing to the
        // declared size. Example: 120000 and 8000 bytes give "128000".
        File fullImgFile = new File(fullImgPath);
        File thumbImgFile = new File(thumbImgPath);
        String upload_size = Long.toString(fullImgFile.length() + thumbImgFile.length());

        // Command type 10 identifies the server-info request in the callbacks below.
        ScrapUpSvrInfoRequest request = new ScrapUpSvrInfoRequest("1", upload_size);
        Server.request(UploadScrapService.this, 10, request, new ICallBack() {

            @Override
            public void onSuccess(int cmdType, Response response) {
                if (cmdType == 10) {
                    ScrapUpSvrInfoResponse scrapUpSvrResp = (ScrapUpSvrInfoResponse) response;
                    // Errors at this step are broadcast only when the viewer started the upload.
                    if(scrapUpSvrResp.dtserver == null){
                        if(isCalledViewer){
                            sendScraImgUploadResult(null, -1, "host param is null");
                        }
                    }else{
                        String host = scrapUpSvrResp.dtserver.host;
                        String address = scrapUpSvrResp.dtserver.address;
                        String svr_id = scrapUpSvrResp.dtserver.svr_id;

                        // Both uploads need all three server fields. The thumbnail request is
                        // issued before the full-image request, and each has its own callback that
                        // deletes its file.
                        if(host == null || address == null || svr_id == null){
                            if(isCalledViewer){
                                sendScraImgUploadResult(null, -1, "host param is null");
                            }
                        }else{
                            //upload thumbnail first
                            uploadScrapImage(isCalledViewer, true, host, address, svr_id, scrapId, thumbImgPath, thumbImgWidth, thumbImgHeight);
                            //upload screen
                            LogUtil.d("=========> fullImgPath : " + fullImgPath);
                            uploadScrapImage(isCalledViewer, false, host, address, svr_id, scrapId, fullImgPath, fullImgWidth, fullImgHeight);
                        }
                    }
                }
            }

            @Override
            public void onProgress(int cmdType, int rate, int total) {

            }

            @Override
            public void onException(int cmdType, Exception e) {
                if (cmdType == 10) {
                    if(isCalledViewer){
                        sendScraImgUploadResult(null, -1, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onError(int cmdType, int errorCode, String errorMsg) {
                if (cmdType == 10) {
                    if(isCalledViewer){
                        sendScraImgUploadResult(null, errorCode, errorMsg);
                    }
                }
            }

        });
    }

    /**
     * upload scrap image
     * @param isThumbImg true for the thumbnail, false for the full image
     * @param upload_file path of the image file, deleted after the request finishes
     */
    private void uploadScrapImage(final boolean isCalledViewer, final boolean isThumbImg,
                                  String hostName, String address, String svr_id,
                                  String scrap_id, final String upload_file, int upload_width, int upload_height){
        //scrap_id + _img_type + . + ext
        String img_type = "1";
        // The name is the scrap id, the image type and ".jpg". Example: scrap id "abc" gives type
        // "1" and "abc_1.jpg" for the full image, or type "2" and "abc_2.jpg" for the thumbnail.
        String upload_name = scrap_id + "_" + 1 + ".jpg";
        if(isThumbImg){
            img_type = "2";
            upload_name = scrap_id + "_" + 2 + ".jpg";
        }
        // The size is read now, before a callback deletes the file.
        String upload_size = Long.toString(new File(upload_file).length());

        ScrapImageUploadRequest request = new ScrapImageUploadRequest(hostName,
                address, svr_id, scrap_id, img_type, upload_name,
                upload_size, Integer.toString(upload_width), Integer.toString(upload_height),
                upload_file, Tools.getCurNetworkType(UploadScrapService.this));
        // Command type 11 identifies image uploads; the thumbnail and full-image requests share it
        // and are told apart only by isThumbImg.
        Server.request(UploadScrapService.this, 11, request, new ICallBack() {

            @Override
            public void onSuccess(int cmdType, Response response) {
                // On success, only the full image's reply is broadcast, and only for viewer
                // uploads, so a successful thumbnail upload sends nothing.
                if (cmdType == 11) {
                    if(isCalledViewer){
                        if(!isThumbImg){ //only full screen image
                            ScrapImageUploadResponse scrapImgUpResp = (ScrapImageUploadResponse) response;
                            sendScraImgUploadResult(scrapImgUpResp, 0, null);
                        }

                    }

                    LogUtil.i("############### upload_file : " + upload_file);
                    // The local file is deleted once its request finishes, whether it succeeded or
                    // failed.
                    File f = new File(upload_file);
                    if(f.exists()){
                        f.delete();
                    }
                }
            }

            @Override
            public void onProgress(int cmdType, int rate, int total) {

            }

            @Override
            public void onException(int cmdType, Exception e) {
                if (cmdType == 11) {
                    // Unlike the success path, failures are broadcast for both images and whatever
                    // the value of isCalledViewer, so one upload job can send two error
                    // broadcasts.
                    sendScraImgUploadResult(null, -1, e.getLocalizedMessage());
                    File f = new File(upload_file);
                    if(f.exists()){
                        f.delete();
                    }
                }
            }

            @Override
            public void onError(int cmdType, int errorCode, String errorMsg) {
                if (cmdType == 11) {
                    sendScraImgUploadResult(null, errorCode, errorMsg);
                    File f = new File(upload_file);
                    if(f.exists()){
                        f.delete();
                    }
                }
            }

        });
    }

    /**
     * The scrap id and image URL are added only when a reply is given, and error code 0 goes with
     * a success.
     */
    private void sendScraImgUploadResult(ScrapImageUploadResponse scrapImgUpResp, int errorCode, String errorMsg){
        Intent i = new Intent();
        i.setAction("lg.uplusbox.docviewer.action.SCRAP_IMG_UPLOAD_RESULT");

        if(scrapImgUpResp != null){
            i.putExtra("EXTRA_SCRAP_ID", scrapImgUpResp.scrap_id);
            i.putExtra("EXTRA_IMG_URL", scrapImgUpResp.img_url);
        }

        i.putExtra("EXTRA_ERROR_CODE", errorCode);
        i.putExtra("EXTRA_ERROR_MSG", errorMsg);
        sendBroadcast(i);
    }


}
