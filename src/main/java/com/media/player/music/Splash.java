/*
 * Shows a spinning image while a background task prepares media data, then moves on to the player
 * screen. onCreate starts the task and the rotation animation. The task calls the Utils helpers
 * only when external storage exists. When it ends, onPostExecute opens the activity for the
 * com.player.PLAYER action and closes the splash. Leaving the screen cancels the task in onStop.
 */
package com.media.player.music;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class Splash extends Activity {

	/**
	 * An AsyncTask can run only once, so each activity instance gets one execute().
	 */
	private FillLists fillTask = new FillLists();
	private Animation rotate;
	private ImageView imgRotate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		fillTask.execute();
		rotate = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotate);
		imgRotate = (ImageView) findViewById(R.id.imageView2);
		imgRotate.startAnimation(rotate);
	}

	@Override
	public void onStart() {
		super.onStart();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A cancelled AsyncTask skips onPostExecute, so the player does not open after the user
		// has left the splash.
		fillTask.cancel(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class FillLists extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			if (Utils.sdcardExists()) {
				Utils.createFolder();
				Utils.choosePlaylist(getContentResolver());
				Utils.showFolders(Utils.sdcardPath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			startActivity(new Intent("com.player.PLAYER"));
			finish();
		}

	}

}
