/*
 * Builds lists of video entries, each a map with the keys video_path and, where known,
 * video_duration and video_id. Entries come from the app's video folder, from MediaStore queries
 * split on a fixed folder name, or from an on-boarding subfolder. filterPlayableVideos rechecks an
 * entry list with a metadata retriever and keeps only files that report a video track. Folder
 * methods return null when the folder is missing or unreadable, while the MediaStore query throws
 * when no cursor comes back.
 */
package com.ixverio.maker.creators.tube.timeline;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;

import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoLibrary {
    public VideoLibrary() {
    }

    /**
     * MediaStore columns read by queryDeviceVideos: id, file path, name, size, duration and date
     * taken.
     */
    String[] projection = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATA};

    /**
     * Lists every entry of the videos folder, subfolders included, as a map holding only
     * video_path. An empty folder gives an empty list. A missing folder, or any exception such as
     * a failed listing, gives null.
     */
    public ArrayList<HashMap<String, Object>> listDownloadedVideos() {
        try {
            ArrayList<HashMap<String, Object>> videos = new ArrayList<>();
            String tempPath = AppUtils.getVideosPath();
            File downloadedFile = new File(tempPath);
            String[] files;
            if (downloadedFile.exists()) {
                files = downloadedFile.list();
                if (files.length > 0) {
                    for (String video : files) {
                        HashMap<String, Object> videoInfo = new HashMap<>();
                        videoInfo.put("video_path", tempPath + File.separator + video);
                        videos.add(videoInfo);
                    }
                    }
                } else {
                    return null;
                }
                return videos;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<HashMap<String, Object>> queryDeviceVideos(Context context, int type) {
        Cursor cursor = null;
        ArrayList<HashMap<String, Object>> videos = new ArrayList<>();
        // Type 0 keeps rows whose path contains the fixed folder name, and any other type excludes
        // them. Both are sorted newest-added first.
        if (type == 0) {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + " LIKE '%/Vizmato/%'", null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        } else {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + " NOT LIKE '%/Vizmato/%'", null, MediaStore.Video.Media.DATE_ADDED + " DESC");

        }
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Rows with a null duration are skipped, as are paths ending in lowercase ".avi".
                // Each kept row stores its duration as a string and its id as an int.
                if (cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))!=null){
                    HashMap<String, Object> videoInfo = new HashMap<>();
                    String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    if (!videoPath.endsWith(".avi")) {
                        int videId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        videoInfo.put("video_path", cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                        videoInfo.put("video_duration", cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                        videoInfo.put("video_id", videId);
                        videos.add(videoInfo);
                    }
                }
            }
        } else {
            // A null cursor throws here, so callers never receive a partial list from a failed
            // query.
            throw new AssertionError();
        }
        cursor.close();
        return videos;
    }

    /**
     * Builds fresh maps rather than editing the input. An entry is kept only when the file reports
     * exactly "yes" for has-video, and its id is set to -1. Any failure on one file skips just
     * that entry. One retriever serves every file and is released once at the end.
     */
    public ArrayList<HashMap<String, Object>> filterPlayableVideos(ArrayList<HashMap<String, Object>> videoList) {
        ArrayList<HashMap<String, Object>> finalList = new ArrayList<>();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        for (int i = 0; i < videoList.size(); i++) {
            try {
                HashMap<String, Object> video = new HashMap<>();
                String videoPath = videoList.get(i).get("video_path").toString();
                mediaMetadataRetriever.setDataSource(videoPath);
                String hasVideo = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                if ("yes".equals(hasVideo)) {
                    String videDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    video.put("video_path", videoPath);
                    video.put("video_duration", videDuration);
                    video.put("video_id", -1);
                    finalList.add(video);
                }
            } catch (Exception ignored) {

            }

        }
        try {
            mediaMetadataRetriever.release();
        } catch (java.io.IOException ignored) {
        }
        return finalList;
    }

    /**
     * Counts every entry in the videos folder, subfolders included, and returns 0 when the folder
     * is missing or cannot be listed.
     */
    public int countDownloadedVideos() {
        String tempPath = AppUtils.getVideosPath();
        File downloadedFile = new File(tempPath);
        if (downloadedFile.exists() && downloadedFile.listFiles()!=null) {
                return downloadedFile.listFiles().length;
        }
        return 0;
    }

    /**
     * Returns a one-entry list for the on-boarding video, an empty list when the chosen file has
     * no video track, and null when the folder is empty, missing or unreadable. The retriever is
     * released on every path.
     */
    public ArrayList<HashMap<String, Object>> fetchOnboardingVideo() {

        ArrayList<HashMap<String, Object>> videoList = new ArrayList<>();
        String tempPath = AppUtils.getVideosPath()+ File.separator+"On-boarding";
        File downloadedFile = new File(tempPath);

        Log.d("firstvideo", "fetchFirstPath: "+downloadedFile);
        String[] files = downloadedFile.list();

        Log.d("firstvideo", "fetchFirstPath: "+files);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String videoPath = null;
        try {
            if (files != null && files.length!=0) {
                // the last listed file is used
                for (String eachVideo : files) {
                    videoPath = tempPath + File.separator + eachVideo;
                }
            }

            if (videoPath != null) {


                mediaMetadataRetriever.setDataSource(videoPath);
                String hasVideo = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                if ("yes".equals(hasVideo)) {
                    HashMap<String, Object> video = new HashMap<>();
                    String videDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    video.put("video_path", videoPath);
                    video.put("video_duration", videDuration);
                    video.put("video_id", -1);
                    videoList.add(video);
                }
            } else {
                videoList = null;
            }
        } catch (Exception ignored) {
            videoList = null;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
        return videoList;
    }
}
