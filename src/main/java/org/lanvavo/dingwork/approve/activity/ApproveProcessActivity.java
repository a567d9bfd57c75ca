/*
 * Builds the screen where an administrator creates or edits an approval process: who may start it
 * (the sponsor selection), an ordered list of approvers, copied (CC) users, one optional
 * attachment and a form model. getExras and findView fill the fields that initData reads; initData
 * either shows an empty form or, when processid is set, loads the stored process through
 * getProcessDetail, setDetail, get_deps and get_parent, and checkGetFinished reveals the form once
 * the pending lookups are done. Choices made in other screens come back through the RxBus
 * listeners in setRxListen and through onActivityResult, and they change the shared
 * sponsorCompanyUsers, processUsers and ccUsers. saveProcess checks the input, first uploads any
 * pending approver avatar or local attachment to OSS (each upload callback runs saveProcess
 * again), then posts to the add or update endpoint and broadcasts the change.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.request.RequestOptions;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.filemanager.FileTypeHelper;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.photo.PhotosActivity;
import com.brirobex.selectuser.entity.DdUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.adapter.ApproveCcUserAdapter;
import org.lanvavo.dingwork.approve.adapter.ApproveProcessUserAdapter;
import org.lanvavo.dingwork.approve.adapter.SetApproveModelChildAdapter;
import org.lanvavo.dingwork.approve.data.ApproveGroup;
import org.lanvavo.dingwork.approve.data.ApproveModel;
import org.lanvavo.dingwork.approve.data.ApproveModelContentBean;
import org.lanvavo.dingwork.approve.data.ApproveProcessId;
import org.lanvavo.dingwork.approve.data.ApproveProcessUser;
import org.lanvavo.dingwork.approve.data.ApproveProcessUserInfo;
import org.lanvavo.dingwork.approve.data.ApproveProcessUserNew;
import org.lanvavo.dingwork.approve.data.ApproveProcessV2;
import org.lanvavo.dingwork.approve.data.ApproveSender;
import org.lanvavo.dingwork.approve.data.ApproveTitle;
import org.lanvavo.dingwork.approve.data.ApproveType;
import org.lanvavo.dingwork.approve.data.CompanyUsers;
import org.lanvavo.dingwork.approve.data.Department;
import org.lanvavo.dingwork.approve.data.EventBusRefreshList;
import org.lanvavo.dingwork.approve.data.FileAttach;
import org.lanvavo.dingwork.approve.data.Position;
import org.lanvavo.dingwork.approve.data.SeledCompanyUsers;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;
import org.lanvavo.dingwork.rxbus.RxBus;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GlideRoundTransform;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.MyScrollEditText;
import org.lanvavo.dingwork.widget.NoScrollListView;

import rx.functions.Action1;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * Activity that edits one approval process; it is also the click listener for its own views and
 * for the rows of both user adapters, so onClick receives ids from adapter item views too.
 */
public class ApproveProcessActivity extends BaseCompatActivity implements View.OnClickListener {
	public final static String TYPE_PROMOTER = "发起人";
	public final static String TYPE_PROMOTER_SELECT = "发起人自选";
	public final static String TYPE_SELECT_APPROVER = "选择审批人";
	public final static String EVENT_SELECT_APPROVER_TYPE = "event_select_approver_type";
	private int from;
	/**
	 * Request codes for startActivityForResult; onActivityResult handles RESULT_SEL_TYPE,
	 * RESULT_SEL_CC, RESULT_SEL_UPIMG, RESULT_SEL_MODEL and SELECT_PEOPLE_REQUEST_CODE.
	 */
	private final int RESULT_SEL_ONE_APPROVER = 10;
	private final int RESULT_SEL_CC = 11;
	private final int RESULT_SEL_TYPE = 12;
	private final int RESULT_SEL_SENDER = 13;
	private final int RESULT_SEL_UPIMG = 14;
	/**
	 * The model picker is started with the literal 15, so this value must stay 15 for
	 * onActivityResult to match that result.
	 */
	private final int RESULT_SEL_MODEL = 15;
	private final int SELECT_PEOPLE_REQUEST_CODE = 16;
	/**
	 * RxBus event names handled in setRxListen; a group picked for the sender, an approver or a CC
	 * list arrives under one of these keys.
	 */
	private final String EVENT_SEL_GROUP_FOR_SENDER = "event_approve_process_sel_sender_group";
	private final String EVENT_SEL_GROUP_FOR_APPROVER = "event_approve_process_sel_approver_group";
	private final String EVENT_SEL_GROUP_FOR_CC = "event_approve_process_sel_cc_group";
	/**
	 * Group passed in the intent; getMyAdminGroupTask also sets it when the user administers
	 * exactly one group, and while it is set the sender, CC and save steps all use this group
	 * instead of asking for one.
	 */
	private Group from_groupinfo;
	private String entry;
	private ApproveType approveType;
	private ApproveTitle approveTitle;
	/**
	 * Taken from approveType.getId in getExras; non-empty means editing, which loads the stored
	 * detail, posts to the update endpoint with s_id, and stops getApprovalModel from replacing
	 * the stored form selection.
	 */
	private String processid;//修改时不为空
	private ProgressBar progressbar;
	private RecyclerView recyclerView;
	private ArrayList<NoteName> note_names;
	private TextView title;
	private ImageButton back;
	private Button right;
	private FrameLayout frameLayout;
	private TextView sendername;
	private EditText approvename;
	private EditText approvehint;
	private TextView groupname;
	private TextView groupkuohao;
	private NestedScrollView scroll_layout;
	private View root_layout;
	private String typenamestr;
	/**
	 * Index in processUsers of the approver opened in the edit screen; the edit-save and
	 * edit-delete events apply to this slot, after checking it is still below the list size.
	 */
	private int last_edit_approver_index;
	private RecyclerView recyclerView_cc;
	private View addcc;
	/**
	 * True when the attachment is an image, so tapping it opens the picture viewer instead of the
	 * file info screen.
	 */
	boolean isPicAttachment = false;
	/**
	 * The single attachment; a local file here has only its path in file_url until sendOssFile
	 * fills name, type, size and the uploaded object key.
	 */
	private FileAttach fileAttach;
	/**
	 * Current sponsor selection; its number being zero counts as "no sponsor", which blocks adding
	 * approvers or CCs and blocks saving.
	 */
	private SeledCompanyUsers sponsorCompanyUsers;
	private ArrayList<DdUser> sponsorUsers;
	/**
	 * Set by the TextWatchers on every change, including text set by code, so code that fills in
	 * default text clears these flags again to keep later defaults allowed.
	 */
	private boolean name_changed_by_user = false;
	private boolean hint_changed_by_user = false;
	private Group parent_groupinfo;
	/**
	 * Each is true while its lookup runs; checkGetFinished waits until both are false before
	 * building tags and showing the form.
	 */
	private boolean getting_parent;
	private boolean getting_deps;
	private ArrayList<Group> myAdminGroup;
	/**
	 * CC users; onActivityResult may replace this list object, so it is handed to ccAdapter again
	 * whenever that happens.
	 */
	private ArrayList<DdUser> ccUsers = new ArrayList<>();
	private int sel_group_user_number = 0;
	/**
	 * Group chosen during this session when no from_groupinfo exists; checkSelGroup clears it once
	 * approvers, senders and CCs are all empty.
	 */
	private Group sel_groupinfo;
	private int chat_type;
	private String chat_targetId;
	/**
	 * Last group received from any of the group-picker events; RESULT_SEL_CC adopts it as
	 * sel_groupinfo when no group was fixed yet.
	 */
	Group temp_group;
	private ArrayList<DdUser> alldduserList = null;
	/**
	 * Set from the stored process when is_all is 1; it switches the default process name to the
	 * "everyone" wording after a type change.
	 */
	private boolean sender_is_all = false;
	/**
	 * Ordered approvers; the approver adapter is built on this same list object, so changes here
	 * followed by a notify call update the rows.
	 */
	private List<ApproveProcessUserNew> processUsers = new ArrayList<>();
	private ImageView upfileimg;
	private View upfilelay;
	private ImageButton upfilebtn;
	private View del_upimg;
	private CompanyUsers companyUsers;
	private ApproveProcessUserAdapter approverAdapter;
	private ApproveCcUserAdapter ccAdapter;
	List<ApproveModelContentBean> models = new ArrayList<>();

	LinearLayout setApproveModelLl;
	TextView changeApproveModelTv;
	NoScrollListView setApproveModelListView;
	TextView setApproveModelTitleTv;
	ArrayList<ApproveModel> approveModels = new ArrayList<>();
	/**
	 * Position and id of the chosen form model; the id is sent as form_id, and the position is
	 * passed to the model picker and read back from it.
	 */
	int selectModelPos = 0;
	String selectModelId = "";//收到的 或者 选择的
	SetApproveModelChildAdapter setApproveModelChildAdapter;
	/**
	 * tid used by the last getApprovalModel request, so reGetModels only asks again when the
	 * sponsor's group differs from it.
	 */
	private String getted_model_tid = null;


	/**
	 * Registers the listeners and builds the model adapter after initData; initData only reaches
	 * that adapter through request callbacks, and setDetail, which also uses it, runs only from a
	 * server reply.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approve_process_activity);
		initData();
		setRxListen();
		setApproveModelChildAdapter = new SetApproveModelChildAdapter(this, models);
		setApproveModelListView.setAdapter(setApproveModelChildAdapter);

		// A CompanyUsers object sent under this key replaces companyUsers, which is handed to the
		// approver edit screen and, after get_deps, used for department and position tags.
		mRxManager.on("event_approve_company_users", new Action1<Object>() {
			@Override
			public void call(Object obj) {
				if (obj instanceof CompanyUsers) {
					companyUsers = (CompanyUsers) obj;
				}
			}
		});
	}

	/**
	 * Loads the form models for the current approval type, scoped to from_groupinfo when it is
	 * set; approveTitle takes priority over approveType, and with neither no request is made.
	 */
	private void initGetModel() {
		String tid = null;
		if (from_groupinfo != null) {
			tid = from_groupinfo.getGroup_id();
		}
		if (approveTitle != null) {
			getApprovalModel(approveTitle.getId(), tid);
		} else if (approveType != null) {
			getApprovalModel(approveType.getA_id(), tid);
		}
	}

	/**
	 * Needs the view fields and extras to be filled already, because the recycler views and
	 * from_groupinfo are read here straight away.
	 */
	private void initData() {

		LinearLayoutManager tempLayoutManager = new LinearLayoutManager(this);
		tempLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(tempLayoutManager);

		LinearLayoutManager llm2 = new LinearLayoutManager(this);
		llm2.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView_cc.setLayoutManager(llm2);

		note_names = getApplicationContext().getnote_names();

		// With a known group the models and the group's users load at once; otherwise
		// getMyAdminGroupTask looks up the admin groups in the background and loads the models
		// when it finishes.
		if (from_groupinfo != null) {
			initGetModel();
			new getAllUserTask().execute(from_groupinfo.getGroup_id());
		} else {
			new getMyAdminGroupTask().execute();
		}

		// A new process gets empty adapters and is shown at once; an edit keeps the form hidden
		// until setDetail and checkGetFinished have filled it.
		if (isNull(processid)) {
			setApproverAdapter();
			setCcAdapter();
			name_changed_by_user = false;
			hint_changed_by_user = false;
			scroll_layout.setVisibility(View.VISIBLE);
		} else {
			getProcessDetail();
		}

	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	/**
	 * Clears the sender data kept in the TempDataUtil singleton so that addOneApprover and addCc
	 * in a later screen do not read stale companies.
	 */
	@Override
	public void onDestroy() {
		TempDataUtil.getInstance().setApproveSender(null);
		super.onDestroy();
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		frameLayout = (FrameLayout) findViewById(R.id.framelayout);
		root_layout = findViewById(R.id.root_layout);
		recyclerView = (RecyclerView) findViewById(R.id.recy);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		sendername = (TextView) findViewById(R.id.sendername);
		approvename = (EditText) findViewById(R.id.approvename);
		approvehint = (EditText) findViewById(R.id.approvehint);
		groupname = (TextView) findViewById(R.id.groupname);
		groupkuohao = (TextView) findViewById(R.id.groupkuohao);

		scroll_layout = (NestedScrollView) findViewById(R.id.scroll_layout);


		recyclerView_cc = (RecyclerView) findViewById(R.id.recycc);
		addcc = findViewById(R.id.addcc);

		upfilebtn = (ImageButton) findViewById(R.id.upfilebtn);
		upfilelay = findViewById(R.id.upfilelay);
		upfileimg = (ImageView) findViewById(R.id.upfileimg);
		del_upimg = findViewById(R.id.del_upimg);
		setApproveModelLl = findViewById(R.id.setApproveModelLl);
		changeApproveModelTv = findViewById(R.id.changeApproveModelTv);
		setApproveModelTitleTv = findViewById(R.id.setApproveModelTitleTv);
		setApproveModelListView = findViewById(R.id.setApproveModelListView);
	}

	@Override
	protected void getExras() {
		entry = mIntent.getStringExtra("entry");
		from_groupinfo = mIntent.getParcelableExtra("groupinfo");
		approveTitle = mIntent.getParcelableExtra("approveTitle");
		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		// Defaults to 3 when the intent carries no "from" value.
		from = mIntent.getIntExtra("from", 3);
		approveType = mIntent.getParcelableExtra("approveType");
		// Editing is signalled only by approveType, whose id becomes processid; a screen opened
		// with approveTitle alone always creates a new process.
		if (approveType != null) {
			processid = approveType.getId();
		}
	}

	@Override
	protected void setListener() {
		right.setText("发布");
		right.setOnClickListener(this);
		back.setOnClickListener(this);
		upfilebtn.setOnClickListener(this);
		del_upimg.setOnClickListener(this);
		upfileimg.setOnClickListener(this);
		changeApproveModelTv.setOnClickListener(this);

		addcc.setOnClickListener(this);
		findViewById(R.id.senderlay).setOnClickListener(this);

		approvename.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Any text change, even one made by setText, marks the name as edited by the user.
				name_changed_by_user = true;
			}
		});
		approvename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true for an Enter key event marks it as handled, so pressing Enter
				// does nothing in the name field.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});//监听回车键
		approvehint.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Same rule as the name field: any change marks the hint as edited by the user.
				hint_changed_by_user = true;
			}
		});
		// Fills the default name, hint and title from approveTitle when present; the hint only
		// adds the application suffix when the title does not already end with it, so the suffix
		// never appears twice.
		if (approveTitle != null) {
			typenamestr = approveTitle.getTitle();
			approvename.setText(typenamestr);
			if (approveTitle.getTitle().endsWith("申请")) {
				approvehint.setText("请按照公司规章制度填写" + approveTitle.getTitle() + "...");
			} else {
				approvehint.setText("请按照公司规章制度填写" + approveTitle.getTitle() + "申请...");
			}
			title.setText(approveTitle.getTitle() + "流程设置");
		} else if (approveType != null) {
			typenamestr = approveType.getName();
			title.setText(approveType.getName() + "流程设置");
		} else {
			title.setText("流程设置");
		}

		scroll_layout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				log_d("mlp scrollY = " + scrollY + ",oldScrollY =" + oldScrollY);
			}
		});

		//键盘弹起监听
		root_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Runs on every layout pass of the root; when the keyboard is judged open and the
			// focused view is a MyScrollEditText, the scroll view is moved so that field is
			// visible.
			@Override
			public void onGlobalLayout() {
				//获取屏幕的高度
				int screenHeight = root_layout.getRootView().getHeight();
				//不可见部分的高度，键盘弹出的时候会变大
				int heightDiffrence = screenHeight - root_layout.getHeight();
				// The keyboard counts as open when more than a quarter of the screen is hidden;
				// for example a 2000 px screen with a 1200 px root gives 800 > 500, so it is open.
				if (heightDiffrence > (int) (screenHeight * 0.25f)) { //条件成立则说明  键盘弹出了
					log_w("mlp  up");

					View mFocusedChild = getCurrentFocus();
					if (mFocusedChild instanceof MyScrollEditText) {
						ComputeMyScrollEditTextScrool(mFocusedChild);
					}
				}
			}
		});
	}

	/**
	 * Scrolls scroll_layout so the focused field is visible, using the field's rectangle in the
	 * scroll content's coordinates and the visible window from scrollY to scrollY plus the view
	 * height, trimmed by the fading edge.
	 */
	private void ComputeMyScrollEditTextScrool(View mFocusedChild) {
		int height = mFocusedChild.getHeight();
		Rect frame = new Rect();  // 坐标原点 mFocusedChild 左上角

		mFocusedChild.getDrawingRect(frame);
		scroll_layout.offsetDescendantRectToMyCoords(mFocusedChild, frame);
		int scrollYDelta = 0;

		int bigLayoutH = scroll_layout.getHeight();
		int scrollY = scroll_layout.getScrollY();
		int fadingEdge = scroll_layout.getVerticalFadingEdgeLength();//会影响可见范围
		int myHeight = bigLayoutH + scrollY; //  相对父布局的底部距离
		// The fading edge hides part of the window at the top and bottom, so the visible range
		// shrinks on each side where the field is not at the very edge of the content.
		if (frame.top > 0) {
			scrollY += fadingEdge;//影响坐标系
		}

		if (frame.bottom < scroll_layout.getChildAt(0).getHeight()) {
			myHeight -= fadingEdge;//影响可见范围
		}
		// Field runs past the bottom: scroll down by the overflow, or only enough to reach its top
		// when it is taller than the view. Example: height 1000, scrollY 300, no fading edge,
		// field 1200 to 1500 gives a window ending at 1300, so it scrolls by 200.
		if ((frame.bottom > myHeight)
				&& (frame.top > scrollY)) {// 编辑框底部超出可见部分
			int to_top = frame.top - scrollY; // 非常关键，相对自己滚动
			int to_bottom = frame.bottom - myHeight;  //非常关键，想当于底部多出的距离
			if (frame.height() > bigLayoutH) {//全屏只能显示部分，滚动以顶部为准
				scrollYDelta += to_top;
			} else {
				scrollYDelta += to_bottom;
			}
			// Never scrolls further than the content's bottom allows.
			if (scrollYDelta > (scroll_layout.getChildAt(0).getBottom() - myHeight)) {  //滚动过头了
				scrollYDelta = (scroll_layout.getChildAt(0).getBottom() - myHeight);
			}
			scroll_layout.scrollBy(0, scrollYDelta);
		} else if ((frame.top < scrollY) && (frame.bottom < myHeight)) { //在顶部已看不到了
			int to_top = -(scrollY - frame.top);  // 非常关键，相对父布局的顶部距离
			int to_bottom = -(myHeight - frame.bottom); //非常关键，想当于底部多出的距离
			if (frame.height() > bigLayoutH) {
				scrollYDelta = to_bottom;
			} else {
				scrollYDelta = to_top;
			}
			// A negative delta is limited to minus the current scrollY, so the view cannot scroll
			// above the top of its content.
			if (to_top < 0) {
				int s = 0 - scroll_layout.getScrollY();//已经出去的距离
				if (scrollYDelta < s) {//滚动过头了
					scrollYDelta = s;
				}
			}
			scroll_layout.scrollBy(0, scrollYDelta);
		}

	}


	/**
	 * Fetches the form models for one approval type and group; a missing tid is sent as an empty
	 * string, and a progress dialog covers the request.
	 */
	private void getApprovalModel(String type_id, String tid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", getCurrentUser().getId());
		if (isNull(tid)) {
			params.put("tid", "");
		} else {
			params.put("tid", tid);
		}
		// Stored before the reply arrives, so reGetModels compares against the group most recently
		// asked for, even if that request fails.
		this.getted_model_tid = tid;
		params.put("type_id", type_id);
		getDataFromServer("https://approval.service.example/new/index/getFormsdata", params, new HttpCallback() {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new NewResult<>(jsonObject, ApproveModel.class);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse httpResponse) {
				List<ApproveModel> list = ((NewResult<ApproveModel>) httpResponse).getDatas();
				// An empty or missing list hides the model section; a non-empty one is kept in
				// approveModels for the model picker.
				if (list != null && list.size() > 0) {
					approveModels.clear();
					approveModels.addAll(list);
					setApproveModelLl.setVisibility(View.VISIBLE);
					// Only a new process picks a model here; an edit keeps the form_id and form
					// data that setDetail loaded.
					if (isNull(processid)) {
						// Keeps the earlier choice when its id is still in the new list, otherwise
						// falls back to the first model, so a group change cannot leave an id the
						// server no longer offers.
						if (!TextUtils.isEmpty(selectModelId)) {
							boolean isExist = false;
							for (int i = 0; i < list.size(); i++) {
								if (selectModelId.equals(list.get(i).getId())) {
									isExist = true;
									selectModelPos = i;
									selectModelId = list.get(i).getId();
									setApproveModelTitleTv.setText(list.get(i).getTypeName());
									setApproveModelChildAdapter.setDatas(list.get(i).getContent());
									break;
								}
							}
							if (!isExist) {
								selectModelPos = 0;
								selectModelId = list.get(selectModelPos).getId();
								setApproveModelTitleTv.setText(list.get(selectModelPos).getTypeName());
								setApproveModelChildAdapter.setDatas(list.get(selectModelPos).getContent());
							}
						} else {
							selectModelPos = 0;
							selectModelId = list.get(selectModelPos).getId();
							setApproveModelTitleTv.setText(list.get(selectModelPos).getTypeName());
							setApproveModelChildAdapter.setDatas(list.get(selectModelPos).getContent());
						}
					}
				} else {
					setApproveModelLl.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpRequest request, NetResponse httpResponse) {
				ToastUtil.showToast(mContext, httpResponse.getMsg());
			}

			@Override
			public void onNetFailure(HttpRequest request) {
				super.onNetFailure(request);
			}

			@Override
			public void onBefore() {
				showProgressDialog("请稍后");
			}

			@Override
			public void onAfter() {
				cancelProgressDialog();
			}
		});
	}

	/**
	 * Called after the sponsor changes; a selection with nobody in it is ignored, and the models
	 * are requested again only when the sponsor's group id differs from the tid last used.
	 */
	private void reGetModels() {
		int number = sponsorCompanyUsers.getNumber();
		if (number == 0) {
			return;
		}
		ApproveGroup approveTitle2 = sponsorCompanyUsers.getApproveGroup();
		String id = String.valueOf(approveTitle2.getId());
		if (!isNull(id) && !id.equals(getted_model_tid)) {
			if (approveTitle != null) {
				getApprovalModel(approveTitle.getId(), id);
			} else if (approveType != null) {
				getApprovalModel(approveType.getA_id(), id);
			}
		}
	}

	/**
	 * Loads the stored process for processid within from_groupinfo's group, shows the progress bar
	 * meanwhile, and passes the result to setDetail.
	 */
	private void getProcessDetail() {
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", getCurrentUser().getId());
		params.put("tid", from_groupinfo.getGroup_id());
		params.put("s_id", processid);
		getDataFromServer("https://approval.service.example/new/Adminsetting/detail", params, new HttpCallback() {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				if (jsonObject != null) {
					try {
						JSONObject data = jsonObject.getJSONObject("data");
						// When sponsor_peoples comes as a JSON array it is dropped before parsing,
						// so only a non-array value reaches ApproveProcessV2; if "data" is missing
						// the exception is ignored and the object is parsed as it is.
						if (data.get("sponsor_peoples") instanceof JSONArray) {
							data.remove("sponsor_peoples");
						}
					} catch (JSONException e) {

					}
				}
				return new NewResult<>(jsonObject, ApproveProcessV2.class);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse httpResponse) {
				approveProcess = ((NewResult<ApproveProcessV2>) httpResponse).getData();
				// A reply without data shows a toast and leaves the form hidden.
				if (approveProcess == null) {
					ToastUtil.showToast(mContext, "接口出问题了...");
					return;
				}
				setDetail();
			}

			@Override
			public void onFailure(HttpRequest request, NetResponse httpResponse) {
				ToastUtil.showToast(mContext, httpResponse.getMsg());
			}

			@Override
			public void onNetFailure(HttpRequest request) {
				super.onNetFailure(request);
			}

			@Override
			public void onBefore() {
				progressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAfter() {
				progressbar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Copies the stored process into the form fields and lists, rebuilds sponsorCompanyUsers
	 * around the current group, then starts the lookups that the approver tags need.
	 */
	private void setDetail() {
		// This local value shadows the field and is only used for the default hint below, which is
		// why approveType is read again here.
		String typenamestr = null;
		if (approveType != null) {
			typenamestr = approveType.getName();
		}
		approvename.setText(approveProcess.getTitle());
		if (approveProcess.getIs_all() == 1) {
			sender_is_all = true;
		}
		ApproveGroup sponser_group = null;
		if (from_groupinfo != null) {
			sponser_group = new ApproveGroup(from_groupinfo);
		} else if (sel_groupinfo != null) {
			sponser_group = new ApproveGroup(sel_groupinfo);
		}
		// Process types 1 and 2 belong to a company and others to a team, and the type is stored
		// as child; saveProcess reads child == 2 back as type "2", so the value survives an edit.
		if (approveProcess.getType() == 1 || approveProcess.getType() == 2) {
			sponser_group.setType("company");
		} else {
			sponser_group.setType("team");
		}
		sponser_group.setChild(approveProcess.getType());
		sponsorCompanyUsers = new SeledCompanyUsers(approveProcess, sponser_group);
		sendername.setText(approveProcess.getSponsor_title());
		// An empty form_id clears the model title; otherwise the stored id becomes selectModelId,
		// which getApprovalModel keeps while editing.
		if (TextUtils.isEmpty(approveProcess.getForm_id())) {
			setApproveModelTitleTv.setText("");
		} else {
			selectModelId = approveProcess.getForm_id();
			setApproveModelTitleTv.setText(approveProcess.getType_name());
		}
		setApproveModelChildAdapter.setDatas(approveProcess.getForm_data());


		if (!isNull(approveProcess.getContent())) {
			approvehint.setText(approveProcess.getContent());
		} else {
			if (typenamestr.endsWith("申请")) {
				approvehint.setText("请按照公司规章制度填写" + typenamestr + "...");
			} else {
				approvehint.setText("请按照公司规章制度填写" + typenamestr + "申请...");
			}
		}


		// Each approver whose parent_id is non-zero, or whose tid is positive and differs from the
		// process tid, overwrites first_parent_id; the last match is the one parent group fetched.
		// Example: process tid "100" and an approver with tid 200 and parent_id "0" gives "200",
		// which is also stored as that approver's parent_id.
		String first_parent_id = null;
		List<ApproveProcessUserInfo> approval_peoples = approveProcess.getApproval_peoples();
		processUsers.clear();
		if (approval_peoples != null && approval_peoples.size() > 0) {

			for (ApproveProcessUserInfo t : approval_peoples) {
				ApproveProcessUserNew approveProcessUser = new ApproveProcessUserNew(t);
				processUsers.add(approveProcessUser);
				if (!isNull(t.getParent_id()) && !"0".equals(t.getParent_id())) {
					first_parent_id = t.getParent_id();
				} else {
					if (t.getTid() > 0 && !(String.valueOf(t.getTid()).equals(approveProcess.getTid()))) {
						first_parent_id = String.valueOf(t.getTid());
						approveProcessUser.setParent_id(first_parent_id);
					}
				}
			}
		}
		setApproverAdapter();

		// CC users are appended to ccUsers, which is still empty on the edit path, before the CC
		// adapter is built.
		List<ApproveProcessUser> copy_peoples_format = approveProcess.getCopy_peoples_format();
		if (copy_peoples_format != null && copy_peoples_format.size() > 0) {
			for (ApproveProcessUser tt : copy_peoples_format) {
				DdUser user = new DdUser(tt.getId(), tt.getNickname(), tt.getAvatar());
				ccUsers.add(user);
			}
		}
		setCcAdapter();

		// Only the first stored attachment is shown and kept.
		List<FileAttach> attachment = approveProcess.getAttachment();
		if (attachment != null && attachment.size() > 0) {
			fileAttach = attachment.get(0);
			showAttachment(fileAttach);
		}

		// Clears the edited-by-user flags that the setText calls above just set.
		name_changed_by_user = false;
		hint_changed_by_user = false;

		// getting_deps and getting_parent must be set before their requests start, so that
		// checkGetFinished waits for them.
		if (approval_peoples != null && approval_peoples.size() > 0) {
			getting_deps = true;
			get_deps(approveProcess.getTid());
		}
		if (!isNull(first_parent_id)) {
			getting_parent = true;
			get_parent(first_parent_id);
		}
		// Also called directly so that a process with no approvers, where no lookup starts, is
		// shown at once.
		checkGetFinished();
	}

	/**
	 * Runs after setDetail and after each lookup ends; only when neither lookup is pending are the
	 * approver tags rebuilt, the list refreshed and the form made visible.
	 */
	private void checkGetFinished() {
		if (getting_deps == false && getting_parent == false) {

			if (processUsers != null && processUsers.size() > 0) {
				for (ApproveProcessUserNew temp : processUsers) {
					cal_processuser_tag(temp);
				}
			}

			approverAdapter.notifyDataSetChanged();
			scroll_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks name, sponsor and hint, resolves the pending uploads, builds the request and posts
	 * it. Every early return here re-enables the publish button, which onClick disabled, except
	 * when an upload is started, because its callback runs this method again.
	 */
	private void saveProcess() {
		String process_title = approvename.getEditableText().toString();
		if (isNull(process_title)) {
			ToastUtil.showToast(mContext, "请填写审批名称");
			right.setEnabled(true);
			return;
		}
		boolean bbok = false;
		if (sponsorCompanyUsers != null && sponsorCompanyUsers.getNumber() != 0) {
			bbok = true;
		}
		if (bbok == false) {
			ToastUtil.showToast(mContext, "请选择谁可以发起这个审批");
			right.setEnabled(true);
			return;
		}
		String hint = approvehint.getEditableText().toString();
		if (isNull(hint)) {
			ToastUtil.showToast(mContext, "请填写审批提示");
			right.setEnabled(true);
			return;
		}
		// Starts at most one avatar upload and returns; the upload callback calls saveProcess
		// again once no avatar is left pending.
		if (checkAvatarUP()) {
			return;
		}

		JSONArray attachmentArray;
		HashMap<String, String> params = new HashMap<>();
		JSONObject attachmentobj;
		// Three attachment cases: a remote or already uploaded file is sent as a one-element JSON
		// array; a local picture with a picPath is uploaded first and this method runs again; no
		// attachment sends an empty array.
		if (fileAttach != null) {   //是网络文件或者已上传过 oss 的文件
			if (fileAttach.getFile_url().startsWith("http") || isUploadedOssFile(fileAttach.getFile_url())) {
				attachmentArray = new JSONArray();
				attachmentobj = new JSONObject();
				try {
					attachmentobj.put("file_name", fileAttach.getFile_name());
					attachmentobj.put("file_type", fileAttach.getFile_type());
					attachmentobj.put("file_url", fileAttach.getFile_url());
					attachmentobj.put("file_size", fileAttach.getFile_size());
					attachmentArray.put(attachmentobj);
				} catch (JSONException e) {
				}
				params.put("attachment", attachmentArray.toString());
			} else {  //是本地文件，待上传
				if (!isNull(picPath)) {
					sendOssFile();
					return;
				}
			}
		} else {
			params.put("attachment", "[]");
		}

		// A new process goes to the add endpoint; an edit goes to the update endpoint and carries
		// s_id.
		String path = "https://approval.service.example/new/Adminsetting/setingAddv2";
		if (!isNull(processid)) {
			params.put("s_id", processid);
			path = "https://approval.service.example/new/Adminsetting/setingUpdatev2";
		}

		params.put("user_id", getCurrentUser().getId());
		// The type sent is "3" for a team or a group of type 0, "2" when the sponsor group's child
		// is 2, and "1" otherwise.
		if (from_groupinfo != null) {
			params.put("tid", from_groupinfo.getGroup_id());
			if (from_groupinfo.getGroup_type() == 0) {
				params.put("type", "3");
			} else {
				ApproveGroup sponser_group = sponsorCompanyUsers.getApproveGroup();
				if (sponser_group != null && sponser_group.getChild() == 2) {
					params.put("type", "2");
				} else {
					params.put("type", "1");
				}
			}
		} else {
			// Without a fixed group the sponsor selection must carry a group, since its id becomes
			// the tid.
			if (sponsorCompanyUsers.getApproveGroup() == null) {
				ToastUtil.showToast(mContext, "请选择团队");
				right.setEnabled(true);
				return;
			}
			ApproveGroup sponser_group = sponsorCompanyUsers.getApproveGroup();
			params.put("tid", String.valueOf(sponser_group.getId()));
			if ("team".equals(sponser_group.getType())) {
				params.put("type", "3");
			} else {
				if (sponser_group.getChild() == 2) {
					params.put("type", "2");
				} else {
					params.put("type", "1");
				}
			}
		}
		// approveType wins over approveTitle for a_id, matching how processid is chosen in
		// getExras.
		if (approveType != null) {
			params.put("a_id", approveType.getA_id());
		} else if (approveTitle != null) {
			params.put("a_id", approveTitle.getId());
		}
		params.put("title", process_title);
		params.put("content", hint);
		params.put("form_id", selectModelId);//表单数据id
		params.put("sponsor_title", sendername.getText().toString());
		params.put("sponsor_num", String.valueOf(sponsorCompanyUsers.getNumber()));

		// Either the literal "all", or a JSON object with the selected department ids, position
		// ids and other user ids.
		if (sponsorCompanyUsers.isAllseled()) {
			params.put("sponsor_peoples", "all");
		} else {
			JSONObject obj = new JSONObject();
			try {
				obj.put("department_id", sponsorCompanyUsers.getSeledDepartmentIds());
				obj.put("positions_id", sponsorCompanyUsers.getSeledPositionIds());
				obj.put("u_ids", sponsorCompanyUsers.getSeledOtherUsers());
			} catch (JSONException e) {
			}
			params.put("sponsor_peoples", obj.toString());
		}


		// Builds approval_peoples in list order. Initiator "1" and "2" entries are fixed
		// placeholders with empty selectors and the sponsor group's tid; other entries carry their
		// own selection.
		if (processUsers != null && processUsers.size() > 0) {
			try {
				attachmentArray = new JSONArray();
				for (ApproveProcessUserNew temp : processUsers) {
					attachmentobj = new JSONObject();
					if (temp.getInitiator().equals("1")) {
						attachmentobj.put("initiator", "1");
						attachmentobj.put("department_id", "");
						attachmentobj.put("positions_id", "");
						attachmentobj.put("u_ids", "");
						attachmentobj.put("leader", "");
						attachmentobj.put("title", TYPE_PROMOTER);
						attachmentobj.put("icon", "");
						attachmentobj.put("type", "1");
						if (from_groupinfo != null) {
							attachmentobj.put("tid", from_groupinfo.getGroup_id());
						} else if (sponsorCompanyUsers.getApproveGroup() != null) {
							attachmentobj.put("tid", sponsorCompanyUsers.getApproveGroup().getId());
						}
						if (isNull(temp.getContent())) {
							attachmentobj.put("content", "");
						} else {
							attachmentobj.put("content", temp.getContent());
						}
					} else if (temp.getInitiator().equals("2")) {
						attachmentobj.put("initiator", "2");
						attachmentobj.put("department_id", "");
						attachmentobj.put("positions_id", "");
						attachmentobj.put("u_ids", "");
						attachmentobj.put("leader", "");
						attachmentobj.put("title", TYPE_PROMOTER_SELECT);
						attachmentobj.put("icon", "");
						attachmentobj.put("type", "1");
						if (from_groupinfo != null) {
							attachmentobj.put("tid", from_groupinfo.getGroup_id());
						} else if (sponsorCompanyUsers.getApproveGroup() != null) {
							attachmentobj.put("tid", sponsorCompanyUsers.getApproveGroup().getId());
						}
						if (isNull(temp.getContent())) {
							attachmentobj.put("content", "");
						} else {
							attachmentobj.put("content", temp.getContent());
						}
					} else {
						attachmentobj.put("initiator", "0");
						attachmentobj.put("department_id", temp.getSponsorCompanyUsers().getSeledDepartmentIds());
						attachmentobj.put("positions_id", temp.getSponsorCompanyUsers().getSeledPositionIds());
						attachmentobj.put("u_ids", temp.getSponsorCompanyUsers().getSeledOtherUsers());

						if (temp.isBleader()) {
							attachmentobj.put("leader", "1");
						} else {
							attachmentobj.put("leader", "0");
						}

						// qian_type is "0" for a single non-leader approver; otherwise "2" when
						// isBoneqian is set and "1" when not. Example: three people with
						// isBoneqian gives "2".
						int number = temp.getSponsorCompanyUsers().getNumber();

						if (!temp.isBleader() && number <= 1) {
							attachmentobj.put("qian_type", "0");
						} else {
							if (temp.getSponsorCompanyUsers().isBoneqian()) {
								attachmentobj.put("qian_type", "2");
							} else {
								attachmentobj.put("qian_type", "1");
							}
						}


						// An approver from another group than the sponsor's also gets that group
						// id as parent_id, which is how setDetail later recognises it.
						int tid = temp.getSponsorCompanyUsers().getApproveGroup().getId();
						if (tid != sponsorCompanyUsers.getApproveGroup().getId()) {  //此人属于另一个公司
							attachmentobj.put("parent_id", String.valueOf(tid));
						}
						attachmentobj.put("tid", String.valueOf(tid));
						attachmentobj.put("title", temp.getNickname());
						attachmentobj.put("icon", "avatar/20210514172503Jhc3JZR7KPpRIbyOPR_1291800.jpg?x-oss-process=style/avatar");
						if (isNull(temp.getContent())) {
							attachmentobj.put("content", "");
						} else {
							attachmentobj.put("content", temp.getContent());
						}

						// type repeats the isBoneqian choice: "2" when set, "1" otherwise.
						if (temp.getSponsorCompanyUsers().isBoneqian()) {
							attachmentobj.put("type", "2");
						} else {
							attachmentobj.put("type", "1");
						}
					}
					attachmentArray.put(attachmentobj);
				}
				params.put("approval_peoples", attachmentArray.toString());
			} catch (JSONException e) {
			}
		} else {
			params.put("approval_peoples", "[]");
		}

		// Joins the CC uids with commas and drops the trailing one, so uids 5 and 9 give "5,9";
		// with no CC users the parameter is left out.
		if (ccUsers != null && ccUsers.size() > 0) {
			String copy_peoples = "";
			for (DdUser temp : ccUsers) {
				copy_peoples += temp.getUid() + ",";
			}
			params.put("copy_peoples", copy_peoples.substring(0, copy_peoples.length() - 1));
		}

		// Creating returns the new process id, which becomes the id of the ApproveType broadcast
		// to listeners; the title list screen is also closed.
		if (isNull(processid)) {
			getDataFromServer(path, params, new HttpCallback() {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new NewResult<>(jsonObject, ApproveProcessId.class);
				}

				@Override
				public void onSuccess(HttpRequest request, NetResponse httpResponse) {
					ApproveProcessId result = ((NewResult<ApproveProcessId>) httpResponse).getData();
					HashMap<String, String> params2 = request.getParams();
					ApproveType approveType = new ApproveType(result.getId(), params2.get("a_id")
							, typenamestr, params2.get("title"), "0", null, "");
					RxBus.getInstance().post("event_approve_type_change", approveType);
					EventBus.getDefault().post(new EventBusRefreshList("1"));
					ActivityRegistry.finishActivity(ApproveTitleListActivity.class);
					finish();
				}

				@Override
				public void onFailure(HttpRequest request, NetResponse httpResponse) {
					ToastUtil.showToast(mContext, httpResponse.getMsg());
					right.setEnabled(true);
				}

				@Override
				public void onNetFailure(HttpRequest request) {
					super.onNetFailure(request);
					right.setEnabled(true);
				}

				@Override
				public void onBefore() {
					showProgressDialog("请稍候");
				}

				@Override
				public void onAfter() {
					cancelProgressDialog();
					right.setEnabled(true);
				}
			});
		} else {
			// Updating returns no data, so the broadcast ApproveType is rebuilt from the sent
			// parameters plus approveType's image; approveType is present here because only it
			// sets processid.
			getDataFromServer(path, params, new HttpCallback() {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new NewBaseResult(jsonObject);
				}

				@Override
				public void onSuccess(HttpRequest request, NetResponse httpResponse) {
					HashMap<String, String> params2 = request.getParams();
					ApproveType approveType2 = new ApproveType(params2.get("s_id")
							, params2.get("a_id"), typenamestr, params2.get("title"), "0", approveType.getImg(), "");
					RxBus.getInstance().post("event_approve_type_change", approveType2);
					EventBus.getDefault().post(new EventBusRefreshList("1"));
					finish();
				}

				@Override
				public void onFailure(HttpRequest request, NetResponse httpResponse) {
					ToastUtil.showToast(mContext, httpResponse.getMsg());
				}

				@Override
				public void onNetFailure(HttpRequest request) {
					super.onNetFailure(request);
				}

				@Override
				public void onBefore() {
					showProgressDialog("请稍候");
				}

				@Override
				public void onAfter() {
					cancelProgressDialog();
					right.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Returns true after starting the upload of the first approver avatar that has a local path
	 * but no uploaded path; avatars are uploaded one at a time.
	 */
	private boolean checkAvatarUP() {
		//检查头像是否上传
		if (processUsers != null && processUsers.size() > 0) {
			for (ApproveProcessUserNew t : processUsers) {
				if (!isNull(t.getLocalAvatarpath()) && isNull(t.getUpAvatarpath())) {
					sendAvatarToOss(t.getLocalAvatarpath());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uploads one avatar to OSS under "approve/"; on success every approver with that local path
	 * gets the object key, and the chain continues on the UI thread.
	 */
	private void sendAvatarToOss(String localAvatarpath) {
		showProgressDialog(R.string.uploading);
		sendFileToOss("approve/", localAvatarpath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				cancelProgressDialog();
				String object = request.getObjectKey();
				String path = request.getUploadFilePath();
				log_w("send file ok objectKey=" + object + ",localPath=" + path);
				for (ApproveProcessUserNew temp : processUsers) {
					if (path.equals(temp.getLocalAvatarpath())) {
						temp.setUpAvatarpath(object);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Either starts the next pending avatar or, when none is left, resumes the
						// save.
						if (!checkAvatarUP()) {
							saveProcess();
						}
					}
				});
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				cancelProgressDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
					}
				});
				// A failed upload leaves the avatar pending, so the next save attempt tries it
				// again.
				if (clientException != null) {
					log_w("clientExcepion =" + clientException.getMessage());
				}
				if (serviceException != null) {
					log_w("serviceException =" + serviceException.getMessage());
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						right.setEnabled(true);
					}
				});
			}
		});
	}


	/**
	 * Builds a new adapter over processUsers each time; add and delete clicks in its rows come to
	 * this activity's onClick, and turning off nested scrolling lets the list move with the
	 * surrounding NestedScrollView.
	 */
	private void setApproverAdapter() {
		approverAdapter = new ApproveProcessUserAdapter(mContext, processUsers);
		approverAdapter.setAddUserlistener(this);
		approverAdapter.setDelUserlistener(this);
		approverAdapter.setnote_names(note_names);
		approverAdapter.setItemClickListener(approveItemClickListener);
		recyclerView.setAdapter(approverAdapter);
		recyclerView.setNestedScrollingEnabled(false);
	}

	/**
	 * Opens the edit screen for one approver; the row's tags give the approver and its index, and
	 * the data is passed through the TempDataUtil singleton instead of the intent.
	 */
	private View.OnClickListener approveItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//跳转修改
			ApproveProcessUserNew temp = (ApproveProcessUserNew) v.getTag();
			int index = (int) v.getTag(R.id.index);
			// Remembered so the edit-save and edit-delete events know which slot to change.
			last_edit_approver_index = index;
			Intent intent = new Intent(mContext, EditApprovalPeopleActivity.class);
			TempDataUtil.getInstance().setApproveProcessUserNew(temp);
			TempDataUtil.getInstance().setSponsorCompanyUsers(sponsorCompanyUsers);
			TempDataUtil.getInstance().setCompanyUsers(companyUsers);
			mContext.startActivity(intent);
		}
	};


	private ApproveProcessV2 approveProcess;

	/**
	 * Builds a new adapter over the current ccUsers list and updates whether the list or the add
	 * button is shown.
	 */
	private void setCcAdapter() {
		ccAdapter = new ApproveCcUserAdapter(mContext, ccUsers);
		ccAdapter.setAddUserlistener(this);
		ccAdapter.setDelUserlistener(this);
		ccAdapter.setnote_names(note_names);
		recyclerView_cc.setAdapter(ccAdapter);
		recyclerView_cc.setNestedScrollingEnabled(false);
		setAddCcShow();
	}

	/**
	 * Shows the CC list when it has users, otherwise only the add button.
	 */
	private void setAddCcShow() {
		if (ccUsers != null && ccUsers.size() != 0) {
			recyclerView_cc.setVisibility(View.VISIBLE);
			addcc.setVisibility(View.GONE);
		} else {
			recyclerView_cc.setVisibility(View.GONE);
			addcc.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
		// Request id 324 is the one get_parent starts; the first returned group becomes
		// parent_groupinfo, which cal_processuser_tag uses for parent tags.
		if (request.getId() == 324) {
			ArrayList<Group> data = ((GResult) baseResult).getObjects();
			parent_groupinfo = data.get(0);
			getting_parent = false;
			checkGetFinished();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
		// A failed parent lookup also clears the flag, so the form still appears, just without
		// parent tags.
		if (request.getId() == 324) {
			getting_parent = false;
			checkGetFinished();
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Delete button on an approver row; its tag holds the row index.
		if (id == R.id.del_img) {//删除审批人
			int index = (int) v.getTag(R.id.index);
			processUsers.remove(index);
			approverAdapter.notifyDataSetChanged();
			checkSelGroup();
		} else if (id == R.id.del_upimg) {//删除附件
			upfilelay.setVisibility(View.GONE);
			upfilebtn.setVisibility(View.VISIBLE);
			fileAttach = null;
			// The stored attachment is removed too, so an edit no longer holds on to it.
			if (approveProcess != null && approveProcess.getAttachment() != null) {
				approveProcess.setAttachment(null);
			}
		} else if (id == R.id.upfileimg) {//查看附件
			if (isPicAttachment) {
				ArrayList images = new ArrayList<>();
				if (isNull(picPath)) {
					return;
				}
				if (picPath.startsWith("http") || isUploadedOssFile(picPath)) {
					images.add(getImageInfos(upfileimg, picPath, ""));
					startToShowPicAnimationActivity(0, images, true);
				} else {
					images.add(getImageInfos(upfileimg, "file://" + picPath, ""));
					startToShowPicAnimationActivity(0, images, false);
				}
			} else {
				gotoFileInfoActivity(fileAttach.getFile_name(), fileAttach.getFile_url(), fileAttach.getFile_size());
			}
		} else if (id == R.id.tv_add || id == R.id.addcc) {//添加抄送人
			addCc();
		} else if (id == R.id.upfilebtn) {//添加附件
			Intent intent2 = new Intent(mContext, PhotosActivity.class);
			intent2.putExtra("maxselnum", 1);
			startActivityForResult(intent2, RESULT_SEL_UPIMG);
			overridePendingTransition(R.anim.bottom_in, R.anim.none);
		} else if (id == R.id.addimg) {//选择审批人
			// Approvers are chosen within the sponsor's group, so a sponsor with a group is
			// required first; the sender label turns red as a hint.
			if (sponsorCompanyUsers == null || sponsorCompanyUsers.getNumber() == 0) {
				ToastUtil.showToast(mContext, "请先选择，谁可以发起这个审批");
				sendername.setTextColor(0xfff34f4f);
				return;
			}
			ApproveGroup sponsor = sponsorCompanyUsers.getApproveGroup();
			if (sponsor == null) {
				ToastUtil.showToast(mContext, "请先选择，谁可以发起这个审批");
				sendername.setTextColor(0xfff34f4f);
				return;
			}
			// No result is requested; this activity reacts to the chosen approver type only
			// through the EVENT_SELECT_APPROVER_TYPE listener.
			Intent intent_app_type = new Intent(this, SelectApproverTypeActivity.class);
			startActivity(intent_app_type);
			overridePendingTransition(R.anim.bottom_in, R.anim.none);
		} else if (id == R.id.button_title_left) {//返回
			finish();
		} else if (id == R.id.button_title_right) {//发布流程
			// Disabled before saving so a second tap cannot post twice; the save path or its
			// callbacks enable it again.
			right.setEnabled(false);
			saveProcess();
		} else if (id == R.id.senderlay) {//选择发起人
			selSender();
		} else if (id == R.id.changeApproveModelTv) {
			Intent intent = new Intent(this, SetApproveModelActivity.class);
			intent.putExtra("modelDatas", approveModels);
			// When editing, getApprovalModel leaves selectModelPos alone, so it is looked up here
			// from the stored model id before opening the picker.
			if (!isNull(processid)) {
				for (int i = 0; i < approveModels.size(); i++) {
					if (selectModelId.equals(approveModels.get(i).getId())) {
						selectModelPos = i;
						break;
					}
				}
			}
			intent.putExtra("selectModelPos", selectModelPos);
			startActivityForResult(intent, 15);
			overridePendingTransition(R.anim.bottom_in, R.anim.none);
		}
	}


	/**
	 * Uses the fixed group, else the group chosen earlier, else opens a company picker when the
	 * user administers any groups; with none of these nothing happens.
	 */
	private void selSender() {

		if (from_groupinfo != null) {
			selSender_fromGroup(from_groupinfo);
		} else if (sel_groupinfo != null) {
			selSender_fromGroup(sel_groupinfo);
		} else if (myAdminGroup != null && myAdminGroup.size() > 0) {
			Intent intent = new Intent(mContext, ApproveSelCompanyActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("from", "process");
			TempDataUtil.getInstance().setSeledCompanyUsers2(sponsorCompanyUsers);
			startActivity(intent);

		}
	}

	/**
	 * Opens the user picker for the sponsor (type 0) within one group, seeding it with the current
	 * selection through TempDataUtil.
	 */
	private void selSender_fromGroup(Group group) {
		ApproveGroup tempggroup = new ApproveGroup(group.getGroup_id(), group.getNickname(), group.getGroup_type(),
				group.getgroup_avatar_large(), group.getgroup_avatar());
		Intent intent = new Intent(mContext, ApproveSelUserActivity.class);
		intent.putExtra("approveGroup", tempggroup);
		intent.putExtra("type", 0);
		intent.putExtra("from", "process");
		TempDataUtil.getInstance().setSeledCompanyUsers(sponsorCompanyUsers);
		startActivity(intent);
	}

	/**
	 * Opens the picker for one more approver; the choice returns as an
	 * "event_approve_sel_companyuser" event of type 1.
	 */
	private void addOneApprover() {
		if (sponsorCompanyUsers == null || sponsorCompanyUsers.getNumber() == 0) {
			ToastUtil.showToast(mContext, "请先选择，谁可以发起这个审批");
			sendername.setTextColor(0xfff34f4f);
			return;
		}
		ApproveGroup approveGroup = sponsorCompanyUsers.getApproveGroup();
		if (approveGroup == null) {
			ToastUtil.showToast(mContext, "请先选择，谁可以发起这个审批");
			sendername.setTextColor(0xfff34f4f);
			return;
		}

		// A group whose child is 2 picks approvers through the company picker, using the company
		// list kept with the sender data.
		if (approveGroup.getChild() == 2) {
			ApproveSender approveSender = TempDataUtil.getInstance().getApproveSender();
			if (approveSender != null && !BaseUtil.isListEmpty(approveSender.getCompanys())) {
				List<ApproveGroup> sonCompanys = approveSender.getCompanys();
				//查找当前公司所在位置
				int index = 0;
				// Finds the current company's position in the list; when it is absent, index ends
				// equal to the list size.
				for (ApproveGroup g : sonCompanys) {
					if (g.getId() == approveGroup.getId() && g.getChild() == 2) {
						break;
					}
					index++;
				}
				ApproveGroup parentCompany = null;
				if (index > 0 && index < sonCompanys.size()) {
					//找父公司
					for (int i = index; i >= 0; i--) {
						// Walks back from the current entry to the nearest entry whose child is 1.
						// Example: [A child 1, B child 2, C child 2] with C current gives index 2,
						// and the walk over 2, 1, 0 stops at A.
						if (sonCompanys.get(i).getChild() == 1) {
							parentCompany = sonCompanys.get(i);
							break;
						}
					}
				}
				// If the current company is first or not listed, or no parent entry precedes it,
				// nothing opens.
				if (index > 0 && index < sonCompanys.size() && parentCompany != null) {
					// The picker offers only the parent company and the current one.
					ArrayList<ApproveGroup> groups = new ArrayList<>();
					groups.add(parentCompany);
					groups.add(sonCompanys.get(index));
					Intent intent = new Intent(mContext, ApproveSelCompanyActivity.class);
					intent.putParcelableArrayListExtra("groups", groups);
					intent.putExtra("type", 1);
					intent.putExtra("tid", approveGroup.getId());
					intent.putExtra("from", "process");
					startActivity(intent);
				} else {
					return;
				}
			} else {
				// Without stored sender companies the picker is opened for the sponsor's group id
				// alone.
				Intent intent = new Intent(mContext, ApproveSelCompanyActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("tid", approveGroup.getId());
				intent.putExtra("from", "process");
				startActivity(intent);
			}
		} else {
			// Any other group picks approvers directly from its users, with the sponsor's group id
			// sent along.
			Intent intent = new Intent(mContext, ApproveSelUserActivity.class);
			intent.putExtra("approveGroup", approveGroup);
			intent.putExtra("sender_tid", approveGroup.getId());
			intent.putExtra("type", 1);
			intent.putExtra("from", "process");
			startActivity(intent);
		}
	}

	/**
	 * Picks the group for the CC picker: the fixed group, else the sponsor group when it is in the
	 * local group table, else a child 2 sponsor group that has stored companies; in any other case
	 * nothing opens.
	 */
	private void addCc() {
		if (from_groupinfo != null) {
			addCcFromGroup(from_groupinfo, null);
		} else {
			if (sponsorCompanyUsers == null || sponsorCompanyUsers.getNumber() == 0) {
				ToastUtil.showToast(mContext, "请先选择，谁可以发起这个审批");
				sendername.setTextColor(0xfff34f4f);
				return;
			}
			ApproveGroup approveGroup = sponsorCompanyUsers.getApproveGroup();
			if (approveGroup == null) {
				ToastUtil.showToast(mContext, "请先选择，谁可以发起这个审批");
				sendername.setTextColor(0xfff34f4f);
				return;
			}

			Group groupinfo = GroupListDBClient.get(mappContext).select(String.valueOf(approveGroup.getId())
					, getCurrentUser().getId());
			if (groupinfo != null) {
				addCcFromGroup(groupinfo, null);
			} else {
				if (approveGroup.getChild() == 2) {
					ApproveSender approveSender = TempDataUtil.getInstance().getApproveSender();
					if (approveSender == null || BaseUtil.isListEmpty(approveSender.getCompanys())) {
						ToastUtil.showToast(mContext, "请先选择，谁可以发起这个审批");
						sendername.setTextColor(0xfff34f4f);
						return;
					} else {
						addCcFromGroup(null, approveGroup);
					}
				}
			}
		}
	}


	/**
	 * Opens the people picker titled for CC, scoped to the given group or company id, with the
	 * current CC users preselected; the result returns under SELECT_PEOPLE_REQUEST_CODE.
	 */
	private void addCcFromGroup(Group group, ApproveGroup approveGroup) {
		Intent intent = new Intent(mContext, SelectPeopleActivity.class);
		if (group != null) {
			intent.putExtra("tid", group.getGroup_id());
		} else if (approveGroup != null) {
			intent.putExtra("tid", String.valueOf(approveGroup.getId()));
		}
		intent.putExtra("title", "抄送给");
		if (ccUsers != null) {
			ArrayList<MembersBean> selectMembers = new ArrayList<>();
			for (int i = 0; i < ccUsers.size(); i++) {
				DdUser dd = ccUsers.get(i);
				MembersBean tempMember = new MembersBean(dd.getUid(), dd.getNickname(), dd.getAvatar());
				selectMembers.add(tempMember);
			}
			intent.putExtra("selectPeoples", selectMembers);
		}
		startActivityForResult(intent, SELECT_PEOPLE_REQUEST_CODE);
	}

	/**
	 * Ignores cancelled results, then handles each request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == RESULT_SEL_TYPE) {
			approveTitle = intent.getParcelableExtra("approveTitle");
			title.setText(approveTitle.getTitle() + "流程设置");

			// The default name is rewritten only while the user has not typed one, using the
			// "everyone" wording when the sender is all.
			if (!name_changed_by_user) {
				if (sender_is_all) {
					String text = "所有人的" + approveTitle.getTitle() + "流程";
					approvename.setText(text);
				} else {
					String text = sendername.getText().toString() + "的" + approveTitle.getTitle() + "流程";
					approvename.setText(text);
				}

				// The watcher sets the flag during setText, so the flag is cleared 200 ms later to
				// keep treating the name as not user-edited.
				approvename.postDelayed(new Runnable() {
					@Override
					public void run() {
						name_changed_by_user = false;
					}
				}, 200);
			}


			// Same rule for the hint: replaced only if not edited by the user, and its flag is
			// cleared again afterwards.
			if (!hint_changed_by_user) {
				if (approveTitle.getTitle().endsWith("申请")) {
					approvehint.setText("请按照公司规章制度填写" + approveTitle.getTitle() + "...");
				} else {
					approvehint.setText("请按照公司规章制度填写" + approveTitle.getTitle() + "申请...");
				}
				approvehint.postDelayed(new Runnable() {
					@Override
					public void run() {
						hint_changed_by_user = false;
					}
				}, 200);
			}
		} else if (requestCode == RESULT_SEL_UPIMG) {
			boolean sendOrigin = intent.getBooleanExtra("sendOrigin", false);
			// Only the first returned image is used, by dealImages.
			ArrayList<Uri> uris = intent.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
			dealImages(uris, sendOrigin);
		} else if (requestCode == RESULT_SEL_CC) {
			if (intent == null) {
				return;
			}
			// CC users picked without a fixed group tie the session to the group last chosen.
			if (from_groupinfo == null && sel_groupinfo == null) {
				sel_groupinfo = temp_group;
			}

			// The returned list replaces ccUsers, so the adapter is given the new list object.
			ccUsers = intent.getParcelableArrayListExtra("sel_users");
			ccAdapter.setList(ccUsers);
			ccAdapter.notifyDataSetChanged();
			setAddCcShow();
		} else if (requestCode == SELECT_PEOPLE_REQUEST_CODE) {
			// The picker returns MembersBean items; they are turned back into DdUser objects in
			// the same order.
			ArrayList selectMembers = (ArrayList) intent.getSerializableExtra("selcetMembers");
			if (selectMembers != null) {
				if (ccUsers == null) {
					ccUsers = new ArrayList<>();
				} else {
					ccUsers.clear();
				}
				for (int i = 0; i < selectMembers.size(); i++) {
					MembersBean tempDD = (MembersBean) selectMembers.get(i);
					ccUsers.add(new DdUser(tempDD.getUid(), tempDD.getNickname(), tempDD.getAvatar()));
				}
				ccAdapter.setList(ccUsers);
				ccAdapter.notifyDataSetChanged();
				setAddCcShow();
			}
		} else if (requestCode == RESULT_SEL_MODEL) {
			// An index outside approveModels matches nothing and leaves the current model
			// unchanged.
			selectModelPos = intent.getIntExtra("selectModelPos", 0);
			for (int i = 0; i < approveModels.size(); i++) {
				if (selectModelPos == i) {
					selectModelId = approveModels.get(i).getId();
					setApproveModelTitleTv.setText(approveModels.get(i).getTypeName());
					setApproveModelChildAdapter.setDatas(approveModels.get(i).getContent());
					break;
				}
			}
		}
	}

	/**
	 * Prefers the user's note name for the uid over the nickname, then shortens it: more than five
	 * characters become the first five plus "...", so "ABCDEFG" gives "ABCDE...".
	 */
	private String getShowUserName(String uid, String nickname) {
		String note_name = nickname;
		if (note_names != null && note_names.size() > 0) {
			for (NoteName nn : note_names) {
				if (nn.getuid().equals(uid)) {
					note_name = nn.getnote_name();
					break;
				}
			}
		}
		if (note_name.length() > 5) {
			note_name = note_name.substring(0, 5) + "...";
		}
		return note_name;
	}

	/**
	 * Uses only the first selected image; a file URI gives its path directly, any other URI is
	 * resolved to a file path through the media store's DATA column.
	 */
	private void dealImages(List<Uri> mSelectPath, boolean sendOrigin) {
		if (mSelectPath == null || mSelectPath.size() == 0) {
			return;
		}

		String selImagePath = null;
		Uri u1 = mSelectPath.get(0);
		if (u1.getScheme().startsWith("file")) {
			selImagePath = u1.getEncodedPath();
			showImage(selImagePath, sendOrigin);
		} else {
			Uri uri = u1;
			// 1. 获得 图片所在媒体库的列名
			String[] proj = {MediaStore.Images.Media.DATA};
			// 2. 查询该图片
			Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
			// 3. 得到图片的绝对路径
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The path is read from the first row of the query.
			cursor.moveToFirst();
			selImagePath = cursor.getString(column_index);
			cursor.close();

			showImage(selImagePath, sendOrigin);
		}
	}

	/**
	 * Path of the picture to upload; it is either the chosen file or a scaled copy, and
	 * sendOssFile reads it.
	 */
	String picPath;

	/**
	 * Shows a picture attachment from a local path, an uploaded object key or a URL; a local path
	 * also starts a new fileAttach holding that path, while picPath may be the scaled copy that is
	 * actually uploaded.
	 */
	private void showImage(String apath, boolean original) {
		if (original) {
			picPath = apath;
		} else {
			picPath = ImageUtils.getScaledImage(mappContext, apath);
		}
		if (apath == null || !apath.startsWith("http")) {
			// An uploaded object key is turned into a bucket URL for display; anything else counts
			// as a local file.
			if (apath != null && isUploadedOssFile(apath)) {
				apath = "https://oss-bucket.service.example/" + apath;
			} else {
				String fileUri = "file://" + apath;
				fileAttach = new FileAttach();
				fileAttach.setFile_url(apath);
				apath = fileUri;
			}
		}
		// Loads the preview with rounded corners; after this the attachment counts as a picture
		// for the viewer.
		GlideApp.with(mappContext).load(apath).apply(new RequestOptions().transform(new GlideRoundTransform(mappContext, 3))).into(upfileimg);
		isPicAttachment = true;
		upfilelay.setVisibility(View.VISIBLE);
		upfilebtn.setVisibility(View.GONE);
	}

	/**
	 * Uploads picPath under "approve/"; on success fileAttach gets the size, type and name of the
	 * local file plus the object key as its URL, and saveProcess runs again on the UI thread.
	 */
	private void sendOssFile() {
		showProgressDialog(R.string.uploading);
		sendFileToOss("approve/", picPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				log_w("send file ok");
				cancelProgressDialog();
				String apath = FileUtils2.getFileName(picPath);
				String filetype = FileUtils.fileTypeImageTypeStr(apath);
				long filesize = new File(picPath).length();
				fileAttach.setFile_size(String.valueOf(filesize));
				fileAttach.setFile_type(filetype);
				fileAttach.setFile_name(apath);
				fileAttach.setFile_url(request.getObjectKey());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						saveProcess();
					}
				});
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				cancelProgressDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
					}
				});
				if (clientException != null) {
					log_w("clientExcepion =" + clientException.getMessage());
				}
				if (serviceException != null) {
					log_w("serviceException =" + serviceException.getMessage());
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						right.setEnabled(true);
					}
				});
			}
		});
	}

	/**
	 * Picks an icon from the FileTypeHelper type code; codes not listed fall through to an
	 * extension check, where jpg, jpeg and png are shown as pictures through showImage, which sets
	 * isPicAttachment back to true.
	 */
	private void showAttachment(FileAttach file) {
		isPicAttachment = false;
		String file_name = file.getFile_name();
		String file_url = file.getFile_url();
		int filetype = FileTypeHelper.getFileType(file_name);
		if (filetype == 1) {
			upfileimg.setImageResource(R.drawable.file_word);
		} else if (filetype == 2) {
			upfileimg.setImageResource(R.drawable.file_excel);
		} else if (filetype == 3) {
			upfileimg.setImageResource(R.drawable.file_ppt);
		} else if (filetype == 4) {
			upfileimg.setImageResource(R.drawable.file_pdf);
		} else if (filetype == 6) {
			upfileimg.setImageResource(R.drawable.file_mp3);
		} else if (filetype == 7) {
			upfileimg.setImageResource(R.drawable.file_video);
		} else if (filetype == 8) {
			upfileimg.setImageResource(R.drawable.file_txt);
		} else {
			if (file_name.endsWith(".jpg") || file_name.endsWith(".jpeg") || file_name.endsWith(".png")) {
				showImage(file_url, true);
			} else {
				upfileimg.setImageResource(R.drawable.file_other);
			}
		}
		upfilelay.setVisibility(View.VISIBLE);
		upfilebtn.setVisibility(View.GONE);
	}

	private void gotoFileInfoActivity(String fileName, String downloadUrl, String size) {
		String download_url;
		String file_local_path;
		if (downloadUrl.startsWith("/") || downloadUrl.startsWith("file:")) {
			download_url = null;
			file_local_path = downloadUrl;
		} else if (downloadUrl.startsWith("http:") || downloadUrl.startsWith("https:") || downloadUrl.startsWith("www.")) {
			download_url = downloadUrl;
			file_local_path = null;
		} else {
			download_url = "https://oss-bucket.service.example/" + downloadUrl;
			file_local_path = null;
		}

		long fileSize = 0L;
		if (!isNull(size)) {
			fileSize = Long.parseLong(size);
		}
		FileTransferManager.openFileInfo(ApproveProcessActivity.this, download_url, file_local_path, fileName, fileSize, null, getCurrentUser().getId());
	}


	/**
	 * Reads the user's admin groups from the local databases off the UI thread; exactly one admin
	 * group is then used as from_groupinfo, and the models are loaded on the UI thread afterwards.
	 */
	private class getMyAdminGroupTask extends AsyncTask<Void, Void, Void> {

		private String myuid;

		@Override
		protected void onPreExecute() {
			myuid = getCurrentUser().getId();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<String> adminGroupIds = AllUserDBClient.get(mContext, myuid).getAdminGroupId2(myuid);
			myAdminGroup = GroupListDBClient.get(mappContext).select_somegroup(myuid, adminGroupIds);
			if (myAdminGroup != null && myAdminGroup.size() == 1) {
				from_groupinfo = myAdminGroup.get(0);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			initGetModel();
		}
	}

	/**
	 * Caches the group's users in alldduserList from the local database; nothing happens when it
	 * finishes.
	 */
	private class getAllUserTask extends AsyncTask<String, Void, Void> {
		private String myuid;
		private String groupid;

		@Override
		protected void onPreExecute() {
			myuid = getCurrentUser().getId();
		}

		@Override
		protected Void doInBackground(String... params) {
			groupid = params[0];
			alldduserList = AllUserDBClient.get(mContext, myuid).getGroupUers_dd(myuid, groupid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Registers the RxBus listeners through which picker screens send their choices back to this
	 * screen.
	 */
	private void setRxListen() {
		mRxManager.on(EVENT_SEL_GROUP_FOR_SENDER, new Action1<Object>() {
			@Override
			public void call(Object group) {
				if (group instanceof Group) {
					Group group2 = (Group) group;
					// A newly chosen sender group drops the cached user list before its user
					// picker opens.
					alldduserList = null;
					selSender_fromGroup(group2);
					temp_group = (Group) group;
				}
			}
		});
		mRxManager.on(EVENT_SEL_GROUP_FOR_APPROVER, new Action1<Object>() {
			@Override
			public void call(Object group) {
				if (group instanceof Group) {
					Group group2 = (Group) group;
					temp_group = group2;
				}
			}
		});
		mRxManager.on(EVENT_SEL_GROUP_FOR_CC, new Action1<Object>() {
			@Override
			public void call(Object group) {
				if (group instanceof Group) {
					Group group2 = (Group) group;
					addCcFromGroup(group2, null);
					temp_group = (Group) group;
				}
			}
		});
		mRxManager.on(EVENT_SELECT_APPROVER_TYPE, new Action1<Object>() {
			@Override
			public void call(Object obj) {
				if (obj instanceof String) {
					String type = (String) obj;
					// Adding an approver opens the picker; the two initiator choices append a
					// placeholder entry marked "1" or "2" at the end of the list right away.
					if (TYPE_SELECT_APPROVER.equals(type)) {
						addOneApprover();
					} else if (TYPE_PROMOTER.equals(type)) {
						if (processUsers == null) {
							processUsers = new ArrayList<>();
						}
						ApproveProcessUserNew apun = new ApproveProcessUserNew("1");
						apun.setNickname(TYPE_PROMOTER);
						processUsers.add(apun);
						if (approverAdapter != null) {
							approverAdapter.notifyDataSetChanged();
						}
					} else if (TYPE_PROMOTER_SELECT.equals(type)) {
						if (processUsers == null) {
							processUsers = new ArrayList<>();
						}
						ApproveProcessUserNew apun = new ApproveProcessUserNew("2");
						apun.setNickname(TYPE_PROMOTER_SELECT);
						processUsers.add(apun);
						if (approverAdapter != null) {
							approverAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		mRxManager.on("event_approve_sel_companyuser", new Action1<Object>() {
			@Override
			public void call(Object obj) {
				SeledCompanyUsers seledCompanyUsers = (SeledCompanyUsers) obj;
				// A new sponsor from another group than the current one clears approvers and CC
				// users, which were chosen within the old group.
				if (seledCompanyUsers.getType() == 0) {//选发起人
					if (sponsorCompanyUsers != null &&
							sponsorCompanyUsers.getApproveGroup().getId() != seledCompanyUsers.getApproveGroup().getId()) {
						processUsers.clear();
						ccUsers.clear();
						if (approverAdapter != null) {
							approverAdapter.notifyDataSetChanged();
						}
						if (ccAdapter != null) {
							ccAdapter.notifyDataSetChanged();
							setAddCcShow();
						}
					}
					sponsorCompanyUsers = seledCompanyUsers;
					showSenderName();
					// The sponsor's group may have changed, so the models may need to be loaded
					// again.
					reGetModels();
				} else if (seledCompanyUsers.getType() == 1) {
					// An empty approver choice is ignored unless it names departments.
					if (seledCompanyUsers.getNumber() == 0) {//没选择人员
						if (BaseUtil.isListEmpty(seledCompanyUsers.getDepartmentIds())) {
							return;
						}
					}
					ApproveProcessUserNew temp = new ApproveProcessUserNew(seledCompanyUsers, null);
					// The new approver is checked against the sponsor's group before its tags are
					// built, then added at the end of the list.
					temp.cal(sponsorCompanyUsers.getApproveGroup().getId());
					cal_processuser_tag(temp);
					processUsers.add(temp);
					int position = processUsers.size() - 1;
					approverAdapter.notifyItemInserted(position);
				}
			}
		});
		mRxManager.on("event_approve_edit_save_companyuser", new Action1<Object>() {
			@Override
			public void call(Object obj) {
				ApproveProcessUserNew temp = (ApproveProcessUserNew) obj;
				// The edited approver replaces the remembered slot only while that index is still
				// inside the list.
				if (last_edit_approver_index < processUsers.size()) {
					cal_processuser_tag(temp);
					processUsers.set(last_edit_approver_index, temp);
					approverAdapter.notifyItemChanged(last_edit_approver_index);
				}
			}
		});
		mRxManager.on("event_approve_edit_del_companyuser", new Action1<Object>() {
			@Override
			public void call(Object obj) {
				if (last_edit_approver_index < processUsers.size()) {
					processUsers.remove(last_edit_approver_index);
					approverAdapter.notifyDataSetChanged();
					ToastUtil.showToast(mContext, "已删除");
				}
			}
		});
	}

	/**
	 * Shows the sponsor as "group-first name", adding the count with a suffix when more than one
	 * person is chosen, e.g. number 3; nobody chosen shows the prompt, and the group labels are
	 * hidden.
	 */
	private void showSenderName() {
		int number = sponsorCompanyUsers.getNumber();
		String text = "";
		if (number == 0) {
			text = "请选择";
		} else {
			text = sponsorCompanyUsers.getApproveGroup().getFullname() + "-" + sponsorCompanyUsers.getFirstname();
			if (number > 1) {
				text += "等" + number + "人";
			}
			sendername.setTextColor(0xff222222);
		}
		sendername.setText(text);
		groupname.setVisibility(View.GONE);
		groupkuohao.setVisibility(View.GONE);
	}

	/**
	 * With no fixed group, forgets the chosen group and the cached user list once approvers,
	 * senders and CC users are all empty, so the next choice may use any group.
	 */
	private void checkSelGroup() {
		if (from_groupinfo != null) {
			return;
		}
		boolean is_approvers_empty = false;
		if (processUsers == null || processUsers.size() == 0) {
			is_approvers_empty = true;
		}
		boolean is_sender_empty = false;
		if (sponsorUsers == null || sponsorUsers.size() == 0) {
			is_sender_empty = true;
		}
		boolean is_cc_empty = false;
		if (ccUsers == null || ccUsers.size() == 0) {
			is_cc_empty = true;
		}
		if (is_approvers_empty && is_sender_empty && is_cc_empty) {
			sel_groupinfo = null;
			if (alldduserList != null) {
				alldduserList.clear();
				alldduserList = null;
			}
		}
	}

	/**
	 * Loads the departments and positions into companyUsers for tag lookup, then clears
	 * getting_deps, also when the server refuses.
	 */
	private void get_deps(String tid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", getCurrentUser().getId());
		params.put("tid", tid);
		// Only a normal reply or a server refusal clears getting_deps; both call checkGetFinished.
		getDataFromServer("https://approval.service.example/new/index/departments", params, new HttpCallback() {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new NewResult<>(jsonObject, CompanyUsers.class);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse httpResponse) {
				companyUsers = ((NewResult<CompanyUsers>) httpResponse).getData();
				getting_deps = false;
				checkGetFinished();
			}

			@Override
			public void onFailure(HttpRequest request, NetResponse httpResponse) {
				ToastUtil.showToast(mContext, httpResponse.getMsg());
				getting_deps = false;
				checkGetFinished();
			}

			@Override
			public void onNetFailure(HttpRequest request) {
				super.onNetFailure(request);
			}

			@Override
			public void onBefore() {
				progressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAfter() {
				progressbar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Fetches one group node by id for the parent tag; the reply is handled under request id 324
	 * in callBackForServerSucess and callBackForServerFailed.
	 */
	private void get_parent(String tid) {
		String url = addCompanyWebService("node");
		HashMap<String, String> params = new HashMap<>();
		params.put("id", tid);
		params.put("dx_get", "1");
		getDataFromServer_OAuth(new HttpRequest(324, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new GResult<Group>(jsonObject) {
					@Override
					public Group parse(JSONObject object) throws DataParseException {
						return new Group(object);
					}
				};
			}
		});
	}

	/**
	 * Builds the small labels shown under an approver. Approvers with a non-zero parent_id get the
	 * parent company name, cut to 6 characters, but only once parent_groupinfo has loaded. Other
	 * explicit approvers from a group other than the sponsor's get that group's full name, also
	 * cut to 6. Approvers in the sponsor's own group get department and position labels looked up
	 * in companyUsers; if those failed to load, the labels carry no names.
	 */
	private void cal_processuser_tag(ApproveProcessUserNew temp) {
		// Tags are rebuilt from empty on every call, so calling this again does not duplicate
		// them.
		temp.initTagList();
		String parent_id = temp.getParent_id();
		if (!isNull(parent_id) && !"0".equals(parent_id)) {
			if (parent_groupinfo != null) {
				String parent_name = parent_groupinfo.getNickname();
				if (parent_name.length() > 6) {
					parent_name = parent_name.substring(0, 6);
				}
				temp.addTag(parent_name);
			}
		} else {
			// The initiator placeholders ("1" and "2") get no tags.
			String initiator = temp.getInitiator();
			if (!"1".equals(initiator)
					&& !"2".equals(initiator)) {
				if (temp.getSponsorCompanyUsers().getApproveGroup().getId() != sponsorCompanyUsers.getApproveGroup().getId()) {
					String parent_name = temp.getSponsorCompanyUsers().getApproveGroup().getFullname();
					if (parent_name != null && parent_name.length() > 6) {
						parent_name = parent_name.substring(0, 6);
					}
					temp.addTag(parent_name);
				} else {
					String parent_name = "";
					String position_name = "";
					List<Department> view_departments = companyUsers != null ? companyUsers.getDepartments() : null;
					List<Position> view_positions = companyUsers != null ? companyUsers.getPositions() : null;
					SeledCompanyUsers tempSeledCompanyUsers = temp.getSponsorCompanyUsers();
					List<Integer> t_dep = new ArrayList<>();
					List<Integer> t_position = new ArrayList<>();
					// Selected ids come as comma-separated integers and are parsed one by one.
					String seledDepartmentIds = tempSeledCompanyUsers.getSeledDepartmentIds();
					if (!isNull(seledDepartmentIds)) {
						String[] array = seledDepartmentIds.split(",");
						for (String tt : array) {
							t_dep.add(Integer.parseInt(tt));
						}
					}
					String seledPositionIds = tempSeledCompanyUsers.getSeledPositionIds();
					if (!isNull(seledPositionIds)) {
						String[] array = seledPositionIds.split(",");
						for (String tt : array) {
							t_position.add(Integer.parseInt(tt));
						}
					}
					if (t_dep.size() > 0) {

						boolean is_select_all = false;
						boolean is_find = false;
						// Id 0 means the whole company and suppresses the department tag;
						// otherwise the name of the first id found in companyUsers is used.
						// Example: ids 3 and 7 with department 3 found give that name plus the
						// count 2 and the department suffix.
						for (int dep_id : t_dep) {
							if (dep_id == 0) {
								is_select_all = true;
							}
							if (view_departments != null && view_departments.size() > 0) {
								for (Department department : view_departments) {
									if (department.getId() == dep_id) {
										is_find = true;
										parent_name = department.getFullname();
										break;
									}
								}
							}
							if (is_find) {
								break;
							}
						}
						if (is_select_all == false) {
							if (t_dep.size() == 1) {
								temp.addTag(parent_name);
							} else {
								temp.addTag(parent_name + "等" + t_dep.size() + "部门");
							}
						}
					}
					// Positions follow the same rule, with no whole-company case: one id gives the
					// found title, several give the first found title plus the count and the
					// position suffix.
					if (t_position.size() > 0) {
						boolean is_find = false;
						for (int position_id : t_position) {
							if (view_positions != null && view_positions.size() > 0) {
								for (Position position : view_positions) {
									if (position.getId() == position_id) {
										is_find = true;
										position_name = position.getTitle();
										break;
									}
								}
							}
							if (is_find) {
								break;
							}
						}
						if (t_position.size() == 1) {
							temp.addTag(position_name);
						} else {
							temp.addTag(position_name + "等" + t_position.size() + "岗位");
						}
					}
				}
			}

		}
	}

}
