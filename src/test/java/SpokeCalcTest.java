/*
 * Tests the SpokeCalc MIDlet by driving its screens the way a user would, then checking titles,
 * item texts and stored sets. Before each test, start() launches a fresh headless host and waits
 * for the first screen. The helpers always read the screen through screen(), which lets the host
 * finish pending events first, so a check never sees a half-updated display. press() and select()
 * reach private lcdui members through reflection to fire commands as key presses would.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

//
// Runs SpokeCalc in MicroEmulator's headless host (record stores in memory)
//
public class SpokeCalcTest
{
  // 32 spokes, rim 600 mm, holes shifted 2 mm; left: 3 crosses, flange 58 mm at 30 mm; right: 2 crosses, 46 mm at 40 mm; hub 130 mm
  private static final String[] WHEEL = {"32", "600", "2", "3", "2", "130", "58", "30", "46", "40"};
  /**
   * Set by start(); host() looks the display up from it on every call, so later helpers always see
   * the live screen.
   */
  private MIDlet midlet;

  @Before
  public void start() throws Exception
  {
    Headless.main(new String[] {"SpokeCalc"});
    midlet = MIDletBridge.getCurrentMIDlet();
    // Polls for up to 200 × 25 ms = 5 s and stops as soon as a screen is current; it does not fail
    // on timeout, so a slow start surfaces later as a failed check.
    for (int i = 0; i < 200 && (host() == null || host().getCurrent() == null); i++) Thread.sleep(25);
  }

  private DisplayAccess host()
  {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }
  //
  // The screen shown once the host has handled every pending event
  //
  private Form screen() throws InterruptedException
  {
    final CountDownLatch done = new CountDownLatch(1);
    // callSerially runs the Runnable only after events already queued, so await() returns once
    // earlier key presses have been processed.
    host().getDisplay().callSerially(new Runnable() { public void run() { done.countDown(); } });
    done.await();
    // Throws ClassCastException if the current screen is not a Form.
    return (Form) host().getCurrent();
  }
  //
  // Presses the soft key of the current screen with this label
  //
  private void press(String label) throws Exception
  {
    Form form = screen();
    // getCommands is not public, hence the reflective call.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    Vector all = (Vector) commands.invoke(form);
    for (int i = 0; i < all.size(); i++)
    {
      Command cmd = (Command) all.elementAt(i);
      if (cmd.getLabel().equals(label))
      {
        // The first command whose label matches wins, and it goes through the host just as a soft
        // key press would.
        host().commandAction(cmd, form);
        return;
      }
    }
    fail(label + " is not on " + form.getTitle());
  }
  //
  // Fires the item's default command through the listener set on it
  //
  private void select(Item item) throws Exception
  {
    // Throws NullPointerException if the item has no command listener set.
    Field cmd = Item.class.getDeclaredField("defaultCommand");
    Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
    cmd.setAccessible(true);
    listener.setAccessible(true);
    ((ItemCommandListener) listener.invoke(item)).commandAction((Command) cmd.get(item), item);
  }

  private void fill(String[] values) throws Exception
  {
    Form form = screen();
    // v counts only text fields, so values are taken in screen order; too few values throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0, v = 0; i < form.size(); i++)
      if (form.get(i) instanceof TextField) ((TextField) form.get(i)).setString(values[v++]);
  }

  private String text(int item) throws Exception
  {
    return ((StringItem) screen().get(item)).getText();
  }

  private ChoiceGroup sets() throws Exception
  {
    return (ChoiceGroup) screen().get(0);
  }

  private String selected() throws Exception
  {
    return sets().getString(sets().getSelectedIndex());
  }

  private void saveAs(String name) throws Exception
  {
    press("Storage");
    // Picks the last entry, which the tests show is the "..." placeholder, so Save creates a new
    // set rather than replacing one.
    sets().setSelectedIndex(sets().size() - 1, true);
    press("Save");
    ((TextField) screen().get(0)).setString(name);
    press("OK");
  }

  @Test
  public void startShowsLocalizedInputForm() throws Exception
  {
    Form form = screen();
    assertEquals("SpokeCalc", form.getTitle());
    assertEquals("Spokes", form.get(1).getLabel());
    assertEquals("Flange distance R, mm", form.get(11).getLabel());
    assertEquals("Calculate", ((StringItem) form.get(12)).getText());
  }

  @Test
  public void calculateFromMenuAndButton() throws Exception
  {
    fill(WHEEL);
    press("Calculate");
    assertEquals("Results", screen().getTitle());
    // For WHEEL, the left spoke is 292.01 mm and the right is 285.13 mm.
    assertEquals("292.01", text(1));
    assertEquals("285.13", text(2));

    press("Back");
    ((TextField) screen().get(3)).setString("0");
    // Item 12 is the Calculate button and must give the same screen as the menu command.
    select(screen().get(12));
    assertEquals("Results", screen().getTitle());
    assertEquals("292.24", text(1));
    assertEquals("285.29", text(2));

    // 24 spokes laced four-cross: the crossing angle is past 90 degrees
    press("Back");
    ((TextField) screen().get(1)).setString("24");
    ((TextField) screen().get(4)).setString("4");
    press("Calculate");
    assertEquals("317.43", text(1));

    press("Back");
    ((TextField) screen().get(7)).setString("");
    press("Calculate");
    // An empty field keeps the input form in place instead of showing results.
    assertEquals("SpokeCalc", screen().getTitle());
  }

  @Test
  public void saveNewSetAndOverwrite() throws Exception
  {
    fill(WHEEL);
    press("Calculate");
    press("Storage");
    assertEquals("...", selected());
    press("Save");
    ((TextField) screen().get(0)).setString("a\\b");
    press("OK");
    // A name containing a backslash is refused and the name field is cleared.
    assertEquals("", ((TextField) screen().get(0)).getString());
    ((TextField) screen().get(0)).setString("Front");
    press("OK");
    // The list shows each set as its name, then L: and R: lengths, each line ending in a newline.
    assertEquals("Front\nL:292.01\nR:285.13\n", selected());

    press("Back");
    ((TextField) screen().get(3)).setString("0");
    press("Calculate");
    press("Storage");
    press("Save");
    assertEquals(2, sets().size());
    // The set count stays at 2 and Front now shows the new lengths, so this save replaced Front.
    assertEquals("Front\nL:292.24\nR:285.29\n", sets().getString(0));
  }

  @Test
  public void useStoredSet() throws Exception
  {
    fill(WHEEL);
    saveAs("Front");
    press("Back");
    fill(new String[] {"36", "601", "0", "3", "3", "135", "45", "35.5", "45", "35.5"});
    saveAs("Rear");
    for (int i = 0; i < sets().size(); i++)
      if (sets().getString(i).startsWith("Front\n")) sets().setSelectedIndex(i, true);
    // Firing the list's default command loads the chosen set into the input form.
    select(sets());
    assertEquals("SpokeCalc", screen().getTitle());
    Form form = screen();
    for (int i = 0, v = 0; i < form.size(); i++)
      if (form.get(i) instanceof TextField) assertEquals(WHEEL[v++], ((TextField) form.get(i)).getString());
  }

  @Test
  public void deleteAsksFirst() throws Exception
  {
    fill(WHEEL);
    saveAs("Front");
    press("Delete");
    // The confirmation screen names the set in item 0; Cancel keeps it, and a second Delete
    // confirms.
    assertEquals("Front", text(0));
    press("Cancel");
    assertEquals(2, sets().size());
    press("Delete");
    press("Delete");
    assertEquals(1, sets().size());
    assertEquals("...", sets().getString(0));
  }

  @Test
  public void helpBackAndExit() throws Exception
  {
    press("Help");
    assertEquals("Help", screen().getTitle());
    assertTrue(text(2).startsWith("Spokes:"));
    press("Back");
    assertEquals("SpokeCalc", screen().getTitle());
    press("Exit");
    // After Exit, the host no longer holds a context for the MIDlet.
    assertNull(MIDletBridge.getMIDletContext(midlet));
  }

  @Test
  public void textFileRules()
  {
    TextFile file = new TextFile();
    file.LoadFile("/lines.txt");
    assertEquals("one", file.NextLine());
    assertEquals("\u0410\u044f", file.NextLine());
    assertEquals("last", file.NextLine());
    // After the last line, NextLine returns an empty string; loading again restarts from the first
    // line, and non-ASCII text is kept.
    assertEquals("", file.NextLine());
    file.LoadFile("/lines.txt");
    assertEquals("one", file.NextLine());
  }
}
