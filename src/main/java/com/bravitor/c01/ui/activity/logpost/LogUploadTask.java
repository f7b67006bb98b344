package com.bravitor.c01.ui.activity.logpost;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.bravitor.c01.net.ApiError;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Runs on an executor thread and talks to the activity only through its handler.
 */
class LogUploadTask implements Runnable {
   /** The log server's base address; the system property "c01.log.url" points it elsewhere. */
   static final String BASE_URL = System.getProperty("c01.log.url", "https://m.cloudhost.example");

   final Map params;
   final File logFile;
   final LogActivity activity;

   LogUploadTask(LogActivity activity, Map params, File file) {
      this.activity = activity;
      this.params = params;
      this.logFile = file;
   }

   @Override
   public void run() {
      try {
         String result = activity.uploadFile(BASE_URL + "/locks/appLockLog/addLog", params, logFile);
         Log.e("result:", result);
         ApiError error = new Gson().fromJson(result, ApiError.class);
         // Code 1 counts as success (131). Any other code, an empty or unparseable body, or an IOException, sends 132.
         if (error != null && error.getCode() == 1) {
            activity.handler.sendEmptyMessage(131);
         } else {
            activity.handler.sendEmptyMessage(132);
         }
      } catch (IOException | JsonParseException e) {
         e.printStackTrace();
         activity.handler.sendEmptyMessage(132);
      }
   }

}
