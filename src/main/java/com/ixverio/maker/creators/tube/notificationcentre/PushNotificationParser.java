/*
 * Turns push-message bundles into what the app needs to show and route a notification. Static
 * helpers read the notification type, build PendingIntents that open the recommended-video library
 * screen or a named app screen, and find icon resource ids by field name. NotificationData reads
 * the title, text, icons, color, banner URL and action labels from a bundle, with a default for
 * each. showNotification broadcasts a filled-in sample payload under the message-receive action.
 * The bundle keys below must match those the sender uses.
 */
package com.ixverio.maker.creators.tube.notificationcentre;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.ixverio.maker.creators.tube.AppIconResources;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.activity.DZMainActivity;
import com.ixverio.maker.creators.tube.activity.DZMyVideosActivity;
import com.ixverio.maker.creators.tube.activity.DZStoreActivity;
import com.ixverio.maker.creators.tube.activity.DZVideoEditingActivity;
import com.ixverio.maker.creators.tube.activity.LibraryActivity;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;

public class PushNotificationParser {

	/**
	 * Used as PendingIntent request codes. Intents that differ only in extras share one
	 * PendingIntent per request code, so 0 and 10 keep the two kinds of intent from replacing each
	 * other.
	 */
	public static final int MIX_PANEL_NOTIFICATION_ID = 0;
	public static final int PUSH_NOTIFICATION_ID = 10;

	/**
	 * Values compared with the notification_type entry of a message.
	 */
	public static final String TYPE_OPEN_APP_SCREEN = "open_app_screen";
	public static final String TYPE_OPEN_RECOMMENDED_VIDEO = "open_recommended_video";
	public static final String TYPE_OPEN_EXPLORE_TAB = "open_video_tab_in_explore";
	public static final String TYPE_OPEN_EXPLORE_VIDEO = "open_video_in_explore";
	public static final String TYPE_VIZTUNE_UPDATE = "viztunes_update";
	public static final String TYPE_STORE_UPDATE = "store_update";

	public static final String KEY_CTA = "mp_cta";
	public static final String KEY_SERVER_MUSIC_UPDATE_GENRES = "genre";

	// keys for extra elements in notification bundle
	private static final String KEY_CONTENT = "mp_message";
	private static final String KEY_ICON = "mp_icnm";
	private static final String KEY_ICON_LARGE = "mp_icnm_l";
	private static final String KEY_ICON_WHITE = "mp_icnm_w";
	private static final String KEY_COLOR = "mp_color";
	private static final String KEY_BACKGROUND_IMAGE = "background_image";
	private static final String KEY_NOTIFICATION_TYPE = "notification_type";
	private static final String KEY_EXPLORE_TAB_ID = "tab_name";
	private static final String KEY_EXPLORE_MEDIA_ID = "video_identifier";
	private static final String KEY_EXPLORE_TAB_FEATURED = "featured";
	private static final String KEY_EXPLORE_TAB_TRENDING = "trending";
	private static final String KEY_RECOMMENDED_VIDEO_URL = "recommended_video_url";
	private static final String KEY_POSITIVE_ACTION_NAME = "accept_message";
	private static final String KEY_NEGATIVE_ACTION_NAME = "decline_message";
	private static final String KEY_LIBRARY_TAB_ID = "key_library_tab_id";
	private static final String KEY_TITLE = "notification_title";
	private static final String KEY_TARGET = "screen_name";

	// screens in app
	private static final String TARGET_LIBRARY = "edit";
	private static final String TARGET_RECORD = "record";
	private static final String TARGET_STORE = "store";
	private static final String TARGET_EXPLORE = "explore";
	private static final String TARGET_MY_VIDEOS = "my_videos";
	private static final String TARGET_MAIN_SCREEN = "home";

	private static final boolean VERBOSE = false;
	private static final String TAG = PushNotificationParser.class.getSimpleName();
	/**
	 * Reads the notification type from the push notification data
	 *
	 * @param bundle push notification data
	 * @return the notification type, or {@link #TYPE_OPEN_APP_SCREEN} if none is given
	 */
	public static String getNotificationType(Bundle bundle) {
		return bundle.getString(KEY_NOTIFICATION_TYPE, TYPE_OPEN_APP_SCREEN);
	}

	/**
	 * Builds the tap action for a recommended video: LibraryActivity with its declared parent
	 * activities beneath it, so Back leads to a parent instead of out of the app. With no
	 * recommended_video_url, the library opens at tab index 2.
	 */
	public static PendingIntent getOpenRecommendedVideoIntent(Context context, Bundle extra) {
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		Intent newIntent;
		try {
			stackBuilder.addParentStack(LibraryActivity.class);
			newIntent = new Intent(context, LibraryActivity.class);
			newIntent.putExtra("parent_context", "main_screen");
			newIntent.putExtra("update_movie", false);
			if (extra.containsKey(KEY_RECOMMENDED_VIDEO_URL)) {
				newIntent.putExtra(KEY_RECOMMENDED_VIDEO_URL, extra.getString(KEY_RECOMMENDED_VIDEO_URL, null));
			} else {
				newIntent.putExtra(KEY_LIBRARY_TAB_ID, 2);
			}
			// Static application state is reset when the intent is built, not when it is tapped.
			DZDazzleApplication.setLibraryAnimationStatus(true);
			DZDazzleApplication.setLibraryCount(0);

		} catch (InvalidParameterException e) {
			// The fallback opens the library with no back stack and no extras.
			return PendingIntent.getActivity(context, MIX_PANEL_NOTIFICATION_ID, new Intent(context, LibraryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		newIntent.putExtra("Launch Source", true);
		stackBuilder.addNextIntent(newIntent);

		// FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with this request
		// code, so tapping an older notification opens the newest video URL.
		return stackBuilder.getPendingIntent(MIX_PANEL_NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * The screen a message of type {@link #TYPE_OPEN_APP_SCREEN} names in screen_name: the gallery
	 * (edit), the recorder (record), the store or My videos; home for home and for any screen the
	 * app does not have.
	 */
	public static PendingIntent getOpenAppScreenIntent(Context context, Bundle extra) {
		// Traced: "store" gives DZStoreActivity; "explore" matches none of the branches and gives
		// DZMainActivity; a missing screen_name defaults to "home" and gives DZMainActivity.
		String target = extra.getString(KEY_TARGET, TARGET_MAIN_SCREEN);
		Class<?> screen = TARGET_LIBRARY.equals(target) ? LibraryActivity.class
				: TARGET_RECORD.equals(target) ? DZVideoEditingActivity.class
				: TARGET_STORE.equals(target) ? DZStoreActivity.class
				: TARGET_MY_VIDEOS.equals(target) ? DZMyVideosActivity.class : DZMainActivity.class;
		Intent intent = new Intent(context, screen);
		intent.putExtra("Launch Source", true);
		// Every screen target shares request code 10, so a newer notification's target replaces
		// the extras of an older one still shown.
		return PendingIntent.getActivity(context, PUSH_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Reads a static int field by name from the given class. Any failure, such as an unknown name
	 * or a non-int field, is printed and gives -1.
	 */
	static int getResId(String resName, Class<?> c) {

		try {
			Field idField = c.getDeclaredField(resName);
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Sends a complete sample message with no package set, so any receiver registered for this
	 * action gets it.
	 */
	public static void showNotification(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra(KEY_NOTIFICATION_TYPE, PushNotificationParser.TYPE_OPEN_RECOMMENDED_VIDEO);
		intent.putExtra(KEY_RECOMMENDED_VIDEO_URL, "002.mp4");
		intent.putExtra(KEY_ICON_LARGE, "vizmato_app_icon");
		intent.putExtra(KEY_POSITIVE_ACTION_NAME, "I'm in");
		intent.putExtra(KEY_NEGATIVE_ACTION_NAME, "later may be");
		// Reuses the large-icon key, so this value replaces the earlier one.
		intent.putExtra(KEY_ICON_LARGE, "boom");
		intent.putExtra(KEY_ICON_WHITE, "notif_icon");
		intent.putExtra(KEY_COLOR, "#0000ff");
		intent.putExtra(KEY_BACKGROUND_IMAGE, "http://cdn.example/notifications/Notification_1024x512_01.jpg");
		intent.putExtra(KEY_TARGET, "my_videos");
		intent.putExtra(KEY_TITLE, "Example App");
		intent.putExtra(KEY_CONTENT, "Add some Magic to some of our NEW handpicked videos! Visit the Recommended videos section in our App!");
		context.sendBroadcast(intent);
	}

	/**
	 * Plain holder read straight from a message bundle; any key that is absent gets the default
	 * set below.
	 */
	public static final class NotificationData {

		public String positiveActionName;
		public String negativeActionName;
		public String notificationTitle;
		public String notificationContent;
		/**
		 * -1 means the icon name was absent or matched no field in AppIconResources.
		 */
		public int whiteIcon = -1;
		public int largeIcon = -1;
		public int notificationIcon = -1;
		public int color;
		private String mNotificationType;
		private String mBannerImageUrl;

		public NotificationData(Context context, Bundle bundle) {
			mNotificationType = bundle.getString(KEY_NOTIFICATION_TYPE, TYPE_OPEN_APP_SCREEN);

			// Falls back to the app name when the message has no title.
			notificationTitle = bundle.getString(KEY_TITLE, context.getResources().getString(R.string.app_name));
			notificationContent = bundle.getString(KEY_CONTENT, null);

			String iconName = bundle.getString(KEY_ICON, null);
			String largeIconName = bundle.getString(KEY_ICON_LARGE, null);
			String whiteIconName = bundle.getString(KEY_ICON_WHITE, null);
			String colorHex = bundle.getString(KEY_COLOR, null);

			// Starts with the accent color and keeps it when mp_color is missing or unparsable.
			// For "#0000ff", parseColor gives opaque blue, 0xFF0000FF.
			color = context.getResources().getColor(R.color.app_accent_pink); //default color
			if (colorHex != null) {
				try {
					color = Color.parseColor(colorHex);
				} catch (IllegalArgumentException e) {
					// invalid color, keep the default
				}
			}

			if (iconName != null) {
				notificationIcon = getResId(iconName, AppIconResources.class);
			}

			if (largeIconName != null) {
				largeIcon = getResId(largeIconName, AppIconResources.class);
			}

			if (whiteIconName != null) {
				whiteIcon = getResId(whiteIconName, AppIconResources.class);
			}

			// Only the small icon gets a fallback drawable; largeIcon and whiteIcon can stay -1,
			// and callers must check for that.
			if (notificationIcon == -1) {
				notificationIcon = R.drawable.notif_icon;
			}

			// Null when the message has no background_image, so callers must handle a null banner
			// URL.
			mBannerImageUrl = bundle.getString(KEY_BACKGROUND_IMAGE, null);

			// Labels for the two action buttons; either is null when the message leaves it out.
			positiveActionName = bundle.getString(KEY_POSITIVE_ACTION_NAME, null);
			negativeActionName = bundle.getString(KEY_NEGATIVE_ACTION_NAME, null);
		}

		public String getBannerImageUrl() {
			return mBannerImageUrl;
		}

		public String getNotificationType() {
			return mNotificationType;
		}
	}
}
