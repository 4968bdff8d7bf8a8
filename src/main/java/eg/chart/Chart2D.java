/*
 * A Swing panel that draws a chart from six public component lists, painted in the order grid,
 * axis, plot, edit, misc, pointer. Each paint computes the plot rectangle from the padding and
 * calls changeColor on every component. It then paints visible disabled components before visible
 * enabled ones, so enabled ones end on top. Each component is drawn with its own font or, if that
 * is null, the chart font, and with its color. Callers fill the public lists; lookups find axes
 * and plots by name, and the mouse pulls keyboard focus on press or, optionally, on hover.
 */
package eg.chart;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

/*
 * <p>
 * 二维图表控件。
 *
 */
public class Chart2D extends JPanel {

	/**
	 * Holds the six lists below; the order of adds in the constructor decides which components
	 * overlap which.
	 */
	private final ArrayList<ArrayList> list = new ArrayList<ArrayList>();
	public final ArrayList<ChartComponent> edit = new ArrayList<ChartComponent>();
	public final ArrayList<AxisType> axis = new ArrayList<AxisType>();
	public final ArrayList<ChartComponent> grid = new ArrayList<ChartComponent>();
	public final ArrayList<PlotType> plot = new ArrayList<PlotType>();
	public final ArrayList<ChartComponent> misc = new ArrayList<ChartComponent>();
	public final ArrayList<ChartComponent> pointer = new ArrayList<ChartComponent>();
	/**
	 * 边距。有四个元素，上，右，下，左。
	 */
	public int[] padding = { 20, 30, 20, 30 };
	/**
	 * 输出字体。
	 */
	public Font font = new Font("SansSerif", Font.PLAIN, 10);
	/**
	 * When true, merely moving the mouse over the chart takes focus; a press always does.
	 */
	public boolean focusOnMouseMove = false;

	/**
	 * 初始化对象{@code Chart2D}.
	 */
	public Chart2D() {
		list.add(grid);
		list.add(axis);
		list.add(plot);
		list.add(edit);
		list.add(misc);
		list.add(pointer);
		this.setFocusable(true);
		this.addMouseListener(new ChartMouseAdapter());
		this.addMouseMotionListener(new ChartMouseMotionListener());
	}

	/**
	 * 更新二维图表。
	 * @param pGraphics 绘图对象。
	 */
	@Override
	public void paint(Graphics pGraphics) {
		Graphics2D g2d = (Graphics2D) pGraphics;
		super.paint(pGraphics);
		int x1, x2, y1, y2, i, j;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// x1 and x2 are the left and right edges, y1 the bottom and y2 the top, in pixels. At size
		// 400x300 with the default padding: x1=30, x2=369, y1=279, y2=20.
		x1 = padding[3];
		x2 = this.getWidth() - padding[1] - 1;
		y1 = this.getHeight() - padding[2] - 1;
		y2 = padding[0];
		for (i = 0; i < list.size(); i++) {
			ArrayList<ChartComponent> compList = list.get(i);
			for (j = 0; j < compList.size(); j++) {
				// Colors are updated for every component, visible or not, before any drawing.
				compList.get(j).changeColor();
			}
		}
		for (i = 0; i < list.size(); i++) {
			ArrayList<ChartComponent> compList = list.get(i);
			for (j = 0; j < compList.size(); j++) {
				// First pass draws only disabled components, so that enabled ones drawn in the
				// next pass overlay them.
				if (compList.get(j).visible) {
					if (compList.get(j).enabled == false) {
						if (compList.get(j).font != null) {
							g2d.setFont(compList.get(j).font);
						} else {
							g2d.setFont(font);
						}
						pGraphics.setColor(compList.get(j).color);
						compList.get(j).paintOnChart(pGraphics, x1, y1, x2, y2);
					}
				}
			}
		}
		for (i = 0; i < list.size(); i++) {
			ArrayList<ChartComponent> compList = list.get(i);
			for (j = 0; j < compList.size(); j++) {
				if (compList.get(j).visible) {
					if (compList.get(j).enabled == true) {
						if (compList.get(j).font != null) {
							g2d.setFont(compList.get(j).font);
						} else {
							g2d.setFont(font);
						}
						pGraphics.setColor(compList.get(j).color);
						compList.get(j).paintOnChart(pGraphics, x1, y1, x2, y2);
					}
				}
			}
		}
	}

	@Override
	public void update(Graphics pGraphics) {
		paint(pGraphics);
	}

	/**
	 * 根据轴名称获取轴对象。
	 * @param pName 轴名称。
	 * @return 轴对象。
	 */
	public AxisType getAxis(String pName) {
		if (pName != null) {
			for (int i = 0; i < axis.size(); i++) {
				// Returns the first axis with that name; a null name gives null.
				if (axis.get(i).name.equals(pName)) {
					return axis.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 根据图标名称获取图表对象。
	 * @param pName 图表名称。
	 * @return 图表对象。
	 */
	public PlotType getPlot(String pName) {
		if (pName != null) {
			for (int i = 0; i < plot.size(); i++) {
				String n = plot.get(i).name;
				// Plots without a name are skipped rather than compared.
				if (n != null && n.equals(pName)) {
					return plot.get(i);
				}
			}
		}
		return null;
	}

	private class ChartMouseAdapter extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent evt) {
			// Any press in the panel takes keyboard focus.
			requestFocus();
		}
	}

	private class ChartMouseMotionListener implements MouseMotionListener {

		@Override
		public void mouseDragged(MouseEvent me) {
		}

		@Override
		public void mouseMoved(MouseEvent me) {
			if (focusOnMouseMove && !isFocusOwner()) {
				requestFocus();
			}
		}
	}
}
