package com.media.player.music;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FoldersManager extends Activity {
	private ListView allFilesWrapper, searchList;
	private ImageView btnBackSpace, btnSdCard, btnReload, btnPhone,
			btnSearch;
	private Button btnPlayStop, btnDeleteFile, btnAddFile, btnPlayFile, btnClose;
	private EditText etSearch;
	private TextView songArtist, songTitle;
	private LinearLayout topContent;
	private RelativeLayout contentAll;
	private View viewInflated;
	private File file;
	private int nrAdded = 0;
	private boolean btnPhoneState = true, btnPlayStopState = true;
	private PopupWindow popupFiles, popupSearch;
	private FoldersAdapter fAdapter;
	private String tempFolder;
	private Handler handler = new Handler();
	private final String DEBUG = "FoldersManager";
	private ArrayList<FileInfo> fileInfo = new ArrayList<FileInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folders);

		// referencing
		allFilesWrapper = (ListView) findViewById(R.id.allFilesWrapper);
		allFilesWrapper.setCacheColorHint(Color.TRANSPARENT);
		allFilesWrapper.setDivider(getResources().getDrawable(R.drawable.line_divider));
		allFilesWrapper.setDividerHeight(3);
		allFilesWrapper.setSelector(getResources().getDrawable(R.drawable.line_selector));
		allFilesWrapper.setScrollbarFadingEnabled(false);

		btnBackSpace = (ImageView) findViewById(R.id.btnBackSpace);
		btnSdCard = (ImageView) findViewById(R.id.btnSdCard);
		btnReload = (ImageView) findViewById(R.id.btnReload);
		btnPhone = (ImageView) findViewById(R.id.btnPhone);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnPlayStop = (Button) findViewById(R.id.btnPlayStop);
		contentAll = (RelativeLayout) findViewById(R.id.contentAll);
		topContent = (LinearLayout) findViewById(R.id.topContent);
		songArtist = (TextView) findViewById(R.id.songArtist);
		songTitle = (TextView) findViewById(R.id.songTitle);

		fAdapter = new FoldersAdapter();

		// setting some variables from Utils
		Utils.context = getApplicationContext();

		// The playing state is copied from the shared player at creation; when playing, the button
		// shows pause and the song-name refresh loop starts.
		if (Player.mp.isPlaying()) {
			btnPlayStop.setBackgroundDrawable(getResources().getDrawable(R.drawable.short_pause));
			btnPlayStopState = false;
			if (!Utils.songsName.isEmpty()) {
				splitSong(Utils.songsName.get(Utils.currentSongIndex));
			}
			changeSongs();
		}

		// The sdcard icon shows the missing state when no card is found at start-up.
		if (!Utils.sdcardExists()) {
			btnSdCard.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sdcard_out));
		}
		
		fillFileInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// applying the animations
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		allFilesWrapper.startAnimation(Player.slideInUp);
		topContent.startAnimation(Player.slideInDown);

		// The adapter and all listeners are attached in onStart, so they are attached again each
		// time the activity becomes visible.
		allFilesWrapper.setAdapter(fAdapter);
		/*
		 * Long click adds the corresponding song in playlist (the view
		 * playlist)
		 */
		allFilesWrapper.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				addToPlaylist(position);
				return true;
			}
		});
		// /////////////////END OF ON LONG CLICK////////////////////

		/*
		 * depending on is the selected item is file or folder it creates a
		 * popupwindow and gives the user some choices
		 */
		allFilesWrapper.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Positions index Utils.filePath, which must line up with the adapter's
				// Utils.fileName rows.
				file = new File(Utils.filePath.get(position));
				if (file.isDirectory()) {
					// Empty or unreadable folders are not entered, so the list never shows an empty
					// directory.
					File[] entries = file.listFiles();
					if (entries != null && entries.length != 0) {
						// Clears the row metadata before the listing changes so no row is drawn
						// with old info.
						fileInfo.removeAll(fileInfo);
						Utils.showFolders(file);
						fillFileInfo();
						fAdapter.notifyDataSetChanged();
					}
				}
				if (file.isFile()) {
					if (Utils.isMediaFile(file.getName())) {
						layoutInflate(R.layout.popupfile);
						popupFiles = new PopupWindow(viewInflated,
								view.getWidth() / 2 + 35, view.getHeight(), true);
						popupFiles.setAnimationStyle(R.style.Animation_popup);
						popupFiles.showAtLocation((View) findViewById(R.id.allFilesWrapper),
								Gravity.TOP, 0, view.getTop() + 60);
						btnDeleteFile = (Button) viewInflated.findViewById(R.id.btnDeleteFile);
						btnAddFile = (Button) viewInflated.findViewById(R.id.btnAddFile);
						btnPlayFile = (Button) viewInflated.findViewById(R.id.btnPlayFile);

						/*
						 * delete file button
						 * OnTouchListener, changes the button when user
						 * touches it
						 */
						btnDeleteFile.setOnTouchListener(new OnTouchListener() {

							public boolean onTouch(View v, MotionEvent evt) {
								switch (evt.getAction()) {
								case MotionEvent.ACTION_DOWN:
									btnDeleteFile.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.btn_delete_file_pressed));
									break;
								case MotionEvent.ACTION_UP:
									btnDeleteFile.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.btn_delete_file));
									popupFiles.dismiss();
									// The file is looked up again by position when the button is
									// released, so the lists must not have shifted since the popup
									// opened.
									File fileToDelete = new File(Utils.filePath.get(position));
									if (fileToDelete.isFile()) {
										// Name and path are removed at the same index to keep the
										// two lists in step with the adapter.
										Utils.fileName.remove(position);
										Utils.filePath.remove(position);
										fileToDelete.delete();
									}
									// Sets file to the folder still on screen, so the listing is
									// rebuilt in place.
									currentPath(false);
									Utils.showFolders(file);
									fillFileInfo();
									fAdapter.notifyDataSetChanged();
									break;
								default:
									break;
								}
								return false;
							}
						});

						/*
						 * a play file button OnTouchListener, changes the
						 * button when user touches it
						 */
						btnPlayFile.setOnTouchListener(new OnTouchListener() {

							public boolean onTouch(View v, MotionEvent evt) {
								switch (evt.getAction()) {
								case MotionEvent.ACTION_DOWN:
									btnPlayFile
											.setBackgroundDrawable(getResources().getDrawable(
													R.drawable.btn_play_file_pressed));
									break;
								case MotionEvent.ACTION_UP:
									btnPlayFile.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.btn_play_file));
									popupFiles.dismiss();

									// Playing from here replaces the whole playlist: it is
									// emptied, this one item is added and index 0 is played.
									Utils.removeAllSongs();
									Utils.playFlag = true;
									addToPlaylist(position);
									Utils.currentSongIndex = 0;
									Player.IS_PLAYING = 1;
									// If addToPlaylist added nothing, for example for a playlist
									// file with no known song, nothing is played.
									if (!Utils.songsPath.isEmpty()) {
										Player.playSong(Utils.songsPath.get(Utils.currentSongIndex));
										splitSong(Utils.songsName.get(Utils.currentSongIndex));
										btnPlayStop.setBackgroundDrawable(getResources().getDrawable(
												R.drawable.short_pause));
										btnPlayStopState = false;
									}

									// Resets the count shown in the "appended" toast, since the
									// playlist started over.
									nrAdded = 0;
									break;

								default:
									break;
								}
								return false;
							}
						});

						/*
						 * an add file button OnTouchListener, changes the
						 * button when user touches it
						 */
						btnAddFile.setOnTouchListener(new OnTouchListener() {

							public boolean onTouch(View v, MotionEvent evt) {
								switch (evt.getAction()) {
								case MotionEvent.ACTION_DOWN:
									btnAddFile.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.btn_add_file_pressed));
									break;
								case MotionEvent.ACTION_UP:
									btnAddFile.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.btn_add_file));
									popupFiles.dismiss();
									addToPlaylist(position);
									break;
								default:
									break;
								}
								return false;
							}
						});

						// The file popup closes itself after 4 seconds if nothing is pressed.
						popupDismissTimer(popupFiles, 4000);
					} // END OF if(Utils.isMediaFile(...))
				} // END OF if(file.isFile())
			}
		});
		// ////////////////END OF ON CLICK//////////////////////

		/*
		 * Backspace button OnTouchListener, on touch shows to previous
		 * directory
		 */
		btnBackSpace.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnBackSpace.setImageResource(R.drawable.btn_backspace_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnBackSpace.setImageResource(R.drawable.btn_backspace);
					currentPath(true);
					// Going back stops by length alone: when the parent folder is exactly as long
					// as the SD card's own parent ("/mnt" for /mnt/sdcard), the activity closes
					// instead of listing it.
					if (file.toString().length() != Utils.sdcardPath.getParent().length()) {
						Utils.showFolders(file);
						fillFileInfo();
						fAdapter.notifyDataSetChanged();
					} else {
						finish();
						// Marks the player as started so that onStop does not pause playback when
						// this screen is left through backspace.
						Player.hasStarted = true;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// ///////////////////////////END OF BACKSPACE
		// BUTTON///////////////////////

		/*
		 * search button OnTouchListener, changes the button and creats a
		 * PopupWindow on touch
		 */
		btnSearch.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSearch.setImageResource(R.drawable.btn_search_pressed);
					break;
				case MotionEvent.ACTION_UP:

					btnSearch.setImageResource(R.drawable.btn_search);
					layoutInflate(R.layout.popupsearch);
					popupSearch = new PopupWindow(viewInflated, contentAll.getWidth(),
							contentAll.getHeight(), true);
					popupSearch.setAnimationStyle(R.style.Animation_popup);
					popupSearch.showAtLocation((View) findViewById(R.id.contentAll), Gravity.BOTTOM, 0,
							0);

					etSearch = (EditText) viewInflated.findViewById(R.id.etSearch);
					searchList = (ListView) viewInflated.findViewById(R.id.searchList);
					searchList.setCacheColorHint(Color.TRANSPARENT);
					searchList.setDivider(getResources().getDrawable(R.drawable.line_divider));
					searchList.setDividerHeight(3);
					searchList
							.setSelector(getResources().getDrawable(R.drawable.line_selector));

					btnClose = (Button) viewInflated.findViewById(R.id.btnClose);

					etSearch.addTextChangedListener(new TextWatcher() {

						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// Names and source indices are rebuilt together on every keystroke, so
							// a search position maps through indexToPlay to Utils.allFilesPath.
							Utils.removeAllFrom(Utils.searchSongsName);
							Utils.removeAllFrom(Utils.indexToPlay);
							if (Utils.allFilesPath.size() != 0) {
								for (int i = 0; i < Utils.allFilesPath.size(); i++) {
									if (Utils.allFilesPath
											.get(i)
											.getName()
											.toLowerCase()
											.contains(
													etSearch.getText().toString().toLowerCase())) {
										Utils.searchSongsName
												.add(Utils.allFilesPath.get(i).getName());

										Utils.indexToPlay.add(i);
									}
								}
							}
							Utils.createListView(Utils.context, Utils.searchSongsName, searchList,
									R.layout.item_popupsearch);

						}

						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}

						public void afterTextChanged(Editable s) {
						}
					});
					// dismisses the search popup after sixty seconds
					popupDismissTimer(popupSearch, 60000);

					// on item click shows the folder containing the
					// corresponding song
					searchList.setOnItemClickListener(new OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

							// Maps the clicked search row back to the full path and shows the
							// folder that holds it.
							getFilePath(Utils.allFilesPath.get(Utils.indexToPlay.get(position))
									.toString());
							final File file = new File(tempFolder);

							Utils.showFolders(file);
							fillFileInfo();
							fAdapter.notifyDataSetChanged();

						}
					});

					// on item long click method  dismiss  popupwindow
					searchList.setOnItemLongClickListener(new OnItemLongClickListener() {

						public boolean onItemLongClick(AdapterView<?> parent, View view,
								int position, long id) {
							popupSearch.dismiss();
							return false;
						}

					});

					btnClose.setOnTouchListener(new OnTouchListener() {

						public boolean onTouch(View v, MotionEvent evt) {
							switch (evt.getAction()) {
							case MotionEvent.ACTION_DOWN:
								btnClose.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.btn_close_pressed));
								break;
							case MotionEvent.ACTION_UP:
								btnClose.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.btn_close));
								popupSearch.dismiss();
								break;
							default:
								break;
							}
							return false;
						}
					});

					// Another dismiss timer is posted for the same popup, so two 60-second
					// callbacks are pending.
					popupDismissTimer(popupSearch, 60000); // END OF CLOSE BUTTON///

					break;

				default:
					break;
				}
				return false;
			}
		});
		// //////////////////////////END OF SEARCH
		// BUTTON////////////////////////////////////

		/* sdcard button OnTouchListener, changes the button on touch */
		btnSdCard.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSdCard.setImageResource(R.drawable.btn_sdcard_pressed);
					break;
				case MotionEvent.ACTION_UP:
					if (Utils.sdcardExists()) {
						btnSdCard.setImageResource(R.drawable.btn_sdcard);
						Utils.removeAllSongs();
						Utils.getSongsFromMediaStore(getContentResolver());
					} else {
						btnSdCard.setImageResource(R.drawable.btn_sdcard_out);
					}
					break;
				default:
					break;
				}
				return false;
			}
		}); // //////////////END OF SDCARD BUTTON////////////////////////////////

		/*
		 * home button OnTouchListener, changes the button and toggles between
		 * the playlist dir and the sdcard dir
		 */
		btnPhone.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPhone.setImageResource(R.drawable.btn_phone_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnPhone.setImageResource(R.drawable.btn_phone);
					File file;
					// Each release toggles between the Playlist folder under the sdcard path and
					// the sdcard root.
					if (btnPhoneState) {
						file = new File(Utils.sdcardPath.toString() + "/Playlist/");
						Utils.showFolders(file);
						btnPhoneState = false;
					} else {
						Utils.showFolders(Utils.sdcardPath);
						btnPhoneState = true;
					}
					fillFileInfo();

					break;
				default:
					break;
				}
				// Runs on every touch event, not only on release.
				fAdapter.notifyDataSetChanged();
				return false;
			}
		});
		// //////////////////////////////END OF HOME
		// BUTTON//////////////////////////////////////

		/*
		 * Reload button OnTouchListener,changes the button and shows songs on
		 * main dir
		 */
		btnReload.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnReload.setImageResource(R.drawable.btn_reload_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnReload.setImageResource(R.drawable.btn_reload);
					Utils.showFolders(Utils.sdcardPath);
					fillFileInfo();
					fAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				return false;
			}
		});
		// //////////////////END OF RELOAD BUTTON////////////

		/*
		 * buttonPlayStop OnTouchListener, changes the button depending of is
		 * song plays or pause
		 */
		btnPlayStop.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (btnPlayStopState)
						btnPlayStop.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.short_play_pressed));
					else
						btnPlayStop.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.short_pause_pressed));
					break;
				case MotionEvent.ACTION_UP:
					// The flag is flipped on each release; the drawable set last is the one that
					// stays visible.
					if (btnPlayStopState) {
						btnPlayStop.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.short_play));
						Player.IS_PLAYING = 1;
						Player.setPlayPressed(false);
						btnPlayStopState = false;
						btnPlayStop.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.short_pause));

					} else {
						btnPlayStop.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.short_pause));
						Player.setPausePressed();
						btnPlayStopState = true;
						btnPlayStop.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.short_play));

					}
					// The artist and title are only refreshed when the playlist has songs.
					if (Utils.songsName.size() != 0) {
						splitSong(Utils.songsName.get(Utils.currentSongIndex));
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// /////////////END BUTTON PLAY_STOP//////////////
	} // //////////////END OF ON START

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the song-name refresh loop, which would otherwise keep this screen alive.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving this screen in any other way pauses playback unless Player.hasStarted was set.
		if (!Player.hasStarted)
			Player.setPausePressed();
	}

	public void addToPlaylist(int position) {
		String name = Utils.fileName.get(position);
		// The duplicate check compares bare file names, so two files with the same name in
		// different folders count as the same song.
		if (!Utils.songsName.contains(Utils.fileName.get(position))) {
			if (name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".ogg")
					|| name.endsWith(".m4a")) {

				// The running number Utils.songCount is shared by all fills and is only increased for
				// audio files here, giving labels such as "3. name.mp3".
				++Utils.songCount;
				Utils.songsFullName.add(Utils.songCount + ". " + name);
				Utils.songsPath.add(Utils.filePath.get(position));
				Utils.songsName.add(Utils.fileName.get(position));
				Utils.songsArtist.add("");
				Utils.songsTitle.add(name);
				// nrAdded counts adds since the last play-from-here, not the playlist size.
				Toast.makeText(getApplicationContext(),
						"You've appended " + (++nrAdded) + " songs in playlist.",
						Toast.LENGTH_LONG).show();
			}
			// Playlist files are loaded through Utils instead of being appended as a song.
			if (name.endsWith(".m3u")) {
				Utils.tempPlaylist = Utils.filePath.get(position);
				File file = new File(Utils.tempPlaylist);
				Utils.getSongsFromPlaylist(getContentResolver(), file);

				Toast.makeText(getApplicationContext(), "You've added this playlist in the player.",
						Toast.LENGTH_LONG).show();
			}
			if (name.endsWith(".pls")) {
				Player.fillWithDomains(Utils.filePath.get(position));
			}
		} else {
			Toast.makeText(getApplicationContext(), "This song is already in player.",
					Toast.LENGTH_LONG).show();
		}
	}

	// method that refresh the current path and the file directory
	public void currentPath(boolean flag) {
		if (!Utils.fileName.isEmpty())
			tempFolder = Utils.filePath.get(0);
		else
			tempFolder = Utils.sdcardPath.toString() + "/";

		// The first listed entry's parent is taken as the current folder; e.g.
		// "/mnt/sdcard/Music/a.mp3" gives "/mnt/sdcard/Music", and an empty listing gives the
		// sdcard root.
		int index = tempFolder.lastIndexOf("/");
		tempFolder = tempFolder.substring(0, index); // changing the temp path
		// With flag set, one more segment is dropped, so the example above becomes "/mnt/sdcard",
		// the parent of the shown folder.
		if (flag) {
			// going one level further up
			index = tempFolder.lastIndexOf("/");
			file = new File(tempFolder.substring(0, index));
		} else {
			file = new File(tempFolder);
		}
	} // ////////////END OF CURRENT PATH

	// //method that for given string path return only the folder without in the file
	public void getFilePath(String fullPath) {

		// Keeps everything before the last slash; a path with no slash gives -1 and subSequence
		// throws.
		int index = fullPath.lastIndexOf("/");
		tempFolder = fullPath.substring(0, index);
	} // //END OF GETFILEPATH

	// /////method that returns the size of the corresponding file//////
	public String getFileSize(File file) {
		String toreturn;
		// Sizes under 1 MiB show in kilobytes, larger ones in megabytes; e.g. 1,572,864 bytes
		// gives "1.50 Mb" and 512 bytes gives "0.50 Kb".
		float max = 1024.0F * 1024.0F;
		float fileSize = file.length();

		if (fileSize < max) { // converting byte to kilobytes
			fileSize = fileSize / 1024;
			// String.format uses the default locale, so the decimal mark can be a comma.
			toreturn = String.format("%.2f", fileSize);
			toreturn += " Kb";
			return toreturn;
		} else { // converting byte to megabytes
			fileSize = fileSize / 1024;
			fileSize = fileSize / 1024;
			toreturn = String.format("%.2f", fileSize);
			toreturn += " Mb";
			return toreturn;
		}
	} // /////////END OF GETFILESIZE, //////////////////////////////////

	// /////method that counts how many bytes in a given directory/////
	private long getFolderSize(File dir) {
		long size = 0;
		// listFiles returns null for something that is not a readable directory.
		File[] entries = dir.listFiles();
		if (entries != null) {
			for (File file : entries) {

				if (file.isFile()) {
					size += file.length();
				} else
					size += getFolderSize(file);
			}
		}
		return size;
	}

	// /////////////END OF GETFOLDERSIZE
	// ////////////////////////////////////

	public String convertBToMb(float fileSize) {
		String toreturn;
		float max = 1024 * 1024;

		if (fileSize < max) {
			toreturn = String.format("%.2f", fileSize / 1024);
			toreturn += " Kb";
			return toreturn;
		} else {
			toreturn = String.format("%.2f", fileSize / 1024 / 1024);
			toreturn += " Mb";
			return toreturn;
		}
	}

	// method that splits a song name of the form "artist - title" and shows
	// both parts
	public void splitSong(String song) {
		String clearedSong = String.valueOf(Utils.clearSong(song));
		// Shown only when the cleaned name holds exactly one "-"; names with none or several
		// hyphens leave the previous artist and title on screen.
		String[] combinedTextAll = clearedSong.split("-");
		if (combinedTextAll.length == 2) {
			songArtist.setText(combinedTextAll[0].trim());
			songTitle.setText(combinedTextAll[1].trim());

		} // END OF IF=2
	} // ///////////////////////////////END OF SPLIT
		// SONG///////////////////////////

	// method that inflates our layout given an id
	public void layoutInflate(int id) {
		viewInflated = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(id,
				null, false);
	}

	// refreshes the shown song each time the current one ends
	public void changeSongs() {
		Runnable r = new Runnable() {

			public void run() {
				// Assumes currentSongIndex is still valid in songsName when the timer fires.
				splitSong(Utils.songsName.get(Utils.currentSongIndex));
				changeSongs();
			}
		};
		// Schedules the next refresh for the remaining time of the current track, at least a second
		// so that an ended track is not polled without pause, and each run schedules another until
		// the activity is destroyed.
		handler.postDelayed(r, Math.max(1000, Player.mp.getDuration() - Player.mp.getCurrentPosition()));

	}

	/*
	 * method that creates a timer given the time in milis and a popup itself,
	 * this method is made to dismiss the popup after certain time
	 */
	public static void popupDismissTimer(final PopupWindow popup, int msecs) {
		Handler handler = new Handler();
		Runnable run = new Runnable() {

			public void run() {
				popup.dismiss();

			}
		};
		handler.postDelayed(run, msecs);
	}

	// ////////////END OF POPUPDISMISSTIMER//////////////////////////

	// //////////////////////ADAPTER FOR THE FILES/////////////////////
	private class FoldersAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public FoldersAdapter() {
			super();
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return Utils.fileName.size();
		}

		public Object getItem(int index) {
			return Utils.fileName.get(index);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows come from Utils.fileName, but the type, size and short name come from fileInfo at
		 * the same index; both lists must stay in the same order and length.
		 */
		public View getView(int position, View currentView, ViewGroup parent) {
			ViewHolder holder;
			if (currentView == null) {
				currentView = inflater.inflate(R.layout.item_popupfile, null);
				holder = new ViewHolder();
				holder.text = (TextView) currentView.findViewById(R.id.fileText);
				holder.fileSize = (TextView) currentView.findViewById(R.id.fileSize);

				currentView.setTag(holder);
			} else {
				holder = (ViewHolder) currentView.getTag();
			}

			// The generic icon is set first because recycled rows keep the previous row's
			// drawable; a type that matches no branch below still gets a defined icon.
			holder.text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.file), null, null, null);

			holder.text.setText(Utils.fileName.get(position));
			String fileType = fileInfo.get(position).getFileType();
			String fileSize = fileInfo.get(position).getFileSize();
			String fileNameMinusPreviousPath = fileInfo.get(position).getFileName();

			// Folders get an empty size string from fillFileInfo, so the size text is cleared
			// rather than left over from a recycled row.
			if (fileType.equals("folder")) {
                holder.fileSize.setText(fileSize);
				holder.text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
						R.drawable.folder), null, null, null);
			} else if (fileType.equals("file")) {
                holder.fileSize.setText(fileSize);
				// Extensions are checked in order and are case-sensitive, so "SONG.MP3" falls
				// through to the isMediaFile check or the plain file icon.
				if (fileNameMinusPreviousPath.endsWith(".mp3")) {
					holder.text.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.file_mp3), null, null, null);

				} else if (fileNameMinusPreviousPath.endsWith(".m3u")) {
					holder.text.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.file_m3u), null, null, null);

				} else if (fileNameMinusPreviousPath.endsWith(".wav")) {
					holder.text.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.file_wav), null, null, null);

				} else if (fileNameMinusPreviousPath.endsWith(".jpg")
						|| fileNameMinusPreviousPath.endsWith(".jpeg")) {
					holder.text.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.file_jpeg), null, null, null);

				} else if (Utils.isMediaFile(fileNameMinusPreviousPath)) {
					holder.text.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.file_media), null, null, null);
				} else {
					holder.text.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.file), null, null, null);
				}
			}
			return currentView;
		}

	}

	static class ViewHolder {
		TextView text;
		TextView fileSize;
	}

	// ///////////////END OF ADAPTER FOR THE FILES
	// ////////////////////////

	private void fillFileInfo() {
		// Rebuilds the row metadata from Utils.filePath; the adapter reads fileInfo by the same
		// position as Utils.fileName, so this must run after every Utils.showFolders call that
		// changes the listing, or getView can read a stale or short list.
		if (!fileInfo.isEmpty())
			fileInfo.removeAll(fileInfo);

		// Paths that are neither a file nor a directory, such as a broken link, show as a file
		// with no size, so fileInfo stays as long as Utils.fileName.
		for (String path : Utils.filePath) {
			final File file = new File(path);
			if (file.isFile()) {
                fileInfo.add(new FileInfo(file.getName(), "file", getFileSize(file)));
            } else if (file.isDirectory()) {
                fileInfo.add(new FileInfo(file.getName(), "folder", ""));
                Log.i(DEBUG, path);
            } else {
                fileInfo.add(new FileInfo(file.getName(), "file", ""));
            }
		}
	}
}
