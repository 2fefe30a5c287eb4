/*
 * Issues one C-GET for a single fixed image without the preceding queries, handling its responses
 * through a callback. It proposes the GET, FIND and storage presentation contexts, opens the
 * association, picks a transfer syntax from the accepted storage context and passes rspHandler to
 * cget. The handler forwards each response to onMoveRSP, which adds the sub-operation counts from
 * the final, non-pending response into the static counters. main waits for all responses before
 * closing the association.
 */
package org.jalvolin.DicomTests.Demos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.jalvolin.Dicom.Configuration;
import org.jalvolin.Dicom.StorageProvider;
import org.jalvolin.Dicom.Utility;
import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.CommandUtils;
import org.dcm4che2.net.DimseRSPHandler;
import org.dcm4che2.net.ExtQueryTransferCapability;
import org.dcm4che2.net.ExtRetrieveTransferCapability;
import org.dcm4che2.net.TransferCapability;

public class GetDemoShort
{

    /**
     * Offered with every proposed context; DeflatedExplicitVRLittleEndian is preferred later if
     * the peer accepts it.
     */
    public static final String[] NATIVE_LE_TS =
    { UID.ExplicitVRLittleEndian, UID.ImplicitVRLittleEndian,
        UID.DeflatedExplicitVRLittleEndian };
    
    /**
     * Running totals of sub-operations; static and never reset, so a second C-GET in the same JVM
     * would add onto the first.
     */
    protected static int completed = 0;
    protected static int warning = 0;
    protected static int failed = 0;
    
    /**
     * Every response the association delivers for the C-GET, pending or final, arrives in
     * onDimseRSP and is forwarded unchanged.
     */
    private static class newRSPHandler extends DimseRSPHandler 
    {
    
        public void onDimseRSP(Association as, DicomObject cmd,
            DicomObject data)
        {
            System.out.println("onDimseRSP executed");
            onMoveRSP(as, cmd, data);
        }
    }

    /**
     * One shared handler, created at class load and passed to cget.
     */
    protected static DimseRSPHandler rspHandler = new newRSPHandler();

    /**
     * Pending responses are ignored, so the counters change only once, from the final response
     * carrying the totals; for example a final response reporting 1 completed, 0 warning and 0
     * failed sub-operations leaves completed at 1 and prints "Failed = 0".
     */
    protected static void onMoveRSP(Association as, DicomObject cmd,
        DicomObject data)
    {
        System.out.println("Running onMoveRSP");
        if (!CommandUtils.isPending(cmd))
        {
            completed += cmd.getInt(Tag.NumberOfCompletedSuboperations);
            warning += cmd.getInt(Tag.NumberOfWarningSuboperations);
            failed += cmd.getInt(Tag.NumberOfFailedSuboperations);
            System.out.println("Failed = " + Integer.toString(failed));
            System.out.println(Utility.dump(cmd));
            System.out.println(Utility.dump(data));
        }
    }

    /**
     * Takes no arguments; identifiers, node name and data directory are fixed in the code.
     */
    public static void main (String[] args)
    {
        String patientId = "101607";
        String studyInstanceUid = "1.3.51.0.7.11855282476.3466.42562.41178.31390.6950.30074";
        String seriesInstanceUid = "1.3.51.0.7.12823660567.53995.60482.47621.21850.45569.30629";
        String sopInstanceUid = "1.3.51.0.7.12476914370.29935.23368.36717.61551.40909.20279";
        String sopClassUid = UID.ComputedRadiographyImageStorage;
        Association assoc = null;
        DicomObject request = null;
        TransferCapability tc = null;
        String cuid = null;
        String tsuid = null;
        String workingUid = null;
        
        Utility instance = new Utility();    

        // Make a list of transfer capabilities.
        
        TransferCapability[] dummy = new TransferCapability[1];
        Configuration.testLoad();
        ArrayList<TransferCapability> capabilities = new ArrayList<TransferCapability>();
        
        capabilities.add(new ExtRetrieveTransferCapability(UID.StudyRootQueryRetrieveInformationModelGET, NATIVE_LE_TS, "SCU"));
        capabilities.add(new ExtRetrieveTransferCapability(UID.PatientRootQueryRetrieveInformationModelGET, NATIVE_LE_TS, "SCU"));
        capabilities.add(new ExtRetrieveTransferCapability(UID.CompositeInstanceRootRetrieveGET, NATIVE_LE_TS, "SCU"));
        capabilities.add(new ExtRetrieveTransferCapability(UID.CompositeInstanceRetrieveWithoutBulkDataGET, NATIVE_LE_TS, "SCU"));
        capabilities.add(new ExtQueryTransferCapability(UID.StudyRootQueryRetrieveInformationModelFIND, NATIVE_LE_TS, "SCU"));
        capabilities.add(new ExtQueryTransferCapability(UID.PatientRootQueryRetrieveInformationModelFIND, NATIVE_LE_TS, "SCU"));
        capabilities.add(new ExtRetrieveTransferCapability(UID.ComputedRadiographyImageStorage, NATIVE_LE_TS, "SCP"));
        
        // Load the array of transfer capabilities
        
        instance.setTcs(capabilities.toArray(dummy));
        
        try
        {
            int priority = 0;
            
            System.out.println("Make connection");
            instance.buildAssociation("DICOMSERVER");
            // Attached to the local AE so the C-STORE sub-operations of the C-GET, which arrive on
            // this association, have a receiver.
            StorageProvider provider = new StorageProvider(UID.ComputedRadiographyImageStorage);
            provider.setDataDirectory(new File("/Users/testuser/test"));
            provider.register(instance.getLocalAE());
            assoc = instance.getAssociation();
            
            if (assoc == null)
            {
                System.out.println("Null value for association");
                instance.close();
                throw new Exception("Failure to make connection");            
            }
            
            System.out.println("Association established");
            System.out.println(instance.dumpAssociation(assoc));
            
            String[] tcuids = null;
            
            // Start up C-GET
            
            System.out.println("Starting C-GET");
            request = new BasicDicomObject();
            request.putString(Tag.PatientID, VR.LO, patientId);
            request.putString(Tag.SeriesInstanceUID, VR.UI, seriesInstanceUid);
            request.putString(Tag.StudyInstanceUID, VR.UI, studyInstanceUid);
            request.putString(Tag.SOPInstanceUID, VR.UI, sopInstanceUid);
            request.putNull(Tag.AffectedSOPInstanceUID, VR.UI);
            request.putNull(Tag.AffectedSOPClassUID, VR.UI);
            request.putString(Tag.SOPClassUID, VR.UI, sopClassUid);
            request.putNull(Tag.InstanceNumber, VR.IS);
            request.putString(Tag.QueryRetrieveLevel, VR.CS, "IMAGE");
            
            tc = null;
            
            // Storage class in the SCP role; if the peer did not accept it, it cannot return the
            // image, so the program stops here.
            if ((tc = assoc.getTransferCapabilityAsSCP(UID.ComputedRadiographyImageStorage)) == null)
            {
                instance.close();
                throw new Exception("Unable to find matching transfer capability");
            }
            
            workingUid = UID.ComputedRadiographyImageStorage;
            
            System.out.println(Utility.toUIDName(workingUid));
            
            // Need to find the transfer syntax inside the tc

            cuid = tc.getSopClass();
            System.out.println(Utility.toUIDName(cuid));
            tcuids = tc.getTransferSyntax();
            
            System.out.println("There are " + Integer.toString(tcuids.length) + " transfer capabilities");
            
            System.out.println("Transfer syntaxes are ");
            
            for (int i = 0; i < tcuids.length; i++)
                System.out.println("     " + Utility.toUIDName(tcuids[i]));
                
            // Deflated explicit little endian if accepted, else the first accepted syntax; an
            // empty list would throw and be reported by the catch block.
            if (Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1)
                tsuid = UID.DeflatedExplicitVRLittleEndian;
            else
                tsuid = tcuids[0];

                
            System.out.println("Transfer Syntax (tsuid) is " + Utility.toUIDName(tsuid));

            System.out.println("cuid is " + Utility.toUIDName(cuid));
            
            // Execute the C-GET
            
            assoc.cget(UID.StudyRootQueryRetrieveInformationModelGET, priority, request, tsuid, rspHandler);
            // Blocks until no response is outstanding, so rspHandler has seen the final response
            // before the association is closed.
            assoc.waitForDimseRSP();
            
            instance.close();
            
        }
        
        catch (Exception e)
        {
            // Any failure in the steps above ends here; the completion line is still printed
            // afterwards.
            System.out.println(e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
            instance.close();
        }
        
        System.out.println("Program complete");
    }
}
