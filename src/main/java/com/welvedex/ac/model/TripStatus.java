/*
 * Lists the four states a TripRecord moves through while recording.
 */
package com.welvedex.ac.model;

public enum TripStatus {
	Pause, Ready, Run, Finish
}
