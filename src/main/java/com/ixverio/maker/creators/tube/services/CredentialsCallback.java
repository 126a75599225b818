/*
 * Handles the JSON reply to the credentials request from StartupService.handleBundle. It stores
 * access_key and secret_access_key with setCloudKeys and only then starts the genre fetch, so
 * genre requests come after the keys are saved. A missing key or bad JSON is printed and fetches
 * nothing.
 */
package com.ixverio.maker.creators.tube.services;

import com.ixverio.maker.creators.tube.download.DownloadListener;
import com.ixverio.maker.creators.tube.utils.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

 class CredentialsCallback implements DownloadListener {
    final StartupService service;
    final String[] genres;

    CredentialsCallback(StartupService service, String[] genres) {
        this.service = service;
        this.genres = genres;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String accessKey = json.getString("access_key");
            String secretKey = json.getString("secret_access_key");
            AppPreferences.getInstance(this.service).setCloudKeys(accessKey, secretKey);
            this.service.fetchGenres(this.genres);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A failed download stores no keys and never starts the genre fetch.
     */
    @Override
    public void onFailure() {
    }
}
