import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The fade between levels (GameCanvas state 5), run by the game's own loop from the main menu: the
 * test sets what the level select, the death screen or the loader leave before a fade.
 */
public class FadeTest {
  static GameRunner runner;
  static GameCanvas game;

  @BeforeClass
  public static void start() {
    runner = GameRunner.startAtMenu();
    game = runner.canvas;
  }

  @AfterClass
  public static void end() throws Exception {
    runner.stop();
  }

  /** Starts a fade from the main menu and waits until it ends (or frames pass if it must not). */
  static void fade(boolean opening, int level, int nextLevel, int result, int lastStep) {
    game.gameState = 3;
    game.dialog.screenState = 5;
    game.level = level;
    game.nextLevel = nextLevel;
    game.dialog.deathState = result;
    game.scene.lastStep = lastStep;
    game.opening = opening;
    game.gameState = 5;
    if (opening || result == 0 || result == 2 || result == 3) {
      runner.await("the fade ends", () -> game.gameState != 5);
    } else {
      runner.frames(10);
    }
  }

  static void assertLoads(int level) {
    assertEquals(3, game.gameState);
    assertEquals(13, game.dialog.screenState);
    assertEquals(level, game.level);
    assertEquals(0, game.dialog.deathState);
  }

  @Test
  public void closingFadeLoadsTheNextLevelOrTheOneTheDeathScreenChose() {
    fade(false, 0, 14, 0, -1); // the village gate to 14 or 19 leads to 26, to 11 or 12 to 27
    assertLoads(26);
    fade(false, 0, 12, 0, -1);
    assertLoads(27);
    fade(false, 4, 5, 0, -1);
    assertLoads(5);
    fade(false, 4, 5, 2, -1); // back to the village
    assertLoads(0);
    assertEquals(0, game.nextLevel);
    fade(false, 4, 5, 3, -1); // the same level again
    assertLoads(4);
    fade(false, 4, 5, 1, -1); // any other result holds the fade shut
    assertEquals(5, game.gameState);
    assertEquals(1, game.dialog.deathState);
    fade(false, 25, 0, 0, 2); // a pending scene step ends in the ending (state 8)
    assertEquals(8, game.gameState);
    assertEquals(-1, game.scene.lastStep);
    assertEquals(25, game.level);
  }

  @Test
  public void openingFadeShowsTheLevelTitleOrStartsTheScriptedStage() {
    fade(true, 3, 3, 0, -1);
    assertEquals(3, game.gameState);
    assertEquals(25, game.dialog.screenState);
    assertEquals(3, game.dialog.noticeIndex);
    fade(true, 20, 20, 0, -1); // 15, 20, 26 and 27 play their stage first
    assertEquals(7, game.gameState);
    assertEquals(25, game.dialog.screenState);
    fade(true, 5, 5, 0, 2);
    assertEquals(8, game.gameState);
  }
}
