/*
 * Fills a polygon either between one plot and the y = 0 line, or between two plots that share both
 * axes, optionally smoothing the outline with a moving average. paintOnChart takes plotA's points
 * in order, then appends either plotB's points in reverse or two points on the zero line. The
 * vertex list therefore walks along one edge and back along the other. With commonPoints, the two
 * index ranges are first cut to the span that both plots cover.
 */
package eg.chart;

import java.awt.Graphics;
import java.awt.Graphics2D;

public class PlotArea extends ChartComponent{
private PlotType plotA;
private PlotType plotB;  
public boolean commonPoints;
/**
 * Width in x units of the averaging window, where 0 turns averaging off; avgPrecision splits the
 * window into that many steps.
 */
public float avgRange;
public int avgPrecision;
    
    public PlotArea(PlotType pPlotA, PlotType pPlotB){
        // If the two plots use different x or y axes, the constructor returns before setting
        // plotA, so paintOnChart draws nothing.
        if (pPlotA.axisX != pPlotB.axisX){
            return;
        }
        if (pPlotA.axisY != pPlotB.axisY){
            return;
        }
        plotA = pPlotA;
        plotB = pPlotB;
        avgRange = 0f;
        avgPrecision = 5;
        commonPoints = true;
    }
    
    public PlotArea(PlotType pPlot){
        plotA = pPlot;
        avgRange = 0f;
        avgPrecision = 5;
        commonPoints = true;
    }
    
    public void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2){
        int a, i, qty = 0, qA = 0, qB = 0;
        int[] px = null, py = null;
        int beginA, endA, beginB = 0, endB = 0, zero, b;
        float avgY, sx;
        boolean avgEnabled = false;
        // Spacing of the averaged samples, e.g. avgRange 1 and avgPrecision 5 give 0.2.
        float stepAvg = avgRange/avgPrecision;
        Graphics2D g2d = (Graphics2D)pGraphics;
        
        if(plotA == null || plotA.point.isEmpty() ){
            return;
        }
        beginA = plotA.findBeforeBeginAxisX(0);
        endA = plotA.findAfterEndAxisX(plotA.point.size()-1);
        qA = endA - beginA + 1;
        /*with average*/
        if(avgRange != 0 && qA > 1){
            // The averaged outline has one vertex per stepAvg across the span, e.g. x from 0 to 2
            // with a step of 0.2 gives round(10) + 1 = 11.
            qA = Math.round((plotA.point.get(endA).x - plotA.point.get(beginA).x)/stepAvg) + 1;          
            avgEnabled = true;
        }
        if(qA > 0){
            // Two extra vertices close the shape down to the zero line.
            qty = qA + 2;
        }        
        if(plotB != null && !plotB.point.isEmpty()){
            beginB = plotB.findBeforeBeginAxisX(0);
            endB = plotB.findAfterEndAxisX(plotB.point.size()-1);
            if(commonPoints){
                // The plot that starts later sets the start, and the other plot's begin moves to
                // its point nearest that x; the ends are matched the same way to the plot that
                // ends earlier.
                if(plotA.point.get(beginA).x > plotB.point.get(beginB).x){
                    beginB = plotB.findNearPointX(plotA.point.get(beginA).x);
                } else {
                    beginA = plotA.findNearPointX(plotB.point.get(beginB).x);
                }
                if(plotA.point.get(endA).x > plotB.point.get(endB).x){
                    endA = plotA.findNearPointX(plotB.point.get(endB).x);
                } else {
                    endB = plotB.findNearPointX(plotA.point.get(endA).x);
                }
            }
            // The counts are redone after trimming, and averaging needs at least two points on
            // each side.
            qA = endA - beginA + 1;
            qB = endB - beginB + 1;
            /*with average*/         
            if(avgRange != 0 && qA > 1 && qB > 1){
                qA = Math.round((plotA.point.get(endA).x - plotA.point.get(beginA).x)/stepAvg) + 1; 
                qB = Math.round((plotB.point.get(endB).x - plotB.point.get(beginB).x)/stepAvg) + 1;
                avgEnabled = true;
            }  else {
                avgEnabled = false;
            }
            if(qA > 0 && qB > 0){
                qty = qA + qB;
            } else {
                qty = 0;
            }
        }
        // A polygon needs at least three vertices.
        if(qty > 2){
            px = new int[qty];
            py = new int[qty];
            // Pixel y of the value 0 on plotA's y axis; it may lie outside the area, where the
            // clip cuts it off.
            zero = y1 - (int) ((y1 - y2) * (0 - plotA.axisY.getBegin()) / (plotA.axisY.getEnd() - plotA.axisY.getBegin()));
            /*without average*/    
            if(!avgEnabled){
                i = 0;
                for(a=beginA; a<=endA; a++){
                    px[i] = x1 + (int) ((x2 - x1) * (plotA.point.get(a).x - plotA.axisX.getBegin()) / (plotA.axisX.getEnd() - plotA.axisX.getBegin()));
                    py[i] = y1 - (int) ((y1 - y2) * (plotA.point.get(a).y - plotA.axisY.getBegin()) / (plotA.axisY.getEnd() - plotA.axisY.getBegin()));
                    i++;
                }
                if (plotB != null && !plotB.point.isEmpty()) {
                    // plotB is walked backwards so the outline runs back along the second curve.
                    for (a = endB; a >= beginB; a--) {
                        px[i] = x1 + (int) ((x2 - x1) * (plotB.point.get(a).x - plotB.axisX.getBegin()) / (plotB.axisX.getEnd() - plotB.axisX.getBegin()));
                        py[i] = y1 - (int) ((y1 - y2) * (plotB.point.get(a).y - plotB.axisY.getBegin()) / (plotB.axisY.getEnd() - plotB.axisY.getBegin()));
                        i++;
                    }
                } else {
                    // Drops from the last point and from the first point straight down to the zero
                    // line.
                    px[qty - 2] = px[qty - 3];
                    py[qty - 2] = zero;
                    px[qty - 1] = px[0];
                    py[qty - 1] = zero;
                }
            } else {
            /*with average*/
                for (i=0; i<qA; i++) {
                    // Each sample averages avgPrecision + 1 values of getY spread evenly over a
                    // window of width avgRange centered on sx, and b equals avgPrecision + 1 after
                    // the loop; e.g. avgRange 1, avgPrecision 5 and sx = 3 sample 2.5, 2.7 and so
                    // on up to 3.5.
                    sx = plotA.point.get(beginA).x + stepAvg*i;
                    avgY = 0;
                    for(b=0; b<=avgPrecision; b++){
                        avgY = avgY + plotA.getY(sx - avgRange/2 + b*stepAvg);
                    }
                    avgY = avgY/b;               
                    px[i] = x1 + (int) ((x2 - x1) * (sx - plotA.axisX.getBegin()) / (plotA.axisX.getEnd() - plotA.axisX.getBegin()));
                    py[i] = y1 - (int) ((y1 - y2) * (avgY - plotA.axisY.getBegin()) / (plotA.axisY.getEnd() - plotA.axisY.getBegin()));
                }
                if (plotB != null && !plotB.point.isEmpty()) {
                    // The averaged plotB samples also run right to left and continue at index i
                    // after plotA's.
                    for (a=qB-1; a>=0; a--) {
                        sx = plotB.point.get(beginB).x + stepAvg*a;
                        avgY = 0;
                        for(b=0; b<=avgPrecision; b++){
                            avgY = avgY + plotB.getY(sx - avgRange/2 + b*stepAvg);
                        }
                        avgY = avgY/b;
                        px[i] = x1 + (int) ((x2 - x1) * (sx - plotB.axisX.getBegin()) / (plotB.axisX.getEnd() - plotB.axisX.getBegin()));
                        py[i] = y1 - (int) ((y1 - y2) * (avgY - plotB.axisY.getBegin()) / (plotB.axisY.getEnd() - plotB.axisY.getBegin()));
                        i++;
                    }
                } else {
                    px[qty - 2] = px[qty - 3];
                    py[qty - 2] = zero;
                    px[qty - 1] = px[0];
                    py[qty - 1] = zero;
                }
            }
            // The fill uses the Graphics' current color and is clipped to the plot area; the clip
            // is cleared afterwards.
            g2d.setClip(x1,y2,x2 - x1,y1 - y2);
            g2d.fillPolygon(px, py, qty);
            g2d.setClip(null);
        }
    }    
}
