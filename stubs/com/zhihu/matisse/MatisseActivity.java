package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for Matisse's picker page (the picker is not served): picks, in order, the files set
 * with Matisse.setFilesToPick that are of the chosen types, at most the chosen count, and answers
 * with their uris and paths; with none it answers cancelled. It closes at once.
 */
public class MatisseActivity extends Activity {
    static final String EXTRA_TYPES = "types";
    static final String EXTRA_MAX = "max";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_ORIENTATION = "orientation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent request = getIntent();
        int theme = request.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(request.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

        ArrayList<String> types = request.getStringArrayListExtra(EXTRA_TYPES);
        int max = request.getIntExtra(EXTRA_MAX, 1);
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (String path : Matisse.getFilesToPick()) {
            if (paths.size() >= max) {
                break;
            }
            for (String type : types) {
                if (MimeType.valueOf(type).matches(path)) {
                    paths.add(path);
                    uris.add(Uri.fromFile(new File(path)));
                    break;
                }
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Matisse.EXTRA_URIS, uris)
                    .putStringArrayListExtra(Matisse.EXTRA_PATHS, paths));
        }
        finish();
    }
}
