import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real lineMidlet once in MicroEmulator's headless mode (each test class runs in its own JVM),
 * lets it reach the language list, then stops the game loop's ticking so that the tests step frames themselves.
 */
public abstract class Phone 
{
    /**
     * Raw key codes handed straight to keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static Graphics graphics;
    // the screens seen while the game ran on its own, in order
    static final StringBuffer seen = new StringBuffer();

    static 
    {
        // The loop allows up to 20 seconds for start-up to reach screen 22.
        Headless.main( new String[] { "--appclassloader", "system", "--propertiesjad", "target/Line.jad", "lineMidlet" } );
        long end = System.currentTimeMillis() + 20000;
        int last = -1;
        while( LineGame.screen != 22 && System.currentTimeMillis() < end ) 
        {
            // Screens are only recorded once the game canvas exists.
            if( LineGame.screen != last && lineMidlet.game != null ) 
            {
                last = LineGame.screen;
                seen.append( last ).append( ' ' );
            }
            Thread.yield();
        }
        seen.append( LineGame.screen );
        // From here on, only frames() advances the game, so every step a test takes is
        // deterministic.
        lineMidlet.game.setFrameRate( -1 );
        GameCanvas.sleepMillis( 200 );
        // An off-screen 240 by 320 image, so every frame is also painted as on the phone.
        graphics = Image.createImage( 240, 320 ).getGraphics();
    }

    // runs n frames as the game loop does, painting each
    static void frames( int n ) 
    {
        for( int i = 0; i < n; ++i ) 
        {
            LineGame.update();
            lineMidlet.game.paint( graphics );
        }
    }

    static void press( int keyCode ) 
    {
        // Both events arrive before the frame, so a tap must still count in that one frame.
        lineMidlet.game.keyPressed( keyCode );
        lineMidlet.game.keyReleased( keyCode );
        frames( 1 );
    }

    static void press( int keyCode, int times ) 
    {
        for( int i = 0; i < times; ++i ) 
        {
            press( keyCode );
        }
    }

    // from the language list through English and no sound to the main menu
    static void toMenu() 
    {
        if( LineGame.screen == 22 ) 
        {
            press( FIRE );
            press( RIGHT_SOFT );
        }
        LineGame.setScreen( 3 );
        frames( 1 );
    }

    static void hold( int keyCode, int frameCount ) 
    {
        lineMidlet.game.keyPressed( keyCode );
        frames( frameCount );
        // The release comes after the last held frame, with no further frame run.
        lineMidlet.game.keyReleased( keyCode );
    }

    // a new game's level 1 in play, with only the big enemy, at (x, y) moving as dir says
    static void play( int x, int y, int dir ) 
    {
        toMenu();
        LineGame.setScreen( 6 );
        LineGame.selectedIdx = 0;
        press( FIRE );
        press( FIRE );
        LineGame.enemyCount = 1;
        LineGame.openAreaEnemyCount = 0;
        place( 0, x, y, dir );
    }

    static void place( int k, int x, int y, int dir ) 
    {
        // Two ints per enemy: the packed x << 16 | y position, then the direction.
        LineGame.positions[ 2 * k ] = x << 16 | y;
        LineGame.positions[ 2 * k + 1 ] = dir;
    }

    static int cell( int x, int y ) 
    {
        // Cells are stored row by row, SIZE per row.
        return LineGame.cells[ y * LineGame.SIZE + x ];
    }
}
