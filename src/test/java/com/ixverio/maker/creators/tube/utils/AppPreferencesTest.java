/*
 * Checks that a fresh AppPreferences reads unset values as null, and that its setters write
 * through to the SharedPreferences returned by AppUtils.getPreferences under the public key
 * constants.
 */
package com.ixverio.maker.creators.tube.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void unsetValuesReadAsNullSoTheStartupServiceFetchesThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(context);
        assertNull(prefs.getApiVersion());
        assertNull(prefs.getApiData());
        assertNull(prefs.getRecommendedList());

        prefs.setApiVersion("3");
        prefs.setRecommendedConfig(new JSONObject("{\"version\":\"2\"}"));
        assertEquals("3", AppUtils.getPreferences(context).getString(AppPreferences.KEY_API_VERSION, null));
        // Setting a null config removes the stored one, so the key reads back as the null default.
        prefs.setRecommendedConfig(null);
        assertNull(AppUtils.getPreferences(context).getString(AppPreferences.KEY_RECOMMENDED_CONFIG, null));
    }
}
