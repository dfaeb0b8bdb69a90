/*
 * Value object for one document page (bookmark flag, memo, image size and dimensions, image name
 * and URL, last view time, selection flag) that can be passed between Android components as a
 * Parcelable. writeToParcel and readFromParcel must handle the fields in the same order and with
 * the same types. CREATOR rebuilds an instance through the Parcel constructor.
 */
package lg.uboxtools.docviewer.pagecurl.adapter.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PageInfo implements Parcelable{
    public int    page_no;       // page 번호 any
    public int    bookmark;      // 북마크 여부 any
    public String memo;          // 메모 없으면 ""]     any
    public int    img_size;      // 이미지 파일사이즈 any
    public int    img_width;     // 이미지 width any
    public int    img_height;    // 이미지 height any
    public String img_name;      // png, jpg (json only) any
    public String img_url;       // 이미지 URL any
    public String reg_date;      // 최종 본일시 ["2012-05-28 04:49:47"] any
    /**
     * Selection flag; the full constructor always starts it at 0, but it is still written to and
     * read from the parcel.
     */
    public int    is_selected;

    public PageInfo() {
      
    }
    
    public PageInfo(Parcel source) {
        readFromParcel(source);
    }
    
    public PageInfo(int page_no, int bookmark, String memo, int img_size, int img_width, int img_height, String img_name, String img_url, String reg_date) {
        this.page_no = page_no;
        this.bookmark = bookmark;
        this.memo = memo;
        this.img_size = img_size;
        this.img_width = img_width;
        this.img_height = img_height;
        this.img_name = img_name;
        this.img_url = img_url;
        this.reg_date = reg_date;
        this.is_selected = 0;
    }
    

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (ints and strings interleaved, is_selected last) is the wire format; any
        // field added or moved must change readFromParcel identically, or every later field reads
        // shifted data.
        dest.writeInt(page_no);
        dest.writeInt(bookmark);
        dest.writeString(memo);
        dest.writeInt(img_size);
        dest.writeInt(img_width);
        dest.writeInt(img_height);
        dest.writeString(img_name);
        dest.writeString(img_url);
        dest.writeString(reg_date);
        dest.writeInt(is_selected);
    }
    
    /**
     * Reads fields in exactly the order writeToParcel wrote them, because a Parcel carries no
     * field names.
     */
    private void readFromParcel(Parcel in) {
        page_no = in.readInt();
        bookmark = in.readInt();
        memo = in.readString();
        img_size = in.readInt();
        img_width = in.readInt();
        img_height = in.readInt();
        img_name = in.readString();
        img_url = in.readString();
        reg_date = in.readString();
        is_selected = in.readInt();
    }
    
    /**
     * Android looks up this static CREATOR field by name to rebuild PageInfo objects and arrays
     * from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public PageInfo createFromParcel(Parcel source) {
            return new PageInfo(source);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };

}
