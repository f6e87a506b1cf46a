/*
 * Drives the behaviour binders (LabelBuilder, ValueSyncBehavior, ControlBinder,
 * RegexSelectionBehavior, SpacerBuilder, PropertyEditorDialog, LabelPositioner and
 * ComponentBuilder.attachTo) against a real canvas and session from CanvasFixture, then checks the
 * messages they cause and the widgets they change. Binder specs are built by spec from key/value
 * pairs joined with string-table tokens, so the tests and the code under test share the same
 * tokens. Replies from the server are collected by a bus subscriber that received installs before
 * anything is typed. waitFor polls that list and then flushes the event thread, so assertions see
 * the finished work.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class BehavioursTest {

	/**
	 * Every protocol key, spec token and element-name fragment below goes through this, so the
	 * tests never spell those tokens out themselves.
	 */
	private static String T(int id) {
		return StringTable.get(id);
	}

	/** A binder spec: key, value, key, value...; a null value leaves the key alone. */
	private static String spec(String... kv) {
		// Pairs are joined by T(22564), and a value follows its key after T(21893): spec("a", "1",
		// "f", null) gives "a" + T(21893) + "1" + T(22564) + "f". The arguments must come in
		// pairs, since an odd count makes kv[i + 1] throw ArrayIndexOutOfBoundsException.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// The pair separator goes before each pair except the first, so the spec neither
			// starts nor ends with one.
			sb.append(i == 0 ? "" : T(22564)).append(kv[i]);
			if (kv[i + 1] != null)
				sb.append(T(21893)).append(kv[i + 1]);
		}
		return sb.toString();
	}

	/** An editor field named name, centred at (x, y). */
	private static GraphElement field(CanvasFixture f, String name, String text, int x, int y) {
		// setPosition and the Tween here place the element's centre at (x, y). The element comes
		// back from findItem rather than from addControl, because binders are bound to the element
		// and not to the editor inside it.
		f.canvas.addControl(1, name, text, 12, 100, 20, new Tween(x, y), false, false, false, true);
		return f.canvas.findItem(name);
	}

	private static TextEditor editor(CanvasFixture f, String name) {
		// The named item must be an EmbeddedComponent holding a TextEditor; for any other kind of
		// item the casts throw ClassCastException.
		return (TextEditor) ((EmbeddedComponent) f.canvas.findItem(name)).getComponent();
	}

	private static void type(CanvasFixture f, GraphElement element, String text) {
		// The fixture hands typed keys to the canvas as a whole, so the element must be focused
		// first or the text lands in whichever item had focus before.
		f.canvas.setFocusedItem(element, false);
		f.type(text);
	}

	/** The text messages that come back from the server, as they arrive. */
	private static List received(CanvasFixture f) {
		// A synchronized Vector, because the bus listener adds messages while the test thread
		// polls the list's size.
		final List messages = new Vector();
		// Listens for the two message types the tests read back, T(68340) and T(68351); it is set
		// up before any binding, so the first reply cannot be missed.
		f.session.getEventBus().subscribe(new Object[] { T(68340), T(68351) }, new Listener() {
			public boolean handleMessage(Message m) {
				messages.add(m);
				return false;
			}
		});
		return messages;
	}

	/** Waits up to two seconds for the list to hold n elements, then lets the event thread finish its work. */
	private static void waitFor(List l, int n) throws InterruptedException {
		// Stops early once the list reaches n; if it is still short after about two seconds the
		// method just returns, and the caller's assertion reports it.
		for (int i = 0; i < 200 && l.size() < n; i++)
			Thread.sleep(10);
		// An empty invokeAndWait returns only after everything queued before it on the event
		// thread has run, so widget updates triggered by a message are done.
		CanvasFixture.onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	/** "name=value" of each entry of a text message. */
	private static String entries(ProtocolMessage m) {
		StringBuilder sb = new StringBuilder();
		// Entries sit under the vector key T(68397), each with its name under T(12218) and its
		// value under T(11541); a message from typing "hi" into the field "name" reads "name=hi".
		Vector v = m.getVector(T(68397));
		for (int i = 0; i < v.size(); i++) {
			ProtocolMessage e = (ProtocolMessage) v.elementAt(i);
			sb.append(i == 0 ? "" : " ").append(e.getString(T(12218))).append('=').append(e.getString(T(11541)));
		}
		return sb.toString();
	}

	/** A check box element as ComponentBuilder makes it. */
	private static Binding box(CanvasFixture f, String name, int x, int y, boolean selected) {
		Checkable box = new Checkable(f.session, "", Color.WHITE, Color.BLACK, Color.BLACK, Color.BLACK);
		EmbeddedComponent e = new EmbeddedComponent(1, f.canvas, name, 20, 16, box);
		box.initialize();
		// The Binding is returned so that tests can read the box's selection through isSelected.
		Binding model = new Binding(box, "on", "off", T(4120), T(1993), selected);
		box.setToggle(true);
		box.setCanvas(f.canvas);
		e.setPosition(x, y);
		f.canvas.insertItem(e);
		return model;
	}

	private static ShapeElement shape(int z, String name, Color c, int w, int h, int x, int y) {
		// setPosition sets the centre, so shape(1, "item", c, 40, 20, 100, 60) covers x 80..120
		// and y 50..70.
		ShapeElement e = new ShapeElement(z, name, c, new Rectangle(0, 0, w, h), false, name);
		e.setPosition(x, y);
		return e;
	}

	// ---- one test a job

	@Test
	public void labelBuilderSendsTheTypedTextAfterItsDelayWithTheOtherSources() throws Exception {
		final CanvasFixture f = new CanvasFixture(300, 200);
		List got = received(f);
		GraphElement name = field(f, "name", "", 60, 20);
		// The value 7 given under T(68942) comes back as the message's T(68386) int; 50 under
		// T(68923) is the delay before sending.
		new LabelBuilder().bind(name, spec(T(68942), "7", T(68923), "50"));
		type(f, name, "hi");
		waitFor(got, 1);
		assertEquals(1, got.size());
		ProtocolMessage m = (ProtocolMessage) got.get(0);
		assertEquals(T(68340), m.getType());
		// Only the bound field is a source here, so its text alone is sent; the session id under
		// T(68375) marks the sender.
		assertEquals("name=hi", entries(m));
		assertEquals(f.session.getSessionId(), m.getString(T(68375)));
		assertEquals(7, m.getInt(T(68386)));
		GraphElement city = field(f, "city", "Rome", 60, 50);
		field(f, "zip", "1", 60, 80);
		// Naming "zip" under T(68953) adds it as a further source, so the entries list zip before
		// city. The message type switches to T(68351), and the code falls back to 4 because none
		// is given.
		new LabelBuilder().bind(city, spec(T(68953), "zip", T(68923), "50"));
		// Typing goes in at the start of the field, so "Rome" becomes "!Rome".
		type(f, city, "!");
		waitFor(got, 2);
		m = (ProtocolMessage) got.get(1);
		assertEquals(T(68351), m.getType());
		assertEquals("zip=1 city=!Rome", entries(m));
		assertEquals(4, m.getInt(T(68386))); // the default code
		// The canvas is shown in a real frame so that it can own the keyboard focus; the click
		// below then takes focus away from city while its text is still pending.
		final javax.swing.JFrame frame = new javax.swing.JFrame(); // a click while the canvas holds the real focus
		CanvasFixture.onEdt(new Runnable() {
			public void run() {
				frame.add(f.canvas);
				frame.setSize(300, 200);
				frame.setVisible(true);
				f.canvas.requestFocusInWindow();
			}
		});
		try {
			// Polls for at most 100 × 20 ms, about two seconds, for the window to give the canvas
			// focus.
			for (int i = 0; i < 100 && !f.canvas.hasFocus(); i++)
				Thread.sleep(20);
			assertTrue(f.canvas.hasFocus());
			type(f, city, "?");
			// (60, 20) is the centre of "name", so the click moves focus there; the typed "?" must
			// survive the switch and still be sent.
			f.click(60, 20); // on name
			assertSame(name, f.canvas.getFocusedItem());
			assertEquals("!?Rome", editor(f, "city").getText());
			waitFor(got, 3);
			assertEquals("zip=1 city=!?Rome", entries((ProtocolMessage) got.get(2)));
		} finally {
			// The frame is disposed even when an assertion fails, so no window is left open for
			// later tests.
			frame.dispose();
		}
	}

	@Test
	public void valueSyncShowsThisSessionsUpdatesOfItsSourceInTheView() throws Exception {
		CanvasFixture f = new CanvasFixture(300, 200);
		List got = received(f);
		// The view is bound to the source "name" under T(68826). Messages about other sources, or
		// from other sessions, must leave it untouched.
		EmbeddedView log = new EmbeddedView(1, f.session, "log", 200, 60);
		log.setPosition(150, 120);
		f.canvas.insertItem(log);
		new ValueSyncBehavior().bind(log, spec(T(68826), "name"));
		GraphElement name = field(f, "name", "", 60, 20);
		GraphElement other = field(f, "other", "", 200, 20);
		new LabelBuilder().bind(name, spec(T(68923), "50"));
		new LabelBuilder().bind(other, spec(T(68923), "50"));
		type(f, other, "x"); // not the view's source
		waitFor(got, 1);
		type(f, name, "a");
		waitFor(got, 2);
		ProtocolMessage foreign = f.session.getMessageFactory().create(T(68340)); // another session's update
		foreign.put(T(68375), "someone else");
		ProtocolMessage entry = foreign.newChild(T(68397));
		entry.put(T(12218), "name");
		entry.put(T(11541), "b");
		foreign.add(T(68397), entry);
		f.session.send(foreign);
		waitFor(got, 3);
		// Three messages: "x" for other, "a" for name and the foreign "b". The view shows only
		// "a", so it skips both other sources and other sessions.
		assertEquals(3, got.size());
		assertEquals("a", log.getControl().view.text.getText());
	}

	@Test
	public void controlBinderResetsItsTargetWhenItsControlChanges() {
		CanvasFixture f = new CanvasFixture(300, 200);
		Button combo = new Button("combo", 1, 2, new String[] { "a", "b", "c" }, null, f.session);
		combo.setPosition(200, 20);
		f.canvas.insertItem(combo);
		Binding checked = box(f, "checked", 200, 60, true);
		GraphElement text = field(f, "text", "", 60, 20);
		// Typing into text resets the combo to index 1 (it starts at 2), and the second binding
		// unchecks "checked" (it starts checked).
		new ControlBinder().bind(text, spec(T(68812), "combo", T(68815), "1"));
		new ControlBinder().bind(text, spec(T(68812), "checked"));
		field(f, "other", "keep", 60, 60);
		box(f, "control", 20, 100, false);
		// This binding's control is the "control" box, so typing into text leaves "other" as
		// "keep"; only the click on the box at (20, 100) clears it to "".
		new ControlBinder().bind(f.canvas.findItem("control"), spec(T(68812), "other"));
		type(f, text, "x");
		assertEquals(1, combo.getIndex());
		assertFalse(checked.isSelected());
		assertEquals("keep", editor(f, "other").getText());
		f.click(20, 100);
		assertEquals("", editor(f, "other").getText());
	}

	@Test
	public void regexSelectionChecksTheBoxesMatchingTheSelectedOption() {
		CanvasFixture f = new CanvasFixture(300, 200);
		Button combo = new Button("combo", 1, 0, new String[] { "none", "q" }, null, f.session);
		combo.setSize(100, 20);
		combo.setPosition(200, 20);
		f.canvas.insertItem(combo);
		Binding qa = box(f, "qa", 20, 60, false), qb = box(f, "QB", 50, 60, true);
		Binding keep = box(f, "keep", 80, 60, true), drop = box(f, "drop", 110, 60, true);
		// A key made of T(68815) and an option index maps option 1 ("q") to the pattern q.*;
		// T(68819) gives k.* for boxes that stay as they are.
		new RegexSelectionBehavior().bind(combo, spec(T(68815) + "1", "q.*", T(68819), "k.*"));
		f.canvas.setFocusedItem(combo, false);
		// Enter, Down, Enter picks the second option with the keyboard, moving the combo from
		// index 0 to 1.
		f.press(KeyEvent.VK_ENTER, 0);
		f.press(KeyEvent.VK_DOWN, 0);
		f.press(KeyEvent.VK_ENTER, 0);
		assertEquals(1, combo.getIndex());
		// qa goes from off to on and drop from on to off. QB and keep start checked, so their
		// asserts show only that they are not cleared.
		assertTrue(qa.isSelected());
		assertTrue(qb.isSelected());
		assertTrue(keep.isSelected());
		assertFalse(drop.isSelected());
	}

	@Test
	public void spacerBuilderGivesTheToolbarTheFieldToEdit() {
		CanvasFixture f = new CanvasFixture(300, 200);
		EditorToolbar bar = new EditorToolbar(2, "bar", f.session);
		f.canvas.insertItem(bar);
		GraphElement first = field(f, "first", "ab", 60, 20);
		field(f, "second", "cd", 60, 60);
		new SpacerBuilder().bind(first, spec(T(68812), "bar"));
		assertFalse(first.isActive()); // the toolbar took it over
		// The toolbar handles this command on the field it took over, changing its text from "ab";
		// the true result shows the command was handled.
		assertTrue(bar.handleCommand(null, null, null, null, StringPool.get(67953), false, false, false, false));
		assertNotEquals("ab", editor(f, "first").getText());
		// Binding the toolbar to a field's name also hands that field over, so the same command
		// then changes "second".
		new SpacerBuilder().bind(bar, spec(T(68812), "second")); // the other way round
		bar.handleCommand(null, null, null, null, StringPool.get(67953), false, false, false, false);
		assertNotEquals("cd", editor(f, "second").getText());
	}

	private static Gauge gauge(CanvasFixture f, String row) {
		// Rows are named "g" + T(2284) + row number; null means no row with that number exists
		// yet.
		return (Gauge) f.canvas.findItem("g" + T(2284) + row);
	}


	/** Fills in the two editors and types Enter in the value editor (only the typed key: its release would go to the combo). */
	private static void enter(CanvasFixture f, String name, String value) {
		// Both editors are looked up by table names: T(68856) holds the name and T(68878) the
		// value of the pair.
		editor(f, T(68856)).setText(name);
		editor(f, T(68878)).setText(value);
		f.canvas.setFocusedItem(f.canvas.findItem(T(68878)), false);
		f.key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '\n', 0);
	}

	@Test
	public void propertyEditorAddsOrFindsTheRowOfTheSelectedPairOrOneTypedIn() {
		CanvasFixture f = new CanvasFixture(400, 300);
		f.canvas.insertItem(shape(1, "table", Color.LIGHT_GRAY, 300, 200, 200, 180));
		// g0 and l0 form the template row 0; positions are relative to the table's centre at (200,
		// 180), with the gauge at (40, -50) and the label at (-80, -52).
		Gauge g0 = new Gauge(2, "g" + T(2284) + "0", "x", "1", 0.5f, f.session, 4);
		g0.setSize(150, 22);
		FramedTextLabel l0 = new FramedTextLabel(2, "l" + T(2284) + "0", null, null, 18, 2, "row", 12, Color.WHITE,
				Color.BLACK, "edit");
		for (GraphElement cell : new GraphElement[] { g0, l0 }) {
			cell.setAnchorName("table"); // positions are relative to the table's centre
			cell.setPosition(cell == g0 ? 40 : -80, cell == g0 ? -50 : -52);
			f.canvas.insertItem(cell);
		}
		// Each option is a name and a value joined by T(3934); "new" is the entry for typing in a
		// custom pair.
		Button selector = new Button("sel", 1, 0, new String[] { "a" + T(3934) + "1", "b" + T(3934) + "2", "new" },
				null, f.session);
		selector.setPosition(60, 20);
		f.canvas.insertItem(selector);
		FramedTextLabel add = new FramedTextLabel(1, "add", null, null, 20, 2, "add", 12, Color.WHITE, Color.BLACK, "add");
		add.setPosition(60, 50);
		f.canvas.insertItem(add);
		new PropertyEditorDialog().bind(add, spec(T(68812), "sel", T(68899), "2", T(68910), "g" + T(1850) + "l"));
		// Adding "a"/"1" creates row 1 at y -50, where the template was; the template row moves
		// down by 32 to -18, and the new label takes the template label's offsets (-80, -52).
		f.click(60, 50);
		Gauge g1 = gauge(f, "1");
		assertEquals("a", g1.getName());
		assertEquals("1", g1.getValue());
		assertEquals(-50, g1.lastEffect().y); // in the room above the template row, which moved down
		assertEquals(-18, g0.lastEffect().y);
		assertEquals(-52, f.canvas.findItem("l" + T(2284) + "1").lastEffect().y);
		assertEquals(-80, f.canvas.findItem("l" + T(2284) + "1").lastEffect().x);
		// The selected pair already has row 1, so no row 2 is made.
		f.click(60, 50); // the same pair again: found
		assertNull(gauge(f, "2"));
		selector.setSelectedIndex(2); // the custom entry: editors for a new row
		f.click(60, 50);
		Gauge blank = gauge(f, "2");
		assertEquals("", blank.getName());
		// The value editor is placed 130 to the right of the new blank row.
		assertEquals(blank.lastEffect().x + 130, f.canvas.findItem(T(68878)).lastEffect().x);
		// "a"/"1" already has a row, so both editors are removed and the blank row stays blank.
		enter(f, "a", "1"); // a pair that has a row: the editors go, nothing changes
		assertNull(f.canvas.findItem(T(68856)));
		assertNull(f.canvas.findItem(T(68878)));
		assertEquals("", blank.getName());
		// The click reuses the blank row, so no row 3 appears.
		f.click(60, 50); // the blank row is reused
		assertNull(gauge(f, "3"));
		enter(f, "c", "3");
		assertEquals("c", blank.getName());
		assertEquals("3", blank.getValue());
		assertNull(f.canvas.findItem(T(68878)));
	}

	@Test
	public void labelPositionerPinsTheLabelAboveItsItemOnTopShownOnHover() throws Exception {
		CanvasFixture f = new CanvasFixture(200, 100);
		GraphElement item = shape(1, "item", Color.GREEN, 40, 20, 100, 60); // 80..120 x 50..70
		f.canvas.insertItem(item);
		// The cover spans x 90..150 and y 25..55 at z 5, so it sits above the label's z 2.
		f.canvas.insertItem(shape(5, "cover", Color.BLUE, 60, 30, 120, 40));
		GraphElement label = shape(2, "caption", Color.RED, 20, 10, 20, 20);
		label.setLocked(true); // its z-index may change on the canvas
		f.canvas.insertItem(label);
		// Two flags with no value are set. After hovering, the label's centre ends at (120, 45):
		// the item's centre x 100 shifted by half its width, 20, and the item's top 50 minus half
		// the label's height, 5.
		new LabelPositioner().bind(item, spec(T(68804), "caption", T(-32616), null, T(5770), null));
		assertEquals(Color.BLUE, f.colorAt(120, 45)); // hidden until the item is hovered
		// (100, 65) is inside the item; the pause gives the hover time to take effect before
		// painting.
		f.mouse(MouseEvent.MOUSE_MOVED, 100, 65);
		Thread.sleep(150);
		f.paint();
		assertEquals(Color.RED, f.colorAt(120, 45)); // above the item, shifted by half its width, over the cover
		// White at the label's old centre shows it left (20, 20), and red at (120, 45) shows it is
		// drawn over the z-5 cover.
		assertEquals(Color.WHITE, f.colorAt(20, 20));
	}

	// ---- the rules they rest on

	@Test
	public void specsSplitOnTheTablesSeparatorsAndKeysWithoutValuesAreFlags() {
		// Spaces around keys and values are trimmed: " a " and " 1 " become "a" and "1"; "flag"
		// has no value separator, so it maps to null.
		java.util.Map m = BaseController.parseProperties(" a " + T(21893) + " 1 " + T(22564) + "flag" + T(22564) + "b"
				+ T(21893) + "x" + T(21893) + "y");
		assertEquals("1", m.get("a"));
		assertTrue(m.containsKey("flag"));
		assertNull(m.get("flag"));
		assertEquals("x" + T(21893) + "y", m.get("b")); // only the first separator splits
		CanvasFixture f = new CanvasFixture(200, 100);
		GraphElement item = shape(1, "item", Color.GREEN, 40, 20, 100, 60);
		f.canvas.insertItem(item);
		GraphElement label = shape(2, "caption", Color.RED, 20, 10, 20, 20);
		label.setLocked(true);
		f.canvas.insertItem(label);
		// Without flags the label is anchored to "item" and placed directly below it: the item's
		// half height 10 plus the label's half height 5 gives y 15, and x 0 from the item's
		// centre.
		new LabelPositioner().bind(item, spec(T(68804), "caption")); // no flags: below, not shifted
		assertEquals(0, label.lastEffect().x);
		assertEquals(15, label.lastEffect().y);
		assertEquals("item", label.getAnchorName());
	}

	@Test
	public void labelBuilderSendsNothingWhileTheTextIsUnchanged() throws Exception {
		CanvasFixture f = new CanvasFixture(300, 200);
		List got = received(f);
		GraphElement name = field(f, "name", "", 60, 20);
		new LabelBuilder().bind(name, spec(T(68923), "30"));
		type(f, name, "a");
		waitFor(got, 1);
		f.press(KeyEvent.VK_LEFT, 0); // a key that changes nothing
		// Focusing a new field makes the old one set its text again, still "a". After 150 ms, well
		// past the 30 delay, only the first message may exist.
		f.canvas.setFocusedItem(field(f, "other", "", 60, 60), false); // the field sets its text again
		Thread.sleep(150);
		// This wait runs the full two seconds, because a second message should never come.
		waitFor(got, 2);
		assertEquals(1, got.size());
	}

	@Test
	public void eachAttachGetsItsOwnBinder() throws Exception {
		CanvasFixture f = new CanvasFixture(300, 200);
		List got = received(f);
		GraphElement first = field(f, "first", "", 60, 20), second = field(f, "second", "", 60, 60);
		EmbeddedView firstLog = new EmbeddedView(1, f.session, "firstLog", 100, 40);
		EmbeddedView secondLog = new EmbeddedView(1, f.session, "secondLog", 100, 40);
		f.canvas.insertItem(firstLog);
		f.canvas.insertItem(secondLog);
		// attachTo picks the behaviour by the name given second; each call must build a separate
		// binder with its own source and settings.
		ComponentBuilder.attachTo(firstLog, T(68641), spec(T(68826), "first"));
		ComponentBuilder.attachTo(secondLog, T(68641), spec(T(68826), "second"));
		ComponentBuilder.attachTo(first, T(68560), spec(T(68923), "100"));
		ComponentBuilder.attachTo(second, T(68560), spec(T(68923), "100", T(68942), "5"));
		type(f, first, "1");
		// The second field is typed within the first one's 100 delay. Both messages still arrive,
		// the second carries its own code 5, and each log shows only its own field's text.
		type(f, second, "2"); // within the first one's delay
		waitFor(got, 2);
		assertEquals(2, got.size());
		assertEquals(5, ((ProtocolMessage) got.get(1)).getInt(T(68386)));
		assertEquals("1", firstLog.getControl().view.text.getText());
		assertEquals("2", secondLog.getControl().view.text.getText());
	}
}
