/*
 * Drives the AddVaccine screen under Robolectric against a MockWebServer that stands in for the
 * web service, checking what it posts and what it shows. Each test queues the responses the screen
 * will get, in the order it will ask for them. It then opens the screen through OpenScreen.open,
 * which waits out the house lookup, and works the screen by clicking views and dialog buttons.
 * Last, it inspects the recorded requests, the labels and fields, the latest toast and whether the
 * activity is finishing.
 */
package com.example.samartjarates.vaccine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddVaccineTest {

    /**
     * One-house reply to the lookup; showsTheHouse expects each of its four values after a label
     * prefix.
     */
    private static final String HOUSE = "[{\"h_name_number\":\"12/3\",\"h_name\":\"หนองบัว\","
            + "\"h_moo\":\"5\",\"h_name_private\":\"สมชาย ใจดี\"}]";

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Before
    public void pointAtServer() {
        // IPAddress reads this property, so all the screen's requests reach the mock server, for
        // example at /vaccine/ServiceAndroid/editVillage.php.
        System.setProperty("ip", server.url("/").toString());
    }

    /**
     * The reply is queued before opening because the screen asks for the house while it is set up,
     * and open blocks until that lookup ends.
     */
    private AddVaccine openHouse() throws InterruptedException {
        server.enqueue(new MockResponse().setBody(HOUSE));
        return OpenScreen.open("7");
    }

    /**
     * Returns the dialog the click raised: a list for the pickers, a yes/no question for save and
     * back.
     */
    private static AlertDialog tap(AddVaccine screen, int id) {
        screen.findViewById(id).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling the main looper runs whatever the button's handler posted, so its effects can be
     * asserted at once.
     */
    private static void press(AlertDialog question, int button) {
        question.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Decoding lets Thai values compare as plain text, e.g. "v_kay=ควาย" instead of percent
     * escapes.
     */
    private static String form(RecordedRequest request) throws Exception {
        return URLDecoder.decode(request.getBody().readUtf8(), StandardCharsets.UTF_8.name());
    }

    /**
     * Order is house number, village name, moo, owner.
     */
    private static void assertLabels(AddVaccine screen, String... texts) {
        assertEquals(texts[0], screen.t_name_number.getText().toString());
        assertEquals(texts[1], screen.t_name.getText().toString());
        assertEquals(texts[2], screen.t_moo.getText().toString());
        assertEquals(texts[3], screen.t_name_private.getText().toString());
    }

    @Test
    public void showsTheHouse() throws Exception {
        AddVaccine screen = openHouse();

        RecordedRequest lookup = server.takeRequest();
        assertEquals("/vaccine/ServiceAndroid/editVillage.php", lookup.getPath());
        assertEquals("h_id=7", form(lookup));
        assertLabels(screen, "บ้านเลขที่ : 12/3", "ชื่อหมู่บ้าน : หนองบัว", "หมู่ที่ : 5",
                "เจ้าของบ้าน : สมชาย ใจดี");
    }

    @Test
    public void eachPickerFillsItsAnimalsField() throws Exception {
        AddVaccine screen = openHouse();
        int[] pickers = {R.id.a1, R.id.a2, R.id.a3, R.id.a4};
        EditText[] fields = {screen.txt_v_dog, screen.txt_v_mav, screen.txt_v_ko, screen.txt_v_kay};

        // Picker i picks item i, so each list is tried at a different position: the dog list at 0,
        // the cat list at 1 and so on.
        for (int i = 0; i < pickers.length; i++) {
            AlertDialog list = tap(screen, pickers[i]);
            shadowOf(list).clickOnItem(i);
            assertEquals(shadowOf(list).getItems()[i].toString(), fields[i].getText().toString());
        }
        // Item 0 of the dog list, which the loop put in with its first pick.
        assertEquals("วัคซีนป้องกันโรคหวัดและหลอดลมอักเสบ", screen.txt_v_dog.getText().toString());
    }

    @Test
    public void confirmedSaveSendsTheFieldsAndLeaves() throws Exception {
        AddVaccine screen = openHouse();
        screen.txt_v_dog.setText("d");
        screen.txt_v_mav.setText("m");
        screen.txt_v_ko.setText("k");
        screen.txt_v_kay.setText("ควาย");
        // The toast after saving shows the show_data value of this reply.
        server.enqueue(new MockResponse().setBody("{\"show_data\":\"บันทึกแล้ว\"}"));

        press(tap(screen, R.id.btn_save), AlertDialog.BUTTON_POSITIVE);
        // pDialog2 is the save request's progress dialog; waiting on it lets the toast and finish
        // happen.
        OpenScreen.settle(screen.pDialog2);

        // Requests come back in the order sent, so the lookup is taken first and discarded.
        server.takeRequest();
        RecordedRequest save = server.takeRequest();
        assertEquals("/vaccine/ServiceAndroid/saveVaccine.php", save.getPath());
        // h_id is sent first, followed by the dog, mav, ko and kay fields in that order.
        assertEquals("h_id=7&v_dog=d&v_mav=m&v_ko=k&v_kay=ควาย", form(save));
        assertEquals("บันทึกแล้ว", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backLeavesAtOnceAndBtnBackAfterConfirming() throws Exception {
        AddVaccine screen = openHouse();
        // The back view finishes the screen with no question, unlike btn_back.
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());

        screen = openHouse();
        press(tap(screen, R.id.btn_back), AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedCallsToastServerErrorAndStay() throws Exception {
        // A 500 on the lookup leaves each label with only its prefix.
        server.enqueue(new MockResponse().setResponseCode(500));
        AddVaccine screen = OpenScreen.open("7");
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertLabels(screen, "บ้านเลขที่ :", "ชื่อหมู่บ้าน :", "หมู่ที่ :", "เจ้าของบ้าน :");

        // Cleared so the toast checked next can only have come from the save.
        ShadowToast.reset();
        // The connection drops before any reply, so the save fails without an HTTP status.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        press(tap(screen, R.id.btn_save), AlertDialog.BUTTON_POSITIVE);
        OpenScreen.settle(screen.pDialog2);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyHouseListLeavesTheLabels() throws Exception {
        // An empty array shows no house and raises no toast.
        server.enqueue(new MockResponse().setBody("[]"));
        AddVaccine screen = OpenScreen.open("99");
        assertLabels(screen, "บ้านเลขที่ :", "ชื่อหมู่บ้าน :", "หมู่ที่ :", "เจ้าของบ้าน :");
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelInEitherQuestionSendsNothingAndStays() throws Exception {
        AddVaccine screen = openHouse();
        press(tap(screen, R.id.btn_save), AlertDialog.BUTTON_NEGATIVE);
        press(tap(screen, R.id.btn_back), AlertDialog.BUTTON_NEGATIVE);
        // The single request is the lookup made on opening; neither cancel sent anything.
        assertEquals(1, server.getRequestCount());
        assertFalse(screen.isFinishing());
    }
}
