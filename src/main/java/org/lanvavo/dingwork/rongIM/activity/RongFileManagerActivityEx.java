/*
 * Builds its layout in code: a list filling the space above a send button. open replaces the
 * shared entries list with one directory's contents and refreshes the adapter. Item clicks either
 * descend through open or toggle a path in selectedPaths, and getView reads both current and
 * selectedPaths to label and check each row. send turns the selected paths into FileInfoEx objects
 * and hands them either to the hosting parent or back as this activity's result.
 */
package org.lanvavo.dingwork.rongIM.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import org.lanvavo.dingwork.rongIM.utils.FileInfoEx;

/**
 * 手机里的文件浏览，嵌在 FileManagerDingActivity 里：点文件夹进入，点文件选中或取消（single_choose 时
 * 选中一个即发送），“发送”把选中的文件集合以 "selectedFiles" 交给外层页面。
 */
public class RongFileManagerActivityEx extends Activity {
    private boolean singleChoose;
    /**
     * Browsing stops at this directory, because open adds no '..' row while showing it.
     */
    private File root;
    /**
     * Directory currently listed; getView compares rows against its parent to find the '..' row.
     */
    private File current;
    /**
     * Backing list shared with the adapter, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<File> entries = new ArrayList<File>();
    /**
     * Absolute paths keep selections across folder changes, because rows are rebuilt but this set
     * is not.
     */
    private final HashSet<String> selectedPaths = new HashSet<String>();
    private ArrayAdapter<File> adapter;
    private ListView listView;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleChoose = getIntent().getBooleanExtra("single_choose", false);
        root = Environment.getExternalStorageDirectory();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        sendButton = new Button(this);
        layout.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_checked, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                // Only index 0 can be the '..' row. open puts current's parent there unless
                // current is root, and the parent row shows '..' instead of its own name.
                boolean up = current != null && file.equals(current.getParentFile()) && position == 0 && !current.equals(root);
                view.setText(up ? ".." : file.isDirectory() ? file.getName() + "/" : file.getName());
                // Check marks come from selectedPaths rather than ListView choice state, so
                // recycled rows and revisited folders show the right state.
                view.setChecked(selectedPaths.contains(file.getAbsolutePath()));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                // The '..' row is a directory too, so going up uses the same open call.
                if (file.isDirectory()) {
                    open(file);
                    return;
                }
                String path = file.getAbsolutePath();
                // A true result from remove means the path was already selected, so the click
                // deselects it. Otherwise the click selects it, clearing the set first in single
                // mode so that at most one path is held.
                if (!selectedPaths.remove(path)) {
                    if (singleChoose) {
                        selectedPaths.clear();
                    }
                    selectedPaths.add(path);
                }
                adapter.notifyDataSetChanged();
                updateSendButton();
                // In single mode a selecting click sends at once, while a deselecting click leaves
                // the set empty and sends nothing.
                if (singleChoose && !selectedPaths.isEmpty()) {
                    send();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // The first listing starts at external storage, and updateSendButton then shows the button
        // with a count of 0, disabled.
        open(root);
        updateSendButton();
    }

    private void open(File dir) {
        current = dir;
        entries.clear();
        // The parent is added before the sorted children, so it stays at index 0 where getView
        // expects it.
        if (!dir.equals(root) && dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
        }
        // listFiles returns null on an I/O error or for a non-directory, and then the list holds
        // only the parent entry, if there is one.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Directories sort before files, then names compare ignoring case, e.g. 'b/'
                    // comes before 'A.txt', and 'a.txt' before 'B.txt'.
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File f : files) {
                // Hidden entries are filtered while copying, so they never appear in the list.
                if (!f.isHidden()) {
                    entries.add(f);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void updateSendButton() {
        sendButton.setText("发送(" + selectedPaths.size() + ")");
        // The button is disabled with nothing selected, so a send started from the button has at
        // least one path.
        sendButton.setEnabled(!selectedPaths.isEmpty());
    }

    private void send() {
        // File size is read at send time through length, which gives 0 if the file no longer
        // exists.
        HashSet<FileInfoEx> files = new HashSet<FileInfoEx>();
        for (String path : selectedPaths) {
            File file = new File(path);
            FileInfoEx info = new FileInfoEx();
            info.setFilePath(path);
            info.setFileName(file.getName());
            info.setFileSize(file.length());
            info.setChecked(true);
            files.add(info);
        }
        Intent data = new Intent();
        // HashSet and FileInfoEx are both Serializable, so the whole set travels as one extra.
        data.putExtra("selectedFiles", files);
        // The outer FileManagerDingActivity hosts this screen and sends the chosen files.
        if (getParent() instanceof FileManagerDingActivity) {
            ((FileManagerDingActivity) getParent()).onActivityResult(0, RESULT_OK, data);
        } else {
            // When not hosted by that parent, the set is returned as an ordinary result and the
            // screen closes.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
