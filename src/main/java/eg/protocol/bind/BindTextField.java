package eg.protocol.bind;

import eg.protocol.VmListenerChange;
import eg.protocol.VmVariable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/** Die Klasse binded ein JTextField an eine Variable
  */

public class BindTextField {

  private VmVariable var;
  private JTextField textField;
  private boolean isBind;

  public BindTextField(JTextField pTextField,VmVariable pVar) {
    textField=pTextField;
    var=pVar;
    isBind=false;
    }
    
  /** Die Variable beinhaltet einen Zahlenwert ohne Skalierung
    */
    
  public void bindInt() {
    bindInt(0,1000);
    }
  
  /** Die Variable beinhaltet eine Zahl, wo Leer- und Dezimalstellen noetig
    * sind. Aus dem Wert 1234 mit dotPos=2 wird '12.34'
    */  
    
  public void bindInt(int pDotPos) {
    bindInt(pDotPos,1000);
    }
  
  /** Die Variable beinhaltet eine Zahl, wo Leer- und Dezimalstellen noetig
    * sind. Aus dem Wert 1234 mit dotPos=2 wird '12.34'
    * Der Wert wird vor der Anzeige mit pScale/1000 skaliert
    */  
    
  public void bindInt(int pDotPos,int pScale) {
    if (!isBind) {
      isBind=true;
      ChangeListenerIntMode changeListener=new ChangeListenerIntMode(pDotPos,pScale);
      var.addChangeListener(changeListener);
      changeListener.changeListener(var);
      ActionListenerIntMode listener=new ActionListenerIntMode(pDotPos,pScale);
      textField.addActionListener(listener);
      textField.addFocusListener(listener);
      }
    }
    
  /** Die Variable beinhaltet einen Zahlenwert, der hexadezimal angezeigt wird
    */  
    
  public void bindHex() {
    if (!isBind) {
      isBind=true;
      var.addChangeListener(new ChangeListenerHexMode(),true);
      ActionListenerHexMode listener=new ActionListenerHexMode();
      textField.addActionListener(listener);
      textField.addFocusListener(listener);
      }
    }
        
  /** Die Variable beinhaltet eine Zeichenkette
    */  
    
  public void bindString() {
    if (!isBind) {
      isBind=true;
      var.addChangeListener(new ChangeListenerStringMode(),true);
      ActionListenerStringMode listener=new ActionListenerStringMode();
      textField.addActionListener(listener);
      textField.addFocusListener(listener);
      }
    }
        
  private class ActionListenerStringMode implements ActionListener, FocusListener {

    public void actionPerformed(ActionEvent ae) {
      // The text is copied into a buffer of the variable's size using the platform default
      // charset. Longer text is cut off, and the rest of a shorter one is zero-filled.
      byte[] data=new byte[var.getSize()];
      byte[] fieldByte=textField.getText().getBytes();
      int a;
      for (a=0; (fieldByte!=null) && (a<fieldByte.length) && (a<data.length); a++) {
        data[a]=fieldByte[a];
      }
      for (; a<data.length; a++) {data[a]=0;}
      var.setData(data, true);
      var.write();
    }
  
    public void focusLost(FocusEvent fe) {
      actionPerformed(null);
      }
      
    public void focusGained(FocusEvent fe) {
      }

    }
  
  private class ActionListenerHexMode implements ActionListener, FocusListener {

    public void actionPerformed(ActionEvent ae) {
      int val=0;
      try {
        // Read as a long, so that eight hex digits with the high bit set give a negative value.
        // Text that Long.decode cannot read leaves the variable after the stack trace is printed.
        val=(int)Long.decode(textField.getText()).longValue();
        }
      catch (Exception e) {e.printStackTrace(); return;}
      var.setInt(val,true);
      var.write();
      }
  
    public void focusLost(FocusEvent fe) {
      actionPerformed(null);
      }
      
    public void focusGained(FocusEvent fe) {
      }

    }
  
  private class ActionListenerIntMode implements ActionListener, FocusListener {
    private int dotPos;
    private int scale;

    private ActionListenerIntMode(int pDotPos,int pScale) {
      dotPos=pDotPos;
      scale=pScale;
      }

    public void actionPerformed(ActionEvent ae) {
      String strVal=textField.getText().replace(",",".");
      int textDotPos=strVal.lastIndexOf(".");
      int textLen=strVal.length();
      int val=0;
      if (textDotPos>-1) {
        int newLen=textDotPos+dotPos+1;
        if (newLen<textLen) {strVal=strVal.substring(0,newLen);}
        }
      if (dotPos>0) {
        // The fraction is padded with zeros to exactly dotPos digits. With dotPos=2, "12.3"
        // becomes "1230" and "12" becomes "1200". Extra fraction digits were cut off above, so
        // "12.345" becomes "1234".
        int addNum=0;
        if (textDotPos==-1) {addNum=dotPos;}
        else {
          addNum=textDotPos+dotPos+1-textLen;
          }
        for (int a=0; a<addNum; a++) {strVal+="0";}
        }
      strVal=strVal.replace(".","");
      if (strVal.length()==0) {strVal="0";};
      // leading zeros would be decoded as an octal number
      strVal=strVal.replaceFirst("^([-+]?)0+(?=\\d)","$1");
      try {
        val=Integer.decode(strVal);
        }
      catch (Exception e) {return;}
      // The value that the variable shows already leaves it as it is, since the scaling does not
      // round-trip: with scale=500, 1235 shows as 617, which would store 1234.
      if (val==(int)(((long)var.getInt())*scale/1000L)) {return;}
      // This reverses the display scale. With scale=500, an entered 1000 stores 2000. The long
      // product avoids overflow before the division. Unparsable text leaves the variable.
      val=(int)((val*1000L)/scale);
      var.setInt(val,true);
      var.write();
      }
  
    public void focusLost(FocusEvent fe) {
      actionPerformed(null);
      }
      
    public void focusGained(FocusEvent fe) {
      }

    }
      
  private class ChangeListenerStringMode implements VmListenerChange {
      
    /** Das JTextField wird mit der Variablen beschrieben
      */

    public void changeListener(VmVariable pVar) {
      textField.setText(pVar.getString());
      }
    
    }   
    
  private class ChangeListenerHexMode implements VmListenerChange {
      
    /** Das JTextField wird mit der Variablen beschrieben
      */

    public void changeListener(VmVariable pVar) {
      textField.setText(String.format("0x%X",pVar.getInt()));
      }
    
    }   
        
  private class ChangeListenerIntMode implements VmListenerChange {
    private int dotPos;
    private int scale;
  
    private ChangeListenerIntMode(int pDotPos,int pScale) {
      dotPos=pDotPos;
      scale=pScale;
      }
      
    /** Das JTextField wird mit der Variablen beschrieben
      */

    public void changeListener(VmVariable pVar) {
      // The value is scaled by scale/1000 before display. With scale=500, 1234 shows as 617.
      int val=(int)(((long)pVar.getInt())*scale/1000L);
      String s=String.valueOf(val);
      if (dotPos>0) {
        if (val>=0) {
          // The number is padded so at least one digit stays before the point. With dotPos=2, 5
          // becomes "005" and then "0.05".
          while (s.length()<dotPos+1) {
            s="0"+s;
            }
          }
        else {
          // The sign is dropped while padding and put back afterwards, so -5 with dotPos=2 shows
          // as "-0.05".
          s=s.substring(1,s.length());
          while (s.length()<dotPos+1) {
            s="0"+s;
            }
          s="-"+s;
          }  
        s=s.substring(0,s.length()-dotPos)+"."+
          s.substring((s.length()-dotPos),s.length());
        }
      textField.setText(s);
      }
    
    }   

  }
