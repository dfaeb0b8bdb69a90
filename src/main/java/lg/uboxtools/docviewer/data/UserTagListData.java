/*
 * Keeps two shared tag lists in a lazily created singleton: mUserTagList, a fixed set of tag
 * slots, and mScrapUserTagList, the tags attached to a scrap. initUserTags fills the slots with 15
 * placeholder entries whose colour strings end in a two-digit number. The update and set methods
 * replace the slot whose colour text after the first four characters matches the incoming tag's.
 * Both lists are public and their getters return them directly, so callers share and can change
 * the same objects.
 */
package lg.uboxtools.docviewer.data;

import java.util.ArrayList;

import lg.uboxtools.docviewer.server.response.UserTagListResponse;

public class UserTagListData {
    /** Singleton class */
    private static UserTagListData instance = null;
    public ArrayList<UserTagListResponse.UserTagList> mUserTagList = new ArrayList<UserTagListResponse.UserTagList>();
    public ArrayList<UserTagListResponse.UserTagList> mScrapUserTagList = new ArrayList<UserTagListResponse.UserTagList>();

    /*
    * Singleton class || getInstance() Method
    * @return UserTagListData Class Singleton
    * */
    public static UserTagListData getInstance() {
        // Created on the first call; later calls return the same object, so both lists persist
        // between callers.
        if (instance == null) { instance = new UserTagListData(); }
        return instance;
    }

    public void addUserTag(UserTagListResponse.UserTagList userTagList) {
        mUserTagList.add(userTagList);
    }

    public void initUserTags() {
        removeAllUserTag();
        for (int i = 0; i < 15; i++) {
        	UserTagListResponse.UserTagList tagInfo = new UserTagListResponse.UserTagList();
            // Pads the number to two digits: i=0 gives "FFFF01", i=9 gives "FFFF10" and i=14 gives
            // "FFFF15". substring(4) later yields "01" to "15".
            if((i+1) > 9) {
                tagInfo.user_tag_color = "FFFF" + String.valueOf(i+1);
            } else {
                tagInfo.user_tag_color = "FFFF0" + String.valueOf(i+1);
            }

            mUserTagList.add(tagInfo);
        }
    }

    public void updateUserTags(ArrayList<UserTagListResponse.UserTagList> userTags) {
        for(int i = 0; i < userTags.size(); i++) {
            try {
            	// Compares only the slot at the same index, and returns after the first index that
            	// matches, so at most one entry is replaced. An exception from a null or short
            	// colour, or from an index past the end of mUserTagList, is caught and that index
            	// is skipped.
            	String imgIdx = userTags.get(i).user_tag_color.substring(4);
                if(imgIdx.equals(mUserTagList.get(i).user_tag_color.substring(4))) {
                    mUserTagList.set(i, userTags.get(i));
                    return;
                }
            } catch (Exception e) { }
        }
    }

    // 태그ID값이 있는 태그만 같은 위치에 변경처리
    public void updateUserTagsById(ArrayList<UserTagListResponse.UserTagList> userTags) {
    	// userTags must be no longer than mUserTagList, because set(i) on a missing index throws
    	// and nothing here catches it. Tags with a null or empty id leave the slot unchanged.
    	for(int i = 0; i < userTags.size(); i++) {
            String user_tag_id = userTags.get(i).user_tag_id;
            if(user_tag_id != null && !"".equals(user_tag_id)) {
                mUserTagList.set(i, userTags.get(i));
            }
        }
    }

    public void updateUserTag(int position, UserTagListResponse.UserTagList userTag) {
        updateUserTag(userTag);
    }

    public void updateUserTag(UserTagListResponse.UserTagList userTag) {
        try {
        	// Searches every slot, replaces only the first one with the same suffix and stops. If
        	// the colour is null or shorter than four characters, the call throws inside the try
        	// and nothing changes.
        	String imgIdx = userTag.user_tag_color.substring(4);
            for (int i = 0; i < mUserTagList.size(); i++) {
                if (imgIdx.equals(mUserTagList.get(i).user_tag_color.substring(4))) {
                    mUserTagList.set(i, userTag);
                    return ;
                }
            }

        } catch (Exception e) {}
    }

    public void setUserTags(ArrayList<UserTagListResponse.UserTagList> userTags) {
        for(int i = 0; i < userTags.size(); i++) {
            // For each incoming tag, scans all slots and replaces only the first one that matches.
            // Incoming tags with no matching slot are dropped.
            for(int j = 0; j < mUserTagList.size(); j++) {
                try {
                	String imgIdx = userTags.get(i).user_tag_color.substring(4);
                    if (imgIdx.equals(mUserTagList.get(j).user_tag_color.substring(4))) {
                        mUserTagList.set(j, userTags.get(i));
                        break;
                    }
                } catch (Exception e) {}
            }
        }
    }

    public void removeOneUserTag(int position) {
        // Clears the id and name but keeps the entry and its colour, so the slot stays in place
        // and can still be matched by colour.
        mUserTagList.get(position).user_tag_id = null;
    	mUserTagList.get(position).user_tag_name = null;
    }

    public void removeAllUserTag() {
        mUserTagList.removeAll(mUserTagList);
    }

    public ArrayList<UserTagListResponse.UserTagList> getUserTagList() { return mUserTagList; }

    public void addScrapUserTag(UserTagListResponse.UserTagList scrapUserTagList) {
        mScrapUserTagList.add(scrapUserTagList);
    }

    public void removeScrapUserTag(int position) {
        // Removes by index and shifts the later tags down, unlike removeOneUserTag, which keeps
        // the slot.
        mScrapUserTagList.remove(position);
    }

    public void removeAllScrapUserTag() {
        mScrapUserTagList.removeAll(mScrapUserTagList);
    }

    public ArrayList<UserTagListResponse.UserTagList> getScrapUserTagList() { return mScrapUserTagList; }
}
