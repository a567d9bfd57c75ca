/*
 * Shows a search box whose text is sent to the map SDK's input-tip service, and lists the returned
 * suggestions in a RecyclerView through TipAdapter. Every edit of the text, and a non-empty
 * keyword on the keyboard's search or go action, passes the keyword to searchTips. For an empty
 * keyword searchTips clears the list; in every case it asks for tips in the current city. The
 * asynchronous callback refills the shared tips list and shows it, but does nothing while
 * keywordEmpty is set. The cancel button hides the keyboard and forwards to a listener set by the
 * host.
 */
package com.brirobex.map.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.brirobex.map.R;
import com.brirobex.map.adapter.TipAdapter;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.XtomFragment;
import xtom.frame.http.HttpRequest;

public class MapSearchFragment extends XtomFragment {

    private EditText searchEdit;
    private ImageView clearButton;
    private TextView cancelButton;
    private RecyclerView resultList;
    private ProgressBar progressBar;

    private String keyword;

    private Inputtips inputtips;

    private TipAdapter adapter;

    /**
     * City sent with every tip request; setListener replaces it with the citycode argument when
     * arguments exist.
     */
    private String city = "济南";

    /**
     * Single list shared with the adapter; it is cleared and refilled in place, so the adapter
     * sees changes after notifyDataSetChanged.
     */
    private ArrayList<Tip> tips = new ArrayList<Tip>();

    /**
     * Set from the latest keyword in searchTips and read in the tip callback, so a response that
     * arrives after the box was emptied is dropped.
     */
    private boolean keywordEmpty = false;
    private View.OnClickListener cancelClickListener;
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void addTokenManager() {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBackForGetDataSuccess(HttpRequest request, Object data) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void findView() {
        resultList = (RecyclerView) rootView.findViewById(R.id.search_rv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.search_progress);
        searchEdit = (EditText) rootView.findViewById(R.id.edit_txt);
        clearButton = (ImageView) rootView.findViewById(R.id.del_search);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_search);
    }

    @Override
    protected void setListener() {
        // Bundle.getString returns null for a missing key, so arguments without citycode leave
        // city null.
        if (getArguments() != null)
            city = getArguments().getString("citycode");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (cancelClickListener != null)
                    cancelClickListener.onClick(v);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the text watcher below, which hides the clear button
                // and runs searchTips with an empty keyword, clearing the results.
                searchEdit.setText("");
            }
        });

        searchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for search and go so the action counts as handled; an empty keyword
                // only sets keywordEmpty and sends no request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    keyword = v.getText().toString();
                    if (isNull(keyword)) {
                        keywordEmpty = true;
                    } else
                        searchTips(keyword);
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Runs a search on every change, including deletions down to empty, so suggestions
            // follow the typing.
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                searchTips(keyword);
            }
        });
    }

    protected void searchTips(String keyword) {

        // An empty keyword clears and hides the list, but the request below is still sent; the
        // keywordEmpty check in the callback ignores its response.
        keywordEmpty = isNull(keyword);
        if (keywordEmpty) {
            tips.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            resultList.setVisibility(View.GONE);
        }
        // The Inputtips instance and its listener are created on the first search and reused for
        // all later ones.
        if (inputtips == null)
            inputtips = new Inputtips(getActivity(), new Inputtips.InputtipsListener() {
                public void onGetInputtips(List<Tip> tipList, int rCode) {
                    if (keywordEmpty) {
                        // no tips are shown for an empty keyword
                    } else {
                        // Only a success code replaces the tips; any other code leaves the
                        // previous suggestions on screen.
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            tips.clear();
                            for (int j = 0; j < tipList.size(); j++) {
                                tips.add((tipList.get(j)));
                                Log.e("ttag", city + "place_info=>" + tipList.get(j).getName() + "|code|" + tipList.get(j).getAdcode() + "|distric|" + tipList.get(j).getDistrict());
                            }
                            // The adapter is built on the first successful response and wraps the
                            // shared tips list.
                            if (adapter == null) {
                                adapter = new TipAdapter(getActivity(), tips);
                                resultList.setAdapter(adapter);
                            } else
                                adapter.notifyDataSetChanged();
                            resultList.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
        try {
            // A failed request is only printed, and the list stays as it was.
            inputtips.requestInputtips(keyword, city);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("onSaveInstanceState", true);
        log_w("onSaveInstanceState ");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and resultList and searchEdit are used only
        // after super.onCreate returns.
        setContentView(R.layout.map_search_fragment);
        super.onCreate(savedInstanceState);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(linearLayoutManager);
        //延时弹出键盘
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, 0);
            }
        }, 100);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // peekDecorView returns null when the window has no decor view yet, in which case there is
        // no window token to hide the keyboard from.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Set by the host; if it is never set, cancel only hides the keyboard.
     */
    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }
}
