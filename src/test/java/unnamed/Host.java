package unnamed;

import static org.junit.Assert.assertTrue;

import app.AppManager;
import java.util.function.BooleanSupplier;
import org.microemu.app.Headless;

/** Starts the MIDlet once per JVM in MicroEmulator's headless runtime, as a phone's host would. */
public class Host {
    public static NineBallMidlet start() throws InterruptedException {
        if (AppManager.midlet == null) {
            new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "unnamed.NineBallMidlet"})).start();
        }
        waitFor(() -> NineBallMidlet.canvas != null && ((NineBallMidlet) AppManager.midlet).frame_count > 0);
        return (NineBallMidlet) AppManager.midlet;
    }

    /** Waits for the condition; the game thread steps every 100 ms. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }
}
