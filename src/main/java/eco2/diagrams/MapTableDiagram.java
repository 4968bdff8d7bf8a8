/*
 * Draws rpm on x from 0 to 8000 against time on y from 0 to 20 ms. It has a trace plot, two point
 * markers and three rpm areas in the grid layer. setPointTrace replaces the whole trace at once.
 * The extra marker always takes its rpm from the current marker, and only its y is set on its own.
 * The markers and the areas map values to pixels through the same toX and toY helpers, so both
 * follow the axis ranges. Every setter repaints right away.
 */
package eco2.diagrams;

import eco2.InterfaceControls;
import eco2.controls.Controls;

import eg.chart.AxisType;
import eg.chart.Chart2D;
import eg.chart.ChartComponent;
import eg.chart.PlotLine;
import eg.chart.Point;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;

/**
 * Map table: rpm against petrol time, with the trace of the recorded readings, the current and
 * the extra point, and the three extra-injection areas.
 */
public class MapTableDiagram extends Chart2D implements InterfaceControls
{
    private AxisType axisRpm = new AxisType("rpm", 0, 8000, false);
    private AxisType axisTime = new AxisType("ms", 0, 20, true);
    private PlotLine trace = new PlotLine(axisRpm, axisTime, Color.BLUE, 1, 3, PlotLine.NONE);
    private PointMarker current = new PointMarker(Color.RED);
    private PointMarker extra = new PointMarker(Color.MAGENTA);
    /**
     * The low area runs from the axis begin to its max level, the high area runs from its min
     * level to the axis end, and the medium area uses both of its levels.
     */
    private RpmArea lowRpmArea = new RpmArea(true, false);
    private RpmArea medRpmArea = new RpmArea(false, false);
    private RpmArea hghRpmArea = new RpmArea(false, true);

    public MapTableDiagram()
    {
        setName("mapTableDiagram");
        axis.add(axisRpm);
        axis.add(axisTime);
        grid.add(lowRpmArea);
        grid.add(medRpmArea);
        grid.add(hghRpmArea);
        plot.add(trace);
        pointer.add(current);
        pointer.add(extra);
        // Hidden until setExtraPointVisible(true) is called.
        extra.visible = false;
    }

    @Override
    public void setControls(Controls pControls)
    {
        // The same instance goes into both slots, so code using either field reaches this diagram.
        pControls.misc.mapTablePanel = this;
        pControls.misc.mapTableRes = this;
    }

    public RpmArea getLowRpmArea()
    {
        return lowRpmArea;
    }

    public RpmArea getMedRpmArea()
    {
        return medRpmArea;
    }

    public RpmArea getHghRpmArea()
    {
        return hghRpmArea;
    }

    public void setPointTrace(Point[] pPoints)
    {
        // Cleared first, so the trace holds only the latest set of points. An empty array leaves
        // it empty.
        trace.point.clear();
        trace.point.addAll(Arrays.asList(pPoints));
        repaint();
    }

    public void setPointPosition(float pRpm, float pY)
    {
        current.x = pRpm;
        current.y = pY;
        // The extra marker follows the current rpm, so its y is its only independent value.
        extra.x = pRpm;
        repaint();
    }

    public void setExtraPointY(float pY)
    {
        extra.y = pY;
        repaint();
    }

    public void setExtraPointVisible(boolean pVisible)
    {
        extra.visible = pVisible;
        repaint();
    }

    private int toX(float pRpm, int x1, int x2)
    {
        // Linear map from rpm to pixels. For example, with x1=0 and x2=800, 2000 rpm gives
        // 800*2000/8000 = 200.
        return x1 + (int) ((x2 - x1) * (pRpm - axisRpm.getBegin()) / (axisRpm.getEnd() - axisRpm.getBegin()));
    }

    private int toY(float pTime, int y1, int y2)
    {
        // y1 is the bottom pixel, so larger times go up. For example, with y1=400 and y2=0, 5 ms
        // gives 400 - 400*5/20 = 300. The int cast drops any fraction.
        return y1 - (int) ((y1 - y2) * (pTime - axisTime.getBegin()) / (axisTime.getEnd() - axisTime.getBegin()));
    }

    private class PointMarker extends ChartComponent
    {
        float x;
        float y;

        PointMarker(Color pColor)
        {
            color = pColor;
        }

        @Override
        public void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2)
        {
            // Clipping to the plot rectangle stops a marker outside the axis ranges from drawing
            // over the axes. setClip(null) clears the clip afterwards.
            pGraphics.setClip(x1, y2, x2 - x1, y1 - y2);
            // A 9-pixel dot centred on the point.
            pGraphics.fillOval(toX(x, x1, x2) - 4, toY(y, y1, y2) - 4, 9, 9);
            pGraphics.setClip(null);
        }
    }

    /**
     * Extra-injection area: rpm min to max above time min; the low area starts at the axis begin,
     * the high one ends at the axis end.
     */
    public class RpmArea extends ChartComponent
    {
        private boolean fromBegin;
        private boolean toEnd;
        /**
         * All three levels start at 0 until their setters are called.
         */
        private float timeMin;
        private float rpmLevelMin;
        private float rpmLevelMax;

        RpmArea(boolean pFromBegin, boolean pToEnd)
        {
            fromBegin = pFromBegin;
            toEnd = pToEnd;
            color = new Color(255, 160, 0, 90);
            // Every area starts hidden and is shown only through setVisible(true).
            visible = false;
        }

        public void setTimeMin(float pTime)
        {
            timeMin = pTime;
            repaint();
        }

        public void setRpmLevelMin(float pRpm)
        {
            rpmLevelMin = pRpm;
            repaint();
        }

        public void setRpmLevelMax(float pRpm)
        {
            rpmLevelMax = pRpm;
            repaint();
        }

        public void setVisible(boolean pVisible)
        {
            visible = pVisible;
            repaint();
        }

        @Override
        public void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2)
        {
            // For example, with x1=0 and x2=800, a medium area from 2000 to 4000 rpm covers pixels
            // 200 to 400.
            int left = fromBegin ? x1 : toX(rpmLevelMin, x1, x2);
            int right = toEnd ? x2 : toX(rpmLevelMax, x1, x2);
            int bottom = toY(timeMin, y1, y2);
            pGraphics.setClip(x1, y2, x2 - x1, y1 - y2);
            // Fills from the top of the plot down to the timeMin line, so the area covers times
            // above timeMin.
            pGraphics.fillRect(left, y2, right - left, bottom - y2);
            pGraphics.setClip(null);
        }
    }
}
