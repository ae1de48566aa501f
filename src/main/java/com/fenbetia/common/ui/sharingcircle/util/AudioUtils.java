/*
 * Reads audio entries from the device media store into Music objects, formats millisecond
 * durations as minutes and seconds, loads album cover bitmaps through content URIs, and asks the
 * media scanner to index a new file. Each method is static and stands alone; they share only the
 * two size bounds that filter the media query. After a scan completes, updatefile posts an
 * EventBus event so listeners can reload their lists.
 */
package com.fenbetia.common.ui.sharingcircle.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.util.Log;

import com.fenbetia.common.model.RefreDataEvent;
import com.fenbetia.common.ui.sharingcircle.base.Music;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AudioUtils {
	/**
	 * Both bounds are exclusive: a file must be larger than 204800 bytes and smaller than 8388608
	 * bytes to be listed, so a file of exactly 200 KB is skipped.
	 */
	static int minSize = 200 * 1024;// 200kb
	static int maxSize = 8 * 1024 * 1024;// 8Mb

	public static ArrayList<Music> getMusicFile(Context context) {
		ArrayList<Music> list = new ArrayList<Music>();

		// Rows come back sorted by title key, and the returned list keeps that order because
		// entries are only appended.
		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, Media.TITLE_KEY);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
				String title = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
				String album = cursor.getString(cursor.getColumnIndexOrThrow(Media.ALBUM));
				String artist = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
				String url = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
				int duration = cursor.getInt(cursor.getColumnIndexOrThrow(Media.DURATION));
				long size = cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));
				if (size > minSize && size < maxSize) {
					// Only paths ending in "mp3" pass, and the check is case-sensitive, so a name
					// ending in "MP3" is dropped.
					if (!TextUtils.isEmpty(url) && url.endsWith("mp3")) {
						// A placeholder or empty title or artist is replaced with one fixed label
						// before the Music is built.
						if (title.equals("<unknown>") || title.equals("")) {
							title = "未知";
						}
						if ("<unknown>".equals(artist) || "".equals(artist)) {
							artist = "未知";
						}
						Music info = new Music(id, title, artist, url, album, duration, size);
						list.add(info);
					}

				}
				// The cursor advances for every row, including filtered ones, so the loop ends
				// once it passes the last row.
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;

	}

	/**
	 * Integer division drops leftover milliseconds, and minutes are not wrapped into hours: 125000
	 * ms gives 125 s, "02:05"; 3725000 ms gives "62:05".
	 */
	public static String getDuration(int duratdion) {
		int durationSecond = duratdion / 1000;

		int initNum = durationSecond / 60;
		String initNumString = "";
		if (initNum < 10) {
			initNumString = "0" + initNum;
		} else {
			initNumString = "" + initNum;
		}

		int sedNum = durationSecond % 60;
		String sedNumString = "";
		if (sedNum < 10)
			sedNumString = "0" + sedNum;
		else
			sedNumString = "" + sedNum;
		return initNumString + ":" + sedNumString;
	}

	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

	/*
	 * 获取专辑封面位图对象
	 * 
	 * @return 专辑缩略图位图对象
	 */

	public static Bitmap getMusicBitemp(Context context, long song_id, long album_id) {
		// With a negative album id the cover is read from the song's own albumart path, otherwise
		// from the album art URI with the album id appended; null comes back when no descriptor
		// opens, decoding fails or an IO exception is swallowed.
		Bitmap bm = null;
		// Only the case where both ids are negative is rejected; a non-negative album id always
		// wins over the song id.
		if (album_id < 0 && song_id < 0) {
			throw new IllegalArgumentException("Must specify an album or a song id");
		}
		try {
			if (album_id < 0) {
				Uri uri = Uri.parse("content://media/external/audio/media/" + song_id + "/albumart");
				ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
			} else {
				Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
				ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}

			}
		} catch (FileNotFoundException ex) {

		} catch (IOException ex) {

		}
		return bm;
	}
	
	
	/**
	 * Scans a single path with no MIME type hint; the completion callback logs the path and URI,
	 * then posts a RefreDataEvent whose type 4 equals SharingCircleType.UPLOAD_FILE.
	 */
	public static void updatefile(Context mContext,String filePath){
		MediaScannerConnection.scanFile(mContext,
                new String[] {filePath}, null,
                 new MediaScannerConnection.OnScanCompletedListener() {
                     public void onScanCompleted(String path, Uri uri) {
                         Log.i("ExternalStorage", "Scanned " + path + ":");
                         Log.i("ExternalStorage", "-> uri=" + uri);
                         
                         RefreDataEvent event=new RefreDataEvent();
                 		event.type=4;
                 		EventBus.getDefault().post(event);
                     }
                 });
	}
}
