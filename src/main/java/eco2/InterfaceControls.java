package eco2;

import eco2.controls.Controls;

/**
 * A view that hands its controls to Controls.
 */
public interface InterfaceControls
{
    /**
     * The view stores its shared controls into the holders of pControls.
     */
    void setControls(Controls pControls);
}
