import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Holds the state of many menu, shop, dialog and mini-game screens as plain fields. Several tables
 * below are indexed by position, so their lengths and orders matter more than their names.
 */
public final class DialogScreen implements Releasable {
   private Controller host = null;
   boolean needsRedraw;
   int animFrame;
   int frameCounter;
   boolean soundOn;
   byte menuState;
   private int gold = 0;
   private int fontSize = 27;
   private int listHeight;
   private int scrollOffset;
   GameCanvas player;
   private PlayerMotion battle;
   private Settings inventory;
   /**
    * 28 names, indexed by position. Entries 15 and 16 are just their own index as text, so
    * inserting or removing an entry shifts every later index.
    */
   String[] menuUiNames = new String[]{"musicUi", "helpUi", "packUi", "npcUi1", "sms_pauseui", "npcUi2", "missionui", "missionHortationUi", "runGameUi", "runMenuUi", "npcLogUi", "npcDrawUi", "shopUi", "foodUi", "petUi", "15", "16", "upgradeUi", "smallMapUi", "smallGameUi", "smallGametwoUi", "heroStateUi", "pickguankaUi", "beginMenuUi", "petStateUi", "tsguankaUi", "sms", "about"};
   Image[] icons;
   BaseItem battleScreen;
   private BaseItem cursorSprite;
   private BaseItem bgSprite;
   BaseItem bagScreen;
   BaseItem cavePage;
   BaseItem bagPanel;
   BaseItem headerPanel;
   BaseItem closePanel;
   BaseItem confirmPanel;
   BaseItem dialogPanel;
   BaseItem closeButton;
   private BaseItem buttonSprite;
   BaseItem panelSprite;
   private BaseItem craftPage;
   private BaseItem frameSprite;
   private BaseItem dungeonPage;
   private BaseItem arrowSprite;
   private BaseItem cursorList;
   private BaseItem cursorBar;
   BaseItem bookPage;
   BaseItem borderPanel;
   private BaseItem dialogSprite;
   private BaseItem boxSprite;
   BaseItem backPanel;
   private BaseItem confirmPanel2;
   BaseItem activePage;
   private PanelFactory musicPlayer;
   private int pendingCommand = 0;
   int screenState;
   Image[] buttonImages;
   private Image background;
   private int menuCursor;
   private int barWidth;
   /**
    * Ten entries, all starting at 33.
    */
   private int[] itemCounts = new int[]{33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
   private int cursorX;
   private int rowIndex;
   boolean canAdvance;
   int currentRow = 21;
   int[] levelRanges;
   int battleCount;
   int cooldown = 1;
   int lastLevel = 0;
   String[] itemNames;
   private String[] itemDescriptions;
   private int actionDelay;
   int blinkFrame;
   int blinkTick;
   private int buttonWidth = 30;
   int cursorSlot = 4;
   int cursorMode;
   int introTimer = 10;
   /**
    * Five positions spaced 27 apart (21, 48, 75, ..., 129), the same spacing as the two rowY
    * values (62, 89).
    */
   private int[] columnX = new int[]{21, 48, 75, 102, 129};
   private int[] rowY = new int[]{62, 89};
   int selectedIndex;
   private int amount;
   int craftCount;
   /**
    * Nine pairs. Every pair has a zero in at least one component.
    */
   private int[][] exitPoints = new int[][]{{0, 1}, {0, 2}, {0, 5}, {0, 3}, {0, 4}, {0, 10}, {1, 0}, {0, 0}, {10, 0}};
   /**
    * 46 flags of 0 or 1. Indexes 9, 11 and 12 and the whole trailing run are 0; everything else is
    * 1.
    */
   private int[] enabledFlags = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private int[] iconIndexes = new int[]{88, 110, 89, 87, 86};
   /**
    * Five positions spaced 30 or 31 apart, one for each of the five entries in iconIndexes.
    */
   private int[] iconX = new int[]{9, 39, 70, 100, 130};
   private int iconBaseY = 74;
   int activeTask;
   String[] missionNames;
   private String[] missionDescriptions;
   int[][][] dataTables;
   /**
    * Starts at -1, below every valid array index, so indexing with it before reassigning it
    * throws.
    */
   int focusIndex = -1;
   int focusMode = 0;
   String dialogText;
   private String[] jobTitles = new String[]{"\u5927\u53a8", "\u9b54\u672f\u5e08", "\u56fe\u9274\u5e08", "\u5ba0\u7269\u5e08", "\u8bad\u7ec3\u5e08", "\u6751\u957f"};
   int buyCount;
   /**
    * 25 entries mapping onto values 0 to 21. Several indexes share a target: 0, 1 and 2 all give
    * 0, and 11 and 12 both give 14.
    */
   int[] iconIndexMap = new int[]{0, 0, 0, 1, 2, 3, 4, 5, 7, 8, 13, 14, 14, 15, 12, 9, 10, 6, 16, 11, 18, 17, 19, 20, 21};
   private String[][] dialogText2;
   private int[][] dioTexts;
   private Image[] effectImages;
   private int[][] dioBQTexts;
   /**
    * Fifteen two-element pairs.
    */
   private int[][] monsterSpawnTable = new int[][]{{104, 11}, {115, 38}, {119, 49}, {117, 35}, {18, 0}, {45, 12}, {47, 13}, {14, 7}, {43, 34}, {41, 35}, {18, 6}, {47, 48}, {18, 3}, {18, 7}, {18, 15}};
   private int barOffset;
   int dialogGroup;
   int menuMode = 2;
   private boolean advancing = false;
   private int dialogX;
   private int bobPhase;
   private int boxWidth;
   private int boxHeight;
   private int fadeOffset;
   private boolean finished = false;
   /**
    * Three ascending values: 20, 70, 100.
    */
   private int[] attackRanges = new int[]{20, 70, 100};
   private int menuCursor2;
   /**
    * Ten entries, the same count as priceTable and itemCounts.
    */
   private int[] menuItems = new int[]{0, 1, 6, 10, 13, 14, 17, 38, 39, 42};
   /**
    * Ten entries, the same count as menuItems.
    */
   private int[] priceTable = new int[]{30, 50, 30, 200, 200, 200, 300, 200, 200, 200};
   /**
    * Holds exactly the same values as columnX. Changing one does not change the other.
    */
   private int[] barLengths = new int[]{21, 48, 75, 102, 129};
   /**
    * Second value is 86, not the 89 used in rowY, so the two arrays differ even though they start
    * alike.
    */
   private int[] barEnds = new int[]{62, 86};
   private int coinReward;
   private String[] buyMessages = new String[]{"\u8d2d\u4e70\u6570\u91cf", "\u662f\u5426\u8d2d\u4e70\uff1f", "\u5b8c\u6210\u8d2d\u4e70", "\u91d1\u5e01\u4e0d\u591f", "\u4f60\u5df2\u7ecf\u62e5\u6709\u4e86\u8be5\u9053\u5177", "\u62e5\u6709\u5c0f\u7cbe\u7075\u624d\u80fd\u8d2d\u4e70\u8be5\u9053\u5177", "\u62e5\u6709\u5c0f\u706b\u9f99\u624d\u80fd\u8d2d\u4e70\u8be5\u9053\u5177", "\u662f\u5426\u81ea\u52a8\u88c5\u5907\u8be5\u9053\u5177", "\u5b8c\u6210\u8d2d\u4e70\u3002\u5df2\u81ea\u52a8\u88c5\u5907\u8be5\u9053\u5177"};
   private int craftIndex;
   private int maxTurns;
   /**
    * Four ids. craftCosts has one pair per id.
    */
   private int[] craftItemIds = new int[]{3, 4, 5, 8};
   /**
    * Four pairs, one for each entry of craftItemIds.
    */
   private int[][] craftCosts = new int[][]{{1, 20}, {1, 30}, {1, 50}, {1, 1}};
   /**
    * Eight entries, twice the length of craftItemIds.
    */
   private int[] craftMaterials = new int[]{0, 37, 1, 37, 2, 37, 2, 6};
   private String[] craftLabels = new String[]{"\u5236\u4f5c\u6570\u91cf", "\u5236\u4f5c\u5b8c\u6210", "\u6750\u6599\u4e0d\u8db3"};
   private int buttonIndex = 1;
   private Image[] extraImages;
   /**
    * Five positions spaced 29 or 30 apart.
    */
   private int[] barRowY = new int[]{19, 48, 78, 107, 137};
   int[] itemIds;
   private int itemCursor;
   int itemCount;
   private int activeTime;
   /**
    * 23 names ending in an empty entry, the same length as monsterDescriptions. Adding a name
    * without a description breaks that match.
    */
   private String[] monsterNames = new String[]{"\u8471\u5934\u602a", "\u79cd\u690d\u5175", "\u5976\u5634\u8471\u5934\u602a", "\u6301\u76fe\u8471\u5934\u602a", "\u62f3\u51fb\u8471\u5934\u602a", "\u6811\u6869\u602a", "\u5c0f\u6d77\u9a6c", "\u5e7d\u7075\u6728\u5076", "\u77ff\u706f\u9c7c", "\u6811\u53f6\u602a", "\u98df\u4eba\u82b1", "\u8721\u70db\u602a", "\u706b\u7130\u602a", "\u96f7\u4e91\u602a", "\u5927\u574f\u9e1f", "\u4e91\u5b9d\u5b9d", "\u5c0f\u4e4c\u9e26", "\u7a3b\u8349\u4eba", "\u8001\u7334\u738b", "\u8001\u4e4c\u9e26", "\u5de8\u578b\u86af\u8693", "\u90aa\u6076\u5deb\u5e08", ""};
   /**
    * 23 entries, the last empty, matching monsterNames in length.
    */
   private String[] monsterDescriptions = new String[]{
         "\u56db\u5904\u4e71\u901b\u7684\u7eff\u8272\u602a\u7269\uff0c\u662f\u6700\u4f4e\u7ea7\u7684\u9b54\u7269\uff0c\u6389\u843d\u55b7\u6c34\u58f6\u3002",
         "\u62e5\u6709\u9b54\u529b\u6c34\u58f6\u7684\u4e1b\u6797\u56ed\u4e01\uff0c\u4e50\u4e8e\u6d47\u704c\u690d\u7269\u3002",
         "\u8471\u5934\u602a\u5b9d\u5b9d\uff0c\u5976\u5634\u662f\u5b83\u653b\u51fb\u7684\u5229\u5668\uff0c\u6389\u843d\u5976\u5634\u3002",
         "\u88c5\u5907\u76fe\u7684\u8471\u5934\u602a\uff0c\u9632\u5fa1\u662f\u5b83\u7684\u7279\u957f\uff0c\u6389\u843d\u5c0f\u76fe\u724c\u3002",
         "\u70ed\u8877\u4e8e\u62f3\u51fb\uff0c\u64c5\u957f\u8fd1\u8eab\u683c\u6597\u7684\u62f3\u51fb\u602a\uff0c\u6389\u843d\u62f3\u51fb\u624b\u5957\u3002",
         "\u88ab\u9b54\u6cd5\u6240\u5f71\u54cd\u7684\u6811\u6869\uff0c\u9047\u5230\u706b\u82d7\u5c31\u56db\u5904\u9003\u7a9c\uff0c\u6389\u843d\u4e09\u53f6\u8349\u3002",
         "\u7ecf\u5e38\u4ece\u6c34\u91cc\u8dc3\u8d77\u653b\u51fb\u8def\u4eba\u7684\u5c0f\u6d77\u9a6c\uff0c\u6389\u843d\u8d1d\u58f3\u3002",
         "\u64cd\u7eb5\u6728\u5076\u8fdb\u884c\u653b\u51fb\u7684\u5e7d\u7075\u602a\uff0c\u6389\u843d\u5e7d\u7075\u53d1\u4e1d\u3002",
         "\u51fa\u6ca1\u4e8e\u9ed1\u6697\u4e4b\u4e2d\uff0c\u5934\u9876\u77ff\u706f\u7684\u9c7c\u7c7b\u3002",
         "\u68ee\u6797\u4e2d\u7684\u5fcd\u8005\uff0c\u5410\u51fa\u7684\u6811\u53f6\u4e5f\u80fd\u4f24\u4eba\uff0c\u6389\u843d\u6811\u53f6\u3002",
         "\u5de8\u5927\u7684\u98df\u8089\u690d\u7269\uff0c\u53ef\u4ee5\u5c06\u5403\u8fdb\u53bb\u7684\u4e1c\u897f\u5411\u7a7a\u4e2d\u5410\u51fa\u6765\u3002",
         "\u8721\u70db\u6a21\u6837\u7684\u602a\u7269\uff0c\u4f2a\u88c5\u7684\u8fbe\u4eba\uff0c\u6389\u843d\u5927\u773c\u7403\u3002",
         "\u56f4\u7ed5\u7740\u718a\u718a\u706b\u7130\u7684\u602a\u7269\uff0c\u60e7\u6015\u5927\u706b\u7403\u7684\u653b\u51fb\uff0c\u6389\u843d\u706b\u7130\u4e4b\u5fc3\u3002",
         "\u7740\u9b54\u7684\u4e91\u6735\uff0c\u5230\u5904\u7528\u95ea\u7535\u5288\u4eba\u3002",
         "\u5934\u9876\u5c16\u523a\u5728\u7a7a\u4e2d\u6a2a\u51b2\u76f4\u649e\u7684\u5927\u574f\u9e1f\uff0c\u6389\u843d\u9ec4\u8272\u7fbd\u6bdb\u3002",
         "\u9690\u85cf\u5728\u4e91\u6735\u4e0a\u4e22\u661f\u661f\u7684\u6dd8\u6c14\u5c0f\u602a\uff0c\u6389\u843d\u661f\u661f\u53d1\u5939\u3002",
         "\u53fc\u7740\u5357\u74dc\u56db\u5904\u201c\u8f70\u70b8\u201d\u7684\u6363\u86cb\u9b3c\u3002",
         "\u7531\u4e4c\u9e26\u4f2a\u88c5\u800c\u6210\u7684\u7a3b\u8349\u4eba\uff0c\u6389\u843d\u8349\u5e3d\u3002",
         "\u4ee5\u9999\u8549\u4e3a\u6b66\u5668\uff0c\u79f0\u9738\u901a\u5929\u5de8\u6811\u7684\u8001\u7334\u738b\uff0c\u6389\u843d\u9999\u8549\u548c\u690d\u7269\u79cd\u5b50\u3002",
         "\u4e4c\u9e26\u4e2d\u7684\u8001\u5927\uff0c\u72c2\u66b4\u7684\u7a7a\u4e2d\u9738\u4e3b\uff0c\u6389\u843d\u4e4c\u9e26\u7fbd\u6bdb\u3002",
         "\u5730\u5e95\u7684\u66b4\u52a8\u8005\uff0c\u571f\u5730\u7684\u7834\u574f\u738b\uff0c\u6389\u843d\u86af\u8693\u7532\u58f3\u548c\u84dd\u8272\u94bb\u77f3\u3002",
         "\u5229\u7528\u9ed1\u6697\u7684\u529b\u91cf\u5984\u56fe\u7edf\u6cbb\u4e16\u754c\u7684\u5deb\u672f\u5e08\uff0c\u6389\u843d\u9b54\u6756\u548c\u661f\u661f\uff0c\u3002",
         ""};
   String[] regionNames = new String[]{"\u5170\u6cb3", "\u851a\u84dd\u5929\u7a7a", "\u706b\u7130\u6d1e\u7a74", "\u901a\u5929\u5de8\u6811", "\u4e91\u4e2d\u4e16\u754c"};
   int itemCooldown = 0;
   /**
    * Six pairs. The first values rise strictly: 4, 17, 24, 35, 44, 60. The second values rise by 4
    * or 5: 0, 4, 9, 14, 19, 24.
    */
   int[][] levelRanges2 = new int[][]{{4, 0}, {17, 4}, {24, 9}, {35, 14}, {44, 19}, {60, 24}};
   private int animTimer;
   private int[][] moduleData;
   private int[][][] dialogFrames;
   private int[][][] actionData;
   private int[][][] backgroundSprites;
   private int[][][] mapLayerC;
   private Image[] backgroundImages;
   private Image[] dialogImages;
   private int animTick;
   private int animFrame2;
   private int animCount;
   private int[] mapWidths;
   private int animState;
   private int blinkPhase;
   private int lastTabIndex = 4;
   /**
    * Rows have different lengths (2, 3 or 4), so code walking a row must use that row's own
    * length.
    */
   private int[][] frameSequences = new int[][]{{70, 75, 76}, {73, 74, 75, 76}, {75, 76, 81, 82}, {75, 76, 83, 84}, {159, 160}, {126, 127, 75, 76}};
   private int activeTab;
   private int animSpeed;
   byte animState2;
   private int dialogStep;
   private String[] confirmTexts = new String[]{"", "\u662f\u5426\u6e05\u7a7a\u8bb0\u5f55"};
   private String[] dialogTexts;
   int messageIndex = 0;
   private int cursorFrame;
   int npcIndex;
   private String[] promptTexts;
   String message;
   private int dialogIndex2;
   boolean isSaving;
   int gameMode;
   private int actionKind;
   private String[] extraTexts;
   private int[] costArr;
   private int[][] shopStock;
   private int[][] shopSlots;
   private int[][] fireDamageTable;
   private Image[] itemImages;
   int[][] slotGrid;
   private int[] slotXs;
   private int[] slotYs;
   private int[] slotValues;
   private int slotCursor;
   private String[] tipTexts;
   private String[][] pageTexts;
   private String[] optionLabels;
   private int[] optionValues;
   private int[][] optionBounds;
   private int optionCursor;
   private int[] scrollSteps;
   private int scrollX;
   private int scrollY;
   int targetX;
   int targetY;
   private int moveStep;
   private int moveTimer;
   private int moveDirection;
   int pageIndex;
   String[] titleLines;
   String[] bodyLines;
   int lineCount;
   boolean textDone;
   int textX;
   int textY;
   String hintText;
   private int effectX;
   private int effectY;
   private int effectTimer;
   private int effectFrame;
   private int effectCount;
   private int[][] effectFrames;
   private int[] particleX;
   private int[] particleY;
   private int[] particleSpeedX;
   private int[] particleSpeedY;
   private int[] particleLife;
   private int particleCount;
   private int[][] rewardTable;
   private Random random;
   short score;
   boolean gameOver;
   byte gameStage;
   byte gameResult;
   private short comboCount;
   short hitCount;
   short missCount;
   private String[] resultTexts;
   int gameTimer;
   boolean paused;
   private int pauseCursor;
   private short bonusPoints;
   short[][] boardCells;
   private String[] rankTexts;
   int stageIndex;
   private int stageTimer;
   int selectedStage;
   int unlockedStages;
   private int stageCursor;
   private String[][][] stageTexts;
   private int aboutScroll;
   private int aboutPage;
   private int smsCursor;
   private int smsState;
   private int smsTimer;
   private int smsResult;
   private String[] smsTexts;
}
