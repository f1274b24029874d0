/*
 * A list item that stands for another shopping-list item as an ingredient, backed by a scaled copy
 * of the first candidate recipe that item finds. findMatch picks and loads the candidate and asks
 * converter whether it can be included. It then calls convert to build the scaled copy and set
 * ratio. The result is cached until markStale is called or the amount or unit changes. The
 * quantity and cost getters read match and ratio, and fall back to the base item when there is no
 * match.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

public class IngredientItem extends ListItem
{
	RecipeList		name2;
	Locale			locale;
	Recipe			converter;
	ShoppingListItem	recipe;
	Recipe			match = null;
	Recipe			source = null;
	double			ratio = 0;
	/**
	 * stale starts true so the first findMatch always computes; lastAmount and lastUnit are the
	 * inputs the cached match was built from.
	 */
	boolean			stale = true;
	double			lastAmount = 0;
	String			lastUnit = null;

	public IngredientItem(RecipeList n, Locale l, Recipe c, ShoppingListItem r)
	{
		super(null, -4, r.getDisplayName(), "", "", true, "",
				"", "WEIGHT", "", "1", "g", (float)1.0);
		name2 = n;
		locale = l;
		converter = c;
		recipe = r;
		stale = true;
	}

	public Object clone()
	{
		// Copies only the constructor inputs, so the clone has no match and starts stale.
		return new IngredientItem(name2, locale, converter, recipe);
	}

	public boolean equals(Object o)
	{
		if (o instanceof IngredientItem)
		{
			IngredientItem i = (IngredientItem)o;
			if (getName().equals(i.getName())
					&& name2.equals(i.getName2())
					&& locale.equals(i.getLocale()))
				return true;
		}

		return false;
	}

	public RecipeList getName2() { return name2; }

	/**
	 * Builds a scaled copy of s for amount in fromUnit and sets ratio, or returns null when
	 * fromUnit can't be related to s. srcWeight is how many recipe units one fromUnit makes, taken
	 * from the gram table or else the milliliter table. For example, with table weights 1000 for
	 * fromUnit and 1 for the recipe's unit, amount 2, base amount 500 and no servings, ratio is
	 * 2*1000/500 = 4 and the copy is scaled to 2000.
	 */
	private Recipe convert(Recipe s, double amount, String fromUnit)
		throws IOException
	{
		float srcWeight = 0;
		if (!s.getName().trim().equals(""))
		{
			String unit = UnitTranslator.translate(s.getUnitSymbol(), s.getLocale(),
								getLocale());
			if (UnitTable.sameUnit(getLocale(), fromUnit, unit))
				srcWeight = 1;
			else if (UnitTable.hasGramWeight(getLocale(), fromUnit) &&
					 UnitTable.hasGramWeight(getLocale(), unit))
				srcWeight = UnitTable.getGramWeight(getLocale(), fromUnit) /
					UnitTable.getGramWeight(getLocale(), unit);
			else if (UnitTable.hasVolumeMilliliter(getLocale(), fromUnit) &&
					 UnitTable.hasVolumeMilliliter(getLocale(), unit))
				srcWeight = UnitTable.getVolumeMilliliter(getLocale(), fromUnit) /
					UnitTable.getVolumeMilliliter(getLocale(), unit);
		}

		// A zero amount is replaced by the converter's scale ratio, which then feeds every branch
		// below.
		if (amount == 0)
			amount = converter.getScaleRatio();

		if (srcWeight == 0)
		{
			// With no unit the amount is a plain multiplier; with the serving unit it is a
			// servings count, so 6 servings of a 4-serving recipe give ratio 1.5.
			if (fromUnit.equals(""))
			{
				ratio = amount;
				if (s.getServings() == 0)
				{
					Recipe c = s.copyForCategory(s.getCategory());
					c.setPortionsAndScale(0, ratio * s.getBaseAmount());
					return c;
				}
				else
				{
					Recipe c = s.copyForCategory(s.getCategory());
					c.setPortionsAndScale(ratio * s.getServings(), s.getBaseAmount());
					return c;
				}
			}
			else if (s.getServings() != 0 &&
						UnitTable.sameUnit(getLocale(),
								UnitTable.getBundleString(getLocale(),
								"servingUnit"), fromUnit))
			{
				ratio = amount / s.getServings();
				Recipe c = s.copyForCategory(s.getCategory());
				c.setPortionsAndScale(amount, s.getBaseAmount());
				return c;
			}

			return null;
		}
		else
		{
			if (s.getServings() == 0)
			{
				ratio = amount * srcWeight / s.getBaseAmount();
				Recipe c = s.copyForCategory(s.getCategory());
				c.setPortionsAndScale(0, amount * srcWeight);
				return c;
			}
			else
			{
				ratio = amount * srcWeight / s.getServings() / s.getBaseAmount();
				Recipe c = s.copyForCategory(s.getCategory());
				c.setPortionsAndScale(1, amount * srcWeight);
				return c;
			}
		}
	}

	public Recipe getMatch() { return match; }

	public Recipe getSource() { return source; }

	public void markStale() { stale = true; }

	/**
	 * Recomputes only when stale or when amount or unit differ from the cached call. Whenever no
	 * match results, an existing match is cleared and the cost recalculated, so the getters fall
	 * back to the base item.
	 */
	public Recipe findMatch(double amount, String unit)
	{
		if (!stale && amount == lastAmount && unit.equals(lastUnit))
			return match;

		stale = false;

		Vector candidates = recipe.findCandidates();
		Recipe s = null;
		if (candidates == null || candidates.size() < 1)
		{
			// No matches

			if (match != null)
			{
				source = null;
				match = null;
				lastAmount = 0;
				lastUnit = null;
				recalculateCost();
			}
			return null;
		}
		else
			s = (Recipe)candidates.get(0);

		if (!s.isReady())
			try
			{
				s.load(true);
			}
			catch (IOException e)
			{
				e.printStackTrace();

				if (match != null)
				{
					source = null;
					match = null;
					lastAmount = 0;
					lastUnit = null;
					recalculateCost();
				}
				return null;
			}

		if (converter.canInclude(recipe, s))
		{
			Recipe c = null;
			try
			{
				c = convert(s, amount, unit);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (c != null)
			{
				source = s;
				match = c;
				match.setRoot(source);
				match.setRecipeList(s.getRecipeList());
				lastAmount = amount;
				lastUnit = unit;
				match.updateTotalCost();
				recalculateCost();
				return match;
			}
		}

		if (match != null)
		{
			source = null;
			match = null;
			lastAmount = 0;
			lastUnit = null;
			recalculateCost();
		}

		return null;
	}

	public String getQuantity()
	{
		if (match != null)
			return numberFormat.format(match.getBaseAmount() * ratio);
		else
			return "0";
	}

	public String getCostQuantity()
	{
		// Multiplies the base amount by servings when non-zero and then by ratio, e.g. base 100, 4
		// servings and ratio 1.5 give 600.
		if (match != null)
		{
			double amount = match.getBaseAmount();
			if (match.getServings() != 0)
				amount *= match.getServings();
			amount *= ratio;
			return numberFormat.format(amount);
		}
		else
			return super.getCostQuantity();
	}

	public String getCostUnit()
	{
		if (match != null)
			return match.getUnitSymbol();
		else
			return super.getCostUnit();
	}

	public double getRatio() { return ratio; }

	public Locale getLocale() { return locale; }

	public void appendText(String text, String lang)
	{
		// The text renames the matched copy, not this item, and lang is ignored.
		if (match != null)
			match.setName(text);
	}
}
