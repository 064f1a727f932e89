/*
 * A container of dialog items that passes keys either to itself or to one selected child. addItem
 * appends children and numbers the selectable ones. update and setCommand branch on mode: 0
 * ignores input, 1 forwards to the selected child, and 2 has the list handle navigation itself.
 * Selecting makes this list the child's listener, and the child's later onCommand value becomes
 * the list's new mode.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemList extends BaseItem implements Listener
{
    private DialogScreen manager;

    public ItemList(String title, int x, int y, int width, int height) 
    { 
        this.title = title;
        text = title;
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        // Filled in ahead of time with maxItems slots, but the first addItem replaces it with a
        // one-slot array.
        items = new BaseItem[maxItems];
	    setEnabled(true);
        setMode(2);
    }
    
    public final boolean addItem(BaseItem item) 
    {
        // At maxItems the item is refused and false is returned, so nothing changes.
        if(itemCount > maxItems - 1)
        {
            System.out.println("Item index too large.");
            return false;
        }
        if(itemCount == 0)
        {
            items = new BaseItem[itemCount + 1];
        } else
        {
            BaseItem tempItems[] = new BaseItem[itemCount + 1];
            System.arraycopy(items, 0, tempItems, 0, itemCount);
            items = new BaseItem[itemCount + 1];
            System.arraycopy(tempItems, 0, items, 0, itemCount);
        }
        items[itemCount] = item;
        // The list's own id is given to the item and then increased: a list at id 0 gives ids 0,
        // 1, 2 to three items and ends at 3.
        items[itemCount].id = id++;
        if(items[itemCount].isSelectable())
        {
            items[itemCount].selectIndex = selectableCount;
            selectableCount++;
        }
        itemCount++;
        return true;
    }
    
     public final void update() 
     {
        int i = findSelectable(selection);
        // With exactly one selectable child, every update forces mode 1 and makes the list that
        // child's listener, so keys go straight to it.
        if(selectableCount == 1)
        {
            mode = 1;
            if(i > -1)
            {
                items[i].listener = this;
                items[i].setMode(2);
            }
        }
        switch(mode)
        {
        default:
            break;

        case 0:
            break;

        case 1:
            if(i > -1)
            {
                items[i].activate();
            }
            break;

        case 2:
            activate();
            break;

        }
    }

    protected final void setListener(Listener listener) 
    {
        this.listener = listener;
        setMode(2);
    }

	/**
	 * 处理指令
	 *
	 */
    public final void onCommand(int command) 
    {
        // The child's command becomes the list's mode; for example, 2 gives navigation back to the
        // list. The list's own listener is then told 2.
        setMode(command);
        if(listener != null)
        {
            listener.onCommand(2);
        }
    }

    public final void setManager(DialogScreen manager) 
    {
        this.manager = manager;
    }
    /**
     * 处理按键
     * 
     */
    public final void setCommand(int key) 
    {
        // Soft keys are checked before mode, so they reach the manager in every mode, including 0.
        if(key == 32) //左软键 
        {
            manager.handleCommand(prefix + "LSOFT");
            return;
        }
        if(key == 64) //右软键
        { 
            manager.handleCommand(prefix + "RSOFT");
            return;
        }
        switch(mode)
        {
        default:
            break;

        case 0:
            break;

        case 1:
           int j;
            if((j = findSelectable(selection)) > -1)
            {
                items[j].processKey(key);
            }
            break;

        case 2:
            processKey(key);
            break;
        }
    }

    /**
     * 选择
     * 
     */
    protected final void selectItem() 
    {
        // With nothing selectable, selecting only reports 2 to the listener.
        if(selectableCount < 1)
        {
            if(listener != null)
            {
                listener.onCommand(2);
            }
            return;
        }
        int i;
        if((i = findSelectable(selection)) != -1)
        {
            if(listener != null)
            {
                // The listener hears 1 before the list closes, and the child then gets this list
                // as its listener, which for ChoiceBox and ItemList also sets it to mode 2.
                listener.onCommand(1);
            }
            dismiss();
            items[i].setListener(this);
        }
    }

    /**
     * 
     *绘制
     */
    public final void drawFrame(Graphics g, int x, int y)
    {
        super.paintBackground(g, x, y);
        for(int i = 0; i < itemCount; i++)
        {
            items[i].drawFrame(g, posX + x, posY + y);
        }

        int j;
        // The selected child is drawn a second time, after all others, so it sits on top of any it
        // overlaps.
        if((j = findSelectable(selection)) != -1)
        {
            items[j].drawFrame(g, posX + x, posY + y);
        }
        super.paintOverlay(g, x, y);
    }
    
}
