import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Form that lists the top five scores plus a sixth line for the entry in progress. Scores and
 * names live in static six-slot arrays shared by every instance, and slot 5 is the editing slot.
 */
public final class HiScore extends Form implements CommandListener 
{
    /**
     * Constructs a HiScore with the specified title and internal record ID.
     */
    public HiScore( int recordID, final String strings[], final String charset ) 
    {
        // strings[1] is the title. The strings array needs at least seven entries, because attach
        // reads indices 3, 4 and 6 and the entry line reads index 0.
        super( strings[1] );	

        this.recordID = recordID;
        this.strings = strings;
        this.charset = charset;
    }


    /**
     * Sets the current Display and Command listener.
     *
     * @param display The Display for this MIDlet
     */
    public final void attach( Display display, Displayable prevScr ) 
    {
        // Display and listener are bound only on the first attach; later calls keep the first
        // display.
        if( this.display == null ) 
        {
            this.display = display;
            setCommandListener( this );
        }

        // change the menu command
        if( menuCommand != null )
            removeCommand( menuCommand );

        new Command( strings[3], Command.BACK, 1 );

        try 
        {
            Integer.parseInt( strings[6] );
        } 
        catch( NumberFormatException e )
        {
        }
        // The previous menu command was removed above, so repeated attach calls leave a single OK
        // command.
        menuCommand = new Command( strings[4], Command.OK, 1 );

        addCommand( menuCommand );
    }


    /**
     * Saves the scores to a RecordStore.
     *
     * @param recordStore The RecordStore
     *
     * @return The last RecordStore ID written
     */
    public final int saveScores( RecordStore recordStore, int recordID, String[] names, int[] scores ) throws RecordStoreException 
    {
        System.out.println( "save hiscore" );

        // records
        byte[] record;

        // record ID
        int id = this.recordID;

        // With no store, returns -1 before anything is written.
        if( recordStore == null )
            return -1;
		
        try 
        {
            // streams
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream( baos );

            // update scores
            if( recordID == 0 ) 
            {
                HiScore.scores = scores;
                HiScore.names = names;
                for( int n = 0; n <= 5; ++n ) 
                {
                    appendScoreLine( n );
                }
            }
			
            // number of scores
            daos.writeInt( lastIndex );

            // scores
            for( int i = 0; i <= 5; ++i ) 
            {
                daos.writeInt( HiScore.scores[i] );
            }

            // close streams
            daos.flush();

            // convert to byte array
            record = baos.toByteArray();

            // create the RecordStore on the first run, overwrite on second
            if( recordID == 0 ) 
            {
                // Layout is two records, scores at the field's recordID and names at the next ID;
                // loadScores reads the same two IDs.
                recordStore.addRecord( record, 0, record.length );
            } 
            else 
            {
                recordStore.setRecord( id, record, 0, record.length );
            }

            // increment the ID
            ++id;

            // reset stream
            baos.reset();

            // write the names
            int length = 0;
            // A null or UTF-8 charset keeps writeUTF. Any other charset builds raw bytes by hand
            // in a fixed 128-byte buffer.
            if ( charset == null || charset.equals( "UTF-8" ) )
            {
            } 
            else 
            {

                baos.close(); baos = null;
                daos.close(); daos = null;

                record = new byte[128];
                length = 0;
            }

            // write each name
            for( int i = 0; i <= 5; ++i ) 
            {
                try 
                {
                    if ( daos != null )
                        daos.writeUTF( HiScore.names[i] );
                    else 
                    {
                        byte[] temp = HiScore.names[i].getBytes( this.charset );
                        // One length byte precedes each name. Each name must stay within 127 bytes
                        // so the loader reads a positive length, and the six names plus six length
                        // bytes must fit in 128. Six 10-byte names take 66.
                        record[ length++ ] = ( byte )temp.length;
                        System.arraycopy( temp, 0, record, length, temp.length );
                        length += temp.length;
                    }
                } catch( UnsupportedEncodingException ue ) {}
            }
            if ( daos != null ) 
            {
                daos.flush();
                // convert to byte array
                record = baos.toByteArray();
                length = record.length;
                baos.close();
                daos.close();
            }

            // create the RecordStore on the first run, overwrite on second
            if( recordID == 0 ) 
            {
                recordStore.addRecord( record, 0, length );
            } 
            else 
            {
                recordStore.setRecord( id, record, 0, length );
            }
            // On success the result is the field's recordID + 2.
            ++id;
        } catch( IOException ie ) {}

        // return the last record ID
        return id;
    }


    /**
     * Loads the hi-scores from a RecordStore.
     *
     * @param recordStore The RecordStore
     *
     * @return The last RecordStore ID loaded
     */
    public final int loadScores( RecordStore recordStore ) throws RecordStoreException 
    {
        System.out.println( "loading hiscore" );
        // records
        byte[] record;

        // record ID
        int id = this.recordID;

        int i, recordSize, length;

        // Both records are read into this 128-byte buffer, so neither may exceed 128 bytes.
        record = new byte[128];

        recordSize = recordStore.getRecord( id++, record, 0 );

        // streams
        ByteArrayInputStream bais = new ByteArrayInputStream( record );
        DataInputStream dis = new DataInputStream( bais );

        try 
        {
            // number of scores
            lastIndex = dis.readInt();

            // scores
            length = ( recordSize >> 2 ) - 1;
            for( i = 0; i < length; ++i ) 
            {
                scores[i] = dis.readInt();
            }

            // reset stream
            bais.reset();

            // read the names
            if ( charset == null || charset.equals( "UTF-8" ) )
            {
            } 
            else 
            {
                bais.close(); bais = null;
                dis.close(); dis = null;
                length = 0;
            }

            // get record
            recordStore.getRecord( id++, record, 0 );

            // read each name
            for( i = 0; i <= 5; ++i ) 
            {
                if ( dis != null )
                    names[i] = dis.readUTF();
                else 
                {
                    try 
                    {
                        // Raw layout matches saveScores: length byte at record[length], name bytes
                        // right after.
                        names[i] = new String( record, length + 1, record[length], charset );
                        length += ( record[length] + 1 );
                    } catch( UnsupportedEncodingException ue ) 
                    {
                        // Returns -1 with the names table only partly filled.
                        return -1;
                    }
                }
                appendScoreLine( i );
            }
            if ( dis != null ) 
            {
                bais.close();
                dis.close();
            }
        } catch( IOException ie ) 
        {
            // Covers a short record as well; the ID is still returned.
            ie.printStackTrace();
        }

        // return the last record ID
        return id;
    }

    /**
     * Inserts a new score into the array, and gives it a position. Names must
     * occupy the same positions as the respective scores.
     *
     * @param score The new score
     * @param updateLabels Should the new score label be added as well?
     *
     * @return 0 = Not a high score, 1 = high score
     */
    public final int insertScore( int score, boolean updateLabels ) 
    {
        // not a top-5 score
        if( score <= scores[4] ) 
        {
            return 0;
        }

        // Only reports whether the score qualifies; nothing changes.
        if( !updateLabels )
            return 1;

        // get position
        int pos = 4;
        // Shifts lower entries down one slot, dropping the old fifth. Inserting 35 into
        // 50,40,30,20,10 gives 50,40,35,30,20 with pos = 2.
        while( scores[pos] < score ) 
        {
            // A new top score leaves pos at -1, so it becomes 0 below.
            if( --pos < 0 )
                break;
            scores[pos+1] = scores[pos];
            names[pos+1] = names[pos];
        }
        ++pos;

        // update positions
        scores[pos] = score;
        // Slot 5 carries the entry's name into its new position.
        names[pos] = names[5]; // name can be set outside, will be overwritten anyway
        if( lastIndex >= pos ) 
        {
            scores[5] = score;
            lastIndex = pos;

            // refresh labels
            refreshScores( pos );
        } 
        else 
        {
            refreshScores( pos );
        }

        // cycle through the high scores
        for( pos = 0; pos < 5; ++pos ) 
        {
            // found score
            if( scores[pos] == score ) 
            {
                lastIndex = pos;
            }
        }

        return 1;
    }


    /**
     * Refreshes the display labels for the scores, between the lastIndex and
     * fromIndex parameters.
     *
     * @param fromIndex The score index from which refreshing the labels should occur, inclusively.
     */
    public final void refreshScores( int fromIndex ) 
    {
        // prevent going out of bounds
        if( fromIndex >= 5 )
            return;

        // delete all necessary elemets
        while( size() > fromIndex ) 
        {
            delete( fromIndex );
        }

        // insert all score labels again
        for( int n = fromIndex; n <= 5; ++n ) 
        {
            appendScoreLine( n );
        }
    }


    /**
     * Appends the next score line to the form.
     *
     * @param i The current indexed score
     */
    private void appendScoreLine( int i )
    {
        // Spacer item, then the current entry shown at rank lastIndex + 1.
        if( i == 5 ) 
        {
            append( "     \n" );
            append( strings[0] + (lastIndex+1) + ". " + scores[5] + "   " + names[5] + '\n' );
        }
        else
        {
            int n;
            String score;
            StringBuffer builder = new StringBuffer();
            score = String.valueOf( scores[i] );
            builder.append( (i+1) + ". " + score );

            // how many spaces are necessary?
            n = score.length() + names[i].length();
            // Pads the score and name out to 14 characters with at least one space: "1200" and
            // "ANNA" get 6 spaces.
            if( n < 14 ) 
                n = 14 - n;
            else 
                n = 1;

            // append the spaces
            while( n > 0 ) 
            {
                builder.append( ' ' );
                --n;
            }
            builder.append( names[i] + '\n' );
            append( builder.toString() );
        }
    }

    /** Overrides commandAction(). */
    public final void commandAction( Command c, Displayable s ) 
    {
    }
    public Display display;
    public Command menuCommand;
    public String[] strings;
    public String charset;
    public int recordID;

    // record scores (6 is for editing)
    public static String[] names = new String[6];
    public static int[] scores = new int[6];
    public static int lastIndex = 5;
}
