/*
 * Base for background tasks. AsyncTask runs doInBackground off the UI thread and then
 * onPostExecute on it. There the task hands itself to the assistant given at construction, so one
 * assistant can tell several tasks apart by type.
 */
package com.ixtenia.limoanywherenew.logic;

import android.os.AsyncTask;

/** Background task that tells its assistant when it has finished. */
public abstract class CustomAsyncTask extends AsyncTask<Void, Void, Void> {
    private CustomAsyncTaskAssistant assistant;

    public CustomAsyncTask(CustomAsyncTaskAssistant assistant) { this.assistant = assistant; }

    @Override
    protected Void doInBackground(Void... params) { return null; }

    @Override
    protected void onPostExecute(Void result) { assistant.onTaskFinished(this); }
}
