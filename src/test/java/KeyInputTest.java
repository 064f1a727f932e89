/*
 * Checks how KeyInput turns live key presses into per-frame state: pressKey and releaseKey change
 * live bits, and each latchInputs call publishes them to wasPressed, wasReleased and isHeld.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class KeyInputTest {

  @Before
  public void reset() {
    // Enabling, clearing and then latching leaves every test with an empty frame, so a key held by
    // an earlier test cannot show up as a new press.
    KeyInput.enabled = true;
    KeyInput.clearInputs();
    KeyInput.latchInputs();
  }

  @Test
  public void eachEdgeIsSeenForOneFrameAndTheHoldCarriesOver() {
    KeyInput.pressKey(-5, false); // fire
    KeyInput.latchInputs();
    assertTrue(KeyInput.wasPressed(262144));
    assertTrue(KeyInput.isHeld(262144));
    KeyInput.latchInputs();
    assertFalse(KeyInput.wasPressed(262144));
    assertTrue(KeyInput.isHeld(262144));
    KeyInput.releaseKey(-5, false);
    KeyInput.latchInputs();
    assertTrue(KeyInput.wasReleased(262144));
    assertFalse(KeyInput.isHeld(262144));
  }

  @Test
  public void softKeyCodeMinusElevenCountsOnlyWhenMapped() {
    KeyInput.pressKey(-11, false);
    KeyInput.latchInputs();
    assertFalse(KeyInput.wasPressed(131072));
    // The flag decides whether code -11 counts at all; the same code pressed with false sets no
    // bit.
    KeyInput.pressKey(-11, true);
    KeyInput.latchInputs();
    assertTrue(KeyInput.wasPressed(131072));
  }

  @Test
  public void disabledInputWipesTheLiveBits() {
    KeyInput.pressKey('5', false);
    KeyInput.enabled = false;
    KeyInput.pressKey('#', false);
    KeyInput.latchInputs();
    assertFalse(KeyInput.wasPressed(32));
    assertFalse(KeyInput.wasPressed(1024));
  }
}
