package com.talvalio.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.R;
import com.talvalio.http.network.WalletNetManager;

import java.util.Map;

/**
 * Pays an order from the account balance after the user confirms the amount.
 * params carries orderType and orderAmt.
 */
class WalletPayManager {

    void show(final Context context, final String orderNo, String payKey, Map<String, Object> params,
              final PayManager.PayCallback callback) {
        final String orderType = FormatUtils.toSafeString(params.get("orderType"));
        final String orderAmt = FormatUtils.toSafeString(params.get("orderAmt"));
        new AlertDialog.Builder(context)
                .setTitle(R.string.walletpay)
                .setMessage(context.getString(R.string.wallet_pay_confirm, orderAmt))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFailure(new Exception(context.getString(R.string.pay_cancel)));
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new WalletTask().execute(orderNo, orderType, orderAmt);
                    }

                    class WalletTask extends AsyncTask<String, Void, Exception> {
                        @Override
                        protected Exception doInBackground(String... args) {
                            try {
                                WalletNetManager.payByWallet(args[0], args[1], args[2]);
                                return null;
                            } catch (Exception e) {
                                return e;
                            }
                        }

                        @Override
                        protected void onPostExecute(Exception error) {
                            if (error == null) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure(error);
                            }
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }
}
