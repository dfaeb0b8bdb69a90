/*
 * Shows a settings screen for the document server, debug logging and the login request parameter.
 * onCreate loads the stored choices into radio buttons, a server list and two labels. List taps
 * and radio clicks only change fields. Only the save button writes the three values to preferences
 * and closes the screen. The list rows, the labels and the stored preference all use one index
 * into the parallel arrays ServerType_List and ServerURL_List. If the screen is left without
 * saving, onDestroy shows a not-saved toast.
 */
package lg.uboxtools.docviewer.hidden;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.docviewer.server.request.constant.RequestUrl;
import lg.uboxtools.docviewer.server.request.constant.ServerURL;
import lg.uboxtools.docviewer.settings.PrefSetting;

public class DocHiddenMenuActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private Context mContext;
	private ListView mServerList;
    private TextView mServerTypeText;
    private TextView mServerURL;
    private RadioButton mDebugNoneRadioBtn;
    private RadioButton mDebugTraceRadioBtn;
    private RadioButton mDebugFileRadioBtn;
    private RadioButton mParamSSORadioBtn;
    private RadioButton mParamImoryIDRadioBtn;
    private Button mSaveBtn;

    private ArrayList<String> mServerTypeList;
	private ArrayList<String> mServerURLList;
    private ServerListAdapter ServerAdapter;

    private boolean mIsSaveHiddenSetting = false;
    private boolean mDebugLogON = false;
    private boolean mIsSSO = true;
    /**
     * Seeded from the stored server in onCreate and updated by onItemClick.
     */
    private int mServerType = 0;
    
    public DocHiddenMenuActivity(){};
    
    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docviewer_hidden_menu);
        mContext = this;
        // Reset here so that onDestroy warns unless save is pressed while this instance is alive.
        mIsSaveHiddenSetting = false;
        
        mSaveBtn = (Button)findViewById(R.id.hidden_menu_save);
        mSaveBtn.setOnClickListener(this);
        
        mDebugNoneRadioBtn = (RadioButton)findViewById(R.id.hidden_menu_debug_none_radio_btn);
        mDebugNoneRadioBtn.setOnClickListener(this);
        mDebugTraceRadioBtn = (RadioButton)findViewById(R.id.hidden_menu_debug_trace_radio_btn);
        mDebugTraceRadioBtn.setOnClickListener(this);

        mDebugLogON = BackupSettingManager.getDebugState(mContext);
        // The stored debug state decides which button starts checked. Later clicks change
        // mDebugLogON in onClick.
        if ( mDebugLogON ) { mDebugTraceRadioBtn.setChecked(true); }
        else { mDebugNoneRadioBtn.setChecked(true); }
        
        // parameter setting
        mParamSSORadioBtn = (RadioButton)findViewById(R.id.hidden_menu_login_type_sso_radio_btn);
        mParamSSORadioBtn.setOnClickListener(this);
        mParamImoryIDRadioBtn = (RadioButton)findViewById(R.id.hidden_menu_login_type_imory_radio_btn);
        mParamImoryIDRadioBtn.setOnClickListener(this);
        
        // Defaults to true (SSO) when nothing has been stored.
        mIsSSO = PrefSetting.getPrefValue(mContext, "PREF_DOC_HIDDEN_SERVER_REQUEST_PARAM", true);
        
        if ( mIsSSO ) { mParamSSORadioBtn.setChecked(true); }
        else { mParamImoryIDRadioBtn.setChecked(true); }
        
        mServerTypeText = (TextView) findViewById(R.id.hidden_menu_server_type);
        mServerURL = (TextView) findViewById(R.id.hidden_menu_server_url);
        
        mServerList = (ListView) findViewById(R.id.hidden_menu_server_list);
        mServerList.setOnItemClickListener(this);

		mServerTypeList = new ArrayList<String>();
		mServerURLList = new ArrayList<String>();
		
		// Copies the arrays into lists for the adapter, keeping their order, because list
		// positions double as array indexes.
		for ( String type : ServerType_List ) { mServerTypeList.add(type); }
		for ( String url : ServerURL_List ) { mServerURLList.add(url); }
		
        // The stored index defaults to RequestUrl.serverMode. It must lie in 0..5, the six array
        // entries, or the lookups below throw.
        int position = PrefSetting.getPrefValue(mContext, "PREF_DOC_HIDDEN_SERVER", RequestUrl.serverMode);
        mServerType = position;

		mServerTypeText.setText("설정 서버 : " + ServerType_List[position]);
		mServerURL.setText("URL : " + ServerURL_List[position]);
	
		// Row N of the list shows the same server as array index N, so the tapped position can be
		// stored directly.
		initAdapter();
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		
		// The flag is set only by the save button, so any other path that destroys the activity
		// shows this toast.
		if ( !mIsSaveHiddenSetting ) { Toast.makeText(mContext, "설정이 저장 되지 않았습니다.", Toast.LENGTH_SHORT).show(); }
	}
	
    private void initAdapter() {

        ServerAdapter = new ServerListAdapter(this, R.layout.docviewer_hidden_menu_item, mServerTypeList, mServerURLList);
        mServerList.setAdapter(ServerAdapter);

    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// Updates only the pending choice and its labels. Nothing is stored until save.
		mServerType = position;
		mServerTypeText.setText("설정 서버 : " + ServerType_List[position]);
		mServerURL.setText("URL : " + ServerURL_List[position]);
		
	}

	@Override
	public void onClick(View v) {
		
		switch( v.getId() ) {
		
		// Radio clicks only change pending fields. The save case below persists them.
		case R.id.hidden_menu_debug_none_radio_btn: mDebugLogON = false; break;
		case R.id.hidden_menu_debug_trace_radio_btn: mDebugLogON = true; break;	
		
		case R.id.hidden_menu_login_type_sso_radio_btn: mIsSSO = true; break;
		case R.id.hidden_menu_login_type_imory_radio_btn: mIsSSO = false; break;
			
		case R.id.hidden_menu_save :

            // Set before finish(), so the onDestroy that follows finishing skips the not-saved
            // toast.
            mIsSaveHiddenSetting = true;

			Log.i("", "################## Save Hidden Menu ##################" );
			Log.i("", " mServerType : " + mServerType );
			Log.i("", " mDebugLogON : " + mDebugLogON );
			Log.i("", " mIsSSO : " + mIsSSO );
			Log.i("", "##################################################" );

            // Writes all three pending choices. The toast then asks the user to restart the app.
            PrefSetting.setPrefValue(mContext, "PREF_DOC_HIDDEN_SERVER", mServerType);
            BackupSettingManager.setDebugState(mContext, mDebugLogON);
            PrefSetting.setPrefValue(mContext, "PREF_DOC_HIDDEN_SERVER_REQUEST_PARAM", mIsSSO);
			
			Toast.makeText(mContext, "설정이 저장 되었습니다.\n앱을 재 구동 해주십시오.", Toast.LENGTH_SHORT).show();
			
			finish();
			
			break;

        }
        
	}
	
    /**
     * Binds each row to the server name and URL at the same position. getCount uses the URL list,
     * so both lists must have the same length.
     */
    public class ServerListAdapter extends BaseAdapter {
        
        LayoutInflater Inflater;
		ArrayList<String> mServerType, mServerURL;
        Context mContext;
        int mLayout;
        
        public ServerListAdapter(Context context, int layout, ArrayList<String> ServerType, ArrayList<String> ServerURL) {
            
            mContext = context;
            mLayout = layout;
			mServerType = ServerType;
			mServerURL = ServerURL;
        }
        
        @Override
        public int getCount() {
        	return mServerURL.size();
        }
        
        @Override
        public Object getItem(int position) {
        	return mServerURL.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	ViewHolder holder;
        	
            // Inflates a row only when no recycled view is passed in, and keeps its TextViews in a
            // ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {

            	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mLayout, parent, false);
                
                holder = new ViewHolder();

                holder.serverType = (TextView) convertView.findViewById(R.id.item_server_type);
                holder.serverURL = (TextView) convertView.findViewById(R.id.item_server_url);

                convertView.setTag(holder);
                
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            
			holder.serverType.setText(mServerType.get(position));
			holder.serverURL.setText(mServerURL.get(position));
			
            return convertView;
        }
        
        public class ViewHolder {
        	TextView serverType, serverURL;        	
        }
    }
    
    /**
     * Display names. Each entry must sit at the same index as its URL in ServerURL_List, because
     * both arrays are read with one position.
     */
    private String[] ServerType_List = { 

			"상용서버",
    		"Alpha 서버",
    		"IMWAS1 서버", 
    		"IMWAST1 서버",
    		"IMWAS5 서버",
    		"개발 서버" }; 
	
    private String[] ServerURL_List = {

    		ServerURL.URL_COMMERCIAL, // 상용 서버
    		ServerURL.URL_ALPHA,		 // Alpha 서버
			ServerURL.URL_IMWAS1, 	 // IMWAS1 서버
			ServerURL.URL_IMWAST1, 	 // IMWAST1 서버
    		ServerURL.URL_IMWAS5,	// IMWAS5 서버
			ServerURL.URL_DEVELOP};	 // 개발 서버
}
