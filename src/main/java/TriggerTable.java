/**
 * The story triggers of the levels. Row i starts scene i (scenes[i]) once its conditions hold and
 * the player's box overlaps areas[i]. Condition columns: [0] 1 = 5 or fire must be pressed, [1]
 * task index or -1, [2] scene that must still be 0 (0 and 1 also pick the setup), [3] scene that
 * must be finished (3) or -1, [4] level, [5] state the task of [1] must have.
 */
public final class TriggerTable
{
    // [0] the charge hint of task 3 has been shown
    int[] hintShown = new int[2];

    int[][] conditions = {
        {0, -1, 0, -1, 0, 0},   // 0 opening text, places actor 71 and the player for scene 1
        {0, -1, 1, 0, 0, 0},    // 1 arrival with actor 71 (dialogs 0-4)
        {0, -1, 2, 1, 0, 0},    // 2 talk to actor 80 (walk up to him: key 5 there opens his building)
        {0, -1, 3, 2, 0, 0},    // 3 talk to actor 79
        {0, 0, 4, 3, 0, 3},     // 4 task 0 handed in
        {0, 1, 5, 4, 0, 3},     // 5 task 1 handed in
        {0, 2, 6, 5, 0, 3},     // 6 task 2 handed in
        {0, 3, 7, 6, 0, 3},     // 7 task 3 handed in, the first pet joins
        {0, -1, 8, 7, 0, 0},    // 8 talk to actor 80
        {0, -1, 9, 8, 0, 0},    // 9 walk to the gate (dialogs 12-13), level 1 opens
        {0, 30, 10, 9, 0, 3},   // 10 task 30 handed in
        {0, 60, 11, 10, 0, 3},  // 11 task 60 handed in
        {0, 63, 12, 11, 0, 3}   // 12 last task (63) handed in, walk to the gate (dialog 16), ending
    };

    // x1, y1, x2, y2 in level pixels; rows 2 and 8 hold actor 80 (x 600), row 3 actor 79 (x 560)
    int[][] areas = {
        {0, 0, 32767, 32767},
        {0, 0, 32767, 32767},
        {576, 0, 624, 32767},
        {536, 0, 584, 32767},
        {0, 0, 32767, 32767},
        {0, 0, 32767, 32767},
        {0, 0, 32767, 32767},
        {0, 0, 32767, 32767},
        {576, 0, 624, 32767},
        {0, 0, 32767, 32767},
        {0, 0, 32767, 32767},
        {0, 0, 32767, 32767},
        {0, 0, 32767, 32767}
    };

    int[] scenes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    // the boss row of each boss level
    int[] bossLevels = {5, 10, 15, 20, 25};
    int[] bossActors = {21, 22, 23, 20, 24};

    boolean refillItems;
}
