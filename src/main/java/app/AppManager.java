package app;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.NineBallMidlet;

public class AppManager {
    public static MIDlet midlet;
    public static int version = 0x3AA0;
    public static Screen screen;
    private static Stack screenStack = new Stack();
    public static AppManager instance = new AppManager();
    public static boolean started = false;
    public static boolean exiting = false;

    private static Displayable currentScreen;
    private static int navDepth;
    private static boolean hasShown;
    private static byte[] skipBuffer = new byte[32];
    private static boolean sonyEricsson;

    public static final char base64Chars[];
    public static final byte base64Decode[];

    public static void suspendAll() {
        Lifecycle.suspendAll();
    }

    public static void resumeAll() {
        Lifecycle.resumeAll();
    }

    public static synchronized void exit() {
        if (started && !exiting) {
            exiting = true;
            Lifecycle.exit();
        }
    }

    public static void pushScreen(Display display, Displayable displayable) {
        hasShown = true;
        if (navDepth == 0) {
            currentScreen = displayable;
            Display.getDisplay(midlet).setCurrent(displayable);
        } else {
            screenStack.push(displayable);
        }
    }

    public static void reset() {
        navDepth = 0;
        currentScreen = null;
        screenStack.removeAllElements();
    }

    public static void popScreen() {
        Display display = Display.getDisplay(midlet);
        currentScreen = null;
        if (!screenStack.empty()) {
            currentScreen = (Displayable)screenStack.pop();
            if (currentScreen instanceof Alert) {
                Alert alert = (Alert)currentScreen;
                currentScreen = (Displayable)screenStack.pop();
                display.setCurrent(alert, currentScreen);
            } else {
                display.setCurrent(currentScreen);
            }
        }
        if (navDepth > 0) {
            navDepth--;
        }
    }

    public static boolean enableFullScreen(Canvas canvas) {
        String s = System.getProperty("microedition.platform");
        if (s != null && s.indexOf("Nokia6600") != -1) {
            return false;
        }
        try {
            canvas.setFullScreenMode(true);
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    public static boolean openLink(String s) {
        try {
            boolean mustExit = midlet.platformRequest(s);
            if (mustExit || sonyEricsson) {
                midlet.notifyDestroyed();
            }
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    public static void showError(String s, Throwable throwable) {
        Alert alert = new Alert("error", s, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert);
    }

    public static DataInputStream createDataInput(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public void start() {
        if (!started) {
            started = true;
            suspendAll();
            resumeAll();
        }
    }

    public void startGame() {
        ((NineBallMidlet)midlet).initIfNeeded();
    }

    public static final void skipFully(DataInput in, int i) throws IOException {
        while (i > 0) {
            int j = Math.min(i, skipBuffer.length);
            in.readFully(skipBuffer, 0, j);
            i -= j;
        }
    }

    static {
        String s = System.getProperty("microedition.platform");
        if (s != null && s.startsWith("SonyEricsson")) {
            sonyEricsson = true;
        }
        base64Chars = new char[64];
        char ch = '\u0000';
        char c1 = 'A';
        do {
            if (c1 > 'Z') {
                break;
            }
            base64Chars[ch++] = c1;
            c1++;
        } while (true);
        for (char c2 = 'a'; c2 <= 'z'; c2++) {
            base64Chars[ch++] = c2;
        }

        for (char c3 = '0'; c3 <= '9'; c3++) {
            base64Chars[ch++] = c3;
        }

        base64Chars[ch++] = '+';
        base64Chars[ch++] = '/';
        base64Decode = new byte['\200'];
        for (int i = 0; i < base64Decode.length; i++) {
            base64Decode[i] = -1;
        }

        for (int j = 0; j < 64; j++) {
            base64Decode[base64Chars[j]] = (byte)j;
        }
    }
}
