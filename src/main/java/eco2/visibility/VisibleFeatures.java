/*
 * Keeps components with a bit number and a mode, recomputes each one's flag from the feature word
 * on every change, then asks the shared VisibleManager to apply all groups. setVisibleManager must
 * be called, as the VisibleManager constructor does, before setFeaturesVar; components added later
 * keep their default until the next change.
 */
package eco2.visibility;

import eg.protocol.VmListenerChange;
import eg.protocol.VmVariable;

import java.awt.Component;
import java.util.ArrayList;

/**
 * Visibility group driven by the firmware feature word: a component shows by one bit of it.
 */
public class VisibleFeatures implements VisibleGroupInterface
{
    private VisibleManager manager;
    private final ArrayList<VisibleCmp> cmpList = new ArrayList<VisibleCmp>();

    /**
     * @param pVar the firmware feature word
     */
    public void setFeaturesVar(VmVariable pVar)
    {
        VmListenerChange listener = new VmListenerChange()
        {
            public void changeListener(VmVariable pVar)
            {
                for (VisibleCmp cmp : cmpList)
                {
                    // mode true: shown with the bit set; mode false: shown with it clear
                    cmp.visible = pVar.getBit(cmp.featureNr) == cmp.mode;
                }
                manager.reload();
            }
        };
        // Runs once straight away so components match the current word before any change, and this
        // already calls manager.reload; for example bit 14 set with mode true gives visible.
        listener.changeListener(pVar);
        pVar.addChangeListener(listener);
    }

    public void addCmp(Component pCmp, int pFeatureNr, boolean pMode)
    {
        // A null component is skipped without error.
        if (pCmp != null)
        {
            cmpList.add(new VisibleCmp(pCmp, pFeatureNr, pMode));
        }
    }

    public ArrayList getComponentList()
    {
        return cmpList;
    }

    public void setVisibleManager(VisibleManager pManager)
    {
        manager = pManager;
    }

    private static class VisibleCmp implements VisibleComponentInterface
    {
        private Component cmp;
        /**
         * True until the first evaluation, so a component is not hidden before the word is read.
         */
        private boolean visible = true;
        private int featureNr;
        private boolean mode;

        VisibleCmp(Component pCmp, int pFeatureNr, boolean pMode)
        {
            cmp = pCmp;
            featureNr = pFeatureNr;
            mode = pMode;
        }

        public Component getComponent()
        {
            return cmp;
        }

        public boolean isVisible()
        {
            return visible;
        }
    }
}
