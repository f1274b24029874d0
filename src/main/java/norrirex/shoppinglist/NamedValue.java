package norrirex.shoppinglist;

/** A value with a name, which can describe itself as a String. */
public abstract class NamedValue {
   public NamedValue(String name, Object value) {
      this.name = name;
      this.value = value;
      }
   
   protected String name;
   protected Object value;
   
   /**
    * Subclasses build the text from name and value, either of which may be null.
    */
   public abstract String describe();
   }
