/*
 * Keeps a recipe list whose contents come from one serialized index file in a per-store folder,
 * not from separate recipe files, and whose filters can ask a server which recipes belong to the
 * user. save writes a version string, lastId, the name, the categories and each OnlineRecipe's
 * fields in a fixed order; readCurrent reads the same sequence back and rebuilds the lists. Every
 * reset and removal rewrites the whole index and shows a dialog if writing fails. Allocating ids,
 * adding recipes and category edits do nothing here.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class RecipeFileStore
extends RecipeList{
	/**
	 * Stored in and restored from the index; -1 after reset.
	 */
	private long lastId=-1;

	private String name="";

	private int fileIndex=0;  // suffix appended to the prefix for the store's folder name

	protected RecipeFileStore(Category3 profile){
		super(profile);
	}

	public static RecipeList create(Category3 profile){
		RecipeFileStore instance=new RecipeFileStore(profile);
		instance.initialize();
		return(instance);
	}

	protected void resolveFolder(){
		// The folder is the configured folder name under the working directory, with the prefix
		// plus fileIndex as its last part, for example prefix "store" and index 0 give
		// ".../store0".
		folder=new File(System.getProperty("user.dir")+File.separator+folderName,filePrefix+fileIndex);
	}

	/**
	 * Linear search by source id; every element of recipes is cast to OnlineRecipe, so the list
	 * must hold only that type.
	 */
	private OnlineRecipe findRecipe(String fileId){
		Enumeration e=recipes.elements();
		while(e.hasMoreElements()){
			OnlineRecipe r=(OnlineRecipe)e.nextElement();
			if(fileId.equals(r.getSourceId())){
				return(r);
			}
		}
		return(null);
	}

	/**
	 * Recipes here are never given file ids, so -1 is returned.
	 */
	public int allocateRecipeId(){
		return(-1);
	}

	/**
	 * Categories come only from the index, so this just ensures a non-null empty vector.
	 */
	protected void rebuildCategories(){
		if(categories==null){
			categories=new Vector();
		}
	}

	/**
	 * The version string that save writes first is not read here, so the stream must already be
	 * past it.
	 */
	public void readCurrent(ObjectInputStream stream)
	throws IOException,ClassNotFoundException{
		lastId=stream.readLong();
		name=stream.readUTF();
		categories=new Vector();
		int nbcats=stream.readInt();
		for(int i=0;i<nbcats;i++){
			String sig=stream.readUTF();
			// "OBJECT" marks a category written with writeObject; any other string is the key of a
			// Category2, and its value follows.
			if(sig.equals("OBJECT")){
				categories.add(stream.readObject());
			}
			else{
				categories.add(new Category2(sig,stream.readUTF()));
			}
		}
		int nbrecp=stream.readInt();
		recipes=new Vector();
		for(int i=0;i<nbrecp;i++){
			// Arguments are read in exactly the order save writes the fields; Java evaluates them
			// left to right, so reordering them would misread the stream.
			OnlineRecipe or=new OnlineRecipe(profile,
					UiUtil.parseLocale(stream.readUTF()),
					stream.readUTF(),
					(String[])stream.readObject(),
					stream.readUTF(),
					stream.readInt(),
					stream.readUTF(),
					(int[])stream.readObject(),
					(double[])stream.readObject(),
					(short[])stream.readObject(),
					stream.readUTF(),
					stream.readUTF(),
					stream.readUTF(),
					stream.readBoolean());
			or.setRecipeList(this);
			recipes.add(or);
		}
		// Listeners are told after both categories and recipes are replaced.
		notifyCategoryListeners();
	}

	/**
	 * Clears all state, including any search, and then rewrites the index so the file matches the
	 * emptied list.
	 */
	public void reset(){
		lastId=-1;
		name="";
		categories=null;
		recipes=new Vector();
		filteredRecipes=new Vector();
		searchResults=new Vector();
		filterCategories=new String[] { "" };
		endSearch();
		notifyCategoryListeners();
		try{
			save();
		}
		catch(IOException e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,indexSaveFailedMessage);
		}
	}

	/**
	 * Overwrites the index in the store folder; any IOException leaves rebuildNameIndex not
	 * called.
	 */
	public void save()
	throws IOException{
		File file=new File(folder,indexFileName);
		UiUtil.createExecutableFile(file);
		FileOutputStream fos=new FileOutputStream(file);
		ObjectOutputStream oos=new ObjectOutputStream(fos);
		oos.writeUTF("Version 3.4");
		oos.writeLong(lastId);
		oos.writeUTF(name);
		// Null categories are written as a count of zero, which readCurrent reads back as an empty
		// vector.
		if(categories!=null){
			oos.writeInt(categories.size());
			for(int i=0;i<categories.size();i++){
				Object o=categories.get(i);
				if(o instanceof Category2){
					oos.writeUTF(((Category2)o).getKey());
					oos.writeUTF(((Category2)o).getValue());
				}
				else{
					oos.writeUTF("OBJECT");
					oos.writeObject(o);
				}
			}
		}
		else{
			oos.writeInt(0);
		}
		// Each recipe writes thirteen fields, matching the constructor arguments readCurrent
		// passes in the same order.
		oos.writeInt(recipes.size());
		for(int i=0;i<recipes.size();i++){
			OnlineRecipe orecp=(OnlineRecipe)recipes.elementAt(i);
			oos.writeUTF(orecp.getLocale().toString());
			oos.writeUTF(orecp.getName());
			oos.writeObject(orecp.getTags());
			oos.writeUTF(orecp.getCategories());
			oos.writeInt(orecp.getServings());
			oos.writeUTF(orecp.getQuantityText());
			oos.writeObject(orecp.getIngredientIds(true));
			oos.writeObject(orecp.getItemCosts());
			oos.writeObject(orecp.getFlags());
			oos.writeUTF(orecp.getDuration());
			oos.writeUTF(orecp.getPortionSize());
			oos.writeUTF(orecp.getSourceId());
			oos.writeBoolean(orecp.isAutoScaled());
		}
		oos.flush();
		oos.close();
		rebuildNameIndex();
	}

	/**
	 * Recipes are removed from the search results only while a search runs; the view is notified
	 * and the index rewritten only when save is true, so batched callers can defer both.
	 */
	public boolean removeRecipesAndSave(Recipe[] recipes,boolean save){
		int nbFailures=0;
		for(int i=0;i<recipes.length;i++){
			Recipe recipe=recipes[i];
			if(searching){
				searchResults.remove(recipe);
			}
			filteredRecipes.remove(recipe);
			this.recipes.remove(recipe);
		}
		if(save){
			fireContentsChanged();
			try{
				save();
			}
			catch(IOException e){
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,indexSaveFailedMessage);
			}
		}
		return(nbFailures==0);
	}

	/**
	 * The index is looked up before removal, in whichever list the view is showing, so
	 * fireIntervalRemoved reports the row the user saw; a recipe not shown there fires nothing but
	 * is still removed and saved.
	 */
	public boolean removeRecipe(Recipe recipe){
		int index;
		if(searching){
			index=searchResults.indexOf(recipe);
		}
		else{
			index=filteredRecipes.indexOf(recipe);
		}
		if(searching){
			searchResults.remove(recipe);
		}
		filteredRecipes.remove(recipe);
		recipes.remove(recipe);
		if(index!=-1){
			fireIntervalRemoved(index);
		}
		try{
			save();
		}
		catch(IOException e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,indexSaveFailedMessage);
		}
		return(true);
	}

	public int addNewRecipe()
	throws IOException{
		return(-1);
	}

	public void updateRecipesAndSave(Vector savedRecipes,boolean updateView)
	throws IOException{
	}

	public void removeCategory(String category)
	throws IOException{
	}

	public void renameCategory(String oldname,String newm)
	throws IOException{
	}

	/**
	 * Entries are trimmed, a null argument means no filter, and any running search ends before the
	 * filtered list is rebuilt.
	 */
	public void setFilterCategories(String[] filterCats){
		if(filterCats==null){
			filterCats=new String[] { "" };
		}
		filterCategories=new String[filterCats.length];
		for(int i=0;i<filterCats.length;i++){
			filterCategories[i]=filterCats[i].trim();
		}
		if(searching){
			endSearch();
		}
		// An empty array or a blank first entry shows a copy of all recipes.
		if((filterCategories.length==0)||filterCategories[0].equals("")){
			filteredRecipes=(Vector)recipes.clone();
		}
		else{
			// Only the first entry selects the special localized categories; "new recipes" keeps
			// those flagged auto-scaled.
			if(filterCategories[0].equals(ShoppingList.getLocalizedString("newRecipesCategoryName"))){
				filteredRecipes.removeAllElements();
				Enumeration e=recipes.elements();
				while(e.hasMoreElements()){
					OnlineRecipe orecp=(OnlineRecipe)e.nextElement();
					if(orecp.isAutoScaled())
						filteredRecipes.add(orecp);
				}
			}
			else if(filterCategories[0].equals(ShoppingList.getLocalizedString("myRecipesCategoryName"))){
				// The server returns one source id per line; ids with no matching local recipe are
				// skipped.
				filteredRecipes.removeAllElements();
				// A random account is offered a setup dialog first; the preference is checked
				// again below, so the server is queried only if it now reads "false".
				if("true".equals(ShoppingList.getPreference("isRandomDBAccount"))){
					int answer=JOptionPane.showConfirmDialog(null,ShoppingList.getLocalizedString("setupPersonalDBAccountQuestion"));
					if(answer==JOptionPane.YES_OPTION){
						new AccountSetupDialog(false);
					}
				}
				if("false".equals(ShoppingList.getPreference("isRandomDBAccount"))){
					ServerConnection conn=new ServerConnection();
					try{
						String param="email="+URLEncoder.encode(ShoppingList.getPreference("DBemail"),"UTF-8")+
								"&pss="+URLEncoder.encode(ShoppingList.getPreference("DBpasswordHash"),"UTF-8");
						Object ht=null;
						String action=URLEncoder.encode("getMyRecipes","UTF-8");
						String stat=conn.post(DirectAccessUrl.getUrl(),"action="+action+"&"+param);
						// FAILED, INCORRECT and SQL_ERROR each notify the view and show a message
						// before returning; any other status leaves the filtered list empty.
						if("SUCCESSFUL".equals(stat)){
							BufferedReader br=new BufferedReader(new StringReader(conn.getResponse()));
							String fid=br.readLine();
							while(fid!=null){
								OnlineRecipe orecp=findRecipe(fid);
								if(orecp!=null){
									filteredRecipes.add(orecp);
								}
								fid=br.readLine();
							}
							br.close();
						}
						else if("FAILED".equals(stat)){
							fireContentsChanged();
							conn.showResponse();
							return;
						}
						else if("INCORRECT".equals(stat)){
							fireContentsChanged();
							JOptionPane.showMessageDialog(null,ShoppingList.getLocalizedString("incorrectLoginInfoWarning"));
							return;
						}
						else if("SQL_ERROR".equals(stat)){
							fireContentsChanged();
							JOptionPane.showMessageDialog(null,ShoppingList.getLocalizedString("SQLErrorWarning"));
							return;
						}
					}
					catch(Exception e){
						// Any exception, such as a network error, clears the filtered list and
						// reports a connection failure.
						filteredRecipes.removeAllElements();
						fireContentsChanged();
						e.printStackTrace();
						JOptionPane.showMessageDialog(null,ShoppingList.getLocalizedString("internetConnectionFailedMss"));
						return;
					}
				}
			}
			else if(filterCategories[0].equals(ShoppingList.getLocalizedString("favoriteRecipesCategoryName"))){
				// Same flow as the user's own recipes, using the getMyFavorites action.
				filteredRecipes.removeAllElements();
				if("true".equals(ShoppingList.getPreference("isRandomDBAccount"))){
					int answer=JOptionPane.showConfirmDialog(null,ShoppingList.getLocalizedString("setupPersonalDBAccountQuestion"));
					if(answer==JOptionPane.YES_OPTION){
						new AccountSetupDialog(false);
					}
				}
				if("false".equals(ShoppingList.getPreference("isRandomDBAccount"))){
					ServerConnection conn=new ServerConnection();
					try{
						String param="email="+URLEncoder.encode(ShoppingList.getPreference("DBemail"),"UTF-8")+
								"&pss="+URLEncoder.encode(ShoppingList.getPreference("DBpasswordHash"),"UTF-8");
						Object ht=null;
						String action=URLEncoder.encode("getMyFavorites","UTF-8");
						String stat=conn.post(DirectAccessUrl.getUrl(),"action="+action+"&"+param);
						if("SUCCESSFUL".equals(stat)){
							BufferedReader br=new BufferedReader(new StringReader(conn.getResponse()));
							String fid=br.readLine();
							while(fid!=null){
								OnlineRecipe orecp=findRecipe(fid);
								if(orecp!=null){
									filteredRecipes.add(orecp);
								}
								fid=br.readLine();
							}
							br.close();
						}
						else if("FAILED".equals(stat)){
							fireContentsChanged();
							conn.showResponse();
							return;
						}
						else if("INCORRECT".equals(stat)){
							fireContentsChanged();
							JOptionPane.showMessageDialog(null,ShoppingList.getLocalizedString("incorrectLoginInfoWarning"));
							return;
						}
						else if("SQL_ERROR".equals(stat)){
							fireContentsChanged();
							JOptionPane.showMessageDialog(null,ShoppingList.getLocalizedString("SQLErrorWarning"));
							return;
						}
					}
					catch(Exception e){
						filteredRecipes.removeAllElements();
						fireContentsChanged();
						e.printStackTrace();
						JOptionPane.showMessageDialog(null,ShoppingList.getLocalizedString("internetConnectionFailedMss"));
						return;
					}
				}
			}
			else{
				// A recipe matches when its trimmed tags plus "" contain every filter entry, for
				// example filter {"Soup","Quick"} matches tags {" Soup ","Quick","Vegan"} but not
				// {"Soup"}; the added "" lets blank entries match anything.
				List fc=Arrays.asList(filterCategories);
				filteredRecipes.removeAllElements();
				Enumeration e=recipes.elements();
				while(e.hasMoreElements()){
					OnlineRecipe orecp=(OnlineRecipe)e.nextElement();
					int matches=1;
					Vector osc=new Vector();
					String[] scats=orecp.getTags();
					for(int i=0;i<scats.length;i++){
						osc.add(scats[i].trim());
					}
					osc.add("");
					if(osc.containsAll(fc)){
						filteredRecipes.add(orecp);
					}
				}
			}
		}
		// Reached by every path that does not return early, including the all-recipes case.
		fireContentsChanged();
	}
}
