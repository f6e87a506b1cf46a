/*
 * Checks how Invalidator containers lay out their children. Each test adds children with placement
 * arguments, then compares each child's rectangle, rendered as one string by at. A child either
 * floats freely in the container or joins its horizontal or vertical stack, and each stack is
 * filled in order. Several tests change a child's size or visibility without calling doLayout and
 * expect the root to have been laid out again. Pixel checks through CanvasFixture confirm that
 * painting matches the computed positions.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

public class LayoutTest {

	private static final Orientation H = Invalidator.HORIZONTAL, V = Invalidator.VERTICAL;

	/**
	 * A Bounds preset to w by h at the origin, so the size it brings to layout is known.
	 */
	private static Bounds sized(int w, int h) {
		Bounds b = new Bounds();
		b.setBounds(0, 0, w, h);
		return b;
	}

	private static ShapeElement box(String id) {
		return new ShapeElement(1, id, Color.RED, new Rectangle(0, 0, 40, 20));
	}

	/**
	 * Puts all four values in one string, so one assertion checks them and a failure shows them
	 * together.
	 */
	private static String at(Bounded b) {
		return b.getX() + "," + b.getY() + " " + b.getWidth() + "x" + b.getHeight();
	}

	/**
	 * Empty task passed to CanvasFixture.onEdt after a component change, so the checks that follow
	 * come after one more run on the event thread.
	 */
	private static final Runnable NOTHING = new Runnable() {
		public void run() {
		}
	};

	@Test
	public void freeChildrenTakeTheirAnchorAndFillRulesAndThePreferredSizeIsTheLargestNeed() {
		CanvasFixture f = new CanvasFixture(200, 100);
		Invalidator root = new Invalidator(200, 100);
		ShapeElement red = box("red");
		red.applySize(new Dimension(40, 20));
		Bounds centred = sized(30, 10), filled = new Bounds(), wide = sized(10, 10), tall = sized(10, 10);
		root.add(red, Alignment.h);
		root.add(centred, Alignment.CENTER.name().toLowerCase());
		root.add(filled, StringTable.get(3489), new Insets(10, 0, 0, 50));
		root.add(wide, StringTable.get(3495), Alignment.c);
		root.add(tall, StringTable.get(3507), Alignment.h);
		root.doLayout();
		assertEquals("160,80 40x20", at(red));
		// Centred: (200-30)/2 = 85 across and (100-10)/2 = 45 down.
		assertEquals("85,45 30x10", at(centred));
		// Insets are top, left, bottom, right, so filled starts 10 down and gives up 50 on the
		// right: 200-0-50 = 150 wide and 100-10-0 = 90 tall.
		assertEquals("0,10 150x90", at(filled));
		assertEquals("0,90 200x10", at(wide)); // filled across: the anchor moves it only down
		assertEquals("190,0 10x100", at(tall)); // and only right
		// Width 50 comes from filled's left and right insets against red's 40; height 20 comes
		// from red against filled's 10.
		assertEquals(new Dimension(50, 20), root.getPreferredSize()); // filled needs its insets, red its size
		f.canvas.insertItem(red); // drawn with its top-left corner at its position
		BufferedImage img = f.paint();
		// Red covers x 160 to 199 and y 80 to 99, so 195,95 and 162,82 are inside, 155,90 is to
		// its left and 180,75 is above it.
		assertEquals(Color.RED.getRGB(), img.getRGB(195, 95));
		assertEquals(Color.RED.getRGB(), img.getRGB(162, 82));
		assertEquals(Color.WHITE.getRGB(), img.getRGB(155, 90));
		assertEquals(Color.WHITE.getRGB(), img.getRGB(180, 75));
	}

	@Test
	public void stacksShareTheirAxisInOrderAndANestedLayoutIsLaidOutInsideItsSlot() {
		Invalidator root = new Invalidator(300, 100), nested = new Invalidator();
		ShapeElement a = box("a");
		Bounds inner = sized(10, 10), global = sized(10, 10), right = sized(20, 5), top = sized(20, 5);
		nested.add(inner, Alignment.CENTER);
		nested.add(global, StringTable.get(3317), Alignment.i); // global: from 0,0, not from the slot
		root.add(a, H, 50);
		root.add(nested, H, "100");
		root.add(right, V, 40, Alignment.d);
		root.add(top, V, StringTable.get(3581), 10);
		root.doLayout();
		assertEquals("0,0 50x100", at(a));
		assertEquals("50,0 100x100", at(nested));
		// Nested lays out its own children inside its 50,0 100x100 slot, so the centred 10x10
		// lands at 50+45 = 95 across.
		assertEquals("95,45 10x10", at(inner));
		assertEquals("0,90 10x10", at(global));
		// The vertical stack is separate from the horizontal one and spans the full 300 width; top
		// comes ahead of right although added after it, so right starts at y 10.
		assertEquals("0,0 300x10", at(top));
		assertEquals("280,10 20x40", at(right));
		// Each stack is summed along its axis: 50+100 = 150 wide and 10+40 = 50 tall.
		assertEquals(new Dimension(150, 50), root.getPreferredSize());
	}

	@Test
	public void aResizedOrHiddenChildLaysOutTheRootAgain() {
		CanvasFixture f = new CanvasFixture(200, 100);
		Invalidator root = new Invalidator(200, 100), panel = new Invalidator();
		ShapeElement e = box("e");
		Bounds b = new Bounds(), tail = new Bounds();
		root.add(e, H, StringTable.get(3326));
		root.add(b, H, StringTable.get(3326));
		root.add(panel, H, 30);
		root.add(tail, H, 5);
		f.canvas.insertItem(e);
		e.applySize(new Dimension(40, 20));
		// No doLayout call: applySize alone lays the root out again, and tail lands at 40 for e, 0
		// for the unsized b and 30 for panel, so x is 70.
		assertEquals(70, tail.getX());
		b.setSize(20, 10);
		assertEquals(90, tail.getX());
		panel.setVisible(false);
		// A hidden child takes no room, so tail moves to 40+20 = 60.
		assertEquals(60, tail.getX());
		f.paint();
		e.applyVisible(false);
		f.paint(); // the canvas hides it
		assertEquals(20, tail.getX());
	}

	@Test
	public void componentBoundsFollowsItsComponentWhenItIsResizedMovedOrHidden() {
		final JPanel component = new JPanel();
		component.setSize(40, 20);
		final ComponentBounds cb = new ComponentBounds(component);
		final Invalidator root = new Invalidator(200, 100);
		final Bounds tail = new Bounds();
		CanvasFixture.onEdt(new Runnable() {
			public void run() {
				root.add(cb, H, Alignment.a);
				root.add(tail, H, 5);
				root.doLayout();
			}
		});
		// The component's own 40x20 size is kept, and y is (100-20)/2 = 40.
		assertEquals(new Rectangle(0, 40, 40, 20), component.getBounds());
		CanvasFixture.onEdt(new Runnable() {
			public void run() {
				component.setSize(70, 30);
			}
		});
		CanvasFixture.onEdt(NOTHING);
		// The resize reaches the layout with no doLayout call: y becomes (100-30)/2 = 35 and tail
		// moves to 70.
		assertEquals(new Rectangle(0, 35, 70, 30), component.getBounds());
		assertEquals(70, tail.getX());
		CanvasFixture.onEdt(new Runnable() {
			public void run() {
				component.setLocation(9, 9);
			}
		});
		CanvasFixture.onEdt(NOTHING);
		// The move to 9,9 is undone because the layout sets the component's place.
		assertEquals(new Rectangle(0, 35, 70, 30), component.getBounds());
		CanvasFixture.onEdt(new Runnable() {
			public void run() {
				component.setVisible(false);
			}
		});
		CanvasFixture.onEdt(NOTHING);
		assertEquals(0, tail.getX());
	}

	@Test
	public void frontAfterAndBeforeKeywordsOrderAStack() {
		Invalidator root = new Invalidator(100, 10);
		Bounds a = new Bounds(), b = new Bounds(), c = new Bounds(), d = new Bounds(), e = new Bounds(),
				g = new Bounds(), h = new Bounds();
		root.add(a, H, 10);
		root.add(b, H, 10);
		root.add(c, H, StringTable.get(3581), 10);
		root.add(d, H, StringTable.get(3594), a, 10);
		root.add(e, H, StringTable.get(3607), b, 10);
		root.add(g, H, StringTable.get(3607), null, 10); // no reference: in front
		root.add(h, H, StringTable.get(3594), new Bounds(), 10); // reference not in the stack: at the end
		root.doLayout();
		// Resulting order: g, then c, then a, then d right after a, then e right before b, then b,
		// then h at the end; each child is 10 wide, so child i sits at x = 10i.
		Bounds[] order = { g, c, a, d, e, b, h };
		for (int i = 0; i < order.length; i++)
			assertEquals("child " + i, i * 10, order[i].getX());
		root.add(a, V, 10); // moves to the other stack
		root.doLayout();
		assertEquals(20, d.getX());
		root.add(c, H, StringTable.get(3594), d, 10); // re-added from ahead of the reference
		root.add(g, H, StringTable.get(3607), b, 10);
		root.doLayout();
		// Each re-add removes the child before inserting it: c leaves g,c,d,e,b,h and goes after
		// d, then g goes before b, which gives d,c,e,g,b,h.
		Bounds[] moved = { d, c, e, g, b, h };
		for (int i = 0; i < moved.length; i++)
			assertEquals("moved " + i, i * 10, moved[i].getX());
	}

	@Test
	public void alignmentLettersPlaceAChildOnTheGridInEveryList() {
		Alignment[] grid = { Alignment.g, Alignment.b, Alignment.f, Alignment.e, Alignment.a, Alignment.d,
				Alignment.i, Alignment.c, Alignment.h };
		Invalidator free = new Invalidator(40, 40), across = new Invalidator(90, 40), down = new Invalidator(40, 90);
		Bounds[][] kids = new Bounds[grid.length][3];
		for (int k = 0; k < grid.length; k++) {
			free.add(kids[k][0] = sized(10, 10), grid[k]);
			across.add(kids[k][1] = sized(10, 10), H, 10, grid[k]);
			down.add(kids[k][2] = sized(10, 10), V, 10, grid[k]);
		}
		Bounds spanning = sized(10, 10);
		across.add(spanning, H, 10); // no anchor: the full height
		free.doLayout();
		across.doLayout();
		down.doLayout();
		for (int k = 0; k < grid.length; k++) {
			// A 10x10 child in a 40-wide extent can sit at 0, (40-10)/2 = 15 or 40-10 = 30, so k%3
			// picks the column and k/3 the row.
			int col = k % 3 * 15, row = k / 3 * 15;
			assertEquals(grid[k] + " free", col + "," + row + " 10x10", at(kids[k][0]));
			assertEquals(grid[k] + " across", k * 10 + "," + row + " 10x10", at(kids[k][1]));
			assertEquals(grid[k] + " down", col + "," + k * 10 + " 10x10", at(kids[k][2]));
		}
		// After nine 10-wide slots, spanning starts at 90 and takes the full 40 height.
		assertEquals("90,0 10x40", at(spanning));
	}

	@Test
	public void aChangeDeepInTheTreeClimbsToTheRootUntilTheChildIsRemoved() {
		Invalidator root = new Invalidator(200, 100), middle = new Invalidator(), box = new Invalidator();
		Bounds leaf = new Bounds(), tail = new Bounds();
		box.add(leaf, H, StringTable.get(3326));
		middle.add(box, V, StringTable.get(3326));
		root.add(middle, H, StringTable.get(3326));
		root.add(tail, H, 5);
		leaf.setSize(30, 10);
		assertEquals(30, tail.getX());
		// Middle sits in root's horizontal stack and so spans root's 100 height, while box sits in
		// middle's vertical stack and keeps leaf's 10.
		assertEquals("0,0 30x100", at(middle));
		assertEquals("0,0 30x10", at(box));
		box.remove(leaf);
		assertNull(leaf.getParent());
		// Once removed, leaf has no parent to tell, so its new size leaves tail at 30.
		leaf.setSize(60, 10);
		assertEquals(30, tail.getX());
	}
}
