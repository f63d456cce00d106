package com.media.player.music;

import static com.media.player.music.Screens.press;
import static com.media.player.music.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Leaving the player saves and pauses, Back closes a popup, and a new start restores the list. */
@RunWith(RobolectricTestRunner.class)
public class LeavePlayerTest {

	@Test
	public void leavingSavesAndPausesBackClosesPopupsAndStartRestores() throws Exception {
		Screens.mount();
		String first = Screens.addSong("Artist", "Title"), second = Screens.addSong("Band", "Song");
		ActivityController<Player> controller = Screens.launch();
		Player player = controller.get();
		press(player.findViewById(R.id.btnSave));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(shadowOf(player.getApplication()).getLatestPopupWindow().isShowing());
		press(player.findViewById(R.id.btnPlay));
		Screens.playing();
		controller.pause().stop();
		assertFalse(Player.mp.isPlaying());
		File saved = new File(Utils.sdcardPath, "Playlist/tempPlaylist.m3u");
		assertEquals(Arrays.asList(first, second), Files.readAllLines(saved.toPath()));
		// A new process starts with empty lists; the player restores them from the saved file.
		Utils.removeAllSongs();
		Robolectric.buildActivity(Player.class, new Intent("com.player.PLAYER")).setup();
		for (int i = 0; i < 1000 && Utils.songsTitle.size() < 2; i++)
			Thread.sleep(10);
		Screens.idle();
		assertEquals(Arrays.asList("1. Artist - Title", "2. Band - Song"), rows(Player.listWrapper));
	}
}
