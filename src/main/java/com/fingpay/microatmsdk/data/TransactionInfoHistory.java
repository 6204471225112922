package com.fingpay.microatmsdk.data;

import java.io.Serializable;

/** A transaction as the server recorded it (history, mini statement). */
public class TransactionInfoHistory implements Serializable {
    public String txnId;
    public String rrn;
    public String transactionType;
    public double amount;
    public String cardNumber;
    public String bankName;
    public boolean status;
    public String message;
    public String transactionTime;
}
