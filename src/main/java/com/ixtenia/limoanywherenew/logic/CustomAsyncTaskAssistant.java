/*
 * Receives finished tasks; it is called on the UI thread with the task itself.
 */
package com.ixtenia.limoanywherenew.logic;

public interface CustomAsyncTaskAssistant {
    void onTaskFinished(CustomAsyncTask task);
}
