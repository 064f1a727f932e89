/*
 * Checks the resource readers on small inputs built here and on the shipped resources: Settings
 * turns number text into flat, row and block arrays, PakLoader pulls named entries out of a pack,
 * and TextReader splits UTF-8 text into lines and bar-separated cells.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

/** The table, pack and text readers, on the shipped resources and on small files written here. */
public class ReadersTest {

  /** Writes a resource beside the test classes, where the game's class loader finds it. */
  static String writeResource(String name, byte[] data) throws Exception {
    // The directory of this compiled class is on the class path, so the returned absolute name can
    // load the file just written.
    File dir = new File(ReadersTest.class.getResource("/ReadersTest.class").toURI()).getParentFile();
    File file = new File(dir, name);
    file.getParentFile().mkdirs();
    file.deleteOnExit();
    FileOutputStream out = new FileOutputStream(file);
    out.write(data);
    out.close();
    return "/" + name;
  }

  @Test
  public void tableTextSplitsNumbersRowsAndBlocksAndSkipsComments() throws Exception {
    // The input mixes a byte-order mark, CRLF and LF endings, commas, spaces and tabs, a blank
    // line and // comment lines, and all of them are dropped.
    byte[] text = "\uFEFF// head\r\n1, 2 3\t-4\r\n\n#\n5,6\n// 7,8\n#\n#\n-9".getBytes("UTF-8");
    assertArrayEquals(new int[] {1, 2, 3, -4, 5, 6, -9}, Settings.readIntArray(text));
    // Lines holding no number, whether blank, commented out or a # line, add no row.
    assertArrayEquals(new int[][] {{1, 2, 3, -4}, {5, 6}, {-9}}, Settings.readIntMatrix(text));
    // n separators give n + 1 blocks, an empty one between two separators
    assertArrayEquals(new int[][][] {{{1, 2, 3, -4}}, {{5, 6}}, {}, {{-9}}}, Settings.readIntCube(text));
  }

  @Test
  public void shippedTaskTablesHoldOneRowPerTaskInEveryBlock() {
    int tasks = new Settings().readTable("/uiTxt/ZMissionNpc.txt").length;
    int[][][] data = new Settings().readInt3D("/uiTxt/ZMissionData.txt");
    assertEquals(64, tasks);
    assertEquals(4, data.length); // the game reads blocks 0..3
    for (int[][] block : data) {
      assertEquals(tasks, block.length);
    }
  }

  @Test
  public void packGivesNamedEntriesAndNullForAMissingNameOrACutOffEntry() throws Exception {
    SpriteCache owner = new SpriteCache(new Settings());
    String[] chunks = new String[7]; // what SpriteCache asks for sprite 0
    for (int i = 0; i < 7; i++) {
      chunks[i] = "/Sprite0/Sprite0_" + i + ".txt";
    }
    for (byte[] chunk : PakLoader.load("/Sprite/sprit0.pak", chunks, owner)) {
      assertNotNull(chunk);
    }

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The pack is an entry count, then for each entry a UTF name, an int length and that many
    // bytes.
    out.writeInt(3);
    out.writeUTF("a");
    out.writeInt(2);
    out.write(new byte[] {1, 2});
    out.writeUTF("b");
    out.writeInt(1);
    out.write(3);
    out.writeUTF("c");
    out.writeInt(10);
    out.write(4); // nine bytes short
    String pack = writeResource("readers-test.pak", bytes.toByteArray());
    // Results follow the order of the names asked for, not the pack's order, and a name that is
    // absent or cut short yields null.
    byte[][] entries = PakLoader.load(pack, new String[] {"b", "x", "a", "c"}, owner);
    assertArrayEquals(new byte[] {3}, entries[0]);
    assertNull(entries[1]);
    assertArrayEquals(new byte[] {1, 2}, entries[2]);
    assertNull(entries[3]);
  }

  @Test
  public void textListsGiveOneStringPerLineAndCellsCutAtBars() throws Exception {
    // readTable keeps the empty cell between two bars, and the final LF adds no extra line.
    String path = writeResource("readers-test.txt", "\uFEFF\u6751|b||c\r\n\r\nlast\n".getBytes("UTF-8"));
    assertArrayEquals(new String[] {"\u6751|b||c", "", "last"}, TextReader.readLines(path));
    assertArrayEquals(new String[][] {{"\u6751", "b", "", "c"}, {""}, {"last"}}, TextReader.readTable(path));
    assertEquals(28, TextReader.readLines("/read/gtstr.txt").length); // a name per level 0..27
  }
}
