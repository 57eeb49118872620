/*
 * Plays one video full screen from the "path" extra and reports play, pause, completion, error,
 * rewatch, back and lifecycle events through Utils analytics calls. A loading dialog covers the
 * screen until the player is prepared, and cancelling it closes the activity. The position is kept
 * in pos across onPause, onResume and saved instance state, so playback resumes where it stopped.
 * When the video ends, an overlay with a rewatch control appears, and both completion and back
 * return contentId as the result code.
 */
package com.alveren.habits;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alveren.habits.models.HabitsCustomVideoView;

public class VideoActivity extends Activity {
  private static final String TAG = VideoActivity.class.getSimpleName();

  private MediaController controller;
  private RelativeLayout rlVideoOverlay;
  private ProgressDialog mDialog;
  private HabitsCustomVideoView vvLessons;
  private String path, videoId;
  private Context mContext;
  private Integer contentId;

  /**
   * Resume position in milliseconds; it is restored from saved state and raised on each pause to
   * the furthest position seen.
   */
  private int pos = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate: ");
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

    // The window feature must be requested before setContentView, which comes later in this
    // method.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFormat(PixelFormat.TRANSLUCENT);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    Intent intent = getIntent();
    path = intent.getStringExtra("path");
    Log.d(TAG, "onCreate: path " + path);

    // Defaults to -1 when the extra is missing, and that value is then used as the result code.
    contentId = intent.getIntExtra("contentId", -1);
    Log.d(TAG, "onCreate: contentId " + contentId);

    videoId = intent.getStringExtra("video_id");

    setContentView(R.layout.activity_video);

    mContext = this;

    vvLessons = (HabitsCustomVideoView)findViewById(R.id.vvLessons);

    // Part of google analytics tracking to call google analytics functions when the player is played or paused
    vvLessons.setPlayPauseListener(new HabitsCustomVideoView.PlayPauseListener() {
      @Override public void onPlay() {
        Utils.trackGoogleAnalyticsEvent("video_tracker", "video_start", videoId, vvLessons.getCurrentPosition());
        Utils.trackGoogleAnalyticsTiming(VideoActivity.this, "video_timing", vvLessons.getCurrentPosition(), videoId, "video_resume");
      }

      @Override public void onPause() {
        Utils.trackGoogleAnalyticsEvent("video_tracker", "video_pause", videoId, vvLessons.getCurrentPosition());
        Utils.trackGoogleAnalyticsTiming(VideoActivity.this, "video_timing", vvLessons.getCurrentPosition(), videoId, "video_pause");
      }
    });

    rlVideoOverlay = (RelativeLayout) findViewById(R.id.rlVideoOverlay);
    LinearLayout llRewatchLayout = (LinearLayout) findViewById(R.id.llRewatchLayout);

    rlVideoOverlay.setVisibility(View.GONE);

    vvLessons.setVideoPath(path);
    controller = new MediaController(mContext);
    vvLessons.setMediaController(controller);
    controller.setMediaPlayer(vvLessons);

    // The dialog stays up until onPrepared dismisses it; it can be cancelled with back but not by
    // touching outside it.
    mDialog = ProgressDialog.show(mContext, null, "Loading...");
    mDialog.setCancelable(true);
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        finish();
      }
    });

    vvLessons.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
        mDialog.dismiss();
        vvLessons.requestFocus();
          controller.show();
      }
    });
    vvLessons.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        Utils.trackGoogleAnalyticsEvent("video_tracker", "video_complete_tracker", videoId, 1);
        rlVideoOverlay.setVisibility(View.VISIBLE);
        // The content id itself is the result code, so the caller receives it as resultCode rather
        // than in the intent.
        setResult(contentId, getIntent());
      }
    });
    vvLessons.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        Toast.makeText(mContext, "Some error occurred. Please try again.", Toast.LENGTH_LONG).show();
        Utils.trackGoogleAnalyticsEvent("video_tracker", "video_error", videoId, -1);
        // An error returns RESULT_OK, not contentId, and closes the activity after dismissing the
        // loading dialog.
        setResult(RESULT_OK, getIntent());
        mDialog.dismiss();
        finish();
        return false;
      }
    });
    llRewatchLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

          // Hiding the overlay first lets the player show again before playback restarts.
          rlVideoOverlay.setVisibility(View.GONE);
          vvLessons.start();

        Utils.trackGoogleAnalyticsEvent("video_tracker", "video_rewatch", videoId, 1);
      }
    });

    // The saved position is read at the end of onCreate, before onResume seeks to it.
    if(savedInstanceState != null) {
      pos = savedInstanceState.getInt("pos");
    }
  }

  @Override
  public void onBackPressed() {
      // Back returns contentId the same way as completion does, then logs the position reached.
      setResult(contentId, getIntent());
      Utils.trackGoogleAnalyticsEvent("video_tracker", "video_activity_back", videoId, vvLessons.getCurrentPosition());
      Utils.trackGoogleAnalyticsTiming(this, "video_timing", vvLessons.getCurrentPosition(), videoId, "video_activity_back");
      finish();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The live position is saved while playing; otherwise the position kept by onPause is saved.
    if(vvLessons.isPlaying()){
      outState.putInt("pos", vvLessons.getCurrentPosition());
    } else {
      outState.putInt("pos", pos);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
      if(vvLessons != null) {
        // On a fresh start pos is 0, so playback begins at the start; after a pause or restore it
        // continues from pos.
        vvLessons.seekTo(pos);
        vvLessons.start();
        Utils.trackGoogleAnalyticsEvent("video_tracker", "video_activity_resume", videoId, 1);
      }
  }

  @Override
  protected void onPause() {
    super.onPause();
      if(vvLessons != null) {
          int pausePos = vvLessons.getCurrentPosition();

          // Keeps the larger of the stored and live positions; for example, pos 30000 with
          // pausePos 0 leaves pos at 30000.
          if (pausePos > pos)
              pos = pausePos;

          vvLessons.pause();
          Utils.trackGoogleAnalyticsEvent("video_tracker", "video_activity_back", videoId, 1);
      }
  }
}
