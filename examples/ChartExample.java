/*
 * Example: one Chart2D with the chart parts the program's diagrams do not use: lines (dot, dash,
 * moving average), an area, A-B, a derivative, a label, the XY cursor and editable points
 * (click a point, then drag it or use the arrow, Home/End and Page keys).
 * Run: java -cp target/classes examples/ChartExample.java
 */
import eg.chart.AxisType;
import eg.chart.Chart2D;
import eg.chart.CursorXY;
import eg.chart.EditPlotY;
import eg.chart.Label;
import eg.chart.PlotArea;
import eg.chart.PlotDerivative;
import eg.chart.PlotLine;
import eg.chart.PlotMath;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * All Swing work runs on the event dispatch thread through invokeLater.
 */
public class ChartExample {

    public static void main(String[] pArgs) {
        SwingUtilities.invokeLater(() -> {
            Chart2D chart = new Chart2D();
            AxisType axisX = new AxisType("x", 0, 10, false);
            AxisType axisY = new AxisType("y", -2, 10, true);
            chart.axis.add(axisX);
            chart.axis.add(axisY);

            PlotLine sine = new PlotLine(axisX, axisY, Color.BLUE, 1, 0, PlotLine.DOT);
            PlotLine noisy = new PlotLine(axisX, axisY, Color.RED, 1, 3, PlotLine.DASH);
            PlotLine edited = new PlotLine(axisX, axisY, new Color(0, 120, 0), 2, 0, PlotLine.LINE);
            // There are 101 samples, x from 0 to 10 in steps of 0.1. The sine runs from 3 to 7.
            // The noisy line repeats every 7 samples between 3 and 5 in steps of 1/3; for example,
            // i=6 gives 3 + 6/3 = 5.
            for (int i = 0; i <= 100; i++) {
                float x = i / 10f;
                sine.insertPointX(x, 5 + 2 * (float) Math.sin(x));
                noisy.insertPointX(x, 3 + (i % 7) / 3f);
            }
            // Nine editable points at x 1 to 9, all at y 8.
            for (int i = 1; i < 10; i++) {
                edited.insertPointX(i, 8);
            }
            noisy.avgRange = 1;
            chart.plot.add(sine);
            chart.plot.add(noisy);
            chart.plot.add(edited);

            // The alpha of 40 keeps the filled area translucent, so the lines on either side still
            // show.
            PlotArea area = new PlotArea(sine, noisy);
            area.color = new Color(0, 0, 255, 40);
            chart.grid.add(area);
            PlotMath difference = new PlotMath(sine, noisy, PlotMath.Operation.A_minus_B);
            difference.color = Color.ORANGE;
            chart.misc.add(difference);
            PlotDerivative derivative = new PlotDerivative(sine, 0.5f);
            derivative.color = Color.MAGENTA;
            chart.misc.add(derivative);
            chart.misc.add(new Label(axisX, axisY, "sin(x) + 5", 0.5f, 7.5f));

            // No reference is kept; the cursor is only given the chart and both axes.
            new CursorXY(chart, axisX, axisY);
            EditPlotY edit = new EditPlotY(chart, edited, 7);
            // 8 is the same y the edited points were created with.
            edit.setBackspaceValue(8);

            JFrame frame = new JFrame("Chart example");
            // Set before pack, so pack sizes the frame around a 700 by 450 chart.
            chart.setPreferredSize(new Dimension(700, 450));
            frame.getContentPane().add(chart);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
