/*
 * Runs a QR scanning screen that decodes codes from the live camera preview or from one picked
 * album photo, then routes the decoded text to a user page, a group page, a browser prompt or a
 * parent-company flow. Camera setup follows the surface lifecycle: onResume either opens the
 * camera at once or waits for surfaceCreated, and the CaptureActivityHandler built in initCamera
 * drives live decoding until onPause quits it. A photo scan sets scanPhoto so no live handler is
 * built, decodes the file with a QRCodeReader and feeds handleDecode just as the live path does.
 * When isAddParentSonCompany is passed in, scans start server lookups whose replies arrive through
 * the request-id callbacks.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.brirobex.photo.PhotosActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.encoding.EncodingHandler;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.parent_son_company.activity.AddParentCompanyVerifyActivity;
import org.lanvavo.dingwork.parent_son_company.activity.ApplyCompanyInfoActivity;
import org.lanvavo.dingwork.parent_son_company.activity.QrAddParentCompanyNoCompanyActivity;
import org.lanvavo.dingwork.util.PermissionPageUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly.
 *
 * @see CameraManager
 * @see InactivityTimer
 */
public class CaptureActivity extends BaseCompatActivity implements
        SurfaceHolder.Callback {
    /**
     * Created by initCamera, restartcap and doWhenScanPhotoDone; onPause quits it and sets it back
     * to null so the next resume builds a fresh one. getHandler returns null whenever no live
     * decoding is running.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
     * opening the camera directly and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Both decodeFormats and characterSet are reset to null before a handler is built, in onResume
     * and after a photo is picked, so the handler is always constructed with null for both.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private ImageButton leftbtn;
    private Button rightbtn;
    private TextView title;
    private TextView myqrcode;
    private AlertDialog dlg;
    /**
     * Starts true and is set to false only when a decode result arrives while the share popup is
     * showing.
     */
    public boolean isDeal = true;
    private LinearLayout txtlay;
    /**
     * Set while an album photo is being decoded; initCamera then only restarts the preview and
     * builds no live handler, and doWhenScanPhotoDone clears it again.
     */
    private boolean scanPhoto = false;
    /**
     * Read from the launching intent; when true, scanned user and group codes are looked up on the
     * server for the parent/subsidiary company flow, and the two company fields below are
     * forwarded to the application page.
     */
    boolean isAddParentSonCompany = false;
    String myCompanyId;
    String myCompanyName;
    /**
     * Fetched lazily on the first group scan and kept for later scans.
     */
    private GroupListDBClient mGroupClient;


    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_captrueqrcode);

        // CameraManager.init has to run before any CameraManager.get() call in onResume,
        // initCamera or settxtlaypostion.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // Starting false makes the first onResume register the surface callback instead of opening
        // the camera on a surface that does not exist yet.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        leftbtn = (ImageButton) findViewById(R.id.button_title_left);
        rightbtn = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The album button opens the picker limited to one photo; request code 300 is matched in
        // onActivityResult, which starts the file decode.
        rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mappContext, PhotosActivity.class);
                intent.putExtra("maxselnum", 1);
                startActivityForResult(intent, 300);
                overridePendingTransition(R.anim.bottom_in, R.anim.none);

            }
        });
        rightbtn.setVisibility(View.VISIBLE);
        rightbtn.setTextAppearance(this, android.R.style.TextAppearance);
        rightbtn.setTextColor(getResources().getColor(R.color.gray66));
        rightbtn.setTextSize(15.0f);
        rightbtn.setText(R.string.from_alume);
        title.setText(R.string.cap_qrcode2);
        title.setTextColor(getResources().getColor(R.color.gray33));
        title.setTextSize(17.0f);
        myqrcode = (TextView) findViewById(R.id.myqrcode);
        txtlay = (LinearLayout) findViewById(R.id.txtlay);
        myqrcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyErweimaActivity.class);
                startActivity(intent);
            }
        });

        // An absent boolean extra defaults to false and absent string extras come back null, so a
        // plain launch uses the normal routing.
        isAddParentSonCompany = getIntent().getBooleanExtra("isAddParentSonCompany", false);
        myCompanyId = getIntent().getStringExtra("myCompanyId");
        myCompanyName = getIntent().getStringExtra("myCompanyName");

        setBottomInfor();

    }

    private LinearLayout shareContentLayout;
    private RelativeLayout bgContainerLayout;
    private View upview;
    private PopupWindow sharepopmenmnu;
    private ViewGroup mViewGroup;

    private FrameLayout erweimalay;
    private ImageView myQrcodeImg;
    private ImageView myAvatarImg;
    private TextView shareQrcodeTv;

    /**
     * Fills the bottom panel: the current user's code is appended to the invite link and encoded
     * into a QR bitmap, the avatar is loaded, and the card button is wired. The erweimalay layout
     * filled here is also the view captured by the non-card branch of showShare.
     */
    private void setBottomInfor() {
        erweimalay = (FrameLayout) findViewById(R.id.erweimalay);
        myQrcodeImg = (ImageView) findViewById(R.id.iv_qr_image);
        myAvatarImg = (ImageView) findViewById(R.id.avatar);
        shareQrcodeTv = (TextView) findViewById(R.id.shareQrcodeTv);

        String usercode = getCurrentUser().getusercode();
        String myavatar = getCurrentUser().getAvatar();

        String url = "http://web.sample.example/perinvite/v1/#/join?user_code=" + usercode;
        try {
            // If encoding throws, the exception is only printed and the image view keeps whatever
            // the layout gave it.
            Bitmap bmassword_unexpected_not_expected_FORMAT = EncodingHandler.encodeToBitmap(
                    new String(url.getBytes(), "utf-8"), 165, 37);
            myQrcodeImg.setImageBitmap(bmassword_unexpected_not_expected_FORMAT);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The avatar loads only when a value exists; it is drawn with 6-pixel rounded corners,
        // cached on disk but not in memory, with the launcher image shown while loading.
        if (!isNull(myavatar)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.small_launcher).displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(false)
                    .cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(myavatar, myAvatarImg, options, null);
        }

        /**
         * 显示个人名片
         */
        shareQrcodeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mappContext, PersonCodeActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Builds the full-screen share popup on first use and reuses it on later calls. It is not
     * focusable; tapping the upper area or the cancel text dismisses it. Each option routes
     * through shareviewListener.
     */
    private void showshareMenu(View v) {
        if (sharepopmenmnu == null) {
            sharepopmenmnu = new PopupWindow(this);
            sharepopmenmnu.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
            sharepopmenmnu.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
            sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
            sharepopmenmnu.setFocusable(false);

            mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(
                    R.layout.popupshare3, null);

            mViewGroup.setFocusable(true);
            View temp1View = mViewGroup.findViewById(R.id.temp1Tv);
            View temp2View = mViewGroup.findViewById(R.id.temp2Tv);
            View temp3View = mViewGroup.findViewById(R.id.temp3Tv);
            View cancelView = mViewGroup.findViewById(R.id.cancel_text);

            temp1View.setOnClickListener(shareviewListener);
            temp2View.setOnClickListener(shareviewListener);
            temp3View.setOnClickListener(shareviewListener);

            bgContainerLayout = (RelativeLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
            shareContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);

            upview = mViewGroup.findViewById(R.id.upview);
            upview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    sharepopmenmnu.dismiss();
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sharepopmenmnu.dismiss();

                }
            });
            sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
            sharepopmenmnu.setContentView(mViewGroup);

        }
        v.getTranslationY();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int y = location[1];
        bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transhalf));
        // Offsetting the drop-down by minus the anchor's height puts the popup's top edge level
        // with the anchor's top instead of below it.
        sharepopmenmnu.showAsDropDown(v, 0, 0 - v.getHeight());
        bgContainerLayout.setVisibility(View.VISIBLE);
        shareContentLayout.setVisibility(View.VISIBLE);
        upview.setClickable(true);

    }

    /**
     * Each of the three options first dismisses the popup, then opens the share in card mode for
     * the platform name matching the option, then logs the share_dingding analytics event with key
     * entry naming the option clicked.
     */
    private View.OnClickListener shareviewListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.temp1Tv: {
                    if (sharepopmenmnu != null) {
                        sharepopmenmnu.dismiss();
                    }
                    showShare(true, "WechatMoments", true, true);
                    HashMap<String, String> stringstringhashMap = new HashMap<>();
                    stringstringhashMap.put("entry", "wechatcircle");
                    MobclickAgent.onEvent(mappContext, "share_dingding", stringstringhashMap);
                }
                break;

                case R.id.temp2Tv: {

                    if (sharepopmenmnu != null) {
                        sharepopmenmnu.dismiss();
                    }
                    showShare(true, "Wechat", true, true);
                    HashMap<String, String> stringstringhashMap = new HashMap<>();
                    stringstringhashMap.put("entry", "weixin");
                    MobclickAgent.onEvent(mappContext, "share_dingding", stringstringhashMap);
                }
                break;

                case R.id.temp3Tv: {
                    if (sharepopmenmnu != null) {
                        sharepopmenmnu.dismiss();
                    }
                    showShare(true, "QQ", true, true);
                    HashMap<String, String> stringstringhashMap = new HashMap<>();
                    stringstringhashMap.put("entry", "qq");
                    MobclickAgent.onEvent(mappContext, "share_dingding", stringstringhashMap);
                }

                default:
                    break;
            }

        }
    };
    /**
     * sharePersonCard selects the content. When false, the system slogan is shared with a fixed
     * site link and a snapshot of the erweimalay view, hiding only WechatFavorite. When true, a
     * link to the user's card page is shared, with title and text filled from the nickname, user
     * code and mobile, hiding both QQ and WechatFavorite. In both, a non-null platform skips the
     * chooser and goes to that platform directly, and results reach mplatformActionListener.
     */
    private void showShare(boolean silent, String platform, boolean showInDialog, boolean sharePersonCard) {
        if (!sharePersonCard) {
            final OnekeyShare oks = new OnekeyShare();
            String slogan = getSysInitInfo().getsys_share_content();

            oks.setTitle(slogan);
            oks.setTitleUrl("http://www.workapp.example/");
            oks.setText(slogan);
            oks.setUrl("http://www.workapp.example/");
            oks.setSilent(silent);
            oks.setViewToShare(erweimalay);
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            oks.addHiddenPlatform("WechatFavorite");
            oks.setCallback(mplatformActionListener);
            if (platform != null) {
                oks.setPlatform(platform);
            }
            oks.setDialogMode(true);
            oks.show(this);
        } else {
            final OnekeyShare oks = new OnekeyShare();
            User user = getCurrentUser();

            // Card link is web root + "taste.php?" + query + "&signature=" + the signature of the
            // query alone. For user id 42 the query is
            // a=card&category=3&id=42&m=Share&v=<version>, and the signature is computed over
            // exactly that string, without the root.
            String url = getSysInitInfo().getSys_web_root() + "taste.php?";
            String sharePersonCardUrl = "a=card&category=3&id=" + user.getId() + "&m=Share&v="
                    + getVersionString();
            url = url + sharePersonCardUrl + "&signature=" + getUrlParamSignature(sharePersonCardUrl);

            oks.setTitle(String.format(getResources().getString(R.string.share_person_card),
                    getCurrentUser().getNickname()));
            oks.setTitleUrl(url);
            oks.setText(String.format(getResources().getString(R.string.share_person_card_info),
                    user.getNickname(), user.getusercode(), user.getMobile()));
            oks.setImageUrl("http://static.sample.example/images/logo.png");
            oks.setUrl(url);
            oks.setVenueName("ShareSDK");
            oks.setVenueDescription("This is a beautiful place!");
            oks.setSilent(silent);
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            if (platform != null) {
                oks.setPlatform(platform);
            }
            oks.setDialogMode(true);
            oks.addHiddenPlatform("QQ");
            oks.addHiddenPlatform("WechatFavorite");
            oks.setCallback(mplatformActionListener);
            oks.show(this);
        }
    }

    /**
     * Text of the most recent decode, set in handleDecode.
     */
    String resultString;

    /**
     * Only onComplete acts: it maps the platform name to the value logged under key success, the
     * counterpart of the entry events; any other platform name, errors and cancels log nothing.
     */
    private PlatformActionListener mplatformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            String platString = platform.getName();
            if ("QQ".equals(platString)) {
                HashMap<String, String> stringstringhashMap = new HashMap<>();
                stringstringhashMap.put("success", "qq");
                MobclickAgent.onEvent(mappContext, "share_dingding", stringstringhashMap);
            } else if ("Wechat".equals(platString)) {
                HashMap<String, String> stringstringhashMap = new HashMap<>();
                stringstringhashMap.put("success", "weixin");
                MobclickAgent.onEvent(mappContext, "share_dingding", stringstringhashMap);
            } else if ("WechatMoments".equals(platString)) {
                HashMap<String, String> stringstringhashMap = new HashMap<>();
                stringstringhashMap.put("success", "wechatcircle");
                MobclickAgent.onEvent(mappContext, "share_dingding", stringstringhashMap);
            }

        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The holder is fetched on every resume because the surface may have been destroyed and
        // recreated since the pause.
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Reset so any handler built after this resume receives null format and character-set
        // arguments.
        decodeFormats = null;
        characterSet = null;

        // The beep is allowed only in normal ringer mode, so silent and vibrate modes turn it off;
        // initBeepSound then loads the sound only when allowed and not yet loaded. Vibration is
        // switched on at every resume.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    /**
     * Places the hint text under the scan frame with top margin = frame bottom + 8 dp + margin_90.
     * At density 3 with a frame bottom of 1200 px, 8 dp is 24 px, giving 1224 px plus the
     * margin_90 dimension. It runs from drawViewfinder, when the framing rect is available.
     */
    private void settxtlaypostion() {
        float density = getResources().getDisplayMetrics().density;
        int top = CameraManager.get().getFramingRect().bottom + (int) (density * 8) + (int) getResources().getDimension(R.dimen.margin_90);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtlay
                .getLayoutParams();
        params.setMargins(0, top, 0, 0);
        txtlay.setLayoutParams(params);
        txtlay.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPause() {
        // Quitting and nulling the handler before closing the driver stops decoding first and
        // frees the camera while in the background; onResume reopens both.
        super.onPause();
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        dlg = null;
        // The inactivity timer is shut down before super.onDestroy and the camera manager is
        // released after it.
        inactivityTimer.shutdown();
        super.onDestroy();
        CameraManager.get();
        CameraManager.release();
    }

    /**
     * Handler scan result
     *
     * @param result The contents of the barcode.
     * @param barcode A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // A decode that arrives while the share popup is open is dropped: no beep, no vibration
        // and no routing, only isDeal is cleared. The bitmap argument is not read, so photo scans
        // pass null.
        if (sharepopmenmnu != null && sharepopmenmnu.isShowing()) {
            isDeal = false;
            return;
        }
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        resultString = result.getText();

        String webUrl = getSysInitInfo().getsys_website_url();
        String usercodeWebUrl = webUrl + "?usercode=";
        String occurWebUrl = webUrl + "?group_code=";
        String codeurl = webUrl + "?code=";
        String oneQrUrl = "http://web.sample.example/perinvite/v1/#/join?user_code=";
        boolean isOneCodeUrl = resultString.startsWith(codeurl);
        boolean isUserCodeUrl = false;
        boolean isOccurUrl = true;
        // Group invite links open the group; http links under "?code=" ask
        // before opening in a browser; everything else is treated as a user code.
        if (!isOneCodeUrl) {
            if (!resultString.startsWith(occurWebUrl) || !resultString.contains("&user_code=")) {
                isUserCodeUrl = true;
                isOccurUrl = false;
            }
        } else if (!resultString.startsWith(usercodeWebUrl)) {
            if (resultString.startsWith(occurWebUrl)) {
                if (!resultString.contains("&user_code=")) {
                    isUserCodeUrl = true;
                    isOccurUrl = false;
                }
            } else {
                if (!resultString.startsWith("http://")) {
                    isUserCodeUrl = true;
                }
                isOccurUrl = false;
            }
        } else {
            isUserCodeUrl = true;
            isOccurUrl = false;
        }

        // In company mode the user code is the text after the site's "?usercode=" prefix or after
        // the invite-link prefix; any other text leaves the keyword empty. Otherwise the raw text
        // goes to QrCodeResultActivity and the scanner closes.
        if (isUserCodeUrl) {
            if (isAddParentSonCompany) {
                String usercodeStr = "";
                if (resultString.startsWith(usercodeWebUrl))
                    usercodeStr = resultString.replace(usercodeWebUrl, "");
                else if (resultString.startsWith(oneQrUrl))
                    usercodeStr = resultString.replace(oneQrUrl, "");
                searchpersion(usercodeStr);
            } else {
                Intent intent = new Intent(mappContext, QrCodeResultActivity.class);
                intent.putExtra("qrcodestr", resultString);
                startActivity(intent);
                finish();
            }
        } else if (isOccurUrl) {
            checkGroup(resultString);
        } else {
            if (resultString.startsWith("http://")) {
                webdialog(resultString);
            } else {
                finish();
            }
        }

    }

    /**
     * Strips the group prefix, keeps the text up to the first "&", parses it and subtracts 10000:
     * "W?group_code=10025&user_code=ab" gives "10025", then 25, then "25". A non-numeric value
     * makes parseInt throw NumberFormatException, which is not caught here.
     */
    private void checkGroup(String scanresult) {

        int endIndex = (getSysInitInfo().getsys_website_url() + "?group_code=").length();
        String realstr = scanresult.substring(endIndex);
        String[] ext = realstr.split("&");
        String occurstr = ext[0];

        int ocurrint = Integer.parseInt(occurstr);
        int occurid = ocurrint - 10000;
        String groupIdStr = occurid + "";

        if (mGroupClient == null) {
            mGroupClient = GroupListDBClient.get(mappContext);
        }
        // Company mode asks the server (request 135) whether the id is a company or a team.
        // Otherwise the local database is searched by group id and current user id: a stored group
        // opens its home page with that object, and anything else opens GroupPageActivity2 by id.
        // Only the second path closes the scanner.
        if (isAddParentSonCompany) {
            // 检查是公司还是团队
            getGroupInfo(groupIdStr);
        } else {
            Group group = mGroupClient.select(groupIdStr, getCurrentUser().getId());
            if (group != null) {
                Intent intent = new Intent(mappContext, GroupHomePageActivity.class);
                intent.putExtra("groupinfo", group);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mappContext, GroupPageActivity2.class);
                intent.putExtra("fromtype", 3);
                intent.putExtra("groupidstr", groupIdStr);
                intent.putExtra("fromstr", "扫一扫");
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Sends a user search as request 113, with the same string as keyword and as usercode and page
     * 0; the reply is parsed into a list of SimpleUser and handled in callBackForServerSucess.
     */
    private void searchpersion(String keyword) {
        String seachPersonUrl = addSysWebService("system_service.php?action=get_user_list");
        HashMap<String, String> seachPersonParams = new HashMap<String, String>();
        seachPersonParams.put("token", getToken());
        seachPersonParams.put("keyword", keyword);
        seachPersonParams.put("usercode", keyword);
        seachPersonParams.put("page", "0");
        HttpRequest searchPerson = new HttpRequest(113, seachPersonUrl, seachPersonParams) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<SimpleUser>(json) {
                    @Override
                    public SimpleUser parse(JSONObject json) throws DataParseException {
                        SimpleUser simpleUser = new SimpleUser(json);
                        return simpleUser;
                    }
                };
            }
        };
        getDataFromServer(searchPerson);
    }

    /**
     * Requests the node for the id as request 135 through the OAuth path and parses the reply into
     * Group objects. The same id drives the progress dialog and the failure handling below.
     */
    private void getGroupInfo(String groupid) {
        String getGroupInfoUrl = addCompanyWebService("node");
        HashMap<String, String> getGroupInfoParams = new HashMap<String, String>();
        getGroupInfoParams.put("id", groupid);
        getGroupInfoParams.put("dx_get", "1");
        HttpRequest getGroupInfoRequest = new HttpRequest(135, getGroupInfoUrl, getGroupInfoParams) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<Group>(json) {
                    @Override
                    public Group parse(JSONObject json) throws DataParseException {
                        Group group = new Group(json);
                        return group;
                    }
                };
            }
        };
        getDataFromServer_OAuth(getGroupInfoRequest);
    }

    /**
     * Builds a new handler so live decoding resumes after the link dialog is cancelled, using the
     * current format and character-set fields.
     */
    private void restartcap() {

        handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
    }

    /**
     * An IOException or RuntimeException from opening the camera shows the permission dialog and
     * returns, so no handler is built. During a photo scan only the preview is restarted;
     * otherwise a handler is built if none exists, which starts live decoding.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            // 抓不到摄像头资源表明没开权限
            toast();
            return;
        } catch (RuntimeException e) {

            toast();

            return;
        }
        if (scanPhoto) {
            CameraManager.get().startPreview();
        }
        if (handler == null && !scanPhoto) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    /**
     * Shows a cancelable dialog asking to enable the camera permission in settings; its settings
     * button dismisses the dialog and opens the permission page through PermissionPageUtils, while
     * the cancel button only dismisses it.
     */
    private void toast() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        window.setGravity(Gravity.CENTER);
        TextView msg = ((TextView) window.findViewById(R.id.msg));
        msg.setText("请在“设置-应用-盯盯-权限”中开启相机权限，以正常使用拍照、扫一扫等功能。");
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("去设置");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                PermissionPageUtils.getInstance(CaptureActivity.this).jumpPermissionPage();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard opens the camera at most once per surface, even if surfaceCreated is called
        // again before surfaceDestroyed.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for a new surface instead of using a destroyed one.
        hasSurface = false;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Redraws the viewfinder, then repositions the hint text below the framing rect.
     */
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
        settxtlaypostion();
    }

    /**
     * Loads the raw beep into a MediaPlayer on the music stream, sets both channels to BEEP_VOLUME
     * and prepares it synchronously; the volume keys on this screen then adjust the music stream.
     * If setDataSource or prepare throws IOException, the player is dropped and scans only
     * vibrate.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds for each handled decode.
     */
    private static final long VIBRATE_DURATION = 200L;

    /**
     * The sound plays only when allowed and loaded; beepListener rewinds it on completion, so the
     * next start plays from the beginning.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Passed to setVolume for both channels, on its 0 to 1 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;

    /**
     * Back key closes the scanner and returns true to mark the key as handled.
     */
    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    /**
     * The progress dialog is shown and hidden only around the group lookup (135); the user search
     * (113) runs without one.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        if (request.getId() == 135) {
            showProgressDialog("请稍后");
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        if (request.getId() == 135) {
            cancelProgressDialog();
        }
    }

    /**
     * For 113 the first user found opens the add page with avatar, nickname, code and an empty
     * address, then closes the scanner; an empty list shows a lookup-failed toast and stays open.
     * For 135 group_type 2 counts as a company and opens the application page with the target and
     * own company ids and names and isStartApply true; any other type opens the add page with the
     * group's avatar, name, code and location. Both close the scanner; an empty list shows a
     * not-found toast.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        int type = request.getId();
        MResult<SimpleUser> searchPerson;
        GResult<Group> groupGResult;
        switch (type) {
            case 113:
                searchPerson = (MResult<SimpleUser>) result;
                ArrayList<SimpleUser> objects = searchPerson.getObjects();
                if (objects != null && objects.size() > 0) {
                    SimpleUser simpleUser = objects.get(0);
                    Intent intent = new Intent(mappContext, QrAddParentCompanyNoCompanyActivity.class);
                    intent.putExtra("avatar", simpleUser.getAvatar());
                    intent.putExtra("name", simpleUser.getNickname());
                    intent.putExtra("code", simpleUser.getusercode());
                    intent.putExtra("address", "");
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToast(mappContext, "查找失败!");
                }
                break;
            case 135:
                groupGResult = (GResult<Group>) result;
                ArrayList<Group> groups = groupGResult.getObjects();
                if (groups != null && groups.size() > 0) {
                    Group group = groups.get(0);
                    if (2 == group.getGroup_type()) {
                        Intent intent = new Intent(mContext, ApplyCompanyInfoActivity.class);
                        intent.putExtra("fromstr", AddParentCompanyVerifyActivity.FROM_SAOYISAO);
                        intent.putExtra("targetCompanyId", group.getGroup_id());
                        intent.putExtra("targetCompanyName", group.getNickname());
                        intent.putExtra("myCompanyId", myCompanyId);
                        intent.putExtra("myCompanyName", myCompanyName);
                        intent.putExtra("isStartApply", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mappContext, QrAddParentCompanyNoCompanyActivity.class);
                        intent.putExtra("avatar", group.getgroup_avatar());
                        intent.putExtra("name", group.getNickname());
                        intent.putExtra("code", group.getGroup_usercode());
                        intent.putExtra("address", group.getlocation());
                        startActivity(intent);
                    }
                    finish();
                } else {
                    ToastUtil.showToast(mContext, "没找到相关团队!");
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // Only group lookup failures are handled here: the server message is shown as a long toast
        // and the scanner closes. A failed user search produces no message from this method.
        if (request.getId() == 135) {
            ToastUtil.showLongToast(getApplication(), result.getMsg());
            finish();
        }
    }

    /**
     * Base-class hooks left empty; views and extras are handled in onCreate instead.
     */
    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getExras() {

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Asks before opening a scanned http link and shows it as the message. Cancel dismisses the
     * dialog and resumes live scanning through restartcap; OK opens the link with ACTION_VIEW and
     * closes the scanner.
     */
    protected void webdialog(final String webpath) {

        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my3);
        TextView tvtittle = (TextView) window.findViewById(R.id.title);
        TextView tvmsg = (TextView) window.findViewById(R.id.msg);
        tvtittle.setText("是否打开链接");
        tvmsg.setText(webpath);

        TextView tvcancel = (TextView) window.findViewById(R.id.cancel);
        tvcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.dismiss();
                restartcap();

            }
        });

        TextView tvok = (TextView) window.findViewById(R.id.ok);
        tvok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.dismiss();
                Uri uri = Uri.parse(webpath);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the album request (300) with RESULT_OK proceeds; scanPhoto is set so a camera
        // resumed in the meantime restarts the preview without building a live handler.
        if (requestCode == 300) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            showProgressDialogNew("正在处理...", R.anim.progress_sub);
            scanPhoto = true;
            final boolean sendOrigin = data.getBooleanExtra(
                    "sendOrigin", false);
            final ArrayList<Uri> uris = data
                    .getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
            // The decode is posted 1500 ms later on the title view, so it runs on the main thread;
            // the progress dialog is hidden and both decoder fields are reset first.
            title.postDelayed(new Runnable() {

                @Override
                public void run() {

                    cancelProgressDialog();
                    decodeFormats = null;
                    characterSet = null;
                    dealImages(uris, sendOrigin);
                }
            }, 1500);
        }

    }

    /**
     * Ends a photo scan: clears scanPhoto and builds a live handler if none exists. It runs when
     * the no-result dialog is dismissed.
     */
    private void doWhenScanPhotoDone() {
        scanPhoto = false;
        if (handler == null) {

            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);

        }
    }

    /**
     * Decodes each picked URI in turn; a null or empty list returns without decoding anything.
     */
    private void dealImages(List<Uri> uris, boolean sendOrigin) {
        if (uris == null || uris.size() == 0)
            return;
            for (Uri uri : uris) {
                // A file URI's encoded path is used as is; other URIs are resolved to a storage
                // path by reading the MediaStore DATA column of the first row.
                if (uri.getScheme().startsWith("file")) {
                    String path = uri.getEncodedPath();
                    prasePhoto(path);
                    continue;
                }
                String[] imgs = {MediaStore.Images.Media.DATA}; // 将图片URI转换成存储路径
                Cursor cursor = getContentResolver().query(uri, imgs, null, null,
                        null);
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(index);
                cursor.close();


                prasePhoto(path);
            }
    }

    /**
     * Two-pass decode. The first pass reads only the bounds, and the second decodes the pixels,
     * downsampled when the image is at least 900 px wide.
     */
    private void prasePhoto(String path) {
        Result rawResult = null;
        Hashtable hints = new Hashtable();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // 可以的话，压缩
        Bitmap scanBitmap = BitmapFactory.decodeFile(path,
                options);
        int be = 1;
        // At width 900 or more the sample size is 2 when the height is at most 1980, else 3;
        // narrower images decode at full size. A 1080x1920 photo gets 2 and decodes to 540x960; a
        // 1080x2340 photo gets 3.
        if (options.outWidth >= 900) {
            if (options.outHeight <= 1980) {
                be = 2;
            } else {
                be = 3;
            }
            options.inSampleSize = be;

        }
        options.inJustDecodeBounds = false;
        scanBitmap = BitmapFactory.decodeFile(path, options);
        int sourceWidth = options.outWidth, sourceHeight = options.outHeight;
        // After the second pass outWidth and outHeight hold the sampled size, so the pixel array
        // matches the bitmap: 540x960 gives 518,400 ARGB ints, which become luminance data, are
        // binarized, and are read as a QR code with UTF-8 and try-harder hints.
        int[] data = new int[sourceWidth * sourceHeight];
        scanBitmap.getPixels(data, 0, sourceWidth, 0, 0, sourceWidth,
                sourceHeight);
        RGBLuminanceSource source = new RGBLuminanceSource(sourceWidth,
                sourceHeight, data);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader();
        // Not-found, checksum and format errors all leave the result null and show the no-result
        // dialog; a successful result goes through handleDecode like a live scan.
        try {
            rawResult = reader.decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
            rawResult = null;
        } catch (com.google.zxing.ChecksumException e) {
            e.printStackTrace();
            rawResult = null;
        } catch (FormatException e) {
            e.printStackTrace();
            rawResult = null;
        }
        if (rawResult == null) {
            showTransparentDialog();
        } else
            handleDecode(rawResult, null);
    }

    /**
     * Cancelable no-result dialog; dismissing it by back, outside tap or any other dismiss runs
     * doWhenScanPhotoDone, which ends the photo scan and restarts live decoding.
     */
    private void showTransparentDialog() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_qr_no_result);
        window.setGravity(Gravity.CENTER);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                doWhenScanPhotoDone();
            }
        });
    }
}
