/*
 * Lets a user view and edit one ingredient's nutrition record, with a weights table on top and,
 * below it, a serving quantity and unit, several text and factor fields, and fifty nutrient
 * values. loadIngredient fills the fields from a NutritionInfo, clear resets them to a blank 100 g
 * record, and save writes them out as a text file with one value per line. Pressing apply rescales
 * the nutrient values from the previous quantity and unit to the newly entered ones. lastQuantity
 * and lastUnit track the basis the values are currently expressed in, and serve as the fallback
 * whenever new input is rejected.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NutritionEditPane extends GridBagPanel
{
	/**
	 * Fixed to English so the decimal separator is always a dot that Float.parseFloat reads back;
	 * with at most three fraction digits and no grouping, 1234.56789 formats as "1234.568" and 6.0
	 * as "6".
	 */
	private static NumberFormat numberFormat=NumberFormat.getNumberInstance(Locale.ENGLISH);
	static
	{
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(3);
		numberFormat.setGroupingUsed(false);
	}

	JTextField quantityField=null;
	JTextField refuseDescField=null;
	JTextField refusePercentField=null;
	JTextField quantityInput=null;
	JTextField proFactorField=null;
	JTextField fatFactorField=null;
	JTextField chFactorField=null;
	JComboBox unitBox=null;
	JButton applyButton=null;

	/**
	 * Fifty slots, matching the literal 50 used by every loop below and the count written by save;
	 * changing one size means changing all of them.
	 */
	JTextField[] valueFields=new JTextField[50];
	JLabel[] valueLabels=new JLabel[50];
	NutritionInfo ingredient=null;
	WeightListPane nutritionTable;
	Locale locale;
	boolean tempMode;
	/**
	 * lastQuantity and lastUnit hold the quantity and unit the value fields are currently
	 * expressed in; they are the denominator for conversion and what bad input is rolled back to.
	 */
	String lastQuantity;
	String lastUnit;
	String extraNotes;
	String sourceName;

	public NutritionEditPane(Locale locale,boolean tempMode)
	{
		super();
		this.locale=locale;
		this.tempMode=tempMode;
		setBackground(Color.white);
		setOpaque(true);
		// buildUi must run before clear, because clear writes into the fields that buildUi
		// creates.
		buildUi();
		clear();
	}

	private void buildUi()
	{
		// A single verifier instance is shared by all the plain numeric fields below.
		NumberInputVerifier numberVerifier=new NumberInputVerifier();

		// build top controls
		quantityInput=new LimitedTextField2("",60);
		quantityInput.setInputVerifier(new NumberVerifier(true));
		unitBox=new FixedWidthComboBox(UnitTable.getMainWeightUnits(locale),70);
		unitBox.setOpaque(false);
		unitBox.setBackground(Color.WHITE);
		applyButton=new JButton(ShoppingList.getLocalizedString("applyButton"));
		applyButton.setOpaque(false);
		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				convertQuantities();
			}
		});
		quantityField=new LimitedTextField2("",350);

		// build top panel
		nutritionTable=new WeightListPane();
		addComponent(nutritionTable,0,0,1,1,0,3,1.0,0.0,GridBagConstraints.BOTH);

		// build main panel
		GridBagPanel mainPanel=new GridBagPanel();
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setBorder(BorderFactory.createTitledBorder(
			ShoppingList.getLocalizedString("titleNutritionEditPane")));
		// row is advanced only by the last component placed on each row, so a prompt, its field
		// and its unit label share one grid row.
		int row=0;
		GridBagPanel quantityPanel=new GridBagPanel();
		quantityPanel.setOpaque(false);
		quantityPanel.addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("nutritionDefinitionQuantityPrompt")),
			0,0,1,1,5,5,0,0,0,0,2);
		quantityPanel.addComponentWithInsets(quantityInput,
			1,0,1,1,5,5,0,0,0,0,2);
		quantityPanel.addComponentWithInsets(unitBox,
			2,0,1,1,5,5,0,0,0,0,2);
		quantityPanel.addComponentWithInsets(applyButton,
			3,0,1,1,5,5,0,0,1.0,0,0);
		mainPanel.addComponentWithInsets(quantityPanel,
			0,row++,3,1,0,0,0,0,1.0,0.0,2);
		mainPanel.addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("nutritionDescriptionPrompt")),
			0,row++,3,1,5,5,0,0,1.0,0.0,2);
		mainPanel.addComponentWithInsets(quantityField,
			0,row++,3,1,5,5,0,5,1.0,0.0,2);

		// finish building main panel
		this.refuseDescField=new JTextField();
		mainPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("refuseDescPrompt")),
			0,row,1,1,5,0,0.0,0.0,1);
		mainPanel.addComponent(this.refuseDescField,1,row++,2,1,5,0,1.0,0.0,GridBagConstraints.HORIZONTAL);
		this.refusePercentField=new JTextField();
		this.refusePercentField.setInputVerifier(numberVerifier);
		mainPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("refusePercentPrompt")),
			0,row,1,1,5,0,0.0,0.0,1);
		mainPanel.addComponent(this.refusePercentField,1,row++,2,1,5,0,1.0,0.0,GridBagConstraints.HORIZONTAL);
		for(int i=0;i<50;i++)
		{
			valueFields[i]=new JTextField();
			valueFields[i].setInputVerifier(numberVerifier);
			// The initial "/100g" suffix matches the 100 g basis that clear sets;
			// updateValueLabels rewrites it whenever the basis changes.
			valueLabels[i]=new JLabel(NutritionInfo.getNutrientUnit(locale,i)+"/100g");
			mainPanel.addComponent(new JLabel(NutritionInfo.getNutrientPrompt(locale,i)),
				0,row,1,1,5,0,0.0,0.0,1);
			mainPanel.addComponent(valueLabels[i],2,row,1,1,5,0,0.0,0.0,GridBagConstraints.BOTH);
			mainPanel.addComponent(valueFields[i],1,row++,1,1,5,0,1.0,0.0,GridBagConstraints.HORIZONTAL);
		};
		this.proFactorField=new JTextField();
		this.proFactorField.setInputVerifier(numberVerifier);
		mainPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("proFactorPrompt")),
			0,row,1,1,5,0,0.0,0.0,1);
		mainPanel.addComponent(this.proFactorField,1,row,1,1,5,0,1.0,0.0,GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(new JLabel("kcal/g"),2,row++,1,1,5,0,0.0,0.0,GridBagConstraints.BOTH);
		this.fatFactorField=new JTextField();
		this.fatFactorField.setInputVerifier(numberVerifier);
		mainPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("fatFactorPrompt")),
			0,row,1,1,5,0,0.0,0.0,1);
		mainPanel.addComponent(this.fatFactorField,1,row,1,1,5,0,1.0,0.0,GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(new JLabel("kcal/g"),2,row++,1,1,5,0,0.0,0.0,GridBagConstraints.BOTH);
		this.chFactorField=new JTextField();
		this.chFactorField.setInputVerifier(numberVerifier);
		mainPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("CHOFactorPrompt")),
			0,row,1,1,5,0,0.0,0.0,1);
		mainPanel.addComponent(this.chFactorField,1,row,1,1,5,0,1.0,0.0,GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(new JLabel("kcal/g"),2,row++,1,1,5,0,0.0,0.0,GridBagConstraints.BOTH);

		addComponent(mainPanel,0,1,1,1,0,3,1.0,1.0,GridBagConstraints.BOTH);
	}

	private void updateValueLabels()
	{
		// The quantity text is used as typed, so "50" with unit "g" gives labels ending in "/50g".
		String quant=quantityInput.getText()+unitBox.getSelectedItem();
		for(int i=0;i<50;i++)
		{
			valueLabels[i].setText(NutritionInfo.getNutrientUnit(locale,i)+"/"+quant);
		}
	}
	private void convertQuantities()
	{
		// update values based on quantity
		try
		{
			// A parse failure here, or of lastQuantity below, jumps to the outer catch, which
			// restores the previous basis and beeps.
			float inQuant=Float.parseFloat(quantityInput.getText());
			// Zero is rejected because it would become the denominator of the next conversion.
			if(inQuant==0f)
			{
				quantityInput.setText(lastQuantity);
				unitBox.setSelectedItem(lastUnit);
				Toolkit.getDefaultToolkit().beep();
				return;
			};
			float oldQuant=Float.parseFloat(lastQuantity);
			// Example: with a basis of 100 g and a new input of 50 g, the ratio is
			// 50*w/(100*w)=0.5, so a value of 12 becomes "6"; different units are compared through
			// their gram weights from UnitTable.
			float conversionRatio=(inQuant*
				UnitTable.getGramWeight(locale,(String)unitBox.getSelectedItem()))
				/(oldQuant*UnitTable.getGramWeight(locale,lastUnit));
			String[] oldVals=new String[50];
			for(int i=0;i<50;i++)
			{
				// Empty fields stay null in oldVals and unparseable ones become empty strings; no
				// field is changed until every value has been computed.
				String oldVal=valueFields[i].getText();
				if(!oldVal.equals(""))
				{
					try
					{
						float f=Float.parseFloat(oldVal);
						oldVals[i]=numberFormat.format(conversionRatio*f);
					}
					catch(NumberFormatException e)
					{
						oldVals[i]="";
					}
				}
			}
			for(int i=0;i<50;i++)
			{
				valueFields[i].setText(oldVals[i]);
			}

			// update old value strings
			lastQuantity=quantityInput.getText();
			lastUnit=(String)unitBox.getSelectedItem();

			// finish up
			updateValueLabels();
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
			quantityInput.setText(lastQuantity);
			unitBox.setSelectedItem(lastUnit);
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Returns false if building or reading the NutritionInfo throws; any fields filled before the
	 * failure keep their new text.
	 */
	public boolean loadIngredient(String ingr)
	{
		try
		{
			// make object
			ingredient=new NutritionInfo(ingr,locale);

			// fill in weights component
			nutritionTable.setWeights(ingredient.getPortionNames(),
				ingredient.getPortionAmounts(),ingredient.getPortionWeights());

			// update units and quantity
			lastQuantity=ingredient.getServingAmount();
			lastUnit=ingredient.getServingUnit();
			quantityInput.setText(lastQuantity);
			unitBox.setSelectedItem(lastUnit);
			updateValueLabels();
	
			// fill in top section
			quantityField.setText(ingredient.getCategory());
			// sourceName and extraNotes have no visible field; they are kept only so that save can
			// write them back.
			sourceName=ingredient.getDisplayName();
			this.refuseDescField.setText(ingredient.getSubCategory());
			this.refusePercentField.setText(ingredient.getSource());
	
			// fill in value fields
			for(int i=0;i<50;i++)
			{
				valueFields[i].setText(ingredient.getNutrientValue(i));
			}
	
			// fill in bottom section
			extraNotes=ingredient.getProtein();
			this.proFactorField.setText(ingredient.getCarbohydrate());
			this.fatFactorField.setText(ingredient.getFat());
			this.chFactorField.setText(ingredient.getEnergy());
		
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Resets the pane to a blank record on a 100 g basis, matching the "/100g" label suffix set in
	 * buildUi.
	 */
	public void clear()
	{
		// clear object
		ingredient=null;
		nutritionTable.setWeights(new String[]{},new float[]{},new float[]{});
		// update units and quantity
		quantityInput.setText("100");
		lastQuantity="100";
		unitBox.setSelectedItem("g");
		lastUnit="g";

		// clear top section
		sourceName="";
		quantityField.setText("");
		refuseDescField.setText("");
		refusePercentField.setText("");

		// clear value fields
		for(int i=0;i<50;i++)
		{
			valueFields[i].setText("");
		}

		// clear bottom section
		extraNotes="";
		this.proFactorField.setText("");
		this.fatFactorField.setText("");
		this.chFactorField.setText("");
	}
	public void save(String ingredientName) throws IOException
	{
		// build file object
		File dataFile;
		// In temp mode the same name gets a ".tmp" suffix in the data directory, so the file
		// without the suffix is not written.
		if(tempMode)
			dataFile=new File(NutritionInfo.dataDirectory,ingredientName+".tmp");
		else
			dataFile=new File(NutritionInfo.dataDirectory,ingredientName);
		UiUtil.createExecutableFile(dataFile);
			
		// populate file object
		BufferedWriter bw=new BufferedWriter(new FileWriter(dataFile));

		// write version
		bw.write("Version 3.4");
		bw.newLine();

		// write controls section
		try
		{
			// A zero or non-numeric quantity is replaced by the last accepted quantity and unit
			// before anything is written.
			double inQuant=Double.parseDouble(quantityInput.getText());
			if(inQuant==0.0)
			{
				quantityInput.setText(lastQuantity);
				unitBox.setSelectedItem(lastUnit);
			}
		}
		catch(NumberFormatException e)
		{
			quantityInput.setText(lastQuantity);
			unitBox.setSelectedItem(lastUnit);
		}
		bw.write(quantityInput.getText());
		bw.newLine();
		bw.write((String)unitBox.getSelectedItem());
		bw.newLine();

		// write main section
		bw.write(quantityField.getText());
		bw.newLine();
		bw.write(sourceName);
		bw.newLine();
		bw.write(this.refuseDescField.getText());
		bw.newLine();
		String tmpStr=this.refusePercentField.getText();
		// Each numeric field is parsed only as a check: empty or valid text is written unchanged,
		// and anything else becomes an empty line.
		try
		{
			if(!tmpStr.equals(""))
				Float.parseFloat(tmpStr);
			bw.write(tmpStr);
		}
		catch(NumberFormatException e)
		{
			bw.write("");
		}
		bw.newLine();
		bw.write(extraNotes);
		bw.newLine();
		tmpStr=this.proFactorField.getText();
		try
		{
			if(!tmpStr.equals(""))
				Float.parseFloat(tmpStr);
			bw.write(tmpStr);
		}
		catch(NumberFormatException e)
		{
			bw.write("");
		}
		bw.newLine();
		tmpStr=this.fatFactorField.getText();
		try
		{
			if(!tmpStr.equals(""))
				Float.parseFloat(tmpStr);
			bw.write(tmpStr);
		}
		catch(NumberFormatException e)
		{
			bw.write("");
		}
		bw.newLine();
		tmpStr=this.chFactorField.getText();
		try
		{
			if(!tmpStr.equals(""))
				Float.parseFloat(tmpStr);
			bw.write(tmpStr);
		}
		catch(NumberFormatException e)
		{
			bw.write("");
		}
		bw.newLine();

		// write per-unit section
		bw.write(String.valueOf(50));
		bw.newLine();
		for(int i=0;i<50;i++)
		{
			tmpStr=valueFields[i].getText();
			try
			{
				if(!tmpStr.equals(""))
					Float.parseFloat(tmpStr);
				// When the preference is "false", the value at index 1 is divided by 4.184 before
				// writing, so 418.4 becomes "100"; if that field is empty, parseFloat("") throws
				// and the catch writes an empty line.
				if((i==1)&&(ShoppingList.getPreference("isDisplayEnergyInCal").equals(
					"false")))
					bw.write(numberFormat.format(Float.parseFloat(tmpStr)/4.184f));
				else
					bw.write(tmpStr);
			}
			catch(NumberFormatException e)
			{
				bw.write("");
			}
			bw.newLine();
		};

		// write conversion section
		nutritionTable.save(bw);
		
		// finish up
		bw.flush();
		bw.close();
	}
}
