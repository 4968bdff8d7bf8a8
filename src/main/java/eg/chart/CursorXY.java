/*
 * A chart component that draws a crosshair, a point marker and a coordinate label at a position in
 * axis units, and lets the mouse move that position. The constructor starts at the end of both
 * axes, adds itself to the chart's misc list and attaches its own mouse listeners to the chart.
 * Mouse input goes through setCursorXY, which maps pixels to axis values using the same plot
 * rectangle Chart2D computes. It then calls setLocation, which clamps to the axis ranges, repaints
 * and notifies the one listener. paintOnChart maps the values back to pixels.
 */
package eg.chart;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;

import javax.swing.Timer;

/**
 * 用于显示{@code XY-View}的X,Y坐标值。
 * <p>
 * 此类支持用户使用鼠标移动坐标位置。
 *
 */
public class CursorXY extends ChartComponent {

	/**
	 * Position in axis units, held within each axis's begin..end by setLocation.
	 */
	private float pointX;
	private float pointY;
	private Chart2D chart;
	private AxisType axisX;
	private AxisType axisY;
	/**
	 * Holds one listener only; addActionListener replaces the previous one.
	 */
	private ActionListener listener;
	/**
	 * 不显示光标虚线。
	 */
	public static final int NONE = 0;

	/**
	 * 显示点虚线。
	 */
	public static final int DOT = 1;

	/**
	 * 显示破折号虚线。
	 */
	public static final int DASH = 2;

	/**
	 * 显示实线。
	 */
	public static final int LINE = 3;

	/**
	 * 虚线类型。
	 */
	public int lineType;

	/**
	 * 设置指定图形的坐标点大小。
	 */
	public int pointSize;

	/**
	 * 是否允许鼠标在图中按一下就移动坐标位置。默认下需要在图中移动鼠标。
	 */
	public boolean moveOnPress;

	/**
	 * 是否显示坐标值。
	 */
	public boolean valueVisible;

	/**
	 * 设置X坐标值的四舍五入位数据，默认是一位。
	 */
	public int valueRoundX;

	/**
	 * 设置Y坐标值的四舍五入位数据，默认是一位。
	 */
	public int valueRoundY;

	/**
	 * 初始化对象CursorXY。
	 *
	 * @param pChart 被托管的图形。
	 * @param pAxisX X轴对象。
	 * @param pAxisY Y轴对象。
	 */
	public CursorXY(Chart2D pChart, AxisType pAxisX, AxisType pAxisY) {
		this.chart = pChart;
		this.axisX = pAxisX;
		this.axisY = pAxisY;
		this.lineType = DASH;
		this.pointSize = 5;
		this.moveOnPress = false;
		this.valueVisible = true;
		this.valueRoundX = 1;
		this.valueRoundY = 1;
		// The point marker starts in the cursor's own color until secondColor is changed.
		secondColor = color;
		pointX = axisX.getEnd();
		pointY = axisY.getEnd();
		chart.misc.add(this);
		chart.addMouseMotionListener(new CursorMouseMotionListener());
		chart.addMouseListener(new CursorMouseListener());
	}

	/**
	 * 设置光标X,Y位置。
	 *
	 * @param pX X坐标数值。
	 * @param pY Y坐标数值。
	 */
	public void setLocation(float pX, float pY) {
		// Unchanged values return early with no repaint or event; the test uses the values before
		// clamping.
		if (pX != pointX || pY != pointY) {
			pointX = pX;
			pointY = pY;
			if (pointX < axisX.getBegin()) {
				pointX = axisX.getBegin();
			}
			if (pointX > axisX.getEnd()) {
				pointX = axisX.getEnd();
			}
			if (pointY < axisY.getBegin()) {
				pointY = axisY.getBegin();
			}
			if (pointY > axisY.getEnd()) {
				pointY = axisY.getEnd();
			}
			chart.repaint();
			if (listener != null) {
				// The listener receives a null event.
				listener.actionPerformed(null);
			}
		}
	}

	/**
	 * 获取X坐标值。
	 *
	 * @return X坐标值。
	 */
	public float getLocationX() {
		return pointX;
	}

	/**
	 * 获取Y坐标值。
	 *
	 * @return Y坐标值。
	 */
	public float getLocationY() {
		return pointY;
	}

	/**
	 * X或Y光标值改变时被触发的用户事件监听器。
	 *
	 * @param pListener 事件监听器。
	 */
	public void addActionListener(ActionListener pListener) {
		this.listener = pListener;
	}

	@Override
	public void paintOnChart(Graphics pGraphics, int x1, int y1, int x2, int y2) {
		Graphics2D g2d = (Graphics2D) pGraphics;
		// NONE sets no stroke, so the Graphics keeps its current one; it also skips the lines
		// below.
		if (lineType == DOT) {
			g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_BEVEL, 1, new float[] { 1, 3 }, 0));
		}
		if (lineType == DASH) {
			g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_BEVEL, 1, new float[] { 4, 4 }, 0));
		}
		if (lineType == LINE) {
			g2d.setStroke(new BasicStroke(1));
		}
		// Clips to the plot rectangle so lines and label stay out of the padding; the clip is
		// cleared at the end.
		g2d.setClip(x1, y2, x2 - x1, y1 - y2);
		int x, y;
		// Linear mapping: with an X axis of 0..100, x1=30, x2=369 and pointX=50, x = 30 +
		// (int)(339*50/100) = 199. Y values grow upward, so the offset is subtracted from the
		// bottom edge y1.
		x = x1 + (int) ((x2 - x1) * (pointX - axisX.getBegin()) / (axisX
				.getEnd() - axisX.getBegin()));
		y = y1 - (int) ((y1 - y2) * (pointY - axisY.getBegin()) / (axisY
				.getEnd() - axisY.getBegin()));
		if (lineType != NONE) {
			g2d.drawLine(x, y1, x, y2);
			g2d.drawLine(x1, y, x2, y);
		}
		if (pointSize > 0) {
			g2d.setColor(secondColor);
			g2d.fillOval(x - pointSize / 2, y - pointSize / 2, pointSize,
					pointSize);
			g2d.setColor(color);
		}
		if (valueVisible) {
			// Rounding mode 4 is BigDecimal.ROUND_HALF_UP at scale valueRound, so 2.25 at scale 1
			// prints 2.3; the BigDecimal holds the exact binary value of the float.
			String s = "(" + new BigDecimal(pointX).setScale(valueRoundX, 4).
					toString() + "; " + new BigDecimal(pointY).setScale(
					valueRoundY, 4).toString() + ")";
			// The label sits 2 px above the point, or is moved one text line down if it would
			// cross the top edge y2.
			if (y - g2d.getFontMetrics().getHeight() < y2) {
				y += g2d.getFontMetrics().getHeight();
			} else {
				y -= 2;
			}
			// The label goes right of the marker unless it would pass x2; in that case it is
			// placed to the left.
			if (x + 2 + pointSize / 2 + g2d.getFontMetrics().stringWidth(s) >
					x2) {
				x = x - 2 - pointSize / 2 - g2d.getFontMetrics().
						stringWidth(s);
			} else {
				x = x + 2 + pointSize / 2;
			}
			g2d.drawString(s, x, y);
		}
		g2d.setClip(null);
	}

	private class CursorMouseMotionListener implements MouseMotionListener {

		/**
		 * A one-shot 100 ms timer: events arriving while it runs only replace mouseEvent, so the
		 * cursor follows the latest position at most ten times a second.
		 */
		private Timer timer;
		private MouseEvent mouseEvent;

		CursorMouseMotionListener() {
			timer = new Timer(100, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					CursorXY.this.setCursorXY(mouseEvent.getPoint().x,
							mouseEvent.getPoint().y);
				}
			});
			timer.setRepeats(false);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			mouseEvent = e;
			// Drags move the cursor only in moveOnPress mode, and plain moves only in the default
			// mode.
			if (moveOnPress && !timer.isRunning()) {
				timer.start();
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			mouseEvent = e;
			if (!moveOnPress && !timer.isRunning()) {
				timer.start();
			}
		}
	}

	private class CursorMouseListener implements MouseListener {

		@Override
		public void mousePressed(MouseEvent e) {
			if (moveOnPress) {
				// In moveOnPress mode a press jumps there at once, without the timer.
				CursorXY.this.setCursorXY(e.getPoint().x, e.getPoint().y);
			}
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

	private void setCursorXY(int x, int y) {
		float newPointX = pointX;
		float newPointY = pointY;
		// Hidden or disabled cursors ignore the mouse.
		if (visible && enabled) {
			int x1 = chart.padding[3];
			int x2 = chart.getWidth() - chart.padding[1] - 1;
			// Each axis updates only if the pixel lies inside the plot range, so a point left of
			// x1 still moves Y. This inverts paintOnChart: x=199 in that example gives 0 +
			// 169*100/339 ≈ 49.85.
			if (x >= x1 && x <= x2) {
				newPointX = axisX.getBegin() + (x - x1) * (axisX.getEnd() -
						axisX.getBegin()) / (x2 - x1);
			}
			int y1 = chart.getHeight() - chart.padding[2] - 1;
			int y2 = chart.padding[0];
			if (y >= y2 && y <= y1) {
				newPointY = axisY.getBegin() + (y1 - y) * (axisY.getEnd() -
						axisY.getBegin()) / (y1 - y2);
			}
			this.setLocation(newPointX, newPointY);
		}
	}
}
