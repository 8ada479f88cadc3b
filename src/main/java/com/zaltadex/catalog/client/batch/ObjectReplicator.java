/*
 * Copies property values between two objects of exactly the same class using their public getters
 * and setters. For each public method whose name starts with "get", it reads the value from the
 * source and, if a public "set" method taking the getter's return type exists, writes the value to
 * the destination. Any reflection failure is wrapped in a RuntimeException.
 */
package com.zaltadex.catalog.client.batch;

import java.lang.reflect.Method;

public class ObjectReplicator {

	private ObjectReplicator() {}

	public static void replicate(Object source, Object destination) {
		try {
			replicateValues(source, destination);
		} catch (Exception e) {
			throw new RuntimeException("Can't replicate objects due to unexpected exception: " + e.getMessage(), e);
		}
	}

	@SuppressWarnings("rawtypes")
	private static void replicateValues(Object source, Object destination) throws Exception {
		// Null is rejected on either side, and the classes must be identical, so a subclass
		// instance is refused.
		if (source == null || destination == null) {
			throw new RuntimeException("You can replicate only equal objects");
		}
		if (source.getClass().equals(destination.getClass()) == false) {
			throw new RuntimeException("You can replicate only objects of equal types");
		}

		Class clazz = source.getClass();

		// getMethods includes inherited public methods, so getClass is also treated as a getter;
		// because no matching setClass is found, it is skipped.
		Method[] fieldsGetters = clazz.getMethods();
		for (Method fieldGetter : fieldsGetters) {
			if (isGetter(fieldGetter)) {
				Object fieldValue = fieldGetter.invoke(source);
				Class<?> fieldType = fieldGetter.getReturnType();

				
				try {
					// getMethod matches parameter types exactly; for example, getTitle returning
					// String pairs only with setTitle(String), and a setter that takes a wider
					// type is ignored.
					Method fieldSetter = clazz.getMethod("set" + fieldGetter.getName().substring(3), fieldType);
					fieldSetter.invoke(destination, fieldValue);
				} catch (NoSuchMethodException e) {
					// ignore when no setter found
				} 		  
			}
		}
	}

	private static boolean isGetter(Method targetFieldGetter) {
		// Only the prefix is checked, so boolean "is" getters are not copied, and a "get" method
		// that takes arguments makes invoke fail, which replicate wraps.
		return (targetFieldGetter.getName().startsWith("get"));
	}
}
