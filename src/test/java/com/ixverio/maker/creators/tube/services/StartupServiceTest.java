/*
 * Runs StartupService against a local ContentServer that serves files from
 * stubs/contentserver/data, with the server's URL reaching the app through the system property
 * named by AppUtils.CONTENT_SERVER_PROPERTY. Each test starts a fresh server before it runs and
 * stops the server and clears the property afterwards. The intent service is built and its intent
 * handled on the test thread. Results are read from AppPreferences, the service's song list and
 * the GateKeepClass product list.
 */
package com.ixverio.maker.creators.tube.services;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.timeline.RecommendedVideo;
import com.ixverio.maker.creators.tube.utils.AppPreferences;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupServiceTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and the chosen port is read back from the
        // server's address.
        server = ContentServer.start(0, new File("stubs/contentserver/data"));
        System.setProperty(AppUtils.CONTENT_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(AppUtils.CONTENT_SERVER_PROPERTY);
        server.stop(0);
    }

    private StartupService runStartup() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, StartupService.class);
        // Both update extras are set, since the tests check the recommended-video values and the
        // API values.
        intent.putExtra("key_init_recomdded_video_update", true);
        intent.putExtra("key_init_server_update", true);
        return Robolectric.buildIntentService(StartupService.class, intent).create().handleIntent().get();
    }

    private String productType(String suffix) {
        // Returns the type of the first product whose id ends with suffix, or null if none does.
        for (StoreProduct product : GateKeepClass.getInstance(RuntimeEnvironment.getApplication()).getProductList()) {
            if (product.getProductId().endsWith(suffix)) return product.getProductType();
        }
        return null;
    }

    @Test
    public void startupSyncFillsPreferencesFromTheServer() {
        StartupService service = runStartup();
        AppPreferences prefs = AppPreferences.getInstance(service);
        assertEquals("1", prefs.getApiVersion());
        assertEquals("http://cloud.example/thumbnails/", prefs.getCloudPath());
        assertEquals("1", prefs.getRecommendedVersion());
        ArrayList<RecommendedVideo> videos = service.getSongList();
        assertEquals(2, videos.size());
        assertEquals("sample1", videos.get(0).getVideoId());
        assertEquals("sample1.png", videos.get(0).getThumbnailUrl());
        assertEquals("combined", productType("trail_pack"));
    }

    @Test
    public void failedRequestsLeaveThePreviousValues() {
        StartupService service = runStartup();
        AppPreferences prefs = AppPreferences.getInstance(service);
        String list = prefs.getRecommendedList();
        String apiData = prefs.getApiData();
        // Loopback port 1 normally has no listener, so the second run's requests fail; every value
        // must still match the one from the first run.
        System.setProperty(AppUtils.CONTENT_SERVER_PROPERTY, "http://127.0.0.1:1");
        runStartup();
        assertEquals(list, prefs.getRecommendedList());
        assertEquals("1", prefs.getRecommendedVersion());
        assertEquals(apiData, prefs.getApiData());
        assertEquals("1", prefs.getApiVersion());
        assertEquals("combined", productType("trail_pack"));
    }

    @Test
    public void musicUpdateStoresTheCloudKeysThenEachGenreListPastAnUnknownOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartupService.class);
        intent.putExtra("key_init_music_update", true);
        intent.putExtra("key_init_keys_update", true);
        // "Unknown" sits between two other genres, so storing "Funky", the last one, shows that
        // the unknown genre did not end the updates.
        intent.putExtra("key_init_genre_list_update", new String[]{"Happy", "Unknown", "Funky"});
        StartupService service = Robolectric.buildIntentService(StartupService.class, intent).create().handleIntent().get();
        AppPreferences prefs = AppPreferences.getInstance(service);
        // The genre lists are stored after handleIntent returns. The loop waits up to 100 × 50 ms
        // = 5 s for the last genre, idling the main looper on each round.
        for (int k = 0; k < 100 && prefs.getGenreSongs("Funky") == null; k++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(prefs.getGenreSongs("Happy").contains("\"id\":1001"));
        assertTrue(prefs.getGenreSongs("Funky").contains("MIGRD Funk Junk"));
        assertEquals(null, prefs.getGenreSongs("Unknown"));
    }
}
