/*
 * Checks the player's ordering rules over three MediaStore songs, A - One, B - Two and C - Three:
 * how next and previous wrap, what repeat and shuffle choose when a song ends, how removal and
 * dragging renumber rows, how saving names files and how search filters labels. Playback is read
 * from Player.mp and its shadow, and the position from Utils.currentSongIndex.
 */
package com.media.player.music;

import static com.media.player.music.Screens.click;
import static com.media.player.music.Screens.longClick;
import static com.media.player.music.Screens.playing;
import static com.media.player.music.Screens.popup;
import static com.media.player.music.Screens.press;
import static com.media.player.music.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules that the player's jobs rest on, with three songs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

	/**
	 * Paths of the three songs, in playlist order.
	 */
	private String a, b, c;
	private Player player;

	@Before
	public void launch() throws Exception {
		Screens.mount();
		a = Screens.addSong("A", "One");
		b = Screens.addSong("B", "Two");
		c = Screens.addSong("C", "Three");
		player = Screens.launch().get();
	}

	private void press(int id) {
		Screens.press(player.findViewById(id));
	}

	@Test
	public void nextAndPreviousWrapAround() {
		// Start from the last row, index 2.
		click(Player.listWrapper, 2);
		playing();
		press(R.id.btnNext);
		// With repeat off, next after the last song goes back to the first without playing it.
		assertEquals(0, Utils.currentSongIndex);
		assertEquals(DataSource.toDataSource(c), shadowOf(Player.mp).getDataSource());
		// Previous from index 0 wraps to the last song, index 2, and this time plays it.
		press(R.id.btnPrev);
		assertEquals(DataSource.toDataSource(c), playing());
		assertEquals(2, Utils.currentSongIndex);
	}

	/** The song that plays once the current one ends. */
	private DataSource completed() {
		// Fires the end of the current song; by then the player must have prepared the next one,
		// which playing() reports.
		shadowOf(Player.mp).invokeCompletionListener();
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(Player.mp).getState());
		return playing();
	}

	@Test
	public void repeatOneReplaysAndRepeatAllStartsOver() {
		click(Player.listWrapper, 1);
		// One press sets Repeat 1, so the ending song plays again: B after B, then C after C.
		press(R.id.btnRepeat);
		assertEquals(DataSource.toDataSource(b), completed());
		Screens.idle();
		click(Player.listWrapper, 2);
		assertEquals(DataSource.toDataSource(c), completed());
		// A second press sets Repeat All, under which next from C wraps to A and plays it.
		press(R.id.btnRepeat);
		press(R.id.btnNext);
		assertEquals(DataSource.toDataSource(a), playing());
		press(R.id.btnNext);
		assertEquals(DataSource.toDataSource(b), playing());
	}

	@Test
	public void shuffleWithRepeatOffKeepsPickingAnySong() {
		click(Player.listWrapper, 0);
		playing();
		press(R.id.btnShuffle);
		Set<DataSource> played = new HashSet<DataSource>();
		// With repeat off, shuffle keeps choosing after every ending, so 60 endings reach all
		// three songs.
		for (int i = 0; i < 60; i++)
			played.add(completed());
		assertEquals(3, played.size());
	}

	@Test
	public void timesReadAlikeWhereTheClockIsHalfAnHourOff() {
		TimeZone zone = TimeZone.getDefault();
		// Kolkata is five and a half hours off UTC, and a 200-second song must still read 03:20;
		// finally puts the old zone back for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			click(Player.listWrapper, 0);
			playing();
			assertEquals("03:20", Player.totalTime.getText().toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void removingThePlayingLastSongLeavesTheOthersUsable() {
		click(Player.listWrapper, 2);
		// The last row is removed while it plays, then the first; B alone must remain, numbered 1.
		longClick(Player.listWrapper, 2);
		Screens.press(popup().findViewById(R.id.btnRemoveSong));
		longClick(Player.listWrapper, 0);
		Screens.press(popup().findViewById(R.id.btnRemoveSong));
		assertEquals(Arrays.asList("1. B - Two"), rows(Player.listWrapper));
	}

	@Test
	public void removeAndDropRenumberTheRows() {
		longClick(Player.listWrapper, 0);
		Screens.press(popup().findViewById(R.id.btnRemoveSong));
		assertEquals(Arrays.asList("1. B - Two", "2. C - Three"), rows(Player.listWrapper));
		// Refresh restores all three rows, so dragging C from row 2 onto row 0 shifts the rest
		// down to C, A, B.
		press(R.id.btnRefreshDown);
		press(R.id.btnDragg);
		Screens.drag(Player.listWrapper, 2, 0);
		assertEquals(Arrays.asList("1. C - Three", "2. A - One", "3. B - Two"), rows(Player.listWrapper));
		// A second press turns dragging off, so the same gesture changes nothing.
		press(R.id.btnDragg);
		Screens.drag(Player.listWrapper, 0, 1);
		assertEquals(Arrays.asList("1. C - Three", "2. A - One", "3. B - Two"), rows(Player.listWrapper));
	}

	/**
	 * Opens the save popup, replaces the offered name unless name is null, and confirms.
	 */
	private void save(String name) {
		press(R.id.btnSave);
		if (name != null)
			((EditText) popup().findViewById(R.id.etSave)).setText(name);
		Screens.press(popup().findViewById(R.id.btnSave));
	}

	@Test
	public void saveOffersTheCurrentNameAndOverwritesIt() throws Exception {
		save(null);
		File temp = new File(Utils.sdcardPath, "Playlist/tempPlaylist.m3u");
		assertEquals(Arrays.asList(a, b, c), Files.readAllLines(temp.toPath()));
		// After a save as mix, the popup offers mix the next time.
		save("mix");
		press(R.id.btnSave);
		assertEquals("mix", ((EditText) popup().findViewById(R.id.etSave)).getText().toString());
		longClick(Player.listWrapper, 0);
		Screens.press(popup().findViewById(R.id.btnRemoveSong));
		// An empty name saves under the current name, mix, and leaves tempPlaylist.m3u with its
		// earlier three paths.
		save("");
		assertEquals(Arrays.asList(b, c), Files.readAllLines(new File(Utils.sdcardPath, "Playlist/mix.m3u").toPath()));
		assertEquals(Arrays.asList(a, b, c), Files.readAllLines(temp.toPath()));
	}

	@Test
	public void searchMatchesLabelsIgnoringCase() {
		press(R.id.btnSearch);
		EditText text = (EditText) popup().findViewById(R.id.etSearch);
		ListView results = (ListView) popup().findViewById(R.id.searchList);
		// Labels include the row number, so "T" matches Two and Three ignoring case but not One,
		// "1." matches only the first row, and an empty query lists all three.
		text.setText("T");
		Screens.idle();
		assertEquals(Arrays.asList("2. B - Two", "3. C - Three"), rows(results));
		text.setText("1.");
		Screens.idle();
		assertEquals(Arrays.asList("1. A - One"), rows(results));
		text.setText("x");
		Screens.idle();
		assertEquals(Arrays.asList(), rows(results));
		text.setText("");
		Screens.idle();
		assertEquals(3, rows(results).size());
	}
}
