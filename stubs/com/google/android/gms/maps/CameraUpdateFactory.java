// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.CameraUpdateFactory: camera moves to a
// position, to a point at a zoom, or to fit a box in the map view. Written from BaseMapFragment, BoothMapFragment and
// WayfindingMapFragment.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, widthPx, heightPx, density) -> cameraPosition);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, widthPx, heightPx, density) ->
                new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /**
     * Centres the box and takes the largest zoom at which it fits in the view less padding (pixels) on each side;
     * the camera is turned north-up and flat, as the real map does for this move.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, widthPx, heightPx, density) -> {
            double west = GoogleMap.worldX(bounds.southwest.longitude, 0);
            double east = GoogleMap.worldX(bounds.northeast.longitude, 0);
            if (east < west) {
                east += GoogleMap.worldX(180.0, 0) - GoogleMap.worldX(-180.0, 0);
            }
            double north = GoogleMap.worldY(bounds.northeast.latitude, 0);
            double south = GoogleMap.worldY(bounds.southwest.latitude, 0);

            double spanX = east - west;
            double spanY = south - north;
            double availableX = Math.max(1.0, (widthPx - 2.0 * padding) / density);
            double availableY = Math.max(1.0, (heightPx - 2.0 * padding) / density);
            double zoomX = spanX > 0 ? log2(availableX / spanX) : Double.MAX_VALUE;
            double zoomY = spanY > 0 ? log2(availableY / spanY) : Double.MAX_VALUE;
            float zoom = (float) Math.min(zoomX, zoomY);

            LatLng center = new LatLng(GoogleMap.latitudeAt((north + south) / 2.0, 0),
                    GoogleMap.longitudeAt((west + east) / 2.0, 0));
            return new CameraPosition(center, zoom, 0f, 0f);
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
