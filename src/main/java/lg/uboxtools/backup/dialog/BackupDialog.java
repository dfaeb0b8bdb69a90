/*
 * Builds a modal dialog and reports the user's choice to a DialogListener. The body takes one of
 * four forms: a message with an optional checkbox, a set of radio buttons, a plain text list, or a
 * single-choice list with images. Each static factory first stores the content in fields through a
 * set*Data method and then calls initDialog. initDialog inflates dialog_layout, fills the body for
 * the chosen DialogType, and labels and wires the button row; the data must be set first because
 * initDialog reads those fields. Button clicks go through one shared listener that reads the
 * clicked button's tag and the current selection, forwards both, and dismisses; rows of the plain
 * list instead report their position directly. Back presses are either turned into a left-button
 * click or passed to an optional OnDialogBackPressed hook before the default handling.
 */
package lg.uboxtools.backup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdafen.BRService.Util.BRSUtil;

import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;

public class BackupDialog extends Dialog {

    /**
     * text1 and text2 are placed with their own Gravity values, and isShowCheckBox adds a checkbox
     * whose state arrives as the second argument of DialogListener.onClick (1 when checked, 0 when
     * not).
     */
    public static BackupDialog createMessageDialog(Context context, String title, String text1, int text1Gravity, String text2, int text2Gravity
            , boolean isShowCheckBox, DialogButtonType buttonType) {
        // The translucent, title-less theme lets dialog_layout supply the whole visible frame;
        // initDialog then dims what lies behind the dialog.
        BackupDialog dlg = new BackupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dlg.setMessageDialogData(title, text1, text1Gravity, text2, text2Gravity, isShowCheckBox);
        dlg.initDialog(DialogType.MessageType, buttonType);
        return dlg;
    }

    /**
     * 텍스트를 삽입할 수 있는 라디오버튼 다이얼로그 생성메소드
     */
    public static BackupDialog createRadioDialog(Context context, String title, String[] textList1, String[] textList2, DialogButtonType buttonType) {
        BackupDialog dlg = new BackupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dlg.setRadioDialogData(title, textList1, textList2);
        dlg.initDialog(DialogType.RadioType, buttonType);
        return dlg;
    }

    /**
     * 텍스트를 삽입할 수 있는 리스트 다이얼로그 생성메소드
     */
    public static BackupDialog createListDialog(Context context, String title, String[] list, String[] description, DialogButtonType buttonType) {
        // In the list type each row tap reports its index as the buttonId and dismisses the
        // dialog, so the button row is optional here.
        BackupDialog dlg = new BackupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dlg.setListDialogData(title, list, description);
        dlg.initDialog(DialogType.ListType, buttonType);
        return dlg;
    }

    /**
     * description and imageList are read at the same positions as list, so both must be at least
     * as long as it; the first row starts out checked.
     */
    public static BackupDialog createRadioListWithImageDialog(Context context, String title, String[] list, String[] description, int[] imageList, DialogButtonType buttonType) {
        BackupDialog dlg = new BackupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dlg.setListDialogData(title, list, description, imageList);
        dlg.initDialog(DialogType.RadioListWithImageType, buttonType);
        return dlg;
    }

    /**
     * The constructors are protected, so callers go through the factories, which set the data and
     * call initDialog in the needed order; mContext is kept for inflating body views and sizing
     * radio buttons.
     */
    protected BackupDialog(Context context) {
        super(context);
        mContext = context;
    }

    protected BackupDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    protected BackupDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }


    /*
     * 메세지 다이얼로그 데이터 설정
     */
    public void setMessageDialogData(String title, String message1, int msgGravity1, String message2, int msgGravity2, boolean isShowCheckBox) {

        // Only stores values; nothing is shown until initDialog reads them, so this must run
        // before initDialog.
        this.title = title;
        this.message1 = message1;
        this.message1_gravity = msgGravity1;
        this.message2 = message2;
        this.message2_gravity = msgGravity2;
        this.isShowCheckBox = isShowCheckBox;
    }

    /**
     * 라디오버튼 다이얼로그 데이터 설정
     *
     * @param list    메인 리스트 텍스트
     * @param content 서브 리스트 텍스트
     */
    public void setRadioDialogData(String title, String[] list, String[] content) {
        // Stores the texts for RadioType; like the other setters it has no visible effect until
        // initDialog runs.
        this.title = title;
        this.textList1 = list;
        this.textList2 = content;
    }

    /**
     * 리스트 다이얼로그 데이터 설정
     *
     * @param title   다이얼로그 타이틀
     * @param list    메인 리스트 텍스트
     * @param content 서브 리스트 텍스트
     */
    public void setListDialogData(String title, String[] list, String[] content, int[] imgList) {
        // Variant for RadioListWithImageType; imgList holds drawable resource ids that are applied
        // as each row's image background.
        this.title = title;
        this.textList1 = list;
        this.textList2 = content;
        this.imgList = imgList;
    }

    /**
     * Plain list variant; description may be null or shorter than list, and rows past its end get
     * no description line.
     */
    public void setListDialogData(String title, String[] list, String[] content) {
        this.title = title;
        this.textList1 = list;
        this.textList2 = content;
    }

    public void initDialog(DialogType type, DialogButtonType buttonType) {

        // Resetting checked and mRadioListView keeps a reused dialog from reporting the previous
        // checkbox state or reading a stale list view; selectRadioButton is not reset and keeps
        // its last value, which starts at 0.
        mDialogButtonType = buttonType;
        dialogType = type;
        checked = 0;
        mRadioListView = null;


        // A fresh LayoutParams replaces the window's attributes wholesale, so the window gets the
        // dim flag at half strength and otherwise the defaults of a new LayoutParams.
        WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();
        layoutParam.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParam.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParam);
        // With ADJUST_RESIZE the window shrinks instead of panning when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // setContentView must come before every findViewById below, because the title, the body
        // containers and the button rows all live in dialog_layout.
        setContentView(R.layout.dialog_layout);

        mInflater = LayoutInflater.from(mContext);
        TextView tv = (TextView) findViewById(R.id.dialog_title_text);
        tv.setText(title);
        /*
         * 다이얼로그 바디 타입
         */
        if (type.equals(DialogType.MessageType)) {
            LinearLayout body = (LinearLayout) findViewById(R.id.dialog_body);
            mInflater.inflate(R.layout.dialog_bodytype_message, body);
            setMessage(body, message1, this.message1_gravity, message2, this.message2_gravity, isShowCheckBox);
        } else if (type.equals(DialogType.RadioType)) {
            // The radio type inflates into the scrolling container dialog_body_scroll, while the
            // other types use dialog_body; getRadioButton looks in this same container.
            LinearLayout body = (LinearLayout) findViewById(R.id.dialog_body_scroll);
            mInflater.inflate(R.layout.dialog_bodytype_radio, body);
            setRadioButtons(body, textList1, textList2);
        } else if (type.equals(DialogType.ListType)) {
            LinearLayout body = (LinearLayout) findViewById(R.id.dialog_body);
            mInflater.inflate(R.layout.dialog_bodytype_list, body);
            setListItems(body, textList1, textList2);
        } else if (type.equals(DialogType.RadioListWithImageType)) {
            LinearLayout body = (LinearLayout) findViewById(R.id.dialog_body);
            // Uses the same list layout as ListType, but the four-argument setListItems installs
            // the radio adapter and records mRadioListView.
            mInflater.inflate(R.layout.dialog_bodytype_list, body);
            setListItems(body, textList1, textList2, imgList);
        }


        /*
         * 다이얼로그 버튼의 개수 및 타입
         */
        if (buttonType == DialogButtonType.None) {
            // Exactly one button row is made visible, or the whole button frame is removed for
            // None.
            FrameLayout dialogButton = (FrameLayout) findViewById(R.id.dialog_button);
            dialogButton.setVisibility(View.GONE);
        } else if (buttonType == DialogButtonType.OKType) {
            LinearLayout buttonTypeOne = (LinearLayout) findViewById(R.id.dialog_button_type_one);
            buttonTypeOne.setVisibility(View.VISIBLE);

            Button dialogButtonOne = (Button) findViewById(R.id.dialog_button_one);
            if (dialogButtonOne != null) {
                dialogButtonOne.setText(R.string.backup_button_name_ok);
                // Each button's tag is the Integer string resource id of its label, and the shared
                // listener hands that id to DialogListener as buttonId, so callers compare it with
                // R.string values such as R.string.backup_button_name_ok.
                dialogButtonOne.setTag(R.string.backup_button_name_ok);
                dialogButtonOne.setOnClickListener(mButtonListener);
            }
        } else {
            LinearLayout buttonTypeTwo = (LinearLayout) findViewById(R.id.dialog_button_type_two);
            buttonTypeTwo.setVisibility(View.VISIBLE);
            Button dialogButtonTwoLeft = (Button) findViewById(R.id.dialog_button_two1);
            Button dialogButtonTwoRight = (Button) findViewById(R.id.dialog_button_two2);

            if (dialogButtonTwoLeft != null && dialogButtonTwoRight != null) {

                // Labels are filled in two passes. This chain sets the right button and, for some
                // types, the left one; the chain below supplies the left cancel label for the
                // rest. Tracing BackupCancelType: the right button becomes backup here, and the
                // left becomes cancel below. Every two-button type ends with both buttons
                // labelled.
                if (buttonType == DialogButtonType.OKCancelType) {
                    dialogButtonTwoRight.setText(R.string.backup_button_name_ok);
                    dialogButtonTwoRight.setTag(R.string.backup_button_name_ok);
                } else if (buttonType == DialogButtonType.CloudOKCancelType) {
                    dialogButtonTwoRight.setText(R.string.backup_button_name_dialog_cloud_more);
                    dialogButtonTwoRight.setTag(R.string.backup_button_name_dialog_cloud_more);
                    dialogButtonTwoLeft.setText(R.string.backup_button_name_dialog_backup_cancel);
                    dialogButtonTwoLeft.setTag(R.string.backup_button_name_dialog_backup_cancel);
                } else if (buttonType == DialogButtonType.CancelOKType) {
                    dialogButtonTwoLeft.setText(R.string.backup_button_name_cancel);
                    dialogButtonTwoLeft.setTag(R.string.backup_button_name_cancel);
                    dialogButtonTwoRight.setText(R.string.backup_button_name_ok);
                    dialogButtonTwoRight.setTag(R.string.backup_button_name_ok);
                } else if (buttonType == DialogButtonType.BackupCancelType) {
                    dialogButtonTwoRight.setText(R.string.backup_button_name_dialog_backup);
                    dialogButtonTwoRight.setTag(R.string.backup_button_name_dialog_backup);
                } else if (buttonType == DialogButtonType.RestoreCancelType) {
                    dialogButtonTwoRight.setText(R.string.backup_button_name_dialog_restore);
                    dialogButtonTwoRight.setTag(R.string.backup_button_name_dialog_restore);
                } else if(buttonType == DialogButtonType.NetworkSelectType) {
                    dialogButtonTwoLeft.setText(R.string.backup_button_name_dialog_3g);
                    dialogButtonTwoLeft.setTag(R.string.backup_button_name_dialog_3g);
                    dialogButtonTwoRight.setText(R.string.backup_button_name_dialog_wifi);
                    dialogButtonTwoRight.setTag(R.string.backup_button_name_dialog_wifi);
                } else if (buttonType == DialogButtonType.ConnectDataNetworkCancelType) {
                    dialogButtonTwoLeft.setText(R.string.backup_button_name_cancel);
                    dialogButtonTwoLeft.setTag(R.string.backup_button_name_cancel);
                    dialogButtonTwoRight.setText(R.string.backup_button_name_continue);
                    dialogButtonTwoRight.setTag(R.string.backup_button_name_continue);
                } else if (buttonType == DialogButtonType.ConnectDataMobileNetworkCancelType) {
                    dialogButtonTwoLeft.setText(R.string.backup_button_name_cancel);
                    dialogButtonTwoLeft.setTag(R.string.backup_button_name_cancel);
                    dialogButtonTwoRight.setText(R.string.backup_button_name_retry);
                    dialogButtonTwoRight.setTag(R.string.backup_button_name_retry);
                } else if (buttonType == DialogButtonType.AgreeType) {
                    dialogButtonTwoRight.setText(R.string.backup_button_name_agree);
                    dialogButtonTwoRight.setTag(R.string.backup_button_name_agree);
                    dialogButtonTwoLeft.setText(R.string.backup_button_name_not_agree);
                    dialogButtonTwoLeft.setTag(R.string.backup_button_name_not_agree);
                }

                // OKCancelType therefore ends up the same as CancelOKType, with cancel on the left
                // and OK on the right.
                if (buttonType == DialogButtonType.OKCancelType
                        || buttonType == DialogButtonType.BackupCancelType) {
                    dialogButtonTwoLeft.setText(R.string.backup_button_name_cancel);
                    dialogButtonTwoLeft.setTag(R.string.backup_button_name_cancel);
                } else if (buttonType == DialogButtonType.RestoreCancelType) {
                    dialogButtonTwoLeft.setText(R.string.backup_button_name_cancel);
                    dialogButtonTwoLeft.setTag(R.string.backup_button_name_cancel);
                }

                // Both buttons share mButtonListener and are told apart only by their tags.
                dialogButtonTwoLeft.setOnClickListener(mButtonListener);
                dialogButtonTwoRight.setOnClickListener(mButtonListener);
            }
        }

    }

    /**
     * 다이얼로그의 버튼이 클릭되었을 때 호출되는 리스너를 등록
     */
    public void setDialogListener(DialogListener listener) {
        // The listener may be set before or after initDialog, because it is read only when a
        // button or row is clicked.
        mListener = listener;
    }

    /**
     * The hook runs just before the default back handling in onBackPressed, except for the two
     * data-network message types.
     */
    public void setOnDialogBackPressed(OnDialogBackPressed listener) {
        mOnDialogBackPressed = listener;
    }

    @Override
    public void onBackPressed() {
        BRSUtil.LogD("[onBackPressed][dialogType:" + dialogType + "][mDialogButtonType:" + mDialogButtonType + "]");
        // For message dialogs of the two data-network types, Back acts like a tap on the left
        // cancel button. The listener gets the cancel id and the dialog dismisses through
        // mButtonListener, while the hook and the default handling are skipped.
        if (dialogType == DialogType.MessageType && (mDialogButtonType == DialogButtonType.ConnectDataNetworkCancelType
                || mDialogButtonType == DialogButtonType.ConnectDataMobileNetworkCancelType)) {
            Button leftButton = (Button) findViewById(R.id.dialog_button_two1);
            leftButton.performClick();
        } else {
            if (mOnDialogBackPressed != null) mOnDialogBackPressed.onBackPressed();
            // The default Dialog handling cancels the dialog when it is cancelable.
            super.onBackPressed();
        }
    }

    // Interface
    public interface DialogListener {
        /**
         * buttonId is the string resource id taken from the button's tag, or the row index for the
         * list type; checked is the checkbox state (0 or 1) or the selected radio position.
         */
        public void onClick(int buttonId, int checked);
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private String title;
    private String message1;
    private String message2;
    private boolean isShowCheckBox;
    private String[] textList1;
    private String[] textList2;
    private int[] imgList;
    private DialogType dialogType;
    private ListView mRadioListView;
    /**
     * Selected radio index for RadioType, updated by radio clicks and by setCheckRadioButton; for
     * the image list it is overwritten from mRadioListView on each button click.
     */
    private int selectRadioButton;
    private DialogListener mListener;
    private OnDialogBackPressed mOnDialogBackPressed;
    /**
     * Gravity constants passed to TextView.setGravity for each message line.
     */
    private int message1_gravity;
    private int message2_gravity;
    private DialogButtonType mDialogButtonType;

    /**
     * 버튼 클릭 시 처리
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BRSUtil.LogD("[mButtonListener][onClick][start]");
            // Expects an Integer tag on the clicked view; initDialog sets one on each button it
            // wires to this listener.
            int buttonId = (Integer) v.getTag();

            if (mListener != null) {
                // RadioType has no mRadioListView, so it reports selectRadioButton as last set.
                // The image list reads the ListView's checked position, which starts at 0 because
                // setListItems checks the first row. All other types report the checkbox state.
                if (dialogType == DialogType.RadioType || dialogType == DialogType.RadioListWithImageType) {
                    if (mRadioListView != null) {
                        selectRadioButton = mRadioListView.getCheckedItemPosition();
                    }
                    BRSUtil.LogD("[mButtonListener][selectRadioButton:" + selectRadioButton + "]");
                    mListener.onClick(buttonId, selectRadioButton);
                } else {
                    mListener.onClick(buttonId, checked);
                }

            }
            BRSUtil.LogD("[mButtonListener][onClick][end]");
            // Dismissal happens whether or not a listener is set, so every button closes the
            // dialog.
            finishDialog();
        }
    };

    private void finishDialog() {
        this.dismiss();
    }

    /**
     * Checkbox state as 0 or 1; initDialog resets it to 0 and the checkbox listener in setMessage
     * updates it.
     */
    private int checked;

    private void setMessage(LinearLayout body, String text1, final int gravity1, String text2, final int gravity2, final boolean isShowCheckBox) {

        // A null message leaves the matching message view untouched; the second message view is
        // made visible only when text2 is given.
        if (text1 != null) {
            TextView tv = (TextView) body.findViewById(R.id.dialog_message1);
            if (tv != null) {
                tv.setText(text1);
                tv.setGravity(gravity1);
            }
        }

        if (text2 != null) {
            TextView tv1 = (TextView) body.findViewById(R.id.dialog_message2);
            if (tv1 != null) {
                tv1.setVisibility(View.VISIBLE);
                tv1.setText(text2);
                tv1.setGravity(gravity2);
            }
        }

        if (isShowCheckBox) {
            LinearLayout layout = (LinearLayout) body.findViewById(R.id.dialog_checkbox_layout);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
                CheckBox cb = (CheckBox) body.findViewById(R.id.dialog_checkbox);
                // The checkbox never calls back to the caller; its state waits in checked until a
                // button is pressed.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checked = 1;
                        } else {
                            checked = 0;
                        }
                    }
                });

            }
        }
    }

    /**
     * Works only after initDialog has built a RadioType body; for other types, or a position with
     * no button, nothing changes. Because setChecked does not fire the button's click listener,
     * selectRadioButton is set here directly.
     */
    public void setCheckRadioButton(int position, boolean check) {
        RadioButton button = getRadioButton(position);
        if (button != null) {
            button.setChecked(check);
            selectRadioButton = position;
        }
    }

    /**
     * 라디오 버튼을 설정한다.
     *
     * @param list 텍스트 리스트
     */
    private void setRadioButtons(LinearLayout body, String[] list, String[] list2) {
        // A null list leaves the radio group empty.
        if (list != null) {

            RadioGroup radioGroup = (RadioGroup) body.findViewById(R.id.dialog_bodytype_radio);

            for (int i = 0; i < list.length; i++) {

                RadioButton rb = (RadioButton) mInflater.inflate(R.layout.dialog_bodytype_radio_item, null);

                // Row height is 45 dp, or 72 dp when Utils.getdpi reports 160, converted to pixels
                // by Utils.getPxFromDip; text size follows the same rule, 15 or 24 dip.
                int itemH = 45;

                if (Utils.getdpi(mContext) == 160) {
                    itemH = 72;
                }

                RadioGroup.LayoutParams lParam = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, Utils.getPxFromDip(mContext, itemH));
                rb.setSelected(true);
                rb.setLayoutParams(lParam);

                int textSize = 15;

                if (Utils.getdpi(mContext) == 160) {
                    textSize = 24;
                }

                rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

                rb.setText(list[i]);
                // The button's id equals its index, so getRadioButton can find it by position.
                rb.setId(i);
                final int pos = i;
                rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks record the index because RadioType has no ListView to ask for a
                        // checked position.
                        selectRadioButton = pos;
                    }
                });

                // Before every button but the first, a white line and then a grey line are added
                // as a separator, so n items give 3n - 2 children in the group; for 3 items that
                // is 7.
                if (i > 0) {
                    radioGroup.addView(Utils.createLine(mContext, Color.rgb(255, 255, 255)));
                    radioGroup.addView(Utils.createLine(mContext, Color.rgb(202, 202, 202)));
                }
                radioGroup.addView(rb);
            }
        }

    }

    private RadioButton getRadioButton(int position) {
        RadioButton button = null;
        LinearLayout body = (LinearLayout) findViewById(R.id.dialog_body_scroll);

        if (body == null)
            return button;

        RadioGroup radioGroup = (RadioGroup) body.findViewById(R.id.dialog_bodytype_radio);
        if (radioGroup != null) {
            // Scans all children, separators included, and keeps the last one whose id equals
            // position.
            for (int i = 0, count = radioGroup.getChildCount(); i < count; i++) {
                View v = radioGroup.getChildAt(i);
                if (v.getId() == position) {
                    button = (RadioButton) v;
                }
            }
        }
        return button;
    }


    /**
     * 리스트 아이템을 설정한다. Description 텍스트가 포함된다.
     */
    private void setListItems(LinearLayout body, String[] list, String[] description, int[] imgList) {
        // list, description and imgList are read at the same index, so description and imgList
        // must be non-null and at least as long as list.
        if (list != null) {
            ArrayList<DialogListData> listData = new ArrayList<DialogListData>();
            for (int i = 0; i < list.length; i++) {
                listData.add(new DialogListData(list[i], description[i], imgList[i]));
            }

            mRadioListView = (ListView) body.findViewById(R.id.dialog_bodytype_list_listview);
            DialogRadioButtonListAdapter adapter = new DialogRadioButtonListAdapter(mContext, listData);
            mRadioListView.setAdapter(adapter);

            // Single-choice mode lets getCheckedItemPosition report the selection, and checking
            // row 0 gives a default if the user taps no row. setItemsCanFocus(false) sends row
            // taps to the ListView rather than to focusable children.
            mRadioListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mRadioListView.setItemsCanFocus(false);
            mRadioListView.setItemChecked(0, true);

        }
    }

    /**
     * 리스트 아이템을 설정한다. Description 텍스트가 포함된다.
     */
    private void setListItems(LinearLayout body, String[] list, String[] description) {
        if (list != null) {
            ArrayList<DialogListData> listData = new ArrayList<DialogListData>();
            for (int i = 0; i < list.length; i++) {
                String desc = null;
                if (description != null && description.length > i) {
                    desc = description[i];
                }
                listData.add(new DialogListData(list[i], desc));
            }
            // Unlike the radio variant, this does not set mRadioListView, and row taps go to
            // mListListener.
            ListView listView = (ListView) body.findViewById(R.id.dialog_bodytype_list_listview);
            DialogListAdapter adapter = new DialogListAdapter(mContext, listData);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(mListListener);
        }
    }

    /**
     * ListView의 리스너 등록
     */
    private AdapterView.OnItemClickListener mListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // 다이얼로그 리스너 넘기고 다이얼로그 종료
            if (mListener != null) {
                // Reports the tapped row's position as buttonId with checked fixed at 0, then
                // dismisses.
                mListener.onClick(position, 0);
            }
            finishDialog();
        }
    };

    /**
     * 리스트 다이얼로그 리스트뷰 adapter
     */
    public class DialogListAdapter extends BaseAdapter {
        private ArrayList<DialogListData> mListData;
        private LayoutInflater mInflater;

        public DialogListAdapter(Context context,
                                 ArrayList<DialogListData> list) {
            super();
            // Also replaces the dialog's mContext with the given context.
            BackupDialog.this.mContext = context;
            mListData = list;
            mInflater = LayoutInflater.from(context);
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
        public View getView(int position, View v, ViewGroup parent) {

            // Rows are recycled, so each call resets the visibility of the data area, the
            // description and the button instead of relying on the inflated defaults.
            if (v == null) {
                v = mInflater.inflate(R.layout.list_backup_management, null);
            }

            RelativeLayout listDataLayout = (RelativeLayout) v.findViewById(R.id.list_type_data);
            RelativeLayout listButtonLayout = (RelativeLayout) v.findViewById(R.id.list_type_btn);

            listDataLayout.setVisibility(View.VISIBLE);
            listButtonLayout.setVisibility(View.GONE);

            TextView title = (TextView) v.findViewById(R.id.listItem_title);
            title.setText(mListData.get(position).getTitle());

            TextView description1 = (TextView) v
                    .findViewById(R.id.listItem_description1);


            if (mListData.get(position).description != null) {
                description1.setVisibility(View.VISIBLE);
                description1.setText(mListData.get(position).getDescription());
            } else {
                description1.setVisibility(View.GONE);
            }

            Button btn = (Button) v.findViewById(R.id.listItem_btn);
            btn.setVisibility(View.GONE);

            return v;
        }

    }

    /**
     * 리스트 다이얼로그 리스트뷰 adapter(라디오버튼 사용)
     */
    public class DialogRadioButtonListAdapter extends BaseAdapter {
        private ArrayList<DialogListData> mListData;
        private LayoutInflater mInflater;

        public DialogRadioButtonListAdapter(Context context, ArrayList<DialogListData> list) {
            super();
            BackupDialog.this.mContext = context;
            mListData = list;
            mInflater = LayoutInflater.from(context);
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
        public View getView(final int position, View v, ViewGroup parent) {

            if (v == null) {
                v = mInflater.inflate(R.layout.dialog_bodytype_radio_item_with_image, null);
            }

            LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.radio_layout1);
            TextView radioTitle2 = (TextView) v.findViewById(R.id.radio_title2);

            ImageView iv = (ImageView) v.findViewById(R.id.radio_image);
            // The image is set as the ImageView's background from the resource id given in
            // imgList.
            iv.setBackgroundResource(mListData.get(position).getImageId());

            String desc = mListData.get(position).getDescription();
            BRSUtil.LogI("[position:" + position + "][description:" + desc + "]");

            // Rows with a description show the two-line block (title1 plus description) and hide
            // the single title; rows without one show only title2.
            if (desc != null) {
                layout1.setVisibility(View.VISIBLE);
                radioTitle2.setVisibility(View.GONE);
                TextView radioTitle1 = (TextView) v.findViewById(R.id.radio_title1);
                radioTitle1.setText(mListData.get(position).getTitle());
                TextView radioDescription = (TextView) v.findViewById(R.id.radio_description);
                radioDescription.setVisibility(View.VISIBLE);
                radioDescription.setText(desc);
            } else {
                layout1.setVisibility(View.GONE);
                radioTitle2.setVisibility(View.VISIBLE);
                radioTitle2.setText(mListData.get(position).getTitle());

            }

            return v;
        }
    }

    /**
     * 리스트 다이얼로그 리스트 데이터 클래스
     */
    public class DialogListData {
        /**
         * type records which constructor built the entry: TYPE_DESCRIPTION for text only, or
         * TYPE_IMAGE when a resource id is supplied. resourceId stays 0 for text-only rows.
         */
        private int type;
        private String title;
        private String description;
        private int resourceId;

        public static final int TYPE_DESCRIPTION = 1;
        public static final int TYPE_IMAGE = 2;

        public DialogListData(String title, String description) {
            this.title = title;
            this.description = description;
            this.type = TYPE_DESCRIPTION;
        }

        public DialogListData(String title, String description, int resourceId) {
            this.title = title;
            this.resourceId = resourceId;
            this.description = description;
            this.type = TYPE_IMAGE;
        }


        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getImageId() {
            return resourceId;
        }

        public int getType() {
            return type;
        }

    }

    /**
     * 다이얼로그 버튼 개수 및 타입
     */
    public static enum DialogButtonType {
        /**
         * 버튼 없음
         */
        None,

        /**
         * 버튼 1개 : OK버튼
         */
        OKType,

        /**
         * 버튼 2개 : 왼쪽 cancel, 오른쪽 OK
         */
        OKCancelType,

        /**
         * 버튼 2개 : 왼쪽 cancel, 오른쪽 OK
         */
        CancelOKType,

        /**
         * 버튼 2개 : 왼쪽 3G, 오른쪽 wifi
         */
        NetworkSelectType,

        /**
         * 버튼 2개 : 왼쪽 cancel, 오른쪽 backup
         */
        BackupCancelType,

        /**
         * 버튼 2개 : 왼쪽 cancel, 오른쪽 restore
         */
        RestoreCancelType,

        /**
         * 버튼 2개: 왼쪽 backup cancel, 오른쪽 cloud more
         */
        CloudOKCancelType,

        /**
         * 버튼 2개: 왼쪽 cancel, 오른쪽 continue
         */
        ConnectDataNetworkCancelType,

        /**
         * 버튼 2개: 왼쪽 cancel, 오른쪽 retry
         */
        ConnectDataMobileNetworkCancelType,

        /**
         * 버튼 2개 : 왼쪽 not agree, 오른쪽 agree
         */
        AgreeType,

    }

    /**
     * Chosen by the factory, not by callers; it decides which body layout initDialog inflates and
     * how button clicks report the selection.
     */
    private static enum DialogType {

        /**
         * 메세지 타입
         */
        MessageType,

        /**
         * 라디오버튼 타입
         */
        RadioType,

        /**
         * 리스트 타입(텍스트 리스트)
         */
        ListType,

        /**
         * radio list with image
         */
        RadioListWithImageType
    }

    /**
     * Notified on Back before the default handling, except when Back is turned into a left-button
     * click.
     */
    public interface OnDialogBackPressed {
        public void onBackPressed();
    }

}
