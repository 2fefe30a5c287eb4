// Small stand-in for the dcm4che2 toolkit, which no registry serves: the tags that the code
// names, and tag paths. Keywords are looked up in PixelMed's DicomDictionary.
package org.dcm4che2.data;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomDictionary;

public final class Tag {
    public static final int AccessionNumber = 0x00080050;
    public static final int AffectedSOPClassUID = 0x00000002;
    public static final int AffectedSOPInstanceUID = 0x00001000;
    public static final int BitsAllocated = 0x00280100;
    public static final int BitsStored = 0x00280101;
    public static final int Columns = 0x00280011;
    public static final int CommandDataSetType = 0x00000800;
    public static final int CommandField = 0x00000100;
    public static final int ContentSequence = 0x0040A730;
    public static final int DirectoryRecordSequence = 0x00041220;
    public static final int DirectoryRecordType = 0x00041430;
    public static final int HighBit = 0x00280102;
    public static final int ImplementationVersionName = 0x00020013;
    public static final int InstanceNumber = 0x00200013;
    public static final int IssuerOfPatientID = 0x00100021;
    public static final int LargestImagePixelValue = 0x00280107;
    public static final int MessageID = 0x00000110;
    public static final int MessageIDBeingRespondedTo = 0x00000120;
    public static final int ModalitiesInStudy = 0x00080061;
    public static final int NumberOfCompletedSuboperations = 0x00001021;
    public static final int NumberOfFailedSuboperations = 0x00001022;
    public static final int NumberOfPatientRelatedInstances = 0x00201204;
    public static final int NumberOfPatientRelatedSeries = 0x00201202;
    public static final int NumberOfPatientRelatedStudies = 0x00201200;
    public static final int NumberOfSeriesRelatedInstances = 0x00201209;
    public static final int NumberOfStudyRelatedInstances = 0x00201208;
    public static final int NumberOfStudyRelatedSeries = 0x00201206;
    public static final int NumberOfWarningSuboperations = 0x00001023;
    public static final int OffsetOfReferencedLowerLevelDirectoryEntity = 0x00041420;
    public static final int OffsetOfTheFirstDirectoryRecordOfTheRootDirectoryEntity = 0x00041200;
    public static final int OffsetOfTheNextDirectoryRecord = 0x00041400;
    public static final int PatientBirthDate = 0x00100030;
    public static final int PatientID = 0x00100020;
    public static final int PatientName = 0x00100010;
    public static final int PatientSex = 0x00100040;
    public static final int PhotometricInterpretation = 0x00280004;
    public static final int PixelData = 0x7FE00010;
    public static final int PixelRepresentation = 0x00280103;
    public static final int PixelSpacing = 0x00280030;
    public static final int QueryRetrieveLevel = 0x00080052;
    public static final int ReferencedFileID = 0x00041500;
    public static final int RelationshipType = 0x0040A010;
    public static final int RescaleIntercept = 0x00281052;
    public static final int RescaleSlope = 0x00281053;
    public static final int RescaleType = 0x00281054;
    public static final int Rows = 0x00280010;
    public static final int SOPClassUID = 0x00080016;
    public static final int SOPInstanceUID = 0x00080018;
    public static final int SeriesInstanceUID = 0x0020000E;
    public static final int SmallestImagePixelValue = 0x00280106;
    public static final int Status = 0x00000900;
    public static final int StudyCompletionDate = 0x00321050;
    public static final int StudyDate = 0x00080020;
    public static final int StudyDescription = 0x00081030;
    public static final int StudyID = 0x00200010;
    public static final int StudyIDIssuer = 0x00320012;
    public static final int StudyInstanceUID = 0x0020000D;
    public static final int StudyTime = 0x00080030;
    public static final int TransferSyntaxUID = 0x00020010;
    public static final int WindowCenter = 0x00281050;
    public static final int WindowWidth = 0x00281051;

    private static final Pattern STEP =
            Pattern.compile("/?(?:([0-9A-Fa-f]{8})(?![0-9A-Za-z])|([A-Za-z][A-Za-z0-9]*))(?:\\[(\\d+)\\])?");

    private Tag() {
    }

    /**
     * Reads hex tags or keywords, each optionally followed by [n], with or without '/', into the
     * form tag, item index, tag, ... An item index that is not given is 0.
     */
    public static int[] toTagPath(String path) {
        List<Integer> steps = new ArrayList<Integer>();
        Matcher matcher = STEP.matcher(path);
        int end = 0;
        while (end < path.length() && matcher.find(end) && matcher.start() == end) {
            if (steps.size() % 2 == 1) {
                steps.add(0);
            }
            steps.add(matcher.group(1) != null ? (int) Long.parseLong(matcher.group(1), 16) : forName(matcher.group(2)));
            if (matcher.group(3) != null) {
                steps.add(Integer.parseInt(matcher.group(3)));
            }
            end = matcher.end();
        }
        if (end < path.length()) {
            throw new IllegalArgumentException("Bad tag path: " + path);
        }
        return steps.stream().mapToInt(Integer::intValue).toArray();
    }

    static int forName(String keyword) {
        AttributeTag tag = DicomDictionary.StandardDictionary.getTagFromName(keyword);
        if (tag == null) {
            throw new IllegalArgumentException("Unknown keyword: " + keyword);
        }
        return tag.getGroup() << 16 | tag.getElement();
    }
}
