import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The story dialogs of the village: a trigger of TriggerTable starts its scene, the scene opens its
 * dialog groups (/read/diostr.txt with the portraits of DioT/DioBQ), confirm shows line after line
 * and the last one closes the dialog; the guide pointer then points at the next talk, and a scene
 * tied to a task waits for its hand-in.
 * The tests run in name order on one game: the first needs the opening scene not yet played.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

  private static GameRunner r;
  private static DialogScreen d;
  private static ChapterScene scene;

  /** Starts the game and begins a new game, up to the opening scene of the village. */
  @BeforeClass
  public static void newGame() {
    r = GameRunner.startAtMenu();
    d = r.canvas.dialog;
    scene = r.canvas.scene;
    r.press(GameRunner.FIRE);
    for (int i = 0; i < 60 && scene.current != 1; i++) {
      r.press('0'); // the opening text, scene 0
    }
  }

  @Test
  public void a_dialogStartsFromItsTriggerShowsItsLinesAndEnds() {
    r.await("dialog 0 of the opening scene", () -> d.screenState == 3 && d.talkState == 1 && d.tutorialIndex == 0);
    assertEquals(1, scene.current);
    int lines = TextReader.readTable("/read/diostr.txt")[0].length;
    for (int i = 1; i < lines; i++) {
      r.press(GameRunner.FIRE);
      assertEquals("line " + i + " is shown", 3, d.screenState);
      assertEquals(1, d.talkState);
    }
    r.press(GameRunner.FIRE);
    r.await("the dialog closes", () -> d.talkState == 2);
    r.await("the scene goes on to dialog 1", () -> d.screenState == 3 && d.tutorialIndex == 1);
  }

  @Test
  public void b_hintPointsAtTheNextTalkWhichStartsItsDialog() {
    for (int i = 0; i < 60 && !(r.canvas.gameState == 2 && scene.flags[1] == 3); i++) {
      r.press(GameRunner.FIRE);
    }
    r.await("the pointer at actor 80", () -> d.pointerTarget == 1 && d.pointerTimer == 0);
    for (int i = 0; i < 40 && d.screenState != 3; i++) {
      r.hold(GameRunner.RIGHT, 4);
    }
    r.await("dialog 5 of actor 80", () -> d.screenState == 3 && d.tutorialIndex == 5);
    assertEquals(2, scene.current);
  }

  @Test
  public void c_sceneOfATaskStartsOnlyOnceTheTaskIsHandedIn() {
    for (int i = 0; i < 60 && !(r.canvas.gameState == 2 && d.screenState == 0); i++) {
      r.press(GameRunner.FIRE);
    }
    r.await("play", () -> r.canvas.gameState == 2 && d.screenState == 0);
    for (int i = 0; i <= 3; i++) {
      scene.flags[i] = 3; // scenes 0-3 seen
    }
    scene.current = 3;
    d.activeTask = 0; // task 0 taken
    r.canvas.playerData.tasks[0].state = 1;
    r.frames(5);
    assertEquals("no scene while the task is open", 0, scene.flags[4]);
    d.activeTask = -1; // handed in
    r.canvas.playerData.tasks[0].state = 3;
    r.await("dialog 7 of scene 4", () -> d.screenState == 3 && d.tutorialIndex == 7);
    assertEquals(4, scene.current);
  }

  /** With task 3 in hand, the hero jumps up the village steps; standing at y 112 shows the charge hint once. */
  @Test
  public void d_chargeHintOfTask3ShowsOnTheSteps() {
    for (int i = 0; i < 60 && !(r.canvas.gameState == 2 && d.screenState == 0); i++) {
      r.press(GameRunner.FIRE);
    }
    r.await("play", () -> r.canvas.gameState == 2 && d.screenState == 0);
    for (int i = 0; i <= 6; i++) {
      scene.flags[i] = 3; // scenes up to the hand-in of task 2 seen
    }
    scene.current = 6;
    d.activeTask = 3; // task 3 taken
    r.canvas.playerData.tasks[3].state = 1;
    PlayerSprite hero = r.canvas.gameLevel.actors[0][0];
    for (int i = 0; i < 40 && r.canvas.gameState == 2; i++) {
      r.canvas.keyPressed(GameRunner.RIGHT);
      r.press(GameRunner.UP);
      r.frames(6);
      r.canvas.keyReleased(GameRunner.RIGHT);
    }
    assertEquals("on the upper step", 112, hero.attributes[9]);
    assertEquals("the hint", 14, d.screenState);
    assertEquals(1, r.canvas.triggers.hintShown[0]);
  }
}
