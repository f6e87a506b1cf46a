import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyListener;

/**
 * The text field that a canvas draws (KeyableComponent, EditorField, ScrollableTextPane):
 * GraphCanvas.addControl creates one and wraps it in an EmbeddedComponent.
 */
public interface TextEditor {

	String getText();

	void setText(String text);

	int getCaretPosition();

	void setCaretPosition(int position);

	void moveCaretPosition(int position);

	int getSelectionStart();

	int getSelectionEnd();

	Font getFont();

	void setFont(Font font);

	Color getForeground();

	void setForeground(Color color);

	void setBackground(Color color);

	void addKeyListener(KeyListener listener);

	int getHeight();

	void setSize(int width, int height);

	void paint(Graphics g);

	/** '\0' shows the text as it is; any other char is painted in place of every character. */
	void setMaskChar(char maskChar);

	void setAlignmentX(float alignmentX);

	void setPlaceholder(String placeholder);
}
