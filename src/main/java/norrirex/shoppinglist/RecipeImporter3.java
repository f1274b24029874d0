/*
 * Brings recipes into the current cookbook from URLs, zip archives, streams and raw text, choosing
 * a parser or import path from the lowercased file extension. Stream reads run inside
 * BackgroundTask or SavedListFile objects started by ProgressRunner.start2. After start2 returns,
 * a cancelled task's stored error is taken, the task is closed, and the error is either rethrown
 * or dropped. Successful reads then go to ImportManagerDialog or TextImportDialog, and the
 * cookbook panel obtained through host is updated. Progress messages go to the optional
 * BrowserPanel, while the URL entry points turn failures into messages or dialogs instead of
 * throwing.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This utility class handles the importing of recipe text into the application.
 */

public class RecipeImporter3
{
	/**
	 * May be null, in which case reportStatus does nothing.
	 */
	BrowserPanel statusListener = null;

	MainTabbedPane host;

	public RecipeImporter3( MainTabbedPane host, BrowserPanel statusListener )
	{
		this.host = host;
		this.statusListener = statusListener;
	}

	public void reportStatus( String msg )
	{
		if ( statusListener != null )
		{
			statusListener.showMessage( msg );
		}
	}

	/**
	 * Routes by the lowercased path of the URL: .zip to importZipUrl, the five recipe extensions
	 * to importRecipeFromUrl, .scb to importCookbookUrl, and anything else is read as plain text.
	 */
	public void importUrl( URL url )
	{
		reportStatus( ShoppingList.getLocalizedString("browserImporting1Mss")+ url.toString()+ ShoppingList.getLocalizedString("browserImporting2Mss") );

		String filename = url.getFile().toLowerCase();

		if ( filename.endsWith( ".zip" ) )
		{
			importZipUrl( url );
		}
		else if ( filename.endsWith( ".scx" ) || filename.endsWith( ".mm" ) || filename.endsWith( ".mmf" ) || filename.endsWith( ".mxp" ) || filename.endsWith( ".mx2" ) )
		{
			importRecipeFromUrl( url );
		}
		else if ( filename.endsWith( ".scb" ) )
		{
			importCookbookUrl( url );
		}
		else
		{
			// Only the text route handles errors here, since the other routes catch their own; a
			// failure shows in the status bar when a listener exists and in a dialog otherwise.
			try
			{
				URLConnection connection = url.openConnection();
	
				InputStream in = connection.getInputStream();
				importTextStream( in );
			}
			catch ( IOException ex )
			{
				ex.printStackTrace();
				if ( statusListener != null )
				{
					reportStatus( ShoppingList.getLocalizedString( "browserImportFailedMss" ) );
				}
				else
				{
	         JOptionPane.showMessageDialog( host, ShoppingList.getLocalizedString( "importRecipeFailedMss" ) );
				}
			}
		}
	}

	/**
	 * ListException leads to the purchase notice and LockedCookbookException to a locked-cookbook
	 * message; both catches must stay before the general Exception catch, which prints the trace
	 * and shows a generic failure dialog.
	 */
	public void importRecipeFromUrl( URL url )
	{
		try
		{
			URLConnection connection = url.openConnection();
			InputStream in = connection.getInputStream();
			importRecipeStream( in, url.getFile().toLowerCase() );
		}
		catch ( ListException ex )
		{
			if ( statusListener != null )
			{
				reportStatus( ShoppingList.getLocalizedString( "browserImportFailedMss" ) );
			}

			PurchaseDialog.showPurchaseNotice( ShoppingList.getLocalizedString( "maxUnregisteredRecNbReachedWarning" ) );
		}
		catch ( LockedCookbookException ex )
		{
			if ( statusListener != null )
			{
				reportStatus( ShoppingList.getLocalizedString( "browserImportFailedMss" ) );
			}

			norrirex.shoppinglist.UiUtil.showMessage( ShoppingList.getLocalizedString( "importIntoLockedCookbookWarning" ) );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			if ( statusListener != null )
			{
				reportStatus( ShoppingList.getLocalizedString( "browserImportFailedMss" ) );
			}
			JOptionPane.showMessageDialog( host, ShoppingList.getLocalizedString( "importRecipeFailedMss" ) );
		}
	}

	/**
	 * Appends every element of input to output in order; output is not cleared first.
	 */
	private void copyVector( Vector input, Vector output )
	{
		Enumeration e = input.elements();
		while ( e.hasMoreElements() )
		{
			output.add( e.nextElement() );
		}
	}

	/**
	 * Parses recipes in a background task, then lets the user pick a category in
	 * ImportManagerDialog and stores the recipes in the current cookbook only when that dialog was
	 * saved. fileName must carry the extension that selects the parser. Errors from the task are
	 * rethrown, and the callers here handle ListException and LockedCookbookException separately.
	 */
	public void importRecipeStream( final InputStream input, final String fileName )
		throws ListException, LockedCookbookException, Exception
	{
	  final CookbookPanel currentCookbook = host.getRecipePanel().getBookView();
	  final Vector recipes = new Vector();
	  
		BackgroundTask importTask = new BackgroundTask( input )
		{
			public void execute()
				throws Exception
			{
				// Import the file using the appropriate importer based on the file extension.
				// We pass to the recipe importer the category into which the recipes will be
				// imported.
				
				Vector v = null;
				
				String filename = fileName.toLowerCase();

				// The BackgroundTask is itself the InputStream read here, wrapping the input given
				// to its constructor.
				BufferedReader reader = new BufferedReader( new InputStreamReader( this ) );

				if ( filename.endsWith( ".scx" ) )
				{
					v = new FontMetricsUtil( currentCookbook.getContext(), reader ).readRecipes();
				}
				else if ( filename.endsWith( ".mm" ) || filename.endsWith( ".mmf" ) )
				{
					v = new MealMasterReader( currentCookbook.getContext(), reader,
								ShoppingList.getDefaultLocale() ).getRecipes();
				}
				else if ( filename.endsWith( ".mxp" ) )
				{
					v = new RecipeParser2( currentCookbook.getContext(), reader,
								ShoppingList.getDefaultLocale() ).getRecipes();
				}
				else if ( filename.endsWith( ".mx2" ) )
				{
					v = new CookbookParser( currentCookbook.getContext(), reader,
								ShoppingList.getDefaultLocale() ).getResult();
				}
				else
				{
					// Default to text format.
					
					reader.mark( 8192 );
					// Only the first line is peeked: the mark before it and the reset after it let
					// the chosen parser read from the start, and the reset works only if that line
					// fits within the 8192 characters marked.
					String line = reader.readLine();
					reader.reset();
									// The marker text on the first line picks the parser; text
									// without a known marker goes to RecipeImporter2.
									if ( line.trim().startsWith( "@@@@@ Now You're Cooking! Export Format" ) )
					{
						v = new RecipeImporter( currentCookbook.getContext(), reader,
									ShoppingList.getDefaultLocale() ).getRecipes();
					}
					else if ( line.trim().startsWith( "* Exported from TheRecipeManager *" ) )
					{
				  	v = new RecipeManagerParser( currentCookbook.getContext(), reader,
								ShoppingList.getDefaultLocale() ).getRecipes();
					}
					else
					{
						v = new RecipeImporter2( currentCookbook.getContext(), reader,
									ShoppingList.getDefaultLocale() ).getRecipes();
					}               
				}
				
				// Results are copied into the enclosing recipes Vector because the anonymous class
				// cannot reassign that captured local.
				copyVector( v, recipes );
			};
		};
		
		new ProgressRunner( importTask, ShoppingList.getLocalizedString( "importProgressTitle" ) ).start2();

		// A cancelled task carries the exception that stopped it; the task is closed, with close
		// errors ignored, before that exception is rethrown.
		if ( importTask.isCancelled() )
		{
			Exception e = importTask.getError();
			try
			{
				importTask.close();
			}
			catch( Exception ignore ) {}
			throw e;
		}
		
		ImportManagerDialog importManager = new ImportManagerDialog( new JFrame(), currentCookbook, 
		  recipes, norrirex.shoppinglist.ShoppingList.getLocalizedString( "defaultImportCategory" ) );
		  
		// Nothing is written to the cookbook unless the dialog was saved.
		if ( importManager.isSaved() )
		{
			importManager.applyCategory();
			
			Cookbook cb = currentCookbook.getCookbook();
			cb.updateRecipes( recipes );
			if ( cb.isSingleChapterMode() )
			{
				cb.selectMode( 0 );
			}
			
			currentCookbook.setCategory( importManager.getSelectedCategory() );
		}
		
		reportStatus( ShoppingList.getLocalizedString( "browserDoneMss" ) );
	}

	/**
	 * Reads the whole stream as text, using the charset from the encoding preference, and hands it
	 * to TextImportDialog. Each line gets a single \n appended, so input a\r\nb becomes a\nb\n.
	 */
	public void importTextStream( final InputStream input )
		throws IOException
	{
		final StringBuffer recipeText = new StringBuffer( "" );

		BackgroundTask importTask = new BackgroundTask( input )
		{
			public void execute()
				throws IOException
			{
				// Read the recipe text from the file.
				BufferedReader reader = new BufferedReader( new InputStreamReader( this, ShoppingList.getPreference( "encoding" ) ) );
				try
				{
					String text = reader.readLine();
					while ( text != null )
					{
						recipeText.append( text + "\n" ); 
						text = reader.readLine();
					}
					
					reader.close();
				}
				catch( IOException ex )
				{
					reader.close();
					throw ex;
				}
			};
		};
		
		new ProgressRunner( importTask, ShoppingList.getLocalizedString( "importProgressTitle" ) ).start2();

		// Only an IOException is rethrown; any other stored error is dropped, and the dialog below
		// still opens with whatever text was read.
		if ( importTask.isCancelled() )
		{
			Exception e = importTask.getError();
			try
			{
				importTask.close();
			}
			catch( Exception ignore ) {}
			
			if ( e instanceof IOException )
			{
				throw (IOException) e;
			}
		}
		
    TextImportDialog dialog = new TextImportDialog( new JFrame(), host.getRecipePanel().getBookView(), recipeText.toString() );
    if ( dialog.wasImported() )
    {
			host.selectTab( 3 );
    }
    
		reportStatus( ShoppingList.getLocalizedString( "browserDoneMss" ) );
	}

	/**
	 * ZipFile needs a file on disk, so the download is first copied to a temp file in the user.dir
	 * directory; deleteOnExit removes it at exit if the explicit delete below is never reached.
	 */
	public void importZipUrl( final URL url )
	{
		BackgroundTask importTask = null;
		FileOutputStream fOut = null;
		ZipFile zip = null;
		
		try
		{
			URLConnection connection = url.openConnection();

			File tmpFile = File.createTempFile( "import", null, new File( System.getProperty( "user.dir" ) ) );
			tmpFile.deleteOnExit();
			fOut = new FileOutputStream( tmpFile );

			final FileOutputStream out = fOut;
							
			importTask = new BackgroundTask( connection.getInputStream() )
			{
				public void execute()
					throws IOException
				{
					// Copy the input stream to a temporary location so that we can open it
					// using java.util.zip.ZipFile.
					
					byte[] buff = new byte[254];
					// read and close here are the task's own stream methods over the connection
					// stream; the loop ends when read returns -1 at end of stream.
					int read = read( buff );
					while ( read > -1 )
					{
						out.write( buff, 0, read );
						read = read( buff );
					}
					
					close();
					out.flush();
					out.close();
				};
			};
				
			new ProgressRunner( importTask, null ).start2();

			if ( importTask.isCancelled() )
			{
				Exception e = importTask.getError();
				try
				{
					importTask.close();
				}
				catch( Exception ignore ) {}
				throw e;
			}
			
			zip = new ZipFile( tmpFile );
			ZipEntry zentry = null;
			
			// Check if the zip file is empty or has more than one entry.
			if ( zip.size() == 0 )
			{
				// An empty archive ends with the failure status and a zip-specific dialog; zentry
				// stays null, so nothing is imported.
				reportStatus( norrirex.shoppinglist.ShoppingList.getLocalizedString( "browserImportFailedMss" ) );
				JOptionPane.showMessageDialog( host, 
					norrirex.shoppinglist.ShoppingList.getLocalizedString( "importZipFailedMss" ) );				
			}
			else if ( zip.size() == 1 )
			{
				// If the files is not empty and has only one entry then we use it.
				zentry = (ZipEntry) zip.entries().nextElement();
			}
			else
			{
				// The file has more than one entry, ask the user to select an entry.
				Vector files = new Vector();
				Enumeration e = zip.entries();
				while ( e.hasMoreElements() )
				{
					files.add( ((ZipEntry) e.nextElement()).getName() );
				}
			
				GridBagPanel fileSelect = new GridBagPanel();
				fileSelect.addComponent( new JLabel( norrirex.shoppinglist.ShoppingList.getLocalizedString( "browserSelectEntry" ) ),
					0, 0, 1, 1, 5, 5, 0, 0, 0 );
				JComboBox comboFile = new JComboBox( files );
				fileSelect.addComponent( comboFile, 0, 1, 1, 1, 5, 5, 1, 0, GridBagConstraints.NONE );

				boolean confirm = false;
				String[] options = { norrirex.shoppinglist.ShoppingList.getLocalizedString( "importButton" ), 
					norrirex.shoppinglist.ShoppingList.getLocalizedString( "cancelButton" ) };

				// showOptionDialog returns the index of the chosen button, so 0 means the first
				// option, Import; Cancel or closing the dialog leaves zentry null.
				if ( JOptionPane.showOptionDialog( host, fileSelect, "", JOptionPane.OK_CANCEL_OPTION, 
					JOptionPane.PLAIN_MESSAGE, null, options, 
					norrirex.shoppinglist.ShoppingList.getLocalizedString( "importButton" ) ) == 0 )
				{
					confirm = true;
				}
								
				if ( confirm )
				{
					zentry = zip.getEntry( (String) comboFile.getSelectedItem() );
				}
			}

			if ( zentry != null )
			{
				InputStream zcopy = zip.getInputStream( zentry );
										
				// Lowercased only for the extension test and the recipe parser choice;
				// importCookbookStream receives the entry name in its original case.
				String filename = zentry.getName().toLowerCase();
	
				if ( filename.endsWith( ".scx" ) || filename.endsWith( ".mm" ) || filename.endsWith( ".mmf" ) || filename.endsWith( ".mxp" ) || filename.endsWith( ".mx2" ) )
				{
					importRecipeStream( zcopy, filename );
				}
				else if ( filename.endsWith( ".scb" ) )
				{
					importCookbookStream( zcopy, zentry.getName() );
				}
				else
				{
					importTextStream( zcopy );
				}
			}

			// zip is set to null after closing so the finally block does not close it again; the
			// temp file is deleted only on this success path.
			zip.close();
			zip = null;
			
			tmpFile.delete();
		}
		catch ( ListException ex )
		{
			if ( statusListener != null )
			{
				reportStatus( norrirex.shoppinglist.ShoppingList.getLocalizedString( "browserImportFailedMss" ) );
			}
			PurchaseDialog.showPurchaseNotice( norrirex.shoppinglist.ShoppingList.getLocalizedString( "maxUnregisteredRecNbReachedWarning" ) );
		}
		catch ( LockedCookbookException ex )
		{
			if ( statusListener != null )
			{
				reportStatus( norrirex.shoppinglist.ShoppingList.getLocalizedString( "browserImportFailedMss" ) );
			}
			norrirex.shoppinglist.UiUtil.showMessage( norrirex.shoppinglist.ShoppingList.getLocalizedString( "importIntoLockedCookbookWarning" ) );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			if ( statusListener != null )
			{
				reportStatus( norrirex.shoppinglist.ShoppingList.getLocalizedString( "browserImportFailedMss" ) );
			}
			JOptionPane.showMessageDialog( host, 
				norrirex.shoppinglist.ShoppingList.getLocalizedString( "importZipFailedMss" ) );
		}
		finally
		{
			// Cleanup always runs: the task, the file output stream and any still-open zip are
			// closed, and IOExceptions from closing are ignored.
			try
			{
				if ( importTask != null )
				{
					importTask.close();
				}
			}
			catch( IOException ignore ) {}

			try
			{
				if ( fOut != null )
				{
					fOut.close();
				}
			}
			catch( IOException ignore ) {}

			try
			{
				if ( zip != null )
				{
					zip.close();
				}
			}
			catch( IOException ignore ) {}
		}
	}

	/**
	 * Opens TextImportDialog on text already in memory, with no background read and no status
	 * report.
	 */
	public void importTextString( String text )
	{
    TextImportDialog dialog = new TextImportDialog( new JFrame(), host.getRecipePanel().getBookView(), text );

    if ( dialog.wasImported() )
    {
			host.selectTab( 3 );
    }
	}

	/**
	 * The URL path is passed as the pathname with its case unchanged; only IOException is caught
	 * here, so unchecked exceptions from importCookbookStream reach the caller.
	 */
	public void importCookbookUrl( URL url )
	{
		try
		{
			URLConnection connection = url.openConnection();

			InputStream in = connection.getInputStream();
			importCookbookStream( in, url.getFile() );
		}
		catch ( IOException ex )
		{
			ex.printStackTrace();
			if ( statusListener != null )
			{
				reportStatus( norrirex.shoppinglist.ShoppingList.getLocalizedString( "browserImportFailedMss" ) );
			}
         JOptionPane.showMessageDialog( host, 
				norrirex.shoppinglist.ShoppingList.getLocalizedString( "importCookbookFailedMss" ) );
		}
	}

	/**
	 * SavedListFile performs the read as the progress task. A cancelled task rethrows only an
	 * IOException; otherwise the code goes on to open the cookbook named by getListName.
	 */
	public void importCookbookStream( InputStream in, String pathname )
		throws IOException
	{
	  final CookbookPanel currentCookbook = host.getRecipePanel().getBookView();
	  
		SavedListFile importTask = new SavedListFile( in, pathname )
		{
		};
		
		new ProgressRunner( importTask, norrirex.shoppinglist.ShoppingList.getLocalizedString( "importProgressTitle" ) ).start2();

		if ( importTask.isCancelled() )
		{
			Exception e = importTask.getError();
			try
			{
				importTask.close();
			}
			catch( Exception ignore ) {}
			
			if ( e instanceof IOException )
			{
				throw (IOException) e;
			}
		}
		
		// Open the imported cookbook and display it.
		currentCookbook.openCookbook( importTask.getListName() );
		host.selectTab( 3 );
		
		reportStatus( norrirex.shoppinglist.ShoppingList.getLocalizedString( "browserDoneMss" ) );
	}
}
