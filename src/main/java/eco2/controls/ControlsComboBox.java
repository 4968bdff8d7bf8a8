/*
 * Holds the program's Swing combo boxes as public fields so one shared object gives other code
 * access to each of them. Nothing here builds or fills a combo box. Every field except
 * advAutostartOnGas and predefinedExtraPetrolSettings is null until outside code assigns it, and
 * those two start as empty collections. The fields are not final, so any holder of this object can
 * replace a component, and code that copied the old reference keeps using the old one. updateRef,
 * required by InterfaceUpdateRef, has an empty body.
 */
package eco2.controls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

public class ControlsComboBox implements InterfaceUpdateRef{

    /**
     * Declared with the raw JComboBox type, so the compiler checks no item type. getSelectedItem
     * returns Object and the caller must cast it, and a wrong cast fails only at run time with
     * ClassCastException.
     */
    public JComboBox oscAxisSelector;
    public JComboBox oscRangeSelector;
    public JComboBox fuelType;
    public JComboBox cylinderNumbers;
    public JComboBox engineType;
    public JComboBox valvetronic;
    public JComboBox lambdaType;
    public JComboBox lambdaTypeV2;
    public JComboBox petrolInjectionType;
    public JComboBox petrolInjectionPolarity;
    public JComboBox type3Dmap;

    /**
     * When nothing is selected, getSelectedIndex returns -1 and getSelectedItem returns null, so
     * readers of these boxes must handle both cases before using the value.
     */
    public JComboBox rpmSource;
    public JComboBox rpmSourceTap;
    public JComboBox rpmFiltr;
    public JComboBox rpmDivisor;
    public JComboBox rpmThreshold;
    public JComboBox pressSensorType;
    public JComboBox pressV2SensorType;
    public JComboBox pressV3SensorType;
    public JComboBox pressCustomGasSensorSlope;
    public JComboBox pressCustomGasSensorOffset;
    public JComboBox pressCustomGasSensorScale;
    public JComboBox pressCustomMapSensorSlope;
    public JComboBox pressCustomMapSensorOffset;
    public JComboBox pressCustomMapSensorScale;
    public JComboBox tempReducerSensorType;
    public JComboBox tempGasSensorType;
    
    /**
     * injectorsType and its V2 to V6 variants are six separate fields. Nothing here keeps their
     * items or selections in step, so code that changes one and wants the others to match must
     * update them itself.
     */
    public JComboBox injectorsType;
    public JComboBox injectorsTypeV2;
    public JComboBox injectorsTypeV3;
    public JComboBox injectorsTypeV4;
    public JComboBox injectorsTypeV5;
    public JComboBox injectorsTypeV6;
    public JComboBox injCustomOpenTime;
    public JComboBox injCustomPwm;

    /**
     * On a non-editable JComboBox, setSelectedItem with an object that is not among its items
     * leaves the selection unchanged. Writing a value the box does not list therefore silently
     * keeps the old selection.
     */
    public JComboBox minGasPress;
    public JComboBox minGasPressV2;
    public JComboBox workGasPress;
    public JComboBox workGasPressV2;

    public JComboBox calibCorrection;
    public JComboBox calibIdleInjectionTime;
    public JComboBox calibAutoAdapMaxChange;
    public JComboBox calibAutoAdapPeriod;
    public JComboBox calibZeroDelay;
    
    public JComboBox toGasTemp;
    public JComboBox toGasRpm;
    public JComboBox toGasTimeCold;
    public JComboBox toGasTimeHot;
    public JComboBox toGasDelayCyl;
    public JComboBox toGasSoundSignaling;
    public JComboBox toGasShowTimeToChangeover;
    
    public JComboBox toPetrolMaxRpm;
    public JComboBox toPetrolMaxLoad;
    public JComboBox toPetrolMaxEngineLoad;
    public JComboBox toPetrolPressErrorTime;
    public JComboBox toPetrolMinRpm;
    public JComboBox toPetrolMinTempGas;
    public JComboBox toPetrolSequentialBack;
    public JComboBox toPetrolSequentialBackIfPressureError;
    public JComboBox toPetrolHideReturn;
    
    public JComboBox switchType;
    public JComboBox rgbSwitchBrightness;
    public JComboBox rgbSwitchBuzzerFrequency;
    public JComboBox levelSensorType;

    /**
     * The eight numbered order boxes, and below them the eight numbered boxes of each swap kind,
     * are plain fields rather than arrays. Code that works by position must map an index such as 3
     * to injOrder3 itself, and an index outside 1 to 8 has no field.
     */
    public JComboBox injOrderMode;
    public JComboBox injOrder1;
    public JComboBox injOrder2;
    public JComboBox injOrder3;
    public JComboBox injOrder4;
    public JComboBox injOrder5;
    public JComboBox injOrder6;
    public JComboBox injOrder7;
    public JComboBox injOrder8;
    public JComboBox injSwapMode;
    public JComboBox injSwap1;
    public JComboBox injSwap2;
    public JComboBox injSwap3;
    public JComboBox injSwap4;
    public JComboBox injSwap5;
    public JComboBox injSwap6;
    public JComboBox injSwap7;
    public JComboBox injSwap8;
    public JComboBox injSwapModeBas;
    public JComboBox injSwapBas1;
    public JComboBox injSwapBas2;
    public JComboBox injSwapBas3;
    public JComboBox injSwapBas4;
    public JComboBox injSwapBas5;
    public JComboBox injSwapBas6;
    public JComboBox injSwapBas7;
    public JComboBox injSwapBas8;
    public JComboBox advGasInjOrdActivThreshold;
    public JComboBox advGasInjOrdConsiderIgnore;
    
    /**
     * The adv and adv2 prefixed fields are declared independently, and any link between a field
     * and its counterpart has to come from the code that wires them together.
     */
    public JComboBox advEnabledWarmingUp;
    public JComboBox adv2EnabledWarmingUp;
    public JComboBox advEnabledWarmingUpBas;
    public JComboBox advEnabledWarmingUpBasSgv;
    public JComboBox advWarmingUpTime;
    public JComboBox adv2WarmingUpTime;
    public JComboBox advWarmingUpTime2;
    public JComboBox adv2WarmingUpTime2;
    public JComboBox advWarmingUpTimeBas;
    public JComboBox advWarmingUpTimeBasSgv;
    
    public JComboBox advInjectorsTesting;
    public JComboBox advMinGasInjTime;
    public JComboBox advMaxGasInjTime;
    public JComboBox advRememberGasInjState;
    public JComboBox advRememberGasInjStateBas;
    public JComboBox advRememberGasInjStateBasSgv;
    public JComboBox advBuildInCharacter;
    public JComboBox advBuildInCharacterBas;
    public JComboBox advBuildInCharacterBasSgv;
    public JComboBox advShortenTimes;
    public JComboBox advIgnoringPreInjectionTime;
    public JComboBox adv2IgnoringPreInjectionTime;
    public JComboBox advPetrolFullOpenMode;
    public JComboBox advExtendedInjectionOnPetrol;
    public JComboBox adv2ExtendedInjectionOnPetrol;
    
    public JComboBox advWorkingPressure;
    public JComboBox advWorkingPressureV2;
    public JComboBox adv2WorkingPressure;
    public JComboBox adv2WorkingPressureV2;
    
    public JComboBox advWorkingReducerTemp;
    public JComboBox advWorkingGasTemp;
    public JComboBox adv2WorkingGasTemp;
    public JComboBox advCorrectionPressure;
    public JComboBox adv2CorrectionPressure;
    public JComboBox advCorrectionGasTemp;
    public JComboBox adv2CorrectionGasTemp;
    public JComboBox advCorrectionReducerTemp;
    
    public JComboBox advFirstEnrichment;
    public JComboBox advFirstEnrichmentLevel;
    public JComboBox advFirstEnrichmentTime;
    public JComboBox adv2FirstEnrichment;
    public JComboBox adv2FirstEnrichmentLevel;
    public JComboBox adv2FirstEnrichmentTime;
    public JComboBox advEmergencyEnrichment;
    public JComboBox advEmergencyEnrichmentLevel;
    public JComboBox advEmergencyEnrichmentTime;
    public JComboBox advAccelerationEnrichmentMode;
    public JComboBox advAccelerationEnrichmentValue;
    public JComboBox advAccelerationEnrichmentValue_v2;
    public JComboBox advMazdaImpoverishmentMode;
    public JComboBox advMazdaImpoverishmentValue;
    public JComboBox advMazdaImpoverishmentRpm;
    public JComboBox advMazdaImpoverishmentMap;
    public JComboBox advEnabledCutOff;
    public JComboBox advCutOffPressure;
    public JComboBox advCutOffPressureV2;
    public JComboBox advCutOffReturnToGas;
    public JComboBox advCutOffLeaningCycle;
    public JComboBox advCutOffLeaningRange;
    
    public JComboBox advHotStartMode;
    public JComboBox adv2HotStartMode;
    public JComboBox advHotStartEnrichment;
    public JComboBox advHotEngineTemperature;
    public JComboBox adv2HotEngineTemperature;
    public JComboBox advHotStartEnrichmentLevel;
    public JComboBox advHotEngineTemperatureBas;
    public JComboBox advHotStartEnrichmentLevelBas;
    public JComboBox adv2HotEngineTemperatureBas;
    
    public JComboBox advMaxTempReducer;
    
    /**
     * Keyed by Controls.ControlId rather than one field per box. put with a key already present
     * replaces the earlier box, and get with an absent key returns null. HashMap iteration order
     * is unspecified, so code that needs a fixed order must sort the keys.
     */
    public Map<Controls.ControlId, JComboBox> advAutostartOnGas = new HashMap<Controls.ControlId, JComboBox>();

    public JComboBox advStartStopMode;
    public JComboBox advPetrolExtraEnabled;
    public JComboBox advPetrolExtraReducedGasTime;
    public JComboBox advPetrolExtraInjTime;
    public JComboBox advPetrolExtraActivationTime;
    public JComboBox advPetrolExtraRpmThreshold;
    public JComboBox advPetrolExtraMapThreshold;
    public JComboBox advLongPressFunction;
    public JComboBox advLongPressFunction2;
    public JComboBox adv2LongPressFunction;
    public JComboBox adv2LongPressFunction2;
    public JComboBox advLockSwitchButton;
    
    /**
     * When a box's default model is empty and nothing is selected, adding the first item also
     * selects it and fires an action event. Listeners attached before the box is filled will
     * therefore see a selection change.
     */
    public JComboBox advFuelPompState;
    public JComboBox advFuelPompDelay;
    public JComboBox advFuelPumpAdvanced;
    public JComboBox advColdVagEnable;
    public JComboBox advColdVagMaxTime;
    public JComboBox advColdVagMaxTemp;
    public JComboBox advColdVagMaxRpm;
    public JComboBox advColdVagEnable1;
    public JComboBox advColdVagMaxTime1;
    public JComboBox advColdVagMaxTemp1;
    public JComboBox advColdVagMaxRpm1;
    
    
    public JComboBox srvAssemblyYear;
    public JComboBox srvAssemblyMonth;
    public JComboBox srvAssemblyDay;
    public JComboBox srvWarranty;
    public JComboBox srvCreditYear;
    public JComboBox srvCreditMonth;
    public JComboBox srvCreditDay;
    public JComboBox srvInspection;
    public JComboBox srvLimitStartOnGas;
    public JComboBox srvSetLockEcuTimeValue;

    public JComboBox visualWorkingPressure;
    public JComboBox visualAdditiveCorrection;
    
    /**
     * Array of boxes: the array reference and every element start null, and the creating code
     * decides its length, so an index at or past that length throws
     * ArrayIndexOutOfBoundsException.
     */
    public JComboBox[] obdCylBank;
    public JComboBox obdConnectionOnOff;
    public JComboBox obdProtocolType;
    public JComboBox obdAddressingType;
    public JComboBox obdCorrectionOnOff;
    public JComboBox obdCorrectionType;
    public JComboBox obdCorrectionSpeed;
    public JComboBox obdIdleRpm;
    public JComboBox obdMaxCorrection1;
    public JComboBox obdMaxCorrection2;
    public JComboBox obdMaxCorrectionIdle1;
    public JComboBox obdMaxCorrectionIdle2;
    public JComboBox obdNeutralPoint1;
    public JComboBox obdNeutralPoint2;
    public JComboBox obdNeutralPointIdle1;
    public JComboBox obdNeutralPointIdle2;
    public JComboBox obdMaxNumDtcDeletions;

    public JComboBox testStartRpmTrigger;
    public JComboBox testStopRpmTrigger;
    public JComboBox testCarWeight;
    public JComboBox testCarWidth;
    public JComboBox testCarHeight;
    public JComboBox testCarTireSize;
    public JComboBox testCarTireWidth;
    public JComboBox testCarTireProfile;
    public JComboBox testCarRefSpeed;
    public JComboBox testCarRefRpm;

    public JComboBox rpmActivationLow;
    public JComboBox rpmActivationHigh;
    public JComboBox petrolTimeActivationLow;
    public JComboBox petrolTimeActivationMed;
    public JComboBox petrolTimeActivationHigh;
    public JComboBox petrolInjectionHigh;
    public JComboBox petrolInjectionMed;
    public JComboBox petrolInjectionLow;
    
    /**
     * Starts empty and keeps boxes in insertion order, so index 0 is the first box added.
     * ArrayList accepts duplicates and null and is unsynchronized, so adding from several threads
     * at once needs outside locking.
     */
    public ArrayList<JComboBox> predefinedExtraPetrolSettings = new ArrayList<JComboBox>();
    
    /**
     * Swing expects these components, like all the others here, to be read and changed on the
     * event dispatch thread, and the fields carry no synchronization of their own.
     */
    public JComboBox prefPressUnit;
    public JComboBox prefTempUnit;
    public JComboBox prefSpeedUnit;
    public JComboBox prefColor;

    public JComboBox fuelOverlappingOnOff;
    public JComboBox overlappingCycles;
    public JComboBox fuelDisablingOnOff;
    public JComboBox cyclesDisabling;
    public JComboBox pressureDroppingOnOff;
    public JComboBox pressureDroppingCycles;
    public JComboBox factorDropping;
    public JComboBox pressureDroppingMinRpm;
    public JComboBox sourceEngineLoad;
    public JComboBox sourceEngineLoadV2;

    public JComboBox tapModeOff;
    public JComboBox tapTpsMin;
    public JComboBox tapTpsMax;
    public JComboBox tapRpmMin;
    public JComboBox tapRpmMax;
    public JComboBox tapMapMin;
    public JComboBox tapConnectionInductive;
    public JComboBox tapConnectionDigital1;
    public JComboBox tapConnectionDigital2;
    public JComboBox tapPressSensor;
    
    public JComboBox tapTpsAcceleration;
    public JComboBox tapRetardAllowed;
    public JComboBox tapMesRpmMin;
    public JComboBox tapMesRpmMax;
    public JComboBox tapGenDisableOutside;
    public JComboBox tapActivationDelay;

    public JComboBox tapGasolineAngle;
    
    /**
     * Like the order and swap groups above, the eight advAdvcmntInjOrder boxes and the eight
     * advAdvcmntInjBank boxes are numbered fields, so position-based code must map each number to
     * its field.
     */
    public JComboBox advAdvancementCyclesCountComB;
    public JComboBox advAdvcmntInjOrder1;
    public JComboBox advAdvcmntInjOrder2;
    public JComboBox advAdvcmntInjOrder3;
    public JComboBox advAdvcmntInjOrder4;
    public JComboBox advAdvcmntInjOrder5;
    public JComboBox advAdvcmntInjOrder6;
    public JComboBox advAdvcmntInjOrder7;
    public JComboBox advAdvcmntInjOrder8;
    public JComboBox advAdvcmntInjBank1;
    public JComboBox advAdvcmntInjBank2;
    public JComboBox advAdvcmntInjBank3;
    public JComboBox advAdvcmntInjBank4;
    public JComboBox advAdvcmntInjBank5;
    public JComboBox advAdvcmntInjBank6;
    public JComboBox advAdvcmntInjBank7;
    public JComboBox advAdvcmntInjBank8;

	
	/**
	 * Overrides the interface method with an empty body, so a call neither refreshes nor reassigns
	 * any field above.
	 */
	@Override
	public void updateRef() {
		
	}    
}
