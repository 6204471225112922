/*
 * Runs a mini ATM screen: the user picks one of four transaction types, and the screen then
 * launches the imported micro-ATM SDK's MicroAtmLoginScreen and returns the outcome to its caller
 * through setResult. For the two amount-bearing types, the flow is InitiateMiniBank, which gets a
 * tid from the server, then getLocation, then fingpaySubmit, then onActivityResult, then
 * UpdateMiniBankStatus, which reports the final status back to the server. The other two types
 * skip both server calls and use a time-based tid. Device id and coordinates are read from and
 * cached in the shared Utility.INSTANCE, and a latitude or longitude of 0 is treated as not yet
 * known.
 */
package com.seldeto.emoneylib.MicroATM;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.fingpay.microatmsdk.HistoryScreen;
import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import com.google.android.material.snackbar.Snackbar;
import com.seldeto.emoneylib.AEPS.EKYCPA;
import com.seldeto.emoneylib.DropdownDialog.DDD;
import com.seldeto.emoneylib.Object.IMiniBRes;
import com.seldeto.emoneylib.Object.SD;
import com.seldeto.emoneylib.R;
import com.seldeto.emoneylib.Utils.GL;
import com.seldeto.emoneylib.Utils.RTPC;
import com.seldeto.emoneylib.Utils.Utility;

import java.util.ArrayList;
import java.util.Date;

public class MAA extends AppCompatActivity {
    /**
     * Request code for the SDK launch; onActivityResult uses it to tell the SDK result apart from
     * results it forwards to mGetLocation.
     */
    private final static int CODE = 123;
    private GL mGetLocation;
    private DDD mDropDownDialog;
    private ProgressDialog loader;
    private EditText amountEt, remarksEt;
    private String merchantId, password, mobile;
    private RTPC mRunTimePermissionCheck;
    SD intentSdkDetail;
    String intentPIN;
    private int intentUserID, intentOutletID, intentPartnerID, intentServiceType;
    private boolean intentIsBalanceOutSide;
    int intentSdkType;
    TextView btnTxt, transactionType;
    View txnTypeChooserView, amountView, remarkView;
    /**
     * Default partner id, kept only when no SD extra arrives; onCreate otherwise overwrites it
     * from the SD.
     */
    public String superMerchentId = "266";
    /**
     * Server transaction id for the current attempt. launchFingpay resets it to "0",
     * InitiateMiniBank replaces it, and UpdateMiniBankStatus reports against it.
     */
    private String tid = "0";
    ArrayList<String> arrayListType = new ArrayList<>();
    /**
     * Index into arrayListType. It starts at 0 before the user has chosen anything, which is why
     * launchFingpay also checks the label text.
     */
    int selectedTypePos = 0;
    private View fingPayBtn, historyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ma);
        setTitle("Mini ATM");
        mDropDownDialog = new DDD(this);
        mRunTimePermissionCheck = new RTPC();
        intentSdkType = getIntent().getIntExtra("SDKType", 0);
        intentSdkDetail = (SD) getIntent().getSerializableExtra("SDKDetails");
        intentPIN = getIntent().getExtras().getString("PIN", "0");
        intentUserID = getIntent().getExtras().getInt("USER_ID", 0);
        intentOutletID = getIntent().getExtras().getInt("OUTLET_ID", 0);
        intentIsBalanceOutSide = getIntent().getExtras().getBoolean("IS_BALANCE_OUTSIDE", false);
        intentPartnerID = getIntent().getExtras().getInt("PARTNER_ID", 0);
        intentServiceType = getIntent().getExtras().getInt("SERVICE_TYPE", 0);

        // Without an SD extra, merchantId, password and mobile stay null; fingpaySubmit checks the
        // first two with isValidString before launching the SDK.
        if (intentSdkDetail != null) {
            merchantId = intentSdkDetail.getApiOutletID();
            password = intentSdkDetail.getApiOutletPassword();
            mobile = intentSdkDetail.getApiOutletMob();
            superMerchentId = intentSdkDetail.getApiPartnerID();
        }

        // A single non-cancelable dialog is shared with GL, InitiateMiniBank and
        // UpdateMiniBankStatus, so every caller shows it through the same instance.
        loader = new ProgressDialog(this);
        loader.setMessage("Loading, Please wait...");
        loader.setCancelable(false);

        amountEt = findViewById(R.id.et_amount);
        transactionType = findViewById(R.id.transactionType);
        remarksEt = findViewById(R.id.et_remarks);
        txnTypeChooserView = findViewById(R.id.txnTypeChooserView);
        amountView = findViewById(R.id.amountView);
        remarkView = findViewById(R.id.remarkView);
        btnTxt = findViewById(R.id.btnTxt);

        fingPayBtn = findViewById(R.id.btn_fingpay);
        fingPayBtn.setOnClickListener(v -> launchFingpay());
        historyBtn = findViewById(R.id.btn_history);
        historyBtn.setOnClickListener(v -> historyFingpay());

        // The device id is fetched only when the shared cache is null or empty, so it is reused
        // across screens; onRequestPermissionsResult refreshes it after permissions are granted.
        if (Utility.INSTANCE.deviceId == null || Utility.INSTANCE.deviceId.isEmpty())
            Utility.INSTANCE.deviceId = Utility.INSTANCE.getDeviceId(this);
        mGetLocation = new GL(this, loader);
        // Zero in either coordinate counts as unknown, so updates start here only when no earlier
        // screen has cached a position; the callback just fills the shared cache.
        if (Utility.INSTANCE.lattitude == 0 || Utility.INSTANCE.longitude == 0)
            mGetLocation.startLocationUpdatesIfSettingEnable((lattitude, longitude) -> {
                Utility.INSTANCE.lattitude = lattitude;
                Utility.INSTANCE.longitude = longitude;
            });
        arrayListType.add("Cash Withdrawal");
        arrayListType.add("Cash Deposit");
        arrayListType.add("Balance Enquiry");
        arrayListType.add("Mini Statement");
        // The callback does nothing when the picked position equals the current one. Otherwise it
        // updates the label and button text, and shows the amount and remark fields only for
        // positions 0 and 1, the types that carry an amount.
        txnTypeChooserView.setOnClickListener(v -> mDropDownDialog.showDropDownPopup(v, selectedTypePos, arrayListType, (clickPosition, value, object) -> {
            if (selectedTypePos != clickPosition) {
                transactionType.setText("" + value);
                selectedTypePos = clickPosition;
                btnTxt.setText("Continue to " + value.toLowerCase());
                if (selectedTypePos == 0 || selectedTypePos == 1) {
                    amountView.setVisibility(View.VISIBLE);
                    remarkView.setVisibility(View.VISIBLE);
                } else {
                    amountView.setVisibility(View.GONE);
                    remarkView.setVisibility(View.GONE);
                }
            }
        }));

        // The KYC screen receives the same SD under the key "SDKDetail", which is not the key this
        // screen reads.
        findViewById(R.id.btn_kyc).setOnClickListener(v -> startActivity(new Intent(this, EKYCPA.class).putExtra("SDKDetail", intentSdkDetail).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from settings or a permission dialog triggers the
        // check again; the request is made if any one of the three permissions is missing.
        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
            mRunTimePermissionCheck.checkPhonePermission(this);
    }

    void launchFingpay() {
        // Clears any tid left over from an earlier attempt before a new one starts.
        tid = "0";
        // The label is empty until a choice is made in the dropdown, so this blocks submission
        // even though selectedTypePos already holds 0.
        if (selectedTypePos == -1 || transactionType.getText().toString().isEmpty()) {
            showSnackBar(findViewById(R.id.mainView), "Please select any type", Color.RED);
            return;
        }
        if (selectedTypePos == 0 && amountEt.getText().toString().isEmpty()) {
            amountEt.setError("Please enter amount.");
            amountEt.requestFocus();
            return;
        }
        if (selectedTypePos == 1 && amountEt.getText().toString().isEmpty()) {
            amountEt.setError("Please enter amount.");
            amountEt.requestFocus();
            return;
        }
        // Only positions 0 and 1 go through the server first; the others build a local tid such as
        // "fingpay12345" from a millisecond time of 12345. That local tid is passed on directly
        // and not stored in the field, so the field stays "0".
        if (selectedTypePos == 0 || selectedTypePos == 1) {
            InitiateMiniBank();
        } else {
            String tid = "fingpay" + String.valueOf(new Date().getTime());
            getLocation(tid);
        }
    }

    void getLocation(String tid) {
        // With cached coordinates the SDK launches at once. Otherwise it launches from inside the
        // location callback, which also caches the fix for later attempts.
        if (Utility.INSTANCE.lattitude != 0 && Utility.INSTANCE.longitude != 0) {
            fingpaySubmit(tid, Utility.INSTANCE.lattitude, Utility.INSTANCE.longitude);
        } else {
            if (mGetLocation != null) {
                mGetLocation.startLocationUpdates((lattitude, longitude) -> {
                    Utility.INSTANCE.lattitude = lattitude;
                    Utility.INSTANCE.longitude = longitude;
                    fingpaySubmit(tid, lattitude, longitude);
                });
            } else {
                mGetLocation = new GL(this, loader);
                mGetLocation.startLocationUpdates((lattitude, longitude) -> {
                    Utility.INSTANCE.lattitude = lattitude;
                    Utility.INSTANCE.longitude = longitude;
                    fingpaySubmit(tid, lattitude, longitude);
                });
            }
        }
    }

    /**
     * Launches the SDK for a result only when both credentials pass isValidString. Otherwise it
     * hands an error with code 201 to Utility.setResultData, with the merchant id checked first.
     */
    void fingpaySubmit(String tid, double lattitude, double longitude) {
        if (Utility.INSTANCE.isValidString(merchantId)) {
            if (Utility.INSTANCE.isValidString(password)) {
                Intent intent = new Intent(this, MicroAtmLoginScreen.class);
                intent.putExtra("MERCHANT_USERID", merchantId);
                intent.putExtra("MERCHANT_PASSWORD", password);
                intent.putExtra("AMOUNT", amountEt.getText().toString());
                intent.putExtra("REMARKS", remarksEt.getText().toString());
                intent.putExtra("MOBILE_NUMBER", mobile);
                // The amount is locked inside the SDK screen, so what was typed here is what gets
                // processed.
                intent.putExtra("AMOUNT_EDITABLE", false);
                intent.putExtra("TXN_ID", "" + tid);
                intent.putExtra("SUPER_MERCHANTID", superMerchentId);
                intent.putExtra("IMEI", Utility.INSTANCE.deviceId);
                intent.putExtra("LATITUDE", lattitude);
                intent.putExtra("LONGITUDE", longitude);
                // Maps the dropdown position to the SDK TYPE code: 0 to 2, 1 to 3, 2 to 4 and 3 to
                // 7. onActivityResult relies on returned TYPE 2 and 3 to pick the server
                // status-update path.
                switch (selectedTypePos) {
                    case 0:
                        // Checked again because this method can run later from a location
                        // callback; returning here drops the built intent without launching
                        // anything.
                        if (amountEt.getText().toString().isEmpty()) {
                            amountEt.setError("Please enter amount.");
                            amountEt.requestFocus();
                            return;
                        }
                        intent.putExtra("TYPE", 2);
                        break;
                    case 1:
                        if (amountEt.getText().toString().isEmpty()) {
                            amountEt.setError("Please enter amount.");
                            amountEt.requestFocus();
                            return;
                        }
                        intent.putExtra("TYPE", 3);
                        break;
                    case 2:
                        intent.putExtra("TYPE", 4);
                        break;
                    case 3:
                        intent.putExtra("TYPE", 7);
                        break;
                    case 4:
                        intent.putExtra("TYPE", 9);
                        break;
                    case 5:
                        intent.putExtra("TYPE", 10);
                        break;
                    case 6:
                        intent.putExtra("TYPE", 8);
                        break;
                }
                intent.putExtra("MICROATM_MANUFACTURER", 2);
                startActivityForResult(intent, CODE);
            } else Utility.INSTANCE.setResultData(this, false, "Password Error", "Password is wrong", 201);
        } else
            Utility.INSTANCE.setResultData(this, false, "Merchant Id Error", "Invalid Merchant Id", 201);
    }

    void historyFingpay() {
        // Uses the same credentials and device id as a transaction but needs no tid or location.
        Intent intent = new Intent(this, HistoryScreen.class);
        intent.putExtra("MERCHANT_USERID", merchantId);
        intent.putExtra("MERCHANT_PASSWORD", password);
        intent.putExtra("SUPER_MERCHANTID", superMerchentId);
        intent.putExtra("IMEI", Utility.INSTANCE.deviceId);
        startActivity(intent);
        // Finishing right after the launch means leaving the history screen returns to this
        // activity's caller, not to this screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go to mGetLocation, which started its own activity for a
        // result.
        if (requestCode == CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean status = data.getBooleanExtra("TRANS_STATUS", false);
                    String response = data.getStringExtra("MESSAGE");
                    String bankRrn = data.getStringExtra("RRN");
                    // A missing TYPE defaults to 2, so such a result is handled as an
                    // amount-bearing type and reported to the server.
                    int type = data.getIntExtra("TYPE", 2);
                    String cardNum = data.getStringExtra("CARD_NAME");
                    String bankName = data.getStringExtra("BANK_NAME");
                    // Types 2 and 3 report to the server with apiStatus 2 on success or 3 on
                    // failure, passing the RRN as the vendor id. Any other type returns straight
                    // to the caller.
                    if (type == 2 || type == 3) {
                        if (status)
                            UpdateMiniBankStatus(cardNum, bankName, data, bankRrn, intentOutletID, 2, response);
                        else UpdateMiniBankStatus(cardNum, bankName, data, bankRrn, intentOutletID, 3, response);
                    } else {
                        Intent intent = new Intent();
                        // Success gives ERROR_CODE 0 and the SDK message as is; failure gives 203
                        // and, for a message "Declined", the text "Error - Declined". The SDK
                        // extras are then merged over these.
                        intent.putExtra("ERROR_CODE", !status ? 203 : 0);
                        intent.putExtra("ERROR_MSG", "" + (status ? response + "" : "Error - " + response));
                        intent.putExtras(data);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // With no data the outcome is unknown, so amount-bearing types are still
                    // marked failed (status 3) on the server, since a tid already exists for them.
                    if (selectedTypePos == 0 || selectedTypePos == 1)
                        UpdateMiniBankStatus("", "", data, "", intentOutletID, 3, "Data not found");
                    else
                        Utility.INSTANCE.setResultData(this, false, "SDK Data Error", "SDK Data not available", 210);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Result codes other than OK and CANCELED fall through with no action, leaving
                // this screen open.
                if (selectedTypePos == 0 || selectedTypePos == 1)
                    UpdateMiniBankStatus("", "", data, "", intentOutletID, 3, "Canceled");
                else
                    Utility.INSTANCE.setResultData(this, false, "Canceled", "You have canceled", 210);
            }
        } else {
            if (mGetLocation != null)
                mGetLocation.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results from RTPC's request restart location tracking once granted; any other
        // request code belongs to mGetLocation.
        if (requestCode == mRunTimePermissionCheck.REQUEST_PERMISSIONS) {
            mRunTimePermissionCheck.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new RTPC.RequestSucess() {
                @Override
                public void sucess(String key) {
                    Utility.INSTANCE.deviceId = Utility.INSTANCE.getDeviceId(MAA.this);
                    if (mGetLocation != null) {
                        mGetLocation.startLocationUpdates((lattitude, longitude) -> {
                            Utility.INSTANCE.lattitude = lattitude;
                            Utility.INSTANCE.longitude = longitude;
                        });
                    } else {
                        mGetLocation = new GL(MAA.this, loader);
                        mGetLocation.startLocationUpdates((lattitude, longitude) -> {
                            Utility.INSTANCE.lattitude = lattitude;
                            Utility.INSTANCE.longitude = longitude;
                        });
                    }
                }
            });
        } else {
            if (mGetLocation != null)
                mGetLocation.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        // Lets mGetLocation stop its work before the activity itself pauses.
        if (mGetLocation != null)
            mGetLocation.onPause();
        super.onPause();
    }

    /**
     * The service code sent is the service type with "01" appended, so type 5 becomes "501". A
     * response with data supplies the tid and moves on to location; a null data block ends the
     * screen through setResultData with code 202.
     */
    public void InitiateMiniBank() {
        try {
            loader.show();
            Utility.INSTANCE.InitiateMiniBank(this, intentUserID, intentPIN, intentOutletID, intentPartnerID, intentServiceType + "01", "" + intentSdkType, amountEt.getText().toString().trim(), loader, object -> {
                IMiniBRes response = (IMiniBRes) object;
                if (response.getData() != null) {
                    tid = response.getData().getTid();
                    getLocation(tid);
                } else
                    Utility.INSTANCE.setResultData(this, false, "" + response.getMsg(), "Api Response Error", 202);
            });

        } catch (Exception e) {
            // A failure while starting the call is only logged; the loader shown above is not
            // dismissed here.
            e.printStackTrace();
        }
    }

    /**
     * Reports the final status for the current tid field and then always finishes the activity
     * with RESULT_OK, so the caller reads ERROR_CODE rather than the result code.
     */
    public void UpdateMiniBankStatus(String cardNum, String bankName, Intent data, String vendorId, int outletId, int apiStatus, String remark) {
        try {
            loader.show();
            Utility.INSTANCE.UpdateMiniBankStatus(this, cardNum, bankName, loader, vendorId, apiStatus, remark, outletId, tid, object -> {
                Intent intent = new Intent();
                // apiStatus 2 gives ERROR_CODE 0 and the plain remark; any other value gives 203,
                // so a remark "Canceled" becomes "Failed - Canceled".
                intent.putExtra("ERROR_CODE", apiStatus == 2 ? 0 : 203);
                intent.putExtra("ERROR_MSG", apiStatus == 2 ? remark : "Failed - " + remark);
                intent.putExtra("TXN_STATUS", apiStatus);
                // Skips an empty tid or the literal text "null"; a non-empty transaction id from
                // the server response replaces this value below.
                if (tid != null && !tid.isEmpty() && !tid.equalsIgnoreCase("null"))
                    intent.putExtra("RNP_TRANS_ID", tid);
                IMiniBRes miniBankResponse = (IMiniBRes) object;
                if (miniBankResponse.getData() != null) {
                    intent.putExtra("TRANS_TIME", miniBankResponse.getData().getTransactionTime());
                    intent.putExtra("RNP_LIVE_ID", miniBankResponse.getData().getLiveID());
                    if (miniBankResponse.getData().getTransactionID() != null && !miniBankResponse.getData().getTransactionID().isEmpty())
                        intent.putExtra("RNP_TRANS_ID", miniBankResponse.getData().getTransactionID());
                }
                // SDK extras are merged last, so any key they share with the ones above takes the
                // SDK's value. MESSAGE is set from the remark only when there is no SDK data.
                if (data != null)
                    intent.putExtras(data);
                else intent.putExtra("MESSAGE", "" + remark);
                setResult(RESULT_OK, intent);
                finish();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSnackBar(View view, String s, int color) {
        Snackbar snackbar = Snackbar.make(view, "" + s, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(color);
        TextView mainTextView = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
        // Allows up to five lines so longer messages are not cut to the Snackbar's shorter
        // default.
        mainTextView.setMaxLines(5);
        TextViewCompat.setTextAppearance(mainTextView, R.style.TextAppearance_AppCompat_Body2);
        snackbar.show();
    }
}
