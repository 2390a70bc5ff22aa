/*
 * Shows up to five media job rows, each with a title, a progress bar and a result text, and can
 * start a new job by passing its launch extras to ServerSyncService. Row n belongs to task number
 * n (PROCESS_1 to PROCESS_5) in every message. Updates arrive as local broadcasts with action
 * FILTER; mMessageReceiver hands each one to handleMessage, which switches on the COMMAND extra.
 * Slot state is shared through the static Constant arrays: this class writes PROCESS_FREE and
 * reads PROCESS_RUNNING to decide whether the "no task" panel shows. The receiver is registered in
 * onCreate and onStart and unregistered in onStop.
 */
package com.lorvivio.ffmpegsample;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.belvetix.hypertimelapse.Demo;
import com.belvetix.hypertimelapse.Home;
import com.belvetix.hypertimelapse.R;

import static com.lorvivio.ffmpegsample.Constant.*;

public class DownloadNewActivity extends Activity {

    /**
     * Static so the row views stay reachable from handleMessage; index n in each name pairs with
     * task number n.
     */
    private static ProgressBar mProgress1,mProgress2;
    private static ProgressBar mProgress3,mProgress4,mProgress5;
    private static TextView result1;
    private static TextView result2;
    private static TextView result3;
    private static TextView result4;
    private static TextView result5;

    private static TextView title1;
    private static TextView title2;
    private static TextView title3;
    private static TextView title4;
    private static TextView title5;

    /**
     * One layout row per task slot, plus mainLayoutNotask, the panel shown while no slot runs.
     */
    public static RelativeLayout mainLayout1;
    public static RelativeLayout mainLayout2;
    public static RelativeLayout mainLayout3;
    public static RelativeLayout mainLayout4;
    public static RelativeLayout mainLayout5;
    public static RelativeLayout mainLayoutNotask;

    /**
     * Copied from the launching Intent; path must be present, since onCreate and the back handler
     * call path.equals on it and a null would throw NullPointerException.
     */
    String path,AUDIOPATHD;
    String fps,simple,notif="";
    /**
     * flag gates onBackPressed: the system back action finishes the activity only after flag is
     * true.
     */
    boolean flag=false,
            flagPro=false;

    /**
     * Declared here, this field hides Constant.mActivity from the static import, so the assignment
     * in onCreate writes this class's field, which is then handed to the service.
     */
    static Activity mActivity;

    ImageView backImageView;
    ButtonRectangle button;
    /**
     * Overwritten in onServiceConnected with the instance reached through the binder;
     * mServiceBound follows the connection state.
     */
    ServerSyncService serverSyncService;
    boolean mServiceBound=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_activity_item);
        Intent i=getIntent();
         path=i.getStringExtra("path");
        fps=i.getStringExtra("fps");
        simple=i.getStringExtra("simple");
        AUDIOPATHD=i.getStringExtra("AUDIOPATHD");
        notif=i.getStringExtra("notif");
        mActivity=this;
        backImageView=findViewById(R.id.back);

        mainLayoutNotask= findViewById(R.id.relativeNotask);

        // Hides the "no task" panel if any PROCESS_RUNNING slot is true; both arrays hold five
        // entries, so the bound matches.
        for(int j=0;j<PROCESS_FREE.length;j++){
            if(PROCESS_RUNNING[j]){
                mainLayoutNotask.setVisibility(View.GONE);
                break;
            }
        }

        // Every row starts hidden; a row only appears when a PROCESSRUN message with DATA true
        // names its task.
        mainLayout1=findViewById(R.id.mainLayout1);
        mainLayout1.setVisibility(View.GONE);

        mProgress1 = findViewById(R.id.progressBar1);
        result1=findViewById(R.id.textView1);

        title1=findViewById(R.id.textViewTitle1);


        mainLayout2=findViewById(R.id.mainLayout2);
        mainLayout2.setVisibility(View.GONE);

        mProgress2 = findViewById(R.id.progressBar2);
        result2=findViewById(R.id.textView2);
        title2=findViewById(R.id.textViewTitle2);


        mainLayout3=findViewById(R.id.mainLayout3);
        mainLayout3.setVisibility(View.GONE);

        mProgress3 = findViewById(R.id.progressBar3);
        result3=findViewById(R.id.textView3);
        title3=findViewById(R.id.textViewTitle3);


        mainLayout4=findViewById(R.id.mainLayout4);
        mainLayout4.setVisibility(View.GONE);

        mProgress4 = findViewById(R.id.progressBar4);
        result4=findViewById(R.id.textView4);
        title4=findViewById(R.id.textViewTitle4);


        mainLayout5=findViewById(R.id.mainLayout5);
        mainLayout5.setVisibility(View.GONE);

        mProgress5 = findViewById(R.id.progressBar5);
        result5=findViewById(R.id.textView5);
        title5=findViewById(R.id.textViewTitle5);

        // The button starts whatever the first Demo constant opens, passing this activity.
        button=findViewById(com.facebook.android.R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Demo.values()[0].startActivity(DownloadNewActivity.this);
            }
        });
        // Three cases: a non-empty path restarts Home in a cleared task; an empty path with an
        // empty notif sets flag so the following onBackPressed reaches super and finishes; any
        // other notif also restarts Home. With an empty path, notif must be non-null.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!path.equals("")) {
                    Intent intent=new Intent(DownloadNewActivity.this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                else if(notif.equals("")) {
                    flag=true;
                    DownloadNewActivity.this.onBackPressed();
                }else {
                    Intent intent=new Intent(DownloadNewActivity.this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter(FILTER) );
        // A non-empty path is a new job request: the panel hides at once, the extras are forwarded
        // with notif forced to "", startService keeps the service alive after unbinding, and
        // bindService supplies the binder.
        if(!path.equals("")) {
            mainLayoutNotask.setVisibility(View.GONE);
            // Built with new rather than by the system; onServiceConnected later replaces this
            // reference with the running service's instance.
            serverSyncService = new ServerSyncService();
            serverSyncService.setActivity(mActivity);
            Intent serverIntent = new Intent(this, ServerSyncService.class);
            serverIntent.putExtra("path",path);
            serverIntent.putExtra("notif","");
            serverIntent.putExtra("simple",simple);
            serverIntent.putExtra("fps",fps);
            serverIntent.putExtra("AUDIOPATHD",AUDIOPATHD);
            startService(serverIntent);
            bindService(serverIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter(FILTER) );
    }

    @Override
    protected void onStop() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }

    /**
     * Dispatches on the COMMAND extra; a missing COMMAND reads as 0, which matches no case and is
     * ignored.
     */
    private void handleMessage(Intent intent)
    {
        Bundle extras = intent.getExtras();
        int command = extras.getInt(COMMAND, 0);
        switch (command) {
            // DATA holds the task number and PERC the percent. A value up to 100 shows that task's
            // bar on a 0–100 scale, for example PERC 45 fills it to 45/100; any value above 100,
            // such as 101, hides the bar instead.
            case UPDATE_PROGRESS:
                final int progressTask = extras.getInt(DATA, 0);
                final int percent = extras.getInt(PERC, 0);
                Log.e("update","update");
                if(progressTask==PROCESS_1){
                    if (percent <= 100){
                        mProgress1.setVisibility(View.VISIBLE);
                        mProgress1.setMax(100);
                        mProgress1.setProgress(percent);
                    }else{
                        mProgress1.setVisibility(View.GONE);
                    }
                }else if(progressTask==PROCESS_2){
                    if (percent <= 100){
                        mProgress2.setMax(100);
                        mProgress2.setVisibility(View.VISIBLE);
                        mProgress2.setProgress(percent);
                    }else{
                        mProgress2.setVisibility(View.GONE);
                    }
                }
                else if(progressTask==PROCESS_3){
                    if (percent <= 100){
                        mProgress3.setMax(100);
                        mProgress3.setVisibility(View.VISIBLE);
                        mProgress3.setProgress(percent);
                    }else{
                        mProgress3.setVisibility(View.GONE);
                    }
                }
                else if(progressTask==PROCESS_4){
                    if (percent <= 100){
                        mProgress4.setMax(100);
                        mProgress4.setVisibility(View.VISIBLE);
                        mProgress4.setProgress(percent);
                    }else{
                        mProgress4.setVisibility(View.GONE);
                    }
                }
                else if(progressTask==PROCESS_5){
                    if (percent <= 100){
                        mProgress5.setMax(100);
                        mProgress5.setVisibility(View.VISIBLE);
                        mProgress5.setProgress(percent);
                    }else{
                        mProgress5.setVisibility(View.GONE);
                    }
                }
                break;
            // DATA carries the result text and PCOUNT the task number; the PATH extra, when
            // present, is only logged.
            case RESULT:
                Log.e("Result", "Result");
                final String res = extras.getString(DATA);
                final int resultTask = extras.getInt(PCOUNT, 0);
                if(resultTask==PROCESS_1){
                    result1.setText(res);
                    String path=extras.getString(PATH);
                    if (path!=null){
                        Log.e("PAth",path);
                        if(!path.equals("")){

                        }
                    }
                }
                else if(resultTask==PROCESS_2){
                    result2.setText(res);
                    String path=extras.getString(PATH);
                    if (path!=null){
                        Log.e("PAth",path);
                        if(!path.equals("")){

                        }
                    }
                }
                else if(resultTask==PROCESS_3){
                    result3.setText(res);
                    String path=extras.getString(PATH);
                    if (path!=null){
                        Log.e("PAth",path);
                        if(!path.equals("")){

                        }
                    }
                }
                else if(resultTask==PROCESS_4){
                    result4.setText(res);
                    String path=extras.getString(PATH);
                    if (path!=null){
                        Log.e("PAth",path);
                        if(!path.equals("")){

                        }
                    }
                }
                else if(resultTask==PROCESS_5){
                    result5.setText(res);
                    String path=extras.getString(PATH);
                    if (path!=null){
                        Log.e("PAth",path);
                        if(!path.equals("")){

                        }
                    }
                }
                break;
            // Marks the task's slot taken before setting its title: PCOUNT 3 writes
            // PROCESS_FREE[2]=false. A missing PCOUNT reads as 0, which gives index -1 and an
            // ArrayIndexOutOfBoundsException.
            case TITLE:
                Log.e("Title","Title");
                final String titleText = extras.getString(DATA);
                final int titleTask = extras.getInt(PCOUNT, 0);
                PROCESS_FREE[titleTask-1]=false;
                if(titleTask==PROCESS_1){

                    title1.setText(titleText);
                }
                else if(titleTask==PROCESS_2){
                   title2.setText(titleText);
                }
                else if(titleTask==PROCESS_3){
                    title3.setText(titleText);
                }
                else if(titleTask==PROCESS_4){
                    title4.setText(titleText);
                }
                else if(titleTask==PROCESS_5){
                    title5.setText(titleText);
                }
                break;
            case PROCESSRUN:
                Log.e("PROCESSRUN","PROCESSRUN");
                // DATA true shows the row for task PCOUNT; false hides it and sets its
                // PROCESS_FREE slot to true.
                final boolean show = extras.getBoolean(DATA);
                final int runTask = extras.getInt(PCOUNT, 0);
                if(show){
                    if(runTask==PROCESS_1){
                        mainLayout1.setVisibility(View.VISIBLE);
                    }
                    else if(runTask==PROCESS_2){
                        mainLayout2.setVisibility(View.VISIBLE);
                    }
                    else if(runTask==PROCESS_3){
                        mainLayout3.setVisibility(View.VISIBLE);
                    }
                    else if(runTask==PROCESS_4){
                        mainLayout4.setVisibility(View.VISIBLE);
                    }
                    else if(runTask==PROCESS_5){
                        mainLayout5.setVisibility(View.VISIBLE);
                    }
                }else {
                    // Task number n maps to slot n-1, the same mapping the TITLE case uses; PCOUNT
                    // must be 1 to 5 here too.
                    PROCESS_FREE[runTask-1]=true;
                    if(runTask==PROCESS_1){
                        mainLayout1.setVisibility(View.GONE);
                    }
                    else if(runTask==PROCESS_2){
                        mainLayout2.setVisibility(View.GONE);
                    }
                    else if(runTask==PROCESS_3){
                        mainLayout3.setVisibility(View.GONE);
                    }
                    else if(runTask==PROCESS_4){
                        mainLayout4.setVisibility(View.GONE);
                    }
                    else if(runTask==PROCESS_5){
                        mainLayout5.setVisibility(View.GONE);
                    }
                    // Counts false entries in PROCESS_RUNNING; the "no task" panel reappears
                    // only when all five are false.
                    int count=0;
                    for(int j=0;j<PROCESS_FREE.length;j++){
                        if(!PROCESS_RUNNING[j]){
                           count+=1;
                        }
                    }
                    // For example, if PROCESS_RUNNING still has one true entry, count ends at 4
                    // and the panel stays hidden; only five false entries bring it back.
                    if(count==5){
                        mainLayoutNotask.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

    }
    @Override
    public void onBackPressed() {
        if(flag){
            super.onBackPressed();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // flag becomes true if any PROCESS_FREE entry is true. The service is unbound whenever
        // onCreate bound it, that is for a non-empty path; it keeps running as a started service.
        for(int j=0;j<PROCESS_FREE.length;j++){
            if(PROCESS_FREE[j]){
                flag=true;
                break;
            }
        }
        // The connection field is set at construction and is not reassigned in this class;
        // unbinding is tied to the same non-empty path test that decided whether onCreate bound.
        if(mServiceConnection!=null){
            if(!path.equals("")){
                unbindService(mServiceConnection);
            }
        }
    }
    /**
     * The binder is cast to ServerSyncService.MyBinder, so the service must return that type from
     * onBind; a disconnect only clears mServiceBound and keeps the last service reference.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mServiceBound = false;
        }
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ServerSyncService.MyBinder myBinder = (ServerSyncService.MyBinder) iBinder;
            serverSyncService = myBinder.getService();
            mServiceBound = true;
        }
    };
    /**
     * Forwards every broadcast that matches FILTER to handleMessage; LocalBroadcastManager
     * delivers these on the main thread, so the view updates there run on the UI thread.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleMessage(intent);
        }
    };
}
