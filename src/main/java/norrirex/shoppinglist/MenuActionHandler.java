package norrirex.shoppinglist;

/**
 * An interface for modules that respond to menu actions.
 */
public interface MenuActionHandler {
	/**
	 * Called for the New Menu action.
	 */
	void onCreate();

    /**
     * Called for the Rename Menu action.
     */
    void onRename();
    
	/**
	 * Called for the Delete Menu action.
	 */
	void onDelete();

    /**
     * Called for the Export Menu action.
     */
    void onExport();
	
	/**
	 * Called for the Lock Menu or Unlock Menu action.
	 */
	void onLock();
	
	/**
	 * Called for the Display Menu Info action.
	 */
    void onShowInfo();

    /**
     * Called for the Edit Menu Info action.
     */
    void onEditInfo();
}
