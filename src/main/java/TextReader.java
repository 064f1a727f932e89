import java.io.ByteArrayOutputStream;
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
        {
            Vector cells = new Vector();
            int start = 0;
            int end;
            while ((end = lines[i].indexOf('|', start)) != -1)
            {
                cells.addElement(lines[i].substring(start, end));
                start = end + 1;
            }
            cells.addElement(lines[i].substring(start));
            table[i] = new String[cells.size()];
            cells.copyInto(table[i]);
        }
        return table;
    }

    // The file decoded as UTF-8, without a leading byte order mark.
    private static String readText(String path)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String text = "";
        try
        {
            InputStream in = TextReader.class.getResourceAsStream(path);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            in.close();
            text = new String(out.toByteArray(), "UTF-8");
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
