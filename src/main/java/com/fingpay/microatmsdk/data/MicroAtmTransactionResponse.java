/*
 * Holds a transaction answer's fields as Gson fills them; transact copies each of them into the
 * result intent, and miniStatement stays null unless the server sends it.
 */
package com.fingpay.microatmsdk.data;

import java.util.ArrayList;

/** The server's answer to a card transaction. */
public class MicroAtmTransactionResponse {
    public String rrn;
    public String message;
    public double transactionAmount;
    public double balanceAmount;
    public String cardNumber;
    public String bankName;
    public String transactionTime;
    public ArrayList<TransactionInfoHistory> miniStatement;
}
