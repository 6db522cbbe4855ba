package unnamed;

import static org.junit.Assert.*;

import app.AppManager;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1 and 11: the host starts the game, and Exit ends it; in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {
    @Test
    public void firstStartOpensOnTheRackedTitle() throws Exception {
        NineBallMidlet m = Host.start();
        Host.waitFor(() -> NineBallMidlet.display.getCurrent() == NineBallMidlet.canvas);
        assertEquals(0, m.i_state);
        for (int i = 0; i <= 11; i++) {
            assertNotNull("sprite " + i, NineBallMidlet.getSprites(m)[i]);
        }
        int[] x = NineBallMidlet.getBallX(m), y = NineBallMidlet.getBallY(m);
        // Index 0 is the cue ball at (800, 2000); balls 1 to 9 form a diamond with the 9 in the
        // middle at (800, 600).
        assertArrayEquals(new int[] {800, 800, 950, 800, 650, 725, 875, 875, 725, 800}, x);
        assertArrayEquals(new int[] {2000, 858, 600, 342, 600, 729, 729, 471, 471, 600}, y);
        assertEquals(1, m.beaten_ball);
    }

    @Test
    public void thenExitEndsTheMidletOnce() throws Exception {
        NineBallMidlet m = Host.start();
        // Exit makes the emulator return to its launcher, so the current MIDlet changes from the
        // game to the launcher.
        m.commandAction(NineBallMidlet.getExitCommand(m), NineBallMidlet.canvas);
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != m);
        Object launcher = MIDletBridge.getCurrentMIDlet();
        assertNotNull(launcher);
        m.destroyApp(true);
        assertTrue(AppManager.exiting);
        // After a further destroyApp, exiting is true and the launcher is still current, so the
        // program ends only once.
        assertSame(launcher, MIDletBridge.getCurrentMIDlet());
    }
}
