package eco2.visibility;

import java.awt.Component;

/**
 * A component of a visibility group and whether the group shows it.
 */
public interface VisibleComponentInterface
{
    Component getComponent();

    boolean isVisible();
}
