/*
 * Shows up to eight single injectors in grid row 0 and four dual injectors in row 1, and decides
 * how many are shown, enabled and coloured. setControls publishes the panel under four interface
 * roles and hands its check-box and time-label arrays to the shared Controls. setLevelVisible and
 * setLevelEnabled take cylinder counts clamped to 2..8. setDuoType and setDuoCyls switch between
 * the single and dual sets through dualtype and injDual. The two state setters store bit masks and
 * recolour through setPanelsColor.
 */
package eco2.panels;

import eco2.InterfaceControls;
import eco2.InterfaceEnabled;
import eco2.InterfaceInjectorsDual;
import eco2.InterfaceInjectorsState;
import eco2.InterfaceVisible;
import eco2.controls.Controls;

import eg.plaf.subway.SwayLookAndFeel;
import eg.sway.controls.SwayInjector;
import eg.sway.controls.SwayInjectorDuo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SwayActiveInjectorsPanel extends JPanel implements InterfaceControls,
        InterfaceVisible, InterfaceEnabled, InterfaceInjectorsState,
        InterfaceInjectorsDual {

    /**
     * Count of injectors placed in the panel, clamped to 2..8 by setLevelVisible; it starts at 8.
     */
    private int cylsEcu;
    /**
     * Cylinder count for dual mode. setDuoCyls stores it even while dual mode is off, so a later
     * setDuoType(true) uses it.
     */
    private int injDual;
    /**
     * True while dual injectors replace the singles. Only setDuoType sets it, and setDuoCyls reads
     * it.
     */
    private boolean dualtype;
    /**
     * Count of enabled injectors, clamped to 2..8 by setLevelEnabled.
     */
    private int cylsCar;
    /**
     * Bit idx set means injector idx+1 is active; the same bit picks the colour of its gas-time
     * label.
     */
    private int stateEmu;
    /**
     * Bit idx or bit idx+8 set marks injector idx+1 as in error.
     */
    private int stateTest;
    private Color colorInactive;
    private Color colorWork;
    private Color colorError;
    /**
     * checkBox, petrolLabels and gasLabels run parallel to injectors, so index i belongs to
     * injector i+1.
     */
    private JCheckBox[] checkBox;
    private JCheckBox[] checkBoxDuo;
    private JLabel[] petrolLabels;
    /**
     * Eight entries for four duo injectors. Index i below 4 holds the first petrol label of duo i,
     * and index i from 4 up holds the second petrol label of duo i-4.
     */
    private JLabel[] petrolLabelsDuo;
    private JLabel[] petrolLabelsDuoSum;
    private JLabel[] gasLabels;
    private JLabel[] gasLabelsDuo;
    private SwayInjector[] injectors;
    private SwayInjectorDuo[] injectorsDuo;
    private Box.Filler filler1;
    private SwayInjector injector1;
    private SwayInjector injector2;
    private SwayInjector injector3;
    private SwayInjector injector4;
    private SwayInjector injector5;
    private SwayInjector injector6;
    private SwayInjector injector7;
    private SwayInjector injector8;
    private SwayInjectorDuo swayInjectorDuo1;
    private SwayInjectorDuo swayInjectorDuo2;
    private SwayInjectorDuo swayInjectorDuo3;
    private SwayInjectorDuo swayInjectorDuo4;

    public SwayActiveInjectorsPanel() {
        initComponents();
        // Every count starts at the full set of 8 and both state masks at 0, so no injector is
        // flagged until a state setter runs.
        injDual = 8;
        cylsEcu = 8;
        cylsCar = 8;
        stateEmu = 0;
        stateTest = 0;
        colorInactive = new Color(155, 155, 155);
        colorWork = new Color(78, 200, 46);
        colorError = new Color(253, 116, 116);

        // These arrays are built only after initComponents has created the injectors; before that
        // call the injector fields are null.
        injectors = new SwayInjector[]{injector1, injector2, injector3, injector4,
            injector5, injector6, injector7, injector8};
        injectorsDuo = new SwayInjectorDuo[]{swayInjectorDuo1, swayInjectorDuo2, swayInjectorDuo3, swayInjectorDuo4}; // нужно покачто для дуал инжекторов 

        checkBoxDuo = new JCheckBox[(injectorsDuo.length)];
        petrolLabelsDuo = new JLabel[(injectors.length)];
        gasLabelsDuo = new JLabel[(injectorsDuo.length)];
        petrolLabelsDuoSum = new JLabel[(injectorsDuo.length)];

        checkBox = new JCheckBox[injectors.length];
        petrolLabels = new JLabel[injectors.length];
        gasLabels = new JLabel[injectors.length];

        // Collects each injector's own check box and time labels so Controls can reach them as
        // plain arrays.
        for (int i = 0; i < injectors.length; i++) {
            checkBox[i] = injectors[i].getEnableCheckBox();
            petrolLabels[i] = injectors[i].getPetTimeLabel();
            gasLabels[i] = injectors[i].getGasTimeLabel();
        }
        // Example: i = 5 gives adjustedIndex 1, so the second petrol label of swayInjectorDuo2
        // lands at petrolLabelsDuo[5], while its first label sits at index 1.
        for (int i = 0; i < 8; i++) {
            if (i < 4) {
                // проверка для 4-х
                gasLabelsDuo[i] = injectorsDuo[i].getGasTimeLabel();
                petrolLabelsDuoSum[i] = injectorsDuo[i].getPetTimeLabel();
                petrolLabelsDuo[i] = injectorsDuo[i].getPetTimeLabelDuo1();
                checkBoxDuo[i] = injectorsDuo[i].getEnableCheckBox();
            } else {
                int adjustedIndex = i - 4; // Вычисляем индекс для второго массива для остальных 8
                if (adjustedIndex >= 0 && adjustedIndex < petrolLabelsDuo.length) {
                    petrolLabelsDuo[i] = injectorsDuo[adjustedIndex].getPetTimeLabelDuo2();
                }
            }
        }
    }

    public void setColorInactive(Color pColor) {
        colorInactive = pColor;
    }

    public Color getColorInactive() {
        return colorInactive;
    }

    public void setColorWork(Color pColor) {
        colorWork = pColor;
    }

    public Color getColorWork() {
        return colorWork;
    }

    public void setColorError(Color pColor) {
        colorError = pColor;
    }

    public Color getColorError() {
        return colorError;
    }

    @Override
    public void setControls(Controls pControls) {
        // One object serves all four interface roles, so every caller drives the same state held
        // in these fields.
        pControls.iface.injectorsActiveVisible = this;
        pControls.iface.injectorsActiveEnabled = this;
        pControls.iface.injectorsActiveState = this;
        pControls.iface.injectorsDualType = this;

        // Controls receives these arrays by reference, so text or selection changed through them
        // lands on the components shown here.
        pControls.checkBox.activeInjector = checkBox;

        // Дуо инжекторы
        pControls.checkBox.activeInjectorDuo = checkBoxDuo;

        pControls.label.readPetrolTimes = petrolLabels;

        pControls.label.readGasTimes = gasLabels;
        // первое и второе время, это времна опред конкретно для дуо инжекторов
        pControls.label.readGasTimesDuo = gasLabelsDuo;
        pControls.label.readPetrolTimesDuo = petrolLabelsDuo;
        pControls.label.readPetrolTimesSum = petrolLabelsDuoSum;
    }

    @Override
    public void setLevelVisible(int pLevel) {
        // Out-of-range counts are clamped; for example, 12 becomes 8 and 0 becomes 2.
        cylsEcu = pLevel;

        if (cylsEcu > 8) {
            cylsEcu = 8;
        }
        if (cylsEcu < 2) {
            cylsEcu = 2;
        }

        // Injectors below the count are added again with new constraints, and Container.add first
        // removes a component that is already a child. The rest are removed, and removing one that
        // is not present does nothing. Example: 6 keeps injectors 1-6 and removes 7 and 8, while
        // all four duo injectors stay because every duo index is below 6.
        for (int idx = 0; idx < 8; idx++) {
            if (cylsEcu > idx) {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = idx;
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.weightx = 1.0;
                gbc.weighty = 1.0;
                gbc.insets = new Insets(0, 5, 0, 0);
                add(injectors[idx], gbc);

                // инжекторы  дуо
                if (idx < 4) {
                    add(injectorsDuo[idx], gbc);
                }

            } else {
                remove(injectors[idx]);

                // инжекторы  дуо
                if (idx < 4) {
                    remove(injectorsDuo[idx]);
                }
            }

        }
        // add and remove change the layout, so revalidate recomputes the grid and repaint redraws
        // it.
        revalidate();
        repaint();
    }

    @Override
    public int getLevelVisible() {
        return cylsEcu;
    }

    @Override
    public void setLevelEnabled(int pLevel) {
        // Clamped like setLevelVisible; for example, 1 becomes 2.
        cylsCar = pLevel;
        if (cylsCar > 8) {
            cylsCar = 8;
        }
        if (cylsCar < 2) {
            cylsCar = 2;
        }

        // Example: a count of 3 enables injectors 1-3 and duo 1-3 and disables the rest. Calling
        // setEnabled on a Swing container does not reach its children, so setEnabledContainer also
        // walks every nested component.
        for (int idx = 0; idx < 8; idx++) {
            injectors[idx].setEnabled(cylsCar > idx);

            // инжекторы  дуо
            if (idx < 4) {
                injectorsDuo[idx].setEnabled(cylsCar > idx);
            }
            if (cylsCar > idx) {
                setEnabledContainer(injectors[idx], true);

                // инжекторы  дуо
                if (idx < 4) {
                    setEnabledContainer(injectorsDuo[idx], true);
                }

            } else {
                setEnabledContainer(injectors[idx], false);

                // инжекторы  дуо
                if (idx < 4) {
                    setEnabledContainer(injectorsDuo[idx], false);
                }
            }
        }
    }

    @Override
    public int getDuoInj() {
        return injDual; // значение в контроле
    }

    @Override
    public void setDuoCyls(int duoCyls) {
        // injDual / 2 uses integer division, so an odd count such as 5 shows duo 1-2, and 8 or
        // more shows all four.
        injDual = duoCyls; // устанавливаем значение

        // In dual mode all singles are hidden and duo i, which serves two cylinders, is shown only
        // while i < injDual / 2; for example, injDual 6 shows duo 1-3.
        if (dualtype) {
            for (int i = 0; i < injectors.length; i++) {
                injectors[i].setVisible(false);
            }
            for (int i = 0; i < injectorsDuo.length; i++) {
                // Всегда делаем видимыми инжекторы, если их количество меньше или равно значению duoCyls
                injectorsDuo[i].setVisible(i < injDual / 2);
            }
        } else {
            for (int i = 0; i < injectors.length; i++) {
                injectors[i].setVisible(true);
            }
            for (int i = 0; i < injectorsDuo.length; i++) {
                injectorsDuo[i].setVisible(false);
            }
        }
    }

    @Override
    public int getDuoType() {
        // Returns the injDual count, the same value as getDuoInj, not the dualtype flag.
        return injDual; // значение в контроле
    }

    @Override
    public void setDuoType(boolean duoType) {
        // Here injDual is matched only against 6 and 4. For example, injDual 2 shows all four duo
        // injectors through this method but only duo 1 through setDuoCyls.
        dualtype = duoType; // устанавливаем значение duotype
        if (duoType) {
            for (int i = 0; i < injectors.length; i++) {
                injectors[i].setVisible(false);
            }
            for (int i = 0; i < injectorsDuo.length; i++) {
                // Each duo injector is shown first, then the injDual branches hide the extras. For
                // 6, the pass at i = 3 hides duo 4; for 4, the passes at i = 2 and 3 hide duo 3
                // and 4.
                injectorsDuo[i].setVisible(true);

                // With injDual 6 only duo 1-3 stay visible, with 4 only duo 1-2, and any other
                // value shows all four.
                if (injDual == 6) {
                    if (i < 3) {
                        injectorsDuo[i].setVisible(true); // показываем первые 3 инжектора duo 6 цилиндров

                    } else {
                        injectorsDuo[3].setVisible(false); // Скрываем последний инжектор на 4 цилиндра
                    }
                } else if (injDual == 4) {
                    if (i < 2) {
                        injectorsDuo[i].setVisible(true); // Показываем первые 2 инжектора duo 4 цилиндра
                    } else {
                        injectorsDuo[3].setVisible(false); // Скрываем последний и предпоследний инжектор duo 4 цилиндра
                        injectorsDuo[2].setVisible(false);
                    }
                } else {
                    injectorsDuo[i].setVisible(true);
                }
            }

        } else {
            // Leaving dual mode makes all eight singles visible. Whether each one is in the panel
            // at all still depends on the add and remove calls in setLevelVisible.
            for (int i = 0; i < injectors.length; i++) {
                injectors[i].setVisible(true);
            }
            for (int i = 0; i < injectorsDuo.length; i++) {
                injectorsDuo[i].setVisible(false);
            }
        }

    }

    @Override
    public int getLevelEnabled() {
        return cylsCar;
    }

    @Override
    public void setStateEmulator(int pState) {
        // Each state setter stores its mask and then recolours every position at once.
        stateEmu = pState;
        setPanelsColor();
    }

    @Override
    public int getStateEmulator() {
        return stateEmu;
    }

    @Override
    public void setStateTest(int pState) {
        stateTest = pState;
        setPanelsColor();
    }

    @Override
    public int getStateTest() {
        return stateTest;
    }

    /**
     * For each position, an error bit in stateTest wins: the injector is marked in error and its
     * active state is left as it was. Only without an error does stateEmu bit idx set it active or
     * inactive. Example: stateTest 0x0201 marks injectors 1 and 2 in error, while stateEmu 0x04
     * with no test bits makes injector 3 active.
     */
    private void setPanelsColor() {
        for (int idx = 0; idx < injectors.length; idx++) {
            if ((stateTest & (1 << idx)) != 0) {
                injectors[idx].setError(true);

                // Duo injector idx mirrors single injector idx for positions below 4, matching the
                // four duo injectors.
                if (idx < 4) {
                    injectorsDuo[idx].setError(true);
                }

            } else if ((stateTest & (1 << (idx + 8))) != 0) {
                injectors[idx].setError(true);

                if (idx < 4) {
                    injectorsDuo[idx].setError(true);
                }

            } else {
                injectors[idx].setError(false);

                if (idx < 4) {
                    injectorsDuo[idx].setError(false);
                }

                if ((stateEmu & (1 << idx)) != 0) {
                    injectors[idx].setInjectorActive(true);

                    if (idx < 4) {
                        injectorsDuo[idx].setInjectorActive(true);
                    }

                } else {
                    injectors[idx].setInjectorActive(false);

                    if (idx < 4) {
                        injectorsDuo[idx].setInjectorActive(false);
                    }

                }
            }

            // The gas-time label colour follows stateEmu alone, even for an injector in error:
            // white when its bit is set, the look and feel's inactive text colour otherwise.
            if ((stateEmu & (1 << idx)) == 0) {
                gasLabels[idx].setForeground(SwayLookAndFeel.getInactiveText());

                if (idx < 4) {
                    gasLabelsDuo[idx].setForeground(SwayLookAndFeel.getInactiveText());
                }
            } else {
                gasLabels[idx].setForeground(Color.WHITE);

                if (idx < 4) {
                    gasLabelsDuo[idx].setForeground(Color.WHITE);
                }

            }
        }
    }

    /**
     * Walks the component tree depth-first. It recurses into each child container before setting
     * that child itself, so every descendant ends with the same enabled state.
     */
    private void setEnabledContainer(Container pCont, boolean pEnable) {
        for (int idx = 0; idx < pCont.getComponentCount(); idx++) {
            Component cmp = pCont.getComponent(idx);
            if (Container.class.isInstance(cmp)) {
                setEnabledContainer((Container) cmp, pEnable);
            }
            if (Component.class.isInstance(cmp)) {
                cmp.setEnabled(pEnable);
            }
        }
    }

    private void initComponents() {

        injector1 = new SwayInjector(1);
        injector2 = new SwayInjector(2);
        injector3 = new SwayInjector(3);
        injector4 = new SwayInjector(4);
        injector5 = new SwayInjector(5);
        injector6 = new SwayInjector(6);
        injector7 = new SwayInjector(7);
        injector8 = new SwayInjector(8);
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));

        swayInjectorDuo1 = new SwayInjectorDuo(1);
        swayInjectorDuo2 = new SwayInjectorDuo(2);
        swayInjectorDuo3 = new SwayInjectorDuo(3);
        swayInjectorDuo4 = new SwayInjectorDuo(4);

        setLayout(new GridBagLayout());

        // Each single injector gets a preferred size of 81 by 104 and sits in row 0, in columns
        // 0-7, anchored west.
        injector1.setPreferredSize(new Dimension(81, 104));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(injector1, gridBagConstraints);

        injector2.setPreferredSize(new Dimension(81, 104));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(injector2, gridBagConstraints);

        injector3.setPreferredSize(new Dimension(81, 104));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(injector3, gridBagConstraints);

        injector4.setPreferredSize(new Dimension(81, 104));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(injector4, gridBagConstraints);

        injector5.setPreferredSize(new Dimension(81, 104));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(injector5, gridBagConstraints);

        injector6.setPreferredSize(new Dimension(81, 104));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(injector6, gridBagConstraints);

        injector7.setPreferredSize(new Dimension(81, 104));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(injector7, gridBagConstraints);

        injector8.setPreferredSize(new Dimension(81, 104));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(injector8, gridBagConstraints);
        
        // The filler in column 8 takes all spare width and height, pushing the injectors to the
        // left. setLevelVisible later gives the injectors weights too, and they then share that
        // spare space.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(filler1, gridBagConstraints);
//End of injectors

        // инжектор дуо начало  !!!
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(swayInjectorDuo1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        add(swayInjectorDuo2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        add(swayInjectorDuo3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        add(swayInjectorDuo4, gridBagConstraints);

        // инжектор дуо конец !!!
    }
}
