/*
 * Receives WeChat SDK responses through the Umeng callback activity and routes them by type, then
 * finishes itself. A mini-program launch response has its extMsg read and goes nowhere else. An
 * auth response is posted as an App_WechatLoginBack event and is forwarded to the parent unless
 * its state is "cxy_wx_login".
 */
package com.talvalio.wxapi;

import android.content.Context;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

  @Override
  public void onResp(BaseResp baseResp) {
    if (null != baseResp) {
      LogUtils.logErrorNamed("WXPay", "WXEntryActivity:BaseResp->" + baseResp.toString() + "resp.errCode"+baseResp.errCode);
    }
    if (null != baseResp
        && baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
      String extraData = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
    } else if (null != baseResp && baseResp instanceof SendAuth.Resp) {
      SendAuth.Resp resp = (SendAuth.Resp) baseResp;
      EventUtils.postEvent(new Event("App_WechatLoginBack").addData("resp",resp), false);
      if (!"cxy_wx_login".equals(resp.state)) {
        dispatchResponseSafely(baseResp);
      }
    } else if (null == baseResp
        || !(baseResp instanceof SendMessageToWX.Resp)
        || baseResp.errCode != -2) {

      super.onResp(baseResp);
    }
    // Every path ends here, so the activity closes after any response unless it is already
    // finishing.
    if (!isFinishing()) {
      finish();
    }
  }

  /**
   * 分发响应，若分发过程有异常，toast提示并关闭当前页面
   */
  private void dispatchResponseSafely(BaseResp baseResp) {
    try {
      super.onResp(baseResp);
    } catch (final Exception e) {
      if (!isFinishing()) {
        ToastUtils.showShort((Context) this, "返回异常");
        finish();
      }
    }
  }
}
