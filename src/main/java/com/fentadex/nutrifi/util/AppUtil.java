/*
 * Static helpers shared across the app's screens: dialogs and toasts, connectivity and permission
 * checks, input validation, date, age and text formatting, JSON field readers, image download and
 * scaling, and builders for request headers and payment records. Most state lives outside the
 * class. The "Nutrition" preferences file holds the current patient id and the token pair that
 * feed the login check, the header builders and the request URLs. The local database is reached
 * through DatabaseHandler and DBFlow. The two request factories only build Volley requests; the
 * caller must enqueue them, and their responses write the profile to the database and the
 * nutritionist record to preferences.
 */
package com.fentadex.nutrifi.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.gcm.RegisterWithGCM;
import com.fentadex.nutrifi.vo.HealthRecordVO;
import com.fentadex.nutrifi.vo.PatientNutritionistVO;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.fentadex.nutrifi.vo.PreReceiptModel;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.nutrifi.vo.UserInfoVO;
import com.fentadex.nutrifi.vo.UserInfoVO_Table;
import com.fentadex.pnataraj.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields or instance members, so every call depends only on its arguments and on storage
 * and queues reached outside the class.
 */
public class AppUtil {

    /**
     * Shows a dialog with the message that the user cannot cancel by back press or outside touch,
     * so code must dismiss it. The context is cast to Activity, so passing an application or
     * service context throws ClassCastException.
     */
    public static ProgressDialog showProgressDialogWithMessage(Context context, String message) {
        ProgressDialog progressDialog = null;
        // A finishing activity can no longer attach windows, so no dialog is created and null is
        // returned; passing the result to dismissProgressDialog tolerates that null.
        if (!((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * Plain alert with only an OK button that dismisses it; no cancel flag is set, so back press
     * also closes it.
     */
    public static void showErrorDialog(Context context, String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage(message);
        builder1.setPositiveButton("OK",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
    /**
     * Separate preferences file from the one getSP returns, so chart values and login values never
     * share keys.
     */
    public  static SharedPreferences getSPChart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CHART_SHARED_PREFERENCE",
                Context.MODE_PRIVATE);
        return preferences;
    }
    /**
     * Maps a Volley failure to a long centered toast, not a dialog, choosing the message by error
     * subclass; the timeout, parse and server cases all share the connection message.
     */
    public static void showErrorDialog(Context context, VolleyError error) {

        if (error instanceof TimeoutError) {
            showToast(context,
                context.getString(R.string.connection_error));
        } else if (error instanceof ParseError || error instanceof ServerError) {
            showToast(context,
                context.getString(R.string.connection_error));
        } else if (error instanceof AuthFailureError) {

        /*Unauthorized*/
            showToast(context, context.getString(R.string.auth_error));
        } else if (error instanceof NetworkError || error instanceof NoConnectionError) {
            // Network and no-connection errors are split by the live connectivity check: offline
            // gives the network message, while online means the server could not be reached and
            // gives the connection message.
            if (!isOnline(context)) {
                showToast(context,
                    context.getString(R.string.network_error));
            } else {
                showToast(context,
                    context.getString(R.string.connection_error));
            }
        } else {
            // Any other error shows nothing unless its message is exactly this IOException text,
            // compared ignoring case, which is then reported as an authentication failure; the
            // null check comes first so equalsIgnoreCase is never called on null.
            if (error.getMessage() != null
                && error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                showToast(context, context.getString(R.string.auth_error));
            }
        }
    }

    // from marshmallow permission
    public static void requestPermissionsSafely(AppCompatActivity mActivity, String[] permissions,
                                                int requestCode) {
        // Below API 23 permissions are granted at install time, so nothing is requested and no
        // result callback arrives; on newer versions the outcome is delivered to the activity's
        // onRequestPermissionsResult with requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            mActivity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Returns true on versions below API 23, matching requestPermissionsSafely, which asks for
     * nothing there.
     */
    public static boolean hasPermission(Context mActivity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            return (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Compares the service's fully qualified class name with each running service the system
     * reports; Integer.MAX_VALUE removes the cap on how many entries are listed.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the active default network; a null NetworkInfo counts as offline. The type
     * name, such as WIFI or MOBILE, is logged on success.
     */
    public static boolean isOnline(Context mcontext) {
        ConnectivityManager cm =
            (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            Log.i("AppUtil", "Connected" + "," + " Connection type" + ":" + " " + netInfo.getTypeName());
            return true;
        } else {
            Log.i("AppUtil", "Not Connected");
            return false;
        }
    }

    /**
     * Accepts exactly ten ASCII digits and nothing else, so a leading plus, country code, spaces
     * or dashes fail: 0123456789 matches, 012-345-6789 does not. A null argument throws
     * NullPointerException from the matcher.
     */
    public static boolean isValidMobileNumber(String mobile_no) {

        Pattern pattern;
        Matcher matcher;
        String internationalMobileNumber = "^[0-9]{10}$";
        pattern = Pattern.compile(internationalMobileNumber);
        matcher = pattern.matcher(mobile_no);
        return matcher.matches();

    }

    /**
     * Null returns false; otherwise the whole text must match the platform's email pattern.
     */
    public static boolean isValidEmail(CharSequence email) {
        if (email == null) return false;
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Treats a stored K_CURRENT_PATIENT_ID of 0, which is also the default when the key is
     * missing, as logged out; any other id means logged in. Reads the same key as
     * getCurrentSelectedPatientId.
     */
    public static boolean checkLoginDetails(AppCompatActivity activity) {

        SharedPreferences preferences = activity.getSharedPreferences("Nutrition",
            Context.MODE_PRIVATE);
        long patientId = preferences.getLong("K_CURRENT_PATIENT_ID", 0);
        Log.e("patientId - ", "patientId" + patientId);
        if (patientId == 0)
            return false;
        return true;
    }

    public static Gson getGson() {
        Gson gson = new Gson();
        return gson;
    }

    /**
     * Returns an empty string for null. Dates are written with the weekday, abbreviated month,
     * two-digit day and four-digit year in the default locale, and the runtime class is passed so
     * fields declared in a subclass are included.
     */
    public static String convertToJsonString(Object object) {
        String json = "";
        if (object != null) {
            json = new GsonBuilder()
                .setDateFormat("E, MMM dd, yyyy").create()
                .toJson(object, object.getClass());
        }
        return json;
    }

    /**
     * Long duration and centered on screen instead of the default bottom position.
     */
    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Titled with the app_name string resource and closed by OK through cancel, which also
     * dismisses it; unlike showAlertDialog, a failure to show reaches the caller.
     */
    public static void showDialog(AppCompatActivity activity, String msg) {
        final androidx.appcompat.app.AlertDialog.Builder simpleAlert =
            new androidx.appcompat.app.AlertDialog.Builder(activity);
        simpleAlert.setTitle(activity.getString(com.razorpay.R.string.app_name));
        simpleAlert.setMessage(msg);
        simpleAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        simpleAlert.show();
    }

    /**
     * Untitled variant whose exceptions, such as a window token error when the activity is gone,
     * are printed and swallowed so the caller never sees them.
     */
    public static void showAlertDialog(AppCompatActivity activity, String msg) {
        try {
            androidx.appcompat.app.AlertDialog.Builder alertDialog =
                new androidx.appcompat.app.AlertDialog.Builder(activity);

            alertDialog.setMessage(msg);

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the focused view's window token can close the keyboard, so with no focused view the
     * call does nothing.
     */
    public static void hideSoftKeyboard(AppCompatActivity activity) {
        View v = activity.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Formats with the default locale and time zone; an invalid pattern throws
     * IllegalArgumentException from the SimpleDateFormat constructor.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified
        // format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in
        // milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        // Same result as formatting new Date(milliSeconds); the calendar adds no adjustment.
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Returns null for null or whitespace-only input. Strings strictly shorter than length come
     * back unchanged; otherwise the first length - 2 characters plus two dots are returned, so the
     * result has exactly length characters: abcdef with length 5 gives abc plus two dots, and so
     * does abcde, since equal lengths are cut too. A length below 2 makes substring throw.
     */
    public static String truncateString(String str, int length) {
        if (str != null && str.trim().length() > 0) {
            if (str.length() < length) {
                return str;
            } else
                return str.substring(0, length - 2) + "..";
        } else
            return null;
    }

    /**
     * Upper-cases only the first character and lower-cases all the rest, so hELLO wORLD becomes
     * Hello world; null or empty input gives an empty builder. Case conversion uses the default
     * locale.
     */
    public static StringBuilder convertToCamelCase(String str) {
        StringBuilder result = new StringBuilder();

        if (!TextUtils.isEmpty(str)) {
            result.append(str.substring(0, 1).toUpperCase());
            result.append(str.substring(1).toLowerCase());
        }
        return result;
    }

    /**
     * Returns an empty string for a null date. Counts whole years and leftover months from the
     * birth date to now, borrowing a year when the birth month is not yet reached and a month when
     * the day is not yet reached. It then reports years with a Y suffix from 36 total months on,
     * and months with an M suffix below that.
     */
    public static String convertToAge(Date birthDate, Context context) {
        if (birthDate != null) {

            Calendar current = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(birthDate);

            int d_year = dob.get(Calendar.YEAR);
            int d_month = dob.get(Calendar.MONTH) + 1;
            int d_day = dob.get(Calendar.DATE);

            int c_year = current.get(Calendar.YEAR);
            int c_month = current.get(Calendar.MONTH) + 1;
            int c_day = current.get(Calendar.DATE);

            int dobAge = c_year - d_year;
            int r_month, r_day;

            // Birth month not yet reached this year: drop one year and count months across the
            // year boundary, e.g. current month 3 and birth month 5 give 15 - 5 = 10.
            if (c_month < d_month) {
                Log.d("1", "1");
                dobAge = dobAge - 1;
                r_month = (c_month + 12) - d_month;
            } else {
                Log.d("2", "2");
                Log.d("c_month", c_month + "");
                Log.d("dob_month", d_month + "");
                r_month = c_month - d_month;
                Log.d("r_month", r_month + "");
            }

            // Day of month not yet reached, so the last month is incomplete; continuing the
            // example with current day 10 and birth day 20, r_month falls from 10 to 9.
            if (c_day < d_day) {
                Log.d("3", "3");
                r_month = r_month - 1;
            }

            // Only reachable when the months matched and the day borrow took r_month to -1: wrap
            // to 11 and drop another year. E.g. two calendar years apart, same month, earlier day
            // gives dobAge 1 and r_month 11.
            if (r_month < 0) {
                Log.d("4", "4");
                r_month = r_month + 12;
                dobAge = dobAge - 1;
            }

            // Total months pick the unit: with a four-year calendar gap, the first example gives 3
            // * 12 + 9 = 45, at least 36, so 3Y; the second gives 12 + 11 = 23, so 23M.
            int months = dobAge * 12 + r_month;
            if (months >= 36) {
                Log.d("5", "5");
                String year = dobAge + "Y";
                return year;
            } else {
                Log.d("6", "6");
                return months + "M";
            }
        } else {
            return "";
        }


    }

    /**
     * The profileImagePath resource is appended to the storage path text with no separator added,
     * and the file name is then resolved inside that directory; a null name returns false without
     * any check.
     */
    public static boolean checkIfFileExists(Context context, String profileImage) {
        String profilefilepath = Environment.getExternalStorageDirectory().getPath() +
            context.getResources().getString(R.string.profileImagePath);
        boolean isfileExists = false;

        if (profileImage != null) {

            File file = new File(profilefilepath, profileImage);
            isfileExists = file.exists();

        }
        return isfileExists;
    }

    // Download and Store image in secondary storage and load the image to
    // ProfilePic
    public  static void downloadImage(final AppCompatActivity fragmentActivity, final String path, final ImageView image, final String imageName) {
        // Fetches the image from the server path, shows it, and writes it as a JPEG at quality 100
        // into the profile image directory on external storage, creating the directory first.
        String imagePath = "https://www.server.example" + path;
        Log.e("downloadImage", imagePath + "");
        // Uses the shared AppVolley queue, as setImageUsingPicasso does.
        RequestQueue requestQueue = AppVolley.getRequestQueue();
        // Maximum width and height of 0 decode the bitmap at full size, a null config leaves the
        // decode format to Volley, and the null error listener means a failed download changes
        // nothing.
        ImageRequest ir = new ImageRequest(imagePath,
            new Response.Listener<Bitmap>() {

                @Override
                public void onResponse(Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                    String profilefilepath =
                        fragmentActivity.getResources().getString(R.string.profileImagePath);

                    // The directory is built from the external storage root and the resource path
                    // and created with its parents when absent; the image is still shown above
                    // even if saving fails, because write errors are only printed.
                    File file = new File(Environment.getExternalStorageDirectory(), profilefilepath);

                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    file = new File(file, imageName);

                    OutputStream outputStream = null;

                    try {
                        outputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                        outputStream.flush();
                        outputStream.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }, 0, 0, null, null);

        requestQueue.add(ir);

        String talixyApp1FilePath =
            Environment.getExternalStorageDirectory().getPath() +
                fragmentActivity.getResources().getString(R.string.profileImagePath);

        File imgFile = new File(talixyApp1FilePath + imageName);
        // Does not wait for the download queued above: Picasso loads the local file path built
        // just before into the same view with CircleTransform and the user icon placeholder, so
        // the view ends with whichever result arrives last.
        Picasso.with(fragmentActivity)
            .load(imgFile)
            .transform(new CircleTransform())
            .placeholder(R.drawable.usericon)
            .into(image);

    }

    /**
     * Parses a yyyy-MM-dd date as local midnight in the default time zone. A parse failure returns
     * 0, the same value as the epoch; only ParseException is caught, so null input throws.
     */
    public static long getDateInMillis(String date) {
        long milliseconds = 0;
        Date d;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            d = formatter.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            milliseconds = calendar.getTimeInMillis();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }

    /**
     * Resolves a media content Uri to a file path through the DATA column. The cursor comes from
     * managedQuery, so the activity owns and closes it; the code expects a non-null cursor with at
     * least one row.
     */
    public static String getPath(Activity activity, Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor =
            activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Formats as 12-hour time with an AM or PM marker in the default locale and time zone, e.g.
     * 14:05 local becomes 2:05 PM.
     */
    public static String getTimeInHoursMinutesFormat(Context context, long time) {
        // Create a DateFormatter object for displaying date in specified
        // format.
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
        Date timeinmillis = new Date(time);
        return formatter.format(timeinmillis);

    }

    /**
     * Preferences file named after the registration class's simple name, separate from the
     * Nutrition file.
     */
    public static android.content.SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(RegisterWithGCM.class.getSimpleName(),
            Context.MODE_PRIVATE);
    }

    /**
     * Returns null and shows the bad-response toast when the text is not valid JSON for
     * ResponseVO, so callers must null-check the result.
     */
    public static ResponseVO parseResponseVO(String response, Context context) {
        Gson gson = new Gson();
        ResponseVO responseVO;
        Type responseType = new TypeToken<ResponseVO>() {
        }.getType();

        try {
            responseVO = gson.fromJson(response, responseType);
        } catch (JsonParseException e) {
            AppUtil.showToast(context,
                context.getString(R.string.badResponse));
            responseVO = null;
        }

        return responseVO;
    }

    /**
     * Uses the logged-in patient id kept by DatabaseHandler, not the selected id in preferences,
     * and fetches it twice, once only for the log. When no profile row exists, the name log throws
     * NullPointerException, which is caught, so null comes back; other database errors also end in
     * null.
     */
    public static PatientUserVO getPatientProfile(Context context) {
        PatientUserVO patientUserVO = null;

        long patientId = getLoggedInPatientId(context);
        Log.e("getLoggedInPatientId", patientId + "");
        try {
            patientUserVO = DatabaseHandler.dbInit(context).getProfile(getLoggedInPatientId(context));
            Log.e("getFirstName", patientUserVO.getFirstName() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patientUserVO;
    }
    /**
     * Returns 0 when DatabaseHandler throws, the same value used elsewhere for no patient.
     */
    public static long getLoggedInPatientId(Context context) {
        long patientId = 0;
        try {
            patientId = DatabaseHandler.dbInit(context).getLoggedInPatientId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("patientId", patientId + "");
        return patientId;
    }

    /**
     * Builds a GET request with device and app headers. When READ_PHONE_STATE is not granted it
     * asks for it with request code 1 and carries on without waiting, casting the context to
     * AppCompatActivity, so a non-activity context throws in that case. The IMEI header is filled
     * from getMacAddr, which does not depend on that permission.
     */
    public static HttpGet CustomHttpGet(String url, Context context) {
        HttpGet get = new HttpGet(url);

        get.addHeader("Manufacturer", android.os.Build.MANUFACTURER);
        get.addHeader("Model", android.os.Build.MODEL);
        get.addHeader("mydevice", "android");
        get.addHeader("app", context.getString(R.string.package_name));
        get.addHeader("lastSyncId", "0");
        get.addHeader("OS-OSversion", "Android-" + Build.VERSION.RELEASE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
            String[] permission = new String[] { Manifest.permission.READ_PHONE_STATE };
            requestPermissionsSafely((AppCompatActivity) context, permission,
                1);
        }
        get.addHeader("IMEI", getMacAddr());
        Log.d("HEADERS", get.toString());
        return get;

    }

    /**
     * Uses Double.parseDouble, so besides plain numbers it accepts signs, exponents like 1e3, NaN,
     * Infinity, a trailing d or f, and surrounding whitespace. Null throws NullPointerException,
     * which is not caught.
     */
    public static boolean isNumeric(String str) {
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Copies the caller's headers first and then writes the app's fixed headers over them, so on a
     * duplicate name the app value wins. Authorization is token_type, a space and access_token
     * from the Nutrition file; with neither stored it is a single space. Null comes back only when
     * something throws.
     */
    public static Map<String, String> addHeadersForApp(Context context, Map<String, String> headers) {
        Map<String, String> result = null;
        try {
            result = new HashMap<>();
            if (headers != null) {
                result.putAll(headers);
            }

            result.put("mydevice", "android");
            result.put("app", context.getString(R.string.package_name));
            result.put("appPackageName", "com.example.clinicapp");
            result.put("lastSyncId", "0");

            SharedPreferences preferences = context
                .getSharedPreferences("Nutrition",
                    Context.MODE_PRIVATE);
            String authentication = preferences.getString("token_type", "");
            authentication += " ";
            authentication += preferences
                .getString("access_token", "");

            result.put("Authorization", authentication);
            result.put("IMEI", getMacAddr());
            result.put("OS-OSversion", "Android-" + Build.VERSION.RELEASE);
            result.put("Model", Build.MODEL);
            result.put("Manufacturer", Build.MANUFACTURER);
            // Only header names are logged so the access token stays out of the log
            Log.d("Headers", result.keySet().toString());
            return result;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the hardware address of the interface named wlan0, bytes in lowercase hex joined by
     * colons, or an empty string when that interface is missing, has no address, or enumeration
     * fails.
     */
    public static String getMacAddr() {
        String macAddress = "";
        try {
            List<NetworkInterface> interfaces = Collections
                .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] mac = intf.getHardwareAddress();
                // The first wlan0 match ends the search either way, so no later interface is
                // considered.
                if (mac == null) {
                    return macAddress;
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Hex digits are not zero-padded, so bytes 0x02, 0x0A and 0xFF give 2:a:ff
                    // rather than 02:0a:ff; masking with 0xFF keeps negative bytes from printing
                    // as ffffffxx.
                    buf.append(Integer.toHexString(aMac & 0xFF) + ":");
                }
                // Drops the trailing colon added after the last byte.
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                macAddress = buf.toString();
                return macAddress;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return macAddress;
    }
    /**
     * Same header set as addHeadersForApp, without appPackageName and without merging caller
     * headers. It never returns null: an exception leaves the map holding whatever was added
     * before it.
     */
    public static HashMap<String, String> getLoginHeader(Context context) {
        HashMap<String, String> header = new HashMap<>();

        try {
            header.put("mydevice", "android");
            header.put("app", context.getString(R.string.package_name));
            header.put("lastSyncId", "0");

            SharedPreferences preferences = context
                .getSharedPreferences("Nutrition",
                    Context.MODE_PRIVATE);
            String authentication = preferences.getString("token_type", "");
            authentication += " ";
            authentication += preferences
                .getString("access_token", "");
            header.put("Authorization", authentication);
            header.put("IMEI", getMacAddr());
            header.put("OS-OSversion", "Android-" + Build.VERSION.RELEASE);
            header.put("Model", Build.MODEL);
            header.put("Manufacturer", Build.MANUFACTURER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return header;
    }

    /**
     * Shows the busy-server layout only while the activity is not finishing, and its done button
     * dismisses it. The layout must contain bt_done, or setting the listener throws.
     */
    public static void showErrorCodeDialog(final Activity activity) {
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.fragment_server_busy_dialog, null);
            builder.setView(view);
            final Button mButton_done = view.findViewById(R.id.bt_done);
            final AlertDialog mAlertDialog = builder.create();

            // Attaching the click listener after show still works because the view was inflated
            // before create.
            mAlertDialog.show();

            mButton_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("AppUtil", "dismiss");
                    Log.d("AppUtil", "mAlertDialog showing="+mAlertDialog.isShowing());
                    mAlertDialog.dismiss();
                }
            });

        }
    }





    /**
     * Borderless, untitled, non-cancelable dialog showing the custom layout on a transparent
     * window. Exceptions are printed, so the result may be a dialog that never showed, or null if
     * construction itself failed; dismissProgressDialog handles both.
     */
    public static Dialog showProgressDialog(Context mContext) {
        Dialog mProgressDialog = null;
        try {
            mProgressDialog = new Dialog(mContext);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setContentView(R.layout.dialog);
            mProgressDialog.setCancelable(false);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mProgressDialog;
    }


    /**
     * Null-tolerant and only dismisses a showing dialog; errors such as a detached window are
     * printed and ignored.
     */
    public static void dismissProgressDialog(Dialog mProgressDialog) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a query string from HashMap.toString, which looks like {a=1, b=2}: the braces are
     * stripped and each comma-space becomes &, giving ?a=1&b=2. Pair order follows HashMap
     * iteration, keys and values go in unencoded, and a comma-space inside a value is replaced
     * too. An empty map gives a lone ? and null gives an empty string.
     */
    public static String getAppendUrlForGetMethod(HashMap<String, String> params) {
        if (params != null)
            return "?" + params.toString().substring(1, params.toString().length() - 1)
                .replace(", ", "&");
        return "";
    }

    /**
     * Returns true only when Play services are available. Otherwise it shows the library's
     * resolution dialog with request code 9000 if the user can resolve the error, or just logs,
     * and returns false in both cases.
     */
    public static boolean checkPlayServices(AppCompatActivity mActivity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(mActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(mActivity, resultCode,
                    9000).show();
            } else {
                android.util.Log.i("AppUtil", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Only the Authorization header, built from token_type, a space and access_token, as in
     * addHeadersForApp.
     */
    public static HashMap<String, String> getAccessTokenHeader(Context mContext) {
        HashMap<String, String> header = new HashMap<>();

        SharedPreferences preferences = mContext
            .getSharedPreferences("Nutrition",
                Context.MODE_PRIVATE);
        String authentication = preferences.getString("token_type", "");
        authentication += " ";
        authentication += preferences
            .getString("access_token", "");
        header.put("Authorization", authentication);
        return header;
    }

    /**
     * The Nutrition preferences file read by the login check, the header builders, the selected
     * patient id and the FROM_FCM flag.
     */
    public static SharedPreferences getSP(Context mContext) {
        SharedPreferences preferences = mContext
            .getSharedPreferences("Nutrition",
                Context.MODE_PRIVATE);
        return preferences;
    }
    /**
     * 0 when no patient is selected.
     */
    public static long getCurrentSelectedPatientId(Context mContext) {
        SharedPreferences preferences = getSP(mContext);

        long patientId = preferences.getLong(
            "K_CURRENT_PATIENT_ID", 0);
        return patientId;
    }


    /**
     * Saves the record inside a DBFlow transaction on AppDatabase; save inserts or updates by
     * primary key, so repeated calls for one record keep a single row. Null input is ignored.
     */
    public static void storeProfileDetailsInDB(final UserInfoVO userInfoVO) {
             /* store profile details in database*/
        if (userInfoVO != null) {
            FlowManager.getDatabase(AppDatabase.class).executeTransaction(new ITransaction() {
                @Override
                public void execute(DatabaseWrapper databaseWrapper) {
                    userInfoVO.save(databaseWrapper);
                    Log.d("Test profile", "F");
                }
            });

        }
    }

    /**
     * Looks up the row whose patientId equals the selected id in preferences; querySingle returns
     * null when no row matches.
     */
    public static UserInfoVO getProfileDetailsFromDB(Context mContext) {
        return SQLite.select().from(UserInfoVO.class)
            .where(UserInfoVO_Table.patientId.eq(getSP(mContext).getLong(
                "K_CURRENT_PATIENT_ID", 0)))
            .querySingle();
    }

    /**
     * Writes the record as JSON into the PRIMARY_NUTRITIONIST preferences file under the profile
     * key, not into the database. Each call overwrites the previous value, so in a loop the last
     * record wins, and apply writes to disk asynchronously.
     */
    public static void storeNutritionistProfileDetailsInDB(final PatientNutritionistVO patientNutritionistVO,
                                Context mContext) {
             /* store nutritionist details in sharedPref*/
        if (patientNutritionistVO != null) {
            Log.d("AppUtil", "nutritionist profile details B " + convertToJsonString (patientNutritionistVO));
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("PRIMARY_NUTRITIONIST", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("profile", convertToJsonString (patientNutritionistVO)).apply();
        }
    }

    /**
     * Builds, but does not enqueue, a GET for the selected patient's complete record. The patient
     * id is fixed into the URL now, while onResponse reads the selected id again when the response
     * arrives. On code 0 it saves the UserInfoVO of each list entry whose id matches.
     */
    public static StringRequest createProfileDetailsRequest(final Context mContext) {
        long patientId=AppUtil.getCurrentSelectedPatientId(mContext);
        String url = "https://www.server.example"+"/patientWebservices/"+"patientCompleteRecord"+"?patientId="+patientId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
            url
            , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Starts as an empty ResponseVO, so a JSON parse failure leaves this default
                // object and the not-null branch runs with its default code; the network toast
                // below is reached only when Gson returns null.
                ResponseVO responseVO = new ResponseVO();
                Log.d("AppUtil", "patientCompleteRecord response "+response);
                if (response != null) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ResponseVO>() {
                    }.getType();
                    try {
                        responseVO = gson.fromJson(response, listType);
                    } catch (JsonParseException e) {
                        Log.e("AppUtil", "Exception Parsing Response VO : " + e.getMessage());
                    }
                    if (responseVO != null ) {
                        // Any non-zero code is dropped without a message. A null list or missing
                        // record inside the loop throws and is caught here.
                        if (responseVO.getCode() == 0) {
                            try {
                                List<PatientUserVO> patientUserList = responseVO.getPatientUserVO();
                                    for (PatientUserVO patientUserVO : patientUserList) {
                                    if (getCurrentSelectedPatientId(mContext) == patientUserVO.getPatientId()) {

                                        storeProfileDetailsInDB(patientUserVO.getRecordVO().getUserInfoVO());

                                    }

                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }


                        }
                    } else {

                        AppUtil.showToast(mContext, mContext.getString(R.string.networkError));
                    }
                } else {

                    AppUtil.showToast(mContext, mContext.getString(R.string.networkError));
                }
            }
        }
            , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("AppUtil", "Json response : " + error.getMessage());

                // Timeouts show a literal text through the application context, connection
                // failures show the network message, parse errors are only logged, and other types
                // such as server or auth failures show nothing.
                if (error instanceof TimeoutError) {
                    AppUtil.showToast(mContext.getApplicationContext(), "TimeoutError");

                } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    Log.d("AppUtil_OnErrorResponse", "NoConnectionError");
                    AppUtil.showToast(mContext, mContext.getString(R.string.networkError));
                } else if (error instanceof ParseError) {
                    Log.d("AppUtil_OnErrorResponse", "ParseError");
                }

            }
        })
        {
            // Volley asks for headers when it performs the request, so the stored token is read
            // then rather than when the request was built; the base headers are an empty map for
            // this request type.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = addHeadersForApp(mContext, super.getHeaders());

                return headers;
            }
        };
        // 10 s first timeout, 2 retries and backoff multiplier 2; Volley grows the timeout by
        // timeout times multiplier per retry, so the attempts wait 10 s, 30 s and 90 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
        return stringRequest;
    }

    /**
     * Same flow as createProfileDetailsRequest for the nutritionist list: on code 0 each entry is
     * written to preferences in order, so only the last one remains stored, and a null or empty
     * list stores nothing.
     */
    public static StringRequest createNutritionistDetailsRequest(final Context mContext) {
        long patientId=AppUtil.getCurrentSelectedPatientId(mContext);
        String url = "https://www.server.example"+"/webservices/"+"getPatientNutritionistsList"+"?patientId="+patientId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
            url
            , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseVO responseVO = new ResponseVO();
                Log.d("AppUtil", "nutritionist profile response "+response);
                if (response != null) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ResponseVO>() {
                    }.getType();
                    try {
                        responseVO = gson.fromJson(response, listType);
                    } catch (JsonParseException e) {
                        Log.e("AppUtil", "Exception Parsing Response VO : " + e.getMessage());
                    }
                    if (responseVO != null ) {
                        if (responseVO.getCode() == 0) {
                            try {
                                List<PatientNutritionistVO> patientNutritionistVOList =
                                    responseVO.getPatientNutritionistsList();
                                if (patientNutritionistVOList != null && patientNutritionistVOList.size() != 0 ) {
                                    for (PatientNutritionistVO patientNutritionistVO : patientNutritionistVOList) {

                                        storeNutritionistProfileDetailsInDB(patientNutritionistVO, mContext);
                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }


                        }
                    } else {

                        AppUtil.showToast(mContext, mContext.getString(R.string.networkError));
                    }
                } else {

                    AppUtil.showToast(mContext, mContext.getString(R.string.networkError));
                }
            }
        }
            , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("AppUtil", "Json response : " + error.getMessage());

                // Error handling matches the profile request: only timeouts and connection
                // failures produce a toast.
                if (error instanceof TimeoutError) {
                    AppUtil.showToast(mContext.getApplicationContext(), "TimeoutError");

                } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    Log.d("AppUtil_OnErrorResponse", "NoConnectionError");
                    AppUtil.showToast(mContext, mContext.getString(R.string.networkError));
                } else if (error instanceof ParseError) {
                    Log.d("AppUtil_OnErrorResponse", "ParseError");
                }

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = addHeadersForApp(mContext, super.getHeaders());

                return headers;
            }
        };
        // Same retry schedule as the profile request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
        return stringRequest;
    }
    /**
     * Despite its name, it uses a Volley ImageRequest sent with the app headers and decoded at
     * full size. It enqueues the request on the shared AppVolley queue at once, unlike the two
     * request factories above.
     */
    public static void setImageUsingPicasso( final Context fragmentActivity, String path, final ImageView image) {
        // Load the image from the server into the view, falling back to the launcher icon
        String imagePath = "https://www.server.example" + path;
        Log.i("imageUrl : ", imagePath);
        ImageRequest ir = new ImageRequest(imagePath,
            new Response.Listener<Bitmap>() {

                @Override
                public void onResponse(Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                }
            }, 0, 0, null,
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any failure, including an authentication error, replaces the image with the
                    // launcher icon.
                    image.setImageResource(R.mipmap.launcher_icon);
                }
            }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = addHeadersForApp(fragmentActivity, super.getHeaders());

                return headers;
            }
        };


        AppVolley.getRequestQueue().add(ir);

    }


    /**
     * Decodes the image and fits it into the desired width and height through ScalingUtilities
     * with FIT logic. It writes the result as a JPEG at quality 70 to a new image<millis>.jpg file
     * in the external storage root and returns that file's path.
     */
    public static String decodeFile(String path, int DESIREDWIDTH, int DESIREDHEIGHT) {
        String strMyImagePath = null;

        try {
            // Decode and scale image
            Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(
                ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT),
                DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

            // Store to tmp file
            String s = "image" + String.valueOf(System.currentTimeMillis()) + ".jpg";

            File f = new File(Environment.getExternalStorageDirectory(), s);

            // The path is recorded before writing, which is why each catch below resets it to null
            // so the caller falls back to the source path.
            strMyImagePath = f.getAbsolutePath();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                strMyImagePath = null;
            } catch (Exception e) {
                e.printStackTrace();
                strMyImagePath = null;
            }

            // Frees the scaled bitmap's pixels once written; the outer catch takes any Throwable,
            // including OutOfMemoryError while decoding, and leaves the result null.
            scaledBitmap.recycle();
            } catch (Throwable e) {
        }

        // The caller gets the original path back when decoding, scaling or writing the new file
        // failed.
        if (strMyImagePath == null) {
            return path;
        }
        return strMyImagePath;

    }

    /**
     * Serialises with a date pattern of weekday, month, day, time, numeric zone offset and year,
     * unlike the pattern in convertToJsonString, so dates in the two outputs are written
     * differently.
     */
    public static String getHealthRecordJson(HealthRecordVO healthRecordVO) {
        String jsonStr = "";
        jsonStr = new GsonBuilder()
            .setDateFormat("EEE MMM d HH:mm:ss Z yyyy").create()
            .toJson(healthRecordVO, new TypeToken<HealthRecordVO>(){
            }.getType());
        return jsonStr;
    }
    /**
     * Stores the flag in the Nutrition file; apply writes to disk asynchronously while the
     * in-memory value is visible at once.
     */
    public static void setFromFCMValue(Context context, boolean value) {

        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean("FROM_FCM", value);
        editor.apply();
    }

    /**
     * A missing flag reads as true.
     */
    public static boolean fromFCM(Context context) {
        return getSP(context).getBoolean("FROM_FCM", true);
    }

    /**
     * Returns the value as text, or an empty string when the key is absent or holds JSON null.
     * getString renders JSON null as the text null, so a literal string null is also treated as
     * absent. Numbers and booleans come back as their text, e.g. the number 5 as the string 5.
     */
    public static String getJsonString(JSONObject jsonObject,String name){
        String param="";
        try {
            if(jsonObject.has(name) && jsonObject.getString(name)!=null && !jsonObject.getString(name).equals("null")){
                param=jsonObject.getString(name);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Returns -1 when the key is missing or the value cannot be read as a number; numeric strings
     * are accepted and fractions truncated, so 12.7 or the text 12.7 gives 12.
     */
    public static int getJsonInt(JSONObject jsonObject,String name){
        int value=-1;
        try {
            if(jsonObject.has(name)){
                value=jsonObject.getInt(name);
            }

        } catch (JSONException e) {
            // keep the default value
        }
        return value;
    }
    /**
     * Same coercion as getJsonInt but defaults to 0, so a stored 0 and a missing key look the
     * same.
     */
    public static long getJsonLong(JSONObject jsonObject,String name){
        long value=0;
        try {
            if(jsonObject.has(name)){
                value=jsonObject.getLong(name);
            }

        } catch (JSONException e) {
            // keep the default value
        }
        return value;
    }

    /**
     * Builds the payment record from the logged-in profile, the pre-receipt model and the gateway
     * result. A status of 1 takes the reference from the TXNID entry of results, which must then
     * be non-null, and any other status sends 0. The orderId argument goes into orderDate, while
     * orderId carries the model's service order id. Exceptions such as a null profile are printed
     * and the partly filled object is returned.
     */
    public static JSONObject SaveUserRecordRazorPay(Context context,String orderId, Bundle results, int paymentStatus,
                                                    PreReceiptModel preReceiptModel, long consultationId){
        JSONObject param =null;
        try {

            param = new JSONObject();
            PatientUserVO userRecordVO = AppUtil.getPatientProfile(context);

            param.put("userProfileId", userRecordVO.getUserProfileId());
            param.put("patientId", userRecordVO.getPatientId());
            param.put("paymentType", "RAZORPAY");
            param.put("paymentStatus", paymentStatus);
            param.put("actualPrice", preReceiptModel.getActualPrice());
            if (paymentStatus == 1)
                param.put("paymentRefId", results.getString("TXNID"));
            else
                param.put("paymentRefId", "0");

            String updateDateFormat="yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                updateDateFormat, Locale.ENGLISH);
            // Payment time is the device's current local time in yyyy-MM-dd HH:mm:ss, formatted
            // with the English locale.
            String paymentDate = dateFormat.format(new Date());
            param.put("orderDate", orderId);
            param.put("paymentDate", paymentDate);
            param.put("remarks", "");
            param.put("couponCode", preReceiptModel.getCouponCode());
            JSONArray orderDetailArr = new JSONArray();

            param.put("txnAmount",preReceiptModel.getTotalPrice());
            param.put("patientName",userRecordVO.getFirstName());
            param.put("mobileNumber",userRecordVO.getPhoneNumber());



            // One order line for a single unit, with unitPrice and total both set to the model's
            // total price.
            JSONObject orderDetailTemplate = new JSONObject();
            orderDetailTemplate.put("skuCode", preReceiptModel.getStockKeepingUnit());
            orderDetailTemplate.put("discount", preReceiptModel.getDiscount());
            orderDetailTemplate.put("total", preReceiptModel.getTotalPrice());
            orderDetailTemplate.put("unitPrice", preReceiptModel.getTotalPrice());
            orderDetailTemplate.put("quantity", 1);
            orderDetailTemplate.put("couponPrice", preReceiptModel.getCouponPrice());
            orderDetailTemplate.put("couponCode", preReceiptModel.getCouponCode());
            orderDetailTemplate.put("consumerPrice",preReceiptModel.getConsumerPrice());
            orderDetailTemplate.put("discountType",preReceiptModel.getDiscountType());
            orderDetailTemplate.put("serviceType",preReceiptModel.getServiceType());

            orderDetailArr.put(orderDetailTemplate);

            param.put("orderDetails", orderDetailArr);
            // Puts mobileNumber again with the same value, which replaces the earlier entry
            // instead of adding a second one.
            param.put("mobileNumber", userRecordVO.getPhoneNumber());
            param.put("razorPayOrderId",preReceiptModel.getRazorPayOrderId());
            param.put("orderId",preReceiptModel.getServiceOrderId());


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }
    /**
     * Maps status codes 0 Scheduled, 1 Waiting, 2 Checked In, 3 Completed, 4 Cancelled and -1
     * Pending; any other code gives an empty string.
     */
    public static String getAppointmentStatus(int status){
        String appointmentStatus="";
        appointmentStatus=status==0?"Scheduled"
            :status==1?"Waiting"
            :status==4?"Cancelled"
            :status==3?"Completed"
            :status==2?"Checked In"
            :status==-1?"Pending":"";
        return appointmentStatus;
    }


}
