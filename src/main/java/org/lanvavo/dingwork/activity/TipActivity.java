/*
 * Shows a read-only tip screen whose title, message and class-name label come from the last
 * TipPostEvent posted as sticky on the default EventBus. onCreate sets the layout, restyles the
 * message view for long left-aligned text, and only then registers, because registration hands
 * over the stored sticky event at once and the handler writes into those views. The shake helper
 * is resumed and paused together with the activity, and the bus registration is dropped in
 * onDestroy.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.TipPostEvent;
import org.lanvavo.dingwork.util.ShakeUtils;

import xtom.frame.http.HttpRequest;

public class TipActivity extends BaseActivity {
    private ImageButton button_left = null;
    private TextView text_title = null;

    private TextView classNameTv;

    private View tipImg;
    private TextView tipText;
    private ShakeUtils mShakeUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and tipText is used right after super returns,
        // so the views must already be looked up by then.
        setContentView(R.layout.pop_nochoosetip);
        super.onCreate(savedInstanceState);
        mShakeUtils = new ShakeUtils(this);
        // Lets messages of any length wrap fully instead of being cut to the layout's line limit.
        tipText.setMaxLines(Integer.MAX_VALUE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tipText.getLayoutParams();
        // setMargins takes raw pixels, not dp, so the visible spacing changes with screen density.
        layoutParams.setMargins(15, 20, 15, 20);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        tipText.setLayoutParams(layoutParams);
        tipText.setGravity(Gravity.LEFT);
        tipText.setTextSize(12);
        // Registered last: with sticky delivery on the main thread, a stored event is handled
        // during this call, so every view it touches must be ready.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onTipPostEvent(TipPostEvent tipPostEvent)
    {
        log_w("-----------------------onTipPostEvent");
        // When isNull reports the event's title as missing, the fixed team-selection title is
        // shown instead.
        text_title.setText(isNull(tipPostEvent.title) ? "选择团队": tipPostEvent.title);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The image slot is hidden so only the text message is shown.
        tipImg.setVisibility(View.GONE);
        tipText.setText(tipPostEvent.msg);
        // Makes the message selectable so the user can copy it.
        tipText.setTextIsSelectable(true);
        classNameTv.setText(tipPostEvent.className);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further events from reaching views of a destroyed activity.
        EventBus.getDefault().unregister(this);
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
    protected void getExras() {

    }

    @Override
    protected void findView() {
        button_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        classNameTv = (TextView)findViewById(R.id.classNameTv);
        tipImg = findViewById(R.id.tipimg);
        tipText = (TextView)findViewById(R.id.tiptext);

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    protected void onResume() {
        super.onResume();
        // The shake helper is resumed and paused in step with this activity's own resume and
        // pause.
        mShakeUtils.onResume();
    };

    @Override
    protected void onPause() {
        super.onPause();
        mShakeUtils.onPause();
    }
}
