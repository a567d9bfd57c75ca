/*
 * Lets the user write a work item, pick executors, copy recipients and reminder times, and post it
 * to the server's add_task action. Intent extras name the sender, target group and start day, and
 * onCreate turns them into workInfoBundle, taking group members from the local store or, when none
 * are stored, from the network. SendworkFragment holds the text. WorkInfoSetFragment gets
 * workInfoBundle as its arguments, and saveWorkInfo swaps in the fragment's result bundle.
 * submitWork reads that bundle back into fields and builds the request; a successful post is
 * stored, broadcast and closes the activity.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.lanvavo.dingwork.Analytics;
import org.lanvavo.dingwork.ApiResponse;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.ListResponse;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupMemberStore;
import org.lanvavo.dingwork.db.WorkRecordStore;
import org.lanvavo.dingwork.util.DateUtils;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.PeriodSummary;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.fragment.SendworkFragment;
import org.lanvavo.dingwork.fragment.SendworkFragmentListener;
import org.lanvavo.dingwork.fragment.WorkInfoListener;
import org.lanvavo.dingwork.fragment.WorkInfoSetFragment;

import xtom.frame.http.HttpRequest;

public class SendworkActivity extends BaseFragmentActivity implements
		SendworkFragmentListener, WorkInfoListener {

	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Shared state with WorkInfoSetFragment under keys such as "exeuserList", "ccuserList",
	 * "startday", "starttime" and the time keys read in restoreTimeSettings; submitWork takes
	 * people and times only from here.
	 */
	private Bundle workInfoBundle; // 工作信息

	private Group group;
	/**
	 * Epoch milliseconds; zero means not set, and submitWork then sends default times.
	 */
	private long startTime = 0, endTime = 0;
	private long sumTime = 0;
	/**
	 * Together with sumTime these switches decide which time parameters submitWork sends and
	 * whether reminders are restarted after a post.
	 */
	private boolean endEnabled = false, summaryEnabled = false;
	/**
	 * Index into periodSummaries whose value is sent as period_summary_val when a summary reminder
	 * is on.
	 */
	private int summaryIndex;
	private boolean voiceWork, sendToAll, sendToGroup, isGroupSend;

	private String content;
	private String entry, startDay;
	private String executorId, executorName, executorAvatar;
	/**
	 * Executor uids followed by copy uids from the last submit, saved only after a successful
	 * post.
	 */
	private String sendToId, ccName, ccAvatar, lastSendUids;
	private String workgroupId;

	private ArrayList<PeriodSummary> periodSummaries;
	/**
	 * Replaced outright, not just edited, by the member store, the member request and
	 * restoreUserLists.
	 */
	private ArrayList<SimpleUser> executors = new ArrayList<SimpleUser>(); // 工作执行者
	private ArrayList<SimpleUser> ccUsers = new ArrayList<SimpleUser>(); // 抄送人名单

	private ArrayList<WorkList> sentWorks; // 返回的工作
	private WorkRecordStore workRecordStore;

	/**
	 * Format for each time value posted in submitWork other than the literal "0".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Ids that handleResult, onError, showErrorMessage and onRetry switch on to tell the two
	 * requests apart.
	 */
	public static final int __POST_NEW_WORK = 53, __GET_GROUP_MEMBER_LIST = 123;
	
	/**
	 * Missing keys fall back to zero or false, which submitWork treats as no reminder and no
	 * explicit start or end.
	 */
	private void restoreTimeSettings(Bundle bundle) {
		sumTime = bundle.getLong("sumtime", 0);
		summaryIndex = bundle.getInt("zj_pl", 0);
		summaryEnabled = bundle.getBoolean("zj_on", false);

		startTime = bundle.getLong("starttime", 0);
		endTime = bundle.getLong("endtime", 0);
		endEnabled = bundle.getBoolean("end_on", false);
	}

	/**
	 * The lists last returned by WorkInfoSetFragment replace those built in onCreate.
	 */
	@SuppressWarnings("unchecked")
	private void restoreUserLists(Bundle bundle) {
		executors = bundle.getParcelableArrayList("exeuserList");
		ccUsers = bundle.getParcelableArrayList("ccuserList");
	}

	/**
	 * The "SendworkFragment" tag is how handleBackPressed and submitWork find it to read the typed
	 * text.
	 */
	private void addSendworkFragment() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		SendworkFragment workFragment = new SendworkFragment();
		Bundle args = new Bundle();
		args.putBoolean("voicework", voiceWork);
		args.putString("content", content);
		workFragment.setArguments(args);
		transaction.replace(R.id.fragment_container, workFragment,
				"SendworkFragment");
		transaction.commit();
	}

	/**
	 * The reply reaches handleResult under __GET_GROUP_MEMBER_LIST.
	 */
	private void loadGroupMembers() {
		String url = buildUrl("system_service.php?action=get_workgroup_member_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("workgroup_id", workgroupId);

		GroupMemberRequest request = new GroupMemberRequest(this,
				__GET_GROUP_MEMBER_LIST, url, params);

		executeTask(request);
	}

	/**
	 * The broadcastManager field is created on first use here and reused afterwards.
	 */
	private void broadcastNewWork() {
		Intent broadcast = new Intent();
		broadcast
				.setAction("org.lanvavo.dingwork.newworksend");
		broadcast.putExtra("sendwork", sentWorks);

		if (broadcastManager == null)
			broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * A post stores and announces the new work and then closes; a member list refreshes the people
	 * in workInfoBundle.
	 */
	@Override
	public void handleResult(HttpRequest task, ApiResponse response) {
		User user = getUser();
		String uid = user.getId();
		switch (task.getId()) {
		case __POST_NEW_WORK:
			xtom.frame.util.ToastUtil.showToast(getApplication(), "发布成功!");
			boolean reminderSet = false;
			// Reminders restart only if a summary reminder with a time is on or an end reminder is
			// on.
			if ((sumTime != 0 && summaryEnabled) || endEnabled) {
				reminderSet = true;
			}
			if (reminderSet) { // 如果设置了提醒，启动已设置提醒
				getApp().startReminders();
			}
			sentWorks = ((ListResponse) response).getObjects();
			workRecordStore = WorkRecordStore.getInstance(this, uid);
			workRecordStore.saveWorks(sentWorks, uid);
			// Clears the saved draft so the next compose screen does not reload text that has now
			// been posted.
			xtom.frame.util.PreferenceUtil.putString2(getApp(), "lastsendwork_txt", "");
			broadcastNewWork();
			// Only the first returned work is recorded as the last sent one, with the lastSendUids
			// built in submitWork.
			if (sentWorks != null && sentWorks.size() > 0) {
				WorkList w = sentWorks.get(0);
				getApp().saveLastSendWork(String.valueOf(w.id), w.content, w.startTime,
						w.endTime);
				getApp().saveLastSendUids(lastSendUids);
			}
			finish();
			break;
		case __GET_GROUP_MEMBER_LIST:
			executors = ((ListResponse) response).getObjects();
			if (executors != null && executors.size() > 0) {
				boolean containsSelf = false;
				int index = 0;
				// The loop breaks before removing, so the list is not changed mid-iteration; only
				// the first entry with the sender's uid is removed.
				for (SimpleUser item : executors) {
					if (item.getUid().equals(uid)) {
						containsSelf = true;
						break;
					}
					++index;
				}
				if (containsSelf) {
					executors.remove(index);
				}
				// Executors exclude the sender, who joins the copy list instead unless already in
				// it.
				workInfoBundle.putParcelableArrayList("exeuserList",
						executors);
				// 把自己加入ccusers
				SimpleUser userMe = new SimpleUser(user.getId(), user
						.getNickname(), user.getAvatar(), false, 0);
				boolean meInCc = false;
				for (SimpleUser item : ccUsers) {
					if (uid.equals(item.getUid())) {
						meInCc = true;
						break;
					}
				}
				if (!meInCc) {
					ccUsers.add(userMe);
				}
				workInfoBundle.putParcelableArrayList("ccuserList", ccUsers);
			} else { // list == null || listsize == 0
				// With no members returned, the bundle is rebuilt holding only the intent's single
				// executor, if any, and the start day; copy list and start time put there earlier
				// are not carried over.
				workInfoBundle = new Bundle();
				if (!isNull(executorId)) {
					SimpleUser u = new SimpleUser(executorId, executorName,
							executorAvatar, false, 0);
					executors = new ArrayList<SimpleUser>();
					executors.add(u);
					workInfoBundle.putParcelableArrayList("exeuserList",
							executors);
				}
				workInfoBundle.putString("startday", startDay);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Both request ids show the same wait dialog; other ids are ignored.
	 */
	@Override
	protected void onError(HttpRequest task) {
		switch (task.getId()) {
		case __POST_NEW_WORK:
			showProgressDialog("请稍后");
			break;
		case __GET_GROUP_MEMBER_LIST:
			showProgressDialog("请稍后");
			break;

		default:
			break;
		}
	}

	@Override
	public void showErrorMessage(HttpRequest task, ApiResponse response) {
		switch (task.getId()) {
		case __POST_NEW_WORK:
			xtom.frame.util.ToastUtil.showToast(getApplication(), response.getMsg());
			break;
		case __GET_GROUP_MEMBER_LIST:
			xtom.frame.util.ToastUtil.showToast(getApplication(), response.getMsg());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRetry(HttpRequest task) {
		switch (task.getId()) {
		case __POST_NEW_WORK:
			cancelProgressDialog();
			break;
		case __GET_GROUP_MEMBER_LIST:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPrepare() {

	}

	@Override
	protected boolean allowsReentry() {
		return false;
	}

	/**
	 * With WorkInfoSetFragment on the back stack, back saves its settings and pops the whole
	 * stack; otherwise it leaves, first storing any typed text as a draft, and returns false only
	 * when SendworkFragment is absent.
	 */
	@Override
	protected boolean handleBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) { // 从WorkInfoSetFragment返回
			// Must run before the pop, while the fragment can still be found by its tag.
			saveWorkInfo(); // 返回前需要保存工作信息
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return true;
		} else {

			Fragment fragment = fm.findFragmentByTag("SendworkFragment");
			if (fragment != null) {
				if (fragment instanceof SendworkFragment) {
					SendworkFragment workFragment = (SendworkFragment) fragment;
					String input = workFragment.getInputText();
					// Empty input finishes without writing, so an earlier draft is kept.
					if (isNull(input)) {
						finish();
						return true;
					}
					xtom.frame.util.PreferenceUtil.putString2(getApp(), "lastsendwork_txt",
							input);
					finish();
					return true;
				}
			}

			return false;
		}
	}

	@Override
	protected void loadIntentExtras() {
		voiceWork = mIntent.getBooleanExtra("voicework", false);
		sendToAll = mIntent.getBooleanExtra("sendtota", false);
		sendToGroup = mIntent.getBooleanExtra("sendtogroup", false);

		group = mIntent.getParcelableExtra("sendgroupinfo");
		entry = mIntent.getStringExtra("entry");
		startDay = mIntent.getStringExtra("startday");
		content = mIntent.getStringExtra("content");

		// The group id comes from the group object if present, else from the "groupid" extra, also
		// kept as sendToId.
		if (sendToGroup) {
			if (group != null) {
				workgroupId = group.getId();
			} else {
				sendToId = mIntent.getStringExtra("groupid");
				workgroupId = sendToId;
			}
			isGroupSend = true;
		}
		// 处理提前加入工作的人员
		if (!sendToAll) {
			// Without sendtota the sender is the default executor.
			User user = getUser();
			executorId = user.getId();
			executorAvatar = user.getAvatar();
			executorName = user.getNickname();
		} else { // sendtoall
			// With sendtota the named user is the executor and the sender becomes the copy
			// recipient; isGroupSend is cleared even if sendtogroup was set.
			executorId = mIntent.getStringExtra("sendtouserid");
			executorAvatar = mIntent.getStringExtra("sendtouseravatar");
			executorName = mIntent.getStringExtra("sendtousername");

			User curUser = getUser();
			sendToId = curUser.getId(); // ccid
			ccAvatar = curUser.getAvatar();
			ccName = curUser.getNickname();
			isGroupSend = false;
		}
	}

	@Override
	protected void loadSummaryOptions() {
		// submitWork indexes periodSummaries with summaryIndex.
		periodSummaries = getApp().getPeriodSummaries();
		summaryIndex = getApp().getSummaryIndex();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sendwork);
		super.onCreate(savedInstanceState);
		Boolean needLoadMembers = false;
		workInfoBundle = new Bundle();
		User user = getUser();

		if (!isNull(executorId)) {
			SimpleUser u = new SimpleUser(executorId, executorName,
					executorAvatar, false, 0);
			executors.add(u);
			workInfoBundle.putParcelableArrayList("exeuserList", executors);
		}

		if (sendToGroup) { // 工作组发布工作
			// 如果没有找到本地工作组成员名单，需要发起网络请求

			GroupMemberStore memberStore = GroupMemberStore
					.getInstance(this, user.getId());
			// A null or empty stored list sets needLoadMembers, so the network request runs below.
			executors = memberStore.getMembers(user.getId(), workgroupId);
			if (executors != null && executors.size() > 0) {
				boolean containMe = false;
				int index = 0;
				String uId = user.getId();
				for (SimpleUser item : executors) {
					if (item.getUid().equals(uId)) {
						containMe = true;
						break;
					}
					++index;
				}
				if (containMe) {
					executors.remove(index);
				}
				workInfoBundle.putParcelableArrayList("exeuserList",
						executors);
			} else {
				needLoadMembers = true; // 提交网络请求标记
			}
			// In group mode the sender is always added to the copy list.
			SimpleUser userMe = new SimpleUser(user.getId(), user
					.getNickname(), user.getAvatar(), false, 0);
			ccUsers.add(userMe);
			workInfoBundle.putParcelableArrayList("ccuserList", ccUsers);
		} else { // 不是讨论组
			// Outside group mode sendToId is set only in the sendtota case, so only then is there
			// a copy recipient.
			if (!isNull(sendToId)) {
				SimpleUser u = new SimpleUser(sendToId, ccName,
						ccAvatar, false, 0);
				ccUsers.add(u);
				workInfoBundle.putParcelableArrayList("ccuserList", ccUsers);
			}
		}

		// Sent after the bundle is seeded, since the reply edits or replaces it.
		if (needLoadMembers)
			loadGroupMembers();

		// 处理提前加入的工作的起始时间
		if (!isNull(startDay)) {
			workInfoBundle.putString("startday", startDay);
			String todayStr = DateUtils.formatDate(Calendar.getInstance());
			// A start time is stored only when compareDate returns false; the first ten characters
			// of startDay are parsed, and an unparsable value leaves startTime at zero.
			if (!DateUtils.compareDate(todayStr, startDay, 10)) {
				Calendar start = DateUtils.parseDate(startDay.substring(0, 10));
				if (start != null) {
					startTime = start.getTimeInMillis();
					workInfoBundle.putLong("starttime", startTime);
				}
			}
		}

		// Empty intent text falls back to the draft saved by handleBackPressed.
		if (isNull(content)) {
			content = xtom.frame.util.PreferenceUtil.getString2(getApp(), "lastsendwork_txt");
		}

		addSendworkFragment();

		// A missing or non-numeric entry makes parseInt throw NumberFormatException, and the event
		// is skipped.
		try {
			int _entry = Integer.parseInt(entry);
			Analytics.onEvent(mContext, "write_work", _entry);
		} catch (NumberFormatException e) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * 处理SendworkFragment发出的事件或请求
	 * 
	 * @see
	 * org.lanvavo.dingwork.fragment.SendworkFragmentListener#showWorkInfoSet()
	 */
	@Override
	public void showWorkInfoSet() {
		/*
		 * add WorkInfoSetFragment：startupday,执行人，抄送人，总结提醒，结束提醒等。
		 */
		FragmentManager manager = getSupportFragmentManager();
		// Adds rather than replaces, so SendworkFragment and its text stay underneath; the back
		// stack entry is what handleBackPressed checks.
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in, R.anim.back_left_in,
				R.anim.back_right_out);
		WorkInfoSetFragment infoSetFragment = new WorkInfoSetFragment();
		infoSetFragment.setArguments(workInfoBundle);
		transaction.add(R.id.fragment_container, infoSetFragment,
				"WorkInfoSetFragment");
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/*
	 * 发布工作
	 * 
	 * @see
	 * org.lanvavo.dingwork.fragment.SendworkFragmentListener#submitWork()
	 */
	@Override
	public void submitWork() { // 发布工作
		// Nothing is posted without text and at least one executor.
		FragmentManager manager = getSupportFragmentManager();
		String input = null;

		Fragment frg_1 = manager.findFragmentByTag("SendworkFragment");
		if (frg_1 != null) {
			if (frg_1 instanceof SendworkFragment) {
				SendworkFragment workFragment = (SendworkFragment) frg_1;
				input = workFragment.getInputText();
			}
		}

		if (isNull(input)) {
			xtom.frame.util.ToastUtil.showToast(getApplication(), "请输入内容!");
		} else {
			// Reads the bundle rather than current fields, since WorkInfoSetFragment may have
			// changed it.
			restoreTimeSettings(workInfoBundle); // 工作日处理

			restoreUserLists(workInfoBundle); // 人员处理

			if (executors.size() == 0) {
				xtom.frame.util.ToastUtil.showToast(getApplication(), "请指定执行人员!");
				return;
			} else {
				String url = buildUrl("system_service.php?action=add_task");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getToken());
				params.put("content", input);

				String uid_me = getUser().getId();
				boolean meInCc = false, meInExecutor = false;
				lastSendUids = "";
				String uids = "", phones = "";
				// Uid "0" entries become nickname|mobile|avatar strings, the rest a uid list: uids
				// 12 and 34 plus one phone user give do_uid "12,34" and one phone entry.
				for (SimpleUser item : executors) {
					if (item.getUid().equals("0")) { // 执行手机用户
						phones += item.getNickname() + "|" + item.getMobile()
								+ "|" + item.getAvatar() + ",";
					} else {
						String uid = item.getUid();
						uids += uid + ',';
						if (uid_me.equals(uid)) {
							meInExecutor = true;
						}
					}
				}

				uids = uids.endsWith(",") ? uids.substring(0, uids.length() - 1)
						: uids;
				phones = phones.endsWith(",") ? phones.substring(0,
						phones.length() - 1) : phones;

				// 处理执行人员
				if (uids.length() == 0) {
					// An empty uid list is sent as "0", an empty phone list as an empty string.
					params.put("do_uid", "0");
				} else {
					params.put("do_uid", uids);
					lastSendUids += uids;
				}
				if (phones.length() == 0) {
					params.put("do_phones", "");
				} else {
					params.put("do_phones", phones);
				}

				if (!isNull(workgroupId)) {
					params.put("workgroup_id", workgroupId);
				}

				// 处理抄送人员hear_uids/hear_phones
				if (ccUsers != null && ccUsers.size() > 0) {
					// Same split for copy recipients, reusing uids and phones.
					uids = "";
					phones = "";
					for (SimpleUser item : ccUsers) {
						if (item.getUid().equals("0")) { // 执行手机用户
							phones += item.getNickname() + "|"
									+ item.getMobile() + "|" + item.getAvatar() + ",";
						} else {
							String uid = item.getUid();
							uids += uid + ",";
							if (uid_me.equals(uid)) {
								meInCc = true;
							}
						}
					}

					// 检查自己
					if (!meInCc) {
						// The sender is appended to the copy uids only when in neither list
						// already.
						if (!meInExecutor) {
							uids += uid_me + ",";
						}
					}

					uids = uids.endsWith(",") ? uids.substring(0,
							uids.length() - 1) : uids;
					phones = phones.endsWith(",") ? phones.substring(0,
							phones.length() - 1) : phones;
					if (uids.length() == 0) {
						params.put("hear_uids", "0");
					} else {
						params.put("hear_uids", uids);

						// Executor uids "12,34" and copy uids "56,78" give lastSendUids
						// "12,34,56,78".
						if (isNull(lastSendUids)) {
							lastSendUids = uids;
						} else {
							lastSendUids += "," + uids;
						}

					}
					if (phones.length() == 0) {
						params.put("hear_phones", "");
					} else {
						params.put("hear_phones", phones);
					}

				} else { // ccUsers.size() == 0, 只有自己
					// With no copy list the sender is the copy recipient unless already an
					// executor, in which case "0" is sent.
					if (!meInExecutor) {
						params.put("hear_uids", uid_me);
					} else{
						params.put("hear_uids", "0");
					}
					params.put("hear_phones", "");
				}

				if (sumTime != 0 && summaryEnabled) {
					/*
					 * 大于0 提醒
					 */
					Calendar calendar_sum = Calendar.getInstance();
					DateUtils.initCalendar(calendar_sum);
					calendar_sum.setTimeInMillis(sumTime);
					params.put("summary_notice_time",
							dateFormat.format(calendar_sum.getTime()));
					params.put("period_summary_val",
							periodSummaries.get(summaryIndex).getValue());
				} else {
					// Without a summary reminder a default notice time is still sent, with period
					// value "0".
					Calendar calendar = Calendar.getInstance();
					DateUtils.initCalendar(calendar);
					
					// 默认总结提醒时间：按十分钟取整后向后推移
					long currentSeconds = calendar.getTimeInMillis() / 1000L;
					// Rounds down to ten minutes and adds 20, or adds 10 on an exact boundary, so
					// the notice is 10 to under 20 minutes ahead: 12:03:20 is 200 seconds over,
					// giving 12:00:00 plus 1200 seconds, 12:20:00; exactly 12:10:00 gives
					// 12:20:00.
					long overflowSeconds = currentSeconds % 600L;
					long baseTime, timePoint;
					if (overflowSeconds == 0L) {
						baseTime = currentSeconds + 600L;
						timePoint = baseTime * 1000L;
					} else {
						baseTime = currentSeconds - overflowSeconds;
						timePoint = (baseTime + 1200L) * 1000L;
					}
					calendar.setTimeInMillis(timePoint);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					params.put("summary_notice_time",
							dateFormat.format(calendar.getTime()));
					params.put("period_summary_val", "0");
				}

				// Without an end reminder the start is startTime or now, and end_time is "0".
				if (!endEnabled) {
					Calendar calendar = Calendar.getInstance();
					if (startTime != 0) {
						calendar.setTimeInMillis(startTime);
					}
					params.put("start_time",
							dateFormat.format(calendar.getTime()));
					params.put("end_time", "0");
				} else { // endEnabled 设置时间
					// With an end reminder both times are sent only when endTime is set; otherwise
					// both are "0".
					if (endTime != 0 && endEnabled) {
						Calendar calendar_end = Calendar.getInstance();
						calendar_end.setTimeInMillis(endTime);
						params.put("end_time",
								dateFormat.format(calendar_end.getTime()));

						Calendar calendar_start = Calendar.getInstance();
						calendar_start.setTimeInMillis(startTime);
						params.put("start_time",
								dateFormat.format(calendar_start.getTime()));
					} else { // endTime == 0
						params.put("start_time", "0");
						params.put("end_time", "0");
					}
				}

				// Entry defaults to "1" when the intent gave none.
				if (isNull(entry)) {
					params.put("entry", "1");
				} else {
					params.put("entry", entry);
				}
				HttpRequest requestTask = new AddTaskRequest(this,
						__POST_NEW_WORK, url, params);
				requestTask.setMethod(2);
				executeTask(requestTask);
			}

		}
	}

	@Override
	public void saveWorkInfo() {
		// Does nothing if WorkInfoSetFragment is not found, keeping the current bundle.
		FragmentManager manager = getSupportFragmentManager();
		Fragment frg_2 = manager.findFragmentByTag("WorkInfoSetFragment");
		if (frg_2 != null) {
			if (frg_2 instanceof WorkInfoSetFragment) {
				WorkInfoSetFragment infoSetFragment = (WorkInfoSetFragment) frg_2;
				workInfoBundle = infoSetFragment.buildResultBundle();
			}
		}
	}
}
