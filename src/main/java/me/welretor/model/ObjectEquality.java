/*
 * Compares two objects for equality. Two nulls are equal, and one null against a non-null is
 * unequal.
 */
package me.welretor.model;

public class ObjectEquality {
    public static boolean equalsNullSafe(Object objA, Object objB){
        if(objA == null){
            return objB == null;
        }
        if(objB == null){
            return false;
        }
        return objA.equals(objB);
    }
}
