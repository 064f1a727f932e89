import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * The SMS shop: every offer sends its message through Controller, the stand-in network answers
 * unpaid, the failure prompt shows, nothing is granted, and backing out returns to the screen the
 * offer came from. Only a test's own Connection.setPaid(true) makes an offer succeed.
 */
public class SmsShopTest {

  private static GameRunner r;
  private DialogScreen d;

  /** Starts the game, begins a new game and plays through the opening scene into play. */
  @BeforeClass
  public static void play() {
    r = GameRunner.startInVillage();
  }

  /** Each test starts in play, with the bag not expanded. */
  @Before
  public void inPlay() {
    d = r.canvas.dialog;
    d.subState = 0;
    d.screenState = 0;
    d.currentPage = d.hudPage;
    d.itemLimit = 0;
    r.canvas.gameState = 2;
    r.frames(2);
  }

  @After
  public void unpaid() {
    Connection.setPaid(false);
  }

  /** What the offers grant: areas, fire, stamina, pet skills, gold, bag, pets, chest skill, counts. */
  private String granted() {
    PlayerSprite hero = r.canvas.gameLevel.actors[0][0];
    StringBuffer b = new StringBuffer();
    b.append(d.upgradeLevel).append(' ').append(hero.attributes[41]).append(' ').append(hero.attributes[44])
        .append(' ').append(d.skillUnlocked).append(' ').append(hero.flags[37]).append(' ').append(d.itemLimit)
        .append(' ').append(r.canvas.gameLevel.petCount).append(' ').append(r.canvas.gameLevel.actors[25][0].cache[0]);
    for (int i = 38; i <= 45; i++) {
      b.append(' ').append(hero.flags[i]);
    }
    for (int i = 0; i < d.purchaseCounts.length; i++) {
      b.append(' ').append(d.purchaseCounts[i][0]);
    }
    return b.toString();
  }

  @Test
  public void shopOfferFromTheGameMenuFailsUnpaidAndBacksOutToTheMenu() {
    r.press(GameRunner.LEFT_SOFT);
    r.await("the game menu", () -> d.screenState == 11);
    for (int i = 0; i < 3; i++) {
      r.press(GameRunner.DOWN);
    }
    r.press(GameRunner.FIRE);
    r.await("the SMS shop", () -> d.screenState == 4 && d.subState == 0);
    String before = granted();
    r.press(GameRunner.FIRE); // offer 0, full version
    r.press(GameRunner.FIRE);
    assertEquals("send prompt", 2, d.subState);
    r.press(GameRunner.LEFT_SOFT); // yes, send
    r.await("the failure prompt", () -> d.subState == 5);
    assertEquals("sms://1066000000", Connection.getLastAddress());
    assertTrue(Connection.getLastText(), Connection.getLastText().startsWith("PAY_CODE_01"));
    assertEquals(before, granted());
    r.press(GameRunner.RIGHT_SOFT);
    r.press(GameRunner.RIGHT_SOFT);
    r.press(GameRunner.RIGHT_SOFT);
    r.await("back in the game menu", () -> d.screenState == 11);
    assertEquals(before, granted());
  }

  @Test
  public void everyOfferIsAnsweredUnpaidAndGrantsNothing() {
    // per offer: screen, its send prompt state, offer, the failure state; then the code it sends
    final int[][] offers = {{4, 2, 0, 5}, {4, 2, 1, 5}, {4, 2, 2, 5}, {4, 2, 3, 5}, {4, 2, 4, 5},
        {26, 8, 5, 6}, {4, 10, 6, 11}, {4, 10, 7, 11}, {14, 17, 8, 18}};
    String[] codes = {"01", "02", "03", "04", "07", "09", "11", "05", "10"};
    String before = granted();
    for (int k = 0; k < offers.length; k++) {
      final int[] o = offers[k];
      r.canvas.gameState = 3;
      d.chargeCursor = o[2];
      d.currentPage = o[0] == 4 ? d.chargePage : d.currentPage;
      if (o[0] == 26) {
        d.deathState = o[1];
      } else {
        d.subState = o[1];
      }
      d.screenState = o[0];
      r.press(GameRunner.LEFT); // the cursor on "yes"
      r.press(GameRunner.LEFT_SOFT);
      r.await("offer " + k + " fails", () -> (o[0] == 26 ? d.deathState : d.subState) == o[3]);
      assertTrue("offer " + k + ": " + Connection.getLastText(), Connection.getLastText().startsWith("PAY_CODE_" + codes[k]));
      assertEquals("offer " + k, before, granted());
    }
  }

  @Test
  public void paidAnswerGrantsTheOffer() {
    r.canvas.gameState = 3;
    d.currentPage = d.chargePage;
    d.chargeCursor = 3; // free pet skills
    d.subState = 0;
    d.screenState = 4;
    Connection.setPaid(true);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.LEFT_SOFT);
    r.await("the offer granted", () -> d.subState == 4);
    assertEquals(1, d.skillUnlocked);
    assertEquals(1, r.canvas.gameLevel.actors[0][0].flags[38]);
    Connection.setPaid(false);
  }

  @Test
  public void bagFullOfferFailsAndReturnsToTheShop() {
    r.press('*');
    r.await("the shop", () -> d.screenState == 7);
    d.battleCount = 10; // ten kinds of items in the bag
    r.press(GameRunner.FIRE); // an item not in the full bag
    r.await("the bag expansion offer", () -> d.screenState == 4 && d.chargeCursor == 6 && d.subState == 9);
    r.press(GameRunner.FIRE);
    r.press(GameRunner.LEFT_SOFT);
    r.await("the failure prompt", () -> d.subState == 11);
    assertTrue(Connection.getLastText(), Connection.getLastText().startsWith("PAY_CODE_11"));
    assertEquals(0, d.itemLimit);
    r.press(GameRunner.RIGHT_SOFT);
    r.press(GameRunner.RIGHT_SOFT);
    r.press(GameRunner.FIRE);
    r.await("back in the shop", () -> d.screenState == 7);
    assertEquals(0, d.itemLimit);
  }
}
