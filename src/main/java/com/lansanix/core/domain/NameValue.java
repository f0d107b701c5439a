/*
 * Stores one name and value pair in the shape that HttpClient's NameValuePair expects. Neither
 * field can change after construction.
 */
package com.lansanix.core.domain;

import org.apache.http.NameValuePair;

/**
 * One request parameter, for query strings and post forms.
 */
public class NameValue implements NameValuePair
{
	private String name;
	private String value;
	
	public NameValue(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public String getValue()
	{
		return value;
	}
}
