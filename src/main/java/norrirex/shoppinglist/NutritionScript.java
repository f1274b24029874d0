package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/** <p>Nutritional information formatter driven by a configurable script.</p>
  * <p> This is the object that encompasses all aspects of the nutritional info
  * formatter. It loads a script, holds its variables and formats foods with it.</p>
  *
  * @see ReportWriter
  * @see NutritionValues
  */
public class NutritionScript extends NutritionalInfoFormatter {
	/** Directory to look for script files */
	public static final File scriptDir = new File(ShoppingList.appDirectory, "NutritionScripts");

	/** <p>List of nutrition names used by this application.</p>
	*
	* @see NutritionValues
	*/
   public static final String[] nutrientNames = {"WATER",
      "ENERGY",
      "PROTEIN",
      "FAT",
      "ASH",
      "CARB",
      "FIBER",
      "SUGAR",
      "CALCIUM",
      "IRON",
      "MAGNESIUM",
      "PHOSPHORUS",
      "POTASSIUM",
      "SODIUM",
      "ZINC",
      "COPPER",
      "MANGANESE",
      "SELENIUM",
      "VIT_C",
      "VIT_B1",
      "VIT_B2",
      "VIT_B7",
      "VIT_B3",
      "VIT_B6",
      "FOLATE",
      "FOLIC_ACID",
      "FOOD_FOLATE",
      "DFE",
      "VIT_B12",
      "VIT_A",
      "VIT_A_RAE",
      "VIT_A1",
      "VIT_E",
      "VIT_K",
      "ALPHA_CAROTENE",
      "BETA_CAROTENE",
      "BETA_CRYPTOZANTHIN",
      "LYCOPENE",
      "LUTHEIN_ZEOZANTHIN",
      "SAT_FAT",
      "MONOUNSAT_FAT",
      "POLYUNSAT_FAT",
      "CHOLESTEROL",
      "ALCOHOL",
      "CAFFEINE",
      "VIT_D",
      "STARCH",
      "THEOBROMINE",
      "PHYTOSTEROLS",
      "SUGAR_ALCOHOL"};

   static PatternFactory parser;
   static Matcher2 rootNode;

	/** Cache for loaded report formatters */
	static Hashtable scriptCache = new Hashtable();

	/** Locale in which this script was loaded */
	Locale locale;

	/** Elements-Writers that make this report */
   Vector components = new Vector();

	/** Scripting variables */
   Hashtable variables = new Hashtable();

	/** Food being processed */
	NutritionValues food;

	/** Format Description */
	String description = "";

	/** Format Name */
	String formatName = "";

	/** Scaling factor the elements were scaled by */
	double scale = 1;

   static {
		try {
			parser = new NiRulesSyntax();
			rootNode = parser.get("line");
		} catch (Exception e) {
			e.printStackTrace();
	   }
	}

	/** Creates a new report formatter */
	private NutritionScript(String nutFileName, Locale locale) throws ParseException, IOException {
		this.locale = locale;
		registerVariables();
		loadFile(resolveFileName(nutFileName, locale));
		scriptCache.put(resolveFileName(nutFileName, locale), this);
	}

	/** Returns the locale in which this report was loaded */
	public Locale getLocale() {
		return locale;
	}

	/** Returns the format name written in the script file's first line */
	public static String getFormatName(String nutFileName, Locale locale) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(new File(scriptDir, resolveFileName(nutFileName, locale))));
			String line = in.readLine();
			in.close();

			// Parse line
			if (!rootNode.setInputAndMatch(line)) return nutFileName; // Failed to parse

			// Retrieve format name
			Matcher2 node = rootNode.findDescendant("formatnamecom");
			if (node == null) {
				return nutFileName;
			} else {
				return node.findDescendant("description").getMatchedText();
			}
		} catch (Exception ex) {
			return nutFileName;
		}
	}

	/** Returns the detail format description written in the script file's second line */
	public static String getFormatDescription(String nutFileName, Locale locale) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(new File(scriptDir, resolveFileName(nutFileName, locale))));
			in.readLine(); // Skip
			String line = in.readLine();
			in.close();

			// Parse line
			if (!rootNode.setInputAndMatch(line)) return ""; // Failed to parse

			// Retrieve format description
			Matcher2 node = rootNode.findDescendant("descriptioncom");
			if (node == null) {
				return "";
			} else {
				return node.findDescendant("description").getMatchedText();
			}
		} catch (Exception ex) {
			return "";
		}
	}

	/** Initializes the nutrient values variables */
	private void registerVariables() {
		// Nutritional info common values
		variables.put("NUTRIENT",new FormattedValue(this,0,0));
		variables.put("NUTRIENT_SHORT_NAME",new FormattedValue(this,0,1));
		variables.put("NUTRIENT_LONG_NAME",new FormattedValue(this,0,2));
		variables.put("NUTRIENT_UNIT",new FormattedValue(this,0,3));
		variables.put("SELECTED",new FormattedValue(this,0,4));
		variables.put("DAILY_VALUE",new FormattedValue(this,0,5));
		variables.put("HAS_DAILY_VALUE",new FormattedValue(this,0,6));

		// Nutritional info specific values
		for (int i=0; i<nutrientNames.length; i++) {
			variables.put(nutrientNames[i],new FormattedValue(this,i,0));
			variables.put(nutrientNames[i]+"_SHORT_NAME",new FormattedValue(this,i,1));
			variables.put(nutrientNames[i]+"_LONG_NAME",new FormattedValue(this,i,2));
			variables.put(nutrientNames[i]+"_UNIT",new FormattedValue(this,i,3));
			variables.put(nutrientNames[i]+"SELECTED",new FormattedValue(this,i,4));
			variables.put(nutrientNames[i]+"_DAILY_VALUE",new FormattedValue(this,i,5));
			variables.put(nutrientNames[i]+"_HAS_DAILY_VALUE",new FormattedValue(this,i,6));
		}

		// Additional information
		variables.put("NUT_INF_PROMPT",new AbstractLabel(this) {
			public String getLabel() {
				if (food.hasValue()) {
					return UnitTable.getBundleString(locale,"recipeNutritionalInfoPrompt1")+UnitTable.getBundleString(locale,"recipePerServingPrompt");
				} else {
					return UnitTable.getBundleString(locale,"recipeNutritionalInfoPrompt1");
				}
			}
		});

		variables.put("IS_PER_SERVING",new AbstractLabel(this) {
			public String getLabel() {
				if (food.hasValue()) {
					return "1.";
				} else {
					return "0.";
				}
			}
		});

		variables.put("NITROGEN_FACTOR",new AbstractLabel(this) {
			public String getLabel() {
				return String.valueOf(food.getAmount());
			}
		});

		variables.put("PROTEIN_FACTOR",new AbstractLabel(this) {
			public String getLabel() {
				return String.valueOf(food.getScaledFat());
			}
		});

		variables.put("FAT_FACTOR",new AbstractLabel(this) {
			public String getLabel() {
				return String.valueOf(food.getScaledCarbohydrate());
			}
		});

		variables.put("CARB_FACTOR",new AbstractLabel(this) {
			public String getLabel() {
				return String.valueOf(food.getScaledProtein());
			}
		});

		variables.put("ENERGY_CAL",new AbstractLabel(this) {
			public String getLabel() {
				if (ShoppingList.getPreference("isDisplayEnergyInCal").equals("true")) {
					return food.format(1,getScale());
				} else {
					return food.format(1,(double)getScale()/4.184000015258789);
				}
			}
		});

		variables.put("ENERGY_KJ",new AbstractLabel(this) {
			public String getLabel() {
				if (ShoppingList.getPreference("isDisplayEnergyInCal").equals("true")) {
					return food.format(1,(double)getScale()*4.184000015258789);
				} else {
					return food.format(1,getScale());
				}
			}
		});

		variables.put("IS_CAL",new AbstractLabel(this) {
			public String getLabel() {
				if (ShoppingList.getPreference("isDisplayEnergyInCal").equals("true")) {
					return "1";
				} else {
					return "0";
				}
			}
		});
	}

	/** Sets the nutrient index affected by the variables in the header when the rest use it */
	public void setNutrientIndex(int value) {
		((FormattedValue)variables.get("NUTRIENT")).setValue(value);
		((FormattedValue)variables.get("NUTRIENT_SHORT_NAME")).setValue(value);
		((FormattedValue)variables.get("NUTRIENT_LONG_NAME")).setValue(value);
		((FormattedValue)variables.get("NUTRIENT_UNIT")).setValue(value);
		((FormattedValue)variables.get("SELECTED")).setValue(value);
		((FormattedValue)variables.get("DAILY_VALUE")).setValue(value);
		((FormattedValue)variables.get("HAS_DAILY_VALUE")).setValue(value);
	}

	private static String resolveFileName(String name, Locale locale) throws ParseException {
		// Try to locate a file with locale information
		if (new File(scriptDir,name+"_"+locale.toString()+".txt").exists()) {
			return name+"_"+locale.toString()+".txt";
		} else if (new File(scriptDir,name+"_"+ShoppingList.getDefaultLocale().toString()+".txt").exists()) {
			// Try to locate a file with default locale information
			return name+"_"+ShoppingList.getDefaultLocale().toString()+".txt";
		} else {
			// Return the default file
			return name+".txt";
		}
	}

	/** Returns the nutrition formatter read from the specified script file (with the specified locale)
	  * @param nutFileName Nutrition format file name without extension
	  * @param locale Locale to look for the file
	  */
	public static NutritionalInfoFormatter createFormat(String nutFileName, Locale locale) throws ParseException, IOException {
		if (scriptCache.containsKey(resolveFileName(nutFileName,locale))) {
			return (NutritionScript)scriptCache.get(resolveFileName(nutFileName,locale));
		} else {
			return new NutritionScript(nutFileName,locale);
		}
   }

	/** Loads the specified file */
	protected void loadFile(String fileName) throws ParseException, IOException {
      BufferedReader in = new BufferedReader(new FileReader(new File(scriptDir, fileName)));
		String line = in.readLine();

		// Parse file
      while (line != null) {
			parseLine(in,components,line);
      	line = in.readLine();
      }

      in.close();
	}

	protected void parseLine(BufferedReader in, Vector output, String line) throws ParseException, IOException {
		// Parse line
		if (!rootNode.setInputAndMatch(line)) throw new ParseException("Nutrition format read error at "+line,0);

		// It's a write command
		if (rootNode.getChild(0).hasChild("write")) {
			parseWriteElements(in, output, rootNode.findDescendant("write"));

			// It's a meta-command
		} else if (rootNode.getChild(0).hasChild("command")) {
			parseCommand(in, output, rootNode.findDescendant("command"));

		} else {
			// It's something else (bug, this should never happen)
			throw new ParseException("Unknown line format",0);
		}
	}

	protected void parseWriteElements(BufferedReader in, Vector output, Matcher2 node) throws ParseException {
		Vector childs = node.findAllMatches("writeel");
		for (Enumeration e=childs.elements(); e.hasMoreElements(); ) {
			// Iterate through elements
			Matcher2 child = (Matcher2)e.nextElement();

			// It's a text element
			if (child.getChild(0).hasChild("writechar")) {
				// Special character
				output.add(new LiteralTextWriter(child.findDescendant("escapedchar").getMatchedText()));

			} else if (child.getChild(0).hasChild("writetext")) {
				// Text
				output.add(new LiteralTextWriter(child.findDescendant("writetext").getMatchedText()));

			} else if (child.getChild(0).hasChild("writevar")) {
				// Variable
				output.add(new RoundedValueWriter(this, child.findDescendant("var").getMatchedText()));

			} else if (child.getChild(0).hasChild("writeeq")) {
				// Equation
				Matcher2 eq = child.findDescendant("writeeq").getChild(0);
				// Cleanup equation
				eq = eq.findChild("equation");

				output.add(new QuantityWriter(parseEquation(eq)));

			} else {
				// It's something else (bug, this should never happen)
				throw new ParseException("Unknown write format",0);
			}
		}
	}

	/** Parses an equation block, its root being the specified child of the given node */
	protected Expression parseEquation(Matcher2 node) throws ParseException {
		if (node.getChild(0).hasChild("consteq")) {
			// It's a constant numeric value
			return new NumericField(this, node.getChild(0).findChild("consteq").getMatchedText());

		} else if (node.getChild(0).hasChild("vareq")) {
			// It's a variable
			return new Variable(this, node.getChild(0).findChild("vareq").getMatchedText());

		} else if (node.getChild(0).hasChild("pareq")) {
			// It's a sub-equation
			Matcher2 eq = node.getChild(0).findChild("pareq").getChild(0);
			// Cleanup equation
			eq = eq.findChild("equation");
			return parseEquation(eq);

		} else if (node.getChild(0).hasChild("opeq")) {
			// It's an operation
			Matcher2 subnode = node.getChild(0).findChild("opeq");
			// Parse operator
			String operator = subnode.getChild(0).findChild("operator").getMatchedText();
			// Parse left operand
			Expression left = parseEquation(subnode);
			// Parse right operand
			Matcher2 eq = subnode.getChild(0).findChild("equation");
			Expression right = parseEquation(eq);
			return new BinaryOperation(this, operator, left, right);

		} else {
			// It's something else (bug, this should never happen)
			throw new ParseException("Unknown equation format "+node.getMatchedText(),0);
		}
	}

	protected void parseCommand(BufferedReader in, Vector output, Matcher2 node) throws ParseException, IOException {
		Matcher2 child = node.getChild(0).findDescendant("com").getChild(0);
		if (child.hasChild("varcom")) {
			// It's a variable assignment
			Matcher2 eq = child.findChild("varcom").getChild(0);

			// Get variable name
			String name = eq.findChild("varname").getMatchedText();
			// Get equation
			Expression content;
			content = parseEquation(eq.findChild("equation"));

			variables.put(name, new ValueText(this, content));
		} else if (child.hasChild("newlinecom")) {
			output.add(new LineBreakWriter());

		} else if (child.hasChild("tabcom")) {
			output.add(new TabWriter());

		} else if (child.hasChild("repeatcom")) {
			Vector repeated = new Vector();
			int min,max; // Repeat range
			boolean isAll; // Repeat mode

			// Cleanup node
			node = child.findDescendant("repeatarg").getChild(0);

			// Determine repeat mode
			if (node.hasChild("selectedrepeatarg")) {
				// The repeat is applied to selected values, not all
				isAll = false;

			} else if (node.hasChild("allrepeatarg")) {
				// The repeat is applied to all values
				isAll = true;

			} else {
				// It's something else (bug, this should never happen)
				throw new ParseException("Unknown repeat arguments "+node.getMatchedText(),0);
			}

			// Check if there are arguments to this repeat
			Vector args = node.findAllMatches("int");
			if (args.size() == 2) {
				// First argument (if present) is the starting element
				min = Integer.parseInt(((Matcher2)args.get(0)).getMatchedText());
				// Second argument (if present) is the end element
				max = Integer.parseInt(((Matcher2)args.get(1)).getMatchedText());

				output.add(new SectionWriter(this, repeated, min, max, isAll));
			} else {
				output.add(new SectionWriter(this, repeated, isAll));
			}

			// Parse contents of this repeat
			String line = in.readLine();
			while (line != null && !line.startsWith("#END_REPEAT")) {
				parseLine(in, repeated, line);

				// Advance to next line
				line = in.readLine();
			}

			// If we found the end of file and not the end of the repeat, alert the user
			if (line == null) throw new ParseException("End of file found while parsing. Repeat not closed.",0);

		} else if (child.hasChild("ifcom")) {
			Expression condition;
			Vector satisfied = new Vector();
			Vector notSatisfied = new Vector();

			condition = parseEquation(child.findChild("ifcom").getChild(0).findChild("equation"));

			// Parse contents of this conditional
			String line = in.readLine();
			while (line != null && !line.startsWith("#ENDIF") && !line.startsWith("#ELSE")) {
				parseLine(in, satisfied, line);

				// Advance to next line
				line = in.readLine();
			}

			// If we found the end of file and not the end of the conditional, alert the user
			if (line == null) throw new ParseException("End of file found while parsing. if not closed.",0);

			// Check if there was an else
			if (line.startsWith("#ELSE")) {
				// Parse contents of this conditional
				line = in.readLine();
				while (line != null && !line.startsWith("#ENDIF")) {
					parseLine(in, notSatisfied, line);

					// Advance to next line
					line = in.readLine();
				}

				// If we found the end of file and not the end of the conditional, alert the user
				if (line == null) throw new ParseException("End of file found while parsing. else not closed.",0);
			}

			output.add(new ConditionalWriter(condition,satisfied,notSatisfied));
		} else if (child.hasChild("descriptioncom")) {
			description = child.findDescendant("description").getMatchedText();
		} else if (child.hasChild("formatnamecom")) {
			formatName = child.findDescendant("description").getMatchedText();

		} else {
			// It's something else (bug, this should never happen)
			throw new ParseException("Error while parsing: command not known "+child.getMatchedText(),0);
		}
	}

	/** Returns an object against which to scripts can use to access variables and data  */
	public AbstractLabel getVariable(String name) {
		return (AbstractLabel)variables.get(name);
	}

	/** Returns the scaling factor the elements were scaled by */
	public double getScale() {
		return scale;
	}

	/** Reads replacement values for the specified food
	  * @param food Food being processed
	  * @param joinChar Text used to join report lines
	  * @param mode Report type to display
	  * @return Nutritional info report using the given mode
	  * @throws IOException If an I/O error occurs
	  */
	public String formatValue(NutritionValues food, int mode, String joinChar) throws IOException {
		return formatScaledValue(food,mode,joinChar,1);
	}

	/** Reads replacement values for the specified food
	  * @param food Food being processed
	  * @param joinChar Text used to join report lines
	  * @param mode Report type to display (0 fixed width, 1 plain lines, 2 HTML)
	  * @param scale Factor to scale food content by
	  * @return Nutritional info report using the given mode and scaling factor
	  * @throws IOException If an I/O error occurs
	  */
   public synchronized String formatScaledValue(NutritionValues food, int mode, String joinChar, double scale) throws IOException {
		this.scale = scale;
		this.food = food;

		StringWriter out = new StringWriter();
		BufferedWriter outWriter = new BufferedWriter(out);

		// Write replaced values to the buffer writer
		for (Enumeration e = components.elements(); e.hasMoreElements(); ) {
			ReportWriter rw = (ReportWriter)e.nextElement();
			rw.writeTo(outWriter);
		}

		// Close output writer (flush first in case some characters are left in the buffer)
		outWriter.flush();
		outWriter.close();

		if (mode == 0) {
			return toFixedWidth(out.toString(), joinChar);
		} else if (mode == 2) {
			return toHtmlTable(out.toString(), joinChar);
		} else if (mode == 1) {
			return joinLines(out.toString(), joinChar);
		} else {
			return "";
		}
	}

	private String toFixedWidth(String text, String joinChar) throws IOException {
		// We have to convert text using fixed width display
		StringBuffer buffer = new StringBuffer();

		BufferedReader in = new BufferedReader(new StringReader(text));
		String line = in.readLine();
		while (line != null) {
			// Split line in pieces
			String[] fragments = UiUtil.splitOn(line,'\t');

			for (int i=0; i<fragments.length; i++) {
				// Pad column
				buffer.append(TextFormatter.pad(fragments[i], 20, 1));
			}

			// Advance to next line
			buffer.append(joinChar);
			line = in.readLine();
		}

		in.close();

		return buffer.toString();
	}

	private String joinLines(String text, String joinChar) throws IOException {
		// Join the text lines with the given separator
		StringBuffer buffer = new StringBuffer();

		BufferedReader in = new BufferedReader(new StringReader(text));
		String line = in.readLine();
		while (line != null) {
			buffer.append(line);

			// Advance to next line
			buffer.append(joinChar);
			line = in.readLine();
		}

		in.close();

		return buffer.toString();
	}

	private String toHtmlTable(String text, String joinChar) throws IOException {
		// We have to convert text using HTML table display
		StringBuffer buffer = new StringBuffer();

		//----------------
		// Pre-processing

		int maxColumns = 1;
		BufferedReader in = new BufferedReader(new StringReader(text));
		String line = in.readLine();
		while (line != null) {
			// Split line in pieces
			String[] fragments = UiUtil.splitOn(line,'\t');

			if (fragments.length > maxColumns) {
				maxColumns = fragments.length;
			}

			// Advance to next line
			line = in.readLine();
		}
		in.close();

		//---------------------------
		// Line building

		in = new BufferedReader(new StringReader(text));
		line = in.readLine();

		if (maxColumns > 1) {
			// We have to use an HTML table
			buffer.append("<TABLE>"+joinChar);

			// Loop lines
			while (line != null) {
				// Split line in pieces
				String[] fragments = UiUtil.splitOn(line,'\t');

				// Concatenate retrieved values to the line-specific text
				buffer.append("<TR>"+joinChar);

				// Write heading cells
				for (int i=0; i<fragments.length-1; i++) {
					buffer.append("<TD>"+fragments[i]);
				}

				// Last cell has a larger size if needed
				buffer.append("<TD colspan=\""+String.valueOf(maxColumns-fragments.length+1)+"\">"+fragments[fragments.length-1]+joinChar);

				// Advance to next line
				line = in.readLine();
			}

			// Table ended
			buffer.append("</TABLE>"+joinChar);

		} else {
			// We don't have to use an HTML table
			// Loop lines
			while (line != null) {
				// We build each line
				buffer.append(line);

				// We write a line feed as well
				buffer.append("<BR>"+joinChar);

				// Advance to next line
				line = in.readLine();
			}
		}

		in.close();

		return buffer.toString();
	}

	/** Returns the food being displayed. */
	public NutritionValues getFood() {
		return food;
	}
}
