package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Contains information from one nutrition data source file.  The file
 * name is specified in the constructor.
 */
public class NutritionInfo {

    /**
     * The English locale fixes '.' as the decimal separator. With grouping off and at most 2
     * fraction digits, 52 kcal × 4.184 = 217.568 is formatted as "217.57".
     */
    private static java.text.NumberFormat numberFormat =
        java.text.NumberFormat.getNumberInstance(java.util.Locale.ENGLISH);
	static {
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setGroupingUsed(false);
	}
      
    /** nutrientValues has 50 elements */
    String servingAmount, servingUnit, fileName, displayName, category, subCategory, 
        source, protein = "", carbohydrate = "", fat = "", energy = "",
        nutrientValues[], portionNames[];
        // protein, carbohydrate, fat, & energy are as reported by source (not calculated)
    float portionAmounts[], portionWeights[];
    int portionCount;
    // NutritionData is a directory, NutritionData/NutritionData.zip is a zip file
    static final File dataDirectory = new File(System.getProperty("user.dir"), "NutritionData"),
    	dataZip = new File(dataDirectory, "NutritionData.zip");
    /**
     * The zip is opened on first use and then shared by all instances. It is not closed here.
     */
    private static ZipFile dataZipFile;
    Locale locale;
    
	/*
	 * Create a NutritionInfo instance.  Values will be read from a file located
	 * in the NutritionData directory, unless a file with the desired name and .tmp suffix
	 * is found, in which case it will be used in place of the other.  If neither
	 * file exists, the entry is read from NutritionData.zip.
	 */
	public NutritionInfo(String fileName, Locale locale) 
        throws FileNotFoundException, IOException {
		this.fileName = fileName;
		this.locale = locale;
		BufferedReader in;
        boolean isZipData = false;
		// Lookup order is: "name.tmp", then the plain file, then the zip entry with exactly this
		// name.
		File f = new File(dataDirectory, fileName + ".tmp");
		if(!f.exists()) // look for non-temporary file
			f = new File(dataDirectory, fileName);
		if(f.exists()) { // read plain file
			in = new BufferedReader(new FileReader(f));
		} else { // read from zip file
            isZipData = true;
            // A missing NutritionData.zip surfaces as an IOException from this constructor.
            if(dataZipFile == null)
                dataZipFile = new ZipFile(dataZip);
            ZipEntry entry = dataZipFile.getEntry(fileName);
            if(entry == null)
                throw new FileNotFoundException("Couldn't find nutrition file " + fileName);
            in = new BufferedReader(new InputStreamReader(dataZipFile.getInputStream(entry)));
        }
        try {
            String s = in.readLine(); // version or first line
            // With no "Version " prefix, the file is legacy and its first line is the category.
            // Version 3.2 and 3.3 use the fixed-serving format. Any other version uses the current
            // format.
            if (!s.startsWith("Version ")) {
                parseLegacyFormat(in, s);
            } else if (!s.equals("Version 3.2") && !s.equals("Version 3.3")) {
                parseCurrentFormat(in);
            } else { // Version 3.2 & 3.3
                parseVersion32Format(in);
            }
            in.close();
            
            // translate portion names if not English
            if(isZipData)
                localizePortionNames(locale);
            
        } catch (IOException e) {
            in.close();
            throw e;
        }
	}
    
    /**
     * Translate portion names into desired locale.
     */
    private void localizePortionNames(Locale locale) {
        if(!ShoppingList.findSupportedLocale(locale).equals(Locale.ENGLISH)) { 
            for(int i = 0; i < portionCount; i++) {
                portionNames[i] = UnitTranslator.translate(portionNames[i], Locale.ENGLISH, locale);
            }
        }
    } 
    
    public void parseCurrentFormat(BufferedReader in) throws IOException {
        servingAmount = in.readLine();
        servingUnit = in.readLine();
        category = in.readLine();
        displayName = in.readLine();
        subCategory = in.readLine();
        source = in.readLine();
        nutrientValues = new String[50]; 
        
        int maxNutrient = 0;
        // This line is taken as the nutrient count only when it parses as an integer above 40.
        // Otherwise it is the protein, and carbohydrate, fat, energy and the count follow. For
        // example, "43" is a count, while "12.5" fails to parse and is read as protein.
        String s = in.readLine();
        try {
            maxNutrient = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            ;
        }
        if (maxNutrient > 40) {
            protein = "";
            carbohydrate = "";
            fat = "";
            energy = "";
        } else {
            protein = s;
            carbohydrate = in.readLine();
            fat = in.readLine();
            energy = in.readLine();
            maxNutrient = Integer.parseInt(in.readLine());
        }
        // The count must not exceed 50, the size of nutrientValues. Slots past the count are set
        // to "".
        for(int i = 0; i < maxNutrient; i++) 
            nutrientValues[i] = in.readLine();
        for(int i = maxNutrient; i < 50; i++)
            nutrientValues[i] = "";
        // Each portion is three lines in order: amount, name, weight.
        portionCount = Integer.parseInt(in.readLine());
        portionAmounts = new float[portionCount];
        portionNames = new String[portionCount];
        portionWeights = new float[portionCount];
        for(int i = 0; i < portionCount; i++) {
            portionAmounts[i] = Float.parseFloat(in.readLine());
            portionNames[i] = in.readLine();
            portionWeights[i] = Float.parseFloat(in.readLine());
        }        
    }
    
    public void parseVersion32Format(BufferedReader in) throws IOException {
        
        // This format carries no serving line and no reported macronutrients. The serving is fixed
        // at 100 g, and the macronutrient fields stay empty so the energy getters use their
        // defaults.
        servingAmount = "100";
        servingUnit = "g";
        category = in.readLine();
        displayName = in.readLine();
        subCategory = in.readLine();
        source = in.readLine();
        protein = "";
        carbohydrate = "";
        fat = "";
        energy = "";
        nutrientValues = new String[50];
        int i, maxNutrient = Integer.parseInt(in.readLine());
        for(i = 0; i < maxNutrient; i++)
            nutrientValues[i] = in.readLine();
        for(i = maxNutrient; i < 50; i++)
            nutrientValues[i] = "";
        portionCount = Integer.parseInt(in.readLine());
        portionAmounts = new float[portionCount];
        portionNames = new String[portionCount];
        portionWeights = new float[portionCount];
        for(i = 0; i < portionCount; i++) {
            portionAmounts[i] = Float.parseFloat(in.readLine());
            portionNames[i] = in.readLine();
            portionWeights[i] = Float.parseFloat(in.readLine());
        }

    }
    
    /**
     * Parse the legacy file format, which has no version line.
     */
    public void parseLegacyFormat(BufferedReader in, String str) throws IOException {
        
        // The constructor has already read the first line, which here is the category.
        category = str;
        servingAmount = "100";
        servingUnit = "g";
        displayName = in.readLine();
        subCategory = in.readLine();
        source = in.readLine();
        protein = "";
        carbohydrate = "";
        fat = "";
        energy = "";
        nutrientValues = new String[50];
        // files with legacy format have 43 nutrient values
        for(int i = 0; i < 43; i++)
            nutrientValues[i] = in.readLine();
        for(int i = 43; i < 50; i++)
            nutrientValues[i] = "";
        portionCount = Integer.parseInt(in.readLine());
        portionAmounts = new float[portionCount];
        portionNames = new String[portionCount];
        portionWeights = new float[portionCount];
        for(int i = 0; i < portionCount; i++) {
            portionAmounts[i] = Float.parseFloat(in.readLine());
            portionNames[i] = in.readLine();
            portionWeights[i] = Float.parseFloat(in.readLine());
        }
        
    }
	
	/**
	 * Get the size of food analyzed by this object.
	 * @return the serving size in grams
	 */
	public float getServingGrams() {
		// Throws NumberFormatException if the serving amount is not numeric.
		float s = Float.parseFloat(getServingAmount());
		String u = getServingUnit();
		return s * UnitTable.getGramWeight(locale, u);
	}
    
    /**
     * Get the serving amount as reported by the source.
     */
    public String getServingAmount() {
        return servingAmount;
    }
    
    /**
     * Get the serving unit as reported by the source.
     */
    public String getServingUnit() {
        return servingUnit;
    }
	
	public String getCategory() {
		return category;
	}
	
	public String getSubCategory() {
		return subCategory;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getNutrientValue(int n) {
        // Only index 1 is converted, and only when the preference is "false". For example, "52"
        // becomes "217.57". A value that does not parse yields "".
        if((n == 1) && 
          ShoppingList.getPreference("isDisplayEnergyInCal").equals("false")) {
            try {
                float cal = Float.parseFloat(nutrientValues[n]);
                return numberFormat.format(cal * 4.184f);
            } catch(NumberFormatException e) {
                return "";
            }
        } else {
            return nutrientValues[n];
        }
	}
	
	/**
	 * The unit switches on the same preference test as getNutrientValue, so value and unit stay
	 * consistent.
	 */
	public static String getNutrientUnit(Locale l, int n) {
        if((n == 1) && 
           ShoppingList.getPreference("isDisplayEnergyInCal").equals("false")) {
            return UnitTable.getBundleString(l, "kJUnit");
        } else {
            return UnitTable.getBundleString(l, "nutrient" + String.valueOf(n) + "Unit");
        }
	}

	public static String getNutrientShortName(Locale l, int n) {
		return UnitTable.getBundleString(l, "nutrient" + String.valueOf(n) + "Short");
	}
	
	public static String getNutrientPrompt(Locale l, int n) {
		return UnitTable.getBundleString(l, "nutrient" + String.valueOf(n) + "Prompt");
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public String[] getPortionNames() {
		return portionNames;
	}
	
	public float[] getPortionAmounts() {
		return portionAmounts;
	}
	
	public float[] getPortionWeights() {
		return portionWeights;
	}
    
    /**
     * Get the protein value as reported by the source.
     * @return protein value, or empty string if unknown
     */
    public String getProtein() {
        return protein;
    }
    
    /**
     * Get the carbohydrate value as reported by the source.
     * @return carb value, or empty string if unknown
     */
    public String getCarbohydrate() {
        return carbohydrate;
    }
    
    /**
     * Get the fat value as reported by the source.
     * @return fat value, or empty string if unknown
     */
    public String getFat() {
        return fat;
    }
    
    /**
     * Get the energy value as reported by the source.
     * If the energy value was not reported, this function returns
     * an empty string, which is the only way to distinguish that
     * case from a zero-valued energy content.
     * @return energy value, or empty string if unknown
     */
    public String getEnergy() {
        return energy;
    }
    
    /**
     * Get the energy factor for protein.
     * @return protein value as reported by source times the energy
     * factor (if known and nonzero), or 6.25 times the energy factor
     */
    public double getProteinEnergy() {
        // An empty, unparsable or zero protein value falls back to 6.25 × factor, which is 26.15
        // in kJ mode.
        try {
            double prot = Double.parseDouble(protein) *
                getEnergyFactor();
            if(prot != 0.0)
                return prot;
            else
                return 6.25 * getEnergyFactor();
        } catch(NumberFormatException e) {
            return (6.25 * getEnergyFactor()); // default factor
        }
    }
    
    /**
     * Get the energy factor for carbohydrate.
     * @return carbohydrate value as reported by source times the energy
     * factor (if known), or 4 times the energy factor
     */
    public double getCarbohydrateEnergy() {
        try {
            // Unlike protein, a zero carbohydrate value is returned as 0. Only an unparsable value
            // gets the default of 4.
            return Double.parseDouble(carbohydrate) *
                getEnergyFactor();
        } catch(NumberFormatException e) {
            return 4 * getEnergyFactor(); // default factor
        }
    }
    
    /**
     * Get the energy factor for fat.
     * @return fat value as reported by source times the energy
     * factor (if known), or 9 times the energy factor
     */
    public double getFatEnergy() {
        try {
            return Double.parseDouble(fat) *
                getEnergyFactor();
        } catch(NumberFormatException e) {
            return 9 * getEnergyFactor(); // default factor
        }
    }
    
    /**
	 * Get the energy value.
	 * @return energy value as reported by source times the energy factor
	 * (if known), or a weighted-average energy density of the carbohydrate
	 * nutrient values
	 */
	public double getEnergyValue() {
        // A reported energy value takes precedence. An empty string fails to parse and falls
        // through to the estimate below.
        try {
            return Double.parseDouble(energy) * getEnergyFactor();
        } catch(NumberFormatException e) {
            // fall through
        }
        try {
            double carb, fat, sugar;
            try {
                // Index 1 is the only converted index, so these three values are raw.
                carb = Double.parseDouble(getNutrientValue(5));
            } catch(NumberFormatException e) {
                carb = 0;
            }
            try {
                fat = Double.parseDouble(getNutrientValue(6));
            } catch(NumberFormatException e) {
                fat = 0;
            }
            try {
                sugar = Double.parseDouble(getNutrientValue(49));
            } catch(NumberFormatException e) {
                sugar = 0;
            }
            // Example with factor 1: carb 20, fat 2, sugar 5 gives ((20−2−5)×4 + 5×2.4)/20 = 3.2.
            if(carb != 0) // avoid divide by zero
                // get weighted-average energy density of carb
                return ((carb - fat - sugar) * 4 * getEnergyFactor() + 
                    sugar * 2.4f * getEnergyFactor()) / carb;
            else
                return  4 * getEnergyFactor();
        } catch(Exception e) {
            // This also catches the NullPointerException that Double.parseDouble throws for a null
            // slot left by a short file.
            return (4 * getEnergyFactor()); 
        }
	}
    
    public double getEnergyFactor() {
        // Only "false" selects kJ. Any other value selects kcal.
        if(ShoppingList.getPreference("isDisplayEnergyInCal").equals("false"))
            return 4.184f;  // value in kJ
        else 
            return 1.0f;    // value in kcal
    }

    public static boolean isNutrientDisplayed(int n) {
		// Only the exact string "true" counts as displayed.
		return ShoppingList.getPreference("displayNutrient" + String.valueOf(n)).equals("true");
	}
}
