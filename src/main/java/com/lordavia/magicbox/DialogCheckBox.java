/*
 * Builds a non-cancelable multiple-choice AlertDialog with an OK button and hands the subclass the
 * indexes left checked. A multi-choice listener adds or removes each index as its box is toggled,
 * and OK, routed through this class's onClick, passes that list to onOkClicked in the order the
 * boxes were checked.
 */
package com.lordavia.magicbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

// This class is for dialog box with checkBox
public abstract class DialogCheckBox extends AlertDialog.Builder implements DialogInterface.OnClickListener {
    private ArrayList<Integer> selectedItems = null;
    private String[] items;
    private Context context;
    private AlertDialog.Builder builder;

    public DialogCheckBox(Context context, String title, String[] items) {
        super(context);
        this.context = context;
        this.items = items;
        builder = null;
        selectedItems = new ArrayList();


        setTitle(title);
        setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() { // When value selected in dialog this method can determined which value is selected

            @Override
            public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                if (isChecked) {
                    selectedItems.add(indexSelected);
                } else if (selectedItems.contains(indexSelected)) {
                    // Integer.valueOf makes this remove(Object), which drops the index by value;
                    // remove(int) would drop by position, so unchecking item 3 in a two-entry list
                    // would throw.
                    selectedItems.remove(Integer.valueOf(indexSelected));
                }
            }
        });

        setPositiveButton("OK", this);
        setCancelable(false);
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE)
            onOkClicked(selectedItems);
        else
            onCancelClicked(dialog);
    }

    public void onCancelClicked(DialogInterface dialog) {
        dialog.dismiss();
    }

    public abstract void onOkClicked(ArrayList<Integer> selectedIndexes);
}
