/*
 * Lists membership cards: on creation it sends one token-only request (id 474) for the card list.
 * The success callback hands the cards to the adapter and shows the list, or for a null or empty
 * result hides the list and shows an empty layout. Tapping a card opens a common web page for that
 * card's id, and a server failure only shows its message as a toast.
 */
package org.lanvavo.dingwork.schoolCollege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.schoolCollege.adapter.MyMembershipCardRvAdapter;
import org.lanvavo.dingwork.schoolCollege.entity.MembershipCard;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class MyMembershipCardActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView myMembershipCardRv;
    private LinearLayout empty_layout;

    MyMembershipCardRvAdapter myMembershipCardRvAdapter;
    ArrayList<MembershipCard> membershipCards = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the title views are used right after it, so
        // findView must have run by then.
        setContentView(R.layout.activity_my_membership_card);
        super.onCreate(savedInstanceState);
        button_title_right.setVisibility(View.GONE);
        title_bottom_line.setVisibility(View.GONE);
        text_title.setText("会员卡");
        initCourseRv();

        // The only load of the card list; there is no refresh or paging in this screen.
        getCollegeTypeNum();
    }
    private void initCourseRv(){
        myMembershipCardRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the empty list and only gets cards through setDatas in the
        // success callback.
        myMembershipCardRvAdapter = new MyMembershipCardRvAdapter(this,membershipCards);
        myMembershipCardRv.setAdapter(myMembershipCardRvAdapter);

        myMembershipCardRvAdapter.setOnItemClickSomeThingListener(new MyMembershipCardRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickMembershipCardListener(String id) {
                Intent intent_webview = new Intent(MyMembershipCardActivity.this, CommonWebActivity.class);
                // The card id is appended as the query value of a fixed detail page, and
                // CommonWebActivity reads that address from the "weburl" extra.
                intent_webview.putExtra("weburl", "https://web.cards.example/subaccout/static/carddetail.html?id="+id);
                startActivity(intent_webview);
            }
        });
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        myMembershipCardRv = (RecyclerView) findViewById(R.id.myMembershipCardRv);
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
    }

    @Override
    protected void getExras() {

    }
    /**
     * Despite its name, this requests the membership card list, sending only the token.
     */
    private void getCollegeTypeNum() {
        String url = addSysWebService("system_service.php?action=college_card_list");
        HashMap<String, String> map = new HashMap<>();
        map.put("token", getToken());

        // Id 474 is the value the callbacks below switch on to pick out this reply.
        HttpRequest httpRequest = new HttpRequest(474, url, map) {

            @Override
            public MResult parse(JSONObject json) throws DataParseException {
                return new MResult<MembershipCard>(json) {
                    @Override
                    public MembershipCard parse(JSONObject json)
                            throws DataParseException {
                        return new MembershipCard(json);
                    }
                };
            }
        };
        getDataFromServer(httpRequest);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;

        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 474:
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 474:
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 474:
                MResult<MembershipCard> dates = (MResult<MembershipCard>) result;
                // The field is replaced by the reply's list instead of being filled, so the list
                // the adapter was built with is no longer used after this.
                membershipCards = dates.getObjects();
                // The null check comes first so that size() is never called on a missing list.
                if (membershipCards!=null && membershipCards.size()>0){
                    empty_layout.setVisibility(View.GONE);
                    myMembershipCardRv.setVisibility(View.VISIBLE);
                    myMembershipCardRvAdapter.setDatas(membershipCards);
                }else{
                    myMembershipCardRv.setVisibility(View.GONE);
                    empty_layout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 474:
                // Only the server message is shown; the list and empty layout keep whatever state
                // they had.
                ToastUtil.showToast(this, result.getMsgStr());
                break;
            default:
                break;
        }
    }
}
