/*
 * A Gson deserializer that tries each pattern in order, first in the default locale and then in
 * Locale.US so English month names and AM/PM markers still parse. When nothing matches, it returns
 * the current time.
 */
package app.util2;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer
        implements JsonDeserializer<Date>
{

    /**
     * The full timestamp pattern precedes the date-only one because parse reads only a prefix. The
     * date-only pattern would accept a full timestamp and drop its time.
     */
    private static final String[] patterns = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MMM d, y hh:mm:ss a",
    };

    @Override
    public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context)
    {
        String datetimeString = element.getAsString();
        for (String format : patterns) {
            try {
                return new SimpleDateFormat(format, Locale.getDefault()).parse(datetimeString);
            } catch (ParseException e) {
                // try the next pattern
            }
        }

        for (String format : patterns) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(datetimeString);
            } catch (ParseException e) {
                // try the next pattern
            }
        }

        return new Date();
    }

}
