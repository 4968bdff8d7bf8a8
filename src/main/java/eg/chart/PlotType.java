/*
 * Base for plots that hold a list of points tied to an X and a Y axis. insertPointX keeps that
 * list in ascending x order, and the lookups rely on that order. Subclasses draw an index range,
 * and paintOnChart passes the whole list. The base also finds points by x or within a box, finds
 * the indices bounding the visible axis range, and interpolates y linearly. isChange and
 * isStopChange share a stored checksum. Calling isChange directly therefore updates it, so a later
 * isStopChange will see no change for the same data.
 */
package eg.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

/**
* Abstract plot class.
*/

public abstract class PlotType extends ChartComponent {

  public  AxisType               axisX, axisY;
  public  ArrayList<Point>    point;
  public  String                  name;
  private double                  sumData;
  private boolean                 lastChange;


  public PlotType() {
    point = new ArrayList<Point>();
    color = Color.BLUE;
    sumData = 0;
    lastChange = false;
  }

  public abstract void paintIndexRangeOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2, int pIndexBegin, int pIndexEnd);

  public void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2) {
    paintIndexRangeOnChart(pGraphics, x1, y1, x2, y2, 0, point.size() - 1);
  }

  // weighted checksum of all points, compared with the previous call
  public boolean isChange() {
    double sum = 0;
    double factor = 1.0001;
    boolean retVal = false;

    // An empty list reports no change and leaves the stored sum untouched.
    if (point.isEmpty()) return false;
    for (int a = 0; a < point.size(); a++) {
      // Weights rise by 0.001 per coordinate, so swapping values between points changes the sum.
      factor += 0.001;
      sum += point.get(a).x * factor;
      factor += 0.001;
      sum += point.get(a).y * factor;
    }
    if (sum != sumData) retVal = true;
    sumData = sum;
    return retVal;
  }

  public boolean isStopChange() {
    boolean change = isChange();
    boolean retVal;

    // Returns true only on the first call that sees no change right after a call that did see one.
    if (!change && lastChange) retVal = true; 
    else retVal = false;
    lastChange = change;
    return retVal;
  }

  public int findNearPointX(float pX) {
    int   retVal = 0;
    float near;
    float n;
    
    if (point.isEmpty()) return 0;
  	near = point.get(0).x - pX;
    if (near < 0) near = -near;
    for (int a = 1; a < point.size(); a++) {
      n = point.get(a).x - pX;
      if (n < 0) n = -n;
      // Strict comparison keeps the lowest index on ties. An empty list returns 0.
      if (n < near) {
        near = n; retVal = a;
      }
    }
    return retVal;
  }

  public int findNearPointXY(float pX, float pY, float pRangeX, float pRangeY) {
    int   retVal = -1;
    float near = 1e6f;
    float n;
    for (int a = 0; a < point.size(); a++) {
      // The box is open, with half-widths pRangeX/2 and pRangeY/2. The result is -1 if no point
      // falls inside it.
      if (point.get(a).x > pX - pRangeX / 2 && point.get(a).x < pX + pRangeX / 2 &&
      	  point.get(a).y > pY - pRangeY / 2 && point.get(a).y < pY + pRangeY / 2) {
        n = (float) Math.sqrt((pX - point.get(a).x) * (pX - point.get(a).x) + (pY - point.get(a).y) * (pY - point.get(a).y));
        if (retVal == -1 || n < near) {
          near = n; retVal = a;
        }
      }
    }
    return retVal;
  }
  
// Find point index near before to begin axisX
  public int findBeforeBeginAxisX(int pMinIndex) {
    int retVal;
    float d, dBest = 100000000;

    retVal = pMinIndex;
    for (int a = pMinIndex; a < point.size(); a++) {
      d = axisX.getBegin() - point.get(a).x;
      // Points are sorted, so scanning stops at the first point right of the axis start. Example:
      // with begin 5 and xs 1, 3, 6, the result is index 1. If the first point is already past the
      // start, pMinIndex is returned.
      if (d < 0) break;
      if (d < dBest) {
        dBest = d;
        retVal = a;
      }
    }
    return retVal;
  }

// Find point index near after to end axisX
  public int findAfterEndAxisX(int pMaxIndex) {
    int retVal;
    float d, dBest = 100000000;

    retVal = pMaxIndex;
    for (int a = pMaxIndex; a >= 0; a--) {
      d = point.get(a).x - axisX.getEnd();
      // Mirrors findBeforeBeginAxisX, scanning downward and stopping at the first point left of
      // the axis end.
      if (d < 0) break;
      if (d < dBest) {
        dBest = d;
        retVal = a;
      }
    }
    return retVal;
  }

  public int insertPointX(float pX, float pY) {

    int a;

  	if (point.isEmpty()) a = 0;
    else {
      // Inserts before the first larger x, so a point with an equal x goes after the existing
      // ones.
      for (a = 0; a < point.size(); a++) if (pX < point.get(a).x) break;
    }
    point.add(a, new Point(pX , pY));
    return a;
  }

  public int insertPointX(float pX, float pY, float pStepX) {

    int a;

  	if (point.isEmpty()) a = 0;
    else {
      for (a = 0; a < point.size(); a++) if (pX < point.get(a).x) break;
    }
    // When the neighbours are less than 2*pStepX apart, there is no room and nothing is inserted.
    if (a > 0 && a < point.size() && point.get(a).x - point.get(a - 1).x < pStepX * 2) return a;
    // Shifts pX to stay at least pStepX from each neighbour. Example: with neighbours at 0 and 10,
    // step 1 and pX 9.5, the point is inserted at 9.
    if (a < point.size() && point.get(a).x - pX < pStepX) pX = point.get(a).x - pStepX;
    if (a > 0 && pX - point.get(a - 1).x < pStepX) pX = point.get(a - 1).x + pStepX;
    // A point pushed outside the axis range is not inserted. The returned index is clamped to the
    // last point.
    if (pX > axisX.getEnd() || pX < axisX.getBegin()) {
    	if (!point.isEmpty() && a >= point.size()) a = point.size() - 1;
    	return a;
    }
    point.add(a, new Point(pX , pY));
    return a;
  }

  // linear interpolation between the neighbouring points
  public float getY(float pX) {

    int iMin = 0, iMax = point.size() - 1;
    float retVal;
    float xRatio, xRange, yRange;

    if (point.isEmpty())    return 0;
    if (point.size() == 1)  return point.get(0).y;
    for (int a = 0; a < point.size(); a++) {
      // iMin ends as the last index with x <= pX, and iMax as the first index with x > pX.
      if (pX >= point.get(a).x) iMin = a;
      if (pX < point.get(point.size() - 1 - a).x) iMax = point.size() - 1 - a;
    }
    // Below the first point, iMax is 0 and is moved to 1. Above the last point, iMin is moved back
    // one. Both ends therefore extrapolate along the outer segment. Example: with points (0,0) and
    // (2,4), pX=3 gives 6.
    if (iMax == 0) iMax = 1;
    if (iMin == point.size() - 1) iMin = point.size() - 2;
    yRange = point.get(iMax).y - point.get(iMin).y;
    xRange = point.get(iMax).x - point.get(iMin).x;
    // Two points with equal x would divide by zero, so iMin's y is returned instead.
    if (xRange != 0) {
      xRatio = (pX - point.get(iMin).x) / xRange;
      retVal = point.get(iMin).y + xRatio * yRange;
    } else retVal = point.get(iMin).y;
    return retVal;
  }

  public boolean isXInside(float pX) {
    // Bounds are inclusive and rely on the list being sorted by x.
    if (point.isEmpty() || pX < point.get(0).x || pX > point.get(point.size() - 1).x) return false;
    return true;
  }

}
