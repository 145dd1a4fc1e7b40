/*
 * Exercises MainActivity's drawer and route spinner together with SettingsManager state. Tests
 * cover favourite stars, the traffic layer and the city setting, and also the about screen, saving
 * the last route and the back key. Drawer items are triggered through the navigation menu, and
 * started activities are read from the Robolectric shadow and then built with that intent.
 * Settings are checked both through SettingsManager and by starting a second MainActivity within
 * the same test, which keeps the stored values.
 */
package me.pelvivio.kirovbus;

import android.app.Application;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.pelvivio.kirovbus.activities.MainActivity;
import me.pelvivio.kirovbus.activities.NewAboutActivity;
import me.pelvivio.kirovbus.activities.SettingsActivity;
import me.pelvivio.kirovbus.fragments.NewAboutFragment;
import me.pelvivio.kirovbus.providers.CdsVyatkaUtil;
import me.pelvivio.kirovbus.views.RouteSpinnerValue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest extends Harness {
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsManager settings;

    @Before
    public void takeSettings() {
        // JUnit runs Harness.resetApp before this, so getInstance returns a fresh SettingsManager
        // bound to this test's application.
        settings = SettingsManager.getInstance(app);
    }

    private MainActivity start() throws Exception {
        return startMain(new Intent(app, MainActivity.class)).get();
    }

    private static Intent pickInDrawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static RouteSpinnerValue route(MainActivity activity, int position) {
        return (RouteSpinnerValue) ((Spinner) activity.findViewById(R.id.routes_dd_spinner)).getAdapter().getItem(position);
    }

    private static ImageView star(MainActivity activity, int position) {
        Spinner spinner = activity.findViewById(R.id.routes_dd_spinner);
        // Each call builds a new drop-down row with no view to reuse, so a star read after a click
        // reflects the adapter's current state.
        return spinner.getAdapter().getDropDownView(position, null, spinner).findViewById(R.id.icon);
    }

    @Test
    public void starTogglesAFavouriteThatMovesToTheTopWithAFilledStar() throws Exception {
        MainActivity activity = start();
        assertEquals("1002", route(activity, 1).getCode());
        // Starring row 1 (route 1002) stores it as a favourite and moves it to row 0.
        star(activity, 1).performClick();

        assertEquals(Collections.singleton("1002"), settings.getFavoriteRoutes());
        assertEquals("1002", route(activity, 0).getCode());
        assertTrue(route(activity, 0).getFavorite());
        assertEquals(R.drawable.ic_star_filled, shadowOf(star(activity, 0).getDrawable()).getCreatedFromResId());
        // Reordering the list leaves the selected route at 1001.
        assertEquals("1001", selectedRoute(activity).getCode());

        // Unstarring moves 1002 back to row 1 with an empty star.
        star(activity, 0).performClick();
        assertTrue(settings.getFavoriteRoutes().isEmpty());
        assertEquals("1002", route(activity, 1).getCode());
        assertEquals(R.drawable.ic_star_empty, shadowOf(star(activity, 1).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void trafficItemTogglesTheLayerAndTheChoiceIsAppliedAtTheNextStart() throws Exception {
        MainActivity activity = start();
        GoogleMap map = mapOf(activity);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertFalse(map.isTrafficEnabled());

        // The item toggles the map layer, its checked mark and the stored setting together.
        pickInDrawer(activity, R.id.nav_traffic_layer);
        assertTrue(map.isTrafficEnabled());
        assertTrue(menu.findItem(R.id.nav_traffic_layer).isChecked());
        assertTrue(settings.getTrafficLayer());

        // A second start in the same test keeps the stored setting, so the layer and the check
        // come back on.
        MainActivity next = start();
        assertTrue(mapOf(next).isTrafficEnabled());
        assertTrue(((NavigationView) next.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_traffic_layer).isChecked());

        pickInDrawer(next, R.id.nav_traffic_layer);
        assertFalse(mapOf(next).isTrafficEnabled());
        assertFalse(settings.getTrafficLayer());
    }

    @Test
    public void chosenCityGivesItsRoutesOnTheMainScreen() throws Exception {
        // 5001 is stored as the last route; it is not among the second city's routes checked
        // below.
        settings.setLastUsedRouteCode("5001");
        ActivityController<MainActivity> controller = startMain(new Intent(app, MainActivity.class));
        // Waits until the route list fetched from the server holds six routes before the city is
        // changed.
        waitFor("the server's route list", () -> CdsVyatkaUtil.getInstance(app).getRouteList().size() == 6);

        Intent intent = pickInDrawer(controller.get(), R.id.nav_menu_settings);
        assertEquals(SettingsActivity.GeneralPreferenceFragment.class.getName(),
                intent.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        // MainActivity opens settings on the one fragment, with no header list.
        assertTrue(intent.getBooleanExtra(PreferenceActivity.EXTRA_NO_HEADERS, false));
        // Pausing before the change makes the later resume reload routes for the new city.
        controller.pause();
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settingsScreen.getFragmentManager().getFragments().get(0);
        ListPreference city = (ListPreference) fragment.findPreference("active_city");
        assertArrayEquals(new CharSequence[]{"Киров", "Сыктывкар"}, city.getEntries());
        // The value is the city id as a string, stored under active_city.
        city.setValue("2");

        controller.resume();
        Spinner spinner = controller.get().findViewById(R.id.routes_dd_spinner);
        SpinnerAdapter adapter = spinner.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(adapter.getItem(i).toString());
        }
        // After resume only the second city's two routes remain.
        assertEquals(Arrays.asList("1 авт.", "3 авт."), labels);
        // The stored route 5001 is missing from the new city, which is expected to raise this
        // toast.
        assertEquals(app.getString(R.string.no_route_in_city), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutItemOpensTheAboutScreenWithUp() throws Exception {
        Intent intent = pickInDrawer(start(), R.id.nav_menu_about);
        NewAboutActivity about = Robolectric.buildActivity(NewAboutActivity.class, intent).setup().get();
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewAboutFragment);
        // The about screen shows an up arrow.
        assertTrue((about.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Up leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), about.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void leavingSavesTheRouteWhichTheNextStartSelectsUnlessTheIntentGivesOne() throws Exception {
        ActivityController<MainActivity> controller = startMain(new Intent(app, MainActivity.class));
        ((Spinner) controller.get().findViewById(R.id.routes_dd_spinner)).setSelection(1);
        waitFor("the selection", () -> "1002".equals(selectedRoute(controller.get()).getCode()));
        // Pausing and stopping is what stores the current route.
        controller.pause().stop();
        assertEquals("1002", settings.getLastUsedRouteCode());

        // A start without extras selects the stored route 1002.
        assertEquals("1002", selectedRoute(start()).getCode());
        Intent withCode = new Intent(app, MainActivity.class).putExtra("code", "5001");
        // A "code" extra in the intent takes precedence over the stored route.
        assertEquals("5001", selectedRoute(startMain(withCode).get()).getCode());
    }

    @Test
    public void backClosesAnOpenDrawerAndOtherwiseLeaves() throws Exception {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        activity.onBackPressed();
        // The drawer slides as it is drawn, which the host does not do by itself.
        waitFor("the drawer to close", () -> {
            // Calling computeScroll moves the drawer along its slide.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // The first back press only closes the drawer.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With the drawer closed, back either finishes the activity or moves the task to the back.
        assertTrue(activity.isFinishing() || shadowOf(activity).isTaskMovedToBack());
    }
}
