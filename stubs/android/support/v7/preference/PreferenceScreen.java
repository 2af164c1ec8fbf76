// Stand-in for android.support.v7.preference.PreferenceScreen (support library 28): the root of the
// preferences XML; shows its preferences as rows of a framework ListView.
package android.support.v7.preference;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public final class PreferenceScreen {
    private final List<Preference> preferences = new ArrayList<>();
    private BaseAdapter adapter;

    void add(Preference preference) {
        preference.parent = this;
        preferences.add(preference);
    }

    public Preference findPreference(CharSequence key) {
        for (Preference preference : preferences) {
            if (preference.key != null && preference.key.contentEquals(key))
                return preference;
        }
        return null;
    }

    /** The screen is no longer shown; its preferences stop refreshing the list. */
    public void onDetached() {
        for (Preference preference : preferences)
            preference.parent = null;
        adapter = null;
    }

    void bind(ListView list) {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return preferences.size();
            }

            @Override
            public Preference getItem(int position) {
                return preferences.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Rows show only title and summary in the framework two-line item, without the
                // support library's icon and widget areas.
                if (row == null)
                    row = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
                Preference preference = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(preference.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(preference.summary);
                return row;
            }
        };
        list.setAdapter(adapter);
        // Clicks go straight to onClick, with no enabled check or click listener first, unlike the
        // support library.
        list.setOnItemClickListener((parent, view, position, id) -> preferences.get(position).onClick());
    }

    void notifyChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
