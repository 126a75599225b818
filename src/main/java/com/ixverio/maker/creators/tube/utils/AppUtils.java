package com.ixverio.maker.creators.tube.utils;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewConfiguration;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.adapters.OnAppSelectedListener;
import com.ixverio.maker.creators.tube.adapters.ShareAppsAdapter;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * App-wide paths, server addresses, preferences and small view, format and file helpers. The
 * paths and screenWidth are filled by initialize().
 */
public class AppUtils {
    public static final String PREFERENCES_NAME = "dazzle_preferences";

    /** Base of the app's server addresses (serverUrl maps them to a stand-in server). */
    public static String serverBaseUrl = "http://web.example/android/";
    public static String apiDataPath = "api.php?query=api_data";
    public static String extraConfigPath = "api.php?query=extra_config";
    public static String serverConfigUrl = buildUrl("api.php?query=server_config");

    public static String thumbnailDir;
    public static String THUMBNAIL_DIR;
    public static String EXTERNAL_THUMBNAIL_DIR;
    public static String videoDirectory;
    public static String storeImageDir;
    public static String reversedVideoDir;
    public static int screenWidth;

    public static String[] excludedPackages = {"com.ixverio.maker.creators"};
    public static int[] AUDIO_CLIP_EFFECTS = MediaUtils.sequence;

    public static void initialize() {
        Context context = DZDazzleApplication.getAppContext();
        File filesDir = context.getFilesDir();
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            externalDir = filesDir;
        }
        thumbnailDir = new File(filesDir, "server_thumbnails").getAbsolutePath();
        THUMBNAIL_DIR = new File(filesDir, "thumbnails").getAbsolutePath();
        EXTERNAL_THUMBNAIL_DIR = new File(externalDir, "thumbnails").getAbsolutePath();
        videoDirectory = new File(externalDir, "Videos").getAbsolutePath();
        reversedVideoDir = new File(externalDir, "Reversed").getAbsolutePath();
        storeImageDir = new File(filesDir, "store_images").getAbsolutePath();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String buildUrl(String path) {
        return serverUrl(serverBaseUrl + path);
    }

    /** System property naming a stand-in content server, e.g. http://127.0.0.1:8088. */
    public static final String CONTENT_SERVER_PROPERTY = "tube.server";

    /**
     * The address to connect to for a server URL: unchanged, or, when the content-server property
     * is set, the same path and query on that server.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(CONTENT_SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int host = url.indexOf("://");
        int path = host < 0 ? -1 : url.indexOf('/', host + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id, Resources resources) {
        return ResourcesCompat.getDrawable(resources, id, context.getTheme());
    }

    public static float getDimension(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Tablets show the theme grid under one toolbar; phones have one above and one below. */
    public static boolean isSingleToolbarLayout(Context context) {
        return isTablet(context);
    }

    public static boolean hasNavigationBar(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /** angle is the device rotation in quarter turns (DZDazzleApplication.getDeviceAngle). */
    public static boolean isLandscape(int angle) {
        return angle % 2 != 0;
    }

    /** Milliseconds as "mm:ss", or "hh:mm:ss" when there are hours. */
    public static String formatDuration(long duration) {
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        DecimalFormat df = new DecimalFormat("00");
        String text = hours != 0 ? df.format(hours) + ":" : "";
        return text + df.format((seconds % 3600) / 60) + ":" + df.format(seconds % 60);
    }

    /** A duration in milliseconds is formatted; text already formatted is returned as given. */
    public static String formatDurationText(String duration) {
        if (duration.matches("\\d+")) {
            return formatDuration(Long.parseLong(duration));
        }
        return duration;
    }

    /**
     * A new movie's settings, Original's. Every theme and filter tile starts again unselected, with
     * no picked music and at its own mix: an earlier movie's editor wrote those into the shared maps.
     */
    public static HashMap<String, Object> getFlavourInfo() {
        ArrayList<HashMap<String, Object>> tiles = new ArrayList<>(EffectParams.getFlavours());
        tiles.addAll(EffectParams.getFilterInfo());
        for (HashMap<String, Object> tile : tiles) {
            tile.put("SELECTED", false);
            tile.put("EXTERNAL_MUSIC", null);
            tile.put("SEEK_VALUE", 50);
        }
        return MediaUtils.defaultSettings();
    }

    public static short[] applyVolume(short[] samples, int volume) {
        return MediaUtils.applyGain(samples, volume);
    }

    public static String getVideosPath() {
        return videoDirectory;
    }

    public static File createOutputFile() {
        File dir = new File(reversedVideoDir);
        dir.mkdirs();
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
    }

    public static void copyResourceToFile(File file, int rawId) throws IOException {
        file.getParentFile().mkdirs();
        InputStream in = DZDazzleApplication.getAppContext().getResources().openRawResource(rawId);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /** The thumbnail ThumbnailTask saved for this media id, or null. */
    public static Bitmap loadCachedThumbnail(String videoId) {
        File file = new File(THUMBNAIL_DIR, videoId);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** The media store id of the file at path, or -1. */
    public static int getAudioId(String path, Context context) {
        int id = -1;
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    /** The server copy of a thumbnail: the cloud path from the server config plus the key. */
    public static String getThumbnailUrl(Context context, String key) {
        String cloudPath = AppPreferences.getInstance(context).getCloudPath();
        return cloudPath == null ? null : serverUrl(cloudPath + key);
    }

    public static String getImagePath(String imageName, Context context) {
        return new File(storeImageDir, imageName).getAbsolutePath();
    }

    /** Starts and returns a circular reveal (open) or unreveal of view around cx, cy. */
    public static Animator createRevealAnimator(boolean open, View view, int cx, int cy,
                                                Animator.AnimatorListener listener, int duration) {
        float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy,
                open ? 0 : radius, open ? radius : 0);
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
        return animator;
    }

    public static void toggleSpace(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The uri another app may read a saved video through: a content uri of the FileProvider
     * (a file uri leaving the app stops it on Android 7 and later).
     */
    public static Uri getShareUri(Context context, String videoPath) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(videoPath));
    }

    /** Fills list with the apps that take a shared video; a tap sends the video to that app. */
    public static void setupShareList(RecyclerView list, final Context context, final String videoPath) {
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(share, 0);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new ShareAppsAdapter(context.getPackageManager(), apps, "",
                new OnAppSelectedListener() {
                    @Override
                    public void onSelectingApp(ResolveInfo info, String shareText) {
                        Intent intent = new Intent(share);
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(context, videoPath));
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }));
    }
}
