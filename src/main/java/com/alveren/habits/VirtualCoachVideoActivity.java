/*
 * Plays one video full screen from the "vc_video_path" intent extra, with a media controller and a
 * cancelable loading dialog that stays up until the player is prepared. The playback position is
 * kept in pos: onPause records it, onSaveInstanceState writes it to the bundle, onCreate reads it
 * back, and onResume seeks to it and starts playing. A playback error shows a toast, returns
 * RESULT_OK with the launching intent, and finishes.
 */
package com.alveren.habits;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class VirtualCoachVideoActivity extends Activity {

	private VideoView vvLessons;
	private Context mContext;
	private ProgressDialog mDialog;
	private MediaController controller;
	/**
	 * Playback position in milliseconds to resume from; 0 starts the video at the beginning.
	 */
	private int pos = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

		// Window features have to be requested before setContentView, which is why these window
		// calls come first.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final String path = getIntent().getStringExtra("vc_video_path");

		setContentView(R.layout.activity_virtual_coach_video_view);

		mContext = this;

		vvLessons = (VideoView) findViewById(R.id.vvVirtualCoachLessons);
		vvLessons.setVideoPath(path);
		controller = new MediaController(mContext);
		vvLessons.setMediaController(controller);
		controller.setMediaPlayer(vvLessons);

		// Cancelling the loading dialog closes the whole activity rather than leaving an empty
		// player; only the back key can cancel it, since touches outside are ignored.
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
			public void onPrepared(MediaPlayer mp) {
				mDialog.dismiss();
				vvLessons.requestFocus();
				controller.show();
			}
		});

		vvLessons.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});

		vvLessons.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(mContext, "Some error occurred. Please try again.", Toast.LENGTH_LONG).show();
				mDialog.dismiss();
				setResult(RESULT_OK, getIntent());
				finish();
				// Returning true marks the error as handled, so neither the video view's own error
				// dialog nor the completion listener runs.
				return true;
			}
		});

		if (savedInstanceState != null) {
			pos = savedInstanceState.getInt("pos");
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		// Only a playing view's position is read here; when paused, pos already holds the value
		// onPause stored.
		if (vvLessons.isPlaying()) {
			pos = vvLessons.getCurrentPosition();
		}
		outstate.putInt("pos", pos);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (vvLessons != null) {
				// onResume also runs right after onCreate, so a position restored from the bundle
				// is applied here.
				vvLessons.seekTo(pos);
				vvLessons.start();
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (vvLessons != null) {
				int temp = vvLessons.getCurrentPosition();
				// The stored position follows the player's current reading, which is 0 until the
				// video is prepared; a restored position is kept then.
				if (temp > 0) {
					pos = temp;
				}
				vvLessons.pause();
			}
		} catch (Exception e) {

		}
	}
}
