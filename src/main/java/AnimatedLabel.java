/*
 * Draws a text label on the scene graph, either as one string or as one child AnimatedLabel per
 * line, with optional wrapping, ellipsis truncation, font shrinking, outline or shadow, and
 * animated effects. Every text, wrap, ellipsis or effect change goes through layoutText, which
 * picks a font with fitFont, measures the text, sets the preferred size and, for multi-line text,
 * builds the children and pushes styles to them with propagateStyle. On each frame, draw works out
 * how many characters have been revealed since startTime, then paintText either paints the single
 * string or places the children and delegates to them. The lines array is replaced and read under
 * this object's monitor, and style setters call propagateStyle so the children stay in step.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AnimatedLabel
        extends GraphElement {
    /**
     * Extra character ticks counted for each line in the typing effects, so after a line is fully
     * shown the reveal waits this many ticks before the next line starts.
     */
    protected int extraChars = 5;
    /**
     * Milliseconds per revealed character: a 10-character single line finishes after 300 ms.
     */
    protected int msPerChar = 30;

    private String plainText;
    private Font font;
    private String fontName;
    private String rawText;
    protected int ascent = 0;
    private boolean shadowed;
    private final int fontSize;
    private final int fontStyle;
    private int outlineWidth = 2;
    private Color fillColor;
    private Color outlineColor;
    private Color shadowColor;

    /**
     * Only the values 1, 3 and 4 change horizontal placement in paintText: 1 centers on the parent
     * width, 3 right-aligns, and 4 lines up all lines on the widest one.
     */
    private int alignment = 0;
    /**
     * Only the value 1 changes placement: it centers the glyphs vertically on the parent's height,
     * or on this label's own height when there is no parent.
     */
    private int verticalAlign = 5;

    /**
     * Width limit shared by wrapping, ellipsis truncation and font shrinking; zero or negative
     * means no limit.
     */
    private int maxWidth;

    private boolean clipToBounds;
    private boolean wrap = false;
    private String ellipsis = null;
    private boolean finished = false;

    private boolean antialias = false;

    private static volatile int idCounter = 0;

    protected long startTime = System.currentTimeMillis();
    private int pauseTime = 0;
    /**
     * Modes seen in the code: 0 is static and always counts as finished, 1 and 2 reveal characters
     * over time (2 also centers each line), and 4 shows one line at a time and slides it upwards.
     */
    private int effectMode = 0;
    /**
     * In mode 4 each line stays still for cycleMillis, then slides out over pauseMillis.
     */
    private int cycleMillis = 1000;
    private int pauseMillis = 1000;

    protected int padding = 0;

    /**
     * One child per line when the text has more than one line, otherwise null, which marks
     * single-line mode everywhere else.
     */
    private AnimatedLabel[] lines;
    /**
     * Set only on child lines, so that their alignment is measured against the whole label's size.
     */
    private AnimatedLabel parentLabel = null;

    /**
     * Width of the widest child, recorded by propagateStyle, or -1 while it is being recomputed;
     * only alignment 4 reads it.
     */
    private int contentWidth;

    private FontSource fontSource;

    /**
     * Used instead of the normal colors while isAtPointer reports the pointer over the label.
     */
    private Color activeFillColor;
    private Color activeOutlineColor;

    public AnimatedLabel(int z, String t, int fs, int fst) {
        this(z, t, fs, fst, Color.black, null);
    }

    public AnimatedLabel(String id, int z, String t, int fs, int fst) {
        this(id, z, t, fs, fst, Color.black, null, -1);
    }

    public AnimatedLabel(int z, String t, int fs, int f, Color fill) {
        this(z, t, fs, f, fill, null);
    }

    public AnimatedLabel(int z, String t, int fs, int f, Color fill, Color outline) {
        this(z, t, fs, f, fill, outline, -1);
    }

    public AnimatedLabel(int z, String t, int fs, int f, Color fill, Color outline, int maxWidth) {
        // The id is a StringTable prefix plus idCounter mixed with the thread's hash modulo 7;
        // idCounter grows by 7 with each construction.
        this(StringTable.get(17367) + (idCounter + (Thread.currentThread().hashCode() & 0xFFFFF) % 7), z, t, fs, f, fill, outline, maxWidth);
    }

    public AnimatedLabel(int z, String t, String fn, int fs, int f, Color fill, Color outline, int maxWidth) {
        this(StringTable.get(17367) + (idCounter + (Thread.currentThread().hashCode() & 0xFFFFF) % 7), z, t, fn, fs, f, fill, outline, maxWidth);
    }

    public AnimatedLabel(String id, int z, String t, String fn, int fs, int f, Color fill, Color outline, int maxWidth) {
        this(id, z, t, fn, fs, f, fill, outline, maxWidth, 0);
    }

    public AnimatedLabel(String id, int z, String t, int fs, int f, Color fill, Color outline, int maxWidth) {
        this(id, z, t, null, fs, f, fill, outline, maxWidth);
    }

    public AnimatedLabel(String id, int z, String t, String fn, int fs, int f, Color fill, Color outline, int maxWidth, int padding) {
        super(z, id);
        // All constructors end here; the font source has to be set before layoutText because
        // fitFont reads it, and the bounds listener lets componentResized redo the truncation.
        idCounter += 7;

        fontSize = fs;
        fontStyle = f;
        fillColor = fill;
        outlineColor = outline;
        this.maxWidth = maxWidth;
        this.padding = padding;

        setFontName(fn);
        layoutText(t);

        addBoundsListener(this);
    }

    public void setShadowed(boolean s) {
        shadowed = s;
        // Shadow is a translucent version of the outline color.
        if (outlineColor != null) {
            // Alpha 166 of 255 gives a partly transparent shadow; with no outline color,
            // shadowColor keeps its earlier value, possibly null, and then paintText draws neither
            // a shadow nor an outline.
            shadowColor = new Color(outlineColor.getRed(), outlineColor.getGreen(),
                    outlineColor.getBlue(), 166);
        }
        propagateStyle();
    }

    public void setFillColor(Color c) {
        fillColor = c;
        propagateStyle();
    }

    public void setOutlineColor(Color c) {
        outlineColor = c;
        propagateStyle();
    }


    public void setText(String t) {
        rawText = t;
        relayout();
    }

    public void setWrapWidth(boolean wrap, int wrapWidth) {
        this.wrap = wrap;
        maxWidth = wrapWidth;
        relayout();
    }


    public void setEllipsis(String e, int maxWidth) {
        ellipsis = e;
        this.maxWidth = maxWidth;
        relayout();
    }

    public void setPauseTime(int b) {
        pauseTime = b;
    }

    public void setEffectMode(int e) {
        effectMode = e;
        relayout();
    }

    public boolean isFinished() {
        // Mode 0 has no animation, so it counts as finished at once.
        return effectMode == 0 || finished;
    }

    /** Start animation from its beginning. */
    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }
    /** Stop animation */
    public void rewindStartTime() {
        // Elapsed time becomes about 1,000,000,000 ms, which at 30 ms per character covers about
        // 33 million characters, so draw treats any text as fully revealed.
        startTime = System.currentTimeMillis() - 1000000000;
    }

    private void setFontName(String fn) {
        fontName = fn;
        fontSource = fn == null ? null : FontFactory.getFontSource(fn);
    }

    public void setAntialias(boolean b) {
        antialias = b;
        propagateStyle();
    }


    @Override
    public void componentResized(ComponentEvent e) {
        super.componentResized(e);

        if (ellipsis != null) {
            // Ellipsized labels follow the component's width, so truncation is redone at the new
            // size.
            maxWidth = getWidth();
            relayout();
        }
    }

    private void relayout() {
        layoutText(rawText);
    }

    public void layoutText(String s) {
        resetStartTime();
        finished = false;

        rawText = s;

        // Newlines are turned into '#', so both a newline and a literal '#' break the line.
        s = s.replace('\n', '#');
        String[] lines = StringUtil.split(s, '#');

        // Wrap each line manually at the maximum width.
        if (wrap && maxWidth > 0) {
            // Wrapping needs metrics, so the font is fitted first with no width limit; each source
            // line may then become several wrapped lines.
            font = fitFont(s, fontSize, fontStyle, 0, fontSource);
            List vLines = new ArrayList();

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                String[] wrapped = StringUtil.wrap(line, maxWidth, font, StringUtil.getFontMetrics(font), 1000, StringTable.get(6603));
                for (int j = 0; j < wrapped.length; j++) {
                    vLines.add(wrapped[j]);
                }
            }
            lines = new String[vLines.size()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = (String) vLines.get(i);
            }
        }

        // Stays -1 unless the ellipsis branch runs; the final sizing checks for this.
        int origMaxWidth = -1;
        if (ellipsis != null && maxWidth > 0) {
            for (int i = 0; i < lines.length; i++) {
                // Untruncated widths are recorded before truncation; the ellipsis branch keeps the
                // current font and never shrinks it.
                origMaxWidth = Math.max(origMaxWidth, StringUtil.stringWidth(lines[i], font));
                lines[i] = StringUtil.truncate(lines[i], maxWidth, font, ellipsis);
            }
        } else {
            // The whole '#'-joined string is measured as one line, so multi-line text is shrunk
            // until all of its lines put together fit maxWidth.
            font = fitFont(s, fontSize, fontStyle, maxWidth, fontSource);
        }

        if (lines.length > 1) {
            // Because we want individual styles, make an AnimatedLabel
            // for each line.
            AnimatedLabel[] al = new AnimatedLabel[lines.length];

            synchronized (this) {
                this.lines = al;

                preferredHeight = 0;
                preferredWidth = 0;

                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    // Children get the same font name, size, style, colors and maxWidth, but not
                    // wrap, ellipsis, padding or effect mode; each child fits its font to its own
                    // line.
                    AnimatedLabel child = new AnimatedLabel(getZIndex(), line, fontName, fontSize, fontStyle, fillColor, outlineColor, maxWidth);
                    child.parentLabel = this;
                    al[i] = child;

                    if (effectMode == 4) {
                        // Lines are shown one at a time, so only the tallest counts.
                        preferredHeight = Math.max(preferredHeight, child.getHeight());
                    } else {
                        // Example: three children 20 px tall give a preferred height of 60, or 20
                        // in mode 4.
                        preferredHeight += child.getHeight();
                    }
                    preferredWidth = Math.max(preferredWidth, child.getWidth());

                }

                // Styling our whole AnimatedLabel updates
                // individual lines.
                propagateStyle();
            }
        } else {
            String line = lines[0];
            this.plainText = line;
            // A single line is measured directly; ascent is kept as the baseline offset for
            // painting.
            FontMetrics fm = StringUtil.getFontMetrics(font);
            preferredWidth = fm.stringWidth(line);
            preferredHeight = fm.getHeight();
            ascent = fm.getAscent();

            synchronized (this) {
                // Clearing lines switches paintText and propagateStyle to single-line mode.
                this.lines = null;
            }
        }

        // Padding applies on both sides: padding 4 adds 8 to each dimension.
        preferredHeight += padding << 1;
        preferredWidth += padding << 1;
        // With an ellipsis, the width is based on the widest untruncated line.
        int oldWidth = origMaxWidth > -1 ? origMaxWidth + (padding << 1) : preferredWidth;
        setDimension(oldWidth, preferredHeight);

        if (getCanvas() != null) {
            // Repaints the canvas, if there is one, so the new size and text are shown.
            getCanvas().repaint();
        }
    }

    /**
     * Starts at size fs and lowers it by one until the text's width is no more than maxWidth,
     * returning the last font measured; with maxWidth of zero or less the loop runs only once.
     * Example: text 130 px wide at size 14 with a limit of 120 tries 13, 12 and so on, and returns
     * the first size that fits. Bold and italic come from the style bits.
     */
    static public Font fitFont(String s, int fs, int fst, int maxWidth, FontSource fontSource) {
        // Shrink the font size until the text fits.
        Font f;
        int w;
        boolean bold = (fst & Font.BOLD) > 0;
        boolean italic = (fst & Font.ITALIC) > 0;
        do {
            if (fontSource != null) {
                f = fontSource.getFont(bold, italic, fs);
            } else {
                f = FontFactory.getFont(bold, italic, fs);
            }
            FontMetrics fm = StringUtil.getFontMetrics(f);
            w = fm.stringWidth(s);
            fs--;

        } while (maxWidth > 0 && w > maxWidth);
        return f;
    }


    @Override
    protected void draw(PaintContext ctx) {
        long now = System.currentTimeMillis();
        int charsToPaint = 0;

        if (effectMode == 1 || effectMode == 2) {
            // Clamped at 0 so that a startTime in the future reveals nothing.
            long elapsedTime = Math.max(0, now - startTime);
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    AnimatedLabel al = lines[i];
                    // Children follow this label's effect mode.
                    al.setEffectMode(effectMode);
                    // Example: lines of 10 and 4 characters with extraChars 5 need 24 ticks, which
                    // at 30 ms is 720 ms.
                    charsToPaint += al.getPlainText().length() + extraChars;
                }
            } else if (plainText != null) {
                charsToPaint = plainText.length();
            }
            int elapsedChars = (int) (elapsedTime / msPerChar);
            finished = elapsedChars >= charsToPaint;
            // Until the count is reached, only the elapsed number of characters is painted.
            if (!finished) charsToPaint = elapsedChars;
        } else {
            finished = true;
        }

        // Turn on anti-aliasing if needed.
        Boolean wasantialias = null;
        if (antialias) {
            // The previous hint is saved and restored below, so other elements painted on the same
            // Graphics keep their setting.
            wasantialias = new Boolean(AntialiasHints.isAntialiased(ctx.getGraphics()));
            AntialiasHints.setAntialiased(ctx.getGraphics(), antialias);
        }

        paintText(ctx, charsToPaint);

        // Restore antialias context.
        if (wasantialias != null) {
            AntialiasHints.setAntialiased(ctx.getGraphics(), wasantialias.booleanValue());
        }

        // Asks for another frame while the reveal is still running.
        if (!finished) ctx.markDirty();
    }


    private void propagateStyle() {
        if (lines != null) {
            // lines is checked again under the lock because layoutText may have replaced or
            // cleared it after the first check.
            synchronized (this) {
                // Make sure we still have our children set.
                if (lines != null) {
                    // Reset so that alignment 4 never uses a stale width while the children are
                    // restyled.
                    contentWidth = -1;
                    for (int i = 0; i < lines.length; i++) {
                        AnimatedLabel al = lines[i];
                        al.setFillColor(fillColor);
                        al.setActiveFillColor(activeFillColor);
                        al.setOutlineColor(outlineColor);
                        al.setActiveOutlineColor(activeOutlineColor);
                        al.setShadowed(shadowed);
                        al.setAntialias(antialias);
                        al.setAlignment(alignment);
                        if (contentWidth < al.getWidth()) {
                            contentWidth = al.getWidth();
                        }
                    }
                }
            }
        }
    }

    /**
     * charsToPaint limits how many characters are shown in modes 1 and 2; the other modes ignore
     * it.
     */
    protected void paintText(PaintContext ctx, int charsToPaint) {
        Shape clip = null;
        if (clipToBounds) {
            clip = ctx.getClip();
            // Intersects the current clip with this label's own rectangle; the original clip is
            // restored at the end.
            Area newClip = new Area(new Rectangle(getWidth(), getHeight()));
            if (clip != null) newClip.intersect(new Area(clip));
            ctx.setClip(newClip);
        }

        Graphics2D g = ctx.getGraphics();
        float o = ctx.getAlpha();

        synchronized (this) {
            if (lines != null) {
                // Starts the block of lines vertically centered within the label's height, below
                // the top padding.
                double lineY = padding + (getHeight() - preferredHeight) / 2;
                // This pass paints nothing: it only moves lineY down by part of a line height,
                // according to how far the previous line has run into its extra ticks, and the
                // painting loop below starts from the moved lineY.
                if (effectMode == 1 || effectMode == 2) {
                    // Apply the font animation to one line at a time.
                    int charOffset = 0;
                    double leftoverY = -1;
                    for (int i = 0; i < lines.length; i++) {
                        AnimatedLabel al = lines[i];
                        if (al == null || al.getPlainText() == null) continue;
                        if (leftoverY >= 0) {
                            // Now center.
                            lineY += (al.getHeight() / 2d - al.getHeight() * leftoverY / 2d);
                        }
                        String plainText = al.getPlainText();
                        // Example: with 12 characters to paint, an 8-character line and extraChars
                        // 5, the line gets min(12, 13) = 12 ticks, leaving (12 - 8) / 5 = 0.8 for
                        // the next line's shift.
                        int charsThisLine = Math.min(charsToPaint - charOffset, plainText.length() + extraChars);
                        charOffset += charsThisLine;
                        leftoverY = 0;
                        if (charsThisLine > plainText.length()) {
                            leftoverY = (double) (charsThisLine - plainText.length()) / extraChars;
                        }
                    }
                } else if (effectMode == 4) {
                    long elapsedTime = Math.max(0, System.currentTimeMillis() - startTime);
                    long totalCycleMillis = cycleMillis + pauseMillis;
                    long currentCycleMillis = elapsedTime % totalCycleMillis;
                    // Example: with cycleMillis and pauseMillis of 1000 and 3500 ms elapsed, the
                    // cycle is 2000 ms long, the position within it is 1500 ms, and the index is 1
                    // modulo the line count.
                    int index = (int) (elapsedTime / totalCycleMillis) % lines.length;
                    if (currentCycleMillis <= cycleMillis) {
                        // Just paint the current line.
                        lines[index].paintText(ctx, charsToPaint);
                    } else {
                        // For now, only support moving upwards.
                        AnimatedLabel lastLine = lines[index];
                        int h = lastLine.getHeight();
                        Shape lineClip = ctx.getClip();
                        Area newClip = new Area(new Rectangle(getWidth(), getHeight()));
                        if (lineClip != null) newClip.intersect(new Area(lineClip));
                        ctx.setClip(newClip);
                        // Goes from 0 to 1 over the slide, so the old line moves up by up to one
                        // full line height.
                        double nudge = (double) (currentCycleMillis - cycleMillis) / pauseMillis;
                        int nextIndex = (index + 1) % lines.length;
                        // Nudge old line up.
                        double offset = lineY - h * nudge;
                        g.translate(0, offset);
                        lines[index].paintText(ctx, charsToPaint);
                        // Paint next one below it.
                        g.translate(0, h);
                        lines[ nextIndex ].paintText( ctx, charsToPaint );
                        // Undoes both translations, so later painting uses the original origin.
                        g.translate(0, -offset - h);
                        ctx.setClip(lineClip);
                    }
                }

                if (effectMode != 4) {
                    int charOffset = 0;
                    double leftoverY = -1;
                    for (int i = 0; i < lines.length; i++) {
                        AnimatedLabel al = lines[i];
                        if (al == null || al.getPlainText() == null) continue;
                        int charsThisLine = al.getPlainText().length();
                        if (effectMode == 1 || effectMode == 2) {
                            // In the typing modes each line takes its share of the remaining
                            // budget, including its extra ticks.
                            charsThisLine = Math.min(charsToPaint - charOffset, charsThisLine + extraChars);
                            charOffset += charsThisLine;
                        }

                        // Each line's box is centered horizontally in this label.
                        double lineX = (getWidth() - al.getWidth()) / 2;
                        // Alignment 4 lines up all lines on the widest one.
                        if (alignment == 4 && contentWidth != -1) {
                            lineX = (getWidth() - contentWidth) / 2;
                        }
                        g.translate(lineX, lineY);
                        al.paintText( ctx, charsThisLine);
                        g.translate(-lineX, -lineY);
                        lineY += al.getHeight();

                        // Stops once the reveal budget is used up, so later lines are not painted
                        // yet.
                        if ((effectMode == 1 || effectMode == 2) && charOffset >= charsToPaint) {
                            break;
                        }
                    }
                }

                // Single line.
            } else if (plainText != null) {
                String s = plainText;
                if ((effectMode == 1 || effectMode == 2) && charsToPaint > -1) {
                    // Cuts the string to the revealed count; the count never goes past the
                    // string's length.
                    s = s.substring(0, Math.min(s.length(), charsToPaint));
                }
                double lineX = padding + (getWidth() - preferredWidth) / 2;
                double lineY = padding + (getHeight() - preferredHeight) / 2;

                FontMetrics fm = StringUtil.getFontMetrics(font);

                // Mode 2 forces centering even when alignment is not 1.
                if (alignment == 1 || effectMode == 2) {
                    // Use the parent's size when the parent exists,
                    // and we are conceptually a part of the parent object.
                    lineX = lineX + ((parentLabel != null ? parentLabel : this).getWidth() - fm.stringWidth(s)) / 2;
                } else if (alignment == 3) {
                    double w = fm.stringWidth(s);
                    // Right-aligns the text's right edge to the right edge of the parent or this
                    // label.
                    lineX = lineX + (parentLabel != null ? parentLabel : this).getWidth() - w;
                }

                if (verticalAlign == 1) {
                    lineY = lineY + ((parentLabel != null ? parentLabel : this).getHeight() / 2 - (fm.getHeight() - fm.getDescent()) / 2);
                }

                g.translate(lineX, lineY);

                g.setFont(font);
                // A shadowed label draws the shadow one pixel lower and skips the outline pass.
                if (shadowed) {
                    if (shadowColor != null) {
                        // Drop shadow text.
                        g.setColor(shadowColor);
                        g.drawString(s,
                                0,
                                (ascent + 1)
                        );
                    }
                } else {
                    Color outline = outlineColor;
                    if (activeOutlineColor != null && isAtPointer(ctx)) {
                        outline = activeOutlineColor;
                    }
                    if (outline != null) {
                        // Outlined text.
                        g.setColor(outline);
                        // Draws the string at every offset in a square of radius outlineWidth
                        // except the center: radius 2 gives 24 copies.
                        for (int i = -outlineWidth; i <= outlineWidth; i++) {
                            for (int j = -outlineWidth; j <= outlineWidth; j++) {
                                if ((i | j) == 0) continue;
                                // Corner offsets are fainter: at (1, 0) the alpha is o³/1.5, and
                                // at (2, 2) it is o³/5.5.
                                ctx.setAlpha(o * o * o / (1.5f + Math.abs(i) * Math.abs(j)));
                                g.drawString(s,
                                        i,
                                        (ascent + j)
                                );
                            }
                        }
                        // Restores the context alpha, so the fill is drawn at full strength.
                        ctx.setAlpha(o);
                    }
                }

                if (activeFillColor != null && isAtPointer(ctx)) {
                    g.setColor(activeFillColor);
                } else {
                    // The fill is drawn last, so it sits on top of the outline or shadow.
                    g.setColor(fillColor);
                }

                g.drawString(s,
                        0,
                        ascent
                );

                g.translate(-lineX, -lineY);
            }
        }

        // The clip is only restored when one existed; a null original leaves the label's own clip
        // in place.
        if (clipToBounds && clip != null) ctx.setClip(clip);
    }

    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public boolean hasLines() {
        return lines != null;
    }

    public String getPlainText() {
        return plainText;
    }

    @Override
    public void collectNodes(Set vector) {
        // Leaf.
    }

    public void setCycleMillis(int i) {
        cycleMillis = i;
    }

    public void setPauseMillis(int i) {
        pauseMillis = i;
    }


    public void setAlignment(int a) {
        alignment = a;
        propagateStyle();
    }

    public void setActiveFillColor(Color activeFill) {
        activeFillColor = activeFill;
        propagateStyle();
    }

    public void setActiveOutlineColor(Color activeOutline) {
        activeOutlineColor = activeOutline;
        propagateStyle();
    }
}
