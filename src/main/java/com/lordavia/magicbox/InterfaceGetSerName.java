package com.lordavia.magicbox;

/**
 * Receives the server name picked in DialogSelectServerFromList.
 */
public interface InterfaceGetSerName {
	void callbackGetSerName(String serName);
}
