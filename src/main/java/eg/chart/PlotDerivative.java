/*
 * Draws, for each point of a plot within the index range the plot reports, its y minus the plot's
 * getY at x - shift, as a polyline of the given width clipped to the plot area. The result is a
 * difference over shift and is not divided by it. It is plotted against altAxisY when that is set,
 * or else against the plot's own y axis.
 */
package eg.chart;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class PlotDerivative extends ChartComponent{
private PlotType plot; 
public float shift;
public AxisType altAxisY;
public int width;
      
    /**
     * Unboxing pShift throws a NullPointerException when it is null.
     */
    public PlotDerivative(PlotType pPlot, Float pShift){
        plot = pPlot;
        shift = pShift;    
        altAxisY = null;
        width = 1;
    }
    
    public void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2){
        int i, a;
        int indexBegin, indexEnd;
        int[] px = null, py = null;
        Graphics2D g2d = (Graphics2D)pGraphics;
        
        if(plot == null || plot.point.isEmpty()){
            return;
        }
        indexBegin = plot.findBeforeBeginAxisX(0);
        indexEnd = plot.findAfterEndAxisX(plot.point.size()-1);
        AxisType aY = plot.axisY;
        if (altAxisY != null) {
            aY = altAxisY;
        }
        i = indexEnd - indexBegin + 1;
        if(i > 0){
            px = new int[i];
            py = new int[i];
            i = 0;
            for(a=indexBegin; a<=indexEnd; a++){
                px[i] = x1 + (int) ((x2 - x1) * (plot.point.get(a).x - plot.axisX.getBegin()) / (plot.axisX.getEnd() - plot.axisX.getBegin()));
                // E.g. shift 1, a point (3, 9) and getY(2) = 4 plot the value 5.
                py[i] = y1 - (int) ((y1 - y2) * ((plot.point.get(a).y - plot.getY(plot.point.get(a).x-shift)) - aY.getBegin()) / (aY.getEnd() - aY.getBegin()));
                i++;
            }       
            g2d.setClip(x1,y2,x2 - x1,y1 - y2);
            // Round caps and bevel joins at the chosen width.
            g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
            g2d.drawPolyline(px, py, i);
            g2d.setClip(null);
        }
    }        
    
}
