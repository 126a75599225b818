/*
 * Drives PermissionHelper against an activity built by Robolectric. When nothing is missing,
 * requestPermissions returns true and issues no request; otherwise it returns false and asks for
 * the missing permissions, until the application grants them.
 */
package com.ixverio.maker.creators.tube.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void emptyListIsGrantedWithoutAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty array counts as all granted, so no request is recorded on the activity.
        assertTrue(PermissionHelper.requestPermissions(activity, new String[]{}, 12));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionIsRequestedUntilGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric grants nothing by default, so storage reads as missing.
        assertFalse(PermissionHelper.hasPermissions(activity, STORAGE));
        assertFalse(PermissionHelper.requestPermissions(activity, STORAGE, 14));
        // The request carries exactly the array that was passed in.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // After the grant, the same call with the same request code returns true.
        assertTrue(PermissionHelper.requestPermissions(activity, STORAGE, 14));
    }
}
