/*
 * Shows a title-less dialog with one message and an OK button. Pressing OK dismisses it and, when
 * showResult is set, hands the outcome back to the host activity. keyInjection takes precedence
 * over finishActivity. The key-injection screen gets the message through onDialogClosed,
 * finishActivity simply finishes the activity, and otherwise the login screen returns a result
 * intent and finishes.
 */
package garteto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fingpay.microatmsdk.MATMKeyInjectionScreen;
import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import com.fingpay.microatmsdk.R;
import com.fingpay.microatmsdk.utils.Utils;

public final class ResultDialog extends Dialog {

    private String message;
    /**
     * When false, OK only dismisses the dialog.
     */
    private boolean showResult;
    private boolean keyInjection;
    private boolean finishActivity;
    Activity activity;

    public ResultDialog(Activity activity, String message, boolean showResult, boolean keyInjection, boolean finishActivity) {
        super(activity, R.style.CustomAlertDialog);
        this.activity = activity;
        this.message = message;
        this.showResult = showResult;
        this.keyInjection = keyInjection;
        this.finishActivity = finishActivity;
    }

    private TextView messageView;
    private Button okButton;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fingpay_custom_dialog);

        messageView = findViewById(R.id.tv_message_fingpay);
        messageView.setText(message);

        okButton = findViewById(R.id.btn_ok_fingpay);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
                if (showResult) {
                    if (keyInjection) {
                        // When keyInjection is set, the host must be the key-injection screen; the
                        // null check covers only a null activity, not one of another type.
                        MATMKeyInjectionScreen keyInjectionScreen = (MATMKeyInjectionScreen) activity;
                        if (keyInjectionScreen != null) {
                            keyInjectionScreen.onDialogClosed(message);
                        }
                    } else if (finishActivity) {
                        activity.finish();
                    } else {
                        // Likewise, on this path the host must be the login screen, since the cast
                        // is unchecked.
                        MicroAtmLoginScreen microAtmLoginScreen = (MicroAtmLoginScreen) activity;
                        if (microAtmLoginScreen != null) {
                            Utils.trace();
                            Intent data = new Intent();
                            // TRANS_STATUS is always false on this path, and MESSAGE and the
                            // screen's txnId go back with it.
                            data.putExtra("TRANS_STATUS", false);
                            Utils.trace();
                            data.putExtra("MESSAGE", message);
                            Utils.trace();
                            data.putExtra("TXN_ID", microAtmLoginScreen.txnId);
                            new StringBuilder("TXN ID :").append(microAtmLoginScreen.txnId);
                            Utils.trace();
                            // A non-empty message returns RESULT_OK and an empty one
                            // RESULT_CANCELED. Both carry the same extras before the screen
                            // finishes.
                            if (Utils.isNotEmpty(message)) {
                                microAtmLoginScreen.setResult(Activity.RESULT_OK, data);
                            } else {
                                microAtmLoginScreen.setResult(Activity.RESULT_CANCELED, data);
                            }
                            microAtmLoginScreen.finish();
                        }
                    }
                }
            }
        });
    }
}
