package com.drateren.pocketAC;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * One member of a production's group, groups/<production id>/<uid>. The "joined" time stored
 * beside the name and uid is not read.
 */
@IgnoreExtraProperties
public class GroupUser {

	private String name;
	private String uid;

	/**
	 * Empty constructor for Firebase's class mapping.
	 */
	public GroupUser() {

	}

	public String getName() {
		return name;
	}

	public String getUid() {
		return uid;
	}
}
