/*
 * Shows the add-template screen with its title and a back button that closes it; it sends no
 * requests, so its server callbacks are empty.
 */
package org.lanvavo.dingwork.approve.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

public class AddTemplateActivity extends BaseCompatActivity {

    private TextView title;
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_addtemplate_activity);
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
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        // The title is set here rather than in onCreate, and it depends on findView having already
        // bound the title view.
        title.setText("添加模版");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen sets no result, so the caller receives a cancelled result.
                finish();
            }
        });
    }

    /**
     * These callbacks are left empty because this screen issues no server requests.
     */
    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }
}
