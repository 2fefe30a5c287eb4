/*
 * Runs a fixed script against one remote DICOM node: it proposes query and retrieve presentation
 * contexts, opens an association, issues C-FIND requests at STUDY, SERIES and IMAGE level with
 * progressively narrower keys, then issues a C-GET for a single image and waits for it to finish.
 * Every step writes its choices and the dumped requests and responses to standard output. The
 * request, capability and syntax variables are shared by the four steps, so each step overwrites
 * what the previous one chose. Any failure lands in one catch block that prints the exception and
 * closes the connection.
 */
package org.jalvolin.DicomTests.Demos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.jalvolin.Dicom.Configuration;
import org.jalvolin.Dicom.StorageProvider;
import org.jalvolin.Dicom.Utility;
import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DimseRSP;
import org.dcm4che2.net.ExtQueryTransferCapability;
import org.dcm4che2.net.ExtRetrieveTransferCapability;
import org.dcm4che2.net.TransferCapability;

/**
 * This creates a demo for use of C-GET which can be used to retrieve images
 * from a PACS.
 *
 */
public class GetDemo
{

    /**
     * Offered with every proposed presentation context; the selection code later prefers
     * DeflatedExplicitVRLittleEndian whenever the peer accepts it, so its position in this array
     * does not decide the choice.
     */
    public static final String[] NATIVE_LE_TS =
    { UID.ExplicitVRLittleEndian, UID.ImplicitVRLittleEndian,
        UID.DeflatedExplicitVRLittleEndian,
        UID.JPEG2000 };

    /**
     * Takes no arguments; the query keys, the target node name and the data directory are all
     * fixed in the code.
     */
    public static void main (String[] args)
    {
        // Fixed keys of one patient, study, series and instance; the study and series UIDs become
        // matching keys in the narrower queries, and all four plus sopClassUid form the C-GET
        // identifier.
        String patientId = "101607";
        String studyInstanceUid = "1.3.51.0.7.11855282476.3466.42562.41178.31390.6950.30074";
        String seriesInstanceUid = "1.3.51.0.7.12823660567.53995.60482.47621.21850.45569.30629";
        String sopInstanceUid = "1.3.51.0.7.12476914370.29935.23368.36717.61551.40909.20279";
        String sopClassUid = UID.ComputedRadiographyImageStorage;
        Association assoc = null;
        DicomObject request = null;
        TransferCapability tc = null;
        DimseRSP response = null;
        String cuid = null;
        String tsuid = null;
        String workingUid = null;

        Utility instance = new Utility();    

        // Make a list of transfer capabilities.

        TransferCapability[] dummy = new TransferCapability[1];
        Configuration.testLoad();
        ArrayList<TransferCapability> capabilities = new ArrayList<TransferCapability>();

        // The GET and FIND models are proposed in the SCU role, while the storage class in the
        // last entry is proposed in the SCP role, because a C-GET returns its instances as C-STORE
        // sub-operations on this same association with this program as the receiver.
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
            // DIMSE priority 0 is MEDIUM in the DICOM standard; the same value is used for every
            // request below.
            int priority = 0;

            System.out.println("Make connection");
            // The storage provider is registered on the local AE after buildAssociation, and only
            // then is the association read back; a null association is treated as a failed
            // connection.
            instance.buildAssociation("DICOMSERVER");
            StorageProvider provider = new StorageProvider(UID.ComputedRadiographyImageStorage);
            provider.setDataDirectory(new File("/Users/testuser/test"));
            provider.register(instance.getLocalAE());
            assoc = instance.getAssociation();

            // instance is closed before throwing, and the catch block below calls close again.
            if (assoc == null)
            {
                System.out.println("Null value for association");
                instance.close();
                throw new Exception("Failure to make connection");
            }

            System.out.println("Association established");
            System.out.println(instance.dumpAssociation(assoc));

            // We do a C-FIND at the STUDY level

            request = new BasicDicomObject();
            // In a C-FIND identifier, attributes given a value are matching keys and attributes
            // put as null (zero length) are return keys the peer fills in for each match; at STUDY
            // level only PatientID is matched.
            request.putString(Tag.PatientID, VR.LO, patientId);
            request.putNull(Tag.AffectedSOPInstanceUID, VR.UI);
            request.putNull(Tag.AffectedSOPClassUID, VR.UI);
            request.putNull(Tag.SOPInstanceUID, VR.UI);
            request.putNull(Tag.SOPClassUID, VR.UI);
            request.putNull(Tag.InstanceNumber, VR.IS);
            request.putNull(Tag.SeriesInstanceUID, VR.UI);
            request.putNull(Tag.StudyInstanceUID, VR.UI);
            request.putNull(Tag.NumberOfStudyRelatedInstances, VR.IS);
            request.putNull(Tag.NumberOfStudyRelatedSeries, VR.IS);
            request.putString(Tag.QueryRetrieveLevel, VR.CS, "STUDY");


            // Prefers the Study Root FIND model and falls back to Patient Root; if the peer
            // accepted neither, the connection is closed and the step aborts with an exception.
            // The same cascade is repeated at SERIES and IMAGE level.
            if ((tc = assoc.getTransferCapabilityAsSCU(UID.StudyRootQueryRetrieveInformationModelFIND)) != null)
                workingUid = UID.StudyRootQueryRetrieveInformationModelFIND;
            else
            {
                if ((tc = assoc.getTransferCapabilityAsSCU(UID.PatientRootQueryRetrieveInformationModelFIND)) == null)
                {
                    instance.close();
                    throw new Exception("Unable to find matching transfer capability");
                }
                else
                    workingUid = UID.PatientRootQueryRetrieveInformationModelFIND;
            }

            // workingUid only feeds this printout; the class actually sent comes from
            // tc.getSopClass().
            System.out.println(Utility.toUIDName(workingUid));

            // Need to find the transfer syntax inside the tc

            cuid = tc.getSopClass();
            // Syntaxes the peer accepted for this presentation context.
            String[] tcuids = tc.getTransferSyntax();

            System.out.println("There are " + Integer.toString(tcuids.length) + " transfer syntaxes");

            System.out.println("Transfer syntaxes are ");

            for (int i = 0; i < tcuids.length; i++)
                System.out.println("     " + Utility.toUIDName(tcuids[i]));

            // Try to find the transfer syntax we want to use

            if (Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1)
                tsuid = UID.DeflatedExplicitVRLittleEndian;
            else
                tsuid = tcuids[0];


            // tsuid is DeflatedExplicitVRLittleEndian if accepted, otherwise the first syntax
            // listed; for example an accepted list of ExplicitVRLittleEndian then
            // ImplicitVRLittleEndian gives ExplicitVRLittleEndian. An empty list would make
            // tcuids[0] throw, which the catch block reports.
            System.out.println("Transfer Syntax (tsuid) is " + Utility.toUIDName(tsuid));

            System.out.println("cuid is " + Utility.toUIDName(cuid));

            // Execute the C-FIND

            response = assoc.cfind(cuid, priority, request, tsuid, Integer.MAX_VALUE);

            // Integer.MAX_VALUE was passed as the cancel-after count of cfind, so the query is not
            // cancelled after any number of matches.
            System.out.println(Utility.dump(request));

            System.out.println("Class of response is " + response.getClass().getName());

            System.out.println("Response received");

            System.out.println(Utility.dump(response));

            // This section does C-FIND at SERIES level

            request = new BasicDicomObject();

            // SERIES level adds the study UID as a matching key, so only series of that study
            // match; NumberOfSeriesRelatedInstances is added as a return key.
            request.putString(Tag.PatientID, VR.LO, patientId);
            request.putString(Tag.StudyInstanceUID, VR.UI, studyInstanceUid);
            request.putNull(Tag.AffectedSOPInstanceUID, VR.UI);
            request.putNull(Tag.AffectedSOPClassUID, VR.UI);
            request.putNull(Tag.SOPInstanceUID, VR.UI);

            request.putNull(Tag.SOPClassUID, VR.UI);
            request.putNull(Tag.InstanceNumber, VR.IS);
            request.putNull(Tag.SeriesInstanceUID, VR.UI);

            request.putNull(Tag.NumberOfStudyRelatedInstances, VR.IS);
            request.putNull(Tag.NumberOfStudyRelatedSeries, VR.IS);
            request.putNull(Tag.NumberOfSeriesRelatedInstances, VR.IS);

            request.putString(Tag.QueryRetrieveLevel, VR.CS, "SERIES");

            // Same lookup as for the study query, repeated so tc and workingUid are recomputed for
            // this request.
            if  ((tc = assoc.getTransferCapabilityAsSCU(UID.StudyRootQueryRetrieveInformationModelFIND)) != null)
                workingUid = UID.StudyRootQueryRetrieveInformationModelFIND;

            else if  ((tc = assoc.getTransferCapabilityAsSCU(UID.PatientRootQueryRetrieveInformationModelFIND)) == null)
            {
                instance.close();
                throw new Exception("Unable to find matching transfer capability");
            }
            else
                workingUid = UID.PatientRootQueryRetrieveInformationModelFIND;

            System.out.println(Utility.toUIDName(workingUid));

            // Need to find the transfer syntax inside the tc

            cuid = tc.getSopClass();
            tcuids = tc.getTransferSyntax();

            System.out.println("There are " + Integer.toString(tcuids.length) + " transfer syntaxes");

            System.out.println("Transfer syntaxes are ");

            for (int i = 0; i < tcuids.length; i++)
                System.out.println("     " + Utility.toUIDName(tcuids[i]));

            // Try to find the transfer syntax we want to use

            if (Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1)
                tsuid = UID.DeflatedExplicitVRLittleEndian;
            else
                tsuid = tcuids[0];


            System.out.println("Transfer Syntax (tsuid) is " + Utility.toUIDName(tsuid));

            System.out.println("cuid is " + Utility.toUIDName(cuid));

            // Execute the C-FIND

            response = assoc.cfind(cuid, priority, request, tsuid, Integer.MAX_VALUE);

            System.out.println(Utility.dump(request));

            System.out.println("Class of response is " + response.getClass().getName());

            System.out.println("Response received");

            System.out.println(Utility.dump(response));

            // This section does C-FIND at IMAGE level

            System.out.println("Starting C-FIND at IMAGE level");
            request = new BasicDicomObject();

            // IMAGE level matches on patient, study and series, so each match is one instance with
            // its SOP instance and class UIDs returned.
            request.putString(Tag.PatientID, VR.LO, patientId);
            request.putString(Tag.StudyInstanceUID, VR.UI, studyInstanceUid);
            request.putString(Tag.SeriesInstanceUID, VR.UI, seriesInstanceUid);

            request.putNull(Tag.AffectedSOPInstanceUID, VR.UI);

            request.putNull(Tag.AffectedSOPClassUID, VR.UI);
            request.putNull(Tag.SOPInstanceUID, VR.UI);
            request.putNull(Tag.SOPClassUID, VR.UI);
            request.putNull(Tag.InstanceNumber, VR.IS);

            request.putNull(Tag.NumberOfStudyRelatedInstances, VR.IS);
            request.putNull(Tag.NumberOfStudyRelatedSeries, VR.IS);
            request.putNull(Tag.NumberOfSeriesRelatedInstances, VR.IS);

            request.putString(Tag.QueryRetrieveLevel, VR.CS, "IMAGE");

            if  ((tc = assoc.getTransferCapabilityAsSCU(UID.StudyRootQueryRetrieveInformationModelFIND)) != null)
                workingUid = UID.StudyRootQueryRetrieveInformationModelFIND;

            else if  ((tc = assoc.getTransferCapabilityAsSCU(UID.PatientRootQueryRetrieveInformationModelFIND)) == null)
            {
                instance.close();
                throw new Exception("Unable to find matching transfer capability");
            }
            else
                workingUid = UID.PatientRootQueryRetrieveInformationModelFIND;

            System.out.println(Utility.toUIDName(workingUid));

            // Need to find the transfer syntax inside the tc

            cuid = tc.getSopClass();
            System.out.println("SOP class " + Utility.toUIDName(cuid));
            tcuids = tc.getTransferSyntax();

            System.out.println("There are " + Integer.toString(tcuids.length) + " transfer syntaxes");

            System.out.println("Transfer syntaxes are ");

            for (int i = 0; i < tcuids.length; i++)
                System.out.println("     " + Utility.toUIDName(tcuids[i]));

            // Try to find the transfer syntax we want to use

            if (Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1)
                tsuid = UID.DeflatedExplicitVRLittleEndian;
            else
                tsuid = tcuids[0];


            System.out.println("Transfer Syntax (tsuid) is " + Utility.toUIDName(tsuid));

            System.out.println("cuid is " + Utility.toUIDName(cuid));

            // Execute the C-FIND

            response = assoc.cfind(cuid, priority, request, tsuid, Integer.MAX_VALUE);

            System.out.println(Utility.dump(request));

            System.out.println("Class of response is " + response.getClass().getName());

            System.out.println("Response received");

            System.out.println(Utility.dump(response));

            // Start up C-GET

            System.out.println("Starting C-GET for image level retrieval");
            request = new BasicDicomObject();
            // Unlike the queries, SOPInstanceUID and SOPClassUID carry values here, naming the
            // exact instance to retrieve.
            request.putString(Tag.PatientID, VR.LO, patientId);
            request.putString(Tag.SeriesInstanceUID, VR.UI, seriesInstanceUid);
            request.putString(Tag.StudyInstanceUID, VR.UI, studyInstanceUid);
            request.putString(Tag.SOPInstanceUID, VR.UI, sopInstanceUid);
            request.putNull(Tag.AffectedSOPInstanceUID, VR.UI);
            request.putNull(Tag.AffectedSOPClassUID, VR.UI);
            request.putString(Tag.SOPClassUID, VR.UI, sopClassUid);
            request.putNull(Tag.InstanceNumber, VR.IS);
            request.putString(Tag.QueryRetrieveLevel, VR.CS, "IMAGE");

            // The capability looked up here is the storage class in the SCP role, not a GET model;
            // its cuid is only printed, and its accepted syntaxes decide tsuid for the C-GET
            // command.
            tc = null;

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

            if (Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1)
                tsuid = UID.DeflatedExplicitVRLittleEndian;
            else
                tsuid = tcuids[0];


            System.out.println("Transfer Syntax (tsuid) is " + Utility.toUIDName(tsuid));

            System.out.println("cuid is " + Utility.toUIDName(cuid));

            // Execute the C-GET

            DimseRSP response2 = assoc.cget(UID.StudyRootQueryRetrieveInformationModelGET, priority, request, tsuid);

            // The C-GET is issued with the Study Root GET model. The timestamps around the wait
            // show how long the retrieval took.
            System.out.println("Executing waitForDimseRSP at " + (new Date()).toString());

            // Blocks until the association has no outstanding responses, so the close below runs
            // only after the C-GET has finished.
            assoc.waitForDimseRSP();

            System.out.println("waitForDimseRSP complete at " + (new Date()).toString());

            Utility.dump(response2);

            // Normal path closes the association here; the error path closes it in the catch
            // block.
            instance.close();

        }

        catch (Exception e)
        {
            // Every exception from the steps above ends here, including those thrown after a
            // failed lookup; the completion line is still printed afterwards.
            System.out.println(e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
            instance.close();
        }

        System.out.println("Program complete");
    }
}
