/*
 * Translates message box codes between each device type's own values and a common scheme grouped
 * by hundreds: 100s for the message box, 200s for the storage box, 300 for send failure and 400
 * for unknown receive. getCommonType maps a device's message type and extra type to a common code
 * without touching state; setCommonType goes the other way and stores the device pair in fields
 * read back through getMessageType and getExtraType. The device type is fixed at construction, and
 * an unknown device type makes getCommonType return the message type unchanged.
 */
package com.valdafen.BRService.Data;

public class MessageTypeByDeviceModel {
	
	public static final int DEVICE_TYPE_SAMSUNG = 1;
	public static final int DEVICE_TYPE_VEGA = 2;
	public static final int DEVICE_TYPE_LG = 3;
	
	/**
	 * Within each group the offset gives the direction, +1 received and +2 sent, matching
	 * MSG_INBOX and MSG_OUTBOX so setCommonType can recover them by subtraction.
	 */
	public static final int COMMON_TYPE_MESSAGE_BOX = 100; 
	public static final int COMMON_TYPE_MESSAGE_BOX_RECV = COMMON_TYPE_MESSAGE_BOX + 1;
	public static final int COMMON_TYPE_MESSAGE_BOX_SEND = COMMON_TYPE_MESSAGE_BOX + 2;
	
	public static final int COMMON_TYPE_STORAGE_BOX = 200; 
	public static final int COMMON_TYPE_STORAGE_BOX_RECV = COMMON_TYPE_STORAGE_BOX + 1;
	public static final int COMMON_TYPE_STORAGE_BOX_SEND = COMMON_TYPE_STORAGE_BOX + 2;
	
	public static final int COMMON_TYPE_SEND_FAIL = 300;
	public static final int COMMON_TYPE_RECV_UNKNOWN = 400;
	
	public static final int MSG_INBOX = 1;
	public static final int MSG_OUTBOX = 2;
	public static final int LG_TYPE_SEND_FAIL = 5;
	public static final int LG_TYPE_RECV_UNKNOWN = 18;
	public static final int LG_TYPE_STORAGE_BOX = 13;
	public static final int PANTECH_TYPE_SEND_FAIL = LG_TYPE_SEND_FAIL;
	public static final int PANTECH_TYPE_STORAGE_BOX = 102;
	
	/**
	 * The message and extra type start at 0 and keep their last values; setCommonType does not
	 * reset them, so a reused object can return values left from an earlier call.
	 */
	private int mCurrentDeviceType = 0;
	private int mMsgType = 0;
	private int mExtraType = 0;
	
	
	public MessageTypeByDeviceModel(int currentType) {
		mCurrentDeviceType = currentType;
		mMsgType = 0;
		mExtraType = 0;
	}
	
	public int getMessageType() {
		return mMsgType;
	}
	
	public int getExtraType() {
		return mExtraType;
	}
	
	/**
	 * Unmatched message types are returned unchanged. For device type 1 the send-failure (5) and
	 * unknown-receive (18) codes fold into the plain send and receive codes, while device type 3
	 * maps them to 300 and 400. Example: device type 2 with messageType 2 and extraType 102 gives
	 * 202.
	 */
	public int getCommonType(int messageType, int extraType) {
		int ret = messageType;
		switch(mCurrentDeviceType) {
		case DEVICE_TYPE_SAMSUNG:
			switch(messageType) {
			case MSG_INBOX:
				ret = COMMON_TYPE_MESSAGE_BOX_RECV;
				break;
			case MSG_OUTBOX:
				ret = COMMON_TYPE_MESSAGE_BOX_SEND;
				break;
			case LG_TYPE_SEND_FAIL:
				ret = COMMON_TYPE_MESSAGE_BOX_SEND;
				break;
			case LG_TYPE_RECV_UNKNOWN:
				ret = COMMON_TYPE_MESSAGE_BOX_RECV;
				break;
			}
			break;
			
		case DEVICE_TYPE_VEGA:
			switch(messageType) {
			case MSG_INBOX:
				if(extraType == PANTECH_TYPE_STORAGE_BOX) {
					ret = COMMON_TYPE_STORAGE_BOX_RECV;
				} else {
					ret = COMMON_TYPE_MESSAGE_BOX_RECV;
				}
				break;
			case MSG_OUTBOX:
				if(extraType == PANTECH_TYPE_STORAGE_BOX) {
					ret = COMMON_TYPE_STORAGE_BOX_SEND;
				} else {
					ret = COMMON_TYPE_MESSAGE_BOX_SEND;
				}
				break;
			}
			break;
			
		case DEVICE_TYPE_LG:
			switch(messageType) {
			case MSG_INBOX:
				ret = COMMON_TYPE_MESSAGE_BOX_RECV;
				break;
			case MSG_OUTBOX:
				ret = COMMON_TYPE_MESSAGE_BOX_SEND;
				break;
			case LG_TYPE_SEND_FAIL:
				ret = COMMON_TYPE_SEND_FAIL;
				break;
			case LG_TYPE_RECV_UNKNOWN:
				ret = COMMON_TYPE_RECV_UNKNOWN;
				break;
			case LG_TYPE_STORAGE_BOX:
				// An extra type other than 1 or 2 leaves ret at 13, the incoming message type.
				if(extraType == MSG_INBOX) {
					ret = COMMON_TYPE_STORAGE_BOX_RECV;
				} else if(extraType == MSG_OUTBOX) {
					ret = COMMON_TYPE_STORAGE_BOX_SEND;
				}
				break;
			}
			break;
		}
		return ret;
	}
	
	/**
	 * Results are read back through getMessageType and getExtraType. A code below 100 is a device
	 * type that getCommonType passed through unchanged, and it is restored as it is. Other
	 * unmatched codes leave both fields at their previous values.
	 */
	public void setCommonType(int commonType) {
		if(commonType < COMMON_TYPE_MESSAGE_BOX) {
			mMsgType = commonType;
		}
		// The title is the group and the detail is the offset within it: 202 gives title 200 and
		// detail 2. For a code below 100 the title is 0, which no case below matches.
		int commonTypeTitle = getTypeTitle(commonType);
		int commonDetailType = Math.abs(commonTypeTitle - commonType);
		
		switch(mCurrentDeviceType) {
		case DEVICE_TYPE_SAMSUNG:
			switch(commonTypeTitle) {
			case COMMON_TYPE_MESSAGE_BOX:
				mMsgType = commonDetailType;
				mExtraType = commonDetailType;
				break;
			case COMMON_TYPE_STORAGE_BOX:
				mMsgType = commonDetailType;
				mExtraType = commonDetailType;
				break;
			}
			break;
		case DEVICE_TYPE_VEGA:
			switch(commonTypeTitle) {
			case COMMON_TYPE_MESSAGE_BOX:
				mMsgType= commonDetailType;
				mExtraType = commonDetailType;
				break;
			case COMMON_TYPE_STORAGE_BOX:
				// Example: 201 on device type 2 gives message type 1 with extra type 102, the
				// reverse of getCommonType.
				mExtraType = PANTECH_TYPE_STORAGE_BOX;
				mMsgType = commonDetailType;
				break;
				
			// 300 has detail 0, so the message type becomes 0 with extra type 5.
			case COMMON_TYPE_SEND_FAIL:
				mExtraType = PANTECH_TYPE_SEND_FAIL;
				mMsgType = commonDetailType;
				break;
				
			case COMMON_TYPE_RECV_UNKNOWN:
				mMsgType = MSG_INBOX;
				mExtraType = MSG_INBOX;
				break;
			}
			break;
		case DEVICE_TYPE_LG:
			switch(commonTypeTitle) {
			case COMMON_TYPE_MESSAGE_BOX:
				// Only the message type changes here; the extra type keeps its earlier value.
				mMsgType = commonDetailType;
				break;
			case COMMON_TYPE_STORAGE_BOX:
				mMsgType = LG_TYPE_STORAGE_BOX;
				mExtraType = commonDetailType;
				break;
			case COMMON_TYPE_SEND_FAIL:
				mMsgType = LG_TYPE_SEND_FAIL;
				break;
			// Example: 400 on device type 3 sets message type 18, the code getCommonType turns
			// into 400.
			case COMMON_TYPE_RECV_UNKNOWN:
				mMsgType = LG_TYPE_RECV_UNKNOWN;
				break;
			}
			break;
		}
	}
	
	// rounds a common type down to its hundreds group (e.g. 201 -> 200)
	private int getTypeTitle(int inputValue) {
		int head = inputValue / 100;
		return head * 100;
	}
	
}
