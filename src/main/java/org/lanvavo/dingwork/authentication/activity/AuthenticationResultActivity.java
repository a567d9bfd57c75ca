/*
 * Shows the outcome of a company certification request, either a waiting state or a failure state
 * with the reason fetched from the server. The intent extras read in getExras decide which state
 * onCreate draws, and they also feed the retry button. In the failure state, getFailedInfo posts
 * the user id and credit code, then fills in the failure layout when the reply arrives. Retry
 * opens a different screen depending on whether a group was passed and on the entry value.
 */
package org.lanvavo.dingwork.authentication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.CompanyFailInfo;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class AuthenticationResultActivity extends BaseCompatActivity{
    private View back;
    private TextView title;
    private ImageView image;
    private View doing_lay;
    private View failed_lay;
    private Button retrybtn;

    private TextView failinfo;
    /**
     * Becomes true only when the state extra equals 2, and onCreate reads it to choose between the
     * waiting and failure views.
     */
    private boolean failed=false;
    private Group group;
    private String credit_code;

    private String company_name;
    /**
     * Entry point code, 1 by default. A value of 2 sends retry to the real-name tip screen, while
     * any other value goes to the edit screen.
     */
    private int entry;

    private View progressbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_result);
        // Expects getExras and findView to have set failed, image and the layouts by this point.
        // For example, state 2 triggers the server lookup, and any other state, including a
        // missing one, shows the waiting image at once.
        if(failed){
            getFailedInfo();
        }else{
            image.setImageResource(R.drawable.authentication_doing);
            doing_lay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void findView() {
        back=findViewById(R.id.button_title_left);
        title=(TextView) findViewById(R.id.text_title);
        image=(ImageView)findViewById(R.id.image);
        doing_lay=findViewById(R.id.doing_lay);
        failed_lay=findViewById(R.id.failed_lay);
        retrybtn=(Button)findViewById(R.id.retrybtn);
        failinfo=(TextView)findViewById(R.id.failinfo);
        progressbar=findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
        // A missing state extra yields -1, which is not 2, so the screen falls back to the waiting
        // view.
        int state=mIntent.getIntExtra("state",-1);
        group=mIntent.getParcelableExtra("group");
        if(state==2)
        failed=true;

        credit_code=mIntent.getStringExtra("credit_code");
        company_name=mIntent.getStringExtra("company_name");
        entry=mIntent.getIntExtra("entry",1);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        retrybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a group, the target depends on entry. Without one, the loose credit_code
                // and company_name extras are passed to the tips screen instead.
                if(group!=null) {
                    if (entry == 2) {
                        Intent intent = new Intent(mContext, RealNameTipActivity.class);
                        intent.putExtra("group", group);
                        intent.putExtra("entry",entry);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, AuthenticationEditActivity.class);
                        intent.putExtra("group", group);
                        // Only entry 1 passes the credit code and name. Other entries other than
                        // 2, such as 3, pass just the group and entry.
                        if(entry==1) {
                            intent.putExtra("credit_code", group.getCompany_code());
                            // Fills a blank auth name on the passed group with the company_name
                            // extra before it is read back into the intent, so the group object
                            // itself is changed.
                            if(isNull(group.getAuth_name()))
                            group.setAuth_name(company_name);
                            intent.putExtra("company_name", group.getAuth_name());
                        }
                        intent.putExtra("entry",entry);
                        startActivity(intent);
                    }
                }else{
                    AuthenticationTipsActivity.startAction(mContext,credit_code,company_name,entry);
                }
            }
        });

        title.setText("企业认证");
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult data) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult data) {

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
    private void getFailedInfo(){
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        // Prefers the group's company code. The credit_code extra is used only when no group was
        // passed.
        if(group!=null)
            params.put("credit_code", group.getCompany_code());
        else
            params.put("credit_code", credit_code);

        getDataFromServer("https://service.example/app/company/fail", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult<>(json, CompanyFailInfo.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                // The cast holds because parse above wraps each reply in a NewResult typed for
                // CompanyFailInfo.
                CompanyFailInfo companyFailInfo=((NewResult<CompanyFailInfo>)response).getData();
                image.setImageResource(R.drawable.authentication_failed);
                // The failure layout and retry button are shown even when no description came
                // back. In that case failinfo keeps its layout text.
                if(companyFailInfo!=null&&!isNull(companyFailInfo.getDes()))
                    failinfo.setText(companyFailInfo.getDes());
                failed_lay.setVisibility(View.VISIBLE);
                retrybtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                // On a server-reported failure, only a toast with the message appears, and the
                // failure layout stays hidden.
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {
                // The progress bar is shown here before the request and hidden again in onAfter.
                progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter() {
                progressbar.setVisibility(View.GONE);
            }
        });
    }
}
