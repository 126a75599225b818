/*
 * Declares a package-private class that has no members.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

class WheelUtils {
}
