/*
 * Lets the user switch a per-user backup setting on or off, with the server deciding and the
 * answer cached in preferences under "pbsetting_backup_" plus the user id (100 on, 200 off). A
 * cached 100 or 200 sets the switch at once; any other value sends query 283, whose reply fills
 * the cache and the switch. A user toggle writes the cache first and then saves with request 282.
 * If that save fails, through a server answer or a transport error, the cache is reset to 0 and
 * 283 is sent again. Both requests show the progress bar while they run.
 */
package org.lanvavo.dingwork.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.PbBackUpSetting;
import org.lanvavo.dingwork.view.SwitchView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class PbBackupSettingActivity extends BaseActivity implements
		android.widget.CompoundButton.OnCheckedChangeListener,
		SwitchView.OnStateChangedListener {

	private ImageButton back;
	private TextView title;
	private Button right;
	
	private ProgressBar progressbar;
	
	private View content_layout;
	private String myuid;
	private SwitchView pbsetting_box;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pbbackupsetting);
		super.onCreate(savedInstanceState);
		myuid = getCurrentUser().getId();
		String path_backup = "pbsetting_backup_" + myuid;
		// 100：已开启，200：已关闭，其他值需向服务器查询
		int backup_val = PreferenceUtil.getInt2(mappContext, path_backup);
		// 0, the value saveFailed writes, and every code other than 100 or 200 lead to a server
		// query.
		if (backup_val == 0) {
			getpbbackup();
		} else if (backup_val == 100) {
			pbsetting_box.setOpened(true);
			// The content only becomes visible once the state is known, either from the cache here
			// or from a 283 reply.
			content_layout.setVisibility(View.VISIBLE);
		} else if (backup_val == 200) {
			pbsetting_box.setOpened(false);
			content_layout.setVisibility(View.VISIBLE);
		} else {
			getpbbackup();
		}
		// Registered after the initial setOpened calls, so the cached state is restored before any
		// listener is attached.
		pbsetting_box.setOnStateChangedListener(this);
	}
	
	private void getpbbackup() {
		
		String url = this.addSysWebService("system_service.php?action=get_is_backup");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		// The device type "2", device id and model go with both the query and the save.
		params.put("device_type", "2");
		params.put("device_sn", DeviceIdUtil.getDeviceId2(mContext));
		params.put("mobile_type",
				android.os.Build.MODEL);

		// Id 283 routes the reply to the 283 branches of the callbacks below, and the reply is
		// parsed into PbBackUpSetting objects.
		HttpRequest request = new HttpRequest(283, url, params) {
			@Override
			public Object parse(JSONObject data) throws DataParseException {
				return new MResult<PbBackUpSetting>(data) {
					@Override
					public PbBackUpSetting parse(JSONObject newsObject)
							throws DataParseException {
						return new PbBackUpSetting(newsObject);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	private void setpbbackup(int backup) {
		
		String url = this.addSysWebService("system_service.php?action=save_is_backup");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("device_type", "2");
		params.put("device_sn", DeviceIdUtil.getDeviceId2(mContext));
		params.put("mobile_type",
				android.os.Build.MODEL);
		// Sent as "1" for on and "0" for off.
		params.put("is_backup",backup+"");

		HttpRequest request = new HttpRequest(282, url, params) {
			@Override
			public Object parse(JSONObject data) throws DataParseException {
				return new MResult<BaseResult>(data) {
					@Override
					public BaseResult parse(JSONObject newsObject)
							throws DataParseException {
						return new BaseResult(newsObject);
					}
				};
			}
		};
		getDataFromServer(request);
	}
	
	/**
	 * Time at which a 283 reply last set the switch; it starts at 0, so the first user toggle
	 * always passes the 200 ms check.
	 */
	private long autosettime;
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		onCheckStatus(buttonView, isChecked);
	}
	
	private void onCheckStatus(View buttonView, boolean isChecked) {
		
		switch (buttonView.getId()) {
		case R.id.pbsetting_box:
			// 忽略服务器结果回填开关后200毫秒内的状态变化
			long now = System.currentTimeMillis();
			// Example: a 283 reply at t=1000 sets autosettime to 1000. A change reported at 1150
			// is only 150 ms later and is ignored as the echo of setOpened, while one at 1300 is
			// saved.
			if (now - autosettime > 200) {
				String path_backup = "pbsetting_backup_" + myuid;
				if (isChecked) {
					// The cache is written before the server answers. If save 282 fails, the
					// cache is cleared and the server is queried again for the real value.
					PreferenceUtil.putInt2(mappContext, path_backup, 100);
					setpbbackup(1);
				} else {
					PreferenceUtil.putInt2(mappContext, path_backup, 200);
					setpbbackup(0);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult baseResult) {
		switch (request.getId()) {
		// A successful save needs no work, because the cache was already written when the switch
		// moved.
		case 282:
			break;
		case 283:
			MResult<PbBackUpSetting> result = (MResult<PbBackUpSetting>)baseResult;
            // Only the first parsed object is read.
            PbBackUpSetting setting = result.getObjects().get(0);
            String path_backup = "pbsetting_backup_" + myuid;
            // Stamped before setOpened, so any state change that call reports falls inside the 200
            // ms window.
            autosettime = System.currentTimeMillis();
            if (setting.getis_backup() == 1) {
                PreferenceUtil.putInt2(mappContext, path_backup, 100);
                pbsetting_box.setOpened(true);
                content_layout.setVisibility(View.VISIBLE);
            } else {
                PreferenceUtil.putInt2(mappContext, path_backup, 200);
                pbsetting_box.setOpened(false);
                content_layout.setVisibility(View.VISIBLE);
            }
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult baseResult) {
		switch (request.getId()) {
		case 282:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			saveFailed();
			break;
		case 283:
			// A failed query only shows the message and leaves the cache as it was, so a cached 0
			// makes the next launch query again.
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int reason, int httpRequestId) {
		// Covers failures that never produce a server answer; together with
		// callBackForServerFailed this means a failed 282 always undoes the early cache write.
		super.callBackForGetDataFailed(reason, httpRequestId);
		if (httpRequestId == 282)
			saveFailed();
	}

	/**
	 * A failed save clears the cached value and asks the server for the real one.
	 */
	private void saveFailed() {
		PreferenceUtil.putInt2(mappContext, "pbsetting_backup_" + myuid, 0);
		getpbbackup();
	}

	@Override
	protected boolean onKeyBack() {
		// Returns false, unlike OffLineDialogActivity and PauseServiceActivity, which return true.
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void findView() {
		title = (TextView)findViewById(R.id.text_title);
		back = (ImageButton)findViewById(R.id.button_title_left);
		right = (Button)findViewById(R.id.button_title_right);
		pbsetting_box = (SwitchView) findViewById(R.id.pbsetting_box);
		
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		
		content_layout = findViewById(R.id.content_layout);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.pb_backup);
		right.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 282:
		case 283:
			// 282 and 283 share one progress bar, so if both run at once the first to finish hides
			// it while the other is still pending.
			progressbar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 282:
		case 283:
			progressbar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * SwitchView callbacks and CompoundButton changes both go through onCheckStatus, so the id
	 * check and the 200 ms window apply to either source.
	 */
	@Override
	public void toggleToOn(View view) {
		onCheckStatus(view, true);
	}

	@Override
	public void toggleToOff(View view) {
		onCheckStatus(view, false);
	}
}
