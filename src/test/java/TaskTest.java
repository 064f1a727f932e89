import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tasks: one taken from the trainer, seen in hand, done, handed in and rewarded, in the running
 * game; then the rules it rests on: what counts towards the task in hand, the completion rule of
 * each kind of condition, and the chief's hand-in (not done yet, the trial's stop at task 4, levels
 * opened by level tasks, the last task).
 */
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
    game.scene.busy = 10;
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

  /** Task 0 (talk to the chef) from the trainer: taken, shown in hand, done, handed in, rewarded. */
  @Test
  public void takeDoHandInAndGetTheReward() {
    // the village as the scenes at the chief and the trainer leave it: task 0 offered
    for (int i = 0; i < 11; i++) {
      game.scene.flags[i] = i < 4 ? 3 : 0;
    }
    game.scene.busy = 3;
    for (int i = 0; i < 5; i++) {
      game.playerData.tasks[i].state = i == 0 ? 0 : -1;
    }
    d.offeredTask = 0;
    d.activeTask = -1;
    r.walkTo(556);
    enterAndConfirm(4);
    r.await("the trainer's offer", () -> d.screenState == 24);
    assertEquals(d.missionNames[0], r.label("label81"));
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.await("taken", () -> d.subState == 3);
    assertEquals(0, d.activeTask);
    assertEquals(1, game.playerData.tasks[0].state);
    r.press(GameRunner.FIRE);
    r.await("back in play", () -> game.gameState == 2);

    r.press('0');
    r.await("the task in hand", () -> d.screenState == 1);
    assertEquals(d.missionNames[0], r.label("label81"));
    r.press('0');
    r.await("back in play", () -> game.gameState == 2);
    enterAndConfirm(4);
    r.await("not done yet", () -> d.subState == 1);
    r.backInPlay();

    r.walkTo(100);
    r.press('5');
    r.await("talked to the chef", () -> game.playerData.taskFlags[1] == 1);
    r.backInPlay();
    r.await("done", () -> game.playerData.tasks[0].state == 2);

    int items = hero.flags[0];
    r.walkTo(556);
    enterAndConfirm(4);
    r.await("handed in", () -> d.subState == 2);
    assertEquals(3, game.playerData.tasks[0].state);
    assertEquals(-1, d.activeTask);
    assertEquals(0, game.playerData.taskFlags[1]);
    assertEquals(items + 1, hero.flags[0]);
    assertEquals(0, game.playerData.tasks[1].state);
    assertEquals(1, d.offeredTask);
    r.press(GameRunner.FIRE);
    r.await("the reward", () -> d.subState == 4);
    r.press(GameRunner.FIRE);
    r.await("closed and saved", () -> game.gameState != 3 && d.saveNoticeTimer > 0);
  }

  /** Only the condition of the task in hand counts: its kind (kill 0, talk 1) and its target. */
  @Test
  public void onlyTheTaskInHandCountsItsTarget() {
    hold();
    game.playerData.taskFlags[0] = 0;
    game.playerData.taskFlags[1] = 0;
    d.activeTask = 2; // talk to NPC 77
    assertEquals(0, d.tryCompleteTask(1, 77));
    assertEquals(1, game.playerData.taskFlags[1]);
    assertEquals(-1, d.tryCompleteTask(1, 76));
    assertEquals(-1, d.tryCompleteTask(0, 77));
    assertEquals(1, game.playerData.taskFlags[1]);
    assertEquals(0, game.playerData.taskFlags[0]);
    d.activeTask = -1;
    assertEquals(-1, d.tryCompleteTask(1, 77));
    game.playerData.taskFlags[1] = 0;
  }

  /** The completion rule, one condition kind at a time, then two conditions that must both hold. */
  @Test
  public void completionRuleOfEachConditionKind() {
    hold();
    int t = 40;
    int[] amounts = d.dataTables[0][t];
    int[] codes = d.dataTables[2][t];
    int[] flags = game.playerData.taskFlags;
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
      assertRule(t, 600, 10, () -> d.itemCount = 2, () -> d.itemCount = 3);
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
      d.itemCount = 0;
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
      game.playerData.taskFlags[2] = 1; // level 1 cleared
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
    game.playerData.taskFlags[2] = 1; // level 5 cleared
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
