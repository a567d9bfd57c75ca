/*
 * Builds the conversation-list row for a conversation's latest message. getMessageShow picks a
 * display name for the conversation and a one-line preview, and getMessageDigest turns each
 * message content type into that preview text. Names are looked up, in order of preference, from
 * the application's note-name list, the RongIM user and group caches, the message's JSON payload,
 * local group records and stored preferences. Group rows also carry an @-mention flag read from
 * preferences. The note-name list is read once from the application and passed down, so every
 * lookup in one call uses the same list.
 */
package org.lanvavo.dingwork.rongIM;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.MessageShow;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.rongIM.utils.ArriveMessageUtils;
import org.lanvavo.dingwork.rongIM.widget.provider.ApplyCustomerMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ApplyCustomerResultMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ApproveMessageContentEx;
import org.lanvavo.dingwork.rongIM.widget.provider.ArriveMessageContentEx;
import org.lanvavo.dingwork.rongIM.widget.provider.DingDiskMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.EnterpriseContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.GreetingCardMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.LocationMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.MediaCreatorSetContent;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRNewMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.SignRemindMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.TransmitMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;

public class MessageUtil {
	/**
	 * Lazily created instance, declared volatile so the double-checked lock in getInstance hands
	 * other threads a fully built object.
	 */
	private static volatile MessageUtil singleton;
    public static MessageUtil getInstance() {
	    if (singleton == null) {
		    synchronized (MessageUtil.class) {
			    // Checked again inside the lock because another thread may have created the
			    // instance between the first check and taking the lock.
			    if (singleton == null) {
				    singleton = new MessageUtil();
			    }
		    }
	    }
    	return singleton;
    }

   /**
    * targetid is the conversation id: a group id, or the peer's uid in a private chat. sender_uid
    * is the message author and is used only for group previews. mloginUid only scopes the
    * @-mention preference key. The result holds target id, type value, time, a preview and a
    * sender name, which may stay unset.
    */
   public static MessageShow getMessageShow(MessageContent mcontent, Conversation.ConversationType conversationType,
                                            String targetid, String sender_uid, long time,
                                            DingdingApplication mappcontext, String mloginUid) {
       // A null content yields null rather than an empty row.
       if (mcontent == null) {
           return null;
       }
       // Note-name entries (uid to note name) take priority over profile names in every lookup
       // below. The list may be null or empty, and each loop checks for that.
       ArrayList<NoteName> mliste = mappcontext.getnote_names();
       MessageShow mshow = new MessageShow();
       // Stays empty for content types not listed below, so no JSON is parsed for them.
       String rcdata = "";

       // Only the payload string is taken here. For ShareMessageContent it comes from
       // getDdsendinfo instead of an extra field.
       if (mcontent instanceof  TextMessage) {
           rcdata = ((TextMessage) mcontent).getExtra();
       } else if (mcontent instanceof  VoiceMessage) {
           rcdata = ((VoiceMessage) mcontent).getExtra();
       } else if (mcontent instanceof  ImageMessage) {
           rcdata = ((ImageMessage) mcontent).getExtra();
       } else if (mcontent instanceof  LocationMessage) {
           rcdata = ((LocationMessage) mcontent).getExtra();
       } else if (mcontent instanceof  ExMessageContent) {
           rcdata = ((ExMessageContent) mcontent).getExtra();
       } else if (mcontent instanceof  OKRMessageContent) {
           rcdata = ((OKRMessageContent) mcontent).getExtra();
       } else if (mcontent instanceof  OKRNewMessageContent) {
           rcdata = ((OKRNewMessageContent) mcontent).getExtra();
       } else if (mcontent instanceof  InformationNotificationMessage) {
           rcdata = ((InformationNotificationMessage) mcontent).getExtra();
       } else if (mcontent instanceof  ShareMessageContent) {
           rcdata = ((ShareMessageContent) mcontent).getDdsendinfo();
       } else if (mcontent instanceof  SignRemindMessageContent) {
           rcdata = ((SignRemindMessageContent) mcontent).getExtra();
       }

       // A malformed or absent payload leaves mjason null. It is only used as a group-name
       // fallback, so a parse failure does not stop the row from being built.
       JSONObject mjason = null;
       try {
           if (rcdata != null && !rcdata.isEmpty()) {
               mjason = new JSONObject(rcdata);
           }
       } catch (Exception e) {
           mjason = null;
       }

       boolean bgroup = (conversationType == Conversation.ConversationType.GROUP);
       boolean bservice = (conversationType == Conversation.ConversationType.CUSTOMER_SERVICE);
       boolean bhandled = false;
       // The group name is resolved in this order: RongIM group cache, the payload's groupname
       // key, the local group table's nickname. When the group type is 2, a non-empty short name
       // then overrides whatever was found.
       if (bgroup) {
           String group_name = null;
           Group mgroupnew = RongUserInfoManager.getInstance().getGroupInfo(targetid);
           if (mgroupnew != null) {
               group_name = mgroupnew.getName();
           }

           if (TextUtils.isEmpty(group_name)) {
               if (mjason != null) {
                   group_name = BaseUtil.jsonget_str(mjason,"groupname");
                   if (TextUtils.isEmpty(group_name)) {
                       // When the payload has no group name, the group id is written under the
                       // mJasonExtra_groupname preference key; each such call overwrites the
                       // previous value.
                       PreferenceUtil.putString2(mappcontext, "mJasonExtra_groupname", targetid);
                   }
               } else {
                   mgroupnew = RongUserInfoManager.getInstance().getGroupInfo(targetid);
                   if (mgroupnew != null) {
                       group_name = mgroupnew.getName();
                   }
               }
           }

           // The local lookup is keyed by the group id together with the current user's id.
           org.lanvavo.dingwork.entity.Group mgroup = GroupListDBClient.get(mappcontext).select(targetid, mappcontext.getCurrentUser().getId());

           if (TextUtils.isEmpty(group_name) && mgroup != null){
               group_name = mgroup.getNickname();
           }
           // Defaults to 0 when there is no local record, so the short-name branch below only runs
           // with a non-null mgroup.
           int group_type = 0;
           if (mgroup != null) {
               group_type = mgroup.getGroup_type();
           }
           // Example: the cache name is empty and the local nickname is set. With group_type 2 and
           // a non-empty short name, the short name wins. With an empty short name, the nickname
           // is kept.
           if (group_type == 2) {
               String short_name = mgroup.getShort_name();
               if (!TextUtils.isEmpty(short_name) ) {
                   group_name = short_name;
               }
           }

           mshow.setSender_name(group_name);

       } else if (bservice) {
           // Customer-service rows take the stored service nickname only if both nickname and
           // avatar are stored; otherwise the sender name stays unset.
           String sys_service_nickname = PreferenceUtil.getString2(mappcontext,"sys_service_nickname");
           String sys_service_avatar = PreferenceUtil.getString2(mappcontext,"sys_service_avatar");
           if (!TextUtils.isEmpty(sys_service_nickname) && !TextUtils.isEmpty(sys_service_avatar)) {
               mshow.setSender_name(sys_service_nickname);
           }
       } else {
           //单聊
           boolean b_set_name = false;
           // A matching note name for the peer is applied first, and b_set_name keeps the profile
           // name below from replacing it.
           if (mliste != null && mliste.size()>0) {
               for (int i=0;i<mliste.size();i++) {
                   NoteName mnote = mliste.get(i);
                   if (mnote.getuid().equals(targetid)) {
                       b_set_name = true;
                       mshow.setSender_name(mnote.getnote_name());
                       String ssgroup = mnote.getnote_name();
                       break;
                   }
               }
           }
           // User info falls back from the RongIM cache to the application's own lookup, then to
           // the user info carried by the message.
           UserInfo muser = RongUserInfoManager.getInstance().getUserInfo(targetid);
           if (muser == null) {
               muser = mappcontext.findUserById(targetid);
           }
           if (muser == null) {
               muser = mcontent.getUserInfo();
           }

           if (muser != null) {
               if (!b_set_name && muser.getName() != null) {
                   mshow.setSender_name(muser.getName());
               }
           }

       }
       if (bgroup) {
           // The @-mention flag is stored per group and per logged-in user under the key
           // atgroup_<targetid>_<mloginUid>.
           boolean batgroup = PreferenceUtil.getBoolean2(mappcontext,"atgroup_"+targetid+"_"+mloginUid);
           if (batgroup) {
               mshow.setBatmessage(true);
           } else {
               mshow.setBatmessage(false);
           }
           if (mcontent == null) {
               mshow.setShow_content("");
           } else if (mcontent instanceof InformationNotificationMessage) {
               mshow.setShow_content(getMessageDigest(mcontent, mappcontext, mliste, conversationType));
           } else if (mcontent instanceof RecallNotificationMessage) {
               mshow.setShow_content(getMessageDigest(mcontent, mappcontext, mliste, conversationType));
           } else {
               // Sender info is looked up by sender_uid, not by the group id. If neither the cache
               // nor the message carries it, the plain digest is used.
               UserInfo mnewinfo = RongUserInfoManager.getInstance().getUserInfo(sender_uid);
               if (mnewinfo == null) {
                   mnewinfo = mcontent.getUserInfo();
               }
               if (mnewinfo == null) {
                   mshow.setShow_content(getMessageDigest(mcontent, mappcontext, mliste, conversationType));
               } else {
                   bhandled = false;
                   // With a known sender, OKR and share messages get fixed preview text with no
                   // note-name prefix, unlike the digest's versions. bhandled sends every other
                   // type to the digest.
                   if (mcontent instanceof OKRMessageContent) {
                       bhandled = true;
                       mshow.setShow_content( "结束了[OKR]");
                   } else if (mcontent instanceof OKRNewMessageContent) {
                       bhandled = true;
                       mshow.setShow_content("创建了[OKR]");
                   } else if (mcontent instanceof ShareMessageContent) {
                       bhandled = true;
                       ShareMessageContent mnewShareMessageContent = (ShareMessageContent) mcontent;
                       mshow.setShow_content("[链接]" + mnewShareMessageContent.getContent());
                   }
                   if (!bhandled) {
                       mshow.setShow_content( getMessageDigest(mcontent, mappcontext, mliste, conversationType));
                   }
               }

           }
       } else {
           // Rows outside groups always have the @-mention flag cleared.
           mshow.setBatmessage(false);
           if (mcontent == null) {
               mshow.setShow_content("");
           } else{
               mshow.setShow_content(getMessageDigest(mcontent, mappcontext, mliste, conversationType));
           }
       }
       mshow.setTargetId(targetid);
       // Stores the numeric value of the conversation type, not the enum itself.
       mshow.setType(conversationType.getValue());
       mshow.setTime(time);
       return mshow;
   }

    /**
     * 最新消息的内容显示
     */
    private static CharSequence getMessageDigest(MessageContent mcontent, Context context, ArrayList<NoteName> mliste, Conversation.ConversationType mtype) {
        // Each branch returns, so the first matching instanceof decides the preview. Types matched
        // by no branch return an empty string at the end.
        if (mcontent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) mcontent;
            // A null text becomes an empty builder. The text is kept as a Spannable so
            // AndroidEmoji.ensure can process emoji in the preview.
            SpannableStringBuilder spannable = new SpannableStringBuilder(textMessage.getContent() == null ? "" : textMessage.getContent());
            AndroidEmoji.ensure(spannable);
            return spannable;
        } else if (mcontent instanceof ImageMessage) {
            return context.getResources().getString(R.string.picture);
        } else if (mcontent instanceof VoiceMessage) {
            return context.getResources().getString(R.string.voice_prefix);
        } else if (mcontent instanceof LocationMessage) {
            return context.getResources().getString(R.string.location);
        } else if (mcontent instanceof RichContentMessage) {
            // Rich content previews show only the title.
            return ((RichContentMessage) mcontent).getTitle();
        } else if (mcontent instanceof FileMessage) {
            return context.getResources().getString(R.string.file);
        } else if (mcontent instanceof RecallNotificationMessage) {
            String activeUserId = ((RecallNotificationMessage) mcontent).getOperatorId();
            String currentId = RongIM.getInstance().getCurrentUserId();

            // When the current user did the recall, the fixed you-recalled text is returned.
            // Otherwise the result is a name followed by the recalled suffix.
            if (activeUserId.equals(currentId)) {

                return RongContext.getInstance().getString(R.string.rc_you_recalled_a_message);
            } else {
                UserInfo mfrienduserinfo = RongUserInfoManager.getInstance().getUserInfo(((RecallNotificationMessage) mcontent).getOperatorId());
                // The name falls back to the operator id when no profile name is cached. The
                // note-name list is searched only when a profile name exists, so an operator with
                // no cached info shows the raw id even if a note name is set.
                String name = mfrienduserinfo != null && mfrienduserinfo.getName() != null ? mfrienduserinfo.getName() : activeUserId;
                if (mfrienduserinfo != null && mfrienduserinfo.getName() != null) {
                    String sender_uid = mfrienduserinfo.getUserId();
                    if (mliste != null && mliste.size()>0) {
                        for (int i=0;i<mliste.size();i++) {
                            NoteName mnote = mliste.get(i);
                            if (mnote.getuid().equals(sender_uid)) {
                                name = mnote.getnote_name();
                                break;
                            }
                        }
                    }
                }

                return name + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
            }
        } else if (mcontent instanceof InformationNotificationMessage) {
            try {
                InformationNotificationMessage mnewMessage = (InformationNotificationMessage) mcontent;
                String mjasonstr = mnewMessage.getExtra();
                // Only categories "9" and "1" in the payload JSON get special previews. A null
                // payload, any other category, or a JSONException all return the plain message
                // text.
                if (mjasonstr != null) {
                    JSONObject mjasontext = new JSONObject(mjasonstr);
                    if (mjasontext.has("category") && mjasontext.getString("category").equals("9")) {
                        //签到提醒
                        String show_content = mnewMessage.getMessage();
                        // For category 9, the preview becomes the check-in prefix plus the note
                        // name matching the uid key. With no match, the original message text is
                        // kept.
                        if (mjasontext.has("uid")) {
                            String share_puid = mjasontext.getString("uid");
                            if (mliste != null && mliste.size()>0) {
                                for (int i=0;i<mliste.size();i++) {
                                    NoteName mnote = mliste.get(i);
                                    if (mnote.getuid().equals(share_puid)) {
                                        show_content = "新签到：" + mnote.getnote_name();
                                        break;
                                    }
                                }
                            }
                        }
                        return  show_content;
                    } else if (mjasontext.has("category") && mjasontext.getString("category").equals("1")) {
                        String show_content = mnewMessage.getMessage();
                        String sender_name = "";
                        if (mjasontext.has("post_uid")) {
                            String share_puid = mjasontext.getString("post_uid");
                            if (mliste != null && mliste.size()>0) {
                                for (int i=0;i<mliste.size();i++) {
                                    NoteName mnote = mliste.get(i);
                                    if (mnote.getuid().equals(share_puid)) {
                                        sender_name = mnote.getnote_name();
                                        break;
                                    }
                                }
                            }
                        }
                        // Replaces the name in front of the read marker with the note name.
                        // Example: message "XY阅读了…" with note name "N": indexOf returns 2, so the
                        // result is "N阅读了…". An index of 0 or -1 leaves the text unchanged.
                        if (!TextUtils.isEmpty(sender_name)) {
                            int index = show_content.indexOf("阅读了");
                            if (index>0) {
                                show_content = sender_name + show_content.substring(index);
                            }
                        }

                        return show_content;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return ((InformationNotificationMessage) mcontent).getMessage();
            }

            return ((InformationNotificationMessage) mcontent).getMessage();
        } else if (mcontent instanceof ExMessageContent) {
            ExMessageContent newexMessageContent = (ExMessageContent)mcontent;
            String mjasonstr = newexMessageContent.getExtra();

            // A malformed payload, or a message without user info, throws inside this try and ends
            // at the plain content below. Only category "11" with a matching note name gets the
            // created-OKR text.
            try {
                JSONObject mjasontext = new JSONObject(mjasonstr);
                String category = BaseUtil.jsonget_str(mjasontext,"category");
                if ("11".equals(category)) {
                    String sender_uid = mcontent.getUserInfo().getUserId();
                    String show_content = "";
                    if (!TextUtils.isEmpty(sender_uid)) {
                        if (mliste != null && mliste.size()>0) {
                            for (int i=0;i<mliste.size();i++) {
                                NoteName mnote = mliste.get(i);
                                if (mnote.getuid().equals(sender_uid)) {
                                    show_content = mnote.getnote_name();
                                    break;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(show_content)) {
                            return show_content + "创建了[OKR]";
                        }
                    }
                }
            } catch (Exception e) {
            }
            return ((ExMessageContent) mcontent).getContent();
        } else if (mcontent instanceof OKRMessageContent) {
            // The sender uid is null when the message has no user info, which skips the note-name
            // lookup and returns the content as is. The OKRNewMessageContent branch below follows
            // the same pattern with the created text.
            String sender_uid = mcontent.getUserInfo() == null ? null : ((OKRMessageContent)mcontent).getUserInfo().getUserId();
            String show_content = "";
            if (!TextUtils.isEmpty(sender_uid)) {
                if (mliste != null && mliste.size()>0) {
                    for (int i=0;i<mliste.size();i++) {
                        NoteName mnote = mliste.get(i);
                        if (mnote.getuid().equals(sender_uid)) {
                            show_content = mnote.getnote_name();
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(show_content)) {
                    return show_content + "结束了[OKR]";
                }
            }
            return ((OKRMessageContent) mcontent).getContent();
        } else if (mcontent instanceof OKRNewMessageContent) {
            String sender_uid = mcontent.getUserInfo() == null ? null : ((OKRNewMessageContent)mcontent).getUserInfo().getUserId();
            String show_content = "";
            if (!TextUtils.isEmpty(sender_uid)) {
                if (mliste != null && mliste.size()>0) {
                    for (int i=0;i<mliste.size();i++) {
                        NoteName mnote = mliste.get(i);
                        if (mnote.getuid().equals(sender_uid)) {
                            show_content = mnote.getnote_name();
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(show_content)) {
                    return show_content + "创建了[OKR]";
                }
            }
            return ((OKRNewMessageContent) mcontent).getContent();
        } else if (mcontent instanceof ShareMessageContent) {
            ShareMessageContent newgreetMessageContent = (ShareMessageContent)mcontent;
            // Uses the same link prefix plus content as the group branch of getMessageShow.
            return "[链接]" + newgreetMessageContent.getContent();
        } else if (mcontent instanceof SignRemindMessageContent) {
            SignRemindMessageContent mnewSignRemindtMessageContent = (SignRemindMessageContent)mcontent;
            return mnewSignRemindtMessageContent.getContent();
        }  else if (mcontent instanceof UnknownMessage) {
            return context.getResources().getString(R.string.rc_message_unknown);
        } else if (mcontent instanceof TransmitMessageContent) {
            return ((TransmitMessageContent)mcontent).getContent();
        } else if (mcontent instanceof LocationMessageContent) {
            return ((LocationMessageContent)mcontent).getContent();
        } else if (mcontent instanceof MediaCreatorSetContent) {
            return ((MediaCreatorSetContent)mcontent).getContent();
        } else if (mcontent instanceof ApplyCustomerMessageContent) {
            return ((ApplyCustomerMessageContent)mcontent).getContent();
        } else if (mcontent instanceof ApplyCustomerResultMessageContent) {
            return ((ApplyCustomerResultMessageContent)mcontent).getContent();
        } else if (mcontent instanceof SightMessage) {
            // Sight, enterprise, greeting-card and disk messages show fixed labels regardless of
            // their content.
            return "[视频]";
        } else if (mcontent instanceof EnterpriseContent) {
            return "你成功创建了企业/团队";
        } else if (mcontent instanceof ApproveMessageContentEx) {
            return ((ApproveMessageContentEx)mcontent).getContent();
        } else if (mcontent instanceof GreetingCardMessageContent) {
            return "[贺卡]";
        }else if (mcontent instanceof DingDiskMessageContent) {
            return "[在盯盘上传了文件]";
        } else if (mcontent instanceof ArriveMessageContentEx) {
            // Group previews show only the content. Other conversations append the text that
            // ArriveMessageUtils builds from the payload, and keep the default label if that step
            // throws.
            if (Conversation.ConversationType.GROUP == mtype) {
                return ((ArriveMessageContentEx) mcontent).getContent();
            } else {
                String arrivecontent = "[必达]";
                try {
                    ArriveMessageUtils mmessage = new ArriveMessageUtils(((ArriveMessageContentEx) mcontent).getExtra());
                    arrivecontent = ((ArriveMessageContentEx) mcontent).getContent() + mmessage.getArrive_message();
                } catch (Exception e) {

                }
                return arrivecontent;
            }
        }

        return "";
    }
    /**
     * Resolves a string resource through the given context's resources.
     */
    public static String getString(Context mappcontext, int id) {
        return mappcontext.getResources().getString(id);
    }
}
