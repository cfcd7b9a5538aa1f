/*
 * User business object whose Initials and Password accessors go through BusinessBase's getString
 * and set under those property names.
 */
package com.solrerix.rest;

@Meta(provider = UserMeta.class)
public class User extends BusinessBase {

	public String getInitials() {
		return getString("Initials");
	}

	public void setInitials(String initials) {
		set("Initials", initials);
	}

	public String getPassword() {
		return getString("Password");
	}

	public void setPassword(String password) {
		set("Password", password);
	}

}
