// Small stand-in for the dcm4che2 toolkit, which no registry serves: a transfer capability for a
// query (C-FIND) SOP class.
package org.dcm4che2.net;

public class ExtQueryTransferCapability extends TransferCapability {
    public ExtQueryTransferCapability(String sopClass, String[] transferSyntax, String role) {
        super(sopClass, transferSyntax, role);
    }
}
