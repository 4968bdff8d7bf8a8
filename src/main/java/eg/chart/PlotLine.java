/*
 * Draws one plot inside the pixel rectangle from x1 to x2 and from y1 (bottom) up to y2 (top).
 * Each point in an index range is mapped linearly from the axis ranges to pixels, with an optional
 * filled dot. Unless the type is NONE, a polyline is then drawn with a dotted, dashed or solid
 * stroke. When avgRange is nonzero, that polyline follows a moving average sampled with getY
 * instead of the raw points. Drawing is clipped to the rectangle, and the clip is cleared
 * afterwards.
 */
package eg.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
* Chart graph.
*/

public class PlotLine extends PlotType {

    public static final int NONE = 0;
    public static final int DOT = 1;
    public static final int DASH = 2;
    public static final int LINE = 3;

  public int    width;
  public int    type;
  public int    pointsSize;
  public float  avgRange;
  public int    avgPrecision;

  public PlotLine(AxisType pAxisX, AxisType pAxisY, Color pColor, int pWidth, int pPointsSize, int pType) {
    axisX = pAxisX;  axisY = pAxisY;  color = pColor;  width = pWidth;  pointsSize = pPointsSize;
    type = pType;  avgRange = 0;  avgPrecision = 5;
  }

  public void paintIndexRangeOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2, int pIndexBegin, int pIndexEnd) {
    int[]          prx = null, pry = null;
    Graphics2D    g2d = (Graphics2D) pGraphics;
    int           a, i, b, qty;
    int[]          px, py;
    float          sx, avgY, stepAvg;

    if (pIndexBegin < 0) pIndexBegin = 0;
    // The index range is clamped to the list, so an empty list gives qty 0 and nothing is drawn.
    if (pIndexEnd > point.size() - 1) pIndexEnd = point.size() - 1;
    qty = pIndexEnd - pIndexBegin + 1;
    if (qty <= 0) return;

    // Dash arrays give 1 pixel on and 3 off for DOT, and 4 on and 4 off for DASH. For NONE the
    // stroke is left as it was, but dots are still painted.
    if (type == DOT) g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 1f, new float[] {1f, 3f}, 0f));
    if (type == DASH) g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 1f, new float[] {4f, 4f}, 0f));
    if (type == LINE) g2d.setStroke(new BasicStroke(width));

    g2d.setClip(x1, y2, x2 - x1, y1 - y2);
    px = new int[qty];
    py = new int[qty];

    for (a = pIndexBegin, i = 0;  a <= pIndexEnd; a++, i++) {
      // Example: with x1=0, x2=200 and an axis from 0 to 10, x=2.5 maps to (int)(200*2.5/10) = 50.
      px[i] = x1 + (int) ((x2 - x1) * (point.get(a).x - axisX.getBegin()) / (axisX.getEnd() - axisX.getBegin()));
      // Pixel y grows downward, so the value is subtracted from y1. With y1=300, y2=100 and an
      // axis from 0 to 10, y=5 maps to 300-100 = 200.
      py[i] = y1 - (int) ((y1 - y2) * (point.get(a).y - axisY.getBegin()) / (axisY.getEnd() - axisY.getBegin()));
      if (pointsSize > 0) g2d.fillOval(px[i] - pointsSize / 2, py[i] - pointsSize / 2, pointsSize, pointsSize);
    }
    // moving average sampled over avgRange in avgPrecision steps
    if (avgRange != 0 && qty > 1) {
      stepAvg = avgRange / avgPrecision;
      // Example: avgRange 2 and avgPrecision 5 give stepAvg 0.4. A first-to-last x span of 4 then
      // gives round(4/0.4)+1 = 11 samples.
      qty = Math.round((point.get(pIndexEnd).x - point.get(pIndexBegin).x) / stepAvg) + 1;
      if (qty > 0) {
        prx = new int[qty];
        pry = new int[qty];
        for (i = 0; i < qty; i++) {
          sx = point.get(pIndexBegin).x + stepAvg * i;
          // Sums avgPrecision+1 samples evenly spread from sx-avgRange/2 to sx+avgRange/2. The
          // loop leaves b at that count, so the next line divides by it. Near the ends, getY
          // extrapolates the outer segments.
          for (avgY = 0, b = 0;  b <= avgPrecision; b++) avgY += getY(sx - avgRange / 2 + b * stepAvg);
          avgY = avgY / b;
          prx[i] = x1 + (int) ((x2 - x1) * (sx - axisX.getBegin()) / (axisX.getEnd() - axisX.getBegin()));
          pry[i] = y1 - (int) ((y1 - y2) * (avgY - axisY.getBegin()) / (axisY.getEnd() - axisY.getBegin()));
        }
      }
    }

    if (type != NONE) {
      // The averaged line, when it was built, replaces the raw polyline rather than being drawn
      // next to it.
      if (prx != null && pry != null) g2d.drawPolyline(prx, pry, prx.length);
      else g2d.drawPolyline(px, py, px.length);
    }
    g2d.setClip(null);
  }
}
