import javax.swing.JTextArea;

/** A text area whose text the canvas hands on as it is, without filtering it. */
public class RawTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;
}
