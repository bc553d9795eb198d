// Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. WeChat (a host program) and
// WeChat Pay (a billing service) are not here, so:
// - a share request (SendMessageToWX.Req) is kept, readable through getLastShareRequest();
// - a pay request (PayReq) is kept (getLastPayRequest()) and answered as WeChat does, by starting
//   the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent hands a BaseResp to its handler.
//   The answer is unpaid (errCode -2, cancelled) unless a test has called setPaid(true).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_ERR_STR = "wxapi_resp_errstr";

    private static SendMessageToWX.Req lastShareRequest;
    private static PayReq lastPayRequest;
    private static boolean paid;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    // For tests only: whether WeChat Pay answers the next pay requests as paid.
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static SendMessageToWX.Req getLastShareRequest() {
        return lastShareRequest;
    }

    public static PayReq getLastPayRequest() {
        return lastPayRequest;
    }

    private static class WXApi implements IWXAPI {

        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true, with no check of appId or of an installed WeChat app, whereas the SDK's
            // call returns false when registration fails.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendMessageToWX.Req) {
                lastShareRequest = (SendMessageToWX.Req) req;
                return true;
            }
            if (req instanceof PayReq) {
                lastPayRequest = (PayReq) req;
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, paid ? 0 : -2);
                intent.putExtra(EXTRA_ERR_STR, paid ? "" : "cancelled");
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }
            // Any other request type is neither kept nor answered and gives false, where the SDK
            // would pass it on to WeChat.
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only intents built by sendReq above carry these extras, so an intent that WeChat
            // itself sends is not recognised and gives false without calling the handler.
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
