/**
 * The screen a form being loaded reports to; PanelFactory gives it to every item as its manager.
 */
public final class ScreenCallback
{
    final DialogScreen screen;

    public ScreenCallback(DialogScreen screen)
    {
        this.screen = screen;
    }
}
