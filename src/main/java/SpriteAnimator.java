/*
 * Cuts sprite sheets into part images and draws characters built from several parts, each placed
 * at a world position minus the camera offset. loadImages has to run first, because both draw
 * methods index the image arrays it fills. drawAnimation builds a frame from partLayouts, with the
 * caller choosing the step through animFrames. drawPartSet builds a frame from partRegions, with
 * the step chosen by animSequences and advanced by advanceAnimation, which keeps per-sequence
 * counters in animFrameIndex and animTicks. Both draw paths can mirror parts with
 * DirectGraphics.FLIP_HORIZONTAL.
 */
import com.nokia.mid.ui.DirectGraphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimator {
    /**
     * Drawing target, used only through drawImage for plain parts and drawImageAt for flipped
     * parts.
     */
    private GameCanvas game;
    /**
     * Only cameraX and cameraY are read, and they are subtracted from every world coordinate to
     * give screen coordinates.
     */
    private PlayerMotion camera;

    /**
     * Indexed as [stateFlag][regionIndex]: each row is the slice cut by the frameRegions row at
     * the same position, so partRegions column 0 indexes it directly.
     */
    private Image[][] frameImages;
    /**
     * Indexed as [stateFlag][regionIndex], in the same order as wadornRegions, which is the index
     * stored in column 0 of partLayouts.
     */
    private Image[][] wadornImages;

    // Wadorn image region data: row={unused, x, y, width, height}
    private int[][][] wadornRegions = {
        {
            {0, 34, 43, 8, 5},   {0, 31, 0, 21, 27},  {0, 34, 27, 11, 16},
            {0, 46, 27, 7, 16},  {0, 0, 31, 18, 17},  {0, 18, 32, 8, 15},
            {0, 26, 32, 8, 15},  {0, 0, 0, 24, 11},   {0, 7, 11, 24, 10},
            {0, 1, 21, 11, 10},  {0, 14, 23, 17, 8}
        },
        {
            {0, 0, 0, 22, 20},     {0, 23, 0, 21, 20},    {0, 51, 1, 24, 12},
            {0, 47, 14, 8, 4},     {0, 56, 14, 7, 6},     {0, 64, 14, 10, 5},
            {0, 77, 4, 13, 7},     {0, 77, 12, 12, 8},    {0, 94, 2, 14, 7},
            {0, 96, 9, 11, 5},     {0, 96, 15, 11, 5},    {0, 0, 20, 17, 9},
            {0, 17, 20, 15, 12},   {0, 32, 20, 10, 11},   {0, 42, 19, 12, 18},
            {0, 55, 20, 17, 18},   {0, 72, 20, 16, 20},   {0, 88, 21, 14, 13},
            {0, 0, 30, 7, 7}
        }
    };

    // Wadorn animation parts per frame: stores {regionIndex, offsetX, offsetY, unused} arrays
    private int[][][][] partLayouts = {
        {
            {{1,8,-35,0},{3,1,-31,0},{2,16,-8,0}},
            {{1,8,-36,0},{3,1,-32,0},{2,16,-9,0}},
            {{1,8,-37,0},{3,1,-33,0},{2,17,-10,0}},
            {{1,8,-37,0},{3,1,-33,0},{2,17,-10,0}},
            {{1,8,-36,0},{3,1,-32,0},{2,17,-9,0}},
            {{1,8,-35,0},{3,1,-31,0},{2,17,-8,0}},

            {{4,8,-28,0},{5,26,-26,0},{7,15,-11,0},{0,5,-24,0}},
            {{4,8,-29,0},{6,26,-27,0},{8,15,-12,0},{0,5,-25,0}},
            {{4,8,-30,0},{5,26,-28,0},{7,15,-13,0},{0,5,-26,0}},
            {{4,8,-30,0},{6,26,-28,0},{8,15,-13,0},{0,5,-26,0}},
            {{4,8,-29,0},{5,26,-27,0},{7,15,-12,0},{0,5,-25,0}},
            {{4,8,-28,0},{6,26,-26,0},{8,15,-11,0},{0,5,-24,0}},

            {{9,4,-13,0}},{{9,4,-14,0}},{{9,4,-15,0}},{{9,4,-15,0}},{{9,4,-14,0}},{{9,4,-13,0}},
            {{10,0,-17,0}},{{10,0,-18,0}},{{10,0,-19,0}},{{10,0,-19,0}},{{10,0,-18,0}},{{10,0,-17,0}}
        },
        {
            {{15,4,-35,0}},{{15,4,-34,0}},{{15,4,-35,0}},{{15,4,-36,0}},{{15,4,-35,0}},{{15,4,-35,0}},
            {{14,15,-34,0}},{{14,13,-35,0}},
            {{16,2,-34,0}},{{16,1,-34,0}},{{16,1,-35,0}},
            {{2,0,-35,0},{3,8,-13,0}},{{2,0,-34,0},{3,8,-12,0}},{{2,0,-35,0},{3,8,-13,0}},
            {{2,0,-36,0},{3,8,-14,0}},{{2,0,-35,0},{3,8,-13,0}},{{2,0,-35,0},{3,8,-13,0}},

            {{1,11,-34,0},{5,7,-15,0}},{{1,10,-35,0},{5,6,-16,0}},{{0,1,-35,0},{4,7,-12,0}},{{0,0,-35,0},{4,6,-12,0}},{{0,0,-34,0},{4,6,-12,0}},
            {{8,2,-26,0}},{{8,2,-25,0}},{{8,2,-26,0}},{{8,2,-27,0}},
            {{8,2,-26,0},{10,3,-25,0}},{{8,2,-26,0},{9,3,-25,0}},

            {{7,11,-28,0}},{{7,10,-29,0}},{{6,2,-26,0}},{{6,1,-26,0}},{{6,0,-26,0}},
            {{11,5,-32,0}},{{11,5,-31,0}},{{11,5,-32,0}},{{11,5,-33,0}},{{11,5,-32,0}},{{11,5,-32,0}},
            {{17,15,-31,0}},{{17,13,-32,0}},{{12,4,-29,0}},{{12,3,-29,0}},{{12,3,-30,0}},

            {{18,5,-7,0},{13,21,-27,0}},{{18,5,-6,0},{13,21,-26,0}},{{18,5,-7,0},{13,21,-27,0}},
            {{18,5,-8,0},{13,21,-28,0}},{{18,5,-7,0},{13,21,-27,0}},{{18,5,-7,0},{13,21,-27,0}},

            {{13,23,-24,0},{18,5,-10,0}},{{13,22,-25,0},{18,3,-11,0}},
            {{13,17,-25,0},{18,4,-8,0}},{{13,16,-25,0},{18,3,-8,0}},{{13,16,-26,0},{18,3,-9,0}}
        }
    };

    // Wadorn animation frame sequences: {frameDuration, frameIndex}
    private int[][][][] animFrames = {
        {
            {{2,0},{2,1},{2,2},{2,3},{2,4},{2,5}},
            {{2,6},{2,7},{2,8},{2,9},{2,10},{2,11}},
            {{2,18},{2,19},{2,20},{2,21},{2,22},{2,23}},
            {{2,12},{2,13},{2,14},{2,15},{2,16},{2,17}}
        },
        {
            {{2,11},{2,12},{2,13},{2,14}},
            {{2,15},{2,12},{2,16},{2,14}},
            {{3,17},{2,18},{2,19},{1,20},{1,19},{1,20},{1,19},{1,20},{1,19},{1,21}},
            {{2,22},{2,23},{2,24},{2,25}},
            {{2,26},{2,23},{2,27},{2,25}},
            {{3,28},{2,29},{2,30},{1,31},{1,30},{1,31},{1,30},{1,31},{1,30},{1,32}},
            {{2,0},{2,1},{2,2},{2,3}},
            {{2,4},{2,1},{2,5},{2,3}},
            {{3,6},{2,7},{2,8},{1,9},{1,8},{1,9},{1,8},{1,9},{1,8},{1,10}},
            {{2,33},{2,34},{2,35},{2,36}},
            {{2,37},{2,34},{2,38},{2,36}},
            {{3,39},{2,40},{2,41},{1,42},{1,41},{1,42},{1,41},{1,42},{1,41},{1,43}},
            {{2,44},{2,45},{2,46},{2,47}},
            {{2,48},{2,45},{2,49},{2,47}},
            {{3,50},{2,51},{2,52},{2,53},{1,52},{1,53},{1,52},{1,53},{1,52},{1,54}}
        }
    };

    // Sprite frame regions: {unused, x, y, width, height}
    private int[][][] frameRegions = {
        {
            {0,1,0,4,4},{0,5,0,5,5},{0,11,0,18,18},{0,0,4,6,14},{0,7,5,3,6},
            {0,7,11,4,7},{0,6,12,1,1},{0,29,0,3,14},{0,32,0,5,14}
        },
        {
            {0,0,0,20,7},{0,0,7,18,7},{0,0,14,19,7},{0,20,0,5,5},
            {0,21,5,3,3},{0,21,8,3,3},{0,20,11,5,5}
        }
    };

    // Sprite character parts per frame: {regionIndex, offsetX, offsetY, skipFlag (drawn only when 0)}
    private int[][][][] partRegions = {
        {
            {{0,0,-4,0}},
            {{0,0,-4,0},{1,4,-8,0}},
            {{0,0,-4,0},{1,4,-8,0},{2,9,-25,0},{4,11,-20,0},{5,14,-20,0},{3,18,-23,0},{6,24,-15,0}},
            {{0,0,-4,0},{1,4,-8,0},{2,9,-25,0},{7,14,-23,0},{8,18,-23,0}}
        },
        {
            {{1,3,-7,0},{3,7,-5,0},{5,1,-5,0},{6,19,-7,0},{4,12,-9,0}},
            {{2,3,-7,0},{3,14,-5,0},{3,0,-7,0},{4,8,-9,0},{4,16,-9,0}},
            {{0,1,-7,0},{3,8,-5,0},{5,2,-8,0},{4,11,-9,0},{4,20,-6,0}}
        }
    };

    // Sprite animation sequences: {duration, partSetIndex}
    private int[][][] animSequences = {
        {{1,0},{2,1},{10,3}},
        {{2,0},{2,1},{2,2}},
        {{1,0},{2,1},{10,2}}
    };

    /**
     * Current step of each animSequences sequence, one entry per sequence, so its length has to
     * match the three sequences.
     */
    private int[] animFrameIndex = {0, 0, 0};
    /**
     * Ticks already spent in the current step of each sequence; reset to 0 whenever the step
     * changes.
     */
    private int[] animTicks = {0, 0, 0};

    /**
     * Only stores references; no image is cut until loadImages is called.
     */
    public SpriteAnimator(GameCanvas game, PlayerMotion camera) {
        this.game = game;
        this.camera = camera;
    }

    /**
     * Reads only sprites[1] and sprites[2], so the array needs at least three entries. Each image
     * set is built only while its field is still null, so repeated calls reuse the slices already
     * made.
     */
    public final void loadImages(Image[] sprites) {
        Image[] loadedImages;
        if (frameImages == null) {
            frameImages = new Image[2][];
            frameImages[0] = new Image[frameRegions[0].length];
            for (int i = 0; i < frameImages[0].length; i = i + 1) {
                // Transform 0 copies the region unchanged. Example: set 0 region 2,
                // {0,11,0,18,18}, becomes an 18 by 18 image taken from (11,0) of sprites[1].
                frameImages[0][i] = Image.createImage(sprites[1], frameRegions[0][i][1], frameRegions[0][i][2], frameRegions[0][i][3], frameRegions[0][i][4], 0x0);
            }
            frameImages[1] = new Image[frameRegions[1].length];
            for (int i = 0; i < frameImages[1].length; i = i + 1) {
                frameImages[1][i] = Image.createImage(sprites[2], frameRegions[1][i][1], frameRegions[1][i][2], frameRegions[1][i][3], frameRegions[1][i][4], 0x0);
            }
        }
        // These two sheets come from bundled resources rather than from the sprites argument.
        if (wadornImages == null) {
            loadedImages =  new Image[2];
            wadornImages = new Image[2][];
            
            // A load failure is only printed, and the slicing below runs whether or not both
            // sheets loaded.
            try {
                loadedImages[0] = Image.createImage("/SpriteImage/CWadorn1.png");
                loadedImages[1] = Image.createImage("/SpriteImage/CWadorn2.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            // Sheet 0 is cut into 11 parts and sheet 1 into 19, one per wadornRegions row.
            wadornImages[0] = new Image[wadornRegions[0].length];
            for (int i = 0; i < wadornImages[0].length; i = i + 1) {
                wadornImages[0][i] = Image.createImage(loadedImages[0], wadornRegions[0][i][1], wadornRegions[0][i][2], wadornRegions[0][i][3], wadornRegions[0][i][4], 0x0);
            }
            wadornImages[1] = new Image[wadornRegions[1].length];
            for (int i = 0; i < wadornImages[1].length; i = i + 1) {
                wadornImages[1][i] = Image.createImage(loadedImages[1], wadornRegions[1][i][1], wadornRegions[1][i][2], wadornRegions[1][i][3], wadornRegions[1][i][4], 0x0);
            }
        }
    }

    /**
     * Each call counts one tick for sequence index. Example: sequence 0, {1,0},{2,1},{10,3}, stays
     * 1 call on step 0, 2 calls on step 1 and 10 calls on step 2, then returns to step 0, so one
     * cycle takes 13 calls.
     */
    public final void advanceAnimation(int index) {
        animTicks[index] = animTicks[index] + 1;

        // The test is >=, so a duration of 1 moves to the next step on every call.
        if (animTicks[index] >= animSequences[index][animFrameIndex[index]][0]) {
            animTicks[index] = 0;
            animFrameIndex[index] = animFrameIndex[index] + 1;
            
            // Wraps to the first step after the last one, so sequences loop forever.
            if (animFrameIndex[index] >= animSequences[index].length) {
                animFrameIndex[index] = 0;
            }
        }
        
    }

    /**
     * animIndex selects the sequence within animFrames[stateFlag], and frameIndex selects the step
     * within it. Only the frame number of that step is read here, not its duration.
     */
    public final void drawAnimation(int worldX, int worldY, int stateFlag, int animIndex, int frameIndex, int flipRight, int displayWidth) {
        int partIndex;
        int regionIndex;
        Image partImage; // reusable image reference

        // An index at or past the end of the sequence restarts at step 0 rather than wrapping by
        // modulo, so overshooting by any amount lands on the first step.
        if (frameIndex >= animFrames[stateFlag][animIndex].length) {
            frameIndex = 0;
        }

        // A flipRight of 0 draws unmirrored, and any other value takes the mirrored branch.
        if (flipRight == 0) {
            // The step's second value selects the layout. Example: stateFlag 0, animIndex 1,
            // frameIndex 0 reads {2,6}, so layout 6 is drawn with its four parts in listed order,
            // and later parts paint over earlier ones.
            for (int partIdx = 0; partIdx < partLayouts[stateFlag][animFrames[stateFlag][animIndex][frameIndex][1]].length; partIdx = partIdx + 1) {
                partImage = wadornImages[stateFlag][partLayouts[stateFlag][animFrames[stateFlag][animIndex][frameIndex][1]][partIdx][0]];
                // Offsets are added to the origin. Example: part {4,8,-28} at worldX 50 and worldY
                // 100, with the camera at 0, is drawn at (58,72); negative y offsets place parts
                // above worldY.
                game.drawImage(partImage, worldX + partLayouts[stateFlag][animFrames[stateFlag][animIndex][frameIndex][1]][partIdx][1] - camera.cameraX, worldY + partLayouts[stateFlag][animFrames[stateFlag][animIndex][frameIndex][1]][partIdx][2] - camera.cameraY, 0x0, 0x0, 0x0);
            }
        } else {
            // Mirrored drawing: parts are placed from the right edge of displayWidth
            for (partIndex = 0; partIndex < partLayouts[stateFlag][animFrames[stateFlag][animIndex][frameIndex][1]].length; partIndex = partIndex + 1) {
                // The region index is also needed for the part's width in wadornRegions, because a
                // flipped part is positioned by its right edge.
                regionIndex = partLayouts[stateFlag][animFrames[stateFlag][animIndex][frameIndex][1]][partIndex][0];
                // x is worldX plus displayWidth minus offsetX minus the part width. Example:
                // displayWidth 30 and part {4,8,-28}, where set 0 region 4 is 18 wide, give worldX
                // + 4, so the right edge sits at worldX + 22, mirroring the left edge at worldX +
                // 8 in the unflipped branch. The y placement is unchanged.
                game.drawImageAt(wadornImages[stateFlag][regionIndex], worldX + displayWidth - partLayouts[stateFlag][animFrames[stateFlag][animIndex][frameIndex][1]][partIndex][1] - wadornRegions[stateFlag][regionIndex][3] - camera.cameraX, worldY + partLayouts[stateFlag][animFrames[stateFlag][animIndex][frameIndex][1]][partIndex][2] - camera.cameraY, 0x0, DirectGraphics.FLIP_HORIZONTAL, 0, 0x0);
            }
        }
    }

    /**
     * The part set comes from the current step of animSequences[animIndex], so what is drawn only
     * changes as advanceAnimation is called for the same animIndex. stateFlag selects both the
     * partRegions set and the frameImages set. Mode 0 draws flipped, mode 1 draws plain, and any
     * other mode draws nothing.
     */
    public final void drawPartSet(int mode, int stateFlag, int worldX, int worldY, int animIndex) {
        int partIndex;

        if (mode == 0) {
            for (partIndex = 0; partIndex < partRegions[stateFlag][animSequences[animIndex][animFrameIndex[animIndex]][1]].length; partIndex = partIndex + 1) {
                // A part with a non-zero fourth column is skipped, so a set can hide a part
                // without dropping its row. In this mode worldX is the right edge. Example:
                // worldX 100, offsetX 9 and region 2 of width 18 give x = 73 before the camera
                // shift.
                if (partRegions[stateFlag][animSequences[animIndex][animFrameIndex[animIndex]][1]][partIndex][3] == 0) {
                // mirrored drawing
                game.drawImageAt(frameImages[stateFlag][partRegions[stateFlag][animSequences[animIndex][animFrameIndex[animIndex]][1]][partIndex][0]], (worldX - partRegions[stateFlag][animSequences[animIndex][animFrameIndex[animIndex]][1]][partIndex][1] - frameRegions[stateFlag][partRegions[stateFlag][animSequences[animIndex][animFrameIndex[animIndex]][1]][partIndex][0]][3]) - camera.cameraX, worldY + partRegions[stateFlag][animSequences[animIndex][animFrameIndex[animIndex]][1]][partIndex][2] - camera.cameraY, 0x0, DirectGraphics.FLIP_HORIZONTAL, 0, 0x0);
                }
            }
        } else if (mode == 1) {
            // Uses the same part set and skip rule as mode 0, but draws unflipped and does not
            // need the region width.
            for (partIndex = 0; partIndex < partRegions[stateFlag][animSequences[animIndex][animFrameIndex[animIndex]][1]].length; partIndex = partIndex + 1) {
                if (partRegions[stateFlag][animSequences[animIndex][animFrameIndex[animIndex]][1]][partIndex][3] == 0) {
                // Here worldX is the left edge and offsetX is added, with the same camera shift
                // as mode 0.
                game.drawImage(frameImages[stateFlag][partRegions[stateFlag][animSequences[animIndex][animFrameIndex[animIndex]][1]][partIndex][0]], (worldX + partRegions[stateFlag][animSequences[animIndex][animFrameIndex[animIndex]][1]][partIndex][1]) - camera.cameraX, worldY + partRegions[stateFlag][animSequences[animIndex][animFrameIndex[animIndex]][1]][partIndex][2] - camera.cameraY, 0x0, 0x0, 0x0);
                }
            }
        }
    }
}
