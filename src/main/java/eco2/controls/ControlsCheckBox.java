/*
 * Groups many Swing check boxes in public fields so other code can reach them through one shared
 * object. Nothing here creates a component, so every field, the arrays included, stays null until
 * outside code assigns it. The class implements InterfaceUpdateRef, but its updateRef body is
 * empty, so the fields change only by direct assignment.
 */
package eco2.controls;

import javax.swing.JCheckBox;

public class ControlsCheckBox implements InterfaceUpdateRef{
    public JCheckBox passwordPreviewProtection;
    public JCheckBox rpmEditable;
    
    public JCheckBox oscGasPressure;
    public JCheckBox oscMapPressure;
    public JCheckBox oscMaf;
    public JCheckBox oscLambda1;
    public JCheckBox oscLambda2;
    public JCheckBox oscPetrolIntection;
    public JCheckBox oscGasInjection;
    public JCheckBox oscGasTemperature;
    public JCheckBox oscReducerTemperature;
    public JCheckBox oscRpm;
    public JCheckBox oscPowerSupply;
    public JCheckBox oscFuel;
    public JCheckBox oscFuelPetrol;
    public JCheckBox oscFuelGas;
    public JCheckBox oscEngineLoad;
    public JCheckBox oscEngineLoadOBD;
    public JCheckBox oscExtraPetrolAddTime;
    public JCheckBox oscExtraPetrolTimeToGas;
    public JCheckBox oscCustom;
    public JCheckBox oscGasLevel;
    
    public JCheckBox calibPetrolContinousMode;
    public JCheckBox calibPetrolBlockadeErase;
    public JCheckBox calibGasContinousMode;
    public JCheckBox calib2PetrolContinousMode;
    public JCheckBox calib2PetrolBlockadeErase;
    public JCheckBox calib2GasContinousMode;
    public JCheckBox calibAutoadaptation;
    public JCheckBox calibAdjustmentAssistant;
    public JCheckBox calibFastAdaptation;
    
    public JCheckBox calibPetrolVisibleAllPoints;
    public JCheckBox calibGasVisibleAllPoints;
    public JCheckBox calib2PetrolVisibleAllPoints;
    public JCheckBox calib2GasVisibleAllPoints;

    /**
     * Array fields, not single boxes: the array and each of its slots start null, and the code
     * that creates the array fixes its length, so an index past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public JCheckBox[] activeInjector;
    public JCheckBox[] activeInjectorDuo;
    
    public JCheckBox testVisiblePower;
    public JCheckBox testVisibleTorque;
    public JCheckBox testVisible1;
    public JCheckBox testVisible2;
    public JCheckBox testVisible3;
    
    public JCheckBox prefAutoConnect;
    public JCheckBox prefAskAtStart;
    public JCheckBox prefOscAutoStart;
    public JCheckBox prefVisibleIcons;
    public JCheckBox prefVisibleLabels;
    public JCheckBox prefExpertMode;
    public JCheckBox prefSaveSettings;
    public JCheckBox prefSaveOscilloscope;
    public JCheckBox prefWifiEnabled;
    public JCheckBox prefAskRunWizard;
    public JCheckBox prefCheckFirmVerConnECU;
    
    /**
     * Nothing here ties the lengths of these four arrays together, so code that walks them with
     * one shared index must check each length on its own.
     */
    public JCheckBox[] obdToReadings;
    public JCheckBox[] obdOscVisible;
    public JCheckBox[] elmObdToReadings;
    public JCheckBox[] elmObdOscVisible;
    public JCheckBox obdAutoEraseAftIgn;
    public JCheckBox obdAutoEraseFuelTrim;
    public JCheckBox obdAutoEraseAll;
    public JCheckBox obdAutoEraseSelectedDtc;
    public JCheckBox obdErrorGasOff;
    
    public JCheckBox tapAdvancedReadings;
    public JCheckBox tapReadAngle;
    public JCheckBox tapReadRpm;
    public JCheckBox tapReadTps;
    public JCheckBox tapReadMap;
    public JCheckBox tapReadHzInductive;
    public JCheckBox tapReadHzDigital1;
    public JCheckBox tapReadHzDigital2;
    public JCheckBox tapReadPowerSupply;
    public JCheckBox tapReadDebug1;
    public JCheckBox tapReadDebug2;
    
    /**
     * Two-dimensional array: each row is a separate array, so rows may differ in length or be
     * null, and both indices need checking before use.
     */
    public JCheckBox[][] advAdvcmntChkBxs;

    /**
     * Required by InterfaceUpdateRef. The empty body means a call leaves every field as it was.
     */
    @Override
    public void updateRef() {
    	
    }
}
