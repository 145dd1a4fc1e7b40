/*
 * Shows the app's settings as one list preference built at run time from SettingsManager's city
 * list, where each entry shows a city name and stores that city's id as a string under
 * active_city. isValidFragment admits only GeneralPreferenceFragment by its full class name, so an
 * intent naming any other fragment is refused.
 */
package me.pelvivio.kirovbus.activities;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import java.util.List;

import me.pelvivio.kirovbus.R;
import me.pelvivio.kirovbus.SettingsManager;
import me.pelvivio.kirovbus.models.City;

/**
 * App settings. MainActivity opens it straight on GeneralPreferenceFragment, without headers.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * The city list, stored under active_city in the default preferences, where
     * SettingsManager.getActiveCityId reads it.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            List<City> cities = SettingsManager.getInstance(getActivity()).getCityList(getActivity());
            String[] names = new String[cities.size()];
            String[] ids = new String[cities.size()];
            // names and ids are filled at the same index, so ListPreference pairs entry i with
            // value i and a chosen name always stores its own city's id.
            for (int i = 0; i < cities.size(); i++) {
                names[i] = cities.get(i).getName();
                ids[i] = cities.get(i).getId().toString();
            }

            ListPreference city = new ListPreference(getActivity());
            city.setKey("active_city");
            city.setTitle(R.string.city);
            city.setDialogTitle(R.string.city);
            // ListPreference fills %s with the current entry, so with ids {"1","2"} a stored "2"
            // shows names[1] as the summary.
            city.setSummary("%s");
            city.setEntries(names);
            city.setEntryValues(ids);
            // The default is a string like the entry values, so it only matches a city whose id
            // prints as 1.
            city.setDefaultValue("1");

            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            screen.addPreference(city);
            setPreferenceScreen(screen);
        }
    }
}
