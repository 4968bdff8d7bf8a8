/*
 * Records five readings on one time axis that runs from 0 to 60 s. Each reading has its own y
 * axis, and only the rpm axis is shown. addSample appends one point to each plot at the time since
 * the record began. Once 60 s have passed, it clears all plots and starts a new record at 0. The
 * cursor uses the time axis and the rpm axis, and getCursorTime reports where it stands.
 */
package eco2.diagrams;

import eg.chart.AxisType;
import eg.chart.Chart2D;
import eg.chart.CursorXY;
import eg.chart.PlotLine;
import eg.chart.PlotType;
import eg.chart.Point;

import java.awt.Color;

/**
 * Oscilloscope: records the readings over 60 s; a full record starts again from 0.
 */
public class OscillDiagram extends Chart2D
{
    private static final float RECORD_TIME = 60;

    private AxisType axisTime = new AxisType("s", 0, RECORD_TIME, false);
    private CursorXY cursor;
    /**
     * -1 means no sample has been taken yet, so the first sample always starts a record.
     */
    private long recordStart = -1;

    public OscillDiagram()
    {
        setName("oscillDiagram");
        axis.add(axisTime);
        // The order of these calls fixes the plot indexes, and addSample must list its values in
        // the same order.
        addPlot("rpm", "rpm", 8000, Color.BLUE, true);
        addPlot("timePetrol", "ms", 20, Color.RED, false);
        addPlot("pressMap", "kPa", 250, Color.GREEN.darker(), false);
        addPlot("maf", "g/s", 250, Color.ORANGE, false);
        addPlot("engineLoadOBD", "%", 100, Color.MAGENTA, false);
        // axis.get(1) is the rpm axis, because the time axis was added first at index 0.
        cursor = new CursorXY(this, axisTime, axis.get(1));
        cursor.valueVisible = false;
        cursor.moveOnPress = true;
    }

    private void addPlot(String pName, String pUnit, float pEnd, Color pColor, boolean pAxisVisible)
    {
        AxisType axisY = new AxisType(pUnit, 0, pEnd, true);
        axisY.visible = pAxisVisible;
        axis.add(axisY);
        PlotLine plotLine = new PlotLine(axisTime, axisY, pColor, 1, 0, PlotLine.LINE);
        plotLine.name = pName;
        plot.add(plotLine);
    }

    /**
     * Records one sample of the readings at a time in milliseconds.
     */
    public void addSample(long pTimeMs, float pRpm, float pTimePetrol, float pPressMap, float pMaf, float pEngineLoad)
    {
        // For example, with a record started at 1000 ms, a sample at 61000 ms gives 60000 >=
        // 60000, so all plots are cleared and the sample lands at time 0.
        if (recordStart < 0 || pTimeMs - recordStart >= RECORD_TIME * 1000)
        {
            recordStart = pTimeMs;
            for (PlotType p : plot)
            {
                p.point.clear();
            }
        }
        // For example, with a start of 1000 ms, a sample at 2500 ms is plotted at 1.5 s.
        float time = (pTimeMs - recordStart) / 1000f;
        float[] values = {pRpm, pTimePetrol, pPressMap, pMaf, pEngineLoad};
        for (int i = 0; i < values.length; i++)
        {
            plot.get(i).point.add(new Point(time, values[i]));
        }
        repaint();
    }

    public Point[] getPlotPoints(String pName)
    {
        // The name must be one given in addPlot. The points come back as a new array.
        return getPlot(pName).point.toArray(new Point[0]);
    }

    /**
     * @return the time of the cursor once it was moved off the axis end, else 0
     */
    public float getCursorTime()
    {
        // At or past the axis end, the result is 0.
        if (cursor.getLocationX() < axisTime.getEnd())
        {
            return cursor.getLocationX();
        }
        return 0;
    }
}
