/*
 * Keeps an ordered list of argument strings and a cursor to the next unread one. push appends
 * (expanding @file arguments), while pull, peek and unpull read or move relative to the cursor.
 * The words "and" and "then" act as conjunctions that separate command runs: more() and the
 * iterator stop before one, and pullConjunction steps over them. Pulled arguments stay in the
 * list.
 */
package com.sencha.core.cli;

import com.sencha.core.exceptions.ExArg;
import com.sencha.core.exceptions.ExState;
import com.sencha.core.util.Files;
import com.sencha.core.util.Logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Holds command arguments and the position of the next one to process.
 */
public final class Arguments
{
	private static final Logger _logger = Logging.getLogger();
	private static final Pattern _hashLineRegex = Pattern.compile("^\\s*#(.*)$");
	/**
	 * Used with matches(), so only a whole argument equal to the word, in any case, is a
	 * conjunction; "android" is not.
	 */
	private static final Pattern _andConjunctionRegex = Pattern.compile("and", Pattern.CASE_INSENSITIVE);
	private static final Pattern _conjunctionRegex = Pattern.compile("and|then", Pattern.CASE_INSENSITIVE);
	private static final Pattern _thenConjunctionRegex = Pattern.compile("then", Pattern.CASE_INSENSITIVE);

	private final ArrayList<String> _arguments = new ArrayList<String>();
	private int _pos;


	public Arguments (String... arguments)
	{
		push (arguments);
	}


	/**
	 * Returns `true` if the current argument is `and`.
	 * @return `true` if the current argument is `and`.
	 */
	public boolean atAnd() {
		String arg = peek();
		return arg != null && _andConjunctionRegex.matcher(arg).matches();
	}

	/**
	 * Returns `true` if the current argument is a conjunction.
	 * @return `true` if the current argument is a conjunction.
	 */
	public boolean atConjunction() {
		return atAnd() || atThen();
	}

	/**
	 * Returns `true` if the current argument is a `then`.
	 * @return `true` if the current argument is a `then`.
	 */
	public boolean atThen() {
		String arg = peek();
		return arg != null && _thenConjunctionRegex.matcher(arg).matches();
	}

	public boolean atEnd ()
	{
		return _pos == _arguments.size();
	}

	public int getRemainingCount ()
	{
		return _arguments.size() - _pos;
	}

	public Iterator iterator ()
	{
		// Iteration also ends at the next conjunction, because hasNext uses more().
		return new Iterator()
		{
			@Override
			public boolean hasNext ()
			{
				return more();
			}

			@Override
			public Object next ()
			{
				return pull();
			}

			@Override
			public void remove ()
			{
				throw new UnsupportedOperationException ("Not supported");
			}
		};
	}

	/**
	 * Returns `true` if there are more arguments to process before the next conjunction.
	 * @return `true` if there are more arguments to process before the next conjunction.
	 */
	public boolean more() {
		String arg = peek();
		return arg != null && !_conjunctionRegex.matcher(arg).matches();
	}

	/**
	 * Unlike pull, a missing argument is an ExArg error, with a default message when none is
	 * given.
	 */
	public String mustPull (String message)
	{
		String arg = pull();

		if (arg == null) {
			if (message == null) {
				message = "Missing required argument";
			}

			throw new ExArg (message);
		}

		return arg;
	}

	public String mustPull ()
	{
		return mustPull (null);
	}

	public String peek ()
	{
		return peek (0);
	}

	/**
	 * Offsets count from the cursor; past the end the result is null, not an exception.
	 */
	public String peek (int offset)
	{
		int index = _pos + offset;
		if (index < _arguments.size()) {
			return _arguments.get (index);
		}
		return null;
	}

	/**
	 * Removes the entry from the list itself, shifting later arguments down; an index past the end
	 * is ignored.
	 */
	public void remove (int offset)
	{
		int index = _pos + offset;
		if (index < _arguments.size()) {
			_arguments.remove (index);
		}
	}

	public String pull ()
	{
		if (_pos == _arguments.size()) {
			return null;
		}

		return _arguments.get (_pos++);
	}

	/**
	 * Pulls a conjunction if pending.
	 * @param all `false` to pull only `and` conjunctions. `true` to pull all available conjunctions.
	 * @return `true` if a conjunction was pulled and none is left pending, `false` otherwise.
	 */
	public boolean pullConjunction(boolean all) {
		// With all set, every consecutive and/then is skipped, e.g. "and then x" leaves the cursor
		// on x and returns true.
		if (all) {
			if (!atThen() && !atAnd()) {
				return false;
			}
			while (atThen() || atAnd()) {
				_pos++;
			}

			return true;
		}

		if (!atAnd()) {
			return false;
		}

		// Only ands are skipped; if a then follows, the method returns false with the cursor on
		// that then, e.g. for "and then x".
		while (atAnd()) {
			_pos++;
		}

		if (atThen()) {
			return false;
		}

		return true;
	}

	/**
	 * Appends arguments. An argument starting with '@' names a file whose lines are pushed; lines starting
	 * with '#' are skipped unless the '#' is doubled. A doubled '@' escapes a literal '@'.
	 * @param args The arguments to append.
	 * @return This instance.
	 */
	public Arguments push (String... args)
	{
		for (String arg : args) {
			if (arg == null) {
				continue;
			}

			if (arg.trim().length() == 0) {
				continue;
			}

			// "@file" reads the file and pushes each line as one argument, recursively; "@@x"
			// drops one '@' and stores "@x" literally.
			if (arg.charAt(0) == '@') {
				_logger.debug("found match for '@'");
				arg = arg.substring(1);
				if (arg.isEmpty()) {
					throw new ExArg("Expected a file name after \"@\"");
				}

				if (arg.charAt(0) != '@') {
					_logger.debug("reading file ''{}''", arg);
					String[] lines = Files.readFileLines(arg);
					_logger.debug("read {} lines", lines.length);

					for (String line : lines) {
						_logger.debug("checking line ''{}''", line);
						Matcher matcher = _hashLineRegex.matcher(line);
						// A line starting with '#' is skipped, but "##x" becomes "#x" and is
						// pushed; blank lines are dropped by the blank check on recursion.
						if (matcher.matches()) {
							line = matcher.group(1);
							if (line.isEmpty() || line.charAt(0) != '#') {
								continue;
							}
						}
						_logger.debug("pushing line ''{}''", line);
						push(line);
					}
					continue;
				}
			}

			// Stored trimmed, so surrounding whitespace never reaches parsing.
			_arguments.add (arg.trim());
		}
		return this;
	}

	public void unpull ()
	{
		// Steps back one position; at the start there is nothing to step back to, so ExState is
		// thrown.
		if (_pos > 0) {
			--_pos;
		}
		else {
			throw new ExState ("Cannot unpull at start of arguments");
		}
	}

	@Override
	public String toString ()
	{
        StringBuilder buffer = new StringBuilder();
		boolean first = true;

        // Shows only the unread arguments, joined by single spaces.
        for (int i = _pos, n = _arguments.size(); i < n; ++i) {
            if (first) {
                first = false;
            }
            else {
                buffer.append (' ');
            }

            buffer.append (_arguments.get (i));
        }

        return buffer.toString();
	}

	public Arguments copy ()
	{
		// The stored arguments are copied as they are, not pushed again (which would read an
		// escaped "@x" as a file), and then the cursor is copied, so both instances read the same
		// remaining arguments independently.
		Arguments newArgs = new Arguments();
		newArgs._arguments.addAll (_arguments);
		newArgs._pos = this._pos;
		return newArgs;
	}
}
