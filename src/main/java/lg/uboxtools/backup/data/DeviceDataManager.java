/*
 * Keeps five lists of backup groups, one each for contacts, call history, messages, calendar and
 * bookmarks, where each group holds DeviceBackupInfo entries and caches the newest entry date. It
 * also maps between string type keys, int codes and server code strings. Entries come in through
 * addBackupData, which finds or creates a group. Removal takes two steps: removeBackupDateCheck
 * flags entries, then removeBackupData deletes the flagged ones, drops emptied groups and
 * re-sorts. Several queries sort the lists in place, newest first, so they reorder the same lists
 * the getters hand out.
 */
package lg.uboxtools.backup.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lg.uboxtools.backup.data.info.DeviceBackupInfo;

public class DeviceDataManager {
	/**
	 * Int codes 0 to 4, used by getServerType(int) and returned by getDataBackupType.
	 */
	public final static int BACKUP_DATA_CONTACT = 0;
	public final static int BACKUP_DATA_CALL_HISTORY = 1;
	public final static int BACKUP_DATA_MESSAGE = 2;
	public final static int BACKUP_DATA_CALENDAR = 3;
	public final static int BACKUP_DATA_WEBBOOKMARK = 4;
	
	/**
	 * String keys accepted by getDataBackupList, getDataBackupType and getServerType(String).
	 */
	public final static String BACKUP_DATA_TYPE_CONTACT = "contact";
	public final static String BACKUP_DATA_TYPE_CALLLIST = "call";
	public final static String BACKUP_DATA_TYPE_MESSAGE = "message";
	public final static String BACKUP_DATA_TYPE_CALENDAR = "calendar";
	public final static String BACKUP_DATA_TYPE_BOOKMARK = "bookmark";
	
	public final static String BACKUP_DATA_INTENT_TITLE = "title";
	public final static String BACKUP_DATA_INTENT_DATATYPE_NAME = "type";
	
	private static DeviceDataManager instance = null;
	//각 백업 데이터 별 백업 그룹 정보 리스트
	private ArrayList<DeviceDataBackupGroup> mAddressBackupList;
	private ArrayList<DeviceDataBackupGroup> mCallListBackupList;
	private ArrayList<DeviceDataBackupGroup> mMessageBackupList;
	private ArrayList<DeviceDataBackupGroup> mCalendarBackupList;
	private ArrayList<DeviceDataBackupGroup> mBookMarkBackupList;

	/**
	 * Creates the shared instance on first call. The constructor is public, so an instance made
	 * with new has its own lists, apart from this one.
	 */
	public static DeviceDataManager getInstance() {
		if (instance == null) {
			instance = new DeviceDataManager();
		}
		return instance;
	}
	public DeviceDataManager() {
		mAddressBackupList = new ArrayList<DeviceDataBackupGroup>();
		mCallListBackupList = new ArrayList<DeviceDataBackupGroup>();
		mMessageBackupList = new ArrayList<DeviceDataBackupGroup>();
		mCalendarBackupList = new ArrayList<DeviceDataBackupGroup>();
		mBookMarkBackupList = new ArrayList<DeviceDataBackupGroup>();
    }
	
	/**
	 * Returns the live list, not a copy: callers' edits and the in-place sorts below affect each
	 * other.
	 */
	public ArrayList<DeviceDataBackupGroup> getAddressBackupList() {
		return mAddressBackupList;
	}
	public ArrayList<DeviceDataBackupGroup> getCallListBackupList() {
		return mCallListBackupList;
	}
	public ArrayList<DeviceDataBackupGroup> getMessageBackupList() {
		return mMessageBackupList;
	}
	public ArrayList<DeviceDataBackupGroup> getCalendarBackupList() {
		return mCalendarBackupList;
	}
	public ArrayList<DeviceDataBackupGroup> getBookMarkBackupList() {
		return mBookMarkBackupList;
	}
	/**
	 * An unknown key returns null, and a null key throws NullPointerException because equals is
	 * called on it.
	 */
	public ArrayList<DeviceDataBackupGroup> getDataBackupList(String type) {
		ArrayList<DeviceDataBackupGroup> backupList = null;
		if(type.equals(BACKUP_DATA_TYPE_CONTACT)) {
			backupList = getAddressBackupList();
		}else if(type.equals(BACKUP_DATA_TYPE_CALLLIST)) {
			backupList = getCallListBackupList();
		}else if(type.equals(BACKUP_DATA_TYPE_MESSAGE)) {
			backupList = getMessageBackupList();
		}else if(type.equals(BACKUP_DATA_TYPE_CALENDAR)) {
			backupList = getCalendarBackupList();
		}else if(type.equals(BACKUP_DATA_TYPE_BOOKMARK)) {
			backupList = getBookMarkBackupList();
		}
		return backupList;
	}
	
	/**
	 * Same lookup by server code, the reverse of getServerType; for example "1007" gives the
	 * message list.
	 */
	public ArrayList<DeviceDataBackupGroup> getDataBackupListFromServerType(String type) {
		ArrayList<DeviceDataBackupGroup> backupList = null;
		if(type.equals("1005")) {
			backupList = getAddressBackupList();
		}else if(type.equals("1006")) {
			backupList = getCallListBackupList();
		}else if(type.equals("1007")) {
			backupList = getMessageBackupList();
		}else if(type.equals("1010")) {
			backupList = getCalendarBackupList();
		}else if(type.equals("1011")) {
			backupList = getBookMarkBackupList();
		}
		return backupList;
	}
		
	/**
	 * An unknown key falls back to BACKUP_DATA_CONTACT, so "video" yields 0, the same as
	 * "contact".
	 */
	public int getDataBackupType(String type) {
		int backupType = BACKUP_DATA_CONTACT;
		if(type.equals(BACKUP_DATA_TYPE_CONTACT)) {
			backupType = BACKUP_DATA_CONTACT;
		}else if(type.equals(BACKUP_DATA_TYPE_CALLLIST)) {
			backupType = BACKUP_DATA_CALL_HISTORY;
		}else if(type.equals(BACKUP_DATA_TYPE_MESSAGE)) {
			backupType = BACKUP_DATA_MESSAGE;
		}else if(type.equals(BACKUP_DATA_TYPE_CALENDAR)) {
			backupType = BACKUP_DATA_CALENDAR;
		}else if(type.equals(BACKUP_DATA_TYPE_BOOKMARK)) {
			backupType = BACKUP_DATA_WEBBOOKMARK;
		}
		return backupType;
	}
	/**
	 * Ignores its argument and returns "1999" for every input.
	 */
	public String getDataType(int type){
		String dataType = "1999";
		return dataType;
	}
	
	/**
	 * An unknown code returns null; for example 2 gives "1007".
	 */
	public String getServerType(int type) {
		String backupServerType = null;
		if(type == BACKUP_DATA_CONTACT) {
			backupServerType = "1005";
		}else if(type == BACKUP_DATA_CALL_HISTORY) {
			backupServerType = "1006";
		}else if(type == BACKUP_DATA_MESSAGE) {
			backupServerType = "1007";
		}else if(type == BACKUP_DATA_CALENDAR) {
			backupServerType = "1010";
		}else if(type == BACKUP_DATA_WEBBOOKMARK) {
			backupServerType = "1011";
		}
		return backupServerType;
	}
	
	/**
	 * For example "call" gives "1006"; an unknown key gives null.
	 */
	public String getServerType(String backupType) {
		String backupServerType = null;
		if(backupType.equals(BACKUP_DATA_TYPE_CONTACT)) {
			backupServerType = "1005";
		}else if(backupType.equals(BACKUP_DATA_TYPE_CALLLIST)) {
			backupServerType = "1006";
		}else if(backupType.equals(BACKUP_DATA_TYPE_MESSAGE)) {
			backupServerType = "1007";
		}else if(backupType.equals(BACKUP_DATA_TYPE_CALENDAR)) {
			backupServerType = "1010";
		}else if(backupType.equals(BACKUP_DATA_TYPE_BOOKMARK)) {
			backupServerType = "1011";
		}
		return backupServerType;
	}
	
	/**
	 * Sums entry counts over all groups; groups with 3 and 2 entries give 5.
	 */
	public int getBackupDataCount(List<DeviceDataBackupGroup> backupDataList) {
		int count = 0;
		for(int i = 0; i <backupDataList.size(); i++) {
			count += backupDataList.get(i).getListData().size();
		}
		return count;
	}
	/**
	 * Counts the entries flagged through removeBackupDateCheck and not yet deleted by
	 * removeBackupData.
	 */
	public int getRemoveBackupDateCount(List<DeviceDataBackupGroup> backupDataList) {
		int count = 0;
		for(int i = 0; i <backupDataList.size(); i++) {
			for(DeviceBackupInfo info : backupDataList.get(i).getListData()) {
				if(info.isRemove()) count++;
			}
		}
		return count;
	}
	
	/**
	 * Sorting each group first refreshes its cached date. The groups are then ordered by that
	 * date, so entry 0 of group 0 is the newest overall. An empty list throws
	 * IndexOutOfBoundsException, which is why getLastDateDeviceData checks the size first.
	 */
	public DeviceBackupInfo getBackupInfoLastDate(List<DeviceDataBackupGroup> backupDataList) {
		for(int i = 0; i < backupDataList.size(); i++) {
			backupDataList.get(i).sortListDataFromDate();
		}
		Collections.sort(backupDataList, new GroupDescCompare());
		DeviceBackupInfo lastDataBackupInfo = backupDataList.get(0).getListData().get(0);
		return lastDataBackupInfo;
	}
	/**
	 * Takes the maximum across the five types. An empty type contributes 0, so 0 is returned when
	 * all are empty.
	 */
	public long getLastDateDeviceData() {
		long lastDate = 0;
		lastDate = getLastDateDeviceData(mAddressBackupList);
		long temp = getLastDateDeviceData(mCallListBackupList);
		if(temp > lastDate) lastDate = temp;
		temp = getLastDateDeviceData(mMessageBackupList);
		if(temp > lastDate) lastDate = temp;
		temp = getLastDateDeviceData(mCalendarBackupList);
		if(temp > lastDate) lastDate = temp;
		temp = getLastDateDeviceData(mBookMarkBackupList);
		if(temp > lastDate) lastDate = temp;
		return lastDate;
	}
	
	public long getLastDateDeviceData(List<DeviceDataBackupGroup> backupDataList) {
		long lastBackupDate = 0;
		if(backupDataList.size() > 0) {
			DeviceBackupInfo lastDataBackupInfo = getBackupInfoLastDate(backupDataList);
			lastBackupDate = lastDataBackupInfo.getDate();
		}
		return lastBackupDate;
	}
	
	/**
	 * Total file size of every entry in every group.
	 */
	public long getDataFileSize(List<DeviceDataBackupGroup> backupDataList) {
		long backupDataSize = 0;
		for(int i = 0; i < backupDataList.size(); i++) {
			backupDataSize += backupDataList.get(i).getDataFileSize();
		}
		return backupDataSize;
	}
	/**
	 * Orders groups by their cached date, which only sortListDataFromDate refreshes; entries added
	 * later through addDeviceBackupInfo do not change it. The result is the summed size of the
	 * whole newest group, not of one entry.
	 */
	public long getLastDateFileSize(List<DeviceDataBackupGroup> backupDataList) {
		long backupDataSize = 0;
		if(backupDataList.size() > 0) {
			Collections.sort(backupDataList, new GroupDescCompare());
			backupDataSize = backupDataList.get(0).getDataFileSize();
		}
		return backupDataSize;
	}
	/**
	 * Adds the newest group's size from each of the five types; an empty type adds 0.
	 */
	public long getRestoreDataSize() {
		long backupDataSize = 0;
		backupDataSize += getLastDateFileSize(mAddressBackupList);
		backupDataSize += getLastDateFileSize(mCallListBackupList);
		backupDataSize += getLastDateFileSize(mMessageBackupList);
		backupDataSize += getLastDateFileSize(mCalendarBackupList);
		backupDataSize += getLastDateFileSize(mBookMarkBackupList);
		return backupDataSize;
	}
	
	/**
	 * Leaves at most one group with a selection: the group at groupPosition gets dataPosition and
	 * every other group gets -1. An out-of-range groupPosition clears them all.
	 */
	public void setSelectListItem(List<DeviceDataBackupGroup> backupList, int groupPosition, int dataPosition) {
		for(int i = 0; i < backupList.size(); i++) {
			if(groupPosition == i) {
				backupList.get(i).setSelectPosition(dataPosition);
			}else {
				backupList.get(i).setSelectPosition(-1);
			}
		}
	}
	/**
	 * Builds an entry without adding it to any list.
	 */
	public DeviceBackupInfo getBackupData(String getFileID, String UPDD, String getPktypePacktype, long backupDate, String backupGroupName, 
			String backupDataInfo, long backupDateSize, int backupDataCount) {
		DeviceBackupInfo backupInfo = new DeviceBackupInfo(getFileID, UPDD, getPktypePacktype, 
				backupDate, backupGroupName, backupDataInfo, backupDateSize, backupDataCount);
		return backupInfo;
	}
	/**
	 * Finds the group whose name equals backupGroupName and appends the new entry, or creates a
	 * group holding only that entry. A new group takes its name from the entry's getModelName().
	 */
	public DeviceBackupInfo addBackupData(List<DeviceDataBackupGroup> backupDataList, String getFileID, String UPDD, String getPktypePacktype, long backupDate, String backupGroupName, 
			String backupDataInfo, long backupDateSize, int backupDataCount) {
		DeviceDataBackupGroup findBackupGruop = null;
		
		try {
			for(int i = 0; i < backupDataList.size(); i++) {
				if(backupDataList.get(i).getGroupName().equals(backupGroupName)) {
					findBackupGruop = backupDataList.get(i);
					break;
				}
			}
		}catch(IndexOutOfBoundsException e) {
			findBackupGruop = null;
			e.printStackTrace();
		}
		DeviceBackupInfo backupInfo = new DeviceBackupInfo(getFileID, UPDD, getPktypePacktype, backupDate, backupGroupName, 
				backupDataInfo, backupDateSize, backupDataCount);
		// A new group's constructor sorts its one-entry list and sets its date. An existing group
		// only appends, so its order and cached date stay as they were until the next
		// sortListDataFromDate.
		if(findBackupGruop == null) {
			ArrayList<DeviceBackupInfo> backupInfoList = new ArrayList<DeviceBackupInfo>();
			backupInfoList.add(backupInfo);
			DeviceDataBackupGroup dataAdapterGroup = new DeviceDataBackupGroup(backupInfo.getModelName(), backupInfoList);
			backupDataList.add(dataAdapterGroup);
		}else {
			findBackupGruop.addDeviceBackupInfo(backupInfo);
		}
		return backupInfo;
	}
	/**
	 * Finds the group by the entry's model name and removes the entry by equals. A group left
	 * empty is dropped from the list.
	 */
	public void removeBackupDataInfo(List<DeviceDataBackupGroup> backupDataList, DeviceBackupInfo backupInfo) {
		DeviceDataBackupGroup findBackupGruop = null;
		for(int i = 0; i < backupDataList.size(); i++) {
			if(backupDataList.get(i).getGroupName().equals(backupInfo.getModelName())) {
				findBackupGruop = backupDataList.get(i);
				break;
			}
		}
		if(findBackupGruop != null) {
			findBackupGruop.getListData().remove(backupInfo);;
			if(findBackupGruop.getListData().isEmpty()) {
				backupDataList.remove(findBackupGruop);
			}
		}
	}
	public void removeBackupDateAll() {
		// removeAll with the list itself as argument empties it.
		mAddressBackupList.removeAll(mAddressBackupList);
		mCallListBackupList.removeAll(mCallListBackupList);
		mMessageBackupList.removeAll(mMessageBackupList);
		mCalendarBackupList.removeAll(mCalendarBackupList);
		mBookMarkBackupList.removeAll(mBookMarkBackupList);
	}
	
	/**
	 * Deletes every flagged entry and returns how many were removed. Both loops run backward so
	 * removals do not shift indexes still to be visited. For example, with entries 0 and 2 flagged
	 * in a three-entry group, index 2 goes first, then 0, leaving the old entry 1.
	 */
	public int removeBackupData(List<DeviceDataBackupGroup> backupDataList) {
		int removeCount = 0;
		for(int i = backupDataList.size() - 1; i >= 0; i--) {
			DeviceDataBackupGroup listGroup = backupDataList.get(i);
			// Starts at the full size, so a group with no flagged entries is kept; it reaches 0
			// only when every entry was removed.
			int dataListSize = listGroup.getListData().size();
			for(int j  = backupDataList.get(i).getListData().size() - 1; j >= 0; j--) {
				DeviceBackupInfo backupInfo = listGroup.getListData().get(j);
				if(backupInfo.isRemove()) {
					dataListSize = listGroup.removeDeviceBackupInfo(j);
					removeCount++;
				}
			}
			if(dataListSize == 0) {
				backupDataList.remove(i);
			}else {
				// Re-sorting refreshes the group's cached date before the groups themselves are
				// sorted below.
				listGroup.sortListDataFromDate();
			}
		}
		Collections.sort(backupDataList, new GroupDescCompare());
		return removeCount;
	}
	/**
	 * Positions beyond the list sizes are ignored without changing anything.
	 */
	public void removeBackupDateCheck(List<DeviceDataBackupGroup> backupDataList, int groupPosition, int dataPosition, boolean removeCheck) {
		if(backupDataList.size() > groupPosition && 
				backupDataList.get(groupPosition).getListData().size() > dataPosition) {
			DeviceBackupInfo removeBackupInfo = backupDataList.get(groupPosition).getListData().get(dataPosition);
			removeBackupInfo.setRemove(removeCheck);
		}
	}
	/**
	 * True when any type holds at least one group.
	 */
	public boolean checkRestoreData(){
		return (mAddressBackupList.size() > 0 || mCallListBackupList.size() > 0 || 
				mMessageBackupList.size() > 0 || 
				mCalendarBackupList.size() > 0 ||  
				mBookMarkBackupList.size() > 0);
	}
	
	/**
	 * A named set of entries, with date caching the newest entry's date and selectPosition -1
	 * meaning nothing is selected.
	 */
	public class DeviceDataBackupGroup{
  		private String groupName;
  		private ArrayList<DeviceBackupInfo> listData;
  		private long date;
  		private int selectPosition;
  		
  		/**
  		 * The date stays 0 here until sortListDataFromDate runs on a non-empty list.
  		 */
  		public DeviceDataBackupGroup(String title){
  			groupName = title;
  			listData = new ArrayList<DeviceBackupInfo>();
  			setSelectPosition(-1);
  		}
  		/**
  		 * Keeps the given list, not a copy, and sorts it, so the caller's list is reordered too.
  		 * An empty list throws in sortListDataFromDate.
  		 */
  		public DeviceDataBackupGroup(String title, ArrayList<DeviceBackupInfo> list){
  			groupName = title;
  			listData = list;
  			sortListDataFromDate();
  			setSelectPosition(-1);
  		}
  		public void addDeviceBackupInfo(DeviceBackupInfo backupInfo) {
  			listData.add(backupInfo);
  		}
  		
  		/**
  		 * Returns the size after removal; an index at or beyond the size is ignored.
  		 */
  		public int removeDeviceBackupInfo(int position) {
  			if(listData.size() > position) {
  				listData.remove(position);
  			}
  			return listData.size();
  		}
  		
  		public long getDataFileSize() {
  			long fileSize = 0;
  			for(int i = 0; i < listData.size(); i++) {
  				fileSize += listData.get(i).getFileSize();
  			}
  			return fileSize;
  		}
  		public String getGroupName(){
  			return groupName;
  		}
  		public ArrayList<DeviceBackupInfo> getListData(){
  			return listData;
  		}
  		public long getDate() {
  			return date;
  		}
  		/**
  		 * Throws IndexOutOfBoundsException on an empty list because of get(0).
  		 */
  		public void sortListDataFromDate() {
  			Collections.sort(listData, new DateDescCompare());
  			date = listData.get(0).getDate();
  		}
		public void setSelectPosition(int selectPosition) {
			this.selectPosition = selectPosition;
		}
		public int getSelectPosition() {
			return selectPosition;
		}
  	}
	/**
	 * Orders entries newest first; equal dates compare as 0, and Collections.sort is stable, so
	 * they keep their relative order.
	 */
	public class DateDescCompare implements Comparator<DeviceBackupInfo>  {
		@Override
		public int compare(DeviceBackupInfo lhs, DeviceBackupInfo rhs) {
			int result = 0;
			if(lhs.getDate() > rhs.getDate()) {
				result = -1;
			}else if(lhs.getDate() < rhs.getDate()) {
				result = 1;
			}
			return result;
		}
	}
	/**
	 * Orders groups by cached date, newest first, in the same way.
	 */
	public class GroupDescCompare implements Comparator<DeviceDataBackupGroup>  {
		@Override
		public int compare(DeviceDataBackupGroup lhs, DeviceDataBackupGroup rhs) {
			int result = 0;
			if(lhs.getDate() > rhs.getDate()) {
				result = -1;
			}else if(lhs.getDate() < rhs.getDate()) {
				result = 1;
			}
			return result;
		}
	}
	/**
	 * Reads the first entry of the first group in the list's current order, which is the newest
	 * only if the list was sorted beforehand. An unknown title yields null from getDataBackupList
	 * and so 0 here.
	 */
	public long getDeviceBackupDataSize(String title) {
		ArrayList<DeviceDataBackupGroup> data = getDataBackupList(title);
		long dataSize = 0;
		if(data != null && data.size() > 0) {
			dataSize = (long)data.get(0).getListData().get(0).getFileSize();
		}
		return dataSize;
	}
}
