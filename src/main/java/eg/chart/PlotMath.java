/*
 * Draws the pointwise sum or difference of two plots that share both axes, as a single polyline.
 * The constructor leaves both plots null when the axes differ, and paintOnChart then draws
 * nothing. paintOnChart trims each plot to its visible index range and narrows both to their
 * common x span. It then merges the two point lists in x order. At each merged x, one plot's own y
 * is combined with the other plot's y interpolated by getY.
 */
package eg.chart;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class PlotMath extends ChartComponent {

	public enum Operation { A_minus_B, A_plus_B};
	private PlotType plotA;
        private PlotType plotB;
        public int width;
        public Operation operation;

        public PlotMath(PlotType pPlotA, PlotType pPlotB, Operation pOperation) {
            if (pPlotA.axisX != pPlotB.axisX || pPlotA.axisY != pPlotB.axisY) return;
            plotA = pPlotA;
            plotB = pPlotB;
            width = 1;
            operation = pOperation;
	}

	public void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2) {
            int beginA, endA, beginB, endB;
            int qA, qB, qty, a, b, i;
            int[] px, py;
            float x, y = 0;
            
            if (plotA == null || plotA.point.isEmpty() || plotB == null || plotB.point.isEmpty()) return;
            Graphics2D g2d = (Graphics2D) pGraphics;
    
            // Begin indices are the last points at or left of the axis start. End indices are the
            // first points at or right of the axis end. This lets the line run to the chart edges.
            beginA = plotA.findBeforeBeginAxisX(0);
            endA = plotA.findAfterEndAxisX(plotA.point.size() - 1);
            beginB = plotB.findBeforeBeginAxisX(0);
            endB = plotB.findAfterEndAxisX(plotB.point.size() - 1);
            // The plot that starts earlier is moved to its point nearest the other plot's start.
            // Example: if A starts at x=2 and B at x=0, beginB becomes B's point nearest 2.
            if (plotA.point.get(beginA).x > plotB.point.get(beginB).x) beginB = plotB.findNearPointX(plotA.point.get(beginA).x);
            else beginA = plotA.findNearPointX(plotB.point.get(beginB).x);
            // Likewise, the plot that ends later is pulled back to its point nearest the other
            // plot's end.
            if (plotA.point.get(endA).x > plotB.point.get(endB).x) endA = plotA.findNearPointX(plotB.point.get(endB).x);
            else endB = plotB.findNearPointX(plotA.point.get(endA).x);
        	
            qA = endA - beginA + 1;  qB = endB - beginB + 1;
            if (qA <= 0 || qB <= 0) return;
            // Each iteration consumes exactly one point from A or B, so the loop fills exactly
            // qA+qB entries.
            qty = qA + qB;
            px = new int[qty];
            py = new int[qty];
            a = beginA;  b = beginB;
            // merge the x values of both plots in ascending order
            for (i = 0; a <= endA || b <= endB; i++) {
                // A is taken only while its x is strictly smaller. On equal x, B's point comes
                // first and A's follows, giving two vertices at that x.
                if (b > endB || (a <= endA && plotA.point.get(a).x < plotB.point.get(b).x)) {
                    x = plotA.point.get(a).x;
                    // Example: A has (3,5) and B has (2,1) and (4,3). B interpolates to 2 at x=3,
                    // so A-B gives 3.
                    if (operation == Operation.A_minus_B) y = plotA.point.get(a).y - plotB.getY(x);
                    else if (operation == Operation.A_plus_B) y = plotA.point.get(a).y + plotB.getY(x);
                    a++;
                    
                } else {
                    x = plotB.point.get(b).x;
                    if (operation == Operation.A_minus_B) y = plotA.getY(x) - plotB.point.get(b).y;
                    else if (operation == Operation.A_plus_B) y = plotA.getY(x) + plotB.point.get(b).y;
                    b++;
                }
                // plotA's axes are used for both plots, which matches because the constructor
                // accepted only shared axes.
                px[i] = x1 + (int)((x2 - x1) * (x - plotA.axisX.getBegin()) / (plotA.axisX.getEnd() - plotA.axisX.getBegin()));
                py[i] = y1 - (int)((y1 - y2) * (y - plotA.axisY.getBegin()) / (plotA.axisY.getEnd() - plotA.axisY.getBegin()));
            }
            g2d.setClip(x1, y2, x2 - x1, y1 - y2);
            g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
            g2d.drawPolyline(px, py, qty);
            g2d.setClip(null);
	}

}
