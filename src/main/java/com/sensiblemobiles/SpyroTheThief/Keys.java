package com.sensiblemobiles.SpyroTheThief;

// Texts shown by the Controller; a # starts a new line
public class Keys {
	/**
	 * The space before each # never shows, because the wrapper drops it at the break.
	 */
	public static String howToPlay = "Spyro the Thief #Run up the road and reach the guard before the countdown ends. #"
			+ "Up and down move on the road, left and right on the railings. Keep away from the snakes! #"
			+ "Left soft key: pause. Right soft key: back.";
	public static String[] messages = { "Level cleared! #Press Next to play the next level." };
}
