package eg.plaf.subway;

import java.awt.Color;

/**
 * Text colours of the Sway look.
 */
public class SwayLookAndFeel {

    /**
     * A new Color on each call, so compare these with equals, not ==.
     */
    public static Color getTertiaryText() {
        return new Color(0, 0, 160);
    }

    public static Color getInactiveText() {
        return new Color(110, 110, 110);
    }
}
