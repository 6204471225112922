package com.seldeto.emoneylib.AEPS;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seldeto.emoneylib.Object.SD;

// eKYC screen opened from MAA: the outlet whose KYC it is, from the SDK detail MAA hands on
public class EKYCPA extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("E-KYC");
        SD sdkDetail = (SD) getIntent().getSerializableExtra("SDKDetail");
        TextView detail = new TextView(this);
        detail.setPadding(48, 48, 48, 48);
        detail.setText(sdkDetail == null ? "SDK detail not available" : "Outlet ID: " + sdkDetail.getApiOutletID()
                + "\nMobile: " + sdkDetail.getApiOutletMob() + "\nPartner ID: " + sdkDetail.getApiPartnerID());
        setContentView(detail);
    }
}
