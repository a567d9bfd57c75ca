/*
 * Collects an export range and a destination for the company search filters passed in through
 * startAction, asks the server what the export costs, then places the export order paid by coin
 * balance, WeChat or Alipay. submit validates the form and calls getExportFee; a zero fee goes
 * straight to exportData with the coin pay type, otherwise the choice made in the pay-type dialog
 * is mapped and passed to exportData. exportData sends the range, destination and filter JSON,
 * then branches on the pay type: coin payment refreshes the wallet through get_my_wallet, WeChat
 * hands the returned order to dealWithWxOrderPay, and Alipay runs AlipayThread. Each path ends
 * with a success toast and finish about 800 ms later, reached from callBackForServerSucess,
 * AlipayHandler or resultReceiver, which is registered in onCreate and removed in onDestroy.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.alipay.PayResult;
import org.lanvavo.dingwork.dialog.ExportSelectWherePop;
import org.lanvavo.dingwork.dialog.ExportSelectWherePop.OnClickPopupWindowItemListener;
import org.lanvavo.dingwork.entity.DingCoin;
import org.lanvavo.dingwork.entity.WxPayOrderInfo;
import org.lanvavo.dingwork.infostream.entity.ExportFee;
import org.lanvavo.dingwork.messagearrive.FragmentDialogArrivePaySelType;
import org.lanvavo.dingwork.messagearrive.FragmentDialogArrivePaySelType.PaySelListener;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 导出商家信息
 */
public class ExportBusinessActivity extends BaseCompatActivity
		implements
			OnClickListener {
	private ImageButton button_title_left;
	private TextView text_title;
	private ImageView title_bottom_line;

	/**
	 * Trimmed range text saved by submit; the fee callback and paySelListener read these fields
	 * rather than parameters, so they hold the range from the last submit that passed validation.
	 */
	private String startNum;// 起始数量
	private String endNum;// 结束数量

	/**
	 * Besides the user's typing, the watcher in setListener can rewrite this field to keep its
	 * value between 1 and 1000.
	 */
	private EditText endNumTv;// 导出的结束数量
	private EditText startNumTv;// 导出的起始数量值

	private ImageView selectExportWhereArrow;
	private TextView selectExportWhereTv;
	private RelativeLayout selectExportWhereRl;
	private ImageView exportWhereLineIv;
	private TextView temp2;

	private EditText editemailEt;// 填写备用邮箱,默认注册邮箱，可修改
	private RelativeLayout exportToEmailRl;// 填写导出邮箱

	private Button exportBtn;

	private ImageView agreeDeclareIv;
	private TextView agreeDeclareTv;
	private TextView tipsExportTv;

	private TextView remindTv1;
	private TextView remindTv2;

	// 选择导出方式：1.个人盯盘,2.邮箱
	int selectExportType = 1;

	/**
	 * Recreated on every tap of the destination row; the item listener dismisses the current popup
	 * through this field.
	 */
	ExportSelectWherePop exportSelectWherePop;

	/**
	 * Starts true to match agreeDeclareIv.setSelected(true) in onCreate; submit stops with a toast
	 * while it is false.
	 */
	boolean isAgree = true;

	/**
	 * Filled once by getExras from the extras written in startAction and copied into the filter
	 * JSON by exportData; any of them is null when the caller passed null.
	 */
	String selectProvince, selectCity, selectDistrict, industry, sort,
			searchContent;// 传过来的筛选条件
	String selectCompanyState, selectCompanyType, selectCompanyStartYear,
			selectCompanyEndYear, selectCompanyTel, selectCompanyIPR,
			selectCompanyRisk, mold;// 传过来的筛选条件2

	/**
	 * Stays true for the wallet fetch made on entry; exportData sets it false before the refresh
	 * that follows a coin payment, so callBackForServerSucess then reports success and closes the
	 * screen.
	 */
	boolean isFirstInto = true;

	/**
	 * Puts each filter argument under a key equal to its parameter name; getExras reads the same
	 * keys back, so a renamed key must change in both places.
	 */
	public static void startAction(Context context, String selectProvince,
			String selectCity, String selectDistrict, String industry,
			String sort, String searchContent, String selectCompanyState,
			String selectCompanyType, String selectCompanyStartYear,
			String selectCompanyEndYear, String selectCompanyTel,
			String selectCompanyIPR, String selectCompanyRisk,String mold) {
		Intent readyGoIntent = new Intent(context, ExportBusinessActivity.class);
		readyGoIntent.putExtra("selectProvince", selectProvince);
		readyGoIntent.putExtra("selectCity", selectCity);
		readyGoIntent.putExtra("selectDistrict", selectDistrict);
		readyGoIntent.putExtra("industry", industry);
		readyGoIntent.putExtra("sort", sort);
		readyGoIntent.putExtra("searchContent", searchContent);
		readyGoIntent.putExtra("selectCompanyState", selectCompanyState);
		readyGoIntent.putExtra("selectCompanyType", selectCompanyType);
		readyGoIntent.putExtra("selectCompanyStartYear", selectCompanyStartYear);
		readyGoIntent.putExtra("selectCompanyEndYear", selectCompanyEndYear);
		readyGoIntent.putExtra("selectCompanyTel", selectCompanyTel);
		readyGoIntent.putExtra("selectCompanyIPR", selectCompanyIPR);
		readyGoIntent.putExtra("selectCompanyRisk", selectCompanyRisk);
		readyGoIntent.putExtra("mold", mold);
		context.startActivity(readyGoIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_business);
		// text_title is used right after setContentView, so the views must already be bound by
		// this point.
		text_title.setText("导出");
		agreeDeclareIv.setSelected(true);
		String email = getCurrentUser().getEmail();// 邮箱
		// The registered email is prefilled only when non-empty; the user can still edit it before
		// an email export.
		if (!isNull(email)) {
			editemailEt.setText(email);
		}
		// ----------------设置点击查看文字效果
		String tipsText = tipsExportTv.getText().toString();
		SpannableStringBuilder style = new SpannableStringBuilder(tipsText);// 用于编辑字符
		// The layout's tip text must contain this marker: the six characters from indexOf to
		// indexOf + 6 are coloured, and a missing marker would give -1 and an invalid span range.
		int positionTemp = tipsText.indexOf("点击查看>>");
		style.setSpan(new ForegroundColorSpan(0xff2dc4b9), positionTemp,
				positionTemp + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipsExportTv.setText(style);
		// ----------------end--------------
		get_my_wallet();
		// The wallet fetch just above runs with isFirstInto still true, so it only stores the
		// balance; this receiver takes the WeChat payment result broadcast and stays registered
		// until onDestroy.
		registerReceiver(resultReceiver, new IntentFilter(
				"org.lanvavo.dingwork.wxpay.result"));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	@Override
	protected void findView() {
		this.button_title_left = (ImageButton) this
				.findViewById(R.id.button_title_left);
		this.text_title = (TextView) this.findViewById(R.id.text_title);
		this.title_bottom_line = (ImageView) this
				.findViewById(R.id.title_bottom_line);

		this.endNumTv = (EditText) this.findViewById(R.id.endNumTv);
		this.startNumTv = (EditText) this.findViewById(R.id.startNumTv);

		this.selectExportWhereArrow = (ImageView) this
				.findViewById(R.id.selectExportWhereArrow);
		this.selectExportWhereTv = (TextView) this
				.findViewById(R.id.selectExportWhereTv);
		this.selectExportWhereRl = (RelativeLayout) this
				.findViewById(R.id.selectExportWhereRl);
		this.exportWhereLineIv = (ImageView) this
				.findViewById(R.id.exportWhereLineIv);
		this.temp2 = (TextView) this.findViewById(R.id.temp2);

		this.editemailEt = (EditText) this.findViewById(R.id.editemailEt);
		this.exportToEmailRl = (RelativeLayout) this
				.findViewById(R.id.exportToEmailRl);

		this.remindTv1 = (TextView) this.findViewById(R.id.remindTv1);
		this.remindTv2 = (TextView) this.findViewById(R.id.remindTv2);
		this.agreeDeclareIv = (ImageView) this.findViewById(R.id.agreeDeclareIv);
		this.agreeDeclareTv = (TextView) this.findViewById(R.id.agreeDeclareTv);
		this.exportBtn = (Button) this.findViewById(R.id.exportBtn);
		this.tipsExportTv = (TextView) this.findViewById(R.id.tipsExportTv);
	}

	@Override
	protected void getExras() {
		// Reads back each extra written by startAction; an absent key yields null.
		selectProvince = this.mIntent.getStringExtra("selectProvince");
		selectCity = this.mIntent.getStringExtra("selectCity");
		selectDistrict = this.mIntent.getStringExtra("selectDistrict");
		industry = this.mIntent.getStringExtra("industry");
		sort = this.mIntent.getStringExtra("sort");
		searchContent = this.mIntent.getStringExtra("searchContent");

		selectCompanyState = this.mIntent.getStringExtra("selectCompanyState");
		selectCompanyType = this.mIntent.getStringExtra("selectCompanyType");
		selectCompanyStartYear = this.mIntent
				.getStringExtra("selectCompanyStartYear");
		selectCompanyEndYear = this.mIntent
				.getStringExtra("selectCompanyEndYear");
		selectCompanyTel = this.mIntent.getStringExtra("selectCompanyTel");
		selectCompanyIPR = this.mIntent.getStringExtra("selectCompanyIPR");
		selectCompanyRisk = this.mIntent.getStringExtra("selectCompanyRisk");
		mold = this.mIntent.getStringExtra("mold");
	}

	@Override
	protected void setListener() {
		// Every listener is this activity, so all taps go through onClick, which dispatches on the
		// view id.
		this.button_title_left.setOnClickListener(this);
		this.selectExportWhereRl.setOnClickListener(this);
		this.agreeDeclareIv.setOnClickListener(this);
		this.exportBtn.setOnClickListener(this);
		this.tipsExportTv.setOnClickListener(this);
		this.agreeDeclareIv.setOnClickListener(this);
		this.agreeDeclareTv.setOnClickListener(this);
		// ------------------------
		endNumTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only text of two or more characters is checked, so a single digit, including 0,
				// stays as typed. Example: typing 1500 resets the field to 1000 with the cursor at
				// position 4, and 00 becomes 1. A number too long for int fails to parse, leaves
				// valTemp at 0 and is also reset to 1. The setText calls re-enter this method, but
				// the new value is in range and is left alone.
				if (s.length() > 1) {// 两位及以上时把值限制在 1~1000
					int valTemp = 0;
					try {
						valTemp = Integer.parseInt(s.toString());
					} catch (Exception e) {
					}
					if (valTemp > 1000) {// 如果输入的值大于1000
						endNumTv.setText("1000");
						endNumTv.setSelection(4);
					} else if (valTemp <= 0) {
						endNumTv.setText("1");
						endNumTv.setSelection(1);
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_left :
				this.finish();
				break;
			case R.id.agreeDeclareIv :// 同意声明
				// Flips the flag and the checkbox image together so submit sees the same state the
				// user sees.
				isAgree = !isAgree;
				agreeDeclareIv.setSelected(isAgree);
				break;
			case R.id.agreeDeclareTv :// 查看声明
				showDeclareDialog();
				break;
			case R.id.selectExportWhereRl :// 导出到哪里
				// Hides the keyboard before the popup drops down below the row.
				mInputMethodManager.hideSoftInputFromWindow(
						endNumTv.getWindowToken(), 0);
				showSelectExportToWhere();
				break;
			case R.id.tipsExportTv :// 导出小贴士
				Intent intent1 = new Intent(this,
						ExportBusinessChargeTipsActivity.class);
				startActivity(intent1);
				break;
			case R.id.exportBtn :// 确定导出
				submit();
				break;
			default :
				break;
		}
	}

	/**
	 * 声明
	 */
	private void showDeclareDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog_push);
		dialog.setContentView(R.layout.dialog_export_business_declare);
		dialog.findViewById(R.id.ok_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// Gravity is set on the dialog's window before show so it opens centred; the OK button
		// dismisses it.
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
	}

	/**
	 * 选择导出至哪里
	 */
	private void showSelectExportToWhere() {
		// Type 1 passes 2 and any other type passes 1, the same position numbers the item listener
		// below maps back to export types.
		int getLoacatoinType = 2;
		if (selectExportType == 1) {
			getLoacatoinType = 2;
		} else {
			getLoacatoinType = 1;
		}
		exportSelectWherePop = new ExportSelectWherePop(this, getLoacatoinType);
		exportSelectWherePop.showAsDropDown(selectExportWhereRl);
		// The arrow points up while the popup is open; the dismiss listener turns it back down
		// whenever the popup closes.
		selectExportWhereArrow.setImageResource(R.drawable.export_arrow_up);
		exportSelectWherePop
				.setOnClickPopupWindowItemListener(new OnClickPopupWindowItemListener() {

					@Override
					public void onClickPopupWindowItem(int position) {
						// Position 2 selects personal export and hides the email row; position 1
						// selects email and shows it, with both reminder lines switched to match.
						// Any other position changes nothing but still dismisses the popup.
						if (2 == position) {// 个人盯盘
							selectExportType = 1;
							selectExportWhereTv.setText("个人盯盘");
							exportWhereLineIv.setVisibility(View.GONE);
							exportToEmailRl.setVisibility(View.GONE);

							remindTv1
									.setText(getResources()
											.getText(R.string.dingpanhint));
							remindTv2.setVisibility(View.VISIBLE);
						} else if (1 == position) {// 邮箱
							selectExportType = 2;
							selectExportWhereTv.setText("邮箱");
							exportWhereLineIv.setVisibility(View.VISIBLE);
							exportToEmailRl.setVisibility(View.VISIBLE);

							remindTv1.setText(getResources().getText(
									R.string.emailhint));
							remindTv2.setVisibility(View.GONE);
						}
						exportSelectWherePop.dismiss();
					}
				});
		exportSelectWherePop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				selectExportWhereArrow
						.setImageResource(R.drawable.export_arrow_down);
			}
		});
	}

	/**
	 * 提交导出
	 */
	private void submit() {
		// Checks run in order and stop at the first failure: agreement, start field, end field,
		// then the email only for export type 2.
		if (!isAgree) {
			ToastUtil.showToast(this, "请阅读并同意协议");
			return;
		}
		// ----------------
		if (TextUtils.isEmpty(startNumTv.getText().toString().trim())) {
			ToastUtil.showToast(this, "请填写导出范围！");
			return;
		}
		if (TextUtils.isEmpty(endNumTv.getText().toString().trim())) {
			ToastUtil.showToast(this, "请填写导出范围！");
			return;
		}
		if (selectExportType == 2) {// 通过邮箱发送
			String emailTemp = editemailEt.getText().toString().trim();
			if (TextUtils.isEmpty(emailTemp)) {
				ToastUtil.showToast(this, "请填写导出邮箱！");
				return;
			} else if (!BaseUtil.isEmail(this, emailTemp)) {
				return;
			}
		}
		// -------------
		startNum = startNumTv.getText().toString().trim();// 起始数量
		endNum = endNumTv.getText().toString().trim();// 结束数量
		// Stays -1 when either value fails to parse, so non-numeric input is rejected like a
		// reversed range. Example: start 10 and end 5 gives -5 and is rejected; start 5 and end 5
		// gives 0 and goes on to the fee query.
		int countNumTemp = -1;
		try {
			int startIntTemp = Integer.parseInt(startNum);
			int endIntTemp = Integer.parseInt(endNum);
			countNumTemp = endIntTemp - startIntTemp;
		} catch (Exception e) {
		}
		if (countNumTemp < 0) {
			ToastUtil.showToast(this, "请填写正确的导出数量！");
			return;
		}
		// -------------
		getExportFee(startNum, endNum);
	}

	/**
	 * 查询导出所需多少费用
	 * 
	 * @param startNum
	 * @param endNum
	 */
	private void getExportFee(String startNum, String endNum) {
		String url = "https://company.export.example/app/user/fee";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// The fee depends on the user id and the requested start and end, sent as the trimmed
		// text.
		requestParams.put("user_id", getCurrentUser().getId());
		requestParams.put("start", startNum);
		requestParams.put("end", endNum);
		getDataFromServer(url, requestParams, new HttpCallback() {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new NewResult<ExportFee>(jo, ExportFee.class);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse result) {
				ExportFee exportFee = ((NewResult<ExportFee>) result).getData();
				// A fee of exactly 0 skips the payment dialog and places the order with pay type
				// 3; the range comes from the activity fields set in submit, which hold the same
				// values as this method's arguments.
				if (exportFee.getFee() == 0) {
					exportData(ExportBusinessActivity.this.startNum,
							ExportBusinessActivity.this.endNum, "3");
				} else {
					showPaySeldialog(exportFee.getFee());
				}
			}

			@Override
			public void onFailure(HttpRequest request, NetResponse result) {
				// Server-side failures show the server's message; the progress dialog is closed by
				// onAfter.
				ToastUtil.showToast(mContext, result.getMsg());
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
	 * 
	 * @param startNum
	 * @param endNum
	 * @param pay_type 3-鼎币支付，1-微信支付，2-支付宝支付
	 */
	private void exportData(final String startNum,
			final String endNum,
			final String pay_type) {
		String url = "https://company.export.example/app/user/export";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("user_id", getCurrentUser().getId());
		requestParams.put("start", startNum);
		requestParams.put("end", endNum);
		requestParams.put("pay_type", pay_type);// 3-鼎币支付，1-微信支付，2-支付宝支付
		requestParams.put("app_type", "android");// android 或者ios
		// 导出方式：1.个人盯盘,2.邮箱
		requestParams.put("type", selectExportType + "");
		// The email goes out only for email exports; personal exports send no email key.
		if (2 == selectExportType) {
			requestParams.put("email", editemailEt.getText().toString().trim());
		}
		// ----------------
		JSONObject filterJo = new JSONObject();
		try {
			filterJo.put("keyword", searchContent);// 搜索条件

			filterJo.put("province", selectProvince);
			filterJo.put("city", selectCity);
			filterJo.put("county", selectDistrict);
			filterJo.put("industry", industry);
			filterJo.put("sort", sort);

			// 筛选条件2
			filterJo.put("status", selectCompanyState);
			filterJo.put("type", selectCompanyType);
			filterJo.put("staryear", selectCompanyStartYear);
			filterJo.put("endyear", selectCompanyEndYear);
			filterJo.put("mobile", selectCompanyTel);
			filterJo.put("zhishichanquan", selectCompanyIPR);
			filterJo.put("fengxian", selectCompanyRisk);
			
			filterJo.put("mold", mold);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole filter set travels as a single JSON string parameter.
		requestParams.put("filter", filterJo.toString());
		// ----------------
		getDataFromServer(url, requestParams, new HttpCallback() {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				// Every pay type parses the reply as WxPayOrderInfo, though only the WeChat and
				// Alipay branches read it.
				return new NewResult<WxPayOrderInfo>(jo, WxPayOrderInfo.class);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse result) {
				// Coin payment needs no client-side step: clearing isFirstInto makes the wallet
				// refresh's success callback show the toast and close the screen.
				if (pay_type.equals("3")) {
					isFirstInto = false;// 表示是支付过程
					get_my_wallet();// 立即刷新我的鼎币值
				} else if (pay_type.equals("1")) {// 微信支付
					WxPayOrderInfo wxOderInfo2 = ((NewResult<WxPayOrderInfo>) result)
							.getData();
					// The API object is created per order and used right away by
					// dealWithWxOrderPay, which needs it set.
					msgApi = WXAPIFactory.createWXAPI(mContext, null);
					dealWithWxOrderPay(wxOderInfo2);
				} else if (pay_type.equals("2")) {// 支付宝支付
					WxPayOrderInfo aliOderInfo = ((NewResult<WxPayOrderInfo>) result)
							.getData();
					String payUrl = aliOderInfo.getOrder_string();
					// The Alipay call blocks, so it runs on its own thread and reports back
					// through alipayHandler.
					AlipayThread alipayThread = new AlipayThread(payUrl);
					alipayThread.start();
				}
			}

			@Override
			public void onFailure(HttpRequest request, NetResponse result) {
				ToastUtil.showToast(mContext, result.getMsg());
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
	 * 显示选择支付方式的对话框
	 */
	private void showPaySeldialog(double fee) {
		FragmentDialogArrivePaySelType dialogFragment = new FragmentDialogArrivePaySelType();
		// ---------------
		Bundle bundle = new Bundle();
		// The fee reaches the dialog as a formatted string under the money key.
		bundle.putString("money", BaseUtil.formatXiaoshu1wei(fee));
		dialogFragment.setArguments(bundle);
		// ---------------
		dialogFragment.show(getSupportFragmentManager(),
				"paySelTypeDialogFragment");

		// paySelListener receives the chosen pay type and calls exportData.
		dialogFragment.setPaySelListener(paySelListener);
	}

	/**
	 * 支付类型选择监听
	 */
	PaySelListener paySelListener = new PaySelListener() {
		// Any value other than 1 or 2, including 0, falls back to coin payment; the range comes
		// from the fields set by the last submit.
		public void pay(int payType) {
			if (1 == payType) {// 支付宝支付
				exportData(startNum, endNum, "2");// 库里定义的支付宝支付为2，微信支付为1，正好与fragment相反
				// 所以在这里转换一下。
			} else if (2 == payType) {// 微信支付
				exportData(startNum, endNum, "1");
			} else {
				// 鼎币支付
				exportData(startNum, endNum, "3");
			}

		}
	};

	abstract class Clickable extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {// 重写父类updateDrawState 改变颜色
			super.updateDrawState(ds);
			ds.setUnderlineText(false);// 去掉下划线
			ds.setColor(getResources().getColor(R.color.appcolor));
		}
	}

	// 支付宝相关------------------------------------------------支付宝相关----
	/**
	 * 支付宝的线程
	 */
	private class AlipayThread extends Thread {
		/**
		 * Must equal AlipayHandler's SDK_PAY_FLAG, the only message value the handler acts on.
		 */
		private static final int SDK_PAY_FLAG = 1;
		private String orderInfo;

		private AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
		}

		public void run() {
			// 构造PayTask 对象
			PayTask alipay = new PayTask(mContext);
			// 调用支付接口，获取支付结果
			Map<String, String> result = alipay.payV2(orderInfo, true);
			// payV2 blocks until the payment flow returns its result map; the map is sent to
			// alipayHandler so the result is shown on the thread that owns it.
			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			alipayHandler.sendMessage(msg);
		}
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper and its
	 * messages run there.
	 */
	private AlipayHandler alipayHandler = new AlipayHandler(this);

	/**
	 * 处理支付宝支付结果
	 */
	private class AlipayHandler extends Handler {
		private static final int SDK_PAY_FLAG = 1;
		private Context context;

		public AlipayHandler(Context context) {
			this.context = context;
		}

		public void handleMessage(Message msgTemp) {
			switch (msgTemp.what) {
				case SDK_PAY_FLAG :
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult(
							(Map<String, String>) msgTemp.obj);

					// Only 9000 closes the screen, 800 ms after the success toast; 8000 and 6001
					// show their own toasts and keep the screen open, and every other status is
					// shown as a failure.
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						ToastUtil.showToast(mContext, "导出成功！");
						exportBtn.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 800);
					} else {
						// "8000" 表示支付结果确认中
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
									.show();
						} else if (TextUtils.equals(resultStatus, "6001")) {
							ToastUtil.showToast(mContext, "已取消支付！");
						} else {
							ToastUtil.showToast(mContext, "支付失败！");
						}
					}
					break;
				default :
					break;
			}
		};
	};

	// 微信相关------------------------------------------------微信相关----
	private IWXAPI msgApi;

	/**
	 * 处理微信服务器返回的订单数据
	 */
	private void dealWithWxOrderPay(WxPayOrderInfo wxPayOrderInfo) {
		// 将该app注册到微信
		boolean isSucess = msgApi.registerApp(wxPayOrderInfo.getAppid());
		// When registration fails the order is only logged and no progress dialog is shown, so
		// nothing waits for the broadcast.
		if (isSucess) {
			PayReq req = new PayReq();
			// This dialog stays up until resultReceiver cancels it when the payment broadcast
			// arrives.
			showProgressDialog("等待支付");
			req.appId = wxPayOrderInfo.getAppid();
			// 微信支付商户号
			req.partnerId = wxPayOrderInfo.getPartid();
			// 微信预付订单编号
			req.prepayId = wxPayOrderInfo.getPrepayid();
			req.packageValue = wxPayOrderInfo.getPackageName();
			// 随机字符串
			req.nonceStr = wxPayOrderInfo.getNoncestr();
			// 时间戳
			req.timeStamp = wxPayOrderInfo.getTimestamp();
			// 签名
			req.sign = wxPayOrderInfo.getSign();
			System.out.println(req.appId + "," + req.partnerId + ","
					+ req.prepayId + "," + req.packageValue + "," + req.nonceStr
					+ "," + req.timeStamp + "," + req.sign);
			// 调起微信的支付页面
			msgApi.sendReq(req);
		} else {
			log_w("--registerApp失败");
		}
	}

	/**
	 * 接收微信支付结果的广播
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("org.lanvavo.dingwork.wxpay.result")) {
				cancelProgressDialog();
				// A missing arrcode defaults to -2 and is shown as cancelled; 0 is success and
				// closes the screen after 800 ms; other codes only close the progress dialog.
				int arrcode = intent.getIntExtra("arrcode", -2);
				if (arrcode == -2) {
					ToastUtil.showToast(mContext, "已取消支付！");
				} else if (arrcode == -1) {
					ToastUtil.showToast(mContext, "支付失败！");
				} else if (arrcode == 0) {
					ToastUtil.showToast(mContext, "导出成功！");
					exportBtn.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 800);
				}
			}
		}
	};

	/* ------------------------------ */

	/**
	 * 得到我的鼎币值
	 */
	private void get_my_wallet() {
		// Tagged with REQ_GET_MY_WALLET so callBeforeDataBack, callAfterDataBack and
		// callBackForServerSucess recognise it; the reply is parsed into DingCoin objects through
		// MResult.
		String url = addSysWebService("system_service.php?action=get_my_wallet");
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("token", getToken());
		requestParams.put("v", getVersionString());
		getDataFromServer(
				new HttpRequest(REQ_GET_MY_WALLET, url, requestParams) {
					@Override
					public Object parse(JSONObject jo) throws DataParseException {
						return new MResult<DingCoin>(jo) {
							@Override
							public DingCoin parse(JSONObject json)
									throws DataParseException {
								return new DingCoin(json);
							}
						};
					}
				});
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
	protected void callBeforeDataBack(HttpRequest request) {
		// Only the wallet request uses these hooks for its progress dialog; the fee and export
		// requests manage theirs in their own HttpCallback.
		if (request.getId() == REQ_GET_MY_WALLET) {
			showProgressDialog("请稍后");

		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if (request.getId() == REQ_GET_MY_WALLET) {
			cancelProgressDialog();
		}
	}

	private static final int REQ_GET_MY_WALLET = 378;// 当前用户钱包数据信息
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult resp) {
		if (request.getId() == REQ_GET_MY_WALLET) {
			MResult<DingCoin> results = (MResult<DingCoin>) resp;
			// The balance is read from the first record in the reply.
			DingCoin coin = results.getObjects().get(0);
			// 把钱包的数存起来
			try {
				double coinNum = Double.parseDouble(coin.getCoin_num());
				// A zero balance is stored as 0.00 and any other through BaseUtil.formatDouble3,
				// under coin_num_ followed by the user id; a balance that fails to parse leaves
				// the stored value unchanged.
				String coinNumStr = coinNum == 0 ? "0.00"
						: BaseUtil.formatDouble3(coinNum);
				String key = "coin_num_" + getCurrentUser().getId();
				PreferenceUtil.putString2(mContext, key, coinNumStr);
			} catch (NumberFormatException e) {
			}
			// After a coin payment this refresh is the success signal: a toast, then finish 800 ms
			// later. The fetch made on entry keeps isFirstInto true and stops after storing the
			// balance.
			if (!isFirstInto) {
				ToastUtil.showToast(this, "导出成功！");
				exportBtn.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 800);
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult resp) {
	}

}
