import com.nokia.mid.ui.DirectGraphics;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state of many menu, shop, dialog and mini-game screens as plain fields. Several tables
 * below are indexed by position, so their lengths and orders matter more than their names.
 *
 * state selects the logic update runs for the current screen, and subState selects the step within
 * it. A single paymentState tracks one purchase at a time.
 *
 * Menu screens of the game and their key handling.
 *
 * Draws every dialog and menu screen. screenState picks the screen and subState picks the overlay
 * drawn on top of it. Many screens read the player's stats straight from
 * game.gameLevel.actors[0][0], so this class keeps almost no game state of its own.
 *
 * Screen that draws the task goal list, fixed-width wrapped text, digit strips and the SMS
 * purchase dialogs.
 */
public final class DialogScreen implements Releasable {
   private Controller host = null;
   boolean needsRedraw;
   int animFrame;
   int frameCounter;
   boolean soundOn;
   byte menuState;
   private int goalRow = 0;
   private int goalListY = 27;
   private int dialogLineCount;
   private int storyLine;
   GameCanvas game;
   private PlayerMotion motion;
   private Settings settings;
   /**
    * 28 names, indexed by position. Entries 15 and 16 are just their own index as text, so
    * inserting or removing an entry shifts every later index.
    */
   String[] menuUiNames = new String[]{"musicUi", "helpUi", "packUi", "npcUi1", "sms_pauseui", "npcUi2", "missionui", "missionHortationUi", "runGameUi", "runMenuUi", "npcLogUi", "npcDrawUi", "shopUi", "foodUi", "petUi", "15", "16", "upgradeUi", "smallMapUi", "smallGameUi", "smallGametwoUi", "heroStateUi", "pickguankaUi", "beginMenuUi", "petStateUi", "tsguankaUi", "sms", "about"};
   Image[] icons;
   BaseItem pauseForm;
   private BaseItem helpPage;
   private BaseItem settingsPage;
   BaseItem bagPage;
   BaseItem npcForm;
   BaseItem trainerForm;
   BaseItem questPage;
   BaseItem optionForm;
   BaseItem hudPage;
   BaseItem pauseMenuPage;
   BaseItem closeButton;
   private BaseItem bookPage;
   BaseItem shopPage;
   private BaseItem craftPage;
   private BaseItem equipPage;
   private BaseItem upgradePage;
   private BaseItem lotteryEntryPage;
   private BaseItem lotteryPage;
   private BaseItem statusPage;
   BaseItem levelForm;
   BaseItem borderPanel;
   private BaseItem petPage;
   private BaseItem tipScreen;
   BaseItem chargePage;
   private BaseItem aboutPage;
   BaseItem currentPage;
   private PanelFactory factory;
   private int command = 0;
   int screenState;
   Image[] buttonImages;
   private Image background;
   private int loadingTimer;
   private int loadingWidth;
   /**
    * Default width of 33 for each of the ten slots.
    *
    * Icon index for each heart position. The ten entries set the maximum number of hearts the
    * heart rows can draw.
    *
    * Each slot starts at 33, the value updateSlotTint gives once the attribute passes the slot's
    * upper threshold.
    *
    * Ten entries, all starting at 33.
    */
   private int[] heartIcons = new int[]{33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
   private int markX;
   private int markY;
   boolean bossActive;
   int targetActor = 21;
   /**
    * Item ids in bag order, packed from the front; -1 marks an empty slot.
    */
   int[] bagItems;
   int battleCount;
   /**
    * Trial purchases left. At 0 or less, from battleCount 10, unowned items redirect to the
    * charge page.
    */
   int itemLimit = 1;
   int lastLevel = 0;
   String[] itemNames;
   private String[] itemDescriptions;
   private int bagAction;
   int blinkFrame;
   int blinkTimer;
   private int choiceWidth = 30;
   int pointerTarget = 4;
   int pointerMode;
   int pointerTimer = 10;
   /**
    * Rows are 27 px apart starting at 21, and the two columns below keep the same 27 px step.
    *
    * Bag slot x positions, 27 px apart. bagSlotY holds the y of the two visible rows.
    *
    * Five positions spaced 27 apart (21, 48, 75, ..., 129), the same spacing as the two bagSlotY
    * values (62, 89).
    */
   private int[] bagSlotX = new int[]{21, 48, 75, 102, 129};
   private int[] bagSlotY = new int[]{62, 89};
   int bagCursor;
   private int sellAmount;
   int bagRow;
   // per item: {pet restore, player restore in steps of 20}
   /**
    * Nine pairs. Every pair has a zero in at least one component.
    */
   private int[][] itemEffects = new int[][]{{0, 1}, {0, 2}, {0, 5}, {0, 3}, {0, 4}, {0, 10}, {1, 0}, {0, 0}, {10, 0}};
   /**
    * Price multiplier indexed by item id; a 0 makes that item's price 0.
    *
    * One flag per item id, where 0 means the item cannot be sold. Ids past the end of the table
    * are not handled.
    *
    * Unit sale price for each item id, read when selling from the bag. A 0 makes the sale total
    * 0.
    *
    * 46 flags of 0 or 1. Indexes 9, 11 and 12 and the whole trailing run are 0; everything else is
    * 1.
    */
   private int[] itemMultipliers = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private int[] mainMenuIcons = new int[]{88, 110, 89, 87, 86};
   /**
    * Five positions spaced 30 or 31 apart, one for each of the five entries in mainMenuIcons.
    */
   private int[] mainMenuX = new int[]{9, 39, 70, 100, 130};
   private int mainMenuY = 74;
   /**
    * Index of the task in progress, or -1 when none.
    */
   int activeTask;
   String[] missionNames;
   private String[] missionDescriptions;
   int[][][] dataTables;
   /**
    * Starts at -1, below every valid array index, so indexing with it before reassigning it
    * throws.
    */
   int noticedTask = -1;
   int taskNoticeTimer = 0;
   String dialogText;
   private String[] jobTitles = new String[]{"\u5927\u53a8", "\u9b54\u672f\u5e08", "\u56fe\u9274\u5e08", "\u5ba0\u7269\u5e08", "\u8bad\u7ec3\u5e08", "\u6751\u957f"};
   /**
    * Task offered by the current building, or -1 when none.
    */
   int offeredTask;
   /**
    * Maps requirement codes 100 to 124 to extraImages indices.
    *
    * 25 entries mapping onto values 0 to 21. Several indexes share a target: 0, 1 and 2 all give
    * 0, and 11 and 12 both give 14.
    */
   int[] iconIndexMap = new int[]{0, 0, 0, 1, 2, 3, 4, 5, 7, 8, 13, 14, 14, 15, 12, 9, 10, 6, 16, 11, 18, 17, 19, 20, 21};
   private String[][] dialogLines;
   private int[][] dialogPortraits;
   private Image[] portraitImages;
   private int[][] extraPortraits;
   /**
    * Position of each portrait id, drawn at its x and y on the tutorial screen.
    *
    * Fifteen two-element pairs.
    */
   private int[][] portraitPositions = new int[][]{{104, 11}, {115, 38}, {119, 49}, {117, 35}, {18, 0}, {45, 12}, {47, 13}, {14, 7}, {43, 34}, {41, 35}, {18, 6}, {47, 48}, {18, 3}, {18, 7}, {18, 15}};
   private int dialogIndex;
   int tutorialIndex;
   /**
    * 2 means no dialog is open. State 3 opens a dialog only from this value, and closing returns
    * it here.
    */
   int talkState = 2;
   private boolean advancing = false;
   private int arrowBob;
   private int bobPhase;
   private int bobTimer;
   private int closeTimer;
   private int closeOffset;
   private boolean closing = false;
   /**
    * Wrap widths; update uses index 2.
    *
    * x, y and width of the tutorial text box, passed straight to drawText.
    *
    * Three ascending values: 20, 70, 100.
    */
   private int[] dialogTextBox = new int[]{20, 70, 100};
   private int shopCursor;
   /**
    * Item ids sold in the shop. Ids 38 and up are pets, bought singly and limited by petCount.
    *
    * Ten entries, the same count as prices and heartIcons.
    */
   private int[] shopItems = new int[]{0, 1, 6, 10, 13, 14, 17, 38, 39, 42};
   /**
    * Unit prices indexed by shopCursor. State 7 multiplies by quantity, so 200 * 3 = 600.
    *
    * Ten entries, the same count as shopItems.
    */
   private int[] prices = new int[]{30, 50, 30, 200, 200, 200, 300, 200, 200, 200};
   /**
    * Holds exactly the same values as bagSlotX. Changing one does not change the other.
    */
   private int[] shopSlotX = new int[]{21, 48, 75, 102, 129};
   /**
    * Second value is 86, not the 89 used in bagSlotY, so the two arrays differ even though they start
    * alike.
    */
   private int[] shopRowY = new int[]{62, 86};
   private int price;
   private String[] buyMessages = new String[]{"\u8d2d\u4e70\u6570\u91cf", "\u662f\u5426\u8d2d\u4e70\uff1f", "\u5b8c\u6210\u8d2d\u4e70", "\u91d1\u5e01\u4e0d\u591f", "\u4f60\u5df2\u7ecf\u62e5\u6709\u4e86\u8be5\u9053\u5177", "\u62e5\u6709\u5c0f\u7cbe\u7075\u624d\u80fd\u8d2d\u4e70\u8be5\u9053\u5177", "\u62e5\u6709\u5c0f\u706b\u9f99\u624d\u80fd\u8d2d\u4e70\u8be5\u9053\u5177", "\u662f\u5426\u81ea\u52a8\u88c5\u5907\u8be5\u9053\u5177", "\u5b8c\u6210\u8d2d\u4e70\u3002\u5df2\u81ea\u52a8\u88c5\u5907\u8be5\u9053\u5177"};
   private int craftCursor;
   private int craftCursorMax;
   /**
    * Item crafted at each craft cursor. craftCosts and the pairs in craftMaterials use the same
    * index.
    *
    * The four craftable item ids. craftCosts and the pairs in craftMaterials follow the same
    * order.
    *
    * Four ids. craftCosts has one pair per id.
    */
   private int[] craftItems = new int[]{3, 4, 5, 8};
   /**
    * Per craft row, {first material cost, second material cost}, each multiplied by craftAmount.
    *
    * Four pairs, one for each entry of craftItems.
    */
   private int[][] craftCosts = new int[][]{{1, 20}, {1, 30}, {1, 50}, {1, 1}};
   /**
    * Pairs of material ids, two per craft row: row n uses entries 2n and 2n + 1.
    *
    * Eight entries, twice the length of craftItems.
    */
   private int[] craftMaterials = new int[]{0, 37, 1, 37, 2, 37, 2, 6};
   private String[] craftMessages = new String[]{"\u5236\u4f5c\u6570\u91cf", "\u5236\u4f5c\u5b8c\u6210", "\u6750\u6599\u4e0d\u8db3"};
   private int craftAmount = 1;
   private Image[] extraImages;
   /**
    * Five positions spaced 29 or 30 apart.
    */
   private int[] cardSlotX = new int[]{19, 48, 78, 107, 137};
   int[] cardIds;
   private int bookCursor;
   int cardCount;
   private int cardStart;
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
   String[] areaNames = new String[]{"\u5170\u6cb3", "\u851a\u84dd\u5929\u7a7a", "\u706b\u7130\u6d1e\u7a74", "\u901a\u5929\u5de8\u6811", "\u4e91\u4e2d\u4e16\u754c"};
   /**
    * Number of levels that can be started; level selection and paging stop at it.
    */
   int unlockedLevels = 0;
   // per row: {task index, unlocked level count before the task}
   /**
    * Six pairs. The first values rise strictly: 4, 17, 24, 35, 44, 60. The second values rise by 4
    * or 5: 0, 4, 9, 14, 19, 24.
    */
   int[][] taskUnlocks = new int[][]{{4, 0}, {17, 4}, {24, 9}, {35, 14}, {44, 19}, {60, 24}};
   private int loadProgress;
   private int[][] moduleData;
   private int[][][] frameData;
   private int[][][] actionData;
   private int[][][] backgroundSprites;
   private int[][][] backgroundActions;
   private Image[] backgroundImages;
   private Image[] moduleImages;
   private int introTimer;
   private int actionFrame;
   private int actionIndex;
   private int[] particles;
   private int introStage;
   private int blinkPhase;
   private int lastMenuIndex = 4;
   /**
    * Icon ids for each menu row. Row 0 and row lastMenuIndex get their own start x because they
    * hold fewer icons.
    *
    * Rows have different lengths (2, 3 or 4), so code walking a row must use that row's own
    * length.
    */
   private int[][] curMenu = new int[][]{{70, 75, 76}, {73, 74, 75, 76}, {75, 76, 81, 82}, {75, 76, 83, 84}, {159, 160}, {126, 127, 75, 76}};
   private int menuCursor;
   private int menuCursorMax;
   byte loadPending;
   private int dialogStep;
   private String[] menuPrompts = new String[]{"", "\u662f\u5426\u6e05\u7a7a\u8bb0\u5f55"};
   private String[] loadingTexts;
   int messageIndex = 0;
   private int loadingFrame;
   int npcIndex;
   private String[] npcMessages = {"", "任务未完成", "完成任务", "暂时没有新任务", "是否提交"};
   String message;
   private int rewardIndex;
   // Set when a confirm press closed a screen, so MapObjects skips its own use of it.
   boolean pressClaimed;
   int volume;
   private int upgradeCursor;
   private String[] upgradeMessages = {"是否升级", "升级成功", "材料不足", "级别已满", "是否选择走捷径升级，花费", "金币数量不足"};
   private int[] upgradeMaterials = {10, 14};
   /**
    * upgradeFeeCosts starts with the same values but is a separate array, so changing one leaves the
    * other as it is.
    */
   private int[][] upgradeMaterialCosts = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
                                {1, 2, 3, 4, 5}};
   private int[][] upgradeFeeCosts = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
                                {1, 2, 3, 4, 5}};
   /**
    * Ten rows, one per fire level, each a pair of values that rises with the level.
    */
   private int[][] fireDamageTable = {
                             {10, 20},
                             {20, 40},
                             {40, 60},
                             {60, 90},
                             {90, 120},
                             {120, 150},
                             {150, 200},
                             {200, 250},
                             {250, 300},
                             {300, 400}
   };
   private Image[] itemImages;
   /**
    * Skill ids per row; -1 marks an empty slot.
    *
    * Per pet column, three skill slots, where -1 marks a free slot.
    */
   int[][] petSkills;
   /**
    * [0] selects the row, which maps to actor 25 + row; [1] is the column and [2] is the slot to
    * replace.
    *
    * Cursor as {column 0..1, row 0..5, slot being replaced 0..2}.
    */
   private int[] skillCursor = {0, 0, 0};
   private int[] skillSlotPos = {68, 95, 122, 35, 66};
   /**
    * Steps of 26 starting at 16: 16, 42, 68, 94, 120, 146. Six entries, as many as skillCosts has
    * rows.
    */
   private int[] skillListX = {16, 42, 68, 94, 120, 146};
   private int skillOffset = 1;
   /**
    * Twelve names. skillDescriptions has twelve rows in the same order, so both must be edited together.
    */
   private String[] skillNames = {"开锁", "时间", "高效", "节约", "奇迹", "强壮", "友情", "重击",
                                  "幸运", "财富", "智慧", "攻击"};
   private String[][] skillDescriptions = {{"打开上锁的宝箱"},
                                    {"小游戏时间增加1倍"},
                                    {"小游戏奖励增加1倍"},
                                    {"1份材料制作2份食物"},
                                    {"主角死亡后获得意外奖励"},
                                    {"体力上限+2"},
                                    {"宠物友好度时间增加1倍"},
                                    {"吼晕怪物的时间增加1倍"},
                                    {"魔王掉宝+2并出现宝箱"},
                                    {"击败魔王后奖励大量金币"},
                                    {"火焰蓄力时间缩短50% "},
                                    {"火焰攻击力+50%"}};
   private String[] equipTitles = {"升级成功，增加一个技能栏，可以学习新的宠物技能。",
                                   "精灵卡不足",
                                   "级别已满",
                                   "小精灵开启花朵机关",
                                   "小火龙可以吼晕小怪",
                                   "商店有宠物换装道具",
                                   "是否学习技能",
                                   "技能学习成功",
                                   "技能已学过",
                                   "技能已满，请选择替换",
                                   "是否替换",
                                   "技能已成功替换",
                                   "是否选择走捷径学习，花费",
                                   "是否选择走捷径替换，花费",
                                   "金币数量不足",
                                   "金币数量不足",
                                   "材料不足无法学习",
                                   "材料不足无法替换"};
   private int[] skillMaterials = {13, 17};
   private int[][] skillCosts = {{1, 1},
                                {1, 3},
                                {1, 5},
                                {3, 5},
                                {1, 5},
                                {1, 5}};
   private int petChoice = 0;
   private int[] petLayout = {88, 112, 135, 18};
   private int pageCursor = 1;
   private int pageLast = 1;
   /**
    * 1 when a menu was opened straight from play, so back returns to play instead of the pause
    * menu.
    */
   int openedFromGame = 0;
   int subState;
   private int choice;
   private int buyAmount;
   int exitStep;
   int levelTimer;
   String[] levelNames;
   String[] noticeTexts;
   int noticeIndex;
   /**
    * While set, the bag, shop, upgrade, craft, building, equip and death screens ignore their
    * keys.
    */
   boolean inputLocked;
   int messageDuration = 20;
   int messageTimer;
   String failMessage;
   private int lotteryCost = 50;
   private int lotteryCursor = 1;
   private int countdown;
   private int countdownMax = 190;
   private int pickCount = 0;
   /**
    * The first column repeats lootIds in order. The second column rises from 20 to 100, and the
    * third is 1 except for the last row, which is 20.
    */
   private int[][] diceTable = {{0, 20, 1},
                                {1, 40, 1},
                                {2, 45, 1},
                                {3, 50, 1},
                                {6, 55, 1},
                                {10, 60, 1},
                                {13, 65, 1},
                                {16, 75, 1},
                                {15, 85, 1},
                                {37, 100, 20}};
   private int[] lootIds = {0, 1, 2, 3, 6, 10, 13, 15, 16, 37};
   /**
    * Nine slots with -1 in each; animStates has the same length and starts at 0.
    */
   private int[] diceValues = { -1, -1, -1, -1, -1, -1, -1, -1, -1};
   private int[] animStates = {0, 0, 0, 0, 0, 0, 0, 0, 0};
   private int[] cellPositions = {15, 70, 124, 88, 120, 151};
   private int[] memoryCellOffsets = {0, 2, 5, -1};
   private int resultDelay;
   /**
    * The rows differ in length, 2 and 3, and every slot starts at -1.
    */
   private int[][] lotteryState = {{-1, -1},
                                  {-1, -1, -1}};
   private Random random = new Random();
   short armorLevel = 30;
   boolean saveNotice = false;
   byte saveNoticeTimer;
   byte unlockTimer;
   short levelPageIndex;
   /**
    * Number of purchased areas, capped at 5. Level paging stops before an area not yet bought.
    */
   short upgradeLevel;
   /**
    * 1 once skill learning in column 0 no longer costs materials.
    */
   short skillUnlocked;
   private String[] smsHints = {"关卡已全部开启", "火焰等级已满", "体力等级已满", "宠物技能免费学习已开启"};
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
    * 0 is idle and 1 is requested; 2 and 3 are the two outcomes.
    */
   private short paymentState;
   /**
    * [p][0] counts type 0 payments for product p, and [p][1] is the count at which the full
    * reward is given.
    *
    * Rows indexed by charge entry. Only column 0 is read here, as the counter that picks the
    * alternative confirm dialogs.
    */
   short[][] purchaseCounts = {{0, 2}, {0, 2}, {0, 1}, {0, 1}, {0, 2}, {0, 2}};
   private String[] achievementNames = {"(已成功发送一条)", "(正版验证已开通)"};
   int chargeCursor;
   private int levelResult;
   /**
    * Screen to return to after the charge page; 100 means return straight to play.
    */
   int returnScreen;
   int returnSubState;
   /**
    * Ticks since the equip screen was entered. Input is taken only once it exceeds 3.
    */
   private int promptDelay;
   private String[][][] dialogScript = {{{"正版验证", "开启全部5大关卡，共25小关，尽情畅游新地图，体验冒险乐趣。资费4元，需发送2条短信，2元/条，不含通信费。"}},
                                        {{"火焰满级", "将火焰等级升至最高级10级，火焰伤害最高将达到300点，让您更加爽快的消灭大魔王。资费4元，需发送2条短信，2元/条，不含通信费。"}},
                                        {{"体力满级", "将体力上限升至满级8颗心。资费2元，发送1条短信，不含通信费。"}},
                                        {{"免费宠物技能", "免费学习小精灵的宠物技能，自由进行技能搭配，更能获得可爱漂亮的全部4套套装。只需资费2元，发送1条短信，不含通信费。"}},
                                        {{"购买4000金币(资费4元)", "购买4000个金币，满足你变成大富翁的愿望。资费4元，需发送2条短信，2元/条，不含通信费。"},
                                        {"购买1000金币(资费2元)", "购买1000个金币。资费2元，需发送1条短信，不含通信费。"}},
                                        {{"原地满血复活+体力上限满级(资费4元)", "主角受伤虚弱，无法继续行动。需要让主角原地满血复活吗？并将体力上限升至满级。仅仅只需要资费4元，发送2条短信，2元/条，不含通信费。"},
                                         {"原地满血复活+体力上限+1级(资费2元)", "主角受伤虚弱，无法继续行动。需要让主角原地满血复活吗？并提高1颗心的体力上限。仅仅只需要资费2元，发送1条短信，不含通信费。"},
                                         {"原地满血复活", "主角受伤虚弱，无法继续行动。需要让主角原地满血复活吗？仅仅只需要资费2元，发送1条短信，不含通信费。"}},
                                        {{"扩充包裹", "您的包裹已满，无法装下更多的道具，快将您的包裹扩充到无限制大小。资费2元，需发送1条短信，不含通信费。"}},
                                        {{"购买火龙", "获得强悍的宠物小火龙，强力龙吼能将怪物吼晕，更能免费学习各种攻击，掉宝技能，拉风酷炫的全部4套套装。只需资费2元，需发送1条短信，不含通信费。"}},
                                        {{"开锁技能", "神秘宝箱等待您来开启，只需购买开锁技能，就有机会获得宝箱内的火焰卡或心之碎片等顶级道具。资费2元，需发送1条短信，不含通信费。"}},
   };
   private int scrollX = 176;
   private int scrollMin = -600;
   private int waveTimer;
   private int waveInterval = 90;
   private int sparkleFrame = 0;
   private int waveFrame;
   private String[] infoLines = {"客服电话:", "4000000000", "010-00000000"};
   // Frames left before the bag-full offer may open again (MapObjects sets 15 on a blocked pickup).
   int fullTimer;
   // First-pickup hint shown by MapObjects, and its screen y.
   boolean tipVisible;
   int tipY;
   // Warning flash of the play screen and its frame counter.
   boolean warning;
   int warningTimer;
   // Set once the level-start countdown (levelTimer) has run out.
   boolean levelStarted;
   // Play time kept in the save (slot 400).
   int playTime;
   // Frames the save notice has been shown; GameCanvas clears saveNotice after 100.
   int saveNoticeCount;

    public DialogScreen(GameCanvas game, PlayerMotion motion) {
        int[] itemIconIds = {155, 157, 158, 159, 156};
        int[][] itemIconOffsets = {{0, 0}, {5, 15}, {5, 13}, {3, 15}, {2, 15}};
        int[][] panelBounds = {{20, 37, 110}, {55, 35, 85}, {55, 35, 85}, {55, 35, 85}, {65, 35, 75}};
        String[] descs = {"打开上锁的宝箱",
                          "小游戏时间增加1倍",
                          "小游戏获得的奖励增加1倍",
                          "食物制作时1份材料制作2份食物",
                          "主角死亡后获得意外奖励",
                          "增加2颗心体力",
                          "宠物友好度时间增加1倍",
                          "吼晕怪物的时间增加1倍",
                          "魔王掉宝增加并掉落宝箱",
                          "击败魔王后奖励大量金币",
                          "火焰蓄力时间缩短50%",
                          "火焰攻击力增加50%"
                          };
        this.game = game;
        this.motion = motion;
        settings = new Settings();
        factory = PanelFactory.getInstance(this);
        // The starting screen state.
        this.screenState = -2;
        try {
            // Slot 1 is not filled here and stays null.
            this.buttonImages = new Image[3];
            this.buttonImages[0] = Image.createImage("/logo0.txt");
            this.buttonImages[2] = Image.createImage("/logo.txt");
            if (null == this.background) {
                this.background = Image.createImage("/logoCountImg.txt");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        initBattle();

        try {
            // When the messaging classes are missing, the constructor still completes and host
            // stays null.
            host = new Controller(this);
            host.open("sms://");
        } catch (ClassNotFoundException cnfe) { // messaging classes unavailable
        }
    }

    // sends the purchase SMS for the selected offer
    private void startPayment() {
        // Nothing is sent in any other action stage.
        if (paymentState == 1) {
            // dialogScript has nine entries, 0 to 8, the same range as these cases. Any other
            // value sends nothing.
            switch (chargeCursor) {
                case 0:
                    // Every message goes to the same number; the body is a fixed code followed by
                    // game.getPalNum().
                    host.send("1066000000", "PAY_CODE_01" + game.getPalNum(), null);
                    break;
                case 1:
                    host.send("1066000000", "PAY_CODE_02" + game.getPalNum(), null);
                    break;
                case 2:
                    host.send("1066000000", "PAY_CODE_03" + game.getPalNum(), null);
                    break;
                case 3:
                    host.send("1066000000", "PAY_CODE_04" + game.getPalNum(), null);
                    break;
                case 4:
                    // levelResult picks the sub-offer. dialogScript[4] has two entries; a
                    // value other than 0 or 1 sends nothing.
                    if (levelResult == 0) {
                        host.send("1066000000", "PAY_CODE_07" + game.getPalNum(), null);
                    } else if (levelResult
                            == 1) {
                        host.send("1066000000", "PAY_CODE_06" + game.getPalNum(), null);
                    }
                    break;
                case 5:
                    // dialogScript[5] has three entries, but only 0 gets its own code; 1 and 2
                    // both send the same one.
                    if (levelResult == 0) {
                        host.send("1066000000", "PAY_CODE_09" + game.getPalNum(), null);
                    } else {
                        host.send("1066000000", "PAY_CODE_08" + game.getPalNum(), null);
                    }
                    break;
                case 6:
                    host.send("1066000000", "PAY_CODE_11" + game.getPalNum(), null);
                    break;
                case 7:
                    host.send("1066000000", "PAY_CODE_05" + game.getPalNum(), null);
                    break;
                case 8:
                    host.send("1066000000", "PAY_CODE_10" + game.getPalNum(), null);
            }
        }
    }

    private void loadFmResources() {
        // Each table is read only while its field is null, so repeated calls reuse what is loaded;
        // releaseResources nulls the fm tables so the next call reads them again.
        if (this.frameData == null) {
            this.frameData = this.settings.readInt3D("/fmdata/FmFrame.txt");
        }
        if (this.actionData == null) {
            this.actionData = this.settings.readInt3D("/fmdata/FmAction.txt");
        }
        if (this.backgroundSprites == null) {
            this.backgroundSprites = this.settings.readInt3D("/fmdata/FmSpirdFrame.txt");
        }
        if (this.backgroundActions == null) {
            this.backgroundActions = this.settings.readInt3D("/fmdata/FmSpirdAct.txt");
        }
        if (this.moduleData == null) {
            this.moduleData = this.settings.readTable("/fmdata/FmModule.txt");
        }
        if (this.moduleImages == null) {
            this.moduleImages = new Image[this.moduleData.length];
            // each module row: source image index, x, y, width, height
            for (int i = 0; i < this.moduleImages.length; ++i) {
                this.moduleImages[i] = Image.createImage(this.backgroundImages[this.moduleData[i][0]], this.moduleData[i][1], this.moduleData[i][2], this.moduleData[i][3], this.moduleData[i][4], 0);
            }
        }
        // Runs only after the slicing above, because the slices are cut from these source images;
        // only slots 0 to 2 are dropped, so fm images 3 and 4 stay loaded.
        if (this.backgroundImages != null) {
            for (int i = 0; i < 3; ++i) {
                this.backgroundImages[i] = null;
            }
        }
        if (this.dataTables == null) {
            this.dataTables = this.settings.readInt3D("/uiTxt/ZMissionData.txt");
        }
        if (this.dialogPortraits == null) {
            this.dialogPortraits = this.settings.readTable("/uiTxt/DioT.txt");
        }
        if (this.extraPortraits == null) {
            this.extraPortraits = this.settings.readTable("/uiTxt/DioBQ.txt");
        }
    }

    /**
     * Unmatched commands change nothing; a null command throws on the first equals call.
     */
    public final void handleCommand(String command) {
        if (command.equals("sms")) {
            this.currentPage = this.chargePage;
            this.currentPage.selection = 0;
            this.chargeCursor = 0;
            this.screenState = 4;
        } else if (command.equals("continue")) {
            this.game.gameState = 2;
            this.screenState = 0;
            this.currentPage = this.hudPage;
            this.game.dirty = true;
        } else if (command.equals("option")) {
            if (this.helpPage == null) {
                this.helpPage = this.createScreen(this.menuUiNames[0]);
            }
            this.currentPage = this.helpPage;
            if (this.screenState == 11) {
                this.dialogStep = 1;
            } else {
                this.dialogStep = 0;
            }
            this.screenState = 17;
        } else if (command.equals("help")) {
            if (this.settingsPage == null) {
                this.settingsPage = this.createScreen(this.menuUiNames[1]);
            }
            this.currentPage = this.settingsPage;
            this.currentPage.selection = 0;
            if (this.screenState == 11) {
                this.dialogStep = 1;
            } else {
                this.dialogStep = 0;
            }
            this.screenState = 16;
        } else if (command.equals("exit")) {
            // Runs before the fields below are reset.
            this.nextLoadingTip();
            this.screenState = -1;
            if (this.borderPanel == null) {
                this.borderPanel = this.createScreen(this.menuUiNames[23]);
            }
            this.currentPage = this.borderPanel;
            this.pauseForm = null;
            this.game.level = 0;
            this.game.nextLevel = 0;
            // Nulled before initBattle runs, so initBattle allocates a fresh 46-slot table of -1
            // and zeroes battleCount again.
            this.bagItems = null;
            this.battleCount = 0;
            this.activeTask = -1;
            this.initBattle();
        } else if (command.equals("music on")) {
            this.volume = 2;
            // Same return rule as closing option or help: dialogStep 1 goes back to state 11, and
            // 0 goes to the border panel in state 5.
            if (this.dialogStep == 1) {
                this.currentPage = this.pauseForm;
                this.screenState = 11;
            } else if (this.dialogStep == 0) {
                this.screenState = 5;
                if (this.borderPanel == null) {
                    this.borderPanel = this.createScreen(this.menuUiNames[23]);
                }
                this.currentPage = this.borderPanel;
            }
        } else if (command.equals("music off")) {
            this.volume = 0;
            if (this.dialogStep == 0) {
                this.screenState = 5;
                if (this.borderPanel == null) {
                    this.borderPanel = this.createScreen(this.menuUiNames[23]);
                }
                this.currentPage = this.borderPanel;
            }
            if (this.dialogStep == 1) {
                this.currentPage = this.pauseForm;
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
                    this.currentPage = this.borderPanel;
                } else {
                    this.currentPage = this.pauseForm;
                    this.screenState = 11;
                }
            } else if (this.screenState == 11) {
                this.game.gameState = 2;
                this.screenState = 0;
                this.currentPage = this.hudPage;
            }
        } else if (command.equals("bag")) {
            this.screenState = 2;
            this.subState = 0;
            this.bagCursor = 0;
            this.bagRow = 0;
            if (this.bagPage == null) {
                this.bagPage = this.createScreen(this.menuUiNames[2]);
            }
            this.currentPage = this.bagPage;
        } else if (command.equals("mission")) {
            this.screenState = 1;
            if (this.questPage == null) {
                this.questPage = this.createScreen(this.menuUiNames[6]);
            }
            this.currentPage = this.questPage;
            // Cleared first so no earlier mission name stays on the label when activeTask is -1.
            setNodeValue(this.currentPage, "label81", "", 0);
            if (this.activeTask != -1) {
                // activeTask must be a valid index into missionNames whenever it is not -1.
                setNodeValue(this.currentPage, "label81", this.missionNames[this.activeTask], 0);
            }
            this.currentPage.layout();
        } else if (command.equals("zhuangtai")) {
            this.screenState = 20;
            if (this.statusPage == null) {
                this.statusPage = this.createScreen(this.menuUiNames[21]);
            }
            this.currentPage = this.statusPage;
        } else if (command.equals("pet")) {
            // With no pet, this shows message state 14 with subState 5 instead of opening the pet
            // panel.
            if (this.game.gameLevel.petCount > 0) {
                this.screenState = 9;
                this.promptDelay = 0;
                if (this.petPage == null) {
                    this.petPage = this.createScreen(this.menuUiNames[24]);
                }
                this.currentPage = this.petPage;
            } else {
                this.screenState = 14;
                this.subState = 5;
                this.message = "你还没有宠物，暂时无法进入。";
            }
        } else if (command.equals("shop")) {
            this.screenState = 7;
            if (this.shopPage == null) {
                this.shopPage = this.createScreen(this.menuUiNames[12]);
            }
            this.currentPage = this.shopPage;
        }
    }

    // Loads the UI layout stored at /save/<name>.uid
    public final BaseItem createScreen(String name) {
        // The callback and screen size go on PanelFactory itself, so they are set again before
        // every load; the panel is sized for a 176 by 208 screen.
        PanelFactory.setCallback(new ScreenCallback(this));
        PanelFactory.setScreenSize(176, 208);
        BaseItem node;
        (node = this.factory.load(new StringBuffer().append("/save/").append(name).append(".uid").toString())).selection = 0;
        return node;
    }

    private void initImages() {
        if (this.icons == null) {
            this.icons = new Image[171];
            // 171 icons, "/picture/0.png" to "/picture/170.png"; a file that fails to load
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
        this.introTimer = 0;
        if (this.particles == null) {
            this.particles = new int[16];
        }
        // particles holds groups of four; each group's first slot starts at -80 and its fourth
        // gets a random value, where a non-negative draw gives 2 to 8. The middle two slots are
        // left as they are.
        for (int i = 0; i < this.particles.length; i += 4) {
            this.particles[i + 3] = Math.abs(this.random.nextInt()) % 7 + 2;
            this.particles[i] = -80;
        }
        this.introStage = 0;
        this.blinkPhase = 0;
        this.menuCursor = 0;
        this.menuCursorMax = 5;
        this.loadingFrame = 0;
    }

    public final void releaseResources() {
        this.frameData = null;
        this.actionData = null;
        this.backgroundSprites = null;
        this.backgroundActions = null;
        this.moduleData = null;
        this.backgroundImages = null;
        this.introTimer = 0;
        this.actionFrame = 0;
        this.actionIndex = 0;
        this.particles = null;
        this.introStage = 0;
        this.blinkPhase = 0;
    }

    public final void resetMissionState() {
        this.bagItems = null;
        this.activeTask = -1;
        this.cardIds = null;
        this.petSkills = null;
        this.unlockedLevels = 0;
        this.armorLevel = 0;
        this.offeredTask = 0;
        // Starts at 1, so row 0 of purchaseCounts keeps its value; purchaseCounts must be non-null here.
        for (int i = 1; i < this.purchaseCounts.length; ++i) {
            this.purchaseCounts[i][0] = 0;
        }
    }

    public final void initBattle() {
        this.bagCursor = 0;
        this.sellAmount = 0;
        this.bagAction = 0;
        this.craftCursorMax = 3;
        this.menuCursor = 0;
        // Mode 1 starts on tab 1 instead of tab 0.
        if (this.game.gameState == 1) {
            this.menuCursor = 1;
        }

        this.menuCursorMax = 5;
        // Battles start with the cursor on slot 5, while the field's initial value is 4.
        this.pointerTarget = 5;
        this.loadingFrame = 0;
        this.npcIndex = -1;
        this.upgradeCursor = 0;
        this.skillOffset = 0;
        this.buyAmount = 1;
        this.subState = 0;
        this.openedFromGame = 0;
        this.choice = 0;
        this.bobPhase = 1;
        this.bobTimer = 0;
        // Allocated only when null, so entries survive later calls until bagItems is nulled; -1
        // marks an unused slot in all three tables below.
        if (this.bagItems == null) {
            this.battleCount = 0;
            this.bagItems = new int[46];
            for (int i = 0; i < this.bagItems.length; ++i) {
                this.bagItems[i] = -1;
            }
        }
        if (this.cardIds == null) {
            this.cardIds = new int[22];
            for (int i = 0; i < this.cardIds.length; ++i) {
                this.cardIds[i] = -1;
            }
            // cardCount is zeroed only together with a fresh cardIds array.
            this.cardCount = 0;
        }
        if (this.petSkills == null) {
            this.petSkills = new int[2][3];
            for (int i = 0; i < this.petSkills.length; ++i) {
                for (int j = 0; j < this.petSkills[i].length; ++j) {
                    this.petSkills[i][j] = -1;
                }
            }
        }
    }

    public final void resetDialog() {
        this.dialogIndex = 0;
        this.advancing = false;
        this.arrowBob = 0;
        this.bobPhase = 1;
        this.bobTimer = 0;
        this.storyLine = 0;
        this.closeTimer = 0;
        this.closeOffset = 0;
        this.closing = false;
        // Line count of the group's first text at width dialogTextBox[2], which starts as 100;
        // tutorialIndex must index a row of dialogLines that has at least one entry.
        this.dialogLineCount = this.countLines(this.dialogLines[this.tutorialIndex][this.dialogIndex], this.dialogTextBox[2]);
    }

    // Per-frame update of the current screen state.
    public final void update(GameLevel level) {
        blinkTimer++;
        // blinkFrame alternates between 0 and 1, changing every second update.
        if (blinkTimer > 1) {
            blinkFrame++;
            blinkTimer = 0;
            blinkFrame %= 2;
        }
        switch (screenState) {
            case -2:
                loadingTimer++;
                // After 20 updates the bar grows 15 px per update, up to the width of
                // buttonImages[2]. On the 41st update loading moves on to state -1.
                if (loadingTimer > 20) {
                    loadingWidth += 15;
                    if (loadingWidth > buttonImages[2].getWidth()) {
                        loadingWidth = buttonImages[2].getWidth();
                    }
                }
                if (loadingTimer > 40) {
                    screenState = -1;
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
                        if (portraitImages == null) {
                            portraitImages = new Image[15];
                            for (int i = 0; i < portraitImages.length; i++) {
                                try {
                                    portraitImages[i] = Image.createImage(new StringBuffer().append("/Dioimage/").append(i)
                                            .append(".png").toString());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (extraImages == null) {
                            extraImages = new Image[22];
                            for (int i = 0; i < extraImages.length; i++) {
                                try {
                                    extraImages[i] = Image.createImage(new StringBuffer().append("/npcimage/").append(i)
                                            .append(".png").toString());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (itemImages == null) {
                            itemImages = new Image[12];
                            for (int i = 0; i < itemImages.length; i++) {
                                try {
                                    itemImages[i] = Image.createImage(new StringBuffer().append("/cwjineng/").append(i)
                                            .append(".png").toString());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case 35:
                        initImages();
                        break;
                    case 60:
                        loadFmResources();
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
                        if (levelNames == null) {
                            new TextReader(getClass().getResourceAsStream("/read/gtstr.txt"));
                            levelNames = TextReader.readLines("/read/gtstr.txt");
                        }
                        break;
                    case 95:
                        if (this.closeButton == null) {
                            this.closeButton = createScreen(menuUiNames[10]);
                        }
                        if (hudPage == null) {
                            hudPage = createScreen(menuUiNames[8]);
                        }
                        if (tipScreen == null) {
                            tipScreen = createScreen(menuUiNames[25]);
                        }
                        if (chargePage == null) {
                            chargePage = createScreen(menuUiNames[26]);
                        }
                        break;
                    case 105:
                        // Only the first-run branch resets loadProgress to 0. The other path
                        // leaves it at 105, where no case matches again.
                        if (this.game.firstRun) {
                            screenState = 12;
                            loadProgress = 0;
                            break;
                        }
                        screenState = 27;
                        break;
                    default:
                        break;
                }
                System.gc();
                break;
            case 1:
                // A activeTask of -1 means none. A mission in state 1 gets canCompleteTask on
                // the next update.
                if (activeTask != -1 && this.game.playerData.tasks[activeTask].state == 1) {
                    canCompleteTask(activeTask);
                }
                break;
            case 2:
                if (subState == 4) {
                    // bagItems[bagCursor] must index itemMultipliers. An entry of 0 makes the
                    // total price 0.
                    price = sellAmount * itemMultipliers[this.bagItems[bagCursor]];
                }
                removeCompletedItems();
                // One tint update runs per 20 points of attributes[7]: 160 gives 8 slots and 200
                // gives 10.
                for (int i = 0; i < this.game.gameLevel.actors[0][0].attributes[7] / 20; i++) {
                    updateSlotTint(level, i);
                }
                break;
            case 3:
                // talkState 2 means no dialog is open. resetDialog runs once when this state first
                // sees it, and mode 1 then blocks repeats.
                if (screenState == 3 && talkState == 2) {
                    talkState = 1;
                    resetDialog();
                }
                // A requested line advance is applied once and then cleared.
                if (advancing) {
                    dialogIndex++;
                    advancing = false;
                }
                tickAnimation(2);
                // Closing moves closeOffset by 3 per update. On the fifth update (offset 15)
                // everything resets and control returns to hudPage.
                if (closing) {
                    closeOffset += 3;
                    if (++closeTimer > 4) {
                        closeOffset = 0;
                        talkState = 2;
                        closeTimer = 0;
                        closing = false;
                        screenState = 0;
                        currentPage = hudPage;
                    }
                }
                // dialogIndex must stay below the length of dialogLines[tutorialIndex], which is
                // indexed here every update. Lines wrap at width dialogTextBox[2], which is 100.
                dialogLineCount = countLines(dialogLines[tutorialIndex][dialogIndex], dialogTextBox[2]);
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
                            switch (chargeCursor) {
                                case 0:
                                case 1:
                                case 2:
                                case 4:
                                    switch (levelResult) {
                                        case 0:
                                            // Type 0 payments are counted in purchaseCounts[p][0]
                                            // against the limit in [p][1]. The reward is granted
                                            // only when the count reaches the limit, and the count
                                            // is clamped there; below the limit subState 6 is
                                            // shown instead.
                                            purchaseCounts[chargeCursor][0]++;
                                            if (purchaseCounts[chargeCursor][0] >= purchaseCounts[chargeCursor][1]) {
                                                purchaseCounts[chargeCursor][0] = purchaseCounts[chargeCursor][1];
                                                subState = 4;
                                                switch (chargeCursor) {
                                                    case 0:
                                                        upgradeLevel = 5;
                                                        break;
                                                    case 1:
                                                        this.game.gameLevel.actors[0][0].attributes[41] = 10;
                                                        break;
                                                    case 2:
                                                        this.game.gameLevel.actors[0][0].attributes[44] = 5;
                                                        // attributes[7] is attributes[44] * 20 + 60, plus 40
                                                        // while the actor at row 25 + activePet has
                                                        // attributes[5] above 0 and cache[5] set. With
                                                        // attributes[44] at 5 that gives 160, or 200 with
                                                        // the bonus, and attributes[3] is then set to the
                                                        // same value.
                                                        this.game.gameLevel.actors[0][0].attributes[7] = this.game.gameLevel.actors[0][0].attributes[44]
                                                                * 20 + 60;
                                                        if (this.game.gameLevel.petCount > 0
                                                                && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].attributes[5] > 0
                                                                && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].cache[5] == 1) {
                                                            this.game.gameLevel.actors[0][0].attributes[7] += 40;
                                                        }
                                                        this.game.gameLevel.actors[0][0].attributes[3] = this.game.gameLevel.actors[0][0].attributes[7];
                                                        break;
                                                    case 4:
                                                        // 4000 - levelResult * 3000 gives 4000 for type 0
                                                        // and 1000 for type 1. In this branch levelResult is
                                                        // 0, so this adds 4000.
                                                        this.game.gameLevel.actors[0][0].flags[37] += 4000 - levelResult * 3000;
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
                                            switch (chargeCursor) {
                                                case 0:
                                                    upgradeLevel++;
                                                    break;
                                                case 1:
                                                    this.game.gameLevel.actors[0][0].attributes[41]++;
                                                    break;
                                                case 2:
                                                    this.game.gameLevel.actors[0][0].attributes[44]++;
                                                    this.game.gameLevel.actors[0][0].attributes[7] = this.game.gameLevel.actors[0][0].attributes[44] * 20
                                                            + 60;
                                                    if (this.game.gameLevel.petCount > 0
                                                            && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].attributes[5] > 0
                                                            && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].cache[5] == 1) {
                                                        this.game.gameLevel.actors[0][0].attributes[7] += 40;
                                                    }
                                                    this.game.gameLevel.actors[0][0].attributes[3] = this.game.gameLevel.actors[0][0].attributes[7];
                                                    break;
                                                case 4:
                                                    // Here levelResult is 1, so this adds 1000.
                                                    this.game.gameLevel.actors[0][0].flags[37] += 4000 - levelResult * 3000;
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
                                    skillUnlocked = 1;
                                    purchaseCounts[chargeCursor][0]++;
                                    subState = 4;
                                    if (this.game.gameLevel.actors[0][0].flags[38] <= 0) {
                                        pressKey(38);
                                    }
                                    if (this.game.gameLevel.actors[0][0].flags[39] <= 0) {
                                        pressKey(39);
                                    }
                                    if (this.game.gameLevel.actors[0][0].flags[40] <= 0) {
                                        pressKey(40);
                                    }
                                    if (this.game.gameLevel.actors[0][0].flags[41] <= 0) {
                                        pressKey(41);
                                    }
                                    // pressKey runs for each of 38..41 only while its value is
                                    // still 0 or below. These values are set to 1 only after the
                                    // checks, so moving the assignments above the checks would
                                    // skip every unlock.
                                    this.game.gameLevel.actors[0][0].flags[38] = 1;
                                    this.game.gameLevel.actors[0][0].flags[39] = 1;
                                    this.game.gameLevel.actors[0][0].flags[40] = 1;
                                    this.game.gameLevel.actors[0][0].flags[41] = 1;
                                    break;
                                case 6:
                                    itemLimit = 1;
                                    subState = 12;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 13:
                            switch (chargeCursor) {
                                case 3:
                                    skillUnlocked = 1;
                                    purchaseCounts[chargeCursor][0]++;
                                    subState = 12;
                                    break;
                                case 6:
                                    itemLimit = 1;
                                    subState = 12;
                                    break;
                                case 7:
                                    // Product 7 sets petCount to 2 and activePet to 1, then grants
                                    // skills 42..45.
                                    this.game.gameLevel.petCount = 2;
                                    this.game.gameLevel.activePet = 1;
                                    subState = 12;
                                    if (this.game.gameLevel.actors[0][0].flags[42] <= 0) {
                                        pressKey(42);
                                    }
                                    if (this.game.gameLevel.actors[0][0].flags[43] <= 0) {
                                        pressKey(43);
                                    }
                                    if (this.game.gameLevel.actors[0][0].flags[44] <= 0) {
                                        pressKey(44);
                                    }
                                    if (this.game.gameLevel.actors[0][0].flags[45] <= 0) {
                                        pressKey(45);
                                    }
                                    // Same order as for 38..41: the checks above must run before
                                    // these values are set to 1.
                                    this.game.gameLevel.actors[0][0].flags[42] = 1;
                                    this.game.gameLevel.actors[0][0].flags[43] = 1;
                                    this.game.gameLevel.actors[0][0].flags[44] = 1;
                                    this.game.gameLevel.actors[0][0].flags[45] = 1;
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
                updateParticles();
                break;
            case 7:
                price = prices[shopCursor] * buyAmount;
                if (subState == 14 && paymentState == 0) {
                    paymentState = 1;
                    chargeCursor = 4;
                    startPayment();
                }
                if (paymentState == 2) {
                    subState = 12;
                    paymentState = 0;
                    break;
                }
                if (paymentState == 3) {
                    paymentState = 0;
                    if (levelResult == 0) {
                        purchaseCounts[4][0]++;
                        if (purchaseCounts[4][0] < purchaseCounts[4][1]) {
                            subState = 15;
                        } else {
                            // Type 0 adds 4000 only once the count reaches its limit; type 1 below
                            // adds 1000 for each payment.
                            this.game.gameLevel.actors[0][0].flags[37] += 4000 - levelResult * 3000;
                            subState = 11;
                        }
                    } else {
                        this.game.gameLevel.actors[0][0].flags[37] += 4000 - levelResult * 3000;
                        subState = 11;
                    }
                    saveProgress();
                }
                break;
            case 8:
                for (int i = 0; i < this.game.gameLevel.actors[0][0].attributes[7] / 20; i++) {
                    updateSlotTint(level, i);
                }
                if (subState == 12 && paymentState == 0) {
                    paymentState = 1;
                    // upgradeCursor 0 maps to product 1 and upgradeCursor 1 to product 2, matching
                    // purchaseCounts[1] and [2] below.
                    chargeCursor = upgradeCursor + 1;
                    startPayment();
                }
                if (paymentState == 2) {
                    paymentState = 0;
                    subState = 10;
                    break;
                }
                if (paymentState == 3) {
                    paymentState = 0;
                    switch (upgradeCursor) {
                        case 0:
                            if (levelResult == 0) {
                                purchaseCounts[1][0]++;
                                if (purchaseCounts[1][0] < purchaseCounts[1][1]) {
                                    subState = 13;
                                    break;
                                }
                                subState = 9;
                                this.game.gameLevel.actors[0][0].attributes[41] = 10;
                                break;
                            }
                            if (levelResult == 1) {
                                subState = 9;
                                this.game.gameLevel.actors[0][0].attributes[41]++;
                            }
                            break;
                        case 1:
                            if (levelResult == 0) {
                                purchaseCounts[2][0]++;
                                subState = 9;
                                this.game.gameLevel.actors[0][0].attributes[44] = 5;
                            } else if (levelResult == 1) {
                                subState = 9;
                                this.game.gameLevel.actors[0][0].attributes[44]++;
                            }
                            this.game.gameLevel.actors[0][0].attributes[7] = this.game.gameLevel.actors[0][0].attributes[44] * 20 + 60;
                            if (this.game.gameLevel.petCount > 0 && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].attributes[5] > 0
                                    && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].cache[5] == 1) {
                                this.game.gameLevel.actors[0][0].attributes[7] += 40;
                            }
                            this.game.gameLevel.actors[0][0].attributes[3] = this.game.gameLevel.actors[0][0].attributes[7];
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
                if (this.game.playerData.tasks[30].state == 3 && this.game.gameLevel.petCount < 2) {
                    if (promptDelay == 3) {
                        // The current state and subState are saved so the prompt can return to
                        // this screen.
                        returnScreen = screenState;
                        returnSubState = subState;
                        currentPage.selection = 0;
                        currentPage = chargePage;
                        chargeCursor = 7;
                        screenState = 4;
                        subState = 9;
                    }
                    break;
                }
                promptDelay = 4;
                break;
            case 10:
                removeCompletedItems();
                break;
            case 12:
                // Stage 8 stops the intro timing; the ending update below still runs.
                if (introStage != 8) {
                    introTimer++;
                    // actionData[sequence][frame][0] is the number of updates that frame stays
                    // shown.
                    if (introTimer >= actionData[actionIndex][actionFrame][0]) {
                        actionFrame++;
                        introTimer = 0;
                        if (actionFrame >= actionData[actionIndex].length) {
                            // Stages 0 and 1 both play sequence 1, so it plays twice. Nothing in
                            // this switch moves stage 4 on; it keeps replaying sequence 3, and
                            // only stage 5 leads to the ending screen.
                            switch (introStage) {
                                case 0:
                                    introStage = 1;
                                    actionIndex = 1;
                                    break;
                                case 1:
                                    introStage = 2;
                                    actionIndex = 1;
                                    break;
                                case 2:
                                    introStage = 3;
                                    actionIndex = 2;
                                    break;
                                case 3:
                                    actionIndex = 3;
                                    introStage = 4;
                                    break;
                                case 5:
                                    actionIndex = 4;
                                    screenState = 5;
                                    if (borderPanel == null) {
                                        borderPanel = createScreen(menuUiNames[23]);
                                    }
                                    currentPage = borderPanel;
                                    currentPage.update();
                                    if (game.saveVersion == 1) {
                                        menuCursor = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            introTimer = 0;
                            actionFrame = 0;
                            // This keeps the sequence index inside actionData when a stage points
                            // past the last sequence.
                            if (actionIndex >= actionData.length) {
                                actionIndex = actionData.length - 1;
                                introTimer = 0;
                            }
                        }
                    }
                }
                if (introStage == 4) {
                    blinkPhase++;
                    if (blinkPhase > 4) {
                        blinkPhase = 0;
                    }
                }
                updateParticles();
                break;
            case 13: {
                // Level loading, one step per frame.
                // One loading step runs per update, with game.transitionStep going from 0 to 59. Only
                // the listed steps do work; the others just advance the counter.
                switch (this.game.transitionStep) {
                    case 0:
                        // With loadPending 1, messageIndex is taken from saveData[299] here, and
                        // step 6 forces level 0.
                        if (this.loadPending == 1) {
                            this.messageIndex = this.game.saveData[299];
                        }
                        if (this.buttonImages != null) {
                            this.buttonImages = null;
                        }
                        // newGameFlag 1 drops every level array, clears the pools, resets progress
                        // and sets the missions to null. Otherwise only the level, scenery, map
                        // and particle data are released.
                        if (this.game.newGameFlag == 1) {
                            this.game.gameLevel.releaseResources();
                            this.game.gameLevel.tileImages = null;
                            this.game.gameLevel.actors = null;
                            this.game.gameLevel.openedChests = null;
                            this.game.mapObjects.reset();
                            this.game.hero.releaseResources();
                            this.game.gameLevel.effectData.clear();
                            this.game.scene.flags = null;
                            this.game.scene.current = 0;
                            this.game.scene.step = 0;
                            this.game.scene.blink = false;
                            this.game.scene.lastStep = -1;
                            this.releaseResources();
                            this.resetMissionState();
                            this.game.playerData.tasks = null;
                        } else {
                            this.game.gameLevel.releaseResources();
                            this.game.mapObjects.sprites = null;
                            this.game.mapObjects.spriteSizes = null;
                            this.game.mapObjects.effects = null;
                            this.game.mapObjects.sockets = null;
                            System.gc();
                            this.game.hero.releaseResources();
                            this.game.gameLevel.effectData.clear();
                            System.gc();
                            this.releaseResources();
                        }
                        System.gc();
                        break;
                    case 6:
                        if (this.loadPending == 1) {
                            this.game.level = 0;
                        }
                        this.game.mapObjects.loadImages();
                        break;
                    case 12:
                        this.game.hero.loadLevel(this.game.level);
                        break;
                    case 48: {
                        this.initBattle();
                        this.game.scene.load();
                        this.game.mapObjects.spawnProps(this.game.hero.propSpawns);
                        // Margins are zeroed here so that step 55 computes maxX with no margin.
                        // Level 0 sets panOffset only after maxX has been computed.
                        this.game.motion.leftBound = 0;
                        this.game.motion.panOffset = 0;
                        break;
                    }
                    case 53:
                        if (this.game.newGameFlag == 1) {
                            // In reload mode 1, step 0 set playerData.tasks to null. The missions
                            // must be rebuilt here before step 55 reads them.
                            this.game.playerData.reload();
                        }
                        break;
                    case 55: {
                        // newGameFlag is cleared only here, after step 53 has read it. Clearing it
                        // earlier would leave playerData.tasks null after a full reset.
                        this.game.newGameFlag = 0;
                        this.game.restoreProgress();
                        this.game.mapObjects.initEffects(this.game.hero.actors);
                        // Place the camera around the player and clamp it to the map.
                        PlayerSprite player = this.game.gameLevel.actors[0][0];
                        this.game.motion.width = 176;
                        this.game.motion.height = 208;
                        this.game.motion.cameraX = player.attributes[8] - 10;
                        this.game.motion.cameraY = player.attributes[9] - 195;
                        this.game.motion.followOffsetY = 160;
                        this.game.motion.mode = 0;
                        // attributes[2] chooses between the two horizontal placements; any other
                        // value keeps x at attributes[8] - 10. The y set above is always replaced
                        // below.
                        if (player.attributes[2] == 1) {
                            this.game.motion.cameraX = player.attributes[8] + player.attributes[10] - this.game.motion.followMarginX;
                        }
                        if (player.attributes[2] == 0) {
                            this.game.motion.cameraX = player.attributes[8] - this.game.motion.width + this.game.motion.followMarginX;
                        }
                        this.game.motion.cameraY = player.attributes[9] - 160;
                        // Tiles are 16 px, so 100 columns give maxX = 1600 - 176 - panOffset,
                        // and 30 rows give maxY = 480 - 208 = 272.
                        this.game.motion.maxX = (this.game.hero.columns << 4) - this.game.motion.width - this.game.motion.panOffset;
                        this.game.motion.minX = 0 + this.game.motion.leftBound;
                        this.game.motion.minY = 0;
                        this.game.motion.maxY = (this.game.hero.rows << 4) - this.game.motion.height;
                        // The left clamp puts x 2 px inside minX. The max clamps run last, so on a
                        // map narrower than the view maxX wins.
                        if (this.game.motion.cameraX <= this.game.motion.minX) {
                            this.game.motion.cameraX = this.game.motion.minX + 2;
                        }
                        if (this.game.motion.cameraX > this.game.motion.maxX) {
                            this.game.motion.cameraX = this.game.motion.maxX;
                        }
                        if (this.game.motion.cameraY <= 0) {
                            this.game.motion.cameraY = 0;
                        }
                        if (this.game.motion.cameraY > this.game.motion.maxY) {
                            this.game.motion.cameraY = this.game.motion.maxY;
                        }
                        // On level 0, the mission in progress is reapplied to the freshly loaded
                        // scenery and actors, so gates and actors match a mission in state 1.
                        if (this.game.level == 0) {
                            this.game.motion.panOffset = 256;
                            switch (this.activeTask) {
                                case 0:
                                    if (this.game.playerData.tasks[this.activeTask].state == 1) {
                                        if (this.game.mapObjects.sprites[0].state == 0) {
                                            this.game.mapObjects.sprites[0].state = 1;
                                        }
                                    }
                                    break;
                                case 1:
                                    if (this.game.playerData.tasks[this.activeTask].state == 1) {
                                        if (this.game.mapObjects.sprites[1].state == 0) {
                                            this.game.mapObjects.sprites[1].state = 1;
                                            this.game.gameLevel.actors[48][0].attributes[1] = 0;
                                        }
                                    }
                                    break;
                                case 2:
                                    if (this.game.playerData.tasks[this.activeTask].state == 1) {
                                        this.game.gameLevel.actors[2][0].attributes[1] = 0;
                                        this.game.gameLevel.actors[2][0].attributes[3] = 1;
                                        this.game.gameLevel.actors[2][0].dropped = false;
                                    }
                                    break;
                                case 3:
                                    if (this.game.playerData.tasks[this.activeTask].state == 1) {
                                        this.game.gameLevel.actors[14][0].attributes[1] = 0;
                                        this.game.gameLevel.actors[14][0].attributes[3] = 1;
                                        this.game.gameLevel.actors[14][0].dropped = false;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                System.gc();
                // gameLevel.loadSprites runs on every loading update, not only on one step.
                this.game.gameLevel.loadSprites(this.game.hero.actorSpawns);
                this.game.transitionStep++;
                if (this.game.transitionStep >= 60) {
                    // At step 60 the load ends. In chapter 0 while scene.flags[0] is below 2, gameState
                    // becomes 2 and transitionStep stays at 60; otherwise play starts and transitionStep
                    // returns to 0.
                    if (this.game.scene.current == 0 && this.game.scene.flags[this.game.scene.current] < 2) {
                        this.game.gameState = 2;
                    } else {
                        this.game.gameState = 5;
                        this.game.opening = true;
                        this.game.transitionStep = 0;
                    }
                    currentPage = hudPage;
                }
                loadingFrame++;
                if (loadingFrame >= 6) {
                    loadingFrame = 0;
                }
                break;
            }
            case 14:
                if (!inputLocked) {
                    // subState 12 buys product 0 and subState 20 buys product 8.
                    if ((subState == 12 || subState == 20) && paymentState == 0) {
                        paymentState = 1;
                        if (subState == 12) {
                            chargeCursor = 0;
                        } else {
                            chargeCursor = 8;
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
                                switch (levelResult) {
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
                                this.game.gameLevel.actors[25][0].cache[0] = 1;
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
                if (this.game.playerData.tasks[30].state == 3 && this.game.gameLevel.petCount < 2) {
                    if (promptDelay == 3) {
                        returnScreen = screenState;
                        returnSubState = subState;
                        currentPage.selection = 0;
                        currentPage = chargePage;
                        chargeCursor = 7;
                        screenState = 4;
                        subState = 9;
                    }
                } else {
                    promptDelay = 4;
                }
                // subStates 20 and 21 both buy product 3. On success, 20 fills a free slot and 21
                // replaces the slot at skillCursor[2].
                if (subState >= 20 && subState <= 21 && paymentState == 0) {
                    paymentState = 1;
                    chargeCursor = 3;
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
                    skillUnlocked = 1;
                    switch (subState) {
                        case 20:
                            // Put the skill into the first free slot.
                            for (int i = 0; i < petSkills[skillCursor[0]].length; i++) {
                                if (petSkills[skillCursor[0]][i] == -1) {
                                    // Skill ids start at 1, with six per row: row 1, column 2
                                    // gives 1 * 6 + 2 + 1 = 9. A slot holding -1 is empty. If no
                                    // slot is empty, nothing is equipped, but the flag, unlocks
                                    // and save below still run.
                                    petSkills[skillCursor[0]][i] = skillCursor[0] * 6 + skillCursor[1] + 1;
                                    this.game.gameLevel.actors[25 + skillCursor[0]][0].cache[petSkills[skillCursor[0]][i]] = 1;
                                    break;
                                }
                            }
                            break;
                        case 21:
                            // The old skill's cache flag is cleared before the new one is set.
                            // Re-buying the skill already in that slot therefore leaves its flag
                            // at 1.
                            this.game.gameLevel.actors[25 + skillCursor[0]][0].cache[petSkills[skillCursor[0]][skillCursor[2]]] = 0;
                            petSkills[skillCursor[0]][skillCursor[2]] = skillCursor[0] * 6 + skillCursor[1] + 1;
                            this.game.gameLevel.actors[25 + skillCursor[0]][0].cache[petSkills[skillCursor[0]][skillCursor[2]]] = 1;
                            break;
                        default:
                            break;
                    }
                    if (this.game.gameLevel.actors[0][0].flags[38] <= 0) {
                        pressKey(38);
                    }
                    if (this.game.gameLevel.actors[0][0].flags[39] <= 0) {
                        pressKey(39);
                    }
                    if (this.game.gameLevel.actors[0][0].flags[40] <= 0) {
                        pressKey(40);
                    }
                    if (this.game.gameLevel.actors[0][0].flags[41] <= 0) {
                        pressKey(41);
                    }
                    this.game.gameLevel.actors[0][0].flags[38] = 1;
                    this.game.gameLevel.actors[0][0].flags[39] = 1;
                    this.game.gameLevel.actors[0][0].flags[40] = 1;
                    this.game.gameLevel.actors[0][0].flags[41] = 1;
                    subState = 16;
                    saveProgress();
                }
                break;
            case 25:
                if (!inputLocked) {
                    switch (exitStep) {
                        case 0:
                            exitStep = 1;
                            levelTimer = 30;
                            break;
                        case 1:
                            // Levels 9, 10, 24 and 25 leave through gameState 4; all others leave
                            // through 2.
                            if (game.level != 9 && game.level != 10 && game.level != 24 && game.level != 25) {
                                game.gameState = 2;
                            } else {
                                game.gameState = 4;
                            }
                            screenState = 0;
                            currentPage = hudPage;
                            exitStep = 0;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 26:
                if (!inputLocked) {
                    // deathState 2 sets attributes[3] to 20 when it is 0 or below, 3 revives
                    // without touching it, and 9 requests product 5.
                    if (deathState == 2) {
                        this.game.gameLevel.actors[0][0].attributes[32] = 0;
                        if (this.game.gameLevel.actors[0][0].attributes[3] <= 0) {
                            this.game.gameLevel.actors[0][0].attributes[3] = 20;
                        }
                        this.game.gameLevel.actors[0][0].attributes[1] = 0;
                        this.game.opening = false;
                        this.game.gameState = 5;
                        this.game.motion.locked = false;
                    } else if (deathState == 3) {
                        this.game.gameLevel.actors[0][0].attributes[32] = 0;
                        this.game.gameLevel.actors[0][0].attributes[1] = 0;
                        this.game.opening = false;
                        this.game.gameState = 5;
                        this.game.motion.locked = false;
                    } else if (deathState == 9 && paymentState == 0) {
                        paymentState = 1;
                        chargeCursor = 5;
                        startPayment();
                    }
                    if (paymentState == 2) {
                        paymentState = 0;
                        deathState = 6;
                        break;
                    }
                    if (paymentState == 3) {
                        if (levelResult == 0) {
                            purchaseCounts[5][0]++;
                            if (purchaseCounts[5][0] < purchaseCounts[5][1]) {
                                deathState = 10;
                            } else {
                                this.game.gameLevel.actors[0][0].attributes[44] = 5;
                                deathState = 5;
                                this.game.gameLevel.actors[0][0].attributes[7] = this.game.gameLevel.actors[0][0].attributes[44] * 20 + 60;
                                if (this.game.gameLevel.petCount > 0 && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].attributes[5] > 0
                                        && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].cache[5] == 1) {
                                    this.game.gameLevel.actors[0][0].attributes[7] += 40;
                                }
                                this.game.gameLevel.actors[0][0].attributes[3] = this.game.gameLevel.actors[0][0].attributes[7];
                            }
                        } else {
                            // Type 1 raises attributes[44] by one, but never past 5.
                            if (this.game.gameLevel.actors[0][0].attributes[44] < 5) {
                                this.game.gameLevel.actors[0][0].attributes[44]++;
                            }
                            deathState = 5;
                            this.game.gameLevel.actors[0][0].attributes[7] = this.game.gameLevel.actors[0][0].attributes[44] * 20 + 60;
                            if (this.game.gameLevel.petCount > 0 && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].attributes[5] > 0
                                    && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].cache[5] == 1) {
                                this.game.gameLevel.actors[0][0].attributes[7] += 40;
                            }
                            this.game.gameLevel.actors[0][0].attributes[3] = this.game.gameLevel.actors[0][0].attributes[7];
                        }
                        paymentState = 0;
                        saveProgress();
                    }
                }
                break;
            case 28:
                if (subState == 5 && paymentState == 0) {
                    paymentState = 1;
                    chargeCursor = 0;
                    startPayment();
                }
                if (paymentState == 2) {
                    subState = 4;
                    paymentState = 0;
                    break;
                }
                if (paymentState == 3) {
                    paymentState = 0;
                    if (levelResult == 0) {
                        purchaseCounts[0][0]++;
                        if (purchaseCounts[0][0] < purchaseCounts[0][1]) {
                            subState = 6;
                        } else {
                            upgradeLevel = 5;
                            subState = 3;
                        }
                    } else if (levelResult == 1) {
                        upgradeLevel++;
                        subState = 3;
                    }
                    saveProgress();
                }
                break;
            case 30:
                if (this.game.gameLevel.petCount > 0 && this.game.gameLevel.actors[this.game.gameLevel.activePet + 25][0].attributes[5] > 0
                        && this.game.gameLevel.actors[this.game.gameLevel.activePet + 25][0].cache[1] == 1) {
                    // The countdown runs 380 updates while the active actor's cache[1] is set, and
                    // 190 otherwise.
                    countdownMax = 380;
                } else {
                    countdownMax = 190;
                }
                // shuffleSlots fires only while countdown still equals countdownMax, which is
                // recomputed above every update. The decrement below in the same update keeps it
                // from firing twice.
                if (countdown == countdownMax && subState == 1) {
                    shuffleSlots();
                }
                if (resultDelay > 0) {
                    resultDelay--;
                }
                if (countdown > 0 && subState == 1) {
                    countdown--;
                    if (countdown == 0) {
                        // When the countdown runs out, the round ends with 1 and a 20-update
                        // cooldown starts.
                        setAllCellStates(1);
                        subState = 4;
                        resultDelay = 20;
                    }
                }
                if (subState >= 1) {
                    // Cells at 0 and 3 rest. Any other value climbs by one per update, so a cell
                    // at 1 reaches 3 after two updates and stops there.
                    for (int i = 0; i < animStates.length; i++) {
                        if (animStates[i] != 0 && animStates[i] != 3) {
                            animStates[i]++;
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
        // as hudPage after a dialog closes, is updated in the same frame.
        if (null != currentPage) {
            currentPage.update();
        }
        capGold();
    }

    /**
     * Handles key input for the current menu screen.
     */
    public final void handleKeys(gameMidlet midlet) {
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
                            game.gameState = 2;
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
                            game.gameState = 2;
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
                            // Cancelling a task clears a task counter only for task codes 101..399
                            // or 500..599. The counter index is code / 100 - 1, so 250 clears
                            // taskCounters[1] and 520 clears taskCounters[4]; taskCounters[0] is cleared as well.
                            // Codes 100 and 400..499 clear nothing.
                            if (dataTables[2][activeTask][0] >= 500 && dataTables[2][activeTask][0] < 600
                                    || dataTables[2][activeTask][0] > 100 && dataTables[2][activeTask][0] < 400) {
                                game.playerData.taskCounters[dataTables[2][activeTask][0] / 100 - 1] = 0;
                                game.playerData.taskCounters[0] = 0;
                            }
                            // The entry is reset to state 0 and activeTask becomes -1. The label's
                            // value is set to an empty string at the same time, so the screen no
                            // longer names a task.
                            game.playerData.tasks[activeTask].state = 0;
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
                if (KeyInput.wasPressed(16400)) {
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
                                sellAmount = game.gameLevel.actors[0][0].flags[bagItems[bagCursor]];
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.wasPressed(32832)) {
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
                            if (sellAmount > game.gameLevel.actors[0][0].flags[bagItems[bagCursor]]) {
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
                                game.gameState = 2;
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
                                    game.gameState = 2;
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
                                    // (actor 25 + activePet). Each is refused when its target is
                                    // already at its cap: subState 8 for the player, 9 for the
                                    // pet.
                                    if (bagItems[bagCursor] < 9 && bagItems[bagCursor] != 7) {
                                        if (bagItems[bagCursor] < 6 && game.gameLevel.actors[0][0].attributes[3] >= game.gameLevel.actors[0][0].attributes[7]) {
                                            subState = 8;
                                        } else if (bagItems[bagCursor] >= 6 && game.gameLevel.actors[25 + game.gameLevel.activePet][0].attributes[5]
                                                >= game.gameLevel.actors[25 + game.gameLevel.activePet][0].attributes[12]) {
                                            subState = 9;
                                        } else {
                                            game.gameLevel.actors[0][0].flags[bagItems[bagCursor]]--;
                                            // The player gains itemEffects[item][1] * 20 and the
                                            // pet gains itemEffects[item][0], both capped
                                            // afterwards. For example, item 2 adds 5 * 20 = 100 to
                                            // the player, and item 8 adds 10 to the pet.
                                            game.gameLevel.actors[0][0].attributes[3] += itemEffects[bagItems[bagCursor]][1] * 20;
                                            game.gameLevel.actors[25 + game.gameLevel.activePet][0].attributes[5] += itemEffects[bagItems[bagCursor]][0];
                                            if (game.gameLevel.actors[0][0].attributes[3] >= game.gameLevel.actors[0][0].attributes[7]) {
                                                game.gameLevel.actors[0][0].attributes[3] = game.gameLevel.actors[0][0].attributes[7];
                                            }
                                            if (game.gameLevel.actors[25 + game.gameLevel.activePet][0].attributes[5]
                                                    >= game.gameLevel.actors[25 + game.gameLevel.activePet][0].attributes[12]) {
                                                game.gameLevel.actors[25 + game.gameLevel.activePet][0].attributes[5] = game.gameLevel.actors[25 + game.gameLevel.activePet][0].attributes[12];
                                            }
                                            subState = 3;
                                            // An emptied slot is cleared only when it is the last
                                            // filled slot (end of array or next slot -1). A slot
                                            // that empties in the middle keeps its item id with a
                                            // count of 0, so bagItems stays packed from the front.
                                            if (game.gameLevel.actors[0][0].flags[bagItems[bagCursor]] <= 0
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
                                            game.gameLevel.activePet = 1;
                                            game.gameLevel.lastCell[1] = bagItems[bagCursor] - 42;
                                        } else {
                                            game.gameLevel.activePet = 0;
                                            game.gameLevel.lastCell[0] = bagItems[bagCursor] - 38;
                                        }
                                    } else {
                                        subState = 6;
                                    }
                                } else {
                                    subState = 4;
                                }
                                saveProgress();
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
                            if (itemMultipliers[bagItems[bagCursor]] == 0) {
                                subState = 7;
                                break keys;
                            }
                            // Income is the current value of price, which is not recomputed here,
                            // while the count drops by sellAmount.
                            game.gameLevel.actors[0][0].flags[37] += price;
                            game.gameLevel.actors[0][0].flags[bagItems[bagCursor]] -= sellAmount;
                            if (game.gameLevel.actors[0][0].flags[bagItems[bagCursor]] <= 0 && (bagCursor >= bagItems.length - 1 || bagItems[bagCursor + 1] == -1)) {
                                bagItems[bagCursor] = -1;
                                if (bagCursor > 0) {
                                    bagCursor--;
                                    if (bagRow > bagCursor / 5) {
                                        bagRow = bagCursor / 5;
                                    }
                                }
                            }
                            subState = 5;
                            saveProgress();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 3:
                if (KeyInput.wasPressed(327712) && !advancing) {
                    // Each confirm shows the next two lines. On the last pair it moves to the next
                    // page unless checkAdvanceFrame returns true. For example, with 5 lines storyLine
                    // goes 0, 2, 4 and then turns the page.
                    if (storyLine >= dialogLineCount - 2) {
                        storyLine = 0;
                        if (!checkAdvanceFrame()) {
                            dialogIndex++;
                        }
                        // After the last page closing is set and the page resets to 0.
                        // Nothing here resets tutorialIndex.
                        if (dialogIndex > dialogLines[tutorialIndex].length - 1) {
                            closing = true;
                            dialogIndex = 0;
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
                                levelResult = 0;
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
                                    levelResult = 0;
                                    break keys;
                                case 4:
                                case 5:
                                    if (!confirming) {
                                        levelResult = 1;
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
                                    if (upgradeLevel >= 5) {
                                        subState = 7;
                                        upgradeLevel = 5;
                                        break confirm;
                                    }
                                    subState = 1;
                                    levelResult = 0;
                                    break confirm;
                                case 1:
                                    if (game.gameLevel.actors[0][0].attributes[41] == 10) {
                                        subState = 7;
                                        break confirm;
                                    }
                                    subState = 1;
                                    levelResult = 0;
                                    break confirm;
                                case 2:
                                    if (game.gameLevel.actors[0][0].attributes[44] == 5) {
                                        subState = 7;
                                        break confirm;
                                    }
                                    subState = 1;
                                    levelResult = 0;
                                    break confirm;
                                case 3:
                                    if (skillUnlocked == 1) {
                                        subState = 7;
                                        break confirm;
                                    }
                                    subState = 1;
                                    levelResult = 0;
                                    break confirm;
                                case 4:
                                case 5:
                                    subState = 1;
                                    levelResult = 0;
                                    confirming = false;
                                    break keys;
                                default:
                                    break keys;
                            }
                        case 1:
                            confirmChoice = 0;
                            if (confirming) {
                                // When confirming, only cursor 0, 1 or 4 with option 0 and a
                                // positive purchaseCounts[cursor][0] goes to subState 6. Everything
                                // else goes to 2.
                                if (chargeCursor > 1 && chargeCursor != 4 || levelResult != 0 || purchaseCounts[chargeCursor][0] <= 0) {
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
                            // A purchaseCounts[4][0] of 2 or more is reset to 0 when this result
                            // closes.
                            if (purchaseCounts[4][0] >= 2) {
                                purchaseCounts[4][0] = 0;
                            }
                            // returnScreen 100 with cursor 1 or 2 closes the charge page straight
                            // back to play. The stage is notified first.
                            if (chargeCursor >= 1 && chargeCursor <= 2 && returnScreen == 100) {
                                game.gameLevel.onKeyAction(0, 2);
                                returnScreen = 0;
                                returnSubState = 0;
                                game.gameState = 2;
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
                                game.gameLevel.onKeyAction(0, 2);
                                returnScreen = 0;
                                returnSubState = 0;
                                game.gameState = 2;
                                screenState = 0;
                                currentPage.selection = 0;
                                currentPage = hudPage;
                                subState = 0;
                                confirming = false;
                                break keys;
                            }
                            subState = 0;
                            levelResult = 0;
                            break keys;
                        case 8:
                        case 12:
                            // returnScreen names the screen that opened the charge page. Shop and
                            // craft restart at subState 0; pet, equip and lottery restore
                            // returnSubState. Each page is created again if it was released. Any
                            // other value goes back to play and sets pressClaimed.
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
                                    game.gameLevel.onKeyAction(0, 2);
                                    returnScreen = 0;
                                    returnSubState = 0;
                                    game.gameState = 2;
                                    screenState = 0;
                                    currentPage.selection = 0;
                                    currentPage = hudPage;
                                    subState = 0;
                                    pressClaimed = true;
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
                            currentPage = pauseForm;
                            screenState = 11;
                            choice = 0;
                            chargeCursor = 0;
                            levelResult = 0;
                            break keys;
                        case 1:
                            if (confirming && chargeCursor == 4) {
                                confirming = false;
                                break keys;
                            }
                            if (chargeCursor >= 1 && chargeCursor <= 2 && returnScreen == 100) {
                                game.gameLevel.onKeyAction(0, 2);
                                returnScreen = 0;
                                returnSubState = 0;
                                game.gameState = 2;
                                screenState = 0;
                                currentPage.selection = 0;
                                currentPage = hudPage;
                                subState = 0;
                                confirming = false;
                                break keys;
                            }
                            subState = 0;
                            levelResult = 0;
                            break keys;
                        case 2:
                        case 5:
                        case 6:
                            subState = 1;
                            break keys;
                        case 4:
                        case 7:
                            if (purchaseCounts[4][0] >= 2) {
                                purchaseCounts[4][0] = 0;
                            }
                            if (chargeCursor >= 1 && chargeCursor <= 2 && returnScreen == 100) {
                                game.gameLevel.onKeyAction(0, 2);
                                returnScreen = 0;
                                returnSubState = 0;
                                game.gameState = 2;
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
                                    game.gameLevel.onKeyAction(0, 2);
                                    returnScreen = 0;
                                    returnSubState = 0;
                                    game.gameState = 2;
                                    screenState = 0;
                                    currentPage.selection = 0;
                                    currentPage = hudPage;
                                    subState = 0;
                                    pressClaimed = true;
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
                        // Index 1, the entry that sets loadPending, is skipped both ways while
                        // saveVersion is 0.
                        if (menuCursor == 1 && game.saveVersion == 0) {
                            menuCursor--;
                        }
                        if (menuCursor < 0) {
                            menuCursor = menuCursorMax;
                            return;
                        }
                    }
                    break;
                }
                if (KeyInput.wasPressed(8448)) {
                    if (subState == 0) {
                        menuCursor++;
                        if (menuCursor == 1 && game.saveVersion == 0) {
                            menuCursor++;
                        }
                        if (menuCursor > menuCursorMax) {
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
                                // With no save (saveVersion 0) a new game starts at once. With
                                // saveVersion 1 a yes/no prompt comes first.
                                if (game.saveVersion == 0) {
                                    screenState = 13;
                                    // The main-menu pages are released on leaving. They are
                                    // rebuilt with createScreen when screens 15 and 16 return to
                                    // the menu.
                                    game.newGameFlag = 1;
                                    borderPanel = null;
                                    settingsPage = null;
                                    helpPage = null;
                                    aboutPage = null;
                                    break keys;
                                }
                                if (game.saveVersion == 1) {
                                    subState = 2;
                                    break keys;
                                }
                                break;
                            case 1:
                                loadPending = 1;
                                game.newGameFlag = 0;
                                screenState = 13;
                                borderPanel = null;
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
                                dialogStep = 0;
                                break keys;
                            case 3:
                                screenState = 16;
                                if (settingsPage == null) {
                                    settingsPage = createScreen(menuUiNames[1]);
                                }
                                currentPage = settingsPage;
                                dialogStep = 0;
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
                                game.music.enabled = false;
                                game.music.close();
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
                            borderPanel = null;
                            settingsPage = null;
                            helpPage = null;
                            aboutPage = null;
                            game.newGameFlag = 1;
                            // Starting over keeps saveData[295] and copies saveData[223] into
                            // purchaseCounts[0][0] before the array is replaced with 425 zeroed
                            // entries. It is flushed at once. A failed flush is only printed, and
                            // the menu still proceeds.
                            if (game.saveData != null) {
                                // a new game keeps one saved value and the first charge record
                                short keptValue = game.saveData[295];
                                purchaseCounts[0][0] = game.saveData[223];
                                game.saveData = null;
                                game.saveData = new short[425];
                                game.saveData[295] = keptValue;
                                try {
                                    game.flushSave();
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
                    game.gameState = 2;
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
                if (KeyInput.wasPressed(16400)) {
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
                } else if (KeyInput.wasPressed(32832)) {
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
                                levelResult = 0;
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
                                levelResult = 1;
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
                            game.gameState = 2;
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
                                game.gameState = 2;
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
                            // A purchaseCounts[4][0] of 2 or more is reset to 0 when a result dialog
                            // closes. Values 0 and 1 are kept.
                            if (purchaseCounts[4][0] >= 2) {
                                purchaseCounts[4][0] = 0;
                            }
                            levelResult = 0;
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
                                levelResult = 0;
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
                                // From battleCount 10, with no trial credits left, an item the
                                // player has none of sends the player to the charge page at cursor
                                // 6, subState 9. Screen and sub-state are saved in returnScreen
                                // and returnSubState so the charge flow can bring them back here.
                                if (battleCount >= 10 && itemLimit <= 0 && game.gameLevel.actors[0][0].flags[shopItems[shopCursor]] <= 0) {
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
                            if (game.gameLevel.actors[0][0].flags[shopItems[shopCursor]] == 0) {
                                // An unowned item from 38 up is offered only while petCount * 4
                                // exceeds item - 38. With petCount 1, items 38 to 41 pass and
                                // 42 does not; with 2, items up to 45 pass. Refused items below 42
                                // show subState 6, and from 42 up show subState 7.
                                if (game.gameLevel.petCount << 2 > shopItems[shopCursor] - 38) {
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
                                if (price <= game.gameLevel.actors[0][0].flags[37]) {
                                    // Items from 38 up lead to a follow-up choice (subState 8)
                                    // before the stage changes. Ordinary items finish at subState
                                    // 3.
                                    if (shopItems[shopCursor] > 37) {
                                        subState = 8;
                                        choice = 0;
                                    } else {
                                        subState = 3;
                                    }
                                    game.gameLevel.actors[0][0].flags[37] -= price;
                                    // pressKey runs only for an item whose count is 0 or less
                                    // before the purchase, and it runs before the count is raised.
                                    // It therefore sees the not-yet-owned state.
                                    if (game.gameLevel.actors[0][0].flags[shopItems[shopCursor]] <= 0) {
                                        pressKey(shopItems[shopCursor]);
                                    }
                                    game.gameLevel.actors[0][0].flags[shopItems[shopCursor]] += buyAmount;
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
                            if (purchaseCounts[4][0] >= 2) {
                                purchaseCounts[4][0] = 0;
                            }
                            subState = 0;
                            levelResult = 0;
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
                                // Items 42 and up select activePet 1 and store item - 42 in
                                // lastCell[1]. Items 38..41 select activePet 0 and store item - 38 in
                                // lastCell[0]; for example, item 39 stores 1.
                                if (shopItems[shopCursor] > 41) {
                                    game.gameLevel.activePet = 1;
                                    game.gameLevel.lastCell[1] = shopItems[shopCursor] - 42;
                                } else {
                                    game.gameLevel.activePet = 0;
                                    game.gameLevel.lastCell[0] = shopItems[shopCursor] - 38;
                                }
                                subState = 9;
                            } else {
                                subState = 3;
                            }
                            saveProgress();
                            break keys;
                        case 10:
                            if (confirming) {
                                confirmChoice = 0;
                                // Option 0 with a non-zero purchaseCounts[4][0] takes the alternative
                                // confirm (15). Every other choice uses 13.
                                if (levelResult == 0 && purchaseCounts[4][0] != 0) {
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
                                upgradeCursor = 0;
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
                                upgradeCursor = 1;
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
                                switch (upgradeCursor) {
                                    case 0:
                                        // Type 0 is capped at level 10 and type 1 at level 5. At
                                        // the cap, subState 5 reports it instead of opening the
                                        // cost dialog.
                                        if (game.gameLevel.actors[0][0].attributes[41] >= 10) {
                                            subState = 5;
                                            break confirmUpgrade;
                                        }
                                        subState = 1;
                                        break keys;
                                    case 1:
                                        if (game.gameLevel.actors[0][0].attributes[44] >= 5) {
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
                                    if (game.gameLevel.actors[0][0].flags[upgradeMaterials[upgradeCursor]] >= upgradeMaterialCosts[upgradeCursor][game.gameLevel.actors[0][0].attributes[41 + upgradeCursor * 3]]
                                            && game.gameLevel.actors[0][0].flags[17] >= upgradeFeeCosts[upgradeCursor][game.gameLevel.actors[0][0].attributes[41 + upgradeCursor * 3]]) {
                                        game.gameLevel.actors[0][0].flags[upgradeMaterials[upgradeCursor]] -= upgradeMaterialCosts[upgradeCursor][game.gameLevel.actors[0][0].attributes[41 + upgradeCursor * 3]];
                                        game.gameLevel.actors[0][0].flags[17] -= upgradeFeeCosts[upgradeCursor][game.gameLevel.actors[0][0].attributes[41 + upgradeCursor * 3]];
                                        // The level is raised only after both costs are taken at
                                        // the old level's price. Moving the increment earlier
                                        // would charge the next level's price.
                                        game.gameLevel.actors[0][0].attributes[41 + upgradeCursor * 3]++;
                                        if (upgradeCursor == 1) {
                                            game.gameLevel.actors[0][0].attributes[3] += 20;
                                            // The cap is rebuilt from the new level rather than
                                            // incremented: level * 20 + 60. Level 3 gives 120, and
                                            // an active pet with flags[5] set adds 40 for 160. The
                                            // current value (attributes[3]) gains a flat 20.
                                            game.gameLevel.actors[0][0].attributes[7] = game.gameLevel.actors[0][0].attributes[44] * 20 + 60;
                                            if (game.gameLevel.petCount > 0 && game.gameLevel.actors[25 + game.gameLevel.activePet][0].attributes[5] > 0
                                                    && game.gameLevel.actors[25 + game.gameLevel.activePet][0].flags[5] == 1) {
                                                game.gameLevel.actors[0][0].attributes[7] += 40;
                                            }
                                        }
                                        removeCompletedItems();
                                        saveProgress();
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
                                switch (upgradeCursor) {
                                    case 0:
                                        if (game.gameLevel.actors[0][0].attributes[41] >= 10) {
                                            levelResult = 0;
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
                                        if (game.gameLevel.actors[0][0].attributes[44] >= 5) {
                                            levelResult = 0;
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
                                levelResult = 0;
                                subState = 0;
                                choice = 0;
                                break keys;
                            case 8:
                                if (confirming) {
                                    confirmChoice = 0;
                                    // Only type 0 with option 0 and a non-zero purchaseCounts[1][0]
                                    // uses the alternative confirm (13). Every other case uses 11.
                                    if (levelResult == 0 && upgradeCursor == 0 && purchaseCounts[1][0] != 0) {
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
                                game.gameState = 2;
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
                                switch (upgradeCursor) {
                                    case 0:
                                        if (game.gameLevel.actors[0][0].attributes[41] >= 10) {
                                            levelResult = 0;
                                            subState = 0;
                                            choice = 0;
                                            break cancelUpgrade;
                                        }
                                        subState = 8;
                                        confirming = true;
                                        choice = 0;
                                        break keys;
                                    case 1:
                                        if (game.gameLevel.actors[0][0].attributes[44] >= 5) {
                                            levelResult = 0;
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
                                levelResult = 0;
                                subState = 0;
                                choice = 0;
                                break keys;
                            case 8:
                                levelResult = 0;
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
                // The pet screen ignores keys until promptDelay exceeds 3.
                if (promptDelay > 3) {
                    if (KeyInput.wasPressed(16400)) {
                        switch (subState) {
                            case 0:
                                // The pet choice toggles between 0 and 1 only when two pets are
                                // active; with one, the keys do nothing.
                                if (game.gameLevel.petCount == 2) {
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
                                if (game.gameLevel.petCount == 2) {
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
                                // activePet; otherwise confirm just closes.
                                if (game.gameLevel.petCount == 2 && game.gameLevel.activePet != petChoice) {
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
                                    game.gameLevel.activePet = petChoice;
                                    // The new pet copies attributes[2] from the player. Its x is
                                    // player x - 38 + attributes[2] * 48, and its y is 50 above
                                    // the player. For example, x 200 with attributes[2] 1 gives
                                    // 210, and with 0 gives 162.
                                    game.gameLevel.actors[25 + petChoice][0].attributes[2] = game.gameLevel.actors[0][0].attributes[2];
                                    game.gameLevel.actors[25 + petChoice][0].attributes[8] = game.gameLevel.actors[0][0].attributes[8] - 38
                                            + game.gameLevel.actors[0][0].attributes[2] * 48;
                                    game.gameLevel.actors[25 + petChoice][0].attributes[9] = game.gameLevel.actors[0][0].attributes[9] - 50;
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
                            if (craftCursor < craftCursorMax) {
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
                                    game.gameState = 2;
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
                            // battleCount 10 with no credits left, opens the charge page
                            // instead.
                            if (battleCount >= 10 && itemLimit <= 0 && game.gameLevel.actors[0][0].flags[craftItems[craftCursor]] <= 0) {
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
                            if (game.gameLevel.actors[0][0].flags[craftMaterials[2 * craftCursor]] >= craftCosts[craftCursor][0] * craftAmount
                                    && game.gameLevel.actors[0][0].flags[craftMaterials[2 * craftCursor + 1]] >= craftCosts[craftCursor][1] * craftAmount) {
                                game.gameLevel.actors[0][0].flags[craftMaterials[2 * craftCursor]] -= craftCosts[craftCursor][0] * craftAmount;
                                game.gameLevel.actors[0][0].flags[craftMaterials[2 * craftCursor + 1]] -= craftCosts[craftCursor][1] * craftAmount;
                                if (game.gameLevel.actors[0][0].flags[craftItems[craftCursor]] <= 0) {
                                    pressKey(craftItems[craftCursor]);
                                }
                                // An active pet with flags[3] set doubles the output; for example,
                                // amount 3 then gives 6.
                                if (game.gameLevel.petCount > 0 && game.gameLevel.actors[25 + game.gameLevel.activePet][0].attributes[5] > 0
                                        && game.gameLevel.actors[25 + game.gameLevel.activePet][0].flags[3] == 1) {
                                    game.gameLevel.actors[0][0].flags[craftItems[craftCursor]] += craftAmount << 1;
                                } else {
                                    game.gameLevel.actors[0][0].flags[craftItems[craftCursor]] += craftAmount;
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
                    game.gameState = 2;
                    screenState = 0;
                    currentPage = hudPage;
                    pauseForm = null;
                    settingsPage = null;
                    helpPage = null;
                    return;
                }
                break;
            case 12:
                // Skipping works only in intro phase 4, jumping to phase 5 with frame 4 at the
                // origin.
                if (KeyInput.wasPressed(1) && introStage == 4) {
                    actionIndex = 4;
                    actionFrame = 0;
                    introTimer = 0;
                    introStage = 5;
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
                                if (dataTables[3][rewardIndex][0] == 12) {
                                    message = "\u5b66\u4f1a\u9ad8\u7ea7\u649e\u51fb\u6280\u80fd";
                                    subState = 6;
                                } else if (dataTables[3][rewardIndex][0] == 121) {
                                    returnScreen = screenState;
                                    returnSubState = subState;
                                    currentPage.selection = 0;
                                    currentPage = chargePage;
                                    chargeCursor = 7;
                                    screenState = 4;
                                    subState = 9;
                                } else {
                                    currentPage.selection = 0;
                                    game.gameState = 2;
                                    screenState = 0;
                                    currentPage = hudPage;
                                    npcForm = null;
                                    trainerForm = null;
                                    craftPage = null;
                                    questPage = null;
                                    optionForm = null;
                                    bookPage = null;
                                    equipPage = null;
                                    upgradePage = null;
                                    lotteryEntryPage = null;
                                    lotteryPage = null;
                                    subState = 0;
                                }
                                saveNoticeTimer = 25;
                                try {
                                    game.saveProgress();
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
                                levelResult = 0;
                                return;
                            case 15:
                            case 17:
                            case 18:
                                subState = 16;
                                confirming = true;
                                levelResult = 0;
                                return;
                            case 20:
                                return;
                            // Any subState without a case here closes the building. The stage is
                            // notified first, then the screen returns to play and the building's
                            // pages are released.
                            default:
                                game.gameLevel.onKeyAction(0, 2);
                                currentPage.selection = 0;
                                game.gameState = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                npcForm = null;
                                trainerForm = null;
                                craftPage = null;
                                questPage = null;
                                optionForm = null;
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
                                    switch (npcIndex) {
                                        case 0:
                                            // Buildings 0, 1 and 4 open only after entries[4]
                                            // reaches state 3. Building 2 needs at least one book
                                            // entry, and building 3 needs entries[6] above state
                                            // 0.
                                            if (game.playerData.tasks[4].state == 3) {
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
                                            if (game.playerData.tasks[4].state == 3) {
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
                                            if (cardCount > 0) {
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
                                            if (game.playerData.tasks[6].state > 0) {
                                                // promptDelay is reset so the equip screen ignores
                                                // keys for its first ticks; keys are taken only once
                                                // it exceeds 3.
                                                promptDelay = 0;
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
                                            if (game.playerData.tasks[3].state == 3) {
                                                if (game.playerData.tasks[4].state == 3) {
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
                                            if (activeTask != -1 && (activeTask == -1 || game.playerData.tasks[activeTask].place == npcIndex)) {
                                                if (activeTask != -1 && game.playerData.tasks[activeTask].place == npcIndex) {
                                                    if (game.playerData.tasks[activeTask].state == 1) {
                                                        subState = 1;
                                                        break;
                                                    }
                                                    if (game.playerData.tasks[activeTask].state == 2) {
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
                                            setNodeValue(currentPage, "label81", missionNames[offeredTask], 0);
                                            currentPage.layout();
                                            break;
                                        case 5:
                                            // Building 5 offers a task only while offeredTask is
                                            // set and not yet in state 3. It accepts only when no
                                            // task is active; an active task in state 1 shows
                                            // progress, and one in state 2 completes.
                                            if (offeredTask != -1 && game.playerData.tasks[offeredTask].state != 3) {
                                                if (activeTask == -1) {
                                                    screenState = 31;
                                                    if (questPage == null) {
                                                        questPage = createScreen(menuUiNames[6]);
                                                    }
                                                    currentPage = questPage;
                                                    setNodeValue(currentPage, "label81", missionNames[offeredTask], 0);
                                                    currentPage.layout();
                                                    break;
                                                }
                                                if (game.playerData.tasks[activeTask].state == 1) {
                                                    subState = 1;
                                                    break;
                                                }
                                                if (game.playerData.tasks[activeTask].state == 2) {
                                                    // Completing task 4 while upgradeLevel is 0 is held
                                                    // back at subState 13.
                                                    if (activeTask == 4 && upgradeLevel == 0) {
                                                        subState = 13;
                                                        break;
                                                    }
                                                    subState = 2;
                                                    // Completing a task can unlock more levels only
                                                    // while unlockedLevels is below 21. Task 4 always
                                                    // sets it to 2 and raises scene.current to at least 10,
                                                    // filling the first 11 counts with 3.
                                                    if (unlockedLevels < 21) {
                                                        if (activeTask == 4) {
                                                            unlockedLevels = 2;
                                                            unlockTimer = 25;
                                                            if (game.scene.current < 10) {
                                                                game.scene.current = 10;
                                                                for (int i = 0; i < 11; i++) {
                                                                    game.scene.flags[i] = 3;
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
                                                                    unlockTimer = 25;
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
                                    switch (npcIndex) {
                                        case 4:
                                            if (game.playerData.tasks[4].state == 3) {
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
                                if (dataTables[3][rewardIndex][0] == 12) {
                                    message = "\u5b66\u4f1a\u9ad8\u7ea7\u649e\u51fb\u6280\u80fd";
                                    subState = 6;
                                } else if (dataTables[3][rewardIndex][0] == 121) {
                                    returnScreen = screenState;
                                    returnSubState = subState;
                                    currentPage.selection = 0;
                                    currentPage = chargePage;
                                    chargeCursor = 7;
                                    screenState = 4;
                                    subState = 9;
                                } else {
                                    currentPage.selection = 0;
                                    game.gameState = 2;
                                    screenState = 0;
                                    currentPage = hudPage;
                                    subState = 0;
                                    pressClaimed = true;
                                }
                                saveNoticeTimer = 25;
                                try {
                                    game.saveProgress();
                                    return;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return;
                                }
                            case 7:
                                currentPage.selection = 0;
                                if (choice == 0) {
                                    // Choice 0 starts level 0. capGold and save run in one
                                    // try, so a throw in capGold skips the save.
                                    // transitioning is cleared either way.
                                    game.nextLevel = 0;
                                    game.gameState = 5;
                                    try {
                                        capGold();
                                        game.saveProgress();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    game.opening = false;
                                } else {
                                    game.gameState = 2;
                                    screenState = 0;
                                    currentPage = hudPage;
                                }
                                subState = 0;
                                choice = 0;
                                return;
                            case 8:
                                if (confirming) {
                                    confirmChoice = 0;
                                    // Option 0 with a non-zero purchaseCounts[0][0] uses the
                                    // alternative confirm (14); every other case uses 11.
                                    if (levelResult == 0 && purchaseCounts[0][0] != 0) {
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
                                levelResult = 0;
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
                                levelResult = 0;
                                return;
                            case 15:
                                subState = 16;
                                levelResult = 0;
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
                                game.gameLevel.onKeyAction(0, 2);
                                currentPage.selection = 0;
                                game.gameState = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                subState = 0;
                                choice = 0;
                                pressClaimed = true;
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
                    if (borderPanel == null) {
                        borderPanel = createScreen(menuUiNames[23]);
                    }
                    currentPage = borderPanel;
                    return;
                }
                break;
            case 16:
                if (KeyInput.wasPressed(131072)) {
                    // dialogStep records who opened the settings: 0 for the main menu and 1
                    // for the game menu. Back returns there.
                    if (dialogStep == 0) {
                        screenState = 5;
                        if (borderPanel == null) {
                            borderPanel = createScreen(menuUiNames[23]);
                        }
                        currentPage = borderPanel;
                        return;
                    }
                    if (dialogStep == 1) {
                        currentPage = pauseForm;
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
                game.gameState = 3;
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
                // The equip screen ignores keys while inputLocked, and until promptDelay exceeds 3.
                if (!inputLocked && promptDelay > 3) {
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
                                // Only columns below petCount can be edited; with one active
                                // pet, column 1 ignores confirm.
                                if (game.gameLevel.petCount > skillCursor[0]) {
                                    // Task 6 in state 1 requires that the skill under the cursor,
                                    // or one already assigned to this column, equals skillOffset.
                                    // Otherwise the screen shows subState 23 and nothing is
                                    // assigned.
                                    if (activeTask == 6 && game.playerData.tasks[activeTask].state == 1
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
                                                game.gameLevel.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][i]] = 1;
                                                break;
                                            }
                                        }
                                        subState = 3;
                                    } else if (game.gameLevel.actors[0][0].flags[skillMaterials[0]] >= skillCosts[skillCursor[1]][skillCursor[0]]
                                            && game.gameLevel.actors[0][0].flags[skillMaterials[1]] >= skillCosts[skillCursor[1]][skillCursor[0]]) {
                                        game.gameLevel.actors[0][0].flags[skillMaterials[0]] -= skillCosts[skillCursor[1]][skillCursor[0]];
                                        game.gameLevel.actors[0][0].flags[skillMaterials[1]] -= skillCosts[skillCursor[1]][skillCursor[0]];
                                        removeCompletedItems();
                                        for (int i = 0; i < petSkills[skillCursor[0]].length; i++) {
                                            if (petSkills[skillCursor[0]][i] == -1) {
                                                petSkills[skillCursor[0]][i] = skillCursor[0] * 6 + skillCursor[1] + skillOffset - skillCursor[0] * skillOffset;
                                                game.gameLevel.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][i]] = 1;
                                                break;
                                            }
                                        }
                                        subState = 3;
                                    } else {
                                        subState = 12;
                                    }
                                    saveProgress();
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
                                        if (game.gameLevel.actors[0][0].flags[skillMaterials[0]] >= skillCosts[skillCursor[1]][skillCursor[0]]
                                                && game.gameLevel.actors[0][0].flags[skillMaterials[1]] >= skillCosts[skillCursor[1]][skillCursor[0]]) {
                                            game.gameLevel.actors[0][0].flags[skillMaterials[0]] -= skillCosts[skillCursor[1]][skillCursor[0]];
                                            game.gameLevel.actors[0][0].flags[skillMaterials[1]] -= skillCosts[skillCursor[1]][skillCursor[0]];
                                            removeCompletedItems();
                                            // The old skill's flag is cleared before the slot is
                                            // overwritten. Doing it after would clear the new
                                            // skill's flag instead, because the flag index is read
                                            // from the slot.
                                            game.gameLevel.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][skillCursor[2]]] = 0;
                                            petSkills[skillCursor[0]][skillCursor[2]] = skillCursor[0] * 6 + skillCursor[1] + skillOffset - skillCursor[0] * skillOffset;
                                            game.gameLevel.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][skillCursor[2]]] = 1;
                                            subState = 7;
                                        } else {
                                            subState = 13;
                                        }
                                    } else {
                                        game.gameLevel.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][skillCursor[2]]] = 0;
                                        petSkills[skillCursor[0]][skillCursor[2]] = skillCursor[0] * 6 + skillCursor[1] + skillOffset - skillCursor[0] * skillOffset;
                                        game.gameLevel.actors[25 + skillCursor[0]][0].flags[petSkills[skillCursor[0]][skillCursor[2]]] = 1;
                                        subState = 7;
                                    }
                                    saveProgress();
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
                                levelResult = 0;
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
                                game.gameState = 2;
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
                    game.gameState = 2;
                    screenState = 0;
                    currentPage = hudPage;
                    return;
                }
                if (KeyInput.wasPressed(16400)) {
                    // With every book entry unlocked the cursor wraps at both ends; otherwise it
                    // stops at 0 and at cardCount - 1.
                    if (cardIds.length == cardCount) {
                        bookCursor--;
                        if (bookCursor < 0) {
                            bookCursor = cardCount - 1;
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
                    if (cardIds.length == cardCount) {
                        bookCursor++;
                        if (bookCursor >= cardCount) {
                            bookCursor = 0;
                            return;
                        }
                        break;
                    }
                    if (bookCursor < cardCount - 1) {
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
                        game.gameState = 2;
                        screenState = 0;
                        currentPage = hudPage;
                    }
                    if (subState == 2) {
                        resetSelection();
                    }
                    if (subState == 3) {
                        resetSelection();
                        currentPage.selection = 0;
                        game.gameState = 2;
                        screenState = 0;
                        currentPage = hudPage;
                        pressClaimed = true;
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
                                    game.playerData.tasks[activeTask].state = 0;
                                }
                                activeTask = offeredTask;
                                game.playerData.tasks[activeTask].state = 1;
                                // Tasks 0 to 3 each prepare their own HUD panel or stage actor
                                // when accepted; later tasks need no set-up here.
                                switch (activeTask) {
                                    case 0:
                                        game.mapObjects.sprites[0].state = 1;
                                        break;
                                    case 1:
                                        game.mapObjects.sprites[1].state = 1;
                                        game.gameLevel.actors[48][0].attributes[1] = 0;
                                        break;
                                    case 2:
                                        game.gameLevel.actors[2][0].attributes[1] = 0;
                                        game.gameLevel.actors[2][0].attributes[3] = 1;
                                        game.gameLevel.actors[2][0].dropped = false;
                                        break;
                                    case 3:
                                        game.gameLevel.actors[14][0].attributes[1] = 0;
                                        game.gameLevel.actors[14][0].attributes[3] = 1;
                                        game.gameLevel.actors[14][0].dropped = false;
                                        break;
                                    default:
                                        break;
                                }
                                subState = 3;
                                // The notice timer is set before saving so the notice shows even
                                // when save throws.
                                saveNoticeTimer = 25;
                                try {
                                    game.saveProgress();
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
                            game.gameState = 2;
                            screenState = 0;
                            currentPage = hudPage;
                            pressClaimed = true;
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
                                    levelResult = 0;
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
                                    levelResult = 1;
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
                                    // Option 0 with a non-zero purchaseCounts[5][0] uses confirm 10;
                                    // every other case uses 8.
                                    if (levelResult == 0 && purchaseCounts[5][0] != 0) {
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
                                game.gameState = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                // Closing the death screen also resets the player's attributes[1]
                                // to 0.
                                game.gameLevel.actors[0][0].attributes[1] = 0;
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
                                if (confirming && game.gameLevel.actors[0][0].attributes[44] < 5) {
                                    confirming = false;
                                    return;
                                }
                                deathState = 7;
                                levelResult = 0;
                                return;
                            case 5:
                                game.gameState = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                game.gameLevel.actors[0][0].attributes[1] = 0;
                                deathState = 0;
                                levelResult = 0;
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
                    // Both keys restart the intro with loadProgress 0. Confirm chooses volume 2 and
                    // back chooses volume 0.
                    volume = 2;
                    screenState = 12;
                    loadProgress = 0;
                    return;
                }
                if (KeyInput.wasPressed(131072)) {
                    volume = 0;
                    screenState = 12;
                    loadProgress = 0;
                    return;
                }
                break;
            case 28:
                if (KeyInput.wasPressed(4100)) {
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
                if (KeyInput.wasPressed(8448)) {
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
                if (KeyInput.wasPressed(16400)) {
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
                if (KeyInput.wasPressed(32832)) {
                    switch (subState) {
                        case 0:
                            // Paging right requires a later page holding an unlocked level, and
                            // also upgradeLevel above page + 1. If the area is still locked, the
                            // purchase prompt opens instead of the next page.
                            if (levelPageIndex < (unlockedLevels - 1) / 5) {
                                if (upgradeLevel <= levelPageIndex + 1) {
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
                                game.gameState = 2;
                                screenState = 0;
                                currentPage = hudPage;
                                levelForm = null;
                                break keys;
                            case 1:
                                subState = 0;
                                choice = 0;
                                levelResult = 0;
                                break keys;
                            case 2:
                            case 4:
                            case 6:
                                subState = 1;
                                break;
                            case 3:
                                subState = 0;
                                choice = 0;
                                levelResult = 0;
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
                        if (levelPageIndex * 5 + currentPage.selection + 1 == 1 && upgradeLevel == 0 && game.gameLevel.actors[0][0].flags[9] == 1 && activeTask == 4) {
                            subState = 1;
                            confirming = true;
                            break keys;
                        }
                        // Level index = page * 5 + selection + 1. For example, page 1 selection 2
                        // starts level 8.
                        game.nextLevel = levelPageIndex * 5 + currentPage.selection + 1;
                        game.gameState = 5;
                        // A throw in capGold also skips the save. The page index and
                        // sub-state are reset either way, so the next visit starts on page 0.
                        try {
                            capGold();
                            game.saveProgress();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        subState = 0;
                        choice = 0;
                        levelPageIndex = 0;
                        game.opening = false;
                        break keys;
                    case 1:
                        if (confirming) {
                            // Option 0 with a non-zero purchaseCounts[0][0] takes confirm 6; every
                            // other case takes 2.
                            if (levelResult == 0 && purchaseCounts[0][0] != 0) {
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
                        levelResult = 0;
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
                        game.gameState = 2;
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
                                // Collecting a win grants diceTable[row][2] of the prize item,
                                // doubled when the current pet is active with flags[2] set.
                                // pressKey runs first only for an item not yet owned. The cards
                                // are reshuffled and the task flags cleared for the next round.
                                if (game.gameLevel.actors[0][0].flags[lotteryState[0][0]] <= 0) {
                                    pressKey(lotteryState[0][0]);
                                }
                                if (game.gameLevel.petCount > 0 && game.gameLevel.actors[25 + game.gameLevel.activePet][0].attributes[5] > 0
                                        && game.gameLevel.actors[25 + game.gameLevel.activePet][0].flags[2] == 1) {
                                    game.gameLevel.actors[0][0].flags[lotteryState[0][0]] += diceTable[lotteryState[0][1]][2] << 1;
                                } else {
                                    game.gameLevel.actors[0][0].flags[lotteryState[0][0]] += diceTable[lotteryState[0][1]][2];
                                }
                                shuffleSlots();
                                setAllCellStates(0);
                                return;
                            }
                            break;
                        }
                        if (subState == 3 && resultDelay == 0) {
                            subState = 1;
                            pickCount = 0;
                            setAllCellStates(0);
                            return;
                        }
                        break;
                    }
                    if (resultDelay == 0) {
                        subState = 0;
                        setAllCellStates(0);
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
                            if (game.gameLevel.actors[0][0].flags[37] >= lotteryCost) {
                                if (lotteryPage == null) {
                                    lotteryPage = createScreen(menuUiNames[20]);
                                }
                                currentPage = lotteryPage;
                                subState = 1;
                                lotteryCursor = 1;
                                countdown = countdownMax;
                                setAllCellStates(0);
                                pickCount = 0;
                                game.gameLevel.actors[0][0].flags[37] -= lotteryCost;
                                break keys;
                            }
                            subState = 5;
                            break keys;
                        case 1:
                            // Up to three cards per round, each opened only once. Picked values
                            // are stored in lotteryState[1] in pick order.
                            if (pickCount < 3 && animStates[lotteryCursor] == 0) {
                                animStates[lotteryCursor] = 1;
                                lotteryState[1][pickCount] = diceValues[lotteryCursor];
                                pickCount++;
                                if (pickCount == 3) {
                                    // three matching cards equal to the prize card win it
                                    if (lotteryState[1][0] == lotteryState[1][1] && lotteryState[1][2] == lotteryState[1][0] && lotteryState[1][0] == lotteryState[0][0]) {
                                        subState = 2;
                                        // resultDelay holds the result; the result sub-states
                                        // ignore confirm and back until it reaches 0.
                                        resultDelay = 10;
                                        // For a task whose code is in 500..599, any win sets
                                        // taskCounters[4] once. A losing round sets it only for code
                                        // 500 exactly.
                                        if (activeTask != -1 && game.playerData.taskCounters[4] == 0 && dataTables[2][activeTask][0] >= 500
                                                && dataTables[2][activeTask][0] < 600) {
                                            game.playerData.taskCounters[4] = 1;
                                            break keys;
                                        }
                                        break;
                                    }
                                    subState = 3;
                                    resultDelay = 10;
                                    if (activeTask != -1 && game.playerData.taskCounters[4] == 0 && dataTables[2][activeTask][0] == 500) {
                                        game.playerData.taskCounters[4] = 1;
                                        break keys;
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (resultDelay == 0) {
                                subState = 1;
                                pickCount = 0;
                                if (game.gameLevel.actors[0][0].flags[lotteryState[0][0]] <= 0) {
                                    pressKey(lotteryState[0][0]);
                                }
                                if (game.gameLevel.petCount > 0 && game.gameLevel.actors[25 + game.gameLevel.activePet][0].attributes[5] > 0
                                        && game.gameLevel.actors[25 + game.gameLevel.activePet][0].flags[2] == 1) {
                                    game.gameLevel.actors[0][0].flags[lotteryState[0][0]] += diceTable[lotteryState[0][1]][2] << 1;
                                } else {
                                    game.gameLevel.actors[0][0].flags[lotteryState[0][0]] += diceTable[lotteryState[0][1]][2];
                                }
                                shuffleSlots();
                                setAllCellStates(0);
                                break keys;
                            }
                            break;
                        case 3:
                            if (resultDelay == 0) {
                                subState = 1;
                                pickCount = 0;
                                setAllCellStates(0);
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
                        game.gameState = 2;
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
                        game.gameState = 2;
                        screenState = 0;
                        currentPage = hudPage;
                        pressClaimed = true;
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
                            game.playerData.tasks[activeTask].state = 1;
                            // Accepting a task listed in taskUnlocks unlocks one level only when
                            // unlockedLevels equals the row's base count. For example, task 17 at
                            // 4 gives 5, and completion later gives 6. At any other count nothing
                            // changes.
                            for (int i = 0; i < taskUnlocks.length; i++) {
                                if (activeTask == taskUnlocks[i][0] && unlockedLevels == taskUnlocks[i][1]) {
                                    unlockedLevels = taskUnlocks[i][1] + 1;
                                    unlockTimer = 25;
                                }
                            }
                            subState = 3;
                            saveNoticeTimer = 25;
                            try {
                                game.saveProgress();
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
                        game.gameState = 2;
                        screenState = 0;
                        currentPage = hudPage;
                        pressClaimed = true;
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
        if ((game.gameLevel.actors[0][0].attributes[1] == 26 || game.gameLevel.actors[0][0].attributes[1] == 27) && game.gameLevel.actors[0][0].attributes[5] > 4) {
            // Anchor x = attributes[8] + 35 - attributes[2] * 45, shifted into screen space by the
            // camera. For example, x 300 with attributes[2] 1 and motion.cameraX 100 gives 300 + 35
            // - 45 - 100 = 190. With attributes[2] 0 the same actor gives 235.
            markX = getStat(0, 0, 8) + 35 - getStat(0, 0, 2) * 45 - motion.cameraX;
            markY = getStat(0, 0, 9) - motion.cameraY;
            if (markX < 0) {
                markX = 0;
            }
            // The right clamp does not set markX to the edge. It pulls it 10 pixels inside, so a
            // value just past width lands at width - 10.
            if (markX > motion.width) {
                markX = motion.width - 10;
            }
            game.drawImage(game.mapObjects.frameImages[6], markX, markY - 52, 0, 0, 0);
            // The second icon rises by half of attributes[5] from the anchor. With attributes[5]
            // 20 it is drawn 14 pixels above markY, and 4 pixels left of the first icon.
            game.drawImage(game.mapObjects.frameImages[5], markX - 4, markY - getStat(0, 0, 5) / 2 - 4, 0, 0, 0);
        }
    }

    public final void paint(Graphics graphics) {
    switch (this.screenState) {
        // loading screen with a tip
        case 13: {
            this.game.drawImage(this.background, 25, 170, 0, 0, 0);
            this.game.drawImageAt(this.background, 88, 170, 0, DirectGraphics.FLIP_HORIZONTAL, 0, 0);
            fillColorRect(graphics, 38, 179, this.loadProgress, 2, 16711680);
            if (this.game.transitionStep > 0) {
                // transitionStep is mapped onto the same 100 px bar the loading progress uses, with 60 as
                // the full value. Example: transitionStep 30 fills 50 px. Because it is drawn after the
                // loadProgress bar, it covers that bar while transitionStep is above zero.
                fillColorRect(graphics, 38, 179, this.game.transitionStep * 100 / 60, 2, 16711680);
            }
            drawText(graphics, this.loadingTexts[this.messageIndex], 35, 70, 100, 0, 5, 16777215, 0);
            break;
        }
        // splash logo
        case -2: {
            fillColorRect(graphics, 0, 0, 176, 208, 16777215);
            if (this.loadingTimer <= 20) {
                this.game.drawImage(this.buttonImages[0], 88, 104, Graphics.HCENTER | Graphics.VCENTER, 0, 0);
            }
            else {
                // After tick 20 the clip window slides across the image. Its left edge starts one
                // full image width to the left of the image and moves right by loadingWidth.
                // Example: for an image 60 px wide centred on x 88, the clip starts at -2; offset
                // 0 hides the image, and offset 60 covers x 58 to 118, showing all of it.
                graphics.setClip(88 - this.buttonImages[2].getWidth() / 2 - this.buttonImages[2].getWidth() + this.loadingWidth, 104 - this.buttonImages[2].getHeight() / 2, this.buttonImages[2].getWidth(), this.buttonImages[2].getHeight());
                this.game.drawImage(this.buttonImages[2], 88, 104, Graphics.HCENTER | Graphics.VCENTER, 0, 0);
            }
            // The clip is reset to the full 176 x 208 screen so later drawing is not cut off by
            // the splash window.
            graphics.setClip(0, 0, 176, 208);
            break;
        }
        case -1: {
            this.game.drawImage(this.background, 25, 170, 0, 0, 0);
            this.game.drawImageAt(this.background, 88, 170, 0, DirectGraphics.FLIP_HORIZONTAL, 0, 0);
            fillColorRect(graphics, 38, 179, this.loadProgress, 2, 16711680);
            break;
        }
        case 11: {
            this.currentPage.drawFrame(graphics, 0, 0);
            break;
        }
        case 12: {
            this.drawBackground(graphics);
            break;
        }
        case 30: {
            this.currentPage.drawFrame(graphics, 0, 0);
            if (this.subState == 0) {
                this.drawNumber(graphics, this.game.gameLevel.actors[0][0].flags[37], 72, 195, 9, 9, this.game.mapObjects.numImages[0]);
            }
            if (this.subState >= 1 && this.subState < 5) {
                if (this.countdown == this.countdownMax) {
                    // The countdown shows countdown in tens. The full value shows exactly
                    // countdown / 10, zero shows "0", and everything in between shows countdown
                    // / 10 + 1. Example with a maximum of 100: 100 shows 10, 95 shows 10, 35 shows
                    // 4.
                    this.drawString(graphics, new StringBuffer().append("").append(this.countdown / 10).toString(), 88, 50, 0, Graphics.HCENTER | Graphics.BOTTOM);
                }
                else if (this.countdown == 0) {
                    this.drawString(graphics, "0", 88, 50, 0, Graphics.HCENTER | Graphics.BOTTOM);
                }
                else {
                    this.drawString(graphics, new StringBuffer().append("").append(this.countdown / 10 + 1).toString(), 88, 50, 0, Graphics.HCENTER | Graphics.BOTTOM);
                }
                // The memory grid is three columns wide. cellPositions[0..2] hold the column x
                // positions, and cellPositions[3] onward hold the row y positions. Cell n sits at
                // column n % 3 and row n / 3. Example: cell 4 uses cellPositions[1] and
                // cellPositions[4].
                for (int n = 0; n < this.animStates.length; ++n) {
                    if (n == 0) {
                        // memoryCellOffsets is indexed by the cell state, so each state can lift
                        // or lower its sticker. Icons 122 and up are one per state. Cell 0 lands
                        // on the same slot the general formula would give.
                        this.game.drawImage(this.icons[122 + this.animStates[n]], this.cellPositions[0], this.cellPositions[3] + this.memoryCellOffsets[this.animStates[n]], 0, 0, 0);
                        // State 3 reveals the cell's item. The icon is drawn 6 px right of the
                        // sticker's x, at the row's base y, with no state offset.
                        if (this.animStates[n] == 3) {
                            this.game.drawImage(this.game.mapObjects.propImages[this.diceValues[n]], this.cellPositions[0] + 6, this.cellPositions[3], 0, 0, 0);
                        }
                    }
                    else {
                        this.game.drawImage(this.icons[122 + this.animStates[n]], this.cellPositions[n % 3], this.cellPositions[3 + n / 3] + this.memoryCellOffsets[this.animStates[n]], 0, 0, 0);
                        if (this.animStates[n] == 3) {
                            this.game.drawImage(this.game.mapObjects.propImages[this.diceValues[n]], this.cellPositions[n % 3] + 6, this.cellPositions[3 + n / 3], 0, 0, 0);
                        }
                    }
                }
                // The cursor uses the same column and row lookup as the cells, shifted 28 px right
                // and 10 px down.
                this.game.drawImage(this.icons[40], this.cellPositions[this.lotteryCursor % 3] + 28, this.cellPositions[3 + this.lotteryCursor / 3] + 10, 0, 0, 0);
            }
            // The result box waits until resultDelay has run down to zero, so the last flipped
            // cell stays visible first.
            if (this.subState > 1 && this.resultDelay == 0) {
                this.closeButton.drawFrame(graphics, 0, 58);
                switch (this.subState) {
                    case 2: {
                        this.drawString(graphics, "\u5956\u52b1", 40, 150, 0, 0);
                        this.game.drawImage(this.game.mapObjects.propImages[this.diceTable[this.lotteryState[0][1]][0]], 80, 150, 0, 0, 0);
                        this.game.drawImage(this.icons[95], 110, 153, 0, 0, 0);
                        // The reward is doubled only when a pet is active, the current pet's
                        // attributes[5] is above zero, and its cache[2] is 1. Example: a base
                        // reward of 15 shows as 30.
                        if (this.game.gameLevel.petCount > 0 && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].attributes[5] > 0 && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].cache[2] == 1) {
                            this.drawString(graphics, "\u5b8c\u5168\u6b63\u786e!\u5ba0\u7269\u6280\u80fd\u751f\u6548", 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                            // This must use the same doubling test as the reward logic that pays
                            // out. Otherwise the number shown would not match what is granted.
                            this.drawString(graphics, new StringBuffer().append("").append(this.diceTable[this.lotteryState[0][1]][2] << 1).toString(), 125, 150, 0, 0);
                            break;
                        }
                        this.drawString(graphics, "\u5b8c\u5168\u6b63\u786e!", 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                        this.drawString(graphics, new StringBuffer().append("").append(this.diceTable[this.lotteryState[0][1]][2]).toString(), 125, 150, 0, 0);
                        break;
                    }
                    case 3: {
                        this.drawString(graphics, "\u4e0d\u6b63\u786e", 88, 155, 0, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    }
                    case 4: {
                        this.drawString(graphics, "\u65f6\u95f4\u5230", 88, 155, 0, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    }
                    case 5: {
                        this.drawString(graphics, "\u91d1\u5e01\u6570\u91cf\u4e0d\u8db3", 88, 155, 0, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    }
                }
            }
            break;
        }
        case 29: {
            this.currentPage.drawFrame(graphics, 0, 0);
            break;
        }
        case 25: {
            this.currentPage.drawFrame(graphics, 0, 0);
            break;
        }
        case 28: {
            switch (this.subState) {
                case 0: {
                    this.currentPage.drawFrame(graphics, 0, 0);
                    if (this.activeTask == 63) {
                        // Rows are placed 18 px apart from y 72, measured from the first entry of
                        // the page. The marker is drawn only for entries below 24 whose usedItem9
                        // entry at n + 1 is 0; that array is offset by one from the row index.
                        for (int n = this.levelPageIndex * 5; n < this.unlockedLevels && n < this.levelPageIndex * 5 + 4; ++n) {
                            if (n < 24 && this.game.mapObjects.usedItem9[n + 1] == 0) {
                                this.game.drawImage(this.game.mapObjects.propImages[9], 114, (n - this.levelPageIndex * 5) * 18 + 72, 0, 0, 0);
                            }
                        }
                        break;
                    }
                    break;
                }
                case 1: {
                    this.drawSmsDialog(graphics, 0, 0, this.levelResult, this.confirming);
                    break;
                }
                case 2: {
                    this.drawSmsDialog(graphics, 0, 1, this.levelResult, this.confirming);
                    break;
                }
                case 3: {
                    this.drawSmsDialog(graphics, 9, 0, this.levelResult, this.confirming);
                    break;
                }
                case 4: {
                    this.drawSmsDialog(graphics, 0, 4, this.levelResult, this.confirming);
                    break;
                }
                case 5: {
                    this.drawSmsDialog(graphics, 0, 2, this.levelResult, this.confirming);
                    break;
                }
                case 6: {
                    this.drawSmsDialog(graphics, 0, 5, this.levelResult, this.confirming);
                    break;
                }
            }
            break;
        }
        case 27: {
            this.fillColorRect(graphics, 0, 0, 176, 208, 0);
            this.drawString(graphics, "\u662f\u5426\u6253\u5f00\u58f0\u97f3", 88, 104, 9795096, Graphics.HCENTER | Graphics.TOP);
            this.drawString(graphics, "\u662f", 10, 186, 9795096, Graphics.HCENTER | Graphics.TOP);
            this.drawString(graphics, "\u5426", 166, 186, 9795096, Graphics.HCENTER | Graphics.TOP);
            break;
        }
        case 24: {
            this.currentPage.drawFrame(graphics, 0, 0);
            // offeredTask of -1 means no task is offered, so no details are drawn.
            if (this.offeredTask != -1) {
                this.drawTaskDetails(graphics, this.offeredTask, 1);
            }
            if (this.subState == 2) {
                this.closeButton.drawFrame(graphics, 0, 58);
                this.drawString(graphics, "\u662f", 58, 150, 0, 0);
                this.drawString(graphics, "\u5426", 118, 150, 0, 0);
                // The question wording depends on whether a task is already active, since
                // accepting the offer would replace it.
                if (this.activeTask != -1) {
                    this.drawText(graphics, "\u662f\u5426\u66ff\u6362\u4efb\u52a1", 88, 138, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                }
                else {
                    this.drawText(graphics, "\u662f\u5426\u63a5\u53d7\u4efb\u52a1", 88, 138, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                }
                // The selection box sits just left of the yes and no labels at x 58 and 118.
                // choice 0 puts it at 52 and choice 1 at 112.
                this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                break;
            }
            if (this.subState == 3) {
                this.closeButton.drawFrame(graphics, 0, 58);
                this.drawText(graphics, "\u5df2\u63a5\u53d7\u4efb\u52a1", 88, 155, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            break;
        }
        case 31: {
            this.currentPage.drawFrame(graphics, 0, 0);
            if (this.offeredTask != -1) {
                this.drawTaskDetails(graphics, this.offeredTask, 1);
            }
            if (this.subState == 2) {
                this.closeButton.drawFrame(graphics, 0, 58);
                this.drawString(graphics, "\u662f", 58, 150, 0, 0);
                this.drawString(graphics, "\u5426", 118, 150, 0, 0);
                this.drawText(graphics, "\u662f\u5426\u63a5\u53d7\u4efb\u52a1", 88, 138, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                break;
            }
            if (this.subState == 3) {
                this.closeButton.drawFrame(graphics, 0, 58);
                this.drawText(graphics, "\u5df2\u63a5\u53d7\u4efb\u52a1", 88, 155, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            break;
        }
        case 0: {
            this.currentPage.drawFrame(graphics, 0, 0);
            // One heart is drawn for every 20 points of attributes[7]. Example: 140 draws 7
            // hearts. heartIcons has ten entries, so attributes[7] must stay below 220.
            for (int n = 0; n < this.game.gameLevel.actors[0][0].attributes[7] / 20; ++n) {
                // The first five hearts sit on the lower row at x 30 to 70. From the sixth on,
                // hearts move up 10 px and restart at x 30, because n * 10 - 20 is 30 when n is 5.
                if (n < 5) {
                    this.game.drawImage(this.icons[this.heartIcons[n]], 30 + n * 10, 15, 0, 0, 0);
                    // The low-health overlay blinks only while attributes[3] is between 1 and 20
                    // and blinkTimer is 0. At 0 or below it is not shown.
                    if (this.game.gameLevel.actors[0][0].attributes[3] <= 20 && this.game.gameLevel.actors[0][0].attributes[3] > 0 && this.blinkTimer == 0) {
                        this.game.drawImage(this.icons[163], 30 + n * 10, 15, 0, 0, 0);
                    }
                }
                else {
                    this.game.drawImage(this.icons[this.heartIcons[n]], n * 10 - 20, 5, 0, 0, 0);
                    if (this.game.gameLevel.actors[0][0].attributes[3] <= 20 && this.game.gameLevel.actors[0][0].attributes[3] > 0 && this.blinkTimer == 0) {
                        this.game.drawImage(this.icons[163], n * 10 - 20, 5, 0, 0, 0);
                    }
                }
            }
            this.drawStatusIcons();
            if (this.bossActive) {
                this.game.drawImage(this.game.mapObjects.frameImages[3], 25, 44, 0, 0, 0);
                this.game.drawImageAt(this.game.mapObjects.frameImages[3], 89, 44, 0, DirectGraphics.FLIP_HORIZONTAL, 0, 0);
                // The bar width is current value / (maximum / 100), so a full target fills 100 px.
                // Example: 250 of 500 gives 250 / 5 = 50 px. The target's attributes[7] must be at
                // least 100, or the divisor is zero.
                this.fillColorRect(graphics, 39, 56, this.game.gameLevel.actors[this.targetActor][0].attributes[3] / (this.game.gameLevel.actors[this.targetActor][0].attributes[7] / 100), 3, 16711680);
            }
            if (this.game.gameLevel.petCount > 0) {
                if (this.game.gameLevel.activePet == 0) {
                    this.game.drawImage(this.icons[100], 1, 28, 0, 0, 0);
                }
                else if (this.game.gameLevel.activePet == 1) {
                    this.game.drawImage(this.icons[121], 1, 28, 0, 0, 0);
                }
                // Pet slots: attributes[12] slots are drawn, and the first attributes[5] use the
                // filled icon. The row shifts 11 px right and 10 px down for activePet 1, to line up
                // with the second pet portrait.
                for (int n = 0; n < this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].attributes[12]; ++n) {
                    if (n < this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].attributes[5]) {
                        this.game.drawImage(this.icons[155], 25 + this.game.gameLevel.activePet * 11 + n * 10, 38 + this.game.gameLevel.activePet * 10, 0, 0, 0);
                    }
                    else {
                        this.game.drawImage(this.icons[156], 25 + this.game.gameLevel.activePet * 11 + n * 10, 38 + this.game.gameLevel.activePet * 10, 0, 0, 0);
                    }
                    // The empty-value overlay flashes on every slot once the pet's attributes[5]
                    // reaches 0, on the same blink phase as the hearts.
                    if (this.game.gameLevel.petCount > 0 && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].attributes[5] <= 0 && this.blinkTimer == 0) {
                        this.game.drawImage(this.icons[164], 25 + this.game.gameLevel.activePet * 11 + n * 10, 38 + this.game.gameLevel.activePet * 10, 0, 0, 0);
                    }
                }
            }
            this.drawNumber(graphics, this.game.gameLevel.actors[0][0].flags[37], 134, 8, 9, 9, this.game.mapObjects.numImages[0]);
            if (this.saveNoticeTimer > 0) {
                this.drawText(graphics, "\u6e38\u620f\u5df2\u4fdd\u5b58", 88, 80, Graphics.HCENTER | Graphics.BOTTOM);
            }
            // Both task notices use the same position, so when both counts are above zero the
            // second one is drawn over the first.
            if (this.game.level == 0 && this.game.playerData.noticeTimers[0] > 0) {
                this.drawText(graphics, "\u5f00\u542f\u65b0\u7684\u4efb\u52a1", 88, 60, Graphics.HCENTER | Graphics.BOTTOM);
            }
            if (this.game.level == 0 && this.game.playerData.noticeTimers[1] > 0) {
                this.drawText(graphics, "\u5f00\u542f\u65b0\u7684\u6559\u5b66\u4efb\u52a1", 88, 60, Graphics.HCENTER | Graphics.BOTTOM);
            }
            if (this.unlockTimer > 0 && this.game.level == 0) {
                this.drawText(graphics, "\u5f00\u542f\u65b0\u7684\u5173\u5361", 88, 100, Graphics.HCENTER | Graphics.BOTTOM);
            }
            if (this.levelTimer != 0) {
                this.tipScreen.drawFrame(graphics, 0, 0);
                // noticeIndex may run past the end of noticeTexts. In that case the box is drawn
                // with no text instead of failing.
                if (this.noticeIndex < this.noticeTexts.length) {
                    this.drawText(graphics, this.noticeTexts[this.noticeIndex], 88, 54, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                }
                if (this.saveNotice) {
                    this.drawText(graphics, "\u6e38\u620f\u5df2\u4fdd\u5b58", 88, 80, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
            this.drawTaskList(graphics);
            // The guide cursor appears only after pointerTimer reaches 0 and while pointerTarget is
            // below 5.
            if (this.pointerTarget < 5 && this.pointerTimer == 0) {
                this.drawCursor();
                break;
            }
            break;
        }
        case 10: {
            this.currentPage.drawFrame(graphics, 0, 0);
            for (int n = 0; n < 4; ++n) {
                this.game.drawImage(this.game.mapObjects.propImages[this.craftItems[n]], n * 40 + 18, 42, 0, 0, 0);
            }
            this.game.drawImage(this.icons[25], 12 + this.craftCursor * 40, 38, 0, 0, 0);
            this.drawDirectionArrow(this.craftCursor * 40 + 14, 38, 30, 28, 0, this.blinkFrame);
            this.drawDirectionArrow(this.craftCursor * 40 + 14, 38, 30, 28, 1, this.blinkFrame);
            this.game.drawImage(this.icons[40], this.craftCursor * 40 + 32, 56, 0, 0, 0);
            this.drawText(graphics, this.itemNames[this.craftItems[this.craftCursor]], 88, 90, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.drawText(graphics, this.itemDescriptions[this.craftItems[this.craftCursor]], 88, 120, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.drawString(graphics, "\u5236\u4f5c\u6750\u6599", 66, 137, 0, 0);
            // craftMaterials holds two material ids per craftable item, at positions craftCursor * 2
            // and craftCursor * 2 + 1. Example: craftCursor 2 reads entries 4 and 5.
            // craftCosts[craftCursor] gives the matching two amounts.
            this.game.drawImage(this.game.mapObjects.propImages[this.craftMaterials[this.craftCursor << 1]], 26, 154, 0, 0, 0);
            this.game.drawImage(this.game.mapObjects.propImages[this.craftMaterials[(this.craftCursor << 1) + 1]], 97, 154, 0, 0, 0);
            this.drawNumber(graphics, this.craftCosts[this.craftCursor][0], 52, 160, 9, 9, this.game.mapObjects.numImages[0]);
            this.drawNumber(graphics, this.craftCosts[this.craftCursor][1], 123, 160, 9, 9, this.game.mapObjects.numImages[0]);
            this.game.drawImage(this.game.mapObjects.propImages[this.craftMaterials[this.craftCursor << 1]], 35, 184, 0, 0, 0);
            this.game.drawImage(this.game.mapObjects.propImages[this.craftMaterials[(this.craftCursor << 1) + 1]], 80, 184, 0, 0, 0);
            this.drawNumber(graphics, this.game.gameLevel.actors[0][0].flags[this.craftMaterials[this.craftCursor << 1]], 55, 190, 9, 9, this.game.mapObjects.numImages[0]);
            // When the second material is 37, the owned count starts 7 px further left than for
            // other materials.
            if (this.craftMaterials[(this.craftCursor << 1) + 1] == 37) {
                this.drawNumber(graphics, this.game.gameLevel.actors[0][0].flags[this.craftMaterials[(this.craftCursor << 1) + 1]], 99, 190, 9, 9, this.game.mapObjects.numImages[0]);
            }
            else {
                this.drawNumber(graphics, this.game.gameLevel.actors[0][0].flags[this.craftMaterials[(this.craftCursor << 1) + 1]], 106, 190, 9, 9, this.game.mapObjects.numImages[0]);
            }
            switch (this.subState) {
                case 1: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, this.craftMessages[0], 88, 138, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.drawText(graphics, new StringBuffer().append("").append(this.craftAmount).toString(), 88, 160, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.drawDirectionArrow(70, 140, 36, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(70, 140, 36, 18, 1, this.blinkFrame);
                    break;
                }
                case 2: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    // The doubled-yield line appears only when a pet is active with attributes[5]
                    // above zero and cache[3] set to 1. The completion text moves up to make room
                    // for it.
                    if (this.game.gameLevel.petCount > 0 && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].attributes[5] > 0 && this.game.gameLevel.actors[25 + this.game.gameLevel.activePet][0].cache[3] == 1) {
                        this.drawText(graphics, this.craftMessages[1], 88, 138, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                        this.drawText(graphics, "\u5ba0\u7269\u6280\u80fd\u751f\u6548\uff0c\u83b7\u5f97\u98df\u7269\u52a0\u500d", 88, 160, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    }
                    this.drawText(graphics, this.craftMessages[1], 88, 155, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 3: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, this.craftMessages[2], 88, 155, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
            }
            break;
        }
        case 16: {
            this.currentPage.drawFrame(graphics, 0, 0);
            break;
        }
        case 17: {
            this.currentPage.drawFrame(graphics, 0, 0);
            break;
        }
        case 15: {
            this.currentPage.drawFrame(graphics, 0, 0);
            for (int n = 0; n < this.infoLines.length; ++n) {
                this.drawString(graphics, this.infoLines[n], 88, 50 + n * 25, 0, Graphics.HCENTER | Graphics.TOP);
            }
            break;
        }
        case 18: {
            this.currentPage.drawFrame(graphics, 0, 0);
            this.game.drawImage(this.icons[100], 23, 30, 0, 0, 0);
            if (this.game.gameLevel.petCount == 2) {
                this.game.drawImage(this.icons[121], 18, 47, 0, 0, 0);
            }
            else {
                this.game.drawImage(this.icons[30], 29, 63, 0, 0, 0);
            }
            for (int n = 0; n < 3; ++n) {
                if (this.petSkills[0][n] != -1) {
                    this.game.drawImage(this.itemImages[this.petSkills[0][n]], this.skillSlotPos[n], this.skillSlotPos[3], 0, 0, 0);
                }
                if (this.game.gameLevel.petCount == 2) {
                    this.game.drawImage(this.icons[35], this.skillSlotPos[n] - 2, this.skillSlotPos[4] - 2, 0, 0, 0);
                    if (this.petSkills[1][n] != -1) {
                        this.game.drawImage(this.itemImages[this.petSkills[1][n]], this.skillSlotPos[n], this.skillSlotPos[4], 0, 0, 0);
                    }
                }
            }
            for (int n = 0; n < 6; ++n) {
                // The skill list index works out to n + skillCursor[0] * (6 - skillOffset) +
                // skillOffset. Row 1 always starts at 6, and row 0 starts at skillOffset. Example: n =
                // 3, skillCursor[0] = 1, skillOffset = 2 gives 3 + 6 + 2 - 2 = 9. With skillCursor[0]
                // = 0 the same n gives 5.
                this.game.drawImage(this.itemImages[n + this.skillCursor[0] * 6 + this.skillOffset - this.skillCursor[0] * this.skillOffset], this.skillListX[n], 90, 0, 0, 0);
            }
            // This uses the same index formula as the icon row, with skillCursor[1] in place of n.
            // The name and description must match the highlighted icon, so keep the two formulas
            // identical if either one changes.
            this.drawString(graphics, this.skillNames[this.skillCursor[0] * 6 + this.skillCursor[1] + this.skillOffset - this.skillCursor[0] * this.skillOffset], 88, 130, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.drawText(graphics, this.skillDescriptions[this.skillCursor[0] * 6 + this.skillCursor[1] + this.skillOffset - this.skillCursor[0] * this.skillOffset][0], 88, 155, 145, 0, 5, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.drawString(graphics, "\u9700\u8981\u6750\u6599:", 44, 176, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.game.drawImage(this.game.mapObjects.propImages[this.skillMaterials[0]], 82, 157, 0, 0, 0);
            this.game.drawImage(this.game.mapObjects.propImages[this.skillMaterials[1]], 124, 157, 0, 0, 0);
            this.game.drawImage(this.game.mapObjects.propImages[this.skillMaterials[0]], 40, 184, 0, 0, 0);
            this.game.drawImage(this.game.mapObjects.propImages[this.skillMaterials[1]], 90, 184, 0, 0, 0);
            // skillCosts is indexed by column first and pet row second, the reverse of the
            // skillCursor order used for names.
            this.drawString(graphics, new StringBuffer().append("").append(this.skillCosts[this.skillCursor[1]][this.skillCursor[0]]).toString(), 114, 176, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.drawString(graphics, new StringBuffer().append("").append(this.skillCosts[this.skillCursor[1]][this.skillCursor[0]]).toString(), 156, 176, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.drawString(graphics, new StringBuffer().append("").append(this.game.gameLevel.actors[0][0].flags[this.skillMaterials[0]]).toString(), 74, 203, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.drawString(graphics, new StringBuffer().append("").append(this.game.gameLevel.actors[0][0].flags[this.skillMaterials[1]]).toString(), 122, 203, 0, Graphics.HCENTER | Graphics.BOTTOM);
            switch (this.subState) {
                case 0: {
                    if (this.game.gameLevel.petCount != 0) {
                        this.game.drawImage(this.icons[40], 48, 42 + this.skillCursor[0] * 30, 0, 0, 0);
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
                    this.drawString(graphics, this.equipTitles[this.subState + 4], 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.drawString(graphics, "\u662f", 58, 150, 0, 0);
                    this.drawString(graphics, "\u5426", 118, 150, 0, 0);
                    this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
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
                    this.drawString(graphics, this.equipTitles[this.subState + 4], 88, 155, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 5: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawString(graphics, this.equipTitles[this.subState + 4], 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    for (int n = 0; n < 3; ++n) {
                        // This shows the selected pet's three skill slots so one can be picked for
                        // replacement. Slots holding -1 are empty and are skipped; skillCursor[2]
                        // marks the chosen slot.
                        if (this.petSkills[this.skillCursor[0]][n] != -1) {
                            this.game.drawImage(this.icons[35], 33 + n * 45, 150, 0, 0, 0);
                            this.game.drawImage(this.itemImages[this.petSkills[this.skillCursor[0]][n]], 35 + n * 45, 152, 0, 0, 0);
                        }
                    }
                    this.drawDirectionArrow(this.skillCursor[2] * 45 + 30, 150, 26, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.skillCursor[2] * 45 + 30, 150, 26, 18, 1, this.blinkFrame);
                    break;
                }
                case 6: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawString(graphics, this.equipTitles[this.subState + 4], 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.drawString(graphics, "\u662f", 58, 150, 0, 0);
                    this.drawString(graphics, "\u5426", 118, 150, 0, 0);
                    this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                    break;
                }
                case 8:
                case 9: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawString(graphics, this.equipTitles[this.subState + 4], 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.game.drawImage(this.game.mapObjects.propImages[37], 60, 140, 0, 0, 0);
                    // The gold price of a skill is its material cost times 200. Example: a cost of
                    // 2 shows 400.
                    this.drawString(graphics, new StringBuffer().append("").append(this.skillCosts[this.skillCursor[1]][this.skillCursor[0]] * 200).toString(), 84, 142, 0, 0);
                    this.drawString(graphics, "\u662f", 58, 160, 0, 0);
                    this.drawString(graphics, "\u5426", 118, 160, 0, 0);
                    this.drawDirectionArrow(this.choice * 60 + 52, 160, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.choice * 60 + 52, 160, this.choiceWidth, 18, 1, this.blinkFrame);
                    break;
                }
                case 14:
                case 15: {
                    this.drawSmsDialog(graphics, 3, 0, 0, this.confirming);
                    break;
                }
                case 16: {
                    this.drawSmsDialog(graphics, 12, 0, 0, this.confirming);
                    break;
                }
                case 18:
                case 19: {
                    this.drawSmsDialog(graphics, 3, 1, 0, this.confirming);
                    break;
                }
                case 20:
                case 21: {
                    this.drawSmsDialog(graphics, 3, 2, 0, this.confirming);
                    break;
                }
                case 17:
                case 22: {
                    this.drawSmsDialog(graphics, 3, 4, 0, this.confirming);
                    break;
                }
                case 23: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    if (this.skillOffset == 0) {
                        this.drawString(graphics, "\u8fd8\u6ca1\u6709\u5b66\u4e60\u5f00\u9501\u6280\u80fd", 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    }
                    this.drawString(graphics, "\u8fd8\u6ca1\u6709\u5b66\u4e60\u65f6\u95f4\u6280\u80fd", 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
            }
            break;
        }
        case 5: {
            this.drawBackground(graphics);
            if (null != this.currentPage) {
                this.currentPage.drawFrame(graphics, 0, 0);
            }
            // Row start positions keep the icons centred, with a step of 25 px. Four icons start
            // at 44, three at 57 and two at 69, about half a step further in for each icon fewer.
            for (int n = 0; n < this.curMenu[this.menuCursor].length; ++n) {
                if (this.menuCursor == 0) {
                    this.game.drawImage(this.icons[this.curMenu[this.menuCursor][n]], 57 + n * 25, 160, 0, 0, 0);
                }
                else if (this.menuCursor == this.lastMenuIndex) {
                    this.game.drawImage(this.icons[this.curMenu[this.menuCursor][n]], 69 + n * 25, 160, 0, 0, 0);
                }
                else {
                    this.game.drawImage(this.icons[this.curMenu[this.menuCursor][n]], 44 + n * 25, 160, 0, 0, 0);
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
            this.game.drawImage(this.icons[13], this.mainMenuX[this.currentPage.selection] - 1, this.mainMenuY - 23, 0, 0, 0);
            this.game.drawImage(this.icons[this.mainMenuIcons[this.currentPage.selection]], this.mainMenuX[this.currentPage.selection] + 3, this.mainMenuY - 16, 0, 0, 0);
            this.currentPage.drawFrame(graphics, 0, 0);
            break;
        }
        case 7: {
            this.currentPage.drawFrame(graphics, 0, 0);
            // Shop items sit in two rows of five. Index n below 5 uses row 0; the rest reuse the
            // same x positions at n - 5 on row 1.
            for (int n = 0; n < this.shopItems.length; ++n) {
                if (n < 5) {
                    this.game.drawImage(this.game.mapObjects.propImages[this.shopItems[n]], this.shopSlotX[n] + 2, this.shopRowY[0] + 3, 0, 0, 0);
                }
                else {
                    this.game.drawImage(this.game.mapObjects.propImages[this.shopItems[n]], this.shopSlotX[n - 5] + 2, this.shopRowY[1] + 3, 0, 0, 0);
                }
            }
            if (this.shopCursor < 5) {
                this.game.drawImage(this.icons[40], this.shopSlotX[this.shopCursor] + 16, this.shopRowY[0] + 16, 0, 0, 0);
                if (this.shopCursor > 0) {
                    this.drawDirectionArrow(this.shopSlotX[this.shopCursor], this.shopRowY[0], 26, 24, 0, this.blinkFrame);
                }
                this.drawDirectionArrow(this.shopSlotX[this.shopCursor], this.shopRowY[0], 26, 24, 1, this.blinkFrame);
                // The down arrow is offered only when the slot five ahead exists. With ten items
                // this is always true on row 0.
                if (this.shopCursor < this.shopItems.length - 5) {
                    this.drawDirectionArrow(this.shopSlotX[this.shopCursor], this.shopRowY[0], 26, 24, 3, this.blinkFrame);
                }
            }
            else {
                this.game.drawImage(this.icons[40], this.shopSlotX[this.shopCursor - 5] + 16, this.shopRowY[1] + 16, 0, 0, 0);
                this.drawDirectionArrow(this.shopSlotX[this.shopCursor - 5], this.shopRowY[1], 26, 24, 0, this.blinkFrame);
                if (this.shopCursor < this.shopItems.length - 1) {
                    this.drawDirectionArrow(this.shopSlotX[this.shopCursor - 5], this.shopRowY[1], 26, 24, 1, this.blinkFrame);
                }
                if (this.shopCursor - 4 > 0) {
                    this.drawDirectionArrow(this.shopSlotX[this.shopCursor - 5], this.shopRowY[1], 26, 24, 2, this.blinkFrame);
                }
            }
            this.drawString(graphics, this.itemNames[this.shopItems[this.shopCursor]], 88, 51, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.drawText(graphics, this.itemDescriptions[this.shopItems[this.shopCursor]], 88, 130, 120, 0, 4, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.drawString(graphics, "\u4ef7\u683c\uff1a", 58, 184, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.game.drawImage(this.game.mapObjects.propImages[37], 98, 185, Graphics.HCENTER | Graphics.BOTTOM, 0, 0);
            // prices runs parallel to shopItems by position, not by item id. Both arrays
            // must keep the same order.
            this.drawString(graphics, new StringBuffer().append("").append(this.prices[this.shopCursor]).toString(), 128, 184, 0, Graphics.HCENTER | Graphics.BOTTOM);
            this.drawNumber(graphics, this.game.gameLevel.actors[0][0].flags[37], 74, 195, 9, 9, this.game.mapObjects.numImages[0]);
            if (this.subState == 0) {
                break;
            }
            this.closeButton.drawFrame(graphics, 0, 58);
            switch (this.subState) {
                case 1: {
                    this.drawString(graphics, new StringBuffer().append("").append(this.buyAmount).toString(), 88, 168, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.drawDirectionArrow(73, 150, 30, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(73, 150, 30, 18, 1, this.blinkFrame);
                    this.drawText(graphics, this.buyMessages[this.subState - 1], 88, 138, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 2:
                case 8: {
                    this.drawString(graphics, "\u662f", 58, 150, 0, 0);
                    this.drawString(graphics, "\u5426", 118, 150, 0, 0);
                    this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                    this.drawText(graphics, this.buyMessages[this.subState - 1], 88, 138, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9: {
                    this.drawText(graphics, this.buyMessages[this.subState - 1], 88, 155, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 15: {
                    this.drawSmsDialog(graphics, 4, 5, this.levelResult, this.confirming);
                    break;
                }
                case 14: {
                    this.drawSmsDialog(graphics, 4, 2, this.levelResult, this.confirming);
                    break;
                }
                case 13: {
                    this.drawSmsDialog(graphics, 4, 1, this.levelResult, this.confirming);
                    break;
                }
                case 12: {
                    this.drawSmsDialog(graphics, 4, 4, this.levelResult, this.confirming);
                    break;
                }
                case 10: {
                    this.drawSmsDialog(graphics, 4, 0, this.levelResult, this.confirming);
                    break;
                }
                case 11: {
                    this.drawSmsDialog(graphics, 13, 0, this.levelResult, this.confirming);
                    break;
                }
            }
            break;
        }
        case 1: {
            this.currentPage.drawFrame(graphics, 0, 0);
            // The status icon is shown only on the plain view, for task status 1 or 2. Other
            // status values draw nothing there.
            if (this.subState == 0 && this.activeTask != -1) {
                if (this.game.playerData.tasks[this.activeTask].state == 1) {
                    this.game.drawImage(this.icons[49], 68, 190, 0, 0, 0);
                }
                else if (this.game.playerData.tasks[this.activeTask].state == 2) {
                    this.game.drawImage(this.icons[50], 68, 190, 0, 0, 0);
                }
            }
            if (this.activeTask != -1) {
                this.drawTaskDetails(graphics, this.activeTask, 0);
            }
            if (this.subState == 2) {
                this.closeButton.drawFrame(graphics, 0, 58);
                this.drawString(graphics, "\u662f", 58, 150, 0, 0);
                this.drawString(graphics, "\u5426", 118, 150, 0, 0);
                this.drawText(graphics, "\u662f\u5426\u7ec8\u6b62\u5f53\u524d\u7684\u4efb\u52a1", 88, 138, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                break;
            }
            break;
        }
        case 9: {
            this.currentPage.drawFrame(graphics, 0, 0);
            if (this.game.gameLevel.petCount == 2) {
                this.game.drawImage(this.icons[121], 102, 24, 0, 0, 0);
            }
            else {
                this.game.drawImage(this.icons[30], 113, 43, 0, 0, 0);
            }
            this.drawDirectionArrow(this.petChoice * 60 + 38, 38, 40, 21, 0, this.blinkFrame);
            this.drawDirectionArrow(this.petChoice * 60 + 38, 38, 40, 21, 1, this.blinkFrame);
            // This handles a missing pet slot: when the actor entry is null, no value slots are
            // drawn.
            if (this.game.gameLevel.actors[this.petChoice + 25] != null) {
                for (int n = 1; n <= this.game.gameLevel.actors[this.petChoice + 25][0].attributes[12]; ++n) {
                    if (this.game.gameLevel.actors[this.petChoice + 25][0].attributes[5] >= n) {
                        this.game.drawImage(this.icons[155], 70, 72, 0, n * 10 - 10, 0);
                    }
                    else {
                        this.game.drawImage(this.icons[156], 70, 72, 0, n * 10 - 10, 0);
                    }
                }
            }
            for (int n = 0; n < 3; ++n) {
                if (this.petSkills[this.petChoice][n] != -1) {
                    // Each of the three skill rows uses petLayout[n] as its y position and
                    // petLayout[3] as its x position. The description starts 28 px right of the
                    // icon.
                    this.game.drawImage(this.itemImages[this.petSkills[this.petChoice][n]], this.petLayout[3], this.petLayout[n], 0, 2, 2);
                    this.drawText(graphics, this.skillDescriptions[this.petSkills[this.petChoice][n]][0], this.petLayout[3] + 28, this.petLayout[n], 140, 0, 5, 0, 0);
                }
            }
            this.drawText(graphics, this.equipTitles[3 + this.petChoice], this.petLayout[3], 153, 140, 0, 5, 0, 0);
            this.drawText(graphics, this.equipTitles[5], this.petLayout[3], 168, 140, 0, 5, 0, 0);
            break;
        }
        case 8: {
            this.currentPage.drawFrame(graphics, 0, 0);
            this.game.drawImageAt(this.portraitImages[0], 4, 29, 0, DirectGraphics.FLIP_HORIZONTAL, 0, 0);
            this.drawDirectionArrow(8 + this.upgradeCursor * 56, 88, 44, 20, 0, this.blinkFrame);
            this.drawDirectionArrow(8 + this.upgradeCursor * 56, 88, 44, 20, 1, this.blinkFrame);
            for (int n = 0; n < this.game.gameLevel.actors[0][0].attributes[7] / 20; ++n) {
                if (n < 5) {
                    this.game.drawImage(this.icons[this.heartIcons[n]], 64 + n * 10, 70, 0, 0, 0);
                }
                else {
                    this.game.drawImage(this.icons[this.heartIcons[n]], 64 + 10 * (n - 5), 60, 0, 0, 0);
                }
            }
            this.drawNumber(graphics, this.game.gameLevel.actors[0][0].flags[37], 68, 38, 9, 9, this.game.mapObjects.numImages[0]);
            this.game.drawImage(this.game.mapObjects.propImages[this.upgradeMaterials[this.upgradeCursor]], 124, 40, 0, 0, 0);
            this.drawString(graphics, new StringBuffer().append("").append(this.game.gameLevel.actors[0][0].flags[this.upgradeMaterials[this.upgradeCursor]]).toString(), 148, 42, 0, 0);
            this.game.drawImage(this.game.mapObjects.propImages[17], 124, 60, 0, 0, 0);
            this.drawString(graphics, new StringBuffer().append("").append(this.game.gameLevel.actors[0][0].flags[17]).toString(), 148, 62, 0, 0);
            switch (this.subState) {
                case 0: {
                    switch (this.upgradeCursor) {
                        case 0: {
                            this.drawString(graphics, new StringBuffer().append("\u7b49\u7ea7\uff1a         ").append(this.getStat(0, 0, 41)).append("\u7ea7").toString(), 20, 120, 0, 0);
                            // attributes[41] counts from 1, so level 1 reads row 0 of
                            // fireDamageTable. A value of 0 would index -1.
                            this.drawString(graphics, new StringBuffer().append("\u706b\u7130\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41] - 1][0]).toString(), 20, 135, 0, 0);
                            // Fireball damage is twice the base value and splash damage is half,
                            // with integer division. Example: base 13 gives 26 and 6.
                            this.drawString(graphics, new StringBuffer().append("\u706b\u7403\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41] - 1][0] << 1).toString(), 20, 150, 0, 0);
                            this.drawString(graphics, new StringBuffer().append("\u6e85\u5c04\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41] - 1][0] / 2).toString(), 20, 165, 0, 0);
                            // The next-level preview reads row attributes[41], one past the
                            // current row. It is drawn only below level 10, so fireDamageTable
                            // needs 10 rows.
                            if (this.game.gameLevel.actors[0][0].attributes[41] < 10) {
                                this.game.drawImageAt(this.icons[39], 115, 123, 0, 270, 0, 0);
                                this.drawString(graphics, new StringBuffer().append("").append(this.getStat(0, 0, 41) + 1).append("\u7ea7").toString(), 130, 120, 0, 0);
                                this.game.drawImageAt(this.icons[39], 115, 138, 0, 270, 0, 0);
                                this.drawString(graphics, new StringBuffer().append("").append(this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41]][0]).toString(), 130, 135, 0, 0);
                                this.game.drawImageAt(this.icons[39], 115, 153, 0, 270, 0, 0);
                                this.game.drawImageAt(this.icons[39], 115, 168, 0, 270, 0, 0);
                                this.drawString(graphics, new StringBuffer().append("").append(this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41]][0] << 1).toString(), 130, 150, 0, 0);
                                this.drawString(graphics, new StringBuffer().append("").append(this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41]][0] / 2).toString(), 130, 165, 0, 0);
                                break;
                            }
                            break;
                        }
                        case 1: {
                            // attributes[44] counts from 0 and is shown as level + 1. The effect
                            // is 3 + level. Example: a stored 2 shows level 3 and 5 hearts.
                            this.drawString(graphics, new StringBuffer().append("\u7b49\u7ea7\uff1a     ").append(this.getStat(0, 0, 44) + 1).append("\u7ea7").toString(), 20, 120, 0, 0);
                            this.drawString(graphics, new StringBuffer().append("\u6548\u679c\uff1a     ").append(3 + this.getStat(0, 0, 44)).append("\u9897\u5fc3").toString(), 20, 135, 0, 0);
                            // A stored value of 5 is the maximum. The shop screen checks the same
                            // cap before showing its maxed note.
                            if (this.game.gameLevel.actors[0][0].attributes[44] < 5) {
                                this.game.drawImageAt(this.icons[39], 110, 123, 0, 270, 0, 0);
                                this.drawString(graphics, new StringBuffer().append("").append(this.getStat(0, 0, 44) + 2).append("\u7ea7").toString(), 125, 120, 0, 0);
                                this.game.drawImageAt(this.icons[39], 110, 138, 0, 270, 0, 0);
                                this.drawString(graphics, new StringBuffer().append("").append(4 + this.getStat(0, 0, 44)).append("\u9897\u5fc3").toString(), 125, 135, 0, 0);
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawString(graphics, "\u5347\u7ea7\u6240\u9700\u7684\u6750\u6599:", 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.game.drawImage(this.game.mapObjects.propImages[this.upgradeMaterials[this.upgradeCursor]], 30, 150, 0, 0, 0);
                    // Costs are looked up by the current level of the stat being upgraded:
                    // attributes[41] for cursor 0 and attributes[44] for cursor 1, since 41 +
                    // upgradeCursor * 3 gives those two. Example: cursor 1 with attributes[44] = 2
                    // reads column 2 of row 1.
                    this.drawString(graphics, new StringBuffer().append("").append(this.upgradeMaterialCosts[this.upgradeCursor][this.game.gameLevel.actors[0][0].attributes[41 + this.upgradeCursor * 3]]).toString(), 60, 152, 0, 0);
                    this.game.drawImage(this.game.mapObjects.propImages[17], 100, 150, 0, 0, 0);
                    this.drawString(graphics, new StringBuffer().append("").append(this.upgradeFeeCosts[this.upgradeCursor][this.game.gameLevel.actors[0][0].attributes[41 + this.upgradeCursor * 3]]).toString(), 130, 152, 0, 0);
                    this.game.drawImage(this.icons[29], 76, 152, 0, 0, 0);
                    break;
                }
                case 2: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawString(graphics, this.upgradeMessages[this.subState - 2], 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.drawString(graphics, "\u662f", 58, 150, 0, 0);
                    this.drawString(graphics, "\u5426", 118, 150, 0, 0);
                    this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                    break;
                }
                case 3:
                case 4:
                case 5: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawString(graphics, this.upgradeMessages[this.subState - 2], 88, 155, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 6: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawString(graphics, this.upgradeMessages[this.subState - 2], 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.game.drawImage(this.game.mapObjects.propImages[37], 60, 140, 0, 0, 0);
                    // The gold alternative is the sum of both material costs times 100. Example:
                    // costs of 3 and 2 show 500.
                    this.drawString(graphics, new StringBuffer().append("").append((this.upgradeMaterialCosts[this.upgradeCursor][this.game.gameLevel.actors[0][0].attributes[41 + this.upgradeCursor * 3]] + this.upgradeFeeCosts[this.upgradeCursor][this.game.gameLevel.actors[0][0].attributes[41 + this.upgradeCursor * 3]]) * 100).toString(), 84, 142, 0, 0);
                    this.drawString(graphics, "\u662f", 58, 160, 0, 0);
                    this.drawString(graphics, "\u5426", 118, 160, 0, 0);
                    this.drawDirectionArrow(this.choice * 60 + 52, 160, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.choice * 60 + 52, 160, this.choiceWidth, 18, 1, this.blinkFrame);
                    break;
                }
                case 7: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawString(graphics, this.upgradeMessages[this.subState - 2], 88, 155, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 8: {
                    this.drawSmsDialog(graphics, 1 + this.upgradeCursor, 0, this.levelResult, this.confirming);
                    break;
                }
                case 9: {
                    this.drawSmsDialog(graphics, 10 + this.upgradeCursor, 0, this.levelResult, this.confirming);
                    break;
                }
                case 10: {
                    this.drawSmsDialog(graphics, 1 + this.upgradeCursor, 4, this.levelResult, this.confirming);
                    break;
                }
                case 11: {
                    this.drawSmsDialog(graphics, 1 + this.upgradeCursor, 1, this.levelResult, this.confirming);
                    break;
                }
                case 12: {
                    this.drawSmsDialog(graphics, 1 + this.upgradeCursor, 2, this.levelResult, this.confirming);
                    break;
                }
                case 13: {
                    this.drawSmsDialog(graphics, 1 + this.upgradeCursor, 5, this.levelResult, this.confirming);
                    break;
                }
            }
            break;
        }
        case 19: {
            break;
        }
        case 14: {
            this.currentPage.drawFrame(graphics, 0, 0);
            if (this.currentPage == this.npcForm) {
                // NPCs 0 to 4 have their own icons, starting at 116. NPC 1 is drawn 6 px further
                // right. Higher indices show icon 114 if they give the active task, and 115 if
                // not.
                if (this.npcIndex < 5) {
                    if (this.npcIndex != 1) {
                        this.game.drawImage(this.icons[this.npcIndex + 116], 60, 82, 0, 0, 0);
                    }
                    else {
                        this.game.drawImage(this.icons[this.npcIndex + 116], 66, 82, 0, 0, 0);
                    }
                }
                else if (this.activeTask != -1 && this.game.playerData.tasks[this.activeTask].npc == this.npcIndex) {
                    this.game.drawImage(this.icons[114], 59, 82, 0, 0, 0);
                }
                else {
                    this.game.drawImage(this.icons[115], 59, 82, 0, 0, 0);
                }
            }
            else if (this.currentPage == this.trainerForm && this.npcIndex == 4) {
                if (this.activeTask != -1 && this.game.playerData.tasks[this.activeTask].npc == this.npcIndex) {
                    this.game.drawImage(this.icons[114], 59, 73, 0, 0, 0);
                }
                else {
                    this.game.drawImage(this.icons[115], 59, 73, 0, 0, 0);
                }
                this.game.drawImage(this.icons[this.npcIndex + 116], 60, 95, 0, 0, 0);
            }
            switch (this.subState) {
                case 1:
                case 2:
                case 3: {
                    this.closeButton.drawFrame(graphics, 0, 0);
                    this.drawText(graphics, this.npcMessages[this.subState], 88, 80, 120, 0, 5, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 4: {
                    this.optionForm.drawFrame(graphics, 0, 0);
                    // Reward ids in dataTables[3] are split into ranges. Below 100 is an item
                    // icon, with its count taken from the same position in dataTables[1]. From
                    // 100 to 199 the id is an icon index. From 200 to 299 it is a card image at id
                    // - 200. Ids of 300 or more draw nothing. Rows are 25 px apart.
                    for (int n = 0; n < this.dataTables[3][this.rewardIndex].length; ++n) {
                        if (this.dataTables[3][this.rewardIndex][n] < 100) {
                            this.game.drawImage(this.game.mapObjects.propImages[this.dataTables[3][this.rewardIndex][n]], 56, 80 + n * 25, 0, 0, 0);
                            this.game.drawImage(this.icons[95], 86, 85 + n * 25, 0, 0, 0);
                            this.drawNumber(graphics, this.dataTables[1][this.rewardIndex][n], 100, 85 + n * 25, 9, 9, this.game.mapObjects.numImages[0]);
                        }
                        else if (this.dataTables[3][this.rewardIndex][n] < 200) {
                            this.game.drawImage(this.icons[this.dataTables[3][this.rewardIndex][n]], 72, 80 + n * 25, 0, 0, 0);
                        }
                        else if (this.dataTables[3][this.rewardIndex][n] < 300) {
                            this.game.drawImage(this.extraImages[this.dataTables[3][this.rewardIndex][n] - 200], 56, 80 + n * 25, 0, 0, 0);
                            this.drawString(graphics, "\u83b7\u5f97\u56fe\u9274", 80, 84 + n * 25, 0, 0);
                        }
                    }
                    break;
                }
                case 5:
                case 15: {
                    this.closeButton.drawFrame(graphics, 0, 0);
                    this.drawText(graphics, this.message, 88, 75, 120, 0, 5, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 6: {
                    this.closeButton.drawFrame(graphics, 0, 0);
                    this.drawText(graphics, this.message, 88, 80, 120, 0, 5, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 7: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawString(graphics, this.dialogText, 88, 138, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.drawString(graphics, "\u662f", 58, 150, 0, 0);
                    this.drawString(graphics, "\u5426", 118, 150, 0, 0);
                    this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.choice * 60 + 52, 150, this.choiceWidth, 18, 1, this.blinkFrame);
                    break;
                }
                case 8: {
                    this.drawSmsDialog(graphics, 0, 0, this.levelResult, this.confirming);
                    break;
                }
                case 9: {
                    this.drawSmsDialog(graphics, 9, 0, this.levelResult, this.confirming);
                    break;
                }
                case 10: {
                    this.drawSmsDialog(graphics, 0, 4, this.levelResult, this.confirming);
                    break;
                }
                case 11: {
                    this.drawSmsDialog(graphics, 0, 1, this.levelResult, this.confirming);
                    break;
                }
                case 12: {
                    this.drawSmsDialog(graphics, 0, 2, this.levelResult, this.confirming);
                    break;
                }
                case 13: {
                    this.closeButton.drawFrame(graphics, 0, 0);
                    this.drawText(graphics, "\u4f60\u7684\u8bd5\u73a9\u65f6\u95f4\u5df2\u5230\uff0c\u60f3\u8981\u7ee7\u7eed\u540e\u9762\u7684\u5192\u9669\uff0c\u8bf7\u5f00\u542f\u540e\u7eed\u5173\u5361\u3002", 88, 78, 140, 0, 5, 0, 33);
                    break;
                }
                case 14: {
                    this.drawSmsDialog(graphics, 0, 5, this.levelResult, this.confirming);
                    break;
                }
                case 16: {
                    this.drawSmsDialog(graphics, 8, 0, this.levelResult, this.confirming);
                    break;
                }
                case 17: {
                    this.drawSmsDialog(graphics, 8, 1, this.levelResult, this.confirming);
                    break;
                }
                case 18: {
                    this.drawSmsDialog(graphics, 8, 4, this.levelResult, this.confirming);
                    break;
                }
                case 19: {
                    this.drawSmsDialog(graphics, 17, 0, this.levelResult, this.confirming);
                    break;
                }
                case 20: {
                    this.drawSmsDialog(graphics, 8, 2, this.levelResult, this.confirming);
                    break;
                }
            }
            break;
        }
        case 20: {
            this.currentPage.drawFrame(graphics, 0, 0);
            this.game.drawImageAt(this.portraitImages[0], 4, 29, 0, DirectGraphics.FLIP_HORIZONTAL, 0, 0);
            this.drawDirectionArrow(8 + this.pageCursor * 56, 88, 44, 20, 0, this.blinkFrame);
            this.drawDirectionArrow(8 + this.pageCursor * 56, 88, 44, 20, 1, this.blinkFrame);
            for (int n = 0; n < this.game.gameLevel.actors[0][0].attributes[7] / 20; ++n) {
                if (n < 5) {
                    this.game.drawImage(this.icons[this.heartIcons[n]], 64 + n * 10, 70, 0, 0, 0);
                }
                else {
                    this.game.drawImage(this.icons[this.heartIcons[n]], 64 + 10 * (n - 5), 60, 0, 0, 0);
                }
            }
            this.drawNumber(graphics, this.game.gameLevel.actors[0][0].flags[37], 76, 38, 9, 9, this.game.mapObjects.numImages[0]);
            if (this.game.gameLevel.petCount > 0) {
                // The portrait depends on activePet: pet 0 uses icon 100 and pet 1 uses icon
                // 121, moved 6 px left and 6 px up.
                this.game.drawImageAt(this.icons[100 + this.game.gameLevel.activePet * 21], 132 - this.game.gameLevel.activePet * 6, 48 - this.game.gameLevel.activePet * 6, 0, DirectGraphics.FLIP_HORIZONTAL, 0, 0);
            }
            switch (this.pageCursor) {
                case 0: {
                    this.drawString(graphics, new StringBuffer().append("\u7b49\u7ea7\uff1a         ").append(this.getStat(0, 0, 41)).append("\u7ea7").toString(), 20, 120, 0, 0);
                    this.drawString(graphics, new StringBuffer().append("\u706b\u7130\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41] - 1][0]).toString(), 20, 135, 0, 0);
                    // Each range uses column 0 as the low end and column 1 as the high end. Both
                    // columns get the same doubling or halving as the single values on the upgrade
                    // screen.
                    this.drawString(graphics, new StringBuffer().append("\u706b\u7403\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41] - 1][0] << 1).append("  -  ").append(this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41] - 1][1] << 1).toString(), 20, 150, 0, 0);
                    this.drawString(graphics, new StringBuffer().append("\u6e85\u5c04\u4f24\u5bb3\uff1a   ").append(this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41] - 1][0] / 2).append("  -  ").append(this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41] - 1][1] / 2).toString(), 20, 165, 0, 0);
                    break;
                }
                case 1: {
                    this.drawString(graphics, new StringBuffer().append("\u7b49\u7ea7\uff1a         ").append(this.getStat(0, 0, 44) + 1).append("\u7ea7").toString(), 20, 120, 0, 0);
                    this.drawString(graphics, new StringBuffer().append("\u6548\u679c\uff1a         ").append(3 + this.getStat(0, 0, 44)).append("\u9897\u5fc3").toString(), 20, 135, 0, 0);
                    break;
                }
            }
            break;
        }
        case 3: {
            this.currentPage.drawFrame(graphics, 0, 0);
            // talkState 2 shows only the page, with no tutorial overlay.
            if (this.talkState == 2) {
                break;
            }
            this.closeButton.drawFrame(graphics, 0, 0);
            // closing hides everything except the page and the close frame.
            // advancing drops only the text and the bobbing prompt, and keeps the
            // portraits.
            if (this.closing) {
                break;
            }
            if (!this.advancing) {
                this.drawText(graphics, this.dialogLines[this.tutorialIndex][this.dialogIndex], this.dialogTextBox[0], this.dialogTextBox[1], this.dialogTextBox[2], this.storyLine, 2, 0, 0);
            }
            // portraitPositions is indexed by portrait id, the same index used for portraitImages.
            // Every portrait id used in dialogPortraits needs a position entry.
            this.game.drawImage(this.portraitImages[this.dialogPortraits[this.tutorialIndex][this.dialogIndex]], this.portraitPositions[this.dialogPortraits[this.tutorialIndex][this.dialogIndex]][0], this.portraitPositions[this.dialogPortraits[this.tutorialIndex][this.dialogIndex]][1], 0, 0, 0);
            // An extraPortraits value of -1 means there is no second portrait for this step.
            if (this.extraPortraits[this.tutorialIndex][this.dialogIndex] != -1) {
                this.game.drawImage(this.portraitImages[this.extraPortraits[this.tutorialIndex][this.dialogIndex]], this.portraitPositions[this.extraPortraits[this.tutorialIndex][this.dialogIndex]][0], this.portraitPositions[this.extraPortraits[this.tutorialIndex][this.dialogIndex]][1], 0, 0, 0);
            }
            if (!this.advancing) {
                // arrowBob is used both as an index into frameImages and as a y offset, so it must
                // stay a valid index.
                this.game.drawImage(this.game.mapObjects.frameImages[this.arrowBob], 138, 95, 0, 0, 0);
                this.game.drawImage(this.game.mapObjects.numberImages[5], 144, 97 + this.arrowBob, 0, 0, 0);
                this.game.drawImage(this.game.mapObjects.frameImages[2], 142, 83 + this.arrowBob, 0, 0, 0);
                break;
            }
            break;
        }
        case 2: {
            this.currentPage.drawFrame(graphics, 0, 0);
            // The bag shows two rows of five, starting at row bagRow. Example: bagRow 1
            // covers entries 5 through 14. The loop also stops at the array end, so a short last
            // page draws fewer icons.
            for (int n = this.bagRow * 5; n < this.bagItems.length && n < this.bagRow * 5 + 10; ++n) {
                if (this.bagItems[n] != -1) {
                    // The offset n - bagRow * 5 picks the row: 0 to 4 is the top row, 5 to 9
                    // the bottom row. Entries of -1 are empty slots and draw nothing.
                    if (n - this.bagRow * 5 < 5 && n - this.bagRow * 5 >= 0) {
                        this.game.drawImage(this.game.mapObjects.propImages[this.bagItems[n]], this.bagSlotX[n - this.bagRow * 5] + 2, this.bagSlotY[0] + 2, 0, 0, 0);
                        // Only item ids up to 37 get a count badge. The count comes from the
                        // player's flags, indexed by the same id.
                        if (this.bagItems[n] <= 37) {
                            this.drawNumberImages(graphics, this.game.gameLevel.actors[0][0].flags[this.bagItems[n]], this.bagSlotX[n - this.bagRow * 5] + 20, this.bagSlotY[0] + 14, 5, this.game.mapObjects.numberImages);
                        }
                    }
                    else if (n - this.bagRow * 5 >= 5 && n - this.bagRow * 5 < 10) {
                        this.game.drawImage(this.game.mapObjects.propImages[this.bagItems[n]], this.bagSlotX[n - this.bagRow * 5 - 5] + 2, this.bagSlotY[1] + 2, 0, 0, 0);
                        if (this.bagItems[n] <= 37) {
                            this.drawNumberImages(graphics, this.game.gameLevel.actors[0][0].flags[this.bagItems[n]], this.bagSlotX[n - this.bagRow * 5 - 5] + 20, this.bagSlotY[1] + 14, 5, this.game.mapObjects.numberImages);
                        }
                    }
                }
            }
            if (this.bagItems[this.bagCursor] != -1) {
                this.drawText(graphics, this.itemNames[this.bagItems[this.bagCursor]], 88, 54, 120, 0, 5, 0, Graphics.HCENTER | Graphics.BOTTOM);
                this.drawText(graphics, this.itemDescriptions[this.bagItems[this.bagCursor]], 88, 135, 140, 0, 5, 0, Graphics.HCENTER | Graphics.BOTTOM);
            }
            for (int n = 0; n < this.game.gameLevel.actors[0][0].attributes[7] / 20; ++n) {
                if (n < 5) {
                    this.game.drawImage(this.icons[this.heartIcons[n]], 78 + n * 10, 201, 0, 0, 0);
                }
                else {
                    this.game.drawImage(this.icons[this.heartIcons[n]], 78 + 10 * (n - 5), 191, 0, 0, 0);
                }
            }
            switch (this.subState) {
                case 0: {
                    // bagCursor is a whole-list index. Dividing by 5 and subtracting
                    // bagRow gives the row inside the visible page, so bagCursor must lie
                    // within the two rows that start at bagRow. Example: bagRow 1 and
                    // bagCursor 7 give column 2 of the top row.
                    this.game.drawImage(this.icons[25], this.bagSlotX[this.bagCursor % 5] - 2, this.bagSlotY[this.bagCursor / 5 - this.bagRow] - 2, 0, 0, 0);
                    if (this.bagCursor > 0) {
                        // The direction argument follows this pattern: 0 is drawn when a previous
                        // entry exists, 1 when a next entry exists, 2 when a row above exists, and
                        // 3 when a row below exists.
                        this.drawDirectionArrow(this.bagSlotX[this.bagCursor % 5], this.bagSlotY[this.bagCursor / 5 - this.bagRow], 26, 24, 0, this.blinkFrame);
                    }
                    if (this.bagCursor - 5 >= 0) {
                        this.drawDirectionArrow(this.bagSlotX[this.bagCursor % 5], this.bagSlotY[this.bagCursor / 5 - this.bagRow], 26, 24, 2, this.blinkFrame);
                    }
                    // A move down is offered only if the slot five ahead is inside the array and
                    // is not -1. This keeps the cursor off empty slots.
                    if (this.bagCursor + 5 < this.bagItems.length && this.bagItems[this.bagCursor + 5] != -1) {
                        this.drawDirectionArrow(this.bagSlotX[this.bagCursor % 5], this.bagSlotY[this.bagCursor / 5 - this.bagRow], 26, 24, 3, this.blinkFrame);
                    }
                    if (this.bagCursor < this.bagItems.length - 1 && this.bagItems[this.bagCursor + 1] != -1) {
                        this.drawDirectionArrow(this.bagSlotX[this.bagCursor % 5], this.bagSlotY[this.bagCursor / 5 - this.bagRow], 26, 24, 1, this.blinkFrame);
                        break;
                    }
                    break;
                }
                case 2: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.game.drawImage(this.icons[94], 46, 138, 0, 0, 0);
                    this.game.drawImage(this.icons[113], 104, 138, 0, 0, 0);
                    this.drawDirectionArrow(this.bagAction * 58 + 42, 138, 36, 14, 0, this.blinkFrame);
                    this.drawDirectionArrow(this.bagAction * 58 + 42, 138, 36, 14, 1, this.blinkFrame);
                    break;
                }
                case 3: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u9053\u5177\u5df2\u4f7f\u7528", 88, 155, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 4: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u9053\u5177\u5356\u51fa\u6570\u91cf", 59, 138, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.drawText(graphics, "\u83b7\u5f97\u91d1\u5e01\u6570\u91cf", 59, 160, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.drawText(graphics, new StringBuffer().append("").append(this.sellAmount).toString(), 127, 138, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    // The sale total is sellAmount times the unit price for the item id. Ids whose
                    // itemMultipliers entry is 0 show a total of 0. Example: 4 items at price 1 show 4.
                    this.drawText(graphics, new StringBuffer().append("").append(this.sellAmount * this.itemMultipliers[this.bagItems[this.bagCursor]]).toString(), 127, 160, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    this.drawDirectionArrow(110, 123, 34, 14, 0, this.blinkFrame);
                    this.drawDirectionArrow(110, 123, 34, 14, 1, this.blinkFrame);
                    break;
                }
                case 5: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, new StringBuffer().append("\u83b7\u5f97\u91d1\u5e01").append(this.price).toString(), 88, 155, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 6: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u65e0\u6cd5\u4f7f\u7528", 88, 155, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 7: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u65e0\u6cd5\u8d29\u5356", 88, 152, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 8: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u8840\u91cf\u5df2\u6ee1", 88, 152, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                case 9: {
                    this.closeButton.drawFrame(graphics, 0, 58);
                    this.drawText(graphics, "\u53cb\u597d\u5ea6\u5df2\u6ee1", 88, 152, 120, 0, 2, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
            }
            break;
        }
        case 21: {
            this.currentPage.drawFrame(graphics, 0, 0);
            // the selected card sits in the middle of five visible slots, wrapping around the list
            this.cardStart = this.bookCursor - 2;
            if (this.cardStart < 0) {
                this.cardStart += this.cardIds.length;
            }
            for (int n = 0; n < 5; ++n) {
                // Only one wrap is applied. A slot past the end is read at cardStart + n -
                // cardIds.length, so cardStart + 4 must stay below twice the list length. Example:
                // with 22 cards and bookCursor 0, cardStart becomes 20 and the slots show entries
                // 20, 21, 0, 1, 2.
                if (this.cardStart + n < this.cardIds.length) {
                    if (this.cardIds[this.cardStart + n] != -1) {
                        this.game.drawImage(this.extraImages[this.cardIds[this.cardStart + n]], this.cardSlotX[n], 42, 0, 0, 0);
                    }
                    else {
                        this.game.drawImage(this.icons[30], this.cardSlotX[n] + 5, 45, 0, 0, 0);
                    }
                }
                else if (this.cardIds[this.cardStart + n - this.cardIds.length] != -1) {
                    this.game.drawImage(this.extraImages[this.cardIds[this.cardStart + n - this.cardIds.length]], this.cardSlotX[n], 42, 0, 0, 0);
                }
                else {
                    this.game.drawImage(this.icons[30], this.cardSlotX[n] + 5, 45, 0, 0, 0);
                }
            }
            if (this.cardCount > 0) {
                this.drawText(graphics, this.monsterNames[this.cardIds[this.bookCursor]], 88, 92, 120, 0, 5, 0, Graphics.HCENTER | Graphics.BOTTOM);
                this.drawText(graphics, this.monsterDescriptions[this.cardIds[this.bookCursor]], 88, 124, 120, 0, 5, 0, Graphics.HCENTER | Graphics.BOTTOM);
            }
            if (this.cardCount == 0) {
                this.drawString(graphics, new StringBuffer().append("").append(this.cardCount).toString(), 96, 198, 0, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            // This scales cardCount so that 22 reads 100. Integer division truncates: 11 reads 50
            // and 1 reads 4. The zero case above prints the raw count, which is also 0.
            this.drawString(graphics, new StringBuffer().append("").append(this.cardCount * 100 / 22).toString(), 96, 198, 0, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        }
        case 4: {
            switch (this.subState) {
                case 0:
                case 7: {
                    this.currentPage.drawFrame(graphics, 0, 0);
                    this.drawString(graphics, "\u8d2d\u4e70\u5173\u5361", 40, 30, 16711680, 0);
                    // The notes under each option appear when the item is used up or at its cap:
                    // at least 5 levels opened, fire level 10, stamina level 5, or free skills
                    // already opened.
                    if (this.upgradeLevel >= 5) {
                        this.drawString(graphics, "(\u5173\u5361\u5df2\u5168\u90e8\u5f00\u542f)", 40, 48, 0, 0);
                    }
                    this.drawString(graphics, "\u63d0\u5347\u706b\u7130\u7b49\u7ea7", 40, 66, 16711680, 0);
                    if (this.game.gameLevel.actors[0][0].attributes[41] == 10) {
                        this.drawString(graphics, "(\u706b\u7130\u7b49\u7ea7\u5df2\u6ee1)", 40, 84, 0, 0);
                    }
                    this.drawString(graphics, "\u63d0\u5347\u4f53\u529b\u7b49\u7ea7", 40, 102, 16711680, 0);
                    if (this.game.gameLevel.actors[0][0].attributes[44] == 5) {
                        this.drawString(graphics, "(\u4f53\u529b\u7b49\u7ea7\u5df2\u6ee1)", 40, 120, 0, 0);
                    }
                    this.drawString(graphics, "\u8d2d\u4e70\u514d\u8d39\u5b66\u4e60\u5ba0\u7269\u6280\u80fd", 40, 138, 16711680, 0);
                    if (this.skillUnlocked == 1) {
                        this.drawString(graphics, "(\u5df2\u5f00\u542f)", 40, 156, 0, 0);
                    }
                    this.drawString(graphics, "\u8d2d\u4e70\u91d1\u5e01", 40, 174, 16711680, 0);
                    // The marker steps 36 px per entry, matching the 36 px spacing of the five
                    // option labels that start at y 30.
                    this.game.drawImage(this.icons[100], 13, 28 + this.chargeCursor * 36, 0, 0, 0);
                    if (this.subState == 7) {
                        this.closeButton.drawFrame(graphics, 0, 58);
                        this.drawString(graphics, this.smsHints[this.chargeCursor], 88, 150, 0, 33);
                        break;
                    }
                    break;
                }
                case 1: {
                    this.drawSmsDialog(graphics, this.chargeCursor, this.subState - 1, this.levelResult, this.confirming);
                    break;
                }
                case 2: {
                    this.drawSmsDialog(graphics, this.chargeCursor, this.subState - 1, this.levelResult, this.confirming);
                    break;
                }
                case 3: {
                    this.drawSmsDialog(graphics, this.chargeCursor, this.subState - 1, this.levelResult, this.confirming);
                    break;
                }
                case 4: {
                    // This overlay passes chargeCursor + 9 as the first argument, where the
                    // neighbouring overlays pass chargeCursor with subState - 1.
                    this.drawSmsDialog(graphics, this.chargeCursor + 9, 0, this.levelResult, this.confirming);
                    break;
                }
                case 5: {
                    this.drawSmsDialog(graphics, this.chargeCursor, this.subState - 1, this.levelResult, this.confirming);
                    break;
                }
                case 6: {
                    this.drawSmsDialog(graphics, this.chargeCursor, this.subState - 1, this.levelResult, this.confirming);
                    break;
                }
                case 9: {
                    this.drawSmsDialog(graphics, this.chargeCursor, 0, 0, this.confirming);
                    break;
                }
                // Only cursors 3, 6 and 7 have an explanation page. Any other cursor shows just
                // the panel.
                case 8: {
                    this.chargePage.drawFrame(graphics, 0, 0);
                    if (this.chargeCursor == 3) {
                        this.drawText(graphics, "\u8d2d\u4e70\u514d\u8d39\u5b66\u4e60\u5ba0\u7269\u6280\u80fd\u53ef\u4ee5\u8ba9\u4f60\u7684\u6e38\u620f\u65c5\u9014\u66f4\u52a0\u8f7b\u677e\uff0c\u4ee5\u540e\u53ef\u4ee5\u5728\u77ed\u4fe1\u5546\u5e97\u91cc\u8d2d\u4e70\u3002", 13, 30, 150, 0, 8, 0, 0);
                        break;
                    }
                    if (this.chargeCursor == 6) {
                        this.drawText(graphics, "\u60a8\u7684\u5305\u88f9\u5df2\u6ee1\uff0c\u9700\u8981\u6269\u5145\u5305\u88f9\u3002\u6269\u5145\u5305\u88f9\u53ef\u4ee5\u88c5\u5165\u6240\u6709\u7684\u9053\u5177\uff0c\u4ee5\u540e\u53ef\u4ee5\u5728\u5305\u88f9\u5df2\u6ee1\u7684\u65f6\u5019\u8d2d\u4e70\u3002", 13, 30, 150, 0, 8, 0, 0);
                        break;
                    }
                    if (this.chargeCursor == 7) {
                        this.drawText(graphics, "\u5c0f\u706b\u9f99\u662f\u975e\u5e38\u5f3a\u5927\u7684\u5ba0\u7269\uff0c\u4ee5\u540e\u53ef\u4ee5\u5728\u5ba0\u7269\u83dc\u5355\u4e2d\u8d2d\u4e70\u3002", 13, 30, 150, 0, 8, 0, 0);
                        break;
                    }
                    break;
                }
                case 10: {
                    this.drawSmsDialog(graphics, this.chargeCursor, 1, 0, this.confirming);
                    break;
                }
                case 11: {
                    this.drawSmsDialog(graphics, this.chargeCursor, 4, 0, this.confirming);
                    break;
                }
                case 12: {
                    this.drawSmsDialog(graphics, this.chargeCursor + 9, 0, 0, this.confirming);
                    break;
                }
                case 13: {
                    this.drawSmsDialog(graphics, this.chargeCursor, 2, 0, this.confirming);
                    break;
                }
            }
            break;
        }
        case 26: {
            switch (this.deathState) {
                case 1: {
                    // While the message has not been shown yet, this case draws the dialog and
                    // ends the paint early.
                    if (!this.inputLocked) {
                        this.drawSmsDialog(graphics, 5, 0, this.levelResult, this.confirming);
                        return;
                    }
                    break;
                }
                // This changes state from inside paint. The first paint sets a 20-tick message and
                // moves deathState to 2. Later paints leave it unchanged.
                case 7: {
                    if (!this.inputLocked) {
                        this.messageDuration = 20;
                        this.inputLocked = true;
                        this.failMessage = "\u56de\u5230\u6751\u5b50 ";
                        this.deathState = 2;
                    }
                    break;
                }
                // While deathState stays 3, every paint sets messageDuration back to 20 and reassigns
                // the message.
                case 3: {
                    this.messageDuration = 20;
                    this.inputLocked = true;
                    this.failMessage = "\u88ab\u5de1\u903b\u7684\u77ff\u706f\u9c7c\u53d1\u73b0\uff0c\u8bf7\u91cd\u65b0\u5f00\u59cb\u672c\u5173\u3002";
                    return;
                }
                // This sets the message and moves to deathState 1. confirming and levelResult
                // depend on whether attributes[44] has reached 5. The dialog for state 1 is drawn
                // by the next paint.
                case 4: {
                    this.messageDuration = 20;
                    this.inputLocked = true;
                    this.failMessage = "\u4e3b\u89d2\u53d7\u4f24\u865a\u5f31\uff0c\u65e0\u6cd5\u7ee7\u7eed\u884c\u52a8 ";
                    this.deathState = 1;
                    if (this.game.gameLevel.actors[0][0].attributes[44] >= 5) {
                        this.confirming = true;
                        this.levelResult = 1;
                        return;
                    }
                    this.confirming = false;
                    this.levelResult = 0;
                    return;
                }
                case 5: {
                    this.drawSmsDialog(graphics, 14, 0, this.levelResult, this.confirming);
                    return;
                }
                case 6: {
                    this.drawSmsDialog(graphics, 5, 4, this.levelResult, this.confirming);
                    return;
                }
                case 8: {
                    this.drawSmsDialog(graphics, 5, 1, this.levelResult, this.confirming);
                    return;
                }
                case 9: {
                    this.drawSmsDialog(graphics, 5, 2, this.levelResult, this.confirming);
                    return;
                }
                case 10: {
                    this.drawSmsDialog(graphics, 5, 5, this.levelResult, this.confirming);
                    return;
                }
            }
            break;
        }
    }
    }

    /**
     * Later checks override earlier ones. For slot 2, attribute 3 up to 40 gives 34, 41 to 50 gives
     * 153, and above 50 gives 33. slot must be below 10.
     */
    public final void updateSlotTint(GameLevel level, int slot) {
        if (level.actors[0][0].attributes[3] <= 20 * (slot + 1) - 20) {
            heartIcons[slot] = 34;
        }
        if (level.actors[0][0].attributes[3] > 20 * (slot + 1) - 20) {
            heartIcons[slot] = 153;
        }
        if (level.actors[0][0].attributes[3] > 20 * (slot + 1) - 10) {
            heartIcons[slot] = 33;
        }
    }

    // Drops entries whose item count has run out (or entry 37) by shifting the rest left.
    private void removeCompletedItems() {
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] != -1
                    && (game.gameLevel.actors[0][0].flags[bagItems[i]] <= 0
                    || bagItems[i] == 37)) {
                int start = 0;
                for (int j = 0; j < bagItems.length; j++) {
                    if (j == i) {
                        start = j;
                        break;
                    }
                }
                // Shifts the entries after slot i one place left and puts -1 in the last slot; -1
                // marks an empty slot.
                for (int j = start; j < bagItems.length; j++) {
                    if (bagItems[j] != -1) {
                        if (j < bagItems.length - 1) {
                            bagItems[j] = bagItems[j + 1];
                        } else {
                            bagItems[j] = -1;
                        }
                    }
                }
                // The entry shifted into slot i is checked next.
                i--;
                // amount never goes below zero.
                if (sellAmount > 0) {
                    sellAmount--;
                }
            }
        }
    }

    /**
     * An argument of 1 turns every zero entry to 1 and 0 clears all entries; any other value
     * changes nothing.
     */
    private void setAllCellStates(int state) {
        for (int i = 0; i < animStates.length; i++) {
            if (animStates[i] == 0 && state == 1) {
                animStates[i] = 1;
            }
            if (state == 0 && animStates[i] != 0) {
                animStates[i] = 0;
            }
        }
    }

    // Picks a weighted prize and places it in three distinct random slots; the rest get other loot.
    private void shuffleSlots() {
        int roll = Math.abs(random.nextInt()) % 100;
        int first = Math.abs(random.nextInt()) % 9;
        int second;
        for (second = Math.abs(random.nextInt()) % 9; second == first; second = Math
                .abs(random.nextInt()) % 9) {
        }
        int third;
        // third starts from the weighted roll and is re-rolled only when it collides with first or second.
        for (third = roll % 9; (third == first) || (third == second); third = Math.abs(random
                .nextInt()) % 9) {
        }
        // diceTable rows are {prize, threshold} with thresholds ascending. The roll picks the
        // first row whose range holds it, with both bounds inclusive, and the last row catches
        // anything past the final threshold. lotteryState[0] gets the prize and its row.
        for (int i = 0; i < diceTable.length; i++) {
            if (i == diceTable.length - 1) {
                lotteryState[0][0] = diceTable[i][0];
                lotteryState[0][1] = i;
            } else if (roll >= diceTable[i][1] && roll <= diceTable[i + 1][1]) {
                lotteryState[0][0] = diceTable[i][0];
                lotteryState[0][1] = i;
                break;
            }
        }
        // Slots first, second and third get the prize. Every other slot takes a loot id from
        // lootIds[0..8-i], which is then swapped to position 8-i, so no loot id repeats. This
        // needs at least 10 lootIds and at most 9 diceValues.
        for (int i = 0; i < diceValues.length; i++) {
            if (first == i || second == i || third == i) {
                diceValues[i] = lotteryState[0][0];
            } else {
                // This reuses the single roll rather than a fresh one. With a roll of 57, slot 0 takes
                // index 57%9=3 and slot 1 takes index 57%8=1.
                int loot = roll % (9 - i);
                // The prize is parked at lootIds[9], outside the drawn range, so the other slots
                // never show it.
                if (lootIds[loot] == lotteryState[0][0]) {
                    lootIds[loot] = lootIds[9];
                    lootIds[9] = lotteryState[0][0];
                }
                diceValues[i] = lootIds[loot];
                lootIds[loot] = lootIds[8 - i];
                lootIds[8 - i] = diceValues[i];
            }
        }
    }

    /**
     * Only the first condition of the active task is matched. Code 275 matches counter 1 and target 75 and
     * bumps taskCounters[1]. Returns 0 on a match and -1 otherwise.
     */
    public final int tryCompleteTask(int counter, int target) {
        if (activeTask != -1
                && dataTables[2][activeTask][0] >= 100
                && dataTables[2][activeTask][0] / 100 - 1 == counter
                && dataTables[2][activeTask][0] % 100 == target) {
            game.playerData.taskCounters[counter]++;
            return 0;
        }
        return -1;
    }

    // Condition codes: below 100 item id, 1xx counter, 4xx skill or level, 6xx collection rate.
    public final boolean canCompleteTask(int task) {
        // State 1 stays set when any condition fails; only a full pass reaches state 2.
        game.playerData.tasks[task].state = 1;
        for (int i = 0; i < dataTables[2][task].length; i++) {
            if (dataTables[2][task][i] < 100) {
                if (game.gameLevel.actors[0][0].flags[dataTables[2][task][i]] < dataTables[0][task][i]) {
                    return false;
                }
            } else if (dataTables[2][task][i] >= 100 && dataTables[2][task][i] < 200) {
                if (game.playerData.taskCounters[0] < dataTables[0][task][i]) {
                    return false;
                }
            } else if (dataTables[2][task][i] >= 400 && dataTables[2][task][i] < 500) {
                if (dataTables[2][task][i] == 400) {
                    // With no actor in slot 25, the code-400 condition counts as met.
                    if (game.gameLevel.actors[25] != null
                            && game.gameLevel.actors[25][0].cache[0 + skillOffset] < dataTables[0][task][i]) {
                        return false;
                    }
                } else if (game.gameLevel.actors[0] != null
                        && game.gameLevel.actors[0][0].attributes[41] < dataTables[0][task][i]) {
                    return false;
                }
            } else if (dataTables[2][task][i] >= 600) {
                // This is an integer percentage of the collection; 7 of 20 entries gives 35.
                if (cardCount * 100 / cardIds.length < dataTables[0][task][i]) {
                    return false;
                }
            } else if (game.playerData.taskCounters[dataTables[2][task][i] / 100 - 1] < dataTables[0][task][i]) {
                return false;
            }
        }
        game.playerData.tasks[task].state = 2;
        return true;
    }

    private void completeTask(int task) {
        // Runs only after canCompleteTask has set state 2; otherwise only the list cleanup at the
        // end happens.
        if (game.playerData.tasks[task].state == 2) {
            this.rewardIndex = task;
            for (int i = 0; i < dataTables[2][task].length; i++) {
                if (dataTables[2][task][i] < 100) {
                    game.gameLevel.actors[0][0].flags[dataTables[2][task][i]] -= dataTables[0][task][i];
                    removeCompletedItems();
                } else if (dataTables[2][task][i] < 200) {
                    game.playerData.taskCounters[0] = 0;
                } else {
                    // Every code of 200 and up, including 400 and 600 codes, zeroes
                    // taskCounters[code/100 - 1].
                    game.playerData.taskCounters[dataTables[2][task][i] / 100 - 1] = 0;
                }
            }
            for (int i = 0; i < dataTables[3][task].length; i++) {
                if (dataTables[3][task][i] < 100) {
                    // pressKey is called only when the player held none of this item before the
                    // reward is added.
                    if (game.gameLevel.actors[0][0].flags[dataTables[3][task][i]] <= 0) {
                        pressKey(dataTables[3][task][i]);
                    }
                    game.gameLevel.actors[0][0].flags[dataTables[3][task][i]] += dataTables[1][task][i];
                } else if (dataTables[3][task][i] >= 200) {
                    cardIds[cardCount] = dataTables[3][task][i] % 100;
                    cardCount++;
                }
            }
            activeTask = -1;
            game.playerData.tasks[task].state = 3;
            // The last task unlocks nothing. Otherwise the next task moves to state 0 and offeredTask
            // follows it.
            if (task != game.playerData.tasks.length - 1) {
                game.playerData.tasks[task + 1].state = 0;
                offeredTask = task + 1;
            }
        }
        removeCompletedItems();
    }

    private boolean checkAdvanceFrame() {
        // The advancing latch makes this return true at most once until it is cleared. The last
        // entry never advances.
        if (dialogIndex != dialogPortraits[tutorialIndex].length - 1
                && !advancing
                && dialogPortraits[tutorialIndex][dialogIndex] != dialogPortraits[tutorialIndex][dialogIndex + 1]) {
            advancing = true;
            return true;
        }
        return false;
    }

    /**
     * bobPhase toggles between 0 and 1 every second call. bobTimer serves as the tick counter, and
     * the argument is unused.
     */
    public final void tickAnimation(int i) {
        bobTimer++;
        if (bobTimer >= 2) {
            bobTimer = 0;
            bobPhase++;
            bobPhase %= 2;
        }
    }

    private void drawTaskDetails(Graphics graphics, int task, int mode) {
        for (int i = 0; i < dataTables[2][task].length; i++) {
            if (dataTables[2][task][i] < 100) {
                game.drawImage(game.mapObjects.propImages[dataTables[2][task][i]], 50, 65, 0, 0, 0);
                // Mode 0 shows the held count against the required count; any other mode shows
                // only the required count.
                if (mode == 0) {
                    drawNumber(graphics, game.gameLevel.actors[0][0].flags[dataTables[2][task][i]], 80, 70,
                            9, 9, game.mapObjects.numImages[0]);
                    game.drawImage(icons[96], 108, 70, 0, 0, 0);
                } else {
                    game.drawImage(icons[95], 85, 70, 0, 0, 0);
                }
                drawNumber(graphics, dataTables[0][task][i], 116, 70, 9, 9,
                        game.mapObjects.numImages[0]);
            } else if (dataTables[2][task][i] < 200) {
                game.drawImage(extraImages[iconIndexMap[dataTables[2][task][i] - 100]], 50,
                        65, 0, 0, 0);
                if (mode == 0) {
                    drawNumber(graphics, game.playerData.taskCounters[0], 80, 70, 9, 9,
                            game.mapObjects.numImages[0]);
                    game.drawImage(icons[96], 108, 70, 0, 0, 0);
                } else {
                    game.drawImage(icons[95], 85, 70, 0, 0, 0);
                }
                drawNumber(graphics, dataTables[0][task][i], 116, 70, 9, 9,
                        game.mapObjects.numImages[0]);
            } else if (dataTables[2][task][i] < 300) {
                // jobTitles covers codes 275 to 280 only.
                drawText(graphics, "与" + jobTitles[dataTables[2][task][i] - 275]
                        + "对话", 50, 70, 120, 0, 4, 0, 0);
            } else if (dataTables[2][task][i] < 400) {
                // Only these four 3xx codes have a label; other 3xx codes draw nothing.
                if (dataTables[2][task][i] == 314) {
                    drawText(graphics, "通过火焰哨卡", 50, 70, 120, 0, 4, 0, 0);
                } else if (dataTables[2][task][i] == 319) {
                    drawText(graphics, "通过隐秘通道", 50, 70, 120, 0, 4, 0, 0);
                } else if (dataTables[2][task][i] == 323) {
                    drawText(graphics, "走出云层迷宫", 50, 70, 120, 0, 4, 0, 0);
                } else if (dataTables[2][task][i] == 324) {
                    drawText(graphics, "通过空中回廊地带", 50, 70, 120, 0, 4, 0, 0);
                }
            } else if (dataTables[2][task][i] < 500) {
                if (dataTables[2][task][i] == 400) {
                    if (skillOffset == 0) {
                        drawText(graphics, "宠物学习开锁技能", 50, 70, 120, 0, 4, 0, 0);
                    } else {
                        drawText(graphics, "宠物学习时间技能", 50, 70, 120, 0, 4, 0, 0);
                    }
                } else {
                    drawText(graphics, "将火焰等级升到2级", 50, 70, 120, 0, 4, 0, 0);
                }
            } else if (dataTables[2][task][i] < 600) {
                if (dataTables[2][task][i] == 500) {
                    drawText(graphics, "玩1次小游戏", 50, 70, 120, 0, 4, 0, 0);
                } else if (dataTables[2][task][i] == 501) {
                    drawText(graphics, "成功赢得1次小游戏", 50, 70, 120, 0, 4, 0, 0);
                }
            } else if (dataTables[2][task][i] >= 600) {
                drawText(graphics, "图鉴收集率达到" + dataTables[0][task][i] + "%以上", 50, 70,
                        120, 0, 4, 0, 0);
            }
        }
        drawText(graphics, missionDescriptions[task], 12, 120, 152, 0, 4, 0, 0);
        if (mode == 0) {
            game.drawImage(icons[48], 2, 191, 0, 0, 0);
        } else {
            game.drawImage(icons[47], 2, 191, 0, 0, 0);
        }
        for (int i = 0; i < dataTables[3][task].length; i++) {
            if (dataTables[3][task][i] < 100) {
                game.drawImage(game.mapObjects.propImages[dataTables[3][task][i]], 50, 92, 0, 0, 0);
                game.drawImage(icons[95], 85, 97, 0, 0, 0);
                drawNumber(graphics, dataTables[1][task][i], 116, 97, 9, 9,
                        game.mapObjects.numImages[0]);
            } else if (dataTables[3][task][i] < 200) {
                // Pet rewards draw icons[code] directly, so icons must reach every such code used,
                // up to index 199.
                game.drawImage(icons[dataTables[3][task][i]], 50, 92, 0, 0, 0);
                drawString(graphics, "获得宠物", 94, 97, 0, 0);
            } else if (dataTables[3][task][i] < 300) {
                game.drawImage(extraImages[dataTables[3][task][i] - 200], 50, 92, 0, 0, 0);
                drawString(graphics, "获得怪物图鉴", 82, 97, 0, 0);
            }
        }
    }

    /**
     * Centers the arrow on one side of the w by h box at (x,y): 0 is left, 1 right, 2 top and 3
     * bottom. The last argument shifts it for the blink.
     */
    private void drawDirectionArrow(int x, int y, int width, int height, int side, int shift) {
        switch (side) {
            case 0:
                game.drawImage(icons[32], x - 7, y - 7 + height / 2, 0, -shift, 0);
                break;
            case 1:
                game.drawImageAt(icons[32], x + width - 3, y - 7 + height / 2, 0, DirectGraphics.FLIP_HORIZONTAL, shift, 0);
                break;
            case 2:
                game.drawImageAt(icons[32], x - 7 + width / 2, y - 7, 0, 270, 0, -shift);
                break;
            case 3:
                game.drawImageAt(icons[32], x - 7 + width / 2, y - 3 + height, 0, 90, 0, shift);
                break;
        }
    }

    private void drawBackground(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(725091);
        graphics.fillRect(0, 0, 176, 50);
        for (int i = 0; i < backgroundSprites[0].length; i++) {
            if (backgroundSprites[0][i][3] == 0) {
                game.drawImage(backgroundImages[backgroundSprites[0][i][0]], 0, 208, 0,
                        backgroundSprites[0][i][1], backgroundSprites[0][i][2]);
            } else if (backgroundSprites[0][i][3] == 4) {
                game.drawImageAt(backgroundImages[backgroundSprites[0][i][0]], 0, 208, 0,
                        DirectGraphics.FLIP_HORIZONTAL, backgroundSprites[0][i][1], backgroundSprites[0][i][2]);
            }
        }
        // particles holds one group of four ints per particle: x, y, a counter and a speed. A
        // particle is drawn only while its counter is below its speed.
        for (int i = 0; i < particles.length; i += 4) {
            if (particles[i + 2] < particles[i + 3]) {
                game.drawImage(backgroundImages[4], particles[i], particles[i + 1], 0, 0, 0);
            }
        }
        // Frame layers are skipped while introStage is 1, when the screen is flooded white, and
        // once actionIndex runs past actionData. Only layer modes 0 and 4 are drawn.
        if (actionIndex < actionData.length && introStage != 1) {
            for (int i = 0; i < frameData[actionData[actionIndex][actionFrame][1]].length; i++) {
                if (frameData[actionData[actionIndex][actionFrame][1]][i][3] == 0) {
                    game.drawImage(
                            moduleImages[frameData[actionData[actionIndex][actionFrame][1]][i][0]],
                            0, 208, 0,
                            frameData[actionData[actionIndex][actionFrame][1]][i][1],
                            frameData[actionData[actionIndex][actionFrame][1]][i][2]);
                } else if (frameData[actionData[actionIndex][actionFrame][1]][i][3] == 4) {
                    game.drawImageAt(
                            moduleImages[frameData[actionData[actionIndex][actionFrame][1]][i][0]],
                            0, 208, 0, DirectGraphics.FLIP_HORIZONTAL,
                            frameData[actionData[actionIndex][actionFrame][1]][i][1],
                            frameData[actionData[actionIndex][actionFrame][1]][i][2]);
                }
            }
        }
        if (introStage == 1) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
        }
        // The prompt shows one frame in four. The four offset copies form the outline behind the
        // final colored line.
        if (introStage == 4 && blinkPhase % 4 == 0) {
            drawString(graphics, "按0键继续", 87, 184, 0, Graphics.HCENTER | Graphics.BOTTOM);
            drawString(graphics, "按0键继续", 87, 182, 0, Graphics.HCENTER | Graphics.BOTTOM);
            drawString(graphics, "按0键继续", 89, 184, 0, Graphics.HCENTER | Graphics.BOTTOM);
            drawString(graphics, "按0键继续", 89, 182, 0, Graphics.HCENTER | Graphics.BOTTOM);
            drawString(graphics, "按0键继续", 88, 183, 16567065, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    private void updateParticles() {
        for (int i = 0; i < particles.length; i += 4) {
            // A finished particle respawns at x 60..175 and y 0..79. Otherwise it drifts left and
            // down by 4 plus its speed per tick, and each tick spent at x 0 or less counts up. A
            // speed of 0 respawns every tick, so that particle is never drawn.
            if (particles[i + 2] >= particles[i + 3]) {
                particles[i] = Math.abs(random.nextInt()) % 116 + 60;
                particles[i + 1] = Math.abs(random.nextInt()) % 80;
                particles[i + 2] = 0;
            } else {
                particles[i] -= 4 + particles[i + 3];
                particles[i + 1] += 4 + particles[i + 3];
                if (particles[i] <= 0) {
                    particles[i + 2]++;
                }
            }
        }
    }

    private void resetSelection() {
        subState = 0;
        choice = 0;
        // The amount shown in mode 1 of drawDialogBox restarts at 1.
        buyAmount = 1;
    }

    private static void fillColorRect(Graphics graphics, int x, int y, int width,
                                      int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    private static void drawString(Graphics g, String str, int x, int y, int color,
                                   int anchor) {
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }

    /**
     * Only the last argument is used.
     */
    private int getStat(int row, int index, int attribute) {
        return game.gameLevel.actors[0][0].attributes[attribute];
    }

    private void drawDialogBox(Graphics graphics, String text, int i, int mode) {
        // Mode 0 draws nothing, and mode 6 draws the panel without text. Mode 1 adds the amount
        // with side arrows, and modes 2 and 5 add the yes/no pair. The int before the mode is
        // unused.
        if (mode != 0) {
            closeButton.drawFrame(graphics, 0, 0);
            if (mode != 6) {
                drawText(graphics, text, 88, 80, 120, 0, 5, 0, Graphics.HCENTER | Graphics.BOTTOM);
            }
            if (mode == 1) {
                drawText(graphics, "" + buyAmount, 88, 102, 120, 0, 5, 0, Graphics.HCENTER | Graphics.BOTTOM);
                drawDirectionArrow(70, 82, 36, 18, 0, blinkFrame);
                drawDirectionArrow(70, 82, 36, 18, 1, blinkFrame);
            } else if (mode == 2 || mode == 5) {
                drawString(graphics, "是", 58, 92, 0, 0);
                drawString(graphics, "否", 118, 92, 0, 0);
                // choice 0 frames the first option at x 52, and choice 1 frames the second at x
                // 112.
                drawDirectionArrow(choice * 60 + 52, 92, choiceWidth, 18, 0, blinkFrame);
                drawDirectionArrow(choice * 60 + 52, 92, choiceWidth, 18, 1, blinkFrame);
            }
        }
    }

    /**
     * Searches direct children only and updates the first name match; no match changes nothing.
     * Child names must be non-null.
     */
    public static void setNodeValue(BaseItem root, String name, String value, int color) {
        BaseItem node = null;
        for (int i = 0; i < root.itemCount; i++) {
            if (root.items[i].name.equals(name)) {
                node = root.items[i];
                break;
            }
        }
        if (null != node) {
            node.setText(value);
            node.setColor(color);
        }
    }

    public final void capGold() {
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
                && game.gameLevel.actors[0][0].flags[37] >= 100000) {
            game.gameLevel.actors[0][0].flags[37] = 99999;
        }
    }

    private void drawCursor() {
        switch (pointerMode) {
            case 0:
                game.drawImageAt(game.mapObjects.frameImages[4], 10 + blinkFrame, 97, 0, 270, 0, 0);
                break;
            case 1:
                game.drawImageAt(game.mapObjects.frameImages[4], 151 + blinkFrame, 97, 0, 90, 0, 0);
                break;
            case 2:
                // Slots 1 to 4 point at actors 80, 79, 78 and 75, converted to screen space and
                // placed 80 pixels above them. Other slots draw no cursor.
                if (pointerTarget == 1) {
                    game.drawImage(game.mapObjects.frameImages[4],
                            game.gameLevel.actors[80][0].attributes[8] - game.motion.cameraX + 10,
                            game.gameLevel.actors[80][0].attributes[9] - game.motion.cameraY - 80 + blinkFrame,
                            0, 0, 0);
                } else if (pointerTarget == 2) {
                    game.drawImage(game.mapObjects.frameImages[4],
                            game.gameLevel.actors[79][0].attributes[8] - game.motion.cameraX + 6,
                            game.gameLevel.actors[79][0].attributes[9] - game.motion.cameraY - 80 + blinkFrame,
                            0, 0, 0);
                } else if (pointerTarget == 3) {
                    game.drawImage(game.mapObjects.frameImages[4],
                            game.gameLevel.actors[78][0].attributes[8] - game.motion.cameraX + 6,
                            game.gameLevel.actors[78][0].attributes[9] - game.motion.cameraY - 80 + blinkFrame,
                            0, 0, 0);
                } else if (pointerTarget == 4) {
                    game.drawImage(game.mapObjects.frameImages[4],
                            game.gameLevel.actors[75][0].attributes[8] - game.motion.cameraX + 6,
                            game.gameLevel.actors[75][0].attributes[9] - game.motion.cameraY - 80 + blinkFrame,
                            0, 0, 0);
                }
                break;
        }
    }

    // Draws the text with a four-way outline behind it.
    public final void drawText(Graphics g, String msg, int x, int y, int anchor) {
        // The dark copies sit at the four diagonal one-pixel offsets.
        drawString(g, msg, x - 1, y + 1, 997083, anchor);
        drawString(g, msg, x - 1, y - 1, 997083, anchor);
        drawString(g, msg, x + 1, y + 1, 997083, anchor);
        drawString(g, msg, x + 1, y - 1, 997083, anchor);
        drawString(g, msg, x, y, 16777215, anchor);
    }

    // Goal codes: below 100 items, below 200 collectibles, below 300 talking to a villager,
    // below 400 passing an area, below 500 skills, below 600 mini games, else the collection.
    private void drawTaskList(Graphics graphics) {
        // A positive taskNoticeTimer overlays dialogText, horizontally centred at x 88 with its bottom
        // at y 120.
        if (this.taskNoticeTimer > 0) {
            drawText(graphics, this.dialogText, 88, 120, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // goalRow is the row counter: each goal row sits 25 px below the previous
        // one, starting at goalListY, so it must restart at 0 every frame.
        this.goalRow = 0;
        if (this.activeTask != -1) {
            for (int i = 0; i < this.dataTables[2][this.activeTask].length; i++) {
                if (this.dataTables[2][this.activeTask][i] < 100) {
                    // The icon is right-anchored and moves left as the count
                    // gains digits, so it stays clear of the count text. For example, 5 puts it at
                    // 136, 42 at 126 and 150 at 106.
                    if (this.game.gameLevel.actors[0][0].flags[this.dataTables[2][this.activeTask][i]] < 10) {
                        this.game.drawImage(this.game.mapObjects.propImages[this.dataTables[2][this.activeTask][i]], 136, this.goalListY + 25 * this.goalRow,
                                Graphics.RIGHT | Graphics.TOP, 0, 0);
                    } else if (this.game.gameLevel.actors[0][0].flags[this.dataTables[2][this.activeTask][i]] < 100) {
                        this.game.drawImage(this.game.mapObjects.propImages[this.dataTables[2][this.activeTask][i]], 126, this.goalListY + 25 * this.goalRow,
                                Graphics.RIGHT | Graphics.TOP, 0, 0);
                    } else if (this.game.gameLevel.actors[0][0].flags[this.dataTables[2][this.activeTask][i]] < 1000) {
                        this.game.drawImage(this.game.mapObjects.propImages[this.dataTables[2][this.activeTask][i]], 106, this.goalListY + 25 * this.goalRow,
                                Graphics.RIGHT | Graphics.TOP, 0, 0);
                    } else {
                        this.game.drawImage(this.game.mapObjects.propImages[this.dataTables[2][this.activeTask][i]], 96, this.goalListY + 25 * this.goalRow,
                                Graphics.RIGHT | Graphics.TOP, 0, 0);
                    }
                    // The "count/target" text is right-aligned at x 174, with the target taken
                    // from the matching dataTables[0] entry.
                    drawText(graphics, "" + this.game.gameLevel.actors[0][0].flags[this.dataTables[2][this.activeTask][i]] + "/"
                            + this.dataTables[0][this.activeTask][i], 174, this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                } else if (this.dataTables[2][this.activeTask][i] < 200) {
                    // Collectible goals show taskCounters[0] as progress. Their icon comes through
                    // iconIndexMap[code - 100], which has 25 entries, so only codes 100 to 124
                    // index it.
                    if (this.game.playerData.taskCounters[0] < 10) {
                        this.game.drawImage(this.extraImages[this.iconIndexMap[this.dataTables[2][this.activeTask][i] - 100]], 136,
                                this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP, 0, 0);
                    } else if (this.game.playerData.taskCounters[0] < 100) {
                        this.game.drawImage(this.extraImages[this.iconIndexMap[this.dataTables[2][this.activeTask][i] - 100]], 126,
                                this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP, 0, 0);
                    } else {
                        this.game.drawImage(this.extraImages[this.iconIndexMap[this.dataTables[2][this.activeTask][i] - 100]], 106,
                                this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP, 0, 0);
                    }
                    drawText(graphics, "" + this.game.playerData.taskCounters[0] + "/" + this.dataTables[0][this.activeTask][i], 174,
                            this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                } else if (this.dataTables[2][this.activeTask][i] < 300) {
                    // The title index is code - 275, so only codes 275 to 280 fall inside the six
                    // jobTitles.
                    drawText(graphics, "和" + this.jobTitles[this.dataTables[2][this.activeTask][i] - 275] + "对话", 174, this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                } else if (this.dataTables[2][this.activeTask][i] < 400) {
                    // Only these four area codes produce text. Any other 300-range code leaves a
                    // blank row, but goalRow still advances.
                    if (this.dataTables[2][this.activeTask][i] == 314) {
                        drawText(graphics, "通过火焰哨卡", 174, this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                    } else if (this.dataTables[2][this.activeTask][i] == 319) {
                        drawText(graphics, "通过隐秘通道", 174, this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                    } else if (this.dataTables[2][this.activeTask][i] == 323) {
                        drawText(graphics, "走出云层迷宫", 174, this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                    } else if (this.dataTables[2][this.activeTask][i] == 324) {
                        drawText(graphics, "通过空中回廊", 174, this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                    }
                } else if (this.dataTables[2][this.activeTask][i] < 500) {
                    if (this.dataTables[2][this.activeTask][i] == 400) {
                        // Code 400 names one of two skills depending on skillOffset.
                        if (this.skillOffset == 0) {
                            drawText(graphics, "学习开锁技能", 174, this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                        } else {
                            drawText(graphics, "学习时间技能", 174, this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                        }
                    } else {
                        drawText(graphics, "升级火焰等级", 174, this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                    }
                } else if (this.dataTables[2][this.activeTask][i] < 600) {
                    if (this.dataTables[2][this.activeTask][i] == 500) {
                        drawText(graphics, "玩1次小游戏", 174, this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                    } else if (this.dataTables[2][this.activeTask][i] == 501) {
                        drawText(graphics, "赢1次小游戏", 174, this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                    }
                } else if (this.dataTables[2][this.activeTask][i] >= 600) {
                    if (this.cardCount == 0) {
                        drawText(graphics, "图鉴收集: " + this.cardCount + "/" + this.dataTables[0][this.activeTask][i], 174,
                                this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                    } else {
                        // A non-zero cardCount is shown as a percentage of 22, using integer
                        // division. For example, 11 gives 50 and 7 gives 31.
                        drawText(graphics, "图鉴收集: " + 100 * this.cardCount / 22 + "/" + this.dataTables[0][this.activeTask][i], 174,
                                this.goalListY + 25 * this.goalRow, Graphics.RIGHT | Graphics.TOP);
                    }
                }
                this.goalRow++;
            }
        }
    }

    /**
     * Counts wrapped lines by character count, using the width of a full-width glyph and rounding
     * up. A 140 px width with 14 px glyphs gives 10 per line, so 25 characters take 3 lines.
     * lineWidth must be at least one glyph wide, or the modulo divides by zero.
     */
    private int countLines(String string, int lineWidth) {
        int lines = lineWidth / this.game.font.charWidth('我');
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
        int charsPerLine = lineWidth / this.game.font.charWidth('我');
        int lineHeight = this.game.font.getHeight();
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
                graphics.drawImage(image, 0 - 9 * (value / powerOfTen(10, digits - i - 1)) + x + i * 10, y, Graphics.TOP | Graphics.LEFT);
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
    public final void saveProgress() {
        try {
            this.game.saveProgress();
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

    public final void nextLoadingTip() {
        this.messageIndex++;
        // Wraps back to the first message after the last one.
        if (this.messageIndex >= this.loadingTexts.length) {
            this.messageIndex = 0;
        }
    }

    /**
     * Once itemLimit reaches 0, recounts the entries that are not -1, below 37 and not 9. Past the
     * tenth, the count is capped at 10 and the item count for each further entry is zeroed before
     * completed items are removed.
     */
    private void updateKeys() {
        if (this.itemLimit <= 0) {
            this.battleCount = 0;
            for (int i = 0; i < this.bagItems.length; i++) {
                if (this.bagItems[i] != -1 && this.bagItems[i] < 37 && this.bagItems[i] != 9) {
                    this.battleCount++;
                    if (this.battleCount > 10) {
                        this.battleCount = 10;
                        this.game.gameLevel.actors[0][0].flags[this.bagItems[i]] = 0;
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
            for (int i = 0; i < this.bagItems.length; i++) {
                if (this.bagItems[i] != -1 && this.bagItems[i] < 37 && this.bagItems[i] != 9) {
                    this.battleCount++;
                }
                if (this.bagItems[i] == -1) {
                    this.bagItems[i] = keyCode;
                    if (keyCode < 37 && this.bagItems[i] != 9) {
                        this.battleCount++;
                    }
                    // An eleventh qualifying entry while itemLimit is used up switches to chargePage
                    // (mode 3, state 4/9). screenState and subState are kept in returnScreen and
                    // returnSubState so the previous screen can be restored.
                    if (this.battleCount > 10 && this.itemLimit <= 0) {
                        this.game.gameState = 3;
                        this.returnScreen = this.screenState;
                        this.returnSubState = this.subState;
                        this.currentPage.selection = 0;
                        this.currentPage = this.chargePage;
                        this.chargeCursor = 6;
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
        this.chargePage.drawFrame(graphics, 0, 0);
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
                    if (script == 5 && this.game.gameLevel.actors[0][0].attributes[44] >= 5) {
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
                    this.game.drawImage(this.icons[100], 13, 38 + variant * 90, 0, 0, 0);
                }
                break;
            case 9:
                drawString(graphics, "短信发送成功！", 88, 100, 0, 33);
                if (variant == 0) {
                    drawText(graphics, "已经开启全部关卡！", 88, 125, 140, 0, 5, 0, 33);
                } else {
                    // upgradeLevel is 1-based here and must be 1 to 5 to index areaNames.
                    drawText(graphics, "开启" + this.areaNames[this.upgradeLevel - 1] + "关卡内所有小关卡", 88, 125, 140, 0, 5, 0, 33);
                }
                break;
            case 10:
                drawString(graphics, "短信发送成功！", 88, 100, 0, 33);
                // fireDamageTable rows are indexed by fire level − 1.
                drawText(graphics, "升级成功，您现在的火焰是" + getStat(0, 0, 41) + "级，火焰伤害达到" + this.fireDamageTable[this.game.gameLevel.actors[0][0].attributes[41] - 1][0] + "点", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 11:
                drawString(graphics, "短信发送成功！", 88, 100, 0, 33);
                // The heart count shown is the stat plus 3.
                drawText(graphics, "体力等级已升满！拥有" + (getStat(0, 0, 44) + 3) + "颗心。", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 12:
                drawString(graphics, "短信发送成功！", 88, 100, 0, 33);
                drawText(graphics, "可以免费学习小精灵的全部技能，并获得全部4套套装！", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 13:
                drawString(graphics, "短信发送成功！", 88, 100, 0, 33);
                // Variant 0 reports 4000 coins and variant 1 reports 1000.
                drawText(graphics, "已经获得" + (4000 - variant * 3000) + "金币！", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 14:
                drawString(graphics, "短信发送成功！", 88, 100, 0, 33);
                if (variant == 0) {
                    drawText(graphics, "主角已经原地满血复活，并增加到8颗心的满体力上限！祝你好运！", 88, 125, 140, 0, 5, 0, 33);
                } else if (script == 5 && this.game.gameLevel.actors[0][0].attributes[44] >= 5) {
                    drawText(graphics, "主角已经原地满血复活，祝你好运！", 88, 125, 140, 0, 5, 0, 33);
                } else {
                    drawText(graphics, "主角已经原地满血复活，并增加了1颗心的体力上限！祝你好运！", 88, 125, 140, 0, 5, 0, 33);
                }
                break;
            case 15:
                drawString(graphics, "短信发送成功！", 88, 100, 0, 33);
                drawText(graphics, "包裹已经没有任何限制！", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 16:
                drawString(graphics, "短信发送成功！", 88, 100, 0, 33);
                drawText(graphics, "获得宠物小火龙，并能免费学习小火龙的全部技能，已获得全部4套套装！", 88, 125, 140, 0, 5, 0, 33);
                break;
            case 17:
                drawString(graphics, "短信发送成功！", 88, 100, 0, 33);
                drawText(graphics, "已经学会开启上锁的宝箱，快去打开宝箱看看吧！", 88, 125, 140, 0, 5, 0, 33);
                break;
        }
        switch (script) {
            case 0:
            case 1:
                // purchaseCounts[script][0] == 1 is the only case that shows the first achievement
                // name.
                if (this.purchaseCounts[script][0] == 1) {
                    drawString(graphics, this.achievementNames[0], 88, 180, 0, 33);
                }
                break;
            case 4:
            case 5:
                if (this.purchaseCounts[script][0] == 1 && variant == 0) {
                    if (longOption) {
                        drawString(graphics, this.achievementNames[0], 88, 190, 0, 33);
                    } else {
                        drawString(graphics, this.achievementNames[0], 88, 125, 0, 33);
                    }
                }
                break;
        }
        switch (action) {
            case 0:
                return;
            case 1:
                this.closeButton.drawFrame(graphics, 0, 58);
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
                drawString(graphics, "是", 58, 160, 0, 0);
                drawString(graphics, "否", 108, 160, 0, 0);
                // confirmChoice acts as the yes/no cursor: 0 puts the arrows at x 52 under "是" and 1 puts
                // them at 102 under "否". Arrows are drawn in both directions 0 and 1.
                drawDirectionArrow(confirmChoice * 50 + 52, 160, choiceWidth, 18, 0, this.blinkFrame);
                drawDirectionArrow(confirmChoice * 50 + 52, 160, choiceWidth, 18, 1, this.blinkFrame);
                return;
            case 2:
                this.closeButton.drawFrame(graphics, 0, 58);
                drawString(graphics, "短信发送中.....", 88, 150, 0, 33);
                return;
            case 3:
            case 4:
                this.closeButton.drawFrame(graphics, 0, 58);
                drawText(graphics, "短信发送失败，不产生任何费用，请重新发送短信", 88, 140, 140, 0, 5, 0, 33);
                drawString(graphics, "是", 58, 160, 0, 0);
                drawString(graphics, "否", 108, 160, 0, 0);
                drawDirectionArrow(confirmChoice * 50 + 52, 160, choiceWidth, 18, 0, this.blinkFrame);
                drawDirectionArrow(confirmChoice * 50 + 52, 160, choiceWidth, 18, 1, this.blinkFrame);
                return;
            case 5:
                this.closeButton.drawFrame(graphics, 0, 58);
                // purchaseCounts[script][0] is shown as the number of messages already sent, and the
                // prompt offers the next one.
                drawText(graphics, "第" + this.purchaseCounts[script][0] + "条短信发送成功，是否发送第" + (this.purchaseCounts[script][0] + 1) + "条短信？收费2元。", 88, 140, 160, 0, 5, 0, 33);
                drawString(graphics, "是", 58, 160, 0, 0);
                drawString(graphics, "否", 108, 160, 0, 0);
                drawDirectionArrow(confirmChoice * 50 + 52, 160, choiceWidth, 18, 0, this.blinkFrame);
                drawDirectionArrow(confirmChoice * 50 + 52, 160, choiceWidth, 18, 1, this.blinkFrame);
                break;
        }
    }

    /**
     * A yes choice sets paymentState to 3 and a no choice sets it to 2.
     */
    public final void setChoice(boolean choice) {
        if (choice) {
            this.paymentState = 3;
        } else {
            this.paymentState = 2;
        }
    }
}
