/*
 * Loads the localized UI strings from a bundled resource into the static strings table, which the
 * drawing code reads by fixed index. loadLanguage picks the resource by numeric id and reads one
 * length-prefixed string per table slot, in order.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class Language 
{
    // localized strings, filled by loadLanguage()
    public static String[] strings = new String[65];
    
    public static String[] languageNames = new String[] { "English ","Français","Deutsch","Italiano","Español","Cesky"
		
    };
    public static String[] softKeyNames = new String[] { "Select","Sélect.","Ausw.","Selez.","Selec.","Vybrat"
		
    };
    
    static
    {
        String[] exitKeyNames = new String[] { "Exit","Quitt.","Verl.","Uscire","Salir","Konec"
	};
    }

	/**
	 * Ids 1 to 6 each select their own file; any other id, including 0 or a negative one, falls
	 * through to the default resource.
	 */
	public static final void loadLanguage( int id) 
	{
            String languageFile;

            switch( id )
            {
                case 1:
                    languageFile = "/English_utf.txt";
                    break;
                case 2:
                    languageFile = "/French_utf.txt";
                    break;
                case 3:
                    languageFile = "/German_utf.txt";
                    break;
                case 4:
                    languageFile = "/Italian_utf.txt";
                    break;
                case 5:
                    languageFile = "/Spanish_utf.txt";
                    break;
                case 6:
                    languageFile = "/Czech_utf.txt";
                    break;
                default:
                    languageFile = "/US_utf.txt";
                    break;
            }
            
                try 
                {
                    // The path is resolved through the running MIDlet's class, so
                    // lineMidlet.instance must already be set; the leading slash makes the name
                    // absolute.
                    InputStream is  = lineMidlet.instance.getClass().getResourceAsStream(languageFile);
                    DataInputStream dis = new DataInputStream(is);
                    // Each readUTF takes a two-byte length followed by modified UTF-8 bytes, so
                    // the resource must hold at least 65 such entries back to back.
                    for(int i = 0; i < strings.length; i++)
                    {
                        strings[i] = dis.readUTF();
                    }
                    
                    System.gc();
                    is.close();
                    System.gc();
                } 
                catch(Exception e) 
                {
                    // A missing resource or a short file ends up here; entries read before the
                    // failure keep their new text and the rest keep their previous values.
                    System.out.println( "Error loading language: " + e.toString() );
                }
             
        }
	

}
