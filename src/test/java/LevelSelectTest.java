import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The level select at the village gate: it shows the levels that are open and starts the chosen
 * one; leaving a level by its exit opens the next by the unlocking rule; the areas past the first
 * stay shut (the licence offer, answered unpaid) unless bought.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelSelectTest {
  static final int GREY = 0x707070;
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

  /** No task in hand, nothing bought. */
  @Before
  public void reset() {
    d.activeTask = -1;
    d.upgradeLevel = 0;
  }

  static void toVillage() {
    if (game.level != 0) {
      startLevel(0);
    }
  }

  static PlayerSprite hero() {
    return game.gameLevel.actors[0][0];
  }

  /** Starts a level the way the level select does and waits for play there. */
  static void startLevel(final int level) {
    game.nextLevel = level;
    game.opening = false;
    game.gameState = 5;
    r.await("level " + level + " loading", () -> d.screenState == 13);
    r.await("play on level " + level, () -> game.level == level && game.gameState == 2 && d.screenState == 0);
  }

  /** Walks to the gate (x 370..422) and presses 5 there. */
  static void pressAtGate() {
    game.keyPressed(hero().attributes[8] < 380 ? GameRunner.RIGHT : GameRunner.LEFT);
    r.await("at the gate", () -> hero().attributes[8] >= 380 && hero().attributes[8] <= 410);
    game.keyReleased(GameRunner.RIGHT);
    game.keyReleased(GameRunner.LEFT);
    r.frames(3);
    r.press('5');
  }

  static BaseItem label(String name) {
    for (int i = 0; i < d.currentPage.itemCount; i++) {
      if (d.currentPage.items[i].name.equals(name)) {
        return d.currentPage.items[i];
      }
    }
    throw new AssertionError("no " + name);
  }

  /** Checks the five names of the page and which of them are open (black) or shut (grey). */
  static void assertPage(int first, int open) {
    for (int i = 0; i < 5; i++) {
      assertEquals(d.levelNames[first + i], label("label2" + i).text);
      assertEquals("level " + (first + i), i < open ? 0 : GREY, label("label2" + i).color);
    }
  }

  static void leaveSelect() {
    for (int i = 0; i < 4 && d.screenState == 28; i++) {
      r.press(GameRunner.RIGHT_SOFT);
    }
    r.await("back in play", () -> game.gameState == 2 && d.screenState == 0);
  }

  /**
   * Nothing open: the gate sends the hero to the chief. Three open: the select shows levels 1-3
   * open and 4-5 shut, the cursor stops on 3, and 5 starts level 3.
   */
  @Test
  public void a_gateShowsTheOpenLevelsAndStartsOne() {
    toVillage();
    d.unlockedLevels = 0;
    pressAtGate();
    r.await("the gate's message", () -> d.screenState == 14 && d.subState == 5);
    r.press(GameRunner.RIGHT_SOFT);
    r.await("back in play", () -> game.gameState == 2 && d.screenState == 0);

    d.unlockedLevels = 3;
    pressAtGate();
    r.await("the level select", () -> game.gameState == 3 && d.screenState == 28);
    assertPage(1, 3);
    for (int i = 0; i < 4; i++) {
      r.press(GameRunner.DOWN);
    }
    assertEquals("the cursor stops on the last open level", 2, d.currentPage.selection);
    r.press(GameRunner.FIRE);
    r.await("level 3 loading", () -> d.screenState == 13);
    r.await("play on level 3", () -> game.level == 3 && game.gameState == 2);
  }

  /**
   * On the level in play, leaves by its exit with the hero put beside it, and returns the count of
   * open levels then; the fade then goes on to level next.
   */
  static int openAfterExit(final int level, int open, int task, final int next) {
    r.await("play on level " + level, () -> game.level == level && game.gameState == 2 && d.screenState == 0);
    d.unlockedLevels = open;
    d.activeTask = task;
    hero().attributes[8] = 552;
    r.await("at the exit", () -> game.gameLevel.actors[69][0].attributes[1] == 1);
    r.press('5');
    r.await("leaving", () -> game.gameState != 2);
    int now = d.unlockedLevels;
    d.activeTask = -1;
    game.nextLevel = next;
    r.await("level " + next + " loading", () -> d.screenState == 13);
    return now;
  }

  /**
   * The exit opens the next level (PlayTest: 2 opens 3) unless it is a fifth level, which needs
   * the task tied to it (task 17 for level 5).
   */
  @Test
  public void b_exitOpensAFifthLevelOnlyWithItsTask() {
    startLevel(4);
    assertEquals("level 5 waits for its task", 4, openAfterExit(4, 4, -1, 4));
    assertEquals("with task 17 in hand", 5, openAfterExit(4, 4, 17, 0));
    r.await("back in the village", () -> game.level == 0 && game.gameState == 2 && d.screenState == 0);
  }

  /**
   * Seven levels open but nothing bought: paging right to the second area opens the licence offer,
   * whose unpaid answer leaves the area shut; one area bought is not the second; all bought, the
   * page turns to levels 6-10 with 6 and 7 open.
   */
  @Test
  public void c_areasPastTheFirstStayShutUnlessBought() {
    toVillage();
    d.unlockedLevels = 7;
    pressAtGate();
    r.await("the level select", () -> d.screenState == 28);
    r.press(GameRunner.RIGHT);
    assertEquals("the licence offer", 1, d.subState);
    assertEquals(0, d.levelPageIndex);
    r.press(GameRunner.FIRE);
    assertEquals("send?", 2, d.subState);
    r.press(GameRunner.LEFT_SOFT);
    r.await("the unpaid answer", () -> d.subState == 4);
    assertEquals("nothing granted", 0, d.upgradeLevel);
    r.press(GameRunner.RIGHT_SOFT);
    r.press(GameRunner.RIGHT_SOFT);
    assertEquals(0, d.subState);
    assertEquals(0, d.levelPageIndex);
    assertPage(1, 5);

    d.upgradeLevel = 1;
    r.press(GameRunner.RIGHT);
    assertEquals("the second area is not bought", 1, d.subState);
    r.press(GameRunner.RIGHT_SOFT);

    d.upgradeLevel = 5;
    r.press(GameRunner.RIGHT);
    assertEquals(1, d.levelPageIndex);
    assertPage(6, 2);
    r.press(GameRunner.DOWN);
    r.press(GameRunner.DOWN);
    assertEquals(1, d.currentPage.selection);
    r.press(GameRunner.LEFT);
    assertEquals(0, d.levelPageIndex);
    leaveSelect();
  }

  /** In the trial, level 1 with the chief's task 4 in hand asks for the licence before it starts. */
  @Test
  public void d_trialAsksForTheLicenceOnLevelOne() {
    toVillage();
    d.unlockedLevels = 1;
    d.activeTask = 4;
    hero().flags[9] = 1;
    pressAtGate();
    r.await("the level select", () -> d.screenState == 28);
    r.press(GameRunner.FIRE);
    assertEquals("the licence offer", 1, d.subState);
    assertEquals(0, game.level);
    r.press(GameRunner.RIGHT_SOFT);
    hero().flags[9] = 0;
    leaveSelect();
  }
}
