/*
 * Text layout helpers. An instance breaks a string into lines of at most width characters,
 * breaking at a space where it can. The static helpers pad or align using a block of 50 spaces.
 * Alignment codes are LEFT 1, RIGHT 2 and CENTER 0, and any other value acts as center.
 */
package norrirex.shoppinglist;

public class TextFormatter{
  int width;
  int position;
  int alignment;
  String text=null;

  public TextFormatter(String text,int width,int alignment){
    this.text=text;
    position=0;
    this.width=width;
    this.alignment=alignment;
  }

  public boolean hasMoreLines(){
    return text.length()>position;
  }

  /**
   * Returns the rest when it fits. Otherwise it cuts width characters and breaks at their last
   * space, dropping that space. For example, "hello world foo" at width 8 gives "hello", "world",
   * "foo"; a word longer than width is split hard.
   */
  public String nextLine(){
    if (text.length()-position<=width){
      String result=text.substring(position);
      position=text.length();
      return align(result,width,alignment);
    }
    String line=text.substring(position,position+width);
    int lastSpace=line.lastIndexOf(' ');
    if (lastSpace ==-1){
      position+=width;
      return align(line,width,alignment);
    }
    position+=lastSpace+1;
    return align(line.substring(0,lastSpace),width,alignment);
  }

  // block of 50 spaces used for padding
  static final String spaces="                                                  ";

  /**
   * Adds at most 50 spaces per pass: LEFT appends, RIGHT prepends, and center puts half before and
   * the rest after. For example, "ab" at width 7 becomes "  ab   "; text already width long or
   * longer comes back unchanged.
   */
  public static String pad(String text,int width,int alignment){
    StringBuffer buffer=new StringBuffer(text);
    while (buffer.length()<width){
      if (alignment==LEFT){
        if (width-buffer.length()<=spaces.length()){
          buffer.append(spaces.substring(0,width-buffer.length()));
        } else {
          buffer.append(spaces);
        }
      }else if (alignment==RIGHT){
        if (width-buffer.length()<=spaces.length()){
          buffer.insert(0,spaces.substring(0,width-buffer.length()));
        } else {
          buffer.insert(0,spaces);
        }
      }else {
        if ((width-buffer.length())/2<=spaces.length()){
          buffer.insert(0,spaces.substring(0,(width-buffer.length())/2));
          buffer.append(spaces.substring(0,width-buffer.length()));
        } else {
          buffer.insert(0,spaces);
          buffer.append(spaces);
        }
      }
    }
    return buffer.toString();
  }

  /**
   * Unlike pad, LEFT returns the text as is, and center adds only leading spaces; index counts the
   * trailing spaces without adding them. For example, "ab" at width 7 gives "  ab".
   */
  public static String align(String text,int width,int alignment){
    if (alignment ==LEFT){
      return text;
    } else {
      StringBuffer buffer=new StringBuffer(text);
      int index=0;
      while (buffer.length()+index<width){
        if (alignment==RIGHT){
          if (width-buffer.length()<=spaces.length()){
            buffer.insert(0,spaces.substring(0,width-buffer.length()));
          } else {
            buffer.insert(0,spaces);
          }
        }else {
          if ((width-buffer.length()-index)/2<=spaces.length()){
            buffer.insert(0,spaces.substring(0,(width-buffer.length()-index)/2));
            index+=(width-buffer.length());
          } else {
            buffer.insert(0,spaces);
            index+=spaces.length();
          }
        }
      }
      return buffer.toString();
    }
  }

  public static String spaces(int n){
    return TextFormatter.pad("",n,TextFormatter.LEFT);
  }

  public static final int LEFT=1;
  public static final int RIGHT=2;
  public static final int CENTER=0;
  public static String repeat(char character,int times){
    char[] chars=new char[times];
    for (int n=0;n<times;n++){
      chars[n]=character;
    }
    return new String(chars);
  }
}
