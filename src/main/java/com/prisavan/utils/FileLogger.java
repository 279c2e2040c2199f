/*
 * Sends messages to Logcat at five levels only while the enabled switch is on, and appends every
 * warn and error message to a per-day text file under the app's external files directory
 * regardless of that switch. warn and error call writeLog, which stamps the line, picks a
 * subfolder, appends the line and then calls trimOldLogs to keep only the newest fifteen files.
 * logDir is shared static state: writeLog sets it before trimOldLogs reads it, so trimming depends
 * on running after the folder choice.
 */
package com.prisavan.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import org.xutils.x;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileLogger {
    
    /** 日志总开关 */
    public static boolean enabled = false;
    private static int maxFileCount = 5;
    /** 文件后缀 */
    private static String fileSuffix = ".txt";
    /**
     * Subfolder set in writeLog and read again by trimOldLogs; it stays null until the first warn
     * or error.
     */
    private static String logDir;
    
    /**
     * Second-precision timestamp placed at the start of each written line.
     */
    @SuppressLint({ "SdCardPath", "SimpleDateFormat" })
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Day stamp used as the file name, so each calendar day gets its own file of the form
     * yyyyMMdd.txt.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    
    /**
     * Does nothing when enabled is false; an empty or null msg is replaced by a placeholder before
     * logging.
     */
    public static void verbose(String tag, String msg) {
        if (enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.v(tag, msg);
        }
    }
    
    public static void debug(String tag, String msg) {
        if (enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.d(tag, msg);
        }
    }
    
    public static void info(String tag, String msg) {
        if (enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.i(tag, msg);
        }
    }
    
    /**
     * The file write runs even when enabled is false, and then the placeholder step is skipped, so
     * a null msg reaches the file as the text null.
     */
    public static void warn(String tag, String msg) {
        if (enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.w(tag, msg);
        }
        writeLog("warn的日志", tag, msg);
    }
    
    public static void error(String tag, String msg) {
        if (enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.e(tag, msg);
        }
        writeLog("error的日志", tag, msg);
    }
    /**
     * Builds one line as time, prefix, tag and msg joined by single spaces, then appends it to the
     * current day's file.
     */
    private static void writeLog(String prefix,String tag,String msg){
        Date now = new Date();
        String date = dayFormat.format(now);
        String time = timeFormat.format(now);
        
        String logContent = time + " " + prefix + " " + tag + " " + msg;
        
        // 按应用包名选择日志目录
        switch ("com.tfking_erjian") {
            case "com.prisavan_fire":
                logDir = "/firelog/";
                break;
            case "com.prisavan_junioraccountant":
                logDir = "/junioraccountantlog/";

                break;
            case "com.prisavan_security":
                logDir = "/securitylog/";
                break;
            case "com.prisavan_abuilding":
                logDir = "/abuildinglog/";
                break;
            case "com.prisavan_registaccountant":
                logDir = "/registaccountantlog/";
                break;
            case "com.prisavan_erjian":
                logDir = "/erjianlog/";
                break;
            case "com.prisavan_teacher":
                logDir = "/teacherlog/";
                break;
            case "com.prisavan_institute":
                logDir = "/institutelog/";
                break;
            case "com.prisavan_meconomist":
                logDir = "/meconomistlog/";
                break;
            case "com.prisavan_maccounting":
                logDir = "/maccountinglog/";
                break;
            case "com.prisavan_bank":
                logDir = "/banklog/";
                break;
            case "com.prisavan_futures":
                logDir = "/futureslog/";
                break;
            case "com.prisavan_bankrecruit":
                logDir = "/bankrecruitlog/";
                break;
            case "bcom.prisavan_health":
                logDir = "/healthlog/";
                break;
            case "cn.manufacturing_cost":
                logDir = "/costlog/";
                break;
            case "bkw_fire_control":
                logDir = "/controllog/";
                break;
            case "com.bkquestionbank_abuilding":
                logDir = "/bktkabuilding/";
                break;
            case "cn.bkw_cpa":
                logDir = "/bktkcpa/";
                break;
            case "cn.bkw_fire_control":
                logDir = "/bkcontrol/";
                break;
            case "com.prisavan_abuildingtfw":
                logDir = "/abuildingtfw/";
                break;
            case "com.cqwgquestionbank_firetfw":
                logDir = "/firetfw/";
                break;
            case "com.prisavan_registaccountanttfw":
                logDir = "/registaccountanttfw/";
                break;
            default:
                logDir = "/ytklog/";
                break;
        }
        
        String dir = x.app().getExternalFilesDir("") + logDir;
        File filePath = new File(dir);
        // Creates the folder chain on first use so that FileWriter can open a file inside it.
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        File file = new File(dir,date + fileSuffix);
        // Append mode adds to an existing day file; try-with-resources closes both writers, which
        // flushes the buffer. An IOException is printed and that line is lost, but trimming below
        // still runs.
        try (FileWriter fw = new FileWriter(file,true);
             BufferedWriter bw = new BufferedWriter(fw)) {
            bw.write(logContent);
            bw.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        trimOldLogs();
    }
    
    
    /**
     * 裁剪下旧的日志，只保留最新的15个日志文件
     */
    private static void trimOldLogs() {
        // Rebuilds the same folder path from logDir, which writeLog has just assigned.
        File file = new File(x.app().getExternalFilesDir("") + logDir);
        
        if(file.isDirectory()) {
            File[] files = file.listFiles();
            
            ArrayList<String> filelist = new ArrayList<String>();
            
            if(files!=null && files.length>0) {
                for(int i=0; i<files.length; i++) {
                    String name = files[i].getName();
                    // Only names ending in .txt are counted, so other files in the folder are
                    // never deleted.
                    if(name != null && name.length() > 0 && name.endsWith(fileSuffix)) {
                        filelist.add(name);
                    }
                }
            }
            
            if(filelist.size() > 0) {
                // Names are yyyyMMdd stamps, so sorting them as strings puts them in date order
                // with the oldest first.
                Collections.sort(filelist);
                // Deletes the first size minus 15 names. For example, 17 files removes the 2
                // oldest, while 15 or fewer gives a bound of zero or less and nothing is deleted.
                for(int j=0; j<filelist.size()-15; j++) {
                    String fileName = filelist.get(j);
                    File delFile = new File(file,fileName);
                    delFile.delete();
                }
            }
        }
    }
    
}
