package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The Help menu. It opens the help pages stored in the <tt>doc</tt> directory, shows tips,
 * the about box and, for unregistered copies, the purchase and registration items.
 */
public class HelpMenu extends JMenu
{
    
    private JMenuItem helpItem; // Display help
    private JMenuItem tipItem; // Display tip hint
    private JMenuItem getStartedItem; // Display getting started hint
    private JMenuItem registrationItem; // Register the program
    private JMenuItem onlineRegistrationItem; // Register the program on the internet
    private JMenuItem aboutItem; // About box
    private JMenuItem buyNowItem; //Buy now!
    /**
     * Created once per menu. rebuild() keeps it, so getHelpAction returns the same object across
     * rebuilds.
     */
    private Action helpAction = new HelpAction(this);
    private MainTabbedPane owner;

    /**
     * Static, so a single tip window is shared by every HelpMenu instance.
     */
    private static TipWindow tipDialog = null;

    private String helpPage; // The location of the help file

    /**
     * Constructs the Help menu and fills it with menu items.
     * @param title The title of the menu.
     * @param owner The app's <tt>MainTabbedPane</tt>. Used as the top level window in dialogs that display while
     * the menu is visible.
     * @param helpPage The location of the page to display when the menu item to display help is invoked. For machine independence, 
     * help pages are stored relative to the program directory.
     */
    public HelpMenu (String title, MainTabbedPane owner, String helpPage)
    {
        super (title);
        this.owner = owner;
        this.helpPage = helpPage;
        createItems();
    }
    
    /** 
     * Clears the menu and creates its items again.
     */
    protected void rebuild ()
    {
        // After registration state changes, rebuild drops all items so the conditional ones below
        // are re-evaluated.
        removeAll();
        createItems();
    }
    
    private void createItems ()
    {
        // "To get started" item
        getStartedItem = new JMenuItem (ShoppingList.getLocalizedString("toGetStartedItem"));
        getStartedItem.addActionListener (new ActionListener ()
            {
                public void actionPerformed(ActionEvent e)
                {
                    openHelpPage ("toGetStarted.html");
                }
            }
        );
        add (getStartedItem);
        
        // Help item
        helpItem = new JMenuItem (helpAction);
        // The action supplies an icon, which is cleared for the menu item only. The action keeps
        // it.
        helpItem.setIcon (null); // Just to be consistent with the other JMenuItem objects -- they don't display icons.
        add (helpItem);
        
        // Tip item -- display a tip of the day
        tipItem = new JMenuItem (ShoppingList.getLocalizedString("displayTipItem"));
        tipItem.addActionListener (new ActionListener()
            {
                public void actionPerformed (ActionEvent e)
                {
                    showTip(); // Display a local tip
                }
            }
        );
        add (tipItem);
        
        // This separator and the About item depend on the same property, so they appear or
        // disappear together.
        if (System.getProperty ("mrj.version") == null) addSeparator();
        
        // About item
        // Mac OS puts this menu item in the global program menu
        // so we don't need it if we run on Mac OS classic.
        if (System.getProperty ("mrj.version") == null)
        {
            aboutItem = new JMenuItem (ShoppingList.getLocalizedString("aboutItem"));
            aboutItem.addActionListener (new ActionListener()
                {
                    public void actionPerformed (ActionEvent e)
                    {
                        owner.showExtraWindow();
                    }
                }
            );
            add (aboutItem);
        } // End if we're not running Mac OS Classic
        
        // Buy item
        if (!ShoppingList.isRegistered())
        {
            buyNowItem = new JMenuItem(ShoppingList.getLocalizedString("buyNowItem"));
            buyNowItem.addActionListener (new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    BuyNowAction.openBuyNowPage();
                }
            });
            add(buyNowItem);
        }
        
        // Registration item
        // Only shown while the program isn't registered.
        if (!ShoppingList.isRegistered())
        {
            registrationItem = new JMenuItem (ShoppingList.getLocalizedString("registrationItem"));
            registrationItem.addActionListener (new ActionListener()
                {
                    public void actionPerformed (ActionEvent e)
                    {
                        register();
                    }
                }
            );
            add (registrationItem);
        }
        
        // Online registration item
        // Only shown once a registration number has been stored.
        if (!ShoppingList.getPreference("registrationNumber").equals(""))
        {
            onlineRegistrationItem = new JMenuItem (ShoppingList.getLocalizedString("onlineRegistrationItem"));
            onlineRegistrationItem.addActionListener (new ActionListener()
                {
                    public void actionPerformed (ActionEvent e)
                    {
                        registerOnline (false);
                    }
                }
            );
            add (onlineRegistrationItem);
        }
    } // End createItems

    /**
     * Displays a tip of the day. The tip window is created on first use and reused afterwards.
     */
    protected void showTip()
    {
        try
        {
            // The window is created on first use. If the constructor throws IOException, tipDialog
            // stays null and the next call tries again.
            if (tipDialog == null)
            {
                tipDialog = new TipWindow(owner.getApplication());
                tipDialog.show();
            }
            else tipDialog.show(); // Recycle, just in case it's not hidden
        }
        catch (IOException e)
        {
            // Just don't display the error
        }
    }

    /**
     * Manually registers the program. Presents a dialog box that lets
     * the user enter the <i>Name</i> and <i>Serial Number</i> items that were sent with 
     * registration information. On success the registration is saved, the menu is rebuilt
     * and the user is offered online registration.
     */
    protected void register()
    {
        // Display the registration dialog
        RegistrationDialog dialog = new RegistrationDialog(owner.getApplication(), ShoppingList.isTrialExpired());
        // 1 means the user entered a valid name and serial and chose to register
        if ((dialog.showDialog() == 1))
        {
            // Store the registration settings
            ShoppingList.setPreference("isRegistered", "true");
            // The number is stored upper-cased and trimmed, the same normalization isValidKey
            // applies before checking.
            ShoppingList.setPreference("registrationName", dialog.getName());
            ShoppingList.setPreference("registrationNumber", dialog.getNumber().toUpperCase().trim());
            // Delete the trial settings
            ShoppingList.removePreference("trialDate");
            // Save settings
            ShoppingList.savePreferences();
            // The trial flag is cleared only after the preferences have been saved.
            ShoppingList.clearTrialExpired();
            // Reload the help menu to show or hide the registration menu items
            rebuild();
            // With the default Yes/No/Cancel dialog, YES_OPTION and OK_OPTION have the same value,
            // so this test accepts Yes.
            if (JOptionPane.showConfirmDialog
                (owner.getApplication(),
                 ShoppingList.getLocalizedString("proceedToOnlineRegistrationQuestion")) == JOptionPane.OK_OPTION)
            {
                registerOnline (true);
            } // End if user wants online registration automatically
        } // End if user entered a valid <Name, Serial> and decided to register
    } // End called to register()

    /**
     * Register a user online by posting data to the registration server. Information is
     * gathered by the <tt>RegistrationForm</tt> object and posted to the URL read from the server.
     * @param first Whether this is called right after registering; chooses which fallback
     * message is shown if online registration doesn't succeed.
     */
    protected void registerOnline(boolean first)
    {
        // Ask the user to submit necessary information to proceed or abort
        RegistrationForm form = new RegistrationForm(owner.getApplication());
        // An incomplete form posts nothing. The first flag only chooses which message is shown.
        if (!form.isComplete())
        {
            if (first)
            {
                UiUtil.showHtmlMessage (owner, ShoppingList.getLocalizedString("registerAgainMss"));
            }
            else 
            {
                UiUtil.showHtmlMessage (owner, ShoppingList.getLocalizedString("registerManuallyMss"));
            }
        } // End if the registration form wasn't complete
        else // Everything is okay
        {
            // The body is built as form-encoded pairs, and each user or system value is encoded as
            // UTF-8.
            StringBuffer parameters = new StringBuffer(""); // The list of parameters to pass to the registration servlet
            BufferedReader tagReader = null; // Used to read the advertising tag
            // Any failure here, such as a missing tag.txt, is caught below, and the post still
            // goes ahead with whatever was appended. Since tag.txt is read last, a missing file
            // loses only the track parameter.
            try
            {
                // Construct the firstName parameter
                parameters.append ("firstName="+URLEncoder.encode(form.getFirstName(), "UTF-8"));
                // Construct the lastName parameter
                parameters.append ("&lastName="+URLEncoder.encode(form.getLastName(), "UTF-8"));
                // Construct the email parameter
                parameters.append ("&email="+URLEncoder.encode(form.getEmail(), "UTF-8"));
                // Construct the productName parameter
                parameters.append ("&productName="+URLEncoder.encode(ShoppingList.menuProductName, "UTF-8"));
                // Construct the licenseNumber parameter
                parameters.append ("&licenseNumber="+URLEncoder.encode(ShoppingList.getPreference("registrationNumber"), "UTF-8"));
                // Construct the locale parameter
                parameters.append ("&locale="); // left empty
                // Construct the OSType
                parameters.append ("&OSType="+URLEncoder.encode(System.getProperty ("os.name"), "UTF-8"));
                // Construct the OSVersion
                parameters.append ("&OSVersion="+URLEncoder.encode(System.getProperty ("os.version"), "UTF-8"));
                // Construct the OSArch
                parameters.append ("&OSArch="+URLEncoder.encode(System.getProperty ("os.arch"), "UTF-8"));
                // Construct the wantsMail 
                parameters.append ("&wantsMail="+(form.wantsMail()?"1":"0"));
                // Read the file with the advertising tag
                tagReader = new BufferedReader(new FileReader(new File (System.getProperty ("user.dir"), "tag.txt")));
                String track = tagReader.readLine(); // Only the first line is used
                tagReader.close(); // Done with the file
                // Append the tracking tag if there is one
                if (track != null && !"".equals(track)) parameters.append ("&track="+track);
            } // End if we successfully gathered the parameters
            catch (Exception e)
            {
                // An error occurred -- close the tag reader
                if (tagReader != null)
                {
                    // A failure while closing is ignored, since the original error is already
                    // being reported.
                    try
                    {
                        tagReader.close();
                    }
                    catch (IOException ex)
                    {}
                }
                // To help debugging
                e.printStackTrace();
            }
            
            // Either we've gathered all the parameters for posting or
            // an exception occurred somewhere in the process above.
            try
            {
                // To obtain the URL for the servlet, read it from a text file on the web site.
                HttpURLConnection urlConnection = (HttpURLConnection)new URL ("http://www.vendor.example/regURL.txt").openConnection();
                // The servlet address is not fixed in the program. It is read from the first line
                // of a text file on the web site.
                BufferedReader r = new BufferedReader (new InputStreamReader (urlConnection.getInputStream()));
                String url; // The URL for the servlet with no ending parameters
                try
                {
                    // The first line holds the desired URL
                    url = r.readLine();
                    r.close();
                } // End if we successfully read the web page
                catch (IOException e)
                {
                    r.close();
                    // The reader is closed before rethrowing, and the outer catch then shows the
                    // failure message.
                    throw e; // Close the reader, then pass the error on
                }
                // If the first line was missing, url is null, the URL constructor throws, and the
                // outer catch reports the failure.
                HttpURLConnection connection = (HttpURLConnection)new URL (url).openConnection();
                // The servlet should be a CGI POST
                connection.setRequestMethod ("POST");
                // Send the parameters in the body of our servlet request
                connection.setDoOutput (true);
                // Create a PrintWriter to write to the connection
                PrintWriter out = new PrintWriter (connection.getOutputStream());
                // Print the parameter string to the data stream
                out.print (parameters.toString());
                // Flush the data
                out.flush();
                // Close the PrintWriter
                out.close();
                
                // We should now receive data from the CGI
                r = new BufferedReader (new InputStreamReader (connection.getInputStream()));
                String result; // The server answers "done" on success
                try
                {
                    // Only the first line of the reply is read
                    result = r.readLine();
                    r.close();
                } // End if we successfully read the reply
                catch (IOException e)
                {
                    r.close();
                    throw e; // Close the reader, then pass the error on
                }

                // Only a first reply line exactly equal to "done" counts as success. An empty
                // reply gives null and is treated as failure.
                if ((result != null) && (result.equals("done")))
                {
                    UiUtil.showHtmlMessage (owner, ShoppingList.getLocalizedString("onlineRegSuccessfulMss"));
                } // End if the server completed the online registration
                else
                {
                    UiUtil.showHtmlMessage (owner,
                                ShoppingList.getLocalizedString("onlineRegFailedWarning")+
                                (first?ShoppingList.getLocalizedString("registerAgainMss"):ShoppingList.getLocalizedString("registerManuallyMss")));
                }
            }
            catch (Exception e)
            {
                // Every exception while fetching the address or posting ends here. The appended
                // advice depends on first, as in the incomplete-form case.
                UiUtil.showHtmlMessage (owner,
                            ShoppingList.getLocalizedString("onlineRegExceptionWarning")+
                            (first?ShoppingList.getLocalizedString("registerAgainMss"):ShoppingList.getLocalizedString("registerManuallyMss")));
                e.printStackTrace();
            }
        } // End else if registering was okay
    } // End registerOnline()

    /**
     * Displays the help page given to the constructor.
     */
    public void showHelp()
    {
        this.openHelpPage(helpPage);
    }

    /**
     * Opens a page from the localized help directory below <tt>doc</tt> in the program directory.
     * Shows an error dialog if the page couldn't be opened.
     * @param file The name of the help page.
     */
    protected void openHelpPage (String file)
    {
        StringWriter standardOutput = new StringWriter(); // Output of the command
        StringWriter errorOutput = new StringWriter(); // In case there was an error executing the command
        // The path is resolved against user.dir plus a localized subdirectory name, not against
        // the class location.
        File index = new File (System.getProperty ("user.dir")+File.separator+"doc"+File.separator+
                                ShoppingList.getLocalizedString("helpDirectory"), file);
        // The dialog appears only when the command fails and also writes error output. A failure
        // with empty error output is silent.
        if (!UiUtil.runFileCommand(index, standardOutput, errorOutput) && !(errorOutput.toString().equals("")))
        {
            System.err.println ("Help: error opening browser");
            System.err.println (errorOutput.toString());
            // The null parent centers the dialog on the screen, not on the application window.
            JOptionPane.showMessageDialog (null, ShoppingList.getLocalizedString("errorOpeningHelpMss1")+ index.toString()+
                                        ShoppingList.getLocalizedString("errorOpeningHelpMss2") );
        } // If there was an error running the command, display an error dialog
    }

    /**
     * Does nothing.
     */
    public static void noop()
    {
    }

    /**
     * Returns the <tt>Action</tt> object used to construct the menu item to display help.
     * @return The <tt>Action</tt> object used to construct the menu item to display help
     */
    public Action getHelpAction()
    {
        return helpAction;
    }

}
