/*
 * Turns ingredient quantities into kitchen measure text built from cup, tablespoon and teaspoon
 * units. formatLine is the main entry point. It scales an amount into cups, snaps it to the
 * nearest entry of a label table through formatAmount and nearestLabel, then formatWithUnit
 * rewrites the single-letter unit codes c, T and t of the chosen label into localized unit names.
 * Ranges and embedded amounts use a table holding only labels without '+' or '-', built once in
 * the static initializer. Plain numbers go through formatQuantity and formatMixed, which share a
 * per-locale NumberFormat cache.
 */
package norrirex.shoppinglist;

import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

/**
* Utility class to format quantities as cup, tablespoon and teaspoon measures.
*/
public class MeasureFormatter {
  /**
   * Scale factor from cups to the units of measureAmounts: formatAmount multiplies a cup value by
   * it, so 1 cup becomes 240, matching the "1 c" entry.
   */
  private static double referenceVolume = 240.0;
  
  static String[] fractionLabels = {"1/8", "1/6", "1/4", "1/3", "1/2", "2/3", "3/4", "1"};
  /**
   * Parallel to fractionLabels by index and in ascending order, as nearestLabel requires;
   * formatMixed matches a fractional part in [0, 1) against it.
   */
  static double[] fractionValues = {
    1.0d/8.0d, 1.0d/6.0d, 1.0d/4.0d, 1.0d/3.0d, 1.0d/2.0d, 2.0d/3.0d, 3.0d/4.0d, 1.0d
  };
  
  /**
   * Each label spells a measure with c, T and t as unit codes, which formatWithUnit later swaps
   * for localized names. Entries pair by index with measureAmounts, so the two arrays must keep
   * the same length and order.
   */
  static String[] measureLabels = {
    "1/8 t", "1/4 t", "1/3 t", "1/2 t", "3/4 t", "1 t", "1 1/4 t", "1/2 T", "1 3/4 t", "2 t", "2 1/2 t",
    "1 T", "1 T + 1/2 t", "1 T + 1 t", "1 1/2 T", "1 T + 2 t", "2 T - 1/2 t", "2 T", "2 T + 1/2 t", "2 T + 1 t",
    "2 1/2 T", "2 T + 2 t", "3 T", "3 T + 1 t", "3 1/2 T",
    "1/4 c - 1 t", "1/4 c", "1/4 c + 1 t", "1/4 c + 1/2 T", "1/4 c + 2 t", "1/4 c + 1 T",
    "1/3 c", "1/3 c + 1 t", "1/3 c + 1/2 T", "1/3 c + 2 t", "1/3 c + 1 T", "1/3 c + 1 1/2 T",
    "1/2 c - 1 T", "1/2 c - 2 t", "1/2 c - 1/2 T", "1/2 c - 1 t", "1/2 c", "1/2 c + 1 t", "1/2 c + 1/2 T", "1/2 c + 2 t", "1/2 c + 1 T",
    "2/3 c - 1 T", "2/3 c - 1/2 T", "2/3 c - 1 t", "2/3 c", "2/3 c + 1 t", "2/3 c + 1/2 T",
    "3/4 c - 1 t", "3/4 c",
    "1 c - 3 T", "1 c - 2 T", "1 c - 1 T", "1 c", "1 c + 1 T", "1 1/8 c", "1 1/6 c", "1 1/4 c", "1 1/3 c", "1 1/3 c + 1 T", "1 1/2 c - 1 T", "1 1/2 c", "1 1/2 c + 1 T", "1 2/3 c", "1 3/4 c",
    "2 c - 3 T", "2 c - 2 T", "2 c - 1 T", "2 c", "2 1/8 c", "2 1/6 c", "2 1/4 c", "2 1/3 c", "2 1/2 c", "2 2/3 c", "2 3/4 c",
    "3 c - 3 T", "3 c - 2 T", "3 c - 1 T", "3 c", 

};

  /**
   * Amounts on the referenceVolume scale, one per label and in ascending order, so the midpoint
   * search in nearestLabel picks the closest label.
   */
  static double[] measureAmounts = {
    0.625d,  1.25d,  1.66667d, 2.5d,   3.75d,  5.0d,   6.25d,  7.5d,   8.75d,  10.0d,  12.5d,
    15.0d,   17.5d,  20.0d,    22.5d,  25.0d,  27.5d,  30.0d,  32.5d,  35.0d,  37.5d,  40.0d,  45.0d,  50.0d, 52.5d,
    55.0d,   60.0d,  65.0d,    67.5d,  70.0d,  75.0d,  80.0d,  85.0d,  87.5d,  90.0d,  95.0d,  102.5d,
    105.0d,  110.0d, 112.5d,   115.0d, 120.0d, 125.0d, 127.5d, 130.0d, 135.0d,
    145.0d,  152.5d, 155.0d,   160.0d, 165.0d, 167.5d,
    175.0d,  180.0d,
    195.0d,  210.0d, 225.0d,   240.0d, 255.0d, 270.0d, 280.0d, 300.0d, 320.0d, 335.0d, 345.0d, 360.0d, 375.0d, 400.0d, 420.0d,
    435.0d,  450.0d, 465.0d,   480.0d, 510.0d, 520.0d, 540.0d, 560.0d, 600.0d, 640.0d, 660.0d,
    675.0d,  690.0d, 705.0d,   720.0d
  };
  
  static String[] simpleLabels;
  static double[] simpleAmounts;
  
  static {
    // Two passes: the first marks labels with no '+' or '-' and counts them so the arrays can be
    // sized, and the second copies those labels and their amounts in order. For example "1/4 c" is
    // kept, while "1/4 c + 1 t" and "1 c - 3 T" are dropped.
    boolean[] simple = new boolean[MeasureFormatter.measureLabels.length];
    int count = 0;
    for(int i=0; i<MeasureFormatter.measureLabels.length; i++) {
      String measure = MeasureFormatter.measureLabels[i];
      if ((measure.indexOf('+') != -1) || (measure.indexOf('-') != -1)) {
        simple[i] = false;
      }
      else {
        simple[i] = true;
        count++;
      }
    }
    simpleLabels = new String[count];
    simpleAmounts = new double[count];
    int j = 0;
    for(int i=0; i<MeasureFormatter.measureLabels.length; i++) {
      if (simple[i]) {
        simpleLabels[j] = MeasureFormatter.measureLabels[i];
        simpleAmounts[j] = MeasureFormatter.measureAmounts[i];
        j++;
      }
    }
  }

  /**
  * Number format cache, one instance per locale.
  */
  static Hashtable formatCache = new Hashtable();
  
  /**
   * Finds the closest label by walking the midpoints between neighbouring amounts. With
   * fractionValues and 0.4, the midpoints 0.146, 0.208 and 0.292 are passed and 0.4 is under
   * 0.417, the midpoint of 1/3 and 1/2, so "1/3" is returned. The locale is not read.
   */
  private static String nearestLabel(Locale locale, String[] labels, double[] amounts, double value) {
    // Anything at or below half the smallest amount is closer to zero than to the first label.
    if (value <= amounts[0] / 2.0d) {
      return "TOO_SMALL";
    }
    else {
      for(int i=0; i<labels.length - 1; i++) {
        if (value <= (amounts[i] + amounts[i + 1]) / 2.0d) {
          return labels[i];
        }
      }
      // The loop stops one short of the end, so the last label is never returned; values past the
      // midpoint of the last two amounts land here.
      return "TOO_LARGE";
    }
  }

  /**
  * Returns the nearest amount descriptor given an amount in cups.
  */
  public static String formatAmount(Locale locale, String[] labels, double[] amounts, double value) {
    // Here value is in cups. For example, 0.5 cups becomes 120, which lies between the midpoints
    // 117.5 and 122.5 around 120, so the full table gives "1/2 c".
    String label = nearestLabel(locale, labels, amounts, value * referenceVolume);
    if (label.equals("TOO_SMALL")) {
      // Too small for any label: the amount is converted with UnitTable's ratio between the
      // teaspoon and cup units and printed as a number followed by the teaspoon unit.
      double cupAmount = value * UnitTable.getConversionRatio(locale, 
        UnitTable.getBundleString(locale, "tspUnit"), 
        UnitTable.getBundleString(locale, "cupUnit"));
      return new StringBuffer().append(numberFormat(locale).format(cupAmount))
        .append(" ").append(UnitTable.getBundleString(locale, "tspUnit")).toString();
    }
    else if (label.equals("TOO_LARGE")) {
      // Too large for the table: falls back to a mixed fraction of cups, so 3.5 cups gives "3 1/2"
      // followed by the cup unit.
      return new StringBuffer().append(formatMixed(locale, value)).append(" ")
        .append(UnitTable.getBundleString(locale, "cupUnit")).toString();
    }
    else {
      return label;
    }    
  }
  
  /**
   * Scales an amount in the given unit by UnitTable's conversion ratio against the cup unit,
   * giving the cup value that formatAmount expects.
   */
  private static double toCupUnits(Locale locale, double amount, String unit) {
    return amount * UnitTable.getConversionRatio(locale, UnitTable.getBundleString(locale, "cupUnit"), unit);
  }
  
  /**
   * Picks from the simple table only, so the label carries a single unit code; used for ranges and
   * embedded amounts.
   */
  private static String formatSimple(Locale locale, double value, String baseUnit, double qty) {
      double result = toCupUnits(locale, value, baseUnit) * qty;
      return formatAmount(locale, simpleLabels, simpleAmounts, result);
  }

  /**
   * Picks from the full table, whose labels may join two units with '+' or '-'.
   */
  private static String formatComplex(Locale locale, double value, String baseUnit, double qty) {
    return formatAmount(locale, measureLabels, measureAmounts, 
      toCupUnits(locale, value, baseUnit) * 
      qty);
  }
  
  /**
  * Returns a copy of the cached number format for the locale.
  */
  public static NumberFormat numberFormat(Locale locale) {
    // Built lazily per locale with zero to two fraction digits and no grouping, so 1234.567 prints
    // as 1234.57 in a locale using '.' as its decimal mark.
    if (!(formatCache.containsKey(locale))) {
      NumberFormat df_c = NumberFormat.getInstance(locale);
      df_c.setMinimumFractionDigits(0);
      df_c.setMaximumFractionDigits(2);
      df_c.setGroupingUsed(false);
      formatCache.put(locale, df_c);
    }
    // A clone is returned so that a caller changing the format cannot alter the cached one.
    return (NumberFormat) ((NumberFormat) formatCache.get(locale)).clone();
  }
  
  /**
   * True when v has no fractional part, as for 2.0 but not for 2.5.
   */
  private static boolean isWhole(double v) {
    if (Math.round(v) == v) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Folds whole denominators out of num, so (0, 7, 2) becomes whole 3 and num 1, giving "3 1/2". A
   * num equal to denom is not folded, and with whole 0 only "num/denom" is returned.
   */
  public static String toMixedFraction(int whole, int num, int denom) {
    while (num > denom) {
      num -= denom;
      whole++;
    }
    if (whole == 0) {
      return new StringBuffer().append(String.valueOf(num)).append("/").append(String.valueOf(denom)).toString();
    }
    else {
      return new StringBuffer().append(String.valueOf(whole)).append(" ").append(
        String.valueOf(num)).append("/").append(String.valueOf(denom)).toString();
    }
  }
  
  /**
   * Locale specific formatting of numbers using up to two decimal digits.
   */
  public static String formatDecimal(Locale locale, double value) {
    return numberFormat(locale).format(value);
  }

  /**
   * Format quantity.
   * Format quantity using fractions when quantity is not above 10.
   */
  public static String formatQuantity(Locale locale, double value, boolean formatDecimalEnabled) {
    // Decimals are used when enabled, above 10, or for whole values. Otherwise the denominators 2,
    // 3, 4, 6 and 8 are tried in that order and the first one that makes value whole wins. So 0.5
    // gives "1/2" rather than "2/4", 0.75 gives "3/4", 2.5 gives "2 1/2", and 0.2 falls through to
    // a decimal.
    if (formatDecimalEnabled) {
      return numberFormat(locale).format(value);
    }
    else if (value > 10) {
      return numberFormat(locale).format(value);
    }
    else if (isWhole(value)) {
      return numberFormat(locale).format(value);
    }
    else if (isWhole(value * 2.0)) {
      return MeasureFormatter.toMixedFraction(0, (int) (value * 2), 2);
    }
    else if (isWhole(value * 3.0d)) {
      return MeasureFormatter.toMixedFraction(0, (int) (value * 3), 3);
    }
    else if (isWhole(value * 4.0d)) {
      return MeasureFormatter.toMixedFraction(0, (int) (value * 4), 4);
    }
    else if (isWhole(value * 6.0d)) {
      return MeasureFormatter.toMixedFraction(0, (int) (value * 6), 6);
    }
    else if (isWhole(value * 8.0d)) {
      return MeasureFormatter.toMixedFraction(0, (int) (value * 8), 8);
    }
    else {
      return MeasureFormatter.formatDecimal(locale, value);
    }
  }

  /**
   * Uses floor, so negative values round down: -1.5 gives -2.
   */
  public static int wholePart(double v) {
    return (int) Math.floor(v);
  }

  /**
   * The result is in [0, 1) for finite v; for example -1.5 gives 0.5.
   */
  public static double fractionalPart(double v) {
    return v - Math.floor(v);
  }

  /**
  * Returns the nearest fractional quantity descriptor (e.g. 1 2/3).
  */
  public static String formatMixed(Locale locale, double value) {
    // Splits value into whole and fractional parts and snaps the fraction to fractionLabels. For
    // 2.9 the fraction 0.9 is past 0.875, the last midpoint, so it rounds up to "3". For 2.05 the
    // fraction is at most 1/16, so only "2" is printed.
    int integerPart = MeasureFormatter.wholePart(value);
    double fractionalPart = MeasureFormatter.fractionalPart(value);
    String s = MeasureFormatter.nearestLabel(locale, MeasureFormatter.fractionLabels, MeasureFormatter.fractionValues, fractionalPart);
    if (s.equals("TOO_SMALL")) {
       // With no whole part the small fraction is kept as a decimal, so 0.05 prints as "0.05".
       if (integerPart == 0) {
        return numberFormat(locale).format(fractionalPart);
      }
      else {
        return numberFormat(locale).format(integerPart);
      }
    }
    else if (s.equals("TOO_LARGE")) {
      return numberFormat(locale).format(integerPart + 1);
    }
    else if (integerPart == 0) {
      return s;
    }
    else {
      return new StringBuffer().append(numberFormat(locale).format(integerPart)).append(" ").append(s).toString();
    }
  }
  
  /**
  * Returns true if the unit is one of the localized cup, tablespoon or teaspoon units.
  */
  public static boolean isUnitMeasure(Locale locale, Unit u) {
    // Only ScaledUnit and UnitSpec instances are compared by symbol; any other unit is rejected at
    // once.
    String unit = "Undefined";
    if ((u instanceof ScaledUnit) || (u instanceof UnitSpec)) {
      unit = u.getSymbol();
    }
    else {
      return false;
    }
    return UnitTable.sameUnit(locale, unit, UnitTable.getBundleString(locale, "cupUnit"))
      || UnitTable.sameUnit(locale, unit, UnitTable.getBundleString(locale, "tbspUnit"))
      || UnitTable.sameUnit(locale, unit, UnitTable.getBundleString(locale, "tspUnit"));
  }
  
  /**
   * Maps a unit code letter from the label tables to its localized name. Other letters raise an
   * exception, which formatLine catches.
   */
  private static String unitName(Locale locale, char unit) throws Exception {
    if (unit == 'c') {
      return UnitTable.getBundleString(locale, "cupUnit");
    }
    else if (unit == 'T') {
      return UnitTable.getBundleString(locale, "tbspUnit");
    }
    else if (unit == 't') {
      return UnitTable.getBundleString(locale, "tspUnit");
    }
    else {
      throw new Exception("Code unit not recognized: " + unit) {};
    }
  }
  
  /**
   * Counts which of the codes c, T and t occur in the label. With one code, the result is the
   * number before it and the pluralized unit name, so "1 1/2 T" gives "1 1/2" and the tablespoon
   * name. With two codes, the first unit ends the leading number, and the text between the two
   * codes, including its '+' or '-', sits before the second unit name. Any other count throws.
   */
  private static String formatWithUnit(Locale locale, String code, NumberFormatter originalFormat, Unit u) throws Exception {
    boolean hasCup = false;
    boolean hasTbsp = false;
    boolean hasTsp = false;
    if (code.indexOf('c') != -1) {
      hasCup = true;
    }
    if (code.indexOf('T') != -1) {
      hasTbsp = true;
    }
    if (code.indexOf('t') != -1) {
      hasTsp = true;
    }
    int count = 0;
    if (hasCup) {
      count++;
    }
    if (hasTbsp) {
      count++;
    }
    if (hasTsp) {
      count++;
    }
    switch (count) {
      case 1: {
          String num = leadingNumber(code);
          String unit = simpleUnitName(locale, code);
          return new StringBuffer()
            .append(applyQuantityStyle(num, originalFormat))
            .append(" ")
            .append(applyPlural(unit, u))
            .toString();
        }
      case 2: {
          int pos1, pos2;
          String unit1, unit2;
          // Cups are taken first when present, then tablespoons, then teaspoons, matching the
          // order inside the labels.
          if (hasCup) {
            pos1 = code.indexOf('c');
            unit1 = unitName(locale, 'c');
            if (hasTbsp) {
              pos2 = code.indexOf('T');
              unit2 = unitName(locale, 'T');
            }
            else {
              pos2 = code.indexOf('t');
              unit2 = unitName(locale, 't');
            }
          }
          else {
            pos1 = code.indexOf('T');
            unit1 = unitName(locale, 'T');
            pos2 = code.indexOf('t');
            unit2 = unitName(locale, 't');
          }
          // For "1/4 c + 1 t", num1 is "1/4" and num2 is "+ 1". The output reads as the number,
          // the cup name, "+ 1" and the teaspoon name, with applyPlural applied to the whole unit
          // part.
          String num1 = code.substring(0, pos1).trim();
          String num2 = code.substring(pos1 + 1, pos2).trim();
          return new StringBuffer().append(applyQuantityStyle(num1, originalFormat)).append(" ").append(
            applyPlural(
              new StringBuffer().append(unit1).append(" ").append(num2).append(" ").append(unit2).toString(),
            u))
            .toString();
        }
       default:
          throw new Exception("Code unit badly formatted, unit not recognized: " + code) {};
    }
  }
  
  /**
   * Checks c, then T, then t, and returns the first one present; labels from formatSimple carry
   * only one code.
   */
  private static String simpleUnitName(Locale locale, String code) throws Exception {
    if (code.indexOf('c') != -1) {
      return unitName(locale, 'c');
    }
    else if (code.indexOf('T') != -1) {
      return unitName(locale, 'T');
    }
    else if (code.indexOf('t') != -1) {
      return unitName(locale, 't');
    }
    else {
      throw new Exception("Simple code unit badly formatted, unit not recognized: " + code) {};
    }
  }
  
  /**
   * Returns the trimmed text before the first unit code found, in the same c, T, t order, so "1
   * 1/4 t" gives "1 1/4".
   */
  private static String leadingNumber(String code) throws Exception {
    if (code.indexOf('c') != -1) {
      return code.substring(0, code.indexOf('c')).trim();
    }
    else if (code.indexOf('T') != -1) {
      return code.substring(0, code.indexOf('T')).trim();
    }
    else if (code.indexOf('t') != -1) {
      return code.substring(0, code.indexOf('t')).trim();
    }
    else {
      throw new Exception("Simple code unit badly formatted, unit not recognized: " + code) {};
    }
  }

  /**
   * Parses the leading number of a label such as "2/3 c" with QuantityParser for the locale.
   */
  private static double parseFraction(Locale locale, String code) throws Exception {
    String number = leadingNumber(code);
    QuantityParser p = new QuantityParser();
    p.parse2(number, locale);
    return p.getValue();
  }

  /**
  * Returns a string describing an ingredient quantity.
  * @param locale The session locale.
  * @param originalFormat The format of the ingredient.
  * @param u The ingredient base unit.
  * @param qt The ingredient quantity.
  * @param embedded Restricts the result to measures without combined units.
  */
  public static String formatLine(Locale locale, NumberFormatter originalFormat, Unit u, double qt, boolean embedded) {
    // Any exception in the steps below, such as a label with no known unit code, falls through to
    // the catch branch.
    try {
      // Ranges.
      if ((originalFormat instanceof RangeFormatter) || embedded) {
        // Both ends of the range are formatted with the simple table, and the upper number is then
        // converted into the lower end's unit so the two share one unit name.
        if (originalFormat instanceof RangeFormatter) {
          RangeFormatter originalRange = (RangeFormatter) originalFormat;
          String sfrom = formatSimple(locale, (originalRange.getLowerQuantity()).getValue(), u.getSymbol(), qt);
          String sto = formatSimple(locale, (originalRange.getUpperQuantity()).getValue(), u.getSymbol(), qt);
          String name1 = simpleUnitName(locale, sfrom);
          String name2 = simpleUnitName(locale, sto);
          String num1 = leadingNumber(sfrom);
          double num2 = parseFraction(locale, sto);
          // Uses UnitTable's ratio between the lower and upper unit names, then formats the result
          // as a mixed fraction so it can be compared with num1.
          double convertedTo = num2 * UnitTable.getConversionRatio(locale, name1, name2);
          String num2_adapted = MeasureFormatter.formatMixed(locale, convertedTo);
          // When the converted upper end prints the same as the lower one, the range collapses to
          // a single amount; otherwise the range qualifier joins the two numbers.
          if (num1.equals(num2_adapted)) {
            return new StringBuffer()
              .append(num1)
              .append(" ")
              .append(applyPlural(name1, u))
              .toString();
          }
          else {
            return new StringBuffer()
              .append(num1)
              .append(" ")
              .append(originalRange.getRangeQualifier())
              .append(" ")
              .append(num2_adapted)
              .append(" ")
              .append(applyPlural(name1, u))
              .toString();          
          }
        }
        else {
          // Embedded but not a range: the simple table is used, so the label has one unit code and
          // the output never mixes units.
          return formatWithUnit(
            locale,
            formatSimple(locale, originalFormat.getValue(), u.getSymbol(), qt), 
            originalFormat,
            u);
        }
      }
      // Not a range:
      else {
        // Neither a range nor embedded: the full table is used, so labels such as "1/3 c + 1 t"
        // are allowed.
        return formatWithUnit(
          locale,
          formatComplex(locale, originalFormat.getValue(), u.getSymbol(), qt),
          originalFormat, 
          u);
      }
    }
    catch (Exception e) {
      // The fallback prints qt through the original formatter with the unit's own name instead of
      // a kitchen measure.
      e.printStackTrace();
      return new StringBuffer().append(originalFormat.format(qt, 0)).append(" ").append(u.getUnitName()).toString();
    }

  }
  
  /**
   * Only UnitSpec units qualify the name; other units keep the name as given.
   */
  private static String applyPlural(String unitName, Unit u) {
    if (u instanceof UnitSpec) {
      return ((UnitSpec) u).qualify(unitName);
    }
    else {
      return unitName;
    }
  }
  
  /**
   * Only QuantityFormatter formats add a prequalifier to the number.
   */
  private static String applyQuantityStyle(String num, NumberFormatter f) {
    if (f instanceof QuantityFormatter) {
      return ((QuantityFormatter) f).withPrequalifier(num);
    }
    else {
      return num;
    }
  }
  
}
