package unnamed;

import java.util.TimerTask;

/**
 * Drives a GameCanvas every tick; stops once a newer canvas has taken over.
 */
public class GameTimerTask extends TimerTask {
	private GameCanvas canvas;

	public GameTimerTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		if (canvas != GameCanvas.instance) {
			cancel();
			return;
		}
		canvas.updateStateTimers();
		canvas.requestRepaint();
	}
}
