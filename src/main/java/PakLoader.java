import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reader of the pack files. A pack is big-endian: an int entry count, then per entry its name
 * (writeUTF), an int length and that many bytes.
 */
public final class PakLoader
{
    /**
     * Returns the bytes of the named entries, slot i holding the entry called names[i]. A name the
     * pack does not hold leaves its slot null.
     */
    public static byte[][] load(String pak, String[] names, SpriteCache owner)
    {
        byte[][] entries = new byte[names.length][];
        try
        {
            DataInputStream in = new DataInputStream(owner.getClass().getResourceAsStream(pak));
            int count = in.readInt();
            for (int i = 0; i < count; i++)
            {
                String name = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                // Entries nobody asked for are read and dropped.
                for (int k = 0; k < names.length; k++)
                {
                    if (name.equals(names[k]))
                        entries[k] = data;
                }
            }
            in.close();
        }
        catch (IOException err)
        {
            err.printStackTrace();
        }
        return entries;
    }
}
