/*
 * Priority weights for job Params; a larger value runs sooner.
 */
package me.welretor.jobs;

/**
 * Job priority weights.
 *
 */
public class JobPriority {

    public static int lowPriority = 0;

    public static int mediumPriority = 500;

    public static int highPriority = 1000;

}
