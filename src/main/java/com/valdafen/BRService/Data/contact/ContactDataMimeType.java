package com.valdafen.BRService.Data.contact;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Contact Data의 Mime Type을 정의한다.
 */
public class ContactDataMimeType {

    /**
     * The constructor is public, so instances other than this shared one can exist, each with its
     * own map.
     */
    private static ContactDataMimeType instance = null;
    public static String MimeType_Item_Name = "MimeType_Item_Name";
    public static String MimeType_Nick_Name = "MimeType_Nick_Name";
    public static String MimeType_Relation = "MimeType_Relation";
    public static String MimeType_Email = "MimeType_Email";
    public static String MimeType_Phone = "MimeType_Phone";
    public static String MimeType_WebSite = "MimeType_WebSite";
    public static String MimeType_Postal_Address = "MimeType_Postal_Address";
    public static String MimeType_Organization = "MimeType_Organization";
    public static String MimeType_Instant_Message = "MimeType_Instant_Message";
    public static String MimeType_Event = "MimeType_Event";
    public static String MimeType_Note = "MimeType_Note";
    public static String MimeType_Photo = "MimeType_Photo";
    public static String MimeType_Group_Membership = "MimeType_Group_Membership";

    private static String Device_MimeType_Item_Name = "vnd.android.cursor.item/name";
    private static String Device_MimeType_Nick_Name = "vnd.android.cursor.item/nickname";
    private static String Device_MimeType_Relation = "vnd.android.cursor.item/relation";
    private static String Device_MimeType_Email = "vnd.android.cursor.item/email_v2";
    private static String Device_MimeType_Phone = "vnd.android.cursor.item/phone_v2";
    private static String Device_MimeType_WebSite = "vnd.android.cursor.item/website";
    private static String Device_MimeType_Postal_Address = "vnd.android.cursor.item/postal-address_v2";
    private static String Device_MimeType_Organization = "vnd.android.cursor.item/organization";
    private static String Device_MimeType_Instant_Message = "vnd.android.cursor.item/im";
    private static String Device_MimeType_Event = "vnd.android.cursor.item/contact_event";
    private static String Device_MimeType_Note = "vnd.android.cursor.item/note";
    private static String Device_MimeType_Photo = "vnd.android.cursor.item/photo";
    private static String Device_MimeType_Group_Membership = "vnd.android.cursor.item/group_membership";

    /**
     * Keys are the logical names above and values are the Android device MIME strings. Insertion
     * order is kept, so isMimeType scans entries in registration order.
     */
    private LinkedHashMap<String, String> mHashMap = new LinkedHashMap<String, String>();

    /**
     * 싱글톤 패턴을 유지하기 위한 객체 반환기.
     *
     * @return instance
     */
    public static ContactDataMimeType getInstance() {
        if (null == instance) {
            // After destroy(), the next call builds a fresh instance, so entries added through
            // addContactMimeType are lost.
            instance = new ContactDataMimeType();
        }
        return instance;
    }

    /**
     * 객체가 메모리에서 사라질수 있게 설정.
     */
    public void destroy() {
        // Only the static reference is cleared; callers still holding the old instance keep using
        // it and its map.
        instance = null;
    }

    /**
     * Constructor. Mime Type 리스트를 등록, 업데이트 한다.
     */
    public ContactDataMimeType() {

        //Mime Type을 등록한다
        mHashMap.put(MimeType_Item_Name, Device_MimeType_Item_Name);
        mHashMap.put(MimeType_Nick_Name, Device_MimeType_Nick_Name);
        mHashMap.put(MimeType_Relation, Device_MimeType_Relation);
        mHashMap.put(MimeType_Email, Device_MimeType_Email);
        mHashMap.put(MimeType_Phone, Device_MimeType_Phone);
        mHashMap.put(MimeType_WebSite, Device_MimeType_WebSite);
        mHashMap.put(MimeType_Postal_Address, Device_MimeType_Postal_Address);
        mHashMap.put(MimeType_Organization, Device_MimeType_Organization);
        mHashMap.put(MimeType_Instant_Message, Device_MimeType_Instant_Message);
        mHashMap.put(MimeType_Event, Device_MimeType_Event);
        mHashMap.put(MimeType_Note, Device_MimeType_Note);
        mHashMap.put(MimeType_Photo, Device_MimeType_Photo);
        mHashMap.put(MimeType_Group_Membership, Device_MimeType_Group_Membership);

    }

    /**
     * Contact의 data 중 더 많은 MIME type을 추가할 수 있게 도와주기 위한 method
     *
     * @param mimeTypeKey      MIME TYPE Key
     * @param mimeTypeKeyValue MIME TYPE Key Value
     */
    public void addContactMimeType(String mimeTypeKey, String mimeTypeKeyValue) {
        // An existing key, including a built-in one, has its device value replaced.
        mHashMap.put(mimeTypeKey, mimeTypeKeyValue);
    }

    /**
     * MIME TYPE을 DEVICE MIME TYPE으로 변환하기 위한 method
     *
     * @param key MIME TYPE Key
     * @return MIME TYPE key value
     */
    public String getDeviceMimeType(String key) {
        // Returns null for a key that was never registered.
        return mHashMap.get(key);
    }

    /**
     * 해당 Mime Type이 Contact Data Mime Type 리스트에 있는지 확인한다.
     *
     * @param mimeType 확인할 Mime Type
     * @return 존재 여부
     */
    public boolean isMimeType(String mimeType) {

        boolean isExist = false;

        //Mime Type 리스트를 for문을 돌려 mimeType이 있는지 확인한다.
        for (Iterator<String> iterator = mHashMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            String item = mHashMap.get(key);
            // A null mimeType never matches. Every registered value must be non-null for this call
            // to work.
            if (item.equals(mimeType)) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }
}
