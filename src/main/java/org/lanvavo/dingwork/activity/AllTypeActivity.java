/*
 * Shows a list of types parsed from the JSON string in the launching Intent's "data" extra and
 * returns the chosen type to the caller. onCreate reads the title, the preselected "type_key"
 * inside "selected_info" and the "all_types" array. add turns each array element into an AllType,
 * and these go to AllTypeAdapter with the preselected key. Both the back key and the title's left
 * button put the adapter's current AllType key and value, or empty strings when there is none,
 * into a RESULT_OK Intent and finish. The server callbacks are empty because this screen sends no
 * request.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AllTypeAdapter;
import org.lanvavo.dingwork.entity.AllType;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

public class AllTypeActivity extends BaseActivity implements OnClickListener{
	private ImageButton back;
	private TextView title;
	private Button right;
	private XtomListView listview;
	private AllTypeAdapter allTypeAdapter;
	
	private String data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_alltype);
		super.onCreate(savedInstanceState);
		// data is assigned only in getExras, and title and listview only in findView, so both must
		// have run by this point; when data is isNull no adapter is built and leaving reports
		// empty strings.
		if(!isNull(data)){
			ArrayList<AllType> allTypes = new ArrayList<AllType>();
			try {
				JSONObject object=new JSONObject(data);
				String title_value=get(object, "title");
				if(!isNull(title_value)){
					title.setText(title_value);
				}else {
					title.setText("");
				}
				
				JSONObject select_object = getJSONObject(object, "selected_info");
				// Stays "" when selected_info is absent or is neither an object nor an
				// object-shaped string, and the adapter then gets "" as the preselected key.
				String selected = "";
				if(select_object!=null){
					selected =get(select_object, "type_key");
				}
				
				JSONArray all_types=getJSONArray(object, "all_types");
				// Without an all_types array no adapter is created and allTypeAdapter stays null,
				// which the exit paths treat as no selection.
				if(all_types!=null){
					add(allTypes, all_types);
					allTypeAdapter=new AllTypeAdapter(this, selected, allTypes);
					listview.setAdapter(allTypeAdapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Appends one AllType per element in array order, and missing keys become "" through get. The
	 * catch is outside the loop, so a non-object element ends it and keeps only the earlier
	 * entries: for [obj, obj, 5] two entries are added.
	 */
	public void add(ArrayList<AllType> allTypes,JSONArray all_types){
		try {
			for(int i=0;i<all_types.length();i++){
				JSONObject object=all_types.getJSONObject(i);
				String type_key = get(object, "type_key");
				String type_value = get(object, "type_value");
				allTypes.add(new AllType(type_key,type_value));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Returns the string value for the key, or an empty string when it is missing or null. */
	protected String get(JSONObject object, String key) throws JSONException {
		if(!object.isNull(key)){
			return object.getString(key);
		}
		return "";
	}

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
	public void callBackForServerFailed(
			HttpRequest request, BaseResult result) {			
	}

	@Override
	protected boolean onKeyBack() {
		// Every exit sets RESULT_OK, so the caller can tell "no choice" only by the empty type_key
		// and type_value.
		Intent intent=new Intent();
		if(allTypeAdapter!=null){
			AllType allType=allTypeAdapter.getAllType();
			if(allType==null){
				intent.putExtra("type_key","");
				intent.putExtra("type_value","");
			}else {
				String type_key=allType.getType_key();
				String type_value=allType.getType_value();
				intent.putExtra("type_key",type_key);
				intent.putExtra("type_value",type_value);
			}
		}else {
			intent.putExtra("type_key","");
			intent.putExtra("type_value","");
		}
		AllTypeActivity.this.setResult(RESULT_OK,intent);
		AllTypeActivity.this.finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void findView() {
		back=(ImageButton) findViewById(R.id.button_title_left);
		right=(Button) findViewById(R.id.button_title_right);
		title=(TextView) findViewById(R.id.text_title);
		listview=(XtomListView) findViewById(R.id.listview);
		listview.init();
	}
	@Override
	protected void getExras() {
		data=getIntent().getStringExtra("data");
	}
	@Override
	protected void setListener() {
		// The right button is hidden and only back gets this listener, so onClick handles just
		// button_title_left.
		right.setVisibility(View.GONE);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.button_title_left){
			// Builds the same result Intent as onKeyBack, so a change to the returned extras must
			// be made in both places.
			Intent intent=new Intent();
			if(allTypeAdapter!=null){
				AllType allType=allTypeAdapter.getAllType();
				if(allType==null){
					intent.putExtra("type_key","");
					intent.putExtra("type_value","");
				}else {
					String type_key=allType.getType_key();
					String type_value=allType.getType_value();
					intent.putExtra("type_key",type_key);
					intent.putExtra("type_value",type_value);
				}
			}else {
				intent.putExtra("type_key","");
				intent.putExtra("type_value","");
			}
			AllTypeActivity.this.setResult(RESULT_OK,intent);
			AllTypeActivity.this.finish();
		}
	}
	/**
	 * Returns the value as a JSONObject, and also parses it when it is stored as a string starting
	 * with "{" and ending with "}". Returns null when the key is absent, the value has another
	 * type, or that string fails to parse.
	 */
	public JSONObject getJSONObject(JSONObject object,String str){
		JSONObject jsonObject = null;
		try {
			if(object.has(str)){
				Object obj = object.get(str);
				if(obj instanceof JSONObject){
					jsonObject=(JSONObject) obj;
				}
				if(obj instanceof String){
					String data_string = (String) obj;
					if(data_string.startsWith("{")&&data_string.endsWith("}")){
						jsonObject=new JSONObject(data_string);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	/**
	 * Same rule for arrays: a real JSONArray or a string between "[" and "]" such as "[{...}]" is
	 * returned as an array, and anything else gives null.
	 */
	public JSONArray getJSONArray(JSONObject object,String str){
		JSONArray jsonArray = null;
		try {
			if(object.has(str)){
				Object obj = object.get(str);
				if(obj instanceof JSONArray){
					jsonArray=(JSONArray) obj;
				}
				if(obj instanceof String){
					String data_string = (String) obj;
					if(data_string.startsWith("[")&&data_string.endsWith("]")){
						jsonArray=new JSONArray(data_string);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
}
