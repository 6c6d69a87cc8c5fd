import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

//--------------------------------------------------------------------------
//class for providing the mainmenu with highscore now as full  canvas
class MenuCanvas extends FullCanvas implements CommandListener {
   
    //holds the reference to the guardian object
    final private Guardian guardian;

    //holds the reference to the text table
    final private TextTable texts;

    //holds the reference to the instance for the notification of sounds
    final private NoOpHandler sounds;

    //can the member continue a gameplay or not ?
    private boolean canContinue = false;
   
    //defines which is the last menu item
    int lastMenuIndex = 7;

    //index of current menu item
    public int screen = 0;

    //index of edit box item of the highscores
    int cursor = 0;

    //holds the values of the chosen letters 
    String initial1 = "";
    String initial2 = "";
    String initial3 = "";
    /**
     * Number of the next initial slot to fill, 1 to 3; 4 means all three initials are set.
     */
    int editStep = 1;
   
    

    // the new score, to be entered in the highscores
    public int newScore;
    
    //is the game currently pauses?
    public boolean paused = false;
    
    //if true sound will be played
    boolean soundOn = true;
    
    //if true plane will have autofire
    boolean autofireOn = true;
    
    //shown a  loading text
    boolean repainting = false;
    
    //is the screen active or not ?
    boolean active = true;

    //holds the splash image
    public Image splash;
    
    //holds the arrows of the select item
    private Image arrows;

    //-------------defines some colours--------------
    int fillColor = 0x000000;
    int borderColor = 0x70B8FF;
    int highlightColor = 0xFF0C06;
    
    //the boxes x position	
    private int boxX = 14;
	
    //the boxes y position	
    private int boxY = 21;
	
    //the boxes width
    private int boxWidth = 148;
    
    //the boxes height	
    private int boxHeight = 166;
	
    //holds the InputStream for my midifile to play in menu
    Player player;
    InputStream midiStream;

    //constructor
    MenuCanvas(Guardian guardian,TextTable texts,NoOpHandler sounds){   
	//save the guardian objekt reference
	this.guardian = guardian;
	//save the texttable objekt reference
	this.texts = texts;
	//save the sounds objekt reference
	this.sounds = sounds;
        //load the arrows
        try {
	    //load image of arrows for the select item
            arrows = Image.createImage("/arrows.png");
	    //load the splash image
            splash = Image.createImage("/splash.png");
        } catch(java.io.IOException e) {
            splash = null;
            arrows = null;
        }
        //read settings
	soundOn = GameState.getSoundEnabled(); 
	autofireOn = GameState.getAutofire();
	//set the start menu offset
	screen = 1;

	//prepare the mainmenu tune
	try {
	    // MMAPI treats a loop count of -1 as looping indefinitely.
	    int loops = -1;
	    String mimeType = "audio/midi";	
            //Create the InputStream using the respective getResourceAsStream method
	    midiStream = this.getClass().getResourceAsStream("/beginmid.mid");
           if(midiStream == null){
               System.out.println("InputStream NULL");
           }
          // Create the MidiPlayer using the Manager.createPlayer method
	    player = Manager.createPlayer(midiStream,mimeType);
          if(player == null){
              System.out.println("MidiPlayer NULL");
          }
          //realize the midi player
	    player.realize();
          //prefetch the midi player
	    player.prefetch();
          //loop forever
	    player.setLoopCount(loops);
          //stop 
	    player.stop();
		
          
	}catch(java.io.IOException ioe) {
	    System.out.println("IOException: "+ioe.getMessage());
	}catch(javax.microedition.media.MediaException me){
	    System.out.println("MediaException in sound ==>" + me);
	}
			
    }//end constructor
		
    //------------------------------------------------------------------------------------
    //called when a game can be continued
    void enableContinue(){
	if(!canContinue)
	    canContinue = true;
    }
	
    //-----------------------------------------
    //draws the box in which the highscores are shown
    public void drawBox(Graphics g){
	g.setColor(fillColor);
        g.fillRect(boxX,boxY,boxWidth,boxHeight);
        g.setColor(borderColor);
        g.drawRect(boxX+2,boxY+2,boxWidth-4,boxHeight-4);
    }
	
	
    //-------------------------------------------------------------------------------------
    public void paint(Graphics g) {
	//start playing the mainmenu tune

	if(repainting==false){
	    try {
	 
		// Every non-loading paint restarts the tune if it has stopped and sound is on, so stops
		// elsewhere only pause it until the next repaint.
		if((player != null)&&(player.getState() != Player.STARTED)&&(soundOn == true)){
		    player.start();
		}
    
	    }catch(javax.microedition.media.MediaException me){
		System.out.println("MediaException in sound ==>" + me);
	    }
	}
			
        //paint splash image first
        int iW = splash.getWidth();
        int iH = splash.getHeight();

        int cW = getWidth();
        int cH = getHeight();

        //setfont
        Font font;
        font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
        //now set the font
        g.setFont(font);

        g.drawImage(splash,0,0,Graphics.TOP|Graphics.LEFT);

        //paint a loading screen
        if(repainting){
	    String s = texts.getText(texts.TEXT_LOADING);
	    int swidth  = font.stringWidth(s);
	    int sheight = font.getHeight();
	    
                //now draw the loading background
	    g.setColor(fillColor);
	    // The box pads the text by 6 px each side and 4 px above and below; text 60 px wide on a
	    // 176-wide screen gives a fill from x=52, 72 px wide.
	    g.fillRect(getWidth()/2 - swidth/2-6,145,swidth+12,sheight+8);
	    g.setColor(borderColor);
	    g.drawRect(getWidth()/2 - swidth/2-5,146,swidth+9,sheight+5);

	    int buttonAnchor = Graphics.TOP|Graphics.HCENTER;
	    g.drawString(s,getWidth()/2,149,buttonAnchor);
        }else{
	    // Items 0 to lastMenuIndex form the one-line carousel; 10–13 are full-box screens
	    // (instructions, highscores, about, name entry).
	    if(screen > lastMenuIndex) {
		int menuAnchor = Graphics.TOP|Graphics.HCENTER;
		Font fontBoldSmall = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
		Font fontPlainSmall = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

		if(screen == 10) {
		    //here we can show  a small instruction
		    drawBox(g);
		    g.setColor(borderColor);
		    g.setFont(font);
		    g.drawString("Instructions",getWidth()/2,30,menuAnchor);
		    g.setFont(fontPlainSmall);
		    int textAnchor = Graphics.TOP|Graphics.HCENTER;
		    g.drawString("Your job is to guard the",getWidth()/2,50,textAnchor);
		    g.drawString("world from enemy invaders.",getWidth()/2,62,textAnchor);
		    g.drawString("",getWidth()/2,74,textAnchor);
		    g.drawString("You can choose from three",getWidth()/2,90,textAnchor);
		    g.drawString("planes to get the job done.",getWidth()/2,102,textAnchor);
		    g.drawString("Use the Up,Down,Right,Left",getWidth()/2,114,textAnchor);
		    g.drawString("and Select key to control",getWidth()/2,126,textAnchor);
		    g.drawString("and fire your plane.",getWidth()/2,138,textAnchor);
		    g.setFont(fontBoldSmall);
		    g.drawString("Good Luck.",getWidth()/2,168,textAnchor);
	      
		}
		if(screen == 11) {
		    //here we can show the highscores
		    drawBox(g);
		    g.setColor(borderColor);
		    g.setFont(font);
		    drawHighScores(g);
		} 

		if(screen == 12) {
		    //here we can show  the about
		    drawBox(g);
		    g.setColor(borderColor);
		    g.setFont(font);
		    g.drawString("Developed by:",getWidth()/2,30,menuAnchor);
		    g.drawString("Sam Carter",getWidth()/2,45,menuAnchor);
		    g.drawString("developer@mail.example",getWidth()/2,60,menuAnchor);
		    g.drawString("Graphic design by:",getWidth()/2,90,menuAnchor);
		    g.drawString("info@design.example",getWidth()/2,105,menuAnchor);
		    g.drawString("Published by:",getWidth()/2,135,menuAnchor);
		    g.drawString("Example Publisher",getWidth()/2,150,menuAnchor);
		    g.drawString("www.publisher.example",getWidth()/2,165,menuAnchor);
		}

		if(screen == 13) {
		    drawBox(g);
		    
                    //column and row of the cursor
		    int selCursor = cursor%9;
		    int selLine = cursor/9;
		    
                    //show cursor
		    g.setColor(highlightColor);
                    //three different cases : clear,save,or typing on letter
		    if (cursor == 28){//clear selection
		      // The Clear and Save highlights sit behind the labels drawn at y=155.
		      g.fillRect(22,154,65,13);
		    }else if(cursor == 29){//save text

			g.fillRect(90,154,65,13);
		    }else{//character choosed
			// Letters sit in rows of 9 spaced 11 px across and 20 px down; cursor 20 (U) gives
			// column 2, row 2, so the highlight is at 59,127.
			g.fillRect(37+(selCursor)*11,87 + selLine*20,12,15);
		    }
	    
		    g.setColor(borderColor);
		    //set font
		    g.setFont(font);
                    
                    //text of new score and press letter
		    
		    g.drawString("HighScores :",getWidth()/2,36,menuAnchor);
		    g.drawString("Player     :",33,65,Graphics.TOP|Graphics.LEFT);
		    g.drawString("_ _ _",113,65,Graphics.TOP|Graphics.LEFT);
	      
                    //show each chosen initial
		    g.drawString(initial1,116,64,menuAnchor);
		    g.drawString(initial2,127,64,menuAnchor);
		    g.drawString(initial3,138,64,menuAnchor);

                    //show the alphabet
		    g.drawString("A B C D E F G H",40,90,Graphics.TOP|Graphics.LEFT);
		    g.drawString("I",130,90,Graphics.TOP|Graphics.LEFT);
		    g.drawString("J K L M N O P Q R",40,110,Graphics.TOP|Graphics.LEFT);
		    g.drawString("S T U V",40,130,Graphics.TOP|Graphics.LEFT);
		    g.drawString("W",83,130,Graphics.TOP|Graphics.LEFT);
		    g.drawString("X Y Z",95,130,Graphics.TOP|Graphics.LEFT);
	      
                    //show clear and save 
		    g.drawString("Clear",40, 155,Graphics.TOP|Graphics.LEFT);
		    g.drawString("Save",110, 155,Graphics.TOP|Graphics.LEFT);

		}//end if screen
		
		//setting back to the normal font
		g.setFont(font);

		
	    }else{	
		//paint the menu items

		int menuAnchor = Graphics.TOP|Graphics.HCENTER;
		
		int width = 0;
		String text  = "";
	
		g.setColor(255,255,0);

		if((canContinue) && (screen == 0))
		    {
			text = "Continue";
			g.drawString(text,88,193,menuAnchor);	
			width = font.stringWidth(text);
		    }
		if(screen == 1)
		    {
			text = "New Game";
			g.drawString(text,88,193,menuAnchor);
			width = font.stringWidth(text);
		    }
		if(screen == 2)
		    {
			if (soundOn){
			    text = "Sound(on)";
			    g.drawString("Sound(on)",88,193,menuAnchor);
			    width = font.stringWidth(text);
			}else{
			    text = "Sound(off)";
			    g.drawString("Sound(off)",88,193,menuAnchor);
			    width = font.stringWidth(text);
			}
		    }
		if(screen == 3)
		    {
			if(autofireOn){
			    text = "Autofire(on)";
			    g.drawString("Autofire(on)",88,193,menuAnchor);
			    width = font.stringWidth(text);
			}else{
			    text = "Autofire(off)";
			    g.drawString("Autofire(off)",88,193,menuAnchor);
			    width = font.stringWidth(text);
			}
		    }
		if(screen == 4)
		    {
			text = "Instructions";
			g.drawString(text,88,193,menuAnchor);
			width = font.stringWidth(text);
		    }
		if(screen == 5)
		    {
			text = "High Scores";
			g.drawString(text,88,193,menuAnchor);
			width = font.stringWidth(text);
		    }
		if(screen == 6)
		    {
			text = "About";
			g.drawString(text,88,193,menuAnchor);
			width = font.stringWidth(text);
		    }
		if(screen == 7)
		    {
			text = "Exit";
			g.drawString(text,88,193,menuAnchor);
			width = font.stringWidth(text);
		    }

		// Draw Arrows
		int leftArrowX  	= 88 - width/2  - 10 - arrows.getWidth()/2;
		int rightArrowX 	= 88 + width/2  + 10;

		g.setClip(leftArrowX,192,arrows.getWidth()/2,arrows.getHeight());
		// 88 is half of the 176-pixel width used for the clip reset below.
		g.drawImage(arrows,leftArrowX - 0,192,Graphics.LEFT|Graphics.TOP);
		g.setClip(rightArrowX,192,arrows.getWidth()/2,arrows.getHeight());
		g.drawImage(arrows,rightArrowX -8,192,Graphics.LEFT|Graphics.TOP);

		// Restore the full clip so later drawing is not confined to the right arrow.
		g.setClip(0,0,176,208);
	    }//end if screen            
	    
	}
				
    }//end paint

    //-------------------------------------------------
    void drawHighScores(Graphics g){
		
	g.drawString("HighScores :",getWidth()/2,boxY + 10,Graphics.TOP|Graphics.HCENTER);
	String score = "";
	String name  = "TEST";
	int s        = 0;

	// Highscore positions are 1-based, from 1 to getCount().
	for (int i = 1; i < Settings.getCount()+1; i++){
	    String extra = "";
	    try{
		name  = Settings.getName(i);
		s     = Settings.getScore(i);
	    }catch (Exception e){
	    }
	    // Pads to five digits: 42 becomes "000" plus "42", giving "00042"; 0 or below shows
	    // "00000" without the number, above 9999 it shows no padding.
	    if(s > 9999){
		score = extra+"";
	    }else if(s > 999) {
		score = extra+"0";
	    }else if(s > 99) {
		score = extra+"00";
	    }else if(s > 9) {
		score = extra+"000";
	    }else if(s > 0) {
		score = extra+"0000";
	    }else{
		score = extra+"00000";
	    }
	    if ( s > 0){
		score += s;
	    }
	    // Rows start 12 px apart; row 1 lies at boxY+37, which is 58.
	    g.drawString(""+i+".",37,boxY + 5 + 20 + i*12,Graphics.RIGHT|Graphics.TOP);
	    g.drawString(name,62,boxY + 5 + 20 + i*12,Graphics.TOP|Graphics.LEFT);
	    g.drawString(score,151,boxY + 5 + 20 + i*12,Graphics.RIGHT|Graphics.TOP);	
	}	
    }
	
    //-------------------------------------------------
    //shows new screen and loading title
    void repaintNow(){
	repainting = true;
	repaint(0,0,getWidth(),getHeight());
	// The paint must run now, while repainting is still true; a deferred paint would see false and
	// draw the menu instead of the loading text.
	serviceRepaints();
	repainting = false;
    }
	
		
    //-------------------------------------
    //disable continue at a new game
    void disableContinue(){
	if(canContinue)
	    canContinue = false;
    }
	
    //to return back
    void returnToMain(){
	// Without a game to continue the screen is left unchanged.
	if (canContinue){
	    screen = 0;
	}
    }

    //------------------------------------------
    //-------------------------------------------------------------------------------------
    //                     Keyboard Event Handling
    //-------------------------------------------------------------------------------------

    public void keyPressed(int keyCode) {
        int game_code = getGameAction(keyCode);
				
        switch (game_code) {
	case RIGHT:
	    if(screen == 13){
		if(cursor < 25)
		    {
			cursor += 1;	  			
		    }else if(cursor == 25){
			cursor = 28;
		    }else if(cursor == 28){
			cursor = 29;
		    }else if(cursor == 29){
			cursor = 0;
		    }
		
	    }else {
		// On screens 10–12 no branch matches, so RIGHT only plays the tick.
		if(screen < lastMenuIndex) {
		    screen += 1;
		}else if(screen == lastMenuIndex){
		    // Wrap past the last item: to Continue only when a game can be continued, otherwise to
		    // New Game.
		    if(canContinue) {
			screen = 0;
		    }else{
			screen = 1;
		    }
		}
				
		if (soundOn == true){
		    sounds.onTick();	
		}
	    }				
	    break;
				
	case UP:
	    if(screen == 13){
		// Only the second and third letter rows move up; from Clear (28) or Save (29) UP lands on
		// 19 (T) or 20 (U).
		if (cursor > 8)
		    {
			cursor = cursor - 9;	  			
		    }
		
	    }
	    break;
				
	case LEFT:
	    if(screen == 13){
		if( cursor > 0 && cursor < 26){
		    cursor--;
		}else if (cursor == 28){
		    cursor = 25;
		}else if(cursor == 29){
		    cursor = 28;
		}
	    }else{
                //cursor and sounds
		if(screen == 0) {
		    screen = lastMenuIndex;
		}else if(screen == 1) {
		    // Continue (0) is reachable only while canContinue is true; otherwise LEFT from New
		    // Game wraps to Exit.
		    if(canContinue) {
			screen--;		
		    }else{
			screen = lastMenuIndex;
		    }
		}else if((screen > 1)&&(screen <= lastMenuIndex)) {
		    screen--;
		}
		
		sounds.onTick();
	    }
	    break;
					
				
	case DOWN:
	    if(screen == 13){
		// From R, the last letter row, Clear or Save, DOWN always lands on Save.
		if(cursor < 17){
		    cursor = cursor + 9;
				    
		}else{
		    cursor = 29;
		}	
		
	    }
	    break;

	case FIRE:
	    onSelect();
	    break;

	default:
	    // Key code -6 also selects when it maps to no game action.
	    if (keyCode == -6){ 
		onSelect();
	    }
        }
		//repaint the screen
		repaint(0,0,getWidth(),getHeight());
		serviceRepaints();
	
    }//end keypressed
		
		
    //-----------------------------------
    //select item
    public void onSelect() {
		
	if(screen == 0) {
	    //stop midi player
	    try{
		player.stop();	
	    } catch (Exception e) {
		System.out.println("Error closing mainmenu midiplayer");
	    }	

	    //start or continue a gameplay    
	    guardian.resumeGame();		
	}else if(screen == 1) {
	    //stop midi player
	    try{
		player.stop();	
	    } catch (Exception e) {
		System.out.println("Error closing mainmenu midiplayer");
	    }	
			
	    //start a new gameplay
	    repaintNow();
	    guardian.startGame();
	}else if(screen == 2) {
	    // Toggle from the stored setting so the menu and GameState cannot drift apart.
	    soundOn = GameState.getSoundEnabled();
	    soundOn = !soundOn;
				
	    GameState.setSoundEnabled(soundOn);
				
	    if(!soundOn){
		//stop midi player
		try{
		    player.stop();		
		}catch (Exception e) {
		    System.out.println("Error closing mainmenu midiplayer");
		}
		
	    }else{
		//stop midi player
		try{
		    // Both branches stop the player; when sound is turned on, the repaint that follows
		    // this key restarts it in paint.
		    player.stop();
		}catch (Exception e){
		    System.out.println("Error closing mainmenu midiplayer");
		}
	    }
	}else if(screen == 3) {
	    autofireOn = GameState.getAutofire();
	    autofireOn = !autofireOn;			
	    GameState.setAutofire(autofireOn);
	}else if(screen == 4) {
	    screen = 10;		
	}else if(screen == 5) {
	    screen = 11;
	} else if(screen == 6) {
	    screen = 12;
	}else if(screen == 7) {
	    guardian.quit();
	}else if(screen==10){
	    screen = 4;
	}else if(screen==11){
	    screen = 5;
	}else if(screen==12){
	    screen =6;
	}else if(screen == 13) {
		  	
	    String let            = currentLetter();
	    //"-" deletes the last chosen initial
	    if(let == "-") {
		// Clear empties only the most recently filled initial and steps editStep back one; at step
		// 1 there is nothing to remove.
		if(editStep == 2){
		    initial1 = "";
		    editStep = 1;
		}else if(editStep == 3){
		    initial2 = "";
		    editStep = 2;
		}else if(editStep == 4){
		    initial3 = "";
		    editStep = 3;
		}
	    } else if(let == "@") {
		String newName = initial1+initial2+initial3;
		//save the highscores
		try{
		    Settings.insertScore(newScore,newName);
		} catch (Exception e){
		    // A failed insert is rethrown as an unchecked exception, so it leaves onSelect and
		    // keyPressed without the reset below.
		    throw new IllegalArgumentException("HighScoreEditor InsertNewHighScore");
		}
		//set default values
		initial1             = "";
		initial2             = "";
		initial3             = "";
		cursor               = 0;
		editStep             = 1;
		screen               = 11;
	    }else{
		if(editStep == 1) {
		    initial1    = let;
		    editStep    += 1;
		}else if(editStep == 2) {
		    initial2    = let;
		    editStep += 1;
		}else if(editStep == 3) {
		    initial3    = let;
		    editStep += 1;
		    // After the third initial the cursor jumps to Save, and further letters are ignored
		    // while editStep is 4.
		    cursor = 29;
		}
	    }			
	}
    }//end select
		
    //----------------------------------------------------------------------
    //---------------------------------------
    private String currentLetter() {
	String        letter = "A";
	if(cursor < 26){

	    if(cursor == 0) {
		letter    = "A";
	    }
	    if(cursor == 1) {
		letter = "B";
	    }
	    if(cursor == 2) {
		letter = "C";
	    }
	    if(cursor == 3) {
		letter = "D";
	    }
	    
	    
	    if(cursor == 4) {
		letter = "E";
	    }
	    if(cursor == 5) {
		letter = "F";
	    }
	    if(cursor == 6) {
		letter = "G";
	    }
	    if(cursor == 7) {
		letter = "H";
	    }
	    if(cursor == 8) {
		letter = "I";
	    }
	    
	    if(cursor == 9) {
		letter = "J";
	    }
	    if(cursor == 10) {
		letter = "K";
	    }
	    if(cursor == 11) {
		letter = "L";
	    }
	    if(cursor == 12) {
		letter = "M";
	    }
	    if(cursor == 13) {
		letter = "N";
	    }
	    if(cursor == 14) {
		letter = "O";
	    }
	    if(cursor == 15) {
		letter = "P";
	    }
	    if(cursor == 16) {
		letter = "Q";
	    }
	    if(cursor == 17) {
		letter = "R";
	    }
	    
	    if(cursor == 18) {
		letter = "S";
	    }
	    if(cursor == 19) {
		letter = "T";
	    }
	    if(cursor == 20) {
		letter = "U";
	    }
	    if(cursor == 21) {
		letter = "V";
	    }
	    if(cursor == 22) {
		letter = "W";
	    }
	    if(cursor == 23) {
		letter = "X";
	    }
	    if(cursor == 24) {
		letter = "Y";
	    }
	    
	    if(cursor == 25) {
		letter = "Z";
	    }
	}
	
	if(cursor == 28) {
	    letter = "-";
	}
	
	if(cursor == 29) {
	    letter = "@";
	} 

	return letter;
    }//end currentLetter
		
    //------------------------------------------------
	
    //---------------------------------------------                               		
    public void commandAction(Command c, Displayable s){

    } 

}//end MenuCanvas
