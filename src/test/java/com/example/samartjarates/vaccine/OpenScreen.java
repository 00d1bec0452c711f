package com.example.samartjarates.vaccine;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens AddVaccine under Robolectric, its host here, as Android does (an Intent with
 * the h_id given), against the web service that the system property ip names, and prints what
 * the four labels show, and the toast if one came. Run by exec:exec (README.md), not by tests.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenScreen {

    public static void main(String[] args) {
        System.setProperty("h_id", args[0]);
        Result result = JUnitCore.runClasses(OpenScreen.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Opens the screen with h_id, and lets the house lookup finish. */
    static AddVaccine open(String h_id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddVaccine.class)
                .putExtra("h_id", h_id);
        AddVaccine screen = Robolectric.buildActivity(AddVaccine.class, intent).setup().get();
        settle(screen.pDialog);
        return screen;
    }

    /** Runs the main thread until the request that showed this progress dialog has ended (30 s at most). */
    static void settle(ProgressDialog progress) throws InterruptedException {
        for (int i = 0; i < 1500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void open() throws InterruptedException {
        AddVaccine screen = open(System.getProperty("h_id"));
        for (TextView label : new TextView[] {screen.t_name_number, screen.t_name, screen.t_moo,
                screen.t_name_private}) {
            System.out.println(label.getText());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
