package com.drarinor.applib.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    public boolean isValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
