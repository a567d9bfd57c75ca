/*
 * Lists FangkeData visitors who contacted the user through an article, optionally followed by one
 * trailing row that prompts for verification. When isShowRenzhengItem is true, getItemCount adds
 * one row and getItemViewType gives the index equal to the list size the prompt layout; all other
 * indexes are data rows. Data rows show an avatar, a nickname, a shortened article title and the
 * relationship status, and forward taps to OnItemClickSomeThingListener. The trailing row's button
 * uses a separately supplied View.OnClickListener, and type chooses its limit text. setDatas
 * replaces the list and the flag together.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.entity.FangkeData;
import org.lanvavo.dingwork.view.DingAvatarView;

public class QianzaiKehuAdapter extends RecyclerView.Adapter {
    Context context;
    List<FangkeData> datas;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder returns null for any other
     * code.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_GOTO_AUTHENTICATION = 1;
    /**
     * When true, one extra row is appended after the data and shown with the verification layout.
     */
    boolean isShowRenzhengItem = false;

    /**
     * Chooses the trailing row's text: 4 and 3 give messages naming 6 and 3 recent items, and any
     * other value leaves it blank. The constructor always overwrites the default.
     */
    int type = 3;

    public QianzaiKehuAdapter(Context context, List<FangkeData> datas, boolean isShowRenzhengItem, int type) {
        this.context = context;
        this.datas = datas;
        this.isShowRenzhengItem = isShowRenzhengItem;
        this.type = type;
    }

    /**
     * List and flag are set together because getItemCount and getItemViewType read both.
     */
    public void setDatas(List<FangkeData> datas, boolean isShowRenzhengItem) {
        this.datas = datas;
        this.isShowRenzhengItem = isShowRenzhengItem;
        notifyDataSetChanged();
    }

    /**
     * Handed as-is to the trailing row's button on each bind; if it is null, the button has no
     * handler.
     */
    View.OnClickListener onClickgotoAuthenticationListener;

    public void setOnClickgotoAuthenticationListener(View.OnClickListener onClickgotoAuthenticationListener) {
        this.onClickgotoAuthenticationListener = onClickgotoAuthenticationListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NORMAL:
                View view = LayoutInflater.from(context).inflate(R.layout.item_qianzaikehu_normal, parent, false);
                return new ViewHolderNormal(view);
            case TYPE_GOTO_AUTHENTICATION:
                View view_auth = LayoutInflater.from(context).inflate(R.layout.item_fangke_goto_authentication, parent, false);
                return new ViewHolderAuthentication(view_auth);
            default: {
            }
            break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        if (holder1 instanceof ViewHolderAuthentication) {
            ViewHolderAuthentication holder = (ViewHolderAuthentication) holder1;
            // Text is reset on each bind, so changing type and rebinding updates the message.
            if (type == 4) {
                holder.content.setText("企业还没有认证？只能查看最近6条");
            } else {
                if (type == 3) {
                    holder.content.setText("企业还没有认证？只能查看最近3条");
                } else {
                    holder.content.setText("");
                }
            }
            ViewHolderAuthentication holder2 = (ViewHolderAuthentication) holder1;
            holder2.gotoAuthenticationTv.setText("立即认证，查看更多客户信息");
            holder2.gotoAuthenticationTv.setOnClickListener(onClickgotoAuthenticationListener);
        } else if (holder1 instanceof ViewHolderNormal) {
            ViewHolderNormal holder = (ViewHolderNormal) holder1;
            // Only data rows index datas, so the trailing index (equal to the list size) is never
            // read here.
            final FangkeData fangkeData = datas.get(position);
            holder.iv_tx.setAvatarInfoNoDef(fangkeData.getAvatar(), fangkeData.getNickname(), fangkeData.getClient_id(), 40, 40);
            holder.nicknameTv.setText(fangkeData.getNickname());

            // Titles longer than 12 characters are cut to their first 13 characters plus "...": a
            // 20-character title shows 13 characters and "...", while a 12-character one shows
            // whole. getItem_title must not be null.
            if (fangkeData.getItem_title().length() > 12) {
                holder.introTv.setText("在文章《" + fangkeData.getItem_title().substring(0, 13) + "...》中联系过你");
            } else {
                holder.introTv.setText("在文章《" + fangkeData.getItem_title() + "》中联系过你");
            }

            // Status for contacts flagged is_workmate: client_status -1 and 0 both show the friend
            // label and the upgrade button, 1 shows the customer label with no button, and 2 shows
            // a refusal label in amber.
            if (1 == fangkeData.getIs_workmate()) {
                if (-1 == fangkeData.getClient_status()) {
                    holder.hasFriendTv.setText("已加为好友");
                    holder.hasFriendTv.setTextColor(0xffaaaaaa);
                    holder.hasFriendTv.setVisibility(View.VISIBLE);
                    holder.contactHerTv.setText("升级为客户");
                    holder.contactHerTv.setVisibility(View.VISIBLE);
                    holder.contactHerTv.setBackgroundResource(R.drawable.bg_media_addcustom);
                } else if (0 == fangkeData.getClient_status()) {
                    holder.hasFriendTv.setText("已加为好友");
                    holder.hasFriendTv.setTextColor(0xffaaaaaa);
                    holder.hasFriendTv.setVisibility(View.VISIBLE);
                    holder.contactHerTv.setText("升级为客户");
                    holder.contactHerTv.setVisibility(View.VISIBLE);
                    holder.contactHerTv.setBackgroundResource(R.drawable.bg_media_addcustom);
                } else if (1 == fangkeData.getClient_status()) {
                    holder.hasFriendTv.setText("已加为客户");
                    holder.hasFriendTv.setTextColor(0xffaaaaaa);
                    holder.hasFriendTv.setVisibility(View.VISIBLE);
                    holder.contactHerTv.setText("");
                    holder.contactHerTv.setVisibility(View.GONE);
                } else if (2 == fangkeData.getClient_status()) {
                    holder.hasFriendTv.setText("拒绝成为客户");
                    holder.hasFriendTv.setTextColor(0xffeebf68);
                    holder.hasFriendTv.setVisibility(View.VISIBLE);
                    holder.contactHerTv.setText("");
                    holder.contactHerTv.setVisibility(View.GONE);
                }

                // In this branch the button reports isContact false; the non-workmate branch
                // reports true, so one callback covers both upgrade and contact.
                holder.contactHerTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (onItemClickSomeThingListener != null) {
                            onItemClickSomeThingListener.clickItemAddOrContactListener(fangkeData, false);
                        }
                    }
                });
            } else {
                // For non-workmates the status label is hidden and the button always becomes a
                // contact action with its own background.
                holder.hasFriendTv.setVisibility(View.GONE);
                holder.contactHerTv.setText("联系他");
                holder.contactHerTv.setVisibility(View.VISIBLE);
                holder.contactHerTv.setBackgroundResource(R.drawable.bg_media_notice);
                holder.contactHerTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (onItemClickSomeThingListener != null) {
                            onItemClickSomeThingListener.clickItemAddOrContactListener(fangkeData, true);
                        }
                    }
                });
            }

            // The avatar and nickname both send the same user callback.
            holder.iv_tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onItemClickSomeThingListener != null) {
                        onItemClickSomeThingListener.clickItemUserListener(fangkeData);
                    }
                }
            });
            holder.nicknameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onItemClickSomeThingListener != null) {
                        onItemClickSomeThingListener.clickItemUserListener(fangkeData);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items and the flag set, positions 0 to 4 are data rows and position 5 is
        // the prompt.
        if (isShowRenzhengItem && position == datas.size())
            return TYPE_GOTO_AUTHENTICATION;
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // With the flag set, the count is the list size plus one; without it, a null list gives 0.
        if (isShowRenzhengItem)
            return this.datas.size() + 1;
        return datas == null ? 0 : datas.size();
    }

    /**
     * Null until set; data-row taps are ignored until a listener is attached.
     */
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * clickItemAddOrContactListener carries isContact to tell the contact action from the upgrade
     * action; clickItemUserListener handles avatar and name taps.
     */
    public interface OnItemClickSomeThingListener {
        void clickItemAddOrContactListener(FangkeData fangkeData, boolean isContact);

        void clickItemUserListener(FangkeData fangkeData);
    }

    /**
     * Holder for the trailing verification prompt: a message and an action button.
     */
    public static class ViewHolderAuthentication extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView content, gotoAuthenticationTv;

        public ViewHolderAuthentication(View view) {
            super(view);
            this.rootView = view;
            content = (TextView) view.findViewById(R.id.content);
            gotoAuthenticationTv = (TextView) view.findViewById(R.id.gotoAuthenticationTv);
        }
    }

    /**
     * Holder for visitor rows; views are looked up once, and iv_rz, tx and temp are looked up but
     * not set in onBindViewHolder.
     */
    public static class ViewHolderNormal extends RecyclerView.ViewHolder {
        public View rootView;
        public DingAvatarView iv_tx;
        public ImageView iv_rz;
        public RelativeLayout tx;
        public TextView nicknameTv, introTv, hasFriendTv, contactHerTv;
        public LinearLayout temp;

        public ViewHolderNormal(View view) {
            super(view);
            this.rootView = view;
            iv_tx = (DingAvatarView) view.findViewById(R.id.iv_tx);
            iv_rz = (ImageView) view.findViewById(R.id.iv_rz);
            tx = (RelativeLayout) view.findViewById(R.id.tx);
            hasFriendTv = (TextView) view.findViewById(R.id.hasFriendTv);
            contactHerTv = (TextView) view.findViewById(R.id.contactHerTv);
            temp = (LinearLayout) view.findViewById(R.id.temp);
            nicknameTv = (TextView) view.findViewById(R.id.nicknameTv);
            introTv = (TextView) view.findViewById(R.id.introTv);

        }
    }
}
