/*
 * Posts a receipt's JSON to the "receipt" path and passes the answer's "accepted" flag to the
 * receipt's hook, on the background thread.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.utils.MRGSThreadUtil;

/**
 * Sends requests to the server in the background and hands each answer back.
 */
public final class MRGSTransferManager {
    public static void addToSendingBuffer(MRGSRequest.BankCheckReceipt receipt) {
        MRGSThreadUtil.invokeInBackground(() -> {
            // A send or parse failure, or an answer without the flag, counts as refused, so the
            // hook then hears false.
            boolean accepted = false;
            try {
                accepted = new HttpRequest("receipt", receipt.toJson()).send().optBoolean("accepted");
            } catch (Exception e) {
                MRGSLog.error("MRGSTransferManager couldn't send the receipt: " + e);
            }
            receipt.onChecked(accepted);
        });
    }
}
