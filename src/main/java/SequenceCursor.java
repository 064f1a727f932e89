/*
 * Walks an index through sequences[state[0]], where state is an int array swapped in by bind().
 * Reaching the end either moves from sequence 3 to 4 and from 4 to 5, or restarts the current
 * sequence and sets state[1] to 1.
 */
import javax.microedition.lcdui.Image;

// 序列
public final class SequenceCursor  
{
    int[] state;
    int index;
    int[][] table;
    int[][] sequences;
    int[][][] scripts;

    PlayerMotion motion;

    Image[] frames;
    Image image;

    int scriptRow = 0;

    GameCanvas game;
    public SequenceCursor(Settings settings, GameCanvas game, PlayerMotion motion)
    {  
        this.game = game;
        this.motion = motion;
        
        state = new int[8];
        state[0] = 1;
        state[1] = 1;
        state[2] = 0;
        state[3] = 0;
        state[4] = 0;
        state[5] = 0;
        state[6] = 0;
        state[7] = 0;
        
    }

    
    public final void bind(int[] values) {
        // The caller's array is kept by reference, so changes made by advance() are visible to the
        // caller. An index of -1 makes the first advance() land on 0.
        this.state = values;
        this.index = -1;
    }

    public final void advance() {
        this.index++;
        // Example: state[0] = 4 with 6 entries. After index 5, the next call moves to state[0] = 5
        // and index 0, so sequences must have an entry 5.
        if (this.index >= this.sequences[this.state[0]].length) {
            if (this.state[0] == 3 || this.state[0] == 4) {
                this.state[0]++;
                this.index = 0;
            }
            else {
                this.index = 0;
                this.state[1] = 1;
            }
        }
    }
    
}
