/*
 * Checks AppManager's screen, alert, link, full-screen, stream and Base64 helpers against the
 * display of the MIDlet that Host starts. Each test drives the real display and polls it with
 * Host.waitFor, because a display change shows up only after the emulator has processed it. All
 * tests share the one display, so each test checks state right after its own calls.
 */
package app;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.EOFException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import unnamed.Host;

/** Jobs 12 to 17: AppManager's calls on the display of the MIDlet the host runs. */
public class AppManagerTest {
    private static Display display;

    @BeforeClass
    public static void startTheGame() throws Exception {
        // Host.start launches the MIDlet only while AppManager.midlet is still null, so every test
        // class in the JVM gets this same display.
        display = Display.getDisplay(Host.start());
    }

    private static Canvas canvas() {
        // A Canvas whose paint does nothing, just something that can be made current and switched
        // to full screen.
        return new Canvas() {
            protected void paint(Graphics g) {
            }
        };
    }

    @Test
    public void pushScreenStillShowsAfterPopScreenWentBack() throws Exception {
        AppManager.reset();
        Form first = new Form("first");
        AppManager.pushScreen(display, first);
        Host.waitFor(() -> display.getCurrent() == first);
        // popScreen right after the first push must leave AppManager able to push again: the
        // second screen still has to become current.
        AppManager.popScreen();
        Form after = new Form("after");
        AppManager.pushScreen(display, after);
        Host.waitFor(() -> display.getCurrent() == after);
    }

    @Test
    public void showErrorStaysUntilDismissed() throws Exception {
        AppManager.showError("broken", null);
        Host.waitFor(() -> display.getCurrent() instanceof Alert);
        Alert alert = (Alert) display.getCurrent();
        assertSame(AlertType.ERROR, alert.getType());
        // With a FOREVER timeout the alert does not close by itself and stays until the user
        // dismisses it.
        assertEquals(Alert.FOREVER, alert.getTimeout());
    }

    @Test
    public void openLinkHandsTheUrlToThePlatform() {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        assertTrue(AppManager.openLink("http://localhost/"));
        // The same MIDlet must still be current after openLink, so handing the URL to the platform
        // neither ends nor replaces the program.
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void enableFullScreenExceptOnANokia6600() throws Exception {
        Canvas canvas = canvas();
        display.setCurrent(canvas);
        Host.waitFor(() -> canvas.isShown());
        int height = canvas.getHeight();
        assertTrue(AppManager.enableFullScreen(canvas));
        // The taller canvas appears only after the emulator has resized it, hence the wait instead
        // of a direct check.
        Host.waitFor(() -> canvas.getHeight() > height);
        String platform = System.getProperty("microedition.platform");
        // With microedition.platform set to the device name for which enableFullScreen refuses, a
        // fresh canvas must get false; the finally block restores the old value so later tests see
        // the real platform.
        System.setProperty("microedition.platform", "Nokia6600");
        try {
            assertFalse(AppManager.enableFullScreen(canvas()));
        } finally {
            System.setProperty("microedition.platform", platform);
        }
    }

    @Test
    public void createDataInputReadsPartOfTheArrayAndSkipFullySkips() throws Exception {
        byte[] bytes = new byte[50];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        DataInputStream in = AppManager.createDataInput(bytes, 1, 45);
        // Skipping 40 bytes from offset 1 lands on array index 41, which readByte then returns.
        AppManager.skipFully(in, 40);
        assertEquals(41, in.readByte());
        try {
            // Of the 45 bytes from offset 1, 41 are used up, so only 4 remain and skipping 10 must
            // end in EOFException rather than a short skip.
            AppManager.skipFully(in, 10);
            fail("skipped past the end");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void base64TablesAreInverse() {
        assertEquals("A", "" + AppManager.base64Chars[0]);
        assertEquals("a", "" + AppManager.base64Chars[26]);
        assertEquals("0", "" + AppManager.base64Chars[52]);
        assertEquals("+/", "" + AppManager.base64Chars[62] + AppManager.base64Chars[63]);
        for (int i = 0; i < 64; i++) {
            // Every index survives the round trip through base64Chars and back through
            // base64Decode, which is indexed by the character's code.
            assertEquals(i, AppManager.base64Decode[AppManager.base64Chars[i]]);
        }
        // The padding character has no value in the decode table and maps to -1.
        assertEquals(-1, AppManager.base64Decode['=']);
    }
}
