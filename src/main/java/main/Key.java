package main;

/**
 * Commands polled with Game.isCommandPressed
 */
public interface Key
{
    /** OK: dismisses the message */
    public static final int OK_COMMAND = 1;
    /** back: opens the in-game menu */
    public static final int BACK_COMMAND = 2;
}
