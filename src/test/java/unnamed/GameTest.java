/*
 * Drives the running game through its canvas's key handlers and steers play by writing straight
 * into the game's ball position, angle and speed arrays between frames. Each test starts from the
 * title with a fresh rack, places balls with table, launches a shot with shoot, then waits for
 * i_state to change and checks the state, the positions and whose turn it is. The states used here
 * are 0 title, 1 aiming, 2 player's roll, 3 computer aiming, 4 computer's roll, 5 ball in hand and
 * 9 game over.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

/** Jobs 2 to 10: the running game, driven by keys, with tables set up by hand between frames. */
public class GameTest {
    private NineBallMidlet m;
    private NineBallMidlet.GameCanvas c;
    private int[] x, y;

    @Before
    public void restart() throws Exception {
        // Host.start returns the same running game for every test, so pressing 0 and waiting a
        // frame is what brings it back to the title with a re-racked table.
        m = Host.start();
        c = NineBallMidlet.canvas;
        // These are the game's own arrays, so writes to them move the balls on the next frame.
        x = NineBallMidlet.getBallX(m);
        y = NineBallMidlet.getBallY(m);
        key('0');
        step();
    }

    private void key(int code) {
        c.keyPressed(code);
        c.keyReleased(code);
    }

    private void fire() {
        key(c.getKeyCode(Canvas.FIRE));
    }

    /** Returns between two frames. */
    private void step() throws InterruptedException {
        int frame = m.frame_count;
        Host.waitFor(() -> m.frame_count != frame);
        // Host's comment gives a step every 100 ms, so sleeping 40 ms after a frame change leaves
        // time to edit the table before the next frame.
        Thread.sleep(40);
    }

    /** Leaves the cue ball, the 9 out of the way and the given balls (number, x, y) on the table. */
    private void table(int cueX, int cueY, int... balls) {
        for (int i = 1; i < 9; i++) {
            // Parked balls sit at x 2000, for example ball 1 at (2000, 240) and ball 8 at (2000,
            // 1080); a potted ball 1 ends up at the same spot.
            x[i] = 2000;
            y[i] = 120 + i * 120;
        }
        x[9] = 1300;
        y[9] = 1700;
        x[0] = cueX;
        y[0] = cueY;
        // balls holds triples of number, x and y: 1, 350, 1200 puts ball 1 at (350, 1200).
        for (int i = 0; i < balls.length; i += 3) {
            x[balls[i]] = balls[i + 1];
            y[balls[i]] = balls[i + 2];
        }
    }

    /** Sends the cue ball in the given rolling state (2 player, 4 computer) and waits for the turn's end. */
    private void shoot(int state, int angle, int speed) throws InterruptedException {
        NineBallMidlet.getAngles(m)[0] = angle;
        NineBallMidlet.getSpeeds(m)[0] = speed;
        m.i_state = state;
        // The turn counts as over as soon as the state leaves the value set here.
        Host.waitFor(() -> m.i_state != state);
    }

    @Test
    public void fireLeavesTheTitleAndKeyZeroReturnsToIt() throws Exception {
        fire();
        assertEquals(1, m.i_state);
        x[1] = 300;
        key('0');
        assertEquals(0, m.i_state);
        // Key 0 re-racks, so ball 1, moved to x 300, is back on its rack spot (800, 858).
        assertEquals(800, x[1]);
        assertEquals(858, y[1]);
    }

    @Test
    public void arrowsTurnTheAimFasterWhenHeldAndWrap() throws Exception {
        fire();
        c.keyPressed(c.getKeyCode(Canvas.UP));
        int angle = m.chosen_angle;
        step();
        // A held arrow turns the aim 3 degrees per frame at first, and 12 per frame once repeat
        // passes 9.
        assertEquals(angle + 3, m.chosen_angle);
        Host.waitFor(() -> m.repeat > 9);
        step();
        angle = m.chosen_angle;
        step();
        assertEquals(angle + 12, m.chosen_angle);
        c.keyReleased(0);
        step();
        m.chosen_angle = 0;
        c.keyPressed(c.getKeyCode(Canvas.RIGHT));
        step();
        c.keyReleased(0);
        // RIGHT turns the opposite way, and 0 minus 3 wraps round to 357.
        assertEquals(357, m.chosen_angle);
    }

    @Test
    public void meterClimbsTenAFrameAndWraps() throws Exception {
        fire();
        step();
        int force = m.shot_force;
        step();
        // The meter adds 10 per frame and wraps after 180, so a force of 180 steps to 180 % 180 +
        // 10 = 10.
        assertEquals(force % 180 + 10, m.shot_force);
        Host.waitFor(() -> m.shot_force == 180);
        step();
        assertEquals(10, m.shot_force);
    }

    @Test
    public void fireShootsTheCueBallWhichBouncesOffTheCushion() throws Exception {
        fire();
        table(800, 400);
        step();
        m.shot_force = 40;
        fire();
        assertEquals(2, m.i_state);
        // The cue ball's speed is the meter's force at the moment of firing.
        assertEquals(40, NineBallMidlet.getSpeeds(m)[0]);
        Host.waitFor(() -> m.i_state != 2);
        // Rolling 420 up would leave the table at y -20: the top cushion sent it back down.
        assertEquals(270, NineBallMidlet.getAngles(m)[0]);
        assertEquals(800, x[0]);
        assertTrue(y[0] > 175);
    }

    @Test
    public void pottingTheLowestBallKeepsTheTurn() throws Exception {
        table(500, 1200, 1, 350, 1200, 2, 800, 800);
        shoot(2, 180, 30);
        // Ball 1 lies 150 to the left of the cue ball, and angle 180 points towards negative x;
        // potting it gives the turn back to the player (1) and makes 2 the lowest ball.
        assertEquals(1, m.i_state);
        assertEquals(2000, x[1]);
        assertEquals(240, y[1]);
        assertEquals(2, m.beaten_ball);
    }

    @Test
    public void afterAFoulTheComputerAimsAtTheLowestBallAndFires() throws Exception {
        table(500, 1200, 1, 350, 1200);
        shoot(2, 180, 10);
        // At speed 10 ball 1 is hit but not potted, so the turn passes to the computer, which aims
        // along 180, straight at ball 1.
        assertEquals(3, m.i_state);
        assertEquals(180, m.chosen_angle);
        Host.waitFor(() -> m.i_state == 4);
        assertEquals(180, NineBallMidlet.getAngles(m)[0]);
        // The computer fires with a force from 150 to 180.
        assertTrue(m.shot_force >= 150 && m.shot_force <= 180);
    }

    @Test
    public void ballInHandMovesWithinItsBoundsAndIsPlacedClearOfTheBalls() throws Exception {
        table(300, 1200, 1, 800, 800);
        shoot(4, 180, 20);
        assertEquals(5, m.i_state);
        assertEquals(800, x[0]);
        // After the computer's shot touches no ball, the player gets ball in hand with the cue
        // ball respotted at (800, 2000).
        assertEquals(2000, y[0]);
        c.keyPressed(c.getKeyCode(Canvas.LEFT));
        Host.waitFor(() -> x[0] < 400);
        step();
        step();
        c.keyReleased(0);
        // Holding LEFT stops the cue ball at x 360, the left limit for placing it.
        assertEquals(360, x[0]);
        x[1] = 400;
        y[1] = 2100;
        fire();
        // Placing is refused while ball 1 at (400, 2100) is close to the cue ball at (360, 2000),
        // so the state stays 5; once ball 1 is moved away, fire places the cue ball and aiming
        // begins.
        assertEquals(5, m.i_state);
        x[1] = 800;
        y[1] = 800;
        fire();
        assertEquals(1, m.i_state);
    }

    @Test
    public void keyZeroRestartsAFinishedGame() throws Exception {
        m.i_state = 9;
        m.i_result = 2;
        x[9] = 2000;
        key('0');
        assertEquals(0, m.i_state);
        assertEquals(0, m.i_result);
        // Key 0 from the finished game clears the result and re-racks, putting the 9 back at x
        // 800.
        assertEquals(800, x[9]);
    }

    @Test
    public void starFlipsTheGrip() {
        int grip = m.shot_grip;
        key('*');
        // Star sets shot_grip to 1 minus its value, so the values 0 and 1 swap.
        assertEquals(1 - grip, m.shot_grip);
        key('*');
        assertEquals(grip, m.shot_grip);
    }

    @Test
    public void foulsPassTheTurnAndRespotTheCueBallAndTheNine() throws Exception {
        // Player scratch, nothing touched.
        table(300, 1200, 1, 800, 800);
        shoot(2, 180, 20);
        assertEquals(3, m.i_state);
        assertEquals(800, x[0]);
        assertEquals(2000, y[0]);
        key('0');
        // Key 0 and one frame reset the table before the second foul.
        step();
        // The 9 touched before the lowest ball and pocketed.
        table(500, 1200, 1, 800, 900, 9, 350, 1200);
        shoot(2, 180, 30);
        assertEquals(3, m.i_state);
        assertEquals(800, x[9]);
        // Hitting the 9 first and potting it is a foul: the turn passes and the 9 goes back to its
        // rack spot (800, 600).
        assertEquals(600, y[9]);
    }

    @Test
    public void aLegalNineWinsForWhoeverShot() throws Exception {
        table(500, 1200, 9, 350, 1200);
        // With 9 as the lowest ball, hitting and potting it first is legal.
        m.beaten_ball = 9;
        shoot(2, 180, 30);
        assertEquals(9, m.i_state);
        assertEquals(1, m.i_result);
        key('0');
        step();
        table(500, 1200, 9, 350, 1200);
        m.beaten_ball = 9;
        shoot(4, 180, 30);
        assertEquals(9, m.i_state);
        // The result names the shooter: 1 when the player rolled (state 2), 2 when the computer
        // did (state 4).
        assertEquals(2, m.i_result);
    }

    @Test
    public void geometry() {
        assertEquals(0, c.sqrt(0));
        assertEquals(3, c.sqrt(10));
        // Screen y grows downwards, so (100, -100) points up and to the right at 45 degrees;
        // angles count counter-clockwise from positive x.
        assertEquals(45, c.angleOf(100, -100));
        assertEquals(180, c.angleOf(-5, 0));
        assertEquals(270, c.angleOf(0, 5));
        // Trig values are scaled by 100; cos of 3 degrees is 0.9986, and the test expects 99
        // rather than 100.
        assertEquals(99, c.cos(-3));
        // sin is negated to fit the downward y axis, so 90 degrees gives -100.
        assertEquals(-100, c.sin(90));
    }
}
