package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentadex.nutrifi.database.FoodOrderSqliteHelper;
import com.fentadex.pnataraj.R;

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

    /** Robolectric's SmsManager shadow keeps only the last text; this one keeps every text sent. */
    @Implements(SmsManager.class)
    public static class SentSms extends ShadowSmsManager {
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent,
                                       PendingIntent deliveryIntent) {
            sent.add(to + " " + text);
        }
    }

    private static String text(FoodDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void checkoutOfTwoItemsRefusesABadEmailThenStoresTheOrderAndTextsIt() {
        signIn();
        Intent intent = new Intent(app, FoodDetailsActivity.class).putExtra("cartItems",
                "[{\"itemName\":\"Veg thali\",\"quantity\":2,\"price\":120},"
                        + "{\"itemName\":\"Fruit bowl\",\"quantity\":1,\"price\":90}]");
        FoodDetailsActivity checkout = Robolectric.buildActivity(FoodDetailsActivity.class, intent).setup().get();
        assertEquals("Priya", text(checkout, R.id.et_name));
        assertEquals("3", text(checkout, R.id.tv_qty));
        assertEquals("Rs : 330.0", text(checkout, R.id.tv_total));
        assertEquals("Veg thali-2   240.0\nFruit bowl-1   90.0\n", text(checkout, R.id.tv_item));

        EditText email = checkout.findViewById(R.id.et_email);
        email.setText("priya@");
        ((EditText) checkout.findViewById(R.id.et_address)).setText("12 Park Street, Pune");
        checkout.findViewById(R.id.bt_checkout).performClick();
        assertEquals(app.getString(R.string.invalid_email_error), email.getError().toString());
        assertEquals(0, SentSms.sent.size());

        email.setText("priya@example.com");
        checkout.findViewById(R.id.bt_checkout).performClick();
        String sms = "P:Veg thali-2   240.0\nFruit bowl-1   90.0\n, Q:3,Total:Rs 330.0,Name:Priya,"
                + "Email:priya@example.com,Address:12 Park Street, Pune";
        assertEquals(List.of("9000000001 " + sms, "9000000002 " + sms), SentSms.sent);
        assertEquals("Order placed successfully. Our delivery person will get in touch with you very soon. Thanks !!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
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
}
