import javax.microedition.lcdui.Image;

/**
 * Menu screens of the game and their key handling.
 */
public final class DialogScreen implements Releasable {
    private Handler handler = null;
    boolean shown;
    int originX;
    int originY;
    boolean redraw;
    byte fadeStep;
    private int storyLineCount;
    private int storyLine;
    GameCanvas player;
    private Viewport viewport;
    Image[] images;
    MenuPage gameMenuPage;
    private MenuPage helpPage;
    private MenuPage settingsPage;
    MenuPage bagPage;
    MenuPage npcPage;
    MenuPage dialogPage;
    MenuPage questPage;
    MenuPage infoPage;
    MenuPage hudPage;
    MenuPage pauseMenuPage;
    MenuPage extraPage;
    private MenuPage bookPage;
    MenuPage shopPage;
    private MenuPage craftPage;
    private MenuPage equipPage;
    private MenuPage upgradePage;
    private MenuPage lotteryEntryPage;
    private MenuPage lotteryPage;
    private MenuPage statusPage;
    MenuPage levelPage;
    MenuPage mainMenuPage;
    private MenuPage petPage;
    MenuPage chargePage;
    private MenuPage aboutPage;
    MenuPage currentPage;
    private int command = 0;
    int screenState;
    private Image background;
    /**
     * Default width of 33 for each of the ten slots.
     */
    private int[] slotWidths = {33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
    private int markX;
    private int markY;
    boolean dirty;
    /**
     * Item ids in bag order, packed from the front; -1 marks an empty slot.
     */
    int[] bagItems;
    int progressLevel;
    /**
     * Trial purchases left. At 0 or less, from progressLevel 10, unowned items redirect to the
     * charge page.
     */
    int trialCredits = 1;
    private int bagAction;
    int listOffset;
    int bagCursor;
    private int sellAmount;
    int bagRow;
    // per item: {pet restore, player restore in steps of 20}
    private int[][] itemEffects = {{0, 1}, {0, 2}, {0, 5}, {0, 3}, {0, 4}, {0, 10}, {1, 0}, {0, 0}, {10, 0}};
    /**
     * One flag per item id, where 0 means the item cannot be sold. Ids past the end of the table
     * are not handled.
     */
    private int[] sellable = {1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Index of the task in progress, or -1 when none.
     */
    int activeTask;
    String[] taskNames;
    int[][][] taskTable;
    /**
     * Task offered by the current building, or -1 when none.
     */
    int offeredTask;
    private String[][] storyTexts;
    private int storyPage;
    int storyIndex;
    private boolean storyPaused = false;
    private boolean storyFinished = false;
    private int shopCursor;
    /**
     * Item ids sold in the shop. Ids 38 and up are pets, bought singly and limited by activeCount.
     */
    private int[] shopItems = {0, 1, 6, 10, 13, 14, 17, 38, 39, 42};
    private int price;
    private int craftCursor;
    private int craftLast;
    /**
     * Item crafted at each craft cursor. craftCosts and the pairs in craftMaterials use the same
     * index.
     */
    private int[] craftItems = {3, 4, 5, 8};
    /**
     * Per craft row, {first material cost, second material cost}, each multiplied by craftAmount.
     */
    private int[][] craftCosts = {{1, 20}, {1, 30}, {1, 50}, {1, 1}};
    /**
     * Pairs of material ids, two per craft row: row n uses entries 2n and 2n + 1.
     */
    private int[] craftMaterials = {0, 37, 1, 37, 2, 37, 2, 6};
    private int craftAmount = 1;
    int[] bookEntries;
    private int bookCursor;
    int bookCount;
    String[] areaNames = {"\u5170\u6cb3", "\u851a\u84dd\u5929\u7a7a", "\u706b\u7130\u6d1e\u7a74", "\u901a\u5929\u5de8\u6811",
            "\u4e91\u4e2d\u4e16\u754c"};
    /**
     * Number of levels that can be started; level selection and paging stop at it.
     */
    int unlockedLevels = 0;
    // per row: {task index, unlocked level count before the task}
    int[][] taskUnlocks = {{4, 0}, {17, 4}, {24, 9}, {35, 14}, {44, 19}, {60, 24}};
    private int introTick;
    private int introX;
    private int introY;
    private int introFrame;
    private int introPhase;
    private int menuCursor;
    private int menuLast;
    byte continueFlag;
    private int settingsOrigin;
    int buildingIndex;
    String message;
    private int rewardIndex;
    boolean isSaving;
    int shopMode;
    private int upgradeType;
    private int[] upgradeMaterials;
    private int[][] upgradeMaterialCosts;
    private int[][] upgradeFeeCosts;
    /**
     * Per pet column, three skill slots, where -1 marks a free slot.
     */
    int[][] petSkills;
    /**
     * Cursor as {column 0..1, row 0..5, slot being replaced 0..2}.
     */
    private int[] skillCursor;
    private int skillOffset;
    private int[] skillMaterials;
    private int[][] skillCosts;
    private int petChoice;
    private int pageCursor;
    private int pageLast;
    /**
     * 1 when a menu was opened straight from play, so back returns to play instead of the pause
     * menu.
     */
    int openedFromGame;
    int subState;
    private int choice;
    private int buyAmount;
    String[] levelNames;
    /**
     * While set, the bag, shop, upgrade, craft, building, equip and death screens ignore their
     * keys.
     */
    boolean inputLocked;
    private int lotteryCost;
    private int lotteryCursor;
    private int lotteryTimer;
    private int lotteryDuration;
    private int pickCount;
    private int[][] prizeTable;
    private int[] cardValues;
    private int[] cardOpened;
    private int resultDelay;
    private int[][] lotteryState;
    short savedValue;
    byte saveNoticeTimer;
    byte unlockNoticeTimer;
    private short levelPageIndex;
    /**
     * Number of purchased areas, capped at 5. Level paging stops before an area not yet bought.
     */
    short areaUnlocks;
    /**
     * 1 once skill learning in column 0 no longer costs materials.
     */
    short skillUnlocked;
    /**
     * Sub-state of the death screen; key handling there reads this instead of subState.
     */
    int deathState;
    /**
     * Set after the first confirm of a purchase, so the next confirm proceeds and back only
     * disarms.
     */
    boolean confirming;
    private int confirmChoice;
    /**
     * Rows indexed by charge entry. Only column 0 is read here, as the counter that picks the
     * alternative confirm dialogs.
     */
    short[][] chargeTable;
    int chargeCursor;
    private int chargeOption;
    /**
     * Screen to return to after the charge page; 100 means return straight to play.
     */
    int returnScreen;
    int returnSubState;
    /**
     * Ticks since the equip screen was entered. Input is taken only once it exceeds 3.
     */
    private int enterTicks;

    /**
     * Handles key input for the current menu screen.
     */
    public final void activate(gameMidlet midlet) {
        keys: switch (screenState) {
            case 0:
                return;
            case 1:
                if (KeyInput.wasPressed(16400)) {
                    if (subState == 2) {
                        choice = 0;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(32832)) {
                    if (subState == 2) {
                        choice = 1;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(1)) {
                    switch (subState) {
                        case 0:
                            player.mode = 2;
                            screenState = 0;
                            currentPage = hudPage;
                            // Closing to play releases the pause-menu family of pages; they must
                            // be created again before reuse.
                            bagPage = null;
                            questPage = null;
                            shopPage = null;
                            statusPage = null;
                            petPage = null;
                            pauseMenuPage = null;
                            shopCursor = 0;
                            openedFromGame = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(131072)) {
                    if (subState == 0) {
                        // Back returns to play only when the screen was opened from the game;
                        // otherwise it returns to the pause menu. openedFromGame is cleared both
                        // ways.
                        if (openedFromGame == 1) {
                            player.mode = 2;
                            screenState = 0;
                            currentPage = hudPage;
                            questPage = null;
                        } else {
                            screenState = 6;
                            currentPage = pauseMenuPage;
                        }
                        openedFromGame = 0;
                        return;
                    }
                    if (subState == 2) {
                        resetSelection();
                        return;
                    }
                    break;
                }
                if (!KeyInput.wasPressed(262176) && !KeyInput.wasPressed(65536)) {
                    break;
                }
                switch (subState) {
                    case 0:
                        if (activeTask != -1) {
                            subState = 2;
                            choice = 0;
                            break keys;
                        }
                        break;
                    case 2:
                        if (choice == 0) {
                            // Cancelling a task clears an unlock flag only for task codes 101..399
                            // or 500..599. The flag index is code / 100 - 1, so 250 clears
                            // unlocks[1] and 520 clears unlocks[4]; unlocks[0] is cleared as well.
                            // Codes 100 and 400..499 clear nothing.
                            if (taskTable[2][activeTask][0] >= 500 && taskTable[2][activeTask][0] < 600
                                    || taskTable[2][activeTask][0] > 100 && taskTable[2][activeTask][0] < 400) {
                                player.playerData.unlocks[taskTable[2][activeTask][0] / 100 - 1] = 0;
                                player.playerData.unlocks[0] = 0;
                            }
                            // The entry is reset to state 0 and activeTask becomes -1. The label's
                            // value is set to an empty string at the same time, so the screen no
                            // longer names a task.
                            player.playerData.entries[activeTask].state = 0;
                            activeTask = -1;
                            setNodeValue(currentPage, "label101", "", 0);
                        }
                        resetSelection();
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                if (KeyInput.wasPressed(4100)) {
                    switch (subState) {
                        case 0:
                            if (bagCursor > 4) {
                                bagCursor -= 5;
                                if (bagCursor < 0) {
                                    bagCursor = 0;
                                }
                                // bagRow is the first visible row of a grid 5 slots wide, and the
                                // cursor's row is bagCursor / 5. Moving above the view scrolls it
                                // up so the cursor's row is on top; for example, cursor 7 gives
                                // row 1.
                                if (bagRow > bagCursor / 5) {
                                    bagRow = bagCursor / 5;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(8448)) {
                    switch (subState) {
                        case 0:
                            // Moving down is allowed only when the slot 5 ahead exists and is
                            // filled. Empty slots are -1, so the cursor never lands on one.
                            if (bagCursor < bagItems.length - 5 && bagItems[bagCursor + 5] != -1) {
                                bagCursor += 5;
                                if (bagCursor > bagItems.length - 1) {
                                    bagCursor = bagItems.length - 1;
                                }
                                // Two rows are visible. When the cursor's row passes bagRow + 1,
                                // the view scrolls so that row becomes the lower one; for example,
                                // cursor 15 (row 3) sets bagRow to 2.
                                if (bagRow + 1 < bagCursor / 5) {
                                    bagRow = bagCursor / 5 - 1;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasRepeated(16400)) {
                    switch (subState) {
                        case 0:
                            if (bagCursor > 0) {
                                bagCursor--;
                            }
                            if (bagRow > bagCursor / 5) {
                                bagRow = bagCursor / 5;
                                break keys;
                            }
                            break;
                        case 2:
                            bagAction = 0;
                            break keys;
                        case 4:
                            sellAmount--;
                            if (sellAmount < 1) {
                                // Stepping below 1 wraps to the full count of the item under the
                                // cursor.
                                sellAmount = player.stage.actors[0][0].counts[bagItems[bagCursor]];
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasRepeated(32832)) {
                    switch (subState) {
                        case 0:
                            if (bagCursor < bagItems.length - 1 && bagItems[bagCursor + 1] != -1) {
                                bagCursor++;
                            }
                            if (bagRow + 1 < bagCursor / 5) {
                                bagRow = bagCursor / 5 - 1;
                                break keys;
                            }
                            break;
                        case 2:
                            bagAction = 1;
                            break keys;
                        case 4:
                            sellAmount++;
                            if (sellAmount > player.stage.actors[0][0].counts[bagItems[bagCursor]]) {
                                sellAmount = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (!KeyInput.wasPressed(262176) && !KeyInput.wasPressed(65536)) {
                    if (KeyInput.wasPressed(1024)) {
                        switch (subState) {
                            case 0:
                                player.mode = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                bagPage = null;
                                questPage = null;
                                shopPage = null;
                                statusPage = null;
                                petPage = null;
                                pauseMenuPage = null;
                                bagCursor = 0;
                                bagRow = 0;
                                openedFromGame = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(131072)) {
                        switch (subState) {
                            case 0:
                                if (openedFromGame == 1) {
                                    player.mode = 2;
                                    screenState = 0;
                                    currentPage = hudPage;
                                    bagCursor = 0;
                                    bagRow = 0;
                                    bagPage = null;
                                } else {
                                    screenState = 6;
                                    // Leaving to the pause menu resets the bag page's selection
                                    // before switching, so it reopens at the top.
                                    currentPage.selection = 0;
                                    currentPage = pauseMenuPage;
                                }
                                openedFromGame = 0;
                                break keys;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                subState = 0;
                                bagAction = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
                if (!inputLocked) {
                    switch (subState) {
                        case 0:
                            // The bag opens its action menu only when slot 0 is filled; an empty
                            // bag ignores confirm.
                            if (bagItems[0] != -1) {
                                bagAction = 0;
                                subState = 2;
                                sellAmount = 1;
                                break keys;
                            }
                            break;
                        case 2:
                            if (bagItems[0] != -1) {
                                if (bagAction == 0) {
                                    // Items below 9, except 7, are used on the spot. Items below 6
                                    // restore the player, and items 6 to 8 restore the current pet
                                    // (actor 25 + phase). Each is refused when its target is
                                    // already at its cap: subState 8 for the player, 9 for the
                                    // pet.
                                    if (bagItems[bagCursor] < 9 && bagItems[bagCursor] != 7) {
                                        if (bagItems[bagCursor] < 6 && player.stage.actors[0][0].attributes[3] >= player.stage.actors[0][0].attributes[7]) {
                                            subState = 8;
                                        } else if (bagItems[bagCursor] >= 6 && player.stage.actors[25 + player.stage.phase][0].attributes[5]
                                                >= player.stage.actors[25 + player.stage.phase][0].attributes[12]) {
                                            subState = 9;
                                        } else {
                                            player.stage.actors[0][0].counts[bagItems[bagCursor]]--;
                                            // The player gains itemEffects[item][1] * 20 and the
                                            // pet gains itemEffects[item][0], both capped
                                            // afterwards. For example, item 2 adds 5 * 20 = 100 to
                                            // the player, and item 8 adds 10 to the pet.
                                            player.stage.actors[0][0].attributes[3] += itemEffects[bagItems[bagCursor]][1] * 20;
                                            player.stage.actors[25 + player.stage.phase][0].attributes[5] += itemEffects[bagItems[bagCursor]][0];
                                            if (player.stage.actors[0][0].attributes[3] >= player.stage.actors[0][0].attributes[7]) {
                                                player.stage.actors[0][0].attributes[3] = player.stage.actors[0][0].attributes[7];
                                            }
                                            if (player.stage.actors[25 + player.stage.phase][0].attributes[5]
                                                    >= player.stage.actors[25 + player.stage.phase][0].attributes[12]) {
                                                player.stage.actors[25 + player.stage.phase][0].attributes[5] = player.stage.actors[25 + player.stage.phase][0].attributes[12];
                                            }
                                            subState = 3;
                                            // An emptied slot is cleared only when it is the last
                                            // filled slot (end of array or next slot -1). A slot
                                            // that empties in the middle keeps its item id with a
                                            // count of 0, so bagItems stays packed from the front.
                                            if (player.stage.actors[0][0].counts[bagItems[bagCursor]] <= 0
                                                    && (bagCursor >= bagItems.length - 1 || bagItems[bagCursor + 1] == -1)) {
                                                bagItems[bagCursor] = -1;
                                                // After clearing, the cursor steps back one slot and
                                                // the first visible row follows it if needed. Slot 0
                                                // stays put.
                                                if (bagCursor > 0) {
                                                    bagCursor--;
                                                    if (bagRow > bagCursor / 5) {
                                                        bagRow = bagCursor / 5;
                                                    }
                                                }
                                            }
                                        }
                                    } else if (bagItems[bagCursor] > 37) {
                                        subState = 3;
                                        if (bagItems[bagCursor] > 41) {
                                            player.stage.phase = 1;
                                            player.stage.lastCell[1] = bagItems[bagCursor] - 42;
                                        } else {
                                            player.stage.phase = 0;
                                            player.stage.lastCell[0] = bagItems[bagCursor] - 38;
                                        }
                                    } else {
                                        subState = 6;
                                    }
                                } else {
                                    subState = 4;
                                }
                                refresh();
                                break keys;
                            }
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            subState = 0;
                            break keys;
                        case 4:
                            // Items whose sellable entry is 0 cannot be sold and show subState 7.
                            // The table must have an entry for every id that can appear in
                            // bagItems.
                            if (sellable[bagItems[bagCursor]] == 0) {
                                subState = 7;
                                break keys;
                            }
                            // Income is the current value of price, which is not recomputed here,
                            // while the count drops by sellAmount.
                            player.stage.actors[0][0].counts[37] += price;
                            player.stage.actors[0][0].counts[bagItems[bagCursor]] -= sellAmount;
                            if (player.stage.actors[0][0].counts[bagItems[bagCursor]] <= 0 && (bagCursor >= bagItems.length - 1 || bagItems[bagCursor + 1] == -1)) {
                                bagItems[bagCursor] = -1;
                                if (bagCursor > 0) {
                                    bagCursor--;
                                    if (bagRow > bagCursor / 5) {
                                        bagRow = bagCursor / 5;
                                    }
                                }
                            }
                            subState = 5;
                            refresh();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 3:
                if (KeyInput.wasPressed(327712) && !storyPaused) {
                    // Each confirm shows the next two lines. On the last pair it moves to the next
                    // page unless advanceStory returns true. For example, with 5 lines storyLine
                    // goes 0, 2, 4 and then turns the page.
                    if (storyLine >= storyLineCount - 2) {
                        storyLine = 0;
                        if (!advanceStory()) {
                            storyPage++;
                        }
                        // After the last page storyFinished is set and the page resets to 0.
                        // Nothing here resets storyIndex.
                        if (storyPage > storyTexts[storyIndex].length - 1) {
                            storyFinished = true;
                            storyPage = 0;
                            return;
                        }
                        break;
                    }
                    storyLine += 2;
                    return;
                }
                break;
            case 4:
                if (KeyInput.wasPressed(16400)) {
                    switch (subState) {
                        case 2:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                            confirmChoice = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(32832)) {
                    switch (subState) {
                        case 2:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                            confirmChoice = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(4100)) {
                    switch (subState) {
                        case 0:
                            chargeCursor--;
                            if (chargeCursor < 0) {
                                chargeCursor = 4;
                                break keys;
                            }
                            break;
                        case 1:
                            if (!confirming) {
                                chargeOption = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(8448)) {
                    down: switch (subState) {
                        case 0:
                            chargeCursor++;
                            if (chargeCursor > 4) {
                                chargeCursor = 0;
                                break keys;
                            }
                            break;
                        case 1:
                            // Cursors 0..3 always keep option 0. Only cursor 4 (or 5) lets the
                            // second option be chosen, and only before confirming.
                            switch (chargeCursor) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    chargeOption = 0;
                                    break keys;
                                case 4:
                                case 5:
                                    if (!confirming) {
                                        chargeOption = 1;
                                    }
                                    break down;
                                default:
                                    break down;
                            }
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(327712)) {
                    confirm: switch (subState) {
                        case 0:
                            confirming = true;
                            switch (chargeCursor) {
                                case 0:
                                    // Each entry is refused (subState 7) once its target is
                                    // reached. Entry 0 refuses at 5 area unlocks, clamping the
                                    // count back to 5. Entry 1 refuses at attributes[41] of 10,
                                    // entry 2 at attributes[44] of 5, and entry 3 once
                                    // skillUnlocked is 1.
                                    if (areaUnlocks >= 5) {
                                        subState = 7;
                                        areaUnlocks = 5;
                                        break confirm;
                                    }
                                    subState = 1;
                                    chargeOption = 0;
                                    break confirm;
                                case 1:
                                    if (player.stage.actors[0][0].attributes[41] == 10) {
                                        subState = 7;
                                        break confirm;
                                    }
                                    subState = 1;
                                    chargeOption = 0;
                                    break confirm;
                                case 2:
                                    if (player.stage.actors[0][0].attributes[44] == 5) {
                                        subState = 7;
                                        break confirm;
                                    }
                                    subState = 1;
                                    chargeOption = 0;
                                    break confirm;
                                case 3:
                                    if (skillUnlocked == 1) {
                                        subState = 7;
                                        break confirm;
                                    }
                                    subState = 1;
                                    chargeOption = 0;
                                    break confirm;
                                case 4:
                                case 5:
                                    subState = 1;
                                    chargeOption = 0;
                                    confirming = false;
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 1:
                            confirmChoice = 0;
                            if (confirming) {
                                // When confirming, only cursor 0, 1 or 4 with option 0 and a
                                // positive chargeTable[cursor][0] goes to subState 6. Everything
                                // else goes to 2.
                                if (chargeCursor > 1 && chargeCursor != 4 || chargeOption != 0 || chargeTable[chargeCursor][0] <= 0) {
                                    subState = 2;
                                    break keys;
                                }
                                subState = 6;
                                break keys;
                            }
                            // On first confirm, cursors 0, 1, 2 and 4 only arm confirming. Cursor
                            // 3 asks for confirmation at once.
                            switch (chargeCursor) {
                                case 0:
                                case 1:
                                case 2:
                                case 4:
                                    confirming = true;
                                    break confirm;
                                case 3:
                                    subState = 2;
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 2:
                        case 5:
                        case 6:
                            if (KeyInput.wasPressed(65536)) {
                                if (confirmChoice == 0) {
                                    subState = 3;
                                    break keys;
                                }
                                subState = 1;
                                break keys;
                            }
                            break;
                        case 4:
                            // A chargeTable[4][0] of 2 or more is reset to 0 when this result
                            // closes.
                            if (chargeTable[4][0] >= 2) {
                                chargeTable[4][0] = 0;
                            }
                            // returnScreen 100 with cursor 1 or 2 closes the charge page straight
                            // back to play. The stage is notified first.
                            if (chargeCursor >= 1 && chargeCursor <= 2 && returnScreen == 100) {
                                player.stage.onKeyAction(0, 2);
                                returnScreen = 0;
                                returnSubState = 0;
                                player.mode = 2;
                                screenState = 0;
                                currentPage.selection = 0;
                                currentPage = hudPage;
                                subState = 0;
                                confirming = false;
                                break keys;
                            }
                            subState = 0;
                            break keys;
                        case 7:
                            if (chargeCursor >= 1 && chargeCursor <= 2 && returnScreen == 100) {
                                player.stage.onKeyAction(0, 2);
                                returnScreen = 0;
                                returnSubState = 0;
                                player.mode = 2;
                                screenState = 0;
                                currentPage.selection = 0;
                                currentPage = hudPage;
                                subState = 0;
                                confirming = false;
                                break keys;
                            }
                            subState = 0;
                            chargeOption = 0;
                            break keys;
                        case 8:
                        case 12:
                            // returnScreen names the screen that opened the charge page. Shop and
                            // craft restart at subState 0; pet, equip and lottery restore
                            // returnSubState. Each page is created again if it was released. Any
                            // other value goes back to play and sets isSaving.
                            switch (returnScreen) {
                                case 7:
                                    screenState = returnScreen;
                                    subState = 0;
                                    if (shopPage == null) {
                                        shopPage = createScreen(menuUiNames[12]);
                                    }
                                    currentPage = shopPage;
                                    break;
                                case 9:
                                    screenState = returnScreen;
                                    subState = returnSubState;
                                    if (petPage == null) {
                                        petPage = createScreen(menuUiNames[24]);
                                    }
                                    currentPage = petPage;
                                    break;
                                case 10:
                                    screenState = returnScreen;
                                    subState = 0;
                                    if (craftPage == null) {
                                        craftPage = createScreen(menuUiNames[13]);
                                    }
                                    currentPage = craftPage;
                                    break;
                                case 18:
                                    screenState = returnScreen;
                                    subState = returnSubState;
                                    if (equipPage == null) {
                                        equipPage = createScreen(menuUiNames[14]);
                                    }
                                    currentPage = equipPage;
                                    break;
                                case 30:
                                    screenState = returnScreen;
                                    subState = returnSubState;
                                    if (lotteryPage == null) {
                                        lotteryPage = createScreen(menuUiNames[20]);
                                    }
                                    currentPage = lotteryPage;
                                    break;
                                default:
                                    player.stage.onKeyAction(0, 2);
                                    returnScreen = 0;
                                    returnSubState = 0;
                                    player.mode = 2;
                                    screenState = 0;
                                    currentPage.selection = 0;
                                    currentPage = hudPage;
                                    subState = 0;
                                    isSaving = true;
                                    break;
                            }
                            // updateKeys runs after the destination is chosen, and the cursor and
                            // choice are cleared so the next opening starts fresh.
                            updateKeys();
                            chargeCursor = 0;
                            confirmChoice = 0;
                            break;
                        case 9:
                            subState = 10;
                            confirmChoice = 0;
                            break keys;
                        case 10:
                        case 11:
                            if (KeyInput.wasPressed(65536)) {
                                if (confirmChoice == 0) {
                                    subState = 13;
                                    break keys;
                                }
                                subState = 9;
                                break keys;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(131072)) {
                    switch (subState) {
                        case 0:
                            currentPage = gameMenuPage;
                            screenState = 11;
                            choice = 0;
                            chargeCursor = 0;
                            chargeOption = 0;
                            break keys;
                        case 1:
                            if (confirming && chargeCursor == 4) {
                                confirming = false;
                                break keys;
                            }
                            if (chargeCursor >= 1 && chargeCursor <= 2 && returnScreen == 100) {
                                player.stage.onKeyAction(0, 2);
                                returnScreen = 0;
                                returnSubState = 0;
                                player.mode = 2;
                                screenState = 0;
                                currentPage.selection = 0;
                                currentPage = hudPage;
                                subState = 0;
                                confirming = false;
                                break keys;
                            }
                            subState = 0;
                            chargeOption = 0;
                            break keys;
                        case 2:
                        case 5:
                        case 6:
                            subState = 1;
                            break keys;
                        case 4:
                        case 7:
                            if (chargeTable[4][0] >= 2) {
                                chargeTable[4][0] = 0;
                            }
                            if (chargeCursor >= 1 && chargeCursor <= 2 && returnScreen == 100) {
                                player.stage.onKeyAction(0, 2);
                                returnScreen = 0;
                                returnSubState = 0;
                                player.mode = 2;
                                screenState = 0;
                                currentPage.selection = 0;
                                currentPage = hudPage;
                                subState = 0;
                                confirming = false;
                                break keys;
                            }
                            subState = 0;
                            break keys;
                        case 8:
                        case 12:
                            switch (returnScreen) {
                                case 7:
                                    screenState = returnScreen;
                                    subState = 0;
                                    if (shopPage == null) {
                                        shopPage = createScreen(menuUiNames[12]);
                                    }
                                    currentPage = shopPage;
                                    break;
                                case 9:
                                    screenState = returnScreen;
                                    subState = returnSubState;
                                    if (petPage == null) {
                                        petPage = createScreen(menuUiNames[24]);
                                    }
                                    currentPage = petPage;
                                    break;
                                case 10:
                                    screenState = returnScreen;
                                    subState = 0;
                                    if (craftPage == null) {
                                        craftPage = createScreen(menuUiNames[13]);
                                    }
                                    currentPage = craftPage;
                                    break;
                                case 18:
                                    screenState = returnScreen;
                                    subState = returnSubState;
                                    if (equipPage == null) {
                                        equipPage = createScreen(menuUiNames[14]);
                                    }
                                    currentPage = equipPage;
                                    break;
                                case 30:
                                    screenState = returnScreen;
                                    subState = returnSubState;
                                    if (lotteryPage == null) {
                                        lotteryPage = createScreen(menuUiNames[20]);
                                    }
                                    currentPage = lotteryPage;
                                    break;
                                default:
                                    player.stage.onKeyAction(0, 2);
                                    returnScreen = 0;
                                    returnSubState = 0;
                                    player.mode = 2;
                                    screenState = 0;
                                    currentPage.selection = 0;
                                    currentPage = hudPage;
                                    subState = 0;
                                    isSaving = true;
                                    break;
                            }
                            updateKeys();
                            chargeCursor = 0;
                            confirmChoice = 0;
                            break;
                        case 9:
                            subState = 8;
                            break keys;
                        case 10:
                        case 11:
                            subState = 9;
                            break keys;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 5:
                if (KeyInput.wasPressed(4100)) {
                    if (subState == 0) {
                        menuCursor--;
                        // Index 1, the entry that sets continueFlag, is skipped both ways while
                        // saveStatus is 0.
                        if (menuCursor == 1 && player.saveStatus == 0) {
                            menuCursor--;
                        }
                        if (menuCursor < 0) {
                            menuCursor = menuLast;
                            return;
                        }
                    }
                    break;
                }
                if (KeyInput.wasPressed(8448)) {
                    if (subState == 0) {
                        menuCursor++;
                        if (menuCursor == 1 && player.saveStatus == 0) {
                            menuCursor++;
                        }
                        if (menuCursor > menuLast) {
                            menuCursor = 0;
                            return;
                        }
                    }
                    break;
                }
                if (KeyInput.wasPressed(32832)) {
                    if (subState == 2) {
                        choice++;
                        if (choice > 1) {
                            choice = 1;
                            return;
                        }
                    }
                    break;
                }
                if (KeyInput.wasPressed(16400)) {
                    if (subState == 2) {
                        choice--;
                        if (choice < 0) {
                            choice = 0;
                            return;
                        }
                    }
                    break;
                }
                if (KeyInput.wasPressed(327712)) {
                    if (subState == 0) {
                        switch (menuCursor) {
                            case 0:
                                // With no save (saveStatus 0) a new game starts at once. With
                                // saveStatus 1 a yes/no prompt comes first.
                                if (player.saveStatus == 0) {
                                    screenState = 13;
                                    // The main-menu pages are released on leaving. They are
                                    // rebuilt with createScreen when screens 15 and 16 return to
                                    // the menu.
                                    player.newGameFlag = 1;
                                    mainMenuPage = null;
                                    settingsPage = null;
                                    helpPage = null;
                                    aboutPage = null;
                                    break keys;
                                }
                                if (player.saveStatus == 1) {
                                    subState = 2;
                                    break keys;
                                }
                                break;
                            case 1:
                                continueFlag = 1;
                                player.newGameFlag = 0;
                                screenState = 13;
                                mainMenuPage = null;
                                settingsPage = null;
                                helpPage = null;
                                aboutPage = null;
                                break keys;
                            case 2:
                                screenState = 17;
                                if (helpPage == null) {
                                    helpPage = createScreen(menuUiNames[0]);
                                }
                                currentPage = helpPage;
                                settingsOrigin = 0;
                                break keys;
                            case 3:
                                screenState = 16;
                                if (settingsPage == null) {
                                    settingsPage = createScreen(menuUiNames[1]);
                                }
                                currentPage = settingsPage;
                                settingsOrigin = 0;
                                break keys;
                            case 4:
                                screenState = 15;
                                if (aboutPage == null) {
                                    aboutPage = createScreen(menuUiNames[27]);
                                }
                                currentPage = aboutPage;
                                break keys;
                            case 5:
                                // Sound is marked stopped and halted before the MIDlet is
                                // destroyed.
                                player.sound.playing = false;
                                player.sound.stop();
                                midlet.destroy();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (subState == 2) {
                        if (choice == 0) {
                            screenState = 13;
                            mainMenuPage = null;
                            settingsPage = null;
                            helpPage = null;
                            aboutPage = null;
                            player.newGameFlag = 1;
                            // Starting over keeps saveData[295] and copies saveData[223] into
                            // chargeTable[0][0] before the array is replaced with 425 zeroed
                            // entries. It is flushed at once. A failed flush is only printed, and
                            // the menu still proceeds.
                            if (player.saveData != null) {
                                // a new game keeps one saved value and the first charge record
                                short keptValue = player.saveData[295];
                                chargeTable[0][0] = player.saveData[223];
                                player.saveData = null;
                                player.saveData = new short[425];
                                player.saveData[295] = keptValue;
                                try {
                                    player.flushSave();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        resetSelection();
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(131072)) {
                    return;
                }
                break;
            case 6:
                if (KeyInput.wasPressed(16400)) {
                    command = 4;
                    currentPage.setCommand(command);
                    return;
                }
                if (KeyInput.wasPressed(32832)) {
                    command = 8;
                    currentPage.setCommand(command);
                    return;
                }
                if (KeyInput.wasPressed(327712)) {
                    command = 16;
                    currentPage.setCommand(command);
                    return;
                }
                // Back from the pause menu returns to play and releases the same page set as the
                // other close paths.
                if (KeyInput.wasPressed(131072)) {
                    player.mode = 2;
                    screenState = 0;
                    currentPage = hudPage;
                    bagPage = null;
                    questPage = null;
                    shopPage = null;
                    statusPage = null;
                    petPage = null;
                    pauseMenuPage = null;
                    return;
                }
                break;
            case 7:
                if (KeyInput.wasRepeated(16400)) {
                    switch (subState) {
                        case 0:
                            if (shopCursor > 0) {
                                shopCursor--;
                            }
                            break;
                        case 12:
                        case 13:
                        case 15:
                            confirmChoice = 0;
                            break;
                        default:
                            break;
                    }
                } else if (KeyInput.wasRepeated(32832)) {
                    switch (subState) {
                        case 0:
                            if (shopCursor < shopItems.length - 1) {
                                shopCursor++;
                            }
                            break;
                        case 12:
                        case 13:
                        case 15:
                            confirmChoice = 1;
                            break;
                        default:
                            break;
                    }
                }
                if (KeyInput.wasPressed(4100)) {
                    switch (subState) {
                        case 0:
                            if (shopCursor > 4) {
                                shopCursor -= 5;
                                break keys;
                            }
                            break;
                        case 10:
                            if (!confirming) {
                                chargeOption = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(8448)) {
                    switch (subState) {
                        case 0:
                            if (shopCursor + 5 < shopItems.length) {
                                shopCursor += 5;
                                break keys;
                            }
                            break;
                        case 10:
                            if (!confirming) {
                                chargeOption = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.isHeld(16400)) {
                    switch (subState) {
                        case 1:
                            if (shopItems[shopCursor] < 38) {
                                // buyAmount wraps around within 1..99: stepping down from 1 gives
                                // 99, and stepping up from 99 gives 1.
                                buyAmount--;
                            }
                            if (buyAmount < 1) {
                                buyAmount = 99;
                                break keys;
                            }
                            break;
                        case 2:
                        case 8:
                            choice = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.isHeld(32832)) {
                    switch (subState) {
                        case 1:
                            if (shopItems[shopCursor] < 38) {
                                buyAmount++;
                            }
                            if (buyAmount > 99) {
                                buyAmount = 1;
                                break keys;
                            }
                            break;
                        case 2:
                        case 8:
                            choice = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(2048)) {
                    switch (subState) {
                        case 0:
                            player.mode = 2;
                            screenState = 0;
                            currentPage = hudPage;
                            bagPage = null;
                            questPage = null;
                            shopPage = null;
                            statusPage = null;
                            petPage = null;
                            pauseMenuPage = null;
                            shopCursor = 0;
                            openedFromGame = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(131072)) {
                    switch (subState) {
                        case 0:
                            if (openedFromGame == 1) {
                                player.mode = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                shopPage = null;
                            } else {
                                screenState = 6;
                                currentPage = pauseMenuPage;
                            }
                            openedFromGame = 0;
                            shopCursor = 0;
                            break keys;
                        case 1:
                            subState = 0;
                            buyAmount = 1;
                            break keys;
                        case 2:
                            subState = 1;
                            choice = 0;
                            break keys;
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 11:
                            subState = 0;
                            // A chargeTable[4][0] of 2 or more is reset to 0 when a result dialog
                            // closes. Values 0 and 1 are kept.
                            if (chargeTable[4][0] >= 2) {
                                chargeTable[4][0] = 0;
                            }
                            chargeOption = 0;
                            buyAmount = 1;
                            choice = 0;
                            confirming = false;
                            break keys;
                        case 4:
                            subState = 10;
                            confirming = false;
                            choice = 0;
                            break keys;
                        case 8:
                            subState = 3;
                            break keys;
                        case 10:
                            if (!confirming) {
                                subState = 0;
                                chargeOption = 0;
                                buyAmount = 1;
                                choice = 0;
                                break keys;
                            }
                            confirming = false;
                            break keys;
                        case 12:
                        case 13:
                        case 15:
                            subState = 10;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(327712) && !inputLocked) {
                    switch (subState) {
                        case 0:
                            if (shopItems[shopCursor] < 38) {
                                // From progressLevel 10, with no trial credits left, an item the
                                // player has none of sends the player to the charge page at cursor
                                // 6, subState 9. Screen and sub-state are saved in returnScreen
                                // and returnSubState so the charge flow can bring them back here.
                                if (progressLevel >= 10 && trialCredits <= 0 && player.stage.actors[0][0].counts[shopItems[shopCursor]] <= 0) {
                                    returnScreen = screenState;
                                    returnSubState = subState;
                                    currentPage.selection = 0;
                                    currentPage = chargePage;
                                    chargeCursor = 6;
                                    screenState = 4;
                                    subState = 9;
                                    break keys;
                                }
                                subState = 1;
                                buyAmount = 1;
                                break keys;
                            }
                            // An item from 38 up that is already owned goes to subState 5 instead
                            // of being bought again.
                            if (player.stage.actors[0][0].counts[shopItems[shopCursor]] == 0) {
                                // An unowned item from 38 up is offered only while activeCount * 4
                                // exceeds item - 38. With activeCount 1, items 38 to 41 pass and
                                // 42 does not; with 2, items up to 45 pass. Refused items below 42
                                // show subState 6, and from 42 up show subState 7.
                                if (player.stage.activeCount << 2 > shopItems[shopCursor] - 38) {
                                    subState = 1;
                                    buyAmount = 1;
                                    break keys;
                                }
                                if (shopItems[shopCursor] < 42) {
                                    subState = 6;
                                    break keys;
                                }
                                subState = 7;
                                break keys;
                            }
                            subState = 5;
                            break keys;
                        case 1:
                            subState = 2;
                            choice = 0;
                            break keys;
                        case 2:
                            if (choice == 0) {
                                // Purchase succeeds only when price does not exceed counts[37].
                                // That same count is credited by selling in the bag, so buying and
                                // selling move one balance.
                                if (price <= player.stage.actors[0][0].counts[37]) {
                                    // Items from 38 up lead to a follow-up choice (subState 8)
                                    // before the stage changes. Ordinary items finish at subState
                                    // 3.
                                    if (shopItems[shopCursor] > 37) {
                                        subState = 8;
                                        choice = 0;
                                    } else {
                                        subState = 3;
                                    }
                                    player.stage.actors[0][0].counts[37] -= price;
                                    // pressKey runs only for an item whose count is 0 or less
                                    // before the purchase, and it runs before the count is raised.
                                    // It therefore sees the not-yet-owned state.
                                    if (player.stage.actors[0][0].counts[shopItems[shopCursor]] <= 0) {
                                        pressKey(shopItems[shopCursor]);
                                    }
                                    player.stage.actors[0][0].counts[shopItems[shopCursor]] += buyAmount;
                                    break keys;
                                }
                                subState = 4;
                                break keys;
                            }
                            subState = 1;
                            break keys;
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 11:
                            if (chargeTable[4][0] >= 2) {
                                chargeTable[4][0] = 0;
                            }
                            subState = 0;
                            chargeOption = 0;
                            choice = 0;
                            buyAmount = 1;
                            confirming = false;
                            break keys;
                        case 4:
                            subState = 10;
                            confirming = false;
                            choice = 0;
                            break keys;
                        case 8:
                            if (choice == 0) {
                                // Items 42 and up select phase 1 and store item - 42 in
                                // lastCell[1]. Items 38..41 select phase 0 and store item - 38 in
                                // lastCell[0]; for example, item 39 stores 1.
                                if (shopItems[shopCursor] > 41) {
                                    player.stage.phase = 1;
                                    player.stage.lastCell[1] = shopItems[shopCursor] - 42;
                                } else {
                                    player.stage.phase = 0;
                                    player.stage.lastCell[0] = shopItems[shopCursor] - 38;
                                }
                                subState = 9;
                            } else {
                                subState = 3;
                            }
                            refresh();
                            break keys;
                        case 10:
                            if (confirming) {
                                confirmChoice = 0;
                                // Option 0 with a non-zero chargeTable[4][0] takes the alternative
                                // confirm (15). Every other choice uses 13.
                                if (chargeOption == 0 && chargeTable[4][0] != 0) {
                                    subState = 15;
                                    break keys;
                                }
                                subState = 13;
                                break keys;
                            }
                            confirming = true;
                            break keys;
                        case 12:
                        case 13:
                        case 15:
                            if (KeyInput.wasPressed(65536)) {
                                if (confirmChoice == 0) {
                                    subState = 14;
                                    break keys;
                                }
                                subState = 10;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 8:
                if (!inputLocked) {
                    if (KeyInput.wasPressed(16400)) {
                        // The whole upgrade screen ignores keys while inputLocked.
                        switch (subState) {
                            case 0:
                                upgradeType = 0;
                                break keys;
                            case 2:
                            case 6:
                                choice = 0;
                                break keys;
                            case 10:
                            case 11:
                            case 13:
                                confirmChoice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(32832)) {
                        switch (subState) {
                            case 0:
                                upgradeType = 1;
                                break keys;
                            case 2:
                            case 6:
                                choice = 1;
                                break keys;
                            case 10:
                            case 11:
                            case 13:
                                confirmChoice = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(327712)) {
                        confirmUpgrade: switch (subState) {
                            case 0:
                                switch (upgradeType) {
                                    case 0:
                                        // Type 0 is capped at level 10 and type 1 at level 5. At
                                        // the cap, subState 5 reports it instead of opening the
                                        // cost dialog.
                                        if (player.stage.actors[0][0].attributes[41] >= 10) {
                                            subState = 5;
                                            break confirmUpgrade;
                                        }
                                        subState = 1;
                                        break keys;
                                    case 1:
                                        if (player.stage.actors[0][0].attributes[44] >= 5) {
                                            subState = 5;
                                            break confirmUpgrade;
                                        }
                                        subState = 1;
                                        break confirmUpgrade;
                                    default:
                                        break keys;
                                }
                            case 1:
                                subState = 2;
                                break keys;
                            case 2:
                                if (choice == 0) {
                                    // Both the material count and the fee in counts[17] are looked
                                    // up by the current level of the stat being raised.
                                    // attributes[41] is used for type 0 and attributes[44] for
                                    // type 1. Both must be met before either is deducted.
                                    if (player.stage.actors[0][0].counts[upgradeMaterials[upgradeType]] >= upgradeMaterialCosts[upgradeType][player.stage.actors[0][0].attributes[41 + upgradeType * 3]]
                                            && player.stage.actors[0][0].counts[17] >= upgradeFeeCosts[upgradeType][player.stage.actors[0][0].attributes[41 + upgradeType * 3]]) {
                                        player.stage.actors[0][0].counts[upgradeMaterials[upgradeType]] -= upgradeMaterialCosts[upgradeType][player.stage.actors[0][0].attributes[41 + upgradeType * 3]];
                                        player.stage.actors[0][0].counts[17] -= upgradeFeeCosts[upgradeType][player.stage.actors[0][0].attributes[41 + upgradeType * 3]];
                                        // The level is raised only after both costs are taken at
                                        // the old level's price. Moving the increment earlier
                                        // would charge the next level's price.
                                        player.stage.actors[0][0].attributes[41 + upgradeType * 3]++;
                                        if (upgradeType == 1) {
                                            player.stage.actors[0][0].attributes[3] += 20;
                                            // The cap is rebuilt from the new level rather than
                                            // incremented: level * 20 + 60. Level 3 gives 120, and
                                            // an active pet with flags[5] set adds 40 for 160. The
                                            // current value (attributes[3]) gains a flat 20.
                                            player.stage.actors[0][0].attributes[7] = player.stage.actors[0][0].attributes[44] * 20 + 60;
                                            if (player.stage.activeCount > 0 && player.stage.actors[25 + player.stage.phase][0].attributes[5] > 0
                                                    && player.stage.actors[25 + player.stage.phase][0].flags[5] == 1) {
                                                player.stage.actors[0][0].attributes[7] += 40;
                                            }
                                        }
                                        removeCompletedItems();
                                        refresh();
                                        subState = 3;
                                        break keys;
                                    }
                                    subState = 4;
                                    break keys;
                                }
                                subState = 1;
                                choice = 0;
                                break keys;
                            case 3:
                                switch (upgradeType) {
                                    case 0:
                                        if (player.stage.actors[0][0].attributes[41] >= 10) {
                                            chargeOption = 0;
                                            subState = 0;
                                            choice = 0;
                                            break confirmUpgrade;
                                        }
                                        // Confirming a finished upgrade below the cap goes
                                        // straight to the charge offer (subState 8) with
                                        // confirming already set. At the cap it returns to the
                                        // type choice.
                                        subState = 8;
                                        confirming = true;
                                        choice = 0;
                                        break keys;
                                    case 1:
                                        if (player.stage.actors[0][0].attributes[44] >= 5) {
                                            chargeOption = 0;
                                            subState = 0;
                                            choice = 0;
                                            break confirmUpgrade;
                                        }
                                        subState = 8;
                                        confirming = true;
                                        choice = 0;
                                        break confirmUpgrade;
                                    default:
                                        break keys;
                                }
                            case 4:
                                subState = 8;
                                confirming = true;
                                choice = 0;
                                break keys;
                            case 5:
                            case 7:
                            case 9:
                                chargeOption = 0;
                                subState = 0;
                                choice = 0;
                                break keys;
                            case 8:
                                if (confirming) {
                                    confirmChoice = 0;
                                    // Only type 0 with option 0 and a non-zero chargeTable[1][0]
                                    // uses the alternative confirm (13). Every other case uses 11.
                                    if (chargeOption == 0 && upgradeType == 0 && chargeTable[1][0] != 0) {
                                        subState = 13;
                                        break keys;
                                    }
                                    subState = 11;
                                    break keys;
                                }
                                confirming = true;
                                break keys;
                            case 10:
                            case 11:
                            case 13:
                                if (KeyInput.wasPressed(65536)) {
                                    if (confirmChoice == 0) {
                                        subState = 12;
                                        break keys;
                                    }
                                    subState = 8;
                                    confirming = true;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(131072)) {
                        cancelUpgrade: switch (subState) {
                            case 0:
                                currentPage.selection = 0;
                                player.mode = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                resetSelection();
                                break keys;
                            case 1:
                                subState = 0;
                                break keys;
                            case 2:
                            case 6:
                                subState = 1;
                                choice = 0;
                                break keys;
                            case 3:
                                switch (upgradeType) {
                                    case 0:
                                        if (player.stage.actors[0][0].attributes[41] >= 10) {
                                            chargeOption = 0;
                                            subState = 0;
                                            choice = 0;
                                            break cancelUpgrade;
                                        }
                                        subState = 8;
                                        confirming = true;
                                        choice = 0;
                                        break keys;
                                    case 1:
                                        if (player.stage.actors[0][0].attributes[44] >= 5) {
                                            chargeOption = 0;
                                            subState = 0;
                                            choice = 0;
                                            break cancelUpgrade;
                                        }
                                        subState = 8;
                                        confirming = true;
                                        choice = 0;
                                        break cancelUpgrade;
                                    default:
                                        break keys;
                                }
                            case 4:
                                subState = 8;
                                confirming = true;
                                choice = 0;
                                break keys;
                            case 5:
                            case 7:
                            case 9:
                                chargeOption = 0;
                                subState = 0;
                                choice = 0;
                                break keys;
                            case 8:
                                chargeOption = 0;
                                subState = 0;
                                choice = 0;
                                break keys;
                            case 10:
                            case 11:
                            case 13:
                                subState = 8;
                                confirming = true;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }
                break;
            case 9:
                // The pet screen ignores keys until enterTicks exceeds 3.
                if (enterTicks > 3) {
                    if (KeyInput.wasPressed(16400)) {
                        switch (subState) {
                            case 0:
                                // The pet choice toggles between 0 and 1 only when two pets are
                                // active; with one, the keys do nothing.
                                if (player.stage.activeCount == 2) {
                                    petChoice--;
                                    if (petChoice < 0) {
                                        petChoice = 1;
                                        break keys;
                                    }
                                }
                                break;
                            case 1:
                                choice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(32832)) {
                        switch (subState) {
                            case 0:
                                if (player.stage.activeCount == 2) {
                                    petChoice++;
                                    if (petChoice > 1) {
                                        petChoice = 0;
                                        break keys;
                                    }
                                }
                                break;
                            case 1:
                                choice = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(131072)) {
                        switch (subState) {
                            case 0:
                                screenState = 6;
                                currentPage.selection = 0;
                                currentPage = pauseMenuPage;
                                break keys;
                            case 1:
                                subState = 0;
                                choice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(327712)) {
                        switch (subState) {
                            case 0:
                                // A switch prompt appears only when the chosen pet differs from
                                // the current phase; otherwise confirm just closes.
                                if (player.stage.activeCount == 2 && player.stage.phase != petChoice) {
                                    subState = 1;
                                    break keys;
                                }
                                screenState = 6;
                                currentPage.selection = 0;
                                currentPage = pauseMenuPage;
                                choice = 0;
                                subState = 0;
                                break keys;
                            case 1:
                                if (choice == 0) {
                                    choice = 0;
                                    subState = 0;
                                    screenState = 6;
                                    currentPage.selection = 0;
                                    currentPage = pauseMenuPage;
                                    player.stage.phase = petChoice;
                                    // The new pet copies attributes[2] from the player. Its x is
                                    // player x - 38 + attributes[2] * 48, and its y is 50 above
                                    // the player. For example, x 200 with attributes[2] 1 gives
                                    // 210, and with 0 gives 162.
                                    player.stage.actors[25 + petChoice][0].attributes[2] = player.stage.actors[0][0].attributes[2];
                                    player.stage.actors[25 + petChoice][0].attributes[8] = player.stage.actors[0][0].attributes[8] - 38
                                            + player.stage.actors[0][0].attributes[2] * 48;
                                    player.stage.actors[25 + petChoice][0].attributes[9] = player.stage.actors[0][0].attributes[9] - 50;
                                    break keys;
                                }
                                screenState = 6;
                                currentPage.selection = 0;
                                currentPage = pauseMenuPage;
                                choice = 0;
                                subState = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }
                break;
            case 10:
                if (!inputLocked) {
                    if (KeyInput.wasPressed(16400)) {
                        if (subState == 0) {
                            if (craftCursor > 0) {
                                craftCursor--;
                                return;
                            }
                            break;
                        }
                        // craftAmount stays within 1..99 and does not wrap.
                        if (subState == 1 && craftAmount > 1) {
                            craftAmount--;
                            return;
                        }
                        break;
                    }
                    if (KeyInput.wasPressed(32832)) {
                        if (subState == 0) {
                            if (craftCursor < craftLast) {
                                craftCursor++;
                                return;
                            }
                            break;
                        }
                        if (subState == 1 && craftAmount < 99) {
                            craftAmount++;
                            return;
                        }
                        break;
                    }
                    if (!KeyInput.wasPressed(262176) && !KeyInput.wasPressed(65536)) {
                        if (KeyInput.wasPressed(131072)) {
                            switch (subState) {
                                case 0:
                                    currentPage.selection = 0;
                                    player.mode = 2;
                                    screenState = 0;
                                    currentPage = hudPage;
                                    break keys;
                                case 1:
                                case 2:
                                case 3:
                                    subState = 0;
                                    craftAmount = 1;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        break;
                    }
                    switch (subState) {
                        case 0:
                            // Same trial gate as the shop. An item the player does not own, from
                            // progressLevel 10 with no credits left, opens the charge page
                            // instead.
                            if (progressLevel >= 10 && trialCredits <= 0 && player.stage.actors[0][0].counts[craftItems[craftCursor]] <= 0) {
                                returnScreen = screenState;
                                returnSubState = subState;
                                currentPage.selection = 0;
                                currentPage = chargePage;
                                chargeCursor = 6;
                                screenState = 4;
                                subState = 9;
                                break keys;
                            }
                            subState = 1;
                            break keys;
                        case 1:
                            // Materials come in pairs in craftMaterials, and both costs scale by
                            // craftAmount. For example, cursor 1 with amount 3 needs 3 of item 1
                            // and 90 of item 37. Nothing is deducted unless both are covered.
                            if (player.stage.actors[0][0].counts[craftMaterials[2 * craftCursor]] >= craftCosts[craftCursor][0] * craftAmount
                                    && player.stage.actors[0][0].counts[craftMaterials[2 * craftCursor + 1]] >= craftCosts[craftCursor][1] * craftAmount) {
                                player.stage.actors[0][0].counts[craftMaterials[2 * craftCursor]] -= craftCosts[craftCursor][0] * craftAmount;
                                player.stage.actors[0][0].counts[craftMaterials[2 * craftCursor + 1]] -= craftCosts[craftCursor][1] * craftAmount;
                                if (player.stage.actors[0][0].counts[craftItems[craftCursor]] <= 0) {
                                    pressKey(craftItems[craftCursor]);
                                }
                                // An active pet with flags[3] set doubles the output; for example,
                                // amount 3 then gives 6.
                                if (player.stage.activeCount > 0 && player.stage.actors[25 + player.stage.phase][0].attributes[5] > 0
                                        && player.stage.actors[25 + player.stage.phase][0].flags[3] == 1) {
                                    player.stage.actors[0][0].counts[craftItems[craftCursor]] += craftAmount << 1;
                                } else {
                                    player.stage.actors[0][0].counts[craftItems[craftCursor]] += craftAmount;
                                }
                                subState = 2;
                                break keys;
                            }
                            subState = 3;
                            break keys;
                        case 2:
                        case 3:
                            subState = 0;
                            craftAmount = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 11:
                if (KeyInput.wasPressed(4100)) {
                    command = 1;
                    currentPage.setCommand(command);
                    return;
                }
                if (KeyInput.wasPressed(8448)) {
                    command = 2;
                    currentPage.setCommand(command);
                    return;
                }
                if (KeyInput.wasPressed(327712)) {
                    command = 16;
                    currentPage.setCommand(command);
                    return;
                }
                // Closing the game menu releases its pages, including settingsPage and helpPage.
                if (KeyInput.wasPressed(131072)) {
                    player.mode = 2;
                    screenState = 0;
                    currentPage = hudPage;
                    gameMenuPage = null;
                    settingsPage = null;
                    helpPage = null;
                    return;
                }
                break;
            case 12:
                // Skipping works only in intro phase 4, jumping to phase 5 with frame 4 at the
                // origin.
                if (KeyInput.wasPressed(1) && introPhase == 4) {
                    introFrame = 4;
                    introY = 0;
                    introX = 0;
                    introPhase = 5;
                    return;
                }
                break;
            case 14:
                if (!inputLocked) {
                    if (KeyInput.wasPressed(4100)) {
                        switch (subState) {
                            case 0:
                                command = 1;
                                currentPage.setCommand(command);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(8448)) {
                        switch (subState) {
                            case 0:
                                command = 2;
                                currentPage.setCommand(command);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(16400)) {
                        switch (subState) {
                            case 7:
                                choice = 0;
                                break keys;
                            case 10:
                            case 11:
                            case 14:
                            case 17:
                            case 18:
                                confirmChoice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(32832)) {
                        switch (subState) {
                            case 7:
                                choice = 1;
                                break keys;
                            case 10:
                            case 11:
                            case 14:
                            case 17:
                            case 18:
                                confirmChoice = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(131072)) {
                        switch (subState) {
                            case 2:
                                subState = 4;
                                return;
                            case 4:
                                // Reward code 12 shows a message, and reward code 121 opens the
                                // charge page at cursor 7 with this screen saved for return. Any
                                // other reward closes the building and releases its pages. A save
                                // runs in every case, and saveNoticeTimer is set before it so the
                                // notice shows even if saving throws.
                                if (taskTable[3][rewardIndex][0] == 12) {
                                    message = "\u5b66\u4f1a\u9ad8\u7ea7\u649e\u51fb\u6280\u80fd";
                                    subState = 6;
                                } else if (taskTable[3][rewardIndex][0] == 121) {
                                    returnScreen = screenState;
                                    returnSubState = subState;
                                    currentPage.selection = 0;
                                    currentPage = chargePage;
                                    chargeCursor = 7;
                                    screenState = 4;
                                    subState = 9;
                                } else {
                                    currentPage.selection = 0;
                                    player.mode = 2;
                                    screenState = 0;
                                    currentPage = hudPage;
                                    npcPage = null;
                                    dialogPage = null;
                                    craftPage = null;
                                    questPage = null;
                                    infoPage = null;
                                    bookPage = null;
                                    equipPage = null;
                                    upgradePage = null;
                                    lotteryEntryPage = null;
                                    lotteryPage = null;
                                    subState = 0;
                                }
                                saveNoticeTimer = 25;
                                try {
                                    player.save();
                                    return;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return;
                                }
                            case 8:
                                subState = 0;
                                choice = 0;
                                return;
                            case 9:
                                subState = 0;
                                choice = 0;
                                confirming = false;
                                return;
                            case 10:
                            case 11:
                            case 14:
                                subState = 8;
                                confirming = true;
                                return;
                            case 13:
                                subState = 8;
                                confirming = true;
                                chargeOption = 0;
                                return;
                            case 15:
                            case 17:
                            case 18:
                                subState = 16;
                                confirming = true;
                                chargeOption = 0;
                                return;
                            case 20:
                                return;
                            // Any subState without a case here closes the building. The stage is
                            // notified first, then the screen returns to play and the building's
                            // pages are released.
                            default:
                                player.stage.onKeyAction(0, 2);
                                currentPage.selection = 0;
                                player.mode = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                npcPage = null;
                                dialogPage = null;
                                craftPage = null;
                                questPage = null;
                                infoPage = null;
                                bookPage = null;
                                equipPage = null;
                                upgradePage = null;
                                lotteryEntryPage = null;
                                lotteryPage = null;
                                subState = 0;
                                choice = 0;
                                return;
                        }
                    }
                    if (KeyInput.wasPressed(327712)) {
                        switch (subState) {
                            case 0:
                                if (currentPage.selection == 0) {
                                    switch (buildingIndex) {
                                        case 0:
                                            // Buildings 0, 1 and 4 open only after entries[4]
                                            // reaches state 3. Building 2 needs at least one book
                                            // entry, and building 3 needs entries[6] above state
                                            // 0.
                                            if (player.playerData.entries[4].state == 3) {
                                                screenState = 10;
                                                if (craftPage == null) {
                                                    craftPage = createScreen(menuUiNames[13]);
                                                }
                                                currentPage = craftPage;
                                                break;
                                            }
                                            screenState = 14;
                                            subState = 6;
                                            message = "\u4f60\u8fd8\u6ca1\u6709\u5b8c\u6210\u6751\u957f\u4ea4\u7ed9\u7684\u4efb\u52a1\uff0c\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165\u3002";
                                            break;
                                        case 1:
                                            if (player.playerData.entries[4].state == 3) {
                                                screenState = 30;
                                                if (lotteryEntryPage == null) {
                                                    lotteryEntryPage = createScreen(menuUiNames[19]);
                                                }
                                                currentPage = lotteryEntryPage;
                                                break;
                                            }
                                            screenState = 14;
                                            subState = 6;
                                            message = "\u4f60\u8fd8\u6ca1\u6709\u5b8c\u6210\u6751\u957f\u4ea4\u7ed9\u7684\u4efb\u52a1\uff0c\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165\u3002";
                                            break;
                                        case 2:
                                            if (bookCount > 0) {
                                                screenState = 21;
                                                if (bookPage == null) {
                                                    bookPage = createScreen(menuUiNames[11]);
                                                }
                                                currentPage = bookPage;
                                                bookCursor = 0;
                                                break;
                                            }
                                            screenState = 14;
                                            subState = 5;
                                            message = "\u4f60\u8fd8\u6ca1\u6709\u602a\u7269\u56fe\u9274\uff0c\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165\u3002";
                                            break;
                                        case 3:
                                            if (player.playerData.entries[6].state > 0) {
                                                // enterTicks is reset so the equip screen ignores
                                                // keys for its first ticks; keys are taken only once
                                                // it exceeds 3.
                                                enterTicks = 0;
                                                screenState = 18;
                                                if (equipPage == null) {
                                                    equipPage = createScreen(menuUiNames[14]);
                                                }
                                                currentPage = equipPage;
                                                break;
                                            }
                                            screenState = 14;
                                            subState = 5;
                                            message = "\u529f\u80fd\u672a\u5f00\u542f\uff0c\u65e0\u6cd5\u8fdb\u5165\u3002";
                                            break;
                                        case 4:
                                            if (player.playerData.entries[3].state == 3) {
                                                if (player.playerData.entries[4].state == 3) {
                                                    screenState = 8;
                                                    if (upgradePage == null) {
                                                        upgradePage = createScreen(menuUiNames[17]);
                                                    }
                                                    currentPage = upgradePage;
                                                    break;
                                                }
                                                screenState = 14;
                                                subState = 6;
                                                message = "\u4f60\u8fd8\u6ca1\u6709\u5b8c\u6210\u6751\u957f\u4ea4\u7ed9\u7684\u4efb\u52a1\uff0c\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165\u3002";
                                                break;
                                            }
                                            // Reached only when a task is active and its place is
                                            // this building. Otherwise the quest page opens for
                                            // offeredTask.
                                            if (activeTask != -1 && (activeTask == -1 || player.playerData.entries[activeTask].place == buildingIndex)) {
                                                if (activeTask != -1 && player.playerData.entries[activeTask].place == buildingIndex) {
                                                    if (player.playerData.entries[activeTask].state == 1) {
                                                        subState = 1;
                                                        break;
                                                    }
                                                    if (player.playerData.entries[activeTask].state == 2) {
                                                        subState = 2;
                                                        completeTask(activeTask);
                                                    }
                                                }
                                                break;
                                            }
                                            screenState = 24;
                                            if (questPage == null) {
                                                questPage = createScreen(menuUiNames[6]);
                                            }
                                            currentPage = questPage;
                                            setNodeValue(currentPage, "label81", taskNames[offeredTask], 0);
                                            currentPage.layout();
                                            break;
                                        case 5:
                                            // Building 5 offers a task only while offeredTask is
                                            // set and not yet in state 3. It accepts only when no
                                            // task is active; an active task in state 1 shows
                                            // progress, and one in state 2 completes.
                                            if (offeredTask != -1 && player.playerData.entries[offeredTask].state != 3) {
                                                if (activeTask == -1) {
                                                    screenState = 31;
                                                    if (questPage == null) {
                                                        questPage = createScreen(menuUiNames[6]);
                                                    }
                                                    currentPage = questPage;
                                                    setNodeValue(currentPage, "label81", taskNames[offeredTask], 0);
                                                    currentPage.layout();
                                                    break;
                                                }
                                                if (player.playerData.entries[activeTask].state == 1) {
                                                    subState = 1;
                                                    break;
                                                }
                                                if (player.playerData.entries[activeTask].state == 2) {
                                                    // Completing task 4 while areaUnlocks is 0 is held
                                                    // back at subState 13.
                                                    if (activeTask == 4 && areaUnlocks == 0) {
                                                        subState = 13;
                                                        break;
                                                    }
                                                    subState = 2;
                                                    // Completing a task can unlock more levels only
                                                    // while unlockedLevels is below 21. Task 4 always
                                                    // sets it to 2 and raises quest.tier to at least 10,
                                                    // filling the first 11 counts with 3.
                                                    if (unlockedLevels < 21) {
                                                        if (activeTask == 4) {
                                                            unlockedLevels = 2;
                                                            unlockNoticeTimer = 25;
                                                            if (player.quest.tier < 10) {
                                                                player.quest.tier = 10;
                                                                for (int i = 0; i < 11; i++) {
                                                                    player.quest.counts[i] = 3;
                                                                }
                                                            }
                                                        } else {
                                                            // Other tasks use taskUnlocks. Completion adds one
                                                            // level only when unlockedLevels is exactly one past
                                                            // the row's base count, which is the value accepting
                                                            // the task set. For example, task 17 moves 5 to 6.
                                                            for (int i = 0; i < taskUnlocks.length; i++) {
                                                                if (activeTask == taskUnlocks[i][0] && unlockedLevels == taskUnlocks[i][1] + 1) {
                                                                    unlockedLevels = taskUnlocks[i][1] + 2;
                                                                    unlockNoticeTimer = 25;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    completeTask(activeTask);
                                                }
                                                break;
                                            }
                                            subState = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (currentPage.selection == 1) {
                                    switch (buildingIndex) {
                                        case 4:
                                            if (player.playerData.entries[4].state == 3) {
                                                screenState = 8;
                                                if (upgradePage == null) {
                                                    upgradePage = createScreen(menuUiNames[17]);
                                                }
                                                currentPage = upgradePage;
                                                break;
                                            }
                                            screenState = 14;
                                            subState = 6;
                                            message = "\u4f60\u8fd8\u6ca1\u6709\u5b8c\u6210\u6751\u957f\u4ea4\u7ed9\u7684\u4efb\u52a1\uff0c\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165\u3002";
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The selection is reset on every confirm from subState 0, so the
                                // next visit starts on the first entry.
                                currentPage.selection = 0;
                                return;
                            case 2:
                                subState = 4;
                                return;
                            case 4:
                                if (taskTable[3][rewardIndex][0] == 12) {
                                    message = "\u5b66\u4f1a\u9ad8\u7ea7\u649e\u51fb\u6280\u80fd";
                                    subState = 6;
                                } else if (taskTable[3][rewardIndex][0] == 121) {
                                    returnScreen = screenState;
                                    returnSubState = subState;
                                    currentPage.selection = 0;
                                    currentPage = chargePage;
                                    chargeCursor = 7;
                                    screenState = 4;
                                    subState = 9;
                                } else {
                                    currentPage.selection = 0;
                                    player.mode = 2;
                                    screenState = 0;
                                    currentPage = hudPage;
                                    subState = 0;
                                    isSaving = true;
                                }
                                saveNoticeTimer = 25;
                                try {
                                    player.save();
                                    return;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return;
                                }
                            case 7:
                                currentPage.selection = 0;
                                if (choice == 0) {
                                    // Choice 0 starts level 0. refreshStage and save run in one
                                    // try, so a throw in refreshStage skips the save.
                                    // transitioning is cleared either way.
                                    player.levelIndex = 0;
                                    player.mode = 5;
                                    try {
                                        refreshStage();
                                        player.save();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    player.transitioning = false;
                                } else {
                                    player.mode = 2;
                                    screenState = 0;
                                    currentPage = hudPage;
                                }
                                subState = 0;
                                choice = 0;
                                return;
                            case 8:
                                if (confirming) {
                                    confirmChoice = 0;
                                    // Option 0 with a non-zero chargeTable[0][0] uses the
                                    // alternative confirm (14); every other case uses 11.
                                    if (chargeOption == 0 && chargeTable[0][0] != 0) {
                                        subState = 14;
                                        return;
                                    }
                                    subState = 11;
                                    return;
                                }
                                confirming = true;
                                return;
                            case 9:
                                subState = 0;
                                chargeOption = 0;
                                confirming = false;
                                return;
                            case 10:
                            case 11:
                            case 14:
                                if (KeyInput.wasPressed(65536)) {
                                    if (confirmChoice == 0) {
                                        subState = 12;
                                        return;
                                    }
                                    subState = 8;
                                    return;
                                }
                                break;
                            case 12:
                            case 20:
                                return;
                            case 13:
                                subState = 8;
                                confirming = true;
                                choice = 0;
                                chargeOption = 0;
                                return;
                            case 15:
                                subState = 16;
                                chargeOption = 0;
                                confirming = true;
                                return;
                            case 16:
                                subState = 17;
                                confirmChoice = 0;
                                return;
                            case 17:
                            case 18:
                                if (KeyInput.wasPressed(65536)) {
                                    if (confirmChoice == 0) {
                                        subState = 20;
                                        return;
                                    }
                                    subState = 16;
                                    return;
                                }
                                break;
                            default:
                                player.stage.onKeyAction(0, 2);
                                currentPage.selection = 0;
                                player.mode = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                subState = 0;
                                choice = 0;
                                isSaving = true;
                                return;
                        }
                    }
                }
                break;
            case 15:
                // Back returns to the main menu only when 262176 is not also pressed in the same
                // frame.
                if (!KeyInput.wasPressed(262176) && KeyInput.wasPressed(131072)) {
                    screenState = 5;
                    if (mainMenuPage == null) {
                        mainMenuPage = createScreen(menuUiNames[23]);
                    }
                    currentPage = mainMenuPage;
                    return;
                }
                break;
            case 16:
                if (KeyInput.wasPressed(131072)) {
                    // settingsOrigin records who opened the settings: 0 for the main menu and 1
                    // for the game menu. Back returns there.
                    if (settingsOrigin == 0) {
                        screenState = 5;
                        if (mainMenuPage == null) {
                            mainMenuPage = createScreen(menuUiNames[23]);
                        }
                        currentPage = mainMenuPage;
                        return;
                    }
                    if (settingsOrigin == 1) {
                        currentPage = gameMenuPage;
                        screenState = 11;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(16400)) {
                    command = 4;
                    currentPage.setCommand(command);
                    return;
                }
                if (KeyInput.wasPressed(32832)) {
                    command = 8;
                    currentPage.setCommand(command);
                    return;
                }
                break;
            case 17:
                // The help screen forces mode 3 on every call, whatever set it before.
                player.mode = 3;
                screenState = 17;
                if (KeyInput.wasPressed(4100)) {
                    command = 1;
                    currentPage.setCommand(command);
                    return;
                }
                if (KeyInput.wasPressed(8448)) {
                    command = 2;
                    currentPage.setCommand(command);
                    return;
                }
                if (KeyInput.wasPressed(131072)) {
                    command = 16;
                    currentPage.setCommand(command);
                    return;
                }
                break;
            case 18:
                // The equip screen ignores keys while inputLocked, and until enterTicks exceeds 3.
                if (!inputLocked && enterTicks > 3) {
                    if (KeyInput.wasPressed(16400)) {
                        switch (subState) {
                            case 0:
                                if (skillCursor[1] > 0) {
                                    skillCursor[1]--;
                                    break keys;
                                }
                                break;
                            case 2:
                            case 6:
                            case 8:
                            case 9:
                                choice = 0;
                                break keys;
                            case 5:
                                if (skillCursor[2] > 0) {
                                    skillCursor[2]--;
                                    break keys;
                                }
                                break;
                            case 17:
                            case 18:
                            case 19:
                            case 22:
                                confirmChoice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(32832)) {
                        switch (subState) {
                            case 0:
                                if (skillCursor[1] < 5) {
                                    skillCursor[1]++;
                                    break keys;
                                }
                                break;
                            case 2:
                            case 6:
                            case 8:
                            case 9:
                                choice = 1;
                                break keys;
                            case 5:
                                if (skillCursor[2] < 2) {
                                    skillCursor[2]++;
                                    break keys;
                                }
                                break;
                            case 17:
                            case 18:
                            case 19:
                            case 22:
                                confirmChoice = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(4100)) {
                        switch (subState) {
                            case 0:
                                // The column (skillCursor[0]) toggles between 0 and 1 and resets
                                // the row. Rows run 0..5, and the replace slot (skillCursor[2])
                                // runs 0..2.
                                skillCursor[0]--;
                                if (skillCursor[0] < 0) {
                                    skillCursor[0] = 1;
                                }
                                skillCursor[1] = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(8448)) {
                        switch (subState) {
                            case 0:
                                skillCursor[0]++;
                                if (skillCursor[0] > 1) {
                                    skillCursor[0] = 0;
                                }
                                skillCursor[1] = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(327712)) {
                        switch (subState) {
                            case 0:
                                // Only columns below activeCount can be edited; with one active
                                // pet, column 1 ignores confirm.
                                if (player.stage.activeCount > skillCursor[0]) {
                                    // Task 6 in state 1 requires that the skill under the cursor,
                                    // or one already assigned to this column, equals skillOffset.
                                    // Otherwise the screen shows subState 23 and nothing is
                                    // assigned.
                                    if (activeTask == 6 && player.playerData.entries[activeTask].state == 1
                                            && skillCursor[0] * 6 + skillCursor[1] + skillOffset - skillCursor[0] * skillOffset != skillOffset && petSkills[skillCursor[0]][0] != skillOffset
                                            && petSkills[skillCursor[0]][1] != skillOffset && petSkills[skillCursor[0]][2] != skillOffset) {
                                        subState = 23;
                                        break keys;
                                    }
                                    // Skill id = column * 6 + row + skillOffset - column *
                                    // skillOffset. Column 0 therefore gives row + skillOffset, and
                                    // column 1 gives 6 + row. For example, with skillOffset 12,
                                    // column 0 row 2 is 14 and column 1 row 2 is 8. A skill
                                    // already in any of the three slots goes to subState 4 instead
                                    // of being added twice.
                                    if (petSkills[skillCursor[0]][0] != skillCursor[0] * 6 + skillCursor[1] + skillOffset - skillCursor[0] * skillOffset
                                            && petSkills[skillCursor[0]][1] != skillCursor[0] * 6 + skillCursor[1] + skillOffset - skillCursor[0] * skillOffset
                                            && petSkills[skillCursor[0]][2] != skillCursor[0] * 6 + skillCursor[1] + skillOffset - skillCursor[0] * skillOffset) {
                                        // All three slots filled (none is -1) leads to the replace
                                        // flow (subState 5), where skillCursor[2] picks the slot
                                        // to overwrite. Any free slot leads to the add
                                        // confirmation.
                                        if (petSkills[skillCursor[0]][0] != -1 && petSkills[skillCursor[0]][1] != -1 && petSkills[skillCursor[0]][2] != -1) {
                                            choice = 0;
                                            subState = 5;
                                            break keys;
                                        }
                                        choice = 0;
                                        subState = 2;
                                        break keys;
                                    }
                                    subState = 4;
                                    break keys;
                                }
                                break;
                            case 2:
                                if (choice == 0) {
                                    // Column 1, or skillUnlocked == 1, assigns without cost.
                                    // Otherwise both materials are charged the same amount,
                                    // skillCosts[row][column], and both must be covered before
                                    // anything is taken.
                                    if (skillUnlocked == 1 || skillCursor[0] == 1) {
                                        // The new id goes into the first slot that is -1 only. Its
                                        // pet flag, indexed by the skill id, is set to 1 so the
                                        // actor sees the skill.
                                        for (int i = 0; i < petSkills[skillCursor[0]].length; i++) {
                                            if (petSkills[skillCursor[0]][i] == -1) {
                                                petSkills[skillCursor[0]][i] = skillCursor[0] * 6 + skillCursor[1] + skillOffset - skillCursor[0] * skillOffset;
                                                player.stage.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][i]] = 1;
                                                break;
                                            }
                                        }
                                        subState = 3;
                                    } else if (player.stage.actors[0][0].counts[skillMaterials[0]] >= skillCosts[skillCursor[1]][skillCursor[0]]
                                            && player.stage.actors[0][0].counts[skillMaterials[1]] >= skillCosts[skillCursor[1]][skillCursor[0]]) {
                                        player.stage.actors[0][0].counts[skillMaterials[0]] -= skillCosts[skillCursor[1]][skillCursor[0]];
                                        player.stage.actors[0][0].counts[skillMaterials[1]] -= skillCosts[skillCursor[1]][skillCursor[0]];
                                        removeCompletedItems();
                                        for (int i = 0; i < petSkills[skillCursor[0]].length; i++) {
                                            if (petSkills[skillCursor[0]][i] == -1) {
                                                petSkills[skillCursor[0]][i] = skillCursor[0] * 6 + skillCursor[1] + skillOffset - skillCursor[0] * skillOffset;
                                                player.stage.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][i]] = 1;
                                                break;
                                            }
                                        }
                                        subState = 3;
                                    } else {
                                        subState = 12;
                                    }
                                    refresh();
                                    break keys;
                                }
                                choice = 0;
                                subState = 0;
                                break keys;
                            case 3:
                            case 7:
                                skillCursor[2] = 0;
                                subState = 0;
                                // Leaving a successful assignment in column 0 without
                                // skillUnlocked opens the charge page at cursor 3. returnScreen
                                // keeps this screen so the charge flow can come back to it.
                                if (skillUnlocked == 0 && skillCursor[0] == 0) {
                                    returnScreen = screenState;
                                    returnSubState = subState;
                                    currentPage.selection = 0;
                                    currentPage = chargePage;
                                    chargeCursor = 3;
                                    screenState = 4;
                                    subState = 9;
                                    break keys;
                                }
                                break;
                            case 4:
                            case 10:
                            case 11:
                            case 16:
                            case 23:
                                skillCursor[2] = 0;
                                subState = 0;
                                break keys;
                            case 5:
                                choice = 0;
                                subState = 6;
                                break keys;
                            case 6:
                                if (choice == 0) {
                                    if (skillUnlocked != 1 && skillCursor[0] != 1) {
                                        if (player.stage.actors[0][0].counts[skillMaterials[0]] >= skillCosts[skillCursor[1]][skillCursor[0]]
                                                && player.stage.actors[0][0].counts[skillMaterials[1]] >= skillCosts[skillCursor[1]][skillCursor[0]]) {
                                            player.stage.actors[0][0].counts[skillMaterials[0]] -= skillCosts[skillCursor[1]][skillCursor[0]];
                                            player.stage.actors[0][0].counts[skillMaterials[1]] -= skillCosts[skillCursor[1]][skillCursor[0]];
                                            removeCompletedItems();
                                            // The old skill's flag is cleared before the slot is
                                            // overwritten. Doing it after would clear the new
                                            // skill's flag instead, because the flag index is read
                                            // from the slot.
                                            player.stage.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][skillCursor[2]]] = 0;
                                            petSkills[skillCursor[0]][skillCursor[2]] = skillCursor[0] * 6 + skillCursor[1] + skillOffset - skillCursor[0] * skillOffset;
                                            player.stage.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][skillCursor[2]]] = 1;
                                            subState = 7;
                                        } else {
                                            subState = 13;
                                        }
                                    } else {
                                        player.stage.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][skillCursor[2]]] = 0;
                                        petSkills[skillCursor[0]][skillCursor[2]] = skillCursor[0] * 6 + skillCursor[1] + skillOffset - skillCursor[0] * skillOffset;
                                        player.stage.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][skillCursor[2]]] = 1;
                                        subState = 7;
                                    }
                                    refresh();
                                    break keys;
                                }
                                choice = 0;
                                subState = 5;
                                break keys;
                            case 12:
                            case 13:
                                // Moves 12 to 14 and 13 to 15. The ordering of these sub-states is
                                // relied on, so they must stay 2 apart.
                                subState += 2;
                                choice = 0;
                                break keys;
                            case 14:
                            case 15:
                                confirmChoice = 0;
                                // Moves 14 to 18 and 15 to 19. Those are the confirm dialogs
                                // handled below.
                                subState += 4;
                                chargeOption = 0;
                                break keys;
                            case 17:
                            case 18:
                                if (KeyInput.wasPressed(65536)) {
                                    if (confirmChoice == 0) {
                                        subState = 20;
                                        break keys;
                                    }
                                    subState = 14;
                                    break keys;
                                }
                                break;
                            case 19:
                            case 22:
                                if (KeyInput.wasPressed(65536)) {
                                    if (confirmChoice == 0) {
                                        subState = 21;
                                        break keys;
                                    }
                                    subState = 15;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(131072)) {
                        switch (subState) {
                            case 0:
                                currentPage.selection = 0;
                                player.mode = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                choice = 0;
                                break keys;
                            case 2:
                            case 4:
                            case 5:
                            case 10:
                            case 11:
                            case 16:
                            case 23:
                                choice = 0;
                                skillCursor[2] = 0;
                                subState = 0;
                                break keys;
                            case 3:
                            case 7:
                                skillCursor[2] = 0;
                                choice = 0;
                                subState = 0;
                                if (skillUnlocked == 0 && skillCursor[0] == 0) {
                                    returnScreen = screenState;
                                    returnSubState = subState;
                                    currentPage.selection = 0;
                                    currentPage = chargePage;
                                    chargeCursor = 3;
                                    screenState = 4;
                                    subState = 9;
                                    break keys;
                                }
                                break;
                            case 6:
                                choice = 0;
                                subState = 5;
                                break keys;
                            case 8:
                            case 9:
                            case 14:
                            case 15:
                                subState = 0;
                                choice = 0;
                                break keys;
                            case 12:
                            case 13:
                                subState += 2;
                                choice = 0;
                                break;
                            case 17:
                            case 18:
                                subState = 14;
                                break keys;
                            case 19:
                            case 22:
                                subState = 15;
                                break keys;
                            default:
                                break;
                        }
                        return;
                    }
                }
                break;
            case 20:
                if (KeyInput.wasPressed(16400)) {
                    if (pageCursor > 0) {
                        pageCursor--;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(32832)) {
                    if (pageCursor < pageLast) {
                        pageCursor++;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(131072)) {
                    screenState = 6;
                    currentPage = pauseMenuPage;
                    return;
                }
                break;
            case 21:
                if (KeyInput.wasPressed(131072)) {
                    currentPage.selection = 0;
                    player.mode = 2;
                    screenState = 0;
                    currentPage = hudPage;
                    return;
                }
                if (KeyInput.wasPressed(16400)) {
                    // With every book entry unlocked the cursor wraps at both ends; otherwise it
                    // stops at 0 and at bookCount - 1.
                    if (bookEntries.length == bookCount) {
                        bookCursor--;
                        if (bookCursor < 0) {
                            bookCursor = bookCount - 1;
                            return;
                        }
                        break;
                    }
                    if (bookCursor > 0) {
                        bookCursor--;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(32832)) {
                    if (bookEntries.length == bookCount) {
                        bookCursor++;
                        if (bookCursor >= bookCount) {
                            bookCursor = 0;
                            return;
                        }
                        break;
                    }
                    if (bookCursor < bookCount - 1) {
                        bookCursor++;
                        return;
                    }
                }
                break;
            case 22:
                return;
            case 24:
                if (KeyInput.wasPressed(16400)) {
                    if (subState == 2) {
                        choice = 0;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(32832)) {
                    if (subState == 2) {
                        choice = 1;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(131072)) {
                    if (subState == 0) {
                        currentPage.selection = 0;
                        player.mode = 2;
                        screenState = 0;
                        currentPage = hudPage;
                    }
                    if (subState == 2) {
                        resetSelection();
                    }
                    if (subState == 3) {
                        resetSelection();
                        currentPage.selection = 0;
                        player.mode = 2;
                        screenState = 0;
                        currentPage = hudPage;
                        isSaving = true;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(327712)) {
                    switch (subState) {
                        case 0:
                            subState = 2;
                            choice = 0;
                            break keys;
                        case 2:
                            if (choice == 0) {
                                if (activeTask != -1) {
                                    // Taking a new task drops the previous one back to state 0
                                    // first, so only one entry is in state 1 at a time.
                                    player.playerData.entries[activeTask].state = 0;
                                }
                                activeTask = offeredTask;
                                player.playerData.entries[activeTask].state = 1;
                                // Tasks 0 to 3 each prepare their own HUD panel or stage actor
                                // when accepted; later tasks need no set-up here.
                                switch (activeTask) {
                                    case 0:
                                        player.hud.panels[0].state = 1;
                                        break;
                                    case 1:
                                        player.hud.panels[1].state = 1;
                                        player.stage.actors[48][0].attributes[1] = 0;
                                        break;
                                    case 2:
                                        player.stage.actors[2][0].attributes[1] = 0;
                                        player.stage.actors[2][0].attributes[3] = 1;
                                        player.stage.actors[2][0].visible = false;
                                        break;
                                    case 3:
                                        player.stage.actors[14][0].attributes[1] = 0;
                                        player.stage.actors[14][0].attributes[3] = 1;
                                        player.stage.actors[14][0].visible = false;
                                        break;
                                    default:
                                        break;
                                }
                                subState = 3;
                                // The notice timer is set before saving so the notice shows even
                                // when save throws.
                                saveNoticeTimer = 25;
                                try {
                                    player.save();
                                    break keys;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break keys;
                                }
                            }
                            resetSelection();
                            break keys;
                        case 3:
                            resetSelection();
                            currentPage.selection = 0;
                            player.mode = 2;
                            screenState = 0;
                            currentPage = hudPage;
                            isSaving = true;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 26:
                if (!inputLocked) {
                    if (KeyInput.wasPressed(16400)) {
                        switch (deathState) {
                            case 6:
                            case 8:
                            case 10:
                                confirmChoice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(32832)) {
                        switch (deathState) {
                            case 6:
                            case 8:
                            case 10:
                                confirmChoice = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(4100)) {
                        switch (deathState) {
                            case 1:
                                if (!confirming) {
                                    chargeOption = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(8448)) {
                        switch (deathState) {
                            case 1:
                                if (!confirming) {
                                    chargeOption = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(327712)) {
                        switch (deathState) {
                            case 1:
                                if (confirming) {
                                    // Option 0 with a non-zero chargeTable[5][0] uses confirm 10;
                                    // every other case uses 8.
                                    if (chargeOption == 0 && chargeTable[5][0] != 0) {
                                        deathState = 10;
                                        confirmChoice = 0;
                                        break keys;
                                    }
                                    deathState = 8;
                                    confirmChoice = 0;
                                    break keys;
                                }
                                confirming = true;
                                break keys;
                            case 5:
                                player.mode = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                // Closing the death screen also resets the player's attributes[1]
                                // to 0.
                                player.stage.actors[0][0].attributes[1] = 0;
                                deathState = 0;
                                confirming = false;
                                resetSelection();
                                break keys;
                            case 6:
                            case 8:
                            case 10:
                                if (KeyInput.wasPressed(65536)) {
                                    if (confirmChoice == 0) {
                                        deathState = 9;
                                        break keys;
                                    }
                                    deathState = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.wasPressed(131072)) {
                        switch (deathState) {
                            case 1:
                                // Back only disarms confirming while attributes[44] is below 5.
                                // Otherwise it moves to deathState 7.
                                if (confirming && player.stage.actors[0][0].attributes[44] < 5) {
                                    confirming = false;
                                    return;
                                }
                                deathState = 7;
                                chargeOption = 0;
                                return;
                            case 5:
                                player.mode = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                player.stage.actors[0][0].attributes[1] = 0;
                                deathState = 0;
                                chargeOption = 0;
                                confirming = false;
                                resetSelection();
                                return;
                            case 6:
                            case 8:
                            case 10:
                                deathState = 1;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case 27:
                if (KeyInput.wasPressed(327712)) {
                    // Both keys restart the intro with introTick 0. Confirm chooses shopMode 2 and
                    // back chooses shopMode 0.
                    shopMode = 2;
                    screenState = 12;
                    introTick = 0;
                    return;
                }
                if (KeyInput.wasPressed(131072)) {
                    shopMode = 0;
                    screenState = 12;
                    introTick = 0;
                    return;
                }
                break;
            case 28:
                if (KeyInput.wasRepeated(4100)) {
                    switch (subState) {
                        case 0:
                            if (currentPage.selection > 0) {
                                command = 1;
                                currentPage.setCommand(command);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasRepeated(8448)) {
                    switch (subState) {
                        case 0:
                            // Moving down stops at the last unlocked level on this page, and at
                            // slot 4 since each page holds 5 levels. For example, with 7 levels
                            // unlocked on page 1 the selection stops at 1.
                            if (currentPage.selection < unlockedLevels - levelPageIndex * 5 - 1 && currentPage.selection < 4) {
                                command = 2;
                                currentPage.setCommand(command);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasRepeated(16400)) {
                    switch (subState) {
                        case 0:
                            if (levelPageIndex > 0) {
                                levelPageIndex--;
                                setNodeValue(currentPage, "label25", areaNames[levelPageIndex], 0);
                                // Labels use levelNames from index page * 5 + 1, so levelNames[0]
                                // is never shown. Entries at or beyond unlockedLevels get 7368816
                                // instead of 0 as their value.
                                for (int i = 0; i < 5; i++) {
                                    if (levelPageIndex * 5 + i < unlockedLevels) {
                                        setNodeValue(currentPage, "label2" + i, levelNames[levelPageIndex * 5 + 1 + i], 0);
                                    } else {
                                        setNodeValue(currentPage, "label2" + i, levelNames[levelPageIndex * 5 + 1 + i], 7368816);
                                    }
                                }
                                currentPage.selection = 0;
                                break keys;
                            }
                            break;
                        case 2:
                        case 4:
                        case 6:
                            confirmChoice = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasRepeated(32832)) {
                    switch (subState) {
                        case 0:
                            // Paging right requires a later page holding an unlocked level, and
                            // also areaUnlocks above page + 1. If the area is still locked, the
                            // purchase prompt opens instead of the next page.
                            if (levelPageIndex < (unlockedLevels - 1) / 5) {
                                if (areaUnlocks <= levelPageIndex + 1) {
                                    subState = 1;
                                    confirming = true;
                                    break keys;
                                }
                                levelPageIndex++;
                                for (int i = 0; i < 5; i++) {
                                    if (levelPageIndex * 5 + i < unlockedLevels) {
                                        setNodeValue(currentPage, "label2" + i, levelNames[levelPageIndex * 5 + 1 + i], 0);
                                    } else {
                                        setNodeValue(currentPage, "label2" + i, levelNames[levelPageIndex * 5 + 1 + i], 7368816);
                                    }
                                }
                                setNodeValue(currentPage, "label25", areaNames[levelPageIndex], 0);
                                currentPage.selection = 0;
                                break keys;
                            }
                            break;
                        case 2:
                        case 4:
                        case 6:
                            confirmChoice = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Keys 262176 and 65536 both confirm. Only when neither is pressed is back
                // checked.
                if (!KeyInput.wasPressed(262176) && !KeyInput.wasPressed(65536)) {
                    if (KeyInput.wasPressed(131072)) {
                        switch (subState) {
                            case 0:
                                currentPage.selection = 0;
                                choice = 0;
                                subState = 0;
                                levelPageIndex = 0;
                                player.mode = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                levelPage = null;
                                break keys;
                            case 1:
                                subState = 0;
                                choice = 0;
                                chargeOption = 0;
                                break keys;
                            case 2:
                            case 4:
                            case 6:
                                subState = 1;
                                break;
                            case 3:
                                subState = 0;
                                choice = 0;
                                chargeOption = 0;
                                confirming = false;
                                break keys;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
                switch (subState) {
                    case 0:
                        // The first level, with no area unlocked, counts[9] equal to 1 and task 4
                        // active, asks for the purchase before starting.
                        if (levelPageIndex * 5 + currentPage.selection + 1 == 1 && areaUnlocks == 0 && player.stage.actors[0][0].counts[9] == 1 && activeTask == 4) {
                            subState = 1;
                            confirming = true;
                            break keys;
                        }
                        // Level index = page * 5 + selection + 1. For example, page 1 selection 2
                        // starts level 8.
                        player.levelIndex = levelPageIndex * 5 + currentPage.selection + 1;
                        player.mode = 5;
                        // A throw in refreshStage also skips the save. The page index and
                        // sub-state are reset either way, so the next visit starts on page 0.
                        try {
                            refreshStage();
                            player.save();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        subState = 0;
                        choice = 0;
                        levelPageIndex = 0;
                        player.transitioning = false;
                        break keys;
                    case 1:
                        if (confirming) {
                            // Option 0 with a non-zero chargeTable[0][0] takes confirm 6; every
                            // other case takes 2.
                            if (chargeOption == 0 && chargeTable[0][0] != 0) {
                                subState = 6;
                                break keys;
                            }
                            subState = 2;
                            break keys;
                        }
                        confirming = true;
                        break keys;
                    case 2:
                    case 4:
                    case 6:
                        if (KeyInput.wasPressed(65536)) {
                            if (confirmChoice == 0) {
                                subState = 5;
                                break keys;
                            }
                            subState = 1;
                        }
                        break;
                    case 3:
                        subState = 0;
                        choice = 0;
                        chargeOption = 0;
                        confirming = false;
                        break keys;
                    default:
                        break;
                }
                return;
            case 29:
                return;
            case 30:
                if (KeyInput.wasPressed(131072)) {
                    if (subState == 0) {
                        currentPage.selection = 0;
                        player.mode = 2;
                        screenState = 0;
                        currentPage = hudPage;
                        return;
                    }
                    // Back from sub-states 1, 4 and 5 returns to the entry page once resultDelay
                    // is 0. Back from a win or loss result collects it like confirm does.
                    if (subState != 1 && subState != 4 && subState != 5) {
                        if (subState == 2) {
                            if (resultDelay == 0) {
                                subState = 1;
                                pickCount = 0;
                                // Collecting a win grants prizeTable[row][2] of the prize item,
                                // doubled when the current pet is active with flags[2] set.
                                // pressKey runs first only for an item not yet owned. The cards
                                // are reshuffled and the task flags cleared for the next round.
                                if (player.stage.actors[0][0].counts[lotteryState[0][0]] <= 0) {
                                    pressKey(lotteryState[0][0]);
                                }
                                if (player.stage.activeCount > 0 && player.stage.actors[25 + player.stage.phase][0].attributes[5] > 0
                                        && player.stage.actors[25 + player.stage.phase][0].flags[2] == 1) {
                                    player.stage.actors[0][0].counts[lotteryState[0][0]] += prizeTable[lotteryState[0][1]][2] << 1;
                                } else {
                                    player.stage.actors[0][0].counts[lotteryState[0][0]] += prizeTable[lotteryState[0][1]][2];
                                }
                                shuffleCards();
                                setAllTaskFlags(0);
                                return;
                            }
                            break;
                        }
                        if (subState == 3 && resultDelay == 0) {
                            subState = 1;
                            pickCount = 0;
                            setAllTaskFlags(0);
                            return;
                        }
                        break;
                    }
                    if (resultDelay == 0) {
                        subState = 0;
                        setAllTaskFlags(0);
                        if (lotteryEntryPage == null) {
                            lotteryEntryPage = createScreen(menuUiNames[19]);
                        }
                        currentPage = lotteryEntryPage;
                        pickCount = 0;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(262176)) {
                    switch (subState) {
                        case 0:
                            // A round costs lotteryCost from counts[37]. The cost is taken only
                            // after the balance covers it; a short balance shows subState 5.
                            if (player.stage.actors[0][0].counts[37] >= lotteryCost) {
                                if (lotteryPage == null) {
                                    lotteryPage = createScreen(menuUiNames[20]);
                                }
                                currentPage = lotteryPage;
                                subState = 1;
                                lotteryCursor = 1;
                                lotteryTimer = lotteryDuration;
                                setAllTaskFlags(0);
                                pickCount = 0;
                                player.stage.actors[0][0].counts[37] -= lotteryCost;
                                break keys;
                            }
                            subState = 5;
                            break keys;
                        case 1:
                            // Up to three cards per round, each opened only once. Picked values
                            // are stored in lotteryState[1] in pick order.
                            if (pickCount < 3 && cardOpened[lotteryCursor] == 0) {
                                cardOpened[lotteryCursor] = 1;
                                lotteryState[1][pickCount] = cardValues[lotteryCursor];
                                pickCount++;
                                if (pickCount == 3) {
                                    // three matching cards equal to the prize card win it
                                    if (lotteryState[1][0] == lotteryState[1][1] && lotteryState[1][2] == lotteryState[1][0] && lotteryState[1][0] == lotteryState[0][0]) {
                                        subState = 2;
                                        // resultDelay holds the result; the result sub-states
                                        // ignore confirm and back until it reaches 0.
                                        resultDelay = 10;
                                        // For a task whose code is in 500..599, any win sets
                                        // unlocks[4] once. A losing round sets it only for code
                                        // 500 exactly.
                                        if (activeTask != -1 && player.playerData.unlocks[4] == 0 && taskTable[2][activeTask][0] >= 500
                                                && taskTable[2][activeTask][0] < 600) {
                                            player.playerData.unlocks[4] = 1;
                                            break keys;
                                        }
                                        break;
                                    }
                                    subState = 3;
                                    resultDelay = 10;
                                    if (activeTask != -1 && player.playerData.unlocks[4] == 0 && taskTable[2][activeTask][0] == 500) {
                                        player.playerData.unlocks[4] = 1;
                                        break keys;
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (resultDelay == 0) {
                                subState = 1;
                                pickCount = 0;
                                if (player.stage.actors[0][0].counts[lotteryState[0][0]] <= 0) {
                                    pressKey(lotteryState[0][0]);
                                }
                                if (player.stage.activeCount > 0 && player.stage.actors[25 + player.stage.phase][0].attributes[5] > 0
                                        && player.stage.actors[25 + player.stage.phase][0].flags[2] == 1) {
                                    player.stage.actors[0][0].counts[lotteryState[0][0]] += prizeTable[lotteryState[0][1]][2] << 1;
                                } else {
                                    player.stage.actors[0][0].counts[lotteryState[0][0]] += prizeTable[lotteryState[0][1]][2];
                                }
                                shuffleCards();
                                setAllTaskFlags(0);
                                break keys;
                            }
                            break;
                        case 3:
                            if (resultDelay == 0) {
                                subState = 1;
                                pickCount = 0;
                                setAllTaskFlags(0);
                                break keys;
                            }
                            break;
                        case 4:
                        case 5:
                            if (resultDelay == 0) {
                                subState = 0;
                                if (lotteryEntryPage == null) {
                                    lotteryEntryPage = createScreen(menuUiNames[19]);
                                }
                                currentPage = lotteryEntryPage;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(4100)) {
                    // The cards form a 3 by 3 grid with indices 0..8. Up and down move by 3 within
                    // bounds, and left and right move by 1 across rows.
                    if (subState == 1 && lotteryCursor > 2) {
                        lotteryCursor -= 3;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(8448)) {
                    if (subState == 1 && lotteryCursor < 6) {
                        lotteryCursor += 3;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(16400)) {
                    if (subState == 1 && lotteryCursor > 0) {
                        lotteryCursor--;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(32832) && subState == 1 && lotteryCursor < 8) {
                    lotteryCursor++;
                    return;
                }
                break;
            case 31:
                if (KeyInput.wasPressed(16400)) {
                    if (subState == 2) {
                        choice = 0;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(32832)) {
                    if (subState == 2) {
                        choice = 1;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(131072)) {
                    if (subState == 0) {
                        currentPage.selection = 0;
                        player.mode = 2;
                        screenState = 0;
                        currentPage = hudPage;
                        return;
                    }
                    if (subState == 2) {
                        resetSelection();
                        return;
                    }
                    if (subState == 3) {
                        resetSelection();
                        currentPage.selection = 0;
                        player.mode = 2;
                        screenState = 0;
                        currentPage = hudPage;
                        isSaving = true;
                        return;
                    }
                    break;
                }
                if (KeyInput.wasPressed(327712)) {
                    if (subState == 0) {
                        if (activeTask == -1) {
                            subState = 2;
                            choice = 0;
                            return;
                        }
                        break;
                    }
                    if (subState == 2) {
                        if (choice == 0) {
                            activeTask = offeredTask;
                            player.playerData.entries[activeTask].state = 1;
                            // Accepting a task listed in taskUnlocks unlocks one level only when
                            // unlockedLevels equals the row's base count. For example, task 17 at
                            // 4 gives 5, and completion later gives 6. At any other count nothing
                            // changes.
                            for (int i = 0; i < taskUnlocks.length; i++) {
                                if (activeTask == taskUnlocks[i][0] && unlockedLevels == taskUnlocks[i][1]) {
                                    unlockedLevels = taskUnlocks[i][1] + 1;
                                    unlockNoticeTimer = 25;
                                }
                            }
                            subState = 3;
                            saveNoticeTimer = 25;
                            try {
                                player.save();
                                return;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return;
                            }
                        }
                        resetSelection();
                        return;
                    }
                    if (subState == 3) {
                        resetSelection();
                        currentPage.selection = 0;
                        player.mode = 2;
                        screenState = 0;
                        currentPage = hudPage;
                        isSaving = true;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the two status icons above the player while its action is 26 or 27.
     */
    public final void drawStatusIcons() {
        // Icons are drawn only while the player's attributes[1] is 26 or 27 and attributes[5] is
        // above 4. At 4 or below nothing is drawn, even during those actions.
        if ((player.stage.actors[0][0].attributes[1] == 26 || player.stage.actors[0][0].attributes[1] == 27) && player.stage.actors[0][0].attributes[5] > 4) {
            // Anchor x = attributes[8] + 35 - attributes[2] * 45, shifted into screen space by the
            // viewport. For example, x 300 with attributes[2] 1 and viewport.x 100 gives 300 + 35
            // - 45 - 100 = 190. With attributes[2] 0 the same actor gives 235.
            markX = actorValue(0, 0, 8) + 35 - actorValue(0, 0, 2) * 45 - viewport.x;
            markY = actorValue(0, 0, 9) - viewport.y;
            if (markX < 0) {
                markX = 0;
            }
            // The right clamp does not set markX to the edge. It pulls it 10 pixels inside, so a
            // value just past width lands at width - 10.
            if (markX > viewport.width) {
                markX = viewport.width - 10;
            }
            player.drawImage(player.hud.icons[6], markX, markY - 52, 0, 0, 0);
            // The second icon rises by half of attributes[5] from the anchor. With attributes[5]
            // 20 it is drawn 14 pixels above markY, and 4 pixels left of the first icon.
            player.drawImage(player.hud.icons[5], markX - 4, markY - actorValue(0, 0, 5) / 2 - 4, 0, 0, 0);
        }
    }
}
