/*
 * Walks the exit path from the menu: the first confirmation is answered no, the second yes, then
 * the credits splash runs in aboutMode and, after its 30 frames, the game loop ends and the MIDlet
 * is released.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone 
{
    @Test
    public void exitAsksThenShowsCreditsAndEnds() 
    {
        toMenu();
        press( RIGHT_SOFT );
        assertEquals( 19, LineGame.screen );
        // DOWN selects no.
        press( DOWN );
        press( FIRE );
        assertEquals( 3, LineGame.screen );
        press( RIGHT_SOFT );
        press( FIRE );
        assertEquals( 21, LineGame.screen );
        assertTrue( GameCanvas.aboutMode );
        frames( 31 );
        assertFalse( lineMidlet.running );
        // the game loop ends and lineMidlet.run hands the phone back
        long end = System.currentTimeMillis() + 5000;
        while( MIDletBridge.getCurrentMIDlet() == lineMidlet.instance && System.currentTimeMillis() < end ) 
        {
            Thread.yield();
        }
        assertNotSame( lineMidlet.instance, MIDletBridge.getCurrentMIDlet() );
    }
}
