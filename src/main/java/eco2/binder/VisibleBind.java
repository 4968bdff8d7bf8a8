/*
 * Keeps control visibility and list contents in step with the ECU type and with settings held in
 * ECU memory variables. bind registers all handlers. An ECU type listener toggles expert mode and
 * edits the injection type and cylinder count lists. The lambda components are tied to ECU
 * features. Three listeners all call updateValvetronic, and on face 0 a single EpiAreasListener
 * serves seven memory sources. Each handler recomputes from the current values instead of from the
 * event, so the order in which related variables change does not affect the final state.
 */
package eco2.binder;

import eco2.InterfaceBind;
import eco2.MainProgram;

import eg.protocol.VmListenerChange;
import eg.protocol.VmListenerChangeBit;
import eg.protocol.VmVariable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;

/**
 * Binding control visibility
 * 
 */
public class VisibleBind implements InterfaceBind
{
  /**
   * Assigned in bind; used by updateValvetronic and by EpiAreasListener.
   */
  private MainProgram mp;
  
  /**
   * Chooses which load readouts are shown: MAP pressure, MAF or OBD engine load. Each label and
   * checkbox is null-checked because a face may not have it.
   */
  private void updateValvetronic()
  {
    // Valvetronic mode needs both the setting bit and firmware feature bit 20; if either is clear,
    // the disabled branch runs.
    if(mp.mem.settings.bitSettings3.getBit(14) && mp.mem.config.firmFeatures.getBit(20))
    {//valvetronic enabled
      if (mp.ctrl.label.readMapPressure != null)
        mp.ctrl.label.readMapPressure.setVisible(false);
      if (mp.ctrl.label.read2MapPressure != null)
        mp.ctrl.label.read2MapPressure.setVisible(false);
      if (mp.ctrl.checkBox.oscMapPressure != null)
        mp.ctrl.checkBox.oscMapPressure.setVisible(false);

      // Source types 0 and 2 show MAF; any other value shows OBD engine load.
      switch(mp.mem.settings.valvetronicLoadSourceType.getInt())
      {
        case 0 :
        case 2 : // MAF source
          if (mp.ctrl.label.readMaf != null)
            mp.ctrl.label.readMaf.setVisible(true);
          if (mp.ctrl.label.read2Maf != null)
            mp.ctrl.label.read2Maf.setVisible(true);
          if (mp.ctrl.checkBox.oscMaf != null)
            mp.ctrl.checkBox.oscMaf.setVisible(true);
          if (mp.ctrl.label.readEngineLoadOBD != null)
            mp.ctrl.label.readEngineLoadOBD.setVisible(false);
          if (mp.ctrl.label.read2EngineLoadOBD != null)
            mp.ctrl.label.read2EngineLoadOBD.setVisible(false);
          if (mp.ctrl.checkBox.oscEngineLoadOBD != null)
            mp.ctrl.checkBox.oscEngineLoadOBD.setVisible(false);
          break;

        default : // OBD engine load source
          if (mp.ctrl.label.readMaf != null)
            mp.ctrl.label.readMaf.setVisible(false);
          if (mp.ctrl.label.read2Maf != null)
            mp.ctrl.label.read2Maf.setVisible(false);
          if (mp.ctrl.checkBox.oscMaf != null)
            mp.ctrl.checkBox.oscMaf.setVisible(false);
          if (mp.ctrl.label.readEngineLoadOBD != null)
            mp.ctrl.label.readEngineLoadOBD.setVisible(true);
          if (mp.ctrl.label.read2EngineLoadOBD != null)
            mp.ctrl.label.read2EngineLoadOBD.setVisible(true);
          if (mp.ctrl.checkBox.oscEngineLoadOBD != null)
            mp.ctrl.checkBox.oscEngineLoadOBD.setVisible(true);
          break;
      }
    }
    else
    {//valvetronic disabled
      // With valvetronic off, MAP is shown and both MAF and OBD readouts are hidden whatever the
      // source type.
      if (mp.ctrl.label.readMapPressure != null)
        mp.ctrl.label.readMapPressure.setVisible(true);
      if (mp.ctrl.label.read2MapPressure != null)
        mp.ctrl.label.read2MapPressure.setVisible(true);
      if (mp.ctrl.checkBox.oscMapPressure != null)
        mp.ctrl.checkBox.oscMapPressure.setVisible(true);

      if (mp.ctrl.label.readMaf != null)
        mp.ctrl.label.readMaf.setVisible(false);
      if (mp.ctrl.label.read2Maf != null)
        mp.ctrl.label.read2Maf.setVisible(false);
      if (mp.ctrl.checkBox.oscMaf != null)
        mp.ctrl.checkBox.oscMaf.setVisible(false);
      if (mp.ctrl.label.readEngineLoadOBD != null)
        mp.ctrl.label.readEngineLoadOBD.setVisible(false);
      if (mp.ctrl.label.read2EngineLoadOBD != null)
        mp.ctrl.label.read2EngineLoadOBD.setVisible(false);
      if (mp.ctrl.checkBox.oscEngineLoadOBD != null)
        mp.ctrl.checkBox.oscEngineLoadOBD.setVisible(false);
    }
  }
  
  /**
   * Bind
   */
  public void bind(final MainProgram mainProgram)
  {
    mp = mainProgram;
    
    // Runs on every ECU type change and sets the list contents for the new type.
    mp.ctrl.visibleEcuType.addChangeListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) 
      {
        // Expert mode is available only when the ECU reports feature 8.
        mp.ctrl.visibleExpertMode.setEnable(mp.ctrl.visibleEcuType.isEcuFeature(8));
        
        // Both casts require the combo boxes to use DefaultComboBoxModel, or a ClassCastException
        // is thrown.
        DefaultComboBoxModel<String> petrolInjectionModel = (DefaultComboBoxModel<String>)mp.ctrl.comboBox.petrolInjectionType.getModel();
        DefaultComboBoxModel<String> petrolCylNumModel = (DefaultComboBoxModel<String>)mp.ctrl.comboBox.cylinderNumbers.getModel();

        // For ECU id 0x9000 dual injection is forced, so the injection type choice and its label
        // are hidden.
        if(mp.ctrl.visibleEcuType.getEcuId() == 0x9000)
        {
          mp.ctrl.comboBox.petrolInjectionType.setVisible(false);
          mp.ctrl.label.injectionTypeLabel.setVisible(false);
          petrolInjectionModel.addElement("Dual");
          // Only counts up to four remain selectable for this ECU.
          for (String el : new String[]{"5","6","7","8"}) {
            petrolCylNumModel.removeElement(el);
          }
          // Index 3 points at the appended "Dual" entry when the model held three entries before
          // it.
          mp.ctrl.comboBox.petrolInjectionType.setSelectedIndex(3);
          mp.ctrl.comboBox.petrolInjectionType.setModel(petrolInjectionModel);
          mp.ctrl.iface.injectorsDualType.setDuoType(true);
        }
        else
        {
          // "Dual" is removed, Sequential taking its place if it was selected; the cylinder counts
          // removed for the 0x9000 ECU are put back, and a count read while they were missing is
          // selected again.
          if(mp.ctrl.comboBox.petrolInjectionType.getSelectedIndex() == 3)
            mp.ctrl.comboBox.petrolInjectionType.setSelectedIndex(0);
          // Removing an absent element leaves DefaultComboBoxModel unchanged, so this is harmless
          // when "Dual" was never added.
          petrolInjectionModel.removeElement("Dual");
          for (String el : new String[]{"5","6","7","8"}) {
            // The index check avoids adding a count twice; restored counts go to the end of the
            // list.
            if (petrolCylNumModel.getIndexOf(el) < 0)
              petrolCylNumModel.addElement(el);
          }
          if (mp.ctrl.comboBox.cylinderNumbers.getSelectedIndex() < 0)
            mp.ctrl.comboBox.cylinderNumbers.setSelectedItem(String.valueOf(mp.mem.settings.cylinders.getInt()));
          mp.ctrl.comboBox.petrolInjectionType.setVisible(true);
          mp.ctrl.label.injectionTypeLabel.setVisible(true);
          mp.ctrl.iface.injectorsDualType.setDuoType(false);
        }
      }
    });
    
    // Each lambda panel's two components are tied to ECU features 3 and 0 respectively.
    if (mp.ctrl.iface.lambda1 != null)
    {
      mp.ctrl.visibleEcuType.addCmpFeature(mp.ctrl.iface.lambda1.getLambdaComponent(), 3, true);
      mp.ctrl.visibleEcuType.addCmpFeature(mp.ctrl.iface.lambda1.getLambda2Component(), 0, true);
    }
    if (mp.ctrl.iface.lambda2 != null)
    {
      mp.ctrl.visibleEcuType.addCmpFeature(mp.ctrl.iface.lambda2.getLambdaComponent(), 3, true);
      mp.ctrl.visibleEcuType.addCmpFeature(mp.ctrl.iface.lambda2.getLambda2Component(), 0, true);
    }
    
    // Source type, setting bit 14 and firmware bit 20 all trigger the same recompute, covering
    // every input of updateValvetronic.
    mp.mem.settings.valvetronicLoadSourceType.addChangeListener(new VmListenerChange() 
    {
      public void changeListener(VmVariable variable) 
      {
        updateValvetronic();
      }
    }, false);
    
    mp.mem.settings.bitSettings3.addChangeBitListener(14, new VmListenerChangeBit() 
    {
      public void changeBitListener(VmVariable variable, int bit) 
      {
        updateValvetronic();
      }
    }, false);
    
    // This is the only one of the three registrations that passes true.
    mp.mem.config.firmFeatures.addChangeBitListener(20, new VmListenerChangeBit() 
    {
      public void changeBitListener(VmVariable variable, int bit) 
      {
        updateValvetronic();
      }
    }, true);
    
    // Extra injection areas are shown only on face 0
    if(mp.faceNr == 0) 
    {
      // One instance serves the setting bit and six variables.
      EpiAreasListener epiAreasListener = new EpiAreasListener();
      mp.mem.settings.bitSettings4.addChangeBitListener   (1, epiAreasListener, false);
      mp.mem.settings.activationTimeLow. addChangeListener   (epiAreasListener);
      mp.mem.settings.activationTimeMid. addChangeListener   (epiAreasListener);
      mp.mem.settings.activationTimeHigh.addChangeListener   (epiAreasListener);
      mp.mem.settings.rpmLow.            addChangeListener   (epiAreasListener);
      mp.mem.settings.rpmHigh.           addChangeListener   (epiAreasListener);
      mp.mem.settings.map3dType.         addChangeListener   (epiAreasListener);
    }
  }
  
  /**
   * Shows or hides the low, medium and high rpm extra injection areas on the map table panel, and
   * sets their bounds from the activation times and rpm limits.
   */
  class EpiAreasListener implements VmListenerChange, VmListenerChangeBit
  {
    private void updateExtraInjectionAreas()
    {
      boolean extInjEnabled = mp.mem.settings.bitSettings4.getBit(1);
      // Areas appear only when extra injection is enabled and the map type is 0 (MS); any other
      // map type hides all three.
      boolean mapTypeMs = (mp.mem.settings.map3dType.getInt() == 0);// 0=MS
      if (extInjEnabled && mapTypeMs)
      {
        int activTimeLow = mp.mem.settings.activationTimeLow.getInt();
        int activTimeMed = mp.mem.settings.activationTimeMid.getInt();
        int activTimeHgh = mp.mem.settings.activationTimeHigh.getInt();
        int rpmLow = mp.mem.settings.rpmLow.getInt();
        int rpmHigh = mp.mem.settings.rpmHigh.getInt();

        if(activTimeLow == -1)
          mp.ctrl.misc.mapTablePanel.getLowRpmArea().setVisible(false);//-1 means area not visible
        else
        {
          // Integer division drops the remainder: 250 becomes 2.
          mp.ctrl.misc.mapTablePanel.getLowRpmArea().setTimeMin(activTimeLow/100);
          // The low area gets only an upper rpm bound and the high area only a lower one, so
          // together the three areas cover the rpm range split at rpmLow and rpmHigh.
          mp.ctrl.misc.mapTablePanel.getLowRpmArea().setRpmLevelMax(rpmLow);
          mp.ctrl.misc.mapTablePanel.getLowRpmArea().setVisible(true);
        }
        if(activTimeMed == -1)
          mp.ctrl.misc.mapTablePanel.getMedRpmArea().setVisible(false);
        else
        {
          mp.ctrl.misc.mapTablePanel.getMedRpmArea().setTimeMin(activTimeMed/100);
          // The medium area spans from rpmLow to rpmHigh.
          mp.ctrl.misc.mapTablePanel.getMedRpmArea().setRpmLevelMin(rpmLow);
          mp.ctrl.misc.mapTablePanel.getMedRpmArea().setRpmLevelMax(rpmHigh);
          mp.ctrl.misc.mapTablePanel.getMedRpmArea().setVisible(true);
        }
        if(activTimeHgh == -1)
          mp.ctrl.misc.mapTablePanel.getHghRpmArea().setVisible(false);
        else
        {
          mp.ctrl.misc.mapTablePanel.getHghRpmArea().setTimeMin(activTimeHgh/100);
          mp.ctrl.misc.mapTablePanel.getHghRpmArea().setRpmLevelMin(rpmHigh);
          mp.ctrl.misc.mapTablePanel.getHghRpmArea().setVisible(true);
        }
      }
      else
      {
        mp.ctrl.misc.mapTablePanel.getLowRpmArea().setVisible(false);
        mp.ctrl.misc.mapTablePanel.getMedRpmArea().setVisible(false);
        mp.ctrl.misc.mapTablePanel.getHghRpmArea().setVisible(false);
      }
    }

    /**
     * Neither callback looks at which variable or bit changed; both rebuild all three areas.
     */
    public void changeListener(VmVariable variable) 
    {
      updateExtraInjectionAreas();
    }
    
    public void changeBitListener(VmVariable variable, int bit) 
    {
      updateExtraInjectionAreas();
    }
  }
}
