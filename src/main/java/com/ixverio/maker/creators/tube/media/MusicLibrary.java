/*
 * Lists the device's songs by querying the media store's external audio table. It keeps only rows
 * flagged as music, sorted by title, and turns each row into a ClipInfo that carries its id, file
 * path, title, artist and duration.
 */
package com.ixverio.maker.creators.tube.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixverio.maker.creators.tube.timeline.ClipInfo;

import java.util.ArrayList;

/**
 * The device's songs, from the media store (as timeline/VideoLibrary does for videos): index is
 * the media id, title and label are the song's title and artist, source is its file.
 */
public class MusicLibrary {
    public MusicLibrary() {
    }

    /**
     * Columns read for each track, and the only ones requested from the query.
     */
    String[] projection = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION};

    public ArrayList<ClipInfo> getTracks(Context context) {
        ArrayList<ClipInfo> tracks = new ArrayList<>();
        // Rows with IS_MUSIC of 0 are excluded. A null cursor leaves the list empty rather than
        // failing.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ClipInfo track = new ClipInfo();
                // getColumnIndexOrThrow throws if a column is absent, but every column read here
                // is in the projection.
                track.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                track.setSource(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                track.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                track.setLabel(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                track.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                tracks.add(track);
            }
            cursor.close();
        }
        return tracks;
    }
}
