/**
 * The effect tables shared by the level's two SequenceCursors: effectTable0 holds the frame
 * rectangles, effectFrames the scripts and effectTable2 the sequences.
 */
public final class EffectData
{
    Settings settings;
    int[][] effectTable0;
    int[][][] effectFrames;
    int[][] effectTable2;

    public EffectData(Settings settings)
    {
        this.settings = settings;
    }

    // Each block of the file is one script: rows of frame, kind, dx and dy.
    public final void loadFrames(String path)
    {
        effectFrames = settings.readInt3D(path);
    }

    // Drops the tables, so the next level load reads them again.
    public final void clear()
    {
        effectTable0 = null;
        effectFrames = null;
        effectTable2 = null;
    }
}
