/*
 * Runs the whole game as static state: setScreen switches between numbered screens, resetting
 * frameCounter and preparing each screen's data, update advances timed screens once a frame and
 * calls play on screen 2, and onKey turns key actions into menu moves and screen changes. A level
 * is a 215 by 215 grid of cells whose border ring starts claimed; the cursor lays a trail across
 * open cells, and reaching claimed ground again calls claim, which flood-fills from each open-area
 * enemy and claims every open cell none of them reaches. After any change to the cells,
 * refreshField must rebuild backImage and edgeImage for drawing. Enemies bounce cell by cell off
 * ground they may not enter, and an enemy on the cursor, an open-area enemy on the trail or the
 * time running out costs a life.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class LineGame 
{
    // screens and loading
    public static int screen;
    public static int startScreen;
    /**
     * Counts update calls since the last setScreen; timed screens and the blink, win and game-over
     * waits compare against it, and some code sets it directly to restart or skip a wait.
     */
    public static int frameCounter;
    /**
     * The loading step load() acts on, set from frameCounter while screen 16 runs; load handles
     * only steps 1 and 14.
     */
    public static int state;
    public static int subState;
    public static int languageId;
    public static int arrowIndex;
    public static int menuIndex;
    public static int selectedIdx;
    public static int scrollPos;
    public static int scrollRange;
    // where help goes back to: the main menu or the pause menu
    public static int returnScreen = 3;
    public static boolean soundOn;
    /**
     * Set when quitting to the menu is confirmed on screen 20; the menu then resumes play, and a
     * new game first asks on screen 18.
     */
    public static boolean continueAvailable;

    // images loaded by Screens.loadImages
    public static Image frameImage, frontImage, pImage, eImage, dImage, dlImage, drImage, d1Image, selectionImage, p1Image;
    // the game's own images
    public static Image splashImage, cursorImage, sprites, titleImage, lostImage, leftImage, rightImage;
    public static Image intro0Image, intro1Image, intro2Image, intro3Image, logoImage, aboutImage, headerImage;
    // the field as it stands: the picture where claimed, dark where open; and the claimed area's edge
    public static Image backImage, edgeImage;

    // high scores
    public static RecordStore recordStore;
    public static HiScore hiScore;

    // the game
    public static int score;
    public static int spareLives;
    public static int selectedLevel;
    public static int unlockedCount;
    /**
     * Adds one to every enemy's speed; set when the game restarts from the end screen 9, cleared
     * by a new game from the level list.
     */
    public static boolean hardMode;
    public static boolean newHighScore;

    // the level
    public static final int SIZE = 215;
    /**
     * The ring starts claimed: 215² − 191² = 9744 cells, 21% of the field by the integer
     * percentage claim uses.
     */
    public static final int BORDER = 12;
    /**
     * KEPT exists only inside claim, marking open cells an enemy's region holds until they are
     * turned back to OPEN.
     */
    public static final byte OPEN = 0, CLAIMED = 1, TRAIL = 2, KEPT = 3;
    public static final byte[] cells = new byte[ SIZE * SIZE ];
    /**
     * The number of CLAIMED cells, kept in step by resetField and claim; trail cells join it only
     * when claimed.
     */
    public static int progress;
    /**
     * Frames left, counted down by play; reaching 0 counts as being caught, and what remains on a
     * win is added to the score. It is reset to 1200 when fire starts a level from its card.
     */
    public static int timeLeft = 1200;
    public static boolean levelEnd;
    public static boolean levelWon;
    public static boolean gameEnd;
    public static boolean blinking;
    public static boolean hideCursor;
    public static boolean cursorOnTop = true;
    /**
     * Packed as x<<16 | y like the trail; both coordinates are below 215, so the halves never
     * overlap.
     */
    public static final int[] cursorPos = new int[ 1 ];
    // the trail's cells, packed as x<<16 | y, in the order they were laid
    public static final int[] trail = new int[ SIZE * SIZE ];
    public static int trailLength;
    // x<<16 | y and the motion (1: left, 2: up) of each enemy: 0 big, 1..openAreaEnemyCount open-area, the rest on claimed ground
    public static final int[] positions = new int[ 2 * 11 ];
    public static int enemyCount;
    public static int openAreaEnemyCount;

    // per level: open-area enemies, their speed, claimed-ground enemies, their speed, the big enemy's speed, the percentage to claim
    public static final int[] counts = new int[] 
    {
        1, 1, 0, 1, 1, 60,
        2, 1, 0, 1, 1, 65,
        2, 1, 1, 1, 2, 65,
        3, 2, 1, 1, 2, 70,
        3, 2, 2, 1, 2, 70,
        4, 2, 2, 2, 2, 75,
        4, 2, 3, 2, 2, 75,
        5, 2, 3, 2, 3, 75,
        5, 3, 4, 2, 3, 80,
        6, 3, 4, 2, 3, 80
    };

    /**
     * The title picture's pixels at the same index as their cells; cells it does not cover stay 0
     * and show black where claimed, since backImage ignores alpha.
     */
    private static final int[] picture = new int[ SIZE * SIZE ];
    /**
     * Scratch pixels that refreshField fills for backImage and edgeImage.
     */
    private static final int[] rgb = new int[ SIZE * SIZE ];
    private static final int[] edge = new int[ SIZE * SIZE ];
    private static final Random random = new Random();

    /**
     * Zeroes frameCounter so the new screen's timing starts afresh, then does whatever setup that
     * screen needs; screens not listed need none.
     */
    public static final void setScreen( int n ) 
    {
        screen = n;
        frameCounter = 0;
        switch( n ) 
        {
            case 21:
                // The splash and cursor images load once, so coming back to screen 21 to exit
                // reuses them.
                if( splashImage == null ) 
                {
                    splashImage = GameCanvas.loadImage( "splash.png" );
                    cursorImage = GameCanvas.loadImage( "cursor.png" );
                }
                break;
            case 3:
            case 4:
            case 10:
                // Track 0 is started only when another track is current.
                if( Sound.currTrack != 0 ) 
                {
                    Sound.playSound( 0 );
                }
                break;
            case 11:
            case 12:
                String text = n == 12 ? Language.strings[ 13 ] + " " + lineMidlet.appVersion : Language.strings[ 14 ];
                int height = GameCanvas.fontMedium.wrap( text, 235 ).size() * GameCanvas.fontMedium.font.getHeight();
                scrollPos = 0;
                // Height is in pixels, 216 fit, and each scroll step is 12 pixels rounded up: 280
                // pixels give (280 − 216 + 11) / 12 = 6 steps; 216 pixels or fewer give 0.
                scrollRange = Math.max( 0, ( height - 216 + 11 ) / 12 );
                break;
            case 18:
            case 19:
            case 20:
                menuIndex = 0;
                break;
            case 9:
                subState = 0;
                break;
        }
    }

    /**
     * Runs once a frame: timed screens move on when frameCounter passes their limit, screen 5
     * stores the score within a single frame, and screen 2 plays.
     */
    public static final void update() 
    {
        ++frameCounter;
        switch( screen ) 
        {
            case 21:
                // The splash lasts 30 frames; in aboutMode, set by confirming exit, it ends the
                // game loop instead of going on to loading.
                if( frameCounter > 30 ) 
                {
                    if( GameCanvas.aboutMode ) 
                    {
                        lineMidlet.running = false;
                        lineMidlet.game.stopped = true;
                    } 
                    else 
                    {
                        setScreen( 16 );
                    }
                }
                break;
            case 16:
                if( frameCounter <= 10 ) 
                {
                    // images 1..5, then objects 11..15, the language (15) before the scores (14)
                    state = frameCounter <= 5 ? frameCounter : frameCounter == 9 ? 15 : frameCounter == 10 ? 14 : frameCounter + 5;
                    load();
                    Screens.loadImages();
                    Screens.createObjects();
                } 
                else if( frameCounter > 18 ) 
                {
                    setScreen( 22 );
                }
                break;
            case 10:
                if( frameCounter > 40 ) 
                {
                    setScreen( 3 );
                }
                break;
            case 4:
                if( frameCounter > 30 ) 
                {
                    setScreen( 3 );
                }
                break;
            case 5:
                // Screen 5 lasts one update: the score goes into the table, the table is saved and
                // then shown on 14.
                hiScore.insertScore( score, true );
                try 
                {
                    // the first save adds the records, later ones set them
                    hiScore.saveScores( recordStore, recordStore.getNumRecords(), HiScore.names, HiScore.scores );
                } 
                catch( RecordStoreException e ) 
                {
                    e.printStackTrace();
                }
                setScreen( 14 );
                break;
            case 2:
                play();
                break;
        }
    }

    private static void load() 
    {
        switch( state ) 
        {
            case 1:
                sprites = GameCanvas.loadImage( "sprites.png" );
                titleImage = GameCanvas.loadImage( "title.png" );
                // the picture's pixels, placed as the field's cells: the picture stands at (14, 8), the field at (10, 4)
                titleImage.getRGB( picture, 4 * SIZE + 4, SIZE, 0, 0, titleImage.getWidth(), titleImage.getHeight() );
                lostImage = GameCanvas.loadImage( "lost.png" );
                leftImage = GameCanvas.loadImage( "left.png" );
                rightImage = GameCanvas.loadImage( "right.png" );
                intro0Image = GameCanvas.loadImage( "intro0.png" );
                intro1Image = GameCanvas.loadImage( "intro1.png" );
                intro2Image = GameCanvas.loadImage( "intro2.png" );
                intro3Image = GameCanvas.loadImage( "intro3.png" );
                logoImage = GameCanvas.loadImage( "logo.png" );
                aboutImage = GameCanvas.loadImage( "about.png" );
                headerImage = GameCanvas.loadImage( "header.png" );
                break;
            case 14:
                try 
                {
                    recordStore = RecordStore.openRecordStore( "LineScores", true );
                    // An empty store means a first start, so the names are blanked before HiScore
                    // is built.
                    if( recordStore.getNumRecords() == 0 ) 
                    {
                        // the game asks no names
                        for( int i = 0; i < HiScore.names.length; ++i ) 
                        {
                            HiScore.names[ i ] = "";
                        }
                    }
                } 
                catch( RecordStoreException e ) 
                {
                    e.printStackTrace();
                }
                // Built even when opening the store failed.
                hiScore = new HiScore( 1, Language.strings, "UTF-8" );
                break;
        }
    }

    /**
     * Actions 1 and 3 move up and down through step, 4 and 8 pick, 9 backs out; some screens tell
     * 8 and 9 apart.
     */
    public static final void onKey( int action ) 
    {
        boolean pick = action == 4 || action == 8;
        switch( screen ) 
        {
            case 22:
                // Languages are rows 1 to 6, and the row number becomes languageId.
                Menu.selected = step( Menu.selected, action, 1, 6 );
                if( pick ) 
                {
                    languageId = Menu.selected;
                    Language.loadLanguage( languageId );
                    setScreen( 23 );
                }
                break;
            case 23:
                // Reached from the menu's credits row in aboutMode: 8 shows the about text (12), 9
                // leaves aboutMode and returns to the menu.
                if( GameCanvas.aboutMode ) 
                {
                    if( action == 8 ) 
                    {
                        setScreen( 12 );
                    } 
                    else if( action == 9 ) 
                    {
                        GameCanvas.aboutMode = false;
                        setScreen( 3 );
                    }
                } 
                else if( action == 8 || action == 9 ) 
                {
                    // 8 turns sound on, 9 off; both go on to screen 10.
                    soundOn = action == 8;
                    setScreen( 10 );
                }
                break;
            case 10:
                setScreen( 3 );
                break;
            case 3:
                // arrowIndex runs 0 to 5 (itemCount 6); row 5 falls to the default case.
                arrowIndex = step( arrowIndex, action, 0, Menu.itemCount - 1 );
                if( action == 9 ) 
                {
                    setScreen( 19 );
                } 
                else if( pick ) 
                {
                    switch( arrowIndex ) 
                    {
                        case 0:
                            // With a game to continue, a new game asks for confirmation on 18
                            // first.
                            setScreen( continueAvailable ? 18 : 6 );
                            break;
                        case 1:
                            toggleSound( 0 );
                            break;
                        case 2:
                            setScreen( 14 );
                            break;
                        case 3:
                            returnScreen = 3;
                            setScreen( 11 );
                            break;
                        case 4:
                            GameCanvas.aboutMode = true;
                            setScreen( 23 );
                            break;
                        default:
                            if( continueAvailable ) 
                            {
                                resume();
                            } 
                            else 
                            {
                                setScreen( 19 );
                            }
                            break;
                    }
                }
                break;
            case 11:
            case 12:
                scrollPos = step( scrollPos, action, 0, scrollRange );
                if( action == 9 ) 
                {
                    GameCanvas.aboutMode = false;
                    // The about text always returns to the menu; help returns to where it was
                    // opened, the menu or the pause menu (17).
                    setScreen( screen == 12 ? 3 : returnScreen );
                }
                break;
            case 14:
                if( action == 9 ) 
                {
                    setScreen( 3 );
                } 
                else if( action == 8 ) 
                {
                    setScreen( 6 );
                }
                break;
            case 6:
                // Levels 0 to unlockedCount can be chosen, capped at 9: after winning levels 0 to
                // 2, unlockedCount is 3 and levels 0 to 3 are open.
                selectedIdx = step( selectedIdx, action, 0, Math.min( unlockedCount, 9 ) );
                if( action == 9 ) 
                {
                    setScreen( 3 );
                } 
                else if( pick ) 
                {
                    score = 0;
                    // Two spare lives give three tries in all.
                    spareLives = 2;
                    hardMode = false;
                    continueAvailable = false;
                    startLevel( selectedIdx );
                }
                break;
            case 2:
                // Pause works only in active play, not on a level card, a retry wait or game over.
                if( action == 9 && !levelEnd && !gameEnd ) 
                {
                    setScreen( 17 );
                    Menu.selected = 1;
                } 
                else if( action == 4 && levelEnd && !levelWon && frameCounter >= 46 ) 
                {
                    resetField();
                    timeLeft = 1200;
                    levelEnd = false;
                    Sound.playSound( 2 );
                }
                break;
            case 17:
                // Pause rows: 1 resume, 2 sound, 3 help, 4 quit; back also resumes.
                Menu.selected = step( Menu.selected, action, 1, 4 );
                if( action == 9 || ( pick && Menu.selected == 1 ) ) 
                {
                    resume();
                } 
                else if( pick && Menu.selected == 2 ) 
                {
                    toggleSound( 2 );
                } 
                else if( pick && Menu.selected == 3 ) 
                {
                    returnScreen = 17;
                    setScreen( 11 );
                } 
                else if( pick ) 
                {
                    setScreen( 20 );
                }
                break;
            case 18:
            case 19:
            case 20:
                // Row 0 is yes, row 1 no; back always answers no.
                menuIndex = step( menuIndex, action, 0, 1 );
                if( pick || action == 9 ) 
                {
                    boolean yes = pick && menuIndex == 0;
                    if( screen == 18 ) 
                    {
                        setScreen( yes ? 6 : 3 );
                    } 
                    else if( screen == 19 ) 
                    {
                        // Confirming exit sets aboutMode and replays the splash, which then ends
                        // the game in update.
                        GameCanvas.aboutMode = yes;
                        setScreen( yes ? 21 : 3 );
                    } 
                    else 
                    {
                        // Quitting keeps the game for the menu's continue; no returns to the pause
                        // menu.
                        continueAvailable = yes;
                        setScreen( yes ? 3 : 17 );
                    }
                }
                break;
            case 13:
                if( action == 4 ) 
                {
                    // Winning level n makes level n + 1 selectable; after the last level (9) comes
                    // the end screen 9.
                    unlockedCount = Math.max( unlockedCount, selectedLevel + 1 );
                    if( selectedLevel == 9 ) 
                    {
                        setScreen( 9 );
                    } 
                    else 
                    {
                        startLevel( selectedLevel + 1 );
                    }
                }
                break;
            case 9:
                // The end screen has two pages; the second fire restarts at level 0 in hard mode,
                // keeping score and spare lives, which startLevel leaves alone.
                if( action == 4 && subState == 0 ) 
                {
                    subState = 1;
                } 
                else if( action == 4 ) 
                {
                    hardMode = true;
                    startLevel( 0 );
                }
                break;
        }
    }

    // up and down move a choice within min..max
    private static int step( int value, int action, int min, int max ) 
    {
        // Action 1 lowers value and 3 raises it, each stopping at its limit; any other action
        // leaves it unchanged.
        if( action == 1 && value > min ) 
        {
            return value - 1;
        }
        if( action == 3 && value < max ) 
        {
            return value + 1;
        }
        return value;
    }

    private static void toggleSound( int track ) 
    {
        if( soundOn ) 
        {
            Sound.stopSound( -1 );
            soundOn = false;
        } 
        else 
        {
            soundOn = true;
            Sound.playSound( track );
        }
    }

    private static void resume() 
    {
        // Sets screen directly rather than through setScreen, so frameCounter and the level's
        // state carry on where they paused.
        screen = 2;
        Sound.playSound( 2 );
    }

    public static final void drawTitle( Graphics g ) 
    {
        Screens.drawMenu( g );
    }

    // ---------------------------------------------------------------- the level

    // the level's card, from which fire starts play
    private static void startLevel( int level ) 
    {
        // selectedLevel must be set before resetField, which reads its row of counts, and
        // frameCounter after setScreen zeroes it; levelEnd with levelWon false and frameCounter 46
        // makes the level card that fire dismisses in onKey.
        selectedLevel = level;
        resetField();
        setScreen( 2 );
        levelEnd = true;
        levelWon = false;
        gameEnd = false;
        blinking = false;
        frameCounter = 46;
    }

    public static final void resetField() 
    {
        progress = 0;
        for( int y = 0; y < SIZE; ++y ) 
        {
            for( int x = 0; x < SIZE; ++x ) 
            {
                boolean ring = x < BORDER || y < BORDER || x >= SIZE - BORDER || y >= SIZE - BORDER;
                cells[ y * SIZE + x ] = ring ? CLAIMED : OPEN;
                progress += ring ? 1 : 0;
            }
        }
        trailLength = 0;
        // Cursor at x 107, y 0: the middle of the top ring, on claimed ground.
        cursorPos[ 0 ] = ( SIZE / 2 ) << 16;
        cursorOnTop = true;
        hideCursor = false;
        openAreaEnemyCount = counts[ selectedLevel * 6 ];
        // The big enemy, then the open-area ones, then those on claimed ground: level 0 has 2
        // enemies, level 9 has 11.
        enemyCount = 1 + openAreaEnemyCount + counts[ selectedLevel * 6 + 2 ];
        for( int k = 0; k < enemyCount; ++k ) 
        {
            int size = k == 0 ? 24 : 12;
            if( k <= openAreaEnemyCount ) 
            {
                // Each open-area box lies wholly inside the open area: the big enemy's corner is
                // 12 + nextInt(167), so 12 to 178, and its 24 cells end by 201.
                positions[ 2 * k ] = ( BORDER + random.nextInt( SIZE - 2 * BORDER - size ) ) << 16 | ( BORDER + random.nextInt( SIZE - 2 * BORDER - size ) );
            } 
            else 
            {
                // on the bottom of the ring, away from the cursor
                positions[ 2 * k ] = random.nextInt( SIZE - size ) << 16 | ( SIZE - size );
            }
            // Bit 0 set means left and bit 1 set means up, as moveEnemies reads it.
            positions[ 2 * k + 1 ] = random.nextInt( 4 );
        }
        refreshField();
    }

    // builds backImage and edgeImage from the cells
    private static void refreshField() 
    {
        for( int i = 0; i < SIZE * SIZE; ++i ) 
        {
            rgb[ i ] = cells[ i ] == CLAIMED ? picture[ i ] : 0xff000020;
            // Claimed cells beside an open one form the edge; trail cells are not open, so the
            // trail draws no edge. The index limits skip the first and last rows and keep i ± SIZE
            // inside the array.
            boolean edged = cells[ i ] == CLAIMED && i > SIZE && i < SIZE * ( SIZE - 1 ) && ( cells[ i - 1 ] == OPEN || cells[ i + 1 ] == OPEN || cells[ i - SIZE ] == OPEN || cells[ i + SIZE ] == OPEN );
            edge[ i ] = edged ? 0xff5ab4ff : 0;
        }
        // New images each call, so drawing shows the cells as of the last refresh.
        backImage = Image.createRGBImage( rgb, SIZE, SIZE, false );
        edgeImage = Image.createRGBImage( edge, SIZE, SIZE, true );
    }

    private static void play() 
    {
        // Game over waits 40 frames, then shows the new-score screen (5) or the game-over screen
        // (4); a won level waits 45 frames for screen 13; a lost life waits for fire in onKey; a
        // catch blinks for 16 frames before loseLife.
        if( gameEnd ) 
        {
            if( frameCounter > 40 ) 
            {
                setScreen( newHighScore ? 5 : 4 );
            }
            return;
        }
        if( levelEnd ) 
        {
            if( levelWon && frameCounter > 45 ) 
            {
                setScreen( 13 );
            }
            return;
        }
        if( blinking ) 
        {
            // Hidden on frames whose bit 1 is set (2, 3, 6, 7 and so on), giving a flicker.
            hideCursor = ( frameCounter & 2 ) != 0;
            if( frameCounter >= 16 ) 
            {
                loseLife();
            }
            return;
        }
        int action = GameCanvas.keyAction;
        if( action >= 0 && action <= 3 ) 
        {
            // Action 0 is left, 1 up, 2 right, 3 down.
            moveCursor( action == 0 ? -1 : action == 2 ? 1 : 0, action == 1 ? -1 : action == 3 ? 1 : 0 );
        }
        // Checked again because moving can be caught on the trail or can win the level.
        if( !blinking && !levelEnd ) 
        {
            moveEnemies();
            // The countdown runs only on frames where play gets this far; 1200 of them make the
            // time limit.
            if( !blinking && --timeLeft <= 0 ) 
            {
                caught();
            }
        }
    }

    public static final void caught() 
    {
        blinking = true;
        frameCounter = 0;
    }

    private static void loseLife() 
    {
        blinking = false;
        hideCursor = false;
        frameCounter = 0;
        if( spareLives == 0 ) 
        {
            gameEnd = true;
            // newHighScore decides whether game over ends on screen 5, which stores the score, or
            // on 4.
            newHighScore = hiScore.insertScore( score, false ) == 1;
            continueAvailable = false;
            Sound.playSound( 3 );
        } 
        else 
        {
            --spareLives;
            // The level then waits on levelEnd for fire, which resets the field and the time.
            levelEnd = true;
            levelWon = false;
        }
    }

    // a few cells a frame while a direction is held: a trail on open cells, a claim on reaching claimed ones
    public static final void moveCursor( int dx, int dy ) 
    {
        // At most 3 cells a frame; stepping stops once a catch or a win has happened.
        for( int n = 0; n < 3 && !blinking && !levelEnd; ++n ) 
        {
            int x = ( cursorPos[ 0 ] >> 16 ) + dx;
            int y = ( cursorPos[ 0 ] & 65535 ) + dy;
            // A move off the field is ignored, and so are the rest of the frame's steps.
            if( x < 0 || y < 0 || x >= SIZE || y >= SIZE ) 
            {
                return;
            }
            int i = y * SIZE + x;
            if( cells[ i ] == TRAIL ) 
            {
                caught();
                return;
            }
            cursorPos[ 0 ] = x << 16 | y;
            // Stepping onto claimed ground with a trail behind closes it and claims; moving along
            // claimed ground without one changes nothing.
            cursorOnTop = cells[ i ] == CLAIMED;
            if( !cursorOnTop ) 
            {
                cells[ i ] = TRAIL;
                trail[ trailLength++ ] = cursorPos[ 0 ];
            } 
            else if( trailLength > 0 ) 
            {
                claim();
            }
        }
    }

    // the trail and every open region without an open-area enemy become claimed
    public static final void claim() 
    {
        int before = progress;
        for( int t = 0; t < trailLength; ++t ) 
        {
            // Each trail cell is unpacked with y from the low half and x from the high half.
            cells[ ( trail[ t ] & 65535 ) * SIZE + ( trail[ t ] >> 16 ) ] = CLAIMED;
        }
        progress += trailLength;
        trailLength = 0;
        // Enemy 0 and the open-area enemies keep the open region under their box's centre, 12
        // cells in for the big one and 6 for the others; a centre that is not open keeps nothing.
        for( int k = 0; k <= openAreaEnemyCount; ++k ) 
        {
            int half = k == 0 ? 12 : 6;
            keepRegion( ( ( positions[ 2 * k ] >> 16 ) & 65535 ) + half, ( positions[ 2 * k ] & 65535 ) + half );
        }
        // Open cells no enemy reached are claimed and kept ones become open again, so no KEPT cell
        // outlives the call.
        for( int i = 0; i < SIZE * SIZE; ++i ) 
        {
            if( cells[ i ] == OPEN ) 
            {
                cells[ i ] = CLAIMED;
                ++progress;
            } 
            else if( cells[ i ] == KEPT ) 
            {
                cells[ i ] = OPEN;
            }
        }
        // One point per ten newly claimed cells, rounded down: 255 cells give 25.
        score += ( progress - before ) / 10;
        refreshField();
        // Integer percentage: level 0 needs 60, reached at 27735 of 46225 cells.
        if( progress * 100 / ( SIZE * SIZE ) >= counts[ selectedLevel * 6 + 5 ] ) 
        {
            levelEnd = true;
            levelWon = true;
            // Restarts the 45-frame wait in play; the time left becomes a bonus.
            frameCounter = 0;
            score += timeLeft;
            Sound.playSound( 1 );
        }
    }

    // marks the open region round (x, y) as KEPT; the trail, now claimed, lends its buffer as the stack
    private static void keepRegion( int x, int y ) 
    {
        // claim has emptied trailLength before calling, so the buffer is free; a cell is marked
        // KEPT before it is pushed, so each is pushed at most once and the stack never exceeds the
        // buffer's SIZE * SIZE.
        int n = 0;
        int i = y * SIZE + x;
        if( cells[ i ] != OPEN ) 
        {
            return;
        }
        cells[ i ] = KEPT;
        trail[ n++ ] = i;
        while( n > 0 ) 
        {
            i = trail[ --n ];
            for( int d = 0; d < 4; ++d ) 
            {
                int j = d == 0 ? i - 1 : d == 1 ? i + 1 : d == 2 ? i - SIZE : i + SIZE;
                // the ring is claimed, so an open cell's neighbours are inside the field
                if( cells[ j ] == OPEN ) 
                {
                    cells[ j ] = KEPT;
                    trail[ n++ ] = j;
                }
            }
        }
    }

    public static final void moveEnemies() 
    {
        for( int k = 0; k < enemyCount; ++k ) 
        {
            boolean open = k <= openAreaEnemyCount;
            int size = k == 0 ? 24 : 12;
            // Column 4 gives the big enemy's steps per frame, 1 the open-area ones', 3 the
            // others'; hard mode adds one, so on level 0 the big enemy takes 2 steps.
            int speed = counts[ selectedLevel * 6 + ( k == 0 ? 4 : open ? 1 : 3 ) ] + ( hardMode ? 1 : 0 );
            for( int n = 0; n < speed; ++n ) 
            {
                int x = ( positions[ 2 * k ] >> 16 ) & 65535;
                int y = positions[ 2 * k ] & 65535;
                int dir = positions[ 2 * k + 1 ];
                int dx = ( dir & 1 ) != 0 ? -1 : 1;
                int dy = ( dir & 2 ) != 0 ? -1 : 1;
                // Each axis is tried on its own: a blocked axis flips its direction bit and holds
                // still, and y is tested at the x already taken, so a corner bounces on both.
                if( blocked( x + dx, y, size, open ) ) 
                {
                    dir ^= 1;
                } 
                else 
                {
                    x += dx;
                }
                if( blocked( x, y + dy, size, open ) ) 
                {
                    dir ^= 2;
                } 
                else 
                {
                    y += dy;
                }
                positions[ 2 * k ] = x << 16 | y;
                positions[ 2 * k + 1 ] = dir;
                int cx = cursorPos[ 0 ] >> 16;
                int cy = cursorPos[ 0 ] & 65535;
                // on claimed ground the cursor is safe from open-area enemies, never from the others
                boolean onCursor = cx >= x && cy >= y && cx < x + size && cy < y + size && !( open && cursorOnTop );
                // An open-area enemy whose box holds any trail cell also catches; the return stops
                // all further enemy steps this frame.
                if( onCursor || ( open && trailLength > 0 && count( x, y, size, TRAIL ) > 0 ) ) 
                {
                    caught();
                    return;
                }
            }
        }
    }

    // open-area enemies bounce off claimed cells, the others off all but claimed cells and the field's edge
    private static boolean blocked( int x, int y, int size, boolean open ) 
    {
        if( x < 0 || y < 0 || x + size > SIZE || y + size > SIZE ) 
        {
            return true;
        }
        int claimed = count( x, y, size, CLAIMED );
        // Open-area enemies need a box free of claimed cells; the others need all size × size
        // cells claimed, so trail and open cells stop them.
        return open ? claimed > 0 : claimed < size * size;
    }

    private static int count( int x, int y, int size, byte kind ) 
    {
        // Counts cells of the kind in the size × size box at (x, y); blocked checks the bounds
        // first, and moveEnemies passes only positions it has accepted.
        int n = 0;
        for( int j = y; j < y + size; ++j ) 
        {
            for( int i = x; i < x + size; ++i ) 
            {
                n += cells[ j * SIZE + i ] == kind ? 1 : 0;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- drawing

    public static final void drawClaimedArea( Graphics g ) 
    {
        // Draws the edge overlay at the field's screen corner (10, 4).
        g.drawImage( edgeImage, 10, 4, Graphics.TOP|Graphics.LEFT );
    }

    public static final void drawTrail( Graphics g ) 
    {
        g.setColor( 0xffe400 );
        for( int t = 0; t < trailLength; ++t ) 
        {
            g.fillRect( ( trail[ t ] >> 16 ) + 10, ( trail[ t ] & 65535 ) + 4, 1, 1 );
        }
    }

    public static final void drawSpark( Graphics g, int x, int y ) 
    {
        // A new radius of 6 to 13 each call makes the spark flicker between frames.
        int r = 6 + random.nextInt( 8 );
        g.setColor( 0xffffff );
        g.drawLine( x - r, y, x + r, y );
        g.drawLine( x, y - r, x, y + r );
        g.drawLine( x - r / 2, y - r / 2, x + r / 2, y + r / 2 );
        g.drawLine( x - r / 2, y + r / 2, x + r / 2, y - r / 2 );
    }

    // the curtains closing over frames first..first+count
    public static final void drawCurtainsClosing( Graphics g, int first, int count ) 
    {
        // closed grows from 0 to 120 over count frames: first 10, count 20 and frameCounter 20
        // give 60; count must not be 0.
        drawCurtains( g, 120 * Math.min( Math.max( frameCounter - first, 0 ), count ) / count );
    }

    // the curtains opening over frames first..first+count
    public static final void drawCurtainsOpening( Graphics g, int first, int count ) 
    {
        drawCurtains( g, 120 - 120 * Math.min( Math.max( frameCounter - first, 0 ), count ) / count );
    }

    private static void drawCurtains( Graphics g, int closed ) 
    {
        g.setClip( 0, 0, 240, 320 );
        // The images move symmetrically: closed 0 puts the left image's left edge at −120 and the
        // right one's right edge at 360, closed 120 puts them at 0 and 240, the screen's edges.
        g.drawImage( leftImage, closed - 120, 0, Graphics.TOP|Graphics.LEFT );
        g.drawImage( rightImage, 360 - closed, 0, Graphics.TOP|Graphics.RIGHT );
    }

    // the field at the end: the claimed area and the trail, or the whole picture with the final text
    public static final void drawFinal( Graphics g, boolean won ) 
    {
        if( won ) 
        {
            g.setColor( 0 );
            g.fillRect( 0, 0, 240, 320 );
            // Won: the whole picture at (14, 8), its place over the field, under the final text
            // strings[37] wrapped to 220 pixels.
            g.drawImage( titleImage, 14, 8, Graphics.TOP|Graphics.LEFT );
            Screens.drawBackground( g );
            GameCanvas.fontMedium.drawText( g, Language.strings[ 37 ], 120, 232, 220, Graphics.TOP|Graphics.HCENTER );
            return;
        }
        drawClaimedArea( g );
        drawTrail( g );
    }
}
