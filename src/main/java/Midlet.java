/*
 * A MIDlet that leads the user through a chain of implicit lists to build a short text command and
 * send it by SMS to a number taken from NumberArray. The first list offers mobile, DTH or account.
 * That choice is kept in shared boolean flags, which later decide which company list is shown and
 * which message is built. The chosen company and number indexes are stored in fields and read back
 * when the recharge form is submitted or a balance or statement request goes out. Sending runs on
 * a background thread and reports its outcome with a timed alert.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * One object is the command listener for every list and form and the item command listener for
 * both recharge text fields, so all navigation and sending is driven from its two commandAction
 * methods.
 */
public class Midlet extends MIDlet implements CommandListener,ItemCommandListener ,ItemStateListener{

    /**
     * Handlers compare commands by reference with ==, so commands with the same label and type
     * stay distinct objects. Which instance arrives tells the handler which screen or item sent
     * it.
     */
    private static final Command CMD_EXIT = new Command("Exit", Command.EXIT, 1);
    private static final Command CMD_BACK = new Command("Back", Command.BACK, 1);
    private static final Command CMD_BACK1 = new Command("Back", Command.BACK, 1);
    private static final Command CMD_BACK2 = new Command("Back", Command.BACK, 1);
    private static final Command CMD_SHOW = new Command("Select", Command.SCREEN, 1);
    private static final Command CMD_PRESS = new Command("Go", Command.ITEM, 1);
    private static final Command CMD_RECHARGE = new Command("Recharge", Command.OK, 3);
    private static final Command CMD_OK1 = new Command("Select", Command.OK, 1);
    private static final Command CMD_OK2 = new Command("Select", Command.OK, 1);
    private static final Command CMD_OK = new Command("Select", Command.OK, 1);
    private static final Command CMD_ACC = new Command("Select", Command.OK, 1);
    private static final Command CMD_FndTranf = new Command("Transfer", Command.OK, 1);
    private static final Command CMD_TO_RECHARGE = new Command("Select", Command.OK, 1);
    private boolean midletPaused = false;
    private boolean firsttime = true;
    private Display display;
    /**
     * Index-aligned with company, 19 entries each, and read with the same SelectedCompany index.
     * For example, index 1 gives the code at position 1 here and the name at position 1 in
     * company.
     */
    String companyCode[] = {"AT","VF","ID","BS","BR","UN","UR","DC","DR","RR","RR","AR","DS","RL","DC","MT","DC","VC","VV"};
    /**
     * Index-aligned with dthCompany, six entries each, and used in place of companyCode when
     * DTH_Flag is set.
     */
    String dthcompanycode[]={"DS","TS","BT","VD","SD","AD"};
    StringItem hyperlink;
    private Form mainform;
    private Form RechargeForm;
    private TextField Amount1;
    private TextField Number1;
    private TextField Amount;
    private TextField Number;
    private Alert alert;
    private List implicitList;
    private List RecTypeList;
    private List AccountLIst;
    private List LongcodeNumber;
    MessageConnection clientConn;
    /**
     * The mode flags are set by the list handlers and read later, when the company list is built
     * and when the recharge message is composed. Mobile and DTH mode are chosen on the first list;
     * balance and statement are chosen on the account list.
     */
    boolean MOB_Flag = false;
    boolean DTH_Flag = false;
    boolean ACC_Flag = false;
    boolean BALANCE_FLAG = false;
    boolean LST_FLAG = false;
    StringItem lblCompany;
    /**
     * SelectedCompany is stored on the company list and used after the number list, as an index
     * into either the mobile or the DTH arrays. Which array applies depends on MOB_Flag.
     */
    int SelectedCompany = 0;
    int SelectedNumber = 0;
    String[] arraystring = {"Mobile", "DTH"};
    String[] MobDthArray = {"Mobile", "DTH", "Account"};
    String[] AccountArray = {"Balance", "Statement"};
    /**
     * Destination numbers for every SMS; SelectedNumber indexes this array inside sendMessage.
     */
    String[] NumberArray = {"5550100123"};
    String[] crcle = {"Select Circle", "Andhra Pradesh", "Assam", "Bihar", "Chhattisgarh", "Chennai", "Delhi", "Gujarat", "Jharkhand", "Haryana", "Himachal Pradesh", "Jammu and Kashmir", "Karnataka", "Kerala", "Kolkata", "Madhya Pradesh", "Maharashtra and Goa (except Mumbai)", "Mumbai", "North East", "Orissa", "Punjab", "Rajasthan", "Tamil Nadu", "Uttar Pradesh - East", "Uttar Pradesh - West", "West Bengal"};
    String[] circleCode = {"0", "AP", "AS", "BR", "CT", "CH", "DL", "GJ", "JH", "HR", "HP", "JK", "KA", "KL", "KK", "MP", "MH", "MB", "NE", "OR", "PB", "RJ", "TN", "UP", "UPW", "WB"};
    String[] company = {"Airtel", "Vodafone", "Idea", "BSNL - TOPUP", "BSNL - RECHARGE", "Uninor", "Uninor Special", "Docomo", "Docomo Special", "Reliance GSM", "Reliance CDMA", "Aircel", "Tata Indicom", "Loop Mobile", "Virgin CDMA", "MTS", "Virgin GSM", "Videocon Topup","Videocon Special"};
    String[] dthCompany = {"Dish TV DTH", "Tata Sky DTH", "Big TV DTH", "Videocon DTH", "Sun DTH","Airtel DTH"};
    private Form StatusForm;
    public void startApp() {
        display = Display.getDisplay(this);
        // Each call to a get…Form method builds a new screen and rebinds its field, so handlers
        // always read the selection from the screen shown last.
        display.setCurrent(getRecTypeForm());
    }

    public void commandAction(Command command, Displayable displayable) {

        if (command == CMD_EXIT) {
            this.destroyApp(true);
        } else if (command == CMD_BACK1) {
            display.setCurrent(this.getRecTypeForm());
        } else if (command == CMD_BACK2) {
            display.setCurrent(this.getMobileCompanyForm());
        } else if (command == CMD_OK1) {
            // Indexes follow MobDthArray: 0 mobile, 1 DTH, 2 account.
            if (RecTypeList.getSelectedIndex() == 0) {
                System.out.println("Mobile");
                MOB_Flag = true;
                DTH_Flag = false;
                ACC_Flag = false;
                BALANCE_FLAG = false;
                LST_FLAG = false;
                // The flags have to be set before getMobileCompanyForm runs, because it chooses
                // between the mobile and DTH name arrays by reading MOB_Flag.
                display.setCurrent(this.getMobileCompanyForm());
            } else if (RecTypeList.getSelectedIndex() == 1) {
                System.out.println("DTH");
                MOB_Flag = false;
                DTH_Flag = true;
                ACC_Flag = false;
                BALANCE_FLAG = false;
                LST_FLAG = false;
                display.setCurrent(this.getMobileCompanyForm());
            } else if (RecTypeList.getSelectedIndex() == 2) {
                // BALANCE_FLAG and LST_FLAG keep their old values here; the account list handler
                // sets them next.
                MOB_Flag = false;
                DTH_Flag = false;
                ACC_Flag = true;
                display.setCurrent(this.getAccountForm());
            }
        } else if (command == CMD_TO_RECHARGE) {
            // The number is stored before branching, because sendMessage reads it on every path,
            // including the immediate balance and statement sends.
            SelectedNumber = LongcodeNumber.getSelectedIndex();
            // The balance and statement flags are checked first. In these modes a fixed message is
            // sent and the recharge form is skipped.
            if (BALANCE_FLAG) {
                display.setCurrent(this.getRecTypeForm());
                this.sendMessageLater("RU BAL");
            } else if (LST_FLAG) {
                display.setCurrent(this.getRecTypeForm());
                this.sendMessageLater("RU LST");
            } else {
                // getRechargeForm must run before setText, because it creates a new lblCompany;
                // setting the text first would change the label of the form that was discarded.
                display.setCurrent(this.getRechargeForm());
                if (MOB_Flag) {
                    lblCompany.setText(company[SelectedCompany]);
                } else {
                    lblCompany.setText(dthCompany[SelectedCompany]);
                }
            }
        } else if (command == CMD_OK2) {
            // The index into the list just shown. The same number is later used against the mobile
            // or DTH arrays, matching the list that MOB_Flag selected.
            SelectedCompany = implicitList.getSelectedIndex();
            display.setCurrent(this.getLongcodeNumberForm());
        } else if (command == CMD_ACC) {
            // The account list sets no select command, so this handler is reached when the user
            // picks Select from the command menu.
            if (AccountLIst.getSelectedIndex() == 0) {
                BALANCE_FLAG = true;
                LST_FLAG = false;
                MOB_Flag = false;
                DTH_Flag = false;
                display.setCurrent(this.getLongcodeNumberForm());
            } else if (AccountLIst.getSelectedIndex() == 1) {
                BALANCE_FLAG = false;
                LST_FLAG = true;
                MOB_Flag = false;
                DTH_Flag = false;
                display.setCurrent(this.getLongcodeNumberForm());
            } else if (AccountLIst.getSelectedIndex() == 2) {
                BALANCE_FLAG = false;
                LST_FLAG = false;
                MOB_Flag = false;
                DTH_Flag = false;
                display.setCurrent(this.getLongcodeNumberForm());
            }
        }
        else if(command==CMD_RECHARGE){
            // Both fields are checked for empty text first, because Long.parseLong throws on an
            // empty string.
            if (!Amount1.getString().equals("") && !Number1.getString().equals("")) {
            // The Amount field holds at most 10 characters, so its digits fit in a long. Zero is
            // rejected by this check.
            if(Long.parseLong(Amount1.getString())>0){
                // Mobile needs exactly 10 characters in the number, and DTH accepts any length.
                // For example, a 9-digit number in mobile mode falls through to the length alert.
                if ((MOB_Flag && Number1.getString().length() == 10) || DTH_Flag) {
                     String msg = "";
                     if (MOB_Flag) {
                            // The message reads "RU", the company code, the amount and the number,
                            // separated by spaces. For example, with SelectedCompany 1, amount 50
                            // and number 5550100199, it builds "RU VF 50 5550100199".
                            msg = "RU " + companyCode[SelectedCompany] + " " + Amount1.getString() + " " + Number1.getString();
                        } else if (DTH_Flag) {
                            msg = "RU " + dthcompanycode[SelectedCompany] + " " + Amount1.getString() + " " + Number1.getString();
                     }
                     // The main list becomes current before the send starts, so the timed alert
                     // that sendMessage shows later returns to it.
                     display.setCurrent(this.getRecTypeForm());
                     this.sendMessageLater(msg);
                } else {
                        try {
                            // Image.createImage throws if /error.png cannot be loaded. The catch
                            // below then prints the trace, and no alert is shown.
                            alert = new Alert("Error", "Mobile number must be 10 digits", Image.createImage("/error.png"), AlertType.ERROR);
                            alert.setTimeout(2000);
                            display.setCurrent(alert);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                }
                   }
            }else{
                    try {
                    alert = new Alert("Error", "Amount must be greater than zero. Try again.", Image.createImage("/error.png"), AlertType.ERROR);
                    alert.setTimeout(2000);
                    display.setCurrent(alert);
                } catch (Exception ex) {
                    ex.printStackTrace(); }


            }
        } else
         {
                try {
                    alert = new Alert("Error", "Please fill all the field(s)", Image.createImage("/error.png"), AlertType.ERROR);
                    alert.setTimeout(2000);
                    display.setCurrent(alert);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
           }
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Ends the MIDlet at once, whether called from the Exit command or by the platform.
        notifyDestroyed();
    }

    /**
     * CMD_RECHARGE is attached to the Amount1 and Number1 items, so it arrives here. The checks
     * mirror the CMD_RECHARGE branch of the screen handler, and both copies must change together.
     */
    public void commandAction(Command command, Item item) {
         // Fetches the display again, so this handler does not depend on startApp having stored
         // it.
         display = Display.getDisplay(this);
        if (command == CMD_SHOW) {
        }
         // Items get only CMD_RECHARGE, so this is the only branch here that acts.
         if (command == CMD_RECHARGE) {
             if (!Amount1.getString().equals("") && !Number1.getString().equals("")) {
             if(Long.parseLong(Amount1.getString())>0){
                 if ((MOB_Flag && Number1.getString().length() == 10) || DTH_Flag) {
                     String msg = "";
                        if (MOB_Flag) {
                            msg = "RU " + companyCode[SelectedCompany] + " " + Amount1.getString() + " " + Number1.getString();
                        } else if (DTH_Flag) {
                            msg = "RU " + dthcompanycode[SelectedCompany] + " " + Amount1.getString() + " " + Number1.getString();
                    }
                        display.setCurrent(this.getRecTypeForm());
                        this.sendMessageLater(msg);
                 } else {
                        try {
                            alert = new Alert("Error", "Mobile number must be 10 digits", Image.createImage("/error.png"), AlertType.ERROR);
                            alert.setTimeout(2000);
                            display.setCurrent(alert);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                 }
                    }
                 }else{
                    try {
                        alert = new Alert("Error", "Amount must be greater than zero. Try again.", Image.createImage("/error.png"), AlertType.ERROR);
                        alert.setTimeout(2000);
                        display.setCurrent(alert);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                 }
        } else
         {
                try {
                    alert = new Alert("Error", "Please fill all the field(s)", Image.createImage("/error.png"), AlertType.ERROR);
                    alert.setTimeout(2000);
                    display.setCurrent(alert);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
           }
    }
}

    public void itemStateChanged(Item item) {
        
    }

    /**
     * Builds the company list from the mobile or the DTH names, depending on MOB_Flag when it is
     * called. CMD_BACK1 leads back to a fresh main list.
     */
    public List getMobileCompanyForm() {
        String[] stringArray = null;
        if (MOB_Flag) {
            stringArray = company;
        } else {
            stringArray = dthCompany;
        }
        // Setting CMD_OK2 as the select command means pressing select on an entry fires it
        // directly.
        implicitList = new List("RU SMS  - Main Menu", Choice.IMPLICIT, stringArray, null);
        implicitList.addCommand(CMD_OK2);
        implicitList.setSelectCommand(CMD_OK2);
        implicitList.addCommand(CMD_EXIT);
        implicitList.addCommand(CMD_BACK1);
        implicitList.setCommandListener(this);
        return implicitList;

    }    

    public List getRecTypeForm() {
        // The main menu list; its entries come from MobDthArray and its index mapping is read in
        // the CMD_OK1 branch.
        RecTypeList=new List("RU SMS  - Main Menu",Choice.IMPLICIT,MobDthArray,null);
        RecTypeList.addCommand(CMD_OK1);
        RecTypeList.setSelectCommand(CMD_OK1);
        RecTypeList.addCommand(CMD_EXIT);
        RecTypeList.setCommandListener(this);
        return RecTypeList;

    }



    public Form getRechargeForm() {
        RechargeForm = new Form("Recharge Form");
        lblCompany = new StringItem("", "");
        // NUMERIC fields accept only digits. Amount allows at most 10 characters and Number at
        // most 15.
        Amount1 = new TextField("Amount", "", 10, TextField.NUMERIC);
        Number1 = new TextField("Number", "", 15, TextField.NUMERIC);
        RechargeForm.append(lblCompany);
        RechargeForm.append(Amount1);
        RechargeForm.append(Number1);
        Amount1.addCommand(CMD_RECHARGE);
        Number1.addCommand(CMD_RECHARGE);
        // Only Amount1 gets a default command; on Number1 the user picks CMD_RECHARGE from the
        // item's menu.
        Amount1.setDefaultCommand(CMD_RECHARGE);
        Amount1.setItemCommandListener(this);
        Number1.setItemCommandListener(this);
        // The same command sits on the form as well, so it can arrive through either commandAction
        // method. Both methods apply the same checks.
        RechargeForm.addCommand(CMD_RECHARGE);
        RechargeForm.addCommand(CMD_BACK1);
        RechargeForm.addCommand(CMD_EXIT);
        RechargeForm.setCommandListener(this);
        RechargeForm.setItemStateListener(this);
        return RechargeForm;
    }

    public List getAccountForm() {
        // An implicit list with no select command set. Selection goes through CMD_ACC in the
        // command menu.
        AccountLIst = new List("RU SMS - Account Menu", Choice.IMPLICIT, AccountArray, null);
        AccountLIst.addCommand(CMD_ACC);
        AccountLIst.addCommand(CMD_EXIT);
        AccountLIst.setCommandListener(this);
        return AccountLIst;

    }

    public List getLongcodeNumberForm() {
        // Lists the destination numbers; the index chosen here is kept in SelectedNumber for
        // sendMessage.
        LongcodeNumber = new List("RU SMS - Number Menu", Choice.IMPLICIT, NumberArray, null);
        LongcodeNumber.addCommand(CMD_TO_RECHARGE);
        LongcodeNumber.addCommand(CMD_EXIT);
        LongcodeNumber.setCommandListener(this);
        return LongcodeNumber;

    }

    /**
     * Runs sendMessage on its own thread, so that the command handler returns at once while the
     * connection is opened (which may wait on a permission prompt) and the SMS is sent.
     */
    public void sendMessageLater(final String msg) {
        new Thread() {
            public void run() {
                sendMessage(msg);
            }
        }.start();
    }

    public void sendMessage(String msg) {

        alert = new Alert("Alert");
        System.out.println(msg);
        // Reads SelectedNumber as set by the last number list, so that list must have been used
        // first.
        String mno = NumberArray[SelectedNumber];
        System.out.println(mno);
        try {
            clientConn = (MessageConnection) Connector.open("sms://" + mno);
        } catch (Exception e) {
            alert.setString("Unable to connect to Station because of network problem");
            alert.setTimeout(2000);
            display.setCurrent(alert);
            return;
        }
        try {
            // The text message gets the same address as the connection and carries msg as its
            // payload.
            TextMessage textmessage = (TextMessage) clientConn.newMessage(MessageConnection.TEXT_MESSAGE);
            textmessage.setAddress("sms://" + mno);
            textmessage.setPayloadText(msg);
            clientConn.send(textmessage);
            System.out.println("succuss");
        } catch (Exception e) {
            e.printStackTrace();
            alert.setString("Unable to send your request");
            alert.setTimeout(2000);
            display.setCurrent(alert);
            return;
        } finally {
            try {
                clientConn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when the send did not throw. The shared alert is reused and switched to an
        // info alert with the success image.
        try {
            alert.setString("Your request sent");
            alert.setImage(Image.createImage("/success.png"));
            alert.setTitle("Success");
            alert.setType(AlertType.INFO);
            alert.setTimeout(2000);
            display.setCurrent(alert);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
