import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game the way its players do, as the MIDlet gameMidlet in MicroEmulator (headless, with the
 * record store in memory), and presses its keys. The game runs on its own thread at about 12 frames a second.
 */
final class GameRunner {
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

  interface Condition {
    boolean holds();
  }

  private static GameRunner current;

  final MIDlet midlet;
  final GameCanvas canvas;

  private GameRunner(MIDlet midlet, GameCanvas canvas) {
    this.midlet = midlet;
    this.canvas = canvas;
  }

  /** Starts a new game; the previous game's loop is ended first, since all games share the static KeyInput. */
  static GameRunner start() {
    if (current != null) {
      current.stop();
    }
    System.setProperty("java.awt.headless", "true");
    MIDlet before = MIDletBridge.getCurrentMIDlet();
    Headless.main(new String[] {"--appclassloader", "system", "gameMidlet"});
    for (int i = 0; i < 200; i++) {
      MIDlet midlet = MIDletBridge.getCurrentMIDlet();
      if (midlet != null && midlet != before && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
        current = new GameRunner(midlet, (GameCanvas) Display.getDisplay(midlet).getCurrent());
        return current;
      }
      sleep(50);
    }
    throw new AssertionError("the game did not start");
  }

  /** Starts the game, answers the sound prompt with no and skips the intro with '0' to the main menu. */
  static GameRunner startAtMenu() {
    final GameRunner r = start();
    final DialogScreen d = r.canvas.dialog;
    r.await("the sound prompt", () -> d.screenState == 27);
    r.press(RIGHT_SOFT);
    for (int i = 0; i < 60 && d.screenState != 5; i++) {
      r.press('0');
    }
    r.await("the main menu", () -> d.screenState == 5);
    return r;
  }

  /** Starts the game and a new game from the main menu, played through the opening scene into the village. */
  static GameRunner startInVillage() {
    final GameRunner r = startAtMenu();
    final GameCanvas game = r.canvas;
    final DialogScreen d = game.dialog;
    r.press(FIRE);
    for (int i = 0; i < 80 && !(game.gameState == 2 && d.screenState == 0); i++) {
      r.press(d.screenState == 13 ? '0' : FIRE);
    }
    r.await("play", () -> game.gameState == 2 && d.screenState == 0);
    return r;
  }

  /** Walks with the arrow keys until the hero stands within 6 px of x, and fails if he is not within 18 px. */
  void walkTo(int x) {
    PlayerSprite hero = canvas.gameLevel.actors[0][0];
    int key = hero.attributes[8] < x ? RIGHT : LEFT;
    canvas.keyPressed(key);
    for (int i = 0; i < 500 && (key == RIGHT ? hero.attributes[8] < x - 6 : hero.attributes[8] > x + 6); i++) {
      sleep(20);
    }
    canvas.keyReleased(key);
    frames(3);
    if (Math.abs(hero.attributes[8] - x) > 18) {
      throw new AssertionError("the hero reached x " + x + ", stands at " + hero.attributes[8]);
    }
  }

  /** Walks with an arrow key held until the hero's x passes x. */
  void walkPast(int x) {
    int key = canvas.gameLevel.actors[0][0].attributes[8] < x ? RIGHT : LEFT;
    canvas.keyPressed(key);
    for (int i = 0; i < 300 && (key == RIGHT ? canvas.gameLevel.actors[0][0].attributes[8] < x : canvas.gameLevel.actors[0][0].attributes[8] > x); i++) {
      frames(1);
    }
    canvas.keyReleased(key);
    frames(3);
  }

  /** Holds 5 until the throw is charged past the level, then lets go: the tentacle flies as a shot (past 80, the big one). */
  void chargedThrow(int charge) {
    final PlayerSprite hero = canvas.gameLevel.actors[0][0];
    final PlayerSprite tentacle = canvas.gameLevel.actors[1][0];
    await("the tentacle back", () -> tentacle.attributes[1] == 14);
    canvas.keyPressed('5');
    await("the throw charging", () -> hero.attributes[1] == 26 && hero.attributes[5] > charge);
    canvas.keyReleased('5');
    await("the shot", () -> tentacle.attributes[1] != 14);
  }

  /** Backs out with the right soft key until the game is in play again. */
  void backInPlay() {
    for (int i = 0; i < 6 && canvas.gameState != 2; i++) {
      press(RIGHT_SOFT);
    }
    await("back in play", () -> canvas.gameState == 2 && canvas.dialog.screenState == 0);
  }

  /** The text of the named item of the page the dialog shows. */
  String label(String name) {
    BaseItem page = canvas.dialog.currentPage;
    for (int i = 0; i < page.itemCount; i++) {
      if (page.items[i].name.equals(name)) {
        return page.items[i].text;
      }
    }
    return null;
  }

  /** A private int field of the dialog. */
  int field(String name) throws Exception {
    java.lang.reflect.Field f = DialogScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.getInt(canvas.dialog);
  }

  /** Ends the game's loop (nothing in the game does: a phone ends the MIDlet). */
  void stop() {
    try {
      java.lang.reflect.Field running = GameCanvas.class.getDeclaredField("running");
      running.setAccessible(true);
      running.setBoolean(canvas, false);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    sleep(200);
  }

  /** Presses and releases a key, holding it for two frames. */
  void press(int keyCode) {
    hold(keyCode, 2);
  }

  void hold(int keyCode, int frames) {
    canvas.keyPressed(keyCode);
    frames(frames);
    canvas.keyReleased(keyCode);
    frames(2);
  }

  /** Waits until the game's loop has begun the given number of new passes (each pass is a frame). */
  void frames(int count) {
    try {
      java.lang.reflect.Field start = GameCanvas.class.getDeclaredField("frameStart");
      start.setAccessible(true);
      long last = start.getLong(canvas);
      for (int i = 0; i < 400 && count > 0; i++) {
        sleep(10);
        long now = start.getLong(canvas);
        if (now != last) {
          last = now;
          count--;
        }
      }
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Waits up to ten seconds for the condition, failing with the message if it never holds. */
  void await(String message, Condition condition) {
    for (int i = 0; i < 200; i++) {
      if (condition.holds()) {
        return;
      }
      sleep(50);
    }
    throw new AssertionError(message);
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
