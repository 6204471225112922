/*
 * Plain holder for two Strings, text and ci, each with a getter and setter; both start null.
 */
package com.melvevia.lasipay.Api.Object;

public class PidDataSkey {

    public String text;

    public String getCi() {
        return ci;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    public String ci;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
