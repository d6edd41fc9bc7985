/*
 * A screen that lets the user enter a purchase order number and notes for one supplier's checkout
 * and send them to the server, and change that checkout's delivery day. The checkout bean and its
 * supplier index come from the launching intent, and init sets up views and this shared state.
 * Tapping the delivery message asks the server which delivery step applies. The reply either opens
 * a delivery options fragment or opens a date picker limited to the offered days. Picking a day
 * sends a basket update, then a checkout summary reload replaces checkoutBean and redraws the
 * delivery line. The dates reply fills deliveryStage, selectedDate and missingDates, which the
 * picker and the basket update read later. Each request shows the shared loading dialog and hides
 * it again in both callbacks.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mivenex.countryfare.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiCallback;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.CheckoutBean;
import unnamed.CheckoutResponse;
import unnamed.CheckoutUtils;
import unnamed.DeliveryAddress;
import unnamed.DeliveryDatesResponse;
import unnamed.DeliveryOptionsFragment;
import unnamed.DialogListener;
import unnamed.FontManager;
import unnamed.InfoDialog;
import unnamed.LoadingDialog;
import unnamed.RequestMessages;

/**
 * Acts as its own date picker listener, so onDateSet receives the picked day. Every view field and
 * checkoutBean is set in init, which runs only after the session check in onCreate passes.
 */
public class OrderApproval extends FragmentActivity implements DatePickerDialog.OnDateSetListener {
    public Activity activity;
    public RelativeLayout headerLayout, homeButtonLayout, basketCountLayout,
            mainContainerLayout, poNumberLayout, notesLayout, deliveryDateMessageLayout;

    public ImageView basketImage;

    public EditText poNumberEdit, notesEdit;

    public ImageButton poNumberButton, notesButton;

    /**
     * Paired by index with imageButtons: slot 0 is the PO number field and slot 1 the notes field.
     * Both are filled in init, and the text watcher relies on this pairing to find a changed
     * field's clear button.
     */
    public final EditText[] editTexts = new EditText[2];

    public final ImageButton[] imageButtons = new ImageButton[2];

    public TextView orderApprovalTitle, basketCountText, arrowDeliveryText, estimatedDeliveryText;

    public LoadingDialog progressDialog;

    public Button submitButton;

    public CheckoutBean checkoutBean;

    /**
     * Holds the list result of the ListDeliveryAddresses reply; it stays null until that reply
     * arrives.
     */
    public ArrayList<DeliveryAddress> deliveryAddresses;

    public final String deliveryLabel = "Delivery";

    /**
     * Position of this screen's supplier in the checkout summary's list of beans. It is read from
     * the intent with a default of 0 and picks the bean again after each summary reload.
     */
    public int supplierIndex;

    /**
     * First and last offered delivery day as text in dateFormat's pattern. They come from the two
     * ends of the server's list, which is read as being in date order, and they bound the picker.
     */
    public String firstDate, lastDate;

    /**
     * Days between firstDate and lastDate that the server did not offer, in dateFormat's pattern.
     * Each dates reply rebuilds it, and showDatePicker turns it into the picker's disabled days.
     */
    public final ArrayList<String> missingDates = new ArrayList<>();

    public DatePickerDialog datePicker;

    /**
     * Last delivery step the server reported, compared against "Delivery Options" and "Delivery
     * Dates". It is empty until the first Ok dates reply, and updateSupplierBasket uses it to
     * decide whether to send selectedDate.
     */
    public String deliveryStage = "";

    /**
     * Delivery day that is preset or picked, as text in dateFormat's pattern. A list-of-days dates
     * reply sets it from the bean, and onDateSet sets it from the picker.
     */
    public String selectedDate;

    /**
     * Every date on this screen is parsed and formatted with this one pattern: day, full month
     * name and year, separated by spaces. Month names follow the device's default locale, so
     * server date strings are parsed and compared as that text.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");

    /**
     * One instance is attached to both edit fields, so onTextChanged has to work out which field's
     * text changed.
     */
    public final TextWatcher clearButtonWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            for (int i = 0; i < editTexts.length; i++) {
                // The changed text is the field's own text object, which picks the field, and its
                // clear button at the same index is updated.
                if (s == editTexts[i].getText()) {
                    updateClearButton(editTexts[i], imageButtons[i], s);
                    break;
                }
            }
        }
    };


    /**
     * Binds the views, applies the shared typeface and header colour, and reads the checkout bean
     * and supplier index from the intent. It then wires both edit fields to the clear-button
     * watcher and draws the delivery line.
     */
    public void init() {
        activity = this;
        progressDialog = new LoadingDialog(activity);
        headerLayout = (RelativeLayout) findViewById(R.id.relHeader);
        homeButtonLayout = (RelativeLayout) findViewById(R.id.relHomeButton);
        basketCountLayout = (RelativeLayout) findViewById(R.id.relBasketCount);
        mainContainerLayout = (RelativeLayout) findViewById(R.id.relMainContainer);
        poNumberLayout = (RelativeLayout) findViewById(R.id.relPONumber);
        notesLayout = (RelativeLayout) findViewById(R.id.relNotes);
        deliveryDateMessageLayout = (RelativeLayout) findViewById(R.id.relDeliveryDateMessage);

        orderApprovalTitle = (TextView) findViewById(R.id.txtOrderApproval);
        basketCountText = (TextView) findViewById(R.id.txtBasket);

        arrowDeliveryText = (TextView) findViewById(R.id.txtArrowDelivery);
        estimatedDeliveryText = (TextView) findViewById(R.id.txtEstimatedDelivery);

        basketImage = (ImageView) findViewById(R.id.imgBasket);

        poNumberButton = (ImageButton) findViewById(R.id.ibtnRelPONumber);
        notesButton = (ImageButton) findViewById(R.id.ibtnNotes);

        poNumberEdit = (EditText) findViewById(R.id.edtPONumber);
        notesEdit = (EditText) findViewById(R.id.edtNotes);

        submitButton = (Button) findViewById(R.id.btnSubmit);

        orderApprovalTitle.setTypeface(FontManager.getInstance().getTypeface());
        basketCountText.setTypeface(FontManager.getInstance().getTypeface());
        arrowDeliveryText.setTypeface(FontManager.getInstance().getTypeface());
        estimatedDeliveryText.setTypeface(FontManager.getInstance().getTypeface());
        submitButton.setTypeface(FontManager.getInstance().getTypeface());

        headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getHeaderColor()));
        setLayoutSquare(homeButtonLayout);
        setLayoutSquare(basketCountLayout);

        // The bean is read below without a null check, so the starting intent has to carry it
        // under "checkoutbean".
        checkoutBean = (CheckoutBean) getIntent().getSerializableExtra("checkoutbean");
        supplierIndex = getIntent().getIntExtra("supplierindex", 0);

        if (!TextUtils.isEmpty(checkoutBean.getApprovalTitle())) {
            orderApprovalTitle.setText(checkoutBean.getApprovalTitle());
        }

        // Both arrays use the same order, which keeps each field next to its own clear button by
        // index.
        editTexts[0] = poNumberEdit;
        editTexts[1] = notesEdit;

        imageButtons[0] = poNumberButton;
        imageButtons[1] = notesButton;

        // The listener is added only after both arrays are filled, so the watcher never meets an
        // empty slot.
        for (EditText e : editTexts) {
            e.addTextChangedListener(clearButtonWatcher);
        }

        // A delivery type of "O", in any case, makes the line show the delivery option code; any
        // other type shows the delivery date. Either value appears in green after the label and
        // two non-breaking spaces.
        if(checkoutBean.getDeliveryType().equalsIgnoreCase("O")){
            estimatedDeliveryText.setText(Html.fromHtml("Delivery&nbsp;&nbsp;<font color=\"#35B44B\">" + checkoutBean.getDeliveryOptionCode() +
                    "</font><font color=\"#c1c1c1\">  </font>"));
        }else{
            estimatedDeliveryText.setText(Html.fromHtml("Delivery&nbsp;&nbsp;<font color=\"#35B44B\">" + checkoutBean.getDeliveryDate() +
                    "</font><font color=\"#c1c1c1\">  </font>"));
        }
    }

    /**
     * Guarded so chained requests never show the dialog a second time while it is already up.
     */
    public final void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Only a dialog that is showing gets dismissed, so the error and success callbacks can both
     * call this freely.
     */
    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the clear button only while the field holds text. It also removes any error that
     * submitPurchaseOrder set, as soon as the user types.
     */
    public final void updateClearButton(EditText editText, ImageButton clearButton, CharSequence s) {
        if (editText != null && clearButton != null) {

            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            editText.setError(null);
        }
    }

    /**
     * Resizes a header button to the square side the application reports, keeping the rest of its
     * layout parameters.
     */
    public final void setLayoutSquare(RelativeLayout layout) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.height = SwiftCloudApplication.getInstance().getHeaderButtonSize();
        layoutParams.width = SwiftCloudApplication.getInstance().getHeaderButtonSize();
        layout.setLayoutParams(layoutParams);
    }

    /**
     * Hides the badge when the count is null or "0". Otherwise it shows the count and tints the
     * badge's shape background with the configured colour. A colour that fails to parse, or a
     * background that is not a GradientDrawable, throws and is caught, and the count stays visible
     * in its earlier colour.
     */
    public final void updateBasketCount() {
        String basketCount = SwiftCloudApplication.getInstance().getBasketCount();
        if (basketCount != null && !basketCount.equalsIgnoreCase("0")) {
            basketCountText.setVisibility(View.VISIBLE);
            basketCountText.setText(basketCount);
            try {
                if (SwiftCloudApplication.getInstance().basketCountColor != null && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().basketCountColor)) {
                    GradientDrawable bgShape = (GradientDrawable) basketCountText.getBackground();
                    bgShape.setColor(Color.parseColor(SwiftCloudApplication.getInstance().basketCountColor));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            basketCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the clicked view's id. The clear buttons only empty their field, and the text
     * watcher then hides the button.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.relHomeButton:
                onBackPressed();
                break;
            case R.id.relBasketCount:
                SwiftCloudApplication.getInstance().setBasketUpdated(false);
                Intent basketIntent = new Intent(this, Basket.class);
                startActivity(basketIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ibtnNotes:
                notesEdit.setText("");
                break;
            case R.id.ibtnRelPONumber:
                poNumberEdit.setText("");
                break;
            case R.id.btnSubmit:
                submitPurchaseOrder();
                break;
            case R.id.relDeliveryDateMessage:
                loadDeliveryDates();
                break;
            default:
                break;
        }
    }

    /**
     * PO number and notes are both required and are checked in that order. The first empty field
     * gets an error and focus, and nothing is sent. When both hold text, they go to the server in
     * a SubmitPOAuth request.
     */
    public void submitPurchaseOrder() {
        try {
            if (TextUtils.isEmpty(poNumberEdit.getText().toString())) {
                poNumberEdit.setError(getString(R.string.enter_po_number));
                poNumberEdit.requestFocus();
            } else if (TextUtils.isEmpty(notesEdit.getText().toString())) {
                notesEdit.setError(getString(R.string.enter_notes));
                notesEdit.requestFocus();
            } else {
                showProgress();
                List<NameValuePair> listParams = new ArrayList<>();
                listParams.add(new BasicNameValuePair("p_module", "SubmitPOAuth"));
                listParams.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getUserId()));
                listParams.add(new BasicNameValuePair("p_msg", RequestMessages.submitPOAuthMessage(poNumberEdit.getText().toString(), notesEdit.getText().toString())));
                new ApiRequest(activity, listParams, "SubmitPOAuth", new ApiCallback() {
                    @Override
                    public void onError(String tag, Exception e) {
                        dismissProgress();
                        // A failed request shows a generic error dialog and leaves the screen
                        // open, so the user can submit again.
                        new InfoDialog(activity, getString(R.string.error_title), getString(R.string.error_message), getString(R.string.button_ok), null, "");
                    }

                    @Override
                    public void onSuccess(String tag, Object result, ArrayList<?> listResult) {
                        dismissProgress();
                        if (result != null) {
                            ApiResponse response = (ApiResponse) result;
                            if (response.getStatus().equalsIgnoreCase("ok")) {
                                // An "ok" status, in any case, with an empty message falls back to
                                // "Order sent".
                                String message = TextUtils.isEmpty(response.getMessage()) ? "Order sent" : response.getMessage();
                                new InfoDialog(activity, response.getTitle(), message, getString(R.string.button_ok), null, "", new DialogListener() {
                                    @Override
                                    public void onPositiveClick(String tag, String text) {
                                        // The screen ends only when the user confirms the success
                                        // dialog, which hands RESULT_OK to the caller.
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeClick(String tag, String text) {

                                    }
                                });
                            } else {
                                // The order was not sent: the server says why.
                                new InfoDialog(activity, response.getTitle(), response.getMessage(), getString(R.string.button_ok), null, "");
                            }
                        }
                    }
                }).execute();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the checkout summary and takes the bean at supplierIndex from it, then redraws the
     * delivery line with that bean's date. When the index is past the end of the list, the old
     * bean is kept. A non-Ok status shows the server's title, message and button text.
     */
    public final void loadCheckoutSummary() {
        if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
            showProgress();
        }
        List<NameValuePair> listParams = new ArrayList<>();
        listParams.add(new BasicNameValuePair("p_module", "CheckoutSummary"));
        listParams.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getUserId()));
        listParams.add(new BasicNameValuePair("p_msg", RequestMessages.checkoutSummaryMessage()));
        new ApiRequest(activity, listParams, "CheckoutSummary", new ApiCallback() {
            @Override
            public void onError(String tag, Exception e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(String tag, Object result, ArrayList<?> listResult) {
                dismissProgress();
                if (result != null) {
                    CheckoutResponse checkoutResponse = (CheckoutResponse) result;
                    if (checkoutResponse.getStatus().equalsIgnoreCase("Ok")) {
                        ArrayList<CheckoutBean> checkoutBeans = checkoutResponse.getCheckoutBeans();
                        if (supplierIndex < checkoutBeans.size()) {
                            checkoutBean = checkoutBeans.get(supplierIndex);
                            estimatedDeliveryText.setText(Html.fromHtml("Delivery&nbsp;&nbsp;<font color=\"#35B44B\">" + checkoutBean.getDeliveryDate() +
                                    "</font><font color=\"#c1c1c1\">  </font>"));
                        }
                    } else {
                        new InfoDialog(activity, checkoutResponse.getTitle(), checkoutResponse.getMessage(), checkoutResponse.getButtonText(), "", "", new DialogListener() {
                            @Override
                            public void onPositiveClick(String tag, String text) {
                            }

                            @Override
                            public void onNegativeClick(String tag, String text) {
                            }
                        });
                    }
                }
            }
        }).execute();
    }

    /**
     * The reply dismisses the progress dialog; on an "Ok" response loadDeliveryAddresses, which runs
     * at the end of that path, shows it again until the addresses are in.
     */
    public void loadDeliveryDates() {
        try {
            showProgress();
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("p_module", "DeliveryDates"));
            listParams.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getUserId()));
            // The request names this bean's supplier by its cloud user id and supplier reference.
            listParams.add(new BasicNameValuePair("p_msg", RequestMessages.deliveryDatesMessage(checkoutBean.getCloudUserIdForSupplier(), checkoutBean.getSupplierReference())));
            new ApiRequest(activity, listParams, "DeliveryDates", new ApiCallback() {
                @Override
                public void onError(String tag, Exception e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(String tag, Object result, ArrayList<?> listResult) {
                    dismissProgress();
                    if (result != null) {
                        try {
                            DeliveryDatesResponse response = (DeliveryDatesResponse) result;
                            if (response.getStatus().equalsIgnoreCase("Ok")) {
                                // Stored for updateSupplierBasket, which reads this step to decide
                                // whether the chosen day is sent.
                                deliveryStage = response.getDeliveryStep();
                                // The options step hands over to DeliveryOptionsFragment in the
                                // frame container, passing the current option code, date and bean
                                // with purpose "dateUpdate". The transaction goes on the back
                                // stack, so Back returns to this screen.
                                if (response.getDeliveryStep().equalsIgnoreCase("Delivery Options")) {
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                    Fragment myFragment = new DeliveryOptionsFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("optionCode", checkoutBean.getDeliveryOptionCode());
                                    bundle.putString("deliveryDate", checkoutBean.getDeliveryDate());
                                    bundle.putString("purpose", "dateUpdate");
                                    bundle.putSerializable("obj", checkoutBean);
                                    myFragment.setArguments(bundle);
                                    fragmentTransaction.replace(R.id.frame, myFragment);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                } else if (response.getDeliveryStep().equalsIgnoreCase("Delivery Dates")) {
                                    // A value of "N", in any case, takes the list-of-days branch,
                                    // which disables the gaps. Any other value takes the range
                                    // branch, which disables no days.
                                    if (response.getAllDatesAvailable().equalsIgnoreCase("N")) {
                                        //Date Based
                                        ArrayList<String> availableDates = response.getAvailableDates();
                                        if (availableDates != null) {
                                            if (availableDates.size() > 0) {
                                                firstDate = availableDates.get(0);
                                                lastDate = availableDates.get(availableDates.size() - 1);
                                                // The preset day comes from the bean, with dashes
                                                // turned into spaces so that it parses with
                                                // dateFormat's space-separated pattern.
                                                selectedDate = checkoutBean.getDeliveryDate();
                                                try {
                                                    if (!TextUtils.isEmpty(selectedDate)) {
                                                        selectedDate = selectedDate.replace("-", " ");
                                                    }
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }

                                                // Cleared first, so days from an earlier reply do
                                                // not stay disabled.
                                                missingDates.clear();
                                                Date startDate = dateFormat.parse(firstDate);
                                                Date endDate = dateFormat.parse(lastDate);
                                                // Collect the days between the first and last date that are not offered
                                                String dtMissingDate = dateFormat.format(startDate);
                                                // Steps one day at a time from the first date. It
                                                // stops once the formatted day equals lastDate, or
                                                // once the date is no longer before endDate.
                                                // Example: the offered days are the 1st, 3rd and 4th
                                                // of a month. The loop formats the 2nd (not offered,
                                                // so added), then the 3rd (offered), then the 4th,
                                                // which equals lastDate and ends the loop.
                                                // missingDates then holds only the 2nd.
                                                for (Date date = startDate; !dtMissingDate.equalsIgnoreCase(lastDate) && date.before(endDate); ) {
                                                    // Adds a fixed 86,400,000 milliseconds; the int
                                                    // product 1000*60*60*24 fits without overflow.
                                                    date = new Date(date.getTime() + (1000 * 60 * 60 * 24));
                                                    dtMissingDate = dateFormat.format(date);
                                                    // This is an exact, case-sensitive string match, so
                                                    // an offered day written differently from
                                                    // dateFormat's output counts as missing.
                                                    if (!availableDates.contains(dtMissingDate)) {
                                                        missingDates.add(dtMissingDate);
                                                    }
                                                }

                                                // The picker opens on the preset day when there is
                                                // one, otherwise on the first offered day.
                                                if (!TextUtils.isEmpty(selectedDate)) {
                                                    showDatePicker(firstDate, lastDate, selectedDate);
                                                } else {
                                                    showDatePicker(firstDate, lastDate, firstDate);
                                                }

                                            }
                                        }
                                    } else {
                                        //Date Range
                                        ArrayList<String> listDateRange = response.getDateRange();
                                        // A range disables nothing, so every day from its first
                                        // entry to its last can be picked.
                                        missingDates.clear();
                                        if (listDateRange != null && listDateRange.size() > 0) {
                                            firstDate = listDateRange.get(0);
                                            lastDate = listDateRange.get(listDateRange.size() - 1);
                                            // This branch does not read the bean's date. It uses
                                            // whatever selectedDate already holds from an earlier
                                            // reply or pick, and falls back to the first day when
                                            // that is empty.
                                            if (!TextUtils.isEmpty(selectedDate)) {
                                                showDatePicker(firstDate, lastDate, selectedDate);
                                            } else {
                                                showDatePicker(firstDate, lastDate, firstDate);
                                            }
                                        }
                                    }
                                }
                                // Runs for every Ok reply, whichever step it reported, so the
                                // addresses load alongside either the options fragment or the
                                // picker.
                                loadDeliveryAddresses();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the supplier's delivery addresses. A reply replaces deliveryAddresses with its list
     * result, and an error leaves the earlier value in place.
     */
    public final void loadDeliveryAddresses() {
        showProgress();
        List<NameValuePair> listParams = new ArrayList<>();
        listParams.add(new BasicNameValuePair("p_module", "ListDeliveryAddresses"));
        listParams.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getUserId()));
        listParams.add(new BasicNameValuePair("p_msg", RequestMessages.listDeliveryAddressesMessage(checkoutBean.getCloudUserIdForSupplier(), checkoutBean.getSupplierReference())));
        new ApiRequest(activity, listParams, "ListDeliveryAddresses", new ApiCallback() {
            @Override
            public void onError(String tag, Exception e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(String tag, Object result, ArrayList<?> listResult) {
                dismissProgress();
                // The list result is cast without any check of its element type.
                deliveryAddresses = (ArrayList<DeliveryAddress>) listResult;
            }
        }).execute();
    }

    /**
     * Sends the bean's stored delivery and contact details back to the server with the chosen day.
     * On an Ok reply it reloads the checkout summary, so that checkoutBean and the delivery line
     * pick up the server's values. PO number and notes are taken from the bean, not from the edit
     * fields on screen.
     */
    public final void updateSupplierBasket() {
        String previousDelivery = checkoutBean.getPreviousDelivery();
        String vendorPartnerId = checkoutBean.getVendorPartnerId();

        String address = checkoutBean.getAddress();
        String addressLine1 = checkoutBean.getAddressLine1();
        String addressLine2 = checkoutBean.getAddressLine2();
        String country = checkoutBean.getCountry();

        String county = checkoutBean.getCounty();

        String phone = checkoutBean.getContactNumber();
        String email = checkoutBean.getContactEmail();

        String notes = checkoutBean.getNotes();

        String poNumber = checkoutBean.getPoNumber();

        // The day is sent only in the dates step. The options step, an empty selectedDate or any
        // other step sends an empty string. Example: with deliveryStage "Delivery Dates" and a
        // picked day, that day's text is sent; with deliveryStage still "" before any dates reply,
        // "" is sent.
        String date = deliveryStage.equalsIgnoreCase("Delivery Options") ? "" : deliveryStage.equalsIgnoreCase("Delivery Dates") ? org.apache.http.util.TextUtils.isEmpty(selectedDate) ? "" : selectedDate : "";

        showProgress();
        List<NameValuePair> listParams = new ArrayList<>();
        listParams.add(new BasicNameValuePair("p_module", "UpdateSupplierBasket"));
        listParams.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getUserId()));
        // The arguments are positional. The blank and null slots are sent empty for this update,
        // and the minimum and maximum delivery days come from the bean.
        listParams.add(new BasicNameValuePair("p_msg", RequestMessages.updateSupplierBasketMessage(checkoutBean.getSupplierReference(), previousDelivery, vendorPartnerId, address, addressLine1, addressLine2, country, county, "", date, phone, email, notes, "", poNumber, "", "", null, null, null, checkoutBean.getDeliveryMinDays(), checkoutBean.getDeliveryMaxDays(), null, null)));

        new ApiRequest(activity, listParams, "UpdateSupplierBasket", new ApiCallback() {

            @Override
            public void onError(String tag, Exception e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(String tag, Object result, ArrayList<?> listResult) {
                dismissProgress();
                if (result != null) {
                    // The reply is read as a CheckoutBean into a local variable that hides the
                    // field. The field itself changes only through loadCheckoutSummary.
                    CheckoutBean checkoutBean = (CheckoutBean) result;
                    if (checkoutBean.getStatus().equalsIgnoreCase("Ok")) {
                        loadCheckoutSummary();
                    } else if (checkoutBean.getStatus().equalsIgnoreCase("Fail")) {
                        new InfoDialog(activity, checkoutBean.getTitle(), checkoutBean.getMessage(), checkoutBean.getPositiveButtonText(), checkoutBean.getNegativeButtonText(), "", new DialogListener() {
                            @Override
                            public void onPositiveClick(String tag, String text) {
                            }

                            @Override
                            public void onNegativeClick(String tag, String text) {
                            }
                        });
                    }
                }
            }
        }).execute();
    }

    /**
     * Opens the picker limited to the range from firstDate to lastDate, with missingDates
     * disabled. It starts on selectedDate, or on the first date when that is empty. When either
     * bound is empty nothing happens, and a parse failure is caught before the dialog shows.
     */
    public void showDatePicker(String firstDate, String lastDate, String selectedDate) {
        try {
            if (!org.apache.http.util.TextUtils.isEmpty(firstDate) && !org.apache.http.util.TextUtils.isEmpty(lastDate)) {
                Date firstDeliveryDate = dateFormat.parse(firstDate);
                Date lastDeliveryDate = dateFormat.parse(lastDate);

                int year, month, day;
                if (!org.apache.http.util.TextUtils.isEmpty(selectedDate)) {
                    Date parserDate = dateFormat.parse(selectedDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(parserDate);
                    day = cal.get(Calendar.DAY_OF_MONTH);
                    // Calendar months count from zero, and this value goes to the picker
                    // unchanged; onDateSet passes the picker's month straight back into
                    // Calendar.MONTH.
                    month = cal.get(Calendar.MONTH);
                    year = cal.get(Calendar.YEAR);
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(firstDeliveryDate);
                    day = cal.get(Calendar.DAY_OF_MONTH);
                    month = cal.get(Calendar.MONTH);
                    year = cal.get(Calendar.YEAR);
                }

                String themeColor = SwiftCloudApplication.getInstance().getThemeColor();

                // The dialog is created once and then re-initialised on later openings with the
                // new start day. The picker only adds to its disabled days, so a dialog that holds
                // some is created anew.
                if (datePicker != null && datePicker.getDisabledDays() == null) {
                    datePicker.initialize(this, year, month, day);
                } else {
                    datePicker = DatePickerDialog.newInstance(this
                            , year, month, day);
                }

                datePicker.setThemeDark(false);
                Calendar maxDate = Calendar.getInstance();
                maxDate.setTime(lastDeliveryDate);
                // The bounds are set on every opening, so a reused dialog gets the latest reply's
                // range.
                datePicker.setMaxDate(maxDate);

                Calendar minDate = Calendar.getInstance();
                minDate.setTime(firstDeliveryDate);
                datePicker.setMinDate(minDate);

                datePicker.setAccentColor(themeColor);

                // An empty missingDates gives an empty array, so no day is disabled.
                Calendar[] disabledDays = new Calendar[missingDates.size()];
                for (int i = 0; i < missingDates.size(); i++) {
                    String strDate = missingDates.get(i);
                    Date parserDate = dateFormat.parse(strDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(parserDate);
                    disabledDays[i] = cal;
                }

                datePicker.setDisabledDays(disabledDays);
                // The picker is shown through the platform fragment manager, not the support
                // manager that holds the options fragment.
                datePicker.show(getFragmentManager(), "Datepickerdialog");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the picked day on a calendar that holds the current time of day. The time does not
     * matter, because only the day, month and year reach the formatted text. The result is stored
     * in selectedDate and sent with updateSupplierBasket.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                          int dayOfMonth) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date d = cal.getTime();

            selectedDate = dateFormat.format(d);
            updateSupplierBasket();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the reverse of the slide used when the basket opens from this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * The title feature is requested before setContentView, as the platform requires, and the
     * screen is kept on while this activity is visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_order_approval);
        // Views and checkout data are set up only when the session check passes.
        if (CheckoutUtils.checkSession(this)) {
            init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBasketCount();
    }
}
