import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The common state of a form item. An item sits at posX, posY inside its parent and is drawn at
 * the parent's origin plus that position. A list holds its children in items[0..itemCount); the
 * selectable ones are counted by selectIndex, and selection is the selectIndex of the chosen one.
 *
 * mode: 0 takes no keys, 1 leaves the keys to a child (or is closed), 2 handles the keys itself.
 * Keys: 1 up, 2 down, 4 left, 8 right, 16 fire.
 */
public class BaseItem
{
    String title;
    String text = "";
    String name = "";
    /** Put before every command string the item sends to its screen. */
    String prefix = "";
    int posX;
    int posY;
    int width;
    int height;
    BaseItem[] items;
    int itemCount;
    int maxItems = 20;
    int id;
    int selectIndex;
    int selectableCount;
    int selection;
    int mode;
    int style;
    int color;
    /** Colour of the frame drawn around a highlighted or framed item. */
    int borderColor = 0xC00000;
    /** Fill colour behind the item; -1 leaves the background as it is. */
    int bgColor = -1;
    /** Draws the frame whether or not the item is highlighted. */
    boolean framed;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    byte align;
    int anchor;
    int spacing;
    int unit = 4;
    int gap = 2;
    int lineHeight = font.getHeight();
    byte opacity;
    boolean showArrow;
    boolean highlighted;
    private boolean selectable;
    private boolean enabled = true;
    Listener listener;

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public final boolean isSelectable()
    {
        return selectable && enabled;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setItems(String items)
    {
        setText(items);
    }

    public void setAlign(int align)
    {
        this.align = (byte) align;
    }

    public final void setAnchor(int anchor)
    {
        this.anchor = anchor;
    }

    public final void setArrowVisible(boolean showArrow)
    {
        this.showArrow = showArrow;
    }

    public final void setColor(int color)
    {
        this.color = color;
    }

    public final void setBorderColor(int borderColor)
    {
        this.borderColor = borderColor;
    }

    public final void setFont(Font font)
    {
        this.font = font;
    }

    public final void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    public final void setSpacing(int spacing)
    {
        this.spacing = spacing;
    }

    public final void setStyle(int style)
    {
        this.style = style;
    }

    public final void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * The item is handed the keys by its list, which becomes its listener.
     */
    protected void setListener(Listener listener)
    {
        this.listener = listener;
        setMode(2);
    }

    /**
     * Fire on an item that holds the keys: it gives them back to its listener and closes.
     */
    protected void selectItem()
    {
        if(listener != null)
        {
            listener.onCommand(2);
        }
        dismiss();
    }

    public final void dismiss()
    {
        setMode(1);
    }

    /**
     * Returns the array index of the child whose selectIndex is the given one, or -1.
     */
    public final int findSelectable(int index)
    {
        for(int i = 0; i < itemCount; i++)
        {
            if(items[i].isSelectable() && items[i].selectIndex == index)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Highlights the selected child and no other.
     */
    public final void activate()
    {
        for(int i = 0; i < itemCount; i++)
        {
            items[i].setHighlighted(items[i].isSelectable() && items[i].selectIndex == selection);
        }
    }

    /**
     * Up and left move the selection back, down and right forward; it stops at the ends.
     */
    public final void processKey(int key)
    {
        switch(key)
        {
        case 1:
        case 4:
            if(selection > 0)
            {
                selection--;
            }
            break;

        case 2:
        case 8:
            if(selection < selectableCount - 1)
            {
                selection++;
            }
            break;

        case 16:
            selectItem();
            break;

        default:
            break;
        }
    }

    public void setCommand(int key)
    {
        processKey(key);
    }

    public void update()
    {
        activate();
    }

    /**
     * Lays the children out again after their texts changed.
     */
    public void layout()
    {
        for(int i = 0; i < itemCount; i++)
        {
            items[i].layout();
        }
    }

    protected void paintBackground(Graphics g, int x, int y)
    {
        if(bgColor != -1)
        {
            g.setColor(bgColor);
            g.fillRect(posX + x, posY + y, width, height);
        }
        g.setColor(color);
    }

    protected void paintOverlay(Graphics g, int x, int y)
    {
        if(framed || highlighted)
        {
            g.setColor(borderColor);
            g.drawRect(posX + x, posY + y, width - 1, height - 1);
        }
    }

    public void drawFrame(Graphics g, int x, int y)
    {
        paintBackground(g, x, y);
        for(int i = 0; i < itemCount; i++)
        {
            items[i].drawFrame(g, posX + x, posY + y);
        }
        paintOverlay(g, x, y);
    }
}
