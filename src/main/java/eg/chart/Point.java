package eg.chart;

/**
 * A point of a plot in axis values.
 */
public class Point {

	public float x;
	public float y;

	public Point(float pX, float pY) {
		x = pX;
		y = pY;
	}
}
