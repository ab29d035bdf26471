/*
 * A spoke-length calculator for wheel building on a MIDP phone: it reads rim and hub measurements
 * from an input form, computes left and right spoke lengths, and shows them on a results form.
 * initApp builds every screen and command once, taking each label from the next line of a resource
 * file, so the order of NextLine calls must follow that file's line order. Each named measurement
 * set lives in its own RMS record store of twelve records: ten input strings and two result
 * strings. Both commandAction handlers move the user between the six forms and share CurrentSet to
 * remember the set last loaded or saved.
 */
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Listens both to screen commands on every form and to item commands from the calc button and the
 * stored-sets list.
 */
public class SpokeCalc extends MIDlet implements CommandListener, ItemCommandListener
{
  private Display display;
  /**
   * Read strictly in sequence; each NextLine call in initApp takes the following line of the
   * locale file.
   */
  private TextFile locale_ = new TextFile();
  /**
   * Shared by the storage methods, each of which opens a store into it and closes it before
   * returning on success.
   */
  private RecordStore RecStore;

  /**
   * Working inputs for SpLength; DoCalc overwrites X_, Rh_ and Lf_ between the left and right
   * calls, while N_, R_, Lm_ and Lh_ serve both sides.
   */
  private double N_, X_, R_, Lm_, Rh_, Lf_, Lh_, ResL, ResR;

  private Form InputForm;
  private StringItem txtIHeader1, txtIHeader2, btCalc;
  private TextField edSpokesNum, edRimDiameter, edRimHoleShift, edCrossesL, edCrossesR, edHubLength,
                    edFlangeDiamL, edFlangeDiamR, edFlangeDistL, edFlangeDistR;

  private Form ResultsForm;
  private StringItem txtRHeader1, txtResLeft, txtResRight;

  private Form StorageForm;
  /**
   * Name of the set last loaded, saved or named, or "" when none; the store command uses it to
   * preselect the list entry.
   */
  private String CurrentSet = "";
  /**
   * Both prefixes are replaced by locale lines in initApp and label the result lines inside each
   * list entry.
   */
  private String listPrefL = "L:";
  private String listPrefR = "R:";
  private ChoiceGroup SetsList;

  private Form NameDialog;
  private TextField edRecName;

  private Form DeleteDialog;
  private StringItem txtDeleteName;

  private Form HelpForm;
  private StringItem txtHHeader1, helptext1, helptext2, helptext3;
  private ImageItem ImgRim, ImgHub;

  private Command CMD_CALC, CMD_btCALC, CMD_STORE, CMD_SAVE, CMD_DELETE, CMD_USE,
                  CMD_OK, CMD_DELOK,CMD_CANCEL, CMD_BACK, CMD_HELP, CMD_EXIT;


  /**
   * startApp runs again after a pause, so the null check keeps the UI from being built twice.
   */
  protected void startApp() throws MIDletStateChangeException
  {
    if (display == null)
    {
      initApp();
    }
  }
  //
  //Initialize application
  //
  private void initApp()
  {
    display = Display.getDisplay(this);
    
    //Load UI strings
    locale_.LoadFile("/locale.txt");
    
    // Commands are created first, so they take the first twelve locale lines; ITEM commands are
    // bound to the button and the list entries, and the rest go on the forms.
    CMD_CALC = new Command(locale_.NextLine(),Command.SCREEN, 2);
    CMD_btCALC = new Command(locale_.NextLine(),Command.ITEM, 1);
    CMD_STORE = new Command(locale_.NextLine(),Command.SCREEN, 2);
    CMD_SAVE = new Command(locale_.NextLine(),Command.SCREEN, 2);
    CMD_DELETE = new Command(locale_.NextLine(),Command.SCREEN, 2);
    CMD_USE = new Command(locale_.NextLine(),Command.ITEM, 1);
    CMD_OK = new Command(locale_.NextLine(),Command.SCREEN, 1);
    CMD_DELOK = new Command(locale_.NextLine(),Command.SCREEN, 1);
    CMD_CANCEL = new Command(locale_.NextLine(),Command.SCREEN, 2);
    CMD_BACK = new Command(locale_.NextLine(),Command.SCREEN, 2);
    CMD_HELP = new Command(locale_.NextLine(),Command.SCREEN, 3);
    CMD_EXIT = new Command(locale_.NextLine(),Command.EXIT, 1);
    // Main Input Form
    InputForm = new Form(locale_.NextLine());
    txtIHeader1 = new StringItem(locale_.NextLine(), "", Item.PLAIN);
    txtIHeader1.setLayout(Item.LAYOUT_EXPAND);
    InputForm.append(txtIHeader1);
    // Field size limits input length, here two digits of spoke count; NUMERIC fields accept
    // integers only and DECIMAL fields allow a fraction.
    edSpokesNum = new TextField(locale_.NextLine(),"", 2, TextField.NUMERIC);
    edSpokesNum.setLayout(Item.LAYOUT_CENTER);
    InputForm.append(edSpokesNum);
    edRimDiameter = new TextField(locale_.NextLine(),"", 5, TextField.DECIMAL);
    edRimDiameter.setLayout(Item.LAYOUT_CENTER);
    InputForm.append(edRimDiameter);
    edRimHoleShift = new TextField(locale_.NextLine(),"", 4, TextField.DECIMAL);
    edRimHoleShift.setLayout(Item.LAYOUT_CENTER);
    InputForm.append(edRimHoleShift);
    edCrossesL = new TextField(locale_.NextLine(),"", 1, TextField.NUMERIC);
    edCrossesL.setLayout(Item.LAYOUT_DEFAULT);
    InputForm.append(edCrossesL);
    edCrossesR = new TextField(locale_.NextLine(),"", 1, TextField.NUMERIC);
    edCrossesR.setLayout(Item.LAYOUT_DEFAULT);
    InputForm.append(edCrossesR);

    txtIHeader2 = new StringItem(locale_.NextLine(), "", Item.PLAIN);
    txtIHeader2.setLayout(Item.LAYOUT_EXPAND);
    InputForm.append(txtIHeader2);

    edHubLength = new TextField(locale_.NextLine(),"", 5, TextField.DECIMAL);
    edHubLength.setLayout(Item.LAYOUT_CENTER);
    InputForm.append(edHubLength);
    edFlangeDiamL = new TextField(locale_.NextLine(),"", 5, TextField.DECIMAL);
    edFlangeDiamL.setLayout(Item.LAYOUT_LEFT);
    InputForm.append(edFlangeDiamL);
    edFlangeDistL = new TextField(locale_.NextLine(),"", 4, TextField.DECIMAL);
    edFlangeDistL.setLayout(Item.LAYOUT_LEFT);
    InputForm.append(edFlangeDistL);
    edFlangeDiamR = new TextField(locale_.NextLine(),"", 4, TextField.DECIMAL);
    edFlangeDiamR.setLayout(Item.LAYOUT_RIGHT);
    InputForm.append(edFlangeDiamR);
    edFlangeDistR = new TextField(locale_.NextLine(),"", 4, TextField.DECIMAL);
    edFlangeDistR.setLayout(Item.LAYOUT_RIGHT);
    InputForm.append(edFlangeDistR);

    // A StringItem with BUTTON appearance whose default command sends CMD_btCALC to the item
    // commandAction handler.
    btCalc = new StringItem("",locale_.NextLine(), Item.BUTTON);
    btCalc.setLayout(Item.LAYOUT_CENTER);
    btCalc.setDefaultCommand(CMD_btCALC);
    btCalc.setItemCommandListener(this);
    InputForm.append(btCalc);

    InputForm.addCommand(CMD_CALC);
    InputForm.addCommand(CMD_STORE);
    InputForm.addCommand(CMD_HELP);
    InputForm.addCommand(CMD_EXIT);
    InputForm.setCommandListener(this);
    // Results Form
    ResultsForm = new Form(locale_.NextLine());
    txtRHeader1 = new StringItem(locale_.NextLine(), "", Item.PLAIN);
    txtRHeader1.setLayout(Item.LAYOUT_EXPAND);
    ResultsForm.append(txtRHeader1);
    txtResLeft = new StringItem(locale_.NextLine(), "", Item.PLAIN);
    txtResLeft.setLayout(Item.LAYOUT_EXPAND);
    ResultsForm.append(txtResLeft);
    txtResRight = new StringItem(locale_.NextLine(), "", Item.PLAIN);
    txtResRight.setLayout(Item.LAYOUT_EXPAND);
    ResultsForm.append(txtResRight);

    ResultsForm.addCommand(CMD_BACK);
    ResultsForm.addCommand(CMD_STORE);
    ResultsForm.addCommand(CMD_HELP);
    ResultsForm.addCommand(CMD_EXIT);
    ResultsForm.setCommandListener(this);
    // Storage Form
    StorageForm = new Form(locale_.NextLine());
    // EXCLUSIVE keeps exactly one entry selected; CMD_USE, set below as default command, fires
    // when an entry is activated.
    SetsList = new ChoiceGroup(locale_.NextLine(), ChoiceGroup.EXCLUSIVE);
    SetsList.setLayout(Item.LAYOUT_EXPAND);
    SetsList.setFitPolicy(ChoiceGroup.TEXT_WRAP_ON);
    SetsList.setItemCommandListener(this);
    StorageForm.append(SetsList);
    listPrefL = locale_.NextLine();
    listPrefR = locale_.NextLine();
    StorageForm.addCommand(CMD_SAVE);
    StorageForm.addCommand(CMD_DELETE);
    StorageForm.addCommand(CMD_BACK);
    SetsList.setDefaultCommand(CMD_USE);
    // The list is filled right after this, once listPrefL and listPrefR hold their locale values,
    // because each entry text embeds them.
    StorageForm.setCommandListener(this);
    // Load list of stored sets
    LoadList();
    // Name input dialog
    NameDialog = new Form(locale_.NextLine());
    // Constraint 0 is TextField.ANY, so any text up to 24 characters; the "\n" pushes the field
    // below its label.
    edRecName = new TextField(locale_.NextLine()+"\n", "", 24, 0);
    edRecName.setLayout(Item.LAYOUT_LEFT);
    NameDialog.append(edRecName);
    NameDialog.addCommand(CMD_OK);
    NameDialog.addCommand(CMD_CANCEL);
    NameDialog.setCommandListener(this);
    // Delete dialog
    DeleteDialog = new Form(locale_.NextLine());
    txtDeleteName = new StringItem(locale_.NextLine()+"\n", "", Item.PLAIN);
    edRecName.setLayout(Item.LAYOUT_LEFT);
    DeleteDialog.append(txtDeleteName);
    DeleteDialog.addCommand(CMD_DELOK);
    DeleteDialog.addCommand(CMD_CANCEL);
    DeleteDialog.setCommandListener(this);
    // Help form
    HelpForm = new Form(locale_.NextLine());
    // Arguments are evaluated left to right, so the label takes one locale line and the text the
    // next.
    txtHHeader1 = new StringItem(locale_.NextLine(), locale_.NextLine(), Item.PLAIN);
    txtHHeader1.setLayout(Item.LAYOUT_CENTER);
    HelpForm.append(txtHHeader1);
    try
    {
      // If an image resource cannot be read, the help form is built without it and the text items
      // still follow.
      Image img = Image.createImage("/Rim.png");
      ImgRim = new ImageItem("", img, ImageItem.LAYOUT_CENTER, "");
      HelpForm.append(ImgRim);
    } catch (IOException e)
    {
    }
    helptext1 = new StringItem(locale_.NextLine(), locale_.NextLine(), Item.PLAIN);
    helptext1.setLayout(Item.LAYOUT_EXPAND);
    HelpForm.append(helptext1);
    try
    {
      Image img = Image.createImage("/Hub.png");
      ImgHub = new ImageItem("", img, ImageItem.LAYOUT_CENTER, "");
      HelpForm.append(ImgHub);
    } catch (IOException e)
    {
    }
    helptext2 = new StringItem(locale_.NextLine(), locale_.NextLine(), Item.PLAIN);
    helptext2.setLayout(Item.LAYOUT_EXPAND);
    HelpForm.append(helptext2);
    helptext3 = new StringItem(locale_.NextLine(), locale_.NextLine(), Item.PLAIN);
    helptext3.setLayout(Item.LAYOUT_EXPAND);
    HelpForm.append(helptext3);

    HelpForm.addCommand(CMD_EXIT);
    HelpForm.addCommand(CMD_BACK);
    HelpForm.addCommand(CMD_HELP);
    HelpForm.setCommandListener(this);

    display.setCurrent(InputForm);
  }

  //
  //Calculates spoke's length.
  //
  private double SpLength(double N, double X, double R, double Lm, double Rh, double Lf, double Lh)
  {
    // For N spokes each flange holds N/2, so holes are 4π/N radians apart, and X crosses turn the
    // spoke by X such steps. AC and BC give the in-plane distance from hub hole to rim hole, CD
    // the sideways offset. Example: N=36, X=3 gives B=π/3; Rh=20, R=300 give AC=17.32, OC=10,
    // BC=290; Lh=100, Lf=20, Lm=0 give CD=30; length=sqrt(300+84100+900)≈292.06.
    double B, AC, OC, BC, CD;
    
    B = (4.0 * Math.PI / N) * X;
    AC = Math.abs(Rh * Math.sin(B));
    OC = Rh * Math.cos(B);
    BC = R - OC;
    CD = Lh/2.0 - Lf - Lm;
    
    return Math.sqrt(AC*AC + BC*BC + CD*CD);
  }
  
  //
  //  Do calculation
  //
  private void DoCalc()
  {
    // Double.parseDouble throws on an empty or malformed field; both callers catch it, so the
    // results form is simply not shown. Diameters are halved to radii.
    R_ = Double.parseDouble(edRimDiameter.getString()) / 2.0;
    Lh_ = Double.parseDouble(edHubLength.getString());
    N_ = Double.parseDouble(edSpokesNum.getString());
    Lm_ = Double.parseDouble(edRimHoleShift.getString());

    X_ = Double.parseDouble(edCrossesL.getString());
    Rh_ = Double.parseDouble(edFlangeDiamL.getString()) / 2.0;
    Lf_ = Double.parseDouble(edFlangeDistL.getString());
    ResL = SpLength(N_, X_, R_, Lm_, Rh_, Lf_, Lh_);

    // Only the side-specific inputs are re-read for the right side.
    X_ = Double.parseDouble(edCrossesR.getString());
    Rh_ = Double.parseDouble(edFlangeDiamR.getString()) / 2.0;
    Lf_ = Double.parseDouble(edFlangeDistR.getString());
    ResR = SpLength(N_, X_, R_, Lm_, Rh_, Lf_, Lh_);

    // Truncates to two decimals rather than rounding: 292.0617 becomes 29206.17, floors to 29206,
    // giving 292.06.
    ResL = Math.floor(ResL * 100.0) / 100.0;
    ResR = Math.floor(ResR * 100.0) / 100.0;
  }
  
  //
  //  Convert array of bytes 2 string
  //
  private String BytesToStr(byte[] bytes)
  {
    // Each byte becomes one char through a sign-extending cast, so bytes 0..127 map to the same
    // ASCII character; a null array gives "".
    int len=0, i=0;
    String result="";
    if (bytes!=null)
    {
      len = bytes.length;
      for (i=0; i<len; i++)
      {
        result = result+(char)bytes[i];
      }
      return result;
    }
    return result;
  }
  
  //
  //  Load set names from storage
  //
  private void LoadList()
  {
    int i=0;
    String recTitle = "", recValue = "";

    // The list is rebuilt from scratch on every call, so entries never duplicate.
    if (SetsList.size()>0) SetsList.deleteAll();

    // Returns null when this MIDlet suite has no stores yet.
    String[] RecList = RecordStore.listRecordStores();
    if ((RecList != null) && (RecList.length > 0))
    {
      for (i=0; i<RecList.length;i++)
      {
        // Record entry
        try
        {
          // Opened without creating; a store that cannot be opened or lacks record 11 or 12 throws
          // and is skipped, so it gets no entry.
          RecStore = RecordStore.openRecordStore(RecList[i], false);
          recTitle = RecStore.getName()+"\n";
          recValue = BytesToStr(RecStore.getRecord(11));
          // Entry text is "name\nL:left\nR:right\n"; handlers recover the store name as the text
          // before the first "\n".
          recTitle = recTitle + listPrefL + recValue + "\n";
          recValue = BytesToStr(RecStore.getRecord(12));
          recTitle = recTitle + listPrefR + recValue + "\n";

          RecStore.closeRecordStore();
          SetsList.append(recTitle, null);
        } catch (Exception ex)
        {
        }
      }
    }
    // The "..." entry always comes last and stands for saving under a new name.
    SetsList.append("...", null);
  }
  //
  //  Save data to records
  //
  private void SaveToList(String name_)
  {
    // Record IDs 1..12 are assigned in addRecord order in a new store, so an existing store is
    // overwritten in place by the same IDs. Mapping: 1 spokes, 2 rim diameter, 3 hole shift, 4 and
    // 5 crosses L and R, 6 hub length, 7 and 8 flange diameters L and R, 9 and 10 flange distances
    // L and R, 11 and 12 results.
    try
    {
      RecStore = RecordStore.openRecordStore(name_, true);
      if (RecStore.getNumRecords()>0)
      {
        RecStore.setRecord(1, edSpokesNum.getString().getBytes(), 0, edSpokesNum.getString().length());
        RecStore.setRecord(2, edRimDiameter.getString().getBytes(), 0, edRimDiameter.getString().length());
        RecStore.setRecord(3, edRimHoleShift.getString().getBytes(), 0, edRimHoleShift.getString().length());
        RecStore.setRecord(4, edCrossesL.getString().getBytes(), 0, edCrossesL.getString().length());
        RecStore.setRecord(5, edCrossesR.getString().getBytes(), 0, edCrossesR.getString().length());
        RecStore.setRecord(6, edHubLength.getString().getBytes(), 0, edHubLength.getString().length());
        RecStore.setRecord(7, edFlangeDiamL.getString().getBytes(), 0, edFlangeDiamL.getString().length());
        RecStore.setRecord(8, edFlangeDiamR.getString().getBytes(), 0, edFlangeDiamR.getString().length());
        RecStore.setRecord(9, edFlangeDistL.getString().getBytes(), 0, edFlangeDistL.getString().length());
        RecStore.setRecord(10, edFlangeDistR.getString().getBytes(), 0, edFlangeDistR.getString().length());
        RecStore.setRecord(11, txtResLeft.getText().getBytes(), 0, txtResLeft.getText().length());
        RecStore.setRecord(12, txtResRight.getText().getBytes(), 0, txtResRight.getText().length());
      }
      else
      {
        RecStore.addRecord(edSpokesNum.getString().getBytes(), 0, edSpokesNum.getString().length());
        RecStore.addRecord(edRimDiameter.getString().getBytes(), 0, edRimDiameter.getString().length());
        RecStore.addRecord(edRimHoleShift.getString().getBytes(), 0, edRimHoleShift.getString().length());
        RecStore.addRecord(edCrossesL.getString().getBytes(), 0, edCrossesL.getString().length());
        RecStore.addRecord(edCrossesR.getString().getBytes(), 0, edCrossesR.getString().length());
        RecStore.addRecord(edHubLength.getString().getBytes(), 0, edHubLength.getString().length());
        RecStore.addRecord(edFlangeDiamL.getString().getBytes(), 0, edFlangeDiamL.getString().length());
        RecStore.addRecord(edFlangeDiamR.getString().getBytes(), 0, edFlangeDiamR.getString().length());
        RecStore.addRecord(edFlangeDistL.getString().getBytes(), 0, edFlangeDistL.getString().length());
        RecStore.addRecord(edFlangeDistR.getString().getBytes(), 0, edFlangeDistR.getString().length());
        RecStore.addRecord(txtResLeft.getText().getBytes(), 0, txtResLeft.getText().length());
        RecStore.addRecord(txtResRight.getText().getBytes(), 0, txtResRight.getText().length());
      }
      // Any exception is swallowed; the caller gets no sign of failure.
      RecStore.closeRecordStore();
    } catch (Exception ex)
    {
    }
  }
  //
  //  Retrieve data from storage record
  //
  private void GetFromList(String name_)
  {
    try
    {
      // Fields are filled in record order; if a read fails midway, fields already set keep their
      // new values.
      RecStore = RecordStore.openRecordStore(name_, false);

      edSpokesNum.setString(BytesToStr(RecStore.getRecord(1)));
      edRimDiameter.setString(BytesToStr(RecStore.getRecord(2)));
      edRimHoleShift.setString(BytesToStr(RecStore.getRecord(3)));
      edCrossesL.setString(BytesToStr(RecStore.getRecord(4)));
      edCrossesR.setString(BytesToStr(RecStore.getRecord(5)));
      edHubLength.setString(BytesToStr(RecStore.getRecord(6)));
      edFlangeDiamL.setString(BytesToStr(RecStore.getRecord(7)));
      edFlangeDiamR.setString(BytesToStr(RecStore.getRecord(8)));
      edFlangeDistL.setString(BytesToStr(RecStore.getRecord(9)));
      edFlangeDistR.setString(BytesToStr(RecStore.getRecord(10)));
      txtResLeft.setText(BytesToStr(RecStore.getRecord(11)));
      txtResRight.setText(BytesToStr(RecStore.getRecord(12)));
      RecStore.closeRecordStore();
    } catch (Exception ex)
    {
    }
  }
  //
  //  Delete record
  //
  private void DeleteFromList(String name_)
  {
    try
    {
      // Removes the whole store, so all twelve records go at once; errors, such as a missing
      // store, are ignored.
      RecordStore.deleteRecordStore(name_);
    } catch (Exception ex)
    {
    }
  }
  //
  //  Select item in ChoiceGroup
  //
  private void SelectChoiceItem(ChoiceGroup CGroup, String IName)
  {
    // Matches by prefix and selects the first hit; callers pass name+"\n" so that "Road" does not
    // match an entry for "Road2". With no match the selection stays as it was.
    int i=0;
    for (i=0;i<CGroup.size();i++)
      if (CGroup.getString(i).startsWith(IName))
      {
        CGroup.setSelectedIndex(i, true);
        break;
      }
  }
  //
  //  Process item commands
  //
  public void commandAction(Command cmd, Item item)
  {
    // The button path does the same as CMD_CALC on the form.
    if (cmd == CMD_btCALC)
    {
      try
      {
        DoCalc();

        // String.valueOf renders the truncated double, for example "292.06".
        txtResLeft.setText(String.valueOf(ResL));
        txtResRight.setText(String.valueOf(ResR));
        display.setCurrent(ResultsForm);
      } catch (Exception ex)
      {
      }
    }
    if (cmd == CMD_USE)
    {
      String entry = "";
      int sel = SetsList.getSelectedIndex();
      if (sel > -1)
      {
        entry = SetsList.getString(sel);
        // The "..." entry has no "\n", so it must be filtered out before the substring below.
        if ((entry.compareTo("...")!=0)&(entry!=""))
        {
          entry = entry.substring(0, entry.indexOf("\n"));
          GetFromList(entry);
          CurrentSet = entry;
          display.setCurrent(InputForm);
        }
      }
    }
  }
  //
  //  Process Form Commands
  //
  public void commandAction(Command cmd, Displayable d)
  {
    String entry = "";
    int sel;
    // On bad input DoCalc throws before any result field changes, and the input form stays
    // current.
    if (cmd == CMD_CALC)
    {
      try
      {
        DoCalc();

        txtResLeft.setText(String.valueOf(ResL));
        txtResRight.setText(String.valueOf(ResR));
        display.setCurrent(ResultsForm);
      } catch (Exception ex)
      {
      }
    }
    // Shared by the results, storage and help forms; each returns to the input form.
    if (cmd == CMD_BACK) display.setCurrent(InputForm);
    if (cmd == CMD_STORE)
    {
      // With no current set, the "..." entry, always last, is preselected; otherwise the entry
      // whose text starts with the set name and a line break.
      if ((CurrentSet == "")|(CurrentSet.compareTo("...") == 0))
        SetsList.setSelectedIndex(SetsList.size()-1, true);
      else
        SelectChoiceItem(SetsList, CurrentSet+"\n");

      display.setCurrent(StorageForm);
    }
    // Choosing "..." asks for a new name; any other entry is overwritten with the current fields
    // and results, and the list is rebuilt to show the new results.
    if (cmd == CMD_SAVE)
    {
      entry = "";
      sel = SetsList.getSelectedIndex();
      if (sel > -1)
      {
        entry = SetsList.getString(sel);
        if ((entry.compareTo("...")==0)|(entry==""))
        {
          edRecName.setString("");
          display.setCurrent(NameDialog);
        }
        else
        {
          entry = entry.substring(0, entry.indexOf("\n"));
          SaveToList(entry);
          LoadList();
          CurrentSet = entry;
        }
      }
    }
    if (cmd == CMD_OK)
    {
      if ((edRecName.getString()!="")|(edRecName.getString().compareTo("...")!=0))
      {
        // Line breaks and backslashes are not allowed in set names
        if ((edRecName.getString().indexOf("\n")==-1) & 
            (edRecName.getString().indexOf("\r")==-1) & 
            (edRecName.getString().indexOf("\\")==-1) )
        {
          SaveToList(edRecName.getString());
          LoadList();
          CurrentSet = edRecName.getString();
          // LoadList cleared the selection, so the saved set is selected again by name.
          SelectChoiceItem(SetsList, CurrentSet+"\n");

          display.setCurrent(StorageForm);
        }
        else edRecName.setString("");
      }
    }
    // Only a real set goes to confirmation; the name shown in the dialog is what CMD_DELOK will
    // delete.
    if (cmd == CMD_DELETE)
    {
      entry = "";
      sel = SetsList.getSelectedIndex();
      if (sel > -1)
      {
        entry = SetsList.getString(sel);
        if ((entry.compareTo("...")!=0)&(entry != ""))
        {
          entry = entry.substring(0, entry.indexOf("\n"));
          txtDeleteName.setText(entry);
          display.setCurrent(DeleteDialog);
        }
      }
    }
    if (cmd == CMD_DELOK)
    {
      DeleteFromList(txtDeleteName.getText());
      LoadList();
      // Forgetting the deleted set makes the next store command fall back to the "..." entry.
      if (CurrentSet.compareTo(txtDeleteName.getText()) == 0) CurrentSet = "";
      display.setCurrent(StorageForm);
    }
    // Shared by the name and delete dialogs; both return to the storage form without changes.
    if (cmd == CMD_CANCEL) display.setCurrent(StorageForm);
    if (cmd == CMD_HELP)
    {
      display.setCurrent(HelpForm);
    }
    if (cmd == CMD_EXIT)
    {
      // Ends the MIDlet directly; data already saved in record stores stays on the device.
      notifyDestroyed();
    }
  }

  /**
   * No resources are held between screens, and startApp's guard keeps the built UI on resume.
   */
  protected void pauseApp()
  {
  }

  public void exitApp()
  {
    notifyDestroyed();
  }

  /**
   * Called by the platform on shutdown; it only signals destruction through exitApp.
   */
  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
  {
    exitApp();
  }
}
