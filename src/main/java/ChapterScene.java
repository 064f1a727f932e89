/*
 * Plays short scripted scenes that take over the game for a few levels, then draws the black
 * screen and text shown around them. update() is run once per tick and branches on game.level (15,
 * 20, 26 or 27); each level is a stage machine in step that watches actor attributes, forces actor
 * 0 into poses and injects key actions through onKeyAction. Waits are counted in timers[1], the
 * same counter render() uses for the closing bars, so update and render must share one instance.
 * Every scene ends by unfreezing actor 0, setting gameState, capping gold and saving, then putting
 * step back to 0. load() must run before render() so that images[0] exists.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChapterScene
{
    GameCanvas game;
    Image images[];
    Image backdrop;
    int flags[];
    /**
     * Current stage of the running scene; update() moves it forward and render() reads it, and it
     * returns to 0 when a scene finishes.
     */
    int step = 0;
    int current;
    /**
     * Slot 0 is only ever reset, here and in load(); slot 1 is the tick counter for every timed
     * stage and also sets the bar height in render().
     */
    public int timers[] = new int[2]; //定时器
    boolean blink; //闪烁
    int lastStep = -1;

    public ChapterScene(GameCanvas game) 
    {
    	this.game = game;
        timers[0] = 0;
    }
    /**
     * Levels not listed return at once, and every inner case ends in return, so one level's script
     * never falls into the next level's case.
     */
    public final void update() {
        this.blink = !this.blink;
        switch (this.game.level) {
            default:
                return;
                
            case 15:
                switch (this.step) {
                    default:
                        return;
                    case 0:
                        // Exact match on attribute 30 == 9: the stage fires only on a tick where
                        // actor 23 is in state 18 at that value, and it then zeroes attribute 2
                        // and snaps attribute 8 back to anchorX.
                        if (this.game.gameLevel.actors[23][0].attributes[1] == 18 && this.game.gameLevel.actors[23][0].attributes[30] == 9) {
                            this.game.gameLevel.actors[23][0].attributes[2] = 0;
                            this.game.gameLevel.actors[23][0].attributes[8] = this.game.gameLevel.actors[23][0].anchorX;
                            this.step = 1;
                        }
                        return;
                    case 1:
                        // The two tests cannot both hold on one tick: while attribute 30 is 9..18,
                        // actor 0 is held in state 3 with attribute 26 = 5; once it passes 18,
                        // actor 0 is released with attribute 2 = 1 and the scene moves to step 2.
                        if (this.game.gameLevel.actors[23][0].attributes[1] == 8 && this.game.gameLevel.actors[23][0].attributes[30] >= 9 && this.game.gameLevel.actors[23][0].attributes[30] <= 18) {
                            this.game.gameLevel.actors[0][0].attributes[26] = 5;
                            this.game.gameLevel.actors[0][0].attributes[2] = 0;
                            this.game.gameLevel.actors[0][0].attributes[1] = 3;
                        }
                        if (this.game.gameLevel.actors[23][0].attributes[1] == 8 && this.game.gameLevel.actors[23][0].attributes[30] > 18) {
                            this.game.gameLevel.actors[0][0].attributes[26] = 0;
                            this.game.gameLevel.actors[0][0].attributes[1] = 0;
                            this.game.gameLevel.actors[0][0].attributes[2] = 1;
                            this.step = 2;
                        }
                        return;
                    case 2:
                        // Key action 9 is sent on every tick from value 30 onward, including the
                        // tick above 32 that moves to step 3.
                        if (this.game.gameLevel.actors[23][0].attributes[1] == 2 && this.game.gameLevel.actors[23][0].attributes[30] >= 30) {
                            this.game.gameLevel.onKeyAction(9, 2);
                            if (this.game.gameLevel.actors[23][0].attributes[30] > 32) {
                                this.step = 3;
                            }
                        }
                        return;
                    case 3:
                        if (this.game.gameLevel.actors[23][0].attributes[1] == 11) {
                            // If actor 0 is more than 37 units to the left of actor 23, it is kept
                            // walking (state 3, attribute 26 = 4). Otherwise action 5 is sent each
                            // tick and action 0 every third tick: from a count of 0, calls 1 and 2
                            // return false and call 3 returns true and resets.
                            if (this.game.gameLevel.actors[0][0].attributes[8] < this.game.gameLevel.actors[23][0].attributes[8] - 37) {
                                this.game.gameLevel.actors[0][0].attributes[26] = 4;
                                this.game.gameLevel.actors[0][0].attributes[1] = 3;
                                return;
                            }
                            this.game.gameLevel.onKeyAction(5, 2);
                            
                            if (advanceTimer(this.timers, 1, 3)) {
                                this.game.gameLevel.onKeyAction(0, 2);
                                return;
                            }
                            return;
                        }
                        if (this.game.gameLevel.actors[23][0].attributes[1] == 12) {
                            this.step = 4;
                            return;
                        }
                        return;
                    case 4:
                        // Steps 4, 5 and 6 are pure waits of 10, 10 and 15 ticks. The first wait
                        // counts from whatever step 3 left in timers[1] (0 to 2).
                        if (advanceTimer(this.timers, 1, 10)) {
                            this.step = 5;
                            return;
                        }
                        return;
                    case 5:
                        if (advanceTimer(this.timers, 1, 10)) {
                            this.step = 6;
                            return;
                        }
                        return;
                    case 6:
                        if (advanceTimer(this.timers, 1, 15)) {
                            // Sprite 23 is put back to attribute 1 = 18 with attribute 3 copied
                            // from attribute 7. Sprite 0 returns to its anchor and the camera
                            // shake stops.
                            this.game.gameLevel.actors[23][0].attributes[30] = 0;
                            this.game.gameLevel.actors[23][0].attributes[1] = 18;
                            this.game.gameLevel.actors[23][0].attributes[3] = this.game.gameLevel.actors[23][0].attributes[7];
                            this.game.gameLevel.actors[0][0].attributes[8] = this.game.gameLevel.actors[0][0].anchorX;
                            this.game.motion.enabled = false;
                            this.step = 7;
                            return;
                        }
                        return;
                    case 7:
                        // Attribute 30 is held at 0 on each of these 10 ticks. The scene then
                        // jumps straight to 10, so steps 8 and 9 are never used.
                        this.game.gameLevel.actors[23][0].attributes[30] = 0;
                        if (advanceTimer(this.timers, 1, 10)) {
                            this.step = 10;
                            return;
                        }
                        return;
                    case 10:
                        // capGold and saveProgress share one try, so an exception in capGold skips
                        // the save. step is still reset afterward, so the level's script can start
                        // again from stage 0.
                        this.game.gameLevel.actors[0][0].frozen = false;
                        this.game.gameState = 3;
                        try {
                            this.game.dialog.capGold();
                            this.game.saveProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.step = 0;
                        return;
                }
                
            case 20:
                switch (this.step) {
                    default:
                        return;
                    case 0:
                        // While actor 20 is in state 1 or 28, nothing happens. Once it leaves
                        // those states, actor 0 is held walking for 15 ticks and then released to
                        // state 0.
                        if (this.game.gameLevel.actors[20][0].attributes[1] == 1 || this.game.gameLevel.actors[20][0].attributes[1] == 28) {
                            return;
                        }
                        this.game.gameLevel.actors[0][0].attributes[26] = 4;
                        this.game.gameLevel.actors[0][0].attributes[1] = 3;
                        // Same counting as advanceTimer(timers, 1, 15), written inline.
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 15) {
                            this.timers[1] = 0;
                            this.step = 1;
                            this.game.gameLevel.actors[0][0].attributes[26] = 0;
                            this.game.gameLevel.actors[0][0].attributes[1] = 0;
                            return;
                        }
                        return;
                    case 1:
                        // Action 9 is sent only while actor 20 is in state 10 with attribute 30
                        // between 16 and 18; state 17 ends the stage whether or not that happened.
                        if (this.game.gameLevel.actors[20][0].attributes[1] == 10 && this.game.gameLevel.actors[20][0].attributes[30] >= 16 && this.game.gameLevel.actors[20][0].attributes[30] <= 18) {
                            this.game.gameLevel.onKeyAction(9, 2);
                        }
                        if (this.game.gameLevel.actors[20][0].attributes[1] == 17) {
                            this.step = 2;
                            return;
                        }
                        return;
                    case 2:
                        // For 10 ticks actor 0 is held walking with attribute 2 = 0, then released
                        // with attribute 2 = 1.
                        this.game.gameLevel.actors[0][0].attributes[26] = 4;
                        this.game.gameLevel.actors[0][0].attributes[1] = 3;
                        this.game.gameLevel.actors[0][0].attributes[2] = 0;
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 10) {
                            this.timers[1] = 0;
                            this.game.gameLevel.actors[0][0].attributes[26] = 0;
                            this.game.gameLevel.actors[0][0].attributes[1] = 0;
                            this.game.gameLevel.actors[0][0].attributes[2] = 1;
                            this.step = 3;
                            return;
                        }
                        return;
                    case 3:
                        if (this.game.gameLevel.actors[20][0].attributes[1] == 2) {
                            // Same approach-and-strike logic as level 15 step 3, but it starts on
                            // actor 20 state 2 and finishes on state 11.
                            if (this.game.gameLevel.actors[0][0].attributes[8] < this.game.gameLevel.actors[20][0].attributes[8] - 37) {
                                this.game.gameLevel.actors[0][0].attributes[26] = 4;
                                this.game.gameLevel.actors[0][0].attributes[1] = 3;
                                return;
                            }
                            this.game.gameLevel.onKeyAction(5, 2);
                            this.timers[1] = this.timers[1] + 1;
                            if (this.timers[1] >= 3) {
                                this.timers[1] = 0;
                                this.game.gameLevel.onKeyAction(0, 2);
                                return;
                            }
                            return;
                        }
                        if (this.game.gameLevel.actors[20][0].attributes[1] == 11) {
                            this.step = 4;
                            return;
                        }
                        return;
                    case 4:
                        // Steps 4 to 6 wait 30, 10 and 15 ticks, 55 in total, each counting from
                        // zero.
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 30) {
                            this.timers[1] = 0;
                            this.step = 5;
                            return;
                        }
                        return;
                    case 5:
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 10) {
                            this.timers[1] = 0;
                            this.step = 6;
                            return;
                        }
                        return;
                    case 6:
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 15) {
                            this.timers[1] = 0;
                            // Actor 20 is put back to state 1 with attribute 3 copied from
                            // attribute 7 and attribute 9 returned to anchorY; actor 0 returns to
                            // anchorX and game.motion is turned off.
                            this.game.gameLevel.actors[20][0].attributes[30] = 0;
                            this.game.gameLevel.actors[20][0].attributes[1] = 1;
                            this.game.gameLevel.actors[20][0].attributes[3] = this.game.gameLevel.actors[20][0].attributes[7];
                            this.game.gameLevel.actors[20][0].attributes[9] = this.game.gameLevel.actors[20][0].anchorY;
                            this.game.gameLevel.actors[0][0].attributes[8] = this.game.gameLevel.actors[0][0].anchorX;
                            this.game.motion.enabled = false;
                            this.step = 7;
                            return;
                        }
                        return;
                    case 7:
                        this.game.gameLevel.actors[20][0].attributes[30] = 0;
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 10) {
                            this.timers[1] = 0;
                            this.step = 10;
                            return;
                        }
                        return;
                    case 10:
                        // Same ending as level 15: actor 0 is unfrozen and gameState becomes 3
                        // before the save attempt.
                        this.game.gameLevel.actors[0][0].frozen = false;
                        this.game.gameState = 3;
                        try {
                            this.game.dialog.capGold();
                            this.game.saveProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.step = 0;
                        return; 
                }
                
            case 26:
                switch (this.step) {
                    default:
                        return;
                    case 0:
                        // Actor 0 is held walking for 15 ticks before the timed sequence starts.
                        this.game.gameLevel.actors[0][0].attributes[26] = 4;
                        this.game.gameLevel.actors[0][0].attributes[1] = 3;
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 15) {
                            this.timers[1] = 0;
                            this.step = 1;
                            return;
                        }
                        return;
                    case 1:
                        // While actor 0 stays in state 3, attribute 26 is cleared and action 17 is
                        // sent every tick without counting. Once it leaves state 3, 190 ticks are
                        // counted, then action 17 is sent once more.
                        if (this.game.gameLevel.actors[0][0].attributes[1] == 3) {
                            this.game.gameLevel.actors[0][0].attributes[26] = 0;
                            this.game.gameLevel.onKeyAction(17, 2);
                            return;
                        }
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 190) {
                            this.game.gameLevel.onKeyAction(17, 2);
                            this.timers[1] = 0;
                            this.step = 2;
                            return;
                        }
                        return;
                    case 2:
                        // Steps 2 to 6 alternate a walking pose with action 17 on fixed counts:
                        // 10, 16, 110, 10 and 16 ticks, 162 in total.
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 10) {
                            this.game.gameLevel.actors[0][0].attributes[26] = 4;
                            this.game.gameLevel.actors[0][0].attributes[1] = 3;
                            this.timers[1] = 0;
                            this.step = 3;
                            return;
                        }
                        return;
                    case 3:
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 16) {
                            this.game.gameLevel.actors[0][0].attributes[26] = 0;
                            this.game.gameLevel.onKeyAction(17, 2);
                            this.timers[1] = 0;
                            this.step = 4;
                            return;
                        }
                        return;
                    case 4:
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 110) {
                            this.game.gameLevel.onKeyAction(17, 2);
                            this.timers[1] = 0;
                            this.step = 5;
                            return;
                        }
                        return;
                    case 5:
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 10) {
                            this.game.gameLevel.actors[0][0].attributes[26] = 4;
                            this.game.gameLevel.actors[0][0].attributes[1] = 3;
                            this.timers[1] = 0;
                            this.step = 6;
                            return;
                        }
                        return;
                    case 6:
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 16) {
                            this.game.gameLevel.actors[0][0].attributes[26] = 4;
                            this.game.gameLevel.actors[0][0].attributes[1] = 3;
                            this.timers[1] = 0;
                            this.step = 10;
                            return;
                        }
                        return;
                    case 10:
                        // step is reset before the try, so the scene ends even if saving throws.
                        // Levels 26 and 27 leave with gameState 5 and clear game.opening.
                        this.timers[1] = 0;
                        this.game.gameState = 5;
                        this.game.gameLevel.actors[0][0].frozen = false;
                        this.game.opening = false;
                        this.step = 0;
                        try {
                            this.game.dialog.capGold();
                            this.game.saveProgress();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                }
                
            case 27:
                switch (this.step) {
                    default:
                        return;
                    case 0:
                        // Only 5 ticks of walking here. The next stage sends action 5 once, as
                        // soon as actor 0 is in state 3.
                        this.game.gameLevel.actors[0][0].attributes[26] = 4;
                        this.game.gameLevel.actors[0][0].attributes[1] = 3;
                        this.timers[1] = this.timers[1] + 1;
                        if (this.timers[1] >= 5) {
                            this.timers[1] = 0;
                            this.step = 1;
                            return;
                        }
                        return;
                    case 1:
                        if (this.game.gameLevel.actors[0][0].attributes[1] == 3) {
                            this.game.gameLevel.actors[0][0].attributes[26] = 0;
                            this.game.gameLevel.onKeyAction(5, 2);
                            this.step = 2;
                            return;
                        }
                        return;
                    case 2:
                        // Strictly greater: 86 is the first value of attribute 5 that sends action
                        // 0.
                        if (this.game.gameLevel.actors[0][0].attributes[5] > 85) {
                            this.game.gameLevel.onKeyAction(0, 2);
                            this.step = 3;
                            return;
                        }
                        return;
                    case 3:
                        this.timers[1] = this.timers[1] + 1;
                        // A 40-tick hold before the shared ending.
                        if (this.timers[1] >= 40) {
                            this.timers[1] = 0;
                            this.step = 10;
                            return;
                        }
                        return;
                    case 10:
                        this.timers[1] = 0;
                        this.game.gameState = 5;
                        this.game.gameLevel.actors[0][0].frozen = false;
                        this.game.opening = false;
                        this.step = 0;
                        try {
                            this.game.dialog.capGold();
                            this.game.saveProgress();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                }
        }
    }

    /**
     * Resources are created only when null, so repeated calls keep what is already loaded. If
     * loadImages throws, images stays allocated and is not loaded again, and the outer catch also
     * skips the backdrop for that call. A failed backdrop stays null and is tried again on the
     * next call.
     */
    public final void load() {
        try {
            if (this.flags == null) {
                this.flags = new int[14];
            }
        } catch (Exception e) {
            System.out.println("初始化data");
        }
        try {
            if (this.images == null) {
                this.images = new Image[1];
                this.game.loadImages(this.images, "/aim/tong.bin", 0);
            }
            if (this.backdrop == null) {
                try {
                    this.backdrop = Image.createImage("/qt/8.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            System.out.println("加载 img");
        }
        // Only slot 0 is reset; the stage counter in slot 1 keeps its value.
        this.timers[0] = 0;
    }

    /**
     * Hands control to the dialog at entry dialogIndex; this scene's step and timers are left
     * unchanged.
     */
    public final void jumpTo(final int dialogIndex) {
        // State and target are written before resetDialog() is called.
        this.game.dialog.screenState = 3;
        this.game.dialog.tutorialIndex = dialogIndex;
        this.game.dialog.resetDialog();
    }

    // Always counts in slot 1; the index argument is not used.
    public static boolean advanceTimer(final int[] timers, final int index, final int period) {
        // A period of 1 or less makes every call return true.
        timers[1]++;
        // With period = 10, the tenth call returns true and leaves the count at 0, so the next period
        // starts fresh. Stages 20, 26 and 27 count in this same slot inline.
        if (timers[1] >= period) {
            timers[1] = 0;
            return true;
        }
        return false;
    }

    public final void render(final Graphics graphics) {
        // Step 0 closes two black bars over the 176x208 screen as timers[1] grows. At timers[1] =
        // 5, the top bar covers rows 0 to 49 and the bottom bar starts at row 158.
        if (this.step == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 10 * this.timers[1]);
            graphics.fillRect(0, 208 - 10 * this.timers[1], 176, 104);
        }
        if (this.step >= 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            // Step 1 shows plain black. Steps 2 and 3 add images[0] and the first text, then
            // return. Step 4 and later show only the second text, in white (16777215 is 0xFFFFFF),
            // centred at x = 88.
            if (this.step >= 2 && this.step < 4) {
                this.game.drawImage(this.images[0], 4, 4, 0, 0, 0);
                this.game.dialog.drawText(graphics, "提米拯救了这个神秘的村庄。在夕阳的余辉下，整个村庄都洋溢着快乐的笑声。让我们等待他们的下一次冒险。", 88, 121, 130, 0, 50, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
                return;
            }
            if (this.step >= 4) {
                this.game.dialog.drawText(graphics, "游戏已通关，通关后您仍然可以继续游戏。感谢您的支持", 88, 80, 130, 0, 50, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }
    
}
