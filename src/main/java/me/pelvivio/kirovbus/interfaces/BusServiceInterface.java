/*
 * Callbacks that deliver bus service results: vehicle positions for a route, a route's line
 * geometry, its stops, and arrival predictions for a stop.
 */
package me.pelvivio.kirovbus.interfaces;

import java.util.List;

import me.pelvivio.kirovbus.models.PtStop;
import me.pelvivio.kirovbus.models.SchemeRoute;
import me.pelvivio.kirovbus.models.StopPredict;
import me.pelvivio.kirovbus.models.VehicleLoc;

public interface BusServiceInterface {
    public void onRouteBusList(List<VehicleLoc> list);
    public void onRouteLines(SchemeRoute coordList);
    public void onBusStops(List<PtStop> ptStops);
    public void onStopPrediction(StopPredict stopPredict);
}
