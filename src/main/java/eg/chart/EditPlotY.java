/*
 * Lets the user change the y values of an existing plot's points with the mouse and keyboard, and
 * draws the current selection on top of the chart. The constructor registers the component with
 * the chart and attaches mouse, motion and key listeners to the chart itself. A press picks the
 * point nearest the cursor's x, and a button-1 drag sets that point's y to the cursor's y. Keys
 * move a selection range or shift y values, and every edit clamps y to the y axis range. The
 * listeners and paintOnChart share editIndex, editIndexBegin and editIndexEnd, which paintOnChart
 * reads to highlight points and label the focused one.
 */
package eg.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;

public class EditPlotY extends ChartComponent {

    /**
     * Inclusive index range of selected points; paintOnChart colors these, and the Up, Down, Home
     * and End keys shift only them.
     */
    private int editIndexBegin;
    private int editIndexEnd;
    /**
     * Focused point inside the selection; the arrow keys move it, and paintOnChart draws it larger
     * with its value.
     */
    private int editIndex;
    private Chart2D chart;
    /**
     * Button from the last press, -1 until the first press; drag edits run only while it is button
     * 1.
     */
    private int pressedMouseButton;
    private int pressIndex;
    /**
     * Value that Backspace writes to every point; it is used only after setBackspaceValue has set
     * backspaceEnable.
     */
    private float backspaceValue;
    private boolean backspaceEnable;
    public PlotType plot;
    public int size;
    /**
     * Y change per Up or Down key; Home, End, Page Up and Page Down use ten times this.
     */
    public float stepY;
    public boolean valueVisible;
    /**
     * Decimal places, rounded half up, of the value label drawn next to the focused point.
     */
    public int valueRoundY;
    public int valuePosition;
    public int valueAlign;
    public int maxPointQty;
    public boolean mouseEditEnabled;
    /**
     * When true, a drag moves editing to the point nearest the cursor's current x; when false, it
     * keeps editing the point picked on press.
     */
    public boolean mouseChangeDragPoint;

    public EditPlotY(Chart2D pChart, PlotType pPlot, int pSize) {
        plot = pPlot;
        size = pSize;
        color = Color.RED;
        stepY = 0.1f;
        editIndexBegin = 0;
        editIndexEnd = 0;
        editIndex = 0;
        valueVisible = true;
        valueRoundY = 1;
        valuePosition = 4;
        valueAlign = 1;
        maxPointQty = 30;
        mouseEditEnabled = true;
        mouseChangeDragPoint = true;
        pressedMouseButton = -1;
        pressIndex = 0;
        backspaceEnable = false;
        chart = pChart;
        // The listeners go on the chart, not on this component, so they see every mouse and key
        // event the chart receives; each handler first checks visible and enabled.
        chart.edit.add(this);
        chart.addMouseMotionListener(new EditMouseMotionListener());
        chart.addMouseListener(new EditMouseListener());
        chart.addKeyListener(new EditKeyListener());
    }

    /**
     * Arms the Backspace key: from then on it sets every point's y to pValue, clamped to the y
     * axis.
     */
    public void setBackspaceValue(float pValue) {
        backspaceValue = pValue;
        backspaceEnable = true;
    }

    /**
     * Collapses the selection to the single point whose x is nearest pX, which is given in axis
     * units rather than pixels.
     */
    public void selectEditNearPointX(float pX) {
        editIndex = plot.findNearPointX(pX);
        editIndexBegin = editIndex;
        editIndexEnd = editIndex;
    }

    private class EditMouseMotionListener implements MouseMotionListener {

        @Override
        public void mouseDragged(MouseEvent e) {
            if (!visible || !enabled || !mouseEditEnabled) {
                return;
            }
            int x = e.getPoint().x;
            int y = e.getPoint().y;
            // Pixel bounds of the plot area: padding[3] and padding[1] inset the left and right,
            // padding[2] and padding[0] inset the bottom and top, and y1 is the bottom edge.
            int x1 = chart.padding[3];
            int x2 = chart.getWidth() - chart.padding[1] - 1;
            int y1 = chart.getHeight() - chart.padding[2] - 1;
            int y2 = chart.padding[0];
            // Linear map from pixels to axis units, e.g. x1 = 50, x2 = 450, an axis from 0 to 10
            // and x = 250 give dx = 200 * 10 / 400 = 5.
            float dx = plot.axisX.getBegin() + (float) (x - x1) * (plot.axisX.getEnd() - plot.axisX.getBegin()) / (x2 - x1);
            // Screen y grows downward, so distance is measured up from the bottom edge y1; a
            // cursor at y1 maps to the axis begin.
            float dy = plot.axisY.getBegin() + (float) (y1 - y) * (plot.axisY.getEnd() - plot.axisY.getBegin()) / (y1 - y2);
            if (pressedMouseButton == MouseEvent.BUTTON1) {
                if (pressIndex >= 0) {
                    if(mouseChangeDragPoint){
                        editIndex = plot.findNearPointX(dx);
                    }
                    // Writes the new y, then clamps it to the y axis range, so a drag past the
                    // plot edge pins the point at the edge.
                    plot.point.get(editIndex).y = dy;
                    if (plot.point.get(editIndex).y > plot.axisY.getEnd()) {
                        plot.point.get(editIndex).y = plot.axisY.getEnd();
                    }
                    if (plot.point.get(editIndex).y < plot.axisY.getBegin()) {
                        plot.point.get(editIndex).y = plot.axisY.getBegin();
                    }
                    editIndexBegin = editIndex;
                    editIndexEnd = editIndex;
                }
            }
            // Repaints on every drag that passes the visibility checks, even when button 1 is not
            // held.
            chart.repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
        }
    }

    private class EditMouseListener implements MouseListener {

        @Override
        public void mousePressed(MouseEvent e) {
            if (!visible || !enabled || !mouseEditEnabled) {
                return;
            }
            // Stored before the button check so that later drags know which button is held.
            pressedMouseButton = e.getButton();
            int x = e.getPoint().x;
            int x1 = chart.padding[3];
            int x2 = chart.getWidth() - chart.padding[1] - 1;
            if (pressedMouseButton == MouseEvent.BUTTON1) {
                // Same pixel-to-axis mapping as in mouseDragged, for x only; the press selects the
                // nearest point without changing its y.
                pressIndex = plot.findNearPointX(plot.axisX.getBegin() + (float) (x - x1) * (plot.axisX.getEnd() - plot.axisX.getBegin()) / (x2 - x1));
                editIndex = pressIndex;
                editIndexBegin = editIndex;
                editIndexEnd = editIndex;
            }
            chart.repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }
    }

    private class EditKeyListener implements KeyListener {

        public void keyTyped(KeyEvent e) {
        }

        public void keyPressed(KeyEvent evt) {
            // Keys are not gated by mouseEditEnabled, so keyboard editing still works when mouse
            // editing is off.
            if (!visible || !enabled) {
                return;
            }
            boolean repaintNeeded = false;
            /* backspace*/
            if (backspaceEnable && evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                // Backspace sets all points to backspaceValue, not only the selected ones,
                // clamping each to the y axis range.
                repaintNeeded = true;
                for (int a = 0; a < plot.point.size(); a++) {
                    plot.point.get(a).y = backspaceValue;
                    if (plot.point.get(a).y > plot.axisY.getEnd()) {
                        plot.point.get(a).y = plot.axisY.getEnd();
                    }
                    if (plot.point.get(a).y < plot.axisY.getBegin()) {
                        plot.point.get(a).y = plot.axisY.getBegin();
                    }
                }
            }
            /* Ctrl+A*/
            if (evt.getKeyCode() == KeyEvent.VK_A && evt.getModifiers() == InputEvent.CTRL_MASK) {
                // getModifiers must equal CTRL_MASK exactly, so Ctrl+Shift+A is ignored; editIndex
                // keeps its place.
                repaintNeeded = true;
                editIndexBegin = 0;
                editIndexEnd = plot.point.size() - 1;
            }
            /* right arrow*/
            if (evt.getKeyCode() == KeyEvent.VK_RIGHT) {
                repaintNeeded = true;
                if (editIndex < plot.point.size() - 1) {
                    editIndex++;
                }
                // Shift+Right only grows the end of the range, e.g. range 2..4 with focus 4
                // becomes 2..5; without Shift the selection collapses to the new focused point.
                if (evt.getModifiers() == InputEvent.SHIFT_MASK) {
                    if (editIndexEnd < editIndex) {
                        editIndexEnd = editIndex;
                    }
                } else {
                    editIndexBegin = editIndex;
                    editIndexEnd = editIndex;
                }
            }
            /* left arrow*/
            if (evt.getKeyCode() == KeyEvent.VK_LEFT) {
                repaintNeeded = true;
                if (editIndex > 0) {
                    editIndex--;
                }
                // Shift+Left mirrors Shift+Right and grows only the start of the range.
                if (evt.getModifiers() == InputEvent.SHIFT_MASK) {
                    if (editIndexBegin > editIndex) {
                        editIndexBegin = editIndex;
                    }
                } else {
                    editIndexBegin = editIndex;
                    editIndexEnd = editIndex;
                }
            }
            /* up arrow, down arrow, home, end */
            if (evt.getKeyCode() == KeyEvent.VK_UP || 
                evt.getKeyCode() == KeyEvent.VK_DOWN || 
                evt.getKeyCode() == KeyEvent.VK_HOME || 
                evt.getKeyCode() == KeyEvent.VK_END ) {
                    repaintNeeded = true;
                    // With stepY 0.1, Up adds 0.1, Down subtracts 0.1, Home adds 1.0 and End
                    // subtracts 1.0.
                    float step = 0;
                    if (evt.getKeyCode() == KeyEvent.VK_UP) {
                        step = stepY;
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
                        step = -stepY;
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_HOME) {
                        step = stepY * 10f;
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_END) {
                        step = -stepY * 10f;
                    }
                    // Applies only to the inclusive selection and clamps each result to the y axis
                    // range.
                    for (int a = editIndexBegin; a <= editIndexEnd; a++) {
                        plot.point.get(a).y = plot.point.get(a).y + step;
                        if (plot.point.get(a).y > plot.axisY.getEnd()) {
                            plot.point.get(a).y = plot.axisY.getEnd();
                        }
                        if (plot.point.get(a).y < plot.axisY.getBegin()) {
                            plot.point.get(a).y = plot.axisY.getBegin();
                        }
                    }
            }
            /* page up, page down */
            if (evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN || evt.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                // Page Up and Page Down shift every point by ten steps and ignore the selection.
                repaintNeeded = true;
                float step = 0;
                if (evt.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                    step = stepY * 10f;
                }
                if (evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                    step = -stepY * 10f;
                }
                for (int a = 0; a < plot.point.size(); a++) {
                    plot.point.get(a).y = plot.point.get(a).y + step;
                    if (plot.point.get(a).y > plot.axisY.getEnd()) {
                        plot.point.get(a).y = plot.axisY.getEnd();
                    }
                    if (plot.point.get(a).y < plot.axisY.getBegin()) {
                        plot.point.get(a).y = plot.axisY.getBegin();
                    }
                }
            }
            if (repaintNeeded) {
                chart.repaint();
            }
        }

        public void keyReleased(KeyEvent e) {
        }
    }

    /**
     * Pixel bounds: x1 is left, x2 right, y1 bottom and y2 top, so higher y values map to smaller
     * pixel y.
     */
    public void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2) {
        int x, y, ix = 0, iy = 0;
        Graphics2D g2d = (Graphics2D) pGraphics;

        if (plot.point.isEmpty()) {
            return;
        }
        g2d.setStroke(new BasicStroke(1));
        for (int a = 0; a < plot.point.size(); a++) {
            // E.g. x1 = 0, x2 = 400, an axis from 0 to 10 and a point x of 2.5 give 400 * 2.5 / 10
            // = 100.
            x = x1 + (int) ((x2 - x1) * (plot.point.get(a).x - plot.axisX.getBegin()) / (plot.axisX.getEnd() - plot.axisX.getBegin()));
            y = y1 - (int) ((y1 - y2) * (plot.point.get(a).y - plot.axisY.getBegin()) / (plot.axisY.getEnd() - plot.axisY.getBegin()));
            // Points outside the plot area are skipped, and ix then stays 0 if the focused point
            // is not drawn.
            if (x <= x2 && x >= x1 && y <= y1 && y >= y2) {
                // Selected points use this component's color; all others use the plot's own color.
                if (a >= editIndexBegin && a <= editIndexEnd) {
                    if (a == editIndex) {
                        ix = x;
                        iy = y;
                    }
                    g2d.setColor(color);
                    g2d.fillOval(x - size / 2, y - size / 2, size, size);
                } else {
                    g2d.setColor(plot.color);
                    g2d.fillOval(x - size / 2, y - size / 2, size, size);
                }
            }
        }
        g2d.setColor(color);
        plot.paintIndexRangeOnChart(pGraphics, x1, y1, x2, y2, editIndexBegin, editIndexEnd);
        // The larger dot and the value label appear only when the focused point was drawn at a
        // nonzero pixel x.
        if (ix != 0) {
            g2d.setColor(color);
            g2d.fillOval(ix - (size + 2) / 2, iy - (size + 2) / 2, size + 2, size + 2);
            if (valueVisible) {
                // The text is the focused y rounded half up to valueRoundY places, e.g. 3.46 with
                // one place gives (3.5).
                String s = "(" + new BigDecimal(plot.point.get(editIndex).y).setScale(valueRoundY, BigDecimal.ROUND_HALF_UP).toString() + ")";
                // The label sits 2 pixels above the dot by default, or one text line below it when
                // it would cross the top edge y2.
                if (iy - g2d.getFontMetrics().getHeight() < y2) {
                    y = iy + g2d.getFontMetrics().getHeight();
                } else {
                    y = iy - 2;
                }
                // The label goes to the right of the dot unless its width would pass x2; in that
                // case it goes to the left.
                if (ix + 2 + size / 2 + g2d.getFontMetrics().stringWidth(s) > x2) {
                    x = ix - 2 - size / 2 - g2d.getFontMetrics().stringWidth(s);
                } else {
                    x = ix + 2 + size / 2;
                }
                // valuePosition 0 pins the label just under the top edge and 2 just below the
                // bottom edge y1, overriding the y chosen above.
                if (valuePosition == 0) {
                    y = y2 - 3;
                }
                if (valuePosition == 2) {
                    y = y1 + g2d.getFontMetrics().getHeight() - 1;
                }
                // For any valuePosition other than 4, valueAlign 3 pins the label to the left edge
                // and 1 to the right edge; other values keep the x chosen above.
                if (valuePosition != 4) {
                    if (valueAlign == 3) {
                        x = x1 + 3;
                    }
                    if (valueAlign == 1) {
                        x = x2 - g2d.getFontMetrics().stringWidth(s) - 3;
                    }
                }
                g2d.drawString(s, x, y);
            }
        }
    }
}
