/*
 * Performs HTTP transfers for backup data: it fetches response bodies as strings with Apache
 * HttpClient, downloads files through HttpClient POST or HttpURLConnection GET, and uploads files
 * as multipart/form-data written by hand onto an HttpURLConnection. All members are static, so
 * every caller shares the cancel flags and the last client or connection stored in the public
 * static fields. Transfer methods report progress either to an Android Handler through
 * Utils.sendHandleMessage or to DataTransferServerInterface.onProgress. Most of them return a
 * string: either the server body with CR and LF removed, or a short negative code such as "-2"
 * after a cancel. A cancel is requested by setting one of the static flags, which most transfer
 * loops check between chunks.
 */
package lg.uboxtools.backup.network;

import android.os.Handler;
import android.util.Log;

import com.valdafen.BRService.Util.BRSUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.transfer.DataTransferServerInterface;
import lg.uboxtools.docviewer.util.log.LogUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The suppression covers the Apache HttpClient classes and the one-argument URLEncoder.encode,
 * which are deprecated APIs.
 */
@SuppressWarnings("deprecation")
public class NetworkManager {

	/**
	 * Timeouts are in milliseconds and all are 30 seconds. The media ones are used by the two
	 * media transfer methods, HTTP_TIMEOUT_READ by the HttpClient methods and
	 * getHttpURLConnection, and HTTP_TIMEOUT_MULTIPART as the multipart connect timeout.
	 */
	public static final int HTTP_TIMEOUT_DEFAULT = 30000;
	public static final int HTTP_TIMEOUT_CONNECTION_MEDIA = 30000;
	public static final int HTTP_TIMEOUT_READ_MEDIA = 30000;
	public static final int HTTP_TIMEOUT_READ = 30000;
	public static final int HTTP_TIMEOUT_MULTIPART = 30000;
	public static final int HTTP_TIMEOUT_MEDIA = 30000;
	/**
	 * Sent as the User-Agent by getStringFromHttpPost, by both downloadFileFromHttpPostAPI methods
	 * and by the two HttpURLConnection downloads.
	 */
	private static final String HTTP_PROTOCOL_PARAM_USER_AGENT = "NSPlayer";
	/**
	 * Growth step of the buffer in getBytesFromInputStream, 512 KiB, so a body is held in whole
	 * multiples of it until the final exact-size copy.
	 */
	private static final int ONE_CLUSTER_SIZE = 524288;
	/**
	 * Largest piece of file data read and written per step in the multipart uploads, 131072 bytes.
	 */
	private static final int CHUNK_STREAM_SIZE = 128 * 1024;
	/**
	 * Attempts made by getStringFromHttpGet and getStringFromHttpPost before they fall back to an
	 * error string.
	 */
	private static final int RETRY_COUNT = 3;

	/**
	 * Last HttpClient created by a downloadFileFromHttpPostAPI call; each call replaces it, and
	 * the cancel path shuts down its connection manager.
	 */
	public static HttpClient httpclient = null;
	/**
	 * Connection of the latest downloadFileFromHttpPostAPI2 or downloadFileFromHttpPostAPIMedia
	 * call; each call overwrites it and disconnects it in its finally block.
	 */
	public static HttpURLConnection URLconn = null;
	/**
	 * Connection of the running listener or handler multipart upload; the handler variant sets it
	 * back to null when it ends.
	 */
	public static HttpURLConnection Multipartconn = null;
	/**
	 * Shared cancel request for the non-media transfers. A method that finds it set before
	 * starting clears it and returns "-2". Loops that see it mid-transfer also clear it, except
	 * downloadFileFromHttpPostAPI2, which leaves it set.
	 */
	static boolean mUpDownloadCancel = false;
	/**
	 * Cancel requests for the media download and upload. The media methods read these flags but
	 * never clear them, so each stays set until setmediaDownCancel or setmediaUpCancel resets it,
	 * and every media call until then ends with USER_CANCEL.
	 */
	public static boolean mmediaDownloadCancel = false;
	public static boolean mmediaUploadCancel = false;

	/**
	 * Each part of the body starts with "--" + boundary + CRLF, and the body ends with "--" +
	 * boundary + "--" + CRLF. The boundary here must match the one in getHttpURLConnection's
	 * Content-Type header, which is built from the same constant.
	 */
	public static final String HTTP_MULTIPART_TWOHYPHENS = "--";
	public static final String HTTP_MULTIPART_CRLF = "\r\n";
	public static final String HTTP_MULTIPART_BIUNDARY = "*****";

	/**
	 * Fetches url with GET and returns the body with all CR and LF removed, trying up to
	 * RETRY_COUNT times. A non-200 status sets the result to errorFormat filled with 99999 and the
	 * status code, then tries again, except for a URL containing "notice.xml", which stops at
	 * once. With a null errorFormat a failed fetch returns null. Otherwise, an exception on every
	 * try gives errorFormat with an empty second argument.
	 */
	public static String getStringFromHttpGet(URI url, int timeout, String errorFormat) {
		String xmlData = null;

		HttpClient client = new DefaultHttpClient();
		// With timeout zero or less the client keeps its default timeouts and expect-continue
		// setting.
		if (timeout > 0) {
			client.getParams().setParameter("http.protocol.expect-continue", false);
			client.getParams().setParameter("http.connection.timeout", timeout);
			client.getParams().setParameter("http.socket.timeout", timeout);
		}
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("Accept", "*/*;");

		for (int i = 0; i < RETRY_COUNT; i++) {
			try {
				HttpResponse response = client.execute(httpGet);

				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					if (errorFormat != null) {
						xmlData = String.format(errorFormat, 99999,
								"" + response.getStatusLine().getStatusCode());
					}
					if (url.toString().contains("notice.xml")) {
						break;
					}
				} else {
					// The body is read whole into memory, and new String decodes it with the
					// platform default charset.
					byte[] xmlBytes = getBytesFromInputStream(response.getEntity().getContent());
					xmlData = new String(xmlBytes).replace("\r", "").replace("\n", "");
					// new String never yields null, so a 200 response always ends the retry loop.
					if (xmlData != null) {
						break;
					}
				}
			} catch (Exception e) {
				// Any exception, including a failed connection, is printed, and the next attempt
				// reuses the same request object.
				e.printStackTrace();
			}
		}

		if (xmlData == null && errorFormat != null) {
			xmlData = String.format(errorFormat, 99999, "");
		}

		return xmlData;
	}

	/**
	 * Same retry scheme as getStringFromHttpGet, for a POST with an optional entity, except that
	 * every non-200 is retried. Callers must pass a non-null errorFormat, since it is formatted on
	 * every failure path. A caller's HttpParams object is changed in place with the user agent and
	 * timeouts.
	 */
	public static String getStringFromHttpPost(URI url, int timeout, HttpParams param, HttpEntity entity, String errorFormat) {
		String xmlData = null;
		HttpParams hp = param;
		if (hp == null) {
			hp = new BasicHttpParams();
		}
		hp.setParameter(CoreProtocolPNames.USER_AGENT, HTTP_PROTOCOL_PARAM_USER_AGENT);

		// The connect timeout comes from the argument; the read timeout is always
		// HTTP_TIMEOUT_READ.
		HttpConnectionParams.setConnectionTimeout(hp, timeout);
		HttpConnectionParams.setSoTimeout(hp, HTTP_TIMEOUT_READ);

		// This local variable shadows the static httpclient field, which this method leaves
		// untouched.
		HttpClient httpclient = new DefaultHttpClient(hp);
		HttpPost httpPost = new HttpPost(url);

		for (int i = 0; i < RETRY_COUNT; i++) {
			try {
				if (entity != null) {
					// The entity is set again on each attempt, so a retry resends the same entity
					// object.
					httpPost.setEntity(entity);
				}
				HttpResponse response = httpclient.execute(httpPost);
				// The client was built from hp, so these parameters already apply to the request;
				// setting them on the request affects only later attempts.
				httpPost.setParams(hp);

				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					xmlData = String.format(errorFormat, 99999,
							"" + response.getStatusLine().getStatusCode());
				} else {
					byte[] xmlBytes = getBytesFromInputStream(response.getEntity().getContent());
					xmlData = new String(xmlBytes).replace("\r", "").replace("\n", "");
					if (xmlData != null) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (xmlData == null) {
			xmlData = String.format(errorFormat, 99999, "");
		}

		return xmlData;
	}

	/**
	 * Makes a single POST with an HttpClient whose scheme registry knows only https on port 443,
	 * using the default SSLSocketFactory. The body is returned with CR and LF removed whatever the
	 * status code. The result is null when executing or reading throws a ClientProtocolException
	 * or IOException.
	 */
	public static String getStringFromHttpsPost(URI url, int timeout, HttpParams param, HttpEntity entity) {
		String xmlData = null;

		DefaultHttpClient client = new DefaultHttpClient();
		SchemeRegistry registry = new SchemeRegistry();
		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		registry.register(new Scheme("https", socketFactory, 443));
		// SingleClientConnManager holds one connection at a time; the second client reuses the
		// first client's parameters with this manager.
		SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
		DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());

		HttpParams hp = param;
		if (hp == null) {
			hp = new BasicHttpParams();
		}
		HttpConnectionParams.setConnectionTimeout(hp, timeout);
		HttpConnectionParams.setSoTimeout(hp, HTTP_TIMEOUT_READ);

		HttpPost httpPost = new HttpPost(url);

		try {
			if (entity != null) {
				httpPost.setEntity(entity);
			}
			// Timeouts reach this request through hp, because the client was built from its own
			// default parameters.
			httpPost.setParams(hp);
			HttpResponse response = httpClient.execute(httpPost);
			byte[] xmlBytes = getBytesFromInputStream(response.getEntity().getContent());
			xmlData = new String(xmlBytes).replace("\r", "").replace("\n", "");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return xmlData;
	}

	/**
	 * Returns false for a non-200 status or an IOException, and true otherwise.
	 * Progress goes to the handler with code 2 and a value from 0 to 100.
	 */
	public static boolean downloadFileFromHttp(URL url, int timeout, HttpParams param, HttpEntity entity, Handler handler, String filePath,
			int arg1, int arg2) {
		HttpURLConnection c = null;
		FileOutputStream fs = null;
		try {
			// timeout is used only as the read timeout; the connect timeout keeps the connection's
			// default.
			c = (HttpURLConnection) url.openConnection();
			c.setReadTimeout(timeout);
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.connect();
			// The finally block still runs on this return and disconnects c.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// FileOutputStream creates or truncates the file at filePath, so only a 200 response
			// touches the file.
			fs = new FileOutputStream(new File(filePath));
			InputStream is = c.getInputStream();

			// The byte count for progress is the declared content length, -1 when unknown.
			long totalBytes = c.getContentLength();
			long readBytes = 0;
			int bytesRead;
			int maxBufferSize = 1024;
			int temp = 0;
			int persent = 0;

			// An initial 0 percent goes out before any data is read.
			if (handler != null) {
				Utils.sendHandleMessage(handler, arg1, arg2, 2, persent);
			}

			byte[] buffer = new byte[maxBufferSize];
			// read stream and write it into the file
			while ((bytesRead = is.read(buffer)) != -1) {
				readBytes += bytesRead;
				fs.write(buffer, 0, bytesRead);

				// With an unknown length (-1), no intermediate progress is sent, only the 0 and
				// the final 100. Example: a totalBytes of 2048 gives 50 after 1024 bytes and 100
				// after 2048.
				if (handler != null && totalBytes > 0) {
					persent = (int) (((float) readBytes / (float) totalBytes) * 100);
					// temp holds the last percent sent, so the handler gets at most one message
					// per percent value.
					if (temp != persent) {
						temp = persent;
						// progress
						Utils.sendHandleMessage(handler, arg1, arg2, 2, persent);
					}
				}
			}

			// progress
			if (handler != null) {
				if (persent != 100) {
					Utils.sendHandleMessage(handler, arg1, arg2, 2, 100);
				}
			}

			// The stream and connection are closed again in finally; closing a FileOutputStream a
			// second time has no further effect.
			fs.close();
			c.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (c != null) {
				c.disconnect();
			}
		}

		return true;
	}

	/**
	 * Requests a cancel of the running non-media transfer by setting mUpDownloadCancel.
	 */
	public static void updwonLoadCancel() {
		mUpDownloadCancel = true;
	}

	/**
	 * Passing false drops a pending request, which would otherwise make the next transfer that
	 * checks at entry return "-2" without connecting.
	 */
	public static void setUpDwonCancel(boolean isCancel) {
		mUpDownloadCancel = isCancel;
	}

	/**
	 * Reports whether a non-media cancel is pending.
	 */
	public static boolean getUpDwonCancel() {
		return mUpDownloadCancel;
	}

	/**
	 * Downloads fileUrl with GET into filePath through the static URLconn, and returns null on
	 * every path. Progress is measured against the caller-supplied filesize, not the response
	 * length. The file is opened with RandomAccessFile in "rw" mode and written from offset 0.
	 * Every exception is printed and swallowed.
	 */
	public static String downloadFileFromHttpPostAPI2(String fileUrl, int timeout, HttpParams param, HttpEntity entity, Handler handler,
			String filePath, int arg1, int arg2, long filesize) {
		URL myFileUrl = null;
		BufferedInputStream is = null;
		RandomAccessFile fos = null;
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		try {
			URLconn = (HttpURLConnection) myFileUrl.openConnection();
			URLconn.setDoInput(true);
			// Fixed 60-second read and connect timeouts apply to this download.
			URLconn.setReadTimeout(60000);
			URLconn.setConnectTimeout(60000);
			URLconn.setRequestProperty("User-agent", HTTP_PROTOCOL_PARAM_USER_AGENT);
			URLconn.setInstanceFollowRedirects(true);
			URLconn.connect();
			is = new BufferedInputStream(URLconn.getInputStream());
			byte[] buffer;
			// check header
			Map<String, List<String>> headers = URLconn.getHeaderFields();
			if (headers != null) {
				Iterator it = headers.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					if (key != null) {
						List<String> value = headers.get(key);
						for (int loop = 0; loop < value.size(); loop++) {
						}
					}
				}
			}

			fos = new RandomAccessFile(filePath, "rw");
			int persent = 0, temp = 0, readLen = 0;
			int totalReadLen = 0;
			long totalFilesize = filesize;

			// Each read takes up to 409600 bytes.
			buffer = new byte[409600];
			if (handler != null) {
				Utils.sendHandleMessage(handler, arg1, arg2, 2, persent);
			}

			// The cancel flag is tested only after a read returns, because the read comes first in
			// the condition, so a blocked read must finish or time out before a cancel takes
			// effect.
			while (((readLen = is.read(buffer)) > 0) && !mUpDownloadCancel) {
				totalReadLen += readLen;

				fos.write(buffer, 0, readLen);

				if (handler != null) {
					// Example: a filesize of 1000000 with 250000 bytes read gives 25. A filesize
					// of 0 makes the float quotient infinite, and the int cast turns that into
					// Integer.MAX_VALUE.
					persent = (int) (((float) totalReadLen / (float) totalFilesize) * 100);
					if (temp != persent) {
						temp = persent;
						// progress
						Utils.sendHandleMessage(handler, arg1, arg2, 2, persent);

					}
				}

			}
			// progress
			if (handler != null) {
				// A cancel sends code 23 with 100 instead of the progress code, and
				// mUpDownloadCancel stays set.
				if (mUpDownloadCancel) {
					Utils.sendHandleMessage(handler, arg1, arg2, 23, 100);
				} else if (persent != 100) {
					Utils.sendHandleMessage(handler, arg1, arg2, 2, 100);
				}

			}

			fos.close();

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (URLconn != null) {
				URLconn.disconnect();
			}
		}

		return null;

	}

	/**
	 * POSTs to url and either saves the response to filePath or returns it as text. A pending
	 * cancel returns "-2" without a request, and a non-200 status returns "-1". A larger body is
	 * written to the file and the method then returns null. A ConnectException gives "-3" and any
	 * other IOException "-4".
	 */
	public static String downloadFileFromHttpPostAPI(String key, URI url, int timeout, HttpParams param, HttpEntity entity,
			DataTransferServerInterface listener, String filePath, String dataUri) {
		BRSUtil.LogD("[downloadFileFromHttpPostAPI]");
		String xmlData = null;

		if (mUpDownloadCancel) {
			mUpDownloadCancel = false;
			xmlData = "-2";
		} else {
			HttpParams hp = param;
			if (hp == null) {
				hp = new BasicHttpParams();
			}
			hp.setParameter(CoreProtocolPNames.USER_AGENT, HTTP_PROTOCOL_PARAM_USER_AGENT);

			HttpConnectionParams.setConnectionTimeout(hp, timeout);
			HttpConnectionParams.setSoTimeout(hp, HTTP_TIMEOUT_READ);

			// The client is kept in the static field so that the cancel path below can shut down
			// its connection manager.
			httpclient = new DefaultHttpClient(hp);

			HttpPost httpPost = new HttpPost(url);

			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				if (entity != null) {
					httpPost.setEntity(entity);
				}
				HttpResponse response;

				httpPost.setParams(hp);

				response = httpclient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					xmlData = "-1";
					BRSUtil.LogD("[NetworkError.UNKNOWN]");
				} else {
					BRSUtil.LogD("[response.getStatusLine().getStatusCode() == 200]");

					HttpEntity responseEntity = response.getEntity();
					// getContentLength returns -1 when the length is unknown, so such a body also
					// takes the 500-byte text branch and is returned as a string.
					long totalBytes = responseEntity.getContentLength();

					BRSUtil.LogD("[totalBytes:" + totalBytes + "]");

					if (totalBytes <= 500) { // endpoint return error message
						byte[] xmlBytes = getBytesFromInputStream(response.getEntity().getContent());
						xmlData = new String(xmlBytes).replace("\r", "").replace("\n", "");
					} else { // real file download
						bis = new BufferedInputStream(responseEntity.getContent());

						File file = new File(filePath);
						// An existing file is deleted and recreated, so each download starts from
						// an empty file.
						if (file.exists()) {
							file.delete();
						}

						file.createNewFile();
						bos = new BufferedOutputStream(new FileOutputStream(file));

						long readBytes = 0;
						int bytesRead;
						int maxBufferSize = 1024;
						int temp = 0;
						int persent = 0;
						if (listener != null) {
							listener.onProgress(key, dataUri, persent);
						}

						byte[] buffer = new byte[maxBufferSize];
						// read stream and write it into the file
						while (totalBytes > readBytes) {
							// check for transfer cancel
							if (mUpDownloadCancel) {
								if (bos != null) {
									bos.close();
								}

								if (bis != null) {
									bis.close();
								}

								// Shutting down the connection manager releases the connection;
								// the partly written file stays on disk.
								httpclient.getConnectionManager().shutdown();

								mUpDownloadCancel = false;
								xmlData = "-2";
								return xmlData;
							}

							bytesRead = bis.read(buffer);
							readBytes += bytesRead;
							bos.write(buffer, 0, bytesRead);

							if (listener != null) {
								// Example: a totalBytes of 4096 with 1024 bytes read gives 25;
								// temp limits the listener to one callback per distinct percent.
								persent = (int) (((float) readBytes / (float) totalBytes) * 100);
								if (temp != persent) {
									temp = persent;
									listener.onProgress(key, dataUri, persent);
								}
							}
						}

						// progress
						if (listener != null) {
							if (persent != 100) {
								listener.onProgress(key, dataUri, 100);
							}
						}

						// Flushes the buffered tail before finally closes both streams.
						bos.flush();

					}
					BRSUtil.LogD("[xmlData:" + xmlData + "]");
				}
			} catch (ConnectException e) {
				// ConnectException is caught before IOException because it is a subclass of
				// IOException and would otherwise be unreachable.
				xmlData = "-3";
				e.printStackTrace();
				BRSUtil.LogD("[NetworkError.CONNECTION_FAIL]");

			} catch (IOException e) {
				xmlData = "-4";
				BRSUtil.LogD("[NetworkError.SOCKET_TIME_OUT]");
				e.printStackTrace();
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (bis != null) {
						bis.close();
					}
				} catch (IOException e) {

				}
			}
		}

		return xmlData;

	}

	/**
	 * Handler twin of the listener method above, with its own result codes. It returns "0" once
	 * the file is fully written, "-1" for a non-200 or a general IOException, and "-2" for a
	 * cancel. ConnectException or ArrayIndexOutOfBoundsException gives "-3", and SocketException
	 * or SocketTimeoutException gives "-4". Bodies of 500 bytes or less, or of unknown length,
	 * come back as text.
	 */
	public static String downloadFileFromHttpPostAPI(URI url, int timeout, HttpParams param, HttpEntity entity, Handler handler,
			String filePath, int arg1, int arg2) {
		String xmlData = "-1";

		if (mUpDownloadCancel) {
			mUpDownloadCancel = false;
			xmlData = "-2";
		} else {
			HttpParams hp = param;
			if (hp == null) {
				hp = new BasicHttpParams();
			}
			hp.setParameter(CoreProtocolPNames.USER_AGENT, HTTP_PROTOCOL_PARAM_USER_AGENT);

			HttpConnectionParams.setConnectionTimeout(hp, timeout);
			HttpConnectionParams.setSoTimeout(hp, HTTP_TIMEOUT_READ);
			httpclient = new DefaultHttpClient(hp);
			HttpPost httpPost = new HttpPost(url);

			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				if (entity != null) {
					httpPost.setEntity(entity);
				}
				httpPost.setParams(hp);

				HttpResponse response = httpclient.execute(httpPost);

				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					xmlData = "-1";
				} else {
					HttpEntity responseEntity = response.getEntity();
					long totalBytes; // small responses carry an error message instead of the file
					if ((totalBytes = responseEntity.getContentLength()) <= 500) {
						byte[] xmlBytes = getBytesFromInputStream(response.getEntity().getContent());
						xmlData = new String(xmlBytes).replace("\r", "").replace("\n", "");
					} else {
						bis = new BufferedInputStream(responseEntity.getContent());

						File file = new File(filePath);
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						bos = new BufferedOutputStream(new FileOutputStream(file));
						long readBytes = 0;
						int bytesRead;
						int maxBufferSize = 1024;
						int temp = 0;
						int persent = 0;
						if (handler != null) {
							Utils.sendHandleMessage(handler, arg1, arg2, 2, persent);
						}
						byte[] buffer = new byte[maxBufferSize];
						// read stream and write it into the file
						while (totalBytes > readBytes) {
							// check for transfer cancel
							if (mUpDownloadCancel) {
								if (bos != null) {
									bos.close();
								}

								if (bis != null) {
									bis.close();
								}

								LogUtil.i("@@@@@@@@ Before ShutDown");
								httpclient.getConnectionManager().shutdown();
								LogUtil.i("@@@@@@@@ After ShutDown");
								mUpDownloadCancel = false;
								LogUtil.i("@@@@@@@@ return CANCEL_CODE");
								// The cancel path returns before xmlData is set; finally still
								// runs and closes the streams again, ignoring any IOException.
								return "-2";
							}

							bytesRead = bis.read(buffer);
							readBytes += bytesRead;
							bos.write(buffer, 0, bytesRead);
							if (handler != null) {
								persent = (int) (((float) readBytes / (float) totalBytes) * 100);
								if (temp != persent) {
									temp = persent;
									Utils.sendHandleMessage(handler, arg1, arg2, 2, persent);
								}
							}
						}
						// progress
						if (handler != null) {
							if (persent != 100) {
								Utils.sendHandleMessage(handler, arg1, arg2, 2, 100);
							}
						}
						bos.flush();
						xmlData = "0";
					}
				}
			} catch (ConnectException e) {
				// ConnectException comes first because it extends SocketException;
				// SocketTimeoutException is not a SocketException, so it needs its own catch.
				xmlData = "-3";
				e.printStackTrace();
			} catch (SocketException e) {
				xmlData = "-4";
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				xmlData = "-4";
				e.printStackTrace();
			} catch (IOException e) {
				xmlData = "-1";
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				xmlData = "-3";
				e.printStackTrace();
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (bis != null) {
						bis.close();
					}
				} catch (IOException e) {

				}
			}
		}
		return xmlData;
	}

	/**
	 * Uploads the file at filePath as a multipart/form-data POST: one text part per params entry,
	 * then a part named "FILE" holding the file bytes, then the closing boundary. On a 200 it
	 * returns the body with CR and LF removed; otherwise it returns the status code as decimal
	 * text, such as "500". A pending cancel gives "-2", connect failures "-3", socket errors "-4"
	 * and other exceptions "-1". The cancel flag is checked only before the connection is opened.
	 */
	public static String sendMultipartPost(String url, HashMap<String, String> params, String filePath, Handler handler) throws IOException {
		String xmlData;
		HttpURLConnection conn = null;
		FileInputStream fileInputStream = null;
		DataOutputStream dataStream = null;
		try {
			if (mUpDownloadCancel) {
				mUpDownloadCancel = false;
				xmlData = "-2";
			} else {
				conn = getHttpURLConnection(url);
				// connect opens the connection; with chunked streaming set in
				// getHttpURLConnection, the body goes out as it is written to the output stream.
				conn.connect();

				dataStream = new DataOutputStream(conn.getOutputStream());
				Iterator<String> iterator = params.keySet().iterator();

				while (iterator.hasNext()) {
					String key = iterator.next();
					String data = null;
					if (params.get(key) != null) {
						// The one-argument URLEncoder.encode uses the platform default charset and
						// yields ASCII, which writeFormField needs because
						// DataOutputStream.writeBytes keeps only the low byte of each char.
						data = URLEncoder.encode(params.get(key));
					}
					writeFormField(dataStream, key, data);
				}

				fileInputStream = new FileInputStream(filePath);

				writeFileField(dataStream, "FILE", Utils.getFileNamei(filePath), "application/octet-stream");

				fileInputStream.available();
				int bytesAvailable = fileInputStream.available();
				// The chunk size is the file's remaining byte count from available(), capped at
				// 131072. Example: a 300000-byte file is sent as 131072, 131072 and 37856 bytes.
				// Then available() is 0, the zero-length read returns 0, and the loop ends.
				int bufferSize = Math.min(bytesAvailable, CHUNK_STREAM_SIZE);
				byte[] buffer = new byte[bufferSize];

				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				long readBytes = 0;
				while (bytesRead > 0) {
					dataStream.write(buffer, 0, bufferSize);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, CHUNK_STREAM_SIZE);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					readBytes += bytesRead;
				}

				// A CRLF ends the file part, and the boundary with a trailing "--" closes the
				// body.
				dataStream.writeBytes(HTTP_MULTIPART_CRLF);
				dataStream.writeBytes(HTTP_MULTIPART_TWOHYPHENS + HTTP_MULTIPART_BIUNDARY + HTTP_MULTIPART_TWOHYPHENS + HTTP_MULTIPART_CRLF);

				fileInputStream.close();
				dataStream.flush();
				dataStream.close();

				// getResponseCode waits for the server's answer to the completed body.
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					byte[] xmlBytes = getBytesFromInputStream(conn.getInputStream());
					xmlData = new String(xmlBytes).replace("\r", "").replace("\n", "");
				} else {
					xmlData = String.format("%d", responseCode);
					Log.e("NetworkManager", "[sendMultipartPost] responseCode = " + responseCode);
				}
				conn.disconnect();
			}

		} catch (final ConnectException ex) {
			xmlData = "-3";
			ex.printStackTrace();
		} catch (final ConnectTimeoutException ex) {
			xmlData = "-3";
			ex.printStackTrace();
		} catch (final SocketException ex) {
			xmlData = "-4";
			ex.printStackTrace();
		} catch (final SocketTimeoutException ex) {
			xmlData = "-4";
			ex.printStackTrace();
		} catch (final IOException ex) {
			xmlData = "-1";
			ex.printStackTrace();
		} catch (final Exception ex) {
			xmlData = "-1";
			ex.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (dataStream != null) {
					dataStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return xmlData;
	}

	/**
	 * Listener variant of the multipart upload, holding the connection in the static
	 * Multipartconn. It checks the cancel flag before each form field and after each file chunk,
	 * and when the flag is set it closes the stream, disconnects and returns "-2". Progress goes
	 * to listener.onProgress, with 100 held back until the server answers 200.
	 */
	public static String sendMultipartPost(String url, String primaryKey, HashMap<String, String> params, String filePath,
			DataTransferServerInterface listener, String dataUri) {
		String xmlData;
		HttpURLConnection conn = null;
		FileInputStream fileInputStream = null;
		DataOutputStream dataStream = null;
		try {
			if (mUpDownloadCancel) {
				mUpDownloadCancel = false;
				xmlData = "-2";
			} else {
				Multipartconn = getHttpURLConnection(url);
				// The local conn lets finally disconnect this connection even after the cancel
				// path clears Multipartconn or another upload replaces it.
				conn = Multipartconn;
				Multipartconn.connect();

				dataStream = new DataOutputStream(Multipartconn.getOutputStream());
				Iterator<String> iterator = params.keySet().iterator();

				while (iterator.hasNext()) {
					// check for transfer cancel
					if (mUpDownloadCancel) {
						dataStream.close();
						Multipartconn.disconnect();

						mUpDownloadCancel = false;
						return "-2";
					}

					String key = iterator.next();
					String data = null;
					if (params.get(key) != null) {
						data = URLEncoder.encode(params.get(key));
					}
					writeFormField(dataStream, key, data);
				}

				fileInputStream = new FileInputStream(filePath);

				writeFileField(dataStream, "FILE", Utils.getFileNamei(filePath), "application/octet-stream");

				// available() is taken as the file size before anything is read, and the progress
				// percent divides by it.
				int totalBytes = fileInputStream.available();
				int bytesAvailable = fileInputStream.available();
				int bufferSize = Math.min(bytesAvailable, CHUNK_STREAM_SIZE);
				byte[] buffer = new byte[bufferSize];

				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				long readBytes = 0;
				int temp = 0;
				int persent = 0;

				if (listener != null) {
					BRSUtil.LogI("[primaryKey:" + primaryKey + "][persent:" + persent + "]");
					listener.onProgress(primaryKey, dataUri, persent);
				}

				// Each write is followed by the read for the next chunk, and readBytes grows by
				// that read. Example: for a 262144-byte file the first 131072 bytes are read
				// before the loop, and the read inside it brings readBytes to 131072, so 50 is
				// reported.
				while (bytesRead > 0) {
					dataStream.write(buffer, 0, bufferSize);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, CHUNK_STREAM_SIZE);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					readBytes += bytesRead;
					if (listener != null) {
						persent = (int) (((float) readBytes / (float) totalBytes) * 100);
						// This loop never sends 100; the final 100 goes out only after a 200
						// response.
						if (temp != persent && persent != 100) {
							temp = persent;
							BRSUtil.LogI("[primaryKey:" + primaryKey + "][persent:" + persent + "]");
							listener.onProgress(primaryKey, dataUri, persent);
						}
					}

					// check for transfer cancel
					if (mUpDownloadCancel) {
						fileInputStream.close();
						dataStream.close();
						Multipartconn.disconnect();
						Multipartconn = null;

						mUpDownloadCancel = false;
						return "-2";
					}
				}

				dataStream.writeBytes(HTTP_MULTIPART_CRLF);
				dataStream.writeBytes(HTTP_MULTIPART_TWOHYPHENS + HTTP_MULTIPART_BIUNDARY + HTTP_MULTIPART_TWOHYPHENS + HTTP_MULTIPART_CRLF);

				fileInputStream.close();
				dataStream.flush();
				dataStream.close();

				int responseCode = Multipartconn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					byte[] xmlBytes = getBytesFromInputStream(Multipartconn.getInputStream());
					xmlData = new String(xmlBytes).replace("\r", "").replace("\n", "");
					if (listener != null) {
						BRSUtil.LogI("[primaryKey:" + primaryKey + "][persent:" + 100 + "]");
						listener.onProgress(primaryKey, dataUri, 100);
					}
				} else {
					xmlData = String.format("%d", responseCode);
					Log.e("NetworkManager", "[sendMultipartPost] responseCode = " + responseCode);
				}
				Multipartconn.disconnect();
			}

		} catch (final ConnectException ex) {
			xmlData = "-3";
			ex.printStackTrace();
		} catch (final ConnectTimeoutException ex) {
			xmlData = "-3";
			ex.printStackTrace();
		} catch (final SocketException ex) {
			xmlData = "-4";
			ex.printStackTrace();
		} catch (final SocketTimeoutException ex) {
			xmlData = "-4";
			ex.printStackTrace();
		} catch (final IOException ex) {
			xmlData = "-1";
			ex.printStackTrace();
		} catch (final Exception ex) {
			xmlData = "-1";
			ex.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (dataStream != null) {
					dataStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return xmlData;
	}

	/**
	 * Handler variant. Returns "-6" when filePath does not exist, checked after the form fields
	 * are written, and "-1" if a chunk write fails. The finally block closes both streams (the
	 * request stream only while no response is in) and clears Multipartconn on every path.
	 */
	public static String sendMultipartPost(String url, HashMap<String, String> params, String filePath, Handler handler, int arg1,
			int arg2) throws IOException {
		String xmlData;
		FileInputStream fileInputStream = null;
		DataOutputStream dataStream = null;
		try {
			if (mUpDownloadCancel) {
				mUpDownloadCancel = false;
				xmlData = "-2";
			} else {
				// The connection is stored in the static Multipartconn, which finally disconnects
				// and sets to null on every path.
				Multipartconn = getHttpURLConnection(url);
				Multipartconn.connect();

				dataStream = new DataOutputStream(Multipartconn.getOutputStream());
				Iterator<String> iterator = params.keySet().iterator();

				while (iterator.hasNext()) {
					// check for transfer cancel
					if (mUpDownloadCancel) {
						dataStream.close();
						Multipartconn.disconnect();

						mUpDownloadCancel = false;
						return "-2";
					}

					String key = iterator.next();
					String data = null;
					if (params.get(key) != null) {
						data = URLEncoder.encode(params.get(key));
					}
					writeFormField(dataStream, key, data);
				}

				// BRSUtil.isExistFile runs before FileInputStream is opened, so a missing file
				// yields "-6" rather than the "-1" that a FileNotFoundException would reach
				// through the IOException catch.
				if (!BRSUtil.isExistFile(filePath)) {
					Log.d("", "jdoe NetworkError.FILE_NOT_FOUND");
					if (dataStream != null) {
						dataStream.close();
					}
					if (Multipartconn != null) {
						Multipartconn.disconnect();
					}
					return "-6";
				}

				fileInputStream = new FileInputStream(filePath);

				writeFileField(dataStream, "FILE", Utils.getFileNamei(filePath), "application/octet-stream");

				int totalBytes = fileInputStream.available();
				int bytesAvailable = fileInputStream.available();
				int bufferSize = Math.min(bytesAvailable, CHUNK_STREAM_SIZE);
				byte[] buffer = new byte[bufferSize];

				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				long readBytes = 0;
				int temp = 0;
				int persent = 0;

				if (handler != null) {
					Utils.sendHandleMessage(handler, arg1, arg2, 2, persent);
				}

				while (bytesRead > 0) {
					// A failed chunk write closes everything here and returns "-1" at once, so the
					// outer catches never map it to a socket code.
					try {
						dataStream.write(buffer, 0, bufferSize);
					} catch (Exception e) {
						e.printStackTrace();
						if (fileInputStream != null) {
							fileInputStream.close();
						}
						if (dataStream != null) {
							dataStream.close();
						}
						if (Multipartconn != null) {
							Multipartconn.disconnect();
						}
						fileInputStream = null;
						dataStream = null;
						Multipartconn = null;
						return "-1";
					}
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, CHUNK_STREAM_SIZE);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					readBytes += bytesRead;
					if (handler != null) {
						persent = (int) (((float) readBytes / (float) totalBytes) * 100);
						// Unlike the listener variant, this loop can send 100 itself; only values
						// above 100 are held back.
						if (temp != persent && persent <= 100) {
							temp = persent;
							Utils.sendHandleMessage(handler, arg1, arg2, 2, persent);
						}
					}

					// check for transfer cancel
					if (mUpDownloadCancel) {
						if (fileInputStream != null) {
							fileInputStream.close();
						}
						if (dataStream != null) {
							dataStream.close();
						}
						if (Multipartconn != null) {
							Multipartconn.disconnect();
						}
						fileInputStream = null;
						Multipartconn = null;

						mUpDownloadCancel = false;
						return "-2";
					}
				}

				dataStream.writeBytes(HTTP_MULTIPART_CRLF);
				dataStream.writeBytes(HTTP_MULTIPART_TWOHYPHENS + HTTP_MULTIPART_BIUNDARY + HTTP_MULTIPART_TWOHYPHENS + HTTP_MULTIPART_CRLF);
				dataStream.flush();

				int responseCode = Multipartconn.getResponseCode();
				dataStream = null; // the connection has closed its request stream once the response is in
				if (handler != null) {
					Utils.sendHandleMessage(handler, arg1, arg2, 2, 100);
					// Thread.sleep can throw InterruptedException, which the final catch turns
					// into "-1".
					Thread.sleep(100);
				} else {
					Log.d("NetworkManager", "handler null null ");
				}

				if (responseCode == HttpURLConnection.HTTP_OK) {
					byte[] xmlBytes = getBytesFromInputStream(Multipartconn.getInputStream());
					xmlData = new String(xmlBytes).replace("\r", "").replace("\n", "");
				} else {
					xmlData = String.format("%d", responseCode);
					Log.e("NetworkManager", "[sendMultipartPost] responseCode = " + responseCode);
				}
			}

		} catch (final ConnectException ex) {
			xmlData = "-3";
			ex.printStackTrace();
		} catch (final ConnectTimeoutException ex) {
			xmlData = "-3";
			ex.printStackTrace();
		} catch (final SocketException ex) {
			xmlData = "-4";
			ex.printStackTrace();
		} catch (final SocketTimeoutException ex) {
			xmlData = "-4";
			ex.printStackTrace();
		} catch (final IOException ex) {
			xmlData = "-1";
			ex.printStackTrace();
		} catch (final Exception ex) {
			xmlData = "-1";
			ex.printStackTrace();
		} finally {
			// These closes can throw, which is why the method declares IOException.
			if (fileInputStream != null) {
				fileInputStream.close();
			}
			if (dataStream != null) {
				dataStream.close();
			}
			if (Multipartconn != null) {
				Multipartconn.disconnect();
			}
			Multipartconn = null;
		}

		return xmlData;
	}

	/**
	 * Creates, without connecting, a POST connection set up for the multipart uploads. Output is
	 * enabled, caches are off, the Content-Type is multipart/form-data carrying
	 * HTTP_MULTIPART_BIUNDARY, read and connect timeouts are 30 seconds, and chunked streaming is
	 * on. The caller must connect, write the whole body and only then ask for the response code,
	 * because request properties can't be changed once connected.
	 */
	public static HttpURLConnection getHttpURLConnection(String url) throws IOException {
		URL connectUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		conn.setRequestMethod("POST");
		conn.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, */*");
		conn.setRequestProperty("Accept-Language", "ko");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + HTTP_MULTIPART_BIUNDARY);
		conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
		conn.setReadTimeout(HTTP_TIMEOUT_READ);
		conn.setConnectTimeout(HTTP_TIMEOUT_MULTIPART);
		// A chunk length of 0 selects the default chunk size; in chunked mode the body isn't
		// buffered in memory first and no Content-Length is sent.
		conn.setChunkedStreamingMode(0);
		return conn;
	}

	/**
	 * Reads is to end of stream into a growing buffer and returns an array of exactly the bytes
	 * read. The buffer starts at 512 KiB and grows by ONE_CLUSTER_SIZE whenever the next read
	 * would not fit. Example: after 524288 bytes, another 8192-byte read grows it to 1048576. An
	 * IOException ends reading and returns what was read before it. The stream is not closed here.
	 */
	public static byte[] getBytesFromInputStream(InputStream is) {
		byte[] temp = new byte[ONE_CLUSTER_SIZE];
		byte[] ttemp = new byte[8192];
		int len;
		int totalByteSize = 0;
		try {
			// A zero-length read keeps the loop going; only -1 ends it.
			while ((len = is.read(ttemp)) >= 0) {
				if ((totalByteSize + len) > temp.length) { // copy if buf size
															// is insufficient
					byte[] copyTemp = new byte[temp.length + ONE_CLUSTER_SIZE];
					System.arraycopy(temp, 0, copyTemp, 0, totalByteSize);
					temp = copyTemp;
				}
				System.arraycopy(ttemp, 0, temp, totalByteSize, len);
				totalByteSize += len;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte returnByte[] = new byte[totalByteSize];
		System.arraycopy(temp, 0, returnByte, 0, totalByteSize);
		return returnByte;
	}

	/**
	 * Writes one text part: the boundary line, Content-Disposition with fieldName, a blank line,
	 * the value and a CRLF. Exceptions are printed and swallowed, so the caller goes on to the
	 * next part even when a write fails.
	 */
	public static void writeFormField(DataOutputStream dataStream, String fieldName, String fieldValue) {
		try {
			dataStream.writeBytes(HTTP_MULTIPART_TWOHYPHENS + HTTP_MULTIPART_BIUNDARY + HTTP_MULTIPART_CRLF);
			dataStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + HTTP_MULTIPART_CRLF);
			dataStream.writeBytes(HTTP_MULTIPART_CRLF);
			dataStream.writeBytes(fieldValue);
			dataStream.writeBytes(HTTP_MULTIPART_CRLF);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only the header of a file part: fieldValue as the filename, type as the Content-Type,
	 * then the blank line. The caller must stream the file bytes next and then write a CRLF and
	 * the closing boundary.
	 */
	public static void writeFileField(DataOutputStream dataStream, String fieldName, String fieldValue, String type) {
		try {
			dataStream.writeBytes(HTTP_MULTIPART_TWOHYPHENS + HTTP_MULTIPART_BIUNDARY + HTTP_MULTIPART_CRLF);
			dataStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + fieldValue + "\""
					+ HTTP_MULTIPART_CRLF);
			dataStream.writeBytes("Content-Type: " + type + HTTP_MULTIPART_CRLF);
			dataStream.writeBytes(HTTP_MULTIPART_CRLF);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a text part's header and value as one string, without the leading boundary line or a
	 * trailing CRLF.
	 */
	public static String setValue(String key, String value) {
		return "Content-Disposition: form-data; name=\"" + key + "\"" + HTTP_MULTIPART_CRLF + HTTP_MULTIPART_CRLF + value;
	}

	/**
	 * Builds a file part's Content-Disposition line. Unlike writeFileField, it puts a space after
	 * the semicolon and adds no Content-Type or blank line.
	 */
	public static String setFile(String key, String fileName) {
		return "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"" + HTTP_MULTIPART_CRLF;
	}

	/**
	 * Uploads a media file as multipart, with the file part named "upload_file", optionally
	 * resuming after cur_file_size bytes. Progress goes to the handler with code 40 and a
	 * "type/percent" string. A 200 without a cancel returns the body with CR and LF removed; other
	 * results fill errorformat with 99999 and "default", "USER_CANCEL" or the status code.
	 * mmediaUploadCancel is read but never cleared. Exceptions while sending are only printed, and
	 * the response is still requested.
	 */
	public static String sendMultipartPostMedia(String url, HashMap<String, String> params, String filePath, String type, Handler handler,
			int arg1, int arg2, String cur_file_size, String errorformat) throws IOException {
		String xmlData = String.format(errorformat, 99999, "default");
		HttpURLConnection HttpURLConn = null;
		FileInputStream fileInputStream = null;
		DataOutputStream dataStream = null;
		if (mmediaUploadCancel) {
			xmlData = String.format(errorformat, 99999, "USER_CANCEL");
		} else {
			try {
				HttpURLConn = getHttpURLConnection(url);
				HttpURLConn.setReadTimeout(HTTP_TIMEOUT_READ_MEDIA);
				HttpURLConn.setConnectTimeout(HTTP_TIMEOUT_CONNECTION_MEDIA);
				HttpURLConn.connect();

				dataStream = new DataOutputStream(HttpURLConn.getOutputStream());
				Iterator<String> iterator = params.keySet().iterator();

				while (iterator.hasNext()) {
					String key = iterator.next();
					String data = null;
					if (params.get(key) != null) {
						data = URLEncoder.encode(params.get(key));
					}
					writeFormField(dataStream, key, data);
				}
				File tFile = new File(filePath);
				// File.length gives the full size, 0 for a missing file; both the loop bound and
				// the percent use it rather than available().
				long totalBytes = tFile.length();
				LogUtil.d("tFile.length() : " + totalBytes);

				fileInputStream = new FileInputStream(filePath);

				writeFileField(dataStream, "upload_file", Utils.getFileNamei(filePath), "application/octet-stream");

				int bufferSize;
				if (totalBytes < CHUNK_STREAM_SIZE) {
					bufferSize = (int) totalBytes;
				} else {
					bufferSize = CHUNK_STREAM_SIZE;
				}
				// The array is always CHUNK_STREAM_SIZE long; bufferSize limits each read so that
				// reading never goes past totalBytes.
				byte[] buffer = new byte[CHUNK_STREAM_SIZE];
				int persent = 1;
				int temp = 0;
				int tempduration = 0;
				long readBytes = 0;

				LogUtil.d("cur_file_size : " + cur_file_size);
				// resume the upload from the already sent size
				if (cur_file_size != null && Long.valueOf(cur_file_size) > 0) {
					// The skipped bytes count as already read, so the loop bound and the percent
					// continue from there. Example: cur_file_size "131072" of a 524288-byte file
					// starts readBytes at 131072, and three more full chunks finish the file.
					long skip_file_size = Long.valueOf(cur_file_size);
					fileInputStream.skip(skip_file_size);
					readBytes += skip_file_size;
				}
				LogUtil.d("readBytes : " + readBytes);

				String typenper;
				if (handler != null) {
					typenper = type + "/" + String.valueOf(persent);
					Utils.sendHandleMessage(handler, arg1, arg2, 40, typenper);
				}

				// The loop ends when readBytes reaches totalBytes, when a read returns 0 or -1, or
				// when a cancel is seen.
				while (readBytes != totalBytes) {
					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					if (bytesRead <= 0 || mmediaUploadCancel) {
						break;
					}
					dataStream.write(buffer, 0, bytesRead);
					readBytes += bytesRead;
					if (totalBytes - readBytes < CHUNK_STREAM_SIZE) {
						bufferSize = (int) (totalBytes - readBytes);
					} else {
						bufferSize = CHUNK_STREAM_SIZE;
					}

					if (handler != null) {
						// Long arithmetic keeps 100 * readBytes from overflowing on files above
						// about 21 MB. Example: 3145728 of 419430400 bytes is still 0 percent, but
						// msgDuration moves from 2 to 3, so a message goes out.
						persent = (int) (100 * readBytes / totalBytes);
						// report on each new percent or each further megabyte
						int msgDuration = (int) (readBytes / (1024 * 1024));
						if (temp == persent && tempduration == msgDuration) {
							continue;
						}
						temp = persent;
						tempduration = msgDuration;
						typenper = type + "/" + String.valueOf(persent);
						LogUtil.d("UBoxPhonetoCloud : " + Utils.getFileNamei(filePath) + " ::: " + persent + "%");
						Utils.sendHandleMessage(handler, arg1, arg2, 40, typenper);
					}
				}

				// body end contents
				dataStream.writeBytes(HTTP_MULTIPART_CRLF);
				// The closing boundary is written even after a cancel, so the server always
				// receives a complete body.
				dataStream.writeBytes(HTTP_MULTIPART_TWOHYPHENS + HTTP_MULTIPART_BIUNDARY + HTTP_MULTIPART_TWOHYPHENS + HTTP_MULTIPART_CRLF);

				dataStream.flush();
				if (handler != null) {
					if (mmediaUploadCancel) {
						xmlData = String.format(errorformat, 99999, "USER_CANCEL");
					} else {
						int persent1 = 100;
						typenper = type + "/" + String.valueOf(persent1);
						Utils.sendHandleMessage(handler, arg1, arg2, 40, typenper);
					}

				} else {
					Log.d("", "handler null");
				}

			} catch (final Exception ex) {
				ex.printStackTrace();
			}

			if (fileInputStream != null) {
				fileInputStream.close();
			}
			if (dataStream != null) {
				dataStream.close();
			}

			// -1 remains when getResponseCode throws for any reason, including a HttpURLConn that
			// was never created.
			int responseCode = -1;
			try {
				responseCode = HttpURLConn.getResponseCode();
			} catch (final Exception ex) {
				ex.printStackTrace();
			}

			// ignore the server response once the user cancelled the upload
			if (responseCode == HttpURLConnection.HTTP_OK && !mmediaUploadCancel) {
				InputStream responseStream = HttpURLConn.getInputStream();
				byte[] xmlBytes = getBytesFromInputStream(responseStream);
				responseStream.close();
				xmlData = new String(xmlBytes).replace("\r", "").replace("\n", "");
			} else if (!mmediaUploadCancel) {
				xmlData = String.format(errorformat, 99999, "" + responseCode);
				Log.e("NetworkManager", "[sendMultipartPost] responseCode = " + responseCode);
			}
			if (mmediaUploadCancel) {
				xmlData = String.format(errorformat, 99999, "USER_CANCEL");
			}
			if (HttpURLConn != null) {
				HttpURLConn.disconnect();
			}
		}

		return xmlData;
	}

	/**
	 * Sets the media download cancel flag, which is checked at the start of
	 * downloadFileFromHttpPostAPIMedia and after each chunk.
	 */
	public static void setmediaDownCancel(boolean isCancel) {
		mmediaDownloadCancel = isCancel;
	}

	/**
	 * Sets the media upload cancel flag, which is checked at the start of sendMultipartPostMedia,
	 * before each chunk and when picking the result.
	 */
	public static void setmediaUpCancel(boolean isCancel) {
		mmediaUploadCancel = isCancel;
	}

	/**
	 * Reports the media upload cancel flag.
	 */
	public static boolean getmediaUpCancel() {
		return mmediaUploadCancel;

	}

	// downloads a media file, resuming from the size already written to filePath
	public static String downloadFileFromHttpPostAPIMedia(String fileUrl, int timeout, HttpParams param, HttpEntity entity, Handler handler,
			String filePath, String type, int arg1, int arg2, long filesize, String errorFormat) {
		// This "default" error result is returned when no later step replaces it.
		String xmlData = String.format(errorFormat, 99999, "default");
		URL myFileUrl = null;
		BufferedInputStream is = null;
		RandomAccessFile fos = null;
		int responseCode = -1;
		long rcvdSize = 0;

		if (!fileUrl.contains("http://") && !fileUrl.contains("https://")) { // if file path info is lost
			xmlData = String.format(errorFormat, 99999, "download_path_error");
		} else if (mmediaDownloadCancel) {
			xmlData = String.format(errorFormat, 99999, "USER_CANCEL");
		} else {

			try {
				myFileUrl = new URL(fileUrl);

				// The file is opened without truncation, so its current length becomes the resume
				// offset.
				fos = new RandomAccessFile(filePath, "rw");
				rcvdSize = fos.length();
				// Example: a filesize of 1000 with 1000 bytes already on disk returns the "skip"
				// result with 10000, and no request is made.
				if (rcvdSize >= filesize) {
					Log.d("", "rcvdSize: " + rcvdSize + " filesize: " + filesize);
					xmlData = String.format(errorFormat, 10000, "skip");
					if (fos != null) {
						fos.close();
					}
					return xmlData;
				}
				// Writing continues at the end of the existing data.
				fos.seek(rcvdSize);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return String.format(errorFormat, 99999, "download_path_error");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return "-1";
			} catch (IOException e) {
				// Other IOExceptions are printed, and the download goes on with the rcvdSize read
				// so far, 0 if length() failed.
				e.printStackTrace();
			}

			try {
				URLconn = (HttpURLConnection) myFileUrl.openConnection();
				URLconn.setDoInput(true);
				URLconn.setReadTimeout(HTTP_TIMEOUT_READ_MEDIA);
				URLconn.setConnectTimeout(HTTP_TIMEOUT_MEDIA);
				URLconn.setRequestProperty("User-agent", HTTP_PROTOCOL_PARAM_USER_AGENT);
				if (rcvdSize > 0) {
					// Example: 1000 bytes already on disk sends "Range: bytes=1000-", asking for
					// the rest of the file.
					URLconn.setRequestProperty("Range", "bytes=" + String.valueOf(rcvdSize) + "-");
				}
				URLconn.setInstanceFollowRedirects(true);
				URLconn.connect();
				responseCode = URLconn.getResponseCode();
				String responseMessage = URLconn.getResponseMessage();

				// 206 answers the Range request. A 200 carries the whole file, so it is written
				// from the start.
				if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
					xmlData = String.format(errorFormat, 10000, "default");
					is = new BufferedInputStream(URLconn.getInputStream());
					if (responseCode == HttpURLConnection.HTTP_OK && rcvdSize > 0) {
						fos.setLength(0);
						fos.seek(0);
						rcvdSize = 0;
					}

					// check header
					Map<String, List<String>> headers = URLconn.getHeaderFields();
					if (headers != null) {
						Iterator it = headers.keySet().iterator();
						while (it.hasNext()) {
							String key = (String) it.next();
							if (key != null) {
								List<String> value = headers.get(key);
								for (int loop = 0; loop < value.size(); loop++) {
								}
							}

						}
					}

					int persent = 0, temp = 0, readLen = 0;
					// Counting starts at the resumed size, so progress continues from there: with
					// 500 of 1000 bytes on disk, the first read already reports at least 50.
					long totalReadLen = rcvdSize;
					long totalFilesize = filesize;
					// The first message always shows 1, not the resumed percent.
					persent = 1;
					byte[] buffer = new byte[409600];
					String typenper;
					if (handler != null) {
						typenper = type + "/" + String.valueOf(persent);
						Utils.sendHandleMessage(handler, arg1, arg2, 40, typenper);
					}
					while (((readLen = is.read(buffer)) > 0) && !mmediaDownloadCancel) {
						totalReadLen += readLen;

						fos.write(buffer, 0, readLen);

						if (handler != null) {
							// The percent is measured against the caller's filesize, not the
							// response length; long arithmetic avoids overflow on large files.
							persent = (int) (100 * totalReadLen / totalFilesize);

							if (temp != persent) {
								temp = persent;
								typenper = type + "/" + String.valueOf(persent);
								Utils.sendHandleMessage(handler, arg1, arg2, 40, typenper);
							}
						}

						// Sleeps 1 ms after each chunk; an InterruptedException reaches the final
						// catch and gives "-1".
						Thread.sleep(1);
					}

					if (handler != null) {

						if (mmediaDownloadCancel) {
							xmlData = String.format(errorFormat, 99999, "USER_CANCEL");

						} else {
							int persent1 = 100;
							typenper = type + "/" + String.valueOf(persent1);
							Utils.sendHandleMessage(handler, arg1, arg2, 40, typenper);

						}
					}
				} else {
					try {
						// For any status other than 200 or 206, the server's error body becomes
						// the result. If it can't be read, for example when getErrorStream returns
						// null, the result is errorFormat with the status code.
						byte[] xmlBytes = getBytesFromInputStream(URLconn.getErrorStream());
						xmlData = new String(xmlBytes).replace("\r", "").replace("\n", "");
					} catch (Exception httpresp) {
						xmlData = String.format(errorFormat, 99999, "" + responseCode);
						httpresp.printStackTrace();
					}
				}
			} catch (ConnectTimeoutException e) {
				// ConnectTimeoutException and ConnectException give "-3", socket timeouts and
				// errors give "-4", and anything else "-1". ConnectException precedes
				// SocketException because it is a subclass.
				xmlData = "-3";
				e.printStackTrace();
			} catch (ConnectException e) {
				xmlData = "-3";
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				xmlData = "-4";
				e.printStackTrace();
			} catch (SocketException e) {
				xmlData = "-4";
				e.printStackTrace();
			} catch (IOException e) {
				xmlData = "-1";
				e.printStackTrace();
			} catch (Exception ex) {
				xmlData = "-1";
				ex.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
					LogUtil.d("finally  responseCode : " + responseCode);
					File tFile = new File(filePath);
					LogUtil.d("tFile.length() : " + tFile.length());
					// A zero-length file left by a failed or empty download is deleted, so the
					// next call does not resume from an empty file.
					if (tFile != null && tFile.length() == 0) {
						tFile.delete();
					}
				} catch (Exception e) {
					xmlData = "-1";
					e.printStackTrace();
				}
			}
		}

		return xmlData;
	}

}
