package com.philips.bluray.ui.dvb;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Stack;
import java.util.Vector;

import org.dvb.ui.DVBColor;
import org.dvb.ui.TextOverflowListener;
import org.havi.ui.HVisible;

public class DVBTextRenderer {
  private Rectangle area;
  private Vector lines;
  private int nrOfRenderedLines;
  private int firstLineToRender;
  private int lastLineToRender;
  private FontMetrics fontMetrics;

  // Horizontal and vertical values set by the application
  private int vAlignment;
  private int hAlignment;
  private String text;

  // Other parameters set by the application
  private boolean wrap;
  private int lineSpace;
  private int horizontalTabSpace;

  private Vector colors;
  private Vector hyperText;
  private int firstLinkPosition;
  private DVBColor linkColour;
  private DVBColor activeLinkColour;
  private DVBColor visitedLinkColour;

  private Color defaultColor;
  private int currentHyperTextMarkup;
  private int space;
  private Vector textOverflowListeners;

  boolean textOverflowVertical;
  boolean textOverflowHorizontal;

  // Vertical and horizontal alignment parameters
  private static final int LEFT_ALIGN = 1;
  private static final int RIGHT_ALIGN = 2;
  private static final int CENTER_HORIZONTAL = 3;
  private static final int TOP_ALIGN = 4;
  private static final int BOTTOM_ALIGN = 5;
  private static final int CENTER_VERTICAL = 6;

  // DVB-MHP markup control characters
  private static final int HYPERTEXT_MARKUP_START = 'A';
  private static final int COLOR_MARKUP_START = 'C';
  private static final int HYPERTEXT_ATTRIBUTES_START = 'D';
  private static final int HYPERTEXT_MARKUP_END = 'a';
  private static final int COLOR_MARKUP_END = 'c';
  private static final int ESCAPE_CHARACTER = 27;

  // Hypertext link states
  public static final int HYPERTEXT_DEFAULT = 0;
  public static final int HYPERTEXT_ACTIVE = 1;
  public static final int HYPERTEXT_VISITED = 2;

  // Default rendering parameters
  public static final boolean WRAP_DEFAULT = true;
  public static final int LINE_SPACE_DEFAULT = -1;
  public static final int HORIZONTAL_TAB_SPACE_DEFAULT = 56;

  private boolean reloadData;
  private boolean reloadMarkup;

  public DVBTextRenderer(int hAlign, int vAlign, boolean wrap, int
      lineSpace, int horizontalTabSpace) {
    // These values are overwritten by initialise. With null metrics, area and text, it stores only
    // alignment, wrap and spacing and clears reloadData. The first render lays out because
    // fontMetrics is still null.
    area = null;
    lines = new Vector();
    nrOfRenderedLines = 0;
    firstLineToRender = 0;
    lastLineToRender = 0;
    fontMetrics = null;
    vAlignment = TOP_ALIGN;
    hAlignment = LEFT_ALIGN;
    text = null;
    this.wrap = true;
    this.lineSpace = -1;
    this.horizontalTabSpace = HORIZONTAL_TAB_SPACE_DEFAULT;
    firstLinkPosition = 0;
    linkColour = new DVBColor(0, 0, 255, 255);
    activeLinkColour = new DVBColor(255, 0, 0, 255);
    visitedLinkColour = new DVBColor(63, 31, 127, 255);
    defaultColor = null;
    currentHyperTextMarkup = 0;
    textOverflowListeners = null;

    reloadData = true;
    reloadMarkup = true;
    textOverflowHorizontal = false;
    textOverflowVertical = false;

    // Alignment and text wrapping parameters
    initialise(null, null, null, hAlign, vAlign, wrap, lineSpace,
        horizontalTabSpace);
  }

  /**
   * Align the rendered text in the vertical centre
   */
  private void alignMiddle() {
    // Get the first available y position in which text can be rendered
    int y = getBlankSpace() / 2;

    // Always render the first n lines where n is given by the formula:
    // (number of fully visible lines in the display area).
    firstLineToRender = 0;
    lastLineToRender = (nrOfRenderedLines - 1);

    // Now perform the alignment
    alignTop(y);
  }

  /**
   * Align the text in the bottom area
   */
  private void alignBottom() {
    // Get the first available y position in which text can be rendered
    int y = getBlankSpace();

    // Always render the last n lines where n is given by the formula:
    // (number of fully visible lines in the display area).
    firstLineToRender = (lines.size() - nrOfRenderedLines);
    // Shows the last nrOfRenderedLines lines. With none to render, first exceeds last and no line
    // is positioned.
    lastLineToRender = (lines.size() - 1);

    // Now perform the alignment
    alignTop(y);
  }

  /**
   * Align the text in the top area
   */
  private void alignTop() {
    // In the top alignment case, use an absolute positioning approach
    int y = Math.min(fontMetrics.getLeading() / 2, getBlankSpace());

    // Always render the first n lines where n is given by the formula:
    // (number of fully visible lines in the display area).
    firstLineToRender = 0;
    lastLineToRender = (nrOfRenderedLines - 1);

    // Now perform the alignment
    alignTop(y);
  }

  /**
   * Align the lines
   * 
   * @param y
   *          Y position of first text line
   */
  private void alignTop(int y) {
    // Make sure the starting position incorporates the text's ascent.
    y += fontMetrics.getAscent();

    // Position the text vertically.
    for (int i = firstLineToRender; i <= lastLineToRender; i++) {
      Line l = (Line) lines.elementAt(i);
      // Offsets are baselines relative to area.y, which Line.render adds, because drawString draws
      // at the baseline.
      l.setYOffset(y);
      y += lineSpace;
    }
  }

  /**
   * Each line is split into words
   */
  class Word {
    /**
     * A Word is a run of text up to a tab, line break, wrap point or end of text, and it can
     * contain spaces. firstIndex and lastIndex are positions in the stripped text.
     */
    private String text;
    private int xOffset;

    private int firstIndex;
    private int lastIndex;
    private FontMetrics fontMetrics;
    private boolean lastWord;
    private int tabsBefore;
    private boolean tabAfter;

    Word(FontMetrics fontMetrics, int index) {
      text = "";
      xOffset = 0;
      firstIndex = lastIndex = 0;
      lastWord = false;
      tabsBefore = 0;
      tabAfter = false;

      this.fontMetrics = fontMetrics;
      this.firstIndex = index;
      this.lastIndex = index;
    }

    /**
     * @return Word's width
     */
    public int getWidth() {
      return fontMetrics.stringWidth(text);
    }

    /**
     * @return x position
     */
    public int getXOffset() {
      return xOffset;
    }

    /**
     * @param xOffset
     *          Word's x position
     */
    public void setXOffset(int xOffset) {
      this.xOffset = xOffset;
    }

    /**
     * Clip word which exceeds the DVBTextRenderer's render area
     */
    public void clip() {
      // First ensure the front of the word isn't off-screen.
      int width = fontMetrics.stringWidth(text);
      // A negative offset comes from right or centre alignment of a line wider than the area.
      // Leading chars are dropped until the rest starts at 0 or beyond. The first loop only
      // estimates; the second trims one char at a time. Insets wider than the component leave
      // a negative area width, which puts the whole run before 0. A run of no width has nothing
      // to drop.
      if (xOffset < 0 && width > 0) {
        int index = Math.min(-xOffset, width) * text.length() / width;
        int newXOffset;
        String str;
        do {
          str = text.substring(index--);
          newXOffset = xOffset + fontMetrics.stringWidth(text)
              - fontMetrics.stringWidth(str);
        } while (newXOffset >= 0 && index >= 0);
        text = str;
        width = fontMetrics.stringWidth(text);
        xOffset = newXOffset;

        // In some cases the loop above is not fulfilled, so an additional check
        // must be performed.
        while ((xOffset < 0) && (text.length() > 0)) {
          text = text.substring(1);
          int difference = fontMetrics.stringWidth(text);
          xOffset += width - difference;
          width = difference;
        }
      }

      // Next, make sure that the end of the word is within the DVBTextRenderer
      // bounds.
      width = fontMetrics.stringWidth(text);
      // The tail is trimmed until the run ends within area.width, and the horizontal overflow flag
      // is raised. The flag is reset only when initialise re-lays out. A run of no width, such as
      // the empty one after trailing tabs, has nothing to trim.
      if (width > 0 && (xOffset + width) > area.width) {
        // Clip the word.
        int w = fontMetrics.stringWidth(text);
        // Start with an approximation of where to clip
        int n = Math.min(xOffset + w - area.width, w) * text.length() / w;
        String newText;
        int newWidth = 0;
        do {
          newText = text.substring(0, text.length() - n--);
          newWidth = fontMetrics.stringWidth(newText);
        } while (xOffset + newWidth <= area.width && n > 0);
        text = newText;

        // In some cases the loop above is not fulfilled, so an additional check
        // must be performed.
        newWidth = fontMetrics.stringWidth(text);
        while (xOffset + newWidth > area.width && text.length() > 0) {
          text = text.substring(0, text.length() - 1);
          newWidth = fontMetrics.stringWidth(text);
        }
        textOverflowHorizontal = true;
      }
    }

    /**
     * @return String within word
     */
    public String getText() {
      return text;
    }

    /**
     * Render Word into DVBTextRenderer area
     * 
     * @param x
     *          x position to start drawing
     * @param y
     *          y position to start drawing
     * @param g
     *          Graphics context
     */
    public void render(int x, int y, Graphics g) {
      // Colours set here stay on the Graphics, so a markup carries over into later words and lines
      // until the next markup.
      if (text.length() > 0) {
        // Start drawing at the specified x position.
        x += xOffset;

        // Force the parent DVBTextRenderer to determine the screen co-ordinates
        // of any hypertext markup positioned inside the word.
        updateHyperText(x, y);

        // A markup that begins after this word is still applied once the whole word is drawn, so
        // it takes effect from the next word.
        int colorIndex = getFirstColorIndex();
        int lastPosition = 0;

        // If there are colour markup sequences to apply here, do so.
        if (colorIndex != -1) {
          int lastColorIndex = getLastColorIndex(colorIndex);
          int startIndex;
          int endIndex = 0;
          ColorMarkup color;
          Color c;
          for (int i = colorIndex; i <= lastColorIndex; i++) {
            startIndex = lastPosition;

            // Determine where to place the string delimiter according to the
            // colour markup index.
            color = (ColorMarkup) colors.elementAt(i);
            // Markup indices are stripped-text positions; subtracting firstIndex makes them
            // relative to this word.
            endIndex = color.getIndex() - firstIndex;
            if (endIndex >= text.length()) {
              endIndex = text.length();
            }
            lastPosition = endIndex;

            // Print the word segment up to the current colour markup.
            String substring = text.substring(startIndex, endIndex);
            if (substring.length() > 0) {
              g.drawString(substring, x, y);
              int w = fontMetrics.stringWidth(substring);
              x += w;
            }

            // Apply the colour markup.
            c = color.getColor();
            if (c == null) {
              c = defaultColor;
            }
            g.setColor(c);
          }
        }

        // Print any remaining text that occurs after the last colour markup
        // index.
        if ((lastPosition >= 0) && (lastPosition < lastIndex)) {
          if (lastPosition >= text.length()) {
            lastPosition = text.length();
          }
          g.drawString(text.substring(lastPosition), x, y);
        }
      }
    }

    /**
     * @param c
     * @return translated character
     */
    char translateChar(char c) {
      char d = c;
      if (d == (char) 160) {
        // Char 160 is measured and drawn as an ordinary space.
        d = ' ';
      }
      return d;
    }

    /**
     * @param text
     * @param index
     * @param firstWordOnLine
     * @return index following the extracted word
     */
    public int extractNextWord(String text, int index,
        boolean firstWordOnLine) {
      // Leading tabs are counted, not stored. The run then extends over spaces. The returned
      // position is just after the last char consumed.
      firstIndex = index;
      int token = index - 1;
      char c;
      int w = 0;
      StringBuffer buf = new StringBuffer("");
      int size = text.length();
      int lastSignificantIndex = index;
      boolean finished = false;
      tabAfter = false;
      tabsBefore = 0;

      // Firstly count the number of Tabs that occur before the start of this
      // Word.
      while (token + 1 < size && text.charAt(token + 1) == '\t') {
        token++;
        tabsBefore++;
      }

      // Next, read each character until a whitespace is found or the end of the
      // string is reached.
      do {
        // If the end of the string is reached.
        if (++token >= size) {
          finished = true;
          lastWord = true;
          continue;
        }

        // Otherwise continue to process the string.
        c = text.charAt(token);

        // Determine if end of line has been reached
        if ((c == '\r') || (c == '\n') || (c == '\t')) {
          // If the character is a new line, find out if a Tab occurs after the
          // Word.
          if (c == '\t') {
            tabAfter = true;
          } else {
            lastWord = true;
          }

          // Wrap the line if necessary, then return.
          w = fontMetrics.stringWidth(buf.toString());
          // A break char still leads to a wrap if the text before it is too wide.
          if (shouldWrap(firstWordOnLine, w)) {
            token = wrapWord(token, lastSignificantIndex, index, buf);
            lastWord = true;
          }
          finished = true;
          continue;
        }

        // In all other cases, translate the char if necessary.
        char echo;
        // With wrapping on, a space is measured before it is appended, so a trailing space alone
        // never forces a wrap.
        if (wrap && (c == ' ')) {
          // Grab the width of the string so far (ie, the preceeding word),
          // append the translated character, then continue.
          w = fontMetrics.stringWidth(buf.toString());
          echo = translateChar(c);
          buf.append(echo);
        } else {
          // Append the translated character, then measure.
          echo = translateChar(c);
          buf.append(echo);
          w = fontMetrics.stringWidth(buf.toString());
        }

        // Wrap the line if necessary.
        if (shouldWrap(firstWordOnLine, w)) {
          token = wrapWord(token, lastSignificantIndex, index, buf);
          finished = true;
          lastWord = true;
        } else if (c == ' ' && token > index) {
          // A space that begins the run is no place to wrap: nothing stands before it, and
          // wrapWord would return index again.
          lastSignificantIndex = token;
          firstWordOnLine = false;
        }
      } while (finished == false);

      // Copy the Word into this object.
      this.text = new String(buf);
      this.lastIndex = token;
      return token + 1;
    }

    /**
     * @param firstWordOnLine
     * @param w
     * @return true if line needs to be wrapped
     */
    private boolean shouldWrap(boolean firstWordOnLine, int w) {
      // The first run on a line never wraps, so a single over-wide run is placed whole and later
      // cut by clip.
      return wrap && !firstWordOnLine && (w > (area.width - xOffset));
    }

    /**
     * Wrap text if exceeds the area width
     * 
     * @param currentPos
     * @param lastSignificantIndex
     *          Starting word index
     * @param index
     * @param buf
     *          StringBuffer containing the word
     * @return word index
     */
    public int wrapWord(int currentPos, int lastSignificantIndex, int index,
        StringBuffer buf) {
      // Cuts buf back to the last space and returns that space's position, so extraction resumes
      // after it. If no space was seen since index, extraction resumes at index and the whole run
      // moves to the next line.
      int returnValue = lastSignificantIndex;
      int removeCount = currentPos - lastSignificantIndex;
      if (lastSignificantIndex == (index)) {
        // Nothing of the run stays on this line, whatever tabs lead it.
        removeCount = buf.length();
        lastSignificantIndex--;
        returnValue = lastSignificantIndex;
      }
      buf.setLength(buf.length() - removeCount);
      return returnValue;
    }

    /**
     * @return true if last word in text
     */
    public boolean isLastWord() {
      return lastWord;
    }

    /**
     * @return number of chars in word
     */
    public int getNumChars() {
      return (lastIndex - firstIndex + 1);
    }

    /**
     * @return number of tabs before
     */
    public int getTabsBefore() {
      return tabsBefore;
    }

    /**
     * @return true if tab after text
     */
    public boolean getTabAfter() {
      return tabAfter;
    }

    /**
     * @return first colour index
     */
    public int getFirstColorIndex() {
      // Finds the first markup at or after this word's start; earlier markups were applied while
      // drawing earlier words.
      int numColors = colors.size();
      int firstIndex = -1;
      for (int i = 0; i < numColors; i++) {
        ColorMarkup col = (ColorMarkup) colors.elementAt(i);
        if (col != null && (col.getIndex() >= this.firstIndex)) {
          firstIndex = i;
          break;
        }
      }
      return firstIndex;
    }

    /**
     * @return last colour index
     */
    public int getLastColorIndex(int firstIndex) {
      int numColors = colors.size();
      int lastIndex = firstIndex;
      for (int i = firstIndex + 1; i < numColors; i++) {
        ColorMarkup col = (ColorMarkup) colors.elementAt(i);
        if (col != null) {
          if (col.getIndex() > this.lastIndex) {
            break;
          }
          lastIndex = i;
        }
      }
      return lastIndex;
    }

    /**
     * bottomLeft is the baseline at the link's first char, and topRight is the top of the ascent
     * at its last char. A link's start and end may fall in different words. A link char that clip
     * cut off is placed at the end of the text left.
     */
    public void updateHyperText(int x, int y) {
      int arrayLength = hyperText.size();

      if (currentHyperTextMarkup >= arrayLength) {
        // All hypertext sequences have now been processed.
        return;
      }

      HyperTextMarkup link = (HyperTextMarkup) hyperText
          .elementAt(currentHyperTextMarkup);

      // Search the hypertext array for the start markup.
      int markupIndex = link.getStartIndex();
      if ((markupIndex >= this.firstIndex)
          && (markupIndex <= this.lastIndex)) {
        // Calculate the length of the string up to the hypertext markup.
        if (markupIndex > this.firstIndex) {
          int dist = markupIndex - this.firstIndex;
          String preText = this.text.substring(0, Math.min(dist, this.text.length()));
          int width = fontMetrics.stringWidth(preText);
          x += width;
        }

        // Determine the border region for the hypertext.
        link.setBottomLeft(new Point(x, y));
      }

      // Search the hypertext array for the end markup.
      markupIndex = link.getEndIndex();
      if ((markupIndex >= this.firstIndex) && (markupIndex <= this.lastIndex)) {
        // Calculate the length of the string up to the hypertext markup.
        if (markupIndex > this.firstIndex) {
          int dist = markupIndex - this.firstIndex;
          String preText = this.text.substring(0, Math.min(dist, this.text.length()));
          int width = fontMetrics.stringWidth(preText);
          x += width;
        }

        // Determine the border region for the hypertext.
        link.setTopRight(new Point(x, y - fontMetrics.getAscent()));

        // All markup in the current word has now been processed.
        currentHyperTextMarkup++;
        return;
      }
    }
  }

  class Line {
    private Vector words;
    private int yOffset;
    private int lineWidth;
    private int stringLength;
    private FontMetrics fontMetrics;
    private int hAlignment;

    /**
     * Constructor
     * 
     * @param fontMetrics
     *          FontMetrics
     * @param w
     *          Line width
     * @param hAlignment
     *          Horizontal text alignment
     */
    Line(FontMetrics fontMetrics, int w, int hAlignment, int index) {
      words = new Vector();
      yOffset = 0;
      lineWidth = 0;
      stringLength = 0;
      this.fontMetrics = fontMetrics;

      lineWidth = w;
      this.hAlignment = hAlignment;

      // Create a new word and add it to the current line.
      words.addElement(new Word(fontMetrics, index));
    }

    public void setWidth(int w) {
      lineWidth = w;
    }

    public void setYOffset(int y) {
      yOffset = y;
    }

    public int getYOffset() {
      return yOffset;
    }

    /**
     * Draws each component word. Adds the yOffset field to the character
     * position before rendering.
     * 
     * @param x
     *          x position for line
     * @param y
     *          Starting y position
     * @param g
     *          Graphics context
     */
    public void render(int x, int y, Graphics g) {
      int size = words.size();
      for (int i = 0; i < size; i++) {
        Word word = (Word) words.elementAt(i);

        word.render(x, y + yOffset, g);
      }
    }

    /**
     * Extracts the next line from a long string
     * 
     * @param str
     *          String to be split into words
     * @param index
     *          Starting character
     * @return token
     */
    public int extractNextLine(String str, int index) {
      // Each run's x follows the width so far, including tab stops and spaces. stringLength
      // records the width up to the end of the last run, without its trailing space, for right and
      // centre alignment.
      words = new Vector();
      int token = index;
      int width = 0;
      Word word = null;
      boolean done = true;

      do {
        done = true;
        word = new Word(fontMetrics, token);
        word.setXOffset(width);
        token = word.extractNextWord(str, token, words.size() == 0);

        // Append a tab space if it occurs before this word.
        width = appendTabSpace(width, word.getTabsBefore()) + word.getWidth();

        // A run that reaches lineWidth is not added. Its start is returned, so the next line
        // begins with it.
        if ((width >= lineWidth) && wrap) {
          done = false;
          continue;
        }

        // Don't forget that words end in whitespace (ie, ' ' and '\n'), so
        // increment by the space width.
        stringLength = width;

        // If this word is the last word in the string, it will not be followed
        // by a space.
        if (!word.isLastWord()) {
          width = appendSpace(width, word);
        }

        index = token;
        words.addElement(word);
      } while ((!word.isLastWord()) && done);

      // If nothing fit, the run is placed alone at x 0 so the caller's loop moves past it.
      if ((width >= lineWidth) && wrap && (words.size() == 0) && wrap) {
        // If creating the first word causes the line to exceed the boundary,
        // don't attempt to split the line and place the word on its own.
        index = token;
        if (word.getText().length() > 0) {
          word.setXOffset(0);
          words.addElement(word);
        }
        stringLength = word.getWidth();
      }
      setHAlign(hAlignment);
      return index;
    }

    /**
     * Aligns the text horizontally
     * 
     * @param align
     *          Alignment type
     */
    public void setHAlign(int align) {
      switch (align) {
      case LEFT_ALIGN:
        alignLeft();
        break;
      case RIGHT_ALIGN:
        alignRight();
        break;
      case CENTER_HORIZONTAL:
        alignCenter();
        break;
      }
    }

    /**
     * @param leftPosition
     *          Word x position
     * @param w
     *          Word to append space to
     */
    private int appendSpace(int leftPosition, Word w) {
      // Tab stops apply only with left alignment. Otherwise a run is followed by one space width.
      if ((hAlignment == LEFT_ALIGN) && (w.getTabAfter())) {
        leftPosition = appendTabSpace(leftPosition, 1);
      } else {
        leftPosition += space;
      }
      return leftPosition;
    }

    /**
     * Append a Tab space
     * 
     * @param width
     *          Previous position
     * @param tabsAfter
     *          Number of subsequent tabs
     */
    private int appendTabSpace(int width, int tabsAfter) {
      // Returns the tab stop at or below width, plus tabsAfter stops. With stops of 56, width 70
      // and one tab give 112, and no tab gives 56. A spacing of 0 (what the layout manager keeps for
      // one below 0) has no stops, so a tab moves nothing.
      if (horizontalTabSpace == 0) {
        return width;
      }
      int tabSpace = (width / horizontalTabSpace) + tabsAfter;
      return (tabSpace * horizontalTabSpace);
    }

    /**
     * Left align text
     */
    private void alignLeft() {
      int leftPosition = 0;
      int numWords = words.size();

      Word word;
      for (int i = 0; i < numWords; i++) {
        // Append a tab space if one or more occur before this word.
        word = (Word) words.elementAt(i);
        leftPosition = appendTabSpace(leftPosition, word.getTabsBefore());
        word.setXOffset(leftPosition);
        word.clip();
        leftPosition = appendSpace(leftPosition + word.getWidth(), word);
      }
    }

    /**
     * Align Line
     * 
     * @param leftPosition
     *          Line x position
     */
    private void align(int leftPosition) {
      int numWords = words.size();

      for (int i = 0; i < numWords; i++) {
        Word word = (Word) words.elementAt(i);
        word.setXOffset(leftPosition);
        word.clip();
        leftPosition = leftPosition + word.getWidth() + space;
      }
    }

    /**
     * Right align text
     */
    private void alignRight() {
      // Negative when the text is wider than the line; clip then cuts the front.
      int leftPosition = lineWidth - stringLength;
      align(leftPosition);
    }

    /**
     * Center align text
     */
    private void alignCenter() {
      int leftPosition = (lineWidth - stringLength) / 2;
      align(leftPosition);
    }
  }

  class ColorMarkup {
    private DVBColor color;
    private int index;

    ColorMarkup(int startIndex) {
      index = startIndex;
      color = null;
    }

    public int extractData(int index, int size, String str) {
      int token = index;
      char c0;
      char c1;
      char c2;
      char c3;
      int result = 0;

      ++token;
      // After the code char comes one skipped char, then four colour chars. If fewer than four
      // follow, color stays null, which is drawn in the default colour, and size - 1 is returned.
      if ((token + 3) >= size) {
        token = size - 1;
      } else {
        c0 = str.charAt(token++);
        c1 = str.charAt(token++);
        // Each of the four chars is taken as one byte value (0..255). c0, c1 and c2 fill bits
        // 16-23, 8-15 and 0-7, and c3 fills bits 24-31. For example, 0x10, 0x20, 0x30, 0xFF give
        // 0xFF102030.
        result = ((int) c0 << 8) + (int) c1;
        c2 = str.charAt(token++);
        result = (result << 8) + (int) c2;
        c3 = str.charAt(token++);
        result = result + ((int) c3 << 24);

        color = new DVBColor(result, true);
      }
      return token;
    }

    public DVBColor getColor() {
      return color;
    }

    public void setColor(DVBColor c) {
      color = c;
    }

    public int getIndex() {
      return index;
    }
  }

  class HyperTextMarkup {
    private int startIndex;
    private int endIndex;
    private Point bottomLeft;
    private Point topRight;
    private String tag;
    private int state;
    private ColorMarkup color;

    HyperTextMarkup(int startIndex) {
      this.startIndex = startIndex;
      endIndex = -1;
      bottomLeft = null;
      topRight = null;
      tag = null;
      state = DVBTextRenderer.HYPERTEXT_DEFAULT;
      color = null;
    }

    /**
     * The layout is one length char, then that many tag chars. The link's colour markup is
     * appended to colors at the link start, so link text is coloured through the normal colour
     * list. setState recolours the link by changing that same object.
     */
    private int extractData(int index, String str) {
      int token = index;
      int size = str.charAt(token);
      StringBuffer buf = new StringBuffer("");
      ++token;
      while (size > 0) {
        size--;
        char c = str.charAt(token++);
        buf.append(c);
      }
      tag = new String(buf);

      color = new ColorMarkup(startIndex);
      color.setColor(linkColour);
      colors.addElement(color);
      return token;
    }

    public int getStartIndex() {
      return startIndex;
    }

    public int getEndIndex() {
      return endIndex;
    }

    public void setEndIndex(int index) {
      endIndex = index;
    }

    public Point getBottomLeft() {
      return bottomLeft;
    }

    void setBottomLeft(Point p) {
      bottomLeft = p;
    }

    public Point getTopRight() {
      return topRight;
    }

    void setTopRight(Point p) {
      topRight = p;
    }

    public String getTag() {
      return tag;
    }

    void setTag(String tag) {
      this.tag = tag;
    }

    public int getState() {
      return state;
    }

    /**
     * Requires extractData to have run, since color is created there. Unknown states are ignored
     * and the previous state is kept.
     */
    public void setState(int linkState) {
      switch (linkState) {
      case DVBTextRenderer.HYPERTEXT_DEFAULT:
        color.setColor(linkColour);
        state = linkState;
        break;
      case DVBTextRenderer.HYPERTEXT_ACTIVE:
        color.setColor(activeLinkColour);
        state = linkState;
        break;
      case DVBTextRenderer.HYPERTEXT_VISITED:
        color.setColor(visitedLinkColour);
        state = linkState;
        break;
      }
    }

    ColorMarkup getColorMarkup() {
      return color;
    }

    void setColorMarkup(ColorMarkup color) {
      this.color = color;
    }
  }

  /**
   * Clears the lines vector and populates it with new elements when the
   * rendering parameters have changed. The text is broken up into lines and
   * words, which are then aligned.
   * 
   * @param fontMetrics
   *          FontMetrics
   * @param area
   *          Render area
   * @param text
   *          Text to render
   * @param hAlign
   * @param vAlign
   * @param wrap
   * @param lineSpace
   * @param horizontalTabSpace
   */
  public void initialise(FontMetrics fontMetrics, Rectangle area, String text,
      int hAlign, int vAlign, boolean wrap, int lineSpace,
      int horizontalTabSpace) {
    // Has the application requested a change that will affect the rendering?
    if (fontMetrics == null || area == null || text == null) {
      // A null fontMetrics, area or text clears any reload request made by a setter and skips
      // layout. The constructor relies on this to store only the parameters.
      reloadData = false;
    } else if (this.text == null || text.compareTo(this.text) != 0) {
      reloadData = true;
      // A new text is the only case that re-parses markup. reloadMarkup stays set until render has
      // drawn once.
      reloadMarkup = true;
    } else if (this.fontMetrics == null
        || !fontMetrics.getFont().equals(this.fontMetrics.getFont())) {
      reloadData = true;
    } else if (this.area == null || !area.equals(this.area)) {
      reloadData = true;
    } else if (hAlign != this.hAlignment
        || this.horizontalTabSpace != horizontalTabSpace) {
      reloadData = true;
    }
    // Parameters are stored whether or not a re-layout follows. wrap and lineSpace are not
    // compared above, so changing them only through these arguments keeps the current layout until
    // something else triggers a reload.
    vAlignment = vAlign;
    hAlignment = hAlign;
    this.wrap = wrap;
    this.horizontalTabSpace = horizontalTabSpace;
    this.lineSpace = lineSpace;

    if (reloadData) {
      reloadData = false;
      textOverflowHorizontal = false;
      this.fontMetrics = fontMetrics;
      this.area = area;
      this.text = text;
      // One space width separates runs in non-left alignment and after runs not followed by a tab.
      space = fontMetrics.stringWidth(" ");
      String str;
      str = extractMarkup(text, reloadMarkup);

      // If the string contains Tab characters, and the display isn't left
      // aligned, replace them with spaces as they are irrelevant.
      if ((hAlignment != LEFT_ALIGN) && (str.indexOf('\t') != -1)) {
        str = str.replace('\t', ' ');
      }

      // Extract each line of text.
      lines = new Vector();
      int n = 0;
      int i = 0;
      int size = str.length();
      // An empty text still gets one empty line, so alignment and line counts have a line to work
      // on.
      if (size > 0) {
        while (i < size) {
          Line line = new Line(this.fontMetrics, this.area.width,
              hAlignment, i);
          i = line.extractNextLine(str, i);
          lines.addElement(line);
        }
        // A trailing newline yields an extra empty line after it.
        if (i > 0 && i == size && (str.charAt(i - 1) == '\n')) {
          Line line = new Line(this.fontMetrics, this.area.width,
              hAlignment, i);
          lines.addElement(line);
        }
      } else {
        Line line = new Line(this.fontMetrics, this.area.width,
            hAlignment, i);

        // The string is empty.
        lines.addElement(line);
      }

      // If a single line's ascent plus descent exceeds the height, nothing is rendered. Otherwise
      // n counts the first line plus every further lineSpace that fits. For example, height 100,
      // ascent 15, descent 5 and lineSpace 20 give (80 / 20) + 1 = 5. lineSpace must be non-zero
      // here.
      if ((this.fontMetrics.getAscent() + this.fontMetrics.getDescent()) > this.area.height) {
        // The text will be too big to fit in the DVBTextRenderer area.
        n = 0;
      } else {
        // Always render the first n lines where n is given by the formula:
        // (number of fully visible lines in the display area).
        n = ((this.area.height - this.fontMetrics.getAscent()
            - this.fontMetrics.getDescent()) / this.lineSpace) + 1;
      }
      nrOfRenderedLines = Math.min(n, lines.size());
      setVAlign(vAlignment);
    }
  }

  /**
   * Renders the text into the given area and notifies the overflow listeners
   * if the text does not fit.
   * 
   * @param area
   *          Render area
   * @param text
   *          Text to render
   * @param g
   *          Graphics context
   * @param c
   *          Visible being rendered
   * @param textOverflowListeners
   *          Listeners to notify on overflow
   */
  public void render(Rectangle area, String text, Graphics g, HVisible c,
      Vector textOverflowListeners) {
    this.textOverflowListeners = textOverflowListeners;
    // Wherever markup gives no colour, the Graphics colour on entry is used.
    defaultColor = g.getColor();
    initialise(g.getFontMetrics(), area, text, hAlignment, vAlignment, wrap,
        lineSpace, horizontalTabSpace);

    // Initialise all hypertext internal variables.
    currentHyperTextMarkup = 0;
    textOverflowVertical = nrOfRenderedLines < lines.size();

    if (nrOfRenderedLines > 0) {
      for (int i = firstLineToRender; i <= lastLineToRender; i++) {
        Line l = (Line) lines.elementAt(i);
        l.render(this.area.x, this.area.y, g);
      }
    }

    // Markup is parsed only on the first render after a text change. Later layouts reuse the
    // recorded links and their states.
    reloadMarkup = false;

    if ((textOverflowHorizontal || textOverflowVertical)
        && this.textOverflowListeners != null) {
      // Listeners are notified from last to first, on every render while either overflow flag is
      // set.
      for (int i = (this.textOverflowListeners.size() - 1); i >= 0; i--) {
        TextOverflowListener currentListener = (TextOverflowListener) (this.textOverflowListeners
            .elementAt(i));
        currentListener.notifyTextOverflow(this.text, c,
            textOverflowHorizontal, textOverflowVertical);
      }
    }
  }

  /**
   * Aligns the text vertically
   * 
   * @param align
   *          Alignment setting
   */
  public void setVAlign(int align) {
    // Repositions lines only, and only once font metrics, area and text are known. Values other
    // than the three vertical constants leave positions unchanged.
    vAlignment = align;
    if ((fontMetrics != null) && (area != null) && (text != null)) {
      switch (vAlignment) {
      case TOP_ALIGN:
        alignTop();
        break;
      case CENTER_VERTICAL:
        alignMiddle();
        break;
      case BOTTOM_ALIGN:
        alignBottom();
        break;
      }
    }
  }

  /**
   * Sets the standard tab space
   * 
   * @param tabSpace
   *          Tab space
   */
  public void setHorizontalTabSpace(int tabSpace) {
    if (horizontalTabSpace != tabSpace) {
      reloadData = true;
    }
    horizontalTabSpace = tabSpace;
  }

  /**
   * Sets the horizontal alignment for the text within the DVBTextRenderer
   * 
   * @param align
   *          Horizontal alignment value
   */
  public void setHAlign(int align) {
    // The flag makes the next initialise re-lay out. render passes the already-stored value, so
    // the comparison there finds no change.
    if (align != hAlignment) {
      reloadData = true;
    }
    hAlignment = align;
  }

  /**
   * Sets the line spacing given in pixels
   * 
   * @param space
   *          Amount of pixels separating each line
   */
  public void setLineSpace(int space) {
    // Only this flag makes a line spacing change re-lay out, since initialise does not compare
    // lineSpace.
    if (this.lineSpace != space) {
      reloadData = true;
    }
    this.lineSpace = space;
  }

  /**
   * Sets or removes carriage return wrapping within the DVBTextRenderer area
   * 
   * @param wr
   *          True if carriage return wrapping is desired
   */
  public void setWrap(boolean wr) {
    // Only this flag makes a wrap change re-lay out, since initialise does not compare wrap.
    if (this.wrap != wr) {
      reloadData = true;
    }
    this.wrap = wr;
  }

  /**
   * @return Rectangle for Render area
   */
  public Rectangle getArea() {
    return area;
  }

  /**
   * @return Available vertical blank space
   */
  private int getBlankSpace() {
    // This is the height left after the rendered lines: the first line takes ascent plus descent,
    // and each further line takes lineSpace. For example, height 100, three lines, lineSpace 20,
    // ascent 15 and descent 5 give 100 - 40 - 20 = 40, so middle alignment starts at 20.
    return area.height - (nrOfRenderedLines - 1) * lineSpace
        - fontMetrics.getAscent() - fontMetrics.getDescent();
  }

  /**
   * @return Active link colour
   */
  public DVBColor getActiveLinkColour() {
    return activeLinkColour;
  }

  /**
   * @return Visited link colour
   */
  public DVBColor getVisitedLinkColour() {
    return visitedLinkColour;
  }

  /**
   * Returns the hypertext colour
   * 
   * @return Hypertext colour
   */
  public DVBColor getLinkColour() {
    return linkColour;
  }

  /**
   * Returns the hypertext markup array
   * 
   * @return Hypertext markup elements
   */
  protected HyperTextMarkup[] getHyperText() {
    int size = hyperText.size();
    HyperTextMarkup[] array = new HyperTextMarkup[size];
    for (int i = 0; i < size; i++) {
      array[i] = (HyperTextMarkup) (hyperText.elementAt(i));
    }
    return array;
  }

  /**
   * Returns the number of lines rendered in the DVBTextRenderer area.
   * 
   * @return Number of rendered lines.
   */
  public int getNumLines() {
    return nrOfRenderedLines;
  }

  /**
   * Returns the index of the array link that the user wants to be highlight.
   * 
   * @return Index of link to be highlighted.
   */
  public int getFirstLinkPosition() {
    return firstLinkPosition;
  }

  /*
   * Returns the height of a line as calculated by the FontMetrics class.
   * 
   * @return Line height.
   */
  public int getLineHeight() {
    return fontMetrics.getHeight();
  }

  /**
   * Strips the DVB text markup from the string, recording the colour and
   * hypertext markup when requested.
   * 
   * @param str
   *          String containing markup
   * @param markupState
   *          Flag indicating if markup is to be processed.
   * @return Translated string
   */
  private String extractMarkup(String str, boolean markupState) {
    // Markup indices recorded here are positions in the stripped output, not in str. Word and Line
    // compare them with character positions of the text they lay out. Colour entries are appended
    // with the current output length, which keeps colors in non-decreasing index order.
    // Word.getFirstColorIndex and getLastColorIndex rely on that order.
    int size = str.length();
    int newPos;
    char c, code;
    Color spaceColor = null;

    StringBuffer buf = new StringBuffer("");
    // Each colour or link start pushes the colour in force before it. The matching end pops that
    // colour and adds a markup that restores it at the current position. The bottom of the stack
    // is null, which Word.render draws in the colour the Graphics held when render began.
    Stack colorStack = new Stack();
    newPos = 0;
    // When markupState is false, the colour and link lists from the previous parse are kept and
    // markup is only skipped. Link states therefore survive a re-layout caused by a font, area or
    // alignment change; only a new text resets them.
    if (markupState) {
      colors = new Vector();
      hyperText = new Vector();
      firstLinkPosition = 0;
      linkColour = new DVBColor(0, 0, 255, 255);
      activeLinkColour = new DVBColor(255, 0, 0, 255);
      visitedLinkColour = new DVBColor(63, 31, 127, 255);
    }

    while (newPos < size) {
      c = str.charAt(newPos++);
      // An escape that is the last char has nothing to select. It falls through to the
      // control-char test below and is kept as text, since 27 lies outside 28 to 31.
      if (c == (char) ESCAPE_CHARACTER && newPos < size) {
        code = str.charAt(newPos++);
        if (markupState) {
          // Process each DVB markup.
          int previousSize = colors.size();
          // One code char after the escape selects the markup. Unknown codes are dropped together
          // with the escape, and nothing after them is skipped.
          switch (code) {
          case HYPERTEXT_MARKUP_START:
            // Hypertext area being specified.
            HyperTextMarkup ht = new HyperTextMarkup(buf.length());
            newPos = ht.extractData(newPos, str);
            hyperText.addElement(ht);
            colorStack.push(spaceColor);
            spaceColor = ht.getColorMarkup().getColor();
            break;
          case COLOR_MARKUP_START:
            // Colour value is specified.
            ColorMarkup color = new ColorMarkup(buf.length());
            newPos = color.extractData(newPos, size, str);
            colors.addElement(color);
            colorStack.push(spaceColor);
            spaceColor = color.getColor();
            break;
          case HYPERTEXT_MARKUP_END: // Fall through
          case COLOR_MARKUP_END:
            // If a hypertext tag has been found, record the index that
            // the text stops.
            if (code == HYPERTEXT_MARKUP_END && hyperText.size() > 0) {
              // An end closes the most recently started link, so starts and ends pair up in order.
              // An end before any link start sets no end index.
              HyperTextMarkup link = (HyperTextMarkup) hyperText
                  .elementAt(hyperText.size() - 1);
              int low = link.getStartIndex();
              int high = buf.length() - 1;
              // Make sure the indices don't include whitespace characters
              // preceding the tag definition.
              // An empty link at the very start has no char to read.
              char c1 = high > low ? buf.charAt(high) : 0;
              // The end index is the last non-whitespace output char of the link, never below its
              // start. For example, link text "Go  " starting at 10 gives an end index of 11.
              while (high > low && (c1 == ((char) 13) || c1 == ((char) 9)
                  || c1 == ((char) 10) || c1 == ((char) 32))) {
                --high;
                c1 = buf.charAt(high);
              }
              link.setEndIndex(high);
            }

            // An end with no open start leaves the colour unchanged and adds no markup.
            if (colorStack.size() > 0) {
              spaceColor = (Color) colorStack.pop();
              ColorMarkup endColor = new ColorMarkup(buf.length());
              endColor.setColor((DVBColor) spaceColor);
              colors.addElement(endColor);
            }
            break;
          case HYPERTEXT_ATTRIBUTES_START:
            newPos = extractHyperTextAttributes(newPos, str);
            break;
          default:
            break;
          }
          // Remove the last colour sequence if it
          // contains the same index as the current sequence.
          int newSize = colors.size();
          // If this escape added a markup at the same output position as the one before it, the
          // earlier one could never take effect, so it is dropped. The previousSize check limits
          // this to markups added by this escape.
          if (newSize > previousSize && newSize > 1) {
            if (((ColorMarkup) colors.elementAt(newSize - 1 - 1))
                .getIndex() == ((ColorMarkup) colors
                .elementAt(newSize - 1)).getIndex()) {
              colors.removeElementAt(newSize - 1 - 1);
            }
          }
        } else {
          // Skip markup data to be processed at a later time.
          switch (code) {
          case HYPERTEXT_MARKUP_START:
            newPos = skipMarkupData(newPos, size, str);
            break;
          case COLOR_MARKUP_START:
            newPos = skipMarkupData(newPos, size, str);
            break;
          case HYPERTEXT_ATTRIBUTES_START:
            newPos = skipMarkupData(newPos, size, str);
            break;
          default:
            break;
          }
        }
      } else if (c == (char) 194) {
        if (newPos < size) {
          char c2 = str.charAt(newPos++);
          if (c2 != (char) 160) {
            buf.append(c);
          }
          buf.append(c2);
        }
      } else if (c < 28 || c > 31) {
        // Not a control character, therefore it should be appended to the
        // buffer.
        buf.append(c);
      }
    }

    // Mark the link at the requested position (limited to the available
    // links) as active.
    if (markupState) {
      // The requested link index is clamped to the last link. With no links the result is -1 and
      // no link is marked.
      int active = Math.min(firstLinkPosition, hyperText.size() - 1);
      if (active >= 0) {
        HyperTextMarkup markup = (HyperTextMarkup) hyperText
            .elementAt(active);
        markup.setState(HYPERTEXT_ACTIVE);
      }
    }

    return new String(buf);
  }

  /**
   * @param index
   * @param str
   * @return Index to continue processing string
   */
  private int extractHyperTextAttributes(int index, String str) {
    // The layout is one length char counting the chars that follow, then a flag char, then data.
    // Only the lowest set flag bit among 1, 2, 4 and 8 is handled. Bit 1 reads a link index. Bits
    // 2, 4 and 8 each read four chars, in the order r, g, b, a, for the default, active and
    // visited link colours.
    int token = index;
    int size = str.charAt(token);
    int red = 0;
    int green = 0;
    int blue = 0;
    int alpha = 0;
    char c;
    ++token;
    if (size > 0) {
      size--;
      c = str.charAt(token++);
    } else {
      c = 0;
    }

    // Check for the synchronized value at the start of the byte sequence.
    // This value determines what follows.
    if ((c & 1) == 1) {
      if (size > 0) {
        size--;
        firstLinkPosition = str.charAt(token++);
      }
    } else if ((c & 2) == 2) {
      if (size >= 4) {
        red = str.charAt(token++);
        green = str.charAt(token++);
        blue = str.charAt(token++);
        alpha = str.charAt(token++);
        linkColour = new DVBColor(red, green, blue, alpha);
      }
      size -= 4;
    } else if ((c & 4) == 4) {
      if (size >= 4) {
        red = str.charAt(token++);
        green = str.charAt(token++);
        blue = str.charAt(token++);
        alpha = str.charAt(token++);
        activeLinkColour = new DVBColor(red, green, blue, alpha);
      }
      size -= 4;
    } else if ((c & 8) == 8) {
      if (size >= 4) {
        red = str.charAt(token++);
        green = str.charAt(token++);
        blue = str.charAt(token++);
        alpha = str.charAt(token++);
        visitedLinkColour = new DVBColor(red, green, blue, alpha);
      }
      size -= 4;
    }
    // Skips whatever the length declared beyond what was read. For example, length 5, flag 2 and
    // four colour chars leave size at 0, so token ends right after the block.
    token += size;
    return token;
  }

  /**
   * Skips to the end of the byte sequence
   * 
   * @param index
   *          Initial index
   * @param size
   *          Size of string
   * @param str
   *          String being processed
   * @return Index to continue processing string
   */
  private int skipMarkupData(int index, int size, String str) {
    // The layout is a length char, then that many data chars. The result points past both and
    // never beyond size. For example, length 5 at index 10 returns 16.
    int token = index;
    int datasize = str.charAt(token);
    token = token + datasize + 1;
    if (token > size) {
      token = size;
    }
    return token;
  }
}
