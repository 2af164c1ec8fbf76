// Stand-in for android.support.v7.preference.ListPreference (support library 28): a preference
// holding one of a list of values; a click opens the framework's single-choice AlertDialog and the
// chosen value is stored in the default shared preferences.
package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import java.util.Arrays;

public class ListPreference extends Preference {
    private final CharSequence[] entries;
    private final CharSequence[] entryValues;
    private String value;

    ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        entries = context.getResources().getTextArray(
                attrs.getAttributeResourceValue(ANDROID_NS, "entries", 0));
        entryValues = context.getResources().getTextArray(
                attrs.getAttributeResourceValue(ANDROID_NS, "entryValues", 0));
        CharSequence def = text(context, attrs, "defaultValue");
        value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, def == null ? null : def.toString());
    }

    /** The entry shown for the current value, or null. */
    public CharSequence getEntry() {
        int index = indexOfValue();
        return index >= 0 ? entries[index] : null;
    }

    private int indexOfValue() {
        return Arrays.asList(entryValues).indexOf(value);
    }

    @Override
    void onClick() {
        new AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(entries, indexOfValue(), (dialog, which) -> {
                dialog.dismiss();
                setValue(entryValues[which].toString());
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private void setValue(String newValue) {
        value = newValue;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, newValue).apply();
        if (parent != null)
            parent.notifyChanged();
    }
}
