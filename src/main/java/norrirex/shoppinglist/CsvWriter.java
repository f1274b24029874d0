package norrirex.shoppinglist;

import java.io.StringWriter;

/**
 * Writes the shopping list into CSV text
 */
public class CsvWriter
{
    private Category3 list;
    StringWriter out = new StringWriter();

    /**
     * Creates a new CSV writer for the list. The CSV text is accessed by getCsv.
     */
    public CsvWriter(Category3 list)
    {
        this.list = list;
        // The whole CSV is built here. Calling writeAll() again appends a second copy to out.
        writeAll();
    }

    /**
     * Writes all lines.
     */
    public void writeAll() 
    {
    	int rowNum = 0;
        // Only non-empty categories become rows, and within them only checked items. rowNum runs
        // across all categories, starting at 0.
        for (int i = 0; i < list.countNonEmptyCategories(); i++)
        {
            GroupNode plist =
                    (GroupNode) list.getChildAt(list.findNonEmptyCategoryIndex(i));
            for (int j = 0; j < plist.countCheckedItems(); j++)
            {
                ListItem li = (ListItem)plist.getChildAt(plist.findCheckedIndex(j));
                this.writeRow(rowNum, plist, li);
                rowNum++;
            }
        }
    }

    /**
     * Makes a string safe to be inserted into quoted CSV.
     */
    public String escape(String str)
    {
        // A quote inside a quoted CSV cell is written as two quotes. For example, a"b becomes
        // a""b.
        return UiUtil.joinSplit(str, '\"', "\"\"");
    }

    /**
     * Writes an empty cell.
     */
    public void writeEmptyCell()
    {
        out.write("\"\",");
    }

    /**
     * Writes a row.
     */
    public void writeRow(int rowNum, GroupNode plist, ListItem li)
    {
        // Every row has 13 quoted cells: number, name, empty, category, two empty, amount, unit,
        // four empty, then text. Only the last cell has no trailing comma, and the row ends with
        // CRLF.
        out.write("\"" + String.valueOf(rowNum) + "\",");
        out.write("\"" + escape(li.getName()) + "\",");
        this.writeEmptyCell();
        out.write("\"" + escape(plist.getName()) + "\",");
        this.writeEmptyCell();
        this.writeEmptyCell();
        Amount amount = li.getCostSummary();
        if (amount != null)
        {
           
            out.write("\"" + escape(amount.format()) + "\",");
            out.write("\"" + escape(amount.getUnit()) + "\",");
        }
        else
        {
            this.writeEmptyCell();
            this.writeEmptyCell();
        }
        this.writeEmptyCell();
        this.writeEmptyCell();
        this.writeEmptyCell();
        this.writeEmptyCell();
        // When there is an amount but it is disabled, the last cell stays empty instead of holding
        // the item text.
        if (amount!= null && ! amount.isEnabled())
        {
            out.write("\"\"");            
        }
        else
        {
            out.write("\"" + escape(li.getText()) + "\"");            
        }
        out.write("\r\n");
    }

    /**
     * Returns the stored CSV text.
     */
    public String getCsv()
    {
        return this.out.toString();
    }
}
