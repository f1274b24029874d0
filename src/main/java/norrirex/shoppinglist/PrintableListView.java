package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultCaret;

/**
 * A scroll pane that displays a list of items (menus, categories or category
 * nodes) in a table, with a title header and a notes area below it that can
 * show nutritional information.
 * 
 * It is also able to print its contents.
 */
public class PrintableListView extends JScrollPane implements Printable
{

  /**
   * The items currently in the view.
   */
  private Vector items = null;

  /**
   * The table that displays the items, if any.
   */
  private JTable table = null;

  /**
   * The text area containing the notes at the bottom, if any.
   */
  private JTextArea notesArea = null;

  /**
   * Helper class used to position each component in the view. The table, 
   * table header, and notes fill up the width of the view.
   */
  private GridBagPanel layoutHelper = null;

  /**
   * The width of the viewport area, if any. If the view is being initialized
   * for printing, this is the printableWidth.
   */
  private int viewportWidth = 0;

  /**
   * The height of a line of text, if any. This is used to make rows more or
   * less tall based on the font.
   */
  private int lineHeight = 0;

  /**
   * The height of a line of text in the category font, if any.
   */
  private int smallLineHeight = 0;

  /**
   * The PageFormat to be used for printing. Should be set through the 
   * constructor if it can be used to print the list; or remain unset if
   * used simply to display the items.
   */
  private PageFormat pageFormat;

  /**
   * The Window used to store the List that is being printed, if any.
   */
  private JWindow printWindow = null;

  /**
   * The number of pages that this printable view needs in order to be 
   * completely printed, or -1 if that has not yet been computed.
   */
  private int pageCount;

  /**
   * The ordinate of the top of the current page view.
   */
  private int pageTop;

  /**
   * The height of the currently loaded page slice.
   */
  private int pageSliceHeight;

  /**
   * The width of a page.
   */
  private int printWidth;

  /**
   * The height of a page.
   */
  private int printHeight;

  /**
   * The font that each row is drawn in by default.
   */
  private Font primaryFont = null;

  /**
   * The font used to display headers
   */
  private Font boldFont = null;

  /**
   * The font used to display category names.
   */
  private Font categoryFont = null;

  /**
   * The font used for the notes at the bottom of the nutritive information,
   * if it is being displayed.
   */
  private Font notesFont = null;

  /**
   * The color used to display the text in the table.
   */
  private Color textColor = null;

  /**
   * Is this menu being printed or merely displayed?
   */
  private boolean printing = false;

  /**
   * The background color to use (default is white).
   */
  private Color background = Color.white;

  /**
   * Constructor to use when the PrintableListView is to be displayed.
   */
  public PrintableListView()
  {
    super();
    setVerticalScrollBarPolicy( VERTICAL_SCROLLBAR_ALWAYS );
    addComponentListener( new ComponentAdapter()
    {

      /**
       * If the view is resized, rebuild the interface.
       */
      public void componentResized( ComponentEvent e )
      {
        // Nothing is built until items have been set.
        if ( PrintableListView.this.items != null )
        {
          // rebuilds the table with the correct width
          PrintableListView.this.clearViewport();
          PrintableListView.this.rebuild();
        }
      }
    } ); // end new ComponentAdapter...
  }

  /**
   * Constructor for use when the PrintableListView is being used to print a list.
   * 
   * @param pageFormat the PageFormat to use when printing the list.
   */
  public PrintableListView( PageFormat pageFormat )
  {
    super();
    // Print mode makes buildTable keep the page width instead of reading the viewport.
    printing = true;
    this.pageFormat = pageFormat;
    this.viewportWidth = (int) Math.floor( pageFormat.getImageableWidth() );
    setBackground( background );
    setOpaque( true );
    // pageCount of -1 makes the first print call lay out the first page.
    resetPageCount();
  }

  /**
   * Sets the items for the view.
   * 
   * @param items The Vector of items that should be displayed in the view.
   */
  public void setItems( Vector items )
  {
    this.items = items;
  }

  public void setBackground( Color background )
  {
    // Stored so the header, panel and print setup reuse it. Field initializers run after super(),
    // so the initial white replaces any value stored during JScrollPane construction.
    this.background = background;
    super.setBackground( background );
    getViewport().setBackground( background );
  }

  /**
   * Resets the view's scroll position to the top.
   */
  public void resetView()
  {
    if ( notesArea != null )
    {
      // This set the caret to the top of the notes, in case the
      // user clicked there earlier
      notesArea.setCaret( new DefaultCaret() );
    }
    // We always scroll to the top of the view
    getVerticalScrollBar().setValue( 0 );
  } // end resetView

  private void buildTable()
  {
    // When printing, viewportWidth keeps the page width set by the constructor.
    if ( !printing )
    {
      viewportWidth = getViewport().getExtentSize().width;
    }

    // A new table, header renderer, notes area and panel are built on every call. Nothing from the
    // previous build is reused.
    table = new JTable();
    table.setOpaque( false );
    table.setShowHorizontalLines( false );
    table.setShowVerticalLines( false );
    // Use our own model
    table.setModel( new ItemTableModel4( getTitle(), items ) );
    table.setRowSelectionAllowed( false );
    table.setDefaultRenderer( Object.class, new TableCellRenderer()
    {
      JLabel label;

      boolean header;

      int extraHeight;

      {
        label = new JLabel( "" )
        {
          public Dimension getPreferredSize()
          {
            // Rows are made taller by the extra height
            return new Dimension( super.getPreferredSize().width,
                    super.getPreferredSize().height + extraHeight );
          } // end getPreferredSize

          public Dimension getMinimumSize()
          {
            // Rows are made taller by the extra height
            return new Dimension( super.getMinimumSize().width,
                    super.getMinimumSize().height + extraHeight );
          } // end getMinimumSize
        }; // end anonymous subclass of JLabel
        // Body cells are not headers, so they get no extra height and their text sits at the
        // bottom of the row.
        header = false;

        if ( header )
        {
          extraHeight = 35;
        }
        else
        {
          extraHeight = 0;
          label.setVerticalAlignment( JLabel.BOTTOM );
        }
        label.setOpaque( false );
      } // end renderer definition

      public Component getTableCellRendererComponent( JTable table,
              Object value, boolean isSelected, boolean hasFocus,
              int row, int column )
      {
        // value must not be null. Category cells show their name instead of toString().
        String text = value.toString();
        if ( value instanceof Category )
        {
          text = ( ( Category ) value ).getName();
        }

        // The <HTML> prefix makes the label render the text as HTML.
        if ( header
                || PrintableListView.this.items instanceof Category
                || PrintableListView.this.items instanceof CategoryNode )
        {
          label.setHorizontalAlignment( SwingConstants.CENTER );
          label.setText( "<HTML><CENTER>" + text + "</CENTER>" );
        }
        else
        {
          label.setHorizontalAlignment( SwingConstants.CENTER );
          label.setText( text );
        }

        // The same label is reused for every cell, so color, font and text are set on each call to
        // keep one cell's settings out of the next.
        label.setForeground( PrintableListView.this.textColor );
        if ( header )
        {
          label.setFont( PrintableListView.this.boldFont );
        }
        else if ( PrintableListView.this.items instanceof Category )
        {
          if ( value instanceof ReadOnlyRecipe )
          {
            label.setFont( PrintableListView.this.categoryFont );
          }
          else
          {
            label.setFont( PrintableListView.this.primaryFont );
          }
        }
        else if ( PrintableListView.this.items instanceof CategoryNode )
        {
          // Categories are displayed in the category font
          if ( value instanceof Category )
          {
            label.setFont( PrintableListView.this.categoryFont );
          }
          else if ( value instanceof ReadOnlyRecipe )
          {
            // We display the recipe name in bold
            label.setText( "<HTML><B>" + text + "</B>" );
            label.setFont( PrintableListView.this.primaryFont );
          }
          else
          {
            label.setFont( PrintableListView.this.primaryFont );
          }
        }
        else
        {
          // All other element types are treated alike
          label.setFont( PrintableListView.this.primaryFont );
          if ( value instanceof CategoryNode )
          {
            label.setText( "<HTML><I>" + text + "</I>" );
          }
          else if ( value instanceof Category )
          {
            // Categories are displayed underlined and in bold
            label.setText( "<HTML><U><B>" + text + "</B></U>" );
          }
          else if ( value instanceof ReadOnlyRecipe )
          {
            // Recipes are displayed in bold
            label.setText( "<HTML><B>" + text + "</B>" );
          }
        }
        return label;
      } // end getTableCellRendererComponent

    } ); // end table.setDefaultRenderer(Object.class, renderer)

    // Display items in the header using center justification
    JTableHeader tc = table.getTableHeader();
    tc.setDefaultRenderer( new TableCellRenderer()
    {
      JLabel label;

      boolean header;

      int extraHeight;

      {
        label = new JLabel( "" )
        {
          // The header label reports 35 pixels more height than its text needs, which makes the
          // header row that much taller.
          public Dimension getPreferredSize()
          {
            // Rows are made taller by the extra height
            return new Dimension( super.getPreferredSize().width,
                    super.getPreferredSize().height + extraHeight );
          } // end getPreferredSize

          public Dimension getMinimumSize()
          {
            // Rows are made taller by the extra height
            return new Dimension( super.getMinimumSize().width,
                    super.getMinimumSize().height + extraHeight );
          } // end getMinimumSize
        }; // end anonymous subclass of JLabel
        // header is fixed to true here, so header cells always get the bold font and centered HTML
        // text.
        header = true;

        if ( header )
        {
          extraHeight = 35;
        }
        else
        {
          extraHeight = 0;
          label.setVerticalAlignment( JLabel.BOTTOM );
        }
        label.setOpaque( false );
      } // end renderer definition

      public Component getTableCellRendererComponent( JTable table,
              Object value, boolean isSelected, boolean hasFocus,
              int row, int column )
      {
        String text = value.toString();
        if ( value instanceof Category )
        {
          text = ( ( Category ) value ).getName();
        }

        if ( header
                || PrintableListView.this.items instanceof Category
                || PrintableListView.this.items instanceof CategoryNode )
        {
          label.setHorizontalAlignment( SwingConstants.CENTER );
          label.setText( "<HTML><CENTER>" + text + "</CENTER>" );
        }
        else
        {
          label.setHorizontalAlignment( SwingConstants.CENTER );
          label.setText( text );
        }

        label.setForeground( PrintableListView.this.textColor );
        if ( header )
        {
          label.setFont( PrintableListView.this.boldFont );
        }
        else if ( PrintableListView.this.items instanceof Category )
        {
          if ( value instanceof ReadOnlyRecipe )
          {
            label.setFont( PrintableListView.this.categoryFont );
          }
          else
          {
            label.setFont( PrintableListView.this.primaryFont );
          }
        }
        else if ( PrintableListView.this.items instanceof CategoryNode )
        {
          // Categories are displayed in the category font
          if ( value instanceof Category )
          {
            label.setFont( PrintableListView.this.categoryFont );
          }
          else if ( value instanceof ReadOnlyRecipe )
          {
            // We display the recipe name in bold
            label.setText( "<HTML><B>" + text + "</B>" );
            label.setFont( PrintableListView.this.primaryFont );
          }
          else
          {
            label.setFont( PrintableListView.this.primaryFont );
          }
        }
        else
        {
          // All other element types are treated alike
          label.setFont( PrintableListView.this.primaryFont );
          if ( value instanceof CategoryNode )
          {
            label.setText( "<HTML><I>" + text + "</I>" );
          }
          else if ( value instanceof Category )
          {
            // Categories are displayed underlined and in bold
            label.setText( "<HTML><U><B>" + text + "</B></U>" );
          }
          else if ( value instanceof ReadOnlyRecipe )
          {
            // Recipes are displayed in bold
            label.setText( "<HTML><B>" + text + "</B>" );
          }
        }
        return label;
      } // end getTableCellRendererComponent

    } ); // end tc.setDefaultRenderer(renderer)
    tc.setBackground( background );
    tc.setBorder( BorderFactory.createEmptyBorder() );
    // Fonts and line heights must be loaded before updateRowHeights and the notes font below use
    // them. The first build always loads them, because the fields start as null.
    if ( fontsChanged() )
    {
      loadFonts();
    }

    updateRowHeights();

    notesArea = new JTextArea( "" );
    notesArea.setOpaque( false );
    notesArea.setFont( notesFont );
    notesArea.setEditable( false );
    notesArea.setLineWrap( true );
    notesArea.setWrapStyleWord( true );
    updateNotes();

    // The table is not the direct view of a scroll pane, so JTable does not place its header
    // itself. The header is added to the panel as its own row.
    layoutHelper = new GridBagPanel();
    layoutHelper.setBackground( background );
    layoutHelper.setOpaque( true );
    // The header, the table and the notes are stacked in three rows
    layoutHelper.addComponent( table.getTableHeader(), 0, 0, // x, y
            1, 1, // width, height
            5, 5,
            1.0, 0.0,
            GridBagConstraints.BOTH ); // x-weight, y-weight, and fill
    layoutHelper.addComponent( table, 0, 1, // x, y
            1, 1, // width, height
            5, 5,
            1.0, 0.0,
            GridBagConstraints.BOTH ); // x-weight, y-weight, and fill
    // Only the notes have a vertical weight, so extra height goes to them while the header and
    // table keep their preferred heights.
    layoutHelper.addComponent( notesArea, 0, 2, // x, y
            1, 1, // width, height
            5, 5,
            1.0, 1.0,
            GridBagConstraints.BOTH ); // x-weight, y-weight, and fill

    setViewportView( layoutHelper );
    resetView();
  } // end buildTable

  /**
   * Loads the fonts to use for this view.
   */
  private void loadFonts()
  {
    // The textColor preference must be a string that Color.decode accepts, such as "#202020".
    // Otherwise it throws NumberFormatException.
    textColor = Color.decode( ShoppingList.getPreference( "textColor" ) );
    primaryFont = ShoppingList.getTextFont();

    boldFont = ShoppingList.getTitleFont();

    categoryFont = ShoppingList.getSubtitleFont();

    notesFont = ShoppingList.getFootnoteFont();

    // Font metrics need a Graphics, which is null until this view is displayable. A packed but
    // unshown window supplies one.
    if ( getGraphics() == null )
    {
      // temporarily show it to get its Graphics object
      final JWindow temp = new JWindow();
      temp.pack(); // necessary to get a Graphics object
      lineHeight = temp.getGraphics().getFontMetrics( primaryFont ).getHeight();

      smallLineHeight = temp.getGraphics().getFontMetrics( categoryFont ).
              getHeight();
      temp.dispose(); // don't keep it
    }
    else
    {
      lineHeight = getGraphics().getFontMetrics( primaryFont ).getHeight();

      smallLineHeight = getGraphics().getFontMetrics( categoryFont ).getHeight();
    }

  } // end loadFonts

  /**
   * Returns true if any of the fonts has changed its preference setting
   * since it was last loaded.
   * 
   * @return  true if any of the fonts has changed.
   */
  private boolean fontsChanged()
  {
    // Each font and the text color are compared with their current preferences. A null field, as
    // before the first load, counts as changed.
    boolean result = false;

    if ( textColor == null
            || !textColor.equals(
            Color.decode( ShoppingList.getPreference( "textColor" ) ) ) )
    {
      result = true;
    }

    if ( primaryFont == null
            || !primaryFont.equals( ShoppingList.getTextFont() ) )
    {
      result = true;
    }

    if ( boldFont == null
            || !boldFont.equals( ShoppingList.getTitleFont() ) )
    {
      result = true;
    }

    if ( categoryFont == null
            || !categoryFont.equals( ShoppingList.getSubtitleFont() ) )
    {
      result = true;
    }

    if ( notesFont == null
            || !notesFont.equals( ShoppingList.getFootnoteFont() ) )
    {
      result = true;
    }

    return result;
  } // end fontsChanged

  /**
   * Returns the title to display in this view.
   * 
   * @return  the string to display.
   */
  private String getTitle()
  {
    String result = "";
    // A null or empty list gives an empty title.
    if ( items != null && items.size() != 0 )
    {
      if ( items instanceof Category )
      {
        result = ( ( Category ) items ).getName();
      }
      else if ( items instanceof CategoryNode )
      {
        result = items.toString();
      }
      else
      {
        result = ShoppingList.getLocalizedString( "menusTitle" );
      }
    }
    return result;
  } // end getTitle

  /**
   * Rebuilds the GUI from scratch.
   */
  protected void rebuild()
  {
    buildTable(); // This takes care of everything
  } // end rebuild

  /**
   * Updates the notes that display the nutritive information.
   * 
   * Useful when the user sets the preference to show the information.
   */
  public void updateNotes()
  {
    String notes = "";

    // Notes are filled only for a single Category when the preference is exactly "true", and are
    // cleared in every other case. notesArea must exist, so this may only run after buildTable.
    if ( items instanceof Category )
    {
      // The nutritive information is shown only if the user set the preference
      if ( ShoppingList.getPreference( "displayNutrInMenus" ).equals( "true" ) )
      {
        notes += ( ( Category ) items ).translateLabel( 1, "\n" );
      }
    }

    notesArea.setText( notes );
  } // end updateNotes

  /**
   * Row i of the model must match row i of the table. JTable rejects a row height below 1, so the
   * line heights must have been loaded first. With lineHeight 15, 1.5 * 15 truncates to 22 and 2 *
   * 15 + 1 is 31. With smallLineHeight 12, a category row in a CategoryNode list is 36.
   */
  protected void updateRowHeights()
  {
    // Sets the row heights once the table items are known

    Vector rows = ( ( ListTableModel ) table.getModel() ).getRows();
    // Sets the height of the rows
    for ( int i = 0; i < rows.size(); i++ )
    {

      Object row = rows.elementAt( i );

      if ( items instanceof Category )
      {
        if ( row instanceof ReadOnlyRecipe )
        {
          // Display the category
          table.setRowHeight( i, 2 * smallLineHeight );
        }
        else
        {
          // Display the ingredient
          table.setRowHeight( i, ( int ) ( 1.5 * lineHeight ) );
        }
      }
      else if ( items instanceof CategoryNode )
      {
        if ( row instanceof Category )
        {
          // Display the category name and nutritive information.
          table.setRowHeight( i, 3 * smallLineHeight );
        }
        else if ( row instanceof ReadOnlyRecipe )
        {
          // Display the recipe name
          table.setRowHeight( i, 2 * lineHeight );
        }
        else
        {
          table.setRowHeight( i, ( int ) ( 1.5 * lineHeight ) );
        }
      }
      else
      {
        if ( row instanceof CategoryNode )
        {
          // Add extra margin
          table.setRowHeight( i, 2 * lineHeight + 1 );
        }
        else if ( row instanceof Category )
        {
          table.setRowHeight( i, ( int ) ( 1.5 * lineHeight ) );
        }
        else
        {
          table.setRowHeight( i, lineHeight );
        }
      }
    } // end for
  } // end updateRowHeights

  protected void clearViewport()
  {
    setViewportView( null );
  }

  /*
   * The methods below implement the Printable interface for the PrintableListView
   * class.
   */

  /**
   * Resets the page counter for printing, so that it is computed again
   * the next time a page is printed.
   */
  protected void resetPageCount()
  {
    // -1 is the marker print checks before laying out the first page again.
    pageCount = -1;
  } // end resetPageCount

  /**
   * Computes the size of the next page slice so that it has a height between
   * pageTop and the lower edge of the <code>printHeight</code> rectangle.
   * 
   * It should avoid breaking lines and rows in the notes area and table, respectively.
   */
  private void computePageSlice()
  {
    // Make sure that we are not trying to print under the composite
    if ( pageTop + printHeight > layoutHelper.getSize().height )
    {
      // On the last page the slice is clamped to what is left of the panel. It is zero or negative
      // once pageTop has passed the end.
      pageSliceHeight = layoutHelper.getSize().height - pageTop;
    }
    else
    {
      // Check if the notes area is on the bottom of this page slice
      int notesAreaTop = notesArea.getLocation().y;
      if ( pageTop + printHeight > notesAreaTop )
      {
        // Make sure that we don't break the line of text in the notes area
        int lineHeight = notesArea.getFontMetrics( notesArea.getFont() ).getHeight();

        if ( pageTop > notesAreaTop ) // the page starts in the notes
        {
          // The page starts inside the notes, so the slice is cut to a whole number of lines. With
          // printHeight 700 and lineHeight 13, 700 % 13 = 11 gives a slice of 689. This relies on
          // pageTop lying on a line boundary, which the previous slice ensured.
          pageSliceHeight = printHeight
                  - ( printHeight % lineHeight );
        }
        else
        {
          int pageSliceBottom = pageTop + printHeight;
          // lineons is how far the page bottom reaches into a partial line. With notesAreaTop 500,
          // pageTop 0, printHeight 700 and lineHeight 14, it is 200 % 14 = 4, so the slice becomes
          // 696 and ends on a line boundary.
          int lineons = ( pageSliceBottom - notesAreaTop ) % lineHeight;
          pageSliceHeight = printHeight - lineons;
        }
      }
      else
      {
        // Check if the table is on the bottom of this page slice
        int tableTop = table.getLocation().y;
        if ( pageTop + printHeight > tableTop
                && pageTop + printHeight <
                tableTop + table.getSize().height )
        {
          // Make sure that we don't break the row
          int lastTableRow = table.rowAtPoint( new Point(
                  0, pageTop + printHeight - tableTop ) );
          Rectangle rowRect = table.getCellRect( lastTableRow, 0, true );
          pageSliceHeight = tableTop + rowRect.y - pageTop;
        }
        else
        { // no fancy calculations needed
          pageSliceHeight = printHeight;
        }
      } // end else (notesArea is not under the bottom of this slice)
    } // end else (composite is not partially below the bottom of the page)
  } // end computePageSlice

  /**
   * Returns the number of pages required to fit all of the information that
   * is normally printed by this view.
   * 
   * Uses the declared pageFormat to determine the size of each page.
   * 
   * @return  the number of pages needed to fit all of the information, or
   *          -1 if no pageFormat was declared.
   */
  public int countPages()
  {
    // At any time, we will show the part of the list in the range
    // [pageTop, pageTop + pageSliceHeight).  It is not just
    // the page part [pageTop, pageTop + printHeight) because
    // we don't want to break rows or lines of text.

    // In order to print the table, header, and notes, we will put them 
    // in a temporary panel that has the correct width, then use the 
    // vertical scroll bar to show a  portion of it at the time.

    resetPageCount();

    if ( pageFormat == null )
    {
      return -1; // Can't compute anything without a PageFormat
    }


    // This leaves 5 pixels of margin on each side, matching the +5 translation in print. An
    // imageable height of 648.7 gives a printHeight of 638.
    printWidth = ( int ) Math.floor( pageFormat.getImageableWidth() ) - 10;
    printHeight = ( int ) Math.floor( pageFormat.getImageableHeight() ) - 10;

    // Make sure that the temporary window used to print
    // has now been set up
    if ( printWindow == null )
    {
      // layoutHelper must already exist, so buildTable has to have run before counting or
      // printing. It is given a white paper background whatever the display background is.
      layoutHelper.setBackground( Color.white );
      printWindow = new JWindow();
      // Adding this view to the window removes it from any container it was in before.
      printWindow.getContentPane().add( this,
              BorderLayout.CENTER );
      printWindow.pack();
    }


    // Without scroll bars the viewport spans the full page width, and only the view position
    // selects the part that is shown.
    setVerticalScrollBarPolicy( VERTICAL_SCROLLBAR_NEVER );
    setHorizontalScrollBarPolicy( HORIZONTAL_SCROLLBAR_NEVER );
    printWindow.setSize( printWidth, printHeight );
    // We need the window to be showing in order to compute
    // the layout manager's preferred dimensions.
    printWindow.addNotify();  // show the window in the off screen
    printWindow.validate();

    pageCount = 0;
    pageTop = 0; // first page
    getViewport().setViewPosition( new Point( 0, pageTop ) );

    computePageSlice();

    // Walk through the temporary panel that
    // holds all of the menu information
    while ( pageTop < layoutHelper.getSize().height )
    {
      // We show the next page on the temporary panel
      pageTop += pageSliceHeight;
      computePageSlice();
      printWindow.setSize( printWidth, pageSliceHeight );
      printWindow.validate();

      if ( pageTop < layoutHelper.getSize().height )
      {
        // The position doesn't matter on the last page
        getViewport().setViewPosition( new Point( 0, pageTop ) );
      }
      
      // These steps mirror the ones in print, so the count matches the pages print will produce.
      // Each pass counts the slice that started at the previous pageTop.
      pageCount++;
    } // end while

    int result = pageCount;
    
    // Reset the page counter so that printing it with the print method
    // will work fine.
    resetPageCount();

    return result;
  } // end countPages

  /**
   * Implements the Printable.print method for printing the list.
   */
  public int print( Graphics g, PageFormat format, int pageIndex )
          throws PrinterException
  {
    Graphics2D g2 = ( Graphics2D ) g;

    // Translate the origin to within the page's imageable area
    // and leave 5 pixels free at the top and left of each page
    g2.translate( format.getImageableX() + 5.0, format.getImageableY() + 5.0 );

    printWidth = ( int ) Math.floor( format.getImageableWidth() ) - 10;
    printHeight = ( int ) Math.floor( format.getImageableHeight() ) - 10;

    // At any time, we will show the part of the list in the range
    // [pageTop, pageTop + pageSliceHeight).  It is not just
    // the page part [pageTop, pageTop + printHeight) because
    // we don't want to break rows or lines of text.

    // The page position is kept in fields so that it is remembered
    // between the calls that print successive pages.

    if ( printWindow == null )
    {
      layoutHelper.setBackground( Color.white );
      printWindow = new JWindow();
      printWindow.getContentPane().add( this,
              BorderLayout.CENTER );
      printWindow.pack();
    }

    // -1 means no page has been laid out yet, either on the first call or after countPages reset
    // it.
    if ( pageCount == -1 )
    {
      // Set up the first page
      setVerticalScrollBarPolicy( VERTICAL_SCROLLBAR_NEVER );
      setHorizontalScrollBarPolicy( HORIZONTAL_SCROLLBAR_NEVER );
      printWindow.setSize( printWidth, printHeight );
      // We need the window to be showing in order to compute
      // the layout manager's preferred dimensions.
      printWindow.addNotify();  // show the window in the off screen
      printWindow.validate();

      pageCount = 0;
      pageTop = 0; // first page
      getViewport().setViewPosition( new Point( 0, pageTop ) );

      computePageSlice();
    } // end if
    
    // The view advances only when pageIndex passes pageCount, so repeated calls for the same page,
    // which PrinterJob may make, print the same slice again. Pages must be requested in order,
    // because a skipped index still advances only one slice.
    if ( pageIndex > pageCount )
    {
      pageTop += pageSliceHeight;
      computePageSlice();
      printWindow.setSize( printWidth, pageSliceHeight );
      printWindow.validate();
      if ( pageTop < layoutHelper.getSize().height )
      {
        // The position doesn't matter on the last page
        getViewport().setViewPosition( new Point( 0, pageTop ) );
      }
      pageCount++;
    }

    // Once pageTop reaches the height of the laid-out panel, all content has been printed.
    if ( layoutHelper.getSize().height <= pageTop )
    {
      return Printable.NO_SUCH_PAGE;
    }
    else
    {
      // Translate the origin to the position of the page just
      // loaded in the temporary window
      g2.translate( 0, -pageTop );
      g2.setColor( Color.white );
      // Fill the entire area, margins included
      g2.fillRect( -5, -5, printWidth + 10, printHeight + 10 );
      g2.setColor( Color.black );

      // Use the clip feature so that only the current page slice is printed
      g2.setClip( new Rectangle( 0, pageTop, printWidth, pageSliceHeight ) );
      layoutHelper.printAll( g2 );

      // Now we erase the area below the page slice that we just printed
      g2.setClip( new Rectangle( -5, pageTop - 5, printWidth + 10, 
              printHeight + 10 + printHeight ) );
      g2.setColor( Color.white );
      g2.fillRect( -5, pageTop + pageSliceHeight, printWidth + 10, 
              printHeight + 10 );
      g2.setColor( Color.black );

      // Draw a delimiter of our page
      g2.drawRect( -5, pageTop - 5, printWidth + 9, printHeight + 9 );
      return Printable.PAGE_EXISTS;
    }
  } // end print

  /**
   * Should be called once the printing is done (or aborted).
   */
  public void closePrintWindow()
  {
    if ( printWindow != null )
    {
      printWindow.dispose();
      printWindow = null; // recreate every time
    }
  } // end closePrintWindow
}
