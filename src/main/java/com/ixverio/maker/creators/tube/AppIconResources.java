package com.ixverio.maker.creators.tube;

/**
 * The drawables a push notification may name as its icons, by field name.
 */
public class AppIconResources {
    public static final int notif_icon = R.drawable.notif_icon;
    public static final int boom = R.drawable.boom;
}
