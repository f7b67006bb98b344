/*
 * Plays a video in a player screen with custom controls and lets the user download or share the
 * clip. initView binds the views and listeners, sets the source, starts playback with the first
 * progress update delayed 500 ms, and registers a receiver for finished downloads that onDestroy
 * unregisters. Progress updates run as UPDATE_UI messages on a handler, stopped on pause and
 * restarted on resume. Rotation swaps the layout between a 240 dp embedded player and a
 * full-screen one.
 */
package com.bravitor.c01.ui.fragment.event;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.MyVideoView;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.wechatshare.WechatShareManager;

public class AlarmVideoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created and registered for ACTION_DOWNLOAD_COMPLETE in initView; onDestroy unregisters it,
	 * so initView must have run before the activity is destroyed.
	 */
	private DownloadCompleteReceiver downloadReceiver;

	/**
	 * Obtained only when a download starts, so it stays null until the first download, which the
	 * receiver checks for.
	 */
	private DownloadManager downloadManager;
	/**
	 * Only the id saved by startDownload is considered, and a success toast appears only when the
	 * DownloadManager row for it reports STATUS_SUCCESSFUL.
	 */
	class DownloadCompleteReceiver extends  BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			final long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) && downloadManager != null && downloadApkId == downloadId){
				Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadApkId));
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
						showToast("下载成功！");
					}
					cursor.close();
				}
			}

		}
	}

	private TitleBar titleBar;

	/**
	 * Queues the clip with DownloadManager, limited to Wi-Fi, into the app's external Downloads
	 * directory, and keeps the returned id for the receiver and for cancelDownload.
	 */
	private void startDownload() {
		showToast("正在下载！");
		Uri uri = Uri.parse("http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4");
		DownloadManager.Request request = new DownloadManager.Request(uri);
		//设置下载类型
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		//漫游状态下是否可以下载
		request.setAllowedOverRoaming(true);

		request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS,  "123.mp4");
		request.allowScanningByMediaScanner();
		//获取下载管理对象
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		downloadId = downloadManager.enqueue(request);
	}

	private TextView headerText;

	MyVideoView videoView;

	SeekBar videoSeekBar;

	ImageView playButton;

	TextView currentTimeText;

	TextView totalTimeText;

	private SeekBar volumeSeekBar;

	private ImageView fullscreenButton;

	private LinearLayout videoContainer;

	private LinearLayout toolbarLayout;

	private LinearLayout playbackLayout;

	private ImageView volumeIcon;

	private View divider;

	private View placeholderView;

	private int screenWidth;

	private int screenHeight;


	AudioManager audioManager;

	MediaPlayer mediaPlayer;

	private TextView downloadButton;

	private TextView shareButton;

	private ImageView muteButton;

	private LinearLayout bottomLayout;

	private WechatShareManager shareManager;

	/**
	 * Tracks which layout onConfigurationChanged last applied; the fullscreen button reads it to
	 * request the opposite orientation.
	 */
	private boolean isFullscreen = false;
	/**
	 * Seek bar progress captured in onPause and handed to videoView.seekTo in onResume, so the
	 * seek bar's scale must match the video position scale.
	 */
	private int savedPosition;
	private long downloadId;

	/**
	 * Sizes the volume seek bar to the music stream's range and sets it to the current level, e.g.
	 * a stream maximum of 15 and level 7 give a bar at 7 of 15.
	 */
	private void initVolume() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		//音量最大值
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		//当前音量
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


		volumeSeekBar.setMax(max);
		volumeSeekBar.setProgress(volume);

	}

	private void setVideoSource() {
		videoView.setVideoURI(Uri.parse("http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4"));


	}


	private void setVideoSize(int width, int height) {
		ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		videoView.setLayoutParams(layoutParams);
	}

	private void initScreenSize() {
		screenWidth =this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;


	}



	/**
	 * Starts playback; the first progress update follows after INIT_DELAY, 500 ms.
	 */
	private void startPlayback() {
		videoView.start();
		mHandler.sendEmptyMessageDelayed(UPDATE_UI, INIT_DELAY);
	}

	/**
	 * Reached only from the download button after a selected state, which startDownload set up, so
	 * downloadManager and downloadId are already assigned.
	 */
	private void cancelDownload() {
		downloadManager.remove(downloadId);
		showToast("删除下载任务！");
	}




	/**
	 * Looks up each control from the inflated layout and routes the play, mute, fullscreen,
	 * download and share clicks to onClick; prepared and completion events go to separate listener
	 * objects that receive this activity.
	 */
	private void bindViews() {
		titleBar = (TitleBar) findViewById(R.id.titlebar_44);

		headerText = findViewById(R.id.tv_header);

		videoView = findViewById(R.id.videoView);
		videoSeekBar = findViewById(R.id.video_seekBar);

		playButton = findViewById(R.id.btn_play);

		currentTimeText = findViewById(R.id.tv_curr_time);
		totalTimeText = findViewById(R.id.tv_total_time);
		volumeSeekBar = findViewById(R.id.sb_volume);
		fullscreenButton = findViewById(R.id.btn_fullscreen);
		videoContainer = findViewById(R.id.video_container);
		toolbarLayout = findViewById(R.id.toolbar_layout);
		playbackLayout = findViewById(R.id.playback_layout);
		volumeIcon = findViewById(R.id.img_volume);
		divider = findViewById(R.id.divider);
		placeholderView = findViewById(R.id.empty_view);

		playButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);

		muteButton = (ImageView) findViewById(R.id.btn_mute);
		muteButton.setOnClickListener(this);

		downloadButton = findViewById(R.id.tv_download);
		shareButton = findViewById(R.id.tv_share);
		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		bottomLayout = findViewById(R.id.linear_bottom);

		videoView.setOnPreparedListener(new VideoPreparedListener(this));
		videoView.setOnCompletionListener(new VideoCompletionListener(this));


	}

	private void setupVideoSeekListener() {

		videoSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

	}

	private void setupVolumeListener() {
		volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

	}



	/**
	 * Views are bound before anything touches them, and the video source is set before
	 * startPlayback calls start.
	 */
	@Override
	public void initView(View contentView) {
		bindViews();
		setVideoSource();
		initScreenSize();
		setupVolumeListener();
		startPlayback();
		setupVideoSeekListener();

		initVolume();

		downloadReceiver = new DownloadCompleteReceiver();
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shareManager = WechatShareManager.getInstance(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_play:
				// A selected play button means paused: selecting it pauses and drops pending
				// progress messages, clearing it resumes playback and restarts them.
				if (playButton.isSelected()) {
					playButton.setSelected(false);
					videoView.start();
					mHandler.sendEmptyMessage(UPDATE_UI);

				} else {
					playButton.setSelected(true);
					videoView.pause();
					mHandler.removeMessages(UPDATE_UI);
				}

				break;

			case R.id.btn_mute:
				// mediaPlayer is used only once videoPrepared is true; until then the click just
				// shows a toast.
				if(!videoPrepared){
					showToast("视频正在加载中！");
					return;
				}

				if (muteButton.isSelected()) {//静音，点击恢复
					muteButton.setSelected(false);
					// Volumes 1,1 and 0,0 set both player channels to full and to silent, leaving
					// the system stream volume untouched.
					mediaPlayer.setVolume(1, 1);
				} else {
					muteButton.setSelected(true);
					mediaPlayer.setVolume(0, 0);
				}
				break;

			case R.id.btn_fullscreen:

				// Only the requested orientation changes here; the layout switch and the
				// isFullscreen update are in onConfigurationChanged.
				if (isFullscreen)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;


			case R.id.tv_download:
				// Selected state marks a queued download: a tap while selected cancels it,
				// otherwise a new one starts.
				if(downloadButton.isSelected()){
					downloadButton.setSelected(false);
					cancelDownload();
				}else {
					downloadButton.setSelected(true);
					startDownload();
				}

				break;

			case R.id.tv_share:
				WechatShareManager.ShareContentVideo shareContent = (WechatShareManager.ShareContentVideo) shareManager.getShareContentVideo("示例应用","告警录像","http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4" );
				shareManager.shareByWebchat(shareContent,0);


				break;


			default:
				break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


		// Landscape: the video fills the parent, header and volume bar show, title bar and bottom
		// actions hide, and the controls container is pinned to the parent bottom with its BELOW
		// rule removed by anchor 0.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setVideoSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			headerText.setVisibility(View.VISIBLE);
			volumeSeekBar.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			titleBar.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.BELOW, 0);
			videoContainer.setLayoutParams(layoutParams);
			isFullscreen = true;

			// FORCE_NOT_FULLSCREEN would override FULLSCREEN, so it is cleared first; the portrait
			// branch reverses both flags.
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {
			// Portrait: a 240 dp high player, e.g. 720 px at density 3.0, with the controls
			// container placed below the video view.
			setVideoSize(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(240));

			headerText.setVisibility(View.GONE);
			volumeSeekBar.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);


			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.videoView);
			videoContainer.setLayoutParams(layoutParams);
			isFullscreen = false;

			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		}


	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 240 dp at density 1.5 gives
	 * 360.5, stored as 360.
	 */
	private int dpToPx(float dpValue) {

		float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}



	/**
	 * Releases the video view's playback resources and unregisters the receiver registered in
	 * initView.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {//释放资源
			videoView.suspend();
		}
		unregisterReceiver(downloadReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(UPDATE_UI);
		savedPosition = videoSeekBar.getProgress();

	}

	@Override
	protected void onResume() {
		// Resuming restarts playback from the saved position and clears the mute button's
		// selection, even if playback was paused before leaving.
		super.onResume();
		videoView.seekTo(savedPosition);
		mHandler.sendEmptyMessage(UPDATE_UI);

		muteButton.setSelected(false);


		videoView.start();
	}

	private static final int UPDATE_UI = 1;

	private static final int INIT_DELAY = 500;

	Handler mHandler = new VideoProgressHandler(this);

	int pendingSeek =  0 ;
	/**
	 * Starts false and is checked before the mute button uses mediaPlayer.
	 */
	boolean videoPrepared = false;

	@Override
	public boolean hasTitleBar() {
		return  true ;
	}



	@Override
	public View createContentView() {
		return View.inflate(this , R.layout.video,null);
	}

	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached: 3,725,000 ms is 3725 s,
	 * so 1 h 2 min 5 s, shown as 01:02:05; 65,000 ms shows 01:05.
	 */
	public void showTime(TextView textView, int millisecond) {
		int seconds = millisecond / 1000;
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		String time;
		if (hour != 0) {
			time = String.format("%02d:%02d:%02d", hour, minute, second);

		} else {

			time = String.format("%02d:%02d", minute,second);

		}
		textView.setText(time);

	}


}
