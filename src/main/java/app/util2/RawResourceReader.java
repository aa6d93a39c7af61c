package app.util2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A helper class to read raw resources file to string.
 */
public class RawResourceReader {

  /**
   * read raw resources file to string
   * @param context to context
   * @param resourceId resource id
   * @return the text string
   */
  public static String readFileFromRaw(final Context context, final int resourceId) {
    final StringBuilder body = new StringBuilder();

    try {
      InputStream inputStream = context.getResources().openRawResource(resourceId);
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
      String nextLine;

      while ((nextLine = bufferedReader.readLine()) != null) {
        body.append(nextLine);
      }

      inputStream.close();
    } catch (IOException e) {
    }

    return body.toString();
  }
}
