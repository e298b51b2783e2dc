/*
 * Describes one payment option offered to the user: a type code, display name, hint text, and
 * selectable, default and selected flags. The type code is matched against PayManager.PayType to
 * pick a drawable icon and a string resource used as an event id. Both lookups return -1 when no
 * case matches.
 */
package com.talvalio.model.entity;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.talvalio.R;
import com.talvalio.pay.PayManager;

public class PayTypeBean {
	/**
	 * payType:支付类型
	 * payTypeName:支付类型名称
	 * info:支付类型提示语*/
	public PayTypeBean() {
		super();
	}

	private String payType;
	private String payTypeName;
	private String info;
	/**
	 * The three flags are independent fields; nothing here stops an item from being selected while
	 * not selectable.
	 */
	private boolean isSelectable;
	private boolean isDefault;
	private boolean isSelected;
	
	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public void setSelectable(boolean isSelectable) {
		this.isSelectable = isSelectable;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public boolean isSelected(){
		return isSelected;
	}

	@DrawableRes
	public int getIcon() {
		// The constants are compared first, so a null payType falls through to -1 instead of
		// throwing. SWITFPASS_ALI shares the Alipay icon.
		if (PayManager.PayType.ALIPAY.codeStr().equals(payType) || PayManager.PayType.SWITFPASS_ALI.codeStr().equals(payType)) {
			return R.drawable.bg_selector_item_paytype_icon_alipay;
		} else if (PayManager.PayType.WXPAY.codeStr().equals(payType)) {
			return R.drawable.bg_selector_item_paytype_icon_wxpay;
		} else if (PayManager.PayType.UNION.codeStr().equals(payType)) {
			return R.drawable.bg_selector_item_paytype_icon_union;
		} else if (PayManager.PayType.BCMPAY.codeStr().equals(payType)) {
			return R.drawable.bg_selector_item_paytype_icon_bcmpay;
		} else if (PayManager.PayType.WALLETPAY.codeStr().equals(payType)) {
			return R.drawable.bg_selector_item_paytype_icon_walletpay;
		} else  {
			// 未知的支付类型
			return -1;
		}
	}

	@StringRes
	public int getEventIdRsId() {
		// Resolved through PayType.parse, so SWITFPASS_ALI gets its own event string here. Any
		// type not listed returns -1, which callers must not pass on as a resource id.
		PayManager.PayType payTypeTmp = PayManager.PayType.parse(payType);
		switch (payTypeTmp) {
			case ALIPAY:
				return R.string.event_cxyapp_e_pay_alipay;
			case WXPAY:
				return R.string.event_cxyapp_e_pay_wxpay;
			case UNION:
				return R.string.event_cxyapp_e_pay_unionpay;
			case BCMPAY:
				return R.string.event_cxyapp_e_pay_bcmpay;
			case WALLETPAY:
				return R.string.event_cxyapp_e_pay_walletpay;
			case SWITFPASS_ALI:
				return R.string.event_cxyapp_e_pay_wftpay_ali;
			default:
				return -1;
		}
	}

	@Override
	public String toString() {
		// Prints the flags inside quotes, like the strings.
		return "PayTypeBean{" +
				"payType='" + payType + '\'' +
				", payTypeName='" + payTypeName + '\'' +
				", info='" + info + '\'' +
				", isSelectable='" + isSelectable + '\'' +
				", isDefault='" + isDefault + '\'' +
				", isSelected='" + isSelected + '\'' +
				'}';
	}
}
