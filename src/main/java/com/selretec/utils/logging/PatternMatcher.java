package com.selretec.utils.logging;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Determine whether to write given exception to log based on pattern properties.
 * <p>
 * First pattern checks whether to keep and second pattern checks whether to
 * discard.
 * 
 * <p>
 * There are several patterns that can be supplied for keeping log entries.
 * <p>
 * Patterns are separated by a semi-colon (';'). Patterns preceded by an
 * exclamation point (!) are considered negative match patterns and entries
 * matching these patterns will be discarded.
 * <p>
 * 
 * Example: Discard any lines containing three consecutive digits and keep any
 * log lines containing the word ODBC:
 * 
 * ODBC;!\d\d\d;
 *
 */
public class PatternMatcher {

	/**
	 * These sets stay empty for a null or empty pattern, and keep then returns true for
	 * everything.
	 */
	private HashSet<Pattern> _matchPatterns = new HashSet<Pattern>();
	private HashSet<Pattern> _negativeMatchPatterns = new HashSet<Pattern>();

	public PatternMatcher(String pattern) {
		if (!StringUtils.isEmpty(pattern)) {
			initialize(pattern);
		}
	}

	private void initialize(String pattern) {

		_matchPatterns = new HashSet<Pattern>();
		_negativeMatchPatterns = new HashSet<Pattern>();

		// split drops trailing empty strings, so "ODBC;!\d\d\d;" yields two parts. An empty part
		// between two semicolons compiles to a regex that matches every string.
		String[] parts = pattern.split(";");
		for (String s : parts) {
			if (s.startsWith("!")) {
				// Every "!" in the part is removed, not only the leading one. An invalid regex
				// throws PatternSyntaxException from the constructor.
				_negativeMatchPatterns.add(Pattern.compile(s.replace("!", "")));
			} else {
				_matchPatterns.add(Pattern.compile(s));
			}
		}
	}

	public boolean keep(String arg) {

		boolean rc = true;

		// If there are positive patterns, at least one must match for the entry to be kept.
		if (!_matchPatterns.isEmpty()) {
			rc = false;
			for (Pattern p : _matchPatterns) {
				Matcher matcher = p.matcher(arg);
				// find matches anywhere in the string, not the whole string.
				if (matcher.find()) {
					rc = true;
					break;
				}
			}
		}

		if (rc) {
			// now check the negative patterns only if the entry is still kept.
			for (Pattern p : _negativeMatchPatterns) {
				Matcher matcher = p.matcher(arg);
				if (matcher.find()) {
					rc = false;
					break;
				}
			}
		}

		return rc;
	}

}
