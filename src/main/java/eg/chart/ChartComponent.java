package eg.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * A part of a Chart2D: painted in its layer while visible, in grey while disabled.
 */
public abstract class ChartComponent {

	public Color color = Color.BLACK;
	public Color secoundColor = Color.BLACK;
	public boolean visible = true;
	public boolean enabled = true;
	/**
	 * Null paints with the chart's font.
	 */
	public Font font;
	private Color givenColor;
	private Color givenSecoundColor;

	public abstract void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2);

	/**
	 * Run by Chart2D before each paint: a disabled component takes grey and gets its own colours
	 * back once enabled again.
	 */
	public void changeColor() {
		if (enabled) {
			if (givenColor != null) {
				color = givenColor;
				secoundColor = givenSecoundColor;
				givenColor = null;
			}
		} else if (givenColor == null) {
			givenColor = color;
			givenSecoundColor = secoundColor;
			color = Color.GRAY;
			secoundColor = Color.GRAY;
		}
	}
}
