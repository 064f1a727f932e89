import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text in a box, wrapped to the box width. As a selectable list entry it is a button: when its
 * list hands it the keys, it sends its command to the screen and gives the keys back.
 */
public final class TextItem extends BaseItem
{
    private DialogScreen manager;
    /** Sent as prefix + command to the screen when the item is fired; null sends nothing. */
    String command;
    private String[] lines;

    public TextItem(String text, int x, int y, int width, int height)
    {
        this.title = text;
        this.text = text;
        posX = x;
        posY = y;
        this.width = width;
        this.height = height;
        setEnabled(true);
        setSelectable(true);
    }

    public final void setManager(DialogScreen manager)
    {
        this.manager = manager;
    }

    public final void setText(String text)
    {
        super.setText(text);
        layout();
    }

    protected final void setListener(Listener listener)
    {
        this.listener = listener;
        selectItem();
    }

    protected final void selectItem()
    {
        if(command != null)
        {
            manager.handleCommand(prefix + command);
        }
        super.selectItem();
    }

    /**
     * Breaks the text into lines that fit the width, at spaces where a line has one.
     */
    public final void layout()
    {
        Vector v = new Vector();
        int start = 0;
        while(start < text.length())
        {
            int end = start;
            int space = -1;
            while(end < text.length() && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end - start + 1) <= width - 2 * gap)
            {
                if(text.charAt(end) == ' ')
                {
                    space = end;
                }
                end++;
            }
            if(end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != ' ' && space > start)
            {
                end = space;
            }
            if(end == start && text.charAt(end) != '\n')
            {
                end++;
            }
            v.addElement(text.substring(start, end));
            start = end;
            if(start < text.length() && (text.charAt(start) == '\n' || text.charAt(start) == ' '))
            {
                start++;
            }
        }
        lines = new String[v.size()];
        v.copyInto(lines);
    }

    /**
     * The lines are centred in the height; align 0 puts them on the left, 1 in the middle, 2 on
     * the right.
     */
    public final void drawFrame(Graphics g, int x, int y)
    {
        if(lines == null)
        {
            layout();
        }
        super.paintBackground(g, x, y);
        g.setFont(font);
        int h = lines.length * (font.getHeight() + spacing) - spacing;
        int ty = posY + y + (height - h) / 2;
        for(int i = 0; i < lines.length; i++)
        {
            int tx = posX + x + gap;
            if(align == 1)
            {
                tx = posX + x + (width - font.stringWidth(lines[i])) / 2;
            } else
            if(align == 2)
            {
                tx = (posX + x + width) - gap - font.stringWidth(lines[i]);
            }
            g.drawString(lines[i], tx, ty, Graphics.TOP | Graphics.LEFT);
            ty += font.getHeight() + spacing;
        }
        super.paintOverlay(g, x, y);
    }
}
