import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Factory class that constructs UI components from {@link ProtocolMessage}
 * descriptions. Each factory method inspects the message payload, determines
 * the component type, configures its appearance and behavior, and returns
 * the newly created elements.
 * <p>
 * The class also registers named {@link Binder} instances in the
 * {@link BinderRegistry}; {@link #attachTo(GraphElement, String, String)}
 * uses them to attach behavior to created components.
 * </p>
 *
 * @see Binder
 * @see GraphCanvas
 * @see GraphElement
 */
public class ComponentBuilder {
    /** Shared empty string array returned when a message contains no strings. */
    private static final String[] EMPTY_STRINGS = new String[0];

    /** Shared empty byte array returned when a message contains no bytes. */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Static initializer that registers all built-in binders
     * in the {@link BinderRegistry}.
     */
    static {
        registerBinders();
    }

    /**
     * Creates the set of components described by the given message, using
     * the name stored in the message itself ({@code null} if it is empty).
     *
     * @param msg         the protocol message describing the components to create
     * @param icon        an icon for a layer panel, or {@code null}
     * @param offsetX     horizontal offset applied to the label when a layer panel is added
     * @param fontSize    default font size of the created component
     * @param extra       additional value passed on to the component factory
     * @param canvas      the canvas on which the components will be placed
     * @param defaultX    default horizontal anchor of the label and the layer panel
     * @param radioGroups registry of radio groups keyed by group name
     * @return an array of three elements: the primary {@link GraphElement},
     *         the {@link AnimatedLabel} (or the primary element if the label is
     *         suppressed), and an optional {@link LayerPanel} (or {@code null})
     * @see #createComponentsNamed(String, ProtocolMessage, Icon, int, int, int, GraphCanvas, int, Hashtable, boolean)
     */
    public static GraphElement[] createComponents(ProtocolMessage msg, Icon icon, int offsetX, int fontSize, int extra, GraphCanvas canvas, int defaultX, Hashtable radioGroups) {
        String key = msg.getString(eQ.a(12218));
        final String name = "".equals(key) ? null : key;
        return createComponentsNamed(name,msg,icon,offsetX,fontSize,extra, canvas,defaultX,radioGroups,false);
    }

    /**
     * Creates the set of components described by the given message with an
     * explicit base name. It reads the message fields (position, size, flags,
     * values, attributes, label text), creates and configures the matching
     * {@link GraphElement}, optionally creates a companion {@link AnimatedLabel},
     * and optionally creates a {@link LayerPanel}.
     *
     * @param key         the component's name, or {@code null}
     * @param msg         the protocol message describing the components to create
     * @param icon        an icon for a layer panel, or {@code null}
     * @param offsetX     horizontal offset applied to the label when a layer panel is added
     * @param fontSize    default font size of the created component
     * @param extra       additional value passed on to the component factory
     * @param canvas      the canvas on which the components will be placed
     * @param defaultX    default horizontal anchor of the label and the layer panel
     * @param radioGroups registry of radio groups keyed by group name
     * @param autoCenter  when {@code true}, the label flag is ignored and a label is created
     * @return an array of three elements: the primary {@link GraphElement},
     *         the {@link AnimatedLabel} (or the primary element if the label is
     *         suppressed), and an optional {@link LayerPanel} (or {@code null})
     */
    public static GraphElement[] createComponentsNamed(String key, ProtocolMessage msg, Icon icon, int offsetX, int fontSize, int extra, GraphCanvas canvas, int defaultX, Hashtable radioGroups, boolean autoCenter) {
        if (!msg.has(eQ.a(69060))) {
            throw new RuntimeException(eQ.a(69072));
        }
        // determine position and size
        Point position = readPoint(msg.getChild(eQ.a(69093)));
        Dimension size = readDimension(msg.getChild(eQ.a(10542)));

        byte type = msg.getByte(eQ.a(-958));
        // text values
        String[] val = toStringArray(msg.getVector(eQ.a(-16497)));
        byte[] fl = toSortedBytes(msg.getVector(eQ.a(-1112)));
        Hashtable keyValues = readAttributes(msg.getChild(eQ.a(-16790)));
        // label text
        String text = msg.getString(eQ.a(-21724));
        // label font size
        short labelFontSize = (short) msg.getChild(eQ.a(69102)).getInt(eQ.a(11752));

        GraphElement lp = null;
        int lineDist = keyValues.containsKey(eQ.a(69117)) ? Integer.parseInt(keyValues.get(eQ.a(69117)).toString().trim()) : 2;

        // determine label (meaning caption)
        boolean showLabel = !autoCenter && hasFlag(fl,msg,eQ.a(-1112),eQ.a(69138),false);

        // check whether a layer is required
        boolean addLayer = !showLabel && Arrays.binarySearch(fl,msg.getConstant(eQ.a(-1112),eQ.a(69144)).byteValue())>=0;
        if (icon!=null&&addLayer) {
            lp = new LayerPanel(position.y - 1, icon, null, null, null);
            // check whether an alternative x position for the layer was given
            Object xObj = keyValues.get(eQ.a(69160));
            if (xObj != null) 
                defaultX = Integer.parseInt(xObj.toString().trim()) + position.x;
        }
        AnimatedLabel lbl = showLabel ? null : createLabel(msg, defaultX, position, size, fl, text, labelFontSize, addLayer ? offsetX : 0, keyValues, lineDist);

        GraphElement comp= createComponent(key,position, size,type, val, fl, keyValues, msg, fontSize, extra,canvas,radioGroups);

        if (lp!=null) {
            int y=position.y;
            if (Arrays.binarySearch(fl,msg.getConstant(eQ.a(-1112),eQ.a(68991)).byteValue())>-1)
                // 'top' alignment is required; without a caption the layer takes its slot
                y-=(lbl!=null?lbl:lp).getHeight()+lineDist;
            else
            if (Arrays.binarySearch(fl,msg.getConstant(eQ.a(-1112),eQ.a(69027)).byteValue())>-1)
                // 'bottom' alignment is required
                y+=size.height+lineDist;
            else
                // 'center' alignment is required
                y+=(size.height-lp.getHeight())/2;
            lp.addEffect(centerAtSize(defaultX,y, lp.getWidth(),lp.getHeight()));
        }

        return new GraphElement[] { showLabel ? null : comp,showLabel ? comp : lbl,lp };
    }

    /**
     * Checks whether the flags byte array contains the given flag.
     *
     * @param flags      the sorted byte array of active flags
     * @param msg        the protocol message containing the flag constants
     * @param group      the constant group key
     * @param constant   the constant key identifying the flag
     * @param defaultVal the value to return if the flag lookup fails
     * @return {@code true} if the flag is present, {@code defaultVal} if the lookup fails
     */
    private static boolean hasFlag(byte[] flags, ProtocolMessage msg, String group, String constant, boolean defaultVal) {
        try {
            return Arrays.binarySearch(flags, msg.getConstant(group, constant).byteValue()) >= 0;
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Creates a companion {@link AnimatedLabel} for a component. The label is
     * positioned above, to the right of, below, or beside the component
     * depending on the flag bytes. An explicit x-shift can be given as an
     * attribute.
     *
     * @param msg       the protocol message containing the flag constants
     * @param defaultX  default horizontal anchor position
     * @param position  the component's top-left corner coordinates
     * @param size      the component's width and height
     * @param flags     byte array carrying placement and formatting flags
     * @param text      the label text to display
     * @param fontSize  the label font size
     * @param offset    horizontal offset applied to the label
     * @param keyValues component attributes
     * @param spacing   vertical spacing between the component and its label
     * @return the newly created {@link AnimatedLabel}, or {@code null} if
     *         {@code text} is {@code null}
     */
    private static AnimatedLabel createLabel(ProtocolMessage msg, int defaultX, Point position, Dimension size, byte[] flags, String text, short fontSize, int offset, Hashtable keyValues, int spacing) {
        if (text==null)
            return null;
        Color textColor = Color.black;
        if (keyValues.containsKey(eQ.a(68982))) {
            int col = Integer.parseInt(keyValues.get(eQ.a(68982)).toString(),16);
            textColor = new Color(col);
        }
        AnimatedLabel lbl = new AnimatedLabel(position.y - 2,
                    text, fontSize, readFontStyle(msg, flags), textColor);
        Tween c;
        if (Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(68991)).byteValue())>-1)
            // 'top' alignment is required
            c = centerAtSize(offset > 0 ? defaultX + offset: position.x+ offset,position.y - lbl.getHeight() - spacing,
                lbl.getWidth(), lbl.getHeight());
        else
        if (Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(69008)).byteValue())>-1)
            // 'right' alignment is required
            c = centerAtSize(position.x + size.width,position.y + (size.height -
                    lbl.getHeight()) / 2,
                lbl.getWidth(), lbl.getHeight());
        else
        if (Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(69027)).byteValue())>-1)
            // 'bottom' alignment is required
            c = centerAtSize(offset > 0 ? defaultX + offset: position.x+ offset, position.y + size.height + spacing,
                lbl.getWidth(), lbl.getHeight());
        else
            // 'center' alignment is required
            c = centerAtSize(defaultX + offset,position.y + (size.height -
                    lbl.getHeight()) / 2,
                lbl.getWidth(), lbl.getHeight());

        Object shiftXObj = keyValues.get(eQ.a(69047));
        if (shiftXObj != null) {
            int shiftX = Integer.parseInt(shiftXObj.toString().trim());
            c.x = position.x + shiftX + lbl.getWidth() / 2;
        }
        lbl.addEffect(c);
        return lbl;
    }

    /**
     * Computes the center point of a component given its top-left
     * position and dimensions.
     *
     * @param pos  the top-left corner of the component
     * @param size the width and height of the component
     * @return a {@link Tween} located at the component's center
     */
    public static Tween centerOf(Point pos, Dimension size) {
        return centerAtSize(pos.x, pos.y, size.width, size.height);
    }

    /**
     * Computes the center point given an anchor coordinate and size.
     *
     * @param x     the left edge x coordinate
     * @param y     the top edge y coordinate
     * @param width the width of the component
     * @param height the height of the component
     * @return a {@link Tween} located at {@code (x + width/2, y + height/2)}
     */
    public static Tween centerAtSize(int x, int y, int width, int height) {
        return new Tween(x + width / 2, y + height / 2);
    }

    /**
     * Reads the two font style flags from the given byte array and returns
     * a style combining {@link Font#BOLD} and {@link Font#ITALIC} as applicable.
     *
     * @param msg   the protocol message containing the flag constants
     * @param flags the byte array carrying the font style flags
     * @return the font style of the label
     */
    private static int readFontStyle(ProtocolMessage msg, byte[] flags) {
        int p=0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]==msg.getConstant(eQ.a(-1112),eQ.a(68960)).byteValue())
                p|=Font.BOLD;
            else 
            if (flags[i]==msg.getConstant(eQ.a(-1112),eQ.a(68970)).byteValue())
                p|=Font.ITALIC;
        }
        return p;

    }

    /**
     * Registers the built-in {@link Binder} implementations in the
     * {@link BinderRegistry}.
     */
    private static void registerBinders() {
        BinderRegistry.register(eQ.a(68560),new LabelBuilder());
        BinderRegistry.register(eQ.a(68587),new PropertyEditorDialog());
        BinderRegistry.register(eQ.a(68616),new CheckBoxBuilder());
        BinderRegistry.register(eQ.a(68641),new ValueSyncBehavior());
        BinderRegistry.register(eQ.a(68668),new AutoCompleteListener());
        BinderRegistry.register(eQ.a(68691),new ControlBinder());
        BinderRegistry.register(eQ.a(68717),new RegexSelectionBehavior());
        BinderRegistry.register(eQ.a(68744),new SpacerBuilder());
        BinderRegistry.register(eQ.a(68781),new LabelPositioner());
    }

    /**
     * Creates a single {@link GraphElement} based on the message type and
     * configuration flags. Supports editor fields, embedded views, text panes,
     * layers, checkboxes, buttons, list boxes, chip input fields, labels,
     * framed labels, gauges, editor toolbars and placeholder components.
     * The element is centered on the given position unless it is a side pane.
     *
     * @param key             the component's name
     * @param position        the component's top-left corner coordinates
     * @param size            the component's width and height
     * @param type            the control type code from the message
     * @param vals            the array of text values from the message
     * @param flags           the byte array carrying formatting and behavior flags
     * @param keyValues       the component's attributes
     * @param msg             the protocol message containing the type and flag constants
     * @param fontSize        the default font size if not overridden by attributes
     * @param extra           additional value, not used here
     * @param canvas          the canvas on which the component will be placed
     * @param radioGroups registry of radio groups keyed by group name
     * @return the created {@link GraphElement}
     */
    private static GraphElement createComponent(
        String key, Point position, Dimension size, byte type, String[] vals,
            byte[] flags, Hashtable keyValues, ProtocolMessage msg, int fontSize, int extra, GraphCanvas canvas, Hashtable radioGroups) {
        Session session = canvas.getHost();
        int y = position.y;
        int width = size.width;
        int height = size.height;

        // font size
        fontSize = keyValues.containsKey(eQ.a(-1654)) ?
                Integer.parseInt(keyValues.get(eQ.a(-1654)).toString().trim()) : fontSize;
        // whether the component is centered on its position
        boolean center = true;
        boolean useBackground = Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(-1095)).byteValue())<0;
        boolean noBorder = Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(-1066)).byteValue())>=0;
        boolean decorativeBorder = Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(-1057)).byteValue())>=0;
        boolean autoComplete = Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(-1039)).byteValue())>=0;

        GraphElement comp;
        ScrollableTextPane tp;
        Color bgColor = keyValues.containsKey(eQ.a(-1016)) ?
                new Color(Integer.parseInt(keyValues.get(eQ.a(-1016)).toString(), 16)) :
                        new Color(253, 255, 215);

        Color fgColor = keyValues.containsKey(eQ.a(-1008)) ?
                new Color(Integer.parseInt(keyValues.get(eQ.a(-1008)).toString(), 16)) : null;
        Color highlightColor = keyValues.containsKey(eQ.a(-1000)) ?
                new Color(Integer.parseInt(keyValues.get(eQ.a(-1000)).toString(), 16)) : null;
        Integer maxlength = keyValues.containsKey(eQ.a(-992)) ?
                new Integer(Integer.parseInt(keyValues.get(eQ.a(-992)).toString())) : null;

        boolean autoCenter = hasFlag( flags,msg,eQ.a(-1112),eQ.a(-981),false);
        if (!autoCenter) autoCenter=keyValues.containsKey(eQ.a(-981));
        if (!autoCenter) autoCenter=hasFlag( flags,msg,eQ.a(-1112),eQ.a(-1039),false);
        boolean shortform = Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(-968)).byteValue())>-1;

        if (type==msg.getConstant(eQ.a(-958),eQ.a(-941)).byteValue()) {
            // an editor field
            if (StringUtil.isEmpty(key))
                key=eQ.a(-931)+System.currentTimeMillis();

            boolean password = Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(-927)).byteValue())>-1;
            // next, check whether the text editor shall be multilined
            boolean multiline = Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(-913)).byteValue())>-1;
            // next, check whether the text editor shall have scrollbars
            boolean scrollbars   = Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(-904)).byteValue())>-1;

            TextEditor t = canvas.addControl(y, key,
                    vals.length > 0 && vals[0] != null ? vals[0] : "", fontSize, size.width, size.height,
                    new Tween(position.x, position.y), false, multiline, scrollbars,true);

            if (password)
                t.setMaskChar('*');
            if (Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(-893)).byteValue())>-1)
                t.setAlignmentX(Component.RIGHT_ALIGNMENT);
            else
            if (Arrays.binarySearch(flags,msg.getConstant(eQ.a(-1112),eQ.a(-878)).byteValue())>-1)
                t.setAlignmentX(Component.LEFT_ALIGNMENT);
            
            t.setForeground(Color.black);
            if (fgColor != null)
                t.setForeground(fgColor);

            if (keyValues.containsKey(eQ.a(-864)))
                t.setPlaceholder(keyValues.get(eQ.a(-864)).toString());

            comp = canvas.findItem(key);
            EmbeddedComponent ec = (EmbeddedComponent) comp;
            ec.setBordered(true);
            if (useBackground) {
                ec.setColors(Color.white, bgColor, new Color(133, 150, 174));
            }
            else {
                ec.setColors(Color.white, null, new Color(133, 150, 174));
            }
        }
        else
        if (type==msg.getConstant(eQ.a(-958),eQ.a(-18011)).byteValue()) {
            // an embedded view control
            EmbeddedView view = new EmbeddedView(y, session, key, width, height);
            view.setActive(true);
            view.getControl().fontSize = fontSize;
            if (vals.length > 0 && vals[0] != null)
                view.setText(vals[0]);
            if (fgColor != null)
                view.setTextColor(fgColor);
            if (maxlength != null)
                view.setMaxLength(maxlength.intValue());
            if (highlightColor!=null)
                view.setHighlightColor(highlightColor);
            else
                view.setHighlightColor(Color.red);
            if (decorativeBorder)
                view.getControl().setBorderVisible(false);

            if (height==-1) {
                // a side pane, placed at its position instead of being centered
                center = false;
                view.addEffect(new Tween(position.x, position.y));
                view.setAnchor(Alignment.TOP_LEFT);
                view.setAutoHeight(true);
            }
            comp=view;
        } else
        if (type==msg.getConstant(eQ.a(-958),eQ.a(-857)).byteValue()) {
            // a text pane
            tp = new ScrollableTextPane("", canvas);
            comp = new EmbeddedComponent(y, canvas, key, width, height, tp);
            if (vals.length > 0 && vals[0] != null)
                tp.setText(vals[0]);
            tp.setForeground(Color.black);
            tp.setFont(FontFactory.getFont(false,false,fontSize));
            if (fgColor != null)
                tp.setForeground(fgColor);
        } else
        if (type==msg.getConstant(eQ.a(-958),eQ.a(-848)).byteValue()) {
            // a layer panel with up to two icons
            Icon fixedElements;
            if (vals.length > 0 && vals[0] != null) {
                fixedElements = createLayer(vals[0], session, canvas);
            }
            else
                fixedElements =
                        createLayer(eQ.a(16), session, canvas);
            Icon sprites;
            if (vals.length > 1 && vals[1] != null) {
                sprites = createLayer(vals[1], session, canvas);
            }
            else
                sprites = null;
            comp = new LayerPanel(y, fixedElements, sprites, null, null);
        } else
        if (type==msg.getConstant(eQ.a(-958),eQ.a(-842)).byteValue()) {
            // a checkbox
            Color borderColor=Color.white;
            Color background=Color.black;
            Color focusColor =Color.black;
            Color textColor=Color.black;
            Checkable chk = new Checkable(session,"",borderColor,background,focusColor,textColor);
            chk.highlighted=false;
            chk.setHoverColors(null,null);
            chk.setBorderVisible(false);
            comp = new EmbeddedComponent(y, canvas, key, width, height, chk);
            chk.initialize();

            boolean state=vals.length>0&&vals[0].equals(eQ.a(4120));
            String name=(String) keyValues.get(eQ.a(-833));

            String imageOn=name==null?eQ.a(-823):(name + eQ.a(-800));
            String imageOff=name==null?eQ.a(-793):(name + eQ.a(-770));
            if (name!=null) {
                chk.setImage(imageOn, name+eQ.a(-763));
                chk.setImage(imageOff, name+eQ.a(-750));
            }
            Binding item = new Binding(chk,imageOn,imageOff,eQ.a(4120),eQ.a(1993),state);
            String grp=keyValues.containsKey(eQ.a(-737)) ? keyValues.get(eQ.a(-737)).toString() : null;
            if (grp!=null) {
                RadioGroup ctrl;
                if (!radioGroups.containsKey(grp))
                    radioGroups.put(grp, ctrl = new RadioGroup());
                else
                    ctrl = (RadioGroup) radioGroups.get(grp);
                ctrl.addItem(item);
            }
            
            chk.setToggle(true);
            chk.setActionListener(new ActionForwarder(comp));
            chk.setCanvas(canvas);
        } else
        if (type==msg.getConstant(eQ.a(-958),eQ.a(-729)).byteValue()) {
            // buttons
            int prio = Integer.parseInt(vals[0].trim());

            String[] actions;
            String[] texts;
            if (shortform) {
                int n=(vals.length-1)/2;
                actions = new String[n];
                texts = new String[n];
                for (int i = 0; i < n; i++) {
                    String s=vals[(i<<1)+1];
                    actions[i] = s!=null&&s.length()>=1&&!eQ.a(16).equals(s) ? s : null;
                    texts[i] = vals[(i<<1)+2];
                }
            }
            else {
                actions = null;
                texts = new String[vals.length - 1];
                for (int i = 1; i < vals.length; i++)
                    texts[i - 1] = vals[i];
            }
            
            Button btn = new Button(key, y, prio, texts, actions, session);
            btn.setSize(width, height);
            btn.setFontSize(fontSize);
            btn.setAutoCenter(autoCenter);
            btn.setBackgroundColor(bgColor);
            comp = btn;
        } else
        if (type==msg.getConstant(eQ.a(-958),eQ.a(-714)).byteValue()) {
            // listboxes
            String select = vals.length == 0 || vals[0] == null ? "" : vals[0];
            String noneOption = vals.length > 1 ? vals[1] : null;
            String[] entries = vals.length>2 ? new String[vals.length - 2] : new String[0];
            for (int i = 2; i < vals.length; i++)
                entries[i - 2] = vals[i];

            ListBox lb = new ListBox(y, key, canvas);
            lb.setNoneOption(noneOption);
            lb.setSelection(select);
            lb.setEntries(entries);
            lb.setFontSize(fontSize);
            lb.setSize(width, height);
            if (useBackground)
                lb.setActiveBackground(bgColor);
            if (fgColor != null)
                lb.setTextColor(fgColor);
            comp = lb;
        } else
        if (type==msg.getConstant(eQ.a(-958),eQ.a(-700)).byteValue()) {
            String select= "";
            if (vals.length > 0&&vals[0]!=null)
                select=vals[0];

            ChipInputField cib= new ChipInputField(y, key, canvas, session);
            cib.setHint(select);
            for (int i = 1; vals.length>i+1; i+=2)
                cib.addItem(vals[i],vals[i+1]);

            if (useBackground)
                cib.setActiveColor(bgColor);
            if (fgColor != null)
                cib.setEditorForeground(fgColor);
            Object prefix = keyValues.get(eQ.a(-682));
            if (prefix!=null)
                cib.setPrefix(prefix.toString());

            if (keyValues.containsKey(eQ.a(-864)))
                cib.getTextField().setPlaceholder(keyValues.get(eQ.a(-864)).toString());
            cib.setInline(autoComplete);
            cib.setFontSize(fontSize);
            cib.setSize(width, height);
            comp=cib;
        } else
        if (type==msg.getConstant(eQ.a(-958),eQ.a(-671)).byteValue()) {
            comp=new AnimatedLabel(0,"",1,0);
        } else
        if (type==msg.getConstant(eQ.a(-958),eQ.a(-28295)).byteValue()) {
            // a framed text label with two optional images
            String text = vals.length>0 ? vals[0] : null;
            String val = vals.length>1 ? vals[1] : null;
            String normal = vals.length>2 ? vals[2] : null;
            String over = normal!=null&&vals.length>3 ? vals[3] : null;
            FramedTextLabel label= new FramedTextLabel(y,
                    key,
                    normal==null?eQ.a(6350):(normal.startsWith(eQ.a(16)) ? null : normal),
                    over==null?eQ.a(6363):(over.startsWith(eQ.a(16)) ? null : over),
                    height,2,text,fontSize,
                    Color.white,
                    Color.black,val);
            label.setSize(width,height);
            if (fgColor != null)
                label.setTextColor(fgColor);
            if (maxlength != null)
                label.setMaxLength(maxlength.intValue());
            comp=label;
        } else
        if (type==msg.getConstant(eQ.a(-958),eQ.a(-665)).byteValue()) {
            // its a gauge
            String domain = vals[0];
            String message = vals[1];
            float current = Integer.parseInt(vals[2],16)/255f;
            Gauge g = new Gauge(y, key, domain, message, current, session,4);
            g.setSize(width, height);
            g.setFramed(!noBorder);
            if (keyValues.containsKey(eQ.a(-658)))
                g.setAlpha(Integer.parseInt(keyValues.get(eQ.a(-658)).toString().trim()));
            else
                g.setAlpha(134);
            // in case a foreground color has been declared, set this to the gauge
            if (fgColor != null)
                g.setTextColor(fgColor);
            comp = g;
        } else 
        if (matchesType(msg,eQ.a(-958),eQ.a(-646),type)) {
            // editor toolbar, created hidden
            EditorToolbar e = new EditorToolbar(y, key, session);
            e.applyVisible(false);
            if (width>0)
                e.setPreferredWidth(width);
            comp=e;
        } else {
            // any other type: a placeholder in a random color
            comp = new PlaceholderComponent(y, key, new Color((int) (Math.random() * 0xFFFFFF)), size.width, size.height);
        }

        if (center)
            comp.addEffect(centerOf(position, size));
        return comp;
    }

    private static boolean matchesType(ProtocolMessage msg, String group, String constant, byte type) {
        try {
            return type==msg.getConstant(group, constant).byteValue();
        } catch (Exception e) {
            return false;
        }
    }

    public static void attachTo(GraphElement comp, String controlType, String key) {
        try {
            BinderRegistry.lookup(controlType).bind(comp, key);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static byte[] toSortedBytes(Vector vec) {
        if (vec==null||vec.size()==0)
            return EMPTY_BYTES;
        byte bytes[] = new byte[vec.size()];
        for (int i = 0; i < vec.size(); i++)
            bytes[i] = ((Number) vec.elementAt(i)).byteValue();
        Arrays.sort(bytes);
        return bytes;
    }

    public static Hashtable readAttributes(ProtocolMessage msg) {
        Hashtable p = new Hashtable();
        Vector v=msg.getChild(eQ.a(18330)).getVector(eQ.a(12243));
        if (v==null)
            return p;

        for (int i=0;i<v.size();i++) {
            ProtocolMessage attribute = (ProtocolMessage) v.elementAt(i);
            p.put(attribute.getString(eQ.a(12260)),
                    attribute.getString(eQ.a(11541)));
        }
        return p;
    }

    private static String[] toStringArray(Vector vec) {
        if (vec == null || vec.size() == 0)
            return EMPTY_STRINGS;
        String[] vals = new String[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            vals[i]=String.valueOf(vec.elementAt(i));
        }
        return vals;
    }

    /**
     * Reads a {@link Dimension} from the given message.
     *
     * @param msg the protocol message containing width and height fields
     * @return a new {@link Dimension}
     */
    private static Dimension readDimension(ProtocolMessage msg) {
        short width = msg.getShort(eQ.a(2303));
        short height = msg.getShort(eQ.a(2309));
        return new Dimension(width, height);
    }

    /**
     * Reads a {@link Point} from the given message.
     *
     * @param msg the protocol message containing the x and y fields
     * @return a new {@link Point}
     */
    private static Point readPoint(ProtocolMessage msg) {
        short x = msg.getShort(eQ.a(-1122));
        short y = msg.getShort(eQ.a(-1117));
        return new Point(x, y);
    }

    /**
     * Reads the attribute table from the attribute sub-message of the given
     * message.
     *
     * @param msg the protocol message containing an attribute sub-message
     * @return the attribute table
     */
    public static Hashtable readElementAttributes(ProtocolMessage msg) {
        return readAttributes(msg.getChild(eQ.a(-16790)));
    }

    /**
     * Obtains an {@link Icon} layer from the given session.
     *
     * @param name    the resource name
     * @param session the session providing access to resources
     * @param canvas  the canvas context
     * @return the loaded icon
     */
    private static Icon createLayer(String name, Session session, GraphCanvas canvas) {
        return session.loadIcon(name, canvas);
    }

    /**
     * An {@link ActionListener} that forwards action events to a
     * {@link GraphElement} by repainting it.
     */
    private static class ActionForwarder implements ActionListener {
        /** The graph element to repaint when an action is received. */
        final GraphElement component;

        /**
         * Constructs an action forwarder for the given graph element.
         *
         * @param component the graph element to forward actions to
         */
        private ActionForwarder(GraphElement component) {
            super();
            this.component = component;
        }

        /**
         * Repaints the associated graph element when an action is received.
         *
         * @param e the action event
         */
        public void actionPerformed(ActionEvent e) {
            if (component!=null)
                component.repaintCanvas();
        }
    }
}
