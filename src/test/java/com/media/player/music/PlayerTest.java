/*
 * Exercises each control of the player screen over two MediaStore songs, Artist - Title and Band -
 * Song, with the music stream volume preset to 5. Each test presses a view and then reads the
 * effect from Player's static views, Player.mp and its shadow, Utils' lists, toasts, popups or
 * started intents. Screens.playing() gives the source being played, and Screens.idle() runs posted
 * work before results are read.
 */
package com.media.player.music;

import static com.media.player.music.Screens.click;
import static com.media.player.music.Screens.longClick;
import static com.media.player.music.Screens.playing;
import static com.media.player.music.Screens.popup;
import static com.media.player.music.Screens.press;
import static com.media.player.music.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player's jobs, each run from its screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private String first, second;
	private Player player;

	/**
	 * The system audio service, whose music stream volume and mute state the volume controls
	 * change.
	 */
	private static AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	@Before
	public void launch() throws Exception {
		Screens.mount();
		// A known starting volume, so the later change to 12 can be seen.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		first = Screens.addSong("Artist", "Title");
		second = Screens.addSong("Band", "Song");
		player = Screens.launch().get();
	}

	private View view(int id) {
		return player.findViewById(id);
	}

	private static DataSource source(String path) {
		return DataSource.toDataSource(path);
	}

	@Test
	public void promoScreenOpensOnTop() throws Exception {
		// Launching the player starts Mp3pause on top; the same intent builds three copies, one
		// for each button.
		Intent promo = shadowOf(player).getNextStartedActivity();
		assertEquals(Mp3pause.class.getName(), promo.getComponent().getClassName());
		Mp3pause ok = Robolectric.buildActivity(Mp3pause.class, promo).setup().get();
		// buttonY opens the promo address in a browser and closes the screen, and tapping the
		// image opens the same address.
		ok.findViewById(R.id.buttonY).performClick();
		Intent browser = shadowOf(ok).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://promo.example/landing"), browser.getData());
		assertTrue(ok.isFinishing());
		Mp3pause image = Robolectric.buildActivity(Mp3pause.class, promo).setup().get();
		image.findViewById(R.id.imageP).performClick();
		assertEquals(browser.getData(), shadowOf(image).getNextStartedActivity().getData());
		Mp3pause no = Robolectric.buildActivity(Mp3pause.class, promo).setup().get();
		// buttonN only closes the screen and starts nothing.
		no.findViewById(R.id.buttonN).performClick();
		assertTrue(no.isFinishing());
		assertEquals(null, shadowOf(no).getNextStartedActivity());
	}

	@Test
	public void tappingARowPlaysItHighlightedWithItsLabel() {
		click(Player.listWrapper, 1);
		assertEquals(source(second), playing());
		// The toast repeats the row's numbered label.
		assertEquals("2. Band - Song", ShadowToast.getTextOfLatestToast());
		// Only the chosen row gets the line_selector background; the others get the transparent
		// color 0.
		assertEquals(R.drawable.line_selector,
				shadowOf(Player.listWrapper.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(0, ((ColorDrawable) Player.listWrapper.getChildAt(0).getBackground()).getColor());
	}

	@Test
	public void transportButtons() {
		press(view(R.id.btnPlay));
		assertEquals(source(first), playing());
		// Pause toggles: the first press pauses and the second resumes.
		press(view(R.id.btnPause));
		assertFalse(Player.mp.isPlaying());
		press(view(R.id.btnPause));
		assertTrue(Player.mp.isPlaying());
		press(view(R.id.btnNext));
		assertEquals(source(second), playing());
		// Stop halts and rewinds to 0, and previous from the second song then plays the first.
		press(view(R.id.btnStop));
		assertFalse(Player.mp.isPlaying());
		assertEquals(0, Player.mp.getCurrentPosition());
		press(view(R.id.btnPrev));
		assertEquals(source(first), playing());
	}

	@Test
	public void repeatAndShuffleToggles() {
		TextView repeat = (TextView) view(R.id.btnRepeat), shuffle = (TextView) view(R.id.btnShuffle);
		press(shuffle);
		assertTrue(Player.shuffle);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		// Turning repeat on turns shuffle off, and under Repeat 1 next replays the current song
		// instead of moving on.
		press(repeat);
		assertEquals("Repeat 1", repeat.getText().toString());
		assertFalse(Player.shuffle);
		press(view(R.id.btnPlay));
		playing();
		press(view(R.id.btnNext));
		assertEquals(source(first), playing());
		// Repeat cycles through Repeat 1, Repeat All and Repeat Off.
		press(repeat);
		assertEquals("Repeat All", repeat.getText().toString());
		press(repeat);
		assertEquals("Repeat Off", repeat.getText().toString());
		// Two shuffle presses return it to off.
		press(shuffle);
		press(shuffle);
		assertFalse(Player.shuffle);
		assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeAndVolumeBars() {
		press(view(R.id.btnPlay));
		playing();
		SeekBar time = Player.timeBar, volume = (SeekBar) view(R.id.volume);
		// The bar counts seconds, so a max of 200 is the 03:20 length.
		assertEquals(200, time.getMax());
		assertEquals("03:20", Player.totalTime.getText().toString());
		SeekBar.OnSeekBarChangeListener seek = shadowOf(time).getOnSeekBarChangeListener();
		// A drag to 65 between start and stop of tracking shows 01:05 at once and, after idling,
		// seeks the player to 65000 ms while it keeps playing.
		seek.onStartTrackingTouch(time);
		time.setProgress(65);
		seek.onStopTrackingTouch(time);
		assertEquals("01:05", Player.passedTime.getText().toString());
		Screens.idle();
		assertEquals(65000, Player.mp.getCurrentPosition());
		assertTrue(Player.mp.isPlaying());
		View label = view(R.id.volumeLabel);
		// Tapping the volume label mutes the music stream.
		label.performClick();
		assertTrue(audio().isStreamMute(AudioManager.STREAM_MUSIC));
		// The label's icon follows the bar, 0 giving sound_mute, 3 sound_low and 12 sound_high,
		// and the bar value becomes the stream volume.
		volume.setProgress(0);
		assertEquals(R.drawable.sound_mute, shadowOf(label.getBackground()).getCreatedFromResId());
		volume.setProgress(3);
		assertEquals(R.drawable.sound_low, shadowOf(label.getBackground()).getCreatedFromResId());
		volume.setProgress(12);
		assertEquals(R.drawable.sound_high, shadowOf(label.getBackground()).getCreatedFromResId());
		assertEquals(12, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void rowPopupRemovesRefreshesAndShowsInfo() {
		longClick(Player.listWrapper, 0);
		// Info lists artist, title and path, each followed by a blank line.
		press(popup().findViewById(R.id.btnInfo));
		assertEquals("Artist: Artist\n\nTitle: Title\n\nSong Path: " + first + "\n\n",
				ShadowToast.getTextOfLatestToast());
		longClick(Player.listWrapper, 0);
		press(popup().findViewById(R.id.btnRemoveSong));
		assertEquals(Arrays.asList("1. Band - Song"), rows(Player.listWrapper));
		longClick(Player.listWrapper, 0);
		// Refresh in the row popup brings back the MediaStore song removed just before.
		press(popup().findViewById(R.id.btnRefresh));
		assertEquals(Arrays.asList("1. Artist - Title", "2. Band - Song"), rows(Player.listWrapper));
	}

	@Test
	public void dragARowOntoAnother() {
		// Turns drag mode on, so dropping one row on another reorders the list.
		press(view(R.id.btnDragg));
		ListView list = Player.listWrapper;
		Screens.drag(list, 0, 1);
		assertEquals(Arrays.asList("1. Band - Song", "2. Artist - Title"), rows(list));
		// The drop reorders Utils.songsPath too, and Info on row 0 reads the moved song, so its
		// tags move with its path.
		assertEquals(Arrays.asList(second, first), Utils.songsPath);
		longClick(list, 0);
		press(popup().findViewById(R.id.btnInfo));
		assertEquals("Artist: Band\n\nTitle: Song\n\nSong Path: " + second + "\n\n",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void streamAddressBecomesThePlaylistAndPlays() {
		String address = "http://radio.example/live";
		// The address is made playable before it is loaded.
		Screens.playable(address);
		EditText url = (EditText) view(R.id.etUrl);
		// The first press only shows the address field; the second, with text in it, replaces the
		// playlist with the stream and starts it.
		press(view(R.id.btnAddStream));
		assertEquals(View.VISIBLE, url.getVisibility());
		url.setText(address);
		press(view(R.id.btnAddStream));
		assertEquals(Arrays.asList("1. " + address), rows(Player.listWrapper));
		assertEquals(DataSource.toDataSource(address), shadowOf(Player.mp).getDataSource());
		assertTrue(Player.mp.isPlaying());
		longClick(Player.listWrapper, 0);
		// Removing the only row leaves an empty list.
		press(popup().findViewById(R.id.btnRemoveSong));
		assertEquals(Arrays.asList(), rows(Player.listWrapper));
	}

	@Test
	public void removeAllThenRefresh() {
		press(view(R.id.btnRemoveAll));
		assertEquals(Arrays.asList(), rows(Player.listWrapper));
		// Refresh down reloads the MediaStore songs after Remove All.
		press(view(R.id.btnRefreshDown));
		assertEquals(Arrays.asList("1. Artist - Title", "2. Band - Song"), rows(Player.listWrapper));
	}

	@Test
	public void savePopupWritesThePlaylist() throws Exception {
		press(view(R.id.btnSave));
		EditText name = (EditText) popup().findViewById(R.id.etSave);
		// The save popup offers tempPlaylist as the name.
		assertEquals("tempPlaylist", name.getText().toString());
		name.setText("mix");
		// Saving writes Playlist/mix.m3u with one path per line in playlist order.
		press(popup().findViewById(R.id.btnSave));
		File saved = new File(Utils.sdcardPath, "Playlist/mix.m3u");
		assertEquals(Arrays.asList(first, second), Files.readAllLines(saved.toPath()));
		press(view(R.id.btnSave));
		// Cancel closes the popup.
		press(popup().findViewById(R.id.btnCancel));
		assertFalse(shadowOf(player.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void searchPopupFiltersAndPlays() {
		press(view(R.id.btnSearch));
		ListView results = (ListView) popup().findViewById(R.id.searchList);
		((EditText) popup().findViewById(R.id.etSearch)).setText("band");
		// The filter runs on idle; "band" matches Band - Song ignoring case, and tapping the
		// result plays it.
		Screens.idle();
		assertEquals(Arrays.asList("2. Band - Song"), rows(results));
		click(results, 0);
		assertEquals(source(second), playing());
		((EditText) popup().findViewById(R.id.etSearch)).setText("title");
		Screens.idle();
		// A long press on a result also plays it, and closes the popup.
		longClick(results, 0);
		assertEquals(source(first), playing());
		assertFalse(shadowOf(player.getApplication()).getLatestPopupWindow().isShowing());
		press(view(R.id.btnSearch));
		// Close shuts the popup.
		press(popup().findViewById(R.id.btnClose));
		assertFalse(shadowOf(player.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void sliderHidesAndShowsTheTopPanel() {
		// The slide view toggles topContent between GONE and VISIBLE.
		view(R.id.slide).performClick();
		assertEquals(View.GONE, view(R.id.topContent).getVisibility());
		view(R.id.slide).performClick();
		assertEquals(View.VISIBLE, view(R.id.topContent).getVisibility());
	}

	@Test
	public void foldersButtonOpensTheFoldersScreenWhilePlaying() throws Exception {
		press(view(R.id.btnPlay));
		playing();
		press(view(R.id.btnFolders));
		// Opening the folders screen leaves the song playing.
		Screens.follow(player, FoldersManager.class);
		assertTrue(Player.mp.isPlaying());
	}
}
