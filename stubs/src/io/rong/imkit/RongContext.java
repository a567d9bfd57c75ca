// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/** The kit's application-wide state: listeners, message templates, open conversations, its event bus. */
public class RongContext extends ContextWrapper {
	private static RongContext sContext;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates = new HashMap<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider>();
	private final List<ConversationInfo> currentConversations = new ArrayList<ConversationInfo>();
	private RongIM.OnSendMessageListener onSendMessageListener;
	private RongIM.ConversationBehaviorListener conversationBehaviorListener;
	private RongIM.ConversationListBehaviorListener conversationListBehaviorListener;
	private RongIM.RequestPermissionsListener requestPermissionsListener;
	private RongIM.LocationProvider locationProvider;
	private boolean userInfoAttached;

	protected RongContext(Context base) {
		super(base);
	}

	static synchronized void init(Context context) {
		if (sContext == null) sContext = new RongContext(context.getApplicationContext() == null ? context : context.getApplicationContext());
	}

	public static RongContext getInstance() {
		return sContext;
	}

	public EventBus getEventBus() {
		return EventBus.getDefault();
	}

	public void executorBackground(Runnable runnable) {
		executor.execute(runnable);
	}

	public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
		io.rong.imkit.model.ProviderTag tag = provider.getClass().getAnnotation(io.rong.imkit.model.ProviderTag.class);
		// A provider without @ProviderTag is skipped silently in this stub, unlike the kit, which
		// throws a RuntimeException for it.
		if (tag != null) templates.put(tag.messageContent(), provider);
	}

	public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
		return templates.get(type);
	}

	public List<ConversationInfo> getCurrentConversationList() {
		return currentConversations;
	}

	public RongIM.OnSendMessageListener getOnSendMessageListener() { return onSendMessageListener; }
	void setOnSendMessageListener(RongIM.OnSendMessageListener listener) { onSendMessageListener = listener; }

	public RongIM.ConversationBehaviorListener getConversationBehaviorListener() { return conversationBehaviorListener; }
	void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) { conversationBehaviorListener = listener; }

	public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() { return conversationListBehaviorListener; }
	void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) { conversationListBehaviorListener = listener; }

	public RongIM.LocationProvider getLocationProvider() { return locationProvider; }
	void setLocationProvider(RongIM.LocationProvider provider) { locationProvider = provider; }

	public void setRequestPermissionListener(RongIM.RequestPermissionsListener listener) { requestPermissionsListener = listener; }

	/** Whether outgoing messages carry the sender's UserInfo. */
	public boolean getUserInfoAttachedState() { return userInfoAttached; }
	void setUserInfoAttachedState(boolean state) { userInfoAttached = state; }

	public UserInfo getCurrentUserInfo() {
		String id = RongIMClient.getInstance().getCurrentUserId();
		return id == null ? null : RongUserInfoManager.getInstance().getUserInfo(id);
	}
}
