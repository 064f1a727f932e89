import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every dialog and menu screen. screenState picks the screen and subState picks the overlay
 * drawn on top of it. Many screens read the player's stats straight from
 * player.stage.actors[0][0], so this class keeps almost no game state of its own.
 */
public final class DialogScreen implements Releasable
{
    private Controller host = null;
    int statusCode;
    private int textOffset;
    GameCanvas player;
    Image[] icons;
    private BaseItem spareMenu;
    BaseItem cavePage;
    BaseItem bagPanel;
    BaseItem headerPanel;
    BaseItem closePanel;
    BaseItem closeButton;
    private BaseItem arrowSprite;
    private BaseItem boxSprite;
    BaseItem backPanel;
    private BaseItem confirmPanel2;
    BaseItem activePage;
    int screenState;
    Image[] buttonImages;
    private Image background;
    private int splashTicks;
    private int splashOffset;
    /**
     * Icon index for each heart position. The ten entries set the maximum number of hearts the
     * heart rows can draw.
     */
    private int[] heartIcons = {33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
    boolean canAdvance;
    int targetActor = 21;
    int[] levelsNewCount;
    String[] itemNames;
    private String[] promptDetails;
    private int actionDelay;
    int blinkFrame;
    int blinkPhase;
    private int choiceWidth = 30;
    int guideStep = 4;
    int guideDelay = 10;
    /**
     * Bag slot x positions, 27 px apart. bagSlotY holds the y of the two visible rows.
     */
    private int[] bagSlotX = {21, 48, 75, 102, 129};
    private int[] bagSlotY = {62, 89};
    int selectedIndex;
    private int sellCount;
    int craftCount;
    /**
     * Unit sale price for each item id, read when selling from the bag. A 0 makes the sale total
     * 0.
     */
    private int[] sellPrices = {1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] mainMenuIcons = {88, 110, 89, 87, 86};
    private int[] mainMenuX = {9, 39, 70, 100, 130};
    private int mainMenuY = 74;
    int activeTask;
    int[][][] taskRewards;
    String dialogText;
    int offeredTask;
    private String[][] tutorialTexts;
    private int[][] tutorialPortraits;
    private Image[] portraitImages;
    private int[][] tutorialExtras;
    /**
     * Position of each portrait id, drawn at its x and y on the tutorial screen.
     */
    private int[][] portraitPositions = {{104, 11}, {115, 38}, {119, 49}, {117, 35}, {18, 0}, {45, 12}, {47, 13}, {14, 7}, {43, 34},
            {41, 35}, {18, 6}, {47, 48}, {18, 3}, {18, 7}, {18, 15}};
    private int tutorialStep;
    int tutorialIndex;
    int menuMode = 2;
    private boolean hideTutorialText = false;
    private int arrowBob;
    private boolean tutorialHidden = false;
    /**
     * x, y and width of the tutorial text box, passed straight to drawText.
     */
    private int[] tutorialTextBox = {20, 70, 100};
    private int cursorIndex2;
    private int[] menuListName = {0, 1, 6, 10, 13, 14, 17, 38, 39, 42};
    private int[] shopPrices = {30, 50, 30, 200, 200, 200, 300, 200, 200, 200};
    private int[] star_Y = {21, 48, 75, 102, 129};
    private int[] shopRowY = {62, 86};
    private int goldEarned;
    private int value_buy;
    /**
     * The four craftable item ids. craftCosts and the pairs in craftMaterials follow the same
     * order.
     */
    private int[] craftItems = {3, 4, 5, 8};
    private int[][] craftCosts = {{1, 20}, {1, 30}, {1, 50}, {1, 1}};
    private int[] craftMaterials = {0, 37, 1, 37, 2, 37, 2, 6};
    private String[] craftMessages = {"\u5236\u4f5c\u6570\u91cf", "\u5236\u4f5c\u5b8c\u6210", "\u6750\u6599\u4e0d\u8db3"};
    private int craftAmount = 1;
    private Image[] cardImages;
    private int[] cardSlotX = {19, 48, 78, 107, 137};
    int[] cardIds;
    private int cardCursor;
    int cardCount;
    private int cardStart;
    int recordCount = 0;
    private int loadProgress;
    private int lastMenuIndex = 4;
    /**
     * Icon ids for each menu row. Row 0 and row lastMenuIndex get their own start x because they
     * hold fewer icons.
     */
    private int[][] curMenu = {{70, 75, 76}, {73, 74, 75, 76}, {75, 76, 81, 82}, {75, 76, 83, 84}, {159, 160},
            {126, 127, 75, 76}};
    private int menuRow;
    private String[] menuPrompts = {"", "\u662f\u5426\u6e05\u7a7a\u8bb0\u5f55"};
    private String[] loadingTips;
    int tipIndex = 0;
    int npcIndex;
    private String[] npcMessages;
    String messageText;
    private int rewardIndex;
    private int upgradeCursor;
    private String[] upgradeMessages;
    private int[] upgradeMaterials;
    private int[][] upgradeMaterialCosts;
    private int[][] upgradeExtraCosts;
    private int[][] fireDamageTable;
    private Image[] itemImages;
    int[][] petSkills;
    private int[] skillCursor;
    private int[] skillSlotPos;
    private int[] skillListX;
    private int skillTab;
    private String[] skillNames;
    private String[][] equipDescs;
    private String[] equipTitles;
    private int[] skillMaterials;
    private int[][] skillCosts;
    private int petCursor;
    private int[] petLayout;
    private int statsTab;
    int subState;
    private int actionIndex;
    private int buyCount;
    int noticeMode;
    String[] noticeTexts;
    int noticeIndex;
    boolean messageShown;
    int messageTimer;
    String failMessage;
    private int memoryCursor;
    private int memoryTime;
    private int memoryTimeMax;
    private int[][] memoryRewards;
    private int[] memoryCellItems;
    private int[] memoryCellStates;
    private int[] stickerIds;
    private int[] memoryCellOffsets;
    private int memoryDelay;
    private int[][] memoryRound;
    boolean isMusicMuted;
    byte saveNoticeTimer;
    byte newLevelNoticeTimer;
    private short recordPage;
    short levelsOpened;
    short freeSkillOpened;
    private String[] smsHints;
    int failState;
    boolean lockEscape;
    int smsCursor;
    private int levelResult;
    private String[] infoLines;


    public final void paint(Graphics graphics) {
    switch (this.screenState) {
        // loading screen with a tip
        case 13: {
            this.player.drawImage(this.background, 25, 170, 0, 0, 0);
            this.player.drawImageAt(this.background, 88, 170, 0, 8192, 0, 0);
            fillColorRect(graphics, 38, 179, this.loadProgress, 2, 16711680);
            if (this.player.subMode > 0) {
                // subMode is mapped onto the same 100 px bar the loading progress uses, with 60 as
                // the full value. Example: subMode 30 fills 50 px. Because it is drawn after the
                // loadProgress bar, it covers that bar while subMode is above zero.
                fillColorRect(graphics, 38, 179, this.player.subMode * 100 / 60, 2, 16711680);
            }
            drawText(graphics, this.loadingTips[this.tipIndex], 35, 70, 100, 0, 5, 16777215, 0);
            break;
        }
        // splash logo
        case -2: {
            fillColorRect(graphics, 0, 0, 176, 208, 16777215);
            if (this.splashTicks <= 20) {
                this.player.drawImage(this.buttonImages[0], 88, 104, 3, 0, 0);
            }
            else {
                // After tick 20 the clip window slides across the image. Its left edge starts one
                // full image width to the left of the image and moves right by splashOffset.
                // Example: for an image 60 px wide centred on x 88, the clip starts at -2; offset
                // 0 hides the image, and offset 60 covers x 58 to 118, showing all of it.
                graphics.setClip(88 - this.buttonImages[2].getWidth() / 2 - this.buttonImages[2].getWidth() + this.splashOffset, 104 - this.buttonImages[2].getHeight() / 2, this.buttonImages[2].getWidth(), this.buttonImages[2].getHeight());
                this.player.drawImage(this.buttonImages[2], 88, 104, 3, 0, 0);
            }
            // The clip is reset to the full 176 x 208 screen so later drawing is not cut off by
            // the splash window.
            graphics.setClip(0, 0, 176, 208);
            break;
        }
        case -1: {
            this.player.drawImage(this.background, 25, 170, 0, 0, 0);
            this.player.drawImageAt(this.background, 88, 170, 0, 8192, 0, 0);
            fillColorRect(graphics, 38, 179, this.loadProgress, 2, 16711680);
            break;
        }
        case 11: {
            this.activePage.drawFrame(graphics, 0, 0);
            break;
        }
        case 12: {
            this.drawBackground(graphics);
            break;
        }
        case 30: {
            this.activePage.drawFrame(graphics, 0, 0);
            if (this.subState == 0) {
                this.drawNumber(graphics, this.player.stage.actors[0][0].flags[37], 72, 195, 9, 9, this.player.hud.digitImages[0]);
            }
            if (this.subState >= 1 && this.subState < 5) {
                if (this.memoryTime == this.memoryTimeMax) {
                    // The countdown shows memoryTime in tens. The full value shows exactly
                    // memoryTime / 10, zero shows "0", and everything in between shows memoryTime
                    // / 10 + 1. Example with a maximum of 100: 100 shows 10, 95 shows 10, 35 shows
                    // 4.
                    this.drawTextLine(graphics, new StringBuffer().append("").append(this.memoryTime / 10).toString(), 88, 50, 0, 33);
                }
                else if (this.memoryTime == 0) {
                    this.drawTextLine(graphics, "0", 88, 50, 0, 33);
                }
                else {
                    this.drawTextLine(graphics, new StringBuffer().append("").append(this.memoryTime / 10 + 1).toString(), 88, 50, 0, 33);
                }
                // The memory grid is three columns wide. stickerIds[0..2] hold the column x
                // positions, and stickerIds[3] onward hold the row y positions. Cell n sits at
                // column n % 3 and row n / 3. Example: cell 4 uses stickerIds[1] and
                // stickerIds[4].
                for (int n = 0; n < this.memoryCellStates.length; ++n) {
                    if (n == 0) {
                        // memoryCellOffsets is indexed by the cell state, so each state can lift
                        // or lower its sticker. Icons 122 and up are one per state. Cell 0 lands
                        // on the same slot the general formula would give.
                        this.player.drawImage(this.icons[122 + this.memoryCellStates[n]], this.stickerIds[0], this.stickerIds[3] + this.memoryCellOffsets[this.memoryCellStates[n]], 0, 0, 0);
                        // State 3 reveals the cell's item. The icon is drawn 6 px right of the
                        // sticker's x, at the row's base y, with no state offset.
                        if (this.memoryCellStates[n] == 3) {
                            this.player.drawImage(this.player.hud.itemIcons[this.memoryCellItems[n]], this.stickerIds[0] + 6, this.stickerIds[3], 0, 0, 0);
                        }
                    }
                    else {
                        this.player.drawImage(this.icons[122 + this.memoryCellStates[n]], this.stickerIds[n % 3], this.stickerIds[3 + n / 3] + this.memoryCellOffsets[this.memoryCellStates[n]], 0, 0, 0);
                        if (this.memoryCellStates[n] == 3) {
                            this.player.drawImage(this.player.hud.itemIcons[this.memoryCellItems[n]], this.stickerIds[n % 3] + 6, this.stickerIds[3 + n / 3], 0, 0, 0);
                        }
                    }
                }
                // The cursor uses the same column and row lookup as the cells, shifted 28 px right
                // and 10 px down.
                this.player.drawImage(this.icons[40], this.stickerIds[this.memoryCursor % 3] + 28, this.stickerIds[3 + this.memoryCursor / 3] + 10, 0, 0, 0);
            }
            // The result box waits until memoryDelay has run down to zero, so the last flipped
            // cell stays visible first.
            if (this.subState > 1 && this.memoryDelay == 0) {
                this.closeButton.drawFrame(graphics, 0, 58);
                switch (this.subState) {
                    case 2: {
                        this.drawTextLine(graphics, "\u5956\u52b1", 40, 150, 0, 0);
                        this.player.drawImage(this.player.hud.itemIcons[this.memoryRewards[this.memoryRound[0][1]][0]], 80, 150, 0, 0, 0);
                        this.player.drawImage(this.icons[95], 110, 153, 0, 0, 0);
                        // The reward is doubled only when a pet is active, the current pet's
                        // attributes[5] is above zero, and its cache[2] is 1. Example: a base
                        // reward of 15 shows as 30.
                        if (this.player.stage.activeCount > 0 && this.player.stage.actors[25 + this.player.stage.phase][0].attributes[5] > 0 && this.player.stage.actors[25 + this.player.stage.phase][0].cache[2] == 1) {
                            this.drawTextLine(graphics, "\u5b8c\u5168\u6b63\u786e!\u5ba0\u7269\u6280\u80fd\u751f\u6548", 88, 138, 0, 33);
                            // This must use the same doubling test as the reward logic that pays
                            // out. Otherwise the number shown would not match what is granted.
                            this.drawTextLine(graphics, new StringBuffer().append("").append(this.memoryRewards[this.memoryRound[0][1]][2] << 1).toString(), 125, 150, 0, 0);
                            break;
                        }
                        this.drawTextLine(graphics, "\u5b8c\u5168\u6b63\u786e!", 88, 138, 0, 33);
                        this.drawTextLine(graphics, new StringBuffer().append("").append(this.memoryRewards[this.memoryRound[0][1]][2]).toString(), 125, 150, 0, 0);
                        break;
                    }
                    case 3: {
                        this.drawTextLine(graphics, "\u4e0d\u6b63\u786e", 88, 155, 0, 33);
                        break;
                    }
                    case 4: {
                        this.drawTextLine(graphics, "\u65f6\u95f4\u5230", 88, 155, 0, 33);
                        break;
                    }
                    case 5: {
                        this.drawTextLine(graphics, "\u91d1\u5e01\u6570\u91cf\u4e0d\u8db3", 88, 155, 0, 33);
                        break;
                    }
                }
            }
            break;
        }
        case 29: {
            this.activePage.drawFrame(graphics, 0, 0);
            break;
        }
        case 25: {
            this.activePage.drawFrame(graphics, 0, 0);
            break;
        }
        case 28: {
            switch (this.subState) {
                case 0: {
                    this.activePage.drawFrame(graphics, 0, 0);
                    if (this.activeTask == 63) {
                        // Rows are placed 18 px apart from y 72, measured from the first entry of
                        // the page. The marker is drawn only for entries below 24 whose slotStates
                        // entry at n + 1 is 0; that array is offset by one from the row index.
                        for (int n = this.recordPage * 5; n < this.recordCount && n < this.recordPage * 5 + 4; ++n) {
                            if (n < 24 && this.player.hud.slotStates[n + 1] == 0) {
                                this.player.drawImage(this.player.hud.itemIcons[9], 114, (n - this.recordPage * 5) * 18 + 72, 0, 0, 0);
                            }
                        }
                        break;
                    }
                    break;
                }
                case 1: {
                    this.drawSmsDialog(graphics, 0, 0, this.levelResult, this.lockEscape);
                    break;
                }
                case 2: {
                    this.drawSmsDialog(graphics, 0, 1, this.levelResult, this.lockEscape);
                    break;
                }
                case 3: {
                    this.drawSmsDialog(graphics, 9, 0, this.levelResult, this.lockEscape);
                    break;
                }
                case 4: {
                    this.drawSmsDialog(graphics, 0, 4, this.levelResult, this.lockEscape);
                    break;
                }
                case 5: {
                    this.drawSmsDialog(graphics, 0, 2, this.levelResult, this.lockEscape);
                    break;
                }
                case 6: {
                    this.drawSmsDialog(graphics, 0, 5, this.levelResult, this.lockEscape);
                    break;
                }
            }
            break;
        }
        case 27: {
            this.fillColorRect(graphics, 0, 0, 176, 208, 0);
            this.drawTextLine(graphics, "\u662f\u5426\u6253\u5f00\u58f0\u97f3", 88, 104, 9795096, 17);
            this.drawTextLine(graphics, "\u662f", 10, 186, 9795096, 17);
            this.drawTextLine(graphics, "\u5426", 166, 186, 9795096, 17);
            break;
        }
        case 24: {
            this.activePage.drawFrame(graphics, 0, 0);
            // offeredTask of -1 means no task is offered, so no details are drawn.
            if (this.offeredTask != -1) {
                this.drawTaskDetails(graphics, this.offeredTask, 1);
            }
            if (this.subState == 2) {
                this.closeButton.drawFrame(graphics, 0, 58);
                this.drawTextLine(graphics, "\u662f", 58, 150, 0, 0);
                this.drawTextLine(graphics, "\u5426", 118, 150, 0, 0);
                // The question wording depends on whether a task is already active, since
                // accepting the offer would replace it.
                if (this.activeTask != -1) {
                    this.drawText(graphics, "\u662f\u5426\u66ff\u6362\u4efb\u52a1", 88, 138, 120, 0, 2, 0, 33);
                }
                else {
                    this.drawText(graphics, "\u662f\u5426\u63a5\u53d7\u4efb\u52a1", 88, 138, 120, 0, 2, 0, 33);
                }
                // The selection box sits just left of the yes and no labels at x 58 and 118.
                // actionIndex 0 puts it at 52 and actionIndex 1 at 112.
                this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                break;
            }
            if (this.subState == 3) {
                this.closeButton.drawFrame(graphics, 0, 58);
                this.drawText(graphics, "\u5df2\u63a5\u53d7\u4efb\u52a1", 88, 155, 120, 0, 2, 0, 33);
                break;
            }
            break;
        }
        case 31: {
            this.activePage.drawFrame(graphics, 0, 0);
            if (this.offeredTask != -1) {
                this.drawTaskDetails(graphics, this.offeredTask, 1);
            }
            if (this.subState == 2) {
                this.closeButton.drawFrame(graphics, 0, 58);
                this.drawTextLine(graphics, "\u662f", 58, 150, 0, 0);
                this.drawTextLine(graphics, "\u5426", 118, 150, 0, 0);
                this.drawText(graphics, "\u662f\u5426\u63a5\u53d7\u4efb\u52a1", 88, 138, 120, 0, 2, 0, 33);
                this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                break;
            }
            if (this.subState == 3) {
                this.closeButton.drawFrame(graphics, 0, 58);
                this.drawText(graphics, "\u5df2\u63a5\u53d7\u4efb\u52a1", 88, 155, 120, 0, 2, 0, 33);
                break;
            }
            break;
        }
        case 0: {
            this.activePage.drawFrame(graphics, 0, 0);
            // One heart is drawn for every 20 points of attributes[7]. Example: 140 draws 7
            // hearts. heartIcons has ten entries, so attributes[7] must stay below 220.
            for (int n = 0; n < this.player.stage.actors[0][0].attributes[7] / 20; ++n) {
                // The first five hearts sit on the lower row at x 30 to 70. From the sixth on,
                // hearts move up 10 px and restart at x 30, because n * 10 - 20 is 30 when n is 5.
                if (n < 5) {
                    this.player.drawImage(this.icons[this.heartIcons[n]], 30 + n * 10, 15, 0, 0, 0);
                    // The low-health overlay blinks only while attributes[3] is between 1 and 20
                    // and blinkPhase is 0. At 0 or below it is not shown.
                    if (this.player.stage.actors[0][0].attributes[3] <= 20 && this.player.stage.actors[0][0].attributes[3] > 0 && this.blinkPhase == 0) {
                        this.player.drawImage(this.icons[163], 30 + n * 10, 15, 0, 0, 0);
                    }
                }
                else {
                    this.player.drawImage(this.icons[this.heartIcons[n]], n * 10 - 20, 5, 0, 0, 0);
                    if (this.player.stage.actors[0][0].attributes[3] <= 20 && this.player.stage.actors[0][0].attributes[3] > 0 && this.blinkPhase == 0) {
                        this.player.drawImage(this.icons[163], n * 10 - 20, 5, 0, 0, 0);
                    }
                }
            }
            this.drawPlayerInfo();
            if (this.canAdvance) {
                this.player.drawImage(this.player.hud.panelIcons[3], 25, 44, 0, 0, 0);
                this.player.drawImageAt(this.player.hud.panelIcons[3], 89, 44, 0, 8192, 0, 0);
                // The bar width is current value / (maximum / 100), so a full target fills 100 px.
                // Example: 250 of 500 gives 250 / 5 = 50 px. The target's attributes[7] must be at
                // least 100, or the divisor is zero.
                this.fillColorRect(graphics, 39, 56, this.player.stage.actors[this.targetActor][0].attributes[3] / (this.player.stage.actors[this.targetActor][0].attributes[7] / 100), 3, 16711680);
            }
            if (this.player.stage.activeCount > 0) {
                if (this.player.stage.phase == 0) {
                    this.player.drawImage(this.icons[100], 1, 28, 0, 0, 0);
                }
                else if (this.player.stage.phase == 1) {
                    this.player.drawImage(this.icons[121], 1, 28, 0, 0, 0);
                }
                // Pet slots: attributes[12] slots are drawn, and the first attributes[5] use the
                // filled icon. The row shifts 11 px right and 10 px down for phase 1, to line up
                // with the second pet portrait.
                for (int n = 0; n < this.player.stage.actors[25 + this.player.stage.phase][0].attributes[12]; ++n) {
                    if (n < this.player.stage.actors[25 + this.player.stage.phase][0].attributes[5]) {
                        this.player.drawImage(this.icons[155], 25 + this.player.stage.phase * 11 + n * 10, 38 + this.player.stage.phase * 10, 0, 0, 0);
                    }
                    else {
                        this.player.drawImage(this.icons[156], 25 + this.player.stage.phase * 11 + n * 10, 38 + this.player.stage.phase * 10, 0, 0, 0);
                    }
                    // The empty-value overlay flashes on every slot once the pet's attributes[5]
                    // reaches 0, on the same blink phase as the hearts.
                    if (this.player.stage.activeCount > 0 && this.player.stage.actors[25 + this.player.stage.phase][0].attributes[5] <= 0 && this.blinkPhase == 0) {
                        this.player.drawImage(this.icons[164], 25 + this.player.stage.phase * 11 + n * 10, 38 + this.player.stage.phase * 10, 0, 0, 0);
                    }
                }
            }
            this.drawNumber(graphics, this.player.stage.actors[0][0].flags[37], 134, 8, 9, 9, this.player.hud.digitImages[0]);
            if (this.saveNoticeTimer > 0) {
                this.drawColoredText(graphics, "\u6e38\u620f\u5df2\u4fdd\u5b58", 88, 80, 33);
            }
            // Both task notices use the same position, so when both counts are above zero the
            // second one is drawn over the first.
            if (this.player.stageId == 0 && this.player.playerData.newTaskCounts[0] > 0) {
                this.drawColoredText(graphics, "\u5f00\u542f\u65b0\u7684\u4efb\u52a1", 88, 60, 33);
            }
            if (this.player.stageId == 0 && this.player.playerData.newTaskCounts[1] > 0) {
                this.drawColoredText(graphics, "\u5f00\u542f\u65b0\u7684\u6559\u5b66\u4efb\u52a1", 88, 60, 33);
            }
            if (this.newLevelNoticeTimer > 0 && this.player.stageId == 0) {
                this.drawColoredText(graphics, "\u5f00\u542f\u65b0\u7684\u5173\u5361", 88, 100, 33);
            }
            if (this.noticeMode != 0) {
                this.boxSprite.drawFrame(graphics, 0, 0);
                // noticeIndex may run past the end of noticeTexts. In that case the box is drawn
                // with no text instead of failing.
                if (this.noticeIndex < this.noticeTexts.length) {
                    this.drawText(graphics, this.noticeTexts[this.noticeIndex], 88, 54, 120, 0, 2, 0, 33);
                }
                if (this.isMusicMuted) {
                    this.drawColoredText(graphics, "\u6e38\u620f\u5df2\u4fdd\u5b58", 88, 80, 33);
                }
            }
            this.drawTaskList(graphics);
            // The guide cursor appears only after guideDelay reaches 0 and while guideStep is
            // below 5.
            if (this.guideStep < 5 && this.guideDelay == 0) {
                this.drawCursor();
                break;
            }
            break;
        }
        case 10: {
            this.activePage.drawFrame(graphics, 0, 0);
            for (int n = 0; n < 4; ++n) {
                this.player.drawImage(this.player.hud.itemIcons[this.craftItems[n]], n * 40 + 18, 42, 0, 0, 0);
            }
            this.player.drawImage(this.icons[25], 12 + this.value_buy * 40, 38, 0, 0, 0);
            this.drawDirectionArrow(this.value_buy * 40 + 14, 38, 30, 28, 0, this.blinkFrame);
            this.drawDirectionArrow(this.value_buy * 40 + 14, 38, 30, 28, 1, this.blinkFrame);
            this.player.drawImage(this.icons[40], this.value_buy * 40 + 32, 56, 0, 0, 0);
            this.drawText(graphics, this.itemNames[this.craftItems[this.value_buy]], 88, 90, 120, 0, 2, 0, 33);
            this.drawText(graphics, this.promptDetails[this.craftItems[this.value_buy]], 88, 120, 120, 0, 2, 0, 33);
            this.drawTextLine(graphics, "\u5236\u4f5c\u6750\u6599", 66, 137, 0, 0);
            // craftMaterials holds two material ids per craftable item, at positions value_buy * 2
            // and value_buy * 2 + 1. Example: value_buy 2 reads entries 4 and 5.
            // craftCosts[value_buy] gives the matching two amounts.
            this.player.drawImage(this.player.hud.itemIcons[this.craftMaterials[this.value_buy << 1]], 26, 154, 0, 0, 0);
            this.player.drawImage(this.player.hud.itemIcons[this.craftMaterials[(this.value_buy << 1) + 1]], 97, 154, 0, 0, 0);
            this.drawNumber(graphics, this.craftCosts[this.value_buy][0], 52, 160, 9, 9, this.player.hud.digitImages[0]);
            this.drawNumber(graphics, this.craftCosts[this.value_buy][1], 123, 160, 9, 9, this.player.hud.digitImages[0]);
            this.player.drawImage(this.player.hud.itemIcons[this.craftMaterials[this.value_buy << 1]], 35, 184, 0, 0, 0);
            this.player.drawImage(this.player.hud.itemIcons[this.craftMaterials[(this.value_buy << 1) + 1]], 80, 184, 0, 0, 0);
            this.drawNumber(graphics, this.player.stage.actors[0][0].flags[this.craftMaterials[this.value_buy << 1]], 55, 190, 9, 9, this.player.hud.digitImages[0]);
            // When the second material is 37, the owned count starts 7 px further left than for
            // other materials.
            if (this.craftMaterials[(this.value_buy << 1) + 1] == 37) {
                this.drawNumber(graphics, this.player.stage.actors[0][0].flags[this.craftMaterials[(this.value_buy << 1) + 1]], 99, 190, 9, 9, this.player.hud.digitImages[0]);
            }
            else {
                this.drawNumber(graphics, this.player.stage.actors[0][0].flags[this.craftMaterials[(this.value_buy << 1) + 1]], 106, 190, 9, 9, this.player.hud.digitImages[0]);
            }
            switch (this.subState) {
                case 1: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, this.craftMessages[0], 88, 138, 120, 0, 2, 0, 33);
                    this.drawText(graphics, new StringBuffer().append("").append(this.craftAmount).toString(), 88, 160, 120, 0, 2, 0, 33);
                    this.drawDirectionArrow(70, 140, 36, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(70, 140, 36, 18, 1, this.blinkFrame);
                    break;
                }
                case 2: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    // The doubled-yield line appears only when a pet is active with attributes[5]
                    // above zero and cache[3] set to 1. The completion text moves up to make room
                    // for it.
                    if (this.player.stage.activeCount > 0 && this.player.stage.actors[25 + this.player.stage.phase][0].attributes[5] > 0 && this.player.stage.actors[25 + this.player.stage.phase][0].cache[3] == 1) {
                        this.drawText(graphics, this.craftMessages[1], 88, 138, 120, 0, 2, 0, 33);
                        this.drawText(graphics, "\u5ba0\u7269\u6280\u80fd\u751f\u6548\uff0c\u83b7\u5f97\u98df\u7269\u52a0\u500d", 88, 160, 120, 0, 2, 0, 33);
                        break;
                    }
                    this.drawText(graphics, this.craftMessages[1], 88, 155, 120, 0, 2, 0, 33);
                    break;
                }
                case 3: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, this.craftMessages[2], 88, 155, 120, 0, 2, 0, 33);
                    break;
                }
            }
            break;
        }
        case 16: {
            this.activePage.drawFrame(graphics, 0, 0);
            break;
        }
        case 17: {
            this.activePage.drawFrame(graphics, 0, 0);
            break;
        }
        case 15: {
            this.activePage.drawFrame(graphics, 0, 0);
            for (int n = 0; n < this.infoLines.length; ++n) {
                this.drawTextLine(graphics, this.infoLines[n], 88, 50 + n * 25, 0, 17);
            }
            break;
        }
        case 18: {
            this.activePage.drawFrame(graphics, 0, 0);
            this.player.drawImage(this.icons[100], 23, 30, 0, 0, 0);
            if (this.player.stage.activeCount == 2) {
                this.player.drawImage(this.icons[121], 18, 47, 0, 0, 0);
            }
            else {
                this.player.drawImage(this.icons[30], 29, 63, 0, 0, 0);
            }
            for (int n = 0; n < 3; ++n) {
                if (this.petSkills[0][n] != -1) {
                    this.player.drawImage(this.itemImages[this.petSkills[0][n]], this.skillSlotPos[n], this.skillSlotPos[3], 0, 0, 0);
                }
                if (this.player.stage.activeCount == 2) {
                    this.player.drawImage(this.icons[35], this.skillSlotPos[n] - 2, this.skillSlotPos[4] - 2, 0, 0, 0);
                    if (this.petSkills[1][n] != -1) {
                        this.player.drawImage(this.itemImages[this.petSkills[1][n]], this.skillSlotPos[n], this.skillSlotPos[4], 0, 0, 0);
                    }
                }
            }
            for (int n = 0; n < 6; ++n) {
                // The skill list index works out to n + skillCursor[0] * (6 - skillTab) +
                // skillTab. Row 1 always starts at 6, and row 0 starts at skillTab. Example: n =
                // 3, skillCursor[0] = 1, skillTab = 2 gives 3 + 6 + 2 - 2 = 9. With skillCursor[0]
                // = 0 the same n gives 5.
                this.player.drawImage(this.itemImages[n + this.skillCursor[0] * 6 + this.skillTab - this.skillCursor[0] * this.skillTab], this.skillListX[n], 90, 0, 0, 0);
            }
            // This uses the same index formula as the icon row, with skillCursor[1] in place of n.
            // The name and description must match the highlighted icon, so keep the two formulas
            // identical if either one changes.
            this.drawTextLine(graphics, this.skillNames[this.skillCursor[0] * 6 + this.skillCursor[1] + this.skillTab - this.skillCursor[0] * this.skillTab], 88, 130, 0, 33);
            this.drawText(graphics, this.equipDescs[this.skillCursor[0] * 6 + this.skillCursor[1] + this.skillTab - this.skillCursor[0] * this.skillTab][0], 88, 155, 145, 0, 5, 0, 33);
            this.drawTextLine(graphics, "\u9700\u8981\u6750\u6599:", 44, 176, 0, 33);
            this.player.drawImage(this.player.hud.itemIcons[this.skillMaterials[0]], 82, 157, 0, 0, 0);
            this.player.drawImage(this.player.hud.itemIcons[this.skillMaterials[1]], 124, 157, 0, 0, 0);
            this.player.drawImage(this.player.hud.itemIcons[this.skillMaterials[0]], 40, 184, 0, 0, 0);
            this.player.drawImage(this.player.hud.itemIcons[this.skillMaterials[1]], 90, 184, 0, 0, 0);
            // skillCosts is indexed by column first and pet row second, the reverse of the
            // skillCursor order used for names.
            this.drawTextLine(graphics, new StringBuffer().append("").append(this.skillCosts[this.skillCursor[1]][this.skillCursor[0]]).toString(), 114, 176, 0, 33);
            this.drawTextLine(graphics, new StringBuffer().append("").append(this.skillCosts[this.skillCursor[1]][this.skillCursor[0]]).toString(), 156, 176, 0, 33);
            this.drawTextLine(graphics, new StringBuffer().append("").append(this.player.stage.actors[0][0].flags[this.skillMaterials[0]]).toString(), 74, 203, 0, 33);
            this.drawTextLine(graphics, new StringBuffer().append("").append(this.player.stage.actors[0][0].flags[this.skillMaterials[1]]).toString(), 122, 203, 0, 33);
            switch (this.subState) {
                case 0: {
                    if (this.player.stage.activeCount != 0) {
                        this.player.drawImage(this.icons[40], 48, 42 + this.skillCursor[0] * 30, 0, 0, 0);
                    }
                    if (this.skillCursor[1] > 0) {
                        this.drawDirectionArrow(this.skillListX[this.skillCursor[1]] - 5, 85, 26, 24, 0, this.blinkFrame);
                    }
                    if (this.skillCursor[1] < 5) {
                        this.drawDirectionArrow(this.skillListX[this.skillCursor[1]] - 5, 85, 26, 24, 1, this.blinkFrame);
                        break;
                    }
                    break;
                }
                case 2: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    // equipTitles is indexed at subState + 4 for every overlay that uses it, so
                    // each subState listed here needs an entry four places further on.
                    this.drawTextLine(graphics, this.equipTitles[this.subState + 4], 88, 138, 0, 33);
                    this.drawTextLine(graphics, "\u662f", 58, 150, 0, 0);
                    this.drawTextLine(graphics, "\u5426", 118, 150, 0, 0);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                    break;
                }
                case 3:
                case 4:
                case 7:
                case 10:
                case 11:
                case 12:
                case 13: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawTextLine(graphics, this.equipTitles[this.subState + 4], 88, 155, 0, 33);
                    break;
                }
                case 5: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawTextLine(graphics, this.equipTitles[this.subState + 4], 88, 138, 0, 33);
                    for (int n = 0; n < 3; ++n) {
                        // This shows the selected pet's three skill slots so one can be picked for
                        // replacement. Slots holding -1 are empty and are skipped; skillCursor[2]
                        // marks the chosen slot.
                        if (this.petSkills[this.skillCursor[0]][n] != -1) {
                            this.player.drawImage(this.icons[35], 33 + n * 45, 150, 0, 0, 0);
                            this.player.drawImage(this.itemImages[this.petSkills[this.skillCursor[0]][n]], 35 + n * 45, 152, 0, 0, 0);
                        }
                    }
                    this.drawDirectionArrow(this.skillCursor[2] * 45 + 30, 150, 26, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.skillCursor[2] * 45 + 30, 150, 26, 18, 1, this.blinkFrame);
                    break;
                }
                case 6: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawTextLine(graphics, this.equipTitles[this.subState + 4], 88, 138, 0, 33);
                    this.drawTextLine(graphics, "\u662f", 58, 150, 0, 0);
                    this.drawTextLine(graphics, "\u5426", 118, 150, 0, 0);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                    break;
                }
                case 8:
                case 9: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawTextLine(graphics, this.equipTitles[this.subState + 4], 88, 138, 0, 33);
                    this.player.drawImage(this.player.hud.itemIcons[37], 60, 140, 0, 0, 0);
                    // The gold price of a skill is its material cost times 200. Example: a cost of
                    // 2 shows 400.
                    this.drawTextLine(graphics, new StringBuffer().append("").append(this.skillCosts[this.skillCursor[1]][this.skillCursor[0]] * 200).toString(), 84, 142, 0, 0);
                    this.drawTextLine(graphics, "\u662f", 58, 160, 0, 0);
                    this.drawTextLine(graphics, "\u5426", 118, 160, 0, 0);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 160, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 160, this.choiceWidth, 18, 1, this.blinkFrame);
                    break;
                }
                case 14:
                case 15: {
                    this.drawSmsDialog(graphics, 3, 0, 0, this.lockEscape);
                    break;
                }
                case 16: {
                    this.drawSmsDialog(graphics, 12, 0, 0, this.lockEscape);
                    break;
                }
                case 18:
                case 19: {
                    this.drawSmsDialog(graphics, 3, 1, 0, this.lockEscape);
                    break;
                }
                case 20:
                case 21: {
                    this.drawSmsDialog(graphics, 3, 2, 0, this.lockEscape);
                    break;
                }
                case 17:
                case 22: {
                    this.drawSmsDialog(graphics, 3, 4, 0, this.lockEscape);
                    break;
                }
                case 23: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    if (this.skillTab == 0) {
                        this.drawTextLine(graphics, "\u8fd8\u6ca1\u6709\u5b66\u4e60\u5f00\u9501\u6280\u80fd", 88, 138, 0, 33);
                        break;
                    }
                    this.drawTextLine(graphics, "\u8fd8\u6ca1\u6709\u5b66\u4e60\u65f6\u95f4\u6280\u80fd", 88, 138, 0, 33);
                    break;
                }
            }
            break;
        }
        case 5: {
            this.drawBackground(graphics);
            if (null != this.activePage) {
                this.activePage.drawFrame(graphics, 0, 0);
            }
            // Row start positions keep the icons centred, with a step of 25 px. Four icons start
            // at 44, three at 57 and two at 69, about half a step further in for each icon fewer.
            for (int n = 0; n < this.curMenu[this.menuRow].length; ++n) {
                if (this.menuRow == 0) {
                    this.player.drawImage(this.icons[this.curMenu[this.menuRow][n]], 57 + n * 25, 160, 0, 0, 0);
                }
                else if (this.menuRow == this.lastMenuIndex) {
                    this.player.drawImage(this.icons[this.curMenu[this.menuRow][n]], 69 + n * 25, 160, 0, 0, 0);
                }
                else {
                    this.player.drawImage(this.icons[this.curMenu[this.menuRow][n]], 44 + n * 25, 160, 0, 0, 0);
                }
            }
            this.drawDirectionArrow(33, 150, 112, 40, 2, this.blinkFrame);
            this.drawDirectionArrow(33, 150, 112, 40, 3, this.blinkFrame);
            if (this.subState != 0) {
                // menuPrompts is indexed at subState - 1, so the overlay only draws when subState
                // is nonzero.
                this.drawDialogBox(graphics, this.menuPrompts[this.subState - 1], 0, this.subState);
                break;
            }
            break;
        }
        case 6: {
            // The highlight and icon for the selected entry are drawn before the page frame, so
            // the frame lies on top of them.
            this.player.drawImage(this.icons[13], this.mainMenuX[this.activePage.index] - 1, this.mainMenuY - 23, 0, 0, 0);
            this.player.drawImage(this.icons[this.mainMenuIcons[this.activePage.index]], this.mainMenuX[this.activePage.index] + 3, this.mainMenuY - 16, 0, 0, 0);
            this.activePage.drawFrame(graphics, 0, 0);
            break;
        }
        case 7: {
            this.activePage.drawFrame(graphics, 0, 0);
            // Shop items sit in two rows of five. Index n below 5 uses row 0; the rest reuse the
            // same x positions at n - 5 on row 1.
            for (int n = 0; n < this.menuListName.length; ++n) {
                if (n < 5) {
                    this.player.drawImage(this.player.hud.itemIcons[this.menuListName[n]], this.star_Y[n] + 2, this.shopRowY[0] + 3, 0, 0, 0);
                }
                else {
                    this.player.drawImage(this.player.hud.itemIcons[this.menuListName[n]], this.star_Y[n - 5] + 2, this.shopRowY[1] + 3, 0, 0, 0);
                }
            }
            if (this.cursorIndex2 < 5) {
                this.player.drawImage(this.icons[40], this.star_Y[this.cursorIndex2] + 16, this.shopRowY[0] + 16, 0, 0, 0);
                if (this.cursorIndex2 > 0) {
                    this.drawDirectionArrow(this.star_Y[this.cursorIndex2], this.shopRowY[0], 26, 24, 0, this.blinkFrame);
                }
                this.drawDirectionArrow(this.star_Y[this.cursorIndex2], this.shopRowY[0], 26, 24, 1, this.blinkFrame);
                // The down arrow is offered only when the slot five ahead exists. With ten items
                // this is always true on row 0.
                if (this.cursorIndex2 < this.menuListName.length - 5) {
                    this.drawDirectionArrow(this.star_Y[this.cursorIndex2], this.shopRowY[0], 26, 24, 3, this.blinkFrame);
                }
            }
            else {
                this.player.drawImage(this.icons[40], this.star_Y[this.cursorIndex2 - 5] + 16, this.shopRowY[1] + 16, 0, 0, 0);
                this.drawDirectionArrow(this.star_Y[this.cursorIndex2 - 5], this.shopRowY[1], 26, 24, 0, this.blinkFrame);
                if (this.cursorIndex2 < this.menuListName.length - 1) {
                    this.drawDirectionArrow(this.star_Y[this.cursorIndex2 - 5], this.shopRowY[1], 26, 24, 1, this.blinkFrame);
                }
                if (this.cursorIndex2 - 4 > 0) {
                    this.drawDirectionArrow(this.star_Y[this.cursorIndex2 - 5], this.shopRowY[1], 26, 24, 2, this.blinkFrame);
                }
            }
            this.drawTextLine(graphics, this.itemNames[this.menuListName[this.cursorIndex2]], 88, 51, 0, 33);
            this.drawText(graphics, this.promptDetails[this.menuListName[this.cursorIndex2]], 88, 130, 120, 0, 4, 0, 33);
            this.drawTextLine(graphics, "\u4ef7\u683c\uff1a", 58, 184, 0, 33);
            this.player.drawImage(this.player.hud.itemIcons[37], 98, 185, 33, 0, 0);
            // shopPrices runs parallel to menuListName by position, not by item id. Both arrays
            // must keep the same order.
            this.drawTextLine(graphics, new StringBuffer().append("").append(this.shopPrices[this.cursorIndex2]).toString(), 128, 184, 0, 33);
            this.drawNumber(graphics, this.player.stage.actors[0][0].flags[37], 74, 195, 9, 9, this.player.hud.digitImages[0]);
            if (this.subState == 0) {
                break;
            }
            this.closeButton.drawFrame(graphics, 0, 58);
            switch (this.subState) {
                case 1: {
                    this.drawTextLine(graphics, new StringBuffer().append("").append(this.buyCount).toString(), 88, 168, 0, 33);
                    this.drawDirectionArrow(73, 150, 30, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(73, 150, 30, 18, 1, this.blinkFrame);
                    this.drawText(graphics, this.shopMessages[this.subState - 1], 88, 138, 120, 0, 2, 0, 33);
                    break;
                }
                case 2:
                case 8: {
                    this.drawTextLine(graphics, "\u662f", 58, 150, 0, 0);
                    this.drawTextLine(graphics, "\u5426", 118, 150, 0, 0);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                    this.drawText(graphics, this.shopMessages[this.subState - 1], 88, 138, 120, 0, 2, 0, 33);
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9: {
                    this.drawText(graphics, this.shopMessages[this.subState - 1], 88, 155, 120, 0, 2, 0, 33);
                    break;
                }
                case 15: {
                    this.drawSmsDialog(graphics, 4, 5, this.levelResult, this.lockEscape);
                    break;
                }
                case 14: {
                    this.drawSmsDialog(graphics, 4, 2, this.levelResult, this.lockEscape);
                    break;
                }
                case 13: {
                    this.drawSmsDialog(graphics, 4, 1, this.levelResult, this.lockEscape);
                    break;
                }
                case 12: {
                    this.drawSmsDialog(graphics, 4, 4, this.levelResult, this.lockEscape);
                    break;
                }
                case 10: {
                    this.drawSmsDialog(graphics, 4, 0, this.levelResult, this.lockEscape);
                    break;
                }
                case 11: {
                    this.drawSmsDialog(graphics, 13, 0, this.levelResult, this.lockEscape);
                    break;
                }
            }
            break;
        }
        case 1: {
            this.activePage.drawFrame(graphics, 0, 0);
            // The status icon is shown only on the plain view, for task status 1 or 2. Other
            // status values draw nothing there.
            if (this.subState == 0 && this.activeTask != -1) {
                if (this.player.playerData.tasks[this.activeTask].status == 1) {
                    this.player.drawImage(this.icons[49], 68, 190, 0, 0, 0);
                }
                else if (this.player.playerData.tasks[this.activeTask].status == 2) {
                    this.player.drawImage(this.icons[50], 68, 190, 0, 0, 0);
                }
            }
            if (this.activeTask != -1) {
                this.drawTaskDetails(graphics, this.activeTask, 0);
            }
            if (this.subState == 2) {
                this.closeButton.drawFrame(graphics, 0, 58);
                this.drawTextLine(graphics, "\u662f", 58, 150, 0, 0);
                this.drawTextLine(graphics, "\u5426", 118, 150, 0, 0);
                this.drawText(graphics, "\u662f\u5426\u7ec8\u6b62\u5f53\u524d\u7684\u4efb\u52a1", 88, 138, 120, 0, 2, 0, 33);
                this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                break;
            }
            break;
        }
        case 9: {
            this.activePage.drawFrame(graphics, 0, 0);
            if (this.player.stage.activeCount == 2) {
                this.player.drawImage(this.icons[121], 102, 24, 0, 0, 0);
            }
            else {
                this.player.drawImage(this.icons[30], 113, 43, 0, 0, 0);
            }
            this.drawDirectionArrow(this.petCursor * 60 + 38, 38, 40, 21, 0, this.blinkFrame);
            this.drawDirectionArrow(this.petCursor * 60 + 38, 38, 40, 21, 1, this.blinkFrame);
            // This handles a missing pet slot: when the actor entry is null, no value slots are
            // drawn.
            if (this.player.stage.actors[this.petCursor + 25] != null) {
                for (int n = 1; n <= this.player.stage.actors[this.petCursor + 25][0].attributes[12]; ++n) {
                    if (this.player.stage.actors[this.petCursor + 25][0].attributes[5] >= n) {
                        this.player.drawImage(this.icons[155], 70, 72, 0, n * 10 - 10, 0);
                    }
                    else {
                        this.player.drawImage(this.icons[156], 70, 72, 0, n * 10 - 10, 0);
                    }
                }
            }
            for (int n = 0; n < 3; ++n) {
                if (this.petSkills[this.petCursor][n] != -1) {
                    // Each of the three skill rows uses petLayout[n] as its y position and
                    // petLayout[3] as its x position. The description starts 28 px right of the
                    // icon.
                    this.player.drawImage(this.itemImages[this.petSkills[this.petCursor][n]], this.petLayout[3], this.petLayout[n], 0, 2, 2);
                    this.drawText(graphics, this.equipDescs[this.petSkills[this.petCursor][n]][0], this.petLayout[3] + 28, this.petLayout[n], 140, 0, 5, 0, 0);
                }
            }
            this.drawText(graphics, this.equipTitles[3 + this.petCursor], this.petLayout[3], 153, 140, 0, 5, 0, 0);
            this.drawText(graphics, this.equipTitles[5], this.petLayout[3], 168, 140, 0, 5, 0, 0);
            break;
        }
        case 8: {
            this.activePage.drawFrame(graphics, 0, 0);
            this.player.drawImageAt(this.portraitImages[0], 4, 29, 0, 8192, 0, 0);
            this.drawDirectionArrow(8 + this.upgradeCursor * 56, 88, 44, 20, 0, this.blinkFrame);
            this.drawDirectionArrow(8 + this.upgradeCursor * 56, 88, 44, 20, 1, this.blinkFrame);
            for (int n = 0; n < this.player.stage.actors[0][0].attributes[7] / 20; ++n) {
                if (n < 5) {
                    this.player.drawImage(this.icons[this.heartIcons[n]], 64 + n * 10, 70, 0, 0, 0);
                }
                else {
                    this.player.drawImage(this.icons[this.heartIcons[n]], 64 + 10 * (n - 5), 60, 0, 0, 0);
                }
            }
            this.drawNumber(graphics, this.player.stage.actors[0][0].flags[37], 68, 38, 9, 9, this.player.hud.digitImages[0]);
            this.player.drawImage(this.player.hud.itemIcons[this.upgradeMaterials[this.upgradeCursor]], 124, 40, 0, 0, 0);
            this.drawTextLine(graphics, new StringBuffer().append("").append(this.player.stage.actors[0][0].flags[this.upgradeMaterials[this.upgradeCursor]]).toString(), 148, 42, 0, 0);
            this.player.drawImage(this.player.hud.itemIcons[17], 124, 60, 0, 0, 0);
            this.drawTextLine(graphics, new StringBuffer().append("").append(this.player.stage.actors[0][0].flags[17]).toString(), 148, 62, 0, 0);
            switch (this.subState) {
                case 0: {
                    switch (this.upgradeCursor) {
                        case 0: {
                            this.drawTextLine(graphics, new StringBuffer().append("\u7b49\u7ea7\uff1a         ").append(this.getStat(0, 0, 41)).append("\u7ea7").toString(), 20, 120, 0, 0);
                            // attributes[41] counts from 1, so level 1 reads row 0 of
                            // fireDamageTable. A value of 0 would index -1.
                            this.drawTextLine(graphics, new StringBuffer().append("\u706b\u7130\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.player.stage.actors[0][0].attributes[41] - 1][0]).toString(), 20, 135, 0, 0);
                            // Fireball damage is twice the base value and splash damage is half,
                            // with integer division. Example: base 13 gives 26 and 6.
                            this.drawTextLine(graphics, new StringBuffer().append("\u706b\u7403\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.player.stage.actors[0][0].attributes[41] - 1][0] << 1).toString(), 20, 150, 0, 0);
                            this.drawTextLine(graphics, new StringBuffer().append("\u6e85\u5c04\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.player.stage.actors[0][0].attributes[41] - 1][0] / 2).toString(), 20, 165, 0, 0);
                            // The next-level preview reads row attributes[41], one past the
                            // current row. It is drawn only below level 10, so fireDamageTable
                            // needs 10 rows.
                            if (this.player.stage.actors[0][0].attributes[41] < 10) {
                                this.player.drawImageAt(this.icons[39], 115, 123, 0, 270, 0, 0);
                                this.drawTextLine(graphics, new StringBuffer().append("").append(this.getStat(0, 0, 41) + 1).append("\u7ea7").toString(), 130, 120, 0, 0);
                                this.player.drawImageAt(this.icons[39], 115, 138, 0, 270, 0, 0);
                                this.drawTextLine(graphics, new StringBuffer().append("").append(this.fireDamageTable[this.player.stage.actors[0][0].attributes[41]][0]).toString(), 130, 135, 0, 0);
                                this.player.drawImageAt(this.icons[39], 115, 153, 0, 270, 0, 0);
                                this.player.drawImageAt(this.icons[39], 115, 168, 0, 270, 0, 0);
                                this.drawTextLine(graphics, new StringBuffer().append("").append(this.fireDamageTable[this.player.stage.actors[0][0].attributes[41]][0] << 1).toString(), 130, 150, 0, 0);
                                this.drawTextLine(graphics, new StringBuffer().append("").append(this.fireDamageTable[this.player.stage.actors[0][0].attributes[41]][0] / 2).toString(), 130, 165, 0, 0);
                                break;
                            }
                            break;
                        }
                        case 1: {
                            // attributes[44] counts from 0 and is shown as level + 1. The effect
                            // is 3 + level. Example: a stored 2 shows level 3 and 5 hearts.
                            this.drawTextLine(graphics, new StringBuffer().append("\u7b49\u7ea7\uff1a     ").append(this.getStat(0, 0, 44) + 1).append("\u7ea7").toString(), 20, 120, 0, 0);
                            this.drawTextLine(graphics, new StringBuffer().append("\u6548\u679c\uff1a     ").append(3 + this.getStat(0, 0, 44)).append("\u9897\u5fc3").toString(), 20, 135, 0, 0);
                            // A stored value of 5 is the maximum. The shop screen checks the same
                            // cap before showing its maxed note.
                            if (this.player.stage.actors[0][0].attributes[44] < 5) {
                                this.player.drawImageAt(this.icons[39], 110, 123, 0, 270, 0, 0);
                                this.drawTextLine(graphics, new StringBuffer().append("").append(this.getStat(0, 0, 44) + 2).append("\u7ea7").toString(), 125, 120, 0, 0);
                                this.player.drawImageAt(this.icons[39], 110, 138, 0, 270, 0, 0);
                                this.drawTextLine(graphics, new StringBuffer().append("").append(4 + this.getStat(0, 0, 44)).append("\u9897\u5fc3").toString(), 125, 135, 0, 0);
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawTextLine(graphics, "\u5347\u7ea7\u6240\u9700\u7684\u6750\u6599:", 88, 138, 0, 33);
                    this.player.drawImage(this.player.hud.itemIcons[this.upgradeMaterials[this.upgradeCursor]], 30, 150, 0, 0, 0);
                    // Costs are looked up by the current level of the stat being upgraded:
                    // attributes[41] for cursor 0 and attributes[44] for cursor 1, since 41 +
                    // upgradeCursor * 3 gives those two. Example: cursor 1 with attributes[44] = 2
                    // reads column 2 of row 1.
                    this.drawTextLine(graphics, new StringBuffer().append("").append(this.upgradeMaterialCosts[this.upgradeCursor][this.player.stage.actors[0][0].attributes[41 + this.upgradeCursor * 3]]).toString(), 60, 152, 0, 0);
                    this.player.drawImage(this.player.hud.itemIcons[17], 100, 150, 0, 0, 0);
                    this.drawTextLine(graphics, new StringBuffer().append("").append(this.upgradeExtraCosts[this.upgradeCursor][this.player.stage.actors[0][0].attributes[41 + this.upgradeCursor * 3]]).toString(), 130, 152, 0, 0);
                    this.player.drawImage(this.icons[29], 76, 152, 0, 0, 0);
                    break;
                }
                case 2: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawTextLine(graphics, this.upgradeMessages[this.subState - 2], 88, 138, 0, 33);
                    this.drawTextLine(graphics, "\u662f", 58, 150, 0, 0);
                    this.drawTextLine(graphics, "\u5426", 118, 150, 0, 0);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                    break;
                }
                case 3:
                case 4:
                case 5: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawTextLine(graphics, this.upgradeMessages[this.subState - 2], 88, 155, 0, 33);
                    break;
                }
                case 6: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawTextLine(graphics, this.upgradeMessages[this.subState - 2], 88, 138, 0, 33);
                    this.player.drawImage(this.player.hud.itemIcons[37], 60, 140, 0, 0, 0);
                    // The gold alternative is the sum of both material costs times 100. Example:
                    // costs of 3 and 2 show 500.
                    this.drawTextLine(graphics, new StringBuffer().append("").append((this.upgradeMaterialCosts[this.upgradeCursor][this.player.stage.actors[0][0].attributes[41 + this.upgradeCursor * 3]] + this.upgradeExtraCosts[this.upgradeCursor][this.player.stage.actors[0][0].attributes[41 + this.upgradeCursor * 3]]) * 100).toString(), 84, 142, 0, 0);
                    this.drawTextLine(graphics, "\u662f", 58, 160, 0, 0);
                    this.drawTextLine(graphics, "\u5426", 118, 160, 0, 0);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 160, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 160, this.choiceWidth, 18, 1, this.blinkFrame);
                    break;
                }
                case 7: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawTextLine(graphics, this.upgradeMessages[this.subState - 2], 88, 155, 0, 33);
                    break;
                }
                case 8: {
                    this.drawSmsDialog(graphics, 1 + this.upgradeCursor, 0, this.levelResult, this.lockEscape);
                    break;
                }
                case 9: {
                    this.drawSmsDialog(graphics, 10 + this.upgradeCursor, 0, this.levelResult, this.lockEscape);
                    break;
                }
                case 10: {
                    this.drawSmsDialog(graphics, 1 + this.upgradeCursor, 4, this.levelResult, this.lockEscape);
                    break;
                }
                case 11: {
                    this.drawSmsDialog(graphics, 1 + this.upgradeCursor, 1, this.levelResult, this.lockEscape);
                    break;
                }
                case 12: {
                    this.drawSmsDialog(graphics, 1 + this.upgradeCursor, 2, this.levelResult, this.lockEscape);
                    break;
                }
                case 13: {
                    this.drawSmsDialog(graphics, 1 + this.upgradeCursor, 5, this.levelResult, this.lockEscape);
                    break;
                }
            }
            break;
        }
        case 19: {
            break;
        }
        case 14: {
            this.activePage.drawFrame(graphics, 0, 0);
            if (this.activePage == this.cavePage) {
                // NPCs 0 to 4 have their own icons, starting at 116. NPC 1 is drawn 6 px further
                // right. Higher indices show icon 114 if they give the active task, and 115 if
                // not.
                if (this.npcIndex < 5) {
                    if (this.npcIndex != 1) {
                        this.player.drawImage(this.icons[this.npcIndex + 116], 60, 82, 0, 0, 0);
                    }
                    else {
                        this.player.drawImage(this.icons[this.npcIndex + 116], 66, 82, 0, 0, 0);
                    }
                }
                else if (this.activeTask != -1 && this.player.playerData.tasks[this.activeTask].npcId == this.npcIndex) {
                    this.player.drawImage(this.icons[114], 59, 82, 0, 0, 0);
                }
                else {
                    this.player.drawImage(this.icons[115], 59, 82, 0, 0, 0);
                }
            }
            else if (this.activePage == this.bagPanel && this.npcIndex == 4) {
                if (this.activeTask != -1 && this.player.playerData.tasks[this.activeTask].npcId == this.npcIndex) {
                    this.player.drawImage(this.icons[114], 59, 73, 0, 0, 0);
                }
                else {
                    this.player.drawImage(this.icons[115], 59, 73, 0, 0, 0);
                }
                this.player.drawImage(this.icons[this.npcIndex + 116], 60, 95, 0, 0, 0);
            }
            switch (this.subState) {
                case 1:
                case 2:
                case 3: {
                    this.closeButton.drawFrame(graphics, 0, 0);
                    this.drawText(graphics, this.npcMessages[this.subState], 88, 80, 120, 0, 5, 0, 33);
                    break;
                }
                case 4: {
                    this.closePanel.drawFrame(graphics, 0, 0);
                    // Reward ids in taskRewards[3] are split into ranges. Below 100 is an item
                    // icon, with its count taken from the same position in taskRewards[1]. From
                    // 100 to 199 the id is an icon index. From 200 to 299 it is a card image at id
                    // - 200. Ids of 300 or more draw nothing. Rows are 25 px apart.
                    for (int n = 0; n < this.taskRewards[3][this.rewardIndex].length; ++n) {
                        if (this.taskRewards[3][this.rewardIndex][n] < 100) {
                            this.player.drawImage(this.player.hud.itemIcons[this.taskRewards[3][this.rewardIndex][n]], 56, 80 + n * 25, 0, 0, 0);
                            this.player.drawImage(this.icons[95], 86, 85 + n * 25, 0, 0, 0);
                            this.drawNumber(graphics, this.taskRewards[1][this.rewardIndex][n], 100, 85 + n * 25, 9, 9, this.player.hud.digitImages[0]);
                        }
                        else if (this.taskRewards[3][this.rewardIndex][n] < 200) {
                            this.player.drawImage(this.icons[this.taskRewards[3][this.rewardIndex][n]], 72, 80 + n * 25, 0, 0, 0);
                        }
                        else if (this.taskRewards[3][this.rewardIndex][n] < 300) {
                            this.player.drawImage(this.cardImages[this.taskRewards[3][this.rewardIndex][n] - 200], 56, 80 + n * 25, 0, 0, 0);
                            this.drawTextLine(graphics, "\u83b7\u5f97\u56fe\u9274", 80, 84 + n * 25, 0, 0);
                        }
                    }
                    break;
                }
                case 5:
                case 15: {
                    this.closeButton.drawFrame(graphics, 0, 0);
                    this.drawText(graphics, this.messageText, 88, 75, 120, 0, 5, 0, 33);
                    break;
                }
                case 6: {
                    this.closeButton.drawFrame(graphics, 0, 0);
                    this.drawText(graphics, this.messageText, 88, 80, 120, 0, 5, 0, 33);
                    break;
                }
                case 7: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawTextLine(graphics, this.dialogText, 88, 138, 0, 33);
                    this.drawTextLine(graphics, "\u662f", 58, 150, 0, 0);
                    this.drawTextLine(graphics, "\u5426", 118, 150, 0, 0);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.actionIndex * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                    break;
                }
                case 8: {
                    this.drawSmsDialog(graphics, 0, 0, this.levelResult, this.lockEscape);
                    break;
                }
                case 9: {
                    this.drawSmsDialog(graphics, 9, 0, this.levelResult, this.lockEscape);
                    break;
                }
                case 10: {
                    this.drawSmsDialog(graphics, 0, 4, this.levelResult, this.lockEscape);
                    break;
                }
                case 11: {
                    this.drawSmsDialog(graphics, 0, 1, this.levelResult, this.lockEscape);
                    break;
                }
                case 12: {
                    this.drawSmsDialog(graphics, 0, 2, this.levelResult, this.lockEscape);
                    break;
                }
                case 13: {
                    this.closeButton.drawFrame(graphics, 0, 0);
                    this.drawText(graphics, "\u4f60\u7684\u8bd5\u73a9\u65f6\u95f4\u5df2\u5230\uff0c\u60f3\u8981\u7ee7\u7eed\u540e\u9762\u7684\u5192\u9669\uff0c\u8bf7\u5f00\u542f\u540e\u7eed\u5173\u5361\u3002", 88, 78, 140, 0, 5, 0, 33);
                    break;
                }
                case 14: {
                    this.drawSmsDialog(graphics, 0, 5, this.levelResult, this.lockEscape);
                    break;
                }
                case 16: {
                    this.drawSmsDialog(graphics, 8, 0, this.levelResult, this.lockEscape);
                    break;
                }
                case 17: {
                    this.drawSmsDialog(graphics, 8, 1, this.levelResult, this.lockEscape);
                    break;
                }
                case 18: {
                    this.drawSmsDialog(graphics, 8, 4, this.levelResult, this.lockEscape);
                    break;
                }
                case 19: {
                    this.drawSmsDialog(graphics, 17, 0, this.levelResult, this.lockEscape);
                    break;
                }
                case 20: {
                    this.drawSmsDialog(graphics, 8, 2, this.levelResult, this.lockEscape);
                    break;
                }
            }
            break;
        }
        case 20: {
            this.activePage.drawFrame(graphics, 0, 0);
            this.player.drawImageAt(this.portraitImages[0], 4, 29, 0, 8192, 0, 0);
            this.drawDirectionArrow(8 + this.statsTab * 56, 88, 44, 20, 0, this.blinkFrame);
            this.drawDirectionArrow(8 + this.statsTab * 56, 88, 44, 20, 1, this.blinkFrame);
            for (int n = 0; n < this.player.stage.actors[0][0].attributes[7] / 20; ++n) {
                if (n < 5) {
                    this.player.drawImage(this.icons[this.heartIcons[n]], 64 + n * 10, 70, 0, 0, 0);
                }
                else {
                    this.player.drawImage(this.icons[this.heartIcons[n]], 64 + 10 * (n - 5), 60, 0, 0, 0);
                }
            }
            this.drawNumber(graphics, this.player.stage.actors[0][0].flags[37], 76, 38, 9, 9, this.player.hud.digitImages[0]);
            if (this.player.stage.activeCount > 0) {
                // The portrait depends on the phase: phase 0 uses icon 100 and phase 1 uses icon
                // 121, moved 6 px left and 6 px up.
                this.player.drawImageAt(this.icons[100 + this.player.stage.phase * 21], 132 - this.player.stage.phase * 6, 48 - this.player.stage.phase * 6, 0, 8192, 0, 0);
            }
            switch (this.statsTab) {
                case 0: {
                    this.drawTextLine(graphics, new StringBuffer().append("\u7b49\u7ea7\uff1a         ").append(this.getStat(0, 0, 41)).append("\u7ea7").toString(), 20, 120, 0, 0);
                    this.drawTextLine(graphics, new StringBuffer().append("\u706b\u7130\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.player.stage.actors[0][0].attributes[41] - 1][0]).toString(), 20, 135, 0, 0);
                    // Each range uses column 0 as the low end and column 1 as the high end. Both
                    // columns get the same doubling or halving as the single values on the upgrade
                    // screen.
                    this.drawTextLine(graphics, new StringBuffer().append("\u706b\u7403\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.player.stage.actors[0][0].attributes[41] - 1][0] << 1).append("  -  ").append(this.fireDamageTable[this.player.stage.actors[0][0].attributes[41] - 1][1] << 1).toString(), 20, 150, 0, 0);
                    this.drawTextLine(graphics, new StringBuffer().append("\u6e85\u5c04\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.player.stage.actors[0][0].attributes[41] - 1][0] / 2).append("  -  ").append(this.fireDamageTable[this.player.stage.actors[0][0].attributes[41] - 1][1] / 2).toString(), 20, 165, 0, 0);
                    break;
                }
                case 1: {
                    this.drawTextLine(graphics, new StringBuffer().append("\u7b49\u7ea7\uff1a         ").append(this.getStat(0, 0, 44) + 1).append("\u7ea7").toString(), 20, 120, 0, 0);
                    this.drawTextLine(graphics, new StringBuffer().append("\u6548\u679c\uff1a         ").append(3 + this.getStat(0, 0, 44)).append("\u9897\u5fc3").toString(), 20, 135, 0, 0);
                    break;
                }
            }
            break;
        }
        case 3: {
            this.activePage.drawFrame(graphics, 0, 0);
            // menuMode 2 shows only the page, with no tutorial overlay.
            if (this.menuMode == 2) {
                break;
            }
            this.closeButton.drawFrame(graphics, 0, 0);
            // tutorialHidden hides everything except the page and the close frame.
            // hideTutorialText drops only the text and the bobbing prompt, and keeps the
            // portraits.
            if (this.tutorialHidden) {
                break;
            }
            if (!this.hideTutorialText) {
                this.drawText(graphics, this.tutorialTexts[this.tutorialIndex][this.tutorialStep], this.tutorialTextBox[0], this.tutorialTextBox[1], this.tutorialTextBox[2], this.textOffset, 2, 0, 0);
            }
            // portraitPositions is indexed by portrait id, the same index used for portraitImages.
            // Every portrait id used in tutorialPortraits needs a position entry.
            this.player.drawImage(this.portraitImages[this.tutorialPortraits[this.tutorialIndex][this.tutorialStep]], this.portraitPositions[this.tutorialPortraits[this.tutorialIndex][this.tutorialStep]][0], this.portraitPositions[this.tutorialPortraits[this.tutorialIndex][this.tutorialStep]][1], 0, 0, 0);
            // A tutorialExtras value of -1 means there is no second portrait for this step.
            if (this.tutorialExtras[this.tutorialIndex][this.tutorialStep] != -1) {
                this.player.drawImage(this.portraitImages[this.tutorialExtras[this.tutorialIndex][this.tutorialStep]], this.portraitPositions[this.tutorialExtras[this.tutorialIndex][this.tutorialStep]][0], this.portraitPositions[this.tutorialExtras[this.tutorialIndex][this.tutorialStep]][1], 0, 0, 0);
            }
            if (!this.hideTutorialText) {
                // arrowBob is used both as an index into panelIcons and as a y offset, so it must
                // stay a valid index.
                this.player.drawImage(this.player.hud.panelIcons[this.arrowBob], 138, 95, 0, 0, 0);
                this.player.drawImage(this.player.hud.numberImages[5], 144, 97 + this.arrowBob, 0, 0, 0);
                this.player.drawImage(this.player.hud.panelIcons[2], 142, 83 + this.arrowBob, 0, 0, 0);
                break;
            }
            break;
        }
        case 2: {
            this.activePage.drawFrame(graphics, 0, 0);
            // The bag shows two rows of five, starting at row craftCount. Example: craftCount 1
            // covers entries 5 through 14. The loop also stops at the array end, so a short last
            // page draws fewer icons.
            for (int n = this.craftCount * 5; n < this.levelsNewCount.length && n < this.craftCount * 5 + 10; ++n) {
                if (this.levelsNewCount[n] != -1) {
                    // The offset n - craftCount * 5 picks the row: 0 to 4 is the top row, 5 to 9
                    // the bottom row. Entries of -1 are empty slots and draw nothing.
                    if (n - this.craftCount * 5 < 5 && n - this.craftCount * 5 >= 0) {
                        this.player.drawImage(this.player.hud.itemIcons[this.levelsNewCount[n]], this.bagSlotX[n - this.craftCount * 5] + 2, this.bagSlotY[0] + 2, 0, 0, 0);
                        // Only item ids up to 37 get a count badge. The count comes from the
                        // player's flags, indexed by the same id.
                        if (this.levelsNewCount[n] <= 37) {
                            this.drawNumberImages(graphics, this.player.stage.actors[0][0].flags[this.levelsNewCount[n]], this.bagSlotX[n - this.craftCount * 5] + 20, this.bagSlotY[0] + 14, 5, this.player.hud.numberImages);
                        }
                    }
                    else if (n - this.craftCount * 5 >= 5 && n - this.craftCount * 5 < 10) {
                        this.player.drawImage(this.player.hud.itemIcons[this.levelsNewCount[n]], this.bagSlotX[n - this.craftCount * 5 - 5] + 2, this.bagSlotY[1] + 2, 0, 0, 0);
                        if (this.levelsNewCount[n] <= 37) {
                            this.drawNumberImages(graphics, this.player.stage.actors[0][0].flags[this.levelsNewCount[n]], this.bagSlotX[n - this.craftCount * 5 - 5] + 20, this.bagSlotY[1] + 14, 5, this.player.hud.numberImages);
                        }
                    }
                }
            }
            if (this.levelsNewCount[this.selectedIndex] != -1) {
                this.drawText(graphics, this.itemNames[this.levelsNewCount[this.selectedIndex]], 88, 54, 120, 0, 5, 0, 33);
                this.drawText(graphics, this.promptDetails[this.levelsNewCount[this.selectedIndex]], 88, 135, 140, 0, 5, 0, 33);
            }
            for (int n = 0; n < this.player.stage.actors[0][0].attributes[7] / 20; ++n) {
                if (n < 5) {
                    this.player.drawImage(this.icons[this.heartIcons[n]], 78 + n * 10, 201, 0, 0, 0);
                }
                else {
                    this.player.drawImage(this.icons[this.heartIcons[n]], 78 + 10 * (n - 5), 191, 0, 0, 0);
                }
            }
            switch (this.subState) {
                case 0: {
                    // selectedIndex is a whole-list index. Dividing by 5 and subtracting
                    // craftCount gives the row inside the visible page, so selectedIndex must lie
                    // within the two rows that start at craftCount. Example: craftCount 1 and
                    // selectedIndex 7 give column 2 of the top row.
                    this.player.drawImage(this.icons[25], this.bagSlotX[this.selectedIndex % 5] - 2, this.bagSlotY[this.selectedIndex / 5 - this.craftCount] - 2, 0, 0, 0);
                    if (this.selectedIndex > 0) {
                        // The direction argument follows this pattern: 0 is drawn when a previous
                        // entry exists, 1 when a next entry exists, 2 when a row above exists, and
                        // 3 when a row below exists.
                        this.drawDirectionArrow(this.bagSlotX[this.selectedIndex % 5], this.bagSlotY[this.selectedIndex / 5 - this.craftCount], 26, 24, 0, this.blinkFrame);
                    }
                    if (this.selectedIndex - 5 >= 0) {
                        this.drawDirectionArrow(this.bagSlotX[this.selectedIndex % 5], this.bagSlotY[this.selectedIndex / 5 - this.craftCount], 26, 24, 2, this.blinkFrame);
                    }
                    // A move down is offered only if the slot five ahead is inside the array and
                    // is not -1. This keeps the cursor off empty slots.
                    if (this.selectedIndex + 5 < this.levelsNewCount.length && this.levelsNewCount[this.selectedIndex + 5] != -1) {
                        this.drawDirectionArrow(this.bagSlotX[this.selectedIndex % 5], this.bagSlotY[this.selectedIndex / 5 - this.craftCount], 26, 24, 3, this.blinkFrame);
                    }
                    if (this.selectedIndex < this.levelsNewCount.length - 1 && this.levelsNewCount[this.selectedIndex + 1] != -1) {
                        this.drawDirectionArrow(this.bagSlotX[this.selectedIndex % 5], this.bagSlotY[this.selectedIndex / 5 - this.craftCount], 26, 24, 1, this.blinkFrame);
                        break;
                    }
                    break;
                }
                case 2: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.player.drawImage(this.icons[94], 46, 138, 0, 0, 0);
                    this.player.drawImage(this.icons[113], 104, 138, 0, 0, 0);
                    this.drawDirectionArrow(this.actionDelay * 58 + 42, 138, 36, 14, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.actionDelay * 58 + 42, 138, 36, 14, 1, this.blinkFrame);
                    break;
                }
                case 3: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u9053\u5177\u5df2\u4f7f\u7528", 88, 155, 120, 0, 2, 0, 33);
                    break;
                }
                case 4: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u9053\u5177\u5356\u51fa\u6570\u91cf", 59, 138, 120, 0, 2, 0, 33);
                    this.drawText(graphics, "\u83b7\u5f97\u91d1\u5e01\u6570\u91cf", 59, 160, 120, 0, 2, 0, 33);
                    this.drawText(graphics, new StringBuffer().append("").append(this.sellCount).toString(), 127, 138, 120, 0, 2, 0, 33);
                    // The sale total is sellCount times the unit price for the item id. Ids whose
                    // sellPrices entry is 0 show a total of 0. Example: 4 items at price 1 show 4.
                    this.drawText(graphics, new StringBuffer().append("").append(this.sellCount * this.sellPrices[this.levelsNewCount[this.selectedIndex]]).toString(), 127, 160, 120, 0, 2, 0, 33);
                    this.drawDirectionArrow(110, 123, 34, 14, 0, this.blinkFrame);
                    this.drawDirectionArrow(110, 123, 34, 14, 1, this.blinkFrame);
                    break;
                }
                case 5: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, new StringBuffer().append("\u83b7\u5f97\u91d1\u5e01").append(this.goldEarned).toString(), 88, 155, 120, 0, 2, 0, 33);
                    break;
                }
                case 6: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u65e0\u6cd5\u4f7f\u7528", 88, 155, 120, 0, 2, 0, 33);
                    break;
                }
                case 7: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u65e0\u6cd5\u8d29\u5356", 88, 152, 120, 0, 2, 0, 33);
                    break;
                }
                case 8: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u8840\u91cf\u5df2\u6ee1", 88, 152, 120, 0, 2, 0, 33);
                    break;
                }
                case 9: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u53cb\u597d\u5ea6\u5df2\u6ee1", 88, 152, 120, 0, 2, 0, 33);
                    break;
                }
            }
            break;
        }
        case 21: {
            this.activePage.drawFrame(graphics, 0, 0);
            // the selected card sits in the middle of five visible slots, wrapping around the list
            this.cardStart = this.cardCursor - 2;
            if (this.cardStart < 0) {
                this.cardStart += this.cardIds.length;
            }
            for (int n = 0; n < 5; ++n) {
                // Only one wrap is applied. A slot past the end is read at cardStart + n -
                // cardIds.length, so cardStart + 4 must stay below twice the list length. Example:
                // with 22 cards and cardCursor 0, cardStart becomes 20 and the slots show entries
                // 20, 21, 0, 1, 2.
                if (this.cardStart + n < this.cardIds.length) {
                    if (this.cardIds[this.cardStart + n] != -1) {
                        this.player.drawImage(this.cardImages[this.cardIds[this.cardStart + n]], this.cardSlotX[n], 42, 0, 0, 0);
                    }
                    else {
                        this.player.drawImage(this.icons[30], this.cardSlotX[n] + 5, 45, 0, 0, 0);
                    }
                }
                else if (this.cardIds[this.cardStart + n - this.cardIds.length] != -1) {
                    this.player.drawImage(this.cardImages[this.cardIds[this.cardStart + n - this.cardIds.length]], this.cardSlotX[n], 42, 0, 0, 0);
                }
                else {
                    this.player.drawImage(this.icons[30], this.cardSlotX[n] + 5, 45, 0, 0, 0);
                }
            }
            if (this.cardCount > 0) {
                this.drawText(graphics, this.cardNames[this.cardIds[this.cardCursor]], 88, 92, 120, 0, 5, 0, 33);
                this.drawText(graphics, this.cardDescs[this.cardIds[this.cardCursor]], 88, 124, 120, 0, 5, 0, 33);
            }
            if (this.cardCount == 0) {
                this.drawTextLine(graphics, new StringBuffer().append("").append(this.cardCount).toString(), 96, 198, 0, 33);
                break;
            }
            // This scales cardCount so that 22 reads 100. Integer division truncates: 11 reads 50
            // and 1 reads 4. The zero case above prints the raw count, which is also 0.
            this.drawTextLine(graphics, new StringBuffer().append("").append(this.cardCount * 100 / 22).toString(), 96, 198, 0, 33);
            break;
        }
        case 4: {
            switch (this.subState) {
                case 0:
                case 7: {
                    this.activePage.drawFrame(graphics, 0, 0);
                    this.drawTextLine(graphics, "\u8d2d\u4e70\u5173\u5361", 40, 30, 16711680, 0);
                    // The notes under each option appear when the item is used up or at its cap:
                    // at least 5 levels opened, fire level 10, stamina level 5, or free skills
                    // already opened.
                    if (this.levelsOpened >= 5) {
                        this.drawTextLine(graphics, "(\u5173\u5361\u5df2\u5168\u90e8\u5f00\u542f)", 40, 48, 0, 0);
                    }
                    this.drawTextLine(graphics, "\u63d0\u5347\u706b\u7130\u7b49\u7ea7", 40, 66, 16711680, 0);
                    if (this.player.stage.actors[0][0].attributes[41] == 10) {
                        this.drawTextLine(graphics, "(\u706b\u7130\u7b49\u7ea7\u5df2\u6ee1)", 40, 84, 0, 0);
                    }
                    this.drawTextLine(graphics, "\u63d0\u5347\u4f53\u529b\u7b49\u7ea7", 40, 102, 16711680, 0);
                    if (this.player.stage.actors[0][0].attributes[44] == 5) {
                        this.drawTextLine(graphics, "(\u4f53\u529b\u7b49\u7ea7\u5df2\u6ee1)", 40, 120, 0, 0);
                    }
                    this.drawTextLine(graphics, "\u8d2d\u4e70\u514d\u8d39\u5b66\u4e60\u5ba0\u7269\u6280\u80fd", 40, 138, 16711680, 0);
                    if (this.freeSkillOpened == 1) {
                        this.drawTextLine(graphics, "(\u5df2\u5f00\u542f)", 40, 156, 0, 0);
                    }
                    this.drawTextLine(graphics, "\u8d2d\u4e70\u91d1\u5e01", 40, 174, 16711680, 0);
                    // The marker steps 36 px per entry, matching the 36 px spacing of the five
                    // option labels that start at y 30.
                    this.player.drawImage(this.icons[100], 13, 28 + this.smsCursor * 36, 0, 0, 0);
                    if (this.subState == 7) {
                        this.closeButton.drawFrame(graphics, 0, 58);
                        this.drawTextLine(graphics, this.smsHints[this.smsCursor], 88, 150, 0, 33);
                        break;
                    }
                    break;
                }
                case 1: {
                    this.drawSmsDialog(graphics, this.smsCursor, this.subState - 1, this.levelResult, this.lockEscape);
                    break;
                }
                case 2: {
                    this.drawSmsDialog(graphics, this.smsCursor, this.subState - 1, this.levelResult, this.lockEscape);
                    break;
                }
                case 3: {
                    this.drawSmsDialog(graphics, this.smsCursor, this.subState - 1, this.levelResult, this.lockEscape);
                    break;
                }
                case 4: {
                    // This overlay passes smsCursor + 9 as the first argument, where the
                    // neighbouring overlays pass smsCursor with subState - 1.
                    this.drawSmsDialog(graphics, this.smsCursor + 9, 0, this.levelResult, this.lockEscape);
                    break;
                }
                case 5: {
                    this.drawSmsDialog(graphics, this.smsCursor, this.subState - 1, this.levelResult, this.lockEscape);
                    break;
                }
                case 6: {
                    this.drawSmsDialog(graphics, this.smsCursor, this.subState - 1, this.levelResult, this.lockEscape);
                    break;
                }
                case 9: {
                    this.drawSmsDialog(graphics, this.smsCursor, 0, 0, this.lockEscape);
                    break;
                }
                // Only cursors 3, 6 and 7 have an explanation page. Any other cursor shows just
                // the panel.
                case 8: {
                    this.backPanel.drawFrame(graphics, 0, 0);
                    if (this.smsCursor == 3) {
                        this.drawText(graphics, "\u8d2d\u4e70\u514d\u8d39\u5b66\u4e60\u5ba0\u7269\u6280\u80fd\u53ef\u4ee5\u8ba9\u4f60\u7684\u6e38\u620f\u65c5\u9014\u66f4\u52a0\u8f7b\u677e\uff0c\u4ee5\u540e\u53ef\u4ee5\u5728\u77ed\u4fe1\u5546\u5e97\u91cc\u8d2d\u4e70\u3002", 13, 30, 150, 0, 8, 0, 0);
                        break;
                    }
                    if (this.smsCursor == 6) {
                        this.drawText(graphics, "\u60a8\u7684\u5305\u88f9\u5df2\u6ee1\uff0c\u9700\u8981\u6269\u5145\u5305\u88f9\u3002\u6269\u5145\u5305\u88f9\u53ef\u4ee5\u88c5\u5165\u6240\u6709\u7684\u9053\u5177\uff0c\u4ee5\u540e\u53ef\u4ee5\u5728\u5305\u88f9\u5df2\u6ee1\u7684\u65f6\u5019\u8d2d\u4e70\u3002", 13, 30, 150, 0, 8, 0, 0);
                        break;
                    }
                    if (this.smsCursor == 7) {
                        this.drawText(graphics, "\u5c0f\u706b\u9f99\u662f\u975e\u5e38\u5f3a\u5927\u7684\u5ba0\u7269\uff0c\u4ee5\u540e\u53ef\u4ee5\u5728\u5ba0\u7269\u83dc\u5355\u4e2d\u8d2d\u4e70\u3002", 13, 30, 150, 0, 8, 0, 0);
                        break;
                    }
                    break;
                }
                case 10: {
                    this.drawSmsDialog(graphics, this.smsCursor, 1, 0, this.lockEscape);
                    break;
                }
                case 11: {
                    this.drawSmsDialog(graphics, this.smsCursor, 4, 0, this.lockEscape);
                    break;
                }
                case 12: {
                    this.drawSmsDialog(graphics, this.smsCursor + 9, 0, 0, this.lockEscape);
                    break;
                }
                case 13: {
                    this.drawSmsDialog(graphics, this.smsCursor, 2, 0, this.lockEscape);
                    break;
                }
            }
            break;
        }
        case 26: {
            switch (this.failState) {
                case 1: {
                    // While the message has not been shown yet, this case draws the dialog and
                    // ends the paint early.
                    if (!this.messageShown) {
                        this.drawSmsDialog(graphics, 5, 0, this.levelResult, this.lockEscape);
                        return;
                    }
                    break;
                }
                // This changes state from inside paint. The first paint sets a 20-tick message and
                // moves failState to 2. Later paints leave it unchanged.
                case 7: {
                    if (!this.messageShown) {
                        this.messageTimer = 20;
                        this.messageShown = true;
                        this.failMessage = "\u56de\u5230\u6751\u5b50 ";
                        this.failState = 2;
                    }
                    break;
                }
                // While failState stays 3, every paint sets messageTimer back to 20 and reassigns
                // the message.
                case 3: {
                    this.messageTimer = 20;
                    this.messageShown = true;
                    this.failMessage = "\u88ab\u5de1\u903b\u7684\u77ff\u706f\u9c7c\u53d1\u73b0\uff0c\u8bf7\u91cd\u65b0\u5f00\u59cb\u672c\u5173\u3002";
                    return;
                }
                // This sets the message and moves to failState 1. lockEscape and levelResult
                // depend on whether attributes[44] has reached 5. The dialog for state 1 is drawn
                // by the next paint.
                case 4: {
                    this.messageTimer = 20;
                    this.messageShown = true;
                    this.failMessage = "\u4e3b\u89d2\u53d7\u4f24\u865a\u5f31\uff0c\u65e0\u6cd5\u7ee7\u7eed\u884c\u52a8 ";
                    this.failState = 1;
                    if (this.player.stage.actors[0][0].attributes[44] >= 5) {
                        this.lockEscape = true;
                        this.levelResult = 1;
                        return;
                    }
                    this.lockEscape = false;
                    this.levelResult = 0;
                    return;
                }
                case 5: {
                    this.drawSmsDialog(graphics, 14, 0, this.levelResult, this.lockEscape);
                    return;
                }
                case 6: {
                    this.drawSmsDialog(graphics, 5, 4, this.levelResult, this.lockEscape);
                    return;
                }
                case 8: {
                    this.drawSmsDialog(graphics, 5, 1, this.levelResult, this.lockEscape);
                    return;
                }
                case 9: {
                    this.drawSmsDialog(graphics, 5, 2, this.levelResult, this.lockEscape);
                    return;
                }
                case 10: {
                    this.drawSmsDialog(graphics, 5, 5, this.levelResult, this.lockEscape);
                    return;
                }
            }
            break;
        }
    }
    }
}
