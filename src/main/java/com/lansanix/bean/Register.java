/*
 * Pairs two strings, a success alert and a bind-login URL, which the constructor sets together and
 * the setters can replace one at a time.
 */
package com.lansanix.bean;

public class Register {
	private String	 successalert;
	private String 	 bindloginurl;
	
	/**
	 * There are no null checks, so either value may be null, and toString then prints "null" for
	 * it.
	 */
	public Register(String successalert, String bindloginurl){
		this.successalert = successalert;
		this.bindloginurl = bindloginurl;
	}

	public String getSuccessalert() {
		return successalert;
	}

	public void setSuccessalert(String successalert) {
		this.successalert = successalert;
	}

	public String getBindloginurl() {
		return bindloginurl;
	}

	public void setBindloginurl(String bindloginurl) {
		this.bindloginurl = bindloginurl;
	}

	@Override
	public String toString() {
		return "Register [successalert=" + successalert + ", bindloginurl=" + bindloginurl + "]";
	}

	
}
