package com.melvevia.lasipay.Shopping.Activity;

import androidx.appcompat.app.AppCompatActivity;

// Opened by the shop screens; issue 5 fills it
public class CartDetailActivity extends AppCompatActivity {
}
