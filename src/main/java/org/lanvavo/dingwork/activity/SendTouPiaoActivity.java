/*
 * Lets the user compose a vote (title, description, choice rows, vote type, stop time, anonymity
 * switch and up to 8 pictures, with optional voice dictation into the focused text field) and
 * hands it to TouPiaoActivity for preview. onPause writes a draft of most of these fields to
 * preferences and onCreate reads it back. onSaveInstanceState and onCreate also carry the camera
 * path, title, content, picture list and session cookie across activity recreation. Pictures flow
 * from onActivityResult through dealImages or album/camera into editImage, then addPic, then
 * fill_list, which resizes and refreshes the grid. The choice rows are tracked by editTexts and
 * choiceNum, which addChoiceView and the delete click keep in step.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirobex.photo.PhotosActivity;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ChoiceAdapte;
import org.lanvavo.dingwork.adapter.PictureAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.speechutil.JsonParser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.view.DDPopupMenu;
import org.lanvavo.dingwork.view.DateTimePickDialogUtil;
import org.lanvavo.dingwork.view.SwitchView;

import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 发起投票Activity
 */
public class SendTouPiaoActivity extends BaseActivity implements View.OnClickListener {
    private SwitchView settx_box;
    /**
     * Switch state as seen by the listener set in onCreate: 1 after toggling on, -1 after toggling
     * off.
     */
    private int settx_on = -1;
    private TextView tptypetxt;
    private TextView tpstoptimetxt;
    private View tptype;
    private View tpstoptime;
    private Button back;
    private Button sendbtn;
    private ImageButton voicebtn;
    private View addchoice;
    private ImageButton picbtn;
    private DDPopupMenu mPopupMenu;
    private RecyclerView mRecyclerView;
    private ArrayList<String> mPics;
    private PictureAdapter mAdapter;
    /**
     * Reference instant, captured the first time the stop-time dialog opens and not refreshed
     * afterwards; picked times are compared against it.
     */
    private Calendar currcalendar;
    private Calendar endcalendar;
    /**
     * Holds the vote stop time: send() passes it as "endtime" and setTimeInfo() formats it into
     * tpstoptimetxt.
     */
    private Calendar startcalendar;
    private DateTimePickDialogUtil mdatetimePickDialog;
    private String chat_targetId;
    private int chat_type;
    private String workgroup_id;
    private String entry;
    private TextView title;
    private LinearLayout choicecontainer;
    private EditText titleedit;
    private EditText contentedit;
    private ImageView helpimg;
    private ListView choicelistview;
    /**
     * Rebuilt from the choice rows on every send() and passed to the preview as "chioces".
     */
    private ArrayList<String> chioces;
    private static final String IMAGE_TYPE = ".jpg";
    private String tempPath;
    /**
     * Request codes 1 and 2 are matched as the literals 1 and 2 in onActivityResult, so the values
     * must stay in step.
     */
    private int albumRequestCode = 1;
    private int cameraRequestCode = 2;
    /**
     * Full path the camera is told to write to; kept in a field and in saved state because the
     * camera result carries no path back.
     */
    private String imagePathByCamera;
    ChoiceAdapte choiceAdapte;
    private String timeAndDate;
    private String add_auth_id;
    private String easemob_groupid;
    private AllUserDBClient alluserdb;
    private String contentstr;
    private String titlestr;
    private boolean isEventMove = false;
    private int scrollStartTouchX = 0;
    private int scrollStartTouchY = 0;
    private final int PIC_SEL_REQUEST_CODE = 100;
    private ArrayList<SimpleUser> alluserList;
    private int from;
    private String groupname;
    private String groupavatar;
    /**
     * Choice EditTexts in on-screen order; its size tracks choiceNum and the number of rows in
     * choicecontainer.
     */
    private ArrayList<EditText> editTexts;
    private AlertDialog dlg;
    /**
     * Count of choice rows. It drives the "选项N" hints, the delete-icon rule and the vote-type
     * clamping after a delete.
     */
    private int choiceNum = 0;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sendtoupiao);
        super.onCreate(savedInstanceState);
        // Both lists are created before any restore step, because addChoiceView and send() append
        // to them.
        chioces = new ArrayList<String>();
        editTexts = new ArrayList<EditText>();
        initRecognizer();
        // Restores what onSaveInstanceState wrote. The keys here must match the ones used there.
        if (savedInstanceState != null) {
            imagePathByCamera = savedInstanceState.getString("imagePathByCamera");

            tempPath = savedInstanceState.getString("tempPath");
            titlestr = savedInstanceState.getString("titlestr");
            contentstr = savedInstanceState.getString("contentstr");
            if (!isNull(titlestr)) {
                titleedit.setText(titlestr);
            }
            if (!isNull(contentstr)) {
                contentedit.setText(contentstr);
            }
            // A restored non-empty picture list is rendered right away; pos is the last index, so
            // fill_list builds the adapter on this first call.
            mPics = savedInstanceState.getStringArrayList("mPics");
            if (mPics != null && mPics.size() > 0) {
                fill_list(true, mPics.size() - 1);
            }
            String sessionID1 = savedInstanceState.getString("sessionID");
            if (!isNull(sessionID1)) {
                // Puts the saved session cookie back into the shared HttpUtil field.
                HttpUtil.cookie = sessionID1;
            }
        }
        // settx_on is still -1 here, so this sets the switch closed; the saved anonymity flag read
        // further down decides the final state.
        if (settx_on == 1 || settx_on == 0) {
            settx_box.setOpened(true);
        } else if (settx_on == -1) {
            settx_box.setOpened(false);
        }
        settx_box.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(View view) {
                settx_on = 1;
            }

            @Override
            public void toggleToOff(View view) {
                settx_on = -1;
            }
        });
        //获取上一次编辑的
        String lastsendtoupiao_txt = PreferenceUtil.getString2(getApplicationContext(), "lastsendtoupiao_txt");
        // The restored draft text replaces any content set from saved state above, and the cursor
        // is moved to the end of it.
        if (!isNull(lastsendtoupiao_txt)) {
            contentedit.setText(lastsendtoupiao_txt);
            Editable editable = contentedit.getText();
            int length = editable.length();
            Selection.setSelection(editable, length);
        }
        String lastsendtoupiao_title = PreferenceUtil.getString2(getApplicationContext(), "lastsendtoupiao_title");
        if (!isNull(lastsendtoupiao_title)) {
            titleedit.setText(lastsendtoupiao_title);
            Editable editable = titleedit.getText();
            int length = editable.length();
            Selection.setSelection(editable, length);
        }

        String lastsendtoupiao_choice = PreferenceUtil.getString2(getApplicationContext(), "lastsendtoupiao_choice");
        if (!isNull(lastsendtoupiao_choice)) {
            // The draft choices were joined with commas in onPause, so splitting on commas
            // recreates one row per part. A choice whose text itself held a comma comes back as
            // two rows.
            List<String> asList = Arrays.asList(lastsendtoupiao_choice.split(","));
            for (int i = 0; i < asList.size(); i++) {
                addChoiceView();
            }
            // Rows are created first and filled afterwards, so index i in asList lines up with the
            // i-th EditText added.
            for (int i = 0; i < asList.size(); i++) {
                editTexts.get(i).setText(asList.get(i));
            }
        } else {
            // With no saved choices, the form starts with the two required rows; neither of them
            // gets a delete icon.
            addChoiceView();
            addChoiceView();
        }
        String lastsendtoupiao_type = PreferenceUtil.getString2(getApplicationContext(), "lastsendtoupiao_type");
        if (!isNull(lastsendtoupiao_type)) {
            tptypetxt.setText(lastsendtoupiao_type);
        } else {
            tptypetxt.setText("单选");
        }
        // The stop time starts at the current moment plus one day in both branches. For example,
        // opening the form at 10:00 shows 10:00 the next day.
        String lastsendtoupiao_stoptime = PreferenceUtil.getString2(getApplicationContext(), "lastsendtoupiao_stoptime");
        if (!isNull(lastsendtoupiao_stoptime)) {
            startcalendar = Calendar.getInstance();
            startcalendar.add(Calendar.DATE, 1);
            String stoptime = BaseUtil.TransDataForApprove(startcalendar);
            tpstoptimetxt.setText(stoptime);
        } else {
            startcalendar = Calendar.getInstance();
            startcalendar.add(Calendar.DATE, 1);
            String stoptime = BaseUtil.TransDataForApprove(startcalendar);
            tpstoptimetxt.setText(stoptime);
        }
        // The saved anonymity flag overrides the switch state set earlier in this method.
        boolean lastsendtoupiao_niming = PreferenceUtil.getBoolean2(getApplicationContext(), "lastsendtoupiao_niming");
        if (lastsendtoupiao_niming) {
            settx_box.setOpened(true);
        } else {
            settx_box.setOpened(false);
        }
        alluserdb = AllUserDBClient.get(mappContext, getCurrentUser().getId());
        // Loads the members of workgroup_id for the current user. send() reads alluserList.size()
        // as the group member count, so this list must be loaded before a send.
        alluserList = alluserdb.getGroupUers_s(getCurrentUser().getId(), workgroup_id);
    }

    private void addChoiceView() {
        View choiceview = LayoutInflater.from(this).inflate(R.layout.listitem_choice_tp, null);
        EditText choiceet = (EditText) choiceview.findViewById(R.id.choiceet);
        // The counter is bumped before the hint is set, so the third row added gets the hint
        // "选项3".
        ++choiceNum;

        choiceet.setHint("选项" + (choiceNum));
        editTexts.add(choiceet);
        // Once 30 rows exist the add button is hidden; the delete branch of onClick shows it again
        // when the count drops below 30.
        if (editTexts.size() >= 30) {
            addchoice.setVisibility(View.GONE);
        }
        ImageView delchoice = (ImageView) choiceview.findViewById(R.id.delchoice);
        // The rows created as number 1 and 2 never show a delete icon, which keeps at least two
        // choices on screen.
        if (choiceNum == 2 || choiceNum == 1) {
            delchoice.setVisibility(View.GONE);
        }
        // The whole row is stored as the icon's tag so the shared onClick can remove that exact
        // row and find its EditText.
        delchoice.setTag(choiceview);
        delchoice.setOnClickListener(this);

        choicecontainer.addView(choiceview);
    }

    /**
     * Persists the draft each time the screen leaves the foreground; onCreate reads these same
     * preference keys back.
     */
    protected void onPause() {
        super.onPause();
        String texts = contentedit.getText().toString();
        PreferenceUtil.putString2(mContext, "lastsendtoupiao_txt", texts);
        String titletexts = titleedit.getText().toString();
        PreferenceUtil.putString2(mContext, "lastsendtoupiao_title", titletexts);
        String choicetexts = "";
        // Empty choices are skipped. If the first row is empty, the joined text starts with a
        // comma; for example "", "A", "B" gives ",A,B", which the check below trims to "A,B".
        for (int i = 0; i < editTexts.size(); i++) {
            String replaceAll = editTexts.get(i).getText().toString().trim();
            if (!isNull(replaceAll)) {
                if (i == 0) {
                    choicetexts = replaceAll;
                } else {
                    choicetexts += "," + replaceAll;
                }
            }
        }
        if (choicetexts.startsWith(",")) {
            choicetexts = choicetexts.substring(1, choicetexts.length());
        }
        PreferenceUtil.putString2(mContext, "lastsendtoupiao_choice", choicetexts);
        String tptypetxts = tptypetxt.getText().toString();
        PreferenceUtil.putString2(mContext, "lastsendtoupiao_type", tptypetxts);
        // The stop time is stored as a millisecond count converted to a string.
        long timeInMillis = startcalendar.getTimeInMillis();
        PreferenceUtil.putString2(mContext, "lastsendtoupiao_stoptime", timeInMillis + "");
        boolean opened = settx_box.isOpened();
        PreferenceUtil.putBoolean2(mContext, "lastsendtoupiao_niming", opened);
    }

    /**
     * 延迟200毫秒后为指定的 EditText 显示输入法
     *
     * @param editText 需要显示输入法的 EditText
     */
    public void showSoftInput(final EditText editText) {
        // Posting the call with a 200 ms delay on the EditText's queue shows the keyboard after
        // the view has had a chance to take focus.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null or empty paths are not written, so onCreate gets null back for them.
        if (!isNull(imagePathByCamera)) {
            outState.putString("imagePathByCamera", imagePathByCamera);
        }
        if (!isNull(tempPath)) {
            outState.putString("tempPath", tempPath);
        }
        titlestr = titleedit.getText().toString();
        contentstr = contentedit.getText().toString();
        outState.putString("titlestr", titlestr);
        outState.putString("contentstr", contentstr);
        if (mPics != null && mPics.size() > 0) {
            outState.putStringArrayList("mPics", mPics);
        }
        // The current session cookie is saved so onCreate can put it back into HttpUtil.cookie.
        outState.putString("sessionID", HttpUtil.cookie);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true consumes the back key. An open popup menu is closed first, and the screen
        // stays open.
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dimiss();
            return true;
        }
        // When a dialog is held, back dismisses it, returns RESULT_OK with the launching intent
        // and closes the screen.
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
            setResult(RESULT_OK, mIntent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (Button) findViewById(R.id.button_title_left);
        sendbtn = (Button) findViewById(R.id.button_title_right);
        // The right title button leads to the preview screen, which is why its label is set to
        // "预览".
        sendbtn.setText("预览");
        title = (TextView) findViewById(R.id.text_title);
        picbtn = (ImageButton) findViewById(R.id.picbtn);
        titleedit = (EditText) findViewById(R.id.titleedit);
        contentedit = (EditText) findViewById(R.id.contentedit);
        voicebtn = (ImageButton) findViewById(R.id.voicebtn);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        helpimg = (ImageView) findViewById(R.id.helpimg);
        choicelistview = (ListView) findViewById(R.id.choicelistview);
        choicecontainer = (LinearLayout) findViewById(R.id.choicecontainer);
        addchoice = findViewById(R.id.addchoice);

        tptype = findViewById(R.id.tptype);
        tptypetxt = (TextView) findViewById(R.id.tptypetxt);
        tpstoptime = findViewById(R.id.tpstoptime);
        tpstoptimetxt = (TextView) findViewById(R.id.tpstoptimetxt);
        settx_box = (SwitchView) findViewById(R.id.settx_box);
    }

    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");
        entry = mIntent.getStringExtra("entry");
        add_auth_id = mIntent.getStringExtra("add_auth_id");
        easemob_groupid = mIntent.getStringExtra("easemob_groupid");
        groupname = mIntent.getStringExtra("groupname");
        groupavatar = mIntent.getStringExtra("groupavatar");
        from = mIntent.getIntExtra("from", 0);
        // Chat type is fixed at 2 and the chat target is the work group id; send() forwards both
        // to the preview.
        chat_type = 2;
        chat_targetId = workgroup_id;
    }

    protected void setListener() {
        title.setText("投票");
        back.setOnClickListener(this);
        voicebtn.setOnClickListener(this);
        sendbtn.setOnClickListener(this);
        picbtn.setOnClickListener(this);
        helpimg.setVisibility(View.GONE);
        tptype.setOnClickListener(this);
        tpstoptime.setOnClickListener(this);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewLayout);
        // Tells a tap apart from a scroll. Movement beyond 10 px on either axis between down and
        // up counts as a move. Down at (100,200) and up at (105,208) is a tap; up at (100,215) is
        // not.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isEventMove = false;
                        scrollStartTouchX = (int) event.getRawX();
                        scrollStartTouchY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        if (Math.abs(x - scrollStartTouchX) > 10 || Math.abs(y - scrollStartTouchY) > 10) {
                            isEventMove = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isEventMove) {
                            doWithScrollViewClick();
                        }
                        break;
                }
                // Returning false leaves the event to the ScrollView, so scrolling keeps working
                // while taps are being detected.
                return false;
            }
        });

        addchoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addChoiceView();
            }
        });
    }

    /**
     * Ignores postion and only asks choiceAdapte to redraw.
     */
    public void deleteChoiceHint(int postion) {
        choiceAdapte.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                // The keyboard is hidden through the decor view's window token, and only when the
                // decor view already exists.
                View peekDecorView = getWindow().peekDecorView();
                if (peekDecorView != null) {
                    mInputMethodManager.hideSoftInputFromWindow(peekDecorView.getWindowToken(), 0);
                }
                send();
                break;
            case R.id.delchoice:
                // Removes the tapped row and its EditText, then renumbers the remaining hints from
                // 1. Deleting row 2 of 4 leaves hints "选项1" to "选项3".
                View addtpchoiceview = (View) v.getTag();
                choicecontainer.removeView(addtpchoiceview);
                EditText choiceet = (EditText) addtpchoiceview.findViewById(R.id.choiceet);
                editTexts.remove(choiceet);
                for (int i = 0; i < editTexts.size(); i++) {
                    EditText editText = editTexts.get(i);
                    editText.setHint("选项" + (i + 1));
                }
                // choiceNum is lowered by hand so it matches editTexts.size() again.
                choiceNum--;
                if (editTexts.size() < 30) {
                    addchoice.setVisibility(View.VISIBLE);
                }
                // After a delete, a vote type that allows more picks than there are choices is
                // reset to the matching cap. For example, with 3 choices left, "多选，最多4项" becomes
                // "多选，最多3项". Single choice, a lower cap and "无限制" are left as they are.
                final String tptypetxtstr = tptypetxt.getText().toString();
                if (choiceNum == 4) {
                    if (tptypetxtstr.equals("单选") || tptypetxtstr.equals("多选，最多2项") || tptypetxtstr.equals("多选，最多3项") || tptypetxtstr.equals("多选，最多4项") || tptypetxtstr.equals("多选，无限制")) {

                    } else {
                        tptypetxt.setText("多选，最多4项");
                    }
                } else if (choiceNum == 3) {
                    if (tptypetxtstr.equals("单选") || tptypetxtstr.equals("多选，最多2项") || tptypetxtstr.equals("多选，最多3项") || tptypetxtstr.equals("多选，无限制")) {

                    } else {
                        tptypetxt.setText("多选，最多3项");
                    }
                } else if (choiceNum == 2) {
                    if (tptypetxtstr.equals("单选") || tptypetxtstr.equals("多选，最多2项") || tptypetxtstr.equals("多选，无限制")) {

                    } else {
                        tptypetxt.setText("多选，最多2项");
                    }
                }
                break;
            case R.id.picbtn:
                //隐藏软键盘
                View peekDecorView1 = getWindow().peekDecorView();
                if (peekDecorView1 != null) {
                    mInputMethodManager.hideSoftInputFromWindow(peekDecorView1.getWindowToken(), 0);
                }
                // Caps the pictures at 8. At the cap the toast is shown and the picker does not
                // open.
                if (mPics != null && mPics.size() >= 8) {
                    ToastUtil.showToast(mappContext, "只能添加8张图片!");
                    return;
                }
                showPopupMenu();
                break;
            case R.id.tpstoptime:
                hideInputMethod();
                showEndTimeDialog();
                break;
            case R.id.tptype:
                // Opens the type picker with the current type text and choice count. Its result
                // comes back under request code 4, where the returned "pl_str" replaces the type
                // text.
                Intent intent1 = new Intent(mappContext, SingelSelActivity.class);
                String tptypetxtstr1 = tptypetxt.getText().toString();
                intent1.putExtra("pl_str", tptypetxtstr1);
                intent1.putExtra("type", 2);
                intent1.putExtra("choiceNum", choiceNum);
                startActivityForResult(intent1, 4);
                break;
            case R.id.voicebtn:
                // iatDialog is used only when it is non-null; it is given the dictation listener
                // defined at the end of this class each time it is shown.
                if (iatDialog != null) {
                    iatDialog.setListener(recognizerDialogListener);
                    iatDialog.show();
                }
                break;
        }
    }

    private void hideInputMethod() {
        View peekDecorView = getWindow().peekDecorView();
        if (peekDecorView != null) {
            mInputMethodManager.hideSoftInputFromWindow(peekDecorView.getWindowToken(), 0);
        }
    }

    /**
     * Sets up the picker so it starts from currcalendar's time on every open. The first build
     * passes currcalendar's exact time; later opens pass the midnight of that same day as the
     * second argument.
     */
    private void showEndTimeDialog() {
        // currcalendar is created only once; endcalendar is recreated here if the completion
        // listener cleared it.
        if (currcalendar == null) {
            currcalendar = Calendar.getInstance();
        }
        if (endcalendar == null) {
            endcalendar = Calendar.getInstance();
        }
        if (currcalendar != null) {
            endcalendar.setTimeInMillis(currcalendar.getTimeInMillis());
        } else {
            endcalendar = Calendar.getInstance();
        }
        // Copy of currcalendar with the clock set to 00:00:00, passed when the existing dialog is
        // reused.
        final Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currcalendar.getTimeInMillis());
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        if (mdatetimePickDialog == null) {
            mdatetimePickDialog = new DateTimePickDialogUtil(this, endcalendar, currcalendar.getTimeInMillis(), 2);
        } else {
            mdatetimePickDialog.setInittime(endcalendar, instance.getTimeInMillis(), 2);
        }
        mdatetimePickDialog.dateTimePicKDialog(end_compltelisener);
    }

    DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
        @Override
        public void onComplete(Calendar calendar) {
            // Seconds are zeroed before the comparison, so the stored stop time is always on a
            // whole minute.
            calendar.set(Calendar.SECOND, 0);
            endcalendar.setTimeInMillis(calendar.getTimeInMillis());
            // Only a time strictly after currcalendar is accepted. Equal or earlier picks clear
            // endcalendar, show a toast and keep the previous startcalendar and label.
            boolean after = endcalendar.compareTo(currcalendar) > 0;
            if (after) {
                // startcalendar now holds a copy of endcalendar, not the same Calendar object.
                // send() passes startcalendar as "endtime", and onPause saves it as
                // "lastsendtoupiao_stoptime".
                startcalendar = (Calendar) endcalendar.clone();
                setTimeInfo();
            } else {
                endcalendar = null;
                ToastUtil.showToast(mappContext, "结束时间必须大于当前时间!");
            }
        }
    };

    /**
     * These response callbacks have empty bodies.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    /**
     * Formats startcalendar with BaseUtil.TransDataForApprove into the stop-time label; send()
     * only checks that this label is non-empty.
     */
    private void setTimeInfo() {
        String stoptime = BaseUtil.TransDataForApprove(startcalendar);
        tpstoptimetxt.setText(stoptime);
    }

    private void showPopupMenu() {
        Intent intent = new Intent(mappContext, PhotosActivity.class);
        // Offers only the remaining slots. With 3 pictures, "maxselnum" is 8 - 3 = 5. The chosen
        // Uris come back under PIC_SEL_REQUEST_CODE.
        int selnum = 8 - (mPics == null ? 0 : mPics.size());
        intent.putExtra("maxselnum", selnum);
        startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    private void gotoalbum() {
        Intent intent = new Intent(mappContext, ImageSelActivity.class);
        // The album screen is capped at 4 pictures in total. With 1 picture already present it
        // gets "maxnum" 3; its paths come back under request code 1.
        int selnum = 4 - (mPics == null ? 0 : mPics.size());
        intent.putExtra("maxnum", selnum);
        startActivityForResult(intent, albumRequestCode);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    private void gotocamera() {
        String filename = ParamUtil.getFileName() + IMAGE_TYPE;
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        String fileDirectory = FileUtil.getFilesPath(mContext);
        // The target path is remembered before launching, because onActivityResult code 2 reads
        // imagePathByCamera to pick up the photo.
        imagePathByCamera = fileDirectory + filename;
        File mfile = new File(fileDirectory);
        // mkdir creates only the last directory level; the file itself is written by the camera
        // app through EXTRA_OUTPUT.
        if (!mfile.exists()) {
            mfile.mkdir();
        }
        File file = new File(mfile, filename);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        mContext.startActivityForResult(intent, cameraRequestCode);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns here, so nothing below runs, including the super
        // call.
        switch (resultCode) {
            case RESULT_OK:
                break;
            case RESULT_CANCELED:
                return;
            default:
                return;
        }
        switch (requestCode) {
            case 1:
                album(data);
                break;
            case 2:
                camera();
                break;
            // Vote-type result from SingelSelActivity; the returned text replaces the current type
            // label.
            case 4:
                String pl_str = data.getStringExtra("pl_str");
                tptypetxt.setText(pl_str);
                break;
            case PIC_SEL_REQUEST_CODE://选择图片
                boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
                // The picker returns Uris under this extra key, together with a flag saying
                // whether to keep the originals unscaled.
                List<Uri> mSelectedUris = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                dealImages(mSelectedUris, sendOrigin);
                break;
            // The preview screen started by send() returned OK, so this form closes as well.
            case 5:
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The int overload ignores its value and always uses the scaled path, so camera photos are
     * always downscaled.
     */
    private void camera() {
        editImage(imagePathByCamera, 3);
    }

    /**
     * Each returned path is scaled and added in order; a null intent or an empty list adds
     * nothing.
     */
    private void album(Intent data) {
        if (data == null) return;
        ArrayList<String> imgs = data.getStringArrayListExtra("selimgs");
        if (imgs != null && imgs.size() > 0) {
            for (String img : imgs) {
                editImage(img, 3);
            }
        }
    }

    /**
     * File Uris are used by their encoded path directly. Other Uris are resolved through the
     * content resolver's DATA column, taking the first row. Every resolved path then goes through
     * editImage with the picker's flag.
     */
    private void dealImages(List<Uri> uris, boolean sendOrigin) {
        if (uris == null || uris.size() == 0) return;
        for (Uri uri : uris) {
            if (uri.getScheme().startsWith("file")) {
                String path = uri.getEncodedPath();
                editImage(path, sendOrigin);
                continue;
            }
            String[] pojo = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, pojo, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            cursor.close();
            editImage(path, sendOrigin);
        }
    }

    /**
     * Overload kept for the camera and album callers; its int argument is not read and it always
     * forwards false.
     */
    private void editImage(final String path, int sendOrigin) {
        editImage(path, false);
    }

    /**
     * When sendOrigin is true the picked file is used as-is; otherwise ImageUtils.getScaledImage
     * supplies a scaled copy's path. The result is stored in tempPath, which onSaveInstanceState
     * also writes.
     */
    private void editImage(String path, boolean sendOrigin) {
        if (sendOrigin) {
            tempPath = path;
        } else {
            tempPath = ImageUtils.getScaledImage(mappContext, path);
        }
        addPic(tempPath);
    }

    /**
     * Creates the list on first use, then appends the path and refreshes the grid at the new last
     * index.
     */
    private void addPic(String tempPath) {
        if (mPics == null) {
            mPics = new ArrayList<String>();
        }
        mPics.add(tempPath);
        fill_list(true, mPics.size() - 1);
    }

    /**
     * Called with added=true and the new index after an append, or added=false and the removed
     * index after a delete. Only the first call builds the adapter; later calls send insert or
     * remove notifications.
     */
    private void fill_list(boolean added, int pos) {
        if (mPics == null || mPics.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        float pic_width_px = Math.round(mContext.getResources().getDimension(R.dimen.approve_pic_h));
        ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
        int size = mPics != null ? mPics.size() : 0;
        // The grid has 4 columns, so up to 4 pictures fit one row and 5 to 8 need two. With 5
        // pictures the height is twice approve_pic_h.
        if (size > 4) {
            lp.height = ((int) pic_width_px) * 2;
        } else {
            lp.height = (int) pic_width_px;
        }
        mRecyclerView.setLayoutParams(lp);
        if (mAdapter == null) {
            mAdapter = new PictureAdapter(this, mPics);
            mAdapter.setOnItemDelLitener(dellistener);
            mAdapter.setOnItemDelLitener2(showpiclistener);
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            // An insert also scrolls the grid to the new item; a removal only notifies.
            if (added) {
                mAdapter.notifyItemInserted(pos);
                mRecyclerView.smoothScrollToPosition(pos);
            } else {
                mAdapter.notifyItemRemoved(pos);
            }
        }
    }

    /**
     * Validates the form and opens the preview. The checks run in order: a non-empty trimmed
     * title, then every choice row filled, then a stop-time label, and the first failure shows a
     * toast and stops. The description is passed untrimmed.
     */
    private void send() {
        String titletxt = titleedit.getText().toString().trim();
        String content = contentedit.getText().toString();
        if (isNull(titletxt)) {
            ToastUtil.showToast(mappContext, "请输入投票标题");
            return;
        } else {
            // Blank rows are reported by their 1-based position. An empty third row gives
            // "请填写选项3".
            for (int i = 0; i < editTexts.size(); i++) {
                EditText editText = editTexts.get(i);
                String choicec = editText.getText().toString().trim();
                if (choicec == null || choicec.equals("")) {
                    ToastUtil.showToast(this, "请填写选项" + (i + 1));
                    return;
                }
            }
            String choicehint = tpstoptimetxt.getText().toString();
            if (isNull(choicehint)) {
                ToastUtil.showToast(mappContext, "请选择截止时间");
                return;
            }
            chioces.clear();
            for (int i = 0; i < editTexts.size(); i++) {
                EditText editText = editTexts.get(i);
                String choicec = editText.getText().toString().trim();
                chioces.add(choicec);
            }
            Intent intent = new Intent(mappContext, TouPiaoActivity.class);
            intent.putExtra("titlestr", titletxt);
            intent.putExtra("contentstr", content);
            if (mPics != null && mPics.size() > 0) {
                intent.putStringArrayListExtra("mPics", mPics);
            }
            // The member count loaded in onCreate is sent as a string.
            int groupNmbs = alluserList.size();
            intent.putExtra("groupNmbs", groupNmbs + "");
            intent.putExtra("chioces", chioces);
            final String tptypetxtstr = tptypetxt.getText().toString();
            intent.putExtra("votetype", tptypetxtstr);
            // The stop time comes from startcalendar, either the default of now plus one day or
            // the last accepted pick.
            intent.putExtra("endtime", startcalendar.getTimeInMillis());
            intent.putExtra("workgroup_id", workgroup_id);
            intent.putExtra("entry", entry);
            intent.putExtra("timeAndDate", timeAndDate);
            intent.putExtra("chat_type", chat_type);
            intent.putExtra("chat_targetId", chat_targetId);
            // The anonymity switch is sent as the string "1" or "0".
            if (settx_box.isOpened()) {
                intent.putExtra("is_anonymous", "1");
            } else {
                intent.putExtra("is_anonymous", "0");
            }
            intent.putExtra("type", "0");
            // Started under request code 5, so an OK result from the preview finishes this form in
            // onActivityResult. A local broadcast with the closelastpage action is sent right
            // after.
            startActivityForResult(intent, 5);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("org.lanvavo.dingwork.closelastpage"));
        }
    }

    /**
     * Closes the popup menu before opening the camera; the album listener below does the same in
     * the opposite order.
     */
    private View.OnClickListener cameraListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            gotocamera();
        }
    };
    private View.OnClickListener albumListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            gotoalbum();
            mPopupMenu.dimiss();
        }
    };

    /**
     * A tap on empty scroll area focuses the description, puts the cursor after its last character
     * and shows the keyboard.
     */
    private void doWithScrollViewClick() {
        contentedit.requestFocus();
        Editable editable = contentedit.getText();
        int length = editable.length();
        Selection.setSelection(editable, length);
        mInputMethodManager.showSoftInput(contentedit, 0);
    }

    //用于删除图片
    private View.OnClickListener dellistener = new View.OnClickListener() {
        // The tapped view's tag holds the picture path. The first list entry equal to it is
        // removed and the grid is notified at that index; with duplicate paths only the first copy
        // goes.
        public void onClick(View v) {
            String tag = (String) v.getTag();
            boolean beFind = false;
            int pos = 0;
            // pos counts entries before the match. When nothing matches the loop ends and no
            // removal happens.
            for (String pic : mPics) {
                if (pic.equals(tag)) {
                    beFind = true;
                    break;
                }
                pos++;
            }
            if (beFind) {
                mPics.remove(pos);
                fill_list(false, pos);
            }
        }
    };
    private View.OnClickListener showpiclistener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mPics == null || mPics.size() == 0) {
                return;
            }
            String tag = (String) v.getTag();
            boolean beFind = false;
            int index = 0;
            for (int i = 0; i < mPics.size(); i++) {
                String pic = mPics.get(i);
                if (pic.equals(tag)) {
                    beFind = true;
                    index = i;
                    break;
                }
            }
            if (beFind) {
                ArrayList<String> imageUrls = new ArrayList<String>();
                ArrayList imageInfos = new ArrayList();
                ArrayList views = mAdapter.getAllPics();
                int i = 0;
                for (String pic : mPics) {
                    imageUrls.add("file://" + pic);
                    // Index i walks mPics and the adapter's views together, so both lists must
                    // have the same order and length.
                    imageInfos.add(getImageInfos((ImageView) views.get(i), "file://" + pic, ""));
                    i++;
                }
                startToShowPicAnimationActivity(index, imageInfos, true);
            }

        }
    };

    /**
     * 语音听写回调
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        // Each result is parsed from its JSON and appended to whichever of title or content has
        // focus, with the cursor moved to the end. When neither is focused the text is dropped,
        // and isLast is not checked.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());
            if (titleedit.isFocused()) {
                titleedit.append(text);
                titleedit.setSelection(titleedit.length());
            } else if (contentedit.isFocused()) {
                contentedit.append(text);
                contentedit.setSelection(contentedit.length());
            }
        }

        @Override
        public void onError(SpeechError error) {
            // The dialog is dismissed before the toast. Error code 20006 gets the
            // record-permission message, 20001 gets the network message, and any other code shows
            // the SDK's plain description.
            iatDialog.dismiss();
            //自定义错误返回提示
            if (error.getErrorCode() == 20006) {
                ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
            } else if (error.getErrorCode() == 20001) {
                ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
            } else {
                ToastUtil.showToast(mappContext, error.getPlainDescription(true));
            }
        }
    };
}
