/*
 * Public-field holder for a polyline's points, width, color, layer order and visibility, filled by
 * PolylineBuilder.
 */
package map.polyline;

import java.util.List;

public class PolylineData {
    public List<double[]> points;
    public float width;
    public boolean visible = true;
    public boolean geodesic;
    public int color;
    public int zIndex;
}
