import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Save and continue through the record store yerendaosms3 (one record of 425 shorts): a save from
 * the level select, continue after the MIDlet is started again on the same store, a new game after
 * "clear the save?", and the round trip of every slot of the layout.
 * The tests run in name order: the second and third go on in the game the first started again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
  static GameRunner r;
  static GameCanvas game;
  static DialogScreen d;

  /** Starts the game and begins a new game, through the opening scene into the village. */
  @BeforeClass
  public static void start() {
    r = GameRunner.startInVillage();
    game = r.canvas;
    d = game.dialog;
  }

  @AfterClass
  public static void end() throws Exception {
    stop(game);
  }

  @Test
  public void a_continueAfterARestartBringsBackTheProgress() throws Exception {
    PlayerSprite hero = game.gameLevel.actors[0][0];
    d.unlockedLevels = 2;
    hero.flags[37] = 777;
    d.pressKey(5);
    hero.flags[5] = 3;
    game.playerData.tasks[1].state = 3;
    game.gameLevel.petCount = 1;
    game.gameLevel.actors[25][0].attributes[5] = 41;
    // Walk to the village gate and start level 1 from the level select: the start saves.
    PlayerSprite walker = hero;
    game.keyPressed(GameRunner.RIGHT);
    r.await("the village gate", () -> walker.attributes[8] >= 372);
    game.keyReleased(GameRunner.RIGHT);
    r.frames(2);
    r.press(GameRunner.FIRE);
    r.await("the level select", () -> d.screenState == 28);
    r.press(GameRunner.FIRE);
    assertEquals(1, game.nextLevel);
    short[] record = readRecord();
    assertEquals(1, record[0]);
    assertEquals(2, record[1]);
    assertEquals(777, record[49]);

    // The game's exit, then gameMidlet started again by the emulator on the same record store.
    ((gameMidlet) r.midlet).destroy();
    r.stop();
    MIDlet first = r.midlet;
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    game = null;
    for (int i = 0; i < 200 && game == null; i++) {
      MIDlet midlet = MIDletBridge.getCurrentMIDlet();
      if (midlet != null && midlet != first && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
        game = (GameCanvas) Display.getDisplay(midlet).getCurrent();
      }
      Thread.sleep(50);
    }
    d = game.dialog;
    assertEquals(1, game.saveVersion);
    toMainMenu();
    assertEquals("the menu starts on continue", 1, field(d, "menuCursor"));
    press(GameRunner.FIRE);
    for (int i = 0; i < 200 && !(game.gameState == 2 && d.screenState == 0); i++) {
      Thread.sleep(50);
    }
    hero = game.gameLevel.actors[0][0];
    assertEquals(2, game.gameState);
    assertEquals(0, game.level);
    assertEquals(2, d.unlockedLevels);
    assertEquals(777, hero.flags[37]);
    assertEquals(3, hero.flags[5]);
    assertEquals(5, d.bagItems[0]);
    assertEquals(3, game.playerData.tasks[1].state);
    assertEquals(1, game.gameLevel.petCount);
    assertEquals(41, game.gameLevel.actors[25][0].attributes[5]);
  }

  @Test
  public void b_aNewGameAfterClearingTheSaveStartsFresh() throws Exception {
    game.saveData[295] = 5;
    // Back to the main menu through the game menu's "main menu" (its fifth entry).
    press(GameRunner.LEFT_SOFT);
    for (int i = 0; i < 4; i++) {
      press(GameRunner.DOWN);
    }
    press(GameRunner.FIRE);
    toMainMenu();
    press(GameRunner.UP);
    press(GameRunner.FIRE);
    assertEquals("clear the save?", 2, d.subState);
    press(GameRunner.RIGHT); // no
    press(GameRunner.FIRE);
    assertEquals("no keeps the save", 777, game.saveData[49]);
    press(GameRunner.FIRE);
    press(GameRunner.FIRE); // yes
    short[] record = readRecord();
    assertEquals(0, record[0]);
    assertEquals(0, record[49]);
    assertEquals("the area purchase is kept", 5, record[295]);
    for (int i = 0; i < 200 && !(d.screenState == 13 && game.transitionStep > 56); i++) {
      Thread.sleep(50);
    }
    PlayerSprite hero = game.gameLevel.actors[0][0];
    assertEquals(0, game.level);
    assertEquals(0, d.unlockedLevels);
    assertEquals(0, hero.flags[37]);
    assertEquals(0, hero.flags[5]);
    assertEquals(-1, d.bagItems[0]);
    assertEquals(-1, game.playerData.tasks[1].state);
    assertEquals(0, game.gameLevel.petCount);
    assertEquals(0, game.scene.current);
  }

  /** Every slot the save writes comes back from the record store to the same place. */
  @Test
  public void c_theSaveLayoutRoundTrip() throws Exception {
    stop(game);
    Thread.sleep(300);
    layout(1);
    game.saveProgress();
    int[] saved = layout(0);
    short[] record = readRecord();
    assertEquals(425, record.length);
    assertEquals(1, record[0]);
    assertNotEquals(saved[0], layout(2)[0]);
    game.saveData = new short[425];
    java.lang.reflect.Method load = GameCanvas.class.getDeclaredMethod("loadProgress");
    load.setAccessible(true);
    load.invoke(game);
    assertArrayEquals(record, game.saveData);
    d.loadPending = 1;
    game.restoreProgress();
    assertArrayEquals(saved, layout(0));
    assertEquals(0, d.loadPending);
    // With no load pending only the area purchase (slot 295) is applied.
    layout(2);
    game.restoreProgress();
    assertEquals(saved[saved.length - 1], d.upgradeLevel);
    assertFalse(saved[0] == d.unlockedLevels);
  }

  private static int count;
  private static int[] values;

  /** Writes seed * 700 + n into the n-th saved value (seed 0 only reads) and returns them all. */
  private static int[] layout(int seed) {
    count = 0;
    values = new int[700];
    PlayerSprite hero = game.gameLevel.actors[0][0];
    PlayerSprite pet = game.gameLevel.actors[25][0];
    PlayerSprite pet2 = game.gameLevel.actors[26][0];
    d.unlockedLevels = v(seed, d.unlockedLevels);
    for (int i = 3; i <= 7; i++) {
      hero.attributes[i] = v(seed, hero.attributes[i]);
    }
    hero.attributes[41] = v(seed, hero.attributes[41]);
    hero.attributes[43] = v(seed, hero.attributes[43]);
    hero.attributes[44] = v(seed, hero.attributes[44]);
    for (int i = 0; i < 46; i++) {
      hero.flags[i] = v(seed, hero.flags[i]);
      d.bagItems[i] = v(seed, d.bagItems[i]);
    }
    d.activeTask = v(seed, d.activeTask);
    d.offeredTask = v(seed, d.offeredTask);
    for (int i = 0; i < 14; i++) {
      game.scene.flags[i] = v(seed, game.scene.flags[i]);
    }
    game.scene.current = v(seed, game.scene.current);
    for (int i = 0; i < game.playerData.tasks.length; i++) {
      game.playerData.tasks[i].state = v(seed, game.playerData.tasks[i].state);
    }
    for (int i = 0; i < 25; i++) {
      game.mapObjects.usedItem13[i] = v(seed, game.mapObjects.usedItem13[i]);
      game.mapObjects.usedItem9[i] = v(seed, game.mapObjects.usedItem9[i]);
    }
    game.gameLevel.lastCell[0] = v(seed, game.gameLevel.lastCell[0]);
    game.gameLevel.lastCell[1] = v(seed, game.gameLevel.lastCell[1]);
    pet.attributes[5] = v(seed, pet.attributes[5]);
    pet.attributes[14] = v(seed, pet.attributes[14]);
    pet2.attributes[5] = v(seed, pet2.attributes[5]);
    pet2.attributes[14] = v(seed, pet2.attributes[14]);
    for (int i = 0; i < 7; i++) {
      pet.cache[i] = v(seed, pet.cache[i]);
    }
    for (int i = 6; i < 12; i++) {
      pet2.cache[i] = v(seed, pet2.cache[i]);
    }
    for (int i = 0; i < 6; i++) {
      d.purchaseCounts[i][0] = (short) v(seed, d.purchaseCounts[i][0]);
      game.playerData.taskCounters[i] = v(seed, game.playerData.taskCounters[i]);
    }
    d.skillUnlocked = (short) v(seed, d.skillUnlocked);
    d.armorLevel = (short) v(seed, d.armorLevel);
    for (int i = 0; i < 22; i++) {
      d.cardIds[i] = v(seed, d.cardIds[i]);
    }
    game.scene.lastStep = v(seed, game.scene.lastStep);
    d.battleCount = v(seed, d.battleCount);
    d.itemLimit = v(seed, d.itemLimit);
    game.gameLevel.petCount = v(seed, game.gameLevel.petCount);
    game.gameLevel.activePet = v(seed, game.gameLevel.activePet);
    for (int i = 0; i < 3; i++) {
      d.petSkills[0][i] = v(seed, d.petSkills[0][i]);
      d.petSkills[1][i] = v(seed, d.petSkills[1][i]);
    }
    d.messageIndex = v(seed, d.messageIndex);
    for (int i = 0; i < 100; i++) {
      game.gameLevel.openedChests[i] = (short) v(seed, game.gameLevel.openedChests[i]);
    }
    d.playTime = v(seed, d.playTime);
    d.upgradeLevel = (short) v(seed, d.upgradeLevel);
    int[] all = new int[count];
    System.arraycopy(values, 0, all, 0, count);
    return all;
  }

  private static int v(int seed, int old) {
    int value = seed == 0 ? old : seed * 700 + count;
    values[count++] = value;
    return value;
  }

  /** Reads record 1 of the game's store as the shorts it holds. */
  static short[] readRecord() throws Exception {
    RecordStore store = RecordStore.openRecordStore("yerendaosms3", false);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    store.closeRecordStore();
    short[] record = new short[in.available() / 2];
    for (int i = 0; i < record.length; i++) {
      record[i] = in.readShort();
    }
    return record;
  }

  /** From the start (logo and loading) to the main menu: "no" to the sound prompt, '0' skips the intro. */
  static void toMainMenu() throws Exception {
    for (int i = 0; i < 200 && d.screenState != 27; i++) {
      Thread.sleep(50);
    }
    press(GameRunner.RIGHT_SOFT);
    for (int i = 0; i < 60 && d.screenState != 5; i++) {
      press('0');
    }
    assertTrue(d.screenState == 5);
  }

  /** Presses a key of the current game the way GameRunner does. */
  static void press(int key) throws Exception {
    game.keyPressed(key);
    Thread.sleep(180);
    game.keyReleased(key);
    Thread.sleep(180);
  }

  static int field(Object o, String name) throws Exception {
    java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.getInt(o);
  }

  /** Ends a game's loop, so it does not latch away the keys of the game after it. */
  static void stop(GameCanvas canvas) throws Exception {
    java.lang.reflect.Field running = GameCanvas.class.getDeclaredField("running");
    running.setAccessible(true);
    running.setBoolean(canvas, false);
  }
}
