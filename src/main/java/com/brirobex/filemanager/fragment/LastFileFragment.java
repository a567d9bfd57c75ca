/*
 * Lists previously recorded files for the user id passed as the "myuid" argument and lets the user
 * toggle them into a selection kept by the host activity. onActivityCreated starts LoadFilesTask.
 * Its background step reads SentFileDb records, keeps those whose file exists and fills the files
 * field. Its post-execute step then calls refreshList on the UI thread to build or update the
 * adapter. Row clicks reach itemClickListener, which reads and changes the selection only through
 * the FileSelListener host set in onAttach.
 */
package com.brirobex.filemanager.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import java.util.List;

public class LastFileFragment extends Fragment{

    private String uid;
	private RecyclerView recyclerView;
    private View emptyView;
	private List<FileInfo2> files;
    private FileListAdapter adapter;
    private FileSelListener fileSelListener;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        uid = b.getString("myuid");
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.file_fragment_last, container, false);
		recyclerView = (RecyclerView)v.findViewById(R.id.recyclerview);
        emptyView = v.findViewById(R.id.emptylay);
		return v;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	new LoadFilesTask().execute();
    }
    
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement FileSelListener; any other host makes attaching throw a
		// RuntimeException.
		if(context instanceof FileSelListener){
			fileSelListener = (FileSelListener)context;
		}else{
			throw new RuntimeException(context.toString() + " must implement FileSelListener");
        }
	}
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host here lets onPostExecute skip its update once the fragment has been
        // detached.
        fileSelListener = null;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	if(!hidden && adapter != null){
    		adapter.notifyDataSetChanged();
    	}
    }
    
    private void refreshList(){
    	// The first call sets a vertical layout manager and creates the adapter around files, with
    	// itemClickListener and the host's current selection; later calls swap the list into the
    	// existing adapter and redraw.
    	if(adapter == null){
    		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        	layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        	recyclerView.setLayoutManager(layoutManager);

        	adapter = new FileListAdapter(getActivity(),files, true);
        	adapter.setSelectClickListener(itemClickListener);
        	adapter.setSelectedFiles(fileSelListener.getsels());
        	recyclerView.setAdapter(adapter);
    	}else{
    		adapter.setFiles(files);
            adapter.notifyDataSetChanged();
    	}
        if(adapter.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The clicked view is cast to ImageView and its tag to FileInfo2, so the adapter must attach
     * this listener to an ImageView tagged with its row's FileInfo2.
     */
    private OnClickListener itemClickListener = new OnClickListener(){
		@Override
		public void onClick(View view) {
    		FileInfo2 finfo = (FileInfo2)view.getTag();
    		long maxFileSize = fileSelListener.getMaxFileSize();
    		int maxFileNum = fileSelListener.getMaxFileNum();
    		List<FileInfo2> seledFiles = fileSelListener.getsels();
    		boolean sel = false;
    		// A selection is matched by path, not by name only.
    		if(seledFiles != null && seledFiles.size() > 0){
    			for(FileInfo2 finfo2 : seledFiles){
    				if(finfo2.getPath().equals(finfo.getPath())){
    					sel = true;
    					break;
    				}
    			}
    		}
    		ImageView im = (ImageView)view;
    		// Deselecting is never limited. Selecting checks the count before the size, and either
    		// limit reports to the host and returns with the icon and selection unchanged.
    		// Example: with maxFileNum 9 and 9 selected, aboveMaxFilenum fires even for a tiny
    		// file; a file of exactly maxFileSize bytes passes because the test is strictly
    		// greater.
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
    		fileSelListener.setsel(finfo, !sel);
		}    	
    };
    
    private class LoadFilesTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			loadFiles();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fragment may have been detached or lost its activity while loading, and
			// refreshing then would dereference a null host.
			if(fileSelListener == null || getActivity() == null){
				return;
			}
			onLoadFinished(result);
		}
    	
    	private void loadFiles(){
    		ArrayList<FileRecord> allFile = SentFileDb.getInstance(getActivity(), uid).queryFiles(true, uid);
            if(allFile != null && allFile.size() > 0){
            	String workDir = FileUtils2.getDingWorkDir(getActivity(), uid);
            	if(files == null){
            		files = new ArrayList<FileInfo2>();
            	}
            	Calendar c = Calendar.getInstance();
            	int year = c.get(Calendar.YEAR);
            	for(FileRecord temp : allFile){
            		String realPath = temp.getPath();
            		boolean hasLocal = false;
            		File file = null;
            		// A leading slash marks an absolute path used as stored; any other path is
            		// relative, so "docs/a.pdf" becomes workDir/docs/a.pdf.
            		if(realPath.startsWith("/")){
            			file = new File(realPath);
            		}else{
            			// relative paths are resolved against the work directory
            			hasLocal = true;
            			file = new File(workDir, temp.getPath());
            		}
            		if(file.exists()){
                		FileInfo2 finfo = new FileInfo2();
                		String realName = file.getName();
                		// Relative entries take name and absolute path from the resolved File;
                		// absolute entries keep the stored path and take the text after its last
                		// slash as name, so "/sdcard/x/b.doc" gives "b.doc". The time comes from
                		// the record, not the file.
                		if(hasLocal){
                			finfo.setName(realName);
                			finfo.setPath(file.getAbsolutePath());
                		}else{
                			int index = realPath.lastIndexOf('/');
                			String name = realPath.substring(index + 1);
                			finfo.setPath(realPath);
                			finfo.setName(name);
                		}
                		long time = temp.getTime();
                		finfo.setTime(time);
                		finfo.setTimeStr(DateUtils2.formatDateRelative(time, String.valueOf(year)));
                		long lt = file.length();
                		finfo.setFileSizeStr(FileUtils2.formatFileSize(lt));
                		finfo.setFileSize(lt);
                		files.add(finfo);
            		}
            	}
            }
    	}
    	
    	protected void onLoadFinished(Void result){
    		refreshList();
    	}
    }
}
