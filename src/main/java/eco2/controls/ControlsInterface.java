/*
 * Collects references of the eco2 interface types, such as InterfaceValue and InterfaceOpenWindow,
 * in public fields so other code can reach them through one shared object. Neither field
 * initializers nor the explicit constructor assign anything, so every field is null after
 * construction until outside code sets it, and updateRef is empty as well.
 */
package eco2.controls;

import eco2.InterfaceAvailable;
import eco2.InterfaceConnected;
import eco2.InterfaceConnectionStatus;
import eco2.InterfaceEnabled;
import eco2.InterfaceFuelLevel;
import eco2.InterfaceInjectorsDual;
import eco2.InterfaceInjectorsState;
import eco2.InterfaceLambda;
import eco2.InterfaceOpenWindow;
import eco2.InterfaceSwitch;
import eco2.InterfaceSwitchColor;
import eco2.InterfaceValue;
import eco2.InterfaceVisible;

public class ControlsInterface implements InterfaceUpdateRef{
    /**
     * Typed by interface rather than by class, so any implementation can be assigned here and
     * callers rely only on the interface's methods.
     */
    public InterfaceOpenWindow wizardWindow;
    public InterfaceOpenWindow wizardObdWindow;
    public InterfaceOpenWindow nozzleWindow;
    public InterfaceOpenWindow shortcutsWindow;
    public InterfaceOpenWindow correctionWindow;
    public InterfaceOpenWindow advExtraPetrolInjectionWindow;
    public InterfaceOpenWindow actuatorsTestsWindow;
    public InterfaceOpenWindow debugWindow;

    public InterfaceVisible rpmPanel;
    public InterfaceVisible injTypePanel;
    public InterfaceVisible pressSensorsPanel;
    public InterfaceSwitch switchStateControls;
    public InterfaceSwitch switch2StateControls;
    public InterfaceSwitchColor settingSwitchColorControl;
    public InterfaceSwitchColor switchRGBControl;
    public InterfaceVisible injectionPetrolVisible;
    public InterfaceEnabled injectionPetrolEnabled;
    public InterfaceVisible injectorsActiveVisible;
    public InterfaceEnabled injectorsActiveEnabled;
    public InterfaceInjectorsState injectorsActiveState;
    public InterfaceInjectorsDual injectorsDualType;
    public InterfaceVisible injectorsOrderVisible;
    public InterfaceEnabled injectorsOrderEnabled;
    public InterfaceVisible injectorsSwapVisible;
    public InterfaceEnabled injectorsSwapEnabled;
    public InterfaceVisible injectorsSwapBasVisible;
    public InterfaceEnabled injectorsSwapBasEnabled;
    public InterfaceVisible emulatorsVisible;
    public InterfaceEnabled emulatorsEnabled;
    public InterfaceVisible obdSettinsVisible;
    public InterfaceEnabled obdSettinsEnabled;
    public InterfaceVisible advAdvanceVisible;
    public InterfaceEnabled advAdvanceEnabled;
    public InterfaceVisible obdReadingsVisible;
    public InterfaceConnected obdReadingsConnected;
    public InterfaceAvailable elmObdReadingsAvailable;
    public InterfaceOpenWindow obdAutoDeleteDtcWindow;
    public InterfaceFuelLevel levelFuel;
    /**
     * lambda1 and lambda2 share a type but are separate references, so they may point to one
     * object or to two, as the assigning code decides.
     */
    public InterfaceLambda lambda1;
    public InterfaceLambda lambda2;
    public InterfaceValue tempReducer;
    public InterfaceValue tempGas;
    public InterfaceValue tachoRpm;
    public InterfaceValue pressMap;
    public InterfaceValue pressGas;
    public InterfaceValue timeGas;
    public InterfaceValue timePetrol;
    public InterfaceValue tapScan;
    public InterfaceValue nozzleSelectionIndicatorValue;
    
    public InterfaceVisible advFuelPumpPanel;
    
    public InterfaceConnectionStatus connectionStatusMenu;
    
    /**
     * Makes the no-argument constructor explicit and does nothing else, leaving every field null.
     */
    public ControlsInterface() {
    	
    }

	/**
	 * Empty override of the InterfaceUpdateRef method, so a call leaves all fields untouched.
	 */
	@Override
	public void updateRef() {
		
	}   
}
