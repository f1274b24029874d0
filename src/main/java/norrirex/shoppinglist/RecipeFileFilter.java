/*
 * Picks out recipe files belonging to the owning list by folder and file name.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FilenameFilter;

class RecipeFileFilter implements FilenameFilter{
	private final RecipeList owner;

	RecipeFileFilter(RecipeList owner) {
		this.owner=owner;
	}

	public boolean accept(File dir,String name){
		// String.matches needs Java 1.4 or later, so under 1.3 only the prefix and the extension
		// are checked, not the digits between them.
		if(!System.getProperty("java.specification.version").equals("1.3")){
			return (dir.equals(owner.folder)&&name.matches(owner.filePrefix+"\\d+"+RecipeList.fileExtensionRegex));
		}
		else{
			return (dir.equals(owner.folder)&&name.startsWith(owner.filePrefix)&&name.endsWith(RecipeList.fileExtension));
		}
	}
}
