package com.cyvatec;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommonTest {

	@Test
	public void doSearchWildcards() {
		assertTrue(Common.do_search("*.txt", "file:///in/a.txt", false, 0));
		assertTrue(Common.do_search("a?c", "abc", false, 0));
		assertTrue(Common.do_search("a*b*c", "aXXbYc", false, 0));
		assertTrue(Common.do_search("*", "", false, 0));
		// the pattern covers the whole text
		assertFalse(Common.do_search("*.txt", "a.txt.bak", false, 0));
		assertFalse(Common.do_search("a?c", "ac", false, 0));
		assertFalse(Common.do_search("abc", "xabc", false, 0));
		// no pattern matches everything
		assertTrue(Common.do_search(null, "anything", false, 0));
		assertTrue(Common.do_search("", "anything", false, 0));
		assertFalse(Common.do_search("*.log", "a.txt", false, 0));
	}
}
