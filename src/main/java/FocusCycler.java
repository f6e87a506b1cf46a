/*
 * Moves keyboard focus between graph elements on Tab, and Shift+Tab reverses the direction. The
 * caller's list is used directly, alongside a reversed copy. Plain Tab walks the reversed copy and
 * Shift+Tab walks the original, searching past the focused element and then wrapping to the start
 * for the first interactive element that is on a canvas. Null entries and elements without a
 * canvas met on the way are deleted from both lists. After a move, the host's focus changes and an
 * optional listener hears the old and new element.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class FocusCycler implements KeyListener {

	/**
	 * items is the caller's own list, not a copy, so removals here are visible to the caller.
	 * reversedItems must hold the same elements in reverse order.
	 */
	final List items, reversedItems;
	final GraphCanvas focusHost;
	PropertyChangeListener changeListener;

	public FocusCycler(List items, GraphCanvas focusHost) {
		this.items = items;
		this.reversedItems = new Vector(items);
		this.focusHost = focusHost;
		Collections.reverse(reversedItems);
	}

	public void insertItems(GraphElement before, GraphElement[] added) {
		// A before element that is not in the list makes the call do nothing. A null before
		// inserts from index 0.
		final int start = before == null ? 0 : items.indexOf(before);
		if (start < 0)
			return;

		int shifted = 0;
		// Walks added from last to first. Null entries raise shifted so that later entries move
		// back by one. Elements already listed are skipped. A null slot at the target index is
		// overwritten; otherwise the element is inserted there.
		for (int i = added.length - 1; i >= 0; i--) {

			if (added[i] == null)
				shifted++;
			
			else if (!items.contains(added[i])) {
				
				if (items.get(start + i - shifted) == null)
					items.set(start + i - shifted, added[i]);
				else
					items.add(start + i - shifted, added[i]);
			}
		}

		// Rebuilt so both orders match again after the insertions.
		reversedItems.clear();
		reversedItems.addAll(items);
		Collections.reverse(reversedItems);
	}

	public void setChangeListener(PropertyChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() != KeyEvent.VK_TAB)
			return;

		// With Shift held, the original order is walked; without it, the reversed copy.
		final boolean forward = (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == 0;
		final List list = forward ? reversedItems : items;
		final GraphElement focusedItem = focusHost.getFocusedItem();

		// A focused container keeps the Tab key, and a focused element not in the list is ignored.
		if (focusedItem != null && focusedItem.isContainer())
			return;

		if (!items.contains(focusedItem))
			return;

		GraphElement next = null;
		int index = list.indexOf(focusedItem);

		// When the focused element is last, this pass is skipped and only the wrap-around search
		// runs.
		if (0 <= index && index < list.size() - 1) {
			while (index++ < list.size() - 1 && next == null) {
				final Object nextElement = list.get(index);

				if (nextElement != null
						&& focusedItem != nextElement
						&& ((GraphElement) nextElement).getCanvas() != null
						&& ((GraphElement) nextElement).isInteractive()) {
					next = (GraphElement) nextElement;
					continue;
				}

				else if (nextElement != null
						&& ((GraphElement) nextElement).getCanvas() != null)
					continue;

				// drop elements that are gone or no longer on a canvas
				items.remove(nextElement);
				reversedItems.remove(nextElement);
				// Stepping back keeps the element that slid into the removed slot from being
				// skipped. This works because both lists lose the same element.
				index--;
			}
		}

		if (next == null) {
			// The wrap-around pass scans from the start and stops at the first interactive element
			// that is on a canvas and is not the focused one.
			for (int i = 0; i >= 0 && i < list.size() && next == null; i++) {
				final Object nextElement = list.get(i);

				if (nextElement != null && focusedItem != nextElement
						&& ((GraphElement) nextElement).getCanvas() != null
						&& ((GraphElement) nextElement).isInteractive()) {
					next = (GraphElement) nextElement;
					continue;
				}

				else if (nextElement != null
						&& ((GraphElement) nextElement).getCanvas() != null)
					continue;

				items.remove(nextElement);
				reversedItems.remove(nextElement);
				i--;
			}
		}

		if (next != null) {
			focusHost.setFocusedItem(next, true);

			// The property name comes from StringTable.
			if (changeListener != null)
				changeListener.propertyChange(new PropertyChangeEvent(this,
						StringTable.get(101981), focusedItem, next));
		}
	}
}
