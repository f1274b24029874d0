/*
 * Runs a list of ThreadTask objects one after another on the calling thread, and reports combined
 * progress plus the current task's label and status. Labels pair with tasks by list index. The
 * chain stops after the first task that reports itself cancelled and keeps that task's error.
 * isRunning turns false once run returns.
 */
package norrirex.shoppinglist;

import java.util.List;

public class TaskChain implements ThreadTask
{
    List tasks;
    List labels;
    int completedCount = 0;
    ThreadTask current = null;
    String currentLabel = null;
    /**
     * Volatile so that another thread polling isRunning sees when run ends.
     */
    volatile boolean done;
    Exception error = null;


    public TaskChain(List tasks, List labels)
    {
	this.tasks = tasks;
	this.labels = labels;	
    }    


    /**
     * Each task counts as 100 units, matching getTotal; for example, two finished tasks out of
     * three gives 200 of 300.
     */
    public int getProgress()
    {
      if (current != null)
        return completedCount * 100 + (current.getProgress() / current.getTotal()) * 100;
      else
        return completedCount * 100;
    }


    public int getTotal()
    {
	return tasks.size() * 100;
    }


    /**
     * Joins the label and the status as "label : status", or returns whichever one is not null.
     */
    public String getStatus()
    {
        if (current != null)
        {
          String status = current.getStatus();
          if (currentLabel != null)
          {
            if (status != null)
              return currentLabel + " : " + status;
            else
              return currentLabel;
          }
          else
          {
            return status;
          }
        }
        else
        {
	  return null;
        }
    }


    public void stop()
    {
    }


    public boolean isRunning()
    {    
        return !done;
    }


    public boolean isCancelled()
    { 
        return error != null;
    }


    public Exception getError()
    {
        return error;
    }


    public void run()
    {
	error = null;
	done = false;
        // Reset here so the same chain can be run again.
        completedCount = 0;

	try
	{
	  int i = 0;
	  while (i < tasks.size() && !done)
	  {
	    current = (ThreadTask)tasks.get(i);
	    currentLabel = (String)labels.get(i);
            current.run();
            if (current.isCancelled())
            {
              error = current.getError();
              done = true;
            }
            // A cancelled task is still counted as completed before the loop exits.
            completedCount++;
            i++;
	  }
	}
	catch (Exception ex)
	{
	  // Any failure ends the chain and becomes its error, including a cast or index error from the
	  // two lists.
	  ex.printStackTrace();
	  error = ex;
	}
	done = true;
    }

}
