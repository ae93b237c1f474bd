/*
 * Exposes one permission name, prefixed with this app's package, as a constant string.
 */
package com.h17.tonnagecalculator;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.h17.tonnagecalculator.permission.C2D_MESSAGE";
	}
}
