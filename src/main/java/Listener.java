/**
 * Receives the commands a form item reports to the item that handed it control: 1 when the item
 * takes over the keys, 2 when it gives them back.
 */
public interface Listener
{
    void onCommand(int command);
}
