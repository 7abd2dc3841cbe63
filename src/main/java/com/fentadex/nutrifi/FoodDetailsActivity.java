/*
 * Builds a food-order checkout from a cart that arrives as JSON in the intent. It pre-fills the
 * patient's name from the local database and shows the total quantity, item lines and price.
 * onCreate computes three strings from the cart once (quantity, item lines, price). Checkout then
 * reuses them both for the stored FoodOrderVO and for the SMS text, so the stored order and the
 * messages agree. Checkout validates the form, inserts the order, and texts it to two numbers from
 * the string resources.
 */
package com.fentadex.nutrifi;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.database.OrderDatabaseHandler;
import com.fentadex.nutrifi.fragments.OrderDetailsFragment;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.FoodOrderVO;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.fentadex.pnataraj.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FoodDetailsActivity extends AppCompatActivity implements View.OnClickListener,
        OrderDetailsFragment.OnFragmentInteractionListener {

    private String FRAGMENT_TAG = "";
    private static String TAG = "FoodDetailsActivity";
    /**
     * These three are set once in onCreate from itemsInCart and are never recomputed.
     */
    private String totalQuantity;
    private String allItem;
    private String totalPrice;

    TextView total;
    TextView quantity;
    TextView itemOrdered;
    EditText name;
    EditText phone;
    EditText email;
    EditText address;
    private FragmentManager fragmentManager;
    // Cart items
    private ArrayList<FoodOrderVO> itemsInCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order_details);

        fragmentManager = getSupportFragmentManager();
        DatabaseHandler dbHandler = DatabaseHandler.dbInit(this.getApplicationContext());
        PatientUserVO profile = null;
        // If the profile lookup throws, a dialog is shown and the back stack is popped, but the
        // activity keeps going with profile left null. Only the name is pre-filled; email and
        // address are cleared.
        try {
            profile = dbHandler.getProfile(AppUtil.getLoggedInPatientId(this.getApplicationContext()));
        } catch (Exception e) {
            // Failed to load the profile from db.
            AppUtil.showDialog(this, getString(R.string.showFoodDetailsFailed));
            getSupportFragmentManager().popBackStack();
        }

        name = (EditText) findViewById(R.id.et_name);
        phone = (EditText) findViewById(R.id.et_phone);
        email = (EditText) findViewById(R.id.et_email);
        address = (EditText) findViewById(R.id.et_address);

        Button checkout = (Button) findViewById(R.id.bt_checkout);
        checkout.setOnClickListener(this);

        if (profile != null) {
            name.setText(profile.getFirstName());
            email.setText("");
            address.setText("");
        }

        email.requestFocus();
        // Expects extras with a "cartItems" string holding a JSON array of FoodOrderVO.
        Bundle data = getIntent().getExtras();
        Gson gson = new Gson();
        Type itemType = new TypeToken<ArrayList<FoodOrderVO>>() {
        }.getType();
        itemsInCart = gson.fromJson(data.getString("cartItems"), itemType);

        totalQuantity = getTotalQuantity() + "";
        allItem = getAllItems();
        totalPrice = getTotalPrice() + "";
        quantity = (TextView) findViewById(R.id.tv_qty);
        quantity.setText(totalQuantity);
        total = (TextView) findViewById(R.id.tv_total);
        total.setText("Rs : " + totalPrice);
        itemOrdered = (TextView) findViewById(R.id.tv_item);
        itemOrdered.setText(allItem);

    }

    /**
     * Sums price times quantity over the cart; an empty cart gives 0. For example, two items at 50
     * plus one at 30 gives 130.0.
     */
    public double getTotalPrice() {
        double total = 0;
        for (FoodOrderVO foodOrderVO : itemsInCart) {
            total = total + (foodOrderVO.getPrice() * foodOrderVO.getQuantity());
        }
        return total;
    }

    /**
     * Builds one line per item in the form name, "-", quantity, three spaces, then the line
     * amount. For example, two of "Salad" gives "Salad-2" followed by twice its price.
     */
    public String getAllItems() {
        String items = "";
        for (FoodOrderVO foodOrderVO : itemsInCart) {
            items = items + foodOrderVO.getItemName() + "-" + foodOrderVO.getQuantity() + "   " + foodOrderVO.getQuantity() * foodOrderVO.getPrice() + "\n";
        }
        return items;
    }

    public int getTotalQuantity() {
        int quantity = 0;
        for (FoodOrderVO foodOrderVO : itemsInCart) {
            quantity = quantity + foodOrderVO.getQuantity();
        }
        return quantity;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bt_checkout:
                // hasErrors marks the fields itself. A failed check only leaves the errors on the
                // form.
                if (!hasErrors()) {

                    OrderDatabaseHandler orderDatabaseHandler = OrderDatabaseHandler.dbInit(getApplicationContext());
                    FoodOrderVO foodOrderVO = getFoodOrderDetails();

                    // An exception from the insert or from either SMS send lands in the same
                    // catch. A saved order whose message failed therefore also shows the storage
                    // error.
                    try {
                        orderDatabaseHandler.insertFoodOrderDataInDB(foodOrderVO);
                        // The SMS reuses the cached strings. The P field holds the multi-line item
                        // list, so the text is often longer than one SMS.
                        String sms = "P:" + allItem + ", Q:" + totalQuantity + "," +
                                "Total:Rs " + totalPrice + "," + "Name:" + name.getText() +
                                "," + "Email:" + email.getText() + "," + "Address:" + address.getText();
                        Log.d(TAG, "Sms : " + sms + "\n sms length : " + sms.length());
                        sendSMS(getResources().getString(R.string.delivery_person_mobile), sms);
                        sendSMS(getResources().getString(R.string.nutrifi_mobile), sms);
                        AppUtil.showDialog(FoodDetailsActivity.this, "Order placed successfully. Our delivery person will get in touch with you very soon. Thanks !!");
                    } catch (Exception e) {
                        AppUtil.showDialog(this, getString(R.string.food_order_store_error));
                    }
                }
                break;
        }
    }

    private void sendSMS(String mobileNumber, String smsMessage) {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits the text into SMS-sized parts, and they are sent as one multipart
        // message. The null intents mean no sent or delivery result is reported back.
        smsManager.sendMultipartTextMessage(mobileNumber, null, smsManager.divideMessage(smsMessage), null, null);
    }

    private boolean hasErrors() {
        // Both checks always run, so the address and email errors can show at the same time. Name
        // and phone are not validated.
        boolean hasErrors = false;

        if (TextUtils.isEmpty(address.getText())) {
            address.setError(getString(R.string.error_field_required));
            hasErrors = true;
        }


        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            email.setError(getString(R.string.invalid_email_error));
            hasErrors = true;
        }

        return hasErrors;
    }

    private FoodOrderVO getFoodOrderDetails() {
        FoodOrderVO foodOrderVO = new FoodOrderVO();
        foodOrderVO.setPhone(phone.getText().toString());
        // Takes the item name from the on-screen multi-line item list, so the stored order holds
        // the whole cart summary.
        foodOrderVO.setItemName(itemOrdered.getText().toString());
        foodOrderVO.setAddress(address.getText().toString());
        // The tv_qty view holds only the number set in onCreate, so parseInt accepts it.
        foodOrderVO.setQuantity(Integer.parseInt(quantity.getText().toString()));
        // The total view carries a "Rs : " prefix, so parse the raw value instead
        foodOrderVO.setTotal(Double.parseDouble(totalPrice));
        foodOrderVO.setEmailId(email.getText().toString());

        return foodOrderVO;
    }


}
