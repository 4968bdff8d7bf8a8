package eg.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * A part of a Chart2D: painted in its layer while visible, in grey while disabled.
 */
public abstract class ChartComponent {

	public Color color = Color.BLACK;
	public Color secondColor = Color.BLACK;
	public boolean visible = true;
	public boolean enabled = true;
	/**
	 * Null paints with the chart's font.
	 */
	public Font font;
	private Color givenColor;
	private Color givenSecondColor;

	public abstract void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2);

	/**
	 * Run by Chart2D before each paint: a disabled component takes grey and gets its own colours
	 * back once enabled again.
	 */
	public void changeColor() {
		if (enabled) {
			if (givenColor != null) {
				color = givenColor;
				secondColor = givenSecondColor;
				givenColor = null;
			}
		} else if (givenColor == null) {
			givenColor = color;
			givenSecondColor = secondColor;
			color = Color.GRAY;
			secondColor = Color.GRAY;
		}
	}
}
