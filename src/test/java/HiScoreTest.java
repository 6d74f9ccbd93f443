/*
 * Checks the high-score path end to end: a game ended by time-out with no spare life sets
 * newHighScore, screen 5 stores the score and shows the table on 14, and replaying the loading
 * screen reads the table back from the record store. The other tests reach the table from the
 * menu, keep a full table unchanged after a low score, rank inserted scores and renumber their
 * labels, and save and load through a separate store.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HiScoreTest extends Phone 
{
    // the table as the first start found it, on an empty store
    static final String atStart = Arrays.toString( HiScore.scores ) + HiScore.names[ 5 ].length();

    // the level ends by time-out with no spare life and this score
    static void endGame( int score ) 
    {
        play( 150, 150, 0 );
        LineGame.score = score;
        LineGame.spareLives = 0;
        LineGame.timeLeft = 1;
        // The first frame counts timeLeft down to 0 and calls caught, 16 more reach the blink's
        // end, and loseLife with no spare life ends the game.
        frames( 17 );
        assertTrue( LineGame.gameEnd );
    }

    @Test
    public void newHighScoreIsStoredShownAndKeptAcrossARestart() throws Exception 
    {
        assertEquals( "[0, 0, 0, 0, 0, 0]0", atStart );
        HiScore.scores = new int[ 6 ];
        HiScore.lastIndex = 5;
        Arrays.fill( HiScore.names, "" );

        endGame( 500 );
        assertTrue( LineGame.newHighScore );
        // play waits until frameCounter passes 40, so 41 frames reach screen 5; one more stores
        // the score and opens the table.
        frames( 41 );
        assertEquals( 5, LineGame.screen );
        frames( 1 );
        assertEquals( 14, LineGame.screen );
        assertEquals( 500, HiScore.scores[ 0 ] );
        assertEquals( 0, HiScore.lastIndex );
        endGame( 300 );
        // 41 frames of waiting and 1 for screen 5; lastIndex points at the entry just stored.
        frames( 42 );
        assertEquals( 300, HiScore.scores[ HiScore.lastIndex ] );

        // a restart loads the table again
        HiScore.scores = new int[ 6 ];
        HiScore.names = new String[ 6 ];
        // Replays loading: steps run on frames 1 to 10 and frame 19 opens the language list; the
        // store still holds 2 records after both saves, and the scores come back in rank order.
        LineGame.setScreen( 16 );
        frames( 19 );
        assertEquals( 22, LineGame.screen );
        assertEquals( 2, LineGame.recordStore.getNumRecords() );
        assertEquals( 500, HiScore.scores[ 0 ] );
        assertEquals( 300, HiScore.scores[ 1 ] );
        assertEquals( 0, HiScore.scores[ 2 ] );
    }

    @Test
    public void tableFromTheMenu() 
    {
        toMenu();
        // Row 2 opens the table; RIGHT_SOFT leaves it and LEFT_SOFT goes on to the level list.
        LineGame.arrowIndex = 2;
        press( FIRE );
        assertEquals( 14, LineGame.screen );
        press( RIGHT_SOFT );
        assertEquals( 3, LineGame.screen );
        press( FIRE );
        press( LEFT_SOFT );
        assertEquals( 6, LineGame.screen );
    }

    @Test
    public void scoreBelowAFullTableIsNotStored() 
    {
        int[] full = new int[] { 900, 800, 700, 600, 100, 0 };
        System.arraycopy( full, 0, HiScore.scores, 0, 6 );
        // 100 ties the fifth entry and is not a new high score, so the game ends on screen 4 with
        // the table untouched.
        endGame( 100 );
        assertFalse( LineGame.newHighScore );
        frames( 41 );
        assertEquals( 4, LineGame.screen );
        assertEquals( Arrays.toString( full ), Arrays.toString( HiScore.scores ) );
    }

    @Test
    public void insertPlacesAtRankAndShiftsTheRest() 
    {
        HiScore table = LineGame.hiScore;
        HiScore.scores = new int[] { 500, 300, 200, 100, 50, 0 };
        HiScore.names = new String[] { "a", "b", "c", "d", "e", "" };
        HiScore.lastIndex = 5;
        table.refreshScores( 0 );
        // A tie is placed after the equal entry: 50 is not entered (0), 300 lands below the old
        // 300, and later inserts shift names down, so "b" moves to row 2 when 600 takes row 0.
        assertEquals( 0, table.insertScore( 50, true ) );
        assertEquals( 1, table.insertScore( 300, true ) );
        assertEquals( "[500, 300, 300, 200, 100]", Arrays.toString( Arrays.copyOf( HiScore.scores, 5 ) ) );
        assertEquals( 1, table.insertScore( 600, true ) );
        assertEquals( "[600, 500, 300, 300, 200]", Arrays.toString( Arrays.copyOf( HiScore.scores, 5 ) ) );
        assertEquals( 0, HiScore.lastIndex );
        assertEquals( "b", HiScore.names[ 2 ] );
        // below the marked entry: the shifted labels are redone, the form keeps its seven lines
        assertEquals( 1, table.insertScore( 400, true ) );
        assertEquals( 7, table.size() );
        assertTrue( ( (StringItem)table.get( 2 ) ).getText().startsWith( "3. 400" ) );
        assertTrue( ( (StringItem)table.get( 3 ) ).getText().startsWith( "4. 300" ) );
    }

    @Test
    public void savedScoresLoadBackAfterTheFirstAndLaterSaves() throws Exception 
    {
        RecordStore store = RecordStore.openRecordStore( "HiScoreTest", true );
        HiScore.lastIndex = 1;
        // Saving with 0 as the second argument adds records and with 1 sets them; the store keeps
        // 2 records either way, and lastIndex comes back as saved.
        new HiScore( 1, Language.strings, "UTF-8" ).saveScores( store, 0, new String[] { "ann", "bob", "", "", "", "" }, new int[] { 70, 40, 0, 0, 0, 0 } );
        reload( store );
        assertEquals( "[70, 40, 0, 0, 0, 0]", Arrays.toString( HiScore.scores ) );
        HiScore.scores[ 2 ] = 30;
        new HiScore( 1, Language.strings, "UTF-8" ).saveScores( store, 1, HiScore.names, HiScore.scores );
        reload( store );
        assertEquals( "[70, 40, 30, 0, 0, 0]", Arrays.toString( HiScore.scores ) );
        assertEquals( 2, store.getNumRecords() );
    }

    static void reload( RecordStore store ) throws Exception 
    {
        // Cleared first, so the asserts see only what loadScores read.
        HiScore.scores = new int[ 6 ];
        HiScore.names = new String[ 6 ];
        HiScore.lastIndex = 5;
        new HiScore( 1, Language.strings, "UTF-8" ).loadScores( store );
        assertEquals( 1, HiScore.lastIndex );
        assertEquals( "bob", HiScore.names[ 1 ] );
    }
}
