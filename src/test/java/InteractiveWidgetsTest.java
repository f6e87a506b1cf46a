/*
 * Sends synthetic key, mouse and wheel events through a CanvasFixture to combo buttons, list
 * boxes, option lists, menu tabs, sliders, gauges, scroll bars, check boxes and the Tab focus
 * cycler, then checks their state, listener calls and painted pixels. Helpers make one-colour
 * icons in memory or write them as PNGs into the session's folder, record action commands,
 * dispatch wheel events on the event thread, count dark pixels and compute the height of a popup
 * row. Coordinates in comments are canvas pixels worked out from an element's centre position and
 * size, and popup rows start right under the element that opens them.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

public class InteractiveWidgetsTest {

	private static Icon icon(Color c, int w, int h) {
		// An RGB image has no alpha, so the icon is opaque and its pixels read back as exactly c.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return new Icon(img, new Properties());
	}

	/** Writes a one-colour PNG of that name into the session's folder. */
	private static void image(CanvasFixture f, String name, Color c, int w, int h) throws Exception {
		// The cast holds because icon() wraps a BufferedImage; the file gets the name the session
		// is asked for later.
		ImageIO.write((BufferedImage) icon(c, w, h).getImage(), "png", new File(f.folder, name));
	}

	/** Collects the command of every ActionEvent. */
	private static ActionListener log(final List into) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) { into.add(e.getActionCommand()); }
		};
	}

	private static void wheel(final CanvasFixture f, int x, int y, int type, int rotation) {
		// One scroll unit per notch with the given rotation; the event is dispatched on the event
		// thread, like real input, before listeners are checked.
		final MouseWheelEvent e = new MouseWheelEvent(f.canvas, MouseEvent.MOUSE_WHEEL, 0, 0, x, y, 0, false, type, 1,
				rotation);
		CanvasFixture.onEdt(new Runnable() {
			public void run() { f.canvas.dispatchEvent(e); }
		});
	}

	private static int dark(BufferedImage img, int x0, int y0, int x1, int y1) {
		int n = 0;
		// Ranges are half-open, so dark(img, 12, 44, 23, 55) covers 11 x 11 = 121 pixels; only the
		// red channel is compared with 128.
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (new Color(img.getRGB(x, y)).getRed() < 128)
					n++;
		return n;
	}

	private static int rowHeight() {
		// A popup row is the 12-point plain font's height plus 4, so row k below an element whose
		// bottom is at y b spans b + k rh to b + (k + 1) rh.
		return StringUtil.getFontMetrics(FontFactory.getFont(false, false, 12)).getHeight() + 4;
	}

	// ---- one test a job

	@Test
	public void comboButtonOpensItsPopupByKeyOrClickAndChoosingSelects() {
		CanvasFixture f = new CanvasFixture(300, 200);
		Button b = new Button("combo", 1, 0, new String[] { "Red", "Green", "Blue" }, null, f.session);
		b.setSize(100, 20);
		b.setPosition(60, 20); // 10..110 x 10..30
		f.canvas.insertItem(b);
		List commands = new ArrayList();
		b.addActionListener(log(commands));
		Color face = new Color(f.paint().getRGB(100, 12)); // the drop-down button's grey gradient
		assertTrue(face.toString(), face.getRed() > 200 && face.getRed() < 250 && face.getBlue() == face.getRed());
		// With the button focused, Enter opens its popup, and isContainer reports true while the
		// popup is open.
		f.canvas.setFocusedItem(b, false);
		f.press(KeyEvent.VK_ENTER, 0);
		assertTrue(b.isContainer()); // the popup is open
		// Down moves to Green, and Enter chooses it and closes the popup.
		f.press(KeyEvent.VK_DOWN, 0);
		f.press(KeyEvent.VK_ENTER, 0);
		assertFalse(b.isContainer());
		assertEquals("Green", b.getText());
		assertEquals("[null]", commands.toString()); // listeners get no command, as the code says
		f.click(60, 20);
		// A click opens the popup again; its rows start at y 30 under the button, and row 1,
		// Green, is painted highlighted.
		assertTrue(b.isContainer());
		BufferedImage img = f.paint(); // the list hangs below the button, the shown item highlighted
		int rh = rowHeight();
		assertTrue(CanvasFixture.count(img, 10, 30 + rh, 110, 30 + 2 * rh, new Color(51, 153, 255)) > 100);
		// This is the centre of row 2, Blue, so the index becomes 2 and a second event is logged.
		f.click(60, 30 + 2 * rh + rh / 2);
		assertEquals(2, b.getIndex());
		assertFalse(b.isContainer());
		assertEquals(2, commands.size());
		try {
			// Index 3 is past the three items, so the call throws and leaves the index at 2.
			b.setSelectedIndex(3);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(2, b.getIndex());
		}
	}

	@Test
	public void listBoxCompletesTheTypedTextListsTheMatchesAndClears() {
		CanvasFixture f = new CanvasFixture(300, 200);
		ListBox box = new ListBox(1, "fruit", f.canvas);
		box.setEntries(new String[] { "Banana", "Apple", "apricot", "Cherry" });
		box.setSize(150, 20);
		box.setPosition(80, 20); // 5..155 x 10..30
		f.canvas.insertItem(box);
		// Before any key the box shows its none option in grey (174, 174, 174).
		box.setNoneOption("fruit?");
		assertTrue(CanvasFixture.count(f.paint(), 5, 10, 150, 30, new Color(174, 174, 174)) > 10); // the placeholder, before any key
		f.click(80, 20);
		// Matching ignores case and keeps entry order: AP finds Apple and apricot, and the first
		// match becomes the suggestion.
		f.type("AP");
		PopupMenu dropdown = box.getDropdown();
		assertEquals("[Apple, apricot]", Arrays.toString(dropdown.getItems()));
		assertEquals("Apple", dropdown.getSuggestion());
		assertTrue(box.isContainer());
		// the untyped tail is drawn grey after the text
		assertTrue(CanvasFixture.count(f.paint(), 5, 10, 150, 30, new Color(174, 174, 174)) > 10);
		// The centre of row 1 under the box is apricot, which replaces the text.
		f.click(80, 30 + rowHeight() + rowHeight() / 2);
		TextEditor text = (TextEditor) box.getComponent();
		assertEquals("apricot", text.getText());
		// x 146 is 9 pixels inside the box's right end at 155.
		f.click(146, 20); // the cross
		assertEquals("", text.getText());
	}

	@Test
	public void aNarrowListBoxPaintsTypedTextLongerThanTheFittedSuggestion() {
		CanvasFixture f = new CanvasFixture(300, 200);
		ListBox box = new ListBox(1, "fruit", f.canvas);
		box.setEntries(new String[] { "Blackcurrants" });
		box.setSize(60, 20); // the suggestion is cut to 35 px
		box.setPosition(80, 20);
		f.canvas.insertItem(box);
		f.click(80, 20);
		f.type("Blackcurr");
		assertEquals("Blackcurrants", box.getDropdown().getSuggestion());
		// The box spans 50..110, and dark pixels there show the typed text is drawn even though it
		// is longer than the cut suggestion.
		assertTrue(dark(f.paint(), 55, 10, 105, 30) > 10); // the typed text
	}

	@Test
	public void optionListDrawsRowsHighlightsAndSendsTheMetadataOfAnotherRow() {
		CanvasFixture f = new CanvasFixture(200, 100);
		OptionList list = new OptionList(f.canvas, 1, "options", "row", null, null, "sel", null, null, Color.BLACK,
				Color.WHITE, 20, 120, 10, 0, 24, 14);
		list.addItem("a", icon(Color.RED, 8, 8), "Alpha", "meta-a");
		list.addItem("b", icon(Color.BLUE, 8, 8), "Beta", "meta-b");
		List commands = new ArrayList();
		list.setActionListener(log(commands));
		// Rows are 20 high, so Alpha fills y 20..40 and Beta y 40..60, each with its icon centred
		// 10 pixels in from the list's left edge at x 10.
		list.setPosition(70, 40); // 10..130 x 20..60
		f.canvas.insertItem(list);
		BufferedImage img = f.paint();
		assertEquals(Color.RED.getRGB(), img.getRGB(20, 30)); // icons centred at x 10 of each row
		assertEquals(Color.BLUE.getRGB(), img.getRGB(20, 50));
		assertTrue(CanvasFixture.count(img, 34, 40, 100, 60, Color.BLACK) > 5); // Beta in the text colour
		// Hovering Beta's row switches its text to the selected text colour, so no black is left
		// in the text area.
		f.mouse(MouseEvent.MOUSE_MOVED, 50, 50);
		assertEquals(0, CanvasFixture.count(f.paint(), 34, 40, 100, 60, Color.BLACK)); // highlighted: selected text colour
		f.click(50, 30); // the selected row: nothing
		// The first click on Beta selects it and sends its metadata; the second hits the now
		// selected row and sends nothing, which leaves one entry.
		f.click(50, 50);
		f.click(50, 50);
		assertEquals("[meta-b]", commands.toString());
	}

	@Test
	public void menuTabDrawsItsSlicesAndCaptionHoversAndClicksWithItsValue() throws Exception {
		CanvasFixture f = new CanvasFixture(200, 100);
		int[] normal = { 12419, 12449, 12479 }, selected = { 12509, 12537, 12565 };
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			// Each normal slice is a 6 x 20 image in its own colour and every selected slice is
			// yellow, so the pixels show which set is drawn.
			image(f, StringTable.lookup(normal[i]), colors[i], 6, 20);
			image(f, StringTable.lookup(selected[i]), Color.YELLOW, 6, 20);
		}
		// The images are loaded once for all tabs, after the files exist.
		MenuTab.loadImages(f.session);
		MenuTab tab = new MenuTab(1, "home", "Home", 20, 12, false, 30, Color.BLACK, "start");
		tab.setTabCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		tab.setPosition(100, 50);
		f.canvas.insertItem(tab);
		List commands = new ArrayList();
		f.canvas.addActionListener(log(commands));
		// The tab is centred on x 100, so left and right are its first and last columns; the left
		// cap, middle and right cap are sampled at y 42.
		int left = 100 - tab.getWidth() / 2, right = left + tab.getWidth() - 1;
		BufferedImage img = f.paint();
		assertEquals(Color.RED.getRGB(), img.getRGB(left + 1, 42));
		assertEquals(Color.GREEN.getRGB(), img.getRGB(left + 8, 42));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(right - 1, 42));
		assertTrue(CanvasFixture.count(img, left, 40, right, 60, Color.BLACK) > 10); // the caption
		f.mouse(MouseEvent.MOUSE_MOVED, 100, 50);
		img = f.paint();
		// While hovered, the caption is drawn in the disabled shade of black, so no pure black is
		// left.
		assertEquals(0, CanvasFixture.count(img, left, 40, right, 60, Color.BLACK));
		assertTrue(CanvasFixture.count(img, left, 40, right, 60, ControlComponent.getDisabledColor(Color.BLACK)) > 10);
		assertEquals(Cursor.HAND_CURSOR, f.canvas.getCursor().getType());
		f.click(100, 50);
		assertEquals("[start]", commands.toString());
		// With its value hidden, a click raises no command and the log keeps one entry.
		tab.setShowValue(false);
		f.click(100, 50);
		assertEquals("[start]", commands.toString());
		tab.setTabSelected(true);
		// Selecting the tab swaps in the selected slices, which turns the middle yellow.
		assertEquals(Color.YELLOW.getRGB(), f.paint().getRGB(left + 8, 42));
	}

	@Test
	public void sliderMovesByDragButtonsAndTrackOneChangeEach() {
		CanvasFixture f = new CanvasFixture(300, 100);
		Icon[] normal = { icon(Color.GRAY, 32, 24), icon(Color.DARK_GRAY, 32, 24), icon(Color.GRAY, 32, 24) };
		SliderWidget s = new SliderWidget(1, "slider", normal, normal, normal, icon(Color.LIGHT_GRAY, 4, 4), 200, 24,
				Orientation.HORIZONTAL);
		final int[] changes = new int[1];
		s.setChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) { changes[0]++; }
		});
		// Each end button is 32 wide, so the thumb travels 200 - 3 x 32 = 104 pixels and the value
		// is offset x 100 / 104: 20 pixels give about 19.23.
		s.setPosition(110, 50); // 10..210 x 38..62; thumb at 42..74
		f.canvas.insertItem(s);
		f.click(200, 50); // plus: a tenth of 200 px
		assertEquals(20 * 100f / 104, s.getValue(), 0.01f);
		f.click(20, 50); // minus
		assertEquals(0f, s.getValue(), 0.01f);
		f.click(180, 50); // the track right of the thumb: a step toward it
		assertEquals(20 * 100f / 104, s.getValue(), 0.01f);
		// Each of the three clicks raised one change.
		assertEquals(3, changes[0]);
		f.mouse(MouseEvent.MOUSE_MOVED, 70, 50); // thumb at 62..94
		f.mouse(MouseEvent.MOUSE_PRESSED, 70, 50);
		assertEquals(3, changes[0]); // a press on the thumb only starts the drag
		f.mouse(MouseEvent.MOUSE_DRAGGED, 100, 50);
		f.mouse(MouseEvent.MOUSE_RELEASED, 100, 50);
		// The drag adds 30 pixels to the 20 already moved, so the value is 50 x 100 / 104, about
		// 48.08, and the whole drag reports one change.
		assertEquals(50 * 100f / 104, s.getValue(), 0.01f);
		assertEquals(4, changes[0]);
	}

	@Test
	public void gaugeDrawsItsModelAndTakesItsValueFromThePointer() {
		CanvasFixture f = new CanvasFixture(600, 100);
		Gauge g = new Gauge(1, "gauge", "Speed", "fast", 0.25f, f.session, 4);
		g.setColor(Color.RED);
		// Level 0.25 fills the first of the 4 segments, x 236 lies in the gap after it and x 420
		// lies in an unfilled segment.
		g.setPosition(300, 50); // 500 x 22 at 50..550; bar from 175, 250 long
		f.canvas.insertItem(g);
		BufferedImage img = f.paint();
		assertEquals(Color.RED.getRGB(), img.getRGB(180, 42)); // a quarter filled: the first of four segments
		assertEquals(Color.WHITE.getRGB(), img.getRGB(236, 42)); // the gap after it
		assertEquals(new Color(220, 220, 220).getRGB(), img.getRGB(420, 42));
		assertTrue(CanvasFixture.count(img, 50, 39, 170, 61, Color.BLACK) > 10); // the title
		assertTrue(CanvasFixture.count(img, 430, 39, 550, 61, Color.BLACK) > 10); // the subtitle
		f.mouse(MouseEvent.MOUSE_PRESSED, 300, 50);
		// The level is (x - 175) / 250: a press at 300 gives 0.5, and a drag ending at 350 gives
		// 0.7.
		assertEquals(0.5f, g.getLevel(), 0.001f);
		f.mouse(MouseEvent.MOUSE_DRAGGED, 350, 50);
		f.mouse(MouseEvent.MOUSE_RELEASED, 350, 50);
		assertEquals(0.7f, g.getLevel(), 0.001f);
		assertEquals(Color.RED.getRGB(), f.paint().getRGB(340, 42));
	}

	@Test
	public void scrollBarShowsWhileThereIsMoreTextAndScrollsTheView() {
		CanvasFixture f = new CanvasFixture(300, 200);
		EmbeddedView view = new EmbeddedView(1, f.session, "log", 120, 60);
		f.canvas.insertItem(view);
		view.setText("short");
		ScrollBarWidget bar = new ScrollBarWidget("bar", 0, 0, view, f.canvas);
		bar.setSize(140, 60); // the view and the bar share this box
		bar.setPosition(20, 20);
		f.paint();
		EmbeddedComponent wrapper = (EmbeddedComponent) f.canvas.findItem(StringTable.lookup(4793) + "log");
		// With one short line the text fits, so the bar's wrapper, found under a prefix plus the
		// view's label, stays hidden.
		assertFalse(wrapper.isVisible());
		view.appendText("\none\ntwo\nthree\nfour\nfive\nsix\nseven");
		BufferedImage before = f.paint();
		// Eight lines overflow the 60-pixel view, and the next paint shows the bar.
		assertTrue(wrapper.isVisible());
		JScrollBar sb = bar.getScrollBar();
		assertEquals(0, sb.getValue());
		// A click on the track scrolls by exactly one block increment from 0.
		f.click(148, 75); // the track below the thumb, right of the view: a page down
		assertEquals(sb.getBlockIncrement(), sb.getValue());
		assertTrue(dark(before, 20, 20, 130, 30) != dark(f.paint(), 20, 20, 130, 30)); // other lines at the top
		// One notch up over the view scrolls back by less than a block.
		wheel(f, 60, 50, MouseWheelEvent.WHEEL_UNIT_SCROLL, -1); // over the view
		f.paint();
		assertTrue(sb.getValue() < sb.getBlockIncrement());
	}

	@Test
	public void wheelHandlerScrollsByUnitOrBlockClampedAndYieldsToAnOpenPopup() {
		CanvasFixture f = new CanvasFixture(300, 200);
		// Range 0..100 with extent 10, so values run from 0 to 90.
		JScrollBar sb = new JScrollBar(JScrollBar.VERTICAL, 0, 10, 0, 100);
		sb.setUnitIncrement(2);
		sb.setBlockIncrement(10);
		f.canvas.addMouseWheelListener(new ScrollWheelHandler(sb, f.canvas));
		// Unit scrolling moves by rotation x scroll amount x unit increment: 3 x 1 x 2 = 6.
		wheel(f, 150, 150, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3);
		assertEquals(6, sb.getValue());
		// Block scrolling moves by rotation x block increment: 6 + 10 = 16, then back to 6.
		wheel(f, 150, 150, MouseWheelEvent.WHEEL_BLOCK_SCROLL, 1);
		assertEquals(16, sb.getValue());
		wheel(f, 150, 150, MouseWheelEvent.WHEEL_BLOCK_SCROLL, -1);
		assertEquals(6, sb.getValue());
		// -20 x 2 = -40 would go below 0, so the value stops at the minimum.
		wheel(f, 150, 150, MouseWheelEvent.WHEEL_UNIT_SCROLL, -20);
		assertEquals(0, sb.getValue());
		Button b = new Button("combo", 1, 0, new String[] { "a", "b" }, null, f.session);
		b.setSize(100, 20);
		b.setPosition(150, 100);
		f.canvas.insertItem(b);
		// The click opens the popup under the button (100..200 x 90..110), whose first row starts
		// at y 110, so y 115 is over it.
		f.click(150, 100);
		f.paint();
		wheel(f, 150, 115, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3); // over the open popup
		assertEquals(0, sb.getValue());
	}

	@Test
	public void tabCyclesTheFocusSkippingRemovedElementsAndStaysWhileAPopupIsOpen() {
		CanvasFixture f = new CanvasFixture(300, 200);
		Button[] b = new Button[3];
		Vector items = new Vector();
		for (int i = 0; i < 3; i++) {
			b[i] = new Button("b" + i, 1, 0, new String[] { "x", "y" }, null, f.session);
			b[i].setSize(60, 20);
			b[i].setPosition(50 + 80 * i, 50);
			f.canvas.insertItem(b[i]);
			// Tab moves toward the front of this vector and wraps from the front to the back: b0
			// to b1 to b2, then back to b0.
			items.add(0, b[i]); // the list is kept last first, as insertItems(null, ..) builds it
		}
		// The cycler works on this same vector and reports each move to its listener with the old
		// and new element.
		FocusCycler cycler = new FocusCycler(items, f.canvas);
		final List changes = new ArrayList();
		cycler.setChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				changes.add(((GraphElement) e.getOldValue()).getLabel() + ">" + ((GraphElement) e.getNewValue()).getLabel());
			}
		});
		f.canvas.addKeyListener(cycler);
		f.paint();
		f.canvas.setFocusedItem(b[0], false);
		f.press(KeyEvent.VK_TAB, 0);
		f.press(KeyEvent.VK_TAB, 0);
		f.press(KeyEvent.VK_TAB, 0);
		f.press(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
		assertEquals("[b0>b1, b1>b2, b2>b0, b0>b2]", changes.toString());
		// Once b1 leaves the canvas, Shift+Tab from b2 skips it and lands on b0, and the cycler
		// drops b1 from the shared vector.
		f.canvas.removeItem(b[1]);
		f.press(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
		assertEquals("b0", f.canvas.getFocusedItem().getLabel());
		assertFalse(items.contains(b[1]));
		// A click on b0 opens its popup, and while it is open Tab leaves the focus on b0.
		f.click(50, 50); // opens b0's popup
		f.press(KeyEvent.VK_TAB, 0);
		assertSame(b[0], f.canvas.getFocusedItem());
	}

	/** Check boxes on the canvas as ComponentBuilder makes them; the first is a plain one, the others a radio group. */
	private static Binding[] boxes(CanvasFixture f, RadioGroup group) {
		Binding[] models = new Binding[3];
		for (int i = 0; i < 3; i++) {
			// Each box is wrapped in a 20 x 16 EmbeddedComponent, initialised after wrapping, and
			// given a Binding with the states on and off.
			Checkable box = new Checkable(f.session, "", Color.WHITE, Color.BLACK, Color.BLACK, Color.BLACK);
			EmbeddedComponent e = new EmbeddedComponent(1, f.canvas, "c" + i, 20, 16, box);
			box.initialize();
			models[i] = new Binding(box, "on", "off", StringTable.get(4120), StringTable.get(1993), false);
			// Box 0 stays out of the group and toggles freely, while boxes 1 and 2 share the
			// group.
			if (i > 0)
				group.addItem(models[i]);
			box.setToggle(true);
			box.setCanvas(f.canvas);
			e.setPosition(20 + 40 * i, 50); // box i at 11 + 40 i .. 24 + 40 i x 43..56
			f.canvas.insertItem(e);
		}
		return models;
	}

	@Test
	public void clickingACheckBoxTogglesItAndARadioGroupKeepsOneSelected() throws Exception {
		CanvasFixture f = new CanvasFixture(300, 100);
		Binding[] models = boxes(f, new RadioGroup());
		final List events = new ArrayList();
		models[0].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) { events.add(e.getSource() + " " + e.getStateChange()); }
		});
		// All 121 pixels inside box 0 count as dark while it is empty, and a tick lightens some of
		// them.
		assertEquals(121, dark(f.paint(), 12, 44, 23, 55)); // the empty box
		f.click(20, 50);
		assertTrue(models[0].isSelected());
		// The first click gives exactly one SELECTED event, with the binding as its source.
		assertEquals(Arrays.asList(models[0] + " " + ItemEvent.SELECTED), events);
		assertTrue(dark(f.paint(), 12, 44, 23, 55) < 121 - 10); // the tick
		image(f, "tick.png", Color.GREEN, 13, 13);
		((Checkable) ((EmbeddedComponent) f.canvas.findItem("c0")).getComponent()).setImage("on", "tick.png");
		assertEquals(Color.GREEN.getRGB(), f.paint().getRGB(17, 49)); // the image of the state, when there is one
		f.click(20, 50);
		assertFalse(models[0].isSelected());
		assertEquals(2, events.size());
		// Clicking box 1 and then box 2 moves the selection, and the group clears box 1.
		f.click(60, 50);
		f.click(100, 50);
		assertFalse(models[1].isSelected());
		assertTrue(models[2].isSelected());
		f.click(100, 50); // the last selected one stays selected
		assertTrue(models[2].isSelected());
		assertTrue(dark(f.paint(), 92, 44, 103, 55) < 121 - 10);
	}

	// ---- the rules

	@Test
	public void completionPrefersTheHighlightedMatchIgnoresCaseAndKeepsTheOrder() {
		CanvasFixture f = new CanvasFixture(300, 200);
		ListBox box = new ListBox(1, "fruit", f.canvas);
		box.setEntries(new String[] { "apple", "Banana", "blueberry", "bLack" });
		box.setSize(150, 20);
		box.setPosition(80, 20);
		f.canvas.insertItem(box);
		f.click(80, 20);
		// b matches Banana, blueberry and bLack regardless of case, in entry order, and apple is
		// left out.
		f.type("b");
		PopupMenu dropdown = box.getDropdown();
		assertEquals("[Banana, blueberry, bLack]", Arrays.toString(dropdown.getItems()));
		assertEquals("Banana", dropdown.getSuggestion());
		f.paint();
		// Rows start at y 30, so 30 + 2.5 rh is the centre of row 2, bLack, and hovering it makes
		// it the suggestion.
		f.mouse(MouseEvent.MOUSE_MOVED, 80, 30 + rowHeight() * 5 / 2); // highlights bLack
		f.paint();
		assertEquals("bLack", dropdown.getSuggestion());
		// Typing again rebuilds the matches, and the suggestion goes back to the first match,
		// blueberry.
		f.type("l");
		assertEquals("[blueberry, bLack]", Arrays.toString(dropdown.getItems()));
		assertEquals("blueberry", dropdown.getSuggestion());
		// No entry starts with blx, so the list is empty and there is no suggestion, yet the popup
		// stays open.
		f.type("x");
		assertEquals(0, dropdown.getItems().length);
		assertNull(dropdown.getSuggestion());
		assertTrue(box.isContainer()); // still open, empty
	}

	@Test
	public void sliderStepsStopAtTheEndsAndGaugeTakesOnlyXOnItsBar() {
		CanvasFixture f = new CanvasFixture(600, 100);
		Icon[] images = { icon(Color.GRAY, 32, 24), icon(Color.DARK_GRAY, 32, 24), icon(Color.GRAY, 32, 24) };
		SliderWidget s = new SliderWidget(1, "slider", images, images, images, null, 200, 24, Orientation.HORIZONTAL);
		final int[] changes = new int[1];
		s.setChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) { changes[0]++; }
		});
		s.setPosition(110, 50);
		f.canvas.insertItem(s);
		// Five 20-pixel steps cover 100 of the 104 pixels, the sixth stops at the end, and the
		// seventh moves nothing.
		float end = 100f; // the thumb stops at the plus button
		for (int i = 0; i < 7; i++)
			f.click(200, 50);
		assertEquals(end, s.getValue(), 0.01f);
		assertEquals(7, changes[0]); // the last press moved nothing but still told the listener
		// Values outside 0..100 are clamped to the nearer end.
		s.setValue(500);
		assertEquals(end, s.getValue(), 0.01f);
		s.setValue(-3);
		assertEquals(0f, s.getValue(), 0.01f);
		// Three twentieths of 200 pixels is 30 pixels, which gives 30 x 100 / 104, about 28.85.
		s.scroll(3); // twentieths of the width
		assertEquals(30 * 100f / 104, s.getValue(), 0.01f);
		// setValue lands on a whole pixel, so it can miss by up to one pixel's worth, 100 / 104.
		s.setValue(30);
		assertEquals(30f, s.getValue(), 100f / 104); // to the pixel's step
		// Upright, the 24-pixel-high images take 3 x 24 of the 200 pixels, leaving 128 of travel,
		// so one pixel is worth 100 / 128.
		SliderWidget v = new SliderWidget(1, "down", images, images, images, null, 36, 200, Orientation.VERTICAL);
		v.setValue(100);
		assertEquals(100f, v.getValue(), 0.01f);
		v.setValue(30);
		assertEquals(30f, v.getValue(), 100f / 128);
		f.canvas.removeItem(s);
		Gauge g = new Gauge(1, "gauge", "Speed", "fast", 0.25f, f.session, 4);
		g.setPosition(300, 50); // bar from local x 125, 250 long
		f.canvas.insertItem(g);
		f.paint();
		// The bar covers 175..425, so presses at 174 and 426 fall just outside and leave the level
		// at 0.25.
		f.mouse(MouseEvent.MOUSE_PRESSED, 50 + 124, 50);
		f.mouse(MouseEvent.MOUSE_PRESSED, 50 + 376, 50);
		assertEquals(0.25f, g.getLevel(), 0.001f);
		// 425 is the bar's last pixel, so the level becomes 1.
		f.mouse(MouseEvent.MOUSE_PRESSED, 50 + 375, 50);
		assertEquals(1f, g.getLevel(), 0.001f);
		// While disabled, the gauge ignores presses even on its bar.
		g.setEnabled(false); // disabled
		f.mouse(MouseEvent.MOUSE_PRESSED, 50 + 125, 50);
		assertEquals(1f, g.getLevel(), 0.001f);
	}

	@Test
	public void radioEnforcementCanBeTurnedOffAndTabSkipsWhatTakesNoFocus() {
		CanvasFixture f = new CanvasFixture(400, 100);
		RadioGroup group = new RadioGroup();
		Binding[] models = boxes(f, group);
		models[1].setSelected(true);
		// Selecting box 2 from code still makes the group clear box 1.
		models[2].setSelected(true); // set by the program: the group deselects the other one
		assertFalse(models[1].isSelected());
		// With enforcement off, clicking the selected box 2 clears it and leaves no box selected.
		group.enforceSelection = false;
		f.click(100, 50);
		assertFalse(models[2].isSelected());
		Button[] b = new Button[3];
		Vector items = new Vector();
		// The vector ends up as b2, b1, b0, c0, and the cycler skips the check box and the
		// one-item button b1.
		items.add(f.canvas.findItem("c0")); // a check box takes no focus
		for (int i = 0; i < 3; i++) {
			// a button with a single item takes no focus either
			b[i] = new Button("b" + i, 1, 0, i == 1 ? new String[] { "x" } : new String[] { "x", "y" }, null, f.session);
			b[i].setSize(30, 20);
			b[i].setPosition(160 + 50 * i, 50);
			f.canvas.insertItem(b[i]);
			items.add(0, b[i]);
		}
		f.canvas.addKeyListener(new FocusCycler(items, f.canvas));
		f.paint();
		f.canvas.setFocusedItem(b[0], false);
		// Tab from b0 skips b1 and lands on b2, and the next Tab wraps past the check box to b0.
		f.press(KeyEvent.VK_TAB, 0);
		assertSame(b[2], f.canvas.getFocusedItem());
		f.press(KeyEvent.VK_TAB, 0);
		assertSame(b[0], f.canvas.getFocusedItem());
	}
}
