/*
 * Drives a single game through its start and main menu with simulated key presses, checking screen
 * states, volume and the private menu cursor after each step. The class setup polls the dialog's
 * screen state every 20 ms, recording each new state until the sound prompt (27) appears. The
 * static runner, canvas and dialog carry state from test to test: a ends on the main menu, b
 * returns to it, c leaves it for play, d pauses and resumes play, and e goes back to the menu and
 * exits the MIDlet before end stops the runner.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The start as gameMidlet runs it (logo, loading, the sound prompt, the intro that '0' skips, the
 * main menu), the main menu's entries (settings with music on and off, help, about, new game, exit),
 * and the pause when the emulator hides the game, with the resume.
 * The tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuTest {
  static GameRunner r;
  static GameCanvas game;
  static DialogScreen d;
  /**
   * Distinct screen states in order of first appearance; its toString gives the bracketed form
   * that test a compares.
   */
  static Vector states = new Vector();

  /** Starts the game and notes each screen it shows up to the sound prompt. */
  @BeforeClass
  public static void start() throws Exception {
    r = GameRunner.start();
    game = r.canvas;
    d = game.dialog;
    // At most 500 polls of 20 ms, about ten seconds; if 27 never appears, the loop just ends and
    // test a fails on its assertions.
    for (int i = 0; i < 500 && d.screenState != 27; i++) {
      // Boxed so contains compares by equals, keeping one entry per state however many polls see
      // it.
      Integer state = new Integer(d.screenState);
      if (!states.contains(state)) {
        states.addElement(state);
      }
      Thread.sleep(20);
    }
  }

  @AfterClass
  public static void end() {
    r.stop();
  }

  @Test
  public void a_logoLoadingSoundPromptYesIntroSkippedWithZeroToTheMenu() throws Exception {
    // Only two states, -2 then -1, come before the sound prompt.
    assertEquals("[-2, -1]", states.toString());
    assertEquals(27, d.screenState);
    r.press(GameRunner.LEFT_SOFT);
    assertEquals("yes turns the music on", 2, d.volume);
    assertEquals(12, d.screenState);
    r.press('0');
    assertEquals("the intro waits for its last phase", 12, d.screenState);
    // One press of '0' leaves the intro on screen, so up to 60 more are tried until the menu (5)
    // shows.
    for (int i = 0; i < 60 && d.screenState != 5; i++) {
      r.press('0');
    }
    assertEquals(5, d.screenState);
    assertEquals(0, r.field("menuCursor"));
  }

  @Test
  public void b_mainMenuSettingsMusicOffAndOnHelpAbout() throws Exception {
    r.press(GameRunner.DOWN);
    // A single DOWN moves the cursor from 0 to 2, so entry 1 is passed over.
    assertEquals("continue is skipped with no save", 2, r.field("menuCursor"));
    r.press(GameRunner.FIRE);
    assertEquals(17, d.screenState);
    r.press(GameRunner.DOWN);
    r.press(GameRunner.RIGHT_SOFT);
    assertEquals("music off", 0, d.volume);
    assertEquals(5, d.screenState);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.UP);
    r.press(GameRunner.RIGHT_SOFT);
    assertEquals("music on", 2, d.volume);
    assertEquals(5, d.screenState);
    // From here the cursor moves on to help (16) and then about (15), each left with the right
    // soft key back to screen 5.
    r.press(GameRunner.DOWN);
    r.press(GameRunner.FIRE);
    assertEquals("help", 16, d.screenState);
    r.press(GameRunner.RIGHT_SOFT);
    assertEquals(5, d.screenState);
    r.press(GameRunner.DOWN);
    r.press(GameRunner.FIRE);
    assertEquals("about", 15, d.screenState);
    r.press(GameRunner.RIGHT_SOFT);
    assertEquals(5, d.screenState);
  }

  @Test
  public void c_newGameLoadsTheVillageFromTheStart() {
    r.press(GameRunner.DOWN);
    r.press(GameRunner.DOWN);
    assertEquals(0, game.saveVersion);
    r.press(GameRunner.FIRE);
    assertEquals("no save: no clear prompt", 13, d.screenState);
    assertEquals(1, game.newGameFlag);
    for (int i = 0; i < 80 && !(game.gameState == 2 && d.screenState == 0); i++) {
      // Screen 13 takes '0' and every other screen takes FIRE, for at most 80 presses.
      r.press(d.screenState == 13 ? '0' : GameRunner.FIRE);
    }
    r.await("play", () -> game.gameState == 2 && d.screenState == 0);
    assertEquals(0, game.level);
    assertEquals(1, game.saveVersion);
  }

  @Test
  public void d_hidingTheGamePausesItAndShowingItResumes() {
    // Showing a Form hides the canvas, which should give the pause menu with keys disabled.
    Display display = Display.getDisplay(r.midlet);
    display.setCurrent(new Form("call"));
    r.await("the pause menu", () -> game.gameState == 3 && d.screenState == 11);
    assertFalse(KeyInput.enabled);
    display.setCurrent(game);
    r.await("keys back", () -> KeyInput.enabled);
    // Input resumes only after keys are enabled again and two frames have run.
    r.frames(2);
    assertEquals(11, d.screenState);
    r.press(GameRunner.FIRE);
    assertEquals("continue", 2, game.gameState);
    assertEquals(0, d.screenState);

    // Hidden on a menu screen the game waits on its own page until 5 is pressed.
    r.press('#');
    assertEquals("the bag", 2, d.screenState);
    display.setCurrent(new Form("call"));
    // Hidden on the bag screen, the game goes to state 888, where FIRE does nothing and only '5'
    // brings back state 3 with the bag.
    r.await("the suspended page", () -> game.gameState == 888);
    display.setCurrent(game);
    r.await("keys back", () -> KeyInput.enabled);
    r.press(GameRunner.FIRE);
    assertEquals(888, game.gameState);
    r.press('5');
    assertEquals(3, game.gameState);
    assertEquals(2, d.screenState);
  }

  @Test
  public void e_mainMenuFromTheGameSoundPromptNoAndExit() throws Exception {
    // Up to five right soft presses back out of whatever test d left open, until play.
    for (int i = 0; i < 5 && game.gameState != 2; i++) {
      r.press(GameRunner.RIGHT_SOFT);
    }
    r.press(GameRunner.LEFT_SOFT);
    for (int i = 0; i < 4; i++) {
      r.press(GameRunner.DOWN);
    }
    r.press(GameRunner.FIRE);
    r.await("the sound prompt", () -> d.screenState == 27);
    r.press(GameRunner.RIGHT_SOFT);
    assertEquals("no turns the music off", 0, d.volume);
    for (int i = 0; i < 60 && d.screenState != 5; i++) {
      r.press('0');
    }
    // After a game has been started the menu opens on entry 1, not on 0 as in test a.
    assertEquals("the menu starts on continue", 1, r.field("menuCursor"));
    r.press(GameRunner.UP);
    r.press(GameRunner.UP);
    // Two UPs take the cursor from 1 to 5, the exit entry.
    assertEquals(5, r.field("menuCursor"));
    r.press(GameRunner.FIRE);
    // The exit is seen once the bridge's current MIDlet is no longer this one.
    r.await("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != r.midlet);
    assertNotSame(game, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
  }

}
