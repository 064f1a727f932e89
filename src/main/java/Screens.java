/**
 * Brings a DialogScreen to the front again by asking it to be drawn anew.
 */
public final class Screens
{
    public static void showScreen(DialogScreen screen)
    {
        screen.needsRedraw = true;
    }
}
