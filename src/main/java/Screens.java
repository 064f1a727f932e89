/**
 * Sets the needsRedraw flag of a DialogScreen (which GameLevel clears; nothing reads it).
 */
public final class Screens
{
    public static void showScreen(DialogScreen screen)
    {
        screen.needsRedraw = true;
    }
}
