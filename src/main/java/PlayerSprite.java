/*
 * Simulates one game sprite whose whole state lives in the int array attributes, where [0] selects
 * the kind, [1] the state, [2] the facing (0 moves left, 1 moves right), [8]/[9] hold x and foot
 * y, [10]/[11] width and height, [26]/[27] horizontal and vertical speed, and [47]/[48] the
 * position before the move. Each tick, updateMotion or updateStateMachine picks speeds,
 * accelerations and sometimes the next state from the state and kind. applyHorizontalMotion and
 * applyVerticalMotion then add the speeds to the position. resolveWallCollision, checkTileHit and
 * collideWith push the sprite back out of solid tiles of the Hero map or out of other sprites'
 * boxes. Patrolling kinds move around anchorX/anchorY through advanceTowardTarget and
 * enterStateIfAllowed, sharing stepCounter as a pause timer, while computeVelocity prepares
 * fixed-point velocities that some states drain through subPixelX/subPixelY.
 */
import java.util.Random;

public final class PlayerSprite
{
	/**
	 * Tile grid read by resolveWallCollision: tiles[col][row] gives an id in entry 0 and a flag in
	 * entry 2 that must be 0 for the tile to block, and rows and columns bound every scan.
	 * checkTileHit reads the map passed to it instead of this field.
	 */
	private Hero map;
	/**
	 * Supplies level, which selects the solid tile ranges through map.stageTypes and the
	 * level-only exceptions, plus the camera bounds and the riding flag read during collisions.
	 */
	GameCanvas game;

	/**
	 * Generator passed in by the constructor; setOpponents hands the same instance to BattleAi, so
	 * both draw from one sequence.
	 */
	private Random random;

	/**
	 * Multiplier in computeVelocity; with stepDivisor it sets how many 1/10000-pixel units a
	 * launched sprite gains per tick, about 14 px along its line.
	 */
	private int speedScale=14;
	/**
	 * Fixed-point velocity from computeVelocity, in 1/10000 px per tick; state 14 zeroes both
	 * together with the remainders.
	 */
	int velocityX,velocityY;

	/**
	 * subPixelX/subPixelY carry the fractional remainder between ticks; stepDivisor is the capped
	 * integer root from computeVelocity and is at least 1, so the divisions there never divide by
	 * zero.
	 */
	private int subPixelX,subPixelY,stepDivisor;

	/**
	 * Tile group id that the horizontal scans in resolveWallCollision let the sprite pass through;
	 * 0 means no group is passed.
	 */
	int ignoredTile;

	boolean dropped;
	
	int[][] hitboxes;

	int[][][] spriteFrames;
	int[][][] animFrames;

	int[] frameCounts;
	int[] paletteIndex;

	boolean onScreen=false;
	boolean updating=true;

	/**
	 * Changes only the horizontal fixed-point step of states 19, 32 and 33 with kind 26: when true
	 * a negative velocityX is added as it is instead of by its magnitude.
	 */
	boolean reverseGravity=false;

	int[][] collisionBoxes;

	/**
	 * Pause counter shared by advanceTowardTarget and the kind 55 and 64 paths; it counts ticks
	 * spent at a turning point and resets once it passes maxSteps.
	 */
	private int stepCounter;
	/**
	 * With the strict comparison against stepCounter, a value of 4 makes each pause at a turning
	 * point last 5 ticks.
	 */
	private int maxSteps=4;

	/**
	 * Per-sprite numeric state with 49 slots, indices 0 to 48; loadStats fills most of it and
	 * every update and collision method reads and writes it directly.
	 */
	int[] attributes=new int[49];

	
	/**
	 * Allocated with 46 entries by loadStats only for kind 0; updateMotion reads flags[12], so a
	 * sprite must have this array before updateMotion runs on it.
	 */
	int[] flags;

	/**
	 * Allocated with 12 entries by loadStats only for kinds 25 and 26.
	 */
	int[] cache;

	/**
	 * Home point for patrols, range checks and respawns in state 18; setPosition sets it only when
	 * asked, and ranges are measured from it in 16 px steps of attributes[13].
	 */
	int anchorX,anchorY;

	/**
	 * While true, both update methods skip all state logic; updateStateMachine still applies
	 * vertical motion with whatever speed is left.
	 */
	boolean frozen=false;

	/**
	 * Hitbox table indexed [attributes[31]][box][edge]: edges 0 and 2 are left and right offsets
	 * from x, 1 and 3 top and bottom offsets from y, and the box is mirrored inside the width when
	 * facing is 1. A box whose four edges are all 0 counts as absent. collideWith tests box 1 of
	 * the other sprite, and isStandingOn tests box 0 of the other against box 1 of this one.
	 */
	int[][][] boxTable;

	/**
	 * Cleared by updateMotion on every tick that ends without an action.
	 */
	boolean pendingJump=false;

	/**
	 * Reset to 0 whenever a downward check finds ground, in checkTileHit, resolveWallCollision or
	 * collideWith.
	 */
	int collisionTimer=0;
	boolean jumping=false;
	/**
	 * True while a motion is in progress; when false, both update methods zero the vertical speed
	 * and acceleration after the state logic, and each landing clears it.
	 */
	boolean inAction=false;

	/**
	 * While true, states 22 and 24 in updateMotion hold still and count down through updateStun,
	 * and checkTileHit keeps the current stunDuration.
	 */
	boolean stunned=false;
	/**
	 * While true, updateMotion moves the sprite by walkSpeed and latchDrift each tick and
	 * resolveWallCollision takes its latched landing path; state 31 in updateMotion clears it.
	 */
	boolean latched=false;

	int latchTime=0;

	/**
	 * latchRow 27 keeps state 0 from clearing the vertical acceleration and lets kind 0 scan for
	 * floor while latched in resolveWallCollision.
	 */
	int latchIndex,latchRow;


	/**
	 * Both flags are set on each landing in resolveWallCollision from the id of the tile landed
	 * on, onIce for stage type 0 and onSpring for type 2, and collideWith clears both on landing
	 * on another sprite.
	 */
	boolean onIce=false;
	boolean onSpring=false;

	/**
	 * stunDuration is computed by checkTileHit from how deep the foot sits in the hit row;
	 * updateStun counts stunTimer up to it.
	 */
	private int stunTimer=0;
	private int stunDuration=0;

	/**
	 * accelX and accelY are added to speeds [26] and [27] once per apply call; walkSpeed and
	 * latchDrift are the per-tick displacements while latched.
	 */
	int accelY=0,accelX=0,walkSpeed=0,latchDrift=0;

	/**
	 * Facing of the last sprite found by isStandingOn; states 1, 12 and 13 compare it with
	 * attributes[2] to turn the sprite, and state 3 kind 37 copies it.
	 */
	private int lastDirection=2;

	/**
	 * Created by setOpponents; kind 7 in state 8 turns toward units[0][0] and kind 15 in state 18
	 * is placed by randomBelow.
	 */
	BattleAi ai;

	/**
	 * Starting vertical speeds indexed by attributes[13], so that value must stay in 0..9 wherever
	 * they are read. All are negative, moving the sprite up: for index 3 the speed is -23, and
	 * with gravity 4 added before each move the sprite rises 19, 15, 11, 7 and 3 px, 55 px in all.
	 */
	private int[] jumpVelocities = {-6,-14,-19,-23,-26,-28,-30,-32,-34,-35};

	/**
	 * Only stores references; attributes still needs loadStats and setPosition, and flags or cache
	 * exist only after loadStats.
	 */
	public PlayerSprite(Hero map,GameCanvas game,Random random)
	{
		this.map = map;
		this.game = game;
		this.random = random;
	}

	/**
	 * Returns a value from min up to max - 1 as the remainder of a non-negative random int; max
	 * must be greater than min, since equal bounds divide by zero. Example: min 3 and max 7 give
	 * value % 4 + 3, one of 3 to 6.
	 */
	public final int randomInRange(int min, int max)
	{
		int value = Math.abs(this.random.nextInt());
		return value % (max - min) + min;
	}

	/**
	 * ai is needed before state 8 kind 7 or state 18 kind 15 run, since both read from it.
	 */
	public final void setOpponents(PlayerSprite[][] units)
	{
		// Replaces any earlier BattleAi and gives it this sprite's random generator.
		this.ai = new BattleAi(this, units, this.random);
	}

	/**
	 * One tick of motion setup chosen by state attributes[1] alone: it sets speeds and
	 * accelerations and changes position only when knocked out or latched, so the caller still
	 * runs applyHorizontalMotion and applyVerticalMotion. Knock-out handling comes first, then the
	 * state chain, and the closing inAction check overrides any vertical motion the chain set up.
	 * It reads flags, so it needs a sprite whose flags exist.
	 */
	public final void updateMotion()
	{
		// Knock-out: with [3] at or below 0 and [33] clear, the sprite enters state 14 once and
		// loses horizontal speed; the state 14 test keeps this from repeating every tick.
		if(attributes[3]<=0&&attributes[1]!=14&&attributes[33]==0)
		{
			attributes[1]=14;
			attributes[30]=0;
			attributes[26]=0;
			// On levels 9, 10, 24 and 25 the sprite stays where it is; elsewhere it returns to its
			// previous position and falls at 6 px per tick or faster.
			if(game.level==9||game.level==10||game.level==24||game.level==25)
			{
			}
			else
			{
				attributes[8]=attributes[47];
				attributes[9]=attributes[48];
				if(attributes[27]<=0)
				{
					attributes[27]=6;
				}
			}
			setAccelX(0);
		}
		// [43] mirrors flags[12]: 2 when that entry is 1, otherwise 1.
		if(flags[12]==1)
		{
			attributes[43]=2;
		}
		else
		{
			attributes[43]=1;
		}
		// [7] is the cap for [3]; loadStats doubles both together for kinds 2 to 24, so the cap
		// keeps its ratio.
		if(attributes[3]>attributes[7])
		{
			attributes[3]=attributes[7];
		}
		// [32] is a countdown lowered once per call; resolveWallCollision sets it to 25 after a
		// fall below the map.
		if(attributes[32]>0)
		{
			attributes[32]--;
		}
		if(!frozen)
		{
			// [33] equal to 1 clears speeds and accelerations here, yet the state chain below
			// still runs and may set new ones.
			if(attributes[33]==1)
			{
				setAccelX(0);
				setAccelY(0);
				attributes[26]=0;
				attributes[27]=0;
			}
			// Stunned states 22 and 24 hold still and advance the stun countdown; updateStun
			// returns the sprite to state 0 when the count is reached.
			if((attributes[1]==22||attributes[1]==24)&&stunned)
			{
				setAccelY(0);
				setAccelX(0);
				updateStun();
			}
			else if(attributes[1]==17)
			{
				attributes[37]=0;
				setAccelX(0);
				attributes[26]=0;
			}
			else if(attributes[1]==6)
			{
				setAccelX(0);
				setAccelY(0);
				attributes[26]=0;
				attributes[27]=0;
				inAction=false;
				attributes[1]=0;
			}
			else if(attributes[1]==12)
			{
				setAccelX(0);
				if(game.level==9||game.level==10||game.level==24||game.level==25)
				{
				}
				else
				{
					attributes[26]=-3;
					if(attributes[27]<0)
					{
						attributes[27]=0;
					}
				}
			}

			else if(attributes[27]>0&&attributes[1]==4)
			{
				attributes[1]=5;
				attributes[35]=attributes[9];
			}
			else if(attributes[1]==16||attributes[1]==26||attributes[1]==27)
			{
				setAccelX(0);
				attributes[26]=0;
			}
			else if(attributes[1]>=7&&attributes[1]<=11)
			{
				if(!inAction)
				{
					setAccelX(0);
					attributes[26]=0;
				}
				else
				{
					if(attributes[26]!=0)
					{
						attributes[26]--;
						if(attributes[26]<0)
						{
							attributes[26]=0;
						}
					}
				}
			}
			else if(attributes[1]==0)
			{
				if(latched&&latchRow==27)
				{
					setAccelX(0);
					attributes[26]=0;
				}
				else
				{
					inAction=false;
					setAccelX(0);
					setAccelY(0);
					attributes[26]=0;
					attributes[27]=0;
				}
			}
			else if(attributes[1]==5&&!latched)
			{
				if(game.level==9||game.level==10||game.level==24||game.level==25)
				{
				}
				else
				{
					inAction=true;
					setAccelY(5);
				}
			}
			else if(attributes[1]==31)
			{
				inAction=true;
				setAccelX(2);
				setAccelY(3);
				latched=false;
				if(attributes[29]>3)
				{
					attributes[26]=0;
					setAccelX(0);
				}
			}
			else if(attributes[1]==30)
			{
				attributes[26]=12;
			}
			else if(attributes[1]==20)
			{
				attributes[26]=12;
			}
			else if(attributes[1]==34)
			{
				attributes[26]=0;
			}

			// Any tick that ends without an action loses vertical acceleration, and state 18 also
			// stops horizontally.
			if(!inAction)
			{
				pendingJump=false;
				if(attributes[1]==18)
				{
					setAccelX(0);
					attributes[26]=0;
				}
				setAccelY(0);
			}
		}
		// Latched, it moves by walkSpeed along the facing and by latchDrift vertically each tick.
		// latchTime stops at 10. Leaving the latch clears all latch counters.
		if(latched)
		{
			if(latchTime<10)
			{
				latchTime++;
			}
			if(attributes[2]==0)
			{
				attributes[8]=attributes[8]-walkSpeed;
			}
			else if(attributes[2]==1)
			{
				attributes[8]=attributes[8]+walkSpeed;
			}
			attributes[9]+=latchDrift;
		}
		else
		{
			latchTime=0;
			latchRow=0;
			latchIndex=0;
		}
		// [46] keeps [3] as it stands at the end of the tick.
		attributes[46]=attributes[3];
	}

	/**
	 * One tick of the scripted kinds: after knock-out handling by kind, a switch on state [1] and
	 * then on kind [0] sets the speed slots, accelerations and sometimes the next state, and
	 * applyVerticalMotion then moves the sprite. Horizontal movement is left to
	 * applyHorizontalMotion, while several cases call resolveWallCollision or advanceTowardTarget
	 * directly.
	 */
	public final void updateStateMachine()
	{
		// Knock-out by kind: kinds 21 to 24 go to state 13, kind 20 to 17 or from state 2 to 13
		// with a 15-tick [32], kind 14 finishing state 12 at [30] 2 to state 11, and any other
		// kind to 14 unless already in 11, 12 or 13.
		if(attributes[3]<=0&&attributes[1]!=14)
		{
			if(attributes[0]>=21&&attributes[0]<=24)
			{
				if(attributes[1]!=12&&attributes[1]!=13)
				{
					attributes[1]=13;
					attributes[30]=0;
				}
			}
			else if(attributes[0]==20)
			{
				if(attributes[1]!=2&&attributes[1]!=13)
				{
					attributes[1]=17;
					attributes[30]=0;
				}
				else if(attributes[1]==2)
				{
					attributes[1]=13;
					attributes[32]=15;
					attributes[30]=0;
				}
			}
			else if(attributes[0]==14&&attributes[1]==12&&attributes[30]==2)
			{
				attributes[1]=11;
				attributes[30]=0;
			}
			else if(attributes[1]!=11&&attributes[1]!=12&&attributes[1]!=13)
			{
				attributes[1]=14;
			}
		}
		// This countdown is also lowered by updateMotion, so a sprite run through both methods
		// loses 2 per tick.
		if(attributes[32]>0)
		{
			attributes[32]--;
		}
		if(!frozen)
		{
			switch(attributes[1])
			{
				// Kind 8 at rest tries to move on to state 15 once it is past its range limit.
				case 0:
					inAction=false;
					attributes[27]=0;
					attributes[26]=0;
					setAccelX(0);
					setAccelY(0);
					if(attributes[0]==8)
					{
						enterStateIfAllowed(15);
					}
					break;
				case 1:
					switch(attributes[0])
					{
						// Kind 5 steps back at 2 px only while [30] is 1; negative speed moves
						// against the facing.
						case 5:
							if(attributes[30]==1)
							{
								attributes[26]=-2;
							}
							break;
						// These kinds hold completely still in state 1; horizontal acceleration is
						// left as it was.
						case 15:
						case 19:
						case 20:
						case 23:
						case 27:
						case 37:
						case 47:
						case 50:
						case 51:
						case 54:
						case 59:
						case 62:
						case 66:
						case 69:
						case 70:
							attributes[27]=0;
							attributes[26]=0;
							setAccelY(0);
							break;
						// Kind 21 walks at 6 without changing vertical motion.
						case 21:
							attributes[26]=6;
							break;
						// From the second tick on, the sprite turns around when the last sprite it
						// stood on faces the same way.
						case 38:
						case 42:
						case 48:
							attributes[27]=0;
							attributes[26]=0;
							setAccelY(0);
							if(attributes[29]>=1&&lastDirection==attributes[2])
							{
								attributes[2]++;
								attributes[2]%=2;
							}
							break;
						// Other kinds walk at 2 on the level.
						default:
							attributes[27]=0;
							attributes[26]=2;
							break;
					}
					break;
				// State 2 falls through into 34 after clearing inAction, so both stop all motion.
				case 2:
					inAction=false;
				case 34:
					attributes[27]=0;
					attributes[26]=0;
					setAccelX(0);
					setAccelY(0);
					break;
				case 3:
					switch(attributes[0])
					{
						// Walks at 2 and tries state 15 once within 5 px of anchorY vertically;
						// enterStateIfAllowed also requires x past the range limit.
						case 2:
						case 4:
						case 5:
						case 6:
						case 14:
							attributes[26]=2;
							if(attributes[9]>=anchorY-5&&attributes[9]<=anchorY+5)
							{
								enterStateIfAllowed(15);
							}
							break;
						// Kind 3 does the same but only in patrol mode [25] 0.
						case 3:
							attributes[26]=2;
							if(attributes[25]==0&&attributes[9]>=anchorY-5&&attributes[9]<=anchorY+5)
							{
								enterStateIfAllowed(15);
							}
							break;
						// Kind 7 walks at 3; kind 8 walks at 4 and tries state 1, kind 9 walks at
						// 2 and tries state 28.
						case 7:
							attributes[26]=3;
							break;
						case 8:
							attributes[27]=0;
							attributes[26]=4;
							enterStateIfAllowed(1);
							break;
						case 9:
							attributes[27]=0;
							attributes[26]=2;
							enterStateIfAllowed(28);
							break;
						case 13:
							attributes[26]=1;
							break;
						case 21:
						case 71:
							attributes[26]=4;
							break;
						case 30:
							// Patrol step; its speed and next state arguments matter only in the
							// vertical modes 2 and 3 of [25].
							advanceTowardTarget(0,0);
							break;
						// Faces the way saved by isStandingOn and starts from speed 10 with
						// acceleration 4.
						case 37:
							if(attributes[2]!=lastDirection)
							{
								attributes[2]=lastDirection;
							}
							attributes[26]=10;
							setAccelX(4);
							break;
						case 47:
							attributes[27]=0;
							attributes[26]=0;
							setAccelY(0);
							break;
					}
					break;
				case 4:
					switch(attributes[0])
					{
						case 51:
							// Kind 51 in state 4 patrols with upward speed 2 and hands over to
							// state 5.
							advanceTowardTarget(-2,5);
							break;
					}
					break;
				case 5:
					switch(attributes[0])
					{
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 14:
						case 19:
						case 38:
						case 57:
						case 58:
							setAccelY(4);
							inAction=true;
							if(attributes[27]>=16)
							{
								attributes[27]=16;
								setAccelY(0);
							}
							if(attributes[26]>=10)
							{
								attributes[26]=4;
							}
							break;
						// Kind 37 falls the same way with a higher cap of 20.
						case 37:
							setAccelY(4);
							inAction=true;
							if(attributes[27]>=20)
							{
								attributes[27]=20;
								setAccelY(0);
							}
							if(attributes[26]>=10)
							{
								attributes[26]=4;
							}
							break;
						// Kind 70 moves down 1 px per tick while y is less than 3104 and holds
						// after that.
						case 70:
							inAction=true;
							if(attributes[9]<3104)
							{
								attributes[27]=1;
							}
							else
							{
								attributes[27]=0;
							}
							break;
						case 51:
							// Kind 51 patrols downward at 4 and hands over to state 4.
							advanceTowardTarget(2,4);
					}
					break;
				// State 6 clears all motion and returns to state 0, except for kind 57, which
				// stays in state 6.
				case 6:
					attributes[26]=0;
					attributes[27]=0;
					setAccelX(0);
					setAccelY(0);
					inAction=false;
					if(attributes[0]!=57)
					{
						attributes[1]=0;
					}
					break;
				case 7:
					// These kinds stand still horizontally in state 7.
					switch(attributes[0])
					{
						case 3:
						case 4:
						case 7:
						case 13:
						case 14:
						case 21:
							attributes[26]=0;
							break;
						case 8:
							attributes[26]=1;
							attributes[27]=0;
							break;
						// Kind 10 refills [24] to 4 whenever it has dropped to 1 or less; states 9
						// to 11 count it down.
						case 10:
							attributes[26]=0;
							if(attributes[24]<=1)
							{
								attributes[24]=4;
							}
							break;
						// Kind 17 jumps on tick 5 of the state with jumpVelocities[[13]] and
						// gravity 4; state 9 later caps the height.
						case 17:
							attributes[26]=0;
							if( attributes[30]==5)
							{
								inAction=true;
								attributes[27]=jumpVelocities[attributes[13]];
								setAccelY(4);
							}
							break;
						// Kind 18 walks at 4 and tries state 9 past its range limit.
						case 18:
							attributes[26]=4;
							enterStateIfAllowed(9);
							break;
						case 22:
						case 24:
						case 31:
						case 37:
						case 45:
						case 54:
						case 57:
							attributes[26]=0;
							attributes[27]=0;
							break;
						// With [25] set, pulls the sprite to anchorY: above it, it falls with
						// gravity 3 and lands exactly on anchorY when the next step would pass it;
						// more than 5 px below, it rises 8 per tick and stops at anchorY + 5.
						// Horizontally it halts inside anchorX - 10 to anchorX + 30, otherwise it
						// speeds up by 2 while below 13, so from 0 it goes 2, 4 and so on up to
						// 14. With [25] clear it only creeps at 1.
						case 25:
						case 26:
							if(attributes[25]!=0)
							{
								inAction=true;
								if(attributes[9]<anchorY)
								{
									if(accelY==0)
									{
										setAccelY(3);
									}
									if(attributes[9]+attributes[27]>anchorY)
									{
										attributes[9]=anchorY;
										attributes[27]=0;
										setAccelY(0);
									}
								}
								else if(attributes[9]>anchorY+5)
								{
									attributes[27]=-8;
									if(attributes[9]+attributes[27]<anchorY+5)
									{
										attributes[9]=anchorY+5;
										attributes[27]=0;
										setAccelY(0);
									}
								}
								else
								{
									attributes[27]=0;
								}
								if((attributes[8]<anchorX+30&&attributes[8]>anchorX-10))
								{
									attributes[26]=0;
								}
								else
								{
									if(attributes[26]<13)
									{
										attributes[26]+=2;
									}
								}
							}
							else
							{
								attributes[26]=1;
							}
							break;
						case 51:
							advanceTowardTarget(0,0);
							break;
					}
					break;
				// State 8 keeps these kinds completely still.
				case 8:
					switch(attributes[0])
					{
						case 3:
						case 4:
						case 6:
						case 10:
						case 13:
						case 14:
						case 17:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 31:
						case 45:
						case 49:
						case 50:
						case 52:
						case 54:
						case 56:
							attributes[27]=0;
							attributes[26]=0;
							setAccelY(0);
							break;
						case 7:
							// On tick 1 of the state, facing is chosen from whether
							// ai.units[0][0] is to the right.
							if(attributes[29]==1)
							{
								if(ai.units[0][0].attributes[8]>attributes[8])
								{
									attributes[2]=0;
								}
								else
								{
									attributes[2]=1;
								}

							}
							// Runs at 8 and turns around when resolveWallCollision reports a
							// block; facing values 0 and 1 double as its left and right direction
							// codes.
							attributes[26]=8;
							if(resolveWallCollision(attributes[2]))
							{
								attributes[2]++;
								attributes[2]%=2;
							}
							break;
						case 18:
						case 32:
							attributes[26]=5;
							break;
						// Same anchor approach as state 7 kinds 25 and 26.
						case 25:
						case 26:
							if(attributes[25]!=0)
							{
								inAction=true;
								if(attributes[9]<anchorY)
								{
									if(accelY==0)
									{
										setAccelY(3);
									}
									if(attributes[9]+attributes[27]>anchorY)
									{
										attributes[9]=anchorY;
										attributes[27]=0;
										setAccelY(0);
									}
								}
								else if(attributes[9]>anchorY+5)
								{
									attributes[27]=-8;
									if(attributes[9]+attributes[27]<anchorY+5)
									{
										attributes[9]=anchorY+5;
										attributes[27]=0;
										setAccelY(0);
									}
								}
								else
								{
									attributes[27]=0;
								}
								if(attributes[8]<anchorX+30&&attributes[8]>anchorX-10)
								{
									attributes[26]=0;
								}
								else if(attributes[26]<13)
								{
									attributes[26]+=2;
								}
							}
							else
							{
								attributes[26]=1;
							}
							break;
						// Speed starts at 6 or more, gains 4 per tick, and is held at 14 with the
						// acceleration cut once it gets there.
						case 28:
						case 36:
						case 40:
							if(attributes[26]<6)
							{
								attributes[26]=6;
							}
							attributes[27]=0;
							setAccelY(0);
							setAccelX(4);
							if(attributes[26]>=14)
							{
								attributes[26]=14;
								setAccelX(0);
							}
							break;
						// Starts descending at 4, or 8 for kind 34, then accelerates by 4 up to a
						// cap of 16.
						case 33:
						case 34:
							if(attributes[27]==0)
							{
								attributes[27]=4;
								if(attributes[0]==34)
								{
									attributes[27]+=4;
								}
								inAction=true;
							}
							else
							{
								if(attributes[27]<16)
								{
									setAccelY(4);
								}
								else
								{
									attributes[27]=16;
								}
							}
							break;
						// A fast sprite slows in steps: when [30] equals [26]/2 + 1 it loses 3 if
						// above 9 and decelerates by 2, for example 12 at tick 7 becomes 9.
						// Vertical speed caps at 12, and horizontal deceleration stops once
						// vertical speed is 2 or less.
						case 39:
							if(attributes[26]>=6)
							{
								if(attributes[30]==attributes[26]/2+1)
								{
									if(attributes[26]>9)
									{
										attributes[26]-=3;
									}
									inAction=true;
									setAccelX(-2);
									setAccelY(3);
								}
							}
							else
							{
								inAction=true;
								setAccelY(3);
							}
							if(attributes[27]>=12)
							{
								attributes[27]=12;
								setAccelY(0);
							}
							if(attributes[27]<=2)
							{
								setAccelX(0);
							}
							break;
						case 51:
							advanceTowardTarget(0,0);
							break;
						case 53:
							inAction=true;
							// Fixed-point step. subPixelX and subPixelY hold 1/10000 pixel, so the whole pixels
							// move into the speed slots and the remainder carries to the next
							// tick. Example: 84000 gives 8 px and keeps 4000; the next tick has
							// 88000, giving 8 and keeping 8000; the tick after gives 9. Java
							// division truncates toward zero, so a negative remainder keeps its
							// sign.
							subPixelX+=velocityX;
							subPixelY+=velocityY;
							attributes[26]=subPixelX/10000;
							attributes[27]=subPixelY/10000;
							subPixelX-=attributes[26]*10000;
							subPixelY-=attributes[27]*10000;
							break;
						// A negative speed makes applyHorizontalMotion move the sprite against its
						// facing.
						case 57:
							attributes[26]=-2;
							break;
					}
					break;
				case 9:
					switch(attributes[0])
					{
						case 7:
							// Kind 7 keeps running at 8 and turning at walls, as in state 8.
							attributes[26]=8;
							if(resolveWallCollision(attributes[2]))
							{
								attributes[2]++;
								attributes[2]%=2;
							}
							break;
						// [24] drops by 1 on each tick that the boxTable row [31] is 7.
						case 10:
							attributes[27]=0;
							attributes[26]=0;
							if(attributes[31]==7)
							{
								attributes[24]--;
							}
							break;
						case 13:
						case 24:
						case 45:
						case 50:
						case 56:
						case 57:
							attributes[27]=0;
							attributes[26]=0;
							break;
						// Caps the rise at anchorY - [13]*16, tested on the position after this
						// tick's step; for example, anchorY 200 and [13] 2 stop it at 168, and
						// state 8 takes over.
						case 17:
							if(attributes[9]+attributes[27]+accelY<anchorY-(attributes[13]<<4))
							{
								attributes[9]=anchorY-(attributes[13]<<4);
								attributes[27]=0;
								setAccelY(0);
								attributes[30]=0;
								attributes[1]=8;
							}
							break;
						case 18:
							attributes[26]=6;
							break;
						// Same anchor approach as state 7 kinds 25 and 26.
						case 25:
						case 26:
							if(attributes[25]!=0)
							{
								inAction=true;
								if(attributes[9]<anchorY)
								{
									if(accelY==0)
									{
										setAccelY(3);
									}
									if(attributes[9]+attributes[27]>anchorY)
									{
										attributes[9]=anchorY;
										attributes[27]=0;
										setAccelY(0);
									}
								}
								else if(attributes[9]>anchorY+5)
								{
									attributes[27]=-8;
									if(attributes[9]+attributes[27]<anchorY+5)
									{
										attributes[9]=anchorY+5;
										attributes[27]=0;
										setAccelY(0);
									}
								}
								else
								{
									attributes[27]=0;
								}
								if((attributes[8]<anchorX+30&&attributes[8]>anchorX-10))
								{
									attributes[26]=0;
								}
								else
								{
									if(attributes[26]<13)
									{
										attributes[26]+=2;
									}
								}
							}
							else
							{
								attributes[26]=1;
							}
							break;
						case 51:
							advanceTowardTarget(0,0);
							break;
					}
					break;
				case 10:
					switch(attributes[0])
					{
						case 7:
							attributes[26]=2;
							if(resolveWallCollision(attributes[2]))
							{
								attributes[2]++;
								attributes[2]%=2;
							}
							break;
						case 10:
							attributes[27]=0;
							attributes[26]=0;
							if(attributes[31]==7)
							{
								attributes[24]--;
							}
							break;
						case 13:
						case 22:
						case 24:
						case 45:
						case 50:
							attributes[27]=0;
							attributes[26]=0;
							break;
						// Falls with gravity 4 and lands exactly on anchorY, then moves on to
						// state 18.
						case 17:
							inAction=true;
							attributes[26]=0;
							setAccelY(4);
							if(attributes[9]+attributes[27]+accelY>anchorY)
							{
								attributes[9]=anchorY;
								attributes[27]=0;
								setAccelY(0);
								attributes[1]=18;
							}
							break;
						// Kind 65 sinks 2 px per tick.
						case 65:
							inAction=true;
							attributes[27]=2;
							break;
					}
					break;
				case 11:
					switch(attributes[0])
					{
						case 7:
							attributes[26]=2;
							if(resolveWallCollision(attributes[2]))
							{
								attributes[2]++;
								attributes[2]%=2;
							}
							break;
						case 10:
							attributes[27]=0;
							attributes[26]=0;
							if(attributes[31]==7)
							{
								attributes[24]--;
							}
							break;
						case 13:
						case 14:
						case 23:
						case 24:
						case 45:
							attributes[27]=0;
							attributes[26]=0;
							break;
						case 17:
							inAction=true;
							attributes[26]=0;
							setAccelY(4);
							if(attributes[9]+attributes[27]+accelY>anchorY)
							{
								attributes[9]=anchorY;
								attributes[27]=0;
								setAccelY(0);
								attributes[1]=18;
							}
							break;
						// Kind 18 moves at 6 while rising 3 per tick.
						case 18:
							attributes[26]=6;
							attributes[27]=-3;
							inAction=true;
							break;
						// Kind 22 starts a single hop at rest: upward speed 6, gravity 3 and
						// horizontal acceleration 1.
						case 22:
							if(attributes[27]==0)
							{
								attributes[27]=-6;
								setAccelY(3);
								setAccelX(1);
							}
							inAction=true;
							break;
					}
					break;
				case 12:
					switch(attributes[0])
					{
						case 17:
						case 22:
						case 23:
						case 24:
							attributes[26]=0;
							attributes[27]=0;
							break;
						case 18:
						case 33:
						case 34:
							attributes[26]=0;
							break;
						// Kind 19 turns any rising speed into a 2 px fall.
						case 19:
							attributes[26]=0;
							if(attributes[27]<0)
							{
								attributes[27]=2;
							}
							break;
						// Knockback: from the second tick the sprite turns when the last sprite it
						// stood on faced the same way, then moves backward at 4 (8 for kind 58)
						// for a few ticks and stops once [29] reaches 4. Accelerations are cleared
						// after the switch for every kind.
						default:
							if(attributes[29]>=1)
							{
								if(lastDirection==attributes[2])
								{
									attributes[2]++;
									attributes[2]%=2;
								}
								if(attributes[0]==7||attributes[0]==21||attributes[0]==22)
								{
									attributes[26]=-4;
									if(attributes[30]>=4)
									{
										attributes[26]=0;
									}
								}
								else if(attributes[0]==58)
								{
									attributes[26]=-8;
								}
								else if(attributes[0]==35)
								{
									attributes[26]=-4;
								}
								else if(attributes[0]!=15&&attributes[30]<=2)
								{
									attributes[26]=-4;
								}
								if(attributes[29]>=4)
								{
									attributes[26]=0;
								}
							}
							break;
					}
					setAccelX(0);
					setAccelY(0);
					break;
				// State 13 freezes the listed kinds; kind 19 can only fall at 2.
				case 13:
					switch(attributes[0])
					{
						case 14:
						case 17:
						case 18:
						case 21:
						case 22:
						case 23:
						case 24:
						case 31:
						case 43:
							attributes[26]=0;
							attributes[27]=0;
							setAccelY(0);
							break;
						case 19:
							attributes[26]=0;
							if(attributes[27]<0)
							{
								attributes[27]=2;
							}
							break;
						// Other kinds may turn like state 12 but do not move, except kind 8, which
						// sinks at 2.
						default:
							if(attributes[29]>=1)
							{
								if(lastDirection==attributes[2])
								{
									attributes[2]++;
									attributes[2]%=2;
								}
							}
							attributes[26]=0;
							attributes[27]=0;
							if(attributes[0]==8)
							{
								attributes[27]=2;
							}
							setAccelX(0);
							setAccelY(0);
							break;
					}
					break;
				// Also clears the fixed-point velocity and remainders, so a later computeVelocity
				// launch starts with no leftover fraction.
				case 14:
					attributes[27]=0;
					attributes[26]=0;
					setAccelX(0);
					setAccelY(0);
					subPixelX=0;
					velocityX=0;
					subPixelY=0;
					velocityY=0;
					break;
				// State 15 is a full stop; enterStateIfAllowed clears the same values on entry.
				case 15:
					attributes[27]=0;
					attributes[26]=0;
					setAccelX(0);
					setAccelY(0);
					break;
				case 16:
					switch(attributes[0])
					{
						// Kinds 8 and 9 rise 2 px per tick; state 17 makes them sink at 2.
						case 8:
						case 9:
							inAction=true;
							attributes[26]=0;
							attributes[27]=-2;
							break;
						// Kind 10 starts at 2 with acceleration 1 and is held at 5.
						case 10:
							if(attributes[26]==0)
							{
								attributes[26]=2;
								setAccelX(1);
							}
							if(attributes[26]>=5)
							{
								attributes[26]=5;
							}
							break;
						// With [24] at 0 it climbs at 4 while moving at 2; 32 px above anchorY it
						// switches to state 17, which descends to anchorY + 32 and switches back,
						// so it swings between the two heights.
						case 11:
						case 12:
							inAction=true;
							if(attributes[24]==0)
							{
								attributes[26]=2;
								attributes[27]=-4;
								if(attributes[9]<=anchorY-32)
								{
									attributes[26]=7;
									attributes[27]=2;
									attributes[1]=17;
								}
								enterStateIfAllowed(15);
							}
							break;
						case 13:
							if(attributes[26]==0)
							{
								attributes[26]=2;
								setAccelX(1);
							}
							if(attributes[26]>=5)
							{
								attributes[26]=5;
							}
							break;
						case 18:
							inAction=true;
							if(attributes[26]==0)
							{
								attributes[26]=6;
							}
							break;
						// After 5 ticks it rises 2 per tick; on reaching anchorY it goes to state
						// 28 with [30] reset.
						case 20:
							if(attributes[30]>5)
							{
								inAction=true;
								attributes[27]=-2;
								if(attributes[9]<=anchorY)
								{
									inAction=false;
									attributes[27]=0;
									attributes[1]=28;
									attributes[30]=0;
								}
							}
							break;
						case 22:
						case 24:
							inAction=true;
							if(attributes[27]==0)
							{
								attributes[27]=-3;
								setAccelY(0);
							}
							if(attributes[9]>anchorY)
							{
								attributes[27]=-3;
								setAccelY(0);
							}
							else if(attributes[0]==22&&attributes[9]<game.motion.cameraY+90)
							{
								attributes[27]=3;
								setAccelY(0);
							}
							else if(attributes[0]==24&&attributes[9]<game.motion.cameraY+126)
							{
								attributes[27]=3;
								setAccelY(0);
							}
							break;
						case 23:
							attributes[26]=0;
							attributes[27]=0;
							break;
						// Vertical patrol upward at 2, or 1 on level 13, followed by state 17.
						case 30:
						case 51:
							advanceTowardTarget(-2,17);
							break;
						// Diagonal patrol: while moving right at 2, mode 1 rises and mode 2 sinks
						// by 2 until x reaches anchorX + [13]*16, then pauses five ticks and hands
						// over to state 17, which walks back to anchorX with the vertical
						// direction reversed.
						case 55:
							switch(attributes[25])
							{
								case 1:
									attributes[26]=2;
									attributes[27]=-2;
									if(attributes[2]==0)
									{
										attributes[2]=1;
									}
									if(attributes[8]>=anchorX+(attributes[13]<<4))
									{
										attributes[26]=0;
										attributes[27]=0;
										stepCounter++;
										if(stepCounter>maxSteps)
										{
											stepCounter=0;
											attributes[1]=17;
										}
									}
									break;
								case 2:
									attributes[26]=2;
									attributes[27]=2;
									if(attributes[2]==0)
									{
										attributes[2]=1;
									}
									if(attributes[8]>=anchorX+(attributes[13]<<4))
									{
										attributes[26]=0;
										attributes[27]=0;
										stepCounter++;
										if(stepCounter>maxSteps)
										{
											stepCounter=0;
											attributes[1]=17;
										}
									}
									break;
							}
							inAction=true;
							break;
						// Jumps on the first tick; with [13] 3 the speed -23 plus gravity gives
						// moves of 19, 15, 11, 7 and 3 px up, and when -3 + 4 would turn positive
						// the state becomes 17.
						case 61:
							attributes[26]=0;
							if(attributes[30]==1)
							{
								inAction=true;
								attributes[27]=jumpVelocities[attributes[13]];
								setAccelY(4);
							}
							if(attributes[27]+accelY>0)
							{
								attributes[1]=17;
							}
							break;
						// Kind 63 rises back to anchorY, snaps onto it and rests in state 0.
						case 63:
							inAction=true;
							attributes[27]=-2;
							if(attributes[9]<=anchorY)
							{
								attributes[9]=anchorY;
								attributes[27]=0;
								attributes[1]=0;
							}
							break;
						// Kind 64 rises to anchorY - [13]*16, pauses five ticks, then switches to
						// state 17.
						case 64:
							attributes[27]=-2;
							inAction=true;
							if(attributes[9]<=anchorY-(attributes[13]<<4))
							{
								attributes[27]=0;
								stepCounter++;
								if(stepCounter>maxSteps)
								{
									stepCounter=0;
									attributes[1]=17;
								}
							}
							break;
					}
					break;
				case 17:
					switch(attributes[0])
					{
						// Kinds 8 and 9 sink 2 px per tick.
						case 8:
						case 9:
							inAction=true;
							attributes[26]=0;
							attributes[27]=2;
							break;
						// Mirror of state 16: falls at 2 while moving at 7 until 32 px below
						// anchorY, then returns to state 16.
						case 11:
						case 12:
							inAction=true;
							if(attributes[24]==0)
							{
								attributes[26]=7;
								attributes[27]=2;
								if(attributes[9]>=anchorY+32)
								{
									attributes[26]=2;
									attributes[27]=-4;
									attributes[1]=16;
								}
								enterStateIfAllowed(15);
							}
							break;
						// Falls with gravity 4 onto anchorY, then goes to state 14.
						case 17:
							inAction=true;
							attributes[26]=0;
							setAccelY(4);
							if(attributes[9]+attributes[27]+accelY>anchorY)
							{
								attributes[9]=anchorY;
								attributes[27]=0;
								setAccelY(0);
								attributes[1]=14;
							}
							break;
						// Falls from 4 with gravity 2 and is held at 16.
						case 20:
							inAction=true;
							if(attributes[27]<=0)
							{
								attributes[27]=4;
								setAccelY(2);
							}
							else
							{
								if(attributes[27]>=16)
								{
									attributes[27]=16;
									setAccelY(0);
								}
							}
							break;
						case 23:
							attributes[26]=0;
							attributes[27]=0;
							break;
						case 30:
						case 51:
							// Vertical patrol downward at 2, followed by state 16.
							advanceTowardTarget(2,16);
							break;
						case 55:
							// Walks back left at 2 until anchorX with the vertical step opposite
							// to state 16, pauses, then returns to state 16.
							switch(attributes[25])
							{
								case 1:
									attributes[26]=2;
									attributes[27]=2;
									if(attributes[2]==1)
									{
										attributes[2]=0;
									}
									if(attributes[8]<=anchorX)
									{
										attributes[26]=0;
										attributes[27]=0;
										stepCounter++;
										if(stepCounter>maxSteps)
										{
											stepCounter=0;
											attributes[1]=16;
										}
									}
									break;
								case 2:
									attributes[26]=2;
									attributes[27]=-2;
									if(attributes[2]==1)
									{
										attributes[2]=0;
									}
									if(attributes[8]<=anchorX)
									{
										attributes[26]=0;
										attributes[27]=0;
										stepCounter++;
										if(stepCounter>maxSteps)
										{
											stepCounter=0;
											attributes[1]=16;
										}
									}
									break;
							}
							inAction=true;
							break;
						// Kind 63 sinks 2 px per tick; this case sets no next state.
						case 63:
							inAction=true;
							attributes[27]=2;
							break;
						// Kind 64 sinks back to anchorY, pauses five ticks, then switches to state
						// 16.
						case 64:
							attributes[27]=2;
							inAction=true;
							if(attributes[9]>=anchorY)
							{
								attributes[27]=0;
								stepCounter++;
								if(stepCounter>maxSteps)
								{
									stepCounter=0;
									attributes[1]=16;
								}
							}
							break;
					}
					break;
				case 18:
					switch(attributes[0])
					{
						case 15:

							// Spawn step: during its first tick it puts x ai.randomBelow([13])
							// tiles to the left of anchorX when [35] is 0, otherwise to the right;
							// ai must exist.
							if(attributes[30]<=1)
							{
								if(attributes[35]==0)
								{
									attributes[8]=anchorX-(ai.randomBelow(attributes[13])<<4);
								}
								else
								{
									attributes[8]=anchorX+(ai.randomBelow(attributes[13])<<4);
								}
							}
							break;
						// Resets to the anchor, also as the previous position so the next
						// collision sweep starts there; kind 18 refills [3] to its cap [7], the
						// others clear [24], and kind 17 returns to boxTable row 0.
						case 17:
						case 18:
						case 39:
							attributes[8]=anchorX;
							attributes[9]=anchorY;
							attributes[47]=anchorX;
							attributes[48]=anchorY;
							if(attributes[0]!=18)
							{
								attributes[24]=0;
							}
							else
							{
								attributes[3]=attributes[7];
							}
							attributes[27]=0;
							setAccelY(0);
							if(attributes[0]==17)
							{
								attributes[31]=0;
							}
							break;
						// At tick 8 it picks a random facing; facing 0 places it at anchorX and
						// facing 1 at x 38.
						case 23:
							attributes[26]=0;
							attributes[27]=0;
							if(attributes[30]==8)
							{
								attributes[2]=Math.abs(random.nextInt())%2;
								if(attributes[2]==0)
								{
									attributes[8]=anchorX;
								}
								else
								{
									attributes[8]=38;
								}
							}
							break;
					}
					break;
				// Same fixed-point step as state 8 kind 53, except that unless reverseGravity is
				// set a negative velocityX is added by its magnitude, so [26] comes out
				// non-negative and the horizontal direction comes from facing alone.
				case 32:
				case 33:
				case 19:
					switch(attributes[0])
					{
						case 26:
							inAction=true;
							if(velocityX>=0)
							{
								subPixelX+=velocityX;
							}
							else
							{
								if(reverseGravity)
								{
									subPixelX+=velocityX;
								}
								else
								{
									subPixelX-=velocityX;
								}
							}
							subPixelY+=velocityY;
							attributes[26]=subPixelX/10000;
							attributes[27]=subPixelY/10000;
							subPixelX-=attributes[26]*10000;
							subPixelY-=attributes[27]*10000;
							break;
					}
					break;
				case 20:
					switch(attributes[0])
					{
						// Starts once at 10 with acceleration 2; applyHorizontalMotion keeps
						// adding the acceleration each tick.
						case 1:
							if(attributes[26]==0)
							{
								attributes[26]=10;
								setAccelX(2);
							}
							break;
						case 24:
							attributes[27]=0;
							attributes[26]=0;

							break;
						case 51:
							// Kind 51 patrols upward at 2, or 1 on level 13, followed by state 30.
							advanceTowardTarget(-2,30);
							break;
					}
					break;
				case 21:
					switch(attributes[0])
					{
						case 1:
							// Kind 1 stops horizontally in state 21.
							attributes[26]=0;
							setAccelX(0);
							break;
					}
					break;
				// Turnaround: flips facing, clears all motion and returns to state 0, or to state
				// 7 for kind 21.
				case 23:
					attributes[2]++;
					attributes[2]%=2;
					attributes[30]=0;
					attributes[26]=0;
					attributes[27]=0;
					setAccelX(0);
					setAccelY(0);
					if(attributes[0]!=21)
					{
						attributes[1]=0;
					}
					else
					{

						attributes[1]=7;
					}
					break;
				// Kind 26 uses the same anchor approach as state 7 in states 25 to 28.
				case 25:
				case 26:
					switch(attributes[0])
					{
						case 26:
							if(attributes[25]!=0)
							{
								inAction=true;
								if(attributes[9]<anchorY)
								{
									if(accelY==0)
									{
										setAccelY(3);
									}
									if(attributes[9]+attributes[27]>anchorY)
									{
										attributes[9]=anchorY;
										attributes[27]=0;
										setAccelY(0);
									}
								}
								else if(attributes[9]>anchorY+5)
								{
									attributes[27]=-8;
									if(attributes[9]+attributes[27]<anchorY+5)
									{
										attributes[9]=anchorY+5;
										attributes[27]=0;
										setAccelY(0);
									}
								}
								else
								{
									attributes[27]=0;
								}
								if((attributes[8]<anchorX+30&&attributes[8]>anchorX-10))
								{
									attributes[26]=0;
								}
								else
								{
									if(attributes[26]<13)
									{
										attributes[26]+=2;
									}
								}
							}
							else
							{
								attributes[26]=1;
							}
							break;
					}
					break;
				case 27:
				case 28:
					switch(attributes[0])
					{
						case 26:
							if(attributes[25]!=0)
							{
								inAction=true;
								if(attributes[9]<anchorY)
								{
									if(accelY==0)
									{
										setAccelY(3);
									}
									if(attributes[9]+attributes[27]>anchorY)
									{
										attributes[9]=anchorY;
										attributes[27]=0;
										setAccelY(0);
									}
								}
								else if(attributes[9]>anchorY+5)
								{
									attributes[27]=-8;
									if(attributes[9]+attributes[27]<anchorY+5)
									{
										attributes[9]=anchorY+5;
										attributes[27]=0;
										setAccelY(0);
									}
								}
								else
								{
									attributes[27]=0;
								}
								if((attributes[8]<anchorX+30&&attributes[8]>anchorX-10))
								{
									attributes[26]=0;
								}
								else
								{
									if(attributes[26]<13)
									{
										attributes[26]+=2;
									}
								}
							}
							else
							{
								attributes[26]=1;
							}
							break;
						// Any other kind is held completely still in states 27 and 28.
						default:
							attributes[26]=0;
							attributes[27]=0;
							setAccelX(0);
							setAccelY(0);
							break;
					}
					break;
				// State 29 is a full stop.
				case 29:
					attributes[27]=0;
					attributes[26]=0;
					setAccelX(0);
					setAccelY(0);
					break;
				case 30:
					switch(attributes[0])
					{
						// Kind 1 starts at 10 with acceleration 4; kinds 19 and 22 accelerate by 2
						// and are held at 14.
						case 1:
							if(attributes[26]==0)
							{
								attributes[26]=10;
								setAccelX(4);
							}
							break;
						case 19:
							if(attributes[26]==0)
							{
								attributes[26]=2;
								setAccelX(2);
							}
							else
							{
								if(attributes[26]>=14)
								{
									attributes[26]=14;
								}
							}
							break;
						case 22:
							attributes[27]=0;
							setAccelX(2);
							setAccelY(0);
							if(attributes[26]>=14)
							{
								attributes[26]=14;
							}
							break;
						case 51:
							// Kind 51 patrols downward at 2 and hands over to state 20.
							advanceTowardTarget(2,20);
							break;
					}
					break;
				case 31:
					// State 31 stops these kinds completely.
					switch(attributes[0])
					{
						case 1:
						case 10:
						case 19:
						case 22:
							attributes[26]=0;
							attributes[27]=0;
							setAccelX(0);
							setAccelY(0);
							break;
					}
					break;
			}
			// Any vertical speed set above without inAction is discarded here.
			if(!inAction)
			{
				attributes[27]=0;
				setAccelY(0);
			}
		}
		// Runs even while frozen, so a frozen sprite with vertical speed keeps moving.
		applyVerticalMotion();
		attributes[46]=attributes[3];
	}

	/**
	 * Patrol step chosen by [25]: modes 0 and 1 walk at 2 between anchorX and a point [13]*16 px
	 * to its left (mode 0) or right (mode 1), turning after a five-tick pause at each end. Modes 2
	 * and 3 move vertically at speed between anchorY and a point [13]*16 px above (2) or below
	 * (3), and after the pause at the far end switch to nextState. States 16 and 17 call it with
	 * opposite speeds and each other as nextState, so the sprite moves back and forth between the
	 * two ends.
	 */
	private void advanceTowardTarget(int speed,int nextState)
	{
		// Level 13 slows the upward patrol from 2 to 1 px per tick.
		if(game.level==13&&speed==-2)
		{
			speed=-1;
		}
		switch(attributes[25])
		{
			// The far end is reached on x alone; walking speed is restored to 2 each tick, so the
			// sprite resumes right after the pause.
			case 0:
				attributes[26]=2;
				if(attributes[2]==0)
				{
					// Facing 0 stops at anchorX - range; for example anchorX 160 and [13] 3 stop
					// it at x 112.
					if(attributes[8]<=anchorX-(attributes[13]<<4))
					{
						attributes[26]=0;
						stepCounter++;
						if(stepCounter>maxSteps)
						{
							stepCounter=0;
							attributes[2]=1;
						}
					}
				}
				else if(attributes[2]==1)
				{
					if(attributes[8]>=anchorX)
					{
						attributes[26]=0;
						stepCounter++;
						if(stepCounter>maxSteps)
						{
							stepCounter=0;
							attributes[2]=0;
						}
					}
				}
				break;
			case 1:
				attributes[26]=2;
				if(attributes[2]==0)
				{
					if(attributes[8]<=anchorX)
					{
						attributes[26]=0;
						stepCounter++;
						if(stepCounter>maxSteps)
						{
							stepCounter=0;
							attributes[2]=1;
						}
					}
				}
				else if(attributes[2]==1)
				{
					if(attributes[8]>=anchorX+(attributes[13]<<4))
					{
						attributes[26]=0;
						stepCounter++;
						if(stepCounter>maxSteps)
						{
							stepCounter=0;
							attributes[2]=0;
						}
					}
				}
				break;
			case 2:
				// Setting inAction keeps updateStateMachine from discarding this vertical speed.
				attributes[27]=speed;
				inAction=true;
				if(speed<0)
				{
					// Example with anchorY 200 and [13] 2: the upward leg stops at y 168 and the
					// downward leg at 200.
					if(attributes[9]<=anchorY-(attributes[13]<<4))
					{
						attributes[27]=0;
						stepCounter++;
						if(stepCounter>maxSteps)
						{
							stepCounter=0;
							attributes[1]=nextState;
						}
					}
				}
				else
				{
					if(attributes[9]>=anchorY)
					{
						attributes[27]=0;
						stepCounter++;
						if(stepCounter>maxSteps)
						{
							stepCounter=0;
							attributes[1]=nextState;
						}
					}
				}
				break;
			case 3:
				// Mode 3 uses the band below the anchor: upward legs stop at anchorY, downward
				// legs at anchorY + [13]*16.
				attributes[27]=speed;
				inAction=true;
				if(speed<0)
				{
					if(attributes[9]<=anchorY)
					{
						attributes[27]=0;
						stepCounter++;
						if(stepCounter>maxSteps)
						{
							stepCounter=0;
							attributes[1]=nextState;
						}
					}
				}
				else
				{
					if(attributes[9]>=anchorY+(attributes[13]<<4))
					{
						attributes[27]=0;
						stepCounter++;
						if(stepCounter>maxSteps)
						{
							stepCounter=0;
							attributes[1]=nextState;
						}
					}
				}
				break;
		}
	}

	/**
	 * Builds a fixed-point velocity from two points: each axis difference is divided by the
	 * distance in tens of pixels and scaled by speedScale*1000, giving 1/10000 px units that state
	 * 8 kind 53 and states 19, 32 and 33 kind 26 drain each tick. Example: differences 300 and 400
	 * give squared distance 250000, scaled 2500 and root 50, so velocityX = 300*14000/50 = 84000
	 * and velocityY = 112000, about 8.4 and 11.2 px per tick, 14 px along the line.
	 */
	public final void computeVelocity(int x1,int x2,int y1,int y2)
	{
		this.velocityX = Math.abs(x1 - x2);
		this.velocityY = Math.abs(y1 - y2);
		int distanceSquared = this.velocityX * this.velocityX + this.velocityY * this.velocityY;
		// Dividing by 100 makes the root one tenth of the distance in pixels.
		int scaled = distanceSquared / 100;

		// integer square root of the scaled squared distance, capped at 99
		for(int root = 2; root < 100; ++root)
		{
			// The search stops at 99, so a scaled value above 9604 (98 squared) always gives 99
			// and the speed then grows with the distance; a scaled value below 4, including 0,
			// gives 1.
			if(root >= 99)
			{
				this.stepDivisor = root;
				break;
			}

			if(root * root == scaled)
			{
				this.stepDivisor = root;
				break;
			}

			if(root * root > scaled)
			{
				this.stepDivisor = root - 1;
				break;
			}
		}

		// Multiplying before dividing keeps precision; each product stays within int while the
		// axis difference is below about 153000.
		this.velocityX = this.velocityX * this.speedScale * 1000 / this.stepDivisor;
		this.velocityY = this.velocityY * this.speedScale * 1000 / this.stepDivisor;
		// velocityX is negative when x1 > x2 and velocityY is negative when y1 < y2; equal
		// coordinates give 0 on that axis.
		if(x1 > x2)
		{
			this.velocityX = -this.velocityX;
		}

		if(y1 < y2)
		{
			this.velocityY = -this.velocityY;
		}

	}

	/**
	 * Adds accelX to speed [26], then moves x by it along facing: facing 0 subtracts, facing 1
	 * adds, and any other facing leaves x alone. A negative speed therefore moves the sprite
	 * backwards.
	 */
	public final void applyHorizontalMotion()
	{
		attributes[26]+=accelX;
		if(attributes[2]==0)
		{
			attributes[8]=attributes[8]-attributes[26];
		}
		else
		{
			if(attributes[2]==1)
			{
				attributes[8]=attributes[8]+attributes[26];
			}
		}
		// Ground friction for states 4 and 5 while acting: a speed from 1 to 7 loses 1 on even
		// [30] ticks, so 5 at tick 4 becomes 4 and tick 5 leaves it.
		if(attributes[26]<8&&attributes[26]>0&&inAction)
		{
			if(attributes[1]>=4&&attributes[1]<=5)
			{
				if(attributes[30]%2==0)
				{
					attributes[26]--;
					if(attributes[26]<=0)
					{
						attributes[26]=0;
					}
				}
			}
		}
	}

	/**
	 * Adds accelY to [27] before moving, so an acceleration set this tick applies at once.
	 */
	public final void applyVerticalMotion()
	{
		attributes[27]+=accelY;
		// Above 12 the acceleration drops to 2 and above 25 the speed is clamped with acceleration
		// cut; for example 11 with gravity 4 gives 15, a move of 15 px, and gravity 2 from then
		// on.
		if(attributes[27]>12)
		{
			setAccelY(2);
		}
		if(attributes[27]>25)
		{
			attributes[27]=25;
			setAccelY(0);
		}
		attributes[9]+=attributes[27];
		// Kind 0 in states 22 and 24 still moves this tick but loses its vertical speed unless
		// stunned.
		if(attributes[0]==0)
		{
			if(attributes[1]==22||attributes[1]==24)
			{
				if(!stunned)
				{
					attributes[27]=0;
				}
			}
		}
	}

	/**
	 * The value takes effect on the next apply call, which adds it to the speed before moving.
	 */
	public final void setAccelY(int value)
	{
		accelY=value;
	}

	public final void setAccelX(int value)
	{
		accelX=value;
	}

	/**
	 * Copies a stat row into attributes, leaving slots 2, 8 and 9 (facing and position) untouched;
	 * the row must not be longer than 49 entries.
	 */
	public final void loadStats(int[] stats)
	{
		for(int i=0;i<stats.length;i++)
		{
			if(i!=2&&i!=8&&i!=9)
			{
				attributes[i]=stats[i];
				// Slot 0 is copied first, so the kind is known when slots 3 and 7 come up; kinds 2
				// to 24 get both doubled, so a stat of 10 becomes 20.
				if(attributes[0]>1&&attributes[0]<25)
				{
					if(i==3||i==7)
					{
						attributes[i]<<=1;
					}
				}
			}
		}
		// Kinds other than 0, 25 and 26 keep whatever flags or cache they had, which is null on a
		// new sprite.
		if(attributes[0]==0)
		{
			flags=new int[46];
		}
		else if(attributes[0]==25||attributes[0]==26)
		{
			cache=new int[12];
		}
		// Starts [46] in step with the freshly loaded [3].
		attributes[46]=attributes[3];
	}

	/**
	 * Sets the current, previous ([47]/[48]) and fall-restore ([39]/[40]) positions to one point,
	 * so the next collision sweep covers no distance and a fall below the map returns here until a
	 * landing records a new point.
	 */
	public final void setPosition(int x,int y,boolean setAnchor)
	{
		attributes[8]=x;
		attributes[9]=y;
		attributes[47]=attributes[8];
		attributes[48]=attributes[9];
		attributes[39]=attributes[8];
		attributes[40]=attributes[9];
		if(setAnchor)
		{
			anchorX=x;
			anchorY=y;
		}
	}

	/**
	 * Looks for any id from tileIds in the cells this tick's movement touches, using
	 * map.tileGroups for directions 2 (up) and 3 (down) and map.tiles for 0 and 1, and returns
	 * true on the first match. Vertical hits also snap x to the tile column, and a downward check
	 * sets stunDuration.
	 */
	public final boolean checkTileHit(Hero map,int[] tileIds,int direction,int extra)
	{
		int row,col;
		// Runs only while the sprite's top lies inside the map, below y 0 and not past the last
		// row.
		if((attributes[9]-attributes[11])/16<=map.rows&&attributes[9]-attributes[11]>0)
		{
			if(direction==2)
			{
				// Rows from the top before this tick's move, y - [27] - [11], up to the current
				// top, with columns inset 8 px on each side.
				for(row=(attributes[9]-attributes[27]-attributes[11])/16;row>=(attributes[9]-attributes[11])/16&&row>=0;
						row--)
				{
					if(row<0||row>=map.rows)
					{
						continue;
					}
					for(col=(attributes[8]+8)/16;col<=(attributes[8]+attributes[10]-8)/16;col++)
					{
						for(int k=0;k<tileIds.length;k++)
						{
							if(map.tileGroups[col][row][0]==tileIds[k])
							{
								if(map.tileGroups[col][row][1]==0)
								{
									// x becomes col*16 plus 3 when facing right; for example
									// column 5 facing 1 gives 83, or 67 when the group's entry 1
									// is non-zero.
									attributes[8]=(col<<4)+attributes[2]*3;
								}
								else
								{
									attributes[8]=((col-1)<<4)+attributes[2]*3;
								}
								return true;
							}
						}
					}
				}
			}
			else if(direction==3)
			{
				// Looks ahead from the current foot row to the row this tick's speed would reach;
				// with upward speed only the current row is checked.
				for(row=attributes[9]/16;row<=(attributes[9]+attributes[27])/16;row++)
				{
					if(row<0||row>=map.rows)
					{
						continue;
					}
					for(col=(attributes[8]+8)/16;col<=(attributes[8]-8+attributes[10])/16;col++)
					{
						for(int k=0;k<tileIds.length;k++)
						{
							if(map.tileGroups[col][row][0]==tileIds[k])
							{
								if(map.tileGroups[col][row][1]==0)
								{
									attributes[8]=(col<<4)+attributes[2]*3;
								}
								else
								{
									attributes[8]=((col-1)<<4)+attributes[2]*3;
								}
								if(!stunned)
								{
									if(attributes[27]>0)
									{
										// Stun length depends on how deep the foot sits in the hit
										// row: falling gives ((row+1)*16 - y)/10 + 1, for example
										// y 100 in row 6 gives (112 - 100)/10 + 1 = 2; rising
										// gives (y - row*16)/4 + 2, here 3.
										stunDuration=(((row+1)<<4)-attributes[9])/10+1;
									}
									else if(attributes[27]<0)
									{
										stunDuration=(attributes[9]-(row<<4))/4+2;
									}
								}
								collisionTimer=0;
								return true;
							}
						}
					}
				}
			}
			else if(direction==0)
			{
				// Horizontal checks sweep only the columns this tick's speed covers, inside the
				// body height inset a few px at head and foot; scan order does not change the
				// result because any match returns true.
				if(attributes[26]>=0)
				{
					for(col=(attributes[8]+attributes[26])/16;col>=0&&col>=(attributes[8]+1)/16;col--)
					{
						if(attributes[27]<=0)
						{
							for(row=(attributes[9]-2)/16;row>=(attributes[9]-attributes[11]+5)/16;row--)
							{
								if(row>=0&&row<map.rows)
								{
									for(int k=0;k<tileIds.length;k++)
									{
										if(map.tiles[col][row][0]==tileIds[k])
										{
											if(map.tiles[col][row][2]==0)
											{
												return true;
											}
										}
									}
								}
							}
						}
						else
						{
							for(row=(attributes[9]-attributes[11]+4)/16;row<=(attributes[9]-2)/16;row++)
							{
								if(row>=0&&row<map.rows)
								{
									for(int k=0;k<tileIds.length;k++)
									{
										if(map.tiles[col][row][0]==tileIds[k])
										{
											if(map.tiles[col][row][2]==0)
											{
												return true;
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					for(col=(attributes[8]+attributes[10]+attributes[26])/16;col<map.tiles.length
							&&col<=(attributes[8]+
							attributes[10])/16;
							col++)
					{
						if(attributes[27]<=0)
						{
							for(row=(attributes[9]-2)/16;row>=(attributes[9]-attributes[11]+5)/16;row--)
							{
								if(row>=0&&row<map.rows)
								{
									for(int k=0;k<tileIds.length;k++)
									{
										if(map.tiles[col][row][0]==tileIds[k])
										{
											if(map.tiles[col][row][2]==0)
											{
												return true;
											}
										}
									}
								}
							}
						}
						else
						{
							for(row=(attributes[9]-attributes[11]+4)/16;row<=(attributes[9]-1)/16;row++)
							{
								if(row>=0&&row<map.rows)
								{
									for(int k=0;k<tileIds.length;k++)
									{
										if(map.tiles[col][row][0]==tileIds[k])
										{
											if(map.tiles[col][row][2]==0)
											{
												return true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			else if(direction==1)
			{
				// Direction 1 mirrors direction 0, starting from the right edge.
				if(attributes[26]>=0)
				{
					for(col=(attributes[8]+attributes[10]-attributes[26])/16;col<map.tiles.length
							&&col<=(attributes[8]+
							attributes[10]-1)/16;
							col++)
					{
						if(attributes[27]<=0)
						{
							for(row=(attributes[9]-2)/16;row>=(attributes[9]-attributes[11]+5)/16;row--)
							{
								if(row>=0&&row<map.rows)
								{
									for(int k=0;k<tileIds.length;k++)
									{
										if(map.tiles[col][row][0]==tileIds[k])
										{
											if(map.tiles[col][row][2]==0)
											{
												return true;
											}
										}
									}
								}
							}
						}
						else
						{
							for(row=(attributes[9]-attributes[11]+4)/16;row<=(attributes[9]-1)/16;row++)
							{
								if(row>=0&&row<map.rows)
								{
									for(int k=0;k<tileIds.length;k++)
									{
										if(map.tiles[col][row][0]==tileIds[k])
										{
											if(map.tiles[col][row][2]==0)
											{
												return true;
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					for(col=(attributes[8]-attributes[26])/16;col>=0&&col>=attributes[8]/16;col--)
					{
						if(attributes[27]<=0)
						{
							for(row=(attributes[9]-2)/16;row>=(attributes[9]-attributes[11]+5)/16;row--)
							{
								if(row>=0&&row<map.rows)
								{
									for(int k=0;k<tileIds.length;k++)
									{
										if(map.tiles[col][row][0]==tileIds[k])
										{
											if(map.tiles[col][row][2]==0)
											{
												return true;
											}
										}
									}
								}
							}
						}
						else
						{
							for(row=(attributes[9]-attributes[11]+4)/16;row<=(attributes[9]-2)/16;row++)
							{
								if(row>=0&&row<map.rows)
								{
									for(int k=0;k<tileIds.length;k++)
									{
										if(map.tiles[col][row][0]==tileIds[k])
										{
											if(map.tiles[col][row][2]==0)
											{
												return true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Each call while stunned adds 1 to stunTimer; when it reaches stunDuration the stun ends with
	 * state 0 and inAction cleared. A duration of 2 ends on the second call, and 0 ends on the
	 * first.
	 */
	public final void updateStun()
	{
		if(stunned)
		{
			stunTimer++;
			if(stunTimer>=stunDuration)
			{
				stunned=false;
				inAction=false;
				attributes[1]=0;
				stunTimer=0;
			}
		}
	}

	/**
	 * Clamps the sprite to the map and pushes it out of solid tiles in one direction: 2 checks the
	 * ceiling, 3 finds ground, 0 and 1 check walls, sweeping between the previous position
	 * [47]/[48] and the current one. Which ids block depends on map.stageTypes[game.level][3].
	 * Besides hits it returns true on some border clamps, and a fall below the map costs kind 0 20
	 * of [3] and moves it to the last landing point.
	 */
	public final boolean resolveWallCollision(int direction)
	{
		int row;
		int col;
		// Horizontal map clamp; 20 columns (320 px) and width 32 put x at 288 or less.
		if((attributes[8]+attributes[10])/16>map.columns-1)
		{
			attributes[8]=(map.columns<<4)-attributes[10];
		}
		if(attributes[8]<0)
		{
			attributes[8]=0;
		}
		// Tile scans run only while the previous or current foot is above the map bottom, and
		// never in states 22, 24 and 25.
		if(attributes[48]<map.rows<<4||attributes[9]<map.rows<<4)
		{
			if(attributes[1]!=22&&attributes[1]!=25&&attributes[1]!=24)
			{
				// A top above y 0 is pushed down to exactly 0, with vertical speed cleared and
				// acceleration 8.
				if(attributes[9]-attributes[11]<0)
				{
					attributes[9]=attributes[11];
					setAccelY(8);
					attributes[27]=0;
				}
				if(direction==2)
				{
					// Rows from the previous top up to the current top, the rows crossed while
					// rising, clamped to the map.
					for(row=(attributes[48]-attributes[11])/16;row>=(attributes[9]-attributes[11])/16&&
							row>=0;
							row--)
					{
						if(row<0||row>=map.rows)
						{
							continue;
						}
						for(col=(attributes[8]+2)/16;col<=(attributes[8]+attributes[10]-2)/16;col++)
						{
							if(col<0)
							{
								col=0;
							}
							else if(col>map.columns-1)
							{
								col=map.columns-1;
							}
							if(map.stageTypes[game.level][3]==0)
							{
								// A blocking tile counts only when the tile below it does not also
								// block, so only the underside of a block stops the rise; the top
								// is then placed at (row+1)*16.
								if(map.tiles[col][row][2]==0&&map.tiles[col][row][0]>=4&&map.tiles[col][row][0]<=14)
								{
									if(map.tiles[col][row+1][2]==0)
									{

										if(map.tiles[col][row+1][0]>=4&&map.tiles[col][row+1][0]<=14)
										{
										}
										else
										{
											attributes[9]=((row+1)<<4)+attributes[11];
											setAccelY(3);
											attributes[27]=0;
											return true;
										}
									}
									else
									{
										attributes[9]=((row+1)<<4)+attributes[11];
										setAccelY(3);
										attributes[27]=0;
										return true;
									}
								}
							}
							else if(map.stageTypes[game.level][3]==2)
							{
								// Solid id ranges differ by stageTypes[game.level][3]: 4..14 for type
								// 0, 0..8 for type 2, 15..21 or 24 for type 3, 3..7 for type 4.
								// tiles[..][..][2] must be 0 for the tile to count.
								if(map.tiles[col][row][2]==0&&map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=8)
								{
									if(map.tiles[col][row+1][2]==0)
									{
										if(map.tiles[col][row+1][0]==-1||map.tiles[col][row+1][0]>8)
										{
											attributes[9]=((row+1)<<4)+attributes[11];
											setAccelY(3);
											attributes[27]=0;
											return true;
										}
									}
									else if(map.tiles[col][row+1][2]!=0)
									{
										attributes[9]=((row+1)<<4)+attributes[11];
										setAccelY(3);
										attributes[27]=0;
										return true;
									}
								}
							}
							else if(map.stageTypes[game.level][3]==3)
							{
								if(map.tiles[col][row][2]==0&&((map.tiles[col][row][0]>=15&&
										map.tiles[col][row][0]<=21)||(map.tiles[col][row][0]==24)))
								{

									if(map.tiles[col][row+1][2]==0)
									{

										if(map.tiles[col][row+1][0]<15||(map.tiles[col][row+1][0]>21&&
												map.tiles[col][row+1][0]<24))
										{
											attributes[9]=((row+1)<<4)+attributes[11];
											setAccelY(3);
											attributes[27]=0;
											return true;
										}
									}
									else
									{
										attributes[9]=((row+1)<<4)+attributes[11];
										setAccelY(3);
										attributes[27]=0;
										return true;
									}
								}
							}
							else if(map.stageTypes[game.level][3]==4)
							{
								if(map.tiles[col][row][2]==0&&map.tiles[col][row][0]>=3&&map.tiles[col][row][0]<=7)
								{
									if(map.tiles[col][row+1][2]==0)
									{
										if(map.tiles[col][row+1][0]>2&&map.tiles[col][row+1][0]<8)
										{
										}
										else
										{
											attributes[9]=((row+1)<<4)+attributes[11];
											setAccelY(3);
											attributes[27]=0;
											return true;
										}
									}
									else
									{
										attributes[9]=((row+1)<<4)+attributes[11];
										setAccelY(3);
										attributes[27]=0;
										return true;
									}
								}
							}
						}
					}
				}
				else if(direction==3)
				{
					// While latched, only kind 0 in latchRow 27 on a type 4 stage scans for
					// floor. Every latched call reports true whether or not it lands.
					if(latched)
					{
						if(attributes[0]==0&&latchRow==27)
						{
							for(row=(attributes[48]-6)/16+1;row<=attributes[9]/16&&row<map.rows;row++)
							{
								if(row<0||row>=map.rows)
								{
									continue;
								}
								for(col=(attributes[8]+4)/16;col<=(attributes[8]-4+attributes[10])/16;col++)
								{
									if(col<0)
									{
										col=0;
									}
									else if(col>map.columns-1)
									{
										col=map.columns-1;
									}
									if(map.stageTypes[game.level][3]==4&&map.tiles[col][row][2]==0&&
											map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=7)
									{
										if(map.tiles[col][row-1][2]==0)
										{
											if(map.tiles[col][row-1][0]==-1||map.tiles[col][row-1][0]>=8)
											{
												if(attributes[27]>=0)
												{
													attributes[9]=row<<4;
													setAccelY(0);
													attributes[27]=0;
												}
												attributes[39]=(col<<4)+8;
												attributes[40]=attributes[9];
												inAction=false;
												collisionTimer=0;
											}
										}
										else if(map.tiles[col][row-1][2]!=0)
										{
											if(attributes[27]>=0)
											{
												attributes[9]=row<<4;
												setAccelY(0);
												attributes[27]=0;
											}
											attributes[39]=(col<<4)+8;
											attributes[40]=attributes[9];
											inAction=false;
											collisionTimer=0;
										}
									}
								}
							}
							return true;
						}
						collisionTimer=0;
						return true;
					}
					// Rows crossed while falling start one below the row 6 px above the previous
					// foot, so a foot at 160 starts at row 10, the tile it stands on.
					for(row=(attributes[48]-6)/16+1;row<=attributes[9]/16;row++)
					{
						if(row<0||row>=map.rows)
						{
							continue;
						}
						// Columns cover the horizontal sweep from the previous x to the current
						// one with 4 px insets, scanned in the direction of travel so the first
						// ground met along the path wins.
						if(attributes[8]>=attributes[47])
						{
							for(col=(attributes[47]+4)/16;col<=(attributes[8]-4+attributes[10])/16;col++)
							{
								if(col<0)
								{
									col=0;
								}
								else if(col>map.columns-1)
								{
									col=map.columns-1;
								}
								if(map.stageTypes[game.level][3]==0)
								{
									// Ground is a blocking tile whose upper neighbour is empty,
									// outside the range or non-blocking; kind 57 also counts id 15
									// here.
									if(map.tiles[col][row][2]==0&&((attributes[0]!=57&&map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=14)||(attributes[0]==
											57&&map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=15)))
									{
										if(map.tiles[col][row-1][2]==0)
										{
											if(map.tiles[col][row-1][0]==-1||map.tiles[col][row-1][0]>14)
											{
												// Ids 0 to 6 set onIce and any other ground id
												// clears it.
												if(map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=6)
												{
													onIce=true;
												}
												else
												{
													onIce=false;
												}
												// Only a falling or resting sprite snaps to the tile
												// top; a rising one keeps its speed but still counts
												// as landed.
												if(attributes[27]>=0)
												{
													attributes[9]=row<<4;
													setAccelY(0);
													attributes[27]=0;
												}
												// Records the landing point [39]/[40]: col*16 - 8
												// when scanning rightward and col*16 + 8 when
												// scanning leftward, so column 10 gives 152 or 168.
												attributes[39]=(col<<4)-8;
												attributes[40]=attributes[9];
												inAction=false;
												collisionTimer=0;
												return true;
											}
										}
										else if(map.tiles[col][row-1][2]!=0)
										{
											if(map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=6)
											{
												onIce=true;
											}
											else
											{
												onIce=false;
											}
											if(attributes[27]>=0)
											{
												attributes[9]=row<<4;
												setAccelY(0);
												attributes[27]=0;
											}
											attributes[39]=(col<<4)-8;
											attributes[40]=attributes[9];
											inAction=false;
											collisionTimer=0;
											return true;
										}
									}
								}
								else if(map.stageTypes[game.level][3]==1)
								{
									// Stage type 1 counts ids 0 to 7 as ground and sets neither
									// onIce nor onSpring.
									if(map.tiles[col][row][2]==0&&map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=7)
									{
										if(map.tiles[col][row-1][2]==0)
										{
											if(map.tiles[col][row-1][0]==-1||map.tiles[col][row-1][0]>7)
											{
												if(attributes[27]>=0)
												{
													attributes[9]=row<<4;
													setAccelY(0);
													attributes[27]=0;
												}
												attributes[39]=(col<<4)-8;
												attributes[40]=attributes[9];
												inAction=false;
												collisionTimer=0;
												return true;
											}
										}
										else if(map.tiles[col][row-1][2]!=0)
										{
											if(attributes[27]>=0)
											{
												attributes[9]=row<<4;
												setAccelY(0);
												attributes[27]=0;
											}
											attributes[39]=(col<<4)-8;
											attributes[40]=attributes[9];
											inAction=false;
											collisionTimer=0;
											return true;
										}
									}
								}
								else if(map.stageTypes[game.level][3]==2)
								{
									if(map.tiles[col][row][2]==0&&map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=10)
									{
										if(map.tiles[col][row-1][2]==0)
										{
											if(map.tiles[col][row-1][0]==-1||map.tiles[col][row-1][0]>10)
											{
												// On stage type 2 a ground id below 2 sets onSpring.
												if(map.tiles[col][row][0]<2)
												{
													onSpring=true;
												}
												else
												{
													onSpring=false;
												}
												if(attributes[27]>=0)
												{
													attributes[9]=row<<4;
													setAccelY(0);
													attributes[27]=0;
												}
												attributes[39]=(col<<4)-8;
												attributes[40]=attributes[9];
												inAction=false;
												collisionTimer=0;
												return true;
											}
										}
										else if(map.tiles[col][row-1][2]!=0)
										{
											if(map.tiles[col][row][0]<8)
											{
												onSpring=true;
											}
											else
											{
												onSpring=false;
											}
											if(attributes[27]>=0)
											{
												attributes[9]=row<<4;
												setAccelY(0);
												attributes[27]=0;
											}
											attributes[39]=(col<<4)-8;
											attributes[40]=attributes[9];
											inAction=false;
											collisionTimer=0;
											return true;
										}
									}
								}
								else if(map.stageTypes[game.level][3]==3)
								{
									// Stage type 3 counts ids 0 to 21 and 24 as ground.
									if(map.tiles[col][row][2]==0&&((map.tiles[col][row][0]>=0&&
											map.tiles[col][row][0]<=21)||map.tiles[col][row][0]==24))
									{
										if(map.tiles[col][row-1][2]==0)
										{
											if(map.tiles[col][row-1][0]==-1||(map.tiles[col][row-1][0]>21
													&&map.tiles[col][row-1][0]<24))
											{
												if(attributes[27]>=0)
												{
													attributes[9]=row<<4;
													setAccelY(0);
													attributes[27]=0;
												}
												attributes[39]=(col<<4)-8;
												attributes[40]=attributes[9];
												inAction=false;
												collisionTimer=0;
												return true;
											}
										}
										else if(map.tiles[col][row-1][2]!=0)
										{
											if(attributes[27]>=0)
											{
												attributes[9]=row<<4;
												setAccelY(0);
												attributes[27]=0;
											}
											attributes[39]=(col<<4)-8;
											attributes[40]=attributes[9];
											inAction=false;
											collisionTimer=0;
											return true;
										}
									}
								}
								else if(map.stageTypes[game.level][3]==4)
								{
									if(map.tiles[col][row][2]==0&&map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=7)
									{
										if(map.tiles[col][row-1][2]==0)
										{
											if(map.tiles[col][row-1][0]==-1||map.tiles[col][row-1][0]>=8)
											{
												if(attributes[27]>=0)
												{
													attributes[9]=row<<4;
													setAccelY(0);
													attributes[27]=0;
												}
												attributes[39]=(col<<4)-8;
												attributes[40]=attributes[9];
												inAction=false;
												collisionTimer=0;
												return true;
											}
										}
										else if(map.tiles[col][row-1][2]!=0)
										{
											if(attributes[27]>=0)
											{
												attributes[9]=row<<4;
												setAccelY(0);
												attributes[27]=0;
											}
											attributes[39]=(col<<4)-8;
											attributes[40]=attributes[9];
											inAction=false;
											collisionTimer=0;
											return true;
										}
									}
								}
							}
						}
						else
						{
							// Leftward travel scans from the previous right edge down to the
							// current left edge.
							for(col=(attributes[47]-4+attributes[10])/16;col>=(attributes[8]+4)/16;col--)
							{
								if(col<0)
								{
									col=0;
								}
								else if(col>map.columns-1)
								{
									col=map.columns-1;
								}
								if(map.stageTypes[game.level][3]==0)
								{
									if(map.tiles[col][row][2]==0&&((attributes[0]!=57&&map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=14)||(attributes[0]==
											57&&map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=15)))
									{
										if(map.tiles[col][row-1][2]==0)
										{
											if(map.tiles[col][row-1][0]==-1||map.tiles[col][row-1][0]>14)
											{
												if(map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=6)
												{
													onIce=true;
												}
												else
												{
													onIce=false;
												}
												if(attributes[27]>=0)
												{
													attributes[9]=row<<4;
													setAccelY(0);
													attributes[27]=0;
												}
												attributes[39]=(col<<4)+8;
												attributes[40]=attributes[9];
												inAction=false;
												collisionTimer=0;
												return true;
											}
										}
										else if(map.tiles[col][row-1][2]!=0)
										{
											if(map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=6)
											{
												onIce=true;
											}
											else
											{
												onIce=false;
											}
											if(attributes[27]>=0)
											{
												attributes[9]=row<<4;
												setAccelY(0);
												attributes[27]=0;
											}
											attributes[39]=(col<<4)+8;
											attributes[40]=attributes[9];
											inAction=false;
											collisionTimer=0;
											return true;
										}
									}
								}
								else if(map.stageTypes[game.level][3]==1)
								{
									if(map.tiles[col][row][2]==0&&map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=7)
									{
										if(map.tiles[col][row-1][2]==0)
										{
											if(map.tiles[col][row-1][0]==-1||map.tiles[col][row-1][0]>7)
											{
												if(attributes[27]>=0)
												{
													attributes[9]=row<<4;
													setAccelY(0);
													attributes[27]=0;
												}
												attributes[39]=(col<<4)+8;
												attributes[40]=attributes[9];
												inAction=false;
												collisionTimer=0;
												return true;
											}
										}
										else if(map.tiles[col][row-1][2]!=0)
										{
											if(attributes[27]>=0)
											{
												attributes[9]=row<<4;
												setAccelY(0);
												attributes[27]=0;
											}
											attributes[39]=(col<<4)+8;
											attributes[40]=attributes[9];
											inAction=false;
											collisionTimer=0;
											return true;
										}
									}
								}
								else if(map.stageTypes[game.level][3]==2)
								{
									if(map.tiles[col][row][2]==0&&map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=10)
									{
										if(map.tiles[col][row-1][2]==0)
										{
											if(map.tiles[col][row-1][0]==-1||map.tiles[col][row-1][0]>10)
											{
												if(map.tiles[col][row][0]<2)
												{
													onSpring=true;
												}
												else
												{
													onSpring=false;
												}
												if(attributes[27]>=0)
												{
													attributes[9]=row<<4;
													setAccelY(0);
													attributes[27]=0;
												}
												attributes[39]=(col<<4)+8;
												attributes[40]=attributes[9];
												inAction=false;
												collisionTimer=0;
												return true;
											}
										}
										else if(map.tiles[col][row-1][2]!=0)
										{
											if(map.tiles[col][row][0]<8)
											{
												onSpring=true;
											}
											else
											{
												onSpring=false;
											}
											if(attributes[27]>=0)
											{
												attributes[9]=row<<4;
												setAccelY(0);
												attributes[27]=0;
											}
											attributes[39]=(col<<4)+8;
											attributes[40]=attributes[9];
											inAction=false;
											collisionTimer=0;
											return true;
										}
									}
								}
								else if(map.stageTypes[game.level][3]==3)
								{
									if(map.tiles[col][row][2]==0&&((map.tiles[col][row][0]>=0&&
											map.tiles[col][row][0]<=21)||map.tiles[col][row][0]==24))
									{
										if(map.tiles[col][row-1][2]==0)
										{
											if(map.tiles[col][row-1][0]==-1||(map.tiles[col][row-1][0]>21
													&&map.tiles[col][row-1][0]<24))
											{
												if(attributes[27]>=0)
												{
													attributes[9]=row<<4;
													setAccelY(0);
													attributes[27]=0;
												}
												attributes[39]=(col<<4)+8;
												attributes[40]=attributes[9];
												inAction=false;
												collisionTimer=0;
												return true;
											}
										}
										else if(map.tiles[col][row-1][2]!=0)
										{
											if(attributes[27]>=0)
											{
												attributes[9]=row<<4;
												setAccelY(0);
												attributes[27]=0;
											}
											attributes[39]=(col<<4)+8;
											attributes[40]=attributes[9];
											inAction=false;
											collisionTimer=0;
											return true;
										}
									}
								}
								else if(map.stageTypes[game.level][3]==4)
								{
									if(map.tiles[col][row][2]==0&&map.tiles[col][row][0]>=0&&map.tiles[col][row][0]<=7)
									{
										if(map.tiles[col][row-1][2]==0)
										{
											if(map.tiles[col][row-1][0]==-1||map.tiles[col][row-1][0]>=8)
											{
												if(attributes[27]>=0)
												{
													attributes[9]=row<<4;
													setAccelY(0);
													attributes[27]=0;
												}
												attributes[39]=(col<<4)+8;
												attributes[40]=attributes[9];
												inAction=false;
												collisionTimer=0;
												return true;
											}
										}
										else if(map.tiles[col][row-1][2]!=0)
										{
											if(attributes[27]>=0)
											{
												attributes[9]=row<<4;
												setAccelY(0);
												attributes[27]=0;
											}
											attributes[39]=(col<<4)+8;
											attributes[40]=attributes[9];
											inAction=false;
											collisionTimer=0;
											return true;
										}
									}
								}
							}
						}
					}
				}
				else if(direction==0)
				{
					// Leftward travel ([47] >= [8]) scans columns from the previous left edge down
					// to the current one.
					if(attributes[47]>=attributes[8])
					{
						for(col=(attributes[47]+1)/16;col>=0&&col>=attributes[8]/16;col--)
						{
							if(col<0)
							{
								col=0;
							}
							else if(col>map.columns-1)
							{
								col=map.columns-1;
							}
							// Rows skip 4 px at the foot and 5 at the head, scanning upward when
							// rising or level and downward when falling.
							if(attributes[48]>=attributes[9])
							{
								for(row=(attributes[9]-4)/16;row>=(attributes[9]-attributes[11]+5)/16;row--)
								{
									if(row<0||row>=map.rows)
									{
										continue;
									}
									if(map.stageTypes[game.level][3]==0)
									{
										// A non-zero ignoredTile lets the sprite pass tiles whose
										// group id matches it.
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=4&&
														map.tiles[col][row][0]<=14&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											// A hit puts x at the block's right face, (col+1)*16;
											// states 20, 29 and 30 keep their speed, other states
											// lose it unless acting.
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												attributes[8]=(col+1)<<4;
												return true;
											}
											attributes[8]=(col+1)<<4;
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==2)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=0&&
														map.tiles[col][row][0]<=8&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												attributes[8]=(col+1)<<4;
												return true;
											}
											attributes[8]=(col+1)<<4;
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==3)
									{
										if(
												map.tiles[col][row][2]==0&&
														(map.tiles[col][row][0]>=15&&
														map.tiles[col][row][0]<=21||
														map.tiles[col][row][0]==24)&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												attributes[8]=(col+1)<<4;
												return true;
											}
											attributes[8]=(col+1)<<4;
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==4)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=3&&
														map.tiles[col][row][0]<=7&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												attributes[8]=(col+1)<<4;
												return true;
											}
											attributes[8]=(col+1)<<4;
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}

								}
							}
							else
							{
								for(row=(attributes[9]-
										attributes[11]+4)/16;row<=(attributes[9]-4)/16;row++)
								{
									if(row<0||row>=map.rows)
									{
										continue;
									}
									if(map.stageTypes[game.level][3]==0)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=4&&
														map.tiles[col][row][0]<=14&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==2)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=0&&
														map.tiles[col][row][0]<=8&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==3)
									{
										if(
												map.tiles[col][row][2]==0&&
														(map.tiles[col][row][0]>=15&&
														map.tiles[col][row][0]<=21||
														map.tiles[col][row][0]==24)&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==4)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=3&&
														map.tiles[col][row][0]<=7&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
								}
							}
						}
						// Left map border at x 2; kinds other than 0 report it as a hit.
						if(attributes[8]<2)
						{
							attributes[8]=2;
							if(attributes[1]!=20&&attributes[1]!=29&&attributes[1]!=30)
							{
								attributes[26]=0;
								setAccelX(0);
							}
							if(attributes[0]!=0)
							{
								return true;
							}
						}
					}
					else
					{
						// Rightward travel scans columns from the previous right edge to the
						// current one; a hit puts the right edge on the block, x = col*16 - width.
						for(col=(attributes[47]+attributes[10]-1)
								/16;col<map.tiles.length&&
								col<=(attributes[8]+
								attributes[10]-1)/16;col++)
						{
							if(col<0)
							{
								col=0;
							}
							else if(col>map.columns-1)
							{
								col=map.columns-1;
							}
							if(attributes[48]>=attributes[9])
							{

								for(row=(attributes[9]-4)/16;row>=(attributes[9]-attributes[11]+5)/16;row--)
								{
									if(row<0||row>=map.rows)
									{
										continue;
									}
									if(map.stageTypes[game.level][3]==0)
									{

										// Kind 57 on stage type 0 tests the row above instead and
										// always stops.
										if(attributes[0]==57)
										{
											if(
													map.tiles[col][row-1][2]==0&&
															map.tiles[col][row-1][0]>=4&&
															map.tiles[col][row-1][0]<=14
											)
											{
												attributes[8]=(col<<4)-attributes[10];
												attributes[26]=0;
												setAccelX(0);
												return true;
											}
										}
										else
										{
											if(
													map.tiles[col][row][2]==0&&
															map.tiles[col][row][0]>=4&&
															map.tiles[col][row][0]<=14&&
															(ignoredTile==0||(ignoredTile!=0&&
															map.tileGroups[col][row][0]!=ignoredTile))
											)
											{
												attributes[8]=(col<<4)-attributes[10];
												if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
												{
													return true;
												}
												if(!inAction)
												{
													attributes[26]=0;
													setAccelX(0);
												}
												return true;
											}
										}
									}
									else if(map.stageTypes[game.level][3]==2)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=0&&
														map.tiles[col][row][0]<=8&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==3)
									{
										if(
												map.tiles[col][row][2]==0&&
														(map.tiles[col][row][0]>=15&&
														map.tiles[col][row][0]<=21||
														map.tiles[col][row][0]==24)&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==4)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=3&&
														map.tiles[col][row][0]<=7&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
								}
							}
							else
							{
								for(row=(attributes[9]-
										attributes[11]+4)/16;
										row<=(attributes[9]-4)/16&&row<map.rows;
										row++)
								{
									if(row<0||row>=map.rows)
									{
										continue;
									}
									if(map.stageTypes[game.level][3]==0)
									{
										if(map.tiles[col][row][2]==0&&map.tiles[col][row][0]>=4&&map.tiles[col][row][0]<=14&&(ignoredTile==0||
												(ignoredTile!=0&&
												map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==2)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=0&&
														map.tiles[col][row][0]<=8&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==3)
									{
										if(
												map.tiles[col][row][2]==0&&
														(map.tiles[col][row][0]>=15&&
														map.tiles[col][row][0]<=21||
														map.tiles[col][row][0]==24)&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==4)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=3&&
														map.tiles[col][row][0]<=7&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}

								}
							}
						}
						// Right border keeps 2 px clear of the map edge; here it does not return
						// true.
						if(attributes[8]+attributes[10]+2>map.columns<<4)
						{
							attributes[8]=(map.columns<<4)-2-attributes[10];
							if(attributes[1]!=20&&attributes[1]!=29&&attributes[1]!=30)
							{
								attributes[26]=0;
								setAccelX(0);
							}
						}
					}
				}
				else if(direction==1)
				{

					// Direction 1 runs the same sweeps with the rightward case first.
					if(attributes[8]>=attributes[47])
					{
						for(col=(attributes[47]+attributes[10]-
								1)/16;col<map.tiles.length&&
								col<=(attributes[8]+attributes[10])/16;
								col++)
						{
							if(col<0)
							{
								col=0;
							}
							else if(col>map.columns-1)
							{
								col=map.columns-1;
							}
							if(attributes[48]>=attributes[9])
							{
								for(row=(attributes[9]-4)/16;row>=(attributes[9]-attributes[11]+5)/16;row--)
								{
									if(row<0||row>=map.rows)
									{
										continue;
									}
									if(map.stageTypes[game.level][3]==0)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=4&&
														map.tiles[col][row][0]<=14&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];

											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==2)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=0&&
														map.tiles[col][row][0]<=8&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];

											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==3)
									{
										if(
												map.tiles[col][row][2]==0&&
														(map.tiles[col][row][0]>=15&&
														map.tiles[col][row][0]<=21||
														map.tiles[col][row][0]==24)&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];

											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==4)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=3&&
														map.tiles[col][row][0]<=7&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];

											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
								}
							}
							else
							{
								for(row=(attributes[9]-
										attributes[11]+4)/16;row<=(attributes[9]-4)/16;row++)
								{
									if(row<0||row>=map.rows)
									{
										continue;
									}
									if(map.stageTypes[game.level][3]==0)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=4&&
														map.tiles[col][row][0]<=14&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];

											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==2)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=0&&
														map.tiles[col][row][0]<=8&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];

											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==3)
									{
										if(
												map.tiles[col][row][2]==0&&
														(map.tiles[col][row][0]>=15&&
														map.tiles[col][row][0]<=21||
														map.tiles[col][row][0]==24)&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];

											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==4)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=3&&
														map.tiles[col][row][0]<=7&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col<<4)-attributes[10];

											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
								}
							}

						}
						// Kinds other than 0 report the right border as a hit in this direction.
						if(attributes[8]+attributes[10]+2>map.columns<<4)
						{
							attributes[8]=(map.columns<<4)-2-attributes[10];
							if(attributes[1]!=20&&attributes[1]!=29&&attributes[1]!=30)
							{
								attributes[26]=0;
								setAccelX(0);
							}
							if(attributes[0]!=0)
							{
								return true;
							}
						}
					}
					else
					{
						// Leftward travel in direction 1 scans from the previous left edge like
						// direction 0.
						for(col=(attributes[47]+1)
								/16;col>=0&&col>=attributes[8]/16;col--)
						{
							if(col<0)
							{
								col=0;
							}
							else if(col>map.columns-1)
							{
								col=map.columns-1;
							}
							if(attributes[48]>=attributes[9])
							{
								for(row=(attributes[9]-4)/16;row>=(attributes[9]-attributes[11]+5)/16;row--)
								{
									if(row<0||row>=map.rows)
									{
										continue;
									}
									if(map.stageTypes[game.level][3]==0)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=4&&
														map.tiles[col][row][0]<=14&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==2)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=0&&
														map.tiles[col][row][0]<=8&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==3)
									{
										if(
												map.tiles[col][row][2]==0&&
														(map.tiles[col][row][0]>=15&&
														map.tiles[col][row][0]<=21||
														map.tiles[col][row][0]==24)&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction&&!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==4)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=3&&
														map.tiles[col][row][0]<=7&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
								}
							}
							else
							{
								for(row=(attributes[9]-
										attributes[11]+4)/16;row<=(attributes[9]-4)/16;row++)
								{
									if(row<0||row>=map.rows)
									{
										continue;
									}
									if(map.stageTypes[game.level][3]==0)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=4&&
														map.tiles[col][row][0]<=14&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==2)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=0&&
														map.tiles[col][row][0]<=8&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==3)
									{
										if(
												map.tiles[col][row][2]==0&&
														(map.tiles[col][row][0]>=15&&
														map.tiles[col][row][0]<=21||
														map.tiles[col][row][0]==24)&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
									else if(map.stageTypes[game.level][3]==4)
									{
										if(
												map.tiles[col][row][2]==0&&
														map.tiles[col][row][0]>=3&&
														map.tiles[col][row][0]<=7&&
														(ignoredTile==0||(ignoredTile!=0&&
														map.tileGroups[col][row][0]!=ignoredTile))
										)
										{
											attributes[8]=(col+1)<<4;
											if(attributes[1]==20||attributes[1]==29||attributes[1]==30)
											{
												return true;
											}
											if(!inAction)
											{
												attributes[26]=0;
												setAccelX(0);
											}
											return true;
										}
									}
								}
							}
						}
						// Left border clamp as in direction 0, without reporting a hit.
						if(attributes[8]<2)
						{
							attributes[8]=2;
							if(attributes[1]!=20&&attributes[1]!=29&&attributes[1]!=30)
							{
								attributes[26]=0;
								setAccelX(0);
							}
						}
					}
				}
			}
		}
		// The top has passed the last row: kind 0 loses 20 of [3], gets a 25-tick [32] if it
		// survives, and returns to the last landing point with the previous position matching so
		// no sweep follows; other kinds go to state 14.
		if((attributes[9]-attributes[11])/16>=map.rows)
		{
			if(attributes[0]==0)
			{
				attributes[3]=attributes[3]-20;
				if(attributes[3]>0)
				{
					attributes[32]=25;
				}
				attributes[8]=attributes[39];
				attributes[9]=attributes[40];
				attributes[47]=attributes[8];
				attributes[48]=attributes[9];
			}
			else
			{
				attributes[1]=14;
			}
		}
		// Kinds 0, 21, 22 and 24 stay between game.motion.leftBound and the map width less
		// panOffset; kinds other than 0 report a hit when facing the bound they touched.
		if(attributes[0]==0||attributes[0]==21||attributes[0]==22||attributes[0]==24)
		{
			if(attributes[8]<game.motion.leftBound)
			{
				attributes[8]=game.motion.leftBound;
				if(attributes[0]!=0)
				{
					if(attributes[2]==0)
					{
						return true;
					}
				}
			}
			else if(attributes[8]+attributes[10]>(map.columns<<4)-game.motion.panOffset)
			{
				attributes[8]=(map.columns<<4)-game.motion.panOffset-attributes[10];
				if(attributes[0]!=0)
				{
					if(attributes[2]==1)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True when this sprite's box 1 overlaps the other's box 0: horizontally this box either spans
	 * the other's left edge or starts inside the other box, and vertically the spans meet. Boxes
	 * mirror with facing; x 100, width 32 and edges 4 and 20 cover 104 to 120 facing left and 112
	 * to 128 facing right.
	 */
	public final boolean isStandingOn(PlayerSprite other)
	{
		// Other sprites in states 14 and 18, or with an all-zero box 0, never count.
		if(other.attributes[1]!=14&&other.attributes[1]!=18&&(other.boxTable[other.attributes[31]][0][0]!=0||
				other.boxTable[other.attributes[31]][0][1]!=0||other.boxTable[other.attributes[31]][0][2]!=0||
				other.boxTable[other.attributes[31]][0][3]!=0))
		{
			if((attributes[8]+boxTable[attributes[31]][1][2]+attributes[2]*
					(attributes[10]-boxTable[attributes[31]][1][0]-boxTable[attributes[31]][1][2])>=
					other.attributes[8]+other.boxTable[other.attributes[31]][0][0]+other.attributes[2]*
					(other.attributes[10]-other.boxTable[other.attributes[31]][0][0]-other.boxTable[other.attributes[31]][0][2])&&
					attributes[8]+boxTable[attributes[31]][1][0]+attributes[2]*
					(attributes[10]-boxTable[attributes[31]][1][0]-boxTable[attributes[31]][1][2])<=
					other.attributes[8]+other.boxTable[other.attributes[31]][0][0]+other.attributes[2]*
					(other.attributes[10]-other.boxTable[other.attributes[31]][0][0]-other.boxTable[other.attributes[31]][0][2]))||
					(attributes[8]+boxTable[attributes[31]][1][0]+attributes[2]*
					(attributes[10]-boxTable[attributes[31]][1][0]-boxTable[attributes[31]][1][2])<=
					other.attributes[8]+other.boxTable[other.attributes[31]][0][2]+other.attributes[2]*
					(other.attributes[10]-other.boxTable[other.attributes[31]][0][0]-other.boxTable[other.attributes[31]][0][2])&&
					attributes[8]+boxTable[attributes[31]][1][0]+attributes[2]*
					(attributes[10]-boxTable[attributes[31]][1][0]-boxTable[attributes[31]][1][2])>=
					other.attributes[8]+other.boxTable[other.attributes[31]][0][0]+other.attributes[2]*
					(other.attributes[10]-other.boxTable[other.attributes[31]][0][0]-other.boxTable[other.attributes[31]][0][2])))
			{
				if(attributes[9]+boxTable[attributes[31]][1][1]<=other.attributes[9]+
						other.boxTable[other.attributes[31]][0][3]&&
						attributes[9]+
								boxTable[attributes[31]][1][3]>=
								other.attributes[9]+
										other.boxTable[other.attributes[31]][0][1])
				{
					// The other's facing is kept for the turn checks of states 1, 3, 12 and 13.
					lastDirection=other.attributes[2];
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Resolves overlap with another sprite's box 1 in one direction, with the same codes as
	 * resolveWallCollision: 2 places this sprite under the box, 3 sets it on top, 0 and 1 push it
	 * out sideways. Kind 31 is not repositioned, and an other of kind 27 has its own rules that
	 * step a moving sprite up onto its top. Returns true on contact.
	 */
	public final boolean collideWith(PlayerSprite other,int direction)
	{
		if(other.attributes[0]==0)
		{

			// While game.gameLevel.riding is on, any downward check against a kind 0 sprite counts
			// as contact without moving anything.
			if(game.gameLevel.riding&&direction==3)
			{
				return true;
			}
		}
		// An other in state 14 or 18, or with an all-zero box 1, is never touched.
		if(other.attributes[1]!=14&&other.attributes[1]!=18&&(other.boxTable[other.attributes[31]][1][0]!=0||
				other.boxTable[other.attributes[31]][1][1]!=0||other.boxTable[other.attributes[31]][1][2]!=0||
				other.boxTable[other.attributes[31]][1][3]!=0))
		{
			if(direction==2)
			{
				if(other.attributes[0]!=27)
				{
					// Head contact: the x span, inset 4 px at the right and 2 at the left,
					// overlaps the box, the top is above the box bottom and the foot below it; the
					// sprite is then placed so its top meets the bottom.
					if((attributes[8]+attributes[10]-4)>=other.attributes[8]+other.boxTable[other.attributes[31]][1][0]+
							other.attributes[2]*
									(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
											other.attributes[31]][1][2])&&
							attributes[8]+
									2<=
									other.attributes[8]+other.boxTable[other.attributes[31]][1][2]+other.attributes[2]*
											(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
													other.attributes[31]][1][2])&&
							attributes[9]-attributes[11]<other.attributes[9]+other.boxTable[other.attributes[31]][1][3]&&
							attributes[9]>other.attributes[9]+other.boxTable[other.attributes[31]][1][3]
					)
					{
						if(attributes[0]!=31)
						{
							attributes[9]=other.attributes[9]+other.boxTable[other.attributes[31]][1][3]+attributes[11];
							attributes[27]=0;
						}
						return true;
					}
				}
				else
				{
					// Against kind 27 an upward speed faster than 2 is only capped at -2 and the
					// position is kept.
					if((attributes[8]+attributes[10]-4)>=other.attributes[8]+other.boxTable[other.attributes[31]][1][0]+
							other.attributes[2]*
									(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
											other.attributes[31]][1][2])&&
							attributes[8]+2<=
							other.attributes[8]+other.boxTable[other.attributes[31]][1][2]+other.attributes[2]*
									(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
											other.attributes[31]][1][2])&&
							attributes[9]-
									attributes[11]
									+2<
									other.attributes[9]+
											other.boxTable[other.attributes[31]][1][3]&&attributes[9]>other.attributes[9]+
													other.boxTable[other.attributes[31]][1][1])
					{
						if(attributes[27]<-2)
						{
							attributes[27]=-2;
						}
						return true;
					}
				}
			}
			else if(direction==3)
			{

				// Kind 0 landing on kind 27 uses 4 px insets and needs the foot inside the box's
				// vertical span.
				if(attributes[0]==0&&other.attributes[0]==27)
				{
					if((attributes[8]+attributes[10]-4)>other.attributes[8]+other.boxTable[other.attributes[31]][1][0]+
							other.attributes[2]*
									(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
											other.attributes[31]][1][2])&&
							attributes[8]+
									4<
									other.attributes[8]+other.boxTable[other.attributes[31]][1][2]+other.attributes[2]*
											(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
													other.attributes[31]][1][2])&&
							attributes[9]>=other.attributes[9]+
									other.boxTable[other.attributes[31]][1][1]&&
							attributes[9]<
									other.attributes[9]+other.boxTable[other.attributes[31]][1][3])
					{
						// Already at or below the top both before and after the move, the sprite
						// sinks at 1 instead of snapping up.
						if((attributes[48]+
								1>
								other.attributes[9]+other.boxTable[other.attributes[31]][1][1])&&
								(attributes[9]+
										1>
										other.attributes[9]+other.boxTable[other.attributes[31]][1][1]))
						{
							attributes[27]=1;
						}
						else
						{
							attributes[9]=other.attributes[9]+other.boxTable[other.attributes[31]][1][1];
							attributes[27]=0;
							inAction=false;
						}
						setAccelY(0);
						onIce=false;
						onSpring=false;
						collisionTimer=0;
						return true;
					}
				}
				else
				{

					// Landing needs the foot at or below the box top while the previous foot was
					// no more than 4 px below it.
					if((attributes[8]+attributes[10]-4)>other.attributes[8]+other.boxTable[other.attributes[31]][1][0]+
							other.attributes[2]*
									(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
											other.attributes[31]][1][2])&&
							attributes[8]+4<
							other.attributes[8]+other.boxTable[other.attributes[31]][1][2]+other.attributes[2]*
									(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
											other.attributes[31]][1][2])&&
							attributes[9]>=other.attributes[9]+other.boxTable[other.attributes[31]][1][1]&&
							(attributes[48]-
									4<=
									other.attributes[48]+
											other.boxTable[other.attributes[34]][1][1]||
									attributes[48]-4<=other.attributes[9]+
											other.boxTable[other.attributes[31]][1][1]))
					{
						if(attributes[0]!=31)
						{
							attributes[9]=other.attributes[9]+other.boxTable[other.attributes[31]][1][1];
							setAccelY(0);
						}
						attributes[27]=0;
						onIce=false;
						onSpring=false;
						inAction=false;
						collisionTimer=0;

						return true;
					}
				}
			}
			else if(direction==0)
			{
				// Leftward contact: the previous right edge was past the box's right edge and the
				// current x has reached it, with the body inset 2 px at the foot and 4 at the
				// head.
				if(attributes[47]+attributes[10]-2>other.attributes[8]+other.boxTable[other.attributes[31]][1][2]+
						other.attributes[2]*
								(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
										other.attributes[31]][1][2])&&
						attributes[8]<=
								other.attributes[8]+other.boxTable[other.attributes[31]][1][2]+other.attributes[2]*
										(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
												other.attributes[31]][1][2])&&attributes[9]-
												2>=
												other.attributes[9]+other.boxTable[other.attributes[31]][1][1]&&
								attributes[9]-
										attributes[11]
										+
										4<=
										other.attributes[9]+
												other.boxTable[other.attributes[31]][1][3])
				{
					// Against kind 27, a sprite whose previous and current foot are both more than
					// 4 px below the top only stops; otherwise a moving one steps up onto the top.
					if(other.attributes[0]==27)
					{
						if(attributes[48]-
								4>
								other.attributes[9]+
										other.boxTable[other.attributes[31]][1][1]&&
								attributes[9]-
										4>
										other.attributes[9]+
												other.boxTable[other.attributes[31]][1][1])
						{
							attributes[26]=0;
						}
						else
						{
							if(attributes[26]!=0)
							{
								attributes[9]=other.attributes[9]+other.boxTable[other.attributes[31]][1][1];
								attributes[27]=0;
								inAction=false;
							}
						}
					}
					else
					{
						// Horizontal speed is kept while acting or in state 31.
						if(attributes[1]!=31&&!inAction)
						{
							attributes[26]=0;
						}
						if(attributes[0]!=31)
						{
							attributes[8]=other.attributes[8]+other.boxTable[other.attributes[31]][1][2];
						}
					}
					return true;
				}
				else
				{
					// Otherwise, coming from the left into the box puts x so the right edge sits 3
					// px inside the box's left edge.
					if(attributes[47]+attributes[10]-
							4<other.attributes[8]+other.boxTable[other.attributes[31]][1][2]+other.attributes[2]*
							(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
									other.attributes[31]][1][2])&&
							attributes[8]+
									attributes[10]-3>other.attributes[8]+other.boxTable[other.attributes[31]][1][0]+
											other.attributes[2]*
													(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
															other.attributes[31]][1][2])&&
							attributes[9]-
									2>=
									other.attributes[9]+other.boxTable[other.attributes[31]][1][1]&&
							attributes[9]-
									attributes[11]
									+
									4<=
									other.attributes[9]+
											other.boxTable[other.attributes[31]][1][3])
					{
						if(other.attributes[0]==27)
						{
							if(attributes[48]-
									4>
									other.attributes[9]+
											other.boxTable[other.attributes[31]][1][1]&&
									attributes[9]-
											4>
											other.attributes[9]+
													other.boxTable[other.attributes[31]][1][1])
							{
								attributes[26]=0;
							}
							else
							{
								if(attributes[26]!=0)
								{
									attributes[9]=other.attributes[9]+other.boxTable[other.attributes[31]][1][1];
									attributes[27]=0;
									inAction=false;
								}
							}
						}
						else
						{
							if(attributes[1]!=31&&!inAction)
							{
								attributes[26]=0;
							}
							if(attributes[0]!=31)
							{
								attributes[8]=other.attributes[8]+other.boxTable[other.attributes[31]][
										1][0]-
										attributes[10]
										+
										3;
							}
						}
						return true;
					}
				}
			}
			else if(direction==1)
			{
				// Rightward contact: the previous x was left of the box's left edge and the right
				// edge, inset 4 px, has reached it.
				if(attributes[47]<other.attributes[8]+other.boxTable[other.attributes[31]][1][0]+
						other.attributes[2]*
								(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
										other.attributes[31]][1][2])&&
						(attributes[8]+
								attributes[10]-
								4>=
								other.attributes[8]+other.boxTable[other.attributes[31]][1][0]+other.attributes[2]*
										(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
												other.attributes[31]][1][2])&&
								attributes[9]-2>=other.attributes[9]+other.boxTable[other.attributes[31]][1][1]&&
								attributes[9]-
										attributes[11]
										+
										4<=
										other.attributes[9]+
												other.boxTable[other.attributes[31]][1][3]))
				{
					if(other.attributes[0]==27)
					{
						if(attributes[48]-
								4>
								other.attributes[9]+
										other.boxTable[other.attributes[31]][1][1]&&
								attributes[9]-
										4>
										other.attributes[9]+
												other.boxTable[other.attributes[31]][1][1])
						{
							attributes[26]=0;
						}
						else
						{
							if(attributes[26]!=0)
							{
								attributes[9]=other.attributes[9]+other.boxTable[other.attributes[31]][1][1];
								attributes[27]=0;
								inAction=false;
							}
						}
					}
					else
					{
						if(attributes[1]!=31&&!inAction)
						{
							attributes[26]=0;
						}
						if(attributes[0]!=31)
						{
							attributes[8]=other.attributes[8]+other.boxTable[other.attributes[31]][1][0]-
									attributes[10]+
									3;
						}
					}
					return true;

				}
				else if(attributes[47]>other.attributes[8]+other.boxTable[other.attributes[31]][1][0]+
						other.attributes[2]*
								(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
										other.attributes[31]][1][2])&&
						attributes[8]<other.attributes[8]+other.boxTable[other.attributes[31]][1][2]+
								other.attributes[2]*
										(other.attributes[10]-other.boxTable[other.attributes[31]][1][0]-other.boxTable[
												other.attributes[31]][1][2])&&attributes[9]-
												2>=
												other.attributes[9]+other.boxTable[other.attributes[31]][1][1]&&
								attributes[9]-
										attributes[11]
										+
										4<=
										other.attributes[9]+
												other.boxTable[other.attributes[31]][1][3])
				{
					if(other.attributes[0]==27)
					{
						if(attributes[48]-
								4>
								other.attributes[9]+
										other.boxTable[other.attributes[31]][1][1]&&
								attributes[9]-
										4>
										other.attributes[9]+
												other.boxTable[other.attributes[31]][1][1])
						{
							attributes[26]=0;
						}
						else
						{
							if(attributes[26]!=0)
							{
								attributes[9]=other.attributes[9]+other.boxTable[other.attributes[31]][1][1];
								attributes[27]=0;
								inAction=false;
							}
						}
					}
					else
					{

						if(attributes[1]!=31&&!inAction)
						{
							attributes[26]=0;
						}
						if(attributes[0]!=31)
						{
							attributes[8]=other.attributes[8]+other.boxTable[other.attributes[31]][1][2];
						}

					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Switches to state only once x is past a limit measured from anchorX: facing 0 needs x <=
	 * anchorX + ([35] - 1)*[13]*16, facing 1 needs x >= anchorX + [35]*[13]*16, and [30] restarts
	 * at 0. Example: anchorX 100, [35] 1 and [13] 3 give 100 facing left and 148 facing right.
	 */
	private void enterStateIfAllowed(int state)
	{
		if(attributes[2]==0)
		{
			// Multiplication binds before the shift, so the whole product is scaled by 16.
			if(attributes[8]<=anchorX+((attributes[35]-1)*attributes[13]<<4))
			{
				attributes[1]=state;
				attributes[30]=0;
			}
		}
		else if(attributes[2]==1)
		{
			if(attributes[8]>=anchorX+(attributes[35]*attributes[13]<<4))
			{
				attributes[30]=0;
				attributes[1]=state;
			}
		}
		// Any sprite now in state 15, newly entered or not, has all motion cleared.
		if(attributes[1]==15)
		{
			attributes[26]=0;
			attributes[27]=0;
			setAccelX(0);
			setAccelY(0);
		}
	}
}
