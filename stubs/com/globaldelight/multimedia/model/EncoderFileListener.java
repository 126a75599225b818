// Stands in for com.globaldelight.multimedia's encoder.EncoderFileListener / b.g (the app maker's library, not available).
package com.globaldelight.multimedia.model;

/**
 * Told by MediaEncoder when writing the file runs into trouble.
 */
public interface EncoderFileListener {
    boolean onFilterFile(String message);
}
