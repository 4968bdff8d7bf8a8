package eco2.visibility;

import java.util.ArrayList;

/**
 * A group of components whose visibility one rule decides.
 */
public interface VisibleGroupInterface
{
    /**
     * @return the group's VisibleComponentInterface entries
     */
    ArrayList getComponentList();

    void setVisibleManager(VisibleManager pManager);
}
