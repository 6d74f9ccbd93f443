/*
 * Static drawing and staged-setup helpers for a fixed 240x320 screen: the main menu, a two-choice
 * dialog, the in-game HUD and soft-key labels. Everything reads shared state from LineGame,
 * GameCanvas fonts and Language.strings, so fonts, images and strings must be created first.
 * loadImages and createObjects each do one slice of that setup, chosen by the current
 * LineGame.state value, so a caller steps state through their cases to finish loading.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;

public final class Screens 
{
    /**
     * Repaints the whole menu each call: it clears the screen, draws the header and soft keys,
     * then draws one 18-pixel row per item starting at y 80.
     */
    public static final void drawMenu(Graphics g)
    {
        g.setColor( 0 );
        g.fillRect( 0, 0, 240, 320 );
        g.drawImage( LineGame.headerImage, 120, 3, Graphics.TOP|Graphics.HCENTER );
        
        drawSoftKey( g, KEY_LEFT, Language.strings[ 4 ] );
        drawSoftKey( g, KEY_RIGHT, Language.strings[ 60 ] );
        
        g.setColor( 0xffe400 );
        int y=80;
        for( int i=0; i<Menu.itemCount; ++i, y+=18 ) 
        {
            // Clipping to a 15-pixel band at y makes only rows 0 to 14 of the selection image
            // visible as the row background.
            g.setClip( 75, y, 240, 15 );
            g.drawImage( LineGame.selectionImage, 120, y, Graphics.TOP|Graphics.HCENTER );
            g.setClip( 0, 0, 240, 320 );
            
            // Item 1 shows its label plus an on or off word, string 15 when sound is on and 16
            // when off.
            if( i == 1 ) 
            {
                GameCanvas.fontMedium.drawString( g, Language.strings[ 41 + i ] + " " + Language.strings[ 15 + (LineGame.soundOn?0:1) ], 120, y + 4, Graphics.TOP|Graphics.HCENTER );
            } 
            else if( i != ( Menu.itemCount - 1 ) || LineGame.continueAvailable ) 
            {
                GameCanvas.fontMedium.drawString( g, Language.strings[ 41 + i ], 120, y + 4, Graphics.TOP|Graphics.HCENTER );
            } 
            else 
            {
                GameCanvas.fontMedium.drawString( g, Language.strings[ 41 + i + 1 ], 120, y + 4, Graphics.TOP|Graphics.HCENTER );
            }
                
            if( i == LineGame.arrowIndex ) 
            {
                 g.setClip( 75, y, 240, 15 );
                 // Drawing the image 15 pixels higher inside the same clip shows its rows 15 to 29
                 // instead, marking the selected row; the label is then redrawn on top.
                 g.drawImage( LineGame.selectionImage, 120, y - 15, Graphics.TOP|Graphics.HCENTER );

                 if( i == 1 ) 
                 {
                    GameCanvas.fontMedium.drawString( g, Language.strings[ 41 + i ] + " " + Language.strings[ 15 + (LineGame.soundOn?0:1) ], 120, y + 4, Graphics.TOP|Graphics.HCENTER );
                 } 
                 else if( i != ( Menu.itemCount - 1 ) || LineGame.continueAvailable ) 
                 {
                    GameCanvas.fontMedium.drawString( g, Language.strings[ 41 + i ], 120, y + 4, Graphics.TOP|Graphics.HCENTER );
                 } 
                 else 
                 {
                    GameCanvas.fontMedium.drawString( g, Language.strings[ 41 + i + 1 ], 120, y + 4, Graphics.TOP|Graphics.HCENTER );
                 }
            }
            // The frame and side bars follow arrowIndex, not i; for arrowIndex 2 the inner
            // rectangle starts at y 115 and the bars sit at y 123, running from x 0 and x 161,
            // each 78 pixels wide.
            g.drawRect( 79, 80 + ( 18 * LineGame.arrowIndex ) - 1, 83, 16 );
            g.drawRect( 78, 79 + ( 18 * LineGame.arrowIndex ) - 1, 85, 18 );
            g.fillRect( 0, 80 + ( 18 * LineGame.arrowIndex ) + 7, 78, 2 );
            g.fillRect( 161, 80 + ( 18 * LineGame.arrowIndex ) + 7, 78, 2 );
        }
    }
    
    /**
     * Only states 2 to 5 load anything, and each loads its own group; drawBackground needs state 2
     * to have run, and drawMenu needs state 5 for the selection image.
     */
    public static final void loadImages() 
    {
        switch( LineGame.state ) 
        {
            case 1:             
                break;

            case 2:              
                LineGame.frameImage = GameCanvas.loadImage( "frame.png" );
                LineGame.frontImage = GameCanvas.loadImage( "front.png" );
                LineGame.pImage = GameCanvas.loadImage( "p.png" );
                break;

            case 3:	 	
                LineGame.eImage = GameCanvas.loadImage( "e.png" );
                LineGame.dImage = GameCanvas.loadImage( "d.png" );
                break;

            case 4:        	
                LineGame.dlImage = GameCanvas.loadImage( "dl.png" );
                LineGame.drImage = GameCanvas.loadImage( "dr.png" );
                break;

            case 5:
                LineGame.d1Image = GameCanvas.loadImage( "d1.png" );
                LineGame.selectionImage = GameCanvas.loadImage( "mi.png" );
                LineGame.p1Image = GameCanvas.loadImage( "p1.png" );
                break;
        }
    }
    
    public static final void drawDialog(Graphics g) 
    {
        // Filling the lighter box first and a box 2 pixels smaller inside it leaves a 2-pixel
        // border.
        g.setColor( 0x448AC9 );
        g.fillRect( 50, 74, 140, 70 );
        g.setColor( 0x003852 );
        g.fillRect( 52, 76, 136, 66 );
        
        GameCanvas.fontSmall.drawString( g, Language.strings[ 49 ], 120, 79, Graphics.TOP|Graphics.HCENTER );
        
        g.setColor( 0xffff00 );
        // The highlight moves 20 pixels per choice: menuIndex 0 puts it at y 98 behind the first
        // option at y 100, and menuIndex 1 at y 118 behind the second at y 120.
        g.fillRect( 95, 98 + ( LineGame.menuIndex * 20 ), 50, 15 );
        
        GameCanvas.fontSmall.drawString( g, Language.strings[ 50 ], 120, 100, Graphics.TOP|Graphics.HCENTER );
        GameCanvas.fontSmall.drawString( g, Language.strings[ 51 ], 120, 100 + 20, Graphics.TOP|Graphics.HCENTER );
        
        g.setColor( 0 );
        // This clears the bottom 15-pixel strip so the soft-key labels are not drawn over earlier
        // content.
        g.fillRect( 0, 305, 240, 15 );
        
        drawSoftKey( g, KEY_LEFT, Language.strings[ 4 ] );
        drawSoftKey( g, KEY_RIGHT, Language.strings[ 5 ] );
    }
    
    public static int[] choiceCodes = new int[]{
                        0,  0, 0, 0,
                        2,  0, 0, 0,
                        0,  0, 4, 0,
                        1,  3, 0, 0,
                        2,  0, 2, 2,
                        0,  0, 3, 0,
                        2,  3, 0, 0,
                        3,  0, 1, 3,
                        1,  3, 2, 1,
                        1,  4, 1, 4,
                        2,  1, 1, 4,
                        1,  4, 3, 1,
                        1,  4, 2, 3,
                        2,  1, 1, 4,
                        2,  4, 3, 1
    };
    
    public static final void drawHud(Graphics g)
    {
        g.setClip( 0, 0, 240, 320 );
        GameCanvas.fontDisabled.drawString( g, Language.strings[ 3 ], 17, 236, Graphics.TOP|Graphics.LEFT );
        GameCanvas.fontDisabled.drawString( g, Language.strings[ 7 ], 17, 251, Graphics.TOP|Graphics.LEFT );
        GameCanvas.fontDisabled.drawString( g, Language.strings[ 8 ], 150, 235, Graphics.TOP|Graphics.LEFT );
        GameCanvas.fontDisabled.drawString( g, Language.strings[ 9 ], 155, 251, Graphics.TOP|Graphics.LEFT );
        
        // draw lives indicator: a number in language 3, small bars otherwise
        if( LineGame.languageId == 3 )
        {
            // Language id 3 shows the lives as a number; spareLives 2 shows 3.
            GameCanvas.fontLarge.drawString( g, "" + ( LineGame.spareLives+1 ), 72, 236, Graphics.TOP|Graphics.LEFT );
        }
        else
        {
            g.setColor( 0xffa700 );
            // Otherwise one small bar per life is drawn, 12 pixels apart, so spareLives 2 gives
            // bars at x 55, 67 and 79.
            for( int n = 0; n <= LineGame.spareLives ; ++n )
            {
                g.fillRect( 55+( n*12 ), 238, 8, 4 );
            }
        }
        
        // draw time indicator
        g.setColor( 0xffa700 );
        // The bar grows as timeLeft falls, up to 63 pixels wide: timeLeft 1200 gives 0, timeLeft
        // 600 gives 37800/1200, which is 31, and timeLeft 0 gives 63.
        g.fillRect( 18, 266, ( 1200 - LineGame.timeLeft )*63/1200, 5 );

        // draw score
        GameCanvas.fontLarge.drawString( g, LineGame.score+"", 215, 263, Graphics.TOP|Graphics.RIGHT );
        // draw progress
        GameCanvas.fontLarge.drawString( g, (LineGame.progress*100/46225)+"%", 196, 235, Graphics.TOP|Graphics.LEFT );
    }
    
    /**
     * Labels are anchored to their bottom edge at y 322; KEY_LEFT goes flush left at x 2, and any
     * other key value goes flush right at x 238.
     */
    public static final void drawSoftKey(Graphics g, int key, String str) 
    {
        if( key == KEY_LEFT ) 
        {
            GameCanvas.fontMedium.drawString( g, str, 2, 322, Graphics.BOTTOM|Graphics.LEFT );
            return;
        }    
        GameCanvas.fontMedium.drawString( g, str, 238, 322, Graphics.BOTTOM|Graphics.RIGHT );
    }
    
    public static final void drawBackground(final Graphics g )
    {
         g.drawImage( LineGame.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT );
    }    
    
    /**
     * States 11 to 13 build the fonts the drawing methods use, 14 hooks up the score form and
     * loads saved scores, and 15 loads strings for LineGame.languageId.
     */
    public static final void createObjects()
    {    
        switch ( LineGame.state ) 
        {
            case 11:
                GameCanvas.fontSmall   = new Font2( 0 );
                GameCanvas.fontCredits = new Font2( 4 );
                GameCanvas.fontMenu    = new Font2( 5 );
                GameCanvas.fontMedium  = new Font2( 0 );
                break;
            case 12:
                GameCanvas.fontLarge = new Font2( 3 );
                break;
            case 13:
                GameCanvas.fontSelected = new Font2( 1 );
                GameCanvas.fontDefault = new Font2( 0 );
                GameCanvas.fontDisabled = new Font2( 2 );
                break;
            case 14:
                // lineMidlet.display must already be set, because attach stores it only on the
                // first call.
                LineGame.hiScore.attach( lineMidlet.display,lineMidlet.game );
                try 
                {
                    LineGame.hiScore.loadScores( LineGame.recordStore );
                } 
                catch( RecordStoreException e ) {}
                break;
            case 15:
                Language.loadLanguage( LineGame.languageId );
                break;
	}
    }   
    
    
    public static final int KEY_LEFT = 0;
    public static final int KEY_RIGHT = 1;
}
