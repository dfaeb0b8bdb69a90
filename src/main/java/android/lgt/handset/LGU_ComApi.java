/*
 * Reads a handset system property by reflection. It loads a HandsetProperty class from the first
 * of two package paths that exists and calls its static LGUP_getSystemProperty with the property
 * name.
 */
package android.lgt.handset;

import java.lang.reflect.Method;

public class LGU_ComApi
{
	public static String getSystemProperty(final String propName) throws IllegalArgumentException
	{
		Class<?> clazz = null;
		String strValue = null;

		try {
			clazz = Class.forName("android.lgt.handset.HandsetProperty");
		} catch (ClassNotFoundException nf1) {
			try {
				clazz = Class.forName("com.priralio.handset.HandsetProperty");
			} catch (ClassNotFoundException nf2) {
				throw new Error(nf2);
			}
		}

		if (clazz != null) {
			try {
				final Method getSysemProperty = clazz.getMethod("LGUP_getSystemProperty", String.class);
		
				strValue = (String) getSysemProperty.invoke(null, propName);
			} catch (final Exception e) {
				// Any reflection failure, including an exception thrown by the property call
				// itself, reaches the caller as IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}

		return strValue;
	}
	
}
