package com.lordavia.magicbox;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * One FTP session for one file download: open, ask the size, read the stream, close.
 */
public class FtpUtility {

	private FTPClient client = new FTPClient();
	private String host, user, password;
	private InputStream serverStream;

	public FtpUtility(String host, String user, String password) {
		this.host = host;
		this.user = user;
		this.password = password;
	}

	public void openServerConnection() throws IOException {
		client.connect(host, ServerTasks.serverPort);
		if (!client.login(user, password))
			throw new IOException("Server login failed: " + client.getReplyString());
		client.enterLocalPassiveMode();
		client.setFileType(FTP.BINARY_FILE_TYPE);
	}

	/** The size of the file in bytes, or -1 when the server does not tell it. */
	public long getFtpFileSize(String path) throws IOException {
		String size = client.getSize(path);
		return size == null ? -1 : Long.parseLong(size.trim());
	}

	public InputStream getServerInputStream(String path) throws IOException {
		serverStream = client.retrieveFileStream(path);
		if (serverStream == null)
			throw new IOException("Download failed: " + client.getReplyString());
		return serverStream;
	}

	public void closeServerConnection() throws IOException {
		if (serverStream != null) {
			serverStream.close();
			client.completePendingCommand();
		}
		client.logout();
		client.disconnect();
	}
}
