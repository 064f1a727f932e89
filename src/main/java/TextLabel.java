import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A single line of text in a box, drawn in the colour the Graphics holds. The anchor places it
 * in the box: HCENTER or RIGHT move it across, BOTTOM puts it on the bottom edge and TOP centres
 * it in the height; 0 means TOP | LEFT.
 */
public final class TextLabel
{
    private String text;
    private int x;
    private int y;
    private int width;
    private int height;
    private int anchor;
    private boolean visible;
    /** 0 hides the label; any other level draws it. */
    private int opacity = 255;

    public TextLabel(String text, int x, int y, int width, int height)
    {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setText(String text)
    {
        this.text = text;
    }

    public final void setAnchor(int anchor)
    {
        this.anchor = anchor;
    }

    public final void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public final void setOpacityLevel(int opacity)
    {
        this.opacity = opacity;
    }

    public final void paint(Graphics g, int offsetX, int offsetY)
    {
        if(!visible || opacity == 0)
        {
            return;
        }
        int a = anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor;
        int tx = x + offsetX;
        int ty = y + offsetY;
        if((a & Graphics.HCENTER) != 0)
        {
            tx += width / 2;
        } else
        if((a & Graphics.RIGHT) != 0)
        {
            tx += width;
        }
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        if((a & Graphics.BOTTOM) != 0)
        {
            ty += height;
        } else
        if((a & Graphics.TOP) != 0)
        {
            ty += (height - font.getHeight()) / 2;
        }
        g.setFont(font);
        g.drawString(text, tx, ty, a);
    }
}
