/*
 * Pulls a log from the lock over Bluetooth LE and posts it to the log server. initView reads the
 * lock, drops any old connection, hooks the shared device to the BLE callback and calls
 * startLogTransfer, which after checking Bluetooth and location posts either 0 (scan) or 122
 * (already connected) to LogHandler. Numbered messages then move the exchange on: 122 asks for the
 * log size, 123 sends the OTA-style request, and 129 writes logData to a file and starts
 * LogUploadTask on the shared executor. The task reports back as 131 or 132, and showResult, like
 * the error codes, ends in the result screen.
 */
package com.bravitor.c01.ui.activity.logpost;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.ota.request.LogSizeCommand;
import com.bravitor.c01.c.ota.request.OtaRequestPacket;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.EventRegistry;
import com.bravitor.c01.net.StreamUtils;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.FileUtil2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * The fields are not synchronized, so they are read and written from the main thread through
 * LogHandler.
 */
public class LogActivity extends BaseActivity implements View.OnClickListener {
   private View retryView;
   View loadingView;
   View contentView;
   TextView statusText;
   private ImageView statusIcon;
   private TextView statusLabel;
   private Button actionButton;
   /**
    * Set once message 129 has written the file; after that the retry button re-uploads logFile
    * instead of reading the log from the lock again.
    */
   private boolean logReady;
   File logFile;
   BleDevice device;
   private Lock lock;
   TitleBar titleBar;
   /**
    * Back is swallowed in onKeyDown while this is false; showResult sets it back to true.
    */
   private boolean idle = true;
   /**
    * UPLOAD_STATE_WAIT after the request packet goes out in message 123, and back to
    * UPLOAD_STATE_IDLE on a transfer error.
    */
   int uploadState = UPLOAD_STATE_IDLE;
   private static final int UPLOAD_STATE_IDLE = 0;
   private static final int UPLOAD_STATE_WAIT = 1;
   int pendingIndex;
   /**
    * Raw int-per-byte data checked by verifyCrc; its last four bytes carry the CRC.
    */
   int[] sendData;
   /**
    * Log values written by message 129; message 122 resets it to null so a new request does not
    * append to an old log.
    */
   int[] logData;
   int pendingCount;
   int pendingSize;
   private static ByteBuffer longBuffer = ByteBuffer.allocate(8);

   /**
    * The timeout timer and the BLE callback are built with this activity while its fields are set
    * up, so the handler must exist first.
    */
   LogHandler handler = new LogHandler(this);
   //超时倒计时
   private TimeoutTimer countdownTimer = new TimeoutTimer(60 * 1000, 1000, new LogCountdownListener(this));
   //蓝牙回调
   AbsBleCallback deviceCallback = new LogBleCallback(this, this, countdownTimer);

   private void startLogTransfer() {
      // The device state is set before the checks, so it changes even when the method returns
      // early.
      BaseApplication.getDevice().setState(1);
      //如果蓝牙未开启，提示开启蓝牙
      if (!BleUtils.isBluetoothEnabled()) {
         showToastById(R.string.oa_ble_is_off);
         return;
      }
      //位置权限，否则无法扫描设备
      if (!LocationUtil.isLocationEnabled()) {
         showToastById(R.string.oa_location_permit);
         return;
      }
      //已连接，不需要扫描，直接发起请求
      if (device.isConnected()) {
         // 122 skips scanning and goes straight to the size request; 0 starts a scan for the lock.
         handler.sendEmptyMessage(122);
         return;
      }
      //未连接，扫描设备
      handler.sendEmptyMessage(0);
   }

   private void initDevice() {
      device = BaseApplication.getDevice();
      // The callback replaces whatever callback the shared device had, so BLE events from here on
      // reach this screen.
      device.setCallback(deviceCallback);
   }

   private void bindViews() {
      loadingView = findViewById(R.id.loadingView);
      statusText = (TextView) findViewById(R.id.tv_status);
      contentView = findViewById(R.id.contentView);
      statusIcon = (ImageView) findViewById(R.id.iv_status);
      statusLabel = (TextView) findViewById(R.id.tv_label);
      actionButton = (Button) findViewById(R.id.btn_action);
      retryView = findViewById(R.id.retryView);
      // button3 both retries the transfer and re-uploads; btn_action and buttonCancel just close
      // the screen.
      actionButton.setOnClickListener(this);
      findViewById(R.id.button3).setOnClickListener(this);
      findViewById(R.id.buttonCancel).setOnClickListener(this);
      findViewById(R.id.buttonRetry).setOnClickListener(this);
   }

   /**
    * The trailing four bytes are the CRC sent by the lock; CRC32 runs over every byte before them.
    * For trailing bytes 0x12 0x34 0x56 0x78, bytesToLong gives 0x12345678 = 305419896, which must
    * equal crc32.getValue() for the check to pass.
    */
   final boolean verifyCrc() {
      CRC32 crc32 = new CRC32();
      byte[] fileBytes = ByteUtils.intsToBytes(sendData);
      byte[] data = new byte[fileBytes.length - 4];
      byte[] crcBytes = new byte[4];
      System.arraycopy(fileBytes, 0, data, 0, data.length);
      System.arraycopy(fileBytes, sendData.length - 4, crcBytes, 0, crcBytes.length);
      crc32.update(data);
      long crcCalum = crc32.getValue();
      //crc蓝牙
      long crcble = bytesToLong(crcBytes);
      Log.e("BBBBBBBBBBBBBB", "crcCalum====" + crcCalum);
      Log.e("BBBBBBBBBBBBBB", "crcble====" + crcble);
      if (crcCalum == crcble) {
         return true;
      } else return false;
   }

   @Override
   public void initView(View view) {

      Bundle bundle = this.getIntent().getExtras();
      if (bundle != null) {
         // With extras present but no lock, the screen closes; with no extras at all, lock stays
         // null until onRestoreInstanceState may fill it.
         lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
         if (lock == null) {
            finish();
            return;
         }
      }
      //初始化设备，断开之前的连接
      device = BaseApplication.getDevice();
      // Disconnecting first makes the flow start from a fresh scan or connection rather than a
      // session left open by another screen.
      device.disconnect();
      titleBar = initTitleBar();
      titleBar.setTitle(R.string.upload_log);
      titleBar.setStyle(1);
      initDevice();
      bindViews();
      // Runs at once, so the transfer starts as soon as the screen opens.
      startLogTransfer();
   }

   @Override
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.button3: {
            // Once the file exists, pressing again only repeats the server upload.
            if (logReady) {
               uploadLogFile(logFile);
            } else {
               startLogTransfer();
            }
            break;
         }
         case R.id.btn_action: {
            finish();
            break;
         }
         case R.id.buttonCancel: {
            finish();
            break;
         }
         // Stops any scan and connection before closing, so the next screen does not inherit them.
         case R.id.buttonRetry: {
            if (device != null) {
               if (device.isScanning()) {
                  device.stopScan();
               }
               if (device.isConnected()) {
                  device.disconnect();
               }
            }
            finish();
            break;
         }
         default:
            break;
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      Logger2.info("LogActivity onDestroy");
      if (device != null) {
         // Both calls run on every destroy, so leaving the screen always ends the BLE session.
         device.stopScan();
         //断开连接
         device.disconnect();
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      switch (keyCode) {
         // Other keys and back while idle fall through to the default handling.
         case KeyEvent.KEYCODE_BACK: {
            if (idle) {
               return super.onKeyDown(keyCode, event);
            }
            return true;
         }
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      if (savedInstanceState != null) {
         lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
      }
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // The lock is kept across recreation so a restored screen can still build the upload
      // parameters.
      outState.putSerializable("EXTRA_LOCK", lock);
   }

   @Override
   public boolean hasTitleBar() {
      return true;
   }

   @Override
   protected boolean isBottomLineVisible() {
      return false;
   }

   @Override
   public View createContentView() {
      return View.inflate(this, R.layout.activity_log, null);
   }

   //日志上传接口
   private void uploadLogFile(File file) {
      // Does nothing for a null or missing file, leaving the screen as it is.
      if (file != null && file.exists()) {
         //上传日志
         titleBar.setVisibility(View.GONE);
         loadingView.setVisibility(View.VISIBLE);
         contentView.setVisibility(View.GONE);
         statusText.setText(R.string.log_transfer_posting);
         Map<String, Object> params = new HashMap();
         // lock must not be null here, since its serial and model are sent as form fields.
         params.put("sn", lock.getSn());
         //日志类型
         params.put("log_type", 2);
         params.put("lock_model", lock.getModel());
         // The network call runs on the executor, off the main thread; LogUploadTask posts 131 or
         // 132 back to the handler.
         EventRegistry.getExecutor().execute(new LogUploadTask(this, params, file));
      }
   }

   /**
    * On success the error text is ignored and a fixed success label is shown; on failure an empty
    * error falls back to post_fail. Either way the retry row and the close button are toggled
    * against each other.
    */
   void showResult(boolean state, String error) {
      idle = true;
      loadingView.setVisibility(View.GONE);
      contentView.setVisibility(View.VISIBLE);
      titleBar.setVisibility(View.VISIBLE);
      if (state) {
         statusIcon.setBackgroundResource(R.drawable.pic_all);
         statusLabel.setText(R.string.post_successful);
         retryView.setVisibility(View.GONE);
         actionButton.setVisibility(View.VISIBLE);
      } else {
         statusIcon.setBackgroundResource(R.drawable.pic_fail);
         if (TextUtils.isEmpty(error)) {
            statusLabel.setText(R.string.post_fail);
         } else {
            statusLabel.setText(error);
         }
         retryView.setVisibility(View.VISIBLE);
         actionButton.setVisibility(View.GONE);
      }
   }

   /**
    * Holds the activity weakly and drops every message once it has been collected.
    */
   class LogHandler extends Handler {

      private String tag = "";
      private WeakReference<LogActivity> activityRef;

      public LogHandler(LogActivity logActivity) {
         activityRef = new WeakReference<LogActivity>(logActivity);
      }

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         LogActivity activity = activityRef.get();
         if (activity != null) {
            switch (msg.what) {
               case 0: {
                  //开始扫描设备
                  device.startScanForLock(activity.lock);
                  break;
               }
               //已经连接到设备
               case 122: {
                  //清除所有数据
                  logData = null;
                  if (deviceCallback != null) {
                     // Each step restarts the 60-second timeout, so the limit applies per step
                     // rather than to the whole transfer.
                     deviceCallback.restartTimer();
                  }
                  //开始获取文件大小
                  BleCommands.sendFingerprintRequest(1);
                  break;
               }
               //收到日志大小
               case 123: {
                  if (deviceCallback != null) {
                     deviceCallback.restartTimer();
                  }
                  LogSizeCommand logSizeCo = (LogSizeCommand) msg.obj;
                  if (logSizeCo != null) {
                     Log.e("AAAAAAAAAAAAA", "fileSize==" + logSizeCo.getSize());
                  }
                  statusText.setText(R.string.oa_notifying_lock);
                  BaseApplication.getDevice().setState(7);
                  //合成数据
                  OtaRequestPacket otaRequestPacket = new OtaRequestPacket();
                  // Type 0x02, subtype 0x02 and flag 0 are encoded as ints and packed into bytes
                  // before being sent.
                  otaRequestPacket.setPacketType(0x02);//包类型
                  otaRequestPacket.setSubtype(0x02);
                  otaRequestPacket.setFlag(0);
                  int args[] = otaRequestPacket.encode();
                  byte[] data = ByteUtils.intsToBytes(args);
                  Log.e("AAAAAAAAAAAAA", "data==" + null);
                  //更改日志状态
                  uploadState = UPLOAD_STATE_WAIT;
                  //发送给锁
                  device.sendBytes(data);
                  break;
               }
               //日志上传成功
               case 131: {
                  // 131 comes from LogUploadTask when the server answers with code 1.
                  showResult(true, getResources().getString(R.string.post_successful));
                  break;
               }
               //日志传输出错
               case 124:
               case 126:
               // All three codes share one failure path: stop the timer, show failure, reset the
               // upload state.
               case 128: {
                  if (deviceCallback != null) {
                     deviceCallback.cancelTimer();
                  }
                  showResult(false, getResources().getString(R.string.log_post_fail));
                  uploadState = UPLOAD_STATE_IDLE;
                  break;
               }
               //锁返回错误
               case 5: {
                  // The command object is cast but not read; any lock error shows the same failure
                  // text.
                  SetNetworkTimeCommand networkTimeCommand = (SetNetworkTimeCommand) msg.obj;
                  showResult(false, getResources().getString(R.string.log_post_fail));
                  break;
               }
               //日志上传失败
               case 132: {
                  // 132 covers a server code other than 1, an unreadable body and an IOException
                  // during upload.
                  showResult(false, getResources().getString(R.string.post_fail));
                  break;
               }
               //锁清除日志成功，写入文件并上传
               case 129: {
                  if (deviceCallback != null) {
                     // Cancelled before writing, so the timeout cannot fire while the file is
                     // written and uploaded.
                     deviceCallback.cancelTimer();
                  }
                  statusText.setText(R.string.log_clear_success);
                  logReady = true;
                  // The last case, so no break is needed; writeLogFile also starts the upload.
                  writeLogFile(logData);
               }
            }
         }
      }
   }

   /**
    * Writes each value in decimal, separated by commas, into logfile.txt, replacing any earlier
    * file, then uploads it. An IOException is only printed and the upload is still tried.
    */
   private void writeLogFile(int[] data) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < data.length; i++) {
         sb.append(data[i]);
         sb.append(",");
      }
      // Drops the trailing comma: {3, 7} builds "3,7," and ends as "3,7".
      sb.deleteCharAt(sb.length() - 1);
      logFile = new File(FileUtil2.logDir);
      if (logFile.exists()) {
      } else {
         // mkdir makes only the last directory level, so the parent of logDir must already exist.
         logFile.mkdir();
      }
      String logfileName = FileUtil2.logDir.concat("/").concat("logfile.txt");
      BufferedWriter logWriter = null;
      try {
         logWriter = new BufferedWriter(new FileWriter(logfileName));
         logWriter.write(sb.toString());
         logWriter.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
      //重试时上传同一个文件
      logFile = new File(logfileName);
      uploadLogFile(logFile);
   }

   //byte[]转long
   public long bytesToLong(byte[] bytes) {
      long result = 0;
      // 8 / 2 gives four passes, so only bytes 0 to 3 are read, big-endian; & 0xFF stops sign
      // extension. {0x00, 0x00, 0x01, 0x02} gives 258.
      for (int i = 0; i < 8 / 2; i++) {
         result = result << 8 | (bytes[i] & 0xFF);
      }
      return result;
   }

   int[] mergeArrays(int[] beforeParts, int[] afterParts) {
      // An empty or null first array returns the second array itself, not a copy; otherwise a new
      // array holds both in order, e.g. {1, 2} and {3} give {1, 2, 3}.
      if (beforeParts == null || beforeParts.length == 0) {
         return afterParts;
      }
      List<Integer> list = new ArrayList(beforeParts.length + afterParts.length);
      for (int i = 0; i < beforeParts.length; i++) {
         list.add(beforeParts[i]);
      }
      for (int i = 0; i < afterParts.length; i++) {
         list.add(afterParts[i]);
      }
      int[] resultParts = new int[list.size()];
      for (int i = 0; i < list.size(); i++) {
         resultParts[i] = list.get(i);
      }
      return resultParts;
   }

   /**
    * Sends a multipart/form-data POST: one text part per extras entry, then the file part, then
    * the closing boundary. It returns the response body as a string; connection and read errors
    * propagate as IOException.
    */
   public String uploadFile(String path, Map<String, Object> extras, File file) throws IOException {
      // A random UUID boundary keeps the separator from appearing inside the form values or file
      // bytes.
      String boundary = UUID.randomUUID().toString();
      //默认大小
      long size = 0;
      try {
         // A failure here is only printed, and size stays 0.
         size = getFileSize(file);
         Log.d("lfq", "### size: " + size);
      } catch (Exception e) {
         e.printStackTrace();
      }
      HttpURLConnection urlConn = null;
      final String NEWLINE = "\r\n";
      final String PREFIX = "--", LINEND = NEWLINE;
      final String MULTIPART_FROM_DATA = "multipart/form-data";
      final String CHARSET = "UTF-8";
      URL url = new URL(path);
      urlConn = (HttpURLConnection) url.openConnection();
      urlConn.setReadTimeout(500 * 1000);
      urlConn.setConnectTimeout(500 * 1000);
      urlConn.setDoInput(true);
      urlConn.setDoOutput(true);
      urlConn.setUseCaches(false);
      urlConn.setRequestMethod("POST");
      urlConn.setRequestProperty("connection", "keep-alive");
      urlConn.setRequestProperty("Charsert", "UTF-8");
      urlConn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + boundary);
      StringBuilder sb = new StringBuilder();
      // Each value is written with its toString form between boundary lines, so the log_type 2 set
      // in uploadLogFile goes out as "2".
      for (Map.Entry<String, Object> entry : extras.entrySet()) {
         sb.append(PREFIX);
         sb.append(boundary);
         sb.append(LINEND);
         sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"").append(LINEND);
         sb.append("Content-Type: text/plain; charset=" + CHARSET).append(LINEND);
         sb.append("Content-Transfer-Encoding: 8bit").append(LINEND);
         sb.append(LINEND);
         sb.append(entry.getValue());
         sb.append(LINEND);
      }
      DataOutputStream outStream = null;
      InputStream in = null;
      try {
         outStream = new DataOutputStream(urlConn.getOutputStream());
         byte[] bytes = sb.toString().getBytes();
         outStream.write(sb.toString().getBytes());
         // 发送文件数据with file
         if (file != null) {
            StringBuilder fsb = new StringBuilder();
            fsb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"").append(LINEND);
            fsb.append("Content-Type: multipart/form-data; charset=" + CHARSET).append(LINEND);
            fsb.append(LINEND);
            outStream.write((PREFIX + boundary + LINEND + fsb.toString()).getBytes());
            in = new FileInputStream(file);
            byte[] buf = new byte[1024];
            int len;
            int current = 0;
            // Copies the file in 1024-byte chunks straight into the request body.
            while ((len = in.read(buf)) != -1) {
               outStream.write(buf, 0, len);
               current += len;
               long l = (current * 100 / size);
            }
            in.close();
            outStream.write(LINEND.getBytes());
         }
         // A boundary followed by "--" marks the end of the multipart body.
         byte[] end_data = (PREFIX + boundary + PREFIX + LINEND).getBytes();
         outStream.write(end_data);
         outStream.flush();
         // Reading the input stream makes the request go out and blocks until the server replies
         // or the 500-second read timeout passes.
         String resultValue = StreamUtils.readToString(urlConn.getInputStream());
         Log.e("result：", resultValue);
         outStream.close();
         urlConn.disconnect();
         return resultValue;
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (IOException ignored) {
            }
         }
         if (outStream != null) {
            try {
               outStream.close();
            } catch (IOException ignored) {
            }
         }
         urlConn.disconnect();
      }
   }

   //获取文件大小
   public static long getFileSize(File file) throws IOException {
      long size = 0;
      if (file == null) {
         return 0;
      }
      if (file.exists()) {
         FileInputStream fis = null;
         try {
            fis = new FileInputStream(file);
            size = fis.available();
         } finally {
            if (fis != null) {
               fis.close();
            }
         }
      }
      return size;
   }
}
