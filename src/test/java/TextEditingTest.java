/*
 * Exercises the editing widgets on a CanvasFixture: the multi-line editor inside a LabelItem, the
 * EditorToolbar and its popup form, and the ChipInputField, then checks ProtocolMessage and the
 * toolbar's commands directly. Each test builds its own fixture, inserts items on its canvas,
 * sends mouse and key events through the fixture, and reads state through getters or, for private
 * fields, reflection. Chip tests listen on the session's event bus, where ServerConnection
 * publishes sent updates and suggestion answers later on the event queue. Where a result comes
 * through that queue, the tests call f.paint() before asserting on it.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

public class TextEditingTest {

	// ---- job 1: the multi-line editor

	@Test
	public void theEditorShowsItsTextAndTakesClicksDragsLineKeysAndTyping() {
		CanvasFixture f = new CanvasFixture(300, 200);
		ControlComponent panel = new ControlComponent(f.session, 10, 0, true, true, false, null, null, null, true, true);
		panel.setFont(FontFactory.getFont(false, false, 12));
		KeyableComponent box = new KeyableComponent("one\ntwo\nthree", f.canvas);
		box.setFont(panel.getFont());
		LabelItem item = new LabelItem(1, "editor", panel, box, 1, Color.black, Color.white);
		item.searchPatterns = new String[] { "two" };
		item.replacements = new String[] { "TWO" };
		item.setSize(200, 100);
		// setPosition places the centre, so a 200x100 item centred at (150, 100) has its top-left
		// at (150-100, 100-50) = (50, 50).
		item.setPosition(150, 100); // top-left at (50, 50)
		final int[] changes = new int[1];
		item.setChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) { changes[0]++; }
		});
		f.canvas.insertItem(item);
		// Clicks are aimed by the view's line height: y = 50 + 1.5 lines falls in the middle of
		// the second line.
		int line = panel.view.text.getFontMetrics(panel.view.text.getFont()).getHeight();
		// x = 240 lies past the end of "two", so the caret goes to the end of that line: "one\n"
		// is 4 characters plus "two" gives offset 7.
		f.click(240, 50 + line * 3 / 2); // right of the second line
		assertEquals(7, box.getCaretPosition());
		f.type("!");
		assertEquals("one\ntwo!\nthree", item.getText());
		// The search patterns and replacements change only what the view shows; the item's text
		// keeps the typed "two!".
		assertEquals("one\nTWO!\nthree", panel.view.text.getText()); // shown with the replacement
		f.paint();
		assertTrue(panel.view.text.getCaret().isVisible());
		assertTrue(changes[0] > 0);
		f.press(KeyEvent.VK_DOWN, 0);
		int down = box.getCaretPosition();
		// "one\ntwo!\n" is 9 characters long, so any caret past 9 is on the third line.
		assertTrue(down > 9); // on the third line
		f.press(KeyEvent.VK_UP, InputEvent.SHIFT_MASK); // Shift extends the selection up a line
		assertEquals(down, box.getSelectionEnd());
		// Offsets 4 to 8 make up the second line, so a start strictly between 3 and 9 means
		// Shift+Up kept the anchor and moved the start up one line.
		assertTrue(box.getSelectionStart() > 3 && box.getSelectionStart() < 9);
		f.press(KeyEvent.VK_PAGE_DOWN, 0);
		// 14 is the full length of "one\ntwo!\nthree" (4 + 5 + 5), and PAGE_DOWN without Shift
		// leaves no selection.
		assertEquals(14, box.getCaretPosition());
		assertEquals(box.getSelectionStart(), box.getSelectionEnd());
		f.press(KeyEvent.VK_PAGE_UP, InputEvent.SHIFT_MASK);
		assertEquals(0, box.getSelectionStart());
		assertEquals(14, box.getSelectionEnd());
		f.mouse(MouseEvent.MOUSE_PRESSED, 52, 52);
		f.mouse(MouseEvent.MOUSE_DRAGGED, 240, 52 + line);
		f.mouse(MouseEvent.MOUSE_RELEASED, 240, 52 + line);
		assertEquals(0, box.getSelectionStart());
		// Dragging from the first line's left edge to the right of the second line selects
		// "one\ntwo!": 4 + 4 = 8 characters.
		assertEquals(8, box.getSelectionEnd());
		assertEquals(0, panel.view.text.getSelectionStart()); // the view shows the same selection
		assertEquals(8, panel.view.text.getSelectionEnd());
	}

	// ---- job 2: the formatting toolbar

	/** A 20x20 icon under the image-path prefix: a frame, or filled. */
	private static void icon(CanvasFixture f, String name, Color c, boolean filled) throws Exception {
		BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(c);
		if (filled)
			g.fillRect(0, 0, 20, 20);
		else
			g.drawRect(0, 0, 19, 19);
		g.dispose();
		ImageIO.write(img, "png", new java.io.File(f.folder, StringPool.get(-15575) + name));
	}

	@Test
	public void theToolbarShowsHoverImagesAndItsPopupFormCommandsEditTheText() throws Exception {
		CanvasFixture f = new CanvasFixture(400, 300);
		icon(f, "b.png", Color.BLUE, false);
		icon(f, "h.png", Color.RED, true);
		TextEditor editor = f.canvas.addControl(1, "text", "hello world", 12, 150, 20, new Tween(300, 30), true,
				false, false, true);
		EditorToolbar bar = new EditorToolbar(2, "bar", f.session);
		f.canvas.insertItem(bar);
		// Two buttons with the same images: the first carries a single command, the second a
		// two-line form.
		bar.addItem("b.png", "h.png", StringPool.get(3934) + "x"); // run at once
		String form = StringPool.get(1993) + ":14\n" + StringPool.get(68030);
		bar.addItem("b.png", "h.png", form); // shown in the popup
		bar.setOwnerComponent(f.canvas.findItem("text"));
		bar.setPosition(100, 30);
		// The arithmetic takes the first button's centre as 13 pixels right of the bar's left
		// edge, 100 - width/2 because setPosition centres the bar, and the next button 23 pixels
		// further on.
		int first = 100 - bar.getWidth() / 2 + 13, second = first + 23;
		f.mouse(MouseEvent.MOUSE_MOVED, first, 30);
		BufferedImage img = f.paint();
		// Hovering the first button paints the filled red hover image, which shows through the
		// frame's transparent interior; the second button, not hovered, shows white there.
		assertEquals(Color.RED.getRGB(), img.getRGB(first, 30)); // the hover image behind the frame
		assertEquals(Color.WHITE.getRGB(), img.getRGB(second, 30));
		// Without the blur, the toolbar clicks would move the canvas caret and the editor would
		// mirror it, undoing the 0..5 selection of "hello".
		f.canvas.blurFocused(); // a click on the canvas moves its own caret, which a focused editor mirrors
		editor.setCaretPosition(0);
		editor.moveCaretPosition(5);
		f.click(first, 30);
		// The first button acts at once and opens no popup; the second puts its popup on the
		// canvas with the focus.
		assertNull(bar.popup.getCanvas());
		f.click(second, 30);
		assertSame(f.canvas, bar.popup.getCanvas());
		assertSame(bar.popup, f.canvas.getFocusedItem());
		ControlComponent view = bar.popup.getControl();
		assertEquals(form, view.view.text.getText());
		int line = view.view.text.getFontMetrics(view.view.text.getFont()).getHeight();
		// The y value assumes the popup's top at 300 - 230 = 70; 1.5 lines down is the middle of
		// the form's second line.
		f.click(40, 300 - 230 + line * 3 / 2); // the popup is in the bottom-left corner; the command line
		f.paint(); // the popup's view gets the mouse events through the event queue
		String size = StringPool.get(1910) + "14" + StringPool.get(1910);
		// The chosen command wraps the selected "hello", and the selection shifts right by the
		// inserted prefix while still spanning the five letters.
		assertEquals(size + "hello" + StringPool.get(68040) + " world", editor.getText());
		assertEquals(size.length(), editor.getSelectionStart());
		assertEquals(size.length() + 5, editor.getSelectionEnd());
		// After the command runs, the popup leaves the canvas and the editor has the focus again.
		assertNull(bar.popup.getCanvas());
		assertSame(f.canvas.findItem("text"), f.canvas.getFocusedItem());
	}

	// ---- job 3: the chip input

	private static Object get(Object o, String name) throws Exception {
		// Walks up from the object's class until one declares the field; if none does, c becomes
		// null after Object and getDeclaredField throws NullPointerException.
		for (Class c = o.getClass();; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field field = c.getDeclaredField(name);
				// Needed because the fields read here are private to the chip field and its
				// popups.
				field.setAccessible(true);
				return field.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
	}

	private static String chips(ChipInputField c) throws Exception {
		String s = "";
		// Element 0 of each item array is the chip's name; trim drops the trailing space, and an
		// empty list yields "".
		for (Object o : (Vector) get(c, "items"))
			s += ((Object[]) o)[0] + " ";
		return s.trim();
	}

	/** The centre of the chip on the canvas, where it was last painted. */
	private static Point chipAt(ChipInputField c, int i) throws Exception {
		// Element 2 holds the chip's bounds relative to the field; adding the field's transformed
		// origin gives canvas coordinates.
		Rectangle r = (Rectangle) ((Object[]) ((Vector) get(c, "items")).get(i))[2];
		return new Point(c.getTransformedOrigin().x + (int) r.getCenterX(), c.getTransformedOrigin().y + (int) r.getCenterY());
	}

	/** Records the chip updates (codes 2, 3, 4) that reach the session, with their values. */
	private static List record(Session session) {
		final List updates = new ArrayList();
		// Both message types are heard because update() and the field use one for a single value
		// and the other for a list.
		session.getEventBus().subscribe(new Object[] { eQ.a(68340), eQ.a(68351) }, new Listener() {
			public boolean handleMessage(Message message) {
				ProtocolMessage m = (ProtocolMessage) message;
				Vector entries = m.getVector(eQ.a(68397));
				// Builds strings such as "2: apple": the code, then each entry's value.
				String s = m.getInt(eQ.a(68386)) + ":";
				for (int i = 0; i < entries.size(); i++)
					s += " " + ((ProtocolMessage) entries.get(i)).getString(eQ.a(11541));
				// Code 1, the suggestion traffic, is left out, so the list holds only adds (2),
				// removals (3) and reorders (4).
				if (m.getInt(eQ.a(68386)) > 1)
					updates.add(s);
				return false;
			}
		});
		return updates;
	}

	private static ChipInputField chipField(CanvasFixture f) {
		ChipInputField chips = new ChipInputField(1, "tags", f.canvas, f.session);
		chips.setSize(300, 120);
		// A 300x120 field centred at (200, 100) has its top-left at (50, 40), so (100, 50) lies
		// inside it near the top.
		chips.setPosition(200, 100); // top-left at (50, 40)
		f.canvas.insertItem(chips);
		return chips;
	}

	@Test
	public void chipsComeBackFromTheServerAreSuggestedRemovedAndReordered() throws Exception {
		CanvasFixture f = new CanvasFixture(400, 300);
		ChipInputField chips = chipField(f);
		List updates = record(f.session);
		f.paint();
		f.click(100, 50);
		f.type("apple");
		f.press(KeyEvent.VK_ENTER, 0);
		f.type("apricot");
		f.press(KeyEvent.VK_ENTER, 0);
		// An Enter on an empty text field sends nothing, which is why only two updates are
		// recorded.
		f.press(KeyEvent.VK_ENTER, 0); // nothing typed: nothing sent
		assertEquals("[2: apple, 2: apricot]", updates.toString());
		assertEquals("apple apricot", chips(chips));
		assertEquals("", chips.getTextField().getText());
		// ServerConnection remembered both values, so the prefix "ap" matches both; the paint lets
		// its answer arrive and the menu fill.
		f.type("ap");
		f.paint();
		PopupMenu menu = (PopupMenu) get(chips, "suggestionMenu");
		assertTrue(menu.showing);
		assertEquals("[apple, apricot]", java.util.Arrays.asList(menu.getItems()).toString());
		Point m = menu.getTransformedOrigin();
		// With two items, three quarters of the menu's height falls on the second, "apricot",
		// which goes into the text field.
		f.click(m.x + 10, m.y + menu.getHeight() * 3 / 4);
		assertEquals("apricot", chips.getTextField().getText());
		f.paint();
		f.paint();
		// Chip bounds are those of the latest paint, so the field is painted before their centres
		// are read.
		Point a = chipAt(chips, 0), b = chipAt(chips, 1);
		f.mouse(MouseEvent.MOUSE_MOVED, a.x, a.y);
		f.mouse(MouseEvent.MOUSE_PRESSED, a.x, a.y);
		// The short first drag moves the chip off its place before it is dragged onto the second
		// chip's centre.
		f.mouse(MouseEvent.MOUSE_DRAGGED, a.x + 20, a.y);
		f.mouse(MouseEvent.MOUSE_DRAGGED, b.x, b.y);
		f.paint();
		f.mouse(MouseEvent.MOUSE_RELEASED, b.x, b.y);
		f.paint();
		assertEquals("apricot apple", chips(chips));
		// Index 2 because the first two recorded updates are the adds; the reorder sends code 4
		// with the whole list in its new order.
		assertEquals("4: apricot apple", updates.get(2));
		a = chipAt(chips, 0);
		f.click(a.x, a.y); // shows the chip with its close box
		f.paint();
		GraphElement popup = (GraphElement) get(chips, "suggestionPopup");
		// closeBounds is relative to the popup, so the popup's transformed origin is added before
		// clicking it.
		Rectangle close = (Rectangle) get(popup, "closeBounds");
		f.click(popup.getTransformedOrigin().x + (int) close.getCenterX(), popup.getTransformedOrigin().y + (int) close.getCenterY());
		f.paint();
		assertEquals("apple", chips(chips));
		// Closing sends code 3 with the removed value.
		assertEquals("3: apricot", updates.get(3));
	}

	/** Whether the chip, where it was last painted, shows that colour. */
	private static boolean shows(BufferedImage img, ChipInputField c, int i, Color color) throws Exception {
		Rectangle r = (Rectangle) ((Object[]) ((Vector) get(c, "items")).get(i))[2];
		Point o = c.getTransformedOrigin();
		// True when at least one pixel of the colour lies inside the chip's painted rectangle.
		return CanvasFixture.count(img, o.x + r.x, o.y + r.y, o.x + r.x + r.width, o.y + r.y + r.height, color) > 0;
	}

	@Test
	public void eachChipShowsTheImageOfItsName() throws Exception {
		CanvasFixture f = new CanvasFixture(400, 300);
		icon(f, "chip-tea", Color.GREEN, true);
		icon(f, "chip-milk", Color.MAGENTA, true);
		ChipInputField chips = chipField(f);
		// The prefix plus each chip's name, "chip-tea" and "chip-milk", names the icons written
		// above.
		chips.setPrefix("chip-");
		chips.addItem("tea", "tea");
		chips.addItem("milk", "milk");
		f.paint();
		// The checks use the second paint's image.
		BufferedImage img = f.paint();
		assertTrue(shows(img, chips, 0, Color.GREEN));
		assertTrue(shows(img, chips, 1, Color.MAGENTA));
		assertFalse(shows(img, chips, 1, Color.GREEN));
	}

	@Test
	public void tabOnTheChipFieldLeavesOneSuggestionRequestAKey() {
		CanvasFixture f = new CanvasFixture(400, 300);
		ChipInputField chips = chipField(f);
		Vector items = new Vector();
		items.add(chips);
		f.canvas.addKeyListener(new FocusCycler(items, f.canvas)); // asks the focused field whether its popup is open
		final List answers = new ArrayList();
		// Counts code-1 messages of type 68351, the type ServerConnection uses for suggestion
		// answers; one answer is expected for the whole Tab, Tab, "a" sequence.
		f.session.getEventBus().subscribe(new Object[] { eQ.a(68351) }, new Listener() {
			public boolean handleMessage(Message message) {
				if (((ProtocolMessage) message).getInt(eQ.a(68386)) == 1)
					answers.add(message);
				return false;
			}
		});
		f.click(100, 50);
		f.press(KeyEvent.VK_TAB, 0);
		f.press(KeyEvent.VK_TAB, 0);
		f.type("a");
		f.paint(); // the server's answers come through the event queue
		assertEquals(1, answers.size());
	}

	// ---- the rules

	@Test
	public void messagesHoldFieldsRepeatedFieldsChildrenAndNamedConstants() {
		MessageFactory factory = new MessageFactory();
		factory.defineConstant(StringTable.get(-958), "button", 7);
		ProtocolMessage m = factory.create("form");
		assertEquals("form", m.getType());
		assertFalse(m.has("x"));
		assertNull(m.getString("x"));
		assertNull(m.getVector("x"));
		assertEquals(0, m.getInt("x"));
		// getChild on a missing name still returns a message, so reads can chain without null
		// checks.
		assertEquals(0, m.getChild("x").getShort("y")); // an empty child, for chained reads
		m.put("size", Short.valueOf((short) 12));
		assertEquals(12, m.getInt("size"));
		// A stored Short reads back both as an int and as its decimal text.
		assertEquals("12", m.getString("size"));
		ProtocolMessage first = m.newChild("entry");
		// newChild only builds a child; it counts as a field of m only after add.
		assertFalse(m.has("entries")); // not attached
		m.add("entries", first);
		m.add("entries", m.newChild("entry"));
		// A name added twice holds a Vector; getChild returns its first element.
		assertSame(first, m.getChild("entries"));
		assertEquals(2, m.getVector("entries").size());
		assertEquals(7, m.getConstant(StringTable.get(-958), "button").byteValue());
		// Only constants defined on the factory resolve; an unknown name throws
		// IllegalArgumentException.
		try {
			m.getConstant(StringTable.get(-958), "none");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private static boolean run(EditorToolbar bar, String command) {
		// Returns whether the toolbar knew the command; the null and false arguments stand for no
		// event source and no modifier keys.
		return bar.handleCommand(null, null, null, null, command, false, false, false, false);
	}

	private static void edit(TextEditor editor, String text, int from, int to) {
		editor.setText(text);
		// setCaretPosition fixes the anchor and moveCaretPosition moves the caret, so from > to
		// gives a leftward selection with the caret at its start.
		editor.setCaretPosition(from);
		editor.moveCaretPosition(to);
	}

	@Test
	public void formattingCommandsWrapTheSelectionOrInsertAtTheCaretOrLine() {
		CanvasFixture f = new CanvasFixture(200, 100);
		TextEditor editor = f.canvas.addControl(1, "text", "", 12, 150, 20, new Tween(100, 30), true, false, false,
				true);
		EditorToolbar bar = new EditorToolbar(2, "bar", f.session);
		f.canvas.insertItem(bar);
		bar.setOwnerComponent(f.canvas.findItem("text"));
		String b = StringPool.get(2254), i = StringPool.get(1703);
		edit(editor, "say hi now", 6, 4); // selected leftwards: the caret stays at the start
		assertTrue(run(bar, StringPool.get(67983)));
		assertEquals("say " + b + "hi" + b + " now", editor.getText());
		// "hi" at 4..6 is wrapped; both ends shift by the opening markup's length, the end lying
		// just before the closing markup.
		assertEquals(4 + b.length(), editor.getCaretPosition());
		assertEquals(6 + b.length(), editor.getSelectionEnd());
		edit(editor, "say hi now", 4, 6); // selected rightwards: the caret stays at the end
		run(bar, StringPool.get(67983));
		assertEquals(6 + b.length(), editor.getCaretPosition());
		assertEquals(4 + b.length(), editor.getSelectionStart());
		edit(editor, "ab", 1, 1); // no selection: the markup goes in at the caret, which ends up inside
		run(bar, StringPool.get(67953));
		// With no selection, an opening and closing pair goes in at the caret and the caret lands
		// between them.
		assertEquals("a" + i + i + "b", editor.getText());
		assertEquals(1 + i.length(), editor.getCaretPosition());
		edit(editor, "x\u00b0yy\u00b0z", 2, 6); // an edge inside a \u00b0 pair moves out of it
		// In "x°yy°z" the ° pair sits at offsets 1 and 4; the start 2 falls inside it and moves
		// past the pair to 5, so only "z" is wrapped.
		run(bar, StringPool.get(67983));
		assertEquals("x\u00b0yy\u00b0" + b + "z" + b, editor.getText());
		edit(editor, "one#two", 5, 5); // a line tag goes in front of the caret's line
		// The caret at 5 is in "two", the line after '#', so the tag goes in front of that line's
		// start at offset 4.
		run(bar, StringPool.get(68023) + " t");
		assertEquals("one#" + StringPool.get(2007) + "t" + StringPool.get(6149) + "two", editor.getText());
		edit(editor, "one#" + StringPool.get(67998) + "two", 12, 12); // or replaces the tag it has
		run(bar, StringPool.get(68023) + " t");
		assertEquals("one#" + StringPool.get(1908) + "t" + StringPool.get(2259) + "two", editor.getText());
		String end = StringPool.get(-11558), sep = StringPool.get(22564);
		edit(editor, "red", 0, 3); // a hex colour becomes rgb markup
		// Each hex pair becomes a decimal number: ff gives 255 and 00 gives 0, joined by the
		// separator.
		run(bar, StringPool.get(68045) + " ff0000");
		assertEquals(StringPool.get(9886) + 255 + sep + 0 + sep + 0 + StringPool.get(9910) + "red" + end, editor.getText());
		edit(editor, "red", 0, 3); // a one-character colour code stays as it is
		run(bar, StringPool.get(68045) + " c");
		assertEquals(StringPool.get(1910) + "c" + StringPool.get(1910) + "red" + end, editor.getText());
		assertFalse(run(bar, "unknown"));
	}

	private static ProtocolMessage update(MessageFactory factory, int code, String[] values) {
		// One value uses one message type and several use the other, matching the types that
		// record() listens to.
		ProtocolMessage m = factory.create(eQ.a(values.length > 1 ? 68351 : 68340));
		m.put(eQ.a(68386), code);
		for (int i = 0; i < values.length; i++) {
			ProtocolMessage entry = m.newChild(eQ.a(68397));
			entry.put(eQ.a(12218), "tags");
			entry.put(eQ.a(11541), values[i]);
			m.add(eQ.a(68397), entry);
		}
		return m;
	}

	@Test
	public void updatesAddAndRemoveChipsAndAListFromTheServerSetsTheirOrder() throws Exception {
		CanvasFixture f = new CanvasFixture(400, 300);
		ChipInputField chips = chipField(f);
		MessageFactory factory = f.session.getMessageFactory();
		chips.applyUpdate(update(factory, 2, new String[] { "Tea" }));
		// "tea" matches the existing "Tea" regardless of case, so no chip is added and the first
		// spelling stays.
		chips.applyUpdate(update(factory, 2, new String[] { "tea" })); // the same chip
		chips.applyUpdate(update(factory, 2, new String[] { "milk" }));
		assertEquals("Tea milk", chips(chips));
		chips.applyUpdate(update(factory, 3, new String[] { "Tea" }));
		assertEquals("milk", chips(chips));
		assertEquals("Tea", chips.getTextField().getText()); // the field was empty: it takes the removed value
		// Sent through the session, the list comes back on the event queue; the paint lets it
		// arrive, and code 4 replaces the chips with that order.
		f.session.send(update(factory, 4, new String[] { "sugar", "milk" })); // another session's list
		f.paint();
		assertEquals("sugar milk", chips(chips));
	}
}
