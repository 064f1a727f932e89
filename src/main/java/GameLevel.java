import java.util.Random;

import javax.microedition.lcdui.Image;

/*====================================================
Class: GameLevel  用于实现关卡场景部分的功能 包括
关卡数据的加载和对象的生成
=====================================================
 */
public final class GameLevel {
    private int tm=0;
    GameCanvas game;    //关联类GameCanvas
    Image[] baseImages;
    Image[] images;
    Image[][] tileImages;
    private int stepCount=0;
    private boolean[] keys = { false, false };
    private int[] slotValues = new int[25];
    PlayerSprite[][] actors;
    private Settings settings;
    StageDirector behavior;
    Hero input;
    PlayerMotion camera;
    private Random random;
    private SpriteAnimator audio;
    private int[] cellX = new int[25], cellY = new int[25], cellState = new int[20];
    private int loadCount=0;
    private int lowCount=0;
    private int highCount=0;
    int activeCount=0;
    int phase=0;
    int promptFlag;
    private boolean messageShown;
    short[] indexBuffer;
    private int dataPos, focusRow;
    private boolean dirty;
    private int delay;
    boolean hasKey=false;
    int extraState=0;
    int[] pendingTypes={68};
    int[] typeOrder={0, 69, 66, 73, 74, 11, 29, 2, 4, 5, 6, 8, 67, 9, 12, 13, 15, 16, 17, 19, 20, 21, 18, 22, 23, 24,
            7,28,30, 31, 32, 35, 37, 38, 39, 42, 43, 44, 45,46, 47, 48, 49, 50, 51, 52, 10, 53, 54, 55, 56, 57, 58,
            60, 62, 59, 63, 64, 65, 70, 71, 72, 75, 76, 77, 78, 79, 80, 81, 33, 34, 36, 40, 41, 25, 26, 0, 1, 3, 27,
            14, 61};
    int[][] hitboxOffsets;
    SequenceCursor[] animators;
    SpriteCache effects;
    EffectData effectData;
    int pendingIndex = 0;
    int actionLock = 0;
    int eraseCheckIndex = 0;
    boolean loaded;
    private int[] animFrames = { 1, 1, 1 };
    int[][] comboTable;
    int[][] animIndex;
    int[][] frameTicks;
    int[][] enemyLayout;
    int[][] itemLayout;
    int[][] altFrames;
    private int[] lastKeys = { 0, 0 };
    int[] lastCell = { -1, -1 };
    int[][] levelData;

    public GameLevel(GameCanvas game, PlayerMotion camera, Hero input) {
        this.game = game;
        this.camera = camera;
        this.input = input;
        this.settings = new Settings();
        effects = new SpriteCache(settings);
        effectData = new EffectData(settings);
        random = new Random();
    }

    // 每个事件: {类型, 状态, x, y, 参数}; counts 记录每种类型已放置的对象数
    private void applyEvents(int[][] events) {
        // counts is indexed by event type, so every event type must be below levelData.length.
        // actors[type] must also hold at least as many actors as there are events of that type.
        int[] counts = new int[levelData.length];
        for (int i = 0; i < events.length; i++) {
            // Any nonzero state is reduced to 1, so attributes[2] only ever receives 0 or 1 from
            // an event.
            if (events[i][1] != 0) {
                events[i][1] = 1;
            }
            // Type 0 is the hero. It always ends up with attributes[2] = 1, whatever state the
            // event gives.
            if (events[i][0] != 0) {
                actors[events[i][0]][counts[events[i][0]]].attributes[2] = events[i][1];
                actors[events[i][0]][counts[events[i][0]]].setPosition(events[i][2], events[i][3],
                        true);
                // attributes[46] keeps the unscaled attributes[3] before the stage scaling below
                // changes it.
                actors[events[i][0]][counts[events[i][0]]].attributes[46] = actors[events[i][0]][counts[events[i][0]]].attributes[3];
                // Types 2 to 14 get attributes[3] scaled by stage once saveData[1] exceeds 5. The
                // product is taken before halving, so with stageId 12 and attributes[3] = 100 it
                // adds 100*2/2 = 100, giving 200. Stages below 5 add nothing. attributes[7] is
                // then set to the scaled value.
                if (events[i][0] > 1 && events[i][0] < 15 && game.saveData[1] > 5) {
                    actors[events[i][0]][counts[events[i][0]]].attributes[3] +=
                            actors[events[i][0]][counts[events[i][0]]].attributes[3]
                                    * (game.stageId / 5) / 2;
                    actors[events[i][0]][counts[events[i][0]]].attributes[7] =
                            actors[events[i][0]][counts[events[i][0]]].attributes[3];
                }
            } else {
                actors[0][0].attributes[2] = 1;
                actors[0][0].setPosition(events[i][2], events[i][3], true);
                // Only on stage 0 with frameCounter 0 is the hero put at x = 330 and the dialog
                // hidden.
                if (game.stageId == 0 && game.frameCounter == 0) {
                    actors[0][0].attributes[8] = 330;
                    actors[0][0].attributes[47] = 330;
                    actors[0][0].anchorX = 330;
                    game.dialog.shown = false;
                }
                // attributes 41, 42 and 43 are raised to 1 only when 0. Nonzero values already on
                // the hero are kept.
                if (actors[0][0].attributes[41] == 0) {
                    actors[0][0].attributes[41] = 1;
                }
                if (actors[0][0].attributes[42] == 0) {
                    actors[0][0].attributes[42] = 1;
                }
                actors[0][0].attributes[1] = 0;
                actors[0][0].attributes[31] = 0;
                actors[0][0].attributes[27] = 0;
                if (actors[0][0].attributes[43] == 0) {
                    actors[0][0].attributes[43] = 1;
                }
                actors[0][0].invincible = true;
                actors[0][0].gliding = false;
                actors[1][0].invincible = true;
                // Types 25 and 26 are placed 10 right of and 50 above the hero. This reads anchorX
                // and anchorY, so it must follow the hero's setPosition call.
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
            switch (events[i][0]) {
                case 2:
                    // On stage 0 this type starts with attributes[1] = 14 and facing 0 instead of
                    // taking the facing from param. Cases 8, 12 and 14 follow the same rule.
                    if (game.stageId != 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = 0;
                        actors[events[i][0]][counts[events[i][0]]].wasAirborne = true;
                    }
                    // The param packs several fields in decimal: %2 goes to attributes[6], /10%100
                    // to attributes[13], and /1000 to attributes[35]. For 12341 these give 1, 34
                    // and 12. The hundreds digit is shared by attributes[13] and attributes[35].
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
                    if (game.stageId != 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = 0;
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].wasAirborne = true;
                    }
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 9:
                    actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    // The type-67 actor at the same index copies state and position from the
                    // type-9 actor. It must run after that actor's setPosition above.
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
                    if (game.stageId != 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = 0;
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].wasAirborne = true;
                    }
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 14:
                    if (game.stageId != 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = 0;
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].wasAirborne = true;
                    }
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 15:
                    if (game.stageId != 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[6] = 0;
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].wasAirborne = true;
                    }
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    break;
                case 17:
                    actors[events[i][0]][counts[events[i][0]]].attributes[6] = events[i][4] % 2;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[35] = events[i][4] / 1000;
                    actors[46][counts[events[i][0]]].setPosition(events[i][2], events[i][3], true);
                    break;
                case 18:
                    actors[events[i][0]][counts[events[i][0]]].attributes[24] = events[i][4] % 10;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    // param%10 goes to attributes[24]. Zero selects attributes[1] = 7; any other
                    // digit selects 16.
                    if (actors[events[i][0]][counts[events[i][0]]].attributes[24] == 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 7;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 16;
                    }
                    break;
                case 22:
                    actors[events[i][0]][counts[events[i][0]]].facingRight = false;
                    // On stage 25 these types also set the first type-10 actor to attributes[1] =
                    // 14.
                    if (game.stageId == 25) {
                        actors[10][0].attributes[1] = 14;
                    }
                    break;
                case 24:
                    actors[events[i][0]][counts[events[i][0]]].facingRight = false;
                    if (game.stageId == 25) {
                        actors[10][0].attributes[1] = 14;
                    }
                    break;
                case 27:
                    // param 1 forces attributes[2] on regardless of state. Params 2 and 3 map to
                    // attributes[1] values 1 and 2. Other values change nothing.
                    if (events[i][4] == 1) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[2] = 1;
                    } else if (events[i][4] >= 2 && events[i][4] <= 3) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = events[i][4] - 1;
                    }
                    break;
                case 30:
                    // For param 2345: attributes[25] = 2, attributes[13] = 34, and attributes[24]
                    // = 5.
                    actors[events[i][0]][counts[events[i][0]]].attributes[25] = events[i][4] / 1000;
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] / 10 % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[24] = events[i][4] % 10;
                    break;
                case 31:
                    actors[events[i][0]][counts[events[i][0]]].attributes[1] = 0;
                    break;
                case 43:
                    // The type-57 actor at the same index sits 5 below the type-43 actor. It reads
                    // the position already set for that actor.
                    actors[57][counts[events[i][0]]].setPosition(
                            actors[43][counts[events[i][0]]].attributes[8],
                            actors[43][counts[events[i][0]]].attributes[9] + 5, true);
                    break;
                case 45:
                    actors[events[i][0]][counts[events[i][0]]].attributes[24] = events[i][4];
                    break;
                case 48:
                    if (game.stageId == 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                    }
                    break;
                case 49:
                    // For param 35: attributes[25] = 5 and attributes[24] = 3.
                    actors[events[i][0]][counts[events[i][0]]].attributes[25] = events[i][4] % 10;
                    actors[events[i][0]][counts[events[i][0]]].attributes[24] = events[i][4] / 10;
                    break;
                case 50:
                    actors[events[i][0]][counts[events[i][0]]].attributes[25] = events[i][4];
                    actors[events[i][0]][counts[events[i][0]]].attributes[1] = events[i][4];
                    break;
                case 51:
                    // For param 523: attributes[13] = 23, attributes[25] = 5%4 = 1, and
                    // attributes[1] = attributes[39] = 523/400 = 1.
                    actors[events[i][0]][counts[events[i][0]]].attributes[13] = events[i][4] % 100;
                    actors[events[i][0]][counts[events[i][0]]].attributes[25] =
                            events[i][4] / 100 % 4;
                    actors[events[i][0]][counts[events[i][0]]].attributes[1] = events[i][4] / 400;
                    actors[events[i][0]][counts[events[i][0]]].attributes[39] = events[i][4] / 400;
                    actors[events[i][0]][counts[events[i][0]]].attributes[24] = 1;
                    break;
                case 55:
                    // attributes[25] gets the last decimal digit and attributes[13] the rest. For
                    // 47 these are 7 and 4.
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
                    // indexBuffer, with the multiples of 5 skipped. For stageId 7 this reads
                    // (7-1-1)*5 + count = 25 + count, so such a stage can hold at most 5 type-66
                    // objects. Stage 0 falls through to the last branch.
                    if (game.stageId % 5 != 0
                            && indexBuffer[(game.stageId - 1 - game.stageId / 5) * 5
                            + counts[events[i][0]]] == 1) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].wasAirborne = true;
                    } else if (game.stageId != 0 && game.stageId % 5 == 0) {
                        actors[events[i][0]][counts[events[i][0]]].attributes[1] = 14;
                        actors[events[i][0]][counts[events[i][0]]].wasAirborne = true;
                    } else {
                        actors[events[i][0]][counts[events[i][0]]].attributes[24] = events[i][4];
                        if (actors[events[i][0]][counts[events[i][0]]].attributes[24] != 0) {
                            actors[events[i][0]][counts[events[i][0]]].attributes[33] = 1;
                        }
                    }
                    break;
                case 68:
                    // A type-68 event also places the type-61 actor at the same index, with
                    // attributes[13] = param/10.
                    actors[61][counts[events[i][0]]].attributes[13] = events[i][4] / 10;
                    actors[61][counts[events[i][0]]].setPosition(events[i][2], events[i][3], true);
                    break;
            }
            // counts is bumped only after the switch, so every case above still addresses the
            // actor just placed. Companion types 67, 46, 57 and 61 reuse that same index, so they
            // need at least as many slots as their lead type.
            counts[events[i][0]]++;
        }
        // This runs after all events are placed. When type 22 is present, the first two type-18
        // actors are overridden, so actors[18] needs at least two entries.
        if (actors[22] != null) {
            actors[18][0].attributes[1] = 14;
            actors[18][0].attributes[24] = 4;
            actors[18][1].attributes[1] = 14;
            actors[18][1].attributes[24] = 4;
        }
        if (actors[23] != null) {
            // When type 23 is present, the first four type-37 actors get attributes[1] = 14, so
            // actors[37] needs at least four.
            for (int i = 0; i < 4; i++) {
                actors[37][i].attributes[1] = 14;
            }
        }
        if (actors[44] != null) {
            // Each type-44 actor owns four type-47 actors at indices i*4 to i*4+3. They copy its
            // position and take attributes[1] = 0 to 3, so actors[47] needs four times as many
            // entries as actors[44].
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
     * Errors are printed and swallowed, and the slot is left unchanged. Callers must allow for an
     * entry that was never filled.
     */
    private static void loadImage(Image[] images, byte[] bytes, int index) {
        try {
            images[index] = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This builds one sub-image per hitbox row for each type that has actors and no slices yet.
     * actors[i][0] acts as the template for the whole type.
     */
    private void sliceImages() {
        int i = 0;
        for (i = 0; i < tileImages.length; i++) {
            if (actors[i] != null && tileImages[i] == null) {
                tileImages[i] = new Image[actors[i][0].hitboxes.length];
                for (int f = 0; f < tileImages[i].length; f++) {
                    if (actors[i][0].attributes[0] >= 2 && actors[i][0].attributes[0] <= 6) {
                        // Types whose attributes[0] is 2 to 6 are cut from sheet images[2], type
                        // 51 from images[30], and all others from their own sheet images[i].
                        // Hitbox columns 1 to 4 give x, y, width and height within that sheet.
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
        // The source sheets are released once sliced, so this must run after all sheets are
        // loaded. Only tileImages keeps the pictures from here on.
        images = null;
    }

}
