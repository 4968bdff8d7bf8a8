/*
 * Each group gets this manager from the constructor and calls reload when its rule changes; reload
 * collects every entry of every group and joins the flags of each component.
 */
package eco2.visibility;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins the visibility groups: a component is shown only when every group that holds it says
 * visible.
 */
public class VisibleManager
{
    private final VisibleGroupInterface[] groups;

    public VisibleManager(VisibleGroupInterface... pGroups)
    {
        groups = pGroups;
        for (VisibleGroupInterface group : groups)
        {
            group.setVisibleManager(this);
        }
    }

    public void reload()
    {
        Map<Component, Boolean> visible = new LinkedHashMap<Component, Boolean>();
        for (VisibleGroupInterface group : groups)
        {
            for (Object entry : (ArrayList<?>) group.getComponentList())
            {
                VisibleComponentInterface cmp = (VisibleComponentInterface) entry;
                // For a component in two groups, true and false merge to false; the LinkedHashMap
                // keeps first-seen order for the setVisible calls, and components in no group are
                // left untouched.
                visible.merge(cmp.getComponent(), cmp.isVisible(), Boolean::logicalAnd);
            }
        }
        for (Map.Entry<Component, Boolean> entry : visible.entrySet())
        {
            entry.getKey().setVisible(entry.getValue());
        }
    }
}
