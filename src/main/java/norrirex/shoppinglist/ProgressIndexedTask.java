package norrirex.shoppinglist;

/**
 * An indexed task that does one piece of work per index and only reports
 * its progress, without a status text.
 */
public abstract class ProgressIndexedTask extends IndexedTask {

  public ProgressIndexedTask(int total) {
    super(total);
  }

  public abstract boolean doWork(int index) throws Exception;

  public boolean matchAt(int position) throws Exception {
    return doWork(position);
  }

  public String getStatus() { return null; }
}
