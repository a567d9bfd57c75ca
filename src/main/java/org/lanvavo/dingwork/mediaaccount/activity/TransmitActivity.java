/*
 * Lets the user repost a media article, or share a web link, to a media account with a comment,
 * emoji and @mentions. Intent extras set the mode and preview, and the emoji grid pager and
 * mention watcher feed the MentionEditText. On send, each mentioned user gets a RongIM private
 * message, then a server request records the repost. In link mode the account list is loaded
 * first: the send button either opens a chooser for a company account or posts to the user's own
 * account, and waits for the load if it is still running. The flags isClickable, hasGetedMedias
 * and waitMediaaccount coordinate that order across callbacks.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdUser;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.EventBusShareLinkSuccess;
import org.lanvavo.dingwork.mediaaccount.entity.CompanyInfo;
import org.lanvavo.dingwork.mediaaccount.entity.Event;
import org.lanvavo.dingwork.mediaaccount.entity.Friend;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaCompanyInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaContent;
import org.lanvavo.dingwork.mediaaccount.entity.MediaItemInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaPersonalInfo;
import org.lanvavo.dingwork.mediaaccount.entity.TransmitMessage;
import org.lanvavo.dingwork.mediaaccount.view.CustomViewPager;
import org.lanvavo.dingwork.mediaaccount.view.MentionEditText;
import org.lanvavo.dingwork.view.MyGridView;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rongIM.widget.provider.TransmitMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

// 转发至媒体号
public class TransmitActivity extends BaseCompatActivity implements View.OnClickListener {
	/**
	 * Pager of emoji grid pages; the page index it reports is kept in selected and used by the
	 * grid click handler to turn a cell into an emoji index.
	 */
	private CustomViewPager viewPager;
	private LinearLayout mIndicator;
	private LayoutInflater mLayoutInflater;
	private int selected;
	/**
	 * Emoji cells per page; each page adds one extra cell for delete, so a full page has 21 cells.
	 */
	private int mEmojiCountPerPage = 20;
	private MediaContent mediaContent;
	private FrameLayout mTitle;
	private TextView mButtonTitleLeft, mButtonTitleRight, mTextTitle;

	private MentionEditText mEditText;
	private RelativeLayout mBottomMenu;
	private ImageView mIvRight;
	private ImageView mIvBq;

	private ImageView at;
	private LinearLayout layout_emoji;
	/**
	 * Request code for the user selector; onActivityResult handles it through the literal case 1.
	 */
	private int REQUESTCODE = 1;
	private List<DdUser> ddUsers = new ArrayList<>();
	private TextView tv_content;
	private TextView tv_title;
	/**
	 * Blocks repeated sends: cleared when a send starts and set again only by the failure
	 * callbacks.
	 */
	private boolean isClickable = true;
	private boolean shareLink = false;
	private String mhtmlTitle = "";

	private String shareUrl = "";
	private String imageString = "";
	private AlertDialog dlg;
	private Handler handler = new Handler();
	/**
	 * Runs 800 ms after the link-share success dialog appears. It opens the personal media page,
	 * or the company page when transmitMediaId is not the current user's id, and then closes this
	 * screen.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
			Intent intent =new Intent(TransmitActivity.this,PersonalMediaActivity.class);
			if (!TextUtils.isEmpty(transmitMediaId) && !transmitMediaId.equals(getCurrentUser().getId())) {
				intent.putExtra("isBusinessMedia",true);
				intent.putExtra("businessId", transmitMediaId);
			}
			startActivity(intent);
			finish();
			
		}
	};
	private MediaAccountInfo mediaAccountInfo;
	private List<MediaItemInfo> mediaItemInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout is set before super.onCreate, so the views already exist when the base class runs
		// its setup hooks.
		setContentView(R.layout.activity_transmit);
		super.onCreate(savedInstanceState);

		AndroidEmoji.init(this);
		// initdata reads shareLink, mediaContent and the view fields, so getExras and findView
		// must already have run; the account list is fetched only in link mode.
		initdata();
		if (shareLink) {
			getMediaaccount();
		}

	}

	@Override
	protected void findView() {
		((ImageView) findViewById(R.id.line)).setVisibility(View.GONE);
		mButtonTitleLeft = (TextView) findViewById(R.id.button_title_left);
		mButtonTitleLeft.setOnClickListener(this);

		mButtonTitleRight = (TextView) findViewById(R.id.button_title_right);
		mButtonTitleRight.setOnClickListener(this);

		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextTitle.setText("转发至媒体号");

		mTitle = (FrameLayout) findViewById(R.id.title);

		mEditText = (MentionEditText) findViewById(R.id.et);
		mEditText.setOnClickListener(this);

		mIvRight = (ImageView) findViewById(R.id.iv_right);

		mIvBq = (ImageView) findViewById(R.id.iv_bq);
		mIvBq.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);

		mBottomMenu = (RelativeLayout) findViewById(R.id.bottom_menu);

		at = (ImageView) findViewById(R.id.at);
		at.setOnClickListener(this);
		layout_emoji = (LinearLayout) findViewById(R.id.layout_emoji);
		viewPager = (CustomViewPager) findViewById(R.id.vp);
		int emojiSize = AndroidEmoji.getEmojiSize();

		mIndicator = (LinearLayout) findViewById(R.id.rc_indicator);
		mLayoutInflater = LayoutInflater.from(this);
		// Rounds up: with 45 emoji, 45 / 20 = 2 plus 1 for the remainder 5, giving 3 pages.
		int emojiPageCount = emojiSize / mEmojiCountPerPage + (emojiSize % mEmojiCountPerPage != 0 ? 1 : 0);
		EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(emojiPageCount);
		viewPager.setAdapter(emojiPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Resets the old dot and highlights the new one, then stores the page for the grid
				// click handler.
				onIndicatorChanged(selected, position);
				selected = position;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setOffscreenPageLimit(1);
		initIndicator(emojiPageCount, mIndicator);
		// from is -1, so only the first dot is highlighted at start.
		onIndicatorChanged(-1, 0);

	}

	/**
	 * Adds one dot image per emoji page, in page order, so child i matches page i.
	 */
	private void initIndicator(int pageCount, LinearLayout layout) {
		for (int i = 0; i < pageCount; i++) {
			View view = mLayoutInflater.inflate(R.layout.rc_ext_indicator, (ViewGroup) null);
			ImageView imageView = (ImageView) view;
			imageView.setImageResource(R.drawable.rc_ext_indicator);
			layout.addView(imageView);
		}
	}

	private void onIndicatorChanged(int from, int to) {
		int childCount = mIndicator.getChildCount();
		// Ignores indexes past the dot count; a negative from or to skips that side.
		if (childCount > 0 && from < childCount && to < childCount) {
			if (from >= 0) {
				ImageView imFrom = (ImageView) mIndicator.getChildAt(from);
				imFrom.setImageResource(R.drawable.rc_ext_indicator);
			}

			if (to >= 0) {
				ImageView imTo = (ImageView) mIndicator.getChildAt(to);
				imTo.setImageResource(R.drawable.rc_ext_indicator_hover);
			}

		}
	}

	private class ViewHolder {
		ImageView emojiIV;
	}

	/**
	 * Grid adapter for one page, starting at emoji index and holding up to mEmojiCountPerPage
	 * emoji plus a trailing delete cell.
	 */
	private class EmojiAdapter extends BaseAdapter {

		int index;
		int count;

		public EmojiAdapter(int index, int allcount) {
			// With 45 emoji and index 40, count is min(20, 5) = 5, so the last page shows 5 emoji
			// and a delete cell.
			this.count = Math.min(mEmojiCountPerPage, allcount - index);
			this.index = index;
		}

		@Override
		public int getCount() {
			return count + 1;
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
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(TransmitActivity.this).inflate(R.layout.item_gv_emoji, null);
				holder.emojiIV = (ImageView) convertView.findViewById(R.id.iv_emoji);
				convertView.setTag(holder);
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			// The delete cell is either position 20 on a full page or the cell right after the
			// last emoji, e.g. 40 + 5 = 45 on the last page.
			if (position == mEmojiCountPerPage || index + position == AndroidEmoji.getEmojiSize()) {
				viewHolder.emojiIV.setImageResource(R.drawable.rc_icon_emoji_delete);
			} else {
				Drawable drawable = AndroidEmoji.getEmojiDrawable(parent.getContext(), index + position);
				viewHolder.emojiIV.setImageDrawable(drawable);
			}
			return convertView;
		}

	}

	private class EmojiPagerAdapter extends PagerAdapter {

		int count;

		public EmojiPagerAdapter(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(TransmitActivity.this).inflate(R.layout.gv_emoji, null);
			MyGridView gv = (MyGridView) view;
			gv.setAdapter(new EmojiAdapter(position * mEmojiCountPerPage, AndroidEmoji.getEmojiSize()));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
					// Uses the current page in selected, not this grid's position, to find the
					// emoji index; p equal to the page size or an index past the end means delete.
					int index = selected * mEmojiCountPerPage + p;

					if (p == mEmojiCountPerPage) {
						onDeleteClick();
					} else {
						if (index >= AndroidEmoji.getEmojiSize()) {
							onDeleteClick();
							return;
						}

						int code = AndroidEmoji.getEmojiCode(index);
						// toChars handles code points above the basic plane, which give two chars
						// that are joined into one string.
						char[] chars = Character.toChars(code);

						String dalCurrent = Character.toString(chars[0]);
						for (int i = 1; i < chars.length; i++) {
							dalCurrent += Character.toString(chars[i]);
						}
						onEmojiClick(dalCurrent);
					}
				}
			});
			container.addView(gv);
			return gv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild pages when the data set changes instead of
			// reusing them.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	private String transmitContent;

	private void initdata() {
		if (shareLink) {
			tv_content.setVisibility(View.VISIBLE);
			tv_title.setText("分享链接");
			tv_content.setText(mhtmlTitle);

			// In link mode the preview image falls back to a default share icon if loading fails.
			GlideApp.with(DingdingApplication.getmAppContext()).load(imageString).error(R.drawable.icon_share_link)
					.into(mIvRight);
		} else {
			tv_content.setVisibility(View.GONE);
			// Flow title wins over the plain title; if both are empty the title keeps its layout
			// text.
			if (!TextUtils.isEmpty(mediaContent.getFlowTitle())) {
				tv_title.setText(mediaContent.getFlowTitle());
			} else if (!TextUtils.isEmpty(mediaContent.getTitle())) {
				tv_title.setText(mediaContent.getTitle());
			}

			if (!TextUtils.isEmpty(mediaContent.getFlowImg())) {
				GlideApp.with(DingdingApplication.getmAppContext()).load(mediaContent.getFlowImg()).into(mIvRight);
			} else if (mediaContent.getPic() != null && mediaContent.getPic().size() > 0) { // 存在图片
				GlideApp.with(DingdingApplication.getmAppContext()).load(mediaContent.getPic().get(0)).into(mIvRight);
			} else { // 不存在图片
				mIvRight.setVisibility(View.GONE);
				tv_title.setMaxLines(3);
			}
		}

	}

	@Override
	protected void getExras() {
		mediaContent = (MediaContent) getIntent().getSerializableExtra("media");
		shareLink = getIntent().getBooleanExtra("shareLink", false);
		mhtmlTitle = getIntent().getStringExtra("mhtmlTitle");
		shareUrl = getIntent().getStringExtra("shareUrl");
		imageString = getIntent().getStringExtra("imageString");
		// A missing image extra becomes an empty string so later loads and JSON use a non-null
		// value.
		if (imageString == null) {
			imageString = "";
		}

	}

	@Override
	protected void setListener() {
		mEditText.setOnMentionInputListener(new MentionEditText.OnMentionInputListener() {

			@Override
			public void onMentionCharacterInput(String mentionText) {
				// Typing the mention character opens the same user selector as the @ button.
				inputAt();

			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {
			private int start, count;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Records where the last edit landed and how many characters it inserted, for
				// afterTextChanged.
				this.start = start;
				this.count = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String addText = editable.subSequence(start, start + count).toString();
				// If the inserted text is an emoji, the whole text is set again with emoji spans.
				// The watcher is removed meanwhile so setText does not call it again, and the
				// cursor returns to the end of the insertion.
				if (AndroidEmoji.isEmoji(addText)) {
					mEditText.removeTextChangedListener(this);
					mEditText.setText(AndroidEmoji.ensure(editable.toString()), TextView.BufferType.SPANNABLE);
					mEditText.setSelection(start + count);
					mEditText.addTextChangedListener(this);
				}
			}
		});

	}

	/**
	 * Inserts the emoji, already turned into a span, at the cursor.
	 */
	private void onEmojiClick(String dalCurrent) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(dalCurrent);
		AndroidEmoji.ensure(spannable);
		int index = mEditText.getSelectionStart();
		Editable mEdit = mEditText.getText();
		mEdit.insert(index, spannable);

	}

	private void onDeleteClick() {
		// Sends only a key-down DEL, which the EditText treats as one backspace at the cursor.
		KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		mEditText.dispatchKeyEvent(keyEventDown);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.at:
			inputAt();
			break;
		case R.id.button_title_right:
			if (isClickable) {
				if (shareLink) {
					if (hasGetedMedias) {
						// With no personal account, or with any company account, the user must
						// pick a target; only a personal account alone posts straight to the
						// user's own id.
						if (!hasMediaPersonal || hasMediaCompany) {
							TempDataUtil.getInstance().setMediaAccountInfo(mediaAccountInfo);
							Intent gotoMediaIntent = new Intent(mContext, TransmitToWhere.class);
							startActivityForResult(gotoMediaIntent, SELECT_MEDIA_REQUEST_CODE);
							overridePendingTransition(R.anim.bottom_in, R.anim.none);
						} else {
							sendTransmitMessage(getCurrentUser().getId());
							isClickable = false;
						}
					}else {
						// Account list not loaded yet: mark the wait so checkWaitMediaaccount acts
						// when the load ends, and show progress until onAfter closes it.
						waitMediaaccount = true;
						showProgressDialog("请稍候");
					}
					
				} else {
					sendTransmitMessage(getCurrentUser().getId());

					isClickable = false;
				}

			}
			break;
		case R.id.button_title_left:
			finish();
			break;
		case R.id.iv_bq:
			if (layout_emoji.getVisibility() == View.VISIBLE) {
				layout_emoji.setVisibility(View.GONE);
				mIvBq.setImageResource(R.drawable.icon_biaoqing);
				showkb();
			} else {
				// The keyboard is hidden first and the panel shown 200 ms later, so both are not
				// on screen at once.
				hintKb();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						layout_emoji.setVisibility(View.VISIBLE);
						mIvBq.setImageResource(R.drawable.icon_kb);
					}
				}, 200);

			}
			break;
		case R.id.et:
			// Tapping the text field closes the emoji panel and resets its icon.
			layout_emoji.setVisibility(View.GONE);
			mIvBq.setImageResource(R.drawable.icon_biaoqing);
			break;
		default:
			break;
		}

	}

	/**
	 * Target account of the last send; the success runnable checks it against the user id.
	 */
	String transmitMediaId;

	// 发融云消息
	private void sendTransmitMessage(String mediaId) {

		transmitContent = mEditText.getText().toString();

		// An empty comment is sent as the default repost text.
		if (TextUtils.isEmpty(transmitContent)) {
			transmitContent = "转发了";
		}
		TransmitMessageContent content = TransmitMessageContent.obtain(transmitContent, getExtra());
		List<DdUser> ddUsers = mEditText.getDdUserList();
		// One private RongIM message per mentioned user, all with the same content; results are
		// ignored and the server request below runs without waiting for them.
		for (int i = 0; i < ddUsers.size(); i++) {
			RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, ddUsers.get(i).getId(), content,
					transmitContent, null, new RongIMClient.SendMessageCallback() {
						@Override
						public void onError(Integer errorCode, RongIMClient.ErrorCode errorCode2) {
						}

						@Override
						public void onSuccess(Integer integer) {

						}
					});
		}

		sendTransmit(mediaId);

	}

	private void sendTransmit(String mediaId) {
		transmitMediaId = mediaId;
		if (shareLink) {
			String url = "";
			HashMap<String, String> map = new HashMap<>();
			// Own id means the personal endpoint; any other id is sent as company_id to the
			// company endpoint.
			if (mediaId.equals(getCurrentUser().getId())) {
				url = "http://api.example//app/media/addTransmitLink";
			} else {
				map.put("company_id", mediaId);
				url = "http://api.example//app/company/addTransmitLink";
			}
			map.put("user_id", getCurrentUser().getId());
			map.put("title", transmitContent);
			// Link data travels as a JSON string in the content field; a JSON error is only
			// printed and the request still goes out.
			JSONObject json = new JSONObject();
			try {
				json.put("shareTitle", mhtmlTitle);
				json.put("shareURL", shareUrl);
				if (imageString == null) {
					json.put("shareImageURL", "");
				} else {
					json.put("shareImageURL", imageString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			map.put("content", json.toString());

			getDataFromServer(url, map, new HttpCallback() {

				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new NewResult<>(jsonObject, NewResult.class);
				}

				@Override
				public void onSuccess(HttpRequest request, NetResponse response) {
					// Success shows the timed dialog, whose runnable does the navigation, and
					// posts events so other screens can refresh.
					success_dialog("转发成功");
					EventBus.getDefault().post(new Event(true, true, true));
					EventBus.getDefault().post(new EventBusShareLinkSuccess());
				}

				@Override
				public void onFailure(HttpRequest request, NetResponse response) {
					isClickable = true;
					ToastUtil.showToast(TransmitActivity.this, response.getMsg());
				}

				@Override
				public void onNetFailure(HttpRequest request) {
					super.onNetFailure(request);
					isClickable = true;
				}

				@Override
				public void onAfter() {

				}

				@Override
				public void onBefore() {

				}
			});
			return;

		}

		// 发送转发请求
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", getCurrentUser().getId());
		map.put("title", transmitContent);
		map.put("media_type", mediaContent.getMediaType());
		// An empty or "0" transmit id means the article is an original, so its own id is sent;
		// otherwise the stored transmit id is sent.
		if (TextUtils.isEmpty(mediaContent.getTransmitId()) || "0".equals(mediaContent.getTransmitId())) {
			map.put("transmit_id", mediaContent.getId());
		} else {
			map.put("transmit_id", mediaContent.getTransmitId());
		}
		NetWorkBuilder.get().getDataFromServer(new HttpRequest(10000, "http://api.example/app/media/addTransmit", map) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return BaseResult_New.fromJsonObject(jsonObject.toString());
			}

		}, new AbsNetWorkCallBack() {

			@Override
			public void onSuccess(HttpRequest request, Object response) {
				ToastUtil.showToast(TransmitActivity.this, "转发成功");
				EventBus.getDefault().post(new Event(true, true, true));
				// Article reposts show a toast and close at once, without the dialog and redirect
				// used for links.
				finish();
			}

			@Override
			public void onFailure(HttpRequest request, BaseResult_New failResult) {
				isClickable = true;
				ToastUtil.showToast(TransmitActivity.this, failResult.getMsg());
			}
		});
	}

	/**
	 * Shows a non-cancelable dialog with the given text and schedules runnable after 800 ms to
	 * dismiss it and move on.
	 */
	protected void success_dialog(String str) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 设置窗口弹出动画
		// 设置布局
		window.setContentView(R.layout.dialog_add_success);
		TextView tv_title = (TextView) window.findViewById(R.id.title);
		tv_title.setText(str);
		handler.postDelayed(runnable, 800);
	}

	/**
	 * Builds the JSON extra carried by the RongIM message. Link mode sends the share title, URL
	 * and image with is_link "1"; article mode sends ids, type, source and author with is_link
	 * "0".
	 */
	private String getExtra() {
		if (shareLink) {
			TransmitMessage message = new TransmitMessage();
			message.setContent(transmitContent);
			message.setTitle(mhtmlTitle);
			message.setImgUrl(imageString);
			message.setShare_url(shareUrl);
			message.setIs_link("1");
			Gson gson = new Gson();
			return gson.toJson(message);
		}else {
			TransmitMessage message = new TransmitMessage();
			message.setContent(transmitContent);
			message.setArticleid(mediaContent.getId());
			message.setMedia_type(mediaContent.getMediaType());
			message.setSource_type(mediaContent.getSource_type());
			message.setAuthor_id(mediaContent.getAuthor_id());
			message.setIs_link("0");
			if (!TextUtils.isEmpty(mediaContent.getFlowTitle())) {
				message.setTitle(mediaContent.getFlowTitle());
			} else if (!TextUtils.isEmpty(mediaContent.getTitle())) {
				message.setTitle(mediaContent.getTitle());
			}
			
			// Here the first picture is preferred over the flow image, the reverse of the preview
			// order in initdata.
			if (mediaContent.getPic()!=null&&mediaContent.getPic().size() > 0) {
				message.setImgUrl(mediaContent.getPic().get(0));
			} else if(!TextUtils.isEmpty(mediaContent.getFlowImg())){
				message.setImgUrl(mediaContent.getFlowImg());
			}
			Gson gson = new Gson();
			return gson.toJson(message);
		}
		
	}

	final static int SELECT_MEDIA_REQUEST_CODE = 101;
	/**
	 * 点击@时所做的事情.
	 */
	private void inputAt() {
		// Touches the selector's data holder before the selector starts; getMyUserList later fills
		// it with friends.
		SelUserDataHolder.getInstance();

		Intent intent;
		intent = new Intent(mContext, SelUserActivity.class);

		intent.putExtra("maxnum", 100);

		intent.putExtra("sel_group", false);

		intent.putExtra("titlestr", "提醒谁看");

		startActivityForResult(intent, REQUESTCODE);
		getMyUserList();

	}

	private void getMyUserList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", getCurrentUser().getId());
		// Integer.MAX_VALUE as text, "2147483647", asks for the whole friend list in one page.
		map.put("page_size", Integer.MAX_VALUE + "");
		NetWorkBuilder.get().getDataFromServer(new HttpRequest(450, "http://api.example/app/user/getFriendList", map) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return BaseResult_New.fromJsonArray(jsonObject.toString(), Friend.class);
			}

		}, new AbsNetWorkCallBack<List<Friend>>() {

			@Override
			public void onSuccess(HttpRequest request, List<Friend> response) {
				// Maps each Friend to a DdUser, with uid becoming the id, and hands the list to
				// the selector's data holder.
				ArrayList<DdUser> al = new ArrayList<DdUser>();
				for (int i = 0; i < response.size(); i++) {
					DdUser temp = new DdUser();
					temp.setNickname(response.get(i).getNickname());
					temp.setAvatar(response.get(i).getAvatar());
					temp.setId(response.get(i).getUid());
					al.add(temp);
				}
				SelUserDataHolder.getInstance().setData(null, al);
			}

			@Override
			public void onFailure(HttpRequest request, BaseResult_New failResult) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored for both request codes.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case SELECT_MEDIA_REQUEST_CODE:
			// The chooser returns the chosen account id; the send button is then blocked like a
			// direct send.
			sendTransmitMessage(data.getStringExtra("mediaId"));
			isClickable = false;
			break;
		case 1:
			// Appends the chosen users to the edit text's mention list and adds their names at the
			// end of the text, e.g. users A and B give "@A @B ".
			ddUsers = data.getParcelableArrayListExtra("sel_users");
			List<DdUser> userList = mEditText.getDdUserList();
			userList.addAll(ddUsers);
			mEditText.setList(userList);

			StringBuilder builder = new StringBuilder();
			for (DdUser u : ddUsers) {
				builder.append("@" + u.getNickname() + " ");
			}
			mEditText.getEditableText().insert(mEditText.getText().length(), builder.toString());
			break;

		default:
			break;
		}

	}

	// 隐藏键盘
	private void hintKb() {
		InputMethodManager keyMgr = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
		keyMgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	// 显示键盘
	private void showkb() {
		InputMethodManager keyMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard rather than showing it for a given view.
		keyMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	/**
	 * Set by getMediaaccount and read by the send button and checkWaitMediaaccount; hasGetedMedias
	 * becomes true after success or failure.
	 */
	boolean hasMediaPersonal = false;
	boolean hasMediaCompany = false;
	boolean hasGetedMedias = false;
	boolean waitMediaaccount = false;
	/**
	 * Loads the user's media accounts, keeps only company accounts whose company is in the user's
	 * company list, and sets the flags that decide where a link share goes.
	 */
	public void getMediaaccount() {
		HashMap<String, String> map = new HashMap<>();
		map.put("user_id", getCurrentUser().getId());
		getDataFromServer("http://api.example/app/company/center", map, new HttpCallback() {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new NewResult<MediaAccountInfo>(jsonObject, MediaAccountInfo.class);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse response) {
				mediaAccountInfo = ((NewResult<MediaAccountInfo>) response).getData();

				if (mediaAccountInfo != null) {
					List<MediaCompanyInfo> mediaCompanyInfos = mediaAccountInfo.getCompany();
					List<CompanyInfo> myCompanys = mediaAccountInfo.getAllcompanys();
					ArrayList<Integer> removePPositions = new ArrayList<>();
					if (!BaseUtil.isListEmpty(mediaCompanyInfos)) {
						int size = mediaCompanyInfos.size();
						for (int j = 0; j < size; j++) {
							boolean hasThisCompany = false;
							MediaCompanyInfo companyInfo = mediaCompanyInfos.get(j);
							if (!BaseUtil.isListEmpty(myCompanys)) {
								for (CompanyInfo c : myCompanys) {
									// A match copies the company name onto the account; accounts
									// with no match are marked for removal.
									if (companyInfo.getCompany_id().equals(c.getId())) {
										hasThisCompany = true;
										companyInfo.setCompany_name_group(c.getName());
										break;
									}
								}
							}
							if (!hasThisCompany) {
								removePPositions.add(j);
							}

						}

					}
					if (removePPositions.size() > 0) {
						// Removes from the highest index down so earlier removals do not shift
						// later ones: marks [0, 2] become [2, 0]. intValue picks remove by index
						// rather than by object.
						Collections.reverse(removePPositions);
						for (Integer integer : removePPositions) {
							mediaCompanyInfos.remove(integer.intValue());
						}
						
					}
				}
				if (mediaAccountInfo != null) {
					// 个人号
					MediaPersonalInfo personalInfo = mediaAccountInfo.getUser();
					// A personal account counts only when it has a user name.
					if (personalInfo != null && !isNull(personalInfo.getUserName())) {
						// 有个人号
						hasMediaPersonal = true;
					}

					// 企业号
					List<MediaCompanyInfo> mediaCompanyInfos = mediaAccountInfo.getCompany();
					if (mediaCompanyInfos != null && mediaCompanyInfos.size() > 0) {
						// 存在企业号
						hasMediaCompany = true;
					}
				}
				hasGetedMedias = true;
				checkWaitMediaaccount();

			}

			@Override
			public void onFailure(HttpRequest request, NetResponse response) {
				// Failures still mark the load done so a waiting send can go on; with no flags set
				// it opens the chooser.
				hasGetedMedias = true;
				checkWaitMediaaccount();

			}

			@Override
			public void onNetFailure(HttpRequest request) {
				super.onNetFailure(request);
				hasGetedMedias = true;
				checkWaitMediaaccount();
			}

			@Override
			public void onAfter() {
				cancelProgressDialog();
			}

			@Override
			public void onBefore() {
			}
		});
	}

	/**
	 * Acts only when send was pressed before the load ended, making the same choice as the send
	 * button: chooser, or a direct send to the user's own id.
	 */
	private void checkWaitMediaaccount() {
		if (waitMediaaccount) {
			if (!hasMediaPersonal || hasMediaCompany) {
				TempDataUtil.getInstance().setMediaAccountInfo(mediaAccountInfo);
				Intent gotoMediaIntent = new Intent(mContext, TransmitToWhere.class);
				startActivityForResult(gotoMediaIntent, SELECT_MEDIA_REQUEST_CODE);
				overridePendingTransition(R.anim.bottom_in, R.anim.none);
			} else {
				sendTransmitMessage(getCurrentUser().getId());
			}
		}
		
	}

	/**
	 * Base-class request hooks are empty; the requests in this screen report through their own
	 * callbacks.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		
	}
}
