import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Holds per-level sprite state. actors is indexed by sprite type, and images, tileImages and the
 * per-instance arrays built in case 38 use the same index.
 */
public final class GameLevel {
	GameCanvas game;
	Image[] effectImages;
	Image[] images;
	Image[][] tileImages;
	private int frameCounter = 0;
	private boolean[] keyPressed = new boolean[2];
	private int[] itemCounts = new int[25];
	private int cursor = 0;
	PlayerSprite[][] actors;
	private Settings frameData;
	StageDirector behavior;
	Hero input;
	PlayerMotion camera;
	private Random random;
	private SpriteAnimator audio;
	private int[] cellX = new int[25];
	private int[] cellY = new int[25];
	private int[] cellState = new int[20];
	private int loadCount = 0;
	private int lowCount = 0;
	private int highCount = 0;
	int activeCount = 0;
	int phase = 0;
	int promptFlag;
	private boolean messageShown;
	short[] indexBuffer;
	private int dataPos;
	private int focusRow;
	private boolean dirty;
	boolean hasKey = false;
	int drawCount = 0;
	int[][] hitboxOffsets;
	SequenceCursor[] animators;
	SpriteCache effects;
	EffectData effectData;
	boolean loaded;
	private int[] animFrames = { 1, 1, 1 };
	int[][] comboTable;
	int[][] animIndex;
	int[][] frameTicks;
	int[][] enemyLayout;
	int[][] itemLayout;
	int[][] altFrames;
	int[] lastCell = { -1, -1 };
	int[][] levelData;

	/**
	 * Runs one loading step chosen by game.subMode. Later steps read fields set by earlier ones
	 * (case 22 uses loadCount from 18, case 26 uses cursor from 20, case 28 uses the bytes from
	 * 26), so one load must run them in ascending order. Sprites allocated by an earlier load are
	 * kept.
	 */
	public final void loadSprites(int[][] spriteList) {
		switch (game.subMode) {
		case 18:
			if (levelData == null) {
				levelData = frameData.readTable("/Sprite/Spritenum.txt");
			}
			if (hitboxOffsets == null) {
				hitboxOffsets = frameData.readTable("/Sprite/Spruteispian.txt");
			}
			if (comboTable != null) {
				comboTable = null;
			}
			if (images == null) {
				images = new Image[82];
			}
			if (actors == null) {
				actors = new PlayerSprite[82][];
			}
			if (tileImages == null) {
				tileImages = new Image[actors.length][];
			}
			loadCount = 0;
			lowCount = 0;
			highCount = 0;
			// count how many instances of each sprite type the level uses
			int[] typeCounts = new int[levelData.length];

			for (int n = 0; n < spriteList.length; ++n) {
				++typeCounts[spriteList[n][0]];
			}

			for (int type = 0; type < typeCounts.length; ++type) {
				if (typeCounts[type] != 0) {
					if (actors[type] == null) {
						// Type 0, and type 31 when type 3 exists, take the else branch. Type 3 is
						// visited before 31, so actors[3] is already set by the time 31 is
						// reached.
						if (type != 0 && (type != 31 || actors[3] == null)) {
							if (actors[type] == null) {
								actors[type] = new PlayerSprite[typeCounts[type]];
								// cellX holds only the types newly allocated in this pass, at most
								// 25. Types kept from an earlier load are not queued again.
								cellX[loadCount] = type;
								++loadCount;
							}
						} else {
							if (type == 31 && actors[3] != null) {
								// The three extra type-31 slots match the three it gets below when
								// type 3 is present on its own. For example, two type-31 entries
								// with type 3 present give 5 slots.
								actors[type] = new PlayerSprite[typeCounts[type] + 3];
							} else if (actors[type] == null) {
								// Type 0 always gets exactly one instance, however often it
								// appears in the list.
								actors[type] = new PlayerSprite[1];
							}

							cellX[loadCount] = type;
							++loadCount;
						}
					}

					// some sprite types need companion sprites
					if (type == 4) {
						if (actors[36] == null) {
							actors[36] = new PlayerSprite[1];
							cellX[loadCount] = 36;
							++loadCount;
						}
					} else if (type == 5) {
						if (actors[35] == null) {
							actors[35] = new PlayerSprite[typeCounts[type]];
							cellX[loadCount] = 35;
							++loadCount;
						}
					} else if (type == 7) {
						if (actors[29] == null) {
							actors[29] = new PlayerSprite[1];
							cellX[loadCount] = 29;
							++loadCount;
						}
					} else if (type == 9) {
						if (actors[67] == null) {
							actors[67] = new PlayerSprite[typeCounts[type]];
							cellX[loadCount] = 67;
							++loadCount;
						}
					} else if (type == 13) {
						if (actors[34] == null) {
							actors[34] = new PlayerSprite[1];
							cellX[loadCount] = 34;
							++loadCount;
						}
					} else if (type == 15) {
						if (actors[28] == null) {
							actors[28] = new PlayerSprite[typeCounts[type]];
							cellX[loadCount] = 28;
							++loadCount;
						}
					} else if (type == 17) {
						if (actors[46] == null) {
							actors[46] = new PlayerSprite[typeCounts[type]];
							cellX[loadCount] = 46;
							++loadCount;
						}

						if (actors[40] == null) {
							actors[40] = new PlayerSprite[2];
							cellX[loadCount] = 40;
							++loadCount;
						}
					} else if (type == 18) {
						if (actors[33] == null) {
							actors[33] = new PlayerSprite[1];
							cellX[loadCount] = 33;
							++loadCount;
						}
					} else if (type == 20) {
						if (actors[39] == null) {
							actors[39] = new PlayerSprite[4];
							cellX[loadCount] = 39;
							++loadCount;
						}
					} else if (type == 21) {
						if (actors[32] == null) {
							actors[32] = new PlayerSprite[2];
							cellX[loadCount] = 32;
							++loadCount;
						}
					} else if (type == 22) {
						// Unlike the other companions, types 18 and 37 are reallocated and queued
						// on every pass that sees type 22 or 23.
						actors[18] = new PlayerSprite[2];
						cellX[loadCount] = 18;
						++loadCount;
					} else if (type == 23) {
						actors[37] = new PlayerSprite[4];
						cellX[loadCount] = 37;
						++loadCount;
					} else if (type == 24) {
						if (actors[52] == null) {
							actors[52] = new PlayerSprite[1];
							cellX[loadCount] = 52;
							++loadCount;
						}

						if (actors[10] == null) {
							actors[10] = new PlayerSprite[1];
							cellX[loadCount] = 10;
							++loadCount;
						}

						if (actors[53] == null) {
							actors[53] = new PlayerSprite[9];
							cellX[loadCount] = 53;
							++loadCount;
						}
					} else if (type == 43) {
						if (actors[57] == null) {
							actors[57] = new PlayerSprite[typeCounts[43]];
							cellX[loadCount] = 57;
							++loadCount;
						}
					} else if (type == 44) {
						if (actors[47] == null) {
							// There are four companions per instance, so three type-44 entries
							// give 12 slots.
							actors[47] = new PlayerSprite[4 * typeCounts[44]];
							cellX[loadCount] = 47;
							++loadCount;
						}
					} else if (type == 59) {
						if (actors[60] == null) {
							actors[60] = new PlayerSprite[typeCounts[59]];
							cellX[loadCount] = 60;
							++loadCount;
						}
					} else if (type == 68 && actors[61] == null) {
						actors[61] = new PlayerSprite[typeCounts[68]];
						cellX[loadCount] = 61;
						++loadCount;
					}
				}
			}

			// Type 3 always brings three type-31 instances, even when the level lists none.
			if (actors[3] != null && actors[31] == null) {
				actors[31] = new PlayerSprite[3];
				cellX[loadCount] = 31;
				++loadCount;
			}

			// A type-0 instance brings single instances of types 1, 25 and 26.
			if (actors[0] != null) {
				if (actors[1] == null) {
					actors[1] = new PlayerSprite[1];
					cellX[loadCount] = 1;
					++loadCount;
				}

				if (actors[25] == null) {
					actors[25] = new PlayerSprite[1];
					cellX[loadCount] = 25;
					++loadCount;
				}

				if (actors[26] == null) {
					actors[26] = new PlayerSprite[1];
					cellX[loadCount] = 26;
					++loadCount;
				}
			}
			break;
		case 19:
			animFrames[0] = 1;
			animFrames[1] = 1;
			animFrames[2] = 1;
			focusRow = 0;
			dataPos = 0;
			if (indexBuffer == null) {
				// activeCount and phase are reset only when the buffer is first created, so later
				// passes keep their values.
				indexBuffer = new short[100];
				activeCount = 0;
				phase = 0;
			}
			break;
		case 20:
			messageShown = false;
			keyPressed[0] = false;
			keyPressed[1] = false;

			// collect the sprite images that still have to be loaded; types 2-6 and 30/51 share one image
			for (int type = 0; type < actors.length; ++type) {
				if (actors[type] != null) {
					if (type >= 2 && type <= 6) {
						if (tileImages[type] == null && images[2] == null && !keyPressed[0]) {
							itemCounts[cursor] = 2;
							keyPressed[0] = true;
							++cursor;
						}
					} else if (type != 30 && type != 51) {
						if (tileImages[type] == null && images[type] == null) {
							itemCounts[cursor] = type;
							++cursor;
						}
					} else if (tileImages[type] == null && images[30] == null && !keyPressed[1]) {
						itemCounts[cursor] = 30;
						keyPressed[1] = true;
						++cursor;
					}
				}
			}
			break;
		case 22:
			// lowCount and highCount are reset only in case 18, so this split must run once per
			// load. Types up to 30 go to cellY and higher ones to cellState, which holds 20
			// entries. Case 23 loads the second group.
			for (int n = 0; n < loadCount; ++n) {
				if (cellX[n] > 30) {
					cellState[highCount] = cellX[n];
					++highCount;
				} else {
					cellY[lowCount] = cellX[n];
					++lowCount;
				}
			}

			effects.loadSprites(cellY, lowCount, actors.length, 0);
			break;
		case 23:
			effects.loadSprites(cellState, highCount, actors.length, 1);
			break;
		case 24:
			effects.loadSpriteAi(cellX, loadCount, actors.length);
			break;
		case 26:
			String[] names = new String[cursor];

			for (int n = 0; n < names.length; ++n) {
				// For example, id 2 reads the entry "/SpriteImage/2.png" from the pack.
				names[n] = new StringBuffer().append("/SpriteImage/").append(itemCounts[n]).append(".png").toString();
			}

			byte[][] data = PakLoader.readEntries("/SpriteImage/spriteimag.pak", names, effects);

			for (int n = 0; n < data.length; ++n) {
				// Bytes are stored by image id, so the slots for shared ids 2 and 30 serve every
				// type that maps to them.
				effects.spriteBytes[itemCounts[n]] = data[n];
				data[n] = null;
			}
			break;
		case 28:
			// Decoding is split over cases 28, 30, 32 and 34 by type range (0-11, 12-34, 35-59, 60
			// up). Each id's bytes are dropped once decoded, and the images test skips ids already
			// decoded, so a shared sheet is decoded only once.
			for (int type = 0; type < 12; ++type) {
				if (actors[type] != null) {
					if (type >= 2 && type <= 6) {
						if (tileImages[type] == null && images[2] == null) {
							loadImage(images, effects.spriteBytes[2], 2);
							effects.spriteBytes[2] = null;
						}
					} else if (tileImages[type] == null && images[type] == null) {
						loadImage(images, effects.spriteBytes[type], type);
						effects.spriteBytes[type] = null;
					}
				}
			}
			break;
		case 30:
			for (int type = 12; type < 35; ++type) {
				if (actors[type] != null && tileImages[type] == null && images[type] == null) {
					loadImage(images, effects.spriteBytes[type], type);
					effects.spriteBytes[type] = null;
				}
			}
			break;
		case 32:
			for (int type = 35; type < 60; ++type) {
				if (actors[type] != null) {
					// Type 51 uses image 30. If type 30 is present, that image was decoded in case
					// 30 and is skipped here.
					if (type == 51) {
						if (tileImages[type] == null && images[30] == null) {
							loadImage(images, effects.spriteBytes[30], 30);
							effects.spriteBytes[30] = null;
						}
					} else if (tileImages[type] == null && images[type] == null) {
						loadImage(images, effects.spriteBytes[type], type);
						effects.spriteBytes[type] = null;
					}
				}
			}
			break;
		case 34:
			for (int type = 60; type < actors.length; ++type) {
				if (actors[type] != null && tileImages[type] == null && images[type] == null) {
					loadImage(images, effects.spriteBytes[type], type);
					effects.spriteBytes[type] = null;
				}
			}

			// Empties the queue built in case 20, ready for the next load.
			cursor = 0;
			break;
		case 36:
			if (effectImages == null) {
				effectImages = new Image[3];
				game.loadImages(effectImages, "/SpriteImage/effectimg.bin", 0);

				// If a PNG fails to load, the error is printed and that effectImages slot stays
				// null.
				try {
					effectImages[1] = Image.createImage("/SpriteImage/effectimg1.png");
					effectImages[2] = Image.createImage("/SpriteImage/effectimg2.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 38:
			for (int type = 0; type < actors.length; ++type) {
				if (actors[type] != null) {
					for (int n = 0; n < actors[type].length; ++n) {
						// Only empty slots get new instances, so sprites kept from an earlier load
						// keep their state.
						if (actors[type][n] == null) {
							actors[type][n] = new PlayerSprite(input, game, random);
							actors[type][n].setAccelY(levelData[type]);
						}
					}
				}
			}

			applyEvents(spriteList);
			// These per-instance arrays are rebuilt on every pass, with one entry per slot of each
			// type.
			animIndex = new int[actors.length][];
			frameTicks = new int[actors.length][];
			enemyLayout = new int[actors.length][];
			itemLayout = new int[actors.length][];
			altFrames = new int[actors.length][];

			for (int type = 0; type < actors.length; ++type) {
				if (actors[type] != null) {
					animIndex[type] = new int[actors[type].length];
					frameTicks[type] = new int[actors[type].length];
					enemyLayout[type] = new int[actors[type].length];
					itemLayout[type] = new int[actors[type].length];
					altFrames[type] = new int[actors[type].length];

					for (int n = 0; n < actors[type].length; ++n) {
						animIndex[type][n] = 0;
						frameTicks[type][n] = 0;
						enemyLayout[type][n] = 0;
						itemLayout[type][n] = 0;
						altFrames[type][n] = 0;
					}
				}
			}
			break;
		case 40:
			for (int type = 0; type < actors.length; ++type) {
				if (actors[type] != null) {
					for (int n = 0; n < actors[type].length; ++n) {
						PlayerSprite sprite = actors[type][n];
						// This needs the tables that the effects loads in cases 22 to 24 have
						// filled.
						sprite.hitboxes = effects.pixels[type];
						sprite.animFrames = effects.secondaryFrames[type];
						sprite.spriteFrames = effects.primaryFrames[type];
						sprite.frameCounts = effects.offsets[type];
						sprite.boxTable = effects.hitBoxes[type];
						sprite.paletteIndex = effects.lengths[type];
					}
				}
			}

			if (audio == null) {
				audio = new SpriteAnimator(game, camera);
			}

			if (actors[0] != null) {
				behavior = new StageDirector(actors[0][0], actors, frameData, random);
				behavior.eventTable = effects.frameSets[0];
				behavior.triggers = effects.animD[0];
				behavior.stateRanges = effects.animE[0];
				behavior.conditionTargets = effects.animB[0];
				behavior.conditions = effects.animC[0];
				// collisionBoxes is taken from rangePairs only after the StageDirector has been
				// built.
				actors[0][0].collisionBoxes = behavior.rangePairs;
			}
			break;
		case 42:
			// hand each sprite type the AI tables it uses
			for (int type = 1; type < actors.length; ++type) {
				if (actors[type] != null) {
					for (int n = 0; n < actors[type].length; ++n) {
						BattleAi opponent;
						switch (type) {
						case 1:
						case 7:
						case 9:
						case 28:
						case 33:
						case 34:
						case 36:
						case 38:
						case 40:
						case 57:
						case 58:
							// In every case below, opponent is read only after setOpponents has
							// run.
							actors[type][n].setOpponents(actors);
							opponent = actors[type][n].opponent;
							opponent.actionRules = effects.frameSets[type];
							opponent.setTables(effects.animB[type], effects.animC[type]);
							opponent.transitions = effects.animD[type];
							break;
						case 2:
						case 5:
						case 37:
							actors[type][n].setOpponents(actors);
							opponent = actors[type][n].opponent;
							opponent.actionRules = effects.frameSets[type];
							opponent.transitions = effects.animD[type];
							opponent.setTables(effects.animB[type], effects.animC[type]);
							opponent.ranges = effects.animE[type];
							break;
						case 3:
						case 20:
							actors[type][n].setOpponents(actors);
							opponent = actors[type][n].opponent;
							opponent.actionRules = effects.frameSets[type];
							opponent.rules = effects.animA[type];
							opponent.setTables(effects.animB[type], effects.animC[type]);
							opponent.transitions = effects.animD[type];
							break;
						case 4:
						case 6:
						case 8:
						case 14:
						case 19:
						case 21:
							actors[type][n].setOpponents(actors);
							opponent = actors[type][n].opponent;
							opponent.actionRules = effects.frameSets[type];
							opponent.rules = effects.animA[type];
							opponent.transitions = effects.animD[type];
							opponent.setTables(effects.animB[type], effects.animC[type]);
							opponent.ranges = effects.animE[type];
							break;
						case 10:
							actors[type][n].setOpponents(actors);
							opponent = actors[type][n].opponent;
							opponent.actionRules = effects.frameSets[type];
							opponent.rules = effects.animA[type];
							opponent.ranges = effects.animE[type];
							break;
						case 11:
						case 29:
						case 32:
						case 39:
						case 44:
						case 45:
						case 46:
						case 47:
						case 50:
						case 52:
						case 53:
						case 54:
						case 55:
						case 56:
						case 60:
						case 61:
						case 62:
						case 63:
						case 64:
						case 65:
						case 68:
						case 70:
						case 74:
							actors[type][n].setOpponents(actors);
							opponent = actors[type][n].opponent;
							opponent.actionRules = effects.frameSets[type];
							break;
						case 12:
						case 31:
						case 35:
						case 42:
						case 43:
						case 48:
						case 49:
						case 59:
						case 66:
						case 67:
						case 69:
							actors[type][n].setOpponents(actors);
							opponent = actors[type][n].opponent;
							opponent.actionRules = effects.frameSets[type];
							opponent.transitions = effects.animD[type];
							break;
						case 13:
						case 15:
						case 16:
						case 17:
						case 18:
						case 22:
							actors[type][n].setOpponents(actors);
							opponent = actors[type][n].opponent;
							opponent.actionRules = effects.frameSets[type];
							opponent.rules = effects.animA[type];
							opponent.transitions = effects.animD[type];
							break;
						case 23:
						case 24:
							actors[type][n].setOpponents(actors);
							opponent = actors[type][n].opponent;
							opponent.actionRules = effects.frameSets[type];
							opponent.transitions = effects.animD[type];
							opponent.ranges = effects.animE[type];
							break;
						case 25:
						case 26:
						case 71:
						case 72:
						case 75:
						case 76:
						case 77:
						case 78:
						case 79:
						case 80:
						case 81:
							actors[type][n].setOpponents(actors);
							opponent = actors[type][n].opponent;
							opponent.actionRules = effects.frameSets[type];
							opponent.rules = effects.animA[type];
							break;
						case 30:
						case 51:
							actors[type][n].setOpponents(actors);
							opponent = actors[type][n].opponent;
							opponent.actionRules = effects.frameSets[type];
							opponent.ranges = effects.animE[type];
							break;
						default:
							break;
						}
					}
				}
			}

			// Column 3 of the stage settings picks the combo set. The values 0 and 2 or 3 each
			// give their own ids; any other value fills rows 0-2 with 100 and sets ignoredTile to
			// 0. Row 3 is the same in all three sets. This step needs actors[0][0] to exist.
			if (input.stageSettings[game.stageId][3] == 0) {
				comboTable = new int[4][];
				comboTable[0] = new int[2];
				comboTable[1] = new int[1];
				comboTable[2] = new int[1];
				comboTable[3] = new int[3];
				comboTable[0][0] = 20;
				comboTable[0][1] = 21;
				comboTable[1][0] = 24;
				comboTable[2][0] = 25;
				comboTable[3][0] = 56;
				comboTable[3][1] = 59;
				comboTable[3][2] = 64;
				actors[0][0].ignoredTile = comboTable[1][0];
			} else if (input.stageSettings[game.stageId][3] == 2 || input.stageSettings[game.stageId][3] == 3) {
				comboTable = new int[4][];
				comboTable[0] = new int[2];
				comboTable[1] = new int[1];
				comboTable[2] = new int[1];
				comboTable[3] = new int[3];
				comboTable[0][0] = 22;
				comboTable[0][1] = 26;
				comboTable[1][0] = 27;
				comboTable[2][0] = 23;
				comboTable[3][0] = 56;
				comboTable[3][1] = 59;
				comboTable[3][2] = 64;
				actors[0][0].ignoredTile = comboTable[1][0];
			} else {
				comboTable = new int[4][];
				comboTable[0] = new int[1];
				comboTable[1] = new int[1];
				comboTable[2] = new int[1];
				comboTable[3] = new int[3];
				comboTable[0][0] = 100;
				comboTable[1][0] = 100;
				comboTable[2][0] = 100;
				comboTable[3][0] = 56;
				comboTable[3][1] = 59;
				comboTable[3][2] = 64;
				actors[0][0].ignoredTile = 0;
			}

			// The two cursors and the effect tables are built once. Later passes only hand the
			// effect images to audio.
			if (animators == null) {
				animators = new SequenceCursor[2];
				if (effectData.effectTable0 == null) {
					effectData.effectTable0 = effectData.settings.readTable("/AI/effect0.txt");
					effectData.loadFrames("/AI/effect1.txt");
					effectData.effectTable2 = effectData.settings.readTable("/AI/effect2.txt");
				}

				for (int n = 0; n < animators.length; ++n) {
					animators[n] = new SequenceCursor(frameData, game, camera);
					SequenceCursor seq = animators[n];
					seq.image = effectImages[0];
					seq.table = effectData.effectTable0;
					// cut the effect sheet into single frames once
					if (seq.frames == null) {
						seq.frames = new Image[seq.table.length];

						for (int f = 0; f < seq.frames.length; ++f) {
							// Columns 1 to 4 of each effect0 row give the x, y, width and height
							// of one frame in effectImages[0], which case 36 must have loaded.
							// Transform 0 leaves the frame unrotated.
							seq.frames[f] = Image.createImage(seq.image, seq.table[f][1], seq.table[f][2], seq.table[f][3], seq.table[f][4], 0);
						}
					}

					// Only the cut frames are kept; the sheet reference is dropped.
					seq.image = null;
					seq.scripts = effectData.effectFrames;
					seq.sequences = effectData.effectTable2;
				}
			}

			audio.loadImages(effectImages);
			break;
		case 44:
			sliceImages();
			hasKey = false;
			break;
		default:
			break;
		}

	}
}
