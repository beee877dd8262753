/*
 * Static entry points for delivering and changing orders. Both send their request through one
 * shared gateway client, which returns a JSON-object response, and pass its raw text to the
 * matching response type's parse method.
 */
package com.ixdeto.mbgw.sdk;

import com.ixdeto.mbgw.sdk.client.MbGwClient;
import com.ixdeto.mbgw.sdk.client.MbGwClientImpl;
import com.ixdeto.mbgw.sdk.request.DeliverOrderRequest;
import com.ixdeto.mbgw.sdk.request.OrderChangeRequest;
import com.ixdeto.mbgw.sdk.response.DeliverOrderResponse;
import com.ixdeto.mbgw.sdk.response.OrderChangeResponse;

public class MabangOrderClient {
    private static MbGwClient client = new MbGwClientImpl();

    public static DeliverOrderResponse doDeliverOrder(DeliverOrderRequest request) {
        return DeliverOrderResponse.parse(client.execute(request).getRawResponse());
    }

    public static OrderChangeResponse doChangeOrder(OrderChangeRequest orderChangeRequest) {
        return OrderChangeResponse.parse(client.execute(orderChangeRequest).getRawResponse());
    }
}
