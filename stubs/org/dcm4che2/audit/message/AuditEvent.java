// Small stand-in for the dcm4che2 toolkit, which no registry serves: the event of an audit message,
// with its coded event ID and type code.
package org.dcm4che2.audit.message;

public class AuditEvent {

    /** A coded value: code, coding scheme designator and display name. */
    public static class Code {
        final String code;
        final String designator;
        final String displayName;

        Code(String code, String designator, String displayName) {
            this.code = code;
            this.designator = designator;
            this.displayName = displayName;
        }

        String toXML(String element) {
            return "<" + element + " csd-code=\"" + code + "\" codeSystemName=\"" + designator
                    + "\" originalText=\"" + displayName + "\"/>";
        }
    }

    public static class ID extends Code {
        public static final ID APPLICATION_ACTIVITY = new ID("110100", "DCM", "Application Activity");

        ID(String code, String designator, String displayName) {
            super(code, designator, displayName);
        }
    }

    public static class TypeCode extends Code {
        public static final TypeCode APPLICATION_START = new TypeCode("110120", "DCM", "Application Start");

        TypeCode(String code, String designator, String displayName) {
            super(code, designator, displayName);
        }
    }

    final ID id;
    final TypeCode type;

    AuditEvent(ID id, TypeCode type) {
        this.id = id;
        this.type = type;
    }
}
