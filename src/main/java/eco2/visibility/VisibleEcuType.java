/*
 * Keeps a list of components whose visibility follows the ECU type read from a watched variable.
 * setEcuTypeVar registers a change listener and also runs it once at once. Each run keeps the top
 * four bits of the variable and picks a feature word for them. It then recomputes the visible flag
 * of every entry from either a feature bit or a type match, and calls the manager's reload and
 * each added ActionListener. setVisibleManager must come first, since the first run already calls
 * reload.
 */
package eco2.visibility;

import eg.protocol.VmListenerChange;
import eg.protocol.VmVariable;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * ECU类型可见管理器。
 * <p>
 * 此管理器通过与变量关联，可以根据测试ECU类型，修改指定控件的可见性。
 */
public class VisibleEcuType implements VisibleGroupInterface {

	private VisibleManager manager;
	private final ArrayList<VisibleCmp> cmpList = new ArrayList<VisibleCmp>();
	private final ArrayList<ActionListener> listenerList = new ArrayList<ActionListener>();
	/**
	 * Starts at -1, so every bit tests as set until a type is read; a type with no branch below,
	 * such as 0xA000, keeps the previous word.
	 */
	private int ecuFeature = -1;
	private int ecuType = 0;

	/**
	 * 设置用于测试ECU类型的变量。
	 * @param pVar 测试ECU类型的变量。
	 */
	public void setEcuTypeVar(final VmVariable pVar) {
		VmListenerChange listener = new VmListenerChange() {
			public void changeListener(VmVariable pVar) {
				// Only bits 12 to 15 count: a value of 0x1234 gives 0x1000, which selects 383.
				ecuType = pVar.getInt() & 0xf000;
				if (ecuType == 0) {
					ecuFeature = 313;
				}
				if (ecuType == 0x1000) {
					ecuFeature = 383;
				}
				if (ecuType == 0x2000) {
					ecuFeature = 378;
				}
				if (ecuType == 0x3000) {
					ecuFeature = 386;
				}
				if (ecuType == 0x4000 || ecuType == 0x9000) {
					ecuFeature = 379;
				}
				if (ecuType == 0x5000 || ecuType == 0x8000) {
					ecuFeature = 383;
				}
				if (ecuType == 0x6000) {
					ecuFeature = 395;
				}
				if (ecuType == 0x7000) {
					ecuFeature = 315;
				}
				for (int i = 0; i < cmpList.size(); i++) {
					if (cmpList.get(i).featureNr != -1) {
						// Entry added by addCmpFeature, where featureNr is a bit position that the
						// shift masks to its low five bits. Since ^ binds looser than ==, mode
						// true shows the component when the bit is set and mode false shows it
						// when the bit is clear.
						cmpList.get(i).visible = ((ecuFeature & (1 << cmpList
								.get(i).featureNr)) != 0)
								^ cmpList.get(i).mode == false;
					}
					if (cmpList.get(i).type != -1) {
						// Entry added by addCmpType, compared with the masked type, so the type
						// must be given in that form, e.g. 0x2000; mode acts as above.
						cmpList.get(i).visible = (ecuType == cmpList.get(i).type)
								^ cmpList.get(i).mode == false;
					}
				}
				manager.reload();
				for (int i = 0; i < listenerList.size(); i++) {
					// Listeners receive a null event.
					listenerList.get(i).actionPerformed(null);
				}
			}
		};
		listener.changeListener(pVar);
		pVar.addChangeListener(listener);
	}

	/**
	 * 获取当前ECU类型ID。
	 * @return 返回当前ECU类型ID。
	 */
	public int getEcuId() {
		return ecuType;
	}

	/**
	 * 增加一个由ECU特征字来控制可见性的控件。
	 * @param pCmp 需要控制可见性的控件。
	 * @param pFeatureNr 特征字的序号。
	 * @param pMode 类型。
	 */
	public void addCmpFeature(Component pCmp, int pFeatureNr, boolean pMode) {
		if (pCmp != null) {
			// Entries added after setEcuTypeVar stay visible until the variable next changes.
			cmpList.add(new VisibleCmp(pCmp, pFeatureNr, -1, pMode));
		}
	}

	/**
	 * 增加一个由ECU类型来控制可见性的控件。
	 * @param pCmp 需要控制可可见性的控件。
	 * @param pType ECU的类型。
	 * @param pMode 类型。
	 */
	public void addCmpType(Component pCmp, int pType, boolean pMode) {
		if (pCmp != null) {
			cmpList.add(new VisibleCmp(pCmp, -1, pType, pMode));
		}
	}

	/**
	 * 增加ECU类型改变时被触发的事件监听器。
	 * @param pListener 事件监听器。
	 */
	public void addChangeListener(ActionListener pListener) {
		listenerList.add(pListener);
	}

	/**
	 * 获取ECU特征字。
	 * @return 返回ECU特征字。
	 */
	public int getEcuFeature() {
		return ecuFeature;
	}

	/**
	 * 返回当前ECU中该特征字是否被设置。
	 * @param pFeature 特征字Nr。
	 * @return 如果ECU设置了该特征字，返回ture；否则返回false。
	 */
	public boolean isEcuFeature(int pFeature) {
		return (ecuFeature & (1 << pFeature)) != 0;
	}

	/**
	 * 获取当前ECU类型
	 * @return 当前ECU类型
	 */
	public int getEcuType() {
		return ecuType;
	}

	/**
	 * Returns the live list of VisibleCmp entries, not a copy.
	 */
	public ArrayList getComponentList() {
		return cmpList;
	}

	public void setVisibleManager(VisibleManager pManager) {
		this.manager = pManager;
	}

	private class VisibleCmp implements VisibleComponentInterface {

		private Component cmp;
		private boolean visible;
		private boolean mode;
		private int featureNr;
		private int type;

		private VisibleCmp(Component pCmp, int pFeatureNr, int pType,
				boolean pMode) {
			this.cmp = pCmp;
			// Shown until the first recompute.
			this.visible = true;
			this.featureNr = pFeatureNr;
			this.type = pType;
			this.mode = pMode;
		}

		public Component getComponent() {
			return cmp;
		}

		public boolean isVisible() {
			return visible;
		}

	};

}
