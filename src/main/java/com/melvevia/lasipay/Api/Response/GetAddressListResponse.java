/*
 * Adds the address list to the common status and message; Gson leaves it null when the key is
 * absent.
 */
package com.melvevia.lasipay.Api.Response;

import com.melvevia.lasipay.Api.Object.Address;

import java.util.List;

public class GetAddressListResponse extends BasicResponse {
    List<Address> addresses;

    public List<Address> getAddresses() {
        return addresses;
    }
}
