package b.a.a.a.a.c;

import android.os.AsyncTask;

/**
 * Stands in for the obfuscated background-task base class of an outside library that the splash
 * screen's ResourceExtractionTask extends; it behaves as android.os.AsyncTask.
 */
public abstract class a_2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
