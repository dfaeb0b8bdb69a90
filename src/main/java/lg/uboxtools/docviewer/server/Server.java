/*
 * Sends one request to the document server through Ion and delivers the outcome to an ICallBack.
 * The command type picks the URL, form or multipart encoding, the identity parameters added, the
 * response class, and the success code. The text reply is parsed from XML with GsonXml into a
 * Response subclass. A transport failure goes to onException. A missing or unparsed reply, or a
 * code other than the expected one, goes to onError; otherwise onSuccess receives the parsed
 * object.
 */
package lg.uboxtools.docviewer.server;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.List;

import lg.uboxtools.common.CommonUtils;
import com.koushikdutta.async.future.FutureCallback;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import com.koushikdutta.ion.Ion;
import lg.uboxtools.docviewer.server.ion.IonLog;
import com.koushikdutta.ion.builder.Builders;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import lg.uboxtools.docviewer.server.parser.gsonxml.XmlParserCreator;
import lg.uboxtools.docviewer.server.request.base.Request;
import lg.uboxtools.docviewer.server.request.constant.RequestUrl;
import lg.uboxtools.docviewer.server.response.CutDocImageUploadResponse;
import lg.uboxtools.docviewer.server.response.CutDocUpSvrInfoResponse;
import lg.uboxtools.docviewer.server.response.DeleteRecentListResponse;
import lg.uboxtools.docviewer.server.response.DocPageListResponse;
import lg.uboxtools.docviewer.server.response.NoteListResponse;
import lg.uboxtools.docviewer.server.response.RecordDocListResponse;
import lg.uboxtools.docviewer.server.response.ScrapDeleteResponse;
import lg.uboxtools.docviewer.server.response.ScrapImageUploadResponse;
import lg.uboxtools.docviewer.server.response.ScrapListResponse;
import lg.uboxtools.docviewer.server.response.ScrapRegistResponse;
import lg.uboxtools.docviewer.server.response.ScrapUpSvrInfoResponse;
import lg.uboxtools.docviewer.server.response.SetBookmarkResponse;
import lg.uboxtools.docviewer.server.response.SetFavoriteResponse;
import lg.uboxtools.docviewer.server.response.SetLastReadDateResponse;
import lg.uboxtools.docviewer.server.response.SetMemoResponse;
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.server.response.UserTagRegistResponse;
import lg.uboxtools.docviewer.server.response.ViewDocResponse;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Server {
	public static final int SERVER_DEFAULT_TIME_OUT = 30 * 1000;

	/**
	 * When this text appears anywhere in the raw reply, CR and LF characters are stripped before
	 * parsing.
	 */
	public static final String SERVER_ERROR_CODE_INVALID_SESSION = "20006";

	public static void request(Context context, final int cmdType, Request requestData, final ICallBack callBack) {

		if (LogUtil.getDebug() == 1)
			IonLog.debug = true;
		else
			IonLog.debug = false;

		// 세션 파라메터 사용 여부
		boolean usingHeader = PrefSetting.getPrefValue(context, "PREF_DOC_HIDDEN_SERVER_REQUEST_PARAM", true);

		// Null request data or a null parameter list returns without any callback being invoked.
		if (requestData == null || requestData.mNameValuePairs == null)
			return;
		// Identity parameters below are appended to the request's own list, so sending the same
		// Request object twice adds them twice.
		List<NameValuePair> data = requestData.mNameValuePairs;
		String requestUrl = "";
		boolean multipart = isMultipartUpload(cmdType);

		// Commands 11 and 13 (uploads) go to the host and path carried in the request; all others
		// use the URL that RequestUrl maps to the command.
		if (multipart) {
			requestUrl = "http://" + requestData.mHostName + requestData.mAddress;
		} else {
			requestUrl = RequestUrl.get(context, cmdType);
		}

		LogUtil.i("############### requestUrl : " + requestUrl);
		// The preference defaults to true. Commands 10 to 12 then send a decoded imoryId, 13 sends
		// it as stored, and others send session type, session id and user id. With the preference
		// off, every command sends only the decoded imoryId.
		if (usingHeader) {
			if (cmdType == 10 || cmdType == 11) {
				data.add(new BasicNameValuePair("imoryId", Tools.decodingString(CommonUtils.getMyImoryId(context), "UTF-8")));
			} else if (cmdType == 12) {
				data.add(new BasicNameValuePair("imoryId", Tools.decodingString(CommonUtils.getMyImoryId(context), "UTF-8")));
			} else if (cmdType == 13) {
				data.add(new BasicNameValuePair("imoryId", CommonUtils.getMyImoryId(context)));
			} else {
				data.add(new BasicNameValuePair("sessiontype", CommonUtils.getSessionType(context)));
				data.add(new BasicNameValuePair("sessionid", CommonUtils.getSessionID(context)));
				data.add(new BasicNameValuePair("userid", CommonUtils.getUserID(context)));
			}
		} else {
			data.add(new BasicNameValuePair("imoryId", Tools.decodingString(CommonUtils.getMyImoryId(context), "UTF-8")));
		}

		Builders.Any.B b = Ion.with(context, requestUrl);
		// Tags the request with the command type as its Ion group.
		b.group(cmdType);
		for (NameValuePair nv : data) {
			String key = nv.getName();
			String value = nv.getValue();
			if (multipart) {
				// In multipart mode the value of "upload_file" is a local file path, sent as a
				// file part; every other pair becomes a text part.
				if ("upload_file".equals(key)) {
					b.setMultipartFile(key, new File(value));
				} else {
					b.setMultipartParameter(key, value);
				}
			} else {
				b.setBodyParameter(key, value);
			}
		}

		b.setTimeout(SERVER_DEFAULT_TIME_OUT); // timeOut 30초로 설정함
		b.asString().setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String returnResult) {
				// A transport error skips parsing entirely and is reported only through
				// onException.
				if (e != null) {
					if (callBack != null) {
						callBack.onException(cmdType, e);
					}
				} else {
					String resultXML = returnResult;

					Response res = null;
					// Parse exceptions are printed and leave res null, so they reach the caller as
					// onError with code -1 and "response is null".
					try {
						res = parseResponse(resultXML, cmdType);
					} catch (JsonSyntaxException e1) {
						e1.printStackTrace();
					} catch (JsonIOException e1) {
						e1.printStackTrace();
					}

					// Commands 12 and 13 count 10000 as success; every other command expects 0.
					int successCode = 0;
					if (cmdType == 12 || cmdType == 13) {
						successCode = 10000;
					}

					if (res == null) {
						if (callBack != null)
							callBack.onError(cmdType, -1, "response is null");
					} else if (res.code == successCode) {
						if (callBack != null)
							callBack.onSuccess(cmdType, res);
					} else {
						if (callBack != null)
							callBack.onError(cmdType, res.code, res.msg);
					}
				}
			}
		});
	}

	/**
	 * True only for commands 11 and 13.
	 */
	private static boolean isMultipartUpload(int cmdType) {
		boolean result = false;
		switch (cmdType) {
		case 11:
		case 13:
			result = true;
			break;
		}

		return result;
	}

	/**
	 * Maps the command type to its response class and deserializes the XML. A null reply, or a
	 * command with no case here (such as 6), returns null.
	 */
	private static Response parseResponse(String xml, int cmdType) throws JsonSyntaxException, JsonIOException {
		Response res = null;
		String resultXML = xml;
		if (resultXML != null) {
			if (resultXML.contains(SERVER_ERROR_CODE_INVALID_SESSION)) {
				resultXML = resultXML.replace("\r", "");
				resultXML = resultXML.replace("\n", "");
			}

			IonLog.e("resultXML => " + resultXML);
			GsonXml gsonXml = createGson();
			switch (cmdType) {
			case 0:
				res = gsonXml.fromXml(resultXML, ScrapRegistResponse.class);
				break;
			case 1:
				res = gsonXml.fromXml(resultXML, ScrapDeleteResponse.class);
				break;
			case 2:
				// user_tag_id가 없는 user_tags 제거
				int startPosInXml = 0;
				int endTagIndex = 0;
				do {
					int startTagIndex = resultXML.indexOf("<user_tags>", startPosInXml);
					int checkIndex = resultXML.indexOf("<user_tag_id>", startTagIndex);
					endTagIndex = resultXML.indexOf("</user_tags>", startTagIndex);

					if (startTagIndex >= 0) {
						// A negative checkIndex means no id follows anywhere; an index past the
						// end tag means the id belongs to a later block.
						if (checkIndex > endTagIndex || checkIndex < 0)
						{
							String prevXml = resultXML.substring(0, startTagIndex);
							String postXml = resultXML.substring(endTagIndex + "</user_tags>".length());

							resultXML = prevXml + postXml;
							// After cutting, the following content now begins at startTagIndex, so
							// the search restarts there instead of skipping ahead.
							startPosInXml = startTagIndex;
						} else
						{
							startPosInXml = endTagIndex;
						}
					} else {
						break;
					}
				} while (endTagIndex >= 0);
				res = gsonXml.fromXml(resultXML, ScrapListResponse.class);
				break;
			case 3:
				res = gsonXml.fromXml(resultXML, SetBookmarkResponse.class);
				break;
			case 4:
				res = gsonXml.fromXml(resultXML, DocPageListResponse.class);
				break;
			case 5:
				res = gsonXml.fromXml(resultXML, RecordDocListResponse.class);
				break;
			case 7:
				res = gsonXml.fromXml(resultXML, DeleteRecentListResponse.class);
				break;
			case 8:
				res = gsonXml.fromXml(resultXML, ViewDocResponse.class);
				break;

			case 9:
				res = gsonXml.fromXml(resultXML, SetLastReadDateResponse.class);
				break;

			case 10:
				res = gsonXml.fromXml(resultXML, ScrapUpSvrInfoResponse.class);
				break;
			case 11:
				res = gsonXml.fromXml(resultXML, ScrapImageUploadResponse.class);
				break;
			case 12:
				res = gsonXml.fromXml(resultXML, CutDocUpSvrInfoResponse.class);
				break;
			case 13:
				res = gsonXml.fromXml(resultXML, CutDocImageUploadResponse.class);
				break;

			case 14:
				res = gsonXml.fromXml(resultXML, SetMemoResponse.class);
				break;

			case 16:
				res = gsonXml.fromXml(resultXML, UserTagListResponse.class);
				break;

			case 17:
				res = gsonXml.fromXml(resultXML, UserTagRegistResponse.class);
				break;

			// Commands 17 and 18 share one response class.
			case 18:
				res = gsonXml.fromXml(resultXML, UserTagRegistResponse.class);
				break;

			case 20:
				res = gsonXml.fromXml(resultXML, NoteListResponse.class);
				break;

			// These five commands all parse into SetFavoriteResponse.
			case 15:
			case 19:
			case 21:
			case 22:
			case 23:
				res = gsonXml.fromXml(resultXML, SetFavoriteResponse.class);
				break;
			}
		}

		return res;
	}

	private static String insertUserTagIds(String resultXML) {
		String fullXml;
		String prevXml = resultXML.substring(0, resultXML.lastIndexOf("user_tags>") - 10);
		String postXml = resultXML.substring(resultXML.lastIndexOf("user_tags>") - 10, resultXML.length());

		fullXml = prevXml + "<user_tag_id></user_tag_id>" + postXml;

		LogUtil.d("fullXml : " + fullXml);
		return fullXml;
	}

	/**
	 * Shared parser factory for GsonXml with namespace processing on; any factory failure is
	 * rethrown unchecked, so it escapes parseResponse rather than being caught as a JSON error.
	 */
	private static final XmlParserCreator PARSER_CREATOR = new XmlParserCreator() {
		@Override
		public XmlPullParser createParser() {
			try {

				XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserFactory.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				return parser;

			} catch (Exception e) {

				throw new RuntimeException(e);
			}
		}
	};

	private static GsonXml createGson() {
		return createGson(false);
	}

	/**
	 * A new GsonXml is built per parse. Skipping the root element lets its children map directly
	 * to Response fields, and same-named sibling elements are read as lists.
	 */
	private static GsonXml createGson(boolean namespaces) {

		return new GsonXmlBuilder()
				.setXmlParserCreator(PARSER_CREATOR)
				.setPrimitiveArrays(true)
				.setSameNameLists(true)
				.setSkipRoot(true)
				.create();

	}
}
