/*
 * Lists the files in the user's work directory together with the records from SentFileDb's
 * queryFiles(false, uid), split into five tabs by FileInfo2.getType, and lets the user toggle them
 * into the host's selection. onActivityCreated wires the tab headers and sets currentYear. It
 * passes each file through addFile, which puts it into one of five lazily created lists kept
 * newest first by insertSorted, and then calls refreshList. Switching tabs changes currentType, so
 * refreshList hands the matching list to the one shared adapter. Row clicks reach
 * tabClickListener, which works only through the FileSelListener host set in onAttach.
 */
package com.brirobex.filemanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.DateUtils2;
import com.brirobex.filemanager.FileInfo2;
import com.brirobex.filemanager.FileRecord;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.R;
import com.brirobex.filemanager.adapter.FileListAdapter;
import com.brirobex.filemanager.database.SentFileDb;
import com.brirobex.filemanager.listener.FileSelListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class LocalFileFragment extends Fragment {
	private int currentType = 1;//1--word, 2--excel, 3--ppt, 4--pdf, 5--other
	private View wordLayout, excelLayout, pptLayout, pdfLayout, otherLayout;
	private TextView wordText, excelText, pptText, pdfText, otherText;
	private ImageView wordLine, excelLine, pptLine, pdfLine, otherLine;
	private RecyclerView recyclerView;
    private View emptyView;
	
	/**
	 * Each tab's list stays null until addFile meets its first file of that type, so a tab with no
	 * files hands null to the adapter.
	 */
	private List<FileInfo2> wordFiles;
	private List<FileInfo2> excelFiles;
	private List<FileInfo2> pptFiles;
	private List<FileInfo2> pdfFiles;
	private List<FileInfo2> otherFiles;
	
	private String uid;
	private FileSelListener fileSelListener;
	private FileListAdapter adapter;
	private int currentYear;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // The "myuid" argument selects both the work directory and the SentFileDb instance and
        // query.
        uid = b.getString("myuid");
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.file_fragment_local, container, false);
		wordLayout = v.findViewById(R.id.wordlay);
		excelLayout = v.findViewById(R.id.excellay);
		pptLayout = v.findViewById(R.id.pptlay);
		pdfLayout = v.findViewById(R.id.pdflay);
		otherLayout = v.findViewById(R.id.otherlay);
		wordText = (TextView)v.findViewById(R.id.wordtxt);
		excelText = (TextView)v.findViewById(R.id.exceltxt);
		pptText = (TextView)v.findViewById(R.id.ppttxt);
		pdfText = (TextView)v.findViewById(R.id.pdftxt);
		otherText = (TextView)v.findViewById(R.id.othertxt);
		wordLine = (ImageView)v.findViewById(R.id.wordline);
		excelLine = (ImageView)v.findViewById(R.id.excelline);
		pptLine = (ImageView)v.findViewById(R.id.pptline);
		pdfLine = (ImageView)v.findViewById(R.id.pdfline);
		otherLine = (ImageView)v.findViewById(R.id.otherline);
		recyclerView = (RecyclerView)v.findViewById(R.id.recyclerview);
        emptyView = v.findViewById(R.id.emptylay);
		return v;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	bindTabListeners();
    	// listFiles returns null when the path is not a readable directory, which the check below
    	// treats as no files.
    	String location = FileUtils2.getDingWorkDir(getActivity(), uid);
    	File workDir = new File(location);
    	File[] allFile = workDir.listFiles();
    	// currentYear must be set before any addFile call, since every entry's date text is
    	// formatted against it.
    	Calendar c = Calendar.getInstance();
    	currentYear = c.get(Calendar.YEAR);
    	if(allFile != null && allFile.length > 0){
    		for(File temp : allFile){
    			String name = temp.getName();
    			// Names ending in ".mlpeng" or ".temp" are skipped; directories are still added
    			// here and pruned from the other list further down.
    			if(name.endsWith(".mlpeng") || name.endsWith(".temp")){
    				continue;
    			}
    			addFile(temp);
    		}
    	}
    	// Recorded paths are wrapped in File objects and go through the same addFile path as the
    	// directory entries.
    	ArrayList<FileRecord> allRecord = SentFileDb.getInstance(getActivity(), uid).queryFiles(false, uid);
    	if(allRecord != null && allRecord.size() > 0){
    		for(FileRecord record : allRecord){
    			String fn = record.getPath();
    			addFile(new File(fn));
    		}
    	}
    	// directories are not listed under "other"
    	if(otherFiles != null && otherFiles.size() > 0){
    		// The iterator's remove lets entries be dropped while the list is being walked.
    		Iterator<FileInfo2> it = otherFiles.iterator();
    		while(it.hasNext()){
    			FileInfo2 finfo = it.next();
    			if(finfo.isDirectory()){
    				it.remove();
    			}
    		}
    	}
    	refreshList();
    }
    
    /**
     * Builds a FileInfo2 from the file's name, absolute path, modification time and length, then
     * files it by getType: 1 to 4 go to the word, excel, ppt and pdf lists and any other value
     * goes to the other list.
     */
    private void addFile(File file){
		FileInfo2 finfo = new FileInfo2();
		finfo.setName(file.getName());
		finfo.setPath(file.getAbsolutePath());
		long time = file.lastModified();
		finfo.setTime(time);
		finfo.setTimeStr(DateUtils2.formatDateRelative(time, String.valueOf(currentYear)));
		long lt = file.length();
		finfo.setFileSizeStr(FileUtils2.formatFileSize(lt));
		finfo.setFileSize(lt);
		// The directory flag set here is what the pruning loop in onActivityCreated reads back.
		finfo.setDirectory(file.isDirectory());
		if(finfo.getType() == 1){
			if(wordFiles == null){
				wordFiles = new ArrayList<FileInfo2>();
			}
			insertSorted(wordFiles, finfo);
		}else if(finfo.getType() == 2){
			if(excelFiles == null){
				excelFiles = new ArrayList<FileInfo2>();
			}
			insertSorted(excelFiles, finfo);
		}else if(finfo.getType() == 3){
			if(pptFiles == null){
				pptFiles = new ArrayList<FileInfo2>();
			}
			insertSorted(pptFiles, finfo);
		}else if(finfo.getType() == 4){
			if(pdfFiles == null){
				pdfFiles = new ArrayList<FileInfo2>();
			}
			insertSorted(pdfFiles, finfo);
		}else{
			if(otherFiles == null){
				otherFiles = new ArrayList<FileInfo2>();
			}
			insertSorted(otherFiles, finfo);
		}
    }
    
    /**
     * Inserts before the first element with an older time, keeping the list newest first; an item
     * as old as existing ones goes after them. Example: times [50, 30, 10] and a new 20 stops at
     * index 2, giving [50, 30, 20, 10]; a new 30 also lands at index 2, after the existing 30. The
     * list must not be null.
     */
    public void insertSorted(List<FileInfo2> list, FileInfo2 item) {   
        if(list.size() == 0){   
            list.add(item);   
            return;   
        }else{   
            int i=0;
            for(FileInfo2 temp : list){
            	if(item.getTime() > temp.getTime()){   
                    break;   
                }
            	i ++;
            }
            list.add(i,item);
        }   
    }
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement FileSelListener; otherwise attaching throws a RuntimeException.
		if(context instanceof FileSelListener){
			fileSelListener = (FileSelListener)context;
		}else{
			throw new RuntimeException(context.toString() + " must implement FileSelListener");
        }
	}
	
    @Override
    public void onDetach() {
        super.onDetach();
        // With the host cleared, tabClickListener must not run until the fragment is attached
        // again.
        fileSelListener = null;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	// Rebinds every row when the fragment is shown again; does nothing before refreshList has
    	// created the adapter.
    	if(!hidden && adapter != null){
    		adapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Picks the list for currentType. The first call also sets a vertical layout manager and
     * creates the adapter with tabClickListener and the host's current selection; later calls swap
     * the list into the existing adapter and redraw. currentType must be 1 to 5, since no other
     * value creates an adapter.
     */
    private void refreshList(){
    	if(adapter == null){
    		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        	layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        	recyclerView.setLayoutManager(layoutManager);
        	if(currentType == 1){
        		adapter = new FileListAdapter(getActivity(),wordFiles, false);
        	}else if(currentType == 2){
        		adapter = new FileListAdapter(getActivity(),excelFiles, false);
        	}else if(currentType == 3){
        		adapter = new FileListAdapter(getActivity(),pptFiles, false);
        	}else if(currentType == 4){
        		adapter = new FileListAdapter(getActivity(),pdfFiles, false);
        	}else if(currentType == 5){
        		adapter = new FileListAdapter(getActivity(),otherFiles, false);
        	}
        	adapter.setSelectClickListener(tabClickListener);
        	adapter.setSelectedFiles(fileSelListener.getsels());
        	recyclerView.setAdapter(adapter);
    	}else{
    		if(currentType == 1){
    			adapter.setFiles(wordFiles);
        	}else if(currentType == 2){
        		adapter.setFiles(excelFiles);
        	}else if(currentType == 3){
        		adapter.setFiles(pptFiles);
        	}else if(currentType == 4){
        		adapter.setFiles(pdfFiles);
        	}else if(currentType == 5){
        		adapter.setFiles(otherFiles);
        	}
            adapter.notifyDataSetChanged();
    	}
        // An empty tab shows the placeholder and hides the list with INVISIBLE; otherwise the
        // placeholder is removed with GONE.
        if(adapter.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Each tab header gets its own listener with the same steps: ignore a click on the current
     * tab, set currentType, give the chosen tab's text the highlight color and the rest the shared
     * inactive color, show only its underline image, then call refreshList.
     */
    private void bindTabListeners(){
    	wordLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A click on the tab already shown returns early, so the list is not reloaded.
				if(currentType == 1){
					return;
				}
				currentType = 1;
                wordText.setTextColor(0xFF28B7AD);
                excelText.setTextColor(0xFF999999);
                pptText.setTextColor(0xFF999999);
                pdfText.setTextColor(0xFF999999);
                otherText.setTextColor(0xFF999999);
                wordLine.setVisibility(View.VISIBLE);
                excelLine.setVisibility(View.GONE);
                pptLine.setVisibility(View.GONE);
                pdfLine.setVisibility(View.GONE);
                otherLine.setVisibility(View.GONE);
                refreshList();
			}
		});
    	excelLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(currentType == 2){
					return;
				}
				currentType = 2;
                wordText.setTextColor(0xFF999999);
                excelText.setTextColor(0xFF28B7AD);
                pptText.setTextColor(0xFF999999);
                pdfText.setTextColor(0xFF999999);
                otherText.setTextColor(0xFF999999);
                wordLine.setVisibility(View.GONE);
                excelLine.setVisibility(View.VISIBLE);
                pptLine.setVisibility(View.GONE);
                pdfLine.setVisibility(View.GONE);
                otherLine.setVisibility(View.GONE);
                refreshList();
			}
		});
    	pptLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(currentType == 3){
					return;
				}
				currentType = 3;
                wordText.setTextColor(0xFF999999);
                excelText.setTextColor(0xFF999999);
                pptText.setTextColor(0xFF28B7AD);
                pdfText.setTextColor(0xFF999999);
                otherText.setTextColor(0xFF999999);
                wordLine.setVisibility(View.GONE);
                excelLine.setVisibility(View.GONE);
                pptLine.setVisibility(View.VISIBLE);
                pdfLine.setVisibility(View.GONE);
                otherLine.setVisibility(View.GONE);
                refreshList();
			}
		});
    	pdfLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(currentType == 4){
					return;
				}
				currentType = 4;
                wordText.setTextColor(0xFF999999);
                excelText.setTextColor(0xFF999999);
                pptText.setTextColor(0xFF999999);
                pdfText.setTextColor(0xFF28B7AD);
                otherText.setTextColor(0xFF999999);
                wordLine.setVisibility(View.GONE);
                excelLine.setVisibility(View.GONE);
                pptLine.setVisibility(View.GONE);
                pdfLine.setVisibility(View.VISIBLE);
                otherLine.setVisibility(View.GONE);
                refreshList();
			}
		});
    	otherLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(currentType == 5){
					return;
				}
				currentType = 5;
                wordText.setTextColor(0xFF999999);
                excelText.setTextColor(0xFF999999);
                pptText.setTextColor(0xFF999999);
                pdfText.setTextColor(0xFF999999);
                otherText.setTextColor(0xFF28B7AD);
                wordLine.setVisibility(View.GONE);
                excelLine.setVisibility(View.GONE);
                pptLine.setVisibility(View.GONE);
                pdfLine.setVisibility(View.GONE);
                otherLine.setVisibility(View.VISIBLE);
                refreshList();
			}
		});
    }
    
    /**
     * Toggles one file in the host's selection, matching existing selections by path. The clicked
     * view is cast to ImageView and its tag to FileInfo2, so the adapter must attach this listener
     * to an ImageView tagged with its row's FileInfo2.
     */
    private OnClickListener tabClickListener = new OnClickListener(){
		@Override
		public void onClick(View view) {
    		FileInfo2 finfo = (FileInfo2)view.getTag();
    		long maxFileSize = fileSelListener.getMaxFileSize();
    		int maxFileNum = fileSelListener.getMaxFileNum();
    		List<FileInfo2> seledFiles = fileSelListener.getsels();
    		boolean sel = false;
    		if(seledFiles != null && seledFiles.size() > 0){
    			for(FileInfo2 finfo2 : seledFiles){
    				if(finfo2.getPath().equals(finfo.getPath())){
    					sel = true;
    					break;
    				}
    			}
    		}
    		ImageView im = (ImageView)view;
    		// Removing a selection is never limited. Adding one checks the count before the size,
    		// and either limit reports to the host and returns with icon and selection unchanged.
    		// Example: with maxFileNum 9 and 9 selected, aboveMaxFilenum fires even for a small
    		// file; a file of exactly maxFileSize bytes passes, as the test is strictly greater.
    		if(sel){
    			im.setImageResource(R.drawable.file_icon_nor);
    		}else{
    			if(fileSelListener.getSeledNum() >= maxFileNum){
    				fileSelListener.aboveMaxFilenum();
        			return;
    			}
    			if(finfo.getFileSize() > maxFileSize){
    				fileSelListener.aboveMaxFileSize();
        			return;
    			}
    			im.setImageResource(R.drawable.file_icon_sel);
    		}
    		// The host receives the new state, the opposite of what the path match found; the icon
    		// was already updated above.
    		fileSelListener.setsel(finfo, !sel);
		}    	
    };
}
