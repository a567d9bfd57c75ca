/*
 * Shows one folder's contents screen. onCreateView inflates fragment_ding_disk_details, initView
 * binds the folder-name label and the child-file RecyclerView, and initData then gives that list a
 * LinearLayoutManager. The BaseFragment request callbacks, findView and setListener are overridden
 * with empty bodies, so server events reaching this fragment change nothing.
 */
package org.lanvavo.dingwork.ding_cloud_disk.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.FolderDetailsRvAdapter;

import xtom.frame.http.HttpRequest;

/**
 * 目录详情页.
 */

public class DingDiskDetailsFragment extends BaseFragment{

    private TextView folderNameTv;  //文件夹名字...
    private RecyclerView folderDetailsRv;  //文件夹的子文件列表...
    /**
     * This is an instance field and is never cleared, so every onCreateView call appends three
     * more entries to the ones already there.
     */
    ArrayList<String> strings = new ArrayList<>();
    FolderDetailsRvAdapter folderDetailsRvAdapter;

    public DingDiskDetailsFragment() {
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

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ding_disk_details,container,false);
        // Must run before initData, which calls setLayoutManager on folderDetailsRv; that field
        // stays null until initView assigns it.
        initView(view);
        strings.add("");
        strings.add("");
        strings.add("");
        initData();
        return  view;
    }


    private void initData() {
        // LinearLayoutManager defaults to vertical orientation, giving a top-to-bottom list.
        folderDetailsRv.setLayoutManager(new LinearLayoutManager(getContext()));
    }


    /**
     * 初始化页面...
     */
    private void initView(View view) {
        // Both IDs are looked up in the freshly inflated view; an ID absent from the layout yields
        // null here.
        folderNameTv = (TextView) view.findViewById(R.id.folderNameTv);
        folderDetailsRv = (RecyclerView) view.findViewById(R.id.folderDetailsRv);
    }
}
