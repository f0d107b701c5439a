package com.lansanix.core.parser;

/**
 * Turns a response body into a result object, or null when the body cannot be parsed.
 */
public interface IParser
{
	/**
	 * The result type is the one the caller assigns to; the parser does not check it.
	 */
	public <T> T parser(byte[] data);
}
