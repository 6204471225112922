/*
 * Wraps a list of DthPlanChannels; the field stays null until something assigns it.
 */
package com.melvevia.lasipay.Api.Object;

import java.util.ArrayList;

public class DataRPDTHChannelList {
    ArrayList<DthPlanChannels> channels;

    public ArrayList<DthPlanChannels> getChannels() {
        return channels;
    }

}
