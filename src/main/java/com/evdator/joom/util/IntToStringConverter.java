/*
 * Gives JGoodies binding a read-only String view of an Integer value model: reads pass through
 * String.valueOf, and every write through setValue throws.
 */
package com.evdator.joom.util;

import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

public class IntToStringConverter extends AbstractConverter {

	public IntToStringConverter(ValueModel subject) {
		super(subject);
	}

	@Override
	public Object convertFromSubject(Object subjectValue) {
		try {
			// A value that is not an Integer fails the cast and is rethrown as
			// IllegalArgumentException, while null becomes the string "null".
			return String.valueOf(((Integer) subjectValue));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	public void setValue(Object newValue) {
		throw new RuntimeException("Not implemented");
	}
	
}
