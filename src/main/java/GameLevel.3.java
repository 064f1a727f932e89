import javax.microedition.lcdui.Image;

public final class GameLevel {
	GameCanvas game;
	Image[] iconImages;
	Image[] frameImages;
	Image[][] tileImages;
	private int[] slotValues = new int[25];
	private int stepCount = 0;
	PlayerSprite[][] actors;
	StageDirector behavior;/* 游戏逻辑 */
	Hero input;
	PlayerMotion camera;/* 摄影机 */
	boolean hasKey = false;
	int[][] mapGrid;
	SequenceCursor[] animators;
	AssetPool assetPool;
	ScenePool scenePool;

	int baseY = 0;
	int actionLock = 0;
	int padding = 0;
	int[][] comboTable;
	int[][] animIndex;
	int[][] frameTicks;
	int[][] enemyLayout;
	int[][] itemLayout;
	int[][] altFrames;
	int[][] levelData;

	/* 只交给第一个处于激活状态的动画器 */
	private void applyToActiveAnimator(int[] values) {
		if (animators[0].state[1] == 1) {
			animators[0].apply(values);
			return;
		}
		if (animators[1].state[1] == 1) {
			animators[1].apply(values);
		}
	}

	private void tickTimers() {
		if (padding > 0) {
			padding--;
		}
		// baseY moves one step toward zero each tick from either sign, e.g. 3, 2, 1, 0 or -2, -1,
		// 0.
		if (baseY > 0) {
			baseY--;
		}
		if (baseY < 0) {
			baseY++;
		}
		// actionLock survives only while the hero is in state 20 or 30.
		if (actors[0][0].attributes[1] != 20 && actors[0][0].attributes[1] != 30) {
			actionLock = 0;
		}
	}

	/** 释放关卡资源（保留下标 0、1、25、26 的图片和角色） */
	public final void releaseResources() {
		frameImages = null;
		if (tileImages != null) {
			// Starting at 2 and skipping 25 and 26 keeps slots 0, 1, 25 and 26, which are shared
			// across levels.
			for (int i = 2; i < tileImages.length; i++) {
				if (i != 25 && i != 26) {
					tileImages[i] = null;
				}
			}
		}
		if (actors != null) {
			for (int i = 2; i < actors.length; i++) {
				if (i != 25 && i != 26) {
					actors[i] = null;
				}
			}
		}
		levelData = null;
		behavior = null;
		animators = null;
		comboTable = null;
		mapGrid = null;
		iconImages = null;
		animIndex = null;
		frameTicks = null;
		enemyLayout = null;
		itemLayout = null;
		altFrames = null;
		scenePool.clear();
		assetPool.clear();
	}

	/**
	 * 响应玩家按键操作
	 */
	public final void onKeyAction(int key, int direction) {

		// States 14 and 31 ignore every key.
		if (actors[0][0].attributes[1] == 14 || actors[0][0].attributes[1] == 31) {
			return;
		}
		keySwitch: switch (key) {
		case 0: {
			switch (actors[0][0].attributes[1]) {
			case 3:
			case 20:
			case 23:
			case 30:
			case 34: {
				if (!actors[0][0].inAction && actors[0][0].attributes[33] == 0) {
					actors[0][0].attributes[1] = 0;
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[26] = 0;
					actors[0][0].accelX = 0;
					camera.jumpHeight = 160;
				}
				break;
			}
			case 4:
			case 5: {
				if (actors[0][0].inAction) {
					if (actors[0][0].attributes[26] != 0) {
						// Eases off by 3 per press and never goes below 0, e.g. 8, 5, 2, 0.
						actors[0][0].attributes[26] -= 3;
						if (actors[0][0].attributes[26] < 0) {
							actors[0][0].attributes[26] = 0;
						}
					}
					actors[0][0].accelY = 3;
				}
				break;
			}
			case 22:
			case 24: {
				if (!actors[0][0].stunned) {
					actors[0][0].attributes[27] = 0;
				}
				break;
			}
			case 26:
			case 27: {
				// Above 50 goes to state 16. From 1 to 50 goes to state 7, raised to at least 10.
				// At 0 or below the state is left unchanged.
				if (actors[0][0].attributes[5] > 50) {
					actors[0][0].attributes[1] = 16;
				} else if (actors[0][0].attributes[5] > 0) {
					actors[0][0].attributes[1] = 7;
					if (actors[0][0].attributes[5] < 10) {
						actors[0][0].attributes[5] = 10;
					}
				}
				actors[0][0].attributes[30] = 0;
				break;
			}
			default:
				break;
			}
			// attributes[33] equal to 1 overrides whatever state the switch above chose and forces
			// state 0.
			if (actors[0][0].attributes[33] == 1) {
				actors[0][0].attributes[1] = 0;
				actors[0][0].attributes[30] = 0;
			}
			if (hasKey) {
				actors[11][0].attributes[26] = 0;
				actors[11][0].attributes[27] = 0;
				return;
			}
			break;
		}
		case 1:
		case 3: {
			switch (actors[0][0].attributes[1]) {
			case 0:
			case 3:
			case 6:
			case 20:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
			case 28:
			case 30:
			case 32:
			case 33:
			case 34: {
				// collisionTimer is set to 1 below, so holding the key cannot restart the jump
				// until that timer is back to 0.
				if (actors[0][0].attributes[33] == 0 && actors[0][0].collisionTimer == 0) {
					actors[0][0].inAction = true;
					actors[0][0].pendingJump = false;
					actors[0][0].attributes[1] = 4;
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[5] = 0;
					actors[0][0].collisionTimer = 1;
					if (actors[0][0].gliding && actors[0][0].glideState == 27) {
						actors[0][0].attributes[27] = -15;
					}
					actors[0][0].attributes[27] = -19;
					actors[0][0].accelY = 3;
				}
				break;
			}
			case 4:
			case 5: {
				// pendingJump allows one second jump per airborne period. Only a fresh jump from
				// the ground, or entering state 22, clears it again.
				if (actors[0][0].attributes[42] > 0 && actors[0][0].inAction && !actors[0][0].pendingJump) {
					actors[0][0].pendingJump = true;
					actors[0][0].attributes[1] = 21; /* 二次起跳 */
					actors[0][0].attributes[30] = 0;
					actors[0][0].collisionTimer = 2;
					if (actors[0][0].gliding && actors[0][0].glideState == 27) {
						actors[0][0].attributes[27] = -15;
						actors[0][0].attributes[1] = 4;
						actors[0][0].collisionTimer = 1;
					}
					actors[0][0].attributes[27] = -19;
					actors[0][0].accelY = 3;
				}
				break;
			}
			default:
				break;
			}
			// States 7 to 10, 16, 17, 26, 27 and 31 keep their horizontal speed and facing when
			// this key arrives.
			if (actors[0][0].attributes[1] != 7 && actors[0][0].attributes[1] != 8 && actors[0][0].attributes[1] != 9
					&& actors[0][0].attributes[1] != 10 && actors[0][0].attributes[1] != 16
					&& actors[0][0].attributes[1] != 17 && actors[0][0].attributes[1] != 26
					&& actors[0][0].attributes[1] != 27 && actors[0][0].attributes[1] != 31) {
				if (actors[0][0].inAction) {
					actors[0][0].attributes[26] = 8;
					actors[0][0].accelX = 0;
					actors[0][0].attributes[2] = direction;
				}
				// Outside states 11, 14, 18 and 19, this key also ends gliding and stun.
				if (actors[0][0].attributes[1] != 11 && actors[0][0].attributes[1] != 14
						&& actors[0][0].attributes[1] != 18 && actors[0][0].attributes[1] != 19) {
					actors[0][0].gliding = false;
					actors[0][0].stunned = false;
					actors[0][0].glideTime = 0;
					return;
				}
			}
			break;
		}
		case 2: {
			if (actors[0][0].attributes[42] > 0 && actors[0][0].inAction
					&& (actors[0][0].attributes[1] == 4 || actors[0][0].attributes[1] == 5)
					&& !actors[0][0].pendingJump) {
				actors[0][0].pendingJump = true;
				actors[0][0].attributes[1] = 21; /* 二次起跳 */
				actors[0][0].attributes[30] = 0;
				actors[0][0].collisionTimer = 2;
				if (actors[0][0].gliding && actors[0][0].glideState == 27) {
					actors[0][0].attributes[27] = -15;
					actors[0][0].attributes[1] = 4;
					actors[0][0].collisionTimer = 1;
				}
				actors[0][0].attributes[27] = -19;
				actors[0][0].attributes[26] = 0;
				actors[0][0].accelX = 0;
				actors[0][0].accelY = 3;
			}
			// This branch runs unless the hero is already in state 22 or 24 and not stunned. In
			// that held case the else branch counts frameTicks[0][0] instead.
			if (actors[0][0].attributes[1] != 22 && actors[0][0].attributes[1] != 24 || actors[0][0].stunned) {
				// Because && binds tighter than ||, findCollidingTarget(2) alone is enough to
				// enter state 22; the stage-type test (column 3 equal to 0, 2 or 3) only gates the
				// tile check with comboTable[0].
				if (!actors[0][0].stunned && actors[0][0].attributes[1] != 18 && actors[0][0].attributes[1] != 19
						&& (findCollidingTarget(2)
								|| (input.stageTable[game.stageId][3] == 0 || input.stageTable[game.stageId][3] == 2
										|| input.stageTable[game.stageId][3] == 3)
										&& actors[0][0].checkTileHit(input, comboTable[0], 2, 1))) {
					actors[0][0].inAction = true;
					actors[0][0].accelY = 0;
					actors[0][0].accelX = 0;
					actors[0][0].attributes[1] = 22;
					actors[0][0].pendingJump = false;
					actors[0][0].collisionTimer = 0;
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[27] = -4;
					actors[0][0].attributes[26] = 0;
				}
			} else {
				actors[0][0].inAction = true;
				frameTicks[0][0]++;
				actors[0][0].attributes[1] = 22;
				actors[0][0].pendingJump = false;
				actors[0][0].attributes[30] = 0;
				actors[0][0].attributes[27] = -4;
				actors[0][0].attributes[26] = 0;
				actors[0][0].accelY = 0;
				actors[0][0].accelX = 0;
				if (!actors[0][0].gliding && actors[0][0].checkTileHit(input, comboTable[1], 3, 1)) {
					actors[0][0].accelY = 0;
					actors[0][0].accelX = 0;
					actors[0][0].stunned = true;
					actors[0][0].updateStun();
				}
				if (actors[0][0].gliding && !findCollidingTarget(2)) {
					actors[0][0].attributes[1] = 0;
					actors[0][0].attributes[27] = 0;
				}
			}
			// State 26 only qualifies when attributes[5] is above 4, since the && binds to that
			// one term; every other listed state qualifies on its own.
			if (actors[0][0].attributes[33] == 0 && actors[0][0].collisionTimer == 0
					&& (actors[0][0].attributes[1] == 0 || actors[0][0].attributes[1] == 3
							|| actors[0][0].attributes[1] == 6 || actors[0][0].attributes[1] == 20
							|| actors[0][0].attributes[1] == 23 || actors[0][0].attributes[1] == 30
							|| actors[0][0].attributes[1] == 26 && actors[0][0].attributes[5] > 4
							|| actors[0][0].attributes[1] == 27 || actors[0][0].attributes[1] == 28
							|| actors[0][0].attributes[1] == 32 || actors[0][0].attributes[1] == 33
							|| actors[0][0].attributes[1] == 34)) {
				actors[0][0].inAction = true;
				actors[0][0].pendingJump = false;
				actors[0][0].attributes[26] = 0;
				actors[0][0].attributes[1] = 4;
				actors[0][0].attributes[30] = 0;
				actors[0][0].attributes[5] = 0;
				actors[0][0].accelX = 0;
				actors[0][0].collisionTimer = 1;
				// This only raises the jump speed: a value already below -19 is kept, so -22 stays
				// -22 while -4 becomes -19. The glide check after it then overrides with -15.
				if (actors[0][0].attributes[27] > -19) {
					actors[0][0].attributes[27] = -19;
				}
				if (actors[0][0].gliding && actors[0][0].glideState == 27) {
					actors[0][0].attributes[27] = -15;
				}
				actors[0][0].gliding = false;
				actors[0][0].glideTime = 0;
				actors[0][0].accelY = 3;
				return;
			}
			break;
		}
		case 4:
		case 6: {
			switch (actors[0][0].attributes[1]) {
			case 0:
			case 3:
			case 6:
			case 20:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
			case 28:
			case 30:
			case 32:
			case 33:
			case 34: {
				if (actors[0][0].attributes[33] == 0) {
					actors[0][0].attributes[1] = 3;
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[5] = 0;
					actors[0][0].stunned = false;
					actors[0][0].attributes[26] = 6;
				}
				break;
			}
			default:
				break;
			}
			if (actors[0][0].attributes[1] != 7 && actors[0][0].attributes[1] != 8 && actors[0][0].attributes[1] != 9
					&& actors[0][0].attributes[1] != 10 && actors[0][0].attributes[1] != 16
					&& actors[0][0].attributes[1] != 17 && actors[0][0].attributes[1] != 26
					&& actors[0][0].attributes[1] != 27 && actors[0][0].attributes[1] != 31) {
				// Direction 2 never changes facing, and states 12, 20 and 30 keep their facing.
				if (direction != 2 && actors[0][0].attributes[1] != 30 && actors[0][0].attributes[1] != 20
						&& actors[0][0].attributes[1] != 12) {
					actors[0][0].attributes[2] = direction;
				}
				if (actors[0][0].inAction) {
					actors[0][0].attributes[26] = 8;
				}
			}
			// Only glide states 56, 59 and 64 are cancelled by this key.
			if (actors[0][0].gliding && (actors[0][0].glideState == 56 || actors[0][0].glideState == 59
					|| actors[0][0].glideState == 64)) {
				actors[0][0].gliding = false;
				actors[0][0].glideTime = 0;
				return;
			}
			break;
		}
		case 5: {
			switch (actors[0][0].attributes[1]) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 6:
			case 28:
			case 32:
			case 33:
			case 34: {
				// Slot 1 may be null, so it is checked before its state is read.
				if (actors[1] != null && actors[1][0].attributes[1] == 14) {
					actors[0][0].attributes[1] = 26; /* 投掷 */
					actors[0][0].attributes[30] = 0;
					break keySwitch;
				}
				break;
			}
			case 4:
			case 5: {
				if (actors[1] != null && actors[1][0].attributes[1] == 14) {
					actors[0][0].attributes[1] = 7;
					actors[0][0].attributes[5] = 10;
					actors[0][0].attributes[30] = 0;
				}
				break;
			}
			default:
				break;
			}
			return;
		}
		case 7:
		case 9: {
			switch (actors[0][0].attributes[1]) {
			case 0:
			case 3:
			case 6:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
			case 28:
			case 32:
			case 33:
			case 34: {
				if (actors[0][0].attributes[33] == 0) {
					// Values of attributes[43] other than 1 or 2 leave the state as it is, but
					// still reset attributes[30] and attributes[5].
					if (actors[0][0].attributes[43] == 1) {
						actors[0][0].attributes[1] = 30;
					} else if (actors[0][0].attributes[43] == 2) {
						actors[0][0].attributes[1] = 20;
					}
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[5] = 0;
					if (direction != 2) {
						actors[0][0].attributes[2] = direction;
					}
				}
				break;
			}
			case 20:
			case 30: {
				if (actors[0][0].attributes[33] == 0) {
					if (actors[0][0].attributes[43] == 1) {
						actors[0][0].attributes[1] = 30;
					} else if (actors[0][0].attributes[43] == 2) {
						actors[0][0].attributes[1] = 20;
					}
					actors[0][0].attributes[30] = 0;
					break keySwitch;
				}
				break;
			}
			default:
				break;
			}
			return;
		}
		case 8: {
			// Same split as key 2, but for state 24 with attributes[27] set to +10 instead of -4.
			if (actors[0][0].attributes[1] != 22 && actors[0][0].attributes[1] != 24 || actors[0][0].stunned) {
				if (actors[0][0].attributes[1] != 7 && actors[0][0].attributes[1] != 8
						&& actors[0][0].attributes[1] != 9 && actors[0][0].attributes[1] != 10
						&& actors[0][0].attributes[1] != 16 && actors[0][0].attributes[1] != 17
						&& actors[0][0].attributes[1] != 18 && actors[0][0].attributes[1] != 19
						&& actors[0][0].attributes[1] != 12) {
					if (!findCollidingTarget(8) && (actors[0][0].stunned
							|| input.stageTable[game.stageId][3] != 0 && input.stageTable[game.stageId][3] != 2
									&& input.stageTable[game.stageId][3] != 3
							|| actors[0][0].attributes[1] == 5
							|| !actors[0][0].checkTileHit(input, comboTable[1], 3, 1)
									&& !actors[0][0].checkTileHit(input, comboTable[0], 3, 1))) {
						// With no target or tile to grab, a grounded hero in states 0, 26, 27, 32
						// or 33 moves to state 34 and the camera drops to 50. Key 0 leaving state
						// 34 restores it to 160.
						if (actors[0][0].attributes[33] == 0 && (actors[0][0].attributes[1] == 0
								|| actors[0][0].attributes[1] == 32 || actors[0][0].attributes[1] == 26
								|| actors[0][0].attributes[1] == 27 || actors[0][0].attributes[1] == 33)) {
							actors[0][0].attributes[30] = 0;
							actors[0][0].attributes[1] = 34;
							camera.jumpHeight = 50;
							return;
						}
						break;
					}
					actors[0][0].inAction = true;
					actors[0][0].accelY = 0;
					actors[0][0].accelX = 0;
					actors[0][0].attributes[1] = 24;
					actors[0][0].attributes[30] = 0;
					actors[0][0].attributes[27] = 10;
					actors[0][0].attributes[26] = 0;
					return;
				}
				break;
			}
			actors[0][0].accelY = 0;
			actors[0][0].accelX = 0;
			actors[0][0].attributes[1] = 24;
			actors[0][0].collisionTimer = 0;
			actors[0][0].attributes[30] = 0;
			actors[0][0].attributes[27] = 10;
			actors[0][0].attributes[26] = 0;
			if (!actors[0][0].gliding && actors[0][0].checkTileHit(input, comboTable[2], 3, 1)) {
				actors[0][0].stunned = true;
				actors[0][0].accelY = 0;
				actors[0][0].accelX = 0;
				actors[0][0].updateStun();
			} else if (!actors[0][0].gliding && !actors[0][0].checkTileHit(input, comboTable[2], 3, 1)
					&& !actors[0][0].checkTileHit(input, comboTable[0], 3, 1)) {
				actors[0][0].attributes[1] = 0;
				actors[0][0].attributes[30] = 0;
			}
			if (actors[0][0].gliding && !findCollidingTarget(8)) {
				actors[0][0].attributes[1] = 0;
				actors[0][0].attributes[30] = 0;
				return;
			}
			break;
		}
		case 10:
			return;
		case 17: {
			switch (actors[0][0].attributes[1]) {
			case 0:
			case 3:
			case 6:
			case 18:
			case 19:
			case 26:
			case 27:
			case 28:
			case 32:
			case 33: {
				if (actors[0][0].attributes[33] == 0) {
					if (actors[0][0].attributes[1] == 18) {
						// padding is counted down by tickTimers, so it lasts two ticks.
						// attributes[37] is 0 when coming from state 18 and 18 otherwise.
						padding = 2;
						actors[0][0].attributes[37] = 0;
					} else {
						padding = 2;
						actors[0][0].attributes[37] = 18;
					}
					actors[0][0].attributes[5] = 0;
					actors[0][0].attributes[1] = 19;
				}
				break;
			}
			default:
				break;
			}
			return;
		}
		// Keys 111 to 119 drive actors[11] directly. That slot is not kept by releaseResources, so
		// these keys need a loaded level.
		case 111:
		case 113: {
			actors[11][0].attributes[26] = 6;
			actors[11][0].attributes[27] = -6;
			actors[0][0].attributes[2] = direction;
			actors[11][0].attributes[2] = direction;
			return;
		}
		case 112:
			actors[11][0].attributes[27] = -6;
			return;
		case 114:
		case 116: {
			actors[11][0].attributes[26] = 6;
			actors[0][0].attributes[2] = direction;
			actors[11][0].attributes[2] = direction;
			return;
		}
		case 117:
		case 119: {
			actors[11][0].attributes[26] = 6;
			actors[11][0].attributes[27] = 6;
			actors[0][0].attributes[2] = direction;
			actors[11][0].attributes[2] = direction;
			return;
		}
		case 118:
			actors[11][0].attributes[27] = 6;
			break;
		default:
			break;
		}
	}

}
