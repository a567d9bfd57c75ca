/*
 * A file picker that lets the user choose files from two fragments sharing one container and hands
 * the choices back to the launching screen. The launching intent supplies the user id and optional
 * count and size limits. Once storage permission is settled, both fragments are added, the disk
 * one hidden and the recent-files one shown, and the two tab buttons switch between them. The
 * FileSelListener methods keep the shared sel_files list and expose the limits, so each setsel
 * call refreshes the counter text and the send button. Sending records the picks in SentFileDb and
 * returns them as DdFileInfo items with RESULT_OK.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileInfo2;
import com.brirobex.filemanager.FileRecord;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.activity.BaseActivity;
import com.brirobex.filemanager.database.SentFileDb;
import com.brirobex.filemanager.fragment.LastFileFragment;
import com.brirobex.filemanager.listener.FileSelListener;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.fragment.DingDiskFragment;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class DdFileManagerActivity extends BaseActivity implements FileSelListener {
    private FrameLayout frag_container;
    private Button btn_files_last, btn_files_local;	// 最近文件和本地文件
    private TextView canceltxt;
    private Button btn_send;	// 发送按钮
    private TextView txt_file_tips;
    private RelativeLayout bottom_lay;	// 发送布局（要隐藏）
    private ImageView bottomLine;	// 分割线
    private AlertDialog dlg;
    /**
     * Shared selection; getsels hands out this same list object, so callers see every later add or
     * remove made by setsel.
     */
    private List<FileInfo2> sel_files = new ArrayList<FileInfo2>();
    private String myuid;
    /**
     * Defaults to Long.MAX_VALUE when the intent has no limit, which acts as no size cap.
     */
    private long maxfilesize;
    /**
     * Defaults to Integer.MAX_VALUE when absent; setListener and setsel then show the plain send
     * label without a counter.
     */
    private int maxfilenum;
    private boolean has_permission = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_activity_filemanager);
        getExras();
        findView();
        setListener();
        // Request code 100 is matched in onRequestPermissionsResult; no fragment is added until
        // that callback runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
        }
        else {	// 如果已经有权限，那么就到打开第一个页面
            has_permission = true;
            // Adding the disk fragment first with refresh true creates it but leaves it hidden, so
            // the later tab switch only needs to show it.
            toogleFragments(DingDiskFragment.class, true);	// 相当于刷新了，创建出来了
            toogleFragments(LastFileFragment.class, false);		// 默认页
        }


        // guide_file writes this flag as soon as it shows the dialog, so the guide appears once
        // however it is closed.
        if(!PreferenceUtil.getBoolean2(this, "dd_file_guide")) {
            guide_file();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant and a denial both lead to the same fragment setup; a denial only adds a toast,
        // and the early return keeps code 100 away from super.
        if(requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                has_permission = true;
            }
            else {
                has_permission = false;
                ToastUtil.showToast(this, "您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
            }

            toogleFragments(DingDiskFragment.class, true);	// 相当于刷新了，创建出来了
            toogleFragments(LastFileFragment.class, false);		// 默认页

            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    protected void findView() {
        btn_files_last = (Button) findViewById(R.id.files_last);
        btn_files_local = (Button) findViewById(R.id.files_local);
        canceltxt = (TextView) findViewById(R.id.canceltxt);
        btn_send = (Button) findViewById(R.id.send_btn);
        txt_file_tips = (TextView) findViewById(R.id.file_tips);
        bottom_lay = (RelativeLayout) findViewById(R.id.bottom_lay);
        bottomLine = (ImageView) findViewById(R.id.bottomLine);

        frag_container= (FrameLayout) findViewById(R.id.frag_container);
    }

    protected void getExras() {
        this.myuid = getIntent().getStringExtra("myid");
        this.maxfilesize = getIntent().getLongExtra("maxfilesize", Long.MAX_VALUE);
        this.maxfilenum= getIntent().getIntExtra("maxfilenum", Integer.MAX_VALUE);
    }

    protected void setListener() {
        // Matches LastFileFragment being the fragment shown first.
        btn_files_last.setSelected(true);	// 默认选择最近文件
        btn_files_local.setSelected(false);
        btn_files_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the tab already selected are ignored, so the fragment is not toggled
                // again.
                if (v.isSelected() == false) {
                    v.setSelected(true);
                    btn_files_local.setSelected(false);
                    bottom_lay.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                    // Colors are set by hand alongside the selected state: the active tab gets the
                    // accent color and the other gets grey.
                    btn_files_last.setTextColor(0xFF28B7AD);
                    btn_files_local.setTextColor(0xFF666666);
                    toogleFragments(LastFileFragment.class, false);
                }
            }
        });

        btn_files_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected() == false) {
                    v.setSelected(true);
                    btn_files_last.setSelected(false);
                    // The send bar and its divider are hidden while the disk fragment is shown and
                    // restored by the other tab.
                    bottom_lay.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                    btn_files_last.setTextColor(0xFF666666);
                    btn_files_local.setTextColor(0xFF28B7AD);
                    toogleFragments(DingDiskFragment.class, false);
                }
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selok();
            }
        });

        canceltxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A counter appears only for a finite positive limit; with maxfilenum 9 the label reads
        // 发送(0/9).
        if (maxfilenum > 0 && maxfilenum < Integer.MAX_VALUE)
            this.btn_send.setText("发送(0/" + maxfilenum + ")");
        else
            this.btn_send.setText("发送");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none2, R.anim.bottom_out2);
    }

    /**
     * Fragments are tagged by class name, so each class is created only once; the first call
     * builds it, passes myuid as an argument and adds it. With refresh true it is only hidden;
     * otherwise every other tagged fragment is hidden and this one shown. commitAllowingStateLoss
     * lets the commit go through even after the activity state was saved.
     */
    private void toogleFragments(Class<? extends Fragment> clazz, boolean refresh) {
        FragmentManager fm = getSupportFragmentManager();
        String fflag = clazz.getName();
        Fragment fragment = null;
        FragmentTransaction ft = fm.beginTransaction();
        fragment = fm.findFragmentByTag(fflag);
        if (fragment == null) {
            try {
                fragment = clazz.newInstance();
                try {
                    Bundle args = new Bundle();
                    args.putString("myuid", myuid);
                    fragment.setArguments(args);
                    ft.add(R.id.frag_container, fragment, fflag);
                }
                catch(Exception e){}
            }
            catch(Exception e){}
        }
        if(refresh)
            ft.hide(fragment);
        else {
            // Hiding every other tagged fragment keeps a single page visible in the shared
            // container.
            List<Fragment> frags = fm.getFragments();
            if (frags != null) {
                for (Fragment f : frags) {
                    if (f != null && f.getTag() != null && !f.equals(fragment))
                        ft.hide(f);
                }
            }
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
    }


    /**
     * With nothing selected it just finishes, so the caller gets the default cancelled result and
     * nothing is written to the database.
     */
    private void selok() {
        SentFileDb sentdb = SentFileDb.getInstance(this, myuid);
        ArrayList<FileRecord> records = new ArrayList<FileRecord>();
        // All records of one send share this single timestamp.
        long now = System.currentTimeMillis();

        if(sel_files != null && sel_files.size() > 0) {
            // 保存
            ArrayList<DdFileInfo> files = new ArrayList<DdFileInfo>();
            String diskdir = FileUtils2.getDingWorkDir(this, myuid);

            for(FileInfo2 file: sel_files){
                // Files under the user's work directory are recorded by bare name and others by
                // full path; for example diskdir plus /a.pdf is stored as a.pdf.
                if(file.getPath().startsWith(diskdir)) {	// 云盘文件
                    records.add(new FileRecord(file.getName(), now));
                }
                else {
                    records.add(new FileRecord(file.getPath(), now));
                }
                DdFileInfo info = new DdFileInfo(file.getName(), file.getPath(), file.getFileSize(), file.getType());
                files.add(info);
            }
            sentdb.replaceFiles(true, records, myuid);
            Intent intent = new Intent();
            // The caller reads the picks back under the key sendSelectedFiles.
            intent.putParcelableArrayListExtra("sendSelectedFiles", files);		// 返回已选文件
            setResult(RESULT_OK, intent);
        }
        // finish also plays the slide-out animation set in the override.
        finish();
    }


    @Override
    public void setsel(FileInfo2 fi, boolean sel) {
        if(sel) {
            if(sel_files == null)
                sel_files = new ArrayList<FileInfo2>();
            sel_files.add(fi);
        }
        else {
            if(sel_files != null)
                sel_files.remove(fi);
        }

        // Count and total size are recomputed from the whole list on every change rather than
        // updated incrementally.
        String filetips = "";
        int filenum = 0;
        if(sel_files != null && sel_files.size() > 0) {
            long total = 0;
            for(FileInfo2 file: sel_files) {
                ++filenum;
                total+=file.getFileSize();
            }

            String sizestr = FileUtils2.formatFileSize(total);
            filetips = "已选"+filenum+"个文件，共"+sizestr;
            // The send button is enabled only while at least one file is chosen.
            this.btn_send.setEnabled(true);
        }
        else {
            filetips = "已选0个文件，共0B";
            this.btn_send.setText("发送");
            this.btn_send.setEnabled(false);
        }

        this.txt_file_tips.setText(filetips);
        // With a limit of 9 and two files chosen the label becomes 发送(2/9); without a finite limit
        // it stays 发送.
        if (maxfilenum > 0 && maxfilenum < Integer.MAX_VALUE)
            this.btn_send.setText("发送("+filenum+"/" + maxfilenum + ")");
        else
            this.btn_send.setText("发送");
    }


    @Override
    public List<FileInfo2> getsels() {
        return sel_files;
    }

    @Override
    public long getMaxFileSize() {
        return maxfilesize;
    }

    @Override
    public int getMaxFileNum() {
        return maxfilenum;
    }


    @Override
    public int getSeledNum() {
        // Returns 0 instead of failing when the list is null.
        if(this.sel_files == null)
            return 0;
        return this.sel_files.size();
    }


    @Override
    public void aboveMaxFileSize() {
        // The limit is formatted through FileUtils2.formatFileSizeIntegral, so the toast shows it
        // as a readable size.
        ToastUtil.showToast(this, "所选文件不能超过"+FileUtils2.formatFileSizeIntegral(maxfilesize));
    }


    @Override
    public void aboveMaxFilenum() {
        ToastUtil.showToast(this, "只能选择" + maxfilenum + "个文件");
    }


    /**
     * Reuses the dialog if it still exists and shows it only when not already showing. Touches
     * outside do not close it; both buttons dismiss it and clear dlg so the next call builds a new
     * one.
     */
    private void guide_file() {
        // 显示引导页
        if(dlg == null){
            dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
            dlg.setCanceledOnTouchOutside(false);
        }
        if(!dlg.isShowing())
            dlg.show();
        PreferenceUtil.putBoolean2(this, "dd_file_guide", true);
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // The guide layout and animation are applied to the dialog window after show.
        window.setContentView(R.layout.file_guide);
        window.findViewById(R.id.guide_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tip screen through an implicit action with type 5 before closing the
                // guide.
                Intent intent = new Intent("org.lanvavo.dingwork.showtipactivity");
                intent.putExtra("type", 5);
                startActivity(intent);
                if(dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }
            }
        });
        ((ImageView)window.findViewById(R.id.guide_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }
            }
        });
    }
}
