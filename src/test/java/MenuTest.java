/*
 * Checks the start-up screen sequence, the language and sound choices, menu navigation and the
 * help and about screens. It also tests Font2's line wrapping and every language file. Tests that
 * load another language or toggle sound set it back, because Language.strings and LineGame are
 * shared across the class.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class MenuTest extends Phone 
{
    @Test
    public void startShowsSplashLoadingThenLanguages() 
    {
        // seen holds the screens the game passed through on its own before Phone stopped the loop.
        // The sequence 21, 16, 22 must appear in that order.
        assertTrue( seen.toString(), seen.toString().indexOf( "21 16 22" ) >= 0 );
        assertNotNull( LineGame.hiScore );
    }

    @Test
    public void pickedLanguageGivesItsStrings() 
    {
        LineGame.setScreen( 22 );
        // DOWN moves to the second language. FIRE loads it and asks about sound on screen 23.
        press( DOWN );
        press( FIRE );
        assertEquals( 23, LineGame.screen );
        assertEquals( "Nouvelle partie", Language.strings[ 41 ] );
        // English is loaded back so that later tests see the strings they expect.
        Language.loadLanguage( 0 );
    }

    @Test
    public void soundQuestionAndSoundRow() 
    {
        LineGame.setScreen( 23 );
        // Declining sound goes to the intro, screen 10. Accepting it instead switches sound on and
        // starts track 0.
        press( RIGHT_SOFT );
        assertEquals( 10, LineGame.screen );
        assertFalse( LineGame.soundOn );
        LineGame.setScreen( 23 );
        press( LEFT_SOFT );
        assertTrue( LineGame.soundOn );
        assertEquals( 0, Sound.currTrack );
        press( FIRE );
        assertEquals( 3, LineGame.screen );
        // Row 1 of the menu toggles sound on each FIRE. The third press leaves it off again.
        LineGame.arrowIndex = 1;
        press( FIRE );
        assertFalse( LineGame.soundOn );
        press( FIRE );
        assertTrue( LineGame.soundOn );
        press( FIRE );
    }

    @Test
    public void introThenMenuHighlightStaysOnSixRows() 
    {
        LineGame.setScreen( 10 );
        // The intro ends by itself after 41 frames.
        frames( 41 );
        assertEquals( 3, LineGame.screen );
        // Seven DOWN presses go past the six rows, and the highlight stays on the last row rather
        // than wrapping. UP behaves the same way at the top.
        press( DOWN, 7 );
        assertEquals( Menu.itemCount - 1, LineGame.arrowIndex );
        // with no game to continue the last row exits
        press( FIRE );
        assertEquals( 19, LineGame.screen );
        toMenu();
        press( UP, 7 );
        assertEquals( 0, LineGame.arrowIndex );
    }

    @Test
    public void helpAndAboutScrollWithinTheirTextAndGoBack() 
    {
        toMenu();
        LineGame.arrowIndex = 3;
        press( FIRE );
        assertEquals( 11, LineGame.screen );
        assertTrue( LineGame.scrollRange > 0 );
        // Scrolling clamps at scrollRange, so extra DOWN presses are ignored.
        press( DOWN, LineGame.scrollRange + 3 );
        assertEquals( LineGame.scrollRange, LineGame.scrollPos );
        press( UP );
        assertEquals( LineGame.scrollRange - 1, LineGame.scrollPos );
        press( RIGHT_SOFT );
        assertEquals( 3, LineGame.screen );

        // Row 4 reuses screen 23 with aboutMode set. LEFT_SOFT opens the about text, screen 12,
        // and the version shown comes from the JAD that Phone loads.
        LineGame.arrowIndex = 4;
        press( FIRE );
        assertEquals( 23, LineGame.screen );
        assertTrue( GameCanvas.aboutMode );
        press( LEFT_SOFT );
        assertEquals( 12, LineGame.screen );
        assertEquals( "1.0.0", lineMidlet.appVersion );
        press( RIGHT_SOFT );
        assertEquals( 3, LineGame.screen );
        // Going back to the menu clears aboutMode, so screen 23 later asks about sound again.
        assertFalse( GameCanvas.aboutMode );
    }

    @Test
    public void textWrapsAtSpacesAndNewlines() 
    {
        Font2 font = new Font2( 0 );
        String text = "one two three four five six seven eight nine ten\neleven";
        // Every wrapped line must fit in 60 pixels. Joining the lines with single spaces must give
        // the text back with the newline turned into a space, so only the break points are
        // dropped.
        Vector lines = font.wrap( text, 60 );
        StringBuffer joined = new StringBuffer();
        for( int i = 0; i < lines.size(); ++i ) 
        {
            String line = (String)lines.elementAt( i );
            assertTrue( line, font.font.stringWidth( line ) <= 60 );
            joined.append( i > 0 ? " " : "" ).append( line );
        }
        assertTrue( lines.size() > 3 );
        assertEquals( "eleven", lines.lastElement() );
        assertEquals( text.replace( '\n', ' ' ), joined.toString() );
        // A single word wider than the limit stays on one line instead of being split.
        assertEquals( 1, font.wrap( "unbreakable", 5 ).size() );
    }

    @Test
    public void everyLanguageFileHoldsSixtyFiveStrings() 
    {
        for( int id = 0; id <= 6; ++id ) 
        {
            // Clearing the array first means a string left over from the previous language cannot
            // satisfy the check.
            java.util.Arrays.fill( Language.strings, null );
            Language.loadLanguage( id );
            for( int i = 0; i < 65; ++i ) 
            {
                assertTrue( id + ":" + i, Language.strings[ i ] != null && Language.strings[ i ].length() > 0 );
            }
            // String 6 of each language must parse as an integer. A parse failure fails the test.
            Integer.parseInt( Language.strings[ 6 ] );
        }
        Language.loadLanguage( 0 );
    }
}
