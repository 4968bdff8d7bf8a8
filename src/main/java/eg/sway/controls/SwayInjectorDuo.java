/*
 * Extends the injector panel with two more petrol time labels, placed in rows 3 and 4 below the
 * rows the parent constructor builds.
 */
package eg.sway.controls;

import javax.swing.JLabel;

/**
 * A dual injector: an injector with two more petrol time labels.
 */
public class SwayInjectorDuo extends SwayInjector {

    private JLabel petTimeLabelDuo1;
    private JLabel petTimeLabelDuo2;

    public SwayInjectorDuo(int pNr) {
        // super runs first, so rows 0 to 2 and the starting colour exist before these labels are
        // added.
        super(pNr);
        petTimeLabelDuo1 = new JLabel("0.0");
        petTimeLabelDuo1.setName("injectorPetTimeLabelDuo1" + pNr);
        addRow(petTimeLabelDuo1, 3);
        petTimeLabelDuo2 = new JLabel("0.0");
        petTimeLabelDuo2.setName("injectorPetTimeLabelDuo2" + pNr);
        addRow(petTimeLabelDuo2, 4);
    }

    public JLabel getPetTimeLabelDuo1() {
        return petTimeLabelDuo1;
    }

    public JLabel getPetTimeLabelDuo2() {
        return petTimeLabelDuo2;
    }
}
