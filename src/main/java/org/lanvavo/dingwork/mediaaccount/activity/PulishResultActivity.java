/*
 * Shows the outcome of publishing media content and sends the user onward from there. getExras
 * reads isSuccess, isArticle, isBusinessMedia, businessId and from_homepage from the launching
 * intent. onCreate uses isSuccess to choose the title, icon, text and which of the two button rows
 * is visible. The title button, the success back button and the back key all go through onKeyBack,
 * which may reopen PersonalMediaActivity. "Publish another" opens an article or video editor, and
 * the two failure buttons each send a local broadcast and close. Each close path here calls the
 * overridden finish, which applies the bottom_out exit animation.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;

public class PulishResultActivity extends BaseCompatActivity implements View.OnClickListener{
    private android.widget.ImageButton button_title_left;
    private android.widget.TextView text_title;
    private android.widget.ImageView title_bottom_line;
    private android.widget.FrameLayout title;
    private android.widget.ImageView publishResultIv;
    private android.widget.TextView publishResultTv;
    private android.widget.TextView publishResultIntroTv;
    private android.widget.TextView successPublishAnotherTv;
    private android.widget.TextView successBackTv;
    private android.widget.LinearLayout publishSuccessLl;
    private android.widget.TextView errorBackTv;
    private android.widget.TextView errorPublishAgainTv;
    private android.widget.LinearLayout publishErrorLl;

    /**
     * Defaults to true, and getExras also falls back to true, so a launch without the "isSuccess"
     * extra shows the success screen.
     */
    boolean isSuccess=true;
    /**
     * Chooses the editor opened by "publish another": true (also the default) gives
     * SendMediaArticleActivity, false gives PublishVideoActivity.
     */
    boolean isArticle=true;

    /**
     * 是否是企业媒体号
     */
    boolean isBusinessMedia=false;
    /**
     * getExras overwrites this with getStringExtra, which returns null when the extra is absent;
     * that value is forwarded unchanged into the intents built below.
     */
    String businessId="";
    /**
     * When true, leaving only closes this screen and skips the PersonalMediaActivity check in
     * onKeyBack.
     */
    private boolean from_homepage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulish_media_result);
        // Depends on getExras and findView having already run, so that isSuccess holds the extra
        // and the view fields are set. Only one row stays visible, and a GONE row cannot receive
        // clicks, so only that row's two buttons are usable.
        if(isSuccess){
            text_title.setText("发布成功");
            publishResultTv.setText("发布成功");
            publishResultIv.setImageResource(R.drawable.icon_media_publish_success);
            publishResultIntroTv.setText("审核中，我们会尽快审核，\n审核通过后您发布的内容将会被推荐至信息流中");
            publishErrorLl.setVisibility(View.GONE);
            publishSuccessLl.setVisibility(View.VISIBLE);
        }else{
            text_title.setText("发布失败");
            publishResultTv.setText("发布失败");
            publishResultIv.setImageResource(R.drawable.icon_media_publish_error);
            publishResultIntroTv.setText("发布未成功，请重新发布");
            publishSuccessLl.setVisibility(View.GONE);
            publishErrorLl.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected boolean onKeyBack() {
        if(from_homepage){
            finish();
        }else{
            if(isSuccess){
                // After a success, PersonalMediaActivity is started only if the registry has no
                // live instance, which avoids stacking a second copy. The business flags go with
                // it so the matching account page opens. This screen finishes whether or not one
                // is started.
                if(ActivityRegistry.findActivity(PersonalMediaActivity.class)==null){
                    Intent intent=new Intent(mContext, PersonalMediaActivity.class);
                    intent.putExtra("isBusinessMedia", isBusinessMedia);
                    intent.putExtra("businessId", businessId);
                    startActivity(intent);
                }
                finish();
            }else {
                finish();
            }
        }
        // Every branch returns true after calling finish.
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        this.button_title_left = (ImageButton)findViewById( R.id.button_title_left );
        this.text_title = (TextView)findViewById( R.id.text_title );
        this.title_bottom_line = (ImageView)findViewById( R.id.title_bottom_line );
        this.title = (FrameLayout)findViewById( R.id.title );
        this.publishResultIv = (ImageView)findViewById( R.id.publishResultIv );
        this.publishResultTv = (TextView)findViewById( R.id.publishResultTv );
        this.publishResultIntroTv = (TextView)findViewById( R.id.publishResultIntroTv );
        this.successPublishAnotherTv = (TextView)findViewById( R.id.successPublishAnotherTv );
        this.successBackTv = (TextView)findViewById( R.id.successBackTv );
        this.publishSuccessLl = (LinearLayout)findViewById( R.id.publishSuccessLl );
        this.errorBackTv = (TextView)findViewById( R.id.errorBackTv );
        this.errorPublishAgainTv = (TextView)findViewById( R.id.errorPublishAgainTv );
        this.publishErrorLl = (LinearLayout)findViewById( R.id.publishErrorLl );
    }

    @Override
    protected void getExras() {
        // Missing extras fall back to: success true, article true, business media false, not from
        // homepage.
        isSuccess=getIntent().getBooleanExtra("isSuccess", true);
        isArticle=getIntent().getBooleanExtra("isArticle", true);
        isBusinessMedia=getIntent().getBooleanExtra("isBusinessMedia", false);
        businessId=getIntent().getStringExtra("businessId");
        from_homepage=getIntent().getBooleanExtra("from_homepage", false);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        successPublishAnotherTv.setOnClickListener(this);
        successBackTv.setOnClickListener(this);
        errorBackTv.setOnClickListener(this);
        errorPublishAgainTv.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition comes right after super.finish, so every close from this
        // class, including the ones in onKeyBack and onClick, uses the bottom_out exit animation.
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_title_left://返回
                // The title button and successBackTv both delegate to onKeyBack, so they follow
                // the same from_homepage and isSuccess rules as the back key.
                onKeyBack();
                break;
            case R.id.successPublishAnotherTv://再发一条
                // Opens a new editor for the same content type and the same account, then closes
                // this result screen.
                if(isArticle){
                    startActivity(new Intent(this,SendMediaArticleActivity.class)
                            .putExtra("isBusinessMedia",isBusinessMedia)
                            .putExtra("businessId",businessId));
                }else{
                    Intent intent=new Intent(this,PublishVideoActivity.class);
                    intent.putExtra("isBusinessMedia", isBusinessMedia);
                    intent.putExtra("businessId", businessId);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.successBackTv://返回个人主页
                onKeyBack();
                break;
            case R.id.errorBackTv://重新编辑
                // Re-edit only broadcasts the "publish.back" action and closes. Whatever receiver
                // is registered for that action decides what happens next. LocalBroadcastManager
                // delivers it within this app's process only.
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mappContext);
                Intent intent1 = new Intent();
                intent1.setAction("org.lanvavo.dingwork.publish.back");
                mLocalBroadcastManager.sendBroadcast(intent1);
                finish();
                break;
            case R.id.errorPublishAgainTv://再次发布
                // Same pattern as re-edit, but with the "publish.again" action.
                LocalBroadcastManager mLocalBroadcastManager1 = LocalBroadcastManager.getInstance(mappContext);
                Intent intent2 = new Intent();
                intent2.setAction("org.lanvavo.dingwork.publish.again");
                mLocalBroadcastManager1.sendBroadcast(intent2);
                finish();
                break;
        }
    }

    /**
     * The four HTTP callbacks are empty; nothing in this class issues a request.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }
}
