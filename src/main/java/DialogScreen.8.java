import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that draws the task goal list, fixed-width wrapped text, digit strips and the SMS
 * purchase dialogs.
 */
public final class DialogScreen implements Releasable {

    private ScreenHost host = null;
    int frameCounter;
    private int gold = 0;
    private int fontSize = 27;
    GameCanvas player;
    Image[] icons;
    BaseItem cavePage;
    BaseItem confirmPanel;
    BaseItem dialogPanel;
    BaseItem closeButton;
    private BaseItem buttonSprite;
    private BaseItem arrowSprite;
    BaseItem borderPanel;
    BaseItem backPanel;
    private BaseItem confirmPanel2;
    BaseItem activePage;
    int screenState;
    int[] levelRanges;
    int battleCount;
    int cooldown = 1;
    int blinkFrame;
    private int buttonWidth = 30;
    int activeTask;
    int[][][] dataTables;
    int focusMode = 0;
    String dialogText;
    private String[] jobTitles = {"大厨", "魔术师", "图鉴师", "宠物师", "训练师", "村长"};
    int[] iconIndexMap = {
            0, 0, 0, 1, 2, 3, 4, 5, 7, 8, 13, 14, 14, 15, 12, 9, 10, 6, 16, 11, 18, 17,
            19, 20, 21};
    private Image[] extraImages;
    int itemCount;
    String[] regionNames = {"兰河", "蔚蓝天空", "火焰洞穴", "通天巨树", "云中世界"};
    private String[] dialogTexts;
    int messageIndex = 0;
    private int[][] fireDamageTable;
    private int learnMode;
    int subState;
    short clearedLevels;
    private int bossHp;
    private short actionStage;
    short[][] bossPattern;
    private String[] achievementNames;
    int achievementCount;
    int returnState;
    int hintCount;
    private String[][][] dialogScript;

    // Goal codes: below 100 items, below 200 collectibles, below 300 talking to a villager,
    // below 400 passing an area, below 500 skills, below 600 mini games, else the collection.
    private void drawTaskList(Graphics graphics) {
        // A positive focusMode overlays dialogText, horizontally centred at x 88 with its bottom
        // at y 120 (anchor 33 is HCENTER|BOTTOM).
        if (this.focusMode > 0) {
            drawColoredText(graphics, this.dialogText, 88, 120, 33);
        }

        // gold is the row counter here, not money: each goal row sits 25 px below the previous
        // one, starting at fontSize, so it must restart at 0 every frame.
        this.gold = 0;
        if (this.activeTask != -1) {
            for (int i = 0; i < this.dataTables[2][this.activeTask].length; i++) {
                if (this.dataTables[2][this.activeTask][i] < 100) {
                    // The icon is right-anchored (24 is TOP|RIGHT) and moves left as the count
                    // gains digits, so it stays clear of the count text. For example, 5 puts it at
                    // 136, 42 at 126 and 150 at 106.
                    if (this.player.stage.actors[0][0].itemCounts[this.dataTables[2][this.activeTask][i]] < 10) {
                        this.player.drawImage(this.player.hud.effectImages[this.dataTables[2][this.activeTask][i]], 136, this.fontSize + 25 * this.gold,
                                24, 0, 0);
                    } else if (this.player.stage.actors[0][0].itemCounts[this.dataTables[2][this.activeTask][i]] < 100) {
                        this.player.drawImage(this.player.hud.effectImages[this.dataTables[2][this.activeTask][i]], 126, this.fontSize + 25 * this.gold,
                                24, 0, 0);
                    } else if (this.player.stage.actors[0][0].itemCounts[this.dataTables[2][this.activeTask][i]] < 1000) {
                        this.player.drawImage(this.player.hud.effectImages[this.dataTables[2][this.activeTask][i]], 106, this.fontSize + 25 * this.gold,
                                24, 0, 0);
                    } else {
                        this.player.drawImage(this.player.hud.effectImages[this.dataTables[2][this.activeTask][i]], 96, this.fontSize + 25 * this.gold,
                                24, 0, 0);
                    }
                    // The "count/target" text is right-aligned at x 174, with the target taken
                    // from the matching dataTables[0] entry.
                    drawColoredText(graphics, "" + this.player.stage.actors[0][0].itemCounts[this.dataTables[2][this.activeTask][i]] + "/"
                            + this.dataTables[0][this.activeTask][i], 174, this.fontSize + 25 * this.gold, 24);
                } else if (this.dataTables[2][this.activeTask][i] < 200) {
                    // Collectible goals show coins[0] as progress. Their icon comes through
                    // iconIndexMap[code - 100], which has 25 entries, so only codes 100 to 124
                    // index it.
                    if (this.player.playerData.coins[0] < 10) {
                        this.player.drawImage(this.extraImages[this.iconIndexMap[this.dataTables[2][this.activeTask][i] - 100]], 136,
                                this.fontSize + 25 * this.gold, 24, 0, 0);
                    } else if (this.player.playerData.coins[0] < 100) {
                        this.player.drawImage(this.extraImages[this.iconIndexMap[this.dataTables[2][this.activeTask][i] - 100]], 126,
                                this.fontSize + 25 * this.gold, 24, 0, 0);
                    } else {
                        this.player.drawImage(this.extraImages[this.iconIndexMap[this.dataTables[2][this.activeTask][i] - 100]], 106,
                                this.fontSize + 25 * this.gold, 24, 0, 0);
                    }
                    drawColoredText(graphics, "" + this.player.playerData.coins[0] + "/" + this.dataTables[0][this.activeTask][i], 174,
                            this.fontSize + 25 * this.gold, 24);
                } else if (this.dataTables[2][this.activeTask][i] < 300) {
                    // The title index is code - 275, so only codes 275 to 280 fall inside the six
                    // jobTitles.
                    drawColoredText(graphics, "和" + this.jobTitles[this.dataTables[2][this.activeTask][i] - 275] + "对话", 174, this.fontSize + 25 * this.gold, 24);
                } else if (this.dataTables[2][this.activeTask][i] < 400) {
                    // Only these four area codes produce text. Any other 300-range code leaves a
                    // blank row, but gold still advances.
                    if (this.dataTables[2][this.activeTask][i] == 314) {
                        drawColoredText(graphics, "通过火焰哨卡", 174, this.fontSize + 25 * this.gold, 24);
                    } else if (this.dataTables[2][this.activeTask][i] == 319) {
                        drawColoredText(graphics, "通过隐秘通道", 174, this.fontSize + 25 * this.gold, 24);
                    } else if (this.dataTables[2][this.activeTask][i] == 323) {
                        drawColoredText(graphics, "走出云层迷宫", 174, this.fontSize + 25 * this.gold, 24);
                    } else if (this.dataTables[2][this.activeTask][i] == 324) {
                        drawColoredText(graphics, "通过空中回廊", 174, this.fontSize + 25 * this.gold, 24);
                    }
                } else if (this.dataTables[2][this.activeTask][i] < 500) {
                    if (this.dataTables[2][this.activeTask][i] == 400) {
                        // Code 400 names one of two skills depending on learnMode.
                        if (this.learnMode == 0) {
                            drawColoredText(graphics, "学习开锁技能", 174, this.fontSize + 25 * this.gold, 24);
                        } else {
                            drawColoredText(graphics, "学习时间技能", 174, this.fontSize + 25 * this.gold, 24);
                        }
                    } else {
                        drawColoredText(graphics, "升级火焰等级", 174, this.fontSize + 25 * this.gold, 24);
                    }
                } else if (this.dataTables[2][this.activeTask][i] < 600) {
                    if (this.dataTables[2][this.activeTask][i] == 500) {
                        drawColoredText(graphics, "玩1次小游戏", 174, this.fontSize + 25 * this.gold, 24);
                    } else if (this.dataTables[2][this.activeTask][i] == 501) {
                        drawColoredText(graphics, "赢1次小游戏", 174, this.fontSize + 25 * this.gold, 24);
                    }
                } else if (this.dataTables[2][this.activeTask][i] >= 600) {
                    if (this.itemCount == 0) {
                        drawColoredText(graphics, "图鉴收集: " + this.itemCount + "/" + this.dataTables[0][this.activeTask][i], 174,
                                this.fontSize + 25 * this.gold, 24);
                    } else {
                        // A non-zero itemCount is shown as a percentage of 22, using integer
                        // division. For example, 11 gives 50 and 7 gives 31.
                        drawColoredText(graphics, "图鉴收集: " + 100 * this.itemCount / 22 + "/" + this.dataTables[0][this.activeTask][i], 174,
                                this.fontSize + 25 * this.gold, 24);
                    }
                }
                this.gold++;
            }
        }
    }

    /**
     * Counts wrapped lines by character count, using the width of a full-width glyph and rounding
     * up. A 140 px width with 14 px glyphs gives 10 per line, so 25 characters take 3 lines.
     * lineWidth must be at least one glyph wide, or the modulo divides by zero.
     */
    private int countLines(String string, int lineWidth) {
        int lines = lineWidth / this.player.font.charWidth('我');
        int result = 0;
        if (string.length() % lines == 0) {
            result = string.length() / lines;
        } else {
            result = string.length() / lines + 1;
        }
        return result;
    }

    /**
     * Wraps by fixed character count, not by measured width. It draws at most lineCount lines
     * starting at line startLine, spaced font height + 1 apart.
     */
    public final void drawText(Graphics graphics, String string, int x, int y, int lineWidth, int startLine,
                               int lineCount, int color, int anchor) {
        graphics.setColor(color);
        int charsPerLine = lineWidth / this.player.font.charWidth('我');
        int lineHeight = this.player.font.getHeight();
        for (int i = 0; i < lineCount; i++) {
            // The final line is partial, so only the remaining characters are drawn.
            if (charsPerLine * (i + startLine) + charsPerLine > string.length()) {
                // Stops once startLine plus i runs past the end of the text.
                if (string.length() - charsPerLine * (i + startLine) <= 0) {
                    return;
                }
                graphics.drawSubstring(string, charsPerLine * (i + startLine),
                        string.length() - charsPerLine * (i + startLine), x, y + (lineHeight + 1) * i, anchor);
            } else {
                graphics.drawSubstring(string, charsPerLine * (i + startLine), charsPerLine, x, y + (lineHeight + 1) * i, anchor);
            }
        }
    }

    // Draws each digit by clipping a 9x9 cell out of a horizontal digit strip.
    public final void drawNumber(Graphics graphics, int value, int x, int y, int reserved0, int reserved1, Image image) {
        // Counts digits for values up to 99999. Anything at or above 10000 is treated as 5 digits.
        int digits = 1, base = 1;
        for (int i = 0; i < 4; i++) {
            base *= 10;
            if (value < base) break;
            digits++;
        }
        for (int i = 0; i < digits; i++) {
            // Drops the higher digits so the division below yields digit i. For 472: 472/100=4,
            // then 72/10=7, then 2/1=2.
            value %= powerOfTen(10, digits - i);
            // Each digit is clipped to a 9x9 cell at a 10 px pitch. The strip is shifted left by 9
            // × digit so the wanted glyph falls inside the clip.
            graphics.setClip(x + i * 10, y, 9, 9);
            if (digits - 1 != 0) {
                graphics.drawImage(image, 0 - 9 * (value / powerOfTen(10, digits - i - 1)) + x + i * 10, y, 20);
            } else {
                graphics.drawImage(image, 0 - value * 9 + x + i * 9, y, 0);
            }
        }
        // Resets the clip to the full 176x208 screen, replacing whatever clip the caller had set.
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Draws right to left: the ones digit at x and each higher digit 5 px further left. Only four
     * digits are drawn, so 12345 shows as 2345.
     */
    private static void drawNumberImages(Graphics graphics, int value, int x, int y, int spacing, Image[] images) {
        graphics.drawImage(images[value % 10], x, y, 0);
        if (value >= 10) graphics.drawImage(images[value / 10 % 10], x - 5, y, 0);
        if (value >= 100) graphics.drawImage(images[value / 100 % 10], x - 10, y, 0);
        if (value >= 1000) graphics.drawImage(images[value / 1000 % 10], x - 15, y, 0);
    }

    /**
     * Save errors are printed and swallowed so the screen keeps running.
     */
    public final void refresh() {
        try {
            this.player.saveProgress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns 10 raised to exponent. An exponent of 0 or below gives 1.
     */
    private static int powerOfTen(int base, int exponent) {
        int result = 1;
        if (exponent == 0) {
            return 1;
        }
        if (exponent >= 1) {
            for (int i = 0; i < exponent; i++) {
                result *= 10;
            }
        }
        return result;
    }

    public final void nextPage() {
        this.messageIndex++;
        // Wraps back to the first message after the last one.
        if (this.messageIndex >= this.dialogTexts.length) {
            this.messageIndex = 0;
        }
    }

    /**
     * Once cooldown reaches 0, recounts the entries that are not -1, below 37 and not 9. Past the
     * tenth, the count is capped at 10 and the item count for each further entry is zeroed before
     * completed items are removed.
     */
    private void updateKeys() {
        if (this.cooldown <= 0) {
            this.battleCount = 0;
            for (int i = 0; i < this.levelRanges.length; i++) {
                if (this.levelRanges[i] != -1 && this.levelRanges[i] < 37 && this.levelRanges[i] != 9) {
                    this.battleCount++;
                    if (this.battleCount > 10) {
                        this.battleCount = 10;
                        this.player.stage.actors[0][0].itemCounts[this.levelRanges[i]] = 0;
                    }
                }
            }
            removeCompletedItems();
        }
    }

    /**
     * Code 37 is ignored. Otherwise the code goes into the first free (-1) slot, and qualifying
     * entries in earlier slots are counted on the way. If no slot is free, nothing is stored.
     */
    public final void pressKey(int keyCode) {
        if (keyCode != 37) {
            this.battleCount = 0;
            for (int i = 0; i < this.levelRanges.length; i++) {
                if (this.levelRanges[i] != -1 && this.levelRanges[i] < 37 && this.levelRanges[i] != 9) {
                    this.battleCount++;
                }
                if (this.levelRanges[i] == -1) {
                    this.levelRanges[i] = keyCode;
                    if (keyCode < 37 && this.levelRanges[i] != 9) {
                        this.battleCount++;
                    }
                    // An eleventh qualifying entry while cooldown is over switches to backPanel
                    // (mode 3, state 4/9). screenState and subState are kept in returnState and
                    // hintCount so the previous screen can be restored.
                    if (this.battleCount > 10 && this.cooldown <= 0) {
                        this.player.mode = 3;
                        this.returnState = this.screenState;
                        this.hintCount = this.subState;
                        this.activePage.visible = 0;
                        this.activePage = this.backPanel;
                        this.achievementCount = 6;
                        this.screenState = 4;
                        this.subState = 9;
                        return;
                    }
                    return;
                }
            }
            return;
        }

    }

    /**
     * Drawn in three passes: the body text chosen by script, an achievement line for scripts 0, 1,
     * 4 and 5, then the prompt for action.
     */
    private void drawSmsDialog(Graphics graphics, int script, int action, int variant, boolean longOption) {
        this.backPanel.render(graphics, 0, 0);
        switch (script) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
                drawText(graphics, this.dialogScript[script][0][0], 88, 50, 140, 0, 5, 16711680, 33);
                drawText(graphics, this.dialogScript[script][0][1], 88, 90, 140, 0, 8, 0, 33);
                break;
            case 4:
            case 5:
                if (longOption) {
                    // For script 5, once animIndex[44] reaches 5, the third script page replaces
                    // the chosen variant.
                    if (script == 5 && this.player.stage.actors[0][0].animIndex[44] >= 5) {
                        drawText(graphics, this.dialogScript[script][2][0], 88, 50, 140, 0, 5, 16711680, 33);
                        drawText(graphics, this.dialogScript[script][2][1], 88, 90, 140, 0, 8, 0, 33);
                    } else {
                        drawText(graphics, this.dialogScript[script][variant][1], 20, 40, 140, 0, 8, 0, 0);
                    }
                } else {
                    drawText(graphics, "付费方式一", 40, 40, 150, 0, 8, 16711680, 0);
                    drawText(graphics, "付费方式二", 40, 130, 150, 0, 8, 16711680, 0);
                    drawText(graphics, this.dialogScript[script][0][0], 40, 65, 116, 0, 8, 0, 0);
                    drawText(graphics, this.dialogScript[script][1][0], 40, 155, 116, 0, 8, 0, 0);
                    // The selection marker sits 90 px apart per variant (y 38 or 128), level with
                    // the two option headings at 40 and 130.
                    this.player.drawImage(this.icons[100], 13, 38 + variant * 90, 0, 0, 0);
                }
                break;
            case 9:
                drawSmsText(graphics, "短信发送成功！", 88, 100, 0, 33);
                if (variant == 0) {
                    drawText(graphics, "已经开启全部关卡！", 88, 125, 140, 0, 5, 0, 33);
                } else {
                    // clearedLevels is 1-based here and must be 1 to 5 to index regionNames.
                    drawText(graphics, "开启" + this.regionNames[this.clearedLevels - 1] + "关卡内所有小关卡", 88, 125, 140, 0, 5, 0, 33);
                }
                break;
            case 10:
                drawSmsText(graphics, "短信发送成功！", 88, 100, 0, 33);
                // fireDamageTable rows are indexed by fire level − 1.
                drawText(graphics, "升级成功，您现在的火焰是" + getStat(0, 0, 41) + "级，火焰伤害达到" + this.fireDamageTable[this.player.stage.actors[0][0].animIndex[41] - 1][0] + "点", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 11:
                drawSmsText(graphics, "短信发送成功！", 88, 100, 0, 33);
                // The heart count shown is the stat plus 3.
                drawText(graphics, "体力等级已升满！拥有" + (getStat(0, 0, 44) + 3) + "颗心。", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 12:
                drawSmsText(graphics, "短信发送成功！", 88, 100, 0, 33);
                drawText(graphics, "可以免费学习小精灵的全部技能，并获得全部4套套装！", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 13:
                drawSmsText(graphics, "短信发送成功！", 88, 100, 0, 33);
                // Variant 0 reports 4000 coins and variant 1 reports 1000.
                drawText(graphics, "已经获得" + (4000 - variant * 3000) + "金币！", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 14:
                drawSmsText(graphics, "短信发送成功！", 88, 100, 0, 33);
                if (variant == 0) {
                    drawText(graphics, "主角已经原地满血复活，并增加到8颗心的满体力上限！祝你好运！", 88, 125, 140, 0, 5, 0, 33);
                } else if (script == 5 && this.player.stage.actors[0][0].animIndex[44] >= 5) {
                    drawText(graphics, "主角已经原地满血复活，祝你好运！", 88, 125, 140, 0, 5, 0, 33);
                } else {
                    drawText(graphics, "主角已经原地满血复活，并增加了1颗心的体力上限！祝你好运！", 88, 125, 140, 0, 5, 0, 33);
                }
                break;
            case 15:
                drawSmsText(graphics, "短信发送成功！", 88, 100, 0, 33);
                drawText(graphics, "包裹已经没有任何限制！", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 16:
                drawSmsText(graphics, "短信发送成功！", 88, 100, 0, 33);
                drawText(graphics, "获得宠物小火龙，并能免费学习小火龙的全部技能，已获得全部4套套装！", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 17:
                drawSmsText(graphics, "短信发送成功！", 88, 100, 0, 33);
                drawText(graphics, "已经学会开启上锁的宝箱，快去打开宝箱看看吧！", 88, 125, 140, 0, 5, 0, 33);
                break;
        }
        switch (script) {
            case 0:
            case 1:
                // bossPattern[script][0] == 1 is the only case that shows the first achievement
                // name.
                if (this.bossPattern[script][0] == 1) {
                    drawSmsText(graphics, this.achievementNames[0], 88, 180, 0, 33);
                }
                break;
            case 4:
            case 5:
                if (this.bossPattern[script][0] == 1 && variant == 0) {
                    if (longOption) {
                        drawSmsText(graphics, this.achievementNames[0], 88, 190, 0, 33);
                    } else {
                        drawSmsText(graphics, this.achievementNames[0], 88, 125, 0, 33);
                    }
                }
                break;
        }
        switch (action) {
            case 0:
                return;
            case 1:
                this.closeButton.render(graphics, 0, 58);
                switch (script) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                        if (variant == 0) {
                            drawText(graphics, "现在发送第1条短信,收费2元。是否发送短信", 88, 140, 140, 0, 5, 0, 33);
                        } else {
                            drawText(graphics, "现在发送短信,收费2元。是否发送短信", 88, 140, 140, 0, 5, 0, 33);
                        }
                        break;
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                        drawText(graphics, "现在发送短信,收费2元。是否发送短信", 88, 140, 140, 0, 5, 0, 33);
                        break;
                }
                drawSmsText(graphics, "是", 58, 160, 0, 0);
                drawSmsText(graphics, "否", 108, 160, 0, 0);
                // bossHp acts as the yes/no cursor: 0 puts the arrows at x 52 under "是" and 1 puts
                // them at 102 under "否". Arrows are drawn in both directions 0 and 1.
                drawDirectionArrow(bossHp * 50 + 52, 160, buttonWidth, 18, 0, this.blinkFrame);
                drawDirectionArrow(bossHp * 50 + 52, 160, buttonWidth, 18, 1, this.blinkFrame);
                return;
            case 2:
                this.closeButton.render(graphics, 0, 58);
                drawSmsText(graphics, "短信发送中.....", 88, 150, 0, 33);
                return;
            case 3:
            case 4:
                this.closeButton.render(graphics, 0, 58);
                drawText(graphics, "短信发送失败，不产生任何费用，请重新发送短信", 88, 140, 140, 0, 5, 0, 33);
                drawSmsText(graphics, "是", 58, 160, 0, 0);
                drawSmsText(graphics, "否", 108, 160, 0, 0);
                drawDirectionArrow(bossHp * 50 + 52, 160, buttonWidth, 18, 0, this.blinkFrame);
                drawDirectionArrow(bossHp * 50 + 52, 160, buttonWidth, 18, 1, this.blinkFrame);
                return;
            case 5:
                this.closeButton.render(graphics, 0, 58);
                // bossPattern[script][0] is shown as the number of messages already sent, and the
                // prompt offers the next one.
                drawText(graphics, "第" + this.bossPattern[script][0] + "条短信发送成功，是否发送第" + (this.bossPattern[script][0] + 1) + "条短信？收费2元。", 88, 140, 160, 0, 5, 0, 33);
                drawSmsText(graphics, "是", 58, 160, 0, 0);
                drawSmsText(graphics, "否", 108, 160, 0, 0);
                drawDirectionArrow(bossHp * 50 + 52, 160, buttonWidth, 18, 0, this.blinkFrame);
                drawDirectionArrow(bossHp * 50 + 52, 160, buttonWidth, 18, 1, this.blinkFrame);
                break;
        }
    }

    /**
     * A yes choice sets actionStage to 3 and a no choice sets it to 2.
     */
    public final void setChoice(boolean choice) {
        if (choice) {
            this.actionStage = 3;
        } else {
            this.actionStage = 2;
        }
    }
}
