package com.media.player.music;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: Splash prepares the card and the playlist, then opens the player with its rows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsTheMediaStoreSongsInThePlayer() throws Exception {
		Screens.mount();
		Screens.addSong("Artist", "Title");
		Screens.addSong("Band", "Song");
		// Goes through Splash, which fills the playlist before the player shows it.
		Screens.launch();
		List<String> rows = Screens.rows(Player.listWrapper);
		System.out.println("Player rows: " + rows);
		// Rows are numbered from 1 in MediaStore order as "artist - title".
		assertEquals(Arrays.asList("1. Artist - Title", "2. Band - Song"), rows);
	}
}
