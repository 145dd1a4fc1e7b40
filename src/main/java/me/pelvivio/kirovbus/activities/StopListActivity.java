/*
 * Shows arrival predictions for the stop codes that MainActivity passes in the "stopCodes" extra.
 * onCreate asks DataProvider for predictions in the active city, and the result comes back through
 * onStopPrediction. That callback fills StopPredictFragment and uses the caption as the toolbar
 * title. The other callbacks are left empty.
 */
package me.pelvivio.kirovbus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

import me.pelvivio.kirovbus.DataProvider;
import me.pelvivio.kirovbus.R;
import me.pelvivio.kirovbus.SettingsManager;
import me.pelvivio.kirovbus.fragments.StopPredictFragment;
import me.pelvivio.kirovbus.interfaces.BusServiceInterface;
import me.pelvivio.kirovbus.models.PtStop;
import me.pelvivio.kirovbus.models.SchemeRoute;
import me.pelvivio.kirovbus.models.StopPredict;
import me.pelvivio.kirovbus.models.VehicleLoc;

public class StopListActivity extends AppCompatActivity implements BusServiceInterface {

    private DataProvider dataProvider;
    private String[] stopCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Set by MainActivity.onStopSelected; the prediction request below needs this array to be
        // non-null.
        stopCodes = intent.getStringArrayExtra("stopCodes");

        // The layout is set before the request so the R.id.mylistfrag fragment can be found when
        // onStopPrediction runs.
        setContentView(R.layout.activity_stop_list);
        dataProvider = new DataProvider(getApplicationContext(), this);

        dataProvider.getStopPrediction(Arrays.asList(stopCodes), SettingsManager.getInstance(getApplicationContext()).getActiveCityId(getApplicationContext()));
    }

    @Override
    public void onStopPrediction(StopPredict stopPredict) {
        StopPredictFragment fragment = (StopPredictFragment)
                getSupportFragmentManager().findFragmentById(R.id.mylistfrag);
        // If the fragment is missing, only the title is updated.
        if (fragment != null) {
            fragment.setData(stopPredict.getPredictions());
        }

        // The default title stays when the caption is null or empty.
        if (stopPredict.getCaption() != null && !stopPredict.getCaption().isEmpty()) {
            getSupportActionBar().setTitle(stopPredict.getCaption());
        }
    }

    @Override
    public void onBusStops(List<PtStop> ptStopList) {
        // do nothing in StopListActivity
    }

    @Override
    public void onRouteLines(SchemeRoute schemeRoute) {
        // do nothing in StopListActivity
    }

    @Override
    public void onRouteBusList(List<VehicleLoc> vehicleLocList) {
        // do nothing in StopListActivity
    }
}
