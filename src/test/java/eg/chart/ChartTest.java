/*
 * Paints a Chart2D straight into an image and checks pixels: px and py turn axis values into pixel
 * positions, and helpers count any non-white pixel as drawn. Tests fill the chart's plot, grid and
 * misc lists with lines, areas, derived plots and labels. They drive the cursor and point editor
 * with synthetic key and mouse events on the event thread. Each test starts from a fresh chart and
 * axes, and repaints into a new image after every change.
 */
package eg.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.onEdt;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

/**
 * Paints a chart of 230 x 140 pixels into an image: the plot area is x 30..199, y 20..119, both
 * axes 0..10.
 */
public class ChartTest {

    private Chart2D chart;
    private AxisType axisX;
    private AxisType axisY;
    /**
     * Replaced on every paint, so pixel checks see the latest state.
     */
    private BufferedImage image;

    @Before
    public void setUp() {
        chart = new Chart2D();
        chart.setBackground(Color.WHITE);
        chart.setSize(230, 140);
        // Both axes run from 0 to 10; the boolean argument differs between them.
        axisX = new AxisType("x", 0, 10, false);
        axisY = new AxisType("y", 0, 10, true);
    }

    private static int px(float pX) {
        // Spreads ten units over 169 pixels and truncates: px(1) = 46, px(5) = 30 + (int) 84.5 =
        // 114, px(9) = 182.
        return 30 + (int) (169 * pX / 10);
    }

    private static int py(float pY) {
        // Y grows upward from bottom row 119: py(5) = 119 - (int) 49.5 = 70, py(9.5) = 25.
        return 119 - (int) (99 * pY / 10);
    }

    private void paint() {
        image = new BufferedImage(230, 140, BufferedImage.TYPE_INT_RGB);
        // The negative checks rely on the chart filling its white background, since a new image
        // starts black.
        chart.paint(image.getGraphics());
    }

    /** true when a pixel near (x, y) is painted */
    private boolean painted(int pX, int pY) {
        // Checks the 3 x 3 block around the point, so one-pixel rounding in px and py does not
        // matter.
        for (int x = pX - 1; x <= pX + 1; x++) {
            for (int y = pY - 1; y <= pY + 1; y++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans one column from row pTop down to row pBottom inclusive, so pTop must be the smaller
     * pixel row.
     */
    private boolean paintedInColumn(int pX, int pTop, int pBottom) {
        for (int y = pTop; y <= pBottom; y++) {
            if ((image.getRGB(pX, y) & 0xFFFFFF) != 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }

    private int paintedInRow(int pY) {
        int count = 0;
        // Counts x from 46 to 181, 136 pixels, staying clear of the line ends at 0 and 10.
        for (int x = px(1); x < px(9); x++) {
            if ((image.getRGB(x, pY) & 0xFFFFFF) != 0xFFFFFF) {
                count++;
            }
        }
        return count;
    }

    private PlotLine line(float pY0, float pY1, int pType) {
        PlotLine plot = new PlotLine(axisX, axisY, Color.BLUE, 1, 0, pType);
        // Eleven points at x 0..10, evenly spaced from pY0 to pY1; for example, line(0, 10, ...)
        // gives y = x.
        for (int x = 0; x <= 10; x++) {
            plot.insertPointX(x, pY0 + (pY1 - pY0) * x / 10);
        }
        return plot;
    }

    @Test
    public void linesDotsAndMovingAverage() {
        PlotLine plot = line(5, 5, PlotLine.LINE);
        chart.plot.add(plot);
        paint();
        int full = paintedInRow(py(5));
        // A solid line must cover more than 132 of the 136 pixels in its row.
        assertTrue(full > px(9) - px(1) - 4);
        assertFalse(painted(px(5), py(8)));

        plot.type = PlotLine.DOT;
        paint();
        int dotted = paintedInRow(py(5));
        // Dots must leave gaps: more than 10 pixels, but under three quarters of the solid count.
        assertTrue(dotted > 10 && dotted < full * 3 / 4);

        // zigzag 0, 10, 0, ...: the average runs near 4..6, the raw line is at 10 over x = 5
        plot.point.clear();
        for (int x = 0; x <= 10; x++) {
            // Odd x gets 10 and even x gets 0, so in column px(5) the raw line sits at 10 and the
            // band from 3 to 6 stays empty.
            plot.insertPointX(x, (x % 2) * 10);
        }
        plot.type = PlotLine.LINE;
        paint();
        assertFalse(paintedInColumn(px(5), py(6), py(3)));
        // With an averaging range of 2, the line is expected to cross the middle band at x = 5 and
        // to stay away from 9.5.
        plot.avgRange = 2;
        paint();
        assertTrue(paintedInColumn(px(5), py(6), py(3)));
        assertFalse(painted(px(5), py(9.5f)));
    }

    @Test
    public void areaUnderOnePlotAndBetweenTwo() {
        PlotLine upper = line(8, 8, PlotLine.NONE);
        // An area over one plot fills below it: drawn at 4, not at 9, which is above the line at
        // 8.
        chart.grid.add(new PlotArea(upper));
        paint();
        assertTrue(painted(px(5), py(4)));
        assertFalse(painted(px(5), py(9)));

        chart.grid.clear();
        // With two plots, the area lies between 4 and 8.
        chart.grid.add(new PlotArea(upper, line(4, 4, PlotLine.NONE)));
        paint();
        assertTrue(painted(px(5), py(6)));
        assertFalse(painted(px(5), py(2)));
        assertFalse(painted(px(5), py(9)));
    }

    @Test
    public void mathAndDerivative() {
        // NONE lines are not drawn themselves, so only the derived plot shows.
        PlotLine a = line(8, 8, PlotLine.NONE);
        PlotLine b = line(3, 3, PlotLine.NONE);
        chart.misc.add(new PlotMath(a, b, PlotMath.Operation.A_minus_B));
        paint();
        // 8 minus 3 draws at 5; 8 plus 3 is 11, above the axis, so nothing is expected at 5.
        assertTrue(painted(px(5), py(5)));
        assertFalse(painted(px(5), py(8)));

        chart.misc.clear();
        chart.misc.add(new PlotMath(a, b, PlotMath.Operation.A_plus_B));
        paint();
        assertFalse(painted(px(5), py(5)));

        // y = x shifted by 2: the derivative is 2 everywhere after the first points
        chart.misc.clear();
        // Expected to draw at 2 and not at 5.
        chart.misc.add(new PlotDerivative(line(0, 10, PlotLine.NONE), 2f));
        paint();
        assertTrue(painted(px(5), py(2)));
        assertFalse(painted(px(5), py(5)));
    }

    @Test
    public void labelAtItsPosition() {
        // Four wide letters give enough dark pixels within 20 px right of and 8 px above the
        // anchor; nothing is expected out at x = 2.
        chart.misc.add(new Label(axisX, axisY, "WWWW", 5, 5));
        paint();
        int count = 0;
        for (int x = px(5); x < px(5) + 20; x++) {
            for (int y = py(5) - 8; y <= py(5); y++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
                    count++;
                }
            }
        }
        assertTrue(count > 10);
        assertFalse(painted(px(2), py(5) - 4));
    }

    @Test
    public void disabledComponentPaintsGrey() {
        PlotLine plot = line(5, 5, PlotLine.LINE);
        // A width of 3 makes sure the centre pixel lies on the line.
        plot.width = 3;
        chart.plot.add(plot);
        plot.enabled = false;
        paint();
        Color c = new Color(image.getRGB(px(5), py(5)));
        // Disabled paints grey, with equal channels below 250; enabled paints exactly blue.
        assertTrue(c.getRed() == c.getGreen() && c.getGreen() == c.getBlue() && c.getRed() < 250);
        plot.enabled = true;
        paint();
        assertEquals(Color.BLUE, new Color(image.getRGB(px(5), py(5))));
    }

    @Test
    public void cursorFollowsMouseClampsAndCallsListener() throws Exception {
        CursorXY cursor = new CursorXY(chart, axisX, axisY);
        int[] calls = new int[1];
        cursor.addActionListener(ae -> calls[0]++);
        // Pixel (114, 100) maps back to about (5, 2). The y tolerance is wider because one pixel
        // is 10/99 ≈ 0.10 units in y against 10/169 ≈ 0.06 in x.
        onEdt(() -> chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_MOVED, 0, 0, px(5), py(2), 0, false)));
        // Fixed wait before reading the cursor after the event.
        Thread.sleep(300);
        assertEquals(5, cursor.getLocationX(), 0.1);
        assertEquals(2, cursor.getLocationY(), 0.15);
        assertEquals(1, calls[0]);
        // outside the plot area on x: x keeps its value, y follows
        onEdt(() -> chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_MOVED, 0, 0, 5, py(7), 0, false)));
        // Pixel x 5 lies left of the plot area at 30, so x keeps 5 while y moves to 7.
        Thread.sleep(300);
        assertEquals(5, cursor.getLocationX(), 0.1);
        assertEquals(7, cursor.getLocationY(), 0.15);
        // Out-of-axis values clamp to 10 and 0; the listener has then run three times, once per
        // move and once for setLocation.
        cursor.setLocation(20, -3);
        assertEquals(10, cursor.getLocationX(), 0);
        assertEquals(0, cursor.getLocationY(), 0);
        assertEquals(3, calls[0]);

        // without cursor lines only the point is painted, no line across the plot
        cursor.lineType = CursorXY.NONE;
        // With no cursor lines and no value text, only the point is expected to remain.
        cursor.valueVisible = false;
        cursor.setLocation(5, 5);
        paint();
        assertTrue(painted(px(5), py(5)));
        // Every drawn pixel in the centre row must lie within 4 px of x = 114.
        assertEquals(0, paintedInRow(py(5)) - countNear(py(5)));
    }

    private int countNear(int pY) {
        int count = 0;
        for (int x = px(5) - 4; x <= px(5) + 4; x++) {
            if ((image.getRGB(x, pY) & 0xFFFFFF) != 0xFFFFFF) {
                count++;
            }
        }
        return count;
    }

    private void key(int pCode, int pModifiers) throws Exception {
        // The event goes straight to the chart's key listeners instead of through focus.
        KeyEvent event = new KeyEvent(chart, KeyEvent.KEY_PRESSED, 0, pModifiers, pCode, KeyEvent.CHAR_UNDEFINED);
        onEdt(() -> {
            for (java.awt.event.KeyListener l : chart.getKeyListeners()) {
                l.keyPressed(event);
            }
        });
    }

    private void mouse(int pId, int pX, int pY) throws Exception {
        // Button 1 is held with one click, as in a left-button press or drag.
        onEdt(() -> chart.dispatchEvent(new MouseEvent(chart, pId, 0, InputEvent.BUTTON1_DOWN_MASK, pX, pY, 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    public void editPointsByKeysAndMouse() throws Exception {
        PlotLine plot = new PlotLine(axisX, axisY, Color.BLUE, 1, 0, PlotLine.LINE);
        // Nine points at x 1..9, so list index i holds x = i + 1.
        for (int x = 1; x <= 9; x++) {
            plot.insertPointX(x, 5);
        }
        chart.plot.add(plot);
        EditPlotY edit = new EditPlotY(chart, plot, 5);
        // 3.2 selects the point at x = 3, index 2; Up adds 0.1 to that point only.
        edit.selectEditNearPointX(3.2f);
        key(KeyEvent.VK_UP, 0);
        assertEquals(5.1f, plot.point.get(2).y, 0.001);
        assertEquals(5f, plot.point.get(3).y, 0.001);
        // Shift extends the range to the right, Home adds ten steps to both
        key(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK);
        // Home then adds 1.0 to both: 5.1 becomes 6.1 and 5 becomes 6.
        key(KeyEvent.VK_HOME, 0);
        assertEquals(6.1f, plot.point.get(2).y, 0.001);
        assertEquals(6f, plot.point.get(3).y, 0.001);
        // After End, Left and Down, indices 1 to 3 are expected back at 5.
        key(KeyEvent.VK_END, 0);
        key(KeyEvent.VK_LEFT, 0);
        key(KeyEvent.VK_DOWN, 0);
        assertEquals(5f, plot.point.get(1).y, 0.001);
        assertEquals(5f, plot.point.get(2).y, 0.001);
        assertEquals(5f, plot.point.get(3).y, 0.001);
        // Page keys move every point, always clamped into the Y axis
        for (int i = 0; i < 7; i++) {
            // Seven Page Up presses push every point to the axis top of 10.
            key(KeyEvent.VK_PAGE_UP, 0);
        }
        assertEquals(10f, plot.point.get(8).y, 0.001);
        // Ctrl+A selects all, then Down moves all
        key(KeyEvent.VK_A, InputEvent.CTRL_MASK);
        // After Ctrl+A, Down moves every point from 10 to 9.9.
        key(KeyEvent.VK_DOWN, 0);
        assertEquals(9.9f, plot.point.get(0).y, 0.001);
        assertEquals(9.9f, plot.point.get(8).y, 0.001);
        // Backspace sets all, clamped
        key(KeyEvent.VK_BACK_SPACE, 0);
        // The first Backspace is expected to leave 9.9; after setting -4 the value clamps to 0.
        assertEquals(9.9f, plot.point.get(4).y, 0.001);
        edit.setBackspaceValue(-4);
        key(KeyEvent.VK_BACK_SPACE, 0);
        assertEquals(0f, plot.point.get(4).y, 0.001);

        // press near x = 5 and drag up to y = 7
        mouse(MouseEvent.MOUSE_PRESSED, px(5), py(0));
        // The press at x = 5 picks index 4; dragging to row py(7) = 50 sets it to about 7 while
        // index 3 stays at 0.
        mouse(MouseEvent.MOUSE_DRAGGED, px(5), py(7));
        assertEquals(7f, plot.point.get(4).y, 0.15);
        assertEquals(0f, plot.point.get(3).y, 0.001);
        // Dragging over x = 6 to pixel row 0, above the plot area, moves index 5 and clamps it to
        // 10.
        mouse(MouseEvent.MOUSE_DRAGGED, px(6), 0);
        assertEquals(10f, plot.point.get(5).y, 0.001);
    }
}
