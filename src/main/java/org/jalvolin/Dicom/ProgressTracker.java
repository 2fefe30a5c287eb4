/*
 * Callback contract for reporting outcomes: success, failure, warning and event each take an
 * optional message, and there is also a readable status message.
 */
package org.jalvolin.Dicom;

public interface ProgressTracker {
	public void success();
	public void success(String successMessage);
	public void failure();
	public void failure(String failureMessage);
	public void warning();
	public void warning(String warningMessage);
	public void event();
	public void event(String eventMessage);
	public void setStatusMessage(String statusMessage);
	public String getStatusMessage();
}
