/*
 * Runs FFmpeg as a child process to turn a source video into a sped-up clip, optionally with a
 * looped music track, and reports progress to the UI through local broadcasts, a notification and
 * a final pop-up message. Each start command stores its extras in static fields, and a createVideo
 * task copies them and claims a process slot in Constant.PROCESS_FREE. The task then measures the
 * video and audio durations, loops the audio with concatAudio when it is shorter, and calls
 * addCustomAudioARMV7, which runs the conversion, parses FFmpeg's log for a percentage, moves the
 * result into the media directory and frees the slot. Shared state lives in Constant and in this
 * class's statics, so setActivity and Constant's activity, context and media directory must be set
 * before a job starts. loadAudio is a second entry point that lets the user pick a song before
 * launching the same task.
 */
package com.lorvivio.ffmpegsample;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.belvetix.hypertimelapse.FileMover;
import com.belvetix.hypertimelapse.R;
import com.belvetix.hypertimelapse.Share;
import com.belvetix.hypertimelapse.SongsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Both bound and started: onStartCommand launches the work, while the binder only hands out this
 * instance.
 */
public class ServerSyncService extends IntentService {
	private IBinder mBinder = new MyBinder();
	/**
	 * Extras of the most recent start; path and s1 both receive the "path" extra, and createVideo
	 * copies all of them when it is constructed.
	 */
	public static String path="", fps,s,s1, simple;
	SongsManager songMp3;
	public static Activity mActivity;
	/**
	 * Must be called before any job runs, because createVideo reads mActivity to find the app data
	 * directory that holds the FFmpeg binaries.
	 */
	public static void setActivity( Activity activity) {
		mActivity = activity;
	}

	/**
	 * songTitle is written by createVideo and read by every title broadcast, so concurrent jobs
	 * share one title value.
	 */
	static String AUDIOPATHD="",AUDIOPATH,songTitle;
	public static int audioCount=0;
	 @Override    public void onRebind(Intent intent) {
         Log.v("rebind","in onRebind");
         super.onRebind(intent);
     }
	 @Override
	    public boolean onUnbind(Intent intent) {
	        Log.v("onunbind","in onUnbind");
	        return true;
	    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed brings no intent, so no job to run.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// The extras are copied into static fields, and each new task takes its own copy of them
		// when it is made.
		path = intent.getStringExtra("path");
		simple = intent.getStringExtra("simple");
		s1=intent.getStringExtra("path");
		fps=intent.getStringExtra("fps");
		AUDIOPATHD=intent.getStringExtra("AUDIOPATHD");
		// Every start launches its own task on the shared pool, so several conversions can run at
		// once.
		new createVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return START_STICKY;
	}
	
	public class MyBinder extends Binder {
		/**
		 * Lets a client in the same process reach this service instance once it is bound.
		 */
		ServerSyncService getService() {
			return ServerSyncService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	public ServerSyncService() {
		super("ServerSyncService");
	}


	/**
	 * Stays empty: onStartCommand does not call the superclass, so intents never reach
	 * IntentService's worker queue and the work runs in createVideo tasks instead.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {


	}

	/**
	 * Send a broadcast intent with a progress update. Activities can 
	 * listen for this broadcast intent in order to receive status updates sent by this service
	 * 
	 * @param process
	 *            the process slot the update belongs to
	 * @param percent
	 *            the progress percentage
	 */
	private static void sendUpdateMessage(int process,int percent) {
		Log.d("KBR", "Broadcasting update message: " + process);
		Intent intent = new Intent("com.lorvivio.ffmpegsample.REQUEST_PROCESSED");
		intent.putExtra("COMMAND", Constant.UPDATE_PROGRESS);
		// Unlike the other messages, DATA here is the slot number as an int, so receivers must
		// read DATA according to the COMMAND value.
		intent.putExtra("DATA", process);
		intent.putExtra("PERC", percent);
		// Each sender broadcasts through Constant.mActivity's LocalBroadcastManager, so they need
		// that field set and reach only receivers in this app's process.
		LocalBroadcastManager.getInstance(Constant.mActivity).sendBroadcast(intent);
		
	}
	
	/**
	 * Tells the UI whether a slot is busy (true) or finished (false); the flag goes in DATA and
	 * the slot in PCOUNT.
	 */
	private static void sendLayoutMessage(boolean flag,int process) {
		
		Intent intent = new Intent("com.lorvivio.ffmpegsample.REQUEST_PROCESSED");
		intent.putExtra("COMMAND", Constant.PROCESSRUN);
		intent.putExtra("DATA", flag);
		intent.putExtra("PCOUNT", process);
		LocalBroadcastManager.getInstance(Constant.mActivity).sendBroadcast(intent);
	}
	/**
	 * Send a broadcast intent with the status of a process. Activities can listen
	 * for this broadcast intent in order to receive results sent by this
	 * service
	 * 
	 * @param data
	 *            the status text
	 * @param pathFile
	 *            the path of the output file, if any
	 * @param process
	 *            the process slot the message belongs to
	 */
	public static void sendResultMessage(String data, String pathFile, int process) {
		Log.d("sender", "Broadcasting result message: " + data);
		Intent intent = new Intent("com.lorvivio.ffmpegsample.REQUEST_PROCESSED");
		intent.putExtra("COMMAND", Constant.RESULT);
		intent.putExtra("DATA", data);
		intent.putExtra("PATH", pathFile);
		intent.putExtra("PCOUNT", process);
		LocalBroadcastManager.getInstance(Constant.mActivity).sendBroadcast(intent);
	}
	/**
	 * Send a broadcast intent with the title of a process. Activities can listen
	 * for this broadcast intent in order to receive titles sent by this
	 * service
	 * 
	 * @param data
	 *            the title text
	 * @param process
	 *            the process slot the title belongs to
	 */
	public static void sendResultTitle(String data,int process) {
		Log.d("sender", "Broadcasting result message: " + data);
		Intent intent = new Intent("com.lorvivio.ffmpegsample.REQUEST_PROCESSED");
		intent.putExtra("COMMAND", Constant.TITLE);
		intent.putExtra("DATA", data);
		intent.putExtra("PCOUNT", process);
		LocalBroadcastManager.getInstance(Constant.mActivity).sendBroadcast(intent);
	}
	/**
	 * Loops one audio file audioCount+1 times with FFmpeg's concat protocol and stream copy,
	 * writing soundTemp<processId>.mp3 in the media directory, so concurrent slots never share
	 * this temp file. For audioCount 2 and input a.mp3 the input becomes concat:a.mp3|a.mp3|a.mp3.
	 * Returns the output path and also stores it in Constant.AUDIOPATH.
	 */
	public static String concatAudio(String ffmpegLocation, String AUDIOPATHD, int audioCount, int processId) {

		File file3 = new File(AUDIOPATHD);
		if (file3.exists()) {
			Log.i("ScreenRecorderService", "file3="+file3.getAbsolutePath());
		}
		int addManySoundFiles=audioCount+1;
		String str="";
		for (int i = 0; i < addManySoundFiles; i++) {
			str=str+AUDIOPATHD+"|";
		}
		// Cuts the trailing "|"; with audioCount 0 the string still holds one path.
		str=str.substring(0,str.length()-1);
		String[] ffmpegCommand = {ffmpegLocation, "-i","concat:"+str, "-codec","copy",Constant.mediaDirectory+"/soundTemp"+processId+".mp3"};

		Process ffmpegProcess = null;
		try {
			// Merging stderr into stdout lets one reader drain all of FFmpeg's log, which FFmpeg
			// writes to stderr; reading to the end makes this method wait until FFmpeg closes its
			// output.
			ffmpegProcess = new ProcessBuilder(ffmpegCommand).redirectErrorStream(true).start();
		} catch (Exception e) {
			throw new RuntimeException("Couldn't start FFMPEG process.");
		}
		try {
			ffmpegProcess.getOutputStream();
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(ffmpegProcess.getInputStream()));
			System.out.println("*******Starting FFMPEG CONVERT");
			String line;
			// Every log line re-sends the busy state, so the UI keeps showing this slot as
			// working.
			while ((line = bufferedreader.readLine()) != null) {
				Log.v("bufferedreader ", line + "");
				sendResultMessage("Wait...!", "", processId);
				sendLayoutMessage(true, processId);
				sendResultTitle(songTitle, processId);
			}
			System.out.println("****ending FFMPEG CONVERT****");
		} catch (Exception e) {
			throw new RuntimeException("Error ending FFMPEG.");
		}
		if (ffmpegProcess != null) {
			// Reached only after the output has ended, so destroy here releases a process that has
			// already finished.
			ffmpegProcess.destroy();
		}
		String AUDIOPATH=Constant.mediaDirectory+"/soundTemp"+processId+".mp3";
        Constant.AUDIOPATH=AUDIOPATH;
		return AUDIOPATH;
	}

	/**
	 * Runs the main conversion and blocks until FFmpeg ends. With simple empty, the video is muxed
	 * with AUDIOPATH and trimmed by -shortest; otherwise the audio is dropped with -an. Both
	 * commands speed the video by the setpts factor fps, scale it to 720x480 at 13 fps and write
	 * to fileName, which is then moved to MyLapse_<mill>.mp4 in the media directory. Progress is
	 * parsed from FFmpeg's log and pushed to the notification and broadcasts; at the end the slot
	 * is freed and a share pop-up is shown.
	 */
	public static void addCustomAudioARMV7(final Notification note, Notification.Builder mBuilder, final int idPro, final int idNoti, final String fileName, String songTitle, String simple, String fps, final String mill, String ffmpegLocation, String s1, String AUDIOPATH) {

		File file2;
		file2 = new File(ffmpegLocation);
		if (file2.exists()) {
			Log.i("ScreenRecorderService", "file4=" + file2.getAbsolutePath());
		}
		
		File file3;

		// AUDIOPATH is read only when simple is empty, so in the silent path it may be null.
		if(simple.equals("")){
			
			file3 = new File(AUDIOPATH);
			if (file3.exists()) {
				Log.i("ScreenRecorderService", "file3=" + file3.getAbsolutePath());
			}
		}

		
		File file = new File(s1);
		if (file.exists()) {
			Log.i("ScreenRecorderService", "file4=" + file.getAbsolutePath());
		}

		final String orgVideoPath=s1;


		Log.i("fps","fps="+fps);

		String[] ffmpegCommand;
		if(simple.equals("")){
			ffmpegCommand = new String[]{ffmpegLocation, "-i", s1, "-i", AUDIOPATH, "-ar","44100", "-acodec", "mp3", "-vcodec", "mp4", "-map", "0:0", "-map","1:0", "-codec","copy", "-shortest", "-vcodec","mpeg4", "-acodec", "aac","-s" , "720x480" , "-strict" , "-2" , "-ac" , "1" , "-ar" , "16000" , "-filter:v" , "setpts="+fps+"*PTS" , "-r" , "13" , "-ab" , "32000" , "-aspect" , "16:9" , "-b:v" , "1024k" , fileName};
		}
		else{
			ffmpegCommand = new String[]{ffmpegLocation, "-i", s1, "-filter:v" , "setpts="+fps+"*PTS" , "-s" , "720x480","-ar","44100", "-acodec", "mp3", "-vcodec", "mpeg4", "-acodec","aac", "-strict", "-2", "-ac", "1", "-ar","16000", "-r", "13", "-ab", "32000", "-aspect", "16:9", "-b:v", "1024k" , "-an", fileName};
		}
		

		Process ffmpegProcess = null;
		try {
			ffmpegProcess = new ProcessBuilder(ffmpegCommand).redirectErrorStream(true).start();
		} catch (Exception e) {
			throw new RuntimeException("Couldn't start FFMPEG process.");
		}

		try {
			ffmpegProcess.getOutputStream();
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(ffmpegProcess.getInputStream()));
			System.out.println("*******Starting FFMPEG CONVERT");
			String line;
			// speed-up factor of the setpts filter, used to scale the source duration
			int tFPS=2;
			boolean flag=false;

			// The video's bare file name is matched against FFmpeg's input listing below to find
			// the Duration line that belongs to the video.
			String fileNameSong[]=s1.split("/");
			String fileNameSong1=fileNameSong[fileNameSong.length-1];
			Log.v("fileNameSong ",fileNameSong1+"");
			
			// fps is compared as text, so only these exact strings change the divisor. For fps
			// 0.25 the clip plays four times faster, and the expected output length is the source
			// length divided by 4.
			if(fps.equals("0.25")){
				tFPS=4;
			}
			else if(fps.equals("0.167")){
				tFPS=6;

			}
			else if(fps.equals("0.125")){
				tFPS=8;

			}
			int TotalSec = 0;
			while ((line = bufferedreader.readLine()) != null) {
				// Slots are 1-based, so slot idPro sits at index idPro-1. The slot stays marked busy
				// for as long as output is being read.
				Constant.PROCESS_FREE[idPro-1]=false;

				// The toast only warns; the conversion keeps running.
				if(line.contains("11025 Hz")){
					Constant.mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(DownloadNewActivity.mActivity, "Audio are not supported...!", Toast.LENGTH_SHORT).show();
							
						}
					});
				}
				if(simple.equals("")){
					// flag turns on at the first line naming the video file and stays on until the
					// next Duration line, so the duration taken is the one listed after the
					// video's input line.
					if (line.contains(fileNameSong1) || flag) {
						flag = true;
						if (flag && line.contains("Duration")) {
							// Given a line such as "  Duration: 00:01:30.50, start: 0.000000", the
							// two leading spaces make token 3 "00:01:30.50,", and the comma is
							// cut. Hours and minutes give 60, the seconds give 30, and the nonzero
							// fraction adds 1, so with tFPS 4 the result is (61+30)/4 = 22 output
							// seconds.
							String totalTime = line.split(" ")[3];
							totalTime = totalTime.substring(0, totalTime.length() - 1);
							Log.e("", "" + totalTime);
							String tTime[] = totalTime.split(":");
							int tMin = Integer.parseInt(tTime[0]) * 3600 + Integer.parseInt(tTime[1]) * 60;
							String spl = tTime[2];
							String temp[] = spl.split("\\.");
							int tSec = Integer.parseInt(temp[0]);
							if (Integer.parseInt(temp[1]) > 0)
								tMin++;
							TotalSec = (tMin + tSec) / tFPS;
							Log.e("TotalSec", "" + TotalSec);
							flag = false;
						}
					}
				}
				else {
					// Same parse as above; with a single input, the first Duration line is the
					// video's.
					if(line.contains("Duration")){
						String totalTime=line.split(" ")[3];
						totalTime=totalTime.substring(0, totalTime.length()-1);

						String tTime[]=totalTime.split(":");
						int tMin=Integer.parseInt(tTime[0])*3600+Integer.parseInt(tTime[1])*60;
						String spl=tTime[2];
						String temp[]=spl.split("\\.");
						int tSec=Integer.parseInt(temp[0]);
						if(Integer.parseInt(temp[1])>0)
							tMin++;
						TotalSec=(tMin+tSec)/tFPS;
						flag=false;
						Log.e("", ""+TotalSec);
						Log.e("", ""+totalTime);
					}
				}

				// Status lines carry "time=HH:MM:SS.xx". For "time=00:00:11.00 bitrate=..." and
				// TotalSec 22, the percentage is 100*11/22 = 50. Fractions of a second are dropped
				// here, unlike in the duration parse.
				if(line.contains("time=")){
					String start[]=line.split("time=");
					String arr[]= start[1].split(" ");
					Log.e("", ""+arr[0]);
					String tTime[]=arr[0].split(":");
					int tMin=Integer.parseInt(tTime[0])*3600+Integer.parseInt(tTime[1])*60;
					String temp[]=tTime[2].split("\\.");
					int tSec=Integer.parseInt(temp[0]);
					int per=100*(tMin+tSec)/TotalSec;
					
					Log.e("PERCENTAGE>>>", ""+per);
					mBuilder.setProgress(100, per, false);
					sendUpdateMessage(idPro, per);
					// Below Jelly Bean the notification is not re-posted, so progress shows only
					// through the broadcast.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						Constant.notificationManager.notify(idNoti, mBuilder.build());
					}
				}
				// Every line, whether it carries progress or not, re-sends the title, status and
				// busy state for this slot.
				sendResultTitle(songTitle, idPro);
				sendResultMessage("Wait...!", "", idPro);
				sendLayoutMessage(true, idPro);
				Log.v("bufferedreader ", line + "");
			}

			System.out.println("****ending FFMPEG CONVERT****");
		} catch (Exception e) {
			// Any exception while reading the output, whether a parse failure or division by zero,
			// stops this run and drops its file, then re-runs the whole conversion with simple set.
			// That run takes the branch with -an, so the result has no audio, and it finishes the
			// job.
			ffmpegProcess.destroy();
			new File(fileName).delete();
			addCustomAudioARMV7(note,mBuilder,idPro,idNoti,fileName, songTitle, "simple", fps, mill,ffmpegLocation, s1, AUDIOPATH);
			return;
		}
		if (ffmpegProcess != null) {
			ffmpegProcess.destroy();
		}

		// Removes the temp audio files: soundTemp is named per slot, while the other two names are
		// shared by all jobs.
		File deleteTemp=new File(Constant.mediaDirectory+"/tempAudio.mp4");
		deleteTemp.delete();
		
		File deleteTemp1=new File(Constant.mediaDirectory+"/soundTemp"+idPro+".mp3");
		deleteTemp1.delete();
		
		File deleteTemp2=new File(Constant.mediaDirectory+"/soundConvertTemp.mp3");
		deleteTemp2.delete();
		


		File pathFile = new File(fileName);
		// The toast appears only if FFmpeg left an output file.
		if (pathFile.exists()) {
			Log.i("ScreenRecorderService", "pathFile="+pathFile.getAbsolutePath());
			Constant.mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(DownloadNewActivity.mActivity, "Video added in MyLapse", 1000).show();
				}
			});
		}
		try {
			// FileMover copies the output to its final MyLapse_ name, and then the temp file is
			// deleted. If the file cannot be opened, the trace is printed, the move is skipped and
			// the completion steps below still run.
			InputStream in = new FileInputStream(fileName);
			FileMover fm=new FileMover(in,Constant.mediaDirectory+"/MyLapse_"+mill+".mp4");
			fm.moveIt();
			new File(fileName).delete();
			File MainFile = new File(fileName);
			if (MainFile.exists()) {
				Log.v("MainFile ",MainFile+" Exists ");
			}else{
				Log.v("MainFile ",MainFile+" Removed");
				
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}catch (IOException e){
			
		}
		
		File moveFile=new File(Constant.mediaDirectory+"/MyLapse_"+mill+".mp4");
		if(moveFile.exists()){
			Log.v("moveFile ", moveFile+"");
		}
		if(Constant.notificationManager != null){
			Constant.notificationManager.cancel(idNoti);
		}
		// Tapping the finished notification opens Share with the moved file, the source video path
		// and the notification id; using idNoti as the request code keeps each job's PendingIntent
		// distinct.
		Intent intentShare = new Intent(Constant.mActivity, Share.class);
		intentShare.putExtra("fname", Constant.mediaDirectory+"/MyLapse_"+mill+".mp4");
		intentShare.putExtra("orgVideoPath", orgVideoPath);
		intentShare.putExtra("id", idNoti);
		PendingIntent pendingIntent = PendingIntent.getActivity(Constant.mActivity, idNoti, intentShare, Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(pendingIntent);
		
		// A maximum of 0 removes the progress bar from the notification.
		mBuilder.setProgress(0, 0, false);
		mBuilder.setContentTitle("Hyper Time Lapse").setContentText("Complete...!");
		sendResultTitle(songTitle, idPro);
		sendResultMessage("Complete...!", fileName, idPro);
		sendLayoutMessage(false, idPro);

        // The slot is freed before the pop-up appears, so a new job can claim it and createVideo's
        // onPostExecute sees it as free.
        Constant.PROCESS_FREE[idPro-1]=true;
        Constant.PROCESS_RUNNING[idPro-1]=false;
		// A value above 100 is sent after the last real percentage.
		sendUpdateMessage(idPro, 110);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			Constant.notificationManager.notify(idNoti, mBuilder.build());
		}

		// The pop-up is built and shown on the UI thread of DownloadNewActivity.mActivity.
		DownloadNewActivity.mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				showAppMsg(idNoti,"Complete Process "+idNoti+"...!", Constant.mediaDirectory+"/MyLapse_"+mill+".mp4", orgVideoPath);
			}
		});
	}

	/**
	 * Dismisses the given message when its remove button is tapped.
	 */
	static class CancelAppMsg implements View.OnClickListener {
		private final AppMsg mAppMsg;
		CancelAppMsg(AppMsg appMsg) {
			mAppMsg = appMsg;
		}
		@Override
		public void onClick(View v) {
			mAppMsg.cancel();
		}
	}
	
	/**
	 * Shows a sticky pop-up from R.layout.sticky that stays until its remove button is tapped;
	 * tapping the main layout opens Share for the finished file. Position 2 maps to low priority.
	 */
	private static void showAppMsg(int idNoti, String msgCom, String fileName, String orgVideoPath) {

		AppMsg msg = null;

		int priority = positionToPriority(2);
		
		AppMsg.Style showStyle = null;
		
		boolean custom = false;
		// sticky message that stays until dismissed
		showStyle = new AppMsg.Style(AppMsg.LENGTH_STICKY, R.color.sticky);
				msg = AppMsg.makeText(DownloadNewActivity.mActivity, msgCom, showStyle, R.layout.sticky);
				msg.getView().findViewById(R.id.remove_btn).setOnClickListener(new CancelAppMsg(msg));
				msg.getView().findViewById(R.id.mainlayout).setOnClickListener(new LayoutAppMsg(fileName, orgVideoPath, idNoti));

		if (msg == null) {
			msg = AppMsg.makeText(DownloadNewActivity.mActivity, msgCom, showStyle);
		}

			msg.setPriority(priority);

			msg.setLayoutGravity(Gravity.BOTTOM);

		if (custom) {
			msg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		msg.show();
	}
	
	
	/**
	 * 0 maps to PRIORITY_HIGH, 1 to PRIORITY_NORMAL, and 2 to PRIORITY_LOW. Any other position gives
	 * PRIORITY_NORMAL.
	 */
	private static int positionToPriority(int position) {
		int priority = AppMsg.PRIORITY_NORMAL;
		switch (position) {

		case 0:
			priority = AppMsg.PRIORITY_HIGH;
			break;

		case 1:
			priority = AppMsg.PRIORITY_NORMAL;
			break;

		case 2:
			priority = AppMsg.PRIORITY_LOW;
		}
		return priority;
	}
	/**
	 * Holds one finished job's output path, source path and notification id, so the pop-up can
	 * open Share for that job.
	 */
	static class LayoutAppMsg implements View.OnClickListener {
		String fileName; 
		String orgVideoPath;
		int idNoti;
		LayoutAppMsg(String m,String o,int idNoti) {
			fileName=m;
			orgVideoPath=o;
			this.idNoti=idNoti;
		}
		@Override
		public void onClick(View v) {
			Intent intentShare = new Intent(DownloadNewActivity.mActivity, Share.class);
			intentShare.putExtra("fname", fileName);
			intentShare.putExtra("orgVideoPath", orgVideoPath);
			intentShare.putExtra("id", idNoti);
			// CLEAR_TASK together with NEW_TASK starts Share as the root of a fresh task, clearing
			// whatever that task held.
			intentShare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			DownloadNewActivity.mActivity.startActivity(intentShare);
			
		}
	}
	/**
	 * One conversion job. doInBackground does all the work on a pool thread, including the
	 * blocking FFmpeg runs, and onPostExecute runs on the main thread afterwards.
	 */
	class createVideo extends AsyncTask<Void, Void, Void> {
		// This job's own extras, taken when it is made; a later start overwrites the static fields.
		String path=ServerSyncService.path, simple=ServerSyncService.simple, s1=ServerSyncService.s1,
				fps=ServerSyncService.fps, AUDIOPATHD=ServerSyncService.AUDIOPATHD, AUDIOPATH;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String ffmpegLocation="";
			Constant.path=path;
			// Each job takes the next notification id; processId is set to it as a fallback for
			// when no slot is free below.
			Constant.notificationId++;
			// The ids stay with this job while later jobs move Constant's on.
			final int idNoti=Constant.notificationId;
			Constant.processId=Constant.notificationId;

			String ffname="ffmpeg";

			// Picks the FFmpeg binary in the app's data directory by the primary ABI: x86 and any
			// non-ARM ABI use ffmpegx86, while ABIs starting with "arm" use ffmpegv7a.
			String cpu_abi =  android.os.Build.CPU_ABI;

			if(cpu_abi.equals("x86")){
				ffname="ffmpegx86";
                ffmpegLocation = mActivity.getApplicationInfo().dataDir + "/"+ffname;
                Log.e("FFMPEG", ffmpegLocation);
			}
			else if(cpu_abi.startsWith("arm")){
                ffname="ffmpegv7a";
                ffmpegLocation = mActivity.getApplicationInfo().dataDir + "/"+ffname;
            }
            else{
                ffname="ffmpegx86";
                ffmpegLocation = mActivity.getApplicationInfo().dataDir + "/"+ffname;
            }
			// take the first free process slot
			for(int i=0;i<Constant.PROCESS_FREE.length;i++){

				if(Constant.PROCESS_FREE[i]){
					Constant.processId=i+1;
					Constant.PROCESS_FREE[i]=false;
					break;
				}

			}
			// If every slot was busy, idPro keeps the notification id set above.
			final int idPro=Constant.processId;
			// Marks the slot as running; addCustomAudioARMV7 clears this again when it finishes.
			Constant.PROCESS_RUNNING[idPro-1]=true;
			sendLayoutMessage(true, idPro);
			sendResultMessage("Wait...!", "", idPro);
			sendResultTitle(songTitle,idPro);

			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// METADATA_KEY_DURATION is milliseconds as text; if the key is missing,
			// extractMetadata returns null and Long.parseLong throws, which ends the task.
			retriever.setDataSource(s1);
			String time="";
			long timeInmillisec;
			long audioFileDuration;
			long hours,minutes,seconds;
			if(simple.equals("")){
				
			
			 time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			 timeInmillisec = Long.parseLong( time );
			 audioFileDuration = timeInmillisec/1000;
			 hours = audioFileDuration / 3600;
			 minutes = (audioFileDuration - hours * 3600) / 60;
			 seconds = audioFileDuration - (hours * 3600 + minutes * 60);
			Log.e("Second ", "Second : "+seconds);
			retriever.setDataSource(AUDIOPATHD);
			 time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			 long inmillisec = Long.parseLong( time );
			 long millisec=inmillisec;
			 // repeat the audio until it covers the whole video
			 int audioCount=0;
			 // For a 50000 ms video and 20000 ms audio, the loop runs twice (40000, then 60000),
			 // so audioCount is 2 and concatAudio joins three copies, 60 s of audio. -shortest
			 // later trims it to the video's length.
			 if(timeInmillisec>inmillisec){
				 while (timeInmillisec>inmillisec){
					 audioCount++;
					 inmillisec=inmillisec+millisec;
				 }
				   AUDIOPATH=concatAudio(ffmpegLocation, AUDIOPATHD, audioCount, idPro);
			 }
			 else{
				 
				 // Audio at least as long as the video is used as it is.
				 AUDIOPATH=AUDIOPATHD;
				 Constant.AUDIOPATH=AUDIOPATH;
			 }
				
			}
			
			
			
			// This timestamp is passed on as mill and becomes the suffix of the final MyLapse_
			// file name.
			String s=new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			File folderTem = new File("/data/data/com.belvetix.hypertimelapse/TempVideo");
			if(!folderTem.exists()){
				folderTem.mkdir();
			}
				
				// Output goes first into the app's private TempVideo folder and is moved to the
				// media directory when done.
				path = "/data/data/com.belvetix.hypertimelapse/TempVideo" + "/MyLapse_" + s + ".mp4";

			songTitle = "Time Lapse Video Processing...";

			sendResultTitle(songTitle, idPro);
			
			final Notification.Builder mBuilder = new Notification.Builder(Constant.mContext).setSmallIcon(getNotificationIcon()).setContentTitle("Time Lapse Video Processing...").setAutoCancel(false).setContentText(" Wait...!");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				mBuilder.setColor(Color.parseColor("#804445"));
			}



			Intent intent = new Intent(getApplicationContext(), DownloadNewActivity.class);

			intent.putExtra("path", "");
			intent.putExtra("notif", "notif");
			PendingIntent pendingIntent = PendingIntent.getActivity(Constant.mActivity, idNoti, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

			mBuilder.setContentIntent(pendingIntent);
			Constant.notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// The bar starts indeterminate until the first time= line gives a percentage.
			mBuilder.setProgress(100, 0, true);
			Notification note=null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				note=mBuilder.build();
			}else{
				note=mBuilder.getNotification();
			}
			note.flags= Notification.FLAG_AUTO_CANCEL;
	        note.flags= Notification.FLAG_ONGOING_EVENT;

			// The progress notification uses idNoti; the foreground notification below uses a
			// separate id, idNoti+10.
			Constant.notificationManager.notify(idNoti , note);
			Notification noteFore = new Notification();
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN)
				noteFore.priority = Notification.PRIORITY_MIN;
			note.flags |= Notification.FLAG_NO_CLEAR;
			// Makes this a foreground service while the job runs; onPostExecute calls
			// stopForeground once no slot is busy.
			startForeground(idNoti+10, noteFore);
			
			// Blocks until the conversion, and any silent re-run, has finished.
			addCustomAudioARMV7(note,mBuilder,idPro,idNoti,path, songTitle,simple, fps,s,ffmpegLocation, s1, AUDIOPATH);
			Constant.processFlag = false;
			return null;
		}

		   /**
		    * Both branches return the same drawable.
		    */
		   private int getNotificationIcon() {
		        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		        return 
		            useWhiteIcon ?  com.gc.materialdesign.R.drawable.ic_launcher : com.gc.materialdesign.R.drawable.ic_launcher;
		    }
		@Override
		protected void onPostExecute(Void result) {
			// The service stops when this task finishes, unless another job still holds a slot.
			boolean running=false;
			for(int i=0;i<Constant.PROCESS_FREE.length;i++){
				running|=!Constant.PROCESS_FREE[i];
			}
			if(!running){
				stopSelf();
				stopForeground(true);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Lets the user pick a song and then starts a job for it. The listener is registered in the
	 * background, and the dialog opens in onPostExecute on the main thread.
	 */
	class loadAudio extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
					songMp3 = new SongsManager(
							DownloadNewActivity.mActivity);
					songMp3.addFileListener(new SongsManager.FileSelectedListener() {

						@Override
						public void fileSelected(File file) {
							Log.d(getClass().getName(),
									"selected file " + file.toString());
							
							// AUDIOPATHD is set before createVideo is constructed, because the
							// task copies the static fields at construction.
							AUDIOPATHD=file.toString();
							if(!AUDIOPATHD.equals("")){
								Constant.path=path;
								Constant.notificationId++;
								Constant.processId=Constant.notificationId;
								// Here slots are searched only once the id passes 5; until then
								// the notification id itself is used as the slot number.
								if(Constant.processId>5){

									for(int i=0;i<Constant.PROCESS_FREE.length;i++){
										
										if(Constant.PROCESS_FREE[i]){
											Constant.processId=i+1;
											Constant.PROCESS_FREE[i]=false;
											break;
										}
										
									}
								}
								Constant.PROCESS_RUNNING[Constant.processId-1]=true;
								sendLayoutMessage(true, Constant.processId);
								sendResultMessage("Wait...!", "", Constant.processId);
								sendResultTitle(songTitle,Constant.processId);
								new createVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}	
							}

						
					});
					return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			songMp3.showDialog();
			super.onPostExecute(result);
		}
	}
}
