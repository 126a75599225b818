/*
 * Runs startup network work on the IntentService worker thread, chosen by boolean extras of each
 * intent. The work covers refreshing the recommended-video config and list, preparing the
 * thumbnail directory, refreshing server config and store info, and starting a chain of genre
 * downloads. Blocking fetches go through downloadText, which returns null on failure, and results
 * are saved in AppPreferences. Version strings are compared so data is downloaded again only when
 * the server version changes or nothing is cached. Genre and credential downloads run through
 * FileDownloadTask, whose callbacks call back into fetchGenres and fetchGenre.
 */
package com.ixverio.maker.creators.tube.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.download.CloudConfig;
import com.ixverio.maker.creators.tube.download.DownloadListener;
import com.ixverio.maker.creators.tube.download.FileDownloadTask;
import com.ixverio.maker.creators.tube.timeline.RecommendedVideo;
import com.ixverio.maker.creators.tube.utils.AppPreferences;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupService extends IntentService {
  /**
   * Only readReceiver assigns this and nothing clears it, so a receiver from an earlier intent
   * handled by this instance stays in use.
   */
  private ResultReceiver resultReceiver;
  private static final String logTag = StartupService.class.getSimpleName();

  public StartupService() {
    super("Startup service");
  }

  /**
   * Appends '\n' after each line, so "a\r\nb" becomes "a\nb\n" and an empty stream gives "". An
   * IOException keeps the lines read so far, and the stream is closed in every case.
   */
  private String readStream(InputStream stream) {
    InputStream inputStream = stream;
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    StringBuilder builder = new StringBuilder();

    String line;
    try {
      while ((line = reader.readLine()) != null) builder.append(line).append('\n');
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }

    }
    return builder.toString();
  }

  private void readReceiver(Intent intent) {
    if(intent.getParcelableExtra("receiverTag")!=null){
      resultReceiver = intent.getParcelableExtra("receiverTag");
    }
  }

  /**
   * A missing genre array gives null, which fetchGenres ignores. With key_init_keys_update set,
   * genres are fetched only from CredentialsCallback after the keys are saved; otherwise the chain
   * starts at once.
   */
  private void handleBundle(Bundle bundle) {
    String [] musicGenreList = bundle.getStringArray("key_init_genre_list_update");
    if (bundle.getBoolean("key_init_keys_update", false)) {
      FileDownloadTask fileDownloadTask = new FileDownloadTask();
      fileDownloadTask.setInMemory(true);
      fileDownloadTask.setContentType("application/json");
      fileDownloadTask.setListener(new CredentialsCallback(this, musicGenreList));
      fileDownloadTask.execute("https://api.example/api.php?query=s3config");
    } else fetchGenres(musicGenreList);
  }

  /**
   * Makes sure AppUtils.thumbnailDir exists, creating any missing parent directories.
   */
  private void createCacheDir(String path){
    File outPutDir =  new File(AppUtils.thumbnailDir);
    if(!outPutDir.exists()){
      outPutDir.mkdirs();
    }
    File thumbnailPath =  new File(outPutDir.getPath() + File.separator + path);
    if(!thumbnailPath.exists()) {

    }
  }
  /**
   * On a failed download, downloadText yields null, and that null is stored as the list together
   * with the new version. Any receiver then gets result code 105 with serverupdate_videos set to
   * true.
   */
  private void saveGenreData(String url, String version){
    String songList = downloadText(url);
    AppPreferences.getInstance(this).setRecommendedVersion(version);
    AppPreferences.getInstance(this).setRecommendedList(songList);
    if(resultReceiver!=null){
      Bundle bundle = new Bundle();
      bundle.putBoolean("serverupdate_videos",true);
      resultReceiver.send(105,bundle);
    }
  }
  /**
   * Runs asynchronously, and the genre is upper-cased, so "rock" requests genre=ROCK. An exception
   * during setup is swallowed; the listener is then never called, which ends a GenreCallback
   * chain.
   */
  void fetchGenre(String genre, DownloadListener listener) {
    try {
      FileDownloadTask fileDownloadTask = new FileDownloadTask();
      fileDownloadTask.setContentType("application/json");
      fileDownloadTask.setInMemory(true);
      fileDownloadTask.setListener(listener);
      fileDownloadTask.execute("https://api.example/api.php?query=viztunes&genre=" + genre.toUpperCase());
    } catch (Exception e) {
    }
  }
  /**
   * Null or empty input does nothing; otherwise a single GenreCallback walks the array from index
   * 0.
   */
  void fetchGenres(String[] genreNames) {
    if (genreNames != null && genreNames.length != 0) {
      GenreCallback cb = new GenreCallback(this, genreNames);
      this.fetchGenre(genreNames[0], cb);
    }
  }
  /**
   * The version is stored even when the download failed and the response is null.
   */
  private String storeFetchedData(String url, String version){
    String response = downloadText(url);
    AppPreferences.getInstance(this).setApiVersion(version);
    AppPreferences.getInstance(this).setApiData(response);
    return response;
  }
  /**
   * Handles at most the first four cached videos, or fewer for a shorter list; with two videos the
   * loop breaks at i = 2.
   */
  private void updateThumbnails(){
    CloudConfig.configure(this,true);
    ArrayList<RecommendedVideo> recommendedVideos = getSongList();
    if(recommendedVideos != null && recommendedVideos.size()>0) {
      for (int i = 0; i < 4; i++) {
        if(i>=recommendedVideos.size()) break;
        String imageUrl = recommendedVideos.get(i).getThumbnail();
        createCacheDir(imageUrl);
      }
    }
  }
  /**
   * A null or malformed response is caught and leaves versionDetails null, so nothing is stored.
   * The config is saved before the check, and a missing "version" key then throws after saving.
   * The list is downloaded again when no version is stored, the versions differ (stored "3",
   * server "4"), or no list is cached.
   */
  private void updateRecommendedConfig(String response){
    JSONObject versionDetails = null;
    try {
      versionDetails = new JSONObject(response);
    } catch (NullPointerException | JSONException e) {
      e.printStackTrace();
    }

    AppPreferences prefs = AppPreferences.getInstance(this);
    String version = prefs.getRecommendedVersion();
    if (versionDetails != null) prefs.setRecommendedConfig(versionDetails);
    if (versionDetails != null) {
      try {
        if (version == null || !versionDetails.getString("version").equals(version)
                || AppPreferences.getInstance(this).getRecommendedList() == null) {
          saveGenreData("http://web.example/android/api.php?query=recommended_list",
                  versionDetails.getString("version"));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }
  }
  /**
   * A failed download passes null on to applyServerConfig.
   */
  private void updateServerConfig() {
    String response = downloadText(AppUtils.serverConfigUrl);
    Log.e(logTag, "updateSharedPreferenceFile: " + response);
    applyServerConfig(response);
  }

  /**
   * A null or malformed response skips every stored update but still runs the two GateKeepClass
   * calls. A missing feedback_service or api_version key throws JSONException, which also skips
   * those calls.
   */
  private void applyServerConfig(String response) {
    JSONObject versionDetails = null;
    try {
      versionDetails = new JSONObject(response);
    } catch (NullPointerException | JSONException e) {
      e.printStackTrace();
    }

    AppPreferences prefs = AppPreferences.getInstance(this);
    String version = prefs.getApiVersion();
    try {
      if (versionDetails != null) {
        prefs.setFeedbackService(versionDetails.getString("feedback_service"));
      }
      if (versionDetails != null){
        // Refreshes when no api version is stored, the server version differs, or no api data is
        // cached.
        if (version == null || !versionDetails.getString("api_version").equals(version)
                || AppPreferences.getInstance(this).getApiData() == null) {
          storeFetchedData(AppUtils.buildUrl(AppUtils.apiDataPath), versionDetails.getString("api_version"));
          fetchAndSave(AppUtils.buildUrl(AppUtils.extraConfigPath));
          // cloud_path is read last, so if it is missing, the api data, its version and the extra
          // config are already saved.
          AppPreferences.getInstance(this).setCloudPath(versionDetails.getString("cloud_path"));
        }
      }
      GateKeepClass.getInstance(this).fetchStoreInfo();
      GateKeepClass.getInstance(this).updateStoreInfor();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  private String fetchAndSave(String url){
    String response = downloadText(url);
    AppPreferences.getInstance(this).setExtraConfig(response);
    return response;
  }
  private void fetchRecommendedConfig(){
    String response = downloadText("http://web.example/android/api.php?query=recommended_config");
    updateRecommendedConfig(response);
  }

  /**
   * Blocks the calling thread; every caller runs inside onHandleIntent. Any exception is logged
   * and gives null, including the IOException that getInputStream throws for an HTTP error status.
   */
  private String downloadText(String string) {
    HttpURLConnection urlConnection = null;
    String response = null;
    try {
      URL url = new URL(AppUtils.serverUrl(string));
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestMethod("GET");
      BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
      response = readStream(bufferedInputStream);
    } catch (MalformedURLException malformedURLException) {
      Log.e(logTag, "MalformedURLException: " + malformedURLException.getMessage());
    } catch (ProtocolException protocolException) {
      Log.e(logTag, "ProtocolException: " + protocolException.getMessage());
    } catch (IOException ioException) {
      Log.e(logTag, "IOException: " + ioException.getMessage());
    } catch (Exception exception) {
      Log.e(logTag, "Exception: " + exception.getMessage());
    }
    return response;
  }
  /**
   * Returns null when no list is stored or parsing throws; updateThumbnails checks for that.
   */
  public ArrayList<RecommendedVideo> getSongList() {
    ArrayList<RecommendedVideo> songList=null;
    try {
      String json = AppPreferences.getInstance(this).getRecommendedList();
      songList = new Gson().fromJson(json,
              new ServiceTypeToken(this)
                      .getType());
    }catch (Exception e){
      e.printStackTrace();
    }
    return songList;
  }

  /**
   * Steps run in a fixed order, so with both flags set the thumbnail step sees the list the
   * recommended update just saved. key_init_fabric skips the server and music steps, and the
   * server flag wins over the music flag, so genres are fetched only when the music flag is set
   * without it. An exception ends the remaining steps and is printed.
   */
  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    try {
      if (intent != null) {
        Bundle e = intent.getExtras();
        if (e != null) {
          if (e.getBoolean("key_init_recomdded_video_update", false)) {
            readReceiver(intent);
            fetchRecommendedConfig();
          }
          if (e.getBoolean("key_thumbnail_download",false)) {
            updateThumbnails();
          }
          if (!e.getBoolean("key_init_fabric", false)) {
            if (e.getBoolean("key_init_server_update", false)) {
              updateServerConfig();
              GateKeepClass.getInstance(this).getServerUpdate();
              GateKeepClass.getInstance(this).fetchProductInfo();
            } else if (e.getBoolean("key_init_music_update", false)) {
              updateServerConfig();
              handleBundle(e);
            }
          }
        } else Log.w(this.logTag, "onHandleIntent: no bundle found");
      } else {
        Log.w(this.logTag, "onHandleIntent: no intent found");
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
