/*
 * Shows the .mp4 files in the app's video folder on external storage as a grid of thumbnails.
 * onCreate reads the folder names and starts getList, which builds a thumbnail for each video in
 * the background, fills the shared static list and binds it to the grid through ListViewAdapter.
 * Each grid item can play its video, open it in MainActivity, or delete it after a confirmation,
 * which rescans the folder and runs getList again. FetchVideo posts user_id to a remote list
 * endpoint, collects the returned file names into listPublic, then rescans the folder the same
 * way. The paths, lists, dialog and grid are held in static fields shared by these steps.
 */
package com.belvetix.hypertimelapse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivio.ffmpegsample.MainActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.belvetix.hypertimelapse.api.JSONParser;
import com.belvetix.hypertimelapse.database.Data;
import com.belvetix.hypertimelapse.database.MySQLiteHelper;
import com.belvetix.hypertimelapse.utils.BelvetixUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideos extends Fragment implements OnClickListener {

	
	public static ArrayList<String> pathlist = new ArrayList<String>();
	public static ArrayList<Bitmap> bmplist = new ArrayList<Bitmap>();
	public static Context context;
	
	
	public static String user_id;
	public static JSONParser jp;
	public static ArrayList<NameValuePair> pair;

	public static String PATH, SCAN_PATH , Status , Msg;
	public static File dir;
	
	public static String[] lapseVids;
	public static ArrayList<Data> bdList;
	public static ListView lv;
	public static GridView gv;
	
	public static ImageView Back;

	public static ProgressDialog pd;
	/**
	 * Each map holds "name", the full file path, and "img", the thumbnail Bitmap. getList appends
	 * to it and ListViewAdapter reads it, so callers clear it before each rescan.
	 */
	public static ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * FetchVideo only appends to this list. Each map stores the last path segment of one returned
	 * file under the VideoFile key.
	 */
	public static ArrayList<HashMap<String, String>> listPublic = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Serves both as the JSON field read from the server and as the key in listPublic maps.
	 */
	public static String VideoFile = "myVideoFile";
	
	/**
	 * While true, onPostExecute binds a fresh adapter to the grid. Otherwise it only notifies the
	 * new adapter.
	 */
	public static boolean flag=true;
	
	TextView textView1;
	HashMap<String, Object> resultp = new HashMap<String, Object>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored in a static field, so it keeps pointing at the last activity this fragment was
		// created in.
		context=getActivity();
		jp = new JSONParser();

		MySQLiteHelper db=new MySQLiteHelper(getActivity());
		
		
		
	    // Loads every stored row from the local database into bdList.
	    bdList=db.getAllData();
	    
		// Takes effect only on API 21 and above; see setStatusBar.
		setStatusBar("#683b3b");
		
		PATH = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + getResources().getString(R.string.myVideoFolder);
		
		dir = new File(PATH);
		// mkdirs creates the folder on first run so that list() sees a directory. list() returns
		// null if the path is not a readable directory, which the check below handles.
		dir.mkdirs();
		lapseVids = dir.list();
		
		// getList sorts lapseVids, so it runs only when the folder has entries. The list is
		// cleared first because it is static, keeps its contents across fragment instances, and
		// getList appends to it.
		if (lapseVids != null && lapseVids.length > 0) {
			list.clear();
			new getList().execute();
		}
	
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mylapselist, container, false);
		gv = view.findViewById(R.id.gridView1);
		// Clearing the tab flags means grid items appear without animation until the user scrolls.
		Tab.myVideoTabFlag=false;
		Tab.myLapseTabFlag=false;
		Tab.myPublicTabFlag=false;
		
		textView1=view.findViewById(R.id.textView1);
		
		// This check counts every file in the folder, not only .mp4 files. onPostExecute hides the
		// grid again if no video survives filtering.
		if(lapseVids == null || lapseVids.length<=0){
			gv.setVisibility(View.GONE);
			textView1.setVisibility(View.VISIBLE);
		}
		else{
			gv.setVisibility(View.VISIBLE);
			textView1.setVisibility(View.GONE);
		}
		
		
		gv.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// once the user scrolls, item animations are enabled
		        Tab.myVideoTabFlag=true;
			    
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}});
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getString(R.string.analytic_id));
		HashMap<String, String> map = new HashMap<String, String>();
		// "&t" sets the analytics hit type and "&cd" the screen name for this view.
		map.put("&t", "appview");
		map.put("&cd", "MyLapse");
		easyTracker.send(map);

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	public class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		ArrayList<HashMap<String, Object>> data;
		/**
		 * Starts at -1, so the first item drawn always counts as moving forward.
		 */
		private int lastPosition = -1;
		public ListViewAdapter(Context context,
				ArrayList<HashMap<String, Object>> arraylist) {
			this.context = context;
			data = arraylist;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.myvideoitem, parent,
					false);
			
			// The animation direction follows the scroll direction. Going from position 5 to 6
			// gives 6 > 5, so up_from_bottom; going back to 4 gives down_from_top.
			if(Tab.myVideoTabFlag)
	        {
				Animation animation = AnimationUtils.loadAnimation(context,
	        	        (position > lastPosition)
	        	                ? R.anim.up_from_bottom
	        	                : R.anim.down_from_top);
	        	    itemView.startAnimation(animation);
	        }
	        lastPosition = position;

			ImageView logo = itemView.findViewById(R.id.MediaPreview);
			FloatingActionButton delete =itemView.findViewById(R.id.delete);
			FloatingActionButton edit =itemView.findViewById(R.id.edit);
			FloatingActionButton demo =itemView.findViewById(R.id.demo);
			
			delete.setSize(FloatingActionButton.SIZE_MINI);

			edit.setSize(FloatingActionButton.SIZE_MINI);
			demo.setSize(FloatingActionButton.SIZE_MINI);
			delete.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					// Setting Dialog Message
					alertDialog.setMessage("Are you sure you want to delete?");
					// On pressing Delete button
					alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() 
					{
					public void onClick(DialogInterface dialog,int which)
					{

						// resultp is one field shared by every item, and getView overwrites it. It
						// is therefore read again from data at click time, so it refers to the
						// tapped item.
						resultp = data.get(position);
						File file = new File(resultp.get("name").toString());
						file.delete();
						
						
						// The folder is rescanned after the delete, so lapseVids no longer
						// contains the removed file when getList runs.
						PATH = Environment.getExternalStorageDirectory().getPath()
								+ File.separator + getResources().getString(R.string.myVideoFolder);
						
						File dir = new File(PATH);
						dir.mkdirs();
						lapseVids = dir.list();
						
						// Cleared because getList appends. Without this, the remaining videos
						// would appear twice.
						list.clear();
						new getList().execute();
						
						
					}
					});
					// on pressing cancel button
					alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
					{
					public void onClick(DialogInterface dialog,int which){
					dialog.cancel();
					}
					});
					alertDialog.show();
				}
			});
			edit.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Get the result of current ListView
					resultp = data.get(position);
					Intent i = new Intent(getActivity(), MainActivity.class);
					i.putExtra("path", resultp.get("name").toString());
					// CLEAR_TASK with NEW_TASK removes the current task's activities and starts
					// MainActivity as the only one. The video path goes along as the "path" extra.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					
					
				}
			});
			
			resultp = data.get(position);
			// The thumbnail can be null when the platform cannot decode the video; the preview is
			// then left empty.
			logo.setImageBitmap((Bitmap)resultp.get("img"));

			// Capture GridView item click
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Get the result of current ListView
					resultp = data.get(position);
					File file = new File(resultp.get("name").toString());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The system picks a player for any video type; the file is passed as a file
					// URI.
					intent.setDataAndType(Uri.fromFile(file),"video/*");
					context.startActivity(intent);
				}
			});
			
			

			return itemView;
		}

	}
	
	class getList extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user waits until every thumbnail has been
			// built.
			pd = new ProgressDialog(getActivity());
			pd.setTitle(getResources().getString(R.string.app_name));
			pd.setMessage("loading...");
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Walks the sorted names in reverse, newest name first. contains(".mp4") accepts any
			// name that holds ".mp4" anywhere, not only as a suffix.
			Arrays.sort(lapseVids);
			for (int i = lapseVids.length-1; i>=0; i--) {
				if (lapseVids[i].contains(".mp4")) {

					HashMap<String, Object> map = new HashMap<String, Object>();
					Log.e("video", lapseVids[i]);

					// Decoding a frame for each file is slow, which is why this work runs in
					// doInBackground and not on the UI thread.
					Bitmap b =ThumbnailUtils.createVideoThumbnail(PATH
							+ File.separator + lapseVids[i], 
							MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
					
					Log.e("Thumb", ""+b);
					
					
					map.put("name", PATH + File.separator + lapseVids[i]);
					map.put("img",b);

					list.add(map);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();

			// A new adapter wraps the same static list each time the task finishes.
			ListViewAdapter adapter = new ListViewAdapter(getActivity(), list);
			
			if(flag==true){
				
			gv.setAdapter(adapter);}
			else{ adapter.notifyDataSetChanged();
			}
			// This covers folders that have files but no .mp4 names, which the check in
			// onCreateView lets through.
			if(list.size()<=0){
				gv.setVisibility(View.GONE);
				textView1.setVisibility(View.VISIBLE);
			}
			
			super.onPostExecute(result);
		}
	}
	
	public class FetchVideo extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setTitle(getResources().getString(R.string.app_name));
			pd.setMessage("loading...");
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			pair = new ArrayList<NameValuePair>();
			// user_id is static and must be set before this task runs; the server receives it as
			// "userId".
			pair.add(new BasicNameValuePair("userId", user_id));

			JSONObject json = jp.makeHttpRequest(BelvetixUtils.MY_LIST, "POST", pair);
			try {
				Status = json.getString("error");

				// An "error" value of "0" means the request succeeded and "msg" holds the array of
				// videos.
				if (Status.equalsIgnoreCase("0")) {
					JSONArray jresult = json.getJSONArray("msg");

					for (int i = 0; i < jresult.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject objmsg = jresult.getJSONObject(i);

						String title = objmsg.getString(VideoFile);

						// Only the last path segment is kept. For example, "uploads/u1/clip.mp4"
						// splits into three parts and keeps "clip.mp4".
						String[] split = title.split("/");
						String name = split[split.length-1];

						map.put( VideoFile, name);

						listPublic.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The dialog is dismissed here on a parse failure, and onPostExecute dismisses it
				// again.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			pd.dismiss();
			// The folder is rescanned with the dir saved in onCreate, and the grid is rebuilt if
			// any entries exist.
			lapseVids = dir.list();
			if (lapseVids != null && lapseVids.length > 0) {
				list.clear();
				new getList().execute();
			}
			
			
		}
	}
	
	@Override
	public void onClick(View v) {

	}
	
	/**
	 * c must be a string Color.parseColor accepts, such as the "#683b3b" passed from onCreate.
	 * Below API 21 the method does nothing.
	 */
	void setStatusBar(String c ){
		if(Build.VERSION.SDK_INT>=21){
			Window w=getActivity().getWindow();
			// The window must draw system bar backgrounds and must not have a translucent status
			// bar, or setStatusBarColor has no effect.
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.setStatusBarColor(Color.parseColor(c));
		}
	}

}
