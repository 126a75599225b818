package com.ixverio.maker.creators.tube.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

public class ResultForwarder extends ResultReceiver {
    private ResultListener listener;
    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     */
    public ResultForwarder(Handler handler) {
        super(handler);
    }


    public void setListener(ResultListener listener){
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.e("notification","onReceiveResult: " );
        if(listener!=null){
            listener.onReceiveResult(resultCode,resultData);
        }
    }
}
