import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reader of the /read/*.txt text lists: UTF-8, one string per line. In a table each line is one
 * row and its cells are separated by '|'.
 */
public final class TextReader
{
    public TextReader(InputStream in)
    {
    }

    // One string per line; an empty line gives "", and the end of the last line needs no newline.
    public static String[] readLines(String path)
    {
        String text = readText(path);
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length())
        {
            int end = text.indexOf('\n', start);
            if (end == -1)
                end = text.length();
            int stop = end;
            if (stop > start && text.charAt(stop - 1) == '\r')
                stop--;
            lines.addElement(text.substring(start, stop));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // One row per line, cut at every '|'; a line without '|' is a row of one cell.
    public static String[][] readTable(String path)
    {
        String[] lines = readLines(path);
        String[][] table = new String[lines.length][];
        for (int i = 0; i < lines.length; i++)
            table[i] = split(lines[i]);
        return table;
    }

    // The cells of line, cut at every '|' (PanelFactory cuts its form lines with this too).
    static String[] split(String line)
    {
        Vector cells = new Vector();
        int start = 0;
        int end;
        while ((end = line.indexOf('|', start)) != -1)
        {
            cells.addElement(line.substring(start, end));
            start = end + 1;
        }
        cells.addElement(line.substring(start));
        String[] result = new String[cells.size()];
        cells.copyInto(result);
        return result;
    }

    // The file decoded as UTF-8, without a leading byte order mark.
    private static String readText(String path)
    {
        String text = "";
        try
        {
            text = new String(Settings.readFile(path), "UTF-8");
        }
        catch (IOException err)
        {
            err.printStackTrace();
        }
        if (text.length() > 0 && text.charAt(0) == '\uFEFF')
            text = text.substring(1);
        return text;
    }
}
