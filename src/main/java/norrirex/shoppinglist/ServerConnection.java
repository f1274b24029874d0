/*
 * Sends HTTP requests and reads the text reply, decoding it with the charset named in the
 * Content-Type header when there is one. sendRequest returns the first line of the reply and keeps
 * the remaining lines in the response field, which getResponse and showResponse read afterwards.
 * download keeps and returns the whole body. The url and response fields hold the state of the
 * last request, so getResponse is meaningful only after a request has completed.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

//------------------------------------------------------------
//
//   ServerConnection
//

public class ServerConnection {

    URL url;
    StringBuffer response;


//------------------------------------------------------------
//   post
//

    public String post(String urlString,
        String content) throws MalformedURLException, IOException,
        ProtocolException {

        return sendRequest(urlString, content, "POST");

    }


//------------------------------------------------------------
//   get
//

    public String get(String urlString)
        throws MalformedURLException, IOException, ProtocolException {

        // With null content, sendRequest neither sets the method nor writes a body, so the
        // connection keeps HttpURLConnection's default GET.
        return post(urlString, null);

    }


//------------------------------------------------------------
//   sendRequest
//

    public String sendRequest(String urlString, String content,
        String method) throws MalformedURLException, IOException,
        ProtocolException {

        url = new URL(urlString);

        HttpURLConnection connection = (HttpURLConnection)
            url.openConnection();
        BufferedReader reader = null;
        String firstLine = null;
        String line = null;

        // The method argument is applied only when there is a body to send.
        if (content != null) {
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            PrintWriter writer = new PrintWriter(connection.getOutputStream());
            writer.print(content);
            writer.flush();
            writer.close();
        }

        reader = openReader(connection);

        try {

            // An empty reply gives an empty first line and an empty response instead of null.
            firstLine = reader.readLine();
            if (firstLine == null) firstLine = "";
            response = new StringBuffer("");
            line = reader.readLine();
            while (line != null) {
                // Every stored line ends in a newline, including the last; e.g. a reply of "OK",
                // then "line A", returns "OK" and stores "line A\n".
                response.append(line + "\n");
                line = reader.readLine();
            }
            reader.close();

        } catch (IOException e) {
            // The reader is closed on failure too, and the original exception is rethrown.
            try {
                reader.close();
            } catch (IOException e1) {}
            throw e;
        }

        return firstLine;

    }


//------------------------------------------------------------
//   openReader
//

    protected BufferedReader openReader(HttpURLConnection connection)
        throws IOException {

        String contentType = connection.getContentType();
        int index = contentType == null ? -1 : contentType.indexOf("charset=");
        int lastIndex = 0;
        String encoding = null;

        if (index != -1) {
            // Skips the 8 characters of "charset="; e.g. "text/html; charset=UTF-8" yields UTF-8,
            // and a following ";" ends the name.
            index += 8;
            lastIndex = contentType.indexOf(";", index);
            if (lastIndex == -1) {
                encoding = contentType.substring(index);
            } else {
                encoding = contentType.substring(index, lastIndex);
            }
        }

        InputStream inputStream = connection.getInputStream();
        BufferedReader reader = null;

        if (encoding != null) {
            try {
                // A charset name Java does not support falls through to the platform-default
                // reader below.
                reader = new BufferedReader(new InputStreamReader(inputStream,
                    encoding));
            } catch (UnsupportedEncodingException e) {}
        }

        if (reader == null) {
            reader = new BufferedReader(new InputStreamReader(inputStream));
        }

        return reader;

    }


//------------------------------------------------------------
//   download
//

    public String download(String urlString)
        throws MalformedURLException, IOException {

        url = new URL(urlString);

        HttpURLConnection connection = (HttpURLConnection)
            url.openConnection();
        BufferedReader reader = openReader(connection);
        String line = null;

        try {

            // Unlike sendRequest, the first line is kept as part of the body.
            line = reader.readLine();
            response = new StringBuffer("");
            while (line != null) {
                response.append(line + "\n");
                line = reader.readLine();
            }
            reader.close();

        } catch (IOException e) {
            try {
                reader.close();
            } catch (IOException e1) {}
            throw e;
        }

        return response.toString();

    }


//------------------------------------------------------------
//   getResponse
//

    public String getResponse() {
        return response.toString();
    }


//------------------------------------------------------------
//   showResponse
//

    public void showResponse() {

        // Nothing is shown for a blank body; otherwise the text goes into an HTML label 400 pixels
        // wide, so long messages wrap.
        if (!getResponse().trim().equals("")) {
            JOptionPane.showMessageDialog(null,
                new JLabel("<HTML><DIV style=\"width:400px\">" +
                    getResponse()), ShoppingList.getLocalizedString(
                    "messageFromServerTitle"), JOptionPane.WARNING_MESSAGE);
        }

    }


}
