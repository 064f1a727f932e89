/**
 * 游戏关卡类
 */
public final class GameLevel 
{
	/** 游戏对象索引数组 */
        private int[] itemCounts = new int[25];
	
        private int cursor = 0;
		PlayerSprite[][] actors;      // 所有精灵对象数组
        private int[] itemTypes = new int[25];
        int activeCount = 0;
        int phase = 0;
    private void updateState()
    {
		if (actors[0][0].attributes[1] != 26 && actors[0][0].attributes[1] != 27)
		{
			if (actors[0][0].attributes[1] == 16)//触手旋转发电
			{
				if (actors[0][0].attributes[30] == 1)
				{
					// The 80 check must come before the 50 check so the higher level wins. Both
					// branches reset attributes[5] to 0 and return.
					if(actors[0][0].attributes[5] > 80)
					{
						actors[0][0].attributes[37] = 17;
						actors[1][0].attributes[1] = 30;
						actors[1][0].attributes[31] = 14;
						actors[1][0].attributes[30] = 0;
						actors[1][0].attributes[2] = actors[0][0].attributes[2];
						actors[1][0].setPosition(actors[0][0].attributes[8] - 33 + ((actors[0][0].attributes[10] + 19) * actors[1][0].attributes[2]),actors[0][0].attributes[9]-7,false);
						actors[0][0].attributes[5] = 0;
						return;
					}
					if(actors[0][0].attributes[5] > 50)
					{
						actors[1][0].attributes[1] = 20;
						actors[0][0].attributes[37] = 16;
						actors[1][0].attributes[31] = 23;
						actors[1][0].attributes[30] = 0;
						actors[0][0].attributes[5] = 0;
						actors[1][0].attributes[2] = actors[0][0].attributes[2];
						actors[1][0].setPosition(actors[0][0].attributes[8] - 16 + ((actors[0][0].attributes[10] - 14) * actors[1][0].attributes[2]),actors[0][0].attributes[9]-12,false);
						return;
					}
				}
			}
			else
			{
				if(actors[0][0].attributes[1]!=16){
					// Drains 2 per call. The next check keeps the value at 0 or above.
					actors[0][0].attributes[5]-=2;
					
				}
				if(actors[0][0].attributes[5]<0)
					actors[0][0].attributes[5] = 0;
				//触手攻击判断
				if(actors[0][0].attributes[1]>=8&&actors[0][0].attributes[1]<=11)
				{
						//触手加载
						actors[1][0].attributes[9] = actors[0][0].attributes[9];
						actors[1][0].attributes[1] = actors[0][0].attributes[1];
						actors[1][0].attributes[2] = actors[0][0].attributes[2];//触手动画
						actors[1][0].attributes[8] = actors[0][0].attributes[8]-1+((actors[0][0].attributes[10]-actors[1][0].attributes[10]+2)
						* actors[1][0].attributes[2]); //触手和玩家偏移
						actors[1][0].attributes[26] = 0;//触手发动
						actors[1][0].accelX = 0;
						if(actors[1][0].attributes[31]>13)
							actors[1][0].attributes[31]=0;
					if(actors[0][0].attributes[1] == 11&&actors[0][0].attributes[30] == 1)
					{
						actors[1][0].attributes[1] = 8;
						return;
					}
					// When attributes[5] runs out, state 11 with attributes[30] set to 1 makes the
					// next call put actors[1][0] into state 8.
					if(actors[0][0].attributes[5] <= 0&&actors[0][0].attributes[1] != 11)
					{
						actors[0][0].attributes[1] = 11;
						actors[0][0].attributes[30] = 1;
						return;
					}
				}
				else if(actors[1][0].attributes[1] >= 8 && actors[1][0].attributes[1] <= 10)
				{
					actors[1][0].attributes[1] = 11;
					actors[1][0].attributes[30] = 0;
				}
			}
		}
		else if(actors[0][0].attributes[5]<actors[0][0].attributes[12])
		{
			// Refill doubles to 10 per call only when activeCount is positive and actor 25+phase
			// has attributes[5] above 0 and cache[10] equal to 1.
			if(activeCount>0&&actors[25 + phase][0].attributes[5] > 0 && actors[25 + phase][0].cache[10] == 1)
				actors[0][0].attributes[5] += (5*2);
			else
				actors[0][0].attributes[5] += 5;
			
			if(actors[0][0].attributes[5]>=actors[0][0].attributes[12])
			{
				// Caps the refill at attributes[12]. For example, 95 plus 10 with a cap of 100
				// becomes 100.
				actors[0][0].attributes[5] = actors[0][0].attributes[12];
				return;
			}
		}
	
    }

}
