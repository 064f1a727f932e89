import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Runs one frame of a stage. Actors are grouped in rows of `actors`, and each row's index decides
 * how it is culled, updated and respawned. Row 0 holds the player, always read as actors[0][0].
 */
public final class GameLevel {
    GameCanvas game;
    Image[] images;

    private int frameCounter = 0;

    private int[] itemCounts = new int[25];
    private int cursor = 0;

    /**
     * Indexed as [row][instance]. Rows are null when the stage has none of them, so every row
     * except 0 is null-checked before use.
     */
    PlayerSprite[][] actors;
    StageDirector behavior;

    PlayerMotion camera;

    private Random random;

    private int[] cellX = new int[25];
    private int[] cellY = new int[25];
    private int[] cellState = new int[20];
    int activeCount = 0;
    int phase = 0;
    int promptFlag;
    private boolean messageShown;
    private int dataPos;
    private int focusRow;
    private boolean dirty;

    private int delay;

    boolean hasKey = false;

    int drawCount = 0;

    /**
     * Per row: [1] left, [2] right, [3] top and [4] bottom margin added to the camera rectangle in
     * the visibility test.
     */
    int[][] hitboxOffsets;

    SequenceCursor[] animators;


    /**
     * Indexed by attributes[39] of row 51 actors, so that value must stay within 0..2.
     */
    private int[] animFrames = new int[]{1, 1, 1};

    /**
     * The order matters here. Timers and rules run first, then non-player actors move, then
     * culling, then the player, then the camera and events. Later steps read values that earlier
     * steps wrote in this same frame.
     */
    public final void updateFrame() {
        // Cleared every frame; only the row 66 case below sets it again.
        promptFlag = 0;
        // The delay counts down only in phase 1. The culling pass waits for it to reach zero
        // before it latches a focus actor.
        if (delay > 0 && phase == 1) {
            delay--;
        }



        // Assumes rows 0 and 25 + phase exist whenever activeCount is positive. Phase 0 reads row
        // 25 and phase 1 reads row 26.
        if (activeCount > 0) {
            if (actors[25 + phase][0].attributes[5] > 0 && game.stageId != 0) {
                actors[25 + phase][0].attributes[14]++;
                // attributes[5] drops by one each time attributes[14] reaches 3750 * (1 +
                // cache[6]). For example, cache[6] = 0 gives 3750 frames and cache[6] = 1 gives
                // 7500.
                if (actors[25 + phase][0].attributes[14] >= 3750 * (1 + actors[25 + phase][0].cache[6])) {
                    actors[25 + phase][0].attributes[5]--;
                    actors[25 + phase][0].attributes[14] = 0;
                }
            }
            // The cap is rebuilt every frame before the clamp below. For example, attributes[44] =
            // 2 gives 2 * 20 + 60 = 100, or 140 with the bonus.
            actors[0][0].attributes[7] = actors[0][0].attributes[44] * 20 + 60;
            if (actors[25 + phase][0].cache[5] == 1 && actors[25 + phase][0].attributes[5] > 0) {
                actors[0][0].attributes[7] += 40;
            }
            // Clamping after the cap is recomputed means that losing the +40 bonus cuts
            // attributes[3] down in the same frame.
            if (actors[0][0].attributes[3] > actors[0][0].attributes[7]) {
                actors[0][0].attributes[3] = actors[0][0].attributes[7];
            }
        }



        tickTimers();
        applyRules();

        // Only actors with facingRight set are ticked. Row 0 gets its counters here, but its state
        // machine and motion run later in the player block.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                for (int j = 0; j < actors[i].length; j++) {
                    if (actors[i][j].facingRight) {
                        actors[i][j].attributes[29]++;
                        actors[i][j].attributes[30]++;
                        // Once attributes[29] reaches the per-state limit
                        // paletteIndex[attributes[1]], it is pinned there. From then on
                        // attributes[28] grows by one on every frame.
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


        // attributes[30] was just incremented, so a value of 1 means this is the first frame in
        // state 30. Integer division: with attributes[7] = 300, the switch happens below 100.
        if (actors[20] != null && actors[20][0].attributes[1] == 30 && actors[20][0].attributes[30] == 1 && actors[20][0].attributes[3] < actors[20][0].attributes[7] / 3 && actors[20][0].attributes[24] == 1) {
            actors[20][0].attributes[1] = 29;
            actors[20][0].attributes[24] = 2;
            actors[20][0].attributes[30] = 0;
        }



        // `invincible` is the on-screen flag set by the culling pass further down. Here it still
        // holds last frame's result.
        if (actors[16] != null) {
            for (int i = 0; i < actors[16].length; i++) {
                if (actors[16][i].invincible) {
                    if (actors[16][i].attributes[24] == 1) {
                        if (actors[0][0].attributes[33] == 1) {
                            if (actors[16][i].attributes[1] == 9 && drawCount == 8) {
                                actors[16][i].attributes[1] = 10;
                                actors[16][i].attributes[30] = 0;
                            }
                            if (actors[16][i].attributes[1] == 10 && actors[16][i].attributes[31] == 9) {
                                actors[0][0].inAction = true;
                                actors[0][0].attributes[33] = 0;
                                actors[0][0].attributes[1] = 4;
                                // Launches the player from the actor's position, 10 px right and
                                // 50 px up, with an upward speed of -33.
                                actors[0][0].attributes[8] = 10 + actors[16][i].attributes[8];
                                actors[0][0].attributes[9] = actors[16][i].attributes[9] - 50;
                                actors[0][0].attributes[27] = -33;
                                actors[0][0].setAccelY(3);
                                actors[16][i].attributes[24] = 0;
                                actors[16][i].attributes[1] = 2;
                            } else if (actors[16][i].attributes[1] == 11 && actors[16][i].attributes[31] == 15) {
                                actors[0][0].attributes[33] = 0;
                                actors[0][0].attributes[1] = 12;
                                // (d + 1) % 2 flips a 0/1 direction. The new direction then picks
                                // the x offset: 0 gives +72 and 1 gives 72 - 110 = -38.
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


        if (actors[25] != null) {
            if (actors[25][0].attributes[25] == 1) {
                // Rows 25 and 26 follow the player, 50 px above, while their attributes[25] is 1.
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
            if (actors[0][0].gliding && actors[0][0].glideState == 30) {
                // glideDistance is used as the instance index into the row the player rides, so it
                // must be below that row's length.
                if (actors[30][actors[0][0].glideDistance].attributes[24] != 0) {
                    actors[30][actors[0][0].glideDistance].attributes[24] = 0;
                }
            }
        }



        if (actors[43] != null) {
            syncSpawnStates();
        }



        if (actors[45] != null) {
            if (actors[0][0].gliding && actors[0][0].glideState == 45) {
                if (actors[0][0].glideTime > 5) {
                    if (actors[45][actors[0][0].glideDistance].attributes[1] == 0 && actors[45][actors[0][0].glideDistance].attributes[30] > 10) {
                        // The new state is 7 + 2 * attributes[24]. For example, 0 gives 7 and 1
                        // gives 9.
                        actors[45][actors[0][0].glideDistance].attributes[1] = 7 + (actors[45][actors[0][0].glideDistance].attributes[24] << 1);
                        actors[45][actors[0][0].glideDistance].attributes[30] = 0;
                    }
                }
            }
        }


        if (actors[50] != null) {
            if (actors[0][0].gliding && actors[0][0].glideState == 50) {
                updateCaptureState();
            }
        }

        if (actors[63] != null) {
            if (actors[0][0].gliding && actors[0][0].glideState == 63) {
                actors[63][actors[0][0].glideDistance].attributes[1] = 17;
                actors[63][actors[0][0].glideDistance].attributes[30] = 0;
            }
        }
        if (actors[65] != null) {
            if (actors[0][0].gliding && actors[0][0].glideState == 65) {
                if (actors[65][actors[0][0].glideDistance].attributes[1] == 0) {
                    actors[65][actors[0][0].glideDistance].attributes[1] = 7;
                    actors[65][actors[0][0].glideDistance].attributes[30] = 0;
                    actors[65][actors[0][0].glideDistance].attributes[6] = 1;
                }
            }
        }

        if (actors[59] != null) {
            for (int i = 0; i < actors[59].length; i++) {
                if (actors[59][i].attributes[1] == 2) {
                    // Rows 59 and 60 are paired by instance index, so row 60 must exist with at
                    // least as many entries as row 59.
                    if (actors[60][i].attributes[1] == 14) {
                        actors[60][i].attributes[1] = 0;
                        // Resets the paired row 60 actor to 2 px right of and 125 px above its row
                        // 59 partner.
                        actors[60][i].attributes[8] = actors[59][i].attributes[8] + 2;
                        actors[60][i].attributes[9] = actors[59][i].attributes[9] - 125;
                    }

                }
            }
        }
        // Starts at 1 because the player is never culled.
        for (int i = 1; i < actors.length; i++) {
            if (actors[i] != null) {
                for (int j = 0; j < actors[i].length; j++) {
                    // Actors inside the camera view, widened by per-type margins, are active
                    if (actors[i][j].attributes[8] + actors[i][j].attributes[10] > camera.posX - hitboxOffsets[i][1] && actors[i][j].attributes[8] < camera.posX + camera.width + hitboxOffsets[i][2] && actors[i][j].attributes[9] > camera.posY - hitboxOffsets[i][3] && actors[i][j].attributes[9] - actors[i][j].attributes[11] < camera.posY + camera.height + hitboxOffsets[i][4]) {
                        actors[i][j].invincible = true;
                        // The first qualifying on-screen actor latches focusRow/dataPos and puts
                        // actors[26][0] into state 19. Nothing in this method clears `dirty`, so
                        // within this method the latch happens once. Row 26 must exist by then.
                        if (!dirty) {
                            if (delay == 0 && phase == 1) {
                                if (i == 2 || i == 4 || i == 5 || i == 6 || i == 8 || i == 14 || i == 19) {
                                    if (actors[i][j].attributes[1] != 14) {
                                        dirty = true;
                                        dataPos = j;
                                        focusRow = i;
                                        actors[26][0].attributes[1] = 19;
                                    }
                                }
                            }

                        }

                        actors[i][j].facingRight = true;
                    } else {
                        actors[i][j].invincible = false;
                        // Off-screen handling depends on the row. Some rows are put into state 14,
                        // some stop updating (facingRight = false), and some stop only in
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
                                // Rows in states 12..14, or with a positive attributes[27], keep
                                // updating while off screen so that they can finish.
                                if (!(actors[i][j].attributes[1] >= 12 && actors[i][j].attributes[1] <= 14 || actors[i][j].attributes[27] > 0)) {
                                    actors[i][j].facingRight = false;
                                }
                                break;
                            case 7:
                            case 51:
                                if (actors[i][j].attributes[1] <= 4) {
                                    actors[i][j].facingRight = false;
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
                                actors[i][j].facingRight = false;
                                break;
                            case 17:
                                if (actors[i][j].attributes[1] == 18) {
                                    actors[i][j].facingRight = false;
                                }
                                break;
                            case 18:
                                // Unless attributes[24] is 4, row 18 drops into state 18 once it
                                // is behind the player or in states 9..14. It keeps updating until
                                // it is more than two screen widths (width << 1) past the camera's
                                // left edge.
                                if (actors[i][j].attributes[24] != 4) {
                                    if (actors[i][j].attributes[8] < actors[0][0].attributes[8] || (actors[i][j].attributes[1] > 8 && actors[i][j].attributes[1] < 15)) {
                                        if (actors[i][j].attributes[1] != 18) {
                                            actors[i][j].attributes[1] = 18;
                                            actors[i][j].attributes[30] = 0;
                                        }
                                    }
                                    if (actors[i][j].attributes[8] > camera.posX + (camera.width << 1)) {
                                        actors[i][j].facingRight = false;
                                    } else {
                                        actors[i][j].facingRight = true;
                                    }
                                } else {
                                    actors[i][j].facingRight = true;
                                }
                                break;
                            case 32:
                            case 40:
                            case 53:
                            case 28:
                            case 36:
                                // A moving actor of these rows goes to state 14 once the player is
                                // behind it. Direction 0 means the actor is left of the player,
                                // and direction 1 means it is right of the player.
                                if (actors[i][j].attributes[26] != 0) {
                                    if ((actors[i][j].attributes[2] == 0 && actors[i][j].attributes[8] < actors[0][0].attributes[8]) || (actors[i][j].attributes[2] == 1 && actors[i][j].attributes[8] > actors[0][0].attributes[8])) {
                                        actors[i][j].attributes[1] = 14;
                                    }
                                }
                                break;
                            case 33:
                            case 39:
                            case 34:
                                // These rows go to state 14 when they are off screen below the
                                // player.
                                if (actors[i][j].attributes[9] > actors[0][0].attributes[9]) {
                                    actors[i][j].attributes[1] = 14;
                                }
                                break;
                            case 64:
                            case 49:
                            case 68:
                            case 58:
                            case 63:
                                if (actors[i][j].attributes[1] == 0) {
                                    actors[i][j].facingRight = false;
                                }
                                break;
                        }
                    }


                    // Reached by visible actors and by off-screen actors that the switch above
                    // left active. Rows 27, 41 and 73, and any actor in state 14, skip the
                    // opponent update.
                    if (actors[i][j].facingRight) {
                        if (i == 51 && actors[i][j].attributes[24] != 0) {
                            // Row 51 refreshes attributes[24] from animFrames only while it is
                            // already non-zero.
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
                                                actors[i][j].opponent.setAction(-1, 0);
                                                break;
                                            case 3:
                                                actors[i][j].opponent.setAction(69, 0);
                                                break;
                                            case 11:
                                                // While the player holds the key, a row 11 actor
                                                // with attributes[24] = 0 is set to 1 before its
                                                // opponent update.
                                                if (hasKey) {
                                                    if (actors[i][j].attributes[24] == 0) {
                                                        actors[i][j].attributes[24] = 1;
                                                    }
                                                }
                                                actors[i][j].opponent.setAction(-1, 0);
                                                break;
                                            case 66:
                                                actors[i][j].opponent.setAction(-1, 0);
                                                // Row 66 asking to move to action 1 from a state
                                                // below 2 needs actors[25][0].cache[0] == 1. If that
                                                // is set, the request becomes action 2. Otherwise
                                                // promptFlag is raised and the action stays 1.
                                                if (actors[i][j].opponent.nextAction == 1) {
                                                    if (actors[i][j].attributes[1] < 2) {
                                                        if (activeCount > 0) {
                                                            if (actors[25][0].cache[0] == 1) {
                                                                actors[i][j].opponent.nextAction = 2;
                                                                // This break leaves the switch before the prompt
                                                                // code, but the actionDone check below still runs.
                                                                break;
                                                            } else {
                                                                promptFlag = 1;
                                                            }
                                                        } else {
                                                            promptFlag = 1;
                                                        }
                                                        // Show the locked-chest hint only once
                                                        if (!messageShown) {
                                                            // The dialog fields are set together; game.mode = 3
                                                            // is what brings the dialog up.
                                                            game.mode = 3;
                                                            game.dialog.kind = 14;
                                                            game.dialog.x = 15;
                                                            game.dialog.y = 8;
                                                            game.dialog.text = "\u5f00\u542f\u5b9d\u7bb1\u9700\u8981\u8d2d\u4e70\u5f00\u9501\u6280\u80fd \u3002";
                                                            messageShown = true;
                                                        }
                                                        break;
                                                    }
                                                }
                                                break;
                                            default:
                                                actors[i][j].opponent.setAction(0, 0);
                                                break;
                                        }
                                        // A finished opponent action becomes the actor's new
                                        // state. The flag is cleared so that the same action is
                                        // applied only once.
                                        if (actors[i][j].opponent.actionDone) {
                                            actors[i][j].attributes[1] = actors[i][j].opponent.nextAction;
                                            actors[i][j].opponent.actionDone = false;
                                        } else {
                                            // Rows 37, 38 and 58 play their animation only in
                                            // state 5. Row 1 only forces frame 5 in state 20.
                                            if (i != 37 && i != 38 && i != 58) {
                                                if (i != 1) {
                                                    // Rows 2..7 and 14 play track 3 for this instance.
                                                    // In states 12..14, and for row 5 in state 1, they
                                                    // take one extra step per frame.
                                                    if (i >= 2 && i <= 7 || i == 14) {
                                                        actors[i][j].opponent.play(3, j);
                                                        if (actors[i][j].attributes[1] >= 12 && actors[i][j].attributes[1] <= 14) {
                                                            actors[i][j].opponent.step();
                                                        }

                                                        if (i == 5 && actors[i][j].attributes[1] == 1) {
                                                            actors[i][j].opponent.step();
                                                        }

                                                    } else if (i >= 20 && i <= 24) {
                                                        actors[i][j].opponent.step();
                                                    } else {
                                                        if (i == 31) {
                                                            actors[i][j].opponent.setFrame(4);
                                                        }
                                                    }
                                                } else {
                                                    if (actors[1] != null) {
                                                        if (actors[1][0].attributes[1] == 20) {
                                                            actors[1][0].opponent.setFrame(5);
                                                        }
                                                    }
                                                }

                                            } else {
                                                if (actors[i][j].attributes[1] == 5) {
                                                    actors[i][j].opponent.play(3, j);
                                                }
                                            }
                                        }
                                        // Records this frame's position as the previous position.
                                        // Only actors that reached the opponent update get it.
                                        actors[i][j].attributes[47] = actors[i][j].attributes[8];
                                        actors[i][j].attributes[48] = actors[i][j].attributes[9];
                                    }

                                }


                            }
                        }

                    }

                    // State 14 actors in the listed rows count up in attributes[44], capped at
                    // 500. Every row listed except 65 is 24 or below, so those rows must wait more
                    // than 400 frames. Row 65 respawns as soon as its anchor is off screen.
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
                                        // Respawns only when the anchor point is at least 20 px
                                        // outside the view, so that the actor does not pop in on
                                        // screen.
                                        if (actors[i][j].anchorX > camera.posX + camera.width + 20 || actors[i][j].anchorX + actors[i][j].attributes[10] < camera.posX - 20) {
                                            // A respawn resets the state, the airborne flag, the
                                            // position to the anchor, health to the cap and the
                                            // counter.
                                            actors[i][j].attributes[1] = 0;
                                            actors[i][j].wasAirborne = false;
                                            actors[i][j].attributes[8] = actors[i][j].anchorX;
                                            actors[i][j].attributes[9] = actors[i][j].anchorY;
                                            actors[i][j].attributes[3] = actors[i][j].attributes[7];
                                            actors[i][j].attributes[44] = 0;
                                            if (i == 5) {
                                                // Row 5 carries a partner in row 35 at the same
                                                // index. The partner is rebuilt beside it: x - 5 for
                                                // direction 0, x + 18 for direction 1 (-5 + 23).
                                                actors[5][j].attributes[24] = 0;
                                                actors[35][j].attributes[1] = 0;
                                                actors[35][j].attributes[3] = actors[35][j].attributes[7];
                                                actors[35][j].attributes[2] = actors[5][j].attributes[2];
                                                actors[35][j].attributes[8] = actors[5][j].attributes[8] - 5 + actors[5][j].attributes[2] * 23;
                                                actors[35][j].attributes[9] = actors[5][j].attributes[9];
                                            } else {
                                                // Rows 15 and 17 restart in state 18 and row 19
                                                // restarts in state 1 instead of 0.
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
                                // Row 43 is paired with row 57 by index. Both are reset only once
                                // the partner is off screen to the right of the view.
                                if (!actors[57][j].invincible && actors[57][j].attributes[8] > camera.posX + camera.width) {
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

        if (actors[0] != null) {
            // A frozen player still steps and moves horizontally, but skips vertical motion,
            // riding, stage checks and events.
            if (actors[0][0].frozen) {
                actors[0][0].step();
                actors[0][0].applyHorizontalMotion();
                if (actors[0][0].attributes[33] == 0) {
                    drawCount = 0;
                }
            }
        }


        // While riding (gliding), the platform is actors[glideState][glideDistance]. If the
        // platform is in state 14 or 18, the player is dropped unless hasKey is set.
        if (actors[0] != null && !actors[0][0].frozen) {
            if (actors[0][0].gliding) {
                if (actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[1] != 14 && actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[1] != 18) {
                    // Rows 27, 56, 59 and 64 pass their attributes[27] on as vertical drift. All
                    // other rows except 47 snap the player's y to the platform's y plus its
                    // current box offset.
                    if (actors[0][0].glideState != 47) {
                        if (actors[0][0].glideState != 27) {
                            if (actors[0][0].glideState != 56) {
                                if (actors[0][0].glideState != 59) {
                                    if (actors[0][0].glideState != 64) {
                                        actors[0][0].attributes[9] = actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[9] + (actors[actors[0][0].glideState][actors[0][0].glideDistance].boxTable[actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[31]][1][1]);
                                        actors[0][0].glideDrift = 0;
                                    } else {
                                        actors[0][0].glideDrift = actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[27];
                                    }
                                } else {
                                    actors[0][0].glideDrift = actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[27];
                                }
                            } else {
                                actors[0][0].glideDrift = actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[27];
                            }
                        } else {
                            actors[0][0].glideDrift = actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[27];
                        }
                        // The carry speed is the platform's attributes[26]. Its sign flips when
                        // the player faces the other way.
                        if (actors[0][0].attributes[2] == actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[2]) {
                            actors[0][0].walkSpeed = actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[26];
                        } else {
                            actors[0][0].walkSpeed = -actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[26];
                        }
                    } else {
                        // Row 47 carries the player by the change in box x offset between frames
                        // 34 and 31. The platform x terms cancel. For example, offsets 4 and 10
                        // move the player +6.
                        actors[0][0].attributes[9] = actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[9] + (actors[actors[0][0].glideState][actors[0][0].glideDistance].boxTable[actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[31]][1][1]);
                        actors[0][0].walkSpeed = 0;
                        actors[0][0].glideDrift = 0;
                        if (actors[0][0].glideTime != 0) {
                            actors[0][0].attributes[8] = actors[0][0].attributes[8] - (actors[actors[0][0].glideState][actors[0][0].glideDistance].boxTable[actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[34]][1][0]) - (actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[8]) + (actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[8] + actors[actors[0][0].glideState][actors[0][0].glideDistance].boxTable[actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[31]][1][0]);
                        }

                    }
                } else {
                    if (!hasKey) {
                        actors[0][0].gliding = false;
                        actors[0][0].glideTime = 0;
                    }
                }
            }


            if (actors[0][0].attributes[33] == 0) {
                drawCount = 0;
            }
            // Each blocking check runs between the motion steps: row 27 before horizontal motion
            // and row 38 before vertical motion. Zeroing attributes[26] there cancels the movement
            // that follows.
            actors[0][0].step();

            if (actors[27] != null) {
                for (int i = 0; i < actors[27].length; i++) {
                    if (actors[27][i].invincible && actors[27][i].attributes[1] != 0 && actors[0][0].collideWith(actors[27][i], actors[0][0].attributes[2])) {
                        actors[0][0].attributes[26] = 0;
                        break;
                    }
                }
            }
            actors[0][0].applyHorizontalMotion();


            if (actors[38] != null) {
                for (int i = 0; i < actors[38].length; i++) {
                    if (actors[38][i].invincible && actors[0][0].collideWith(actors[38][i], actors[0][0].attributes[2])) {
                        actors[0][0].attributes[26] = 0;
                        break;
                    }
                }
            }
            actors[0][0].applyVerticalMotion();



            // Stage 13 always uses camera mode 2. Stage 18 keeps whatever mode is set, including
            // mode 3 from row 70.
            if (game.stageId == 13 || game.stageId == 18) {
                if (game.stageId == 13) {
                    game.camera.cameraMode = 2;
                }

                if (game.camera.cameraMode == 2) {
                    // Falling past y = 3168 + originX costs 20 health, but only while
                    // attributes[32] is zero. In this mode attributes[32] is set to 25 every such
                    // frame while health stays positive.
                    if (actors[0][0].attributes[9] >= 3168 + game.renderer.originX) {
                        game.camera.locked = false;

                        if (actors[0][0].attributes[32] == 0) {
                            actors[0][0].attributes[3] -= 20;
                        }
                        if (actors[0][0].attributes[3] > 0) {
                            actors[0][0].attributes[32] = 25;
                        }


                        // The player returns to the checkpoint in attributes[39]/[40]. Setting the
                        // previous-position fields too means no movement shows between the two
                        // spots. If attributes[27] is not positive, the player enters state 12
                        // instead.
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
                } else if (game.camera.cameraMode == 3) {
                    // Mode 3 keeps the player's top at or below the view top and stops upward
                    // motion there.
                    if (actors[0][0].attributes[9] <= game.camera.viewY + actors[0][0].attributes[11]) {
                        actors[0][0].attributes[9] = game.camera.viewY + actors[0][0].attributes[11];
                        actors[0][0].setAccelY(3);
                        actors[0][0].attributes[27] = 0;
                    }

                    // Falling 10 px past the view bottom costs 20 health once per attributes[32]
                    // window. It also returns the player to the checkpoint and re-centres both row
                    // 70 and the view on it.
                    if (actors[0][0].attributes[9] >= game.camera.viewY + game.camera.viewHeight + actors[0][0].attributes[11] + 10) {
                        game.camera.locked = false;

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
                        game.camera.viewY = actors[0][0].attributes[9] - 150;
                    }
                }
            } else if (game.stageId == 5 || game.stageId == 15 || game.stageId == 20) {

                // Stages 5, 15 and 20 clear at the left edge (x <= 15) once row 20 is in state 14.
                // They also clear at the right limit once row 21 or row 23 is in state 14.
                if (actors[0][0].attributes[8] <= 15) {
                    if (actors[20] != null && actors[20][0].attributes[1] == 14) {
                        // Stage cleared
                        game.nextStageId = 0;
                        game.mode = 5;

                        if (game.dialog.selectedItem != -1) {
                            if (game.playerData.flags[2] == 0) {
                                // Item codes 300..399 name a stage as code - 300, so 312 matches
                                // stage 12. Finishing that stage with the item selected sets
                                // flags[2] once.
                                if (game.dialog.itemTable[2][game.dialog.selectedItem][0] >= 300 && game.dialog.itemTable[2][game.dialog.selectedItem][0] < 400) {
                                    if (game.dialog.itemTable[2][game.dialog.selectedItem][0] - 300 == game.stageId) {
                                        game.playerData.flags[2] = 1;
                                    }
                                }
                            }
                        }

                        // Errors from opening the dialog or saving are only printed. transitioning
                        // is cleared in either case.
                        try {
                            game.dialog.open();
                            game.saveProgress();
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                        game.transitioning = false;
                    }
                }

                if (actors[0][0].attributes[8] >= game.camera.viewX + game.camera.viewWidth - 30) {
                    // Keeps the player at least 30 px inside the right edge of the view.
                    actors[0][0].attributes[8] = game.camera.viewX + game.camera.viewWidth - 30;
                    if (game.camera.viewX >= game.camera.limitX) {
                        if ((actors[21] != null && actors[21][0].attributes[1] == 14) || (actors[23] != null && actors[23][0].attributes[1] == 14)) {
                            // Stage cleared
                            game.nextStageId = 0;
                            game.mode = 5;

                            if (game.dialog.selectedItem != -1) {
                                if (game.playerData.flags[2] == 0) {
                                    if (game.dialog.itemTable[2][game.dialog.selectedItem][0] >= 300 && game.dialog.itemTable[2][game.dialog.selectedItem][0] < 400) {
                                        if (game.dialog.itemTable[2][game.dialog.selectedItem][0] - 300 == game.stageId) {
                                            game.playerData.flags[2] = 1;
                                        }
                                    }
                                }
                            }


                            try {
                                game.dialog.open();
                                game.saveProgress();
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                            game.transitioning = false;
                        }
                    }
                }
            } else {
                // With the key, the player rides actors[11][0]. In camera mode 1 that actor moves
                // 3 px per frame, and it is kept inside the view with margins of 2 px left, 35 px
                // right, 60 px top and 10 px bottom.
                if (hasKey) {
                    if ((game.stageId == 10 && actors[22][0].facingRight) || (game.stageId == 25 && actors[24][0].facingRight)) {
                        game.camera.cameraMode = 4;
                    }

                    if (game.camera.cameraMode == 1) {
                        actors[11][0].attributes[8] += 3;
                    }
                    if (actors[11][0].attributes[8] <= game.camera.viewX + 2) {
                        actors[11][0].attributes[8] = game.camera.viewX + 2;
                    }

                    if (actors[11][0].attributes[8] >= game.camera.viewX + game.camera.viewWidth - 35) {
                        actors[11][0].attributes[8] = game.camera.viewX + game.camera.viewWidth - 35;
                        if (game.camera.viewX >= game.camera.limitX) {
                            if (game.stageId == 9 || game.stageId == 24 || (game.stageId == 10 && actors[22][0].attributes[1] == 14) || (game.stageId == 25 && actors[24][0].attributes[1] == 14)) {
                                // Stage cleared
                                game.nextStageId = 0;
                                game.mode = 5;

                                // Unlocking skips stage 1 and multiples of 5, and only advances
                                // while unlockedStage <= stageId. For stage 7, unlockedStage
                                // becomes 8.
                                if (game.stageId > 1) {
                                    if (game.stageId % 5 != 0) {
                                        if (game.dialog.unlockedStage <= game.stageId) {

                                            // Clearing the stage just before a multiple of 5 (4,
                                            // 9, ...) unlocks the next stage only through a
                                            // matching unlockTable entry: [0] is the selected item
                                            // and [1] is the current unlocked stage.
                                            if ((game.stageId + 1) % 5 == 0) {
                                                if (game.dialog.selectedItem != -1) {
                                                    for (int i = 0; i < game.dialog.unlockTable.length; i++) {
                                                        if (game.dialog.selectedItem == game.dialog.unlockTable[i][0] && game.dialog.unlockedStage == game.dialog.unlockTable[i][1]) {
                                                            game.dialog.unlockedStage = game.dialog.unlockTable[i][1] + 1;
                                                            game.dialog.stateTimer = 25;
                                                        }
                                                    }
                                                }
                                            } else {
                                                game.dialog.unlockedStage = game.stageId + 1;
                                                game.dialog.stateTimer = 25;
                                            }
                                        }
                                    }
                                }

                                if (game.dialog.selectedItem != -1) {
                                    if (game.playerData.flags[2] == 0) {
                                        if (game.dialog.itemTable[2][game.dialog.selectedItem][0] >= 300 && game.dialog.itemTable[2][game.dialog.selectedItem][0] < 400) {
                                            if (game.dialog.itemTable[2][game.dialog.selectedItem][0] - 300 == game.stageId) {
                                                game.playerData.flags[2] = 1;
                                            }
                                        }
                                    }
                                }

                                try {
                                    game.dialog.open();
                                    game.saveProgress();
                                } catch (Exception error) {
                                    error.printStackTrace();
                                }
                                game.transitioning = false;
                            }
                        }

                    }

                    if (actors[11][0].attributes[9] <= game.camera.viewY + 60) {
                        actors[11][0].attributes[9] = game.camera.viewY + 60;

                    }
                    if (actors[11][0].attributes[9] >= game.camera.viewY + game.camera.viewHeight - 10) {
                        actors[11][0].attributes[9] = game.camera.viewY + game.camera.viewHeight - 10;
                    }

                    // Sets riding state on row 11 each frame. The player is held 10 px right of
                    // the actor and at its box height, and state 5 is turned into 0.
                    actors[0][0].gliding = true;
                    actors[0][0].glideState = 11;
                    actors[0][0].glideDistance = 0;
                    actors[0][0].attributes[8] = actors[11][0].attributes[8] + 10;
                    actors[0][0].attributes[9] = actors[11][0].attributes[9] + actors[11][0].boxTable[actors[11][0].attributes[31]][1][1];
                    if (actors[0][0].attributes[1] == 5) {
                        actors[0][0].attributes[1] = 0;
                    }
                }

            }


            // Stage behaviour runs after the player has moved, then the player's previous position
            // is recorded.
            behavior.updateUnitsByState();
            behavior.updateTransitions();
            actors[0][0].attributes[47] = actors[0][0].attributes[8];
            actors[0][0].attributes[48] = actors[0][0].attributes[9];


            // The camera treats the player as airborne when the player is not in an action or is
            // riding. Riding rows 57, 45, 65 and 27 count as grounded.
            if (!actors[0][0].inAction || actors[0][0].gliding) {
                camera.airborne = true;
                if (actors[0][0].gliding) {
                    if (actors[0][0].glideState == 57 || actors[0][0].glideState == 45 || actors[0][0].glideState == 65 || actors[0][0].glideState == 27) {
                        camera.airborne = false;
                    }
                }
            }


            updateState();
            // The dialog of kind 26 opens after 15 frames in state 14.
            if (actors[0][0].attributes[1] == 14) {
                if (actors[0][0].attributes[30] >= 15) {
                    game.dialog.state = 4;
                    game.mode = 3;
                    game.dialog.kind = 26;
                }
            }
        }




        // Row 70 forces camera mode 3 every frame and locks the camera while it is in state 5.
        if (actors[70] != null) {
            game.camera.cameraMode = 3;
            if (actors[70][0].attributes[1] == 5) {
                game.camera.locked = true;
            } else {
                game.camera.locked = false;
            }
        }



        // The player's animation advances only after all movement this frame.
        advanceAnimation(0, 0);
        updateActors();
        if (actors[0] != null) {
            if (!actors[0][0].frozen) {
                behavior.runEvents();
            }
        }

        for (int i = 0; i < animators.length; i++) {
            // Animators whose state[1] is 1 are held and do not advance.
            if (animators[i].state[1] != 1) {
                animators[i].advance();
            }
        }
    }

}
