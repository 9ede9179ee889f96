package com.dalradex;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalradex.cnetinventory.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app: the server stand-in on 127.0.0.1 (the proxy setting points the app at it) and
 * LogoActivity under Robolectric, then prints what the screen shows. Not a test: its name keeps
 * surefire from running it unless asked (README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in on 127.0.0.1:" + LoggedIn.server().port());
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog returns null when no dialog was ever built, and the isShowing check
        // skips one already dismissed.
        if (consent != null && consent.isShowing()) {
            System.out.println("== dialog: " + Shadows.shadowOf(consent).getTitle());
            print(consent.getWindow().getDecorView());
            System.out.println("(pressing 同意)");
            consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Runs main-looper work posted with delays up to 1.7 s from now, so timed posts the logo
        // screen queued in that span fire before the wait below.
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        TextView promit = logo.findViewById(com.dalradex.inventory.R.id.tv_logopromit);
        // waitFor keeps idling the main looper and gives up with an AssertionError after about 20
        // seconds.
        LoggedIn.waitFor(() -> promit.getVisibility() == View.VISIBLE);
        System.out.println("== screen: " + logo.getTitle());
        print(logo.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The texts of the visible views, one a line. */
    private static void print(View v) {
        // A hidden view ends the walk for its whole subtree, so children of a gone layout are
        // never printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field with a hint prints the hint in brackets, for example "(phone)"; an
            // empty field without a hint yields an empty text and prints nothing.
            CharSequence text = t.getText().length() == 0 && t.getHint() != null ? "(" + t.getHint() + ")" : t.getText();
            if (text.length() > 0) {
                System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
            }
        }
        if (v instanceof WebView) {
            System.out.println("  WebView: " + Shadows.shadowOf((WebView) v).getLastLoadedUrl());
        }
        // The walk is depth-first in child order, so lines come out in layout order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
