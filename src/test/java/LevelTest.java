/*
 * Drives whole levels of the running game through Phone's helpers and checks LineGame's static
 * fields after each step. Each test starts level 1 with play, steers the cursor by holding a key
 * for a counted number of frames, and then reads cells, progress, screen or the catch flags. Phone
 * starts the game only once per class, so the tests share all of LineGame's state. Tests that
 * change unlocked levels, the selection or hard mode set them back at the end.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest extends Phone 
{
    @Test
    public void levelListOffersOnlyTheUnlockedLevels() 
    {
        // The menu's first FIRE opens the level list, screen 6. While unlockedCount is 0, pressing
        // DOWN cannot move the selection past index 0.
        toMenu();
        press( FIRE );
        assertEquals( 6, LineGame.screen );
        press( DOWN, 3 );
        assertEquals( 0, LineGame.selectedIdx );
        // With two levels unlocked the list offers indices 0 to 2, so five DOWN presses stop at 2
        // instead of wrapping.
        LineGame.unlockedCount = 2;
        press( DOWN, 5 );
        assertEquals( 2, LineGame.selectedIdx );
        press( RIGHT_SOFT );
        assertEquals( 3, LineGame.screen );
        // This restores the shared static state, since later tests start from index 0 with nothing
        // unlocked.
        LineGame.unlockedCount = 0;
        LineGame.selectedIdx = 0;
    }

    @Test
    public void cardThenATrailClaimsTheEnclosedCorner() 
    {
        play( 150, 150, 0 );
        assertFalse( LineGame.levelEnd );
        int before = LineGame.progress;
        // cursorPos packs x into the upper 16 bits and y into the lower, as place does for
        // enemies. After 20 frames the cursor is at (107, 60), and the cells it passed are marked
        // TRAIL.
        hold( DOWN, 20 );
        assertEquals( 107 << 16 | 60, LineGame.cursorPos[ 0 ] );
        assertEquals( LineGame.TRAIL, cell( 107, 30 ) );
        // Heading left for 33 frames brings the cursor back onto claimed ground. That closes the
        // trail, and the corner away from the enemy at (150, 150) is filled.
        hold( LEFT, 33 );
        assertTrue( LineGame.cursorOnTop );
        assertEquals( LineGame.CLAIMED, cell( 107, 30 ) );
        assertEquals( LineGame.CLAIMED, cell( 50, 30 ) );
        assertEquals( LineGame.OPEN, cell( 150, 100 ) );
        // Progress must equal the number of CLAIMED cells, so this loop counts them directly.
        int claimed = 0;
        for( int i = 0; i < LineGame.cells.length; ++i ) 
        {
            claimed += LineGame.cells[ i ] == LineGame.CLAIMED ? 1 : 0;
        }
        assertEquals( claimed, LineGame.progress );
        assertEquals( before + 95 * 48 + 49 + 95, LineGame.progress );
        assertTrue( LineGame.score > 0 );
    }

    @Test
    public void aRegionHoldingAnEnemyStaysOpen() 
    {
        // a wall across the field from top to bottom, enemies on both sides
        play( 20, 100, 3 );
        LineGame.openAreaEnemyCount = 1;
        LineGame.enemyCount = 2;
        place( 1, 170, 100, 0 );
        // After 68 frames the trail reaches the far edge. Its cells become claimed, while both
        // halves stay open because each holds an enemy.
        hold( DOWN, 68 );
        assertEquals( LineGame.CLAIMED, cell( 107, 100 ) );
        assertEquals( LineGame.OPEN, cell( 50, 100 ) );
        assertEquals( LineGame.OPEN, cell( 180, 100 ) );
    }

    @Test
    public void openAreaEnemyCatchesByTouchingTheTrail() 
    {
        // The big enemy is placed just beside the column the cursor runs down, so the fresh trail
        // reaches it within 10 frames.
        play( 115, 30, 3 );
        hold( DOWN, 10 );
        assertTrue( LineGame.blinking );
        // 16 frames of blinking end the level as lost and use up one of the spare lives.
        frames( 16 );
        assertTrue( LineGame.levelEnd );
        assertFalse( LineGame.levelWon );
        assertEquals( 1, LineGame.spareLives );
        frames( 46 );
        press( FIRE );
        assertFalse( LineGame.levelEnd );
        // press runs one frame, so a restarted timer of 1200 already reads 1199. The trail is
        // cleared on restart.
        assertEquals( 1200, LineGame.timeLeft + 1 );
        assertEquals( 0, LineGame.trailLength );
    }

    @Test
    public void claimedGroundEnemyCatchesTheCursorOnlyThere() 
    {
        play( 150, 150, 0 );
        LineGame.enemyCount = 2;
        // Enemy 1 starts on the top border, which is claimed ground, with direction 0. It needs
        // more than one frame to reach the cursor.
        place( 1, 90, 0, 0 );
        frames( 1 );
        assertFalse( LineGame.blinking );
        frames( 10 );
        assertTrue( LineGame.blinking );
    }

    @Test
    public void runningIntoTheOwnTrailCatches() 
    {
        play( 150, 150, 0 );
        hold( DOWN, 10 );
        assertFalse( LineGame.blinking );
        // Reversing straight back onto the trail just drawn counts as a catch on that very frame.
        hold( UP, 1 );
        assertTrue( LineGame.blinking );
    }

    @Test
    public void timeRunningOutCatches() 
    {
        play( 150, 150, 0 );
        assertEquals( 1199, LineGame.timeLeft );
        // The timer drops by one each frame. The catch comes on the frame it reaches 0, not on the
        // frame it reaches 1.
        LineGame.timeLeft = 2;
        frames( 1 );
        assertFalse( LineGame.blinking );
        frames( 1 );
        assertTrue( LineGame.blinking );
    }

    @Test
    public void winningUnlocksTheNextLevelAndTheTenthLeadsToHardMode() 
    {
        // a line from top to bottom claims the left half: 60%, level 1's share
        play( 185, 100, 0 );
        // 67 frames leave the line one step short of the bottom edge. The 68th frame closes it and
        // crosses the level's share.
        hold( DOWN, 67 );
        assertFalse( LineGame.levelEnd );
        hold( DOWN, 1 );
        assertTrue( LineGame.levelEnd && LineGame.levelWon );
        assertEquals( 60, LineGame.progress * 100 / 46225 );
        assertTrue( LineGame.score >= LineGame.timeLeft );
        // After the end animation, screen 13 waits for FIRE. FIRE unlocks the next level, selects
        // it and goes straight into play on screen 2.
        frames( 46 );
        assertEquals( 13, LineGame.screen );
        press( FIRE );
        assertEquals( 1, LineGame.unlockedCount );
        assertEquals( 1, LineGame.selectedLevel );
        assertEquals( 2, LineGame.screen );

        // Forcing the tenth level, index 9, onto screen 13 checks the other branch. FIRE unlocks
        // all 10 levels and shows screen 9 instead of playing.
        LineGame.selectedLevel = 9;
        LineGame.setScreen( 13 );
        press( FIRE );
        assertEquals( 10, LineGame.unlockedCount );
        assertEquals( 9, LineGame.screen );
        // The first FIRE on screen 9 moves to subState 1. The second switches on hard mode and
        // goes back to level index 0.
        press( FIRE );
        assertEquals( 1, LineGame.subState );
        press( FIRE );
        assertTrue( LineGame.hardMode );
        assertEquals( 0, LineGame.selectedLevel );
        press( FIRE );
        // In hard mode, enemy 0 with direction 0 moves from (100, 100) to (102, 102) in one frame,
        // 2 pixels on each axis.
        place( 0, 100, 100, 0 );
        frames( 1 );
        assertEquals( 102 << 16 | 102, LineGame.positions[ 0 ] );
        LineGame.hardMode = false;
        LineGame.unlockedCount = 0;
    }

    @Test
    public void losingTheLastLifeEndsTheGame() 
    {
        play( 150, 150, 0 );
        // With no spare lives left and one frame on the timer, the catch ends the whole game. No
        // high score is set on this path.
        LineGame.spareLives = 0;
        LineGame.timeLeft = 1;
        frames( 17 );
        assertTrue( LineGame.gameEnd );
        assertFalse( LineGame.newHighScore );
        // The end sequence shows screen 4 after 41 frames and returns to the menu 31 frames later,
        // with nothing left to continue.
        frames( 41 );
        assertEquals( 4, LineGame.screen );
        frames( 31 );
        assertEquals( 3, LineGame.screen );
        assertFalse( LineGame.continueAvailable );
    }

    @Test
    public void pauseResumesHelpsAndLeavesForTheMenuWithContinue() 
    {
        play( 150, 150, 0 );
        hold( DOWN, 5 );
        int cursor = LineGame.cursorPos[ 0 ];
        // RIGHT_SOFT pauses the game on screen 17. FIRE on the pause list's first row resumes with
        // the cursor where it was.
        press( RIGHT_SOFT );
        assertEquals( 17, LineGame.screen );
        press( FIRE );
        assertEquals( 2, LineGame.screen );
        assertEquals( cursor, LineGame.cursorPos[ 0 ] );

        // Losing visibility pauses the game as well. The rows below then toggle sound, open help
        // (screen 11) and open screen 20, each returning to the pause list on RIGHT_SOFT.
        lineMidlet.game.hideNotify();
        assertEquals( 17, LineGame.screen );
        press( DOWN );
        press( FIRE );
        assertTrue( LineGame.soundOn );
        press( FIRE );
        press( DOWN );
        press( FIRE );
        assertEquals( 11, LineGame.screen );
        press( RIGHT_SOFT );
        assertEquals( 17, LineGame.screen );
        press( DOWN );
        press( FIRE );
        assertEquals( 20, LineGame.screen );
        press( RIGHT_SOFT );
        assertEquals( 17, LineGame.screen );
        // Leaving for the menu keeps the game, so continueAvailable is set.
        press( FIRE );
        press( FIRE );
        assertEquals( 3, LineGame.screen );
        assertTrue( LineGame.continueAvailable );

        // Row 5, the menu's last row, continues the paused game unchanged.
        LineGame.arrowIndex = 5;
        press( FIRE );
        assertEquals( 2, LineGame.screen );
        assertEquals( cursor, LineGame.cursorPos[ 0 ] );
        press( RIGHT_SOFT );
        press( DOWN, 3 );
        press( FIRE );
        press( FIRE );
        // Starting a new game while one can still be continued first shows screen 18. FIRE there
        // leads on to the level list.
        LineGame.arrowIndex = 0;
        press( FIRE );
        assertEquals( 18, LineGame.screen );
        press( FIRE );
        assertEquals( 6, LineGame.screen );
    }
}
