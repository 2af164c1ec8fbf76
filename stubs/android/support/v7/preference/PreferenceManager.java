// Stand-in for android.support.v7.preference.PreferenceManager (support library 28): the default
// shared preferences (framework android.preference.PreferenceManager) and the inflation of the
// app's preferences XML.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.view.InflateException;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferenceManager {
    /** The preference screen shown. */
    public PreferenceScreen preferenceScreen;

    PreferenceManager() {
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Inflates the preferences XML resId, merged into rootPreferences when that is not null. */
    public PreferenceScreen inflateFromResource(Context context, int resId, PreferenceScreen rootPreferences) {
        PreferenceScreen screen = rootPreferences != null ? rootPreferences : new PreferenceScreen();
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || "PreferenceScreen".equals(parser.getName()))
                    continue;
                screen.add("ListPreference".equals(parser.getName())
                    ? new ListPreference(context, parser) : new Preference(context, parser));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new InflateException(e);
        }
        return screen;
    }
}
