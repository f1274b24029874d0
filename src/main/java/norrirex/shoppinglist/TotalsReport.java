/*
 * Sums nutrition values over a vector of recipes and exposes them as NutritionValues, optionally
 * divided by a limit. The constructor stores the items and the limit, then runs calculate once.
 * Its result becomes valid, and calculate also sets complete. The accessors afterwards read these
 * two flags and the totals array. A limit of -1 marks unlimited mode: summaries are then fetched
 * with that flag and the totals are not divided.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

public class TotalsReport
extends NutritionValues {
    protected Vector items;
    protected double[] totals;
    protected double rowHeight = 6.25;
    protected double leftMargin = 4.0;
    protected double topMargin = 9.0;
    protected double bottomMargin = 4.0;
    protected boolean valid = false;
    protected boolean complete = true;
    protected int limit;
    protected boolean unlimited;

    public TotalsReport(Vector vector, Locale locale, int n) {
        super(locale);
        this.items = vector;
        this.limit = n;
        this.unlimited = n == -1;
        this.valid = this.calculate();
    }

    private boolean calculate() {
        // Complete starts true only in unlimited mode; in limited mode it is set again after the
        // totals are built.
        this.complete = this.unlimited;
        int n = 0;
        NutritionSummary[] nutritionSummaryArray = new NutritionSummary[this.items.size()];
        for (int i1 = 0; i1 < this.items.size(); ++i1) {
            Recipe recipe = (Recipe)this.items.elementAt(i1);
            // ReadOnlyRecipe entries get a null slot and are neither loaded nor counted.
            if (recipe instanceof ReadOnlyRecipe) {
                nutritionSummaryArray[i1] = null;
                continue;
            }
            // A recipe that fails to load is still asked for its summary; the exception is only
            // printed.
            if (!recipe.isReady()) {
                try {
                    recipe.load(true);
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
            nutritionSummaryArray[i1] = recipe.getSummary(this.unlimited);
            if (nutritionSummaryArray[i1] == null) continue;
            // In unlimited mode the first summary without a value clears complete but is still
            // counted; a second one makes the report invalid at once.
            if (this.unlimited && !nutritionSummaryArray[i1].hasValue()) {
                if (this.complete) {
                    this.complete = false;
                    ++n;
                    continue;
                }
                return false;
            }
            ++n;
        }
        this.totals = new double[50];
        for (int i2 = 0; i2 < 50; ++i2) {
            this.totals[i2] = 0.0;
            for (int i3 = 0; i3 < nutritionSummaryArray.length; ++i3) {
                // Each of the 50 indices sums the numbers formatted by every non-null summary;
                // empty strings and text that does not parse are skipped.
                if (nutritionSummaryArray[i3] == null || nutritionSummaryArray[i3].format(i2).equals("")) continue;
                try {
                    this.totals[i2] += (double)Float.parseFloat(nutritionSummaryArray[i3].format(i2));
                }
                catch (NumberFormatException numberFormatException) {
                    // values that are not numbers are skipped
                }
            }
            // A positive limit turns sums into per-unit values; for example, limit 4 with 200 and
            // 200 at index 0 gives 400 / 4 = 100.
            if (this.limit <= 0) continue;
            double[] dArray = this.totals;
            int n4 = i2;
            dArray[n4] = dArray[n4] / (double)this.limit;
        }
        // No counted summary makes the report invalid. In unlimited mode an incomplete summary
        // among several is invalid, while a single one stays valid but incomplete. In limited mode
        // the report is valid, and complete only when limit is above 0.
        if (n > 0) {
            if (this.unlimited) {
                if (n > 1 && !this.complete) {
                    return false;
                }
                return true;
            }
            this.complete = this.limit > 0;
            return true;
        }
        return false;
    }

    public double getAmount() {
        return this.rowHeight;
    }

    protected double getFat() {
        return this.leftMargin;
    }

    protected double getCarbohydrate() {
        return this.topMargin;
    }

    protected double getProtein() {
        return this.bottomMargin;
    }

    /**
     * Index n must lie within 0..49; an invalid report yields an empty string.
     */
    protected String formatRaw(int n) {
        if (this.valid) {
            return NutritionValues.integerFormat.format(this.totals[n]);
        }
        return "";
    }

    protected double getRawValue(int n) {
        if (this.valid) {
            return this.totals[n];
        }
        return 0.0;
    }

    public boolean hasValue() {
        // Both flags are required, so a valid report that counted a recipe without values still
        // reports no value.
        return this.valid && this.complete;
    }

    public boolean isValid() {
        return this.valid;
    }
}
