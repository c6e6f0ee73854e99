/*
 * Detects repeated bean registrations by remembering each type-and-qualifier pair in a
 * caller-owned set, and offers a collection add that can skip duplicates.
 */
package com.sun.jersey.server.impl.cdi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class CDIExtensionUtil {

	/**
	 * Exact ArrayList instances always receive the element and ignore isDuplicate; any other
	 * collection class, including ArrayList subclasses, gets it only when isDuplicate is false.
	 */
	public static boolean filterAdd(Collection c, Object o, boolean isDuplicate) {
		if (c.getClass().equals(ArrayList.class)) {
			return c.add(o);
		} else if (!isDuplicate) {
			return c.add(o);
		} else {
			return false;
		}
	}

	/**
	 * Mutates existingBeans: the first call for a pair returns false and stores it, and a later
	 * call with an equal type and equal qualifier set returns true.
	 */
	public static boolean isDuplicate(Set<Bean> existingBeans, Type type, Set<Annotation> qualifiers) {
		Bean newBean = new Bean(type, qualifiers);
		boolean isDuplicate = existingBeans.contains(newBean);
		if (!isDuplicate) {
			existingBeans.add(newBean);
		}
		return isDuplicate;
	}

	private static class Bean {

		Type type;
		Set<Annotation> qualifiers;

		public Bean(Type type, Set<Annotation> qualifiers) {
			this.type = type;
			this.qualifiers = qualifiers;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Bean bean = (Bean) o;

			if (!qualifiers.equals(bean.qualifiers)) return false;
			if (!type.equals(bean.type)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = type.hashCode();
			result = 31 * result + qualifiers.hashCode();
			return result;
		}
	}

}
