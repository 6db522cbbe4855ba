package app;

/**
 * The type of AppManager.screen; the game keeps no screen of its own there.
 */
public class Screen {
}
