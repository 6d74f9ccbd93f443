/*
 * Draws text in one of six preset looks, each pairing a proportional system font with a colour
 * chosen by type. drawString turns a centre, right or bottom anchor into a top-left position by
 * measuring the string, then draws it in the type's colour and puts the caller's colour back.
 * drawText splits text with wrap and stacks the lines one font height apart.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The game's fonts, drawn with the phone's own: a size, a style and a colour for each type.
public final class Font2 
{
    // 0 small/default, 1 selected, 2 disabled, 3 large, 4 credits, 5 menu titles
    private static final int[] colours = new int[] { 0xffffff, 0xffe400, 0x707070, 0xffffff, 0x202020, 0xffa700 };

    public Font font;
    public int colour;

    public Font2( int type ) 
    {
        // Types 1, 3, 4 and 5 are bold and types 3 and 5 large, so type 4 is bold small; a type
        // outside 0..5 throws at the colours lookup below.
        font = Font.getFont( Font.FACE_PROPORTIONAL, ( type == 1 || type >= 3 ) ? Font.STYLE_BOLD : Font.STYLE_PLAIN, ( type == 3 || type == 5 ) ? Font.SIZE_LARGE : Font.SIZE_SMALL );
        colour = colours[ type ];
    }

    public final void drawString( Graphics g, String s, int x, int y, int anchor ) 
    {
        if( ( anchor & Graphics.HCENTER ) != 0 ) 
        {
            x -= font.stringWidth( s ) / 2;
        } 
        else if( ( anchor & Graphics.RIGHT ) != 0 ) 
        {
            x -= font.stringWidth( s );
        }
        if( ( anchor & Graphics.BOTTOM ) != 0 ) 
        {
            y -= font.getHeight();
        }
        // Only the colour is put back; the font set here stays on g.
        int previous = g.getColor();
        g.setFont( font );
        g.setColor( colour );
        g.drawString( s, x, y, Graphics.TOP|Graphics.LEFT );
        g.setColor( previous );
    }

    public final void drawText( Graphics g, String s, int x, int y, int anchor ) 
    {
        // No text is wider than Integer.MAX_VALUE, so only '\n' breaks lines.
        drawText( g, s, x, y, Integer.MAX_VALUE, anchor );
    }

    public final void drawText( Graphics g, String s, int x, int y, int width, int anchor ) 
    {
        Vector lines = wrap( s, width );
        for( int i = 0; i < lines.size(); ++i ) 
        {
            drawString( g, (String)lines.elementAt( i ), x, y + i * font.getHeight(), anchor );
        }
    }

    /**
     * Breaks a text into lines at '\n', and at the spaces where a line would be wider than width pixels.
     */
    public final Vector wrap( String s, int width ) 
    {
        Vector lines = new Vector();
        int start = 0;
        int space = -1;
        // The extra pass at i == length reads as '\n' and flushes the last line, so an empty
        // string yields one empty line.
        for( int i = 0; i <= s.length(); ++i ) 
        {
            char c = i < s.length() ? s.charAt( i ) : '\n';
            if( c != ' ' && c != '\n' ) 
            {
                continue;
            }
            // Breaks at most once per space, at the previous one: with "aa bb cc" too wide but "aa
            // bb" fitting, the end gives "aa bb" then "cc"; a single word wider than width stays
            // whole.
            if( space > start && font.substringWidth( s, start, i - start ) > width ) 
            {
                lines.addElement( s.substring( start, space ) );
                start = space + 1;
            }
            if( c == '\n' ) 
            {
                lines.addElement( s.substring( start, i ) );
                start = i + 1;
            }
            space = i;
        }
        return lines;
    }
}
