/*
 * Builds a white report panel with a bold title, a scale caption and a daily-value header.
 * Optional refuse description and refuse percentage rows appear only when their preferences equal
 * "true". It then adds one row of name, value, unit and percentage labels for each displayed
 * nutrient out of 50 slots. The label arrays are indexed by nutrient number and stay null for
 * nutrients that are not displayed. The optional refuse labels also stay null when turned off,
 * which is why refreshUnits and clearValues check for null. Values start blank, and clearValues
 * returns them to blank.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Defines the quantity info in the nutrient report.
 */
public class NutrientFormBase extends GridBagPanel
{
  // Specifies the background color of each other line on the report.
  public static final Color stripeColor = new Color(230, 230, 230);

  /**
   * Up to two decimals and no grouping, so 1234.567 formats as "1234.57". The percent format turns
   * 0.25 into "25%".
   */
  protected static NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
  protected static NumberFormat percentFormat = NumberFormat.getPercentInstance(Locale.ENGLISH);

  static
  {
    numberFormat.setMaximumFractionDigits(2);
    numberFormat.setGroupingUsed(false);
  }

  protected JTextArea titleArea = null;
  protected JLabel refuseDescValue = null;
  protected JLabel refusePercentValue = null;
  protected JTextArea scaleArea = null;

  /**
   * Each array's size matches the 50-slot loop bound, and slot i holds nutrient i.
   */
  protected JLabel[] valueLabels = new JLabel[50];
  protected JLabel[] percentLabels = new JLabel[50];
  protected JLabel[] unitLabels = new JLabel[50];

  protected Locale locale;

  /**
   * Creates a nutrition report for the given locale.
   */
  public NutrientFormBase(Locale locale)
  {
    super();

    this.locale = locale;

    setBackground(Color.white);
    setOpaque(true);

    buildLayout();
  }

  /**
   * Arranges the Form components.
   */
  private void buildLayout()
  {
    // row advances only when a row is actually added, so disabled optional rows leave no empty
    // lines.
    int row = 0;
    JLabel header;
    // The stripe flag flips only for displayed nutrients. For example, if nutrients 0, 3 and 4 are
    // displayed, they are striped, plain and striped.
    boolean stripe = true;
    GridBagPanel form = new GridBagPanel();
    form.setOpaque(false);

    titleArea = new WrappingTextArea("", 400, true);
    titleArea.setFont(titleArea.getFont().deriveFont(Font.BOLD));
    form.addComponent(titleArea, 0, row++, 4, 1, 5, 5, 1.0, 1.0, GridBagConstraints.HORIZONTAL);

    // When this is off, refuseDescValue stays null.
    if (ShoppingList.getPreference("displayRefuseDesc").equals("true"))
    {
      refuseDescValue = new JLabel();
      form.addComponent(new JLabel(ShoppingList.getLocalizedString("refuseDescPrompt")), 0, row, 1, 1,
                       5, 1, 1.0, 0.0, 1);
      form.addComponent(refuseDescValue, 1, row++, 2, 1, 5,
                       1, 0.0, 0.0, 2);
    }

    if (ShoppingList.getPreference("displayRefusePercent").equals("true"))
    {
      refusePercentValue = new JLabel("", SwingConstants.LEFT);
      form.addComponent(new JLabel(ShoppingList.getLocalizedString("refusePercentPrompt")), 0, row, 1, 1,
                        5, 1, 1.0, 0.0, 1);
      form.addComponent(new JLabel("%"), 2, row, 1, 1, 5,
                        1, 0.0, 0.0, 2);
      form.addComponent(refusePercentValue, 1, row++, 1, 1, 5,
                        1, 0.0, 0.0, 2);
    }

    // clearValues restores this same caption.
    scaleArea = new WrappingTextArea(ShoppingList.getLocalizedString("scaleDescription") + "100 g:", 80, true);
    form.addComponent(scaleArea, 1, row, 2, 1, 5,
                        1, 0.0, 0.0, 2);

    header = new JLabel(ShoppingList.getLocalizedString("dailyValuePrompt"), SwingConstants.CENTER);
    // row advances only after the header, so the scale caption and the header share one row and
    // the nutrients begin on the next.
    form.addComponent(header, 3, row++, 1, 1, 5,
                      1, 0.0, 0.0, 2);

    for (int i = 0; i < 50; ++i)
    {
      if (NutritionInfo.isNutrientDisplayed(i))
      {
        valueLabels[i] = new JLabel(" ", SwingConstants.LEFT);
        percentLabels[i] = new JLabel(" ", SwingConstants.CENTER);
        // The spaces pad the text inside the stripe.
        JLabel nameLabel = new JLabel(" " + NutritionInfo.getNutrientPrompt(locale, i) + " ");
        unitLabels[i] = new JLabel(" " + NutritionInfo.getNutrientUnit(locale, i) + " ");

        // If specified, add a light gray stripe behind this row.
        if (stripe)
        {
          // All four labels of a row must be opaque, or the stripe colour would not paint behind
          // them.
          valueLabels[i].setBackground(stripeColor);
          valueLabels[i].setOpaque(true);
          percentLabels[i].setBackground(stripeColor);
          percentLabels[i].setOpaque(true);
          nameLabel.setBackground(stripeColor);
          nameLabel.setOpaque(true);
          unitLabels[i].setBackground(stripeColor);
          unitLabels[i].setOpaque(true);
        }

        stripe = !stripe;

        form.addComponent(nameLabel, 0, row, 1, 1,
                                  0, 1,
                                  1.0, 0.0, 2);

        form.addComponent(unitLabels[i], 2, row, 1, 1,
                                  0, 1,
                                  0.0, 0.0, 2);

        form.addComponent(valueLabels[i], 1, row, 1, 1,
                                  0, 1,
                                  0.0, 0.0, 2);

        form.addComponent(percentLabels[i], 3, row++, 1, 1,
                                  0, 1,
                                  0.0, 0.0, 2);
      }
    }

    addComponent(form, 0, 0, 1, 1, 5,
                5, 1.0, 1.0, 1);
  }

  /**
  * Reloads the nutrition unit names for all the nutrition items from the NutrientInfo
  * class into the window labels.
  */
  public void refreshUnits()
  {
    for (int i = 0; i < 50; ++i)
    {
      // Only nutrients displayed when the form was built have unit labels. A nutrient turned on
      // later gets no label here.
      if (unitLabels[i] != null)
        unitLabels[i].setText(NutritionInfo.getNutrientUnit(locale, i));
    }
  }


  /**
  * Returns all the nutrient report values to blanks.
  */
  public void clearValues()
  {
    scaleArea.setText(ShoppingList.getLocalizedString("scaleDescription") + "100 g:");
    titleArea.setText("");
    if (refuseDescValue != null)
      refuseDescValue.setText("");
    if (refusePercentValue != null)
      refusePercentValue.setText("");

    for (int i = 0; i < 50; ++i)
    {
      if (valueLabels[i] != null)
      {
        // percentLabels[i] is created together with valueLabels[i], so it is non-null whenever
        // this branch runs.
        valueLabels[i].setText("");
        percentLabels[i].setText("");
      }
    }
  }

} // End of NutrientFormBase class.
