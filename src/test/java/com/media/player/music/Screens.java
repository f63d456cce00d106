package com.media.player.music;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the tests do as a user: put songs on the card, start the app, press controls, read rows. */
final class Screens {

	/** Mounts an empty SD card (Utils keeps the first test's path) and empties what Utils holds. */
	static void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Utils keeps its path across tests, so songs and playlists from earlier tests are removed
		// before each one.
		delete(Utils.sdcardPath);
		Utils.sdcardPath.mkdirs();
		Utils.removeAllSongs();
		Utils.fileName.clear();
		Utils.filePath.clear();
		Utils.allFilesPath.clear();
		Utils.currentSongIndex = 0;
		Utils.playlistPath = null;
		Utils.tempPlaylist = Utils.sdcardPath + "/Playlist/tempPlaylist.m3u";
		Player.IS_PLAYING = 0;
		Player.repeatMode = 0;
		Player.shuffle = false;
		Player.flagUrlText = false;
		Player.pauseFlag = false;
		// The player and its flags are static and outlive a test, so each test starts stopped,
		// unrepeated and unshuffled.
		Player.mp.reset();
	}

	static void delete(File file) {
		// listFiles gives null for a plain or missing file, which ends the recursion. Children go
		// first because File.delete fails on a folder that is not empty.
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}

	/** The content of the popup that opened last. */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Adds a music row to the MediaStore, creates its file and registers it for playback. */
	static String addSong(String artist, String title) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		Uri uri = resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// Insert makes only the row, so the file at the path the MediaStore chose in DATA is
		// created below.
		Cursor cursor = resolver().query(uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		File file = new File(path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		playable(path);
		return path;
	}

	static void playable(String source) {
		// Registers the source with ShadowMediaPlayer as 200000 ms (200 s) long, prepared with no
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(200000, 0));
	}

	/** Touch DOWN then UP, as the app's listeners wait for. */
	static void press(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs what the listeners posted to the main looper before the test reads the screen.
		idle();
	}

	/** A finger put down on one row, moved and lifted on another. */
	static void drag(ListView list, int from, int to) {
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// getChildAt counts rows on screen, not adapter positions. DOWN lands on from, and
			// MOVE and UP on to.
			View row = list.getChildAt(i == 0 ? from : to);
			// Events are 50 ms apart, 5 px inside the row's left and top edges.
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, actions[i], 5, row.getTop() + 5, 0));
		}
		idle();
	}

	/** A row's click, as a tap on it gives. */
	static void click(ListView list, int position) {
		// The position also serves as the id. The child index matches the position only while the
		// first row is on screen.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	static void longClick(ListView list, int position) {
		// Calls the listener directly, so a list with none throws NullPointerException.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		idle();
	}

	/** The song the player was last given, once the device reports it prepared. */
	static DataSource playing() {
		// Fires the prepared callback, then checks that the app started playback from it.
		shadowOf(Player.mp).invokePreparedListener();
		assertTrue(Player.mp.isPlaying());
		return shadowOf(Player.mp).getDataSource();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the launcher's Splash until its background work is done and it opens the player. */
	static ActivityController<Player> launch() throws InterruptedException {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.media.player.music");
		Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
		return follow(splash, Player.class);
	}

	/** Starts the activity that the manifest resolves for the intent that from sent last. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) throws InterruptedException {
		Intent next = null;
		// Up to 1000 rounds 10 ms apart, about 10 s, for Splash's background work to send its
		// intent.
		for (int i = 0; i < 1000 && next == null; i++) {
			idle();
			next = shadowOf(from).getNextStartedActivity();
			// Intents with a component set are skipped. Only one without a component, resolved
			// through the manifest, counts.
			while (next != null && next.getComponent() != null)
				next = shadowOf(from).getNextStartedActivity();
			if (next == null)
				Thread.sleep(10);
		}
		assertNotNull("no intent sent", next);
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(next, 0).activityInfo.name;
		org.junit.Assert.assertEquals(expected.getName(), name);
		ActivityController<T> started = Robolectric.buildActivity(expected, next).setup();
		idle();
		return started;
	}

	/** The texts of the rows a list shows. */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row is either the TextView itself or a layout holding R.id.fileText.
			texts.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.fileText))).getText().toString());
		}
		return texts;
	}
}
