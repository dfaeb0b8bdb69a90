package lg.uboxtools.backup.data.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.valdafen.BRService.Util.BRSUtil;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.network.NetworkManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.XMLParser;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class DataTransferServerManager extends ServerManager {
	private static final int RETRY_COUNT = 3;
	private static final String[] BACKUP_UPDD_API = {"up.jsp", "del.jsp", "down.jsp"};	/* 데이터 서버 업로드/삭제/다운로드 API */
	
    private static final String[] BACKUP_SUPPORT_LIST = {"ADDR", "HISTORY", "MSG", "CALENDAR", "BOOKMARK", "APP"};	/* 백업이 지원되는 개별 서비스 리스트 */
	
	private static final String XML_ERROR_FORMAT = "<RESULT><ERROR_CODE>%d</ERROR_CODE><ERROR_MSG>%s</ERROR_MSG></RESULT>";
	private static final String BACKUP_XML_TAG_CODE = "ERROR_CODE";						/* 백업 API 호출 결과 에러 코드 */
	private static final String NETWORK_ERROR_SUCCESS = "0";							/* 백업 API error 결과 - success */
	
	public static final String UBOX_COMMAND_USAGE = "usageM";							/* 유박스 사용량 조회 명령 */
	private static final String UBOX_XML_TAG_CODE = "code";								/* 유박스 API 호출 결과 에러 코드 */
	private static final String UBOX_XML_TAG_MSG = "msg";								/* 유박스 API 호출 결과 메시지 */
	private static final String UBOX_XML_TAG_USAGE = "usage";							/* 유박스 API 호출 결과 UBOX 사용량 */
	
	public static final int NETWORK_STATUS_WAIT = 1;
	public static final int NETWORK_STATUS_WORK = 2;
	public static final int NETWORK_STATUS_IDLE = 3;
	
	private static Object obj = new Object();
	
	private HashMap<String, BackupUploadTask> mUploadTasks = null;
	private HashMap<String, BackupDownloadTask> mDownloadTasks = null;
	
	public DataTransferServerManager(Context context) {
		super(context);
		
		// 백업 업로드/다운로드 취소 기능을 위한 작업 목록
		mUploadTasks = new HashMap<String, BackupUploadTask>();
		mDownloadTasks = new HashMap<String, BackupDownloadTask>();
	}
	
	public boolean isUploadWorking(String key) {
		BackupUploadTask task = mUploadTasks.get(key);
		if(task != null) {
			int state = task.isWork();
			if(state == NETWORK_STATUS_WAIT || state == NETWORK_STATUS_WORK) {
				return true;
			}
		}
		
		return false;
	}
	
	// 백업 업로드 취소
	public void workCancel(String key) {
		BackupUploadTask task = mUploadTasks.get(key);
		if(task != null) {
			int state = task.isWork();
			switch(state) {
			case NETWORK_STATUS_WAIT:	/* 대기 상태 - 작업 시작 전 취소 */
				task.workCancel();
				break;
			case NETWORK_STATUS_WORK:	/* Network Connection 상태 - Network Send / Recieve 상태일때 호출 */
				NetworkManager.updwonLoadCancel();
				break;
			}
			
		}
	}
	
	/**
	 * 백업 파일을 전송서버로 업로드
	 * @param listener UI 처리 및 결과전달
	 * @param key 작업 식별아이디
	 * @param params 업로드 요청 파라미터
	 * @param imoryId 아이모리서버에서 백업 데이터의 ID
	 * @param filePath 백업하고자 하는 파일(Local Path)
	 * @param dataUri 백업 파일 항목별 식별아이디
	 */
	public void uploadBackupFile(final DataTransferServerInterface listener, 
								 final String key,
								 HashMap<String, String> params,
								 final String imoryId,
								 final String filePath,
								 final String dataUri) {
		
		LogUtil.e("###########[Network] isNetworkConnected : " + BRSUtil.isNetworkConnected(mContext));
		LogUtil.e("###########[Network] checkNetworkWiFi : " + Utils.checkNetworkWiFi(mContext));
		LogUtil.e("###########[Network] checkNetworkMobile : " + Utils.checkNetworkMobile(mContext));
		
		
		if(!BRSUtil.isNetworkConnected(mContext)) {	/* Case Network 오류 */
			
			listener.onComplete(
					key, 						/* Primary Key */
					dataUri, 					/* Data URI */
					"-3",						/* result code */
					null);						/* result data */
		} else if(!Utils.checkNetworkWiFi(mContext) && !Utils.checkNetworkMobile(mContext)) {	/* Case Network 오류 */
			
			listener.onComplete(
					key, 						/* Primary Key */
					dataUri, 					/* Data URI */
					"-3",						/* result code */
					null);						/* result data */
		} else if(!Utils.checkNetworkWiFi(mContext) && Utils.checkNetworkMobile(mContext)) {
			/* 모바일 네트워크만 연결된 경우 취소 */ 
			listener.onComplete(
					key, 						/* Primary Key */
					dataUri, 					/* Data URI */
					"-5",						/* result code */
					null);						/* result data */
		} else {
			BackupUploadTask task = new BackupUploadTask(listener, params) {
				@Override
				public void onPostExecute(String result) {
					mUploadTasks.remove(result);
				}
			};
			
			// 식별아이디 별 취소를 위해 key 값 전달
			task.execute(key, imoryId, filePath, dataUri); // key, imoryId, filePath, dataUri
			mUploadTasks.put(key, task);
		}
	}
	

	
	/**
	 * 전송서버에서 백업파일 다운로드
	 * @param listener UI 처리 및 결과전달
	 * @param key 작업 식별아이디
	 * @param imoryId 아이모리서버에서 백업 데이터의 ID
	 * @param fileId 아이모리서버에서 백업 파일의 ID
	 * @param upddId UPDD 서버 ID
	 * @param dataType 백업 구분
	 * @param filePath 백업하고자 하는 파일(Local Path)
	 * @param dataUri 백업 파일 항목별 식별아이디
	 */
	public void downloadBackupFile(final DataTransferServerInterface listener, 
								   final String key,
								   final String imoryId,
								   final String fileId,
								   final String upddId,
								   final String dataType,
								   final String filePath,
								   final String dataUri) {

		LogUtil.e("###########[Network] isNetworkConnected : " + BRSUtil.isNetworkConnected(mContext));
		LogUtil.e("###########[Network] checkNetworkWiFi : " + Utils.checkNetworkWiFi(mContext));
		LogUtil.e("###########[Network] checkNetworkMobile : " + Utils.checkNetworkMobile(mContext));

		if(!BRSUtil.isNetworkConnected(mContext)) {	/* Case Network 오류 */
			
			listener.onComplete(
					key, 						/* Primary Key */
					dataUri, 					/* Data URI */
					"-3",						/* result code */
					null);						/* result data */
		} else if(!Utils.checkNetworkWiFi(mContext) && !Utils.checkNetworkMobile(mContext)) {	/* Case Network 오류 */
			
			listener.onComplete(
					key, 						/* Primary Key */
					dataUri, 					/* Data URI */
					"-3",						/* result code */
					null);						/* result data */
		} else if(!Utils.checkNetworkWiFi(mContext) && Utils.checkNetworkMobile(mContext)) {		/* 모바일 네트워크만 연결된 경우 취소 */
			
			listener.onComplete(
					key, 						/* Primary Key */
					dataUri, 					/* Data URI */
					"-5",						/* result code */
					null);						/* result data */
		} else {
			BackupDownloadTask task = new BackupDownloadTask(listener) {
				@Override
				public void onPostExecute(String result) {
					mDownloadTasks.remove(key);
				}
			};
			
			// 식별아이디 별 취소를 위해 key 값 전달
			task.execute(key, imoryId, fileId, dataType, filePath, dataUri, upddId); // key, imoryId, fileId, dataType, filePath, dataUri, upddId
			mDownloadTasks.put(key, task);
		}
	}
	
	/**
	 * 전송서버에서 백업파일 삭제
	 * @param listener UI 처리 및 결과전달
	 * @param key 작업 식별아이디
	 * @param dataUri 백업 파일 항목별 식별아이디
	 * @param imoryId 아이모리서버에서 백업 데이터의 ID
	 * @param fileId 아이모리서버에서 백업 파일의 ID
	 * @param upddId UPDD 서버 ID
	 * @param dataType 백업 구분
	 */
	public void deleteBackupFile(final DataTransferServerInterface listener, 
								 final String key,
								 final String dataUri,
								 final String imoryId,
								 final String fileId,
								 final String upddId,
								 final String dataType ) {
		BackupDeleteTask task = new BackupDeleteTask(listener) {
			@Override
			public void onPostExecute(String result) {
			}
		};
		
		task.execute(key, dataUri, imoryId, fileId, dataType, upddId);
		
	}
	
	/**
	 * 전송서버에서 지원하는 백업 기능에 대한 목록 요청
	 * @param listener 결과전달 리스너
	 */
	public void requestSupportList(final DataTransferServerInterface listener) {
		SupportListTask task = new SupportListTask(listener) {
			@Override
			public void onPostExecute(String result) {
				
			}
		};
		task.execute();
	}
	
	/**
	 * 유박스에 대한 사용량 정보(디바이스에서 사용중인 전체 저장공간 크기, 사용 가능한 저장공간 크기)를 요청한다.
	 * @param listener UI처리를 위한 리스너
	 * @param sessionType 요청할 세션 타입
	 * @param sessionId 요청할 세션 아이디
	 * @param userId 요청할 세션 아이디의 사용자 아이디 
	 * @param imoryId 각 백업데이터 항목별 IDentity
	 */
	public void requestUBoxStorageUsage(final DataTransferServerInterface listener, 
										String sessionType, 
										String sessionId,
										String userId,
										final String imoryId) {
		UBoxStorageUsageTask task = new UBoxStorageUsageTask(listener) {
			@Override
			public void onPostExecute(String result) {
				
			}
		};
		task.execute(sessionType, sessionId, userId, imoryId);
	}
	
	/**
	 * 백업파일 업로드
	 */
	private class BackupUploadTask extends AsyncTask<String, Void, String> {
		private DataTransferServerInterface mListener = null;
		private HashMap<String, String> mParams = null;
		private int isWork = NETWORK_STATUS_IDLE;
		
		public BackupUploadTask(DataTransferServerInterface listener, HashMap<String, String> params) {
			mListener = listener;
			mParams = params;
		}
		
		public int isWork() {
			return isWork;
		}

		public void workCancel() {
			isWork = NETWORK_STATUS_IDLE;
		}
		
		@Override
		protected String doInBackground(String... params) {
			isWork = NETWORK_STATUS_WAIT; /* waitting 상태 */
			
			String primaryKey = params[0];
			String dataUri = params[3];
			String code = "-1";
			
			synchronized (obj) {
				if(isWork == NETWORK_STATUS_IDLE) {
					
					mListener.onComplete(
							primaryKey, 				    /* Primary Key */
							dataUri, 						/* Data URI */
							"-2",							/* result code */
							null);							/* result data */
					
					return primaryKey;
				}
				
				
				URI uri = getBackupInfoUri(params[1]);	 	/* IMORY ID를 이용하여 BackupInfo URI 생성 */
				String result = NetworkManager.getStringFromHttpPost(uri, 
					    													30000, 
					    													null,
					    													null, 
					    													XML_ERROR_FORMAT);
				BRSUtil.LogNetwork("[BackupUploadTask][uri:" + uri + "]");
				BRSUtil.LogNetwork("[BackupUploadTask][result:" + result + "]");
				
				XMLParser parser = new XMLParser();
				XMLParser.XMLDataSet dataSet = parser.parse(result);
				if(dataSet != null) {
					code = dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
					if(code.equals(NETWORK_ERROR_SUCCESS)) {
						/* 백업정보 XML파싱 */
						String fileID = dataSet.getXMLDataSetFromTagName("FILE_ID").getTagValue(); // 백업 서버에서 백업 파일 구분을 위한 파일 ID
						String upddID = dataSet.getXMLDataSetFromTagName("UPDD_ID").getTagValue(); // 실제 업로드 할 서버
						
						BRSUtil.LogI("[BackupUploadTask][upddID:" + upddID + "]");
						
						/* 서버업로드 */
						mParams.put("IMORY_ID", params[1]);
						mParams.put("FILE_ID", fileID);
						mParams.put("UPDD_ID", upddID);
						
						if(isWork == NETWORK_STATUS_IDLE) {
							mListener.onComplete(
									primaryKey, 				    /* Primary Key */
									dataUri, 						/* Data URI */
									"-2",							/* result code */
									null);							/* result data */
							
							return primaryKey;
						}
						
						isWork = NETWORK_STATUS_WORK; /* work 상태 */
						
						for (int i = 0; i < RETRY_COUNT; i++) {
							result = NetworkManager.sendMultipartPost(
									getBackupUPDDUrl(upddID, 0),    /* Upload URL */
									primaryKey, 					/* Primary Key */
									mParams, 						/* mParams */
									params[2],						/* File Path */
									mListener, 						/* Listener */
									dataUri);						/* Data URI */
							
							// 연결 실패 또는 타임아웃이면 재시도
							if(result == null || result.equalsIgnoreCase("-3") || result.equalsIgnoreCase("-4")) {
								BRSUtil.LogI("CONNECTION_FAIL or SOCKET_TIME_OUT retry count :" + i);
								NetworkManager.Multipartconn.disconnect();
								if(result != null)BRSUtil.LogI("error result : " + result);
							}else {
								BRSUtil.LogI("result : " + result);
								break;
							}
						}
						
						BRSUtil.LogNetwork("[BackupUploadTask][uri:" + getBackupUPDDUrl(upddID, 0) + "]");
						BRSUtil.LogNetwork("[BackupUploadTask][result:" + result + "]");
												
						if ("-2".equals(result)
								|| "-3".equals(result)
								|| "-4".equals(result)) {
							code = result;
						} else {
							dataSet = parser.parse(result);
							if(dataSet != null) {
								code = dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
							} else {
								code = result;
							}
						}
					}
				}
			}
			
			isWork = NETWORK_STATUS_IDLE; /* idle 상태 */
			
			mListener.onComplete(
					primaryKey, 				    /* Primary Key */
					dataUri, 						/* Data URI */
					code,							/* result code */
					null);							/* result data */
			
			return primaryKey;
		}
	}
	
	
	/**
	 * 백업파일 다운로드
	 */
	private class BackupDownloadTask extends AsyncTask<String, Void, String> {
		private DataTransferServerInterface mListener = null;
		private int isWork = NETWORK_STATUS_IDLE;
		
		public BackupDownloadTask(DataTransferServerInterface listener) {
			mListener = listener;
		}
		
		public int isWork() {
			return isWork;
		}
		
		public void workCancel() {
			isWork = NETWORK_STATUS_IDLE;
		}
		
		@Override
		protected String doInBackground(String... params) {
			isWork = NETWORK_STATUS_WAIT; /* waitting 상태 */
			
			String primaryKey = params[0];
			String dataUri = params[5];
			String upddId = params[6];
			String code = "-1";
			
			
			// 메시지 복원은 기본 SMS 앱인지 확인 후 진행
			if(dataUri.equals("BRS_MESSAGE") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				BRSUtil.LogI("BackupDownloadTask BRS_MESSAGE");
				DeviceInfoProcessManager.isDefaultSMSPopupResult = false;
				
				DeviceInfoProcessManager.beforeDefaultSmsApp = Utils.getDafaultSmsApp(mContext);
				String defaultSmsApp = Utils.getDafaultSmsApp(mContext);
				Log.d("", "메세지 복원 시작 / 기본 SMS App 변경 전 : "+ defaultSmsApp);
				if(!mContext.getPackageName().equals(defaultSmsApp)) {
					// 기본 SMS App 변경하기 위한 팝업을 띄운다
					DeviceInfoProcessManager.isDefaultSMSPopupShow = true;
					Utils.changeDefualtSmsApp(mContext, mContext.getPackageName());
					while(true) {
						// 사용자가 SMS팝업에서 승인 또는 거절을 누를때까지 대기한다.
						if(DeviceInfoProcessManager.isDefaultSMSPopupResult) break;
						else {
							try {
								BRSUtil.LogI("BackupDownloadTask 메세지 복원 시작 전 기본 SMS 팝업 응답 대기중  isDefaultSMSPopupResult : "+ DeviceInfoProcessManager.isDefaultSMSPopupResult);
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				DeviceInfoProcessManager.isDefaultSMSPopupShow = false;
				DeviceInfoProcessManager.isDefaultSMSPopupResult = false;
				DeviceInfoProcessManager.isRestoreingMsg = true;
				
				defaultSmsApp = Utils.getDafaultSmsApp(mContext);
				Log.d("", "메세지 복원 시작 / 기본 SMS App 변경 후 : "+ defaultSmsApp);
				
				if(!"lg.uboxtools".equals(defaultSmsApp)) {
					BRSUtil.LogI("BackupDownloadTask 기본 SMS 앱 유박스툴즈가 아니기 때문에 복원 취소");
					mListener.onComplete(
							primaryKey, 				    /* Primary Key */
							dataUri, 						/* Data URI */
							"-2",							/* result code */
							null);							/* result data */
					
					DeviceInfoProcessManager.isRestoreingMsg = false;
					Utils.setNotificationString(mContext, "U+Box", "<메시지> 복원이 취소되었습니다.", "<메시지> 복원이 취소되었습니다.", new Intent(""));
					
					return code;
				}else {
					BRSUtil.LogI("BackupDownloadTask 기본 SMS 앱 유박스툴즈 복원 진행");
				}
			}
			
			synchronized (obj) {
				if(isWork == NETWORK_STATUS_IDLE) {
					
					mListener.onComplete(
							primaryKey, 				    /* Primary Key */
							dataUri, 						/* Data URI */
							"-2",							/* result code */
							null);							/* result data */
					
					DeviceInfoProcessManager.isRestoreingMsg = false;
					
					return primaryKey;
				}

				
				String filePath = params[4];

				URI uri = getBackupDownloadUri(upddId, params[1], params[2], params[3]); // imoryId, fileId, dataType
				String result = null;
				isWork = NETWORK_STATUS_WORK; /* work 상태 */
				NetworkManager.setUpDwonCancel(false);
				
				result = NetworkManager.downloadFileFromHttpPostAPI(
															primaryKey, 					/* Primary Key */
					    									uri,
					    									30000,
					    									null,
					    									null,
					    									mListener, 						/* Listener */
					    									filePath, 						/* File Path */
					    									dataUri);						/* Data URI */
				
				
				
				BRSUtil.LogNetwork("[BackupDownloadTask][uri:" + uri + "]");
				BRSUtil.LogNetwork("[BackupDownloadTask][result:" + result + "]");
				
				if ("-2".equals(result)
						|| "-3".equals(result)
						|| "-4".equals(result)) {
					code = result;
				} else {
					if(result != null) {
						XMLParser parser = new XMLParser();
						XMLParser.XMLDataSet dataSet = parser.parse(result);
						if(dataSet != null) {
							code = dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
						}
					} else {
						code = NETWORK_ERROR_SUCCESS;
					}
				}
				
			}
			
			isWork = NETWORK_STATUS_IDLE; /* idle 상태 */
			
			mListener.onComplete(
					primaryKey, 				    /* Primary Key */
					dataUri, 						/* Data URI */
					code,							/* result code */
					null);							/* result data */
			
			return code;
		}
	}
	
	/**
	 * 백업파일 삭제
	 */
	private class BackupDeleteTask extends AsyncTask<String, Void, String> {
		private DataTransferServerInterface mListener = null;
		
		public BackupDeleteTask(DataTransferServerInterface listener) {
			mListener = listener;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// 각 서버 URL에맞는 api 를 실행한다.
			String primaryKey = params[0]; // key
			String dataUri = params[1];
			String upddId = params[5];
			
			URI uri = getBackupDeleteUri(upddId, params[2], params[3], params[4]); // imoryId, fileId, dataType
			String result = NetworkManager.getStringFromHttpPost(uri, 
					    												30000, 
					    												null,
					    												null,
					    												XML_ERROR_FORMAT);
			BRSUtil.LogNetwork("[BackupDeleteTask][uri:" + uri + "]");
			BRSUtil.LogNetwork("[BackupDeleteTask][result:" + result + "]");
			
			XMLParser parser = new XMLParser();
			XMLParser.XMLDataSet dataSet = parser.parse(result);
			String code = "";
			if(dataSet != null) {
				code = dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
			}
			
			mListener.onComplete(
					primaryKey, 				    /* Primary Key */
					dataUri, 						/* Data URI */
					code,							/* result code */
					null);
			
			return primaryKey;
		}
	}
	
	/**
	 * 전송서버 지원 서비스 목록 
	 */
	private class SupportListTask extends AsyncTask<String, Void, String> {
		private DataTransferServerInterface mListener = null;
		
		public SupportListTask(DataTransferServerInterface listener) {
			mListener = listener;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// 각 서버 URL에맞는 api 를 실행한다.
			String code = "";
			synchronized (obj) {
				URI uri = getSupportUri();
				String result = NetworkManager.getStringFromHttpGet(uri, 
																	30000,
																	XML_ERROR_FORMAT);
				BRSUtil.LogNetwork("[SupportListTask][uri:" + uri + "]");
				BRSUtil.LogNetwork("[SupportListTask][result:" + result + "]");
				
				XMLParser parser = new XMLParser();
				XMLParser.XMLDataSet dataSet = parser.parse(result);
				ArrayList<XMLParser.XMLDataSet> supportList = new ArrayList<XMLParser.XMLDataSet>();
				if(dataSet != null) {
					XMLParser.XMLDataSet codeDataSet = dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE);
					if(codeDataSet == null) {
						code = NETWORK_ERROR_SUCCESS;
					} else {
						code = dataSet.getXMLDataSetFromTagName(BACKUP_XML_TAG_CODE).getTagValue();
					}
					
					if(code.equals(NETWORK_ERROR_SUCCESS)) {
						dataSet.getXMLDataListFromTagName(supportList, "ROW");
					}
				}
				
				if(supportList.size() > 0) {
					for(int l=0; l<supportList.size(); l++) {
						BackupSettingManager settingManager = BackupSettingManager.getInstance(mContext);
						
						XMLParser.XMLDataSet supportDataSet = supportList.get(l);
						String modelName =supportDataSet.getXMLDataSetFromTagName("MODEL").getTagValue();
						BackupSettingManager.SupportInfo info = settingManager.addSupportInfo(modelName);
						
						// 백업 구분에 따른 지원 여부
						for(int i=0; i<BACKUP_SUPPORT_LIST.length; i++){
							String temp = supportDataSet.getXMLDataSetFromTagName(BACKUP_SUPPORT_LIST[i]).getTagValue();
		                    if (temp != null) {
		                        int flag = Integer.parseInt(temp);
		                        boolean supported = (flag == 1) ? true : false;
		                        String type = "data";
		                        String childType = "contact";
		                        
		                        if (BACKUP_SUPPORT_LIST[i].equals("APP")){
		                            type = "app";
		                            childType = "app";
		                        } else if (BACKUP_SUPPORT_LIST[i].equals("ADDR")){
		                            childType = "contact";
		                        } else if (BACKUP_SUPPORT_LIST[i].equals("HISTORY")) { 
		                            childType = "call";
		                        } else if (BACKUP_SUPPORT_LIST[i].equals("MSG")) {
		                            childType = "message";
		                        } else if (BACKUP_SUPPORT_LIST[i].equals("CALENDAR")) {
		                        	childType = "calendar";
		                        } else if (BACKUP_SUPPORT_LIST[i].equals("BOOKMARK")) {
		                            childType = "bookmark";
		                            // 마시멜로 이상에서는 북마크 미지원
		                            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
		                            	supported = false;
		                            }
		                        }
		                        info.addSupportDataInfo(type, childType, supported);
		                    }
						}
					}
				} else {
					code = "-1";
				}
				
				mListener.onComplete(
						null, 				    		/* Primary Key */
						null, 							/* Data URI */
						code,							/* result code */
						null);							/* result data */
				
				return code;
			}
		}
	}
	
	/**
	 * 나의U+박스 사용량 정보 조회
	 */
	private class UBoxStorageUsageTask extends AsyncTask<String, Void, String> {
		private DataTransferServerInterface mListener = null;
		
		public UBoxStorageUsageTask(DataTransferServerInterface listener) {
			mListener = listener;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// 각 서버 URL에맞는 api 를 실행한다.
			URI uri = getStorageUsageUri(params);
			
			String result = NetworkManager.getStringFromHttpPost(uri, 
					    												30000, 
					    												null,
					    												null, 
					    												XML_ERROR_FORMAT);
			
			// 세션 정보가 로그에 남지 않도록 쿼리는 제외
			BRSUtil.LogNetwork("[UBoxStorageUsageTask][uri:" + uri.getHost() + uri.getPath() + "]");
			BRSUtil.LogNetwork("[UBoxStorageUsageTask][result:" + result + "]");
			
			XMLParser parser = new XMLParser();
			XMLParser.XMLDataSet dataSet = parser.parse(result);
			String code = "-1";
			String comment = "";
			
			if(dataSet != null) {
				if(dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_CODE) != null) {
					code = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_CODE).getTagValue();
				}
				if(dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_MSG) != null) {
					comment = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_MSG).getTagValue();
				}
				if(code.equals("10000")) {
					XMLParser.XMLDataSet usage = dataSet.getXMLDataSetFromTagName(UBOX_XML_TAG_USAGE);
					if(usage != null) {
						BackupSettingManager settingManager = BackupSettingManager.getInstance(mContext);
						
						String total = "0";
						if(usage.getXMLDataSetFromTagName("total") != null) {
							total = usage.getXMLDataSetFromTagName("total").getTagValue();
						}
						String available = "0";
						if(usage.getXMLDataSetFromTagName("available") != null) {
							available = usage.getXMLDataSetFromTagName("available").getTagValue();
						}
						String photo = "";
						if(usage.getXMLDataSetFromTagName("photo") != null) {
							photo = usage.getXMLDataSetFromTagName("photo").getXMLDataSetFromTagName("quota").getTagValue();
						}
						String music = "";
						if(usage.getXMLDataSetFromTagName("music") != null) {
							music = usage.getXMLDataSetFromTagName("music").getXMLDataSetFromTagName("quota").getTagValue();
						}
						String movie = "";
						if(usage.getXMLDataSetFromTagName("movie") != null) {
							movie = usage.getXMLDataSetFromTagName("movie").getXMLDataSetFromTagName("quota").getTagValue();
						}
						String document = "";
						if(usage.getXMLDataSetFromTagName("document") != null) {
							document = usage.getXMLDataSetFromTagName("document").getXMLDataSetFromTagName("quota").getTagValue();
						}
						String trash = "";
						if(usage.getXMLDataSetFromTagName("trash") != null) {
							if(usage.getXMLDataSetFromTagName("trash").getXMLDataSetFromTagName("quota") != null) {
								trash = usage.getXMLDataSetFromTagName("trash").getXMLDataSetFromTagName("quota").getTagValue();
							}
						}
						String backup = "";
						XMLParser.XMLDataSet backupSet = usage.getXMLDataSetFromTagName("backup");
						if(backupSet != null) {
							if(backupSet.getXMLDataSetFromTagName("quota") != null) {
								backup = backupSet.getXMLDataSetFromTagName("quota").getTagValue();
							}
						}
						
						// UBOX 용량 정보 설정
						if(total != null && total.length() > 0){
							settingManager.setUplusBoxSpace(Long.parseLong(total));
						}
						if(available != null && available.length() > 0){
							long availableSize = Long.parseLong(available);
							if(availableSize < 0) {	// 잔여 용량이 마이너스일 경우 0으로 설정
								settingManager.setUplusBoxAvailable(0L);
							}else {
								settingManager.setUplusBoxAvailable(availableSize);
							}
						}
						long useSpace = settingManager.getUplusBoxSpace() - settingManager.getUplusBoxAvailable();
						settingManager.setUplusBoxUseSpace(useSpace);
						
					}
				}
			} else {
				comment = result;
			}
			
			mListener.onComplete(
					null, 				    		/* Primary Key */
					null, 							/* Data URI */
					code,							/* result code */
					comment);							/* result data */
			
			return code;
		}
	}
	
	/**
	 * 유박스 저장공간 사용량을 조회하기 위한 URL Uri를 생성한다.
	 * @param param 유박스 저장공간 사용량 조회시 필요로 하는 파라미터
	 * @return URL 이 적용된 URI객체
	 */
	private URI getStorageUsageUri(String ... param) {
		String url = "http://%s/vserver.im?cmd=%s&sessiontype=%s&sessionid=%s&userid=%s";
		String ret = String.format(url, getUBoxServerDomain(), UBOX_COMMAND_USAGE, param[0], param[1], param[2]);
		
		return URI.create(ret);
	}
	
	/**
	 * 각 백업 항목에 따른 백업정보를 조회하기 위한 URL Uri를 생성한다.
	 * @param imoryId 백업 서버에서 백업 데이터 구분을 위한 아이디
	 * @return URL 이 적용된 URI객체
	 */
	private URI getBackupInfoUri(String imoryId) {
        String url = "http://%s/backup/server.jsp?p0=BACKUP&p1=%s&pcnt=2";
		
		String ret = String.format(url, getBackupServerDomain(), URLEncoder.encode(imoryId));
		
		return URI.create(ret);
	}

	
	/**
	 * UPDD 전송서버 백업 업로드 URL을 생성한다.
	 * @param upddId UPDD 서버 도메인
	 * @param index 업로드 Upload:0, Delete:1, Download:2
	 * @return URL 이 적용된 데이터 서버 업로드 API 문자열
	 */
	private String getBackupUPDDUrl(String upddId, int index) {
		String url = "http://%s/backup/%s";
		return String.format(url, upddId, BACKUP_UPDD_API[index]);
	}
	
	/**
	 * UPDD 전송서버 백업 다운로드 URL을 생성한다.
	 * @param upddId UPDD 전송서버 아이디
	 * @param imoryId imory 서버의 백업 데이터 아이디
	 * @param fileID Imory 서버의 백업 파일 아이디
	 * @param dataType 백업 타입
	 * @return URL 이 적용된 데이터 서버 다운로드 API 문자열
	 */
	private URI getBackupDownloadUri(String upddId, String imoryId, String fileID, String dataType) {
		String url = "%s?IMORY_ID=%s&FILE_ID=%s&%s";
		
		String ret = String.format(url, 
				 				   getBackupUPDDUrl(upddId, 2), 
				 				   URLEncoder.encode(imoryId), 
				 				   fileID, 
				 				   getDeviceOnfoParams(dataType, "20030002"));
		
		return URI.create(ret);
	}
	
	/**
	 * UPDD 전송서버 백업 삭제 URL을 생성한다.
	 * @param upddId UPDD 전송서버 아이디
	 * @param imoryId imory 서버의 백업 데이터 아이디
	 * @param fileID Imory 서버의 백업 파일 아이디
	 * @param dataType 백업 타입
	 * @return URL 이 적용된 백업 서버 삭제 API 문자열
	 */
	private URI getBackupDeleteUri(String upddId, String imoryId, String fileID, String dataType) {
		String url = "%s?IMORY_ID=%s&FILE_ID=%s&%s";
		
		String ret = String.format(url,
								   getBackupUPDDUrl(upddId, 1), 
				 				   URLEncoder.encode(imoryId), 
				 				   fileID, 
				 				   getDeviceOnfoParams(dataType, "20030002"));
		
		return URI.create(ret);
	}
	
	/**
	 * 백업서버에서 지원되는 서비스 목록 조회를 위한 URL을 생성한다.
	 * @return URL이 적용된 URI객체
	 */
	private URI getSupportUri() {
		String url = "http://%s/backup/support.xml";
		String ret = String.format(url, getBackupServerDomain());
		
		return URI.create(ret);
	}
	
	private String getDeviceOnfoParams(String dataType, String serviceType){
		StringBuffer params = new StringBuffer();
		BackupSettingManager settingManager = BackupSettingManager.getInstance(mContext);
		params.append("CTN="+ settingManager.getNetworkMetaInfo().getCtn());
		params.append("&SVC_GUBUN="+ dataType);
		params.append("&SVC_DETAIL2="+ serviceType);
		params.append("&NET_TYPE="+ settingManager.getNetworkMetaInfo().getNetType());
		params.append("&NET_TELCO="+ settingManager.getNetworkMetaInfo().getTelecom());
		params.append("&DEVICE_TYPE="+ settingManager.getNetworkMetaInfo().getDeviceType());
		params.append("&UBOX_APP_VERSION="+ URLEncoder.encode(String.valueOf(settingManager.getNetworkMetaInfo().getUboxVersion())));
		params.append("&OS_VERSION="+ settingManager.getNetworkMetaInfo().getOsVersion());	
		
		return params.toString();
	}
	
}
