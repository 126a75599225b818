/*
 * Receives each result code and Bundle that ResultForwarder forwards while a listener is set.
 */
package com.ixverio.maker.creators.tube.services;

import android.os.Bundle;

public interface ResultListener {
    void onReceiveResult(int resultCode,
                         Bundle resultData);
}
