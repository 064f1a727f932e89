import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tasks: the trainer's tutorial (tasks 0-3) played with the keys in a new game up to task 4, and a
 * talk task at its NPC; then the rules they rest on: what counts towards the task in hand, the
 * completion rule of each kind of condition, and the chief's hand-in (not done yet, the trial's
 * stop at task 4, levels opened by level tasks, the last task).
 * The tests run in name order on one game: the first needs the new game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskTest {
  static GameRunner r;
  static GameCanvas game;
  static DialogScreen d;
  static PlayerSprite hero;

  /** Starts the game, begins a new game and plays through the opening scene into the village. */
  @BeforeClass
  public static void start() {
    r = GameRunner.startInVillage();
    game = r.canvas;
    d = game.dialog;
    hero = game.gameLevel.actors[0][0];
  }

  @AfterClass
  public static void end() {
    r.stop();
  }

  @Before
  public void inPlay() {
    game.gameState = 2;
    d.screenState = 0;
    d.subState = 0;
    d.currentPage = d.hudPage;
    r.frames(2);
  }

  /** The story told up to scene 10, tasks 0-4 handed in: the chief gives the tasks. */
  static void storyTold() {
    game.scene.current = 10;
    for (int i = 0; i <= 10; i++) {
      game.scene.flags[i] = 3;
    }
    for (int i = 0; i <= 4; i++) {
      game.playerData.tasks[i].state = 3;
    }
  }

  /** Stops the game's own per-frame task checks (play only) while a rule is called directly. */
  static void hold() {
    game.gameState = 3;
    d.screenState = 22;
    r.frames(2);
  }

  /** Presses 5 next to NPC 75 + building and confirms the first entry of his menu. */
  static void enterAndConfirm(int building) {
    r.press('5');
    r.await("the building " + building, () -> game.gameState == 3 && d.screenState == 14 && d.npcIndex == building);
    r.press(GameRunner.FIRE);
  }

  /**
   * Plays on with the keys until the condition holds in play: walks to x, where 5 opens the NPC's
   * page, and confirms whatever opens (his page, an offer, a hand-in and its reward, the story's
   * dialogs); the level select that the story opens is left with the right soft key.
   */
  static void playUntil(int x, GameRunner.Condition done) {
    for (int i = 0; i < 300 && !(done.holds() && game.gameState == 2 && d.screenState == 0); i++) {
      if (d.screenState == 28) {
        r.press(GameRunner.RIGHT_SOFT);
      } else if (game.gameState == 4 && d.screenState == 0) {
        r.frames(2); // a scene moves the hero
      } else if (game.gameState != 2 || d.screenState != 0) {
        r.press(GameRunner.FIRE);
      } else if (Math.abs(hero.attributes[8] - x) > 8) {
        r.hold(hero.attributes[8] < x ? GameRunner.RIGHT : GameRunner.LEFT, 2);
      } else {
        r.press('5');
      }
    }
    assertTrue(done.holds());
  }

  /**
   * The trainer's tutorial in a new game, with the keys alone: the chief's scene offers task 0;
   * 0 and 1 are done by picking up items 16 and 15, 2 by beating the monster, 3 by the big fireball
   * at the fire monster on the upper step (where the charge hint shows); each is handed in at the
   * trainer for its reward; then the story leads to the chief, who gives task 4.
   */
  @Test
  public void a_tutorialTasksAreTakenDoneAndHandedIn() {
    playUntil(600, () -> d.activeTask == 0 && game.scene.flags[3] == 3);
    r.walkTo(300);
    r.await("task 0 done", () -> game.playerData.tasks[0].state == 2);
    int reward = hero.flags[0];
    playUntil(560, () -> d.activeTask == 1);
    assertEquals(3, game.playerData.tasks[0].state);
    assertEquals(reward + 1, hero.flags[0]);
    r.walkTo(320);
    r.await("task 1 done", () -> game.playerData.tasks[1].state == 2);
    playUntil(560, () -> d.activeTask == 2);
    r.walkTo(260);
    PlayerSprite monster = game.gameLevel.actors[2][0];
    for (int i = 0; i < 4 && monster.attributes[1] != 14; i++) {
      r.chargedThrow(60);
      r.frames(8);
    }
    r.await("task 2 done", () -> game.playerData.tasks[2].state == 2);
    playUntil(560, () -> d.activeTask == 3);
    for (int i = 0; i < 40 && game.gameState == 2; i++) {
      game.keyPressed(GameRunner.RIGHT);
      r.press(GameRunner.UP);
      r.frames(6);
      game.keyReleased(GameRunner.RIGHT);
    }
    assertEquals("the charge hint on the upper step", 6, d.subState);
    r.press(GameRunner.FIRE);
    r.await("play", () -> game.gameState == 2 && d.screenState == 0);
    r.chargedThrow(85);
    r.await("task 3 done", () -> game.playerData.tasks[3].state == 2);
    playUntil(560, () -> game.playerData.tasks[3].state == 3 && game.scene.flags[7] == 3);
    playUntil(600, () -> d.activeTask == 4);
    assertEquals(1, game.playerData.tasks[4].state);
  }

  /** Talk task 5: the pet master says his line and it counts; another NPC does not count. */
  @Test
  public void talkTaskShowsTheLineOfItsNpc() {
    storyTold();
    game.playerData.tasks[5].state = 1;
    d.activeTask = 5;
    r.walkTo(480);
    r.press('5');
    r.await("the collector's page", () -> d.screenState == 14 && d.subState == 0);
    assertEquals(0, game.playerData.taskCounters[1]);
    r.backInPlay();
    r.walkTo(520);
    r.press('5');
    r.await("the pet master's line", () -> d.screenState == 14 && d.subState == 6);
    assertEquals("在商店购买宠物卡和太阳徽章才能让宠物学习新技能！去交任务吧！", d.message);
    assertEquals(1, game.playerData.taskCounters[1]);
    r.backInPlay();
    r.await("done", () -> game.playerData.tasks[5].state == 2);
    d.activeTask = -1;
    game.playerData.tasks[5].state = -1;
    game.playerData.taskCounters[1] = 0;
  }

  /** Only the condition of the task in hand counts: its kind (kill 0, talk 1) and its target. */
  @Test
  public void onlyTheTaskInHandCountsItsTarget() {
    hold();
    game.playerData.taskCounters[0] = 0;
    game.playerData.taskCounters[1] = 0;
    d.activeTask = 2; // beat monster 2
    assertEquals(0, d.tryCompleteTask(0, 2));
    assertEquals(1, game.playerData.taskCounters[0]);
    assertEquals(-1, d.tryCompleteTask(0, 14));
    assertEquals(-1, d.tryCompleteTask(1, 2));
    assertEquals(1, game.playerData.taskCounters[0]);
    assertEquals(0, game.playerData.taskCounters[1]);
    d.activeTask = -1;
    assertEquals(-1, d.tryCompleteTask(0, 2));
    game.playerData.taskCounters[0] = 0;
  }

  /** The completion rule, one condition kind at a time, then two conditions that must both hold. */
  @Test
  public void completionRuleOfEachConditionKind() {
    hold();
    int t = 40;
    int[] amounts = d.dataTables[0][t];
    int[] codes = d.dataTables[2][t];
    int[] flags = game.playerData.taskCounters;
    try {
      // item 6 held, kills (1xx), talks (2xx), levels (3xx), shop and card game (5xx)
      assertRule(t, 6, 2, () -> hero.flags[6] = 1, () -> hero.flags[6] = 2);
      assertRule(t, 104, 3, () -> flags[0] = 2, () -> flags[0] = 3);
      assertRule(t, 277, 1, () -> flags[1] = 0, () -> flags[1] = 1);
      assertRule(t, 305, 1, () -> flags[2] = 0, () -> flags[2] = 1);
      assertRule(t, 500, 1, () -> flags[4] = 0, () -> flags[4] = 1);
      // fire level (401) and the pet's skill (400)
      assertRule(t, 401, 3, () -> hero.attributes[41] = 2, () -> hero.attributes[41] = 3);
      PlayerSprite pet = game.gameLevel.actors[25][0];
      int skill = skillOffset();
      assertRule(t, 400, 1, () -> pet.cache[skill] = 0, () -> pet.cache[skill] = 1);
      // the monster book's collection rate in percent (6xx)
      assertRule(t, 600, 10, () -> d.cardCount = 2, () -> d.cardCount = 3);
      // two conditions: the second one failing keeps the task undone
      d.dataTables[2][t] = new int[] {104, 277};
      d.dataTables[0][t] = new int[] {1, 1};
      flags[0] = 1;
      flags[1] = 0;
      assertFalse(d.canCompleteTask(t));
      flags[1] = 1;
      assertTrue(d.canCompleteTask(t));
    } finally {
      d.dataTables[0][t] = amounts;
      d.dataTables[2][t] = codes;
      for (int i = 0; i < flags.length; i++) {
        flags[i] = 0;
      }
      hero.flags[6] = 0;
      d.cardCount = 0;
      game.playerData.tasks[t].state = -1;
    }
  }

  static int skillOffset() {
    try {
      java.lang.reflect.Field f = DialogScreen.class.getDeclaredField("skillOffset");
      f.setAccessible(true);
      return f.getInt(d);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static void assertRule(int t, int code, int amount, Runnable short_, Runnable enough) {
    d.dataTables[2][t] = new int[] {code};
    d.dataTables[0][t] = new int[] {amount};
    short_.run();
    assertFalse("code " + code + " short", d.canCompleteTask(t));
    assertEquals(1, game.playerData.tasks[t].state);
    enough.run();
    assertTrue("code " + code + " met", d.canCompleteTask(t));
    assertEquals(2, game.playerData.tasks[t].state);
  }

  /**
   * At the chief, task 4 (clear level 1): not done yet shows so; done, the trial stops there
   * (the trial notice, the task stays done but not handed in) while no area is bought; with the
   * areas bought it is handed in and level 2 opens.
   */
  @Test
  public void chiefHandsInTask4OnlyInTheFullGame() {
    storyTold();
    game.playerData.tasks[4].state = 1;
    d.activeTask = 4;
    d.offeredTask = 4;
    d.unlockedLevels = 1;
    short bought = d.upgradeLevel;
    d.upgradeLevel = 0;
    try {
      r.walkTo(600);
      enterAndConfirm(5);
      r.await("not done yet", () -> d.subState == 1);
      r.backInPlay();
      game.playerData.taskCounters[2] = 1; // level 1 cleared
      r.await("done", () -> game.playerData.tasks[4].state == 2);
      enterAndConfirm(5);
      r.await("the trial notice", () -> d.subState == 13);
      assertEquals(2, game.playerData.tasks[4].state);
      assertEquals(4, d.activeTask);
      r.backInPlay();
      d.upgradeLevel = 5; // a saved game with every area bought
      enterAndConfirm(5);
      r.await("handed in", () -> d.subState == 2);
      assertEquals(3, game.playerData.tasks[4].state);
      assertEquals(2, d.unlockedLevels);
      assertEquals(5, d.offeredTask);
      r.backInPlay();
    } finally {
      d.upgradeLevel = bought;
      d.activeTask = -1;
      game.playerData.tasks[5].state = -1;
    }
  }

  /** A level task from the chief opens its level when taken and the next one when handed in (task 17: 4 -> 5 -> 6). */
  @Test
  public void chiefLevelTaskOpensLevels() {
    storyTold();
    d.activeTask = -1;
    d.offeredTask = 17;
    game.playerData.tasks[17].state = 0;
    d.unlockedLevels = 4;
    r.walkTo(600);
    enterAndConfirm(5);
    r.await("the offer", () -> d.screenState == 31);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.await("taken", () -> d.subState == 3);
    assertEquals(5, d.unlockedLevels);
    r.press(GameRunner.FIRE);
    r.await("back in play", () -> game.gameState == 2);
    game.playerData.taskCounters[2] = 1; // level 5 cleared
    r.await("done", () -> game.playerData.tasks[17].state == 2);
    enterAndConfirm(5);
    r.await("handed in", () -> d.subState == 2);
    assertEquals(6, d.unlockedLevels);
    r.backInPlay();
    game.playerData.tasks[18].state = -1;
  }

  /** The last task: its items are taken, its reward given, and no task follows it. */
  @Test
  public void lastTaskTakesItemsGivesRewardAndOpensNoTask() {
    storyTold();
    int last = game.playerData.tasks.length - 1;
    int[] amounts = d.dataTables[0][last];
    int[] codes = d.dataTables[2][last];
    try {
      d.dataTables[2][last] = new int[] {6};
      d.dataTables[0][last] = new int[] {2};
      d.pressKey(6);
      hero.flags[6] = 3;
      int reward = hero.flags[d.dataTables[3][last][0]];
      d.offeredTask = last;
      d.activeTask = last;
      game.playerData.tasks[last].state = 1;
      r.walkTo(600);
      r.await("done", () -> game.playerData.tasks[last].state == 2);
      enterAndConfirm(5);
      r.await("handed in", () -> d.subState == 2);
      assertEquals(3, game.playerData.tasks[last].state);
      assertEquals(1, hero.flags[6]);
      assertEquals(reward + d.dataTables[1][last][0], hero.flags[d.dataTables[3][last][0]]);
      assertEquals(last, d.offeredTask);
      r.backInPlay();
    } finally {
      d.dataTables[0][last] = amounts;
      d.dataTables[2][last] = codes;
      hero.flags[6] = 0;
      game.playerData.tasks[last].state = -1;
    }
  }
}
