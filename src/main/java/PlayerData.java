/**
 * The player's task book. Task states: -1 locked, 0 offered, 1 accepted, 2 complete, 3 handed in.
 * The states are saved in slots 105 to 175, so there can be at most 71 tasks.
 */
public final class PlayerData
{
    // A task's state, the socket of the NPC who gives it and the building where it is handed in.
    static final class Task
    {
        int state;
        int npc;
        int place;
    }

    Task[] tasks;
    // Progress counters, one per hundred of the task condition codes (code / 100 - 1).
    int[] taskCounters = new int[6];
    // Frames left for the two new task notices.
    int[] noticeTimers = new int[2];

    public PlayerData()
    {
        reload();
    }

    /**
     * Builds the task list afresh: task 0 offered and the others locked. /uiTxt/ZMissionNpc.txt holds
     * one row per task, {npc, place}.
     */
    public final void reload()
    {
        int[][] rows = new Settings().readTable("/uiTxt/ZMissionNpc.txt");
        tasks = new Task[rows.length];
        for (int i = 0; i < tasks.length; i++)
        {
            tasks[i] = new Task();
            tasks[i].state = i == 0 ? 0 : -1;
            tasks[i].npc = rows[i][0];
            tasks[i].place = rows[i][1];
        }
    }
}
