/*
 * Callbacks for user actions on the map; MapControllerGoogle reports zoom changes and selected
 * stop codes through it.
 */
package me.pelvivio.kirovbus.interfaces;

import java.util.List;

public interface UserControlInterface {
    public void onRouteNumChanged(String newRouteNum);
    public void onStopSelected(List<String> stopCodes);
    public void onToggleRouteFavorite(String code);
    public void onZoomChanged(float newZoom);
    public void onLocationChanged();
}
