// Small stand-in for the dcm4che2 toolkit, which no registry serves: a transfer capability for a
// retrieve (C-GET, C-MOVE) SOP class.
package org.dcm4che2.net;

public class ExtRetrieveTransferCapability extends TransferCapability {
    public ExtRetrieveTransferCapability(String sopClass, String[] transferSyntax, String role) {
        super(sopClass, transferSyntax, role);
    }
}
