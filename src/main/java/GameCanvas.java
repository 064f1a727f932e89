/*
 * Runs the whole game on a full-screen canvas: a thread started by the constructor loops every 80
 * ms, and each pass routes keys, advances the current mode, checks scripted triggers, then
 * repaints and waits out the rest of the frame. gameState picks the mode, and run, updateState and
 * paint each switch on it; the helper objects and the key handlers change it to hand control on,
 * for example 2 to 5 to start a fade or 4 back to 2 when a scene ends. The helpers are built
 * together in the constructor and reach shared values such as level, gameState and the dialog,
 * scene and gameLevel objects through this canvas. Progress lives in a 425-short buffer that is
 * read from RMS once at construction, filled and written by saveProgress, written as it is by
 * flushSave, and copied back into the objects by restoreProgress. hideNotify and showNotify close
 * the music, block input and park play on a pause form or the 888 resume screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

// Canvas driving the game's main loop, input and rendering.
public final class GameCanvas extends FullCanvas implements Runnable {
  /**
   * Kept for dialog.handleKeys in the key loop and for the application property read by getPalNum.
   */
  private gameMidlet midlet;

  /**
   * Opened and closed inside each save or load call; between calls it only holds the last, already
   * closed handle.
   */
  private RecordStore saveStore;

  boolean dirty = false;

  int newGameFlag;

  /**
   * Slot map shared by saveProgress and restoreProgress: 0 version, 1 unlocked levels, 2-11 player
   * stats, 12-49 and 401-408 player flags, 50-87 and 409-416 bag items, 88-89 tasks, 90-104 scene
   * flags and current scene, 105 on task states, 176-215 and 275-284 used-item lists, 216-241 and
   * 291-298 actors 25 and 26 and shop data, 242-263 cards, 264-274 scene step and counters,
   * 285-290 pet skills, 299 message index, 300-399 opened chests, 400 play time.
   */
  short[] saveData = new short[425]; // persistent save buffer

  /**
   * Mode selector read by run, updateState and paint: 2 runs the level with movement keys, 3 hands
   * keys to dialog screens, 4 runs scripted scenes, 5 runs the bar fade, 7 the demo scenes, 8 the
   * ending sequence and 888 the resume screen.
   */
  int gameState;

  int transitionStep = 0;

  /**
   * Index into per-level tables such as music.levelTracks and dialog.levelNames, and the value
   * most trigger and scene checks compare against.
   */
  int level = 0;

  /**
   * Target of the next zone change; updateFade copies it into level once the bars have closed,
   * with 26 and 27 substituted for some targets when leaving level 0.
   */
  int nextLevel;

  /**
   * Half-height of the open gap between the two fade bars drawn in paint, 0 when fully closed and
   * 108 when fully open.
   */
  private int fadeOffset;

  /**
   * Taken from slot 0 of the loaded buffer at construction, so it stays 0 when no save record
   * exists; saveProgress sets it to 1.
   */
  short saveVersion;

  /**
   * Direction of the next fade: true opens the bars onto a newly set up level, false closes them
   * before a change.
   */
  boolean opening;

  boolean active;

  boolean firstRun;

  Font font;

  TriggerTable triggers;

  GameLevel gameLevel;

  DialogScreen dialog;

  Hero hero;

  PlayerMotion motion;

  ChapterScene scene;

  MapObjects mapObjects;

  Graphics graphics;

  private DirectGraphics directGraphics;

  MidiPlayer music;

  /**
   * frameStart and frameEnd bracket one loop pass so run can sleep for the remainder of the 80 ms
   * frame.
   */
  private long frameStart;

  private long frameEnd;

  PlayerData playerData;

  /**
   * The main loop in run keeps going while this is true.
   */
  private boolean running = true;

  /**
   * imageSize and imageIndex are working state for loadImages and are reset to 0 after every load,
   * successful or not.
   */
  private int imageSize;

  private int imageIndex;

  /**
   * 1 from hideNotify until showNotify, or until key 5 resumes from state 888.
   */
  private int suspended = 0;

  /**
   * savedState and savedDialogState hold the modes hideNotify interrupted, so key 5 on the 888
   * screen can put both back.
   */
  private int savedState;

  private int savedDialogState;

  public GameCanvas(gameMidlet midlet) {
    this.midlet = midlet;
    // Starts in mode 3, so the first frames are handled by the dialog screens rather than the
    // level.
    this.gameState = 3;
    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.motion = new PlayerMotion();
    this.triggers = new TriggerTable();
    // The order matters: motion is passed into dialog and gameLevel, and hero into gameLevel, so
    // they must exist before those are built.
    this.dialog = new DialogScreen(this, this.motion);
    this.hero = new Hero(this);
    this.gameLevel = new GameLevel(this, this.motion, this.hero);
    this.scene = new ChapterScene(this);
    this.mapObjects = new MapObjects(this);
    this.music = new MidiPlayer();
    this.playerData = new PlayerData();
    // The buffer must be filled before saveVersion is read from slot 0 on the next line.
    loadProgress();
    this.saveVersion = this.saveData[0];
    // Started last so that the loop never sees a field the constructor has not yet set.
    new Thread(this).start();
  }

  // Per-frame update of the current game state
  private void updateState() {
    // Called once per frame from run, after the key handling for the same mode, so a key that
    // changes gameState also changes which branch runs here in that frame.
    switch (this.gameState) {
      case 2:
        // While the timed message box is up, mode 2 skips all updates and falls through to the
        // break below, freezing the level.
        if (!this.dialog.inputLocked) {
          System.currentTimeMillis();
          this.gameLevel.updateFrame();
          System.currentTimeMillis();
          this.mapObjects.update(this.gameLevel, this.dialog, this.hero);
          System.currentTimeMillis();
          // The camera follows the player actor, actors[0][0], after the level and map objects
          // have moved for this frame.
          this.motion.updatePosition(this.gameLevel.actors[0][0], 12, this.motion.verticalStep, this.hero);
          // Only dialog state 0 runs the per-frame HUD bookkeeping below; other dialog states
          // during play skip it.
          switch (dialog.screenState) {
            case 0:
              if (!dirty)
                dirty = true;
              // levelTimer counts down once per frame. At 0 the level is marked started; at 25, on
              // a level above 0 that is a multiple of 5 and with player attribute 41 below 10, the
              // charge page opens with cursor 1. Example: level 10 qualifies, level 7 does not.
              if (dialog.levelTimer > 0) {
                dialog.levelTimer--;
                if (dialog.levelTimer == 0 && !dialog.levelStarted) {
                  dialog.levelStarted = true;
                } else if (dialog.levelTimer == 25 &&
                  level > 0 && level % 5 == 0 &&
                  gameLevel.actors[0][0].attributes[41] < 10) {
                  gameState = 3;
                  dialog.returnScreen = 100;
                  dialog.currentPage.selection = 0;
                  dialog.currentPage = dialog.chargePage;
                  dialog.chargeCursor = 1;
                  dialog.screenState = 4;
                  dialog.confirming = true;
                  dialog.subState = 1;
                } 
              } 
              if (dialog.saveNoticeTimer > 0)
                dialog.saveNoticeTimer--; 
              // Once battleCount reaches 10 with itemLimit at 0 or less, it is recounted from the
              // bag: each slot that is not -1, is below 37 and is not 9 counts once. Example: a
              // bag holding 4, 9, 40 and -1 gives 1.
              if (dialog.battleCount >= 10 && dialog.itemLimit <= 0) {
                dialog.battleCount = 0;
                for (int i = 0; i < dialog.bagItems.length; i++) {
                  if (dialog.bagItems[i] != -1 && dialog.bagItems[i] < 37 && dialog.bagItems[i] != 9)
                    dialog.battleCount++;
                } 
              } 
              if (dialog.fullTimer > 0)
                dialog.fullTimer--; 
              if (dialog.unlockTimer > 0)
                dialog.unlockTimer--; 
              if (playerData.noticeTimers[0] > 0)
                playerData.noticeTimers[0]--; 
              if (playerData.noticeTimers[1] > 0)
                playerData.noticeTimers[1]--; 
              // blinkTimer goes 1, then 2 which passes the test and resets it, so blinkFrame flips
              // between 0 and 1 every second frame.
              dialog.blinkTimer++;
              if (dialog.blinkTimer > 1) {
                dialog.blinkFrame++;
                dialog.blinkTimer = 0;
                dialog.blinkFrame %= 2;
              } 
              // With player attribute 3 between 1 and 20, attribute 32 at 15 and attribute 44
              // below 5, the charge page opens with cursor 2; switching gameState to 3 means this
              // test does not repeat until play resumes.
              if (gameLevel.actors[0][0].attributes[3] <= 20 && gameLevel.actors[0][0].attributes[3] > 0 &&
                gameLevel.actors[0][0].attributes[32] == 15 && gameLevel.actors[0][0].attributes[44] < 5) {
                gameState = 3;
                dialog.returnScreen = 100;
                dialog.currentPage.selection = 0;
                dialog.currentPage = dialog.chargePage;
                dialog.chargeCursor = 2;
                dialog.screenState = 4;
                dialog.confirming = true;
                dialog.subState = 1;
              } 
              // A pointerTimer of 10 means idle and is not counted down; the branches below set it
              // to 4 when a pointer becomes active, and it then counts 4, 3, 2, 1, 0 and stays at
              // 0.
              if (dialog.pointerTimer < 10 && dialog.pointerTimer > 0)
                dialog.pointerTimer--; 
              // The first matching case picks the pointer target and mode; when none matches, the
              // final else resets to target 5, mode 5 and an idle timer of 10.
              if (level == 9 || level == 24) {
                dialog.pointerTarget = 0;
                dialog.pointerMode = 1;
                if (dialog.pointerTimer == 10)
                  dialog.pointerTimer = 4; 
              } else if ((level == 5 && gameLevel.actors[21][0].attributes[1] == 14) || (
                level == 10 && gameLevel.actors[22][0].attributes[1] == 14) || (
                level == 15 && gameLevel.actors[23][0].attributes[1] == 14) || (
                level == 20 && gameLevel.actors[20][0].attributes[1] == 14) || (
                level == 25 && gameLevel.actors[24][0].attributes[1] == 14)) {
                dialog.pointerTarget = 0;
                dialog.pointerMode = 1;
                if (dialog.pointerTimer == 10)
                  dialog.pointerTimer = 4; 
                if (level == 20)
                  dialog.pointerMode = 0; 
              } else if (scene.flags[1] == 3 && scene.flags[2] == 0 && gameLevel.actors[80] != null) {
                dialog.pointerTarget = 1;
                dialog.pointerMode = 1;
                if (dialog.pointerTimer == 10)
                  dialog.pointerTimer = 4; 
                // Mode 2 while the target is on screen, 0 once the player's x is past it,
                // otherwise 1.
                if (gameLevel.actors[80][0].onScreen)
                  dialog.pointerMode = 2; 
                if (!gameLevel.actors[80][0].onScreen && gameLevel.actors[0][0].attributes[8] > gameLevel.actors[80][0].attributes[8])
                  dialog.pointerMode = 0; 
              } else if (scene.flags[2] == 3 && scene.flags[3] == 0 && gameLevel.actors[79] != null) {
                dialog.pointerTarget = 2;
                dialog.pointerMode = 1;
                if (dialog.pointerTimer == 10)
                  dialog.pointerTimer = 4; 
                if (gameLevel.actors[79][0].onScreen)
                  dialog.pointerMode = 2; 
                if (!gameLevel.actors[79][0].onScreen && gameLevel.actors[0][0].attributes[8] > gameLevel.actors[79][0].attributes[8])
                  dialog.pointerMode = 0; 
              } else if (scene.flags[7] == 3 && scene.flags[8] == 0 && gameLevel.actors[80] != null) {
                dialog.pointerTarget = 1;
                dialog.pointerMode = 1;
                if (dialog.pointerTimer == 10)
                  dialog.pointerTimer = 4; 
                if (gameLevel.actors[80][0].onScreen)
                  dialog.pointerMode = 2; 
                if (!gameLevel.actors[80][0].onScreen && gameLevel.actors[0][0].attributes[8] > gameLevel.actors[80][0].attributes[8])
                  dialog.pointerMode = 0; 
              } else if (dialog.activeTask != -1 && playerData.tasks[dialog.activeTask].state == 1 && dialog.dataTables[2][dialog.activeTask][0] > 200 && dialog.dataTables[2][dialog.activeTask][0] < 300) {
                if (dialog.pointerTimer == 10)
                  dialog.pointerTimer = 4; 
                dialog.pointerMode = 2;
                // Only codes 275, 278 and 279 pick a target; any other code in 201-299 keeps the
                // target left from an earlier frame while still forcing mode 2.
                switch (dialog.dataTables[2][dialog.activeTask][0]) {
                  case 275:
                    dialog.pointerTarget = 4;
                    break;
                  case 278:
                    dialog.pointerTarget = 3;
                    break;
                  case 279:
                    dialog.pointerTarget = 2;
                    break;
                } 
              } else {
                dialog.pointerTarget = 5;
                dialog.pointerMode = 5;
                dialog.pointerTimer = 10;
              } 
              // The task notice shortens by one each frame and is cut to 0 at once if the active
              // task changes while it shows.
              if (dialog.taskNoticeTimer > 0) {
                dialog.taskNoticeTimer--;
                if (dialog.noticedTask != dialog.activeTask)
                  dialog.taskNoticeTimer = 0; 
              } 
              if (dialog.activeTask != -1) {
                dialog.canCompleteTask(dialog.activeTask);
                // noticedTask remembers which task already showed the completed notice, so a task
                // in state 2 triggers the 50-frame notice only once.
                if (playerData.tasks[dialog.activeTask].state == 2 && dialog.noticedTask != dialog.activeTask) {
                  dialog.dialogText = "任务已完成";
                  dialog.taskNoticeTimer = 50;
                  dialog.noticedTask = dialog.activeTask;
                } 
              } 
              // One slot is refreshed per 20 points of player attribute 7; for example 100 gives
              // slots 0 to 4, and 39 gives slot 0 only.
              for (int i = 0; i < gameLevel.actors[0][0].attributes[7] / 20; i++)
                dialog.updateSlotTint(gameLevel, i);
              break;
          } 
          // saveNoticeCount rises from 0 and the notice clears on the pass where it reaches 101,
          // so it lasts about 101 frames; the warning below lasts 51 frames in the same way.
          if (dialog.saveNotice) {
            dialog.saveNoticeCount++;
            if (dialog.saveNoticeCount > 100) {
              dialog.saveNoticeCount = 0;
              dialog.saveNotice = false;
            } 
          } 
          // Runs every frame of play, so gold is held within the dialog's limit even between
          // saves.
          dialog.capGold();
          if (dialog.warning) {
            dialog.warningTimer++;
            if (dialog.warningTimer > 50) {
              dialog.warningTimer = 0;
              dialog.warning = false;
            } 
            dialog.tickAnimation(2);
          } 
          // Screen shake: offsets the view along one axis for 12 frames
          int axis = 0;
          if (motion.enabled) {
            if (motion.bounceOffsets[motion.history[1]] >= 0) {
              if (axis != 0) {
                motion.cameraX += motion.bounceOffsets[motion.history[1]];
              } else {
                motion.cameraY += motion.bounceOffsets[motion.history[1]];
              } 
            } else if (axis != 0) {
              motion.cameraX += motion.bounceOffsets[motion.history[1]];
            } else {
              motion.cameraY += motion.bounceOffsets[motion.history[1]];
            } 
            // history[1] steps through 0-11 as the index into bounceOffsets, which therefore needs
            // at least 12 entries. After the 12th frame it resets and the motion ends.
            motion.history[1]++;
            boolean finished;
            if (motion.history[1] >= 12) {
              motion.history[1] = 0;
              finished = true;
            } else {
              finished = false;
            } 
            if (finished)
              motion.enabled = false; 
          } 
          System.currentTimeMillis();
          return;
        } 
        // Reached only when input is locked by the message box.
        break;
      case 3:
        // Dialog screens update themselves; the level and map objects do not move in mode 3.
        this.dialog.update(this.gameLevel);
        return;
      case 4:
        updateScene();
        return;
      case 5:
        // updateFade moves the fade bars and, once they finish, changes gameState itself.
        updateFade();
        return;
      case 7:
        // Demo scenes move the world like play but without the HUD timers, then let the scene
        // script act on the result.
        this.mapObjects.update(this.gameLevel, this.dialog, this.hero);
        this.gameLevel.updateFrame();
        this.motion.updatePosition(this.gameLevel.actors[0][0], 12, this.motion.verticalStep, this.hero);
        this.scene.update();
        return;
      case 8: {
        // Steps 0-4 each wait on timers[1] before moving on. Step 5 stays until key 0 is pressed
        // in run.
        switch (scene.step) {
          case 0:
            // Step durations come from the limit passed for timers[1]: 10, 3, 20, 20 and 5 for
            // steps 0 to 4.
            if (ChapterScene.advanceTimer(scene.timers, 1, 10)) {
              scene.step = 1;
              return;
            } 
            break;
          case 1:
            if (ChapterScene.advanceTimer(scene.timers, 1, 3)) {
              scene.step = 2;
              return;
            } 
            break;
          case 2:
            if (ChapterScene.advanceTimer(scene.timers, 1, 20)) {
              scene.step = 3;
              return;
            } 
            break;
          case 3:
            if (ChapterScene.advanceTimer(scene.timers, 1, 20)) {
              scene.step = 4;
              return;
            } 
            break;
          case 4:
            if (ChapterScene.advanceTimer(scene.timers, 1, 5))
              scene.step = 5; 
            break;
        } 
        break;
      }
    } 
  }

  // Screen fade transition between zones
  private void updateFade() {
    // With opening false, the offset drops by 20 per frame and the bars drawn in paint grow until
    // they meet at y 104. With opening true, it rises by 20 and the bars shrink off screen.
    // Example: from 108 the offset goes 88, 68, 48, 28, 8, then -12 is clamped to 0, six frames in
    // all.
    if (!this.opening) {
      // Closing: once the offset drops below 0 it is clamped to 0 and the outcome is chosen by
      // dialog.deathState and scene.lastStep.
      this.fadeOffset -= 20;
      if (this.fadeOffset >= 0)
        return; 
      this.fadeOffset = 0;
      // Result 0 is a normal zone change: with no pending ending step, level takes nextLevel and
      // the dialog's state 13 runs next; with one, the ending sequence in mode 8 starts instead
      // and lastStep is cleared.
      if (this.dialog.deathState == 0) {
        if (this.scene.lastStep == -1) {
          // Leaving level 0 towards 14 or 19 loads level 26 instead, and towards 11 or 12 loads
          // level 27; any other target is used as it is.
          if (this.level == 0 && (this.nextLevel == 14 || this.nextLevel == 19)) {
            this.level = 26;
          } else if (this.level == 0 && (this.nextLevel == 11 || this.nextLevel == 12)) {
            this.level = 27;
          } else {
            this.level = this.nextLevel;
          } 
          this.gameState = 3;
          this.dialog.screenState = 13;
        } else {
          this.gameState = 8;
          this.scene.lastStep = -1;
        } 
        return;
      } 
      // Result 2 sends play back to level 0 with nextLevel also reset, then to dialog state 13
      // like the other outcomes.
      if (this.dialog.deathState == 2) {
        this.level = 0;
        this.nextLevel = 0;
        this.gameState = 3;
        this.dialog.screenState = 13;
      } else {
        // Any other result returns before deathState is cleared. The offset stays at 0, so this
        // check repeats every frame until the result changes.
        if (this.dialog.deathState != 3)
          return; 
        this.gameState = 3;
        this.dialog.screenState = 13;
      } 
    } else {
      // Opening: from 0 the offset runs 20, 40, 60, 80, 100, then 120 passes 114 and is set to
      // 108, so the bars take six frames to clear.
      this.fadeOffset += 20;
      if (this.fadeOffset < 114)
        return; 
      this.fadeOffset = 108;
      if (this.scene.lastStep == -1) {
        // Levels 15, 20, 26 and 27 start in demo mode 7; the rest go to mode 3 with dialog state
        // 25, which shows the level name taken from levelNames[level].
        if (this.level == 15 || this.level == 20 || this.level == 26 || this.level == 27) {
          this.gameState = 7;
        } else {
          this.gameState = 3;
        } 
        this.dialog.screenState = 25;
        this.dialog.currentPage = this.dialog.hudPage;
        this.dialog.noticeTexts = this.dialog.levelNames;
        this.dialog.noticeIndex = this.level;
        this.dialog.saveNotice = true;
      } else {
        this.gameState = 8;
        this.scene.lastStep = -1;
      } 
    } 
    // Reached when opening finishes or when closing ends with result 2 or 3; the result 0 path
    // returns earlier.
    this.dialog.deathState = 0;
  }

  // Forwards key presses to the key state table
  public final void keyPressed(int keyCode) {
    // The flag passed to KeyInput is false during play or dialog state 5 and true on every other
    // screen; keyReleased below uses the same rule.
    if (this.gameState != 2 && 
      this.dialog.screenState != 5) {
      KeyInput.pressKey(keyCode, true);
    } else {
      KeyInput.pressKey(keyCode, false);
    } 
  }

  public final void keyReleased(int keyCode) {
    if (this.gameState != 2 && 
      this.dialog.screenState != 5) {
      KeyInput.releaseKey(keyCode, true);
    } else {
      KeyInput.releaseKey(keyCode, false);
    } 
  }

  // Main game loop thread
  public final void run() {
    // One pass per frame: music, input latch, key handling by mode, updateState, triggers, paint,
    // then sleep to fill 80 ms.
    while (this.running) {
      try {
        this.frameStart = System.currentTimeMillis();
        // Music plays only in states 2, 4 and 7 or in dialog state 5; elsewhere it is closed every
        // frame. It starts only at volume 2 and while not suspended. The file is chosen by
        // levelTracks[level], or is 0.mid in dialog state 5.
        if (this.gameState != 2 && 
          this.gameState != 7 && 
          this.gameState != 4 && 
          this.dialog.screenState != 5) {
          this.music.close();
        } else if (this.dialog.volume == 2 && 
          this.suspended == 0) {
          this.music.enabled = true;
          // A player is created only when none exists, so once loaded a track keeps playing across
          // frames until close is called in another mode.
          if (this.music.player == null) {
            if (this.dialog.screenState != 5) {
              if (null == music.player) {
                music.loadMidi("/Music/" + music.levelTracks[level] + ".mid", -1);
                // The volume control comes from the standard media player interface and is kept so
                // MidiPlayer can set the level.
                music.volumeControl = (VolumeControl)music.player.getControl("VolumeControl");
              } 
              this.music.volumeLevel = this.dialog.volume;
              this.music.play();
            } else {
              if (null == this.music.player) {
                this.music.loadMidi("/Music/0.mid", -1);
                this.music.volumeControl = (VolumeControl)this.music.player.getControl("VolumeControl");
              } 
              this.music.volumeLevel = this.dialog.volume;
              this.music.play();
            } 
          } 
        } 
        // hideNotify clears KeyInput.enabled, so while the canvas is hidden the inputs are cleared
        // each frame instead of latched and no key acts.
        if (KeyInput.enabled) {
          KeyInput.latchInputs();
        } else {
          KeyInput.clearInputs();
        } 
        switch (this.gameState) {
          case 2:
            if (!this.dialog.inputLocked) {
              // Mask 1 (key 0) opens the quest page, showing the active task's mission name in
              // label81, which is blanked first when there is none.
              if (KeyInput.wasPressed(1)) {
                gameLevel.game.gameState = 3;
                gameLevel.game.dialog.screenState = 1;
                gameLevel.game.dialog.openedFromGame = 1;
                // Each menu page is built by createScreen from its menuUiNames entry on first use
                // and then reused, here and in the branches below.
                if (gameLevel.game.dialog.questPage == null)
                  gameLevel.game.dialog.questPage = gameLevel.game.dialog.createScreen(gameLevel.game.dialog.menuUiNames[6]); 
                gameLevel.game.dialog.currentPage = gameLevel.game.dialog.questPage;
                DialogScreen.setNodeValue(gameLevel.game.dialog.currentPage, "label81", "", 0);
                if (gameLevel.game.dialog.activeTask != -1)
                  DialogScreen.setNodeValue(gameLevel.game.dialog.currentPage, "label81", gameLevel.game.dialog.missionNames[gameLevel.game.dialog.activeTask], 0);
                gameLevel.game.dialog.currentPage.selection = 0;
                gameLevel.game.dialog.currentPage.layout();
              } else if (KeyInput.wasPressed(2048)) {
                gameLevel.game.gameState = 3;
                gameLevel.game.dialog.screenState = 7;
                gameLevel.game.dialog.openedFromGame = 1;
                if (gameLevel.game.dialog.shopPage == null)
                  gameLevel.game.dialog.shopPage = gameLevel.game.dialog.createScreen(gameLevel.game.dialog.menuUiNames[12]); 
                gameLevel.game.dialog.currentPage = gameLevel.game.dialog.shopPage;
                gameLevel.game.dialog.currentPage.selection = 0;
              } else if (KeyInput.wasPressed(1024)) {
                gameLevel.game.gameState = 3;
                gameLevel.game.dialog.screenState = 2;
                gameLevel.game.dialog.subState = 0;
                gameLevel.game.dialog.bagCursor = 0;
                gameLevel.game.dialog.bagRow = 0;
                gameLevel.game.dialog.openedFromGame = 1;
                if (gameLevel.game.dialog.bagPage == null)
                  gameLevel.game.dialog.bagPage = gameLevel.game.dialog.createScreen(gameLevel.game.dialog.menuUiNames[2]); 
                gameLevel.game.dialog.currentPage = gameLevel.game.dialog.bagPage;
                gameLevel.game.dialog.currentPage.selection = 0;
              } else if (KeyInput.wasPressed(4100)) {
                if (gameLevel.riding) {
                  if (gameLevel.actors[0][0].attributes[1] == 14) {
                    gameLevel.actors[11][0].attributes[26] = 0;
                    gameLevel.actors[11][0].attributes[27] = 0;
                  } else if (gameLevel.game.motion.mode != 1 || gameLevel.game.motion.cameraX + gameLevel.game.motion.width < gameLevel.hero.columns << 4) {
                    gameLevel.onKeyAction(112, 2);
                  } 
                } else {
                  gameLevel.onKeyAction(2, 2);
                } 
              } else if (KeyInput.wasPressed(16400)) {
                if (gameLevel.riding) {
                  if (gameLevel.actors[0][0].attributes[1] == 14) {
                    gameLevel.actors[11][0].attributes[26] = 0;
                    gameLevel.actors[11][0].attributes[27] = 0;
                  } else if (gameLevel.game.motion.mode != 1 || gameLevel.game.motion.cameraX + gameLevel.game.motion.width < gameLevel.hero.columns << 4) {
                    gameLevel.onKeyAction(114, 0);
                  } 
                } else if (gameLevel.doubleTapWindow > 0 && gameLevel.doubleTapWindow < 6 && 
                  !gameLevel.actors[0][0].inAction && gameLevel.actors[0][0].attributes[43] > 0) {
                  // actionLock 7 keeps the held-key check below from replacing the double-tap
                  // action with action 4 in the same or following frames.
                  gameLevel.actionLock = 7;
                  gameLevel.onKeyAction(7, 0);
                } else {
                  gameLevel.actionLock = 4;
                  gameLevel.doubleTapWindow = 5;
                  gameLevel.onKeyAction(4, 0);
                } 
              } else if (KeyInput.wasPressed(32832)) {
                if (gameLevel.riding) {
                  if (gameLevel.actors[0][0].attributes[1] == 14) {
                    gameLevel.actors[11][0].attributes[26] = 0;
                    gameLevel.actors[11][0].attributes[27] = 0;
                  } else if (gameLevel.game.motion.mode != 1 || gameLevel.game.motion.cameraX + gameLevel.game.motion.width < gameLevel.hero.columns << 4) {
                    gameLevel.onKeyAction(116, 1);
                  } 
                } else if (gameLevel.doubleTapWindow > -6 && gameLevel.doubleTapWindow < 0 && 
                  !gameLevel.actors[0][0].inAction && gameLevel.actors[0][0].attributes[43] > 0) {
                  gameLevel.actionLock = 9;
                  gameLevel.onKeyAction(9, 1);
                } else {
                  gameLevel.actionLock = 6;
                  gameLevel.doubleTapWindow = -5;
                  gameLevel.onKeyAction(6, 1);
                } 
              } 
              // Holding the key repeats the move every frame; on foot it is skipped while the
              // matching double-tap lock is set.
              if (KeyInput.isHeld(16400)) {
                if (gameLevel.riding) {
                  if (gameLevel.actors[0][0].attributes[1] == 14) {
                    gameLevel.actors[11][0].attributes[26] = 0;
                    gameLevel.actors[11][0].attributes[27] = 0;
                  } else if (gameLevel.game.motion.mode != 1 || gameLevel.game.motion.cameraX + gameLevel.game.motion.width < gameLevel.hero.columns << 4) {
                    gameLevel.onKeyAction(114, 0);
                  } 
                } else if (gameLevel.actionLock != 7) {
                  gameLevel.onKeyAction(4, 0);
                } 
              } 
              if (KeyInput.isHeld(32832)) {
                if (gameLevel.riding) {
                  if (gameLevel.actors[0][0].attributes[1] == 14) {
                    gameLevel.actors[11][0].attributes[26] = 0;
                    gameLevel.actors[11][0].attributes[27] = 0;
                  } else if (gameLevel.game.motion.mode != 1 || gameLevel.game.motion.cameraX + gameLevel.game.motion.width < gameLevel.hero.columns << 4) {
                    gameLevel.onKeyAction(116, 1);
                  } 
                } else if (gameLevel.actionLock != 9) {
                  gameLevel.onKeyAction(6, 1);
                } 
              } 
              // Masks 2 and 8 send actions 1 and 3 on foot, or 111 and 113 when riding under the
              // same edge rule.
              if (KeyInput.wasPressed(2)) {
                if (gameLevel.riding) {
                  if (gameLevel.actors[0][0].attributes[1] == 14) {
                    gameLevel.actors[11][0].attributes[26] = 0;
                    gameLevel.actors[11][0].attributes[27] = 0;
                  } else if (gameLevel.game.motion.mode != 1 || gameLevel.game.motion.cameraX + gameLevel.game.motion.width < gameLevel.hero.columns << 4) {
                    gameLevel.onKeyAction(111, 0);
                  } 
                } else {
                  gameLevel.onKeyAction(1, 0);
                } 
              } else if (KeyInput.wasPressed(8)) {
                if (gameLevel.riding) {
                  if (gameLevel.actors[0][0].attributes[1] == 14) {
                    gameLevel.actors[11][0].attributes[26] = 0;
                    gameLevel.actors[11][0].attributes[27] = 0;
                  } else if (gameLevel.game.motion.mode != 1 || gameLevel.game.motion.cameraX + gameLevel.game.motion.width < gameLevel.hero.columns << 4) {
                    gameLevel.onKeyAction(113, 1);
                  } 
                } else {
                  gameLevel.onKeyAction(3, 1);
                } 
              } else if (KeyInput.wasPressed(262176) && !gameLevel.nearInteraction) {
                // With actor 69 in attribute 1 state 7 or 1, the level ends: nextLevel 0, a
                // closing fade, task and unlock bookkeeping, then a save.
                if (gameLevel.actors[69] != null && (gameLevel.actors[69][0].attributes[1] == 7 || gameLevel.actors[69][0].attributes[1] == 1)) {
                  gameLevel.game.nextLevel = 0;
                  gameLevel.game.gameState = 5;
                  // Marks taskCounters[2] when the current task's target code is 300 plus this level.
                  if (gameLevel.game.dialog.activeTask != -1 && gameLevel.game.playerData.taskCounters[2] == 0 && gameLevel.game.dialog.dataTables[2][gameLevel.game.dialog.activeTask][0] >= 300 && gameLevel.game.dialog.dataTables[2][gameLevel.game.dialog.activeTask][0] < 400 && gameLevel.game.dialog.dataTables[2][gameLevel.game.dialog.activeTask][0] - 300 == gameLevel.game.level)
                    gameLevel.game.playerData.taskCounters[2] = 1; 
                  // Levels above 1 that are not multiples of 5 unlock the next level, if it is not
                  // yet unlocked. Example: finishing 7 unlocks 8. When the next level is a
                  // multiple of 5, as in 9 to 10, it unlocks only through a taskUnlocks row that
                  // matches both the current task and the current unlock count.
                  if (gameLevel.game.level > 1 && gameLevel.game.level % 5 != 0 && gameLevel.game.dialog.unlockedLevels <= gameLevel.game.level) {
                    if ((gameLevel.game.level + 1) % 5 != 0) {
                      gameLevel.game.dialog.unlockedLevels = gameLevel.game.level + 1;
                      gameLevel.game.dialog.unlockTimer = 25;
                    } else if (gameLevel.game.dialog.activeTask != -1) {
                      for (int i = 0; i < gameLevel.game.dialog.taskUnlocks.length; i++) {
                        if (gameLevel.game.dialog.activeTask == gameLevel.game.dialog.taskUnlocks[i][0] && gameLevel.game.dialog.unlockedLevels == gameLevel.game.dialog.taskUnlocks[i][1]) {
                          gameLevel.game.dialog.unlockedLevels = gameLevel.game.dialog.taskUnlocks[i][1] + 1;
                          gameLevel.game.dialog.unlockTimer = 25;
                        } 
                      } 
                    } 
                  } 
                  // A failed save is only printed, so the fade still runs and play continues
                  // without the record written.
                  try {
                    gameLevel.game.dialog.capGold();
                    gameLevel.game.saveProgress();
                  } catch (Exception exception) {
                    exception.printStackTrace();
                  } 
                  gameLevel.game.opening = false;
                } else if (gameLevel.actors[66] != null && gameLevel.promptFlag == 1) {
                  if (gameLevel.actors[25][0].cache[0] != 1) {
                    gameLevel.game.gameState = 3;
                    gameLevel.game.dialog.screenState = 14;
                    gameLevel.game.dialog.subState = 15;
                    gameLevel.game.dialog.chargeCursor = 8;
                    gameLevel.game.dialog.message = "开启宝箱需要购买开锁技能 。";
                  } 
                } else if (gameLevel.actors[0][0].attributes[33] == 0) {
                  if (gameLevel.game.motion.mode != 1 || gameLevel.game.motion.cameraX + gameLevel.game.motion.width < gameLevel.hero.columns << 4) {
                    gameLevel.onKeyAction(5, 2);
                  } 
                } else if (gameLevel.actors[0][0].attributes[33] == 1) {
                  // Player attribute 33 selects what the key does: 0 sends action 5 under the map
                  // edge rule, 1 sets drawCount to 8, and other values do nothing.
                  gameLevel.drawCount = 8;
                } 
              } else if (KeyInput.wasPressed(128) && gameLevel.padding == 0) {
                if (gameLevel.riding) {
                  if (gameLevel.actors[0][0].attributes[1] == 14) {
                    gameLevel.actors[11][0].attributes[26] = 0;
                    gameLevel.actors[11][0].attributes[27] = 0;
                  } else if (gameLevel.game.motion.mode != 1 || gameLevel.game.motion.cameraX + gameLevel.game.motion.width < gameLevel.hero.columns << 4) {
                    gameLevel.onKeyAction(117, 0);
                  } 
                } else {
                  gameLevel.onKeyAction(17, 2);
                } 
              } else if (KeyInput.isHeld(8448)) {
                if (gameLevel.riding) {
                  if (gameLevel.actors[0][0].attributes[1] == 14) {
                    gameLevel.actors[11][0].attributes[26] = 0;
                    gameLevel.actors[11][0].attributes[27] = 0;
                  } else if (gameLevel.game.motion.mode != 1 || gameLevel.game.motion.cameraX + gameLevel.game.motion.width < gameLevel.hero.columns << 4) {
                    gameLevel.onKeyAction(118, 2);
                  } 
                } else {
                  gameLevel.onKeyAction(8, 2);
                  gameLevel.camera.holdTime = 12;
                } 
              } else if (KeyInput.wasPressed(512)) {
                if (gameLevel.riding) {
                  if (gameLevel.actors[0][0].attributes[1] == 14) {
                    gameLevel.actors[11][0].attributes[26] = 0;
                    gameLevel.actors[11][0].attributes[27] = 0;
                  } else if (gameLevel.game.motion.mode != 1 || gameLevel.game.motion.cameraX + gameLevel.game.motion.width < gameLevel.hero.columns << 4) {
                    gameLevel.onKeyAction(119, 1);
                  } 
                } else if (gameLevel.actors[0][0].attributes[2] == 0 && 
                  !gameLevel.actors[0][0].inAction && gameLevel.actors[0][0].attributes[43] > 0) {
                  gameLevel.onKeyAction(7, 2);
                } else if (gameLevel.actors[0][0].attributes[2] == 1 && 
                  !gameLevel.actors[0][0].inAction && gameLevel.actors[0][0].attributes[43] > 0) {
                  gameLevel.onKeyAction(9, 2);
                } 
              } else if (KeyInput.wasPressed(131072) && gameLevel.actors[0][0].attributes[1] != 14) {
                gameLevel.game.gameState = 3;
                gameLevel.game.dialog.screenState = 6;
                if (gameLevel.game.dialog.pauseMenuPage == null)
                  gameLevel.game.dialog.pauseMenuPage = gameLevel.game.dialog.createScreen(gameLevel.game.dialog.menuUiNames[9]); 
                gameLevel.game.dialog.currentPage = gameLevel.game.dialog.pauseMenuPage;
                gameLevel.game.dialog.currentPage.selection = 0;
              } else if (KeyInput.wasPressed(65536) && 
                gameLevel.actors[0][0].attributes[1] != 14) {
                gameLevel.game.gameState = 3;
                gameLevel.game.dialog.screenState = 11;
                if (gameLevel.game.dialog.pauseForm == null)
                  gameLevel.game.dialog.pauseForm = gameLevel.game.dialog.createScreen(gameLevel.game.dialog.menuUiNames[4]); 
                gameLevel.game.dialog.currentPage = gameLevel.game.dialog.pauseForm;
              } 
              // With player attribute 1 at 22, holding 4100 repeats action 2 each frame on foot.
              if (KeyInput.isHeld(4100) && !gameLevel.riding && gameLevel.actors[0][0].attributes[1] == 22)
                gameLevel.onKeyAction(2, 2); 
              // Releasing 4100 sends action 0 when riding, when not in an action, when both side
              // keys are also released, or in attribute 1 state 22.
              if (KeyInput.wasReleased(4100) && (gameLevel.riding || !gameLevel.actors[0][0].inAction || (
                KeyInput.wasReleased(32832) && KeyInput.wasReleased(16400)) || gameLevel.actors[0][0].attributes[1] == 22))
                gameLevel.onKeyAction(0, 2); 
              // Releasing any of these masks sends action 0; releasing 8448 outside an action also
              // sets camera.released.
              if (KeyInput.wasReleased(32832) || KeyInput.wasReleased(16400) || KeyInput.wasReleased(8448) || KeyInput.wasReleased(2) || KeyInput.wasReleased(8) || KeyInput.wasReleased(512) || KeyInput.wasReleased(128) || KeyInput.wasReleased(262176)) {
                gameLevel.onKeyAction(0, 2);
                if (KeyInput.wasReleased(8448) && !gameLevel.actors[0][0].inAction)
                  gameLevel.camera.released = true; 
              } 
              // Cleared after the key pass, so it blocks the 262176 branch only if other code sets
              // it again before the next frame's keys.
              gameLevel.nearInteraction = false;
            } 
            break;
          case 3:
            // Dialog screens read keys only while no message box is locking input.
            if (!this.dialog.inputLocked)
              this.dialog.handleKeys(this.midlet); 
            break;
          case 4: {
            // Key 0 can skip only scene 0's opening text, and not on levels 9, 10, 24 or 25.
            if (this.level != 9 && this.level != 10 && this.level != 24 && this.level != 25) {
              // The skip needs scene 0 in flag state 1 with timers[0] at 0; it marks the scene
              // finished and starts an opening fade onto the HUD page.
              if (scene.current == 0 && scene.flags[scene.current] == 1 && scene.timers[0] == 0) {
                if (KeyInput.wasPressed(1)) {
                  scene.timers[0] = 1;
                  scene.game.gameState = 5;
                  scene.game.opening = true;
                  scene.game.transitionStep = 0;
                  scene.game.dialog.currentPage = scene.game.dialog.hudPage;
                  scene.flags[scene.current] = 2;
                } 
              } 
            } 
            // While a scene shows dialog state 3, keys drive that dialog so the scene can wait on
            // talkState.
            if (this.dialog.screenState == 3)
              this.dialog.handleKeys(this.midlet); 
            break;
          }
          case 7: {
            if (KeyInput.wasPressed(1)) {
              // On levels 15 and 20, key 0 skips the demo by setting the end positions directly
              // and jumping to step 5. On 26 and 27 it fades out and saves instead.
              switch (scene.game.level) {
                case 15:
                  if (scene.step < 5) {
                    scene.game.gameLevel.actors[37][0].attributes[1] = 14;
                    scene.game.gameLevel.actors[37][1].attributes[1] = 14;
                    scene.game.gameLevel.actors[37][2].attributes[1] = 14;
                    scene.game.gameLevel.actors[37][3].attributes[1] = 14;
                    scene.game.gameLevel.actors[23][0].attributes[1] = 18;
                    scene.game.gameLevel.actors[0][0].attributes[1] = 0;
                    scene.step = 5;
                  } 
                  break;
                case 20:
                  if (scene.step < 5) {
                    scene.game.gameLevel.actors[20][0].attributes[1] = 1;
                    scene.game.gameLevel.actors[39][0].attributes[1] = 14;
                    scene.game.gameLevel.actors[39][1].attributes[1] = 14;
                    scene.game.gameLevel.actors[39][2].attributes[1] = 14;
                    scene.game.gameLevel.actors[39][3].attributes[1] = 14;
                    scene.game.gameLevel.actors[0][0].attributes[1] = 0;
                    scene.step = 5;
                  } 
                  break;
                case 26:
                case 27:
                  // Levels 26 and 27 end the demo with a closing fade, free the player, reset the
                  // scene step and save; a save failure is only printed.
                  scene.game.gameState = 5;
                  scene.game.opening = false;
                  scene.timers[1] = 0;
                  scene.game.gameLevel.actors[0][0].frozen = false;
                  scene.step = 0;
                  try {
                    scene.game.dialog.capGold();
                    scene.game.saveProgress();
                  } catch (Exception exception) {
                    exception.printStackTrace();
                  } 
                  break;
              } 
            } 
            break;
          }
          case 8: {
            // Step 5 is the last step of state 8. Key 0 then opens the end form, clears lastStep and
            // saves.
            if (scene.step == 5 && KeyInput.wasPressed(1)) {
              scene.game.gameState = 3;
              scene.game.dialog.screenState = -1;
              if (scene.game.dialog.borderPanel == null)
                scene.game.dialog.borderPanel = scene.game.dialog.createScreen(scene.game.dialog.menuUiNames[23]); 
              scene.game.dialog.currentPage = scene.game.dialog.borderPanel;
              scene.lastStep = -1;
              scene.step = 0;
              try {
                scene.game.saveProgress();
              } catch (Exception exception) {
                exception.printStackTrace();
              } 
            } 
            break;
          }
          // On the suspended screen, input is forced back on. Key 5 restores the state and dialog
          // state saved by hideNotify and clears suspended, so music may start again.
          case 888:
            KeyInput.enabled = true;
            if (KeyInput.wasPressed(32)) {
              this.gameState = this.savedState;
              this.dialog.screenState = this.savedDialogState;
              this.suspended = 0;
            } 
            break;
        } 
        // Runs after the key pass, so a mode change made by a key is updated in the same frame.
        updateState();
        // The condition reduces to mode 2 with dialog state other than 3, so triggers are never
        // checked on menus, in scenes or during fades.
        if (this.gameState == 2 && this.gameState != 3 && this.dialog.screenState != 3 && this.gameState != 5)
          checkTriggers(); 
        System.currentTimeMillis();
        // serviceRepaints makes paint finish before frameEnd is taken, so drawing time counts
        // toward the 80 ms frame.
        repaint();
        serviceRepaints();
        this.frameEnd = System.currentTimeMillis();
        // Example: a pass taking 30 ms sleeps 50 ms; one taking 80 ms or more does not sleep,
        // giving at most about 12.5 frames per second.
        if (this.frameEnd - this.frameStart < 80L)
          Thread.sleep(80L - (this.frameEnd - this.frameStart)); 
      } catch (Exception exception) {}
    } 
  }

  // Scene triggers and boss state for the current level
  private void checkTriggers() {
    // conditions, areas and scenes are parallel arrays with one entry per trigger. A scene flag
    // moves from 0 to 1 when triggered here, to 2 when the scene finishes, and to 3 when promoted
    // below. Only entries current and current + 1 are checked, so an entry further ahead cannot fire
    // until current moves up.
    // Fires once: hintShown[0] is set, so this branch never passes again.
    if (dialog.activeTask == 3 && triggers.hintShown[0] == 0 && gameLevel.actors[0][0].attributes[9] <= 112 &&
      gameLevel.actors[0][0].attributes[1] < 22 && !gameLevel.actors[0][0].inAction) {
      // Shows the charge hint in dialog state 14 with subState 6 when task 3 is active and the
      // player, out of any action and with attribute 1 below 22, has attribute 9 at 112 or less.
      this.gameState = 3;
      dialog.screenState = 14;
      dialog.subState = 6;
      dialog.message = "按5键将气槽蓄力到红色部分，释放大火球消灭火焰怪。";
      triggers.hintShown[0] = 1;
    } else if (this.level >= 26 && this.level <= 27 && triggers.hintShown[1] == 0) {
      this.gameState = 7;
    } else {
      // Example: with current 3, only entries 3 and 4 are tested this frame.
      for (int index = scene.current; index < scene.current + 2 && index < triggers.conditions.length; index++) {
        if (scene.flags[index] < 2) {
          boolean triggered;
          // Condition columns: [0] == 1 needs key 5 or fire pressed this frame. [4] is the level. [1]
          // is a task index whose state must equal [5]. [3] is a scene that must be at 3, and [2]
          // a scene that must still be 0. A value of -1 disables a column. Column [2] also selects
          // the setup applied below.
          if (!KeyInput.wasPressed(262176) && triggers.conditions[index][0] == 1) {
            triggered = false;
          } else if (this.level != triggers.conditions[index][4]) {
            triggered = false;
          } else if (triggers.conditions[index][1] != -1 && this.playerData.tasks[triggers.conditions[index][1]].state != triggers.conditions[index][5]) {
            triggered = false;
          } else if (triggers.conditions[index][3] != -1 && scene.flags[triggers.conditions[index][3]] != 3) {
            triggered = false;
          } else if (triggers.conditions[index][2] != -1 && scene.flags[triggers.conditions[index][2]] != 0) {
            triggered = false;
          } else if (gameLevel.actors[0] != null) {
            // The player's box must overlap the trigger area
            int[] area = triggers.areas[index];
            triggered = gameLevel.actors[0][0].attributes[8] + gameLevel.actors[0][0].attributes[10] >= area[0] && 
              gameLevel.actors[0][0].attributes[8] <= area[2] && 
              gameLevel.actors[0][0].attributes[9] >= area[1] && 
              gameLevel.actors[0][0].attributes[9] - gameLevel.actors[0][0].attributes[11] <= area[3];
          } else {
            // With no player actor, an entry that passes the column checks fires without an area
            // test.
            triggered = true;
          } 
          if (triggered) {
            scene.timers[0] = 0;
            // current jumps to the scene this entry names, its flag goes to 1 and mode 4 runs it
            // through updateScene from the next frame.
            scene.current = triggers.scenes[index];
            this.gameState = 4;
            scene.flags[scene.current] = 1;
            int setup = triggers.conditions[index][2];
            scene.timers[0] = 0;
            // Setup 0 places actor 71 at x 16 and freezes the player at x 32 with its anchor
            // matched; setup 1 forces scene 1; any other value, including -1, applies no setup.
            switch (setup) {
              case 0:
                scene.game.gameLevel.actors[71][0].attributes[8] = 16;
                scene.game.gameLevel.actors[71][0].attributes[2] = 1;
                scene.game.gameLevel.actors[71][0].attributes[1] = 0;
                scene.game.gameLevel.actors[0][0].frozen = true;
                scene.game.gameLevel.actors[0][0].attributes[8] = 32;
                scene.game.gameLevel.actors[0][0].attributes[47] = 32;
                scene.game.gameLevel.actors[0][0].anchorX = 32;
                break;
              case 1:
                scene.current = 1;
                break;
            } 
          } 
        } 
        // The promotion runs for each checked entry whether or not it fired, so a scene finished
        // by updateScene becomes 3 the next time its index is in range.
        if (scene.flags[index] == 2)
          scene.flags[index] = 3; 
      } 
    } 
    // Only the first matching boss level is used. If that boss actor's attribute 1 is 14, the boss
    // display is turned off and motion.panOffset is cleared.
    for (int i = 0; i < triggers.bossLevels.length; i++) {
      // bossLevels and bossActors are parallel; dialog.bossActive stays as it was on levels not in
      // the table.
      if (this.level == triggers.bossLevels[i]) {
        if (gameLevel.actors[triggers.bossActors[i]][0].attributes[1] == 14) {
          this.motion.panOffset = 0;
          dialog.bossActive = false;
          break;
        } 
        dialog.bossActive = true;
        dialog.targetActor = triggers.bossActors[i];
        break;
      } 
    } 
  }

  // Scripted stage / chapter event state machines
  private void updateScene() {
    // A scene's talk dialog is updated first, so talkState read by the steps below reflects this
    // frame.
    if (this.dialog.screenState == 3)
      this.dialog.update(this.gameLevel); 
    // On levels 9, 10, 24 and 25, the player walks right until 10 past actor 11's x and is snapped
    // there. Control is then handed back with riding set and motion.mode 1.
    if (this.level == 9 || this.level == 10 || this.level == 24 || this.level == 25) {
      switch (scene.step) {
        case 0:
          // After 5 frames of timers[1], step 1 forces the walk state and speed every frame until
          // the player reaches actor 11.
          if (ChapterScene.advanceTimer(scene.timers, 1, 5))
            scene.step = 1; 
          break;
        case 1:
          scene.game.gameLevel.actors[0][0].attributes[26] = 4;
          scene.game.gameLevel.actors[0][0].attributes[1] = 3;
          // Example: actor 11 at x 200 stops the walk at x 210, where both x and anchorX are set.
          if (scene.game.gameLevel.actors[0][0].attributes[8] >= scene.game.gameLevel.actors[11][0].attributes[8] + 10) {
            scene.game.gameLevel.actors[0][0].attributes[1] = 0;
            scene.game.gameLevel.actors[0][0].attributes[26] = 0;
            scene.game.gameLevel.actors[0][0].attributes[8] = scene.game.gameLevel.actors[11][0].attributes[8] + 10;
            scene.game.gameLevel.actors[0][0].anchorX = scene.game.gameLevel.actors[0][0].attributes[8];
            scene.step = 2;
          } 
          break;
        case 2:
          scene.game.gameLevel.actors[0][0].frozen = false;
          scene.game.motion.mode = 1;
          scene.game.gameLevel.riding = true;
          scene.game.gameState = 2;
          scene.game.dialog.screenState = 0;
          scene.game.dialog.currentPage = scene.game.dialog.hudPage;
          scene.step = 0;
          break;
      } 
    } else if (this.level == 18) {
      // Levels 18 and 13 only force the camera mode each frame; their scripts run through the
      // switch below.
      this.motion.mode = 3;
    } else if (this.level == 13) {
      this.motion.mode = 2;
    } 
    // current selects the script and timers[0] is its step. Steps 1, 3, 6, 8 and 12 wait for
    // talkState 2; the others wait on timers[1] or walk the player.
    switch (scene.current) {
      case 1:
        if (scene.flags[scene.current] == 1)
          switch (scene.timers[0]) {
            case 0:
              scene.game.motion.updatePosition(scene.game.gameLevel.actors[0][0], 12, scene.game.motion.verticalStep, scene.game.hero);
              scene.game.gameLevel.actors[0][0].attributes[1] = 3;
              scene.game.gameLevel.actors[0][0].attributes[26] = 4;
              scene.game.gameLevel.actors[71][0].attributes[1] = 3;
              // The player and actor 71 keep walking together until the player's x reaches 60,
              // where it is clamped and both stop.
              if (scene.game.gameLevel.actors[0][0].attributes[8] >= 60) {
                scene.game.gameLevel.actors[0][0].attributes[8] = 60;
                scene.game.gameLevel.actors[0][0].attributes[1] = 0;
                scene.game.gameLevel.actors[0][0].attributes[26] = 0;
                scene.game.gameLevel.actors[71][0].attributes[1] = 0;
                scene.jumpTo(0);
                scene.timers[0] = 1;
              } 
              break;
            case 1:
            case 3:
            case 6:
            case 8:
            case 12:
              if (scene.game.dialog.talkState == 2)
                scene.timers[0]++; 
              break;
            case 2:
              if (ChapterScene.advanceTimer(scene.timers, 1, 10)) {
                scene.jumpTo(1);
                scene.timers[0] = 3;
              } 
              break;
            case 4:
              if (ChapterScene.advanceTimer(scene.timers, 1, 10))
                scene.timers[0] = 5; 
              break;
            case 5:
              scene.game.motion.updatePosition(scene.game.gameLevel.actors[0][0], 12, scene.game.motion.verticalStep, scene.game.hero);
              scene.game.gameLevel.actors[0][0].attributes[1] = 3;
              scene.game.gameLevel.actors[0][0].attributes[26] = 4;
              scene.game.gameLevel.actors[71][0].attributes[1] = 3;
              if (scene.game.gameLevel.actors[0][0].attributes[8] >= 120) {
                scene.game.gameLevel.actors[0][0].attributes[8] = 120;
                scene.game.gameLevel.actors[0][0].attributes[1] = 0;
                scene.game.gameLevel.actors[0][0].attributes[26] = 0;
                scene.game.gameLevel.actors[71][0].attributes[1] = 0;
                scene.jumpTo(2);
                scene.timers[0] = 6;
              } 
              break;
            case 7:
              if (ChapterScene.advanceTimer(scene.timers, 1, 10)) {
                scene.timers[0] = 8;
                scene.jumpTo(3);
              } 
              break;
            case 9:
              if (ChapterScene.advanceTimer(scene.timers, 1, 10))
                scene.timers[0] = 10; 
              break;
            case 10:
              if (ChapterScene.advanceTimer(scene.timers, 1, 25)) {
                scene.timers[0] = 11;
                // Actor 71 is put back at its anchorX while the screen is dark from the bars drawn
                // for step 9.
                scene.game.gameLevel.actors[71][0].attributes[8] = scene.game.gameLevel.actors[71][0].anchorX;
              } 
              break;
            case 11:
              if (ChapterScene.advanceTimer(scene.timers, 1, 12)) {
                scene.timers[0] = 12;
                scene.jumpTo(4);
              } 
              break;
            case 13:
              scene.game.gameLevel.actors[0][0].frozen = false;
              scene.flags[scene.current] = 2;
              // Scene 1 saves through the dialog when it ends and returns to mode 2 with the HUD
              // page.
              scene.game.dialog.saveProgress();
              scene.game.gameState = 2;
              scene.game.dialog.screenState = 0;
              scene.game.dialog.currentPage = scene.game.dialog.hudPage;
              break;
          }  
        break;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 10:
      case 11:
        // These scenes share one script: stop the player, wait 5 frames, run the talk chosen
        // below, then hand back control when talkState reaches 2.
        if (scene.flags[scene.current] == 1)
          switch (scene.timers[0]) {
            case 0:
              scene.game.gameLevel.actors[0][0].attributes[1] = 0;
              scene.game.gameLevel.actors[0][0].attributes[26] = 0;
              scene.timers[0] = 1;
              break;
            case 1:
              if (ChapterScene.advanceTimer(scene.timers, 1, 5)) {
                scene.timers[0] = 2;
                // The dialog index is current + 3 below 10 and current + 4 from 10 up. For example, 2
                // gives 5, 8 gives 11, 10 gives 14 and 11 gives 15. These do not overlap 0-4 for
                // scene 1, 12-13 for scene 9 or 16 for scene 12.
                if (scene.current < 10) {
                  scene.jumpTo(scene.current + 3);
                } else {
                  scene.jumpTo(scene.current + 4);
                } 
              } 
              break;
            case 2:
              if (scene.game.dialog.talkState == 2) {
                if (scene.current == 7) {
                  scene.game.gameLevel.petCount = 1;
                  // Scene 7 places actor 25 beside the player facing the same way: facing 0 puts
                  // it at x minus 38, facing 1 at x plus 10, and 50 above the player's y.
                  scene.game.gameLevel.actors[25][0].attributes[2] = scene.game.gameLevel.actors[0][0].attributes[2];
                  scene.game.gameLevel.actors[25][0].attributes[8] = scene.game.gameLevel.actors[0][0].attributes[8] - 38 + scene.game.gameLevel.actors[0][0].attributes[2] * 48;
                  scene.game.gameLevel.actors[25][0].attributes[9] = scene.game.gameLevel.actors[0][0].attributes[9] - 50;
                } 
                scene.game.gameLevel.actors[0][0].frozen = false;
                scene.flags[scene.current] = 2;
                // A pointerTimer of 10 returns the direction pointer to idle for the play that
                // resumes.
                scene.game.dialog.pointerTimer = 10;
                scene.game.gameState = 2;
                scene.game.dialog.screenState = 0;
                scene.game.dialog.currentPage = scene.game.dialog.hudPage;
              } 
              break;
          }  
        break;
      // Scene 9: stop, wait 5 frames, talk 12, walk until x falls to 416 or less, talk 13, then
      // open the level list.
      case 9:
        if (scene.flags[scene.current] == 1)
          switch (scene.timers[0]) {
            case 0:
              scene.game.gameLevel.actors[0][0].attributes[1] = 0;
              scene.game.gameLevel.actors[0][0].attributes[26] = 0;
              scene.timers[0] = 1;
              break;
            case 1:
              if (ChapterScene.advanceTimer(scene.timers, 1, 5)) {
                scene.timers[0] = 2;
                scene.jumpTo(12);
              } 
              break;
            case 2:
            case 4:
              if (scene.game.dialog.talkState == 2)
                scene.timers[0]++; 
              break;
            case 3:
              scene.game.motion.updatePosition(scene.game.gameLevel.actors[0][0], 12, scene.game.motion.verticalStep, scene.game.hero);
              scene.game.gameLevel.actors[0][0].attributes[1] = 3;
              scene.game.gameLevel.actors[0][0].attributes[26] = 4;
              scene.game.gameLevel.actors[0][0].attributes[2] = 0;
              if (scene.game.gameLevel.actors[0][0].attributes[8] <= 416) {
                scene.game.gameLevel.actors[0][0].attributes[8] = 416;
                scene.game.gameLevel.actors[0][0].attributes[1] = 0;
                scene.game.gameLevel.actors[0][0].attributes[26] = 0;
                scene.jumpTo(13);
                scene.timers[0] = 4;
              } 
              break;
            case 5:
              scene.game.gameLevel.actors[0][0].frozen = false;
              scene.flags[scene.current] = 2;
              // Unlocks level 1 only when nothing is unlocked yet, starting the 25-frame unlock
              // notice.
              if (scene.game.dialog.unlockedLevels == 0) {
                scene.game.dialog.unlockedLevels = 1;
                scene.game.dialog.unlockTimer = 25;
              } 
              scene.game.gameState = 3;
              scene.game.dialog.screenState = 28;
              if (scene.game.dialog.levelForm == null)
                scene.game.dialog.levelForm = scene.game.dialog.createScreen(scene.game.dialog.menuUiNames[22]); 
              scene.game.dialog.currentPage = scene.game.dialog.levelForm;
              // label20 to label24 show the five levels of the current page, starting at
              // levelNames[page*5 + 1]; unlocked ones get color 0 and the rest a different color.
              // Example: unlockedLevels 1 on page 0 colors only label20 as unlocked.
              for (int i = 0; i < 5; i++) {
                if (scene.game.dialog.levelPageIndex * 5 + i < scene.game.dialog.unlockedLevels) {
                  DialogScreen.setNodeValue(scene.game.dialog.currentPage, "label2" + i, scene.game.dialog.levelNames[scene.game.dialog.levelPageIndex * 5 + 1 + i], 0);
                } else {
                  DialogScreen.setNodeValue(scene.game.dialog.currentPage, "label2" + i, scene.game.dialog.levelNames[scene.game.dialog.levelPageIndex * 5 + 1 + i], 7368816);
                } 
              } 
              DialogScreen.setNodeValue(scene.game.dialog.currentPage, "label25", scene.game.dialog.areaNames[scene.game.dialog.levelPageIndex], 0);
              scene.game.dialog.currentPage.layout();
              scene.game.dialog.currentPage.selection = 0;
              break;
          }  
        break;
      // Scene 12: stop, wait 5 frames, talk 16, walk until x falls to 416 or less, wait 40 frames,
      // then start the ending sequence in mode 8.
      case 12:
        if (scene.flags[scene.current] == 1)
          switch (scene.timers[0]) {
            case 0:
              scene.game.gameLevel.actors[0][0].attributes[1] = 0;
              scene.game.gameLevel.actors[0][0].attributes[26] = 0;
              scene.timers[0] = 1;
              break;
            case 1:
              if (ChapterScene.advanceTimer(scene.timers, 1, 5)) {
                scene.timers[0] = 2;
                scene.jumpTo(16);
              } 
              break;
            case 2:
              if (scene.game.dialog.talkState == 2)
                scene.timers[0]++; 
              break;
            case 3:
              scene.game.motion.updatePosition(scene.game.gameLevel.actors[0][0], 12, scene.game.motion.verticalStep, scene.game.hero);
              scene.game.gameLevel.actors[0][0].attributes[1] = 3;
              scene.game.gameLevel.actors[0][0].attributes[26] = 4;
              scene.game.gameLevel.actors[0][0].attributes[2] = 0;
              if (scene.game.gameLevel.actors[0][0].attributes[8] <= 416) {
                scene.game.gameLevel.actors[0][0].attributes[8] = 416;
                scene.game.gameLevel.actors[0][0].attributes[1] = 0;
                scene.game.gameLevel.actors[0][0].attributes[26] = 0;
                scene.timers[0] = 4;
              } 
              break;
            case 4:
              if (ChapterScene.advanceTimer(scene.timers, 1, 40))
                scene.timers[0] = 5; 
              break;
            case 5:
              scene.game.gameLevel.actors[0][0].frozen = false;
              scene.flags[scene.current] = 2;
              scene.game.gameState = 8;
              break;
          }  
        break;
    } 
    // Map objects and the level advance after the script, so positions the script set are used in
    // this frame's update.
    this.mapObjects.update(this.gameLevel, this.dialog, this.hero);
    this.gameLevel.updateFrame();
  }

  // Render the current frame based on active game mode
  protected final void paint(Graphics g) {
    // Kept so drawImage and the scene helpers can draw onto this frame's Graphics while paint
    // runs.
    this.graphics = g;
    g.setFont(this.font);
    g.setColor(0);
    // Every frame starts from a black 176 by 208 screen with the full clip, so modes that draw
    // nothing show black.
    g.setClip(0, 0, 176, 208);
    g.fillRect(0, 0, 176, 208);
    // A fresh DirectGraphics wrapper is taken from g each frame for the layer drawing and
    // drawImageAt.
    this.directGraphics = DirectUtils.getDirectGraphics(g);
    switch (this.gameState) {
      case 2:
        System.currentTimeMillis();
        // Draw order: background layers 0, 2, 3 and 4, map objects and effects, actors in
        // typeOrder, then on levels 11 to 15 layers 3 and 4 again with overlay set so they cover
        // actors, and finally pendingTypes.
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 0);
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 2);
        this.hero.overlay = false;
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 3);
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 4);
        System.currentTimeMillis();
        this.mapObjects.render(g);
        this.mapObjects.renderEffects();
        System.currentTimeMillis();
        this.gameLevel.drawLayers(this.gameLevel.typeOrder);
        if (this.level >= 11 && this.level <= 15) {
          this.hero.overlay = true;
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 3);
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 4);
        } 
        this.gameLevel.drawLayers(this.gameLevel.pendingTypes);
        System.currentTimeMillis();
        if (this.dialog.screenState == 0)
          this.dialog.paint(g); 
        System.currentTimeMillis();
        break;
      case 3:
        // The dialog states listed here draw over black instead of over the level.
        if (this.dialog.screenState != -2 && this.dialog.screenState != -1 && this.dialog.screenState != 12 && this.dialog.screenState != 13 && this.dialog.screenState != 5 && this.dialog.screenState != 16 && this.dialog.screenState != 15 && this.dialog.screenState != 17 && this.dialog.screenState != 27) {
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 0);
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 2);
          this.hero.overlay = false;
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 3);
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 4);
          this.gameLevel.drawLayers(this.gameLevel.typeOrder);
          if (this.level >= 11 && this.level <= 15) {
            this.hero.overlay = true;
            this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 3);
            this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 4);
          } 
          this.gameLevel.drawLayers(this.gameLevel.pendingTypes);
        } 
        this.dialog.paint(g);
        break;
      case 4: {
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 0);
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 2);
        this.hero.overlay = false;
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 3);
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 4);
        this.gameLevel.drawLayers(this.gameLevel.typeOrder);
        if (this.level >= 11 && this.level <= 15) {
          this.hero.overlay = true;
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 3);
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 4);
        } 
        this.gameLevel.drawLayers(this.gameLevel.pendingTypes);
        if (this.dialog.screenState == 3)
          this.dialog.paint(g); 
        switch (scene.current) {
          case 0:
            // Scene 0 is a text-only screen while its flag is 1, with the narration and the key 0
            // prompt.
            if (scene.flags[scene.current] == 1) {
              scene.game.graphics.setColor(0);
              scene.game.graphics.fillRect(0, 0, 176, 208);
              scene.game.dialog.drawText(scene.game.graphics, "这里是一座安宁祥和的村庄。这一天，村庄里回来了两位冒险归来的朋友。", 88, 60, 120, 0, 5, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
              scene.game.dialog.drawText(scene.game.graphics, "按0键继续", 88, 200, 120, 0, 5, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
            } 
            break;
          case 1:
            if (scene.flags[scene.current] == 1)
              switch (scene.timers[0]) {
                case 2:
                  // Icons follow actor 71 on screen: world position minus the camera, raised 60
                  // pixels.
                  scene.game.drawImage(scene.game.dialog.icons[93], scene.game.gameLevel.actors[71][0].attributes[8] - 2 - scene.game.motion.cameraX, scene.game.gameLevel.actors[71][0].attributes[9] - 60 - scene.game.motion.cameraY, 0, 0, 0);
                  break;
                case 4:
                case 7:
                  scene.game.drawImage(scene.game.dialog.icons[92], scene.game.gameLevel.actors[71][0].attributes[8] - 10 - scene.game.motion.cameraX, scene.game.gameLevel.actors[71][0].attributes[9] - 60 - scene.game.motion.cameraY, 0, 0, 0);
                  break;
                case 9:
                  scene.game.graphics.setColor(0);
                  // Step 9 grows both bars by 10 pixels per timers[1] tick; at 5 each bar is 50
                  // pixels tall.
                  scene.game.graphics.fillRect(0, 0, 176, 10 * scene.timers[1]);
                  scene.game.graphics.fillRect(0, 208 - 10 * scene.timers[1], 176, 104);
                  break;
                case 10:
                  scene.game.graphics.setColor(0);
                  scene.game.graphics.fillRect(0, 0, 176, 208);
                  scene.game.dialog.drawText(scene.game.graphics, "提米睡了整整一天。第二天下午．．．", 88, 80, 120, 0, 5, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
                  break;
                case 11:
                  scene.game.graphics.setColor(0);
                  // Step 11 reopens the screen: with timers[1] at 3 the top bar is 70 tall and the
                  // bottom bar starts at 134.
                  scene.game.graphics.fillRect(0, 0, 176, (10 - scene.timers[1]) * 10);
                  scene.game.graphics.fillRect(0, 104 + 10 * scene.timers[1], 176, 104);
                  break;
              } 
            break;
        } 
        break;
      }
      case 5:
        // During a fade the level is drawn normally; with an ending step pending, step 0 draws
        // only the actors and other steps draw the scene.
        if (this.scene.lastStep == -1) {
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 0);
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 2);
          this.hero.overlay = false;
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 3);
          this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 4);
          this.gameLevel.drawLayers(this.gameLevel.typeOrder);
          if (this.level >= 11 && this.level <= 15) {
            this.hero.overlay = true;
            this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 3);
            this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 4);
          } 
          this.gameLevel.drawLayers(this.gameLevel.pendingTypes);
        } else if (this.scene.step == 0) {
          this.gameLevel.drawLayers(this.gameLevel.typeOrder);
          this.gameLevel.drawLayers(this.gameLevel.pendingTypes);
        } else {
          this.scene.render(g);
        } 
        g.setColor(0);
        // With fadeOffset 48 the top bar is 56 tall and the bottom bar starts at 152; at 0 the two
        // 104-pixel bars cover the whole 208-pixel screen.
        g.fillRect(0, 0, 176, 104 - this.fadeOffset);
        g.fillRect(0, 104 + this.fadeOffset, 176, 104 - this.fadeOffset);
        break;
      case 6:
        this.dialog.paint(g);
        break;
      case 7: {
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 0);
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 2);
        this.hero.overlay = false;
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 3);
        this.hero.drawLayer(g, this.directGraphics, this.motion, this.level, 4);
        this.mapObjects.render(g);
        this.mapObjects.renderEffects();
        this.gameLevel.drawLayers(this.gameLevel.typeOrder);
        this.dialog.drawStatusIcons();
        // The demo title and backdrop show until step 5, or for the whole demo on level 26; the
        // skip hint follows scene.blink.
        if (scene.game.level == 26 || scene.step < 5) {
          scene.game.drawImage(scene.backdrop, 88, 40, Graphics.HCENTER | Graphics.BOTTOM, 0, 0);
          if (scene.blink)
            scene.game.dialog.drawText(g, "按0键跳过", 88, 200, Graphics.HCENTER | Graphics.BOTTOM); 
          switch (scene.game.level) {
            case 15:
              scene.game.dialog.drawText(g, "蚯蚓怪打法演示", 88, 60, Graphics.HCENTER | Graphics.BOTTOM);
              break;
            case 20:
              scene.game.dialog.drawText(g, "猴子王打法演示", 88, 60, Graphics.HCENTER | Graphics.BOTTOM);
              break;
            case 26:
              scene.game.dialog.drawText(g, "按7键使用树叶躲避矿灯鱼的巡逻", 88, 60, Graphics.HCENTER | Graphics.BOTTOM);
              break;
            case 27:
              scene.game.dialog.drawText(g, "按7键使用树叶躲避矿灯鱼的巡逻", 88, 60, Graphics.HCENTER | Graphics.BOTTOM);
              break;
          } 
        } 
        // Only levels 15 and 20 draw the closing and reopening bars for demo steps 5 to 7.
        if (scene.game.level != 15 && scene.game.level != 20)
          break; 
        switch (scene.step) {
          case 5:
            g.setColor(0);
            g.fillRect(0, 0, 176, 10 * scene.timers[1]);
            g.fillRect(0, 208 - 10 * scene.timers[1], 176, 104);
            break;
          case 6:
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            break;
          case 7:
            scene.game.graphics.setColor(0);
            scene.game.graphics.fillRect(0, 0, 176, (10 - scene.timers[1]) * 10);
            scene.game.graphics.fillRect(0, 104 + 10 * scene.timers[1], 176, 104);
            break;
        } 
        break;
      }
      case 8:
        this.scene.render(g);
        // The key 0 prompt appears only at step 5, the step where run accepts key 0.
        if (this.scene.step == 5)
          g.drawString("按0键跳过", 88, 208, Graphics.HCENTER | Graphics.BOTTOM); 
        break;
      case 888:
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(16711680);
        g.drawString("按5键继续游戏", 88, 104, Graphics.HCENTER | Graphics.BOTTOM);
        break;
    } 
    // Timed message box drawn over every screen
    if (dialog.inputLocked) {
      // messageTimer is counted in paint, so messageDuration is measured in painted frames, and
      // input unlocks once the count passes it.
      dialog.messageTimer++;
      if (dialog.messageTimer > dialog.messageDuration) {
        dialog.messageTimer = 0;
        dialog.inputLocked = false;
      } 
      dialog.closeButton.drawFrame(g, 0, 0);
      dialog.drawText(g, dialog.failMessage, 88, 97, 120, 0, 5, 0, Graphics.HCENTER | Graphics.BOTTOM);
      // The clip is reset to the whole screen after the box is drawn.
      g.setClip(0, 0, 176, 208);
    } 
  }

  // Draws an image at (x + offsetX, y + offsetY) with the given anchor
  public final void drawImage(Image image, int x, int y, int anchor, int offsetX, int offsetY) {
    if (null != image) {
      // Draws onto the Graphics saved at the start of paint, so it is meant for calls made while
      // paint is running; a null image draws nothing.
      this.graphics.drawImage(image, x + offsetX, y + offsetY, anchor);
    }
  }

  // Draw a rotated/flipped image
  public final void drawImageAt(Image image, int x, int y, int anchor, int transform, int offsetX, int offsetY) {
    if (null != image) {
      // Like drawImage but through the DirectGraphics taken in paint, with transform passed
      // through for flips and rotations.
      this.directGraphics.drawImage(image, x + offsetX, y + offsetY, anchor, transform);
    }
  }

  // Write the current game state to RMS
  public final void saveProgress() throws Exception {
    // Fills the buffer from the live objects and then writes it as record 1; slot positions must
    // match restoreProgress exactly.
    this.saveVersion = 1;
    this.saveData[0] = this.saveVersion;
    this.saveData[1] = (short)this.dialog.unlockedLevels;
    // A player attribute 3 of 0 or less is replaced by attribute 7 before saving, on the live
    // actor as well as in the buffer.
    if (this.gameLevel.actors[0][0].attributes[3] <= 0)
      this.gameLevel.actors[0][0].attributes[3] = this.gameLevel.actors[0][0].attributes[7]; 
    // Slots 2 to 6 take attributes 3 to 7; slots 8, 10 and 11 take attributes 41, 43 and 44, since
    // i of 1 is skipped, and slot 9 is left as it was.
    for (int i = 0; i < 5; i++) {
      this.saveData[i + 2] = (short)this.gameLevel.actors[0][0].attributes[i + 3];
      if (i < 4 && i != 1)
        this.saveData[i + 8] = (short)this.gameLevel.actors[0][0].attributes[i + 41]; 
    } 
    // flags and bagItems need at least 46 entries: 0 to 37 go to slots 12 and 50 onward, and 38 to
    // 45 to slots 401 and 409 onward.
    for (int i = 0; i < 38; i++) {
      this.saveData[i + 12] = (short)this.gameLevel.actors[0][0].flags[i];
      this.saveData[i + 50] = (short)this.dialog.bagItems[i];
    } 
    for (int i = 0; i < 8; i++) {
      this.saveData[i + 401] = (short)this.gameLevel.actors[0][0].flags[i + 38];
      this.saveData[i + 409] = (short)this.dialog.bagItems[i + 38];
    } 
    this.saveData[88] = (short)this.dialog.activeTask;
    this.saveData[89] = (short)this.dialog.offeredTask;
    for (int i = 0; i < 14; i++)
      this.saveData[i + 90] = (short)this.scene.flags[i]; 
    this.saveData[104] = (short)this.scene.current;
    // One slot per task from 105, so at most 71 tasks fit before the used-item slots at 176.
    for (int i = 0; i < this.playerData.tasks.length; i++)
      this.saveData[i + 105] = (short)this.playerData.tasks[i].state; 
    for (int i = 0; i < 20; i++) {
      this.saveData[i + 176] = (short)this.mapObjects.usedItem13[i];
      this.saveData[i + 196] = (short)this.mapObjects.usedItem9[i];
    } 
    // Actor 25's data is written only when that actor exists; otherwise its slots keep whatever
    // the buffer already held.
    if (this.gameLevel.actors[25] != null) {
      this.saveData[216] = (short)this.gameLevel.lastCell[0];
      this.saveData[291] = (short)this.gameLevel.actors[25][0].attributes[5];
      this.saveData[292] = (short)this.gameLevel.actors[25][0].attributes[14];
      for (int i = 0; i < 6; i++)
        this.saveData[i + 217] = (short)this.gameLevel.actors[25][0].cache[i]; 
      this.saveData[230] = (short)this.gameLevel.actors[25][0].cache[6];
    } 
    // At most six purchase counts are stored, in slots 223 to 228.
    for (int i = 0; i < this.dialog.purchaseCounts.length && i < 6; i++)
      this.saveData[i + 223] = this.dialog.purchaseCounts[i][0]; 
    this.saveData[293] = this.dialog.skillUnlocked;
    this.saveData[294] = this.dialog.armorLevel;
    this.saveData[295] = this.dialog.upgradeLevel;
    if (this.gameLevel.actors[26] != null) {
      this.saveData[229] = (short)this.gameLevel.lastCell[1];
      this.saveData[296] = (short)this.gameLevel.actors[26][0].attributes[5];
      this.saveData[298] = (short)this.gameLevel.actors[26][0].attributes[14];
      // Cache entries 6 to 11 of actor 26 land in slots 236 to 241.
      for (int i = 6; i < 12; i++)
        this.saveData[i + 230] = (short)this.gameLevel.actors[26][0].cache[i]; 
    } 
    for (int i = 0; i < 22; i++)
      this.saveData[i + 242] = (short)this.dialog.cardIds[i]; 
    this.saveData[264] = (short)this.scene.lastStep;
    this.saveData[265] = (short)this.dialog.battleCount;
    this.saveData[266] = (short)this.dialog.itemLimit;
    this.saveData[267] = (short)this.gameLevel.petCount;
    this.saveData[268] = (short)this.gameLevel.activePet;
    for (int i = 0; i < 6; i++)
      this.saveData[i + 269] = (short)this.playerData.taskCounters[i]; 
    // The used-item arrays need 25 entries: 0 to 19 above and 20 to 24 here in slots 275 to 284.
    for (int i = 0; i < 5; i++) {
      this.saveData[i + 275] = (short)this.mapObjects.usedItem13[i + 20];
      this.saveData[i + 280] = (short)this.mapObjects.usedItem9[i + 20];
    } 
    for (int i = 0; i < 3; i++) {
      this.saveData[i + 285] = (short)this.dialog.petSkills[0][i];
      this.saveData[i + 288] = (short)this.dialog.petSkills[1][i];
    } 
    this.saveData[299] = (short)this.dialog.messageIndex;
    for (int i = 0; i < 100; i++)
      this.saveData[i + 300] = this.gameLevel.openedChests[i]; 
    this.saveData[400] = (short)this.dialog.playTime;
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    // Each slot is written as a big-endian short, giving an 850-byte record for 425 slots; values
    // were narrowed to 16 bits when stored.
    for (int i = 0; i < this.saveData.length; i++)
      dataStream.writeShort(this.saveData[i]); 
    this.saveStore = RecordStore.openRecordStore("yerendaosms3", true);
    try {
      // RMS gives the first added record id 1, so an empty store gets the record added and later
      // saves overwrite record 1.
      if (this.saveStore.getNumRecords() != 0) {
        this.saveStore.setRecord(1, byteStream.toByteArray(), 0, byteStream.toByteArray().length);
      } else {
        this.saveStore.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);
      } 
    } finally {
      // The store is closed even when writing fails; the exception still reaches the caller.
      this.saveStore.closeRecordStore();
    } 
    dataStream.close();
    byteStream.close();
  }

  // Writes the save buffer to RMS as it is
  public final void flushSave() throws Exception {
    // Writes the buffer without refreshing it from the game objects, for callers that changed
    // saveData slots directly.
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    for (int i = 0; i < this.saveData.length; i++)
      dataStream.writeShort(this.saveData[i]); 
    this.saveStore = RecordStore.openRecordStore("yerendaosms3", true);
    try {
      if (this.saveStore.getNumRecords() != 0) {
        this.saveStore.setRecord(1, byteStream.toByteArray(), 0, byteStream.toByteArray().length);
      } else {
        this.saveStore.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);
      } 
    } finally {
      this.saveStore.closeRecordStore();
    } 
    dataStream.close();
    byteStream.close();
  }

  // Read save data from RMS on startup
  private void loadProgress() {
    try {
      this.saveStore = RecordStore.openRecordStore("yerendaosms3", true);
      // With no records the buffer keeps its initial zeros, so the constructor reads saveVersion
      // 0.
      if (this.saveStore.getNumRecords() != 0) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(this.saveStore.getRecord(1));
        DataInputStream dataStream = new DataInputStream(byteStream);
        // Reads back the 425 big-endian shorts that saveProgress wrote; a read error is only
        // printed.
        for (int i = 0; i < this.saveData.length; i++)
          this.saveData[i] = dataStream.readShort(); 
        dataStream.close();
        byteStream.close();
      } 
      this.saveStore.closeRecordStore();
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }

  // Copies the loaded save buffer into the game objects when continuing
  public final void restoreProgress() {
    // The full copy runs only when loadPending is 1, and loadPending is then cleared. A second
    // call only reapplies upgradeLevel. Slot indices mirror saveProgress one for one.
    if (this.dialog.loadPending == 1) {
      // Values come back as shorts widened to the fields' types, mirroring the writes in
      // saveProgress.
      this.dialog.unlockedLevels = this.saveData[1];
      for (int i = 0; i < 5; i++) {
        this.gameLevel.actors[0][0].attributes[i + 3] = this.saveData[i + 2];
        if (i < 4 && i != 1)
          this.gameLevel.actors[0][0].attributes[i + 41] = this.saveData[i + 8]; 
      } 
      for (int i = 0; i < 38; i++) {
        this.gameLevel.actors[0][0].flags[i] = this.saveData[i + 12];
        this.dialog.bagItems[i] = this.saveData[i + 50];
      } 
      for (int i = 0; i < 8; i++) {
        this.gameLevel.actors[0][0].flags[i + 38] = this.saveData[i + 401];
        this.dialog.bagItems[i + 38] = this.saveData[i + 409];
      } 
      this.dialog.activeTask = this.saveData[88];
      this.dialog.offeredTask = this.saveData[89];
      for (int i = 0; i < 14; i++)
        this.scene.flags[i] = this.saveData[i + 90]; 
      this.scene.current = this.saveData[104];
      for (int i = 0; i < this.playerData.tasks.length; i++)
        this.playerData.tasks[i].state = this.saveData[i + 105]; 
      for (int i = 0; i < 20; i++) {
        this.mapObjects.usedItem13[i] = this.saveData[i + 176];
        this.mapObjects.usedItem9[i] = this.saveData[i + 196];
      } 
      // Actor 25 and 26 fields are restored only when those actors exist, matching the guards used
      // when saving.
      if (this.gameLevel.actors[25] != null) {
        this.gameLevel.lastCell[0] = this.saveData[216];
        this.gameLevel.actors[25][0].attributes[5] = this.saveData[291];
        this.gameLevel.actors[25][0].attributes[14] = this.saveData[292];
        for (int i = 0; i < 6; i++)
          this.gameLevel.actors[25][0].cache[i] = this.saveData[i + 217]; 
        this.gameLevel.actors[25][0].cache[6] = this.saveData[230];
      } 
      for (int i = 0; i < this.dialog.purchaseCounts.length && i < 6; i++)
        this.dialog.purchaseCounts[i][0] = this.saveData[i + 223]; 
      this.dialog.skillUnlocked = this.saveData[293];
      this.dialog.armorLevel = this.saveData[294];
      this.dialog.upgradeLevel = this.saveData[295];
      if (this.gameLevel.actors[26] != null) {
        this.gameLevel.lastCell[1] = this.saveData[229];
        this.gameLevel.actors[26][0].attributes[5] = this.saveData[296];
        this.gameLevel.actors[26][0].attributes[14] = this.saveData[298];
        for (int i = 6; i < 12; i++)
          this.gameLevel.actors[26][0].cache[i] = this.saveData[i + 230]; 
      } 
      for (int i = 0; i < 22; i++)
        this.dialog.cardIds[i] = this.saveData[i + 242]; 
      this.scene.lastStep = this.saveData[264];
      this.dialog.battleCount = this.saveData[265];
      this.dialog.itemLimit = this.saveData[266];
      this.gameLevel.petCount = this.saveData[267];
      this.gameLevel.activePet = this.saveData[268];
      for (int i = 0; i < 6; i++)
        this.playerData.taskCounters[i] = this.saveData[i + 269]; 
      for (int i = 0; i < 5; i++) {
        this.mapObjects.usedItem13[i + 20] = this.saveData[i + 275];
        this.mapObjects.usedItem9[i + 20] = this.saveData[i + 280];
      } 
      for (int i = 0; i < 3; i++) {
        this.dialog.petSkills[0][i] = this.saveData[i + 285];
        this.dialog.petSkills[1][i] = this.saveData[i + 288];
      } 
      this.dialog.messageIndex = this.saveData[299];
      for (int i = 0; i < 100; i++)
        this.gameLevel.openedChests[i] = this.saveData[i + 300]; 
      this.dialog.playTime = this.saveData[400];
      this.dialog.loadPending = 0;
      return;
    } 
    // With no pending load, only upgradeLevel is taken from the buffer.
    this.dialog.upgradeLevel = this.saveData[295];
  }

  // Loads images from a resource made of entries with a 4-byte big-endian length prefix
  public final void loadImages(Image[] images, String path, int unused) {
    try {
      InputStream inputStream = getClass().getResourceAsStream(path);
      // Each entry starts with a four-byte big-endian length; for example 00 00 01 2C gives 300
      // bytes of image data.
      this.imageSize = (inputStream.read() & 0xFF) << 24;
      this.imageSize |= (inputStream.read() & 0xFF) << 16;
      this.imageSize |= (inputStream.read() & 0xFF) << 8;
      this.imageSize |= inputStream.read() & 0xFF;
      // At the end of the stream read returns -1 four times, each masked to 255, so the length
      // becomes -1 and the loop stops; a stored length of 0 stops it too.
      while (this.imageSize > 0) {
        byte[] bytes = new byte[this.imageSize];
        new DataInputStream(inputStream).readFully(bytes, 0, bytes.length);
        // Images fill the array from index 0 in file order, so it needs one slot per entry in the
        // resource.
        images[this.imageIndex] = Image.createImage(bytes, 0, bytes.length);
        this.imageIndex++;
        this.imageSize = (inputStream.read() & 0xFF) << 24;
        this.imageSize |= (inputStream.read() & 0xFF) << 16;
        this.imageSize |= (inputStream.read() & 0xFF) << 8;
        this.imageSize |= inputStream.read() & 0xFF;
      } 
      inputStream.close();
      // The counters are reset after every load, and also in the catch below, so the next call
      // starts at index 0.
      this.imageIndex = 0;
      this.imageSize = 0;
      System.gc();
    } catch (Exception exception) {
      this.imageIndex = 0;
      this.imageSize = 0;
      exception.printStackTrace();
    } 
  }

  public final void hideNotify() {
    // Blocks input first, so the loop clears keys instead of latching them while the canvas is
    // hidden.
    KeyInput.enabled = false;
    try {
      this.music.close();
      this.suspended = 1;
      // Interrupted play goes to the pause form in dialog state 11 rather than the 888 screen, so
      // savedState is not written.
      if (this.gameState == 2) {
        this.gameState = 3;
        this.dialog.screenState = 11;
        if (this.dialog.pauseForm == null)
          this.dialog.pauseForm = this.dialog.createScreen(this.dialog.menuUiNames[4]); 
        this.dialog.currentPage = this.dialog.pauseForm;
      } else if (this.gameState != 888 && 
        this.dialog.screenState != 11 && 
        this.dialog.screenState != 4) {
        this.savedState = this.gameState;
        this.savedDialogState = this.dialog.screenState;
        this.gameState = 888;
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }

  public final void showNotify() {
    // suspended stays 1 while in state 888, so music waits until key 5 resumes play.
    KeyInput.enabled = true;
    if (this.gameState != 888)
      this.suspended = 0; 
  }

  public final String getPalNum() {
    // getAppProperty returns null when the application descriptor does not define this property.
    return this.midlet.getAppProperty("palnum");
  }
}
