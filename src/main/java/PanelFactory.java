import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Builds a form from its layout file, /save/<name>.uid. The file format is one item per line:
 *
 *   type|name|x|y|width|height|text|attr=value|...
 *
 * type is list (ItemList, text = title), choice (ChoiceBox, text = options each ending with a
 * comma) or text (TextItem). A line indented further than the list line above it is a child of
 * that list; the first line is the root and must be a list. A root width or height of 0 takes the
 * screen's. Empty lines and lines starting with # are skipped. Attributes: sel (1 selectable), cmd
 * (TextItem command), bg, border, frame (1 always framed), align (0 left, 1 centre, 2 right).
 * Colours are hex with 0x or decimal. Every item gets the callback's screen as its manager.
 */
public final class PanelFactory
{
    private static PanelFactory instance;
    private static ScreenCallback callback;
    private static int screenWidth;
    private static int screenHeight;

    private PanelFactory()
    {
    }

    public static PanelFactory getInstance(DialogScreen screen)
    {
        if(instance == null)
        {
            instance = new PanelFactory();
        }
        return instance;
    }

    public static void setCallback(ScreenCallback screenCallback)
    {
        callback = screenCallback;
    }

    public static void setScreenSize(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Returns the root list of the form at the given resource path.
     */
    public final BaseItem load(String path)
    {
        String source;
        try
        {
            InputStream in = getClass().getResourceAsStream(path);
            if(in == null)
            {
                throw new IOException(path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
            in.close();
            source = new String(out.toByteArray(), "UTF-8");
        }
        catch(IOException e)
        {
            throw new RuntimeException("Form not loaded: " + path);
        }
        DialogScreen screen = callback.screen;
        ItemList root = null;
        // Open lists and their indents, innermost last.
        Vector lists = new Vector();
        Vector indents = new Vector();
        int start = 0;
        while(start < source.length())
        {
            int end = source.indexOf('\n', start);
            if(end < 0)
            {
                end = source.length();
            }
            String line = source.substring(start, end);
            start = end + 1;
            int indent = 0;
            while(indent < line.length() && line.charAt(indent) == ' ')
            {
                indent++;
            }
            line = line.trim();
            if(line.length() == 0 || line.charAt(0) == '#')
            {
                continue;
            }
            String[] cells = TextReader.split(line);
            String type = cells[0];
            String name = cells[1];
            int x = Integer.parseInt(cells[2]);
            int y = Integer.parseInt(cells[3]);
            int w = Integer.parseInt(cells[4]);
            int h = Integer.parseInt(cells[5]);
            String text = cells.length > 6 ? cells[6] : "";
            while(!indents.isEmpty() && ((Integer) indents.lastElement()).intValue() >= indent)
            {
                indents.removeElementAt(indents.size() - 1);
                lists.removeElementAt(lists.size() - 1);
            }
            ItemList parent = lists.isEmpty() ? null : (ItemList) lists.lastElement();
            if(parent == null && root != null || parent == null && !type.equals("list"))
            {
                throw new RuntimeException("Bad form line in " + path + ": " + line);
            }
            if(parent == null)
            {
                if(w == 0)
                {
                    w = screenWidth;
                }
                if(h == 0)
                {
                    h = screenHeight;
                }
            }
            BaseItem item;
            boolean selectable = false;
            if(type.equals("list"))
            {
                ItemList list = new ItemList(text, x, y, w, h);
                list.setManager(screen);
                item = list;
            } else
            if(type.equals("choice"))
            {
                ChoiceBox box = new ChoiceBox(parent, name, x, y, w, h);
                box.setManager(screen);
                item = box;
                selectable = true;
            } else
            if(type.equals("text"))
            {
                TextItem textItem = new TextItem(text, x, y, w, h);
                textItem.setManager(screen);
                item = textItem;
            } else
            {
                throw new RuntimeException("Bad form line in " + path + ": " + line);
            }
            item.name = name;
            for(int i = 7; i < cells.length; i++)
            {
                int eq = cells[i].indexOf('=');
                String key = cells[i].substring(0, eq);
                String value = cells[i].substring(eq + 1);
                if(key.equals("sel"))
                {
                    selectable = value.equals("1");
                } else
                if(key.equals("cmd"))
                {
                    ((TextItem) item).command = value;
                } else
                if(key.equals("bg"))
                {
                    item.bgColor = parseNumber(value);
                } else
                if(key.equals("border"))
                {
                    item.setBorderColor(parseNumber(value));
                } else
                if(key.equals("frame"))
                {
                    item.framed = value.equals("1");
                } else
                if(key.equals("align"))
                {
                    item.setAlign(parseNumber(value));
                }
            }
            item.setSelectable(selectable);
            if(item instanceof ChoiceBox)
            {
                // The line's options replace the box's default ones and take its alignment.
                item.setItems(text);
            }
            if(parent == null)
            {
                root = (ItemList) item;
            } else
            {
                parent.addItem(item);
            }
            if(item instanceof ItemList)
            {
                lists.addElement(item);
                indents.addElement(new Integer(indent));
            }
        }
        return root;
    }

    private static int parseNumber(String value)
    {
        if(value.startsWith("0x"))
        {
            return Integer.parseInt(value.substring(2), 16);
        }
        return Integer.parseInt(value);
    }
}
