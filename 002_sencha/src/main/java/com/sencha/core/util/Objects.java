/*
 * Static helpers used across the utility classes: a hash combiner, a null-tolerant ordering and
 * equivalence test, type-filtered iteration and null/empty-aware string conversion. The iteration
 * helpers take a single value, an Iterable or an Object array and hand each element that is an
 * instance of the requested type to an Each or ForEach callback, stopping as soon as the callback
 * returns false. The toString overloads all chain down to the three-argument form, which decides
 * between the null fallback, the empty fallback and the real text. No state is kept; every method
 * depends only on its arguments.
 */
package com.sencha.core.util;

import com.sencha.core.functional.Each;
import com.sencha.core.functional.ForEach;

/**
 * Useful utility functions
 */
public class Objects
{
    /**
     * Combine hashcodes for supplied parameters.  The hash values
     * supplied are typically produced by {@link Object#hashCode()} or
     * {@link String#hashCode()} calls, but may be any collection of
     * integer values.
     *
     * Typical usage might look like:
     * <pre><code>
     * Integer hash1 = foo.hashCode();
     * Integer hash2 = bar.hashCode();
     * int hash = Objects.combineHashCode(hash1, hash2);
     * </code></pre>
     *
     * @param hash1 First hashCode value to combine
     * @param hash2 Second hashcode value to combine
     * @return The combined hashCode
     *
     */
    public static int combineHashCode(int hash1, int hash2) {
        int hash = 0;

        hash = hash1;
        // Folds hash2, a fixed constant, hash1 shifted left by 6 and hash1 shifted right by 2
        // (signed, so a negative hash1 shifts in ones) into hash1 with XOR; int overflow wraps
        // silently. The two arguments are not treated alike, so combineHashCode(a, b) and
        // combineHashCode(b, a) generally differ and callers must keep a fixed order.
        hash ^= (hash2) + 0x9e3779b9 + (hash << 6) + (hash >> 2);

        return hash;
    }

    /**
     * Compare two objects, handling cases of null where possible.
     * <p>
     *  Rules:
     *  <pre>
     *    null vs null is zero
     *    null vs not-null is -1
     *    not-null vs null is 1
     * </pre>
     * <p>
     * Comparable instances are compared with compareTo, equal instances yield zero and
     * all others are compared by their toString() representations.
     * @param left First instance to compare
     * @param right Second instance to compare
     * @return result of comparison (zero if same, &lt; 0 if left &lt; right, &gt; 0 if left &gt; right)
     */
    public static int compare(Object left, Object right) {
        // Nulls are settled before any method is called on an argument: two nulls are equal and a
        // null sorts before every non-null value.
        if(left == null) {
            return ((right == null) ? 0 : -1);
        }

        if(right == null) {
            return 1;
        }

        // Comparable wins over equals and toString: when left is Comparable its compareTo alone
        // decides, applied to right whatever right's class is, e.g. compare("b", "a") returns
        // "b".compareTo("a") = 1.
        if(left instanceof Comparable) {
            @SuppressWarnings({"unchecked"})
            Comparable comp = (Comparable)left;

            return comp.compareTo(right);
        }

        // Reached only for a non-Comparable left, so equal objects report 0 before the string
        // fallback is tried.
        if(true == left.equals(right)) {
            return 0;
        }

        // Last resort orders by text: objects printing "x" and "y" give a negative result, and two
        // unequal objects with the same toString text give 0.
        String s1 = left.toString();
        String s2 = right.toString();

        return s1.compareTo(s2);
    }


    /**
     * Conditional method that is part of a general purpose implementation that when applied to an Object
     * instance will allow some function to be applied for each item of type T in that Object.
     * <p>
     * Items that are null or not assignable to the expected type are skipped.
     * <p>
     * As an example, consider the following code:
     * <pre>
     * <code>
     * public void process(Object arg1) {
     *   boolean allOk = Objects.each(String.class, arg1, new Each<String>() {
     *       public boolean process(String arg) {
     *         System.out.println(arg);
     *         return arg.length() <= 10;
     *       }
     *     })
     * }
     * </code>
     * </pre>
     *
     * where a <code>call</code> to:
     * <pre>
     *   &nbsp;&nbsp;&nbsp;process("ABC");
     * </pre>
     * resulting in output:
     * <pre>
     *   &nbsp;&nbsp;&nbsp;ABC
     * </pre>
     * and a <code>call</code> to:
     * <pre>
     *   &nbsp;&nbsp;&nbsp;process("ABCDEFGHIJKLMNOPQ");
     * </pre>
     * resulting in output:
     * <pre>
     *   &nbsp;&nbsp;&nbsp;ABCDEFGHIJKLMNOPQ
     * </pre>
     * or a <code>call</code> to:
     * <pre>
     *   &nbsp;&nbsp;&nbsp;process(new String[] {"ABC", "1234", "ABCDEFGHIJKLMNOPQ"});
     * </pre>
     * resulting in output:
     * <pre>
     *   &nbsp;&nbsp;&nbsp;ABC<br/>
     *   &nbsp;&nbsp;&nbsp;1234<br/>
     *   &nbsp;&nbsp;&nbsp;ABCDEFGHIJKLMNOPQ<br/>
     * </pre>
     * @param type The expected type
     * @param obj The object to process
     * @param each The each handler
     * @param <T> The type for the Each method
     * @return true if all items were applied otherwise false if the operation was short-circuited
     */
    public static <T> boolean each(Class<T> type, Object obj, Each<T> each) {
    	// A null obj makes no callback and returns true, the same as a value with no matching
    	// items.
    	if(obj != null) {
    		@SuppressWarnings("unchecked")
			Class<? extends Object> c = obj.getClass();

    		// The value as a whole is tried first: if obj is itself a T it is passed once and that
    		// answer returned, even when it is also Iterable, so with type List.class an ArrayList
    		// is handed over whole rather than element by element.
    		if(true == type.isAssignableFrom(c)) {
    			return each.process(type.cast(obj));
    		}

    		// Iterable is tested before Object[] and walks one level only; nested collections or
    		// arrays count as single elements and are skipped unless they are themselves a T.
    		if(obj instanceof Iterable<?>) {
    			Iterable<?> i = Iterable.class.cast(obj);

    			for(Object el : i) {
    				if(el != null) {
	 	        		c = el.getClass();

	 	        		if(true == type.isAssignableFrom(c)) {
			        		// The first false from the callback ends the walk at once and becomes
			        		// the result; later elements are not visited.
			        		if(false == each.process(type.cast(el))) {
			        			return false;
			        		}
	 	        		}
    				}
    			}
    		} else if (obj instanceof Object[]) {
    			// Only reference arrays qualify; a primitive array such as int[] is not an
    			// Object[], so it falls through and true is returned without any call. With
    			// String.class and {"ABC", null, 7}, only "ABC" is processed.
    			Object[] arr = (Object[])obj;

    			for(Object el : arr) {
    				if(el != null) {
	 	        		c = el.getClass();

	 	        		if(true == type.isAssignableFrom(c)) {
			        		if(false == each.process(type.cast(el))) {
			        			return false;
			        		}
	 	        		}
    				}
    			}
    		}
    	}

    	// True when nothing was rejected, which includes a null obj, an empty collection or no
    	// element of the requested type.
    	return true;
    }

    /**
     * Conditional method that is part of a general purpose implementation that when applied to an Object
     * instance will allow some function to be applied for each item of type T in that Object, passing
     * the supplied context along with each item.
     * <p>
     * Items that are null or not assignable to the expected type are skipped.
     *
     * @param type The expected type
     * @param context The given context for the interface invocations
     * @param obj The object to process
     * @param each The each handler
     * @param <C> The context type for the Each method
     * @param <T> The type for the Each method
     * @return true if all items were applied otherwise false if the operation was short-circuited
     */
    public static <C, T> boolean forEach(Class<T> type, C context, Object obj, ForEach<C, T> each) {
    	// Same walk as each, with the context passed unchanged to every callback call.
    	if(obj != null) {
    		@SuppressWarnings("unchecked")
			Class<? extends Object> c = obj.getClass();

    		if(true == type.isAssignableFrom(c)) {
    			return each.process(context, type.cast(obj));
    		}

    		if(obj instanceof Iterable<?>) {
    			Iterable<?> i = Iterable.class.cast(obj);

    			for(Object el : i) {
    				if(el != null) {
	 	        		c = el.getClass();

	 	        		if(true == type.isAssignableFrom(c)) {
			        		if(false == each.process(context, type.cast(el))) {
			        			return false;
			        		}
	 	        		}
    				}
    			}
    		} else if (obj instanceof Object[]) {
    			Object[] arr = (Object[])obj;

    			for(Object el : arr) {
    				if(el != null) {
	 	        		c = el.getClass();

	 	        		if(true == type.isAssignableFrom(c)) {
			        		if(false == each.process(context, type.cast(el))) {
			        			return false;
			        		}
	 	        		}
    				}
    			}
    		}
    	}

    	return true;
    }

    /**
     * Given some list of items, return the first non-null item.  If none of the objects is not null, null
     * is returned.
     * @param args The arguments to test
     * @param <T> The type of the arguments
     * @return The first non-null item or null if none can be found
     */
    public static <T> T first(T... args) {
    	// Scans left to right, so first(null, "a", "b") returns "a"; with no arguments, or only
    	// nulls, the loop ends and null is returned.
    	for(T arg: args) {
    		if(arg != null) {
    			return arg;
    		}
    	}

    	return null;
    }

    /**
     * Convert the argument to a String, handling nulls gracefully
     * @param object any object that can convert to String.
     * @return The String representation, or - if null - default to ""
     */
    public static String toString(Object object) {
        // One-argument form: null becomes "" and empty text passes through.
        return toString(object, "");
    }


    /**
     * Convert the argument to a String, handling nulls gracefully
     * @param object any object that can convert to String.
     * @param ifNull value to return if object is null
     * @return The String representation, or ifNull value if null
     */
    public static String toString(Object object, String ifNull) {
        // Two-argument form: the supplied ifNull covers null, and empty text passes through
        // unchanged.
        return toString(object, ifNull, "");
    }

    /**
     * Convert the argument to a String, handling nulls gracefully
     * @param object any object that can convert to String.
     * @param ifNull value to return if object is null
     * @param ifEmpty value to return if the object is empty
     * @return The String representation, or ifNull value if null
     */
    public static String toString(Object object, String ifNull, String ifEmpty) {
        // ret is null both when object is null and when its toString returns null, so ifNull
        // covers both cases.
        String ret = object == null ? null : object.toString();

        if(ret == null) {
            return ifNull;
        }
        else if(ret.isEmpty()) {
            return ifEmpty;
        }
        else {
            return ret;
        }
    }


    /**
     * Convert the argument to a String, handling nulls gracefully
     * @param object any object that can convert to String.
     * @return The String representation, or null - if null or empty
     */
    public static String toStringNotEmpty(Object object) {
        // Both null and empty text map to null, e.g. a new, empty StringBuilder gives null rather
        // than "".
        return toString(object, null, null);
    }


    /**
     * This function combines tests for equality and nullness to determine whether two objects are
     * equivalent.  Object arrays are compared element by element.
     *
     *  <table>
     *   <tr><td></td><td>lhs</td><td>rhs</td><td>result</td></tr>
     *   <tr><td>(1)</td><td>some/pos</td><td>some/pos</td><td>lhs.equals(rhs)</td></tr>
     *   <tr><td>(2)</td><td>some/pos</td><td>null</td><td>false</td></tr>
     *   <tr><td>(3)</td><td>null</td><td>some/pos</td><td>false</td></tr>
     *   <tr><td>(4)</td><td>null</td><td>null</td><td>true</td></tr>
     *  </table>
     *
     * @param obj1 LHS for equivalence test
     * @param obj2 RHS for equivalence test
     * @return true if equivalent or false otherwise
     */
    public static boolean areEquivalent(Object obj1, Object obj2) {
        // Identity shortcut; it also covers two nulls.
        if(obj1 == obj2) {
            return true;
        }

        // XOR is true when exactly one side is null, which can never be equivalent.
        if(obj1 == null ^ obj2 == null) {
            return false;
        }

        if(obj1 == null && obj2 == null) {
            return true;
        }

        // Only when both are Object arrays: Arrays.equals matches length and each element pair
        // with null-tolerant equals, one level deep, so nested arrays are compared by their own
        // equals, which for arrays is identity. Primitive arrays skip this branch and fall to
        // equals below.
        if(obj1 instanceof Object[] && obj2 instanceof Object[]) {
            return java.util.Arrays.equals((Object[])obj1, (Object[])obj2);
        }

        // Otherwise obj1's equals decides, so an asymmetric equals makes the result depend on
        // argument order.
        return obj1.equals(obj2);
    }


    /**
     * Test if one object would is the same instance as another.
     * @param obj1 One object to compare
     * @param obj2 Second object to compare
     * @return TRUE if obj1 == obj2 else FALSE
     */
    public static boolean areSame(Object obj1, Object obj2) {
        return obj1 == obj2;
    }


    /**
     * Meaningless method that does nothing, used to address compiler warning
     * from unreferenced object.
     * @param obj The object to ignore
     */
    public static void ignore(Object obj) {
        // don't do anything
    }
}
