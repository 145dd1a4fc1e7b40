/*
 * Hosts the about screen: inflates a layout holding a container, puts a NewAboutFragment into it
 * on first creation, and enables the action bar's up arrow.
 */
package me.pelvivio.kirovbus.activities;

import android.os.Bundle;

import android.support.v7.app.AppCompatActivity;

import me.pelvivio.kirovbus.R;
import me.pelvivio.kirovbus.fragments.NewAboutFragment;

public class NewAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_about_activity);
        // Skipped when state is restored, because the fragment manager brings back the fragment it
        // already held.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, NewAboutFragment.newInstance())
                    .commitNow();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
