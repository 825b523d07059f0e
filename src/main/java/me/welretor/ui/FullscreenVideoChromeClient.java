/*
 * Hands fullscreen web video to a separate activity: when the WebView shows a custom view whose
 * focused child is a VideoView, the video's private uri is read by reflection and passed to an
 * intent from VideoViewActivity.createIntent, which the stored activity starts. Reflection
 * failures are logged and nothing is started. The MediaPlayer completion and error callbacks do no
 * work.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.VideoView;

import java.lang.reflect.Field;

import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class FullscreenVideoChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
  private static final String logTag = ClassNames.getClassName(FullscreenVideoChromeClient.class);

  private Activity activity;


  public FullscreenVideoChromeClient(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
    super.onShowCustomView(view, customViewCallback);
    if(view instanceof ViewGroup) {
      ViewGroup rootView = (ViewGroup) view;
      // Only a focused VideoView is handled; any other custom view gets just the superclass
      // behaviour.
      if(rootView.getFocusedChild() instanceof VideoView) {
        VideoView videoView = (VideoView) rootView.getFocusedChild();
        Field uriField = null;
        try {
          // read the private video uri so the video can be played in its own activity
          uriField = VideoView.class.getDeclaredField("mUri");
          uriField.setAccessible(true);
          Uri uri = (Uri) uriField.get(videoView);
          // A VideoView with no uri set starts no activity.
          if (uri != null) {
            Intent intent = VideoViewActivity.createIntent(activity, uri);
            activity.startActivity(intent);
          }
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
          Logger.error(logTag, e.getLocalizedMessage(), e);
        }
      }
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {

  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    // Returning false reports the error as not handled, which the platform follows with the
    // completion callback.
    return false;
  }


}
