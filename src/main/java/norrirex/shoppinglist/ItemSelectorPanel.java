/*
 * Builds a calendar table under a header of year and month labels, with previous and next buttons
 * that step the table one month at a time. Each button clears the table's selection before moving,
 * then copies the table's year and month name into the two labels so they match the month the
 * table now shows.
 */
package norrirex.shoppinglist;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class ItemSelectorPanel extends GridBagPanel
{
	JButton previousButton, nextButton;
	CalendarTable table;
	JLabel rangeField, titleLabel;

	public ItemSelectorPanel(Category3 inventory)
	{
		buildLayout(inventory);
	}

	public CalendarTable getTable()
	{
		return table;
	}

	// ########################################################################
	// LAYOUT
	// ########################################################################

	private void buildLayout(Category3 inventory)
	{
		setOpaque(false);

		table= new CalendarTable(inventory);

		previousButton= new IconButton("<", true);
		previousButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// The listeners read titleLabel and rangeField only at click time, after
					// buildLayout has assigned them further down.
					table.clearSelection();
					table.previousMonth();
					titleLabel.setText(table.getYear());
					rangeField.setText(table.getMonthName());
				}
			});
		nextButton= new IconButton(">", true);
		nextButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					table.clearSelection();
					table.nextMonth();
					titleLabel.setText(table.getYear());
					rangeField.setText(table.getMonthName());
				}
			});

		titleLabel= new JLabel(table.getYear());
		Font font= titleLabel.getFont().deriveFont(Font.BOLD);
		titleLabel.setFont(font);

		rangeField= new FixedWidthLabel(table.getMonthName(), 0, 100);
		rangeField.setFont(font);

		// add components to this panel
		addComponentAnchored(titleLabel          , 0, 0, 3, 1,
			2, 2, 0.0, 0.0, 0, 10);

		addComponentAnchored(previousButton      , 0, 1, 1, 1,
			2, 2, 0.5, 0.0, 0, 13);

		addComponentAnchored(rangeField          , 1, 1, 1, 1,
			2, 2, 0.0, 0.0, 0, 10);

		addComponentAnchored(nextButton          , 2, 1, 1, 1,
			2, 2, 0.5, 0.0, 0, 17);

		// The header is added as a component of its own because the table is not placed in a
		// scroll pane, which would otherwise show it.
		addComponent(table.getTableHeader()      , 0, 2, 3, 1,
			2, 2, 1.0, 0.0, 1);

		addComponent(table                       , 0, 3, 3, 1,
			2, 2, 1.0, 1.0, 1);
	}
}
