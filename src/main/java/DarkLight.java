/*
 * Runs the game as a MIDP application. On its first call, startApp sets up the canvas and fonts
 * and shows a splash image. A single loop thread started by start() then loads the images and the
 * saved score record, watches for the canvas growing, ticks the game canvas and reacts to the
 * shared static gameState. When that state calls for it, the loop switches to LCDUI forms for
 * entering a high-score name, uploading a score or messaging a friend, and their buttons come back
 * through commandAction. The five-entry score table and two vibration flags persist as one 73-byte
 * record in the "DarkLight" record store, read once in run() and written by saveRecords().
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class DarkLight extends MIDlet  implements Runnable, CommandListener
{
	public static int screenWidth=200, screenHeight=200;
	public static int gameState=0;
	public static boolean soundOn=false;
	/**
	 * Only the first path is loaded, as the image drawn during startup.
	 */
	public static String[] splashPaths = {"/res/gamesnax2wrsml.png", "/res/splashscreen.png"};
	public static int splashTicks=30;
	public static int splashCount=0;

	public static Image titleImage, splashImage, gameOverImage, buttonImage, optBarBackImage, optLeftImage =null;
	public static Image optRightImage;
	public static Image[] ballImages=new Image[2];
	public static Image[] buttonImages=new Image[6];
	public static Image[] tubeImages=new Image[4];
	public static Image tubeBot2LitImage, instructImage;
	public static Image[] softKeyImages=new Image[3];
	public static Image yesImage, noImage;
	public static Image hashImage, asterImage;
	public static TextRenderer textRenderer;

	private Image fontImage;

	private GameCanvas gameCanvas;

	public static Random random = null;
	/**
	 * These are the defaults until a saved record is read. highScores and highScoreNames stay
	 * parallel, with index 0 the best, and each name is kept 10 characters long to match the 10
	 * bytes per name that the record holds.
	 */
	public static int[] highScores = {1000, 800, 600, 400, 200};
	public static String[] highScoreNames = {"Ace       ", "Challenger", "Challenger", "Challenger", "Challenger"};
	private RecordStore recordStore;
	public static int lastScore=0;  // the players last score, if game over!


	public static boolean quitRequested = false;
	private static Display display;
	private Thread loopThread;
	private boolean started;
	private boolean resourcesLoaded;

	/**
	 * The score being placed and its table slot (0 to 4, or 10 when it does not qualify), shared
	 * between checkHighScore, the two score forms and commandAction.
	 */
	private int currentScore;
	private int scorePosition;

	public static boolean vibrateOnSave=false;
	public static boolean vibrateEnabled=true;


	// the tell-a-friend form
	private Form tellFriendForm;
	private StringItem textFriendItem;

	private TextField friendNumberField;
	private TextField yourMessageField;
	private StringItem ourMessageItem;
	
	// tell-a-friend commands
	private Command exitCommand;
	private Command sendCommand;
	
	private static ScoreStore scoreStore = new ScoreStore();

	private Ticker uploadTicker;
	private TextField uploadNameField;
	private Form uploadForm;
	private Command uploadOkCommand;
	private Command uploadExitCommand;

	private ChoiceGroup uploadChoice;
	private Form highScoreForm;
	private StringItem topScoreItem;
	private StringItem positionItem;

	private StringItem scoreItem;
	private TextField nameField;
	private Command highScoreOkCommand;

	/**
	* 
	* Resets all thread stuff
	*
	*/

	public final void resetThreads() {
		// WRAPPER.restartGame calls this before startApp. Clearing started makes the next startApp
		// redo the full first-time setup, and clearing resourcesLoaded makes the loop reload the
		// images and the record.
		loopThread=null;
		started=false;
		resourcesLoaded=false;
		currentScore=0;
		scorePosition=0;
	}


	public void startApp()
	{
		// Guarded by started, so a resume after pauseApp skips rebuilding the canvas, fonts and
		// splash screen and only restarts the loop below.
		if(!started)
		{
			// do this the first time started
			random=new Random(System.currentTimeMillis());
			// create the gamecanvas
			gameCanvas = new GameCanvas();
	
			// update width and height vlues
			screenWidth = gameCanvas.getWidth();
			screenHeight = gameCanvas.getHeight();
	
	
		  try
		  {
		  	// create splash screen
				splashImage = Image.createImage(splashPaths[0]);
	
				// load app fonts
				textRenderer = new TextRenderer();
	
				// Screens over 128 pixels in both dimensions get the 8x8 font; any other size,
				// including exactly 128, gets the 6x8 font.
				if (screenWidth>128 && screenHeight>128)
				{
					fontImage = Image.createImage("/res/font3.png");				
					textRenderer.loadFont(" !\"\'\u00A3$#****+,-./0123456789:;(=)?ABCDEFGHIJKLMNOPQRSTUVWXYZ@", fontImage, 8, 8, true);
					textRenderer.lastIndex = textRenderer.charCount-1;
				}
				else // use low quality font
				{
					fontImage = Image.createImage("/res/font1.png");
					textRenderer.loadFont("_ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!.,()#:-?@/+\'*\u00A3$ ", fontImage, 6, 8, true);
					textRenderer.lastIndex = textRenderer.charCount-1;

				}
				// The menu layout depends on which font was loaded, through its character width.
				gameCanvas.layoutMenu(textRenderer.charWidth);
			}
			catch (IOException e)
			{
				// A missing image or font only prints the error, and startup continues with
				// whatever did load.
				System.out.println(e.toString());
			}
	
			// init submenu settings
			ScoreStore.setGameId(59);
			ScoreStore.setPlayerId("PLAYER_ID");
			ScoreStore.setLevel(9);
	
	
			// While gameState keeps this value, the resize check in run() is skipped.
			gameState=9;
	
			// initialisation done
			started=true;
	
			// init the canvas and draw the splash screen
			gameCanvas.backGraphics.setColor(0xffffff);
			gameCanvas.backGraphics.fillRect(0, 0, screenWidth, screenHeight);
			gameCanvas.backGraphics.drawImage(splashImage, (screenWidth>>1), (screenHeight>>1), Graphics.VCENTER|Graphics.HCENTER);

			gameCanvas.detectSoftKeys();
	
	    Display.getDisplay(this).setCurrent(gameCanvas);
			display = Display.getDisplay(this);
	
			// draw to back graphics
			gameCanvas.buildScene();
		}
	
		// These steps run on every startApp, whether it is the first start or a resume.
		splashTicks=30;
		gameCanvas.setFullScreenMode(true);
		quitRequested=false;
		// start the thread loop
		start();
	}



	public void pauseApp()
	{
		stop();
		// On resume, start() recognises this value and replaces it with the menu, with a continue
		// entry.
		gameState=16;
		notifyPaused();
	}



	public void destroyApp(boolean unconditional)
	{
		// Stopping first ends the loop, so it does not tick while the record is being written.
		stop();

		// write records to record store
		saveRecords();
		System.gc();

		Display.getDisplay(this).setCurrent(null);

		// Exit is handed to WRAPPER, which either calls notifyDestroyed directly or runs a license
		// verification first.
		WRAPPER.checkLicenseAndDestroy(this);
	}



	private synchronized void start()
	{
		// At most one loop thread is created; a repeated start while one is registered reuses it.
		if (loopThread == null)
		{
			loopThread = new Thread(this);
			loopThread.start();
		}
		if (gameState==16)
		{
			gameState=1;
			gameCanvas.menuHasContinue=true;
			gameCanvas.menuSelection=-1;
			gameCanvas.showMenu();
		}
	}



	private synchronized void stop()
	{
		// run() compares its own thread with this field on each pass, so nulling it ends the loop
		// after the current pass without interrupting it.
		loopThread = null;
		gameCanvas.stopMusic();
	}



	public void run()
	{
		// The loop keeps going while this thread is still the one start() registered. A loop that
		// a quick pause and resume replaced ends after its current pass.
		while (Thread.currentThread() == loopThread)
		{
			// init resources
			if (!resourcesLoaded)
			{
				// repaint the canvas
				gameCanvas.repaint();
				// Forces the splash frame onto the screen before the slower image loading below
				// blocks this thread.
				gameCanvas.serviceRepaints();

				// maintenance
				System.gc();

				try
				{

					// If one image fails, the rest of this block is skipped and the later images
					// stay null.
					titleImage = Image.createImage("/res/title.png");
					gameOverImage = Image.createImage("/res/gameover.png");
					buttonImage = Image.createImage("/res/button.png");
					optBarBackImage = Image.createImage("/res/optbarback.png");
					optLeftImage = Image.createImage("/res/optleft.png");
					optRightImage = Image.createImage("/res/optright.png");
			
					ballImages[0] = Image.createImage("/res/darkball.png");
					ballImages[1] = Image.createImage("/res/lightball.png");
			
					buttonImages[0] = Image.createImage("/res/button1.png");
					buttonImages[1] = Image.createImage("/res/button2.png");
					buttonImages[2] = Image.createImage("/res/button3.png");
					buttonImages[3] = Image.createImage("/res/button4.png");
					// Slot 4 reuses the plain button image instead of loading its own file.
					buttonImages[4] = buttonImage;
			    buttonImages[5] = Image.createImage("/res/button6.png");
			
					tubeImages[0] = Image.createImage("/res/tubetop.png");
					tubeImages[1] = Image.createImage("/res/tubebot.png");
					tubeImages[2] = Image.createImage("/res/tubetop2.png");
					tubeImages[3] = Image.createImage("/res/tubebot2.png");
			
					tubeBot2LitImage = Image.createImage("/res/tubebot2lit.png");
			
					instructImage = Image.createImage("/res/instruct.png");
					softKeyImages[0] = Image.createImage("/res/exitsk.png");
					softKeyImages[1] = Image.createImage("/res/backsk.png");
					softKeyImages[2] = Image.createImage("/res/pausesk.png");
			
					yesImage = Image.createImage("/res/yes.png");
					noImage = Image.createImage("/res/no.png");
			
					hashImage = Image.createImage("/res/hash.png");
					asterImage = Image.createImage("/res/aster.png");
				}
				catch (IOException e)
				{
					System.out.println(e.toString());
				}
				// try to read persistent data from rms
				try
				{
					// open stream on record store
					recordStore = RecordStore.openRecordStore("DarkLight", true);

					// Record 1 layout: bytes 0 to 19 hold five big-endian ints, bytes 20 to 69
					// hold five 10-byte names, and bytes 70 and 71 hold the two vibration flags.
					if (recordStore.getNumRecords()!=0)
					{
						// An empty store keeps the defaults. If reading fails partway, the
						// exception is swallowed, so entries already decoded stay and the rest
						// keep their defaults.
						byte[] buf=recordStore.getRecord(1);

						int pos=0;
						int index=0;

						// get high scores from record
						for (int i=0; i<20; i+=4)
						{
							highScores[index] = (((buf[pos]&0xff)<<24)|((buf[pos+1]&0xff)<<16)|((buf[pos+2]&0xff)<<8)|(buf[pos+3]&0xff));
							pos+=4;
							index++;
						}

						// get high score names from record
						index=0;
						int pos2=20;
						// Each name is rebuilt from exactly 10 bytes using the platform default
						// charset.
						for (int i=0; i<50; i+=10)
						{
							highScoreNames[index] = new String(buf, pos2, 10);
							index++;
							pos2+=10;
						}

						if (buf[70]==0)
							vibrateOnSave=false;
						else
							vibrateOnSave=true;

						if (buf[71]==0)
							vibrateEnabled=false;
						else
							vibrateEnabled=true;

						// When a saved record exists, the menu's continue option is turned off.
						gameCanvas.menuHasContinue=false;
					}
					recordStore.closeRecordStore();
				}
				catch (Exception e)
				{
					//no need to handle
				}

				// This must follow the image loading, because it reads titleImage's height.
				updateLayout();

				resourcesLoaded = true;
			}
	
			// detect resize
			if (gameCanvas.getHeight()>screenHeight && gameState!=9)
			{
				// The back buffer is rebuilt only when the canvas has grown taller and the state
				// is not the startup value; if the canvas shrinks, the larger buffer is kept.
				screenWidth = gameCanvas.getWidth();
				screenHeight = gameCanvas.getHeight();
	
				// reset graphics
				gameCanvas.backBuffer = Image.createImage(gameCanvas.getWidth(), gameCanvas.getHeight());
				gameCanvas.backGraphics = gameCanvas.backBuffer.getGraphics();
	
				// rebuild scene
				gameCanvas.buildScene();
			}
	
			if (gameState==13)
			{
				// checkHighScore moves gameState to 15, so it runs once per finished game rather
				// than on every pass.
				checkHighScore(lastScore);		
			}
	
			
			// if the upload is done, display menu
			if (gameState==14 && scoreStore.uploadDone)
			{
				gameState=1;
				gameCanvas.showMenu();
			}
	
	
			// tick game engine
			gameCanvas.tick();
	

			// if asked to tell a friend, show the form
			if (gameState==19)
			{
				// The tell-a-friend form is built once and reused, and the display is set to it on
				// every pass while the state stays 19.
				Display display = Display.getDisplay(this);

				if (tellFriendForm==null)
				{				
					// set up form for text messaging
					Item[] items=new Item[4];
					if (textFriendItem==null)
						textFriendItem = new StringItem("Text a Friend: ", "Send a text message telling a friend about this game. The text has a link for your friend to download the game + your custom message.  Standard network text message rates apply.");
					items[0]=textFriendItem;
					if (friendNumberField==null)
						friendNumberField = new TextField("Friends mobile number: ", null, 120, TextField.PHONENUMBER);
					items[1]=friendNumberField;
					if (yourMessageField==null)
						yourMessageField = new TextField("Your message: ", null, 95, TextField.ANY);
					items[2]=yourMessageField;
					if (ourMessageItem==null)
						ourMessageItem = new StringItem("Our message: ", "Get DarkLight from http://downloads.example/sms/drkl/");
					items[3]=ourMessageItem;
					tellFriendForm = new Form("Tell a Friend", items);
					if (exitCommand==null)
						exitCommand = new Command("Exit", Command.EXIT, 1);
					tellFriendForm.addCommand(exitCommand);
					if (sendCommand==null)
						sendCommand = new Command("Send", Command.OK, 1);
					tellFriendForm.addCommand(sendCommand);
					tellFriendForm.setCommandListener(this);
				}

				display.setCurrent(tellFriendForm);
			}

			if (quitRequested)
			{
				// destroyApp clears loopThread, so this pass is the loop's last.
				destroyApp(true);
			}
		}
	}

	// update menu layout
	private void updateLayout()
	{

		// Outside states 10, 11 and 12, the selection resets: to 0 without a continue entry, or to
		// -1 with one.
		if (gameState!=11 && gameState!=12 && gameState!=10)
		{
			if (!gameCanvas.menuHasContinue)
			  gameCanvas.menuSelection=0;
			else
			  gameCanvas.menuSelection=-1;
		}
		
		gameCanvas.originX=(gameCanvas.getWidth()>>1);
		// The title plus a 15-pixel gap is placed above textY when it fits. For example, textY 100
		// and a 40-pixel title give originY 45; otherwise originY falls back to 2.
		if (gameCanvas.textY>titleImage.getHeight()+15)
		{
		  gameCanvas.originY=gameCanvas.textY-(titleImage.getHeight()+15);
		}
		else
		{
			gameCanvas.originY=2;
		}
		
		for (int i=0; i<gameCanvas.menuOffsets.length; i++)
		{
					// Centres each menu entry; for example, a 176-pixel canvas and an 80-pixel
					// entry give an offset of 48.
					gameCanvas.menuOffsets[i]=(gameCanvas.getWidth()-gameCanvas.menuWidths[i])/2;
		}
	}
	
	/**
	 * Handles the buttons of the upload, high-score and tell-a-friend forms, matched by the
	 * Displayable the command came from.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (d == uploadForm) {
			if (c == uploadOkCommand) {
				// Switch back to game
				Display.getDisplay(this).setCurrent(gameCanvas);

				// Get name
				String name = uploadNameField.getString();
					
				// Upload score
				gameState=14;
				// The menu shows during the upload, and run() moves back to state 1 once
				// scoreStore reports uploadDone.
				gameCanvas.showMenu();
				ScoreStore.submit(name, currentScore, String.valueOf(currentScore));
				scoreStore.upload();				
			}
			else {
				gameState=1;
				Display.getDisplay(this).setCurrent(gameCanvas);
				gameCanvas.showMenu();
			}
		}

		if (d == highScoreForm) {
			// Entries below the new slot shift down one place and the fifth is dropped; for slot
			// 1, entry 3 moves to 4, 2 to 3 and 1 to 2. Slot 4 needs no shift and is simply
			// overwritten.
			if (c == highScoreOkCommand) {
				// Process high score
				if (scorePosition < 4) {
					// Shuffle up high scores
					for (int i = 4; i > scorePosition; i--) {
						highScores[i] = highScores[i - 1];
						highScoreNames[i] = highScoreNames[i - 1];
					}
				}

				// Set new high score
				highScores[scorePosition] = currentScore;

				// Save name to byte array
				String typed = nameField.getString();
				// The typed name is cut to 10 characters and space-padded to fill a record slot;
				// for example, "Bob" becomes "Bob" followed by seven spaces.
				int length = typed.length();
				if (length > 10) length = 10;
				byte[] name = typed.getBytes();
				byte[] padded = "          ".getBytes();
				for (int i = 0; i < length; i++) {
					padded[i] = name[i];
				}
				highScoreNames[scorePosition] = new String(padded);

				// Save high score to record store
				saveRecords();

				// Check upload choice
				if (!uploadChoice.isSelected(0)) {
					// With the upload box unchecked, the display returns straight to the menu;
					// with it checked, the upload form opens next.
					Display.getDisplay(this).setCurrent(gameCanvas);
					gameState=1;
					gameCanvas.showMenu();
				}
				
				// Show upload highscore form
				if (uploadChoice.isSelected(0)) {
					showUploadForm();
				}
			}
		}
		
		if (d==tellFriendForm)
		{
			if (c == sendCommand) 
			{
				
				return;
			}

			// back or exit
			gameState=5;
			quitRequested=true;
			return;
		}		
	}
	
	/**
	 * Finds the first slot whose score is strictly beaten. With the default table, 700 first beats
	 * 600 at index 2 and shows as position 3, while a score equal to 200 does not qualify.
	 */
	private void checkHighScore(int score) {
		currentScore = score;
		// 10 marks that no slot has been found, which makes the loop below keep only the first
		// match.
		scorePosition = 10;
		
		// Check for a high score
		for (int i = 0; i < 5; i++) {

			if (score > highScores[i] && scorePosition == 10) {
				scorePosition = i;
			}
		}

		// Check high score
		if (scorePosition < 10) {
			// Show high score form
			gameState=15;
			// Focus moves to item 2, the name field.
			Display.getDisplay(this).setCurrent(getHighScoreForm());
			Display.getDisplay(this).setCurrentItem(getHighScoreForm().get(2));
		}
		else {
			// Show confirm upload form
			gameState=15;
			// A score that misses the table still goes to the upload form.
			showUploadForm();
		}
	}
	
	
	public static void vibrate(int number)
	{
		// Vibrates for a fixed 500 ms, and only when vibration is enabled. display is assigned in
		// startApp, so this must not run before that.
		if (vibrateEnabled) display.vibrate(500);
	}
	

	/**
	 * A failure is printed and the record store closed. Without a save, the next launch keeps the
	 * built-in default table.
	 */
	private void saveRecords()
	{
		try
		{
			// open stream on record store
			recordStore = RecordStore.openRecordStore("DarkLight", true);

			// allocate buffer to store app data
			byte[] buffer = new byte[600];

			// Only the first 73 bytes of the buffer are stored: 20 for scores, 50 for names and 3
			// flag bytes.
			int pos=0;

			for (int i=0; i<5; i++)
			{
				// high scores
				buffer[pos] = (byte) (highScores[i]>>>24);
				// Splits the score big-endian; for example, 1000 becomes 00 00 03 E8.
				buffer[pos+1] = (byte) ((highScores[i]>>16)&0xff);
				buffer[pos+2] = (byte) ((highScores[i]>>8)&0xff);
				buffer[pos+3] = (byte) ((highScores[i])&0xff);
				pos+=4;
			}

			// Copies exactly 10 bytes per name into its slot, which relies on each name encoding
			// to 10 bytes.
			for (int i=0; i<5; i++)
			{
				// high score names
				System.arraycopy(highScoreNames[i].getBytes(), 0, buffer, pos, 10);
				pos+=10;
			}

			if (!vibrateOnSave) buffer[70]=0; else buffer[70]=1;
			if (!vibrateEnabled) buffer[71]=0; else buffer[71]=1;
			// The first save creates record 1, and later saves overwrite it, keeping the single
			// record that run() reads.
			buffer[72]=0;

			// add the new record
			if (recordStore.getNumRecords()==0)
			  recordStore.addRecord(buffer, 0, 73);
			else // update
				recordStore.setRecord(1, buffer, 0, 73);
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
		finally
		{
			// close stream on record store, also after a failed write
			try
			{
				recordStore.closeRecordStore();
			}
			catch (Exception e)
			{
				//no need to handle
			}
		}
	}

	/**
	 * The form is created once. Its position line is replaced on every call because the cached
	 * positionItem keeps the values from the first call; for example, slot 0 is shown as "Position
	 * 1: ".
	 */
	private Form getHighScoreForm() {
		if (highScoreForm == null) {
			Item[] items = new Item[4];

			if (topScoreItem == null) {
				topScoreItem = new StringItem("Top Score ", "Enter Your Name");
			}

			items[0] = topScoreItem;
			
			if (positionItem == null) {
				positionItem = new StringItem("Position " + String.valueOf(scorePosition + 1) + ": ",
					 														String.valueOf(currentScore));
			}
		
			items[1] = positionItem;

			if (nameField == null) {
				nameField = new TextField("Name:", "", 10, TextField.ANY);
			}

			items[2] = nameField;

			if (uploadChoice == null) {
				// The upload box starts checked.
				uploadChoice = new ChoiceGroup("Upload score to RumbleX?", ChoiceGroup.MULTIPLE, new String[] {"Yes..."}, new Image[] {null});
				uploadChoice.setSelectedFlags(new boolean[] {true});
			}

			items[3] = uploadChoice;

			highScoreForm = new Form("Top Score", items);
		
			if (highScoreOkCommand == null) {
				highScoreOkCommand = new Command("Ok", Command.OK, 1);
			}
			
			highScoreForm.addCommand(highScoreOkCommand);
			highScoreForm.setCommandListener(this);
		}

		try {
			highScoreForm.set(1, new StringItem("Position " + String.valueOf(scorePosition + 1) + ": ",
					 															String.valueOf(currentScore)));
		}
		catch (Exception e) {}

		return highScoreForm;
	}
	
	/**
	 * Uses the same lazy pattern as the high-score form, replacing item 0 on every call so it
	 * shows the current score.
	 */
	private Form getUploadForm() {
		if (uploadForm == null) {
			Item[] items = new Item[2];

			if (scoreItem == null) {
				scoreItem = new StringItem("Score ", String.valueOf(currentScore));
			}

			items[0] = scoreItem;

			if (uploadNameField == null) {
				uploadNameField = new TextField("Enter name or RumbleX.com ID:", "", 120, TextField.ANY);
			}

			items[1] = uploadNameField;

			uploadForm = new Form("Upload to RumbleX", items);

			if (uploadOkCommand == null) {
				uploadOkCommand = new Command("Ok", Command.OK, 1);
			}

			uploadForm.addCommand(uploadOkCommand);

			if (uploadExitCommand == null) {
				uploadExitCommand = new Command("Exit", Command.EXIT, 1);
			}

			uploadForm.addCommand(uploadExitCommand);
			uploadForm.setCommandListener(this);

			if (uploadTicker == null) {
				uploadTicker = new Ticker("Upload your score to RumbleX online high-score table, enter your name or Player ID. Log on to www.rumblex.com for more information...");
			}

			uploadForm.setTicker(uploadTicker);
		}

		try {
			uploadForm.set(0, new StringItem("Score ", String.valueOf(currentScore)));
		}
		catch (Exception e) {}

		return uploadForm;
	}

	/**
	 * Shows the upload form and moves focus to its name field.
	 */
	private void showUploadForm() {
		Display.getDisplay(this).setCurrent(getUploadForm());
		Display.getDisplay(this).setCurrentItem(getUploadForm().get(1));
	}

}
