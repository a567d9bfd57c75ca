/*
 * Lets the user set a note name for the user identified by to_uid and saves it with one server
 * request. editdone compares the trimmed input with notenamestr and only then calls setnote, which
 * posts the request tagged with id 183. The callbacks filter on that id to show and hide a
 * progress dialog. On success they broadcast and store the new name; on failure they restore
 * notenamestr and show the server message.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.exception.DataParseException;
import xtom.frame.util.ToastUtil;
import xtom.frame.http.HttpRequest;

public class EditNoteNameActivity extends BaseActivity {

	private EditText name;
	private ImageButton back;
	private Button right;
	private TextView title;
	
	private Button okbtn;
	
	private String to_uid;
	/**
	 * Last value known to be saved or already sent. editdone compares against it to skip unchanged
	 * submissions.
	 */
	private String notenamestr;
	@Override
	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.activity_changename);
		super.onCreate(bundle);
		// Runs after super.onCreate, so this notename text replaces anything the "name" extra put
		// into the field if setListener ran there.
		if(!isNull(notenamestr)){
			name.setText(notenamestr);
			name.setSelection(notenamestr.length());
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setnote(String notestr){
		String twseurl = addSysWebService("system_service.php?action=add_note_nickname");

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getToken());
		param.put("to_uid", to_uid);
		param.put("note_nickname", notestr);
		
		// Id 183 is how the four callbacks below recognise replies to this request.
		HttpRequest hr = new HttpRequest(183, twseurl, param) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<SimpleUser>(json) {
					@Override
					public SimpleUser parse(JSONObject json) throws DataParseException {
						return new SimpleUser(json);
					}
				};
			}
		};
		getDataFromServer(hr);
	}
	
	@Override
	protected void findView() {
		back=(ImageButton) this.findViewById(R.id.button_title_left);
		right=(Button) this.findViewById(R.id.button_title_right);
		title=(TextView) this.findViewById(R.id.text_title);
		name=(EditText) this.findViewById(R.id.name);
		okbtn=(Button) this.findViewById(R.id.okbtn);
	}

	@Override
	protected void getExras() {
		to_uid=mIntent.getStringExtra("to_uid");
		notenamestr=mIntent.getStringExtra("notename");
		if(isNull(notenamestr)){
			notenamestr="";
		}
	}
	
	
	
	
	@Override
	protected void setListener() {
		      
		title.setText("设置备注名");
		
		right.setVisibility(View.INVISIBLE);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditNoteNameActivity.this.finish();
			}
		});
		
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editdone();
			}
		});
		
		String nameStr = mIntent.getStringExtra("name");
		if(!isNull(nameStr)) {
			name.setText(nameStr);
			name.setSelection(nameStr.length());
		}
		
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					String txt = s.toString();
					// Strips every space as it is typed or pasted, so "ab c" becomes "abc".
					// setText fires this watcher again, but the new text has no spaces, so it
					// stops there. The cursor goes back to start, clamped to the shorter text.
					if(txt.contains(" ")){
						String[] str = s.toString().split(" ");
						String str2 ="";  
						for(int i = 0; i < str.length; i++){
						str2+=str[i];
						}  
						name.setText(str2);  
						name.setSelection(Math.min(start, str2.length()));  
					}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	

	private void editdone(){
		String newname = name.getText().toString().trim();
		// notenamestr is updated before the reply arrives, so a second click with the same text
		// sends nothing. A failure resets it in callBackForServerFailed.
		if(!newname.equals(notenamestr)){
			notenamestr = newname;
			setnote(newname);
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult result) {
		if(httpRequest.getId() == 183){
			// Rereads the field rather than the value that was sent. The broadcast, the app-level
			// note cache and the result all carry this name, since the broadcast intent doubles as
			// the result.
			String newname = name.getText().toString().trim();
			LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mappContext);
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.change.notename");
			intent.putExtra("to_uid", to_uid);
			intent.putExtra("note_nickname", newname);
			instance.sendBroadcast(intent);
			getApplicationContext().setnote_name(newname, to_uid);
			setResult(RESULT_OK,intent);
			finish();
		}
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult result) {
		if(httpRequest.getId() == 183) {
			// Re-reading the extras restores notenamestr to the starting note name, so the same
			// text can be submitted again after a failure.
			getExras();
			ToastUtil.showToast(getApplication(), result.getMsg());
		}
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		if(httpRequest.getId() == 183) {
			showProgressDialog("请稍后");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		if(httpRequest.getId() == 183) {
			cancelProgressDialog();
		}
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
