/*
 * Full-screen dialog that shows a single drawable; the drawable id comes through the fragment
 * arguments, and tapping the image dismisses the dialog.
 */
package com.eltetia.oneshotfree.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltetia.oneshotfree.R;

public class ImageViewDialog extends DialogFragment {

    public static void showImageDialog(FragmentManager fragmentManager, int drawableId) {
        Bundle arguments = new Bundle();
        // Stored in the arguments so the dialog can rebuild the same image after recreation.
        arguments.putInt("drawable_id", drawableId);

        ImageViewDialog dialog = new ImageViewDialog();
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, "ImageViewDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the dialog is created; STYLE_NO_FRAME with the fullscreen style drops
        // the default dialog frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullscreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // Reads as 0 if the argument is absent.
        int drawableId = arguments.getInt("drawable_id");

        View view = inflater.inflate(R.layout.dialog_image_view, container, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_image_view);
        imageView.setImageResource(drawableId);
        imageView.setOnClickListener(new ImageDismissListener(this));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Done in onStart, after the dialog has been created, to stretch its window over the
            // whole screen instead of wrapping the image.
            dialog.getWindow().setLayout(width, height);
        }
    }

}
