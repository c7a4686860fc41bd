/*
 * Empty public class with only a no-argument constructor.
 */
package com.xiaomi.wv.download2;

public class Placeholder {

	public Placeholder() {
	}
}
