/*
 * Serves a GridBagPanel as a scroll pane's view, optionally stretching it to fill the viewport.
 * Scroll increments come from an optional Scrollable delegate and fall back to fixed defaults when
 * there is none or it answers zero or less.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class ScrollableWrapper extends GridBagPanel implements Scrollable {
	
    /**
     * Unit increment in pixels, used when the delegate is absent or returns a non-positive value.
     */
    int unitIncrement = 10;
    boolean tracksViewportWidth = false;
    boolean tracksViewportHeight = false;
    boolean fitToViewport = false;
    Scrollable delegate = null;
    JScrollPane scrollPane;
    
	/**
	 * pass a reference to an existing scroll pane to get it's viewport information
	 */
    public ScrollableWrapper(JScrollPane scrollPane, Scrollable delegate, boolean fitToViewport) {
        super();
        this.scrollPane = scrollPane;
        this.delegate = delegate;
        this.fitToViewport = fitToViewport;
    }

	/**
	 * With fitToViewport, each dimension is the larger of the layout's preferred size and the
	 * viewport extent. A preferred 300x200 in a 400x150 viewport gives 400x200, filling the width
	 * and scrolling vertically. This branch needs a non-null scrollPane.
	 */
	public Dimension getPreferredSize() {
		if (fitToViewport) {
		    int width = super.getPreferredSize().width;
		    int height = super.getPreferredSize().height;
			if (scrollPane.getViewport().getExtentSize().width > width) {
				width = scrollPane.getViewport().getExtentSize().width;
			}
			if (scrollPane.getViewport().getExtentSize().height > height) {
				height = scrollPane.getViewport().getExtentSize().height;
			}
			return new Dimension(width,height);
		} else {
		    return super.getPreferredSize();
		}
	}
	
    public void setDelegate(Scrollable delegate) {
        this.delegate = delegate;
    }
    
    /**
     * Uses the same stretched size as getPreferredSize when fitToViewport is set.
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }
    
    /**
     * Scrolls one whole visible rectangle, its height when vertical and its width when horizontal,
     * unless the delegate gives a positive amount.
     */
    public int getScrollableBlockIncrement(Rectangle rectangle,int orientation,int direction) {
        if(delegate == null) {
            if(orientation == SwingConstants.VERTICAL) {
                return rectangle.height;
            } else {
                return rectangle.width;
            }
        } else {
            int answer = delegate.getScrollableBlockIncrement(rectangle,orientation,direction);
            if(answer <= 0) {
                if(orientation == SwingConstants.VERTICAL) {
                    return rectangle.height;
                } else {
                    return rectangle.width;
                }
            } else {
                return answer;
            }
        }
    }
    
    public boolean getScrollableTracksViewportHeight() {
        if(delegate == null) {
            return tracksViewportHeight;
        } else {
            return tracksViewportHeight;
        }
    }
    
    public boolean getScrollableTracksViewportWidth() {
        return tracksViewportWidth;
    }
    
    /**
     * A positive answer from the delegate wins; otherwise unitIncrement is used.
     */
    public int getScrollableUnitIncrement(Rectangle rectangle,int orientation,int direction) {
        if(delegate == null) {
            return unitIncrement;
        } else {
            int answer = delegate.getScrollableUnitIncrement(rectangle,orientation,direction);
            if(answer <= 0) {
                return unitIncrement;
            } else {
                return answer;
            }
        }
    }
    
}
