/*
 * Shows the text from the intent extra "message" in a dialog-style layout whose single button
 * closes the activity.
 */
package org.lanvavo.dingwork.attendance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

public class AttErrorDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ok_title);
        String msg = getIntent().getStringExtra("message");
        TextView msgTv = (TextView) findViewById(R.id.msg);
        msgTv.setTextSize(16);
        msgTv.setText(msg);
        TextView okTv = (TextView) findViewById(R.id.ok);
        okTv.setText("好的，我知道了");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish() call, including the button, so the screen always leaves with
        // the bottom-out animation.
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
    }
}
