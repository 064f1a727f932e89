import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The second half of play: a boss level won opens its exit back to the village, a scripted stage
 * runs its script and hands over to the level it leads to, and the ending follows the last task
 * (and waits for it); then the rule the scripted stages rest on: which levels lead through them
 * from the village, and their skip key.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossAndEndingTest {
  static GameRunner r;
  static GameCanvas game;
  static DialogScreen d;

  /** Starts the game, begins a new game and plays through the opening scene into the village. */
  @BeforeClass
  public static void start() {
    r = GameRunner.startInVillage();
    game = r.canvas;
    d = game.dialog;
  }

  @AfterClass
  public static void end() {
    r.stop();
  }

  static PlayerSprite hero() {
    return game.gameLevel.actors[0][0];
  }

  /** Sets off for a level the way the level select does (DialogScreen, state 28). */
  static void setOff(int level) {
    d.unlockedLevels = Math.max(d.unlockedLevels, level);
    game.nextLevel = level;
    game.opening = false;
    game.gameState = 5;
    r.await("loading", () -> d.screenState == 13);
  }

  static void toVillage() {
    if (game.level != 0) {
      setOff(0);
      r.await("the village", () -> game.level == 0 && game.gameState == 2 && d.screenState == 0);
    }
  }

  /** Waits for play on a boss level and closes the purchase offer it shows on arrival. */
  static void inBossPlay(final int level) {
    r.await("play on level " + level, () -> game.level == level && game.gameState == 2 && d.screenState == 0);
    r.await("the offer on a boss level", () -> d.screenState == 4);
    r.press(GameRunner.RIGHT_SOFT);
    r.await("play on level " + level, () -> game.gameState == 2 && d.screenState == 0);
  }

  /**
   * Level 20: its boss demo skipped with 0, the boss bar shown, the flying boss (its health cut
   * short) shot down falls and dies on the ground, the bar goes, and the left edge leads home; the
   * next level stays shut, since past a boss level only its task opens it.
   */
  @Test
  public void a_bossLevelWonOpensTheExit() {
    toVillage();
    setOff(20);
    r.await("the boss demo", () -> game.level == 20 && game.gameState == 7);
    r.press('0');
    inBossPlay(20);
    PlayerSprite boss = game.gameLevel.actors[20][0];
    assertTrue("the boss bar", d.bossActive);
    boss.attributes[3] = 20;
    hero().attributes[8] = 220;
    r.walkPast(230);
    for (int i = 0; i < 4 && boss.attributes[3] > 0; i++) {
      r.chargedThrow(80);
      r.frames(8);
    }
    r.await("the boss dead on the ground", () -> boss.attributes[1] == 14);
    assertEquals(192, boss.attributes[9]);
    assertFalse("the bar gone", d.bossActive);
    hero().attributes[8] = 40;
    game.keyPressed(GameRunner.LEFT);
    r.await("the stage left at the left edge", () -> game.level == 0);
    game.keyReleased(GameRunner.LEFT);
    r.await("back in the village", () -> game.gameState == 2 && d.screenState == 0);
    assertEquals("level 21 waits for its task", 20, d.unlockedLevels);
  }

  /**
   * From the village toward level 11 the game plays stage 27 first: the hero walks in, charges
   * the throw past 85 by himself and lets it go; then level 11 starts in play.
   */
  @Test
  public void b_scriptedStageRunsItsScript() {
    toVillage();
    setOff(11);
    r.await("stage 27 scripted", () -> game.level == 27 && game.gameState == 7);
    r.await("the hero walks in", () -> hero().attributes[1] == 3);
    r.await("and charges the throw", () -> hero().attributes[1] == 26);
    r.await("past 85, then lets go: the shot", () -> game.gameLevel.actors[1][0].attributes[1] == 30);
    assertEquals(3, game.scene.step);
    r.await("level 11 next", () -> game.level == 11 && game.gameState == 2 && d.screenState == 0);
    assertEquals(0, game.scene.step);
  }

  /**
   * In the village, once the task before the last is handed in and its scene seen, the ending
   * waits for the last task (63); handed in, its scene plays (dialog 16), the ending pages follow,
   * and 0 then leaves them for the game's restart.
   */
  @Test
  public void d_endingFollowsTheLastTask() {
    toVillage();
    for (int i = 0; i <= 11; i++) {
      game.scene.flags[i] = 3;
    }
    game.scene.current = 11;
    d.activeTask = -1;
    game.playerData.tasks[63].state = 2;
    r.frames(10);
    assertEquals("the last task not handed in yet", 2, game.gameState);
    game.playerData.tasks[63].state = 3;
    r.await("the last scene", () -> game.gameState == 4 && game.scene.current == 12);
    r.await("its dialog", () -> d.screenState == 3 && d.tutorialIndex == 16);
    for (int i = 0; i < 20 && game.gameState == 4; i++) {
      r.press(GameRunner.FIRE);
    }
    r.await("the ending", () -> game.gameState == 8);
    r.await("its last page", () -> game.scene.step == 5);
    r.press('0');
    r.await("the restart", () -> game.gameState == 3 && d.screenState == -1);
    assertEquals(-1, game.scene.lastStep);
  }

  /**
   * From the village, levels 14 and 19 go through stage 26 (11 and 12 through 27, above); 0 skips
   * the script straight on to the level.
   */
  @Test
  public void c_scriptedStagesOnTheWayAndTheirSkip() {
    toVillage();
    setOff(19);
    r.await("stage 26 scripted", () -> game.level == 26 && game.gameState == 7);
    r.press('0');
    r.await("level 19 next", () -> game.level == 19 && game.gameState == 2 && d.screenState == 0);
  }
}
