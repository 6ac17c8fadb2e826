package com.philips.bluray.security.permission;

/**
 * A file named in a credential, with its read and write flags. Its first path element is the
 * grantor's organisation id in hex (the data area layout).
 */
class CredentialFilename {
	private final String filename;
	private final boolean read;
	private final boolean write;

	CredentialFilename(String filename, boolean read, boolean write) {
		this.filename = filename;
		this.read = read;
		this.write = write;
	}

	String getFilename() {
		return filename;
	}

	String getRead() {
		return String.valueOf(read);
	}

	String getWrite() {
		return String.valueOf(write);
	}

	String getActions() {
		return read && write ? "read,write" : write ? "write" : "read";
	}

	int getFileGrantorID() throws NumberFormatException {
		String s = filename.startsWith("/") ? filename.substring(1) : filename;
		int i = s.indexOf('/');
		return (int) Long.parseLong(i < 0 ? s : s.substring(0, i), 16);
	}

	public String toString() {
		return filename + " (" + getActions() + ")";
	}
}
