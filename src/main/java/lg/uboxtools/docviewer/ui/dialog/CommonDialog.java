/*
 * Shows a modal message dialog with a title, a message and one or two buttons. A button press is
 * sent as a Message to the caller's Handler, and then the dialog dismisses itself. The
 * six-argument constructor inflates the layout through getLayout and fills in the text. Only that
 * constructor looks up the buttons, so the button text setters need it.
 */
package lg.uboxtools.docviewer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lg.uboxtools.R;

public class CommonDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Message.what values; onClick sends only OK and CANCEL.
     */
    public static final int BUTTON_RESULT_OK = 2001;
    public static final int BUTTON_RESULT_CANCEL = 2002;
    public static final int NEUTRAL_RESULT = 2003;
    public static final int CANCEL_RESULT = 2004;
    private TextView mTitle;
    private TextView mText;
    private ViewGroup mContentView;
    private LinearLayout mButton1Layout;
    private LinearLayout mButton2Layout;
    private Button mOkBtn;
    private Button mCancelBtn;
    private Handler mHandler;
    private Context mContext;
    private int mSelectedItem = -1;
    private boolean mIsCheck = false;

    DIALOG_TYPE mType = DIALOG_TYPE.NONE;
    DIALOG_BTN_COUNT mCount = DIALOG_BTN_COUNT.ONE;

    /**
     * Static and not final, so any change applies to every instance.
     */
    public static int EDIT_MAX_LENGTH = 16;

    public CommonDialog(Context context, Handler handler, int num) {
        super(context);

        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background takes away the default dialog frame, leaving only the layout's
        // own look.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mContext = context;
        mHandler = handler;
        // Back and taps outside do not close the dialog until setDialogCancelable(true) is called.
        setCancelable(false);
    }

    public CommonDialog(Context context, String title, String msg,
            DIALOG_TYPE type, DIALOG_BTN_COUNT count, Handler handler) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mContext = context;
        mType = type;
        mCount = count;
        mHandler = handler;

        // Must run before the text is set, since it is what finds the title and message views.
        getLayout();
        mTitle.setText(title);
        mText.setText(msg);
        setCancelable(false);
    }

    public void setOkBtnText(String msg) {
        mOkBtn.setText(msg);
    }

    /**
     * The one-button layout never looks up a cancel button, so the call does nothing there.
     */
    public void setCanbleBtnText(String msg) {
        if (mCount != DIALOG_BTN_COUNT.ONE) {
            mCancelBtn.setText(msg);
        }
    }

    public void setDialogCancelable(boolean state) {
        setCancelable(state);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_dialog_1btn_ok:
        case R.id.common_dialog_2btn_ok: {
            // Message.obtain accepts a null target, so only the send needs the null check.
            Message msg = Message.obtain(mHandler, BUTTON_RESULT_OK);
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }

            break;
        }
        case R.id.common_dialog_2btn_cancel: {
            mOkBtn.setEnabled(false);
            Message msg = Message.obtain(mHandler, BUTTON_RESULT_CANCEL);
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }

            break;
        }
        default:
            break;
        }

        // Any click dismisses the dialog; a Handler on the same thread gets the message only after
        // this method returns.
        dismiss();
    }

    private void getLayout() {
        setContentView(R.layout.common_dialog_layout);
        mContentView = (ViewGroup) findViewById(R.id.common_dialog_title_layout);

        mButton1Layout = (LinearLayout) findViewById(R.id.common_dialog_1btn_layout);
        mButton2Layout = (LinearLayout) findViewById(R.id.common_dialog_2btn_layout);
        // TWO is the only other value, so the else branch shows the two-button row and also finds
        // the cancel button.
        if (mCount == DIALOG_BTN_COUNT.ONE) {
            mButton1Layout.setVisibility(View.VISIBLE);
            mButton2Layout.setVisibility(View.GONE);

            mOkBtn = (Button) findViewById(R.id.common_dialog_1btn_ok);
            mOkBtn.setOnClickListener(this);

        } else {
            mButton1Layout.setVisibility(View.GONE);
            mButton2Layout.setVisibility(View.VISIBLE);

            mOkBtn = (Button) findViewById(R.id.common_dialog_2btn_ok);
            mOkBtn.setOnClickListener(this);

            mCancelBtn = (Button) findViewById(R.id.common_dialog_2btn_cancel);
            mCancelBtn.setOnClickListener(this);
        }

        mTitle = (TextView) findViewById(R.id.common_dialog_title);
        mText = (TextView) findViewById(R.id.common_dialog_msg);
    }

    public enum DIALOG_BTN_COUNT {
        ONE, TWO
    }

    public enum DIALOG_TYPE {
        NONE, EDIT_TEXT, CHECK_BOX
    }

    /**
     * NONE when built with the three-argument constructor, which does not set a type.
     */
    public Enum<DIALOG_TYPE> getDialogType() {
        return mType;
    }

}
