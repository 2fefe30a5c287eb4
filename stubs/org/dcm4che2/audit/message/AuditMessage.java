// Small stand-in for the dcm4che2 toolkit, which no registry serves: an audit message in the XML form
// of DICOM PS3.15, and the facts about this process that such messages carry.
package org.dcm4che2.audit.message;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditMessage {
    private static String processName = null;
    private static String[] localAETitles = null;

    final AuditEvent event;
    final Date time = new Date();
    final List<ActiveParticipant> participants = new ArrayList<ActiveParticipant>();
    String auditSourceID = getLocalHostName();

    AuditMessage(AuditEvent event) {
        this.event = event;
    }

    /** The part of the runtime's name before '@'. */
    public static String getProcessID() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int pos = name.indexOf('@');
        return pos >= 0 ? name.substring(0, pos) : name;
    }

    public static String getProcessName() {
        return processName != null ? processName : System.getProperty("app.name");
    }

    public static void setProcessName(String value) {
        processName = value;
    }

    public static InetAddress getLocalHost() {
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    public static String getLocalHostName() {
        return getLocalHost().getHostName();
    }

    /** This machine's host address; no other node ID is ever set. */
    public static String getLocalNodeID() {
        return getLocalHost().getHostAddress();
    }

    public static String[] getLocalAETitles() {
        return localAETitles;
    }

    static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Throws IllegalStateException when a part that PS3.15 requires is missing. */
    public void validate() {
        if (event == null || event.id == null || event.type == null) {
            throw new IllegalStateException("Audit message has no event identification");
        }
        if (participants.isEmpty()) {
            throw new IllegalStateException("Audit message has no active participant");
        }
        if (auditSourceID == null || auditSourceID.length() == 0) {
            throw new IllegalStateException("Audit message has no audit source");
        }
    }

    public void output(Writer out) throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AuditMessage>\n");
        // The stub writes action code E and outcome 0 every time; dcm4che2's AuditEvent lets both
        // be set.
        out.write("<EventIdentification EventActionCode=\"E\" EventDateTime=\""
                + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(time)
                + "\" EventOutcomeIndicator=\"0\">" + event.id.toXML("EventID")
                + event.type.toXML("EventTypeCode") + "</EventIdentification>\n");
        for (ActiveParticipant participant : participants) {
            out.write(participant.toXML() + "\n");
        }
        out.write("<AuditSourceIdentification AuditSourceID=\"" + escape(auditSourceID) + "\"/>\n");
        out.write("</AuditMessage>\n");
        out.flush();
    }

    @Override
    public String toString() {
        StringWriter writer = new StringWriter();
        try {
            output(writer);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }
}
