/*
 * Supplies the chat input panel's plugin list for each conversation type by overriding the
 * library's default extension module. The init, connection, attach, detach and message callbacks
 * and the emoticon tabs only delegate to the superclass and keep no state of their own.
 * getPluginModules builds a new list for public-service, private and group chats. It trims the
 * superclass list for customer-service chats and returns the superclass list unchanged for every
 * other type.
 */
package org.lanvavo.dingwork.rongIM.model;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingwork.rongIM.widget.provider.ApproveInputProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.CameraInputProviderEx;
import org.lanvavo.dingwork.rongIM.widget.provider.FileInputProviderEx;
import org.lanvavo.dingwork.rongIM.widget.provider.GonggaoInputProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.GreetingCardProviderEx;
import org.lanvavo.dingwork.rongIM.widget.provider.ImageInputProviderEx;
import org.lanvavo.dingwork.rongIM.widget.provider.LocationInputProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.QianDaoInputProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.ReportInputProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.TaskInputProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.VoteInputProvider;

public class DingExtensionModule extends DefaultExtensionModule {

    @Override
    public void onInit(String appKey) {
        super.onInit(appKey);
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        //断开连接时调用
    }

    @Override
    public void onConnect(String token) {
        super.onConnect(token);
        //连接链接时调用
    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        super.onAttachedToExtension(extension);
    }

    @Override
    public void onDetachedFromExtension() {
        //退出聊天时调用
        super.onDetachedFromExtension();
    }

    @Override
    public void onReceivedMessage(Message message) {
        super.onReceivedMessage(message);
        //收到消息时调用
    }

    /**
     * Each branch assigns pluginModules exactly once, so the result is either a new ArrayList
     * built on this call or whatever the superclass returns, which may be null. A null
     * conversationType throws NullPointerException at the first equals call, before any branch
     * runs.
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType){
        List<IPluginModule> pluginModules;
        // For enum constants, equals and the == used in the later branches give the same result.
        if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)) {
            // Public-service chats get only two stock library plugins, image first and then
            // location.
            pluginModules = new ArrayList<IPluginModule>();
            IPluginModule imagePlugin = new ImagePlugin();
            IPluginModule locationPlugin = new DefaultLocationPlugin();
            pluginModules.add(imagePlugin);
            pluginModules.add(locationPlugin);
            
        }else if (conversationType == Conversation.ConversationType.CUSTOMER_SERVICE) {
            // Customer-service chats start from the superclass defaults, and the file plugin is
            // then removed from that same list in place rather than from a copy.
            pluginModules = super.getPluginModules(conversationType);
            if (conversationType == Conversation.ConversationType.CUSTOMER_SERVICE) {
                // A null default list skips the removal and is returned as it is.
                if (pluginModules != null) {
                    //客服会话去掉文件插件
                    Iterator<IPluginModule> it = pluginModules.iterator();
                    while (it.hasNext()) {
                        IPluginModule module = it.next();
                        // Only the first FilePlugin found is removed, and the loop exits right
                        // after the list changes.
                        if (module instanceof FilePlugin) {
                            pluginModules.remove(module);
                            break;
                        }
                    }
                }
            }
        }else if (conversationType == Conversation.ConversationType.PRIVATE){
            // Private chats get seven project plugins, and the order of the adds is the order of
            // the returned list.
            pluginModules = new ArrayList<IPluginModule>();
            pluginModules.add(new ImageInputProviderEx());
            pluginModules.add(new CameraInputProviderEx());
            pluginModules.add(new LocationInputProvider());
            pluginModules.add(new FileInputProviderEx());

            pluginModules.add(new TaskInputProvider());
            pluginModules.add(new GreetingCardProviderEx());

            pluginModules.add(new ReportInputProvider());
        } else if (conversationType == Conversation.ConversationType.GROUP){
            // Group chats get eleven plugins. These are all seven private-chat plugins plus
            // GonggaoInputProvider, QianDaoInputProvider, ApproveInputProvider and
            // VoteInputProvider, in a different order.
            pluginModules = new ArrayList<IPluginModule>();
            pluginModules.add(new TaskInputProvider());
            pluginModules.add(new GonggaoInputProvider());
            pluginModules.add(new ImageInputProviderEx());
            pluginModules.add(new CameraInputProviderEx());
            pluginModules.add(new FileInputProviderEx());
            pluginModules.add(new QianDaoInputProvider());
            pluginModules.add(new ReportInputProvider());
            pluginModules.add(new ApproveInputProvider());

            pluginModules.add(new LocationInputProvider());
            pluginModules.add(new VoteInputProvider());
            pluginModules.add(new GreetingCardProviderEx());

        } else {
            // Any type not matched above gets the library default list, with nothing added or
            // removed.
            pluginModules = super.getPluginModules(conversationType);
        }
        return pluginModules;
    }
    
    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return super.getEmoticonTabs();
    }
}
