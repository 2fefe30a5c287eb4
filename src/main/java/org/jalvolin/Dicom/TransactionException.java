package org.jalvolin.Dicom;

import java.io.IOException;

/**
 * A DICOM transaction that could not be carried out, such as a C-GET the peer cannot accept.
 */
public class TransactionException extends IOException {

	private static final long serialVersionUID = 1L;

	public TransactionException(String message) {
		super(message);
	}
}
