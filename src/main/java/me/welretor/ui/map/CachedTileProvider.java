package me.welretor.ui.map;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;
import me.welretor.util.auth.AuthProvider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CachedTileProvider implements TileProvider {

    private static final String TAG = ClassNames.getClassName(CachedTileProvider.class);
    protected OkHttpClient httpClient;
    AuthProvider requestBuilder;
    private TileConfig projection;
    private int tileHeight, tileWidth;
    private String urlPrefix;
    private int zoomLevel;
    private double tileRange;
    private final String layerName;
    private final int maxZoom;

    /**
     * Create a new tile provider that loads tiles through a cached HTTP client.
     */

    public CachedTileProvider(final int zoomLevel, final String layerName,
                              final TileConfig projection) {
        this.tileWidth = projection.getTileSize();
        this.tileHeight = projection.getTileSize();
        this.maxZoom = projection.getGridSize();
        this.zoomLevel = zoomLevel;
        this.layerName = layerName;
        this.projection = projection;

        // tileRange is half the tile count at the construction zoom, so zoom 5 gives 32 / 2 = 16
        // and x 20 wraps to 4.
        tileRange = Math.pow(2.0, this.zoomLevel) / 2.0;
        // Responses are cached on disk up to 50 MB (50 * 1024 * 1024 bytes), so repeat tile
        // requests can be served without the network.
        Cache cache = new Cache(new File(WelreTorApplication.getInstance().getCacheDir(), "tiles"), 50 * 1024 * 1024);
        httpClient = new OkHttpClient.Builder()
                .cache(cache)
                .build();
        // Dependency injection must run before getTile, since requestBuilder is only set from
        // outside this class.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }

    /**
     * format takes two %s slots, session id then layer name; this must be called before any tile
     * URL is built or the prefix is "null".
     */
    public void buildUrlPrefix(String format) {
        urlPrefix = String.format(format, SessionHolder.getInstance(WelreTorApplication.getInstance()).getSession().getId(), layerName);
    }

    /**
     * <p>
     * Build the URL based on the normalized tile coordinates that is used
     * to request the tile.
     *
     * @param x coordinate
     * @param y coordinate
     * @param zoom of tile
     * @return the tile URL that represents the X,Y coordinates for a tile, or null when out of range
     */
    public URL getTileUrl(final int x, final int y, final int zoom) {
        final TileCoord coord = normalizeCoords(x, y, zoom);
        // Only tiles inside the grid for the wrapped zoom get a URL; anything else returns null,
        // which getTile turns into NO_TILE.
        if ((coord.zoom <= maxZoom) && (coord.x <=  maxTileIndex(coord.zoom)) && (coord.y <= maxTileIndex(coord.zoom))) {
            String filename =  buildTileUrl(coord.zoom, coord.x, coord.y, projection.getTileSuffix());
            try {
                return new URL(filename);
            } catch (final MalformedURLException e) {
                Logger.error("Tile", e.getLocalizedMessage(), e);
            }
        }

        return null;
    }

    /**
     * <p>
     * Get the tile for the specified x, y coordinates at the specified zoom
     * level.
     */
    @Override
    public Tile getTile(final int x, final int y, final int zoom) {

        URL tileURL = getTileUrl(x, y, zoom);
        if (tileURL == null) {
            return NO_TILE;
        }

        ResponseBody tileResponseBody = null;
        InputStream tileIn = null;
        // a missing "_512" tile is requested again without the suffix
        while (true) {
            Tile tile = null;
            try {
                Request tileRequest = requestBuilder.buildRequest(tileURL.toString());
                Response response = httpClient.newCall(tileRequest).execute();

                tileResponseBody = response.body();
                if(response.isSuccessful()) {
                    tileIn = tileResponseBody.byteStream();
                    // The whole body is read into memory, since Tile needs the complete image
                    // bytes.
                    tile = new Tile(tileWidth, tileHeight, CachedTileProvider.readBytes(tileIn));
                } else {
                    Logger.error("Tile", "Response failed for " + tileURL);
                    if (tileURL.toString().endsWith("_512.png")) {
                        final TileCoord coord = normalizeCoords(x, y, zoom);
                        if (coord.zoom > this.maxZoom) {
                            Logger.error("Tile", "getTile zoom " + coord.zoom + " greater than max="
                                    + this.maxZoom + " returning null");
                            return NO_TILE;
                        } else {
                            Logger.debug("Tile", "getTile normalizedX= " + coord.x + " normalizedY= " + coord.y + " normalizedZoom=" + coord.zoom);
                        }

                        if (coord.x > this.maxTileIndex(coord.zoom) || coord.y > this.maxTileIndex(coord.zoom)) {
                            Logger.error("Tile", "getTile x/y out of range of max=" + this.maxTileIndex(coord.zoom)
                                    + " returning null");
                            return NO_TILE;
                        }
                        // Coordinates are normalized again here so the fallback URL uses the same
                        // wrapped zoom, x and y as the first request.
                        tileURL = new URL(buildTileUrl(coord.zoom, coord.x, coord.y, ""));
                        Logger.error("Tile", "Trying new tile " + tileURL);
                    } else {
                        Logger.error("Tile", "Could not find " + tileURL);
                        return NO_TILE;
                    }
                }
            } catch (IOException e) {
                Logger.error("Tile", "Could not read image from " + tileURL);
                return NO_TILE;
            } finally {
                if (tileIn != null) {
                    try {
                        tileIn.close();
                    } catch (IOException e) {
                        Logger.error("Tile", "Problems closing " + tileURL);
                    }
                }
                if(tileResponseBody != null) tileResponseBody.close();
            }

            if(tile != null) {
                return tile;
            }
        }
    }

    private static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = null;
        try {
            byteBuffer = new ByteArrayOutputStream();

            copyStream(inputStream, byteBuffer);

            // and then we can return your byte array.
            return byteBuffer.toByteArray();
        } finally {
            if(byteBuffer != null) byteBuffer.close();
        }
    }

    private static long copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[4096];
        long outputBytes = 0;
        int inputBytes;
        while ((inputBytes = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, inputBytes);
            outputBytes += inputBytes;
        }
        return outputBytes;
    }

    /**
     * Zoom and both axes are wrapped by modulo, so values outside the range fold back into it;
     * negative inputs stay negative.
     */
    private TileCoord normalizeCoords(int srcX, int srcY, int zoom) {
        TileCoord result = new TileCoord();
        result.zoom = wrapZoom(zoom);
        result.x = wrapTile(srcX);
        result.y = wrapTile(srcY);
        return result;
    }

    /**
     * <p>
     * This method converts the zoom level into the pow maximum index for
     * that zoom level. For example a zoom level of 1 will convert to 1. A
     * zoom level of 2 will convert to 3. A zoom level of 3 will convert to 7.
     *
     * @param zoom the zoom level to convert
     * @return the max index for that zoom level
     */
    protected int maxTileIndex(final int zoom) {
        int result = 0;
        switch (zoom) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            default:
                result = ((int) Math.pow(2.0, zoom)) - 1;
                break;
        }
        return result;
    }

    private int wrapTile(int x) {
        return ((int) (x % tileRange));
    }

    private int wrapZoom(int zoom) {
        // zoomLevel must not be zero, or this modulo throws ArithmeticException.
        return zoom % zoomLevel;
    }

    private String buildTileUrl(int zoom, int x, int y, String suffix) {
        // The name looks like prefix_zoom_x_y plus the suffix, for example prefix_3_2_5_512.png.
        return urlPrefix + "_" + zoom + "_" + x + "_" + y + suffix + ".png";
    }

    static class TileCoord {
        int zoom;
        int x;
        int y;
    }
}
