// Stand-in for android.support.v7.preference.Preference (support library 28): one setting read
// from the preferences XML, shown as a row with its title and summary.
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    final Context context;
    final String key;
    final CharSequence title;
    CharSequence summary;
    /** The screen that shows this preference; null once detached. */
    PreferenceScreen parent;

    Preference(Context context, AttributeSet attrs) {
        this.context = context;
        CharSequence k = text(context, attrs, "key");
        key = k == null ? null : k.toString();
        title = text(context, attrs, "title");
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        if (parent != null)
            parent.notifyChanged();
    }

    /** The row was clicked. */
    void onClick() {
    }

    /** An android: attribute as text: a resource it points at, or its literal value. */
    static CharSequence text(Context context, AttributeSet attrs, String name) {
        int id = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
        return id != 0 ? context.getText(id) : attrs.getAttributeValue(ANDROID_NS, name);
    }
}
