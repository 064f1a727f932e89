import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * Death and revive in the running game: a hero out of health falls, the revive offer opens, and
 * refusing it walks back to the village; a patrol's catch restarts the level; a paid revive (the
 * test's own paid answer) brings the hero back on the spot.
 */
public class DeathTest {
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
    Connection.setPaid(false);
    r.stop();
  }

  /** In play on level 1, reached through the fade the level select starts. */
  @Before
  public void onLevelOne() {
    if (game.level != 1) {
      game.nextLevel = 1;
      game.opening = false;
      game.gameState = 5;
      r.await("level 1 loading", () -> d.screenState == 13);
    }
    inPlay(1);
  }

  static PlayerSprite hero() {
    return game.gameLevel.actors[0][0];
  }

  static void inPlay(final int level) {
    r.await("play on level " + level, () -> game.gameState == 2 && d.screenState == 0 && game.level == level);
  }

  /** Takes the hero's last hit points and waits for the revive offer. */
  static void die() {
    hero().attributes[3] = 0;
    r.await("the hero falls", () -> d.screenState == 26);
    assertEquals(14, hero().attributes[1]);
    r.await("the revive offer", () -> d.deathState == 1 && !d.inputLocked);
  }

  @Test
  public void aFallenHeroRefusingTheReviveIsCarriedBackToTheVillage() {
    die();
    r.press(GameRunner.RIGHT_SOFT);
    r.await("back to the village", () -> d.screenState == 13);
    inPlay(0);
    assertEquals(20, hero().attributes[3]);
    assertEquals(0, hero().attributes[1]);
  }

  @Test
  public void aPatrolsCatchRestartsTheLevel() {
    // what BattleAi does when a patrol (types 9 and 67) touches the hero; the paint of that
    // frame then holds the keys while the message shows
    d.inputLocked = true;
    d.deathState = 3;
    game.gameState = 3;
    d.screenState = 26;
    hero().attributes[1] = 14;
    r.await("the level restarts", () -> d.screenState == 13);
    inPlay(1);
    assertEquals(0, hero().attributes[1]);
  }

  @Test
  public void aPaidReviveGivesAHeartForOneMessageAndFullStaminaForTwo() {
    Connection.setPaid(true);
    int stamina = hero().attributes[44];
    die();
    r.press(GameRunner.DOWN); // the plain offer: one more heart
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.LEFT_SOFT); // send
    r.await("revived", () -> d.deathState == 5);
    assertEquals(stamina + 1, hero().attributes[44]);
    assertEquals(hero().attributes[7], hero().attributes[3]);
    r.press(GameRunner.FIRE);
    inPlay(1);
    die();
    r.press(GameRunner.UP); // full stamina, two messages
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.LEFT_SOFT);
    r.await("the second message", () -> d.deathState == 10);
    r.press(GameRunner.LEFT_SOFT);
    r.await("revived", () -> d.deathState == 5);
    assertEquals(5, hero().attributes[44]);
    assertEquals(160, hero().attributes[7]);
    assertEquals(160, hero().attributes[3]);
    r.press(GameRunner.FIRE);
    inPlay(1);
    Connection.setPaid(false);
  }
}
