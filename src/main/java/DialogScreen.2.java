import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class DialogScreen implements Releasable{
    //<editor-fold defaultstate="collapsed" desc="属性">
    private Controller host = null;
    GameCanvas player;
    private PlayerMotion battle;
    private Settings inventory;
    BaseItem cavePage;
    BaseItem closeButton;
    private BaseItem button;
    private BaseItem arrowSprite;
    private BaseItem cursorList;
    private BaseItem cursorBar;
    private PanelFactory musicPlayer;
    int screenState;
    Image[] buttonImages;
    private Image background;
    private int boxHeight, animFrame2;
    private String[] promptTexts = {"", "任务未完成", "完成任务", "暂时没有新任务", "是否提交"};
    private String[] extraTexts = {"是否升级", "升级成功", "材料不足", "级别已满", "是否选择走捷径升级，花费", "金币数量不足"};
    private int[] costArr = {10, 14};
    /**
     * shopSlots starts with the same values but is a separate array, so changing one leaves the
     * other as it is.
     */
    private int[][] shopStock = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
                                 {1, 2, 3, 4, 5}};
    private int[][] shopSlots = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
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
    private int[] buildCursor = {0, 0, 0};
    private int[] iconIds = {68, 95, 122, 35, 66};
    /**
     * Steps of 26 starting at 16: 16, 42, 68, 94, 120, 146. Six entries, as many as buildCost has
     * rows.
     */
    private int[] expValues = {16, 42, 68, 94, 120, 146};
    private int learnMode = 1;
    /**
     * Twelve names. equipDescs has twelve rows in the same order, so both must be edited together.
     */
    private String[] skillNames = {"开锁", "时间", "高效", "节约", "奇迹", "强壮", "友情", "重击",
                                   "幸运", "财富", "智慧", "攻击"};
    private String[][] equipDescs = {{"打开上锁的宝箱"},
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
    private int[] costIcons = {13, 17};
    private int[][] buildCost = {{1, 1},
                                 {1, 3},
                                 {1, 5},
                                 {3, 5},
                                 {1, 5},
                                 {1, 5}};
    private int equipIndex = 0;
    private int[] buttonX = {88, 112, 135, 18};
    private int bagUsed = 1;
    int comboCount = 0;
    int lightLevel = 20;
    private int killCount = 50;
    private int cursorIndex = 1;
    /**
     * 0xbe is 190.
     */
    private int chargeTarget = 0xbe;
    private int dropChance = 0;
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
    private int[] cellX = {15, 70, 124, 88, 120, 151};
    private int[] cellOffset = {0, 2, 5, -1};
    /**
     * The rows differ in length, 2 and 3, and every slot starts at -1.
     */
    private int[][] answerIndex = {{-1, -1},
                                   {-1, -1, -1}};
    private Random random = new Random();
    short coinCount = 30;
    boolean isMusicMuted = false;
    private String[] notices = {"关卡已全部开启", "火焰等级已满", "体力等级已满", "宠物技能免费学习已开启"};
    private short actionStage;
    short[][] bossPattern = {{0, 2}, {0, 2}, {0, 1}, {0, 1}, {0, 2}, {0, 2}};
    private String[] achievementNames = {"(已成功发送一条)", "(正版验证已开通)"};
    int achievementCount;
    private int achievementProgress;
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
    private int chapterIndex = 176;
    private int scrollLimit = -600;
    private int fade;
    private int clearTime = 90;
    private int saveTime = 0;
    private String[] chapterTitles = {"客服电话:", "4000000000", "010-00000000"};//</editor-fold>

    public DialogScreen(GameCanvas gc, PlayerMotion pl) {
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
        this.player = gc;
        this.battle = pl;
        inventory = new Settings();
        musicPlayer = PanelFactory.getInstance(this);
        // Evaluates to -2, the starting screen state.
        this.screenState = -(1 << 1);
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
    private void sendPurchaseSms() {
        // Nothing is sent in any other action stage.
        if (actionStage == 1) {
            // dialogScript has nine entries, 0 to 8, the same range as these cases. Any other
            // value sends nothing.
            switch (achievementCount) {
                case 0:
                    // Every message goes to the same number; the body is a fixed code followed by
                    // player.getPalNum().
                    host.send("1066000000", "PAY_CODE_01" + player.getPalNum(), null);
                    break;
                case 1:
                    host.send("1066000000", "PAY_CODE_02" + player.getPalNum(), null);
                    break;
                case 2:
                    host.send("1066000000", "PAY_CODE_03" + player.getPalNum(), null);
                    break;
                case 3:
                    host.send("1066000000", "PAY_CODE_04" + player.getPalNum(), null);
                    break;
                case 4:
                    // achievementProgress picks the sub-offer. dialogScript[4] has two entries; a
                    // value other than 0 or 1 sends nothing.
                    if (achievementProgress == 0) {
                        host.send("1066000000", "PAY_CODE_07" + player.getPalNum(), null);
                    } else if (achievementProgress
                            == 1) {
                        host.send("1066000000", "PAY_CODE_06" + player.getPalNum(), null);
                    }
                    break;
                case 5:
                    // dialogScript[5] has three entries, but only 0 gets its own code; 1 and 2
                    // both send the same one.
                    if (achievementProgress == 0) {
                        host.send("1066000000", "PAY_CODE_09" + player.getPalNum(), null);
                    } else {
                        host.send("1066000000", "PAY_CODE_08" + player.getPalNum(), null);
                    }
                    break;
                // Offer 6 sends no message.
                case 6:
                    break;
                case 7:
                    host.send("1066000000", "PAY_CODE_05" + player.getPalNum(), null);
                    break;
                case 8:
                    host.send("1066000000", "PAY_CODE_10" + player.getPalNum(), null);
            }
        }
    }
}
