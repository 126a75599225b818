/*
 * Loads the cached recommended-video list off the main thread. doInBackground reads the JSON
 * stored in AppPreferences and parses it with Gson, and onPostExecute passes the result to the
 * CompletionListener.
 */
package com.ixverio.maker.creators.tube.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.ixverio.maker.creators.tube.timeline.RecommendedVideo;
import com.ixverio.maker.creators.tube.utils.AppPreferences;

import java.util.ArrayList;

public class SongListLoader extends AsyncTask<Object,Object,ArrayList<RecommendedVideo>> {
    private Context context;
    private CompletionListener callback;

    public SongListLoader(Context context, CompletionListener listener) {
        this.context = context;
        this.callback = listener;
    }

    private ArrayList<String> genreNames = new ArrayList<>();
    private ArrayList<String> genreUrls = new ArrayList<>();

    @Override
    protected ArrayList<RecommendedVideo> doInBackground(Object[] params) {
        // songList stays null when no JSON is stored or parsing throws, and that null is still
        // delivered.
        ArrayList<RecommendedVideo> songList= null;
    try {
        String json = AppPreferences.getInstance(context).getRecommendedList();
        Log.e("notification", "doInBackground: " + json);
        songList = new Gson().fromJson(json,
                new SongListTypeToken(this)
                        .getType());
    }catch (Exception e){
        e.printStackTrace();
    }
        return songList;
    }

    /**
     * callback must be non-null, since it is called even for a null or empty list.
     */
    @Override
    protected void onPostExecute(ArrayList<RecommendedVideo> data) {
        callback.onCompletion(data);
    }
}
