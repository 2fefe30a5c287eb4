/*
 * Connects to a DICOM system named by the first argument, or by a built-in default, offering the
 * study-root and patient-root query models. It then runs one STUDY-level find and prints the
 * response. testMode chooses which empty return keys go into the query. The Utility instance owns
 * the connection: connect must succeed before getAssociation yields a usable association, and
 * close runs on both the normal path and the exception path.
 */
package org.jalvolin.Dicom.Demos;

import org.jalvolin.Dicom.Find;
import org.jalvolin.Dicom.Utility;
import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DimseRSP;

public class FindDemo
{
    // selects which return keys are requested in the study query; 0 requests none
    protected static int testMode = 14;

    public static int getTestMode()
    {
        return testMode;
    }
    public static void setTestMode(int value)
    {
        testMode = value;
    }
    
    public static void main(String[] args)
    {
        Association     assoc = null;
        Utility         instance = new Utility();
        DimseRSP        response = null;
        Find            searcher = null;
        String          defaultServer = "DICOMSERVER@www.dicomserver.co.uk:104";
        
        // Study root find
        // Patient root find
        String[]    uids = { UID.StudyRootQueryRetrieveInformationModelFIND, UID.PatientRootQueryRetrieveInformationModelFIND };
        
        try    
        {
            if (args.length == 0)
            {
                instance.parseDicomSystemURI(defaultServer);
            }
            else 
            {
            	instance.parseDicomSystemURI(args[0]);
            }
            
            instance.connect(uids);
            assoc = instance.getAssociation();
            
            // The thrown exception is caught below, which prints it and calls close again.
            if (assoc == null)
            {
                System.out.println("Null value for association");
                instance.close();
                throw (new Exception("Failure to make connection"));
            }
            
            System.out.println("Association established");
            System.out.println(instance.dumpAssociation(assoc));
            
            searcher = new Find(assoc);
            
            // Mode 0 passes null for the return keys; every other mode builds the key set below.
            if (testMode == 0)
                response = searcher.search("STUDY", null, null);
            else
            {
                // Each key is put with an empty value, so a matching response carries that
                // attribute filled in.
                BasicDicomObject    returns = new BasicDicomObject();
                
                // Patients name
                returns.putNull(Tag.PatientName, VR.PN);
                // Patient-level keys other than the name are requested only for modes below 5; for
                // example, mode 3 asks for all of them, while the default 14 skips them.
                if (testMode < 5)
                {
                    // unique key
                    returns.putNull(Tag.PatientID, VR.LO);
                    
                    returns.putNull(Tag.PatientSex, VR.CS);
                    
                    // patients birth date
                    returns.putNull(Tag.PatientBirthDate, VR.DA);
                    
                    // number of patient related studies and series
                    returns.putNull(Tag.NumberOfPatientRelatedStudies, VR.IS);
                    returns.putNull(Tag.NumberOfPatientRelatedSeries, VR.IS);
                }
                
                // Modes below 15 also ask for the patient-related instance count, so the default
                // 14 gets patient name, this count and the study keys below, while 15 and above
                // drop the count.
                if (testMode < 15)
                    returns.putNull(Tag.NumberOfPatientRelatedInstances, VR.IS);
                
                // StudyDescription
                returns.putNull(Tag.StudyDescription, VR.LO);
                
                // StudyDate
                returns.putNull(Tag.StudyDate, VR.DA);
                
                // Study ID
                returns.putNull(Tag.StudyID, VR.SH);
                
                // Study instance UID
                returns.putNull(Tag.StudyInstanceUID, VR.UI);    
                
                // Number of study related instances
                returns.putNull(Tag.NumberOfStudyRelatedInstances, VR.IS);
                
                // Number of study related series
                returns.putNull(Tag.NumberOfStudyRelatedSeries, VR.IS);
                
                // Modalities in study
                returns.putNull(Tag.ModalitiesInStudy, VR.CS);               
                response = searcher.search("STUDY", null, returns);
            }
            
            System.out.println(Utility.dump(response));
            
            instance.close();
        }
        catch (Exception e)
        {
            System.out.println(e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
            instance.close();
        }
    }
}
