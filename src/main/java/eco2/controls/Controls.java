package eco2.controls;

import eco2.visibility.VisibleEcuType;
import eco2.visibility.VisibleExpertMode;
import eco2.visibility.VisibleFeatures;

/**
 * The controls that the views hand over, for the binders.
 */
public class Controls
{
    /**
     * The holders exist from the start, but the fields inside them stay null until the views fill
     * them.
     */
    public ControlsInterface iface = new ControlsInterface();
    public ControlsCheckBox checkBox = new ControlsCheckBox();
    public ControlsComboBox comboBox = new ControlsComboBox();
    public ControlsLabel label = new ControlsLabel();
    public ControlsMisc misc = new ControlsMisc();
    public VisibleEcuType visibleEcuType = new VisibleEcuType();
    public VisibleFeatures visibleFeatures = new VisibleFeatures();
    public VisibleExpertMode visibleExpertMode = new VisibleExpertMode();

    /**
     * Ids of controls kept in maps.
     */
    public enum ControlId
    {
    }
}
