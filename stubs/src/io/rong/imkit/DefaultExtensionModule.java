// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** The kit's own module: picture, location and file plugins. */
public class DefaultExtensionModule implements IExtensionModule {

	@Override
	public void onInit(String appKey) {
	}

	@Override
	public void onConnect(String token) {
	}

	@Override
	public void onAttachedToExtension(RongExtension extension) {
	}

	@Override
	public void onDetachedFromExtension() {
	}

	@Override
	public void onReceivedMessage(Message message) {
	}

	@Override
	public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
		List<IPluginModule> list = new ArrayList<IPluginModule>();
		list.add(new ImagePlugin());
		if (conversationType == Conversation.ConversationType.PRIVATE || conversationType == Conversation.ConversationType.GROUP
				|| conversationType == Conversation.ConversationType.DISCUSSION) {
			list.add(new DefaultLocationPlugin());
		}
		list.add(new FilePlugin());
		return list;
	}

	@Override
	public List<IEmoticonTab> getEmoticonTabs() {
		// No emoticon tabs come back in this stub, unlike the kit's module, which supplies its
		// built-in emoji tab.
		return new ArrayList<IEmoticonTab>();
	}

	@Override
	public void onDisconnect() {
	}
}
