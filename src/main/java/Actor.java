/**
 * MapObjects' record for props, drops, damage numbers, NPC sockets and float texts.
 */
public final class Actor
{
    int[] pos = new int[2];
    int state;
    int type;
    int value;
    int number;
    int counter;
    int step;
    int frame;
    int timer;
    int tick;
    int elapsed;
    int mark;
    // A picked-up drop rises speed px a frame until it is rise px above where it was taken; a prop
    // in state 4 starts its effects once elapsed reaches interval.
    int speed = 4;
    int rise = 36;
    int interval = 10;
    String text;
}
