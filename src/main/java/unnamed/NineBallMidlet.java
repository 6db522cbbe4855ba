/*
 * Runs a one-screen nine-ball pool game in which the player takes turns with a computer opponent.
 * All game state lives in per-ball arrays and scalar fields of the MIDlet, and the inner canvas
 * reads and writes them through static accessors that return the live arrays. initGame allocates
 * that state, then starts one thread that runs the canvas loop. Each 100 ms frame of that loop
 * advances the physics, resolves turns through i_state and repaints. Key handlers change state
 * only between frames, because they and the loop both synchronize on the canvas.
 */
package unnamed;

import app.AppManager;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Ball index 0 is the cue ball and 1 to 9 are object balls. A ball whose x is above 1425 counts as
 * off the table.
 */
public class NineBallMidlet extends MIDlet implements CommandListener
{
	public static GameCanvas canvas;
	public static Display display;
	public static Thread gameThread;
	public static Random random = new Random();
	private Image sprites[];
	/**
	 * Positions are in table units: the cushions sit at 175 and 1425 in x and at 175 and 2225 in
	 * y, and paint divides by 10 before scaling to pixels.
	 */
	private int ball_x[];
	private int ball_y[];
	private int vel_x[];
	private int vel_y[];
	/**
	 * Speeds drop by 2 each frame, so a shot of force 180 rolls for 90 frames before it stops.
	 */
	private int speeds[];
	private int pocketed[];
	/**
	 * Directions in degrees, where 0 points right and 90 points up the screen, because sin()
	 * returns screen y with its sign flipped.
	 */
	private int angles[];
	public int cosines[];
	/**
	 * Six pockets: two corners and a middle pocket on each long side, all lying outside the
	 * cushion lines.
	 */
	public int pocket_x[];
	public int pocket_y[];
	public int chosen_angle;
	public int shot_number;
	/**
	 * Index of the first ball the cue ball touched during the current shot; 0 means no contact
	 * yet. prepareTurn clears it.
	 */
	public int hit_first;
	public int cue_ball;
	/**
	 * Number of object balls pocketed during the current shot, counted by the physics pass.
	 */
	public int beaten_score;
	public int action;
	public int shot_grip;
	/**
	 * Lowest-numbered object ball still on the table, which must be struck first. prepareTurn sets
	 * it.
	 */
	public int beaten_ball;
	public int shot_force;
	public int frame_count;
	public int repeat;
	/**
	 * 0 title, 1 player aiming, 2 player shot rolling, 3 computer aiming, 4 computer shot rolling,
	 * 5 player placing the cue ball after a scratch, 9 game over.
	 */
	public int i_state;
	/**
	 * 1 when the player has won, 2 when the computer has won, 0 otherwise.
	 */
	public int i_result;
	private Command exitCommand;
	private boolean initStarted;

	/**
	 * The arrays are allocated before the thread starts, because run reads them at once.
	 */
	public void initGame() 
	{
		sprites = new Image[20];
		ball_x = new int[10];
		ball_y = new int[10];
		vel_x = new int[10];
		vel_y = new int[10];
		speeds = new int[10];
		pocketed = new int[10];
		angles = new int[10];
		// Holds 121 entries of cosine times 1000 in 3-degree steps, from 0 to 360 degrees.
		cosines = new int[] 
		{
			1000, 998, 994, 987, 978, 965, 951, 933, 913, 891, 866, 838, 809, 777, 743, 707, 
			669, 629, 587, 544, 500, 453, 406, 358, 309, 258, 207, 156, 104, 52, 
			0, -52, -104, -156, -207, -258, -309, -358, -406, -453, -500, -544, -587, -629, 
			-669, -707, -743, -777, -809, -838, -866, -891, -913, -933, -951, -965, -978, -987, 
			-994, -998, -1000, -998, -994, -987, -978, -965, -951, -933, -913, -891, -866, -838, 
			-809, -777, -743, -707, -669, -629, -587, -544, -500, -453, -406, -358, -309, -258, 
			-207, -156, -104, -52, 0, 52, 104, 156, 207, 258, 
			309, 358, 406, 453, 500, 544, 587, 629, 669, 707, 
			743, 777, 809, 838, 866, 891, 913, 933, 951, 965, 
			978, 987, 994, 998, 1000
		};
		pocket_x = new int[] {
			100, 100, 100, 1500, 1500, 1500
		};
		pocket_y = new int[] {
			100, 1200, 2300, 100, 1200, 2300
		};
		exitCommand = new Command("Exit", Command.EXIT, 1);
		canvas = new GameCanvas();
		display = Display.getDisplay(this);
		// AppManager.pushScreen makes the canvas current only while its navigation depth is 0;
		// otherwise it stacks the canvas.
		AppManager.pushScreen(display, canvas);
		canvas.setCommandListener(this);
		gameThread = new Thread(canvas);
		gameThread.start();
	}

	public NineBallMidlet() 
	{
		// pushScreen and the other AppManager calls look up the Display through this static
		// reference.
		AppManager.midlet = this;
	}

	public void destroyApp(boolean unconditional) 
	{
		AppManager.exit();
	}

	public void pauseApp() 
	{
	}

	public void initIfNeeded() 
	{
		// The flag is set before initGame runs, so a second call never starts a second game
		// thread.
		if (!initStarted) 
		{
			initStarted = true;
			initGame();
		}
	}

	public void startApp() 
	{
		AppManager.instance.start();
	}

	public void commandAction(Command command, Displayable displayable) 
	{
		if (command == exitCommand) 
		{
			AppManager.exit();
		}
	}

	/**
	 * Each accessor returns the field's own array, so a write through it changes the game state
	 * directly.
	 */
	public static int[] getAngles(NineBallMidlet nbMidlet) 
	{
		return nbMidlet.angles;
	}

	public static int[] getSpeeds(NineBallMidlet nbMidlet) 
	{
		return nbMidlet.speeds;
	}

	public static int[] getBallX(NineBallMidlet nbMidlet) 
	{
		return nbMidlet.ball_x;
	}

	public static int[] getBallY(NineBallMidlet nbMidlet) 
	{
		return nbMidlet.ball_y;
	}

	public static Image[] getSprites(NineBallMidlet nbMidlet) 
	{
		return nbMidlet.sprites;
	}

	public static Command getExitCommand(NineBallMidlet nbMidlet) 
	{
		return nbMidlet.exitCommand;
	}

	public static int[] getPocketed(NineBallMidlet nbMidlet) 
	{
		return nbMidlet.pocketed;
	}

	public static int[] getVelX(NineBallMidlet nbMidlet) 
	{
		return nbMidlet.vel_x;
	}

	public static int[] getVelY(NineBallMidlet nbMidlet) 
	{
		return nbMidlet.vel_y;
	}

	public class GameCanvas extends Canvas implements Runnable 
	{
		public synchronized void keyPressed(int i) 
		{
			// Key 0 re-racks the balls and returns to the title from any state.
			if (i == KEY_NUM0) 
			{
				shot_number = 0;
				resetGame();
				repaint();
				return;
			}
			// The game action stays stored until keyReleased clears it, so the run loop treats a
			// held arrow key as repeating every frame.
			action = getGameAction(i);
			if (action == FIRE) 
			{
				if (i_state == 0) 
				{
					resetGame();
					i_state = 1;
					return;
				}
				if (i_state == 1) 
				{
					i_state = 2;
					// The shot only records the cue ball's angle and speed; the next frame of run
					// starts it moving.
					getAngles(NineBallMidlet.this)[0] = chosen_angle;
					getSpeeds(NineBallMidlet.this)[0] = shot_force;
				}
				if (i_state == 5) 
				{
					// The placed cue ball must be at least 140 units (one ball diameter) from
					// every object ball; otherwise FIRE is ignored and the player stays in state
					// 5.
					for (int j = 1; j < 10; j++) 
					{
						int k = getBallX(NineBallMidlet.this)[j] - getBallX(NineBallMidlet.this)[0];
						int l = getBallY(NineBallMidlet.this)[j] - getBallY(NineBallMidlet.this)[0];
						if (sqrt(k * k + l * l) < 140) 
						{
							return;
						}
					}

					i_state = 1;
				}
			}
			if (i == KEY_STAR) 
			{
				shot_grip = 1 - shot_grip;
			}
		}

		public void keyReleased(int i) 
		{
			action = 0;
			repeat = 0;
		}

		private void loadSprites() 
		{
			for (int i = 0; i <= 11; i++) 
			{
				// Loads the images 0.png to 11.png into slots 0 to 11. loadImage leaves a slot
				// null if its image fails to load.
				getSprites(NineBallMidlet.this)[i] = loadImage(i + ".png");
			}

		}

		private Image loadImage(String s) 
		{
			Image image = null;
			try 
			{
				image = Image.createImage("/" + s);
			} 
			catch (Exception exception) 
			{
				exception.printStackTrace();
			}
			return image;
		}

		public void paint(Graphics g) 
		{
			try 
			{
				// Anchor 20 is TOP | LEFT.
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				// Fills the background with 32768, which is 0x008000 (green), then draws sprite 10
				// over it.
				g.setColor(32768);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawImage(getSprites(NineBallMidlet.this)[10], 0, 0, 20);
				g.setColor(0xffff00);
				if (i_state == 0) 
				{
					g.drawString("Nineball", 60, 120, 20);
				}
				for (int i = 0; i < 10; i++) 
				{
					// Subtracting 7 from the pixel position centres the 14-pixel ball sprite on
					// the ball's coordinates.
					g.drawImage(getSprites(NineBallMidlet.this)[i], scale(getBallX(NineBallMidlet.this)[i] / 10 - 7), scale(getBallY(NineBallMidlet.this)[i] / 10 - 7), 20);
					if (i == 1 || i == 9) 
					{
						g.setColor(0xff0000);
					} 
					else 
					{
						g.setColor(0xffff00);
					}
					// the number of the ball to play blinks during the player's turn
					if (i_state == 1 && i == beaten_ball && frame_count % 10 < 5) 
					{
						continue;
					}
					g.drawString(String.valueOf(i), scale(getBallX(NineBallMidlet.this)[i] / 10 - 3), scale(getBallY(NineBallMidlet.this)[i] / 10 + 4 - 12), 20);
				}

				g.setColor(0xffff00);
				if (i_state > 0) {
					g.drawImage(getSprites(NineBallMidlet.this)[11], scale(180), scale(20), 20);
					g.setColor(32768);
					// Covers the top of the power-meter sprite with background colour. At force 0
					// the cover is scale(180) = 150 pixels tall; at force 180 it is 0, so the
					// visible bar grows as the force rises.
					g.fillRect(scale(180), scale(21), 4, scale(180 - shot_force));
					g.setColor(0xffff00);
					if (i_state == 1 || i_state == 3) 
					{
						// The aim line runs from the ball at index cue_ball for up to 50 pixels
						// before scaling, since cos and sin return values between -100 and 100.
						g.drawLine(scale(getBallX(NineBallMidlet.this)[cue_ball] / 10), scale(getBallY(NineBallMidlet.this)[cue_ball] / 10), scale(getBallX(NineBallMidlet.this)[cue_ball] / 10 + cos(chosen_angle) / 2), scale(getBallY(NineBallMidlet.this)[cue_ball] / 10 + sin(chosen_angle) / 2));
					}
				}
				// Shown on 8 of every 10 frames, which makes the label blink.
				if (i_state == 1 && frame_count % 10 < 8) 
				{
					g.drawString("YOU", scale(170), scale(220), 20);
				}
				if (i_state == 3 && frame_count % 10 < 8) 
				{
					g.drawString("COM", scale(170), scale(220), 20);
				}
				if (i_result == 1 && frame_count % 10 < 8) 
				{
					g.drawString("YOU WIN !!", scale(70), scale(220), 20);
				}
				if (i_result == 2 && frame_count % 10 < 8) 
				{
					g.drawString("COM WIN !!", scale(70), scale(220), 20);
				}
				if (i_result > 0) 
				{
					g.drawString("0 - TOP", scale(70), scale(200), 20);
				}
				if (i_state == 5) 
				{
					g.drawLine(scale(getBallX(NineBallMidlet.this)[0] / 10), 0, scale(getBallX(NineBallMidlet.this)[0] / 10), scale(240));
					g.drawLine(0, scale(getBallY(NineBallMidlet.this)[0] / 10), scale(160), scale(getBallY(NineBallMidlet.this)[0] / 10));
					g.drawString("SCRATCH", scale(160), scale(220), 20);
				}
			} 
			catch (Exception exception) 
			{
			}
		}

		/**
		 * Sprites load on this thread. A paint that runs before then meets null entries, and the
		 * catch in paint absorbs the failure. The loop has no exit and runs one frame per 100 ms
		 * wait, which is the only time keyPressed can change the game state.
		 */
		public synchronized void run() 
		{
			canvas.addCommand(getExitCommand(NineBallMidlet.this));
			loadSprites();
			resetGame();
			do 
			{
				frame_count++;
				// In state 5 the arrows nudge the cue ball 40 units per frame. The limits keep it
				// inside the cushions, between roughly 335 and 1265 in x and 185 and 2215 in y.
				if (i_state == 5 && action == UP && getBallY(NineBallMidlet.this)[0] > 225) {
					getBallY(NineBallMidlet.this)[0] -= 40;
				}
				if (i_state == 5 && action == DOWN && getBallY(NineBallMidlet.this)[0] < 2175) {
					getBallY(NineBallMidlet.this)[0] += 40;
				}
				if (i_state == 5 && action == LEFT && getBallX(NineBallMidlet.this)[0] > 375) {
					getBallX(NineBallMidlet.this)[0] -= 40;
				}
				if (i_state == 5 && action == RIGHT && getBallX(NineBallMidlet.this)[0] < 1225) {
					getBallX(NineBallMidlet.this)[0] += 40;
				}
				// Each frame with the key held turns the aim 3 degrees. Past 8 repeats the aim
				// turns 12 degrees per frame.
				if (i_state == 1 && (action == UP || action == LEFT)) {
					chosen_angle += 3;
					repeat++;
					if (repeat > 8) {
						chosen_angle += 3 * 3;
					}
				}
				if (i_state == 1 && (action == DOWN || action == RIGHT)) {
					chosen_angle -= 3;
					repeat++;
					if (repeat > 8) {
						chosen_angle -= 3 * 3;
					}
				}
				// Wraps the aim back into range: below 0 it becomes 357, and above 360 it becomes
				// 3.
				if (chosen_angle < 0) {
					chosen_angle = 120 * 3 - 3;
				}
				if (chosen_angle > 120 * 3) {
					chosen_angle = 3;
				}
				for (int i = 0; i < 10; i++) {
					getPocketed(NineBallMidlet.this)[i] = 0;
				}

				for (int i = 0; i < 10; i++) {
					getVelX(NineBallMidlet.this)[i] = cos(getAngles(NineBallMidlet.this)[i]) * getSpeeds(NineBallMidlet.this)[i] / 100;
					getVelY(NineBallMidlet.this)[i] = sin(getAngles(NineBallMidlet.this)[i]) * getSpeeds(NineBallMidlet.this)[i] / 100;
					for (int j = 0; j < 6; j++) {
						// A ball is pocketed when the Manhattan distance from its next position to
						// a pocket is under 200. For example, a ball headed for (200,180) gives
						// |200-100|+|180-100| = 180, so it drops into the pocket at (100,100).
						if (Math.abs((getBallX(NineBallMidlet.this)[i] + getVelX(NineBallMidlet.this)[i]) - pocket_x[j]) + Math.abs((getBallY(NineBallMidlet.this)[i] + getVelY(NineBallMidlet.this)[i]) - pocket_y[j]) < 200) {
							// Pocketed balls are parked in a column to the right of the table,
							// with ball i at y = 120 + 120*i.
							getBallX(NineBallMidlet.this)[i] = 2000;
							getBallY(NineBallMidlet.this)[i] = 120 + i * 120;
							getSpeeds(NineBallMidlet.this)[i] = 0;
							if (i != 0) {
								beaten_score++;
							}
						}
					}
					if (getBallX(NineBallMidlet.this)[i] + getVelX(NineBallMidlet.this)[i] > 175 && getBallX(NineBallMidlet.this)[i] + getVelX(NineBallMidlet.this)[i] < 1425) {
						if (getBallY(NineBallMidlet.this)[i] + getVelY(NineBallMidlet.this)[i] > 175 && getBallY(NineBallMidlet.this)[i] + getVelY(NineBallMidlet.this)[i] < 2225) {
							for (int j = 0; j < 10; j++) {
								int dx = getBallX(NineBallMidlet.this)[j] - (getBallX(NineBallMidlet.this)[i] + getVelX(NineBallMidlet.this)[i]);
								int dy = getBallY(NineBallMidlet.this)[j] - (getBallY(NineBallMidlet.this)[i] + getVelY(NineBallMidlet.this)[i]);
								// Two balls touch when their centres are less than 140 units
								// apart.
								if ((i != j && getPocketed(NineBallMidlet.this)[j] == 0) && sqrt(dx * dx + dy * dy) < 140) {
									if (i == 0 && hit_first == 0) {
										hit_first = j;
									}
									getAngles(NineBallMidlet.this)[j] = angleOf(dx, dy);
									// The struck ball leaves along the line between the two
									// centres. The hitter's angle is reflected about that line: a
									// hitter moving at 90 that meets a ball straight ahead gets
									// angleOf = 90 and keeps 90. The speed update reads the
									// hitter's old speed first, so from 180 the struck ball gets
									// 144 and the hitter keeps 120.
									getAngles(NineBallMidlet.this)[i] = (getAngles(NineBallMidlet.this)[i] - (getAngles(NineBallMidlet.this)[j] - getAngles(NineBallMidlet.this)[i]) * 2) % (120 * 3);
									getSpeeds(NineBallMidlet.this)[j] = getSpeeds(NineBallMidlet.this)[i] * 4 / 5;
									getSpeeds(NineBallMidlet.this)[i] = getSpeeds(NineBallMidlet.this)[i] * 2 / 3;
								}
							}

							// A ball inside the cushions skips the bounce code below.
							continue;
						}
						// Hitting the top or bottom cushion mirrors the vertical part of the
						// direction: for example, 90 becomes 270.
						getAngles(NineBallMidlet.this)[i] = (40 * 9 - getAngles(NineBallMidlet.this)[i] + 40 * 9) % (40 * 9);
					} else {
						// Hitting a side cushion mirrors the horizontal part of the direction: for
						// example, 0 becomes 180 and 45 becomes 135.
						getAngles(NineBallMidlet.this)[i] = (60 * 3 - getAngles(NineBallMidlet.this)[i] + 40 * 9) % (40 * 9);
					}
				}

				// The second pass moves the balls along their updated directions and reports
				// whether any ball is still rolling.
				boolean allStopped = true;
				for (int k = 0; k < 10; k++) {
					getVelX(NineBallMidlet.this)[k] = cos(getAngles(NineBallMidlet.this)[k]) * getSpeeds(NineBallMidlet.this)[k] / 100;
					getVelY(NineBallMidlet.this)[k] = sin(getAngles(NineBallMidlet.this)[k]) * getSpeeds(NineBallMidlet.this)[k] / 100;
					for (int l = 0; l < 10; l++) {
						int dx = getBallX(NineBallMidlet.this)[l] - (getBallX(NineBallMidlet.this)[k] + getVelX(NineBallMidlet.this)[k]);
						int dy = getBallY(NineBallMidlet.this)[l] - (getBallY(NineBallMidlet.this)[k] + getVelY(NineBallMidlet.this)[k]);
						// When the next step would overlap ball l or cross a cushion, the step is
						// halved at least once. Halving repeats until the step is zero or the new
						// position is 140 or more from ball l.
						if ((k != l && getPocketed(NineBallMidlet.this)[k] == 0 && sqrt(dx * dx + dy * dy) < 140) || (getBallX(NineBallMidlet.this)[k] + getVelX(NineBallMidlet.this)[k] <= 175 || getBallX(NineBallMidlet.this)[k] + getVelX(NineBallMidlet.this)[k] >= 1425) || (getBallY(NineBallMidlet.this)[k] + getVelY(NineBallMidlet.this)[k] <= 175 || getBallY(NineBallMidlet.this)[k] + getVelY(NineBallMidlet.this)[k] >= 2225)) {
							// shorten the step until the ball no longer overlaps
							boolean flag2 = true;
							do {
								getVelX(NineBallMidlet.this)[k] /= 2;
								getVelY(NineBallMidlet.this)[k] /= 2;
								int dx2 = getBallX(NineBallMidlet.this)[l] - (getBallX(NineBallMidlet.this)[k] + getVelX(NineBallMidlet.this)[k]);
								int dy2 = getBallY(NineBallMidlet.this)[l] - (getBallY(NineBallMidlet.this)[k] + getVelY(NineBallMidlet.this)[k]);
								if (getBallX(NineBallMidlet.this)[k] + getVelX(NineBallMidlet.this)[k] <= 175 || getBallX(NineBallMidlet.this)[k] + getVelX(NineBallMidlet.this)[k] >= 1425 || (getBallY(NineBallMidlet.this)[k] + getVelY(NineBallMidlet.this)[k] <= 175 || getBallY(NineBallMidlet.this)[k] + getVelY(NineBallMidlet.this)[k] >= 2225)) {
									flag2 = true;
								}
								if (sqrt(dx2 * dx2 + dy2 * dy2) >= 140 || getVelX(NineBallMidlet.this)[k] == 0 && getVelY(NineBallMidlet.this)[k] == 0) {
									flag2 = false;
								}
							} while (flag2);
						}
					}

					getBallX(NineBallMidlet.this)[k] += getVelX(NineBallMidlet.this)[k];
					getBallY(NineBallMidlet.this)[k] += getVelY(NineBallMidlet.this)[k];
					getSpeeds(NineBallMidlet.this)[k] -= 2;
					if (getSpeeds(NineBallMidlet.this)[k] < 0) {
						getSpeeds(NineBallMidlet.this)[k] = 0;
					}
					if (getSpeeds(NineBallMidlet.this)[k] > 0) {
						allStopped = false;
					}
				}

				if (allStopped && i_state == 2) {
					// A shot is legal when it pocketed at least one object ball, the cue ball
					// first struck the lowest ball, and the cue ball stayed on the table. A legal
					// shot keeps the turn; any other result passes it to the computer.
					if (beaten_score > 0 && hit_first > 0 && hit_first == beaten_ball && getBallX(NineBallMidlet.this)[0] < 1425) {
						i_state = 1;
					} else {
						shot_force = 0;
						i_state = 3;
					}
					// Pocketing the 9 on a legal shot wins the game. Otherwise the 9 is put back
					// on its rack spot at (800,600).
					if (getBallX(NineBallMidlet.this)[9] > 1425) {
						if (beaten_score > 0 && hit_first > 0 && hit_first == beaten_ball && getBallX(NineBallMidlet.this)[0] < 1425) {
							i_state = 9;
							i_result = 1;
						} else {
							getBallY(NineBallMidlet.this)[9] = 600;
							getBallX(NineBallMidlet.this)[9] = 800;
						}
					}
					// If the player scratches, the cue ball goes back to its starting spot before
					// the computer plays.
					if (i_state == 3 && getBallX(NineBallMidlet.this)[0] > 1425) {
						getBallY(NineBallMidlet.this)[0] = 2000;
						getBallX(NineBallMidlet.this)[0] = 800;
					}
					prepareTurn();
				}
				if (allStopped && i_state == 4) {
					if (beaten_score > 0 && hit_first > 0 && hit_first == beaten_ball && getBallX(NineBallMidlet.this)[0] < 1425) {
						i_state = 3;
					} else {
						i_state = 1;
					}
					if (getBallX(NineBallMidlet.this)[9] > 1425) {
						if (beaten_score > 0 && hit_first > 0 && hit_first == beaten_ball && getBallX(NineBallMidlet.this)[0] < 1425) {
							i_state = 9;
							i_result = 2;
						} else {
							getBallY(NineBallMidlet.this)[9] = 600;
							getBallX(NineBallMidlet.this)[9] = 800;
						}
					}
					// If the computer scratches, the player places the cue ball by hand in state
					// 5.
					if (i_state == 1 && getBallX(NineBallMidlet.this)[0] > 1425) {
						getBallY(NineBallMidlet.this)[0] = 2000;
						getBallX(NineBallMidlet.this)[0] = 800;
						i_state = 5;
					}
					prepareTurn();
				}
				// The power rises by 10 per frame while a side is aiming and wraps from above 180
				// back to 10.
				if (i_state == 1 || i_state == 3) {
					shot_force += 10;
				}
				if (shot_force > 60 * 3) {
					shot_force = 10;
				}
				// The computer fires once the power reaches a random threshold from 150 to 179, so
				// it shoots at force 150, 160, 170 or 180.
				if (i_state == 3 && shot_force >= randomInt(10 * 3) + 50 * 3) {
					i_state = 4;
					getAngles(NineBallMidlet.this)[0] = chosen_angle;
					getSpeeds(NineBallMidlet.this)[0] = shot_force;
				}
				repaint();
				try {
					// Waiting releases the canvas monitor, which lets the synchronized keyPressed
					// run.
					wait(100L);
				} catch (Exception e) {
				}
			} while (true);
		}

		private void prepareTurn() {
			hit_first = 0;
			shot_force = 0;
			beaten_score = 0;
			// Finds the lowest object ball still on the table; if none remain, beaten_ball ends at
			// 10. On the computer's turn it also aims the cue ball straight at that ball.
			for (beaten_ball = 1; beaten_ball < 10; beaten_ball++) {
				if (getBallX(NineBallMidlet.this)[beaten_ball] < 1425) {
					if (i_state == 3) {
						chosen_angle = angleOf(getBallX(NineBallMidlet.this)[beaten_ball] - getBallX(NineBallMidlet.this)[0], getBallY(NineBallMidlet.this)[beaten_ball] - getBallY(NineBallMidlet.this)[0]);
					}
					return;
				}
			}

		}

		private void resetGame() {
			i_state = 0;
			i_result = 0;
			for (int i = 0; i < 10; i++) {
				getSpeeds(NineBallMidlet.this)[i] = 0;
				// Angle 90 points straight up toward the rack.
				getAngles(NineBallMidlet.this)[i] = 30 * 3;
			}

			chosen_angle = 30 * 3;
			// Racks a diamond with ball 1 at the apex nearest the cue ball and the 9 in the
			// centre. Neighbouring balls such as 1 and 5 are sqrt(75*75 + 129*129), about 149,
			// apart, so no two balls start out touching.
			getBallY(NineBallMidlet.this)[0] = 2000;
			getBallX(NineBallMidlet.this)[0] = 800;
			getBallY(NineBallMidlet.this)[3] = 342;
			getBallX(NineBallMidlet.this)[3] = 800;
			getBallY(NineBallMidlet.this)[8] = 471;
			getBallX(NineBallMidlet.this)[8] = 725;
			getBallY(NineBallMidlet.this)[7] = 471;
			getBallX(NineBallMidlet.this)[7] = 875;
			getBallY(NineBallMidlet.this)[4] = 600;
			getBallX(NineBallMidlet.this)[4] = 650;
			getBallY(NineBallMidlet.this)[9] = 600;
			getBallX(NineBallMidlet.this)[9] = 800;
			getBallY(NineBallMidlet.this)[2] = 600;
			getBallX(NineBallMidlet.this)[2] = 950;
			getBallY(NineBallMidlet.this)[5] = 729;
			getBallX(NineBallMidlet.this)[5] = 725;
			getBallY(NineBallMidlet.this)[6] = 729;
			getBallX(NineBallMidlet.this)[6] = 875;
			getBallY(NineBallMidlet.this)[1] = 858;
			getBallX(NineBallMidlet.this)[1] = 800;
			prepareTurn();
		}

		// Angles are in degrees; the table holds cosines (x1000) in 3-degree steps.
		public int cos(int i) {
			// Converts degrees to a table index: 90 gives index 30, where the table holds 0.
			// Adding 120 keeps angles down to -359 non-negative before the modulo.
			int j = (i / 3 + 40 * 3) % (40 * 3);
			return cosines[j] / 10;
		}

		public int sin(int i) {
			int j = (i / 3 + 40 * 3) % (40 * 3);
			// Reads the cosine of 90 minus the angle and flips its sign. For example, sin(90)
			// reads index 0, which holds 1000, and returns -100, so a positive angle moves a ball
			// up the screen.
			return -cosines[(50 * 3 - j) % (40 * 3)] / 10;
		}

		public int scale(int i) {
			// Maps the 240-pixel design height to 200 pixels: 240 * 5 / 6 = 200.
			return i * 5 / 6;
		}

		// Integer Newton iteration, starting from the input value itself.
		public int sqrt(int i) {
			// Using i - 1 as the dividend yields the integer root. For 100 the guesses run 50, 25,
			// 14, 10, 9, 10, and the loop stops when a guess rises, returning 10; 99 returns 9.
			int j = i - 1;
			if (j > 0) {
				while (i > (i = (j / i + i) / 2)) {
				}
			}
			return i;
		}

		// Picks the table angle whose direction best matches the vector (i, j).
		public int angleOf(int i, int j) {
			int best = 0;
			int bestDiff = 9999999;
			int start = 0;
			// The axis cases are handled first. A zero-length vector returns 180.
			if (j == 0) {
				if (i > 0) {
					return 0;
				} else {
					return 60 * 3;
				}
			}
			if (i == 0) {
				if (j > 0) {
					return 90 * 3;
				} else {
					return 30 * 3;
				}
			}
			// Searches only the half-circle facing the vector's vertical direction, comparing its
			// cotangent with each candidate's. For example, angleOf(100, -100) needs the ratio
			// -1000, which 45 degrees gives exactly: 70 * 1000 / -70.
			if (j > 0) {
				start = 60 * 3;
			}
			for (int angle = start; angle < start + 60 * 3; angle += 3) {
				if (sin(angle) != 0 && Math.abs(i * 1000 / j - cos(angle) * 1000 / sin(angle)) < bestDiff) {
					best = angle;
					bestDiff = Math.abs(i * 1000 / j - cos(angle) * 1000 / sin(angle));
				}
			}

			return best;
		}

		private int randomInt(int i) {
			// Returns a value from 0 to i - 1, because the remainder may be negative before abs is
			// applied.
			return Math.abs(random.nextInt() % i);
		}
	}
}
