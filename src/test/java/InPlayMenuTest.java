/*
 * Each test drives the running game through GameRunner presses and polls the dialog's screenState
 * and subState. It also reads and writes the hero's flags (item counts, with [37] as gold) and
 * attributes ([3] health, [7] its maximum) directly. The hero, pet and dialog belong to one game
 * shared by all tests, so the @Before method puts play, the bag, gold and pets back into a known
 * state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menus of play, each opened with its key in the running game: tasks (0), shop (*), bag (#),
 * the run menu (right soft key) with hero and pet status, the game menu (left soft key); then the
 * bag rules they rest on: the full bag, selling and using an item.
 */
public class InPlayMenuTest {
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

  /** Back in play with an empty bag, no gold and no pet. */
  @Before
  public void inPlay() {
    // Sets the states directly instead of closing menus, and points the dialog at the HUD page
    // that play draws.
    game.gameState = 2;
    d.screenState = 0;
    d.subState = 0;
    d.currentPage = d.hudPage;
    for (int i = 0; i < d.bagItems.length; i++) {
      if (d.bagItems[i] != -1) {
        // Zeroes the item count as well as the slot, so give sees 0 and registers the item again.
        hero.flags[d.bagItems[i]] = 0;
      }
      d.bagItems[i] = -1;
    }
    hero.flags[37] = 0;
    // With 1 the bag takes items past the tenth; the full-bag test sets 0 to reach the limit.
    d.itemLimit = 1;
    game.gameLevel.petCount = 0;
    game.gameLevel.activePet = 0;
    // Two frames let the loop run once with the reset state.
    r.frames(2);
  }

  /** Puts count pieces of item into the bag the way a pickup does. */
  static void give(int item, int count) {
    // Only the first piece calls pressKey, which registers the item in a bag slot; later pieces
    // only raise the count.
    if (hero.flags[item] <= 0) {
      d.pressKey(item);
    }
    hero.flags[item] += count;
  }

  static void backInPlay() {
    r.await("back in play", () -> game.gameState == 2 && d.screenState == 0);
  }

  @Test
  public void zeroShowsTheTaskInHandAndClosesAgain() {
    d.activeTask = 0;
    r.press('0');
    r.await("the task screen", () -> d.screenState == 1);
    assertSame(d.questPage, d.currentPage);
    BaseItem name = null;
    for (int i = 0; i < d.currentPage.itemCount; i++) {
      if (d.currentPage.items[i].name.equals("label81")) {
        name = d.currentPage.items[i];
      }
    }
    assertEquals(d.missionNames[0], name.text);
    d.activeTask = -1;
    r.press('0');
    backInPlay();
    // The task page is dropped when the screen closes, not just hidden.
    assertNull(d.questPage);
  }

  @Test
  public void starBuysAnItemWithGold() {
    hero.flags[37] = 40;
    r.press('*');
    r.await("the shop", () -> d.screenState == 7);
    r.press(GameRunner.FIRE); // item 0, 30 gold
    r.press(GameRunner.FIRE); // amount 1
    r.press(GameRunner.FIRE); // yes
    r.await("bought", () -> d.subState == 3);
    // 40 gold less the 30 price leaves 10, and item 0 takes the first slot.
    assertEquals(10, hero.flags[37]);
    assertEquals(1, hero.flags[0]);
    assertEquals(0, d.bagItems[0]);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    // A second purchase at 30 is refused with 10 gold, and the gold stays 10.
    r.await("too little gold", () -> d.subState == 4 && hero.flags[37] == 10);
    r.press(GameRunner.RIGHT_SOFT);
    r.press(GameRunner.RIGHT_SOFT);
    r.press('*');
    backInPlay();
  }

  @Test
  public void hashUsesAndSellsAnItem() {
    give(1, 2); // heals 40
    // Health is 50 below maximum, so healing 40 leaves it 10 short, as the assert after use
    // expects.
    hero.attributes[3] = hero.attributes[7] - 50;
    r.press('#');
    r.await("the bag", () -> d.screenState == 2);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE); // use
    r.await("used", () -> d.subState == 3);
    assertEquals(hero.attributes[7] - 10, hero.attributes[3]);
    assertEquals(1, hero.flags[1]);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.RIGHT); // sell
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.await("sold", () -> d.subState == 5);
    // The one remaining piece sells for 1 gold, which empties its slot.
    assertEquals(1, hero.flags[37]);
    assertEquals(0, hero.flags[1]);
    assertEquals(-1, d.bagItems[0]);
    r.press(GameRunner.FIRE);
    r.press('#');
    backInPlay();
  }

  @Test
  public void rightSoftKeyOpensTheRunMenuAndHeroStatusShowsBothTabs() throws Exception {
    r.press(GameRunner.RIGHT_SOFT);
    r.await("the run menu", () -> d.screenState == 6);
    r.press(GameRunner.RIGHT);
    r.press(GameRunner.RIGHT);
    r.press(GameRunner.FIRE);
    r.await("hero status", () -> d.screenState == 20);
    r.press(GameRunner.LEFT);
    // pageCursor is private and read through reflection; LEFT on the first tab leaves it at 0.
    assertEquals("fire tab", 0, r.field("pageCursor"));
    r.press(GameRunner.RIGHT);
    assertEquals("stamina tab", 1, r.field("pageCursor"));
    r.press(GameRunner.RIGHT_SOFT);
    r.await("the run menu again", () -> d.screenState == 6);
    r.press(GameRunner.RIGHT_SOFT);
    backInPlay();
  }

  @Test
  public void petStatusNeedsAPetAndSwitchesBetweenTwo() throws Exception {
    r.press(GameRunner.RIGHT_SOFT);
    r.await("the run menu", () -> d.screenState == 6);
    for (int i = 0; i < 3; i++) {
      r.press(GameRunner.RIGHT);
    }
    r.press(GameRunner.FIRE);
    r.await("no pet yet", () -> d.screenState == 14 && d.subState == 5);
    r.press(GameRunner.RIGHT_SOFT);
    backInPlay();
    // A second pet is forced so pet status opens and has another pet to switch to.
    game.gameLevel.petCount = 2;
    r.press(GameRunner.RIGHT_SOFT);
    for (int i = 0; i < 3; i++) {
      r.press(GameRunner.RIGHT);
    }
    r.press(GameRunner.FIRE);
    r.await("pet status", () -> d.screenState == 9);
    r.frames(5);
    r.press(GameRunner.RIGHT);
    assertEquals(1, r.field("petChoice"));
    r.press(GameRunner.FIRE);
    assertEquals("switch prompt", 1, d.subState);
    r.press(GameRunner.FIRE);
    r.await("switched", () -> d.screenState == 6);
    assertEquals(1, game.gameLevel.activePet);
    r.press(GameRunner.RIGHT_SOFT);
    backInPlay();
  }

  @Test
  public void leftSoftKeyOpensTheGameMenuWhoseHelpReturnsToItAndContinuePlays() {
    r.press(GameRunner.LEFT_SOFT);
    r.await("the game menu", () -> d.screenState == 11);
    // Two steps down reach the third entry, help; two steps up later return to continue.
    r.press(GameRunner.DOWN);
    r.press(GameRunner.DOWN);
    r.press(GameRunner.FIRE);
    r.await("help", () -> d.screenState == 16);
    r.press(GameRunner.RIGHT_SOFT);
    r.await("the game menu again", () -> d.screenState == 11);
    r.press(GameRunner.UP);
    r.press(GameRunner.UP);
    r.press(GameRunner.FIRE);
    backInPlay();
  }

  @Test
  public void aFullBagDropsAnEleventhItemUnlessExpanded() {
    d.itemLimit = 0;
    // Items 9, 37 and 38 are given first to show they do not count toward the ten.
    give(9, 1); // key items, gold and outfits do not count
    give(37, 5);
    give(38, 1);
    for (int item = 10; item < 20; item++) {
      give(item, 1);
    }
    assertEquals(2, game.gameState);
    // The eleventh counted item opens the expansion offer instead of entering the bag.
    give(20, 1);
    r.await("the bag expansion offer", () -> d.screenState == 4 && d.chargeCursor == 6 && d.subState == 9);
    r.press(GameRunner.RIGHT_SOFT);
    r.press(GameRunner.RIGHT_SOFT); // no thanks
    backInPlay();
    // Refusing drops the item: its count stays 0, its slot stays empty, and the ten already held
    // are kept.
    assertEquals(0, hero.flags[20]);
    assertEquals(-1, d.bagItems[12]);
    assertEquals(1, hero.flags[19]);
    d.itemLimit = 1;
    // With the limit raised, the same item goes straight into slot 12 without an offer.
    give(20, 1);
    r.frames(2);
    assertEquals(2, game.gameState);
    assertEquals(20, d.bagItems[12]);
  }

  @Test
  public void sellingPaysPerPieceWrapsTheAmountAndRefusesUnsellableItems() {
    give(11, 1); // not for sale
    give(13, 3);
    r.press('#');
    r.await("the bag", () -> d.screenState == 2);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.RIGHT);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.await("cannot sell", () -> d.subState == 7);
    assertEquals(1, hero.flags[11]);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.RIGHT); // item 13
    r.press(GameRunner.FIRE);
    r.press(GameRunner.RIGHT);
    r.press(GameRunner.FIRE);
    r.await("amount", () -> d.subState == 4);
    // The amount starts at 1, and LEFT wraps it to the full stack of 3.
    r.press(GameRunner.LEFT); // 1 wraps to all 3
    r.frames(2);
    r.press(GameRunner.FIRE);
    r.await("sold", () -> d.subState == 5);
    // Three pieces at 1 gold each, from no gold, give 3; the emptied slot clears and the cursor
    // falls back to 0.
    assertEquals(3, hero.flags[37]);
    assertEquals(0, hero.flags[13]);
    assertEquals(-1, d.bagItems[1]);
    assertEquals(0, d.bagCursor);
  }

  @Test
  public void usingHealsUpToTheCapFeedsThePetAndRefusesWhatCannotBeUsed() {
    // The slots hold items 7, 1 and 6 in this order, walked with RIGHT below.
    give(7, 1); // cannot be used
    give(1, 1); // heals 40
    give(6, 1); // pet +1
    hero.attributes[3] = hero.attributes[7];
    r.press('#');
    r.await("the bag", () -> d.screenState == 2);
    PlayerSprite pet = game.gameLevel.actors[25][0];
    // Friendship equal to its cap makes the pet food refused as full.
    pet.attributes[12] = 5; // friendship cap
    pet.attributes[5] = 5;
    // Health is at its maximum, so the healing item is refused too.
    int[] refused = {6, 8, 9}; // per slot: cannot be used, health full, pet full
    for (int slot = 0; slot < 3; slot++) {
      r.press(GameRunner.FIRE);
      r.press(GameRunner.FIRE);
      final int sub = refused[slot];
      r.await("slot " + slot, () -> d.subState == sub);
      r.press(GameRunner.FIRE);
      r.press(GameRunner.RIGHT);
    }
    hero.attributes[3] = hero.attributes[7] - 10;
    pet.attributes[5] = 0;
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    // With friendship at 0 the food is used, and its slot, the last one, is cleared.
    r.await("fed", () -> d.subState == 3);
    assertEquals(1, pet.attributes[5]);
    assertEquals("the emptied last slot is cleared", -1, d.bagItems[2]);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.await("healed", () -> d.subState == 3);
    // Healing 40 from 10 short stops at the maximum instead of passing it.
    assertEquals(hero.attributes[7], hero.attributes[3]);
    assertEquals(0, hero.flags[1]);
  }
}
