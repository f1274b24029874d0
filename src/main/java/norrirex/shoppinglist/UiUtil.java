/*
 * Static helpers shared by the user interface: font creation from style names, icons loaded and
 * scaled from the application's Images directory, flat toolbar-style buttons, string splitting and
 * matching, launching a browser or file through an external command, marking files executable, and
 * HTML message dialogs. Many helpers branch on the runtime: a java.specification.version of "1.3"
 * selects fallbacks for methods that runtime lacks, and the presence of the mrj.version property
 * selects Mac behaviour. The browser command fields are fixed once in the static initializer.
 */
package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class UiUtil {

    /**
     * Maps a Font style bit mask to the style word Font.decode accepts; for example Font.BOLD |
     * Font.ITALIC gives "BOLDITALIC", and any unrecognised value falls back to "PLAIN".
     */
    public static String fontStyleName(int i) {
        String styleString;
        switch (i) {
            case Font.BOLD:
                styleString = "BOLD";
                break;

            case Font.ITALIC:
                styleString = "ITALIC";
                break;

            case Font.BOLD | Font.ITALIC:
                styleString = "BOLDITALIC";
                break;

            case Font.PLAIN:
            default:
                styleString = "PLAIN";
                break;
        }
        return styleString;
    }

    public static Font createFont(String name, int style, int size) {
        // Builds a decode string such as "Serif-BOLD-12" for name "Serif", style Font.BOLD and
        // size 12.
        return Font.decode( name+"-"+ fontStyleName(style)+"-"+String.valueOf(size));
    }

    public static ImageIcon loadIcon(String filename) {
        return loadScaledIcon(filename, 25);
    }

    /**
     * The path is appDirectory followed directly by "Images", so appDirectory has to end with a
     * file separator. The image is scaled to a square of the given size.
     */
    public static ImageIcon loadScaledIcon(String filename, int size) {
        return new ImageIcon(Toolkit.getDefaultToolkit().getImage(
                    ShoppingList.appDirectory + "Images" +
                    File.separator + filename).getScaledInstance(size, size,
                    0));
    }

    public static ImageIcon loadSizedIcon(String filename, int width, int height) {
        return new ImageIcon(Toolkit.getDefaultToolkit().getImage(
                    ShoppingList.appDirectory + "Images" +
                    File.separator + filename).getScaledInstance(width, height,
                    0));
    }

    /**
     * Produces a borderless, unfilled button with its text centred below the icon. The icon-text
     * gap is skipped on a 1.3 runtime, and the text passed in replaces the Action's own name.
     */
    public static JButton createActionButton(Action action, String text) {
        JButton button = new JButton(action);
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setVerticalTextPosition(AbstractButton.BOTTOM);
        button.setHorizontalTextPosition(AbstractButton.CENTER);
        if (!System.getProperty("java.specification.version").equals("1.3")) {
            button.setIconTextGap(1);
        }
        button.setText(text);
        button.setFont(ShoppingList.smallFont);
        return button;
    }

    public static JButton createActionMnemonicButton(Action action, String text,int i) {
        JButton button = new JButton(action);
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setVerticalTextPosition(AbstractButton.BOTTOM);
        button.setHorizontalTextPosition(AbstractButton.CENTER);
        if (!System.getProperty("java.specification.version").equals("1.3")) {
            button.setIconTextGap(1);
        }
        button.setText(text);
        button.setFont(ShoppingList.smallFont);
        // Mnemonics are set only when mrj.version is absent, so Mac buttons get none.
        if (null == System.getProperty("mrj.version")) {
            button.setMnemonic(i);
        }
        return button;
    }

    public static JButton createIconButton(ImageIcon icon, String text) {
        JButton button = new JButton(icon);
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setVerticalTextPosition(AbstractButton.BOTTOM);
        button.setHorizontalTextPosition(AbstractButton.CENTER);
        if (!System.getProperty("java.specification.version").equals("1.3")) {
            button.setIconTextGap(1);
        }
        button.setText(text);
        button.setFont(ShoppingList.smallFont);
        return button;
    }

    public static JButton createIconTooltipButton(ImageIcon icon, String text, String tooltip) {
        JButton button = new JButton(icon);
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setVerticalTextPosition(AbstractButton.BOTTOM);
        button.setHorizontalTextPosition(AbstractButton.CENTER);
        if (!System.getProperty("java.specification.version").equals("1.3")) {
            button.setIconTextGap(1);
        }
        button.setText(text);
        button.setFont(ShoppingList.smallFont);
        button.setToolTipText(tooltip);
        return button;
    }

    public static JButton createIconTooltipMnemonicButton(ImageIcon icon, String text, String tooltip,int i) {
        JButton button = new JButton(icon);
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setVerticalTextPosition(AbstractButton.BOTTOM);
        button.setHorizontalTextPosition(AbstractButton.CENTER);
        if (!System.getProperty("java.specification.version").equals("1.3")) {
            button.setIconTextGap(1);
        }
        button.setText(text);
        button.setFont(ShoppingList.smallFont);
        button.setToolTipText(tooltip);
        if (null == System.getProperty("mrj.version")) {
            button.setMnemonic(i);
        }
        return button;
    }

    /**
     * On a 1.3 runtime it trims and splits on spaces, so runs of spaces collapse and an empty
     * string gives an empty array; only the space character separates. Elsewhere split on any
     * whitespace run keeps a leading empty entry, so " a  b" gives ["", "a", "b"], and "" gives
     * one empty string.
     */
    public static String[] splitWords(String s) {
        String[] result;
        if (System.getProperty("java.specification.version").equals("1.3")) {
            // Jre < 1.4 does not support String.split()
            Vector v = new Vector();
            s = s.trim();
            while (!s.equals("")) {
                int index = s.indexOf(' ');
                if (index != -1) {
                    v.add(s.substring(0,index));
                    s = s.substring(index).trim();
                } else {
                    v.add(s);
                    s = "";
                }
            }
            result = new String[v.size()];
            for (int i=0; i<v.size(); i++) {
                result[i] = (String)v.get(i);
            }
        } else {
            result = s.split("\\s+");
        }
        return result;
    }

    /**
     * Splits on every occurrence of the character, keeping empty pieces. "a__b" gives ["a", "",
     * "b"], a trailing separator adds a final empty piece so "a_b_" gives ["a", "b", ""], and an
     * empty input gives an empty array.
     */
    public static String[] splitOn(String s, char c) {
        Vector v = new Vector();
        while (!s.equals("")) {
            int index = s.indexOf(c);
            if (index != -1) {
                if (index == s.length()-1) {
                    v.add(s.substring(0,index));
                    s = "";
                    v.add(s);
                } else {
                    v.add(s.substring(0,index));
                    s = s.substring(index+1);
                }
            } else {
                v.add(s);
                s = "";
            }
        }
        String[] result = new String[v.size()];
        for (int i=0; i<v.size(); i++) {
            result[i] = (String)v.get(i);
        }
        return result;
    }

    /**
     * Rejoins the pieces from splitOn() with the join text; for example "a_b" split on '_' and
     * joined with ", " gives "a, b", and an empty input gives "".
     */
    public static String joinSplit(String s, char split, String join) {
        String result;
        String[] items = UiUtil.splitOn(s, split);
        if (items.length > 0) {
            result = items[0];
            for (int i=1; i<items.length; i++) {
                result += join + items[i];
            }
        } else {
            result = "";
        }
        return result;
    }

    public static String concatSplit(String s, char split) {
        return joinSplit(s, split, "");
    }

    /**
     * The two branches behave differently: on newer runtimes the pattern is a regular expression
     * that must match the whole target, while the fallback looks for the pattern as a literal
     * substring anywhere.
     */
    public static boolean matchesPattern(String target, String pattern) {
        if (!System.getProperty("java.specification.version").equals("1.3")) {
            // Jre < 1.4 does not support String.matches()
            return target.matches(pattern);
        } else {
            // Falls back to a plain substring search
            return (target.indexOf(pattern)>-1);
        }
    }

    /**
     * Command and argument quoting used by runBrowserCommand() and runFileCommand(), set once by
     * the static block below.
     */
    static String browserCommand;
    static String commandPrefix;
    static String commandSuffix;

    static {
        if (null == System.getProperty("mrj.version")) {
            // Assume windows
            browserCommand = "explorer.exe";
            // The argument is wrapped in double quotes so a path or URL containing spaces reaches
            // the command as a single argument.
            commandPrefix = "\"";
            commandSuffix = "\"";
        } else {
            // Mac OS
            browserCommand = "open";
            commandPrefix = "";
            commandSuffix = "";
        }
    }

    /**
     * On the Mac runtime the URL goes to MacAppListener, and an IOException is written to the
     * error writer with false returned. Elsewhere the quoted URL is passed to the browser command,
     * and the result is whatever ProcessRunner reports.
     */
    public static boolean runBrowserCommand(String url,
            StringWriter output, StringWriter error) {

        if (System.getProperty("mrj.version") != null) {
            try {
                MacAppListener.openUrl(url);
                return true;
            } catch (IOException ioe) {
                ioe.printStackTrace(new PrintWriter(error));
                return false;
            }
        } else {
            return ProcessRunner.runProcess(
                new String[]{browserCommand, commandPrefix + url + commandSuffix},
                output, error);
        }
    }

    /**
     * Has no Mac special case: it runs the same command, "open" on the Mac, with the quoted file
     * path.
     */
    public static boolean runFileCommand(File selectedFile,
            StringWriter output, StringWriter error) {

        return ProcessRunner.runProcess(
            new String[]{browserCommand,
            commandPrefix + selectedFile.toString() + commandSuffix},
            output, error);
    }

    /**
     * Does nothing and returns false unless on the Mac runtime. There it creates the file only if
     * it does not yet exist and then runs chmod on it, so an existing file is left unchanged and
     * false is returned. Exceptions are printed and also give false.
     */
    public static boolean createExecutableFile(File f) {
        boolean result = false;
        if (null != System.getProperty("mrj.version")) {
            try {
                if (f.createNewFile()) {
                    result = makeExecutable(f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Runs chmod 755 on the Mac runtime only; on any other runtime it returns false without doing
     * anything.
     */
    public static boolean makeExecutable(File f) {
        StringWriter output = new StringWriter();
        StringWriter error = new StringWriter();

        // chmod 755
        if (System.getProperty("mrj.version") != null) {
            return ProcessRunner.runProcess(new String[]{"chmod","755",
                f.toString()},output,error);
        }

        return false;
    }

    /**
     * The message is shown as HTML inside a 400-pixel-wide block so long text wraps; characters
     * such as < and & in the message are read as markup.
     */
    public static void showHtmlMessage(Component parentComponent, String message) {
        JOptionPane.showMessageDialog(parentComponent,
            new JLabel("<HTML><DIV style=\"width:400px\">"+message));
    }

    /**
     * Displays an HTML message dialog without a parent component.
     */
    public static void showMessage(String message) {
        showHtmlMessage(null,message);
    }

    /**
     * Returns true only when OK is chosen; Cancel or closing the dialog gives false. The dialog
     * has no title.
     */
    public static boolean confirmHtmlMessage(Component parentComponent, String message) {
        return (JOptionPane.showConfirmDialog(parentComponent,
            new JLabel("<HTML><DIV style=\"width:400px\">"+message),
            null,JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION);
    }

    /**
     * Splits on '_' into language, country and variant; for example "en_US" gives a Locale with
     * language "en" and country "US". Four or more parts fall through to a language-only Locale,
     * and an empty string makes splitOn() return an empty array, so loc[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Locale parseLocale(String localeString) {
        Locale locale;
        String[] loc = UiUtil.splitOn(localeString, '_');
        if (loc.length==3) {
            locale = new Locale(loc[0],loc[1],loc[2]);
        } else if (loc.length==2) {
            locale = new Locale(loc[0],loc[1]);
        } else {
            locale = new Locale(loc[0]);
        }
        return locale;
    }
}
