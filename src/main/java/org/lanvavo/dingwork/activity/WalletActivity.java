/*
 * Shows the user's coin balance and up to nine recharge packages, and buys coins through WeChat
 * Pay or Alipay. On create it starts two requests, balance (id 378) and package list (id 380),
 * whose responses land in callBackForServerSucess; the screen fills in only after both have
 * arrived. Tapping a tile sets sel_index and pay_CoinGood, and the pay buttons open a method
 * dialog whose choice posts an order request (376 WeChat, 377 Alipay). The WeChat result returns
 * as a broadcast, the Alipay result from a worker thread through AlipayHandler, and both end in
 * doWhenPaySuccess, doWhenPayFailed or dealWithLogoutClick. The from_web_cz and from_arrive_cz
 * extras switch to a recharge mode that preselects a package covering a shortfall.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.alipay.PayResult;
import org.lanvavo.dingwork.dialog.BuyIconDialogFragment;
import org.lanvavo.dingwork.dialog.PaySelTypeDialogFragment;
import org.lanvavo.dingwork.entity.AlipayOrderInfo;
import org.lanvavo.dingwork.entity.CoinGood;
import org.lanvavo.dingwork.entity.DingCoin;
import org.lanvavo.dingwork.entity.WxPayOrderInfo;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 我的钱包
 *
 */
public class WalletActivity extends BaseCompatActivity implements OnClickListener {
	private View titlelay;
	private ImageButton back, back2;
	private Button right;
	private TextView title, title2;
	private TextView moneytxt;
	/**
	 * Tiles 1 to 9 show fixed packages in list order; num_lay_qita opens a custom-amount dialog
	 * instead of naming a package.
	 */
	private View num_lay_1, num_lay_2, num_lay_3, num_lay_4, num_lay_5, num_lay_6, num_lay_7, num_lay_8, num_lay_9, num_lay_qita;
	private TextView num_txt_1, num_txt_2, num_txt_3, num_txt_4, num_txt_5, num_txt_6, num_txt_7, num_txt_8, num_txt_9;
	private TextView price_txt_1, price_txt_2, price_txt_3, price_txt_4, price_txt_5, price_txt_6, price_txt_7, price_txt_8, price_txt_9;
	private Button paybtn, paybtn2;
	/**
	 * Holds the R.id of the selected tile, not a list position; -1 means nothing selected, and
	 * find_view and find_coingood map it back to a view and a package.
	 */
	private int sel_index = -1;
	private TextView needtxt, hinttxt;
	private DingCoin dingCoin;
	private ArrayList<CoinGood> coinGoods;
	private ScrollView scrollView;
	private ProgressBar progressbar;
	private int current_page = 0;
	/**
	 * Either flag puts the screen in recharge mode; both are read from intent extras in getExras.
	 */
	private boolean from_web_cz = false, from_arrive_cz = false;
	private String price_icon, url;
	/**
	 * Set by the balance and list responses; check() waits for both, so the two requests may
	 * finish in either order.
	 */
	private boolean getted_money, getted_list;
	private View common_titlelay;
	private View moneylay, temp7;
	
	/**
	 * Created only when WeChat is chosen, just before the order request, so it exists by the time
	 * the 376 response reaches dealWithWxOrderPay.
	 */
	private IWXAPI msgApi;
	/**
	 * Package being paid for: a list entry chosen by a tile, or a CoinGood built from a custom
	 * amount in payListener; both order requests read its id and coin count.
	 */
	private CoinGood pay_CoinGood;
	
	private TextView shuoming, shuominginfo;
	private ImageView statusbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);

		if (Build.VERSION.SDK_INT >= 23) {
			ViewGroup.LayoutParams params = statusbar.getLayoutParams();
			// The stored height is applied only when positive; otherwise the layout height is
			// kept.
			int statusBarHeight = PreferenceUtil.getInt2(mappContext, "statusBarHeight");
			if (statusBarHeight > 0) {
				params.height = statusBarHeight;
				statusbar.setLayoutParams(params);
			}
		}
		// Recharge mode hides the normal title, balance row and explanation text and uses the
		// second pay button instead of the first.
		if (from_web_cz || from_arrive_cz) {
			titlelay.setVisibility(View.GONE);
			common_titlelay.setVisibility(View.VISIBLE);
			title2.setText("盯点充值");
			moneylay.setVisibility(View.GONE);
			temp7.setVisibility(View.GONE);
			hinttxt.setText("充值");
			paybtn.setVisibility(View.GONE);
			paybtn2.setVisibility(View.VISIBLE);
			shuoming.setVisibility(View.GONE);
			shuominginfo.setVisibility(View.GONE);
			statusbar.setImageResource(R.drawable.white);
		} else {
			titlelay.setVisibility(View.VISIBLE);
			common_titlelay.setVisibility(View.GONE);
		}
		// Both requests start together; nothing is shown until check() sees both results.
		get_my_wallet();
		get_list();
		// The action must match the one tested in resultReceiver; on API 33 and up the receiver
		// has to declare its export state, and here it is not exported, so only broadcasts from
		// this app reach it.
		IntentFilter resultFilter = new IntentFilter("org.lanvavo.dingwork.wxpay.result");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(resultReceiver, resultFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(resultReceiver, resultFilter);
		}
		MobclickAgent.onEvent(mappContext, "472_view_my_wallet");
		right.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; an unregistered receiver here would throw, and
		// a skipped call would leak the receiver.
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	/**
	 * Request 378; MResult turns each JSON item into a DingCoin and the result is handled in case
	 * 378.
	 */
	private void get_my_wallet() {
		String url = addSysWebService("system_service.php?action=get_my_wallet");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		map.put("v", getVersionString());
		HttpRequest httpRequest = new HttpRequest(378, url, map) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<DingCoin>(jsonObject) {
					@Override
					public DingCoin parse(JSONObject jsonObject) throws DataParseException {
						return new DingCoin(jsonObject);
					}
				};
			}
		};
		getDataFromServer(httpRequest);
	}

	/**
	 * Request 380; each JSON item becomes a CoinGood and the whole list is stored in case 380.
	 */
	private void get_list() {
		String url = addSysWebService("system_service.php?action=get_coin_goods_list");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		map.put("v", getVersionString());
		HttpRequest httpRequest = new HttpRequest(380, url, map) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<CoinGood>(jsonObject) {
					@Override
					public CoinGood parse(JSONObject jsonObject) throws DataParseException {
						return new CoinGood(jsonObject);
					}
				};
			}
		};
		getDataFromServer(httpRequest);
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 378:
			// Only the first returned object is used as the balance.
			dingCoin = ((MResult<DingCoin>) baseResult).getObjects().get(0);
			try {
				// The balance arrives as a string; exactly zero shows as "0.00", anything else
				// goes through formatDouble3, and the text is cached per user under "coin_num_"
				// plus the user id. A non-numeric value leaves the text and cache unchanged.
				double cnum = Double.parseDouble(dingCoin.getCoin_num());
				String cnumText = "";
				if (cnum == 0) {
					cnumText = "0.00";
				} else {
					cnumText = BaseUtil.formatDouble3(cnum);
				}
				moneytxt.setText(cnumText);
				String key = "coin_num_" + getCurrentUser().getId();
				PreferenceUtil.putString2(mContext, key, cnumText);
			} catch (NumberFormatException e) {
			}
			// Set after the try block, so a bad balance still lets the screen appear.
			getted_money = true;
			check();
			break;
		case 380:
			coinGoods = ((MResult<CoinGood>) baseResult).getObjects();
			getted_list = true;
			check();
			break;
		case 376:
			WxPayOrderInfo wxPayOrderInfo = ((MResult<WxPayOrderInfo>) baseResult).getObjects().get(0);
			dealWithWxOrderPay(wxPayOrderInfo);
			break;
		case 377:
			AlipayOrderInfo aliPayOrderInfo = ((MResult<AlipayOrderInfo>) baseResult).getObjects().get(0);
			// payV2 blocks until the Alipay flow ends, so it runs on a worker thread and reports
			// back through alipayHandler.
			Thread thread = new AlipayThread(aliPayOrderInfo.getResult());
			thread.start();
			break;
		}
	}

	/**
	 * Called after each of the two responses; the first call does nothing because one flag is
	 * still false.
	 */
	private void check() {
		if (getted_money && getted_list) {
			showsel();
			
			scrollView.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
		}
	}

	private void showsel() {
		// a is the price required in recharge mode, b the balance, c the shortfall; e.g.
		// price_icon "50" and balance "20" give c = 30. Outside recharge mode a is 0, so c is
		// minus the balance.
		double a = (from_web_cz || from_arrive_cz) ? Double.parseDouble(price_icon) : 0;
		double b;
		try {
			b = Double.parseDouble(dingCoin.getCoin_num());
		} catch (NumberFormatException e) {
			b = 0;
		}
		double c = a - b;
		// i numbers the list entries from 1; entries past the ninth match no case and are ignored,
		// and with fewer than nine entries the remaining tiles keep their layout text.
		sel_index = -1;
		int i = 1;
		for (CoinGood cg : coinGoods) {
			switch (i) {
			case 1:
				num_txt_1.setText(cg.getCoin_num());
				price_txt_1.setText(BaseUtil.formatDouble3(cg.getPrice()) + "元");
				if (from_web_cz || from_arrive_cz) {
					// sel_index <= 0 means nothing picked yet, so the first package priced above
					// the shortfall wins; with c = 30 and prices 10, 30, 60, tile 3 is chosen
					// because 30 is not greater than 30. When the balance already covers the
					// price, c <= 0 and the first positive-priced package is chosen.
					if (sel_index <= 0 && cg.getPrice() > c) {
						sel_index = R.id.num_lay_1;
					}
				}
				break;
			case 2:
				num_txt_2.setText(cg.getCoin_num());
				price_txt_2.setText(BaseUtil.formatDouble3(cg.getPrice()) + "元");
				if (from_web_cz || from_arrive_cz) {
					if (sel_index <= 0 && cg.getPrice() > c) {
						sel_index = R.id.num_lay_2;
					}
				}
				break;
			case 3:
				num_txt_3.setText(cg.getCoin_num());
				price_txt_3.setText(BaseUtil.formatDouble3(cg.getPrice()) + "元");
				if (from_web_cz || from_arrive_cz) {
					if (sel_index <= 0 && cg.getPrice() > c) {
						sel_index = R.id.num_lay_3;
					}
				}
				break;
			case 4:
				num_txt_4.setText(cg.getCoin_num());
				price_txt_4.setText(BaseUtil.formatDouble3(cg.getPrice()) + "元");
				if (from_web_cz || from_arrive_cz) {
					if (sel_index <= 0 && cg.getPrice() > c) {
						sel_index = R.id.num_lay_4;
					}
				}
				break;
			case 5:
				num_txt_5.setText(cg.getCoin_num());
				price_txt_5.setText(BaseUtil.formatDouble3(cg.getPrice()) + "元");
				if (from_web_cz || from_arrive_cz) {
					if (sel_index <= 0 && cg.getPrice() > c) {
						sel_index = R.id.num_lay_5;
					}
				}
				break;
			case 6:
				num_txt_6.setText(cg.getCoin_num());
				price_txt_6.setText(BaseUtil.formatDouble3(cg.getPrice()) + "元");
				if (from_web_cz || from_arrive_cz) {
					if (sel_index <= 0 && cg.getPrice() > c) {
						sel_index = R.id.num_lay_6;
					}
				}
				break;
			case 7:
				num_txt_7.setText(cg.getCoin_num());
				price_txt_7.setText(BaseUtil.formatDouble3(cg.getPrice()) + "元");
				if (from_web_cz || from_arrive_cz) {
					if (sel_index <= 0 && cg.getPrice() > c) {
						sel_index = R.id.num_lay_7;
					}
				}
				break;
			case 8:
				num_txt_8.setText(cg.getCoin_num());
				price_txt_8.setText(BaseUtil.formatDouble3(cg.getPrice()) + "元");
				if (from_web_cz || from_arrive_cz) {
					if (sel_index <= 0 && cg.getPrice() > c) {
						sel_index = R.id.num_lay_8;
					}
				}
				break;
			case 9:
				num_txt_9.setText(cg.getCoin_num());
				price_txt_9.setText(BaseUtil.formatDouble3(cg.getPrice()) + "元");
				if (from_web_cz || from_arrive_cz) {
					if (sel_index <= 0 && cg.getPrice() > c) {
						sel_index = R.id.num_lay_9;
					}
				}
				break;
			}
			i++;
		}
		// Outside recharge mode sel_index stays -1 here, so no tile is highlighted and the pay
		// buttons keep their layout state until a tap.
		if (sel_index > 0) {
			View view = find_view();
			if (from_web_cz || from_arrive_cz) {
				view.setBackgroundResource(R.drawable.bg_wallet_dicon_sel2);
			} else {
				view.setBackgroundResource(R.drawable.bg_wallet_dicon_sel);
			}
			pay_CoinGood = find_coingood();
			paybtn.setEnabled(true);
			paybtn2.setEnabled(true);
		}
		if (from_web_cz || from_arrive_cz) {
			// The shortfall line appears only when the balance is less than the required price.
			if (c > 0) {
				String s = "当前余额不足，还差" + BaseUtil.formatDouble3(c) + "盯点";
				needtxt.setText(s);
				needtxt.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
		// All four requests report the server's message the same way on failure.
		switch (httpRequest.getId()) {
		case 378:
		case 380:
		case 376:
		case 377:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
		}
	}

	@Override
	protected boolean onKeyBack() {
		// Opens the first page when it is not already in the activity registry, so leaving the
		// wallet never leaves the app without a screen; returning true consumes the key.
		if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
		finish();
		return true;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		moneytxt = (TextView) findViewById(R.id.moneytxt);
		// Tile view ids double as sel_index values, which is why find_view and find_coingood
		// switch on R.id constants.
		num_lay_1 = (View) findViewById(R.id.num_lay_1);
		num_txt_1 = (TextView) findViewById(R.id.num_txt_1);
		price_txt_1 = (TextView) findViewById(R.id.price_txt_1);
		num_lay_2 = (View) findViewById(R.id.num_lay_2);
		num_txt_2 = (TextView) findViewById(R.id.num_txt_2);
		price_txt_2 = (TextView) findViewById(R.id.price_txt_2);
		num_lay_3 = (View) findViewById(R.id.num_lay_3);
		num_txt_3 = (TextView) findViewById(R.id.num_txt_3);
		price_txt_3 = (TextView) findViewById(R.id.price_txt_3);
		num_lay_4 = (View) findViewById(R.id.num_lay_4);
		num_txt_4 = (TextView) findViewById(R.id.num_txt_4);
		price_txt_4 = (TextView) findViewById(R.id.price_txt_4);
		num_lay_5 = (View) findViewById(R.id.num_lay_5);
		num_txt_5 = (TextView) findViewById(R.id.num_txt_5);
		price_txt_5 = (TextView) findViewById(R.id.price_txt_5);
		num_lay_6 = (View) findViewById(R.id.num_lay_6);
		num_txt_6 = (TextView) findViewById(R.id.num_txt_6);
		price_txt_6 = (TextView) findViewById(R.id.price_txt_6);
		num_lay_7 = (View) findViewById(R.id.num_lay_7);
		num_txt_7 = (TextView) findViewById(R.id.num_txt_7);
		price_txt_7 = (TextView) findViewById(R.id.price_txt_7);
		num_lay_8 = (View) findViewById(R.id.num_lay_8);
		num_txt_8 = (TextView) findViewById(R.id.num_txt_8);
		price_txt_8 = (TextView) findViewById(R.id.price_txt_8);
		num_lay_9 = (View) findViewById(R.id.num_lay_9);
		num_txt_9 = (TextView) findViewById(R.id.num_txt_9);
		price_txt_9 = (TextView) findViewById(R.id.price_txt_9);
		num_lay_qita = (View) findViewById(R.id.num_lay_qita);
		paybtn = (Button) findViewById(R.id.paybtn);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		back2 = (ImageButton) findViewById(R.id.button_title_left2);
		title2 = (TextView) findViewById(R.id.text_title2);
		common_titlelay = (View) findViewById(R.id.common_titlelay);
		temp7 = (View) findViewById(R.id.temp7);
		needtxt = (TextView) findViewById(R.id.needtxt);
		hinttxt = (TextView) findViewById(R.id.hinttxt);
		paybtn2 = (Button) findViewById(R.id.paybtn2);
		moneylay = (View) findViewById(R.id.moneylay);
		titlelay = (View) findViewById(R.id.titlelay);
		shuoming = (TextView) findViewById(R.id.shuoming);
		shuominginfo = (TextView) findViewById(R.id.shuominginfo);
		statusbar = (ImageView) findViewById(R.id.statusbar);
	}

	@Override
	protected void getExras() {
		// price_icon is parsed as a double in showsel only in recharge mode; url is passed on to
		// PaySuccessActivity after a successful web recharge.
		from_web_cz = getIntent().getBooleanExtra("from_web_cz", false);
		from_arrive_cz = getIntent().getBooleanExtra("from_arrive_cz", false);
		price_icon = getIntent().getStringExtra("price_icon");
		url = getIntent().getStringExtra("url");
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		back2.setOnClickListener(this);
		num_lay_1.setOnClickListener(this);
		num_lay_2.setOnClickListener(this);
		num_lay_3.setOnClickListener(this);
		num_lay_4.setOnClickListener(this);
		num_lay_5.setOnClickListener(this);
		num_lay_6.setOnClickListener(this);
		num_lay_7.setOnClickListener(this);
		num_lay_8.setOnClickListener(this);
		num_lay_9.setOnClickListener(this);
		num_lay_qita.setOnClickListener(this);
		paybtn.setOnClickListener(this);
		paybtn2.setOnClickListener(this);
	}

	/**
	 * Receives the custom amount d and wraps it in a CoinGood so the order requests can read it
	 * like a package; the method dialog opens 200 ms later through title.postDelayed on the UI
	 * thread.
	 */
	BuyIconDialogFragment.PayListener payListener = new BuyIconDialogFragment.PayListener() {
		@Override
		public void pay(double d) {
			pay_CoinGood = new CoinGood("0", String.valueOf(d), d);//只是用来存储金额
			title.postDelayed(new Runnable() {
				@Override
				public void run() {
					showPaySeldialog();
				}
			}, 200);
		}
	};

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		// The progress dialog is shown only for the two order requests; callAfterDataBack closes
		// it for the same ids.
		switch (httpRequest.getId()) {
		case 376:
		case 377:
			showProgressDialog("请稍候");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		case 376:
		case 377:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void setStatusBar() {
		// The status bar is made transparent; setStatusBarDarkFont gets true in recharge mode,
		// where the status bar image is white, and false otherwise.
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			if (!from_web_cz && !from_arrive_cz) {
				getWindow().getDecorView().setSystemUiVisibility(setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, false));
			} else {
				getWindow().getDecorView().setSystemUiVisibility(setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
		case R.id.button_title_left2:
			finish();
			break;
		case R.id.button_title_right:
			startActivity(new Intent(this, TradeListActivity.class));
			break;
		case R.id.paybtn:
		case R.id.paybtn2:
			showPaySeldialog();
			break;
		case R.id.num_lay_1:
		case R.id.num_lay_2:
		case R.id.num_lay_3:
		case R.id.num_lay_4:
		case R.id.num_lay_5:
		case R.id.num_lay_6:
		case R.id.num_lay_7:
		case R.id.num_lay_8:
		case R.id.num_lay_9:
		case R.id.num_lay_qita:
			int id = v.getId();
			// The custom tile disables both pay buttons and opens the amount dialog; its payment
			// then continues from payListener, not from the buttons.
			if (id == R.id.num_lay_qita) {
				paybtn.setEnabled(false);
				paybtn2.setEnabled(false);
				showbuydialog();
			}
			// A second tap on the selected tile changes nothing; for the custom tile the dialog
			// has already been opened above, so repeated taps reopen it.
			if (sel_index == id) {
				return;
			}
			// find_view returns null when sel_index is -1, so there may be no old highlight to
			// clear.
			View view = find_view();
			if (view != null) {
				view.setBackgroundResource(R.drawable.bg_wallet_dicon);
			}
			sel_index = id;
			if (from_web_cz || from_arrive_cz) {
				v.setBackgroundResource(R.drawable.bg_wallet_dicon_sel2);
			} else {
				v.setBackgroundResource(R.drawable.bg_wallet_dicon_sel);
			}
			// For a fixed tile the pay buttons are enabled only when the list has an entry at that
			// position, since coingood_at returns null past its end.
			if (id != R.id.num_lay_qita) {
				pay_CoinGood = find_coingood();
				paybtn.setEnabled(pay_CoinGood != null);
				paybtn2.setEnabled(pay_CoinGood != null);
			}
			break;
		}
	}

	/**
	 * Maps sel_index back to its tile view; returns null for -1 or any id not listed.
	 */
	private View find_view() {
		switch (sel_index) {
		case R.id.num_lay_1:
			return num_lay_1;
		case R.id.num_lay_2:
			return num_lay_2;
		case R.id.num_lay_3:
			return num_lay_3;
		case R.id.num_lay_4:
			return num_lay_4;
		case R.id.num_lay_5:
			return num_lay_5;
		case R.id.num_lay_6:
			return num_lay_6;
		case R.id.num_lay_7:
			return num_lay_7;
		case R.id.num_lay_8:
			return num_lay_8;
		case R.id.num_lay_9:
			return num_lay_9;
		case R.id.num_lay_qita:
			return num_lay_qita;
		}
		return null;
	}

	/**
	 * Maps a fixed tile to its list entry by position (tile 1 is index 0); the custom tile and -1
	 * give null.
	 */
	private CoinGood find_coingood() {
		switch (sel_index) {
		case R.id.num_lay_1:
			return coingood_at(0);
		case R.id.num_lay_2:
			return coingood_at(1);
		case R.id.num_lay_3:
			return coingood_at(2);
		case R.id.num_lay_4:
			return coingood_at(3);
		case R.id.num_lay_5:
			return coingood_at(4);
		case R.id.num_lay_6:
			return coingood_at(5);
		case R.id.num_lay_7:
			return coingood_at(6);
		case R.id.num_lay_8:
			return coingood_at(7);
		case R.id.num_lay_9:
			return coingood_at(8);
		}
		return null;
	}

	/**
	 * Only the upper bound is checked; every caller passes a constant from 0 to 8.
	 */
	private CoinGood coingood_at(int index) {
		return index < coinGoods.size() ? coinGoods.get(index) : null;
	}

	private void showbuydialog() {
		BuyIconDialogFragment dialogfm = new BuyIconDialogFragment();
		dialogfm.show(getSupportFragmentManager(), "ShareDialogFragment");
		dialogfm.setPaylistener(payListener);
	}
	
	/**
	 * The listener is attached after show; the chosen method comes back through paySelListener
	 * into dealWithOkClick.
	 */
	private void showPaySeldialog() {
		PaySelTypeDialogFragment dialogFragment = new PaySelTypeDialogFragment();
		dialogFragment.show(getSupportFragmentManager(), "paySelTypeDialogFragment");
		dialogFragment.setPaySelListener(paySelListener);
	}
	
	PaySelTypeDialogFragment.PaySelListener paySelListener = new PaySelTypeDialogFragment.PaySelListener() {
		@Override
		public void pay(int type) {
			dealWithOkClick(type);
		}
	};
	
	private void dealWithOkClick(int type) {
		// Type 2 means WeChat and type 1 Alipay; any other value does nothing.
		if (type == 2) {
			msgApi = WXAPIFactory.createWXAPI(this, null);
			dealWithWxpayLayoutClick();
		} else if (type == 1) {
			dealWithAlipayLayoutClick();
		}
	}
	
	private void dealWithWxpayLayoutClick() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		map.put("v", getVersionString());
		// Both fields come from pay_CoinGood, which a tile tap or payListener must have set before
		// the pay dialog opened.
		map.put("coin_goods_id", pay_CoinGood.getId());//充值包id
		map.put("coin_num", pay_CoinGood.getCoin_num());//盯点数
		String url = addSysWebService("system_service.php?action=add_wx_order");
		HttpRequest httpRequest = new HttpRequest(376, url, map) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<WxPayOrderInfo>(jsonObject) {
					@Override
					public WxPayOrderInfo parse(JSONObject jsonObject) throws DataParseException {
						return new WxPayOrderInfo(jsonObject);
					}
				};
			}
		};
		getDataFromServer(httpRequest);
	}
	
	private void dealWithAlipayLayoutClick() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		map.put("v", getVersionString());
		map.put("coin_goods_id", pay_CoinGood.getId());//充值包id
		map.put("coin_num", pay_CoinGood.getCoin_num());//盯点数
		String url = addSysWebService("system_service.php?action=add_ali_order");
		HttpRequest httpRequest = new HttpRequest(377, url, map) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<AlipayOrderInfo>(jsonObject) {
					@Override
					public AlipayOrderInfo parse(JSONObject jsonObject) throws DataParseException {
						return new AlipayOrderInfo(jsonObject);
					}
				};
			}
		};
		getDataFromServer(httpRequest);
	}
	
	private void dealWithWxOrderPay(WxPayOrderInfo wxPayOrderInfo) {
		// The app id comes from the server's order; if registration fails the method returns
		// before showing its dialog, so no progress dialog is left open.
		if (!msgApi.registerApp(wxPayOrderInfo.getAppid())) {
			log_w("--registerApp失败");
			return;
		}
		PayReq request = new PayReq();
		
		// This dialog stays up until resultReceiver cancels it when the WeChat result broadcast
		// arrives.
		showProgressDialog("等待支付");
		
		request.appId = wxPayOrderInfo.getAppid();
		request.partnerId = wxPayOrderInfo.getPartid();
		request.prepayId = wxPayOrderInfo.getPrepayid();
		request.packageValue = wxPayOrderInfo.getPackageName();
		request.nonceStr = wxPayOrderInfo.getNoncestr();
		request.timeStamp = wxPayOrderInfo.getTimestamp();
		request.sign = wxPayOrderInfo.getSign();
		System.out.println(request.appId + "," + request.partnerId + "," + request.prepayId + "," + request.packageValue + "," + request.nonceStr + "," + request.timeStamp + "," + request.sign);
		msgApi.sendReq(request);
	}
	
	/**
	 * Handles the WeChat result: arrcode 0 is success, -1 failure, -2 cancel; a missing arrcode
	 * defaults to -2 and counts as a cancel, and other codes only close the dialog.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("org.lanvavo.dingwork.wxpay.result")) {
				cancelProgressDialog();
				int result = intent.getIntExtra("arrcode", -2);
				switch (result) {
				case 0://支付成功
					doWhenPaySuccess();
					break;
				case -1://支付失败
					doWhenPayFailed();
					break;
				case -2://支付取消
					dealWithLogoutClick();
					break;
				}
			}
		}
	};
	
	/**
	 * Created during field initialization on the main thread, so the no-argument Handler
	 * constructor binds it to the main looper and its results touch views on that thread.
	 */
	private AlipayHandler alipayHandler = new AlipayHandler(this);
	
	/**
	 * A web recharge opens PaySuccessActivity with the url; the normal wallet adds the bought
	 * coins to the shown balance and cache, e.g. balance "20.00" plus package "50" gives 70
	 * formatted by formatDouble3. When only from_arrive_cz is set, neither branch runs.
	 */
	private void doWhenPaySuccess() {
		if (from_web_cz) {
			Intent intent = new Intent(mContext, PaySuccessActivity.class);
			intent.putExtra("success", true);//支付成功
			intent.putExtra("url", url);
			startActivity(intent);
		} else if (!from_arrive_cz) {
			ToastUtil.showToast(mContext, "支付成功!");
			//更新余额textview
			try {
				// A non-numeric coin count or balance text leaves the balance as it was.
				double cnum = Double.parseDouble(pay_CoinGood.getCoin_num());
				double money = Double.parseDouble(moneytxt.getText().toString());
				double total = cnum + money;
				String totalText = BaseUtil.formatDouble3(total);
				moneytxt.setText(totalText);
				String key = "coin_num_" + getCurrentUser().getId();
				PreferenceUtil.putString2(mContext, key, totalText);
			} catch (NumberFormatException e) {
			}
		}
	}
	
	private void doWhenPayFailed() {
		// Web recharges report failure through PaySuccessActivity with success false; every other
		// mode shows a toast.
		if (from_web_cz) {
			Intent intent = new Intent(mContext, PaySuccessActivity.class);
			intent.putExtra("success", false);//支付失败
			startActivity(intent);
		} else {
			ToastUtil.showToast(mContext, "支付失败!");
		}
	}
	
	private void dealWithLogoutClick() {
		ToastUtil.showToast(mContext, "已取消支付!");
	}
	
	/**
	 * Turns the Alipay result map into PayResult and routes it by status: 9000 success, 6001
	 * cancel, 8000 a pending toast, anything else failure. SDK_PAY_FLAG must equal the value
	 * AlipayThread sets on its message.
	 */
	private class AlipayHandler extends Handler {
		private static final int SDK_PAY_FLAG = 1;
		private Context context;

		public AlipayHandler(Context context) {
			this.context = context;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultInfo, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					doWhenPaySuccess();
				} else if (TextUtils.equals(resultInfo, "6001")) {
					// A user cancel in Alipay reuses the same cancel toast as WeChat code -2.
					dealWithLogoutClick();
				} else if (TextUtils.equals(resultInfo, "8000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {//其他状态值则为支付失败
					doWhenPayFailed();
				}
				break;
			}
			}
		}
	}
	
	/**
	 * Carries the order string returned by request 377 into PayTask on a background thread.
	 */
	private class AlipayThread extends Thread {
		private static final int SDK_PAY_FLAG = 1;
		private String orderInfo;
		
		private AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
		}
		
		@Override
		public void run() {
			// 构造PayTask 对象
			PayTask alipay = new PayTask(mContext);
			// 调用支付接口，获取支付结果
			Map<String, String> result = alipay.payV2(orderInfo, true);
			// The result map travels as msg.obj; handleMessage casts it back to Map<String,
			// String>.
			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			alipayHandler.sendMessage(msg);
		}
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
