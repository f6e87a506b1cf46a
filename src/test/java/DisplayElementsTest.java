/*
 * Places display elements on a CanvasFixture canvas, paints it into a BufferedImage and checks
 * pixel colours at points worked out from each element's centre and size, then sends synthetic
 * mouse events and records the action commands the canvas raises. The helpers write one-colour
 * PNGs into the fixture's folder so the session can load them as icons, position elements, attach
 * a command recorder and count pixels near a colour. Animated elements advance on wall-clock time
 * between paints, so several tests sleep between frames, and their margins assume the sleeps end
 * on time. The last group checks wrapping, cutting and easing values on the objects directly.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class DisplayElementsTest {

	/** Writes a w x h PNG of one colour into the session's folder. */
	private static void png(CanvasFixture f, String name, Color c, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(img, "png", new File(f.folder, name));
	}

	private static Icon icon(CanvasFixture f, String name, Color c, int w, int h) throws Exception {
		// The file has to exist before getIcon is asked for the same name, so the write comes
		// first.
		png(f, name, c, w, h);
		return f.session.getIcon(name);
	}

	private static GraphElement at(GraphElement e, int x, int y) {
		// Returns the element so placement can be written inside an insertItem call; the checks
		// treat this point as the element's centre, so a 40 x 20 box at (30, 20) has its left
		// border at x 10 and its top border at y 10.
		e.setPosition(x, y);
		return e;
	}

	private static List commands(CanvasFixture f) {
		// The listener sees only events raised after this call, so each test attaches it just
		// before the click or release it wants, which keeps earlier hovers and presses out of the
		// list.
		final List commands = new ArrayList();
		f.canvas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { commands.add(e.getActionCommand()); }
		});
		return commands;
	}

	/** The number of pixels close to the colour in the rectangle. */
	private static int count(BufferedImage img, Color c, int x0, int y0, int w, int h) {
		int n = 0;
		for (int y = y0; y < y0 + h; y++)
			for (int x = x0; x < x0 + w; x++) {
				Color p = new Color(img.getRGB(x, y));
				// Close means the channel differences add up to less than 150, with alpha ignored,
				// so grey anti-aliased text edges still count: (40, 40, 40) is 120 from black and
				// counts, while (60, 60, 60) is 180 and does not.
				if (Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen()) + Math.abs(p.getBlue() - c.getBlue()) < 150) n++;
			}
		return n;
	}

	// ---- one test per job ----

	@Test
	public void boxesAndFillsPaintAndReactToThePointer() {
		CanvasFixture f = new CanvasFixture(200, 100);
		PlaceholderComponent box = new PlaceholderComponent(1, "box", Color.RED, 40, 20);
		box.setBorderColor(Color.BLUE);
		box.setHoverFillColor(Color.GREEN);
		// WHITE as base and BLACK as colour give a vertical gradient; the element is 40 high at y
		// 30, so it covers 10..50, and the samples at y 12 and y 48 sit near its two ends.
		PlaceholderComponent shaded = new PlaceholderComponent(1, "shaded", Color.BLACK, 20, 40);
		shaded.setBaseColor(Color.WHITE);
		f.canvas.insertItem(at(box, 30, 20));
		f.canvas.insertItem(at(shaded, 90, 30));
		// The panel's two colours also run from top to bottom: near yellow at y 12 (much red,
		// little blue) and near blue at y 48.
		f.canvas.insertItem(at(new GradientPanel(1, "panel", new Color[] { Color.YELLOW, Color.BLUE }, 20, 40), 130, 30));
		ColorTextCell cell = new ColorTextCell(1, "cell", 40, 20, Color.ORANGE, Color.BLACK);
		cell.setText("picked");
		f.canvas.insertItem(at(cell, 170, 20));
		SegmentElement lines = new SegmentElement("lines", 1, Color.MAGENTA);
		// The element sits at the origin, so the segment coordinates are canvas pixels; the
		// horizontal segment is sampled at (50, 70) and the vertical one at (100, 90).
		lines.setSegments(new HashSet(Arrays.asList(new Line2D.Double(10, 70, 190, 70), new Line2D.Double(100, 60, 100, 95))));
		f.canvas.insertItem(at(lines, 0, 0));
		BufferedImage img = f.paint();
		assertEquals(Color.RED.getRGB(), img.getRGB(30, 20));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(10, 20)); // left border
		assertEquals(Color.BLUE.getRGB(), img.getRGB(30, 10)); // top border
		Color top = new Color(img.getRGB(90, 12)), bottom = new Color(img.getRGB(90, 48));
		assertTrue(top + " " + bottom, top.getRed() > 200 && bottom.getRed() < 50); // white to black
		top = new Color(img.getRGB(130, 12));
		bottom = new Color(img.getRGB(130, 48));
		assertTrue(top + " " + bottom, top.getRed() > 200 && top.getBlue() < 50 && bottom.getBlue() > 200 && bottom.getRed() < 50);
		assertEquals(Color.ORANGE.getRGB(), img.getRGB(170, 20));
		assertEquals(Color.MAGENTA.getRGB(), img.getRGB(50, 70));
		assertEquals(Color.MAGENTA.getRGB(), img.getRGB(100, 90));
		// Hovering the box replaces its red fill with the hover colour at the same point.
		f.mouse(MouseEvent.MOUSE_MOVED, 30, 20);
		assertEquals(Color.GREEN, f.colorAt(30, 20));
		// A click on the cell reports its text as the command, so the list holds picked.
		List commands = commands(f);
		f.click(170, 20);
		assertEquals("[picked]", commands.toString());
	}

	@Test
	public void imageElementsShowTheirImagesLoadedThroughTheSession() throws Exception {
		CanvasFixture f = new CanvasFixture(200, 100);
		// Three icons for the normal, hovered and pressed looks, plus a command; the last steps of
		// this test move the pointer through hover, press and release and expect green, then blue,
		// then the command go.
		LayerPanel button = new LayerPanel(1, "button", icon(f, "n.png", Color.RED, 20, 20),
				icon(f, "h.png", Color.GREEN, 20, 20), icon(f, "p.png", Color.BLUE, 20, 20), "go");
		f.canvas.insertItem(at(button, 20, 20));
		// A name with no file behind it still gives an icon, and a panel built from it is 1 pixel
		// wide instead of failing.
		LayerPanel missing = new LayerPanel(1, f.session.getIcon("missing.png"));
		assertEquals(1, missing.getWidth());
		Icon[] slices = { icon(f, "l.png", Color.RED, 10, 10), icon(f, "m.png", Color.GREEN, 10, 10),
				icon(f, "r.png", Color.BLUE, 10, 10) };
		// The strip is 100 wide at x 100, so it spans 50..150: x 52 falls in the 10-pixel left
		// cap, x 148 in the right cap and x 100 in the stretched middle.
		f.canvas.insertItem(at(new HorizontalThreeSlice(1, "strip", slices, 100), 100, 50));
		// The frame uses the same slices and is 20 high at y 80, so its rows run 70..90 and y 88
		// is still inside it.
		f.canvas.insertItem(at(new ThreeSliceFrame(1, "frame", slices, 100, 20), 100, 80));
		BufferedImage img = f.paint();
		assertEquals(Color.RED.getRGB(), img.getRGB(20, 20));
		int[] xs = { 52, 100, 148 };
		Color[] cs = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			assertEquals(cs[i].getRGB(), img.getRGB(xs[i], 50));
			assertEquals(cs[i].getRGB(), img.getRGB(xs[i], 88));
		}
		LayerPanel round = new LayerPanel(1, "round", icon(f, "big.png", Color.RED, 60, 60));
		round.setCircular(20); // 20 across, cropped from the larger image
		round.setAlignment(Alignment.CENTER);
		// The crop keeps the image's centre, read at the element's own centre.
		f.canvas.insertItem(at(round, 160, 20));
		assertEquals(Color.RED, f.colorAt(160, 20));
		f.mouse(MouseEvent.MOUSE_MOVED, 20, 20);
		f.paint(); // publishes the element's hot key, read on the next frame
		assertEquals(Color.GREEN, f.colorAt(20, 20));
		f.mouse(MouseEvent.MOUSE_PRESSED, 20, 20);
		assertEquals(Color.BLUE, f.colorAt(20, 20));
		// Recording starts between the press and the release, so the list shows only what the
		// release raises.
		List commands = commands(f);
		f.mouse(MouseEvent.MOUSE_RELEASED, 20, 20);
		assertEquals("[go]", commands.toString());
	}

	@Test
	public void scalableWidgetLoadsItsFramesAndCrossFadesOnHover() throws Exception {
		CanvasFixture f = new CanvasFixture(200, 100);
		String sep = StringTable.lookup(3934); // the widget's path separator
		// Both frames go into a subfolder named w, which is the folder name handed to the widget
		// together with the two file names.
		png(f, "w" + sep + "a.png", Color.RED, 30, 30);
		png(f, "w" + sep + "b.png", Color.GREEN, 30, 30);
		ScalableWidget w = new ScalableWidget(1, "widget", "w", new String[] { "a.png" }, new String[] { "b.png" }, f.session);
		w.setAutoSize(true);
		w.setFadeInMs(400);
		f.canvas.insertItem(at(w, 100, 50));
		f.paint(); // asks the session to load the frames
		// The 100 ms pause assumes the frames have loaded before the second paint, which is the
		// first frame expected to show red.
		Thread.sleep(100);
		f.paint();
		assertEquals(Color.RED, f.colorAt(100, 50));
		// Hovering starts the 400 ms fade to the hover frame; about 200 ms in, red and green are
		// both still strong, and after another 300 ms (500 in all) the fade is over and only green
		// is left.
		f.mouse(MouseEvent.MOUSE_MOVED, 100, 50);
		f.paint();
		Thread.sleep(200);
		Color mid = f.colorAt(100, 50);
		assertTrue(mid.toString(), mid.getRed() > 50 && mid.getGreen() > 50);
		Thread.sleep(300);
		assertEquals(Color.GREEN, f.colorAt(100, 50));
	}

	/** The pixels of the lower left quarter, where the tests put their counters. */
	private static int[] counters(BufferedImage img) {
		// Reads rows 60..99 of columns 0..99 into 4000 ints, row by row with a scan width of 100;
		// both counters, at x 20 and x 60 on y 80, lie inside this area.
		return img.getRGB(0, 60, 100, 40, null, 0, 100);
	}

	/**
	 * Paints two counters on a fresh canvas with start equal to target, so they show those numbers
	 * at rest; other frames are compared with this one pixel for pixel through Arrays.equals.
	 */
	private static int[] countersShowing(int left, int right) {
		CanvasFixture f = new CanvasFixture(200, 100);
		f.canvas.insertItem(at(new TextLabel(1, left, left, 14, Font.BOLD, Color.BLACK), 20, 80));
		f.canvas.insertItem(at(new TextLabel(1, right, right, 14, Font.BOLD, Color.BLACK), 60, 80));
		return counters(f.paint());
	}

	@Test
	public void aLabelSetToOneLineAfterSeveralShowsThatLine() {
		CanvasFixture f = new CanvasFixture(200, 100);
		// Setting two lines and then one must leave nothing of the second line, which the exact
		// comparison with a label built showing 4 would reveal.
		TextLabel label = new TextLabel(1, 4, 4, 14, Font.BOLD, Color.BLACK);
		label.setText("1\n2");
		label.setText("4");
		f.canvas.insertItem(at(label, 20, 80));
		f.canvas.insertItem(at(new TextLabel(1, 4, 4, 14, Font.BOLD, Color.BLACK), 60, 80));
		assertTrue(Arrays.equals(countersShowing(4, 4), counters(f.paint())));
	}

	@Test
	public void labelsWrapRevealCountAndLightUp() throws Exception {
		CanvasFixture f = new CanvasFixture(200, 100);
		AnimatedLabel wrapped = new AnimatedLabel(1, "alpha beta gamma delta", 12, Font.PLAIN);
		// At width 70 the text centred at x 40 breaks into rows, so black shows both in y 0..30
		// and in y 30..60 of the band x 0..80.
		wrapped.setWrapWidth(true, 70);
		f.canvas.insertItem(at(wrapped, 40, 30));
		AnimatedLabel typed = new AnimatedLabel(1, "WWWWW", 12, Font.PLAIN);
		f.canvas.insertItem(at(typed, 150, 20));
		AnimatedLabel cycling = new AnimatedLabel(1, "WWWWW#i", 12, Font.PLAIN);
		cycling.setCycleMillis(1000); // the second line shows from 1001 ms to 2002 ms
		cycling.setPauseMillis(1);
		f.canvas.insertItem(at(cycling, 150, 70));
		// Each counter starts at its first number and steps by one each second toward the second:
		// 3 to 4 and 5 to 3 here, so after one step both show 4, and after two steps the second
		// shows 3 while the first stays at 4.
		f.canvas.insertItem(at(new TextLabel(1, 3, 4, 14, Font.BOLD, Color.BLACK), 20, 80));
		f.canvas.insertItem(at(new TextLabel(1, 5, 3, 14, Font.BOLD, Color.BLACK), 60, 80));
		f.paint();
		// The checks read mode 1 as revealing the typed label's text over time and mode 4 as
		// showing the cycling label's lines one after another.
		typed.setEffectMode(1);
		cycling.setEffectMode(4);
		BufferedImage first = f.paint();
		assertFalse(typed.isFinished());
		assertTrue(count(first, Color.BLACK, 0, 0, 80, 30) > 0 && count(first, Color.BLACK, 0, 30, 80, 30) > 0); // two rows
		Thread.sleep(1100);
		f.paint(); // the counters step while painted, one step a second
		BufferedImage later = f.paint();
		assertTrue(typed.isFinished());
		// The typed label has revealed more of its text once it is finished, so its band holds
		// more black.
		assertTrue(count(first, Color.BLACK, 100, 0, 100, 40) < count(later, Color.BLACK, 100, 0, 100, 40));
		// The second line is a single i, which has far fewer dark pixels than WWWWW, so once it is
		// shown the band y 50..100 keeps less than a third of its first count.
		assertTrue(count(first, Color.BLACK, 100, 50, 100, 50) > 3 * count(later, Color.BLACK, 100, 50, 100, 50));
		assertTrue(Arrays.equals(countersShowing(4, 4), counters(later)));
		Thread.sleep(1100);
		f.paint();
		assertTrue(Arrays.equals(countersShowing(4, 3), counters(f.paint()))); // the first stopped at its target
		AnimatedLabel hot = new AnimatedLabel(1, "WWWW", 16, Font.BOLD);
		hot.setActiveFillColor(Color.RED);
		f.canvas.insertItem(at(hot, 150, 40));
		// Before any hover the active fill colour does not appear in the label's band y 30..50.
		assertEquals(0, count(f.paint(), Color.RED, 100, 30, 100, 20));
		f.mouse(MouseEvent.MOUSE_MOVED, 150, 40);
		assertTrue(count(f.paint(), Color.RED, 100, 30, 100, 20) > 20);
	}

	private static String pos(GraphElement e) {
		// Reads x and y from the element's latest tween; the factory checks compare these with the
		// coordinates passed when the element was added.
		return e.lastEffect().x + "," + e.lastEffect().y;
	}

	@Test
	public void theFactoryAddsElementsWithTooltipsAndShowsOneArrowTooltip() throws Exception {
		CanvasFixture f = new CanvasFixture(800, 200);
		WidgetFactory factory = new WidgetFactory(f.canvas);
		Icon red = icon(f, "red.png", Color.RED, 10, 10);
		LayerPanel button = factory.addIconButton(1, "button", red, null, "press", 30, 40, "cmd");
		// Each factory method takes a tooltip text and a position, and the assertion below reads
		// both back from every element.
		AnimatedLabel label = factory.addTextLabel(1, "label", "text", "read", 12, Font.PLAIN, Color.BLACK, null, 100, 40);
		ShapeElement shape = factory.addShape(1, "shape", "see", true, Color.BLUE, new Rectangle(0, 0, 20, 20), 200, 40, "data");
		// The outline adds four elements with the tooltip corner, one for each sign combination of
		// the given x and y.
		factory.addOutline(1, red, "corner", 300, 100);
		assertSame(button, f.canvas.findItem("button"));
		assertEquals("press 30,40 read 100,40 see 200,40", button.getToolTip() + " " + pos(button) + " "
				+ label.getToolTip() + " " + pos(label) + " " + shape.getToolTip() + " " + pos(shape));
		List corners = new ArrayList();
		// They are found among all items by their tooltip, and the TreeSet sorts their positions
		// so the check does not depend on pick order.
		for (Object o : f.canvas.pickAll(null))
			if ("corner".equals(((GraphElement) o).getToolTip())) corners.add(pos((GraphElement) o));
		assertEquals("[-300,-100, -300,100, 300,-100, 300,100]", new java.util.TreeSet(corners).toString());
		BufferedImage img = f.paint();
		assertEquals(Color.RED.getRGB(), img.getRGB(30, 40));
		// The 20-wide rectangle centred on x 200 starts at x 190.
		assertEquals(Color.BLUE.getRGB(), img.getRGB(190, 40)); // its left edge
		assertEquals(Color.BLUE.getRGB(), img.getRGB(200, 40)); // filled
		String name = StringTable.get(114247);
		factory.showTooltip(new Point(780, 150), "a tip");
		GraphElement tip = f.canvas.findItem(name);
		// A tip near the right edge moves left until its right edge meets the design width 800,
		// and it sits 1 pixel above the given point: a 60 x 20 tip gets its centre at (770, 139)
		// and spans 740..800 x 129..149.
		int w = tip.getWidth(), h = tip.getHeight();
		assertEquals((800 - w / 2) + "," + (150 - h / 2 - 1), pos(tip)); // kept inside the design width
		img = f.paint();
		// Sampled at the tip's centre x, 3 pixels below its top edge (y 132 for a 20-high tip), so
		// it lands on the bubble fill.
		assertEquals(new Color(0xF0F0F0).getRGB(), img.getRGB(800 - w / 2, 150 - h - 1 + 3)); // its bubble
		List clicked = commands(f);
		f.click(800 - w / 2, 150 - h / 2 - 1);
		assertEquals("[a tip]", clicked.toString()); // a click on it reports its text
		factory.clearTooltip();
		assertNull(f.canvas.findItem(name));
		factory.showTooltip(new Point(10, 5), "a tip");
		// Above the point at (10, 5) there is no room, so the tip's centre moves to half its size
		// and its left and top edges sit at 0.
		assertEquals((w / 2) + "," + (h / 2), pos(f.canvas.findItem(name))); // and below the top edge
		factory.clearTooltip();
		assertNull(f.canvas.findItem(name));
		assertNull(f.canvas.findItem(name + StringTable.lookup(110489))); // with its arrow placeholder
	}

	/** The y of the topmost red pixel, or -1. */
	private static int redTop(BufferedImage img) {
		// Scans rows from the top and stops at the first pixel that is exactly red, so a single
		// red pixel decides the result.
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (img.getRGB(x, y) == Color.RED.getRGB()) return y;
		return -1;
	}

	@Test
	public void motionsFollowTheirPathAndLayoutUsesItsEasing() throws Exception {
		CanvasFixture f = new CanvasFixture(200, 100);
		ShapeElement box = new ShapeElement(1, "box", Color.RED, new Rectangle(0, 0, 10, 10), false);
		// The 10 x 10 box at (20, 80) covers y 75..85, so 75 is its top while it rests at that
		// height.
		f.canvas.insertItem(at(box, 20, 80));
		f.paint();
		// An arc motion to (180, 80) over 600 ms: halfway through, the box's top is above y 40
		// even though start and end share y 80, and after 700 ms in all it has arrived with its
		// top back at 75.
		box.addEffect(new ArcMotion(180, 80, 600, 0, 0));
		Thread.sleep(300);
		assertTrue(redTop(f.paint()) < 40); // the straight way would stay at 75
		Thread.sleep(400);
		assertEquals(75, redTop(f.paint()));
		// At half progress the connector from x 0 to x 100 gives the midpoint x 50, lifted 25
		// above its line.
		assertEquals(new Point(50, -25),
				new CurvedConnector(0, 100, 0, 0, 0, 1, 0, 255, false, null).positionAt(new Tween(0, 0), 0.5f));
		ShapeElement other = new ShapeElement(1, "other", Color.RED, new Rectangle(0, 0, 10, 10), false);
		f.canvas.insertItem(at(other, 20, 20));
		// The layout starts a 1000 ms tween from x 20 to 180 with EaseInOutQuad; interpolate is
		// then called with a fixed progress of 0.25, so the result does not depend on timing.
		f.canvas.layoutItems(Arrays.asList(new GraphElement[] { other }), 180, 20, 0, 0, 1000, false, new EaseInOutQuad());
		Tween running = other.lastEffect();
		assertEquals(40, running.interpolate(other.getPrimaryEffect(), 0.25f, false).x); // 20 + 160 * 0.125
	}

	@Test
	public void aLayoutPanelStandsInForItsTarget() {
		CanvasFixture f = new CanvasFixture(200, 100);
		PlaceholderComponent target = new PlaceholderComponent(1, "target", Color.RED, 40, 20);
		f.canvas.insertItem(at(target, 50, 50));
		// The panel copies its target's size and label and compares equal to it, with the same
		// hash code and compareTo 0, so hashed and sorted collections treat the two as one.
		LayoutPanel panel = new LayoutPanel(2, target);
		assertEquals(40, panel.getWidth());
		assertEquals(20, panel.getHeight());
		assertEquals("target", panel.getLabel());
		assertTrue(panel.equals(target));
		assertTrue(new ArrayList(Arrays.asList(panel)).remove(panel)); // and it can be taken off a list
		assertEquals(target.hashCode(), panel.hashCode());
		assertEquals(0, panel.compareTo(target));
		// A tween on the panel moves the target, so the red box shows at (120, 60).
		panel.addEffect(new Tween(120, 60));
		assertEquals(Color.RED, f.colorAt(120, 60));
		assertEquals(new Point2D.Double(120, 60), panel.getCenter());
	}

	// ---- the rules these rest on ----

	@Test
	public void labelsWrapAndCutToTheirWidth() {
		AnimatedLabel wrapped = new AnimatedLabel(1, "alpha beta gamma delta", 12, Font.PLAIN);
		int lineHeight = wrapped.getHeight();
		// A label starts as one line, and hasLines turns true only once wrapping is set.
		assertFalse(wrapped.hasLines());
		wrapped.setWrapWidth(true, 70);
		assertTrue(wrapped.hasLines());
		assertTrue(wrapped.getWidth() <= 70 && wrapped.getHeight() >= 2 * lineHeight);
		String ellipsis = StringTable.get(6603);
		AnimatedLabel cut = new AnimatedLabel(1, "a text much too long for its width", 12, Font.PLAIN);
		// The text is cut to fit 80 pixels with the ellipsis appended; the head that is kept is a
		// prefix of a text much, so the cut falls within the first eleven characters.
		cut.setEllipsis(ellipsis, 80);
		String shown = cut.getPlainText();
		assertTrue(shown, shown.endsWith(ellipsis) && "a text much".startsWith(shown.substring(0, shown.length() - ellipsis.length())));
		assertTrue(cut.getWidth() <= 80);
		AnimatedLabel fits = new AnimatedLabel(1, "short", 12, Font.PLAIN);
		// Text that already fits gets no ellipsis.
		fits.setEllipsis(ellipsis, 200);
		assertEquals("short", fits.getPlainText());
		fits.setSize(10, lineHeight); // a resize cuts it again to the new width
		assertTrue(fits.getPlainText().endsWith(ellipsis));
	}

	@Test
	public void aLabelShowsTheTextSetLater() {
		AnimatedLabel label = new AnimatedLabel(1, "old", 12, Font.PLAIN);
		int width = label.getWidth();
		// setText recomputes the width as well as the text.
		label.setText("a longer new text");
		assertEquals("a longer new text", label.getPlainText());
		assertTrue(label.getWidth() > width);
	}

	@Test
	public void theNextLineScrollsInRightBelowTheLineShown() throws Exception {
		CanvasFixture f = new CanvasFixture(200, 100);
		// The checks read the last argument as 10 pixels of padding at top and bottom around each
		// line.
		AnimatedLabel cycling = new AnimatedLabel("cycling", 1, "WWWWW#WWWWW", null, 12, Font.PLAIN, Color.BLACK, null, -1, 10);
		cycling.setCycleMillis(0); // scrolling from the start, so slowly that it has barely moved
		cycling.setPauseMillis(1000000);
		cycling.setEffectMode(4);
		f.canvas.insertItem(at(cycling, 100, 50));
		Thread.sleep(5);
		BufferedImage img = f.paint();
		// getTransformedOrigin gives the element's top left, and removing the padding twice from
		// the height leaves the band of one line.
		int top = cycling.getTransformedOrigin().y, h = cycling.getHeight() - 20;
		assertTrue(count(img, Color.BLACK, 0, top + 10, 200, h) > 0); // the line shown, inside the padding
		assertTrue(count(img, Color.BLACK, 0, top + 10 + h, 200, 10) > 0); // the next one right below it
	}

	@Test
	public void easingsMapProgressAsDocumented() {
		// The expected values follow 2t^2 below half and 1 - 2(1 - t)^2 above it for
		// EaseInOutQuad, then t^2, 1 - (1 - t)^2 and (1 - cos(pi t)) / 2; for t = 0.25 these give
		// 0.125, 0.0625, 0.4375 and 0.1464.
		float[][] cases = { // t, EaseInOutQuad, Easing (t^2), QuadraticEaseOut, CosineEasing
				{ 0, 0, 0, 0, 0 }, { 0.25f, 0.125f, 0.0625f, 0.4375f, 0.1464f }, { 0.5f, 0.5f, 0.25f, 0.75f, 0.5f },
				{ 0.75f, 0.875f, 0.5625f, 0.9375f, 0.8536f }, { 1, 1, 1, 1, 1 } };
		Tween.Easing[] easings = { new EaseInOutQuad(), new Easing(), new QuadraticEaseOut(), new CosineEasing() };
		for (int i = 0; i < cases.length; i++)
			for (int j = 0; j < easings.length; j++)
				assertEquals(i + "/" + j, cases[i][j + 1], easings[j].ease(cases[i][0], 1000), 0.0001f);
		// With 100 ms steps over 1000 ms, progress drops to a multiple of 0.1: 0.25 becomes 0.2,
		// and at 0.95 less than 0.1 is left, so it jumps to 1.
		SteppedEasing stepped = new SteppedEasing(100);
		assertEquals(0.2f, stepped.ease(0.25f, 1000), 0.0001f); // down to a whole step
		assertEquals(1f, stepped.ease(0.95f, 1000), 0.0001f); // less than a step left: the end
		// With 1000 ms and 100 as second argument the ramp ends at 0.9, so 0.1 maps to 0.1 / 0.9;
		// in the last tenth the wave stands 0.375 above 1 at 0.925, and the folded variant turns
		// that into 0.375 below 1.
		Tween.Easing wave = new ElasticEasing(2, 100, 0.5f, false), folded = new ElasticEasing(2, 100, 0.5f, true);
		assertEquals(0.1f / 0.9f, wave.ease(0.1f, 1000), 0.0001f); // ramp while far from the end
		assertEquals(1.375f, wave.ease(0.925f, 1000), 0.0001f); // the wave overshoots 1
		assertEquals(0.625f, folded.ease(0.925f, 1000), 0.0001f); // mirrored it stays below
		assertEquals(1f, wave.ease(1f, 1000), 0.0001f);
	}
}
