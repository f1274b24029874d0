/*
 * A Swing HTML viewer that keeps back and forward history and loads pages either on the calling
 * thread or on one background thread. Link clicks, navigateTo, goBack, goForward and reload update
 * the current entry and the two history stacks, then call setPage, which stops any running load
 * and hands over to loadPage. JEditorPane's page loading calls getStream to open the connection,
 * and getStream follows HTTP redirects itself and records them in the redirect fields. When a load
 * finishes, onLoadDone reports to the host, scrolls to the top and walks the document to build a
 * QueryBuilder for each form. Addresses ending in certain file extensions go to host.openUrl
 * instead of being displayed.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Stack;

import javax.swing.JEditorPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class BrowserPane extends JEditorPane implements AdjustmentListener {

    /**
     * Both stacks and current hold either a HyperlinkEvent, from a clicked link, or a String, from
     * navigateTo; every replay method branches on these two kinds.
     */
    private Stack backHistory = new Stack();
    private Stack forwardHistory = new Stack();
    private Object current = null;
    private MainView host;
    /**
     * Sent as the referer header by getStream; only link clicks set it, while typed, back, forward
     * and reload navigation clear it or leave it as it is.
     */
    private String referer;
    /**
     * Last stream opened by getStream, closed before the next connection replaces it.
     */
    private InputStream pageStream;
    private boolean loaded = true;
    private HTMLEditorKit editorKit;
    private URL currentUrl = null;
    /**
     * Written by getStream and read after super.setPage returns, to decide whether to load a
     * redirect target.
     */
    private boolean redirected = false;
    private URL redirectUrl = null;
    /**
     * Non-null while a background load runs; isLoading reports this, and setPage stops that load
     * first.
     */
    private Thread loadThread = null;
    private boolean threaded;

    public BrowserPane(MainView h, boolean th, boolean favIcons) {
        super();
        host = h;
        threaded = th;
        editorKit = new BrowserEditorKit(favIcons);
        setEditorKit(editorKit);
        setEditable(false);

        addHyperlinkListener(
                new HyperlinkListener() {

                    @Override
                    public void hyperlinkUpdate(HyperlinkEvent e) {
                        // Only clicks count; hover ENTERED and EXITED events are ignored.
                        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            if (isDownloadable(e.getURL().toString())) {
                                host.openUrl(e.getURL());
                            } else {
                                // For an event entry the referer is the event's toString, not its
                                // URL.
                                if (current instanceof String) {
                                    referer = (String) current;
                                } else if (current != null) {
                                    referer = current.toString();
                                } else {
                                    referer = null;
                                }
                                // A new navigation pushes the old entry and empties the forward
                                // stack, so forward is only possible right after going back.
                                if (current != null) {
                                    backHistory.push(current);
                                }
                                current = e;
                                forwardHistory.clear();
                                // A frame link only replaces one frame inside the current
                                // document, so no page load starts and completion is reported here
                                // unless a background load is still running.
                                if (e instanceof HTMLFrameHyperlinkEvent) {
                                    HTMLFrameHyperlinkEvent ee = (HTMLFrameHyperlinkEvent) e;
                                    HTMLDocument doc = (HTMLDocument) getDocument();
                                    doc.processHTMLFrameHyperlinkEvent(ee);
                                    if (!threaded || loadThread == null) {
                                        onLoadDone();
                                    }
                                } else {
                                    try {
                                        // A fresh document keeps the new page from being parsed
                                        // into the old one; setPage here is this class's override,
                                        // which leads to loadPage.
                                        setDocument(getEditorKit().createDefaultDocument());
                                        setPage(e.getURL());
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
        addCaretListener(
                new CaretListener() {

                    @Override
                    public void caretUpdate(CaretEvent e) {
                        // Every caret move, including the one onLoadDone makes, tells the host to
                        // refresh.
                        host.reset();
                    }
                });
        setContentType("text/html");
    }

    @Override
    public Dimension getMinimumSize() {
        return host.getPreferredSize2();
    }

    @Override
    public Dimension getPreferredSize() {
        // Takes the larger of the host's minimum and Swing's preferred size in each dimension,
        // e.g. minimum 400x300 and preferred 600x200 give 600x300; if the preferred size throws,
        // the minimum is returned.
        int width = getMinimumSize().width;
        int height = getMinimumSize().height;
        try {
            if (super.getPreferredSize().width > width) {
                width = super.getPreferredSize().width;
            }
            if (super.getPreferredSize().height > height) {
                height = super.getPreferredSize().height;
            }
        } catch (Exception e) {
            System.out.println("Exception caught");
            e.printStackTrace();
        }
        return new Dimension(width, height);
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Repaints when the attached scrollbar moves.
        repaint();
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    // Returns the URL last passed to loadPage, or null if none was loaded yet
    public URL getCurrentUrl() {
        return currentUrl;
    }

    // Opens the URL and follows its redirects here, as the page loads in the
    // background, after loadPage has looked at the redirected flag.
    public InputStream getStream(URL u) throws IOException {
        // Cleared on every call, so a response that is not a redirect leaves redirected false; the
        // recursive call below also clears them, so after a chain the flags describe only the
        // final response.
        redirected = false;
        redirectUrl = null;
        URLConnection con = null;
        final Document doc = getDocument();
        // Tells the HTML parser to ignore charset directives in the page, and stores u under the
        // document's stream description key.
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        doc.putProperty("stream", u);
        try {
            con = u.openConnection();
            // Automatic redirects are turned off so that the 3xx status and its Location header
            // reach the code below.
            if (con instanceof HttpURLConnection) {
                ((HttpURLConnection) con).setInstanceFollowRedirects(false);
            }
            if (referer != null) {
                con.setRequestProperty("referer", referer);

            }
            if (pageStream != null) {
                try {
                    pageStream.close();
                } catch (IOException e) {
                }
            }
            // For HTTP error statuses this call throws, which leads to the catch block.
            pageStream = con.getInputStream();
            host.showMessage(ShoppingList.getLocalizedString("browserLoading1Mss")
                    + u.toString() + ShoppingList.getLocalizedString("browserLoading2Mss"));
            if (con instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) con).getResponseCode();
                String location = con.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null) {
                    URL redir = new URL(u, location);
                    // A redirect back to the same address is not followed, so a page that
                    // redirects to itself cannot recurse forever.
                    if (!u.equals(redir)) {
                        redirected = true;
                        redirectUrl = redir;
                        return getStream(redir);
                    }
                }
            }
        } catch (IOException ex) {
            if (con instanceof HttpURLConnection) {
                if (pageStream != null) {
                    try {
                        pageStream.close();
                    } catch (IOException e) {
                    }
                }
                // On an HTTP error the server's error body is returned so its error page is
                // displayed; without one, or for non-HTTP connections, the exception is rethrown.
                pageStream = ((HttpURLConnection) con).getErrorStream();
                if (pageStream != null) {
                    return pageStream;
                }
            }
            throw ex;
        }
        return pageStream;
    }

    public void goBack() {
        // Throws EmptyStackException on an empty stack, so callers check canGoBack first.
        Object last = backHistory.pop();
        if (current != null) {
            forwardHistory.push(current);
        }
        current = last;
        referer = null;
        if (last instanceof HTMLFrameHyperlinkEvent) {
            HTMLFrameHyperlinkEvent e = (HTMLFrameHyperlinkEvent) last;
            HTMLDocument doc = (HTMLDocument) getDocument();
            doc.processHTMLFrameHyperlinkEvent(e);
            if (!threaded) {
                onLoadDone();
            }
        } else {
            setDocument(getEditorKit().createDefaultDocument());
            try {
                if (last instanceof HyperlinkEvent) {
                    setPage(((HyperlinkEvent) last).getURL());
                    host.showError(((HyperlinkEvent) last).getURL().toString());
                } else {
                    // String entries go through setPage(String), which resolves them against
                    // currentUrl.
                    setPage((String) last);
                    host.showError((String) last);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void goForward() {
        // Mirrors goBack with the stacks swapped; callers check canGoForward first.
        Object last = forwardHistory.pop();
        if (current != null) {
            backHistory.push(current);
        }
        current = last;
        referer = null;
        if (last instanceof HTMLFrameHyperlinkEvent) {
            HTMLFrameHyperlinkEvent e = (HTMLFrameHyperlinkEvent) last;
            HTMLDocument doc = (HTMLDocument) getDocument();
            doc.processHTMLFrameHyperlinkEvent(e);
            if (!threaded) {
                onLoadDone();
            }
        } else {
            setDocument(getEditorKit().createDefaultDocument());
            try {
                if (last instanceof HyperlinkEvent) {
                    setPage(((HyperlinkEvent) last).getURL());
                    host.showError(((HyperlinkEvent) last).getURL().toString());
                } else {
                    setPage((String) last);
                    host.showError((String) last);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void reload() {
        // Loads the current entry again without touching either history stack.
        if (current instanceof HTMLFrameHyperlinkEvent) {
            HTMLFrameHyperlinkEvent e = (HTMLFrameHyperlinkEvent) current;
            HTMLDocument doc = (HTMLDocument) getDocument();
            doc.processHTMLFrameHyperlinkEvent(e);
            if (!threaded) {
                onLoadDone();
            }
        } else {
            setDocument(getEditorKit().createDefaultDocument());
            try {
                if (current instanceof HyperlinkEvent) {
                    setPage(((HyperlinkEvent) current).getURL());
                    host.showError(((HyperlinkEvent) current).getURL().toString());
                } else {
                    setPage((String) current);
                    host.showError((String) current);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // Returns true if the address ends with a file extension that is handed
    // to the host instead of being displayed. Otherwise returns false.
    public boolean isDownloadable(String urlToTest) {
        // The match is case-sensitive and looks only at the end of the address, so "a.ZIP" or
        // "a.zip?x=1" are displayed rather than handed to the host.
        return urlToTest.endsWith(".scx")
                || urlToTest.endsWith(".mm")
                || urlToTest.endsWith(".mmf")
                || urlToTest.endsWith(".mxp")
                || urlToTest.endsWith(".mx2")
                || urlToTest.endsWith(".txt")
                || urlToTest.endsWith(".zip")
                || urlToTest.endsWith(".scb");
    }

    // Load the url, in a background thread when threaded, and report the status to the host.
    // Non threaded calls follow a redirect right away, which needs the redirect flag
    // to be updated correctly
    private void loadPage(URL url) throws IOException {
        // Set first, because the Runnable below copies it and setPage(String) resolves relative
        // addresses against it.
        currentUrl = url;
        if (isDownloadable(url.toString())) {
            host.openUrl(url);
        } else {
            host.showMessage(ShoppingList.getLocalizedString("browserConnecting1Mss")
                    + url.toString() + ShoppingList.getLocalizedString("browserConnecting2Mss"));
            host.showError(url.toString());

            // A background thread starts only when none is running; a call made from inside that
            // thread, while it follows a redirect, takes the synchronous branch below.
            if (loadThread == null && threaded) {
                loadThread = new Thread(new Runnable() {

                    URL url;

                    { // address being loaded; updated while following redirects
                        url = BrowserPane.this.currentUrl;
                    }

                    @Override
                    public void run() {
                        try {
                            // Calls JEditorPane's setPage directly; this class's setPage would
                            // call stopLoading, because loadThread is already set.
                            BrowserPane.super.setPage(url);
                            // Keeps loading while getStream has recorded a redirect to an address
                            // other than the one just loaded.
                            while (redirected && !redirectUrl.equals(url)) {
                                url = redirectUrl;
                                loadPage(redirectUrl);
                            }
                            loadThread = null;
                            onLoadDone();
                        } catch (IOException e) {
                            host.showMessage(ShoppingList.getLocalizedString("browserLoadFailed1Mss")
                                    + url.toString() + ShoppingList.getLocalizedString("browserLoadFailed2Mss"));
                            loadThread = null;
                            onLoadDone();
                        } catch (Exception e) {
                            host.showMessage(ShoppingList.getLocalizedString("browserErrorDuringLoadingMss"));
                            System.err.println("Error during loading");
                            e.printStackTrace();
                        }
                    }
                });
                loadThread.start();
                loaded = false;
                host.reset();
            } else {
                // In threaded mode completion is left to the background thread, which calls
                // onLoadDone after the redirects.
                super.setPage(url);
                loaded = false;
                if (!threaded) {
                    onLoadDone();
                }
            }
        }
        if (!threaded) {
            // for non threaded calls, load last redirect regardless
            if (redirected && !redirectUrl.equals(url)) {
                loadPage(redirectUrl);
            }
        }
    }

    @Override
    public void setPage(URL url) throws IOException {
        // Any running background load is stopped before a new one is started.
        if (loadThread != null) {
            stopLoading();
        }
        loadPage(url);
    }

    @Override
    public void setPage(String s) throws IOException {
        if (currentUrl != null) {
            setPage(new URL(currentUrl, s));
        } else {
            setPage(new URL(s));
        }
    }

    // Navigate to address s
    public void navigateTo(String s) {
        // The fresh document is created even when the address turns out to be a download.
        setDocument(getEditorKit().createDefaultDocument());
        URL url = null;
        try {
            if (currentUrl != null) {
                url = new URL(currentUrl, s);
            } else {
                url = new URL(s);
            }
            // The raw text s is tested, not the resolved url.
            if (isDownloadable(s)) {
                host.openUrl(url);
            } else {
                if (current != null) {
                    backHistory.push(current);
                }
                referer = null;
                // Stored as a String, so going back or forward later replays it through
                // setPage(String).
                current = url.toString();
                forwardHistory.clear();
                setPage(url);
            }
        } catch (Exception e) {
            // url is still null when the address could not be parsed, so the message shows the
            // typed text instead.
            if (url == null) {
                host.showMessage(ShoppingList.getLocalizedString("browserLoadFailed1Mss")
                        + s + ShoppingList.getLocalizedString("browserLoadFailed2Mss"));
            } else {
                host.showMessage(ShoppingList.getLocalizedString("browserLoadFailed1Mss")
                        + url.toString() + ShoppingList.getLocalizedString("browserLoadFailed2Mss"));
            }
        }
    }

    public void stopLoading() {
        if (loadThread != null) {
            // The field is cleared before the thread is stopped, so isLoading returns false at
            // once.
            Thread t = loadThread;
            loadThread = null;
            t.stop();
            host.showMessage(ShoppingList.getLocalizedString("browserStopMss"));
        }
    }

    public boolean canGoBack() {
        return !backHistory.empty();
    }

    public boolean canGoForward() {
        return !forwardHistory.empty();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loadThread != null;
    }

    public boolean hasSelection() {
        String s = getSelectedText();
        // Null and empty selections both count as no selection.
        return (s != null) && !s.equals("");
    }

    // Find all the forms and their input elements recursivly. When adding form elements,
    // we pass the previously seen form
    private void collectForms(Element e, QueryBuilder qb) {
        // The traversal is depth-first, and qb is passed only to the element's descendants. A FORM
        // starts a new builder for its own subtree, and controls outside any form are skipped
        // because the walk starts with null.
        AttributeSet attr = e.getAttributes();
        Object tagType = attr.getAttribute(StyleConstants.NameAttribute);

        if (tagType == HTML.Tag.FORM) {
            // Add a new QueryBuilder            
            qb = new QueryBuilder(this,
                    (String) attr.getAttribute(HTML.Attribute.NAME),
                    (String) attr.getAttribute(HTML.Attribute.ACTION),
                    (String) attr.getAttribute(HTML.Attribute.METHOD));
        } else if (tagType == HTML.Tag.INPUT && qb != null) {
            qb.addInput(
                    (String) attr.getAttribute(HTML.Attribute.NAME),
                    (String) attr.getAttribute(HTML.Attribute.TYPE),
                    (String) attr.getAttribute(HTML.Attribute.VALUE),
                    attr.getAttribute(StyleConstants.ModelAttribute));
        } else if (tagType == HTML.Tag.SELECT && qb != null) {
            qb.addField(
                    (String) attr.getAttribute(HTML.Attribute.NAME),
                    attr.getAttribute(StyleConstants.ModelAttribute));
        } else if (tagType == HTML.Tag.TEXTAREA && qb != null) {
            qb.addParameter(
                    (String) attr.getAttribute(HTML.Attribute.NAME),
                    attr.getAttribute(StyleConstants.ModelAttribute));
        }
        for (int i = 0; i < e.getElementCount(); i++) {
            collectForms(e.getElement(i), qb);
        }
    }

    private void onLoadDone() {
        // Clears loadThread so isLoading is false before the host is notified and saves.
        loadThread = null;
        host.showMessage(ShoppingList.getLocalizedString("browserDoneMss"));
        host.reset();
        host.save();
        // scroll to top and get forms
        setCaretPosition(0);
        Document doc = getDocument();
        if (doc instanceof HTMLDocument) {
            // Forms are collected again from the root after every load.
            collectForms(((HTMLDocument) doc).getDefaultRootElement(), null);
        }
        requestFocus();
    }
}
