/*
 * Runs MainActivity once under Robolectric from a properties text and returns what the screen
 * shows. It starts the stub server and wipes the settings and database. It then sorts keys by
 * prefix into preferences, SQL statements and Intent extras, and runs the SQL in numeric order.
 * Finally it builds the activity and pumps the main looper until the task has finished. launch
 * reads the properties from the file named by the system property input and prints the result.
 */
package com.ixtenia.limoanywherenew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixtenia.limoanywherenew.db.DbManager;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host, see README. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        System.out.println(run(new String(Files.readAllBytes(Paths.get(System.getProperty("input"))), "UTF-8")));
    }

    public static String run(String properties) throws Exception {
        Properties input = new Properties();
        input.load(new StringReader(properties));
        // Reflection is needed because a class in the unnamed package cannot be imported from a
        // named one. main starts the server only on its first call, so later runs reuse it.
        Class.forName("StubServer").getMethod("main", String[].class).invoke(null, (Object) null);
        Application app = RuntimeEnvironment.getApplication();
        // Each run starts on new settings and a new database.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putString("maps_url", "http://localhost:8089");
        // Closing and clearing the singleton before deleting the file makes the next getInstance
        // open a new helper on a new file, instead of keeping the old connection.
        Field db = DbManager.class.getDeclaredField("instance");
        db.setAccessible(true);
        DbManager.getInstance(app).close();
        db.set(null, null);
        app.deleteDatabase("limo.db");
        Intent intent = new Intent(app, MainActivity.class);
        TreeMap<Integer, String> sql = new TreeMap<>();
        for (String key : input.stringPropertyNames()) {
            // Takes the part after the first dot: "pref.max_allowed_price" gives
            // "max_allowed_price", and "sql.3" gives "3".
            String name = key.substring(key.indexOf('.') + 1);
            String value = input.getProperty(key);
            // Only true and false become booleans. Numbers stay strings, the form that
            // PrefsManager parses.
            if (key.startsWith("pref.") && value.matches("true|false")) {
                prefs.putBoolean(name, Boolean.parseBoolean(value));
            } else if (key.startsWith("pref.")) {
                prefs.putString(name, value);
            } else if (key.startsWith("sql.")) {
                // Integer keys put sql.2 before sql.10, which string order would not.
                sql.put(Integer.valueOf(name), value);
            } else if (key.startsWith("extra.")) {
                intent.putExtra(name, value);
            }
        }
        prefs.commit();
        for (String statement : sql.values()) {
            DbManager.getInstance(app).getWritableDatabase().execSQL(statement);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // AsyncTask posts its finish to the main looper, and idling runs it. The status reads
        // FINISHED only after onPostExecute has set the text.
        while (activity.task.getStatus() != AsyncTask.Status.FINISHED) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity.textView.getText().toString();
    }
}
