/*
 * Paints each diagram into an image and checks single pixels against positions worked out from the
 * axis ends. It also drives the diagrams with samples, mouse and key events and checks the values
 * they report. px and py turn a value into a pixel of the plot area, and mapPainted counts any
 * non-white pixel as painted.
 */
package eco2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.onEdt;

import eco2.diagrams.CalibrationDiagram;
import eco2.diagrams.MapTableDiagram;
import eco2.diagrams.OscillDiagram;

import eg.chart.Chart2D;
import eg.chart.Point;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Each diagram painted at 230 x 140 pixels: the plot area is x 30..199, y 20..119.
 */
public class DiagramsTest {

    private BufferedImage image;

    private void paint(Chart2D pChart) {
        pChart.setBackground(Color.WHITE);
        pChart.setSize(230, 140);
        image = new BufferedImage(230, 140, BufferedImage.TYPE_INT_RGB);
        // setSize comes before painting because the plot area depends on the component size; the
        // white background lets mapPainted tell painted pixels from empty ones.
        pChart.paint(image.getGraphics());
    }

    private static int px(float pValue, float pEnd) {
        // Maps 0..pEnd onto x 30..199 with truncation: px(4000, 8000) is 30 + 84 = 114.
        return 30 + (int) (169 * pValue / pEnd);
    }

    private static int py(float pValue, float pEnd) {
        // The y axis grows upward: py(10, 20) is 119 - 49 = 70.
        return 119 - (int) (99 * pValue / pEnd);
    }

    /** true when the map pixel at rpm and time is painted */
    private boolean mapPainted(float pRpm, float pTime) {
        return (image.getRGB(px(pRpm, 8000), py(pTime, 20)) & 0xFFFFFF) != 0xFFFFFF;
    }

    @Test
    public void mapAreasTraceAndPoints() {
        MapTableDiagram map = new MapTableDiagram();
        map.getLowRpmArea().setTimeMin(5);
        map.getLowRpmArea().setRpmLevelMax(2000);
        map.getMedRpmArea().setTimeMin(10);
        map.getMedRpmArea().setRpmLevelMin(3000);
        map.getMedRpmArea().setRpmLevelMax(4000);
        map.getHghRpmArea().setTimeMin(15);
        map.getHghRpmArea().setRpmLevelMin(6000);
        paint(map);
        // The areas are expected to stay hidden until setVisible, so nothing is painted yet.
        assertFalse(mapPainted(1000, 10));

        // Low area: rpm up to 2000, time from 5. Medium area: rpm 3000 to 4000, time from 10. High
        // area: rpm from 6000, time from 15. The points checked lie just inside or just outside
        // these.
        map.getLowRpmArea().setVisible(true);
        map.getMedRpmArea().setVisible(true);
        map.getHghRpmArea().setVisible(true);
        paint(map);
        assertTrue(mapPainted(100, 10));
        assertTrue(mapPainted(1900, 19));
        assertFalse(mapPainted(1000, 3));
        assertFalse(mapPainted(2500, 10));
        assertTrue(mapPainted(3500, 12));
        assertFalse(mapPainted(3500, 8));
        assertFalse(mapPainted(4500, 12));
        assertTrue(mapPainted(7900, 16));
        assertFalse(mapPainted(5500, 16));

        map.getMedRpmArea().setVisible(false);
        // The trace is expected as separate points, not a line, so the midpoint at 3000 stays
        // white.
        map.setPointTrace(new Point[]{new Point(1000, 2), new Point(5000, 2)});
        map.setPointPosition(5000, 8);
        paint(map);
        assertFalse(mapPainted(3500, 12));
        assertTrue(mapPainted(1000, 2));
        assertFalse(mapPainted(3000, 2));
        assertTrue(mapPainted(5000, 8));
        assertFalse(mapPainted(5000, 12));
        // The extra point is expected at the position's rpm, 5000, with its own y.
        map.setExtraPointY(12);
        map.setExtraPointVisible(true);
        paint(map);
        assertTrue(mapPainted(5000, 12));
    }

    @Test
    public void oscilloscopeRecordsAndStartsAgain() throws Exception {
        OscillDiagram osc = onEdt(() -> new OscillDiagram());
        assertEquals(0, osc.getPlotPoints("rpm").length);
        osc.addSample(10000, 800, 2.5f, 35, 4, 20);
        osc.addSample(10500, 900, 2.6f, 36, 5, 21);
        osc.addSample(12000, 1000, 2.7f, 37, 6, 22);
        // x is seconds from the first sample: (10500 - 10000) / 1000 = 0.5 and (12000 - 10000) /
        // 1000 = 2.
        Point[] rpm = osc.getPlotPoints("rpm");
        assertEquals(3, rpm.length);
        assertEquals(0, rpm[0].x, 0);
        assertEquals(0.5f, rpm[1].x, 0.001);
        assertEquals(2f, rpm[2].x, 0.001);
        assertEquals(900, rpm[1].y, 0);
        assertEquals(2.7f, osc.getPlotPoints("timePetrol")[2].y, 0.001);
        assertEquals(37, osc.getPlotPoints("pressMap")[2].y, 0);
        assertEquals(6, osc.getPlotPoints("maf")[2].y, 0);
        assertEquals(22, osc.getPlotPoints("engineLoadOBD")[2].y, 0);

        // A sample 60 s after the first is expected to start a new record that holds only itself,
        // at x 0.
        osc.addSample(70000, 1100, 2.8f, 38, 7, 23);
        rpm = osc.getPlotPoints("rpm");
        assertEquals(1, rpm.length);
        assertEquals(0, rpm[0].x, 0);

        // the cursor time is 0 until the cursor is moved off the axis end
        assertEquals(0, osc.getCursorTime(), 0);
        // A press at px(30, 60) = 114, the middle of a 60 s axis, is expected to set the cursor
        // near 30 s.
        onEdt(() -> {
            osc.setSize(230, 140);
            osc.dispatchEvent(new MouseEvent(osc, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                    px(30, 60), 60, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(30, osc.getCursorTime(), 0.5);
    }

    @Test
    public void calibrationPointerEditsAndKeys() throws Exception {
        CalibrationDiagram calibration = onEdt(() -> new CalibrationDiagram());
        // The pointer at x 10 of 20 and y 125 of 250 is expected at pixel (114, 70).
        calibration.pointer.setPointerXY(10, 125);
        paint(calibration);
        Color red = new Color(image.getRGB(px(10, 20), py(125, 250)));
        assertTrue(red.getRed() > 200 && red.getGreen() < 100);

        // The first call clears any pending flag; the calls that follow show that reading the flag
        // also resets it.
        calibration.isUpdateRequired();
        assertFalse(calibration.isUpdateRequired());
        calibration.edit.selectEditNearPointX(7);
        KeyEvent up = new KeyEvent(calibration, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        onEdt(() -> {
            for (KeyListener l : calibration.getKeyListeners()) {
                l.keyPressed(up);
            }
        });
        assertTrue(CalibrationDiagram.isKeyPressed());
        assertTrue(calibration.isUpdateRequired());
        assertFalse(calibration.isUpdateRequired());
        // The key-pressed state is expected to lapse within 700 ms.
        Thread.sleep(700);
        assertFalse(CalibrationDiagram.isKeyPressed());
    }
}
