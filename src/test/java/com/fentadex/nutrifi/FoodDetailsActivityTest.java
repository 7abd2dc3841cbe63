/*
 * Tests checkout of a food cart. The cart arrives as a JSON extra, and the screen shows quantity,
 * total and per-item lines. A valid checkout texts the order to two numbers, shows a confirmation
 * dialog and stores one row in the order database. SentSms replaces the SmsManager shadow to
 * record every outgoing message and its parts. The second test puts OrderDetailsFragment beside
 * the screen's own form and checks that both send long texts in parts.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentadex.nutrifi.database.FoodOrderSqliteHelper;
import com.fentadex.nutrifi.fragments.OrderDetailsFragment;
import com.fentadex.pnataraj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// SmsManager.getDefault() is made once a sandbox; the extra instrumented package gives this class its
// own sandbox, so that instance gets the SentSms shadow.
@Config(shadows = FoodDetailsActivityTest.SentSms.class, instrumentedPackages = "com.fentadex.nutrifi.interfaces")
public class FoodDetailsActivityTest extends AppTestCase {

    /** Robolectric's SmsManager shadow keeps only the last text; this one keeps every text sent, and its parts. */
    @Implements(SmsManager.class)
    public static class SentSms extends ShadowSmsManager {
        /**
         * Static so the tests can read them without a handle on the shadow instance.
         */
        static final List<String> sent = new ArrayList<>();
        static final List<String> parts = new ArrayList<>();

        @Implementation
        protected void sendMultipartTextMessage(String to, String center, ArrayList<String> texts,
                                                ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
            // Rejoins the parts, so each entry reads as destination, a space and the whole
            // message, however it was split.
            sent.add(to + " " + String.join("", texts));
            // Keeps each part on its own, so a test can count the parts and check their lengths.
            parts.addAll(texts);
        }

        /** Asked of the device's SMS service, absent here, by divideMessage. */
        @Implementation
        protected int getSubscriptionId() {
            return SubscriptionManager.getDefaultSmsSubscriptionId();
        }
    }

    @Before
    public void noTextSentYet() {
        // The lists are static and outlive each test, so they are emptied before each one.
        SentSms.sent.clear();
        SentSms.parts.clear();
    }

    private static String text(FoodDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in and opens the checkout of a cart of two items. */
    private FoodDetailsActivity checkoutOfTwoItems() {
        signIn();
        // Two items at 2 × 120 and 1 × 90 give the quantity 3 and total 330.0 checked below.
        Intent intent = new Intent(app, FoodDetailsActivity.class).putExtra("cartItems",
                "[{\"itemName\":\"Veg thali\",\"quantity\":2,\"price\":120},"
                        + "{\"itemName\":\"Fruit bowl\",\"quantity\":1,\"price\":90}]");
        return Robolectric.buildActivity(FoodDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void checkoutOfTwoItemsRefusesABadEmailThenStoresTheOrderAndTextsIt() {
        FoodDetailsActivity checkout = checkoutOfTwoItems();
        assertEquals("Priya", text(checkout, R.id.et_name));
        assertEquals("3", text(checkout, R.id.tv_qty));
        // The quantity is 2 + 1 = 3, and the total is 2 × 120 + 1 × 90 = 330.0, shown as a double
        // after "Rs : ".
        assertEquals("Rs : 330.0", text(checkout, R.id.tv_total));
        // Each item line is the name, a dash and the quantity, three spaces, then the line total
        // as a double and a newline.
        assertEquals("Veg thali-2   240.0\nFruit bowl-1   90.0\n", text(checkout, R.id.tv_item));

        EditText email = checkout.findViewById(R.id.et_email);
        email.setText("priya@");
        ((EditText) checkout.findViewById(R.id.et_address)).setText("12 Park Street, Pune");
        checkout.findViewById(R.id.bt_checkout).performClick();
        assertEquals(app.getString(R.string.invalid_email_error), email.getError().toString());
        // A malformed email sets the field error, and nothing is texted.
        assertEquals(0, SentSms.sent.size());

        email.setText("priya@example.com");
        checkout.findViewById(R.id.bt_checkout).performClick();
        String sms = "P:Veg thali-2   240.0\nFruit bowl-1   90.0\n, Q:3,Total:Rs 330.0,Name:Priya,"
                + "Email:priya@example.com,Address:12 Park Street, Pune";
        // One message goes to each of the two numbers, in that order. The body puts P: before the
        // item lines and Q: before the quantity, and writes the total as "Rs 330.0" without the
        // colon shown on screen.
        assertEquals(List.of("9000000001 " + sms, "9000000002 " + sms), SentSms.sent);
        assertEquals("Order placed successfully. Our delivery person will get in touch with you very soon. Thanks !!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Reads the SQLite table directly. It must hold exactly one order row, with the item text,
        // quantity 3, email, address and the 330.0 total.
        try (Cursor row = new FoodOrderSqliteHelper(app).getReadableDatabase().rawQuery(
                "SELECT item_name, quantity, email_id, address, price FROM food_order_tbl", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("Veg thali-2   240.0\nFruit bowl-1   90.0\n", row.getString(0));
            assertEquals(3, row.getInt(1));
            assertEquals("priya@example.com", row.getString(2));
            assertEquals("12 Park Street, Pune", row.getString(3));
            assertEquals(330.0, row.getDouble(4), 0);
        }
    }

    @Test
    public void anOrderLongerThanOneTextGoesToBothNumbersInPartsFromTheScreenOrItsFragment() {
        FoodDetailsActivity checkout = checkoutOfTwoItems();
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        Bundle order = new Bundle();
        order.putString("itemOrdered", "Veg thali-2   240.0\nFruit bowl-1   90.0\n");
        order.putString("quantity", "3");
        order.putString("total", "330.0");
        fragment.setArguments(order);
        // commitNow adds the fragment at once, so its view exists for the loop below. The screen's
        // own form stays the first child of the content view.
        checkout.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The long address pushes the message past one text, so it goes out as a multipart
        // message.
        String address = "Flat 12, Green Park Society, Baner Road, near Sai Chowk, Pune 411045";
        // Fills the screen's form, then the fragment's, with the same email and address and clicks
        // each checkout. The name and order come from sign-in and the fragment arguments.
        for (View form : List.of(((ViewGroup) checkout.findViewById(android.R.id.content)).getChildAt(0), fragment.getView())) {
            ((EditText) form.findViewById(R.id.et_email)).setText("priya@example.com");
            ((EditText) form.findViewById(R.id.et_address)).setText(address);
            form.findViewById(R.id.bt_checkout).performClick();
        }
        String sms = "P:Veg thali-2   240.0\nFruit bowl-1   90.0\n, Q:3,Total:Rs 330.0,Name:Priya,"
                + "Email:priya@example.com,Address:" + address;
        // Two checkouts, each to two numbers, give four messages with one identical body, so
        // screen and fragment build the same text.
        assertEquals(List.of("9000000001 " + sms, "9000000002 " + sms, "9000000001 " + sms, "9000000002 " + sms), SentSms.sent);
        // Eight parts over four messages means each message was split in two.
        assertEquals(8, SentSms.parts.size());
        for (String part : SentSms.parts) {
            // No part may exceed 160 characters, the length of one plain text.
            assertTrue(part.length() <= 160);
        }
    }
}
