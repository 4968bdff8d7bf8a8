/*
 * Binds Swing text fields and combo boxes to VmVariable values inside a VmMemory block on the
 * connection's layer, checking both directions. Values set from code must appear in the control,
 * and entries made in the control must update the variable and, eventually, the ecu memory the
 * test reads back. Each bind method is checked with worked values for its formatting, parsing,
 * scaling or bit placement.
 */
package eg.protocol;

import static org.junit.Assert.assertEquals;
import static testutil.Wait.onEdt;
import static testutil.Wait.until;

import eg.protocol.bind.BindComboBox;
import eg.protocol.bind.BindTextField;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import testutil.EcuConnection;

/**
 * Text fields and combo boxes bound to variables of the ECU stand-in's settings cell.
 */
public class BindTest extends EcuConnection {

    /**
     * 32 bytes from 0x0100; every variable in these tests lies inside them, up to 0x011B.
     */
    private VmMemory settings;
    private VmVariable word;

    @Override
    protected String image() {
        return null;
    }

    @Before
    public void setUp() throws Exception {
        settings = new VmMemory(layer, 0x0100, 32);
        word = new VmVariable(settings, 0x0110, 2);
    }

    /**
     * Sets the text and fires the action event, the same event that pressing Enter sends; both
     * happen on the event thread.
     */
    private void enter(JTextField pField, String pText) throws Exception {
        onEdt(() -> {
            pField.setText(pText);
            pField.postActionEvent();
        });
    }

    @Test
    public void textFieldIntWithDotAndScale() throws Exception {
        JTextField field = new JTextField();
        onEdt(() -> word.setInt(1234, false));
        // With 2 decimals, 1234 shows as "12.34" and -5 as "-0.05". On entry a comma works as the
        // point, "012.345" drops its third decimal to give 1234, and "-1.2" gives -120.
        onEdt(() -> new BindTextField(field, word).bindInt(2));
        assertEquals("12.34", field.getText());
        onEdt(() -> word.setInt(-5, true));
        assertEquals("-0.05", field.getText());
        enter(field, "7,5");
        assertEquals(750, word.getInt());
        enter(field, "012.345");
        assertEquals(1234, word.getInt());
        enter(field, "-1.2");
        assertEquals(-120, word.getInt());
        // The memory holds the 16-bit two's complement value, so -120 reads back as 0xFF88.
        until("written", 3000, () -> ecu.get(0x0110, 2) == (-120 & 0xFFFF));

        JTextField scaled = new JTextField();
        // With scale 500, the shown value is value × 500 / 1000, so 1235 shows as 617. Entering
        // 1000 stores 1000 × 1000 / 500 = 2000.
        onEdt(() -> new BindTextField(scaled, word).bindInt(0, 500));
        onEdt(() -> word.setInt(1235, true));
        assertEquals("617", scaled.getText());
        // confirming the shown text keeps the value
        enter(scaled, "617");
        assertEquals(1235, word.getInt());
        enter(scaled, "1000");
        assertEquals(2000, word.getInt());
    }

    @Test
    public void textFieldHexAndString() throws Exception {
        JTextField hex = new JTextField();
        onEdt(() -> word.setInt(255, false));
        onEdt(() -> new BindTextField(hex, word).bindHex());
        assertEquals("0xFF", hex.getText());
        enter(hex, "0x1A");
        assertEquals(26, word.getInt());
        onEdt(() -> word.setInt(0x8001, true));
        // The 2-byte value 0x8001 is shown sign-extended to 32 bits, and entering that text stores
        // it back as the int 0xFFFF8001.
        assertEquals("0xFFFF8001", hex.getText());
        enter(hex, "0xFFFF8001");
        assertEquals(0xFFFF8001, word.getInt());

        VmVariable text = new VmVariable(settings, 0x0118, 4);
        JTextField string = new JTextField();
        onEdt(() -> text.setData("abc".getBytes(), false));
        onEdt(() -> new BindTextField(string, text).bindString());
        assertEquals("abc", string.getText());
        enter(string, "xy");
        assertEquals("xy", text.getString());
        // The bytes are laid out low byte first, so 'x' is the low byte and 'y' the next, with the
        // two unused bytes zero.
        until("written", 3000, () -> ecu.get(0x0118, 4) == ('x' | 'y' << 8));
        enter(string, "longer");
        // Text longer than the variable is cut to its 4 bytes.
        assertEquals("long", text.getString());
    }

    private JComboBox<String> combo(String... pItems) {
        return new JComboBox<String>(pItems);
    }

    @Test
    public void comboBitIndexListValueAndBits() throws Exception {
        VmVariable bits = new VmVariable(settings, 0x0106, 2);
        JComboBox<String> bit = combo("OFF", "ON");
        onEdt(() -> bits.setInt(1 << 14, false));
        // Bit 14 set selects index 1, and selecting index 0 clears that bit.
        onEdt(() -> new BindComboBox(bit, bits).bindBit(14));
        assertEquals(1, bit.getSelectedIndex());
        onEdt(() -> bit.setSelectedIndex(0));
        assertEquals(0, bits.getInt());
        until("bit written", 3000, () -> ecu.get(0x0106, 2) == 0);

        // index: (index - offset) * divider, index 0 the special value -1
        JComboBox<String> index = combo("off", "a", "b", "c", "d");
        onEdt(() -> word.setInt(20, false));
        // With divider 10 and offset 1, value 20 selects index 20 / 10 + 1 = 3, and index 4 stores
        // (4 - 1) × 10 = 30.
        onEdt(() -> new BindComboBox(index, word).bindIndex(10, 1, 0));
        assertEquals(3, index.getSelectedIndex());
        onEdt(() -> word.setInt(-1, true));
        assertEquals(0, index.getSelectedIndex());
        onEdt(() -> index.setSelectedIndex(4));
        assertEquals(30, word.getInt());
        until("index written", 3000, () -> ecu.get(0x0110, 2) == 30);
        onEdt(() -> index.setSelectedIndex(0));
        assertEquals(-1, word.getInt());

        VmVariable listed = new VmVariable(settings, 0x0102, 1);
        JComboBox<String> list = combo("five", "ten", "fifteen");
        onEdt(() -> listed.setInt(10, false));
        // The selected index is the position of the value in the array. A value not listed, such
        // as 7, clears the selection to -1.
        onEdt(() -> new BindComboBox(list, listed).bindList(new Object[]{5, 10, 15}));
        assertEquals(1, list.getSelectedIndex());
        onEdt(() -> list.setSelectedIndex(2));
        assertEquals(15, listed.getInt());
        onEdt(() -> listed.setInt(7, true));
        assertEquals(-1, list.getSelectedIndex());

        VmVariable count = new VmVariable(settings, 0x0103, 1);
        JComboBox<String> value = combo("2", "4", "6", "8");
        onEdt(() -> count.setInt(6, false));
        // The item whose text equals the value is selected, and 5, which has no item, gives -1.
        onEdt(() -> new BindComboBox(value, count).bindValue());
        assertEquals("6", value.getSelectedItem());
        onEdt(() -> value.setSelectedItem("4"));
        assertEquals(4, count.getInt());
        onEdt(() -> count.setInt(5, true));
        assertEquals(-1, value.getSelectedIndex());

        // index stored in bits 2..3
        VmVariable field = new VmVariable(settings, 0x0104, 1);
        JComboBox<String> toBits = combo("0", "1", "2", "3");
        onEdt(() -> field.setInt(0b0100_1001, false));
        // The 2 bits from bit 2 of 0b0100_1001 are 10, which is index 2. Selecting 1 writes 01
        // there and keeps every other bit, giving 0b0100_0101.
        onEdt(() -> new BindComboBox(toBits, field).bindIndexToBits(2, 2));
        assertEquals(2, toBits.getSelectedIndex());
        onEdt(() -> toBits.setSelectedIndex(1));
        assertEquals(0b0100_0101, field.getInt());
    }

    @Test
    public void disabledProtection() throws Exception {
        JComboBox<String> box = combo("a", "b", "c");
        onEdt(() -> word.setInt(1, false));
        // With true as the third argument, a selection made while the box is disabled is not
        // written to the variable.
        onEdt(() -> new BindComboBox(box, word, true).bindIndex());
        assertEquals(1, box.getSelectedIndex());
        onEdt(() -> box.setEnabled(false));
        onEdt(() -> box.setSelectedIndex(2));
        assertEquals(1, word.getInt());
        onEdt(() -> word.setInt(0, true));
        assertEquals(2, box.getSelectedIndex());

        JComboBox<String> unprotected = combo("a", "b", "c");
        // Without that flag, a disabled box still writes its selection.
        onEdt(() -> new BindComboBox(unprotected, word).bindIndex());
        onEdt(() -> unprotected.setEnabled(false));
        onEdt(() -> unprotected.setSelectedIndex(2));
        assertEquals(2, word.getInt());
    }
}
