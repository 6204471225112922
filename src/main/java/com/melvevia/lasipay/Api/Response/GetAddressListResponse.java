package com.melvevia.lasipay.Api.Response;

import com.melvevia.lasipay.Api.Object.Address;

import java.util.List;

// The user's delivery addresses
public class GetAddressListResponse extends BasicResponse {
    List<Address> addresses;

    public List<Address> getAddresses() {
        return addresses;
    }
}
