package com.talvalio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A violation the coupon picker is opened for; sent with coupon.getCoupons so the server can tell
 * which coupons apply.
 */
public class SelectCouponsTempViolation implements Parcelable {

    private String violationId;
    private String fine;
    private String poundage;

    protected SelectCouponsTempViolation(Parcel in) {
        violationId = in.readString();
        fine = in.readString();
        poundage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(violationId);
        dest.writeString(fine);
        dest.writeString(poundage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectCouponsTempViolation> CREATOR = new Creator<SelectCouponsTempViolation>() {
        @Override
        public SelectCouponsTempViolation createFromParcel(Parcel in) {
            return new SelectCouponsTempViolation(in);
        }

        @Override
        public SelectCouponsTempViolation[] newArray(int size) {
            return new SelectCouponsTempViolation[size];
        }
    };
}
