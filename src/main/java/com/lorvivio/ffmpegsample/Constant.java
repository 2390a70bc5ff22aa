package com.lorvivio.ffmpegsample;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;

/**
 * Process-wide mutable state shared by DownloadNewActivity and the background service; every field
 * is static, so values persist across activity instances.
 */
public class Constant {
    public static String CPU_ABI=null;
    public static String path;
    public static boolean flagAudio=false;
    public static boolean processFlag=false;
    /**
     * UPDATE_PROGRESS, RESULT, TITLE and PROCESSRUN are the values carried under the COMMAND extra
     * and dispatched in DownloadNewActivity.handleMessage.
     */
    public static final int UPDATE_PROGRESS = 1;
    public static final int PROGRESS_COUNT = 0;
    public static final int RESULT = 2;

    public static final int TITLE = 3;

    public static File mediaDirectory=null;
    public static  String AUDIOPATH=null;

    public static NotificationManager notificationManager;
    public static final int PROCESSRUN = 4;

    public static Activity mActivity;

    public static final String PCOUNT =     "PCOUNT";
    public static final String PATH =       "PATH";
    public static final String DATA =       "DATA";
    public static final String PERC =       "PERC";
    public static final String COMMAND =    "COMMAND";
    /**
     * Action string for local broadcasts from the worker to the download screen.
     */
    public static final String FILTER =     "com.lorvivio.ffmpegsample.REQUEST_PROCESSED";

    public static Context mContext=null;
    /**
     * True while a slot is free. The array reference is final but its entries are written; slot
     * for task n is index n-1.
     */
    public static final boolean[] PROCESS_FREE={true, true, true, true, true};
    /**
     * Task numbers are 1-based, one per progress row (1..5).
     */
    public static final int PROCESS_1 = 1;
    public static final int PROCESS_2 = 2;
    public static final int PROCESS_3 = 3;
    public static final int PROCESS_4 = 4;
    public static final int PROCESS_5 = 5;
    public static int notificationId=0;
    public static int processId=0;
    /**
     * True while a slot's job runs; indexed the same way as PROCESS_FREE, five entries.
     */
    public static boolean[] PROCESS_RUNNING={false, false, false, false, false};
    public static String ffmpegLocation;
    public static String s1;
}
