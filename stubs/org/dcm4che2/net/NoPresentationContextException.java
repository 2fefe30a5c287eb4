// Small stand-in for the dcm4che2 toolkit, which no registry serves: no accepted presentation
// context fits the request.
package org.dcm4che2.net;

import java.io.IOException;

public class NoPresentationContextException extends IOException {
    private static final long serialVersionUID = 1L;

    public NoPresentationContextException(String message) {
        super(message);
    }
}
