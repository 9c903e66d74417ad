/*
 * Public-field holder for one circle's position, colors, radius, label and visibility, filled by
 * CircleBuilder.
 */
package map.circle;

/**
 * 定义一个圆圈标记
 */
public class CircleData {
    public double latitude;
    public double longitude;
    public int fillColor;
    public int strokeColor;
    public boolean clickable;
    public double radius;
    public float width;
    public String label;
    public boolean visible;
}
