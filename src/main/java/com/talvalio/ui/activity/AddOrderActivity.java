/*
 * An activity that declares no members of its own; all of its behavior comes from BaseActivity.
 */
package com.talvalio.ui.activity;

import com.talvalio.base.BaseActivity;

public class AddOrderActivity extends BaseActivity {

}
