package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.GroupmemGridAdapter4;
import org.lanvavo.dingwork.adapter.ReportInfoAdapter;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.Ccpersion;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.ReplyId;
import org.lanvavo.dingwork.entity.ReplyInfo;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.ReportInfo;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UidInfo;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkSendingInfo;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.MyGridView;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;
import org.lanvavo.dingwork.view.SpanablePopupMenu;
import org.lanvavo.dingwork.view.SpannableTextView;

import xtom.frame.util.ToastUtil;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.ActivityRegistry;

public class ReportInfoActivity extends BaseActivity {
	private ImageButton back, option;
	private Button right;
	private TextView title, sendstatustxt;
	private int id_n, column_num = 0;
	private String report_id;
	private MyGridView gridview, gridview2;
	private ReportDBClient reportdb;
	private ArrayList<UidInfo> readusers, noreadusers;
	private TextView noreadnum, noreadnum2, havereadnum2, havereadnum, sendname, sendtime, avatar_name;
	private SpannableTextView reportcontent;// 汇报内容
	private ImageView avatarimg, sendstatusimg;
	private View noreadlay, more_noreadlay, more_havereadlay, havereadlay, img_lay, havereadline, sendstatuslay;
	private GroupmemGridAdapter4 adapter, adapter2;
	private ProgressBar progressbar;
	private ReportInfo reportinfo;
	private RefreshLoadmoreLayout layout;
	private XtomListView listview;
	private ArrayList<ImageInfos> imageInfoses;
	private boolean from_widget, from_notification;
	private ReportInfoAdapter reportAdapter;
	private ReplyInfo reply;
	private boolean sended_broadcast = false;
	private Handler mHandler;
	private View mheadview;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private OptionPopupMenu_New mPopupMenu;
	private boolean needget_taskinfo = false;
	private Handler handler = new Handler();
	private ArrayList<NoteName> note_names;
    private long work_creattime;
	private View input_bottom;
	private TextView btn_send;
	private EditText et_sendmessage;
	private Drawable progressdrawable;
	private SpanablePopupMenu mSpanPopupMenu;
	private int op_y;
	private AlertDialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reportinfo);
		// The layout is set before super.onCreate, and et_sendmessage is used below although this
		// method never calls findView. So super.onCreate must already have run findView, getExras
		// and setListener, and those need the content view in place.
		super.onCreate(savedInstanceState);
		// On this early return no receiver is registered and broadcastManager stays null.
		// onDestroy's catch absorbs the resulting failure.
		if (checkLoginStatus()) {
			return;
		}
		mHandler = new Handler();
		mFilter = new IntentFilter("org.lanvavo.dingwork.work.send.sucess");
		mFilter.addAction("org.lanvavo.dingwork.work.send.fail");
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		note_names = getApplicationContext().getnote_names();
		calculatenum();
		newoptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		et_sendmessage.addTextChangedListener(watcher);
		// Details load once on the first onResume, not on every return to this screen.
		needget_taskinfo = true;
		float scale3 = getResources().getDisplayMetrics().density;
        // 10dp in pixels, rounded. For example, density 3.0 gives 30.
        op_y = (int) (scale3 * 10 + 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needget_taskinfo) {
			needget_taskinfo = false;
			getreportinfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected boolean onKeyBack() {
		// Back first closes the span popup, and only a second press leaves.
		if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
			mSpanPopupMenu.dimiss();
		} else {
			checkfinish();
			finish();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	private void checkfinish() {
		// When opened from the widget or a notification with no FirstPageActivity alive, one is
		// started so that leaving does not exit the app.
		if (from_widget || from_notification) {
			if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
				Intent intent = new Intent(mContext, FirstPageActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pending dialog dismiss and status-hide callbacks are removed so they cannot run after
		// destroy.
		progressdrawable = null;
		progressbar = null;
		dlg = null;
		try {
			if (handler != null && runnable != null) {
				handler.removeCallbacks(runnable);
			}
			if (mHandler != null && runnable4 != null) {
				mHandler.removeCallbacks(runnable4);
			}
			mHandler = null;
			runnable4 = null;
			broadcastManager.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			
		}
		super.onDestroy();
	}

	/**
	 * Matches send results to this screen by local creation time. work_creattime is 0 when the
	 * screen was opened by server id, and then success broadcasts are ignored.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.work.send.sucess".equals(action)) {
			log_w("reportinfo org.lanvavo.dingwork.work.send.sucess work_creattime ");
			if (work_creattime == 0) {
				return;
			}
			ArrayList<WorkList> works = intent.getParcelableArrayListExtra("changedworks");
			if (works != null && works.size() > 0) {
				for (WorkList work : works) {
					log_w("reportinfo work_creattime = "+work_creattime+", local_create_time ="+work.local_create_time);
					if (work_creattime == work.local_create_time) {
						// A success broadcast is applied only when it carries exactly one work and
						// that work is this one. A batch containing this report is skipped.
						if (works.size() == 1) {
							onSendSuccess(work);
							break;
						}
					}
				}
			}
		} else if ("org.lanvavo.dingwork.work.send.fail".equals(action)) {
			// The fail extra defaults to 0 when absent.
			long local_create_time = intent.getLongExtra("local_create_time", 0);
			if (local_create_time == work_creattime) {
				setSendingStatus("fail");
			}
		}
	}

	/**
	 * Switches a locally sent report to its server id so that forward, reply and delete target the
	 * server record from now on.
	 */
	private void onSendSuccess(WorkList work) {
		log_w("onSendSuccess");
		report_id = String.valueOf(work.id);
		// Recipient and image lists already on screen are kept, and only the other fields come
		// from the sent work.
		if (reportinfo != null) {
			ArrayList<UidInfo> uidinfos = reportinfo.getworkreport_user_list();
			ArrayList<UpImages> images = reportinfo.getimages_list();
			reportinfo = trans_detail(work);
			reportinfo.setimages_list(images);
			reportinfo.setworkreport_user_list(uidinfos);
		} else {
			reportinfo = trans_detail(work);
			// With nothing shown yet, recipients and images come from the local sending record
			// instead.
			WorkSendingInfo sendingInfo = LitePal.where("local_create_time = ?",
					String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
			if (sendingInfo != null) {
				log_w("TaskInfo gettaskinfo  sendingInfo !=null");
				String json = sendingInfo.getCcUsers();
				ArrayList<Ccpersion> cc_users = changeJsonToArray(json);
				if (cc_users != null && cc_users.size() > 0) {
					ArrayList<UidInfo> uinfos = new ArrayList<UidInfo>();
					for (Ccpersion ccpersion : cc_users) {
						UidInfo uidinfo = new UidInfo(ccpersion);
						uinfos.add(uidinfo);
					}
					reportinfo.setworkreport_user_list(uinfos);
				}
				String localpath = sendingInfo.getLocalpath();
				String upimages = sendingInfo.getUpimages();
				if (!isNull(upimages)) {
					ArrayList<UpImages> imagesList = new ArrayList<UpImages>();
					// Entries are joined by a fixed separator. Each entry must have exactly four
					// '|' fields, and any other shape is dropped.
					String[] temps = upimages.split("a12b@");
					for (String ut : temps) {
						String[] uus = ut.split("\\|");
						if (uus != null && uus.length == 4) {
							imagesList.add(new UpImages(uus[0], uus[1], uus[2], uus[3]));
						}
					}
					if (imagesList.size() > 0) {
						reportinfo.setimages_list(imagesList);
					}
				} else if (!isNull(localpath)) {
					ArrayList<UpImages> imagesList = new ArrayList<UpImages>();
					String[] temps = localpath.split("a12b@");
					for (String lt : temps) {
						// A local path fills both URL fields.
						imagesList.add(new UpImages(lt, lt, "100", "100"));
					}
					if (imagesList.size() > 0) {
						reportinfo.setimages_list(imagesList);
					}
				}
			}
		}
		layout.refreshSuccess();
		// Only the poster gets the option menu (forward and delete). Others get only the forward
		// button.
		if (getCurrentUser().getId().equals(reportinfo.getpost_uid())) {
			right.setVisibility(View.GONE);
			option.setVisibility(View.VISIBLE);
		} else {
			right.setVisibility(View.VISIBLE);
		}
		// Order matters: cal_user fills readusers/noreadusers, which SetHeadinfo (via addHeadView)
		// reads.
		cal_user();
		addHeadView();
		filllist_report();
		progressbar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		setSendingStatus("success");
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right2);
		option = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listview = (XtomListView) findViewById(R.id.listview);
		input_bottom = findViewById(R.id.input_bottom);
		btn_send = (TextView) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		sendstatuslay = findViewById(R.id.sendstatuslay);
		sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
		sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);
	}

	@Override
	protected void getExras() {
		id_n = mIntent.getIntExtra("id", 0);
		// An id of 0 or less leaves report_id null, which makes getreportinfo show the local copy
		// instead of asking the server.
		if (id_n > 0) {
			report_id = String.valueOf(id_n);
		}
		work_creattime = mIntent.getLongExtra("work_creattime", 0);
		from_widget = mIntent.getBooleanExtra("from_widget", false);
		from_notification = mIntent.getBooleanExtra("from_notification", false);
	}

	@Override
	protected void setListener() {
		title.setText("汇报详情");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkfinish();
				finish();
			}
		});
		right.setText("转发");
		right.setVisibility(View.GONE);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is forwarded while the report has no usable server id.
				if (isNull(report_id) || "-1".equals(report_id)) {
					return;
				}
				cc();
				MobclickAgent.onEvent(mappContext, "workreport_forward");
			}
		});
		option.setVisibility(View.GONE);
		option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNull(report_id) || "-1".equals(report_id)) {
					return;
				}
				showPopupMenu();
				MobclickAgent.onEvent(mappContext, "workreport_detail_more");
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isNull(report_id) || "-1".equals(report_id)) {
					return;
				}
				View view = getWindow().peekDecorView();
				if (view != null) {
					mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				sendreply();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout main) {
				getreportinfo();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout main) {
			}
		});
		layout.setLoadmoreable(false);
		
		final RelativeLayout containerLayout = (RelativeLayout)findViewById(R.id.root_layout);
		// Keyboard detection: if more than a quarter of the root height is not covered by the
		// container, the keyboard is taken as open. For example, root 1920 and container 1200
		// gives 720 > 480, so it counts as up.
		containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
		    @Override
		    public void onGlobalLayout()
		    {
		        int mainInvisibleHeight = containerLayout.getRootView().getHeight() - containerLayout.getHeight();
		        int screenHeight = containerLayout.getRootView().getHeight();
		        if(mainInvisibleHeight > screenHeight*0.25f)
		        {
		            // 若不可视区域高度大于1/4屏幕高度，则键盘显示
		        	onKeyboardUp();
		        }
		        else
		        {
		            // 若不可视区域高度小于1/4屏幕高度，则键盘隐藏
		        	onKeyboardDown();
		        }
		    }
		});
	}

	private void onKeyboardUp() {
		// Position 0 is the header view, so 1 is the first reply row.
		listview.setSelection(1);
	}

	private void onKeyboardDown() {
	}

	private void addHeadView() {
		// The header is inflated and added only once. Later loads just refresh its contents.
		if (mheadview == null) {
			mheadview = LayoutInflater.from(mContext).inflate(R.layout.report_head, null);
			findHeadView(mheadview);
			SetHeadinfo();
			listview.addHeaderView(mheadview);
		} else {
			SetHeadinfo();
		}
		input_bottom.setVisibility(View.VISIBLE);
	}

	private void findHeadView(View mhead) {
		noreadnum = (TextView) mhead.findViewById(R.id.noreadnum);
		havereadnum = (TextView) mhead.findViewById(R.id.havereadnum);
		noreadnum2 = (TextView) mhead.findViewById(R.id.noreadnum2);
		havereadnum2 = (TextView) mhead.findViewById(R.id.havereadnum2);
		noreadlay = mhead.findViewById(R.id.noreadlay);
		havereadlay = mhead.findViewById(R.id.havereadlay);
		more_noreadlay = mhead.findViewById(R.id.more_noreadlay);
		more_havereadlay = mhead.findViewById(R.id.more_havereadlay);
		gridview = (MyGridView) mhead.findViewById(R.id.gridview);
		gridview2 = (MyGridView) mhead.findViewById(R.id.gridview2);
		img_lay = mhead.findViewById(R.id.img_lay);
		img_1 = (ImageView) mhead.findViewById(R.id.img_1);
		img_2 = (ImageView) mhead.findViewById(R.id.img_2);
		img_3 = (ImageView) mhead.findViewById(R.id.img_3);
		img_4 = (ImageView) mhead.findViewById(R.id.img_4);
		avatarimg = (ImageView) mhead.findViewById(R.id.avatarimg);
		avatar_name = (TextView) mhead.findViewById(R.id.avatar_name);
		sendname = (TextView) mhead.findViewById(R.id.name);
		sendtime = (TextView) mhead.findViewById(R.id.usercompany);
		reportcontent = (SpannableTextView) mhead.findViewById(R.id.content);
		reportcontent.setTextIsSelectable(true);
		reportcontent.setmSpannableListener(new SpannableTextView.MySpannableListener() {
			
			@Override
			public void onSpannableClick(CharSequence charsequence) {
				String line = charsequence.toString();
				handlerSpanable(line);
			}
		});
		havereadline = mhead.findViewById(R.id.havereadline);
	}
	
	private void handlerSpanable(String _line) { 
        // Five or more digits not starting with 0 get the number menu.
        if (_line.matches("[1-9][0-9]{4,}")) {
        	showSpanPopupMenu(_line, 1);
        } else if (_line.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")) {
        	showSpanPopupMenu(_line, 2);
        } else {
        	Intent intent2 = new Intent(Intent.ACTION_VIEW);
        	intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	if (_line.startsWith("http:") || _line.startsWith("https:")) {
        		intent2.setData(Uri.parse(_line));
        	} else {
        		intent2.setData(Uri.parse("http://"+_line));
        	}
			startActivity(intent2);
        }
	}

	private void cc() {
		Intent intent = new Intent(mContext, SelOneActivity.class);
		intent.putExtra("titlestr", "选择转发对象");
		intent.putExtra("cc_report", true);
		startActivityForResult(intent, 22);
	}

	private void showPopupMenu() {
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 2);
			mPopupMenu.setoptiontxt_1("转发");
			mPopupMenu.setoptiontxt_2("删除");
			mPopupMenu.setop1lisner(optionClickListener);
			mPopupMenu.setop2lisner(optionClickListener);
		}
		PopupWindow mpopupwindow = mPopupMenu.getpopwindow();
		// op_y is 0 only if density made 10dp round to 0. Then a fixed 30px lift is used.
		if (op_y == 0) {
			mpopupwindow.showAsDropDown(option, 0, -30);
		} else {
			mpopupwindow.showAsDropDown(option, 0, 0-op_y);
		}
	}

	private View.OnClickListener optionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.option1_1:
				if (mPopupMenu != null) {
					mPopupMenu.dimiss();
				}
				cc();
				break;
			case R.id.option1_2:
				if (mPopupMenu != null) {
					mPopupMenu.dimiss();
				}
				deletedialog();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		// 22 is the request code from cc().
		if (requestCode == 22) {
			// Either a group, a user, or both may come back, and the message is sent to each one
			// present. reportinfo is non-null here because the forward controls become visible
			// only after a load.
			Group group = (Group) data.getParcelableExtra("selgroup");
			SimpleUser simpleuser = (SimpleUser) data.getParcelableExtra("seluser");
			JSONObject jobjext = new JSONObject();
			try {
				// Category "7" marks a forwarded report.
				jobjext.put("category", "7");
				jobjext.put("workreport_id", report_id);
				jobjext.put("create_uid", reportinfo.getpost_uid());
				jobjext.put("workreport_content", reportinfo.getcontent());
				jobjext.put("create_nickname", reportinfo.getpost_nickname());
				jobjext.put("attachment_type", reportinfo.getis_image());
				jobjext.put("create_time", reportinfo.getcreate_time());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ExMessageContent exMessageContent = ExMessageContent.obtain("[汇报转发]", jobjext.toString());
            ForwardOrShareMessagecontent forwardOrShareMessagecontent = new ForwardOrShareMessagecontent(this);
            if (group != null) {
            	forwardOrShareMessagecontent.onMessageForwardOrShare(exMessageContent, group, getCurrentUser().getNickname());
            }
            if (simpleuser != null) {
            	forwardOrShareMessagecontent.onMessageForwardOrShare(exMessageContent, simpleuser, getCurrentUser().getNickname());
            }
            success_dialog(getResources().getString(R.string.forward_message_success));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Runnable runnable4 = new Runnable() {

		@Override
		public void run() {
			setSendingStatus("");
		}
	};
	protected void success_dialog(String string) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.toast_my);
		if (!isNull(string)) {
			TextView txt = (TextView) window.findViewById(R.id.title);
			txt.setText(string);
		}
		// The confirmation dismisses itself after 2 seconds. onDestroy removes this callback.
		handler.postDelayed(runnable, 2000);
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};
	private ImageView img_1;
	private ImageView img_2;
	private ImageView img_3;
	private ImageView img_4;
	private View.OnClickListener imglisener = new View.OnClickListener() {

		public void onClick(View v) {
			gotohomepage(v);
		}
	};

	/**
	 * Rebuilds both lists on every load. An is_read of 0 means unread, and any other value means
	 * read.
	 */
	private void cal_user() {
		ArrayList<UidInfo> uids = reportinfo.getworkreport_user_list();
		readusers = new ArrayList<UidInfo>();
		noreadusers = new ArrayList<UidInfo>();
		if (uids != null && uids.size() != 0) {
			for (UidInfo uidinfo : uids) {
				if (uidinfo.is_read == 0) {
					noreadusers.add(uidinfo);
				} else {
					readusers.add(uidinfo);
				}
			}
		}
	}
	DisplayImageOptions newoptions;
	DisplayImageOptions options;
	/**
	 * Needs reportinfo and the lists from cal_user.
	 */
	private void SetHeadinfo() {
		reportcontent.setText(reportinfo.getcontent());
		String timetemp = reportinfo.getcreate_time();
		// create_time must be at least 16 characters in the form "YYYY-MM-DD hh:mm". It becomes
		// "YYYY.MM.DD <weekday> hh:mm", and a shorter value throws.
		timetemp = timetemp.substring(0, 4) + "." + timetemp.substring(5, 7) + "." + timetemp.substring(8, 10);
		String week = BaseUtil.TransWeek(reportinfo.getcreate_time());
        if ("周日".equals(week)) {
        	 timetemp = timetemp + " 星期日 ";
		} else if ("周一".equals(week)) {
			 timetemp = timetemp + " 星期一 ";
		} else if ("周二".equals(week)) {
			 timetemp = timetemp + " 星期二 ";
		} else if ("周三".equals(week)) {
			 timetemp = timetemp + " 星期三 "; 
		} else if ("周四".equals(week)) {
			 timetemp = timetemp + " 星期四 ";
		} else if ("周五".equals(week)) {
			 timetemp = timetemp + " 星期五 ";
		} else if ("周六".equals(week)) {
			 timetemp = timetemp + " 星期六 ";
		} else {
			 timetemp = timetemp + " 星期日 ";
		}
		timetemp = timetemp + reportinfo.getcreate_time().substring(11, 16);
		sendtime.setText(timetemp);
		String send_name = reportinfo.getpost_nickname();
		String poat_id = reportinfo.getpost_uid();
		if (note_names != null && note_names.size() > 0) {
			for (NoteName nn : note_names) {
				if (nn.getuid().equals(poat_id)) {
					send_name = nn.getnote_name();
					break;
				}
			}
		}
		sendname.setText(send_name);
		if (!isNull(reportinfo.getpost_avatar())) {
			ImageLoader.getInstance().displayImage(reportinfo.getpost_avatar(), avatarimg, options, null);
			avatarimg.setVisibility(View.VISIBLE);
			avatar_name.setVisibility(View.GONE);
		} else {
			avatarimg.setVisibility(View.VISIBLE);
			avatar_name.setVisibility(View.VISIBLE);
			// Without an avatar, the last character of usercode picks one of ten oval backgrounds.
			// It must be a digit, otherwise parseInt throws, and an empty usercode throws in
			// substring.
			String usercode = reportinfo.getpost_usercode();
			String lastnum = usercode.substring(usercode.length() - 1);
			int index = Integer.parseInt(lastnum);
			switch (index) {
			case 0:
				avatarimg.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				avatarimg.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				avatarimg.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				avatarimg.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				avatarimg.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				avatarimg.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				avatarimg.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				avatarimg.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				avatarimg.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				avatarimg.setImageResource(R.drawable.bg_oval_9);
				break;
			default:
				break;
			}
			String nickname = reportinfo.getpost_nickname();
			int lengthnick = nickname.length();
			String nickname2 = nickname;
			// Only the last two characters of the nickname are drawn. For example, a
			// five-character name shows characters 4 and 5.
			if (lengthnick > 2) {
				nickname2 = nickname.substring(lengthnick - 2);
			}
			avatar_name.setText(nickname2);
		}
		int havereadnum_i = readusers.size();
		int noreadnum_i = noreadusers.size();
		// An empty unread list hides its whole section and the divider.
		if (noreadnum_i <= 0) {
			noreadnum.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
			noreadlay.setVisibility(View.GONE);
			havereadline.setVisibility(View.GONE);
		} else {
			noreadnum.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.VISIBLE);
			noreadlay.setVisibility(View.VISIBLE);
			havereadline.setVisibility(View.VISIBLE);
			noreadnum.setText("未阅 " + String.valueOf(noreadnum_i));
			noreadnum2.setText(noreadnum_i + "人");
			filllist_grid1();
		}
		if (havereadnum_i <= 0) {
			havereadnum.setVisibility(View.GONE);
			gridview2.setVisibility(View.GONE);
			havereadlay.setVisibility(View.GONE);
			havereadline.setVisibility(View.GONE);
		} else {
			havereadnum.setVisibility(View.VISIBLE);
			gridview2.setVisibility(View.VISIBLE);
			havereadlay.setVisibility(View.VISIBLE);
			filllist_grid2();
			havereadnum.setText("已阅 " + String.valueOf(havereadnum_i));
			havereadnum2.setText(havereadnum_i + "人");
		}
		// At most the first four images are shown. imageViews is rebuilt in display order so that
		// a tapped tag indexes into it.
		ArrayList<UpImages> upimages = reportinfo.getimages_list();
		imageViews.clear();
		if (upimages != null) {
			int isize = upimages.size();
			if (isize > 0) {
				UpImages upimage = upimages.get(0);
				loadmyImage(upimage, img_1, 0);
				img_lay.setVisibility(View.VISIBLE);
			} else {
				img_lay.setVisibility(View.GONE);
			}
			if (isize > 1) {
				UpImages upimage = upimages.get(1);
				loadmyImage(upimage, img_2, 1);
			}
			if (isize > 2) {
				UpImages upimage = upimages.get(2);
				loadmyImage(upimage, img_3, 2);
			}
			if (isize > 3) {
				UpImages upimage = upimages.get(3);
				loadmyImage(upimage, img_4, 3);
			}
		} else {
			img_lay.setVisibility(View.GONE);
		}
		more_noreadlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotonoreadActivity();
			}
		});
		more_havereadlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotohasreadActivity();
			}
		});
	}

	private void gotonoreadActivity() {
		Intent intent = new Intent(this, ReadUsersActivity.class);
		// Both lists go through TempDataUtil instead of the intent, and ReadUsersActivity gets
		// both whichever entry was tapped.
		TempDataUtil.getInstance().setUidInfos(noreadusers);
		TempDataUtil.getInstance().setUidInfos2(readusers);
		startActivity(intent);
	}

	private void gotohasreadActivity() {
		Intent intent = new Intent(this, ReadUsersActivity.class);
		TempDataUtil.getInstance().setUidInfos(noreadusers);
		TempDataUtil.getInstance().setUidInfos2(readusers);
		startActivity(intent);
	}

	private void getreportinfo() {
		// No report_id means a report sent from this device.
		if (isNull(report_id)) {//是发送的汇报，显示本地数据
			log_w("getreportinfo   report_id null");
			String uid = getCurrentUser().getId();
			 WorkList sel_result = WorkDBClient.get(this, uid).select_sending(work_creattime, uid);
			 // An entry still in the send queue shows its fail or sending bar.
			 if (sel_result != null) {//保存在发送队列中
				 if ("fail".equals(sel_result.sendsuccess)) {
					 setSendingStatus("fail");
				 } else {
					 setSendingStatus("sending");
				 }
			 }
			 // Outside the queue, the report is looked up in the local report table by creation
			 // time.
			 if (sel_result == null) {//不在发送队列中，查数据库
				 Report report = ReportDBClient.get(this, uid).select_bytime(uid, work_creattime);
				 if (report != null) {
					 sel_result = new WorkList(report);
				 }
			 }
             // If found in neither place, nothing is shown and the progress bar stays.
             if (sel_result == null) {
 				return;
 			}
             reportinfo = trans_detail(sel_result);
			WorkSendingInfo sendingInfo = LitePal.where("local_create_time = ?",
					String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
			if (sendingInfo != null) {
				log_w("TaskInfo gettaskinfo  sendingInfo !=null");
				String json = sendingInfo.getCcUsers();
				ArrayList<Ccpersion> cc_users = changeJsonToArray(json);
				if (cc_users != null && cc_users.size() > 0) {
					ArrayList<UidInfo> uinfos = new ArrayList<UidInfo>();
					for (Ccpersion ccpersion : cc_users) {
						UidInfo uidinfo = new UidInfo(ccpersion);
						uinfos.add(uidinfo);
					}
					reportinfo.setworkreport_user_list(uinfos);
				}
				String localpath = sendingInfo.getLocalpath();
				String upimages = sendingInfo.getUpimages();
				if (!isNull(upimages)) {
					ArrayList<UpImages> imagesList = new ArrayList<UpImages>();
					String[] temps = upimages.split("a12b@");
					for (String ut : temps) {
						String[] uus = ut.split("\\|");
						if (uus != null && uus.length == 4) {
							imagesList.add(new UpImages(uus[0], uus[1], uus[2], uus[3]));
						}
					}
					if (imagesList.size() > 0) {
						reportinfo.setimages_list(imagesList);
					}
				} else if (!isNull(localpath)) {
					ArrayList<UpImages> imagesList = new ArrayList<UpImages>();
					String[] temps = localpath.split("a12b@");
					for (String lt : temps) {
						imagesList.add(new UpImages(lt, lt, "100", "100"));
					}
					if (imagesList.size() > 0) {
						reportinfo.setimages_list(imagesList);
					}
				}
			 }
			// Once the local copy carries a server id, later actions use it.
			if (!isNull(reportinfo.getid())) {
				report_id = reportinfo.getid();
			}
			layout.refreshSuccess();
			if (uid.equals(reportinfo.getpost_uid())) {
				right.setVisibility(View.GONE);
				option.setVisibility(View.VISIBLE);
			} else {
				right.setVisibility(View.VISIBLE);
			}
			cal_user();
			addHeadView();
			filllist_report();
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("workreport_id", report_id);
		// Request ids route the callbacks: 230 is detail, 233 is reply, 263 is delete.
		getDataFromServer(new HttpRequest(230,
				addSysWebService("system_service.php?action=get_workreport_detail"), params) {

			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<ReportInfo>(o) {

					@Override
					public ReportInfo parse(JSONObject o) throws DataParseException {
						return new ReportInfo(o);
					}
				};
			}
		});
	}

	private void sendreply() {
		String content_s = et_sendmessage.getEditableText().toString();
		// The send button is enabled for any non-empty text, so whitespace-only input is rejected
		// here.
		if (content_s == null || content_s.trim().isEmpty()) {
			ToastUtil.showToast(mappContext, "评论为空，不能发送!");
			return;
		}
		User user2 = getCurrentUser();
		String userid = user2.getId();
		String nickname = user2.getNickname();
		String avtar = user2.getAvatar();
		String currenttime = BaseUtil.getnowdaytimestr();
		// Kept so that a successful reply can be prepended locally without reloading the list.
		reply = new ReplyInfo(userid, nickname, avtar, content_s, currenttime);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("workreport_id", report_id);
		params.put("content_reply", content_s);
		getDataFromServer(new HttpRequest(233,
				addSysWebService("system_service.php?action=add_workreport_reply"), params) {

			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<ReplyId>(o) {

					@Override
					public ReplyId parse(JSONObject o) throws DataParseException {
						return new ReplyId(o);
					}
				};
			}
		});
	}

	private void delete() {
		if (getCurrentUser() == null) {
			return;
		}
		String url = addSysWebService("system_service.php?action=remove_workreport");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("workreport_id", report_id);
		getDataFromServer(new HttpRequest(263, url, params) {

			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<BaseResult>(o) {

					@Override
					public BaseResult parse(JSONObject o) throws DataParseException {
						return new BaseResult(o);
					}
				};
			}
		});
	}

	private ReportInfo trans_detail(WorkList report) {
		return new ReportInfo(report, getCurrentUser());
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int workVoteAgree = request.getId();
		// Only reply and delete block with a progress dialog. Detail uses the inline progress bar.
		if (233 == workVoteAgree 
				|| 263 == workVoteAgree) {
			showProgressDialog("请稍后");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		int workVoteAgree = request.getId();
		if (workVoteAgree == 230) {
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		} else if (233 == workVoteAgree 
				|| 263 == workVoteAgree) {
			cancelProgressDialog();
		} 
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		int id = request.getId();
		switch (id) {
		case 230:
			// Assumes the result holds at least one ReportInfo.
			MResult<ReportInfo> employeeMResult = (MResult<ReportInfo>) result;
			ArrayList<ReportInfo> infos = employeeMResult.getObjects();
			reportinfo = infos.get(0);
			layout.refreshSuccess();
			if (getCurrentUser().getId().equals(reportinfo.getpost_uid())) {
				right.setVisibility(View.GONE);
				option.setVisibility(View.VISIBLE);
			} else {
				right.setVisibility(View.VISIBLE);
			}
			cal_user();
			addHeadView();
			filllist_report();
			// Read marking runs until sended_broadcast is set. That happens only in
			// send_change_brodcast, which the message lookup callback reaches, so a refresh before
			// that callback repeats it.
			if (!sended_broadcast && reportinfo != null) {
				clearunreadmsg();
				String uid = getCurrentUser().getId();
				reportdb = ReportDBClient.get(mappContext, uid);
				String currenttime = BaseUtil.getnowdaytimestr();
				reportdb.set_read(id_n, uid, currenttime);
			}
			break;
		case 263:
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.report.delete");
			// report_id must be numeric here, or parseInt throws.
			intent.putExtra("report_id", Integer.parseInt(report_id));
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
			Toast.makeText(mappContext, "删除成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 233:
			MResult<ReplyId> employeeMResult2 = (MResult<ReplyId>) result;
			ArrayList<ReplyId> infos2 = employeeMResult2.getObjects();
			// Assumes the result holds at least one entry.
			ReplyId id2 = infos2.get(0);
			if (id2 != null) {
				getApplicationContext().sendreplyafter(report_id, id2.getId());
			}
			if (reportinfo != null && reply != null) {
				et_sendmessage.setText("");
				// The new reply goes first, matching the list order.
				reportinfo.add_reply_first(reply);
				reportAdapter.setListData(reportinfo.getreply_list());
				reportAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
		int id = request.getId();
		if (id == 230 || id == 263 || id == 233) {
			// Error 175 means the report no longer exists, so the screen closes.
			if (baseResult.getError_code() == 175) {
				Toast toast = Toast.makeText(getApplication(), "汇报不存在或已删除!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
			} else {
				ToastUtil.showToast(mappContext, baseResult.getMsg());
			}
		}
	}

	private void filllist_report() {
		if (reportAdapter == null) {
			reportAdapter = new ReportInfoAdapter(this, reportinfo.getreply_list());
			reportAdapter.setplimgClickListener(plimgclicklistener);
			reportAdapter.setnote_names(note_names);
			listview.setAdapter(reportAdapter);
		} else {
			reportAdapter.setListData(reportinfo.getreply_list());
			reportAdapter.notifyDataSetChanged();
		}
		listview.stopLoadmore();
		listview.setLoadmoreable(false);
	}

	private void calculatenum() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float desity = dm.density;
		// Columns = (width − 80dp) / 46dp, each rounded to whole pixels. For example, 1080px at
		// density 3.0 gives (1080 − 240) / 138 = 6.
		column_num = (dm.widthPixels - ((int) (80 * desity + 0.5))) / (int) (46 * desity + 0.5);
	}
	
	private void filllist_grid1() {
		gridview.setNumColumns(column_num);
		if (adapter == null) {
			adapter = new GroupmemGridAdapter4(this, noreadusers, column_num);
			adapter.setImgListener(imglisener);
			adapter.setnote_names(note_names);
			gridview.setAdapter(adapter);
		} else {
			adapter.setUsers(noreadusers);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void filllist_grid2() {
		gridview2.setNumColumns(column_num);
		if (adapter2 == null) {
			adapter2 = new GroupmemGridAdapter4(this, readusers, column_num);
			adapter2.setImgListener(imglisener);
			adapter2.setnote_names(note_names);
			gridview2.setAdapter(adapter2);
		} else {
			adapter2.setUsers(readusers);
			adapter2.notifyDataSetChanged();
		}
	}

	public void gotohomepage(View v) {
		// Expects the view to carry a UidInfo under R.id.TAG.
		UidInfo tag = (UidInfo) v.getTag(R.id.TAG);
		Intent intent = new Intent(mContext, HomePageActivity.class);
		intent.putExtra("useridstr", tag.uid);
		startActivity(intent);
	}
	
	private View.OnClickListener plimgclicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (isNull(report_id) || "-1".equals(report_id)) {
				return;
			}
			input_bottom.setVisibility(View.VISIBLE);
			// The 200 ms delay lets the input bar become visible before it takes focus and the
			// keyboard is toggled.
			input_bottom.postDelayed(new Runnable() {  
		        @Override  
		        public void run() {
		        	et_sendmessage.setFocusable(true);  
		        	et_sendmessage.setFocusableInTouchMode(true);  
		        	et_sendmessage.requestFocus();  
		            mInputMethodManager.toggleSoftInputFromWindow(et_sendmessage.getWindowToken(), 0, 0);
		        }  
		    }, 200);
		}
	};
	private View.OnClickListener imgclicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			String imgurl = null;
			String imgurlbig = null;
			ArrayList<String> imglist = new ArrayList<String>();
			ArrayList<UpImages> upimages = reportinfo.getimages_list();
			// The viewer list is built on the first tap and then reused.
			if (imageInfoses == null) {//空
				imageInfoses = new ArrayList<ImageInfos>();
				if (upimages != null && upimages.size() > 0) {
					int pos = 0;
					for (UpImages upimage : upimages) {
						imgurl = upimage.getimgurl();
						imgurlbig = upimage.getimgurlbig();
						if (!isUploadedOssFile(imgurl)
								&& !imgurl.startsWith("file")
								&& !imgurl.startsWith("http:")) {// 本地文件
							imgurl = "file://"+imgurl;
						}
						if (!isUploadedOssFile(imgurlbig)
								&& !imgurlbig.startsWith("file")
								&& !imgurlbig.startsWith("http:")) {// 本地文件
							imgurlbig = "file://"+imgurlbig;
						}
						imageInfoses.add(getImageInfos(imageViews.size() > pos ? imageViews.get(pos) : null, imgurlbig, imgurl));
						pos++;
					}
				}
			}
			startToShowPicAnimationActivity(position, imageInfoses);
		}
	};

	private void loadmyImage(UpImages upimage, ImageView img, int i) {
		img.setVisibility(View.VISIBLE);
		String imageurl = upimage.getimgurl();
		// A missing URL leaves the view visible but with no tag and no click handler, and it is
		// not added to imageViews.
		if (isNull(imageurl)) {
			return;
		}
		if (!isUploadedOssFile(imageurl)
				&& !imageurl.startsWith("file")
				&& !imageurl.startsWith("http:")) {// 本地文件
			imageurl = "file://"+imageurl;
		} 
		ImageLoader.getInstance().displayImage(imageurl, img, newoptions, null);
		img.setTag(i);
		imageViews.add(img);
		img.setOnClickListener(imgclicklistener);
	}

	private void send_change_brodcast() {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.report.deal");
		intent.putExtra("report_id", id_n);
		intent.putExtra("is_read", 1);
		// The server's current time is sent both as create_time and current_time.
		String currenttime = reportinfo.getcurrent_time();
		intent.putExtra("create_time", currenttime);
		intent.putExtra("current_time", currenttime);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		sended_broadcast = true;
	}

	
	/**
	 * Scans the latest 200 messages of the "task_message" system conversation for ones about this
	 * report.
	 */
	private void clearunreadmsg() {
		RongIMClient.ResultCallback<List<Message>> calback = new RongIMClient.ResultCallback<List<Message>>() {

			@Override
			public void onSuccess(List<Message> messages) {
				if (messages != null && messages.size() > 0) {
					ArrayList<Integer> removelist = new ArrayList<Integer>();
					for (Message msg : messages) {
						MessageContent content = msg.getContent();
						JSONObject jsonObject = null;
						if (content instanceof TextMessage) {
							String extra = ((TextMessage)content).getExtra();
							try {
								jsonObject = new JSONObject(extra);
							} catch (Exception e) {
								continue;
							}
						}
						if (jsonObject == null) {
							continue;
						}
						// The category may arrive as a number or a string. The string form is used
						// when the numeric read gives 0.
						int category = BaseUtil.jsonget_int(jsonObject, "category");
						String strcategory = "";
						if (category != 0) {
							strcategory = String.valueOf(category);
						} else {
							strcategory = BaseUtil.jsonget_str(jsonObject, "category");
						}
						if (!"7".equals(strcategory)) {
							continue;
						}
						String scorename = BaseUtil.jsonget_str(jsonObject, "workid");
						// Messages whose workid equals report_id are deleted.
						if (report_id.equals(scorename)) {
							removelist.add(msg.getMessageId());
						}
					}
					if (removelist.size() > 0) {
						int[] intr = new int[removelist.size()];
						int index = 0;
						for (Integer inte : removelist) {
							intr[index] = inte.intValue();
							index ++;
						}
						del_msgs(intr);
					}
				}
				// Read state is broadcast after every successful lookup, even when nothing was
				// deleted. onError skips it.
				send_change_brodcast();
			}

			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
			}
		};
		// The lookup is asynchronous, and the callback may run after this screen is gone.
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, calback);
	}
	
	private void del_msgs(int[] intr) {
		RongIM.getInstance().deleteMessages(intr, null);
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		layout.refreshFailed();
	}
	
	private void deletedialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView ms = (TextView) window.findViewById(R.id.msg);
		ms.setText("确定删除汇报 ？");
		TextView can = (TextView) window.findViewById(R.id.cancel);
		can.setText("取消");
		can.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				delete();
			}
		});
	}

	/**
	 * Returns null for empty input. It returns an empty list when "ccUsers" is absent, and if
	 * parsing fails it keeps the entries read so far.
	 */
	public ArrayList<Ccpersion> changeJsonToArray(String json) {
		log_w("TaskInfo changeJsonToArray  Json = "+json);
		if (TextUtils.isEmpty(json)) {
            return null;
		}
		ArrayList<Ccpersion> cc_users = new ArrayList<Ccpersion>();
        JSONObject jsonObject;
		try {
			String ccUsers = "ccUsers";
			jsonObject = new JSONObject(json);
			if (!jsonObject.isNull(ccUsers)) {// 有抄送人
				String arrayDataStr = jsonObject.getString(ccUsers);
				JSONArray arrayData = new JSONArray(arrayDataStr);
				int length = arrayData.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = arrayData.getJSONObject(i);
					Ccpersion ccpersion = new Ccpersion(object);
					cc_users.add(ccpersion);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cc_users;
	}
	/**
	 * "success" hides the bar again after 1.5 seconds. Any value other than fail, sending or
	 * success hides it at once.
	 */
	private void setSendingStatus(String str) {
		if ("fail".equals(str)) {
			sendstatuslay.setBackgroundColor(0xffffadad);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("发布失败");
		} else if ("sending".equals(str)) {
			sendstatuslay.setBackgroundColor(0xffff9310);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setVisibility(View.GONE);
			sendstatustxt.setText("发布中...");
		} else if ("success".equals(str)) {
			sendstatuslay.setBackgroundColor(0xff12b594);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("发布成功");
			mHandler.postDelayed(runnable4, 1500);
		} else {
			sendstatuslay.setVisibility(View.GONE);
		}
	}

	private void showSpanPopupMenu(String spanbale, int i_type) {
		if (mSpanPopupMenu == null) {
			mSpanPopupMenu = new SpanablePopupMenu(this);
		}
		if (i_type == 1) {//数字号码
			mSpanPopupMenu.setSpantext(spanbale);
			// A number starting with 1 and longer than 10 digits gets the mobile wording.
			if (spanbale.startsWith("1") && spanbale.length() > 10) {
				mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
			} else {
				mSpanPopupMenu.setMaybetext("可能是一个电话号码或盯盯号，您可以:");
			}
			// 0 and 8 are View.VISIBLE and View.GONE.
			mSpanPopupMenu.setbt1visable(0);
			mSpanPopupMenu.setbt2visable(0);
			mSpanPopupMenu.setbt1type(1);
			mSpanPopupMenu.setbt2type(2);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		} else if (i_type == 2) {//电话号码
			mSpanPopupMenu.setSpantext(spanbale);
			mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
			mSpanPopupMenu.setbt1visable(8);
			mSpanPopupMenu.setbt2visable(8);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}
		mSpanPopupMenu.show();
	}
	
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only empty text disables sending. Whitespace is caught in sendreply.
			if (s.length() == 0) {
				btn_send.setEnabled(false);
			} else {
				btn_send.setEnabled(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
}
