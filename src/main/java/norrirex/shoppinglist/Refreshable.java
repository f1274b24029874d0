package norrirex.shoppinglist;

public interface Refreshable {
  
    void refresh();
}
