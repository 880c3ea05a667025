/*
 * Runs a vertically scrolling game screen as a state machine: the static currentState selects what
 * paint draws, and paint also advances play on each call, moving the background, guard, enemies
 * and thief and testing collisions. startTimer schedules a GameTimerTask every 50 ms, while
 * updateStateTimers counts down the level-up and life-lost screens. Key, pointer and command
 * handlers turn input into thief movement and into scrolling of three Track layers (level, road,
 * railing), which are switched on and off together. State changes that need an ad first pass
 * through the loading state with a pendingAction code, which onTaskFinished acts on afterwards.
 * startLevel has to run before the playing state is painted, because it is what creates the thief
 * and installs the grids.
 */
package unnamed;

import com.sensiblemobiles.SpyroTheThief.Assets;
import com.sensiblemobiles.SpyroTheThief.Controller;
import com.sensiblemobiles.SpyroTheThief.DialogScreen;
import com.sensiblemobiles.SpyroTheThief.ImageScaler;
import com.sensiblemobiles.SpyroTheThief.Keys;
import com.sensiblemobiles.SpyroTheThief.LevelLoader;
import com.sensiblemobiles.SpyroTheThief.Prefs;
import com.sensiblemobiles.SpyroTheThief.SpyroTheThief;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import smapps.AdListener;
import smapps.AdManager;

public final class GameCanvas extends Canvas implements CommandListener, AdListener {
    /**
     * State codes 0 to 7; the static currentState holds one of them, and every handler compares
     * against these fields rather than literals.
     */
    private int stateIntro = 0;
    private int statePlaying = 1;
    private int stateGameOver = 2;
    private int stateLoading = 3;
    private int stateLevelUp = 4;
    private int stateGameComplete = 5;
    private int stateLifeLost = 6;
	private int stateMenu = 7;
    private boolean showIntro;
    private Controller controller;
    private Font font;
    /**
     * Static and shared, so any code holding the class can switch screens; it starts on the intro
     * screen (0).
     */
    public static int currentState = 0;
    private Timer timer;
    private Image background;    
    private Image backButton;
    private int screenWidth;
    private int screenHeight;
    private AdManager adManager;
    private SpyroTheThief midlet; 
    /**
     * Heights of the ad banners at the top and bottom, read once from the ad manager in the
     * constructor and used to fit the instructions text between them.
     */
    private static int topBarHeight, bottomBarHeight;
    public static GameCanvas instance;
    private Image gameOverImage;
    private Image levelUpImage;
    private Image gameCompleteImage;
    private Image pauseImage;
    private Image lifeOverImage;    
    /**
     * Tells onTaskFinished what to do once the loading state ends: 1 returns to the main canvas, 3
     * shows game over and stores the high score, 4 advances to the next level; it is set to -1
     * after it is handled.
     */
    private int pendingAction;
    private int score;
    /**
     * Compared with the stored progress in onTaskFinished to decide whether finishing the current
     * level unlocks a new one.
     */
    private int currentLevelIndex = 1;
    /**
     * Upper bound for advancing in onTaskFinished: passing it shows the game-complete screen, so
     * that path loads only the first 15 entries of each 20-entry path array.
     */
    private int maxLevel = 15;
    private int level = 1;
    private int tileSize;
    private int lives = 3;
    private ImageScaler levelSelector;    
    private Image nextImage;
    private Image tryAgainImage;
    private SoundPlayer soundPlayer;    
    private Command backCommand;
    private boolean paused;
    private LevelLoader levelLoader;
    /**
     * 121 rows per level grid (32 * 3 + 25); the same row and column counts are passed to every
     * Track and to LevelLoader.load.
     */
    private int levelRows = 32 * 3 + 25;
    private int levelColumns = 16;
    private int levelGrid[][];
    private int roadGrid[][];
    private int railingGrid[][];
    /**
     * Level timer shown top-left; paint takes one off every 30 frames and costs a life when it
     * reaches 0.
     */
    private int countdown = 60;
    private int frameCounter;
    /**
     * Tile grid file for each level, indexed by level - 1; roadPaths and railingPaths are parallel
     * arrays with the same indexing.
     */
    private String levelPaths[] = {
        "/res/level/level_1.txt",
        "/res/level/level_2.txt",
        "/res/level/level_3.txt",
        "/res/level/level_4.txt",
        "/res/level/level_5.txt",
        "/res/level/level_6.txt",
        "/res/level/level_7.txt",
        "/res/level/level_8.txt",
        "/res/level/level_9.txt",
        "/res/level/level_10.txt",
        "/res/level/level_11.txt",
        "/res/level/level_12.txt",
        "/res/level/level_13.txt",
        "/res/level/level_14.txt",
        "/res/level/level_15.txt",
        "/res/level/level_16.txt",
        "/res/level/level_17.txt",
        "/res/level/level_18.txt",
        "/res/level/level_19.txt",
        "/res/level/level_20.txt"
    };
    private String[] roadPaths = {
        "/res/level/road/level1.txt",
        "/res/level/road/level2.txt",
        "/res/level/road/level3.txt",
        "/res/level/road/level4.txt",
        "/res/level/road/level5.txt",
        "/res/level/road/level6.txt",
        "/res/level/road/level7.txt",
        "/res/level/road/level8.txt",
        "/res/level/road/level9.txt",
        "/res/level/road/level10.txt",
        "/res/level/road/level11.txt",
        "/res/level/road/level12.txt",
        "/res/level/road/level13.txt",
        "/res/level/road/level14.txt",
        "/res/level/road/level15.txt",
        "/res/level/road/level16.txt",
        "/res/level/road/level17.txt",
        "/res/level/road/level18.txt",
        "/res/level/road/level19.txt",
        "/res/level/road/level20.txt"
    };
    Track track;
    private Track roadTrack;
    private Track railingTrack;
    private Image spriteSheet;
    private Image transImage;
    private Image mainPlayerImage;    
    private Image snakeImage;
    private Sprite transSprite;
    private CharacterSprite thief;
    private Enemy[] enemies;
    private Guard guard;
    private int enemyCount = 1;
    private boolean firstLevelUnlocked = true;
    private Image upButtonImage;
    private Image downButtonImage;
    private Image leftButtonImage;
    private Image rightButtonImage; 
    /**
     * Y at which the background image is drawn; startLevel sets it to -screenHeight and paint adds
     * tileSize / 3 per frame while the level track scrolls.
     */
    int roadOffsetY;
    /**
     * One-shot latch: 0 lets paint start the scroll the first frame the thief reaches the upper
     * half, 1 blocks that until a down move or startLevel clears it.
     */
    int roadCenterFlag;
    private int enemySpeed;
    private TextField nameField;
    private int pendingScore = 0;    
    /**
     * Recomputed every playing frame from a pixel test of transSprite against the road and railing
     * layers; the key handler uses both flags to allow or refuse moves.
     */
    boolean thiefOnRoad;
    boolean thiefOnRailing;
    /**
     * Countdown start chosen by level in startLevel: 40 up to level 5, 30 for 6 to 10, 25 from 11
     * on.
     */
    private int defaultCountdown = 20;
    /**
     * Counts playing frames in which the guard touches the thief; it is not cleared when contact
     * ends, so the 30 frames that trigger level-up need not be consecutive.
     */
    private int collisionCounter;
    String[] railingPaths = {
        "/res/level/railing/level1.txt",
        "/res/level/railing/level2.txt",
        "/res/level/railing/level3.txt",
        "/res/level/railing/level4.txt",
        "/res/level/railing/level5.txt",
        "/res/level/railing/level6.txt",
        "/res/level/railing/level7.txt",
        "/res/level/railing/level8.txt",
        "/res/level/railing/level9.txt",
        "/res/level/railing/level10.txt",
        "/res/level/railing/level11.txt",
        "/res/level/railing/level12.txt",
        "/res/level/railing/level13.txt",
        "/res/level/railing/level14.txt",
        "/res/level/railing/level15.txt",
        "/res/level/railing/level16.txt",
        "/res/level/railing/level17.txt",
        "/res/level/railing/level18.txt",
        "/res/level/railing/level19.txt",
        "/res/level/railing/level20.txt"
    };
    /**
     * Shared by the level-up and life-lost timers in updateStateTimers; each path resets it to 0
     * when it fires, so the next transition starts counting from zero.
     */
    private int transitionCounter;
    
    
    /**
     * Fills at most one empty slot per call, the first null one among the first enemyCount, with
     * an enemy one screen above the top in a randomly chosen lane; paint calls this every eligible
     * frame, so freed slots refill on the next frame.
     */
    private void spawnEnemy(){
    	// Create enemies dynamically
        int[] enemyPositions = { 0, tileSize * 7, tileSize * 14 };
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i] == null) {
                enemies[i] = new Enemy(enemyPositions[Math.abs(new Random().nextInt()) % enemyPositions.length], -screenHeight, tileSize, snakeImage);
                // enemySpeed is 0 until startLevel sets it, so the enemy created from the
                // constructor stands still; startLevel clears all slots anyway.
                enemies[i].speed = enemySpeed;
                break;
            }
        }
    }
    /**
     * Draws each live enemy at its current position, then advances its animation frame through 0
     * to 3 and moves it down by its speed, so the move shows on the next paint.
     */
    private void paintEnemies(Graphics g){
    	// Update and draw each enemy
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i] != null) {
                Enemy enemy = enemies[i];
                enemy.sprite.setPosition(enemy.x, enemy.y);
                enemy.sprite.setFrame(enemy.frame);
                enemy.sprite.paint(g);
                enemy.frame++;
                if (enemy.frame == 4) {
                    enemy.frame = 0;
                }
                enemy.y += enemy.speed;
                
                // An enemy below the screen bottom frees its slot, which spawnEnemy can reuse on a
                // later frame.
                if (enemies[i].y > screenHeight) {
                    enemies[i] = null;
                }
            }
        }
    }
    
    /**
     * Order matters here: the ad manager must exist before the bar heights are read, and the level
     * track must exist before tileSize is known, because the snake image and enemy lanes are sized
     * from it.
     */
    public GameCanvas(SpyroTheThief midlet) {
        setFullScreenMode(true);
        instance = this;  // Used in movement logic and collision            
        screenWidth = getWidth();
        screenHeight = getHeight();            
        this.midlet = midlet;
        controller = new Controller();
        // The canvas passes itself both as the displayable and as the AdListener, so the ad
        // manager calls onTaskFinished on this object when a full ad completes.
        adManager = AdManager.getInstance(midlet, screenWidth, screenHeight, this, this, SpyroTheThief.isRFWP);
        topBarHeight = adManager.getTopHeight();
        bottomBarHeight = adManager.getBottomHeight();
        // Position the controller between the top and bottom bars
        int heightBetweenBars = screenHeight - (topBarHeight + bottomBarHeight);
        controller.setSize(ImageUtils.percentOf(screenWidth, 96.0), heightBetweenBars - 10);
        controller.setOffset(ImageUtils.percentOf(screenWidth, 2.0), topBarHeight + 6);            
        controller.setText(Keys.howToPlay);        
        showIntro = true;
        soundPlayer = new SoundPlayer(midlet);
        // Music is prepared only when the sound player reports state 1 and the stored sound
        // setting is not "Off"; an earlier player is deallocated and closed first so two players
        // are not held open.
        boolean soundOff = Prefs.get(Assets.soundKey).equalsIgnoreCase("Off");
        if (soundPlayer.soundState == 1 && !soundOff) {
            try {
                if (soundPlayer.player != null) {
                    soundPlayer.player.deallocate();
                    soundPlayer.player.close();
                }
                soundPlayer.player = null;
                soundPlayer.player = Manager.createPlayer(soundPlayer.getClass().getResourceAsStream("/res/game/Background.mid"), "audio/midi");
                if (soundPlayer.player != null) {
                    // Loop count 1 is only for preparation; startLevel rewinds the player and sets
                    // it to loop without end (-1) when a level starts.
                    soundPlayer.player.setLoopCount(1);
                    soundPlayer.player.realize();
                    soundPlayer.player.addPlayerListener(soundPlayer);
                    soundPlayer.player.prefetch();
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("MediaException in my sound ==>" + e);
            }
        }
        // The BACK command is installed only on this device branch; commandAction forwards it as
        // key -7, and the on-screen back text and button are skipped on the same branch.
        if(SpyroTheThief.isNokiaAsha501()){
        	backCommand = new Command("BACK",Command.BACK,1);
        	this.addCommand(backCommand);
        	this.setCommandListener(this);
        }        

		// Any IOException from a resource ends this block early, so the images, font, timer, level
		// selector, enemy array and guard after the failing line stay unset.
		try {
			spriteSheet = Image.createImage("/res/game/sprite.png");
			track = new Track(screenWidth, screenHeight, levelColumns, levelRows, 16, spriteSheet, 6, 24);    
	        // tileSize comes from the level track and then sizes the snake image, the enemy lanes,
	        // the thief position and the scroll step of tileSize / 3.
	        tileSize = track.getTileSize();
	        track.setMode(Track.START_MODE);
	        
	        roadTrack = new Track(screenWidth, screenHeight, levelColumns, levelRows, 16, spriteSheet, 6, 24);
	        roadTrack.setMode(Track.START_MODE);
	        
	        railingTrack = new Track(screenWidth, screenHeight, levelColumns, levelRows, 16, spriteSheet, 6, 24);
	        railingTrack.setMode(Track.START_MODE);
			gameOverImage = Image.createImage("/res/game/gameover.png");	       
			// Result banners take 60% of the width and 20% of the height; on 240 x 320 that is 144
			// x 64.
			gameOverImage = ImageUtils.scaleImage(gameOverImage, 60 * screenWidth / 100, 20 * screenHeight / 100);
			lifeOverImage = Image.createImage("/res/game/lifeOver.png");	       
			lifeOverImage = ImageUtils.scaleImage(lifeOverImage, 60 * screenWidth / 100, 20 * screenHeight / 100);
			levelUpImage = Image.createImage("/res/game/levelUp.png");	       
			levelUpImage = ImageUtils.scaleImage(levelUpImage, 60 * screenWidth / 100, 20 * screenHeight / 100);
			gameCompleteImage = Image.createImage("/res/game/gamecomp.png");	       
			gameCompleteImage = ImageUtils.scaleImage(gameCompleteImage, 60 * screenWidth / 100, 20 * screenHeight / 100);
			backButton = Image.createImage("/res/menu/back.png");	       
			// Buttons take 20% x 12% of the screen; on 240 x 320 that is 48 x 38, since integer
			// division drops the fraction of 38.4.
			backButton = ImageUtils.scaleImage(backButton, 20 * screenWidth / 100, 12 * screenHeight / 100);
			background = Image.createImage("/res/game/top.png");
			tryAgainImage = Image.createImage("/res/menu/tryagain.png");
			tryAgainImage = ImageUtils.scaleImage(tryAgainImage, 20 * screenWidth / 100, 12 * screenHeight / 100);
			pauseImage = Image.createImage("/res/menu/pause.png");
			pauseImage = ImageUtils.scaleImage(pauseImage, 20 * screenWidth / 100, 12 * screenHeight / 100);
			int width = ImageUtils.percentOf(screenWidth, 19.59);
			int height = ImageUtils.percentOf(screenHeight, 11.5);
			rightButtonImage = Image.createImage("/res/menu/right.png");
			rightButtonImage = ImageUtils.scaleImage(rightButtonImage, width, height);
			// The up, down and left arrows are cut from the right-arrow image by rotating 270
			// degrees, 90 degrees and mirroring; the rotations swap width and height, so each
			// result is scaled back to the shared button size.
			upButtonImage = Image.createImage(rightButtonImage,0, 0,  rightButtonImage.getWidth(), rightButtonImage.getHeight(), Sprite.TRANS_ROT270);
			upButtonImage = ImageUtils.scaleImage(upButtonImage, width, height);
			downButtonImage = Image.createImage(rightButtonImage, 0, 0,  rightButtonImage.getWidth(), rightButtonImage.getHeight(), Sprite.TRANS_ROT90);
			downButtonImage = ImageUtils.scaleImage(downButtonImage, width, height);
			leftButtonImage = Image.createImage(rightButtonImage, 0, 0,  rightButtonImage.getWidth(), rightButtonImage.getHeight(), Sprite.TRANS_MIRROR);
			leftButtonImage = ImageUtils.scaleImage(leftButtonImage, width, height);
	        transImage = Image.createImage("/res/game/trans.png");
	        // A single-frame sprite the size of trans.png, used as the probe that tells whether
	        // the thief stands on the road or the railing layer.
	        transSprite = new Sprite(transImage, transImage.getWidth(), transImage.getHeight());
	        mainPlayerImage = Image.createImage("/res/game/mainplayer.png");
	        snakeImage = Image.createImage("/res/game/snake.png");
	        // Scaled to four frames of 2 x 2 tiles side by side (tileSize * 8 wide, tileSize * 2
	        // high), matching the four-frame cycle in paintEnemies.
	        snakeImage = ImageUtils.scaleImage(snakeImage, tileSize * 2 * 4 , tileSize * 2);
	        nextImage = Image.createImage("/res/menu/next.png");
			nextImage = ImageUtils.scaleImage(nextImage, 20 * screenWidth / 100, 12 * screenHeight / 100);
			background = ImageUtils.scaleImage(background, screenWidth, screenHeight);			
	        // Use size adaptive font
	        if (screenWidth < 240) {
	            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	        } else {
	            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD , Font.SIZE_SMALL);               
	        }
	        levelLoader = new LevelLoader();
	        // Started here so the intro screen is animated; paint on the intro screen calls
	        // startTimer again, which does nothing while a timer exists.
	        startTimer();
	        levelSelector = new ImageScaler(screenWidth, screenHeight, maxLevel);
	        // Three slots, the largest enemyCount that startLevel sets.
	        enemies = new Enemy[3];
            spawnEnemy();
	        guard = new Guard(screenWidth, screenHeight);
		} catch (IOException e) {
			e.printStackTrace();
		}		        

        
    }
    
    /**
     * Prepares a run of the given level: clears enemies, installs the three grids into freshly
     * reset tracks, restarts the music, picks enemy count, enemy speed and countdown from the
     * level number, and creates a new guard and thief. paint calls it again with the same grids
     * when the thief falls off the screen or time runs out, and resetLevel calls it after
     * restoring lives.
     */
    public final void startLevel(int levelNumber, int[][] grid, int[][] secondGrid, int[][] thirdGrid) {
    	// Save and load high score
	    saveHighScore(0);        
	    // saveHighScore(0) stores "0" when no value exists yet, so this parse does not see an
	    // empty string on first run.
	    highScore = Integer.parseInt(loadHighScore());
    	// Reset enemies
        for (int i = 0; i < enemyCount; i++) {
            enemies[i] = null;
        }
          
    	levelGrid = grid;
    	roadGrid = secondGrid;
    	railingGrid = thirdGrid;
        this.level = levelNumber;
        track.reset();                          
        roadTrack.reset();
        railingTrack.reset();
        // The background starts one full screen above its resting place and slides down as the
        // level scrolls.
        roadOffsetY = -screenHeight ;
        if (Assets.soundOn) {
            Player player = soundPlayer.player;
            // Volume is set to 100, then the player is stopped, rewound to 0 and restarted to loop
            // without end, so each new level or retry starts the music from the beginning.
            soundPlayer.volumeControl = (VolumeControl) player.getControl("VolumeControl");
            soundPlayer.volumeControl.setLevel(100);
            if (soundPlayer.soundState == 1) {
                try {
                    player.stop();
                    player.setMediaTime(0L);
                    player.setLoopCount(-1);
                    player.start();
                } catch (Exception e) {
                    System.out.println("play ex ==> " + e);
                }
            }
		}            
        // Reset roadCenterFlag for the next road center trigger
        roadCenterFlag = 0;          
        // Reset scrolling
        track.setScrolling(false);
        roadTrack.setScrolling(false);
        railingTrack.setScrolling(false);
        track.setGrid(grid);
        roadTrack.setGrid(secondGrid);
        railingTrack.setGrid(thirdGrid);
        // Level Difficulty
        if(level >= 5) {        
        	// More enemies, faster movement
        	enemyCount = 3;
        	enemySpeed = tileSize / 3;
        }else if(level == 1 || level == 2) {
        	enemyCount = 1;
        }else if(level == 3 || level == 4) {
        	enemyCount = 2;
        }
        if(level == 1) {
        	enemySpeed = 1;
        }else if(level == 2) {
        	enemySpeed = 2;
        }else if(level == 3) {
        	enemySpeed = 3;
        }else if(level == 4) {
        	enemySpeed = 4;
        }
        // Level 7, for example, falls in the 6 to 10 band, so its countdown starts at 30.
        if(level <= 5) {
	     	defaultCountdown = 40;
	    }else if(level <= 10 && level >= 6) {
	    	defaultCountdown = 30;
	    }else if(level >= 11) {
	    	defaultCountdown = 25;
	    } 
        countdown = defaultCountdown;       
        guard = new Guard(screenWidth, screenHeight);
        unlockFirstLevel();        
        // A new thief object each start, so its falling and movement flags begin cleared; it is
        // placed 7 tiles in and 3 tiles above the bottom.
        thief = new CharacterSprite(screenWidth, screenHeight, tileSize * 7, screenHeight - tileSize * 3, tileSize, mainPlayerImage);
      
           
    }
    
    // Paint method
    protected final void paint(Graphics g) { 
    	// commandAction only forwards BACK while this is 2, and onTaskFinished only skips its
    	// normal path when it is 1, so each paint puts both on their normal path.
    	SpyroTheThief.midlet.fulladSkipAction = 2;
        if (currentState == stateIntro) { // Intro screen
            startTimer();
            // The first intro page shows the logo and how-to-play text; any key or tap clears
            // showIntro, and later intro paints show the level selector.
            if (showIntro) {
                // Background
                g.setColor(0x3C0F01);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(Assets.logoImage, (screenWidth / 2), (screenHeight / 2), Graphics.VCENTER | Graphics.HCENTER);
                g.setColor(0xFFFFFF);
                controller.draw(g);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString("Press any key / touch", screenWidth / 2, screenHeight - adManager.getBottomHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);

                adManager.drawAds(g, 0, 0);
                adManager.setFullAdMode(false);
            } else {
                adManager.setBannerMode(false);
                g.setColor(0xFFFFFF);
                levelSelector.draw(g);
            }
        }else if (currentState == statePlaying) {
        	 // Enemies spawn only while the thief is not falling and the background is still in
        	 // its upper half (roadOffsetY below -screenHeight / 2, e.g. below -160 on a 320
        	 // screen); once it passes that point every enemy is removed.
        	 if (!thief.falling && roadOffsetY < (-screenHeight / 2)) {
        		 spawnEnemy();
             }
        	 if(roadOffsetY > -screenHeight / 2) {
        		 for (int i = 0; i < enemyCount; i++) {
                     if (enemies[i] != null) {                    	 
                         enemies[i] = null;
                     }
                 }
        	 }
        	adManager.setBannerMode(false);
        	unlockFirstLevel();
        	// Example: after 30 playing paints the countdown drops by one and frameCounter
        	// restarts at 0.
        	frameCounter++;
            if (frameCounter == 30) {
                frameCounter = 0;
                countdown--;
            }
            
            // Update trans sprite position
            transSprite.setPosition(thief.x + tileSize - transImage.getWidth() / 2, thief.y);
            transSprite.paint(g);
            
            g.setColor(0xFF00FF01);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Draw order sets layering: railing, road and level tiles first, the background image
            // over them, then guard, status text, thief and enemies on top.
            railingTrack.draw(g);
            roadTrack.draw(g);
            track.draw(g);        
            g.drawImage(background, 0, roadOffsetY, 0);  
            guard.sprite.setPosition(guard.x, guard.y);
            guard.sprite.setFrame(guard.frame);
            guard.sprite.paint(g);
            guard.frame++;
            if (guard.frame == 2) {
                guard.frame = 0;
            }
            g.setColor(0x3C0F01);
            g.drawString(countdown+"", 1, adManager.getTopHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString("Level:"+level, screenWidth / 2, adManager.getTopHeight(), Graphics.TOP | Graphics.HCENTER);
            g.drawString("Life:"+lives, screenWidth, adManager.getTopHeight(), Graphics.TOP | Graphics.RIGHT);
            // While the level track has scrolled and is still scrolling, the background and guard
            // move down tileSize / 3 per frame with it, e.g. 5 pixels with tileSize 16.
            if (track.getScrollY() >= 0 && track.scrolling) {
                roadOffsetY += tileSize / 3;
                guard.y += tileSize / 3;
            }                                   
            thief.draw(g);
            paintEnemies(g);            
        	// From half a screen of scroll on, all three tracks are forced to scroll; at a full
        	// screen they stop and the thief is walked one pixel per frame, first up to the screen
        	// centre line and then sideways to the centre column.
        	if (track.getScrollY() >= screenHeight / 2) {                   
                track.setScrolling(true);
                roadTrack.setScrolling(true);
                railingTrack.setScrolling(true);                
                if (track.getScrollY() >= screenHeight) {
                    track.setScrolling(false); 
                    roadTrack.setScrolling(false);
                    railingTrack.setScrolling(false);
                    if(thief.y > screenHeight / 2) {
                    	thief.y--;
                    }else if(thief.x < screenWidth / 2) {
                    	thief.x++;
                    }else if(thief.x > screenWidth / 2) {
                    	thief.x--;
                    }  
                    
                }                    
                thief.animating = true;
                
        	}         	
        	// The first frame the thief is in the upper half, enemies speed up to the scroll speed
        	// so they keep pace with the moving tracks, and all three tracks start scrolling.
        	if (thief.y <= screenHeight / 2 ){
        		// Triggered once when thief y goes above screen center
				if(roadCenterFlag == 0 ){     
                    for (int i = 0; i < enemyCount; i++) {
                        if (enemies[i] != null) {                           
                            enemies[i].speed = tileSize / 3;                            
                        }
                    }
				    track.setScrolling(true); 
				    roadTrack.setScrolling(true);
                    railingTrack.setScrolling(true);                    
				}
			roadCenterFlag = 1;
        	}
        	
        	// Off the road while the background is still in its upper half, scrolling is halted.
        	if ((thiefOnRoad == false) && roadOffsetY < (-screenHeight / 2)) {
				track.setScrolling(false);  
				roadTrack.setScrolling(false);
				railingTrack.setScrolling(false);
			}
                       
            // A thief below the bottom edge restarts the same level with the same grids; falling
            // is cleared on the new thief that startLevel created.
            if (thief.y > screenHeight) {
                startLevel(level, levelGrid, roadGrid, railingGrid); 
                thief.falling = false;
            }
            
            // The on-screen arrows form a cross at the bottom centre: up above down, and left and
            // right at 85% of the height on either side; pointerPressed and pointerReleased test
            // the same rectangles.
            if (Assets.showButtons) {
	            // Draw to canvas
	            g.drawImage(upButtonImage, getWidth() / 2, getHeight() - upButtonImage.getHeight() * 2, Graphics.TOP | Graphics.HCENTER); // up
	            g.drawImage(downButtonImage, getWidth() / 2 , getHeight(), Graphics.BOTTOM | Graphics.HCENTER); // down
	            g.drawImage(leftButtonImage, getWidth() / 2 - upButtonImage.getWidth() , getHeight() * 85 / 100, Graphics.TOP | Graphics.RIGHT);// left
	            g.drawImage(rightButtonImage, getWidth() / 2 + upButtonImage.getWidth() ,  getHeight() * 85 / 100, Graphics.TOP | Graphics.LEFT);// right
            }
                        
            // Both flags use pixel-level collision against the sprite each Track returns, and are
            // recomputed every frame from scratch.
            if (transSprite.collidesWith(roadTrack.getSprite(), true)) {
                thiefOnRoad = true;              
            } else {
                thiefOnRoad = false;               
            }
            
            if (transSprite.collidesWith(railingTrack.getSprite(), true)) {
                thiefOnRailing = true;                
            } else {
                thiefOnRailing = false;                
            }
            
            // 30 counted contact frames with the guard end the level and show the level-up screen.
            if(thief != null && guard != null && guard.sprite.collidesWith(thief.sprite, true)){
            	collisionCounter++;                
                if(collisionCounter == 30){
                	collisionCounter = 0;
                	currentState = stateLevelUp;
                }
            }
            
            checkEnemyCollisions();
            
            // Out of lives: the loading state shows a full ad first and onTaskFinished then shows
            // game over (pendingAction 3).
            if(lives <= 0 ){
            	pendingAction = 3;
                currentState = stateLoading;
            }
            // Time out costs a life, shows the life-lost screen and restarts the level;
            // updateStateTimers returns to playing after 20 of its calls.
            if(countdown <= 0){
            	currentState = stateLifeLost;
            	lives--;
            	countdown = defaultCountdown;
            	startLevel(level, levelGrid, roadGrid, railingGrid);
            }
        	// The soft-key labels sit centred in a strip of 10% of the screen height at the
        	// bottom; the left one reads Pause or Play and the right one Back.
        	int cmdArea = 10 * screenHeight / 100;             
        	if(!SpyroTheThief.isNokiaAsha501()){
	            g.setColor(0x3C0F01);
	            g.drawString("Back", screenWidth - font.stringWidth("BAck  "), screenHeight - (cmdArea / 2) - (font.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
	            if (!paused) {
	            	g.setColor(0x3C0F01);
	                g.drawString("Pause", 1, screenHeight - (cmdArea / 2) - (font.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
	            }else{
	            	g.drawString("Play", 1, screenHeight - (cmdArea / 2) - (font.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
	            	g.setColor(0x000000);
	                // The pause banner is a 25-pixel black bar half the screen wide, starting at
	                // the vertical centre.
	                g.fillRect(screenWidth / 2 - screenWidth / 4, screenHeight / 2, screenWidth / 2, 25);
	                g.setColor(0xFFFFFF);
	                g.drawString("Game Paused", screenWidth / 2, screenHeight / 2 + 5, Graphics.TOP | Graphics.HCENTER);
	            }
        	}
        } else if (currentState == stateMenu) {
        	// Between-levels screen reached from level-up: the next image sits bottom-left and the
        	// back button bottom-right; key -6 on this screen advances to the next level through
        	// the loading state.
        	g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
    		g.drawImage(Assets.logoImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
    		adManager.setFullAdMode(false);
    		adManager.drawAds(g, 0, 0);
    		if(!SpyroTheThief.isNokiaAsha501()){
    			g.drawImage(backButton, screenWidth , screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    		}              
            g.drawImage(nextImage, 0 , screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            controller.setText(Keys.messages[0]);
            g.setColor(0xF6FF00);
    		controller.draw(g); 
        } else if(currentState == stateLoading) {
            // When drawFullAd returns false, onTaskFinished is called directly so the pending
            // action still runs without an ad.
            adManager.setFullAdMode(true);
            if(!adManager.drawFullAd(g)){            
            	onTaskFinished(AdManager.FULL_AD_TASK);                    
        }                
       } else if(currentState == stateGameOver) {
    	   g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
       	   g.drawImage(Assets.logoImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
           g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
           g.drawImage(tryAgainImage, 0 , screenHeight, Graphics.BOTTOM | Graphics.LEFT);
           g.setColor(0xFFFFFF);
           // Score and high score are stacked just above the game-over banner, one font height
           // apart.
           g.drawString("Your score is: "+score, screenWidth / 2, screenHeight / 2 - (gameOverImage.getHeight() / 2) - font.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
           g.drawString("High score is: "+highScore, screenWidth / 2, screenHeight / 2 - (gameOverImage.getHeight() / 2), Graphics.BOTTOM | Graphics.HCENTER);
        }else if(currentState == stateLevelUp){
        	g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(Assets.logoImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        	g.drawImage(levelUpImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        	
        }else if(currentState == stateGameComplete){
        	g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(Assets.logoImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        	g.drawImage(gameCompleteImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }else if(currentState == stateLifeLost){
        	g.drawImage(lifeOverImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        // Banner ads are drawn over every state except loading and intro; the intro draws its own
        // on its first page.
        if (currentState != stateLoading && currentState != stateIntro) {
        	adManager.drawAds(g, 0, 0);
            adManager.setFullAdMode(false);
		}
        // The back button is drawn on the result and menu screens, except on devices that use the
        // BACK command instead.
        if(currentState != statePlaying && currentState != stateLoading && currentState != stateIntro && !SpyroTheThief.isNokiaAsha501()){
            g.drawImage(backButton, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }       
    }          
    
    // Commands
    public final void commandAction(Command c, Displayable d) {
        if (c == null) {
            String strName = nameField.getString();
            if (strName.length() == 0) {
                strName = "***";
            }
            System.out.println("strName "+strName);
            DialogScreen dialogScreen = new DialogScreen(SpyroTheThief.midlet.mainCanvas);
            dialogScreen.show(pendingScore, strName, strName);
            SpyroTheThief.midlet.mainCanvas.refresh();
            SpyroTheThief.display.setCurrent(this);
            nameField = null;
            SpyroTheThief.midlet.callMainCanvas();
        }else if(c == null){
        	SpyroTheThief.display.setCurrent(this);
            nameField = null;
        	SpyroTheThief.midlet.callMainCanvas();
        }else if(c == backCommand){
        	if(SpyroTheThief.midlet.fulladSkipAction == 2){
        		keyPressed(-7);
        	}
        }
    }

     /**
      * Clears the first-level flag once the score exceeds the first
      * positive entry of the score table.
      */
     private void unlockFirstLevel() {
         // Checked from startLevel and on every playing frame; nothing shown here sets the flag
         // back to true.
         if (firstLevelUnlocked && Assets.scoreTable.thresholds[0] > 0 && score > Assets.scoreTable.thresholds[0]) {
             firstLevelUnlocked = false;
         }
     }
     
    /**
     * Each enemy touching the thief (pixel test) is removed and costs a life; the thief is
     * switched to its fall animation (frame 12, state 16), which keyReleased leaves running, and
     * paint restarts the level once the thief passes the bottom edge. Only the level track's
     * scrolling is stopped here.
     */
    private void checkEnemyCollisions() {
    	// Loop through all enemies
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i] != null && thief != null && enemies[i].sprite.collidesWith(thief.sprite, true)) {
                enemies[i] = null; // Destroy the enemy
                lives--; // Decrease life count
                thief.falling = true; // Make the thief fall
                thief.frame = 12;
                thief.animState = 16; // Set the thief's animation state to fall
                thief.animating = true; // Start thief animation
                track.setScrolling(false); // Stop track scrolling
            }
        }
    }
    
    // Handle key presses
    protected final void keyPressed(int keyCode) {
    	// Up and down move the ad selection to the top and bottom banner; any key but -5 and those
    	// two clears it.
    	if(keyCode == -1){
    		adManager.selectBanner(true, false);
    	}else if(keyCode == -2){
    		adManager.selectBanner(false, true);
    	}else if(keyCode != -5){
    		adManager.selectBanner(false, false);
    	}
        if (currentState == stateIntro) {
            if (showIntro) {
                showIntro = false;
            } else {
                // Level selection
                levelSelector.onKey(keyCode);
                // Selector indexes are 0-based, levels 1-based, so index 0 means level 1.
                level = levelSelector.selectedIndex + 1;
            }
        }
        if (currentState == statePlaying) {
        	// Move the thief according to the key
        	if (!thief.falling) {
        		if (keyCode == -1) {
        			if (thiefOnRoad) {
        				// Up needs the road; movingUp is set only in the lower half of the ground
        				// range (y at least groundY / 2), but the animation state and frame are
        				// reset either way.
        				if (thief.y >= thief.groundY / 2) {
        					thief.movingUp = true;
        					thief.animState = 5;
        					thief.animating = true;
        				}
        				thief.animState = 5;
        				thief.frame = 0;
        			}
        		} else if (keyCode == -2) {
        			// Down is allowed on the road while more than three thief sizes above the
        			// ground, or off both road and railing once the background is past -groundY /
        			// 2; clearing roadCenterFlag lets paint start the scroll again on the next
        			// climb into the upper half.
        			if (thiefOnRoad && thief.y < thief.groundY - thief.size * 3) {
        				thief.movingDown = true;
        				thief.animState = 5;
        				thief.frame = 0;
        				roadCenterFlag = 0;
        			}
        			if (!thiefOnRoad && roadOffsetY < -thief.groundY / 2 && !thiefOnRailing
        					&& thief.y < thief.groundY - thief.size * 3) {
        				thief.movingDown = true;
        				thief.animState = 5;
        				thief.frame = 0;
        				roadCenterFlag = 0;
        			}
        		} else if (keyCode == -3) {
        			// Left and right work only on the railing and within 0 to maxX minus the
        			// sprite width.
        			if (thiefOnRailing && thief.x > 0) {
        				thief.movingLeft = true;
        				thief.movingUp = false;
        				thief.animState = 12;
        				thief.frame = 5;
        				thief.animating = true;
        			}
        		} else if (keyCode == -4 && thiefOnRailing && thief.x < thief.maxX - thief.sprite.getWidth()) {
        			thief.movingRight = true;
        			thief.movingUp = false;
        			thief.animState = 12;
        			thief.frame = 5;
        			thief.animating = true;
        		}
        	}
        	// Scroll the tracks only if thief is on track and at or above center
            if (thiefOnRoad && !thief.falling && thief.y <= screenHeight / 2) {
                if (keyCode == -1) {
                	for (int i = 0; i < enemyCount; i++) {
                        if (enemies[i] != null) {                           
                            enemies[i].speed = tileSize / 3;                            
                        }
                    }
                    track.setScrolling(true);
                    roadTrack.setScrolling(true);
                    railingTrack.setScrolling(true);
                    if (track.getScrollY() >= screenHeight) { // Stop scrolling when reached the end
                        track.setScrolling(false);
                        roadTrack.setScrolling(false);
                        railingTrack.setScrolling(false);
                    }
                } else if (keyCode == -3 || keyCode == -4) {// Stop scrolling if moving left or right
                    track.setScrolling(false);
                    roadTrack.setScrolling(false);
                    railingTrack.setScrolling(false);
                }
            }
        }
        if (keyCode == -7) { // Back key
        	adManager.selectBanner(false, false);
            // Back during play drops score and progress to level 1 and goes through the loading
            // state, after which onTaskFinished returns to the main canvas (pendingAction 1).
            if (currentState == statePlaying) {
            	score = 0;
            	currentLevelIndex = 0;
            	level = 1;
            	resetLevel();
            	currentState = stateLoading;
                pendingAction = 1;
		    } else if (currentState == stateGameOver || currentState == stateGameComplete) {
		    	score = 0;
		    	pendingScore = score;
		    	resetLevel();
		    	currentState = stateIntro;
		    }else if (currentState == stateIntro) {
            	SpyroTheThief.midlet.callMainCanvas();	            
            } 
        }else if (keyCode == -6) {
        	if (currentState == statePlaying) {
        		// Pausing stops the music and cancels the timer; resuming only restarts the timer,
        		// so music stays stopped until startLevel runs again.
        		if (paused) {
                    paused = false;
                    startTimer();
                } else {
                    SoundPlayer.stopPlayer(soundPlayer.player);
                    paused = true;
                    System.out.println("call logo");
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
        	}else if (currentState == stateMenu){
        		currentState = stateLoading;
        		pendingAction = 4;
        	}
    	}
        // Checked after the block above, which has no game-over case, so -6 on game over retries
        // the same level with full lives.
        if(currentState == stateGameOver && keyCode == -6){
        	currentState = statePlaying;
        	resetLevel();
        }
    	// Every key also reaches the ad manager, and the screen is repainted at once rather than
    	// waiting for the timer.
    	adManager.handleKey(keyCode);
        repaint();
    }

    // Handle key releases
    protected final void keyReleased(int keyCode) {
        // Any key release stops all four moves; the animation keeps running only during the fall
        // (state 16).
        if (currentState == statePlaying) {
            thief.movingUp = false;
            thief.movingDown = false;
            thief.movingLeft = false;
            thief.movingRight = false;            
            if (thief.animState != 16) {
                thief.animating = false;
            }
            // Before a full screen of scroll, releasing restores the level's enemy speed and stops
            // scrolling; from there on paint controls the scroll.
            if(track.getScrollY() < screenHeight) {
            	// Reset enemy speeds to default
                for (int i = 0; i < enemyCount; i++) {
                    if (enemies[i] != null) {                           
                        enemies[i].speed = enemySpeed;                            
                    }
                }
            	track.setScrolling(false); 
                roadTrack.setScrolling(false); 
                railingTrack.setScrolling(false); 
            }
        } 
    }
    
    protected final void pointerPressed(int x, int y) {
    	if(currentState == stateIntro){
    		if(!SpyroTheThief.isNokiaAsha501()){
    			// On the intro screen a tap on the bottom-right back area acts as key -7 and stops
    			// further handling.
    			if (y > screenHeight - backButton.getHeight() && y < screenHeight
                        && x > screenWidth - backButton.getWidth()
                        && x < screenWidth) {
                    keyPressed(-7);
                    return;
                }
    		}    	
    		if (showIntro) {
                showIntro = false;
            } else {
                // Level selection
                levelSelector.onTouch(x, y);
                level = levelSelector.selectedIndex + 1;
            }
    	} 
    	// On result and menu screens a bottom-left tap acts as -6; on devices without the BACK
    	// command a bottom-right tap acts as -7. Each returns early, so the ad manager does not
    	// also get the tap.
    	if(SpyroTheThief.isNokiaAsha501()) {
    		if ((currentState == stateGameOver || currentState == stateGameComplete || currentState == stateMenu) && y > screenHeight - backButton.getHeight()
                    && y < screenHeight && x > 0
                    && x < backButton.getWidth()) {
                keyPressed(-6);
                return;
            } 
    	}else {
    		if ((currentState == stateGameOver || currentState == stateGameComplete || currentState == stateMenu) && y > screenHeight - backButton.getHeight()
                    && y < screenHeight
                    && x > screenWidth - backButton.getWidth()
                    && x < screenWidth) {
                keyPressed(-7);
                return;
            } if ((currentState == stateGameOver || currentState == stateGameComplete || currentState == stateMenu) && y > screenHeight - backButton.getHeight()
                    && y < screenHeight
                    && x > 0
                    && x < backButton.getWidth()) {
                keyPressed(-6);
                return;
            } 
    	}       
             
        if (currentState == statePlaying) {
        	// Taps in the top or bottom ad bar select that banner, except in the column on the
        	// right as wide as the back button.
        	if ((y > 0 && y < adManager.getTopHeight())) {
        		if(x > 0 && x < screenWidth - backButton.getWidth()){
        			adManager.selectBanner(true, false);
        		}        		
        	}else if(y > screenHeight - adManager.getBottomHeight() && y < screenHeight) {
        		if(x > 0 && x < screenWidth - backButton.getWidth()){
        			adManager.selectBanner(false, true);
        		}
        	}else{
        		adManager.selectBanner(false, false);
        	}
           // Hit boxes match the drawn arrows: up spans the centre column from two button heights
           // above the bottom to one, down the last button height; left and right span one button
           // width on either side of it from 85% of the height down. Bounds are strict, so edge
           // pixels miss.
           if (x > getWidth() / 2 - upButtonImage.getWidth() / 2 && x < getWidth() / 2 + upButtonImage.getWidth() / 2 && y > getHeight() - upButtonImage.getHeight() * 2 && y < getHeight() - upButtonImage.getHeight()) {
        	   keyPressed(-1);
           }else if (x > getWidth() / 2 - upButtonImage.getWidth() / 2 && x < getWidth() / 2 + upButtonImage.getWidth() / 2 && y > getHeight() - upButtonImage.getHeight() && y < getHeight()) {
		   		// Up and down taps do not return, so they also go on to the back and pause checks
		   		// and to the ad manager; left and right taps return here.
		   		keyPressed(-2);
           }else if (x > getWidth() / 2 - upButtonImage.getWidth() * 2 && x < getWidth() / 2 - upButtonImage.getWidth() && y > getHeight() * 85 / 100 && y < getHeight()) {
	   			keyPressed(-3);
	   			return;
           }else if (x > getWidth() / 2 + upButtonImage.getWidth() && x < getWidth() / 2 + upButtonImage.getWidth() * 2 && y > getHeight() * 85 / 100 && y < getHeight()) {
        	   keyPressed(-4);
        	   return;
           }
           // Touch versions of back (bottom-right) and pause (bottom-left, pause image width)
           // during play, used where the BACK command is not installed.
           if(!SpyroTheThief.isNokiaAsha501()){
           	// Back and pause/resume for touch screens
	           	if (y > screenHeight - backButton.getHeight() && y < screenHeight
	                       && x > screenWidth - backButton.getWidth() && x < screenWidth) {
	               keyPressed(-7);
	               return;
	           }
	           if (y > screenHeight - backButton.getHeight()
	                   && y < screenHeight
	                   && x > 0
	                   && x < pauseImage.getWidth()) {
	               keyPressed(-6);
	               return;
	           }
           }
        }   
        // Taps that reach here also go to the ad manager, followed by an immediate repaint.
        adManager.handlePointer(x, y);	
        repaint();
    }

    protected final void pointerReleased(int x, int y) {
        // keyReleased ignores its key code, so a release over any arrow stops all movement; a
        // release outside the arrows leaves movement going.
        if (currentState == statePlaying) {
        	 if (x > getWidth() / 2 - upButtonImage.getWidth() / 2 && x < getWidth() / 2 + upButtonImage.getWidth() / 2 && y > getHeight() - upButtonImage.getHeight() * 2 && y < getHeight() - upButtonImage.getHeight()) {
               keyReleased(-1);
               return;
             } else if (x > getWidth() / 2 - upButtonImage.getWidth() / 2 && x < getWidth() / 2 + upButtonImage.getWidth() / 2 && y > getHeight() - upButtonImage.getHeight() && y < getHeight()) {
      		   keyReleased(-2);
      		   return;  
                }else if (x > getWidth() / 2 - upButtonImage.getWidth() * 2 && x < getWidth() / 2 - upButtonImage.getWidth() && y > getHeight() * 85 / 100 && y < getHeight()) {
	   			keyReleased(-3);
	   			return;
		   		} else if (x > getWidth() / 2 + upButtonImage.getWidth() && x < getWidth() / 2 + upButtonImage.getWidth() * 2 && y > getHeight() * 85 / 100 && y < getHeight()) {
		   			keyReleased(-4); 
		   			return;
		   		} 
        	
        }               
    }

    // Start the 50 ms game timer
    private void startTimer() {        
    	// Creates a timer only when none exists, so repeated calls are harmless; pausing cancels
    	// and clears it, so the next call starts a fresh one with the 50 ms period.
    	if (timer == null) {            
            timer = new Timer();
            timer.schedule(new GameTimerTask(this), 0L, 50L);
        }
    }

    // Update method triggered by timer
    public final void updateStateTimers() {
        // Counts calls: level-up moves to the between-levels menu after 10, life-lost returns to
        // play after 20.
        if (currentState == stateLevelUp) {
            transitionCounter++;
            if (transitionCounter == 10) {
                transitionCounter = 0;
                currentState = stateMenu;
            }
        }
        if (currentState == stateLifeLost) {
            transitionCounter++;
            if (transitionCounter == 20) {
                transitionCounter = 0;
                currentState = statePlaying;
            }
        }
    }

    /**
     * Resets the current level to its initial state.
     * This method stops any playing sound, resets the number of lives,
     * and restarts the current level.
     */
    private void resetLevel() {
        // Stop the playing sound
        SoundPlayer.stopPlayer(soundPlayer.player);

        // Reset the player lives to 3
        lives = 3;
        countdown = defaultCountdown;

        // Restart the current level
        startLevel(level, levelGrid, roadGrid, railingGrid);
    }
    
 // High score storage
    private int highScore;
    /**
     * Returns the raw stored string; callers parse it with Integer.parseInt.
     */
    private String loadHighScore() {   	
		return Prefs.get("highScore");

	}
    /**
     * Writes only when nothing is stored or the new score is higher: with "120" stored, 90 leaves
     * it and 150 replaces it.
     */
    private void saveHighScore(int highScore) {
    	String highScoreText = loadHighScore();
    	if (highScoreText.length() > 0) {
			int existingHighScore = Integer.parseInt(highScoreText);
			if (existingHighScore < highScore) {
				Prefs.put("highScore", "" + highScore);
			}
		} else {
				Prefs.put("highScore", "" + highScore);				
		}
	}

    /**
     * Called by the ad manager when a full ad ends and by paint when no full ad was drawn. When
     * fulladSkipAction is 1 the task goes to the score table and pendingAction is left untouched
     * for a later call.
     */
    public final void onTaskFinished(int task) {
    	if(SpyroTheThief.midlet.fulladSkipAction == 1){
    		Assets.scoreTable.save(task);
            return;
    	}
        if (pendingAction == 1) {	           
            currentState = stateIntro;
            SpyroTheThief.midlet.callMainCanvas();
        } else if (pendingAction == 2) {	            	       	 
        } else if (pendingAction == 3) {            	
            // Stores the score if it beats the high score, then re-reads it so the game-over
            // screen shows the stored value.
            if(score > highScore){
                saveHighScore(score);
            }                
            highScore = Integer.parseInt(loadHighScore());
            currentState = stateGameOver;
        }else if (pendingAction == 4) {
            // Example: saved progress 3 while finishing level 3 moves both to 4 and saves 4;
            // finishing level 2 with progress 5 moves to level 3 without saving; going past
            // maxLevel shows the game-complete screen instead of loading.
            currentState = statePlaying;                
            currentLevelIndex = ImageScaler.loadProgress();
            if (currentLevelIndex < maxLevel && level == currentLevelIndex) {
            	currentLevelIndex++;
            	level++;
            	ImageScaler.saveProgress(level);
            }else{
            	level++;
            	if(level > maxLevel){
            		currentState = stateGameComplete;
            		pendingAction = -1;
            		repaint();
            		return;
            	}
            }
            // Grids are loaded by the new level's 1-based number minus one, before resetLevel
            // hands them to the tracks.
            levelGrid = levelLoader.load(levelPaths[level - 1], levelColumns, levelRows);
        	roadGrid = levelLoader.load(roadPaths[level - 1], levelColumns, levelRows);
        	railingGrid = levelLoader.load(railingPaths[level - 1], levelColumns, levelRows);
        	// The time bonus is taken before resetLevel restores the countdown: 12 seconds left
        	// adds 120 points.
        	score = score + (countdown * 10);
        	resetLevel();
        }
        // Cleared so a later call without a new pending action does nothing but repaint.
        pendingAction = -1;
        repaint();       
    }
    /** Requests a repaint. */
    public final void requestRepaint() {
        repaint();
    }
}
