/*
 * Customises the base chat fragment. It routes menu item IDs to an image picker, handles the
 * results that come back from the picker, the video flow and the long-press menu, and opens a
 * screen when an image message or a text message with a category is clicked. A long press in
 * c(EMMessage) starts ContextMenuActivity under request code 14, and its result code (1 copy, 2
 * delete) is handled in onActivityResult before the RESULT_OK branch for request codes 12 and 11.
 * For text messages of categories 3 and 4, the screen opened depends on whether the id in the
 * message appears in y or z.
 */
package org.lanvavo.dingwork.easymob.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.ui.q;
import com.hyphenate.easeui.widget.a.ae;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.dingwork.activity.ApproveDetailActivity;
import org.lanvavo.dingwork.activity.GongGaoInfoActivity;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.VerifyPersionActivity;
import org.lanvavo.dingwork.activity.WorkInfoFragmentActivity;
import org.lanvavo.dingwork.entity.EasyImages;

public class ChatFragment extends EaseChatFragment implements q {
    /**
     * Read only by a(EMMessage); when true, that method sets the em_robot_message attribute on
     * each message passed to it.
     */
    private boolean robotMode;

    @Override
    public void a(String toUser) {
    }

    /**
     * Menu item 14 ends here; it is empty in this class, so a subclass may override it.
     */
    protected void onExtraMenuSelected() {
    }

    /**
     * Maps menu item IDs to actions: 12 opens the image picker, 13 calls selectLocation and 14
     * calls onExtraMenuSelected. Other IDs are ignored, and the method returns false for every ID.
     */
    @Override
    public boolean a(int itemId, View view) {
        switch (itemId) {
            case 12:
                //图片
                selectPicFromLocal();
                break;
            case 13:
                selectLocation();
                break;
            case 14:
                onExtraMenuSelected();
                break;
        }
        return false;
    }

    @Override
    public void a(EMMessage message) {
        if (robotMode) {
            message.setAttribute("em_robot_message", robotMode);
        }
    }

    /**
     * Starts an image picker whose result returns to onActivityResult under request code 12, the
     * same number as the menu item.
     */
    protected void selectPicFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 14 is the menu started by c(EMMessage). Result code 3 (forward) and 0
        // (closed by a touch) fall to default and do nothing.
        if (requestCode == 14) {
            switch (resultCode) {
                // Copy casts t's body to EMTextMessageBody, so t must hold a text message here or
                // a ClassCastException is thrown.
                case 1:
                    //复制消息
                    j_2.setText(((EMTextMessageBody) t.getBody()).getMessage());
                    break;
                case 2:
                    //删除单条消息
                    h_2.removeMessage(t.getMsgId());
                    f_3.a();
                    break;
                default:
                    break;
            }
        }
        // -1 is Activity.RESULT_OK. The menu codes 1 to 3 never equal it, so a request-14 result
        // is not processed a second time below.
        if (resultCode == -1) {
            switch (requestCode) {
                case 12:
                    // A null intent or a null URI is skipped silently; otherwise the URI goes to
                    // b(Uri).
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            b(selectedImage);
                        }
                    }
                    break;
                case 11:
                    if (data != null){
                        // The duration comes from extra dur (0 if absent) and the source file from
                        // extra path.
                        int duration = data.getIntExtra("dur", 0);
                        String videoPath = data.getStringExtra("path");
                        // The thumbnail name gets the current time in milliseconds appended, e.g.
                        // thvideo12345, inside the SDK's video directory.
                        File file = new File(PathUtil.getInstance().getVideoPath(), "thvideo" + System.currentTimeMillis());
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                // Takes a thumbnail of kind 3 from videoPath and writes it as JPEG
                                // at quality 100. The finally block closes the stream even if
                                // compress throws, and a null bitmap throws a NullPointerException
                                // that the outer catch logs.
                                Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                                ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            } finally {
                                fos.close();
                            }
                            // Reached only after the thumbnail was written. It passes the video
                            // path, the thumbnail path and the duration to a(String, String, int).
                            a(videoPath, file.getAbsolutePath(), duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Click handler that returns true when it opened a screen for the message, and false for other
     * message types or unrecognised categories.
     */
    @Override
    public boolean b(EMMessage message) {
        boolean handled = false;
        if (message.getType() == EMMessage.Type.IMAGE) {
            if (message != null) {
                // Sends a read receipt only for received, not-yet-acked messages in one-to-one
                // chats (ChatType.Chat). A failure is only logged, and the image still opens.
                if (message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                    try {
                        EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            EMImageMessageBody imgBody = (EMImageMessageBody)message.getBody();
            Intent intent = new Intent(getActivity(), ShowBigImage.class);
            ArrayList<EasyImages> list = new ArrayList<EasyImages>();
            // The viewer gets a one-item list at position 0 carrying the image's local path,
            // remote URL and secret.
            list.add(new EasyImages(imgBody.getLocalUrl(), imgBody.getRemoteUrl(), imgBody.getSecret()));
            intent.putParcelableArrayListExtra("easyimages", list);
            intent.putExtra("position", 0);
            startActivity(intent);
            handled = true;
        } else if (message.getType() == EMMessage.Type.TXT){
            // category is read as a string. A null or unlisted value leaves handled false. 1 is a
            // notice, 2 a work item, 3 a user card, 4 a group share and 6 an approval.
            String type = message.getStringAttribute("category", null);
            if ("2".equals(type)){
                //跳转到工作详情
                String workid = message.getStringAttribute("workid", null);
                Intent intent = new Intent(getActivity(), WorkInfoFragmentActivity.class);
                // Attributes missing from the message are passed on as null extras.
                intent.putExtra("work_id", workid);
                startActivity(intent);
                handled = true;
            } else if ("1".equals(type)){
                //公告
                String id = message.getStringAttribute("notice_id", null);
                String groupid = message.getStringAttribute("workgroup_id", null);
                Intent intent = new Intent(getActivity(), GongGaoInfoActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("groupid", groupid);
                startActivity(intent);
                handled = true;
            } else if ("3".equals(type)){
                //用户名片分享
                String user_id = message.getStringAttribute("user_id", null);
                // bIfFriend becomes true only if some entry of y equals user_id; a null or empty y
                // leaves it false. E.g. user_id u7 with y = [u3, u7] opens HomePageActivity, while
                // y = [u3] opens VerifyPersionActivity with bgroup false.
                boolean bIfFriend = false;
                if (y != null && y.size() > 0){
                    for (String friend : y){
                        if (friend.equals(user_id)){
                            bIfFriend = true;
                            break;
                        } else {
                            continue;
                        }
                    }
                } else {
                    bIfFriend = false;
                }
                if (bIfFriend){
                    //是好友
                    String user_nickname = message.getStringAttribute("user_nickname", null);
                    String user_avatar = message.getStringAttribute("user_avatar", null);
                    String user_mobile = message.getStringAttribute("user_mobile", null);
                    String user_code = message.getStringAttribute("user_code", null);
                    String user_job = message.getStringAttribute("user_job", null);
                    String user_company = message.getStringAttribute("user_company", null);

                    // The profile screen is filled only from the card's attributes, so any absent
                    // attribute reaches it as null.
                    Intent intent = new Intent(getActivity(), HomePageActivity.class);
                    intent.putExtra("useravatorstr", user_avatar);
                    intent.putExtra("usernamestr", user_nickname);
                    intent.putExtra("useridstr", user_id);
                    intent.putExtra("usercode",user_code);
                    intent.putExtra("usermobile", user_mobile);
                    intent.putExtra("userjob", user_job);
                    intent.putExtra("usercompany", user_company);
                    startActivity(intent);

                } else {
                    //非好友
                    Intent intent = new Intent(getActivity(), VerifyPersionActivity.class);
                    intent.putExtra("bgroup", false);
                    intent.putExtra("uid", user_id);
                    startActivity(intent);
                }
                // Set whichever of the two screens was opened.
                handled = true;
            } else if ("4".equals(type)){
                //群分享
                String workgroup_id = message.getStringAttribute("workgroup_id", null);
                boolean bIfJoinGroup = false;
                // Same membership test against z, but null entries are skipped and never match. If
                // no entry matches, workgroup_id is sent as uid with bgroup true.
                if (this.z != null && this.z.size() > 0){
                    Iterator iterator = this.z.iterator();
                    while (iterator.hasNext()){
                        String groupid = (String) iterator.next();
                        if (groupid == null){
                            continue;
                        }
                        if (groupid.equals(workgroup_id)){
                            bIfJoinGroup = true;
                            break;
                        }
                    }
                }
                if (bIfJoinGroup){
                    //已加入该群
                    String workgroup_name = message.getStringAttribute("workgroup_name", null);
                    Intent intent = new Intent(getActivity(), GroupHomePageActivity.class);
                    intent.putExtra("groupidstr", workgroup_id);
                    intent.putExtra("groupnamestr", workgroup_name);
                    startActivity(intent);
                } else {
                    //未加入该群
                    Intent intent = new Intent(getActivity(), VerifyPersionActivity.class);
                    intent.putExtra("bgroup", true);
                    intent.putExtra("uid", workgroup_id);
                    startActivity(intent);
                }
                handled = true;
            } else if ("6".equals(type)) {
                //审批
                String approve_id = message.getStringAttribute("approve_id", null);

                // Opens the approval detail screen with approve_id, which may be null.
                Intent intent = new Intent(getActivity(), ApproveDetailActivity.class);
                intent.putExtra("approve_id", approve_id);
                startActivity(intent);
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Calls a(this) before super.b(), so the base b() runs after that call.
     */
    @Override
    protected void b() {
        a(this);
        super.b();
    }

    @Override
    public ae l_() {
        return new ChatExtendMenuHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void c() {
        super.c();
    }

    /**
     * Menu item 13 ends in this empty method, so choosing it has no effect in this class.
     */
    protected void selectLocation() {
    }

    /**
     * 监听内容菜单选项（长按消息菜单）
     */
    @Override
    public void c(EMMessage message) {
        // Passes the message as extra message under request code 14. The chosen action returns to
        // onActivityResult as result code 1, 2 or 3.
        startActivityForResult(
                (new Intent(getActivity(), ContextMenuActivity.class)).putExtra(
                        "message", message), 14);
    }
}
