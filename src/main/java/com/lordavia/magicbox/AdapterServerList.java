package com.lordavia.magicbox;

import java.util.ArrayList;

/**
 * The server names of the network, one row each.
 */
public class AdapterServerList extends AdapterGridView {

	public AdapterServerList(ArrayList<String> listServer) {
		super(listServer);
	}
}
