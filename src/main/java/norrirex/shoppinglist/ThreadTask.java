package norrirex.shoppinglist;

/**
 * ThreadTask - A background task that reports its progress and status.
 */
public interface ThreadTask extends Runnable {
  /**
   * Returns the current task progress.
   */
  public int getProgress();
  
  /**
   * Returns the total work to be performed by the task.
   */
  public int getTotal();

  /**
   * Returns a human readable status for the task.
   */
  public String getStatus();
  
  /**
   * Requests the task to end; isRunning and isCancelled report its state afterwards.
   */
  public void stop();
  
  public boolean isRunning();
  
  public boolean isCancelled();
  
  public Exception getError();
  
}
