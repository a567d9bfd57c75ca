/*
 * Feeds a RecyclerView one flat, mixed list of contact-screen rows. In order these are an optional
 * title or "me" row, company entries with generated customer entries, plain groups, one fixed
 * entry row, optional customer, contacts and new-friend shortcut rows, and then the user list. The
 * adapter keeps no per-row model: getItemViewType and onBindViewHolder map each position to a
 * section using shared counters (titlesize, mesize, companysize, customercount, groupsize).
 * setgroupList, setFirst_me, setgroupinfo and getItemViewType keep those counters up to date.
 * list_type, fixed in the constructor, decides which optional rows appear and which prebuilt click
 * listener each row gets. Setters take effect at the next bind, so callers change data first and
 * then call notifyDataSetChanged.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.guideview.GuideView;
import com.guideview.GuideBuilder;
import com.guideview.HighlightShape;
import com.guideview.HighlightArea;
import com.guideview.overlay.ViewOverlay;
import com.guideview.overlay.PaddedViewOverlay;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CreateCompany1Activity;
import org.lanvavo.dingwork.activity.GroupChatSelActivity;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.MultiworkListActivity;
import org.lanvavo.dingwork.activity.MyContactsActivity;
import org.lanvavo.dingwork.activity.MyNewFriendActivity;
import org.lanvavo.dingwork.crm.CRMActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.fragment.LianxirenFragment2;
import org.lanvavo.dingwork.interface2.AutoChanageSelectionListener;
import org.lanvavo.dingwork.interface2.IGuideViewShowListener;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Position arithmetic runs through every binder, so any new row type must be added in the same
 * order to getItemViewType, getItemCount, getGroupCount and each index formula in onBindViewHolder
 * and setDataText. Otherwise every later row shifts by one.
 */
public class LianxirenRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Three avatar option sets that differ only in their placeholder drawable: options for user
     * and "me" rows, options2 for plain group rows, and options_company for type 2 company rows.
     */
    private DisplayImageOptions options, options2, options_company;
    private LayoutInflater mInflater;
    private ArrayList<SimpleUser> userList;
    private ArrayList<Group> groupList;
    /**
     * Read only by mulsellistener. Clicking a user whose id is in this list selects nothing and
     * shows a toast instead.
     */
    private ArrayList<String> filterUidList;//过滤用的userid列表
    /**
     * Toast text for a filtered user who is not the current user. A null or empty value means no
     * toast at all.
     */
    private String filter_sel_str;
    /**
     * Clicks on these ids are ignored and their rows show the "have" icon. Their count is also
     * added to the selection size when it is checked against maxnum.
     */
    private ArrayList<String> haved_ids;//会议已存在的成员id
    private Context mContext;
    /**
     * Flipped by setddexpand and changeddexpand, and read by getItemViewType when it tests for a
     * DD row.
     */
    private boolean ddexpand = false;
    private ArrayList<NoteName> note_names;
    /**
     * Row counts of the leading sections, used as offsets in every position formula: groupsize
     * counts plain groups, mesize the "me" row (0 or 1), and titlesize the title row (1 only for
     * list_type 0).
     */
    private int groupsize = 0, mesize = 0, titlesize = 0;
    /**
     * companysize counts company rows, including generated customer entries. It is 1 with no
     * companies when the create-company slot is reserved. customercount is the company-customer
     * row (0 or 1) and is rewritten on each getItemViewType call.
     */
    private int companysize = 0, shownExtraCount = 0, customercount = 0;
    /**
     * Each of these optional-row flags, when true, adds one row to getItemCount and one step to
     * the user offset.
     */
    private boolean showcontact = true;
    private boolean shownewfriend = true;
    private boolean showCustomerMine = true, showCustomerCompany = false;
    private boolean showCustomerMineRedpoint = false , showCustomerCompanyRedpoint = false;//是否显示小红点
    /**
     * Pending count shown on the new-friend row badge. Set with setUnreadcount.
     */
    private int unreadcount = 0;
    /**
     * When true, position 0 is the "me" row built from userme, and mesize is 1.
     */
    private boolean first_me;
    private boolean isShowCreateCompany = true;
    private boolean showCustomerCompanyNew;//是否显示企业客户
    private Dialog dlg;
    private SimpleUser userme;
    private String myuid;
    private BaseFragment fragment;
    private int shownewcontactnum;
    /**
     * Decides which rows show and what clicks do: 0 opens profile or group pages and shows title,
     * customer and new-friend rows; 1 only hides action buttons; 2 toggles multi-selection; 3
     * starts chats; 4 hands clicks to seloneclicklistener.
     */
    private int list_type;
    private Activity mActivity;
    private MyChangeSelListener mylistener;
    /**
     * Selection shared with the caller and changed in place by mulsellistener. It must be set
     * before any list_type 2 row is bound or clicked, since those code paths iterate it without a
     * null check.
     */
    private ArrayList<SimpleUser> userselList;
    private View.OnClickListener mulsellistener, chatclicklistener, callclicklistener, groupchatsellistener, itemclicklistener, itemclicklistener_multi;
    private View.OnClickListener mycontactconclicklistener, seloneclicklistener;
    /**
     * Cap on selected plus already-present members. Above it, new picks are still recorded but
     * their check icon is not drawn.
     */
    private int maxnum;
    /**
     * hasShow1 stops the create-company guide from reappearing when that row is bound again.
     */
    private boolean hasShow1, hasShow2;
    private int choiceType = 0;
    private View.OnClickListener homeclicklistener, grouphomeclicklistener;
    private View.OnClickListener addclicklistener, qrcodelistener, groupclicklistener, mycontactclicklistener, ddhyclicklistener;
    private View.OnClickListener creatcompanyclicklistener;
    private View.OnLongClickListener hidecreatcompanyclicklistener;
    /**
     * Item view of the most recently bound VIEWTYPE_1 row. showGuideView2 measures it, so that row
     * must have been bound before the first guide is dismissed.
     */
    private View guideView2;
    private IGuideViewShowListener guideViewListener;
    /**
     * Armed by setGuideViewListener and consumed by the first create-company row bound afterwards.
     */
    private boolean isShowGuide;
    private AutoChanageSelectionListener autoChanageSelectionListener;
    private ScrollToSelectionListener scrollToSelectionListener;
    /**
     * Bound to the Looper of the thread that constructs the adapter. showGuideView1 posts through
     * it so the guide is measured after layout.
     */
    private Handler handler = new Handler();
    /**
     * hide_noactive makes users with is_activated 0 unselectable in mulsellistener. hidecomtopline
     * removes the top divider of the first company row.
     */
    private boolean hide_noactive = false, hidecomtopline;
    /**
     * View-type ids returned by getItemViewType and mapped to layouts and holders in
     * onCreateViewHolder. VIEWTYPE_3 and VIEWTYPE_4 share ViewHolder3 but use different layouts.
     */
    private static final int VIEWTYPE_0 = 0;
    private static final int VIEWTYPE_1 = 1;
    private static final int VIEWTYPE_2 = 2;
    private static final int VIEWTYPE_3 = 3;
    private static final int VIEWTYPE_4 = 4;
    private static final int VIEWTYPE_5 = 5;
    private static final int VIEWTYPE_DD = 6;
    private static final int VIEWTYPE_CREATE_COMPANY= 7;
    private static final int VIEWTYPE_COMPANY= 8;
    private static final int VIEWTYPE_CUSTOMER_MY = 9;
    private static final int VIEWTYPE_CUSTOMER_COMPANY = 10;
    private static final int VIEWTYPE_TITLE = 11;

    /**
     * Caller-supplied view that the title row hosts inside friendTipsLayout. It is moved there
     * again on every title bind.
     */
    private View mNewFriendView;

    public void setshowcontact(boolean showcontact) {
        this.showcontact = showcontact;
    }

    public void setShownewfriend(boolean shownewfriend) {
        this.shownewfriend = shownewfriend;
    }

    public void setuseFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setgrouplisener(View.OnClickListener clicklistener) {
        groupclicklistener = clicklistener;
    }

    public void setddhylisener(View.OnClickListener clicklistener) {
        ddhyclicklistener = clicklistener;
    }

    public void setShowCustomerMine(boolean showCustomerMine) {
        this.showCustomerMine = showCustomerMine;
    }
    /**
     * Company ids that sortCompany gives a generated customer entry. It must be set before
     * setgroupList, because sortCompany runs only from there.
     */
    private Set<String> hascustomer_group;

    public void setHascustomer_group(Set<String> groups)
    {
        hascustomer_group = groups;
    }

    /**
     * Read by setData_Company. When true, the first company row has no top divider.
     */
    public void setHidecomtopline(boolean hide)
    {
        hidecomtopline = hide;
    }

    public void setmycontactlisener(View.OnClickListener clicklistener) {
        mycontactclicklistener = clicklistener;
    }

    public void setseloneclicklistener(View.OnClickListener seloneclicklistener) {
        this.seloneclicklistener = seloneclicklistener;
    }

    /**
     * A null listener keeps any earlier listener, but the guide is still armed; the next
     * create-company bind then starts the guide sequence.
     */
    public void setGuideViewListener(IGuideViewShowListener guideViewListener) {
        if (guideViewListener != null) {
            this.guideViewListener = guideViewListener;
        }
        isShowGuide = true;

    }

    /**
     * A positive value shows the new-friend badge on the contacts row and sends "recommend" "yes"
     * with the contacts analytics event.
     */
    public void setnewcontactimg(int shownewcontactnum) {
        this.shownewcontactnum = shownewcontactnum;
    }

    public void setuserselList(ArrayList<SimpleUser> list) {
        userselList = list;
    }

    public void setAutoChangeListener(AutoChanageSelectionListener listener) {
        autoChanageSelectionListener = listener;
    }

    public void setScrollToSelectionListener(ScrollToSelectionListener listener) {
        scrollToSelectionListener = listener;
    }

    public void setAddclicklistener(View.OnClickListener click) {
        addclicklistener = click;
    }

    public void setQrcodelistener(View.OnClickListener click) {
        qrcodelistener = click;
    }

    public void setSearchlistener(View.OnClickListener click) {
        searchlistener = click;
    }

    private View.OnClickListener searchlistener;

    public void setSeledListener(MyChangeSelListener listener) {
        mylistener = listener;
    }

    public void setnote_names(ArrayList<NoteName> list) {
        note_names = list;
    }

    /**
     * mesize is only ever raised here. Passing false after true leaves it at 1, so the row offsets
     * still count a "me" row.
     */
    public void setFirst_me(boolean flag, SimpleUser user) {
        first_me = flag;
        userme = user;
        if (first_me) {
            mesize = 1;
        }
    }

    /**
     * context is cast to Activity, so it must be one. type becomes list_type and seltype becomes
     * choiceType; choiceType 1 hides the selection icon on user rows in list_type 2.
     */
    public LianxirenRecyclerAdapter(final Context context, ArrayList<SimpleUser> list, int type, int seltype) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Current user's id from preferences. It marks the user's own entry in the filter check
        // and is appended to per-user preference keys for the red dots and the friend category.
        myuid = PreferenceUtil.getString2(mContext, "userId");
        userList = list;
        mActivity = (Activity) context;
        list_type = type;
        choiceType = seltype;
        // Only list_type 4 drops the contacts shortcut row. Every other type shows it.
        if (list_type == 4) {
            showcontact = false;
        } else {
            showcontact = true;
        }
        // Both customer rows exist only on the list_type 0 screen.
        if(list_type != 0) {
            showCustomerMine = false;
            showCustomerCompany = false;
        }
        // The new-friend row and the create-company slot are also limited to list_type 0.
        shownewfriend = list_type == 0;
        isShowCreateCompany = list_type == 0;
        guideViewHelper = new GuideBuilder(mActivity);
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // RGB_565 uses two bytes per pixel instead of four, which halves the memory cost of each
        // cached avatar. RoundedBitmapDisplayer(6) rounds corners with a 6-pixel radius.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        options_company = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.creat_company).showImageForEmptyUri(R.drawable.creat_company).showImageOnFail(R.drawable.creat_company)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

        maxnum = 100;
        // Only list_type 0 has the title row, so every offset formula includes one extra leading
        // row there.
        if (type == 0)
        {
            titlesize = 1;
        }
        // Opens a user's home page from a user, DD or "me" row. It reads the SimpleUser and index
        // tags that the binders set on the item view.
        homeclicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleUser clickuser = (SimpleUser) v.getTag(R.id.TAG);
                // The index tag must hold an Integer; a missing tag would fail on unboxing.
                // setData_2, setData_DD and the "me" branch of onBindViewHolder set it.
                int index = (Integer) v.getTag(R.id.index);
                Intent newIntent = new Intent(mContext, HomePageActivity.class);
                newIntent.putExtra("useravatorstr", clickuser.getAvatar());
                newIntent.putExtra("useravatar_large", clickuser.getAvatar_large());
                newIntent.putExtra("usernamestr", clickuser.getNickname());
                newIntent.putExtra("useridstr", clickuser.getClient_id());
                newIntent.putExtra("usercode", clickuser.getusercode());
                newIntent.putExtra("usermobile", clickuser.getmobile());
                newIntent.putExtra("userjob", clickuser.getjob());
                newIntent.putExtra("usercompany", clickuser.getcompany());
                newIntent.putExtra("index", index);
                // When a fragment is attached, the page starts through the fragment without a
                // result. Otherwise it uses request code 1 on the activity.
                if (fragment != null) {
                    fragment.startActivity(newIntent);
                } else {
                    mActivity.startActivityForResult(newIntent, 1);
                }
            }
        };
        // Click handling for group and company rows. The order of branches matters: member_status
        // 3 is checked before the "customer" pseudo id.
        grouphomeclicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Group groupinfo = (Group) v.getTag(R.id.TAG);
                // Member status 3 shows an exit dialog instead. This cast requires the attached
                // fragment to be a LianxirenFragment2.
                if (groupinfo.getMember_status() == 3)
                {

                    ((LianxirenFragment2)fragment).show_exit_dialog(groupinfo);
                }
                else {
                    // "customer" entries are the rows generated in sortCompany. Their company
                    // group is reloaded from the local database by company id and current user,
                    // then opened in CRMActivity with company scope.
                    if (groupinfo.getGroup_id().equals("customer"))
                    {
                        Group group = GroupListDBClient.get(mActivity).select(groupinfo.getCompany_id(), myuid);
                        CRMActivity.startAction(mActivity, group, mActivity.getResources().getString(R.string.customer_company), "1", "2", "company");
                    }
                    else {
                        Intent newIntent = new Intent(mContext, GroupHomePageActivity.class);
                        newIntent.putExtra("groupinfo", groupinfo);
                        if (fragment != null) {
                            fragment.startActivity(newIntent);
                        } else {
                            // Request code 3 is used only when no fragment is attached.
                            mActivity.startActivityForResult(newIntent, 3);
                        }
                    }
                }
            }
        };

        // Toggles one user in userselList for list_type 2. The checks run in this order:
        // already-present members, then the filter list, then inactive users; any match returns
        // without changing the selection.
        mulsellistener = new View.OnClickListener() {//选择人员
            @Override
            public void onClick(View v) {
                SimpleUser clickuser = (SimpleUser) v.getTag(R.id.TAG);
                String user_id = clickuser.getClient_id();
                // The client id must be a decimal integer, or parseInt throws. Its sign chooses
                // the match rule below.
                int userid = Integer.parseInt(user_id);
                if (haved_ids != null && haved_ids.size() > 0) {//已经存在的成员，不能点击
                    for (String str : haved_ids) {
                        if (user_id.equals(str)) {
                            return;
                        }
                    }
                }
                if (filterUidList != null && filterUidList.size() > 0) {
                    for (String str : filterUidList) {
                        if (user_id.equals(str)) {
                            // Selecting yourself shows a fixed toast. Other filtered ids show
                            // filter_sel_str when it is set.
                            if (user_id.equals(myuid))
                            {
                                ToastUtil.showToast(mContext, "不能选择自己!");
                            }
                            else {
                                if (!isNull(filter_sel_str)) {
                                    ToastUtil.showToast(mContext, filter_sel_str);
                                }
                            }
                            return;
                        }
                    }
                }

                if (hide_noactive) {
                    int isactive = clickuser.getis_activated();
                    if (isactive == 0) {
                        return;
                    }
                }

                String usermobile = clickuser.getmobile();
                int position = 0;
                boolean find = false;
                // Finds the user's index in the selection. A positive id matches by client id, and
                // id 0 matches by mobile. A negative id matches nothing, so position ends equal to
                // the list size and the user is added.
                for (SimpleUser user : userselList) {
                    if (userid > 0) {
                        if (user_id.equals(user.getClient_id())) {
                            find = true;
                            break;
                        }
                    } else if (userid == 0) {
                        if (usermobile.equals(user.getmobile())) {
                            find = true;
                            break;
                        }
                    }
                    position++;

                }
                ImageView img = (ImageView) v.findViewById(R.id.sel_img);
                // A found user is removed at its index and unchecked. A new user is appended, and
                // position becomes the new last index.
                if (find) {
                    img.setImageResource(R.drawable.sel_no_new);
                    userselList.remove(position);
                } else {
                    int add_num = 0;
                    if (haved_ids != null) {
                        add_num = haved_ids.size();
                    }
                    // The icon is drawn only while the count before adding is below the cap. With
                    // maxnum 100 and 3 present members, 96 picks give 99 and the icon shows; 97
                    // picks give 100 and it stays unchecked, though the user is still appended.
                    if ((userselList.size() + add_num) < maxnum) {
                        img.setImageResource(R.drawable.sel_yes_new);
                    }//达到maxnum人时不再显示选中
                    userselList.add(clickuser);
                    position = userselList.size() - 1;
                }

                // Tells the caller whether the user was added (true) or removed (false), and the
                // index used in userselList.
                if (mylistener != null) {
                    mylistener.oneUserSel(!find, position);
                }

            }
        };

        chatclicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleUser clickuser = (SimpleUser) v.getTag(R.id.TAG);

                // Starts a private chat with the tagged user and records an analytics event.
                DingdingApplication.startPrivateChat(mContext, clickuser.getClient_id() , clickuser.getNickname());
                MobclickAgent.onEvent(mContext, "linkman_user_chat");
            }
        };

        callclicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        // list_type 3 group rows open GroupChatSelActivity with the tagged group.
        groupchatsellistener = new View.OnClickListener() {//群组聊天
            @Override
            public void onClick(View v) {
                Group clickgroup = (Group) v.getTag(R.id.TAG);
                Intent newIntent = new Intent(mContext, GroupChatSelActivity.class);
                newIntent.putExtra("groupinfo", clickgroup);
                mContext.startActivity(newIntent);
            }
        };

        // Default handler for the contacts row, used when setmycontactlisener gave none. The
        // analytics event records whether a new-contact badge was showing.
        mycontactconclicklistener = new View.OnClickListener() {//人脉
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(mContext, MyContactsActivity.class);
                mContext.startActivity(newIntent);
                HashMap<String, String> mMap = new HashMap<String, String>();
                if (shownewcontactnum > 0) {
                    mMap.put("recommend", "yes");
                } else {
                    mMap.put("recommend", "no");
                }
                MobclickAgent.onEvent(mContext, "view_phone_address_book", mMap);
            }
        };

        // Expects a WorkList under the plain view tag, not under R.id.TAG, and opens its task page
        // by id.
        itemclicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkList worklist = (WorkList) v.getTag();
                TaskInfoNewActivity.startAction(mActivity, String.valueOf(worklist.id));
            }
        };

        // Expects an ArrayList of WorkList under the plain tag and passes it whole to
        // MultiworkListActivity.
        itemclicklistener_multi = new View.OnClickListener() {//有多条的item点击进入阶段list
            @Override
            public void onClick(View v) {
                ArrayList<WorkList> worklist = (ArrayList<WorkList>) v.getTag();
                Intent intent = new Intent(mContext, MultiworkListActivity.class);
                intent.putExtra("worklist", worklist);
                mContext.startActivity(intent);
            }
        };

        // Opens company creation with request code 10 when no fragment is attached. It then hides
        // the row's red dot and stores "creatCompanyShow" so setData_CreateCompany keeps the dot
        // hidden.
        creatcompanyclicklistener = new View.OnClickListener() {//创建企业
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CreateCompany1Activity.class);
                if (fragment != null) {
                    fragment.startActivity(intent);
                } else {
                    mActivity.startActivityForResult(intent, 10);
                }
                // setData_CreateCompany tags the work_lay view with its own holder, which is how
                // this listener reaches msg_bg.
                ViewHolder_CreatCom creatCom = (ViewHolder_CreatCom) v.getTag(R.id.TAG);
                creatCom.msg_bg.setVisibility(View.GONE);
                PreferenceUtil.putBoolean2(mActivity, "creatCompanyShow", true);
            }
        };

        // Long press on the create-company row offers to hide it. The choice is stored as
        // "creatCompany" = "0", which both setgroupList and getItemViewType read, so the row stays
        // gone after later reloads too.
        hidecreatcompanyclicklistener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dlg = new AlertDialog.Builder(mActivity, R.style.defdialog).create();
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
                Window window = dlg.getWindow();
                window.setWindowAnimations(R.style.dialog_style);
                window.setContentView(R.layout.dialog_list1);
                TextView text = (TextView) window.findViewById(R.id.item1);
                text.setText("隐藏创建入口");
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first and the field cleared. companysize drops
                        // to 0 and notifyDataSetChanged removes the slot at once.
                        dlg.dismiss();
                        dlg = null;
                        PreferenceUtil.putString2(mActivity, "creatCompany", "0");
                        companysize = 0;
                        notifyDataSetChanged();
                    }
                });
                // Returning true consumes the long press, so the click listener on the same view
                // does not also fire.
                return true;
            }
        };
    }

    private ArrayList<Group> companies;

    /**
     * Splits groups into plain groups (group_type 0) and company-related entries (every other
     * type), sorts the companies and recomputes the section sizes. It does not notify; callers
     * must.
     */
    public void setgroupList(ArrayList<Group> glist) {
        if (glist!= null)
        {
            groupList = new ArrayList<Group>();
            companies = new ArrayList<Group>();
            // Every assignment in this method writes false, so after any non-null call the
            // company-customer row is off and customercount becomes 0 at the next getItemViewType
            // call.
            showCustomerCompany = false;
            for (Group group : glist) {
                if (group.getGroup_type() == 0) {
                    groupList.add(group);
                } else {
                    companies.add(group);
                    if (group.getGroup_type() == 2 && group.getMember_status() == 1)
                    {
                        showCustomerCompany = false;
                    }
                }
            }
            if (list_type != 0)//非通讯录主页入口
            {
                showCustomerCompany = false;
            }
            // sortCompany may remove entries and insert customer entries, so companysize is taken
            // only after it runs.
            sortCompany();
        }
        // A null glist keeps the previous lists and only recomputes the sizes from them.
        if (groupList != null) {
            groupsize = groupList.size();
        } else {
            groupsize = 0;
        }

        if (companies != null) {
            companysize = companies.size();
        } else {
            companysize = 0;
        }

        // A missing preference counts as "1", so the create-company slot shows until the user
        // hides it.
        String creatCompanyFlag = PreferenceUtil.getString2(mActivity, "creatCompany");
        if(creatCompanyFlag == null){
            creatCompanyFlag = "1";
        }

        // With no companies and no "me" row, one company slot is reserved. getItemViewType then
        // turns position titlesize into the create-company row. Example for list_type 0: titlesize
        // 1 and companysize 1 put that row at position 1.
        if(companysize == 0 && !first_me) {
            if(creatCompanyFlag.equals("1") && isShowCreateCompany){
                companysize = 1;
            }else{
                companysize = 0;
            }
        }

    }

    //企业排序
    private void sortCompany() {
        // A synthetic root with group id "0" and sort key "0". Top-level entries are those whose
        // parent_id is "0".
        Group parentGroup = new Group("0", "", "", "", "", 2);
        parentGroup.setSort_time("0");
        findChilds(parentGroup, companies);
        if (companies != null && companies.size() > 0) {
            Iterator<Group> it = companies.iterator();
            while (it.hasNext()) {
                Group nextCompany = it.next();
                // Entries whose sort key is still null after findChilds are dropped, so they never
                // get a row.
                if (nextCompany.getSort_time() == null) {
                    it.remove();
                }
            }
        }
        // Sorting by the path keys orders parents before their children, and orders siblings by
        // order number and then add time.
        Collections.sort(companies, comparator_company_time);

        // When enabled, a generated "customer" entry of type 3 is inserted after the last entry of
        // each company listed in hascustomer_group.
        if (showCustomerCompanyNew)
        {
            if (companies != null && companies.size() > 0)
            {
                String shortname = "";
                boolean hasAdd = false;
                for (int i = 0; i< companies.size(); i++)
                {
                    Group company = companies.get(i);
                    if (company.getGroup_type() == 2)
                    {
                        // shortname follows the latest type 2 entry and becomes the label of the
                        // next inserted entry. Once any type 2 entry with member_status 3 is seen,
                        // hasAdd stays true and no further entries are inserted.
                        shortname = company.getShort_nameOrNick_name();
                        if (company.getMember_status() == 3)
                        {
                            hasAdd = true;
                        }
                    }
                    // An insertion point is where company_id changes between neighbours. Example:
                    // [A, A-dept, B] with hascustomer_group {a} becomes [A, A-dept, customer(a),
                    // B].
                    if (i+1 < companies.size()) {
                        Group company_next = companies.get(i + 1);
                        if (!company.getCompany_id().equals(company_next.getCompany_id())) {
                            if (!hasAdd && shouldAddCustomer(company.getCompany_id())) {
                                Group group = new Group("customer", "", "", "", "客户(" + shortname + ")", 3);
                                group.setCompany_id(company.getCompany_id());
                                companies.add(i+1, group);
                                // Moves i onto the inserted entry so the loop continues after it.
                                // Since the list has grown, the size checks still hold.
                                i = i+1;
                            }
                        }
                    }
                }
                // The last company has no next neighbour, so its entry is appended after the loop
                // under the same conditions.
                if (!hasAdd) {
                    String company_id = companies.get(companies.size()-1).getCompany_id();
                    if (shouldAddCustomer(company_id)) {
                        Group group = new Group("customer", "", "", "", "客户(" + shortname + ")", 3);
                        group.setCompany_id(company_id);
                        companies.add(group);
                    }
                }
            }
        }
    }

    /**
     * True only if company_id is in hascustomer_group. A null or empty set gives false.
     */
    private boolean shouldAddCustomer(String company_id)
    {
        if (hascustomer_group!= null && hascustomer_group.size() > 0)
        {
            for(String uid:hascustomer_group)
            {
                if (uid.equals(company_id))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ascending string order of the sort keys: for example "0001x" sorts before "0001x012y"
     * because a prefix sorts first. Both keys must be non-null, which sortCompany ensures by
     * removing null ones before sorting.
     */
    private Comparator<Group> comparator_company_time = new Comparator<Group>() {
        @Override
        public int compare(Group lhs, Group rhs) {
            String sort_str_l = lhs.getSort_time();

            String sort_str_r = rhs.getSort_time();
            if(sort_str_r.compareTo(sort_str_l) > 0)
            {
                return -1;
            }
            else if(sort_str_r.compareTo(sort_str_l) == 0)
            {
                return  0;
            }
            else{
                return  1;
            }

        }
    };

    /**
     * Orders WorkList items newest first by comparing create_time strings. This works as time
     * order only when the strings share one fixed-width format.
     */
    private Comparator<WorkList> comparator = new Comparator<WorkList>() {
        @Override
        public int compare(WorkList lhs, WorkList rhs) {
            String create_time_l = lhs.create_time;
            String create_time_r = rhs.create_time;
            if (create_time_r.compareTo(create_time_l) > 0) {
                return 1;
            } else if (create_time_r.compareTo(create_time_l) == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    };



    /**
     * Depth-first walk that gives each descendant of parentgroup a sort key: the parent's key,
     * then the three-digit order number, then add_at. Entries with an empty parent_id are skipped.
     * The recursion would not stop if parent links formed a cycle.
     */
    private void findChilds(Group parentgroup, ArrayList<Group> companies) {
        String parentid = parentgroup.getGroup_id();
        for (Group group : companies) {
            if (isNull(group.getParent_id())) {
                continue;
            }
            if (group.getParent_id().equals(parentid)) {
                String sort_str = "";
                int num = group.getOrder_num();
                // Pads values below 100 to three digits: 5 becomes "005" and 42 becomes "042".
                // Values up to 999 are used as they are, so keys stay aligned only in the range 0
                // to 999.
                if (num < 10) {
                    sort_str = "00" + num;
                } else if (num < 100) {
                    sort_str = "0" + num;
                } else {
                    sort_str = String.valueOf(num);
                }
                // Example: a root child with order 1 gets "0" + "001" + its add_at. Its own child
                // with order 12 gets that whole key + "012" + its own add_at, so the child sorts
                // after its parent.
                group.setSort_time(parentgroup.getSort_time() + sort_str + group.getAdd_at());
                findChilds(group, companies);
            }
        }
    }

    /**
     * Returns the pinyin of the type 2 company whose group id equals parentid, followed by that
     * id. Returns null when no company matches or the list is empty.
     */
    private String getCompanyPinYin(String parentid)
    {
        if (companies != null && companies.size() > 0)
        {
            for(Group group : companies)
            {
                if (group.getGroup_type() == 2 && group.getGroup_id().equals(parentid))
                {
                    return group.getPinyin()+ parentid;
                }
            }
        }
        return null;
    }

    /**
     * Replaces or removes the plain group whose id is oldgroupid; a null groupinfo means removal.
     * An unknown id changes nothing. groupList must already have been built by setgroupList, and
     * the caller must notify afterwards.
     */
    public void setgroupinfo(Group groupinfo, String oldgroupid) {
        int position = 0;
        boolean find = false;
        for (Group group : groupList) {
            if (group.getGroup_id().equals(oldgroupid)) {
                find = true;
                break;
            }
            position++;
        }
        if (find) {
            if (groupinfo == null) {//解散
                groupList.remove(position);
            } else {
                groupList.set(position, groupinfo);
            }

        }
        groupsize = groupList.size();
    }

    /**
     * Same replace-or-remove logic for the company list. companysize becomes the real list size,
     * which drops any reserved create-company slot; an emptied list gives 0.
     */
    public void setCompanyInfo(Group groupinfo, String oldgroupid)
    {
        int position = 0;
        boolean find = false;
        for (Group group : companies) {
            if (group.getGroup_id().equals(oldgroupid)) {
                find = true;
                break;
            }
            position++;
        }
        if (find) {
            if (groupinfo == null) {//解散
                companies.remove(position);
            } else {
                companies.set(position, groupinfo);
            }
        }
        companysize = companies.size();
    }

    public void setList(ArrayList<SimpleUser> mlist) {
        userList = mlist;
    }

    public void setFilterUserId(ArrayList<String> uidlist) {
        filterUidList = uidlist;
    }
    public void setfilter_sel_str(String filter_sel_str)
    {
        this.filter_sel_str = filter_sel_str;
    }

    public void setHavedUserId(ArrayList<String> uidlist) {
        haved_ids = uidlist;
    }

    /**
     * Non-positive values are ignored and the previous cap, 100 by default, is kept.
     */
    public void setMaxNum(int num) {
        if (num > 0) {
            maxnum = num;
        }
    }

    public void sethide_noactive(boolean value) {
        hide_noactive = value;
    }

    public void setUnreadcount(int count) {
        unreadcount = count;
    }

    public void setddexpand(boolean expand) {
        ddexpand = expand;
    }

    public void changeddexpand() {
        ddexpand = !ddexpand;
    }

    public boolean getddexpand() {
        return ddexpand;
    }


    /**
     * Dispatches on holder class. Each branch converts the adapter position into an index into its
     * own list by subtracting the counters of the sections before it, so those counters must match
     * the current lists when binding.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder0)//0
        {
            ViewHolder0 viewHolder = (ViewHolder0) holder;
            // Groups come after the title, "me", company and company-customer rows. Example:
            // titlesize 1, mesize 0, companysize 2 and customercount 0 put group 0 at position 3.
            Group groupinfo = groupList.get(position - mesize - companysize -customercount - titlesize); //绑定数据到viewHolder
            setData_0(viewHolder, groupinfo, position);
            holder.itemView.setTag(R.id.TAG, groupinfo);
            if (list_type == 0) {
                // This index tag subtracts only mesize and titlesize, so in the example above it
                // is 3 for group 0.
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            } else if (list_type == 2) {
                holder.itemView.setOnClickListener(groupclicklistener);//创建会议
            } else if (list_type == 3) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView.setOnClickListener(groupchatsellistener);//组织群组选择进入
            } else if (list_type == 4) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView.setOnClickListener(seloneclicklistener);//选择通讯录联系人，视频会议，但是前面有公司，群
            }
        } else if (holder instanceof ViewHolder_Company)//企业
        {
            ViewHolder_Company viewHolder = (ViewHolder_Company) holder;
            // Companies come straight after the leading rows. With titlesize 1 and mesize 0,
            // company 0 is at position 1.
            Group groupinfo = companies.get(position - mesize- titlesize); //绑定数据到viewHolder
            setData_Company(viewHolder, groupinfo, position);
            holder.itemView.setTag(R.id.TAG, groupinfo);
            if (list_type == 0) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            } else if (list_type == 2) {
                holder.itemView.setOnClickListener(groupclicklistener);//创建会议
            } else if (list_type == 3) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView.setOnClickListener(groupchatsellistener);//组织群组选择进入
            } else if (list_type == 4) {
                holder.itemView.setTag(R.id.index, position - mesize -titlesize);
                holder.itemView.setOnClickListener(seloneclicklistener);//选择通讯录联系人，视频会议，但是前面有公司，群
            }
        } else if (holder instanceof ViewHolder1) {//1
            ViewHolder1 viewHolder = (ViewHolder1) holder;

            setData_1(viewHolder, position);
            // Kept for showGuideView2, which highlights the area starting at this row.
            guideView2 = holder.itemView;
        } else if (holder instanceof ViewHolder2) {//2
            ViewHolder2 viewHolder = (ViewHolder2) holder;
            SimpleUser clickuser = null;
            // Users follow the shortcut rows, whose count depends on the flags. Example: titlesize
            // 1, companysize 2, groupsize 3 and all shortcut rows shown put the fixed row at 6 and
            // shortcut rows at 7 to 9, so position 10 maps to user 0 through the minus 4.
            if (userList != null) {
                if (showCustomerMine)
                {
                    clickuser = userList.get(position - companysize -customercount - groupsize - mesize - titlesize - 0 - 4);
                }
                else {
                    // With no customer row, the offset counts only the fixed row plus the contacts
                    // and new-friend rows that show: 3, 2 or 1.
                    if (shownewfriend) {
                        clickuser = userList.get(position - companysize -customercount  - groupsize - mesize - titlesize - 0 - 3);
                    } else {
                        if (showcontact) {
                            clickuser = userList.get(position - companysize -customercount  - groupsize - mesize - titlesize - 0 - 2);
                        } else {
                            clickuser = userList.get(position - companysize -customercount  - groupsize - mesize - titlesize - 0 - 1);
                        }
                    }
                }
            } else {
                return;
            }

            setData_2(viewHolder, clickuser, position);
            holder.itemView.setTag(R.id.TAG, clickuser);
        } else if (holder instanceof ViewHolder3) {//3
            ViewHolder3 viewHolder = (ViewHolder3) holder;
            int viewtype = getItemViewType(position);
            if (viewtype == VIEWTYPE_3) {
                setData_3(viewHolder, position);
            } else if (viewtype == VIEWTYPE_4) {
                setData_4(viewHolder, position);
            }
        } else if (holder instanceof ViewHolderDD) {
            SimpleUser clickuser = null;
            setData_DD((ViewHolderDD) holder, clickuser, position - companysize-groupsize - mesize -titlesize- customercount-1, position); //绑定数据到viewHolder

        } else if (holder instanceof ViewHolder5) {//me

            ViewHolder5 viewHolder = (ViewHolder5) holder;
            setData_5(viewHolder, userme); //绑定数据到viewHolder
            holder.itemView.setTag(R.id.TAG, userme);
            // The me row stands in no list: its index is -1, as HomePageActivity reads a missing one.
            holder.itemView.setTag(R.id.index, -1);
        } else if (holder instanceof ViewHolder_CreatCom) {
            ViewHolder_CreatCom viewHolder = (ViewHolder_CreatCom) holder;

            setData_CreateCompany(viewHolder);
            // Runs only once and only when armed: isShowGuide is cleared and hasShow1 set before
            // the guide is scheduled.
            if (!hasShow1 && isShowGuide) {
                isShowGuide = false;
                hasShow1 = true;
                showGuideView1(viewHolder.itemView);
            }
        }else if (holder instanceof ViewHolderCustomer)
        {//show cutsomer mine;
            ViewHolderCustomer customer = (ViewHolderCustomer) holder;
            // The label comes from the application's current user. It is rebuilt on every bind, so
            // a changed nickname shows after the next notify.
            customer.mycustomer.setText(String.format("客户（%s）", ((DingdingApplication)DingdingApplication.getmAppContext()).getCurrentUser().getNickname()));
            // The red dot follows a per-user boolean preference. Clicking the row clears it.
            if(PreferenceUtil.getBoolean2(mContext, "action.udate.log.personal" + myuid))
            {
                customer.msg_bg.setVisibility(View.VISIBLE);
            }
            else {
                customer.msg_bg.setVisibility(View.GONE);
            }
            //new guideview1
            if (autoChanageSelectionListener != null) {
                // Posted so the guide callback runs after this bind finishes, when the holder's
                // adapter position and view are settled. The guide type is checked then rather
                // than now.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        if (LianxirenFragment2.guideType == 1) {
                            View targView = LayoutInflater.from(mContext).inflate(R.layout.guideview_personal,
                                    (ViewGroup) mActivity.getWindow().getDecorView(), false);
                            autoChanageSelectionListener.autoChange(holder.getAdapterPosition(), holder.itemView, targView, 1);
                        }
                    }
                });

            }

            // A new listener is attached on each bind. It clears the red-dot flag, rebinds to hide
            // the dot, then opens CRMActivity with personal scope and no group.
            customer.list_contact_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomerMineRedpoint = false;
                    PreferenceUtil.putBoolean2(mContext, "action.udate.log.personal"+ myuid, false);
                    notifyDataSetChanged();
                    CRMActivity.startAction(mActivity, null, mActivity.getResources().getString(R.string.customer_mine), "1", "2", "person");
                }
            });
        }
        else if (holder instanceof  ViewHolderCustomerCompany)
        {
            ViewHolderCustomerCompany customerCompany = (ViewHolderCustomerCompany) holder;

            if(PreferenceUtil.getBoolean2(mContext, "action.udate.log.company" + myuid))
            {
                customerCompany.msg_bg.setVisibility(View.VISIBLE);
            }
            else {
                customerCompany.msg_bg.setVisibility(View.GONE);
            }
            // Uses the first sorted company for the label and for the click, so companies must be
            // non-empty whenever this row is shown.
            Group group = companies.get(0);
            customerCompany.companycustomer.setText(String.format("客户 （%s）", group.getNickname()));
            customerCompany.list_contact_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomerCompanyRedpoint = false;
                    PreferenceUtil.putBoolean2(mContext, "action.udate.log.company"+ myuid, false);
                    notifyDataSetChanged();
                    CRMActivity.startAction(mActivity, companies.get(0), mActivity.getResources().getString(R.string.customer_company), "1", "2", "company");
                }
            });
            //new guideview2
            if (autoChanageSelectionListener != null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (LianxirenFragment2.guideType == 2) {
                            View targView = LayoutInflater.from(mContext).inflate(R.layout.guideview_enterprise,
                                    (ViewGroup) mActivity.getWindow().getDecorView(), false);
                            autoChanageSelectionListener.autoChange(holder.getAdapterPosition(), holder.itemView, targView, 2);
                        }
                    }
                });
            }
        }
        else if (holder instanceof  ViewHolder_Title)
        {
            ViewHolder_Title holder_title = (ViewHolder_Title)holder;
            // Plain pass-through of the caller's listeners. A listener that was never set leaves
            // the view with a null listener.
            holder_title.addView.setOnClickListener(addclicklistener);
            holder_title.qrcode.setOnClickListener(qrcodelistener);

            holder_title.searchLay.setOnClickListener(searchlistener);

            // The new marker shows until the "action.addcustomer" preference becomes true.
            if (PreferenceUtil.getBoolean2(mContext, "action.addcustomer"))
            {
                holder_title.newimg.setVisibility(View.GONE);
            }
            else {
                holder_title.newimg.setVisibility(View.VISIBLE);
            }

            // Cleared first so rebinding never stacks copies. Then the caller's view, if any, is
            // moved in.
            holder_title.friendTipsLayout.removeAllViews();
            if (mNewFriendView != null) {
                // A View can have only one parent, and adding one that already has a parent
                // throws. So the view is first detached by clearing whatever layout holds it,
                // usually this same container from an earlier bind.
                ViewGroup p = (ViewGroup) mNewFriendView.getParent();
                if (p != null) {
                    p.removeAllViews();
                }
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
                holder_title.friendTipsLayout.addView(mNewFriendView, new LinearLayout.LayoutParams(-1, -2));
            }
        }
    }

    /**
     * First step of a two-step guide over the create-company row. Dismissing it always starts
     * showGuideView2, which in turn reports completion to guideViewListener.
     */
    private void showGuideView1(final View targetview) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(mContext).inflate(R.layout.guideview, (ViewGroup) ((Activity) mContext).getWindow().getDecorView(), false);
                ImageView imgGuide = (ImageView) view.findViewById(R.id.img_guide);
                imgGuide.setImageResource(R.drawable.guide_2);
                ViewOverlay overlay = new ViewOverlay(view);
                // With groups present, a fixed rectangle is highlighted from the target's window
                // position instead of the view itself, so that it also covers the row below.
                if (groupsize > 0) {
                    int[] targetLoc = new int[2];
                    targetview.getLocationInWindow(targetLoc);
                    HighlightArea area = new HighlightArea();
                    area.left = targetLoc[0];
                    area.top = targetLoc[1];
                    // Twice the row height plus 15dp, across the full screen width. Example: a
                    // 60px row at density 2 gives 150px.
                    area.height = targetview.getHeight() * 2 + BaseUtil.dip2px(mContext ,15);
                    area.width = BaseUtil.getScreenSize((Activity)mContext)[0];

                    GuideBuilder builder = new GuideBuilder((Activity)mContext).setTargetArea(area, overlay).setShape(HighlightShape.Rectangle);
                    builder.setCancelable().setOnGuideListener(new GuideView.GuideListener() {
                        @Override
                        public void areaClick(boolean isOnArea) {

                        }

                        @Override
                        public void dismiss() {
                            showGuideView2();
                        }
                    }).show();
                } else {

                    // Without groups, only the target view is highlighted.
                    GuideBuilder builder = new GuideBuilder((Activity)mContext).setTargetView(targetview, overlay).setShape(HighlightShape.Rectangle);
                    builder.setCancelable().setOnGuideListener(new GuideView.GuideListener() {
                        @Override
                        public void areaClick(boolean isOnArea) {

                        }

                        @Override
                        public void dismiss() {
                            showGuideView2();
                        }
                    }).show();
                }

            }
        });
    }

    /**
     * Second guide step over the area starting at the fixed VIEWTYPE_1 row. It needs guideView2 to
     * be bound and laid out, or its measurements are wrong or null.
     */
    private void showGuideView2() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.guideview, (ViewGroup) ((Activity) mContext).getWindow().getDecorView(), false);
        ImageView imgGuide = (ImageView) view.findViewById(R.id.img_guide);
        imgGuide.setImageResource(R.drawable.guide_3);
        int[] targetLoc = new int[2];
        guideView2.getLocationInWindow(targetLoc);
        HighlightArea area = new HighlightArea();
        area.left = targetLoc[0];
        // Skips a 15dp top strip of the row and spans four rows of the remaining height. Example:
        // with a 60px row and 15dp equal to 30px, the area starts 30px lower and is 120px tall.
        area.top = targetLoc[1]+ BaseUtil.dip2px(mActivity, 15);
        area.height = (guideView2.getHeight() - BaseUtil.dip2px(mActivity, 15))* 4;
        area.width = BaseUtil.getScreenSize((Activity)mContext)[0];
        // Unlike the first step, the guide image gets a padded overlay with a padding of 20.
        PaddedViewOverlay overlay = new PaddedViewOverlay(view, 20);
        GuideBuilder builder = new GuideBuilder((Activity) mContext).setTargetArea(area, overlay).setShape(HighlightShape.Rectangle);
        builder.setCancelable().setOnGuideListener(new GuideView.GuideListener() {
            @Override
            public void areaClick(boolean isOnArea) {

            }

            @Override
            public void dismiss() {
                // End of the guide sequence. Only this step notifies the caller.
                if (guideViewListener != null) {
                    guideViewListener.finishShow();
                }
            }
        })
                .show();
    }

    private GuideBuilder guideViewHelper;

    /**
     * Draws a plain group row. The first group row gets a top divider, and the last gets the end
     * image instead of the line.
     */
    private void setData_0(ViewHolder0 holder, Group groupinfo, int position) {
        // A spacer is added above the first group only when company, "me" or company-customer rows
        // come before it. A title row alone does not count.
        if (position == mesize + companysize + customercount + titlesize) {
            holder.topview.setVisibility(View.VISIBLE);
            if (mesize + companysize + customercount == 0) {
                holder.topemptyview.setVisibility(View.GONE);
            } else {
                holder.topemptyview.setVisibility(View.VISIBLE);
            }
        } else {
            holder.topview.setVisibility(View.GONE);
        }
        holder.name.setText(groupinfo.getNickname());
        holder.company_auth_img.setVisibility(View.GONE);
        // Last group position is the group count plus all leading counts minus one. In the earlier
        // example, groups at 3 to 5 end at 5.
        if (position == groupsize + companysize+ mesize + titlesize+ customercount - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }
        String groupavator = groupinfo.getgroup_avatar();
        // Loads the group avatar asynchronously with the group placeholder. Holders are recycled,
        // so the chat button and badge are reset on every bind.
        ImageLoader.getInstance().displayImage(groupavator, holder.group_avatar, options2, null);
        holder.chat_btn.setVisibility(View.GONE);
    }

    /**
     * Draws a company, department or generated customer row. Dividers and the avatar style depend
     * on group_type: type 2 entries start a new company block, and type 3 entries are generated
     * customer rows.
     */
    private void setData_Company(ViewHolder_Company holder, Group groupinfo, int position2) {

        // Index of the previous entry in companies. For the first company row it is -1, which the
        // first-row test handles before any lookup.
        int position = position2 - mesize - titlesize - 1;
        // With hidecomtopline set, the first company row gets no top divider. Everywhere
        // else, in both branches, only type 2 entries get a divider plus the empty spacer; entries
        // of other types get none.
        if(hidecomtopline)
        {
            if (position2 == mesize + titlesize)
            {
                holder.topview.setVisibility(View.GONE);
            }
            else {
                Group lastgroupinfo = companies.get(position);
                if (groupinfo.getGroup_type() != 2)
                {
                    holder.topview.setVisibility(View.GONE);
                }
                else {
                    holder.topview.setVisibility(View.VISIBLE);
                    holder.topemptyview.setVisibility(View.VISIBLE);
                }
            }
        }
        else {

            // Without hidecomtopline, the first company row always has a top divider. It gets a
            // spacer above it only when a "me" row comes first.
            if (position2 == mesize  + titlesize) {
                holder.topview.setVisibility(View.VISIBLE);
                if (mesize  == 0 ) {
                    holder.topemptyview.setVisibility(View.GONE);
                } else {
                    holder.topemptyview.setVisibility(View.VISIBLE);
                }
            } else {
                // The bounds check guards the lookup of the previous entry, although the divider
                // choice below depends only on this entry's type.
                if (position >= 0 && position < companies.size()) {
                    Group lastgroupinfo = companies.get(position);
                    if (groupinfo.getGroup_type() != 2) {
                        holder.topview.setVisibility(View.GONE);
                    } else {
                        holder.topview.setVisibility(View.VISIBLE);
                        holder.topemptyview.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.topview.setVisibility(View.GONE);
                }

            }
        }
        // The short name is preferred. The full nickname is used when the short name is null or
        // empty.
        if (isNull(groupinfo.getShort_name())) {
            holder.name.setText(groupinfo.getNickname());
        } else {
            holder.name.setText(groupinfo.getShort_name());
        }
        // The badge is shown only for real entries with authentication state 3. Generated customer
        // entries never get it.
        if (!"customer".equals(groupinfo.getGroup_id()) && groupinfo.getAuthentication_state() == 3) {
            holder.company_auth_img.setVisibility(View.VISIBLE);
        } else {
            holder.company_auth_img.setVisibility(View.GONE);
        }
        // Last company row gets the end image. Otherwise the next entry decides: if it is not type
        // 2, it belongs to the same company and a line is drawn; if it is type 2, a new block
        // starts and no line is drawn.
        if (position2 == companysize  + mesize + titlesize + customercount - 1) {//公司的最后一个item
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            Group lastgroupinfo = companies.get(position2 - mesize - titlesize + 1);
            if (lastgroupinfo != null && lastgroupinfo.getGroup_type() != 2) {
                holder.lastimg.setVisibility(View.GONE);
                holder.lineimg.setVisibility(View.VISIBLE);
            }  else {
                holder.lastimg.setVisibility(View.GONE);
                holder.lineimg.setVisibility(View.GONE);
            }

        }
        // Type 2 loads the company's own avatar, type 3 uses a fixed customer drawable, and any
        // other type gets a coloured initials avatar derived from its group id and name.
        if (groupinfo.getGroup_type() == 2) {
            holder.group_avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
            String groupavator = groupinfo.getgroup_avatar();
            ImageLoader.getInstance().displayImage(groupavator, holder.group_avatar, options_company, null);
        } else if(groupinfo.getGroup_type() == 3) {
            holder.group_avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
            holder.group_avatar.setImageResource(R.drawable.lxr_customer_company);
        }else{
            holder.group_avatar.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            String client_id = groupinfo.getGroup_id();
            String shortname = groupinfo.getShort_name();
            if (isNull(shortname)) {
                shortname = groupinfo.getNickname();
            }
            ShowUserAvatarUtil.getInstance().setAutoAvatarFromUid(client_id, holder.color_img, holder.avatar_name, shortname, true);
        }
        holder.chat_btn.setVisibility(View.GONE);
    }

    /**
     * Binds the single fixed row after the groups. Its click goes to the listener from
     * setddhylisener, and its lower divider shows only when the contacts row follows it.
     */
    private void setData_1(ViewHolder1 holder, int position) {//第一个title
        holder.view_emp.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(ddhyclicklistener);
         if (showcontact) {
            holder.bottomline_left.setVisibility(View.VISIBLE);
        } else {
            holder.bottomline_left.setVisibility(View.GONE);
        }
    }


    /**
     * Binds a user row: text and avatar first, then the index and user tags, then the click
     * handler chosen by list_type. list_type 1 gets no row click.
     */
    private void setData_2(ViewHolder2 holder, SimpleUser userinfo, int position) {
        setDataText(holder, userinfo, position);
        // Subtracts only the new-friend and customer rows from the user offset. In the earlier
        // example, position 10 gives index 2 here, while the list index used to fetch the user is
        // 0.
        int indexId = position - companysize -customercount  - titlesize- groupsize - mesize - (shownewfriend ? 1 : 0) - (showCustomerMine?1: 0);
        holder.itemView.setTag(R.id.index, indexId);
        holder.itemView.setTag(R.id.TAG, userinfo);
        if (list_type == 0) {
            holder.itemView.setOnClickListener(homeclicklistener);
        } else if (list_type == 2) {
            holder.itemView.setOnClickListener(mulsellistener);
        } else if (list_type == 3) {
            holder.itemView.setOnClickListener(chatclicklistener);
        } else if (list_type == 4) {
            holder.itemView.setOnClickListener(seloneclicklistener);
        }

    }

    /**
     * Binds the new-friend row. Its badge shows unreadcount, and a fresh click listener is
     * attached on each bind.
     */
    private void setData_4(ViewHolder3 holder, int position) {

        if (unreadcount > 0) {
            holder.newcontactnum.setVisibility(View.VISIBLE);
            // Counts of 1 to 99 are shown as is with the normal background. Above 99 the text is
            // capped to "99+" with the wider background. Zero or less hides the badge.
            if (unreadcount > 99) {
                holder.newcontactnum.setText("99+");
                holder.newcontactnum.setBackgroundResource(R.drawable.msgbackground3);
            } else {
                holder.newcontactnum.setText(String.valueOf(unreadcount));
                holder.newcontactnum.setBackgroundResource(R.drawable.msgbackground2);
            }
        } else {
            holder.newcontactnum.setVisibility(View.GONE);
        }

        holder.list_contact_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when nothing is unread is "3" stored as the last friend category for this
                // user.
                if (unreadcount == 0){//未读数为0时记录最后访问的好友分类
                    PreferenceUtil.putString2(mContext, "last_friend_category_type_"+myuid, "3");
                }
                Intent intent = new Intent(mContext, MyNewFriendActivity.class);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Binds the contacts row. A listener from setmycontactlisener replaces the default one, and
     * the badge shows shownewcontactnum new contacts.
     */
    private void setData_3(ViewHolder3 holder, int position) {

        if (mycontactclicklistener != null) {
            holder.list_contact_lay.setOnClickListener(mycontactclicklistener);
        } else {
            holder.list_contact_lay.setOnClickListener(mycontactconclicklistener);
        }
        if (shownewcontactnum > 0) {
            holder.newcontactnum.setText("新好友 " + shownewcontactnum);
            holder.newcontactnum.setVisibility(View.VISIBLE);
        } else {
            holder.newcontactnum.setVisibility(View.GONE);
        }
        // The lower divider is hidden when no new-friend row follows. Nothing here makes it
        // visible again.
        if (!shownewfriend) {
            holder.bottomline_left.setVisibility(View.GONE);
        }

    }

    /**
     * Fills a user row. The display name, separator, last-row line, active state and avatar are
     * set first, and then per-list_type buttons or the selection icon.
     */
    private void setDataText(ViewHolder2 holder, SimpleUser userinfo, int position) {
        String color_img_name = null;
        String name = userinfo.getNickname();
        String nickname = userinfo.getNickname();

        String clientid = userinfo.getClient_id();
        // A note name whose uid equals the user's client id replaces the nickname in the label.
        // The coloured avatar initials still use the nickname.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName notename : note_names) {
                if (notename.getuid().equals(clientid)) {
                    name = notename.getnote_name();
                    break;
                }
            }
        }
        holder.name.setText(name);
        if (showcontact) {
            // Marks the first user row with a spacer. In the earlier example: 3 groups, 2
            // companies, title 1, plus 2, plus 1 for new friend and 1 for customer gives 10, the
            // first user.
            if (position == companysize + groupsize  + mesize + titlesize + customercount + 0 + 2 
                    + (shownewfriend ? 1 : 0) + (showCustomerMine?1:0) ) {//分割线
                holder.view_emp.setVisibility(View.VISIBLE);
            } else {
                holder.view_emp.setVisibility(View.GONE);
            }
        } else {
            if (position == companysize + groupsize  + mesize + titlesize + customercount + 0 + 1 
                    + (shownewfriend ? 1 : 0) + (showCustomerMine?1:0)) {//分割线
                holder.view_emp.setVisibility(View.VISIBLE);
            } else {
                holder.view_emp.setVisibility(View.GONE);
            }
        }
        // getGroupCount has the same total as getItemCount, so only the very last row of the whole
        // list gets the end image.
        if (position == getGroupCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }

        String usercode = userinfo.getusercode();
        boolean noactive = false;

        // Inactive users (is_activated 0) lose the chat button and show the inactive label. Both
        // are reset on every bind because holders are recycled.
        int isactive = userinfo.getis_activated();
        if (isactive == 0) {
            holder.chat_btn.setVisibility(View.GONE);
            noactive = true;
        } else {
            holder.chat_btn.setVisibility(View.VISIBLE);
            noactive = false;
        }

        holder.avator.setTag(userinfo.getAvatar());
        holder.avator.setTag(R.id.TAG, userinfo);
        if (noactive) {
            holder.noactive.setVisibility(View.VISIBLE);
        } else {
            holder.noactive.setVisibility(View.GONE);
        }
        // A non-empty avatar URL is loaded into the image. Without one, a coloured circle with
        // initials is shown instead.
        if (!isNull(userinfo.getAvatar())) {
            ImageLoader.getInstance().displayImage(userinfo.getAvatar(), holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // The colour seed falls back from usercode to mobile to client id, so at least one of
            // them must be non-empty.
            if (isNull(usercode)) {
                usercode = userinfo.getmobile();
            }
            if (isNull(usercode)) {
                usercode = userinfo.getClient_id();
            }
            // The last character must be a decimal digit or parseInt throws. Its value picks the
            // circle: a seed ending in 7 gives bg_oval_7.
            String temp = usercode.substring(usercode.length() - 1);
            int rand = Integer.parseInt(temp);
            switch (rand) {
                case 0: {
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                }
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }

            // Initials are the last two characters of the nickname, or the whole nickname if it is
            // shorter. With no nickname, the last two digits of a mobile longer than two
            // characters are used; otherwise the initials are empty.
            if (nickname != null) {
                int length = nickname.length();
                if (length > 2) {
                    nickname = nickname.substring(length - 2);
                }
                color_img_name = nickname;
            } else {
                if (userinfo.getmobile() != null && userinfo.getmobile().length() > 2) {
                    nickname = userinfo.getmobile().substring(userinfo.getmobile().length() - 2);
                    color_img_name = nickname;
                } else {
                    color_img_name = "";
                }
            }
            holder.avatar_name.setText(color_img_name);
        }
        // Only list_type 0 wires the call and chat buttons to the row's user. The other known
        // types hide the whole button layout.
        if (list_type == 0)//个人联系人
        {
            holder.call_btn.setTag(userinfo);
            holder.call_btn.setOnClickListener(callclicklistener);

            holder.chat_btn.setTag(R.id.TAG, userinfo);
            holder.chat_btn.setOnClickListener(chatclicklistener);
        } else if (list_type == 1)//添加好友的//只有title和备注信息
        {

            holder.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 2)//创建会议
        {
            holder.callandmsglay.setVisibility(View.GONE);
            // choiceType 1 hides the selection icon, but the icon image below is still updated.
            if (choiceType == 1) {
                holder.sel_img.setVisibility(View.GONE);
            } else {
                holder.sel_img.setVisibility(View.VISIBLE);
            }
            String user_id = userinfo.getClient_id();
            boolean find = false;
            for (SimpleUser user : userselList) {
                if (user_id.equals(user.getClient_id())) {
                    find = true;
                    break;
                }
            }
            boolean have_find = false;
            if (haved_ids != null && haved_ids.size() > 0) {
                for (String str : haved_ids) {
                    if (user_id.equals(str)) {
                        have_find = true;
                        break;
                    }
                }
            }
            // Already-present members show the "have" icon and return early, so their selection
            // state is ignored.
            if (have_find) {
                holder.sel_img.setImageResource(R.drawable.sel_have_new);
                return;
            }
            if (find) {
                holder.sel_img.setImageResource(R.drawable.sel_yes_new);
            } else {
                holder.sel_img.setImageResource(R.drawable.sel_no_new);
            }
        } else if (list_type == 3)
        {
            holder.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 4)//选择好友
        {
            holder.callandmsglay.setVisibility(View.GONE);
        }
    }

    /**
     * Same tag and click wiring as setData_2, but the index tag is the position passed in by
     * onBindViewHolder.
     */
    private void setData_DD(ViewHolderDD holder, SimpleUser userinfo, int position, int temp) {
        setDataText_DD(holder, userinfo, position, temp);
        holder.itemView.setTag(R.id.index, position);
        holder.itemView.setTag(R.id.TAG, userinfo);
        if (list_type == 0) {
            holder.itemView.setOnClickListener(homeclicklistener);
        } else if (list_type == 2) {
            holder.itemView.setOnClickListener(mulsellistener);
        } else if (list_type == 3) {
            holder.itemView.setOnClickListener(chatclicklistener);
        } else if (list_type == 4) {
            holder.itemView.setOnClickListener(seloneclicklistener);
        }

    }

    /**
     * Variant of setDataText for DD rows. The label prefers the user's own note nickname; inactive
     * users lose both the call and chat buttons; and the initials always come from the label.
     */
    private void setDataText_DD(ViewHolderDD holder, SimpleUser userinfo, int position, int temp) {
        String color_img_name = null;
        String name = userinfo.getnote_nickname();
        if (isNull(name)) {
            name = userinfo.getNickname();
        }
        String nickname = name;

        holder.name.setText(name);
        // The end image goes on the row whose index is one less than getRealChildrenCount for the
        // adapter position.
        if (position == getRealChildrenCount(temp) - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }

        String usercode = userinfo.getusercode();
        boolean noactive = false;

        int isactive = userinfo.getis_activated();
        if (isactive == 0) {
            holder.chat_btn.setVisibility(View.GONE);
            holder.call_btn.setVisibility(View.GONE);
            noactive = true;
        } else {
            holder.chat_btn.setVisibility(View.VISIBLE);
            holder.call_btn.setVisibility(View.VISIBLE);
            noactive = false;
        }

        holder.avator.setTag(userinfo.getAvatar());
        if (noactive) {
            holder.noactive.setVisibility(View.VISIBLE);
        } else {
            holder.noactive.setVisibility(View.GONE);
        }
        if (!isNull(userinfo.getAvatar())) {
            ImageLoader.getInstance().displayImage(userinfo.getAvatar(), holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            if (isNull(usercode)) {
                usercode = userinfo.getmobile();
            }
            if (isNull(usercode)) {
                usercode = userinfo.getClient_id();
            }
            String temp2 = usercode.substring(usercode.length() - 1);
            int rand = Integer.parseInt(temp2);
            switch (rand) {
                case 0: {
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                }
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }

            int length = nickname.length();
            if (length > 2) {
                nickname = nickname.substring(length - 2);
            }
            color_img_name = nickname;
            holder.avatar_name.setText(color_img_name);
        }
        if (list_type == 0)//个人联系人
        {
            holder.call_btn.setTag(userinfo);
            holder.call_btn.setOnClickListener(callclicklistener);

            holder.chat_btn.setTag(R.id.TAG, userinfo);
            holder.chat_btn.setOnClickListener(chatclicklistener);
        } else if (list_type == 1)//添加好友的//只有title和备注信息
        {

            holder.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 2)//创建会议
        {
            holder.callandmsglay.setVisibility(View.GONE);
            holder.sel_img.setVisibility(View.VISIBLE);
            String user_id = userinfo.getClient_id();
            boolean find = false;
            for (SimpleUser user : userselList) {
                if (user_id.equals(user.getClient_id())) {
                    find = true;
                    break;
                }
            }
            boolean have_find = false;
            if (haved_ids != null && haved_ids.size() > 0) {
                for (String str : haved_ids) {
                    if (user_id.equals(str)) {
                        have_find = true;
                        break;
                    }
                }
            }
            if (have_find) {
                holder.sel_img.setImageResource(R.drawable.sel_have_new);
                return;
            }
            if (find) {
                holder.sel_img.setImageResource(R.drawable.sel_yes_new);
            } else {
                holder.sel_img.setImageResource(R.drawable.sel_no_new);
            }
        } else if (list_type == 3)
        {
            holder.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 4)//选择好友
        {
            holder.callandmsglay.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the "me" row from userme, which the caller passes in as userinfo. The label is fixed
     * and the coloured-avatar initials come from userme's nickname.
     */
    private void setData_5(ViewHolder5 holder, SimpleUser userinfo) {
        String color_img_name = null;
        String nickname = userme.getNickname();
        holder.name.setText("我");

        String usercode = userinfo.getusercode();

        userinfo.getis_activated();

        holder.avator.setTag(userinfo.getAvatar());
        holder.avator.setTag(R.id.TAG, userinfo);

        if (!isNull(userinfo.getAvatar())) {
            ImageLoader.getInstance().displayImage(userinfo.getAvatar(), holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            if (isNull(usercode)) {
                usercode = userinfo.getmobile();
            }
            if (isNull(usercode)) {
                usercode = userinfo.getClient_id();
            }
            String temp = usercode.substring(usercode.length() - 1);
            int rand = Integer.parseInt(temp);
            switch (rand) {
                case 0: {
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                }
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }

            int length = nickname.length();
            if (length > 2) {
                nickname = nickname.substring(length - 2);
            }
            color_img_name = nickname;
            holder.avatar_name.setText(color_img_name);
        }

        // Selection state for list_type 2: present members show "have", otherwise selected or not
        // selected. Unlike the user rows, nothing returns early here.
        if (list_type == 2)//创建会议
        {
            holder.sel_img.setVisibility(View.VISIBLE);
            String user_id = userinfo.getClient_id();
            boolean find = false;
            for (SimpleUser user : userselList) {
                if (user_id.equals(user.getClient_id())) {
                    find = true;
                    break;
                }
            }
            boolean have_find = false;
            if (haved_ids != null && haved_ids.size() > 0) {
                for (String str : haved_ids) {
                    if (user_id.equals(str)) {
                        have_find = true;
                        break;
                    }
                }
            }
            if (have_find) {
                holder.sel_img.setImageResource(R.drawable.sel_have_new);
            } else if (find) {
                holder.sel_img.setImageResource(R.drawable.sel_yes_new);
            } else {
                holder.sel_img.setImageResource(R.drawable.sel_no_new);
            }
        }


        // The "me" row uses the same click handler per list_type as a user row. mulsellistener on
        // this row parses the current user's client id like any other.
        if (list_type == 0) {
            holder.itemView.setOnClickListener(homeclicklistener);
        } else if (list_type == 2) {
            holder.itemView.setOnClickListener(mulsellistener);
        } else if (list_type == 3) {
            holder.itemView.setOnClickListener(chatclicklistener);
        } else if (list_type == 4) {
            holder.itemView.setOnClickListener(seloneclicklistener);
        }

    }

    /**
     * The red dot shows until "creatCompanyShow" is stored true, which creatcompanyclicklistener
     * does on the first tap.
     */
    private void setData_CreateCompany(ViewHolder_CreatCom holder) {

        if (!PreferenceUtil.getBoolean2(mActivity, "creatCompanyShow")) {
            holder.msg_bg.setVisibility(View.VISIBLE);
        } else {
            holder.msg_bg.setVisibility(View.GONE);
        }

        holder.work_lay.setTag(R.id.TAG, holder);
        holder.work_lay.setOnClickListener(creatcompanyclicklistener);//创建企业
        holder.work_lay.setOnLongClickListener(hidecreatcompanyclicklistener);
    }

    /**
     * Maps a position to a view type by testing the sections in display order. Each test compares
     * the position against the running sum of earlier section sizes, so the order of the checks is
     * what defines the layout.
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the "me" row when first_me is set, and otherwise the title when one
        // exists. Only one of the two can be at position 0.
        if (position == 0 && first_me) {
            return VIEWTYPE_5;
        } else if (position == 0 && titlesize > 0)
        {
            return VIEWTYPE_TITLE;
        }
        // Side effect: customercount is recomputed on every call, and the bind-time formulas read
        // it. RecyclerView asks for the type before it binds a position, so the value is current
        // at binding time.
        customercount = showCustomerCompany?1:0;
        String creatCompanyFlag = PreferenceUtil.getString2(mActivity, "creatCompany");
        if(creatCompanyFlag == null){
            creatCompanyFlag = "1";
        }
        // The create-company row appears only when there are no companies, at the first position
        // after the title. Otherwise that slot, reserved in companysize, falls into the company
        // test below.
        if (companies == null || companies.size() == 0) {
            if (position == titlesize && creatCompanyFlag.equals("1") && isShowCreateCompany) {
                return VIEWTYPE_CREATE_COMPANY;
            }
        }


        // Example: titlesize 1, mesize 0 and companysize 2 make positions 1 and 2 company rows.
        if (position < companysize + mesize + titlesize) {
            return VIEWTYPE_COMPANY;
        }
        if (showCustomerCompany)
        {
            customercount = 1;
            if (position == companysize + mesize + titlesize )
            {
                return VIEWTYPE_CUSTOMER_COMPANY;
            }
        }
        else{
            customercount = 0;
        }
        // Groups fill the positions up to the base B = companysize + groupsize + mesize +
        // customercount + titlesize, and position B is the fixed VIEWTYPE_1 row. In the example B
        // = 6, so groups are 3 to 5.
        if (position < companysize +groupsize + mesize + customercount + titlesize ) {
            return VIEWTYPE_0;
        }
        if (position == companysize +groupsize  + mesize + customercount + titlesize) {
            return VIEWTYPE_1;
        }
        int position2 = 0;
        if (ddexpand && position < companysize +groupsize  + mesize + customercount+1+0 + titlesize) {

            return VIEWTYPE_DD;
        }
        // The customer row takes B + 1 and shifts the contacts and new-friend rows down by one
        // through position2.
        if (showCustomerMine) {
            if (position ==  companysize +groupsize  + mesize  +customercount+0+1+0 + titlesize ) {
                return VIEWTYPE_CUSTOMER_MY;
            }
            position2 += 1;
         }

        if (showcontact) {
            if (position == companysize +groupsize  + mesize + customercount+1+position2+0 + titlesize ) {
                return VIEWTYPE_3;
            }
        }
        if (shownewfriend) {
            if (position == companysize +groupsize  + mesize + customercount+2+position2+0 +titlesize) {
                return VIEWTYPE_4;
            }
        }
        // Every position not claimed above is a user row. onBindViewHolder subtracts the same
        // offsets to reach the user list index.
        return VIEWTYPE_2;
    }

    /**
     * Inflates the layout for each view type. Company and group rows share listitem_group_re but
     * use different holders. An unknown type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEWTYPE_0) {
            return new ViewHolder0(mInflater.inflate(R.layout.listitem_group_re, parent, false));
        } else if (viewType == VIEWTYPE_1) {
            return new ViewHolder1(mInflater.inflate(R.layout.listitem_lianxi_n, parent, false));
        } else if (viewType == VIEWTYPE_2) {
            return new ViewHolder2(mInflater.inflate(R.layout.listitem_lianxi, parent, false));
        } else if (viewType == VIEWTYPE_3) {
            return new ViewHolder3(mInflater.inflate(R.layout.listitem_lianxi_c, parent, false));
        } else if (viewType == VIEWTYPE_4) {
            return new ViewHolder3(mInflater.inflate(R.layout.listitem_lianxi_newfriend, parent, false));
        } else if (viewType == VIEWTYPE_5) {
            return new ViewHolder5(mInflater.inflate(R.layout.listitem_lianxi_me, parent, false));
        } else if (viewType == VIEWTYPE_DD) {
            return new ViewHolderDD(mInflater.inflate(R.layout.listitem_lianxi_dd, parent, false));
        } else if (viewType == VIEWTYPE_CUSTOMER_MY) {
            return new ViewHolderCustomer(mInflater.inflate(R.layout.listitem_lianxi_customer_mine, parent, false));
        }else if (viewType == VIEWTYPE_CUSTOMER_COMPANY) {
            return new ViewHolderCustomerCompany(mInflater.inflate(R.layout.listitem_lianxi_customer_company, parent, false));
        }else if (viewType == VIEWTYPE_CREATE_COMPANY) {
            return new ViewHolder_CreatCom(mInflater.inflate(R.layout.listitem_creat_company, parent, false));
        }else if (viewType == VIEWTYPE_COMPANY) {
            return new ViewHolder_Company(mInflater.inflate(R.layout.listitem_group_re, parent, false));
        }else if (viewType == VIEWTYPE_TITLE){
            return new ViewHolder_Title(mInflater.inflate(R.layout.lianxiren_frag_title, parent, false));
        }

        return null;
    }


    /**
     * Counts every row: groups, users, the "me" row, the fixed row (the +1), companies, the title
     * and each optional shortcut row. Example: 3 groups, 5 users, 2 companies, a title and three
     * shortcut rows give 15 rows, 0 to 14.
     */
    @Override
    public int getItemCount() {
        ArrayList<SimpleUser> mlist = userList;
        if (mlist == null) {
            mlist = new ArrayList<SimpleUser>();
        }

        // A null user list counts as empty, so the fixed and shortcut rows still appear.
        int count = groupsize + mlist.size() + mesize + 1 + companysize + titlesize;
        if (showcontact) {
            count++;
        }
        if (shownewfriend) {
            count++;
        }
        if (showCustomerCompany)
        {
            count++;
        }
        if (showCustomerMine)
        {
            count++;
        }
        return count;
    }

    /**
     * Same total as getItemCount. setDataText uses it to find the last row of the list.
     */
    public int getGroupCount() {
        ArrayList<SimpleUser> mlist = userList;
        if (mlist == null) {
            mlist = new ArrayList<SimpleUser>();
        }
        int count = groupsize + mlist.size() + mesize + 1 + companysize + titlesize;
        if (showcontact) {
            count++;
        }
        if (shownewfriend) {
            count++;
        }
        if (showCustomerCompany)
        {
            count++;
        }
        if (showCustomerMine)
        {
            count++;
        }
        return count;
    }

    /**
     * True for null or the empty string. Whitespace-only text counts as non-empty.
     */
    protected boolean isNull(String str) {
        if (str == null || "".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Views of a plain group row. Its layout is shared with company rows; the selection icon is
     * looked up but not bound.
     */
    private static class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView name;
        ImageView group_avatar;
        ImageView lineimg;
        ImageView lastimg;
        ImageButton chat_btn;
        ImageView sel_img;
        View topview;
        View topemptyview;
        ImageView company_auth_img;

        public ViewHolder0(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            group_avatar = (ImageView) itemView.findViewById(R.id.group_avatar);
            lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
            lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
            chat_btn = (ImageButton) itemView.findViewById(R.id.chat_btn);
            sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
            topview = itemView.findViewById(R.id.topview);
            topemptyview = itemView.findViewById(R.id.topemptyview);
            company_auth_img = (ImageView) itemView.findViewById(R.id.company_auth_img);
        }
    }

    /**
     * Company row views: the same layout as a group row plus the coloured-avatar views used for
     * types other than 2 and 3.
     */
    private static class ViewHolder_Company extends RecyclerView.ViewHolder {
        TextView name;
        ImageView group_avatar;
        ImageView lineimg;
        ImageView lastimg;
        ImageButton chat_btn;
        ImageView sel_img;
        View topview;
        View topemptyview;
        ImageView company_auth_img;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder_Company(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            group_avatar = (ImageView) itemView.findViewById(R.id.group_avatar);
            lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
            lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
            chat_btn = (ImageButton) itemView.findViewById(R.id.chat_btn);
            sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
            topview = itemView.findViewById(R.id.topview);
            topemptyview = itemView.findViewById(R.id.topemptyview);
            company_auth_img = (ImageView) itemView.findViewById(R.id.company_auth_img);
            color_avatar = itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
        }
    }

    /**
     * work_lay takes both the click and the long press. msg_bg is the red dot.
     */
    private static class ViewHolder_CreatCom extends RecyclerView.ViewHolder {
        View work_lay;
        View msg_bg;
        ImageView creat_img;

        public ViewHolder_CreatCom(View itemView) {
            super(itemView);
            work_lay = itemView.findViewById(R.id.work_lay);
            msg_bg = itemView.findViewById(R.id.msg_bg);
            creat_img = (ImageView) itemView.findViewById(R.id.creat_img);
        }
    }

    /**
     * Views of the fixed row that follows the groups.
     */
    private static class ViewHolder1 extends RecyclerView.ViewHolder {//ddhy
        View view_emp;
        ImageView right_arrow;
        View bottomline;
        View bottomline_left;

        public ViewHolder1(View itemView) {
            super(itemView);
            view_emp = itemView.findViewById(R.id.view_emp);
            right_arrow = (ImageView) itemView.findViewById(R.id.right_arrow);
            bottomline = itemView.findViewById(R.id.bottomline);
            bottomline_left = itemView.findViewById(R.id.bottomline_left);
        }
    }

    /**
     * Shared by the contacts row and the new-friend row. Each binder uses newcontactnum as its own
     * badge.
     */
    private static class ViewHolder3 extends RecyclerView.ViewHolder {//lianxiren
        View list_contact_lay;
        TextView newcontactnum;
        ImageView bottomline_left;

        public ViewHolder3(View itemView) {
            super(itemView);
            list_contact_lay = itemView.findViewById(R.id.list_contact_lay);
            newcontactnum = (TextView) itemView.findViewById(R.id.newcontactnum);
            bottomline_left = (ImageView) itemView.findViewById(R.id.bottomline_left);
        }
    }

    /**
     * msg_bg is the red dot driven by the per-user personal preference key.
     */
    private static class ViewHolderCustomer extends RecyclerView.ViewHolder {//customer
        View list_contact_lay;
        TextView newcontactnum;
        TextView mycustomer;
        View msg_bg;
        ImageView bottomline_left;

        public ViewHolderCustomer(View itemView) {
            super(itemView);
            list_contact_lay = itemView.findViewById(R.id.list_contact_lay);
            newcontactnum = (TextView) itemView.findViewById(R.id.newcontactnum);
            mycustomer = (TextView) itemView.findViewById(R.id.minie_customer);
            msg_bg = itemView.findViewById(R.id.msg_bg);
            bottomline_left = (ImageView) itemView.findViewById(R.id.bottomline_left);
        }
    }

    /**
     * Same shape as ViewHolderCustomer, with the label for the company-customer row.
     */
    private static class ViewHolderCustomerCompany extends RecyclerView.ViewHolder {//customercompany
        View list_contact_lay;
        TextView newcontactnum;
        TextView companycustomer;
        View msg_bg;
        ImageView bottomline_left;

        public ViewHolderCustomerCompany(View itemView) {
            super(itemView);
            list_contact_lay = itemView.findViewById(R.id.list_contact_lay);
            newcontactnum = (TextView) itemView.findViewById(R.id.newcontactnum);
            companycustomer = (TextView) itemView.findViewById(R.id.company_customer);
            msg_bg = itemView.findViewById(R.id.msg_bg);
            bottomline_left = (ImageView) itemView.findViewById(R.id.bottomline_left);
        }
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the adapter, unlike the other
     * holders.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {//某个联系人
        TextView name;
        ImageView avator;
        ImageButton call_btn;
        ImageView sel_img;
        View view_emp;
        TextView noactive;
        LinearLayout callandmsglay;
        ImageButton chat_btn;
        ImageView lineimg;
        ImageView lastimg;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder2(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            avator = (ImageView) itemView.findViewById(R.id.list_member_img);
            call_btn = (ImageButton) itemView.findViewById(R.id.call_btn);
            sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
            view_emp = itemView.findViewById(R.id.view_emp);
            noactive = (TextView) itemView.findViewById(R.id.list_member_noactive);
            callandmsglay = (LinearLayout) itemView.findViewById(R.id.callandmsglay);
            chat_btn = (ImageButton) itemView.findViewById(R.id.chat_btn);
            lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
            lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
            color_avatar = itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
        }
    }

    /**
     * Same views as ViewHolder2 without the separator view.
     */
    private static class ViewHolderDD extends RecyclerView.ViewHolder {

        TextView name;
        ImageView avator;
        ImageButton call_btn;
        ImageView sel_img;
        TextView noactive;
        LinearLayout callandmsglay;
        ImageButton chat_btn;
        ImageView lineimg;
        ImageView lastimg;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolderDD(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            avator = (ImageView) itemView.findViewById(R.id.list_member_img);
            call_btn = (ImageButton) itemView.findViewById(R.id.call_btn);
            sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
            noactive = (TextView) itemView.findViewById(R.id.list_member_noactive);
            callandmsglay = (LinearLayout) itemView.findViewById(R.id.callandmsglay);
            chat_btn = (ImageButton) itemView.findViewById(R.id.chat_btn);
            lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
            lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
            color_avatar = itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
        }
    }

    /**
     * Views of the "me" row. There are no action buttons, only the avatar, label and selection
     * icon.
     */
    private static class ViewHolder5 extends RecyclerView.ViewHolder {//我自己

        TextView name;
        ImageView avator;
        ImageView sel_img;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder5(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            avator = (ImageView) itemView.findViewById(R.id.list_member_img);
            sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
            color_avatar = itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
        }
    }

    /**
     * Title row views. friendTipsLayout hosts the caller's new-friend view.
     */
    private static class ViewHolder_Title extends RecyclerView.ViewHolder {//title

        View addView;
        View qrcode;
        View searchLay;
        View newimg;
        LinearLayout friendTipsLayout;
        public ViewHolder_Title(View itemView) {
            super(itemView);
            addView = itemView.findViewById(R.id.addview);
            qrcode = itemView.findViewById(R.id.qrcode);
            newimg = itemView.findViewById(R.id.newimg);
            searchLay = itemView.findViewById(R.id.search_lay2);
            friendTipsLayout = (LinearLayout) itemView.findViewById(R.id.new_friend_layout);
        }
    }

    /**
     * Read by setgroupList when it reserves the slot and by getItemViewType when it returns the
     * create-company row.
     */
    public void setShowCreateCompany(boolean flag) {
        isShowCreateCompany = flag;
    }

    /**
     * Lets the adapter ask its host to scroll a given position into view before a guide is shown.
     */
    public interface ScrollToSelectionListener {
        void setSection(int selection);
    }

    /**
     * Read only by sortCompany, so it takes effect from the next setgroupList call.
     */
    public void setShowCustomerCompanyNew(boolean isShowNew)
    {
        showCustomerCompanyNew = isShowNew;
    }
    public void setShowCustomerCompany(boolean isShowNew)
    {
    }

    /**
     * Stores the view and rebinds everything, so the title row moves the view into its container.
     */
    public void setNewFriendView(View v) {
        mNewFriendView = v;
        notifyDataSetChanged();
    }

    /**
     * Before a guide, asks the host to scroll to the row that guide highlights. Type 2 uses
     * companysize + mesize while the company-customer row is shown; type 1 uses B + 1, the
     * customer row from getItemViewType.
     */
    public void scrollToShowGuideView() {
        if (LianxirenFragment2.guideType == 2) {
            if (showCustomerCompany) {
                int section = companysize+mesize;
                if (scrollToSelectionListener != null) {
                    scrollToSelectionListener.setSection(section);
                }
            }
        } else if (LianxirenFragment2.guideType == 1) {
            if (showCustomerMine) {
                int section = companysize+groupsize+mesize+customercount+1+titlesize;
                if (scrollToSelectionListener != null) {
                    scrollToSelectionListener.setSection(section);
                }
            }
        }
    }

    /**
     * The company id of an entry: a type 2 company is its own group id, and any other entry uses
     * its company_id field.
     */
    private  String getCompanyid(Group groupinfo)
    {
        if (groupinfo.getGroup_type() == 2)
        {
            return groupinfo.getGroup_id();
        }
        else
        {
            return groupinfo.getCompany_id();
        }
    }

    private int getRealChildrenCount(int groupPosition) {
        return 0;
    }
}
