package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse media picker (not served). There is no one to pick here: the picker
 * page (MatisseActivity) answers with the files a run or test set with setFilesToPick, keeping those
 * of the chosen types, at most maxSelectable of them; with none it answers cancelled. The answer
 * comes back to the activity or fragment as an activity result, read with obtainResult and
 * obtainPathResult.
 */
public final class Matisse {
    static final String EXTRA_URIS = "extra_result_selection";
    static final String EXTRA_PATHS = "extra_result_selection_path";

    private static List<String> filesToPick = new ArrayList<>();

    final Activity activity;
    final Fragment fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /** The files (paths) the picker answers with, for a run or test to set. */
    public static void setFilesToPick(List<String> paths) {
        filesToPick = new ArrayList<>(paths);
    }

    static List<String> getFilesToPick() {
        return filesToPick;
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_URIS);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_PATHS);
    }
}
