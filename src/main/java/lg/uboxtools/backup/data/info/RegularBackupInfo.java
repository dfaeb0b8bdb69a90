package lg.uboxtools.backup.data.info;

/**
 * 정기 백업
 *
 */
public class RegularBackupInfo {

	/**
	 * All cycles and networkValue start at 0 until set, and no range is checked. The contact cycle
	 * is counted in hours.
	 */
	private int contactCycle; //연락처 백업 정기 주기  (시간)
	private int callHistoryCycle; //호 이력 정기 백업 주기
	private int messageCycle; //메시지 정기 백업주기
	private int calendarCycle; //일정 정기 백업주기 
	private int bookmarkCycle; //웹 북마크 정기 백업주기	
	/**
	 * Only an int is stored; nothing here checks which network kind it maps to.
	 */
	private int networkValue; //Wifi, HPLTE, LMLTE, WCDMA
	
	/**
	 * 연락처 백업 정기 설정값 (시간)
	 * @return
	 */
	public int getContactCycle() {
		return contactCycle;
	}

	/**
	 * 호 이력 정기 백업 설정값
	 * @return
	 */
	public int getCallHistoryCycle() {
		return callHistoryCycle;
	}	
	
	/**
	 * 메시지 정기 백업 설정값
	 * @return
	 */
	public int getMessageCycle() {
		return messageCycle;
	}	
	
	/**
	 * 일정 정기 백업 설정값
	 * @return
	 */
	public int getCalendarCycle() {
		return calendarCycle;
	}	
	
	/**
	 * 웹 북마크 정기 백업 설정값
	 * @return
	 */
	public int getBookmarkCycle() {
		return bookmarkCycle;
	}	
	
	/**
	 * Wifi, HPLTE, LMLTE, WCDMA 값
	 * @return
	 */
	public int getNetworkValue() {
		return networkValue;
	}
	
	/**
	 * 연락처 정기 백업 설정값 지정
	 * @param cycle
	 */
	public void setContactCycle(int cycle) {
		this.contactCycle = cycle;
	}

	/**
	 * 호이력 정기 백업 설정값 지정
	 * @param cycle
	 */
	public void setCallHistoryCycle(int cycle) {
		this.callHistoryCycle = cycle;
	}	
	
	/**
	 * 메시지 정기 백업 설정값 지정
	 * @param cycle
	 */
	public void setMessageCycle(int cycle) {
		this.messageCycle = cycle;
	}		
	
	/**
	 * 일정 정기 백업 설정값 지정
	 * @param cycle
	 */
	public void setCalendarCycle(int cycle) {
		this.calendarCycle = cycle;
	}	
	
	/**
	 * 북마크 정기 백업 설정값 지정
	 * @param cycle
	 */
	public void setBookmarkCycle(int cycle) {
		this.bookmarkCycle = cycle;
	}	
	
	/**
	 * 네트워크값 지정
	 * @param value
	 */
	public void setNetworkValue(int value) {
		this.networkValue = value;
	}	
}
