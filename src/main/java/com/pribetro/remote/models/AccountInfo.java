/*
 * Serializable holder for account flags and the root folder id. Premium status and root folder
 * have setters; verified only has a getter here.
 */
package com.pribetro.remote.models;

import java.io.Serializable;

/**
 * The remote account info.
 *
 */
public class AccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean accountPremium;
	private boolean verified;

	private long rootFolderId;

	public void setAccountPremium(boolean accountPremium) {
		this.accountPremium = accountPremium;
	}

	public boolean isAccountPremium() {
		return accountPremium;
	}

	public boolean isVerified() {
		return verified;
	}

	public long getRootFolderId() {
		return rootFolderId;
	}

	public void setRootFolderId(long rootFolderId) {
		this.rootFolderId = rootFolderId;
	}

}
