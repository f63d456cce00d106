/*
 * Drives the folders screen, opened through the player's folders button, and checks what it lists
 * and what its buttons and row taps do to the shared playlist in Utils and to Player.mp. Each test
 * starts from the same card: a Music folder holding one 2048-byte mp3, a 512-byte notes.txt at the
 * root, an empty old.m3u in Playlist, and one MediaStore song. Rows are read either as bare labels
 * through Screens.rows or, through shown(), with their icon and size text as well, so the tests
 * fix both order and formatting.
 */
package com.media.player.music;

import static com.media.player.music.Screens.click;
import static com.media.player.music.Screens.longClick;
import static com.media.player.music.Screens.playing;
import static com.media.player.music.Screens.popup;
import static com.media.player.music.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The folders screen's jobs, opened from the player's folders button. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

	/**
	 * sd is the card root read from Utils.sdcardPath after mounting; music is the Music folder
	 * under it, which most tests enter.
	 */
	private File sd, music;
	/**
	 * Path of the MediaStore song, which is the player's only playlist entry at launch and reads
	 * "1. Artist - Title".
	 */
	private String song;
	private Player player;
	private FoldersManager folders;
	private ListView list;

	/**
	 * Writes a file of the given size filled with zero bytes, creating any missing parent folders
	 * first so a nested path such as Music/Live works in one call.
	 */
	static File file(File dir, String name, int bytes) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[bytes]);
		return file;
	}

	/**
	 * The card's files are written before launch; tests that add files later press reload before
	 * they can see them.
	 */
	@Before
	public void open() throws Exception {
		Screens.mount();
		sd = Utils.sdcardPath;
		music = new File(sd, "Music");
		song = Screens.addSong("Artist", "Title");
		Screens.playable(file(music, "Band - Song.mp3", 2048).getPath());
		file(sd, "notes.txt", 512);
		file(new File(sd, "Playlist"), "old.m3u", 0);
		player = Screens.launch().get();
		Screens.press(player.findViewById(R.id.btnFolders));
		// Screens.follow picks up the FoldersManager that the press started, and list is its file
		// list, which every test reads.
		folders = Screens.follow(player, FoldersManager.class).get();
		list = (ListView) folders.findViewById(R.id.allFilesWrapper);
	}

	private void press(int id) {
		Screens.press(folders.findViewById(id));
	}

	/** Each row as "name icon size", the icon being the drawable's resource name. */
	private List<String> shown() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.fileText);
			// The row's left compound drawable is its icon, and its resource entry name, such as
			// file_mp3, stands for it in the row text.
			int icon = shadowOf(text.getCompoundDrawables()[0]).getCreatedFromResId();
			String size = ((TextView) list.getChildAt(i).findViewById(R.id.fileSize)).getText().toString();
			// trim drops the trailing space left by a folder's empty size, so a folder row reads
			// just "Music folder".
			rows.add((text.getText() + " " + folders.getResources().getResourceEntryName(icon) + " " + size).trim());
		}
		return rows;
	}

	/**
	 * Index of the row whose label is name, or -1 when it isn't listed.
	 */
	private int row(String name) {
		return rows(list).indexOf(name);
	}

	@Test
	public void browseEnterGoUpReloadAndPhone() {
		// Folders come before files, and a size is bytes over 1024 with two decimals, so 512 bytes
		// reads 0.50 Kb and 2048 reads 2.00 Kb.
		assertEquals(Arrays.asList("Music folder", "Playlist folder", "notes.txt file 0.50 Kb"), shown());
		click(list, row("Music"));
		assertTrue(shown().contains("Band - Song.mp3 file_mp3 2.00 Kb"));
		// From Music, backspace returns to the card root.
		press(R.id.btnBackSpace);
		assertEquals(Arrays.asList("Music folder", "Playlist folder", "notes.txt file 0.50 Kb"), shown());
		// The phone button shows the Playlist folder, and a second press returns to the root.
		press(R.id.btnPhone);
		assertEquals(Arrays.asList("old.m3u file_m3u 0.00 Kb"), shown());
		press(R.id.btnPhone);
		assertEquals(Arrays.asList("Music folder", "Playlist folder", "notes.txt file 0.50 Kb"), shown());
		click(list, row("Music"));
		// Reload from inside Music lists the root again, not the current folder.
		press(R.id.btnReload);
		assertEquals(Arrays.asList("Music folder", "Playlist folder", "notes.txt file 0.50 Kb"), shown());
		// Backspace at the root has no parent to show, so it closes the screen.
		press(R.id.btnBackSpace);
		assertTrue(folders.isFinishing());
	}

	@Test
	public void fileTapPopupPlaysAddsAndDeletes() throws Exception {
		File wav = file(music, "b.wav", 10);
		click(list, row("Music"));
		click(list, row("Band - Song.mp3"));
		// Play in a file's popup replaces the playlist with that one file and starts it; its name
		// is split at " - " into artist Band and title Song.mp3.
		Screens.press(popup().findViewById(R.id.btnPlayFile));
		assertEquals(Arrays.asList("1. Band - Song.mp3"), Utils.songsFullName);
		assertEquals(DataSource.toDataSource(new File(music, "Band - Song.mp3").getPath()), playing());
		assertEquals("Band", ((TextView) folders.findViewById(R.id.songArtist)).getText().toString());
		assertEquals("Song.mp3", ((TextView) folders.findViewById(R.id.songTitle)).getText().toString());
		press(R.id.btnPlayStop);
		assertFalse(Player.mp.isPlaying());
		// The player's row popup works on a playlist made here.
		longClick(Player.listWrapper, 0);
		// A song added from a file here carries no artist, so the Info toast has nothing after
		// "Artist: ".
		Screens.press(popup().findViewById(R.id.btnInfo));
		assertEquals("Artist: \n\nTitle: Band - Song.mp3\n\nSong Path: " + new File(music, "Band - Song.mp3") + "\n\n",
				ShadowToast.getTextOfLatestToast());
		click(list, row("b.wav"));
		// Add appends without replacing, so the wav is numbered 2.
		Screens.press(popup().findViewById(R.id.btnAddFile));
		assertEquals(Arrays.asList("1. Band - Song.mp3", "2. b.wav"), Utils.songsFullName);
		click(list, row("b.wav"));
		// Delete removes the file from the card and its row from the list, leaving the other rows
		// in place.
		Screens.press(popup().findViewById(R.id.btnDeleteFile));
		assertFalse(wav.exists());
		assertFalse(rows(list).contains("b.wav"));
		assertTrue(shown().contains("Band - Song.mp3 file_mp3 2.00 Kb"));
		// Play on a playlist file that holds no song leaves an empty playlist.
		press(R.id.btnPhone);
		click(list, row("old.m3u"));
		Screens.press(popup().findViewById(R.id.btnPlayFile));
		assertEquals(Arrays.asList(), Utils.songsFullName);
	}

	@Test
	public void longPressAppendsSongsAndLoadsPlaylists() throws Exception {
		click(list, row("Music"));
		// A long press on a song appends it behind the MediaStore song, and the toast counts the
		// songs appended.
		longClick(list, row("Band - Song.mp3"));
		assertEquals(Arrays.asList("1. Artist - Title", "2. Band - Song.mp3"), Utils.songsFullName);
		assertEquals("You've appended 1 songs in playlist.", ShadowToast.getTextOfLatestToast());
		// An m3u naming the song's path and a pls whose File1 entry names a stream; reload is
		// needed for them to be listed.
		Files.write(new File(music, "list.m3u").toPath(), Arrays.asList(song));
		Files.write(new File(music, "radio.pls").toPath(), Arrays.asList("[playlist]", "File1=http://radio.example/live"));
		press(R.id.btnReload);
		click(list, row("Music"));
		// A long press on an m3u replaces the playlist with the songs it names.
		longClick(list, row("list.m3u"));
		assertEquals(Arrays.asList("1. Artist - Title"), Utils.songsFullName);
		assertEquals("You've added this playlist in the player.", ShadowToast.getTextOfLatestToast());
		Screens.playable("http://radio.example/live/");
		// A long press on a pls loads its stream as the only row, with a trailing slash added, and
		// playback starts once the looper has run.
		longClick(list, row("radio.pls"));
		assertEquals(Arrays.asList("1. http://radio.example/live/"), rows(Player.listWrapper));
		Screens.idle();
		assertTrue(Player.mp.isPlaying());
	}

	@Test
	public void searchFindsMediaFilesAndShowsTheirFolder() throws Exception {
		// Search reads Utils.allFilesPath, which fills while the test runs, so this polls up to
		// 1000 times at 10 ms, about ten seconds, until the mp3 is in it.
		for (int i = 0; i < 1000 && !Utils.allFilesPath.contains(new File(music, "Band - Song.mp3")); i++)
			Thread.sleep(10);
		press(R.id.btnSearch);
		((EditText) popup().findViewById(R.id.etSearch)).setText("SONG");
		// The filter runs on idle; the uppercase query still finds the file, so matching ignores
		// case.
		Screens.idle();
		ListView results = (ListView) popup().findViewById(R.id.searchList);
		assertEquals(Arrays.asList("Band - Song.mp3"), rows(results));
		// Tapping a result opens its folder in the main list.
		click(results, 0);
		assertTrue(shown().contains("Band - Song.mp3 file_mp3 2.00 Kb"));
	}

	@Test
	public void sdCardButtonReloadsTheMediaStoreAndShowsAMissingCard() throws Exception {
		// Emptying the playlist first lets the count prove that the SD card button rebuilt it from
		// the MediaStore.
		Utils.removeAllSongs();
		press(R.id.btnSdCard);
		assertEquals(Arrays.asList("1. Artist - Title"), Utils.songsFullName);
		// With the card reported removed, a newly opened screen shows btn_sdcard_out as the
		// button's background and, after a press, as its image too.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Screens.press(player.findViewById(R.id.btnFolders));
		FoldersManager noCard = Screens.follow(player, FoldersManager.class).get();
		View button = noCard.findViewById(R.id.btnSdCard);
		assertEquals(R.drawable.btn_sdcard_out, shadowOf(button.getBackground()).getCreatedFromResId());
		Screens.press(button);
		assertEquals(R.drawable.btn_sdcard_out, shadowOf(((android.widget.ImageView) button).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void miniPlayPauseAndNowPlaying() {
		press(R.id.btnPlayStop);
		assertEquals(DataSource.toDataSource(song), playing());
		assertEquals("Artist", ((TextView) folders.findViewById(R.id.songArtist)).getText().toString());
		assertEquals("Title", ((TextView) folders.findViewById(R.id.songTitle)).getText().toString());
		press(R.id.btnPlayStop);
		assertFalse(Player.mp.isPlaying());
	}

	@Test
	public void aClosedScreenNoLongerFollowsTheSong() throws Exception {
		press(R.id.btnPlayStop);
		// Wait for the song to play so the screen has a song to follow.
		playing();
		Screens.press(player.findViewById(R.id.btnFolders));
		ActivityController<FoldersManager> closed = Screens.follow(player, FoldersManager.class);
		TextView artist = (TextView) closed.get().findViewById(R.id.songArtist);
		// This second screen is destroyed while a reference to its artist label is kept; playback
		// then restarts from the first screen.
		closed.pause().stop().destroy();
		press(R.id.btnPlayStop);
		// The label is blanked and the main looper runs for 201 seconds, past the 03:20 that the
		// player tests read as a song's length; the label staying blank shows the destroyed screen
		// wrote nothing more to it.
		artist.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
		assertEquals("", artist.getText().toString());
	}

	@Test
	public void sortedFoldersSkipHiddenOnesAndFilesShowKbOrMb() throws Exception {
		// Mixed-case names test ordering: Alpha, beta, Music and Playlist sort ignoring case, and
		// .hidden must not appear.
		new File(sd, "beta").mkdirs();
		new File(sd, "Alpha").mkdirs();
		new File(sd, ".hidden").mkdirs();
		// 1572864 bytes is 1.5 times 1048576, so the size switches to Mb and reads 1.50 Mb.
		file(sd, "big.mp3", 1572864);
		press(R.id.btnReload);
		List<String> shown = shown();
		assertEquals(Arrays.asList("Alpha folder", "beta folder", "Music folder", "Playlist folder"), shown.subList(0, 4));
		// Six rows: four folders plus big.mp3 and notes.txt, with .hidden left out.
		assertEquals(6, shown.size());
		assertTrue(shown.containsAll(Arrays.asList("big.mp3 file_mp3 1.50 Mb", "notes.txt file 0.50 Kb")));
	}

	@Test
	public void appendedSongsAreNumberedOnceEach() throws Exception {
		file(music, "b.wav", 10);
		file(new File(sd, "Other"), "Band - Song.mp3", 10);
		press(R.id.btnReload);
		click(list, row("Music"));
		// Two appends in one visit make the toast count 2.
		longClick(list, row("Band - Song.mp3"));
		longClick(list, row("b.wav"));
		assertEquals(Arrays.asList("1. Artist - Title", "2. Band - Song.mp3", "3. b.wav"), Utils.songsFullName);
		assertEquals("You've appended 2 songs in playlist.", ShadowToast.getTextOfLatestToast());
		press(R.id.btnBackSpace);
		// Other holds a file with the same name as a song already in the playlist but at a
		// different path; it is refused and the count stays 3.
		click(list, row("Other"));
		longClick(list, row("Band - Song.mp3"));
		assertEquals("This song is already in player.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, Utils.songsFullName.size());
	}

	@Test
	public void backspaceGoesUpFromANestedFolder() throws Exception {
		file(new File(music, "Live"), "deep.mp3", 10);
		press(R.id.btnReload);
		click(list, row("Music"));
		// Entering Live lists only deep.mp3.
		click(list, row("Live"));
		assertEquals(Arrays.asList("deep.mp3"), rows(list));
		// Each backspace goes up one level, Live to Music and then Music to the root, without
		// closing the screen.
		press(R.id.btnBackSpace);
		assertTrue(rows(list).containsAll(Arrays.asList("Live", "Band - Song.mp3")));
		press(R.id.btnBackSpace);
		assertEquals(Arrays.asList("Music", "Playlist", "notes.txt"), rows(list));
		assertFalse(folders.isFinishing());
	}
}
