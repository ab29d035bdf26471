import java.io.DataInputStream;

/*
    Class for working with local support files
    Uses local .txt files with single options per line.
    MUST BE RUN IN SEQUENTIAL ORDER, NOT A Random Access
*/
public class TextFile
{
  private int cpos = 0, newpos = 0, ch = 0;
  private DataInputStream InpStream;
  private StringBuffer strBuff = new StringBuffer();
  private String Text = "";
  // Constants for file open mode (read/write)
  public final int opnRead, opnWrite;
  //
  //Constructor
  //
  public TextFile()
  {
    opnRead = 1;
    opnWrite = 2;
  }
  //
  // Loads Strings from file into single block
  // Maps Windows-1251 Cyrillic bytes (192..255) to Unicode (U+0410..U+044F)
  //
  public void LoadFile(String fname)
  {
    int len = 0;
    // A missing resource makes read throw. The exception is caught, Text stays empty, and every
    // NextLine returns "".
    InpStream = new DataInputStream(getClass().getResourceAsStream(fname));

    len = strBuff.length();
    if (len > 0)
    {
      // The buffer is cleared so that a second load replaces the text instead of appending to it.
      strBuff.delete(0, len);
    }
    Text = "";

    try
    {
      while ((ch = InpStream.read()) != -1)
      {
        // Example: byte 192 becomes char 1040, which is U+0410.
        strBuff.append((char) ((ch >= 192) && (ch <= 255) ? ch + 848 : ch));
      }
      InpStream.close();
    } catch (Exception e)
    {
      System.err.println("ERROR in LoadFile() " + e);
    }
    Text = strBuff.toString();
    Reset();
  }
  //
  // Reset file position
  //
  public void Reset()
  {
    cpos = 0;
  }
  //
  // Reads next string from the current file position
  // Function call changes the current position.
  public String NextLine()
  {
    String str_ = "";

    if ((Text.length() > 0) & (cpos >= 0) & (cpos < Text.length()))
    {
      // Lines must end in CR LF, because the position skips two chars after each CR. With LF-only
      // endings, the first call returns the whole text. Past the end, NextLine returns "".
      newpos = Text.indexOf(13, cpos);
      if (newpos < cpos)
      {
        newpos = Text.length();
      } // no more line breaks: take the rest of the text
      str_ = Text.substring(cpos, newpos);
      // skip the CR LF pair
      cpos = newpos + 2;
    }
    return str_;
  }
}
