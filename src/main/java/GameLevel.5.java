import java.util.Random;

/**
 * Level script. actors is indexed by group and then instance, and attributes[1] is the state code.
 * State 14 marks a free entry: spawns only take entries in 14, and removals set 14.
 */
public final class GameLevel {
	GameCanvas canvas;

	int activeCount = 0;
	int phase = 0;
	PlayerMotion camera;
	PlayerSprite[][] actors;
	
	private int delay;
	private int focusRow;
	private int dataPos;
	private int[] cellY = new int[25];
	
	private int cursor = 0;
	private Random random;
	
	private boolean dirty;

	// Per-frame scripted interactions between the actor groups of the level.
	private void applyRules()
	{
		// Groups may be null and are skipped. The helper groups indexed inside a branch are
		// expected to exist whenever the outer group does.
		if(actors[3]!=null)
			for(int i=0;i<actors[3].length;i++)
			{	
				switch(actors[3][i].attributes[1])
				{
				case 8:
					// Only the first free group-31 entry is used per trigger; the break stops
					// further matches. The x offset depends on direction: 0 gives -36 and 1 gives
					// +27.
					if (actors[3][i].attributes[30] == 3) {
						if (actors[31] != null) {
							for (int j = 0; j < actors[31].length; j++) {
								if (actors[31][j].attributes[1] == 14) {
									actors[31][j].attributes[8] = actors[3][i].attributes[8]
											+ actors[3][i].attributes[2] * 63
											- 36;
									actors[31][j].attributes[9] = actors[3][i].attributes[9];
									actors[31][j].attributes[1] = 7;
									actors[31][j].attributes[3] = 20;
									actors[31][j].attributes[46] = 20;
									actors[31][j].attributes[30] = 0;
									actors[31][j].attributes[31] = 2;
									break;
								}
							}
						}
					}
					break;
				}
			}
		if(actors[4]!=null)
			for(int i=0;i<actors[4].length;i++)
				if(actors[4][i].attributes[1]==8)
					if(actors[4][i].attributes[29]==6)
					{
						for(int j=0;j<actors[36].length;j++)
							if(actors[36][j].attributes[1]!=8)
							{
								actors[36][j].attributes[1]=8;
								actors[36][j].attributes[31]=0;
								actors[36][j].attributes[2]=actors[4][i].attributes[2];
								// Spawn x offset: direction 0 gives -4, direction 1 gives +20.
								actors[36][j].setPosition(actors[4][i].attributes[8]-4+actors[4][i].attributes[2]*24, actors[4][i].attributes[9], false);
								actors[36][j].attributes[30]=0;
								break;
							}
					}
			
		if(actors[7]!=null)
			for(int i=0;i<actors[7].length;i++)	
				if(actors[7][i].attributes[1]==9)
				{
					// Direction and position are copied on every matching frame, not only on
					// activation. If several group-7 entries are in state 9, the last one wins.
					if(actors[29][0].attributes[1]==14)
						actors[29][0].attributes[1]=9;
					actors[29][0].attributes[2]=actors[7][i].attributes[2];
					actors[29][0].setPosition(actors[7][i].attributes[8], actors[7][i].attributes[9], false);
				}
		if(actors[13]!=null)
			for(int i=0;i<actors[13].length;i++)
				if(actors[13][i].invincible)
					if(actors[13][i].attributes[1]==10)
						if(actors[13][i].attributes[30]==11)
							if(actors[34][0].attributes[1]==14)
							{
								actors[34][0].attributes[2]=actors[13][i].attributes[2];
								actors[34][0].attributes[1]=8;
								actors[34][0].attributes[30]=0;
								actors[34][0].attributes[31]=1;
								actors[34][0].setPosition(actors[13][i].attributes[8]+9, actors[13][i].attributes[9]+22, false);
							}
		if(actors[15]!=null)
			for(int i=0;i<actors[15].length;i++)
				if(actors[15][i].invincible)
					if(actors[15][i].attributes[1]==8)
						if(actors[15][i].attributes[30]==7)
							if(actors[28][i].attributes[1]==14)
							{
								actors[28][i].attributes[1]=8;
								actors[28][i].attributes[30]=0;
								actors[28][i].attributes[2]=actors[15][i].attributes[2];
								actors[28][i].attributes[8]=actors[15][i].attributes[8]-4+actors[15][i].attributes[2]*38;
								actors[28][i].attributes[9]=actors[15][i].attributes[9]-14;
								break;
							}
		if(actors[18]!=null)
			for(int i=0;i<actors[18].length;i++)
			{
				if(actors[18][i].invincible)
				{
					if(actors[18][i].attributes[24]!=4 && actors[33]!=null)
						if(actors[33][0].attributes[1]==14)
							if(actors[18][i].attributes[1]==12||actors[18][i].attributes[1]==9)
								if(actors[18][i].attributes[30]==1){
									actors[33][0].attributes[1]=8;
									actors[33][0].attributes[31]=0;
									actors[33][0].attributes[30]=0;
									actors[33][0].setPosition(actors[18][i].attributes[8]-10, actors[18][i].attributes[9]+20, false);
								}
				}
				else if(actors[18][i].attributes[1]==18 && actors[18][i].attributes[24]!=4 && actors[18][i].attributes[30]>=10)
					if(actors[18][i].attributes[8]>(camera.posX+camera.width) && actors[18][i].attributes[8]<(camera.posX+(camera.width<<1)) &&
							!actors[18][i].invincible)
					{
						if(actors[18][i].attributes[24]==0)
						{
							// Mode 0 switches only when the entry is above the player.
							if(actors[18][i].attributes[9]<actors[0][0].attributes[9])
								actors[18][i].attributes[1]=7;
						}
						else
						{
							actors[18][i].attributes[1]=16;
							if(actors[18][i].attributes[24]==1)
								actors[18][i].attributes[9]=actors[18][i].randomInRange(camera.posY+50,camera.posY+camera.height-50);
						}
					}
				if(actors[18][i].invincible)
					if(actors[18][i].attributes[1]==16 && actors[18][i].attributes[24]>=2)
					{
						if(actors[18][i].attributes[24] == 2)
						{
							if(actors[18][i].attributes[27]==0)
								if(actors[18][i].attributes[8]<(camera.posX+camera.width-10))
								{
									actors[18][i].attributes[26]=3;
									actors[18][i].attributes[27]=actors[18][i].attributes[26];
									if(actors[18][i].attributes[9]>camera.posY+camera.height/2)
										actors[18][i].attributes[27]=-actors[18][i].attributes[26];
								}
						}
						else if(actors[18][i].attributes[24] == 3)
						{
							if(actors[18][i].attributes[27]==0)
							{
								if(actors[18][i].attributes[8]<(camera.posX+camera.width-10))
								{
									actors[18][i].attributes[26]=3;
									if((actors[0][0].attributes[9]-10-actors[18][i].attributes[9])==0)
										actors[18][i].attributes[9]++;
									if((actors[18][i].attributes[8]-actors[0][0].attributes[8])==0)
										actors[18][i].attributes[8]++;
									// Integer aim: the step count is the horizontal distance
									// divided by attributes[26] (3), and the vertical distance is
									// split over those steps. Example: 60 below and 90 to the
									// right gives 90/3 = 30 steps and 60/30 = 2 per step. The
									// one-unit nudges above keep both differences from being
									// exactly zero.
									actors[18][i].attributes[27]= (actors[0][0].attributes[9]-10-actors[18][i].attributes[9])
											/((actors[18][i].attributes[8]-actors[0][0].attributes[8])/actors[18][i].attributes[26]);
								}
							}
						}
					}
				if(actors[18][i].attributes[24] == 4)
				{
					if(actors[18][i].attributes[27]==0 && actors[18][i].attributes[1]==16)
					{
						actors[18][i].attributes[26]=4;
						if(actors[18][i].attributes[2]==0 && actors[18][i].attributes[8]<(camera.posX+camera.width-10))
						{
							if((actors[0][0].attributes[9]-10-actors[18][i].attributes[9])==0)
								actors[18][i].attributes[9]+=2;
							if(actors[0][0].attributes[8]>(camera.posX+camera.width-20))
								actors[18][i].attributes[27]= (actors[0][0].attributes[9]-10-actors[18][i].attributes[9])
									/(10/actors[18][i].attributes[26]);
							else
								actors[18][i].attributes[27]= (actors[0][0].attributes[9]-10-actors[18][i].attributes[9])
									/((actors[18][i].attributes[8]-actors[0][0].attributes[8])/actors[18][i].attributes[26]);
						}
						else if(actors[18][i].attributes[2]==1 && actors[18][i].attributes[8]>(camera.posX+10))
						{
							if((actors[0][0].attributes[9]-10-actors[18][i].attributes[9])==0)
								actors[18][i].attributes[9]+=2;
							if(actors[0][0].attributes[8]<(camera.posX+20))
								actors[18][i].attributes[27]= (actors[0][0].attributes[9]-10-actors[18][i].attributes[9])
									/(10/actors[18][i].attributes[26]);
							else
								actors[18][i].attributes[27]= (actors[0][0].attributes[9]-10-actors[18][i].attributes[9])
									/((actors[0][0].attributes[8]-actors[18][i].attributes[8])/actors[18][i].attributes[26]);
						}
					}
					else if(actors[18][i].attributes[1]==18)
					{
						actors[18][i].attributes[1]=16;
						// On re-entry the entry is put just off the edge it moves away from: the
						// right edge for direction 0, 10 left of the view for direction 1.
						actors[18][i].attributes[9]=actors[18][i].randomInRange(camera.posY+80,camera.posY+camera.height-100);
						if(actors[18][i].attributes[2]==0)
							actors[18][i].attributes[8]=camera.posX+camera.width;
						else
							actors[18][i].attributes[8]=camera.posX-10;
					}
					// An entry is freed once it is 30 past the left edge (direction 0) or 10 past
					// the right edge (direction 1).
					if(actors[18][i].attributes[1]!=14 &&
							((actors[18][i].attributes[2]==0 && actors[18][i].attributes[8]<(camera.posX-30))
							||(actors[18][i].attributes[2]==1 && actors[18][i].attributes[8]>(camera.posX+camera.width+10))))
						actors[18][i].attributes[1]=14;
				}
			}
		
		if(actors[20]!=null)
		{
			if(actors[20][0].attributes[1]==14)
			{
				// When the leader is free, all four group-39 entries are forced free, whatever
				// their state.
				actors[39][0].attributes[1]=14;
				actors[39][1].attributes[1]=14;
				actors[39][2].attributes[1]=14;
				actors[39][3].attributes[1]=14;
			}	
			else if(actors[20][0].attributes[1]==8)
			{
				actors[20][0].attributes[24]=1;
				if(actors[39][0].attributes[1]==14)
				{
					actors[39][0].attributes[1]=8;
					actors[39][1].attributes[1]=8;
					actors[39][0].attributes[30]=0;
					actors[39][1].attributes[30]=0;
					placeActor(39,0, actors[20][0].attributes[8]-35, actors[20][0].attributes[9]-18,2,10,2);	
					placeActor(39,1, actors[20][0].attributes[8]-8, actors[20][0].attributes[9]+16,0,6,-2);	
				}
			}		
			else if(actors[20][0].attributes[1]==10)
			{
				if(actors[0][0].attributes[1]==31)
					if(actors[0][0].attributes[30]<2)
					{
						actors[20][0].attributes[1]=17;
						actors[20][0].attributes[30]=0;
						// The camera is paused while the canvas is unpaused, in that order on the
						// same frame.
						camera.paused=true;
						canvas.paused=false;
					}
			}
			else if(actors[20][0].attributes[1]==30)
			{
				// State 30 fills pair 2/3 first and falls back to pair 0/1. State 8 only ever uses
				// pair 0/1.
				if(actors[39][2].attributes[1]==14)
				{
					actors[39][2].attributes[1]=8;
					actors[39][3].attributes[1]=8;
					actors[39][2].attributes[30]=0;
					actors[39][3].attributes[30]=0;
					placeActor(39,2, actors[20][0].attributes[8]-35, actors[20][0].attributes[9]-18,2,10,2);	
					placeActor(39,3, actors[20][0].attributes[8]-8, actors[20][0].attributes[9]+16,0,6,-2);	
				}
				else if(actors[39][0].attributes[1]==14)
				{
					actors[39][0].attributes[1]=8;
					actors[39][1].attributes[1]=8;
					actors[39][0].attributes[30]=0;
					actors[39][1].attributes[30]=0;
					placeActor(39,0, actors[20][0].attributes[8]-35, actors[20][0].attributes[9]-18,2,10,2);	
					placeActor(39,1, actors[20][0].attributes[8]-8, actors[20][0].attributes[9]+16,0,6,-2);	
				}
			}			
		}
		if(actors[21]!=null)
		{
			// With attributes[7] = 90 the flag is set once attributes[3] drops below 30; an
			// attributes[7] below 3 makes the threshold 0.
			if(actors[21][0].attributes[3]<actors[21][0].attributes[7]/3)
				actors[21][0].attributes[24]=1;		
			else	 
				actors[21][0].attributes[24]=0;
			if(actors[21][0].attributes[31]==15)
			{
				// The first free of the two slots is used; if both are busy, no spawn happens.
				if(actors[32][0].attributes[1]==14)
				{
					actors[32][0].attributes[1]=8;
					actors[32][0].attributes[9]=actors[21][0].attributes[9];
					actors[32][0].attributes[8]=actors[21][0].attributes[8]+2+actors[21][0].attributes[2]*20;
					actors[32][0].attributes[2]=actors[21][0].attributes[2];
				}
				else if(actors[32][1].attributes[1]==14)
				{
					actors[32][1].attributes[1]=8;
					actors[32][1].attributes[9]=actors[21][0].attributes[9];
					actors[32][1].attributes[8]=actors[21][0].attributes[8]+2+actors[21][0].attributes[2]*20;
					actors[32][1].attributes[2]=actors[21][0].attributes[2];
				}
			}
		}
		
		if(actors[24]!=null)
		{
			// The /2 test runs first and the /3 test then raises the level. Example: with
			// attributes[7] = 90, values below 45 give 1 and values below 30 give 2. Integer
			// division truncates both thresholds.
			if(actors[24][0].attributes[3]<actors[24][0].attributes[7]/2)
			{
				actors[24][0].attributes[24]=1;		
				if(actors[24][0].attributes[3]<actors[24][0].attributes[7]/3)
					actors[24][0].attributes[24]=2;	
			}
			else	 
				actors[24][0].attributes[24]=0;
			
			if(actors[24][0].attributes[1]==8&&actors[24][0].attributes[30]==15)
			{
				actors[10][0].attributes[1]=31;
				actors[10][0].attributes[26]=0;
				actors[10][0].attributes[8]=actors[0][0].attributes[8]-22;
				actors[10][0].attributes[9]=camera.posY+20;
				actors[10][0].attributes[30]=0;
				actors[52][0].attributes[8]=actors[0][0].attributes[8];
			}
			else if(actors[24][0].attributes[1]==9)
			{
				if(actors[52][0].attributes[1]==14)
				{
					actors[52][0].attributes[1]=8;
					actors[52][0].attributes[9]=camera.posY+camera.height+20;
				}
			}
			else if(actors[24][0].attributes[1]==10)
			{
				// While attributes[30] is above 4, shot 0 is re-placed at the body offset on every
				// frame, so it follows the body until it is aimed at 25.
				if(actors[24][0].attributes[30] > 4)
				{
					actors[53][0].attributes[1]=0;
					actors[53][0].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
					if(actors[24][0].attributes[30]==25)
					{
						actors[53][0].computeVelocity(actors[0][0].attributes[8]+14, 
								(actors[53][0].attributes[8]+10), 
								actors[0][0].attributes[9]-20,
								(actors[53][0].attributes[9]-10));
						
						if(actors[24][0].attributes[24]>1) //phase 2
						{
							actors[53][3].attributes[1]=0;
							actors[53][3].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
							actors[53][4].attributes[1]=0;
							actors[53][4].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
							// The two side shots fan out around shot 0's aim. If shot 0 moves
							// mostly vertically (|vx| < 20000), they split by ±60000 in x. If it
							// moves mostly horizontally, they split by ±60000 in y. Otherwise they
							// split diagonally by ±50000. The same pattern is used for pairs 5/6
							// and 7/8.
							if(Math.abs(actors[53][0].velocityX)<20000)
							{
								actors[53][3].velocityX = actors[53][0].velocityX-60000;
								actors[53][4].velocityX = actors[53][0].velocityX+60000;
								actors[53][3].velocityY = actors[53][0].velocityY-30000;
								actors[53][4].velocityY = actors[53][0].velocityY-30000;
							}
							else if(Math.abs(actors[53][0].velocityY)<20000)
							{
								actors[53][3].velocityX = actors[53][0].velocityX-30000;
								actors[53][4].velocityX = actors[53][0].velocityX-30000;
								actors[53][3].velocityY = actors[53][0].velocityY-60000;
								actors[53][4].velocityY = actors[53][0].velocityY+60000;
							}
							else
							{
								actors[53][3].velocityX = actors[53][0].velocityX+50000;
								actors[53][4].velocityX = actors[53][0].velocityX-50000;
								actors[53][3].velocityY = actors[53][0].velocityY-50000;
								actors[53][4].velocityY = actors[53][0].velocityY+50000;
							}
							
							actors[53][5].attributes[1]=0;
							actors[53][5].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
							actors[53][6].attributes[1]=0;
							actors[53][6].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
							actors[53][7].attributes[1]=0;
							actors[53][7].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
							actors[53][8].attributes[1]=0;
							actors[53][8].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
						}	
					}
				}
			}
			else if(actors[24][0].attributes[1]==20)
			{
				// attributes[30] sequences the volleys. At 1 the earlier shots leave state 0 and
				// shots 1 and 2 are placed. At 9 shot 1 and pair 5/6 are aimed, and at 16 they are
				// released. At 24 and 31 the same steps run for shot 2 and pair 7/8.
				switch(actors[24][0].attributes[30])
				{
				case 1:
					if(actors[53][0].attributes[1]==0)
					{
						actors[53][0].attributes[1]=7;
						actors[53][0].attributes[30]=0;
					}
					
					if(actors[53][3].attributes[1]==0)
					{
						actors[53][3].attributes[1]=7;
						actors[53][3].attributes[30]=0;
						actors[53][4].attributes[1]=7;
						actors[53][4].attributes[30]=0;
					}
					
					if(actors[24][0].attributes[24]>0)
					{
						actors[53][1].attributes[1]=0;
						actors[53][1].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
						actors[53][2].attributes[1]=0;
						actors[53][2].setPosition(actors[24][0].attributes[8]+25, actors[24][0].attributes[9]-11, false);
					}
					break;
				case 9:
					actors[53][1].computeVelocity(actors[0][0].attributes[8]+14, 
							(actors[53][1].attributes[8]+10), 
							actors[0][0].attributes[9]-20, 
							(actors[53][1].attributes[9]-10));

					if(actors[53][5].attributes[1]==0)
					{
						if(Math.abs(actors[53][1].velocityX)<20000)
						{
							actors[53][5].velocityX = actors[53][1].velocityX-60000;
							actors[53][6].velocityX = actors[53][1].velocityX+60000;
							actors[53][5].velocityY = actors[53][1].velocityY-30000;
							actors[53][6].velocityY = actors[53][1].velocityY-30000;
						}
						else if(Math.abs(actors[53][1].velocityY)<20000)
						{
							actors[53][5].velocityX = actors[53][1].velocityX-30000;
							actors[53][6].velocityX = actors[53][1].velocityX-30000;
							actors[53][5].velocityY = actors[53][1].velocityY-60000;
							actors[53][6].velocityY = actors[53][1].velocityY+60000;
						}
						else
						{
							actors[53][5].velocityX = actors[53][1].velocityX+50000;
							actors[53][6].velocityX = actors[53][1].velocityX-50000;
							actors[53][5].velocityY = actors[53][1].velocityY-50000;
							actors[53][6].velocityY = actors[53][1].velocityY+50000;
						}
					}
					break;
				case 16:
					if(actors[53][1].attributes[1]==0)
					{
						actors[53][1].attributes[1]=7;
						actors[53][1].attributes[30]=0;
					}
					
					if(actors[53][5].attributes[1]==0)
					{
						actors[53][5].attributes[1]=7;
						actors[53][5].attributes[30]=0;
						actors[53][6].attributes[1]=7;
						actors[53][6].attributes[30]=0;
					}
					break;
				case 24:
					actors[53][2].computeVelocity(actors[0][0].attributes[8]+14, 
							(actors[53][2].attributes[8]+10), 
							actors[0][0].attributes[9]-20, 
							(actors[53][2].attributes[9]-10));
					
					if(actors[53][7].attributes[1]==0)
					{
						if(Math.abs(actors[53][2].velocityX)<20000)
						{
							actors[53][7].velocityX = actors[53][2].velocityX-60000;
							actors[53][8].velocityX = actors[53][2].velocityX+60000;
							actors[53][7].velocityY = actors[53][2].velocityY-30000;
							actors[53][8].velocityY = actors[53][2].velocityY-30000;
						}
						else if(Math.abs(actors[53][2].velocityY)<20000)
						{
							actors[53][7].velocityX = actors[53][2].velocityX-30000;
							actors[53][8].velocityX = actors[53][2].velocityX-30000;
							actors[53][7].velocityY = actors[53][2].velocityY-60000;
							actors[53][8].velocityY = actors[53][2].velocityY+60000;
						}
						else
						{
							actors[53][7].velocityX = actors[53][2].velocityX+50000;
							actors[53][8].velocityX = actors[53][2].velocityX-50000;
							actors[53][7].velocityY = actors[53][2].velocityY-50000;
							actors[53][8].velocityY = actors[53][2].velocityY+50000;
						}
					}
					break;
				case 31:
					if(actors[53][2].attributes[1]==0)
					{
						actors[53][2].attributes[1]=7;
						actors[53][2].attributes[30]=0;
					}
					
					if(actors[53][7].attributes[1]==0)
					{
						actors[53][7].attributes[1]=7;
						actors[53][7].attributes[30]=0;
						actors[53][8].attributes[1]=7;
						actors[53][8].attributes[30]=0;
					}
					break;
				}
			}
			else if(actors[24][0].attributes[1]==13)
			{
				// State 13 frees every helper of this actor, including all of group 53.
				actors[10][0].attributes[1]=14;
				actors[52][0].attributes[1]=14;
				for(int i=0;i<actors[53].length;i++)
					actors[53][i].attributes[1]=14;
			}
		}
		
		if(actors[26]!=null)
			if(phase==1)
				if(dirty)
				{
					// reverseGravity is cleared on every frame and set only while steering toward
					// the target, so it never stays set after tracking ends.
					actors[26][0].reverseGravity=false;
					// The actor tracks actors[focusRow][dataPos] only while dirty is set in phase
					// 1. If the target stops being invincible, tracking ends.
					if(actors[focusRow][dataPos].invincible)
					{
						if(actors[26][0].attributes[1]==19)
						{
							// The horizontal window runs from the target's x - 50 to its x +
							// attributes[10] + 20. The vertical test needs the actor to be between
							// y - attributes[11] and y.
							if(actors[26][0].attributes[8]<=(actors[focusRow][dataPos].attributes[8]+actors[focusRow][dataPos].attributes[10]+20)
									&&
								actors[26][0].attributes[8]>(actors[focusRow][dataPos].attributes[8]-50))
							{
								if((actors[focusRow][dataPos].attributes[9]-actors[focusRow][dataPos].attributes[11])<actors[26][0].attributes[9]
										&& actors[focusRow][dataPos].attributes[9]>actors[26][0].attributes[9])
								{
									// Overlapping the target ends tracking and sets delay to 100.
									actors[26][0].attributes[1]=29;
									actors[26][0].attributes[30]=0;
									delay=100;
									dirty=false;
								}
								else
								{
									if(actors[26][0].attributes[2]==0)
									{
										actors[26][0].computeVelocity((actors[focusRow][dataPos].attributes[8]+actors[focusRow][dataPos].attributes[10]+14), 
												(actors[26][0].attributes[8]+15),
												actors[focusRow][dataPos].attributes[9]-actors[focusRow][dataPos].attributes[11]+5, 
												(actors[26][0].attributes[9]-15));
										actors[26][0].reverseGravity=true;
									}
									else
									{
										actors[26][0].computeVelocity(actors[focusRow][dataPos].attributes[8]-40, 
												(actors[26][0].attributes[8]+15),
												actors[focusRow][dataPos].attributes[9]-actors[focusRow][dataPos].attributes[11]+5, 
												(actors[26][0].attributes[9]-15));
										actors[26][0].reverseGravity=true;
									}
								}
							}
							else if(actors[26][0].attributes[8]>(actors[focusRow][dataPos].attributes[8]+actors[focusRow][dataPos].attributes[10]+14))
							{
								actors[26][0].attributes[2]=0;
								actors[26][0].computeVelocity((actors[focusRow][dataPos].attributes[8]+actors[focusRow][dataPos].attributes[10]+14), 
										(actors[26][0].attributes[8]+15),
										actors[focusRow][dataPos].attributes[9]-actors[focusRow][dataPos].attributes[11]+5, 
										(actors[26][0].attributes[9]-15));
								
							}
							else if(actors[26][0].attributes[8]<(actors[focusRow][dataPos].attributes[8]-40))
							{
								actors[26][0].attributes[2]=1;
								actors[26][0].computeVelocity((actors[focusRow][dataPos].attributes[8]-40), 
										(actors[26][0].attributes[8]+15),
										actors[focusRow][dataPos].attributes[9]-actors[focusRow][dataPos].attributes[11]+5, 
										(actors[26][0].attributes[9]-15));
							}
						}
					}
					else
						dirty=false;
				}
				else
				{
					actors[26][0].reverseGravity=false;
					if(actors[26][0].attributes[1]==19)
					{
						actors[26][0].attributes[1]=7;
						actors[26][0].attributes[30]=0;
					}
				}
		if(actors[49]!=null)
			for(int i=0;i<actors[49].length;i++)
				if(actors[49][i].attributes[1]==8)
				{
					// attributes[24] links group 49 to group 66 entries with the same value; 0
					// means unlinked. State 8 clears attributes[33] on every busy linked entry.
					if(actors[49][i].attributes[24]!=0)
					{
						if(actors[66]!=null)
							for(int j=0;j<actors[66].length;j++)
							{
								if(actors[66][j].attributes[1]!=14 && actors[66][j].attributes[24]==actors[49][i].attributes[24])
								{
									actors[66][j].attributes[33]=0;
								}
							}
					}
				}
				else if(actors[49][i].attributes[1]==0)
				{
					if(actors[49][i].attributes[24]!=0)
						if(actors[66]!=null)
							for(int j=0;j<actors[66].length;j++)
							{
								// State 0 sets attributes[33] only on linked entries that are
								// themselves in state 0.
								if(actors[66][j].attributes[1]!=14 && actors[66][j].attributes[24]==actors[49][i].attributes[24])
									if(actors[66][j].attributes[1]==0)
									{
										actors[66][j].attributes[33]=1;
									}
							}
				}
		if(actors[56]!=null)
			for(int i=0;i<actors[56].length;i++)
				if(actors[56][i].attributes[1]==2)
				{
					// attributes[30] is clamped to at most 10.
					if(actors[56][i].attributes[30]>10)
						actors[56][i].attributes[30]=10;
					
					// Activation requires group 25 to exist, activeCount > 0, phase 0 and the
					// player standing on this entry. Otherwise, when the counter equals 5, canvas
					// mode 3 with dialog state 14, page 5 is opened.
					if(actors[25]!=null && activeCount>0 && phase==0
							&& actors[0][0].isStandingOn(actors[56][i]))
					{
						actors[56][i].attributes[1]=8;
						actors[56][i].attributes[30]=0;
					}
					else if(actors[56][i].attributes[30]==5)
					{
						canvas.mode = 3;
						canvas.dialog.state = 14;
						canvas.dialog.page=5;
						canvas.dialog.text = "只有携带小精灵才能触发的花朵机关。";
					}
				}
	}
}
