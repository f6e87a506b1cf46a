/*
 * Checks how mouse events sent to a router reach the canvases it covers or their Host. Every event
 * each target receives is recorded in log, and the whole sequence is compared as one string. For a
 * press, LayeredMouseRouter picks the highest-valued canvas with an element under the pointer, or
 * else the host, and that target keeps the whole drag. The logs show the new target's events
 * arriving before the old target's exit. MouseRoutingCanvas hands everything to its single host,
 * and one test checks that Host state is kept per thread.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MouseRoutingTest {

	/**
	 * Indexed by event id minus MouseEvent.MOUSE_FIRST, which follows the AWT order of clicked,
	 * pressed, released, moved, entered, exited, dragged.
	 */
	private static final String[] KINDS = { "click", "press", "release", "move", "enter", "exit", "drag" };
	/**
	 * JUnit 4 builds a new instance for each test, so each test starts with an empty log.
	 */
	private final List log = new ArrayList();

	/** A painted 200x100 canvas with a 40x20 box centred at each (x, 50). */
	private static GraphCanvas canvas(int... xs) {
		CanvasFixture f = new CanvasFixture(200, 100);
		for (int i = 0; i < xs.length; i++) {
			ShapeElement box = new ShapeElement(1, "box" + i, Color.RED, new Rectangle(0, 0, 40, 20), false, "box" + i);
			box.setPosition(xs[i], 50);
			f.canvas.insertItem(box);
		}
		f.paint();
		return f.canvas;
	}

	/** Logs "name kind" for each mouse event the component receives. */
	private void record(Component c, final String name) {
		MouseAdapter recorder = new MouseAdapter() {
			public void mouseEntered(MouseEvent e) { add(e); }
			public void mouseExited(MouseEvent e) { add(e); }
			public void mousePressed(MouseEvent e) { add(e); }
			public void mouseReleased(MouseEvent e) { add(e); }
			public void mouseMoved(MouseEvent e) { add(e); }
			public void mouseDragged(MouseEvent e) { add(e); }
			private void add(MouseEvent e) { log.add(name + " " + KINDS[e.getID() - MouseEvent.MOUSE_FIRST]); }
		};
		c.addMouseListener(recorder);
		c.addMouseMotionListener(recorder);
	}

	private static void send(final Component target, int id, int x, int y) {
		// The button is held for everything except moves and exits, so drags and releases carry
		// button 1.
		int modifiers = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_EXITED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		final MouseEvent e = new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1);
		CanvasFixture.onEdt(new Runnable() {
			public void run() { target.dispatchEvent(e); }
		});
	}

	private static void press(Component target, int x, int y) {
		send(target, MouseEvent.MOUSE_PRESSED, x, y);
		// Only press and release are sent, so no click shows in the logs.
		send(target, MouseEvent.MOUSE_RELEASED, x, y);
	}

	/** A router over a host whose main canvas is the given one. */
	private LayeredMouseRouter router(GraphCanvas main) {
		Host host = new Host(main);
		record(host, "host");
		return new LayeredMouseRouter(host);
	}

	private void layer(LayeredMouseRouter router, GraphCanvas canvas, String name, int value) {
		// The value is set before the canvas joins the router, and the tests show the higher value
		// winning whatever the order of adding.
		canvas.setValue(value);
		router.addLayer(canvas);
		record(canvas, name);
	}

	@Test
	public void aPressGoesToTheTopmostCanvasWithAnElementThereElseToTheHostWithEnterAndExit() {
		GraphCanvas lower = canvas(60, 150);
		GraphCanvas upper = canvas(50);
		LayeredMouseRouter router = router(lower);
		layer(router, upper, "upper", 2);
		layer(router, lower, "lower", 1);
		press(router, 55, 50); // elements of both canvases
		press(router, 150, 50); // only the lower canvas
		press(router, 100, 90); // nothing
		// Each box spans 20 either side of its x and y 40 to 60: 55 hits upper's 30 to 70 and
		// lower's 40 to 80, 150 hits only lower's 130 to 170, and y 90 misses every box.
		assertEquals("[upper enter, upper press, upper release,"
				+ " lower enter, lower press, upper exit, lower release,"
				+ " host enter, host press, lower exit, host release]", log.toString());
	}

	@Test
	public void theSingleOwnerRouterHandsEverythingToItsHostAndTakesTheCursorOfItsCanvas() {
		GraphCanvas canvas = canvas(50);
		Host host = new Host(canvas);
		MouseRoutingCanvas router = new MouseRoutingCanvas(host);
		record(host, "host");
		send(router, MouseEvent.MOUSE_MOVED, 50, 50);
		send(router, MouseEvent.MOUSE_EXITED, 250, 50);
		send(router, MouseEvent.MOUSE_PRESSED, 50, 50);
		send(router, MouseEvent.MOUSE_DRAGGED, 90, 50);
		send(router, MouseEvent.MOUSE_RELEASED, 90, 50);
		// Everything reaches the host: the press after the exit brings a fresh enter, and the
		// release is followed by a move.
		assertEquals("[host enter, host move, host exit,"
				+ " host enter, host press, host drag, host release, host move]", log.toString());
		Cursor hand = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		canvas.setCursor(hand);
		assertSame(hand, router.getCursor());
	}

	@Test
	public void theHostStateIsDefaultOnEachNewThreadAndKeptPerThread() throws Exception {
		final Object[] seen = new Object[1];
		Runnable look = new Runnable() {
			public void run() { seen[0] = Host.getState(); }
		};
		try {
			// Clearing the state on this thread does not reach a fresh thread, which still reads
			// DEFAULT, while this thread keeps its null.
			Host.setState(null);
			Thread other = new Thread(look);
			other.start();
			other.join();
			assertSame(Host.State.DEFAULT, seen[0]);
			assertNull(Host.getState());
		} finally {
			// DEFAULT is restored so that later tests on this thread see the usual state.
			Host.setState(Host.State.DEFAULT);
		}
	}

	@Test
	public void layersAreOrderedByValueAndThePressTargetTakesTheWholeDrag() {
		GraphCanvas back = canvas(60, 150);
		GraphCanvas front = canvas(50);
		LayeredMouseRouter router = router(back);
		layer(router, back, "back", 1);
		layer(router, front, "front", 2); // added last, on top by its value
		send(router, MouseEvent.MOUSE_PRESSED, 55, 50); // both canvases have an element here
		send(router, MouseEvent.MOUSE_DRAGGED, 100, 90); // nothing here
		send(router, MouseEvent.MOUSE_DRAGGED, 150, 50);
		send(router, MouseEvent.MOUSE_RELEASED, 150, 50); // only the back canvas has an element here
		// Drags stay with front over empty space and over back's element; only after the release
		// does the pointer's place pick back, which gets enter and move before front's exit.
		assertEquals("[front enter, front press, front drag, front drag, front release,"
				+ " back enter, back move, front exit]", log.toString());
	}

	@Test
	public void aDragThatLeavesTheHostStaysWithThePressTarget() {
		GraphCanvas back = canvas(150);
		GraphCanvas front = canvas(50);
		LayeredMouseRouter router = router(back);
		layer(router, back, "back", 1);
		layer(router, front, "front", 2);
		send(router, MouseEvent.MOUSE_PRESSED, 150, 50); // only the back canvas has an element here
		send(router, MouseEvent.MOUSE_DRAGGED, 100, 50);
		send(router, MouseEvent.MOUSE_EXITED, 250, 50);
		send(router, MouseEvent.MOUSE_DRAGGED, 50, 50); // over the front canvas's element
		send(router, MouseEvent.MOUSE_RELEASED, 50, 50);
		// The exit at 250 ends back's hover but not its drag, so the drag over front's element
		// still goes to back, and the release hands over to front.
		assertEquals("[back enter, back press, back drag, back exit, back drag, back release,"
				+ " front enter, front move, back exit]", log.toString());
	}
}
