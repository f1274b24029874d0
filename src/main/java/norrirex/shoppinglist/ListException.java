package norrirex.shoppinglist;

/**
 * Thrown when an item cannot be added to a list, e.g. when the unregistered
 * version has reached its maximum number of recipes or sublists.
 */
public class ListException extends Exception {
}
