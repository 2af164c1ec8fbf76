// Stand-in for android.support.v7.preference.PreferenceManager (support library 28): the default
// shared preferences (framework android.preference.PreferenceManager) and the inflation of the
// app's preferences XML. The app's call has its XML id folded away, so the XML is found by its
// name: res/xml/preferences.xml of the context's package.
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
    public PreferenceScreen c;

    PreferenceManager() {
    }

    /** getDefaultSharedPreferences */
    public static SharedPreferences a(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** inflateFromResource of res/xml/preferences.xml, merged into root when root is not null. */
    public PreferenceScreen a(Context context, PreferenceScreen root) {
        int id = context.getResources().getIdentifier("preferences", "xml", context.getPackageName());
        PreferenceScreen screen = root != null ? root : new PreferenceScreen();
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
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
