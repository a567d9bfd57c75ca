/*
 * Shows which of the phone's own contacts are registered users and lets the user pick some of
 * them. After READ_CONTACTS is granted, getPhoneContactsTask reads mobile numbers off the UI
 * thread into mContactsNumber. onPostExecute calls getContactInfo, which sends all entries to the
 * server in one request with id 170. callBackForServerSucess builds the main adapter from the
 * reply, and the search panel filters the same userList into a second adapter. Selection clicks
 * from either adapter reach oneUserSel, which passes them to the host activity's
 * MyGroupSelListener and may show a one-time SMS notice.
 */
package org.lanvavo.dingwork.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.MyContactListRecyderAdapter;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.interface2.MyGroupSelListener;
import org.lanvavo.dingwork.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.LoadAnimationUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class MyContactsFragment extends BaseFragment implements MyChangeSelListener
{

	private XRecyclerView mrecyclerView;
	private EditText exittxt;
	private TextView title_text;
	private View search_cancel;
	private View mainLayout;
	private View search_layout2;
	private RecyclerView search_list;
	private CharacterParser characterParser;

	/**
	 * Search results. When the search text is empty this is the same list object as userList.
	 */
	private ArrayList<SimpleUser> filterDateList;

	private MyContactListRecyderAdapter adapter;
	private MyContactListRecyderAdapter adapter_search;
	private ImageButton back;

	private SimpleUser addclient;
	protected InputMethodManager mInputMethodManager;
	private int maxnum;

	/**
	 * Read from the arguments in setListener and passed to both adapters; the value 2 also makes
	 * the back button pop the whole back stack.
	 */
	private int list_type = 0;
	private int choiceType = 0;
	/**
	 * Server reply for request 170: the contacts matched against registered users. It is the
	 * source for both the main list and search filtering.
	 */
	private ArrayList<SimpleUser> userList;

	private ProgressBar progressbar;
	private View search_lay;
	private View emptyview;
	private TextView emptyview2;
	private boolean backfinish;

	/**
	 * Ids passed in by the caller through sethaved_ids. Each adapter gets them only when they are
	 * set before that adapter is created.
	 */
	private ArrayList<String> haved_ids;
	/**
	 * Shared selection list given to both adapters. deleteListener fills it in place, so it must
	 * be set through setseled_list before a deletion arrives.
	 */
	private ArrayList<SimpleUser> userselList;
	private MyGroupSelListener myListener;
	private ArrayList<String> filterUidList;
	private String filter_sel_str;

	private AlertDialog dlg;
	private boolean phonebook_show_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, and the two list views are used only after
		// super.onCreate returns. This relies on the base class having found them by then.
		setContentView(R.layout.frag_mycontact);
		super.onCreate(savedInstanceState);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		this.mrecyclerView.setLayoutManager(manager);
		LinearLayoutManager manager2 = new LinearLayoutManager(getActivity());
		manager2.setOrientation(LinearLayoutManager.VERTICAL);
		search_list.setLayoutManager(manager2);

		// Request code 100 ties this request to the check in onRequestPermissionsResult. Without
		// the permission, no contacts are read.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 100);
		}
		else
		{
			// 加载任务
			new getPhoneContactsTask().execute();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		if (requestCode == 100)
		{
			// On denial the task is skipped, but getPhoneContactsDone still runs. Its empty
			// mContactsNumber makes getContactInfo show the empty view instead of leaving the
			// progress bar up.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{ // Permission Granted
				// 加载任务
				new getPhoneContactsTask().execute();

			}
			else
			{
				// 获取手机通讯录完成
				getPhoneContactsDone();
			}
			return;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void setseled_list(ArrayList<SimpleUser> userselList)
	{
		this.userselList = userselList;
	}

	public void sethaved_ids(ArrayList<String> haved_ids)
	{
		this.haved_ids = haved_ids;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement MyGroupSelListener, or this cast throws
		// ClassCastException on attach.
		myListener = (MyGroupSelListener) activity;
		mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		initBroadCast();
		setDeleteListener(this.deleteListener);
	}

	@Override
	public void onDestroy()
	{
		log_w("onDestroy  MyContactsFragment");
		// A dialog still showing when the fragment is destroyed is dismissed, and the reference is
		// dropped.
		if (this.dlg != null && this.dlg.isShowing())
		{
			this.dlg.dismiss();
		}
		this.dlg = null;
		super.onDestroy();
	}

	private void getPhoneContactsDone()
	{
		getContactInfo();
	}

	private void getPhoneContacts()
	{
		ContentResolver resolver = getActivity().getContentResolver();
		String[] PHONES_PROJECTION = new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER };
		// Rows are sorted by the provider's sort_key. Each entry added here keeps that order, so
		// the server receives the numbers in contact-list order.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, "sort_key COLLATE LOCALIZED asc");
		try
		{
		if (null != phoneCursor && phoneCursor.getCount() > 0)
		{

			phoneCursor.moveToFirst();
			// Inside do-while, a continue jumps to the moveToNext() test, so a skipped row still
			// moves the cursor forward.
			do
			{
				String phoneNumber = phoneCursor.getString(2);
				if (isNull(phoneNumber))
				{
					continue;
				}
				// Normalises to a bare mainland mobile number. For example, "+86 139-1234-5678"
				// loses "+86", then the space, then the dashes, and becomes "13912345678": 11
				// digits starting with 1, so it is kept. Landlines and short codes fail the check
				// below.
				phoneNumber = phoneNumber.startsWith("+86") ? phoneNumber.substring(3) : phoneNumber;
				phoneNumber = phoneNumber.replace(" ", "");
				phoneNumber = phoneNumber.replace("-", "");

				if (phoneNumber.length() != 11 || !phoneNumber.startsWith("1"))
				{
					continue;
				}
				String contactName = phoneCursor.getString(1);
				if (isNull(contactName))
				{
					continue;
				}

				// Commas separate entries and pipes separate fields in the string sent by
				// getContactInfo, so both are removed from the name. A name containing them would
				// otherwise break the parsing.
				contactName=contactName.replace(",", "");
				contactName=contactName.replace("|", "");
				// Each entry is "name|number|" followed by the parser's getSelling output for the
				// name.
				contactName = contactName + "|" + phoneNumber + "|" + this.characterParser.getSelling(contactName);
				this.mContactsNumber.add(contactName);

			}
			while (phoneCursor.moveToNext());
		}
		}
		finally
		{
			if (phoneCursor != null)
			{
				phoneCursor.close();
			}
		}

	}

	private ArrayList<String> mContactsNumber = new ArrayList<>();
	private boolean getcontactd = false;

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * Runs getPhoneContacts off the UI thread, then calls getPhoneContactsDone on the UI thread.
	 * mContactsNumber is therefore complete before the request is built.
	 */
	private class getPhoneContactsTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// characterParser is set here, before getPhoneContacts uses it.
			characterParser = CharacterParser.getInstance();
			getPhoneContacts();
			return null;

		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected void onPostExecute(Void result)
		{
			// 获取手机通讯录完成
			getPhoneContactsDone();
		}

	}

	public void getContactInfo()
	{
		// An empty list means there was no permission or no valid mobile number, so no request is
		// sent and the empty view is shown.
		if (this.mContactsNumber == null || this.mContactsNumber.size() == 0)
		{

			progressbar.setVisibility(View.GONE);
			emptyview.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.GONE);
			return;
		}
		String url = addSysWebService("system_service.php?action=get_phoneuser_list");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		// All entries go in one comma-joined parameter, for example "A|13912345678|…,B|…".
		params.put("phone", listToString(mContactsNumber));
		params.put("order_mode", "1");

		// The id 170 is how every callback below recognises this request. Each item in the reply's
		// object list is parsed into a SimpleUser.
		HttpRequest req = new HttpRequest(170, url, params)
		{

			@Override
			public Object parse(JSONObject jString) throws DataParseException
			{
				return new MResult<SimpleUser>(jString)
				{
					@Override
					public SimpleUser parse(JSONObject json) throws DataParseException
					{
						return new SimpleUser(json);
					}
				};
			}
		};
		getDataFromServer(req);
	}

	public String listToString(ArrayList<String> pArray)
	{
		// A null list gives null, and an empty list gives "". The first element is written bare
		// and each later one is preceded by a comma: ["x","y","z"] becomes "x,y,z".
		if (pArray == null)
			return null;
		StringBuilder result = new StringBuilder();
		boolean firstIndex = false;
		for (String string : pArray)
		{
			if (!firstIndex)
			{
				result.append(string);
				firstIndex = true;
			}
			else
				result.append(",").append(string);
		}
		return result.toString();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult resultO)
	{
		if (request.getId() == 170)
		{
			userList = ((MResult<SimpleUser>) resultO).getObjects();
			if (userList == null || userList.size() == 0)
			{
				emptyview2.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyview2.setVisibility(View.GONE);
				// Contacts with no client id, or client id "0", are marked with is_added 100.
				// These are the same cases that oneUserSel treats as unregistered.
				for (SimpleUser item : userList)
				{
					if (isNull(item.getClient_id()) || "0".equals(item.getClient_id()))
					{
						item.setis_added(100);
					}
				}
			}
			// The adapter is built only on the first reply, with the optional settings from the
			// arguments. Later replies only swap its list.
			if (adapter == null)
			{

				adapter = new MyContactListRecyderAdapter(getActivity(), userList, list_type, this.choiceType);
				adapter.setSeledListener(this);
				adapter.setuserselList(userselList);
				if (haved_ids != null)
				{
					adapter.setHavedUserId(haved_ids);
				}
				if (filterUidList != null && filterUidList.size() > 0)
				{
					adapter.setfilterUserid(filterUidList);
				}

				if (maxnum > 0)
					adapter.setMaxNum(maxnum);
				if (!isNull(filter_sel_str))
					adapter.setfilter_sel_str(filter_sel_str);

				mrecyclerView.setAdapter(adapter);

				adapter.setaddlisener(addlistener);
				adapter.setyaoqlisener(yaoqlistener);
			}
			else
			{
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}

			// 保存头像地址
			if (userList != null && userList.size() > 0)
			{
				String avater_key;
				for (SimpleUser item : userList)
				{
					// Avatars are cached under "avatar_pb_" plus the client id, but only for
					// contacts that have a real client id.
					if (!isNull(item.getAvatar()) && !isNull(item.getClient_id()) && !"0".equals(item.getClient_id()))
					{
						avater_key = "avatar_pb_" + item.getClient_id();
						PreferenceUtil.putString2(mappContext, avater_key, item.getAvatar());
					}

				}
			}

		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult resultO)
	{
		if (request.getId() == 170)
		{
			ToastUtil.showToast(mappContext, resultO.getMsg());
		}
	}

	@Override
	protected void callBackForGetDataFailed(int stateCode, int id)
	{
		// The base handling runs first, then the contact-specific toast.
		super.callBackForGetDataFailed(stateCode, id);
		if (id == 170)
		{
			ToastUtil.showToast(mappContext, "获取通讯录信息失败");
		}

	}

	@Override
	protected void findView()
	{
		mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.contact_listview);
		progressbar = (ProgressBar) rootView.findViewById(R.id.progress);
		title_text = (TextView) rootView.findViewById(R.id.title_text);
		exittxt = (EditText) rootView.findViewById(R.id.exittxt);
		back = (ImageButton) rootView.findViewById(R.id.button_title_left);
		emptyview = rootView.findViewById(R.id.emptyview);
		emptyview2 = (TextView) rootView.findViewById(R.id.emptytxt);
		mainLayout = rootView.findViewById(R.id.mainLayout);
		search_layout2 = rootView.findViewById(R.id.search_layout2);
		search_list = (RecyclerView) rootView.findViewById(R.id.search_list);
		search_cancel = rootView.findViewById(R.id.search_cancel);
		search_lay = rootView.findViewById(R.id.search_lay);

	}

	@Override
	protected void setListener()
	{

		if (getArguments() != null)
		{
			// These defaults apply only when arguments exist. With no arguments, choiceType stays
			// at its field value 0 and maxnum stays 0, which the adapters treat as not set.
			this.list_type = getArguments().getInt("list_type", 0);
			this.choiceType = getArguments().getInt("choiceType", 2);
			backfinish = getArguments().getBoolean("backfinish", false);
			filterUidList = getArguments().getStringArrayList("filterUidList");
			filter_sel_str = getArguments().getString("filter_sel_str");
			maxnum = getArguments().getInt("maxnum", 0);
			this.phonebook_show_dialog = getArguments().getBoolean("phonebook_show_dialog", false);

			boolean for_location = getArguments().getBoolean("for_location", false);
			if (for_location)
			{
				// 743 员工地图
				BaseUtil.setUmengEvent(mappContext, "743_peoplelocation_selectcontact");
			}

		}

		back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Both branches can run: with backfinish true and list_type 2, the activity
				// finishes and the back stack is popped.
				if (backfinish)
				{
					getActivity().finish();
				}
				if (list_type == 2)
				{
					getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		});

		search_lay.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				LoadAnimationUtils.getInstance(getActivity());
				// Clicks during a running slide animation are ignored, so panels cannot start a
				// new slide mid-animation.
				if (LoadAnimationUtils.isAnimatinFinish() == false)
				{
					return;
				}
				search_layout2.setVisibility(View.VISIBLE);
				LoadAnimationUtils.getInstance(getActivity());
				mainLayout.startAnimation(LoadAnimationUtils.getLeftOutAnimation());
				search_layout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in));
				// Focus and the soft keyboard wait 300 ms, so they start after the panel has slid
				// in.
				search_lay.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						exittxt.requestFocus();
						mInputMethodManager.showSoftInput(exittxt, 0);
					}
				}, 300);
			}
		});

		search_cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				LoadAnimationUtils.getInstance(getActivity());
				if (LoadAnimationUtils.isAnimatinFinish() == false)
				{
					return;
				}
				hideInputMethod();
				// Clearing the text fires the watcher, so filterData("") runs and hides the search
				// list.
				exittxt.setText("");
				LoadAnimationUtils.getInstance(getActivity());
				mainLayout.startAnimation(LoadAnimationUtils.getLeftInAnimation());
				search_layout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
				// The panel is set to GONE only after the 300 ms right_out animation, so the
				// slide-out stays visible.
				search_layout2.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						search_layout2.setVisibility(View.GONE);
					}
				}, 300);
				// The main list is redrawn when returning from search.
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		});

		exittxt.addTextChangedListener(watcher);

		// Returning true consumes every touch on the search panel, so touches do not reach the
		// main layout beneath it.
		search_layout2.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				return true;
			}
		});

		mrecyclerView.setLoadingMoreEnabled(false);
		mrecyclerView.setPullRefreshEnabled(false);
	}

	private void hideInputMethod()
	{
		// peekDecorView can return null before the window has a decor view. In that case there is
		// no token to hide the keyboard with.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null)
		{
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req)
	{
		// While request 170 is running, the progress bar takes the list's place. callAfterDataBack
		// reverses this when the request ends.
		if (req.getId() == 170)
		{
			progressbar.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req)
	{
		if (req.getId() == 170)
		{
			progressbar.setVisibility(View.GONE);
			mrecyclerView.setVisibility(View.VISIBLE);
		}
	}

	private void filterData(String filterStr)
	{
		// A fresh list is built on every call, so the search adapter never holds an old result
		// list.
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();
		if (userList == null || userList.size() == 0)
		{
			showfilter = false;
			return;
		}

		// Empty text shows no search results: the search list is made INVISIBLE, and
		// filterDateList points at the full userList.
		if (TextUtils.isEmpty(filterStr))
		{
			filterDateList = userList;
			showfilter = false;
			search_list.setVisibility(View.INVISIBLE);
		}
		else
		{
			String sortName;
			for (SimpleUser sortModel : userList)
			{

				sortName = sortModel.getuser_nickname();
				String sortPingYin = sortModel.getCharindex().toLowerCase();

				// A user matches if the nickname contains the text, or if the lowercased charindex
				// starts with the lowercased text or contains the text as typed. For example, "zh"
				// matches a charindex of "ZHANGSAN" through the startsWith test, because it is
				// compared as "zhangsan".
				if (sortName.indexOf(filterStr.toString()) != -1 || sortPingYin.startsWith(filterStr.toString().toLowerCase()) || sortName.contains(filterStr) || sortPingYin.contains(filterStr))
				{
					filterDateList.add(sortModel);
				}
			}
			showfilter = true;
			search_list.setVisibility(View.VISIBLE);
		}

		// The search adapter is created once, on the first filter, with the same settings and
		// listeners as the main adapter. After that only its list is swapped.
		if (adapter_search != null)
		{
			adapter_search.setList(filterDateList);
			adapter_search.notifyDataSetChanged();
		}
		else
		{
			adapter_search = new MyContactListRecyderAdapter(getActivity(), filterDateList, list_type, this.choiceType);
			adapter_search.setSeledListener(this);
			adapter_search.setuserselList(userselList);
			if (haved_ids != null)
			{
				adapter_search.setHavedUserId(haved_ids);
			}
			if (filterUidList != null && filterUidList.size() > 0)
			{
				adapter_search.setfilterUserid(filterUidList);
			}

			if (maxnum > 0)
				adapter_search.setMaxNum(maxnum);
			if (!isNull(filter_sel_str))
				adapter_search.setfilter_sel_str(filter_sel_str);

			search_list.setAdapter(adapter_search);

			adapter_search.setaddlisener(addlistener);
			adapter_search.setyaoqlisener(yaoqlistener);
		}
	}

	private boolean showfilter = false;

	private int adapter_list_type = 0;

	/**
	 * Filtering runs again on every change to the search text.
	 */
	private TextWatcher watcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};
	private OnClickListener addlistener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The clicked view's tag is expected to hold its SimpleUser. It is kept in addclient
			// and passed to InviteToTeam.
			addclient = (SimpleUser) v.getTag();
			InviteToTeam(addclient);
		}
	};
	private OnClickListener yaoqlistener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			SimpleUser su = (SimpleUser) v.getTag();
			// Opens an SMS composer addressed to the contact's mobile number. The body is the
			// invite text from the system init info.
			Uri uri = Uri.fromParts("smsto", su.getmobile(), null);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", getSysInitInfo().getSys_msg_invite());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	/**
	 * Returns true when the back press has been handled here: the search panel is closed, or a
	 * back press during an animation is ignored. It returns false when no search panel is open,
	 * leaving the back press to the caller.
	 */
	public boolean onBackPressed()
	{
		if (search_layout2.getVisibility() == View.VISIBLE)
		{
			LoadAnimationUtils.getInstance(getActivity());
			if (LoadAnimationUtils.isAnimatinFinish() == false)
			{
				return true;
			}
			hideInputMethod();
			exittxt.setText("");
			LoadAnimationUtils.getInstance(getActivity());
			mainLayout.startAnimation(LoadAnimationUtils.getLeftInAnimation());
			search_layout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
			search_layout2.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					search_layout2.setVisibility(View.GONE);
				}
			}, 300);
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public void InviteToTeam(SimpleUser item)
	{
	}

	/**
	 * Pushes a new selection list to whichever adapters exist and redraws both, so the main list
	 * and the search results show the same selection.
	 */
	public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> userselList)
	{
		if (adapter != null)
		{
			adapter.setuserselList(userselList);
			adapter.notifyDataSetChanged();
		}
		if (adapter_search != null)
		{
			adapter_search.setuserselList(userselList);
			adapter_search.notifyDataSetChanged();
		}
	}

	@Override
	public void allUsersel(Group seledgp)
	{

	}

	@Override
	public void oneUserSel(boolean combineuser, int position)
	{
		// The activity is always notified first. What follows only decides whether to show the SMS
		// notice.
		myListener.oneUserSel(combineuser, position);

		// The notice needs all of these: combineuser, the phonebook_show_dialog argument, and no
		// "phonebook_show_dialog" preference yet. Setting the preference before showing the dialog
		// means the notice appears only once.
		if (combineuser && this.phonebook_show_dialog && !PreferenceUtil.getBoolean2(mappContext, "phonebook_show_dialog"))
		{
			// A position past the end of userselList is ignored.
			if (position >= userselList.size())
			{
				return;
			}
			SimpleUser seled = userselList.get(position);
			String clientid = seled.getClient_id();
			if (isNull(clientid) || "0".equals(clientid))
			{
				PreferenceUtil.putBoolean2(mappContext, "phonebook_show_dialog", true);
				phonebook_show_dialog();
			}
		}

	}

	/**
	 * 取消已选的接口
	 */
	private SelFragmentUsersDeleteListener deleteListener = new SelFragmentUsersDeleteListener()
	{

		// Copies the new entries into the existing userselList object instead of replacing it, so
		// holders of that same object see the change. Nothing happens until the main adapter
		// exists and a selection list has been set.
		@Override
		public void onUserChange(ArrayList<SimpleUser> list)
		{
			if (adapter != null)
			{
				if (userselList != null)
				{
					userselList.clear();
					for (SimpleUser item : list)
					{
						userselList.add(item);
					}
					adapter.setuserselList(userselList);
					adapter.notifyDataSetChanged();
				}
			}

		}
	};

	private void phonebook_show_dialog()
	{
		// The dialog is kept in dlg so onDestroy can dismiss it. Its content is set on the window
		// after show(), so dialog_ok's layout fills the dialog and its msg and ok views can be
		// found.
		dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_ok);
		TextView txtinfo = (TextView) window.findViewById(R.id.msg);
		txtinfo.setText("未注册盯盯的用户，将以短信形式通知到对方");
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("知道了");
		ok.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
	}

}
