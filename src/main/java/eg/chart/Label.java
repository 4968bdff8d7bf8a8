/*
 * Draws a text string at a position given in axis units, rotated by a number of degrees and
 * anchored by anchorX and anchorY. paintOnChart builds a transform and derives a rotated font from
 * it. It then maps the position to pixels, draws the text clipped to the plot area and restores
 * the original font.
 */
package eg.chart;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class Label extends ChartComponent {

    private AxisType axisX;
    private AxisType axisY;
    public String text;
    public Point position;
    public int rotation;
    public int anchorX;
    public int anchorY;

    public Label(AxisType pAxisX, AxisType pAxisY, String pText) {
        this(pAxisX, pAxisY, pText, 0, 0);
    }

    public Label(AxisType pAxisX, AxisType pAxisY, String pText, float pPositionX, float pPositionY) {
        axisX = pAxisX;
        axisY = pAxisY;
        text = pText;
        position = new Point(pPositionX, pPositionY);
        rotation = 0;
        anchorX = 3;
        anchorY = 2;
    }

    public void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2) {
        int x = 0, y = 0;
        Graphics2D g2d = (Graphics2D) pGraphics;

        // A negative rotation is made non-negative in the field itself, e.g. -90 becomes 270.
        while (rotation < 0) {
            rotation += 360;
        }

        AffineTransform affineTransform = new AffineTransform();
        affineTransform.rotate(Math.toRadians(rotation), 0, 0);
        // anchorX 4 centers the text on the position and 1 ends it there; other values start it
        // there. The shift is applied after the rotation, so it runs along the rotated baseline.
        if (anchorX == 4) {
            affineTransform.translate(-g2d.getFontMetrics().stringWidth(text) / 2, 0);
        } else if (anchorX == 1) {
            affineTransform.translate(-g2d.getFontMetrics().stringWidth(text), 0);
        }
        // anchorY 4 moves the text down by half its ascent and 0 by its full ascent; other values
        // keep the baseline at the position.
        if (anchorY == 4) {
            affineTransform.translate(0, (g2d.getFontMetrics().getAscent() - 1) /2);
        } else if (anchorY == 0) {
            affineTransform.translate(0,  g2d.getFontMetrics().getAscent()  - 1);
        }
        Font graphicsFont = g2d.getFont();
        g2d.setFont(graphicsFont.deriveFont(affineTransform));

        // E.g. x1 = 0, x2 = 200, an axis from 0 to 10 and position.x = 5 give x = 100.
        x = x1 + (int) ((position.x - axisX.getBegin()) * (x2 - x1) / (axisX.getEnd() - axisX.getBegin()));
        y = y1 - (int) ((position.y - axisY.getBegin()) * (y1 - y2) / (axisY.getEnd() - axisY.getBegin()));
        g2d.setClip(x1, y2, x2 - x1, y1 - y2);
        g2d.drawString(text, x, y);
        g2d.setClip(null);
        g2d.setFont(graphicsFont);
    }
}
