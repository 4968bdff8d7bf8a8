/*
 * Drives the live readout from one Swing timer created in bind that fires every 200 ms. Each tick
 * takes values already held in mp.mem.readings and writes them into labels and gauges, moves the
 * calibration diagram cursor, and pairs oscillograph history into the 3D map trace. The only
 * memory read requested here is the injector working time block. The anonymous listener keeps
 * state between ticks: a tick counter, the previous petrol time and MAP pressure, and a skip
 * count. That state lets it refresh the calibration diagram only when something changed.
 * javax.swing.Timer fires on the event dispatch thread, so every component update here runs on
 * that thread.
 */
package eco2.binder;

import eco2.InterfaceBind;
import eco2.MainProgram;
import eco2.diagrams.CalibrationDiagram;

import eg.chart.Point;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

/**
 * Binding periodic reading of variables from the ECU memory.
 * 
 */
public class TimerBind implements InterfaceBind
{
  /**
   * Set once in bind and dereferenced by the timer listener on every tick.
   */
  private MainProgram mp;

  /**
   * Bind
   */
  public void bind(final MainProgram mainProgram)
  {
    // Must be assigned before the timer starts, because the listener reads everything through mp.
    mp = mainProgram;
    
    //Timer for read parameters
    Timer timerParams = new Timer(200, new ActionListener() // 200 ms
    { 
      // Tick count since start; the modulo tests on it throttle work to every fourth or fifth
      // tick.
      private int counter;
      private long lastTime;

      // Values from the previous tick, compared each tick to decide whether the calibration
      // diagram needs a refresh.
      private int petrolTimeLast;
      private int presMapNow;
      private int presMapLast;
      // Countdown that delays automatic edit point selection after a calibration key press.
      int skipCount;
      private int injectorDuoActiveNum;
      
      public void actionPerformed(ActionEvent ae) 
      {
        counter++;
        // Without a connection only every fourth tick passes (800 ms); with one every tick runs.
        if (!mp.connectManager.getConnectState() && ((counter % 4) != 0))
          return;

        // Every fifth tick, 1 s when connected, and only while the label is on screen, so no read
        // is issued for a hidden value.
        if ((counter % 5) == 0) 
        {
          if ((mp.ctrl.label.srvInjectorWorkingTimeSValue != null) && mp.ctrl.label.srvInjectorWorkingTimeSValue.isShowing() &&
             mp.connectManager.getConnectState())
          {
          mp.mem.config.memory.read(mp.mem.config.injectorWorkingTimeS.getAddress(), 8);
          }
        }

        // Readings are in hundredths, so 1234 is shown as "12.34".
        if (mp.ctrl.label.calibGasInjectionTime != null)
          mp.ctrl.label.calibGasInjectionTime.setText(String.format("%d.%02d", mp.mem.readings.gasTime1.getInt()/100, mp.mem.readings.gasTime1.getInt()%100));

        if (mp.ctrl.label.calibPetrolInjectionTime != null)
          mp.ctrl.label.calibPetrolInjectionTime.setText(String.format("%d.%02d", mp.mem.readings.petrolTime1.getInt()/100, mp.mem.readings.petrolTime1.getInt()%100));

        if (mp.ctrl.label.readGasMainTime != null)
        {
          // Rounds hundredths to tenths first: 1234 becomes 123.4, rounds to 123 and shows "12.3";
          // 1235 gives 123.5, which rounds to 124 and shows "12.4".
          int value = Math.round(mp.mem.readings.gasTime1.getInt() / 10f);
          mp.ctrl.label.readGasMainTime.setText(String.format("%d.%01d", value/10, value%10));
        }

        if (mp.ctrl.label.readPetrolMainTime != null)
        {
          int value = Math.round(mp.mem.readings.petrolTime1.getInt() / 10f);
          mp.ctrl.label.readPetrolMainTime.setText(String.format("%d.%01d", value/10, value%10));
        }

        // Gauges receive the raw hundredths value, unscaled.
        if (mp.ctrl.iface.timeGas != null)
          mp.ctrl.iface.timeGas.setValue(mp.mem.readings.gasTime1.getInt());

        if (mp.ctrl.iface.timePetrol != null)
          mp.ctrl.iface.timePetrol.setValue(mp.mem.readings.petrolTime1.getInt());

        // These two readings are in tenths, so 57 shows as "5.7".
        if (mp.ctrl.label.readExtraPetrolAddTime != null)
          mp.ctrl.label.readExtraPetrolAddTime.setText(String.format("%d.%01d", mp.mem.readings.extraPetrolAddTime.getInt()/10, mp.mem.readings.extraPetrolAddTime.getInt()%10));

        if (mp.ctrl.label.readExtraPetrolTimeToGas != null)
          mp.ctrl.label.readExtraPetrolTimeToGas.setText(String.format("%d.%01d", mp.mem.readings.extraPetrolTimeToGas.getInt()/10, mp.mem.readings.extraPetrolTimeToGas.getInt()%10));

        if (mp.ctrl.iface.injectorsActiveEnabled != null)
        {
          for (int i = 0; i < mp.ctrl.iface.injectorsActiveEnabled.getLevelEnabled(); i++)
          {
            // Adding 4 before truncating to tenths moves values ending in 6 or more up: 1236 + 4 =
            // 1240 shows "12.4", while 1235 + 4 = 1239 shows "12.3".
            int value = mp.mem.readings.gasTime[i].getInt()+4;
            String strValue = String.format("%d.%01d", value/100, (value%100)/10);
            if (mp.ctrl.label.readGasTimes != null)
              mp.ctrl.label.readGasTimes[i].setText(strValue);
            // The duo label array is written for the first four injectors only.
            if ((mp.ctrl.label.readGasTimesDuo != null)&&(i<4))
              mp.ctrl.label.readGasTimesDuo[i].setText(strValue);
          }

          for (int i = 0; i < mp.ctrl.iface.injectorsActiveEnabled.getLevelEnabled(); i++)
          {
            int value = mp.mem.readings.petrolTime[i].getInt()+4;
            String strValue = String.format("%d.%01d", value/100, (value%100)/10);
            if (mp.ctrl.label.readPetrolTimes != null)
              mp.ctrl.label.readPetrolTimes[i].setText(strValue);
            if (mp.ctrl.label.read2PetrolTimes != null)
              mp.ctrl.label.read2PetrolTimes[i].setText(strValue);
          }
          // Read every tick, so a change in the dual injector count takes effect on the next tick.
          injectorDuoActiveNum = mp.ctrl.iface.injectorsDualType.getDuoInj();
          for (int i = 0; i < injectorDuoActiveNum; i++)
          {
            int value = mp.mem.readings.petrolTime[i].getInt()+4;
            String petrolTimes = String.format("%d.%01d", value/100, (value%100)/10);
            value = mp.mem.readings.petrolTimeDuo[i].getInt()+4;
            String strValue = String.format("%d.%01d", value/100, (value%100)/10);
            if ((mp.ctrl.label.readPetrolTimesDuo != null))
            {
              // The first half of the active injectors also fill the summed petrol time labels.
              if (i<injectorDuoActiveNum/2)
                mp.ctrl.label.readPetrolTimesSum[i].setText(petrolTimes);
              if (injectorDuoActiveNum==8)
              {
                if(i<4)
                  mp.ctrl.label.readPetrolTimesDuo[i].setText(strValue);
                else
                  mp.ctrl.label.readPetrolTimesDuo[i].setText(strValue);
              }
              // With six, injectors 0 to 2 use slots 0 to 2 and injectors 3 to 5 use slots 4 to 6,
              // leaving slot 3 unwritten.
              if (injectorDuoActiveNum==6)
              {
                if(i<3)
                  mp.ctrl.label.readPetrolTimesDuo[i].setText(strValue);
                else
                  mp.ctrl.label.readPetrolTimesDuo[i+1].setText(strValue);
              }
              // With four, slots 0, 1, 4 and 5 are used and get the plain petrol time instead of
              // the duo time.
              if (injectorDuoActiveNum==4)
              {
                if(i<2)
                  mp.ctrl.label.readPetrolTimesDuo[i].setText(petrolTimes);
                else
                  mp.ctrl.label.readPetrolTimesDuo[i+2].setText(petrolTimes);
              }
            }
          }
        }
        
        
        // calibration, set cursor to map pressure.
        // refresh it to update changes in edit points
        presMapNow = mp.mem.readings.pressMap.getInt();
        // The cursor moves only if MAP pressure or petrol time changed since the last tick, or the
        // diagram asks for an update.
        if ((mp.ctrl.misc.calibrationDiagram != null))
        {
          if ((presMapNow != presMapLast) || 
            (petrolTimeLast != mp.mem.readings.petrolTime1.getInt()) || 
            (mp.ctrl.misc.calibrationDiagram.isUpdateRequired()))
          {
            // X is the petrol time converted from hundredths to units; Y is the raw MAP pressure.
            mp.ctrl.misc.calibrationDiagram.pointer.setPointerXY(mp.mem.readings.petrolTime1.getInt()/100.0f, presMapNow);
            if (mp.ctrl.checkBox.calibAdjustmentAssistant.isSelected())
            {
              // A key press resets the count to 3 and each later update without a press lowers it:
              // 3, 2, 1, 0. Selection happens on the third such update and then repeats on every
              // update until the next press.
              if(CalibrationDiagram.isKeyPressed())
                skipCount=3; //If in last 600ms button was not pressed, selectEditNearPointX()
              else
                skipCount--;
              if (skipCount < 1) 
              {
                skipCount=0;
                mp.ctrl.misc.calibrationDiagram.edit.selectEditNearPointX(mp.mem.readings.petrolTime1.getInt()/100.0f);
              }
            }
            // Redraws after both the pointer and any edit selection have changed.
            mp.ctrl.misc.calibrationDiagram.refresh();
          }
        }
        
        if (mp.ctrl.misc.mapTableRes != null)
        {
          // The rpm series supplies the X value of each trace point; the second series depends on
          // the map type.
          Point[] pointsTmp1 = mp.ctrl.misc.oscillDiagram.getPlotPoints("rpm");
          Point[] pointsTmp2;
          float cursorTime = mp.ctrl.misc.oscillDiagram.getCursorTime();
          int mapType = mp.mem.settings.map3dType.getInt();
          
          if (mapType == 0) // MS
            pointsTmp2 = mp.ctrl.misc.oscillDiagram.getPlotPoints("timePetrol");
          else
            pointsTmp2 = mp.ctrl.misc.oscillDiagram.getPlotPoints("pressMap");
          
          List<Point> pointsTmpList = new ArrayList<Point>();
          
          int i = 0;
          // Points are paired by index and pairing stops at the first index where either series
          // reaches the cursor time.
          if (cursorTime > 0) // Show the data to the cursor position
          {
            while ((i < pointsTmp1.length) && (i < pointsTmp2.length) && 
                  (pointsTmp1[i].x < cursorTime) && (pointsTmp2[i].x < cursorTime))
              pointsTmpList.add(new Point(pointsTmp1[i].y, pointsTmp2[i++].y));
          }
          else // full plot
          {
            // Pairing stops at the end of the shorter series.
            while ((i < pointsTmp1.length) && (i < pointsTmp2.length))
              pointsTmpList.add(new Point(pointsTmp1[i].y, pointsTmp2[i++].y));
          }
          mp.ctrl.misc.mapTableRes.setPointTrace(pointsTmpList.toArray(new Point[pointsTmpList.size()]));
          
          if (mapType == 0) // MS
          {
            mp.ctrl.misc.mapTableRes.setPointPosition(mp.mem.readings.rpm.getInt(), mp.mem.readings.petrolTime1.getInt()/100.0f);
            
            // Condition bit 8 decides whether the extra point, set from the tenths reading, is
            // shown.
            if (mp.mem.readings.conditions4.getBit(8))
            {
              mp.ctrl.misc.mapTableRes.setExtraPointY(mp.mem.readings.extraPetrolTimeToGas.getInt()/10.0f);
              mp.ctrl.misc.mapTableRes.setExtraPointVisible(true);
            }
            else
              mp.ctrl.misc.mapTableRes.setExtraPointVisible(false);
          }
          else
          {
            mp.ctrl.misc.mapTableRes.setPointPosition(mp.mem.readings.rpm.getInt(), mp.mem.readings.pressMap.getInt());
            mp.ctrl.misc.mapTableRes.setExtraPointVisible(false);
          }
        }

        // Recorded on every tick, even when no diagram exists, so an opened diagram compares
        // against current values.
        petrolTimeLast = mp.mem.readings.petrolTime1.getInt();
        presMapLast = presMapNow;
      }
    });
    timerParams.setRepeats(true);
    timerParams.start();
  }
}
