package eg.sway.border;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

/**
 * The titled border of a panel inside a page.
 */
public class SecondaryTitledBorder extends TitledBorder {

    public SecondaryTitledBorder(String pTitle) {
        // The title sits on an etched line.
        super(BorderFactory.createEtchedBorder(), pTitle);
    }
}
