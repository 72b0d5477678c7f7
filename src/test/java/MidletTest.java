/*
 * Runs the Midlet app inside MicroEmulator's headless host and drives its screens through
 * DisplayAccess the way soft keys and list selections would. Each test begins at the main menu
 * that start waits for. Helpers pick list entries, press soft keys by label, and poll until a
 * screen with a given title appears or a given screen goes away. Standard output is copied into a
 * per-test buffer, so sms() can read back the line that org.microemu.cldc.sms.Connection prints on
 * send. One test registers NoSignal as the sms handler so that opening or sending fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Runs the app in MicroEmulator's headless host and drives it as a user's keys do. The SMS sent
 * is read from the line that the SMS stand-in prints.
 */
public class MidletTest {

    /**
     * Operator lists carry this same title, so helpers tell screens apart by waiting for the
     * previous screen object to leave rather than by title alone.
     */
    private static final String MAIN_MENU = "RU SMS  - Main Menu";
    /**
     * JUnit creates a fresh instance for each test, so this buffer only holds output from the
     * current test and sms() never sees an SMS from an earlier test.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void start() {
        System.setProperty("java.awt.headless", "true");
        stdout = System.out;
        // Tees every byte to the buffer and to the real stdout. It is synchronized because the
        // app's threads and the test thread may print at the same time.
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                out.write(b);
                stdout.write(b);
            }
        }, true));
        // Launches the class named Midlet with record stores kept in memory. Launch can return
        // before the first screen is set, hence the await that follows.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
        await(MAIN_MENU);
    }

    @After
    public void restoreOut() {
        // Without restoring, the next test's tee would also write into this test's buffer.
        System.setOut(stdout);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the screen shown has this title, and returns it. */
    private static Displayable await(String title) {
        // Busy-waits with yield against a 5 s deadline. A timeout fails the assertion, and its
        // message names the title actually shown.
        long end = System.currentTimeMillis() + 5000;
        // current() is read again on each check because the app thread can switch screens between
        // calls.
        while (current() == null || !title.equals(current().getTitle())) {
            assertTrue("waited for " + title + ", shown " + (current() == null ? null : current().getTitle()),
                    System.currentTimeMillis() < end);
            Thread.yield();
        }
        return current();
    }

    private static void press(String label) {
        // Scans the soft keys of the current screen and fires the first whose label matches, as if
        // it had been pressed. No match throws an AssertionError.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
                return;
            }
        }
        throw new AssertionError("no soft key " + label + " on " + current().getTitle());
    }

    private static void choose(String title, String entry) {
        List list = (List) await(title);
        int i = 0;
        // The loop has no bound, so an absent entry ends with the exception List.getString throws
        // past the last index.
        while (!list.getString(i).equals(entry)) {
            i++;
        }
        list.setSelectedIndex(i, true);
        press("Select");
        // Waiting for this list to leave keeps the next await(title) from matching the same list,
        // because the next screen may share its title.
        await(list);
    }

    /** Waits until the screen shown is no longer this one. */
    private static void await(Displayable shown) {
        long end = System.currentTimeMillis() + 5000;
        while (current() == shown) {
            assertTrue("still shown: " + shown.getTitle(), System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    /** Goes through the main menu, the operator list and the number list to the Recharge Form. */
    private static Form rechargeForm(String type, String operator) {
        choose(MAIN_MENU, type);
        // The operator list is titled MAIN_MENU too, for example "Airtel" as the first entry under
        // Mobile.
        choose(MAIN_MENU, operator);
        choose("RU SMS - Number Menu", "5550100123");
        return (Form) await("Recharge Form");
    }

    /** Goes through the main menu, the account list and the number list, which sends the request. */
    private static void accountRequest(String entry) {
        choose(MAIN_MENU, "Account");
        choose("RU SMS - Account Menu", entry);
        choose("RU SMS - Number Menu", "5550100123");
    }

    /**
     * Item 1 of the Recharge Form takes the amount and item 2 takes the mobile or DTH number.
     */
    private static void type(Form form, String amount, String number) {
        ((TextField) form.get(1)).setString(amount);
        ((TextField) form.get(2)).setString(number);
    }

    /** The SMS stand-in's last line without its "SMS to " start, or null if nothing was sent. */
    private String sms() {
        String sent = null;
        for (String line : out.toString().split("\\R")) {
            if (line.startsWith("SMS to ")) {
                sent = line.substring(7);
            }
        }
        return sent;
    }

    /** The Success alert is shown until its 2 s timeout, then the main menu, and this SMS was sent. */
    private void assertSent(String sms) throws InterruptedException {
        assertEquals("Your request sent", ((Alert) await("Success")).getString());
        // One second into the 2 s timeout, the alert must still be up. This checks that it is not
        // dismissed early or replaced.
        Thread.sleep(1000);
        assertEquals("Success", current().getTitle());
        await(MAIN_MENU);
        assertEquals(sms, sms());
    }

    private void assertError(String message) {
        Alert alert = (Alert) await("Error");
        assertEquals(message, alert.getString());
        // null means nothing was printed, because validation errors must stop the app before
        // sending.
        assertEquals(null, sms());
        // Once the error alert closes, the app returns to the form, so the next input can be
        // typed.
        await("Recharge Form");
    }

    @Test
    public void startShowsMainMenu() {
        List menu = (List) current();
        assertEquals(3, menu.size());
        assertEquals("Mobile", menu.getString(0));
        assertEquals("DTH", menu.getString(1));
        assertEquals("Account", menu.getString(2));
    }

    @Test
    public void mobileRechargeSendsSmsThroughAmountDefaultCommand() throws InterruptedException {
        type(rechargeForm("Mobile", "Vodafone"), "100", "1234567890");
        display().keyPressed(-5);
        assertSent("sms://5550100123: RU VF 100 1234567890");
    }

    @Test
    public void mobileRechargeSendsSmsThroughFormRechargeCommand() throws InterruptedException {
        Form form = rechargeForm("Mobile", "Airtel");
        press("Recharge");
        assertError("Please fill all the field(s)");
        type(form, "50", "1234567890");
        press("Recharge");
        assertSent("sms://5550100123: RU AT 50 1234567890");
    }

    @Test
    public void dthRechargeTakesNumberOfAnyLength() throws InterruptedException {
        type(rechargeForm("DTH", "Tata Sky DTH"), "250", "12345");
        display().keyPressed(-5);
        assertSent("sms://5550100123: RU TS 250 12345");
    }

    @Test
    public void balanceRequest() throws InterruptedException {
        accountRequest("Balance");
        assertSent("sms://5550100123: RU BAL");
    }

    @Test
    public void rechargeAfterBalanceRequestSendsRecharge() throws InterruptedException {
        // Runs a whole balance request first, so the recharge is checked after a finished account
        // request in the same run.
        balanceRequest();
        type(rechargeForm("Mobile", "Idea"), "20", "1234567890");
        display().keyPressed(-5);
        assertSent("sms://5550100123: RU ID 20 1234567890");
    }

    /**
     * The phone's SMS service as this test sets it: opening waits until the user answers the
     * permission prompt (at most 5 s) and then opens if opens is set; sending fails.
     */
    private static class NoSignal extends ConnectorAdapter implements MessageConnection, TextMessage {
        /**
         * The test counts this latch down to stand for the user answering the permission prompt.
         */
        final CountDownLatch prompt = new CountDownLatch(1);
        boolean opens = true;

        public javax.microedition.io.Connection open(String name, int mode, boolean timeouts) throws IOException {
            try {
                // A timed-out wait returns false. Either that or opens being false falls through
                // to the IOException.
                if (prompt.await(5, TimeUnit.SECONDS) && opens) {
                    return this;
                }
            } catch (InterruptedException e) {
            }
            throw new IOException("no signal");
        }

        public Message newMessage(String type) {
            // Returning itself as the message makes the address and payload setters no-ops.
            return this;
        }

        public void send(Message msg) throws IOException {
            throw new IOException("no signal");
        }

        public void setAddress(String addr) {
        }

        public void setPayloadText(String data) {
        }

        public void close() {
        }
    }

    /** The failure alert is shown until its timeout and not turned into Success, then the main menu. */
    private static void assertFailed(String message) throws InterruptedException {
        // Failure alerts are titled "Alert", unlike the "Success" and "Error" alerts.
        Alert alert = (Alert) await("Alert");
        Thread.sleep(1000);
        assertEquals("Alert", current().getTitle());
        assertEquals(message, alert.getString());
        await(MAIN_MENU);
    }

    @Test
    public void failedRequestsShowErrorNotSuccess() throws InterruptedException {
        NoSignal sms = new NoSignal();
        // Routes sms: opens to this object. The finally block unregisters it so other tests reach
        // the printing connection again.
        ImplFactory.registerGCF("sms", sms);
        try {
            accountRequest("Balance");
            // The menu is back while the prompt still waits for the user.
            await(MAIN_MENU);
            // Open now succeeds, but send throws, which should give the send-failure alert.
            sms.prompt.countDown();
            assertFailed("Unable to send your request");
            // The latch is already at zero, so the next open returns at once and throws, which
            // should give the connection-failure alert.
            sms.opens = false;
            accountRequest("Statement");
            assertFailed("Unable to connect to Station because of network problem");
        } finally {
            ImplFactory.unregistedGCF("sms", sms);
        }
    }

    @Test
    public void statementRequest() throws InterruptedException {
        accountRequest("Statement");
        assertSent("sms://5550100123: RU LST");
    }

    @Test
    public void backFromOperatorListReturnsToMainMenu() {
        choose(MAIN_MENU, "Mobile");
        // Returns the operator list: choose waited for the main list to leave, so the screen now
        // titled MAIN_MENU is a new one.
        List operators = (List) await(MAIN_MENU);
        assertEquals("Airtel", operators.getString(0));
        press("Back");
        // Back must replace the operator list with a main menu whose first entry is Mobile again.
        await(operators);
        assertEquals("Mobile", ((List) await(MAIN_MENU)).getString(0));
    }

    @Test
    public void exitEndsMidlet() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        press("Exit");
        // After Exit the bridge must no longer report the same MIDlet instance.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void rechargeFormErrorsShowAlertAndSendNothing() {
        Form form = rechargeForm("Mobile", "Airtel");
        type(form, "", "1234567890");
        display().keyPressed(-5);
        assertError("Please fill all the field(s)");
        type(form, "0", "1234567890");
        display().keyPressed(-5);
        assertError("Amount must be greater than zero. Try again.");
        type(form, "100", "12345");
        display().keyPressed(-5);
        assertError("Mobile number must be 10 digits");
    }
}
