/*
 * Writes a debug message to the Android log in pieces of 2001 minus the tag length characters,
 * e.g. 1998 characters per piece for a three-letter tag.
 */
package app.util2;

public class Logger {
    public static void LogD(String TAG, String s) {
        int LogPos = 2001 - TAG.length();
        while (s.length() > LogPos) {
            android.util.Log.d(TAG, s.substring(0,LogPos));
            s = s.substring(LogPos);
        }
        android.util.Log.d(TAG, s);
    }
}
