/*
 * Callback that receives a PrintRequest.PrintDataResponse once it is available.
 */
package com.elledor.mytaxidriver.helper;

import com.elledor.mytaxidriver.helper.print.PrintRequest;

public interface IDestAddressReceiver {
    public void receivedDestAddress(PrintRequest.PrintDataResponse pack);
}
