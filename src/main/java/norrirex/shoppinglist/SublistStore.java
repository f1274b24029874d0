/*
 * Sets up RecipeList to keep sublists in a "Sublists" folder under the working directory, in a
 * subfolder named "S" plus the profile's template id, and with sublist warning texts.
 * createSublist runs initialize and forProfile runs openList on a fresh store; allocateRecipeId
 * hands out new file ids.
 */
package norrirex.shoppinglist;

import java.io.File;

public class SublistStore extends RecipeList {
	protected SublistStore(Category3 p_Profile) {
		super(p_Profile);
		filePrefix = "S";
		folderName = "Sublists";
		folderCreationFailedMessage = ShoppingList.getLocalizedString("sublistFolderCreationFailedWarning");
		indexReadFailedMessage = ShoppingList.getLocalizedString("sublistIndexReadFailedWarning");
		rebuildIndexMessage = ShoppingList.getLocalizedString("rebuildSublistIndexMss");
		indexSaveFailedMessage = ShoppingList.getLocalizedString("sublistIndexSaveFailedWarning");
		fileMissingMessage = ShoppingList.getLocalizedString("sublistFileMissingWarning");
	}

	protected void resolveFolder() {
		// E.g. template id 3 gives the folder Sublists/S3 under the working directory.
		folder = new File(new File(System.getProperty("user.dir"), folderName), filePrefix + String.valueOf(profile.getTemplateId()));
	}

	public static RecipeList createSublist(Category3 p_Profile) {
		SublistStore list = new SublistStore(p_Profile);
		list.initialize();
		return list;
	}

	public static RecipeList forProfile(Category3 p_Profile) {
		SublistStore list = new SublistStore(p_Profile);
		list.openList();
		return list;
	}

	/**
	 * Starts one past the stored "maxSublistId" preference and moves on while a file "S", id and
	 * extension exists in the folder, then saves the chosen id as the new maximum, e.g. stored 7
	 * with S8 present returns 9. Synchronized so two callers on this store cannot get the same id.
	 */
	public synchronized int allocateRecipeId() {
		int nextId = Integer.parseInt(ShoppingList.getPreference("maxSublistId"));
		nextId++;
		// skip ids whose file already exists
		while (new File(folder, filePrefix + String.valueOf(nextId) + RecipeList.fileExtension).exists()) {
			nextId++;
		}
		ShoppingList.setPreference("maxSublistId", String.valueOf(nextId));
		ShoppingList.savePreferences();
		return nextId;
	}
}
