/*
 * Builds the cloud-disk home screen from fragment_ding_disk. onCreateView inflates the layout and
 * calls initView to bind three sections: company (title and list), team (title and list) and
 * personal (title row, image, divider and container). initDingCloudDisk runs only after that
 * binding. The BaseFragment request callbacks, findView and setListener are overridden with empty
 * bodies.
 */
package org.lanvavo.dingwork.ding_cloud_disk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.widget.NoScrollListView;

import xtom.frame.http.HttpRequest;

public class DingDiskFragment extends BaseFragment {

    /**
     * These view references are set by initView on each onCreateView call and stay null until
     * then.
     */
    private TextView companyDiskTitleTv;
    private NoScrollListView companyDiskLv;
    private TextView teamDiskTitleTv;
    private NoScrollListView teamDiskLv;
    private RelativeLayout mineDiskTitleRl;
    private ImageView mineDiskImg;
    private ImageView mineDiskLine;
    private RelativeLayout mineDiskRl;
    /**
     * Appended to once per onCreateView and never cleared, so a recreated view adds another entry.
     */
    ArrayList<String> strings = new ArrayList<>();


    public DingDiskFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ding_disk, container, false);
        // initView has to come first so the bound views exist before initDingCloudDisk runs.
        initView(view);
        strings.add("");
        initDingCloudDisk();
        return view;
    }

    /**
     * 初始化页面...
     */
    private void initView(View view) {
        companyDiskTitleTv = (TextView) view.findViewById(R.id.companyDiskTitleTv);
        // The view is cast directly, so the layout's view with this ID must be a NoScrollListView
        // or the cast throws ClassCastException.
        companyDiskLv = (NoScrollListView)view. findViewById(R.id.companyDiskLv);
        teamDiskTitleTv = (TextView) view.findViewById(R.id.teamDiskTitleTv);
        teamDiskLv = (NoScrollListView) view.findViewById(R.id.teamDiskLv);
        mineDiskTitleRl = (RelativeLayout) view.findViewById(R.id.mineDiskTitleRl);
        mineDiskImg = (ImageView) view.findViewById(R.id.mineDiskImg);
        mineDiskLine = (ImageView) view.findViewById(R.id.mineDiskLine);
        mineDiskRl = (RelativeLayout)view. findViewById(R.id.mineDiskRl);
    }

    /**
     * 初始化云盘数据...
     */
    private void initDingCloudDisk(){


    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    /**
     * Empty, like the other BaseFragment hooks here; views are bound by initView instead.
     */
    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }
}
