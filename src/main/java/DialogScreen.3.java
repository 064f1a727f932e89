import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class DialogScreen implements Releasable {

    private Controller host = null;

    boolean needsRedraw;

    int frameCounter;

    byte menuState;

    private int listHeight;

    private int scrollOffset;

    GameCanvas player;

    private Settings inventory;

    Image[] icons;

    BaseItem battleScreen;

    private BaseItem bgSprite;

    private BaseItem cursorSprite;

    BaseItem bagScreen;

    BaseItem cavePage;

    BaseItem bagPanel;

    BaseItem headerPanel;

    BaseItem confirmPanel;

    BaseItem dialogPanel;

    BaseItem closeButton;

    BaseItem panelSprite;

    private BaseItem arrowSprite;

    private BaseItem cursorBar;

    BaseItem bookPage;

    BaseItem borderPanel;

    private BaseItem dialogSprite;

    BaseItem backPanel;

    private BaseItem confirmPanel2;

    BaseItem activePage;

    private PanelFactory musicPlayer;

    int screenState;

    private Image background;

    int[] levelRanges;

    int battleCount;

    private int actionDelay;

    int blinkTick;

    int cursorSlot = 4;

    int selectedIndex;

    private int amount;

    int craftCount;

    int activeTask;

    String[] missionNames;

    int[][][] dataTables;

    int buyCount;

    private String[][] dialogText2;

    private int[][] dioTexts;

    private int[][] dioBQTexts;

    private int dialogIndex;

    int dialogGroup;

    private boolean advancing = false;

    private int dialogX;

    private int bobPhase;

    private int boxWidth;

    private int boxHeight;

    private int fadeOffset;

    private boolean 对话解析状态 = false;

    private int[] attackRanges = {20, 70, 100};

    private int maxTurns;

    int[] itemIds;

    int itemCount;

    int itemCooldown = 0;

    private int[][] moduleData;

    private int[][][] dialogFrames;

    private int[][][] actionData;

    private int[][][] backgroundSprites;

    private int[][][] mapLayerC;

    private Image[] backgroundImages;

    private Image[] dialogImages;

    private int animTick;

    private int 多功能算法变量6;

    private int animCount;

    private int[] mapWidths;

    private int 多功能算法变量1;

    private int blinkPhase;

    private int activeTab;

    private int animSpeed;

    private int dialogStep;

    private int cursorFrame;

    int npcIndex;

    String message;

    int gameMode;

    private int actionKind;

    int[][] pressTimes;

    private int bagCapacity;

    int comboCount;

    int subState;

    private int choice;

    private int attackPower;

    private Random random;

    short armorBonus;

    short[][] bossPattern;

    int achievementCount;

    private int pageCount;

    private void loadFmResources() {
        // Each table is read only while its field is null, so repeated calls reuse what is loaded;
        // releaseResources nulls the fm tables so the next call reads them again.
        if (this.dialogFrames == null) {
            this.dialogFrames = this.inventory.readInt3D("/fmdata/FmFrame.txt");
        }
        if (this.actionData == null) {
            this.actionData = this.inventory.readInt3D("/fmdata/FmAction.txt");
        }
        if (this.backgroundSprites == null) {
            this.backgroundSprites = this.inventory.readInt3D("/fmdata/FmSpirdFrame.txt");
        }
        if (this.mapLayerC == null) {
            this.mapLayerC = this.inventory.readInt3D("/fmdata/FmSpirdAct.txt");
        }
        if (this.moduleData == null) {
            this.moduleData = this.inventory.readIntTable("/fmdata/FmModule.txt");
        }
        if (this.dialogImages == null) {
            this.dialogImages = new Image[this.moduleData.length];
            // each module row: source image index, x, y, width, height
            for (int i = 0; i < this.dialogImages.length; ++i) {
                this.dialogImages[i] = Image.createImage(this.backgroundImages[this.moduleData[i][0]], this.moduleData[i][1], this.moduleData[i][2], this.moduleData[i][3], this.moduleData[i][4], 0);
            }
        }
        // Runs only after the slicing above, because the slices are cut from these source images;
        // only slots 0 to 2 are dropped, so fm images 3 and 4 stay loaded.
        if (this.backgroundImages != null) {
            for (int i = 0; i < 3; ++i) {
                this.backgroundImages[i] = null;
            }
        }
        DialogScreen self = this;
        if (self.dataTables == null) {
            self.dataTables = self.inventory.readInt3D("/uiTxt/ZMissionData.txt");
        }
        if (self.dioTexts == null) {
            self.dioTexts = self.inventory.readIntRows("/uiTxt/DioT.txt");
        }
        if (self.dioBQTexts == null) {
            self.dioBQTexts = self.inventory.readIntRows("/uiTxt/DioBQ.txt");
        }
    }

    /**
     * Unmatched commands change nothing; a null command throws on the first equals call.
     */
    public final void handleCommand(String command) {
        if (command.equals("sms")) {
            this.activePage = this.backPanel;
            this.activePage.focusIndex = 0;
            this.achievementCount = 0;
            this.screenState = 4;
        } else if (command.equals("continue")) {
            this.player.state = 2;
            this.screenState = 0;
            this.activePage = this.confirmPanel;
            this.player.view.dirty = true;
        } else if (command.equals("option")) {
            if (this.bgSprite == null) {
                this.bgSprite = this.createScreen(this.menuUiNames[0]);
            }
            this.activePage = this.bgSprite;
            if (this.screenState == 11) {
                this.dialogStep = 1;
            } else {
                this.dialogStep = 0;
            }
            this.screenState = 17;
        } else if (command.equals("help")) {
            if (this.cursorSprite == null) {
                this.cursorSprite = this.createScreen(this.menuUiNames[1]);
            }
            this.activePage = this.cursorSprite;
            this.activePage.focusIndex = 0;
            if (this.screenState == 11) {
                this.dialogStep = 1;
            } else {
                this.dialogStep = 0;
            }
            this.screenState = 16;
        } else if (command.equals("exit")) {
            // Runs before the fields below are reset.
            this.nextPage();
            DialogScreen self = this;
            self.screenState = -1;
            if (self.borderPanel == null) {
                self.borderPanel = self.createScreen(self.menuUiNames[23]);
            }
            self.activePage = self.borderPanel;
            self.battleScreen = null;
            self.player.offsetX = 0;
            self.player.offsetY = 0;
            self.player.hero.target = null;
            // Nulled before initBattle runs, so initBattle allocates a fresh 46-slot table of -1
            // and zeroes battleCount again.
            self.levelRanges = null;
            self.battleCount = 0;
            self.activeTask = -1;
            self.player.script.current = null;
            self.player.script.currentIndex = -1;
            self.initBattle();
        } else if (command.equals("music on")) {
            this.gameMode = 2;
            // Same return rule as closing option or help: dialogStep 1 goes back to state 11, and
            // 0 goes to the border panel in state 5.
            if (this.dialogStep == 1) {
                this.activePage = this.battleScreen;
                this.screenState = 11;
            } else if (this.dialogStep == 0) {
                this.screenState = 5;
                if (this.borderPanel == null) {
                    this.borderPanel = this.createScreen(this.menuUiNames[23]);
                }
                this.activePage = this.borderPanel;
            }
        } else if (command.equals("music off")) {
            this.gameMode = 0;
            if (this.dialogStep == 0) {
                this.screenState = 5;
                if (this.borderPanel == null) {
                    this.borderPanel = this.createScreen(this.menuUiNames[23]);
                }
                this.activePage = this.borderPanel;
            }
            if (this.dialogStep == 1) {
                this.activePage = this.battleScreen;
                this.screenState = 11;
            }
        } else if (command.equals("RSOFT")) {
            // Option and help set dialogStep to 1 when opened from state 11, so closing them
            // returns to the battle screen in state 11; otherwise it goes to the border panel in
            // state 5.
            if (this.screenState == 16 || this.screenState == 17 || this.screenState == 27) {
                if (this.dialogStep == 0) {
                    this.screenState = 5;
                    if (this.borderPanel == null) {
                        this.borderPanel = this.createScreen(this.menuUiNames[23]);
                    }
                    this.activePage = this.borderPanel;
                } else {
                    this.activePage = this.battleScreen;
                    this.screenState = 11;
                }
            } else if (this.screenState == 11) {
                this.player.state = 2;
                this.screenState = 0;
                this.activePage = this.confirmPanel;
            }
        } else if (command.equals("bag")) {
            this.screenState = 2;
            this.subState = 0;
            this.selectedIndex = 0;
            this.craftCount = 0;
            if (this.bagScreen == null) {
                this.bagScreen = this.createScreen(this.menuUiNames[2]);
            }
            this.activePage = this.bagScreen;
        } else if (command.equals("mission")) {
            this.screenState = 1;
            if (this.headerPanel == null) {
                this.headerPanel = this.createScreen(this.menuUiNames[6]);
            }
            this.activePage = this.headerPanel;
            // Cleared first so no earlier mission name stays on the label when activeTask is -1.
            setNodeValue(this.activePage, "label81", "", 0);
            if (this.activeTask != -1) {
                // activeTask must be a valid index into missionNames whenever it is not -1.
                setNodeValue(this.activePage, "label81", this.missionNames[this.activeTask], 0);
            }
            this.activePage.refresh();
        } else if (command.equals("zhuangtai")) {
            this.screenState = 20;
            if (this.cursorBar == null) {
                this.cursorBar = this.createScreen(this.menuUiNames[21]);
            }
            this.activePage = this.cursorBar;
        } else if (command.equals("pet")) {
            // With no pet, this shows message state 14 with subState 5 instead of opening the pet
            // panel.
            if (this.player.hero.petCount > 0) {
                this.screenState = 9;
                this.pageCount = 0;
                if (this.dialogSprite == null) {
                    this.dialogSprite = this.createScreen(this.menuUiNames[24]);
                }
                this.activePage = this.dialogSprite;
            } else {
                this.screenState = 14;
                this.subState = 5;
                this.message = "你还没有宠物，暂时无法进入。";
            }
        } else if (command.equals("shop")) {
            this.screenState = 7;
            if (this.panelSprite == null) {
                this.panelSprite = this.createScreen(this.menuUiNames[12]);
            }
            this.activePage = this.panelSprite;
        }
    }

    // Loads the UI layout stored at /save/<name>.uid
    public final BaseItem createScreen(String name) {
        // The callback and screen size go on PanelFactory itself, so they are set again before
        // every load; the panel is sized for a 176 by 208 screen.
        PanelFactory.setCallback(new ScreenCallback(this));
        PanelFactory.setScreenSize(176, 208);
        BaseItem node;
        (node = this.musicPlayer.load(new StringBuffer().append("/save/").append(name).append(".uid").toString())).focusIndex = 0;
        return node;
    }

    private void initImages() {
        if (this.icons == null) {
            this.icons = new Image[0xAB];
            // 0xAB is 171 icons, "/picture/0.png" to "/picture/170.png"; a file that fails to load
            // leaves its slot null and loading goes on.
            for (int i = 0; i < this.icons.length; ++i) {
                try {
                    this.icons[i] = Image.createImage(new StringBuffer().append("/picture/").append(i).append(".png").toString());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (this.backgroundImages == null) {
            this.backgroundImages = new Image[5];
            for (int i = 0; i < this.backgroundImages.length; ++i) {
                try {
                    this.backgroundImages[i] = Image.createImage(new StringBuffer().append("/fm/").append(i).append(".png").toString());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        this.animTick = 0;
        if (this.mapWidths == null) {
            this.mapWidths = new int[16];
        }
        // mapWidths holds groups of four; each group's first slot starts at -80 and its fourth
        // gets a random value, where a non-negative draw gives 2 to 8. The middle two slots are
        // left as they are.
        for (int i = 0; i < this.mapWidths.length; i += 4) {
            this.mapWidths[i + 3] = Math.abs(this.random.nextInt()) % 7 + 2;
            this.mapWidths[i] = -80;
        }
        this.多功能算法变量1 = 0;
        this.blinkPhase = 0;
        this.activeTab = 0;
        this.animSpeed = 5;
        this.cursorFrame = 0;
    }

    public final void releaseResources() {
        this.dialogFrames = null;
        this.actionData = null;
        this.backgroundSprites = null;
        this.mapLayerC = null;
        this.moduleData = null;
        this.backgroundImages = null;
        this.animTick = 0;
        this.多功能算法变量6 = 0;
        this.animCount = 0;
        this.mapWidths = null;
        this.多功能算法变量1 = 0;
        this.blinkPhase = 0;
    }

    public final void resetMissionState() {
        this.levelRanges = null;
        this.activeTask = -1;
        this.itemIds = null;
        this.pressTimes = null;
        this.itemCooldown = 0;
        this.armorBonus = 0;
        this.buyCount = 0;
        // Starts at 1, so row 0 of bossPattern keeps its value; bossPattern must be non-null here.
        for (int i = 1; i < this.bossPattern.length; ++i) {
            this.bossPattern[i][0] = 0;
        }
    }

    public final void initBattle() {
        this.selectedIndex = 0;
        this.amount = 0;
        this.actionDelay = 0;
        this.maxTurns = 3;
        this.activeTab = 0;
        // Mode 1 starts on tab 1 instead of tab 0.
        if (this.player.mode == 1) {
            this.activeTab = 1;
        }

        this.animSpeed = 5;
        // Battles start with the cursor on slot 5, while the field's initial value is 4.
        this.cursorSlot = 5;
        this.cursorFrame = 0;
        this.npcIndex = -1;
        this.actionKind = 0;
        this.bagCapacity = 0;
        this.attackPower = 1;
        this.subState = 0;
        this.comboCount = 0;
        this.choice = 0;
        this.bobPhase = 1;
        this.boxWidth = 0;
        // Allocated only when null, so entries survive later calls until levelRanges is nulled; -1
        // marks an unused slot in all three tables below.
        if (this.levelRanges == null) {
            this.battleCount = 0;
            this.levelRanges = new int[46];
            for (int i = 0; i < this.levelRanges.length; ++i) {
                this.levelRanges[i] = -1;
            }
        }
        if (this.itemIds == null) {
            this.itemIds = new int[22];
            for (int i = 0; i < this.itemIds.length; ++i) {
                this.itemIds[i] = -1;
            }
            // itemCount is zeroed only together with a fresh itemIds array.
            this.itemCount = 0;
        }
        if (this.pressTimes == null) {
            this.pressTimes = new int[2][3];
            for (int i = 0; i < this.pressTimes.length; ++i) {
                for (int i1 = 0; i1 < this.pressTimes[i].length; ++i1) {
                    this.pressTimes[i][i1] = -1;
                }
            }
        }
    }

    public final void resetDialog() {
        this.dialogIndex = 0;
        this.advancing = false;
        this.dialogX = 0;
        this.bobPhase = 1;
        this.boxWidth = 0;
        this.scrollOffset = 0;
        this.boxHeight = 0;
        this.fadeOffset = 0;
        this.对话解析状态 = false;
        // Line count of the group's first text at width attackRanges[2], which starts as 100;
        // dialogGroup must index a row of dialogText2 that has at least one entry.
        this.listHeight = this.countLines(this.dialogText2[this.dialogGroup][this.dialogIndex], this.attackRanges[2]);
    }

}
