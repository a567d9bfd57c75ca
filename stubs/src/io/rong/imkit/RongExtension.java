// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * The input bar under a conversation: voice/keyboard switch, text box, plugin toggle and send
 * button, with the plugin board below. Its views carry the app's rc_* ids where the app defines them.
 */
public class RongExtension extends LinearLayout {

	/** What the bar reports to the conversation screen. */
	public interface IExtensionClickListener {
		void onSendToggleClick(View v, String text);

		void onPluginToggleClick(View v, ViewGroup pluginBoard);

		void onSwitchToggleClick(View v, ViewGroup inputBoard);
	}

	private Conversation.ConversationType conversationType;
	private String targetId;
	private Fragment fragment;
	private IExtensionClickListener clickListener;
	private final List<IPluginModule> pluginModules = new ArrayList<IPluginModule>();
	private final LinearLayout inputBar;
	private final EditText editText;
	private final Button audioInputToggle;
	private final LinearLayout pluginBoard;

	public RongExtension(Context context) {
		this(context, null);
	}

	public RongExtension(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inputBar = new LinearLayout(context);
		inputBar.setOrientation(HORIZONTAL);
		Button voiceToggle = new Button(context);
		voiceToggle.setText("Voice");
		setId(voiceToggle, "rc_voice_toggle");
		editText = new EditText(context);
		setId(editText, "rc_edit_text");
		audioInputToggle = new Button(context);
		audioInputToggle.setText("Hold to talk");
		audioInputToggle.setVisibility(GONE);
		setId(audioInputToggle, "rc_audio_input_toggle");
		Button pluginToggle = new Button(context);
		pluginToggle.setText("+");
		setId(pluginToggle, "rc_plugin_toggle");
		Button send = new Button(context);
		send.setText("Send");
		setId(send, "rc_send_toggle");
		// the box sits alone in a RelativeLayout that takes the bar's spare room (the app aligns its tip to the box there)
		RelativeLayout editBox = new RelativeLayout(context);
		editBox.addView(editText, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		inputBar.addView(voiceToggle);
		inputBar.addView(editBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		inputBar.addView(audioInputToggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		inputBar.addView(pluginToggle);
		inputBar.addView(send);
		for (Button b : new Button[] { voiceToggle, pluginToggle, send }) { // as wide as their words
			b.setMinWidth(0);
			b.setMinimumWidth(0);
		}
		addView(inputBar);
		pluginBoard = new LinearLayout(context);
		pluginBoard.setOrientation(VERTICAL);
		pluginBoard.setVisibility(GONE);
		setId(pluginBoard, "rc_plugin_layout");
		addView(pluginBoard);

		send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String text = editText.getText().toString();
				if (text.trim().length() > 0) editText.setText(""); // the text is handed on (whitespace stays)
				if (clickListener != null) clickListener.onSendToggleClick(v, text);
			}
		});
		pluginToggle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (clickListener != null) clickListener.onPluginToggleClick(v, pluginBoard);
			}
		});
		voiceToggle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (clickListener != null) clickListener.onSwitchToggleClick(v, inputBar);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count == 1 && s.charAt(start) == '@' && conversationType == Conversation.ConversationType.GROUP) {
					IMentionedInputListener listener = RongMentionManager.getInstance().getMentionedInputListener();
					if (listener != null) listener.onMentionedInput(conversationType, targetId);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setId(View view, String name) {
		int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
		if (id != 0) view.setId(id);
	}

	/** Ties the bar to its conversation and screen and loads the plugins of the registered modules. */
	public void setConversation(Conversation.ConversationType conversationType, String targetId, Fragment fragment, IExtensionClickListener listener) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.fragment = fragment;
		this.clickListener = listener;
		RongMentionManager.getInstance().setInputEditText(editText);
		pluginModules.clear();
		for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
			module.onAttachedToExtension(this);
			List<IPluginModule> plugins = module.getPluginModules(conversationType);
			if (plugins != null) pluginModules.addAll(plugins);
		}
		refreshPluginBoard();
	}

	private void refreshPluginBoard() {
		pluginBoard.removeAllViews();
		LinearLayout row = null;
		for (final IPluginModule plugin : pluginModules) {
			if (row == null || row.getChildCount() == 4) {
				row = new LinearLayout(getContext());
				row.setWeightSum(4);
				pluginBoard.addView(row);
			}
			Button b = new Button(getContext());
			b.setText(plugin.obtainTitle(getContext()));
			b.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(getContext()), null, null);
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					plugin.onClick(fragment, RongExtension.this);
				}
			});
			row.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public Conversation.ConversationType getConversationType() { return conversationType; }

	public String getTargetId() { return targetId; }

	public EditText getInputEditText() { return editText; }

	public List<IPluginModule> getPluginModules() { return pluginModules; }

	public void removePlugin(IPluginModule plugin) {
		pluginModules.remove(plugin);
		refreshPluginBoard();
	}

	public void collapseExtension() {
		pluginBoard.setVisibility(GONE);
	}

	/** Starts an activity whose result goes back to the plugin (the plugin's place is kept in the request code). */
	public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
		int index = pluginModules.indexOf(plugin);
		fragment.startActivityForResult(intent, ((index + 1) << 8) + (requestCode & 0xff));
	}

	/** Routes a result started by startActivityForPluginResult; false when the code is not a plugin's. */
	public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
		int index = (requestCode >> 8) - 1;
		if (index < 0 || index >= pluginModules.size()) return false;
		pluginModules.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
		return true;
	}
}
