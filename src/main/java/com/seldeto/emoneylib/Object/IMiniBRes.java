/*
 * Holds the backend's mini-bank answer: a message and, when the transaction went through, its data
 * with tid, time and IDs. Neither field has a setter.
 */
package com.seldeto.emoneylib.Object;

// Answer of SDK/InitiateMiniBank and SDK/UpdateMiniBankStatus: the mini-bank transaction (data) or, without it, why not
public class IMiniBRes {
    private String msg;
    private Data data;

    /**
     * An answer built here carries only msg, so getData() returns null for it.
     */
    public IMiniBRes(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String tid, transactionTime, liveID, transactionID;

        public String getTid() {
            return tid;
        }

        public String getTransactionTime() {
            return transactionTime;
        }

        public String getLiveID() {
            return liveID;
        }

        public String getTransactionID() {
            return transactionID;
        }
    }
}
