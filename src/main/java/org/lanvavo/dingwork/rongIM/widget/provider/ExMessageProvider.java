/*
 * Renders and handles taps on one custom chat message type whose extra string is parsed by
 * ExMessageUtils into a category code plus per-category fields. The chat kit calls newView to
 * inflate a row and cache its views in a ViewHolder tag, then bindView each time a row is shown.
 * bindView switches on the category to fill either a summary card (setNormalView), a contact or
 * group card (setCardView), or a plain-text tip for unknown categories. onItemClick uses the same
 * category codes to build an Intent for the matching detail or web page, and onItemLongClick
 * offers delete and forward. The private helpers cut text into title and summary lines and check
 * the local databases for contact or group membership.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.UpGradeUtil;
import org.lanvavo.dingwork.activity.ApproveDetailNewActivity;
import org.lanvavo.dingwork.activity.GongGaoInfoActivity;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.GroupPageActivity2;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.HomePageActivity2;
import org.lanvavo.dingwork.activity.MultiworkListActivity2;
import org.lanvavo.dingwork.activity.NoteActivity;
import org.lanvavo.dingwork.activity.OKRInfoActivity;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.activity.SelOneActivity;
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.rongIM.utils.ExMessageUtils;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;
import org.lanvavo.dingwork.view.RongSpannableTextView;

import xtom.frame.util.ParamUtil;

/**
 * Registered for ExMessageContent with read state shown. Rows can be recycled across messages of
 * any category, so bindView must reset every visibility, color and line setting that another
 * category may have changed.
 */
@ProviderTag(messageContent = ExMessageContent.class, showReadState = true)
public class ExMessageProvider extends IContainerItemProvider.MessageProvider<ExMessageContent> {
    /**
     * Contact database client, fetched again on every isUserAdded call; it carries nothing between
     * calls.
     */
    private PersionDBClient mClient;
    /**
     * Contact ids from the most recent isUserAdded lookup, replaced on each call.
     */
    protected Set<String> ddhy_ids;
    /**
     * Group ids of the current user from the most recent isGroupAdded lookup, replaced on each
     * call.
     */
    protected Set<String> ddgroup_ids;
    /**
     * Group list database client, fetched again on every isGroupAdded call.
     */
    private GroupListDBClient groupdb;

    /**
     * Per-row cache of view references, stored as the inflated view's tag so bindView does no
     * lookups. contentLayout and exMsgLayout are both looked up from R.id.ex_message_layout, so
     * they refer to the same view.
     */
    private class ViewHolder {
        TextView ex_messagee_content;
        TextView ex_message_title;
        TextView ex_message_type;
        TextView ex_message_type_cancel;
        TextView ex_message_unread;
        TextView ex_message_phone;
        RelativeLayout contentLayout;
        RelativeLayout messageLayout;
        ImageView ex_message_okr;
        ImageView ex_message_ico;
        ImageView ex_message_titleicon;
        ImageView chat_ex_message_type;
        TextView chat_ex_message_type_tv;
        RelativeLayout cardLayout;
        ImageView cardAvatar;
        TextView cardName;
        TextView cardMobile;
        TextView cardCode;
        TextView cardJob;
        TextView cardCompany;
        TextView avatarName;
        View exMsgLayout;
        RongSpannableTextView message;
        TextView cardtype;
    }

    /**
     * Each ViewHolder field is looked up here exactly once. A new field must also get a lookup
     * here, or it stays null when bindView uses it.
     */
    @Override
    public View newView(final Context context, ViewGroup group) {
        // With a null root, the layout root's own layout_* attributes are not applied from the
        // group at inflation time.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_row_expand_message, null);
        ViewHolder holder = new ViewHolder();
        holder.ex_messagee_content = (TextView) view.findViewById(R.id.ex_message_content);
        holder.ex_message_title = (TextView) view.findViewById(R.id.ex_message_title);
        holder.ex_message_type = (TextView) view.findViewById(R.id.ex_message_type);
        holder.ex_message_type_cancel = (TextView) view.findViewById(R.id.ex_message_type_cancel);
        holder.ex_message_unread = (TextView) view.findViewById(R.id.ex_message_unread);
        holder.ex_message_phone = (TextView) view.findViewById(R.id.ex_message_phone);
        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);
        holder.messageLayout = (RelativeLayout) view.findViewById(R.id.message_layout);
        holder.ex_message_ico = (ImageView) view.findViewById(R.id.ex_message_ico);
        holder.ex_message_titleicon = (ImageView) view.findViewById(R.id.ex_message_titleicon);
        holder.ex_message_okr = (ImageView) view.findViewById(R.id.ex_message_okr);
        holder.chat_ex_message_type = (ImageView) view.findViewById(R.id.chat_ex_message_type);
        holder.chat_ex_message_type_tv = (TextView) view.findViewById(R.id.chat_ex_message_titletype);
        holder.cardLayout = (RelativeLayout) view.findViewById(R.id.lay_card);
        holder.cardAvatar = (ImageView) view.findViewById(R.id.cardavatar);
        holder.cardName = (TextView) view.findViewById(R.id.card_name);
        holder.cardMobile = (TextView) view.findViewById(R.id.card_mobile);
        holder.cardCode = (TextView) view.findViewById(R.id.card_code);
        holder.cardJob = (TextView) view.findViewById(R.id.card_job);
        holder.cardCompany = (TextView) view.findViewById(R.id.card_company);
        holder.avatarName = (TextView) view.findViewById(R.id.avatar_name);
        holder.exMsgLayout = view.findViewById(R.id.ex_message_layout);
        holder.message = (RongSpannableTextView) view.findViewById(R.id.text1);
        holder.cardtype = (TextView) view.findViewById(R.id.cardtype);
        // bindView recovers the holder through getTag; without this it would get null.
        view.setTag(holder);
        return view;
    }


    /**
     * Fills one row. A non-empty extra with a category goes through the category switch, where
     * each branch picks a layout, sets the texts, sets the bubble background by send direction and
     * sets the icons. A null or empty extra falls to a generic card that shows the raw content as
     * both title and body.
     */
    @Override
    public void bindView(View view, final int i, final ExMessageContent exMessageContent, final UIMessage uiMessage) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Reset first, because a recycled row may come from a contact card that showed the name
        // initials.
        holder.avatarName.setVisibility(View.GONE);
        if (exMessageContent.getExtra() != null && !exMessageContent.getExtra().isEmpty()) {
            // The extra is parsed once per bind, and every payload field below comes from this
            // object.
            ExMessageUtils exMessageUtils = new ExMessageUtils(exMessageContent.getExtra());
            if (exMessageUtils.getCategory() != null) {
                // Only category 11 swaps the generic icon for the OKR icon; every other category
                // shows ex_message_ico.
                if ("11".equals(exMessageUtils.getCategory())) {
                    holder.ex_message_okr.setVisibility(View.VISIBLE);
                    holder.ex_message_ico.setVisibility(View.GONE);
                } else {
                    holder.ex_message_okr.setVisibility(View.GONE);
                    holder.ex_message_ico.setVisibility(View.VISIBLE);
                }
                // Categories with a card hide the plain text bubble here; the default branch
                // reverses both visibilities for unknown categories.
                holder.message.setVisibility(View.GONE);
                holder.exMsgLayout.setVisibility(View.VISIBLE);
                String category = exMessageUtils.getCategory();
                switch (category) {
                    // Approval: setNormalView runs first because it resets the type color to gray
                    // and hides the cancel badge, and the lines below then override both.
                    case "6":
                        setNormalView(view, holder);
                        holder.ex_message_title.setSingleLine(true);
                        holder.ex_message_title.setText(exMessageUtils.getApprove_title());
                        holder.ex_messagee_content.setText(exMessageUtils.getApprove_content());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        // Only the exact value "1" counts as canceled and shows the cancel badge.
                        // Null or any other value keeps the badge invisible. Both branches set the
                        // same background and white type color.
                        if (exMessageUtils.getApprove_canceled() != null && exMessageUtils.getApprove_canceled().equals("1")) {
                            holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                            holder.ex_message_type.setTextColor(view.getContext().getResources().getColor(R.color.white));
                            holder.ex_message_type_cancel.setVisibility(View.VISIBLE);
                        } else {
                            holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                            holder.ex_message_type.setTextColor(view.getContext().getResources().getColor(R.color.white));
                            holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
                        }
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_approve);
                        holder.ex_message_ico.setImageResource(R.drawable.chat_ex_approve);
                        holder.ex_message_ico.setBackgroundColor(view.getContext().getResources().getColor(R.color.transparent));
                        holder.ex_message_type.setText(R.string.string_approve);
                        break;
                    // Notice: the title and body come straight from the payload, and the type
                    // label and header text use the same string resource.
                    case "1":
                        setNormalView(view, holder);
                        holder.ex_message_title.setSingleLine(true);
                        holder.ex_message_title.setText(exMessageUtils.getTitle());
                        holder.ex_messagee_content.setText(exMessageUtils.getContent());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_gonggao);
                        holder.ex_message_type.setText(R.string.string_gonggao);
                        holder.chat_ex_message_type_tv.setText(R.string.string_gonggao);
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_gonggao);
                        break;
                    // Report: without a report title, the title is the first line of the content
                    // and the body is its second line, cut to 50 characters. If that body is
                    // empty, it falls back to the attachment label. For "Weekly\nDone X\nDone Y"
                    // the title is "Weekly" and the body is "Done X". With a title, the whole
                    // content is shown as the body.
                    case "7":
                        if (exMessageUtils.getReport_title() == null) {
                            holder.ex_message_title.setText(getTaskFirstContent(exMessageUtils.getWorkreport_content()));
                            String noteSum = getNoteSummery(exMessageUtils.getWorkreport_content(), "");
                            holder.ex_messagee_content.setText(isNull(noteSum) ? getPictureInfo(exMessageUtils.getAttachment_type()) : noteSum);
                        } else {
                            holder.ex_message_title.setText(exMessageUtils.getReport_title());
                            holder.ex_messagee_content.setText(exMessageUtils.getWorkreport_content());
                        }
                        holder.ex_message_title.setSingleLine(true);
                        // INVISIBLE rather than GONE keeps the card height. The check reads the
                        // text just set, so it covers both branches.
                        holder.ex_messagee_content.setVisibility(isNull(holder.ex_messagee_content.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        // Called after the texts are set. It only touches layout visibility, type
                        // color, gravity and the cancel badge, so the title and body are
                        // unaffected.
                        setNormalView(view, holder);
                        holder.chat_ex_message_type_tv.setText(R.string.string_report);
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_huibao);
                        break;
                    // Task: the title is the first line of the work content.
                    case "2":
                        setNormalView(view, holder);
                        holder.ex_message_title.setSingleLine(true);
                        holder.ex_message_title.setText(getTaskFirstContent(exMessageUtils.getWorkcontent()));
                        String second_line = exMessageUtils.getSecond_line();
                        // A second_line supplied in the payload wins. Only a null value is derived
                        // from the work content. An empty string skips the derivation and goes
                        // straight to the picture label check.
                        if (second_line == null) {
                            second_line = getNoteSummery(exMessageUtils.getWorkcontent(), "");
                        }
                        holder.ex_messagee_content.setText(isNull(second_line) ? getPictureInfo(exMessageUtils.getAttachment_type()) : second_line);
                        holder.ex_messagee_content.setVisibility(isNull(holder.ex_messagee_content.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_task);
                        holder.ex_message_type.setText(R.string.string_task);
                        holder.chat_ex_message_type_tv.setText(R.string.string_task);
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_renwu);
                        break;
                    // Personal card: setCardView(false) keeps the mobile and company rows visible.
                    case "3":
                        setCardView(view, holder, false);
                        holder.cardtype.setText("个人名片");
                        holder.cardName.setText(exMessageUtils.getUser_nickname());
                        holder.cardCode.setVisibility(View.VISIBLE);
                        // The user code is placed into the user_card_code format string.
                        holder.cardCode.setText(String.format(view.getContext().getString(R.string.user_card_code), exMessageUtils.getUser_code()));
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.ex_message_ico.setBackgroundColor(view.getContext().getResources().getColor(R.color.transparent));
                        // A non-empty avatar URL is loaded rounded, with the default avatar as
                        // placeholder. Otherwise a colored oval plus the name's last characters
                        // stand in for the picture.
                        if (exMessageUtils.getUser_avatar() != null && !exMessageUtils.getUser_avatar().isEmpty()) {
                            holder.avatarName.setVisibility(View.GONE);
                            loadImageround(exMessageUtils.getUser_avatar(), R.drawable.avator_up_img, holder.cardAvatar, false);
                        } else {
                            // no avatar: pick a background by the last digit of the user id and show the name instead
                            int num = 0;
                            // Only the last character of the id is parsed, so the id "1047" gives
                            // num 7. A null or empty id keeps num at 0.
                            if (exMessageUtils.getUser_id() != null && exMessageUtils.getUser_id().length() > 0) {
                                int id_length = exMessageUtils.getUser_id().length();
                                num = Integer.parseInt(exMessageUtils.getUser_id().substring(id_length - 1));
                            }
                            int headimg = R.drawable.bg_oval_0;
                            try {
                                // The drawable is looked up by name through reflection on
                                // R.drawable, so num 7 reads field bg_oval_7. If no such field
                                // exists, the exception is caught and bg_oval_0 stays.
                                Field field = R.drawable.class.getDeclaredField("bg_oval_" + num);
                                headimg = Integer.parseInt(field.get(null).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            holder.cardAvatar.setImageResource(headimg);
                            holder.avatarName.setVisibility(View.VISIBLE);
                            String user_nickname = exMessageUtils.getUser_nickname();
                            int user_nickname_length = user_nickname.length();
                            int u_nickname_length = 2;
                            String name = user_nickname;
                            // Names longer than two characters are cut to their last two, so a
                            // three-character name keeps its second and third characters. Names of
                            // one or two characters are shown whole.
                            if (user_nickname_length > u_nickname_length) {
                                name = user_nickname.substring(user_nickname_length - u_nickname_length);
                            }
                            holder.avatarName.setText(name);
                        }
                        break;
                    // Group card: setCardView(true) hides the mobile and company rows. Group type
                    // "2" and "1" each pick their own label, and every other value gets the third
                    // label.
                    case "4":
                        setCardView(view, holder, true);
                        String grouptypestr = "";
                        switch (exMessageUtils.getGroup_type()) {
                            case "2":
                                grouptypestr = "企业名片";
                                break;
                            case "1":
                                grouptypestr = "部门名片";
                                break;
                            default:
                                grouptypestr = "团队名片";
                        }
                        holder.cardtype.setText(grouptypestr);
                        holder.cardName.setText(exMessageUtils.getWorkgroup_name());
                        holder.cardCode.setVisibility(View.VISIBLE);
                        // Type "1" shows the company name in the code row; other types show the
                        // group code through the user_card_code_group format.
                        if ("1".equals(exMessageUtils.getGroup_type())) {
                            holder.cardCode.setText(exMessageUtils.getCompany_name());
                        }else {
                            holder.cardCode.setText(String.format(view.getContext().getString(R.string.user_card_code_group), exMessageUtils.getWorkgroup_code()));
                        }
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_card);
                        // Type "1" passes the group id, avatar view, initials view and group name
                        // to ShowUserAvatarUtil. Other types load the group avatar URL, falling
                        // back to the company image for type "2" and the team image otherwise.
                        if ("1".equals(exMessageUtils.getGroup_type())) {
                            holder.avatarName.setVisibility(View.VISIBLE);
                            ShowUserAvatarUtil.getInstance().setAutoAvatarFromUid(exMessageUtils.getWorkgroup_id(), holder.cardAvatar, holder.avatarName, exMessageUtils.getWorkgroup_name(), true);
                        } else {
                            int defaultimg = "2".equals(exMessageUtils.getGroup_type()) ? R.drawable.creat_company : R.drawable.team_image;
                            loadImageround(exMessageUtils.getWorkgroup_avatar(), defaultimg, holder.cardAvatar, true);
                        }
                        break;
                    // OKR: the objective is the title and the result is the body.
                    case "11":
                        setNormalView(view, holder);
                        holder.ex_message_title.setSingleLine(true);
                        holder.ex_message_title.setText(exMessageUtils.getOkr_objective());
                        holder.ex_messagee_content.setText(exMessageUtils.getOkr_result());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_okr);
                        holder.ex_message_type.setText(R.string.string_okr);
                        holder.chat_ex_message_type_tv.setText(R.string.string_okr);
                        break;
                    // Vote: the title and content come from the payload, and the cancel badge is
                    // kept hidden.
                    case "12":
                        setNormalView(view, holder);
                        holder.ex_message_title.setSingleLine(true);
                        holder.ex_message_title.setText(exMessageUtils.getVote_title());
                        holder.ex_messagee_content.setText(exMessageUtils.getVote_content());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.ex_message_type.setTextColor(view.getContext().getResources().getColor(R.color.white));
                        holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_vote);
                        holder.ex_message_type.setText(R.string.string_vote);
                        holder.chat_ex_message_type_tv.setText(R.string.string_vote);
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_toupiao);
                        break;
                    // Note: the content is reduced by getNoteContent. A null or empty title falls
                    // back to that reduced content, so the title and body can be identical.
                    case "8":
                        setNormalView(view, holder);
                        String noteTitle = exMessageUtils.getNote_title();
                        String noteContent = getNoteContent(exMessageUtils.getNote_content());
                        holder.ex_message_title.setSingleLine(true);
                        // A present title goes through the same reduction, so a title that is only
                        // an attachment tag shows as its label.
                        holder.ex_message_title.setText(isNull(noteTitle) ? noteContent : getNoteContent(noteTitle));
                        holder.ex_messagee_content.setText(noteContent);
                        holder.ex_messagee_content.setVisibility(isNull(noteContent) ? View.INVISIBLE : View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_note);
                        holder.ex_message_type.setText(R.string.string_note);
                        holder.chat_ex_message_type_tv.setText(R.string.string_note);
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_jishi);
                        break;
                    // Categories 15, 21 and 22 fill the card identically from the lesson fields
                    // and differ only in the header label.
                    case "15":
                        setNormalView(view, holder);
                        holder.ex_message_title.setSingleLine(true);
                        holder.ex_message_title.setText(exMessageUtils.getLesson_title());
                        holder.ex_messagee_content.setText(exMessageUtils.getLesson_subtitle());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.ex_message_type.setTextColor(view.getContext().getResources().getColor(R.color.white));
                        holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
                        holder.chat_ex_message_type_tv.setText("课程");
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_xueyuan);
                        break;
                    case "21":
                        setNormalView(view, holder);
                        holder.ex_message_title.setSingleLine(true);
                        holder.ex_message_title.setText(exMessageUtils.getLesson_title());
                        holder.ex_messagee_content.setText(exMessageUtils.getLesson_subtitle());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.ex_message_type.setTextColor(view.getContext().getResources().getColor(R.color.white));
                        holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
                        holder.chat_ex_message_type_tv.setText("专题");
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_xueyuan);
                        break;
                    case "22":
                        setNormalView(view, holder);
                        holder.ex_message_title.setSingleLine(true);
                        holder.ex_message_title.setText(exMessageUtils.getLesson_title());
                        holder.ex_messagee_content.setText(exMessageUtils.getLesson_subtitle());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.ex_message_type.setTextColor(view.getContext().getResources().getColor(R.color.white));
                        holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
                        holder.chat_ex_message_type_tv.setText("频道");
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_xueyuan);
                        break;
                    // Only the title is shown, wrapped to at most two lines with an ellipsis.
                    // setSingleLine(false) is needed because the other categories leave a recycled
                    // title single-line.
                    case "30":
                        setNormalView(view, holder);
                        holder.ex_message_title.setSingleLine(false);
                        holder.ex_message_title.setMaxLines(2);
                        holder.ex_message_title.setEllipsize(TextUtils.TruncateAt.END);
                        holder.ex_message_title.setText(exMessageUtils.getLesson_title());
                        holder.ex_messagee_content.setVisibility(View.GONE);
                        holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.ex_message_type.setTextColor(view.getContext().getResources().getColor(R.color.white));
                        holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
                        holder.chat_ex_message_type_tv.setText("电台");
                        holder.ex_message_titleicon.setImageResource(R.drawable.share_to_ding_radio);
                        break;
                    // Unknown category: the card is hidden and the text bubble shows a tip
                    // resource, styled by send direction.
                    default:
                        holder.exMsgLayout.setVisibility(View.GONE);
                        holder.message.setVisibility(View.VISIBLE);

                        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                            holder.message.setBackgroundResource(R.drawable.chatto_bg);
                            holder.message.setTextColor(Color.WHITE);
                            holder.message.setLinkTextColor(Color.WHITE);
                            holder.message.setSpanTextColor(Color.WHITE);
                            holder.message.setText(R.string.unknown_message_tips1);
                        } else {
                            holder.message.setBackgroundResource(R.drawable.chatfrom_bg);

                            holder.message.setTextColor(Color.BLACK);
                            holder.message.setSpanTextColor(Color.BLACK);
                            holder.message.setLinkTextColor(Color.BLACK);
                            // Incoming bubbles get 20dp left padding, 10dp right and 8dp top and
                            // bottom, each converted to pixels.
                            holder.message.setPadding(BaseUtil.dip2px(holder.message.getContext(), 20), BaseUtil.dip2px(holder.message.getContext(), 8),
                                    BaseUtil.dip2px(holder.message.getContext(), 10), BaseUtil.dip2px(holder.message.getContext(), 8));
                            holder.message.setText(R.string.unknown_message_tips);
                        }


                        // getText returns the tip resource text set just above. It is used as a
                        // format string, and any format specifier in it is filled with the message
                        // content.
                        String txt = String.format(holder.message.getText().toString(), exMessageContent.getContent());
                        Spannable em = new SpannableString(txt);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                UpGradeUtil upGradeUtil = new UpGradeUtil(widget.getContext());
                                upGradeUtil.update();
                            }
                        };

                        // make the "update now" text in the tip clickable
                        final String span = "立即更新";
                        final SpannableString ss = new SpannableString(span);
                        // The span covers the first occurrence of the phrase. If the phrase is
                        // absent, setText is skipped and the view keeps the resource text as set
                        // above.
                        final int lastIndex = txt.toString().indexOf(span);
                        if (lastIndex != -1) {
                            // The span ends at the start index plus the phrase length.
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside
                            // the span.
                            em.setSpan(clickableSpan, lastIndex, lastIndex + ss.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.message.setText(em);
                        }

                        // Link taps are passed to the app-wide conversation behavior listener.
                        // When none is registered, the tap is reported unhandled with false.
                        holder.message.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
                            @Override
                            public boolean onLinkClick(String link) {

                                boolean result = false;
                                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                                if (listener != null) {
                                    result = listener.onMessageLinkClick(view.getContext(), link);
                                }

                                return result;
                            }
                        }));
                        break;
                }
                // The unread marker is hidden for every message that has a category, whichever
                // branch ran.
                holder.ex_message_unread.setVisibility(View.GONE);
            }
        } else {
            // A null or empty extra shows the raw content as both title and body, with a fixed
            // type label.
            holder.ex_message_title.setText(exMessageContent.getContent());
            holder.ex_messagee_content.setText(exMessageContent.getContent());
            holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
            holder.ex_message_ico.setImageResource(R.drawable.chat_ex_approve);
            holder.ex_message_type.setText("未知");
            holder.ex_message_unread.setVisibility(View.GONE);
        }
    }

    /**
     * Maps attachment type "1" to the bracketed image label. Null or any other type gives an empty
     * string, which leaves the body blank.
     */
    private String getPictureInfo(String type) {
        if (type != null) {
            if (type.equals("1"))
                return "[图片]";
        }
        return "";
    }

    /**
     * Returns the raw content as the summary and never returns null: null content becomes an empty
     * spannable.
     */
    @Override
    public Spannable getContentSummary(ExMessageContent exMessageContent) {
        String text = exMessageContent.getContent();
        if (text != null) {
            return new SpannableString(text);
        }
        return new SpannableString("");
    }

    /**
     * Parses the extra again and routes on the same category codes as bindView. Most branches only
     * fill the shared intent and break, so the common start at the end runs. Category 5, unknown
     * categories, a null extra and a missing category start nothing.
     */
    @Override
    public void onItemClick(View view, int i, ExMessageContent exMessageContent, UIMessage uiMessage) {
        if (exMessageContent.getExtra() != null) {
            ExMessageUtils exMessageUtils = new ExMessageUtils(exMessageContent.getExtra());
            // A null or empty category returns before any intent is built.
            if (isNull(exMessageUtils.getCategory()))
                return;
            Intent intent = new Intent();
            switch (exMessageUtils.getCategory()) {
                case "6":
                    String approve_id = exMessageUtils.getApprove_id();
                    intent.setClass(view.getContext(), ApproveDetailNewActivity.class);
                    // The detail page receives the approve id as an int.
                    intent.putExtra("approve_id", Integer.parseInt(approve_id));
                    break;
                case "1":
                    String id = exMessageUtils.getNotice_id();
                    String groupid = exMessageUtils.getWorkgroup_id();
                    // A null or non-numeric notice id is caught and falls back to 0 instead of
                    // aborting the tap.
                    int st_id = 0;
                    try {
                        st_id = Integer.parseInt(id);
                    } catch (Exception e) {

                    }
                    intent.setClass(view.getContext(), GongGaoInfoActivity.class);
                    intent.putExtra("id", st_id);
                    intent.putExtra("groupid", groupid);
                    break;
                case "2":
                    String workid = exMessageUtils.getWorkid();
                    String multi_work_id = exMessageUtils.getMulti_task_id();
                    // A null, empty or "0" multi-task id means a single task, opened by work id.
                    // Any other value opens the multi-task list with that id and the work content.
                    if (multi_work_id == null || multi_work_id.isEmpty() ||
                            multi_work_id.equals("0")) {
                        intent.setClass(view.getContext(), TaskInfoNewActivity.class);
                        intent.putExtra("work_id", workid);
                    } else {
                        String content = exMessageUtils.getWorkcontent();
                        intent.setClass(view.getContext(), MultiworkListActivity2.class);
                        intent.putExtra("multi_work_id", multi_work_id);
                        intent.putExtra("workcontent", content);
                    }
                    break;
                case "7":
                    // The report id is read from the workgroup id field. A non-empty share URL, or
                    // a missing id, opens the page in web mode with the URL and title. Only an id
                    // with no share URL is parsed and passed as report_id.
                    String reportId = exMessageUtils.getWorkgroup_id();
                    String shareUrl = exMessageUtils.getReportShareURL();
                    intent.setClass(view.getContext(), ReportInfoNewActivity.class);
                    if (!isNull(shareUrl) || isNull(reportId)) {
                        intent.putExtra("weburl", shareUrl);
                        intent.putExtra("title", exMessageUtils.getReport_title());
                    } else {
                        intent.putExtra("report_id", Integer.parseInt(reportId));
                    }
                    break;
                case "3":
                    // A user id found among the PersionDBClient ids opens HomePageActivity. Any
                    // other id opens HomePageActivity2 with the same user fields plus an empty
                    // position and fromtype 7.
                    if(isUserAdded(view.getContext(),exMessageUtils.getUser_id())) {
                        intent.setClass(view.getContext(), HomePageActivity.class);
                        intent.putExtra("useravatorstr", exMessageUtils.getUser_avatar());
                        intent.putExtra("usernamestr", exMessageUtils.getUser_nickname());
                        intent.putExtra("useridstr", exMessageUtils.getUser_id());
                        intent.putExtra("usercode", exMessageUtils.getUser_code());
                        intent.putExtra("usermobile", exMessageUtils.getUser_mobile());
                        intent.putExtra("userjob", exMessageUtils.getUser_job());
                        intent.putExtra("usercompany", exMessageUtils.getUser_company());
                        break;
                    }else{
                        intent.setClass(view.getContext(), HomePageActivity2.class);
                        intent.putExtra("useravatorstr", exMessageUtils.getUser_avatar());
                        intent.putExtra("usernamestr", exMessageUtils.getUser_nickname());
                        intent.putExtra("useridstr", exMessageUtils.getUser_id());
                        intent.putExtra("usercode", exMessageUtils.getUser_code());
                        intent.putExtra("usermobile", exMessageUtils.getUser_mobile());
                        intent.putExtra("userjob", exMessageUtils.getUser_job());
                        intent.putExtra("usercompany", exMessageUtils.getUser_company());
                        intent.putExtra("userposition","");
                        intent.putExtra("fromstr", "名片分享");
                        intent.putExtra("fromtype", 7);
                    }
                    break;
                case "4":
                    // The view's context is cast to FragmentActivity and its application to
                    // DingdingApplication to get the current user id. Members open the group home
                    // page; others open GroupPageActivity2 with the location, company and parent
                    // ids.
                    if (isGroupAdded(view.getContext(),((DingdingApplication) ((FragmentActivity) view.getContext()).getApplication()).getCurrentUser().getId(),exMessageUtils.getWorkgroup_id())) {
                        intent.setClass(view.getContext(), GroupHomePageActivity.class);
                        intent.putExtra("groupidstr", exMessageUtils.getWorkgroup_id());
                        intent.putExtra("groupnamestr", exMessageUtils.getWorkgroup_name());
                        String grouptype = exMessageUtils.getGroup_type();
                        int type = -1;
                        try {
                            // A null or non-numeric group type raises NumberFormatException, which
                            // is caught here so type becomes 0.
                            type = Integer.valueOf(grouptype);
                            intent.putExtra("type", type);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            intent.putExtra("type", 0);
                        }
                        break;
                    }else{
                        intent.setClass(view.getContext(), GroupPageActivity2.class);
                        intent.putExtra("groupavatorstr", exMessageUtils.getWorkgroup_avatar());
                        intent.putExtra("groupnamestr", exMessageUtils.getWorkgroup_name());
                        intent.putExtra("groupidstr", exMessageUtils.getWorkgroup_id());
                        intent.putExtra("groupcode", exMessageUtils.getWorkgroup_code());
                        intent.putExtra("grouppositionstr", exMessageUtils.getWorkgroup_location());
                        intent.putExtra("company_id", exMessageUtils.getCompany_id());
                        intent.putExtra("parent_id", exMessageUtils.getParent_id());
                        String grouptype = exMessageUtils.getGroup_type();
                        try {
                            int type = Integer.valueOf(grouptype);
                            intent.putExtra("type", type);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            intent.putExtra("type", 0);
                        }
                        intent.putExtra("fromstr", "名片分享");
                        intent.putExtra("fromtype", 7);
                        break;
                    }
                // Category 5 has no destination and returns without starting anything.
                case "5":
                    return;
                case "11":
                    String okr_id = exMessageUtils.getOkr_id();
                    intent.setClass(view.getContext(), OKRInfoActivity.class);
                    intent.putExtra("okr_id", okr_id);
                    break;
                case "12":
                    String voteid = exMessageUtils.getVote_id();
                    intent.setClass(view.getContext(), TouPiaoActivity.class);
                    intent.putExtra("vote_id", voteid);
                    break;
                // Notes are started directly from the view context with their own intent and then
                // return. They skip the NEW_TASK flag and the application-context start below.
                // Group chats add fromgroupchat.
                case "8":
                    String share_note_id = exMessageUtils.getShare_note_id();
                    String share_content = exMessageUtils.getNote_content();
                    Intent intent1 = new Intent(view.getContext(), NoteActivity.class);
                    intent1.putExtra("share_content", share_content);
                    intent1.putExtra("nId", share_note_id);
                    intent1.putExtra("type", "4");
                    if (uiMessage.getConversationType() == Conversation.ConversationType.GROUP) {
                        intent1.putExtra("fromgroupchat", true);
                    }
                    view.getContext().startActivity(intent1);
                    return;
                case "15":
                    String lesson_id = exMessageUtils.getLesson_id();
                    String lesson_buyed = exMessageUtils.getLesson_buyed();

                    intent.setClass(view.getContext(), SchoolWebActivity.class);
                    // If the package version cannot be read, it stays "1.0.0". The version, sender
                    // id and purchase flag go into the share URL.
                    String version = "1.0.0";
                    try {
                        version = ParamUtil.getVersionName(view.getContext());
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    String schoolShareUrl = BaseUtil.getH5SchoolShareUrl("4", lesson_id, version, uiMessage.getSenderUserId(), lesson_buyed);
                    intent.putExtra("weburl", schoolShareUrl);
                    break;
                // Topics and channels share one URL built from the lesson id, lesson title, sender
                // id and current user id.
                case "21":
                case "22":
                    String radiolesson_id = exMessageUtils.getLesson_id();
                    String ztlearnURL = BaseUtil.getH5SchoolZtShareUrl(true, radiolesson_id, exMessageUtils.getLesson_title(), uiMessage.getSenderUserId(),
                            DingdingApplication.getInstance().getCurrentUser().getId());

                    intent.setClass(view.getContext(), SchoolWebActivity.class);
                    intent.putExtra("weburl", ztlearnURL);
                    break;
                // Category 30 always opens the same fixed page, whatever the payload holds.
                case "30":
                    intent.setClass(view.getContext(), SchoolWebActivity.class);
                    intent.putExtra("weburl", "https://web.radio.example/radioShare/v2/index.html");
                    break;
                default:
                    return;
            }
            // The start goes through the application context, which is not an activity, so Android
            // requires FLAG_ACTIVITY_NEW_TASK for it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Shows a two-item dialog. Index 0 deletes this message by id. Index 1 opens SelOneActivity to
     * pick a forward target, passing the content itself and request code 32, so the result returns
     * to the hosting activity. The view's context must be a FragmentActivity for both the dialog
     * and the forward.
     */
    @Override
    public void onItemLongClick(View view, int position, final ExMessageContent exMessageContent, final UIMessage message) {
        ArraysDialogFragment.newInstance("",
                new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete),
                        view.getContext().getResources().getString(R.string.forward)
                })
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        if (which == 0) {

                            // The delete call passes a null callback, so its outcome is not
                            // observed here.
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                        } else if (which == 1) {
                            Intent intent = new Intent(view.getContext(), SelOneActivity.class);
                            intent.putExtra("forward_msg_type", true);
                            intent.putExtra("forward_msg", exMessageContent);
                            ((FragmentActivity) view.getContext()).startActivityForResult(intent, 32);
                        }
                    }
                }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }

    /**
     * Loads the avatar with corners rounded by 6 px. One drawable serves as the loading, empty-URL
     * and failure image. Images are cached on disk but not in memory.
     */
    public void loadImageround(String avatar, int headimg, ImageView imageView, boolean isGroup) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(headimg)
                .showImageForEmptyUri(headimg)
                .showImageOnFail(headimg)
                .displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(false).cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(avatar, imageView, options, null);
    }

    /**
     * Switches a row to the card layout; group cards hide the mobile and company rows. It must run
     * in each card branch so that a recycled summary row is hidden.
     */
    private void setCardView(View view, ViewHolder holder, boolean isgroup) {
        holder.messageLayout.setVisibility(View.GONE);
        holder.cardLayout.setVisibility(View.VISIBLE);
        holder.cardMobile.setVisibility(isgroup ? View.GONE : View.VISIBLE);
        holder.cardCompany.setVisibility(isgroup ? View.GONE : View.VISIBLE);
        holder.ex_message_type.setTextColor(view.getContext().getResources().getColor(R.color.white));
        holder.ex_message_type.setGravity(Gravity.CENTER);
    }

    /**
     * Counterpart of setCardView for summary cards: gray, left-aligned type text and a hidden
     * cancel badge. Callers that need white text or the badge set them after this call.
     */
    private void setNormalView(View view, ViewHolder holder) {
        holder.messageLayout.setVisibility(View.VISIBLE);
        holder.cardLayout.setVisibility(View.GONE);
        holder.ex_message_type.setTextColor(view.getContext().getResources().getColor(R.color.gray8F));
        holder.ex_message_type.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
    }

    /**
     * Reloads every contact id from the database on each call and scans for an exact match. An
     * empty or null id set gives false.
     */
    private boolean isUserAdded(Context context, String user_id) {
        mClient = PersionDBClient.get(context);
        ddhy_ids = mClient.selectall_id();
        if (ddhy_ids != null && ddhy_ids.size() > 0) {
            for (String id : ddhy_ids) {
                if (id.equals(user_id))
                    return true;
            }
        }
        return false;
    }

    /**
     * Two checks must pass: the group id must appear in the user's group list, and AllUserDBClient
     * must confirm membership. Null entries in the list are skipped. No groups, or a failed check,
     * gives false.
     */
    private boolean isGroupAdded(Context context, String userid, String groupid) {
        Log.d("tag","groupid==>"+groupid);
        groupdb = GroupListDBClient.get(context);
        ddgroup_ids = groupdb.selectall_id(userid);
        if (ddgroup_ids != null && ddgroup_ids.size() > 0) {
            for (String id : ddgroup_ids) {
                if(id!=null&&id.equals(groupid)){
                    AllUserDBClient client=AllUserDBClient.get(context,userid);
                    if(client.isInGroup(userid,groupid))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Treats null and the empty string alike; whitespace counts as content.
     */
    private boolean isNull(String s) {
        return s == null || "".equals(s);
    }

    /**
     * Hides the view with GONE for a null or empty string and shows it otherwise.
     */
    private void isHideView(View view, String s) {
        view.setVisibility(isNull(s) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the first line: ".*\n" matches up to the first newline, which is then stripped. "Buy
     * milk\nCall Tom" gives "Buy milk", and "\nabc" gives an empty string. Text with no newline is
     * returned unchanged.
     */
    private String getTaskFirstContent(String task_content) {
        String first_content = task_content;
        Pattern p = Pattern.compile(".*\n");
        Matcher m = p.matcher(task_content);
        if (m.find()) {
            first_content = m.group();
            // replace already removes every newline, so this loop body runs at most once.
            while (first_content.contains("\n")) {
                first_content = first_content.replace("\n", "");
            }
        }
        return first_content;
    }

    /**
     * "\n.*" matches the first newline and the line after it, so "Weekly\nDone X\nDone Y" gives
     * "Done X". With no newline, noteAttachment is searched for image, audio and attachment tags
     * in that order. Both callers pass an empty string, so for them that case always yields an
     * empty summary.
     */
    private String getNoteSummery(String noteContent, String noteAttachment) {
        String summer = "";
        String summerText = "";
        Pattern pattern = Pattern.compile("\n.*");
        Matcher matcher = pattern.matcher(noteContent);
        if (matcher.find()) {
            summer = matcher.group();
            summerText = summer.replace("\n", "");
            // The summary is capped at 50 characters, counted in UTF-16 units by substring.
            if (summerText.length() > 50)
                summerText = summerText.substring(0, 50);
        } else {
            // The tag search runs only if the attachment string still has text once attachments
            // are cleared, and the first tag found wins.
            String noteconten = NoteAttachmentUtils.clearAttachmentsNoteContent(noteAttachment);
            if (!isNull(noteconten)) {
                int imgindex = noteAttachment.indexOf("<img");
                int audioindex = noteAttachment.indexOf("<audio");
                int attachindex = noteAttachment.indexOf("<attach src");
                if (imgindex != -1) {
                    summerText = "[图片]";
                    return summerText;
                }
                if (audioindex != -1) {
                    summerText = "[语音]";
                    return summerText;
                }
                if (attachindex != -1) {
                    summerText = "[附件]";
                    return summerText;
                }
            }
        }

        return summerText;
    }

    /**
     * Null becomes empty. If nothing but newlines and spaces is left once attachments are removed,
     * the result is a label chosen by the leading tag, or else that blank remainder. Otherwise it
     * is the content as formatted by NoteAttachmentUtils.
     */
    private String getNoteContent(String content) {
        if (content == null)
            return "";
        String exceptAtta = NoteAttachmentUtils.clearAttachmentsNoteContent(content);
        if (isNull(exceptAtta.replace("\n", "").trim())) {
            // Only a tag at the very start, after trimming, selects a label; an image tag placed
            // after other markup gives no label.
            if (content.replace("\n", "").trim().startsWith("<img src")) {
                exceptAtta = "[图片]";
            } else if (content.replace("\n", "").trim().startsWith("<audio src")) {
                exceptAtta = "[语音]";
            } else if (content.replace("\n", "").trim().startsWith("<attach src")) {
                exceptAtta = "[附件]";
            }
        } else {
            exceptAtta = NoteAttachmentUtils.getFormateNoteContent(content);
        }
        return exceptAtta;
    }
}
