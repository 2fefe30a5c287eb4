package org.jalvolin.Dicom;

/**
 * This class is a skeleton implementation of the methods
 * in ProgressTracker.
 *
 */
public abstract class AbstractProgressTracker implements ProgressTracker {
	
	/**
	 * Starts as an empty string, not null, so getStatusMessage returns non-null until null is
	 * stored.
	 */
	protected String statusMessage = new String();

	/**
	 * Call success() as default.
	 * 
	 * @see org.jalvolin.Dicom.ProgressTracker#warning()
	 */
	@Override
	public void warning() {
		// Warnings go through success(), so a subclass that overrides only success() also reports
		// warnings.
		this.success();
	}

	/**
	 * Package warning prefix to existing message and call success().
	 * 
	 * @see org.jalvolin.Dicom.ProgressTracker#warning(java.lang.String)
	 */
	@Override
	public void warning(String message) {
		// The message gets a prefix, e.g. "disk low" reaches success as "warning: disk low".
		this.success("warning: " + message);
	}

    /**
     * Saves a message to be displayed in the graphical user interface in
     * a place reserved for status message(s).  When the date is saved,
     * it is recorded in the statusMessage property.  The status display field
     * is not updated until success(), failure(), or warning() is called.
     * The actual behavior of this field depends on the class that implements
     * the ProgressTracker interface.  In some implementations,
     * setMessage may have no effect.
     *
     * @param value Message to be displayed as a status message.
     */

    @Override
	public void setStatusMessage(String value) {
    	statusMessage = value;
    }

    /**
     * Returns most recently saved status message that should be
     * displayed in the status display area.
     *
     * @return The most recent saved status message.
     */

    @Override
	public String getStatusMessage() {
    	return statusMessage;
    }

}
