/*
 * Joins the controls the views put into Controls with the ECU variables in Memory. Three combo
 * boxes are bound directly. Change listeners push the cylinder count, the injector outputs and the
 * emulator and test states into the interface views. Each injector check box is tied to one bit of
 * activeInjectors in both directions. Service labels are filled from config values, and the PC id
 * comes from the licence file. It must run after the views have called setControls, or the fields
 * it reads are still null.
 */
package eco2.binder;

import eco2.InterfaceBind;
import eco2.MainProgram;
import eco2.controls.Controls;
import eco2.memory.Memory;

import eg.misc.LicenceFile;
import eg.protocol.VmVariable;
import eg.protocol.bind.BindComboBox;

import javax.swing.JCheckBox;

/**
 * Binding the controls that the views export to the ECU variables.
 */
public class ControlsBind implements InterfaceBind
{
    public void bind(final MainProgram mainProgram)
    {
        final Memory mem = mainProgram.mem;
        final Controls ctrl = mainProgram.ctrl;

        new BindComboBox(ctrl.comboBox.advStartStopMode, mem.settings.startStopMode).bindIndex();
        new BindComboBox(ctrl.comboBox.cylinderNumbers, mem.settings.cylinders).bindValue();
        new BindComboBox(ctrl.comboBox.petrolInjectionType, mem.settings.petrolInjectionType).bindIndex();

        // One change of the cylinder count updates both the number of enabled injector controls
        // and the dual-injector view.
        mem.settings.cylinders.addChangeListener(pVar -> {
            ctrl.iface.injectorsActiveEnabled.setLevelEnabled(pVar.getInt());
            ctrl.iface.injectorsDualType.setDuoCyls(pVar.getInt());
        }, true);
        mem.config.injectorOutputs.addChangeListener(pVar -> ctrl.iface.injectorsActiveVisible.setLevelVisible(pVar.getInt()), true);
        mem.readings.injectorsEmuState.addChangeListener(pVar -> ctrl.iface.injectorsActiveState.setStateEmulator(pVar.getInt()), true);
        mem.readings.injectorsTestState.addChangeListener(pVar -> ctrl.iface.injectorsActiveState.setStateTest(pVar.getInt()), true);

        // bit i of activeInjectors: injector i+1 on gas, both ways
        bindInjectors(ctrl.checkBox.activeInjector, mem.settings.activeInjectors);
        // The dual boxes use the same variable as the main boxes, so box i in each array follows
        // and sets the same bit i.
        bindInjectors(ctrl.checkBox.activeInjectorDuo, mem.settings.activeInjectors);

        // The value is packed with the year in the low 16 bits, the month in bits 16 to 23 and the
        // day in bits 24 to 31.
        mem.config.modificationDate.addChangeListener(pVar -> ctrl.label.srvLastDateValue.setText(
                String.format("%04d-%02d-%02d", pVar.getInt() & 0xFFFF, (pVar.getInt() >> 16) & 0xFF, (pVar.getInt() >> 24) & 0xFF)), true);
        // Splits the id into two groups of four digits, so 12345678 shows as 1234-5678.
        mem.config.modificationPcId.addChangeListener(pVar -> ctrl.label.srvLastPcIdValue.setText(
                String.format("%04d-%04d", pVar.getInt() / 10000, pVar.getInt() % 10000)), true);
        // Shows only the low 16 bits as four hex digits, so 0x1A2B3C4D shows as 3C4D.
        mem.config.cvn.addChangeListener(pVar -> ctrl.label.srvChecksum.setText(
                String.format("%04X", pVar.getInt() & 0xFFFF)), true);
        ctrl.label.srvThisPcIdValue.setText(LicenceFile.getPcIdString());
    }

    /**
     * Box i is tied to bit i. A change of the bit sets the box, and a click sets the bit and
     * writes the variable to the ECU at once, so every click costs one write.
     */
    private void bindInjectors(JCheckBox[] pBoxes, final VmVariable pVar)
    {
        for (int i = 0; i < pBoxes.length; i++)
        {
            // Copied into finals so the two lambdas capture this pass's bit and box, not the loop
            // counter.
            final int bit = i;
            final JCheckBox box = pBoxes[i];
            pVar.addChangeBitListener(bit, (pV, pBit) -> box.setSelected(pV.getBit(pBit)), true);
            box.addActionListener(ae -> {
                pVar.setBit(bit, box.isSelected(), true);
                pVar.write();
            });
        }
    }
}
