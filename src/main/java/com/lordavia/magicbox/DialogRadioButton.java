/*
 * Builds a non-cancelable single-choice AlertDialog that starts with no item selected (-1) and has
 * no buttons. Tapping an item passes its index to onOkClicked and then dismisses the dialog.
 */
package com.lordavia.magicbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

// This class is for dialog box with RadioButton
public  abstract class  DialogRadioButton extends AlertDialog.Builder{
    private ArrayList<Integer> selectedItems = null;
    private String[] items;
    private Context context;
    private AlertDialog.Builder builder;

    public DialogRadioButton(Context context, String title, String[] items) {
        super(context);
        this.context = context;
        this.items = items;
        builder = null;
        selectedItems = new ArrayList();

        setTitle(title);

        this.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onOkClicked(which);
                dialog.dismiss();
            }
        });

        // With cancel off, the back key or an outside tap cannot close it, so choosing an item is
        // the only way to close it.
        this.setCancelable(false);
    }

    public abstract void onOkClicked(int selectedIndex);
}
