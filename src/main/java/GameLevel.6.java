import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Per-frame logic for the actor layers of a stage.
 */
public final class GameLevel {
    GameCanvas game;
    private int levelCleared = 0;
    Hero input;
    PlayerMotion camera;
    // Actors grouped by layer; [0][0] is the player
    PlayerSprite[][] actors;
    private int[] itemCounts = new int[25];
    private int activeItemIndex = 0;
    private Random random;
    Image[] images;
    private SpriteAnimator audio;

    private int[] cellState = new int[20];
    int activeCount = 0;
    int phase = 0;

    private void updateActors() {
        if (actors[0] != null && actors[0][0].attributes[33] == 0) {
            switch (actors[0][0].attributes[1]) {
                case 6:
                    if (input.stageStates[game.stageId][3] == 0 && actors[0][0].onIce) {
                        // The player effects depend on the stage's stageStates[3] flag and the
                        // player state; the int arrays are passed unchanged to feedChannels.
                        feedChannels(new int[]{2, 0, 0, actors[0][0].attributes[8] + 32, actors[0][0].attributes[9], 12, 10, 1});
                    }
                    break;
                case 20:
                case 30:
                    if (input.stageStates[game.stageId][3] == 0 && actors[0][0].onIce) {
                        // Only on even values of attributes[30], so every other tick.
                        if (actors[0][0].attributes[30] % 2 == 0) {
                            // The x offset is mirrored by attributes[2]: +32 at 0 and -16 at 1.
                            feedChannels(new int[]{1, 0, actors[0][0].attributes[2], actors[0][0].attributes[8] + 32 - actors[0][0].attributes[2] * 48,
                                    actors[0][0].attributes[9], 12, 10, 1});
                        }
                    } else if (input.stageStates[game.stageId][3] == 2 && actors[0][0].onSpring && actors[0][0].attributes[30] % 2 == 1) {
                        feedChannels(new int[]{6, 0, actors[0][0].attributes[2], actors[0][0].attributes[8] + 38 - actors[0][0].attributes[2] * 60,
                                actors[0][0].attributes[9], 12, 10, 1});
                    }
                    break;
                case 21:
                    if (actors[0][0].attributes[29] == 0) {
                        feedChannels(new int[]{0, 0, 1, actors[0][0].attributes[8] + 10, actors[0][0].attributes[9] + 8, 12, 10, 1});
                    }
                    break;
            }
        }
        // Channel 0 advances only while a layer 25+phase actor exists and its attributes[5] has
        // run down to zero or below.
        if (activeCount > 0 && actors[25 + phase][0].attributes[5] <= 0) {
            audio.advanceAnimation(0);
        }
        audio.advanceAnimation(1);
        audio.advanceAnimation(2);
        // Keep the layer-35 actors in step with their layer-5 owners
        if (actors[5] != null) {
            for (int i = 0; i < actors[5].length; i++) {
                if (actors[5][i].attributes[24] == 0) {
                    // The layer-35 actor shares index i with its layer-5 owner, so layer 35 must
                    // hold at least as many actors as layer 5. Once it reaches state 12 or 14 it
                    // stops following, and the owner is flagged with attributes[24] = 1.
                    if (actors[35][i].attributes[1] != 14 && actors[35][i].attributes[1] != 12) {
                        actors[35][i].attributes[1] = 0;
                        if (actors[5][i].attributes[1] == 3 || actors[5][i].attributes[1] == 14) {
                            actors[35][i].attributes[1] = actors[5][i].attributes[1];
                        }
                        // An owner with no attributes[3] left forces state 14 regardless of the
                        // state copied above.
                        if (actors[5][i].attributes[3] <= 0) {
                            actors[35][i].attributes[1] = 14;
                        }
                        actors[35][i].attributes[2] = actors[5][i].attributes[2];
                        // Offset -5 when attributes[2] is 0, +18 when it is 1.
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
                if (actors[9][i].attributes[1] == 28) {
                    actors[67][i].attributes[1] = 0;
                    actors[67][i].attributes[31] = 0;
                } else if (actors[9][i].attributes[1] == 15 || actors[9][i].attributes[1] == 23) {
                    actors[67][i].attributes[1] = 14;
                } else {
                    actors[67][i].attributes[1] = 2;
                    actors[67][i].attributes[31] = actors[9][i].attributes[31];
                    // attributes[31] is only copied within 0..3; anything larger resets to 0.
                    if (actors[67][i].attributes[31] > 3) {
                        actors[67][i].attributes[31] = 0;
                    }
                }
                actors[67][i].attributes[2] = actors[9][i].attributes[2];
                // Offset -29 when attributes[2] is 0, +39 when it is 1; y sits 1 below the owner.
                actors[67][i].setPosition(actors[9][i].attributes[8] - 29 + actors[67][i].attributes[2] * 68, actors[9][i].attributes[9] + 1, false);
            }
        }
        if (actors[17] != null) {
            for (int i = 0; i < actors[17].length; i++) {
                if (actors[17][i].invincible) {
                    if (actors[17][i].attributes[1] == 7 && actors[17][i].attributes[30] == 0) {
                        actors[46][i].attributes[1] = 8;
                        actors[46][i].attributes[30] = 0;
                        actors[17][i].attributes[31] = 0;
                    } else if (actors[17][i].attributes[1] == 8 && actors[17][i].attributes[31] == 6) {
                        // Use the first free layer-40 actor
                        if (actors[40][0].attributes[1] == 14) {
                            actors[40][0].attributes[1] = 8;
                            actors[40][0].setPosition(actors[17][i].attributes[8] - 16, actors[17][i].attributes[9] - 21, false);
                            actors[40][0].attributes[30] = 0;
                        } else if (actors[40][1].attributes[1] == 14) {
                            actors[40][1].attributes[1] = 8;
                            actors[40][1].attributes[30] = 0;
                            actors[40][1].setPosition(actors[17][i].attributes[8] - 16, actors[17][i].attributes[9] - 21, false);
                        }
                    } else if (actors[17][i].attributes[1] == 14 && actors[17][i].attributes[34] >= 10 && actors[17][i].attributes[34] <= 11) {
                        actors[46][i].attributes[1] = 0;
                        actors[46][i].attributes[30] = 0;
                        actors[17][i].attributes[34] = 4;
                    } else if (actors[17][i].attributes[1] == 18) {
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
        // Both layer-18 actors start together, refilled from attributes[7], when layer 22 hits
        // state 8 at tick 4 while 18[0] is idle in state 14.
        if (actors[22] != null && actors[22][0].attributes[1] == 8 && actors[22][0].attributes[30] == 4 && actors[18][0].attributes[1] == 14) {
            actors[18][0].attributes[1] = 18;
            actors[18][1].attributes[1] = 18;
            actors[18][0].attributes[3] = actors[18][0].attributes[7];
            actors[18][1].attributes[3] = actors[18][1].attributes[7];
            actors[18][0].attributes[2] = actors[22][0].attributes[2];
            actors[18][1].attributes[2] = actors[22][0].attributes[2];
        }
        if (actors[23] != null) {
            // Integer halving: with attributes[7] = 7 the flag is set at attributes[3] of 2 or
            // less.
            if (actors[23][0].attributes[3] < actors[23][0].attributes[7] / 2) {
                actors[23][0].attributes[24] = 1;
            } else {
                actors[23][0].attributes[24] = 0;
            }
            if (actors[23][0].attributes[1] >= 8 && actors[23][0].attributes[1] <= 9 && actors[23][0].attributes[30] == 8) {
                // The pause and the message reset happen once, even though this block runs on
                // every matching tick.
                if (!camera.paused) {
                    camera.paused = true;
                    game.messageShown = false;
                }
                // Launch every free layer-37 actor
                for (int i = 0; i < actors[37].length; i++) {
                    if (actors[37][i].attributes[1] == 14) {
                        if (i == 0) {
                            actors[37][i].attributes[24] = 1;
                            if (game.mode == 7)
                            {
                                actors[37][i].attributes[8] = actors[0][0].attributes[8] + 10;
                            } else {
                                // For any non-negative draw, x falls in 112..175 here and in
                                // 48..207 for the other slots.
                                actors[37][i].attributes[8] = Math.abs(random.nextInt()) % 64 + 112;
                            }
                            actors[37][i].attributes[9] = game.camera.y - 2;
                        } else {
                            if (game.mode == 7) {
                                // In mode 7 the launches line up 50 apart, starting 120 left of
                                // the player.
                                actors[37][i].attributes[8] = actors[0][0].attributes[8] - 120 + i * 50;
                            } else {
                                actors[37][i].attributes[8] = Math.abs(random.nextInt()) % 160 + 48;
                            }
                            actors[37][i].attributes[9] = game.camera.y - 2;
                        }
                        actors[37][i].attributes[36] = Math.abs(random.nextInt()) % 8;
                        actors[37][i].attributes[1] = 8;
                    }
                }
            }
        }
        if (actors[68] != null) {
            for (int i = 0; i < actors[68].length; i++) {
                if (actors[68][i].attributes[1] == 8) {
                    if (actors[61][i].attributes[1] == 14) {
                        actors[61][i].attributes[1] = 16;
                        actors[61][i].attributes[31] = 0;
                        actors[61][i].attributes[30] = 0;
                    }
                } else if (actors[61][i].attributes[1] == 5) {
                    // The layer-61 actor returns to state 14 when it reaches its anchorY, and its
                    // layer-68 partner then moves to state 9.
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

    private void advanceAnimation(int layer, int index) {
        if (actors[layer] != null) {
            if (layer != 0 && actors[layer][index].attributes[1] == 14) {
                return;
            }

            // Off layer 0 an actor in state 14 is not animated, and an actor whose facingRight is
            // false is only animated in states 12 and 13.
            if (!actors[layer][index].facingRight && actors[layer][index].attributes[1] != 12 && actors[layer][index].attributes[1] != 13) {
                return;
            }
            // Restart the animation when the state or direction changed
            if (itemLayout[layer][index] != actors[layer][index].attributes[1] || altFrames[layer][index] != actors[layer][index].attributes[2]) {
                frameTicks[layer][index] = 0;
                enemyLayout[layer][index] = 0;
                actors[layer][index].attributes[28] = 0;
                actors[layer][index].attributes[29] = 0;
                itemLayout[layer][index] = actors[layer][index].attributes[1];
                altFrames[layer][index] = actors[layer][index].attributes[2];
            }
            animIndex[layer][index] = actors[layer][index].frameCounts[actors[layer][index].attributes[1]];
            // attributes[34] keeps the attributes[31] value from the previous call.
            actors[layer][index].attributes[34] = actors[layer][index].attributes[31];
            actors[layer][index].attributes[31] = actors[layer][index].spriteFrames[animIndex[layer][index]][enemyLayout[layer][index]][1];
            // Layers 25 and 26 record their current frame index in lastKeys[0] and lastKeys[1].
            if (layer >= 25 && layer <= 26) {
                lastKeys[layer - 25] = enemyLayout[layer][index];
            }
            // State 22 never counts ticks, so the current frame is held for as long as that state
            // lasts.
            if (actors[layer][index].attributes[1] != 22) {
                frameTicks[layer][index]++;
            }
            // Each frame entry holds its duration in ticks at [0] and a value at [1] that is
            // copied into attributes[31]. With durations {3, 2}, frame 0 lasts three calls, frame
            // 1 two, and then it wraps to frame 0.
            if (frameTicks[layer][index] >= actors[layer][index].spriteFrames[animIndex[layer][index]][enemyLayout[layer][index]][0]) {
                enemyLayout[layer][index]++;
                frameTicks[layer][index] = 0;
                if (enemyLayout[layer][index] >= actors[layer][index].spriteFrames[animIndex[layer][index]].length) {
                    enemyLayout[layer][index] = 0;
                }
            }
        }
    }

    /**
     * Checks whether the player touches the box of an actor in one of the layers listed in comboTable[3],
     * and if so snaps the player to it and records that actor.
     */
    private boolean findCollidingTarget(int layerIndex) {
        for (int i = 0; i < comboTable[3].length; i++) {
            if (actors[comboTable[3][i]] != null) {
                for (int j = 0; j < actors[comboTable[3][i]].length; j++) {
                    if (actors[comboTable[3][i]][j].invincible) {
                        if (comboTable[3][i] == 59) {
                            if (comboTable[3][i] == 59 && actors[comboTable[3][i]][j].attributes[1] == 0) {
                                continue;
                            }
                        }
                        PlayerSprite actor;
                        // The player cannot hit anything in state 14, and a target whose box row
                        // boxTable[attributes[31]][1] is all zero has no hitbox. The player's box
                        // is narrowed by 4 on each side and by 4 at the top.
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
                            // The player is snapped next to the box's right edge. A target whose
                            // attributes[0] is 59 uses an offset of 26 in place of 22.
                            actors[0][0].attributes[8] = actors[comboTable[3][i]][j].attributes[8]
                                    + actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][2]
                                    - 22 + actors[0][0].attributes[2] * 3;
                            if (actors[comboTable[3][i]][j].attributes[0] == 59) {
                                actors[0][0].attributes[8] = actors[comboTable[3][i]][j].attributes[8]
                                        + actors[comboTable[3][i]][j].boxTable[actors[comboTable[3][i]][j].attributes[31]][1][2]
                                        - 26 + actors[0][0].attributes[2] * 3;
                            }
                            actor = actors[0][0];
                            actor.velocityY = 0;
                            actors[0][0].onIce = false;
                            actors[0][0].onSpring = false;
                            actors[0][0].collisionTimer = 0;
                        } else {
                            continue;
                        }
                        if (collision) {
                            // On layer 8 the player only latches on while at least 10 above the
                            // target's y. Otherwise the search stops with false at this first hit,
                            // and later targets are not tried.
                            if (layerIndex != 8 || actors[0][0].attributes[9] <= actors[comboTable[3][i]][j].attributes[9] - 10) {
                                actors[0][0].gliding = true;
                                actors[0][0].glideDistance = j;
                                actors[0][0].glideState = comboTable[3][i];
                                // A layer-64 target still in state 0 is switched to state 16 when
                                // it is grabbed.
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

    private void updateCaptureState() {
        // On the first glide tick a target below state 4 moves to state 8 plus attributes[25].
        // attributes[25] must lie in 0..2, since animFrames has three entries.
        if (actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[1] < 4 && actors[0][0].glideTime == 1) {
            actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[1] = 8 + actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[25];
            animFrames[actors[actors[0][0].glideState][actors[0][0].glideDistance].attributes[25]] = 0;
        }
    }

    private void syncSpawnStates() {
        for (int i = 0; i < actors[43].length; i++) {
            if (actors[43][i].attributes[1] == 13 && actors[43][i].attributes[31] == 3) {
                // Layer 57 is indexed in parallel with layer 43, so it must be at least as long.
                actors[57][i].attributes[1] = 5;

            }

        }
    }

    private int[] lastKeys = new int[2];
    private  int[] animFrames = {1, 1, 1};
    int[][] comboTable;
    int[][] animIndex;
    int[][] frameTicks;
    int[][] enemyLayout;
    int[][] itemLayout;
    int[][] altFrames;

    private void placeActor(int layer, int index, int x, int y, int min, int max, int offset) {
        actors[39][index].setPosition(x, y, false);
        // attributes[26] is a randomInRange(min, max) value shifted by offset.
        actors[39][index].attributes[26] = actors[39][index].randomInRange(min, max);
        actors[39][index].attributes[26] += offset;
    }
}
