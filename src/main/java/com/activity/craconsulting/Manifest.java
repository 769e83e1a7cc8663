/*
 * Holds this package's two custom permission names as string constants inside a nested permission
 * class.
 */
package com.activity.craconsulting;

/**
 * Permission class
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.activity.craconsulting.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.activity.craconsulting.permission.MAPS_RECEIVE";
	}
}
