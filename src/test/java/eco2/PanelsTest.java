/*
 * Builds panels through onEdt, hands them a Controls, and checks through Controls how the injector
 * panel follows level, dual-type and state values. It also checks how start-and-stop and other
 * components follow the ECU type and the feature word, and how the service labels start out. The
 * ECU type and feature variables sit in a local cell and are changed with setInt, and the tests
 * expect the change notifications to update visibility.
 */
package eco2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.onEdt;

import eco2.controls.Controls;
import eco2.panels.AdvStartAndStopPanel;
import eco2.panels.ServiceModificationPanel;
import eco2.panels.SwayActiveInjectorsPanel;
import eco2.visibility.VisibleEcuType;
import eco2.visibility.VisibleManager;

import eg.plaf.subway.SwayLookAndFeel;
import eg.protocol.VmMemory;
import eg.protocol.VmVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The views as they hand themselves to Controls.
 */
public class PanelsTest {

    /**
     * JUnit 4 creates the test class anew for each test, so every test gets its own Controls and
     * cell.
     */
    private final Controls ctrl = new Controls();
    /**
     * No layer is given: setInt and getInt only touch the cell's bytes, and nothing here reads
     * from or writes to the device.
     */
    private final VmMemory config = new VmMemory(null, 0, 32);
    private final VmVariable ecuType = new VmVariable(config, 0, 2);
    /**
     * Bytes 4 to 7 do not overlap the type at 0 to 1, so setting one never notifies the other's
     * listeners.
     */
    private final VmVariable features = new VmVariable(config, 4, 4);

    private static Component injector(JCheckBox[] pBoxes, int pIndex) {
        // The test takes each box's parent as its injector panel.
        return pBoxes[pIndex].getParent();
    }

    @Test
    public void injectorsLevelsLayoutAndColours() throws Exception {
        SwayActiveInjectorsPanel panel = onEdt(() -> new SwayActiveInjectorsPanel());
        panel.setControls(ctrl);
        JCheckBox[] single = ctrl.checkBox.activeInjector;
        JCheckBox[] duo = ctrl.checkBox.activeInjectorDuo;
        // Levels are expected to be clamped to 2..8, so 10 gives 8 and 0 gives 2.
        onEdt(() -> ctrl.iface.injectorsActiveVisible.setLevelVisible(10));
        assertEquals(8, ctrl.iface.injectorsActiveVisible.getLevelVisible());
        onEdt(() -> ctrl.iface.injectorsActiveVisible.setLevelVisible(0));
        assertEquals(2, ctrl.iface.injectorsActiveVisible.getLevelVisible());
        // At level 3, injectors 0 to 2 stay in the panel and the rest are removed from it, not
        // only hidden.
        onEdt(() -> ctrl.iface.injectorsActiveVisible.setLevelVisible(3));
        assertEquals(panel, injector(single, 2).getParent());
        assertNull(injector(single, 3).getParent());
        assertNull(injector(duo, 3).getParent());

        // At enabled level 5, indices 0 to 4 are enabled; from index 5 on, both the box and its
        // injector panel are disabled.
        onEdt(() -> ctrl.iface.injectorsActiveEnabled.setLevelEnabled(5));
        assertTrue(single[4].isEnabled());
        assertFalse(single[5].isEnabled());
        assertFalse(injector(single, 5).isEnabled());
        onEdt(() -> ctrl.iface.injectorsActiveEnabled.setLevelEnabled(1));
        assertEquals(2, ctrl.iface.injectorsActiveEnabled.getLevelEnabled());

        // single or duo injectors
        assertTrue(injector(single, 0).isVisible());
        // Six dual cylinders are expected to show three dual injectors and four to show two, and
        // single injectors hide while the dual type is on.
        onEdt(() -> {
            ctrl.iface.injectorsDualType.setDuoCyls(6);
            ctrl.iface.injectorsDualType.setDuoType(true);
        });
        assertFalse(injector(single, 0).isVisible());
        assertTrue(injector(duo, 2).isVisible());
        assertFalse(injector(duo, 3).isVisible());
        onEdt(() -> {
            ctrl.iface.injectorsDualType.setDuoCyls(4);
            ctrl.iface.injectorsDualType.setDuoType(true);
        });
        assertTrue(injector(duo, 1).isVisible());
        assertFalse(injector(duo, 2).isVisible());
        onEdt(() -> ctrl.iface.injectorsDualType.setDuoType(false));
        assertTrue(injector(single, 7).isVisible());
        assertFalse(injector(duo, 0).isVisible());

        // test bit i or i + 8: red; else emulator bit i: green; else grey
        onEdt(() -> {
            ctrl.iface.injectorsActiveState.setStateEmulator(0b0111);
            ctrl.iface.injectorsActiveState.setStateTest(1 | (1 << (2 + 8)));
        });
        // Emulator word 0b0111 sets bits 0 to 2, and test bits 0 and 10 mark injectors 0 and 2. So
        // 0 and 2 are red, 1 is green and 3 is grey; these are SwayInjector's error, work and
        // inactive colours.
        Color red = new Color(253, 116, 116);
        assertEquals(red, injector(single, 0).getBackground());
        assertEquals(new Color(78, 200, 46), injector(single, 1).getBackground());
        assertEquals(red, injector(single, 2).getBackground());
        assertEquals(red, injector(duo, 2).getBackground());
        assertEquals(new Color(155, 155, 155), injector(single, 3).getBackground());
        // The labels of injector 0, which is set in the emulator word, are white; those of
        // injector 3 use the look's inactive colour.
        assertEquals(Color.WHITE, ctrl.label.readGasTimes[0].getForeground());
        assertEquals(SwayLookAndFeel.getInactiveText(), ctrl.label.readGasTimes[3].getForeground());
        assertEquals(SwayLookAndFeel.getInactiveText(), ctrl.label.readGasTimesDuo[3].getForeground());
        assertNotNull(ctrl.label.readPetrolTimesDuo[7]);
    }

    @Test
    public void startAndStopNeedsFeature14AndNotType3000() throws Exception {
        AdvStartAndStopPanel panel = onEdt(() -> new AdvStartAndStopPanel());
        panel.setControls(ctrl);
        assertNotNull(ctrl.comboBox.advStartStopMode);
        new VisibleManager(ctrl.visibleEcuType, ctrl.visibleFeatures, ctrl.visibleExpertMode);
        onEdt(() -> {
            ctrl.visibleEcuType.setEcuTypeVar(ecuType);
            ctrl.visibleFeatures.setFeaturesVar(features);
        });
        assertFalse(panel.isVisible());
        // Setting only feature bit 14 shows the panel.
        onEdt(() -> features.setInt(1 << 14, true));
        assertTrue(panel.isVisible());
        // 0x3005 hides the panel too, so the test expects the whole 0x3xxx range to be excluded.
        onEdt(() -> ecuType.setInt(0x3005, true));
        assertFalse(panel.isVisible());
        onEdt(() -> ecuType.setInt(0x1000, true));
        assertTrue(panel.isVisible());
        // setInt writes the whole word, so this clears bit 14 and the panel hides.
        onEdt(() -> features.setInt(1 << 13, true));
        assertFalse(panel.isVisible());
    }

    @Test
    public void serviceLabelsHandedOverAndLookChangeSurvived() throws Exception {
        ServiceModificationPanel panel = onEdt(() -> new ServiceModificationPanel());
        panel.setControls(ctrl);
        assertEquals("0000-00-00", ctrl.label.srvLastDateValue.getText());
        assertEquals("0000", ctrl.label.srvChecksum.getText());
        assertNotNull(ctrl.label.srvLastPcIdValue);
        assertNotNull(ctrl.label.srvThisPcIdValue);
        onEdt(() -> SwingUtilities.updateComponentTreeUI(panel));
        // The tertiary text colour is expected to persist after the look is applied to the tree
        // again.
        assertEquals(SwayLookAndFeel.getTertiaryText(), ctrl.label.srvThisPcIdValue.getForeground());
    }

    @Test
    public void ecuTypeGivesFeatureWordAndVisibility() throws Exception {
        VisibleEcuType type = ctrl.visibleEcuType;
        JPanel byFeature3 = new JPanel();
        JPanel withoutFeature1 = new JPanel();
        JButton onlyType9000 = new JButton();
        // The test expects the boolean to choose whether a component shows when its feature bit is
        // set or when it is clear, and onlyType9000 to show only for type 0x9000.
        type.addCmpFeature(byFeature3, 3, true);
        type.addCmpFeature(withoutFeature1, 1, false);
        type.addCmpType(onlyType9000, 0x9000, true);
        new VisibleManager(type);
        int[] changes = new int[1];
        type.addChangeListener(ae -> changes[0]++);
        // A new cell is all zero, so this is the word of type 0, and it comes with one change
        // notification.
        onEdt(() -> type.setEcuTypeVar(ecuType));
        assertEquals(313, type.getEcuFeature());
        assertEquals(1, changes[0]);
        // 313: bits 0, 3, 4, 5, 8
        assertTrue(byFeature3.isVisible());
        assertTrue(withoutFeature1.isVisible());
        assertFalse(onlyType9000.isVisible());

        // 0x9123 is expected to reduce to id 0x9000. Its word 379 has bits 0, 1, 3, 4, 5, 6 and 8,
        // so bit 1 hides withoutFeature1.
        onEdt(() -> ecuType.setInt(0x9123, true));
        assertEquals(0x9000, type.getEcuId());
        assertEquals(379, type.getEcuFeature());
        assertTrue(type.isEcuFeature(1));
        assertFalse(withoutFeature1.isVisible());
        assertTrue(onlyType9000.isVisible());
        assertEquals(2, changes[0]);

        // 386 has bits 1, 7 and 8; bit 3 is clear, so byFeature3 hides.
        onEdt(() -> ecuType.setInt(0x3000, true));
        assertEquals(386, type.getEcuFeature());
        assertFalse(byFeature3.isVisible());
        // an unknown type keeps the word
        onEdt(() -> ecuType.setInt(0xA000, true));
        assertEquals(386, type.getEcuFeature());
        assertEquals(0xA000, type.getEcuType());
    }

    /**
     * Depth-first search of the tree for the first component with that name, returning null when
     * none matches.
     */
    static Component find(Container pContainer, String pName) {
        for (Component c : pContainer.getComponents()) {
            if (pName.equals(c.getName())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, pName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
