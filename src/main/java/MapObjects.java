/*
 * Keeps the items, floating numbers and markers of the current stage and runs them frame by frame
 * for one game canvas. loadImages loads images and fixed slot pools once, spawnProps and
 * initEffects then build the stage's sprites and effects from map data, and reset drops those
 * stage arrays between stages. Each update turns actor attribute changes into rising damage
 * numbers and rolls drops into nine recycled slots when monsters finish. It also moves picked
 * items through their pickup animation and writes item counts and bag or tip state into the dialog
 * and the player actor. On stage 0 the same update handles the gate and NPC prompts and the task
 * icons over their markers, and render and renderEffects draw all of this offset by the camera.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map props, monster drops, damage numbers, pickup effects, item name texts and stage 0 NPC
 * markers for one GameCanvas. Call loadImages before spawnProps and initEffects, since both
 * rely on propImages and sockets.
 */
public final class MapObjects
{

    /**
     * Owning canvas; it supplies level, camera (motion), dialog, triggers and player data, and
     * every draw here goes through its drawImage with the negated camera position so world
     * coordinates land on screen.
     */
    GameCanvas game;

    /**
     * Indexed by game.level, so the level must be under 25. A 1 keeps the type 13 or type 9 map prop
     * hidden when the stage is spawned again.
     */
    int[] usedItem13 = new int[25];
    int[] usedItem9 = new int[25];

    // ====== 飘字数字 ======
    Image numImages[];
    /**
     * Ten damage-number slots: state 0 is free and 2 is rising; counter holds the shown amount,
     * frame picks one of the numImages strips and tick counts updates toward the next frame.
     */
    Actor floatNumbers[];      // 使用 Actor 保存飘字状态
    /**
     * Parallel to floatNumbers: true when the source actor's attributes[5] was 1, which makes
     * render draw markerImage beside the number and always use numImages[0].
     */
    boolean doubleHits[];
    Image markerImage;
    
    // ====== 地面物品 ======
    Actor sprites[];
    /**
     * Indexed directly by an Actor's type, so every prop and drop type must be below 46; a failed
     * load leaves that entry null.
     */
    Image propImages[];
    /**
     * Width and height per sprites slot, parallel to sprites. spawnProps replaces the initial
     * 38 rows with a matching length.
     */
    int spriteSizes[][];
    
    /**
     * Seven effect frames, read by drawEffect as frameImages[effect.frame].
     */
    Image frameImages[];
    /**
     * Ten digit images; drawEffect draws numberImages[effect.number], so the numbers of type 17
     * events must be 0 to 9.
     */
    Image numberImages[];
    /**
     * On stage 0 renderEffects draws entry 7 as the base of every shown marker and entry
     * effect.value on top, so marker values stay within 0 to 6.
     */
    Image npcImages[];
    
    /**
     * Each row is x, y, width and height of a region of atlasImage; loadImages cuts one
     * atlasFrames image per row, so the two arrays keep the same length.
     */
    int[][] frameRects = {
        {29, 11, 4, 5},
        {0, 0, 13, 13},
        {13, 0, 15, 15},
        {28, 0, 11, 11}
    };
    
    /**
     * One row per pickup-effect step: column 0 picks the atlasFrames entry and columns 2 and 3
     * shift the draw from the effect's position. updateEffects frees an effect after the last row.
     */
    private int[][] animFrames = {{0, 0, 0, -5}, {1, 0, -4, -9}, {2, 0, -5, -10}, {3, 0, -3, -8}};
    /**
     * Updates each step is held; a step advances once tick reaches this value, so the zeros here
     * move one step per update.
     */
    private int[] frameDurations = {0, 0, 0, 0};
    
    /**
     * Map markers built by initEffects in map-event order; type 1 markers carry a socket index in
     * value, type 14 markers a digit in number. On stage 0 renderEffects reads fixed indices up to
     * 13.
     */
    Actor effects[];
    Image atlasImage;
    Image atlasFrames[];

    /**
     * Cumulative upper bounds of a 0 to 99 roll for the ten entries of dropTable row 18: rolls 0
     * to 29 give entry 0 (30 percent) and 95 to 99 give entry 9. The last bound is 100, so this
     * pool always yields an item.
     */
    private int[] dropThresholds= {30, 40, 50, 60, 70, 75, 85, 90, 95, 100};

    /**
     * Rows are selected by a monster's attributes[16] and columns by the band rollDrop finds; each
     * value is a prop type and therefore also a propImages index. Rows 19 to 22 hold no entries.
     */
    private int[][] dropTable = {
        {29, 16},    // 0
        {23, 16},    // 1
        {20, 16},    // 2
        {34, 16},    // 3
        {36, 16},    // 4
        {27, 16},    // 5
        {24, 16},    // 6
        {30, 16},    // 7
        {21, 16},    // 8
        {18, 16},    // 9
        {31, 16},    // 10
        {25, 16},    // 11
        {22, 16},    // 12
        
        {7, 15, 13, 2, 19},        // 13
        {32, 15, 13, 2},           // 14
        {25, 15, 13, 2},           // 15
        {28, 15, 13, 2, 35},       // 16
        {26, 15, 13, 2, 33},       // 17
        
        {0, 1, 6, 37, 3, 14, 16, 15, 10, 13},  // 18 - 默认掉落池（按 dropThresholds 抽取）
        
        new int[0],    // 19 - 空池
        new int[0],    // 20 - 空池
        new int[0],    // 21 - 空池
        new int[0],    // 22 - 空池
    };
    
    /**
     * Ten pickup-effect slots (state 1 playing, 0 free) that walk animFrames; they start when a
     * picked item finishes or a state 4 prop fires, and when all ten are busy the new effect is
     * skipped.
     */
    Actor drops[];
    
    /**
     * One icon code per socket, rebuilt each stage 0 update by updateSockets: 0 shows nothing, 1
     * to 3 select dialog icons 91 to 93.
     */
    private int[] socketStates;
    /**
     * Set when a layer 20 to 24 actor finishes while the active pet's cache[9] is 1, cleared on
     * the cache[8] path or by spawnProps; state 4 map props count toward their interval only while
     * it is true.
     */
    private boolean bossActive;
    /**
     * A stage 0 confirm press acts only while this is false; every press handled in the gate or
     * NPC zone clears it again.
     */
    boolean interactPending;
    Random random;
    /**
     * Seven task markers used only on stage 0; initEffects places them 18 px right of their type
     * 16 event, the marker effects set state 1 (icon allowed) or 0, and updateSockets reads that
     * state.
     */
    Actor sockets[];
    /**
     * Upper bound of every effect's frame counter; it is only ever 1 here, so frames alternate 0
     * and 1.
     */
    private int animCycle;
    /**
     * Five item-name notices: type 0 free, 1 rising by value, 2 holding while counter runs.
     */
    Actor floatTexts[];
    
    /**
     * Allocates only state that needs no images; socketStates has seven entries to match sockets.
     * Stage arrays stay null until loadImages and spawnProps run.
     */
    public MapObjects(GameCanvas game) {
        socketStates = new int[7];
        random = new Random();
        animCycle = 1;
        this.game = game;
    }

    /**
     * Each block runs only while its array is still null, so calling this again after reset
     * rebuilds just the sockets and spriteSizes arrays that reset dropped and keeps every loaded
     * image. A missing file prints its stack trace and leaves a null entry instead of stopping the
     * load.
     */
    public final void loadImages()
    {
        // Default size table used until spawnProps replaces it with one sized to the stage.
        if(spriteSizes==null)
            spriteSizes=new int[38][2];
        if(propImages == null){
            propImages = new Image[46];
            for(int i = 0; i < propImages.length; i++)
            {
                try
                {
                    // Files are numbered from 0, so entry i comes from /Prop/i.png and a prop type
                    // equals its file number.
                    propImages[i] = Image.createImage((new StringBuffer()).append("/Prop/").append(i).append(".png").toString());
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            }
        }
        
        // 初始化飘字数字槽位
        if (floatNumbers == null)
        {
        	floatNumbers = new Actor[10];
        	for (int i = 0; i < floatNumbers.length; i++)
        		floatNumbers[i] = new Actor();
        }
        if (doubleHits == null)
            doubleHits = new boolean[10];

        if (markerImage == null){
            try { markerImage = Image.createImage("/qt/7.png"); }
            catch (IOException e){ e.printStackTrace(); }
        }

        if(coinImage == null){
            try { coinImage = Image.createImage("/qt/12.png"); }
            catch (IOException e){ e.printStackTrace(); }
        }
        
        if(numImages == null)
        {
            numImages = new Image[3];
            // game.loadImages fills the three entries from the listed bin file; a float number's
            // frame chooses among them.
            game.loadImages(numImages, "/Prop/num/num.bin", 0); 
        }
        if(frameImages == null){
            frameImages = new Image[7];
            for(int i = 0; i < frameImages.length; i++){
                try{
                    frameImages[i] = Image.createImage((new StringBuffer()).append("/qt/").append(i).append(".png").toString());
                }
                catch(IOException ioexception){
                    ioexception.printStackTrace();
                }
            }
        }
        
        if(npcImages == null){
            npcImages = new Image[8];
            for(int i = 0; i < npcImages.length; i++){
                try{
                    npcImages[i] = Image.createImage((new StringBuffer()).append("/npcmunimg/").append(i).append(".png").toString());
                }
                catch(IOException ioexception){
                    ioexception.printStackTrace();
                }
            }
        }
        
        if(numberImages == null)
        {
            numberImages = new Image[10];
            game.loadImages(numberImages, "/qt/menunum/menunum.bin", 0); 
        }
        
        if(atlasFrames == null)
        {
            try{
                atlasImage = Image.createImage("/qt/13.png");
            }
            catch(IOException ioexception){
                ioexception.printStackTrace();
            }
            // One frame per frameRects row, cut with no transform (the final 0); atlasImage must
            // have loaded to serve as the source.
            atlasFrames = new Image[frameRects.length];
            for(int i = 0; i < atlasFrames.length; i++){
                atlasFrames[i] = Image.createImage(atlasImage, frameRects[i][0], frameRects[i][1], frameRects[i][2], frameRects[i][3], 0);
            }
        }
        if(drops == null){
             drops = new Actor[10];
            for(int i = 0; i < drops.length; i++) {
                drops[i] = new Actor();
                // A fresh slot starts at tick -1; with zero frameDurations its first update still
                // reaches 0 and advances a step, as a reused slot does.
                drops[i].tick = -1;
            }
        }
        
        if(sockets == null){
            sockets = new Actor[7];
            for(int i = 0; i < sockets.length; i++) {
                sockets[i] = new Actor();
                // State 0 keeps the socket icon hidden until a marker effect sees the player away
                // from it.
                sockets[i].state = 0;
            }
        }
        
        if (floatTexts == null) {
            floatTexts = new Actor[5];
            for (int i = 0; i < floatTexts.length; i++) {
                floatTexts[i] = new Actor();
            }
        }
    }
    
    // ========================
    // 生成地图道具
    // ========================
    public final void spawnProps(int spawnData[][])
    {
        // Clearing bossActive means a new stage starts with the refill and state 4 timers off.
        bossActive = false;
        if(spawnData != null)
        {
            // Layout: map props at 0 to spawnData.length - 1, then one slot left null, then nine
            // drop slots at the top. Every loop here uses these bounds (below length - 10 for
            // props, length - 9 onward for drops), so index spawnData.length is never touched.
            // Each row gives a kind in column 0 and x, y in columns 2 and 3.
            sprites = new Actor[spawnData.length + 10];
            spriteSizes = new int[spawnData.length + 10][2];
            for(int i = 0; i < spawnData.length; i++)
            {
                if (sprites[i] == null)
                {
                    sprites[i] = new Actor();
                    // Kinds 0, 1 and 2 map to prop types 37, 13 and 9; any other kind keeps the
                    // type a new Actor starts with.
                    if(spawnData[i][0] == 0)
                    {
                        sprites[i].type = 37;
                    }else if(spawnData[i][0] == 1){
                        sprites[i].type = 13;
                    }else if(spawnData[i][0] == 2){
                        sprites[i].type = 9;
                    }
                    // On stage 0 the first two rows become types 16 and 15 and every prop starts
                    // hidden (state 0); on other stages props start on the ground (state 1).
                    if(game.level == 0)
                    {
                        if(i==0)
                            sprites[i].type = 16;
                        if(i==1)
                             sprites[i].type = 15;
                        sprites[i].state = 0;
                    }
                    else{
                         sprites[i].state = 1;
                    }
                    
                    // A type 9 or 13 prop already taken on this level stays hidden; the map-prop
                    // pickup in update sets these flags.
                    if ((sprites[i].type == 9 && usedItem9[game.level] == 1) ||
                        (sprites[i].type == 13 && usedItem13[game.level] == 1)) {
                        sprites[i].state = 0;
                    }
                    
                    sprites[i].pos[0] = spawnData[i][2];
                    sprites[i].pos[1] = spawnData[i][3];
                    // Sizes come from the prop image, so loadImages must have run first.
                    spriteSizes[i][0] = propImages[sprites[i].type].getWidth();
                    spriteSizes[i][1] = propImages[sprites[i].type].getHeight();
                }
            }
            // Fills only the nine drop slots; update and render read their state with no null
            // check.
            for(int i = sprites.length - 9; i < sprites.length; i++)
                if(sprites[i] == null)
                    sprites[i] = new Actor();
        }else
        {
            // With no spawn data there are no map props: ten slots, of which 1 to 9 serve as drop
            // slots and slot 0 lies outside every loop.
            sprites = new Actor[10];
            for(int i = 0; i < sprites.length; i++)
                if(sprites[i] == null)
                    sprites[i] = new Actor();
        }
    }

    // ========================
    // 初始化地图效果
    // ========================
    public final void initEffects(int mapEvents[][])
    {
        // First pass counts kind 16 and 17 events (column 2) so effects is sized exactly; null
        // mapEvents leaves effects as it was.
        int j = 0;
        if(mapEvents!=null)
        {
            for(int i = 0; i < mapEvents.length; i++)
                if(mapEvents[i][2] == 16 || mapEvents[i][2] == 17)
                {
                    j++;
                }
            
            effects = new Actor[j];
            
            // Second pass puts each event in the first empty slot, so effects keep map-event order
            // and every slot ends up filled.
            for(int i = 0; i < mapEvents.length; i++)
            {
                if(mapEvents[i][2] == 16)
                {
                    for(int k = 0; k < effects.length; k++)
                    {
                        if(effects[k] == null)
                        {
                            effects[k] = new Actor();
                            // Type 16 events become type 1 markers drawn with digit 5; column 3
                            // becomes value, which on stage 0 indexes both sockets and npcImages,
                            // so it must be 0 to 6.
                            effects[k].number = 5;
                            effects[k].value = mapEvents[i][3];
                            effects[k].type = 1;
                            effects[k].pos[0] = mapEvents[i][0];
                            effects[k].pos[1] = mapEvents[i][1];
                            
                            if(game.level == 0)
                            {
                                // Needs sockets from loadImages; the socket takes the marker's y
                                // and sits 18 px to its right.
                                sockets[effects[k].value].pos[0] = effects[k].pos[0] + 18;
                                sockets[effects[k].value].pos[1] = effects[k].pos[1];
                            }
                            break;
                        }
                    }
                }else if(mapEvents[i][2] == 17)
                {
                    for(int k = 0; k < effects.length; k++)
                    {
                        if(effects[k] == null)
                        {
                            effects[k] = new Actor();
                            // Type 17 events become type 14 markers whose column 3 picks the digit
                            // image, so it must be 0 to 9.
                            effects[k].number = mapEvents[i][3];
                            effects[k].type = 14;
                            effects[k].pos[0] = mapEvents[i][0];
                            effects[k].pos[1] = mapEvents[i][1];
                            break;
                        }
                    }
                }
            }
        }
    }
    
    public final void reset()
    {
        // Forgets which type 9 and 13 props were taken on every level; both arrays have 25
        // entries, so one loop clears both.
        if(usedItem13 != null){
            for(int i = 0 ; i < usedItem13.length; i++){
                usedItem13[i] = 0;
                usedItem9[i] = 0;
            }
        }
        // With these arrays gone, update and render skip props and effects until spawnProps and
        // initEffects run again; render reads sockets on stage 0 without a null check, so
        // loadImages must run before the next stage 0 frame.
        sprites = null;
        spriteSizes = null;
        effects = null;
        sockets = null;
        System.gc();
    }

    /**
     * One frame in a fixed order: float numbers, then drops and pickups, then stage 0 gate and NPC
     * input, then marker effects, and finally pickup effects, socket icons and float texts.
     */
    public final void update(GameLevel gameLevel, DialogScreen dialog, Hero hero)
    {   
    	// ========================
        // 飘字数字逻辑
        // ========================
    	if (floatNumbers != null)
    	{
            // 1) 角色数值变化时生成飘字
            for (int i = 2; i < 25; i++)
            {
                // Layers 2 to 24 are scanned; a null layer has no actors this stage.
                if (gameLevel.actors[i] == null) continue;
                for (int j = 0; j < gameLevel.actors[i].length; j++)
                {
                    if (!gameLevel.actors[i][j].onScreen) continue;

                    // attributes[46] 大于 attributes[3] 时显示两者之差
                    if (!(gameLevel.actors[i][j].attributes[46] > gameLevel.actors[i][j].attributes[3])) continue;

                    // 找到空闲槽位
                    for (int k = 0; k < floatNumbers.length; k++)
                    {
                        // Takes the first free slot; with all ten busy this change is not shown.
                        // Example: attributes[46] 120 and attributes[3] 90 show 30.
                        if (floatNumbers[k].state == 0)
                        {
                            floatNumbers[k].state = 2;

                            if (gameLevel.actors[i][j].attributes[5] == 1) doubleHits[k] = true;
                            else doubleHits[k] = false;

                            floatNumbers[k].pos[0] = gameLevel.actors[i][j].attributes[8];
                            // Starts at the actor's top edge: attributes[9] is its foot y and
                            // attributes[11] its height, as collides also assumes.
                            floatNumbers[k].pos[1] = gameLevel.actors[i][j].attributes[9] - gameLevel.actors[i][j].attributes[11];
                            floatNumbers[k].value = floatNumbers[k].pos[1];

                            // 显示的数值
                            floatNumbers[k].counter = gameLevel.actors[i][j].attributes[46] - gameLevel.actors[i][j].attributes[3];
                            // Rises 4 px per update.
                            floatNumbers[k].speed = 4;
                            break;
                        }
                    }
                }
            }

            // 2) 飘字上升与动画更新
            for (int i = 0; i < floatNumbers.length; i++)
            {
            	if (floatNumbers[i].state == 2)
                {
                    floatNumbers[i].pos[1] -= floatNumbers[i].speed;

                    // 数字动画
                    floatNumbers[i].tick++;
                    // tick runs 1, 2, 3 and then frame advances, so each numImages frame lasts
                    // three updates; a slot reused from tick 0 lives nine updates and rises 36 px
                    // before it is freed.
                    if (floatNumbers[i].tick > 2)
                    {
                        floatNumbers[i].frame++;
                        floatNumbers[i].tick = 0;
                        if (floatNumbers[i].frame > numImages.length - 1)
                        {
                            floatNumbers[i].frame = 0;
                            floatNumbers[i].state = 0;
                        }
                    }
                }
            }
        }
    	// ========================
        // 地面物品更新
        // ========================
        if (sprites != null)
        {
            // ===== 第一部分：处理怪物死亡和掉落生成 =====
            for (int i = 2; i < 25; i++)
            {
                if (gameLevel.actors[i] == null) continue;
                
                for (int j = 0; j < gameLevel.actors[i].length; j++)
                {
                    // A drop fires once per actor: attributes[1] 14, or 13 together with
                    // attributes[0] 17 (&& binds before ||), and dropped still false.
                    // attributes[14] is the number of rolls.
                    if (gameLevel.actors[i][j].onScreen && (gameLevel.actors[i][j].attributes[1] == 14 || gameLevel.actors[i][j].attributes[1] == 13 && gameLevel.actors[i][j].attributes[0] == 17) && !gameLevel.actors[i][j].dropped)
                    {
                        if (gameLevel.actors[i][j].attributes[14] != 0)
                        {
                        	this.game.dialog.tryCompleteTask(0, i);
                        	// 记录遇到过的怪物编号
                        	if(i > 3 && i != 9 && i != 10 && i != 16 && i < 20){
                        		// cardIds holds 21 entries and -1 marks a free one. An id already
                        		// present or a full list leaves cardCount unchanged.
                        		for(int t=0;t<21;t++){
                        			if(game.dialog.cardIds[t] == game.dialog.iconIndexMap[i]) break;
                        			if(game.dialog.cardIds[t] == -1){
                        				game.dialog.cardIds[t] = game.dialog.iconIndexMap[i];
                        				game.dialog.cardCount++;
                        				break;
                        			}
                        		}
                        	}

                            // Each roll takes the first free drop slot. dropped is set only once a
                            // slot is found, so with all nine busy the actor is tried again next
                            // frame; a roll of -1 leaves the slot free but the actor still counts
                            // as dropped.
                            for (int k = 0; k < gameLevel.actors[i][j].attributes[14]; k++)
                            {
                                for (int l = sprites.length - 9; l < sprites.length; l++)
                                {
                                    if (sprites[l].state == 0)
                                    {
                                    	// 标记已生成掉落，防止重复
                                        gameLevel.actors[i][j].dropped = true;
                                        sprites[l].type = rollDrop(gameLevel, i, j);
                                        if(sprites[l].type != -1)
                                        {
                                            sprites[l].state = 1;
                                            
                                            // 掉落位置偏移
                                            if(i == 20)
                                            {
                                            	// Layer 20 spreads its drops leftward and the others
                                            	// rightward, 20 px apart: the third roll (k 2) lands
                                            	// 40 px from attributes[8].
                                            	sprites[l].pos[0] = gameLevel.actors[i][j].attributes[8] - k * 20;
                                                sprites[l].pos[1] = gameLevel.actors[i][j].attributes[9];
                                            }
                                            else
                                            {
                                            	sprites[l].pos[0] = gameLevel.actors[i][j].attributes[8] + k * 20;
                                            	sprites[l].pos[1] = gameLevel.actors[i][j].attributes[9];
                                            }
                                            
                                            
                                            // Size comes from the rolled type so pickup and
                                            // culling match the drawn image.
                                            spriteSizes[l][0] = propImages[sprites[l].type].getWidth();
                                            spriteSizes[l][1] = propImages[sprites[l].type].getHeight();
                                        }
                                        
                                        break;
                                    }
                                }
                            }
                            
                            // 额外掉落一个 37 号道具
                            if (i < 20)
                            {
                                // Layers below 20 get this item 20 px left of the actor in a
                                // further free slot; with no slot free it is skipped.
                                for (int k = sprites.length - 9; k < sprites.length; k++)
                                {
                                    if (sprites[k].state == 0)
                                    {
                                    	// 标记已生成掉落，防止重复
                                        gameLevel.actors[i][j].dropped = true;
                                        sprites[k].type = 37;
                                        sprites[k].state = 1;
                                        sprites[k].pos[0] = gameLevel.actors[i][j].attributes[8] - 20;
                                        sprites[k].pos[1] = gameLevel.actors[i][j].attributes[9];
                                        spriteSizes[k][0] = propImages[sprites[k].type].getWidth();
                                        spriteSizes[k][1] = propImages[sprites[k].type].getHeight();
                                        break;
                                    }
                                }
                            }
                            else if (i >= 20 && i <= 24)
                            {
                                // Layers 20 to 24 then consult the active pet at layer 25 +
                                // activePet: with its attributes[5] above 0, cache[9] 1 takes
                                // precedence over cache[8] 1.
                                if (gameLevel.actors[25 + gameLevel.activePet][0].attributes[5] > 0 && gameLevel.actors[25 + gameLevel.activePet][0].cache[9] == 1)
                                {
                                    bossActive = true;
                                    // Refill puts every hidden map prop back on the ground once,
                                    // then clears the trigger so it does not repeat each frame.
                                    if (game.triggers.refillItems)
                                    {
                                        for (int k = 0; k < sprites.length - 10; k++)
                                            if (sprites[k].state == 0)
                                                sprites[k].state = 1;
                                        game.triggers.refillItems = false;
                                    }
                                }
                                else if (gameLevel.actors[25 + gameLevel.activePet][0].attributes[5] > 0 && gameLevel.actors[25 + gameLevel.activePet][0].cache[8] == 1)
                                {
                                    bossActive = false;
                                    // Two extra rolls; where they land depends on the layer and on
                                    // where the actor stands in the view.
                                    for (int k = 0; k < 2; k++)
                                    {
                                        for (int l = sprites.length - 9; l < sprites.length; l++)
                                        {
                                            if (sprites[l].state == 0)
                                            {
                                            	// 标记已生成掉落，防止重复
                                                gameLevel.actors[i][j].dropped = true;
                                                sprites[l].type = rollDrop(gameLevel, i, j);
                                                if(sprites[l].type != -1)
                                                {
                                                    sprites[l].state = 1;
                                                    if(i == 20)
                                                    {
                                                        // Layer 20: drops go 80 px left plus 20 per roll,
                                                        // and a finished layer 66 actor 0 is revived 60 px
                                                        // left.
                                                        sprites[l].pos[0] = gameLevel.actors[i][j].attributes[8] - 80 - k * 20;
                                                        
                                                        // 重新放置 66 号角色
                                                        if (gameLevel.actors[66][0].attributes[1] == 14)
                                                        {
                                                            gameLevel.actors[66][0].attributes[1] = 0;
                                                            gameLevel.actors[66][0].attributes[8] = gameLevel.actors[i][j].attributes[8] - 60;
                                                            gameLevel.actors[66][0].attributes[9] = gameLevel.actors[i][j].attributes[9];
                                                            // Clearing dropped lets the layer 66 loop below roll
                                                            // for this actor again once it finishes.
                                                            gameLevel.actors[66][0].dropped = false;
                                                        }
                                                    } else if (gameLevel.actors[i][j].attributes[8] > game.motion.cameraX + game.motion.width - gameLevel.actors[i][j].attributes[10] - 60)
                                                    {
                                                    	// Actor within 60 px of the right view edge
                                                    	// (attributes[10] is its width): drops go 50 px left
                                                    	// plus 20 per roll, and the layer 66 actor 20 px
                                                    	// left.
                                                    	sprites[l].pos[0] = gameLevel.actors[i][j].attributes[8] - 50 - k * 20;
                                                        
                                                        // 重新放置 66 号角色
                                                        if (gameLevel.actors[66][0].attributes[1] == 14)
                                                        {
                                                            gameLevel.actors[66][0].attributes[1] = 0;
                                                            gameLevel.actors[66][0].attributes[8] = gameLevel.actors[i][j].attributes[8] - 20;
                                                            gameLevel.actors[66][0].attributes[9] = gameLevel.actors[i][j].attributes[9];
                                                            gameLevel.actors[66][0].dropped = false;
                                                        }
                                                    } else
                                                    {
                                                        // Otherwise drops go 90 px right plus 20 per roll,
                                                        // and the layer 66 actor 60 px right.
                                                        sprites[l].pos[0] = gameLevel.actors[i][j].attributes[8] + 90 + k * 20;
                                                        
                                                        // 重新放置 66 号角色
                                                        if (gameLevel.actors[66][0].attributes[1] == 14)
                                                        {
                                                            gameLevel.actors[66][0].attributes[1] = 0;
                                                            gameLevel.actors[66][0].attributes[8] = gameLevel.actors[i][j].attributes[8] + 60;
                                                            gameLevel.actors[66][0].attributes[9] = gameLevel.actors[i][j].attributes[9];
                                                            gameLevel.actors[66][0].dropped = false;
                                                        }
                                                    }
                                                    
                                                    sprites[l].pos[1] = gameLevel.actors[i][j].attributes[9];
                                                    spriteSizes[l][0] = propImages[sprites[l].type].getWidth();
                                                    spriteSizes[l][1] = propImages[sprites[l].type].getHeight();
                                                }
                                                
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // Layer 66 actors drop like monsters, but get no extra type 37 item and record each
            // opened chest in openedChests.
            if (gameLevel.actors[66] != null)
            {
            	for (int i = 0; i < gameLevel.actors[66].length; i++)
            	{
            		if (gameLevel.actors[66][i].onScreen && gameLevel.actors[66][i].attributes[1] == 14 && !gameLevel.actors[66][i].dropped)
            		{
            			if (gameLevel.actors[66][i].attributes[14] != 0)
                        {
                            for (int k = 0; k < gameLevel.actors[66][i].attributes[14]; k++)
                            {
                                for (int l = sprites.length - 9; l < sprites.length; l++)
                                {
                                    if (sprites[l].state == 0)
                                    {
                                    	// 标记已生成掉落，防止重复
                                        gameLevel.actors[66][i].dropped = true;
                                        sprites[l].type = rollDrop(gameLevel, 66, i);
                                        if(sprites[l].type != -1)
                                        {
                                            sprites[l].state = 1;
                                            
                                            // 掉落位置偏移
                                            sprites[l].pos[0] = gameLevel.actors[66][i].attributes[8] + k * 20;
                                            sprites[l].pos[1] = gameLevel.actors[66][i].attributes[9];
                                            
                                            // Each stage owns five entries of openedChests. For
                                            // example, level 7 and i = 2 give (7 - 1 - 1) * 5 +
                                            // 2 = 27. For level 0 the base is -5.
                                            gameLevel.openedChests[(game.level - 1 - game.level / 5) * 5 + i] = 1;
                                            spriteSizes[l][0] = propImages[sprites[l].type].getWidth();
                                            spriteSizes[l][1] = propImages[sprites[l].type].getHeight();
                                        }
                                        
                                        break;
                                    }
                                }
                            }
                            
                        }
            		}

            	}
            }
            
            // 0 号角色满足条件时在其旁边生成一个掉落
            if (
                gameLevel.actors[0] != null
             && gameLevel.actors[25] != null
             && gameLevel.actors[0][0].attributes[1] == 14
             && gameLevel.actors[0][0].attributes[30] == 3
             && gameLevel.actors[25 + gameLevel.activePet][0].attributes[5] > 0
             && gameLevel.actors[25 + gameLevel.activePet][0].cache[4] == 1
            )
            {
                // Unlike monsters this has no dropped flag, so it can fill one slot on every frame
                // while all six conditions hold.
                for (int k = sprites.length - 9; k < sprites.length; k++)
                {
                    if (sprites[k].state == 0)
                    {
                        sprites[k].type = rollDrop(gameLevel, 0, 0);
                        if (sprites[k].type != -1)
                        {
                            sprites[k].state = 1;
                            
                            sprites[k].pos[0] = gameLevel.actors[0][0].attributes[8] + 10;
                            sprites[k].pos[1] = gameLevel.actors[0][0].attributes[9];
                            spriteSizes[k][0] = propImages[sprites[k].type].getWidth();
                            spriteSizes[k][1] = propImages[sprites[k].type].getHeight();
                        }
                        break; // 每帧最多分配一个槽位
                    }
                }
            }

            // ===== 第二部分：bossActive 时状态 4 的地图道具计时 =====
            if(bossActive){
                // State 4 map props wait interval updates, then start a pickup effect at their
                // position on each of seven updates (elapsed interval to interval + 6) and return
                // to state 1. Example: interval 10 fires at 10 through 16.
                for(int i = 0; i < sprites.length - 10; i++)
                {
                    if(sprites[i].state == 4)
                    {
                        sprites[i].elapsed++;
                        if(sprites[i].elapsed >= sprites[i].interval)
                        {
                            // 从槽位中找一个空闲的特效
                        	for(int k = 0; k < drops.length; k++)
                                    {
                                        if(drops[k].state == 0)
                                        {
                                            drops[k].state = 1;
                                            drops[k].pos[0] = sprites[i].pos[0];
                                            drops[k].pos[1] = sprites[i].pos[1];
                                            break;
                                        }
                                    }
                        }  
                        if(sprites[i].elapsed >= sprites[i].interval + 6)
                        {
                            sprites[i].state = 1;
                            sprites[i].elapsed = 0;
                        }
                    }
                }
            }
            
            // ===== 第三部分：掉落物的拾取与消失 =====
            PlayerSprite pawn = gameLevel.actors[0][0];
            // Drop slots: state 0 free, 1 on the ground, 2 picked up and animating, 3 blinking
            // before it expires.
            for(int i = sprites.length - 9; i < sprites.length; i++)
            {
                // States 0 and 2 are handled here and skip the pickup test, so a blinking item
                // (state 3) can still be picked up.
                if(sprites[i].state != 1 && sprites[i].state != 3)
                {
                    // 状态 2：拾取后的动画
                    if(sprites[i].state == 2)
                    {
                        // A type 37 pickup stays in place 15 updates, with render flipping between
                        // two images by counter parity, then frees the slot and starts an effect 2
                        // px left and 3 px down.
                        if(sprites[i].type == 37)
                        {
                            sprites[i].counter++;
                            if(sprites[i].counter >= 15)
                            {
                                sprites[i].counter = 0;
                                sprites[i].state = 0;
                                sprites[i].timer = 0;
                                for(int k = 0; k < drops.length; k++)
                                {
                                    if(drops[k].state == 0)
                                    {
                                        drops[k].state = 1;
                                        drops[k].pos[0] = sprites[i].pos[0] - 2;
                                        drops[k].pos[1] = sprites[i].pos[1] + 3;
                                        break;
                                    }
                                }
                            }
                            continue;
                        }
                        // Other items rise by speed each update until they are rise px above the y
                        // saved in value at pickup, hold there 5 updates, then free the slot and
                        // start an effect.
                        sprites[i].pos[1] -= sprites[i].speed;
                        if(sprites[i].pos[1] <= sprites[i].value - sprites[i].rise)
                        {
                            sprites[i].pos[1] = sprites[i].value - sprites[i].rise;
                            sprites[i].counter++;
                            if(sprites[i].counter >= 5)
                            {
                                sprites[i].counter = 0;
                                sprites[i].state = 0;
                                sprites[i].timer = 0;
                                for(int k = 0; k < drops.length; k++)
                                {
                                    if(drops[k].state == 0)
                                    {
                                        drops[k].state = 1;
                                        drops[k].pos[0] = sprites[i].pos[0];
                                        drops[k].pos[1] = sprites[i].pos[1];
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A newly picked item first moves on the next update, since this branch runs
                    // before the pickup test.
                    continue;
                }

                // Only items inside the camera view can be picked up; the left test reads pos[0] +
                // width - cameraX >= 0.
                if(sprites[i].pos[0] + spriteSizes[i][0] - game.motion.cameraX >= 0 && 
                		sprites[i].pos[0] <= game.motion.cameraX + game.motion.width &&
                		sprites[i].pos[1] + spriteSizes[i][1] >= game.motion.cameraY && 
                		sprites[i].pos[1] <= game.motion.cameraY + game.motion.height &&
                		collides(i, pawn, sprites, 0, 0, spriteSizes))
                {
                    // Pickup is allowed while battleCount is under 10 or itemLimit is positive. It is
                    // also allowed when flags already counts this type, so a type the player
                    // already has can be picked up with a full bag.
                    if(game.dialog.battleCount < 10 || game.dialog.itemLimit > 0 || game.gameLevel.actors[0][0].flags[sprites[i].type] > 0)
                    {
                        sprites[i].state = 2;
                        sprites[i].value = sprites[i].pos[1];
                        
                        // pressKey and the tip run only for the first item of a type, because
                        // flags is incremented after both checks.
                        if(game.gameLevel.actors[0][0].flags[sprites[i].type] <= 0)
                            game.dialog.pressKey(sprites[i].type);
                        
                        if (game.gameLevel.actors[0][0].flags[sprites[i].type] <= 0)
                        {
                            game.dialog.tipVisible = true;
                            // The tip sits 160 px above the player's foot in screen space. For
                            // example, a foot at 200 with camera.cameraY 0 gives 40, and a foot at 100
                            // gives -60, which is clamped to 0.
                            game.dialog.tipY = game.gameLevel.actors[0][0].attributes[9] - 40 - 120 - game.motion.cameraY;
                            if(game.dialog.tipY < 0)
                            {
                                game.dialog.tipY = 0;
                            }
                        }
                        
                        game.gameLevel.actors[0][0].flags[sprites[i].type]++;
                        // startFloatText ignores type 37, so those items get no name notice.
                        startFloatText(sprites[i].type);
                    }
                    else
                    {
                        // 背包已满时弹出提示
                        if(game.dialog.fullTimer == 0)
                        {
                            // Switches to the dialog state (gameState 3) on the charge page,
                            // saving screenState and subState as the return point; fullTimer 15
                            // blocks repeats. The item is left as it was and can be picked up
                            // later.
                            game.gameState = 3;
                            game.dialog.returnScreen = game.dialog.screenState;
                            game.dialog.returnSubState = game.dialog.subState;
                            game.dialog.currentPage.selection = 0;
                            game.dialog.currentPage = game.dialog.chargePage;
                            game.dialog.chargeCursor = 6;
                            game.dialog.screenState = 4;
                            game.dialog.subState = 9;
                            game.dialog.fullTimer = 15;
                        }
                    }
                }

                // 状态 1 持续 80 帧后进入闪烁，闪烁 30 帧后消失
                if(sprites[i].state == 1)
                {
                    // Ground items expire: 80 updates in state 1, then 30 blinking in state 3,
                    // then free. An item picked above is already in state 2 and skips these
                    // timers.
                    sprites[i].timer++;
                    if(sprites[i].timer >= 80)
                    {
                        sprites[i].timer = 0;
                        sprites[i].state = 3;
                    }
                }
                else if(sprites[i].state == 3)
                {
                    sprites[i].timer++;
                    if(sprites[i].timer >= 30)
                    {
                        sprites[i].timer = 0;
                        sprites[i].state = 0;
                    }
                }
            }
            
            // ===== 第四部分：地图道具的拾取 =====
            if (sprites != null)
            {
                // Map props follow the same pickup rules as drops, but never expire, type 26 never
                // calls pressKey, and taking type 9 or 13 is remembered per level.
                for(int i = 0; i < sprites.length - 10; i++)
                {
                    if(sprites[i].pos[0] + spriteSizes[i][0] - game.motion.cameraX >= 0 && 
                    	sprites[i].pos[0] <= game.motion.cameraX + game.motion.width &&
                    	sprites[i].pos[1] + spriteSizes[i][1] >= game.motion.cameraY && 
                    	sprites[i].pos[1] <= game.motion.cameraY + game.motion.height)
                    {
                        // Only state 1 props can be picked: 0 is hidden, 2 animating and 4 waiting
                        // on bossActive.
                        if(sprites[i].state == 1 && collides(i, pawn, sprites, 0, 0, spriteSizes))
                        {
                            if(game.dialog.battleCount < 10 || game.dialog.itemLimit > 0 || game.gameLevel.actors[0][0].flags[sprites[i].type] > 0)
                            {
                                sprites[i].state = 2;
                                sprites[i].value = sprites[i].pos[1];
                                
                                if(game.gameLevel.actors[0][0].flags[sprites[i].type] <= 0 && sprites[i].type != 26)
                                    game.dialog.pressKey(sprites[i].type);
                                
                                if (game.gameLevel.actors[0][0].flags[sprites[i].type] <= 0)
                                {
                                    game.dialog.tipVisible = true;
                                    game.dialog.tipY = game.gameLevel.actors[0][0].attributes[9] - 120 - 40 - game.motion.cameraY;
                                    if(game.dialog.tipY < 0)
                                    {
                                        game.dialog.tipY = 0;
                                    }
                                }
                                game.gameLevel.actors[0][0].flags[sprites[i].type]++;
                                // Recorded per stage so spawnProps keeps these props hidden
                                // when the stage is rebuilt.
                                if(sprites[i].type == 9) usedItem9[game.level] = 1;
                                if(sprites[i].type == 13) usedItem13[game.level] = 1;
                                startFloatText(sprites[i].type);
                            }
                            else
                            {
                                // 背包已满时弹出提示
                                if(game.dialog.fullTimer == 0)
                                {
                                    game.gameState = 3;
                                    game.dialog.returnScreen = game.dialog.screenState;
                                    game.dialog.returnSubState = game.dialog.subState;
                                    game.dialog.currentPage.selection = 0;
                                    game.dialog.currentPage = game.dialog.chargePage;
                                    game.dialog.chargeCursor = 6;
                                    game.dialog.screenState = 4;
                                    game.dialog.subState = 9;
                                    game.dialog.fullTimer = 15;
                                }
                            }
                        }
                    }
                    
                    // Unlike drops, this runs in the same update as the pickup, so a map prop
                    // starts rising at once.
                    if(sprites[i].state == 2)
                    {
                        if(sprites[i].type == 37)
                        {
                            sprites[i].counter++;
                            if(sprites[i].counter >= 15)
                            {
                                sprites[i].counter = 0;
                                sprites[i].state = 0;
                                for(int k = 0; k < drops.length; k++)
                                {
                                    if(drops[k].state == 0)
                                    {
                                        drops[k].state = 1;
                                        drops[k].pos[0] = sprites[i].pos[0] - 2;
                                        drops[k].pos[1] = sprites[i].pos[1] + 3;
                                        break;
                                    }
                                }
                            }
                        }
                        else
                        {
                            sprites[i].pos[1] -= sprites[i].speed;
                            if(sprites[i].pos[1] <= sprites[i].value - sprites[i].rise)
                            {
                                sprites[i].pos[1] = sprites[i].value - sprites[i].rise;
                                sprites[i].counter++;
                                if(sprites[i].counter >= 5)
                                {
                                    sprites[i].counter = 0;
                                    sprites[i].state = 0;
                                    for(int k = 0; k < drops.length; k++)
                                    {
                                        if(drops[k].state == 0)
                                        {
                                            drops[k].state = 1;
                                            drops[k].pos[0] = sprites[i].pos[0];
                                            drops[k].pos[1] = sprites[i].pos[1];
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 闪烁计数
            for(int i = sprites.length - 9; i < sprites.length; i++)
            {
                // step counts updates spent blinking; render draws a blinking item only when step
                // is a multiple of 3.
                if(sprites[i].state == 3)
                    sprites[i].step++;
                else
                    sprites[i].step = 0;
            }
        }
        
        // ===== 关卡 0 中与入口及 NPC 的交互 =====
        if (game.level == 0)
        {
        	// Stage 0 gate zone: player x 370 to 422 while not in an action. nearInteraction is
        	// set every frame the player is inside, and a press of key value 262176 while
        	// gameState is 2 is handled below.
        	if (gameLevel.actors[0][0].attributes[8] >= 370 && gameLevel.actors[0][0].attributes[8] <= 422 && !gameLevel.actors[0][0].inAction)
        	{
                gameLevel.nearInteraction = true;
                if (KeyInput.wasPressed(262176) && game.gameState == 2)
                {
                    // A press that is pending or already claimed elsewhere this frame is ignored,
                    // but both flags are cleared afterwards so the next press works.
                    if (!interactPending && !dialog.pressClaimed)
                    {
                        // With at least one unlocked level the level page is filled; otherwise
                        // screen 14 shows a fixed message.
                        if (dialog.unlockedLevels > 0)
                        {
                            game.gameState = 3;
                            dialog.screenState = 28;
                            // Forms are created on first use and kept in dialog for later visits.
                            if (dialog.levelForm == null)
                                dialog.levelForm = dialog.createScreen(dialog.menuUiNames[22]);
                            dialog.currentPage = dialog.levelForm;
                            // Labels label20 to label24 show one page of 5 names. Names at or past
                            // unlockedLevels are greyed with 0x707070. levelNames is read at page * 5 +
                            // 1 + i, so entry 0 is never shown here.
                            for (int i = 0; i < 5; i++)
                                if (dialog.levelPageIndex * 5 + i < dialog.unlockedLevels)
                                    DialogScreen.setNodeValue(dialog.currentPage, (new StringBuffer()).append("label2").append(i).toString(), dialog.levelNames[dialog.levelPageIndex * 5 + 1 + i], 0);
                                else
                                    DialogScreen.setNodeValue(dialog.currentPage, (new StringBuffer()).append("label2").append(i).toString(), dialog.levelNames[dialog.levelPageIndex * 5 + 1 + i], 0x707070);

                            // label25 names the area of the current page, one area per page of
                            // five levels.
                            DialogScreen.setNodeValue(dialog.currentPage, "label25", dialog.areaNames[dialog.levelPageIndex], 0);
                            dialog.currentPage.selection = 0;
                            dialog.currentPage.layout();
                        } else
                        {
                            game.gameState = 3;
                            dialog.screenState = 14;
                            dialog.subState = 5;
                            dialog.message = "\u9700\u8981\u5728\u6751\u957f\u5904\u9886\u5230\u4efb\u52a1\u624d\u80fd\u8fdb\u5165\u3002";
                        }
                    }
                    interactPending = false;
                    dialog.pressClaimed = false;   
                }
            } 
            else for (int i = 75; i < 81; i++)
            {
            	// 与 NPC 对话
            	if (gameLevel.actors[i][0].onScreen && gameLevel.actors[i][0].attributes[25] == 2 && !gameLevel.actors[0][0].inAction)
            	{
            		// NPC layers 75 to 80 are checked only when the player is outside the gate
            		// zone. Every handled press sets gameState 3, so later NPCs in the same frame
            		// fail the gameState check and the lowest layer in range wins.
            		gameLevel.nearInteraction = true;
                    if (KeyInput.wasPressed(262176) && game.gameState == 2)
                    {
                    	if (!interactPending && !dialog.pressClaimed)
                    	{
                            // A task turned in at this NPC (tryCompleteTask(1, i) not -1) comes
                            // first; activeTask picks the message, and tasks other than 5, 12, 15
                            // and 27 keep the previous message.
                            if (game.dialog.tryCompleteTask(1, i) != -1)
                            {
                            	dialog.npcIndex = i - 75;
                            	game.gameState = 3;
                                dialog.screenState = 14;
                                dialog.subState = 6;
                                switch(dialog.activeTask){
                                	case 5:
                                		dialog.message = "在商店购买宠物卡和太阳徽章才能让宠物学习新技能！去交任务吧！";break;
                                	case 12:
                                		dialog.message = "这是坚果徽章，可以在背包中卖掉换取金币！明白了就去交任务吧！";break;
                                	case 15:
                                		dialog.message = "持有火焰卡和太阳徽章才能提高火焰技能！明白了吧？";break;
                                	case 27:
                                		dialog.message = "这是给你调配的冷饮，快带回去给村长吧。";break;
                                	default:break;
                                }
                            	
                            }else if (game.scene.flags[2] == 0 && i != 80)
                            {
                            	// Story gates on scene flags redirect the player: each sends every
                            	// NPC except the one named in its condition (80 or 79) to a hint,
                            	// and each later gate applies only once the earlier flag reaches
                            	// 3.
                            	dialog.npcIndex = i - 75;
                            	game.gameState = 3;
                                dialog.screenState = 14;
                                dialog.subState = 5;
                                dialog.message = "快去大钟广场找村长吧。";
                            }else if (game.scene.flags[2] == 3 && game.scene.flags[7] == 0 && i != 79)
                            {
                            	dialog.npcIndex = i - 75;
                            	game.gameState = 3;
                                dialog.screenState = 14;
                                dialog.subState = 5;
                                dialog.message = "快去村庄东边找训练师吧。";
                            }else if (game.scene.flags[7] == 3 && game.scene.flags[9] == 0 && i != 80)
                            {
                            	dialog.npcIndex = i - 75;
                            	game.gameState = 3;
                                dialog.screenState = 14;
                                dialog.subState = 5;
                                dialog.message = "快去大钟广场找村长吧。";
                            }else if (game.scene.flags[9] == 3 && game.playerData.tasks[4].state <= 2 && i != 80)
                            {
                            	dialog.npcIndex = i - 75;
                            	game.gameState = 3;
                                dialog.screenState = 14;
                                dialog.subState = 5;
                                dialog.message = "先把村长交给你的任务完成吧。";
                            }
                            else
                            {
                                // No gate applies, so the NPC's own form opens; npcIndex is i -
                                // 75, from 0 to 5.
                                dialog.npcIndex = i - 75;
                                game.gameState = 3;
                                dialog.screenState = 14;
                                // Layers 75 to 78 and 80 share npcForm, with their title in
                                // label21.
                                if(i != 79){
                                	if (dialog.npcForm == null)
                                		dialog.npcForm = dialog.createScreen(dialog.menuUiNames[3]);
                                	if (dialog.optionForm == null)
                                		dialog.optionForm = dialog.createScreen(dialog.menuUiNames[7]);
                                	dialog.currentPage = dialog.npcForm;
                                	switch(i)
                                	{
                                	case 75:
                                		DialogScreen.setNodeValue(dialog.currentPage, "label21", "大厨", 0);
                                		break;
                                	case 76:
                                		DialogScreen.setNodeValue(dialog.currentPage, "label21", "魔术师", 0);
                                		break;
                                	case 77:
                                		DialogScreen.setNodeValue(dialog.currentPage, "label21", "图鉴师", 0);
                                		break;
                                	case 78:
                                		DialogScreen.setNodeValue(dialog.currentPage, "label21", "宠物师", 0);
                                		break;
                                	case 80:
                                		DialogScreen.setNodeValue(dialog.currentPage, "label21", "村长", 0);
                                		break;
                                	}
                                }else{
                                	switch(i)
                                	{
                                	case 79:
                                		// Layer 79 uses npcForm only once tasks[3] is done (state
                                		// 3); before that it opens trainerForm, titled in label25.
                                		if(game.playerData.tasks[3].state == 3){
                                			if (dialog.npcForm == null)
                                				dialog.npcForm = dialog.createScreen(dialog.menuUiNames[3]);
                                			if (dialog.optionForm == null)
                                				dialog.optionForm = dialog.createScreen(dialog.menuUiNames[7]);
                                			dialog.currentPage = dialog.npcForm;
                                			DialogScreen.setNodeValue(dialog.currentPage, "label21", "训练师", 0); 
                                		}else{
                                			if (dialog.trainerForm == null)
                                				dialog.trainerForm = dialog.createScreen(dialog.menuUiNames[5]);
                                			if (dialog.optionForm == null)
                                				dialog.optionForm = dialog.createScreen(dialog.menuUiNames[7]);
                                			dialog.currentPage = dialog.trainerForm;
                                			DialogScreen.setNodeValue(dialog.currentPage, "label25", "训练师", 0);
                                		}
                                		break;
                                	}
                                }
                                dialog.currentPage.selection = 0;
                                dialog.currentPage.layout();
                                
                            }
                        }
                    	interactPending = false;
                        dialog.pressClaimed = false;
        			}
            	}
            	
            }
        }
        
        // 更新效果
        if (effects != null)
        {
        	// frame counts 0 to animCycle and wraps, giving drawEffect its frame image and a 1 px
        	// vertical bob.
        	for (int i = 0; i < effects.length; i++)
        	{
        		effects[i].frame++;
                if (effects[i].frame > animCycle) effects[i].frame = 0;

                switch (effects[i].type)
                {
                	case 1:
                		// Type 1 markers on stage 0 track whether the player stands near them.
                		if (game.level == 0)
                		{
                			PlayerSprite pawn = gameLevel.actors[0][0];
                			int dy = 5;
                			int dx = 10;
                			// 玩家是否靠近该标记
                			boolean nearMarker = pawn.attributes[8] + pawn.attributes[10] + dx >= effects[i].pos[0] 
                					&& pawn.attributes[8] - dx <= effects[i].pos[0] + 38 
                					&&  pawn.attributes[9] + dy >= effects[i].pos[1] - dy 
                					&& pawn.attributes[9] - pawn.attributes[11] - dy <= effects[i].pos[1] + dy;
                			// Near means the player's box, padded 10 px sideways and 5 px
                			// vertically, meets the 38 px wide strip at the marker. Example:
                			// marker x 100, player width 20: player x from 70 to 148 passes the
                			// horizontal test.
                			if (nearMarker && !gameLevel.actors[0][0].inAction)
                			{
                                animCycle = 1;
                                // Near: renderEffects shows this marker's portrait and the socket
                                // hides its task icon; away: the reverse.
                                effects[i].state = 1;
                                sockets[effects[i].value].state = 0;
                                game.gameLevel.nearInteraction = true;
                			}else
                			{
                				effects[i].state = 0;
                                sockets[effects[i].value].state = 1;
                			}
                			effects[i].mark = 0;
                        }
                		break;
                	default:
                }
        	}
        }
        // Pickup effects advance every frame on every stage; socket icons are worked out only on
        // stage 0.
        updateEffects();
        
        if (game.level == 0)
        {
        	updateSockets();
        }
        
        updateFloatTexts();
    }
    
    /**
     * Inclusive overlap of two bottom-anchored boxes: the player spans attributes[8] to
     * attributes[8] + attributes[10] across and attributes[9] - attributes[11] to attributes[9]
     * down, and sprite i spans pos[0] plus its width and pos[1] minus its height to pos[1].
     * Example: a sprite at (100, 200) sized 20 by 20 and a player at x 115, width 10, foot 190,
     * height 30 overlap.
     */
    private static boolean collides(int i, PlayerSprite pawn, Actor sprites[], int offsetX, int offsetY, int[][] spriteSizes)
    {
        if(pawn.attributes[8] + pawn.attributes[10] >= sprites[i].pos[0] && pawn.attributes[8] <= sprites[i].pos[0] + spriteSizes[i][0] &&
                pawn.attributes[9] >= sprites[i].pos[1] - spriteSizes[i][1] && pawn.attributes[9] - pawn.attributes[11] <= sprites[i].pos[1])
            return true;
        else
            return false;
    }
    
	/**
	 * Draws pickup effects, drop slots, map props, float numbers, stage 0 socket icons and item
	 * notices in that order, so later layers overdraw earlier ones. World draws pass the negated
	 * camera position, and drop slots and map props are culled to the camera rectangle first.
	 */
	public final void render(Graphics g)
	{
		//绘制拾取特效
    	for(int i = 0; i < drops.length; i++)
    	{
    		// animFrames[step] picks the atlas frame and its x, y offset from the effect's
    		// position.
    		if(drops[i].state == 1)
    			game.drawImage(atlasFrames[animFrames[drops[i].step][0]], 
    					drops[i].pos[0] + animFrames[drops[i].step][2], 
    					drops[i].pos[1] + animFrames[drops[i].step][3], Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);	
    	}
		
	    //绘制掉落物品
    	if (sprites != null)
    	for(int i = sprites.length - 9; i < sprites.length; i++)
        {
        	// Drop slots draw in states 1 and 2; state 3 draws only when step is a multiple of 3,
        	// which makes the item blink.
        	if(sprites[i].pos[0] + spriteSizes[i][0] >= game.motion.cameraX && 
        		sprites[i].pos[0] <= game.motion.cameraX + game.motion.width &&
        		sprites[i].pos[1] + spriteSizes[i][1] >= game.motion.cameraY && 
        		sprites[i].pos[1] <= game.motion.cameraY + game.motion.height)
            {
        		if(sprites[i].state == 1 || sprites[i].state == 2)
                {
        			// A type 37 item in state 2 alternates each update between its prop image and
        			// coinImage 9 px right, by counter parity.
        			if(sprites[i].state == 2 && sprites[i].type == 37)
							if (sprites[i].counter % 2 == 0)
								game.drawImage(propImages[sprites[i].type],
									sprites[i].pos[0], sprites[i].pos[1], Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);
							else 
								game.drawImage(coinImage,
										sprites[i].pos[0] + 9, sprites[i].pos[1], Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);
					 else
						 game.drawImage(propImages[sprites[i].type],
								 sprites[i].pos[0], sprites[i].pos[1], Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);
                }
                else if(sprites[i].state == 3 && sprites[i].step % 3 == 0)
    					game.drawImage(propImages[sprites[i].type],
    							sprites[i].pos[0], sprites[i].pos[1], Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);
            }
        }
    		
    	//绘制地图道具
    	if (sprites != null)
    	for(int i = 0; i < sprites.length - 10; i++)
        {
        	// Map props draw only in states 1 and 2, so hidden (0) and waiting (4) props stay
        	// invisible.
        	if(sprites[i].pos[0] + spriteSizes[i][0] >= game.motion.cameraX && 
        		sprites[i].pos[0] <= game.motion.cameraX + game.motion.width &&
        		sprites[i].pos[1] + spriteSizes[i][1] >= game.motion.cameraY && 
        		sprites[i].pos[1] <= game.motion.cameraY + game.motion.height)
            {
        		if(sprites[i].state == 1 || sprites[i].state == 2)
                {
						if(sprites[i].state == 2 && sprites[i].type == 37)
							if (sprites[i].counter % 2 == 0)
								game.drawImage(propImages[sprites[i].type],
										sprites[i].pos[0], sprites[i].pos[1], Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);
							else 
								game.drawImage(coinImage,
										sprites[i].pos[0] + 9, sprites[i].pos[1], Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);
						 else
								game.drawImage(propImages[sprites[i].type],
										sprites[i].pos[0], sprites[i].pos[1], Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);

                }
            }
        }
    	
    	// ===== 飘字数字绘制 =====
    	if (floatNumbers != null)
        {
            for (int i = 0; i < floatNumbers.length; i++)
            {
            	// A 20 px margin beyond the view keeps numbers near the edges drawn.
            	if(floatNumbers[i].pos[0] + 20 >= game.motion.cameraX - 20 && 
            			floatNumbers[i].pos[0] <= game.motion.cameraX + game.motion.width &&
            			floatNumbers[i].pos[1] + 10 >= game.motion.cameraY - 20 && 
            			floatNumbers[i].pos[1] <= game.motion.cameraY + game.motion.height + 20)
                {
            		if (floatNumbers[i].state != 0)
    	            {
    	                if (doubleHits[i])
    	                {
    	                    // A double hit draws the marker 11 px left and 24 px below, and the
    	                    // number always from numImages[0] instead of the animated frame.
    	                    game.drawImage(markerImage, floatNumbers[i].pos[0] - 11, floatNumbers[i].pos[1] + 24, Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);
    	                    game.dialog.drawNumber(g, floatNumbers[i].counter, floatNumbers[i].pos[0] - game.motion.cameraX, floatNumbers[i].pos[1] - game.motion.cameraY, 9, 9, numImages[0]);
    	                }
    	                else
    	                {
    	                	game.dialog.drawNumber(g, floatNumbers[i].counter, floatNumbers[i].pos[0] - game.motion.cameraX, floatNumbers[i].pos[1] - game.motion.cameraY, 9, 9, numImages[floatNumbers[i].frame]);
    	                }
    	            }
                }
            }
        }
    	if (game.level == 0)
    	{
    		// Socket icons show only while the player is away from the marker (state 1) and
    		// socketStates is 1 to 3, drawn 8 px left and 35 px above the socket.
    		for (int i = 0; i < sockets.length; i++)
            {
                if (sockets[i].state == 1)
                {
                    if (socketStates[i] > 0 && socketStates[i] < 4)
                    {
                        game.drawImage(game.dialog.icons[90 + socketStates[i]],
                                sockets[i].pos[0] - game.motion.cameraX -8,
                                sockets[i].pos[1] - game.motion.cameraY - 35,
                                0, 0, 0);
                    }
                }
            }
    	}
    	// Notices are tied to the player, centred on its width and lifted value px above its head,
    	// so they follow the player as it moves.
    	for (int i = 0; i < floatTexts.length; i++)
        {
            if (floatTexts[i].type == 1 || floatTexts[i].type == 2)
            {
                game.dialog.drawText(g, "获得" + floatTexts[i].text,
                        game.gameLevel.actors[0][0].attributes[8] - game.motion.cameraX + game.gameLevel.actors[0][0].attributes[10] / 2,
                        game.gameLevel.actors[0][0].attributes[9] - floatTexts[i].value - game.gameLevel.actors[0][0].attributes[11] - game.motion.cameraY, Graphics.HCENTER | Graphics.TOP);
            }
        }
	}

	/**
	 * Outside stage 0 every effect is drawn. On stage 0, dialog.activeTask picks which markers show and
	 * drives the camera pan.
	 */
	public final void renderEffects()
	{
		// Nothing draws before initEffects has built effects.
		if (this.effects != null)
		{
	    	if (game.level != 0)
	    	{
	    		for (int i = 0; i < effects.length; i++)
				{	
	    			drawEffect(effects[i].pos[0],effects[i].pos[1], i);
				}
	    	}else
	    	{
	    		// Stage 0 expects its own marker layout: entries 0 to 7 may show a portrait when
	    		// in state 1, and the task cases below read entries up to 13.
	    		for (int i = 0; i < 8; i++)
	    		{
	    			if (effects[i].state == 1)
	    			{
	    				// Base image first, then the portrait from npcImages[value] 25 px right
	    				// and 12 px up, centred horizontally.
	    				game.drawImage(npcImages[7], effects[i].pos[0], effects[i].pos[1], Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);
	    				game.drawImage(npcImages[effects[i].value], effects[i].pos[0] + 25, effects[i].pos[1] - 12, Graphics.HCENTER|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);
	    			}
	    		}
	    		switch(game.dialog.activeTask)
	    		{
	    			case 0:
	    				drawEffect(effects[7].pos[0] ,effects[7].pos[1], 7);
	    				drawEffect(effects[6].pos[0] ,effects[6].pos[1], 6);
	    				// panOffset eases toward 176 by 12 per render call: from 200 it goes to
	    				// 188, then 176, and stops.
	    				if (game.motion.panOffset > 176) 
	    				{
	    					game.motion.panOffset -= 12;
	    		            if (game.motion.panOffset <= 176) 
	    		            {
	    		            	game.motion.panOffset = 176;
	    		            }
	    		    	}
	    				break;
	    			case 1:
	    				drawEffect(effects[8].pos[0] ,effects[8].pos[1], 8);
	    				// Tasks 1 to 3 ease panOffset back to 0 at the same 12 px rate.
	    				if (game.motion.panOffset > 0) 
    		    		{
    						game.motion.panOffset -= 12;
    				            if (game.motion.panOffset <= 0) 
    				            {
    				            	game.motion.panOffset = 0;
    				            }
    		    		}
	    				break;
	    			case 2:
	    				drawEffect(effects[10].pos[0] ,effects[10].pos[1], 10);
	    				drawEffect(effects[9].pos[0] ,effects[9].pos[1], 9);
	    				if (game.motion.panOffset > 0) 
	    				{
	    					game.motion.panOffset -= 12;
	    		            if (game.motion.panOffset <= 0) 
	    		            {
	    		            	game.motion.panOffset = 0;
	    		            }
	    		    	}
	    				break;
	    			case 3:
	    				drawEffect(effects[9].pos[0] ,effects[9].pos[1], 9);
	    				drawEffect(effects[12].pos[0] ,effects[12].pos[1], 12);
	    				drawEffect(effects[11].pos[0] ,effects[11].pos[1], 11);
	    				if (game.motion.panOffset > 0) 
	    				{
	    					game.motion.panOffset -= 12;
	    		            if (game.motion.panOffset <= 0) 
	    		            {
	    		            	game.motion.panOffset = 0;
	    		            }
	    		    	}
	    				break;	
	    			default:
                        drawEffect(effects[13].pos[0] ,effects[13].pos[1], 13);
                        if (game.motion.panOffset < 256) 
                        {
                        	// columns << 4 is the map width in 16 px tiles. With 100 columns (1600
                        	// px), camera.cameraX 1300 and width 240, panOffset is set to 60 and then
                        	// raised to 72 this frame.
                        	if ((game.hero.columns << 4) - game.motion.cameraX - game.motion.width <= 256)
                        		game.motion.panOffset = (game.hero.columns << 4) - game.motion.cameraX - game.motion.width;
                			game.motion.panOffset += 12;
                            // The cap at 256 ends the easing, so panOffset never exceeds 256 here.
                            if (game.motion.panOffset >= 256) 
                            {
                            	game.motion.panOffset = 256;
                            }
                    	}
                        break;
	    		}
	    	}
		}
	}
	
	/**
	 * Draws effect i at the given world position: frameImages is picked by frame, and the digit
	 * from numberImages[number] sits 6 px right and 6 px up, dropping 1 px on odd frames so it
	 * bobs with the frame.
	 */
	private void drawEffect(int x, int y, int i)
	{
		game.drawImage(frameImages[this.effects[i].frame], x, y, Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);
        game.drawImage(numberImages[this.effects[i].number], x + 6, -6 + y + this.effects[i].frame, Graphics.LEFT|Graphics.BOTTOM, -game.motion.cameraX, -game.motion.cameraY);
	}
	
	/**
	 * Advances each playing pickup effect one animFrames step per update (frameDurations are 0)
	 * and frees it on the fourth update, after the last row.
	 */
	private void updateEffects()
	{
    	for(int i = 0; i < drops.length; i++)
    	{
    		if(drops[i].state == 1)
    		{
        		drops[i].tick++;
        		if(drops[i].tick >= frameDurations[drops[i].step])
        		{
        			drops[i].tick = 0;
        			drops[i].step++;
        			if(drops[i].step > animFrames.length - 1)
        			{
        				drops[i].step = 0;
        				drops[i].state = 0;
        			}

        		}
    		}
    	}
	}

    /**
     * Rebuilds socketStates each frame from the player's tasks, keyed by each task's npc (a
     * sockets index, so under 7) and only for sockets in state 1; tasks at -1 or 3 are skipped. A
     * state 0 task gives 1 when nothing is set, a task canCompleteTask accepts gives 3 only in
     * state 2 and overrides any icon, and a state 1 task gives 2 over 0 or 1. A task that can
     * complete but is not in state 2 sets nothing.
     */
    private void updateSockets()
	{
        if (sockets != null)
        {
            for (int i = 0; i < socketStates.length; i++)
                socketStates[i] = 0;

            for (int i = 0; i < game.playerData.tasks.length; i++)
            {
                if (game.playerData.tasks[i].state == -1 || game.playerData.tasks[i].state == 3)
                    continue;

                if (game.playerData.tasks[i].state == 0)
                {
                    if (sockets[game.playerData.tasks[i].npc].state == 1 && socketStates[game.playerData.tasks[i].npc] == 0)
                        socketStates[game.playerData.tasks[i].npc] = 1;
                }
                else if (game.dialog.canCompleteTask(i))
                {
                    if (game.playerData.tasks[i].state == 2 && sockets[game.playerData.tasks[i].npc].state == 1)
                        socketStates[game.playerData.tasks[i].npc] = 3;
                }
                else
                {
                    if (game.playerData.tasks[i].state == 1 && sockets[game.playerData.tasks[i].npc].state == 1 && (socketStates[game.playerData.tasks[i].npc] == 0 || socketStates[game.playerData.tasks[i].npc] == 1))
                        socketStates[game.playerData.tasks[i].npc] = 2;
                }
            }
        }
	}
	
	/** 掉落抽奖
	 * @param gameLevel   关卡
	 * @param layer   角色层
     * @param index   角色索引
     * 
     *@return 道具编号，未抽中时返回 -1
     */
    private int rollDrop(GameLevel gameLevel, int layer, int index)
	{
    	// One roll from 0 to 99 is compared against whichever pool applies.
    	int roll = Math.abs(random.nextInt()) % 100;
		// Actors whose attributes[0] is 66 or 0 use row 18 with dropThresholds. Example: roll 72
		// lies in 70 to 74, so j is 5 and the result is type 14; roll 29 gives type 0.
		if (gameLevel.actors[layer][index].attributes[0] == 66 || gameLevel.actors[layer][index].attributes[0] == 0)
		{
			for (int j = 0; j < 10; j++)
            {
                if (j != 0)
                {
                    if (roll >= dropThresholds[j - 1] && roll < dropThresholds[j])
                    {
                        return dropTable[18][j];
                    }
                }else if (roll >= 0 && roll < dropThresholds[j])
                {
                    return dropTable[18][j];
                }
            }
		}else for (int j = 0; j < gameLevel.actors[layer][index].attributes[15]; j++)
        {
            // Other actors carry their own table: attributes[15] entries, attributes[16] as the
            // dropTable row and attributes[17] onward as cumulative bounds. The first band
            // excludes its bound, later bands include both ends. Example: bounds 40, 70, 90 on row
            // 13: roll 70 gives entry 1 (type 15), roll 95 matches nothing.
            if (j == 0)
            {
                if (roll >= 0 && roll < gameLevel.actors[layer][index].attributes[j + 17])
                {
                    return dropTable[gameLevel.actors[layer][index].attributes[16]][j];
                }
            }else if (roll >= gameLevel.actors[layer][index].attributes[17 + (j - 1)] && roll <= gameLevel.actors[layer][index].attributes[j + 17])
            {
                return dropTable[gameLevel.actors[layer][index].attributes[16]][j];
            }
        }
		// -1 means no drop; callers then leave the slot free.
		return -1;
    }

    /**
     * Second image of a picked type 37 item, drawn on odd counter values; loadImages reads it from
     * /qt/12.png.
     */
    Image coinImage;
    /**
     * Puts the item's name from itemNames into the first free notice; type 37 is never announced,
     * and with all five notices busy the name is not shown.
     */
    private void startFloatText(int type)
    {
    	for (int j = 0; j < floatTexts.length; j++)
        {
            if (floatTexts[j].type == 0 && type != 37)
            {
                floatTexts[j].type = 1;
                floatTexts[j].text = game.dialog.itemNames[type];
                return;
            }
        }
    }

    /**
     * A rising notice climbs 5 px per update until value passes 25 (six updates, 30 px), then
     * holds four more updates before value resets and the slot is freed.
     */
    private void updateFloatTexts()
    {
    	for (int i = 0; i < floatTexts.length; i++)
        {
            if (floatTexts[i].type == 1)
            {
            	floatTexts[i].value += 5;
                if (floatTexts[i].value > 25)
                {
                	floatTexts[i].type = 2;
                }
            }
            else if (floatTexts[i].type == 2)
            {
            	floatTexts[i].counter++;
                if (floatTexts[i].counter > 3)
                {
                	floatTexts[i].counter = 0;
                	floatTexts[i].value = 0;
                	floatTexts[i].type = 0;
                }
            }
        }
    }
}
