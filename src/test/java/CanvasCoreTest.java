/*
 * Checks GraphCanvas's core on a fresh CanvasFixture per test: shapes drawn in z order and scaled
 * to the component size, hit testing that sends the topmost element's data as the action command,
 * the item registry after clearAll, Tween motion and fading, and the frame loop's start and stop.
 * It also covers typed keys routed into embedded editors, selection in a scrolled pane, the
 * wrapping text view with its scroll bar, and Tween arithmetic. Results are read as pixel colours
 * of painted images or from widget state. Timing tests sleep for set fractions of a tween's length
 * in milliseconds and allow loose bounds.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CanvasCoreTest {

	/** A 40x20 box centred at (x, y); a ShapeElement's data is its id. */
	private static ShapeElement box(int z, String id, Color c, int x, int y) {
		// The rectangle's centre goes to (x, y), so box(1, id, c, 50, 50) covers x 30..70 and y
		// 40..60; the id is both the label and the data a click sends.
		ShapeElement e = new ShapeElement(z, id, c, new Rectangle(0, 0, 40, 20), false, id);
		e.setPosition(x, y);
		return e;
	}

	@Test
	public void showsShapesAtTheirPositionsInZOrderScaledToTheComponent() {
		CanvasFixture f = new CanvasFixture(200, 100);
		// A 200 × 100 design shown at 400 × 200 is a scale of 2, so design point (50, 50) is pixel
		// (100, 100).
		f.canvas.setSize(400, 200); // twice the design size
		f.canvas.insertItem(box(2, "top", Color.RED, 50, 50));
		f.canvas.insertItem(box(1, "below", Color.GREEN, 70, 50));
		f.canvas.insertItem(new ShapeElement(1, "ring", Color.BLUE, new Ellipse2D.Double(0, 0, 40, 40), true));
		f.canvas.findItem("ring").setPosition(150, 50);
		java.awt.image.BufferedImage img = f.paint();
		// Red spans design x 30..70 and green 50..90; pixel 130 is design 65, inside both, and red
		// wins with z 2. Pixel 170 is design 85, inside green only.
		assertEquals(Color.RED.getRGB(), img.getRGB(100, 100)); // centre of the red box, scaled
		assertEquals(Color.RED.getRGB(), img.getRGB(130, 100)); // the red box is above the green one
		assertEquals(Color.GREEN.getRGB(), img.getRGB(170, 100));
		assertEquals(Color.WHITE.getRGB(), img.getRGB(300, 100)); // the ring is hollow
		// The ring's centre is at pixel (300, 100) and its top edge near design y 30, pixel 60; y
		// 61 lies on the antialiased stroke, hence the loose colour test.
		Color edge = new Color(img.getRGB(300, 61)); // on the ring's top edge, drawn antialiased
		assertTrue(edge.toString(), edge.getBlue() > 200 && edge.getRed() < 200);
		ShapeElement top = (ShapeElement) f.canvas.findItem("top");
		top.setShapeVisible(false); // the green box shows through
		assertEquals(Color.GREEN, f.colorAt(130, 100));
		top.setShapeVisible(true);
		assertEquals(Color.RED, f.colorAt(130, 100));
	}

	@Test
	public void aClickSendsTheTopmostElementsDataAndItsListenerGetsLocalEvents() {
		CanvasFixture f = new CanvasFixture(200, 100);
		ShapeElement lower = box(1, "lower", Color.GREEN, 50, 50);
		ShapeElement upper = box(2, "upper", Color.RED, 60, 50);
		final List events = new ArrayList();
		upper.setListener(new MouseAdapter() {
			// events come in canvas coordinates with the element as source; it converts them itself
			private void log(String what, MouseEvent e) {
				GraphElement source = (GraphElement) e.getSource();
				java.awt.geom.Point2D p = source.toLocalPoint(e.getX(), e.getY());
				events.add(what + " " + source.getLabel() + " " + (int) p.getX() + "," + (int) p.getY());
			}
			public void mouseEntered(MouseEvent e) { log("entered", e); }
			public void mousePressed(MouseEvent e) { log("pressed", e); }
			public void mouseReleased(MouseEvent e) { log("released", e); }
			public void mouseExited(MouseEvent e) { log("exited", e); }
		});
		f.canvas.insertItem(lower);
		f.canvas.insertItem(upper);
		final List commands = new ArrayList();
		f.canvas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { commands.add(e.getActionCommand()); }
		});
		// Upper covers x 40..80 and lower 30..70. At 55 both hit and the command is "upper", at 35
		// only "lower", and (150, 90) hits nothing, so no command is sent.
		f.click(55, 50); // both boxes are here; the upper one wins
		f.click(35, 50); // only the lower one
		f.click(150, 90); // empty space
		assertEquals("[upper, lower]", commands.toString());
		// Local points are measured from the element's top-left (40, 40): the press at (55, 50)
		// gives 15,10, and moving to 35 for the next click gives -5,10 as upper is exited.
		assertEquals("[entered upper 15,10, pressed upper 15,10, released upper 15,10, exited upper -5,10]",
				events.toString());
	}

	@Test
	public void clearAllForgetsTheItemsNamesAndKeepsTheAnchorTheyHangOn() {
		CanvasFixture f = new CanvasFixture(200, 100);
		// clearAll removes inserted items but keeps the placeholder "group", the same object,
		// while its anchored child goes.
		PlaceholderElement group = f.canvas.createItem("group", null);
		ShapeElement child = box(1, "child", Color.RED, 50, 50);
		child.setAnchorName("group");
		f.canvas.insertItem(child);
		f.canvas.clearAll();
		assertNull(f.canvas.findItem("child"));
		assertSame(group, f.canvas.findItem("group"));
	}

	private static int redX(java.awt.image.BufferedImage img, int y) {
		// Returns the first column of exact red on row y, scanning left to right, or -1 when there
		// is none.
		for (int x = 0; x < img.getWidth(); x++) {
			if (img.getRGB(x, y) == Color.RED.getRGB()) {
				return x;
			}
		}
		return -1;
	}

	@Test
	public void aTweenMovesThroughTheWayToItsTargetAndAnAlphaTweenFades() throws Exception {
		CanvasFixture f = new CanvasFixture(200, 100);
		ShapeElement e = box(1, "mover", Color.RED, 40, 50); // left edge at 20
		f.canvas.insertItem(e);
		assertEquals(20, redX(f.paint(), 50));
		// Tween(ms, x, y, alpha): 400 ms to centre (140, 50), so the left edge goes from 20 to
		// 120. At 200 ms the midpoint is 70, and the bounds 30..110 allow for timing jitter.
		e.addEffect(new Tween(400, 140, 50, 255));
		Thread.sleep(200);
		int halfway = redX(f.paint(), 50);
		assertTrue("halfway at " + halfway, halfway > 30 && halfway < 110);
		Thread.sleep(300);
		assertEquals(120, redX(f.paint(), 50));
		assertFalse(e.isAnimating());
		e.addEffect(new Tween(400, 140, 50, 0));
		Thread.sleep(200);
		Color fading = new Color(f.paint().getRGB(140, 50));
		// Halfway through fading red toward the white background, red stays 255 while green rises
		// from 0 toward 255, about 127 at the midpoint.
		assertTrue(fading.toString(), fading.getRed() == 255 && fading.getGreen() > 40 && fading.getGreen() < 215);
		Thread.sleep(300);
		assertEquals(Color.WHITE, f.colorAt(140, 50));
	}

	@Test
	public void theFrameLoopRepaintsWhileAnythingAnimatesAndStopsAfter() throws Exception {
		final CanvasFixture f = new CanvasFixture(200, 100);
		final int[] frames = new int[1];
		f.canvas.addPaintHook(new Painter() {
			public void draw(java.awt.Graphics g, int w, int h, java.awt.image.ImageObserver obs) { frames[0]++; }
			public void drawHighlight(java.awt.Graphics g, int w, int h, java.awt.image.ImageObserver obs) { }
		});
		final javax.swing.JFrame frame = new javax.swing.JFrame();
		CanvasFixture.onEdt(new Runnable() {
			public void run() {
				frame.add(f.canvas);
				frame.setSize(300, 200);
				frame.setVisible(true);
			}
		});
		try {
			// The pause lets the newly shown window finish its first paints, so the frames counted
			// next come from the animation.
			Thread.sleep(300);
			ShapeElement e = box(1, "mover", Color.RED, 40, 50);
			f.canvas.insertItem(e);
			e.addEffect(new Tween(600, 140, 50, 255));
			int before = frames[0];
			Thread.sleep(500);
			// A 600 ms tween must keep the loop repainting: at least 5 frames in 500 ms.
			assertTrue("frames while animating: " + (frames[0] - before), frames[0] - before >= 5);
			Thread.sleep(400);
			// By 900 ms the tween has ended, so a stable count over the next 400 ms shows the loop
			// stopped.
			int after = frames[0];
			Thread.sleep(400);
			assertEquals(after, frames[0]);
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void typedKeysGoIntoTheFieldsAndThePaneOnTheCanvas() {
		CanvasFixture f = new CanvasFixture(200, 100);
		// The form with four trailing flags makes an EditorField; focus starts there, since "hi"
		// lands in it without a click.
		TextEditor field = f.canvas.addControl(1, "field", "", 12, 100, 20, new Tween(60, 20), true, false, false, true);
		assertTrue(field instanceof EditorField);
		f.paint();
		f.type("hi");
		assertEquals("hi", field.getText());
		TextEditor keyable = f.canvas.addControl(2, "keyable", "", 12, 100, 20, new Tween(60, 50), true);
		assertTrue(keyable instanceof KeyableComponent);
		// Clicking at the keyable field's centre (60, 50) moves typed keys there, and "field"
		// keeps "hi".
		f.click(60, 50);
		f.type("ok");
		assertEquals("ok", keyable.getText());
		assertEquals("hi", field.getText());
		ScrollableTextPane pane = new ScrollableTextPane("", f.canvas);
		pane.setSize(80, 30);
		EmbeddedComponent wrapper = new EmbeddedComponent(3, f.canvas, "pane", pane);
		wrapper.setPosition(150, 70);
		f.canvas.insertItem(wrapper);
		f.click(150, 70);
		f.type("one\ntwo\nthree\nfour\nfive");
		assertEquals("one\ntwo\nthree\nfour\nfive", pane.getText());
		// Five lines in a 30-pixel-high pane overflow it, and the caret ends on the last line, so
		// the pane has scrolled down.
		assertTrue(pane.getVerticalScrollBar().getValue() > 0); // scrolled to the caret
	}

	@Test
	public void aDeadKeyTheFieldsPatternRejectsLeavesTextAndCaret() {
		CanvasFixture f = new CanvasFixture(200, 100);
		TextEditor field = f.canvas.addControl(1, "field", "ab", 12, 100, 20, new Tween(60, 20), true, false, false, true);
		((EditorField) field).setPattern("[a-z]*");
		field.setCaretPosition(2);
		f.paint();
		// The dead key is pressed and released with no typed character; the pattern [a-z]* admits
		// no accent, and the text and caret at 2 stay.
		f.press(KeyEvent.VK_DEAD_CIRCUMFLEX, 0);
		assertEquals("ab", field.getText());
		assertEquals(2, field.getCaretPosition());
	}

	@Test
	public void draggingInTheScrolledPaneSelectsTheLinesUnderThePointer() {
		CanvasFixture f = new CanvasFixture(300, 200);
		ScrollableTextPane pane = new ScrollableTextPane("l0\nl1\nl2\nl3\nl4\nl5\nl6\nl7\nl8\nl9", f.canvas);
		pane.setSize(100, 60);
		EmbeddedComponent wrapper = new EmbeddedComponent(3, f.canvas, "pane", pane);
		// The 100 × 60 pane centred at (150, 100) has its top-left at (100, 70).
		wrapper.setPosition(150, 100); // top-left at (100, 70)
		f.canvas.insertItem(wrapper);
		f.paint();
		java.awt.Component area = pane.getViewport().getView();
		int line = area.getFontMetrics(area.getFont()).getHeight();
		pane.getVerticalScrollBar().setValue(2 * line); // "l2" is the top line
		assertEquals(2 * line, pane.getVerticalScrollBar().getValue());
		// After scrolling two lines, y 70 + line / 2 is the middle of the first visible line,
		// "l2", and 70 + 3 × line / 2 is "l3"; x 101 is at the start of a line.
		f.mouse(MouseEvent.MOUSE_MOVED, 101, 70 + line / 2);
		f.mouse(MouseEvent.MOUSE_PRESSED, 101, 70 + line / 2);
		f.mouse(MouseEvent.MOUSE_DRAGGED, 120, 70 + line * 3 / 2);
		f.mouse(MouseEvent.MOUSE_DRAGGED, 140, 70 + line * 3 / 2);
		f.mouse(MouseEvent.MOUSE_RELEASED, 140, 70 + line * 3 / 2);
		// "l0\nl1\n" is six characters, so "l2" starts at 6. "l2\n" takes 6..8 and "l3" 9..10, so
		// its end is 11; the drag at x 140 is past that text.
		assertEquals(6, pane.getSelectionStart()); // from "l2"
		assertEquals(11, pane.getSelectionEnd()); // to the end of "l3"
	}

	@Test
	public void theTextViewWrapsScrollsAndReportsItsContent() {
		CanvasFixture f = new CanvasFixture(200, 100);
		EmbeddedView view = new EmbeddedView(1, f.session, "log", 120, 60);
		view.setPosition(100, 50);
		final int[] changes = new int[1];
		view.setChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent e) { changes[0]++; }
		});
		f.canvas.insertItem(view);
		view.setText("first");
		f.paint();
		int oneLine = view.getControl().getContentHeight();
		view.appendText("\na line long enough to be wrapped at the width of the view");
		f.paint();
		int wrapped = view.getControl().getContentHeight();
		// The long line wraps at the 120-pixel width into at least two lines, so the content is at
		// least three single-line heights.
		assertTrue(oneLine + " -> " + wrapped, wrapped >= 3 * oneLine);
		// Both setText and appendText notify the change listener, so at least two changes are
		// counted.
		assertTrue(changes[0] >= 2);
		javax.swing.JScrollBar bar = (javax.swing.JScrollBar) view.getViewport().getView();
		// 1000 is past the end, so the position is clamped to the scroll bar's maximum minus its
		// visible amount.
		view.setScrollPosition(1000);
		assertEquals(bar.getMaximum() - bar.getVisibleAmount(), bar.getValue());
		int bottom = bar.getValue();
		// WHEEL_UNIT_SCROLL with scroll amount 1 and rotation -1 asks to scroll up by one unit;
		// the assert requires only that the value drops below the bottom.
		final java.awt.event.MouseWheelEvent wheel = new java.awt.event.MouseWheelEvent(f.canvas,
				java.awt.event.MouseEvent.MOUSE_WHEEL, 0, 0, 100, 50, 0, false,
				java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1);
		final GraphCanvas c = f.canvas;
		CanvasFixture.onEdt(new Runnable() {
			public void run() { c.dispatchEvent(wheel); }
		});
		f.paint(); // the view hands the wheel on through the event queue
		assertTrue(bar.getValue() < bottom);
	}

	@Test
	public void tweenTimingMergingAndTheRemovalFlag() throws Exception {
		Tween t = new Tween(100, 10, 20, 255);
		// A tween that was never started is not finished, even at Long.MAX_VALUE.
		assertFalse(t.isFinished(Long.MAX_VALUE)); // not started
		t.start(1000L);
		// Start times are in nanoseconds and durations in milliseconds, so 100 ms adds 100,000,000
		// ns: it is unfinished one nanosecond before that and finished at it.
		assertEquals(1000L + 100000000L, t.getEndTime()); // ms duration, ns clock
		assertFalse(t.isFinished(1000L + 99999999L));
		assertTrue(t.isFinished(1000L + 100000000L));

		// Integer.MAX_VALUE as x leaves x unset, so the tween is invalid until mergeFrom fills it.
		// The merge takes x 10 and alpha 128, but keeps its own y 30.
		Tween partial = new PositionTween(Integer.MAX_VALUE, 30); // keeps x
		assertFalse(partial.isValid());
		partial.mergeFrom(new Tween(200, 10, 20, 128));
		assertTrue(partial.isValid());
		assertEquals("10,30,128", partial.x + "," + partial.y + "," + partial.alpha);

		CanvasFixture f = new CanvasFixture(200, 100);
		ShapeElement kept = box(1, "kept", Color.RED, 50, 50);
		ShapeElement removed = box(2, "removed", Color.BLUE, 150, 50);
		f.canvas.insertItem(kept);
		f.canvas.insertItem(removed);
		f.paint();
		kept.setPosition(50, 50); // the same position again is not queued
		assertFalse(kept.isAnimating());
		// The true flag removes the element after it fades out, once the tween is reached.
		removed.addEffect(new PositionTween(50, 0, true)); // fade out, then off the canvas
		kept.addEffect(new PositionTween(50, 0, true));
		// Running kept's effects to the end here cancels its pending removal, so kept stays on the
		// canvas.
		kept.finishEffects(); // stepping cancels the removal
		Thread.sleep(100);
		// After 100 ms the 50 ms fade is over; the first paint reaches its end and the second
		// takes "removed" off the canvas.
		f.paint(); // the fade is reached...
		f.paint(); // ...and the next frame takes the element off
		assertNull(f.canvas.findItem("removed"));
		assertSame(kept, f.canvas.findItem("kept"));
	}
}
