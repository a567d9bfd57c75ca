/*
 * Abstract activity that gathers candidate customers and hands them to subclass hooks, either from
 * the device address book (type 0) or from a server list (type 1). For type 0 it checks
 * READ_CONTACTS, reads contacts on a background task into pbUsers, then requests the server's
 * customer mobiles (request 390) and flags matching entries before delivering pbUsers. For type 1
 * it requests the server list (request 388), which fills pbUsers, or searchLists when keywords
 * were sent. startSearchContent filters pbUsers locally, and doWhenAddBtnClick posts the selected
 * people (request 435). Subclasses must set category before these calls, and for "company" must
 * first pass a group to getListData so company is set.
 */
package org.lanvavo.dingwork.crm;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 类的描述：添加客户
 */
public abstract class CustomerCollect extends BaseActivity {
    /**
     * Turns contact names into pinyin, which is used as each contact's sort key.
     */
    private CharacterParser characterParser = CharacterParser.getInstance();

    /**
     * Shared result list, appended on the background thread while reading contacts and rebuilt by
     * server responses; getPhoneContactsDone passes this list itself, not a copy.
     */
    private ArrayList<Customer> pbUsers = new ArrayList<>();  // 通讯录本地包括使用本app的人
    /**
     * Copy of pbUsers taken every 20 new contacts and posted to the UI thread, so the hook gets a
     * separate list while the reader keeps appending.
     */
    private ArrayList<Customer> tempUsers = new ArrayList<>();  //临时存储器的人
    /**
     * Results of local filtering or of a server search; cleared at the start of each local search
     * and on a "fresh" search response.
     */
    private ArrayList<Customer> searchLists = new ArrayList<>();  // 搜索结果数据源
    private int page = 0;
    /**
     * Page number for server searches; startSearchContent resets it to 0 whenever the search text
     * changes.
     */
    private int pageSearch = 0;
    /**
     * Sent as page_size only on requests that carry keywords.
     */
    private int pagesize = 20;  //每页多少条
    protected String category;//分类（company 企业 ， person 个人）
    /**
     * Resolved in getListData from the local group store; its group id is read whenever category
     * is "company", so it must be set by then.
     */
    private Group company;
    private String getPhonelistUrl;
    private String addCustomerUrl;
    private String getDingFriendUrl;
    /**
     * Set when the contacts permission is refused or the address book query yields no rows; makes
     * getPhoneContactsTask skip reading.
     */
    private boolean nocontacts;

    /**
     * Decides in startSearchContent which list the filter is meant for.
     */
    private int type;  //0:本地通讯录，1：服务端列表
    private String searchKey;

    /**
     * 对数据进行操作
     *
     * @param type  0:本地通讯录，1：服务端列表
     */
    protected void getListData(int type, Group searchcompany) {
        // With a null argument, company keeps its previous value.
        if(searchcompany!=null){
            company= GroupListDBClient.get(mContext).select(searchcompany.getRealCompany_id(),getCurrentUser().getId());
        }
        this.type = type;
        // Any type other than 0 or 1 is only stored and starts no loading.
        if (type == 0) {
            getLocalPhoneList();//获取本地通讯录对数据进行操作
        } else if (type == 1) {
            // Empty keywords make getWebUrlPath choose the full listing, and "fresh" makes the
            // response clear pbUsers before refilling it.
            getDingCustomerList("","fresh",page);
        }
    }

    /**
     * Called with islocal false for each 20-entry snapshot during the address-book read, and with
     * islocal true and the full pbUsers when loading ends, fails or the permission is refused.
     */
    protected abstract void doWhenDataCompelet(ArrayList<Customer> result,boolean islocal);   //异步调用获取到数据后触发

    protected abstract void doWhenSearchCompelete(ArrayList<Customer> result);//异步调用获取到搜索的数据后触发

    protected abstract void addCustomerSuccess();//新建客户成功

    /**
     * 开始获取数据
     */
    private void getCustomersList() {
        // Requests the list of mobiles that already belong to customers as request 390; the
        // response is matched against pbUsers by createPhoneContactsTask.
        String url;
        // Only "person" picks the personal endpoint here; any other category, including unexpected
        // values, picks the enterprise endpoint.
        if(category.equals("person")){
            url= addCRMWebService("personal/customer/mobile_lists");
        }else {
            url= addCRMWebService("enterprise/customer/mobile_lists");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        // The company id is added only for "company", so company must be non-null for that
        // category.
        if(category.equals("company")){
            params.put("company_id", company.getGroup_id());
        }
        params.put("httptype", "crm");
        HashMap<String, String> properties = BaseUtil.setCrmSignCommonData(mContext, params);
        getDataFromServer(new HttpRequest(390, url, properties) {
            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new MResult<BaseResult>(object) {
                    @Override
                    public BaseResult parse(JSONObject object) throws DataParseException {
                        return new BaseResult(object);
                    }
                };
            }
        });

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // Besides createPhoneContactsTask's onPostExecute, this also calls getPhoneContactsDone
        // for request 390, so subclass hooks must tolerate receiving the same list more than once.
        switch (request.getId()) {
            case 390://获取所有客户
               getPhoneContactsDone();
                break;
        }

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // When the customer request fails, the address-book entries are still delivered, just
        // without customer flags; a failed 388 request delivers nothing here.
        switch (request.getId()) {
            case 389://获取所有用户
                getPhoneContactsDone();
                break;
            case 390:
                getPhoneContactsDone();
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        // 388 carries a server listing or search, 390 the customer mobiles, and 389 and 435 the
        // results of adding customers.
        switch (request.getId()) {
            case 388://获取所有用户
                doWhenGetDingFriendsFinish(request, data);

                break;
            case 390://获取所有客户

                // Matching is a nested loop over every returned mobile and every contact, so it
                // runs on an AsyncTask instead of the UI thread.
                new createPhoneContactsTask().execute(data);

                break;
            case 389://获取所有用户
            case 435:
                try {
                    JSONObject jobj = new JSONObject(data);
                    // errcode 0 means the add worked; otherwise the server's msg is toasted if
                    // present, and a reply with neither key, or bad JSON, shows nothing.
                    if(jobj.has("errcode") && jobj.getInt("errcode")==0){
                        addCustomerSuccess();
                    } else if(jobj.has("msg")){
                        ToastUtil.showToast(this,jobj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Parses the "data" array of mobile strings and flags every pbUsers entry whose phone_mobile
     * equals one of them; 100 mobiles against 500 contacts means 50,000 comparisons.
     */
    private class createPhoneContactsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

        }


        protected Void doInBackground(String... strings) {
            JSONObject jobj = null;
            try {
                JSONArray jary = null;
                jobj = new JSONObject(strings[0]);
                jary = jobj.getJSONArray("data");
                for (int i = 0; i < jary.length(); i++) {
                    String mobile = jary.getString(i);
                    for (Customer getc : pbUsers) {
                        // Only phone_mobile, the first number read for a contact, is compared; the
                        // other numbers in allphone are not checked.
                        if (getc.getPhone_mobile().equals(mobile)) {
                            getc.setCustomer(true);
                        }
                    }

                }

            } catch (JSONException e) {
                // A parse error keeps any flags set so far, and onPostExecute still delivers the
                // list.
                e.printStackTrace();
            }
            return null;

        }

        //onPostExecute方法在doInBackground方法执行完后执行。doInBackground方法返回出错会返回null，而该方法会接收到这个null值
        @Override
        protected void onPostExecute(Void aVoid) {
            getPhoneContactsDone();
        }
    }

    /**
     * Treats the response as a search when the request carried keywords; "fresh" clears the target
     * list, while "loadmore" appends to it.
     */
    private void doWhenGetDingFriendsFinish(HttpRequest request, String data) {
        JSONObject jobj = null;
        boolean issearch = false;
        if(!isNull(request.getParams().get("keywords"))){
            issearch=true;
        }
        if(issearch){
            if(request.getDescription().equals("fresh")){
                searchLists.clear();
            }
        }else {
            if(request.getDescription().equals("fresh")){
                pbUsers.clear();
            }
        }

        try {
            JSONArray jary = null;
            jobj = new JSONObject(data);
            jary = jobj.getJSONArray("data");

            for (int i = 0; i < jary.length(); i++) {
                JSONObject jobj2 = jary.getJSONObject(i);
                Customer customer = new Customer(jobj2);
                // Drops the current user's own entry; entries without a uid are kept.
                if (customer.getUid() == null || !customer.getUid().equals(getCurrentUser().getId())) {
                    if(issearch){
                        searchLists.add(customer);
                    }else {
                        pbUsers.add(customer);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DataParseException e) {
            e.printStackTrace();
        }
        if(issearch){
            doWhenSearchCompelete(searchLists);
        }else {
            getPhoneContactsDone();
        }
    }


    //申请权限回调;
    //The ActivityCompat class provides backward-compatible access to Android 6.0 (API level 23) features.
    // When you target SDK version 23 or higher and request a permission with requestPermissions(Activity,
    // String[], int), the user is presented with a permission dialog. Upon completion, your activity receives a call to onRequestPermissionsResult(int, String[], int[]) with the user's responses.
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Code 100 matches the request made in getLocalPhoneList. On refusal, nocontacts is set
        // and pbUsers is delivered as it stands, and no customer request is made.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //说明权限有了，调用
                    new getPhoneContactsTask().execute();
                } else {
                    nocontacts=true;
                    getPhoneContactsDone();

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the address book once the contacts permission is granted; otherwise asks for it with
     * request code 100, and onRequestPermissionsResult goes on from there.
     */
    private void getLocalPhoneList() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            new getPhoneContactsTask().execute();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, 100);
        }
    }

    /**
     * Reads the address book off the UI thread unless nocontacts is set. onPostExecute then runs
     * on the UI thread and starts the customer request, so flags are matched only after pbUsers is
     * complete; the request is made even when nothing was read.
     */
    private class getPhoneContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        protected Void doInBackground(Void[] objects) {
            if(nocontacts){
                return null;
            }
            getThisPhoneContacts();
            return null;
        }

        //onPostExecute方法在doInBackground方法执行完后执行。doInBackground方法返回出错会返回null，而该方法会接收到这个null值
        @Override
        protected void onPostExecute(Void aVoid) {
          getCustomersList();//获取所有客户,建立映射关系
        }
    }

    /**
     * Runs on the background thread. Each cursor row is one phone number; a contact's further
     * numbers join it only when its rows come one after another, because only the last added
     * Customer is compared.
     */
    private void getThisPhoneContacts() {

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        String sortOrder = "sort_key COLLATE LOCALIZED asc"; // SORT BY  排序方式

        ContentResolver resolver = mContext.getContentResolver();
        Cursor phoneCursor = null;

        try {
            // A query exception is swallowed, leaving the cursor null, which is then handled like
            // an empty address book.
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, sortOrder);
        } catch (Exception e) {

        }

        if (phoneCursor != null && phoneCursor.getCount() > 0) {
            phoneCursor.moveToFirst();
            do {
                // 得到手机号码
                String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String contactid = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                // A continue inside do-while still evaluates moveToNext, so skipped rows do not
                // end the loop.
                if (isNull(number)) {
                    continue;
                }
                //去除+86的情况
                if (number.startsWith("+86")) {
                    // For example "+86 138-0000-0000" becomes " 138-0000-0000" here, then
                    // "13800000000" after spaces and dashes are removed.
                    number = number.substring(3);
                }
                number = number.replace(" ", "").replace("-", "");
                // 得到联系人名称
                String contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                if (isNull(contactName)) {
                    continue;
                }
                //去除,的情况
                contactName = contactName.replace(",", "").replace("|", "");
                //Pingyin处理
                String pinyin = characterParser.getSelling(contactName).toUpperCase();
                char sortString = pinyin.charAt(0);
                // A name whose pinyin does not start with A to Z gets a "~" prefix, for example
                // "123" becomes "~123", and since '~' comes after 'Z' in ASCII such names sort
                // after lettered ones.
                if (sortString < 'A' || sortString > 'Z') {
                    pinyin = "~" + pinyin;
                }
                boolean istrue=false;
                Customer pbuser = null;
                //同一个人不同电话号码
                if (!pbUsers.isEmpty() && contactid.equals(pbUsers.get(pbUsers.size() - 1).getContactid())) {
                     pbuser = pbUsers.get(pbUsers.size() - 1);
                    istrue=true;
                } else {
                     // The first number seen becomes phone_mobile; later numbers of the same
                     // contact only go into allphone.
                     pbuser = new Customer(number, contactName, "", "", pinyin, "", false);
                    pbuser.setContactid(contactid);
                    //查询邮箱
                    pbuser.setEmail(getContactsEmail(resolver, contactid));
                    //查询地址
                    pbuser.setAddress(getContactsAddress(resolver, contactid));
                    //职位和公司
                    String organization = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
                    String organWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                    String[] organWhereParams = new String[]{contactid, organization};
                    // Company and title come from the first organization row only.
                    Cursor orgCur = resolver.query(ContactsContract.Data.CONTENT_URI, null, organWhere, organWhereParams, null);
                    if (orgCur.moveToFirst()) {
                        String company = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                        String job = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                        pbuser.setCompany(company);
                        pbuser.setJob(job);
                    }
                    if (orgCur != null) {
                        orgCur.close();
                    }
                    //生日
                    String birthWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                    String[] birthWhereParams = new String[]{contactid, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
                    Cursor birthCur = resolver.query(ContactsContract.Data.CONTENT_URI, null, birthWhere, birthWhereParams, null);
                    // If several birthday events exist, the last one read wins.
                    while (birthCur.moveToNext()) {
                        if (birthCur.getInt(birthCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)) == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                            pbuser.setBirthday(birthCur.getString(birthCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)));
                        }
                    }
                    if (birthCur != null) {
                        birthCur.close();
                    }
                }
                // Every number, including the first, is added to allphone.
                pbuser.addPhone(number);
                if(!istrue){
                    pbUsers.add(pbuser);
                    // Only new contacts count, so snapshots go out at 20, 40, 60 entries; merged
                    // extra numbers do not trigger one.
                    if(pbUsers.size()%20==0){
                        tempUsers.clear();
                        tempUsers.addAll(pbUsers);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doWhenDataCompelet(tempUsers,false);
                            }
                        });
                    }
                }
            } while (phoneCursor.moveToNext());
            phoneCursor.close();
        }else {
            // pbUsers is left as it was; the caller still requests customers and delivers it.
            nocontacts=true;
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
    }
    /**
     * 得到手机通讯录联系人信息
     */
    private void getContactsAllPhones(Cursor phoneCursor,String mimetype ,ArrayList<String> phone) {

            // 电话类型
            if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                // Each listed type adds the NUMBER column; types not listed, such as TYPE_OTHER,
                // TYPE_OTHER_FAX or TYPE_CUSTOM, add nothing, and rows of another mimetype leave
                // the list unchanged.
                int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CAR) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_ISDN) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MMS) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_PAGER) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_RADIO) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_TELEX) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT) {
                    phone.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
            }

    }

    protected void loadMoreData() {
            // Without a search key, page is incremented, but getDingCustomerList sends no page
            // parameter without keywords and "fresh" clears pbUsers, so the whole listing is
            // fetched again.
            if(isNull(searchKey)){
                page = page + 1;
                getDingCustomerList(searchKey, "fresh", page);
            }else {
                // With a search key, for example "wang" with pageSearch 0, the request asks for
                // page 1 with page_size 20 and its results are appended to searchLists.
                pageSearch = pageSearch + 1;
                getDingCustomerList(searchKey, "loadmore", pageSearch);
            }
    }

    /**
     * 开始获取数据
     */
    private void getDingCustomerList(String keywords, String actiontypf,int currentpage) {
        // Empty keywords give the full listing path, others the search path; see getWebUrlPath.
        String url=addCRMWebService(getWebUrlPath(keywords));
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        if(category.equals("company")){
            params.put("company_id", company.getGroup_id());
        }
        // page and page_size are only sent with keywords.
        if (!isNull(keywords)) {
            params.put("keywords", keywords);
            params.put("page", String.valueOf(currentpage));
            params.put("page_size", String.valueOf(pagesize));
        }
        params.put("httptype", "crm");
        HashMap<String, String> properties = BaseUtil.setCrmSignCommonData(mContext, params);
        // The last argument is the request description, read back in doWhenGetDingFriendsFinish as
        // "fresh" or "loadmore".
        getDataFromServer(new HttpRequest(388, url, properties,actiontypf) {
            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new MResult<BaseResult>(object) {
                    @Override
                    public BaseResult parse(JSONObject object) throws DataParseException {
                        return new BaseResult(object);
                    }
                };
            }
        });
    }

    private String getWebUrlPath(String keywords){
        String url="";
        // Only "company" picks the enterprise paths; any other category uses the personal ones.
        if(isNull(keywords)){
            if(category.equals("company")){
                url = "enterprise/customer/dingding";
            }else {
                url="personal/customer/dingding";
            }
        }else {
            if(category.equals("company")){
                url = "enterprise/customer/search";
            }else {
                url="personal/customer/search";
            }
        }
        return url;
    }

    private void getPhoneContactsDone() {

        // Passes pbUsers itself, so later changes to the list show up in what the subclass holds.
        doWhenDataCompelet(pbUsers,true);
    }

    /**
     * 开始搜索内容，显示在搜索框下方
     *
     * @param cs
     */
    protected void startSearchContent(String cs) {
        // A new search text restarts server search paging at 0.
        if (!cs.equals(this.searchKey)) {
            pageSearch = 0;
        }
        this.searchKey = cs;
        if (type == 0) {   //点击联系人实时过滤
            // Empty text changes neither searchLists nor the hook, so earlier results stay as they
            // were.
            if (cs.isEmpty()) {
            } else {
                searchLists.clear();
                for (Customer pbuser : pbUsers) {
                    // The text is trimmed and its spaces removed for the number match, so "138 00"
                    // finds "13800000000"; the name match uses the text as typed.
                    if (pbuser.getPhone_mobile().contains(cs.trim().replace(" ", "")) || pbuser.getPhone_nickname().contains(cs)) {
                        searchLists.add(pbuser);
                    }
                }
                doWhenSearchCompelete(searchLists);
            }

        } else if (type == 1) {//点击好友进入搜索过滤实时
            // This branch also filters pbUsers locally, which for type 1 holds the server listing;
            // the number match uses the raw text, spaces included.
            if (cs.isEmpty()) {
            } else {
                searchLists.clear();
                for (Customer pbuser : pbUsers) {
                    if (pbuser.getPhone_mobile().contains(cs) || pbuser.getPhone_nickname().contains(cs)) {
                        searchLists.add(pbuser);
                    }
                }
                doWhenSearchCompelete(searchLists);
            }

        }
    }

    /**
     * 对添加的人提交
     *
     * @param commitcontent
     */
    protected void doWhenAddBtnClick(List<Customer> commitcontent,Group group) {

        JSONArray jsonArray = new JSONArray();
        // Only the name and first mobile of each selected person are sent; emails, company and
        // other details are not.
        for (Customer commitccontact : commitcontent) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("name", commitccontact.getPhone_nickname());
                jobj.put("mobile", commitccontact.getPhone_mobile());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jobj);
        }
        String url;
        if(category.equals("company")){
            url= addCRMWebService("enterprise/customer/batch_add");
        }else {
            url= addCRMWebService("personal/customer/batch_add");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        if(category.equals("company")){
            params.put("company_id", company.getGroup_id());
            // department_id is sent only for "company" and only when a group is given.
            if(group!=null){
                params.put("department_id", group.getGroup_id());
            }
        }
        params.put("customers", jsonArray.toString());
        params.put("httptype", "crm");
        HashMap<String, String> properties = BaseUtil.setCrmSignCommonData(mContext, params);
        // The reply reaches callBackForServerData as 435, where errcode decides between
        // addCustomerSuccess and a toast.
        getDataFromServer(new HttpRequest(435, url, properties) {
            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new BaseResult(object);
            }
        });
    }


    /**
     * 联系人提交到后台之后
     */
    private Handler mHandler=new Handler();
    /**
     * Runs 2500 ms after success_dialog shows the dialog, dismissing it before navigating;
     * onDestroy removes it so it does not run after the activity is destroyed.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            dlg.dismiss();
            doWhenAddSuccess();
        }
    };
    private AlertDialog dlg;
    protected void success_dialog(String title) {
        // Each call replaces dlg, so a second call before the delay ends leaves the first dialog
        // open, and the runnable then dismisses the later one.
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        Window window = dlg.getWindow();
        window.setDimAmount(0f);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_add_success);
        TextView titles = (TextView) window.findViewById(R.id.title);
        titles.setText(title);
        mHandler.postDelayed(runnable,2500);
    }

    private void doWhenAddSuccess(){
        // The count_before extra, defaulting to 1, is turned into a string and passed to
        // CloseCountActivities.
        String count_before = getIntent().getIntExtra("count_before", 1) + "";  //最近选人改变后要通知
        BaseUtil.CloseCountActivities(count_before);

        // "company" reopens the CRM screen for the current company, "person" reopens it with no
        // group, and any other category opens nothing.
        if(category!=null&&"company".equals(category)){
            CRMActivity.startAction(mContext,company,mContext.getResources().getString(R.string.customer_company),"1","2","company");
        }
        if(category!=null&&"person".equals(category)){
            CRMActivity.startAction(mContext,null,mContext.getResources().getString(R.string.customer_mine),"1","2","person");
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    //得到邮件地址
    private ArrayList<String> getContactsEmail(ContentResolver resolver, String contactid) {
        ArrayList<String> address = new ArrayList<>();
        // The contact id is joined straight into the selection; every email row's DATA value is
        // kept, duplicates included, and a contact with none gets an empty list.
        Cursor emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactid, null, null);
        while (emails.moveToNext()) {
            String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            address.add(emailAddress);
        }
        if (emails != null) {
            emails.close();
        }
        return address;
    }

    //得到地址
    private String getContactsAddress(ContentResolver resolver, String contactid) {
        String name = "";
        Cursor names = resolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
                        + " = " + contactid, null, null);

        // When a contact has several postal addresses the last row read wins; with none, the empty
        // string is returned.
        while (names.moveToNext()) {
            name = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA));
        }
        if (names != null) {
            names.close();
        }
        return name;
    }
}
