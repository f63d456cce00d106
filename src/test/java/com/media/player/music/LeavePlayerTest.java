/*
 * Runs the player through leaving and coming back: saving, closing a popup with Back, pausing when
 * the screen stops, and rebuilding the list from the saved temp playlist on a fresh screen.
 * Alongside, it keeps every MediaStore cursor and every uncaught exception from any thread, and at
 * the end checks that all cursors were closed and nothing was thrown.
 */
package com.media.player.music;

import static com.media.player.music.Screens.press;
import static com.media.player.music.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

/** Leaving the player saves and pauses, Back closes a popup, and a new start restores the list. */
@RunWith(RobolectricTestRunner.class)
public class LeavePlayerTest {

	@Test
	public void leavingSavesAndPausesBackClosesPopupsAndStartRestores() throws Exception {
		Screens.mount();
		final List<Cursor> cursors = trackCursors();
		// What the app's own threads throw, which on a device ends the app.
		final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		// The default handler is process-wide, so it also receives failures on threads the player
		// starts.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable error) {
				crashes.add(error);
			}
		});
		String first = Screens.addSong("Artist", "Title"), second = Screens.addSong("Band", "Song");
		ActivityController<Player> controller = Screens.launch();
		Player player = controller.get();
		// Save opens a popup, which the Back key must close.
		press(player.findViewById(R.id.btnSave));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(shadowOf(player.getApplication()).getLatestPopupWindow().isShowing());
		press(player.findViewById(R.id.btnPlay));
		Screens.playing();
		// Pausing and stopping the screen must stop playback and write both paths, in order, to
		// Playlist/tempPlaylist.m3u.
		controller.pause().stop();
		assertFalse(Player.mp.isPlaying());
		File saved = new File(Utils.sdcardPath, "Playlist/tempPlaylist.m3u");
		assertEquals(Arrays.asList(first, second), Files.readAllLines(saved.toPath()));
		// A new process starts with empty lists; the player restores them from the saved file.
		Utils.removeAllSongs();
		// Player is built straight from its com.player.PLAYER intent, so no launch step refills
		// the emptied lists.
		ActivityController<Player> restored = Robolectric.buildActivity(Player.class, new Intent("com.player.PLAYER")).setup();
		assertEquals(Arrays.asList("1. Artist - Title", "2. Band - Song"), restoredRows());
		// Emptied and shown again, the same screen restores the list once more, and a new launch still opens.
		restored.pause().stop();
		Utils.removeAllSongs();
		restored.start();
		assertEquals(Arrays.asList("1. Artist - Title", "2. Band - Song"), restoredRows());
		Screens.launch();
		// Every cursor handed out over the whole run, across all three screens, must be closed by
		// now.
		for (Cursor cursor : cursors)
			assertTrue(cursor.isClosed());
		assertEquals(Arrays.asList(), crashes);
	}

	/** Keeps every cursor that the MediaStore hands out. */
	private static List<Cursor> trackCursors() {
		// The registered MediaStore provider is wrapped in one that forwards each call and keeps
		// the cursor from each query; the wrapper takes its place under MediaStore.AUTHORITY.
		final List<Cursor> cursors = Collections.synchronizedList(new ArrayList<Cursor>());
		final ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				Cursor cursor = media.query(uri, projection, selection, args, order);
				cursors.add(cursor);
				return cursor;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return media.insert(uri, values);
			}

			public String getType(Uri uri) {
				return media.getType(uri);
			}

			public int delete(Uri uri, String selection, String[] args) {
				return media.delete(uri, selection, args);
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return media.update(uri, values, selection, args);
			}
		});
		return cursors;
	}

	private static List<String> restoredRows() throws InterruptedException {
		// Restoring may finish after setup returns, so this polls up to 1000 times at 10 ms,
		// idling the main looper each time, until two rows show.
		for (int i = 0; i < 1000 && rows(Player.listWrapper).size() < 2; i++) {
			Thread.sleep(10);
			Screens.idle();
		}
		return rows(Player.listWrapper);
	}
}
