/*
 * Subclasses the Umeng socialize EntryActivity unchanged, inheriting all of its behaviour.
 */
package com.talvalio.apshare;

import com.umeng.socialize.media.EntryActivity;

public class ShareEntryActivity extends EntryActivity {

}
