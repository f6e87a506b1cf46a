/*
 * Builds form messages the way a server would send them, runs ComponentBuilder.createComponents on
 * them, and checks the class, place, z-order and values of each element it returns. The
 * constructor defines every type and flag token in the session's MessageFactory, so msg() can turn
 * a token into its constant. The builder returns three slots: the component, its caption and a
 * layer icon; with NO_CAPTION the component takes the caption's slot. build() runs the builder on
 * the event thread, inserts whatever it left off the canvas and paints once; each test instance
 * has its own canvas and radio group table.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import org.junit.Test;

public class FormsTest {

	static final int EDITOR = -941, VIEW = -18011, PANE = -857, LAYER = -848, CHECK = -842, BUTTON = -729,
			LIST = -714, CHIPS = -700, EMPTY = -671, FRAMED = -28295, GAUGE = -665, TOOLBAR = -646;
	static final int NO_CAPTION = 69138, WITH_LAYER = 69144, TOP = 68991, RIGHT = 69008, BOTTOM = 69027,
			BOLD = 68960, PASSWORD = -927;
	/**
	 * An entry's position in these arrays sets its constant (index plus 1, defined in the
	 * constructor), so reordering them changes what the builder receives.
	 */
	static final int[] TYPES = { EDITOR, VIEW, PANE, LAYER, CHECK, BUTTON, LIST, CHIPS, EMPTY, FRAMED, GAUGE, TOOLBAR };
	static final int[] FLAGS = { NO_CAPTION, WITH_LAYER, TOP, RIGHT, BOTTOM, BOLD, 68970, -1095, -1066, -1057, -1039,
			-981, -968, PASSWORD, -913, -904, -893, -878 };

	final CanvasFixture f = new CanvasFixture(400, 300);
	/**
	 * Passed to every createComponents call within one test, so check boxes from separate calls
	 * with the same group value end up in one group.
	 */
	final Hashtable radioGroups = new Hashtable();

	/** The schema the server would give: every widget type and flag named by its token. */
	public FormsTest() {
		MessageFactory factory = f.session.getMessageFactory();
		for (int i = 0; i < TYPES.length; i++)
			factory.defineConstant(eQ.a(-958), eQ.a(TYPES[i]), i + 1);
		for (int i = 0; i < FLAGS.length; i++)
			factory.defineConstant(eQ.a(-1112), eQ.a(FLAGS[i]), i + 1);
	}

	private static ProtocolMessage pair(ProtocolMessage m, int a, int b, int x, int y) {
		// Both values are stored as shorts, so coordinates above 32767 would wrap to negative
		// numbers.
		ProtocolMessage p = m.newChild("");
		p.put(eQ.a(a), Short.valueOf((short) x));
		p.put(eQ.a(b), Short.valueOf((short) y));
		return p;
	}

	/** A form element of that type (a type constant, or a byte no constant names) at (x, y), w x h. */
	private ProtocolMessage msg(int type, String name, int x, int y, int w, int h, String caption, int[] flags, String... vals) {
		ProtocolMessage m = f.session.getMessageFactory().create(eQ.a(69060));
		m.put(eQ.a(69060), "1");
		m.put(eQ.a(12218), name);
		m.add(eQ.a(69093), pair(m, -1122, -1117, x, y));
		m.add(eQ.a(10542), pair(m, 2303, 2309, w, h));
		// The type is stored as its defined constant, looked up by token; a test can overwrite it
		// afterwards with a value that no constant has.
		m.put(eQ.a(-958), m.getConstant(eQ.a(-958), eQ.a(type)));
		for (int i = 0; i < vals.length; i++)
			m.add(eQ.a(-16497), vals[i]);
		for (int i = 0; i < flags.length; i++)
			m.add(eQ.a(-1112), m.getConstant(eQ.a(-1112), eQ.a(flags[i])));
		// Without a caption the key is left out, and the builder then makes no caption element.
		if (caption != null)
			m.put(eQ.a(-21724), caption);
		ProtocolMessage font = m.newChild("");
		font.put(eQ.a(11752), Integer.valueOf(12));
		m.put(eQ.a(69102), font);
		return m;
	}

	private static ProtocolMessage attr(ProtocolMessage m, int key, String value) {
		// The attribute container and its inner list are made on first use; later calls append key
		// and value entries to the same list, so attr calls can be chained.
		if (!m.has(eQ.a(-16790))) {
			ProtocolMessage attributes = m.newChild("");
			attributes.put(eQ.a(18330), m.newChild(""));
			m.put(eQ.a(-16790), attributes);
		}
		ProtocolMessage entry = m.newChild("");
		entry.put(eQ.a(12260), eQ.a(key));
		entry.put(eQ.a(11541), value);
		m.getChild(eQ.a(-16790)).getChild(eQ.a(18330)).add(eQ.a(12243), entry);
		return m;
	}

	/** Builds the elements as a program does: created, then the ones not yet shown put on the canvas. */
	private GraphElement[] build(final ProtocolMessage m, final Icon icon, final int offsetX) {
		// A one-element array carries the result out of the Runnable, and it is read after onEdt
		// returns, so onEdt has to finish the Runnable before it returns.
		final GraphElement[][] r = new GraphElement[1][];
		CanvasFixture.onEdt(new Runnable() {
			public void run() {
				r[0] = ComponentBuilder.createComponents(m, icon, offsetX, 12, 0, f.canvas, 10, radioGroups);
				// Only the three result slots are examined; empty slots and elements the builder
				// already put on a canvas are skipped, so nothing is inserted twice.
				for (int i = 0; i < 3; i++)
					if (r[0][i] != null && r[0][i].getCanvas() == null)
						f.canvas.insertItem(r[0][i]);
			}
		});
		f.paint();
		return r[0];
	}

	private static Point at(GraphElement e) {
		// The transformed origin is the top left corner: a side pane given (300, 10) with a top
		// left anchor reports exactly that point.
		return e.getTransformedOrigin();
	}

	private static Object inner(GraphElement e) {
		return ((EmbeddedComponent) e).getComponent();
	}

	@Test
	public void buildsEachWidgetTypeAtItsPlaceWithItsValues() {
		int[] none = {};
		// PASSWORD is the only flag here, and the editor still returns its value Ann through
		// getText.
		GraphElement editor = build(msg(EDITOR, "name", 100, 20, 120, 20, "Name", new int[] { PASSWORD }, "Ann"), null, 0)[0];
		GraphElement view = build(attr(msg(VIEW, "log", 20, 50, 100, 40, null, none, "logged"), -992, "3"), null, 0)[0];
		GraphElement side = build(msg(VIEW, "side", 300, 10, 80, -1, null, none, "a side pane"), null, 0)[0];
		GraphElement pane = build(msg(PANE, "pane", 150, 50, 100, 40, null, none, "notes"), null, 0)[0];
		GraphElement layer = build(msg(LAYER, "layer", 260, 50, 20, 20, null, none, "pic"), null, 0)[0];
		GraphElement box = build(msg(CHECK, "box", 20, 100, 20, 20, null, none, eQ.a(4120)), null, 0)[0];
		GraphElement button = build(attr(msg(BUTTON, "pick", 60, 100, 100, 22, null, none, "1", "red", "green"),
				-1016, "ff0000"), null, 0)[0];
		GraphElement list = build(msg(LIST, "list", 180, 100, 100, 22, null, none, "be", "none", "bee", "bear"), null, 0)[0];
		GraphElement chips = build(msg(CHIPS, "chips", 290, 140, 100, 30, null, none, "add one", "k1", "one"), null, 0)[0];
		GraphElement empty = build(msg(EMPTY, "empty", 0, 0, 0, 0, null, none), null, 0)[0];
		GraphElement framed = build(msg(FRAMED, "framed", 200, 140, 80, 20, null, none, "Open", "open-it"), null, 0)[0];
		GraphElement gauge = build(msg(GAUGE, "gauge", 20, 190, 200, 20, null, none, "title", "sub", "80"), null, 0)[0];
		GraphElement bar = build(msg(TOOLBAR, "bar", 20, 230, 150, 20, null, none), null, 0)[0];
		ProtocolMessage other = msg(GAUGE, "other", 250, 230, 30, 30, null, none);
		// Overwriting the type with byte 99 after msg has set it makes the builder fall back to a
		// PlaceholderComponent.
		other.put(eQ.a(-958), Byte.valueOf((byte) 99)); // a type no constant names
		GraphElement placeholder = build(other, null, 0)[0];

		// each one of its kind, centred on the message's rectangle; of its size where the widget takes one
		Object[][] expected = { { editor, EmbeddedComponent.class, 100, 20, 120, 20 },
				{ view, EmbeddedView.class, 20, 50, 100, 40 }, { pane, EmbeddedComponent.class, 150, 50, 100, 40 },
				{ layer, LayerPanel.class, 260, 50, 20, 20 }, { box, EmbeddedComponent.class, 20, 100, 20, 20 },
				{ button, Button.class, 60, 100, 100, 22 }, { list, ListBox.class, 180, 100, 100, 22 },
				{ chips, ChipInputField.class, 290, 140, 100, 30 }, { framed, FramedTextLabel.class, 200, 140, 80, 20 },
				{ gauge, Gauge.class, 20, 190, 200, 20 }, { bar, EditorToolbar.class, 20, 230, 150, 20 },
				{ placeholder, PlaceholderComponent.class, 250, 230, 30, 30 } };
		// For example, the editor at (100, 20) sized 120 x 20 must have z-index 20 and its centre
		// at (160, 30); the layer, chip field and toolbar choose their own size, so size is not
		// checked for them.
		for (int i = 0; i < expected.length; i++) {
			GraphElement e = (GraphElement) expected[i][0];
			int x = (Integer) expected[i][2], y = (Integer) expected[i][3], w = (Integer) expected[i][4], h = (Integer) expected[i][5];
			assertSame(expected[i][1], e.getClass());
			assertEquals(e.getLabel(), y, e.getZIndex());
			assertEquals(e.getLabel(), new Point(x + w / 2, y + h / 2), new Point((int) e.getCenter().getX(), (int) e.getCenter().getY()));
			if (e != layer && e != chips && e != bar)
				assertEquals(e.getLabel(), new Point(w, h), new Point(e.getWidth(), e.getHeight()));
		}
		// the values, flags and attributes
		assertEquals("Ann", ((TextEditor) inner(editor)).getText());
		assertSame(editor, f.canvas.findItem("name"));
		assertEquals("ged", ((EmbeddedView) view).getControl().view.text.getText()); // at most 3 characters kept
		assertEquals(Alignment.TOP_LEFT, side.getAnchor()); // a side pane: not centred, as high as its text
		assertEquals(new Point(300, 10), at(side));
		assertTrue(side.getHeight() > 0);
		assertEquals("notes", ((ScrollableTextPane) inner(pane)).getText());
		assertTrue(((Checkable) inner(box)).getActionModel().isSelected());
		// The first value 1 becomes the button's index, so its text is the second item, green.
		assertEquals(1, ((Button) button).getIndex());
		assertEquals("green", ((Button) button).getText());
		BufferedImage img = f.paint();
		// The button spans 60..160 x 100..122, and (63, 103) lies just inside its top left corner.
		assertEquals(Color.RED.getRGB(), img.getRGB(63, 103)); // the background attribute
		assertEquals(Color.BLACK.getRGB(), img.getRGB(200, 150)); // the frame, drawn after the chip list
		assertEquals("be", ((TextEditor) inner(list)).getText());
		assertEquals("add one", ((ChipInputField) chips).getHint());
		assertSame(AnimatedLabel.class, empty.getClass());
		// An empty message still yields an element: a blank AnimatedLabel at z 0.
		assertEquals(0, empty.getZIndex());
		final StringBuffer commands = new StringBuffer();
		f.canvas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) { commands.append(e.getActionCommand()); }
		});
		// The framed label covers 200..280 x 140..160, and the click lands on its centre.
		f.click(240, 150);
		assertEquals("open-it", commands.toString()); // the framed label's value, sent by a click
		assertEquals("title", ((Gauge) gauge).getName());
		assertEquals("sub", ((Gauge) gauge).getValue());
		// The value 80 is read as hexadecimal and scaled to 0..1: 0x80 / 255 is about 0.502.
		assertEquals(0x80 / 255f, ((Gauge) gauge).getLevel(), 0.001);
		// The toolbar starts hidden but keeps the width from the message.
		assertFalse(bar.isVisible());
		assertEquals(150, bar.getWidth());
	}

	@Test
	public void aListAndAFramedLabelWithoutValuesAreBuiltEmpty() {
		GraphElement list = build(msg(LIST, "list", 20, 20, 100, 22, null, new int[0]), null, 0)[0];
		// With no values the list starts with empty text instead of failing.
		assertEquals("", ((TextEditor) inner(list)).getText());
		GraphElement framed = build(msg(FRAMED, "framed", 20, 60, 80, 20, null, new int[0]), null, 0)[0];
		assertSame(FramedTextLabel.class, framed.getClass());
	}

	@Test
	public void theCaptionGoesWhereTheFlagsSay() {
		int[][] flags = { { TOP }, { RIGHT }, { BOTTOM }, { BOLD } };
		int[] lw = new int[4], lh = new int[4];
		Point[] p = new Point[4];
		for (int i = 0; i < 4; i++) {
			// Button i sits at y 40 + 60 i, and its caption gets a z-index 2 below that; without a
			// layer flag the third slot stays empty.
			GraphElement[] r = build(msg(BUTTON, "b" + i, 100, 40 + 60 * i, 80, 20, "Caption", flags[i], "0", "x"), null, 0);
			assertTrue(r[1] instanceof AnimatedLabel);
			assertEquals(40 + 60 * i - 2, r[1].getZIndex());
			assertNull(r[2]);
			p[i] = at(r[1]);
			lw[i] = r[1].getWidth();
			lh[i] = r[1].getHeight();
		}
		// A right-hand caption starts at the component's right edge, 100 + 80 = 180, and side
		// captions are centred on its 20-pixel height, (20 - lh) / 2 below its top; a bottom
		// caption sits at 160 + 20 + 2 = 182.
		assertEquals(new Point(100, 40 - lh[0] - 2), p[0]); // above, 2 apart
		assertEquals(new Point(180, 100 + (20 - lh[1]) / 2), p[1]); // right
		assertEquals(new Point(100, 160 + 20 + 2), p[2]); // below
		assertEquals(new Point(10, 220 + (20 - lh[3]) / 2), p[3]); // left, at the form's x
		assertTrue(lw[3] > lw[2]); // bold

		// spacing and x shift from the attributes
		ProtocolMessage m = attr(attr(msg(BUTTON, "s", 100, 40, 80, 20, "Caption", new int[] { TOP }, "0", "x"), 69117, "7"),
				69047, "-30");
		// The first attribute value 7 replaces the 2-pixel gap, and the second, -30, moves the
		// caption left from 100 to 70.
		GraphElement label = build(m, null, 0)[1];
		assertEquals(new Point(70, 40 - label.getHeight() - 7), at(label));
	}

	@Test
	public void aLayerIconWhenAskedAndTheComponentAloneWithoutCaption() {
		Icon icon = new Icon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new java.util.Properties());
		GraphElement[] r = build(msg(BUTTON, "l", 100, 40, 80, 20, "Caption", new int[] { WITH_LAYER, TOP }, "0", "x"),
				icon, 30);
		// The icon goes into slot 2 with a z-index one below the component's y, 39 for y 40.
		assertTrue(r[2] instanceof LayerPanel);
		assertEquals(39, r[2].getZIndex());
		// at the form's x, level with the caption, which moves right by the offset
		assertEquals(new Point(10, 40 - r[1].getHeight() - 2), at(r[2]));
		// The caption moves right by the offset 30 from the form's x 10, to 40.
		assertEquals(new Point(40, 40 - r[1].getHeight() - 2), at(r[1]));
		// no icon given: no layer
		assertNull(build(msg(BUTTON, "n", 100, 90, 80, 20, "C", new int[] { WITH_LAYER }, "0", "x"), null, 0)[2]);
		// no caption text: the layer alone in the caption's slot above
		r = build(msg(BUTTON, "t", 100, 240, 80, 20, null, new int[] { WITH_LAYER, TOP }, "0", "x"), icon, 0);
		assertNull(r[1]);
		assertEquals(new Point(10, 240 - r[2].getHeight() - 2), at(r[2]));
		// no separate caption: the component alone, in the caption's slot
		r = build(msg(BUTTON, "c", 100, 140, 80, 20, "Caption", new int[] { NO_CAPTION, WITH_LAYER }, "0", "x"), icon, 0);
		assertNull(r[0]);
		assertTrue(r[1] instanceof Button);
		assertNull(r[2]);
	}

	@Test
	public void aMessageWithoutTheRequiredFieldIsRefused() {
		// A message that has only its message type set makes the builder throw a RuntimeException
		// whose message is the token checked below.
		ProtocolMessage m = f.session.getMessageFactory().create(eQ.a(69060));
		try {
			ComponentBuilder.createComponents(m, null, 0, 12, 0, f.canvas, 10, radioGroups);
			fail();
		} catch (RuntimeException e) {
			assertEquals(eQ.a(69072), e.getMessage());
		}
	}

	@Test
	public void checkBoxesOfOneRadioGroupExcludeEachOther() {
		// Both boxes carry the same group value g and share radioGroups; a is built with the value
		// that also left the first test's box selected, and b with the other value.
		GraphElement a = build(attr(msg(CHECK, "a", 20, 20, 20, 20, null, new int[0], eQ.a(4120)), -737, "g"), null, 0)[0];
		GraphElement b = build(attr(msg(CHECK, "b", 60, 20, 20, 20, null, new int[0], eQ.a(1993)), -737, "g"), null, 0)[0];
		// The click hits b, which selects it and clears a.
		f.click(70, 30);
		assertFalse(((Checkable) inner(a)).getActionModel().isSelected());
		assertTrue(((Checkable) inner(b)).getActionModel().isSelected());
	}

	@Test
	public void everyBindingGetsItsOwnBinderAndUnknownNamesAreIgnored() {
		GraphElement a = build(msg(CHECK, "a", 20, 20, 20, 20, null, new int[0], eQ.a(1993)), null, 0)[0];
		GraphElement b = build(msg(CHECK, "b", 60, 20, 20, 20, null, new int[0], eQ.a(1993)), null, 0)[0];
		GraphElement x = build(msg(EDITOR, "x", 20, 60, 100, 20, null, new int[0], "kept"), null, 0)[0];
		GraphElement y = build(msg(EDITOR, "y", 20, 100, 100, 20, null, new int[0], "cleared"), null, 0)[0];
		// The binding target is a string table prefix followed by the editor's label; clicking a
		// clears y through its binding, while b's binding to x is not triggered.
		String target = StringTable.get(68812) + StringTable.get(21893);
		ComponentBuilder.attachTo(a, eQ.a(68691), target + "y");
		ComponentBuilder.attachTo(b, eQ.a(68691), target + "x");
		// An unknown binder name is ignored: attachTo does not throw, and the registry has no
		// entry for the name.
		ComponentBuilder.attachTo(b, "no such binder", "");
		assertNull(BinderRegistry.lookup("no such binder"));
		// The click lands on a, which covers 10..30 x 10..30.
		f.click(30, 30);
		assertEquals("", ((TextEditor) inner(y)).getText());
		assertEquals("kept", ((TextEditor) inner(x)).getText());
	}
}
