/*
 * Shows one month as a seven-column Swing table; its first and last rows also hold the trailing
 * and leading days of the neighbouring months, and the selected date is kept in the shared
 * calendar field. The anonymous MonthModel works out each cell's number from the weekday of day 1
 * and the month lengths, and it records monthStartMillis. The selection listener, getCellDate and
 * the month navigation all start from monthStartMillis. Selecting a cell turns its number back
 * into a full date, stores it in calendar and runs every registered CommandTask. The renderer
 * greys out neighbouring-month days, tints highlighted cells and the current day, and bolds days
 * whose saved menu has entries; dropped data is offered to the same listeners.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class CalendarTable extends javax.swing.JTable implements TransferSupport
{
	static java.text.DateFormat dateFormat = DateFormat.getDateInstance();
	/**
	 * Time of day 1 of the displayed month, written by MonthModel.refresh; cell-to-date conversion
	 * and month navigation start from it, so setting a new month or day never overflows a short
	 * month.
	 */
	long monthStartMillis = 0;
	/**
	 * Cell last handled by the selection listener, or -1 after the selection is cleared; it lets
	 * the listener ignore repeated events for the same cell.
	 */
	int selectedRow;
	int selectedColumn;
	MenuManager store;
	MonthModel model;
	/**
	 * Currently selected date; refresh shows the month this date falls in.
	 */
	Calendar calendar = Calendar.getInstance();
	public static String monthNames[] = UiUtil.splitOn(ShoppingList.getLocalizedString("calendarMonths"),',');
	/**
	 * CommandTask objects that run on each selection change and are offered dropped data, in the
	 * order they were added.
	 */
	protected Vector listeners;
	protected CalendarTransferHandler transferHandler;                
	/**
	 * Highlight mode read by isHighlighted: 0 and 1 highlight nothing, 2 the selected week, 3 the
	 * selected month, 4 and above a run of days after the selection.
	 */
	protected int mode;

	// Table model for one month, with the leading and trailing days of the neighbouring months
	abstract class MonthModel extends AbstractTableModel
	{
		public abstract void refresh();
		public abstract int rowOf(int day);
		public abstract int columnOf(int day);
	}
		
	public CalendarTable(Category3 folder)
	{
		super();

		// Week rules for the selection calendar only; the grid always puts Sunday in column 0,
		// because refresh uses DAY_OF_WEEK minus one as the offset.
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setMinimalDaysInFirstWeek(1);
		listeners = new Vector();
		transferHandler = new CalendarTransferHandler(this,0);
		// The start mode preference must parse as an integer, or construction fails with
		// NumberFormatException.
		mode = Integer.parseInt(ShoppingList.getPreference("modeAtStartMenu"));
		this.setToolTipText(ShoppingList.getLocalizedString("calendarTableTip"));
		
		// Shared MenuManager that the renderer reloads for each day cell that has a menu file.
		store = new MenuManager(folder);
		model = new MonthModel()
		{
			String columnHeaders[] = UiUtil.splitOn(ShoppingList.getLocalizedString("calendarColumnHeaders"),',');
			int daysInMonth;
			int daysInPrevMonth;
			int firstDayOffset;
			
			// Constructor
			{
				// Initializer block: computes the layout before the table first asks for rows.
				refresh();
			}
	
			public void refresh()
			{
				// Works on a copy so the selected day in calendar is kept; only its month and year
				// matter here.
				long timeInMillis = calendar.getTimeInMillis();
				Calendar temp = Calendar.getInstance();
				temp.setTimeInMillis(timeInMillis);
				temp.set(Calendar.DAY_OF_MONTH,1);
				// DAY_OF_WEEK is 1 for Sunday, so this is the number of leading cells before day
				// 1: a month starting on a Wednesday (4) gives 3.
				firstDayOffset = temp.get(Calendar.DAY_OF_WEEK)-1;
				monthStartMillis = temp.getTimeInMillis();
				daysInMonth = temp.getActualMaximum(Calendar.DAY_OF_MONTH);
				// The copy is on day 1, so stepping the month back cannot overflow into another
				// month; in January the lenient calendar rolls into December of the previous year.
				temp.set(Calendar.MONTH,temp.get(Calendar.MONTH)-1);
				daysInPrevMonth = temp.getActualMaximum(Calendar.DAY_OF_MONTH);
				fireTableDataChanged();
			}
			public String getColumnName(int i)
			{
				return columnHeaders[i];
			}
			public int getRowCount()
			{
				// Enough weeks to hold the offset plus the days: 31 days with offset 5 gives
				// (31+5-1)/7+1 = 6 rows, and 28 days with offset 0 gives 4.
				return (daysInMonth+firstDayOffset-1)/getColumnCount()+1;
			}
			public int getColumnCount()
			{
				return 7;
			}
			public Object getValueAt(int rowIndex, int columnIndex)
			{
				// The linear cell index minus the offset gives the day: with offset 3 and a 30-day
				// previous month, cell (0,0) gives day -2 and shows 28, and values past
				// daysInMonth restart at 1 for the next month.
				int day = rowIndex*getColumnCount()+columnIndex+1-firstDayOffset;
				if (day < 1) return String.valueOf(daysInPrevMonth+day);
				else if (day > daysInMonth) return String.valueOf(day-daysInMonth); 
				else return String.valueOf(day);
			}
			// String class, resolved once and cached in the static stringClass.
			public Class getColumnClass(int columnIndex) {return stringClass==null?(stringClass=classForName("java.lang.String")):stringClass;};
			public int rowOf(int day)
			{
				// Inverse of getValueAt for days of the shown month: with offset 3, day 1 lands in
				// row 0 and column 3, and day 5 in row 1 and column 0.
				return (day+firstDayOffset-1)/getColumnCount();
			}
			public int columnOf(int day)
			{
				return (day+firstDayOffset-1)%getColumnCount();
			}
		};
		setModel(model);
		// Single selection on both the row and the column models, so at most one cell is selected
		// at a time.
		getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		setDefaultRenderer(stringClass==null?(stringClass=classForName("java.lang.String")):stringClass, 
		new javax.swing.table.TableCellRenderer()
		{
			// One label is reused for every cell, so each call must set its text, colours and font
			// again.
			JLabel label = new JLabel("",SwingConstants.RIGHT);
			Font plainFont = label.getFont().deriveFont(Font.PLAIN);
			Font boldFont = plainFont.deriveFont(Font.BOLD);
			Color todayColor = new Color(255,230,230);
			Color highlightColor = new Color(230,255,230);
			Color defaultBackground = Color.WHITE;

			// Constructor
			{
				label.setOpaque(true);
			}
			public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column)
			{
				label.setText((String)value+" ");
				
				// Can set to gray if it's in the leading or trailing weeks of a month
				int day = Integer.parseInt((String)value);
				// A number above 7 in the first row can only be a previous-month day, and a number
				// below 7 past the third row a next-month day; the same test is repeated in the
				// selection listener and in getCellDate.
				if (row==0 && day>7)
				{
					label.setForeground(Color.GRAY);
				}
				else if (row>2 && day<7)
				{
					label.setForeground(Color.GRAY);
				}
				else
				{
					label.setForeground(Color.BLACK);
				}

				// Can set the highlight color
				if (isSelected) label.setBackground(ShoppingList.selectionColor);
				else if (isHighlighted(row,column,day)) label.setBackground(highlightColor);
				else if (isToday(row,column,day)) label.setBackground(todayColor);
				else label.setBackground(defaultBackground);
				
				String dateKey = getDateKey(row,column,day);
				// Menus are stored as the date key plus .scb in a per-year folder under the menu
				// directory.
				File dayFile = new File(new File(MenuRecipePanel.MENU_DIRECTORY,getYear()),dateKey+".scb");

				label.setFont(plainFont);
				// Bold only when the file exists and loading it into the shared store yields
				// entries; a load failure is printed and the cell stays plain.
				if (dayFile.exists())
				{
					try
					{
						store.loadMenu(getYear(),dateKey);
						if (store.hasEntries())
						{
							label.setFont(boldFont);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				return label;
			}
		});
		setCellSelectionEnabled(true);
		setShowGrid(true);
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		setGridColor(Color.GRAY);
		
		// Starts with the cell of calendar's day in the shown month selected.
		selectedRow = model.rowOf(calendar.get(Calendar.DAY_OF_MONTH));
		selectedColumn = model.columnOf(calendar.get(Calendar.DAY_OF_MONTH));
		// Selected before the listener is attached further down, so no listener runs for this
		// initial selection.
		changeSelection(selectedRow,selectedColumn,false,false);
		
		final ListSelectionListener selectionListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int row = getSelectedRow();
				int column = getSelectedColumn();
				if (row!=-1 && column!=-1)
				{
					// The row and the column selection models both fire for one click; the stored
					// cell makes the second event do nothing.
					if (selectedRow!=row || selectedColumn!=column)
					{
						selectedRow = row;
						selectedColumn = column;
						int day = Integer.parseInt((String)getModel().getValueAt(row,column));
						// Days at top and bottom of the table belong to the neighbouring months
						calendar.setTimeInMillis(monthStartMillis);
						if (row==0 && day>7)
						{
							calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1);
						}
						else if (row>2 && day<7)
						{
							calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)+1);
						}
						calendar.set(Calendar.DAY_OF_MONTH,day);
						refreshListeners();
						requestFocus();
					}
				}
				else
				{
					// Cleared selection: tracking is reset and the listeners are still run.
					selectedRow = -1;
					selectedColumn = -1;
					refreshListeners();				
				}
				repaint();
			}
		};
		getSelectionModel().addListSelectionListener(selectionListener);
		getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
		setTransferHandler(transferHandler);
		// Binds the platform menu shortcut plus X, C and V to the standard TransferHandler cut,
		// copy and paste actions, which act through the installed transfer handler.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),TransferHandler.getCutAction().getValue(Action.NAME));
		getActionMap().put(TransferHandler.getCutAction().getValue(Action.NAME),TransferHandler.getCutAction());
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),TransferHandler.getCopyAction().getValue(Action.NAME));
		getActionMap().put(TransferHandler.getCopyAction().getValue(Action.NAME),TransferHandler.getCopyAction());
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),TransferHandler.getPasteAction().getValue(Action.NAME));
		getActionMap().put(TransferHandler.getPasteAction().getValue(Action.NAME),TransferHandler.getPasteAction());
	}
	protected void addListener(CommandTask listener)
	{
		listeners.add(listener);
	}
	protected void refreshListeners()
	{
		for (Enumeration e = listeners.elements(); e.hasMoreElements();)
		{
			((CommandTask)e.nextElement()).execute();
		}
	}
	/**
	 * Offers the arguments to each listener in order and stops at the first whose executeWithArgs
	 * returns true; returns false when none accepts or none is registered.
	 */
	protected boolean offerToListeners(Object args[])
	{
		for (Enumeration e = listeners.elements(); e.hasMoreElements();)
		{
			CommandTask task = (CommandTask)e.nextElement();
			if (task.executeWithArgs(args)) return true;
		}
		return false;
	}
	static Class stringClass;
	/**
	 * Resolves a class by name, turning the checked ClassNotFoundException into a
	 * NoClassDefFoundError.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	public void nextMonth()
	{
		// Resets to day 1 before changing the month, so moving on from the 31st never skips a
		// short month; calendar ends on day 1 of the new month.
		calendar.setTimeInMillis(monthStartMillis);
		calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)+1);
		model.refresh();
	}
	public void previousMonth()
	{
		calendar.setTimeInMillis(monthStartMillis);
		calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1);
		model.refresh();
	}
	public Date getDate()
	{
		return calendar.getTime();
	}
	public String getMonthName()
	{
		// MONTH is zero-based, so it indexes monthNames directly; the localized list needs twelve
		// entries.
		return monthNames[calendar.get(Calendar.MONTH)];
	}
	public String getMonthNumber()
	{
		return String.valueOf(calendar.get(Calendar.MONTH)+1);
	}
	public String getYear()
	{
		return String.valueOf(calendar.get(Calendar.YEAR));
	}
	public String getDay()
	{
		return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
	}
	/**
	 * Key of the date in calendar: the year, a two-digit month and a two-digit day, so month 3 and
	 * day 7 give the year followed by 0307; null when no cell is selected.
	 */
	public String getSelectedDateKey()
	{
		if (getSelectedRow()!=-1 && getSelectedColumn()!=-1)
		{
			String yearString = getYear();
			String monthString = getMonthNumber();
			if (monthString.length()==1) monthString = "0"+monthString;
			String dayString = getDay();
			if (dayString.length()==1) dayString = "0"+dayString;
			return yearString+monthString+dayString;
		}
		else return null;
	}
	public static String formatDateKey(Calendar date)
	{
		String yearString = String.valueOf(date.get(Calendar.YEAR));
		String monthString = String.valueOf(date.get(Calendar.MONTH)+1);
		if (monthString.length()==1) monthString = "0"+monthString;
		String dayString = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
		if (dayString.length()==1) dayString = "0"+dayString;
		return yearString+monthString+dayString;
	}
	/**
	 * Key for the date a cell stands for, in the same format as formatDateKey; null when the row
	 * or column is -1.
	 */
	public String getDateKey(int row, int col, int day)
	{
		if (row!=-1 && col!=-1)
		{
			Calendar date = getCellDate(row,col,day);
			String yearString = String.valueOf(date.get(Calendar.YEAR));
			String monthString = String.valueOf(date.get(Calendar.MONTH)+1);
			if (monthString.length()==1) monthString = "0"+monthString;
			String dayString = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
			if (dayString.length()==1) dayString = "0"+dayString;
			return yearString+monthString+dayString;
		}
		else return null;
	}
	/**
	 * Turns a cell's shown number back into a full date with the renderer's neighbouring-month
	 * rule; each call builds a new Calendar, which the caller may change.
	 */
	public Calendar getCellDate(int row, int col, int day)
	{
		if (row!=-1 && col!=-1)
		{
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(monthStartMillis);
			if (row==0 && day>7)
			{
				date.set(Calendar.MONTH,date.get(Calendar.MONTH)-1);
			}
			else if (row>2 && day<7)
			{
				date.set(Calendar.MONTH,date.get(Calendar.MONTH)+1);
			}
			date.set(Calendar.DAY_OF_MONTH,day);			
			return date;
		}
		else return null;
	}
	/**
	 * Compares date keys rather than times, so the time of day is ignored.
	 */
	public boolean isToday(int row, int column, int day)
	{
		String selectedDateKey = getDateKey(row,column,day);
		Calendar today = Calendar.getInstance();
		String yearString = String.valueOf(today.get(Calendar.YEAR));
		String monthString = String.valueOf(today.get(Calendar.MONTH)+1);
		if (monthString.length()==1) monthString = "0"+monthString;
		String dayString = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
		if (dayString.length()==1) dayString = "0"+dayString;
		return (yearString+monthString+dayString).equals(selectedDateKey);
	}
	public void setMode(int mode)
	{
		this.mode = mode;
		repaint();
	}
	public boolean isHighlighted(int row, int col, int day)
	{
		if (row!=-1 && col!=-1)
		{
			// Nothing is highlighted while no cell is selected.
			if (hasSelection())
			{
				if (mode==0) return false;
				else if (mode==1) return false;
				else if (mode==2)
				{
					int weekStart = 0;
					// The preference maps 0 to Sunday through 6 to Saturday; any other value
					// leaves weekStart at 0.
					switch (Integer.parseInt(ShoppingList.getPreference("firstDayWeek")))
					{
						case 0: weekStart = Calendar.SUNDAY; break;
						case 1: weekStart = Calendar.MONDAY; break;
						case 2: weekStart = Calendar.TUESDAY; break;
						case 3: weekStart = Calendar.WEDNESDAY; break;
						case 4: weekStart = Calendar.THURSDAY; break;
						case 5: weekStart = Calendar.FRIDAY; break;
						case 6: weekStart = Calendar.SATURDAY; break;
					}
					Calendar cellDate = getCellDate(row,col,day);
					// Moves the cell date to the selection's weekday within the cell's own week,
					// so it equals the selection only when both share a week: with weekStart
					// Monday, a Wednesday selection (offset 2) and a Friday cell (offset 4) shift
					// the cell back 2 days.
					int offset = (cellDate.get(Calendar.DAY_OF_WEEK)-weekStart);
					if (offset<0) offset+=7;
					int selOffset = (calendar.get(Calendar.DAY_OF_WEEK)-weekStart);
					if (selOffset<0) selOffset+=7;
					cellDate.add(Calendar.DATE,selOffset-offset);
					// An exact millisecond match works because the cell dates and the selection
					// both come from monthStartMillis and share its time of day.
					return cellDate.getTimeInMillis()==calendar.getTimeInMillis();
				}
				else if (mode==3)
				{
					// Compares only the MONTH field, not the year.
					if (getCellDate(row,col,day).get(Calendar.MONTH)==calendar.get(Calendar.MONTH)) return true;
					else return false;
				}
				else
				{
					Calendar cellDate = getCellDate(row,col,day);
					// Mode 4 gives 2, and each higher mode adds one.
					int modeInt = mode - 4 + 2;
					// True for cells after the selection whose date minus modeInt days falls
					// before it: with mode 5 (modeInt 3), a cell 2 days later passes, while one 3
					// days later lands exactly on the selection and fails, so mode m marks the m-3
					// following days.
					if (cellDate.after(calendar))
					{
						cellDate.add(Calendar.DATE,-modeInt);
						if (cellDate.before(calendar)) return true;
						else return false;
					}
					else return false;
				}
			}
			else return false;
		}
		else return false;
	}
	/**
	 * Scans every cell, so the result follows the table's own selection state rather than
	 * selectedRow.
	 */
	public boolean hasSelection()
	{
		for (int i=0; i<getRowCount(); i++)
		{
			for (int j=0; j<getColumnCount(); j++)
			{
				if (isCellSelected(i,j)) return true;
			}
		}
		return false;
	}
	/**
	 * Dropped values go to the listeners, and the drop succeeds only if one of them accepts them.
	 */
	public boolean importData(javax.swing.JComponent comp, Object[] values)
	{
		return offerToListeners(values);
	}


	public Object[] createTransferable(JComponent source)
	{
		return new Object[0]; // not implemented
	}


	public void cleanup()
	{
		// not implemented
	}


	public DataFlavor[] getImportFlavors(JComponent source)
	{
		return new DataFlavor[0];
	}


	public DataFlavor[] getExportFlavors(JComponent source)
	{
		// Exports menu entries and items; the per-index flavor and data methods return empty
		// arrays.
		return new DataFlavor[]{ShoppingList.menuEntryFlavor,ShoppingList.itemFlavor};
	}


	public DataFlavor[] getFlavorsAt(JComponent source, int index)
	{
		return new DataFlavor[0];
	}


	public Object[] getDataAt(JComponent source, int index)
	{
		return new Object[0];
	}
}
