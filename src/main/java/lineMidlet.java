/*
 * MIDlet entry point: on the first startApp it builds the GameCanvas, records itself and its
 * Display in statics, and starts a thread that keeps calling the game loop with a 240x320 size.
 * destroyApp clears the volatile running flag, so the thread leaves its loop and calls
 * notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class lineMidlet extends MIDlet implements Runnable 
{   
    public static GameCanvas game;
    private Thread thread;
    public static String appVersion = "0.0.0";
    public static volatile boolean running = false;
    public static lineMidlet instance;
    public static Display display;
    
      
    public final void startApp() 
    {
        if( lineMidlet.game == null ) 
        {
            try 
            {
                lineMidlet.game = new GameCanvas();
            } 
            catch( Exception e ) 
            {
                System.out.println( e );
            }
            
            // These statics are set before the thread starts, so the loop can read them.
            instance = this;
            appVersion = getAppProperty( "MIDlet-Version" );
            display = Display.getDisplay( this );  
            
            thread = new Thread( this );
            running = true;
            thread.start();       
        }
    }
    
    public final void destroyApp( boolean unconditional )
    {
        running = false;
    }

    public final void pauseApp()
    {
    }
    
    public final void run() 
    {
        while( running == true ) 
        {
            // runGameLoop is called again each time it returns, until running is false.
            game.runGameLoop( display , 240, 320 );
        }
        notifyDestroyed();
    } 
}
