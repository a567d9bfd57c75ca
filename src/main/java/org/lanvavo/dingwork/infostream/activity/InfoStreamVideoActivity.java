/*
 * Shows one info-stream or media video detail page in the inherited web view, and adds a native
 * reply bar, share result reporting, swipe-to-close and per-channel reading-time tracking. The
 * static launchers build a videoDetail.html URL with id, author_id and flag parameters and put it
 * in the "weburl" extra; onCreate reads infoid back from that URL. The page asks for native input
 * through otherMothdForH5; the reply bar and share listeners answer it through jsApi completion
 * handlers. The startTime field is shared by onResume, which starts a timing span, and onPause,
 * which adds that span to a JSON string kept in preferences.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.share.DdShareCallBack;
import com.brirobex.share.DdShareManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.mediaaccount.activity.TransmitActivity;
import org.lanvavo.dingwork.mediaaccount.entity.MediaContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.util.CountInfoUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.KeyBoardListener;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class InfoStreamVideoActivity extends CommonWebActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {
  
  private static int sourceType;
  
  /**from push*/
  private boolean frompush;
  
  /**from push*/
  private boolean fromPushBackground;
  /**信息id*/
  private String infoid;
  
  private View view_bottom;
  
  private EditText et_sendmessage;
  /**这两个能不能改成全局的？*/
  private View input_bottom;
  private ViewStub viewStub_input;
  private TextView btn_send;
  
  /**
   * Message most recently passed with "h5GetInputMessage"; udpUIRunnable reads replyName from it.
   */
  private JSONObject jo;
  
  /**
   * Only the three-argument startActivity sets this extra; when it is absent, no reading time is
   * recorded.
   */
  private String channelId;
  
  /**
   * Start of the current timing span in milliseconds; 0 means no span is open, and addTime ignores
   * that case.
   */
  private long startTime = 0l;
  
  /**
   * Swipe thresholds in pixels, computed from density by setMinDistance.
   */
  private int minDistance;
  
  private int minVelocity;
  
  /**
   * Takes this activity as its gesture listener; onTouch feeds it the web view's touch events so
   * onFling can close the page.
   */
  private GestureDetector detector = new GestureDetector(this);
  
  /**
   * Created with the activity, so posts to it run on the main thread; udpUIRunnable is posted
   * here.
   */
  private Handler handler = new Handler();
  
  private String broadcast_id;
  private String source_type;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Set before super.onCreate, so the flag is already on the intent while the base class's
    // onCreate runs.
    getIntent().putExtra("web_intop", true);
    super.onCreate(savedInstanceState);
    // Inflates viewStub_input, which this class's findView override sets.
    init_bottom_view();
    KeyBoardListener.getInstance(this).init();
    String h5InfoStreamFullHttpUrl = H5UrlFactory.getH5InfoStreamFullHttpUrl("videoDetail/videoDetail.html");
    h5InfoStreamFullHttpUrl += "?id=";
    // infoid is the text after "?id=", up to the next "&" if any. For
    // ".../videoDetail.html?id=42&author_id=7&media=1" it becomes "42".
    if(url.startsWith(h5InfoStreamFullHttpUrl)){
      int startIndexOf = h5InfoStreamFullHttpUrl.length();
      int endIndexOf = url.indexOf('&', startIndexOf);
      infoid = endIndexOf < 0 ? url.substring(startIndexOf) : url.substring(startIndexOf, endIndexOf);
    }else{
      // When the URL does not start with the info-stream detail prefix, a fixed id is used and url
      // is rebuilt from it with an empty author_id.
      infoid = "111111111111111111111111111111111";
      url = getUrlFormId("111111111111111111111111111111111", "");
    }
    channelId = getIntent().getStringExtra("channelId");
    initMplatformActionListener();
    frompush = getIntent().getBooleanExtra("frompush", false);
    fromPushBackground = getIntent().getBooleanExtra("fromPushBackground", false);
    broadcast_id = getIntent().getStringExtra("broadcast_id");
    // Click reporting happens only for launches that carried a broadcast_id, which the two push
    // launchers set.
    if(!isNull(broadcast_id)){
      saveBdMsgClickNum();
    }
    source_type = getIntent().getStringExtra("source_type");
    webView.setOnTouchListener(this);
    // Computed here and again in onFling when minDistance is still 0.
    setMinDistance();
  }
  @Override
  protected void onResume(){
    super.onResume();
    if(!isNull(channelId)){
      // A new span starts on each resume; onPause closes it through addTime.
      startTime = System.currentTimeMillis();
    }
  }
  
  @Override
  protected void onPause(){
    super.onPause();
    addTime();
  }
  /**信息流默认是自己的类型*/
  public static void startActivity(Context context, String infoid, String author_id, boolean isDynamic) {
    // Example: infoid "42", author_id "7", isDynamic true gives weburl ending
    // "?id=42&author_id=7&media=1", with source_type "0".
    Intent it = new Intent(context, InfoStreamVideoActivity.class);
    if(isDynamic){
      it.putExtra("weburl", getUrlFormId(infoid, author_id) + "&media=1");
    }else{
      it.putExtra("weburl", getUrlFormId(infoid, author_id) + "&media=0");
    }
    it.putExtra("source_type", "0");
    // An activity context starts the page for a result with request code 1; any other context
    // needs FLAG_ACTIVITY_NEW_TASK because it has no task of its own.
    if (context instanceof Activity) {
      ((Activity)context).startActivityForResult(it, 1);
    } else {
      it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(it);
    }
  }
  
  public static void startMediaActivity(Context context, String infoid, String author_id, boolean isDynamic) {
    // A null id returns without starting anything; an id beginning "c-" is treated as company
    // media.
    if(infoid == null) return;
    boolean isCompany_media = infoid.startsWith("c-");
    startMediaActivity(context , infoid, author_id, isDynamic, isCompany_media);
  }
  
  public static void startMediaActivity(Context context, String infoid, String author_id, boolean isDynamic, boolean isCompany_media) {
    Intent it = getStartMediaIntent(context, infoid, author_id, isDynamic, isCompany_media);
    if (context instanceof Activity) {
      ((Activity)context).startActivityForResult(it, 1);
    } else {
      it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(it);
    }
  }
  
  public static Intent getStartMediaIntent(Context context, String infoid, String author_id, boolean isDynamic, boolean isCompany_media) {
    // Uses the media host URL; the two flags become media=1/0 and isCompanyMedia=1/0. Example:
    // "c-5", author "9", dynamic gives "...?id=c-5&author_id=9&media=1&isCompanyMedia=1".
    Intent it = new Intent(context, InfoStreamVideoActivity.class);
    if(isDynamic){
      if(isCompany_media){
        it.putExtra("weburl", getUrlFormId_Media(infoid, author_id) + "&media=1&isCompanyMedia=1");
      }else{
        it.putExtra("weburl", getUrlFormId_Media(infoid, author_id) + "&media=1&isCompanyMedia=0");
      }
    }else{
      if(isCompany_media){
        it.putExtra("weburl", getUrlFormId_Media(infoid, author_id) + "&media=0&isCompanyMedia=1");
      }else{
        it.putExtra("weburl", getUrlFormId_Media(infoid, author_id) + "&media=0&isCompanyMedia=0");
      }
    }
    it.putExtra("source_type", "1");
    return it;
  }

  public static void startActivityForComment(Context context, String infoid, String author_id) {
    Intent it = new Intent(context, InfoStreamVideoActivity.class);
    it.putExtra("source_type", "0");
    it.putExtra("weburl", getUrlFormId(infoid, author_id) + "&type=comment&media=1");
    if (context instanceof Activity) {
      ((Activity)context).startActivityForResult(it, 1);
    } else {
      // setFlags replaces any flags already on the intent, unlike addFlags in the other launchers.
      it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(it);
    }
  }
  
  public static void startActivityForMediaComment(Context context, String infoid, String author_id, boolean isCompany_media) {
    Intent it = getStartMediaCommentIntent(context, infoid, author_id, isCompany_media);
    if (context instanceof Activity) {
      ((Activity)context).startActivityForResult(it, 1);
    } else {
      it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(it);
    }
  }
  
  public static Intent getStartMediaCommentIntent(Context context, String infoid, String author_id, boolean isCompany_media) {
    // Comment intents always carry media=1 and type=comment; the zan and reply builders below
    // follow the same pattern with their own type value.
    Intent it = new Intent(context, InfoStreamVideoActivity.class);
    it.putExtra("source_type", "1");
    if(isCompany_media){
      it.putExtra("weburl", getUrlFormId_Media(infoid, author_id) + "&type=comment&media=1&isCompanyMedia=1");
    }else{
      it.putExtra("weburl", getUrlFormId_Media(infoid, author_id) + "&type=comment&media=1&isCompanyMedia=0");
    }
    return it;
  }
  
  public static Intent getStartMediaZanIntent(Context context, String infoid, String author_id, boolean isCompany_media){
    Intent it = new Intent(context, InfoStreamVideoActivity.class);
    it.putExtra("source_type", "1");
    if(isCompany_media){
      it.putExtra("weburl", getUrlFormId_Media(infoid, author_id) + "&type=zan&media=1&isCompanyMedia=1");
    }else{
      it.putExtra("weburl", getUrlFormId_Media(infoid, author_id) + "&type=zan&media=1&isCompanyMedia=0");
    }
    return it;
  }
  
  public static Intent getStartMediaReplyIntent(Context context, String infoid, String commentid, String author_id, boolean isCompany_media){
    Intent it = new Intent(context, InfoStreamVideoActivity.class);
    it.putExtra("source_type", "1");
    if(isCompany_media){
      // The reply variant also passes comment_id so the page can target one comment.
      it.putExtra("weburl", getUrlFormId_Media(infoid, author_id) + "&type=reply" + "&comment_id=" + commentid + "&media=1&isCompanyMedia=1");
    }else{
      it.putExtra("weburl", getUrlFormId_Media(infoid, author_id) + "&type=reply" + "&comment_id=" + commentid + "&media=1&isCompanyMedia=0");
    }
    return it;
  }
  //推送
  public static void startActivityFromPush(Context context, String infoid, String author_id, String broadcast_id) {
    // Push launches always add FLAG_ACTIVITY_NEW_TASK and set frompush, which changes what finish
    // does.
    Intent it = new Intent(context, InfoStreamVideoActivity.class);
    it.putExtra("weburl", getUrlFormId(infoid, author_id));
    it.putExtra("frompush", true);
    it.putExtra("broadcast_id", broadcast_id);
    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(it);
  }
  
  //推送
  public static void startMediaActivityFromPush(Context context, String infoid, String author_id, String broadcast_id) {
    Intent it = new Intent(context, InfoStreamVideoActivity.class);
    it.putExtra("weburl", getUrlFormId_Media(infoid, author_id));
    it.putExtra("frompush", true);
    it.putExtra("broadcast_id", broadcast_id);
    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(it);
  }

  /**
   * An empty or null infoid leaves "?id=" with no value; author_id is appended as given, so null
   * becomes the text "null". Example: ("42", "7") gives "...videoDetail.html?id=42&author_id=7".
   */
  public static String getUrlFormId(String infoid, String author_id) {
    String h5InfoStreamHttpUrl = H5UrlFactory.getH5InfoStreamFullHttpUrl("videoDetail/videoDetail.html");
    h5InfoStreamHttpUrl += "?id=";
    if (!TextUtils.isEmpty(infoid)) {
      h5InfoStreamHttpUrl += infoid;
    }
    
    h5InfoStreamHttpUrl += "&author_id=" + author_id;
    
    return h5InfoStreamHttpUrl;
  }
  
  public static String getUrlFormId_Media(String infoid, String author_id) {
    // Same layout as getUrlFormId, but on the media host URL, so onCreate's info-stream prefix
    // check does not match these URLs.
    String h5InfoStreamHttpUrl = H5UrlFactory.getH5MediaHttpUrl("videoDetail/videoDetail.html");
    h5InfoStreamHttpUrl += "?id=";
    if (!TextUtils.isEmpty(infoid)) {
      h5InfoStreamHttpUrl += infoid;
    }
    
    h5InfoStreamHttpUrl += "&author_id=" + author_id;
    
    return h5InfoStreamHttpUrl;
  }
  
  /**
   * webUrl is used as the id value, and no author_id is added. With an empty webUrl, "?id=" is
   * missing, so onCreate falls back to the fixed id.
   */
  public static void startActivity(Context context, String webUrl, String channelId) {
    Intent it = new Intent(context, InfoStreamVideoActivity.class);
    String h5InfoStreamHttpUrl = H5UrlFactory.getH5InfoStreamFullHttpUrl("videoDetail/videoDetail.html");
    if (!TextUtils.isEmpty(webUrl)) {
      h5InfoStreamHttpUrl += "?id=" + webUrl;
    }
    
    it.putExtra("weburl", h5InfoStreamHttpUrl);
    it.putExtra("channelId", channelId);
    context.startActivity(it);
  }
  
  /**
   * Reports one click of a broadcast message with the user's token; the reply is parsed as a
   * BaseResult, and nothing here acts on it.
   */
  private void saveBdMsgClickNum() {
    String url = addSysWebService("system_service.php?action=click_message_broadcast");
    
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("token", getCurrentUser().getToken()); // 用户token
    map.put("broadcast_id", broadcast_id); // 广播消息id
    HttpRequest hr = new HttpRequest(404, url, map) {
      @Override
      public MResult<BaseResult> parse(JSONObject jo) throws DataParseException {
        return new MResult<BaseResult>(jo) {
          
          @Override
          public BaseResult parse(JSONObject jo) throws DataParseException {
            return new BaseResult(jo);
          }
        };
      }
    };
    getDataFromServer(hr);
  }
  
  @Override
  public void finish(){
    // From a push: if the first page is not registered, it is started with "toInfo" and this page
    // closes; otherwise a local broadcast is sent before closing.
    if(frompush){
      if(ActivityRegistry.findActivity(FirstPageActivity.class) == null){
        Intent it=new Intent(mContext,FirstPageActivity.class);
        it.putExtra("toInfo", true);
        startActivity(it);
        super.finish();
        return;
      }
      Intent it = new Intent("org.lanvavo.dingwork.school.h5goRecommendInfo");
      LocalBroadcastManager.getInstance(mappContext).sendBroadcast(it);
    }else if(fromPushBackground){
      // Background push only reopens the first page when it is missing; otherwise it closes
      // normally.
      if(ActivityRegistry.findActivity(FirstPageActivity.class) == null){
        Intent it=new Intent(mContext,FirstPageActivity.class);
        startActivity(it);
        super.finish();
        return;
      }
    }
    super.finish();
  }
  
  @Override
  protected void findView(){
    super.findView();
    // viewStub_input must be set here before init_bottom_view inflates it.
    viewStub_input = (ViewStub) findViewById(R.id.viewstub_input);
  }
  
  @Override
  protected  void initwebparame(){
    super.initwebparame();
    // Video parameters are only applied when the web view exposes the X5 extension.
    if (webView != null && webView.getX5WebViewExtension() != null) {  
      Bundle data = new Bundle();  
      data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏；不设置默认false，  
      data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；不设置默认true，  
      data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1  
      webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);  
    }
  }

  @Override
  public void otherMothdForH5(String action, final JSONObject jo){
    // Saves the message for udpUIRunnable, then posts that runnable to the main-thread handler
    // from a new thread.
    if ("h5GetInputMessage".endsWith(action)) {
      this.jo = jo;
      
      new Thread(){
        public void run(){
          handler.post(udpUIRunnable);
        }
      }.start();
    }else if("h5InforFlowDetailEmpty".equals(action)){
      h5InforFlowDetailEmpty();
    }else if("h5RefreshMediaData".equals(action)){
      // 通知我的至媒刷新数据
      setResult(PersonalMediaActivity.RESULTCODE_REFRESH);
    }else{
      // Any other action goes to the base class.
      super.otherMothdForH5(action,jo);
    }
  }
  
  private void init_bottom_view() {
    // The stub can only be inflated once; the bar's views are looked up from the inflated layout.
    input_bottom = viewStub_input.inflate();
    view_bottom = input_bottom.findViewById(R.id.view_bottom);
    et_sendmessage = (EditText)input_bottom.findViewById(R.id.et_sendmessage);
    btn_send = (TextView)input_bottom.findViewById(R.id.btn_send);
    
    et_sendmessage.addTextChangedListener(watcher);
    
    // Tapping the area outside the input cancels: it hides the keyboard and the bar, and answers
    // the page with send "0".
    view_bottom.setOnClickListener(new View.OnClickListener(){
      
      @Override
      public void onClick(View v){
        View view = InfoStreamVideoActivity.this.getWindow().peekDecorView();
        if (view != null) {
          mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        input_bottom.setVisibility(View.GONE);
        // The field is cleared after the message is built, so inputMsg sent with send "0"
        // carries the typed text.
        
        JSONObject jo = new JSONObject();
        try{
          jo.put("send", "0");
          jo.put("inputMsg", et_sendmessage.getText().toString());
        }catch(JSONException e){
          e.printStackTrace();
        }
        et_sendmessage.setText("");
        jsApi.getCompleteHandler_h5GetInputMessage().complete(jo.toString());
      }
    });
    
    btn_send.setOnClickListener(new View.OnClickListener(){
      
      @Override
      public void onClick(View v){
        // Whitespace-only text counts as empty, but the untrimmed text is what gets sent.
        String replytext = et_sendmessage.getText().toString().trim();
        if (isNull(replytext)) {
          ToastUtil.showToast(mContext, "回复不能为空");
          return;
        } else {
          
          JSONObject jo = new JSONObject();
          try{
            jo.put("inputMsg", et_sendmessage.getText().toString());
            jo.put("send", "1");
          }catch(JSONException e){
            e.printStackTrace();
          }
          // Answers the pending h5GetInputMessage call with send "1" and the typed text.
          InfoStreamVideoActivity.this.jsApi.getCompleteHandler_h5GetInputMessage().complete(jo.toString());
          
          // 因为上面对java参数赋值时，获取的就是editText中的text数据，所以下面清空editText中的数据，gone掉view并将软键盘隐藏的代码最好放到上面对java参数赋值的后面去
          View view = getWindow().peekDecorView();
          if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
          }
          input_bottom.setVisibility(View.GONE);
          et_sendmessage.setText("");
        }
      }
    });
  }
  
  Runnable udpUIRunnable = new Runnable(){
    public void run(){
      try{
        String replyName = get(jo, "replyName");
        // Only a hidden bar is reopened, after a 200 ms delay, with focus on the field and
        // replyName as its hint; a JSONException from reading replyName skips it.
        if (input_bottom.getVisibility() == View.GONE) {
          input_bottom.postDelayed(new Runnable(){
            
            @Override
            public void run(){
              input_bottom.setVisibility(View.VISIBLE); 
              
              et_sendmessage.setFocusable(true);
              et_sendmessage.setFocusableInTouchMode(true);
              et_sendmessage.requestFocus();
              et_sendmessage.setHint(replyName);
            }
          }, 200);
        }
      }catch(JSONException e){
        e.printStackTrace();
      }
    }
  };
  
  private TextWatcher watcher = new TextWatcher(){
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) 
    {
      // An empty field disables send; at 200 characters or more a toast warns, but send stays
      // enabled and input is not cut.
      int length = s.length();
      if (length == 0) {
        btn_send.setEnabled(false);
      } else {
        if (length >= 200) {
          ToastUtil.showToast(mContext, "评论不能超过200字");
          // 不return，让它正常走，可以显示
        }
        btn_send.setEnabled(true);
      }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){
    }
    
    @Override
    public void afterTextChanged(Editable s){
    }
  };
  
  private DdShareCallBack ddShareCallBack = new DdShareCallBack() {
    
    @Override
    public void onSendMessage() {
      // With no pending share call from the page, this returns before the statistics request, so
      // nothing is counted.
      wendu.dsbridge.CompletionHandler completeHandler_h5ShowShareView = jsApi.getCompleteHandler_h5ShowShareView();
      if (completeHandler_h5ShowShareView == null) {
        return;
      }

      JSONObject jsonObject = new JSONObject();
      try {
        // This share path always reports share_type 1 and success 1.
        jsonObject.put("share_type", 1);
        jsonObject.put("share_result", 1);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      completeHandler_h5ShowShareView.complete(jsonObject.toString());
              
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("type", "2");
      params.put("item_id", infoid);
      params.put("share_type", "1");
      // Records the share with type "2", the current infoid and share_type "1", without user_id.
      getDataFromServer(new HttpRequest(420, "http://flow.example/flow/system/click", params) {
        @Override
        public MResult<BaseResult> parse(JSONObject jo) throws DataParseException {
          return new MResult<BaseResult>(jo) {
            @Override
            public BaseResult parse(JSONObject jo) throws DataParseException {
              return new BaseResult(jo);
            }
          };
        }
      });
    }
  }; 
  
  @Override
  protected void shareToMedia(MediaContent mc) {
    // Forwards the media content to TransmitActivity as the "media" extra.
    Intent it = new Intent(this, TransmitActivity.class);
    it.putExtra("media", mc);
    startActivity(it);
  }
  
  @Override
  protected void shareToDd(){
    ShareMessageContent obtain = ShareMessageContent.obtain(shareTitle, shareUrl, shareImageurl);
    
    try{
      JSONObject jo = new JSONObject();
      // Packs the inherited share fields into JSON for the share message; infoid is added only
      // when shareId is set. On a JSONException, setDdsendinfo is skipped.
      jo.put("infocategory", 2);
      if(shareId != null){
        jo.put("infoid", shareId);
      }

      jo.put("author_id", author_id);

      jo.put("source_type", source_type);
      jo.put("isDynamic", isDynamic);
      jo.put("media", media);

      jo.put("avatar", avatar);
      jo.put("user_name", user_name);
      jo.put("pic", pic);
      obtain.setDdsendinfo(jo.toString());
    }catch(JSONException e){
      // ignore
    }
    
    // Starts sharing with the current user id; ddShareCallBack reports the result back to the
    // page.
    DdShareManager.startShare2(mContext, obtain,getCurrentUser().getId(), 39, "分享", "分享",  false,ddShareCallBack);
  }
  private void h5InforFlowDetailEmpty(){
    // Broadcasts the empty-detail event with this infoid, inside the app only.
    Intent it=new Intent("org.lanvavo.dingwork.infoflow.empty");
    it.putExtra("infoid",infoid);
    LocalBroadcastManager.getInstance(this).sendBroadcast(it);
      
  }
  
  @Override
  protected void setTitleFromH5(String title){
  }
  
  private  void initMplatformActionListener(){
    mplatformActionListener = new PlatformActionListener() {
      @Override
      public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        // Maps the platform name to share_type "4", "3" or "2"; any other name sends an empty
        // string.
        String name = platform.getName();
        String shareType = "";
        if ("QQ".equals(name)){
          shareType = "4";
        }else if ("Wechat".equals(name)){
          shareType = "3";
        }else if ("WechatMoments".equals(name)){
          shareType = "2";
        }
        //review count server 
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "2");
        params.put("item_id", infoid);
        params.put("share_type", shareType);
        params.put("user_id", getCurrentUser().getId());
        // Records the share with user_id, then tells the page it succeeded.
        getDataFromServer(new HttpRequest(420, "http://flow.example/flow/system/click", params) {
          @Override
          public MResult<BaseResult> parse(JSONObject jo) throws DataParseException {
            return new MResult<BaseResult>(jo) {
              @Override
              public BaseResult parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo);
              }
            };
          }
        });
  
        shareResult(platform, true);
      }
  
      @Override
      public void onError(Platform platform, int i, Throwable throwable) {
        shareResult(platform, false);
      }
  
      @Override
      public void onCancel(Platform platform, int i) {
        shareResult(platform, false);
      }
  
      private void shareResult(Platform platform, boolean b) {
        wendu.dsbridge.CompletionHandler completeHandler_h5ShowShareView = jsApi.getCompleteHandler_h5ShowShareView();
        if (completeHandler_h5ShowShareView == null) {
          return;
        }
  
        // Uses the same codes as onComplete, as numbers, with 0 for an unknown platform name.
        int shareType = 0;
        String name = platform.getName();
        if ("QQ".equals(name)) {
          shareType = 4;
        } else if ("Wechat".equals(name)) {
          shareType = 3;
        } else if ("WechatMoments".equals(name)) {
          shareType = 2;
        }
  
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("share_type", shareType);
          jsonObject.put("share_result", b ? 1 : 0);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        completeHandler_h5ShowShareView.complete(jsonObject.toString());
      }
  
    };
  }
  /**按日期和频道累计阅读时长并保存*/
  private void addTime(){
    
    // Needs a channel and an open span. Spans under 100 ms only move startTime to now, so an 80 ms
    // pause records nothing.
    if(isNull(channelId)){
      return;
    }
    if(startTime == 0l){
      return;
    }
    long endTime = System.currentTimeMillis();
    long time = endTime - startTime;//阅读时间
    if(time < 100l){//最小统计时间100ms
      startTime = endTime;
      return;
    }
    String thisDay = CountInfoUtil.getTodayStr();
    // Stored as {day:{channelId:ms}}. Example: {"D":{"c1":5000}} plus 3000 ms for c1 on day D
    // becomes {"D":{"c1":8000}}, saved, then returns.
    String infoTime = PreferenceUtil.getString2(mappContext, "infoTimeJsonStr");
    try{
      if(!isNull(infoTime)){
        JSONObject jo = new JSONObject(infoTime);
        if(jo.has(thisDay)){
          JSONObject joo = jo.getJSONObject(thisDay);
          if(joo.has(channelId)){
            long oldTime = joo.getLong(channelId);
            long newTime = oldTime + time;
            joo.put(channelId, newTime);
          }else{
            joo.put(channelId, time);
          }
          infoTime = jo.toString();
          PreferenceUtil.putString2(mappContext, "infoTimeJsonStr", infoTime);
          return;
        }
      }
      // Reached when nothing is stored or today's key is missing; the stored string is replaced
      // with only today's entry for this channel.
      JSONObject joo = new JSONObject();
      JSONObject jo = new JSONObject();
      jo.put(channelId, time);
      joo.put(thisDay, jo);
      infoTime = joo.toString();
      PreferenceUtil.putString2(mappContext, "infoTimeJsonStr", infoTime);
    }catch(JSONException e){
      e.printStackTrace();
    }
    startTime = endTime;
  }
  
  @Override
  protected void h5openWebView(JSONObject data)
  {
    // Opens the page's requested link in a plain CommonWebActivity with no extra data.
    h5openWebView(data, CommonWebActivity.class, null);
  }
  @Override
  public boolean onDown(MotionEvent e)
  {
    return false;
  }
  
  @Override
  public void onLongPress(MotionEvent event)
  {
  }
  
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    // minDistance can still be 0 if density was not yet read; it is recomputed here.
    if(minDistance==0){
      setMinDistance();
    }
    // Only a rightward swipe that is longer than minDistance and faster than minVelocity closes
    // the page.
    if(e2.getX() - e1.getX() > minDistance
        && Math.abs(velocityX) > minVelocity){
      finish();
    }
    return true;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event){
    detector.onTouchEvent(event);
    // Returns false so the web view still gets every touch after the gesture detector sees it.
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e)
  {
    
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e)
  {
    return false;
  }
  private void setMinDistance(){
    float scale = getResources().getDisplayMetrics().density;
    // Converts 130 dp and 65 dp to pixels, rounding. At density 1.5: 130*1.5+0.5=195.5 gives 195,
    // and 65*1.5+0.5 gives 98.
    minDistance = (int) (130 * scale + 0.5f);
    minVelocity = (int) (65 * scale + 0.5f);
  }
}
