/*
 * A Recipe whose content is one entry of a zip archive: openInputStream reads that entry rather
 * than a plain file, and load only calls the empty onLoad hook, and only when the recipe is
 * already marked loaded.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipFile;

public class ZipRecipe
extends Recipe{
	protected ZipFile zipFile;

	protected String entryName;

	public ZipRecipe(Category3 profile,Locale locale,String title,File file,ZipFile zipFile,String entryName,
			String categories,int nbPersons,String portionYield,int[] ingredientIds,
			double[] quantities,short[] units,String prepTime,String totalTime){
		super(profile,locale,title,file,categories,nbPersons,portionYield,ingredientIds,quantities,units,prepTime,totalTime,0.0);
		this.zipFile=zipFile;
		this.entryName=entryName;
	}

	public InputStream openInputStream()
	throws IOException{
		return(zipFile.getInputStream(zipFile.getEntry(entryName)));
	}

	/**
	 * Nothing is read here; an unloaded recipe stays unloaded.
	 */
	public void load()
	throws IOException{
		if(loaded){
			onLoad();
		}
	}

	public String getEntryName(){
		return(entryName);
	}

	public void onLoad(){
	}
}
