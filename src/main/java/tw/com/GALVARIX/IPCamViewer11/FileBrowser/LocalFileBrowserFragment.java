/*
 * Shows the photos and videos found in the app's directory as a grid and lets the user open, share
 * or delete them through a long-press multiple selection. LoadFileListTask runs on the fragment's
 * thread pool on every resume and after a delete; it empties the shared mFileList first and
 * refills it when the scan ends, and the adapter draws from that same list. For each row the
 * adapter starts a thumbnail task and a duration task and tracks both, so a data change or a
 * recycled row cancels them. Selection lives in the grid, in the static mSelectMap and in the
 * static setcheck flag, which getView reads so it does not rebind rows while the user checks
 * items. The Back key, the back button and the album button leave by popping the back stack and
 * starting another fragment or task.
 */
package tw.com.GALVARIX.IPCamViewer11.FileBrowser;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;

import tw.com.GALVARIX.IPCamViewer11.FileBrowser.Model.FileBrowserModel;
import tw.com.GALVARIX.IPCamViewer11.FileBrowser.Model.FileNode;
import tw.com.GALVARIX.IPCamViewer11.MainActivity;
import tw.com.GALVARIX.IPCamViewer11.R;
import tw.com.GALVARIX.IPCamViewer11.Viewer.Checkurl;

public class LocalFileBrowserFragment extends Fragment implements AbsListView.MultiChoiceModeListener {
	/**
	 * Set in onAttach; being static, it holds the activity most recently attached to any instance.
	 */
	public static Activity mActivity;
	public static ViewTag mmviewTag;
	private GridView fileListView;
	private LocalFileListAdapter mFileListAdapter;
	/**
	 * Handed to the adapter by reference, so the load task, the adapter and the click handlers all
	 * index this one list by grid position.
	 */
	private ArrayList<FileNode> mFileList = new ArrayList<FileNode>();	
	/**
	 * Set in onCreateView and passed to Checkurl by addStreamFragment.
	 */
	public static Activity activity;
	/**
	 * Its title shows the file count once a load finishes.
	 */
	private static ActionBar bar;
	/**
	 * Built once per view and reused for every delete; shown when a delete is confirmed and hidden
	 * by setWaitingIndicator when the reload that follows ends while the fragment is visible.
	 */
	public static ProgressDialog deleteDialog;
	private ImageButton BackButton;
	private ImageButton DeleteButton;
	private ImageButton camera_album;
	private ImageButton share_mode;
	public static Handler mHandler;
	public static boolean multiple_select = false;
	private TextView mActionText;
	/**
	 * Index of the select-all item within the action menu, used by onPrepareActionMode.
	 */
	private static final int MENU_SELECT_ALL = 0;
	private static final String TAG = "LocalFileBrowserFragment";
	public static MenuItem select_item;
	private static int[] temp_position= new int[100];
	/**
	 * Replaced by a new instance each time a load starts, because an AsyncTask can run only once;
	 * callers cancel the old one through this field.
	 */
	public static LoadFileListTask loadfilelistTask;
	/**
	 * Built again in each onCreateView; every list load runs on it.
	 */
	public static Executor threadpoolexecutor ;
	/**
	 * True from the first checked-state change until the selection ends, a resume or onDestroy;
	 * while true, getView keeps rows that already show their file.
	 */
	public static boolean setcheck = false ;
	/**
	 * Grid position to checked state, written by onItemCheckedStateChanged and select-all and read
	 * by getView to draw each row's check mark; a missing key counts as unchecked. Being static,
	 * it outlives the fragment instance.
	 */
	private static Map<Integer,Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.local_browser, container, false);
		mHandler = new Handler();
		activity = getActivity();
		
		Log.d(TAG, "onCreateView---activity = " + activity);
		bar = getActivity().getActionBar();
		bar.show();
		bar.setDisplayShowHomeEnabled(false);
		// Never executed; it only gives onResume and the button handlers a non-null task to cancel
		// before the first real load.
		loadfilelistTask = new LoadFileListTask();
		DeleteButton = (ImageButton)view.findViewById(R.id.DeleteButton);
		// The adapter needs its context from GridAdapter before the grid asks for rows, since
		// getView passes mContext to every ViewTag.
		mFileListAdapter = new LocalFileListAdapter(inflater, mFileList);
		mFileListAdapter.GridAdapter(getActivity());
		String actionbarTitle = getActivity().getResources().getString(R.string.label_file_browser);
		deleteDialog = new ProgressDialog(getActivity());
		deleteDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		deleteDialog.setMessage(getResources().getString(R.string.delete_dialog));
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Up to 60 threads start before tasks wait in the queue; the queue holds 80, and only when
        // it is full are more threads added, up to 80.
        threadpoolexecutor = new ThreadPoolExecutor(60,                       // 核心池
				80, 												// 最大池
				10, 												// 线程池中超过corePoolSize數目的空閒線程最大存活時間；可以allowCoreThreadTimeOut(true)使得核心线程有效时间
				TimeUnit.SECONDS, 									//时间单位
				new LinkedBlockingQueue<Runnable>(80)); 
        // Idle core threads end too, so the pool of a closed screen leaves no thread behind.
        ((ThreadPoolExecutor) threadpoolexecutor).allowCoreThreadTimeOut(true);
        // A display wider than tall, such as 1920 by 1080, counts as wide and gets 6 columns; 1080
        // by 1920 gets 4.
        Boolean isWideScreen = false;
        if(display.getWidth()>display.getHeight())
        {
        	isWideScreen = true;
        
        }else
        {
        	isWideScreen = false;
        }
       
		fileListView = (GridView)view.findViewById(R.id.browserList);
		// A long press starts an action mode with this fragment as its listener, so the
		// MultiChoiceModeListener callbacks below run the selection bar.
		fileListView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		fileListView.setMultiChoiceModeListener(this);
		fileListView.setGravity(Gravity.CENTER);
		if(isWideScreen)
		{
			 fileListView.setNumColumns(6);
			
		}	
		else
		{
			 fileListView.setNumColumns(4);
		}
			// The root view must be focusable and focused, or the key listener below gets no
			// events.
			view.setFocusableInTouchMode(true);
		   	view.requestFocus();
			view.setOnKeyListener(new View.OnKeyListener() {
		            @Override
		            public boolean onKey( View v, int keyCode, KeyEvent event ) {
		            	
		            	// Only non-down actions pass, so one press of Back is handled once, on
		            	// release. With items checked, Back only clears the selection; with none,
		            	// it pops this fragment and runs Checkurl. Returning true consumes the
		            	// key.
		            	if( event.getAction() != KeyEvent.ACTION_DOWN ) {
		    				
		    				  switch( keyCode ) {
		    				    case KeyEvent.KEYCODE_BACK:
		    				    	if(fileListView.getCheckedItemCount() != 0)
		    						{
		    							onDestroyActionMode(null);
		    							
		    						}
		    				    	else if(fileListView.getCheckedItemCount() == 0)
									{
		    				    		closefragment();
		    							addStreamFragment();									
									}
		    				      return true;
		    				  }
		    				}

		            return false;
		            }
		        });	
					getActivity().getRequestedOrientation();
					
					camera_album = (ImageButton)view.findViewById(R.id.camera_album);
					// Clears the selection, cancels the list load, pops this fragment and then
					// adds a FileBrowserFragment built with null arguments.
					camera_album.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v) {	
									
									onDestroyActionMode(null);
								
									loadfilelistTask.cancel(true);
									closefragment();
									Fragment fragment = FileBrowserFragment.newInstance(null, null, null);
									MainActivity.addFragment(LocalFileBrowserFragment.this, fragment);
								}
								
							});
		fileListView.setAdapter(mFileListAdapter);  
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {					
				
				// The adapter shows mFileList in order, so the grid position is also the list
				// index.
				FileNode fileNode = mFileList.get(position);									
				
					if (fileNode != null) {
						String name = fileNode.mName.substring(fileNode.mName
								.lastIndexOf("/") + 1);
						File file = new File(fileNode.mName);

						Intent intent = new Intent(Intent.ACTION_VIEW);

						// The MIME type follows the format set by the load task, which assigns
						// only jpeg, avi and mov; mov also covers .3gp files, and both open as
						// video/3gp through a file URI.
						if(fileNode.mFormat  == FileNode.Format.mov || fileNode.mFormat  == FileNode.Format.MOV){
							intent.setDataAndType(Uri.fromFile(file), "video/3gp");
							startActivity(intent);
						
						} else if(fileNode.mFormat  == FileNode.Format.avi)
						{
							intent.setDataAndType(Uri.fromFile(file), "video/avi");
							startActivity(intent);
						}
						else if(fileNode.mFormat  == FileNode.Format.jpeg)
						{
							intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
							startActivity(intent);
						}
					
				}
			}
		});
		share_mode = (ImageButton)view.findViewById(R.id.share_mode);
		share_mode.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{	
						// The checked positions can hold false entries for items that were
						// unchecked, hence the valueAt test; each true position adds one file URI,
						// and all of them go out in one ACTION_SEND_MULTIPLE intent through a
						// chooser.
						if (fileListView.getCheckedItemCount() != 0) {
							ArrayList<Uri> MultiUri = new ArrayList<Uri>();
							    SparseBooleanArray checkedItems = fileListView
									.getCheckedItemPositions();							
							if (checkedItems != null) {
								  for (int i=0; i < checkedItems.size(); i++) {
									   if (checkedItems.valueAt(i) == true) {
										   int temp_position = checkedItems
													.keyAt(i);
											final FileNode fileNode = mFileList
													.get(temp_position);
											File file = new File(fileNode.mName);																		
											final Uri tempUri = Uri.fromFile(file);	
											Log.i(TAG,"Uri.fromFile(file);"+Uri.fromFile(file));
									        MultiUri.add(tempUri);
									  }
								 }
								Intent shareIntent = new Intent();
								shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);						
								shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, MultiUri);																
								shareIntent.setType("*/*");
								startActivity(Intent.createChooser(shareIntent, "Share to.."));
							}	
							
							
						}
						else if (fileListView.getCheckedItemCount() == 0)
						{
							// With nothing checked, only a dialog with a single dismiss button
							// appears.
							final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
							alertDialog.setTitle(R.string.No_select_item);
							alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,view.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							alertDialog.show();
							
						}
					}
					
				});
		DeleteButton = (ImageButton)view.findViewById(R.id.DeleteButton);		
		DeleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {						
					if (fileListView.getCheckedItemCount() != 0) {
						
							final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
							// The title carries the number of checked items, filled in by
							// DialogString.
							alertDialog.setTitle(DialogString(fileListView.getCheckedItemCount()));						
							alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,view.getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
								// Runs on the UI thread: shows the spinner, deletes the file of
								// each checked position, then clears the selection and reloads;
								// the spinner goes away when that reload finishes.
								public void onClick(DialogInterface dialog, int id) {
									deleteDialog.show();
									SparseBooleanArray checkedItems = fileListView
											.getCheckedItemPositions();
									Log.i(TAG,"checkedItems = "+checkedItems);
									if (checkedItems != null) {
								  for (int i=0; i < checkedItems.size(); i++) {
									   if (checkedItems.valueAt(i) == true) {
										   int temp_position = checkedItems
													.keyAt(i);
											final FileNode fileNode = mFileList
													.get(temp_position);										
										
											File file = new File(
													fileNode.mName);
											Log.i(TAG,"file = "+file);
											Log.i(TAG,"fileNode.mName = "+fileNode.mName);
											Log.i(TAG,"fileNode = "+fileNode);
											file.delete();	
											
								  }
							}	
						
							}
														// The selection is cleared before the reload because
														// the old positions no longer match the list once
														// files are gone.
														onDestroyActionMode(null);
														setcheck = false ;
														(loadfilelistTask = new LoadFileListTask()).executeOnExecutor(threadpoolexecutor);
							}
							});
							alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,view.getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							alertDialog.show();
					} else if (fileListView.getCheckedItemCount() == 0) {
						

					final AlertDialog alertDialog = new AlertDialog.Builder(
							getActivity()).create();
					alertDialog.setTitle(R.string.No_select_item);
					alertDialog.setButton(
							DialogInterface.BUTTON_NEUTRAL,
							view.getResources().getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
					alertDialog.show();

				}
						
				}
			
		});
		BackButton = (ImageButton)view.findViewById(R.id.BackButton);
		BackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The load is cancelled whichever branch follows, so a scan does not go on after
				// the screen is left.
				loadfilelistTask.cancel(true);
				if(fileListView.getCheckedItemCount() != 0)
				{
					onDestroyActionMode(null);
					
				}
		    	else if(fileListView.getCheckedItemCount() == 0)
				{
		    		closefragment();
					addStreamFragment();
					
				}	
				}
		
		});
		
		return view;
	}
	 /**
	  * Only a change of state reaches the indicator; setting the same value twice does nothing.
	  */
	 private void setWaitingState(boolean waiting) {
	        if (mWaitingState != waiting) {
	            mWaitingState = waiting;
	            setWaitingIndicator(mWaitingState, mWaitingVisible);

	        }
	    }
	/**
	 * Does nothing while hidden, between onPause and the next onStart or onResume;
	 * restoreWaitingIndicator later replays the saved state. When waiting ends, the bar title
	 * shows the file count, for example 12 files give Phone_File formatted with 12, and the delete
	 * spinner is hidden.
	 */
	private void setWaitingIndicator(boolean waiting, boolean visible) {
		
        if (!visible) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.setProgressBarIndeterminate(true);
            activity.setProgressBarIndeterminateVisibility(waiting);
            if(waiting==false){            	
            	  bar.setTitle(getTotalcount(mFileList.size()));
                deleteDialog.hide();
            }
        }
    }

    /**
     * Passes visible as true explicitly so one final update still runs: the spinner stops, the
     * title is set and the delete dialog hides; after that, calls are ignored until the indicator
     * is restored.
     */
    private void clearWaitingIndicator() {
        mWaitingVisible = false;
        setWaitingIndicator(false, true);
    }

    /**
     * Show the waiting indicator.  Needed in case we're invisible and want to show the
     * indicator later.
     */
    private void restoreWaitingIndicator() {
        mWaitingVisible = true;
        setWaitingIndicator(mWaitingState, true);
    }
 
	/**
	 * Whether a list load is running.
	 */
	private boolean mWaitingState = false;
    /**
     * Whether the fragment is between onStart or onResume and onPause.
     */
    private boolean mWaitingVisible = false;
    
    /**
     * onPreExecute on the UI thread empties the shared list so the grid clears at once;
     * doInBackground builds a separate list without touching mFileList; onPostExecute merges it on
     * the UI thread. A cancelled task gets onCancelled instead of onPostExecute, so a superseded
     * scan adds nothing.
     */
    private class LoadFileListTask extends AsyncTask<Integer,Integer,ArrayList<FileNode>>
	{
    
	@Override
		protected void onPreExecute() {	
			setWaitingState(true);
			// The adapter's notifyDataSetChanged also cancels every running thumbnail and duration
			// task.
			mFileList.clear();
			mFileListAdapter.notifyDataSetChanged();
			Log.i(TAG,"pre execute");
			
 			super.onPreExecute();
		}
    @Override
    protected ArrayList<FileNode> doInBackground(Integer... params) {		
    	Log.i(TAG,"localfragment----LoadFileListTask-----isCancelled()"+isCancelled());
			Log.i(TAG,"background");
			File directory = MainActivity.getAppDir();
			Log.i(TAG,"get app dir");
			File[] files = directory.listFiles();
			Log.i(TAG,"list file");
			
			ArrayList<FileNode> fileList = new ArrayList<FileNode>();
			// listFiles returns null if the app directory is missing or cannot be read; the list
			// is then empty.
			for (File file : files != null ? files : new File[0]) {
				String name = file.getName();
				// Without a dot, lastIndexOf gives -1 and the whole name becomes the extension:
				// "clip.MOV" gives "MOV" and maps to mov, while "README" gives "README" and stays
				// Format.all.
				String ext = name.substring(name.lastIndexOf(".") + 1);
				// Yields "rw", "r", "w" or an empty string.
				String attr = (file.canRead() ? "r" : "") + (file.canWrite() ? "w" : "");
				long size = file.length();
				 // Locale.US keeps the digits and separators of the year-month-day hour:minute
				 // pattern the same on every device.
				 String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(file.lastModified()));
				 FileNode.Format format = FileNode.Format.all;
				 if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg"))
					 format = FileNode.Format.jpeg;
				 else if (ext.equalsIgnoreCase("avi"))
					 format = FileNode.Format.avi;
				 else if (ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("3gp"))
					 format = FileNode.Format.mov;
				 	// Only recognised extensions become nodes; a node the model rejects is skipped
				 	// after printing its stack trace.
				 	if (format != FileNode.Format.all){
				 		try {
					 		FileNode fileNode = new FileNode(file.getPath(), format, (int) size,attr, time);
					 		fileList.add(fileNode);
				 		} catch (FileBrowserModel.ModelException e) {
				 			e.printStackTrace();
				 			}
				 
				 	}
			}

			Log.i(TAG,"file parsed");
			return fileList;
    }
		
		@Override
		protected void onPostExecute(ArrayList<FileNode> result) {
			Log.i(TAG,"post exec");
			// Appends rather than replacing the list, since onPreExecute already emptied it and
			// the adapter keeps the same reference.
			mFileList.addAll(result);				
			mFileListAdapter.notifyDataSetChanged();
			setWaitingState(false);
			super.onPostExecute(result);					
		}
	}
    /**
     * Binds grid rows from the shared list and keeps each running row task in a list so all of
     * them can be cancelled together.
     */
    public class LocalFileListAdapter extends BaseAdapter
    {
    	private static final String TAG = "LocalFileBrowserFragment";
    	// keep the data ref
    	private ArrayList<FileNode> mFileList;
    	private LayoutInflater mInflater;
    	private Context mContext;
    	/**
    	 * Tasks join these lists in their onPreExecute and leave them in onPostExecute or when
    	 * their row is recycled.
    	 */
    	private List<ExtractThumbnail> thumbnailTaskList = new LinkedList<ExtractThumbnail>();
    	private List<GetVideoBackground> VideoBackgroundTaskList = new LinkedList<GetVideoBackground>();
    	public LocalFileListAdapter(LayoutInflater inflater, ArrayList<FileNode> fileList)
    	{
    		mInflater = inflater;
    		mFileList = fileList;
    	}
    	public void GridAdapter(Context ctx)
    	{
    		mContext = ctx;
    	}
    	@Override
		public int getCount() {
			// A null list gives an empty grid.
			return mFileList == null ? 0 : mFileList.size();
    	}
    	@Override
		public Object getItem(int position) {
			return mFileList == null ? null : mFileList.get(position);
    	}
    	@Override
		public long getItemId(int position) {
			return position;
		}
    	@Override
    	public void notifyDataSetChanged(){
    		
    		  for(ExtractThumbnail task : thumbnailTaskList){
    			 
    	            task.cancel(true);
    	    
    	        }
    		    thumbnailTaskList.clear();
    		    	    for(GetVideoBackground task : VideoBackgroundTaskList){
    			 
    	            task.cancel(true);
    	    
    	        }
    		  VideoBackgroundTaskList.clear();
    		    super.notifyDataSetChanged();
    		   
    	}
    	  /**
    	   * The same cancellation without a redraw; closefragment calls it before leaving the
    	   * screen.
    	   */
    	  public void StopGetThumbnail()
	        {
	        	 for(ExtractThumbnail task : thumbnailTaskList){	    			 
		             if(task != null)
		            	 task.cancel(true);
		    
		         }
			    thumbnailTaskList.clear();
			    for(GetVideoBackground task : VideoBackgroundTaskList){	    			 
		             if(task != null)
		            	 task.cancel(true);
		    
		       }
		    VideoBackgroundTaskList.clear();
	        }
    	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    		
    		ViewTag viewTag;
    		// A new row is inflated and its views gathered in a ViewTag, stored as the view's tag
    		// for reuse.
    		if(convertView == null)
    		{	  		
    			Log.i(TAG,"getView---convertView = "+convertView);
    			convertView = mInflater.inflate(R.layout.filelist_row, null);
    			TextView fileListName = (TextView)convertView.findViewById(R.id.fileListName);
    			fileListName.setSelected(true);
    			viewTag = new ViewTag(mContext, 
    					(ImageView)convertView.findViewById(R.id.fileListThumbnail),
    					(ImageView)convertView.findViewById(R.id.select),
    					mFileList.get(position),
    					fileListName,
			    		(TextView)convertView.findViewById(R.id.fileListSize),
			    		(ImageView)convertView.findViewById(R.id.video_layout),
			    		(TextView)convertView.findViewById(R.id.fileVideolength),
			    		(TextView)convertView.findViewById(R.id.fileTime)
    				);
    			convertView.setTag(viewTag);
    			}
    		else 
    		{
    			Log.i(TAG,"getView---convertView =  = "+convertView);
    			// A recycled row cancels its old tasks with cancel(false): a running background
    			// step may finish, but its onPostExecute is skipped, so a result for the previous
    			// file never lands in this row.
    			viewTag = (ViewTag)convertView.getTag();
    			if(viewTag.mThumbnailTask != null)
    			{
    				viewTag.mThumbnailTask.cancel(false);
    				thumbnailTaskList.remove(viewTag.mThumbnailTask);
    				viewTag.mThumbnailTask = null;
    			}
    			if(viewTag.GetVideoBackground != null)
    			{
    				viewTag.GetVideoBackground.cancel(false);
    				VideoBackgroundTaskList.remove(viewTag.GetVideoBackground);
    				viewTag.GetVideoBackground = null;
    			}
    		}
            Log.i(TAG,"setcheck11111 = "+setcheck);
            FileNode fileNode = mFileList.get(position);
            // The name after the last "/"; a path without "/" keeps the whole string.
            String filename = fileNode.mName.substring(fileNode.mName.lastIndexOf("/")+1);

    			// setcheck is true while the user is changing the selection; a row that already
    			// shows this file then keeps its thumbnail, text and node instead of starting new
    			// tasks and rebinding.
    			boolean rebind = setcheck == false || !filename.equals(viewTag.mFilename.getText().toString());
    			if(rebind)
    			{
    				// The node is bound before the tasks start, so they read this row's new file.
    				viewTag.mFileNode = fileNode;
    				viewTag.mThumbnailTask = new ExtractThumbnail();
    				// SERIAL_EXECUTOR runs these tasks one at a time in start order, and their
    				// results are applied later in onPostExecute on the UI thread, after the
    				// placeholder icon below is set.
    				viewTag.mThumbnailTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, viewTag);
    				
    				viewTag.GetVideoBackground = new GetVideoBackground();
    				viewTag.GetVideoBackground.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, viewTag);
    				
    				viewTag.mFilename.setText(filename);
    				viewTag.setSize(viewTag.mFileNode.mSize);
    				viewTag.mTime.setText(viewTag.mFileNode.mTime);
    			}
    					
		    		// The first three characters of the displayed name choose the placeholder
		    		// icon of a rebound row; a name shorter than three characters throws here.
		    		String FileType = (viewTag.mFilename.getText()).toString().substring(0, 3);

		    		// contains is case-sensitive and checks the whole name, including its "FIL"
		    		// prefix: "FIL123R.MOV" gets the rear logo, while "FIL123.MOV" has no R but
		    		// its own prefix holds an F, so it gets type_all. A decoded thumbnail later
		    		// replaces either icon.
		    		if(rebind && FileType.equals("FIL"))
				    	{
				    		if(filename.contains("R"))
				    		{
								viewTag.mThumbnail.setImageResource(R.drawable.logo_rear);
				    		}
				    		else if(filename.contains("F"))
				    		{
								viewTag.mThumbnail.setImageResource(R.drawable.type_all);
				    		}
				    	}
		    		
		    		else if(rebind && FileType.equals("IMG"))
		    		{
		    			if(filename.contains("R"))
			    		{
			    			viewTag.mThumbnail.setImageResource(R.drawable.jpglogo_rear);
			    		}
			    		else if(filename.contains("F"))
			    		{
			    			viewTag.mThumbnail.setImageResource(R.drawable.jpglogo);
			    		}
		    		}
		    	
    				// Runs for every row, rebound or not, so check marks follow mSelectMap even
    				// while setcheck holds the rest of the row.
    				viewTag.setChecked((mSelectMap.get(position) == null) ? false
    						: mSelectMap.get(position));	    		
		    		
				    	Log.i(TAG,"mSelectMap.get(position) = "+(mSelectMap.get(position)));
    		return convertView; 
    	}
    	/**
    	 * Decodes twice: first only the bounds, then a sampled image cut to 64 by 64. If
    	 * BitmapFactory cannot decode the file, as with a video, it asks libVLC for a 64 by 64
    	 * frame; the result is null if both fail.
    	 */
    	private class ExtractThumbnail extends AsyncTask<ViewTag, Integer, Bitmap>
    	{
    		ViewTag mViewTag;
    		@Override
    		protected void onPreExecute() {
    			
    			thumbnailTaskList.add(this);
    			super.onPreExecute();
    		}
    		@Override
    		protected Bitmap doInBackground(ViewTag... params) {	 				
    		// Kept on the task so onPostExecute can write into the same row.
    		mViewTag = params[0];		    
    		
			int imageHeight;
			int imageWidth;
			Bitmap bitmap;
			BitmapFactory.Options options;
			options = new BitmapFactory.Options();
			// With inJustDecodeBounds the first decode returns no bitmap and only fills outWidth
			// and outHeight; for a file it cannot read, both stay -1.
			options.inJustDecodeBounds = true;
			options.inDither = false;
			options.inScaled = false;
			Log.i(TAG,"mViewTag.mFileNode.mName = "+mViewTag.mFileNode.mName);
	      	bitmap = BitmapFactory.decodeFile(mViewTag.mFileNode.mName,options);
				int scaleFactor=0;
				int requestedHeight = 64;
				int requestedWidth = 64;
				imageHeight = options.outHeight;
				imageWidth = options.outWidth;
				options.inJustDecodeBounds = false;
				// largest sample size that keeps both sides above the requested size
				do {
				    // For 1920 by 1080: at 16, 1080/16 is 67 and 1920/16 is 120, both above 64; at
				    // 17, 1080/17 is 63, so the loop stops and the factor drops to 16, giving
				    // about 120 by 67. With -1 bounds the loop stops at 1 and the factor becomes
				    // 0, which the decoder treats as 1.
				    scaleFactor++;
			    } while (imageHeight / scaleFactor > requestedHeight
			            && imageWidth / scaleFactor > requestedWidth);
			    scaleFactor--;
			    options.inSampleSize = scaleFactor;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
				float scaleHeight = (float)requestedHeight / imageHeight;
				float scaleWidth=(float)requestedWidth/imageWidth;
				float scaleFull=Math.max(scaleHeight,scaleWidth);
				
		      	bitmap = BitmapFactory.decodeFile(mViewTag.mFileNode.mName,options);
		    	
		    	if (bitmap == null) {
					try {
						// The raw pixels are copied into a 64 by 64 ARGB_8888 bitmap before
						// cropBorders; a LibVlcException leaves bitmap null.
						byte[] data = Util.getLibVlcInstance().getThumbnail("file://"+mViewTag.mFileNode.mName, requestedWidth, requestedHeight);
						if (data != null) {
							bitmap = Bitmap.createBitmap(requestedWidth,requestedHeight,Bitmap.Config.ARGB_8888);
							bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
							bitmap = Util.cropBorders(bitmap, requestedWidth, requestedHeight);
						} else {
							bitmap = null;
						}
					} catch (LibVlcException e) {
						e.printStackTrace();
					}
		    	} else {
		    		Bitmap originalBitmap = bitmap;
		    		// extractThumbnail center-crops and scales to exactly 64 by 64; the larger
		    		// decoded bitmap is recycled at once to free its memory.
		    		bitmap = ThumbnailUtils.extractThumbnail(originalBitmap, requestedWidth, requestedHeight);
		    		originalBitmap.recycle();
				}
		      	return bitmap;
    }
    	
    	@Override
		protected void onPostExecute(Bitmap thumbnail) {
    		Log.i(TAG,"thumbnail = "+thumbnail);
			// A null thumbnail leaves the placeholder in place.
			if(thumbnail != null )			
			{
				mViewTag.mThumbnail.setImageBitmap(thumbnail);
			}
			thumbnailTaskList.remove(this);
			// Clearing the reference keeps a later recycle of this row from cancelling a finished
			// task.
			mViewTag.mThumbnailTask = null;
    		super.onPostExecute(thumbnail);
    	}
		
    	}
    	/**
    	 * Only for mov and avi nodes: reads the duration in milliseconds and formats it as
    	 * minutes:seconds, so 125000 gives "2:5" with no zero padding. For images, or when reading
    	 * fails, it returns null and the row's video layout is hidden.
    	 */
    	private class GetVideoBackground extends AsyncTask<ViewTag, Integer, String>
        {
        	ViewTag mViewTag;
        	@Override
        	protected void onPreExecute() {
        		
        		VideoBackgroundTaskList.add(this);
        		super.onPreExecute();
        	}
        		@Override
        		protected String doInBackground(ViewTag... params) {	 				
        		mViewTag = params[0];	
        		String time = null;
        		MediaMetadataRetriever FileDuration = new MediaMetadataRetriever();
        		if(mViewTag.mFileNode.mFormat ==  FileNode.Format.mov || mViewTag.mFileNode.mFormat ==  FileNode.Format.avi)
        		{
        			
        		Log.i(TAG,"name = "+mViewTag.mFileNode.mName);
			    try {
					File file = new File(mViewTag.mFileNode.mName);
					String tempfilePath = file.getPath();
					Log.i(TAG,"tempfilePath = "+tempfilePath);
					FileDuration.setDataSource(tempfilePath);
				 String duration = FileDuration.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); 
				 Log.i(TAG,"duration = "+duration);
				 // A missing duration makes parseLong throw, and the catch leaves time null.
				 Long l = Long.parseLong(duration);
				 Long minutes = l/1000/60;
				 Long seconds = l/1000%60;
				 time = minutes+":"+seconds;
			    } catch (Exception e) {	 
			    }
        		}
				// The retriever is released on every path, with any exception from release
				// ignored.
				try {
					FileDuration.release();
				} catch (Exception e) {
				}
				return time;
        		}
    		
        	@Override
    		protected void onPostExecute(String results) {
        			if(results != null)			
    			{
            		mViewTag.mVideolength.setText(results);	
    				mViewTag.setvideolayout(true);
    			}
        			else
        			{
        				mViewTag.setvideolayout(false);
        			}
        			VideoBackgroundTaskList.remove(this);
        			mViewTag.GetVideoBackground = null;
        			super.onPostExecute(results);
    		
        	}
    			
        	}	
    }
    
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			
			// Only menu_select has a case, and every item returns true.
			switch(item.getItemId())
			{
			case R.id.menu_select:
			{
				
				Log.i(TAG,"fileListView.getCheckedItemCount() = "+fileListView.getCheckedItemCount());
				Log.i(TAG,"fileListView.getCount() = "+fileListView.getCount());

				// With 5 of 8 checked, all 8 become checked and the icon shows select_all; with 8
				// of 8, all are unchecked. Each setItemChecked also fires
				// onItemCheckedStateChanged, and once nothing is checked the grid ends the modal
				// action mode.
				if(fileListView.getCheckedItemCount() !=fileListView.getCount() )
				{
					for(int i = 0; i < fileListView.getCount(); i++ )
	                {
	                    fileListView.setItemChecked(i, true);
	                    mSelectMap.put(i,true);                        
	                }
					 select_item.setIcon(R.drawable.select_all);
				}
				else
				{
	                for(int i = 0; i < fileListView.getCount(); i++ )
	                {
	                    fileListView.setItemChecked(i, false);
	                    mSelectMap.clear();
	                }
	                select_item.setIcon(R.drawable.no_select);
				}
			}
		}
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			/* 顯示多項選擇清單數目 */
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.actionbar_layout, null);
			mActionText = (TextView) v.findViewById(R.id.action_text);
			mActionText.setText(formatString(fileListView.getCheckedItemCount()));
			getActivity().getMenuInflater().inflate(R.menu.action_menu, menu);
			
			select_item = menu.findItem(R.id.menu_select);
			mode.setCustomView(v);
			mFileListAdapter.notifyDataSetChanged();
			Log.i(TAG,"onCreateActionMode");
			return true;
		}

	@Override
	public void onDestroy() 
	{
				setcheck = false ;
				System.gc();
		Log.i(TAG,"onDestroy---LocalFile");
		super.onDestroy();
	}
	@Override
	public void onResume() {
		Log.i(TAG,"onResume---LocalFile");
		// Restored before the load starts, so the spinner set in onPreExecute is visible.
		restoreWaitingIndicator();
		// The list is reloaded on every resume, so files added or removed while away show up; a
		// load still running is cancelled first, so the two do not both add their files.
		loadfilelistTask.cancel(true);
		(loadfilelistTask = new LoadFileListTask()).executeOnExecutor(threadpoolexecutor);
		setcheck = false ;
		super.onResume();
		
	}
	
	 public void onR()
	    {
	    	
	    }

	@Override
	public void onStart() {
	
		Log.i(TAG,"onStart---LocalFile");
		restoreWaitingIndicator();
		super.onStart();
	}
	@Override
	public void onPause() {
		// Hides the indicator while away; onStart and onResume restore it.
		clearWaitingIndicator();
		super.onPause();
	}
	
	/**
	 * Stops the row tasks, then pops the top back-stack entry; callers add the next screen
	 * afterwards.
	 */
	private void closefragment()
	{
		LocalFileBrowserFragment.this.mFileListAdapter.StopGetThumbnail();
		getActivity().getFragmentManager().popBackStack();
	}
	/**
	 * Runs Checkurl with the activity saved in onCreateView and this fragment.
	 */
	private void addStreamFragment()
	{	
		Log.i(TAG,"addStreamFragment---activity = "+activity);
		Log.i(TAG,"addStreamFragment---LocalFileBrowserFragment.this.getActivity() = "+getActivity());
		Checkurl task = new Checkurl(activity,LocalFileBrowserFragment.this);
		task.execute();
	}

	    @Override
	    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
	    	// The select item ends up enabled, since the last call sets true; returning false
	    	// tells the framework the menu needs no update.
	    	menu.getItem(MENU_SELECT_ALL).setEnabled(fileListView.getCheckedItemCount() != fileListView.getCount());	
			menu.getItem(MENU_SELECT_ALL).setEnabled(true);	
			mFileListAdapter.notifyDataSetChanged();
			return false;
	    }
	    
	    @Override
	    public void onDestroyActionMode(ActionMode actionMode) {
	    
	    	SparseBooleanArray checkedItems = fileListView
					.getCheckedItemPositions();
			Log.i(TAG,"checkedItems = "+checkedItems);
			if (checkedItems != null) {
		  for (int i=0; i < checkedItems.size(); i++) {
			   if (checkedItems.valueAt(i) == true) {
				   int temp_position = checkedItems
							.keyAt(i);
					fileListView.setItemChecked(temp_position, false);	
					
		  }
		}	
	}
	    	// The selection is over, so rows rebind again.
	    	setcheck = false ;
	    	mFileListAdapter.notifyDataSetChanged();
	    }
	    
		/**
		 * Each helper fills a count into its string resource.
		 */
		private String formatString(int count) {
			return String.format(getString(R.string.selection), count);
		}
		
		private String DialogString(int count) {		
			return String.format(getString(R.string.delete_item), count);
		}
		private String getTotalcount(int count) {		
			return String.format(getString(R.string.Phone_File), count);
		}
	    @Override
	    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long l,
	                                          boolean checked) {
	    	
	    	mActionText.setText(formatString(fileListView.getCheckedItemCount()));
	    	if (fileListView.getCheckedItemCount() != fileListView.getCount()) {
				select_item.setIcon(R.drawable.no_select);
			}
			else if (fileListView.getCheckedItemCount() == fileListView.getCount())
			{
				select_item.setIcon(R.drawable.select_all);
			}	
	        setcheck = true ;
	        Log.i(TAG,"onItemCheckedStateChanged---position = "+position);
	        Log.i(TAG,"onItemCheckedStateChanged---checked = "+checked);
	    	mSelectMap.put(position, checked);
	    	final FileNode fileNode = mFileList.get(position);
			String name = fileNode.mName.substring(fileNode.mName
					.lastIndexOf("/") + 1);
			
			SparseBooleanArray checkedItems = fileListView
					.getCheckedItemPositions();
			if (checkedItems != null) {
		  for (int i=0; i < checkedItems.size(); i++) {
			   if (checkedItems.valueAt(i) == true) {
				  
					Log.i(TAG, i + " was selected");
				  
			  }	
			}
		}
		mFileListAdapter.notifyDataSetChanged();
	    }
	    
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mActivity = activity;

		}
	}
