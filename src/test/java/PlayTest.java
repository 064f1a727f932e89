import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Play of the levels: a level started from the village gate is walked, jumped and fought through
 * with the keys to its exit, which leads back to the village with the next level open; then the
 * rules that play rests on: contact with an enemy, climbing, crouching and the leaf skill, the pet
 * following the hero, the boss of level 5 and the ride on the mount of level 9.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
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

  /** Starts a level the way the level select does (DialogScreen, state 28) and waits for play. */
  static void startLevel(final int level) {
    r.await("play", () -> game.gameState == 2 && d.screenState == 0 || game.nextLevel == level);
    if (game.level == level || game.nextLevel == level) {
      inPlay(level);
      return;
    }
    game.nextLevel = level;
    game.opening = false;
    game.gameState = 5;
    r.await("level " + level + " loading", () -> d.screenState == 13 || game.level == level && game.gameState != 5);
    inPlay(level);
  }

  /** Waits for play on the level, closing the purchase offer a boss level shows on arrival. */
  static void inPlay(final int level) {
    r.await("play on level " + level, () -> game.level == level && game.gameState == 2 && d.screenState == 0);
    if (level % 5 == 0) {
      r.await("the offer on a boss level", () -> d.screenState == 4);
      r.press(GameRunner.RIGHT_SOFT);
      r.await("play on level " + level, () -> game.gameState == 2 && d.screenState == 0);
    }
  }

  static boolean any(Actor[] slots, int from, boolean free) {
    for (int i = from; i < slots.length; i++) {
      if ((slots[i].state == 0) == free) {
        return true;
      }
    }
    return false;
  }

  /**
   * Level 2 from the gate: walk, jump, double jump, a charged throw that kills the enemy (its
   * damage shown as a number, a drop left behind), the exit with 5, back in the village with level
   * 3 open.
   */
  @Test
  public void a_levelIsPlayedToItsExitAndOpensTheNext() {
    d.unlockedLevels = 2;
    r.walkPast(378);
    r.press('5');
    r.await("the level select", () -> d.screenState == 28);
    r.press(GameRunner.DOWN);
    r.press(GameRunner.FIRE);
    r.await("level 2 loading", () -> d.screenState == 13);
    inPlay(2);

    int x = hero().attributes[8];
    r.hold(GameRunner.RIGHT, 6);
    assertTrue("walked right", hero().attributes[8] > x + 20);
    r.press(GameRunner.UP);
    assertTrue("jumping", hero().attributes[9] < 192);
    r.press(GameRunner.UP);
    assertEquals("double jump", 21, hero().attributes[1]);
    r.await("landed", () -> hero().attributes[1] == 0 && hero().attributes[9] == 192);

    PlayerSprite enemy = game.gameLevel.actors[2][0];
    int health = enemy.attributes[3];
    r.walkPast(140);
    r.chargedThrow(50);
    r.await("the enemy hit", () -> enemy.attributes[3] < health);
    r.await("a damage number rises", () -> any(game.mapObjects.floatNumbers, 0, false));
    for (int i = 0; i < 4 && enemy.attributes[1] != 14; i++) {
      r.chargedThrow(50);
      r.frames(8);
    }
    assertEquals("the enemy is dead", 14, enemy.attributes[1]);
    r.await("it left a drop", () -> any(game.mapObjects.sprites, game.mapObjects.sprites.length - 9, false));

    r.walkPast(570);
    r.await("at the exit", () -> game.gameLevel.actors[69][0].attributes[1] == 1);
    r.press('5');
    r.await("on the way to the village", () -> game.level == 0 && d.screenState == 13);
    assertEquals("level 3 open", 3, d.unlockedLevels);
  }

  /** An enemy touched costs 20 health and throws the hero back; a dead one does nothing. */
  @Test
  public void d_touchingAnEnemyHurts() {
    startLevel(1);
    int health = hero().attributes[3];
    game.keyPressed(GameRunner.RIGHT);
    r.await("thrown back", () -> hero().attributes[3] == health - 20);
    game.keyReleased(GameRunner.RIGHT);
    assertEquals("thrown back", 31, hero().attributes[1]);
    r.frames(10);
    assertTrue("pushed away", hero().attributes[8] < 220);
    if (d.screenState == 4) {
      r.press(GameRunner.RIGHT_SOFT);
    }
    game.gameLevel.actors[2][0].attributes[3] = 0;
    r.frames(3);
    hero().attributes[3] = 60;
    r.walkPast(300);
    assertEquals(60, hero().attributes[3]);
  }

  /** Up on the vine climbs, down crouches on the ground, 7 takes the leaf skill. */
  @Test
  public void b_climbCrouchAndSkill() {
    startLevel(1);
    r.walkPast(120);
    game.keyPressed(GameRunner.UP);
    r.frames(8);
    game.keyReleased(GameRunner.UP);
    assertEquals("climbing", 22, hero().attributes[1]);
    assertTrue("up the vine", hero().attributes[9] < 170);
    game.keyPressed(GameRunner.DOWN);
    r.await("down again", () -> hero().attributes[9] >= 192);
    game.keyReleased(GameRunner.DOWN);
    r.frames(3);
    r.walkPast(60);
    game.keyPressed(GameRunner.DOWN);
    r.frames(3);
    assertEquals("crouching", 34, hero().attributes[1]);
    game.keyReleased(GameRunner.DOWN);
    r.frames(3);
    hero().attributes[37] = 0;
    game.keyPressed('7');
    r.await("the leaf skill (state 19)", () -> hero().attributes[37] == 18);
    game.keyReleased('7');
    r.await("standing again", () -> hero().attributes[1] == 0);
  }

  /** A pet that has joined flies after the hero, both ways. */
  @Test
  public void c_petFollowsTheHero() {
    startLevel(1);
    game.gameLevel.petCount = 1;
    PlayerSprite pet = game.gameLevel.actors[25][0];
    r.walkPast(150);
    r.await("the pet came along", () -> Math.abs(pet.attributes[8] - hero().attributes[8]) < 40);
    r.walkPast(40);
    r.await("and back", () -> Math.abs(pet.attributes[8] - hero().attributes[8]) < 40);
  }

  /**
   * The boss of level 5 shows its bar and dies of throws (its health cut short to save time); the
   * right edge then clears the stage toward the village.
   */
  @Test
  public void e_bossOfLevelFive() {
    startLevel(5);
    PlayerSprite boss = game.gameLevel.actors[21][0];
    r.walkPast(380);
    assertTrue("the boss bar", d.bossActive);
    boss.attributes[3] = 30;
    for (int i = 0; i < 6 && boss.attributes[1] != 14; i++) {
      r.chargedThrow(80);
      r.frames(8);
    }
    r.await("the boss is dead", () -> boss.attributes[1] == 14);
    game.keyPressed(GameRunner.RIGHT);
    r.await("the stage cleared", () -> game.gameState == 5);
    game.keyReleased(GameRunner.RIGHT);
    assertEquals("on the way to the village", 0, game.nextLevel);
    game.nextLevel = 9;   // the next test's level, the way the level select would start it
  }

  /**
   * On level 9 the hero rides the mount: up lifts it; the scroll goes on by itself and its end
   * (moved near to save time) leads back to the village.
   */
  @Test
  public void f_rideOnLevelNine() {
    startLevel(9);
    r.await("riding", () -> game.gameLevel.riding && game.gameLevel.actors[11][0].attributes[1] == 16);
    PlayerSprite mount = game.gameLevel.actors[11][0];
    int y = mount.attributes[9];
    r.hold(GameRunner.UP, 4);
    assertTrue("the mount rose", mount.attributes[9] < y - 10);
    assertTrue("the hero on it", hero().attributes[9] < mount.attributes[9]);
    int x = game.motion.cameraX;
    r.await("the scroll goes on", () -> game.motion.cameraX > x + 30);
    game.motion.cameraX = game.motion.maxX - 60;
    r.await("the scroll ends", () -> game.motion.cameraX >= game.motion.maxX);
    r.await("on the way to the village", () -> game.level == 0);
  }

  /**
   * On level 10 the boss's flyers (group 18) aim at the hero as they come on: one right by him, in
   * either mode of aim, still takes a vertical speed, and play goes on.
   */
  @Test
  public void g_flyersAimRightByTheHero() {
    startLevel(10);
    PlayerSprite[] flyers = game.gameLevel.actors[18];
    for (int i = 0; i < 2; i++) {
      flyers[i].attributes[24] = 4 - i;
      flyers[i].attributes[2] = 0;
      flyers[i].attributes[27] = 0;
      flyers[i].attributes[8] = hero().attributes[8] + 2;
      flyers[i].attributes[9] = hero().attributes[9] - 50;
      flyers[i].attributes[1] = 16;
    }
    r.await("both aimed", () -> flyers[0].attributes[27] > 0 && flyers[1].attributes[27] > 0);
  }
}
