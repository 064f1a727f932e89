import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScreen implements Releasable {
    private Controller host = null;
    int animFrame;
    int frameCounter;
    byte menuState;
    GameCanvas player;
    Image[] icons;
    private UiNode bgSprite;
    private UiNode cursorSprite;
    UiNode cavePage;
    UiNode bagPanel;
    UiNode closePanel;
    UiNode closeButton;
    private UiNode arrowSprite;
    UiNode borderPanel;
    private UiNode confirmPanel2;
    UiNode activePage;
    int screenState;
    /**
     * Each slot starts at 33, the value updateSlotTint gives once the attribute passes the slot's
     * upper threshold.
     */
    private int[] itemCounts = {0x21, 0x21, 0x21, 0x21, 0x21, 0x21, 0x21, 0x21, 0x21,
            0x21};
    int[] levelRanges;
    int blinkFrame;
    private int buttonWidth = 30;
    int cursorSlot = 4;
    int cursorMode;
    private int amount;
    int activeTask;
    private String[] missionDescriptions;
    int[][][] dataTables;
    private String[] jobTitles = {"大厨", "魔术师", "图鉴师", "宠物师", "训练师",
            "村长"};
    int buyCount;
    /**
     * Maps requirement codes 100 to 124 to extraImages indices.
     */
    int[] iconIndexMap = {0, 0, 0, 1, 2, 3, 4, 5, 7, 8, 0x0d, 0x0e, 0x0e, 0x0f,
            0x0c, 9, 0x0a, 6, 0x10, 0x0b, 0x12, 17, 0x13, 20, 21};
    private int[][] dioTexts;
    private int dialogIndex;
    int dialogGroup;
    private boolean advancing = false;
    private int bobPhase;
    private int boxWidth;
    private Image[] extraImages;
    int[] itemIds;
    int itemCount;
    private int activeTime;
    private int[][][] dialogFrames;
    private int[][][] actionData;
    private int[][][] backgroundSprites;
    private Image[] backgroundImages;
    private Image[] dialogImages;
    private int animFrame2;
    private int animCount;
    private int[] mapWidths;
    private int animState;
    private int blinkPhase;
    private int dialogIndex2;
    private int learnMode;
    int subState;
    private int choice;
    private int attackPower;
    private int[][] diceTable;
    private int[] lootIds;
    private int[] diceValues;
    private int[] animStates;
    private int[][] answerIndex;
    private Random random;

    /**
     * Later checks override earlier ones. For i=2, attribute 3 up to 40 gives 34, 41 to 50 gives
     * 153, and above 50 gives 33. i must be below 10.
     */
    public final void updateSlotTint(Level level, int i) {
        if (level.actors[0][0].attributes[3] <= 20 * (i + 1) - 20) {
            itemCounts[i] = 34;
        }
        if (level.actors[0][0].attributes[3] > 20 * (i + 1) - 20) {
            itemCounts[i] = 153;
        }
        if (level.actors[0][0].attributes[3] > 20 * (i + 1) - 10) {
            itemCounts[i] = 33;
        }
    }

    // Drops entries whose item count has run out (or entry 37) by shifting the rest left.
    private void removeCompletedItems() {
        for (int i = 0; i < levelRanges.length; i++) {
            if (levelRanges[i] != -1
                    && (player.stage.actors[0][0].flags[levelRanges[i]] <= 0
                    || levelRanges[i] == 37)) {
                int[] slots = levelRanges;
                int i1 = i;
                int[] values = slots;
                int i2 = 0;
                for (int i3 = 0; i3 < values.length; i3++) {
                    if (i3 == i1) {
                        i2 = i3;
                        break;
                    }
                }
                // Shifts the entries after slot i one place left and puts -1 in the last slot; -1
                // marks an empty slot.
                for (int i3 = i2; i3 < values.length; i3++) {
                    if (values[i3] != -1) {
                        if (i3 < values.length - 1) {
                            values[i3] = values[i3 + 1];
                        } else {
                            values[i3] = -1;
                        }
                    }
                }
                // amount never goes below zero.
                if (amount > 0) {
                    amount--;
                }
            }
        }
    }

    /**
     * An argument of 1 turns every zero entry to 1 and 0 clears all entries; any other value
     * changes nothing.
     */
    private void setAllTaskFlags(int i) {
        for (int i1 = 0; i1 < animStates.length; i1++) {
            if (animStates[i1] == 0 && i == 1) {
                animStates[i1] = 1;
            }
            if (i == 0 && animStates[i1] != 0) {
                animStates[i1] = 0;
            }
        }
    }

    // Picks a weighted prize and places it in three distinct random slots; the rest get other loot.
    private void shuffleSlots() {
        int i = Math.abs(random.nextInt()) % 100;
        int i1 = Math.abs(random.nextInt()) % 9;
        int i2;
        for (i2 = Math.abs(random.nextInt()) % 9; i2 == i1; i2 = Math
                .abs(random.nextInt()) % 9) {
        }
        int i3;
        // i3 starts from the weighted roll and is re-rolled only when it collides with i1 or i2.
        for (i3 = i % 9; (i3 == i1) || (i3 == i2); i3 = Math.abs(random
                .nextInt()) % 9) {
        }
        // diceTable rows are {prize, threshold} with thresholds ascending. The roll picks the
        // first row whose range holds it, with both bounds inclusive, and the last row catches
        // anything past the final threshold. answerIndex[0] gets the prize and its row.
        for (int i4 = 0; i4 < diceTable.length; i4++) {
            if (i4 == diceTable.length - 1) {
                answerIndex[0][0] = diceTable[i4][0];
                answerIndex[0][1] = i4;
            } else if (i >= diceTable[i4][1] && i <= diceTable[i4 + 1][1]) {
                answerIndex[0][0] = diceTable[i4][0];
                answerIndex[0][1] = i4;
                break;
            }
        }
        // Slots i1, i2 and i3 get the prize. Every other slot takes a loot id from
        // lootIds[0..8-i4], which is then swapped to position 8-i4, so no loot id repeats. This
        // needs at least 10 lootIds and at most 9 diceValues.
        for (int i4 = 0; i4 < diceValues.length; i4++) {
            if (i1 == i4 || i2 == i4 || i3 == i4) {
                diceValues[i4] = answerIndex[0][0];
            } else {
                // This reuses the single roll i rather than a fresh one. With i=57, slot 0 takes
                // index 57%9=3 and slot 1 takes index 57%8=1.
                int i5 = i % (9 - i4);
                // The prize is parked at lootIds[9], outside the drawn range, so the other slots
                // never show it.
                if (lootIds[i5] == answerIndex[0][0]) {
                    lootIds[i5] = lootIds[9];
                    lootIds[9] = answerIndex[0][0];
                }
                diceValues[i4] = lootIds[i5];
                lootIds[i5] = lootIds[8 - i4];
                lootIds[8 - i4] = diceValues[i4];
            }
        }
    }

    /**
     * Only the first condition of the active task is matched. Code 275 matches i=1 and i1=75 and
     * bumps counters[1]. Returns 0 on a match and -1 otherwise.
     */
    public final int tryCompleteTask(int i, int i1) {
        if (activeTask != -1
                && dataTables[2][activeTask][0] >= 100
                && dataTables[2][activeTask][0] / 100 - 1 == i
                && dataTables[2][activeTask][0] % 100 == i1) {
            player.playerData.counters[i]++;
            return 0;
        }
        return -1;
    }

    // Condition codes: below 100 item id, 1xx counter, 4xx skill or level, 6xx collection rate.
    public final boolean canCompleteTask(int i) {
        // State 1 stays set when any condition fails; only a full pass reaches state 2.
        player.playerData.tasks[i].state = 1;
        for (int i1 = 0; i1 < dataTables[2][i].length; i1++) {
            if (dataTables[2][i][i1] < 100) {
                if (player.stage.actors[0][0].flags[dataTables[2][i][i1]] < dataTables[0][i][i1]) {
                    return false;
                }
            } else if (dataTables[2][i][i1] >= 100 && dataTables[2][i][i1] < 200) {
                if (player.playerData.counters[0] < dataTables[0][i][i1]) {
                    return false;
                }
            } else if (dataTables[2][i][i1] >= 400 && dataTables[2][i][i1] < 500) {
                if (dataTables[2][i][i1] == 400) {
                    // With no actor in slot 25, the code-400 condition counts as met.
                    if (player.stage.actors[25] != null
                            && player.stage.actors[25][0].cache[0 + learnMode] < dataTables[0][i][i1]) {
                        return false;
                    }
                } else if (player.stage.actors[0] != null
                        && player.stage.actors[0][0].attributes[41] < dataTables[0][i][i1]) {
                    return false;
                }
            } else if (dataTables[2][i][i1] >= 600) {
                // This is an integer percentage of the collection; 7 of 20 entries gives 35.
                if (itemCount * 100 / itemIds.length < dataTables[0][i][i1]) {
                    return false;
                }
            } else if (player.playerData.counters[dataTables[2][i][i1] / 100 - 1] < dataTables[0][i][i1]) {
                return false;
            }
        }
        player.playerData.tasks[i].state = 2;
        return true;
    }

    private void completeTask(int au) {
        // Runs only after canCompleteTask has set state 2; otherwise only the list cleanup at the
        // end happens.
        if (player.playerData.tasks[au].state == 2) {
            this.dialogIndex2 = au;
            for (int i = 0; i < dataTables[2][au].length; i++) {
                if (dataTables[2][au][i] < 100) {
                    player.stage.actors[0][0].flags[dataTables[2][au][i]] -= dataTables[0][au][i];
                    removeCompletedItems();
                } else if (dataTables[2][au][i] < 200) {
                    player.playerData.counters[0] = 0;
                } else {
                    // Every code of 200 and up, including 400 and 600 codes, zeroes
                    // counters[code/100 - 1].
                    player.playerData.counters[dataTables[2][au][i] / 100 - 1] = 0;
                }
            }
            for (int i = 0; i < dataTables[3][au].length; i++) {
                if (dataTables[3][au][i] < 100) {
                    // pressKey is called only when the player held none of this item before the
                    // reward is added.
                    if (player.stage.actors[0][0].flags[dataTables[3][au][i]] <= 0) {
                        pressKey(dataTables[3][au][i]);
                    }
                    player.stage.actors[0][0].flags[dataTables[3][au][i]] += dataTables[1][au][i];
                } else if (dataTables[3][au][i] >= 200) {
                    itemIds[itemCount] = dataTables[3][au][i] % 100;
                    itemCount++;
                }
            }
            activeTask = -1;
            player.playerData.tasks[au].state = 3;
            // The last task unlocks nothing. Otherwise the next task moves to state 0 and buyCount
            // follows it.
            if (au != player.playerData.tasks.length - 1) {
                player.playerData.tasks[au + 1].state = 0;
                buyCount = au + 1;
            }
        }
        removeCompletedItems();
    }

    private boolean checkAdvanceFrame() {
        // The advancing latch makes this return true at most once until it is cleared. The last
        // entry never advances.
        if (dialogIndex != dioTexts[dialogGroup].length - 1
                && !advancing
                && dioTexts[dialogGroup][dialogIndex] != dioTexts[dialogGroup][dialogIndex + 1]) {
            advancing = true;
            return true;
        }
        return false;
    }

    /**
     * bobPhase toggles between 0 and 1 every second call. boxWidth serves as the tick counter, and
     * the argument is unused.
     */
    public final void tickAnimation(int i) {
        boxWidth++;
        if (boxWidth >= 2) {
            boxWidth = 0;
            bobPhase++;
            bobPhase %= 2;
        }
    }

    private void drawTaskDetails(Graphics graphics, int i, int i1) {
        for (int i2 = 0; i2 < dataTables[2][i].length; i2++) {
            if (dataTables[2][i][i2] < 100) {
                player.drawImage(player.hud.itemImages[dataTables[2][i][i2]], 50, 65, 0, 0, 0);
                // Mode 0 shows the held count against the required count; any other mode shows
                // only the required count.
                if (i1 == 0) {
                    drawNumber(graphics, player.stage.actors[0][0].flags[dataTables[2][i][i2]], 80, 70,
                            9, 9, player.hud.digitImages[0]);
                    player.drawImage(icons[96], 108, 70, 0, 0, 0);
                } else {
                    player.drawImage(icons[95], 85, 70, 0, 0, 0);
                }
                drawNumber(graphics, dataTables[0][i][i2], 116, 70, 9, 9,
                        player.hud.digitImages[0]);
            } else if (dataTables[2][i][i2] < 200) {
                player.drawImage(extraImages[iconIndexMap[dataTables[2][i][i2] - 100]], 50,
                        65, 0, 0, 0);
                if (i1 == 0) {
                    drawNumber(graphics, player.playerData.counters[0], 80, 70, 9, 9,
                            player.hud.digitImages[0]);
                    player.drawImage(icons[96], 108, 70, 0, 0, 0);
                } else {
                    player.drawImage(icons[95], 85, 70, 0, 0, 0);
                }
                drawNumber(graphics, dataTables[0][i][i2], 116, 70, 9, 9,
                        player.hud.digitImages[0]);
            } else if (dataTables[2][i][i2] < 300) {
                // jobTitles covers codes 275 to 280 only.
                drawWrappedText(graphics, "与" + jobTitles[dataTables[2][i][i2] - 275]
                        + "对话", 50, 70, 120, 0, 4, 0, 0);
            } else if (dataTables[2][i][i2] < 400) {
                // Only these four 3xx codes have a label; other 3xx codes draw nothing.
                if (dataTables[2][i][i2] == 314) {
                    drawWrappedText(graphics, "通过火焰哨卡", 50, 70, 120, 0, 4, 0, 0);
                } else if (dataTables[2][i][i2] == 319) {
                    drawWrappedText(graphics, "通过隐秘通道", 50, 70, 120, 0, 4, 0, 0);
                } else if (dataTables[2][i][i2] == 323) {
                    drawWrappedText(graphics, "走出云层迷宫", 50, 70, 120, 0, 4, 0, 0);
                } else if (dataTables[2][i][i2] == 324) {
                    drawWrappedText(graphics, "通过空中回廊地带", 50, 70, 120, 0, 4, 0, 0);
                }
            } else if (dataTables[2][i][i2] < 500) {
                if (dataTables[2][i][i2] == 400) {
                    if (learnMode == 0) {
                        drawWrappedText(graphics, "宠物学习开锁技能", 50, 70, 120, 0, 4, 0, 0);
                    } else {
                        drawWrappedText(graphics, "宠物学习时间技能", 50, 70, 120, 0, 4, 0, 0);
                    }
                } else {
                    drawWrappedText(graphics, "将火焰等级升到2级", 50, 70, 120, 0, 4, 0, 0);
                }
            } else if (dataTables[2][i][i2] < 600) {
                if (dataTables[2][i][i2] == 500) {
                    drawWrappedText(graphics, "玩1次小游戏", 50, 70, 120, 0, 4, 0, 0);
                } else if (dataTables[2][i][i2] == 501) {
                    drawWrappedText(graphics, "成功赢得1次小游戏", 50, 70, 120, 0, 4, 0, 0);
                }
            } else if (dataTables[2][i][i2] >= 600) {
                drawWrappedText(graphics, "图鉴收集率达到" + dataTables[0][i][i2] + "%以上", 50, 70,
                        120, 0, 4, 0, 0);
            }
        }
        drawWrappedText(graphics, missionDescriptions[i], 12, 120, 152, 0, 4, 0, 0);
        if (i1 == 0) {
            player.drawImage(icons[48], 2, 191, 0, 0, 0);
        } else {
            player.drawImage(icons[47], 2, 191, 0, 0, 0);
        }
        for (int i2 = 0; i2 < dataTables[3][i].length; i2++) {
            if (dataTables[3][i][i2] < 100) {
                player.drawImage(player.hud.itemImages[dataTables[3][i][i2]], 50, 92, 0, 0, 0);
                player.drawImage(icons[95], 85, 97, 0, 0, 0);
                drawNumber(graphics, dataTables[1][i][i2], 116, 97, 9, 9,
                        player.hud.digitImages[0]);
            } else if (dataTables[3][i][i2] < 200) {
                // Pet rewards draw icons[code] directly, so icons must reach every such code used,
                // up to index 199.
                player.drawImage(icons[dataTables[3][i][i2]], 50, 92, 0, 0, 0);
                drawString(graphics, "获得宠物", 94, 97, 0, 0);
            } else if (dataTables[3][i][i2] < 300) {
                player.drawImage(extraImages[dataTables[3][i][i2] - 200], 50, 92, 0, 0, 0);
                drawString(graphics, "获得怪物图鉴", 82, 97, 0, 0);
            }
        }
    }

    /**
     * Centers the arrow on one side of the w by h box at (x,y): 0 is left, 1 right, 2 top and 3
     * bottom. The last argument shifts it for the blink.
     */
    private void drawDirectionArrow(int i, int i1, int i2, int i3, int i4, int i5) {
        switch (i4) {
            case 0:
                player.drawImage(icons[32], i - 7, i1 - 7 + i3 / 2, 0, -i5, 0);
                break;
            case 1:
                player.drawImageAt(icons[32], i + i2 - 3, i1 - 7 + i3 / 2, 0, 8192, i5, 0);
                break;
            case 2:
                player.drawImageAt(icons[32], i - 7 + i2 / 2, i1 - 7, 0, 270, 0, -i5);
                break;
            case 3:
                player.drawImageAt(icons[32], i - 7 + i2 / 2, i1 - 3 + i3, 0, 90, 0, i5);
                break;
        }
    }

    private void drawBackground(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(725091);
        graphics.fillRect(0, 0, 176, 50);
        for (int i = 0; i < backgroundSprites[0].length; i++) {
            if (backgroundSprites[0][i][3] == 0) {
                player.drawImage(backgroundImages[backgroundSprites[0][i][0]], 0, 208, 0,
                        backgroundSprites[0][i][1], backgroundSprites[0][i][2]);
            } else if (backgroundSprites[0][i][3] == 4) {
                player.drawImageAt(backgroundImages[backgroundSprites[0][i][0]], 0, 208, 0,
                        8192, backgroundSprites[0][i][1], backgroundSprites[0][i][2]);
            }
        }
        // mapWidths holds particles as groups of four ints: x, y, a counter and a speed. A
        // particle is drawn only while its counter is below its speed.
        for (int i = 0; i < mapWidths.length; i += 4) {
            if (mapWidths[i + 2] < mapWidths[i + 3]) {
                player.drawImage(backgroundImages[4], mapWidths[i], mapWidths[i + 1], 0, 0, 0);
            }
        }
        // Frame layers are skipped while animState is 1, when the screen is flooded white, and
        // once animCount runs past actionData. Only layer modes 0 and 4 are drawn.
        if (animCount < actionData.length && animState != 1) {
            for (int i = 0; i < dialogFrames[actionData[animCount][animFrame2][1]].length; i++) {
                if (dialogFrames[actionData[animCount][animFrame2][1]][i][3] == 0) {
                    player.drawImage(
                            dialogImages[dialogFrames[actionData[animCount][animFrame2][1]][i][0]],
                            0, 208, 0,
                            dialogFrames[actionData[animCount][animFrame2][1]][i][1],
                            dialogFrames[actionData[animCount][animFrame2][1]][i][2]);
                } else if (dialogFrames[actionData[animCount][animFrame2][1]][i][3] == 4) {
                    player.drawImageAt(
                            dialogImages[dialogFrames[actionData[animCount][animFrame2][1]][i][0]],
                            0, 208, 0, 8192,
                            dialogFrames[actionData[animCount][animFrame2][1]][i][1],
                            dialogFrames[actionData[animCount][animFrame2][1]][i][2]);
                }
            }
        }
        if (animState == 1) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
        }
        // The prompt shows one frame in four. The four offset copies form the outline behind the
        // final colored line.
        if (animState == 4 && blinkPhase % 4 == 0) {
            drawString(graphics, "按0键继续", 87, 184, 0, 33);
            drawString(graphics, "按0键继续", 87, 182, 0, 33);
            drawString(graphics, "按0键继续", 89, 184, 0, 33);
            drawString(graphics, "按0键继续", 89, 182, 0, 33);
            drawString(graphics, "按0键继续", 88, 183, 16567065, 33);
        }
    }

    private void updateParticles() {
        for (int i = 0; i < mapWidths.length; i += 4) {
            // A finished particle respawns at x 60..175 and y 0..79. Otherwise it drifts left and
            // down by 4 plus its speed per tick, and each tick spent at x 0 or less counts up. A
            // speed of 0 respawns every tick, so that particle is never drawn.
            if (mapWidths[i + 2] >= mapWidths[i + 3]) {
                mapWidths[i] = Math.abs(random.nextInt()) % 116 + 60;
                mapWidths[i + 1] = Math.abs(random.nextInt()) % 80;
                mapWidths[i + 2] = 0;
            } else {
                mapWidths[i] -= 4 + mapWidths[i + 3];
                mapWidths[i + 1] += 4 + mapWidths[i + 3];
                if (mapWidths[i] <= 0) {
                    mapWidths[i + 2]++;
                }
            }
        }
    }

    private void resetSelection() {
        subState = 0;
        choice = 0;
        // The amount shown in mode 1 of drawDialogBox restarts at 1.
        attackPower = 1;
    }

    private static void fillColorRect(Graphics graphics, int i, int i1, int i2,
                                      int i3, int i4) {
        graphics.setColor(i4);
        graphics.fillRect(i, i1, i2, i3);
    }

    private static void drawString(Graphics g, String str, int x, int y, int color,
                                   int anchor) {
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }

    /**
     * Only the last argument is used.
     */
    private int getStat(int i, int i1, int i2) {
        return player.stage.actors[0][0].attributes[i2];
    }

    private void drawDialogBox(Graphics graphics, String s, int i, int i1) {
        // Mode 0 draws nothing, and mode 6 draws the panel without text. Mode 1 adds the amount
        // with side arrows, and modes 2 and 5 add the yes/no pair. The int before the mode is
        // unused.
        if (i1 != 0) {
            closeButton.paint(graphics, 0, 0);
            if (i1 != 6) {
                drawWrappedText(graphics, s, 88, 80, 120, 0, 5, 0, 33);
            }
            if (i1 == 1) {
                drawWrappedText(graphics, "" + attackPower, 88, 102, 120, 0, 5, 0, 33);
                drawDirectionArrow(70, 82, 36, 18, 0, blinkFrame);
                drawDirectionArrow(70, 82, 36, 18, 1, blinkFrame);
            } else if (i1 == 2 || i1 == 5) {
                drawString(graphics, "是", 58, 92, 0, 0);
                drawString(graphics, "否", 118, 92, 0, 0);
                // choice 0 frames the first option at x 52, and choice 1 frames the second at x
                // 112.
                drawDirectionArrow(choice * 60 + 52, 92, buttonWidth, 18, 0, blinkFrame);
                drawDirectionArrow(choice * 60 + 52, 92, buttonWidth, 18, 1, blinkFrame);
            }
        }
    }

    /**
     * Searches direct children only and updates the first name match; no match changes nothing.
     * Child names must be non-null.
     */
    public static void setNodeValue(UiNode root, String name, String value, int val) {
        String cName = name;
        UiNode cRoot = root;
        UiNode cNode = null;
        for (int i = 0; i < cRoot.childCount; i++) {
            if (cRoot.children[i].name.equals(cName)) {
                cNode = cRoot.children[i];
                break;
            }
        }
        if (null != cNode) {
            cNode.setValue(value);
            cNode.setCount(val);
        }
    }

    public final void resetMissionState() {
        // Outside the listed screen states, flags[37] is pulled back to 99999 once it reaches
        // 100000.
        if (screenState != -2
                && screenState != -1
                && screenState != 12
                && screenState != 13
                && screenState != 5
                && screenState != 16
                && screenState != 15
                && screenState != 17
                && screenState != 27
                && player.stage.actors[0][0].flags[37] >= 100000) {
            player.stage.actors[0][0].flags[37] = 99999;
        }
    }

    private void drawCursor() {
        switch (cursorMode) {
            case 0:
                player.drawImageAt(player.hud.cursorImages[4], 10 + blinkFrame, 97, 0, 270, 0, 0);
                break;
            case 1:
                player.drawImageAt(player.hud.cursorImages[4], 151 + blinkFrame, 97, 0, 90, 0, 0);
                break;
            case 2:
                // Slots 1 to 4 point at actors 80, 79, 78 and 75, converted to screen space and
                // placed 80 pixels above them. Other slots draw no cursor.
                if (cursorSlot == 1) {
                    player.drawImage(player.hud.cursorImages[4],
                            player.stage.actors[80][0].attributes[8] - player.camera.x + 10,
                            player.stage.actors[80][0].attributes[9] - player.camera.y - 80 + blinkFrame,
                            0, 0, 0);
                } else if (cursorSlot == 2) {
                    player.drawImage(player.hud.cursorImages[4],
                            player.stage.actors[79][0].attributes[8] - player.camera.x + 6,
                            player.stage.actors[79][0].attributes[9] - player.camera.y - 80 + blinkFrame,
                            0, 0, 0);
                } else if (cursorSlot == 3) {
                    player.drawImage(player.hud.cursorImages[4],
                            player.stage.actors[78][0].attributes[8] - player.camera.x + 6,
                            player.stage.actors[78][0].attributes[9] - player.camera.y - 80 + blinkFrame,
                            0, 0, 0);
                } else if (cursorSlot == 4) {
                    player.drawImage(player.hud.cursorImages[4],
                            player.stage.actors[75][0].attributes[8] - player.camera.x + 6,
                            player.stage.actors[75][0].attributes[9] - player.camera.y - 80 + blinkFrame,
                            0, 0, 0);
                }
                break;
        }
    }

    // Draws the text with a four-way outline behind it.
    public final void drawText(Graphics g, String msg, int i1, int i2, int i3) {
        // The dark copies sit at the four diagonal one-pixel offsets.
        drawString(g, msg, i1 - 1, i2 + 1, 997083, i3);
        drawString(g, msg, i1 - 1, i2 - 1, 997083, i3);
        drawString(g, msg, i1 + 1, i2 + 1, 997083, i3);
        drawString(g, msg, i1 + 1, i2 - 1, 997083, i3);
        drawString(g, msg, i1, i2, 16777215, i3);
    }

}
