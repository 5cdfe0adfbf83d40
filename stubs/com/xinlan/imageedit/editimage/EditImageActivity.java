// Stand-in for the xinlan image editor's EditImageActivity: writes its input image unchanged to extra_output and returns that path.
package com.xinlan.imageedit.editimage;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows nothing. Started with the extras "file_path" (the image) and "extra_output" (where the
 * edited image goes), it copies the image to extra_output (nothing to do when both are the same
 * file) and finishes with RESULT_OK and "save_file_path" = extra_output. When the image is missing
 * or can't be copied it finishes with RESULT_CANCELED.
 */
public class EditImageActivity extends BaseActivity {

    private static final String EXTRA_FILE_PATH = "file_path";
    private static final String EXTRA_OUTPUT = "extra_output";
    private static final String EXTRA_SAVE_FILE_PATH = "save_file_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String inputPath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        String outputPath = getIntent().getStringExtra(EXTRA_OUTPUT);
        if (inputPath == null || outputPath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        File input = new File(inputPath);
        File output = new File(outputPath);
        try {
            if (!input.isFile()) {
                throw new IOException("no image at " + input);
            }
            if (!input.getCanonicalFile().equals(output.getCanonicalFile())) {
                copy(input, output);
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent result = new Intent();
        result.putExtra(EXTRA_SAVE_FILE_PATH, output.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    private static void copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
