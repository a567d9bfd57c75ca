/*
 * Extends the common web screen to handle extra calls from the hosted H5 page: choosing study
 * participants, downloading a course, opening the download list, reporting whether a course was
 * downloaded, and showing a study-complete dialog. Downloaded courses are stored with LitePal as
 * QyxyLesson rows, and each row's uids string collects one "m<uid>," marker per user who
 * downloaded it. Choosing participants starts the selector with request code 10003 and, at the
 * same time, runs a background task that loads the company's members into SelUserDataHolder. The
 * selection comes back through onActivityResult and is sent to the page as a JSON array through a
 * jsApi completion handler.
 */
package org.lanvavo.dingwork.qyxy;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.QyxyFile;
import org.lanvavo.dingwork.entity.QyxyLesson;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.ToastUtil;

public class QyxyWebActivity extends CommonWebActivity {
    @Override
    public void otherMothdForH5(String method, JSONObject JSONParam) {
        // The parent handles the call first. Method names not matched below get no extra handling
        // here.
        super.otherMothdForH5(method, JSONParam);
        if ("h5ChooseStudyPersons".equals(method)) {
            h5ChooseStudyPersons(JSONParam);

        } else if ("h5DownloadCourse".equals(method)) {
            h5DownloadCourse(JSONParam);

        } else if ("h5GotoMyDownload".equals(method)) {
            h5GotoMyDownload();

        } else if ("h5CourseIsDownloaded".equals(method)) {
            h5CourseIsDownloaded(JSONParam);

        } else if ("h5CollegeStudyOverAlert".equals(method)) {
            h5CollegeStudyOverAlert(JSONParam);

        }
    }

    //h5通知课程学习完成时显示的提示弹窗
    private void h5CollegeStudyOverAlert(JSONObject jsonParam) {
        // show() runs before the window's animation and layout are set, so the custom layout
        // applies to the dialog that has already been created.
        final AlertDialog tipsDlg = new AlertDialog.Builder(this).create();
        tipsDlg.show();
        // Only this first dialog can be closed by tapping outside it. The guide dialog below turns
        // that off, so it closes only through its own controls.
        tipsDlg.setCanceledOnTouchOutside(true);
        Window win = tipsDlg.getWindow();
        if (win != null) {
            win.setWindowAnimations(R.style.dialog_style);
            win.setContentView(R.layout.dialog_cadamy_done);
            TextView llCancle = (TextView) win.findViewById(R.id.upload_false);
            llCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消
                    tipsDlg.dismiss();
                }
            });

            TextView llEnter = (TextView) win.findViewById(R.id.upload_true);
            llEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //确定
                    tipsDlg.dismiss();
                    // Only the confirm button chains into the upload guide dialog. The cancel
                    // button just closes.
                    showClientDialog();
                }
            });
        }
    }

    //引导到客户端上传作业的弹窗
    private void showClientDialog() {
        final AlertDialog tipsDlg = new AlertDialog.Builder(this).create();
        tipsDlg.show();
        tipsDlg.setCanceledOnTouchOutside(false);
        Window win = tipsDlg.getWindow();
        if (win != null) {
            win.setWindowAnimations(R.style.dialog_style);
            win.setContentView(R.layout.dialog_cadamy_upload_guide);

            ImageView copy = (ImageView) win.findViewById(R.id.copy);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsDlg.dismiss();
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The dialog closes before the fixed text is placed on the clipboard, so the
                    // toast shows over the page.
                    ClipData clipData = ClipData.newPlainText("Label", "web.app.example");
                    cm.setPrimaryClip(clipData);
                    ToastUtil.showToast(mContext, "复制成功");
                }
            });

            ImageView kq_close = (ImageView) win.findViewById(R.id.kq_close);
            kq_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipsDlg != null) {
                        tipsDlg.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 根据url选择打开的界面
     */
    @Override
    protected void h5openWebView(JSONObject object) {
        try {
            // If "url" is missing, getString throws and the empty catch falls through to open the
            // page in this same class. For example, ".../academy/v24/x" opens SchoolWebActivity,
            // and any other URL or no URL opens QyxyWebActivity.
            String url = object.getString("url");
            if (url.contains("academy/v24/")) {//academy/v24/ 的链接用 SchoolWebActivity 打开
                h5openWebView(object, SchoolWebActivity.class, null);
                return;
            }
        } catch (JSONException e) {
        }
        h5openWebView(object, QyxyWebActivity.class, null);
    }

    private void h5CourseIsDownloaded(JSONObject jsonParam) {
        try {
            // Only the first row whose cid equals the page's courseid is checked.
            QyxyLesson lesson = LitePal.where("cid = ?", jsonParam.getString("courseid")).findFirst(QyxyLesson.class);
            if (lesson != null) {//课程被下载过，本地保存过
                String uids = lesson.getUids();
                String uid = getCurrentUser().getId();
                // The "m" prefix and the trailing comma make the match exact. With uids "m5,m12,",
                // uid 12 finds "m12," and answers "1". Uid 2 looks for "m2,", which is absent, and
                // uid 1 looks for "m1,", also absent, so both answer "0". A missing courseid also
                // answers "0".
                if (uids.contains("m" + uid + ",")) {//曾经被当前用户下载过
                    jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("1");
                } else {
                    jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("0");
                }
            } else {
                jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("0");
            }
        } catch (JSONException e) {
            jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("0");
        }
    }

    /**
     * On an existing row, the current user's marker is appended at most once, and the file list is
     * queued again even when the user was already recorded. On a new course, the row is built from
     * the page's JSON, saved with only this user's marker, and its files are queued.
     */
    private void h5DownloadCourse(JSONObject jsonParam) {
        try {
            String uid = getCurrentUser().getId();
            QyxyLesson lesson = LitePal.where("cid = ?", jsonParam.getString("courseid")).findFirst(QyxyLesson.class);
            if (lesson != null) {//课程被下载过，本地保存过
                String uids = lesson.getUids();
                String findUid = "m" + uid + ",";
                if (!uids.contains(findUid)) {//当前用户不在uids中，保存当前用户到本地
                    uids += findUid;
                    lesson.setUids(uids);
                    lesson.save();
                }
                List<QyxyFile> listfile = lesson.getFile_list();
                if (listfile != null && listfile.size() > 0) {
                    FileDownUtil.getInstance(mappContext).addTasks(listfile);
                }
            } else {
                lesson = new QyxyLesson(jsonParam);//由传入的JSON参数构造课程
                lesson.setUids("m" + uid + ",");
                lesson.save();
                List<QyxyFile> listfile = lesson.getFile_list();
                if (listfile != null && listfile.size() > 0) {
                    FileDownUtil.getInstance(mappContext).addTasks(listfile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The page's bridge calls arrive off the main thread, so the toast is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(mContext, "下载失败");
                }
            });
        }
    }

    private void h5GotoMyDownload() {
        Intent intent = new Intent(mappContext, CompanySchoolDownActivity.class);
        startActivity(intent);
    }

    private void h5ChooseStudyPersons(JSONObject jsonParam) {
        try {
            // A maxCountLimit of 0 means no limit, so maxCount becomes Integer.MAX_VALUE and the
            // page's own maxCount is ignored.
            int maxCountLimit = getJsonInt(jsonParam, "maxCountLimit");
            int maxCount = getJsonInt(jsonParam, "maxCount");
            if (maxCountLimit == 0) {
                maxCount = Integer.MAX_VALUE;
            }
            int ifhasself = getJsonInt(jsonParam, "isSelf");
            String company_id = getJsonString(jsonParam, "company_id");
            ArrayList<String> selecteds = null;
            // If the "selected" key is absent, null is passed to the selector. If the key is
            // present but is not a JSON array, an empty list is passed instead.
            if (jsonParam.has("selected")) {
                selecteds = new ArrayList<String>();
                Object sbser = jsonParam.get("selected");
                if (sbser instanceof JSONArray) {
                    JSONArray companys = (JSONArray) sbser;
                    for (int i = 0; i < companys.length(); i++) {
                        String companyName = companys.getString(i);
                        selecteds.add(companyName);
                    }
                }
            }
            // The selector opens before the member list is loaded; the task below fills
            // SelUserDataHolder afterwards. The 10003 request code is the one onActivityResult
            // checks.
            startSelAcvity(maxCount, selecteds, null, "指定学习人员", false, 10003, "已到达套餐限定人数", true);
            getCompanyserTask ct = new getCompanyserTask();
            // isSelf is passed as a string, and the task removes the current user only when it is
            // "0".
            ct.execute(String.valueOf(ifhasself), company_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-OK result returns here, so super.onActivityResult is not reached for it.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 10003) {
            if (data == null)
                return;
            ArrayList<DdUser> sel_users = data.getParcelableArrayListExtra("sel_users");
            if (sel_users != null && sel_users.size() > 0) {
                JSONArray jsarray = new JSONArray();
                for (int i = 0; i < sel_users.size(); i++) {
                    DdUser ddUser = sel_users.get(i);
                    String uid = ddUser.getUid();
                    String nickname = ddUser.getNickname();
                    String remarkName = ddUser.getRemarkName();
                    JSONObject jsobj = new JSONObject();
                    try {
                        // A non-empty remark name takes priority over the nickname. Each entry has
                        // the form {"personName": "...", "personId": "..."}.
                        if (!isNull(remarkName)) {
                            jsobj.put("personName", remarkName);
                        } else {
                            jsobj.put("personName", nickname);
                        }
                        jsobj.put("personId", uid);
                        jsarray.put(jsobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String jsonString = jsarray.toString();
                // The page gets a reply only when at least one user was selected.
                jsApi.getCompleteHandler_h5ChooseStudyPersons().complete(jsonString);

            }
        }
        // Results for other request codes, and for 10003 after the reply, still reach the parent.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the target company's members off the main thread, optionally removes the current user,
     * fills in missing first letters, and hands the list to SelUserDataHolder for the selector
     * screen.
     */
    private class getCompanyserTask extends AsyncTask<String, Void, Void> {
        private ArrayList<DdUser> dduserList = new ArrayList<DdUser>();
        private String myuid;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the current user's id is captured before
            // the background work starts.
            myuid = getCurrentUser().getId();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String hasSelf = strings[0];
            String company_id = strings[1];
            try {
                Group group;
                // An empty company_id selects the current user's own company. Otherwise the group
                // with that id is looked up for this user.
                if (TextUtils.isEmpty(company_id)) {
                    group = GroupListDBClient.get(mappContext).getCompany(getCurrentUser().getId());
                } else {
                    group = GroupListDBClient.get(mappContext).select(company_id, getCurrentUser().getId());
                }
                dduserList = allUserDBClient.getGroupUers_dd(myuid, group.getGroup_id());
                // The index is recorded during the loop and removal happens after it. Removing
                // inside the for-each loop would throw ConcurrentModificationException.
                if ("0".equals(hasSelf)) {
                    boolean findself = false;
                    int index = 0;
                    for (DdUser dduser : dduserList) {
                        String uid = dduser.getUid();
                        if (myuid.equals(uid)) {
                            findself = true;
                            break;
                        }
                        index++;
                    }
                    if (findself) {
                        dduserList.remove(index);
                    }
                }
            } catch (Exception e) {
            }
            if (dduserList != null && dduserList.size() > 0) {
                for (DdUser dduser : dduserList) {
                    String py = dduser.getFirstLetter();
                    // If a user has no first letter, it is derived with BaseUtil.getLetter from
                    // the same display name used in results: the remark name if present, otherwise
                    // the nickname.
                    if (isNull(py)) {
                        String hname = dduser.getRemarkName();
                        String name = dduser.getNickname();
                        if (!isNull(hname)) {
                            name = hname;
                        }
                        String topLetter = BaseUtil.getLetter(name);
                        dduser.setFirstLetter(topLetter);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread. The list is stored with null as the holder's
            // first argument.
            SelUserDataHolder.getInstance().setData(null, dduserList);
        }
    }
}
