/*
 * Filters the phone contact books already synced to the app, held in the application's PbAllUser,
 * by nickname as the user types, and lists the matches with MyContactListAdapter4. Each text
 * change goes from the TextWatcher to searchContentString, which rebuilds userlists and calls
 * fill_list to redraw and toggle the empty view. Every match is labelled with its book's device
 * name, or "本地通讯录" when that book's device serial equals this device's id. Tapping a row opens
 * HomePageActivity2 for that contact.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.MyContactListAdapter4;
import org.lanvavo.dingwork.entity.DevicePb;
import org.lanvavo.dingwork.entity.PbAllUser;
import org.lanvavo.dingwork.entity.PbUser;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

/**
 * 按昵称在已同步的手机通讯录中搜索联系人
 */
public class SearchPbActivity extends BaseActivity implements
        OnEditorActionListener {
    private XtomListView mListView;
    private EditText exittxt;
    private ProgressBar progressBar;
    private ImageButton cancel_btn;
    private int current_page = 0;
    /**
     * Reused for every text change: cleared and refilled in place, then handed to the adapter.
     */
    private ArrayList<PbUser> userlists = new ArrayList<PbUser>();
    private MyContactListAdapter4 mAdapter;
    private String keyword;
    private String myuid;
    protected InputMethodManager mInputMethodManager;
    private TextView emptyview;
    /**
     * Taken from the application once in onCreate. All later filtering reads this reference.
     */
    private PbAllUser pbAllUser;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        this.setContentView(R.layout.activity_searchpb);
        super.onCreate(saveInstanceState);
        myuid = getCurrentUser().getId();
        // Obtained in onCreate, before onResume first uses it to show the keyboard.
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        pbAllUser = getApplicationContext().getpbAllUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 搜索框取消
    private void cancelsearch() {
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
        exittxt.setText("");
        if (keyword != null) {
            keyword = null;
        }
    }

    // 任务接口回调
    //-------------------------------------------------------------------------------------------------------------------

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        request.getId();
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        int id = request.getId();
        switch (id) {

            case 113:{
                ToastUtil.showToast(mappContext, result.getMsg());
            }break;
        }
    }

    @Override
    protected void findView() {
        exittxt = (EditText) findViewById(R.id.exittxt);
        cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (XtomListView) findViewById(R.id.listview);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        cancel_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Load-more only advances current_page. It is switched off below because all matches are
        // listed at once.
        mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

            @Override
            public void onStartLoadmore() {
                ++current_page;


            }
        });
        exittxt.setOnEditorActionListener(this);
        // Filtering is local, so load-more is disabled from the start. The text watcher, not the
        // editor action, drives each search.
        emptyview.setText(R.string.nosearch_content);
        mListView.loadmoreFinished();
        mListView.setLoadmoreable(false);
        exittxt.addTextChangedListener(watcher);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        int id = request.getId();
        switch (id) {
            case 113:
                // For request 113, the empty view is hidden while waiting and the progress bar is
                // hidden afterwards. Failures show the server message.
                emptyview.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        int id = request.getId();
        switch (id) {
            case 113:
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    //----------------------------------------------------------------------------------------
    // 搜索完成后刷新列表
    //----------------------------------------------------------------------------------------
    private void fill_list() {
        // Creates the adapter with the row listener on first use, or gives the existing adapter
        // the current list. The empty view then shows only when there are zero matches.
        progressBar.setVisibility(View.GONE);
        if (mAdapter == null) {
            mAdapter = new MyContactListAdapter4(this, userlists);
            mAdapter.setItemLisener(item_lay_listener);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(userlists);
            mAdapter.notifyDataSetChanged();
        }
        int current_nodNum=0;
        if(userlists!=null){
        	current_nodNum=userlists.size();
        }
        if(current_nodNum==0){
            emptyview.setVisibility(View.VISIBLE);
        }else{
            emptyview.setVisibility(View.GONE);
        }
    }

    private OnClickListener item_lay_listener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects the row's tag to hold its PbUser. Its avatar, nickname, uid and phone are
			// passed to the profile screen.
			PbUser ue=(PbUser) v.getTag();
    		Intent intent = new Intent(mappContext, HomePageActivity2.class);		
    		intent.putExtra("useravatorstr", ue.getAvatar());
    		intent.putExtra("usernamestr", ue.getPhone_nickname());
    		intent.putExtra("useridstr", ue.getUid());
    		intent.putExtra("usermobile", ue.getPhone_mobile());
    		// The source label joins a fixed prefix with the device label set during filtering,
    		// for example "手机通讯录--本地通讯录" for a match from this device.
    		intent.putExtra("fromstr", "手机通讯录--"+ue.getPb_device_name());
    		intent.putExtra("fromtype", 1);
    		startActivity(intent);
		}
	};

    private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			log_w("onTextChanged   --"+s);
			// Filtering runs on every text change; afterTextChanged only logs.
			searchContentString(s.toString());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
            log_w("afterTextChanged   --"+s);
		}
	};
	
	// 关键字筛选通讯录
	private void searchContentString(String keyword){
		this.keyword = keyword;
		// Blank input empties the list and hides the empty view, so no "no results" text shows
		// before anything is typed.
		if (isNull(keyword)) {
			if (userlists != null) {
				userlists.clear();
			}
			if(mAdapter==null){
				mAdapter = new MyContactListAdapter4(this, userlists);
				mAdapter.setItemLisener(item_lay_listener);
				mListView.setAdapter(mAdapter);
			}else{
				mAdapter.setList(userlists);
				mAdapter.notifyDataSetChanged();
			}
			emptyview.setVisibility(View.GONE);
		}else{
			if(userlists != null)
				userlists.clear();
            else
                userlists=new ArrayList<>();
			// 把信息筛选出来，本机的通讯录标为本地通讯录
			int devicecounts=pbAllUser.getDevicepb_list().size();
			// This device's id, compared with each book's device serial to find the local book.
			String deviceSn=DeviceIdUtil.getDeviceId2(mContext);
			if (devicecounts > 0) {
				for (DevicePb pb : pbAllUser.getDevicepb_list()) {
					ArrayList<PbUser> pbUsers = pb.getPbUsers();
					String sn=pb.getDevice_my().getDevice_sn();
					String name=pb.getDevice_my().getDevice_name();
					if (pbUsers != null && pbUsers.size() > 0) {
						for (PbUser ue : pbUsers) {
							// Case-sensitive substring match on the nickname: the keyword "an"
							// matches "Dan" but not "Anna".
							if (ue.getPhone_nickname().contains(this.keyword)) {
								// The label is written onto the PbUser object itself, which
								// belongs to the shared pbAllUser data, so it stays set after this
								// search.
								if(deviceSn.equals(sn))
									ue.setPb_device_name("本地通讯录");
								else
									ue.setPb_device_name(name);
								userlists.add(ue);
							}
						}
					}
				}
			}
			// fill_list also runs when no book or row matched, and then it shows the empty view.
			fill_list();
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves editor actions unhandled, since searching already happens as the
		// text changes.
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the keyboard each time the screen resumes, so typing can start at once.
        mInputMethodManager.showSoftInput(exittxt,0);
    }

    private void hideInputMethod(){
        // peekDecorView returns null before the window's decor exists, and in that case nothing is
        // hidden.
        View v=getWindow().peekDecorView();
        if(v!=null)
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
