/*
 * Shows a text editor strip above a list of items that the user can reorder by dragging and remove
 * through a preview popup, and keeps that list in step with a session by exchanging protocol
 * messages. Items live in a vector of three-element arrays. drawItems lays them out as image tiles
 * in one row or as rounded text chips, and writes each item's bounds back into its array so
 * dispatchMouse can hit-test against the last paint. A press on an item sets focusIndex, which
 * makes the inner SuggestionPopup draw a preview with a close button; a drag moves selectedIndex
 * through the vector, and the release publishes the new order. The hover, drag, selection and
 * focus indices are reset to -1 whenever items are added, removed or cleared.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class ChipInputField extends EmbeddedComponent implements Focusable, ContextHolder {
   /**
    * Half a second in nanoseconds, 500,000,000.
    */
   public static final long DELAY_NANOS = TimeUnit.MILLISECONDS.toNanos(500L);
   private int fontSize = 12;
   private final Color background;
   private final Color highlightColor;
   private Color activeColor;
   private final Color borderColor;
   private final Color hintColor;
   private final Color disabledColor;
   private String hint;
   private final Color itemColor;
   private final Color itemBackground;
   private final Color hoverBackground;
   private final Color clearLabelColor;
   private final int maxVisibleItems;
   private final Color textColor;
   private final Color dividerColor;
   /**
    * Index of the item under the pointer, or -1; that chip is drawn with hoverBackground.
    */
   private int hoverIndex;
   /**
    * Index where the current press landed, or -1; finishDrag puts a moved item back here.
    */
   private int dragIndex;
   /**
    * Index of the item being dragged once a drag has begun, or -1; it follows the item each time
    * the item is reinserted at a new position.
    */
   private int selectedIndex;
   /**
    * Index of the item whose preview SuggestionPopup shows, or -1 for none; draw clears it
    * whenever the canvas does not give this field focus.
    */
   private int focusIndex;
   /**
    * Last pointer position in local coordinates; the dragged chip is drawn there.
    */
   private Point2D mousePoint;
   // each entry is {key, label, bounds}
   private final Vector items;
   private final Session session;
   /**
    * Extra height that the items need below the editor, beyond preferredHeight; getHeight adds it
    * only while listVisible is true.
    */
   private int listHeight;
   private Font font;
   private final int rowHeight;
   /**
    * When false, drawItems stops after maxVisibleItems rows or at the bottom edge, and getHeight
    * ignores listHeight.
    */
   private boolean listVisible;
   private final SuggestionPopup suggestionPopup;
   private String prefix;
   private int imageWidth;
   private int imageHeight;
   private AutoCompleteListener autoCompleter;
   private PopupMenu suggestionMenu;
   private PropertyChangeSupport propertySupport;
   /**
    * When true, every item is a full-width wrapped chip and never an image tile, and the editor's
    * source is set to null.
    */
   private boolean inline;
   private Cursor hoverCursor;
   /**
    * Set by applyUpdate when a removed value is placed into an empty editor; while true the editor
    * strip is filled with highlightColor, until a key event arrives while the field has focus.
    */
   private boolean suggestionPicked;
   /**
    * Pixel width of the clear label in clearFont, measured once; dispatchMouse and
    * componentResized reserve this width plus clearMargin at the right edge.
    */
   private int clearWidth;
   private int clearMargin;
   private Font clearFont;
   GraphElement menuAnchor;

   /**
    * zIndex is handed to the superclass and also to SuggestionPopup; the wrapped component is an
    * empty EditorField on the same canvas.
    */
   public ChipInputField(int zIndex, String name, GraphCanvas canvas, Session session) {
      super(zIndex, canvas, name, zIndex, zIndex, new EditorField("", canvas));
      this.hoverIndex = -1;
      this.dragIndex = -1;
      this.selectedIndex = -1;
      this.focusIndex = -1;
      this.mousePoint = null;
      this.listHeight = 0;
      this.listVisible = true;
      this.prefix = eQ.a(16);
      this.imageWidth = 62;
      this.imageHeight = 62;
      this.autoCompleter = null;
      this.propertySupport = new PropertyChangeSupport(this);
      this.inline = false;
      this.suggestionPicked = false;
      this.menuAnchor = new LayoutPanel(0, this) {
         @Override
         public int getHeight() {
            // Twice the editor height minus the target's height; with an editor 20 high and a
            // target 30 high this gives 10.
            return (ChipInputField.this.getTextField().getHeight() << 1) - super.target.getHeight();
         }
      };
      this.session = session;
      this.getTextField().setFont(FontFactory.getFont(false, false, this.fontSize));
      this.getTextField().addKeyListener(new KeyResetListener());
      this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
      this.getTextField().setForeground(Color.black);
      this.getTextField().setBackground(Color.black);
      // Must run after session is assigned above, because initAutoComplete passes this.session to
      // the listener and registers with it.
      this.initAutoComplete();
      this.background = Color.white;
      this.activeColor = this.background;
      this.highlightColor = Color.red;
      this.borderColor = new Color(133, 150, 174);
      this.disabledColor = new Color(174, 174, 174);
      this.hintColor = this.disabledColor;
      this.clearLabelColor = new Color(1, 1, 255);
      this.clearMargin = 4;
      this.clearFont = FontFactory.getFont(true, false, 12);
      // Measured with scratch graphics so the reserved width is known before the first paint.
      this.clearWidth = FontFactory.scratchGraphics().getFontMetrics(this.clearFont).stringWidth(eQ.a(68431));
      this.maxVisibleItems = 3;
      this.itemColor = new Color(164, 164, 255);
      this.itemBackground = new Color(218, 218, 255);
      this.hoverBackground = new Color(175, 175, 255);
      this.textColor = Color.black;
      this.dividerColor = new Color(203, 210, 221);
      this.rowHeight = 17;
      this.items = new Vector();
      this.suggestionPopup = new SuggestionPopup(zIndex, this);
      // The popup is inserted into the canvas as a separate item, not drawn inside this field's
      // draw.
      canvas.insertItem(this.suggestionPopup);
      // Applies the initial inline value so the editor's source is set to this field from the
      // start.
      this.setInline(this.inline);
   }

   /**
    * Builds the menu only once; later calls leave the existing menu alone. In its action handler,
    * a null command submits the editor text if the auto-completer accepts it, and any other
    * command replaces the editor text.
    */
   public void createSuggestionMenu() {
      if (this.suggestionMenu == null) {
         this.suggestionMenu = new PopupMenu(this.menuAnchor, new String[0], new String[0], new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               String command = e.getActionCommand();
               if (command == null) {
                  if (ChipInputField.this.autoCompleter.isAcceptable(ChipInputField.this.getTextField().getText())) {
                     ChipInputField.this.autoCompleter.submit(ChipInputField.this.getTextField().getText());
                  }

               } else {
                  ChipInputField.this.getTextField().setText(command);
               }
            }
         });
      }
   }

   @Override
   public void setCanvas(GraphCanvas canvas) {
      // Checked before super.setCanvas runs, so getCanvas still returns the canvas being left and
      // its host can be used to unregister the listener.
      if (canvas == null && this.getCanvas() != null && this.autoCompleter != null) {
         this.autoCompleter.removeListener(this.getCanvas().getHost(), this.autoCompleter);
      }

      super.setCanvas(canvas);
   }

   /**
    * One listener receives the editor's key events and is also registered with the session, and it
    * is kept as autoCompleter for later submits.
    */
   private final void initAutoComplete() {
      this.createSuggestionMenu();
      AutoCompleteListener listener = new AutoCompleteListener(this.suggestionMenu, this.session, this, 50);
      this.getTextField().addKeyListener(listener);
      this.autoCompleter = listener;
      listener.addListener(this.session, this.autoCompleter);
   }

   /**
    * Replaces every item. Each message supplies one string that serves as both key and label, and
    * addItem drops duplicates.
    */
   public void setItems(Vector entries) {
      this.clearItems();

      for (ProtocolMessage msg : (Vector<ProtocolMessage>) entries) {
         String id = msg.getString(eQ.a(11541));
         this.addItem(id, id);
      }

   }

   /**
    * A null key is ignored. The duplicate check ignores case, so after "ABC", adding "abc" changes
    * nothing; the indices are reset even in that case. Bounds stay null until the first draw fills
    * them in.
    */
   public void addItem(String key, String label) {
      if (key != null) {
         this.focusIndex = -1;
         this.hoverIndex = -1;
         this.selectedIndex = -1;

         for(int i = 0; i < this.items.size(); ++i) {
            Object[] pair = (Object[])this.items.elementAt(i);
            if (key.equalsIgnoreCase((String)pair[0])) {
               return;
            }
         }

         this.items.addElement(new Object[]{key, label, null});
      }
   }

   public void clearItems() {
      this.items.clear();
      this.focusIndex = -1;
      this.hoverIndex = -1;
      this.selectedIndex = -1;
   }

   /**
    * Matching is case-sensitive and removes every entry with that key; the --i step revisits the
    * slot that the next element shifts into after a removal.
    */
   public void removeItem(String key) {
      if (key != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            Object[] pair = (Object[])this.items.elementAt(i);
            if (key.equals(pair[0])) {
               this.focusIndex = -1;
               this.hoverIndex = -1;
               this.selectedIndex = -1;
               this.items.removeElementAt(i);
               --i;
            }
         }

      }
   }

   public Icon loadItemImage(String name) {
      // The image path is a fixed string, then the current prefix, then the item key.
      return this.session.loadImage(eQ.a(-15575) + this.getPrefix() + name, this.getCanvas());
   }

   public void setHint(String hintText) {
      this.hint = hintText;
   }

   public String getHint() {
      return this.hint;
   }

   @Override
   protected void draw(PaintContext context) {
      // Losing focus clears focusIndex, and with it the popup preview.
      boolean focused = this.getCanvas().canFocus(this);
      if (!focused) {
         this.focusIndex = -1;
      }

      Graphics2D g = context.getGraphics();
      if (this.hoverCursor != null) {
         context.setCursor(this.hoverCursor);
      }

      g.setColor(this.background);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      // Editor strip colour: highlight after a picked suggestion, otherwise activeColor when
      // focused; in any other case the background colour set just above is kept.
      if (this.suggestionPicked) {
         g.setColor(this.highlightColor);
      } else if (this.getCanvas() != null && this.getCanvas().canFocus(this)) {
         g.setColor(this.activeColor);
      }

      g.fillRect(0, 0, this.getWidth(), this.getTextField().getHeight());
      g.setColor(this.dividerColor);
      g.drawLine(0, this.getTextField().getHeight(), this.getWidth(), this.getTextField().getHeight());
      g.setColor(this.borderColor);
      g.drawRect(0, 0, this.getWidth(), this.getHeight());
      // Clips to the interior, inset one pixel from the border and intersected with any existing
      // clip; the old clip is restored at the end.
      Shape oldClip = g.getClip();
      if (oldClip == null) {
         g.setClip(new Rectangle(1, 1, this.getWidth() - 2, this.getHeight() - 2));
      } else {
         g.setClip((new Rectangle(1, 1, this.getWidth() - 2, this.getHeight() - 2)).intersection(oldClip.getBounds()));
      }

      g.setFont(this.font);
      FontMetrics metrics = g.getFontMetrics();
      int horizontalPadding = 5;
      int interItemPadding = 5;
      int lineSpacing = 5;
      int textHeight = metrics.getHeight();
      // Chip height is the text height plus two descents; a height of 15 with a descent of 3 gives
      // 21.
      int lineHeight = textHeight + 2 * metrics.getDescent();
      this.drawItems(g, metrics, textHeight, lineHeight, horizontalPadding, interItemPadding, lineSpacing);
      // Shifts the editor and hint 5 px right, the same left gap that componentResized subtracts
      // from the editor width.
      g.translate(5, 0);
      g.setColor(this.getTextField().getForeground());
      this.getTextField().paint(context.getGraphics());
      if (this.getTextField().getText().length() == 0 && this.getHint() != null) {
         g.setColor(this.hintColor);
         g.drawString(this.getHint(), 0, metrics.getAscent() + 2);
      }

      g.translate(-5, 0);
      // The clear label is drawn only while focused, clearMargin from the right edge and
      // vertically centred on the editor strip.
      if (focused) {
         g.setColor(this.clearLabelColor);
         g.setFont(this.clearFont);
         g.drawString(eQ.a(68431), this.getWidth() - this.clearMargin - this.clearWidth, this.getTextField().getHeight() / 2 + g.getFontMetrics().getAscent() / 2);
      }

      // The dragged chip is drawn last so that it sits above the laid-out items.
      if (this.selectedIndex > -1 && this.selectedIndex < this.items.size() && this.mousePoint != null) {
         this.drawDraggedItem(g, metrics, lineHeight, horizontalPadding, interItemPadding);
      }

      g.setClip(oldClip);
   }

   private final void drawItems(Graphics2D g, FontMetrics metrics, int textHeight, int lineHeight, int horizontalPadding, int interItemPadding, int lineSpacing) {
      // items are first drawn as images in one row; once they no longer fit, as text chips
      boolean oneLine = !this.inline;
      int currentX = 8;
      int chipX = 8;
      // Tiles start 8 px below the editor. Chips start at least 8 px below the tiles, and later
      // lower still, under the tallest tile's text.
      int imageY = this.getTextField().getHeight() + 8;
      int chipY = imageY + 8;
      int currentRow = 0;
      int endY = 0;

      for(int i = 0; i < this.items.size(); ++i) {
         Object[] pair = (Object[])this.items.elementAt(i);
         String key = pair[0].toString();
         String label = pair[1].toString();
         // The bounds rectangle is created once and then updated in place, so dispatchMouse sees
         // the latest layout.
         if (pair[2] == null) {
            pair[2] = new Rectangle();
         }

         Rectangle itemBounds = (Rectangle)pair[2];
         if (oneLine) {
            g.setColor(this.itemColor);
            Icon image = this.loadItemImage(key);
            // Each tile advances by its image width, at least imageWidth, plus 4. A 40-wide image
            // at x 8 gives nextX 8+62+4 = 74, and the next tile then starts at 84.
            int nextX = currentX + Math.max(image.getWidth(null), this.imageWidth) + 4;
            if (nextX > this.getWidth()) {
               // redo this item as a chip
               oneLine = false;
               // After this switch oneLine stays false, so every later item is also drawn as a
               // chip.
               --i;
            } else {
               int itemWidth = Math.max(image.getWidth(null), 0) + 4;
               int itemHeight = image.getHeight(null);
               int textY = imageY + 4 + Math.max(itemHeight, this.imageHeight) + textHeight;
               int w = Math.max(image.getWidth(null), this.imageWidth) + 4;
               int h = Math.max(image.getHeight(null), this.imageHeight);
               // Centres the image in its slot: a 40-wide image gives itemWidth 44 and w 66, so ix
               // = currentX + 11.
               int ix = w <= itemWidth ? currentX : currentX + (w - itemWidth) / 2;
               int iy = h <= itemHeight ? imageY : imageY + (h - itemHeight) / 2;
               g.drawRect(ix - 2, iy - 2, itemWidth, itemHeight + 4);
               g.drawImage(image.getImage(), ix, iy, null);
               g.setColor(this.textColor);
               // The label is wrapped to the slot width in at most 3 lines, using the given suffix
               // string.
               String[] textLines = StringUtil.wrap(label, w, g.getFont(), metrics, 3, eQ.a(6603));

               for(int line = 0; line < textLines.length; ++line) {
                  int sw = metrics.stringWidth(textLines[line]);
                  g.drawString(textLines[line], currentX + w / 2 - sw / 2, textY + line * textHeight);
               }

               itemBounds.x = currentX - 2;
               itemBounds.y = imageY - 2;
               itemBounds.width = Math.max(itemWidth, this.imageWidth);
               // The height spans from the top of the tile frame to the baseline of the last label
               // line.
               itemBounds.height = textY + textHeight * (textLines.length - 1) - itemBounds.y;
               chipY = Math.max(chipY, textY + textHeight * textLines.length);
               currentX = nextX + 10;
               // endY records how far the content reaches past preferredHeight, plus an 8 px
               // margin; it ends up as listHeight.
               endY = Math.max(endY, 8 + itemBounds.y + itemBounds.height - this.preferredHeight);
            }
         } else {
            String displayLabel = label;
            String[] lines = null;
            int textWidth = metrics.stringWidth(label);
            // A chip is as wide as its text plus padding on both sides, or the full width in
            // inline mode.
            int w = this.inline ? this.getWidth() : textWidth + (horizontalPadding << 1);
            if (chipX + w > this.getWidth()) {
               if (this.inline) {
                  // In inline mode each item after the first starts a new row, and its label is
                  // wrapped to the width that remains. lineHeight is reassigned here to cover all
                  // wrapped lines and stays in effect for the following items.
                  if (i != 0) {
                     chipY += lineHeight + lineSpacing;
                     chipX = 8;
                  }

                  lines = StringUtil.wrap(label, this.getWidth() - (chipX + interItemPadding + 2 * horizontalPadding), g.getFont(), metrics, 1000, eQ.a(6603));
                  lineHeight = lines.length * textHeight + lineSpacing * lines.length;
                  currentRow += lines.length;
               } else if (chipX != 8) {
                  chipX = 8;
                  ++currentRow;
                  chipY += lineHeight + lineSpacing;
               }

               // If the chip is still too wide on a fresh row, the label is cut to fit with the
               // suffix. For a width of 200 and chipX 8, the text gets 200-(8+5+10) px minus the
               // suffix width.
               if (chipX + w > this.getWidth()) {
                  String ellipsis = eQ.a(6603);
                  int availableWidth = this.getWidth() - (chipX + interItemPadding + 2 * horizontalPadding) - metrics.stringWidth(ellipsis);
                  displayLabel = StringUtil.truncate(label, availableWidth, g.getFont(), ellipsis, metrics);
                  w = metrics.stringWidth(displayLabel) + (horizontalPadding << 1);
               }
            }

            if (this.inline) {
               // Inline chips always span the width less one gap and both paddings.
               w = this.getWidth() - (interItemPadding + 2 * horizontalPadding);
            }

            // Hidden items get null bounds, so the hit-test loop in dispatchMouse skips them.
            if (!this.listVisible && (currentRow >= this.maxVisibleItems || chipY + lineHeight >= this.getHeight())) {
               // the remaining items are not shown
               for(; i < this.items.size(); ++i) {
                  ((Object[])this.items.elementAt(i))[2] = null;
               }
            } else {
               // A chip that is hovered, dragged or focused is drawn with hoverBackground.
               Color itemColorOut = this.hoverIndex != i && this.selectedIndex != i && this.focusIndex != i ? this.itemBackground : this.hoverBackground;
               AntialiasHints.fillRounded(g, itemColorOut, itemColorOut, chipX, chipY - metrics.getAscent(), w, lineHeight, 14);
               g.setColor(this.textColor);
               if (lines != null) {
                  for(int line = 0; line < lines.length; ++line) {
                     g.drawString(lines[line], chipX + horizontalPadding, chipY + metrics.getDescent() + line * textHeight + line * lineSpacing);
                  }
               } else {
                  g.drawString(displayLabel, chipX + horizontalPadding, chipY + metrics.getDescent());
               }

               itemBounds.x = chipX;
               itemBounds.y = chipY - metrics.getAscent();
               itemBounds.width = w;
               itemBounds.height = lineHeight;
               chipX = chipX + w + interItemPadding;
               // Chips use a 4 px bottom margin in the overflow measure, where tiles use 8 px.
               endY = Math.max(endY, 4 + itemBounds.y + itemBounds.height - this.preferredHeight);
            }
         }
      }

      // Fires only when the needed height changes, not on every paint. The event carries the
      // current height and preferredHeight+endY; listHeight is then stored and the canvas
      // repainted.
      if (this.listVisible && endY != this.listHeight) {
         this.propertySupport.firePropertyChange(new PropertyChangeEvent(this, eQ.a(2309), new Integer(this.getHeight()), new Integer(this.preferredHeight + endY)));
         this.listHeight = endY;
         this.repaintCanvas();
      }

   }

   /**
    * Draws the selected chip at the pointer and cuts its label if it would cross the right edge.
    * Its bounds are placed just right of the drawn chip, which leaves the pointer outside the
    * dragged item's own bounds when hit-testing.
    */
   private final void drawDraggedItem(Graphics2D g, FontMetrics metrics, int lineHeight, int horizontalPadding, int interItemPadding) {
      Object[] pair = (Object[])this.items.get(this.selectedIndex);
      String label = pair[1].toString();
      Rectangle itemBounds = (Rectangle)pair[2];
      int startX = (int)this.mousePoint.getX();
      String shownLabel = label;
      int itemWidth = metrics.stringWidth(label) + (horizontalPadding << 1);
      if (startX + itemWidth > this.getWidth()) {
         shownLabel = StringUtil.truncate(label, this.getWidth() - (startX + interItemPadding + 2 * horizontalPadding), g.getFont(), eQ.a(6603));
         itemWidth = metrics.stringWidth(shownLabel) + (horizontalPadding << 1);
      }

      int startY = (int)this.mousePoint.getY();
      Color itemColorOut = this.hoverBackground;
      AntialiasHints.fillRounded(g, itemColorOut, itemColorOut, startX, startY - metrics.getAscent(), itemWidth, lineHeight, 14);
      g.setColor(this.textColor);
      g.drawString(shownLabel, startX + horizontalPadding, startY + metrics.getDescent());
      itemBounds.x = startX + itemWidth + interItemPadding;
      itemBounds.y = startY - metrics.getAscent();
      itemBounds.width = itemWidth;
      itemBounds.height = lineHeight;
   }

   /**
    * Reports whether the suggestion menu is showing, creating the menu first if needed.
    */
   @Override
   public boolean isContainer() {
      this.createSuggestionMenu();
      return this.suggestionMenu.showing;
   }

   @Override
   public boolean hasValue() {
      return true;
   }

   @Override
   public void dispatchMouse(MouseEvent event) {
      // Stored for drawDraggedItem, which paints the dragged chip at this point.
      Point2D mouseInLocal = this.toLocalPoint(event.getX(), event.getY());
      this.mousePoint = mouseInLocal;
      int newHover = -1;
      Cursor newCursor = null;

      for(int i = 0; i < this.items.size(); ++i) {
         Rectangle itemBounds = (Rectangle)((Object[])this.items.elementAt(i))[2];
         if (itemBounds != null && itemBounds.contains(mouseInLocal)) {
            newCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            this.hoverIndex = i;
            newHover = i;
            // A press on an item with no drag in progress focuses it (showing the popup), records
            // it as the drag origin, and returns before cursor or editor handling.
            if (this.selectedIndex == -1 && event.getID() == MouseEvent.MOUSE_PRESSED) {
               this.focusIndex = i;
               this.dragIndex = i;
               this.suggestionPopup.reposition();
               return;
            }

            // The first drag event over an item starts the drag from the pressed item.
            if (this.selectedIndex == -1 && event.getID() == MouseEvent.MOUSE_DRAGGED) {
               this.selectedIndex = this.dragIndex;
            }
         }
      }

      // dragging past the last item targets the last position
      if (newHover == -1 && this.items.size() > 0 && event.getID() == MouseEvent.MOUSE_DRAGGED) {
         int i = this.items.size() - 1;
         Rectangle itemBounds = (Rectangle)((Object[])this.items.elementAt(i))[2];
         // Counts only when the pointer is right of and below the last item's top-left corner.
         if (itemBounds.x < mouseInLocal.getX() && itemBounds.y < mouseInLocal.getY()) {
            newHover = i;
         }
      }

      this.hoverCursor = newCursor;
      this.hoverIndex = newHover;
      // Nothing more happens while dragging over the dragged item's own slot. Otherwise, during a
      // drag, the item is moved to the hovered slot: with [A,B,C], selectedIndex 0 and newHover 2,
      // removing A leaves [B,C] and inserting at 2 gives [B,C,A].
      if (this.selectedIndex <= -1 || this.selectedIndex != newHover || event.getID() != MouseEvent.MOUSE_DRAGGED) {
         if (this.selectedIndex > -1) {
            this.hoverCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            if (newHover > -1) {
               Object pair = this.items.elementAt(this.selectedIndex);
               this.items.removeElementAt(this.selectedIndex);
               this.items.insertElementAt(pair, newHover);
               this.hoverIndex = newHover;
               this.selectedIndex = newHover;
               this.focusIndex = newHover;
            }

            // Release ends the drag and sends the final order to the session.
            if (MouseEvent.MOUSE_RELEASED == event.getID()) {
               this.selectedIndex = -1;
               this.hoverIndex = newHover;
               this.suggestionPopup.reposition();
               this.publishItems();
            }
         } else if (this.selectedIndex <= -1 || MouseEvent.MOUSE_DRAGGED != event.getID() && MouseEvent.MOUSE_MOVED != event.getID()) {
            // The outer clearMargin strip only shows the default cursor. The clearWidth strip to
            // its left acts as the clear label: a press there submits non-blank text that the
            // auto-completer accepts. Everything else goes to the editor through the superclass.
            if (mouseInLocal.getX() > this.getWidth() - this.clearMargin) {
               this.hoverCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            } else if (mouseInLocal.getX() > this.getWidth() - this.clearWidth - this.clearMargin) {
               this.finishDrag();
               this.hoverCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
               if (MouseEvent.MOUSE_PRESSED == event.getID() && this.autoCompleter != null && this.getTextField().getText() != null && this.getTextField().getText().trim().length() > 0 && this.autoCompleter.isAcceptable(this.getTextField().getText())) {
                  this.autoCompleter.submit(this.getTextField().getText());
               }
            } else {
               this.finishDrag();
               super.dispatchMouse(event);
            }
         }
      }

      // Leaving the field ends any drag in progress.
      if (MouseEvent.MOUSE_EXITED == event.getID()) {
         this.finishDrag();
      }

   }

   /**
    * If the dragged item sits away from where the press started, it is moved back there. With
    * [B,C,A] after dragging A from 0, it returns to [A,B,C]. On release, selectedIndex is already
    * -1, so the new order is kept.
    */
   public void finishDrag() {
      if (this.dragIndex > -1 && this.selectedIndex > -1 && this.selectedIndex != this.dragIndex) {
         Object pair = this.items.elementAt(this.selectedIndex);
         this.items.removeElementAt(this.selectedIndex);
         this.items.insertElementAt(pair, this.dragIndex);
      }

      this.dragIndex = -1;
      this.selectedIndex = -1;
   }

   @Override
   public int getHeight() {
      return this.preferredHeight + (this.listVisible ? this.listHeight : 0);
   }

   public void setFontSize(int size) {
      // The font is derived from the editor's current font; fontSize is also compared with
      // preferredHeight in componentResized.
      this.getTextField().setFont(this.getTextField().getFont().deriveFont((float)size));
      this.fontSize = size;
   }

   public void setActiveColor(Color color) {
      this.activeColor = color;
   }

   public void setEditorForeground(Color color) {
      this.getTextField().setForeground(color);
   }

   public void applyUpdate(ProtocolMessage msg) {
      // An update whose integer field is 2 adds the value. When it is 3, the value is removed, and
      // it is put into the editor if the editor is empty, which also turns on the highlight.
      String value = msg.getChild(eQ.a(68397)).getString(eQ.a(11541));
      if (msg.getInt(eQ.a(68386)) == 2) {
         this.addItem(value, value);
      } else if (msg.getInt(eQ.a(68386)) == 3) {
         this.removeItem(value);
         if ("".equalsIgnoreCase(this.getTextField().getText())) {
            this.getTextField().setText(value);
            this.suggestionPicked = true;
         }
      }

   }

   /**
    * Sends one message with the session id, code 4 and one child per item, in current order, each
    * carrying this field's label and the item key.
    */
   private final void publishItems() {
      ProtocolMessage update = this.session.getMessageFactory().create(eQ.a(68351));
      update.put(eQ.a(68375), this.session.getSessionId());
      update.put(eQ.a(68386), 4);

      for (Object[] entry : (Vector<Object[]>) this.items) {
         ProtocolMessage item = this.session.getMessageFactory().create(eQ.a(68397));
         item.put(eQ.a(12218), this.getLabel());
         item.put(eQ.a(11541), (String)entry[0]);
         update.add(eQ.a(68397), item);
      }

      this.session.send(update);
   }

   public void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   public String getPrefix() {
      return this.prefix;
   }

   public void setInline(boolean inline) {
      this.inline = inline;
      // Applies only when the editor is an EditorField: inline mode clears its source, otherwise
      // the source is set to this field.
      if (this.getTextField() instanceof EditorField) {
         ((EditorField)this.getTextField()).setSource(inline ? null : this);
      }

   }

   public PropertyChangeSupport getPropertyChangeSupport() {
      return this.propertySupport;
   }

   public TextEditor getTextField() {
      return (TextEditor)this.getComponent();
   }

   /**
    * Forwards to the auto-completer when one exists; with none, the value is ignored.
    */
   public void commitText(String value) {
      if (this.autoCompleter != null) {
         this.autoCompleter.submit(value);
      }

   }

   /**
    * Forwards to the auto-completer when one exists; with none, the value is ignored.
    */
   public void submitText(String value) {
      if (this.autoCompleter != null) {
         this.autoCompleter.submit(value);
      }

   }

   @Override
   public void componentResized(ComponentEvent e) {
      // The editor width leaves 5 px on each side plus the clear area: preferredWidth 200,
      // clearWidth 30 and clearMargin 4 give 161. The height becomes rowHeight (17) once
      // preferredHeight exceeds fontSize; otherwise the editor keeps its height.
      int availableTextWidth = this.preferredWidth - 5 - this.clearWidth - this.clearMargin - 5;
      int h = this.preferredHeight > this.fontSize ? this.rowHeight : this.getTextField().getHeight();
      this.getTextField().setSize(availableTextWidth, h);
   }

   /**
    * Any key event while the field has focus clears suggestionPicked, ending the highlight of the
    * editor strip.
    */
   private class KeyResetListener implements KeyListener {
      public void keyPressed(KeyEvent e) {
         if (ChipInputField.this.getCanvas().canFocus(ChipInputField.this)) {
            ChipInputField.this.suggestionPicked = false;
         }

      }

      public void keyReleased(KeyEvent e) {
         if (ChipInputField.this.getCanvas().canFocus(ChipInputField.this)) {
            ChipInputField.this.suggestionPicked = false;
         }

      }

      public void keyTyped(KeyEvent e) {
         if (ChipInputField.this.getCanvas().canFocus(ChipInputField.this)) {
            ChipInputField.this.suggestionPicked = false;
         }

      }
   }

   /**
    * Preview of the focused item, showing its image, wrapped label and a round close button. A
    * click on the button asks the session to remove the item and removes it locally.
    */
   private class SuggestionPopup extends GraphElement {
      final ChipInputField owner;
      int paddingX;
      int paddingY;
      int leftInset;
      boolean unclipped;
      boolean clipToBounds;
      Rectangle closeBounds;
      int contentHeight;
      int overflow;
      private Icon currentImage;

      private SuggestionPopup(int preferredWidth, ChipInputField owner) {
         super(preferredWidth + 1);
         this.leftInset = 13;
         this.contentHeight = 0;
         this.overflow = 0;
         this.owner = owner;
         // By default the draw clip is widened horizontally but keeps its vertical range, and
         // containsShape follows the same rule.
         this.unclipped = false;
         this.clipToBounds = true;
         this.closeBounds = new Rectangle();
      }

      @Override
      protected void draw(PaintContext context) {
         this.paddingX = 4;
         this.paddingY = 4;
         // With no focused item nothing is drawn; only a Tween effect is added.
         if (this.owner.focusIndex < 0) {
            this.addEffect(new Tween(0, 0, 0, 1.0F, 0.0F, 0, false));
         } else {
            Graphics2D g = context.getGraphics();
            Shape oldClip = g.getClip();
            if (this.unclipped) {
               g.setClip(null);
            } else if (this.clipToBounds) {
               // Keeps the existing vertical clip but lets drawing run from x 0 to the far right.
               Rectangle newClip = new Rectangle(oldClip.getBounds());
               newClip.x = 0;
               newClip.width = Integer.MAX_VALUE;
               g.setClip(newClip);
            }

            g.setFont(this.owner.font);
            g.setColor(this.owner.textColor);
            Object[] pair = (Object[])this.owner.items.elementAt(this.owner.focusIndex);
            String key = pair[0].toString();
            String label = pair[1].toString();
            this.currentImage = this.owner.loadItemImage(key);
            g.translate(this.leftInset, 0);
            FontMetrics metrics = g.getFontMetrics();
            int textHeight = metrics.getHeight();
            // h is the baseline of the first label line, 6 px plus the image height plus one text
            // height below the top.
            int h = 6 + this.currentImage.getHeight(null) + textHeight;
            int w = this.currentImage.getWidth(null) + 4;
            // Centres a narrow image within imageWidth: a 40-wide image gives w 44 and x = 2+9 =
            // 11.
            int x = w >= ChipInputField.this.imageWidth ? 2 : 2 + (ChipInputField.this.imageWidth - w) / 2;
            int labelWidth = Math.max(w, ChipInputField.this.imageWidth);
            g.setColor(this.owner.background);
            g.fillRect(x - 2, 0, w, this.currentImage.getHeight(null) + 4);
            g.setColor(this.owner.itemColor);
            g.drawRect(x - 2, 0, w, this.currentImage.getHeight(null) + 4);
            g.drawImage(this.currentImage.getImage(), x, 2, null);
            g.setColor(this.owner.textColor);
            String[] lines = StringUtil.wrap(label, labelWidth, g.getFont(), metrics, 3, eQ.a(6603));
            int firstLineX = 0;

            for(int line = 0; line < lines.length; ++line) {
               int sw = metrics.stringWidth(lines[line]);
               g.drawString(lines[line], x + w / 2 - sw / 2, h + line * textHeight);
               // Records the left edge of the first line; the close button is placed 13 px left of
               // it.
               if (firstLineX == 0) {
                  firstLineX = x + w / 2 - sw / 2;
               }

               if (line == lines.length - 1) {
                  // contentHeight ends one text height below the last baseline; getHeight returns
                  // it from then on.
                  this.contentHeight = h + line * textHeight + textHeight;
               }
            }

            // close button left of the first text line
            Color close1 = Color.white;
            Color close2 = new Color(137, 137, 137);
            // The button is centred near the middle of the first line's ascent.
            int closeY = h - metrics.getAscent() / 2;
            int closeX = firstLineX - 13;
            this.closeBounds.x = closeX - 5;
            this.closeBounds.y = closeY - 6;
            this.closeBounds.width = 14;
            this.closeBounds.height = 14;
            AntialiasHints.fillRounded(g, close1, close2, this.closeBounds.x, this.closeBounds.y, this.closeBounds.width, this.closeBounds.height, 14);
            // Shifts the stored bounds by leftInset, from the translated drawing space to the
            // popup's own coordinates used by dispatchMouse.
            this.closeBounds.x += this.leftInset;
            g.setColor(new Color(137, 137, 137));
            // Each diagonal is drawn three times, 1 px apart, to give a 3 px thick cross.
            int crossX1 = closeX - 2;
            int crossX2 = closeX + 3;
            int crossY1 = closeY - 2;
            int crossY2 = closeY + 3;
            g.drawLine(crossX1, crossY1, crossX2, crossY2);
            g.drawLine(crossX1, crossY2, crossX2, crossY1);
            g.drawLine(crossX1 + 1, crossY1, crossX2 + 1, crossY2);
            g.drawLine(crossX1 + 1, crossY2, crossX2 + 1, crossY1);
            g.drawLine(crossX1 + 2, crossY1, crossX2 + 2, crossY2);
            g.drawLine(crossX1 + 2, crossY2, crossX2 + 2, crossY1);
            this.addEffect(new Tween(0, -this.owner.getWidth() / 2 - this.getWidth() / 2 - this.paddingX, this.owner.getHeight() / 2 - this.getHeight() / 2 - this.paddingY, 1.0F, 0.0F, -1, false));
            if (this.unclipped || this.clipToBounds) {
               g.setClip(oldClip);
            }

            // How far the label slot reaches past the close button's left edge, counted from zero
            // when that edge is negative.
            this.overflow = labelWidth - Math.max(0, this.closeBounds.x);
         }
      }

      @Override
      public boolean containsShape(Point2D point) {
         // With clipToBounds, any point within the shape's vertical range counts as inside,
         // whatever its x, matching the widened clip in draw.
         if (this.clipToBounds && this.getShape() != null) {
            Rectangle bounds = this.getShape().getBounds();
            return point.getY() >= bounds.y && point.getY() < bounds.y + bounds.height;
         } else {
            return this.unclipped || super.containsShape(point);
         }
      }

      @Override
      public boolean hasValue() {
         return true;
      }

      @Override
      public void dispatchMouse(MouseEvent event) {
         // Reacts only to clicks and releases inside the close button while an item is focused.
         // removeItem then resets focusIndex to -1, which hides the preview on the next draw.
         if (event.getID() == MouseEvent.MOUSE_CLICKED || event.getID() == MouseEvent.MOUSE_RELEASED) {
            Point2D point = this.toLocalPoint(event.getX(), event.getY());
            if (this.closeBounds.contains(point) && this.owner.focusIndex > -1) {
               Object key = ((Object[])this.owner.items.elementAt(this.owner.focusIndex))[0];
               this.sendItemRequest(key);
               this.owner.removeItem(key.toString());
            }
         }

      }

      /**
       * Sends code 3, the same code applyUpdate treats as a removal, with the session id and one
       * child holding the owner's label and the item key.
       */
      private final void sendItemRequest(Object key) {
         ProtocolMessage request = ChipInputField.this.session.getMessageFactory().create(eQ.a(68340));
         request.put(eQ.a(68375), ChipInputField.this.session.getSessionId());
         request.put(eQ.a(68386), 3);
         ProtocolMessage entry = request.newChild(eQ.a(68397));
         entry.put(eQ.a(12218), this.owner.getLabel());
         entry.put(eQ.a(11541), key.toString());
         request.add(eQ.a(68397), entry);
         ChipInputField.this.session.send(request);
      }

      @Override
      public int getHeight() {
         if (this.owner.focusIndex > -1) {
            if (this.contentHeight > 0) {
               return this.contentHeight;
            } else {
               Object[] pair = (Object[])this.owner.items.elementAt(this.owner.focusIndex);
               return Math.max(this.owner.loadItemImage(pair[0].toString()).getHeight(null), 0) + 2 * this.paddingY;
            }
         } else {
            return 0;
         }
      }

      @Override
      public int getWidth() {
         if (this.owner.focusIndex > -1) {
            Object[] pair = (Object[])this.owner.items.elementAt(this.owner.focusIndex);
            return Math.max(this.owner.loadItemImage(pair[0].toString()).getWidth(null), ChipInputField.this.imageWidth) + 2 * this.paddingX + this.leftInset;
         } else {
            return 0;
         }
      }

      public void reposition() {
         // Anchors the popup to the owner's label before adding the Tween.
         this.setAnchorName(this.owner.getLabel());
         this.addEffect(new Tween(0, -this.owner.getWidth() / 2 - this.getWidth() / 2 - this.paddingX, this.owner.getHeight() / 2 - this.getHeight() / 2 - this.paddingY, 1.0F, 0.0F, 255, false));
      }

      @Override
      public void collectNodes(Set nodes) {
         this.collectOne(nodes, this.currentImage);
      }
   }
}
