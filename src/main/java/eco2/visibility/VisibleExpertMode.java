package eco2.visibility;

import java.util.ArrayList;

/**
 * Visibility group of the expert-only components; none of this program is expert-only yet.
 */
public class VisibleExpertMode implements VisibleGroupInterface
{
    private VisibleManager manager;
    private boolean enable;
    private final ArrayList<VisibleComponentInterface> cmpList = new ArrayList<VisibleComponentInterface>();

    public void setEnable(boolean pEnable)
    {
        enable = pEnable;
        manager.reload();
    }

    public ArrayList getComponentList()
    {
        return cmpList;
    }

    public void setVisibleManager(VisibleManager pManager)
    {
        manager = pManager;
    }
}
