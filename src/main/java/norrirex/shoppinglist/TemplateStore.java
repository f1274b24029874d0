/*
 * Stores shopping-list templates as files named T<id>.snctem in a Templates folder under the
 * working directory, written with ObjectOutputStream primitive writes rather than serialized
 * objects. Every file starts with a version string and a title. loadStream reads both, then hands
 * the stream to the reader for that version, which rebuilds a Category3 field by field in the
 * order that format stored them. A locale-specific copy sits beside the template as
 * T<id>_<locale>.snctem and is moved in and out of place by renaming. migrateTemplates rebuilds
 * the templateIds and nameTemplate preferences from the files present.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * This class represents a shopping list template. 
 */
public class TemplateStore {
	
	static final File templateDir = new File(System.getProperty("user.dir"), "Templates");
	
	/**
	 * Accepts only names directly inside templateDir. Where String.matches is available, the name
	 * must be T, then digits, then .snctem, so locale copies such as T7_de.snctem are left out. On
	 * a 1.3 runtime only the prefix and suffix are checked.
	 */
	static final FilenameFilter templateFilter = new FilenameFilter() {
			public boolean accept(File file, String str) {
				if(!System.getProperty("java.specification.version").equals("1.3"))
					return file.equals(templateDir) && str.matches("T\\d+\\.snctem");
				else
					return file.equals(templateDir) && str.startsWith("T") && str.endsWith(".snctem");
			}
		};
	
	/**
	 * Second string of the file header; it is passed to RegistrationKey on load and normalized by
	 * it before each save.
	 */
	private String title = null;
	//the list itself, in hierarchical form
	private Category3 content;
	
	protected TemplateStore(Category3 c, String t){
		this.content = c;
		this.title = t;
	}
	
    /**
     * Moves the base file to its locale-specific name, e.g. id 7 with Locale.GERMAN turns
     * T7.snctem into T7_de.snctem, so load no longer finds it under the plain name. A false result
     * from renameTo becomes an IOException.
     */
    public static void setLocale(String id, Locale l) throws IOException{
    	File f = new File(templateDir, "T" + id + ".snctem");
    	File f2 = new File(templateDir, "T" + id + "_" + l.toString() + ".snctem");
    	boolean b = f.renameTo(f2);
    	if(!b)
    		throw new IOException("Could not rename template " + id + " to locale " + l.toString());
    }

    public static boolean localeExists(String id, Locale l){
    	File f2 = new File(templateDir, "T" + id + "_" + l.toString() + ".snctem");
    	return f2.exists();
    }

    /**
     * Reverse of setLocale: renames T<id>_<locale>.snctem back to T<id>.snctem, and throws
     * IOException when the rename does not happen.
     */
    public static void removeLocale(String id, Locale l) throws IOException{
    	File f = new File(templateDir, "T" + id + "_" + l.toString() + ".snctem");
    	File f2 = new File(templateDir, "T" + id + ".snctem");
    	boolean b = f.renameTo(f2);
    	if(!b)
    		throw new IOException("Could not rename template " + id + " from locale " + l.toString());
    }

    /**
     * Reads only the header of the base file to learn its locale. A missing file gives English.
     * The formats listed below store no locale, so they also give English. For other formats, the
     * string after the title is checked for the LOCALE marker, and the locale string that follows
     * it is parsed.
     */
    public static Locale readLocale(String storeId) throws IOException {
    	File file;
        ObjectInputStream o = null;
        Locale l = Locale.ENGLISH;
        file = new File(templateDir, "T" + storeId + ".snctem");
        if(!file.exists()) return Locale.ENGLISH;
        FileInputStream fi = new FileInputStream(file);
        o = new ObjectInputStream(fi);
        // The version comes first, then the title; the title is read only to skip it.
        String version = o.readUTF();
        o.readUTF();
        if(version.equals("Version 2.2") || 
            version.equals("Version 2.3") || 
            version.equals("Version 3.0") ||
            version.equals("Version 3.0.2") ||
            version.equals("Version 3.1") ||
            version.equals("Version 3.0.3")) {
        }
        else {
            String next = o.readUTF();
            if(next.equals("LOCALE")) {
                l = UiUtil.parseLocale(o.readUTF());
            }
        }
        o.close();
        return l;
    }
	
	/**
	 * Try and load a list from file
	 * 
	 * @param templateId id of the template to load
	 */
	public static TemplateStore load(String templateId) throws IOException {
		File file = new File(templateDir, "T" + templateId + ".snctem");
		return loadFile(file, templateId);
	}
	
	public static TemplateStore loadLocale(String templateId, Locale l) throws IOException {
		File file = new File(templateDir, "T" + templateId + "_" + l.toString() + ".snctem");
		TemplateStore result = loadFile(file, templateId);
		// The locale given by the caller replaces whatever locale the file stored.
		result.getContent().setLocale(l);
		return result;
	}
	
	public static TemplateStore loadFile(File file, String id) throws IOException {
		return loadStream(new FileInputStream(file), id);
	}

	/**
	 * Both header strings are read before anything else. When
	 * RegistrationKey.isUnregisteredExpired returns true for the title, the content is never read
	 * and null is returned, so callers must handle null. Any version string not listed, including
	 * the Version 3.4 that saveTo writes, goes to readLatest. On IOException the stream is closed
	 * and the exception rethrown.
	 */
	public static TemplateStore loadStream(InputStream fi, String id) throws IOException {
		ObjectInputStream o = null;
		try {
	    	Category3 theCategory = null;
			o = new ObjectInputStream(fi);
			String version = o.readUTF();
			String t = o.readUTF();
			if(!RegistrationKey.isUnregisteredExpired(t)) {
				if(version.equals("Version 2.2")) {
					theCategory = readVersion22(o, id);
				}
				else if(version.equals("Version 2.3")) {
					theCategory = readVersion23(o, id);
				}
				else if(version.equals("Version 3.0") ||
						version.equals("Version 3.0.2")) {
					theCategory = readVersion30(o, id);
				}
				else if(version.equals("Version 3.1") ||
						version.equals("Version 3.0.3")) {
					theCategory = readVersion31(o, id);
				}
				else if(version.equals("Version 3.2") ||
                        version.equals("Version 3.3")) {
                    theCategory = readVersion32(o, id);
                }
				else {
					theCategory = readLatest(o, id);
				}

				o.close();
				theCategory.clearIndex();
				return new TemplateStore(theCategory, t);
			}
			o.close();
	    	return null;
		}
		catch(IOException e) {
			if(o != null) o.close();
			throw e;
		}
	}


	/**
	 * Reads the current layout. It begins with an optional LOCALE marker and its locale, then the
	 * list name, the description and a category count. Each category then gives its item count,
	 * id, name and done flag, followed by its items. Each item is an id, three strings, a boolean,
	 * six strings and a float, in the order saveTo writes them.
	 */
	public static Category3 readLatest(
            ObjectInputStream o,
            String id) throws IOException {
        String next = o.readUTF();
        Locale l = Locale.ENGLISH;
        if(next.equals("LOCALE")) {
            l = UiUtil.parseLocale(o.readUTF());
            next = o.readUTF();
        }
        // Java evaluates arguments left to right, so next becomes the name and the following
        // readUTF the description; the same rule keeps the item reads below in stream order.
        // Integer.parseInt throws NumberFormatException for an id that is not a plain integer.
        Category3 c = 
            new Category3(
                Integer.parseInt(id),
                l,
                next,
                o.readUTF());
        int cats = o.readInt();
        for(int j = 0; j < cats; j++) {
            int niCount = o.readInt();
            int catId = o.readInt();
            c.addCategory(catId, (String) o.readUTF(), o.readBoolean());
            for(int k = 0; k < niCount; k++) {
                // Items are attached using the loop position j of the category just added.
                c.updateRecipeAt(j,
                    o.readInt(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    o.readBoolean(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    o.readFloat());
            }
        }
        return c;

	}

    /**
     * Same layout as readLatest, except that items carry no trailing float. 0.0f is passed
     * instead, and recalculateCost is called on each item once it exists, which is why the id is
     * first read into a local.
     */
    public static Category3 readVersion32(
            ObjectInputStream o,
            String id) throws IOException {
        String next = o.readUTF();
        Locale l = Locale.ENGLISH;
        if(next.equals("LOCALE")) {
            l = UiUtil.parseLocale(o.readUTF());
            next = o.readUTF();
        }
        Category3 c = 
            new Category3(
                Integer.parseInt(id),
                l,
                next,
                o.readUTF());
        int cats = o.readInt();
        for(int j = 0; j < cats; j++) {
            int niCount = o.readInt();
            int catId = o.readInt();
            c.addCategory(catId, (String) o.readUTF(), o.readBoolean());
            for(int k = 0; k < niCount; k++) {
                int recipeId = o.readInt();
                c.updateRecipeAt(j,
                    recipeId,
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    o.readBoolean(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    0.0f);
                c.getRecipeById(recipeId).recalculateCost();
            }
        }
        return c;

    }

    /**
     * No locale is stored, so English is used. Items store an id, three strings, a boolean and
     * three strings. The quantity slot becomes empty, and the cost quantity and cost unit come
     * from localized defaults.
     */
    public static Category3 readVersion31(
            ObjectInputStream o,
            String id) throws IOException {
        Category3 c = 
            new Category3(
                Integer.parseInt(id),
                Locale.ENGLISH, 
                o.readUTF(),
                o.readUTF());
        int cats = o.readInt();
        for(int j = 0; j < cats; j++) {
            int niCount = o.readInt();
            int catId = o.readInt();
            c.addCategory(catId, (String) o.readUTF(), o.readBoolean());
            for(int k = 0; k < niCount; k++) {
                int recipeId = o.readInt();
                c.updateRecipeAt(j,
                    recipeId,
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    o.readBoolean(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    "",
                    ShoppingList.getLocalizedString("defaultCostQuantity"),
                    ShoppingList.getLocalizedString("defaultCostUnit"),
                    0.0f);
                c.getRecipeById(recipeId).recalculateCost();
            }
        }
        return c;
    }

	/**
	 * Like readVersion31, but each item holds one string fewer: the unit type is not stored and is
	 * set to NO_UNIT_DEFINED.
	 */
	public static Category3 readVersion30(
            ObjectInputStream o,
			String id) throws IOException {
		Category3 c = 
			new Category3(
				Integer.parseInt(id),
				Locale.ENGLISH, 
				o.readUTF(),
				o.readUTF());
		int cats = o.readInt();
		for(int j = 0; j < cats; j++) {
			int niCount = o.readInt();
			int catId = o.readInt();
			c.addCategory(catId, (String) o.readUTF(), o.readBoolean());
			for(int k = 0; k < niCount; k++) {
                int recipeId = o.readInt();
                c.updateRecipeAt(j,
                    recipeId,
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    o.readBoolean(),
                    (String) o.readUTF(),
                    (String) o.readUTF(),
                    "NO_UNIT_DEFINED", /* unittype */
                    "",
                    ShoppingList.getLocalizedString("defaultCostQuantity"),
                    ShoppingList.getLocalizedString("defaultCostUnit"),
                    0.0f);
                c.getRecipeById(recipeId).recalculateCost();
			}
		}
		return c;
	}
	
	/**
	 * Items store only an id, a name, one more string and a boolean. The second string fills the
	 * slot saveTo writes from getOriginalText, and description, notes and language are left empty.
	 */
	public static Category3 readVersion23(ObjectInputStream o,
			String id) throws IOException {
		Category3 c = 
			new Category3(
				Integer.parseInt(id),
				Locale.ENGLISH, 
				o.readUTF(),
				o.readUTF());
		int cats = o.readInt();
		for(int j = 0; j < cats; j++) {
			int niCount = o.readInt();
			int catId = o.readInt();
			c.addCategory(catId, (String) o.readUTF(), o.readBoolean());
			for(int k = 0; k < niCount; k++) {
                int recipeId = o.readInt();
                c.updateRecipeAt(j,
                    recipeId,
                    (String) o.readUTF(),
                    "",
                    (String) o.readUTF(),
                    o.readBoolean(),
                    "",
                    "",
                    "NO_UNIT_DEFINED", /* unittype */
                    "",
                    ShoppingList.getLocalizedString("defaultCostQuantity"),
                    ShoppingList.getLocalizedString("defaultCostUnit"),
                    0.0f);
                c.getRecipeById(recipeId).recalculateCost();
			}
		}
		return c;
	}
	
	/**
	 * Items store an id, a name, a double, a string and two booleans. Only the id, the name and
	 * the last boolean are kept, the boolean going to the slot saveTo writes from isRefuse.
	 */
	public static Category3 readVersion22(ObjectInputStream o,
			String id) throws IOException {
		Category3 c = 
			new Category3(
				Integer.parseInt(id),
				Locale.ENGLISH, 
				o.readUTF(),
				o.readUTF());
		int cats = o.readInt();
		for(int j = 0; j < cats; j++) {
			int niCount = o.readInt();
			int catId = o.readInt();
			c.addCategory(catId, (String) o.readUTF(), o.readBoolean());
			for(int k = 0; k < niCount; k++) {
                int id2 = o.readInt();
                String name = (String) o.readUTF();
                // fields stored by this format but no longer used
                o.readDouble();
                o.readUTF();
                o.readBoolean();
                boolean isFood = o.readBoolean();
                c.updateRecipeAt(j,
                    id2,
                    name,
                    "",
                    "",
                    isFood,
                    "",
                    "",
                    "NO_UNIT_DEFINED", /* unittype */
                    "",
                    ShoppingList.getLocalizedString("defaultCostQuantity"),
                    ShoppingList.getLocalizedString("defaultCostUnit"),
                    0.0f);
                c.getRecipeById(id2).recalculateCost();
			}
		}
		return c;
	}
	
	/**
	 * Drops the title and rewrites the file at once, so the change is persisted through save.
	 */
	protected void clearTitle() throws IOException {
		title = null;
		save();
	}
	
	/**
	 * Writes to the base name for the content's template id, never to a locale-specific file.
	 */
	public void save() throws IOException {
		this.saveTo(new File(templateDir, "T" + content.getTemplateId() + ".snctem"));
	}
	
	/**
	 * Persist the list as an object to file.
	 * 
	 * @param file The file to save list to.
	 */
	public void saveTo(File file) throws IOException {
		// Writes the newest layout, which loadStream sends to readLatest: version, title, LOCALE
		// marker and locale, name, description, then categories and their items.
		UiUtil.createExecutableFile(file);
		FileOutputStream fo = new FileOutputStream(file);
	    ObjectOutputStream o = new ObjectOutputStream(fo);
	    o.writeUTF("Version 3.4");
	    // The normalized title is kept in the field as well as written to the file.
	    title = RegistrationKey.normalizeTrialKey(title);
	    o.writeUTF(title);
        o.writeUTF("LOCALE");
        o.writeUTF(content.getLocale().toString());
	    o.writeUTF(content.getName());
	    o.writeUTF(content.getDescription());
	    // Readers loop exactly this many times, so this value must equal the number of categories
	    // the loop below writes, and that loop skips CopyableTreeNode ones.
	    o.writeInt(content.getCategoryCount() - content.countAdditionalLists());
	    for(int k = 0; k < content.getCategoryCount(); k++) {
	    	GroupNode il = content.getCategory(k);
	    	if(il instanceof CopyableTreeNode) continue;
	        // The item count read back must equal the items the inner loop writes, and that loop
	        // skips IngredientItem2 entries; here the count is taken as countItems() minus
	        // countSeparators().
	        o.writeInt(il.countItems() - il.countSeparators());
	        o.writeInt(il.getListId());
	        o.writeUTF(il.getName());
	        o.writeBoolean(il.isDone());
	        for(int m = 0; m < il.countItems(); m++) {
	            ListItem li = il.getItem(m);
	            if(li instanceof IngredientItem2) continue;
	            o.writeInt(li.getId());
	            o.writeUTF(li.getName());
	            o.writeUTF(li.getDescription());
	            o.writeUTF(li.getOriginalText());
	            o.writeBoolean(li.isRefuse());
	            o.writeUTF(li.getNotes());
	            o.writeUTF(li.getLanguage());
	            o.writeUTF(li.getUnitType());
	            o.writeUTF(li.getQuantity());
	            o.writeUTF(li.getCostQuantity());
	            o.writeUTF(li.getCostUnit());
                o.writeFloat(li.getCostPerUnit());
	        }
	    }
	    o.flush();
	    o.close();
	    // After writing, the content's index is cleared, as loadStream also does after reading.
	    content.clearIndex();
	}
	
    public Category3 getContent() {
		return content;
	}

	public void setContent(Category3 content) {
		this.content = content;
	}

	/**
	 * The value returned is the list name, not the header title. Version and title are skipped,
	 * and if the next string is the LOCALE marker, the locale is skipped too. The name parameter
	 * is a file name inside templateDir, such as T12.snctem.
	 */
	public static String readTitle(String name) throws IOException {
        ObjectInputStream o = null;
		try {
	    	FileInputStream fi = new FileInputStream(new File(templateDir, name));
	    	o = new ObjectInputStream(fi);
	    	o.readUTF();
	    	o.readUTF();
	    	String result = o.readUTF();
	    	if(result.equals("LOCALE")){
	    		o.readUTF();
	    		result = o.readUTF();
	    	}
	        o.close();
	        return result;
		}
		catch(IOException e) {
			if(o != null) o.close();
			throw e;
		}
	}

	/**
	 * Rebuilds template preferences from the files in templateDir. Old nameTemplate entries for
	 * every id in templateIds are removed first. Then each matching file with a positive integer
	 * id has its id added to templateIds and its list name stored under nameTemplate<id>. Returns
	 * 1 when no usable file exists, 2 when a name cannot be read, otherwise 0.
	 */
	public static int migrateTemplates() {
	    String[] s = UiUtil.splitOn(ShoppingList.getPreference("templateIds"), ',');
	    for(int i = 0; i < s.length; i++) {
	        ShoppingList.removePreference("nameTemplate" + s[i]);
	    }
        String[] files = templateDir.list(templateFilter);
        // File.list returns null when the folder does not exist or cannot be read.
        if(files == null) files = new String[0];
        String newIds = "";
        boolean needUpdate = false;
        String defaultId = ShoppingList.getPreference("defaultTemplateId");
        try {
            for(int i = 0; i < files.length; i++) {
                // Strips the prefix and suffix, e.g. T12.snctem gives 12. Names with other text in
                // between, which the looser 1.3 filter allows, fail parseInt below and are
                // skipped.
                String idAsString = files[i].
                    substring(
                        "T".length(),
                        files[i].length() - ".snctem".length());
                // The default counts as found for any file whose id text matches it; this is
                // checked before the positive-id test.
                if(idAsString.equals(defaultId)) needUpdate = true;
                try{
                    int id = Integer.parseInt(idAsString);
                    if(id > 0) {
                        newIds += idAsString + ",";
                        ShoppingList.setPreference(
                            "nameTemplate" + idAsString,
                            TemplateStore.readTitle(files[i]));
                    }
                } catch (NumberFormatException f){
                    continue;
                }
            }
            // With no usable ids, templateIds is cleared and saved, and the default id is left
            // unchanged.
            if(newIds.equals("")){
            	ShoppingList.setPreference("templateIds", newIds);
            	ShoppingList.savePreferences();
            	return 1;
            }
            // If the default id matched no file, the first id found becomes the default.
            if(!needUpdate){
                ShoppingList.setPreference(
                    "defaultTemplateId",
                    UiUtil.splitOn(newIds, ',')[0]);
            }
	        // Drops the trailing comma, e.g. 3,12, becomes 3,12.
	        ShoppingList.setPreference("templateIds", newIds.substring(0, newIds.length() - 1));
	        ShoppingList.savePreferences();
            return 0;
	    }
	    catch(IOException e) {
	        // A failed name read ends the migration with 2, without calling savePreferences.
	        e.printStackTrace();
	        return 2;
	    }
	}
	
	
}
