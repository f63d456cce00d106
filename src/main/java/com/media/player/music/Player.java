/*
 * Shows a playlist of songs and streams and drives one shared static MediaPlayer with play, pause,
 * stop, next, previous, seek and volume controls. Background tasks fill the parallel lists kept in
 * Utils: full names, paths, names, artists and titles. PlayerAdapter renders the full names, and a
 * click stores the chosen index in Utils.currentSongIndex before calling playSong. playSong resets
 * or replaces the player and attaches listeners; on completion they call nextSong, and
 * startPlayProgressUpdater refreshes the seek bar once a second. Many fields and methods are
 * static so these static helpers can reach the views. The five lists must stay the same length and
 * aligned by index.
 */
package com.media.player.music;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appfireworks.android.track.AppTracker;
import com.ironsource.mobilcore.MobileCore;
import com.media.player.music.DraggableListview.DragListener;
import com.media.player.music.DraggableListview.DropListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class Player extends Activity implements OnBufferingUpdateListener {

	/**
	 * Created once when the class loads and shared by every static method. playSong replaces it
	 * for streams, so code must read this field each time and not keep an older reference.
	 */
	public static MediaPlayer mp = new MediaPlayer();
	private AudioManager am;
	public static TextView totalTime;
	public static TextView passedTime;
	public static TextView listItem;
	private TextView volumeLabel;
	/**
	 * Holds the duration in milliseconds just long enough to format it in onPrepared, then holds
	 * it in whole seconds as the seek bar maximum.
	 */
	public static int time;
	public static Button btnDragOn;
	private Button slider;
	private int volume;
	private ImageView btnNext;
	public static ImageView btnPlay;// start playing
	public static ImageView btnPause;// pause playing
	private static ImageView btnStop;// stop playing
	private Button btnSave;
	private Button btnCancel;
	private Button btnAddStream;
	private Button btnClose;
	private ImageView btnFolders;
	private Button btnShuffle;
	private Button btnRepeat;
	private Button btnRefresh;
	private Button btnInfo;
	private Button btnRemoveSong;
	private ImageView btnPrev;
	private ImageView btnRemoveAll;
	private ImageView btnOpenSave;
	private ImageView btnRefreshDown;
	private ImageView btnSearch;
	private ImageView imgSong;

	private int slidingHeight;
	private RelativeLayout contentAll;
	private RelativeLayout topContent;
	private RelativeLayout slidingContent;
	private RelativeLayout middleContent;
	public static SeekBar timeBar;
	private SeekBar volumeBar;
	public static PlayerAdapter pAdapter;
	public static ArrayAdapter<String> songList;
	public static DraggableListview listWrapper;
	public static int repeatMode = 0;
	/**
	 * Set to 1 by item clicks, next, previous, search picks and stream loading; this class never
	 * sets it back to 0. While it is 0, the play button loads the current song instead of
	 * resuming, and onPrepared does not start playback.
	 */
	public static int IS_PLAYING = 0;
	/**
	 * Row that was long-pressed, kept so the popup's remove and info buttons act on that row after
	 * the popup has been built.
	 */
	private int tempPosition;
	/**
	 * Toggled by the pause button. When it is true, the next tap resumes instead of pausing.
	 */
	public static boolean pauseFlag = false;
	public static boolean shuffle = false;
	/**
	 * True while the URL field is shown in place of the song image; the add-stream button flips
	 * it.
	 */
	public static boolean flagUrlText = false;
	/**
	 * True from the end of onCreate until onStop.
	 */
	public static boolean hasStarted = false;
	public static File file;
	public static Animation fadeIn, fadeOut, bounce, marquee, grow, shrink,
			slideInUp, slideInDown, slideInRight, slideInLeft, slideOutRight,
			slideOutLeft;
	public static SimpleDateFormat sdf;
	public static Date date;
	private PopupWindow popup, popupSave, popupSearch;
	/**
	 * Count of songs read at each keystroke of the search filter.
	 */
	private int nr;

	/*** list filling **/
	private GetAllSongsTask allSongsTask;
	/**
	 * Replaced by a fresh instance in onStart whenever it has to run, because one AsyncTask object
	 * can execute only once.
	 */
	private FillingTask filling;

	/** popup layout **/
	private View viewInflated;

	/*** popup items **/
	private EditText etSave, etSearch, etUrl;
	/**
	 * handler carries the once-a-second progress runnable and selectionHandler the delayed list
	 * scrolls. Both are static so the static helpers can post to them.
	 */
	private static Handler handler = new Handler(), selectionHandler = new Handler();
	private static Runnable timer, selectionRunner;
	/**
	 * FLAG_DRAG_DROP is true while reordering is off, so the next tap on the drag button turns
	 * reordering on. topHidden records whether the top panel is collapsed.
	 */
	private boolean FLAG_DRAG_DROP = true, topHidden = false;
	private ListView searchList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG,
				MobileCore.AD_UNITS.ALL_UNITS);
		// START API Code for Android
		AppTracker.startSession(this,
				"YOUR_APPTRACKER_API_KEY");
		// END API Code for Android

		setContentView(R.layout.main);
		
		// Starts the Mp3pause activity as soon as the layout is set; the rest of onCreate still
		// runs and wires up this screen.
		startActivity(new Intent(this, Mp3pause.class));

		// Built in onCreate because its constructor needs the activity's layout inflater service.
		// It is stored statically so playSong and the fill methods can rebind it.
		pAdapter = new PlayerAdapter();

		slider = (Button) findViewById(R.id.slide);
		/** BUTTONS **/
		btnPrev = (ImageView) findViewById(R.id.btnPrev);
		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		btnPause = (ImageView) findViewById(R.id.btnPause);
		btnStop = (ImageView) findViewById(R.id.btnStop);
		btnNext = (ImageView) findViewById(R.id.btnNext);
		btnRepeat = (Button) findViewById(R.id.btnRepeat);
		btnShuffle = (Button) findViewById(R.id.btnShuffle);
		btnRemoveAll = (ImageView) findViewById(R.id.btnRemoveAll);
		btnFolders = (ImageView) findViewById(R.id.btnFolders);
		btnRefreshDown = (ImageView) findViewById(R.id.btnRefreshDown);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnOpenSave = (ImageView) findViewById(R.id.btnSave);
		btnAddStream = (Button) findViewById(R.id.btnAddStream);
		btnDragOn = (Button) findViewById(R.id.btnDragg);

		/** CONTAINERS **/
		contentAll = (RelativeLayout) findViewById(R.id.contentAll);
		topContent = (RelativeLayout) findViewById(R.id.topContent);
		slidingContent = (RelativeLayout) findViewById(R.id.slidingContent);
		middleContent = (RelativeLayout) findViewById(R.id.middleContent);

		totalTime = (TextView) findViewById(R.id.totalTime);
		passedTime = (TextView) findViewById(R.id.passedTime);
		volumeLabel = (TextView) findViewById(R.id.volumeLabel);
		timeBar = (SeekBar) findViewById(R.id.seekBar1);
		volumeBar = (SeekBar) findViewById(R.id.volume);
		imgSong = (ImageView) findViewById(R.id.songImg);
		etUrl = (EditText) findViewById(R.id.etUrl);

		/** LISTS **/
		listWrapper = (DraggableListview) findViewById(R.id.listWrapper);
		listWrapper.setDivider(getResources().getDrawable(
				R.drawable.line_divider));
		listWrapper.setDividerHeight(3);
		listWrapper.setSelector(getResources().getDrawable(
				R.drawable.line_selector));
		listWrapper.setCacheColorHint(Color.TRANSPARENT);
		listWrapper.setSelected(true);
		listItem = (TextView) findViewById(R.id.listItem);

		/*** ANIMATIONS **/
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
		marquee = AnimationUtils.loadAnimation(this, R.anim.marquee);
		shrink = AnimationUtils.loadAnimation(this, R.anim.shrink);
		grow = AnimationUtils.loadAnimation(this, R.anim.grow);
		slideInUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
		slideInDown = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_right);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);

		// The song scan starts at once; FillingTask is created here, and onStart runs a new one
		// each time a saved playlist exists and no songs are loaded, as an AsyncTask can run only
		// once.
		allSongsTask = new GetAllSongsTask();
		allSongsTask.execute();
		filling = new FillingTask();

		// The application context outlives this activity. playSong uses it as the stream data
		// source context and the search popup uses it to build its list.
		Utils.context = getApplicationContext();
		Utils.res = getResources();

		hasStarted = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		Utils.playFlag = false;
		middleContent.startAnimation(slideInUp);

		// Rebinding the adapter on every start redraws rows from the current Utils lists.
		// setSelection takes a delay, not a row, so 0 schedules the scroll to the current song at
		// once.
		listWrapper.setAdapter(pAdapter);
		setSelection(0);
		// A saved playlist file with nonzero size plus an empty song list means the songs need
		// loading again, so a new FillingTask is run in the background.
		if (Utils.getFileSize(Utils.tempPlaylist) != 0l) {
			if (Utils.songsPath.size() == 0) {
				filling = new FillingTask();
				filling.execute();
			}
		}

		// The static player keeps playing across activity restarts, so a running song gets its
		// pressed play icon back and the progress poller is restarted.
		if (mp.isPlaying()) {
			btnPlay.setImageResource(R.drawable.btn_play_pressed);
			startPlayProgressUpdater();
		}

		// Tapping the slider collapses or restores the top panel and swaps the arrow image;
		// topHidden also changes the popup offset below.
		slider.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				slidingHeight = slidingContent.getHeight();
				if (!topHidden) {
					slider.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.br_down));
					topContent.setVisibility(View.GONE);
					topHidden = true;
				} else {
					slider.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.br_up));
					topContent.setVisibility(View.VISIBLE);
					topHidden = false;
				}

			}
		});

		// A long-press opens a small popup with remove, refresh and info buttons for the pressed
		// row.
		listWrapper.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				tempPosition = position;

				layoutInflate(R.layout.popupsong);
				// The popup is half the row width plus 35 pixels wide and one row height plus 35
				// pixels tall.
				popup = new PopupWindow(viewInflated, v.getWidth() / 2 + 35,
						v.getHeight() + 35, true);
				popup.setAnimationStyle(R.style.Animation_popup);
				// Offsets are taken from the list's centre. With the top panel collapsed its
				// height is also subtracted, so the popup stays near the pressed row.
				if (!topHidden) {
					popup.showAtLocation((View) findViewById(R.id.listWrapper),
							Gravity.CENTER, 0,
							(v.getTop() - v.getHeight()));
				} else {
					popup.showAtLocation((View) findViewById(R.id.listWrapper),
							Gravity.CENTER, 0,
							(v.getTop() - v.getHeight() - topContent.getHeight()));
				}

				btnRemoveSong = (Button) viewInflated
						.findViewById(R.id.btnRemoveSong);
				btnRefresh = (Button) viewInflated.findViewById(R.id.btnRefresh);
				btnInfo = (Button) viewInflated.findViewById(R.id.btnInfo);

				btnRemoveSong.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent evt) {
						switch (evt.getAction()) {
						case MotionEvent.ACTION_DOWN:
							btnRemoveSong
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.btn_delete_pressed));
							break;
						case MotionEvent.ACTION_UP:
							btnRemoveSong.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_delete));

							// The current song's name is read before the lists shift, so its new
							// index can be found again by name after the removal.
							String tempSong = Utils.songsName.get(Utils.currentSongIndex);
							popup.dismiss();
							// The row is removed from all five lists at the same index to keep
							// them aligned.
							Utils.songsFullName.remove(tempPosition);
							Utils.songsPath.remove(tempPosition);
							Utils.songsName.remove(tempPosition);
							Utils.songsArtist.remove(tempPosition);
							Utils.songsTitle.remove(tempPosition);

							// rebuild the items list
							int number = 0;
							int nr = Utils.songsName.size();
							for (int i = 0; i < nr; i++) {
								if (Utils.songsName.get(i)
										.toLowerCase().trim()
										.contains(tempSong.toLowerCase().trim()))
									Utils.currentSongIndex = i;
								// The old label is removed and a new one inserted at the same
								// position, so the list size stays equal to nr during the loop.
								Utils.songsFullName.remove(i);
								Utils.songsFullName.add(i, (++number) + ". "
										+ Utils.songsName.get(i));
							}
							// Removing the current song at the end leaves the index past it, so it
							// wraps to 0 as next does.
							if (Utils.currentSongIndex >= nr)
								Utils.currentSongIndex = 0;
							listWrapper.setAdapter(pAdapter);
							setSelection(0);
							break;
						}
						return false;
					}
				});

				btnRefresh.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent evt) {
						switch (evt.getAction()) {
						case MotionEvent.ACTION_DOWN:
							btnRefresh.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_refresh_pressed));
							break;
						case MotionEvent.ACTION_UP:
							btnRefresh.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_refresh));
							popup.dismiss();
							// Clears every list and reloads through Utils.choosePlaylist on the UI
							// thread, then redraws. FillingTask does the same load in the
							// background.
							Utils.removeAllSongs();
							Utils.choosePlaylist(getContentResolver());
							pAdapter.notifyDataSetChanged();
							break;
						}
						return false;
					}
				});

				btnInfo.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent evt) {
						switch (evt.getAction()) {
						case MotionEvent.ACTION_DOWN:
							btnInfo.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_info_pressed));
							break;
						case MotionEvent.ACTION_UP:
							btnInfo.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.btn_info));
							popup.dismiss();
							// Two toasts are shown in turn: the bare row index, then the artist,
							// title and path of that row.
							Utils.showToast(tempPosition + "", Toast.LENGTH_SHORT);
							Utils.showToast("Artist: "
											+ Utils.songsArtist.get(tempPosition)
											+ "\n\nTitle: "
											+ Utils.songsTitle.get(tempPosition)
											+ "\n\nSong Path: "
											+ Utils.songsPath.get(tempPosition)
											+ "\n\n", Toast.LENGTH_LONG);
							break;
						}
						return false;
					}
				});
				// The row popup closes by itself after 5000 ms if the user does nothing.
				popupDismissTimer(popup, 5000);
				// Returning true consumes the long-press, so the list does not also treat it as a
				// click that starts the song.
				return true;
			}
		});

		// Each release toggles reordering by attaching the drop and drag listeners or clearing
		// both with null. The button image shows the state.
		btnDragOn.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_UP:

					if (FLAG_DRAG_DROP) {
						btnDragOn.setBackgroundResource(R.drawable.drag_pressed);
						listWrapper.setDropListener(dropListener);
						listWrapper.setDragListener(dragListener);
						FLAG_DRAG_DROP = false;
					} else {
						btnDragOn.setBackgroundResource(R.drawable.drag);
						listWrapper.setDropListener(null);
						listWrapper.setDragListener(null);
						FLAG_DRAG_DROP = true;
					}
					break;
				}

				// Returning false leaves the touch event to the view's own handling; all the touch
				// listeners here do the same.
				return false;
			}
		});

		btnAddStream.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnAddStream
							.setBackgroundResource(R.drawable.add_stream_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnAddStream.setBackgroundResource(R.drawable.add_stream);
					// The first tap slides the URL field in over the song image. The second tap
					// slides it out and loads the typed address if it looks valid.
					if (!flagUrlText) {
						imgSong.startAnimation(slideOutRight);
						etUrl.startAnimation(slideInLeft);
						etUrl.setVisibility(View.VISIBLE);
						imgSong.setVisibility(View.INVISIBLE);
						flagUrlText = true;
					} else {
						imgSong.startAnimation(slideInRight);
						etUrl.startAnimation(slideOutLeft);
						etUrl.setVisibility(View.INVISIBLE);
						imgSong.setVisibility(View.VISIBLE);
						flagUrlText = false;

						if (etUrl.getText().length() > 7
								&& etUrl.getText().toString()
										.startsWith("http://")) {
							fillWithDomain(etUrl.getText().toString());
						}

					}
					break;
				}

				return false;
			}
		});

		// A tap plays the tapped row at once. The adapter is then redrawn so the highlight moves,
		// and the list is scrolled back toward the new current song.
		listWrapper.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Utils.currentSongIndex = position;
				IS_PLAYING = 1;
				playSong(Utils.songsPath.get(Utils.currentSongIndex));
				btnPlay.setImageResource(R.drawable.btn_play_pressed);
				view.setBackgroundResource(R.drawable.btn_play_file);
				
				Utils.showToast(Utils.songsFullName.get(Utils.currentSongIndex), Toast.LENGTH_SHORT);
				pAdapter.notifyDataSetChanged();
				setSelection(0);
			}
		});

		btnRemoveAll.setOnTouchListener(new Button.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnRemoveAll.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_delete_down_pressed));
					break;
				case MotionEvent.ACTION_UP:

					btnRemoveAll.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_delete_down));

					// Every list is emptied and the adapter rebound, so the view shows an empty
					// playlist.
					Utils.removeAllSongs();
					listWrapper.setAdapter(pAdapter);

					// Refresh the listview and the selection
					setSelection(0);
					break;

				}
				return false;
			}
		});

		btnRefreshDown.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnRefreshDown.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_refresh_down_pressed));
					break;
				case MotionEvent.ACTION_UP:

					btnRefreshDown.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_refresh_down));
					// Same reload as the popup's refresh button, reached from the bottom bar.
					Utils.removeAllSongs();
					Utils.choosePlaylist(getContentResolver());
					pAdapter.notifyDataSetChanged();
					break;
				}
				return false;
			}
		});

		btnFolders.setOnTouchListener(new ImageView.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnFolders.setImageResource(R.drawable.btn_add_down_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnFolders.setImageResource(R.drawable.btn_add_down);
					// Opens the screen registered for the action "com.player.CLEARSCREEN".
					// playFlag is set first so that onStop skips saving and pausing, and music
					// keeps playing while that screen is open.
					Intent nextIntent = new Intent("com.player.CLEARSCREEN");
					Utils.playFlag = true;
					startActivity(nextIntent);
					break;

				}
				return false;
			}
		});

		btnOpenSave.setOnTouchListener(new Button.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent evt) {
				// Runs on every touch event, down and up alike, before the action is checked.
				Utils.createFolder();
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnOpenSave
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.btn_save_down_pressed));
					break;
				case MotionEvent.ACTION_UP:
					btnOpenSave.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_save_down));
					layoutInflate(R.layout.popupsave);
					popupSave = new PopupWindow(viewInflated, 320, 160, true);							
					popupSave.setAnimationStyle(R.style.Animation_popup);
					popupSave.showAtLocation(
							(View) findViewById(R.id.listWrapper), Gravity.CENTER_HORIZONTAL,
							0, -60);

					btnSave = (Button) viewInflated.findViewById(R.id.btnSave);
					btnCancel = (Button) viewInflated.findViewById(R.id.btnCancel);
					etSave = (EditText) viewInflated.findViewById(R.id.etSave);

					
					// Pre-fills the name field with the current playlist's file name, minus folder
					// and extension. For example, "/sdcard/Playlist/rock.m3u" becomes "rock".
					if (Utils.tempPlaylist.length() != 0) {
						int slash = Utils.tempPlaylist.lastIndexOf("/");
						etSave.setText(Utils.tempPlaylist.substring((slash + 1),
								Utils.tempPlaylist.length()).replace(".m3u", ""));
					}

					btnSave.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent evt) {
							switch (evt.getAction()) {
							case MotionEvent.ACTION_DOWN:
								btnSave.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.btn_save_pressed));
								break;
							case MotionEvent.ACTION_UP:
								btnSave.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.btn_save));

								// If the path has no slash, lastIndexOf returns -1, so the
								// substring starts at 0 and keeps the whole path.
								int slash = Utils.tempPlaylist.lastIndexOf("/");
								String str = Utils.tempPlaylist.substring((slash + 1),
										Utils.tempPlaylist.length()).replace(
										".m3u", "");

								// The same name as the current playlist overwrites that file. A
								// new name writes a new .m3u under the Playlist folder and makes
								// it the current playlist for later saves. An empty field writes
								// to the current playlist path.
								if (etSave.getText().length() != 0) {
									if (str.trim().equals(
											etSave.getText().toString().trim())) {
										file = new File(Utils.tempPlaylist);
										writeToPlaylist(file, popupSave);
									} else {
										file = new File(Utils.sdcardPath
												+ "/Playlist/"
												+ etSave.getText() + ".m3u");
										Utils.tempPlaylist = Utils.sdcardPath
												+ "/Playlist/" + etSave.getText()
												+ ".m3u";
										writeToPlaylist(file, popupSave);
									}
								} else {
									File playlist = new File(Utils.tempPlaylist);
									writeToPlaylist(playlist, popupSave);
								}
								break;
							}
							return false;
						}
					});

					btnCancel.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent evt) {
							switch (evt.getAction()) {
							case MotionEvent.ACTION_DOWN:
								btnCancel.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.btn_cancel_pressed));
								break;
							case MotionEvent.ACTION_UP:
								btnCancel.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.btn_cancel));
								popupSave.dismiss();
								break;
							}
							return false;
						}
					});
					break;

				}
				return false;
			}
		});

		/**** SEARCH *****/
		btnSearch.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSearch.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_search_down_pressed));
					break;
				case MotionEvent.ACTION_UP:
					btnSearch.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_search_down));

					layoutInflate(R.layout.popupsearch);
					// The search popup covers the whole content area and is anchored to the
					// bottom.
					popupSearch = new PopupWindow(viewInflated,
							contentAll.getWidth(), contentAll.getHeight(), true);
					popupSearch.setAnimationStyle(R.style.Animation_popup);
					popupSearch.showAtLocation(
							(View) findViewById(R.id.listWrapper), Gravity.BOTTOM, 0, 0);

					etSearch = (EditText) viewInflated.findViewById(R.id.etSearch);
					searchList = (ListView) viewInflated
							.findViewById(R.id.searchList);
					searchList.setCacheColorHint(Color.TRANSPARENT);
					searchList.setDivider(getResources().getDrawable(
							R.drawable.line_divider));
					searchList.setDividerHeight(3);
					searchList.setSelector(getResources().getDrawable(
							R.drawable.line_selector));
					btnClose = (Button) viewInflated.findViewById(R.id.btnClose);

					etSearch.addTextChangedListener(new TextWatcher() {

						public void afterTextChanged(Editable arg0) {
						}

						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						// Each change rebuilds searchSongsName and indexToPlay in step, so search
						// row k plays main index indexToPlay[k]. For example, if "lo" matches rows
						// 0 and 4, indexToPlay is [0, 4] and the second search row plays index 4.
						// Matching runs against the numbered labels, so typing a digit also
						// matches the "N. " prefixes.
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							Utils.searchSongsName.removeAll(Utils.searchSongsName);
							Utils.indexToPlay.removeAll(Utils.indexToPlay);
							nr = Utils.songsName.size();
							for (int i = 0; i < nr; i++) {
								if (Utils.songsFullName
										.get(i)
										.toLowerCase()
										.contains(
												etSearch.getText().toString()
														.toLowerCase())) {
									Utils.searchSongsName
											.add(Utils.songsFullName.get(i));
									Utils.indexToPlay.add(Integer.valueOf(i));
								}
							}
							Utils.createListView(Utils.context,
									Utils.searchSongsName, searchList,
									R.layout.item_popupsearch);
						}
					});

					// A tap plays the match and scrolls the main list to it but keeps the search
					// popup open.
					searchList.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Utils.currentSongIndex = Utils.indexToPlay
									.get(position);
							String str = Utils.songsPath
									.get(Utils.currentSongIndex);
							listWrapper.setSelection(Utils.currentSongIndex);
							IS_PLAYING = 1;
							playSong(str);
						}
					});

					// A long-press plays the match, sets both button images, closes the popup and
					// clears the search lists.
					searchList
							.setOnItemLongClickListener(new OnItemLongClickListener() {
								public boolean onItemLongClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									String str = Utils.songsPath
											.get(Utils.indexToPlay
													.get(position));
									Utils.currentSongIndex = Utils.indexToPlay
											.get(position);
									IS_PLAYING = 1;
									playSong(str);
									btnPlay.setImageResource(R.drawable.btn_play_pressed);
									btnPause.setImageResource(R.drawable.btn_pause);
									popupSearch.dismiss();
									Utils.searchSongsName.clear();
									Utils.indexToPlay.clear();
									return false;
								}
							});

					btnClose.setOnTouchListener(new Button.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent evt) {
							switch (evt.getAction()) {
							case MotionEvent.ACTION_DOWN:
								btnClose.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.btn_close_pressed));
								break;
							case MotionEvent.ACTION_UP:
								btnClose.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.btn_close));
								popupSearch.dismiss();
								Utils.searchSongsName.clear();
								Utils.indexToPlay.clear();
								break;
							}
							return false;
						}
					});
					// The search popup closes by itself after 60000 ms.
					popupDismissTimer(popupSearch, 60000);
					break;

				}
				return false;
			}
		});

		btnRepeat.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnRepeat.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_tog_pressed));
					break;
				case MotionEvent.ACTION_UP:
					btnRepeat.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_tog));
					// repeatMode cycles 0 → 1 → 2 → 0: off, Repeat 1, Repeat All; nextSong reads it
					// with the same meaning.
					repeatMode++;
					if (repeatMode < 3) {
						switch (repeatMode) {
						case 1:
							btnRepeat.setText("Repeat 1");
							// Repeat 1 also turns shuffle off and resets the shuffle button's
							// background, because nextSong ignores shuffle in that mode.
							shuffle = false;
							btnShuffle.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_shuffle));
							Utils.showToast("Repeating the current song.", Toast.LENGTH_SHORT);
							break;
						case 2:
							btnRepeat.setText("Repeat All");
							Utils.showToast("Repeating all songs.", Toast.LENGTH_SHORT);
							break;
						}
						break;
					} else {
						repeatMode = 0;
						btnRepeat.setText("Repeat Off");
						Utils.showToast("Repeating is off.", Toast.LENGTH_SHORT);
					}
					break;
				}
				return false;
			}
		});

		btnShuffle.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnShuffle.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_shuffle_pressed));
					break;
				case MotionEvent.ACTION_UP:
					// Shuffle is a plain flag read by nextSong; the button's colour, weight and
					// background show its state.
					if (!shuffle) {
						btnShuffle.setTextColor(Color.parseColor("#2C9CBF"));
						btnShuffle.setTypeface(Typeface.DEFAULT_BOLD);
						btnShuffle.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.btn_shuffle_pressed));
						Utils.showToast("Shuffle is on.", Toast.LENGTH_SHORT);
						shuffle = true;
					} else {
						btnShuffle.setTextColor(Color.parseColor("#738191"));
						btnShuffle.setTypeface(Typeface.DEFAULT);
						btnShuffle.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.btn_shuffle));
						Utils.showToast("Shuffle is off.", Toast.LENGTH_SHORT);
						shuffle = false;
					}
					break;
				}
				return false;
			}
		});

		btnPrev.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPrev.setImageResource(R.drawable.btn_prev_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnPrev.setImageResource(R.drawable.btn_prev);
					prevSong();
					break;
				}
				return false;
			}
		});

		btnPlay.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {

				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPlay.setImageResource(R.drawable.btn_play_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnPlay.setImageResource(R.drawable.btn_play);

					// The first tap while IS_PLAYING is 0 loads and plays the current index. Later
					// taps only resume the paused player. Both do nothing if the list is empty or
					// a song is already playing.
					if (IS_PLAYING == 0) {
						IS_PLAYING = 1;
						setPlayPressed(false);
					} else {
						setPlayPressed(true);
					}

					break;
				}
				return false;
			}
		});

		btnPause.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPause.setImageResource(R.drawable.btn_pause_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnPause.setImageResource(R.drawable.btn_pause);

					// A first tap pauses only if something is playing; otherwise pauseFlag stays
					// false and the tap has no effect.
					if (!pauseFlag) {
						if (mp.isPlaying()) {
							setPausePressed();
							pauseFlag = true;
						}
					} else {
						setPlayPressed(true);
						pauseFlag = false;
					}
					break;
				}
				return false;
			}
		});

		btnStop.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnStop.setImageResource(R.drawable.btn_stop_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnStop.setImageResource(R.drawable.btn_stop);
					setStopPressed();
					break;
				}
				return false;
			}
		});

		btnNext.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnNext.setImageResource(R.drawable.btn_next_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnNext.setImageResource(R.drawable.btn_next);
					nextSong();
					break;
				}
				return false;
			}
		});

		timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Progress is in seconds and is turned back into milliseconds for display. For
			// example, 75 becomes 75000 ms and shows "01:15".
			public void onProgressChanged(SeekBar timeBar, int progress,
					boolean fromUser) {
				int timePassed = timeBar.getProgress() * 1000;
				changeFormatTime(passedTime, timePassed);
			}

			// Dragging pauses playback. Release seeks to the chosen second and resumes only if a
			// song has been started.
			public void onStartTrackingTouch(SeekBar timeBar) {
				setPausePressed();
			}

			public void onStopTrackingTouch(SeekBar timeBar) {
				mp.seekTo(timeBar.getProgress() * 1000);
				if (IS_PLAYING == 1)
					setPlayPressed(true);
			}

		});

		// The label acts as a mute toggle, based on the volume last read by onStart or muteState.
		volumeLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View src) {
				if (volume > 0)
					muteState(true);
				else
					muteState(false);
			}
		});

		// The volume bar is scaled to the device's music stream range and starts at the current
		// level.
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(volume);

		volumeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					int level;

					public void onProgressChanged(SeekBar volumeBar,
							int progress, boolean fromTouch) {
						level = progress;
						am.setStreamVolume(AudioManager.STREAM_MUSIC, level,
								AudioManager.FLAG_SHOW_UI);

						// Icons by level: 0 shows mute, 1 to 7 low, and anything above 7 high. For
						// example, on a 15-step stream, level 8 shows the high icon.
						if (level != 0) {
							if (level <= 7) {
								volumeLabel.setAnimation(fadeOut);
								volumeLabel.setVisibility(View.INVISIBLE);
								volumeLabel
										.setBackgroundDrawable(Utils.res
												.getDrawable(R.drawable.sound_low));
								volumeLabel.setAnimation(fadeIn);
								volumeLabel.setVisibility(View.VISIBLE);
							} else {
								volumeLabel.setAnimation(fadeOut);
								volumeLabel.setVisibility(View.INVISIBLE);
								volumeLabel
										.setBackgroundDrawable(Utils.res
												.getDrawable(R.drawable.sound_high));
								volumeLabel.setAnimation(fadeIn);
								volumeLabel.setVisibility(View.VISIBLE);
							}
						} else {
							volumeLabel.setAnimation(fadeOut);
							volumeLabel.setVisibility(View.INVISIBLE);
							volumeLabel
									.setBackgroundDrawable(Utils.res
											.getDrawable(R.drawable.sound_mute));
							volumeLabel.setAnimation(fadeIn);
							volumeLabel.setVisibility(View.VISIBLE);
						}
					}

					// Touching the bar unmutes the stream and drops it to 0. The next progress
					// change then sets the dragged level.
					public void onStartTrackingTouch(SeekBar volumeBar) {
						am.setStreamMute(AudioManager.STREAM_MUSIC, false);
						am.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
								AudioManager.FLAG_SHOW_UI);
					}

					public void onStopTrackingTouch(SeekBar volumeBar) {
						Utils.showToast("Volume: " + level, Toast.LENGTH_LONG);
					}
				});
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();

	}

	/**
	 * Unless another screen was opened with playFlag set, the current list is saved and playback
	 * paused. Both tasks are cancelled, which has no effect on a task that has already finished.
	 */
	protected void onStop() {
		super.onStop();
		if (!Utils.playFlag) {
			savePlaylist();
			setPausePressed();
		}
		filling.cancel(true);
		allSongsTask.cancel(true);
		hasStarted = false;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back closes the first open popup found, in the order row popup, save popup, search popup,
	 * and returns false. Every other key-up, and Back with no popup open, returns true and is
	 * consumed.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
				return handled;
			}
			if (popupSave != null && popupSave.isShowing()) {
				popupSave.dismiss();
				return handled;
			}
			if (popupSearch != null && popupSearch.isShowing()) {
				popupSearch.dismiss();
				return handled;
			}
		}
		return true;
	}

	/**
	 * After muting or unmuting, the stream volume is read again so the bar and the mute toggle
	 * match it.
	 */
	public void muteState(boolean mute) {
		am.setStreamMute(AudioManager.STREAM_MUSIC, mute);
		volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setProgress(volume);
	}

	public static void changeFormatTime(TextView textView, int millis) {
		// "mm:ss" formats the value as a date in UTC, so the time zone shifts nothing, but durations
		// of an hour or more wrap the minutes: 3,725,000 ms shows as 02:05.
		sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		date = new Date(millis);
		textView.setText(sdf.format(date));
	}

	public static void playSong(final String elem) {
		fadeIn.setDuration(2000);

		file = new File(elem);
		if (file.exists() || elem.contains("http://")) {// local file or stream

			// The adapter is rebound so the highlight follows the new current index before
			// playback starts.
			listWrapper.setAdapter(pAdapter);
			setSelection(0);

			// Reset returns the player to its idle state so a new data source can be set. Local
			// files prepare synchronously, and streams prepare in the background.
			mp.reset();
			try { 
				if (elem.startsWith("http")) {
					// A stream gets a fresh MediaPlayer and reassigns the shared static field, so
					// listeners set below attach to the new instance; the instance that was reset
					// just above is released first.
					mp.release();
					mp = new MediaPlayer();
					Uri myUri = Uri.parse(elem);
					mp.setDataSource(Utils.context, myUri);
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.prepareAsync();

				} else {
					mp.setDataSource(elem);
					mp.prepare();
				}
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// Listeners are attached after the data source is set, on whichever instance mp holds
			// at that point.
			mp.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// Duration arrives in milliseconds and the bar works in seconds. For example,
					// 215400 ms shows "03:35" and sets a bar maximum of 215.
					time = mp.getDuration();
					changeFormatTime(totalTime, time);

					time = Math.round(time / 1000);
					timeBar.setMax(time);

					if (IS_PLAYING == 1) {
						setPlayPressed(true);
					}
					// Local files get the progress poller and an enabled seek bar. Streams get
					// neither, so the bar is disabled.
					if (!elem.startsWith("http")) {
						startPlayProgressUpdater();
						if (!timeBar.isEnabled())
							timeBar.setEnabled(true);
					} else {
						if (timeBar.isEnabled())
							timeBar.setEnabled(false);
					}
				}
			});

			// Finishing a song hands control to nextSong, which chains playback through the list
			// according to shuffle and repeat.
			mp.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp_comp) {
					nextSong();
				}
			});

			mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer arg0, int percent) {

				}
			});
		} else if (Utils.currentSongIndex < Utils.songsPath.size() - 1) {
			playSong(Utils.songsPath.get(++Utils.currentSongIndex));
			Log.i("TAG", "File " + file.getName());
		}
	}

	/**
	 * Update timer on seekbar
	 * */
	public static void startPlayProgressUpdater() {
		// The previous runnable is removed first so only one poller ticks, however often this is
		// called.
		handler.removeCallbacks(timer);
		timer = new Runnable() {
			public void run() {
				// The runnable reposts itself every second while the position is within the
				// duration, and updates the display only while playing. A paused song keeps its
				// last shown time.
				if (mp.getCurrentPosition() <= mp.getDuration()) {
					if (mp.isPlaying()) {
						timeBar.setProgress(mp.getCurrentPosition() / 1000);
						changeFormatTime(passedTime, mp.getCurrentPosition());
					}
					handler.postDelayed(timer, 1000);
				} else
					handler.removeCallbacks(timer);
			}
		};
		handler.post(timer);
	}

	public static void setPausePressed() {
		// Does nothing when the player is not playing, so it is safe to call from onStop and
		// seek-bar touches.
		if (mp.isPlaying()) {
			mp.pause();
			btnPlay.setImageResource(R.drawable.btn_play);
			btnPause.setImageResource(R.drawable.btn_pause_pressed);
			btnStop.setImageResource(R.drawable.btn_stop);
		}
	}

	public static void setPlayPressed(boolean startOrPlaySong) {
		// true resumes the prepared player from its position; false reloads the current index from
		// the start through playSong. Both do nothing with an empty list or a song already
		// playing.
		if (Utils.songsPath.size() != 0) {
			if (!mp.isPlaying()) {
				if (startOrPlaySong) {
					mp.start();
				} else {
					playSong(Utils.songsPath.get(Utils.currentSongIndex));
				}
				btnPlay.setImageResource(R.drawable.btn_play_pressed);
				btnPause.setImageResource(R.drawable.btn_pause);
				btnStop.setImageResource(R.drawable.btn_stop);
			}
		}
	}

	public static void setStopPressed() {
		// Seeking to 0 and pausing keeps the player prepared, so the next play starts the same
		// song from the beginning.
		if (mp.isPlaying()) {
			mp.seekTo(0);
			timeBar.setProgress(0);
			mp.pause();
			btnPlay.setImageResource(R.drawable.btn_play);
			btnPause.setImageResource(R.drawable.btn_pause);
			btnStop.setImageResource(R.drawable.btn_stop_pressed);
		}
	}

	public static String getDomainFromPls(File file) {
		String domains = "";
		try {
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			while (true) {
				String line = br.readLine();
				if (line == null)
					break;
				if (line.contains("File")) {
					String[] arr = line.split("=");

					if (!arr[1].endsWith("/"))
						arr[1] += "/";
					if (!arr[1].startsWith("http://"))
						arr[1] = "http://" + arr[1];

					domains += arr[1] + "#";
				}
			}
			// Read failures are only logged, so a missing file returns an empty string.
			fis.close();
			isr.close();
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "Domain " + domains);
		return domains;
	}

	public static void fillWithDomain(String domain) {
		// The new list holds just the typed address, used as path, name and title with an empty
		// artist.
		Utils.removeAllSongs();
		// Utils.songCount supplies the numbering; removeAllSongs resets it first, so the stream is
		// labelled "1. ".
		Utils.songsFullName.add((++Utils.songCount) + ". " + domain);
		Utils.songsPath.add(domain);
		Utils.songsName.add(domain);
		Utils.songsArtist.add("");
		Utils.songsTitle.add(domain);

		listWrapper.setAdapter(pAdapter);
		setSelection(0);

		// Start playing the new list
		if (Utils.songsPath.size() != 0) {
			Utils.currentSongIndex = 0;
			IS_PLAYING = 1;
			playSong(Utils.songsPath.get(0));
		}
	}

	public static void fillWithDomains(String path) {
		Utils.removeAllSongs();

		File file = new File(path);

		// When nothing matched, splitting the empty string yields one empty entry, so one blank
		// item is still added.
		String[] domains = getDomainFromPls(file).split("#");
		for (String domain : domains) {
			Utils.songsFullName.add((++Utils.songCount) + ". " + domain);
			Utils.songsPath.add(domain);
			Utils.songsName.add(domain);
			Utils.songsArtist.add("");
			Utils.songsTitle.add(domain);
		}
		Log.i("TAG", "Fill " + Utils.songsPath.get(0));
		listWrapper.setAdapter(pAdapter);
		setSelection(0);

		// Start playing the new list
		if (Utils.songsPath.size() != 0) {
			Utils.currentSongIndex = 0;
			IS_PLAYING = 1;
			playSong(Utils.songsPath.get(0));
		}
	}

	public static void getDataFromUrl(String str) {
		try {
			// Opens the address on the calling thread, reads the reply line by line and only logs
			// each line; nothing is stored or returned.
			URL url = new URL(str);
			URLConnection connection = url.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			while (true) {
				String inputLine = in.readLine();
				if (inputLine == null)
					break;
				Log.d("TAG", "URL" + inputLine);
			}
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the storage root for songs on a background thread when storage is present; it is
	 * started once from onCreate.
	 */
	public static class GetAllSongsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			if (Utils.sdcardExists()) {
				Utils.getAllSongs(Utils.sdcardPath.toString(), false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Non-static so it can use the activity's content resolver. It creates the playlist folder,
	 * loads the playlist and lists folders, all off the UI thread.
	 */
	private class FillingTask extends AsyncTask<Void, Void, Void> {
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
			// The list view is told of the new songs on the UI thread, once they are all loaded.
			pAdapter.notifyDataSetChanged();
		}

	}

	public void slideUp() {
		// The height steps from 124 down to 0 within one call, 125 layout changes with no frame
		// drawn between them, so the panel simply ends at height 0.
		slidingHeight = 125;
		while (slidingHeight > 0) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					slidingContent.getWidth(), --slidingHeight);
			slidingContent.setLayoutParams(params);
		}
	}

	public static void nextSong() {

		// With an empty list nothing happens and IS_PLAYING is left unchanged.
		if (Utils.songsPath.size() != 0) {
			IS_PLAYING = 1;
			if (shuffle && repeatMode != 1) {
				// A uniform pick from 0 to size - 1, set one lower for the increment just below;
				// Repeat 1 keeps its song.
				Utils.currentSongIndex = (int) (Math.random()
						* (Utils.songsPath.size())) - 1;
			}
			// Reaching the end wraps the index to 0 but only plays again when repeatMode is 2 (Repeat
			// All); with repeat off playback stops after the last song, and Repeat 1 replays it.
			if (++Utils.currentSongIndex >= Utils.songsPath.size() && repeatMode != 1) {
				Utils.currentSongIndex = 0;
				if (repeatMode == 2) {
					playSong(Utils.songsPath.get(Utils.currentSongIndex));
					Log.v("TAG", "It work");
				}
			} else {
				switch (repeatMode) {
				case 0:
					playSong(Utils.songsPath.get(Utils.currentSongIndex));
					break;
				case 1:
					// The increment above and this decrement cancel out, so Repeat 1 replays the
					// same song. For example, index 3 becomes 4 and then 3 again, even at the last
					// row.
					playSong(Utils.songsPath.get(--Utils.currentSongIndex));
					break;
				case 2:
					playSong(Utils.songsPath.get(Utils.currentSongIndex));
					break;
				}
				// The toast shows the list row text at the new index, the numbered label from
				// songsFullName.
				Utils.showToast(String.valueOf(listWrapper
						.getItemAtPosition(Utils.currentSongIndex)), Toast.LENGTH_SHORT);
			}
		}
	}

	public void prevSong() {
		if (Utils.songsPath.size() != 0) {
			IS_PLAYING = 1;
			// Stepping back from the first song wraps to the last. For example, with 5 songs,
			// index 0 goes to -1, is set to 5, and the pre-decrement plays index 4.
			if (--Utils.currentSongIndex < 0) {
				Utils.currentSongIndex = Utils.songsPath.size();
				playSong(Utils.songsPath.get(--Utils.currentSongIndex));
				Utils.showToast(String.valueOf(listWrapper
						.getItemAtPosition(Utils.currentSongIndex)), Toast.LENGTH_SHORT);
			} else {
				playSong(Utils.songsPath.get(Utils.currentSongIndex));
				Utils.showToast(String.valueOf(listWrapper
						.getItemAtPosition(Utils.currentSongIndex)), Toast.LENGTH_SHORT);
			}
		}
	}

	public void writeToPlaylist(File file, PopupWindow popupWindow) {
		// Both branches write the same content; an existing file is deleted first so the new list
		// fully replaces it. The popup closes after the file is created, so a failure there leaves
		// it open.
		if (!file.exists()) {
			try {
				file.createNewFile();
				popupWindow.dismiss();

				FileOutputStream fOut = new FileOutputStream(file);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);

				// One path per line. The loop is bounded by songsName but reads songsPath, which
				// relies on the lists having equal length.
				for (int i = 0; i < Utils.songsName.size(); i++) {
					// Write the string to the file
					osw.write(Utils.songsPath.get(i) + "\n");
				}
				osw.flush();
				osw.close();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			file.delete();
			try {
				file.createNewFile();
				popupWindow.dismiss();

				FileOutputStream fOut = new FileOutputStream(file);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);

				for (int i = 0; i < Utils.songsName.size(); i++) {
					// Write the string to the file
					osw.write(Utils.songsPath.get(i) + "\n");
				}
				osw.flush();
				osw.close();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called from onStop to keep the current list as tempPlaylist.m3u in the playlist folder,
	 * replacing any earlier copy.
	 */
	public void savePlaylist() {
		Utils.createFolder();
		File file = new File(Utils.playlistPath + "/tempPlaylist.m3u");
		if (file.exists())
			file.delete();

		try {
			file.createNewFile();

			FileOutputStream fOut = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			for (int i = 0; i < Utils.songsName.size(); i++) {
				// Write the string to the file
				osw.write(Utils.songsPath.get(i) + "\n");
			}
			osw.flush();
			osw.close();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeToInternalFile(String data) {
		try {
			// MODE_PRIVATE replaces the app-private file "playlistTrack" on each write, so it only
			// ever holds the latest data.
			FileOutputStream fos = openFileOutput("playlistTrack",
					Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(data);
			osw.flush();
			osw.close();
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void readFromInternalFile() {
		try {
			FileInputStream fis = openFileInput("playlistTrack");
			InputStreamReader isr = new InputStreamReader(fis);
			// A single read fills at most 200 chars; longer content is cut. trim then removes the
			// unused zero chars at the buffer's end, since trim strips every char at or below a
			// space.
			char[] inputBuffer = new char[200];
			isr.read(inputBuffer);
			Utils.tempPlaylist = new String(inputBuffer);
			Utils.tempPlaylist = Utils.tempPlaylist.trim();
			isr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void layoutInflate(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, and the result is stored in viewInflated. Each popup must call
		// this before looking up its child views, since the next call replaces the field.
		viewInflated = inflater.inflate(layoutId, null, false);
	}

	public static void setSelection(int time) {
		// Runs after the given delay and scrolls so the current song sits near the middle. For
		// example, index 10 with 6 rows on screen scrolls to row 10 - 3 + 1 = 8. Index 0 scrolls
		// to the top.
		selectionRunner = new Runnable() {
			public void run() {
				if (Utils.currentSongIndex == 0)
					listWrapper.setSelection(0);
				else
					listWrapper.setSelection((Utils.currentSongIndex)
							- (listWrapper.getChildCount() / 2) + 1);
			}
		};
		selectionHandler.postDelayed(selectionRunner, time);
	}

	private DropListener dropListener = new DropListener() {
		public void drop(int from, int to) {
			// The first visible row is saved before reordering and restored afterwards, so the
			// list does not jump after a drop.
			int firstItem = listWrapper.getFirstVisiblePosition();
			changeFromToAll(from, to);
			pAdapter.notifyDataSetChanged();
			listWrapper.setSelection(firstItem);
			Log.i("Player", "from " + from + " to " + to);
		}
	};

	private DragListener dragListener = new DragListener() {
		public void drag(int x, int y) {
		}
	};

	private ArrayList<String> changeFromTo(int from, int to,
			ArrayList<String> list) {
		// Works on the given list in place and returns it. For example, [A, B, C, D] with from 0
		// and to 2 becomes [B, C, D] and then [B, C, A, D].
		String itemToChange = list.remove(from);
		list.add(to, itemToChange);
		Log.i("Player", " from " + from);
		return list;
	}

	/**
	 * songsName, songsPath, songsArtist and songsTitle move in step; songsFullName is rebuilt with
	 * fresh numbers from 1.
	 */
	private void changeFromToAll(int from, int to) {
		Utils.songsName = changeFromTo(from, to, Utils.songsName);
		Utils.songsPath = changeFromTo(from, to, Utils.songsPath);
		Utils.songsArtist = changeFromTo(from, to, Utils.songsArtist);
		Utils.songsTitle = changeFromTo(from, to, Utils.songsTitle);
		// Removing the list's own contents empties it before the labels are rebuilt from the
		// reordered names.
		Utils.songsFullName.removeAll(Utils.songsFullName);
		int j = 1;
		for (String item : Utils.songsName) {
			Utils.songsFullName.add((j++) + ". " + item);
		}
	}

	public void getExternalSongsFromContent() {
		ContentResolver resolver = getContentResolver();

		// Queries every column of the external audio store and appends only each row's file path
		// to songsPath. An empty cursor is already after last, so nothing is added.
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null, null,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Utils.songsPath.add(cursor.getString(cursor
						.getColumnIndex(MediaColumns.DATA)));
				cursor.moveToNext();
			}
			cursor.close();
		}
	}

	public void getInternalSongsFromContent() {
		ContentResolver resolver = getContentResolver();

		// Same as the external query, but against the internal audio store.
		Cursor cursor = resolver.query(Media.INTERNAL_CONTENT_URI, null, null,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Utils.songsPath.add(cursor.getString(cursor
						.getColumnIndex(MediaColumns.DATA)));
				cursor.moveToNext();
			}
			cursor.close();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
	}

	/**
	 * Reads the shared label list directly, so callers must call notifyDataSetChanged or rebind
	 * after changing Utils.songsFullName.
	 */
	private class PlayerAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public PlayerAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return Utils.songsFullName.size();
		}

		public Object getItem(int position) {
			return Utils.songsFullName.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the TextView cached in their tag, so it is looked up only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_song, null);
				holder = new ViewHolder();
				holder.song = (TextView) convertView.findViewById(R.id.song);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.song.setText(Utils.songsFullName.get(position));

			// Only the row at Utils.currentSongIndex gets the selector background. Recycled rows
			// are cleared to transparent so old highlights do not remain.
			if (position == Utils.currentSongIndex)
				holder.song.setBackgroundResource(R.drawable.line_selector);
			else
				holder.song.setBackgroundColor(Color.TRANSPARENT);
			return convertView;
		}

	}

	static class ViewHolder {
		TextView song;
	}

	/**
	 * Each call posts its own delayed dismiss for the popup object it was given. A later popup
	 * stored in the same field is not closed by an earlier timer.
	 */
	public static void popupDismissTimer(final PopupWindow pop, int time) {
		Handler handler = new Handler();
		Runnable timer = new Runnable() {
			public void run() {
				pop.dismiss();
			}
		};
		handler.postDelayed(timer, time);
	}

}
