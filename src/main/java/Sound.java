/*
 * Plays MIDI tracks through MIDP media Players, keeping at most one current track. playSound
 * closes the current track's player, builds a fresh one with loadTrack and starts it only when no
 * other player is running; stopSound stops one player, or all of them, without closing it. Every
 * entry point does nothing while LineGame.soundOn is false.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class Sound 
{
    
    public static final String[] trackPaths = new String[] 
    {
        "/res/title.mid",
        "/res/levelclear.mid",
        "/res/fr.mid",
        "/res/gameover.mid",
    };
    
    /**
     * These are loop counts indexed by track number; loadTrack rejects indexes past
     * trackPaths.length, so only the first four entries are used, and a count of 1 plays a track
     * once.
     */
    public static final int[] times = new int[]
    {
        1,
        1,
        1,
        1,
        1,
        1,
        1
     };
    
    public static final Player[] players = new Player[trackPaths.length];
    
    /**
     * A value of -1 means no track has been played yet.
     */
    public static int currTrack = -1;
  

    /**
     * Each call builds a new Player for the track and stores it in its slot; a bad index, missing
     * sound or a media failure leaves the slot unchanged.
     */
    public static final void loadTrack(int track)
    {
        if( !LineGame.soundOn)
            return;
        if ( track < 0 || track >= trackPaths.length ) 
        {
            return;
        }        
        
        try 
        {
            InputStream input = trackPaths.getClass().getResourceAsStream( Sound.trackPaths[ track ] );
            
            Sound.players[ track ] = Manager.createPlayer( input, "audio/midi" ); 
            
            // loop track n times
            Sound.players[ track ].setLoopCount( Sound.times[ track ]);
        } 
        catch( MediaException e ) 
        {
                e.printStackTrace(); 
        } 
        catch( IOException e ) 
        {
                e.printStackTrace();
        }            
    }
    
    public static final void playSound( final int track ) 
    {
        if( !LineGame.soundOn)
            return;
        
        System.out.println( "playSound: " + track );
        try 
        {      
            if ( track < 0 || track >= trackPaths.length ) 
            {
                return;
            }
            
            // Closing and clearing the previous slot releases its player before the new one is
            // made; it also runs when the same track is replayed.
            if( currTrack >= 0 && Sound.players[ currTrack ] != null )
            {
                // first of all, stop current player, and close it.
                if( Sound.players[ currTrack ].getState() == Player.STARTED )
                {
                    Sound.players[ currTrack ].stop();
                }
                Sound.players[ currTrack ].close();
                Sound.players[ currTrack ] = null;
            }
            // set a new current track.
            currTrack = track;         
            loadTrack( track );
            
            // A null slot here means loadTrack failed, so nothing is prefetched or started.
            final Player player = Sound.players[ track ];
            if (player == null) return;
            player.prefetch();
                
            // count the playing tracks
            boolean isPlaying = false;
            {
                // The previous current player has already been set to null, so only players
                // stopped by neither call, such as a different track's player, can block the
                // start.
                for ( int i = 0; i < trackPaths.length; ++i) 
                {
                    if (players[i] != null && players[i].getState() == Player.STARTED) 
                    {isPlaying = true;
                    }                  
                }
            }
            
            // play the track
            if( !isPlaying ) 
            {   
                player.start(); 
            }
        } 
        catch( MediaException e ) 
        {
        } 
    }
    public static final void stopSound( final int track ) 
    {
        System.out.println( "stopSound: " + track );
        if (!LineGame.soundOn)
            return;

        try 
        {
            if ( track >= trackPaths.length ) 
            {
                return;
            }
            
            // A negative track stops every loaded player; players stay open, so a later playSound
            // still closes them.
            if (track < 0)
            {
                for (int i = 0; i < trackPaths.length; i++)
                {
                    if (players[i] != null) players[i].stop();
                }
            }
            else
            {              
                final Player player = players[track];
                if (player != null) player.stop();
            }
        } 
        catch( MediaException e ){}
    }
}
