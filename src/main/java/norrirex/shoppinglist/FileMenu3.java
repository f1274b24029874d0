package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.text.DefaultCaret;

/**
 * <code>FileMenu3</code> represents menu with all file operations which user can apply on
 * shopping list.
 *
 */


public class FileMenu3 extends JMenu
{
    /**
     * This localized label is also the format key: the plain-text item shows it, and exportFile
     * compares the action command against it. Both must use the same string.
     */
    private static final String PLAIN_TEXT_FORMAT_KEY = ShoppingList.getLocalizedString("plainTextWithLineBreakFormatItem");

    // menu items
    private JMenuItem  previewMenuItem, newMenuItem, openMenuItem,saveMenuItem,
            saveAsMenuItem, saveAsSublistMenuItem, exportClipboardMenuItem,
                       pageSetupMenuItem, printMenuItem, sendMenuItem, quitMenuItem;

    // menu actions
    private Action previewAction, saveAction,  printAction, sendAction, exportClipboardAction;

    // controller
    private ListEditorPanel controller;


    /**
     * Built by createExportMenu before createMenuItems adds it, so it is non-null once the
     * constructor returns.
     */
    private JMenu exportMenu;

    /**
     * Null until the first page setup. It is then kept and reused by every later print in this
     * menu.
     */
    PageFormat pageFormat=null;
    /**
     * Replaced on each preview. The Escape action closes whichever dialog this field holds when
     * the key is pressed.
     */
    private JDialog previewDialog;



    /** creates new FileMenu3 object */
    public FileMenu3(String menuName, ListEditorPanel controller)
    {
        super(menuName);
        // Assigned before the items are built. Their listeners read the field only when fired.
        this.controller=controller;
        createMenuItems();
    }


    /** initializes menu items and actions */
    private void createMenuItems()
    {
        // new document menu item & action
        newMenuItem=new JMenuItem(ShoppingList.getLocalizedString("newFileItem"));
        newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                           Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        newMenuItem.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e)  { newFile(); }
        });
        add(newMenuItem);


        // open document menu item & action
        openMenuItem=new JMenuItem(ShoppingList.getLocalizedString("openFileItem"));
        openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        openMenuItem.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) { openFile(); }
        });
        add(openMenuItem);

        addSeparator();

        // save document menu item & action
        saveAction=new MenuAction(
                           ShoppingList.getLocalizedString("saveItem"),"save.png",
                           ShoppingList.getLocalizedString("saveTip"),new Integer(KeyEvent.VK_S),
                           KeyStroke.getKeyStroke(KeyEvent.VK_S,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()))
        {
            public void actionPerformed(ActionEvent e) { saveFile(); }
        };

        // don't create icons for menu items
        saveMenuItem=new JMenuItem(saveAction);

        // The action carries an icon for toolbar use. Clearing it here keeps the menu entry
        // text-only while sharing the action's text, shortcut and enabled state.
        saveMenuItem.setIcon(null);
        add(saveMenuItem);

        // save as document menu item & action
        saveAsMenuItem=new JMenuItem(ShoppingList.getLocalizedString("saveAsItem"));
        // Save As is Shift plus the menu shortcut plus S, so it does not clash with Save on the
        // plain shortcut plus S.
        saveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()|KeyEvent.SHIFT_MASK));
        saveAsMenuItem.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) { saveFileAs(); }
        });
        add(saveAsMenuItem);


        saveAsSublistMenuItem=new JMenuItem(ShoppingList.getLocalizedString("saveAsSublistItem"));
        saveAsSublistMenuItem.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) { saveAsSublist(); }
        });
        add(saveAsSublistMenuItem);

        createExportMenu();
        add(exportMenu);

        // export to clipboard action & menu item
        exportClipboardAction= new MenuAction(ShoppingList.getLocalizedString("exportToClipboardItem"))
        {
            public void actionPerformed(ActionEvent e)  { exportToClipboard(); }
        };

        // don't create icons for menu items
        exportClipboardMenuItem=new JMenuItem(exportClipboardAction);
        exportClipboardMenuItem.setIcon(null);
        add(exportClipboardMenuItem);


        addSeparator();

        // page setup menu item
        pageSetupMenuItem=new JMenuItem(ShoppingList.getLocalizedString("pageSetupItem"));
        // Page setup is Shift plus the shortcut plus P, while print uses the plain shortcut plus
        // P. The shortcut mask and SHIFT_MASK are separate bits, so adding them gives the same
        // value as OR.
        pageSetupMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()+KeyEvent.SHIFT_MASK));

        pageSetupMenuItem.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e)  { pageSetup(); }
        });
        add(pageSetupMenuItem);

        // print preview action & menu item
        previewAction=new MenuAction(ShoppingList.getLocalizedString("previewItem"),"preview.png",
                            ShoppingList.getLocalizedString("previewTip"),new Integer(KeyEvent.VK_V)
                            ,KeyStroke.getKeyStroke(KeyEvent.VK_L,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()))
        {
            // The mnemonic is V but the accelerator is the menu shortcut plus L.
            public void actionPerformed(ActionEvent e)  {
                showPreview();
            }
        };

        // don't create icons for menu items
        previewMenuItem=new JMenuItem(previewAction);
        previewMenuItem.setIcon(null);
        add(previewMenuItem);

        // print action & menu item
        printAction=new MenuAction(ShoppingList.getLocalizedString("printItem"),"print.png",
                          ShoppingList.getLocalizedString("printTip"),new Integer(KeyEvent.VK_P),
                          KeyStroke.getKeyStroke(KeyEvent.VK_P,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()))
        {
            public void actionPerformed(ActionEvent e)  {
                print();
            }
        };

        // don't create icons for menu items
        printMenuItem=new JMenuItem(printAction);
        printMenuItem.setIcon(null);
        add(printMenuItem);

        addSeparator();

        // send by email action & menu item
        sendAction=new MenuAction(ShoppingList.getLocalizedString("sendItem"),"send.png",
                            ShoppingList.getLocalizedString("sendTip"),new Integer(KeyEvent.VK_D),
                            KeyStroke.getKeyStroke(KeyEvent.VK_D,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()))
        {
            public void actionPerformed(ActionEvent e)  {
                sendEmail();
            }
        };

        // don't create icons for menu items
        sendMenuItem=new JMenuItem(sendAction);
        sendMenuItem.setIcon(null);
        add(sendMenuItem);

        // do not create quit menu item for Macintoshes
        if(System.getProperty("mrj.version")==null)
        {
            // Reached only when mrj.version is unset. Otherwise quitMenuItem stays null and no
            // trailing separator is added.
            addSeparator();
            // quit menu item
            quitMenuItem=new JMenuItem(ShoppingList.getLocalizedString("quitItem"));
            quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            quitMenuItem.addActionListener(new ActionListener()  {
                public void actionPerformed(ActionEvent e) { controller.getMainWindow().exitApplication(); }
            });
            add(quitMenuItem);
        }
    }


    private void createExportMenu()
    {
        exportMenu=new JMenu(ShoppingList.getLocalizedString("exportSubmenu"));

        // action listener for exporting to file supported formats
        ActionListener l=new ActionListener() {
            // No action command is set on the export items, so this is each item's label text.
            // exportFile therefore keys on the exact labels below, and renaming a label means
            // changing exportFile too.
            public void actionPerformed(ActionEvent e) { exportFile(e.getActionCommand()); }};

        // menu item for exporting to SplashShopper CSV file format
        JMenuItem item1=new JMenuItem("SplashShopper (*.CSV)");
        // This label is matched literally in exportFile to pick the CSV writer and the .csv
        // extension.
        item1.addActionListener(l);
        exportMenu.add(item1);

        // menu item for exporting to HTML
        JMenuItem item2=new JMenuItem("HTML (*.HTML)");
        item2.addActionListener(l);
        exportMenu.add(item2);

        // menu item for exporting to plain text with line breaks
        JMenuItem item4=new JMenuItem(PLAIN_TEXT_FORMAT_KEY);
        item4.addActionListener(l);
        exportMenu.add(item4);
    }


    /** builds and returns tree that represents document containing all main task items
      * and their subitems */
    public JTree buildTree(PageFormat pageFormat)
    {
        JTree tree=new JTree();

        tree.setRootVisible(false);
        tree.setShowsRootHandles(false);
        // A row height of 0 lets each row take the height its renderer asks for, so category, item
        // and comment rows can differ.
        tree.setRowHeight(0);  //do not set height

        // create tree model from the document and allow having children
        ShoppingTreeModel treeModel=new ShoppingTreeModel(controller.getDocument());
        treeModel.setAsksAllowsChildren(true);
        tree.setModel(treeModel);

        // get left and right insets for the tree
        int leftInset, rightInset, size;

        // This cast throws ClassCastException if the current look and feel's tree UI does not
        // extend BasicTreeUI.
        leftInset=((BasicTreeUI)tree.getUI()).getLeftChildIndent();
        rightInset=((BasicTreeUI)tree.getUI()).getRightChildIndent();

        // compute size of the package that will contain all items
        // if it is null then set it to size of the current window
        if(pageFormat==null)
        {
            // size is set to size of currently displayed window
            size=Integer.parseInt(ShoppingList.getPreference("windowWidth"));
        }
        else if(ShoppingList.getPreference("twoColumnsPrint").equals("false"))
        {
            // With no page format, the width comes from the windowWidth preference, and parseInt
            // throws if that is not an integer. Any twoColumnsPrint value other than "false" takes
            // the two-column branch below.
            size=(int)Math.floor(pageFormat.getImageableWidth());
        }
        else
        {
            // Floor first, then integer halving. For example, an imageable width of 469.5 gives
            // 469 for one column and 234 per column for two.
            size=(int)Math.floor(pageFormat.getImageableWidth())/2;
        }

        // in the case that category heading is selected and print option is set to true
        // it must be shown in the preview window as well
        // otherwise blank panel is used
        ItemCallback categoryRenderer;
        // Headers print only for the exact value "true"; anything else gets an empty sized panel
        // of the same width.
        if(ShoppingList.getPreference("printCategoryHeaders").equals("true"))
        {
            // The width excludes both child indents. For example, size 234 with indents 8 and 12
            // gives 214.
            categoryRenderer=new CategoryLabel(" ",true,5,size-leftInset-rightInset);
            Color textColor=Color.decode(ShoppingList.getPreference("textColor"));
            Font titleFont=ShoppingList.getSubtitleFont();
            ((CategoryLabel)categoryRenderer).setLabelFont(titleFont);
            ((CategoryLabel)categoryRenderer).setLabelForeground(textColor);
        }
        else
        {
            categoryRenderer=new SizedPanel(0, size-leftInset-rightInset);
        }

        // set cell renderer to custom cell renderer
        tree.setCellRenderer(new ShoppingTreeCellRenderer(
                      new ListItemPanel(" "," ",size-2*(leftInset+rightInset),
                                           Integer.parseInt(ShoppingList.getPreference("printTextLength"))),
                      //pass the chosen category renderer
                      categoryRenderer,
        new CommentRenderer(" ", size),
                           ShoppingList.getPreference("printCategoryHeaders").equals("true")));

        return tree;
    }

    
    /** creates preview pane of the list for the given page format */
    public TreePrintView createPreviewPane(PageFormat pageFormat)
    {
        CommentRenderer commentRenderer=null;
        int size;

        // The comment renderer exists only when isComment is exactly "true"; otherwise null is
        // passed to TreePrintView.
        if(ShoppingList.getPreference("isComment").equals("true"))
        {
            // compute size of the package that will contain all items
            // if it is null then set it to size of the current window
            if(pageFormat==null)
            {
                // size is set to size of currently displayed window
                size=Integer.parseInt(ShoppingList.getPreference("windowWidth"));
            }
            else if(ShoppingList.getPreference("twoColumnsPrint").equals("false"))
            {
                // The same width rules as in buildTree. They must stay in step, or the comment
                // width will differ from the tree's.
                size=(int)Math.floor(pageFormat.getImageableWidth());
            }
            else
            {
                size=(int)Math.floor(pageFormat.getImageableWidth())/2;
            }
            commentRenderer=new CommentRenderer(controller.getDocument().getNotes(),size);
        }
        TreePrintView pPane=new TreePrintView(buildTree(pageFormat),pageFormat,commentRenderer,
                                                  ShoppingList.getPreference("isCommentTop").equals("true"));

        if(commentRenderer!=null) commentRenderer.getTextArea().setCaret(new DefaultCaret());
        // Start the preview scrolled to the top.
        pPane.getVerticalScrollBar().setValue(0);

     return pPane;
    }


    /** starts new shopping list */
    public void newFile()
    {
        controller.confirmAndReload();
    }


    /** opens shopping list */
    public void openFile()
    {
        controller.newFile();
    }


    /** saves document in the file */
    public void saveFile()
    {
        controller.saveFile();
    }


    /** saves document with the new name */
    public void saveFileAs()
    {
        controller.saveFileAs();
    }


    /** saves document as sublist */
    public void saveAsSublist()
    {
        controller.rememberTemplate();
    }


    /** sends document by mail */
    public void sendEmail()
    {
        controller.stopEditing();

        // Set on every path that gives up. If the settings edit succeeds but the SMTP server is
        // still empty, the loop asks again.
        boolean returnToTaskList=false;

        // check if SMTP server exists (if it doesn't settings will prompt
        // user to enter it for the future)
        while (ShoppingList.getPreference("SMTPServer").equals("") && !returnToTaskList)
        {
            // prompt user if he wishes to enter SMTP server settings now
            int option=JOptionPane.showConfirmDialog(controller,
                        ShoppingList.getLocalizedString("initialiseSMTPQuestion"),
                        ShoppingList.getLocalizedString("initialiseSMTPTitle"),
                        JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE);

            // YES opens the address settings, and a false result from performEdit ends the
            // attempt. NO warns and ends it. Cancel or closing the dialog ends it silently.
            if(option==JOptionPane.YES_OPTION)
            {
                if(!controller.getMainWindow().performEdit(AddressSettings.ADDRESS_TAB)) returnToTaskList=true;
            }
            else if(option==JOptionPane.NO_OPTION)
            {
                JOptionPane.showMessageDialog(controller,
                                              ShoppingList.getLocalizedString("cannotSendEmailWithoutInitWarning"),
                                              ShoppingList.getLocalizedString("cannotSendEmailWithoutInitTitle"),
                                              JOptionPane.WARNING_MESSAGE);
                returnToTaskList=true;
            }
            else
                returnToTaskList=true;
        }

        if(!returnToTaskList)
        {
            try
            {
                EmailForm emailTab=new EmailForm();
                int option=JOptionPane.showOptionDialog(controller, emailTab,
                                    ShoppingList.getLocalizedString("sendShoppingListEmailTitle"),
                                    JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,
                                    null,
                                    new String[]{ShoppingList.getLocalizedString("sendButton"),
                                                 ShoppingList.getLocalizedString("cancelButton")},
                                    ShoppingList.getLocalizedString("sendButton"));

                // showOptionDialog returns the index of the chosen button. Send is index 0, which
                // equals YES_OPTION; Cancel is 1 and closing is -1.
                if(option==JOptionPane.YES_OPTION)
                {
                    // The list width for the email comes from the emailWidth preference; parseInt
                    // throws on a non-integer, and the generic catch below reports it.
                    HtmlListExporter exporter=new HtmlListExporter(controller.getDocument(),
                                                Integer.parseInt(ShoppingList.getPreference("emailWidth")),
                                                ShoppingList.getPreference("encoding"));
                    if(emailTab.isHtml())
                    {
                        // In HTML mail the user's newlines become <BR>, and a <P> separates the
                        // message from the list.
                        exporter.writeHtml(UiUtil.joinSplit(emailTab.getMessage(),'\n',"<BR>")+"<P>");
                        EmailSender.send(emailTab.getTo(),emailTab.getSubject(),
                                            exporter.toString(),true, null,null);
                    }
                    else
                    {
                        exporter.writeBody();
                        // Plain mail is the user's text, one newline, then the list body.
                        EmailSender.send(emailTab.getTo(),emailTab.getSubject(),
                                   emailTab.getMessage()+"\n"+exporter.toString(),false, null,null);
                    }
                }
            }
            catch (AddressException e)
            {
                // AddressException extends MessagingException, so this catch must stay before the
                // MessagingException one.
                e.printStackTrace();
                JOptionPane.showMessageDialog(controller,
                               ShoppingList.getLocalizedString("addressSyntaxErrorMss"));
            }
            catch (MessagingException e)
            {
                e.printStackTrace();

                // On a 1.3 runtime any messaging failure is reported as an encoding problem.
                if(System.getProperty("java.specification.version").equals("1.3"))
                {
                    JOptionPane.showMessageDialog(controller,
                                              ShoppingList.getLocalizedString("unsupportedEncodingErrorMss"));
                }
                else
                {
                    JOptionPane.showMessageDialog(controller,
                                              ShoppingList.getLocalizedString("errorDuringSendingMss"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                JOptionPane.showMessageDialog(controller,
                               ShoppingList.getLocalizedString("errorDuringSendingMss"));
            }
        }
    }


    /** prompts for setup of the page */
    public void pageSetup()
    {
        controller.stopEditing();

        PrinterJob printJob=PrinterJob.getPrinterJob();

        // The default page is fetched only on the first call. Later calls start from the format
        // kept from the last dialog.
        if(pageFormat==null) pageFormat=printJob.defaultPage();

        // overwrite the margins
        double top=Double.parseDouble(ShoppingList.getPreference("marginTop"));
        double bottom=Double.parseDouble(ShoppingList.getPreference("marginBottom"));
        double left=Double.parseDouble(ShoppingList.getPreference("marginLeft"));
        double right=Double.parseDouble(ShoppingList.getPreference("marginRight"));

        Paper p=pageFormat.getPaper();
        // Values are in points (1/72 inch). The preference margins replace whatever margins were
        // chosen before, on every call. For example, 612x792 paper with 72 on each side gives
        // origin 72,72 and an area of 468x648.
        p.setImageableArea(left,top,
                         p.getWidth()-left-right,p.getHeight()-top-bottom);
        pageFormat.setPaper(p);

        // If the user cancels, pageDialog returns the format passed in, so the margins set above
        // still apply.
        pageFormat=printJob.pageDialog(pageFormat);
    }


    /** shows window with preview of list */
    public void showPreview()
    {
        controller.stopEditing();

        // A null page format sizes the preview from the windowWidth preference instead of a page.
        TreePrintView previewPane=createPreviewPane((PageFormat)null);

        // Modal, so show() below blocks until the dialog is closed.
        previewDialog=new JDialog(new JFrame(),true);

        // register key stroke for closing preview dialog
        KeyStroke escape=KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
        ((JComponent)previewDialog.getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
                (escape,"closePreview");

        ((JComponent)previewDialog.getContentPane()).getActionMap().put("closePreview",new AbstractAction()
            {
                public void actionPerformed(ActionEvent e) { previewDialog.dispose(); }
            });

        previewDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        previewDialog.setTitle(ShoppingList.menuAppName);
        previewDialog.getContentPane().add(previewPane,BorderLayout.CENTER);

        // toolbar with buttons for the close
        JToolBar toolbar=new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setBackground(ShoppingList.getMenuBarColor());

        // create close button for the preview window
        JButton closeButton=UiUtil.createIconTooltipButton(UiUtil.loadIcon("close.png"),
                                 ShoppingList.getLocalizedString("previewCloseButton"),null);
        closeButton.addActionListener(new WindowCloser(previewDialog));

        // create print button for preview window
        JButton printButton=UiUtil.createIconTooltipButton(UiUtil.loadIcon("print.png"),
                        ShoppingList.getLocalizedString("previewPrintButton"),null);
        // This goes through the controller's file menu, so that menu's stored page format is the
        // one used.
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // prints through the controller's file menu
                controller.getFileMenu().print();
            }
        });
        // The same click also closes the preview.
        printButton.addActionListener(new WindowCloser(previewDialog));

        // create send button for preview window
        JButton sendButton=UiUtil.createIconTooltipButton(UiUtil.loadIcon("send.png"),
                        ShoppingList.getLocalizedString("previewSendButton"),null);
        sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // sends through the controller's file menu
                controller.getFileMenu().sendEmail();
            }
        });
        sendButton.addActionListener(new WindowCloser(previewDialog));

        toolbar.add(sendButton);
        toolbar.add(printButton);
        toolbar.addSeparator();
        toolbar.add(closeButton);
        previewDialog.getContentPane().add(toolbar,BorderLayout.NORTH);

        previewDialog.pack();
        // Returns only after the modal dialog is disposed by Escape, the window close, or a
        // toolbar button.
        previewDialog.show();
    }


    /** prints list */
    public void print()
    {
        controller.stopEditing();

        PrinterJob printJob=PrinterJob.getPrinterJob();

        // The first print with no format opens page setup first.
        if(pageFormat==null) pageSetup();

        if(pageFormat!=null)
        {
            TreePrintView pPane=createPreviewPane(pageFormat);

            // print shopping list
            printJob.setPageable(pPane);

            try
            {
                // Printing happens only if the user confirms the print dialog.
                if(printJob.printDialog()) printJob.print();
            }
            catch (PrinterException e)
            {
                JOptionPane.showMessageDialog(controller,
                                              ShoppingList.getLocalizedString("printErrorMss"));
            }
            // Reached after a successful print, a cancelled dialog or a reported PrinterException.
            pPane.disposeWindow();
        }
    }


    /** returns action for the save file in toolbar */
    public Action getSaveAction()
    {
        return saveAction;
    }


    /** returns print preview action */
    public Action getPreviewAction()
    {
        return previewAction;
    }


    /** returns print action */
    public Action getPrintAction()
    {
        return printAction;
    }


    /** returns send by email action */
    public Action getSendAction()
    {
        return sendAction;
    }


    /** returns export to clipboard action */
    public Action getExportClipboardAction()
    {
        return exportClipboardAction;
    }

    
    /** exports shopping list to clipboard */
    public void exportToClipboard()
    {
        // The clipboard always gets the plain-text body at width 70, whatever the emailWidth
        // preference is.
        HtmlListExporter exporter=new HtmlListExporter(controller.getDocument(),
                                               70, // hard-coded export width
                                               ShoppingList.getPreference("encoding"));
        exporter.writeBody();
        StringSelection str=new StringSelection(exporter.toString());
        // StringSelection is its own ClipboardOwner, so it serves as both the contents and the
        // owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(str,str);
    }


    /** exports shopping list to specified file format */
    public void exportFile(String selectedFormat)
    {
        controller.stopEditing();

        // Any label other than the HTML and CSV ones, including the plain-text label, gets .txt.
        String extension=".txt";
        if(selectedFormat.equals("HTML (*.HTML)"))
            extension=".html";
        else if (selectedFormat.equals("SplashShopper (*.CSV)"))
            extension=".csv";

        // open file chooser
        FileChooser fileChooser=new FileChooser(new Frame(),"",
                        ShoppingList.getPreference("defaultDataFolder"),
                        ShoppingList.getLocalizedString("untitledFilename")+extension,extension);
        if(fileChooser.saveDialog())
        {
            File selectedFile=fileChooser.getFile();
            OutputStreamWriter out=null;

            try
            {
                if(selectedFormat.equals("SplashShopper (*.CSV)"))
                {
                    // export to SplashShopper CSV format
                    CsvWriter exporter=new CsvWriter(controller.getDocument());
                    UiUtil.createExecutableFile(selectedFile);
                    // An unknown encoding preference raises UnsupportedEncodingException, an
                    // IOException, which is reported by the catch below.
                    out=new OutputStreamWriter(new FileOutputStream(selectedFile),
                                               ShoppingList.getPreference("encoding"));
                    out.write(exporter.getCsv());
                }
                else if(selectedFormat.equals("HTML (*.HTML)"))
                {
                    // export to HTML with specified export width and encoding
                    HtmlListExporter exporter=new HtmlListExporter(controller.getDocument(),
                                          70, // hard-coded export width
                                          ShoppingList.getPreference("encoding"));
                    exporter.writeHtml();
                    UiUtil.createExecutableFile(selectedFile);
                    out=new OutputStreamWriter(new FileOutputStream(selectedFile),
                                               ShoppingList.getPreference("encoding"));
                    out.write(exporter.toString());
                }
                else if(selectedFormat.equals(PLAIN_TEXT_FORMAT_KEY))
                {
                    // export to plain text with specified export width and encoding
                    HtmlListExporter exporter=new HtmlListExporter(controller.getDocument(),
                                          70, // hard-coded export width
                                          ShoppingList.getPreference("encoding"));
                    exporter.writeBody();
                    UiUtil.createExecutableFile(selectedFile);
                    out=new OutputStreamWriter(new FileOutputStream(selectedFile),
                                               ShoppingList.getPreference("encoding"));
                    out.write(exporter.toString());
                }

                // out stays null if the format matches none of the branches, and then nothing is
                // written.
                if(out!=null)
                {
                    out.flush();
                    out.close();
                }
            }
            catch(IOException e)
            {
                JOptionPane.showMessageDialog(controller,
                                ShoppingList.getLocalizedString("errorDuringFileExportWarning"));
            }
        }
    }
}
