/*
 * One callback for any tapped item; receivers cast the Object to the type they expect.
 */
package com.melvevia.lasipay.Shopping.Interfaces;

public interface ClickView {
    void onClick(Object object);
}
