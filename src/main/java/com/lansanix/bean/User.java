/*
 * Holds an email and two keys that the constructor sets once, and the class can be serialized and
 * cloned.
 */
package com.lansanix.bean;

import java.io.Serializable;

public class User implements Serializable, Cloneable{
	private String email;
	private String accessKey;
	private String privateKey;
	
	public User(String email, String accessKey, String privateKey) {
		this.email = email;
		this.accessKey = accessKey;
		this.privateKey = privateKey;
	}
	
	public String getEmail() {
		return email;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}
	
	@Override
	public Object clone(){
		Object o = null;
		try{
			// super.clone makes a shallow copy whose fields point at the same String objects;
			// because the class implements Cloneable, this call does not throw.
			o = super.clone();
		} catch (Exception e){
			
		}
		return o;
	}

	@Override
	public String toString() {
		return "User [email=" + email + ", accessKey=" + accessKey + ", privateKey=" + privateKey + "]";
	}
	
	
}
