/*
 * Holds every actor of one stage and drives it through loading, input, per-frame logic and
 * drawing. loadSprites runs as a series of numbered steps that allocate actor rows, decode and
 * slice sprite sheets, and attach frame, hitbox and AI tables. After that, updateFrame advances
 * all actors once per tick, onKeyAction turns key codes into player state changes, and drawLayers
 * renders the requested layers with their overlays and effect cursors. All of these share the
 * actors table, indexed by type and then instance, where attributes[1] is a state code and 14
 * marks a free or dead entry. actors[0][0] is the actor the keys move, rows 25 and 26 are chosen
 * between by activePet, and releaseResources drops the per-stage parts while keeping rows 0, 1, 25
 * and 26.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*====================================================
Class: GameLevel  用于实现关卡场景部分的功能 包括
关卡数据的加载和对象的生成
=====================================================
 */
public final class GameLevel {
    private int tm=0;
    /**
     * Read and written all through the update: the level number, save data, dialog state, game
     * state and motion settings all live on this object.
     */
    GameCanvas game;    //关联类GameCanvas
    /**
     * Three effect images loaded once in step 36: index 0 comes from the bin pack and 1 and 2 from
     * single PNG files. Index 0 is cut into cursor frames in step 42, and the whole array is
     * handed to spriteAnimator on every pass.
     */
    Image[] effectImages;
    /**
     * Full sprite sheets indexed by type, decoded in steps 28 to 34 and released by sliceImages
     * once they have been cut into tileImages. Types 2 to 6 share sheet slot 2 and type 51 uses
     * slot 30, so those slots stand for several types.
     */
    Image[] images;
    /**
     * Per-type frame images cut from the sheets, indexed by type and then by the row of that
     * type's hitboxes table. drawLayers picks an entry with part column 0 of animFrames, and a
     * non-null row tells the load steps that the type needs no sheet.
     */
    Image[][] tileImages;
    private int frameCounter=0;
    /**
     * Guards used by step 20 so that the shared sheets 2 (types 2 to 6) and 30 (types 30 and 51)
     * are each queued at most once per pass; both are cleared at the start of that step.
     */
    private boolean[] sharedImageQueued = { false, false };
    /** 游戏对象索引数组 */
    private int[] imageQueue = new int[25];
    /**
     * Count of valid imageQueue entries. Step 20 raises it and only step 34 resets it to 0, so one
     * load must pass through step 34 before step 20 runs again, or the queue keeps the older
     * entries.
     */
    private int cursor=0;
    /**
     * Indexed by type (82 rows, allocated in step 18) and then instance. A null row means the
     * stage has no actor of that type, and nearly every rule below tests the row for null before
     * touching it.
     */
    PlayerSprite[][] actors;
    /**
     * Reads the text tables used during loading; the same instance is passed to the sprite cache,
     * the effect data, every effect cursor and the StageDirector.
     */
    private Settings settings;
    /**
     * Rebuilt in step 40 whenever row 0 exists; updateFrame calls its unit, transition and event
     * updates while the player is not frozen.
     */
    StageDirector behavior;
    /**
     * Supplies stageTypes per level, whose column 3 selects the tile lists in comboTable and the
     * grab rules in onKeyAction and the effects in updateActors.
     */
    Hero hero;
    /**
     * The view rectangle used for the on-screen test, drawing offsets, respawn checks and spawn
     * positions; it also carries followOffsetY, enabled and scrollingUp, which the rules change.
     */
    PlayerMotion camera;
    /**
     * One generator shared with every actor created in step 38 and with the StageDirector, so all
     * random spawn positions come from the same sequence.
     */
    private Random random;
    /**
     * Created once in step 40 and kept across loads; it draws the part-set overlays and advances
     * animation channels 0 to 2 each tick.
     */
    private SpriteAnimator spriteAnimator;
    /**
     * Type lists built in step 18: loadTypes holds the types newly allocated in that pass, and
     * step 22 splits it into lowTypes (30 and below) and highTypes (above 30) for the two
     * sprite-cache passes.
     */
    private int[] loadTypes = new int[25], lowTypes = new int[25], highTypes = new int[20];
    /**
     * Counts of valid entries in loadTypes, lowTypes and highTypes; all three are reset together
     * at the start of step 18.
     */
    private int loadCount=0;
    private int lowCount=0;
    private int highCount=0;
    /**
     * petCount and activePet together decide which of layers 25 and 26 are drawn.
     * activePet also picks the slot used for overlays and animations.
     */
    int petCount=0;
    /**
     * Only 0 or 1 may be stored here while petCount is positive, since the update and draw code
     * index actors[25 + activePet] and lastFrames by it.
     */
    int activePet=0;
    /**
     * Cleared at the start of every updateFrame and set to 1 when a type-66 actor asks for its
     * action without the unlock held by row 25.
     */
    int promptFlag;
    /**
     * Reset in step 20, so the type-66 hint dialog is opened at most once per stage load.
     */
    private boolean messageShown;
    /**
     * Holds 100 flags, allocated in step 19 and kept across loads; applyEvents reads five
     * consecutive entries per stage to decide whether each type-66 object starts removed.
     */
    short[] openedChests;
    /**
     * Type row and instance that actors[26][0] follows while tracking is set; both are reset to 0
     * in step 19 and set by the on-screen pass in updateFrame.
     */
    private int focusIndex, focusRow;
    /**
     * Set when the on-screen pass picks a target for actors[26][0]; cleared when that actor
     * reaches the target or the target leaves the screen.
     */
    private boolean tracking;
    /**
     * Set to 100 when actors[26][0] reaches its target; it counts down only while activePet is 1,
     * and no new target is picked until it is back to 0.
     */
    private int delay;
    /**
     * While set, updateFrame keeps the player latched onto actors[11][0] and moves that actor
     * instead, and a lost platform does not release the latch. Cleared in step 44.
     */
    boolean riding=false;
    /**
     * Reset to 0 each frame while the player's attributes[33] is 0; a held type-16 actor moves
     * from state 9 to 10 only when this equals 8.
     */
    int drawCount=0;
    int[] pendingTypes={68};
    int[] typeOrder={0, 69, 66, 73, 74, 11, 29, 2, 4, 5, 6, 8, 67, 9, 12, 13, 15, 16, 17, 19, 20, 21, 18, 22, 23, 24,
            7,28,30, 31, 32, 35, 37, 38, 39, 42, 43, 44, 45,46, 47, 48, 49, 50, 51, 52, 10, 53, 54, 55, 56, 57, 58,
            60, 62, 59, 63, 64, 65, 70, 71, 72, 75, 76, 77, 78, 79, 80, 81, 33, 34, 36, 40, 41, 25, 26, 0, 1, 3, 27,
            14, 61};
    /**
     * Per-type margins read in step 18: columns 1 to 4 widen the camera rectangle to the left,
     * right, top and bottom for the on-screen test in updateFrame.
     */
    int[][] hitboxOffsets;
    /**
     * Two effect cursors. feedChannels hands new values to the first one whose state[1] is 1,
     * while updateFrame and drawLayers only advance and draw cursors whose state[1] is not 1.
     */
    SequenceCursor[] animators;
    /**
     * Holds raw sheet bytes and the per-type frame, hitbox and AI tables filled in steps 22 to 26;
     * its arrays are indexed by type just like actors.
     */
    SpriteCache spriteCache;
    EffectData effectData;
    /**
     * Set outside the shown code; tickTimers moves it back toward zero each frame.
     */
    int doubleTapWindow = 0;
    /**
     * Cleared by tickTimers whenever the player is in any state other than 20 or 30.
     */
    int actionLock = 0;
    /**
     * Set to 2 by key 17 and counted down by one per frame to 0 by tickTimers.
     */
    int padding = 0;
    boolean nearInteraction;
    /**
     * Three values, all reset to 1 in step 19. A type-51 actor with attributes[24] nonzero copies
     * the entry at its attributes[39], and updateCaptureState zeroes the entry at the captured
     * target's attributes[25].
     */
    private int[] animFrames = { 1, 1, 1 };
    /**
     * Built in step 42 from stageTypes[level][3]. Rows 0 to 2 are tile lists passed to
     * checkTileHit by the grab keys; row 3 lists the actor types findCollidingTarget may grab.
     */
    int[][] comboTable;
    /**
     * animIndex and the four arrays after it mirror the shape of actors and are rebuilt zeroed in
     * step 38; advanceAnimation uses them to time frames and to restart an animation when state or
     * direction changes.
     */
    int[][] animIndex;
    int[][] frameTicks;
    int[][] frameIndices;
    int[][] lastStates;
    int[][] lastDirections;
    /**
     * Current frame index of rows 25 and 26, written by advanceAnimation and passed to
     * drawAnimation in drawLayers.
     */
    private int[] lastFrames = { 0, 0 };
    /**
     * An entry of -1 means no animation for that row; otherwise drawLayers derives the animation
     * cell of row 25 or 26 from it.
     */
    int[] lastCell = { -1, -1 };
    /**
     * Per-type stat rows read in step 18. Each new actor loads the row of its type, and the table
     * length bounds the type numbers counted in step 18 and in applyEvents.
     */
    int[][] levelData;

    /**
     * Settings is created first because the sprite cache and effect data read their tables through
     * it. Every actor, image and table field stays null until loadSprites has run its steps.
     */
    public GameLevel(GameCanvas game, PlayerMotion camera, Hero hero) {
        this.game = game;
        this.camera = camera;
        this.hero = hero;
        this.settings = new Settings();
        spriteCache = new SpriteCache(settings);
        effectData = new EffectData(settings);
        random = new Random();
    }

    // 每个事件: {类型, 状态, x, y, 参数}; counts 记录每种类型已放置的对象数
    private void applyEvents(int[][] events) {
        // counts grows per type as events are placed, so the n-th event of a type lands on
        // instance n. loadSprites sizes newly allocated rows from the same event list, which keeps
        // those indexes inside the row.
        int[] counts = new int[levelData.length];
        for (int i = 0; i < events.length; i++) {
            // Any nonzero second field becomes 1, so the value stored in attributes[2] by
            // placement is 0 or 1.
            if (events[i][1] != 0) {
                events[i][1] = 1;
            }
            if (events[i][0] != 0) {
                actors[events[i][0]][counts[events[i][0]]].attributes[2] = events[i][1];
                // setPosition is called with true for every placed actor; the player branch below
                // does the same for actors[0][0].
                actors[events[i][0]][counts[events[i][0]]].setPosition(events[i][2], events[i][3],
                        true);
                // attributes[46] keeps the stat value before the stage scaling below, so the
                // unscaled value stays available.
                actors[events[i][0]][counts[events[i][0]]].attributes[46] = actors[events[i][0]][counts[events[i][0]]].attributes[3];
                // Types 2 to 14 get attributes[3] scaled by stage once saveData[1] exceeds 5. The
                // product is taken before halving, so with level 12 and attributes[3] = 100 it
                // adds 100*2/2 = 100, giving 200. Stages below 5 add nothing. attributes[7] is
                // then set to the scaled value.
                if (events[i][0] > 1 && events[i][0] < 15 && game.saveData[1] > 5) {
                    actors[events[i][0]][counts[events[i][0]]].attributes[3] +=
                            actors[events[i][0]][counts[events[i][0]]].attributes[3]
                                    * (game.level / 5) / 2;
                    actors[events[i][0]][counts[events[i][0]]].attributes[7] =
                            actors[events[i][0]][counts[events[i][0]]].attributes[3];
                }
            } else {
                // Every type-0 event addresses actors[0][0], whatever the number of type-0 events,
                // because loadSprites gives type 0 a single instance.
                actors[0][0].attributes[2] = 1;
                actors[0][0].setPosition(events[i][2], events[i][3], true);
                // Only on stage 0 with game.newGameFlag 0 is the hero put at x = 330 and the dialog
                // hidden.
                if (game.level == 0 && game.newGameFlag == 0) {
                    actors[0][0].attributes[8] = 330;
                    actors[0][0].attributes[47] = 330;
                    actors[0][0].anchorX = 330;
                    game.dialog.needsRedraw = false;
                }
                // Zero values in attributes[41], [42] and [43] become 1. onKeyAction needs [42]
                // above 0 for a second jump and [43] equal to 1 or 2 to choose the action state,
                // so these defaults keep both keys usable.
                if (actors[0][0].attributes[41] == 0) {
                    actors[0][0].attributes[41] = 1;
                }
                if (actors[0][0].attributes[42] == 0) {
                    actors[0][0].attributes[42] = 1;
                }
                // The player's state, current frame and vertical speed start at 0 on every
                // placement.
                actors[0][0].attributes[1] = 0;
                actors[0][0].attributes[31] = 0;
                actors[0][0].attributes[27] = 0;
                if (actors[0][0].attributes[43] == 0) {
                    actors[0][0].attributes[43] = 1;
                }
                // actors[1][0] is made visible with the player; loadSprites allocates row 1
                // whenever row 0 exists, so this access is covered.
                actors[0][0].onScreen = true;
                actors[0][0].latched = false;
                actors[1][0].onScreen = true;
                // Rows 25 and 26 are placed 10 right of and 50 above the player's anchor, both
                // facing direction 1.
                if (actors[25] != null) {
                    actors[25][0].attributes[2] = 1;
                    actors[25][0].attributes[8] = actors[0][0].anchorX + 10;
                    actors[25][0].attributes[9] = actors[0][0].anchorY - 50;
                }
                if (actors[26] != null) {
                    actors[26][0].attributes[2] = 1;
                    actors[26][0].attributes[8] = actors[0][0].anchorX + 10;
                    actors[26][0].attributes[9] = actors[0][0].anchorY - 50;
                }
            }
            // Per-type decoding of the packed parameter in events[i][4]. The common pattern puts
            // its parity in attributes[6], the tens and hundreds digits in attributes[13] and the
            // thousands in attributes[35]; 12345 gives 1, 34 and 12.
            switch (events[i][0]) {
                case 2:
                    // On stage 0, types 2, 8, 12, 14 and 15 start in state 14 with dropped set and
                    // attributes[6] 0, instead of reading the parity; attributes[13] and [35] are
                    // still decoded.
                    if (game.level != 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = 0;
                        actors[events[i][0]][counts[events[i][0]]].dropped = true;
                    }
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 3:
                    actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 4:
                    actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 5:
                    actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 6:
                    actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 8:
                    if (game.level != 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = 0;
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].dropped = true;
                    }
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 9:
                    actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    // Type 9 places the type-67 instance with the same index on top of it and
                    // copies its facing. loadSprites sizes row 67 to the type-9 count when it
                    // allocates that row.
                    actors[67][counts[events[i][0]]].attributes[2] =
                            actors[9][counts[events[i][0]]].attributes[2];
                    actors[67][counts[events[i][0]]].setPosition(
                            actors[9][counts[events[i][0]]].attributes[8],
                            actors[9][counts[events[i][0]]].attributes[9], true);
                    break;
                case 11:
                    actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 12:
                    if (game.level != 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = 0;
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].dropped = true;
                    }
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 14:
                    if (game.level != 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = 0;
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].dropped = true;
                    }
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 15:
                    if (game.level != 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = 0;
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].dropped = true;
                    }
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 17:
                    actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    // Each type-17 event also places the type-46 instance with the same index at
                    // the event position.
                    actors[46][counts[events[i][0]]].setPosition(events[i][2], events[i][3], true);
                    break;
                case 18:
                    // For type 18 the last digit is the mode in attributes[24]; mode 0 starts in
                    // state 7 and any other mode in state 16. A parameter of 23 gives mode 3 and
                    // attributes[13] 2.
                    actors[events[i][0]][counts[events[i][0]]].attributes[24] = events[i][4] % 10;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    if (actors[events[i][0]][counts[events[i][0]]].attributes[24] == 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 7;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 16;
                    }
                    break;
                case 22:
                    // Types 22 and 24 start with updating off; on stage 25 actors[10][0] is also
                    // set to state 14, which loadSprites allocated with type 24.
                    actors[events[i][0]][counts[events[i][0]]].updating = false;
                    if (game.level == 25) {
                        actors[10][0].attributes[1] = 14;
                    }
                    break;
                case 24:
                    actors[events[i][0]][counts[events[i][0]]].updating = false;
                    if (game.level == 25) {
                        actors[10][0].attributes[1] = 14;
                    }
                    break;
                case 27:
                    // A parameter of 1 turns the actor to face direction 1; 2 or 3 set the state
                    // to 1 or 2; any other value leaves the placement as it is.
                    if (events[i][4] == 1) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[2] = 1;
                    } else if (events[i][4] >= 2 && events[i][4] <= 3) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = events[i][4] - 1;
                    }
                    break;
                case 30:
                    // Type 30 splits 12345 into attributes[25] = 12, attributes[13] = 34 and
                    // attributes[24] = 5.
                    actors[events[i][0]][counts[events[i][0]]].attributes[25] = events[i][4] / 1000;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[24] = events[i][4] % 10;
                    break;
                case 31:
                    actors[events[i][0]][counts[events[i][0]]].attributes[1] = 0;
                    break;
                case 43:
                    // Type 43 places its type-57 partner 5 below it, reading the type-43 position
                    // set earlier in this same iteration.
                    actors[57][counts[events[i][0]]].setPosition(
                            actors[43][counts[events[i][0]]].attributes[8],
                            actors[43][counts[events[i][0]]].attributes[9] + 5, true);
                    break;
                case 45:
                    actors[events[i][0]][counts[events[i][0]]].attributes[24] = events[i][4];
                    break;
                case 48:
                    if (game.level == 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                    }
                    break;
                case 49:
                    // The last digit goes to attributes[25] and the rest to attributes[24]: 57
                    // gives 7 and 5.
                    actors[events[i][0]][counts[events[i][0]]].attributes[25] = events[i][4] % 10;
                    actors[events[i][0]][counts[events[i][0]]].attributes[24] = events[i][4] / 10;
                    break;
                case 50:
                    actors[events[i][0]][counts[events[i][0]]].attributes[25] = events[i][4];
                    actors[events[i][0]][counts[events[i][0]]].attributes[1] = events[i][4];
                    break;
                case 51:
                    // Type 51 layout: 1234 gives attributes[13] = 34, attributes[25] = 12 % 4 = 0,
                    // and 1234 / 400 = 3 for both the state and attributes[39]. attributes[39]
                    // later indexes the three-entry animFrames, so the parameter must stay below
                    // 1200.
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[25] =
                            events[i][4] / 100 % 4;
                    actors[events[i][0]][counts[events[i][0]]].attributes[1] = events[i][4] / 400;
                    actors[events[i][0]][counts[events[i][0]]].attributes[39] = events[i][4] / 400;
                    actors[events[i][0]][counts[events[i][0]]].attributes[24] = 1;
                    break;
                case 55:
                    // attributes[25] is the last digit obtained by subtraction: 57 gives
                    // attributes[13] = 5 and attributes[25] = 57 - 50 = 7.
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10;
                    actors[events[i][0]][counts[events[i][0]]].attributes[25] =
                            (events[i][4] - actors[events[i][0]][counts[events[i][0]]].attributes[13] * 10);
                    break;
                case 62:
                    actors[events[i][0]][counts[events[i][0]]].attributes[1] = events[i][4];
                    actors[events[i][0]][counts[events[i][0]]].attributes[25] =
                            events[i][4];
                    break;
                case 64:
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4];
                    break;
                case 66:
                    // Stages that are not multiples of 5 each own 5 consecutive flags in
                    // openedChests, with the multiples of 5 skipped. For level 7 this reads
                    // (7-1-1)*5 + count = 25 + count, so such a stage can hold at most 5 type-66
                    // objects. Stage 0 falls through to the last branch.
                    if (game.level % 5 != 0
                            && openedChests[(game.level - 1 - game.level / 5) * 5
                            + counts[events[i][0]]] == 1) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].dropped = true;
                    } else if (game.level != 0 && game.level % 5 == 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].dropped = true;
                    } else {
                        // A nonzero parameter also sets attributes[33]; applyRules clears it while
                        // a type-49 actor with the same attributes[24] is in state 8, and sets it
                        // again when that actor is in state 0.
                        actors[events[i][0]][counts[events[i][0]]].attributes[24] = events[i][4];
                        if (actors[events[i][0]][counts[events[i][0]]].attributes[24] != 0) {
                            actors[events[i][0]][counts[events[i][0]]].attributes[33] = 1;
                        }
                    }
                    break;
                case 68:
                    // A type-68 event places the type-61 instance with the same index at the event
                    // position and gives it the parameter divided by 10; the type-68 actor itself
                    // was placed above.
                    actors[61][counts[events[i][0]]].attributes[13] = events[i][4] / 10;
                    actors[61][counts[events[i][0]]].setPosition(events[i][2], events[i][3], true);
                    break;
            }
            // Incremented after the switch, so every case above reads the index of the current
            // event rather than the next one.
            counts[events[i][0]]++;
        }
        // With type 22 present both type-18 instances start in state 14 with mode 4; updateActors
        // launches them once type 22 reaches frame 4 of state 8.
        if (actors[22] != null) {
            actors[18][0].attributes[1] = 14;
            actors[18][0].attributes[24] = 4;
            actors[18][1].attributes[1] = 14;
            actors[18][1].attributes[24] = 4;
        }
        // Type 23's four type-37 actors start in state 14 so that updateActors can drop them when
        // type 23 attacks.
        if (actors[23] != null) {
            for (int i = 0; i < 4; i++) {
                actors[37][i].attributes[1] = 14;
            }
        }
        // Each type-44 actor i owns type-47 instances 4i to 4i+3, placed on it with states 0 to 3;
        // for i = 2 these are instances 8, 9, 10 and 11.
        if (actors[44] != null) {
            for (int i = 0; i < actors[44].length; i++) {
                for (int j = 0; j < 4; j++) {
                    actors[47][(i << 2) + j].attributes[8] = actors[44][i].attributes[8];
                    actors[47][(i << 2) + j].attributes[9] = actors[44][i].attributes[9];
                    actors[47][(i << 2) + j].attributes[1] = j;
                }
            }
        }
    }

    /**
     * Decodes PNG bytes into images[index]. A failed decode is only printed and leaves that slot
     * unchanged.
     */
    private static void loadImage(Image[] images, byte[] bytes, int index) {
        try {
            images[index] = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cuts each decoded sheet into one image per row of the type's hitboxes table, using columns 1
     * to 4 as x, y, width and height. Types whose frames already exist are skipped, so rows kept
     * from an earlier load reuse their frames.
     */
    private void sliceImages() {
        int i = 0;
        for (i = 0; i < tileImages.length; i++) {
            if (actors[i] != null && tileImages[i] == null) {
                tileImages[i] = new Image[actors[i][0].hitboxes.length];
                for (int f = 0; f < tileImages[i].length; f++) {
                    // Types 2 to 6 read the shared sheet 2 and type 51 the shared sheet 30; the
                    // test uses attributes[0] of the row's first instance rather than the row
                    // index.
                    if (actors[i][0].attributes[0] >= 2 && actors[i][0].attributes[0] <= 6) {
                        tileImages[i][f] = Image.createImage(images[2],
                                actors[i][0].hitboxes[f][1], actors[i][0].hitboxes[f][2],
                                actors[i][0].hitboxes[f][3], actors[i][0].hitboxes[f][4], 0);
                    } else if (actors[i][0].attributes[0] == 51) {
                        tileImages[i][f] = Image.createImage(images[30],
                                actors[i][0].hitboxes[f][1], actors[i][0].hitboxes[f][2],
                                actors[i][0].hitboxes[f][3], actors[i][0].hitboxes[f][4], 0);
                    } else {
                        tileImages[i][f] = Image.createImage(images[i],
                                actors[i][0].hitboxes[f][1], actors[i][0].hitboxes[f][2],
                                actors[i][0].hitboxes[f][3], actors[i][0].hitboxes[f][4], 0);
                    }
                }
            }
        }
        // The full sheets are released once cut; step 18 of the next load allocates a fresh array.
        images = null;
    }


	/**
	 * Runs one loading step chosen by game.transitionStep. Later steps read fields set by earlier ones
	 * (case 22 uses loadCount from 18, case 26 uses cursor from 20, case 28 uses the bytes from
	 * 26), so one load must run them in ascending order. Sprites allocated by an earlier load are
	 * kept.
	 */
	public final void loadSprites(int[][] spriteList) {
		// Each step is a separate call, so large work such as decoding and slicing is spread over
		// several calls rather than done in one.
		switch (game.transitionStep) {
		case 18:
			if (levelData == null) {
				// Both tables are read once and then kept until releaseResources clears them.
				levelData = settings.readTable("/Sprite/Spritenum.txt");
			}
			if (hitboxOffsets == null) {
				hitboxOffsets = settings.readTable("/Sprite/Spruteispian.txt");
			}
			// The previous stage's table is dropped here; step 42 builds a new one from the
			// current stage type.
			if (comboTable != null) {
				comboTable = null;
			}
			if (images == null) {
				images = new Image[82];
			}
			if (actors == null) {
				actors = new PlayerSprite[82][];
			}
			if (tileImages == null) {
				tileImages = new Image[actors.length][];
			}
			loadCount = 0;
			lowCount = 0;
			highCount = 0;
			// count how many instances of each sprite type the level uses
			int[] typeCounts = new int[levelData.length];

			for (int n = 0; n < spriteList.length; ++n) {
				++typeCounts[spriteList[n][0]];
			}

			// Rows that already exist keep their size. A null row is allocated with exactly the
			// number of events of that type, except type 0, which always gets a single instance.
			for (int type = 0; type < typeCounts.length; ++type) {
				if (typeCounts[type] != 0) {
					if (actors[type] == null) {
						// Type 0, and type 31 when row 3 exists, take the else branch. Types are
						// visited in ascending order, so row 3 is already allocated when type 31
						// is reached, and type 31 then gets three more slots than its events for
						// the spawns applyRules makes from type-3 actors.
						if (type != 0 && (type != 31 || actors[3] == null)) {
							if (actors[type] == null) {
								actors[type] = new PlayerSprite[typeCounts[type]];
								// loadTypes holds only the types newly allocated in this pass, at most
								// 25. Types kept from an earlier load are not queued again.
								loadTypes[loadCount] = type;
								++loadCount;
							}
						} else {
							if (type == 31 && actors[3] != null) {
								actors[type] = new PlayerSprite[typeCounts[type] + 3];
							} else if (actors[type] == null) {
								actors[type] = new PlayerSprite[1];
							}

							loadTypes[loadCount] = type;
							++loadCount;
						}
					}

					// some sprite types need companion sprites
					if (type == 4) {
						if (actors[36] == null) {
							actors[36] = new PlayerSprite[1];
							loadTypes[loadCount] = 36;
							++loadCount;
						}
					} else if (type == 5) {
						if (actors[35] == null) {
							actors[35] = new PlayerSprite[typeCounts[type]];
							loadTypes[loadCount] = 35;
							++loadCount;
						}
					} else if (type == 7) {
						if (actors[29] == null) {
							actors[29] = new PlayerSprite[1];
							loadTypes[loadCount] = 29;
							++loadCount;
						}
					} else if (type == 9) {
						if (actors[67] == null) {
							actors[67] = new PlayerSprite[typeCounts[type]];
							loadTypes[loadCount] = 67;
							++loadCount;
						}
					} else if (type == 13) {
						if (actors[34] == null) {
							actors[34] = new PlayerSprite[1];
							loadTypes[loadCount] = 34;
							++loadCount;
						}
					} else if (type == 15) {
						if (actors[28] == null) {
							actors[28] = new PlayerSprite[typeCounts[type]];
							loadTypes[loadCount] = 28;
							++loadCount;
						}
					} else if (type == 17) {
						if (actors[46] == null) {
							actors[46] = new PlayerSprite[typeCounts[type]];
							loadTypes[loadCount] = 46;
							++loadCount;
						}

						if (actors[40] == null) {
							actors[40] = new PlayerSprite[2];
							loadTypes[loadCount] = 40;
							++loadCount;
						}
					} else if (type == 18) {
						if (actors[33] == null) {
							actors[33] = new PlayerSprite[1];
							loadTypes[loadCount] = 33;
							++loadCount;
						}
					} else if (type == 20) {
						if (actors[39] == null) {
							actors[39] = new PlayerSprite[4];
							loadTypes[loadCount] = 39;
							++loadCount;
						}
					} else if (type == 21) {
						if (actors[32] == null) {
							actors[32] = new PlayerSprite[2];
							loadTypes[loadCount] = 32;
							++loadCount;
						}
					} else if (type == 22) {
						// Rows 18 and 37 are allocated again on every pass that contains type 22
						// or 23, even when they already exist, and queued for loading each time.
						actors[18] = new PlayerSprite[2];
						loadTypes[loadCount] = 18;
						++loadCount;
					} else if (type == 23) {
						actors[37] = new PlayerSprite[4];
						loadTypes[loadCount] = 37;
						++loadCount;
					} else if (type == 24) {
						if (actors[52] == null) {
							actors[52] = new PlayerSprite[1];
							loadTypes[loadCount] = 52;
							++loadCount;
						}

						if (actors[10] == null) {
							actors[10] = new PlayerSprite[1];
							loadTypes[loadCount] = 10;
							++loadCount;
						}

						if (actors[53] == null) {
							actors[53] = new PlayerSprite[9];
							loadTypes[loadCount] = 53;
							++loadCount;
						}
					} else if (type == 43) {
						if (actors[57] == null) {
							actors[57] = new PlayerSprite[typeCounts[43]];
							loadTypes[loadCount] = 57;
							++loadCount;
						}
					} else if (type == 44) {
						if (actors[47] == null) {
							// Four type-47 slots per type-44 actor, matching the 4i + j layout
							// applyEvents uses for placement.
							actors[47] = new PlayerSprite[4 * typeCounts[44]];
							loadTypes[loadCount] = 47;
							++loadCount;
						}
					} else if (type == 59) {
						if (actors[60] == null) {
							actors[60] = new PlayerSprite[typeCounts[59]];
							loadTypes[loadCount] = 60;
							++loadCount;
						}
					} else if (type == 68 && actors[61] == null) {
						actors[61] = new PlayerSprite[typeCounts[68]];
						loadTypes[loadCount] = 61;
						++loadCount;
					}
				}
			}

			// Row 31 is ensured whenever row 3 exists, including a row 3 kept from an earlier load
			// that had no type-3 events this time.
			if (actors[3] != null && actors[31] == null) {
				actors[31] = new PlayerSprite[3];
				loadTypes[loadCount] = 31;
				++loadCount;
			}

			// Rows 1, 25 and 26 go with the player; releaseResources keeps 25 and 26 between
			// loads, so they are allocated once.
			if (actors[0] != null) {
				if (actors[1] == null) {
					actors[1] = new PlayerSprite[1];
					loadTypes[loadCount] = 1;
					++loadCount;
				}

				if (actors[25] == null) {
					actors[25] = new PlayerSprite[1];
					loadTypes[loadCount] = 25;
					++loadCount;
				}

				if (actors[26] == null) {
					actors[26] = new PlayerSprite[1];
					loadTypes[loadCount] = 26;
					++loadCount;
				}
			}
			break;
		case 19:
			// Resets the capture values and the tracking target for the new stage; openedChests
			// and the two values below survive once the array exists.
			animFrames[0] = 1;
			animFrames[1] = 1;
			animFrames[2] = 1;
			focusRow = 0;
			focusIndex = 0;
			if (openedChests == null) {
				// petCount and activePet are reset only when the buffer is first created, so later
				// passes keep their values.
				openedChests = new short[100];
				petCount = 0;
				activePet = 0;
			}
			break;
		case 20:
			messageShown = false;
			sharedImageQueued[0] = false;
			sharedImageQueued[1] = false;

			// collect the sprite images that still have to be loaded; types 2-6 and 30/51 share one image
			for (int type = 0; type < actors.length; ++type) {
				if (actors[type] != null) {
					if (type >= 2 && type <= 6) {
						// A sheet is queued only if neither its cut frames nor its decoded sheet
						// exist, so types kept from an earlier load cause no reads.
						if (tileImages[type] == null && images[2] == null && !sharedImageQueued[0]) {
							imageQueue[cursor] = 2;
							sharedImageQueued[0] = true;
							++cursor;
						}
					} else if (type != 30 && type != 51) {
						if (tileImages[type] == null && images[type] == null) {
							imageQueue[cursor] = type;
							++cursor;
						}
					} else if (tileImages[type] == null && images[30] == null && !sharedImageQueued[1]) {
						imageQueue[cursor] = 30;
						sharedImageQueued[1] = true;
						++cursor;
					}
				}
			}
			break;
		case 22:
			// lowCount and highCount are reset only in case 18, so this split must run once per
			// load. Types up to 30 go to lowTypes and higher ones to highTypes, which holds 20
			// entries. Case 23 loads the second group.
			for (int n = 0; n < loadCount; ++n) {
				if (loadTypes[n] > 30) {
					highTypes[highCount] = loadTypes[n];
					++highCount;
				} else {
					lowTypes[lowCount] = loadTypes[n];
					++lowCount;
				}
			}

			// The final argument is 0 here and 1 in step 23, which passes the high group.
			spriteCache.loadSprites(lowTypes, lowCount, actors.length, 0);
			break;
		case 23:
			spriteCache.loadSprites(highTypes, highCount, actors.length, 1);
			break;
		case 24:
			// AI tables are loaded for every newly allocated type in one call rather than split in
			// two.
			spriteCache.loadSpriteAi(loadTypes, loadCount, actors.length);
			break;
		case 26:
			// One name per queued sheet, for example /SpriteImage/30.png for sheet 30; the whole
			// list is read from one pack file.
			String[] names = new String[cursor];

			for (int n = 0; n < names.length; ++n) {
				names[n] = new StringBuffer().append("/SpriteImage/").append(imageQueue[n]).append(".png").toString();
			}

			byte[][] data = PakLoader.load("/SpriteImage/spriteimag.pak", names, spriteCache);

			// The result is indexed like names, so entry n belongs to sheet imageQueue[n]; each
			// local reference is cleared as it is handed to the cache.
			for (int n = 0; n < data.length; ++n) {
				spriteCache.spriteBytes[imageQueue[n]] = data[n];
				data[n] = null;
			}
			break;
		case 28:
			// Steps 28, 30, 32 and 34 decode sheets over four type ranges (0 to 11, 12 to 34, 35
			// to 59, 60 to 81), and each raw byte array is dropped right after its decode.
			for (int type = 0; type < 12; ++type) {
				if (actors[type] != null) {
					if (type >= 2 && type <= 6) {
						// Among types 2 to 6, sheet 2 is decoded for the first one that reaches
						// here; after that images[2] is set and the others skip it.
						if (tileImages[type] == null && images[2] == null) {
							loadImage(images, spriteCache.spriteBytes[2], 2);
							spriteCache.spriteBytes[2] = null;
						}
					} else if (tileImages[type] == null && images[type] == null) {
						loadImage(images, spriteCache.spriteBytes[type], type);
						spriteCache.spriteBytes[type] = null;
					}
				}
			}
			break;
		case 30:
			for (int type = 12; type < 35; ++type) {
				if (actors[type] != null && tileImages[type] == null && images[type] == null) {
					loadImage(images, spriteCache.spriteBytes[type], type);
					spriteCache.spriteBytes[type] = null;
				}
			}
			break;
		case 32:
			for (int type = 35; type < 60; ++type) {
				if (actors[type] != null) {
					if (type == 51) {
						if (tileImages[type] == null && images[30] == null) {
							loadImage(images, spriteCache.spriteBytes[30], 30);
							spriteCache.spriteBytes[30] = null;
						}
					} else if (tileImages[type] == null && images[type] == null) {
						loadImage(images, spriteCache.spriteBytes[type], type);
						spriteCache.spriteBytes[type] = null;
					}
				}
			}
			break;
		case 34:
			for (int type = 60; type < actors.length; ++type) {
				if (actors[type] != null && tileImages[type] == null && images[type] == null) {
					loadImage(images, spriteCache.spriteBytes[type], type);
					spriteCache.spriteBytes[type] = null;
				}
			}

			// The queue is emptied here, after the last decode step has read it.
			cursor = 0;
			break;
		case 36:
			// Effect images are loaded once and kept until releaseResources nulls them.
			if (effectImages == null) {
				effectImages = new Image[3];
				game.loadImages(effectImages, "/SpriteImage/effectimg.bin", 0);

				try {
					effectImages[1] = Image.createImage("/SpriteImage/effectimg1.png");
					effectImages[2] = Image.createImage("/SpriteImage/effectimg2.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 38:
			// Any null slot gets a new actor with its type's stats row; slots filled by an earlier
			// load keep their actor and its state.
			for (int type = 0; type < actors.length; ++type) {
				if (actors[type] != null) {
					for (int n = 0; n < actors[type].length; ++n) {
						if (actors[type][n] == null) {
							actors[type][n] = new PlayerSprite(hero, game, random);
							actors[type][n].loadStats(levelData[type]);
						}
					}
				}
			}

			// Events are applied only after every slot exists, because they address instances and
			// partner rows directly by index.
			applyEvents(spriteList);
			// The animation bookkeeping arrays are rebuilt on every load with the row sizes of the
			// final actors table, so a resized row gets matching arrays.
			animIndex = new int[actors.length][];
			frameTicks = new int[actors.length][];
			frameIndices = new int[actors.length][];
			lastStates = new int[actors.length][];
			lastDirections = new int[actors.length][];

			for (int type = 0; type < actors.length; ++type) {
				if (actors[type] != null) {
					animIndex[type] = new int[actors[type].length];
					frameTicks[type] = new int[actors[type].length];
					frameIndices[type] = new int[actors[type].length];
					lastStates[type] = new int[actors[type].length];
					lastDirections[type] = new int[actors[type].length];

					for (int n = 0; n < actors[type].length; ++n) {
						animIndex[type][n] = 0;
						frameTicks[type][n] = 0;
						frameIndices[type][n] = 0;
						lastStates[type][n] = 0;
						lastDirections[type][n] = 0;
					}
				}
			}
			break;
		case 40:
			// Each actor shares its type's tables from the cache by reference. Field names differ
			// on the two sides, so trace by the assignment: an actor's hitboxes is the cache's
			// pixels row, which sliceImages reads as sheet rectangles.
			for (int type = 0; type < actors.length; ++type) {
				if (actors[type] != null) {
					for (int n = 0; n < actors[type].length; ++n) {
						PlayerSprite sprite = actors[type][n];
						// This needs the tables that the spriteCache loads in cases 22 to 24 have
						// filled.
						sprite.hitboxes = spriteCache.pixels[type];
						sprite.animFrames = spriteCache.secondaryFrames[type];
						sprite.spriteFrames = spriteCache.primaryFrames[type];
						sprite.frameCounts = spriteCache.offsets[type];
						sprite.boxTable = spriteCache.hitBoxes[type];
						sprite.paletteIndex = spriteCache.lengths[type];
					}
				}
			}

			// Created once; later loads reuse it and only hand it new effect images in step 42.
			if (spriteAnimator == null) {
				spriteAnimator = new SpriteAnimator(game, camera);
			}

			if (actors[0] != null) {
				// A new StageDirector is built on every load around the player and receives row 0
				// of five cache tables; the player's collisionBoxes then points at the director's
				// rangePairs.
				behavior = new StageDirector(actors[0][0], actors, settings, random);
				behavior.eventTable = spriteCache.frameSets[0];
				behavior.triggers = spriteCache.animD[0];
				behavior.stateRanges = spriteCache.animE[0];
				behavior.conditionTargets = spriteCache.animB[0];
				behavior.conditions = spriteCache.animC[0];
				actors[0][0].collisionBoxes = behavior.rangePairs;
			}
			break;
		case 42:
			// hand each sprite type the AI tables it uses
			for (int type = 1; type < actors.length; ++type) {
				if (actors[type] != null) {
					for (int n = 0; n < actors[type].length; ++n) {
						BattleAi ai;
						// The groups differ only in which cache tables (frameSets and animA to
						// animE) each type receives. Types 27, 41 and 73 fall to default and get
						// nothing here, and updateFrame never calls the ai of those rows either.
						switch (type) {
						case 1:
						case 7:
						case 9:
						case 28:
						case 33:
						case 34:
						case 36:
						case 38:
						case 40:
						case 57:
						case 58:
							// In every case below, ai is read only after setOpponents has
							// run.
							actors[type][n].setOpponents(actors);
							ai = actors[type][n].ai;
							ai.actionRules = spriteCache.frameSets[type];
							ai.setTables(spriteCache.animB[type], spriteCache.animC[type]);
							ai.transitions = spriteCache.animD[type];
							break;
						case 2:
						case 5:
						case 37:
							actors[type][n].setOpponents(actors);
							ai = actors[type][n].ai;
							ai.actionRules = spriteCache.frameSets[type];
							ai.transitions = spriteCache.animD[type];
							ai.setTables(spriteCache.animB[type], spriteCache.animC[type]);
							ai.ranges = spriteCache.animE[type];
							break;
						case 3:
						case 20:
							actors[type][n].setOpponents(actors);
							ai = actors[type][n].ai;
							ai.actionRules = spriteCache.frameSets[type];
							ai.rules = spriteCache.animA[type];
							ai.setTables(spriteCache.animB[type], spriteCache.animC[type]);
							ai.transitions = spriteCache.animD[type];
							break;
						case 4:
						case 6:
						case 8:
						case 14:
						case 19:
						case 21:
							actors[type][n].setOpponents(actors);
							ai = actors[type][n].ai;
							ai.actionRules = spriteCache.frameSets[type];
							ai.rules = spriteCache.animA[type];
							ai.transitions = spriteCache.animD[type];
							ai.setTables(spriteCache.animB[type], spriteCache.animC[type]);
							ai.ranges = spriteCache.animE[type];
							break;
						case 10:
							actors[type][n].setOpponents(actors);
							ai = actors[type][n].ai;
							ai.actionRules = spriteCache.frameSets[type];
							ai.rules = spriteCache.animA[type];
							ai.ranges = spriteCache.animE[type];
							break;
						case 11:
						case 29:
						case 32:
						case 39:
						case 44:
						case 45:
						case 46:
						case 47:
						case 50:
						case 52:
						case 53:
						case 54:
						case 55:
						case 56:
						case 60:
						case 61:
						case 62:
						case 63:
						case 64:
						case 65:
						case 68:
						case 70:
						case 74:
							actors[type][n].setOpponents(actors);
							ai = actors[type][n].ai;
							ai.actionRules = spriteCache.frameSets[type];
							break;
						case 12:
						case 31:
						case 35:
						case 42:
						case 43:
						case 48:
						case 49:
						case 59:
						case 66:
						case 67:
						case 69:
							actors[type][n].setOpponents(actors);
							ai = actors[type][n].ai;
							ai.actionRules = spriteCache.frameSets[type];
							ai.transitions = spriteCache.animD[type];
							break;
						case 13:
						case 15:
						case 16:
						case 17:
						case 18:
						case 22:
							actors[type][n].setOpponents(actors);
							ai = actors[type][n].ai;
							ai.actionRules = spriteCache.frameSets[type];
							ai.rules = spriteCache.animA[type];
							ai.transitions = spriteCache.animD[type];
							break;
						case 23:
						case 24:
							actors[type][n].setOpponents(actors);
							ai = actors[type][n].ai;
							ai.actionRules = spriteCache.frameSets[type];
							ai.transitions = spriteCache.animD[type];
							ai.ranges = spriteCache.animE[type];
							break;
						case 25:
						case 26:
						case 71:
						case 72:
						case 75:
						case 76:
						case 77:
						case 78:
						case 79:
						case 80:
						case 81:
							actors[type][n].setOpponents(actors);
							ai = actors[type][n].ai;
							ai.actionRules = spriteCache.frameSets[type];
							ai.rules = spriteCache.animA[type];
							break;
						case 30:
						case 51:
							actors[type][n].setOpponents(actors);
							ai = actors[type][n].ai;
							ai.actionRules = spriteCache.frameSets[type];
							ai.ranges = spriteCache.animE[type];
							break;
						default:
							break;
						}
					}
				}
			}

			// stageTypes[level][3] selects the tile lists: 0 uses 20 and 21, 24 and 25; 2 or 3 use
			// 22 and 26, 27 and 23; any other value puts 100 in rows 0 to 2. Row 3 is always types
			// 56, 59 and 64, the actors findCollidingTarget can grab.
			if (hero.stageTypes[game.level][3] == 0) {
				comboTable = new int[4][];
				comboTable[0] = new int[2];
				comboTable[1] = new int[1];
				comboTable[2] = new int[1];
				comboTable[3] = new int[3];
				comboTable[0][0] = 20;
				comboTable[0][1] = 21;
				comboTable[1][0] = 24;
				comboTable[2][0] = 25;
				comboTable[3][0] = 56;
				comboTable[3][1] = 59;
				comboTable[3][2] = 64;
				// ignoredTile takes the single tile of row 1 here, and 0 for stage types without
				// tile lists.
				actors[0][0].ignoredTile = comboTable[1][0];
			} else if (hero.stageTypes[game.level][3] == 2 || hero.stageTypes[game.level][3] == 3) {
				comboTable = new int[4][];
				comboTable[0] = new int[2];
				comboTable[1] = new int[1];
				comboTable[2] = new int[1];
				comboTable[3] = new int[3];
				comboTable[0][0] = 22;
				comboTable[0][1] = 26;
				comboTable[1][0] = 27;
				comboTable[2][0] = 23;
				comboTable[3][0] = 56;
				comboTable[3][1] = 59;
				comboTable[3][2] = 64;
				actors[0][0].ignoredTile = comboTable[1][0];
			} else {
				comboTable = new int[4][];
				comboTable[0] = new int[1];
				comboTable[1] = new int[1];
				comboTable[2] = new int[1];
				comboTable[3] = new int[3];
				comboTable[0][0] = 100;
				comboTable[1][0] = 100;
				comboTable[2][0] = 100;
				comboTable[3][0] = 56;
				comboTable[3][1] = 59;
				comboTable[3][2] = 64;
				actors[0][0].ignoredTile = 0;
			}

			// The two cursors and the effect tables are built once. Later passes only hand the
			// effect images to spriteAnimator.
			if (animators == null) {
				animators = new SequenceCursor[2];
				if (effectData.effectTable0 == null) {
					effectData.effectTable0 = effectData.settings.readTable("/AI/effect0.txt");
					effectData.loadFrames("/AI/effect1.txt");
					effectData.effectTable2 = effectData.settings.readTable("/AI/effect2.txt");
				}

				for (int n = 0; n < animators.length; ++n) {
					animators[n] = new SequenceCursor(settings, game, camera);
					SequenceCursor seq = animators[n];
					seq.image = effectImages[0];
					seq.table = effectData.effectTable0;
					// cut the effect sheet into single frames once
					if (seq.frames == null) {
						seq.frames = new Image[seq.table.length];

						for (int f = 0; f < seq.frames.length; ++f) {
							seq.frames[f] = Image.createImage(seq.image, seq.table[f][1], seq.table[f][2], seq.table[f][3], seq.table[f][4], 0);
						}
					}

					// The sheet reference is dropped once the frames are cut; the frames and
					// tables stay for the cursor's lifetime.
					seq.image = null;
					seq.scripts = effectData.effectFrames;
					seq.sequences = effectData.effectTable2;
				}
			}

			// Runs on every pass, so the animator always holds the current effect images even when
			// the cursors were built by an earlier load.
			spriteAnimator.loadImages(effectImages);
			break;
		case 44:
			// Slicing runs last, after every sheet has been decoded and after step 40 has attached
			// the hitbox tables it reads.
			sliceImages();
			riding = false;
			break;
		default:
			break;
		}

	}

	/* 只交给第一个处于激活状态的动画器 */
	private void feedChannels(int[] values) {
		// The values array is passed to bind as given; if neither cursor has state[1] equal to 1,
		// the values are dropped.
		if (animators[0].state[1] == 1) {
			animators[0].bind(values);
			return;
		}
		if (animators[1].state[1] == 1) {
			animators[1].bind(values);
		}
	}

	/**
	 * Runs once per frame at the start of updateFrame, before applyRules.
	 */
	private void tickTimers() {
		if (padding > 0) {
			padding--;
		}
		// doubleTapWindow moves one step toward zero each tick from either sign, e.g. 3, 2, 1, 0 or -2, -1,
		// 0.
		if (doubleTapWindow > 0) {
			doubleTapWindow--;
		}
		if (doubleTapWindow < 0) {
			doubleTapWindow++;
		}
		// actionLock is cleared in every state other than 20 and 30, so it can only persist
		// through those two states.
		if (actors[0][0].attributes[1] != 20 && actors[0][0].attributes[1] != 30) {
			actionLock = 0;
		}
	}

	/** 释放关卡资源（保留下标 0、1、25、26 的图片和角色） */
	public final void releaseResources() {
		images = null;
		if (tileImages != null) {
			for (int i = 2; i < tileImages.length; i++) {
				if (i != 25 && i != 26) {
					tileImages[i] = null;
				}
			}
		}
		if (actors != null) {
			for (int i = 2; i < actors.length; i++) {
				if (i != 25 && i != 26) {
					actors[i] = null;
				}
			}
		}
		// The cleared tables are rebuilt by the next loadSprites; openedChests, spriteAnimator,
		// spriteCache and the kept rows survive.
		levelData = null;
		behavior = null;
		animators = null;
		comboTable = null;
		hitboxOffsets = null;
		effectImages = null;
		animIndex = null;
		frameTicks = null;
		frameIndices = null;
		lastStates = null;
		lastDirections = null;
		effectData.clear();
		spriteCache.releaseUnused();
	}

	/**
	 * 响应玩家按键操作
	 */
	public final void onKeyAction(int key, int direction) {

		// No key has any effect while the player is in state 14 or 31. Codes below 100 drive the
		// player, and codes 111 to 119 set the speed of actors[11][0].
		if (actors[0][0].attributes[1] == 14 || actors[0][0].attributes[1] == 31) {
			return;
		}
		// The label lets inner branches leave the whole key handling with break keySwitch,
		// skipping the checks that follow their inner switch.
		keySwitch: switch (key) {
		case 0: {
			// Key 0 ends an action: ground action states return to 0 when not busy, airborne
			// states 4 and 5 lose 3 of horizontal speed, grab states 22 and 24 stop vertical speed
			// unless stunned, and states 26 and 27 resolve from attributes[5].
			switch (actors[0][0].attributes[1]) {
			case 3:
			case 20:
			case 23:
			case 30:
			case 34: {
				if (!actors[0][0].inAction && actors[0][0].attributes[33] == 0) {
					actors[0][0].attributes[1] = 0;
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[26] = 0;
					actors[0][0].accelX = 0;
					// followOffsetY goes back to 160 on return to state 0; key 8 lowers it to 50
					// when entering state 34.
					camera.followOffsetY = 160;
				}
				break;
			}
			case 4:
			case 5: {
				if (actors[0][0].inAction) {
					if (actors[0][0].attributes[26] != 0) {
						// For example attributes[26] of 8 becomes 5, and 2 becomes 0 rather than
						// -1.
						actors[0][0].attributes[26] -= 3;
						if (actors[0][0].attributes[26] < 0) {
							actors[0][0].attributes[26] = 0;
						}
					}
					actors[0][0].accelY = 3;
				}
				break;
			}
			case 22:
			case 24: {
				if (!actors[0][0].stunned) {
					actors[0][0].attributes[27] = 0;
				}
				break;
			}
			case 26:
			case 27: {
				// Above 50 the result is state 16 and from 1 to 50 state 7, with the value raised
				// to at least 10; at 0 the state is kept and only the frame counter is reset.
				if (actors[0][0].attributes[5] > 50) {
					actors[0][0].attributes[1] = 16;
				} else if (actors[0][0].attributes[5] > 0) {
					actors[0][0].attributes[1] = 7;
					if (actors[0][0].attributes[5] < 10) {
						actors[0][0].attributes[5] = 10;
					}
				}
				actors[0][0].attributes[30] = 0;
				break;
			}
			default:
				break;
			}
			// A player with attributes[33] set is forced back to state 0 by key 0, whatever the
			// switch above chose.
			if (actors[0][0].attributes[33] == 1) {
				actors[0][0].attributes[1] = 0;
				actors[0][0].attributes[30] = 0;
			}
			// While riding, key 0 also stops the ridden actor on both axes and ends the handling.
			if (riding) {
				actors[11][0].attributes[26] = 0;
				actors[11][0].attributes[27] = 0;
				return;
			}
			break;
		}
		case 1:
		case 3: {
			// Keys 1 and 3 start a jump from the listed ground states, or a second jump (state 21)
			// from airborne states 4 and 5 when attributes[42] allows it and no second jump is
			// pending.
			switch (actors[0][0].attributes[1]) {
			case 0:
			case 3:
			case 6:
			case 20:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
			case 28:
			case 30:
			case 32:
			case 33:
			case 34: {
				// collisionTimer must be 0, so a new jump cannot start while the last one's timer
				// is set; it becomes 1 for a first jump and 2 for a second.
				if (actors[0][0].attributes[33] == 0 && actors[0][0].collisionTimer == 0) {
					actors[0][0].inAction = true;
					actors[0][0].pendingJump = false;
					actors[0][0].attributes[1] = 4;
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[5] = 0;
					actors[0][0].collisionTimer = 1;
					if (actors[0][0].latched && actors[0][0].latchRow == 27) {
						actors[0][0].attributes[27] = -15;
					}
					actors[0][0].attributes[27] = -19;
					actors[0][0].accelY = 3;
				}
				break;
			}
			case 4:
			case 5: {
				// pendingJump blocks further jumps until it is cleared by a ground jump or a grab.
				if (actors[0][0].attributes[42] > 0 && actors[0][0].inAction && !actors[0][0].pendingJump) {
					actors[0][0].pendingJump = true;
					actors[0][0].attributes[1] = 21; /* 二次起跳 */
					actors[0][0].attributes[30] = 0;
					actors[0][0].collisionTimer = 2;
					if (actors[0][0].latched && actors[0][0].latchRow == 27) {
						actors[0][0].attributes[27] = -15;
						actors[0][0].attributes[1] = 4;
						actors[0][0].collisionTimer = 1;
					}
					actors[0][0].attributes[27] = -19;
					actors[0][0].accelY = 3;
				}
				break;
			}
			default:
				break;
			}
			// Outside states 7 to 10, 16, 17, 26, 27 and 31 the key steers: in the air the
			// horizontal speed becomes 8 and the facing becomes direction.
			if (actors[0][0].attributes[1] != 7 && actors[0][0].attributes[1] != 8 && actors[0][0].attributes[1] != 9
					&& actors[0][0].attributes[1] != 10 && actors[0][0].attributes[1] != 16
					&& actors[0][0].attributes[1] != 17 && actors[0][0].attributes[1] != 26
					&& actors[0][0].attributes[1] != 27 && actors[0][0].attributes[1] != 31) {
				if (actors[0][0].inAction) {
					actors[0][0].attributes[26] = 8;
					actors[0][0].accelX = 0;
					actors[0][0].attributes[2] = direction;
				}
				// Outside states 11, 14, 18 and 19, this key also ends the latch and stun.
				if (actors[0][0].attributes[1] != 11 && actors[0][0].attributes[1] != 14
						&& actors[0][0].attributes[1] != 18 && actors[0][0].attributes[1] != 19) {
					actors[0][0].latched = false;
					actors[0][0].stunned = false;
					actors[0][0].latchTime = 0;
					return;
				}
			}
			break;
		}
		// Key 2 tries in turn a second jump, a grab onto an actor or tile, and a jump from the
		// ground.
		case 2: {
			if (actors[0][0].attributes[42] > 0 && actors[0][0].inAction
					&& (actors[0][0].attributes[1] == 4 || actors[0][0].attributes[1] == 5)
					&& !actors[0][0].pendingJump) {
				actors[0][0].pendingJump = true;
				actors[0][0].attributes[1] = 21; /* 二次起跳 */
				actors[0][0].attributes[30] = 0;
				actors[0][0].collisionTimer = 2;
				if (actors[0][0].latched && actors[0][0].latchRow == 27) {
					actors[0][0].attributes[27] = -15;
					actors[0][0].attributes[1] = 4;
					actors[0][0].collisionTimer = 1;
				}
				actors[0][0].attributes[27] = -19;
				actors[0][0].attributes[26] = 0;
				actors[0][0].accelX = 0;
				actors[0][0].accelY = 3;
			}
			// The condition reads (not 22 and not 24) or stunned, since && binds tighter than ||;
			// the else branch is taken while already grabbing and not stunned.
			if (actors[0][0].attributes[1] != 22 && actors[0][0].attributes[1] != 24 || actors[0][0].stunned) {
				// A grab needs an actor from comboTable[3] touching the player, or, on stage types
				// 0, 2 and 3, a comboTable[0] tile found by checkTileHit. findCollidingTarget is
				// tried first and snaps and latches the player when it succeeds.
				if (!actors[0][0].stunned && actors[0][0].attributes[1] != 18 && actors[0][0].attributes[1] != 19
						&& (findCollidingTarget(2)
								|| (hero.stageTypes[game.level][3] == 0 || hero.stageTypes[game.level][3] == 2
										|| hero.stageTypes[game.level][3] == 3)
										&& actors[0][0].checkTileHit(hero, comboTable[0], 2, 1))) {
					actors[0][0].inAction = true;
					actors[0][0].accelY = 0;
					actors[0][0].accelX = 0;
					actors[0][0].attributes[1] = 22;
					actors[0][0].pendingJump = false;
					actors[0][0].collisionTimer = 0;
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[27] = -4;
					actors[0][0].attributes[26] = 0;
				}
			} else {
				// Already grabbing: frameTicks[0][0] is raised by one so the grab animation moves
				// despite state 22 holding its frame, the speed upward is -4, and a comboTable[1]
				// tile under an unlatched player stuns it.
				actors[0][0].inAction = true;
				frameTicks[0][0]++;
				actors[0][0].attributes[1] = 22;
				actors[0][0].pendingJump = false;
				actors[0][0].attributes[30] = 0;
				actors[0][0].attributes[27] = -4;
				actors[0][0].attributes[26] = 0;
				actors[0][0].accelY = 0;
				actors[0][0].accelX = 0;
				if (!actors[0][0].latched && actors[0][0].checkTileHit(hero, comboTable[1], 3, 1)) {
					actors[0][0].accelY = 0;
					actors[0][0].accelX = 0;
					actors[0][0].stunned = true;
					actors[0][0].updateStun();
				}
				// A latched player whose target no longer touches is released to state 0 with no
				// vertical speed.
				if (actors[0][0].latched && !findCollidingTarget(2)) {
					actors[0][0].attributes[1] = 0;
					actors[0][0].attributes[27] = 0;
				}
			}
			// The ground jump needs collisionTimer 0 and one of the listed states, state 26 only
			// with attributes[5] above 4. State 22 is not listed, so a grab made earlier in this
			// call ends the handling here.
			if (actors[0][0].attributes[33] == 0 && actors[0][0].collisionTimer == 0
					&& (actors[0][0].attributes[1] == 0 || actors[0][0].attributes[1] == 3
							|| actors[0][0].attributes[1] == 6 || actors[0][0].attributes[1] == 20
							|| actors[0][0].attributes[1] == 23 || actors[0][0].attributes[1] == 30
							|| actors[0][0].attributes[1] == 26 && actors[0][0].attributes[5] > 4
							|| actors[0][0].attributes[1] == 27 || actors[0][0].attributes[1] == 28
							|| actors[0][0].attributes[1] == 32 || actors[0][0].attributes[1] == 33
							|| actors[0][0].attributes[1] == 34)) {
				actors[0][0].inAction = true;
				actors[0][0].pendingJump = false;
				actors[0][0].attributes[26] = 0;
				actors[0][0].attributes[1] = 4;
				actors[0][0].attributes[30] = 0;
				actors[0][0].attributes[5] = 0;
				actors[0][0].accelX = 0;
				actors[0][0].collisionTimer = 1;
				// This only raises the jump speed: a value already below -19 is kept, so -22 stays
				// -22 while -4 becomes -19. The latch check after it then overrides with -15.
				if (actors[0][0].attributes[27] > -19) {
					actors[0][0].attributes[27] = -19;
				}
				if (actors[0][0].latched && actors[0][0].latchRow == 27) {
					actors[0][0].attributes[27] = -15;
				}
				actors[0][0].latched = false;
				actors[0][0].latchTime = 0;
				actors[0][0].accelY = 3;
				return;
			}
			break;
		}
		case 4:
		case 6: {
			// Keys 4 and 6 start walking (state 3, horizontal speed 6) from the listed ground
			// states when attributes[33] is 0, and clear the stun.
			switch (actors[0][0].attributes[1]) {
			case 0:
			case 3:
			case 6:
			case 20:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
			case 28:
			case 30:
			case 32:
			case 33:
			case 34: {
				if (actors[0][0].attributes[33] == 0) {
					actors[0][0].attributes[1] = 3;
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[5] = 0;
					actors[0][0].stunned = false;
					actors[0][0].attributes[26] = 6;
				}
				break;
			}
			default:
				break;
			}
			if (actors[0][0].attributes[1] != 7 && actors[0][0].attributes[1] != 8 && actors[0][0].attributes[1] != 9
					&& actors[0][0].attributes[1] != 10 && actors[0][0].attributes[1] != 16
					&& actors[0][0].attributes[1] != 17 && actors[0][0].attributes[1] != 26
					&& actors[0][0].attributes[1] != 27 && actors[0][0].attributes[1] != 31) {
				// Facing turns to direction unless direction is 2 or the state is 30, 20 or 12, so
				// those states keep their facing while walking keys are held.
				if (direction != 2 && actors[0][0].attributes[1] != 30 && actors[0][0].attributes[1] != 20
						&& actors[0][0].attributes[1] != 12) {
					actors[0][0].attributes[2] = direction;
				}
				// In the air the horizontal speed is set to 8 instead of the walking 6.
				if (actors[0][0].inAction) {
					actors[0][0].attributes[26] = 8;
				}
			}
			// Only latch rows 56, 59 and 64 are cancelled by this key.
			if (actors[0][0].latched && (actors[0][0].latchRow == 56 || actors[0][0].latchRow == 59
					|| actors[0][0].latchRow == 64)) {
				actors[0][0].latched = false;
				actors[0][0].latchTime = 0;
				return;
			}
			break;
		}
		case 5: {
			// Key 5 acts only while actors[1][0] is in state 14: on the ground it starts state 26,
			// in the air state 7 with attributes[5] set to 10. The case then ends, either by the
			// labelled break or by return.
			switch (actors[0][0].attributes[1]) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 6:
			case 28:
			case 32:
			case 33:
			case 34: {
				if (actors[1] != null && actors[1][0].attributes[1] == 14) {
					actors[0][0].attributes[1] = 26; /* 投掷 */
					actors[0][0].attributes[30] = 0;
					break keySwitch;
				}
				break;
			}
			case 4:
			case 5: {
				if (actors[1] != null && actors[1][0].attributes[1] == 14) {
					actors[0][0].attributes[1] = 7;
					actors[0][0].attributes[5] = 10;
					actors[0][0].attributes[30] = 0;
				}
				break;
			}
			default:
				break;
			}
			return;
		}
		case 7:
		case 9: {
			// Keys 7 and 9 start the action state chosen by attributes[43]: 1 gives 30 and 2 gives
			// 20. Any other value keeps the state but still resets the frame counter and
			// attributes[5].
			switch (actors[0][0].attributes[1]) {
			case 0:
			case 3:
			case 6:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
			case 28:
			case 32:
			case 33:
			case 34: {
				if (actors[0][0].attributes[33] == 0) {
					if (actors[0][0].attributes[43] == 1) {
						actors[0][0].attributes[1] = 30;
					} else if (actors[0][0].attributes[43] == 2) {
						actors[0][0].attributes[1] = 20;
					}
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[5] = 0;
					if (direction != 2) {
						actors[0][0].attributes[2] = direction;
					}
				}
				break;
			}
			// Pressed again during 20 or 30, the action restarts from frame 0 without turning the
			// player.
			case 20:
			case 30: {
				if (actors[0][0].attributes[33] == 0) {
					if (actors[0][0].attributes[43] == 1) {
						actors[0][0].attributes[1] = 30;
					} else if (actors[0][0].attributes[43] == 2) {
						actors[0][0].attributes[1] = 20;
					}
					actors[0][0].attributes[30] = 0;
					break keySwitch;
				}
				break;
			}
			default:
				break;
			}
			return;
		}
		case 8: {
			// Key 8 works downward: from a grab state it slides down at speed 10; otherwise it
			// either crouches into state 34 or starts a new downward grab when an actor or tile is
			// found.
			if (actors[0][0].attributes[1] != 22 && actors[0][0].attributes[1] != 24 || actors[0][0].stunned) {
				if (actors[0][0].attributes[1] != 7 && actors[0][0].attributes[1] != 8
						&& actors[0][0].attributes[1] != 9 && actors[0][0].attributes[1] != 10
						&& actors[0][0].attributes[1] != 16 && actors[0][0].attributes[1] != 17
						&& actors[0][0].attributes[1] != 18 && actors[0][0].attributes[1] != 19
						&& actors[0][0].attributes[1] != 12) {
					// The crouch path is taken when no actor is hit and the player is stunned, or
					// the stage type has no tile lists, or the player is in state 5, or no
					// comboTable[0] or [1] tile lies under it.
					if (!findCollidingTarget(8) && (actors[0][0].stunned
							|| hero.stageTypes[game.level][3] != 0 && hero.stageTypes[game.level][3] != 2
									&& hero.stageTypes[game.level][3] != 3
							|| actors[0][0].attributes[1] == 5
							|| !actors[0][0].checkTileHit(hero, comboTable[1], 3, 1)
									&& !actors[0][0].checkTileHit(hero, comboTable[0], 3, 1))) {
						// Crouching needs attributes[33] 0 and a ground state 0, 32, 26, 27 or 33;
						// otherwise the key does nothing further.
						if (actors[0][0].attributes[33] == 0 && (actors[0][0].attributes[1] == 0
								|| actors[0][0].attributes[1] == 32 || actors[0][0].attributes[1] == 26
								|| actors[0][0].attributes[1] == 27 || actors[0][0].attributes[1] == 33)) {
							actors[0][0].attributes[30] = 0;
							actors[0][0].attributes[1] = 34;
							camera.followOffsetY = 50;
							return;
						}
						break;
					}
					actors[0][0].inAction = true;
					actors[0][0].accelY = 0;
					actors[0][0].accelX = 0;
					actors[0][0].attributes[1] = 24;
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[27] = 10;
					actors[0][0].attributes[26] = 0;
					return;
				}
				break;
			}
			// Already in 22 or 24 and not stunned: keep sliding down. A comboTable[2] tile under
			// an unlatched player stuns it, and with neither a [2] nor a [0] tile the player drops
			// back to state 0.
			actors[0][0].accelY = 0;
			actors[0][0].accelX = 0;
			actors[0][0].attributes[1] = 24;
			actors[0][0].collisionTimer = 0;
			actors[0][0].attributes[30] = 0;
			actors[0][0].attributes[27] = 10;
			actors[0][0].attributes[26] = 0;
			if (!actors[0][0].latched && actors[0][0].checkTileHit(hero, comboTable[2], 3, 1)) {
				actors[0][0].stunned = true;
				actors[0][0].accelY = 0;
				actors[0][0].accelX = 0;
				actors[0][0].updateStun();
			} else if (!actors[0][0].latched && !actors[0][0].checkTileHit(hero, comboTable[2], 3, 1)
					&& !actors[0][0].checkTileHit(hero, comboTable[0], 3, 1)) {
				actors[0][0].attributes[1] = 0;
				actors[0][0].attributes[30] = 0;
			}
			// A latched player whose grab target no longer touches is released to state 0.
			if (actors[0][0].latched && !findCollidingTarget(8)) {
				actors[0][0].attributes[1] = 0;
				actors[0][0].attributes[30] = 0;
				return;
			}
			break;
		}
		// Key 10 is ignored.
		case 10:
			return;
		case 17: {
			// Key 17 enters state 19 from the listed states when attributes[33] is 0, setting
			// attributes[37] to 0 when leaving state 18 and to 18 otherwise; padding becomes 2
			// either way.
			switch (actors[0][0].attributes[1]) {
			case 0:
			case 3:
			case 6:
			case 18:
			case 19:
			case 26:
			case 27:
			case 28:
			case 32:
			case 33: {
				if (actors[0][0].attributes[33] == 0) {
					if (actors[0][0].attributes[1] == 18) {
						padding = 2;
						actors[0][0].attributes[37] = 0;
					} else {
						padding = 2;
						actors[0][0].attributes[37] = 18;
					}
					actors[0][0].attributes[5] = 0;
					actors[0][0].attributes[1] = 19;
				}
				break;
			}
			default:
				break;
			}
			return;
		}
		// Keys 111 to 119 set the speed of actors[11][0]: 6 on each axis, upward for the 111
		// group, downward for the 117 group, and horizontal only for 114 and 116. The player and
		// the ridden actor turn to direction together.
		case 111:
		case 113: {
			actors[11][0].attributes[26] = 6;
			actors[11][0].attributes[27] = -6;
			actors[0][0].attributes[2] = direction;
			actors[11][0].attributes[2] = direction;
			return;
		}
		case 112:
			actors[11][0].attributes[27] = -6;
			return;
		case 114:
		case 116: {
			actors[11][0].attributes[26] = 6;
			actors[0][0].attributes[2] = direction;
			actors[11][0].attributes[2] = direction;
			return;
		}
		case 117:
		case 119: {
			actors[11][0].attributes[26] = 6;
			actors[11][0].attributes[27] = 6;
			actors[0][0].attributes[2] = direction;
			actors[11][0].attributes[2] = direction;
			return;
		}
		// Key 118 only sets a downward speed of 6 and leaves both facings unchanged.
		case 118:
			actors[11][0].attributes[27] = 6;
			break;
		default:
			break;
		}
	}

    /**
     * Runs once per frame after the player's motion and works on attributes[5]: in states 26 and
     * 27 it refills by 5 per call up to attributes[12], elsewhere it drains by 2 per call to 0,
     * and state 16 uses it to launch the row-1 actor.
     */
    private void updateState()
    {
		if (actors[0][0].attributes[1] != 26 && actors[0][0].attributes[1] != 27)
		{
			if (actors[0][0].attributes[1] == 16)//触手旋转发电
			{
				// Only on frame counter 1 of state 16: above 80 the row-1 actor enters state 30 at
				// frame 14, above 50 state 20 at frame 23; the counter then returns to 0. At 50 or
				// below nothing happens.
				if (actors[0][0].attributes[30] == 1)
				{
					if(actors[0][0].attributes[5] > 80)
					{
						actors[0][0].attributes[37] = 17;
						actors[1][0].attributes[1] = 30;
						actors[1][0].attributes[31] = 14;
						actors[1][0].attributes[30] = 0;
						actors[1][0].attributes[2] = actors[0][0].attributes[2];
						// The x is mirrored by facing: with attributes[8] 100, width 30 and
						// direction 1 it is 100 - 33 + 49 = 116; with direction 0 it is 67.
						actors[1][0].setPosition(actors[0][0].attributes[8] - 33 + ((actors[0][0].attributes[10] + 19) * actors[1][0].attributes[2]),actors[0][0].attributes[9]-7,false);
						actors[0][0].attributes[5] = 0;
						return;
					}
					if(actors[0][0].attributes[5] > 50)
					{
						actors[1][0].attributes[1] = 20;
						actors[0][0].attributes[37] = 16;
						actors[1][0].attributes[31] = 23;
						actors[1][0].attributes[30] = 0;
						actors[0][0].attributes[5] = 0;
						actors[1][0].attributes[2] = actors[0][0].attributes[2];
						actors[1][0].setPosition(actors[0][0].attributes[8] - 16 + ((actors[0][0].attributes[10] - 14) * actors[1][0].attributes[2]),actors[0][0].attributes[9]-12,false);
						return;
					}
				}
			}
			else
			{
				if(actors[0][0].attributes[1]!=16){
					actors[0][0].attributes[5]-=2;
					
				}
				// The drain is clamped here so the counter never stays negative across frames.
				if(actors[0][0].attributes[5]<0)
					actors[0][0].attributes[5] = 0;
				//触手攻击判断
				if(actors[0][0].attributes[1]>=8&&actors[0][0].attributes[1]<=11)
				{
						//触手加载
						actors[1][0].attributes[9] = actors[0][0].attributes[9];
						// In states 8 to 11 the row-1 actor copies the player's y, state and
						// facing, stops moving horizontally, and restarts its frame when that is
						// above 13.
						actors[1][0].attributes[1] = actors[0][0].attributes[1];
						actors[1][0].attributes[2] = actors[0][0].attributes[2];//触手动画
						// Placed beside the player by facing: attributes[8] 100, player width 30,
						// row-1 width 20 and direction 1 give 100 - 1 + 12 = 111.
						actors[1][0].attributes[8] = actors[0][0].attributes[8]-1+((actors[0][0].attributes[10]-actors[1][0].attributes[10]+2)
						* actors[1][0].attributes[2]); //触手和玩家偏移
						actors[1][0].attributes[26] = 0;//触手发动
						actors[1][0].accelX = 0;
						if(actors[1][0].attributes[31]>13)
							actors[1][0].attributes[31]=0;
					// On frame 1 of state 11 the row-1 actor is held in state 8; once the counter
					// is spent, the player moves to state 11 with its frame counter at 1.
					if(actors[0][0].attributes[1] == 11&&actors[0][0].attributes[30] == 1)
					{
						actors[1][0].attributes[1] = 8;
						return;
					}
					if(actors[0][0].attributes[5] <= 0&&actors[0][0].attributes[1] != 11)
					{
						actors[0][0].attributes[1] = 11;
						actors[0][0].attributes[30] = 1;
						return;
					}
				}
				else if(actors[1][0].attributes[1] >= 8 && actors[1][0].attributes[1] <= 10)
				{
					// Outside states 8 to 11, a row-1 actor still in state 8, 9 or 10 is moved on
					// to 11 from frame 0.
					actors[1][0].attributes[1] = 11;
					actors[1][0].attributes[30] = 0;
				}
			}
		}
		else if(actors[0][0].attributes[5]<actors[0][0].attributes[12])
		{
			// Refill doubles to 10 per call only when petCount is positive and actor 25+activePet
			// has attributes[5] above 0 and cache[10] equal to 1.
			if(petCount>0&&actors[25 + activePet][0].attributes[5] > 0 && actors[25 + activePet][0].cache[10] == 1)
				actors[0][0].attributes[5] += (5*2);
			else
				actors[0][0].attributes[5] += 5;
			
			// The counter is capped at attributes[12]: 48 plus 5 with a cap of 50 becomes 50.
			if(actors[0][0].attributes[5]>=actors[0][0].attributes[12])
			{
				actors[0][0].attributes[5] = actors[0][0].attributes[12];
				return;
			}
		}
	
    }

/**
 * Level script. actors is indexed by group and then instance, and attributes[1] is the state code.
 * State 14 marks a free entry: spawns only take entries in 14, and removals set 14.
 */
	// Per-frame scripted interactions between the actor groups of the level.
	private void applyRules()
	{
		// A type-3 actor at frame 3 of state 8 spawns into the first free type-31 slot, 63 ahead
		// by facing minus 36 (x + 27 facing 1, x - 36 facing 0), with 20 in attributes[3] and
		// [46].
		if(actors[3]!=null)
			for(int i=0;i<actors[3].length;i++)
			{	
				switch(actors[3][i].attributes[1])
				{
				case 8:
					if (actors[3][i].attributes[30] == 3) {
						if (actors[31] != null) {
							for (int j = 0; j < actors[31].length; j++) {
								if (actors[31][j].attributes[1] == 14) {
									actors[31][j].attributes[8] = actors[3][i].attributes[8]
											+ actors[3][i].attributes[2] * 63
											- 36;
									actors[31][j].attributes[9] = actors[3][i].attributes[9];
									actors[31][j].attributes[1] = 7;
									actors[31][j].attributes[3] = 20;
									actors[31][j].attributes[46] = 20;
									actors[31][j].attributes[30] = 0;
									actors[31][j].attributes[31] = 2;
									// The break ends the slot search, so each parent spawns at
									// most one actor per frame.
									break;
								}
							}
						}
					}
					break;
				}
			}
		// A type-4 actor on frame counter attributes[29] 6 of state 8 launches the single type-36
		// actor when free, 4 left plus 24 ahead by facing; row 36 is allocated with type 4.
		if(actors[4]!=null)
			for(int i=0;i<actors[4].length;i++)
				if(actors[4][i].attributes[1]==8)
					if(actors[4][i].attributes[29]==6)
					{
						for(int j=0;j<actors[36].length;j++)
							if(actors[36][j].attributes[1]==14)
							{
								actors[36][j].attributes[1]=8;
								actors[36][j].attributes[31]=0;
								actors[36][j].attributes[2]=actors[4][i].attributes[2];
								actors[36][j].setPosition(actors[4][i].attributes[8]-4+actors[4][i].attributes[2]*24, actors[4][i].attributes[9], false);
								actors[36][j].attributes[30]=0;
								break;
							}
					}
			
		// While a type-7 actor is in state 9, the type-29 actor takes its facing and position
		// every frame, and is set to state 9 only when it was free.
		if(actors[7]!=null)
			for(int i=0;i<actors[7].length;i++)	
				if(actors[7][i].attributes[1]==9)
				{
					if(actors[29][0].attributes[1]==14)
						actors[29][0].attributes[1]=9;
					actors[29][0].attributes[2]=actors[7][i].attributes[2];
					actors[29][0].setPosition(actors[7][i].attributes[8], actors[7][i].attributes[9], false);
				}
		// An on-screen type-13 actor at frame 11 of state 10 launches the free type-34 actor 9
		// right and 22 below it.
		if(actors[13]!=null)
			for(int i=0;i<actors[13].length;i++)
				if(actors[13][i].onScreen)
					if(actors[13][i].attributes[1]==10)
						if(actors[13][i].attributes[30]==11)
							if(actors[34][0].attributes[1]==14)
							{
								actors[34][0].attributes[2]=actors[13][i].attributes[2];
								actors[34][0].attributes[1]=8;
								actors[34][0].attributes[30]=0;
								actors[34][0].attributes[31]=1;
								actors[34][0].setPosition(actors[13][i].attributes[8]+9, actors[13][i].attributes[9]+22, false);
							}
		// Type 15 uses its own index into row 28, which loadSprites sized to the type-15 count.
		// The break ends the whole loop after one spawn, so other type-15 actors wait for a later
		// frame.
		if(actors[15]!=null)
			for(int i=0;i<actors[15].length;i++)
				if(actors[15][i].onScreen)
					if(actors[15][i].attributes[1]==8)
						if(actors[15][i].attributes[30]==7)
							if(actors[28][i].attributes[1]==14)
							{
								actors[28][i].attributes[1]=8;
								actors[28][i].attributes[30]=0;
								actors[28][i].attributes[2]=actors[15][i].attributes[2];
								actors[28][i].attributes[8]=actors[15][i].attributes[8]-4+actors[15][i].attributes[2]*38;
								actors[28][i].attributes[9]=actors[15][i].attributes[9]-14;
								break;
							}
		// Type 18 behaves by its mode in attributes[24]; mode 4, set when type 22 exists, is
		// handled separately at the end of the loop.
		if(actors[18]!=null)
			for(int i=0;i<actors[18].length;i++)
			{
				if(actors[18][i].onScreen)
				{
					// On screen, modes other than 4 fire the free type-33 actor when in state 12
					// or 9 at frame 1, 10 left and 20 below the shooter.
					if(actors[18][i].attributes[24]!=4 && actors[33]!=null)
						if(actors[33][0].attributes[1]==14)
							if(actors[18][i].attributes[1]==12||actors[18][i].attributes[1]==9)
								if(actors[18][i].attributes[30]==1){
									actors[33][0].attributes[1]=8;
									actors[33][0].attributes[31]=0;
									actors[33][0].attributes[30]=0;
									actors[33][0].setPosition(actors[18][i].attributes[8]-10, actors[18][i].attributes[9]+20, false);
								}
				}
				else if(actors[18][i].attributes[1]==18 && actors[18][i].attributes[24]!=4 && actors[18][i].attributes[30]>=10)
					if(actors[18][i].attributes[8]>(camera.cameraX+camera.width) && actors[18][i].attributes[8]<(camera.cameraX+(camera.width<<1)) &&
							!actors[18][i].onScreen)
					{
						// Off screen in state 18 for at least 10 frames, an actor between one and
						// two screen widths right of the camera comes back: mode 0 in state 7 when
						// above the player, other modes in state 16, mode 1 at a random height 50
						// inside the view.
						if(actors[18][i].attributes[24]==0)
						{
							if(actors[18][i].attributes[9]<actors[0][0].attributes[9])
								actors[18][i].attributes[1]=7;
						}
						else
						{
							actors[18][i].attributes[1]=16;
							if(actors[18][i].attributes[24]==1)
								actors[18][i].attributes[9]=actors[18][i].randomInRange(camera.cameraY+50,camera.cameraY+camera.height-50);
						}
					}
				if(actors[18][i].onScreen)
					if(actors[18][i].attributes[1]==16 && actors[18][i].attributes[24]>=2)
					{
						// Mode 2 flies left at speed 3 with vertical speed 3 toward the middle of
						// the view: downward from the upper half, upward from the lower half. The
						// direction is chosen once, while vertical speed is 0.
						if(actors[18][i].attributes[24] == 2)
						{
							if(actors[18][i].attributes[27]==0)
								if(actors[18][i].attributes[8]<(camera.cameraX+camera.width-10))
								{
									actors[18][i].attributes[26]=3;
									actors[18][i].attributes[27]=actors[18][i].attributes[26];
									if(actors[18][i].attributes[9]>camera.cameraY+camera.height/2)
										actors[18][i].attributes[27]=-actors[18][i].attributes[26];
								}
						}
						else if(actors[18][i].attributes[24] == 3)
						{
							if(actors[18][i].attributes[27]==0)
							{
								if(actors[18][i].attributes[8]<(camera.cameraX+camera.width-10))
								{
									actors[18][i].attributes[26]=3;
									if((actors[0][0].attributes[9]-10-actors[18][i].attributes[9])==0)
										actors[18][i].attributes[9]++;
									if((actors[18][i].attributes[8]-actors[0][0].attributes[8])==0)
										actors[18][i].attributes[8]++;
									// Integer aim: the step count is the horizontal distance
									// divided by attributes[26] (3), and the vertical distance is
									// split over those steps. Example: 60 below and 90 to the
									// right gives 90/3 = 30 steps and 60/30 = 2 per step. The
									// one-unit nudges above keep both differences from being
									// exactly zero; with the player less than 3 away the step
									// count is 0 and counts as one step.
									int steps=(actors[18][i].attributes[8]-actors[0][0].attributes[8])/actors[18][i].attributes[26];
									actors[18][i].attributes[27]= (actors[0][0].attributes[9]-10-actors[18][i].attributes[9])
											/(steps!=0 ? steps : 1);
								}
							}
						}
					}
				// Mode 4 aims at 10 above the player with horizontal speed 4. Facing 0 means it
				// entered from the right edge and flies left; facing 1 means it entered from the
				// left edge.
				if(actors[18][i].attributes[24] == 4)
				{
					if(actors[18][i].attributes[27]==0 && actors[18][i].attributes[1]==16)
					{
						// The aim is set only while vertical speed is 0 in state 16, so it is
						// computed once per pass; when the differences leave 0 steps the vertical
						// distance is split over 10 / 4 = 2.
						actors[18][i].attributes[26]=4;
						if(actors[18][i].attributes[2]==0 && actors[18][i].attributes[8]<(camera.cameraX+camera.width-10))
						{
							if((actors[0][0].attributes[9]-10-actors[18][i].attributes[9])==0)
								actors[18][i].attributes[9]+=2;
							// Near the edge, or less than 4 from the player, the aim takes
							// 10/4 = 2 steps.
							if(actors[0][0].attributes[8]>(camera.cameraX+camera.width-20)
									|| (actors[18][i].attributes[8]-actors[0][0].attributes[8])/actors[18][i].attributes[26]==0)
								actors[18][i].attributes[27]= (actors[0][0].attributes[9]-10-actors[18][i].attributes[9])
									/(10/actors[18][i].attributes[26]);
							else
								actors[18][i].attributes[27]= (actors[0][0].attributes[9]-10-actors[18][i].attributes[9])
									/((actors[18][i].attributes[8]-actors[0][0].attributes[8])/actors[18][i].attributes[26]);
						}
						else if(actors[18][i].attributes[2]==1 && actors[18][i].attributes[8]>(camera.cameraX+10))
						{
							if((actors[0][0].attributes[9]-10-actors[18][i].attributes[9])==0)
								actors[18][i].attributes[9]+=2;
							// The facing-1 branch mirrors the one above with the horizontal
							// difference reversed and the left edge as the limit.
							if(actors[0][0].attributes[8]<(camera.cameraX+20)
									|| (actors[0][0].attributes[8]-actors[18][i].attributes[8])/actors[18][i].attributes[26]==0)
								actors[18][i].attributes[27]= (actors[0][0].attributes[9]-10-actors[18][i].attributes[9])
									/(10/actors[18][i].attributes[26]);
							else
								actors[18][i].attributes[27]= (actors[0][0].attributes[9]-10-actors[18][i].attributes[9])
									/((actors[0][0].attributes[8]-actors[18][i].attributes[8])/actors[18][i].attributes[26]);
						}
					}
					else if(actors[18][i].attributes[1]==18)
					{
						// State 18 restarts the flyer in state 16 at the edge it flies from, at a
						// random height between 80 below the top and 100 above the bottom of the
						// view.
						actors[18][i].attributes[1]=16;
						actors[18][i].attributes[9]=actors[18][i].randomInRange(camera.cameraY+80,camera.cameraY+camera.height-100);
						if(actors[18][i].attributes[2]==0)
							actors[18][i].attributes[8]=camera.cameraX+camera.width;
						else
							actors[18][i].attributes[8]=camera.cameraX-10;
					}
					// Once 30 past the left edge (facing 0) or 10 past the right edge (facing 1)
					// the flyer is freed with state 14.
					if(actors[18][i].attributes[1]!=14 &&
							((actors[18][i].attributes[2]==0 && actors[18][i].attributes[8]<(camera.cameraX-30))
							||(actors[18][i].attributes[2]==1 && actors[18][i].attributes[8]>(camera.cameraX+camera.width+10))))
						actors[18][i].attributes[1]=14;
				}
			}
		
		// Type 20 drives four type-39 actors: all four are freed when it is gone, pair 0 and 1
		// launches in state 8, and in state 30 pair 2 and 3 launches first, with 0 and 1 used only
		// when 2 is busy.
		if(actors[20]!=null)
		{
			if(actors[20][0].attributes[1]==14)
			{
				actors[39][0].attributes[1]=14;
				actors[39][1].attributes[1]=14;
				actors[39][2].attributes[1]=14;
				actors[39][3].attributes[1]=14;
			}	
			else if(actors[20][0].attributes[1]==8)
			{
				// In state 8 attributes[24] is set to 1, which updateFrame checks before moving
				// type 20 to state 29.
				actors[20][0].attributes[24]=1;
				if(actors[39][0].attributes[1]==14)
				{
					actors[39][0].attributes[1]=8;
					actors[39][1].attributes[1]=8;
					actors[39][0].attributes[30]=0;
					actors[39][1].attributes[30]=0;
					// The first of a pair gets a random horizontal speed between 2 and 10 plus 2,
					// the second between 0 and 6 minus 2, in the range randomInRange produces.
					placeActor(39,0, actors[20][0].attributes[8]-35, actors[20][0].attributes[9]-18,2,10,2);	
					placeActor(39,1, actors[20][0].attributes[8]-8, actors[20][0].attributes[9]+16,0,6,-2);	
				}
			}		
			else if(actors[20][0].attributes[1]==10)
			{
				// When the player is in state 31 before its frame 2, type 20 moves from state 10
				// to 17.
				if(actors[0][0].attributes[1]==31)
					if(actors[0][0].attributes[30]<2)
					{
						actors[20][0].attributes[1]=17;
						actors[20][0].attributes[30]=0;
						// The camera shake starts while the dialog input lock is cleared, in that order on the
						// same frame.
						camera.enabled=true;
						game.dialog.inputLocked=false;
					}
			}
			else if(actors[20][0].attributes[1]==30)
			{
				if(actors[39][2].attributes[1]==14)
				{
					actors[39][2].attributes[1]=8;
					actors[39][3].attributes[1]=8;
					actors[39][2].attributes[30]=0;
					actors[39][3].attributes[30]=0;
					placeActor(39,2, actors[20][0].attributes[8]-35, actors[20][0].attributes[9]-18,2,10,2);	
					placeActor(39,3, actors[20][0].attributes[8]-8, actors[20][0].attributes[9]+16,0,6,-2);	
				}
				else if(actors[39][0].attributes[1]==14)
				{
					actors[39][0].attributes[1]=8;
					actors[39][1].attributes[1]=8;
					actors[39][0].attributes[30]=0;
					actors[39][1].attributes[30]=0;
					placeActor(39,0, actors[20][0].attributes[8]-35, actors[20][0].attributes[9]-18,2,10,2);	
					placeActor(39,1, actors[20][0].attributes[8]-8, actors[20][0].attributes[9]+16,0,6,-2);	
				}
			}			
		}
		if(actors[21]!=null)
		{
			// Type 21 marks attributes[24] while its health is below a third of attributes[7]; 90
			// of 300 sets it and 100 of 300 clears it.
			if(actors[21][0].attributes[3]<actors[21][0].attributes[7]/3)
				actors[21][0].attributes[24]=1;		
			else	 
				actors[21][0].attributes[24]=0;
			// On frame 15 it fires into the first free of its two type-32 slots, at its own y and
			// 2 right plus 20 ahead by facing.
			if(actors[21][0].attributes[31]==15)
			{
				if(actors[32][0].attributes[1]==14)
				{
					actors[32][0].attributes[1]=8;
					actors[32][0].attributes[9]=actors[21][0].attributes[9];
					actors[32][0].attributes[8]=actors[21][0].attributes[8]+2+actors[21][0].attributes[2]*20;
					actors[32][0].attributes[2]=actors[21][0].attributes[2];
				}
				else if(actors[32][1].attributes[1]==14)
				{
					actors[32][1].attributes[1]=8;
					actors[32][1].attributes[9]=actors[21][0].attributes[9];
					actors[32][1].attributes[8]=actors[21][0].attributes[8]+2+actors[21][0].attributes[2]*20;
					actors[32][1].attributes[2]=actors[21][0].attributes[2];
				}
			}
		}
		
		if(actors[24]!=null)
		{
			// Type 24 has three health phases in attributes[24]: 0 at half or more, 1 below half,
			// 2 below a third. With a maximum of 300, 120 gives 1 and 90 gives 2.
			if(actors[24][0].attributes[3]<actors[24][0].attributes[7]/2)
			{
				actors[24][0].attributes[24]=1;		
				if(actors[24][0].attributes[3]<actors[24][0].attributes[7]/3)
					actors[24][0].attributes[24]=2;	
			}
			else	 
				actors[24][0].attributes[24]=0;
			
			// At frame 15 of state 8, actors[10][0] is set to state 31 at the top of the view, 22
			// left of the player, and actors[52][0] is lined up with the player's x.
			if(actors[24][0].attributes[1]==8&&actors[24][0].attributes[30]==15)
			{
				actors[10][0].attributes[1]=31;
				actors[10][0].attributes[26]=0;
				actors[10][0].attributes[8]=actors[0][0].attributes[8]-22;
				actors[10][0].attributes[9]=camera.cameraY+20;
				actors[10][0].attributes[30]=0;
				actors[52][0].attributes[8]=actors[0][0].attributes[8];
			}
			else if(actors[24][0].attributes[1]==9)
			{
				// In state 9, a free actors[52][0] rises into view from 20 below the bottom.
				if(actors[52][0].attributes[1]==14)
				{
					actors[52][0].attributes[1]=8;
					actors[52][0].attributes[9]=camera.cameraY+camera.height+20;
				}
			}
			else if(actors[24][0].attributes[1]==10)
			{
				// In state 10 after frame 4, shot 0 is held at x + 25, y - 11 of type 24 and set
				// to state 0. On frame 25 it is aimed at the player, and in phase 2 shots 3 to 8
				// are placed at the same point.
				if(actors[24][0].attributes[30] > 4)
				{
					actors[53][0].attributes[1]=0;
					actors[53][0].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
					if(actors[24][0].attributes[30]==25)
					{
						actors[53][0].computeVelocity(actors[0][0].attributes[8]+14, 
								(actors[53][0].attributes[8]+10), 
								actors[0][0].attributes[9]-20,
								(actors[53][0].attributes[9]-10));
						
						if(actors[24][0].attributes[24]>1) //phase 2
						{
							actors[53][3].attributes[1]=0;
							actors[53][3].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
							actors[53][4].attributes[1]=0;
							actors[53][4].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
							// The spread depends on the aim: a mostly vertical shot (horizontal
							// speed under 20000) spreads its side shots sideways by 60000, a
							// mostly horizontal one vertically, and any other crosswise by 50000.
							if(Math.abs(actors[53][0].velocityX)<20000)
							{
								actors[53][3].velocityX = actors[53][0].velocityX-60000;
								actors[53][4].velocityX = actors[53][0].velocityX+60000;
								actors[53][3].velocityY = actors[53][0].velocityY-30000;
								actors[53][4].velocityY = actors[53][0].velocityY-30000;
							}
							else if(Math.abs(actors[53][0].velocityY)<20000)
							{
								actors[53][3].velocityX = actors[53][0].velocityX-30000;
								actors[53][4].velocityX = actors[53][0].velocityX-30000;
								actors[53][3].velocityY = actors[53][0].velocityY-60000;
								actors[53][4].velocityY = actors[53][0].velocityY+60000;
							}
							else
							{
								actors[53][3].velocityX = actors[53][0].velocityX+50000;
								actors[53][4].velocityX = actors[53][0].velocityX-50000;
								actors[53][3].velocityY = actors[53][0].velocityY-50000;
								actors[53][4].velocityY = actors[53][0].velocityY+50000;
							}
							
							actors[53][5].attributes[1]=0;
							actors[53][5].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
							actors[53][6].attributes[1]=0;
							actors[53][6].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
							actors[53][7].attributes[1]=0;
							actors[53][7].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
							actors[53][8].attributes[1]=0;
							actors[53][8].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
						}	
					}
				}
			}
			else if(actors[24][0].attributes[1]==20)
			{
				// In state 20 the frame counter schedules the shots: frame 1 releases shots 0, 3
				// and 4 into state 7 and readies 1 and 2 in phase 1 or above, frame 9 aims shot 1
				// with 5 and 6, frame 16 releases them, frame 24 aims shot 2 with 7 and 8, and
				// frame 31 releases those.
				switch(actors[24][0].attributes[30])
				{
				case 1:
					if(actors[53][0].attributes[1]==0)
					{
						actors[53][0].attributes[1]=7;
						actors[53][0].attributes[30]=0;
					}
					
					if(actors[53][3].attributes[1]==0)
					{
						actors[53][3].attributes[1]=7;
						actors[53][3].attributes[30]=0;
						actors[53][4].attributes[1]=7;
						actors[53][4].attributes[30]=0;
					}
					
					if(actors[24][0].attributes[24]>0)
					{
						actors[53][1].attributes[1]=0;
						actors[53][1].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
						actors[53][2].attributes[1]=0;
						actors[53][2].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
					}
					break;
				case 9:
					actors[53][1].computeVelocity(actors[0][0].attributes[8]+14, 
							(actors[53][1].attributes[8]+10), 
							actors[0][0].attributes[9]-20, 
							(actors[53][1].attributes[9]-10));

					if(actors[53][5].attributes[1]==0)
					{
						if(Math.abs(actors[53][1].velocityX)<20000)
						{
							actors[53][5].velocityX = actors[53][1].velocityX-60000;
							actors[53][6].velocityX = actors[53][1].velocityX+60000;
							actors[53][5].velocityY = actors[53][1].velocityY-30000;
							actors[53][6].velocityY = actors[53][1].velocityY-30000;
						}
						else if(Math.abs(actors[53][1].velocityY)<20000)
						{
							actors[53][5].velocityX = actors[53][1].velocityX-30000;
							actors[53][6].velocityX = actors[53][1].velocityX-30000;
							actors[53][5].velocityY = actors[53][1].velocityY-60000;
							actors[53][6].velocityY = actors[53][1].velocityY+60000;
						}
						else
						{
							actors[53][5].velocityX = actors[53][1].velocityX+50000;
							actors[53][6].velocityX = actors[53][1].velocityX-50000;
							actors[53][5].velocityY = actors[53][1].velocityY-50000;
							actors[53][6].velocityY = actors[53][1].velocityY+50000;
						}
					}
					break;
				case 16:
					if(actors[53][1].attributes[1]==0)
					{
						actors[53][1].attributes[1]=7;
						actors[53][1].attributes[30]=0;
					}
					
					if(actors[53][5].attributes[1]==0)
					{
						actors[53][5].attributes[1]=7;
						actors[53][5].attributes[30]=0;
						actors[53][6].attributes[1]=7;
						actors[53][6].attributes[30]=0;
					}
					break;
				case 24:
					actors[53][2].computeVelocity(actors[0][0].attributes[8]+14, 
							(actors[53][2].attributes[8]+10), 
							actors[0][0].attributes[9]-20, 
							(actors[53][2].attributes[9]-10));
					
					if(actors[53][7].attributes[1]==0)
					{
						if(Math.abs(actors[53][2].velocityX)<20000)
						{
							actors[53][7].velocityX = actors[53][2].velocityX-60000;
							actors[53][8].velocityX = actors[53][2].velocityX+60000;
							actors[53][7].velocityY = actors[53][2].velocityY-30000;
							actors[53][8].velocityY = actors[53][2].velocityY-30000;
						}
						else if(Math.abs(actors[53][2].velocityY)<20000)
						{
							actors[53][7].velocityX = actors[53][2].velocityX-30000;
							actors[53][8].velocityX = actors[53][2].velocityX-30000;
							actors[53][7].velocityY = actors[53][2].velocityY-60000;
							actors[53][8].velocityY = actors[53][2].velocityY+60000;
						}
						else
						{
							actors[53][7].velocityX = actors[53][2].velocityX+50000;
							actors[53][8].velocityX = actors[53][2].velocityX-50000;
							actors[53][7].velocityY = actors[53][2].velocityY-50000;
							actors[53][8].velocityY = actors[53][2].velocityY+50000;
						}
					}
					break;
				case 31:
					if(actors[53][2].attributes[1]==0)
					{
						actors[53][2].attributes[1]=7;
						actors[53][2].attributes[30]=0;
					}
					
					if(actors[53][7].attributes[1]==0)
					{
						actors[53][7].attributes[1]=7;
						actors[53][7].attributes[30]=0;
						actors[53][8].attributes[1]=7;
						actors[53][8].attributes[30]=0;
					}
					break;
				}
			}
			else if(actors[24][0].attributes[1]==13)
			{
				// State 13 frees actors[10][0], actors[52][0] and every type-53 shot.
				actors[10][0].attributes[1]=14;
				actors[52][0].attributes[1]=14;
				for(int i=0;i<actors[53].length;i++)
					actors[53][i].attributes[1]=14;
			}
		}
		
		if(actors[26]!=null)
			if(activePet==1)
				if(tracking)
				{
					actors[26][0].reverseGravity=false;
					// The actor tracks actors[focusRow][focusIndex] only while tracking is set and activePet
					// is 1. If the target goes off screen, tracking ends.
					if(actors[focusRow][focusIndex].onScreen)
					{
						if(actors[26][0].attributes[1]==19)
						{
							// Within a window from 50 left of the target to 20 past its right
							// edge, the actor catches the target once its y lies inside the
							// target's height: state 29, a delay of 100 and tracking off.
							// Otherwise it homes on a point beside the target with reversed
							// gravity.
							if(actors[26][0].attributes[8]<=(actors[focusRow][focusIndex].attributes[8]+actors[focusRow][focusIndex].attributes[10]+20)
									&&
								actors[26][0].attributes[8]>(actors[focusRow][focusIndex].attributes[8]-50))
							{
								if((actors[focusRow][focusIndex].attributes[9]-actors[focusRow][focusIndex].attributes[11])<actors[26][0].attributes[9]
										&& actors[focusRow][focusIndex].attributes[9]>actors[26][0].attributes[9])
								{
									actors[26][0].attributes[1]=29;
									actors[26][0].attributes[30]=0;
									delay=100;
									tracking=false;
								}
								else
								{
									// The aim point is 14 past the target's right edge when facing
									// 0 and 40 left of the target when facing 1, at 5 below the
									// target's top.
									if(actors[26][0].attributes[2]==0)
									{
										actors[26][0].computeVelocity((actors[focusRow][focusIndex].attributes[8]+actors[focusRow][focusIndex].attributes[10]+14), 
												(actors[26][0].attributes[8]+15),
												actors[focusRow][focusIndex].attributes[9]-actors[focusRow][focusIndex].attributes[11]+5, 
												(actors[26][0].attributes[9]-15));
										actors[26][0].reverseGravity=true;
									}
									else
									{
										actors[26][0].computeVelocity(actors[focusRow][focusIndex].attributes[8]-40, 
												(actors[26][0].attributes[8]+15),
												actors[focusRow][focusIndex].attributes[9]-actors[focusRow][focusIndex].attributes[11]+5, 
												(actors[26][0].attributes[9]-15));
										actors[26][0].reverseGravity=true;
									}
								}
							}
							else if(actors[26][0].attributes[8]>(actors[focusRow][focusIndex].attributes[8]+actors[focusRow][focusIndex].attributes[10]+14))
							{
								actors[26][0].attributes[2]=0;
								actors[26][0].computeVelocity((actors[focusRow][focusIndex].attributes[8]+actors[focusRow][focusIndex].attributes[10]+14), 
										(actors[26][0].attributes[8]+15),
										actors[focusRow][focusIndex].attributes[9]-actors[focusRow][focusIndex].attributes[11]+5, 
										(actors[26][0].attributes[9]-15));
								
							}
							else if(actors[26][0].attributes[8]<(actors[focusRow][focusIndex].attributes[8]-40))
							{
								actors[26][0].attributes[2]=1;
								actors[26][0].computeVelocity((actors[focusRow][focusIndex].attributes[8]-40), 
										(actors[26][0].attributes[8]+15),
										actors[focusRow][focusIndex].attributes[9]-actors[focusRow][focusIndex].attributes[11]+5, 
										(actors[26][0].attributes[9]-15));
							}
						}
					}
					else
						tracking=false;
				}
				else
				{
					// Without tracking, gravity is normal and a state-19 actor falls back to state
					// 7 from frame 0.
					actors[26][0].reverseGravity=false;
					if(actors[26][0].attributes[1]==19)
					{
						actors[26][0].attributes[1]=7;
						actors[26][0].attributes[30]=0;
					}
				}
		// A type-49 actor works as a switch for type-66 actors sharing its nonzero attributes[24]:
		// in state 8 it clears their attributes[33], in state 0 it sets it again on those in state
		// 0.
		if(actors[49]!=null)
			for(int i=0;i<actors[49].length;i++)
				if(actors[49][i].attributes[1]==8)
				{
					if(actors[49][i].attributes[24]!=0)
					{
						if(actors[66]!=null)
							for(int j=0;j<actors[66].length;j++)
							{
								if(actors[66][j].attributes[1]!=14 && actors[66][j].attributes[24]==actors[49][i].attributes[24])
								{
									actors[66][j].attributes[33]=0;
								}
							}
					}
				}
				else if(actors[49][i].attributes[1]==0)
				{
					if(actors[49][i].attributes[24]!=0)
						if(actors[66]!=null)
							for(int j=0;j<actors[66].length;j++)
							{
								if(actors[66][j].attributes[1]!=14 && actors[66][j].attributes[24]==actors[49][i].attributes[24])
									if(actors[66][j].attributes[1]==0)
									{
										actors[66][j].attributes[33]=1;
									}
							}
				}
		if(actors[56]!=null)
			for(int i=0;i<actors[56].length;i++)
				if(actors[56][i].attributes[1]==2)
				{
					// The frame counter is held at 10 or below while the entry stays in state 2.
					if(actors[56][i].attributes[30]>10)
						actors[56][i].attributes[30]=10;
					
					// Activation requires group 25 to exist, petCount > 0, activePet 0 and the
					// player standing on this entry. Otherwise, when the counter equals 5, canvas
					// mode 3 with dialog state 14, page 5 is opened.
					if(actors[25]!=null && petCount>0 && activePet==0
							&& actors[0][0].isStandingOn(actors[56][i]))
					{
						actors[56][i].attributes[1]=8;
						actors[56][i].attributes[30]=0;
					}
					else if(actors[56][i].attributes[30]==5)
					{
						game.gameState = 3;
						game.dialog.screenState = 14;
						game.dialog.subState=5;
						game.dialog.message = "只有携带小精灵才能触发的花朵机关。";
					}
				}
	}

/**
 * Per-frame logic for the actor layers of a stage.
 */
    private void updateActors() {
        // Player effects are fed only while attributes[33] is 0; each array carries the effect
        // number, facing, position and fixed timing values.
        if (actors[0] != null && actors[0][0].attributes[33] == 0) {
            switch (actors[0][0].attributes[1]) {
                case 6:
                    if (hero.stageTypes[game.level][3] == 0 && actors[0][0].onIce) {
                        // The player effects depend on the stage's stageTypes[3] flag and the
                        // player state; the int arrays are passed unchanged to feedChannels.
                        feedChannels(new int[]{2, 0, 0, actors[0][0].attributes[8] + 32, actors[0][0].attributes[9], 12, 10, 1});
                    }
                    break;
                case 20:
                case 30:
                    if (hero.stageTypes[game.level][3] == 0 && actors[0][0].onIce) {
                        // On even frame counters the effect is placed 32 ahead minus 48 by facing:
                        // x + 32 facing 0 and x - 16 facing 1.
                        if (actors[0][0].attributes[30] % 2 == 0) {
                            feedChannels(new int[]{1, 0, actors[0][0].attributes[2], actors[0][0].attributes[8] + 32 - actors[0][0].attributes[2] * 48,
                                    actors[0][0].attributes[9], 12, 10, 1});
                        }
                    } else if (hero.stageTypes[game.level][3] == 2 && actors[0][0].onSpring && actors[0][0].attributes[30] % 2 == 1) {
                        // Spring effects use odd frame counters and an offset of 38 minus 60 by
                        // facing.
                        feedChannels(new int[]{6, 0, actors[0][0].attributes[2], actors[0][0].attributes[8] + 38 - actors[0][0].attributes[2] * 60,
                                actors[0][0].attributes[9], 12, 10, 1});
                    }
                    break;
                case 21:
                    // State 21 feeds its effect only while frame counter attributes[29] is 0, so
                    // once per frame-hold cycle.
                    if (actors[0][0].attributes[29] == 0) {
                        feedChannels(new int[]{0, 0, 1, actors[0][0].attributes[8] + 10, actors[0][0].attributes[9] + 8, 12, 10, 1});
                    }
                    break;
            }
        }
        // Channel 0 advances only while a layer 25+activePet actor exists and its attributes[5] has
        // run down to zero or below.
        if (petCount > 0 && actors[25 + activePet][0].attributes[5] <= 0) {
            spriteAnimator.advanceAnimation(0);
        }
        // Channels 1 and 2 advance on every frame regardless of the rows present.
        spriteAnimator.advanceAnimation(1);
        spriteAnimator.advanceAnimation(2);
        // Keep the layer-35 actors in step with their layer-5 owners
        if (actors[5] != null) {
            for (int i = 0; i < actors[5].length; i++) {
                // While a type-5 actor has attributes[24] 0 its type-35 partner mirrors it, taking
                // states 3 and 14 from it and dying with it. Once the partner is in state 14 or 12
                // the parent's attributes[24] becomes 1, and a parent at 1 sends an active partner
                // to state 12.
                if (actors[5][i].attributes[24] == 0) {
                    if (actors[35][i].attributes[1] != 14 && actors[35][i].attributes[1] != 12) {
                        actors[35][i].attributes[1] = 0;
                        if (actors[5][i].attributes[1] == 3 || actors[5][i].attributes[1] == 14) {
                            actors[35][i].attributes[1] = actors[5][i].attributes[1];
                        }
                        if (actors[5][i].attributes[3] <= 0) {
                            actors[35][i].attributes[1] = 14;
                        }
                        actors[35][i].attributes[2] = actors[5][i].attributes[2];
                        // The partner sits 5 left of the parent facing 0 and 18 right facing 1.
                        actors[35][i].attributes[8] = actors[5][i].attributes[8] - 5 + actors[5][i].attributes[2] * 23;
                        actors[35][i].attributes[9] = actors[5][i].attributes[9];
                    } else {
                        actors[5][i].attributes[24] = 1;
                    }
                } else if (actors[5][i].attributes[24] == 1 && actors[35][i].attributes[1] != 14 && actors[35][i].attributes[1] != 12) {
                    actors[35][i].attributes[1] = 12;
                    actors[35][i].attributes[30] = 0;
                }
            }
        }
        // Keep the layer-67 actors attached to their layer-9 owners
        if (actors[9] != null) {
            for (int i = 0; i < actors[9].length; i++) {
                // Partner state follows the parent's: 28 shows it in state 0 at frame 0, 15 or 23
                // frees it, and any other state shows it in state 2 with the parent's frame, reset
                // to 0 above 3. It is placed 29 left plus 68 ahead by facing.
                if (actors[9][i].attributes[1] == 28) {
                    actors[67][i].attributes[1] = 0;
                    actors[67][i].attributes[31] = 0;
                } else if (actors[9][i].attributes[1] == 15 || actors[9][i].attributes[1] == 23) {
                    actors[67][i].attributes[1] = 14;
                } else {
                    actors[67][i].attributes[1] = 2;
                    actors[67][i].attributes[31] = actors[9][i].attributes[31];
                    if (actors[67][i].attributes[31] > 3) {
                        actors[67][i].attributes[31] = 0;
                    }
                }
                actors[67][i].attributes[2] = actors[9][i].attributes[2];
                actors[67][i].setPosition(actors[9][i].attributes[8] - 29 + actors[67][i].attributes[2] * 68, actors[9][i].attributes[9] + 1, false);
            }
        }
        // An on-screen type-17 actor drives its type-46 partner of the same index and the two
        // type-40 shots; each branch keys on the parent's state and frame.
        if (actors[17] != null) {
            for (int i = 0; i < actors[17].length; i++) {
                if (actors[17][i].onScreen) {
                    if (actors[17][i].attributes[1] == 7 && actors[17][i].attributes[30] == 0) {
                        actors[46][i].attributes[1] = 8;
                        actors[46][i].attributes[30] = 0;
                        actors[17][i].attributes[31] = 0;
                    } else if (actors[17][i].attributes[1] == 8 && actors[17][i].attributes[31] == 6) {
                        // Use the first free layer-40 actor
                        if (actors[40][0].attributes[1] == 14) {
                            // At frame 6 of state 8 the first free type-40 shot is placed 16 left
                            // of and 21 above the parent; with both busy nothing is fired.
                            actors[40][0].attributes[1] = 8;
                            actors[40][0].setPosition(actors[17][i].attributes[8] - 16, actors[17][i].attributes[9] - 21, false);
                            actors[40][0].attributes[30] = 0;
                        } else if (actors[40][1].attributes[1] == 14) {
                            actors[40][1].attributes[1] = 8;
                            actors[40][1].attributes[30] = 0;
                            actors[40][1].setPosition(actors[17][i].attributes[8] - 16, actors[17][i].attributes[9] - 21, false);
                        }
                    } else if (actors[17][i].attributes[1] == 14 && actors[17][i].attributes[34] >= 10 && actors[17][i].attributes[34] <= 11) {
                        // attributes[34] holds the frame before the last animation step, so this
                        // checks the frame the parent showed before entering 14. Setting it to 4
                        // makes this reset run once.
                        actors[46][i].attributes[1] = 0;
                        actors[46][i].attributes[30] = 0;
                        actors[17][i].attributes[34] = 4;
                    } else if (actors[17][i].attributes[1] == 18) {
                        // In state 18 the partner is reset to state 0 when the previous frame was
                        // 4 or 9, and otherwise started in state 7 at frame 4 on frame counter 18.
                        if (actors[17][i].attributes[34] == 4 || actors[17][i].attributes[34] == 9) {
                            actors[46][i].attributes[1] = 0;
                            actors[46][i].attributes[30] = 0;
                        } else if (actors[17][i].attributes[30] == 18)
                        {
                            actors[46][i].attributes[1] = 7;
                            actors[46][i].attributes[31] = 4;
                            actors[46][i].attributes[30] = 0;
                        }
                    }
                }
            }
        }
        // Type 22 at frame 4 of state 8 launches both type-18 actors in state 18 with full health
        // and its own facing, once the first of them is free.
        if (actors[22] != null && actors[22][0].attributes[1] == 8 && actors[22][0].attributes[30] == 4 && actors[18][0].attributes[1] == 14) {
            actors[18][0].attributes[1] = 18;
            actors[18][1].attributes[1] = 18;
            actors[18][0].attributes[3] = actors[18][0].attributes[7];
            actors[18][1].attributes[3] = actors[18][1].attributes[7];
            actors[18][0].attributes[2] = actors[22][0].attributes[2];
            actors[18][1].attributes[2] = actors[22][0].attributes[2];
        }
        if (actors[23] != null) {
            // Type 23 marks attributes[24] below half health; 149 of 300 sets it.
            if (actors[23][0].attributes[3] < actors[23][0].attributes[7] / 2) {
                actors[23][0].attributes[24] = 1;
            } else {
                actors[23][0].attributes[24] = 0;
            }
            // In state 8 or 9 at frame 8 it turns on the camera effect once and drops every free
            // type-37 actor from 2 above the view.
            if (actors[23][0].attributes[1] >= 8 && actors[23][0].attributes[1] <= 9 && actors[23][0].attributes[30] == 8) {
                if (!camera.enabled) {
                    camera.enabled = true;
                    game.dialog.inputLocked = false;
                }
                // Launch every free layer-37 actor
                for (int i = 0; i < actors[37].length; i++) {
                    if (actors[37][i].attributes[1] == 14) {
                        if (i == 0) {
                            actors[37][i].attributes[24] = 1;
                            // In gameState 7 they are placed around the player: instance 0 at +10,
                            // the others at -120 + 50i, giving -70, -20 and +30. Otherwise x is
                            // random: 112 to 175 for instance 0 and 48 to 207 for the others.
                            if (game.gameState == 7)
                            {
                                actors[37][i].attributes[8] = actors[0][0].attributes[8] + 10;
                            } else {
                                actors[37][i].attributes[8] = Math.abs(random.nextInt()) % 64 + 112;
                            }
                            actors[37][i].attributes[9] = game.motion.cameraY - 2;
                        } else {
                            if (game.gameState == 7) {
                                actors[37][i].attributes[8] = actors[0][0].attributes[8] - 120 + i * 50;
                            } else {
                                actors[37][i].attributes[8] = Math.abs(random.nextInt()) % 160 + 48;
                            }
                            actors[37][i].attributes[9] = game.motion.cameraY - 2;
                        }
                        actors[37][i].attributes[36] = Math.abs(random.nextInt()) % 8;
                        actors[37][i].attributes[1] = 8;
                    }
                }
            }
        }
        // Type 68 and its type-61 partner of the same index: state 8 starts a free partner in
        // state 16, and a partner in state 5 that has fallen back to its anchor y is freed while
        // the parent moves to state 9 at frame 3.
        if (actors[68] != null) {
            for (int i = 0; i < actors[68].length; i++) {
                if (actors[68][i].attributes[1] == 8) {
                    if (actors[61][i].attributes[1] == 14) {
                        actors[61][i].attributes[1] = 16;
                        actors[61][i].attributes[31] = 0;
                        actors[61][i].attributes[30] = 0;
                    }
                } else if (actors[61][i].attributes[1] == 5) {
                    if (actors[61][i].attributes[9] >= actors[61][i].anchorY) {
                        actors[61][i].attributes[1] = 14;
                        actors[68][i].attributes[1] = 9;
                        actors[68][i].attributes[31] = 3;
                        actors[68][i].attributes[30] = 0;
                    }
                }
            }
        }
    }

    /**
     * Advances one actor's frame: frameCounts maps the state to an animation row,
     * spriteFrames[row][index] holds a duration and a frame, attributes[31] receives the frame to
     * draw, and attributes[34] keeps the one before it.
     */
    private void advanceAnimation(int layer, int index) {
        if (actors[layer] != null) {
            if (layer != 0 && actors[layer][index].attributes[1] == 14) {
                return;
            }

            // Off layer 0 an actor in state 14 is not animated, and an actor whose updating is
            // false is only animated in states 12 and 13.
            if (!actors[layer][index].updating && actors[layer][index].attributes[1] != 12 && actors[layer][index].attributes[1] != 13) {
                return;
            }
            // Restart the animation when the state or direction changed
            if (lastStates[layer][index] != actors[layer][index].attributes[1] || lastDirections[layer][index] != actors[layer][index].attributes[2]) {
                frameTicks[layer][index] = 0;
                frameIndices[layer][index] = 0;
                actors[layer][index].attributes[28] = 0;
                actors[layer][index].attributes[29] = 0;
                lastStates[layer][index] = actors[layer][index].attributes[1];
                lastDirections[layer][index] = actors[layer][index].attributes[2];
            }
            animIndex[layer][index] = actors[layer][index].frameCounts[actors[layer][index].attributes[1]];
            actors[layer][index].attributes[34] = actors[layer][index].attributes[31];
            actors[layer][index].attributes[31] = actors[layer][index].spriteFrames[animIndex[layer][index]][frameIndices[layer][index]][1];
            // Layers 25 and 26 record their current frame index in lastFrames[0] and lastFrames[1].
            if (layer >= 25 && layer <= 26) {
                lastFrames[layer - 25] = frameIndices[layer][index];
            }
            // State 22 holds its frame because the tick count only moves here outside it;
            // onKeyAction raises frameTicks[0][0] by hand while the player grabs.
            if (actors[layer][index].attributes[1] != 22) {
                frameTicks[layer][index]++;
            }
            // With durations 3 and 2, the first frame is shown for 3 calls and the second for 2,
            // after which the index wraps to 0.
            if (frameTicks[layer][index] >= actors[layer][index].spriteFrames[animIndex[layer][index]][frameIndices[layer][index]][0]) {
                frameIndices[layer][index]++;
                frameTicks[layer][index] = 0;
                if (frameIndices[layer][index] >= actors[layer][index].spriteFrames[animIndex[layer][index]].length) {
                    frameIndices[layer][index] = 0;
                }
            }
        }
    }

    /**
     * Checks whether the player touches the box of an actor in one of the layers listed in comboTable[3],
     * and if so snaps the player to it and records that actor.
     */
    private boolean findCollidingTarget(int layerIndex) {
        // Rows are tested in the order of comboTable[3], and within a row by instance, so the
        // first touching target wins.
        for (int i = 0; i < comboTable[3].length; i++) {
            if (actors[comboTable[3][i]] != null) {
                for (int j = 0; j < actors[comboTable[3][i]].length; j++) {
                    if (actors[comboTable[3][i]][j].onScreen) {
                        // Type 59 cannot be grabbed while it is in state 0.
                        if (comboTable[3][i] == 59) {
                            if (comboTable[3][i] == 59 && actors[comboTable[3][i]][j].attributes[1] == 0) {
                                continue;
                            }
                        }
                        // A box whose four values are all zero never collides. The box is mirrored
                        // by facing: for facing 1 its offsets shift by width minus both box
                        // offsets. The player's side is narrowed by 4 on each side and 4 at the
                        // top, so a touch needs real overlap.
                        boolean collision = (actors[0][0].attributes[1] != 14 && (
                                actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][0] != 0
                                        || actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][1] != 0
                                        || actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][2] != 0
                                        || actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][3] != 0
                        ) && (actors[0][0].attributes[8] + actors[0][0].attributes[10] - 4 >= actors[comboTable[3][i]][j].attributes[8]
                                + actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][0]
                                + actors[comboTable[3][i]][j].attributes[2] * (actors[comboTable[3][i]][j].attributes[10]
                                - actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][0]
                                - actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][2])
                                && actors[0][0].attributes[8] + 4 <= actors[comboTable[3][i]][j].attributes[8]
                                + actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][2]
                                + actors[comboTable[3][i]][j].attributes[2] * (actors[comboTable[3][i]][j].attributes[10]
                                - actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][0]
                                - actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][2])
                                && actors[0][0].attributes[9] >= actors[comboTable[3][i]][j].attributes[9]
                                + actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][1]
                                && actors[0][0].attributes[9] - actors[0][0].attributes[11] + 4 <= actors[comboTable[3][i]][j].attributes[9]
                                + actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][3]));
                        if (collision) {
                            // The player is snapped so its x sits 22 left of the box's right
                            // offset, 26 for type 59, plus 3 when facing 1; vertical speed, ice,
                            // spring and the jump timer are cleared.
                            actors[0][0].attributes[8] = actors[comboTable[3][i]][j].attributes[8]
                                    + actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][2]
                                    - 22 + actors[0][0].attributes[2] * 3;
                            if (actors[comboTable[3][i]][j].attributes[0] == 59) {
                                actors[0][0].attributes[8] = actors[comboTable[3][i]][j].attributes[8]
                                        + actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][2]
                                        - 26 + actors[0][0].attributes[2] * 3;
                            }
                            actors[0][0].velocityY = 0;
                            actors[0][0].onIce = false;
                            actors[0][0].onSpring = false;
                            actors[0][0].collisionTimer = 0;
                        } else {
                            continue;
                        }
                        if (collision) {
                            // For key 8 the grab needs the player at least 10 above the target's
                            // y; otherwise the first touching target ends the search with false,
                            // without trying the rest.
                            if (layerIndex != 8 || actors[0][0].attributes[9] <= actors[comboTable[3][i]][j].attributes[9] - 10) {
                                actors[0][0].latched = true;
                                actors[0][0].latchIndex = j;
                                actors[0][0].latchRow = comboTable[3][i];
                                // A type-64 target in state 0 is moved to state 16 when grabbed.
                                if (comboTable[3][i] != 64 || actors[comboTable[3][i]][j].attributes[1] != 0) {
                                    return true;
                                }
                                actors[comboTable[3][i]][j].attributes[1] = 16;
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Called by updateFrame only while the player is latched onto row 50.
     */
    private void updateCaptureState() {
        // On the first latched tick a target below state 4 moves to state 8 plus attributes[25].
        // attributes[25] must lie in 0..2, since animFrames has three entries.
        if (actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[1] < 4 && actors[0][0].latchTime == 1) {
            actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[1] = 8 + actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[25];
            animFrames[actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[25]] = 0;
        }
    }

    /**
     * A type-43 actor at frame 3 of state 13 puts its type-57 partner of the same index into state
     * 5; runs each frame while row 43 exists.
     */
    private void syncSpawnStates() {
        for (int i = 0; i < actors[43].length; i++) {
            if (actors[43][i].attributes[1] == 13 && actors[43][i].attributes[31] == 3) {
                actors[57][i].attributes[1] = 5;

            }

        }
    }

    /**
     * Positions actors[39][index] and gives it a random horizontal speed between min and max,
     * shifted by offset.
     */
    private void placeActor(int layer, int index, int x, int y, int min, int max, int offset) {
        actors[39][index].setPosition(x, y, false);
        actors[39][index].attributes[26] = actors[39][index].randomInRange(min, max);
        actors[39][index].attributes[26] += offset;
    }

    /**
     * One tick of the stage, in order: timers and rules, counters and AI for updating rows, latch
     * and capture rules, the on-screen test with per-row off-screen handling and AI, respawns, the
     * player's motion and stage exits, the director and the meter, then animation, updateActors,
     * events and the effect cursors. Later steps see the states earlier ones set in this tick.
     */
    public final void updateFrame() {
        promptFlag = 0;
        // The delay counts down only while activePet is 1. The culling pass waits for it to reach zero
        // before it latches a focus actor.
        if (delay > 0 && activePet == 1) {
            delay--;
        }



        // Assumes rows 0 and 25 + activePet exist whenever petCount is positive. activePet 0 reads row
        // 25 and activePet 1 reads row 26.
        if (petCount > 0) {
            // The selected row's attributes[5] runs down by one every 3750 frames, or every 7500
            // when cache[6] is 1; stage 0 never drains it.
            if (actors[25 + activePet][0].attributes[5] > 0 && game.level != 0) {
                actors[25 + activePet][0].attributes[14]++;
                if (actors[25 + activePet][0].attributes[14] >= 3750 * (1 + actors[25 + activePet][0].cache[6])) {
                    actors[25 + activePet][0].attributes[5]--;
                    actors[25 + activePet][0].attributes[14] = 0;
                }
            }
            // The player's maximum health is attributes[44] * 20 + 60, plus 40 while cache[5] is 1
            // and the row still has attributes[5]; a value of 3 gives 120 or 160, and current
            // health is clamped to it.
            actors[0][0].attributes[7] = actors[0][0].attributes[44] * 20 + 60;
            if (actors[25 + activePet][0].cache[5] == 1 && actors[25 + activePet][0].attributes[5] > 0) {
                actors[0][0].attributes[7] += 40;
            }
            if (actors[0][0].attributes[3] > actors[0][0].attributes[7]) {
                actors[0][0].attributes[3] = actors[0][0].attributes[7];
            }
        }



        tickTimers();
        applyRules();

        // Only actors with updating set are ticked. Row 0 gets its counters here, but its state
        // machine and motion run later in the player block.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                for (int j = 0; j < actors[i].length; j++) {
                    if (actors[i][j].updating) {
                        actors[i][j].attributes[29]++;
                        actors[i][j].attributes[30]++;
                        // attributes[29] counts up to the state's limit from paletteIndex and then
                        // stays there while attributes[28] counts the frames beyond it;
                        // attributes[30] is the frames-in-state counter the rules compare against.
                        if (actors[i][j].attributes[29] >= (actors[i][j].paletteIndex[actors[i][j].attributes[1]])) {
                            actors[i][j].attributes[28]++;
                            actors[i][j].attributes[29] = actors[i][j].paletteIndex[actors[i][j].attributes[1]];
                        }
                        if (i == 1 && actors[i][0].attributes[1] == 14 && actors[i][0].attributes[31] != 0) {
                            actors[i][0].attributes[31] = 0;
                        }
                        if (i != 0) {
                            actors[i][j].updateStateMachine();
                            actors[i][j].applyHorizontalMotion();
                            advanceAnimation(i, j);
                        }


                    }
                }
            }
        }


        // Type 20 enters state 29 and phase 2 once, on frame 1 of state 30 after its health falls
        // below a third while attributes[24] is 1.
        if (actors[20] != null && actors[20][0].attributes[1] == 30 && actors[20][0].attributes[30] == 1 && actors[20][0].attributes[3] < actors[20][0].attributes[7] / 3 && actors[20][0].attributes[24] == 1) {
            actors[20][0].attributes[1] = 29;
            actors[20][0].attributes[24] = 2;
            actors[20][0].attributes[30] = 0;
        }



        // `onScreen` is the flag set by the culling pass further down. Here it still
        // holds last frame's result.
        if (actors[16] != null) {
            for (int i = 0; i < actors[16].length; i++) {
                if (actors[16][i].onScreen) {
                    if (actors[16][i].attributes[24] == 1) {
                        if (actors[0][0].attributes[33] == 1) {
                            // While the player is held (attributes[33] 1) by an on-screen type-16
                            // actor with attributes[24] 1, the actor moves from state 9 to 10 when
                            // drawCount is 8.
                            if (actors[16][i].attributes[1] == 9 && drawCount == 8) {
                                actors[16][i].attributes[1] = 10;
                                actors[16][i].attributes[30] = 0;
                            }
                            // At frame 9 of state 10 the player is thrown up with speed -33 from
                            // 50 above and 10 right of the actor, and the actor lets go.
                            if (actors[16][i].attributes[1] == 10 && actors[16][i].attributes[31] == 9) {
                                actors[0][0].inAction = true;
                                actors[0][0].attributes[33] = 0;
                                actors[0][0].attributes[1] = 4;
                                actors[0][0].attributes[8] = 10 + actors[16][i].attributes[8];
                                actors[0][0].attributes[9] = actors[16][i].attributes[9] - 50;
                                actors[0][0].attributes[27] = -33;
                                actors[0][0].setAccelY(3);
                                actors[16][i].attributes[24] = 0;
                                actors[16][i].attributes[1] = 2;
                            } else if (actors[16][i].attributes[1] == 11 && actors[16][i].attributes[31] == 15) {
                                // At frame 15 of state 11 the player is released in state 12,
                                // facing away from the actor's facing: 72 ahead of it facing 0, 38
                                // behind facing 1.
                                actors[0][0].attributes[33] = 0;
                                actors[0][0].attributes[1] = 12;
                                actors[0][0].attributes[2] = actors[16][i].attributes[2];
                                actors[0][0].attributes[2]++;
                                actors[0][0].attributes[2] = actors[0][0].attributes[2] % 2;
                                actors[0][0].attributes[8] = actors[16][i].attributes[8] + 72 - actors[0][0].attributes[2] * 110;
                                actors[16][i].attributes[24] = 0;
                                actors[16][i].attributes[30] = 0;
                                actors[16][i].attributes[1] = 0;
                            }
                        }
                    }
                }
            }
        }


        // While attributes[25] is 1 the row's anchor follows 50 above the player.
        if (actors[25] != null) {
            if (actors[25][0].attributes[25] == 1) {
                actors[25][0].anchorY = actors[0][0].attributes[9] - 50;
                actors[25][0].anchorX = actors[0][0].attributes[8];
            }
        }
        if (actors[26] != null) {
            if (actors[26][0].attributes[25] == 1) {
                actors[26][0].anchorY = actors[0][0].attributes[9] - 50;
                actors[26][0].anchorX = actors[0][0].attributes[8];
            }
        }


        if (actors[30] != null) {
            if (actors[0][0].latched && actors[0][0].latchRow == 30) {
                // latchIndex is used as the instance index into the row the player rides, so it
                // must be below that row's length.
                if (actors[30][actors[0][0].latchIndex].attributes[24] != 0) {
                    actors[30][actors[0][0].latchIndex].attributes[24] = 0;
                }
            }
        }



        if (actors[43] != null) {
            syncSpawnStates();
        }



        // Standing on a type-45 actor for more than 5 frames starts it in state 7 + 2 *
        // attributes[24] once its own counter passes 10; attributes[24] of 1 gives state 9.
        if (actors[45] != null) {
            if (actors[0][0].latched && actors[0][0].latchRow == 45) {
                if (actors[0][0].latchTime > 5) {
                    if (actors[45][actors[0][0].latchIndex].attributes[1] == 0 && actors[45][actors[0][0].latchIndex].attributes[30] > 10) {
                        actors[45][actors[0][0].latchIndex].attributes[1] = 7 + (actors[45][actors[0][0].latchIndex].attributes[24] << 1);
                        actors[45][actors[0][0].latchIndex].attributes[30] = 0;
                    }
                }
            }
        }


        if (actors[50] != null) {
            if (actors[0][0].latched && actors[0][0].latchRow == 50) {
                updateCaptureState();
            }
        }

        // A type-63 actor is held at frame 0 of state 17 every frame the player stands on it.
        if (actors[63] != null) {
            if (actors[0][0].latched && actors[0][0].latchRow == 63) {
                actors[63][actors[0][0].latchIndex].attributes[1] = 17;
                actors[63][actors[0][0].latchIndex].attributes[30] = 0;
            }
        }
        // A type-65 actor in state 0 starts in state 7 when stood on and gets attributes[6] 1,
        // which lets it respawn after death in the loop below.
        if (actors[65] != null) {
            if (actors[0][0].latched && actors[0][0].latchRow == 65) {
                if (actors[65][actors[0][0].latchIndex].attributes[1] == 0) {
                    actors[65][actors[0][0].latchIndex].attributes[1] = 7;
                    actors[65][actors[0][0].latchIndex].attributes[30] = 0;
                    actors[65][actors[0][0].latchIndex].attributes[6] = 1;
                }
            }
        }

        // A type-59 actor in state 2 brings its free type-60 partner to state 0, 2 right of and
        // 125 above it.
        if (actors[59] != null) {
            for (int i = 0; i < actors[59].length; i++) {
                if (actors[59][i].attributes[1] == 2) {
                    if (actors[60][i].attributes[1] == 14) {
                        actors[60][i].attributes[1] = 0;
                        actors[60][i].attributes[8] = actors[59][i].attributes[8] + 2;
                        actors[60][i].attributes[9] = actors[59][i].attributes[9] - 125;
                    }

                }
            }
        }
        // Row 0 is left out; the player is moved separately further down.
        for (int i = 1; i < actors.length; i++) {
            if (actors[i] != null) {
                for (int j = 0; j < actors[i].length; j++) {
                    // Actors inside the camera view, widened by per-type margins, are active
                    if (actors[i][j].attributes[8] + actors[i][j].attributes[10] > camera.cameraX - hitboxOffsets[i][1] && actors[i][j].attributes[8] < camera.cameraX + camera.width + hitboxOffsets[i][2] && actors[i][j].attributes[9] > camera.cameraY - hitboxOffsets[i][3] && actors[i][j].attributes[9] - actors[i][j].attributes[11] < camera.cameraY + camera.height + hitboxOffsets[i][4]) {
                        // With cameraX 100, width 240 and margins of 20, an actor 30 wide counts
                        // as on screen for x from 51 to 359.
                        actors[i][j].onScreen = true;
                        // The first qualifying on-screen actor latches focusRow/focusIndex and puts
                        // actors[26][0] into state 19. Nothing in this method clears `tracking`, so
                        // within this method the latch happens once. Row 26 must exist by then.
                        if (!tracking) {
                            if (delay == 0 && activePet == 1) {
                                if (i == 2 || i == 4 || i == 5 || i == 6 || i == 8 || i == 14 || i == 19) {
                                    if (actors[i][j].attributes[1] != 14) {
                                        tracking = true;
                                        focusIndex = j;
                                        focusRow = i;
                                        actors[26][0].attributes[1] = 19;
                                    }
                                }
                            }

                        }

                        // Entering the view always resumes updating; the off-screen switch decides
                        // when a row stops.
                        actors[i][j].updating = true;
                    } else {
                        actors[i][j].onScreen = false;
                        // Off-screen handling depends on the row. Some rows are put into state 14,
                        // some stop updating (updating = false), and some stop only in
                        // particular states.
                        switch (i) {
                            case 1:
                            case 52:
                                actors[i][j].attributes[1] = 14;
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 8:
                            case 14:
                            case 15:
                            case 31:
                            case 35:
                            case 38:
                            case 42:
                            case 48:
                                // These rows keep updating off screen while in states 12 to 14 or
                                // while moving down with positive attributes[27]; otherwise they
                                // pause.
                                if (!(actors[i][j].attributes[1] >= 12 && actors[i][j].attributes[1] <= 14 || actors[i][j].attributes[27] > 0)) {
                                    actors[i][j].updating = false;
                                }
                                break;
                            case 7:
                            case 51:
                                // Rows 7 and 51 pause off screen only in states 4 or below.
                                if (actors[i][j].attributes[1] <= 4) {
                                    actors[i][j].updating = false;
                                }
                                break;
                            case 43:
                            case 41:
                            case 27:
                            case 16:
                            case 77:
                            case 78:
                            case 79:
                            case 80:
                            case 81:
                            case 62:
                            case 54:
                            case 56:
                            case 69:
                            case 72:
                            case 73:
                            case 75:
                            case 71:
                            case 74:
                            case 76:
                            case 59:
                            case 50:
                                actors[i][j].updating = false;
                                break;
                            case 17:
                                if (actors[i][j].attributes[1] == 18) {
                                    actors[i][j].updating = false;
                                }
                                break;
                            case 18:
                                // Type 18 outside mode 4 is switched to state 18 when behind the
                                // player or in states 9 to 14, and keeps updating until it is more
                                // than two screen widths right of the camera. Mode 4 always keeps
                                // updating.
                                if (actors[i][j].attributes[24] != 4) {
                                    if (actors[i][j].attributes[8] < actors[0][0].attributes[8] || (actors[i][j].attributes[1] > 8 && actors[i][j].attributes[1] < 15)) {
                                        if (actors[i][j].attributes[1] != 18) {
                                            actors[i][j].attributes[1] = 18;
                                            actors[i][j].attributes[30] = 0;
                                        }
                                    }
                                    if (actors[i][j].attributes[8] > camera.cameraX + (camera.width << 1)) {
                                        actors[i][j].updating = false;
                                    } else {
                                        actors[i][j].updating = true;
                                    }
                                } else {
                                    actors[i][j].updating = true;
                                }
                                break;
                            case 32:
                            case 40:
                            case 53:
                            case 28:
                            case 36:
                                // Moving shots of these rows are freed once off screen on the side
                                // behind the player relative to their facing.
                                if (actors[i][j].attributes[26] != 0) {
                                    if ((actors[i][j].attributes[2] == 0 && actors[i][j].attributes[8] < actors[0][0].attributes[8]) || (actors[i][j].attributes[2] == 1 && actors[i][j].attributes[8] > actors[0][0].attributes[8])) {
                                        actors[i][j].attributes[1] = 14;
                                    }
                                }
                                break;
                            case 33:
                            case 39:
                            case 34:
                                // These rows are freed once off screen below the player's y.
                                if (actors[i][j].attributes[9] > actors[0][0].attributes[9]) {
                                    actors[i][j].attributes[1] = 14;
                                }
                                break;
                            case 64:
                            case 49:
                            case 68:
                            case 58:
                            case 63:
                                // These rows pause off screen only while idle in state 0.
                                if (actors[i][j].attributes[1] == 0) {
                                    actors[i][j].updating = false;
                                }
                                break;
                        }
                    }


                    // Reached by visible actors and by off-screen actors that the switch above
                    // left active. Rows 27, 41 and 73, and any actor in state 14, skip the
                    // ai update.
                    if (actors[i][j].updating) {
                        // A type-51 actor with attributes[24] set copies animFrames at its
                        // attributes[39], so the zeroing done by updateCaptureState reaches it.
                        if (i == 51 && actors[i][j].attributes[24] != 0) {
                            actors[i][j].attributes[24] = animFrames[actors[i][j].attributes[39]];
                        }

                        if (i != 27) {
                            if (i != 41) {
                                if (i != 73) {
                                    if (actors[i][j].attributes[1] != 14) {
                                        switch (i) {
                                            case 1:
                                            case 2:
                                            case 4:
                                            case 5:
                                            case 6:
                                            case 7:
                                            case 9:
                                            case 12:
                                            case 17:
                                            case 18:
                                            case 20:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 36:
                                            case 37:
                                            case 38:
                                            case 39:
                                            case 40:
                                            case 42:
                                            case 43:
                                            case 44:
                                            case 45:
                                            case 46:
                                            case 47:
                                            case 48:
                                            case 49:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                            case 54:
                                            case 55:
                                            case 56:
                                            case 57:
                                            case 58:
                                            case 59:
                                            case 60:
                                            case 61:
                                            case 62:
                                            case 64:
                                            case 65:
                                            case 67:
                                            case 68:
                                            case 69:
                                            case 70:
                                            case 71:
                                            case 72:
                                            case 74:
                                            case 75:
                                            case 76:
                                            case 77:
                                            case 78:
                                            case 79:
                                            case 80:
                                                // Most rows pass -1 as the first argument; row 3
                                                // passes 69 and rows not listed pass 0.
                                                actors[i][j].ai.update(-1, 0);
                                                break;
                                            case 3:
                                                actors[i][j].ai.update(69, 0);
                                                break;
                                            case 11:
                                                // While the player rides, a row 11 actor
                                                // with attributes[24] = 0 is set to 1 before its
                                                // ai update.
                                                if (riding) {
                                                    if (actors[i][j].attributes[24] == 0) {
                                                        actors[i][j].attributes[24] = 1;
                                                    }
                                                }
                                                actors[i][j].ai.update(-1, 0);
                                                break;
                                            case 66:
                                                actors[i][j].ai.update(-1, 0);
                                                // For type 66, a pendingAction of 1 in state 0 or 1
                                                // becomes 2 when row 25 has cache[0] equal to 1;
                                                // otherwise promptFlag is raised and the dialog
                                                // opened once per load.
                                                if (actors[i][j].ai.pendingAction == 1) {
                                                    if (actors[i][j].attributes[1] < 2) {
                                                        if (petCount > 0) {
                                                            if (actors[25][0].cache[0] == 1) {
                                                                actors[i][j].ai.pendingAction = 2;
                                                                // This break leaves the switch before the prompt
                                                                // code, but the actionChosen check below still runs.
                                                                break;
                                                            } else {
                                                                promptFlag = 1;
                                                            }
                                                        } else {
                                                            promptFlag = 1;
                                                        }
                                                        // Show the locked-chest hint only once
                                                        if (!messageShown) {
                                                            // The dialog fields are set together; game.gameState = 3
                                                            // is what brings the dialog up.
                                                            game.gameState = 3;
                                                            game.dialog.screenState = 14;
                                                            game.dialog.subState = 15;
                                                            game.dialog.chargeCursor = 8;
                                                            game.dialog.message = "\u5f00\u542f\u5b9d\u7bb1\u9700\u8981\u8d2d\u4e70\u5f00\u9501\u6280\u80fd \u3002";
                                                            messageShown = true;
                                                        }
                                                        break;
                                                    }
                                                }
                                                break;
                                            default:
                                                actors[i][j].ai.update(0, 0);
                                                break;
                                        }
                                        // A finished ai action becomes the actor's new
                                        // state. The flag is cleared so that the same action is
                                        // applied only once.
                                        if (actors[i][j].ai.actionChosen) {
                                            actors[i][j].attributes[1] = actors[i][j].ai.pendingAction;
                                            actors[i][j].ai.actionChosen = false;
                                        } else {
                                            // Without a new action: rows 2 to 7 and 14 propagate
                                            // and apply their state in 12 to 14 (type 5 also in
                                            // 1), rows 20 to 24 apply every frame, row 31 reacts
                                            // with 4, and row 1 reacts with 5 in state 20. Rows
                                            // 37, 38 and 58 only propagate in state 5.
                                            if (i != 37 && i != 38 && i != 58) {
                                                if (i != 1) {
                                                    if (i >= 2 && i <= 7 || i == 14) {
                                                        actors[i][j].ai.propagate(3, j);
                                                        if (actors[i][j].attributes[1] >= 12 && actors[i][j].attributes[1] <= 14) {
                                                            actors[i][j].ai.applyState();
                                                        }

                                                        if (i == 5 && actors[i][j].attributes[1] == 1) {
                                                            actors[i][j].ai.applyState();
                                                        }

                                                    } else if (i >= 20 && i <= 24) {
                                                        actors[i][j].ai.applyState();
                                                    } else {
                                                        if (i == 31) {
                                                            actors[i][j].ai.reactToState(4);
                                                        }
                                                    }
                                                } else {
                                                    if (actors[1] != null) {
                                                        if (actors[1][0].attributes[1] == 20) {
                                                            actors[1][0].ai.reactToState(5);
                                                        }
                                                    }
                                                }

                                            } else {
                                                if (actors[i][j].attributes[1] == 5) {
                                                    actors[i][j].ai.propagate(3, j);
                                                }
                                            }
                                        }
                                        // Records this frame's position as the previous position.
                                        // Only actors that reached the ai update get it.
                                        actors[i][j].attributes[47] = actors[i][j].attributes[8];
                                        actors[i][j].attributes[48] = actors[i][j].attributes[9];
                                    }

                                }


                            }
                        }

                    }

                    // Dead entries of the listed rows count attributes[44] up to 500. With
                    // attributes[6] 1 they respawn once the counter passes 400 (row 65 without
                    // waiting) and the anchor is more than 20 outside the view.
                    if (actors[i][j].attributes[1] == 14) {
                        switch (i) {
                            case 2:
                            case 13:
                            case 19:
                            case 14:
                            case 15:
                            case 17:
                            case 3:
                            case 4:
                            case 5:
                            case 65:
                            case 7:
                            case 8:
                            case 6:
                                if (actors[i][j].attributes[44] < 500) {
                                    actors[i][j].attributes[44]++;
                                }

                                // Respawn at the anchor once it is off screen
                                if (actors[i][j].attributes[6] == 1) {
                                    if (i > 24 || actors[i][j].attributes[44] > 400) {
                                        if (actors[i][j].anchorX > camera.cameraX + camera.width + 20 || actors[i][j].anchorX + actors[i][j].attributes[10] < camera.cameraX - 20) {
                                            // A respawn resets the state, the dropped flag, the
                                            // position to the anchor, health to the cap and the
                                            // counter.
                                            actors[i][j].attributes[1] = 0;
                                            actors[i][j].dropped = false;
                                            actors[i][j].attributes[8] = actors[i][j].anchorX;
                                            actors[i][j].attributes[9] = actors[i][j].anchorY;
                                            actors[i][j].attributes[3] = actors[i][j].attributes[7];
                                            actors[i][j].attributes[44] = 0;
                                            // Type 5 also restores its type-35 partner next to it;
                                            // types 15 and 17 come back in state 18 and type 19 in
                                            // state 1.
                                            if (i == 5) {
                                                actors[5][j].attributes[24] = 0;
                                                actors[35][j].attributes[1] = 0;
                                                actors[35][j].attributes[3] = actors[35][j].attributes[7];
                                                actors[35][j].attributes[2] = actors[5][j].attributes[2];
                                                actors[35][j].attributes[8] = actors[5][j].attributes[8] - 5 + actors[5][j].attributes[2] * 23;
                                                actors[35][j].attributes[9] = actors[5][j].attributes[9];
                                            } else {
                                                if (i == 15 || i == 17) {
                                                    actors[i][j].attributes[1] = 18;
                                                } else {
                                                    if (i == 19) {
                                                        actors[i][j].attributes[1] = 1;
                                                    }
                                                }
                                            }
                                        }


                                    }
                                }
                                break;
                            case 43:
                                // A dead type-43 actor returns to its anchor together with its
                                // partner once the partner is off screen to the right.
                                if (!actors[57][j].onScreen && actors[57][j].attributes[8] > camera.cameraX + camera.width) {
                                    actors[i][j].attributes[1] = 0;
                                    actors[i][j].attributes[8] = actors[i][j].anchorX;
                                    actors[i][j].attributes[9] = actors[i][j].anchorY;
                                    actors[i][j].attributes[3] = actors[i][j].attributes[7];
                                    actors[57][j].attributes[1] = 0;
                                    actors[57][j].attributes[8] = actors[57][j].anchorX;
                                    actors[57][j].attributes[9] = actors[57][j].anchorY;
                                }
                                break;
                        }

                    }

                }
            }


        }

        // A frozen player still moves but skips the latch handling, stage rules, director and
        // events below.
        if (actors[0] != null) {
            if (actors[0][0].frozen) {
                actors[0][0].updateMotion();
                actors[0][0].applyHorizontalMotion();
                if (actors[0][0].attributes[33] == 0) {
                    drawCount = 0;
                }
            }
        }


        // While latched, the platform is actors[latchRow][latchIndex]. If the
        // platform is in state 14 or 18, the player is dropped unless riding is set.
        if (actors[0] != null && !actors[0][0].frozen) {
            if (actors[0][0].latched) {
                if (actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[1] != 14 && actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[1] != 18) {
                    // Rows 27, 56, 59 and 64 carry the player vertically through latchDrift from
                    // the platform's speed; other rows pin the player's y to the box top. Row 47
                    // pins y and carries no speed at all.
                    if (actors[0][0].latchRow != 47) {
                        if (actors[0][0].latchRow != 27) {
                            if (actors[0][0].latchRow != 56) {
                                if (actors[0][0].latchRow != 59) {
                                    if (actors[0][0].latchRow != 64) {
                                        actors[0][0].attributes[9] = actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[9] + (actors[actors[0][0].latchRow][actors[0][0].latchIndex].boxTable[actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[31]][1][1]);
                                        actors[0][0].latchDrift = 0;
                                    } else {
                                        actors[0][0].latchDrift = actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[27];
                                    }
                                } else {
                                    actors[0][0].latchDrift = actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[27];
                                }
                            } else {
                                actors[0][0].latchDrift = actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[27];
                            }
                        } else {
                            actors[0][0].latchDrift = actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[27];
                        }
                        // The platform's horizontal speed adds to the player when both face the
                        // same way and is subtracted otherwise.
                        if (actors[0][0].attributes[2] == actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[2]) {
                            actors[0][0].walkSpeed = actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[26];
                        } else {
                            actors[0][0].walkSpeed = -actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[26];
                        }
                    } else {
                        actors[0][0].attributes[9] = actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[9] + (actors[actors[0][0].latchRow][actors[0][0].latchIndex].boxTable[actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[31]][1][1]);
                        actors[0][0].walkSpeed = 0;
                        actors[0][0].latchDrift = 0;
                        // On row 47 the player's x moves by the change of the box's left offset
                        // between the previous frame [34] and the current frame [31], so the
                        // player stays on the box as its frame changes.
                        if (actors[0][0].latchTime != 0) {
                            actors[0][0].attributes[8] = actors[0][0].attributes[8] - (actors[actors[0][0].latchRow][actors[0][0].latchIndex].boxTable[actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[34]][1][0]) - (actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[8]) + (actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[8] + actors[actors[0][0].latchRow][actors[0][0].latchIndex].boxTable[actors[actors[0][0].latchRow][actors[0][0].latchIndex].attributes[31]][1][0]);
                        }

                    }
                } else {
                    // A platform in state 14 or 18 drops the player, except while riding, where
                    // the ride code below latches onto row 11 again.
                    if (!riding) {
                        actors[0][0].latched = false;
                        actors[0][0].latchTime = 0;
                    }
                }
            }


            if (actors[0][0].attributes[33] == 0) {
                drawCount = 0;
            }
            actors[0][0].updateMotion();

            if (actors[27] != null) {
                for (int i = 0; i < actors[27].length; i++) {
                    // Touching an active type-27 actor or any on-screen type-38 actor stops
                    // horizontal speed; the type-27 check runs before horizontal motion and the
                    // type-38 check before vertical motion.
                    if (actors[27][i].onScreen && actors[27][i].attributes[1] != 0 && actors[0][0].collideWith(actors[27][i], actors[0][0].attributes[2])) {
                        actors[0][0].attributes[26] = 0;
                        break;
                    }
                }
            }
            actors[0][0].applyHorizontalMotion();


            if (actors[38] != null) {
                for (int i = 0; i < actors[38].length; i++) {
                    if (actors[38][i].onScreen && actors[0][0].collideWith(actors[38][i], actors[0][0].attributes[2])) {
                        actors[0][0].attributes[26] = 0;
                        break;
                    }
                }
            }
            actors[0][0].applyVerticalMotion();



            // Stages 13 and 18 handle falls in modes 2 and 3, and stage 13 always uses mode 2.
            if (game.level == 13 || game.level == 18) {
                if (game.level == 13) {
                    game.motion.mode = 2;
                }

                if (game.motion.mode == 2) {
                    // Falling below 3168 plus scrollOffset costs 20 health when attributes[32] is
                    // 0 and then sets it to 25 while health remains; a player still falling
                    // returns to the saved point in attributes[39] and [40], otherwise it moves to
                    // state 12.
                    if (actors[0][0].attributes[9] >= 3168 + game.hero.scrollOffset) {
                        game.motion.locked = false;

                        if (actors[0][0].attributes[32] == 0) {
                            actors[0][0].attributes[3] -= 20;
                        }
                        if (actors[0][0].attributes[3] > 0) {
                            actors[0][0].attributes[32] = 25;
                        }


                        if (actors[0][0].attributes[27] > 0) {
                            actors[0][0].attributes[8] = actors[0][0].attributes[39];
                            actors[0][0].attributes[9] = actors[0][0].attributes[40];
                            actors[0][0].attributes[47] = actors[0][0].attributes[39];
                            actors[0][0].attributes[48] = actors[0][0].attributes[40];
                        } else {
                            actors[0][0].attributes[1] = 12;
                            actors[0][0].attributes[30] = 0;
                        }


                    }
                } else if (game.motion.mode == 3) {
                    // Mode 3 keeps the player's top inside the view; falling 10 past the bottom
                    // costs 20 health, puts the player back at its saved point, moves
                    // actors[70][0] 130 above it and scrolls the camera to 150 above.
                    if (actors[0][0].attributes[9] <= game.motion.cameraY + actors[0][0].attributes[11]) {
                        actors[0][0].attributes[9] = game.motion.cameraY + actors[0][0].attributes[11];
                        actors[0][0].setAccelY(3);
                        actors[0][0].attributes[27] = 0;
                    }

                    if (actors[0][0].attributes[9] >= game.motion.cameraY + game.motion.height + actors[0][0].attributes[11] + 10) {
                        game.motion.locked = false;

                        if (actors[0][0].attributes[32] == 0) {
                            actors[0][0].attributes[3] -= 20;
                            if (actors[0][0].attributes[3] > 0) {
                                actors[0][0].attributes[32] = 25;
                            }
                        }

                        actors[0][0].attributes[8] = actors[0][0].attributes[39];
                        actors[0][0].attributes[9] = actors[0][0].attributes[40];
                        actors[0][0].attributes[47] = actors[0][0].attributes[39];
                        actors[0][0].attributes[48] = actors[0][0].attributes[40];
                        actors[70][0].attributes[9] = actors[0][0].attributes[9] - 130;
                        game.motion.cameraY = actors[0][0].attributes[9] - 150;
                    }
                }
            } else if (game.level == 5 || game.level == 15 || game.level == 20) {

                // Stages 5, 15 and 20 end when the player reaches x 15 or less with type 20 gone.
                if (actors[0][0].attributes[8] <= 15) {
                    if (actors[20] != null && actors[20][0].attributes[1] == 14) {
                        // Stage cleared
                        game.nextLevel = 0;
                        game.gameState = 5;

                        if (game.dialog.activeTask != -1) {
                            if (game.playerData.taskCounters[2] == 0) {
                                // Item codes 300..399 name a stage as code - 300, so 312 matches
                                // stage 12. Finishing that stage with the item selected sets
                                // taskCounters[2] once.
                                if (game.dialog.dataTables[2][game.dialog.activeTask][0] >= 300 && game.dialog.dataTables[2][game.dialog.activeTask][0] < 400) {
                                    if (game.dialog.dataTables[2][game.dialog.activeTask][0] - 300 == game.level) {
                                        game.playerData.taskCounters[2] = 1;
                                    }
                                }
                            }
                        }

                        // Errors from opening the dialog or saving are only printed. opening
                        // is cleared in either case.
                        try {
                            game.dialog.capGold();
                            game.saveProgress();
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                        game.opening = false;
                    }
                }

                // The player cannot pass 30 from the right edge of the view; at the end of the
                // scroll, with type 21 or type 23 gone, the stage ends too.
                if (actors[0][0].attributes[8] >= game.motion.cameraX + game.motion.width - 30) {
                    actors[0][0].attributes[8] = game.motion.cameraX + game.motion.width - 30;
                    if (game.motion.cameraX >= game.motion.maxX) {
                        if ((actors[21] != null && actors[21][0].attributes[1] == 14) || (actors[23] != null && actors[23][0].attributes[1] == 14)) {
                            // Stage cleared
                            game.nextLevel = 0;
                            game.gameState = 5;

                            if (game.dialog.activeTask != -1) {
                                if (game.playerData.taskCounters[2] == 0) {
                                    if (game.dialog.dataTables[2][game.dialog.activeTask][0] >= 300 && game.dialog.dataTables[2][game.dialog.activeTask][0] < 400) {
                                        if (game.dialog.dataTables[2][game.dialog.activeTask][0] - 300 == game.level) {
                                            game.playerData.taskCounters[2] = 1;
                                        }
                                    }
                                }
                            }


                            try {
                                game.dialog.capGold();
                                game.saveProgress();
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                            game.opening = false;
                        }
                    }
                }
            } else {
                // On other stages riding moves actors[11][0]: mode 4 is set while stage 10's type
                // 22 or stage 25's type 24 is updating, and in mode 1 the ride drifts right by 3
                // each frame.
                if (riding) {
                    if ((game.level == 10 && actors[22][0].updating) || (game.level == 25 && actors[24][0].updating)) {
                        game.motion.mode = 4;
                    }

                    if (game.motion.mode == 1) {
                        actors[11][0].attributes[8] += 3;
                    }
                    // The ride is kept between 2 and width - 35 of the view horizontally and
                    // between 60 and height - 10 vertically.
                    if (actors[11][0].attributes[8] <= game.motion.cameraX + 2) {
                        actors[11][0].attributes[8] = game.motion.cameraX + 2;
                    }

                    if (actors[11][0].attributes[8] >= game.motion.cameraX + game.motion.width - 35) {
                        actors[11][0].attributes[8] = game.motion.cameraX + game.motion.width - 35;
                        if (game.motion.cameraX >= game.motion.maxX) {
                            // Stages 9 and 24 end at the end of the scroll; stages 10 and 25 also
                            // need type 22 or type 24 in state 14.
                            if (game.level == 9 || game.level == 24 || (game.level == 10 && actors[22][0].attributes[1] == 14) || (game.level == 25 && actors[24][0].attributes[1] == 14)) {
                                // Stage cleared
                                game.nextLevel = 0;
                                game.gameState = 5;

                                // Unlocking skips stage 1 and multiples of 5, and only advances
                                // while unlockedLevels <= level. For stage 7, unlockedLevels
                                // becomes 8.
                                if (game.level > 1) {
                                    if (game.level % 5 != 0) {
                                        if (game.dialog.unlockedLevels <= game.level) {

                                            // Clearing the stage just before a multiple of 5 (4,
                                            // 9, ...) unlocks the next stage only through a
                                            // matching taskUnlocks entry: [0] is the selected item
                                            // and [1] is the current unlocked stage.
                                            if ((game.level + 1) % 5 == 0) {
                                                if (game.dialog.activeTask != -1) {
                                                    for (int i = 0; i < game.dialog.taskUnlocks.length; i++) {
                                                        if (game.dialog.activeTask == game.dialog.taskUnlocks[i][0] && game.dialog.unlockedLevels == game.dialog.taskUnlocks[i][1]) {
                                                            game.dialog.unlockedLevels = game.dialog.taskUnlocks[i][1] + 1;
                                                            game.dialog.unlockTimer = 25;
                                                        }
                                                    }
                                                }
                                            } else {
                                                game.dialog.unlockedLevels = game.level + 1;
                                                game.dialog.unlockTimer = 25;
                                            }
                                        }
                                    }
                                }

                                if (game.dialog.activeTask != -1) {
                                    if (game.playerData.taskCounters[2] == 0) {
                                        if (game.dialog.dataTables[2][game.dialog.activeTask][0] >= 300 && game.dialog.dataTables[2][game.dialog.activeTask][0] < 400) {
                                            if (game.dialog.dataTables[2][game.dialog.activeTask][0] - 300 == game.level) {
                                                game.playerData.taskCounters[2] = 1;
                                            }
                                        }
                                    }
                                }

                                try {
                                    game.dialog.capGold();
                                    game.saveProgress();
                                } catch (Exception error) {
                                    error.printStackTrace();
                                }
                                game.opening = false;
                            }
                        }

                    }

                    // The vertical clamp runs after the stage-end check, so both limits hold
                    // before the player is attached below.
                    if (actors[11][0].attributes[9] <= game.motion.cameraY + 60) {
                        actors[11][0].attributes[9] = game.motion.cameraY + 60;

                    }
                    if (actors[11][0].attributes[9] >= game.motion.cameraY + game.motion.height - 10) {
                        actors[11][0].attributes[9] = game.motion.cameraY + game.motion.height - 10;
                    }

                    // The player is latched to the ride every frame, 10 right of it on its box
                    // top, and a falling state 5 becomes 0.
                    actors[0][0].latched = true;
                    actors[0][0].latchRow = 11;
                    actors[0][0].latchIndex = 0;
                    actors[0][0].attributes[8] = actors[11][0].attributes[8] + 10;
                    actors[0][0].attributes[9] = actors[11][0].attributes[9] + actors[11][0].boxTable[actors[11][0].attributes[31]][1][1];
                    if (actors[0][0].attributes[1] == 5) {
                        actors[0][0].attributes[1] = 0;
                    }
                }

            }


            // The director runs after motion and stage handling, so it sees this frame's position;
            // the previous-position fields are written after it.
            behavior.updateUnitsByState();
            behavior.updateTransitions();
            actors[0][0].attributes[47] = actors[0][0].attributes[8];
            actors[0][0].attributes[48] = actors[0][0].attributes[9];


            // The camera may scroll up while the player stands or is latched, except when latched
            // to rows 57, 45, 65 or 27.
            if (!actors[0][0].inAction || actors[0][0].latched) {
                camera.scrollingUp = true;
                if (actors[0][0].latched) {
                    if (actors[0][0].latchRow == 57 || actors[0][0].latchRow == 45 || actors[0][0].latchRow == 65 || actors[0][0].latchRow == 27) {
                        camera.scrollingUp = false;
                    }
                }
            }


            updateState();
            // After 15 frames in state 14 the death dialog is opened through gameState 3 and
            // screen 26.
            if (actors[0][0].attributes[1] == 14) {
                if (actors[0][0].attributes[30] >= 15) {
                    game.dialog.deathState = 4;
                    game.gameState = 3;
                    game.dialog.screenState = 26;
                }
            }
        }




        // Any stage with row 70 uses mode 3, locked while actors[70][0] is in state 5.
        if (actors[70] != null) {
            game.motion.mode = 3;
            if (actors[70][0].attributes[1] == 5) {
                game.motion.locked = true;
            } else {
                game.motion.locked = false;
            }
        }



        // The player's animation advances here, after all motion, while the other rows advanced in
        // the main loop.
        advanceAnimation(0, 0);
        updateActors();
        if (actors[0] != null) {
            if (!actors[0][0].frozen) {
                behavior.runEvents();
            }
        }

        // Cursors waiting for values (state[1] 1) do not advance.
        for (int i = 0; i < animators.length; i++) {
            if (animators[i].state[1] != 1) {
                animators[i].advance();
            }
        }
    }

    // Draws the actors of the given layers with their sprite parts, the status overlays
    // and the animated sequences onto the game canvas.
    public final void drawLayers(int[] layers) {
        int i, j, k;
        for (i = 0; i < layers.length; ++i) {
            // With petCount at 0, layers 25 and 26 are never drawn. Otherwise
            // activePet picks which of the two is drawn: 0 allows 25 and 1 allows 26.
            // Any other value of activePet fails every branch, so no layer is drawn at
            // all. Null layers are skipped.
            if (this.actors[layers[i]] != null && (this.petCount == 0 && layers[i] != 26 && layers[i] != 25
                    || this.petCount != 0 && (this.activePet == 0 && layers[i] != 26 || this.activePet == 1 && layers[i] != 25))) {
                for (j = 0; j < this.actors[layers[i]].length; ++j) {
                    // Parts are drawn in the order of animFrames for the current frame; each part
                    // holds an image index, an x offset, a y offset and a transform kind.
                    if (this.actors[layers[i]][j].onScreen) {
                        for (k = 0; k < this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]].length; ++k) {
                            // A part is drawn when the actor is not on a frame where
                            // attributes[32] % 3 is 2 (layers 31 and 32 ignore this), not in state
                            // 14 unless on layer 0, not in state 18 unless its layer is first in
                            // the list, and attributes[33] is 0.
                            if ((layers[i] == 31 || layers[i] == 32 || this.actors[layers[i]][j].attributes[32] % 3 != 2)
                                    && (layers[i] == 0 || this.actors[layers[i]][j].attributes[1] != 14)
                                    && (this.actors[layers[i]][j].attributes[1] != 18 || i == 0 && this.actors[layers[i]][j].attributes[1] == 18)
                                    && this.actors[layers[i]][j].attributes[33] == 0) {
                                // Facing other than 0 mirrors the part: x becomes attributes[8] +
                                // width - part size - x offset, using hitboxes column 3 for kinds
                                // 0, 2, 4 and 6 and column 4 for 1, 3, 5 and 7. Types 30 to 34 and
                                // 55 are never mirrored. With x 100, width 40, part size 10 and
                                // offset 5 the part lands at 125.
                                if (this.actors[layers[i]][j].attributes[2] != 0
                                        && (this.actors[layers[i]][j].attributes[0] < 30 || this.actors[layers[i]][j].attributes[0] > 34)
                                        && this.actors[layers[i]][j].attributes[0] != 55) {
                                    // Each transform kind maps to one transform value for mirrored
                                    // actors and another for unmirrored ones; kinds with no branch
                                    // are not drawn.
                                    if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 0) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][3] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1])
                                                        - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, DirectGraphics.FLIP_HORIZONTAL, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 1) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][4] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1])
                                                        - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 8462, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 2) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][3] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1])
                                                        - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, DirectGraphics.FLIP_VERTICAL, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 4) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][3])
                                                        - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 0, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 3) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][4] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1]
                                                        - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 8282, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 5) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][4] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1])
                                                        - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 270, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 6) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][3]
                                                        - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 180, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 7) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][4] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1])
                                                        - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 90, 0, 0);
                                    }
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 0) {
                                    // Unmirrored parts are placed at attributes[8] plus the x
                                    // offset, and kind 0 uses plain drawImage with no transform.
                                    this.game.drawImage(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 1) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 270, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 2) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 180, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 4) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, DirectGraphics.FLIP_HORIZONTAL, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 3) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 90, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 5) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 8462, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 6) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, DirectGraphics.FLIP_VERTICAL, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 7) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.cameraX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.cameraY, 0, 8282, 0, 0);
                                }
                            }
                        }

                        // This overlay is only reached for actors that passed the onScreen
                        // check. It applies on layers 2..24, skipping 7. It is centred on the
                        // actor's width: attributes[8]=50 and attributes[10]=30 give x = 50 + 15 -
                        // 12 = 53. It sits attributes[11] + 2 above attributes[9].
                        if (layers[i] > 1 && layers[i] < 25 && this.actors[layers[i]][j].attributes[1] == 34
                                && this.actors[layers[i]][j].attributes[3] > 0 && layers[i] != 7) {
                            this.spriteAnimator.drawPartSet(1, 1, this.actors[layers[i]][j].attributes[8]
                                    + this.actors[layers[i]][j].attributes[10] / 2 - 12,
                                    this.actors[layers[i]][j].attributes[9] - this.actors[layers[i]][j].attributes[11] - 2, 1);
                        }
                    }
                }
            }
        }

        // The actor read is actors[25 + activePet][0], so activePet must be 0
        // or 1 here. Example x with attributes[2]=1: slot 0 gives attributes[8] + 3 + 17 = +20,
        // slot 1 gives +3 + 37 - 5 = +35. y rises by 11 more for slot 1.
        if (this.petCount > 0 && this.actors[25 + this.activePet][0].attributes[5] <= 0) {
            this.spriteAnimator.drawPartSet(this.actors[25 + this.activePet][0].attributes[2], 0,
                    this.actors[25 + this.activePet][0].attributes[8] + 3
                            + this.actors[25 + this.activePet][0].attributes[2] * (17 + this.activePet * 20) - this.activePet * 5,
                    this.actors[25 + this.activePet][0].attributes[9] - 8 - 11 * this.activePet, 0);
        }

        // Health from 1 to 20 shows part set 0 in mode 2, 14 right of and 44 above the player,
        // while attributes[33] is 0.
        if (this.actors[0][0].attributes[3] <= 20 && this.actors[0][0].attributes[3] > 0 && this.actors[0][0].attributes[33] == 0) {
            this.spriteAnimator.drawPartSet(this.actors[0][0].attributes[2], 0, this.actors[0][0].attributes[8] + 14,
                    this.actors[0][0].attributes[9] - 44, 2);
        }

        // lastCell[0] of -1 means nothing to draw; otherwise row 25 is animated with its recorded
        // frame and width.
        if (this.activePet == 0 && this.lastCell[0] != -1) {
            this.spriteAnimator.drawAnimation(this.actors[25][0].attributes[8], this.actors[25][0].attributes[9], 0,
                    this.lastCell[0], this.lastFrames[0], this.actors[25][0].attributes[2], this.actors[25][0].attributes[10]);
        }

        // For row 26 the cell is lastCell[1] * 3, one group further when lastCell[1] is 3, plus 0
        // below state 20, 1 for states 20 to 26 and 2 from 27; lastCell[1] 2 in state 22 gives 7,
        // and lastCell[1] 3 gives 12 to 14.
        if (this.activePet == 1 && this.lastCell[1] != -1) {
            if (this.lastCell[1] != 3) {
                if (this.actors[26][0].attributes[1] < 20) {
                    this.spriteAnimator.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                            this.lastCell[1] * 3 + 0, this.lastFrames[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
                } else if (this.actors[26][0].attributes[1] < 27) {
                    this.spriteAnimator.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                            this.lastCell[1] * 3 + 1, this.lastFrames[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
                } else {
                    this.spriteAnimator.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                            this.lastCell[1] * 3 + 2, this.lastFrames[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
                }
            } else if (this.actors[26][0].attributes[1] < 20) {
                this.spriteAnimator.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                        (this.lastCell[1] + 1) * 3 + 0, this.lastFrames[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
            } else if (this.actors[26][0].attributes[1] < 27) {
                this.spriteAnimator.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                        (this.lastCell[1] + 1) * 3 + 1, this.lastFrames[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
            } else {
                this.spriteAnimator.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                        (this.lastCell[1] + 1) * 3 + 2, this.lastFrames[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
            }
        }

        // Cursors whose state[1] is 1 are skipped. This pass writes to cursors as it draws: index
        // is reset and scriptRow is overwritten.
        for (i = 0; i < this.animators.length; ++i) {
            if (this.animators[i].state[1] != 1) {
                if (this.animators[i].index == -1) {
                    this.animators[i].index = 0;
                }

                // scriptRow receives the script row for the current step and is then used only as
                // a row index into scripts.
                this.animators[i].scriptRow = this.animators[i].sequences[this.animators[i].state[0]][this.animators[i].index];
                // With state[2] at 0, kind-0 parts are drawn flipped at state[3] + state[5] -
                // offset - table width, and kind-2 parts plain at state[3] + state[5] - offset.
                // With state[3] 100, state[5] 30, offset 4 and width 10 these are 116 and 126.
                if (this.animators[i].state[2] == 0) {
                    // Parts of any kind other than 0 or 2 are not drawn.
                    for (j = 0; j < this.animators[i].scripts[this.animators[i].scriptRow].length; ++j) {
                        if (this.animators[i].scripts[this.animators[i].scriptRow][j][1] == 0) {
                            this.animators[i].game.drawImageAt(this.animators[i].frames[this.animators[i].scripts[this.animators[i].scriptRow][j][0]], this.animators[i].state[3] + (this.animators[i].state[5] - this.animators[i].scripts[this.animators[i].scriptRow][j][2] - this.animators[i].table[this.animators[i].scripts[this.animators[i].scriptRow][j][0]][3]) - this.animators[i].motion.cameraX, this.animators[i].state[4] + this.animators[i].scripts[this.animators[i].scriptRow][j][3] - this.animators[i].motion.cameraY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL, 0, 0);
                        } else if (this.animators[i].scripts[this.animators[i].scriptRow][j][1] == 2) {
                            this.animators[i].game.drawImageAt(this.animators[i].frames[this.animators[i].scripts[this.animators[i].scriptRow][j][0]], this.animators[i].state[3] + (this.animators[i].state[5] - this.animators[i].scripts[this.animators[i].scriptRow][j][2]) - this.animators[i].motion.cameraX, this.animators[i].state[4] + this.animators[i].scripts[this.animators[i].scriptRow][j][3] - this.animators[i].motion.cameraY, 0, 0, 0, 0);
                        }
                    }
                } else if (this.animators[i].state[2] == 1) {
                    for (j = 0; j < this.animators[i].scripts[this.animators[i].scriptRow].length; ++j) {
                        if (this.animators[i].scripts[this.animators[i].scriptRow][j][1] == 0) {
                            // With state[2] at 1, kind 0 is drawn plain at state[3] plus the part
                            // offset. Kind 2 instead subtracts the table width and passes
                            // DirectGraphics.FLIP_HORIZONTAL.
                            this.animators[i].game.drawImage(this.animators[i].frames[this.animators[i].scripts[this.animators[i].scriptRow][j][0]], this.animators[i].state[3] + this.animators[i].scripts[this.animators[i].scriptRow][j][2] - this.animators[i].motion.cameraX, this.animators[i].state[4] + this.animators[i].scripts[this.animators[i].scriptRow][j][3] - this.animators[i].motion.cameraY, Graphics.TOP | Graphics.LEFT, 0, 0);
                        } else if (this.animators[i].scripts[this.animators[i].scriptRow][j][1] == 2) {
                            this.animators[i].game.drawImageAt(this.animators[i].frames[this.animators[i].scripts[this.animators[i].scriptRow][j][0]], this.animators[i].state[3] - this.animators[i].table[this.animators[i].scripts[this.animators[i].scriptRow][j][0]][3] + this.animators[i].scripts[this.animators[i].scriptRow][j][2] - this.animators[i].motion.cameraX, this.animators[i].state[4] + this.animators[i].scripts[this.animators[i].scriptRow][j][3] - this.animators[i].motion.cameraY, 0, DirectGraphics.FLIP_HORIZONTAL, 0, 0);
                        }
                    }
                }
            }
        }
    }
}
