/*
 * Checks MainActivity's first start with stored settings and no network. A favourite and a last
 * used route are saved through SettingsManager, and the active network is cleared before the
 * activity starts. The test then reads the spinner labels and selection, the toast, the last
 * permission request and the map's zoom controls.
 */
package me.pelvivio.kirovbus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.pelvivio.kirovbus.activities.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Harness {

    /**
     * Collects each item's toString, which for RouteSpinnerValue is its label.
     */
    private static List<String> labels(MainActivity activity) {
        SpinnerAdapter adapter = ((Spinner) activity.findViewById(R.id.routes_dd_spinner)).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(adapter.getItem(i).toString());
        }
        return labels;
    }

    @Test
    public void mainScreenStartsWithTheCitysRoutesFavouritesFirstAndTheStoredRoute() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsManager settings = SettingsManager.getInstance(context);
        settings.addFavoriteRoute("5003");
        settings.setLastUsedRouteCode("3104");
        // This is set before startMain so the start-up network check already sees no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity activity = startMain(new Intent(context, MainActivity.class)).get();

        List<String> labels = labels(activity);
        // 52 rows, against the six routes the server sample holds in ScreenJobsTest, means this
        // list does not come from the server reply.
        assertEquals(52, labels.size());
        assertFalse(labels.contains("102 авт."));
        // The one favourite, 5003, is expected first as "3 тролл.", ahead of the other routes in
        // their usual order.
        assertEquals(Arrays.asList("3 тролл.", "1 авт.", "2 авт."), labels.subList(0, 3));
        assertTrue(labels.contains("101 (пригородный)"));
        // The stored route 3104 is selected even though it is not at the top of the list.
        assertEquals("3104", selectedRoute(activity).getCode());
        assertEquals(context.getString(R.string.no_internet_available), ShadowToast.getTextOfLatestToast());
        // Only fine location is expected in the most recent permission request.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        GoogleMap map = mapOf(activity);
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
    }
}
