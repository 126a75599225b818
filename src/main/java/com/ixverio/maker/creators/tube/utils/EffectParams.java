/*
 * Builds three in-memory catalogues of string-keyed maps at class load, from a static block:
 * themes, filter tiles and instant effects. tile() lays down the keys that themes and filter tiles
 * share, flavour() and addFilterTile() add the rest, and filter() builds effect maps on its own.
 * The getters hand out the lists and maps themselves, so a change a caller makes to a map is seen
 * by every later reader. Lookups scan the lists by id, and the genre helpers read the song lists
 * kept in AppPreferences.
 */
package com.ixverio.maker.creators.tube.utils;

import android.content.Context;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.timeline.ClipInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The catalogue of flavours (themes, FLAVOUR_ID 0 and 401-408), filter tiles (flavour 400 with a
 * FILTER_VIDEO_EFFECT of 502-516, or 500 for none, which comes last) and instant effects
 * (FILTER_ID; FILTER_TYPE 0 audio, 1 video), with the ids of FlavourFactory and CodeConverter.
 * Audio clips (107-118) and on-demand themes play from the files the asset downloads unzip.
 */
public class EffectParams {
    /**
     * The effect ids every tile offers; each tile stores this same array, not a copy.
     */
    static final int[] VIDEO_FX = {1, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18, 19, 24, 25, 35, 49, 50};
    static final int[] AUDIO_FX = {100, 101, 102, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114,
            115, 116, 117, 118};
    /**
     * Genre names, also the suffix of the genre song keys in AppPreferences; COLORS is a separate
     * six-entry palette.
     */
    static final String[] GENRES = {"Happy", "Chill", "Energetic", "Romantic", "Epic", "Funky"};
    static final String[] COLORS = {"#E91E63", "#00BCD4", "#FFC107", "#8BC34A", "#9C27B0", "#FF5722"};

    private static final ArrayList<HashMap<String, Object>> FLAVOURS = new ArrayList<>();
    private static final ArrayList<HashMap<String, Object>> FILTER_TILES = new ArrayList<>();
    private static final ArrayList<HashMap<String, Object>> FILTERS = new ArrayList<>();

    static {
        // Calls into the application context at class load, so the first use of this class needs
        // DZDazzleApplication to have one.
        String files = DZDazzleApplication.getAppContext().getFilesDir().getAbsolutePath();
        String themes = files + File.separator + "Themes" + File.separator;
        String clips = files + File.separator + "AudioClips" + File.separator;

        // The third argument becomes default_filter_id, a FILTER_ID from the effects below, e.g.
        // 49 is Fast for Chaplin and 101 is Chipmunk for Funny Talks. On-demand themes name a
        // downloaded mp3, Sci-Fi a bundled raw resource and the rest -1.
        flavour(0, "Original", 100, false, -1);
        flavour(401, "Chaplin", 49, true, themes + "charlie_chaplin_filter.mp3");
        flavour(402, "Haunted", 50, true, themes + "dazzle_haunted_track.mp3");
        flavour(403, "8MM", 100, true, themes + "eight_mm.mp3");
        flavour(404, "Funny Talks", 101, true, -1);
        flavour(405, "Hip-Hop", 100, false, -1);
        flavour(406, "Sci-Fi", 100, false, R.raw.scifi);
        flavour(407, "Lovestruck", 100, true, themes + "love.mp3");
        flavour(408, "Christmas", 100, true, themes + "jingle_bell.mp3");

        addFilterTile(502, "Spooky");
        addFilterTile(503, "Nostalgia");
        addFilterTile(506, "Memories");
        addFilterTile(509, "Noir");
        addFilterTile(510, "Blockbuster");
        addFilterTile(511, "Epic");
        addFilterTile(512, "Old School");
        addFilterTile(513, "70s");
        addFilterTile(514, "Cine");
        addFilterTile(515, "Old B&W");
        addFilterTile(516, "Vintage");
        // Must stay last: paramsForFlavour falls back to the final entry as the no-filter tile.
        addFilterTile(500, "No Filter");

        // FILTER_TYPE 1 entries are video effects; their ids match VIDEO_FX.
        filter(1, "B&W", 1, null);
        filter(6, "Flicker", 1, null);
        filter(7, "Invert", 1, null);
        filter(8, "RGB Split", 1, null);
        filter(10, "Jitter", 1, null);
        filter(11, "Pulse", 1, null);
        filter(12, "Beats", 1, null);
        filter(13, "Fluid", 1, null);
        filter(14, "Pixelate", 1, null);
        filter(16, "Mirror", 1, null);
        filter(17, "Zoom", 1, null);
        filter(18, "Shake", 1, null);
        filter(19, "Inset", 1, null);
        filter(24, "Lens", 1, null);
        filter(25, "Spin", 1, null);
        filter(35, "Line Art", 1, null);
        filter(49, "Fast", 1, null);
        filter(50, "Slow-mo", 1, null);
        // Audio effects 100-106 have no file; 107-118 pass a clip path, which also marks them on
        // demand.
        filter(100, "None", 0, null);
        filter(101, "Chipmunk", 0, null);
        filter(102, "Baby", 0, null);
        filter(105, "Scary", 0, null);
        filter(106, "Echo", 0, null);
        filter(107, "Applause", 0, clips + "applause.mp3");
        filter(108, "Boing", 0, clips + "boing.mp3");
        filter(109, "Fail", 0, clips + "fail.mp3");
        filter(110, "Claps", 0, clips + "clap.mp3");
        filter(111, "Boo", 0, clips + "boo.mp3");
        filter(112, "Giggle", 0, clips + "giggle.mp3");
        filter(113, "Laugh", 0, clips + "laugh.mp3");
        filter(114, "Twang", 0, clips + "twang.mp3");
        filter(115, "Kiss", 0, clips + "kiss.mp3");
        filter(116, "Love You", 0, clips + "loveyou.mp3");
        filter(117, "Xmas Wish", 0, clips + "xmas.mp3");
        filter(118, "Ho Ho Ho", 0, clips + "hohoho.mp3");
    }

    /**
     * Every tile starts unselected, with no external music and a SEEK_VALUE of 50, the same state
     * AppUtils.getFlavourInfo resets them to.
     */
    private static HashMap<String, Object> tile(int flavourId, String name, int videoEffect) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("FLAVOUR_ID", flavourId);
        map.put("FLAVOUR_NAME", name);
        map.put("FILTER_VIDEO_EFFECT", videoEffect);
        map.put("SEEK_VALUE", 50);
        map.put("EXTERNAL_MUSIC", null);
        map.put("LIVE_FLAVOUR_VIDEO_FX", VIDEO_FX);
        map.put("EDIT_FLAVOUR_VIDEO_FX", VIDEO_FX);
        map.put("LIVE_FLAVOUR_AUDIO_FX", AUDIO_FX);
        map.put("EDIT_FLAVOUR_AUDIO_FX", AUDIO_FX);
        map.put("SELECTED", false);
        return map;
    }

    /** audioPath: a file path, a bundled track's raw id, or -1 for no theme track. */
    private static void flavour(int id, String name, int defaultFilter, boolean onDemand, Object audioPath) {
        // Themes carry no filter, so their FILTER_VIDEO_EFFECT is 500, the no-filter value.
        HashMap<String, Object> map = tile(id, name, 500);
        map.put("default_filter_id", defaultFilter);
        map.put("RESOURCE_IS_ON_DEMAND", onDemand);
        map.put("FLAVOUR_AUDIO_PATH", audioPath);
        // Only Original gets its own picture; the other themes share the generic tile.
        map.put("normal_image", id == 0 ? R.drawable.theme_original : R.drawable.theme_tile);
        map.put("overlay_image", R.drawable.theme_overlay);
        map.put("background_color", R.color.theme_original_background);
        FLAVOURS.add(map);
    }

    private static void addFilterTile(int videoEffect, String name) {
        // All filter tiles share FLAVOUR_ID 400 and are told apart by FILTER_VIDEO_EFFECT; their
        // default effect is 100, None.
        HashMap<String, Object> map = tile(400, name, videoEffect);
        map.put("default_filter_id", 100);
        map.put("RESOURCE_IS_ON_DEMAND", false);
        map.put("FLAVOUR_AUDIO_PATH", -1);
        map.put("normal_image", R.drawable.filter_tile);
        map.put("overlay_image", R.drawable.theme_overlay);
        FILTER_TILES.add(map);
    }

    /** type 0 is an audio effect or clip, 1 a video effect; audioPath is the clip file or null. */
    private static void filter(int id, String name, int type, String audioPath) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("FILTER_ID", id);
        map.put("FILTER_NAME", name);
        map.put("FILTER_TYPE", type);
        // An effect is on demand exactly when it has a clip file.
        map.put("RESOURCE_IS_ON_DEMAND", audioPath != null);
        map.put("FLAVOUR_AUDIO_PATH", audioPath);
        map.put("IMAGE", type == 1 ? R.drawable.effect_video : R.drawable.effect_audio);
        map.put("IMAGE_PRESSED", type == 1 ? R.drawable.effect_video_pressed : R.drawable.effect_audio_pressed);
        FILTERS.add(map);
    }

    /** The themes, Original (0) first. */
    public static ArrayList<HashMap<String, Object>> getFlavours() {
        return FLAVOURS;
    }

    /** The filter tiles; the no-filter tile (500) is last. */
    public static ArrayList<HashMap<String, Object>> getFilterInfo() {
        // The live list: callers such as AppUtils.getFlavourInfo iterate it and change these maps
        // in place.
        return FILTER_TILES;
    }

    /** The filter tile with this FILTER_VIDEO_EFFECT, or null. */
    public static HashMap<String, Object> getFilterTile(int videoEffect) {
        for (HashMap<String, Object> tile : FILTER_TILES) {
            // Unboxes the stored Integer; tile() sets this key on every tile, so the cast always
            // has a value.
            if ((Integer) tile.get("FILTER_VIDEO_EFFECT") == videoEffect) {
                return tile;
            }
        }
        return null;
    }

    /** The instant effects, video and audio. */
    public static ArrayList<HashMap<String, Object>> getFilters() {
        return FILTERS;
    }

    /** The instant effect with this FILTER_ID, or null. */
    public static HashMap<String, Object> getParams(int filterId) {
        // Linear scan; if ids repeat, the first match wins.
        for (HashMap<String, Object> filter : FILTERS) {
            if ((Integer) filter.get("FILTER_ID") == filterId) {
                return filter;
            }
        }
        return null;
    }

    /**
     * The active flavour when it has this id (it carries the chosen filter tile); otherwise the
     * theme with this id, or the no-filter tile.
     */
    public static HashMap<String, Object> paramsForFlavour(int flavourId) {
        HashMap<String, Object> active = DZDazzleApplication.getmActiveFlavourInfo();
        // Integer.valueOf(...).equals avoids unboxing, so an active map without FLAVOUR_ID gives
        // false instead of failing.
        if (active != null && Integer.valueOf(flavourId).equals(active.get("FLAVOUR_ID"))) {
            // The active map wins over the catalogue entry with the same id.
            return active;
        }
        for (HashMap<String, Object> flavour : FLAVOURS) {
            if ((Integer) flavour.get("FLAVOUR_ID") == flavourId) {
                return flavour;
            }
        }
        // An unknown id, including 400, gets the no-filter tile, e.g. paramsForFlavour(999) when
        // 999 is not active.
        return FILTER_TILES.get(FILTER_TILES.size() - 1);
    }

    /** The "#RRGGBB" of a position in the highlight palette (DZDazzleApplication.getRandomColor). */
    public static String toColorString(int position) {
        // Wraps positions onto the six colors, e.g. 7 gives index 1 and -8 gives index 2.
        return COLORS[Math.abs(position) % COLORS.length];
    }

    public static String[] getGenreNames() {
        return GENRES;
    }

    public static int[] getGenreImageIds() {
        // Every genre shares the same card image; the array only matches GENRES in length.
        int[] ids = new int[GENRES.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = R.drawable.genre_card;
        }
        return ids;
    }

    /**
     * The downloaded tracks of every genre, from the genre lists the startup service saved (see
     * loadGenreTracks).
     */
    public static ArrayList<ClipInfo> loadViztuneTracks(Context context) {
        ArrayList<ClipInfo> tracks = new ArrayList<>();
        for (String genre : GENRES) {
            for (ClipInfo track : loadGenreTracks(context, genre)) {
                // Keeps only tracks whose file is on disk, so songs not yet downloaded are left
                // out; the order is by GENRES, then by list order.
                if (new File(track.getSource()).exists()) {
                    tracks.add(track);
                }
            }
        }
        return tracks;
    }

    /**
     * The tracks of a genre, from the genre list the startup service saved: a JSON array of
     * {"id", "title", "duration" (ms), "url" (the download)}. A track is downloaded to
     * Viztunes/Download/&lt;genre&gt;/&lt;id&gt; in the files directory (DownloadJobFactory), its source.
     */
    public static ArrayList<ClipInfo> loadGenreTracks(Context context, String genre) {
        ArrayList<ClipInfo> tracks = new ArrayList<>();
        String downloads = context.getFilesDir() + File.separator + "Viztunes" + File.separator
                + "Download" + File.separator;
        String json = AppPreferences.getInstance(context).getGenreSongs(genre);
        // A genre with no saved list gives an empty list, not null.
        if (json == null) {
            return tracks;
        }
        try {
            // A malformed entry or missing field ends the read there: tracks parsed before it are
            // returned and later ones are lost.
            JSONArray songs = new JSONArray(json);
            for (int i = 0; i < songs.length(); i++) {
                JSONObject song = songs.getJSONObject(i);
                ClipInfo track = new ClipInfo();
                // id becomes both the index and the file name below.
                track.setIndex(song.getInt("id"));
                track.setTitle(song.getString("title"));
                track.setLabel(genre);
                track.setDuration(song.getLong("duration"));
                track.setUrl(genre);
                track.setThumbnailPath(song.getString("url"));
                track.setDescription("audio/mpeg");
                // e.g. genre Happy and id 12 give .../Viztunes/Download/Happy/12 under the files
                // directory.
                track.setSource(downloads + genre + File.separator + song.getInt("id"));
                tracks.add(track);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tracks;
    }
}
