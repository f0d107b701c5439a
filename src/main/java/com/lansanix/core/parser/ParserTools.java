/*
 * Empty class with no fields or methods; it does no parsing.
 */
package com.lansanix.core.parser;

public class ParserTools
{
}
