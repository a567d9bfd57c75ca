/*
 * Lets the user pick files from two tabs, a recent-files list and a local browser, and hands them
 * back to the activity that started it. The user id and the limits come from the launching Intent.
 * The fragments call back through FileSelListener, so selectedFiles is the one selection they all
 * share. Both fragments are added once storage permission is known, with the local one hidden and
 * the recent one shown. Sending writes each chosen file to SentFileDb and returns the list as
 * DdFileInfo parcelables with RESULT_OK; cancel finishes without setting a result.
 */
package com.brirobex.filemanager.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileInfo2;
import com.brirobex.filemanager.FileRecord;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.R;
import com.brirobex.filemanager.database.SentFileDb;
import com.brirobex.filemanager.fragment.LastFileFragment;
import com.brirobex.filemanager.fragment.LocalFileFragment;
import com.brirobex.filemanager.listener.FileSelListener;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class DdFileManagerActivity extends BaseActivity implements FileSelListener
{
    private String myId;
    private long maxFileSize; //选择文件的最大文件限制，以字节为单位
    private int maxFileNum; //选择文件的最大数量
    /**
     * The live selection that fragments read through getsels and change through setsel; setsel
     * adds without checking for an equal entry, so the same file can appear twice.
     */
    private List<FileInfo2> selectedFiles = new ArrayList<FileInfo2>();
    private boolean storagePermitted = false;

    private Button lastFileButton;
    private Button localFileButton;
    private TextView cancelText;
    private Button sendButton;
    private TextView tipsText;
    private FrameLayout fragmentContainer;
    private AlertDialog guideDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_activity_filemanager);
        readIntentExtras();
        initViews();
        bindListeners();
        // Without the permission, nothing is added here; onRequestPermissionsResult adds the
        // fragments once the user answers request 100.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
        else {
            storagePermitted = true;
            // The local fragment is added hidden, then the recent one is added and shown while all
            // others are hidden, which matches the recent tab starting selected in bindListeners.
            showFragment(LocalFileFragment.class, true);
            showFragment(LastFileFragment.class, false);
        }
        // The guide shows only while the dd_file_guide flag is false, and showGuideDialog sets it
        // to true as soon as it opens, so later launches skip it.
        boolean showguide = PreferenceUtil.getBoolean2(DdFileManagerActivity.this, "dd_file_guide");
        if (!showguide)
            showGuideDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code used in onCreate; any other code goes to the superclass.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                storagePermitted = true;
             else {
                storagePermitted = false;
                ToastUtil.showToast(this, "您现在禁止了瞄瞄的文件读取权限，请在安全设置中开启!");
            }
            // The fragments are added in both branches, so the screen gets its tabs whether or not
            // access was granted.
            showFragment(LocalFileFragment.class, true);
            showFragment(LastFileFragment.class, false);
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void initViews() {
        lastFileButton = (Button) findViewById(R.id.files_last);
        localFileButton = (Button) findViewById(R.id.files_local);
        cancelText = (TextView) findViewById(R.id.canceltxt);
        sendButton = (Button) findViewById(R.id.send_btn);
        tipsText = (TextView) findViewById(R.id.file_tips);
        fragmentContainer = (FrameLayout) findViewById(R.id.frag_container);
    }

    protected void readIntentExtras()
    {
        final Intent intent = getIntent();
        myId = intent.getStringExtra("myid");
        // When an extra is missing it falls back to the type's maximum, which bindListeners and
        // setsel treat as no limit and show a plain 发送 label with no counter.
        maxFileSize = intent.getLongExtra("maxfilesize", Long.MAX_VALUE);
        maxFileNum = intent.getIntExtra("maxfilenum", Integer.MAX_VALUE);
    }

    protected void bindListeners()
    {
        // Each click handler acts only when its tab is not already selected, so tapping the
        // current tab does nothing.
        lastFileButton.setSelected(true);
        localFileButton.setSelected(false);

        lastFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = v.isSelected();
                if(!isSelected){
                    v.setSelected(true);
                    localFileButton.setSelected(false);
                    lastFileButton.setTextColor(0xFF28B7AD);
                    localFileButton.setTextColor(0xFF666666);
                    showFragment(LastFileFragment.class, false);
                }
            }
        });
        localFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = v.isSelected();
                if(!isSelected){
                    v.setSelected(true);
                    lastFileButton.setSelected(false);
                    lastFileButton.setTextColor(0xFF666666);
                    localFileButton.setTextColor(0xFF28B7AD);
                    showFragment(LocalFileFragment.class, false);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSelectedFiles(); //发送选中的文件
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A count limit of zero or less, or Integer.MAX_VALUE, means no counter; otherwise the
        // label starts as, for example, 发送(0/9) for a maxfilenum of 9.
        if (maxFileNum <= 0 || maxFileNum >= Integer.MAX_VALUE)
            sendButton.setText("发送");
        else
            sendButton.setText("发送(0/" + maxFileNum + ")");
    }

    @Override
    public void finish() {
        super.finish();
        // Because it overrides finish, the closing animation applies on every exit, including
        // cancel and send.
        overridePendingTransition(R.anim.none2, R.anim.bottom_out2);
    }

    /**
     * Fragments are tagged with their class name, so each class is added at most once and later
     * calls only change visibility. A new fragment gets the user id as its myuid argument. With
     * isInit the target is only hidden; otherwise every other tagged fragment is hidden and the
     * target shown. commitAllowingStateLoss lets the commit go through even after the activity
     * state has been saved.
     */
    private void showFragment(Class<? extends Fragment> claxx, boolean isInit)
    {
        FragmentManager fm = getSupportFragmentManager();
        String tag = claxx.getName();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment targetFrag = fm.findFragmentByTag(tag);
        if(targetFrag == null){
            try {
                targetFrag = claxx.newInstance();
            } catch (Exception e) {
            }
            try{
                Bundle b = new Bundle();
                b.putString("myuid", myId);
                targetFrag.setArguments(b);
                ft.add(R.id.frag_container, targetFrag, tag);
            }catch(Exception e){
            }
        }
        if(isInit){
            ft.hide(targetFrag);
        }else{
            List<Fragment> fms = fm.getFragments();
            if(fms!=null){
                for(Fragment f : fms){
                    // Untagged fragments are left as they are.
                    if(f!=null && f.getTag()!=null && !f.equals(targetFrag)){
                        ft.hide(f);
                    }
                }
            }
            ft.show(targetFrag);
        }
        ft.commitAllowingStateLoss();
    }

    private void sendSelectedFiles()
    {
        // Every record in one send gets the same time, so a batch sorts together in queryFiles'
        // newest-first order.
        SentFileDb sentdb = SentFileDb.getInstance(this, myId);
        ArrayList<FileRecord> sentlist = new ArrayList<FileRecord>();
        long currenttime = System.currentTimeMillis();
        if(selectedFiles != null && selectedFiles.size() > 0) {
            ArrayList<DdFileInfo> ddlist = new ArrayList<DdFileInfo>();
            String userDir = FileUtils2.getDingWorkDir(this, myId);
            for(FileInfo2 fi : selectedFiles) {
                // Files under the user's work directory are stored by name only and others by full
                // path; the stored value is the table's primary key, so sending the same file
                // again updates its time instead of adding a row.
                if (fi.getPath().startsWith(userDir))
                    sentlist.add(new FileRecord(fi.getName(), currenttime));
                else
                    sentlist.add(new FileRecord(fi.getPath(), currenttime));
                ddlist.add(new DdFileInfo(fi.getName(), fi.getPath(), fi.getFileSize(), fi.getType()));
            }
            // true selects this user's last_file table.
            sentdb.replaceFiles(true, sentlist, myId);
            final Intent intent = new Intent();
            intent.putParcelableArrayListExtra("sendSelectedFiles", ddlist);
            // An empty selection skips this block, so the caller gets no result data.
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Count and total size are recomputed from the whole list on each change, and no limit is
     * checked here. For example, files of 1024 and 2048 bytes give filenum 2 and filesize 3072,
     * which FileUtils2.formatFileSize turns into the tip text.
     */
    @Override
    public void setsel(FileInfo2 fi, boolean sel)
    {
        if (sel) {
            if (selectedFiles == null)
                selectedFiles = new ArrayList<FileInfo2>();
            selectedFiles.add(fi);
        }
        else {
            if(selectedFiles != null)
                selectedFiles.remove(fi);
        }
        int filenum = 0;
        long filesize = 0;
        if(selectedFiles != null && selectedFiles.size() > 0)
        {
            for (FileInfo2 fif : selectedFiles) {
                filenum++;
                filesize = filesize + fif.getFileSize();
            }
            String sfz = FileUtils2.formatFileSize(filesize);
            tipsText.setText("已选" + filenum + "个文件，共"+sfz);
            sendButton.setEnabled(true);
        }
         else
        {
            tipsText.setText("已选0个文件，共0B");
            sendButton.setText("发送");
            sendButton.setEnabled(false);
        }
        // This replaces the label set in the else branch above; with a limit of 9 and two files it
        // reads 发送(2/9).
        if (maxFileNum <= 0 || maxFileNum >= Integer.MAX_VALUE)
            sendButton.setText("发送");
        else
            sendButton.setText("发送(" + filenum + "/" + maxFileNum + ")");
    }

    @Override
    public List<FileInfo2> getsels()
    {
        // Returns the field itself, so a caller that changes the list changes the selection.
        return selectedFiles;
    }

    @Override
    public long getMaxFileSize() {
        return maxFileSize;
    }

    @Override
    public int getMaxFileNum() {
        return maxFileNum;
    }

    @Override
    public int getSeledNum() {
         if (selectedFiles == null)
            return 0;
        return selectedFiles.size();
    }

    @Override
    public void aboveMaxFileSize() {
        ToastUtil.showToast(this, "所选文件不能超过" + FileUtils2.formatFileSizeIntegral(maxFileSize));
    }

    @Override
    public void aboveMaxFilenum() {
        ToastUtil.showToast(this, "只能选择" + maxFileNum + "个文件");
    }

    /**
     * The layout is set on the dialog's window after show(), replacing the default AlertDialog
     * content; both the enter and close views dismiss the dialog and clear the reference.
     */
    private void showGuideDialog() {
        if(guideDialog == null){
            guideDialog = new AlertDialog.Builder(this, R.style.defdialog).create();
            guideDialog.setCanceledOnTouchOutside(false);
        }
        if(guideDialog!=null && !guideDialog.isShowing()){
            guideDialog.show();
        }
        // The flag is written as soon as the dialog opens, so leaving without tapping either
        // button still counts as seen.
        PreferenceUtil.putBoolean2(this, "dd_file_guide", true);
        Window window = guideDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.file_guide);
        View enterview = window.findViewById(R.id.guide_enter);
        enterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts whatever activity handles this action, passing type 5, before the dialog
                // is dismissed.
                Intent it = new Intent("org.lanvavo.dingwork.showtipactivity");
                it.putExtra("type", 5);
                startActivity(it);
                if(guideDialog!=null) {
                    guideDialog.dismiss();
                    guideDialog = null; //引导层显示一次后，就删除
                }
            }
        });
        ImageView cview = (ImageView)window.findViewById(R.id.guide_close);
        cview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(guideDialog!=null)
                    guideDialog.dismiss();
                guideDialog = null;
            }
        });
    }

}
