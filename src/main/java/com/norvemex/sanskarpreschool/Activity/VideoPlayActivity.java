/*
 * Plays one video: onCreate sets the action bar title and up arrow, binds the VideoView, attaches
 * playback controls and starts the URI from the "Video Path" extra, which the video list fills
 * with a full URL. The back key and any options item close the screen.
 */
package com.norvemex.sanskarpreschool.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvemex.sanskarpreschool.R;

public class VideoPlayActivity extends AppCompatActivity {

    private VideoView vvVPAVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("School Video");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initView();

        vvVPAVideo.setMediaController(new MediaController(this));
        // Uri.parse throws NullPointerException on a null string, so the extra must be present.
        vvVPAVideo.setVideoURI(Uri.parse(getIntent().getStringExtra("Video Path")));
        vvVPAVideo.start();
    }

    private void initView() {

        vvVPAVideo = findViewById(R.id.vv_VPA_video);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
