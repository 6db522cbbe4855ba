package app;

/**
 * Starts and ends the program for AppManager: resuming runs the game, exit ends the MIDlet.
 */
public class Lifecycle {
    public static void suspendAll() {
        // Nothing runs before the game starts, so there is nothing to suspend.
    }

    public static void resumeAll() {
        AppManager.instance.startGame();
    }

    public static void exit() {
        AppManager.midlet.notifyDestroyed();
    }
}
