import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The village (level 0): the hero walks to each NPC and key 5 opens his building, each building
 * opened and moved in with the keys: crafting (chef), the card game (magician), the monster book
 * (collector), pet skills (pet master), upgrades and the task offer of the trainer, the task offer
 * of the chief; each building's gate while its task is not yet done.
 */
public class VillageTest {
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

  /** In play with the village story told (no scene starts), no task in hand and no gold. */
  @Before
  public void inPlay() {
    game.gameState = 2;
    d.screenState = 0;
    d.subState = 0;
    d.currentPage = d.hudPage;
    game.scene.current = 10;
    for (int i = 0; i <= 10; i++) {
      game.scene.flags[i] = 3;
    }
    for (int i = 0; i <= 4; i++) {
      game.playerData.tasks[i].state = 3;
    }
    d.activeTask = -1;
    hero.flags[37] = 0;
    r.frames(2);
  }

  /** Presses 5 next to the NPC and checks his building's menu opened. */
  static void enter(int npc) {
    r.press('5');
    r.await("the building of NPC " + npc, () -> game.gameState == 3 && d.screenState == 14);
    assertEquals(npc - 75, d.npcIndex);
  }

  static int field(String name) throws Exception {
    java.lang.reflect.Field f = DialogScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    Object v = f.get(d);
    return v instanceof int[] ? ((int[]) v)[1] : ((Number) v).intValue();
  }

  static Object array(String name) throws Exception {
    java.lang.reflect.Field f = DialogScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(d);
  }

  /**
   * Walking: 5 away from every NPC opens nothing; next to the chef, while the chief's task 4 is not
   * done, he sends the hero to the chief; then 5 opens his menu and the kitchen.
   */
  @Test
  public void walkToTheChefAndCraft() throws Exception {
    r.walkTo(300);
    r.press('5');
    r.frames(3);
    assertEquals(2, game.gameState);
    r.walkTo(100);
    game.playerData.tasks[4].state = 1;
    enter(75);
    assertEquals(5, d.subState);
    assertEquals("\u5148\u628a\u6751\u957f\u4ea4\u7ed9\u4f60\u7684\u4efb\u52a1\u5b8c\u6210\u5427\u3002", d.message);
    r.backInPlay();
    game.playerData.tasks[4].state = 3;
    enter(75);
    assertSame(d.npcForm, d.currentPage);
    assertEquals("\u5927\u53a8", r.label("label21"));
    r.press(GameRunner.FIRE);
    r.await("the kitchen", () -> d.screenState == 10);
    r.press(GameRunner.RIGHT); // recipe 1: item 4 from 1 of item 1 and 30 gold
    assertEquals(1, field("craftCursor"));
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.await("materials short", () -> d.subState == 3);
    r.press(GameRunner.FIRE);
    d.pressKey(1);
    hero.flags[1] = 1;
    hero.flags[37] = 30;
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.await("crafted", () -> d.subState == 2);
    assertEquals(1, hero.flags[4]);
    assertEquals(0, hero.flags[1]);
    assertEquals(0, hero.flags[37]);
    r.backInPlay();
  }

  /** The magician's card game costs 50 gold; three prize cards win the prize. */
  @Test
  public void magicianPlaysTheCardGame() throws Exception {
    r.walkTo(140);
    enter(76);
    r.press(GameRunner.FIRE);
    r.await("the card game", () -> d.screenState == 30);
    hero.flags[37] = 49;
    r.press(GameRunner.FIRE);
    r.await("too little gold", () -> d.subState == 5);
    r.press(GameRunner.RIGHT_SOFT);
    r.await("the entry page", () -> d.subState == 0);
    hero.flags[37] = 50;
    r.press(GameRunner.FIRE);
    r.await("the cards", () -> d.subState == 1);
    assertEquals(0, hero.flags[37]);
    int[] cards = (int[]) array("diceValues");
    int prize = ((int[][]) array("lotteryState"))[0][0];
    int before = hero.flags[prize];
    for (int slot = 0; slot < 9; slot++) {
      if (cards[slot] == prize) {
        while (field("lotteryCursor") < slot) {
          r.press(GameRunner.RIGHT);
        }
        while (field("lotteryCursor") > slot) {
          r.press(GameRunner.LEFT);
        }
        r.press(GameRunner.FIRE);
      }
    }
    r.await("won", () -> d.subState == 2);
    r.frames(12);
    r.press(GameRunner.FIRE);
    r.await("the prize collected", () -> d.subState == 1);
    assertTrue(hero.flags[prize] > before);
    r.backInPlay();
  }

  /** The collector's book opens once a monster has been met; left/right move along the cards met. */
  @Test
  public void collectorShowsTheMonsterBook() throws Exception {
    d.cardCount = 0;
    r.walkTo(480);
    enter(77);
    r.press(GameRunner.FIRE);
    r.await("no book yet", () -> d.subState == 5 && d.screenState == 14);
    r.backInPlay();
    d.cardIds[0] = 3;
    d.cardIds[1] = 5;
    d.cardCount = 2;
    enter(77);
    r.press(GameRunner.FIRE);
    r.await("the monster book", () -> d.screenState == 21);
    java.lang.reflect.Field cursor = DialogScreen.class.getDeclaredField("bookCursor");
    cursor.setAccessible(true);
    r.press(GameRunner.RIGHT);
    assertEquals(1, cursor.getInt(d));
    r.press(GameRunner.RIGHT);
    assertEquals(1, cursor.getInt(d));
    r.press(GameRunner.LEFT);
    assertEquals(0, cursor.getInt(d));
    r.backInPlay();
    d.cardIds[0] = -1;
    d.cardIds[1] = -1;
    d.cardCount = 0;
  }

  /** The pet master's skills open once task 6 is taken; right moves along the skills. */
  @Test
  public void petMasterTeachesSkills() throws Exception {
    game.playerData.tasks[6].state = -1;
    r.walkTo(520);
    enter(78);
    r.press(GameRunner.FIRE);
    r.await("not open yet", () -> d.subState == 5 && d.screenState == 14);
    r.backInPlay();
    game.playerData.tasks[6].state = 1;
    enter(78);
    r.press(GameRunner.FIRE);
    r.await("the pet skills", () -> d.screenState == 18);
    r.frames(5);
    r.press(GameRunner.RIGHT);
    assertEquals(1, field("skillCursor"));
    r.backInPlay();
    game.playerData.tasks[6].state = -1;
  }

  /** Until task 3 is done the trainer offers tasks; the confirm that closes his page does not open it again. */
  @Test
  public void trainerOffersATask() {
    game.playerData.tasks[3].state = 0;
    game.playerData.tasks[7].state = 0;
    d.offeredTask = 7;
    r.walkTo(560);
    enter(79);
    assertSame(d.trainerForm, d.currentPage);
    r.press(GameRunner.FIRE);
    r.await("the task offer", () -> d.screenState == 24);
    assertEquals(d.missionNames[7], r.label("label81"));
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.await("taken", () -> d.subState == 3);
    assertEquals(7, d.activeTask);
    assertEquals(1, game.playerData.tasks[7].state);
    r.press(GameRunner.FIRE);
    r.await("back in play", () -> game.gameState == 2);
    r.frames(4);
    assertEquals(2, game.gameState);
    game.playerData.tasks[7].state = -1;
  }

  /** With tasks 3 and 4 done the trainer upgrades fire and stamina. */
  @Test
  public void trainerUpgrades() throws Exception {
    r.walkTo(560);
    enter(79);
    assertSame(d.npcForm, d.currentPage);
    r.press(GameRunner.FIRE);
    r.await("the upgrades", () -> d.screenState == 8);
    r.press(GameRunner.RIGHT);
    assertEquals(1, field("upgradeCursor"));
    r.press(GameRunner.FIRE);
    r.await("the materials box", () -> d.subState == 1);
    r.backInPlay();
  }

  /** The chief offers the next task; taking it puts it in hand. */
  @Test
  public void chiefOffersATask() {
    d.offeredTask = 8;
    game.playerData.tasks[8].state = 0;
    r.walkTo(600);
    enter(80);
    assertEquals("\u6751\u957f", r.label("label21"));
    r.press(GameRunner.FIRE);
    r.await("the task offer", () -> d.screenState == 31);
    assertEquals(d.missionNames[8], r.label("label81"));
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.await("taken", () -> d.subState == 3);
    assertEquals(8, d.activeTask);
    assertEquals(1, game.playerData.tasks[8].state);
    r.press(GameRunner.FIRE);
    r.await("back in play", () -> game.gameState == 2);
    game.playerData.tasks[8].state = -1;
  }
}
