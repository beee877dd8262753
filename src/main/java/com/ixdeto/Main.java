/*
 * Sends one deliver-order request for "1" through the static order client and ignores the parsed
 * result.
 */
package com.ixdeto;

import com.ixdeto.mbgw.sdk.MabangOrderClient;
import com.ixdeto.mbgw.sdk.request.DeliverOrderRequest;

public class Main {

    public static void main(String[] args) {
        MabangOrderClient.doDeliverOrder(new DeliverOrderRequest("1"));
    }

}
