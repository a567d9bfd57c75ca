/*
 * Screen for opening a media account, where the user picks the personal option (seled_index 1) or
 * the company option (seled_index 2). Intent extras say which accounts are already open, and the
 * local group database decides whether the user belongs to any company. setStatus greys out and
 * disables opened options and highlights the selection. The open button launches AgreementActivity
 * for result with type 0 (personal) or 1 (company). An agreed result either calls the userOpen
 * endpoint directly or moves on to SelCompanyActivity.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class CreateGuideActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton back;
    private Button right;
    private TextView title;

    private View persontype;
    private TextView persion_title;
    private TextView persion_content;
    private View persion_opened;
    private ImageView person_open_type;
    private View companytype;
    private TextView company_title;
    private TextView company_contnet;
    private View company_opened;
    private Button openbtn;
    /**
     * Both opened flags come from intent extras, defaulting to false.
     */
    private boolean is_persion_opened = false;
    private boolean is_company_opened = false;
    /**
     * True when the local group database holds at least one company for the current user; it gates
     * the company option at open time.
     */
    private boolean has_company = false;
    /**
     * 0 means nothing is selected, 1 the personal option, 2 the company option.
     */
    private int seled_index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_createguide);
        // A null result and an empty list are both treated as having no company.
        ArrayList<Group> list = GroupListDBClient.get(mappContext).getAllCompany(getCurrentUser().getId());
        if (list == null || list.size() == 0) {
            has_company = false;
        } else {
            has_company = true;
        }
        // Without any company, the company option is never shown as opened, whatever the intent
        // said.
        if (!has_company) {
            is_company_opened = false;
        }
        // Selects the first option that is not yet opened. Example: personal opened and company
        // not opened gives 2. If both are opened, the value stays 0, nothing is highlighted, and
        // the open button does nothing.
        if (!is_persion_opened) {
            seled_index = 1;
        } else if (!is_company_opened) {
            seled_index = 2;
        }
        setStatus();

    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        persontype = findViewById(R.id.persontype);
        persion_title = (TextView) findViewById(R.id.persion_title);
        persion_content = (TextView) findViewById(R.id.persion_content);
        persion_opened = findViewById(R.id.persion_opened);
        person_open_type = (ImageView) findViewById(R.id.temp3);
        companytype = findViewById(R.id.companytype);
        company_title = (TextView) findViewById(R.id.company_title);
        company_contnet = (TextView) findViewById(R.id.company_contnet);
        company_opened = findViewById(R.id.company_opened);
        openbtn = (Button) findViewById(R.id.openbtn);
    }

    @Override
    protected void getExras() {
        is_persion_opened = mIntent.getBooleanExtra("is_persion_opened", false);
        is_company_opened = mIntent.getBooleanExtra("is_company_opened", false);
    }

    @Override
    protected void setListener() {
        title.setText("开通媒体号");
        back.setOnClickListener(this);
        persontype.setOnClickListener(this);
        companytype.setOnClickListener(this);
        openbtn.setOnClickListener(this);
    }

    private void setStatus() {
        // Opened options get opaque grey text and stop responding as clickable. Only the personal
        // option swaps its icon to the opened image.
        if (is_persion_opened) {
            persion_opened.setVisibility(View.VISIBLE);
            persion_title.setTextColor(0xFFA2A2A2);
            persion_content.setTextColor(0xFFA2A2A2);
            persontype.setClickable(false);
            person_open_type.setImageResource(R.drawable.media_person_type_opened);
        }
        if (is_company_opened) {
            company_opened.setVisibility(View.VISIBLE);
            company_title.setTextColor(0xFFA2A2A2);
            company_contnet.setTextColor(0xFFA2A2A2);
            companytype.setClickable(false);
        }
        // Only moves the highlight background between the two options. Greyed-out styling from
        // earlier calls is never undone.
        if (seled_index == 1) {
            persontype.setBackgroundResource(R.drawable.bg_wallet_dicon_sel);
            companytype.setBackground(null);
        } else if (seled_index == 2) {
            companytype.setBackgroundResource(R.drawable.bg_wallet_dicon_sel);
            persontype.setBackground(null);
        }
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
    public void callBackForServerSucess(HttpRequest _request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest _request, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.persontype:
                seled_index = 1;
                setStatus();
                break;
            case R.id.companytype:
                seled_index = 2;
                setStatus();
                break;
            case R.id.openbtn:
                // With seled_index 0, neither branch runs. The company option passes its type to
                // the agreement screen only if the user has a company; otherwise a toast explains
                // why it cannot be opened.
                if (seled_index == 1) {
                    showAgreement(0);
                } else if (seled_index == 2) {
                    if (has_company) {
                        showAgreement(1);
                    } else {
                        ToastUtil.showToast(mContext, "未加入任何企业，无法开通企业媒体号");
                    }
                }
                break;
        }
    }

    /**
     * Request code 1 ties the result back to onActivityResult. The type extra is read back from
     * the returned data, not remembered here.
     */
    private void showAgreement(int type) {
        Intent mintent = new Intent(mContext, AgreementActivity.class);
        mintent.putExtra("type", type);
        startActivityForResult(mintent, 1);
        this.overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed agreement results return early without reaching the superclass
        // handler.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            int type = data.getIntExtra("type", 0);
            boolean agree = data.getBooleanExtra("agree", false);
            // Type 0 opens the personal account here. Type 1 hands off to company selection and
            // leaves this screen open. Declined or unmatched results fall through to the
            // superclass.
            if (agree) {
                if (type == 0) {
                    openPersion();
                } else if (type == 1) {
                    startActivity(new Intent(mContext, SelCompanyActivity.class));
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the personal media account with only the current user's id. On success it broadcasts
     * the local "mediaaccount.change" action so listeners refresh, then replaces this screen with
     * the personal media page.
     */
    private void openPersion() {
        HashMap<String, String> _Param = new HashMap<String, String>();
        _Param.put("user_id", getCurrentUser().getId());
        getDataFromServer("http://server.example/app/company/userOpen", _Param, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                NewResult<BaseResult> result = new NewResult<BaseResult>(json, BaseResult.class);
                return result;
            }

            @Override
            public void onBefore() {
                showProgressDialog("正在开通");
            }

            @Override
            public void onSuccess(HttpRequest _request, NetResponse baseResult) {
                ToastUtil.showToast(mContext, "开通成功");
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(
                        new Intent("org.lanvavo.dingwork.mediaaccount.change"));
                finish();
                Intent intent = new Intent(mContext, PersonalMediaActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(HttpRequest _request, NetResponse netResponse) {
                ToastUtil.showToast(mContext, netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest _request) {
                super.onNetFailure(_request);
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

}
