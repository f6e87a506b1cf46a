import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows debug text in a window of its own; does nothing without a display. */
public final class DebugWindows {

	private DebugWindows() {
	}

	/** Each button closes the window, then tells cb (if any) which one it was. */
	public static void open(String title, String name, String text, DebugStats owner, int width, int height,
			String[] buttons, final ActionListener cb) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		final JFrame frame = new JFrame(title);
		frame.setName(name);
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		frame.add(new JScrollPane(area), BorderLayout.CENTER);
		JPanel row = new JPanel();
		for (int i = 0; i < buttons.length; i++) {
			JButton button = new JButton(buttons[i]);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					frame.dispose();
					if (cb != null) {
						cb.actionPerformed(e);
					}
				}
			});
			row.add(button);
		}
		frame.add(row, BorderLayout.SOUTH);
		frame.setSize(width, height);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setVisible(true);
	}
}
