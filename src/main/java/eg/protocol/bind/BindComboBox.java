/*
 * Keeps a Swing combo box and a VmVariable in step in both directions, in one of five modes: a
 * single bit, an index scaled by divider and offset, a lookup list of Integer values, the item
 * text read as a number, or a field of bits. Each bind method, while unbound and with a non-null
 * box, adds a change listener to the variable, runs it once to show the current value, and adds an
 * action listener to the box that writes the selection back. The change listeners detach every
 * action listener of the box while they select the matching entry, so their own selection does not
 * flow back into the variable. Bit mode writes at once; the other modes start a shared 300 ms
 * single-shot timer that calls write and the optional listener, so a burst of selections ends in
 * one write.
 */
package eg.protocol.bind;

import eg.protocol.VmListenerChange;
import eg.protocol.VmListenerChangeBit;
import eg.protocol.VmVariable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.Timer;

/** Die Klasse binded eine ComboBox an eine Variable
  */

public class BindComboBox {

  private JComboBox comboBox;
  private VmVariable var;
  private ActionListener comboBoxActionListener;
  private VmListenerChange varChangeListener;
  private VmListenerChangeBit varChangeBitListener;
  /**
   * Set by every successful bind and cleared by unbind; while true, further bind calls do nothing,
   * so only one mode is active at a time.
   */
  private boolean isBind;
  /**
   * When true, both directions pause while the box is disabled; when false, a disabled box still
   * follows and writes the variable.
   */
  private boolean disabledProtection;
  /**
   * Single-shot timer that each selection restarts, so only the last selection of a quick series
   * leads to var.write().
   */
  private Timer timer;
  /**
   * Combo index that stands for variable value zero; reset to 0 by unbind.
   */
  private int offset;
  /**
   * Scale between value and index: with divider=10 and offset=1, value 30 shows index 4 (30/10+1),
   * and index 4 stores (4-1)*10=30.
   */
  private int divider=1;
  /**
   * Combo index that maps to the variable value -1; -1 here means no such index.
   */
  private int indexSpecialChar=-1;
  private int bitNr;
  /**
   * Position i holds the value stored for combo index i; each element is cast to Integer when
   * read.
   */
  private Object[] values;
  /**
   * Optional callback, called with a null event after each write.
   */
  private ActionListener listener;
  private int bitOffset;
  /**
   * Holds bitLength low one-bits, used to cut the field out of the variable value.
   */
  private int bitMask;
  private int bitLength;

  /** Die ComboBox und die Variable festlegen
    */

  public BindComboBox(JComboBox pComboBox,VmVariable pVar,
                      boolean pDisabledProtection,ActionListener pListener) {
    init(pComboBox,pVar,pDisabledProtection,pListener);
    }

  public BindComboBox(JComboBox pComboBox,VmVariable pVar,
                      boolean pDisabledProtection) {
    init(pComboBox,pVar,pDisabledProtection,null);
    }

  public BindComboBox(JComboBox pComboBox,VmVariable pVar) {
    init(pComboBox,pVar,false,null);
    }

  /**
   * Stores the settings and builds the write timer but binds nothing; one of the bind methods must
   * follow.
   */
  private void init(JComboBox pComboBox,VmVariable pVar,
                    boolean pDisabledProtection,ActionListener pListener) {
    comboBox=pComboBox;
    var=pVar;
    isBind=false;
    disabledProtection=pDisabledProtection;
    listener=pListener;
    offset=0;
    // The Swing timer runs this action on the event thread after the delay, so the write and the
    // callback happen there.
    timer=new Timer(300,new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        var.write();
        if (listener!=null) {listener.actionPerformed(null);}
        }});
    timer.setRepeats(false);  
    }  

  /** Die Verbindung wird gekappt
    */

  public void unbind() {
    // Does nothing unless a binding exists; afterwards any bind method may be called again.
    if ((isBind) && (comboBox!=null)) {
      comboBox.removeActionListener(comboBoxActionListener);
      if (varChangeListener!=null) {var.removeChangeListener(varChangeListener);}
      if (varChangeBitListener!=null) {
        var.removeChangeBitListener(varChangeBitListener);
        }
      // Mode settings go back to their defaults so a later bind starts clean; bitNr, values and
      // the bit-field settings are set again by their own bind methods.
      divider=1;
      indexSpecialChar=-1;
      offset=0;
      isBind=false;
      }  
    }

  /** Die Verbindung zum Bit wird erstellt
    */  
      
  public void bindBit(int pBitNr) {
    if ((!isBind) && (comboBox!=null)) {
      isBind=true;
      bitNr=pBitNr;
      ChangeListenerBitMode changeListener=new ChangeListenerBitMode();
      var.addChangeBitListener(pBitNr,changeListener);
      // Shows the current bit at once instead of waiting for the first change.
      changeListener.changeBitListener(var,pBitNr);
      varChangeBitListener=changeListener;
      comboBoxActionListener=new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          if (comboBox.isEnabled() || (!disabledProtection)) {
            // Index 0 clears the bit and any other index sets it; the write follows at once,
            // without the timer.
            if (comboBox.getSelectedIndex()==0) {
              var.setBit(bitNr,false,true);
              }
            else {  
              var.setBit(bitNr,true,true);
              }
            var.write();  
            if (listener!=null) {listener.actionPerformed(null);}
            }
          }
        };
      comboBox.addActionListener(comboBoxActionListener);
      }
    }
    
  /**
   * Selects index offset for a cleared bit and offset+1 for a set bit.
   */
  private class ChangeListenerBitMode implements VmListenerChangeBit {

    /** Das Aussehen wird an die Variable angepapt
      */
  
    public void changeBitListener(VmVariable pVar,int pBitNr) {
      if (comboBox.isEnabled() || (!disabledProtection)) {
        ActionListener[] list=comboBox.getActionListeners();
        int a;
        // All listeners are removed, including ones added outside this class, so none of them sees
        // the selection made here.
        for (a=0; a<list.length; a++) {comboBox.removeActionListener(list[a]);}
        int val=0;
        if (pVar.getBit(pBitNr)) {val=1;}
        try {
          comboBox.setSelectedIndex(val+offset);
          }
        catch (IllegalArgumentException e) {
          comboBox.setSelectedIndex(-1);
          }
        for (a=0; a<list.length; a++) {comboBox.addActionListener(list[a]);}
        }
      }

    }
    
  /** Die Verbindung zur Variablen wird erstellt
    *  Der Wert der Variablen muss Index-Werte beinhalten
    */  
      
  public void bindIndex(int pDivider,int pOffset,int pIndexSpecial) {
    if ((!isBind) && (comboBox!=null)) {
      divider=pDivider;
      offset=pOffset;
      indexSpecialChar=pIndexSpecial;
      // divider, offset and indexSpecialChar take effect only through this binding; they stay
      // unchanged when already bound.
      bindIndex();
      }
    }
    
  /** Die Verbindung zur Variablen wird erstellt
    * Der Wert der Variablen muss in der ComboBox stehen und 
    * durch Verrechnung der Indexnummer entsprechen
    */  
      
  public void bindIndex(int pDivider,int pOffset) {
    if ((!isBind) && (comboBox!=null)) {
      divider=pDivider;
      offset=pOffset;
      bindIndex();
      }
    }
    
  /** Die Verbindung zur Variablen wird erstellt
    * Der Wert der Variablen muss in der ComboBox stehen und
    * der Index der ComboBox muss dem Wert entsprechen
    */
        
  public void bindIndex(int pOffset) {
    if ((!isBind) && (comboBox!=null)) {
      offset=pOffset;
      }
    // Also called when already bound or when the box is null, where it does nothing.
    bindIndex();  
    }
    
  /** Die Verbindung zur Variablen wird erstellt
    * Der Wert der Variablen muss in der ComboBox stehen und
    * der Index der ComboBox muss dem Wert entsprechen
    */
        
  public void bindIndex() {
    if ((!isBind) && (comboBox!=null)) {
      isBind=true;
      ChangeListenerIndexMode changeListener=new ChangeListenerIndexMode();
      var.addChangeListener(changeListener);
      changeListener.changeListener(var);
      varChangeListener=changeListener;
      comboBoxActionListener=new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          if (comboBox.isEnabled() || (!disabledProtection)) {
            // The special index stores -1 in place of the scaled index value.
            if ((indexSpecialChar!=-1) &&
                (comboBox.getSelectedIndex()==indexSpecialChar)) {
              var.setInt(-1,true);
              }
            else {
              // Reverses the display mapping: with offset=1 and divider=10, index 4 stores 30.
              var.setInt((comboBox.getSelectedIndex()-offset)*divider,true);
              }
            // Restarting pushes the write back to 300 ms after the latest selection.
            if (timer.isRunning()) {timer.restart();}
            else {timer.start();}
            }
          }
        };
        comboBox.addActionListener(comboBoxActionListener);
      }
    }
        
  private class ChangeListenerIndexMode implements VmListenerChange {

    /** Das Aussehen wird an die Variable angepapt
      */
  
    public void changeListener(VmVariable pVar) {
      if (comboBox.isEnabled() || (!disabledProtection)) {
        ActionListener[] list=comboBox.getActionListeners();
        int a;
        for (a=0; a<list.length; a++) {comboBox.removeActionListener(list[a]);}
        int val=pVar.getInt();
        if ((indexSpecialChar!=-1) && (val==-1)) {
          try {
            comboBox.setSelectedIndex(indexSpecialChar);
            }
          catch (IllegalArgumentException e) {
            comboBox.setSelectedIndex(-1);
            }
          }
        else {
          try {
            // Integer division drops the remainder: with divider=10 and offset=0, value 35 selects
            // index 3.
            comboBox.setSelectedIndex((val/divider)+offset);
            }
          catch (IllegalArgumentException e) {
            comboBox.setSelectedIndex(-1);
            }
          }
        for (a=0; a<list.length; a++) {comboBox.addActionListener(list[a]);}
        }
      }

    }

  /** Die Verbindung zur Variablen wird erstellt
    * Der Wert der Variablen muss in der Liste stehen
    * der Index der ComboBox wird auf den gefundenen Wert gesetzt
    */  
      
  public void bindList(Object[] pValues) {
    if ((!isBind) && (comboBox!=null)) {
      isBind=true;
      values=pValues;
      ChangeListenerListMode changeListener=new ChangeListenerListMode();
      var.addChangeListener(changeListener);
      changeListener.changeListener(var);
      varChangeListener=changeListener;
      comboBoxActionListener=new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          if (comboBox.isEnabled() || (!disabledProtection)) {
            int index=comboBox.getSelectedIndex();
            // Skips the write when nothing is selected (index -1) or the index lies past the end
            // of values.
            if ((index>=0) && (index<values.length)) {
              var.setInt(((Integer)values[index]),true);
              if (timer.isRunning()) {timer.restart();}
              else {timer.start();}
              }
            }
          }
        };
        comboBox.addActionListener(comboBoxActionListener);
      }
    }
        
  private class ChangeListenerListMode implements VmListenerChange {

    /** Das Aussehen wird an die Variable angepapt
      */
  
    public void changeListener(VmVariable pVar) {
      if (comboBox.isEnabled() || (!disabledProtection)) {
        ActionListener[] list=comboBox.getActionListeners();
        int a;
        for (a=0; a<list.length; a++) {comboBox.removeActionListener(list[a]);}
        int val=pVar.getInt();
        // The Integer is unboxed, so values are compared by number; without a match, a ends at
        // values.length.
        for (a=0; a<values.length; a++) {
          if (((Integer)values[a])==val) {break;}
          }
        try {
          // With no match this selects values.length, which throws and clears the selection when
          // the box holds no more items than values.
          comboBox.setSelectedIndex(a);
          }
        catch (IllegalArgumentException e) {
          comboBox.setSelectedIndex(-1);
          }
        for (a=0; a<list.length; a++) {comboBox.addActionListener(list[a]);}
        }
      }

    }

  /** Die Verbindung zur Variablen wird erstellt
    * Der Wert der Variablen muss in der ComboBox stehen
    */
        
  public void bindValue(int pIndexSpecialValue) {
    if ((!isBind) && (comboBox!=null)) {
      // The special index is set only while unbound; the following call then does the binding.
      indexSpecialChar=pIndexSpecialValue;
      }
    bindValue();  
    }
    
  /** Die Verbindung zur Variablen wird erstellt
    * Der Wert der Variablen muss in der ComboBox stehen
    */
        
  public void bindValue() {
    if ((!isBind) && (comboBox!=null)) {
      isBind=true;
      ChangeListenerValueMode changeListener=new ChangeListenerValueMode();
      var.addChangeListener(changeListener);
      changeListener.changeListener(var);
      varChangeListener=changeListener;
      comboBoxActionListener=new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          if (comboBox.isEnabled() || (!disabledProtection)) {
            if ((indexSpecialChar!=-1) &&
                (comboBox.getSelectedIndex()==indexSpecialChar)) {
              var.setInt(-1,true);
              }
            else {
              // The selected item must be a String holding a decimal integer, parsed with
              // Integer.valueOf.
              var.setInt(Integer.valueOf((String)comboBox.getSelectedItem()),
                         true);
              }
            if (timer.isRunning()) {timer.restart();}
            else {timer.start();}
            }
          }
        };
      comboBox.addActionListener(comboBoxActionListener);
      }
    }
        
  private class ChangeListenerValueMode implements VmListenerChange {

    /** Das Aussehen wird an die Variable angepapt
      */
  
    public void changeListener(VmVariable pVar) {
      if (comboBox.isEnabled() || (!disabledProtection)) {
        ActionListener[] list=comboBox.getActionListeners();
        int a;
        for (a=0; a<list.length; a++) {comboBox.removeActionListener(list[a]);}
        int val=pVar.getInt();
        if ((indexSpecialChar!=-1) && (val==-1)) {
          try {
            comboBox.setSelectedIndex(indexSpecialChar);
            }
          catch (IllegalArgumentException e) {
            comboBox.setSelectedIndex(-1);
            }
          }
        else {
          String setVal=String.valueOf(val);
          // For a non-editable box, an item that is not in the list leaves the old selection in
          // place, so the check below compares the selection with the wanted text and clears it
          // when they differ.
          comboBox.setSelectedItem(setVal);
          String getVal=(String)comboBox.getSelectedItem();
          if ((getVal==null) ||
              (!getVal.equals(setVal))) {
            comboBox.setSelectedIndex(-1);
            }
          }
        for (a=0; a<list.length; a++) {comboBox.addActionListener(list[a]);}
        }
      }

    }
    
  /** Der Index der ComboBox wird als Bitmaske in bestimmten Bitpositionen
    * der Variablen gespeichert. Das erste Bit (pBitOffset) und die Anzahl
    * der Bits dieser Bitmaske (length) muessen angegeben werden.
    * Beispiel mit pBitOffset=0 und length=3:
    * VmVariable  Index                                        Bits
    * xxx...xx000 0                                        000
    * xxx...xx001 1                                        001
    * xxx...xx010 2                                        010
    * xxx...xx011 3                                        011
    * xxx...xx100 4                                        100
    * ...                                                  ...
    */  

  public void bindIndexToBits(int pBitOffset,int length) {
    // These three fields are set even when already bound, so the running listeners see the new
    // values.
    bitOffset=pBitOffset;
    bitLength=length;
    // The mask is built anew, so a second call with a shorter length drops the wider mask from
    // before. length=3 gives mask 0b111.
    bitMask=0;
    for (int i=0; i<length; i++) {bitMask|=(1<<i);}
    if ((!isBind) && (comboBox!=null)) {
      isBind=true;
      ChangeListenerIndexToBitsMode changeListener=new ChangeListenerIndexToBitsMode();
      var.addChangeListener(changeListener);
      changeListener.changeListener(var);
      varChangeListener=changeListener;
      comboBoxActionListener=new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          if (comboBox.isEnabled() || (!disabledProtection)) {
            // The special index stores nothing, yet the timer still starts and writes the variable
            // unchanged.
            if (!((indexSpecialChar!=-1) &&
                  (comboBox.getSelectedIndex()==indexSpecialChar))) {
              // The index value is spread bit by bit over the field: with offset=0, divider=1,
              // bitOffset=4 and length 3, index 5 sets bits 4 and 6 and clears bit 5, leaving the
              // other bits of the variable alone.
              int value=(comboBox.getSelectedIndex()-offset)*divider;
              for (int i=0; i<bitLength; i++) {
                var.setBit(bitOffset+i,((value>>i)&1)==1,true);
                }
              }  
            if (timer.isRunning()) {timer.restart();}
            else {timer.start();}
            }
          }
        };
      comboBox.addActionListener(comboBoxActionListener);
      }
    }
    
  /**
   * Reads the bit field from the variable and selects the index it stands for, with the same
   * divider, offset and special index rules as index mode.
   */
  private class ChangeListenerIndexToBitsMode implements VmListenerChange {

    /** Das Aussehen wird an die Variable angepapt
      */
  
    public void changeListener(VmVariable pVar) {
      if (comboBox.isEnabled() || (!disabledProtection)) {
        ActionListener[] list=comboBox.getActionListeners();
        int a;
        for (a=0; a<list.length; a++) {comboBox.removeActionListener(list[a]);}
        int val=pVar.getInt();
        // Cuts out the field: with bitOffset=4 and bitMask=0b111, value 0x50 gives (0x50>>4)&7=5,
        // which selects index 5 with offset 0 and divider 1.
        val=(val>>bitOffset)&bitMask;
        if ((indexSpecialChar!=-1) && (val==-1)) {
          try {
            comboBox.setSelectedIndex(indexSpecialChar);
            }
          catch (IllegalArgumentException e) {
            comboBox.setSelectedIndex(-1);
            }
          }
        else {
          try {
            comboBox.setSelectedIndex((val/divider)+offset);
            }
          catch (IllegalArgumentException e) {
            comboBox.setSelectedIndex(-1);
            }
          }
        for (a=0; a<list.length; a++) {comboBox.addActionListener(list[a]);}
        }
      }

    }

  }
