/*
 * Shows a list of records that a server returns for the current user's disk, which is picked by
 * the "diskType" and "diskId" extras. onCreate installs an adapter over the shared
 * addMemoryRecords list and then sends request 525. That same id ties the request to
 * callBeforeDataBack and callAfterDataBack, which show and hide a progress dialog. It also ties it
 * to callBackForServerData, which refills the list from the raw JSON and hands it to the adapter.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.AddMemoryRvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.entity.AddMemoryRecord;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class AddMemoryRecordActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton button_title_left;

	private Button button_title_right;

	private TextView text_title;

	private FrameLayout title;

	private RecyclerView addMemoryRecordRv;

	ArrayList<AddMemoryRecord> addMemoryRecords = new ArrayList<>();

	AddMemoryRvAdapter addMemoryRvAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view fields and disk extras used below are assigned only in findView and getExras,
		// so they must be set by the time super.onCreate returns. The layout has to be in place
		// before that lookup.
		setContentView(R.layout.activity_add_memory_record);
		super.onCreate(savedInstanceState);
		button_title_right.setVisibility(View.GONE);
		text_title.setText("扩容记录");
		// The adapter is installed before the request goes out, so the response callback always
		// has an adapter to push data into.
		initCourseRv();
		getAddMemoryRecords();
	}

	private void initCourseRv() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		addMemoryRecordRv.setLayoutManager(layoutManager);
		addMemoryRvAdapter = new AddMemoryRvAdapter(this, addMemoryRecords);
		addMemoryRecordRv.setAdapter(addMemoryRvAdapter);
	}

	private void getAddMemoryRecords() {
		HashMap<String,String> map = new HashMap<>();
		map.put("user_id",getCurrentUser().getId());
		// diskType and diskId come from getStringExtra, so they are null when the launching intent
		// lacks those extras.
		map.put("disk_type",diskType);
		map.put("disk_id",diskId);
		getDataFromServer(new HttpRequest(525,"https://pan.example/app/dingpan/orderList",map) {

			@Override
			public BaseResult parse(JSONObject obj) throws DataParseException {
				// The parsed BaseResult is not used to build rows; the list is read from the raw
				// string in callBackForServerData.
				return new BaseResult(obj);
			}
		});
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton)findViewById(R.id.button_title_left);
		button_title_right = (Button)findViewById(R.id.button_title_right);
		text_title = (TextView)findViewById(R.id.text_title);
		title = (FrameLayout)findViewById(R.id.title);
		addMemoryRecordRv = (RecyclerView)findViewById(R.id.addMemoryRecordRv);
	}

	String diskId;
	String diskType;

	@Override
	protected void getExras() {
		diskId = mIntent.getStringExtra("diskId");
		diskType = mIntent.getStringExtra("diskType");
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.button_title_left:
				finish();
				break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Only request 525 gets the progress dialog; callAfterDataBack closes it for the same id.
		if (request.getId() == 525) {
			showProgressDialog("请稍后");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if (request.getId() == 525) {
			cancelProgressDialog();
		}
	}

	@Override
	public void callBackForServerData(HttpRequest request, String data) {

		if (request.getId() == 525) {

			try {
				JSONObject jsonObject = new JSONObject(data);
				int errcode = jsonObject.getInt("errcode");
				// Rows are rebuilt only when errcode is 0 and "data" is present and passes the
				// base class isNull check. getJSONArray throws a JSONException if "data" is not an
				// array, and the catch below handles it.
				if (errcode == 0 && !jsonObject.isNull("data") && !isNull(jsonObject.getString("data"))){
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					int length = jsonArray.length();
					// The list is cleared before refilling, so a repeated response replaces the
					// rows instead of appending duplicates.
					addMemoryRecords.clear();
					for (int i = 0; i < length; i++) {
						String canUse = jsonArray.getString(i);
						// Each array element is read back as a JSON string and mapped by Gson onto
						// AddMemoryRecord fields.
						AddMemoryRecord addMemoryRecord = new Gson().fromJson(canUse, AddMemoryRecord.class);
						addMemoryRecords.add(addMemoryRecord);

					}
					// When the array is empty the adapter is not told about the cleared list.
					if (addMemoryRecords.size() >0 ){
						addMemoryRvAdapter.setDatas(addMemoryRecords);
					}
				}
			} catch (JSONException e) {
				// A malformed response is only logged; the user sees no message.
				e.printStackTrace();
			}

		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult data) {

	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

}
