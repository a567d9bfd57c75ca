// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** Supplies the input bar's plugins (and emoticon tabs) for each conversation type. */
public interface IExtensionModule {
	void onInit(String appKey);

	void onConnect(String token);

	void onAttachedToExtension(RongExtension extension);

	void onDetachedFromExtension();

	void onReceivedMessage(Message message);

	List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

	List<IEmoticonTab> getEmoticonTabs();

	void onDisconnect();
}
