/*
 * Sends a deliver-order request through one static client and parses that client's raw response
 * into a DeliverOrderResponse.
 */
package com.ixdeto.mbgw.sdk;

import com.ixdeto.mbgw.sdk.client.MbGwClient;
import com.ixdeto.mbgw.sdk.client.MbGwClientImpl;
import com.ixdeto.mbgw.sdk.request.DeliverOrderRequest;
import com.ixdeto.mbgw.sdk.response.DeliverOrderResponse;

public class DoOrderClient {
	
	/**
	 * Created once at class load and reused by every doDeliverOrder call, including concurrent
	 * ones.
	 */
	private static MbGwClient client = new MbGwClientImpl();
	
	public static DeliverOrderResponse doDeliverOrder(DeliverOrderRequest param) {
		return DeliverOrderResponse.parse(client.execute(param).getRawResponse());
	}
}
