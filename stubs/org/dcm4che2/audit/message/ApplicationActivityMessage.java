// Small stand-in for the dcm4che2 toolkit, which no registry serves: the audit message for the start
// or stop of an application.
package org.dcm4che2.audit.message;

public class ApplicationActivityMessage extends AuditMessage {

    public ApplicationActivityMessage(AuditEvent.TypeCode type) {
        super(new AuditEvent(AuditEvent.ID.APPLICATION_ACTIVITY, type));
    }

    public ActiveParticipant addApplication(String userID, String[] aeTitles, String userName, String nodeID) {
        String alternative = aeTitles == null ? null : "AETITLES=" + String.join(";", aeTitles);
        ActiveParticipant participant = new ActiveParticipant(userID, alternative, userName, nodeID);
        participants.add(participant);
        return participant;
    }
}
