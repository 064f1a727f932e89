import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reader of the number tables. A table is text: numbers are separated by commas, spaces or tabs,
 * each non-empty line is one row, and a line holding only '#' ends a block of rows. Lines that
 * start with "//" are comments.
 */
public final class Settings
{
    public Settings()
    {
    }

    // One row per non-empty line of the file at path.
    public final int[][] readTable(String path)
    {
        return readIntMatrix(readFile(path));
    }

    // One int[][] per block of the file at path; blocks are split by '#' lines.
    public final int[][][] readInt3D(String path)
    {
        return readIntCube(readFile(path));
    }

    // Every number of the data in order, whatever line or block it stands in.
    public static int[] readIntArray(byte[] data)
    {
        int[][] rows = readIntMatrix(data);
        int count = 0;
        for (int i = 0; i < rows.length; i++)
            count += rows[i].length;
        int[] values = new int[count];
        count = 0;
        for (int i = 0; i < rows.length; i++)
        {
            System.arraycopy(rows[i], 0, values, count, rows[i].length);
            count += rows[i].length;
        }
        return values;
    }

    // One row per non-empty line; '#' lines are passed over.
    public static int[][] readIntMatrix(byte[] data)
    {
        Vector rows = readRows(data);
        int count = 0;
        for (int i = 0; i < rows.size(); i++)
        {
            if (rows.elementAt(i) != null)
                count++;
        }
        int[][] table = new int[count][];
        count = 0;
        for (int i = 0; i < rows.size(); i++)
        {
            if (rows.elementAt(i) != null)
                table[count++] = (int[])rows.elementAt(i);
        }
        return table;
    }

    // One block per '#' line plus one, so n separators give n + 1 blocks (a block may be empty).
    public static int[][][] readIntCube(byte[] data)
    {
        Vector rows = readRows(data);
        int blocks = 1;
        for (int i = 0; i < rows.size(); i++)
        {
            if (rows.elementAt(i) == null)
                blocks++;
        }
        int[][][] cube = new int[blocks][][];
        int block = 0;
        int start = 0;
        for (int i = 0; i <= rows.size(); i++)
        {
            if (i == rows.size() || rows.elementAt(i) == null)
            {
                cube[block] = new int[i - start][];
                for (int k = start; k < i; k++)
                    cube[block][k - start] = (int[])rows.elementAt(k);
                block++;
                start = i + 1;
            }
        }
        return cube;
    }

    // The rows of the data in order, with null standing for each '#' line.
    private static Vector readRows(byte[] data)
    {
        Vector rows = new Vector();
        int pos = 0;
        while (pos < data.length)
        {
            int end = pos;
            while (end < data.length && data[end] != '\n')
                end++;
            int first = pos;
            // Separators and bytes outside ASCII (a UTF-8 byte order mark) are skipped.
            while (first < end && !isNumberByte(data[first]) && data[first] != '#' && data[first] != '/')
                first++;
            if (first + 1 < end && data[first] == '/' && data[first + 1] == '/')
            {
                // comment line
            }
            else if (first < end && data[first] == '#')
            {
                rows.addElement(null);
            }
            else
            {
                int[] row = readNumbers(data, first, end);
                if (row.length > 0)
                    rows.addElement(row);
            }
            pos = end + 1;
        }
        return rows;
    }

    // The numbers (an optional '-' and digits) between start and end.
    private static int[] readNumbers(byte[] data, int start, int end)
    {
        int count = 0;
        for (int i = start; i < end; i++)
        {
            if (data[i] >= '0' && data[i] <= '9' && (i == start || data[i - 1] < '0' || data[i - 1] > '9'))
                count++;
        }
        int[] row = new int[count];
        count = 0;
        int i = start;
        while (i < end)
        {
            if (data[i] >= '0' && data[i] <= '9')
            {
                boolean negative = i > start && data[i - 1] == '-';
                int value = 0;
                while (i < end && data[i] >= '0' && data[i] <= '9')
                {
                    value = value * 10 + (data[i] - '0');
                    i++;
                }
                row[count++] = negative ? -value : value;
            }
            else
            {
                i++;
            }
        }
        return row;
    }

    private static boolean isNumberByte(byte b)
    {
        return b == '-' || (b >= '0' && b <= '9');
    }

    // The bytes of the resource at path (TextReader reads its files through this too).
    static byte[] readFile(String path)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            InputStream in = Settings.class.getResourceAsStream(path);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            in.close();
        }
        catch (IOException err)
        {
            err.printStackTrace();
        }
        return out.toByteArray();
    }
}
