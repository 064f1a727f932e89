/*
 * A drop-down choice control: it splits a comma-terminated string into TextItems, each given the
 * box's own arrow, alignment, colour, font, spacing and anchor. Drawing shows the selected option,
 * and in mode 2 all options, listed either to the right of the box or below it, and moved up when
 * they would pass the parent list's height. Picking an option sends prefix plus its title to the
 * DialogScreen manager, reports command 2 to the listener and closes the box, so setManager and
 * setListener must both be called before a selection.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class ChoiceBox extends BaseItem implements Listener
{
    private ItemList parent;
    private DialogScreen manager;
    /**
     * Width set aside on the right for the arrow; each option is this much narrower than the box.
     */
    private int indent = 3 * unit; 

    public ChoiceBox(final ItemList parent, String title,
            int x, int y, int w, int h) { 
        this.parent = parent;
        this.title = title;
        posX = x;
        posY = y;
        width = w;
        height = h;
        setEnabled(true);
        setItems("\u662f,\u5426,");
    }
    
     public final void setItems(String items)
    {
        super.itemCount = 0;
        super.selectableCount = 0;
        super.setItems(items);
        text = items;
        int i = 0;
        // Only text followed by a comma becomes an option: "a,b," gives two options, while "a,b"
        // gives only "a". Empty text between commas gives an empty option.
        for(int j = 0; i < items.length(); i++)
            if(items.charAt(i) == ',')
            {
                String newItem = items.substring(j, i);
                // Past maxItems, the text is dropped but j still moves on, so later splitting
                // stays aligned.
                if(super.itemCount > super.maxItems - 1)
                {
                    System.out.println("Item index too big.");
                    j = i + 1;
                    continue;
                }
                if(super.itemCount == 0)
                {
                    super.items = new BaseItem[super.itemCount + 1];
                } else
                {
                    // The array grows by exactly one slot per option, and existing options keep
                    // their order.
                    BaseItem tempItems[] = new BaseItem[super.itemCount + 1];
                    System.arraycopy(super.items, 0, tempItems, 0, super.itemCount);
                    super.items = new BaseItem[super.itemCount + 1];
                    System.arraycopy(tempItems, 0, super.items, 0, super.itemCount);
                }
                super.items[super.itemCount] = new TextItem(newItem, posX, posY, width - indent, height);
                super.items[super.itemCount].setArrowVisible(showArrow);
                super.items[super.itemCount].setHighlighted(false);
                super.items[super.itemCount].setItems(newItem);
                super.items[super.itemCount].setAlign(align);
                super.items[super.itemCount].setColor(color);
                super.items[super.itemCount].setBorderColor(color);
                super.items[super.itemCount].setFont(font);
                super.items[super.itemCount].setSpacing(spacing);
                super.items[super.itemCount].setAnchor(anchor);
                if(super.items[super.itemCount].isSelectable())
                {
                    // selectIndex counts only selectable options, so they are numbered 0, 1, 2 in
                    // order and other options are skipped.
                    super.items[super.itemCount].selectIndex = selectableCount++;
                }
                super.itemCount++;
                j = i + 1;
            }

    }
    
    /**
     * 对齐方式
     * 为 ChoiceBox 和它的所有选项设置对齐方式
     */
    public final void setAlign(int align)
    {
        this.align = (byte) align;
        for(int j = 0; j < itemCount; j++)
            items[j].setAlign(this.align);

    }
    
    public final void setManager(DialogScreen manager)
    {
        this.manager = manager;
    }


    
    protected final void setListener(Listener listener)
    {
        this.listener = listener;
        // Attaching a listener opens the box in mode 2, its expanded state.
        setMode(2);
    }

    public final void onCommand(int command)
    {
        // Any command closes the box; the command value is ignored.
        dismiss();
    }

    protected final void selectItem()
    {
        // Order matters: the option is closed and reported to the manager before the listener
        // hears 2 and the box closes itself.
        items[selection].dismiss();
        manager.handleCommand(prefix + items[selection].title);
        listener.onCommand(2);
        dismiss();
    }
        
    /** 
     * 选择框(按钮)
     * 
     */
    public final void drawFrame(Graphics g, int x, int y)
    {
        super.paintBackground(g, x, y);
        items[selection].setMode(mode);
        items[selection].setStyle(style);
        items[selection].drawFrame(g, x, y);
        switch(mode)
        {
        case 2: // 下拉式
                items[selection].setStyle(style);
                items[selection].drawFrame(g, x, y);
	            for(int k = 0; k < itemCount; k++)
	            {
	                // Highlighting is cleared for every option each frame, so no option is drawn
	                // highlighted.
	                items[k].setHighlighted(false);
	                int rowX = x;
	                int rowY = 0;
	                // With posX 0, the options go to the right of the box, starting level with it;
	                // otherwise they start one row below. Example with posX 0, posY 10, row height
	                // 20, 3 options and parent height 60: 10 + 60 > 60, so each row moves up by 40
	                // and the last row lines up with the box.
	                if(posX == 0)
	                {
	                    rowX = width + x;
	                    if(posY + itemCount * height <= parent.height)
	                        rowY = y + k * height + 1;
	                    else
	                        rowY = y + k * height + 1 - (itemCount - 1) * height;
	                } else
	                {
	                    if(posY + (itemCount + 1) * height <= parent.height)
	                        rowY = y + (k + 1) * height + 1;
	                    else
	                        rowY = y + (k + 1) * height + 1 - (itemCount + 1) * height;
	                }
	                items[k].drawFrame(g, rowX, rowY);
	            }
            break;
        default:
			break;
        }
        super.paintOverlay(g, x, y);
        g.setColor(color);
        if(showArrow)
        {
            // A downward triangle one unit tall, drawn inside the indent area to the right of the
            // text.
            DirectUtils.getDirectGraphics(g).fillTriangle((posX + x + width) - indent + unit / 2, posY + y + unit + unit / 2, (posX + x + width) - unit / 2, posY + y + unit + unit / 2, (posX + x + width) - indent / 2, posY + y + unit * 2 + unit / 2, color);
        }
        
    }


}
