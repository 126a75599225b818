/*
 * Package-private class that declares no fields or methods.
 */
package com.ixverio.maker.creators.tube.download;

class DownloadUtils {
}
