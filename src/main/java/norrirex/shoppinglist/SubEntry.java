package norrirex.shoppinglist;

/**
 *A Category with an optional parent and label. 
 * Used when the name, detail, and count of the Entry are identical to those of a parent, identical except for an
 * optional string label.
 */
public class SubEntry
    extends Category
{
  protected String label = null;

  protected Category parent = null;

  /**
   * Until setParent is called, this entry uses its own name, detail and count.
   */
  public SubEntry(String name, String detail, int count, String label)
  {
    super(name, detail, count);
    this.label = label;
  }

  public Category getParent()
  {
    return parent;
  }

  public void setParent(Category parent)
  {
    // The parent's values are copied into this entry's own fields, so they remain after
    // setParent(null).
    this.parent = parent;
    if (parent != null)
    {
      name = parent.getName();
      detail = parent.getDetail();
      count = parent.getCount();
    }
  }

  public String getLabel()
  {
    return label;
  }

  /** Returns the parent's name if there is a parent.
   */
  public String getName()
  {
    if (parent != null)
      return parent.getName();
    else
      return super.getName();
  }

  /** Also sets the parent's name if there is a parent.
   */
  public void setName(String name)
  {
    // Setting the name on both the parent and this entry keeps the two in step.
    if (parent != null)
      parent.setName(name);
    super.setName(name);
  }

  /** Returns the parent's detail if there is a parent.
   */
  public String getDetail()
  {
    if (parent != null)
      return parent.getDetail();
    else
      return super.getDetail();
  }

  /** Returns the parent's count if there is a parent.
   */
  public int getCount()
  {
    if (parent != null)
      return parent.getCount();
    else
      return super.getCount();
  }

  /** Also sets the parent's count if there is a parent.
   */
  public void setCount(int value)
  {
    // Setting the count on both the parent and this entry keeps the two in step.
    if (parent != null)
      parent.setCount(value);
    super.setCount(value);
  }

  /**
   * Equal only when Category.equals holds, the other object is a SubEntry with the same parent
   * instance, and both labels are null or equal.
   */
  public boolean equals(Object other)
  {
    if (super.equals(other))
    {
      if (other instanceof SubEntry)
      {
	SubEntry s = (SubEntry) other;
	//compare parents
	if (s.getParent() == this.getParent())
	{
	  //compare labels
	  if (s.getLabel() == label ||
	      (s.getLabel() != null && s.getLabel().equals(label)))
	    return true;
	}
      }
    }
    return false;
  }
}
