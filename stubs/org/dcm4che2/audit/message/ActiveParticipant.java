// Small stand-in for the dcm4che2 toolkit, which no registry serves: a user or application that took
// part in an audited event.
package org.dcm4che2.audit.message;

/**
 * Holds one participant's user ID, alternative ID, name and node, and writes them through
 * AuditMessage.escape into one XML element with a fixed Application role code.
 */
public class ActiveParticipant {
    private static final AuditEvent.Code APPLICATION = new AuditEvent.Code("110150", "DCM", "Application");

    final String userID;
    final String alternativeUserID;
    final String userName;
    final String nodeID;

    ActiveParticipant(String userID, String alternativeUserID, String userName, String nodeID) {
        this.userID = userID;
        this.alternativeUserID = alternativeUserID;
        this.userName = userName;
        this.nodeID = nodeID;
    }

    public String getUserName() {
        return userName;
    }

    String toXML() {
        return "<ActiveParticipant UserID=\"" + AuditMessage.escape(userID) + "\" AlternativeUserID=\""
                + AuditMessage.escape(alternativeUserID) + "\" UserName=\"" + AuditMessage.escape(userName)
                + "\" UserIsRequestor=\"false\" NetworkAccessPointID=\"" + AuditMessage.escape(nodeID)
                + "\" NetworkAccessPointTypeCode=\"1\">" + APPLICATION.toXML("RoleIDCode") + "</ActiveParticipant>";
    }
}
