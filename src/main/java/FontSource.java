import java.awt.Font;

/** Gives the fonts of one family by style and size. */
public interface FontSource {

	Font getFont(boolean bold, boolean italic, int size);
}
