/*
 * Stand-in for libosmscout's Java binding (osm.scout), a native map renderer: paints a map onto
 * a canvas. This one paints the land colour only.
 */
package osm.scout;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Painter of map views onto an Android canvas.
 */
public class MapPainterCanvas {

	private static final int LAND_COLOR = Color.rgb(0xF1, 0xEE, 0xE8);

	/**
	 * Fills pCanvas with the land colour; returns true.
	 */
	public boolean drawMap(final StyleConfig pStyleConfig, final MercatorProjection pProjection, final MapParameter pParameter,
			final MapData pMapData, final Canvas pCanvas) {
		pCanvas.drawColor(LAND_COLOR);
		return true;
	}
}
