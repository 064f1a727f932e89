import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * state selects the logic update runs for the current screen, and subState selects the step within
 * it. A single paymentState tracks one purchase at a time.
 */
public final class DialogScreen implements Releasable {
    private Controller host = null;
    boolean shown;
    int offsetX;
    int offsetY;
    boolean ready;
    byte mode;
    private int dialogLineCount;
    Engine engine;
    private Camera camera;
    private Hud hud;
    Image[] images;
    BaseItem startScreen;
    BaseItem menuScreen;
    BaseItem helpScreen;
    BaseItem aboutScreen;
    BaseItem settingsScreen;
    BaseItem gameScreen;
    BaseItem shopScreen;
    BaseItem bagScreen;
    private BaseItem mapScreen;
    private BaseItem skillScreen;
    private BaseItem statusScreen;
    BaseItem questScreen;
    BaseItem endingScreen;
    private BaseItem tipScreen;
    BaseItem promptScreen;
    private BaseItem saveScreen;
    BaseItem currentScreen;
    private Animation animation;
    int state;
    Image[] loadingImages;
    private Image logoImage;
    private int loadingTimer;
    private int loadingWidth;
    private int[] cellSizes = {33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
    boolean dirty;
    int[] itemIds;
    int page = 1;
    String[] itemNames;
    private String[] itemDescriptions;
    int blinkFrame;
    int blinkTimer;
    /**
     * Rows are 27 px apart starting at 21, and the two columns below keep the same 27 px step.
     */
    private int[] rowPositions = {21, 48, 75, 102, 129};
    private int[] columnPositions = {62, 89};
    int selectedItem;
    private int priceFactor;
    /**
     * Price multiplier indexed by item id; a 0 makes that item's price 0.
     */
    private int[] itemMultipliers = {1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] markerOffsets = {88, 110, 89, 87, 86};
    int currentMission;
    String[] missionNames;
    private String[] missionDescriptions;
    int[][][] frameData;
    private String[][] dialogLines;
    private int[][] dialogLayout;
    private Image[] dialogImages;
    private int dialogLine;
    int dialogIndex;
    /**
     * 2 means no dialog is open. State 3 opens a dialog only from this value, and closing returns
     * it here.
     */
    int dialogMode = 2;
    private boolean nextLineRequested = false;
    private int closeTimer;
    private int closeOffset;
    private boolean closing = false;
    /**
     * Wrap widths; update uses index 2.
     */
    private int[] dialogWidths = {20, 70, 100};
    private int priceIndex;
    /**
     * Unit prices indexed by priceIndex. State 7 multiplies by quantity, so 200 * 3 = 600.
     */
    private int[] prices = {30, 50, 30, 200, 200, 200, 300, 200, 200, 200};
    private int totalPrice;
    private int step = 1;
    private Image[] npcImages;
    private int npcFrame;
    int[][] levelTable = {{4, 0}, {17, 4}, {24, 9}, {35, 14}, {44, 19}, {60, 24}};
    private int loadProgress;
    private int[][][] introFrames;
    private int introTimer;
    private int introFrame;
    private int introSequence;
    private int introStage;
    private int introBlink;
    private int introFlag;
    byte restoreMode;
    private String[] loadingTexts;
    int restoredValue = 0;
    private int loadingFrame;
    private int menuChoice;
    private Image[] skillImages;
    /**
     * Skill ids per row; -1 marks an empty slot.
     */
    int[][] equippedSkills;
    /**
     * [0] selects the row, which maps to actor 25 + row; [1] is the column and [2] is the slot to
     * replace.
     */
    private int[] skillCursor;
    int subState;
    private int quantity;
    private int exitStep;
    int exitDelay;
    String[] guideTexts;
    boolean busy;
    private int countdown;
    private int countdownMax;
    private int[] cellStates;
    private int cooldown;
    private Random random;
    short rewardValue;
    short upgradeLevel;
    short purchaseFlag;
    int reviveState;
    /**
     * 0 is idle and 1 is requested; 2 and 3 are the two outcomes.
     */
    private short paymentState;
    /**
     * [p][0] counts type 0 payments for product p, and [p][1] is the count at which the full
     * reward is given.
     */
    short[][] purchaseCounts;
    int productIndex;
    private int paymentType;
    int savedState;
    int savedSubState;
    private int promptDelay;
    private int scrollX;
    private int scrollMin;
    private int waveTimer;
    private int waveInterval;
    private int sparkleFrame;
    private int waveFrame;

    // Per-frame update of the current screen state.
    public final void update(GameLevel level) {
        blinkTimer++;
        // blinkFrame alternates between 0 and 1, changing every second update.
        if (blinkTimer > 1) {
            blinkFrame++;
            blinkTimer = 0;
            blinkFrame %= 2;
        }
        switch (state) {
            case -2:
                loadingTimer++;
                // After 20 updates the bar grows 15 px per update, up to the width of
                // loadingImages[2]. On the 41st update loading moves on to state -1.
                if (loadingTimer > 20) {
                    loadingWidth += 15;
                    if (loadingWidth > loadingImages[2].getWidth()) {
                        loadingWidth = loadingImages[2].getWidth();
                    }
                }
                if (loadingTimer > 40) {
                    state = -1;
                    loadingTimer = 0;
                }
                break;
            case -1:
                // Resources are loaded in steps while the progress value advances.
                loadProgress += 5;
                switch (loadProgress) {
                    case 20:
                        // Each group loads only while its array is null, so re-entering this state
                        // keeps what is already loaded. A file that fails to load leaves a null
                        // entry, and loading continues.
                        if (dialogImages == null) {
                            dialogImages = new Image[15];
                            for (int i = 0; i < dialogImages.length; i++) {
                                try {
                                    dialogImages[i] = Image.createImage(new StringBuffer().append("/Dioimage/").append(i)
                                            .append(".png").toString());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (npcImages == null) {
                            npcImages = new Image[22];
                            for (int i = 0; i < npcImages.length; i++) {
                                try {
                                    npcImages[i] = Image.createImage(new StringBuffer().append("/npcimage/").append(i)
                                            .append(".png").toString());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (skillImages == null) {
                            skillImages = new Image[12];
                            for (int i = 0; i < skillImages.length; i++) {
                                try {
                                    skillImages[i] = Image.createImage(new StringBuffer().append("/cwjineng/").append(i)
                                            .append(".png").toString());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case 35:
                        loadImages();
                        break;
                    case 60:
                        loadSprites();
                        break;
                    case 85:
                        if (itemNames == null) {
                            // The constructed reader is not kept; only the result of the static
                            // read of the same path is stored.
                            new TextReader(getClass().getResourceAsStream("/read/daojuname.txt"));
                            itemNames = TextReader.readLines("/read/daojuname.txt");
                        }
                        if (itemDescriptions == null) {
                            new TextReader(getClass().getResourceAsStream("/read/daojustu.txt"));
                            itemDescriptions = TextReader.readLines("/read/daojustu.txt");
                        }
                        if (missionNames == null) {
                            new TextReader(getClass().getResourceAsStream("/read/missionname.txt"));
                            missionNames = TextReader.readLines("/read/missionname.txt");
                        }
                        if (missionDescriptions == null) {
                            new TextReader(getClass().getResourceAsStream("/read/missionstu.txt"));
                            missionDescriptions = TextReader.readLines("/read/missionstu.txt");
                        }
                        if (dialogLines == null) {
                            new TextReader(getClass().getResourceAsStream("/read/diostr.txt"));
                            dialogLines = TextReader.readTable("/read/diostr.txt");
                        }
                        if (loadingTexts == null) {
                            new TextReader(getClass().getResourceAsStream("/read/loadstr.txt"));
                            loadingTexts = TextReader.readLines("/read/loadstr.txt");
                        }
                        if (guideTexts == null) {
                            new TextReader(getClass().getResourceAsStream("/read/gtstr.txt"));
                            guideTexts = TextReader.readLines("/read/gtstr.txt");
                        }
                        break;
                    case 95:
                        if (this.bagScreen == null) {
                            this.bagScreen = createScreen(screenNames[10]);
                        }
                        if (gameScreen == null) {
                            gameScreen = createScreen(screenNames[8]);
                        }
                        if (tipScreen == null) {
                            tipScreen = createScreen(screenNames[25]);
                        }
                        if (promptScreen == null) {
                            promptScreen = createScreen(screenNames[26]);
                        }
                        break;
                    case 105:
                        // Only the first-run branch resets loadProgress to 0. The other path
                        // leaves it at 105, where no case matches again.
                        if (this.engine.firstRun) {
                            state = 12;
                            loadProgress = 0;
                            break;
                        }
                        state = 27;
                        break;
                    default:
                        break;
                }
                System.gc();
                break;
            case 1:
                // A currentMission of -1 means none. A mission in state 1 gets completeMission on
                // the next update.
                if (currentMission != -1 && this.engine.missionBook.missions[currentMission].state == 1) {
                    completeMission(currentMission);
                }
                break;
            case 2:
                if (subState == 4) {
                    // itemIds[selectedItem] must index itemMultipliers. An entry of 0 makes the
                    // total price 0.
                    totalPrice = priceFactor * itemMultipliers[this.itemIds[selectedItem]];
                }
                updateList();
                // One tint update runs per 20 points of attributes[7]: 160 gives 8 slots and 200
                // gives 10.
                for (int i = 0; i < this.engine.level.actors[0][0].attributes[7] / 20; i++) {
                    updateSlotTint(level, i);
                }
                break;
            case 3:
                // dialogMode 2 means no dialog is open. showDialog runs once when this state first
                // sees it, and mode 1 then blocks repeats.
                if (state == 3 && dialogMode == 2) {
                    dialogMode = 1;
                    showDialog();
                }
                // A requested line advance is applied once and then cleared.
                if (nextLineRequested) {
                    dialogLine++;
                    nextLineRequested = false;
                }
                scrollDialog(2);
                // Closing moves closeOffset by 3 per update. On the fifth update (offset 15)
                // everything resets and control returns to gameScreen.
                if (closing) {
                    closeOffset += 3;
                    if (++closeTimer > 4) {
                        closeOffset = 0;
                        dialogMode = 2;
                        closeTimer = 0;
                        closing = false;
                        state = 0;
                        currentScreen = gameScreen;
                    }
                }
                // dialogLine must stay below the length of dialogLines[dialogIndex], which is
                // indexed here every update. Lines wrap at width dialogWidths[2], which is 100.
                dialogLineCount = lineCount(dialogLines[dialogIndex][dialogLine], dialogWidths[2]);
                break;
            case 4:
                // A payment is requested only from paymentState 0. Setting 1 before startPayment
                // keeps it from being requested again on the next update. States 2 and 3 are the
                // two outcomes, and each handler returns the state to 0.
                if ((subState == 3 || subState == 13) && paymentState == 0) {
                    paymentState = 1;
                    startPayment();
                }
                if (paymentState == 2) {
                    if (subState == 3) {
                        subState = 5;
                    } else if (subState == 13) {
                        subState = 11;
                    }
                    paymentState = 0;
                    break;
                }
                if (paymentState == 3) {
                    paymentState = 0;
                    switch (subState) {
                        case 3:
                            switch (productIndex) {
                                case 0:
                                case 1:
                                case 2:
                                case 4:
                                    switch (paymentType) {
                                        case 0:
                                            // Type 0 payments are counted in purchaseCounts[p][0]
                                            // against the limit in [p][1]. The reward is granted
                                            // only when the count reaches the limit, and the count
                                            // is clamped there; below the limit subState 6 is
                                            // shown instead.
                                            purchaseCounts[productIndex][0]++;
                                            if (purchaseCounts[productIndex][0] >= purchaseCounts[productIndex][1]) {
                                                purchaseCounts[productIndex][0] = purchaseCounts[productIndex][1];
                                                subState = 4;
                                                switch (productIndex) {
                                                    case 0:
                                                        upgradeLevel = 5;
                                                        break;
                                                    case 1:
                                                        this.engine.level.actors[0][0].attributes[41] = 10;
                                                        break;
                                                    case 2:
                                                        this.engine.level.actors[0][0].attributes[44] = 5;
                                                        // attributes[7] is attributes[44] * 20 + 60, plus 40
                                                        // while the actor at row 25 + activePet has
                                                        // attributes[5] above 0 and cache[5] set. With
                                                        // attributes[44] at 5 that gives 160, or 200 with
                                                        // the bonus, and attributes[3] is then set to the
                                                        // same value.
                                                        this.engine.level.actors[0][0].attributes[7] = this.engine.level.actors[0][0].attributes[44]
                                                                * 20 + 60;
                                                        if (this.engine.level.petCount > 0
                                                                && this.engine.level.actors[25 + this.engine.level.activePet][0].attributes[5] > 0
                                                                && this.engine.level.actors[25 + this.engine.level.activePet][0].cache[5] == 1) {
                                                            this.engine.level.actors[0][0].attributes[7] += 40;
                                                        }
                                                        this.engine.level.actors[0][0].attributes[3] = this.engine.level.actors[0][0].attributes[7];
                                                        break;
                                                    case 4:
                                                        // 4000 - paymentType * 3000 gives 4000 for type 0
                                                        // and 1000 for type 1. In this branch paymentType is
                                                        // 0, so this adds 4000.
                                                        this.engine.level.actors[0][0].values[37] += 4000 - paymentType * 3000;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            }
                                            subState = 6;
                                            break;
                                        case 1:
                                            // Type 1 payments give a one-step reward at once and
                                            // leave the count untouched.
                                            switch (productIndex) {
                                                case 0:
                                                    upgradeLevel++;
                                                    break;
                                                case 1:
                                                    this.engine.level.actors[0][0].attributes[41]++;
                                                    break;
                                                case 2:
                                                    this.engine.level.actors[0][0].attributes[44]++;
                                                    this.engine.level.actors[0][0].attributes[7] = this.engine.level.actors[0][0].attributes[44] * 20
                                                            + 60;
                                                    if (this.engine.level.petCount > 0
                                                            && this.engine.level.actors[25 + this.engine.level.activePet][0].attributes[5] > 0
                                                            && this.engine.level.actors[25 + this.engine.level.activePet][0].cache[5] == 1) {
                                                        this.engine.level.actors[0][0].attributes[7] += 40;
                                                    }
                                                    this.engine.level.actors[0][0].attributes[3] = this.engine.level.actors[0][0].attributes[7];
                                                    break;
                                                case 4:
                                                    // Here paymentType is 1, so this adds 1000.
                                                    this.engine.level.actors[0][0].values[37] += 4000 - paymentType * 3000;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            subState = 4;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    purchaseFlag = 1;
                                    purchaseCounts[productIndex][0]++;
                                    subState = 4;
                                    if (this.engine.level.actors[0][0].values[38] <= 0) {
                                        unlockSkill(38);
                                    }
                                    if (this.engine.level.actors[0][0].values[39] <= 0) {
                                        unlockSkill(39);
                                    }
                                    if (this.engine.level.actors[0][0].values[40] <= 0) {
                                        unlockSkill(40);
                                    }
                                    if (this.engine.level.actors[0][0].values[41] <= 0) {
                                        unlockSkill(41);
                                    }
                                    // unlockSkill runs for each of 38..41 only while its value is
                                    // still 0 or below. These values are set to 1 only after the
                                    // checks, so moving the assignments above the checks would
                                    // skip every unlock.
                                    this.engine.level.actors[0][0].values[38] = 1;
                                    this.engine.level.actors[0][0].values[39] = 1;
                                    this.engine.level.actors[0][0].values[40] = 1;
                                    this.engine.level.actors[0][0].values[41] = 1;
                                    break;
                                case 6:
                                    page = 1;
                                    subState = 12;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 13:
                            switch (productIndex) {
                                case 3:
                                    purchaseFlag = 1;
                                    purchaseCounts[productIndex][0]++;
                                    subState = 12;
                                    break;
                                case 6:
                                    page = 1;
                                    subState = 12;
                                    break;
                                case 7:
                                    // Product 7 sets petCount to 2 and activePet to 1, then grants
                                    // skills 42..45.
                                    this.engine.level.petCount = 2;
                                    this.engine.level.activePet = 1;
                                    subState = 12;
                                    if (this.engine.level.actors[0][0].values[42] <= 0) {
                                        unlockSkill(42);
                                    }
                                    if (this.engine.level.actors[0][0].values[43] <= 0) {
                                        unlockSkill(43);
                                    }
                                    if (this.engine.level.actors[0][0].values[44] <= 0) {
                                        unlockSkill(44);
                                    }
                                    if (this.engine.level.actors[0][0].values[45] <= 0) {
                                        unlockSkill(45);
                                    }
                                    // Same order as for 38..41: the checks above must run before
                                    // these values are set to 1.
                                    this.engine.level.actors[0][0].values[42] = 1;
                                    this.engine.level.actors[0][0].values[43] = 1;
                                    this.engine.level.actors[0][0].values[44] = 1;
                                    this.engine.level.actors[0][0].values[45] = 1;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    saveProgress();
                }
                break;
            case 5:
                updateEnding();
                break;
            case 7:
                totalPrice = prices[priceIndex] * quantity;
                if (subState == 14 && paymentState == 0) {
                    paymentState = 1;
                    productIndex = 4;
                    startPayment();
                }
                if (paymentState == 2) {
                    subState = 12;
                    paymentState = 0;
                    break;
                }
                if (paymentState == 3) {
                    paymentState = 0;
                    if (paymentType == 0) {
                        purchaseCounts[4][0]++;
                        if (purchaseCounts[4][0] < purchaseCounts[4][1]) {
                            subState = 15;
                        } else {
                            // Type 0 adds 4000 only once the count reaches its limit; type 1 below
                            // adds 1000 for each payment.
                            this.engine.level.actors[0][0].values[37] += 4000 - paymentType * 3000;
                            subState = 11;
                        }
                    } else {
                        this.engine.level.actors[0][0].values[37] += 4000 - paymentType * 3000;
                        subState = 11;
                    }
                    saveProgress();
                }
                break;
            case 8:
                for (int i = 0; i < this.engine.level.actors[0][0].attributes[7] / 20; i++) {
                    updateSlotTint(level, i);
                }
                if (subState == 12 && paymentState == 0) {
                    paymentState = 1;
                    // menuChoice 0 maps to product 1 and menuChoice 1 to product 2, matching
                    // purchaseCounts[1] and [2] below.
                    productIndex = menuChoice + 1;
                    startPayment();
                }
                if (paymentState == 2) {
                    paymentState = 0;
                    subState = 10;
                    break;
                }
                if (paymentState == 3) {
                    paymentState = 0;
                    switch (menuChoice) {
                        case 0:
                            if (paymentType == 0) {
                                purchaseCounts[1][0]++;
                                if (purchaseCounts[1][0] < purchaseCounts[1][1]) {
                                    subState = 13;
                                    break;
                                }
                                subState = 9;
                                this.engine.level.actors[0][0].attributes[41] = 10;
                                break;
                            }
                            if (paymentType == 1) {
                                subState = 9;
                                this.engine.level.actors[0][0].attributes[41]++;
                            }
                            break;
                        case 1:
                            if (paymentType == 0) {
                                purchaseCounts[2][0]++;
                                subState = 9;
                                this.engine.level.actors[0][0].attributes[44] = 5;
                            } else if (paymentType == 1) {
                                subState = 9;
                                this.engine.level.actors[0][0].attributes[44]++;
                            }
                            this.engine.level.actors[0][0].attributes[7] = this.engine.level.actors[0][0].attributes[44] * 20 + 60;
                            if (this.engine.level.petCount > 0 && this.engine.level.actors[25 + this.engine.level.activePet][0].attributes[5] > 0
                                    && this.engine.level.actors[25 + this.engine.level.activePet][0].cache[5] == 1) {
                                this.engine.level.actors[0][0].attributes[7] += 40;
                            }
                            this.engine.level.actors[0][0].attributes[3] = this.engine.level.actors[0][0].attributes[7];
                            break;
                        default:
                            break;
                    }
                    saveProgress();
                }
                break;
            case 9:
                // promptDelay counts up to 4, and the prompt opens only on the update where it
                // equals 3. It opens at most once until promptDelay is set below 3 again, and
                // setting 4 when the condition fails keeps it from opening later.
                if (promptDelay < 4) {
                    promptDelay++;
                }
                if (this.engine.missionBook.missions[30].state == 3 && this.engine.level.petCount < 2) {
                    if (promptDelay == 3) {
                        // The current state and subState are saved so the prompt can return to
                        // this screen.
                        savedState = state;
                        savedSubState = subState;
                        currentScreen.frame = 0;
                        currentScreen = promptScreen;
                        productIndex = 7;
                        state = 4;
                        subState = 9;
                    }
                    break;
                }
                promptDelay = 4;
                break;
            case 10:
                updateList();
                break;
            case 12:
                // Stage 8 stops the intro timing; the ending update below still runs.
                if (introStage != 8) {
                    introTimer++;
                    // introFrames[sequence][frame][0] is the number of updates that frame stays
                    // shown.
                    if (introTimer >= introFrames[introSequence][introFrame][0]) {
                        introFrame++;
                        introTimer = 0;
                        if (introFrame >= introFrames[introSequence].length) {
                            // Stages 0 and 1 both play sequence 1, so it plays twice. Nothing in
                            // this switch moves stage 4 on; it keeps replaying sequence 3, and
                            // only stage 5 leads to the ending screen.
                            switch (introStage) {
                                case 0:
                                    introStage = 1;
                                    introSequence = 1;
                                    break;
                                case 1:
                                    introStage = 2;
                                    introSequence = 1;
                                    break;
                                case 2:
                                    introStage = 3;
                                    introSequence = 2;
                                    break;
                                case 3:
                                    introSequence = 3;
                                    introStage = 4;
                                    break;
                                case 5:
                                    introSequence = 4;
                                    state = 5;
                                    if (endingScreen == null) {
                                        endingScreen = createScreen(screenNames[23]);
                                    }
                                    currentScreen = endingScreen;
                                    currentScreen.update();
                                    if (engine.gameMode == 1) {
                                        introFlag = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            introTimer = 0;
                            introFrame = 0;
                            // This keeps the sequence index inside introFrames when a stage points
                            // past the last sequence.
                            if (introSequence >= introFrames.length) {
                                introSequence = introFrames.length - 1;
                                introTimer = 0;
                            }
                        }
                    }
                }
                if (introStage == 4) {
                    introBlink++;
                    if (introBlink > 4) {
                        introBlink = 0;
                    }
                }
                updateEnding();
                break;
            case 13: {
                // Level loading, one step per frame.
                Engine engine = this.engine;
                // One loading step runs per update, with engine.loadStep going from 0 to 59. Only
                // the listed steps do work; the others just advance the counter.
                switch (engine.loadStep) {
                    case 0:
                        // With restoreMode 1, restoredValue is taken from savedData[299] here, and
                        // step 6 forces level 0.
                        if (engine.screen.restoreMode == 1) {
                            engine.screen.restoredValue = engine.savedData[299];
                        }
                        if (engine.screen.loadingImages != null) {
                            engine.screen.loadingImages = null;
                        }
                        // reloadMode 1 drops every level array, clears the pools, resets progress
                        // and sets the missions to null. Otherwise only the level, scenery, map
                        // and particle data are released.
                        if (engine.reloadMode == 1) {
                            GameLevel current = engine.level;
                            current.tiles = null;
                            current.layers = null;
                            current.actors = null;
                            current.effects = null;
                            current.bullets = null;
                            current.items = null;
                            current.doors = null;
                            current.triggers = null;
                            current.background = null;
                            current.collision = null;
                            current.spawns = null;
                            current.paths = null;
                            current.events = null;
                            current.drops = null;
                            current.names = null;
                            current.effectPool.clear();
                            current.bulletPool.clear();
                            engine.scenery.clear();
                            engine.map.clear();
                            engine.particles.clear();
                            Progress progress = engine.progress;
                            progress.stages = null;
                            progress.chapter = 0;
                            progress.score = 0;
                            progress.finished = false;
                            progress.selected = -1;
                            engine.screen.releaseResources();
                            engine.screen.resetMissionState();
                            MissionBook book = engine.missionBook;
                            book.missions = null;
                        } else {
                            engine.level.release();
                            Scenery scenery = engine.scenery;
                            scenery.gates = null;
                            scenery.tiles = null;
                            scenery.objects = null;
                            scenery.images = null;
                            System.gc();
                            engine.map.clear();
                            engine.particles.clear();
                            System.gc();
                            engine.screen.releaseResources();
                        }
                        System.gc();
                        break;
                    case 6:
                        if (engine.screen.restoreMode == 1) {
                            engine.levelId = 0;
                        }
                        engine.scenery.prepare();
                        break;
                    case 12:
                        engine.map.load(engine.levelId);
                        break;
                    case 48: {
                        engine.screen.initBattle();
                        engine.progress.init();
                        engine.scenery.loadBackground(engine.map.backgroundId);
                        Camera camera = engine.camera;
                        // Margins are zeroed here so that step 55 computes maxX with no margin.
                        // Level 0 sets marginRight only after maxX has been computed.
                        camera.marginLeft = 0;
                        camera.marginRight = 0;
                        break;
                    }
                    case 53:
                        if (engine.reloadMode == 1) {
                            // In reload mode 1, step 0 set book.missions to null. The missions
                            // must be rebuilt here before step 55 reads them.
                            engine.missionBook.reload();
                        }
                        break;
                    case 55: {
                        // reloadMode is cleared only here, after step 53 has read it. Clearing it
                        // earlier would leave book.missions null after a full reset.
                        engine.reloadMode = 0;
                        engine.prepareLevel();
                        engine.scenery.loadForeground(engine.map.foregroundId);
                        // Place the camera around the player and clamp it to the map.
                        Camera camera = engine.camera;
                        Actor player = engine.level.actors[0][0];
                        TileMap map = engine.map;
                        camera.width = 176;
                        camera.height = 208;
                        camera.x = player.attributes[8] - 10;
                        camera.y = player.attributes[9] - 195;
                        camera.anchorY = 160;
                        camera.anchorX = 0;
                        // attributes[2] chooses between the two horizontal placements; any other
                        // value keeps x at attributes[8] - 10. The y set above is always replaced
                        // below.
                        if (player.attributes[2] == 1) {
                            camera.x = player.attributes[8] + player.attributes[10] - camera.lookAhead;
                        }
                        if (player.attributes[2] == 0) {
                            camera.x = player.attributes[8] - camera.width + camera.lookAhead;
                        }
                        camera.y = player.attributes[9] - 160;
                        // Tiles are 16 px, so 100 columns give maxX = 1600 - 176 - marginRight,
                        // and 30 rows give maxY = 480 - 208 = 272.
                        camera.maxX = (map.columns << 4) - camera.width - camera.marginRight;
                        camera.minX = 0 + camera.marginLeft;
                        camera.minY = 0;
                        camera.maxY = (map.rows << 4) - camera.height;
                        // The left clamp puts x 2 px inside minX. The max clamps run last, so on a
                        // map narrower than the view maxX wins.
                        if (camera.x <= camera.minX) {
                            camera.x = camera.minX + 2;
                        }
                        if (camera.x > camera.maxX) {
                            camera.x = camera.maxX;
                        }
                        if (camera.y <= 0) {
                            camera.y = 0;
                        }
                        if (camera.y > camera.maxY) {
                            camera.y = camera.maxY;
                        }
                        // On level 0, the mission in progress is reapplied to the freshly loaded
                        // scenery and actors, so gates and actors match a mission in state 1.
                        if (engine.levelId == 0) {
                            engine.camera.marginRight = 256;
                            DialogScreen screen = engine.screen;
                            switch (screen.currentMission) {
                                case 0:
                                    if (screen.engine.missionBook.missions[screen.currentMission].state == 1) {
                                        if (screen.engine.scenery.gates[0].state == 0) {
                                            screen.engine.scenery.gates[0].state = 1;
                                        }
                                    }
                                    break;
                                case 1:
                                    if (screen.engine.missionBook.missions[screen.currentMission].state == 1) {
                                        if (screen.engine.scenery.gates[1].state == 0) {
                                            screen.engine.scenery.gates[1].state = 1;
                                            screen.engine.level.actors[48][0].attributes[1] = 0;
                                        }
                                    }
                                    break;
                                case 2:
                                    if (screen.engine.missionBook.missions[screen.currentMission].state == 1) {
                                        screen.engine.level.actors[2][0].attributes[1] = 0;
                                        screen.engine.level.actors[2][0].attributes[3] = 1;
                                        screen.engine.level.actors[2][0].active = false;
                                    }
                                    break;
                                case 3:
                                    if (screen.engine.missionBook.missions[screen.currentMission].state == 1) {
                                        screen.engine.level.actors[14][0].attributes[1] = 0;
                                        screen.engine.level.actors[14][0].attributes[3] = 1;
                                        screen.engine.level.actors[14][0].active = false;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        engine.script.run(engine);
                        break;
                    }
                    default:
                        break;
                }
                System.gc();
                // level.load runs on every loading update, not only on one step.
                engine.level.load(engine.map.layout);
                this.engine.loadStep++;
                if (this.engine.loadStep >= 60) {
                    // At step 60 the load ends. In chapter 0 while stages[0] is below 2, gameState
                    // becomes 2 and loadStep stays at 60; otherwise play starts and loadStep
                    // returns to 0.
                    if (this.engine.progress.chapter == 0 && this.engine.progress.stages[this.engine.progress.chapter] < 2) {
                        this.engine.gameState = 2;
                    } else {
                        this.engine.gameState = 5;
                        this.engine.playing = true;
                        this.engine.loadStep = 0;
                    }
                    currentScreen = gameScreen;
                }
                loadingFrame++;
                if (loadingFrame >= 6) {
                    loadingFrame = 0;
                }
                break;
            }
            case 14:
                if (!busy) {
                    // subState 12 buys product 0 and subState 20 buys product 8.
                    if ((subState == 12 || subState == 20) && paymentState == 0) {
                        paymentState = 1;
                        if (subState == 12) {
                            productIndex = 0;
                        } else {
                            productIndex = 8;
                        }
                        startPayment();
                    }
                    if (paymentState == 2) {
                        paymentState = 0;
                        if (subState == 12) {
                            subState = 10;
                            break;
                        }
                        if (subState == 20) {
                            subState = 18;
                        }
                        break;
                    }
                    if (paymentState == 3) {
                        paymentState = 0;
                        switch (subState) {
                            case 12:
                                switch (paymentType) {
                                    case 0:
                                        purchaseCounts[0][0]++;
                                        if (purchaseCounts[0][0] < purchaseCounts[0][1]) {
                                            subState = 14;
                                            break;
                                        }
                                        purchaseCounts[0][0] = purchaseCounts[0][1];
                                        upgradeLevel = 5;
                                        subState = 9;
                                        break;
                                    case 1:
                                        upgradeLevel++;
                                        subState = 9;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 20:
                                this.engine.level.actors[25][0].cache[0] = 1;
                                subState = 19;
                                break;
                            default:
                                break;
                        }
                        saveProgress();
                    }
                }
                break;
            case 18:
                if (promptDelay < 4) {
                    promptDelay++;
                }
                if (this.engine.missionBook.missions[30].state == 3 && this.engine.level.petCount < 2) {
                    if (promptDelay == 3) {
                        savedState = state;
                        savedSubState = subState;
                        currentScreen.frame = 0;
                        currentScreen = promptScreen;
                        productIndex = 7;
                        state = 4;
                        subState = 9;
                    }
                } else {
                    promptDelay = 4;
                }
                // subStates 20 and 21 both buy product 3. On success, 20 fills a free slot and 21
                // replaces the slot at skillCursor[2].
                if (subState >= 20 && subState <= 21 && paymentState == 0) {
                    paymentState = 1;
                    productIndex = 3;
                    startPayment();
                }
                if (paymentState == 2) {
                    paymentState = 0;
                    if (subState == 20) {
                        subState = 17;
                        break;
                    }
                    if (subState == 21) {
                        subState = 22;
                    }
                    break;
                }
                if (paymentState == 3) {
                    paymentState = 0;
                    purchaseFlag = 1;
                    switch (subState) {
                        case 20:
                            // Put the skill into the first free slot.
                            for (int i = 0; i < equippedSkills[skillCursor[0]].length; i++) {
                                if (equippedSkills[skillCursor[0]][i] == -1) {
                                    // Skill ids start at 1, with six per row: row 1, column 2
                                    // gives 1 * 6 + 2 + 1 = 9. A slot holding -1 is empty. If no
                                    // slot is empty, nothing is equipped, but the flag, unlocks
                                    // and save below still run.
                                    equippedSkills[skillCursor[0]][i] = skillCursor[0] * 6 + skillCursor[1] + 1;
                                    this.engine.level.actors[25 + skillCursor[0]][0].cache[equippedSkills[skillCursor[0]][i]] = 1;
                                    break;
                                }
                            }
                            break;
                        case 21:
                            // The old skill's cache flag is cleared before the new one is set.
                            // Re-buying the skill already in that slot therefore leaves its flag
                            // at 1.
                            this.engine.level.actors[25 + skillCursor[0]][0].cache[equippedSkills[skillCursor[0]][skillCursor[2]]] = 0;
                            equippedSkills[skillCursor[0]][skillCursor[2]] = skillCursor[0] * 6 + skillCursor[1] + 1;
                            this.engine.level.actors[25 + skillCursor[0]][0].cache[equippedSkills[skillCursor[0]][skillCursor[2]]] = 1;
                            break;
                        default:
                            break;
                    }
                    if (this.engine.level.actors[0][0].values[38] <= 0) {
                        unlockSkill(38);
                    }
                    if (this.engine.level.actors[0][0].values[39] <= 0) {
                        unlockSkill(39);
                    }
                    if (this.engine.level.actors[0][0].values[40] <= 0) {
                        unlockSkill(40);
                    }
                    if (this.engine.level.actors[0][0].values[41] <= 0) {
                        unlockSkill(41);
                    }
                    this.engine.level.actors[0][0].values[38] = 1;
                    this.engine.level.actors[0][0].values[39] = 1;
                    this.engine.level.actors[0][0].values[40] = 1;
                    this.engine.level.actors[0][0].values[41] = 1;
                    subState = 16;
                    saveProgress();
                }
                break;
            case 25:
                if (!busy) {
                    switch (exitStep) {
                        case 0:
                            exitStep = 1;
                            exitDelay = 30;
                            break;
                        case 1:
                            // Levels 9, 10, 24 and 25 leave through gameState 4; all others leave
                            // through 2.
                            if (engine.levelId != 9 && engine.levelId != 10 && engine.levelId != 24 && engine.levelId != 25) {
                                engine.gameState = 2;
                            } else {
                                engine.gameState = 4;
                            }
                            state = 0;
                            currentScreen = gameScreen;
                            exitStep = 0;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 26:
                if (!busy) {
                    // reviveState 2 sets attributes[3] to 20 when it is 0 or below, 3 revives
                    // without touching it, and 9 requests product 5.
                    if (reviveState == 2) {
                        this.engine.level.actors[0][0].attributes[32] = 0;
                        if (this.engine.level.actors[0][0].attributes[3] <= 0) {
                            this.engine.level.actors[0][0].attributes[3] = 20;
                        }
                        this.engine.level.actors[0][0].attributes[1] = 0;
                        this.engine.playing = false;
                        this.engine.gameState = 5;
                        this.engine.camera.locked = false;
                    } else if (reviveState == 3) {
                        this.engine.level.actors[0][0].attributes[32] = 0;
                        this.engine.level.actors[0][0].attributes[1] = 0;
                        this.engine.playing = false;
                        this.engine.gameState = 5;
                        this.engine.camera.locked = false;
                    } else if (reviveState == 9 && paymentState == 0) {
                        paymentState = 1;
                        productIndex = 5;
                        startPayment();
                    }
                    if (paymentState == 2) {
                        paymentState = 0;
                        reviveState = 6;
                        break;
                    }
                    if (paymentState == 3) {
                        if (paymentType == 0) {
                            purchaseCounts[5][0]++;
                            if (purchaseCounts[5][0] < purchaseCounts[5][1]) {
                                reviveState = 10;
                            } else {
                                this.engine.level.actors[0][0].attributes[44] = 5;
                                reviveState = 5;
                                this.engine.level.actors[0][0].attributes[7] = this.engine.level.actors[0][0].attributes[44] * 20 + 60;
                                if (this.engine.level.petCount > 0 && this.engine.level.actors[25 + this.engine.level.activePet][0].attributes[5] > 0
                                        && this.engine.level.actors[25 + this.engine.level.activePet][0].cache[5] == 1) {
                                    this.engine.level.actors[0][0].attributes[7] += 40;
                                }
                                this.engine.level.actors[0][0].attributes[3] = this.engine.level.actors[0][0].attributes[7];
                            }
                        } else {
                            // Type 1 raises attributes[44] by one, but never past 5.
                            if (this.engine.level.actors[0][0].attributes[44] < 5) {
                                this.engine.level.actors[0][0].attributes[44]++;
                            }
                            reviveState = 5;
                            this.engine.level.actors[0][0].attributes[7] = this.engine.level.actors[0][0].attributes[44] * 20 + 60;
                            if (this.engine.level.petCount > 0 && this.engine.level.actors[25 + this.engine.level.activePet][0].attributes[5] > 0
                                    && this.engine.level.actors[25 + this.engine.level.activePet][0].cache[5] == 1) {
                                this.engine.level.actors[0][0].attributes[7] += 40;
                            }
                            this.engine.level.actors[0][0].attributes[3] = this.engine.level.actors[0][0].attributes[7];
                        }
                        paymentState = 0;
                        saveProgress();
                    }
                }
                break;
            case 28:
                if (subState == 5 && paymentState == 0) {
                    paymentState = 1;
                    productIndex = 0;
                    startPayment();
                }
                if (paymentState == 2) {
                    subState = 4;
                    paymentState = 0;
                    break;
                }
                if (paymentState == 3) {
                    paymentState = 0;
                    if (paymentType == 0) {
                        purchaseCounts[0][0]++;
                        if (purchaseCounts[0][0] < purchaseCounts[0][1]) {
                            subState = 6;
                        } else {
                            upgradeLevel = 5;
                            subState = 3;
                        }
                    } else if (paymentType == 1) {
                        upgradeLevel++;
                        subState = 3;
                    }
                    saveProgress();
                }
                break;
            case 30:
                if (this.engine.level.petCount > 0 && this.engine.level.actors[this.engine.level.activePet + 25][0].attributes[5] > 0
                        && this.engine.level.actors[this.engine.level.activePet + 25][0].cache[1] == 1) {
                    // The countdown runs 380 updates while the active actor's cache[1] is set, and
                    // 190 otherwise.
                    countdownMax = 380;
                } else {
                    countdownMax = 190;
                }
                // startRound fires only while countdown still equals countdownMax, which is
                // recomputed above every update. The decrement below in the same update keeps it
                // from firing twice.
                if (countdown == countdownMax && subState == 1) {
                    startRound();
                }
                if (cooldown > 0) {
                    cooldown--;
                }
                if (countdown > 0 && subState == 1) {
                    countdown--;
                    if (countdown == 0) {
                        // When the countdown runs out, the round ends with 1 and a 20-update
                        // cooldown starts.
                        endRound(1);
                        subState = 4;
                        cooldown = 20;
                    }
                }
                if (subState >= 1) {
                    // Cells at 0 and 3 rest. Any other value climbs by one per update, so a cell
                    // at 1 reaches 3 after two updates and stops there.
                    for (int i = 0; i < cellStates.length; i++) {
                        if (cellStates[i] != 0 && cellStates[i] != 3) {
                            cellStates[i]++;
                        }
                    }
                }
                break;
            case 34:
                // scrollX moves 4 px left per update and wraps back to 176 once it drops below
                // scrollMin.
                scrollX -= 4;
                if (scrollX < scrollMin) {
                    scrollX = 176;
                }
                sparkleFrame++;
                if (sparkleFrame >= 4) {
                    sparkleFrame = 0;
                }
                // The timer advances 2 per update, and waveFrame changes on the update after the
                // timer reaches waveInterval. With an interval of 10, the timer goes 0, 2, ..., 10
                // in five updates and the sixth moves waveFrame on through 0, 1, 2.
                if (waveTimer < waveInterval) {
                    waveTimer += 2;
                    break;
                }
                if (waveTimer >= waveInterval) {
                    if (waveFrame < 2) {
                        waveFrame++;
                    } else if (waveFrame >= 2) {
                        waveFrame = 0;
                    }
                    waveTimer = 0;
                }
                break;
            default:
                break;
        }
        // The screen updates after the state logic, so a screen switched to in this update, such
        // as gameScreen after a dialog closes, is updated in the same frame.
        if (null != currentScreen) {
            currentScreen.update();
        }
        updateEffects();
    }
}
