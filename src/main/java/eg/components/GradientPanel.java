package eg.components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A panel painted with a vertical gradient from the begin to the end colour, or with the end
 * colour alone when the gradient is off.
 */
public class GradientPanel extends JPanel {

    private Color beginColor = Color.WHITE;
    private Color endColor = Color.LIGHT_GRAY;
    private boolean enabledGradient = true;

    public void setBeginColor(Color pColor) {
        beginColor = pColor;
        repaint();
    }

    public void setEndColor(Color pColor) {
        endColor = pColor;
        repaint();
    }

    public void setEnabledGradient(boolean pEnabled) {
        enabledGradient = pEnabled;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics pGraphics) {
        Graphics2D g2d = (Graphics2D) pGraphics;
        if (enabledGradient) {
            g2d.setPaint(new GradientPaint(0, 0, beginColor, 0, getHeight(), endColor));
        } else {
            g2d.setPaint(endColor);
        }
        g2d.fillRect(0, 0, getWidth(), getHeight());
    }
}
