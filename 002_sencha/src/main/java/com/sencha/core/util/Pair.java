/*
 * Immutable pair of a left and a right value whose equality, hash and ordering are all
 * null-tolerant. Ordering and hashing are delegated to Objects.compare and Objects.combineHashCode
 * so that they agree on nulls.
 */
package com.sencha.core.util;

/**
 * A simple Pair (2-tuple) implementation that holds a left and right value of two
 * specific types.
 */
public final class Pair<L, R> implements Comparable<Pair<L, R>> {
    /**
     * Convenience/conciseness factory method
     * @param left The left value
     * @param right The right value
     * @param <L2> The left value type
     * @param <R2> The right value type
     * @return A new instance of Pair&lt;L2,R2&gt;
     */
    public static <L2,R2> Pair<L2,R2> create(L2 left, R2 right) {
        return new Pair<L2,R2>(left, right);
    }


    /**
     * Parameterized ctor
     * @param left The left value for this pair
     * @param right The right value for this pair
     */
    public Pair(L left, R right) {
        this._left = left;
        this._right = right;
    }

    /**
     * Getter for the left or first value in this pair
     * @return The left value
     */
    public L getLeft() { return _left; }


    /**
     * Getter for the right or second value in this pair
     * @return The right value
     */
    public R getRight() { return _right; }


    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Pair<L, R> other) {
        // A null other sorts before this pair; otherwise the left values decide and the right
        // values only break a tie, e.g. (1, "b") against (1, "a") gives 0 on the left, then
        // "b".compareTo("a") = 1.
        if(other == null) {
            return 1;
        }

        int c = Objects.compare(_left, other._left);

        if (c == 0) {
            c = Objects.compare(_right, other._right);
        }

        return c;
    }


    @Override
    public int hashCode() {
        // Null parts hash as 0, and left and right are combined in that fixed order, so Pair(a, b)
        // and Pair(b, a) usually hash differently.
        int hash1 = _left == null ? 0 : _left.hashCode();
        int hash2 = _right == null ? 0 : _right.hashCode();

        // And finally, roll-up our left and right into hash code
        return Objects.combineHashCode(hash1, hash2);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;

        // Requires the exact runtime class; type arguments are not checked at run time, so pairs
        // holding equal values are equal whatever their declared generic types.
        if(obj != null && this.getClass() == obj.getClass()) {
            Pair other = (Pair)obj;

            if(_left == null) {
                equal = (other._left == null);
            }
            else {
                equal = _left.equals(other._left);
            }

            if(equal) {
                equal = (_right == null) ? (other._right == null) : _right.equals(other._right);
            }
        }

        return equal;
    }


    @Override
    public String toString() {
        // Produces "left,right" with "null" for a missing side, e.g. Pair("a", null) prints
        // "a,null".
        String str = _left == null ? "null," : _left + ",";

        str += _right == null ? "null" : _right.toString();

        return str;
    }

    /**
     * Set once in the constructor; the pair keeps the references it was given.
     */
    private final L _left;
    private final R _right;
}
