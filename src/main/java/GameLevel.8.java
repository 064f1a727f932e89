import javax.microedition.lcdui.Image;

public final class GameLevel {
    GameCanvas game;
    Image[][] tileImages;
    private int counter = 0;
    PlayerSprite[][] actors;
    PlayerMotion camera;
    private SpriteAnimator fonts;
    /**
     * activeBullets and activePlayerBullets together decide which of layers 25 and 26 are drawn.
     * activePlayerBullets also picks the slot used for overlays and animations.
     */
    int activeBullets = 0;
    int activePlayerBullets = 0;
    SequenceCursor[] levelCursors;
    private int[] lastKeys = new int[2];
    /**
     * Slot 0 pairs with layer 25 and slot 1 with layer 26. A value of -1 means no animation is
     * drawn for that slot.
     */
    int[] lastCell = {-1, -1};

    // Draws the actors of the given layers with their sprite parts, the status overlays
    // and the animated sequences onto the game canvas.
    public final void drawLayers(int[] layers) {
        // These counters are reused by the cursor loop at the end.
        int i, j, k;
        for (i = 0; i < layers.length; ++i) {
            // With activeBullets at 0, layers 25 and 26 are never drawn. Otherwise
            // activePlayerBullets picks which of the two is drawn: 0 allows 25 and 1 allows 26.
            // Any other value of activePlayerBullets fails every branch, so no layer is drawn at
            // all. Null layers are skipped.
            if (this.actors[layers[i]] != null && (this.activeBullets == 0 && layers[i] != 26 && layers[i] != 25
                    || this.activeBullets != 0 && (this.activePlayerBullets == 0 && layers[i] != 26 || this.activePlayerBullets == 1 && layers[i] != 25))) {
                for (j = 0; j < this.actors[layers[i]].length; ++j) {
                    if (this.actors[layers[i]][j].invincible) {
                        // The actor's current frame is animFrames[attributes[31]]. Each part row
                        // holds an image index into both tileImages[layer] and hitboxes, an x
                        // offset, a y offset and an orientation code.
                        for (k = 0; k < this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]].length; ++k) {
                            // A part is hidden when attributes[32] % 3 == 2, except on layers 31
                            // and 32. Code 14 in attributes[1] shows only on layer 0. Code 18
                            // shows only when its layer is the first entry of the argument,
                            // because the test uses i rather than the layer number. Nothing is
                            // drawn while attributes[33] is non-zero.
                            if ((layers[i] == 31 || layers[i] == 32 || this.actors[layers[i]][j].attributes[32] % 3 != 2)
                                    && (layers[i] == 0 || this.actors[layers[i]][j].attributes[1] != 14)
                                    && (this.actors[layers[i]][j].attributes[1] != 18 || i == 0 && this.actors[layers[i]][j].attributes[1] == 18)
                                    && this.actors[layers[i]][j].attributes[33] == 0) {
                                // This branch mirrors x. The part offset is measured back from the
                                // right edge of the actor's width attributes[10], less the image's
                                // hitbox width. Example: attributes[8]=100, attributes[10]=40,
                                // hitbox width 16, part offset 4, camera 30 gives 100 + (40 - 16 -
                                // 4) - 30 = 90. The y position is never mirrored. Actors with
                                // attributes[0] in 30..34 or equal to 55 always take the plain
                                // branch.
                                if (this.actors[layers[i]][j].attributes[2] != 0
                                        && (this.actors[layers[i]][j].attributes[0] < 30 || this.actors[layers[i]][j].attributes[0] > 34)
                                        && this.actors[layers[i]][j].attributes[0] != 55) {
                                    // Each mirrored code passes the transform that the plain
                                    // branch uses for the code 4 away: 0 and 4, 1 and 5, 2 and 6,
                                    // 3 and 7 swap. Odd codes read hitbox column 4 and even codes
                                    // read column 3. A code outside 0..7 draws nothing.
                                    if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 0) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][3] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1])
                                                        - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 8192, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 1) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][4] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1])
                                                        - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 8462, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 2) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][3] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1])
                                                        - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 16384, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 4) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][3])
                                                        - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 0, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 3) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][4] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1]
                                                        - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 8282, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 5) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][4] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1])
                                                        - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 270, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 6) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][3]
                                                        - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 180, 0, 0);
                                    } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 7) {
                                        this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                                this.actors[layers[i]][j].attributes[8] + (this.actors[layers[i]][j].attributes[10] - this.actors[layers[i]][j].hitboxes[this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]][4] - this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1])
                                                        - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 90, 0, 0);
                                    }
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 0) {
                                    this.game.drawImage(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 1) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 270, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 2) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 180, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 4) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 8192, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 3) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 90, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 5) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 8462, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 6) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 16384, 0, 0);
                                } else if (this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][3] == 7) {
                                    this.game.drawImageAt(this.tileImages[layers[i]][this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][0]],
                                            this.actors[layers[i]][j].attributes[8] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][1] - this.camera.posX, this.actors[layers[i]][j].attributes[9] + this.actors[layers[i]][j].animFrames[this.actors[layers[i]][j].attributes[31]][k][2] - this.camera.posY, 0, 8282, 0, 0);
                                }
                            }
                        }

                        // This overlay is only reached for actors that passed the invincible
                        // check. It applies on layers 2..24, skipping 7. It is centred on the
                        // actor's width: attributes[8]=50 and attributes[10]=30 give x = 50 + 15 -
                        // 12 = 53. It sits attributes[11] + 2 above attributes[9].
                        if (layers[i] > 1 && layers[i] < 25 && this.actors[layers[i]][j].attributes[1] == 34
                                && this.actors[layers[i]][j].attributes[3] > 0 && layers[i] != 7) {
                            this.fonts.drawPartSet(1, 1, this.actors[layers[i]][j].attributes[8]
                                    + this.actors[layers[i]][j].attributes[10] / 2 - 12,
                                    this.actors[layers[i]][j].attributes[9] - this.actors[layers[i]][j].attributes[11] - 2, 1);
                        }
                    }
                }
            }
        }

        // The actor read is actors[25 + activePlayerBullets][0], so activePlayerBullets must be 0
        // or 1 here. Example x with attributes[2]=1: slot 0 gives attributes[8] + 3 + 17 = +20,
        // slot 1 gives +3 + 37 - 5 = +35. y rises by 11 more for slot 1.
        if (this.activeBullets > 0 && this.actors[25 + this.activePlayerBullets][0].attributes[5] <= 0) {
            this.fonts.drawPartSet(this.actors[25 + this.activePlayerBullets][0].attributes[2], 0,
                    this.actors[25 + this.activePlayerBullets][0].attributes[8] + 3
                            + this.actors[25 + this.activePlayerBullets][0].attributes[2] * (17 + this.activePlayerBullets * 20) - this.activePlayerBullets * 5,
                    this.actors[25 + this.activePlayerBullets][0].attributes[9] - 8 - 11 * this.activePlayerBullets, 0);
        }

        // This check runs on every call, so actors[0] must always hold at least one actor. It
        // draws only while attributes[3] is in 1..20 and attributes[33] is 0.
        if (this.actors[0][0].attributes[3] <= 20 && this.actors[0][0].attributes[3] > 0 && this.actors[0][0].attributes[33] == 0) {
            this.fonts.drawPartSet(this.actors[0][0].attributes[2], 0, this.actors[0][0].attributes[8] + 14,
                    this.actors[0][0].attributes[9] - 44, 2);
        }

        // lastCell uses -1 for "nothing to show". The draw reads actors[25][0] only when slot 0 is
        // active.
        if (this.activePlayerBullets == 0 && this.lastCell[0] != -1) {
            this.fonts.drawAnimation(this.actors[25][0].attributes[8], this.actors[25][0].attributes[9], 0,
                    this.lastCell[0], this.lastKeys[0], this.actors[25][0].attributes[2], this.actors[25][0].attributes[10]);
        }

        // For layer 26 the animation index is lastCell[1] * 3 plus a band taken from
        // attributes[1]: below 20 gives 0, below 27 gives 1, otherwise 2. Cell 3 is shifted to the
        // next row, so indices 9..11 are never chosen. Example: cell 2 with attributes[1]=22 gives
        // 7, and cell 3 with attributes[1]=30 gives 14.
        if (this.activePlayerBullets == 1 && this.lastCell[1] != -1) {
            if (this.lastCell[1] != 3) {
                if (this.actors[26][0].attributes[1] < 20) {
                    this.fonts.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                            this.lastCell[1] * 3 + 0, this.lastKeys[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
                } else if (this.actors[26][0].attributes[1] < 27) {
                    this.fonts.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                            this.lastCell[1] * 3 + 1, this.lastKeys[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
                } else {
                    this.fonts.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                            this.lastCell[1] * 3 + 2, this.lastKeys[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
                }
            } else if (this.actors[26][0].attributes[1] < 20) {
                this.fonts.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                        (this.lastCell[1] + 1) * 3 + 0, this.lastKeys[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
            } else if (this.actors[26][0].attributes[1] < 27) {
                this.fonts.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                        (this.lastCell[1] + 1) * 3 + 1, this.lastKeys[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
            } else {
                this.fonts.drawAnimation(this.actors[26][0].attributes[8], this.actors[26][0].attributes[9], 1,
                        (this.lastCell[1] + 1) * 3 + 2, this.lastKeys[1], this.actors[26][0].attributes[2], this.actors[26][0].attributes[10]);
            }
        }

        // Cursors whose state[1] is 1 are skipped. This pass writes to cursors as it draws: index
        // is reset and pauseTicks is overwritten.
        for (i = 0; i < this.levelCursors.length; ++i) {
            if (this.levelCursors[i].state[1] != 1) {
                // An index of -1 is reset to 0 and stored before it is used to read sequences.
                if (this.levelCursors[i].index == -1) {
                    this.levelCursors[i].index = 0;
                }

                // pauseTicks receives the script row for the current step and is then used only as
                // a row index into scripts.
                this.levelCursors[i].pauseTicks = this.levelCursors[i].sequences[this.levelCursors[i].state[0]][this.levelCursors[i].index];
                // Only state[2] values 0 and 1 draw anything. Within each, only part kinds 0 and 2
                // are drawn and other kinds are skipped.
                if (this.levelCursors[i].state[2] == 0) {
                    for (j = 0; j < this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks].length; ++j) {
                        if (this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][1] == 0) {
                            // Mirrored like the actor parts: the x offset and the table width at
                            // column 3 are taken back from state[5]. Kind 2 below uses the same
                            // base without the width.
                            this.levelCursors[i].gameRef.drawImageAt(this.levelCursors[i].frames[this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][0]], this.levelCursors[i].state[3] + (this.levelCursors[i].state[5] - this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][2] - this.levelCursors[i].table[this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][0]][3]) - this.levelCursors[i].renderer.posX, this.levelCursors[i].state[4] + this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][3] - this.levelCursors[i].renderer.posY, 20, 8192, 0, 0);
                        } else if (this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][1] == 2) {
                            this.levelCursors[i].gameRef.drawImageAt(this.levelCursors[i].frames[this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][0]], this.levelCursors[i].state[3] + (this.levelCursors[i].state[5] - this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][2]) - this.levelCursors[i].renderer.posX, this.levelCursors[i].state[4] + this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][3] - this.levelCursors[i].renderer.posY, 0, 0, 0, 0);
                        }
                    }
                } else if (this.levelCursors[i].state[2] == 1) {
                    for (j = 0; j < this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks].length; ++j) {
                        if (this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][1] == 0) {
                            // With state[2] at 1, kind 0 is drawn plain at state[3] plus the part
                            // offset. Kind 2 instead subtracts the table width and passes
                            // transform value 8192.
                            this.levelCursors[i].gameRef.drawImage(this.levelCursors[i].frames[this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][0]], this.levelCursors[i].state[3] + this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][2] - this.levelCursors[i].renderer.posX, this.levelCursors[i].state[4] + this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][3] - this.levelCursors[i].renderer.posY, 20, 0, 0);
                        } else if (this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][1] == 2) {
                            this.levelCursors[i].gameRef.drawImageAt(this.levelCursors[i].frames[this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][0]], this.levelCursors[i].state[3] - this.levelCursors[i].table[this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][0]][3] + this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][2] - this.levelCursors[i].renderer.posX, this.levelCursors[i].state[4] + this.levelCursors[i].scripts[this.levelCursors[i].pauseTicks][j][3] - this.levelCursors[i].renderer.posY, 0, 8192, 0, 0);
                        }
                    }
                }
            }
        }
    }
}
