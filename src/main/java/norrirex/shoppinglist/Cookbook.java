/*
 * Manages a recipe cookbook stored under the working directory's Cookbooks folder in one of three
 * forms: a plain folder, a locked zip archive (.scb), or an alias file (.scl) that holds a
 * serialized File pointing to an archive stored elsewhere. When no cookbook is open, it falls back
 * to the parent list's standard recipe folder. Opening a cookbook loads the recipe index first and
 * then the cookbook.dat header (display name, lock id and value, notes, author, chapters), because
 * chapter entries are resolved against the loaded recipes. Locking packs the folder into an
 * archive and removes the folder; unlocking does the reverse. In archive mode, editing calls do
 * nothing or throw LockedCookbookException. Every open, close, lock, unlock, rename, create and
 * successful delete refreshes the statically registered Refreshables.
 */
package norrirex.shoppinglist;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

public class Cookbook extends RecipeList {
	/**
	 * Dismissables dismissed by notifyChangeListeners after each chapter view refresh;
	 * itemListeners below hold Refreshable2 objects refreshed when selectMode changes the mode.
	 */
	private Vector changeListeners = new Vector();
	private Vector itemListeners = new Vector();
	/**
	 * Non-null only while an archive or alias cookbook is open; the index, cookbook.dat and each
	 * ZipRecipe are read from it, so it must stay open until the cookbook is switched or unlocked.
	 */
	protected ZipFile zipFile = null;
	/**
	 * isArchive is set for both .scb files and aliases, isAlias only when the archive was reached
	 * through a .scl file, and isOpen false means the standard recipe list is shown.
	 */
	protected boolean isArchive = false;
	protected boolean isOpen = false;
	protected boolean isAlias = false;
	protected Category currentChapter = null;
	public static String folderName2 = "Cookbooks";
	/**
	 * Floor for ids in an open cookbook; updateMaxRecipeId resets to it, so new recipe ids there
	 * start at 100001 or above.
	 */
	protected int maxRecipeId = 100000;
	/**
	 * A lockId of -1 means unlocked (see isLocked); both values are written into cookbook.dat by
	 * writeHeader.
	 */
	protected int lockValue = -1, lockId = -1;
	/**
	 * Either 0 (recipes shown through the category filter) or MODE_SINGLE_CHAPTER (recipes shown
	 * by chapter).
	 */
	protected int mode = 0;
	protected String author = null;
	protected String notes = null;
	protected String defaultItemName = null;
	protected String cookbookName = null;
	/**
	 * Static, so every Cookbook instance refreshes the same registered objects; entries are only
	 * ever added.
	 */
	protected static Vector openCookbooks = new Vector();
	/**
	 * Category objects in display order, each holding Recipe references or ReadOnlyRecipe
	 * headings.
	 */
	protected Vector chapters = new Vector();	
	/**
	 * Set while openCookbook is falling back to the previous cookbook, so a second failure closes
	 * the cookbook instead of recursing.
	 */
	boolean isRecovering= false;
	

	/**
	 * Protected; instances come from loadCookbook or newCookbook.
	 */
	protected Cookbook(Category3 profile){
		super(profile);
	}

	
	/**
	 * A null or empty name yields the standard recipe list; otherwise openCookbook may throw after
	 * it has already fallen back to the previous or standard list.
	 */
	public static Cookbook loadCookbook(Category3 profile,String cookbookName)throws Exception{
		Cookbook cookbook= new Cookbook(profile);
		if(cookbookName==null || "".equals(cookbookName)) cookbook.closeCookbook();
		else cookbook.openCookbook(cookbookName);
		return cookbook;
	}
	
	public static Cookbook newCookbook(Category3 profile) {
		Cookbook cookbook= new Cookbook(profile);
		cookbook.initialize();
		return cookbook;
	}
	
	public static void registerOpenCookbook(Refreshable refreshable){
		openCookbooks.add(refreshable);
	}
	
	protected static void notifyOpenCookbooks(){
		Enumeration enumeration= openCookbooks.elements();
		while(enumeration.hasMoreElements()){
			((Refreshable)enumeration.nextElement()).refresh();
		}
	}

	
	/**
	 * For an archive, folder is a path inside Cookbooks that is named after the cookbook and not a
	 * real directory; archived recipes use it to build their File references (see readCurrent).
	 * For a folder cookbook, it is the directory itself.
	 */
	protected void resolveFolder(){
		if(isOpen){
			if(isArchive)
				folder= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName+".snccus");
			else
				folder= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName);
		}
		else super.resolveFolder();
	}
	
	/**
	 * Steps run in a fixed order: write the .scb archive, delete each folder file that now has an
	 * archive entry, remove or rename the folder, then reopen by name. Because the folder is gone
	 * and the .scb exists, openCookbook then finds the archive. Example lockCookbook(7, 42):
	 * this.lockId becomes 42, so the call writeLockedArchive(42, temp, 7, 42) passes its id check
	 * and writes lockId 42 and lockValue 7 into the header.
	 */
	public void lockCookbook(int lockValue, int lockId)throws Exception{
		this.lockValue= lockValue;
		this.lockId= lockId;		
		final File temp= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName+".scb");
		
		// check if a locked cookbook of same name already exists
		if(temp.exists()){			
			Exception e= new Exception("Lock failed because locked cookbook of same name ("+cookbookName+".scb"+") already exists");
			e.printStackTrace();
			throw e;
		}
		
		// A partial archive is deleted on failure so a retry does not hit the "already exists"
		// check above.
		try{
			
			// create zip archive
			writeLockedArchive(lockId,temp,lockValue,lockId);
		}catch(Exception e){
			// delete temp archive
			if(temp.exists())temp.delete();
			throw e;
		}
		
		final File cookbookDir= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName);
		ZipFile temp2= new ZipFile(temp);
		
		// delete all archived files from cookbook directory
		EnumerationIterator iterator= new EnumerationIterator(temp2.entries(),temp2.size()){
			
			public String getStatus(){
				if(current!=null) return ((ZipEntry)current).getName();
				else return null;
			}
			
			public boolean processItem(Object item){
				ZipEntry entry= (ZipEntry)item;
				File target= new File(cookbookDir,entry.getName());
				target.delete();
				return true;
			}
		};		
		ProgressRunner runner= new ProgressRunner(iterator,ShoppingList.getLocalizedString("removeUnlockedMss"));
		runner.start2();
		temp2.close();
		
		// delete cookbook folder		
		if(!cookbookDir.delete()){
			int index=1;
			File temp3= new File(new File(System.getProperty("user.dir"),folderName2),"cbktemp"+String.valueOf(index)+".tmp");
			while(temp3.exists()){
				index++;
				temp3= new File(new File(System.getProperty("user.dir"),folderName2),"cbktemp"+String.valueOf(index)+".tmp");
			}
			cookbookDir.renameTo(temp3);
		}
		
		// relaunch open cookbook
		openCookbook(cookbookName);
		notifyOpenCookbooks();
	}
	
	/**
	 * Paths are built before closeCookbook because closing sets cookbookName to null. For an
	 * alias, only the .scl link is removed, never the archive it points to. For a folder, the
	 * top-level files are deleted, and success depends on the folder itself being deleted
	 * afterward. Returns false when no cookbook is open.
	 */
	public boolean deleteCookbook(){
		boolean success= false;
	
		if(isOpen){
			if(isAlias){
				// get .scl file reference
				File temp= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName+".scl");
				closeCookbook();
				if(temp.exists())
					success= temp.delete();
			}else if(isArchive){
				// get .scb file reference
				File temp= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName+".scb");
				closeCookbook();
				if(temp.exists())
					success= temp.delete();
			}
			else{
				// get folder reference
				File temp= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName);
				closeCookbook();
				if(temp.exists()){
					File[] files= temp.listFiles();					
					FileScanTask iterator= new FileScanTask(files){
						
						public boolean processFile(int i){
							return files[i].delete();
						}
						
					};					
					ProgressRunner runner= new ProgressRunner(iterator,ShoppingList.getLocalizedString("removeUnlockedMss"));					
					runner.start2();
					success= temp.delete();
				}
			}
		}
		if(success){
			notifyOpenCookbooks();
			return true;					
		}
		return false;
	}	
			
	/**
	 * Rewrites the archive with the current lock values; it writes nothing unless lockId matches
	 * the cookbook's lock id.
	 */
	public boolean writeArchive(int lockId, File file)throws Exception{
		return writeLockedArchive(lockId, file, lockValue, this.lockId);
	}
	
	/**
	 * Writes the zip entries cookbook.dat, the index, then one entry per recipe named after its
	 * file. The lock fields are swapped in only while the header is written and then restored.
	 * Because of the id check above, this.lockId ends unchanged. A recipe that was not ready is
	 * loaded only for writing and reset afterward. A failure in the recipe loop is rethrown so
	 * lockCookbook can delete the partial file.
	 */
	public boolean writeLockedArchive(int lockId, File file, int lockValue, int newLockId)throws Exception{
		if(lockId!=this.lockId) return false;
				
		final ZipOutputStream zip;
		
		UiUtil.createExecutableFile(file);
		
		// create new zip archive
		zip= new ZipOutputStream(new FileOutputStream(file));
					
		// write cookbook file with the given lock values
		zip.putNextEntry(new ZipEntry("cookbook.dat"));
		int oldLockValue= this.lockValue;
		this.lockId= newLockId;
		this.lockValue= lockValue;
		writeHeader(zip);
		this.lockId= lockId;
		this.lockValue= oldLockValue;
		zip.closeEntry();

		
		// write index file
		zip.putNextEntry(new ZipEntry(indexFileName));
		writeRecipes(zip,false);
		zip.closeEntry();
		
		
		// write recipes
		EnumerationIterator writer= new EnumerationIterator(recipes.elements(),recipes.size()){
			
			public String getStatus(){
				if(current!=null) return ((Recipe)current).getName();
				else return null;
			}
			
			public boolean processItem(Object item)throws Exception{
				Recipe recipe= (Recipe)item;
				ZipEntry entry= new ZipEntry(recipe.getFile().getName());
				
				// add entry to archive				
				zip.putNextEntry(entry);					
				boolean currentValue= recipe.isReady();
				if(!currentValue)recipe.load(false);
				recipe.write(zip,false);
				if(!currentValue)recipe.reset();
				zip.closeEntry();
				return true;
			}
		};		
		ProgressRunner runner= new ProgressRunner(writer,ShoppingList.getLocalizedString("lockCookbookMss"));
		runner.start2();
		
		// check for error
		if(writer.hasError()) throw writer.getError();
		
		
		// close archive
		zip.finish();
		zip.close();
		return true;
	}	
	
	/**
	 * The lock fields are cleared before cookbook.dat is written, so the extracted header records
	 * -1/-1. The recipes are assumed to be ZipRecipes, which holds when the open cookbook was read
	 * from an archive. On any failure, the partly built folder's files and the folder itself are
	 * removed. After success, the .scl link is deleted if it exists (leaving its target archive),
	 * otherwise the .scb. The zip is closed first so the archive file is not held open. Reopening
	 * by name then finds the new folder.
	 */
	public boolean unlockCookbook(int lockId)throws Exception{
		if(this.lockId!=lockId)return false;
		
		this.lockId= lockValue= -1;

		// get cookbook folder reference
		final File temp2= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName);
		
		// check if an unlocked cookbook of same name already exists
		if(temp2.exists()){			
			Exception e= new Exception("Unlock failed because an unlocked cookbook of same name ("+cookbookName+") already exists");
			e.printStackTrace();
			throw e;
		}
		
		try{
			
			// create the cookbook folder
			temp2.mkdirs();
			UiUtil.makeExecutable(temp2);
			
			// write cookbook file
			File cookbookFile= new File(temp2,"cookbook.dat");
			UiUtil.createExecutableFile(cookbookFile);
			FileOutputStream output= new FileOutputStream(cookbookFile);
			writeHeader(output);
			output.close();
			
			// write index file
			File indexFile= new File(temp2,RecipeList.indexFileName);
			UiUtil.createExecutableFile(indexFile);
			FileOutputStream output2= new FileOutputStream(indexFile);
			writeRecipes(output2,true);
			output2.close();
			
			// write recipes
			EnumerationIterator copier= new EnumerationIterator(recipes.elements(),recipes.size()){
				
				public String getStatus(){
					if(current!=null) return ((Recipe)current).getName();
					else return null;
				}
				
				public boolean processItem(Object item)throws Exception{
					ZipRecipe recipe= (ZipRecipe)item;
					InputStream inputStream;
					FileOutputStream outputStream;
		
					// Copies the raw entry bytes and does not parse the recipe; read returns -1 at
					// end of entry, and each chunk may be shorter than 1000 bytes.
					inputStream= recipe.openInputStream();
					
					try{
						
						File file= new File(temp2,recipe.getEntryName());
						UiUtil.createExecutableFile(file);
						outputStream= new FileOutputStream(file);
						
						byte[] buffer = new byte[1000];
						int amountReaded= 0;
					
						while((amountReaded= inputStream.read(buffer,0,1000))!=-1)
						outputStream.write(buffer,0,amountReaded);
						
						outputStream.flush();
						outputStream.close();
						inputStream.close();
						
					} catch(IOException e){
						try{inputStream.close();}catch(IOException ioe){}
						throw e;
					}
					return true;
				}
			};
			ProgressRunner runner= new ProgressRunner(copier,ShoppingList.getLocalizedString("unlockCookbookMss"));
			runner.start2();
			
			// check for error
			if(copier.hasError()) throw copier.getError();
		}catch(Exception e){
			// delete the partially created folder
			if(temp2.exists()){
				File[] files= temp2.listFiles();
				for(int index=0;index<files.length;index++) files[index].delete();
				temp2.delete();
			}
			throw e;
		}
		
		// delete the zip archive
		File temp= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName+".scl");
		if(!temp.exists()) temp= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName+".scb");
		if(zipFile!=null){
			zipFile.close();
			zipFile= null;
		}
		temp.delete();
		
		// relaunch open cookbook
		openCookbook(cookbookName);
		notifyOpenCookbooks();
		return true;
	}	
	
	/**
	 * Keeps only ASCII letters, digits, space, hyphen, underscore and apostrophe, up to 15 kept
	 * characters, then trims the ends; an empty result becomes "cookbook". A counter is appended
	 * until no .scb, folder or .scl of that name exists. Example: "Soups & Stews!" becomes "Soups
	 * Stews" (both spaces stay), and if that folder exists the result is "Soups  Stews1". Callers
	 * hold lockMonitor so that the check and the create that follows are not interleaved.
	 */
	public static String uniqueCookbookName(String cookbookName){
		StringBuffer buffer= new StringBuffer();
		for(int index= 0; buffer.length()<15 && index<cookbookName.length();index++){
			char c= cookbookName.charAt(index);
			if(c>='A' && c<='Z' || c>='a' && c<='z' || c>='0' && c<='9' || c==' '|| c=='-'|| c=='_'|| c=='\'')
				buffer.append(c);
		}
		cookbookName= buffer.toString().trim();
		if(cookbookName.equals("")) cookbookName= "cookbook";
		int counter= 0;
		String prefixName= cookbookName;
		boolean nameExist= true;
		while(nameExist){
			nameExist= false;
			if(new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName+".scb").exists())
				nameExist= true;
			if(new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName).exists())				
				nameExist= true;
			if(new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName+".scl").exists())
				nameExist= true;
			if(nameExist){
				counter++;
				cookbookName= prefixName+String.valueOf(counter);
			}
		}
		return cookbookName;
	}	
	
	/**
	 * Only folder cookbooks can be renamed. The entered text is kept as the display name and saved
	 * to cookbook.dat before the folder is renamed to its sanitized unique form. If renameTo
	 * fails, temp is null and cookbookName stays as it was.
	 */
	public void renameCookbook(String name)throws IOException{
				
		if(!isArchive){
			defaultItemName= name;
			saveCookbookData(); // create cookbook.dat file if need be
			File temp;
			synchronized(Cookbook.lockMonitor){
				String uniqueName= uniqueCookbookName(name);
				temp= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName);
				temp= temp.renameTo(new File(System.getProperty("user.dir")+File.separator+folderName2,uniqueName))?
					new File(System.getProperty("user.dir")+File.separator+folderName2,uniqueName):null;
			}
			if(temp!=null){
				cookbookName= temp.getName();
				resolveFolder();
				notifyOpenCookbooks();
			}
		}
	}
	
	/**
	 * The name is chosen and the folder created under lockMonitor so that two callers cannot claim
	 * the same name. The returned unique name may differ from the one passed in. If opening or
	 * saving fails, the new folder is removed again (delete only succeeds on an empty folder) and
	 * the error is rethrown.
	 */
	public String createCookbook(String name)throws Exception{
		String uniqueName;
		File temp;
		boolean success;
		synchronized(lockMonitor){
			uniqueName= uniqueCookbookName(name);
			temp= new File(System.getProperty("user.dir")+File.separator+folderName2,uniqueName);
			success= temp.mkdirs();
			UiUtil.makeExecutable(temp);
		}
		if(success){
			try{
				openCookbook(uniqueName);
				defaultItemName= name;
				saveCookbookData(); // create cookbook.dat file if need be
			}catch(Exception e){
				// delete folder if the opening failed
				if(temp.exists()) temp.delete();
				throw e; // throw the exception
			}
			notifyOpenCookbooks();
			return uniqueName;
		}else throw new IOException("The folder could not be created");
	}
	
	/**
	 * Reuses an existing .scl whose stored File equals the given file (File.equals compares
	 * paths). Otherwise it creates a new alias named from the file name minus its last four
	 * characters (the ".scb" length). A .scl that cannot be deserialized makes readAlias throw and
	 * aborts the search.
	 */
	public String aliasFor(File file)throws Exception{
		File[] files;
		File temp;
		
		// search for an existing alias
		files= (new File(System.getProperty("user.dir"),folderName2)).listFiles(new FilenameFilter(){
			
			public boolean accept(File directory,String fileName){
				if(fileName.endsWith(".scl"))return true;
				return false;
			}
		});
		// listFiles returns null when the Cookbooks folder does not exist.
		if(files == null) // cookbook folder missing
			files = new File[0];
		for(int index=0;index<files.length;index++){
			if(readAlias(files[index]).equals(file)){
				String cookbookName= files[index].getName();
				return cookbookName.substring(0,cookbookName.length()-".scl".length());
			}
		}
		
		// if we don't find an existing alias					
		String cookbookName= file.getName();
		String uniqueName;
		synchronized(lockMonitor){
			uniqueName= uniqueCookbookName(cookbookName.substring(0,cookbookName.length()-".scb".length()));
			temp= new File(System.getProperty("user.dir")+File.separator+folderName2,uniqueName+".scl");
			UiUtil.createExecutableFile(temp);
			ObjectOutputStream out= new ObjectOutputStream(new FileOutputStream(temp));
			out.writeObject(file);
			out.flush();
			out.close();
		}
		return uniqueName;
	}
	
	
	public boolean isOpenCookbook(){
		return isOpen;		
	}
	
	public boolean isArchived(){
		return isArchive;		
	}
	
	public String getCookbookName(){
		return cookbookName;
	}
	
	/**
	 * Mirrors the lookup forms used by openCookbook; null when the standard list is shown.
	 */
	public String getCookbookPath(){
		// return the path of the alias, archive or folder of the open cookbook
		if(isOpen){
			String result= System.getProperty("user.dir")+File.separator+folderName2+File.separator;
			if(isAlias) return result+cookbookName+".scl";
			else if(isArchive) return result+cookbookName+".scb";
			else return result+cookbookName;
		}else return null;
	}


	/**
	 * An alias file contains one serialized java.io.File; the stream is closed on both success and
	 * failure.
	 */
	protected static File readAlias(File file)throws IOException, ClassNotFoundException{
		ObjectInputStream stream= null;
		try{
			stream= new   ObjectInputStream(new FileInputStream(file));
			File temp= (File)stream.readObject();
			stream.close();
			return temp;
		}catch(IOException e){
			if(stream!=null)stream.close();
			throw e;
		}catch(ClassNotFoundException e){
			if(stream!=null)stream.close();
			throw e;
		}
	}

	public void closeZipFile(){
		if(zipFile!=null){
			try {zipFile.close();}catch(IOException e) {e.printStackTrace();}
			zipFile= null;
		}
	}


	/**
	 * Lookup order: an .scl alias replaces the archive path, then the archive is tried, then the
	 * folder, otherwise FileNotFoundException. A dead alias is deleted and reported before the
	 * try, so no fallback happens for it. Inside the try, a first failure reopens the previous
	 * cookbook (or the standard list) and then rethrows the original error. Example: opening B
	 * fails while A was open, so A is reopened with isRecovering set; if A also fails, the nested
	 * call closes to the standard list and swallows A's error.
	 */
	public void openCookbook(String name) throws Exception, AliasException{
		File temp,temp2,temp3;
		String previousCookbookName= cookbookName;

		temp= new File(System.getProperty("user.dir")+File.separator+folderName2,name+".scb");
		temp2= new File(System.getProperty("user.dir")+File.separator+folderName2,name);
		temp3= new File(System.getProperty("user.dir")+File.separator+folderName2,name+".scl");

		// resolve the alias if need be
		if(temp3.exists()){
			temp= readAlias(temp3);
			if(!temp.exists()){
				temp3.delete();
				throw new AliasException(temp.toString());
			}
		}

		try{

			if(temp.exists()){

				if(temp3.exists()) Cookbook.this.isAlias= true;
				else Cookbook.this.isAlias= false;
				isOpen= true;
				cookbookName= name;
				isArchive= true;			
				folderName= temp.getAbsolutePath();

				// open archive
				if(zipFile!=null) zipFile.close();
				zipFile= new ZipFile(temp);						

				// load recipe list
				resolveFolder();
				loadIndex();        		

			}else if(temp2.exists()){

				Cookbook.this.isAlias= false;
				isOpen= true;
				cookbookName= name;			
				isArchive= false;
				folderName= "Cookbook"+File.separator+name;

				// close archive
				if(zipFile!=null) {
					zipFile.close();
					zipFile= null;
				}

				// load recipe list
				resolveFolder();
				// A folder cookbook with an unreadable index is rebuilt by resetCookbook rather
				// than failing; archive index errors propagate to the recovery code.
				try{
					loadIndex();
				}catch(IOException e){
					resetCookbook();
				}        		


			}else throw new FileNotFoundException("Cookbook "+name+" not found");

			// if no error happened
			updateMaxRecipeId();
			fireContentsChanged();
			notifyOpenCookbooks();
			isRecovering= false;

		}catch(Exception e){
			if(isRecovering) closeCookbook();
			else{
				// if not already recovering, try to reopen the previous cookbook
				isRecovering= true;
				try{
					if(previousCookbookName!=null) openCookbook(previousCookbookName);
					else closeCookbook();
				}catch(Exception e2){
					// do nothing - we throw the original exception later
				}
				throw e;
			}
		}
	}


	/**
	 * Switches to the standard "Recipes" list; an unreadable index is replaced by a rescan, so
	 * this method does not throw.
	 */
	public void closeCookbook(){
		Cookbook.this.isAlias= false;
		isOpen= false;
		cookbookName= null;
		defaultItemName= ShoppingList.getLocalizedString("defaultCookbookItem");
		isArchive= false;			
		folderName= "Recipes";

		resolveFolder();
		// close archive
		if(zipFile!=null) {
			try {zipFile.close();}catch(IOException e) {e.printStackTrace();}
			zipFile= null;
		}

		// attempt to load standard recipe list		
		try{
			loadIndex();
		}catch(Exception e){
			e.printStackTrace();
			resetCookbook();
		}
		updateMaxRecipeId();

		fireContentsChanged();
		notifyOpenCookbooks();
		isRecovering=false;
	}   


	/**
	 * An archive cannot be rescanned, so its list starts empty. The cookbook data is then re-read
	 * and the chapters are pruned to the remaining recipes. Errors from that step are ignored.
	 */
	public void resetCookbook(){
		// reset cookbook mode
		setMode(0);

		// in archive mode the recipe list starts empty
		if (!isArchive) super.rescanFolder();
		else{
			recipes= new Vector();
			filterCategories= new String[]{""};
			filteredRecipes= (Vector)recipes.clone();
			rebuildCategories();
		}

		// read cookbook file
		try{
			readCookbookData();
			saveIfSelected();
			if(isSingleChapterMode()) refreshChapterView();
		} catch(Exception e1){
			// ignore
		}
	}


	/**
	 * The id is the text between filePrefix and fileExtension in each recipe file name. A
	 * non-numeric name counts as 0 and so never raises the 100000 floor. Example: a file named
	 * filePrefix + "100250" + fileExtension gives 100250. The standard list instead takes its
	 * counter from the "maxRecipeId" preference.
	 */
	public void updateMaxRecipeId(){
		if(isOpen){
			maxRecipeId= 100000;
			Enumeration enumeration= recipes.elements();
			while(enumeration.hasMoreElements()){
				String fileName= ((Recipe)enumeration.nextElement()).getFile().getName();
				int recipeId= 0;
				try{
					recipeId= Integer.parseInt(
							fileName.substring(
									filePrefix.length(),
									fileName.length()-RecipeList.fileExtension.length()
							)
					);
				}catch(NumberFormatException nfe){nfe.printStackTrace();}
				if(recipeId>maxRecipeId) maxRecipeId= recipeId;
			}
		}
		else maxRecipeId= Integer.parseInt(ShoppingList.getPreference("maxRecipeId"));
	}


	/**
	 * Synchronized so concurrent callers get distinct ids. Example: with max 100250 and a file for
	 * 100251 already present, the loop skips to 100252 and returns it.
	 */
	public synchronized int allocateRecipeId() throws ListException{
		if(isOpen){
			maxRecipeId++;
			while(new File(folder,filePrefix+String.valueOf(maxRecipeId)+fileExtension).exists())
				maxRecipeId++;
			if(!ShoppingList.isRegistered()){
			}
			return maxRecipeId;
		}
		else{
			maxRecipeId= super.allocateRecipeId();
			return maxRecipeId;
		}

	}


	/**
	 * Resets to mode 0 before loading so that no stale chapter view refers to the old recipes. The
	 * cookbook data is read last because findRecipe resolves chapter entries against the freshly
	 * loaded list.
	 */
	public void loadIndex() throws IOException,ClassNotFoundException{
		// load the list of recipes
		setMode(0);
		if(isArchive){
			InputStream inputStream= null;
			try{
				inputStream= zipFile.getInputStream(zipFile.getEntry(indexFileName));
				loadFromStream(inputStream);
				inputStream.close();
			}catch(IOException e){
				if(inputStream!=null) inputStream.close();
				throw e;
			}catch(ClassNotFoundException ce){
				if(inputStream!=null) inputStream.close();
				throw ce;
			}
		}else super.loadIndex();

		readCookbookData();

	}
	
	/**
	 * In archive mode, builds ZipRecipes bound to the open zip. Java evaluates arguments left to
	 * right, so the argument order is the stream's field order: name, then two strings, then the
	 * int array. This format stores no locale, so English is assumed.
	 */
	public void readLegacyV3(ObjectInputStream objectInputStream)throws IOException,ClassNotFoundException{
		if(isArchive){
			int recipeCount= objectInputStream.readInt();
			recipes= new Vector();
			for(int i=0;i<recipeCount;i++){
				ZipRecipe recipe= new ZipRecipe(
						profile,
						Locale.ENGLISH,
						objectInputStream.readUTF(),
						null,
						zipFile,
						objectInputStream.readUTF(),
						objectInputStream.readUTF(),
						0,
						"",
						(int[])objectInputStream.readObject(),
						null,
						null,
						"",
						""
				);
				recipe.setRecipeList(this);
				// Files point into the folder path, so Recipe.getFile names match entry names for
				// findRecipe and updateMaxRecipeId.
				recipe.setFile(new File(folder,recipe.getEntryName())); // get File reference to archived recipes for Recipe.getFile
				recipes.add(recipe);
			}
		}else super.readLegacyV3(objectInputStream);
	}
	
	/**
	 * Same as readLegacyV3, except that a locale string is read first.
	 */
	public void readLegacyV33(ObjectInputStream objectInputStream)throws IOException,ClassNotFoundException{
		if(isArchive){
			int recipeCount= objectInputStream.readInt();
			recipes= new Vector();
			for(int i=0;i<recipeCount;i++){
				ZipRecipe recipe= new ZipRecipe(
						profile,
						UiUtil.parseLocale(objectInputStream.readUTF()),
                        objectInputStream.readUTF(),
                        null,
                        zipFile,
                        objectInputStream.readUTF(),
                        objectInputStream.readUTF(),
                        0,
                        "",
                        (int[])objectInputStream.readObject(),
                        null,
                        null,
                        "",
                        ""
				);
				recipe.setRecipeList(this);
				recipe.setFile(new File(folder,recipe.getEntryName())); // get File reference to archived recipes for Recipe.getFile
				recipes.add(recipe);
			}
		}else super.readLegacyV33(objectInputStream);
	}
	
	/**
	 * Same as readLegacyV33, plus an int, a string, double and short arrays and two trailing
	 * strings; the double written after each recipe is read and discarded to keep the stream
	 * aligned.
	 */
	public void readCurrent(ObjectInputStream objectInputStream)throws IOException,ClassNotFoundException{
		if(isArchive){
			int recipeCount= objectInputStream.readInt();
			recipes= new Vector();
			for(int i=0;i<recipeCount;i++){
				ZipRecipe recipe= new ZipRecipe(
						profile,
						UiUtil.parseLocale(objectInputStream.readUTF()),
						objectInputStream.readUTF(),
						null,
						zipFile,
						objectInputStream.readUTF(),
						objectInputStream.readUTF(),
						objectInputStream.readInt(),
						objectInputStream.readUTF(),
						(int[])objectInputStream.readObject(),
						(double[])objectInputStream.readObject(),
						(short[])objectInputStream.readObject(),
						objectInputStream.readUTF(),
						objectInputStream.readUTF()
				);
				objectInputStream.readDouble();
				recipe.setRecipeList(this);
				recipe.setFile(new File(folder,recipe.getEntryName())); // get File reference to archived recipes for Recipe.getFile
				recipes.add(recipe);
			}
		}else super.readCurrent(objectInputStream);
	}	
	
	/**
	 * From here on, archive mode makes each editing call a no-op, returns false or -1, or throws
	 * LockedCookbookException, so a locked cookbook is never modified.
	 */
	public void handle(Recipe recipe){		
		if(!isArchive)
			super.handle(recipe);
	}

	protected boolean deleteIndex(){
		if(!isArchive) return super.deleteIndex();
		return false;
	}


	public boolean removeRecipesAndSave(Recipe[] toBeRemoved,boolean instant){
		if(!isArchive) return super.removeRecipesAndSave(toBeRemoved,instant);
		return false;
	}


	/**
	 * After a folder cookbook removes a recipe, the chapters are pruned, cookbook.dat is
	 * rewritten, and the chapter view is rebuilt if one is shown.
	 */
	public boolean removeRecipe(Recipe toBeRemoved){
		if(!isArchive){
			boolean success= super.removeRecipe(toBeRemoved);
			try {
				saveIfSelected();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(isSingleChapterMode()) refreshChapterView();
			return success;
		}
		return false;
	}

	public void saveAndRefresh() throws IOException{
		super.saveAndRefresh();
		saveIfSelected();
		if(isSingleChapterMode()) refreshChapterView();
	}

	/**
	 * Each chapter drops entries that are not in recipes (through the chapter's retainAll), so
	 * deleted recipes do not survive in cookbook.dat; saveCookbookData writes nothing in archive
	 * mode.
	 */
	public void saveIfSelected() throws IOException{
		if(isOpenCookbook()){

			boolean removeHappened= false;

			// remove non-existing recipes from chapters
			for(int i=0;i<chapters.size();i++){
				if(((Category)chapters.elementAt(i)).retainAll(recipes)) removeHappened= true;
			}

			// update cookbook file
			saveCookbookData();
		}
	}

	/**
	 * An index of -1 means append.
	 */
	public int addNewRecipe() throws IOException,ListException{
		return addRecipeAt(-1);
	}


	/**
	 * The parent adds the recipe and returns its filtered index. insertRecipes then also places it
	 * in a chapter; if it returns -1 (not in chapter mode), the recipe's current filtered position
	 * is returned instead.
	 */
	public int addRecipeAt(int index) throws IOException,ListException{
		if(!isArchive){
			int newIndex= super.addNewRecipe();
			if(newIndex!=-1){
				Recipe recipe= (Recipe)filteredRecipes.elementAt(newIndex);
				int result= insertRecipes(new Recipe[]{recipe},index);
				if(result==-1) return filteredRecipes.indexOf(recipe);
				return result;
			}
		}
		return -1;
	}


	/**
	 * In archive mode the caller's stream is closed here before throwing, since it will not be
	 * read.
	 */
	public void importRecipe(InputStream inputStream,boolean fromLegacyImport) throws IOException,ListException, LockedCookbookException{
		if(!isArchive)
			super.importRecipe(inputStream, fromLegacyImport);
		else{
			try{inputStream.close();}catch(IOException e){}
			throw new LockedCookbookException();
		}
	}


	public void updateRecipesAndSave(Vector holder, boolean saveFlag) throws IOException,ListException, LockedCookbookException{
		if(!isArchive)
			super.updateRecipesAndSave(holder,saveFlag);
		else throw new LockedCookbookException();
	}

	public void removeCategory(String category) throws IOException{        
		if(!isArchive)
			super.removeCategory(category);			
	}

	public void renameCategory(String oldCategory, String newCategory) throws IOException{
		if(!isArchive)
			super.renameCategory(oldCategory,newCategory);			
	}

	public void addCategoryToRecipes(Recipe[] recipeArray, String category) throws IOException{        
		if(!isArchive)
			super.addCategoryToRecipes(recipeArray,category);
	}


	public void setAuthorAndNotes(String author, String notes) throws IOException{
		if(!isArchive){
			this.author= author;
			this.notes= notes;
			saveCookbookData();

		}
	}


	public String getAuthor(){
		return author;
	}

	public String getNotes(){
		return notes;
	}

	public String getDefaultItemName(){
		return defaultItemName;
	}


	/**
	 * Returns the display name stored as the second field of cookbook.dat, looking through the
	 * alias, then the archive, then the folder. On any failure it falls back to the cookbook name;
	 * for an alias that is the target file name minus its last four characters. A dead alias file
	 * is deleted along the way.
	 */
	public static String resolveAliasName(String cookbookName) throws IOException{
		File temp, temp2;
		ZipFile zipFile= null;
		try{
			temp2= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName+".scl");
			InputStream inputStream;
			if(temp2.exists()){
				temp= readAlias(temp2);
				if(!temp.exists()){
					temp2.delete();
					throw new IOException("Error while resolving cookbook alias");
				}
				cookbookName= temp.getName().substring(0,temp.getName().length()-".scb".length());
				zipFile= new ZipFile(readAlias(temp2));
				inputStream= zipFile.getInputStream(zipFile.getEntry("cookbook.dat"));
			}else{
				temp= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName+".scb");
				if(temp.exists()){
					zipFile= new ZipFile(temp);
					inputStream= zipFile.getInputStream(zipFile.getEntry("cookbook.dat"));
				}else{
					temp2= new File(System.getProperty("user.dir")+File.separator+folderName2,cookbookName);
					inputStream= new FileInputStream(new File(temp2,"cookbook.dat"));
				}
			}
			ObjectInputStream objectInputStream= new ObjectInputStream(inputStream);
			objectInputStream.readUTF(); //version number
			try{
				String result= objectInputStream.readUTF(); //default item name - if it can't be read, the cookbook name is used instead
				objectInputStream.close();
				if(zipFile!=null){
					zipFile.close();
					zipFile= null;
				}
				return result;
			}catch(IOException e){
				objectInputStream.close();
				if(zipFile!=null){
					zipFile.close();
					zipFile= null;
				}
				return cookbookName;
			}
		}catch(Exception e){
			if(zipFile!=null){
				zipFile.close();
				zipFile= null;
			}
			return cookbookName;
		}
	}
	
	public boolean isLocked(){
		return lockId!=-1;
	}
	
	public boolean hasLockValue(){
		return lockValue!=0;
	}
	
	public int getLockValue(){
		return lockValue;
	}
	
	public boolean isAlias(){
		return isAlias;
	}

	/**
	 * Writes nothing for archives, whose header can only change through writeLockedArchive.
	 */
	public void saveCookbookData() throws IOException{
		if(!isArchive){
			File temp= new File(folder,"cookbook.dat");
			UiUtil.createExecutableFile(temp);
			FileOutputStream outputStream= new FileOutputStream(temp);					
			writeHeader(outputStream);
			outputStream.close();
		}
	}
	
	/**
	 * Layout: version, display name, lockId, lockValue, notes, author, chapter count, then per
	 * chapter: name, detail, an optional negated count, the entry count, and each entry as a
	 * recipe file name or "HEADING" followed by a title. Example: count 3 with 5 entries writes -3
	 * then 5; count 0 writes only 5. writeUTF rejects null strings, so the text fields must be
	 * set. The stream is flushed but not closed, so a zip entry can still be closed by the caller.
	 */
	protected void writeHeader(OutputStream output)throws IOException{
		ObjectOutputStream outputStream= new ObjectOutputStream(output);			
		outputStream.writeUTF("Version 3.4"); //version number
		outputStream.writeUTF(defaultItemName);
		outputStream.writeInt(lockId);
		outputStream.writeInt(lockValue);
		outputStream.writeUTF(notes);
		outputStream.writeUTF(author);
		
		// write chapters
		outputStream.writeInt(chapters.size());
		for(int i=0;i<chapters.size();i++){					
			Category chapter= (Category)chapters.elementAt(i);
			outputStream.writeUTF(chapter.getName());
			outputStream.writeUTF(chapter.getDetail());
			if(chapter.getCount()>0) outputStream.writeInt(-chapter.getCount());
			outputStream.writeInt(chapter.size());
			for(int x=0;x<chapter.size();x++){
				Recipe recipe= (Recipe)chapter.elementAt(x);
				if(recipe instanceof ReadOnlyRecipe){
					outputStream.writeUTF("HEADING");
					outputStream.writeUTF(recipe.getName());
				}else outputStream.writeUTF(recipe.getFile().getName());
			}
		}
		
		outputStream.flush();
	}


	/**
	 * A missing cookbook.dat in a folder is not an error and gets default values. A read error
	 * resets the scalar fields (the chapters are kept). It is rethrown for archives and shown as a
	 * dialog for folders.
	 */
	protected void readCookbookData() throws IOException{
		InputStream inputStream;
		try{
			if(!isArchive){
				File temp= new File(folder,"cookbook.dat");
				if(temp.exists()){
					inputStream= new FileInputStream(temp);
					readCookbook(inputStream);
				}else{
					// default values if needed
					defaultItemName= cookbookName;
					lockId= -1;
					lockValue= -1;
					author="";
					notes="";
					chapters= new Vector();
				}
			}else{
				inputStream= zipFile.getInputStream(zipFile.getEntry("cookbook.dat"));
				readCookbook(inputStream);
			}
		}catch(IOException e){
			// default values if needed
			e.printStackTrace();
			defaultItemName= cookbookName;
			lockId= -1;
			lockValue= -1;
			author="";
			notes="";
			if(isArchive){
				throw e;
			}else{
				JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("errorReadingCookbookDataMss"));
			}
		}
	}
	
	/**
	 * Dispatches on the leading version string. For "Version 3.1", the buffered stream is marked
	 * (1000-byte limit) and reset to reread as 3.0 if the 3.1 reader fails. Versions 3.2 to 3.4
	 * share the chapter layout, and any other version is an IOException. The stream is closed on
	 * both paths.
	 */
	protected void readCookbook(InputStream input) throws IOException {
		BufferedInputStream bufferedStream =  new BufferedInputStream(input);
		ObjectInputStream objectInputStream= new ObjectInputStream(bufferedStream);
		try{
			String versionNumber= objectInputStream.readUTF(); //version number
			
			//old versions where chapters aren't supported
			if(versionNumber.equals("Version 3.0")||versionNumber.equals("Version 3.0.2")||versionNumber.equals("Version 3.0.3"))
				readVersion30(objectInputStream);
			else if(versionNumber.equals("Version 3.1")){
				try{
					// mark the stream so it can be re-read in the older format
					bufferedStream.mark(1000);
					readVersion31(objectInputStream);
				}catch(Exception e){
					// fall back to the older format
					bufferedStream.reset();
					readVersion30(objectInputStream);
				}
				
			//new versions where chapters have to be supported
			}else if(versionNumber.equals("Version 3.2")||versionNumber.equals("Version 3.3")||versionNumber.equals("Version 3.4")){
				readVersion34(objectInputStream);
				
			}else throw new IOException("Unknown version number: "+versionNumber);
			objectInputStream.close();
		}catch(IOException e){
			objectInputStream.close();
			throw e;
		}
	}
	
	/**
	 * The reverse of writeHeader: a negative first int is the chapter count, and the entry count
	 * follows it. Example: reading -3 then 5 gives count 3 and 5 entries. Names that match no
	 * loaded recipe are dropped from the chapter.
	 */
	protected void readVersion34(ObjectInputStream objectInputStream)throws IOException{				
		defaultItemName= objectInputStream.readUTF();
		lockId= objectInputStream.readInt();
		lockValue= objectInputStream.readInt();
		notes= objectInputStream.readUTF();
		author= objectInputStream.readUTF();
		chapters= new Vector();
		int chapterCount= objectInputStream.readInt();
		for(int i=0;i<chapterCount;i++){
			String title= objectInputStream.readUTF();
			String detail= objectInputStream.readUTF();
			int count= 0;
			int recipeCount= objectInputStream.readInt();
			if(recipeCount<0){
				count= -recipeCount;
				recipeCount= objectInputStream.readInt();
			}
			
			Category chapter= new Category(title,detail,count);
			for(int x=0;x<recipeCount;x++){
				String name= objectInputStream.readUTF();
				Recipe recipe;
				if(name.equals("HEADING")){
					recipe= new ReadOnlyRecipe(objectInputStream.readUTF());
				}else recipe= findRecipe(name);
				if(recipe!=null) chapter.add(recipe);
				else System.out.println("Chapter recipe not accounted for");
			}
			chapters.add(chapter);
		}
	}
	
	protected void readVersion31(ObjectInputStream objectInputStream)throws IOException{
		defaultItemName= objectInputStream.readUTF();
		lockId= objectInputStream.readInt();
		lockValue= objectInputStream.readInt();
		notes= objectInputStream.readUTF();
		author= objectInputStream.readUTF();
		chapters= new Vector();
	}
	
	/**
	 * The 3.0 fields are optional. Reading stops at the first failure and leaves the defaults for
	 * the rest. Author precedes notes here, unlike in the later layouts.
	 */
	protected void readVersion30(ObjectInputStream objectInputStream)throws IOException{
		lockId= -1;
		lockValue= -1;
		author="";
		notes="";
		defaultItemName= cookbookName;
		
		try{
			// try to read lock id
			lockId= objectInputStream.readInt();
			
			// try to read lock value
			lockValue= objectInputStream.readInt();
			
			// try to read author
			author= objectInputStream.readUTF();
			
			// try to read notes
			notes= objectInputStream.readUTF();
		}catch(Exception e){
			// pass
		}
		
		chapters= new Vector();
	}
	
	/**
	 * Linear search by file name; returns the first match or null.
	 */
	protected Recipe findRecipe(String name)
	{
		Enumeration enumeration= recipes.elements();
		while(enumeration.hasMoreElements()){
			Recipe recipe= (Recipe)enumeration.nextElement();
			if(recipe.getFile().getName().equals(name))
				return recipe;
		}
		return null;
	}
	

	
	/**
	 * Shared static monitor for choosing a unique name and creating it, across instances.
	 */
	public static String[] lockMonitor = new String[]{};

	
	/**
	 * Single-chapter mode starts on index 0, which lists all chapters; other modes clear the
	 * chapter and reset the category filter.
	 */
	protected void setMode(int mode){
		this.mode= mode;
		if(mode==MODE_SINGLE_CHAPTER){
			filterCategories= new String[]{""};
			selectChapter(0);
		}
		else{
			currentChapter= null;
			setFilterCategories(new String[]{""});
		}			
	}
	
	public void selectMode(int mode){
		setMode(mode);
		fireContentsChanged();
		notifyItemListeners();
	}
	
	public boolean isSingleChapterMode(){
		return mode==MODE_SINGLE_CHAPTER;
	}

	/**
	 * indexOf returns -1 for a null or removed chapter, which maps to 0, the all-chapters view.
	 */
	public void refreshChapterView(){
		selectChapter(chapters.indexOf(currentChapter)+1);
		fireContentsChanged();
		notifyChangeListeners();
	}
	
	/**
	 * The index is 1-based, with 0 or a value past the end listing every chapter in order, so a
	 * recipe in two chapters appears twice. The filtered list is rebuilt in place. A running
	 * search is ended first so it does not replace the chapter view.
	 */
	public void selectChapter(int index){
		// if search mode is enabled, we exit search mode first
		if(searching) endSearch();
		
		if(index==0 || index>chapters.size()){
			currentChapter= null;
			filteredRecipes.removeAllElements();
			for(int i=0;i<chapters.size();i++){
				Category chapter= (Category)chapters.elementAt(i);
				for(int x=0;x<chapter.size();x++)
					filteredRecipes.add(chapter.elementAt(x));
			}
		}else{
			currentChapter= (Category)chapters.elementAt(index-1);
			filteredRecipes.removeAllElements();
			for(int i=0;i<currentChapter.size();i++)
				filteredRecipes.add(currentChapter.elementAt(i));
		}
		fireContentsChanged();
	}
	
	public Vector getChapters(){
		return chapters;
	}
	
	/**
	 * Returns a synthetic title entry (display name, with the author as description) only for the
	 * all-chapters or unfiltered view and a non-empty author, otherwise null.
	 */
	public Recipe newHeadingItem(){
		if(
				((isSingleChapterMode() && currentChapter==null) || (!isSingleChapterMode()&&hasNoFilter()))
				&& !author.equals("")
		) {
			Recipe recipe= new Recipe(
					profile,
					ShoppingList.getDefaultLocale(),
					getDefaultItemName(),
					null,
					"",
					0, "", (int[])null, (double[])null, (short[])null, "", "", 0.0
			);
			recipe.setDescription(author);
			return recipe;
		}
		else return null;
	}
	
	public int getChapterCount(){
		return chapters.size();
	}
	
	/**
	 * True when every recipe appears in some chapter; an empty recipe list gives true.
	 */
	public boolean containsAllItems(){
		Vector temp= new Vector();
		for(int i=0;i<chapters.size();i++){					
			Category chapter= (Category)chapters.elementAt(i);
			temp.addAll(chapter);
		}
		return temp.containsAll(recipes);
	}
		
	/**
	 * In chapter mode, only the master list is sorted, so the filtered view keeps chapter order.
	 */
	protected void sortLists(){
		if(isSingleChapterMode()){
			Collections.sort(recipes);
		}else super.sortLists();
	}
	
	/**
	 * The index is a position in the filtered view. In the all-chapters view, chapter sizes are
	 * summed until the index fits. Example: sizes 2 and 3 with index 4 gives total 2, then 5, so
	 * the recipes go into chapter 2 at position 2, returning 2 + 2 = 4. Index 2 lands at the end
	 * of chapter 1. An index of -1 appends to the last chapter (returning 5). Without chapters or
	 * outside chapter mode, it returns -1, leaving chapter mode if it was active.
	 */
	protected int insertRecipes(Recipe[] recipes,int index){
		if(isSingleChapterMode() && chapters.size()>0){
			int previousRecipes= 0;
			Category category= currentChapter;
			if(category==null){
				for(int i=0;i<chapters.size() && category==null;i++){
					Category currentCategory= (Category)chapters.elementAt(i);
					previousRecipes+= currentCategory.size();
					if(index>=0 && index<=previousRecipes){
						category= currentCategory;
						previousRecipes-= category.size();
						index-= previousRecipes;
					}
				}
				// No chapter matched, so previousRecipes holds the total, and subtracting the last
				// chapter's size gives the count before it.
				if(category==null){
					category= (Category)chapters.elementAt(chapters.size()-1);
					previousRecipes-= category.size();
					index= category.size(); // add to the end
				}
			}else if(index<0 || index>category.size()) index= category.size();
			
			// add recipes to chapter
			category.addAll(index,Arrays.asList(recipes));
			try{saveCookbookData();}
			catch(IOException e){e.printStackTrace();}
			refreshChapterView(); // notifications happen there as well
			return index+previousRecipes;
		}else{
			if(isSingleChapterMode()) selectMode(0); 
			return -1;
		}
	}
	
	/**
	 * 1-based to match selectChapter and getChapterOptions; 0 means all chapters.
	 */
	public int getChapterIndex(){
		if(currentChapter!=null) return chapters.indexOf(currentChapter)+1;
		else return 0;
	}
	
	/**
	 * Slot 0 holds "" for the all-chapters view, so option positions equal selectChapter indices.
	 */
	public Object[] getChapterOptions(){
		Object[] temp= new Object[chapters.size()+1];					
		temp[0]= "";
		for(int i=0;i<chapters.size();i++)
			temp[i+1]= (Category)chapters.elementAt(i);
		return temp;
	}
	
	/* A Dismissable is notified whenever the chapter view
	   is refreshed. */
	public void addChangeListener(Dismissable d){
		changeListeners.add(d);
	}	
	
	protected void notifyChangeListeners(){
		for(int i=0;i<changeListeners.size();i++) ((Dismissable)changeListeners.elementAt(i)).dismiss();
	}

	public void addItemListener(Refreshable2 r){
		itemListeners.add(r);
	}	
	
	protected void notifyItemListeners(){
		for(int i=0;i<itemListeners.size();i++) ((Refreshable2)itemListeners.elementAt(i)).refresh();
	}

	
	/**
	 * The only named mode; mode 0 is the normal filtered view.
	 */
	public static final int MODE_SINGLE_CHAPTER = 1;

}
