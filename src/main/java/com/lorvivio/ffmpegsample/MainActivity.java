/*
 * Plays a recorded clip muted and sped up on a surface, lets the user pick 2X, 4X, 6X or 8X, and
 * then hands the clip on for further processing. onCreate reads the clip path from the intent
 * extras and shares it, the activity and a MyLapse output folder through static fields and
 * Constant. onResume then calls init, which wires the views, registers the surface callback and
 * resets everything to 2X. Playback starts in surfaceCreated and is rebuilt by each speed button,
 * while setDuration shows the original and sped-up lengths and sets tempSecond. The done button
 * checks Constant.PROCESS_FREE and tempSecond, then starts SongList or DownloadNewActivity with
 * the path and an fps string equal to 1/speed; close and back return to Home.
 */
package com.lorvivio.ffmpegsample;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.belvetix.hypertimelapse.Home;
import com.belvetix.hypertimelapse.R;
import com.belvetix.hypertimelapse.SongList;
import com.belvetix.hypertimelapse.SongsManager;
import com.belvetix.hypertimelapse.utils.AdMobUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.protyposis.android.mediaplayer.MediaPlayer;

/**
 * Serves as its own listener for the play button, the surface lifecycle and player preparation;
 * the speed, done and close buttons get anonymous listeners in init.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

    public static Process ffmpegProcess;
    /**
     * Holds the same "path" extra as s1. The done dialogs pass this one on, while playback and
     * length lookups read s1.
     */
    public static String path = "";
    static ImageView play, done, close;
    static String s;
    static TextView textViewDuration, textViewSpeed;
    static FloatingActionButton button2X, button4X, button6X, button8X;
    static RelativeLayout relativeLayout1;
    static FloatingActionsMenu multiple_actions;
    /**
     * Original clip length in whole seconds, set by setDuration and only logged here.
     */
    int temp_time = 0;
    /**
     * Sum of the hour, minute and second fields of the sped-up length from setDuration, so it is 0
     * only when that length is under one second; the done button refuses to go on while it is 0 or
     * less.
     */
    int tempSecond = 0;
    String VIDEOPATH;
    Bundle extras;
    /**
     * Reciprocal of the chosen speed as text (2X gives "0.5", 6X gives "0.167" after rounding),
     * sent on as the "fps" extra; init puts it back to the 2X value on every resume.
     */
    public static String fps = "0.5";
    /**
     * Static handles to this activity, copied into Constant in onCreate so other classes can reach
     * them.
     */
    public static Activity mActivity;
    public static Context mContext;
    long start, end, diff;
    public static String songTitle, s1, AUDIOPATH, AUDIONAME = "";
    MediaMetadataRetriever mediaMetadataRetriever;
    /**
     * Null between onPause and the next onResume; every speed change swaps in a new instance.
     */
    private MediaPlayer mMediaPlayer;
    SurfaceView videoview;
    private SurfaceHolder mSurfaceHolder;
    private ImageView mVideoView;
    SongsManager songMp3;
    /**
     * MyLapse folder under the external storage root, shared through Constant.
     */
    public static File mediaDirectory;
    ProgressDialog pd;

    public static int audioCount = 0;
    ProgressBar pb;

    public static boolean flagAudio = false;

    /**
     * Cleared in every onCreate; the no-audio branch sends an empty "AUDIOPATHD" extra rather than
     * this field.
     */
    public static String AUDIOPATHD = "";
    AdMobUtils ad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_player);
        AUDIOPATHD = "";

        mActivity = this;

        mContext = this;
        Constant.mActivity = mActivity;
        Constant.mContext = mContext;

        // Create a new media player
        mMediaPlayer = new MediaPlayer();

        ad = new AdMobUtils(mActivity);

        // getExtras returns null for an intent with no extras, so this activity must be started
        // with a "path" string.
        extras = getIntent().getExtras();
        s1 = extras.getString("path");
        setStatusBar("#443641");
        Constant.s1 = s1;
        path = extras.getString("path");

        // Only builds the File object; the directory itself is not created in this class.
        mediaDirectory = new File(Environment.getExternalStorageDirectory()
                .getPath() + File.separator + "MyLapse");
        Constant.mediaDirectory = mediaDirectory;
    }

    /**
     * Runs on every onResume, so all view lookups, listeners, the surface callback and the 2X
     * reset are repeated each time the activity comes back.
     */
    public void init() {

        // Kept for the not-found toast further down.
        File file = new File(s1);
        if (file.exists()) {
            Log.e("s1", "s1 = " + s1);
        }

        button2X = findViewById(R.id.floatButton2X);
        button4X = findViewById(R.id.floatButton4X);
        button6X = findViewById(R.id.floatButton6X);
        button8X = findViewById(R.id.floatButton8X);
        multiple_actions = findViewById(R.id.multiple_actions);
        textViewDuration = findViewById(R.id.textViewDuration);
        textViewSpeed = findViewById(R.id.textViewSpeed);
        relativeLayout1 = findViewById(R.id.relativeLayout1);
        videoview = findViewById(R.id.surface_view);
        Log.e("callback", "callback");
        // Registering this activity as the surface callback is what leads to surfaceCreated, which
        // starts the first playback.
        mSurfaceHolder = videoview.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Initial state: 2X selected, and fps set back to its 0.5 to match.
        button2X.setSize(FloatingActionButton.SIZE_MINI);
        button4X.setSize(FloatingActionButton.SIZE_MINI);
        button6X.setSize(FloatingActionButton.SIZE_MINI);
        button8X.setSize(FloatingActionButton.SIZE_MINI);
        textViewSpeed.setText("2X");
        fps = "0.5";
        button2X.setIcon(R.drawable.select_2x);
        button4X.setIcon(R.drawable.unselect_4x);
        button6X.setIcon(R.drawable.unselect_6x);
        button8X.setIcon(R.drawable.unselect_8x);
        // Fills the length text and tempSecond before any button is pressed, so done works without
        // a speed choice.
        setDuration(2);

        // Each speed button follows the same steps: mark its own icon, store fps as 1/speed, swap
        // in a fresh player on the same surface, play it muted, then set the playback speed and
        // recompute the shown lengths.
        button2X.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                button2X.setIcon(R.drawable.select_2x);
                button4X.setIcon(R.drawable.unselect_4x);
                button6X.setIcon(R.drawable.unselect_6x);
                button8X.setIcon(R.drawable.unselect_8x);
                fps = "0.5";
                // reset runs only while playing; release then frees the old instance either way,
                // and its reference is replaced on the next line, so setDataSource below always
                // starts on a new player.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.reset();
                }
                mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDisplay(mSurfaceHolder);
                // An exception here is only printed; start and setPlaybackSpeed below still run on
                // the new player.
                try {
                    mMediaPlayer.setDataSource(MainActivity.this, Uri.parse(s1));
                    mMediaPlayer.prepare();
                    mMediaPlayer.setVolume(0f); // Mute the media
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mMediaPlayer.start();
                mMediaPlayer.setPlaybackSpeed(2f);
                textViewSpeed.setText("2X");
                setDuration(2);
            }
        });
        // Same steps as 2X, with fps "0.25", speed 4 and the label set before the player swap.
        button4X.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                button4X.setIcon(R.drawable.select_4x);
                button2X.setIcon(R.drawable.unselect_2x);
                button6X.setIcon(R.drawable.unselect_6x);
                button8X.setIcon(R.drawable.unselect_8x);
                fps = "0.25";
                textViewSpeed.setText("4X");
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.reset();
                }
                mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDisplay(mSurfaceHolder);
                try {
                    mMediaPlayer.setDataSource(MainActivity.this, Uri.parse(s1));
                    mMediaPlayer.prepare();
                    mMediaPlayer.setVolume(0f); // Mute the media
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mMediaPlayer.start();
                mMediaPlayer.setPlaybackSpeed(4f);
                setDuration(4);
            }
        });
        // Same steps as 2X with speed 6; "0.167" is 1/6 rounded to three places.
        button6X.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                button6X.setIcon(R.drawable.select_6x);
                button4X.setIcon(R.drawable.unselect_4x);
                button2X.setIcon(R.drawable.unselect_2x);
                button8X.setIcon(R.drawable.unselect_8x);
                fps = "0.167";
                textViewSpeed.setText("6X");
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.reset();
                }
                mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDisplay(mSurfaceHolder);
                try {
                    mMediaPlayer.setDataSource(MainActivity.this, Uri.parse(s1));
                    mMediaPlayer.prepare();
                    mMediaPlayer.setVolume(0f); // Mute the media
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mMediaPlayer.start();
                mMediaPlayer.setPlaybackSpeed(6f);
                setDuration(6);
            }
        });
        // Same steps as 2X, with fps "0.125" and speed 8.
        button8X.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                button8X.setIcon(R.drawable.select_8x);
                button4X.setIcon(R.drawable.unselect_4x);
                button6X.setIcon(R.drawable.unselect_6x);
                button2X.setIcon(R.drawable.unselect_2x);
                fps = "0.125";
                textViewSpeed.setText("8X");
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.reset();
                }
                mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDisplay(mSurfaceHolder);
                try {
                    mMediaPlayer.setDataSource(MainActivity.this, Uri.parse(s1));
                    mMediaPlayer.prepare();
                    mMediaPlayer.setVolume(0f); // Mute the media
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mMediaPlayer.start();
                mMediaPlayer.setPlaybackSpeed(8f);
                setDuration(8);
            }
        });


        // Its returned bitmap is not stored anywhere.
        ThumbnailUtils.createVideoThumbnail(s1,
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

        if (!file.exists()) {
            Toast.makeText(mActivity, "file not found...", Toast.LENGTH_SHORT).show();
        }

        // The play, done and close controls are looked up, wired and shown only inside this
        // branch.
        if (path != "") {

            play = findViewById(R.id.play);
            play.setImageResource(R.drawable.play_btn);
            play.setOnClickListener(this);

            done = findViewById(R.id.imageViewDone);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean flag = false;
                    // Looks for any true slot in Constant.PROCESS_FREE; with none, the toast at
                    // the end asks the user to wait.
                    for (int i = 0; i < Constant.PROCESS_FREE.length; i++) {
                        if (Constant.PROCESS_FREE[i]) {
                            flag = true;
                            break;
                        }

                    }

                    if (flag) {

                        // Example: a 1,500 ms clip at 2X becomes 750 ms, every field comes out 0,
                        // tempSecond is 0 and this dialog appears instead of the audio question.
                        if (tempSecond <= 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    mContext);
                            builder.setTitle(Html
                                    .fromHtml("<font color='#000000'>TimeLapse</font>"));
                            // Names the speed currently shown, so the message matches the last
                            // button pressed.
                            builder.setMessage("Video length is smaller for " + textViewSpeed.getText().toString() + " speed");
                            builder.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface d, int which) {
                                            d.cancel();
                                        }
                                    });
                            builder.show();
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(
                                    MainActivity.this)
                                    .setTitle(
                                            Html.fromHtml("<font color='#000000'>TimeLapse</font>"))
                                    .setMessage("You want to add Audio?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    // SongList gets the path and fps so the audio step
                                                    // can carry them on; the flags start it in a cleared
                                                    // task, and unlike the No branch finish() is not
                                                    // called here.
                                                    Intent intent = new Intent(
                                                            MainActivity.this,
                                                            SongList.class);
                                                    intent.putExtra("path",
                                                            path);
                                                    intent.putExtra("fps", fps);
                                                    intent.addFlags(
                                                            Intent.FLAG_ACTIVITY_NEW_TASK
                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {

                                                    // Stores the path in Constant, then starts
                                                    // DownloadNewActivity with path, fps, the "simple"
                                                    // marker and an empty AUDIOPATHD, and finishes this
                                                    // screen.
                                                    Constant.path = path;
                                                    Intent i = new Intent(
                                                            MainActivity.this,
                                                            DownloadNewActivity.class);
                                                    i.putExtra("path", path);
                                                    i.putExtra("simple",
                                                            "simple");
                                                    i.putExtra("fps", fps);
                                                    i.putExtra("AUDIOPATHD", "");
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(i);

                                                    finish();

                                                }
                                            });
                            AlertDialog alertDialog = alert
                                    .create();
                            alertDialog.show();
                        }
                    }else {
                        Toast.makeText(mActivity,"Another video is currently being prepared try again once is done",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Close asks the same question as onBackPressed and goes to Home in a cleared task.
            close = findViewById(R.id.imageViewClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(Html.fromHtml("<font color='#000000'>TimeLapse</font>"))
                            .setMessage("Are you sure you want to back?")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            Intent i = new Intent(
                                                    MainActivity.this,
                                                    Home.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                            finish();
                                        }
                                    }).setNegativeButton("No", null).show();

                }
            });
            // Shows the controls; toggle() flips the speed menu's open state on each call, and
            // init runs on every resume.
            done.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);
            relativeLayout1.setVisibility(View.VISIBLE);
            multiple_actions.setVisibility(View.VISIBLE);
            multiple_actions.toggle();
            textViewSpeed.setVisibility(View.VISIBLE);
            button4X.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the clip length in ms from its metadata, shows it beside the length at the given
     * speed, and stores the sped-up field sum in tempSecond. Example: 95,000 ms at 2X shows
     * "00:01:35 - 00:0:47" and tempSecond becomes 47.
     */
    public void setDuration(int speed) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(s1);

        String stringDuration = mediaMetadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.e("stringDuration", "" + stringDuration);
        // A missing clip, or one without a length, counts as 0 ms and leaves the shown lengths as
        // they are.
        int millis = stringDuration == null || stringDuration.isEmpty() ? 0
                : Integer.parseInt(stringDuration);
        System.out.println(millis + "");
        // Original length as zero-padded hh:mm:ss; each part subtracts the larger units already
        // counted, so 3,725,000 ms gives 62 minutes minus 60 = 2 and 3,725 seconds minus 3,720 =
        // 5, that is 01:02:05.
        String hms = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis)
                        - TimeUnit.HOURS
                        .toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        System.out.println(hms);

        // Integer division drops leftover milliseconds, e.g. 95,000 at 4X gives 23,750.
        millis = millis / speed;

        // These are totals; only seconds are reduced to 0–59 on the next step, minutes are reduced
        // when turned into text and hours are never reduced.
        long mls = millis / 1000;              /* convert to seconds */
        long mns = millis / 1000 / 60;         /* convert to minutes */
        long hrs = millis / 1000 / 60 / 60;    /* convert to hours */

        mls = mls % 60;   /* just like calculating hh:mm:ss */

        // Pads seconds to two digits: 0 becomes "00", 7 becomes "07", 47 stays "47".
        String smls = String.valueOf(mls);
        if (mls == 0)
            smls = "00";
        if (mls < 10 && mls > 0)
            smls = "0" + smls;

        // Minutes are not padded, so 47 seconds shows as 00:0:47 and 5 minutes as 00:5:…
        String smns = String.valueOf(mns % 60);

        String shrs = String.valueOf(hrs);
        if (hrs == 0)
            shrs = "00";
        if (hrs < 10 && hrs > 0)
            shrs = "0" + shrs;

        // Only a real duration updates the text, temp_time and tempSecond; otherwise they keep
        // their earlier values, which start at 0.
        if (stringDuration != null && !stringDuration.isEmpty()) {
            temp_time = Integer.parseInt(stringDuration);
            temp_time = temp_time / 1000;
            Log.e("Time", "" + temp_time);

            // original length - length at the chosen speed
            textViewDuration.setText(hms + " - " + shrs + ":" + smns + ":"
                    + smls);

            // Sums the fields instead of converting to seconds, so 1 min 5 s gives 6, not 65; the
            // done button only tests whether it is above 0.
            tempSecond = Integer.parseInt(shrs) + Integer.parseInt(smns)
                    + Integer.parseInt(smls);
            Log.e("tempSecond", "" + tempSecond);
        }
    }

    /**
     * Releases the player on every pause and sets the field to null, which tells onResume to build
     * a new one.
     */
    @Override
    protected void onPause() {
        play.setImageResource(R.drawable.play_btn);
        releaseMediaPlayer();
        super.onPause();
    }

    /**
     * After onPause the field is already null, so this release does nothing then.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause released the player; the surface comes back with the screen and needs a new one.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        // init resets the UI to 2X, and surfaceCreated plays the new player once the surface is
        // back.
        init();
    }

    @Override
    public void onClick(View v) {
        start = System.currentTimeMillis();
        File file = new File(s1);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "video/*");
        startActivity(intent);
    }

    /**
     * Same confirmation as the close button: Yes starts Home in a cleared task and finishes; No
     * only dismisses.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml("<font color='#000000'>TimeLapse</font>"))
                .setMessage("Are you sure you want to back?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                Intent i = new Intent(
                                        MainActivity.this,
                                        Home.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            }
                        }).setNegativeButton("No", null).show();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Prepares the current player synchronously on the clip and plays it muted; it relies on
     * onResume having made mMediaPlayer non-null before the surface appears.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mMediaPlayer.setDisplay(mSurfaceHolder);
        // Failures are only printed, and start and setPlaybackSpeed below still run.
        try {
            mMediaPlayer.setDataSource(this, Uri.parse(s1));
            mMediaPlayer.prepare();
            mMediaPlayer.setVolume(0f); // Mute the media
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.start();
        // Plays at the 2X that init() shows.
        mMediaPlayer.setPlaybackSpeed(2f);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

    }

    /**
     * Empty; the player is released in onPause, not here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Starts the mMediaPlayer field, not the mediaPlayer argument.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Start playing
        mMediaPlayer.start();
    }

    /**
     * The null check lets onPause and onDestroy both call this, and nulling the field marks the
     * player as gone for onResume.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Colours the status bar on API 21 and up and does nothing below that; the colour is a
     * "#RRGGBB" string for Color.parseColor, which throws IllegalArgumentException on a malformed
     * one.
     */
    void setStatusBar(String statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The window has to draw the system bar backgrounds, with the translucent status flag
            // cleared, for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(statusColor));
        }
    }

}
