/*
 * Keeps text layout settings for a HAVi visible and draws marked-up text by handing them to a
 * DVBTextRenderer. Setters check and store values in fields. When a renderer exists, they also
 * forward alignment, wrapping, line space and tab spacing to it. Orientation, start corner and
 * letter space are only stored. render works out the drawing rectangle from the component bounds
 * and the insets argument, resolves an automatic line space, creates or updates the renderer under
 * a lock, and then draws, passing the overflow listener list along.
 */
package org.dvb.ui;

import com.philips.bluray.ui.dvb.DVBTextRenderer;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

import org.havi.ui.HTextLayoutManager;
import org.havi.ui.HVisible;

public class DVBTextLayoutManager implements HTextLayoutManager 
{


	private int horizontalAlign;
	private int verticalAlign;
	private int lineOrientation;
	private int startCorner;
	private boolean wrap;
	private int lineSpace;
	private int letterSpace;
	private int horizontalTabSpace;
	private DVBTextRenderer renderer=null;
	private Vector listenerList;
	private Insets insets;
	private final Object rendererLock = new Object();
    
	private static final int  ADDITIONAL_DEFAULT_LINE_SPACE = 7;
    
	private static final byte ZERO = 0;
    
	public static final int HORIZONTAL_START_ALIGN = 1;
	public static final int HORIZONTAL_END_ALIGN = 2;
	public static final int HORIZONTAL_CENTER = 3;
	public static final int VERTICAL_START_ALIGN = 4;
	public static final int VERTICAL_END_ALIGN = 5;
	public static final int VERTICAL_CENTER = 6;
	public static final int LINE_ORIENTATION_HORIZONTAL = 10;
	public static final int LINE_ORIENTATION_VERTICAL = 11;
	public static final int START_CORNER_UPPER_LEFT = 20;
	public static final int START_CORNER_UPPER_RIGHT = 21;
	public static final int START_CORNER_LOWER_LEFT = 22;
	public static final int START_CORNER_LOWER_RIGHT = 23;

	public void render(String markedUpString, Graphics g, HVisible v, Insets insets) 
	{
		// x and y are overwritten so drawing starts at the inset origin. For example, 200x100
		// bounds with insets left 10, right 10, top 5, bottom 5 give the rectangle (10,5,180,90);
		// with null insets the full width and height are kept.
		Rectangle bounds = v.getBounds();
        
		if(insets == null)
		{
			bounds.x = ZERO;
			bounds.y = ZERO;
		}
		else
		{
			bounds.x = insets.left;
			bounds.y = insets.top;
			bounds.width = bounds.width - ((insets.left)+(insets.right));
			bounds.height = bounds.height - ((insets.top)+(insets.bottom));
		}
		
		// -1 == auto: the line space is then set to font size + 7
		if (lineSpace == -1)
		{
			// The field itself is overwritten, so getLineSpace then returns the computed value
			// (font size 24 gives 31), and later renders keep it even if the font changes.
			lineSpace = v.getFont().getSize() + ADDITIONAL_DEFAULT_LINE_SPACE;
		}

		// The lock makes concurrent renders create at most one renderer; the drawing call below
		// runs outside it.
		synchronized (rendererLock)
		{
			if(renderer==null)
			{
				renderer = new DVBTextRenderer(horizontalAlign,verticalAlign,wrap,lineSpace,horizontalTabSpace);
			}
			else
			{
				/* If a lineSpace of -1 was set previously, the renderer doesn't know about
				 * the computed lineSpace, so pass it on again.
				 */
				renderer.setLineSpace(lineSpace);
			}
		}
		renderer.render(bounds, markedUpString, g, v, listenerList);
	}

	public DVBTextLayoutManager() 
	{
		// Defaults are start alignments, horizontal lines, upper-left corner, wrapping on,
		// automatic line space (-1), no letter space and tab spacing 56.
		this(HORIZONTAL_START_ALIGN,
			 VERTICAL_START_ALIGN,
			 LINE_ORIENTATION_HORIZONTAL,
			 START_CORNER_UPPER_LEFT,
			 true,
			 -1,
			 0,
			 56);
	}

	public DVBTextLayoutManager(
        int hAlign, 
        int vAlign, 
        int orientation, 
        int corner, 
        boolean wrapping, 
        int lineSpacing, 
        int letterSpacing, 
        int tabSpacing) 
	{
		// These setters run while renderer is still null, so they only store fields and skip values
		// they do not accept.
		setHorizontalAlign(hAlign);
		setVerticalAlign (vAlign);
		setLineOrientation (orientation);
		setStartCorner (corner);
		setTextWrapping (wrapping);
		setLineSpace (lineSpacing);
		setLetterSpace (letterSpacing);
		setHorizontalTabSpacing (tabSpacing);
		listenerList = new Vector();
		// The renderer gets the values the setters stored, as render does when it creates one.
		renderer = new DVBTextRenderer(horizontalAlign,verticalAlign,wrap,lineSpace,horizontalTabSpace);
		// render reads only its insets argument, not this field; setInsets and getInsets just
		// store and return it.
		insets = new Insets(ZERO,ZERO,ZERO,ZERO);        
	}

	public void setHorizontalAlign(int align)
	{
		// Any value other than the three constants is ignored and the previous value stays (0
		// during construction).
		if ((align == HORIZONTAL_START_ALIGN) ||
			(align == HORIZONTAL_END_ALIGN) ||
			(align == HORIZONTAL_CENTER))
		{
			horizontalAlign = align;
			if(renderer!= null) renderer.setHAlign(horizontalAlign);
		}
	}

	public void setVerticalAlign(int align) 
	{
		if ((align == VERTICAL_START_ALIGN) ||
			(align == VERTICAL_END_ALIGN) ||
			(align == VERTICAL_CENTER))
		{
			verticalAlign = align;
			if(renderer != null) renderer.setVAlign(verticalAlign);
		}
	}

	public void setLineOrientation(int orientation) 
	{
		if ((orientation == LINE_ORIENTATION_HORIZONTAL) ||
			(orientation == LINE_ORIENTATION_VERTICAL))
		{
			// Only stored; nothing here passes orientation to the renderer.
			lineOrientation = orientation;
		}
	}

	public void setStartCorner(int corner) 
	{
		
		if ((corner == START_CORNER_LOWER_LEFT) ||
			(corner == START_CORNER_LOWER_RIGHT) ||
			(corner == START_CORNER_UPPER_LEFT) ||
			(corner == START_CORNER_UPPER_RIGHT))
		{
			// Only stored, like the orientation.
			startCorner = corner;
		}
	}

	public void setTextWrapping(boolean wrapping) 
	{
		wrap = wrapping;
		if(renderer != null) renderer.setWrap(wrap); 
	}

	public void setLineSpace(int space)
	{
		// No range check: any int, including -1 for automatic, is stored and forwarded.
		lineSpace = space;
		if(renderer != null) renderer.setLineSpace(lineSpace);
	}

	public void setLetterSpace(int space)
	{
		// Stored and returned only; the renderer never receives it.
		letterSpace = space;
	}

	public void setHorizontalTabSpacing(int tabSpacing) 
	{
		/* check tabSpacing is not negative */
		if (tabSpacing < ZERO)
		{
			// Negative spacing is clamped, so -8 becomes 0.
			tabSpacing = ZERO; 
		} 
		horizontalTabSpace = tabSpacing;
		if (null != renderer) renderer.setHorizontalTabSpace(horizontalTabSpace);
	}
	
	public int getHorizontalAlign()
	{
		return horizontalAlign;
	}
    
	public int getVerticalAlign() 
	{
		return verticalAlign;
	}
    
	public int getLineOrientation() 
	{
		return lineOrientation;
	}
    
	public int getStartCorner() 
	{
		return startCorner;
	}
    
	public boolean getTextWrapping() 
	{
		return wrap;
	}
    
	public int getLineSpace() 
	{
		return lineSpace;
	}
    
	public int getLetterSpace()
	{
		return letterSpace;
	}

	public int getHorizontalTabSpacing() 
	{
		return horizontalTabSpace;
	}
    
	public void setInsets(Insets aInsets) 
	{
		insets = aInsets;
	}
    
	public Insets getInsets() 
	{
		return insets;
	}
    
	public void addTextOverflowListener(TextOverflowListener listener) 
	{
		// Duplicates are found by identity (==), so adding the same listener twice keeps one
		// entry; the list goes to the renderer on every render.
		int i=listenerList.size()-1;
		boolean isContain = false;
        
		while ( (-1)<i )
		{
			if ( listener == listenerList.elementAt(i) )
			{
					isContain = true;
			}
			i--;
		}
        
		if ( !isContain )
		{
			listenerList.addElement(listener);
		}
	}

	public void removeTextOverflowListener(TextOverflowListener listener) 
	{

        if(listenerList != null)
		{
			// Walking from the end means each removal shifts only elements already checked, so
			// every identical entry is removed without skipping any.
			int i=listenerList.size()-1;
        
			while ( (-1)<i )
			{
            
				if ( listener == listenerList.elementAt(i) )
				{
					listenerList.removeElementAt(i);
				}
            
				i--;
			}
		}
	}

}
