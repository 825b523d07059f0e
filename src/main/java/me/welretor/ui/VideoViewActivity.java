/*
 * Plays one video from a URI passed as an intent extra, with standard media controls. createIntent
 * stores the URI as a Parcelable under "videoUri". onCreate reads it back, attaches a
 * MediaController and starts playback right away.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import me.welretor.activity.SessionTimeoutActivity;
import me.welretor.kcwmh.walmartevents.R;

@SuppressLint("Registered")
public class VideoViewActivity extends SessionTimeoutActivity {

    public static Intent createIntent(Context context, Uri videoUri) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("videoUri", videoUri);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_view_activity);


        Bundle extras = getIntent().getExtras();
        // getExtras returns null for an intent without extras, so this activity should be started
        // through createIntent.
        Uri videoUri = extras.getParcelable("videoUri");

        VideoView videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(videoUri);
        // start can be called right after setVideoURI; VideoView begins playback once the media is
        // prepared.
        videoView.start();
    }
}
