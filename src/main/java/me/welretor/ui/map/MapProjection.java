/*
 * Converts booth pixel positions on a map image into LatLng points. Coordinates on a 1000-unit
 * grid are scaled to the tile size and adjusted with originX and originY. Longitude then follows
 * linearly, and latitude comes from the inverse Mercator formula.
 */
package me.welretor.ui.map;

import com.google.android.gms.maps.model.LatLng;

public class MapProjection {
    private double originX;
    private double originY;
    private TileConfig scale;
    private final double xScale;
    private final double yScale;

    public MapProjection(double originX, double originY, TileConfig scale) {
        this.originX = originX;
        this.originY = originY;
        this.scale = scale;

        xScale = scale.getTileSize() / 360.0;
        yScale = scale.getTileSize() / (2.0 * Math.PI);
    }

    public LatLng projectBooth(MapBooth booth) {
        double x = booth.left + (booth.width / 2.0);
        double y = booth.top + (booth.height / 2.0);
        return project(x, y);
    }

    public LatLng project(double pixelX, double pixelY) {

        // A 1000-unit grid maps onto one tile: with a tile size of 256, x = 500 becomes 128.
        double scale_x = (pixelX * scale.getTileSize() / 1000.0);
        double scale_y = (pixelY * scale.getTileSize() / 1000.0);

        return unproject(scale_x, scale_y);
    }

    public LatLng unproject(double worldX, double worldY) {
        double lng = (worldX / originX - originY) / xScale;
        // A value of 0 here gives 2·atan(e^0) − π/2 = 2·π/4 − π/2 = 0, so latitude 0.
        double lat = (worldY / originX - originY) / -yScale;

        // inverse Mercator projection
        lat = MapProjection.toDegrees(2.0 * Math.atan(Math.exp(lat)) - (Math.PI / 2.0));

        LatLng location = new LatLng(lat, lng);
        return location;
    }

    public static double toDegrees(double radians) {
        return radians / (Math.PI / 180);
    }
}
