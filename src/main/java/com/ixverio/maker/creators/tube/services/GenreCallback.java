/*
 * Fetches genre song lists one at a time. Each callback stores the response under the current
 * genre, advances index and asks the service to fetch the next genre with this same listener. No
 * new request starts until the previous one reports back, and the chain ends after the last genre.
 */
package com.ixverio.maker.creators.tube.services;

import com.ixverio.maker.creators.tube.download.DownloadListener;
import com.ixverio.maker.creators.tube.utils.AppPreferences;

 class GenreCallback implements DownloadListener {
    final StartupService service;
    final String[] genres;
    /**
     * index is the position of the genre whose response is expected next; it starts at 0 because
     * fetchGenres requests genres[0] first.
     */
    int index;

    GenreCallback(StartupService service, String[] genres) {
        this.service = service;
        this.genres = genres;
        this.index = 0;
    }

    @Override
    public void onSuccess(String response) {
        AppPreferences.getInstance(this.service).setGenreSongs(this.genres[this.index], response);
        ++this.index;
        if (this.index < this.genres.length) {
            this.service.fetchGenre(this.genres[this.index], this);
        }

    }

    @Override
    public void onFailure() {
        // a genre the server does not know is skipped; the next ones are still fetched
        ++this.index;
        if (this.index < this.genres.length) {
            this.service.fetchGenre(this.genres[this.index], this);
        }
    }
}
