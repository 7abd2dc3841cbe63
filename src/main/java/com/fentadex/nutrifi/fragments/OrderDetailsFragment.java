/*
 * Collects contact details for a food order, saves the order to the local order database and texts
 * a summary to two numbers kept in string resources. The item, quantity and total arrive as string
 * arguments and are shown in text views. The name is prefilled from the logged-in patient's
 * profile. Checkout first checks the address and email, then stores the order, sends both messages
 * and shows a success dialog, or an error dialog if storing or sending throws. The host activity
 * must implement OnFragmentInteractionListener.
 */
package com.fentadex.nutrifi.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.database.OrderDatabaseHandler;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.FoodOrderVO;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.fentadex.pnataraj.R;

public class OrderDetailsFragment extends Fragment implements View.OnClickListener {

    private String TAG = "OrderDetailsFragment";
    private OnFragmentInteractionListener mListener;
    /**
     * Read at checkout. The phone is saved with the order but is not included in the text
     * messages.
     */
    EditText name, email, address, phone;
    TextView quantity, itemOrdered, total;
    public OrderDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_order_details, container, false);

        Toolbar toolbar = (Toolbar)v.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        // Back navigation finishes the whole host activity rather than popping this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        DatabaseHandler dbHand = DatabaseHandler.dbInit(getActivity());
        PatientUserVO patientDetail = null;
        try {
            // Looks up the profile by the logged-in patient id. On failure a dialog is shown and
            // the back stack is popped, and the view is still built and returned below.
            patientDetail = dbHand.getProfile(AppUtil.getLoggedInPatientId(getActivity()));

        } catch (Exception e) {
            AppUtil.showDialog((AppCompatActivity) getActivity(), getString(R.string.showFoodDetailsFailed));
            getFragmentManager().popBackStack();
        }

        name = (EditText) v.findViewById(R.id.et_name);
        phone = (EditText) v.findViewById(R.id.et_phone);
        email = (EditText) v.findViewById(R.id.et_email);
        address = (EditText) v.findViewById(R.id.et_address);
        Button checkOut = (Button) v.findViewById(R.id.bt_checkout);
        checkOut.setOnClickListener(this);
        // Only the first name is prefilled; email and address always start blank, and with no
        // profile every field stays empty.
        if (patientDetail != null) {
            name.setText(patientDetail.getFirstName());
            email.setText("");
            address.setText("");
        }

        // Focus starts on the email field, which is blank and required.
        email.requestFocus();

        // The arguments must hold "quantity", "total" and "itemOrdered" strings. For checkout to
        // build the order, quantity must parse as an int and total as a double.
        Bundle bundle = getArguments();

        quantity = (TextView)v.findViewById(R.id.tv_qty);
        quantity.setText(bundle.getString("quantity"));

        total = (TextView)v.findViewById(R.id.tv_total);
        total.setText(bundle.getString("total"));

        itemOrdered = (TextView)v.findViewById(R.id.tv_item);
        itemOrdered.setText(bundle.getString("itemOrdered"));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fails fast with ClassCastException if the host activity does not implement the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch(id) {
            case R.id.bt_checkout:
                // Both checks always run, so the address and email errors can show together;
                // nothing is saved or sent while either one fails.
                if (hasErrors() != true) {
                    OrderDatabaseHandler orderDBHand = OrderDatabaseHandler.dbInit(getActivity());
                    FoodOrderVO foodOrderVO = getFoodOrderDetails();
                    try {
                        orderDBHand.insertFoodOrderDataInDB(foodOrderVO);

                        // With item "Soup", quantity "2" and total "150", the text starts "P:Soup,
                        // Q:2,Total:Rs 150,Name:" and continues with the typed name, email and
                        // address.
                        String smsContent = "P:" + getArguments().getString("itemOrdered") + ", Q:" + getArguments().getString("quantity") + ",Total:Rs "
                                + getArguments().getString("total") + ",Name:" + name.getText() + ",Email:" + email.getText() + ",Address:" + address.getText();

                        // The order goes out in as many text messages as its length needs, so its length is logged.
                        Log.d(TAG, "Sms : " + smsContent + "\n sms length : " + smsContent.length());

                        // Sent to the delivery number first, then to the app's own number. The
                        // success dialog appears only if the insert and both sends return without
                        // throwing.
                        sendSMS(getResources().getString(R.string.delivery_person_mobile), smsContent);
                        sendSMS(getResources().getString(R.string.nutrifi_mobile), smsContent);

                        AppUtil.showDialog((AppCompatActivity)getActivity(), "Order placed successfully. Our delivery person will get in touch with you very soon. Thanks !!");

                    } catch (Exception e) {
                        AppUtil.showDialog((AppCompatActivity)getActivity(), getString(R.string.food_order_store_error));
                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * Splits the text into SMS-sized parts and sends them as one multipart message, with no sent
     * or delivery notifications.
     */
    private void sendSMS(final String phoneNo, final String msg) {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendMultipartTextMessage(phoneNo, null, smsManager.divideMessage(msg), null,null);
    }


    /**
     * Returns true when the address is empty or the email fails the platform email pattern. Each
     * failing field gets its own error message.
     */
    private boolean hasErrors() {
        boolean hasErrors = false;
        if (TextUtils.isEmpty(address.getText())) {
            String error = getString(R.string.error_field_required);
            address.setError(error);
            hasErrors = true;
        }

        String emailStr = email.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            String error = getString(R.string.invalid_email_error);
            email.setError(error);
            hasErrors = true;
        }
        return hasErrors;
    }

    /**
     * Builds the stored order from the on-screen fields, so the quantity and total saved are the
     * argument values shown in the text views.
     */
    private FoodOrderVO getFoodOrderDetails() {
        FoodOrderVO foodOrderVO = new FoodOrderVO();
        foodOrderVO.setPhone(phone.getText().toString());
        foodOrderVO.setItemName(itemOrdered.getText().toString());
        foodOrderVO.setAddress(address.getText().toString());
        foodOrderVO.setQuantity(Integer.parseInt(quantity.getText().toString()));
        foodOrderVO.setTotal(Double.parseDouble(total.getText().toString()));
        foodOrderVO.setEmailId(email.getText().toString());

        return foodOrderVO;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }

}
