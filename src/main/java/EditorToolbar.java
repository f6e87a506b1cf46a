import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/** A toolbar of image buttons. A click either runs the button's command
  * directly or shows the command text in a popup. */
public class EditorToolbar extends GraphElement implements ClickListener, java.awt.image.ImageObserver {

	public static Boolean ALIGN_RIGHT = Boolean.FALSE;
	public static Boolean ALIGN_LEFT = Boolean.TRUE;

	private Vector images = new Vector();
	private Vector hoverImages = new Vector();
	private Vector pendingItems = new Vector();
	private Vector commands = new Vector();
	private Vector alignments = new Vector();
	private int gap = 3;
	private int maxHeight = 0;
	private int totalWidth = 0;
	private int fixedWidth = -1;
	private int state = 0;
	private Session resources;
	private TextEditor editor;
	private GraphElement ownerComponent;

	/** Popup that shows the command text of a clicked button. */
	EmbeddedView popup;
	/** Shade shown behind the popup. */
	PlaceholderComponent shade;

	public EditorToolbar(int elementIdentifier, String name, Session session) {
		super(elementIdentifier, name);
		this.resources = session;
	}

	public void addDefaultButtons() {
		addWrapButton();
		addAlternateWrapButton();
		addSpacer();
		addSnippetButton();
		addGridButton();
		addSpacer();
		addFirstOptionButton();
		addSecondOptionButton();
		addThirdOptionButton();
		addFourthOptionButton();
		addSpacer();
		addSecondSnippetButton();
	}

	@Override
	public void setCanvas(GraphCanvas host) {
		if (getCanvas() != null && popup != null) {
			getCanvas().removeItem(shade);
			getCanvas().removeItem(popup);
		}
		super.setCanvas(host);

		if (getCanvas() == null) return;

		// The popup and its shade are created hidden
		popup = new EmbeddedView(14999, host.getHost(),
				StringPool.get(68073) + Math.random(), 230, 230, false);
		popup.getControl().addClickListener(this);
		popup.getControl().addHandler(getCanvas());
		popup.getControl().view.setCanvas(getCanvas());
		popup.setActive(false);

		shade = new PlaceholderComponent(14998,
				StringPool.get(68085) + Math.random(), Color.darkGray, getCanvas().getWidth(),
				getCanvas().getHeight());
		shade.setLabel(StringPool.get(68099));
		shade.setActive(false);

		setState(state);
	}

	private final void setState(int newState) {
		state = newState;
		shade.setPosition(new Tween(0, getCanvas().getWidth() / 2,
				getCanvas().getHeight() / 2, 127));
		switch (state) {
		default:
			popup.setPosition(new Tween(popup.getWidth() / 2,
					getCanvas().getHeight() - popup.getHeight() / 2));
			break;
		}
	}

	/** Adds an item to the left corner. */
	public void addItem(String iconName, String iconNameHighlighted,
			String popupCommands) {
		addAlignedItem(iconName, iconNameHighlighted, popupCommands, ALIGN_LEFT);
	}

	/** Adds an image button with an optional hover image and an optional
	  * command, aligned to the left or to the right. */
	public void addAlignedItem(String iconName, String iconNameHighlighted,
			String popupCommands, Boolean alignment) {
		Session session = getCanvas().getHost();
		Icon icon = session.loadIcon(StringPool.get(-15575) + iconName, super.canvas);
		Icon hoverIcon = iconNameHighlighted == null ? null :
				session.loadIcon(StringPool.get(-15575) + iconNameHighlighted, super.canvas);
		this.images.add(icon);
		this.hoverImages.add(hoverIcon);
		this.commands.add(popupCommands);
		this.alignments.add(alignment);
		updateSize();
	}

	private final void setEditor(TextEditor editor) {
		this.editor = editor;
	}

	public void setOwnerComponent(GraphElement component) {
		if (component instanceof EmbeddedComponent) {
			this.ownerComponent = component;
			this.ownerComponent.setActive(false);
			setEditor((TextEditor)((EmbeddedComponent)component).getComponent());
		}
	}

	@Override
	protected void draw(PaintContext context) {
		boolean hovering = containsPoint(context.getMouseX(), context.getMouseY());
		Point point = inverseTransform(context.getMouseX(), context.getMouseY());
		if (point == null) return;
		int mx = point.x;
		int x = this.gap;
		int rx = getWidth() - this.gap;
		for (int i = 0; i < this.images.size(); i++) {
			Object alignment = this.alignments.get(i);
			Icon image = (Icon)this.images.get(i);
			Icon hoverImage = (Icon)this.hoverImages.get(i);
			int imageY = (getHeight() - image.getImage().getHeight(this)) / 2;
			int imageWidth = image.getWidth(null);
			if (alignment == ALIGN_LEFT) {
				boolean hovered = hovering && x < mx && mx < x + imageWidth;
				if (hovered && hoverImage != null) {
					context.getGraphics().drawImage(hoverImage.getImage(), x, imageY, this);
				}
				context.getGraphics().drawImage(image.getImage(), x, imageY, this);
				x += image.getWidth(this) + this.gap;
			} else if (alignment == ALIGN_RIGHT) {
				rx -= image.getWidth(this) + this.gap;
				boolean hovered = hovering && rx < mx && mx < rx + imageWidth;
				if (hovered && hoverImage != null) {
					context.getGraphics().drawImage(hoverImage.getImage(), rx, imageY, this);
				}
				context.getGraphics().drawImage(image.getImage(), rx, imageY, this);
			}
		}
	}

	@Override
	public boolean hasValue() {
		return true;
	}

	@Override
	public void dispatchMouse(MouseEvent event) {
		if (event.getID() != MouseEvent.MOUSE_RELEASED) return;
		if (event.getButton() != MouseEvent.BUTTON1) return;

		if (AppUtil.devMode) {
			// Rebuild all items on each click
			this.images.clear();
			this.hoverImages.clear();
			this.pendingItems.clear();
			this.commands.clear();
			this.alignments.clear();
			addDefaultButtons();
		}

		Point2D point = toLocalPoint(event.getX(), event.getY());

		int x = this.gap;
		int mx = (int)point.getX();
		for (int i = 0; i < this.images.size(); i++) {
			int imageWidth = ((Icon)this.images.get(i)).getWidth(null);
			if (x < mx && mx < x + imageWidth) { //  this is the button
				Object action = this.commands.get(i);
				if (action != null) {
					String c = action.toString();
					if (c.startsWith(StringPool.get(3934))) {
						handleCommand(null, null, null, null, c, false, false, false, false);
					} else {
						this.popup.cleanup();
						this.popup.setText(c);
						getCanvas().insertItem(shade);
						getCanvas().insertItem(this.popup);
						getCanvas().setFocusedItem(this.popup, true);
					}
				}
				return;  // Done with all that matters
			}
			x += imageWidth + this.gap;
		}
	}

	/** Runs a text command; returns false if the command is not handled here. */
	public boolean handleCommand(DebugStats stats, Context manager,
			Frame frame, ControlComponent component, String text,
			boolean secure, boolean dispatchSystemEvents,
			boolean performEditOverride, boolean b)
	{
		if (getCanvas() == null || editor == null) return false;

		if (StringPool.get(-21887).equalsIgnoreCase(text)) {
			restoreView();
		} else if (StringPool.get(67983).equals(text)) {
			wrapSelection(StringPool.get(2254), StringPool.get(2254));
		} else if (StringPool.get(67953).equals(text)) {
			wrapSelection(StringPool.get(1703), StringPool.get(1703));
		} else if (text.startsWith(StringPool.get(68023))) {
			insertLineTag(text.substring(StringPool.get(68023).length()).trim());
		} else if (text.equals(StringPool.get(68030))) {
			Hashtable settings = getSettings();
			if (settings.containsKey(StringPool.get(1993))) {
				int width = Integer.parseInt(settings.get(StringPool.get(1993)).toString().trim());
				wrapSelection(StringPool.get(1910) + width + StringPool.get(1910),
						StringPool.get(68040));
			}
			restoreView();
		} else if (text.startsWith(StringPool.get(68045))) {
			String value = text.substring(StringPool.get(68045).length()).trim();
			if (StringPool.get(68052).equals(value)) {
				Hashtable settings = parseSettings();
				value = settings.containsKey(StringPool.get(1993))
						? settings.get(StringPool.get(1993)).toString() : "";
				value = value.replaceAll(StringPool.get(68058), "");
			}
			if (value.length() > 0) {
				if (value.length() > 1) {
					if (!value.startsWith(StringPool.get(2369))) value = StringPool.get(2369) + value;
					if (!value.endsWith(StringPool.get(14))) value = value + StringPool.get(14);
				}
				Color color = AppUtil.parseColor(value);
				if (color != null) {
					if (value.length() == 1) {
						wrapSelection(StringPool.get(1910) + value + StringPool.get(1910),
								StringPool.get(-11558));
					} else {
						wrapSelection(StringPool.get(9886) + color.getRed() +
								StringPool.get(22564) + color.getGreen() + StringPool.get(22564) + color.getBlue() + StringPool.get(9910),
								StringPool.get(-11558));
					}
					restoreView();
				}
			}
		} else if (text.startsWith(StringPool.get(68061))) {
			Hashtable settings = getSettings();
			String value = "";
			if (settings.containsKey(StringPool.get(1993)))
				value = settings.get(StringPool.get(1993)).toString();
			if (value.length() > 5 && value.contains(StringPool.get(10660))) {
				wrapSelection(StringPool.get(2007) + value + StringPool.get(6149), null);
			} else if (value.length() > 0 && !value.contains(StringPool.get(10660))) {
				wrapSelection(StringPool.get(68067) + value + StringPool.get(6149), null);
			}
		} else {
			return false;
		}
		return true;
	}

	private final Hashtable getSettings() {
		restoreView();
		return parseSettings();
	}

	/** Parses the popup's serialized values, a comma separated list of
	  * key:value pairs, into a table. In values, \u0001 stands for ':' and
	  * \u0002 for ','. A key without value maps to itself. */
	private final Hashtable parseSettings() {
		String serialized = this.popup.getControl().form.serialize();
		Hashtable table = new Hashtable();
		String[] values = StringUtil.split(serialized, ',');
		for (int i = 0; i < values.length; i++) {
			String[] kv = StringUtil.split(values[i], ':');
			table.put(kv[0], kv.length > 1 ? kv[1].replace('\u0001',
					':').replace('\u0002', ',') : kv[0]);
		}
		return table;
	}

	private final void restoreView() {
		getCanvas().removeItem(popup);
		getCanvas().removeItem(shade);
		getCanvas().setFocusedItem(ownerComponent, true);
	}

	/** Inserts the given text as a tag into the line around the caret,
	  * replacing a known marker if the line contains one. */
	private final void insertLineTag(String text) {
		int caret = editor.getCaretPosition();
		if (caret < 0) caret = 0;
		String content = editor.getText();
		// The line is delimited by '#' or a line break on either side
		int lBegin = Math.max(content.substring(0, caret).lastIndexOf('#'),
				content.substring(0, caret).lastIndexOf('\n'));
		int rEnd = content.substring(caret).indexOf('#');
		int rNend = content.substring(caret).indexOf('\n');
		int min = Math.max(lBegin + 1, 0);
		rEnd = rEnd < 0 ? rNend : rNend < 0 ? rEnd : Math.min(rEnd, rNend);
		int max = rEnd < 0 ? content.length() : caret + rEnd;
		if (min > max) {
			int tmp = max;
			max = min;
			min = tmp;
		}

		/* If the line contains one of the markers, replace the first one
		  * found; otherwise the tag is prepended to the line. */
		String result = content;
		String sel = content.substring(min, max).toLowerCase();
		String[] tags = {
				StringPool.get(67989),
				StringPool.get(67998),
				StringPool.get(68005),
				StringPool.get(68013) };

		for (int t = 0; t < tags.length && content == result; t++) {
			if (sel.contains(tags[t].toLowerCase())) {
				int idx = min + sel.indexOf(tags[t].toLowerCase());
				result = content.substring(0, idx) +
						StringPool.get(1908) +
						text + StringPool.get(2259) +
						content.substring(idx + tags[t].length());
			}
		}

		if (content == result) {
			// Still no tag added; prepend one to the line:
			result = content.substring(0, min) +
					StringPool.get(2007) + text + StringPool.get(6149) +
					content.substring(min);
		}

		editor.setText(result);
		editor.setCaretPosition(caret);
	}

	/** Inserts the start and end texts around the selection, or at the caret
	  * if nothing is selected. */
	private final void wrapSelection(String start, String end) {
		int caret = editor.getCaretPosition();
		int selStart = editor.getSelectionStart();
		int selEnd = editor.getSelectionEnd();
		String content = editor.getText();
		if (selStart == selEnd) {
			selEnd = caret;
			selStart = caret;
		}
		int len = selEnd - selStart;
		selStart = findBoundary(selStart, content, true);
		selEnd = findBoundary(selEnd, content, false);
		if (selStart > selEnd) {
			int tmp = selStart;
			selStart = selEnd;
			selEnd = tmp;
		}
		boolean caretAtStart = caret < selEnd;
		if (selEnd >= 0 && end != null) {
			content = content.substring(0, selEnd) + end + content.substring(selEnd);
		}
		if (selStart >= 0 && start != null) {
			content = content.substring(0, selStart) + start + content.substring(selStart);
			caret += start.length();
		}
		editor.setText(content);
		if (caretAtStart) {
			editor.setCaretPosition(caret + len);
			editor.moveCaretPosition(caret);  // Select the range
		} else {
			editor.setCaretPosition(caret - len);
			editor.moveCaretPosition(caret);  // Select the range
		}
	}

	/** Finds out whether that point lies between a pair of '\u00b0' markers.
	  * If not, the position will be returned unchanged.
	  * If yes, then with nextSmiley set the position after the next marker
	  * will be returned; otherwise the position of the last marker before
	  * the given position.
	  * @return Position, or length of content if no next marker is found. */
	private final int findBoundary(int pos, String content,
			boolean nextSmiley) {
		String begin = content.substring(0, pos);
		int smiley = -1;
		boolean inside = false;
		while ((smiley = begin.indexOf('\u00b0', smiley + 1)) >= 0) {
			inside = !inside;
		}
		if (inside) {
			if (nextSmiley) {
				int result = content.indexOf('\u00b0', pos);
				return result > -1 ? result + 1 : content.length();
			}
			int result = begin.lastIndexOf('\u00b0');
			return result > -1 ? result : 0;
		}
		return pos;
	}

	/** Recomputes the toolbar's height and width from its images. */
	private final void updateSize() {
		int maxH = 0;
		int totalW = this.gap;
		for (Enumeration e = this.images.elements(); e.hasMoreElements(); ) {
			Icon image = (Icon)e.nextElement();
			totalW += image.getWidth(this) + this.gap;
			maxH = Math.max(maxH, image.getHeight(this));
		}
		this.maxHeight = maxH;
		this.totalWidth = totalW;
	}

	@Override
	public int getHeight() {
		return Math.max(1, this.maxHeight);
	}

	@Override
	public int getWidth() {
		return this.fixedWidth > 0 ? this.fixedWidth : Math.max(1, this.totalWidth);
	}

	@Override
	public void setPreferredWidth(int newWidth) {
		this.fixedWidth = newWidth;
	}

	@Override
	public void collectNodes(Set nodes) {
		for (Enumeration e = this.images.elements(); e.hasMoreElements(); ) {
			Icon image = (Icon)e.nextElement();
			nodes.add(image.getImage());
		}
	}

	public void addWrapButton() {
		this.addItem(StringPool.get(67961),
				StringPool.get(-16),
				StringPool.get(67983));
	}

	public void addAlternateWrapButton() {
		this.addItem(StringPool.get(67929),
				StringPool.get(-16),
				StringPool.get(67953));
	}

	public void addSpacer() {
		this.addItem(StringPool.get(67902),
				null,
				null);
	}

	public void addSnippetButton() {
		this.addItem(StringPool.get(67502),
				StringPool.get(-16),
				StringPool.get(67528) +
				TextFragments.get(133) + StringPool.get(2254) + StringPool.get(66843) +
				StringPool.get(67616) + TextFragments.get(133) +
				StringPool.get(67662) + StringPool.get(67757) +
				StringPool.get(67849));
	}

	public void addGridButton() {
		String[] entities = {
				StringPool.get(65691),
				StringPool.get(4036),
				StringPool.get(65693),
				StringPool.get(65705),
				StringPool.get(65717),
				StringPool.get(65729),
				StringPool.get(65741),
				StringPool.get(65753),
				StringPool.get(65765),
				StringPool.get(65777),
				StringPool.get(65789),
				StringPool.get(65801),
				StringPool.get(65813),
				StringPool.get(65825),
				StringPool.get(65837),
				StringPool.get(65849),
				StringPool.get(65861),
				StringPool.get(65873),
				StringPool.get(65885),
				StringPool.get(65897),
				StringPool.get(2301),
				StringPool.get(28212),
				StringPool.get(65909),
				StringPool.get(65920),
				StringPool.get(28214),
				StringPool.get(2294),
				StringPool.get(65922),
				StringPool.get(4040),
				StringPool.get(65933),
				StringPool.get(65944),
				StringPool.get(5153),
				StringPool.get(65946),
				StringPool.get(65956),
				StringPool.get(65967),
				StringPool.get(65977),
				StringPool.get(65979),
				StringPool.get(65990),
				StringPool.get(66001),
				StringPool.get(66011),
				StringPool.get(66022),
				StringPool.get(66033),
				StringPool.get(66035),
				StringPool.get(66044),
				StringPool.get(66046),
				StringPool.get(66056),
				StringPool.get(66063),
				StringPool.get(66073),
				StringPool.get(66082),
				StringPool.get(66090),
				StringPool.get(66099),
				StringPool.get(66108),
				StringPool.get(66110),
				StringPool.get(66117),
				StringPool.get(66125),
				StringPool.get(66133),
				StringPool.get(66140),
				StringPool.get(66148),
				StringPool.get(66156),
				StringPool.get(66163),
				StringPool.get(66171)    };
		// Seven rows of up to ten entries; the last row gets no entries
		StringBuilder before = new StringBuilder();
		String last = StringPool.get(66179);
		int ei = 0;
		for (int i = 0; i < 7; i++) {
			boolean lastRow = i == 6;
			if (ei != 0) before.append(StringPool.get(9699));
			before.append(StringPool.get(66243)).append(last).append(StringPool.get(6149));
			for (int c = 0; c < 10; c++) {
				before.append(StringPool.get(66261));
			}
			before.append(StringPool.get(66276));
			before.append(StringPool.get(66243)).append(last).append(StringPool.get(66300));
			before.append(StringPool.get(66348));
			for (int c = 0; c < 10 && (ei < entities.length && !lastRow); c++, ei++) {
				before.append(StringPool.get(66243)).append(last).append(StringPool.get(66363));
				before.append(StringPool.get(9699));
				before.append(StringPool.get(66412)).append(entities[ei]).append(
						StringPool.get(66452)).append(StringPool.get(66484)).append(StringPool.get(66524));
				before.append(StringPool.get(9699));
			}
			if (!lastRow) {
				before.append(StringPool.get(66243)).append(last).append(StringPool.get(66363));
				before.append(StringPool.get(66541));
			}
		}

		StringBuilder after = new StringBuilder();
		ei = 0;
		for (int i = 0; i < 7; i++) {
			boolean lastRow = i == 6;
			if (ei != 0) after.append(StringPool.get(9699));
			for (int c = 0; c < 10; c++) {
				after.append(StringPool.get(66261));
			}
			after.append(StringPool.get(9699));
			after.append(StringPool.get(66550));
			after.append(StringPool.get(66348));
			for (int c = 0; c < 10 && (ei < entities.length && !lastRow); c++, ei++) {
				after.append(StringPool.get(9699));
				after.append(StringPool.get(1910));
				after.append(StringPool.get(66583));
				after.append(StringPool.get(66711)).append(entities[ei]).append(StringPool.get(2259));
				after.append(StringPool.get(1910));
				after.append(StringPool.get(9699));
			}
			if (!lastRow) {
				after.append(StringPool.get(66721));
				after.append(StringPool.get(66541));
			}
		}

		String panel =
				StringPool.get(66755) + TextFragments.get(134) + StringPool.get(2254) + StringPool.get(66843) +
				StringPool.get(-353) + StringPool.get(66939) + StringPool.get(67007) + before.toString() +
				StringPool.get(67121) + StringPool.get(67244) + StringPool.get(67275) + StringPool.get(9699) +
				after.toString() + StringPool.get(67121) + StringPool.get(67348) +
				StringPool.get(67366) + StringPool.get(-103);
		this.addItem(StringPool.get(67475),
				StringPool.get(-16),
				panel
				);

	}

	public void addFirstOptionButton() {
		this.addItem(StringPool.get(65650),
				StringPool.get(-16),
				StringPool.get(65679));
	}

	public void addSecondOptionButton() {
		this.addItem(StringPool.get(65605),
				StringPool.get(-16),
				StringPool.get(65636));
	}

	public void addThirdOptionButton() {
		this.addItem(StringPool.get(65562),
				StringPool.get(-16),
				StringPool.get(65592));
	}

	public void addFourthOptionButton() {
		this.addItem(StringPool.get(-50),
				StringPool.get(-16),
				StringPool.get(65547));
	}

	public void addSecondSnippetButton() {
		this.addItem(StringPool.get(-634),
				StringPool.get(-612),
				StringPool.get(-585) +
				TextFragments.get(135) + StringPool.get(2254) + StringPool.get(-449) +
				StringPool.get(-353) + StringPool.get(-319) + StringPool.get(-253) +
				TextFragments.get(136) + StringPool.get(-246) + StringPool.get(-184) +
				StringPool.get(9217) + StringPool.get(-103));
	}

	public boolean imageUpdate(java.awt.Image img, int infoflags,
			int x, int y, int width, int height) {
		for (Enumeration e = this.images.elements(); e.hasMoreElements(); ) {
			Icon image = (Icon)e.nextElement();
			if (image.getImage() == img) {
				updateSize();
				return true;
			}
		}
		return false;
	}

}
