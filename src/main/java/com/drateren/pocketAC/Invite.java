package com.drateren.pocketAC;

/**
 * An invite node, firebase_invites/<md5 of the production id>/<invite id>, as CreateInvite writes
 * it. The date is the server time at creation, in milliseconds.
 */
public class Invite {

	private String title;
	private String productionId;
	private String inviter;
	private long date;

	/**
	 * Empty constructor for Firebase's class mapping.
	 */
	public Invite() {

	}

	public String getTitle() {
		return title;
	}

	public String getProductionId() {
		return productionId;
	}

	public String getInviter() {
		return inviter;
	}

	public long getDate() {
		return date;
	}
}
