/*
 * Builds its screen in code: a title, a list filling the remaining height and, in multiple choice,
 * a confirm button below. The options read from the intent feed an ArrayAdapter whose rows colour
 * the preselected option. In single choice the item click listener ends the screen; in multiple
 * choice the list's own choice mode toggles the checks and the button collects them. Leaving by
 * back sets no result, so the caller gets RESULT_CANCELED.
 */
package com.brirobex.selectuser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirobex.selectuser.entity.DdCommonOption;

import java.util.ArrayList;

/**
 * Picks from a list of options ("ddCommonOptions", titled "titlestr"). Single choice
 * ("multi_sel" false) returns the tapped option as "sel_option" at once; the preselected option
 * ("seled_commonOption") is drawn in "seltxtcolor". Multiple choice returns the checked options
 * as "sel_options" when confirmed.
 */
public class SelCommenListActivity extends Activity {
    private ArrayList<DdCommonOption> options;
    private boolean multiSel;
    private int selTextColor;
    private DdCommonOption preselected;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        options = intent.getParcelableArrayListExtra("ddCommonOptions");
        // A missing list becomes an empty one, so the adapter and the loops below still work.
        if (options == null) {
            options = new ArrayList<DdCommonOption>();
        }
        multiSel = intent.getBooleanExtra("multi_sel", false);
        // 0 means no colour; the check on it below then leaves the preselected row in the default
        // colour.
        selTextColor = intent.getIntExtra("seltxtcolor", 0);
        preselected = intent.getParcelableExtra("seled_commonOption");
        String title = intent.getStringExtra("titlestr");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        titleView.setTextSize(18);
        // This is 12 dp in pixels; at density 2 it is 24.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        layout.addView(titleView);
        listView = new ListView(this);
        // Height 0 with weight 1 gives the list all the height left over, so the confirm button
        // added later stays on screen.
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        int itemLayout = multiSel ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice;
        listView.setChoiceMode(multiSel ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<DdCommonOption>(this, itemLayout, options) {
            private ColorStateList defaultColors;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                // The colours are taken from a freshly inflated row before any recolouring, so
                // rows reused after showing the preselected colour can be set back.
                if (convertView == null && defaultColors == null) {
                    defaultColors = view.getTextColors();
                }
                DdCommonOption option = getItem(position);
                // The note goes on a second line: an option named "Tea" with the note "hot" shows
                // as "Tea", a line break, then "hot".
                view.setText(TextUtils.isEmpty(option.getNote()) ? option.getName()
                        : option.getName() + "\n" + option.getNote());
                // Options are matched by id, since the preselected one arrives from the intent as
                // a separate object.
                boolean pre = preselected != null && preselected.getId() == option.getId();
                if (pre && selTextColor != 0) {
                    view.setTextColor(selTextColor);
                } else if (defaultColors != null) {
                    view.setTextColor(defaultColors);
                }
                return view;
            }
        });
        // Only single choice prechecks the preselected option; in multiple choice every row starts
        // unchecked.
        if (!multiSel && preselected != null) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getId() == preselected.getId()) {
                    // Every match is checked without stopping, and single choice keeps only the
                    // last one checked.
                    listView.setItemChecked(i, true);
                }
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple choice a tap only toggles the row's check, through the list's choice
                // mode.
                if (!multiSel) {
                    Intent data = new Intent();
                    data.putExtra("sel_option", options.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        if (multiSel) {
            Button confirm = new Button(this);
            confirm.setText("确定");
            layout.addView(confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<DdCommonOption> chosen = new ArrayList<DdCommonOption>();
                    // The chosen options are returned in list order, not in the order they were
                    // tapped.
                    for (int i = 0; i < options.size(); i++) {
                        if (listView.isItemChecked(i)) {
                            chosen.add(options.get(i));
                        }
                    }
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("sel_options", chosen);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }
}
