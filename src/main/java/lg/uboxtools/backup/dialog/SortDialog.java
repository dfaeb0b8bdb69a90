/*
 * Shows a full-screen translucent dialog listing the sort choices from the backup_sort_list string
 * array, lined up vertically with an anchor view, and reports the tapped row. createSortDialog
 * builds it and runs initDialog, which dims the content behind, fills a SortDialogListAdapter and
 * sets the list's top margin from the anchor's window position. A row tap goes through
 * dialogFinish, which tells the listener the row position and then dismisses. Call
 * setDialogListener before the user taps to receive the choice.
 */
package lg.uboxtools.backup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lg.uboxtools.R;

public class SortDialog extends Dialog {
    
    
    public static enum SortType {INSTALLDATEDESC, DateDESC, SizeASC, SizeDESC, NameASC, NameDESC}
    private Context mContext;   
    /**
     * Stays null until setDialogListener is called; a tap with no listener still dismisses the
     * dialog.
     */
    private DialogListener mListener = null;
    private SortDialogListAdapter mListAdapter;

    
    public interface DialogListener {
        /**
         * result receives the tapped row's position, which is its index in backup_sort_list;
         * dialogFinish always passes 0 as id.
         */
        public void onClick(int result, int id);
    }
    
    protected SortDialog(Context context) {
        super(context);
        mContext = context;
        
    }

    protected SortDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    protected SortDialog (Context context, int theme) {
        super(context, theme);
        mContext = context;
    }
     
    /**
     * view is the anchor whose window y position sets where the list starts; pass null to keep the
     * position given by the layout XML.
     */
    public static SortDialog createSortDialog(Context context, View view) {
        SortDialog dialog = new SortDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.initDialog(view);
        return dialog;
    }

    public void setDialogListener(DialogListener listener) {
        this.mListener = listener;
    }
       
    private void initDialog(View view) {
        // A fresh LayoutParams replaces the window attributes, so only FLAG_DIM_BEHIND is set and
        // content behind the dialog is dimmed by half.
        WindowManager.LayoutParams winLayoutParam = new WindowManager.LayoutParams();
        winLayoutParam.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        winLayoutParam.dimAmount = 0.5f;
        getWindow().setAttributes(winLayoutParam);        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.dialog_sort_layout);
        
             
        String[] sortList = mContext.getResources().getStringArray(R.array.backup_sort_list);
        
        // Rows keep array order, so a row position equals the string's index in the resource
        // array.
        ArrayList<String> menu = new ArrayList<String>(); 
        for(int i = 0; i < sortList.length; i++) {
            menu.add(sortList[i]);
        }
        
      
        mListAdapter = new SortDialogListAdapter(mContext, menu);
        ListView listVIew = (ListView)findViewById(R.id.sort_dialog_list);
        listVIew.setAdapter(mListAdapter);
        listVIew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogFinish(position);
            }   
        });
        
        if(view != null) {
            // getLocationInWindow writes x into index[0] and y into index[1]; only y is used.
            int[] index = new int[]{0,0};        
            view.getLocationInWindow(index);        
            int topY = index[1];
            view.getTop();
               
            // Fine adjustment: place the list relative to the anchor, below the status bar
            
            Rect rect = new Rect();
            // The top of the visible display frame is taken as the status bar height. Example:
            // anchor at window y 300 with a frame top of 50 gives a top margin of 250.
            view.getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            topY = topY - statusBarHeight;
            
            RelativeLayout sortListLayout = (RelativeLayout) findViewById(R.id.sort_dialog_layout);
            RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams) sortListLayout.getLayoutParams();
            
            // With no layout params the list stays where the XML puts it.
            if(lParam != null) {
                lParam.topMargin = topY;
                sortListLayout.setLayoutParams(lParam);
            }
            
          
        }
            
        
    }

    /**
     * The listener runs before dismiss, and the dialog closes whether or not a listener is set.
     */
    private void dialogFinish(int position) {
        if(mListener != null) {
            mListener.onClick(position, 0);
        }
        dismiss();
    }
    
    /**
     * One text row per string. getItem returns null and getItemId returns 0 for every row, so
     * callers must identify a row by its position.
     */
    public class SortDialogListAdapter extends BaseAdapter
    {        
        private ArrayList<String> mListData;
        private LayoutInflater mInflater;
        
        public SortDialogListAdapter(Context context, ArrayList<String> listData) {
            mContext = context;
            mListData = listData;
            mInflater  = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a new row is inflated with no parent, so the item layout's
            // root layout params are not applied.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_sort_list_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.dialog_sort_list_item_textview);
            title.setText(mListData.get(position));
            
            return convertView;
        }        
        
    }
    
    
}
