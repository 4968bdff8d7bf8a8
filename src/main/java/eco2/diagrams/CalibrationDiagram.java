package eco2.diagrams;

import eg.chart.AxisType;
import eg.chart.Chart2D;
import eg.chart.ChartComponent;
import eg.chart.EditPlotY;
import eg.chart.PlotLine;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Calibration: the multiplier of the edit points against the petrol time, and a pointer at the
 * current petrol time and MAP.
 */
public class CalibrationDiagram extends Chart2D
{
    /**
     * Static: a key on any calibration diagram counts for all. Volatile, as isKeyPressed may be
     * read from another thread.
     */
    private static volatile long keyPressedTime;

    private AxisType axisTime = new AxisType("ms", 0, 20, false);
    private AxisType axisMultiplier = new AxisType("x", 0.5f, 1.5f, true);
    /**
     * Hidden; it only scales the pointer's MAP on the vertical.
     */
    private AxisType axisMap = new AxisType("kPa", 0, 250, true);
    private PlotLine calibration = new PlotLine(axisTime, axisMultiplier, Color.BLUE, 2, 0, PlotLine.LINE);
    public EditPlotY edit;
    public Pointer pointer = new Pointer();

    public CalibrationDiagram()
    {
        setName("calibrationDiagram");
        axisMap.visible = false;
        axis.add(axisTime);
        axis.add(axisMultiplier);
        axis.add(axisMap);
        // Nine points at 2, 4 ... 18 ms, all at 1.0, so the multiplier starts out neutral.
        for (int i = 1; i <= 9; i++)
        {
            calibration.insertPointX(i * 2, 1.0f);
        }
        plot.add(calibration);
        edit = new EditPlotY(this, calibration, 6);
        edit.stepY = 0.01f;
        // Edits step by 0.01 and round to two decimals, which fits the 0.5–1.5 axis.
        edit.valueRoundY = 2;
        super.pointer.add(pointer);
        addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent pEvent)
            {
                keyPressedTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * @return true when the edit points changed since the last call
     */
    public boolean isUpdateRequired()
    {
        return calibration.isChange();
    }

    public void refresh()
    {
        repaint();
    }

    /**
     * @return true when a key went down on a calibration diagram in the last 600 ms
     */
    public static boolean isKeyPressed()
    {
        // Before any key press keyPressedTime is 0, so this is false.
        return System.currentTimeMillis() - keyPressedTime < 600;
    }

    /**
     * Marker at a petrol time and a MAP.
     */
    public class Pointer extends ChartComponent
    {
        private float pointerX;
        private float pointerY;

        Pointer()
        {
            color = Color.RED;
        }

        public void setPointerXY(float pX, float pY)
        {
            pointerX = pX;
            pointerY = pY;
            repaint();
        }

        @Override
        public void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2)
        {
            // Linear on the time axis: with 0–20 ms and 400 px, 5 ms lands at x1 + 100.
            int x = x1 + (int) ((x2 - x1) * (pointerX - axisTime.getBegin()) / (axisTime.getEnd() - axisTime.getBegin()));
            // y1 is the bottom and y2 the top; 125 kPa on 0–250 lands halfway up.
            int y = y1 - (int) ((y1 - y2) * (pointerY - axisMap.getBegin()) / (axisMap.getEnd() - axisMap.getBegin()));
            // Clipped to the plot area, so a pointer outside the axes is not drawn over them.
            // setClip(null) clears it again for later components.
            pGraphics.setClip(x1, y2, x2 - x1, y1 - y2);
            pGraphics.drawLine(x, y1, x, y2);
            // 9 px circle centred on x and y (offset 4).
            pGraphics.fillOval(x - 4, y - 4, 9, 9);
            pGraphics.setClip(null);
        }
    }
}
