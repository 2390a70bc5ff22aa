/*
 * Declares three package-visible states: idle, prepared and recording.
 */
package com.belvetix.hypertimelapse;

enum State {
	StateIdle, StatePrepared, StateRecording
}
