package com.philips.bluray.ui.dvb;

import com.philips.bluray.logger.Log;

import java.awt.Font;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.n3.nanoxml.IXMLBuilder;
import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLException;
import net.n3.nanoxml.XMLParseException;

import org.dvb.ui.FontFormatException;

/**
 * This class is used to parse the font index file which hold information such as font style , font location
 *
 */
public class FontParser implements IXMLBuilder
{
    /**
     * Logger entry name
     */
    private final static String ENTNAME = FontParser.class.getName();

    /**
     * Stack stores the tag that the font parser is processing .
     * For example , if the <filename> tag is processed , then the font parser will push the <filename>
     * tag into the stack and pop out while it is finished processing the tag.
     */
    private Stack stack = null;

    /**
     * Prototype element.
     */
    private IXMLElement prototype = null;

    /**
     * Maps xml tag names to their identifiers.
     */
    private final Map types;

    /**
     * Unique identifier of font directory tag.
     */
    private final static int FONTDIRECTORY = 1;

    /**
     * Unique identifier of font tag.
     */
    private final static int FONT = 2;

    /**
     * Unique identifier of filename tag.
     */
    private final static int FILENAME = 3;

    /**
     * Unique identifier of fontformat tag.
     */
    private final static int FONTFORMAT = 4;

    /**
     * Unique identifier of style tag.
     */
    private final static int STYLE = 5;

    /**
     * Unique identifier of name tag.
     */
    private final static int NAME = 6;

    /**
     * Unique identifier of size tag.
     */
    private final static int SIZE = 7;

    /*
     * Found Element Types
     */
    /**
     * fontdirectory tag name.
     */
    private final static String TAGNAME_FONTDIRECTORY = "fontdirectory";

    /**
     * Font tag name.
     */
    private final static String TAGNAME_FONT = "font";

    /**
     * Filename tag name.
     */
    private final static String TAGNAME_FILENAME = "filename";

    /**
     * Fontformat tag name.
     */
    private final static String TAGNAME_FONTFORMAT = "fontformat";

    /**
     * Style tag name.
     */
    private final static String TAGNAME_STYLE = "style";

    /**
     * Name tag name.
     */
    private final static String TAGNAME_NAME = "name";

    /**
     * Size tag name.
     */
    private final static String TAGNAME_SIZE = "size";

    /**
     * Font entry.
     */
    private FontEntry fontEntry = null;

    /**
     * List that stores the parsed fonts.
     */
    private List fontList = new ArrayList();

    /*
     * Allowed value
     */
    /**
     * Only allow OTF format.
     */
    private final static String ALLOWED_FONTFORMAT = "OTF";

    /**
     * Allowed filename length, do not include ".otf".
     */
    private final static int ALLOWED_FILENAME_LENGTH = 5;

    /**
     * Allowed filename extention name.
     */
    private final static String ALLOWED_FILENAME_EXT = ".otf";

    /**
     * Initialize the font parser with element tag.
     */
    public FontParser()
    {
        super();
        prototype = new XMLElement();
        types = new HashMap();

        // Identifiers start at 1 because assignEntry maps an unknown tag to 0.
        types.put(TAGNAME_FONTDIRECTORY, new Integer(FONTDIRECTORY));
        types.put(TAGNAME_FONT, new Integer(FONT));
        types.put(TAGNAME_FILENAME, new Integer(FILENAME));
        types.put(TAGNAME_FONTFORMAT, new Integer(FONTFORMAT));
        types.put(TAGNAME_STYLE, new Integer(STYLE));
        types.put(TAGNAME_NAME, new Integer(NAME));
        types.put(TAGNAME_SIZE, new Integer(SIZE));
    }

    /**
     * Called when a new parsing is started.
     *
     * @param systemID
     *            the SYSTEM ID of the parsed data
     * @param lineNr
     *            the starting line
     */
    public void startBuilding( String systemID, int lineNr )
    {
        // A fresh stack for each parse; fontEntry and fontList keep their state from earlier
        // parses.
        stack = new Stack();
    }

    /**
     * Called when a new toplevel processing instruction has been read.
     *
     * @param target
     *            the target of the processing instruction
     * @param reader
     *            the reader for reading the data of the processing instruction
     */
    public void newProcessingInstruction( String target, Reader reader )
    {
    }

    /**
     * Called when a new XML element is opened.
     *
     * @param name
     *            the full name of the element
     * @param nsPrefix
     *            the namespace prefix associated with the element or
     *            <code>null</code> if no namespace is associated
     * @param nsURI
     *            the namespace URI associated with the element or
     *            <code>null</code> if no namespace is associated
     * @param systemID
     *            the SYSTEM ID of the parsed data holding the element
     * @param lineNr
     *            the line where the data of the element starts
     * @throws XMLParseException
     *             if the element cannot be opened
     */
    public void startElement( String name, String nsPrefix, String nsURI, String systemID, int lineNr )
        throws XMLParseException
    {
        Log.debug(ENTNAME, "startElement: found <" + name + "> tag");

        String fullname = name;
        if ( nsPrefix != null )
            fullname = nsPrefix + ':' + name;
        // An element is created for every tag, known or not, so pushes and pops stay balanced with
        // the tags.
        IXMLElement xmlElement = prototype.createElement(fullname, nsURI, systemID, lineNr);

        if (TAGNAME_FONTDIRECTORY.equals(name))
        {
            // fontdirectory is accepted only as the root. When it appears nested, the error points
            // at the element that is still open.
            if (!stack.empty())
            {
                Log.error(ENTNAME, "startElement: starting parsing new 'fontdirectory' element before finishing last");
                IXMLElement top = (IXMLElement)stack.peek();
                throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                "Found tag <fontdirectory> before previous was closed");
            }
        }
        else
        {
            if (TAGNAME_FONT.equals(name))
            {
                // A <font> opened while an entry is still pending only logs. The pending entry is
                // replaced and never reaches fontList.
                if (fontEntry != null)
                {
                    Log.error(ENTNAME, "startElement: font entry is not null");
                }
                Log.debug(ENTNAME, "startElement: new FontEntry()");
                fontEntry = new FontEntry();
            }
            // Every element other than fontdirectory needs an open parent; as the root element,
            // peek on the empty stack throws EmptyStackException.
            IXMLElement top = (IXMLElement)stack.peek();
            top.addChild(xmlElement);
        }
        stack.push(xmlElement);
    }

    /**
     * Called when a new attribute was detected.
     *
     * @param key
     *            the full name of the attribute
     * @param nsPrefix
     *            the namespace prefix associated with the attribute or
     *            <code>null</code> if no namespace is associated
     * @param nsURI
     *            the namespace URI associated with the attribute or
     *            <code>null</code> if no namespace is associated
     * @param value
     *            the unescaped value of the attribute
     * @param type
     *            the type of the attribute ("CDATA", ...)
     */
    public void addAttribute( String key, String nsPrefix, String nsURI, String value, String type )
    {
        Log.debug(ENTNAME, "addAttribute: key = '" + key + "', nsPrefix = '" + nsPrefix + "', nsURI = '"
           + nsURI + "', value = '" + value + "', type = '" + type + "'");

        String fullname = key;
        if ( nsPrefix != null )
            fullname = nsPrefix + ':' + key;
        IXMLElement top = (IXMLElement)stack.peek();
        if (nsPrefix != null)
            top.setAttribute(fullname, nsURI, value);
        else
            top.setAttribute(fullname, value);
    }

    /**
     * Called after all attributes were processed.
     *
     * @param name
     *            the full name of the element
     * @param nsPrefix
     *            the namespace prefix associated with the element or
     *            <code>null</code> if no namespace is associated
     * @param nsURI
     *            the namespace URI associated with the element or
     *            <code>null</code> if no namespace is associated
     */
    public void elementAttributesProcessed( String name, String nsPrefix, String nsURI )
    {
    }

    /**
     * Called after the content of a new XML element was processed. This method
     * is called even if the XML element is empty.
     *
     * @param name
     *            the full name of the element
     * @param nsPrefix
     *            the namespace prefix associated with the element or
     *            <code>null</code> if no namespace is associated
     * @param nsURI
     *            the namespace URI associated with the element or
     *            <code>null</code> if no namespace is associated
     * @throws XMLException
     *             if the element cannot be ended
     */
    public void endElement( String name, String nsPrefix, String nsURI ) throws XMLException
    {
        Log.debug(ENTNAME, "endElement: found <" + name + "> tag");
        // Assignment happens at the closing tag, so a <font>'s child elements are applied to
        // fontEntry before </font> moves the entry into fontList. A child element outside any
        // <font> finds fontEntry null.
        assignEntry((IXMLElement)stack.pop());
    }

    /**
     * Called when new PCDATA was read.
     *
     * @param reader
     *            the Reader for reading the data
     * @param systemID
     *            the SYSTEM ID of the data
     * @param lineNr
     *            the starting line number
     */
    public void addPCData( Reader reader, String systemID, int lineNr )
    {
        // Reads the whole text segment. blockSize only sizes the buffer: once 2048 characters have
        // been read it doubles to 4096, then to 8192 after 4096, and so on.
        int blockSize = 2048;
        int sum_read = 0;
        StringBuffer data = new StringBuffer(blockSize);
        char[] c = new char[blockSize];
        int n_read = 0;
        for ( ;; )
        {
            if (sum_read >= blockSize)
            {
                blockSize *= 2;
                data.ensureCapacity(blockSize);
            }
            try
            {
                n_read = reader.read(c);
            }
            catch (IOException e)
            {
                // A read error ends the text early, and whatever was read so far is kept as the
                // content.
                break;
            }
            if (n_read < 0)
                break;
            data.append(c, 0, n_read);
            sum_read += n_read;
        }

        IXMLElement top = (IXMLElement)stack.peek();
        top.setContent(data.toString());
    }

    /**
     * Returns the result.
     *
     * @return the result always returns null
     */
    public Object getResult()
    {
        // Results are collected in fontList instead of being returned through the builder.
        return null;
    }

    /**
     * Assigns an Entry to its final position
     *
     * @param element
     *            entry which should be assigned
     */
    private void assignEntry( IXMLElement element ) throws XMLException
    {
        // The lookup uses the full name, so a namespace-prefixed tag such as "x:size" has no
        // identifier and is only logged.
        Integer type = (Integer)types.get(element.getName());
        String content = element.getContent();
        Log.debug(ENTNAME, "assignEntry: processing " + element.getName());
        // unknown tags have no identifier and fall through to the default branch
        switch (type == null ? 0 : type.intValue())
        {
            case FONTDIRECTORY:
            {
                createFontDirectory();
                break;
            }
            case FONT:
            {
                createFont();
                break;
            }
            case FILENAME:
            {
                createFileName(content);
                break;
            }
            case FONTFORMAT:
            {
                createFontFormat(content);
                break;
            }
            case STYLE:
            {
                addStyle(content);
                break;
            }
            case NAME:
            {
                createName(content);
                break;
            }
            case SIZE:
            {
                // A missing attribute defaults to "", which parseInt rejects, so it is reported as
                // not a number.
                createSize(element.getAttribute("min", ""), element.getAttribute("max", ""));
                break;
            }
            default:
            {
                Log.info(ENTNAME, "Unknown Element found in Font Index File: " + element.getName());
                break;
            }
        }
    }

    /**
     * Reads a font index file and creates the entry
     *
     * @param inputStream
     *            the font index file
     * @return true if the font index file was read successfully
     * @throws FontFormatException
     *             if the font index file cannot be parsed
     */
    private boolean readFontIndexFile( InputStream inputStream ) throws FontFormatException
    {
        try
        {
            IXMLParser parser = new FontXMLParser();
            // NonValidator performs no DTD checks, so the structure rules are enforced by the
            // builder methods themselves.
            parser.setValidator(new NonValidator());
            parser.setBuilder(this);
            parser.setReader(new StdXMLReader(inputStream));
            parser.parse();
            return true;
        }
        catch ( XMLException e )
        {
            Log.error(ENTNAME, e, "readFontIndexFile: XMLException occurred: " + e.getMessage());
            throw new FontFormatException("readFontIndexFile: XMLException occurred: " + e.getMessage());
        }
        catch ( IOException e )
        {
            Log.error(ENTNAME, e, "readFontIndexFile: IOException : " + e.getMessage());
            throw new FontFormatException("readFontIndexFile: IOException : " + e.getMessage());
        }
        catch ( ClassCastException e )
        {
            Log.error(ENTNAME, e, "readFontIndexFile: ClassCastException occurred");
            throw new FontFormatException("readFontIndexFile: ClassCastException occurred");
        }
    }

    /**
     * Reads the font index file and returns an array of fontentries.
     *
     * @param fontIndexFileName
     *            name of the font index file
     * @return array of fontentries
     */
    public FontEntry[] getFontList( String fontIndexFileName ) throws IOException, FontFormatException
    {
        FontEntry[] font = null;

        Log.debug(ENTNAME, "getFontList(" + fontIndexFileName + ")");
        FontReader fontReader = new FontReader(fontIndexFileName);
        try
        {
            // The file is opened inside doPrivileged so the read is checked against this code's
            // permissions instead of the caller's. Checked exceptions thrown by run arrive wrapped
            // in PrivilegedActionException and are rethrown below with their original type.
            font = (FontEntry[])AccessController.doPrivileged(fontReader);
        }
        catch (PrivilegedActionException e)
        {
            Exception ex = e.getException();

            if (ex instanceof IOException)
            {
                throw (IOException)ex;
            }
            else if (ex instanceof FontFormatException)
            {
                Log.error(ENTNAME, "getFontList returned FontFormatException: " + ex);
                throw (FontFormatException)ex;
            }
            else
            {
                Log.error(ENTNAME, "getFontList returned RunTimeException: " + ex);
                throw (RuntimeException)ex;
            }
        }
        finally
        {
            try
            {
                // Closes the stream when run failed before reaching its own close. A second close
                // does nothing because close clears is.
                fontReader.close();
            }
            catch ( IOException ioe )
            {
                Log.error(ENTNAME, "getFontList returned IOException");
            }
        }
        return font;
    }

    private void createFontDirectory()
    {
        Log.debug(ENTNAME, "createFontDirectory called");
    }

    /**
     * Copies the current entry to the list and sets it to null
     *
     */
    private void createFont()
    {
        Log.debug(ENTNAME, "createFont called");
        // The entry is added even if some of its child elements were absent; no field is required
        // at this point.
        fontList.add(fontEntry);
        Log.debug(ENTNAME, "createFont: fontEntry added to list, now fontEntry = null");
        fontEntry = null;
    }

    /**
     * Extracts the filenname from a given value and adds it to the current entry
     *
     * @param value
     *            which should be set for the filename
     */
    private void createFileName( String value ) throws XMLException
    {
        Log.debug(ENTNAME, "createFileName called for value = '" + value + "'");
        // Children are assigned only after endElement has popped them, so peek returns the
        // enclosing element, normally the <font>. Parse errors raised here report that element's
        // location, not the child's.
        IXMLElement top = (IXMLElement)stack.peek();
        if (value == null)
        {
            throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                    "Font filename cannot be null");
        }
        else
        {
            // The required length is 5 + 4 = 9 characters, for example "00001.otf". Length is
            // tested before the extension, and the extension before the digits.
            if (value.length() != ALLOWED_FILENAME_LENGTH + ALLOWED_FILENAME_EXT.length())
            {
                throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                        "Font filename '" + value + "' is of length " + value.length() + ", should be "
                        + ( ALLOWED_FILENAME_LENGTH + ALLOWED_FILENAME_EXT.length() ));
            }
            else if (!value.endsWith(ALLOWED_FILENAME_EXT))
            {
                throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                        "Font filename '" + value + "' is not an OTF file" );
            }
            else
            {
                try
                {
                    Integer.parseInt(value.substring(0, ALLOWED_FILENAME_LENGTH));
                }
                catch ( NumberFormatException nfe )
                {
                    throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                            "Font filename '" + value + "' is not of format xxxxx.otf which x is an number");
                }
                fontEntry.setFileName(value);
            }
        }
    }

    /**
     * Extracts the OTF string from a given value and adds it to the current entry
     *
     * @param value
     *            which should be set for the font format
     */
    private void createFontFormat( String value ) throws XMLException
    {
        Log.debug(ENTNAME, "createFont called for value = '" + value + "'");
        // The comparison is case-sensitive, and null content from an empty element fails it.
        if (ALLOWED_FONTFORMAT.equals(value))
        {
            fontEntry.setFontFormat(value);
        }
        else
        {
            IXMLElement top = (IXMLElement)stack.peek();
            throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                    "Font format must be type " + ALLOWED_FONTFORMAT);
        }
    }

    /**
     * Extracts the style string from a given value and adds it to the current entry.
     * BOLD_ITALIC adds the one combined style BOLD|ITALIC.
     *
     * @param value
     *            which should be set for the style
     */
    private void addStyle( String value ) throws XMLException
    {
        Log.debug(ENTNAME, "addStyle called for value = '" + value + "'");
        // The exact-case test comes first, so the equalsIgnoreCase branches below only ever see
        // these four spellings; "bold" is rejected. Null content from an empty element fails here
        // as well.
        if ("PLAIN".equals(value)
                || "BOLD".equals(value)
                || "ITALIC".equals(value)
                || "BOLD_ITALIC".equals(value))
        {
            if ("PLAIN".equalsIgnoreCase(value))
            {
                fontEntry.addStyle(Font.PLAIN);
            }
            else if ("BOLD".equalsIgnoreCase(value))
            {
                fontEntry.addStyle(Font.BOLD);
            }
            else if ("ITALIC".equalsIgnoreCase(value))
            {
                fontEntry.addStyle(Font.ITALIC);
            }
            else if ("BOLD_ITALIC".equalsIgnoreCase(value))
            {
                fontEntry.addStyle(Font.BOLD | Font.ITALIC);
            }
        }
        else
        {
            IXMLElement top = (IXMLElement)stack.peek();
            throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                    "Font style '" + value + "' is not valid, must be PLAIN, BOLD, ITALIC or BOLD_ITALIC");
        }
    }

    private void createName( String value )
    {
        Log.debug(ENTNAME, "createName called for value = '" + value + "'");
        // Any value is accepted here, including null from an empty element.
        fontEntry.setName(value);
    }

    /**
     * Sets the minimum and maximum size to which the current font can be scaled
     *
     * @param min
     *            minimum
     * @param max
     *            maximum
     */
    private void createSize( String min, String max ) throws XMLException
    {
        Log.debug(ENTNAME, "createSize called for min = '" + min + "', max = '" + max + "'");
        // "maxint" in any letter case stands for Integer.MAX_VALUE. For example, min="8" and
        // max="MAXINT" give 8..2147483647, while min="maxint" passes only when max is also
        // "maxint".
        int minSize = 0, maxSize = Integer.MAX_VALUE;

        IXMLElement top = (IXMLElement)stack.peek();
        // check min
        if (min.compareToIgnoreCase("maxint") == 0)
        {
            minSize = Integer.MAX_VALUE;
        }
        else
        {
            try
            {
                minSize = Integer.parseInt(min);
            }
            catch ( NumberFormatException nfe )
            {
                throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                        "Minimum font size '" + min + "' is not a number!");
            }
        }

        // check max
        if (max.compareToIgnoreCase("maxint") == 0)
        {
            maxSize = Integer.MAX_VALUE;
        }
        else
        {
            try
            {
                maxSize = Integer.parseInt(max);
            }
            catch ( NumberFormatException nfe )
            {
                throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                        "Maximum font size '" + max + "' is not a number!");
            }
        }

        // compare min and max
        if (minSize < 0)
        {
            throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                    "Minimum font size '" + minSize + "' cannot be less than zero!");
        }
        if (maxSize < 0)
        {
            throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                    "Maximum font size '" + maxSize + "' cannot be less than zero!");
        }
        // Equal bounds are allowed, fixing the font to a single size.
        if (minSize > maxSize)
        {
            throw new XMLParseException(top.getSystemID(), top.getLineNr(),
                    "Minimum font size '" + minSize + "' cannot be more than maximum font size " + maxSize);
        }
        Log.debug(ENTNAME, "createSize: min = '" + minSize + "', max = '" + maxSize + "'");
        fontEntry.setSize(minSize, maxSize);
    }

    /**
     * This class is used for proper font loading - when
     * running in a doPrivileged block.
     */
    class FontReader implements PrivilegedExceptionAction
    {
        private String filePath = null;
        private FileInputStream is = null;

        /**
         * Constructor
         *
         */
        FontReader( String filePath )
        {
            this.filePath = filePath;
        }

        /**
         * Performs the privileged action.
         *
         */
        public Object run() throws IOException, FontFormatException
        {
            FontEntry[] font = null;
            is = new FileInputStream(filePath);
            // readFontIndexFile either returns true or throws, so a normal return always yields an
            // array.
            if (readFontIndexFile(is))
            {
                // fontList is never cleared, so the array holds every entry parsed by this parser
                // instance so far.
                font = (FontEntry[])fontList.toArray(new FontEntry[fontList.size()]);
            }
            close();
            return font;
        }

        public void close() throws IOException
        {
            if ( is != null )
            {
                is.close();
                is = null;
            }
        }
    }

    /**
     * Class used for parsing font index file. A font index file does not have any Document Type also
     *
     */
    static class FontXMLParser extends StdXMLParser
    {
        /*
         * (non-Javadoc)
         * @see net.n3.nanoxml.StdXMLParser#processDocType()
         */
        protected void processDocType() throws XMLParseException, IOException
        {
            // Document Type is not supported in the font index file; it is skipped.
            char ch;
            // nest starts at 1 for the DOCTYPE's own '<'. Each further '<' in an internal subset
            // must be closed before the declaration ends, and everything up to the final '>' is
            // discarded unread.
            int nest = 1;
            final String type = "OCTYPE";
            final int typeCnt = type.length();

            // following is used as a workaround to simulate a xmlReader.match("!DOCTYPE");

            IXMLReader xmlReader = getReader();
            // The parser calls this after consuming the characters before "OCTYPE", so the loop
            // only has to complete the keyword match.
            for ( int i = 0; i < typeCnt; i++ )
            {
                ch = xmlReader.read();
                if ( ch != type.charAt(i) )
                {

                    throw new XMLParseException(xmlReader.getSystemID(), xmlReader.getLineNr(), "Expected: <!DOCTYPE");
                }
            }
            while ( nest > 0 )
            {

                ch = xmlReader.read();
                if ( ch == '<' )
                {
                    nest++;
                }
                else if ( ch == '>' )
                {
                    nest--;
                }
            }
        }
    }
}
