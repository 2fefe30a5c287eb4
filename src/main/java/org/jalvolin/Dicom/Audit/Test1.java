/*
 * Builds an application-start audit message with one application participant and writes it into an
 * in-memory buffer. It then prints the message three ways: its own toString, the buffer, and the
 * buffer again after validation. Any IOException from these steps is printed as class name and
 * text.
 */
package org.jalvolin.Dicom.Audit;

import java.io.IOException;
import java.io.StringWriter;

import org.dcm4che2.audit.message.ActiveParticipant;
import org.dcm4che2.audit.message.ApplicationActivityMessage;
import org.dcm4che2.audit.message.AuditEvent;
import org.dcm4che2.audit.message.AuditMessage;

public class Test1
{

	public static void main(String[] args)
	{
		try
		{
            StringWriter        output = new StringWriter();
            AuditEvent.TypeCode code = AuditEvent.TypeCode.APPLICATION_START;
            ApplicationActivityMessage     message = new ApplicationActivityMessage(code);
            ActiveParticipant              participant = null;
            String[]               altid = { "DCM4CHEE", "TESTDCM4CHEE" };
            
            // The returned participant is kept so its user name can be printed at the end.
            participant = message.addApplication("DicomProxy", altid, "DicomProxy2", AuditMessage.getLocalHostName());
            
            // output the message to a buffer
            message.output(output);
            
            // display data from in-memory display
            System.out.println(message.toString());
            
            // display data from the buffer
            System.out.println(output.toString());
            
            // validate the message
            System.out.println("Validating message");
            // validate is not given the writer, so the buffer printed next still holds the text
            // written before validation.
            message.validate();
            // and display after validation
            System.out.println(output.toString());
            
            System.out.println(participant.getUserName());
		}
		catch (IOException ex)
		{
			System.out.println(ex.getClass().getName() + " " + ex.getMessage());
		}
	}

}
