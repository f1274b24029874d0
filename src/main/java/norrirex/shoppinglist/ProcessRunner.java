/*
 * Runs an external command and collects its output and error text line by line into the caller's
 * writers. The output is read on the calling thread while a second thread drains the error stream.
 * The call waits for both before reading the exit value, and a zero exit value counts as success.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class ProcessRunner{
    public static String pathSeparator;
    static {
	// Chosen once at class load: ":" when the mrj.version property is set, ";" otherwise.
	if (System.getProperty("mrj.version")!=null){
	    pathSeparator=":";
	} else {
	    pathSeparator=";";
	}
    }

    /**
     * Returns true only for exit value 0; a nonzero exit, IOException or interrupt gives false and
     * prints details to standard error.
     */
    public static boolean runProcess(String[] commands,StringWriter outputBuffer,final StringWriter errorBuffer){
	BufferedReader outputReader=null;
	BufferedReader errorReader=null;
	try{
	    Process process=Runtime.getRuntime().exec(commands);
	    outputReader=new BufferedReader(new InputStreamReader(process.getInputStream()));
	    errorReader=new BufferedReader(new InputStreamReader(process.getErrorStream()));
	    final BufferedReader errorLines=errorReader;
	    // the error output is read beside the output, so that neither pipe fills and blocks the process
	    Thread errorThread=new Thread(){
		public void run(){
		    try{
			String line=errorLines.readLine();
			while (line!=null){
			    errorBuffer.write(line+"\n");
			    line=errorLines.readLine();
			}
		    } catch (IOException e){
		    }
		}
	    };
	    errorThread.start();
	    String line;
	    line=outputReader.readLine();
	    while (line!=null){
		outputBuffer.write(line+"\n");
		line=outputReader.readLine();
	    }
	    outputReader.close();
	    // Nulled so the finally block skips a second close.
	    outputReader=null;
	    // Joined before returning so errorBuffer holds the whole error stream.
	    errorThread.join();
	    errorReader.close();
	    errorReader=null;
	    process.waitFor();
	    int value=process.exitValue();
	    if (value ==0){
		return true;
	    } else {
		System.err.println("Error in Malkovich, exit value: "+value);
		System.err.println("Commands:");
		for (int n=0;n<commands.length;n++){
		    System.err.println(commands[n]);
		}
		return false;
	    }
	} catch (IOException e){
	    e.printStackTrace();
	    return false;
	} catch (InterruptedException e){
	    e.printStackTrace();
	    return false;
	} finally{
	    try{
		if (outputReader!=null) outputReader.close();
		if (errorReader!=null) errorReader.close();
	    } catch (IOException e){
	    }
	}
    }
}
