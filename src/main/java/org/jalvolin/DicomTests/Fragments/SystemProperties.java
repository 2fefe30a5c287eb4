/*
 * Prints the app.id and app.name system properties and what the runtime MXBean reports about the
 * JVM. It also reads the process name kept by AuditMessage, sets it to "proxyserver", and reads it
 * back. Every value is printed through one helper that reports missing values as null rather than
 * printing "null".
 */
package org.jalvolin.DicomTests.Fragments;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import org.dcm4che2.audit.message.AuditMessage;

/**
 * Class to explore system properties
 *
 */
public class SystemProperties {
	
	/**
	 * A null value gets its own message, so an unset property is easy to tell apart from one that
	 * was set.
	 */
	protected static void show(String desc, String value) {
		if (value == null) System.out.println(desc + " has null value");
		else System.out.println(desc + " has value " + value);
	}

	public static void main(String[] args) {
		// System properties such as this come from -D options on the java command line and are
		// null when absent.
		String id = System.getProperty("app.id");
		show("app.id", id);
		
		String aeTitle = System.getProperty("app.name");
		show("app.name", aeTitle);
		
		RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();

		String beanName = runtimeMXBean.getName();
		show("bean name", beanName);
		// Keep only the part before "@"
		int pos = beanName.indexOf("@");
		// When no "@" is present, the name is shown unchanged.
		if (pos >= 0) beanName = beanName.substring(0,pos);
		show("shrunk bean name", beanName);
		show("spec name", runtimeMXBean.getSpecName());
		show("spec vendor", runtimeMXBean.getSpecVendor());
		show("spec version", runtimeMXBean.getSpecVersion());
		show("implementation name", runtimeMXBean.getVmName());
		show("implementation vendor", runtimeMXBean.getVmVendor());
		show("implementation version", runtimeMXBean.getVmVersion());
		
		String procName = AuditMessage.getProcessName();
		show("process name", procName);
		AuditMessage.setProcessName("proxyserver");
		// Reading the process name again shows whether the static setter changed the value
		// returned afterwards.
		procName = AuditMessage.getProcessName();
		show("process name", procName);
	}

}
