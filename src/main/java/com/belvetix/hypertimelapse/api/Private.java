/*
 * Fetches the user's videos from the server into a static list and shows them in a ListView with
 * thumbnails, like counts and durations. onCreateView reads the user id from preferences and, when
 * there is a network connection, starts FetchVideo. FetchVideo posts the id, fills list, and on
 * success builds a ListViewAdapter and scrolls back to the last saved position. A row's delete
 * button asks for confirmation and then runs remove. remove flips the file's status in the local
 * database, posts the delete, then clears list and fetches again. Tapping a row opens the video
 * URL in an external viewer.
 */
package com.belvetix.hypertimelapse.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.belvetix.hypertimelapse.R;
import com.belvetix.hypertimelapse.Tab;
import com.belvetix.hypertimelapse.database.Data;
import com.belvetix.hypertimelapse.database.MySQLiteHelper;
import com.belvetix.hypertimelapse.utils.BelvetixUtils;
import com.belvetix.hypertimnelapse.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the current user's videos from BelvetixUtils.MY_LIST. A row can be deleted through remove,
 * after which the list is fetched again. Most state is static and shared by every instance.
 */
public class Private extends Fragment implements OnScrollListener {
	/**
	 * Written by onScroll. FetchVideo uses currentFirstVisibleItem to return to the same row after
	 * a reload.
	 */
	public static int currentFirstVisibleItem;
	public static int currentVisibleItemCount;
	public static int currentTotalItemCount;
	public static int currentScrollState;

	public static ImageView refersh;
	public static ImageView back;
	/**
	 * Shown by FetchVideo. onPause dismisses it and sets it to null, so every later use checks for
	 * null first.
	 */
	public static ProgressDialog pd = null;
	/**
	 * Created in onCreateView and used by both tasks, so neither may run before onCreateView.
	 */
	public static JSONParser jp = null;
	public static ArrayList<NameValuePair> pair = null;

	/**
	 * The "error" field from the list reply. Only "0" shows the list.
	 */
	public static String Status;
	public static String Msg;
	/**
	 * Status1 and Msg hold the "error" and "msg" fields of the delete reply.
	 */
	public static String Status1;
	public static ListView lv = null;

	public static String url;
	public static ImageView delete;
	/**
	 * Inputs to remove. A row's delete click fills video_id and fileName, and also re-reads
	 * user_id.
	 */
	public static String video_id;
	public static String user_id;
	public static String fileName;

	public static Context context;
	public static ImageView fav;

	/**
	 * Static, so it outlives a recreated fragment. FetchVideo only appends, so it must be cleared
	 * before each fetch, or rows would repeat.
	 */
	public static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * These strings serve both as JSON field names and as row-map keys. getView reads Likes,
	 * videoDuration and Thumb through VideoActivity's same-named constants, so those must hold the
	 * same strings.
	 */
	public static String VideoId = "videoId";
	public static String VideoFile = "videoFile";
	public static String Thumb = "thumb";
	public static String UserID = "userId";
	public static String UserName = "userName";
	public static String Likes = "likes";
	public static String videoDuration = "videoDuration";

	/**
	 * Overwritten by every getView call and click. Each click re-reads it from data.get(position)
	 * before using it.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.priv_list, container, false);

		lv = v.findViewById(R.id.list_vdo);
		lv.setOnScrollListener(this);

		// With myPublicTabFlag false, rows do not animate until the first scroll state change.
		Tab.myVideoTabFlag = false;
		Tab.myLapseTabFlag = false;
		Tab.myPublicTabFlag = false;

		context = getActivity();

		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"mypref", Context.MODE_PRIVATE);
		// Defaults to "" when no id is stored, and then no fetch starts.
		user_id = sharedPref.getString("ID", "");

		jp = new JSONParser();

		if (BelvetixUtils.isNetworkConnection(getActivity())) {

			// Cleared here because FetchVideo appends to the static list.
			list.clear();

			if (user_id != null && !user_id.isEmpty()) {
				new FetchVideo().execute();
			} else {
				Toast.makeText(getActivity(), "No Public Video found...", 10)
						.show();
			}

		} else {
			Toast.makeText(getActivity(), "No Internet available", 10).show();
		}

		// ListView keeps one scroll listener, so this replaces the fragment registered above. It
		// switches on row animations after the first scroll and hands each scroll on to the
		// fragment, which keeps the position that a reload returns to.
		lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Tab.myPublicTabFlag = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Private.this.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Any configuration change pins the activity to portrait.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = null;

	}

	@Override
	public void onStop() {
		// Pairs with activityStart in onStart.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		// On each start, the tracker from analytic_id sends one appview hit with the screen name
		// "VideoActivity".
		Tracker t = GoogleAnalytics.getInstance(getActivity()).getTracker(
				getString(R.string.analytic_id));

		// Set screen name.

		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put(Fields.HIT_TYPE, "appview");
		hitParameters
				.put(Fields.SCREEN_NAME, "VideoActivity");

		t.send(hitParameters);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Reached through the wrapper listener set in onCreateView.
		currentFirstVisibleItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;
		currentTotalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The wrapper in onCreateView forwards only onScroll, so this runs only while the fragment
		// itself is the registered listener.
		this.currentScrollState = scrollState;
		this.isScrollCompleted();

	}

	private void isScrollCompleted() {
		// True when the last item is on screen and scrolling has stopped. For example, first 5,
		// visible 5 and total 10 gives 10 >= 10.
		if (((this.currentFirstVisibleItem + this.currentVisibleItemCount) >= this.currentTotalItemCount)
				&& this.currentVisibleItemCount > 0
				&& this.currentScrollState == SCROLL_STATE_IDLE) {

			/*** In this way I detect if there's been a scroll which has completed ***/

		}
	}

	/**
	 * A new row view is inflated for every position, and convertView is not reused. getItem and
	 * getItemId return fixed values, so rows read data by position instead.
	 */
	public class ListViewAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;
		ImageLoader il;
		/**
		 * Picks the animation direction. After row 7, row 8 slides up from the bottom; going back
		 * to row 3 slides down from the top.
		 */
		private int lastPosition = -1;

		public ListViewAdapter(Context context,
				ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			data = arraylist;
			il = new ImageLoader(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.priv, parent, false);

			// Animates only after the wrapper listener has seen a scroll state change.
			if (Tab.myPublicTabFlag) {
				Animation animation = AnimationUtils.loadAnimation(context,
						(position > lastPosition) ? R.anim.up_from_bottom
								: R.anim.down_from_top);
				itemView.startAnimation(animation);

			}
			// Updated even without animation, so the first animated row compares against the last
			// row shown.
			lastPosition = position;

			ImageView Thumb = itemView.findViewById(R.id.Thumb);
			ImageView fav = itemView.findViewById(R.id.fav);
			TextView Like = itemView.findViewById(R.id.tvLike);
			TextView Duration = itemView
					.findViewById(R.id.tvDuration);

			// delete is shared by all rows, but each listener captures its own position, so it acts
			// on its own row.
			delete = itemView.findViewById(R.id.download);

			/*** Delete ***/
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// remove takes the file name from fileName and the id from video_id, both set
					// here from the tapped row.
					resultp = data.get(position);
					video_id = resultp.get(Private.VideoId);
					fileName = resultp.get(Private.VideoFile);

					SharedPreferences sharedPref = getActivity()
							.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					// Read at click time, so remove sends the id stored when the user taps.
					user_id = sharedPref.getString("ID", "");

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							context);

					// Setting Dialog Message
					alertDialog
							.setMessage("Are you sure you want to delete Video from Public?");

					// On pressing Delete button
					alertDialog.setPositiveButton("Delete",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// remove starts only after the user confirms with Delete.
									new remove().execute();
								}
							});

					// on pressing cancel button
					alertDialog.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});

					// Showing Alert Message
					alertDialog.show();

				}
			});

			resultp = data.get(position);

			// "" + value shows the text "null" when the key has no entry.
			Like.setText("" + resultp.get(VideoActivity.Likes));

			String duration = "" + resultp.get(VideoActivity.videoDuration);

			if (!duration.equals("")) {

				String dd, mm;

				// A non-empty duration must be an integer count of milliseconds. Otherwise
				// parseInt throws NumberFormatException.
				int milliSeconds = Integer.parseInt(duration);

				// Convert total duration into time
				int sec = (milliSeconds / 1000) % 60;
				int min = (milliSeconds / (1000 * 60)) % 60;
				int hrs = (milliSeconds / (1000 * 60 * 60)) % 24;

				// Pads to two digits, so 5 becomes "05".
				if (sec <= 9) {
					dd = "0" + sec;
				} else {
					dd = "" + sec;
				}

				if (min <= 9) {
					mm = "0" + min;
				} else {
					mm = "" + min;
				}

				Duration.setText("" + mm + ":" + dd);
			} else {
				Duration.setText("");
			}

			fav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});

			il.DisplayImage(resultp.get(VideoActivity.Thumb), Thumb);

			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					resultp = data.get(position);
					url = resultp.get(Private.VideoFile);

					if (BelvetixUtils.isNetworkConnection(context)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.parse(url),
								"video/*");

						context.startActivity(intent);
					} else {
						Toast.makeText(context, "No Internet available", 10)
								.show();
					}

				}
			});

			return itemView;
		}
	}

	public class FetchVideo extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request and dismissed in onPostExecute, or by onPause if the user
			// leaves first.
			pd = new ProgressDialog(getActivity());
			pd.setTitle(getResources().getString(R.string.app_name));
			pd.setMessage("loading...");
			pd.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// pair is static and rebuilt for each request, so remove's pair does not leak into
			// this one.
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("userId", user_id));
			// url,method
			JSONObject jobj = jp.makeHttpRequest(BelvetixUtils.MY_LIST, "POST",
					pair);
			// A reply without "error" leaves no null or earlier status behind.
			Status = "";
			try {

				// "0" means success, and "msg" holds the array of video objects. getString throws
				// JSONException for a missing field, which stops the loop but keeps the rows
				// already added.
				Status = jobj.getString("error");
				if (Status.equalsIgnoreCase("0")) {
					JSONArray ja = jobj.getJSONArray("msg");
					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject myObj = ja.getJSONObject(i);
						map.put(VideoId, myObj.getString(VideoId));
						map.put(VideoFile, myObj.getString(VideoFile));
						map.put(Thumb, myObj.getString(Thumb));
						map.put(UserID, myObj.getString(UserID));
						map.put(UserName, myObj.getString(UserName));
						map.put(Likes, myObj.getString(Likes));
						map.put(videoDuration, myObj.getString(videoDuration));

						list.add(map);

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed whatever the status. After onPause, pd is null.
			if (pd != null) {
				pd.dismiss();
			}
			// The user has left the screen; there is nothing to show the result on.
			if (getActivity() == null) {
				return;
			}

			if (Status.equalsIgnoreCase("0")) {

				ListViewAdapter adp = new ListViewAdapter(getActivity(), list);
				lv.setAdapter(adp);
				// Keeps the user near where they were. If row 12 was first on screen before a
				// delete, it is first again after the reload.
				lv.setSelectionFromTop(currentFirstVisibleItem, 0);

			} else {
				Toast.makeText(getActivity(), "No Video available", 10).show();
			}

		}
	}

	public class remove extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Tracks the file in the local database before asking the server to delete it.
			MySQLiteHelper db = new MySQLiteHelper(context);
			ArrayList<Data> bdList = db.getAllData();	
			String[] ret = fileName.split("/");
			// Keeps the part after the last "/". "videos/clip1.mp4" gives "clip1.mp4", and a name
			// with no "/" is kept whole.
			String file = ret[ret.length-1];
			boolean b = false;
			
			// Toggles the stored status: a record with "1" becomes "0", one with any other status
			// becomes "1", and a new record starts at "1".
			String status = "1";
			for (int i = 0; i < bdList.size(); i++) {
				if (file.equals(bdList.get(i).getFilename())) {
					b = true;
					
					if (bdList.get(i).getStatus().equals("1")) {
						status = "0";
					}					
					// Stops at the first record with the same file name.
					break;

				}
			}

			if (b) {
				db.updateData(new Data(file, status));
			} else {
				db.addData(new Data(file, status));
			}

			// Then asks the server to delete the video for this user.
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("videoId", video_id));
			pair.add(new BasicNameValuePair("userId", user_id));

			// url,method
			JSONObject jobj = jp.makeHttpRequest(BelvetixUtils.DELETE, "POST",
					pair);
			// A reply without "error" or "msg" leaves no null or earlier values behind.
			Status1 = "";
			Msg = "";
			try {

				Status1 = jobj.getString("error");

				Msg = jobj.getString("msg");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}

			// Both branches clear the list and fetch again. Only a reply whose error is not "1"
			// also shows the server's msg.
			if (Status1.equalsIgnoreCase("1")) {
				list.clear();
				new FetchVideo().execute();
			} else {
				list.clear();
				new FetchVideo().execute();

				Toast.makeText(getActivity(), "" + Msg, 10).show();

			}
		}
	}

}
