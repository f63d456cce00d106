/*
 * Static helpers for a music player that keep the song library in shared static lists and fill
 * them from the media store, a playlist file or a folder walk. songsPath, songsName,
 * songsFullName, songsArtist and songsTitle are appended together, so one index describes one
 * song, and songCount numbers the entries; removeAllSongs resets them before a reload.
 * choosePlaylist picks the source: a tempPlaylist.m3u under playlistPath, whose lines are looked
 * up one by one through getSongFromMediaStore, or else every music row in the media store.
 * fileName and filePath hold the folder browser listing built by showFolders or getAllSongs, and
 * showToast needs the static context to be assigned first.
 */
package com.media.player.music;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Utils {
	
	static Resources res;
	static Context context;
	static ArrayAdapter<String> songList;
	static String activityFocused, playlistPath;

	public static ArrayList<String> songsName = new ArrayList<String>(),
		songsFullName = new ArrayList<String>(), songsPath = new ArrayList<String>(),
		songsTitle = new ArrayList<String>(), songsArtist = new ArrayList<String>(),
		searchSongsName = new ArrayList<String>();
	public static ArrayList<Integer> indexToPlay = new ArrayList<Integer>(); 
	public static ArrayList<String> fileName = new ArrayList<String>();
	public static ArrayList<String> filePath = new ArrayList<String>();
	/**
	 * Media files found by getAllSongs in the sub folders of the folder it was started on; nothing
	 * in this class clears it, so repeated walks keep adding to it.
	 */
	public static ArrayList<File> allFilesPath = new ArrayList<File>();
	
	final static File sdcardPath = Environment.getExternalStorageDirectory();
	final static File dataPath = Environment.getDataDirectory();
	static String tempPlaylist = sdcardPath.toString()+"/Playlist/tempPlaylist.m3u";

	static boolean playFlag = false;
	/**
	 * currentSongIndex and songCount are plain ints declared in this same statement; songCount is
	 * the running number that prefixes each songsFullName entry.
	 */
	static int dividerColors[] = {0x66666666,0xffffffff,0x66666666},
		selectorColors[]={0xffffcc,0x666666,0xffffcc}, 
		colors[] = {0xffffffcc,0x66666666,0xffffffcc}, currentSongIndex=0, songCount=0;

	static String DEBUG = "PlayerUtils";
	
	public static boolean sdcardExists()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Removing a list from itself empties it, and songCount goes back to 0 so the next song added
	 * is numbered 1; searchSongsName is not cleared here.
	 */
	public static void removeAllSongs() {
		songCount=0;
		songsName.removeAll(songsName);
		songsFullName.removeAll(songsFullName);
		songsPath.removeAll(songsPath);
		songsArtist.removeAll(songsArtist);
		songsTitle.removeAll(songsTitle);
	}
	
	public static void removeAllFrom(ArrayList<?> arr) {
		arr.removeAll(arr);
	}
	
	/**
	 * The suffix test is case sensitive, so "SONG.MP3" is not treated as a media file.
	 */
	public static boolean isMediaFile(String fileName) {
		return (fileName.endsWith(".mp3") || fileName.endsWith(".m3u") || fileName.endsWith(".ogg") || 
				fileName.endsWith(".wav") || fileName.endsWith(".m4a") || fileName.endsWith(".pls") );
	}
	
	public static void createListView(Context context, ArrayList<String> fileStrName, ListView dirList, int layout) {
		songList = new ArrayAdapter<String>(context, layout, fileStrName);
		dirList.setAdapter(songList);
	}
	
	public static void showToast(String string, int length) {
		Toast.makeText(context, string, length).show();
	}
	
	public static char[] clearSong(String string) {
		return string.toCharArray();
	}
	
	/**
	 * Sorts the names, and the paths in the order of their names, so index i of both lists still
	 * names and plays the same song.
	 */
	public static void sort() {
		// The copies keep the unsorted order, so the comparator can find each path's original
		// index and compare the names stored there; with names [b, a] and paths [p1, p2] the paths
		// sort to [p2, p1], matching the sorted names [a, b].
		final ArrayList<String> names = new ArrayList<String>(songsName);
		final ArrayList<String> paths = new ArrayList<String>(songsPath);
		Collections.sort(songsName);	
		Collections.sort(songsPath, new Comparator<String>(){
			public int compare(String p1, String p2) {
				// Each comparison scans the path copy twice with indexOf.
				return names.get(paths.indexOf(p1)).compareTo(names.get(paths.indexOf(p2)));
			}
		});
	}
	
	/**
	 * Fills fileName/filePath with the sub folders of dir (sorted, hidden ones skipped),
	 * followed by the files of dir.
	 */
	public static void showFolders(final File dir) {
		ArrayList<String> folderPaths = new ArrayList<String>();
		// A directory with no entries, or one that can't be read, leaves fileName and filePath
		// untouched, so the previous listing stays on screen.
		File[] files = dir.listFiles();
		if(dir.isDirectory() && files != null && files.length != 0) {
			if(!fileName.isEmpty()){
				fileName.removeAll(fileName);
				filePath.removeAll(filePath);
			}
			if (files != null) {
				for(int f=0; f < files.length; f++) {
					// Only sub folders whose names do not start with a dot are listed; files are
					// added later without that check.
					if(files[f].isDirectory() && !files[f].getName().startsWith(".")){
						fileName.add(files[f].getName());
						folderPaths.add(files[f].toString());
					}
				}
				// Folder names are sorted ignoring case, so "abc" and "ABD" sort together.
				Collections.sort(fileName, new Comparator<String>(){
					public int compare(String s1, String s2) {
						return s1.compareToIgnoreCase(s2);
					}
				});
				
				// put the folder paths in the same order as the sorted names
				for(int i=0; i<fileName.size(); i++){
					String folderName = fileName.get(i);
					for(int j=0; j<fileName.size(); j++){
						String path = folderPaths.get(j);
						// At this point folderPaths has one entry per name in fileName, so the
						// inner bound fits it; each sorted name picks the path whose last part
						// equals it, e.g. sorted [a, b] from paths [/x/b, /x/a] gives [/x/a,
						// /x/b].
						if(new File(path).getName().equals(folderName))
							filePath.add(path);
					}
				}
				
				// Files follow all folders in the order listFiles returned them, unsorted and
				// without any extension filter, so folders take the first indexes of both lists.
				for(int f=0; f < files.length; f++) {
					if(files[f].isFile()) {
						fileName.add(files[f].getName());
						filePath.add(files[f].toString());
					}
				}
			}
		}
	}
	
	/**
	 * With onlyFolderContent true the media files directly in dirPath replace the
	 * fileName/filePath listing; every sub folder is then walked with false, which sends its media
	 * files, at any depth, to allFilesPath instead.
	 */
	public static void getAllSongs(String dirPath, boolean onlyFolderContent) {
		if(onlyFolderContent && !fileName.isEmpty()){
			fileName.removeAll(fileName);
			filePath.removeAll(filePath);
		}
		File dir = new File(dirPath);
		File[] files = dir.listFiles();	
		if (files != null) {
	        for(int f=0; f < files.length; f++) {
	        	if(files[f].isFile()) 
	        	{
	        		String song = files[f].toString();
					// The extension test runs on the full path and uses the same six suffixes as
					// isMediaFile.
					if(song.endsWith(".wav") || song.endsWith(".mp3") || song.endsWith(".m4a") 
							|| song.endsWith(".ogg") || song.endsWith(".m3u") || song.endsWith(".pls") ) 
					{
						if(!onlyFolderContent)
							allFilesPath.add(files[f]);
						else {
							fileName.add(files[f].getName());
							filePath.add(files[f].toString());
						}
					}
	    	    }
	        	else if(files[f].isDirectory()) 
	        	{
	        		getAllSongs(files[f].toString(), false);
	        	}
	        }
	    }
	}
	
	public static void choosePlaylist(ContentResolver cr) {
		// Reads the temporary playlist when it exists; otherwise the song lists are cleared and
		// refilled from the whole media store.
		File temp = new File(playlistPath+"/tempPlaylist.m3u");
		if(temp.exists())
			Utils.getSongsFromPlaylist(cr, temp);
		else {
			Utils.removeAllSongs();
			Utils.getSongsFromMediaStore(cr);
		}
	}
	
	/**
	 *  Used for getting all songs from memory cards using android contentProvider. 
	 */
	public static void getSongsFromMediaStore(ContentResolver crs) {

		// Keeps only rows the media store marks as music.
		String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		String _id = MediaStore.Audio.Media._ID;
		String artist = MediaStore.Audio.Media.ARTIST;
		String title = MediaStore.Audio.Media.TITLE;
		String data = MediaStore.Audio.Media.DATA;
		String displayName = MediaStore.Audio.Media.DISPLAY_NAME;
		String path;
		
		String[] projection = new String[] {_id, artist, title, data, displayName};  
        Log.i(Utils.DEBUG, "SdCard");
        Cursor cursor = crs.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
        	String displayName_val = cursor.getString(cursor.getColumnIndex(displayName));
        	String artist_val = cursor.getString(cursor.getColumnIndex(artist));
        	String title_val = cursor.getString(cursor.getColumnIndex(title));
        	

			// All five lists get an entry only for .mp3, .wav, .ogg or .m4a names, so they keep
			// the same index for each song.
			if(displayName_val.endsWith(".mp3")) {
				path = cursor.getString(cursor.getColumnIndex(data));
				songsPath.add(path);
				// For .mp3 the numbered name shows artist and title, e.g. "5. Artist - Title" when
				// songCount was 4; the other formats show only "5. Title", while songsName holds
				// "Artist - Title" for both.
				songsFullName.add(++songCount + ". " + artist_val + " - " + title_val);
				songsName.add(artist_val + " - " + title_val);
				songsArtist.add(artist_val);
				songsTitle.add(title_val);
			} else if(displayName_val.endsWith(".wav") || displayName_val.endsWith(".ogg")|| displayName_val.endsWith(".m4a")) {
				path = cursor.getString(cursor.getColumnIndex(data));
				songsPath.add(path);
				songsFullName.add(++songCount+". "+title_val);
				songsName.add(artist_val+" - "+title_val);
				songsArtist.add(artist_val);
				songsTitle.add(title_val);
			}

        	cursor.moveToNext();
        }
        cursor.close();
	}
 
	public static void getSongFromMediaStore(ContentResolver crs, String path) {

		// Looks up the single row whose stored file path equals the given path, passed as a
		// selection argument; only the first matching row is read.
		String where = MediaStore.Audio.Media.DATA+" = ?";
		String _id = MediaStore.Audio.Media._ID;
		String artist = MediaStore.Audio.Media.ARTIST;
		String title = MediaStore.Audio.Media.TITLE;
		String data = MediaStore.Audio.Media.DATA;
		String displayName = MediaStore.Audio.Media.DISPLAY_NAME;
		
		String[] projection = new String[] {_id, artist, title, data, displayName};  
        Log.i(Utils.DEBUG, "SdCard");
        Cursor cursor = crs.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, new String[] {path}, null);
        if(cursor!=null && cursor.getCount()>0) {
			cursor.moveToFirst();
			String displayName_val = cursor.getString(cursor.getColumnIndex(displayName));
			String artist_val = cursor.getString(cursor.getColumnIndex(artist));
			String title_val = cursor.getString(cursor.getColumnIndex(title));
			String data_val;
			// The .mp3 choice tests the given path, while the other formats are chosen by the
			// row's display name.
			if (path.endsWith(".mp3")) {
				data_val = cursor.getString(cursor.getColumnIndex(data));
				songsPath.add(data_val);
				songsFullName.add(++songCount + ". " + artist_val + " - " + title_val);
				songsName.add(artist_val + " - " + title_val);
				songsArtist.add(artist_val);
				songsTitle.add(title_val);
			} else if(displayName_val.endsWith(".wav") || displayName_val.endsWith(".ogg")|| displayName_val.endsWith(".m4a")) {
				data_val = cursor.getString(cursor.getColumnIndex(data));
				songsPath.add(data_val);
				songsFullName.add(++songCount+". "+title_val);
				songsName.add(artist_val+" - "+title_val);
				songsArtist.add(artist_val);
				songsTitle.add(title_val);
			}

			// Logs the artist of the row that was read, whether or not a song was added.
			Log.i(DEBUG, cursor.getString(cursor.getColumnIndex(artist)));
		}
		if(cursor!=null)
			cursor.close();
	}
	
	/**
	 * Walks the folder tree recursively; it fills only songsPath, songsFullName and songsName,
	 * leaving songsArtist and songsTitle without matching entries.
	 */
	public void getSongsFromSdcard(String sdcardPath)
    {
		File dir = new File(sdcardPath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (int f = 0; f < files.length; f++) {
				if (files[f].isFile()) {
					String song = files[f].toString();
					if (song.endsWith(".wav") || song.endsWith(".mp3") || song.endsWith(".ogg") || song.endsWith(".m4a")) {
						songsPath.add(files[f].toString());
						// clearSong returns the name's characters unchanged, so String.valueOf
						// yields the same file name.
						songsFullName.add(++songCount + ". " + String.valueOf(clearSong(files[f].getName())));
						songsName.add(files[f].getName());
					}
				} else if (files[f].isDirectory()) {
					getSongsFromSdcard(files[f].toString());
				}
			}
		}
	}
	  
	/**
	 * The song lists are cleared first, then each line is taken as a file path with single quotes
	 * removed; lines with no matching media store row, such as header or comment lines, add
	 * nothing.
	 */
	public static void getSongsFromPlaylist(ContentResolver cr, File playlist) {
		removeAllSongs();  
		  try{
			  FileInputStream fstream = new FileInputStream(playlist);
			  InputStreamReader input = new InputStreamReader(fstream);
			  BufferedReader reader = new BufferedReader(input);

			  String data;			
			  while((data = reader.readLine()) != null){
				  getSongFromMediaStore(cr, data.replace("'", ""));
			  }
			  reader.close();
			  input.close();
			  fstream.close(); 
		  }catch (FileNotFoundException e) { 
			  e.printStackTrace();
		  }catch (IOException e) { e.printStackTrace(); }
	}
	
	/**
	 * Returns 0 when no file exists at the path.
	 */
	public static long getFileSize(String path) {
		long size = 0;
		File file = new File(path);
		if(file.exists())
			size = file.length();
		return size;
	}
	 
	/**
	 * Returns true only when the Playlist folder was missing and mkdir was called; playlistPath is
	 * assigned only in the branch where the folder already exists.
	 */
	public static boolean createFolder() {
		boolean createFlag=false;
		File temp  = new File(sdcardPath+"/Playlist");
		if(!temp.exists()){
			temp.mkdir();
			createFlag = true;
		} else  {
			createFlag = false;
			playlistPath = temp.toString();
		}
		return createFlag;
	}

}
