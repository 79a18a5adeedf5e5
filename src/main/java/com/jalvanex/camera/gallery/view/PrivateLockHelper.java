package com.jalvanex.camera.gallery.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvanex.camera.R;
import com.jalvanex.camera.gallery.encrypt.EncryptConfig;
import com.jalvanex.camera.gallery.privatebox.PasswordHolder;

import java.nio.charset.Charset;

/**
 * Asks again for the private box's password when a screen showing a private item comes back after
 * the app left the foreground. Until the right password is given the item stays hidden; giving up
 * closes the screen.
 */
public class PrivateLockHelper {
    /** Set when the app left the foreground while a private item was open. */
    public static boolean needVerify = false;

    public static void startVerify(final Context context) {
        final PasswordHolder holder = EncryptConfig.getInstance(context).getPassword();
        if (!holder.isPasswordSet()) {
            needVerify = false;
            return;
        }
        final EditText field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.gallery_private_enter)
                .setView(field)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .create();
        dialog.show();
        // Set after show so that a wrong password keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] password = field.getText().toString().getBytes(Charset.forName("UTF-8"));
                field.setText("");
                if (holder.checkPassword(password)) {
                    needVerify = false;
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, R.string.gallery_private_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
