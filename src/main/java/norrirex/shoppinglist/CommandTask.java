package norrirex.shoppinglist;

/**
 * A command that wraps a task to perform <br>
 */

public interface CommandTask {

	/**
	 * Performs the command associated with the task.
	 */
	 public void execute();

	 /**
	  * Performs the command associated with the task with input arguments. Returns
	  * false if the command couldn't be performed.
	  * @param args the input arguments
	  * @return true if command was performed, false otherwise
	  */
	 public boolean executeWithArgs(Object[] args);

}
