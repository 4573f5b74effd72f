/*
 * Shows server names in a dialog without a title and passes the tapped name to the
 * InterfaceGetSerName callback before dismissing. State arrives only through the constructors and
 * nothing is put in the arguments. An instance made by the empty constructor therefore has an
 * empty list and a null callback.
 */
package com.lordavia.magicbox;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DialogSelectServerFromList extends DialogFragment implements
		AdapterView.OnItemClickListener {

	ListView list;

	ArrayList<String> listServer = new ArrayList<String>();
	AdapterServerList adapterServer;

	EditText edit;

	InterfaceGetSerName interfaceGetSerNameCallback;

	public DialogSelectServerFromList() {
	}

	public DialogSelectServerFromList(
			InterfaceGetSerName interfaceGetSerNameCallback) {
		this.interfaceGetSerNameCallback = interfaceGetSerNameCallback;
	}

	/**
	 * The given list is kept by reference and becomes the adapter's data in onCreateView.
	 */
	public DialogSelectServerFromList(ArrayList<String> listServer,
			InterfaceGetSerName interfaceGetSerNameCallback) {
		this.listServer = listServer;
		this.interfaceGetSerNameCallback = interfaceGetSerNameCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_select_from_listview_server, container);

		list = (ListView) view.findViewById(R.id.listView1);
		adapterServer = new AdapterServerList(listServer);
		list.setAdapter(adapterServer);
		list.setOnItemClickListener(this);

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.setCanceledOnTouchOutside(false);
		// The title is removed here in onCreateDialog, because window features must be requested
		// before content is added to the window.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		String serName = (String) adapterServer.getItem(position);

		// The callback runs before the dismiss, so the caller receives the name while the dialog
		// is still showing.
		interfaceGetSerNameCallback.callbackGetSerName(serName);
		getDialog().dismiss();

	}

}
