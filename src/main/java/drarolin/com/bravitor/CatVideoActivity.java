/*
 * The screen sets the caption only when "upload_time" is present and streams the url into a
 * VideoView with standard playback controls. Playback errors show a load-failed toast instead of
 * the VideoView's own handling. onDestroy stops playback so the player is freed along with the
 * screen.
 */
package drarolin.com.bravitor;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

/**
 * Plays one event video passed as the "file_url" extra, with its "upload_time" as caption.
 */
public class CatVideoActivity extends BaseActivity {
    VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_cat_video);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mVideoView = findViewById(R.id.cat_video_view);
        TextView fileName = findViewById(R.id.file_name);
        String uploadTime = getIntent().getStringExtra("upload_time");
        if (uploadTime != null) {
            fileName.setText(uploadTime);
        }
        String fileUrl = getIntent().getStringExtra("file_url");
        // Without a url there is nothing to play, so the screen closes. The return skips wiring
        // the player for a screen that is already finishing.
        if (fileUrl == null) {
            finish();
            return;
        }
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(CatVideoActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so the VideoView does not show its
                // own error dialog.
                return true;
            }
        });
        mVideoView.setVideoURI(Uri.parse(fileUrl));
        mVideoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }
}
