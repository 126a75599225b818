/*
 * Runnable that, each time it runs, switches the held activity into text editing mode.
 */
package com.ixverio.maker.creators.tube.activity;

class ChangeToTextModeRunnable implements Runnable {
    final DZEditActivity activity;

    ChangeToTextModeRunnable(DZEditActivity activityParam){
        activity = activityParam;
    }

    @Override
    public void run() {
        activity.changeMode(EditMode.TEXT);
    }
}
