/*
 * Draws one axis on the corner coordinates the chart passes: a vertical axis along x1 with its
 * texts at the left margin, a horizontal one along y1 with its texts just below it.
 */
package eg.chart;

import java.awt.Graphics;

/**
 * An axis: its range and name; it paints its line on the plot area's edge with its begin and end
 * values.
 */
public class AxisType extends ChartComponent {

	public String name;
	private float begin;
	private float end;
	private boolean vertical;

	public AxisType(String pName, float pBegin, float pEnd, boolean pVertical) {
		name = pName;
		begin = pBegin;
		end = pEnd;
		vertical = pVertical;
	}

	public float getBegin() {
		return begin;
	}

	public float getEnd() {
		return end;
	}

	@Override
	public void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2) {
		int height = pGraphics.getFontMetrics().getAscent();
		if (vertical) {
			pGraphics.drawLine(x1, y1, x1, y2);
			pGraphics.drawString(valueText(begin), 2, y1);
			pGraphics.drawString(valueText(end) + " " + name, 2, y2 - 2);
		} else {
			pGraphics.drawLine(x1, y1, x2, y1);
			// The text baseline is one ascent plus 2 pixels below the line so the texts clear it;
			// the end text is moved left by its own width so it ends at x2.
			pGraphics.drawString(valueText(begin), x1, y1 + height + 2);
			String s = name + " " + valueText(end);
			pGraphics.drawString(s, x2 - pGraphics.getFontMetrics().stringWidth(s), y1 + height + 2);
		}
	}

	private static String valueText(float pValue) {
		// Whole values print without a fraction: 5.0 gives "5", 2.5 gives "2.5".
		if (pValue == (int) pValue) {
			return String.valueOf((int) pValue);
		}
		return String.valueOf(pValue);
	}
}
