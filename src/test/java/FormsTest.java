/*
 * Calls DialogScreen.createScreen and the loaded items' update and setCommand straight from the
 * test thread while the game's loop idles at the main menu. Every form is built fresh, so the
 * tests share only the dialog's volume and screenState. The checks cover layout bounds, selectable
 * counts, refusals that name the resource path, and how commands move a selection and fire an
 * option.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The form loader and the key handling of the loaded forms, in the running game's DialogScreen. */
public class FormsTest {
  static GameRunner runner;
  static DialogScreen dialog;

  @BeforeClass
  public static void start() {
    runner = GameRunner.startAtMenu();
    dialog = runner.canvas.dialog;
  }

  @AfterClass
  public static void end() throws Exception {
    runner.stop();
  }

  /**
   * Searches only the root's direct children, so nested items are not found; returns null when no
   * name matches.
   */
  static BaseItem child(BaseItem root, String name) {
    for (int i = 0; i < root.itemCount; i++) {
      if (root.items[i].name.equals(name)) {
        return root.items[i];
      }
    }
    return null;
  }

  @Test
  public void everyFormFitsTheScreenAndHoldsTheNamesAndEntriesItsScreenUses() throws Exception {
    String[][] names = {{"missionui", "label81", "label101"}, {"npcUi1", "label21"}, {"npcUi2", "label25"},
        {"pickguankaUi", "label20", "label21", "label22", "label23", "label24", "label25"}};
    // Each form name is followed by a space and one digit, its expected selectableCount; forms
    // left out must have 0.
    String entries = "musicUi 2 sms_pauseui 5 npcUi1 2 npcUi2 1 pickguankaUi 5 runMenuUi 5 ";
    for (String form : dialog.menuUiNames) {
      // These names are skipped because createScreen is never asked for them.
      if (form.equals("15") || form.equals("16") || form.equals("smallMapUi")) {
        continue; // never loaded
      }
      BaseItem root = dialog.createScreen(form);
      assertTrue(form, root instanceof ItemList);
      // The root must fit a 176 by 208 screen, while its children are checked against the root's
      // own width and height.
      assertTrue(form, root.posX >= 0 && root.posY >= 0 && root.posX + root.width <= 176 && root.posY + root.height <= 208);
      for (int i = 0; i < root.itemCount; i++) {
        BaseItem item = root.items[i];
        assertTrue(form + " " + item.name, item.posX >= 0 && item.posY >= 0
            && item.posX + item.width <= root.width && item.posY + item.height <= root.height);
      }
      int at = entries.indexOf(form + " ");
      // Reads the digit just after the name and its space; for "npcUi2", at points to its first
      // letter and charAt(at + 6 + 1) is '1', giving 1. The trailing space stops a name that is
      // the prefix of another from matching, and counts above 9 cannot be written.
      int count = at < 0 ? 0 : entries.charAt(at + form.length() + 1) - '0';
      assertEquals(form, count, root.selectableCount);
    }
    for (String[] form : names) {
      BaseItem root = dialog.createScreen(form[0]);
      for (int i = 1; i < form.length; i++) {
        assertNotNull(form[0] + " " + form[i], child(root, form[i]));
      }
    }
  }

  @Test
  public void missingOrMalformedFormIsRefusedWithItsPath() throws Exception {
    // The first line is a text, not a list; "formstest-none" gets no resource at all.
    ReadersTest.writeResource("save/formstest-bad.uid", "text|t|0|0|10|10|no list first\n".getBytes("UTF-8"));
    for (String form : new String[] {"formstest-none", "formstest-bad"}) {
      try {
        dialog.createScreen(form);
        fail(form);
      } catch (RuntimeException e) {
        assertTrue(e.getMessage(), e.getMessage().indexOf("/save/" + form + ".uid") >= 0);
      }
    }
  }

  @Test
  public void selectionMovesAndStopsAtTheEndsAndFireSendsTheSelectedCommand() {
    BaseItem sound = dialog.createScreen("musicUi");
    BaseItem on = child(sound, "on");
    BaseItem off = child(sound, "off");
    sound.update();
    assertTrue(on.highlighted);
    // Command 1 moves up, 2 down, 4 left, 8 right and 16 fires, as the calls below use them.
    sound.setCommand(1); // up at the top stays
    assertEquals(0, sound.selection);
    // Volume is set to 1 first, so a change to 2 or 0 shows which option fired.
    dialog.volume = 1;
    sound.setCommand(16);
    assertEquals(2, dialog.volume); // "music on"
    sound.setCommand(2); // the keys came back to the list
    sound.setCommand(2);
    assertEquals(1, sound.selection);
    sound.update();
    assertTrue(off.highlighted);
    assertFalse(on.highlighted);
    dialog.volume = 1;
    sound.setCommand(16);
    assertEquals(0, dialog.volume); // "music off"
    assertEquals(5, dialog.screenState); // both return to the main menu

    BaseItem menu = dialog.createScreen("runMenuUi"); // left and right move too
    for (int i = 0; i < 6; i++) {
      // Six moves right stop at index 4, the last of runMenuUi's 5 selectable items.
      menu.setCommand(8);
    }
    assertEquals(4, menu.selection);
    menu.setCommand(4);
    assertEquals(3, menu.selection);
  }

  @Test
  public void listWithOneChoiceHandsItTheKeysAndFireSendsTheOption() throws Exception {
    // A list whose only selectable item is a choice box with two comma-separated options.
    ReadersTest.writeResource("save/formstest-choice.uid",
        ("list|root|0|0|0|0|T\n  text|title|0|0|176|18|T\n  choice|box|10|40|100|20|music on,music off,\n").getBytes("UTF-8"));
    BaseItem form = dialog.createScreen("formstest-choice");
    BaseItem box = child(form, "box");
    form.update(); // the box opens
    form.setCommand(2);
    form.setCommand(2);
    assertEquals(1, box.selection);
    dialog.volume = 1;
    form.setCommand(16);
    assertEquals(0, dialog.volume); // "music off"
    // Firing closed the box, so update opens it again before the next moves.
    form.update();
    form.setCommand(1);
    form.setCommand(1);
    assertEquals(0, box.selection);
    dialog.volume = 1;
    form.setCommand(16);
    assertEquals(2, dialog.volume); // "music on"
    dialog.volume = 0;
  }
}
