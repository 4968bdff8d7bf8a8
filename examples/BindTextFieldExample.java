/*
 * Example: a text field bound with BindTextField to rpmLow (0x0112, 2 bytes) of a running ECU
 * stand-in. The field shows the ECU's value; Enter writes a new one to the ECU.
 * Run: java -cp target/classes examples/BindTextFieldExample.java localhost 5055
 */
import eg.protocol.VmMemory;
import eg.protocol.VmVariable;
import eg.protocol.bind.BindTextField;
import eg.protocol.layers.MessageGenericLayer;
import eg.protocol.layers.TcpLayer;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BindTextFieldExample {

    public static void main(String[] pArgs) {
        TcpLayer tcp = new TcpLayer(pArgs[0], Integer.parseInt(pArgs[1]));
        tcp.open();
        MessageGenericLayer layer = new MessageGenericLayer(tcp, 300, 2);
        // The cell spans 0x0100 to 0x011F (32 bytes), so rpmLow at 0x0112 with 2 bytes sits at
        // offsets 18 and 19 inside it.
        VmMemory settings = new VmMemory(layer, 0x0100, 32);
        VmVariable rpmLow = new VmVariable(settings, 0x0112, 2);
        SwingUtilities.invokeLater(() -> {
            JTextField field = new JTextField(8);
            // Binding comes before the read below so that the value coming back has a field to
            // show it in.
            new BindTextField(field, rpmLow).bindInt();
            JFrame frame = new JFrame("rpmLow of the ECU");
            frame.getContentPane().add(field);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
            // One read at start; after that the field changes only through Enter or later reads.
            rpmLow.read();
        });
    }
}
