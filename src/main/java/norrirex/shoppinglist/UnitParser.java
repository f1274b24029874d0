/*
 * Splits a leading unit word off a quantity text, trying the locale's built-in units first and
 * then caller-supplied units, ignoring case. The constructor resolves the locale to a supported
 * one and fills the static unitLists slot for it. parse then sets unit, remainder and failed,
 * which the getters return until the next parse.
 */
package norrirex.shoppinglist;

import java.util.Hashtable;
import java.util.Locale;

public class UnitParser
{
	private double amount = 0;
	private String unit = "";
	private String remainder = "";
	/**
	 * One unit list per supported locale, shared by all parsers and indexed by the locale's
	 * position in the supported list.
	 */
	private static String unitLists[][] = new String[ShoppingList.getSupportedLocales().length][];
	private Hashtable indexes = new Hashtable();
	private boolean failed = false;
	private Locale locale;
	private int index = 0;
	
	public UnitParser(Locale locale)
	{
		this.locale = locale = ShoppingList.findSupportedLocale(locale);
		if (!indexes.containsKey(locale))
		{
			for (int i=0; i<ShoppingList.getSupportedLocales().length; i++)
			{
				if (locale.equals(ShoppingList.getSupportedLocales()[i]))
				{
					// If no supported locale equals the resolved one, index stays 0.
					index = i;
				}
			}
			indexes.put(locale,new Integer(index));
			unitLists[index] = UiUtil.splitOn(UnitTable.getBundleString(locale,"unitList"),',');
		}
		else index = ((Integer)indexes.get(locale)).intValue();
	}
	/**
	*	Parses the input string and sets the values of unit and remainder
	*/
	public void parse(String input, String userUnits[])
	{
		input = input.trim();
		matchUnit(input,userUnits);
	}
	private void matchUnit(String quantityStringLeft, String[] userUnits)
	{
		// State from the previous parse is reset; on failure the remainder is the whole trimmed
		// input.
		failed = false;
		remainder = quantityStringLeft;
		boolean foundMatch = false;
		for (int i=0; i<unitLists[index].length+userUnits.length && !foundMatch; i++)
		{
			String test;
			if (i < unitLists[index].length) test = unitLists[index][i];
			else test = userUnits[i-unitLists[index].length];
			// A unit matches when it is the whole text or is followed by a space, colon, comma,
			// semicolon, hyphen or opening parenthesis, and the first match in list order wins:
			// for the unit "cup", "cup, flour" gives unit "cup" and remainder "flour", while "cups
			// flour" does not match.
			if (remainder.toLowerCase().startsWith(test.toLowerCase()))
			{
				if (remainder.toLowerCase().equals(test.toLowerCase()))
				{
					// The unit keeps the input's own letter case.
					unit = remainder.substring(0,test.length());
					remainder = "";
					foundMatch = true;
				}
				else
				{
					switch (remainder.charAt(test.length()))
					{
						case ' ':
						case ':':
						case ',':
						case ';':
						case '-':
						case '(':
						foundMatch = true;
						unit = remainder.substring(0,test.length());
						// The delimiter character itself is dropped from the remainder.
						remainder = remainder.substring(test.length()+1).trim();
					}
				}
			}
		}
		if (!foundMatch)
		{
			unit = "";
			failed = true;
		}
	}
	public String getUnit()
	{
		return unit;
	}
	public String getRemainder()
	{
		return remainder;
	}
	public boolean isFailed()
	{
		return failed;
	}
}
