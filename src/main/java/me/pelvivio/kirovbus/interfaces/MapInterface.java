/*
 * Operations a map view must offer: camera placement, the my-location and traffic layers, zoom
 * buttons, and drawing a route line, stops and buses; MapControllerGoogle implements them on a
 * GoogleMap.
 */
package me.pelvivio.kirovbus.interfaces;

import java.util.List;

import me.pelvivio.kirovbus.models.PtStop;
import me.pelvivio.kirovbus.models.SchemeRoute;
import me.pelvivio.kirovbus.models.VehicleLoc;

public interface MapInterface {
    public void setPositionAndZoom(double lat, double lon, float zoom);
    public void showMyLocation(boolean show);
    public void setRoute(SchemeRoute coordList);
    public void setStops(List<PtStop> ptStops);
    public void setBusList(List<VehicleLoc> busUpdates);
    public void setZoomButtons(boolean showButtons);
    public void invalidateData();
    public void toggleTraffic(boolean show);
}
