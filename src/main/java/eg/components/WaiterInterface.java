/*
 * Declares the calls of a busy indicator: each start call takes an int id and a text, with an
 * optional component, off delay or listener, and isOn and off take the same id. Only signatures
 * are given, so behaviour belongs to each implementation.
 */
package eg.components;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JProgressBar;

/**
 * Shows that work is going on, each piece of work under its own id.
 */
public interface WaiterInterface {

    void addBlockade(Component pCmp);

    void on(int pId, String pText, Component pComponent);

    void on(int pId, String pText);

    JProgressBar onProgress(int pId, String pText, Component pComponent);

    JProgressBar onProgress(int pId, String pText);

    JProgressBar onProgress(int pId, String pText, Component pComponent, ActionListener pListener);

    void on(int pId, String pText, int pOffDelay, ActionListener pListener);

    void on(int pId, String pText, int pOffDelay);

    boolean isOn(int pId);

    boolean off(int pId);

    void offAll();

    void setOffAllDisabledId(int pId);
}
