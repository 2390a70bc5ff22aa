/*
 * Declares callbacks to start recording, stop recording and report progress text.
 */
package com.belvetix.hypertimelapse;

public interface RecordingInterface {
	
	public void startRecording();
	
	public void stopRecording();
	
	public void setRecordingProgress(String s);
	
}
