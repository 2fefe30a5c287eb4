// Small stand-in for the dcm4che2 toolkit, which no registry serves: the client side of a DICOM
// association. Negotiation, PDUs and command messages are handed on to PixelMed's network
// package; responses are read on a thread that runs while requests are outstanding.
package org.dcm4che2.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;
import com.pixelmed.dicom.UnsignedLongAttribute;
import com.pixelmed.dicom.UnsignedShortAttribute;
import com.pixelmed.network.AReleaseException;
import com.pixelmed.network.AssociationFactory;
import com.pixelmed.network.CEchoRequestCommandMessage;
import com.pixelmed.network.CFindRequestCommandMessage;
import com.pixelmed.network.CGetRequestCommandMessage;
import com.pixelmed.network.CMoveRequestCommandMessage;
import com.pixelmed.network.CStoreResponseCommandMessage;
import com.pixelmed.network.CompositeResponseHandler;
import com.pixelmed.network.DicomNetworkException;
import com.pixelmed.network.MessageServiceElementCommand;
import com.pixelmed.network.PDataPDU;
import com.pixelmed.network.PresentationContext;
import com.pixelmed.network.PresentationDataValue;
import com.pixelmed.network.SCUSCPRoleSelection;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;

public class Association {
    private static final int NO_DATASET = 0x0101;

    private final NetworkApplicationEntity localAE;
    private final com.pixelmed.network.Association link;
    private final List<TransferCapability> accepted = new ArrayList<TransferCapability>();
    private final Map<Integer, DimseRSPHandler> outstanding = new HashMap<Integer, DimseRSPHandler>();
    private Thread reader = null;
    private volatile IOException readFailure = null;

    Association(NetworkApplicationEntity local, NetworkApplicationEntity remote) throws IOException {
        localAE = local;
        LinkedList<PresentationContext> contexts = new LinkedList<PresentationContext>();
        LinkedList<SCUSCPRoleSelection> roles = new LinkedList<SCUSCPRoleSelection>();
        byte id = 1;
        for (TransferCapability tc : local.getTransferCapability()) {
            LinkedList<String> syntaxes = new LinkedList<String>(List.of(tc.getTransferSyntax()));
            contexts.add(new PresentationContext(id, tc.getSopClass(), syntaxes));
            id += 2;
            if (tc.isSCP()) {
                roles.add(new SCUSCPRoleSelection(tc.getSopClass(), false, true));
            }
        }
        try {
            link = AssociationFactory.createNewAssociation(remote.getHostname(), remote.getPort(),
                    remote.getAETitle(), local.getAETitle(), contexts, roles, false);
            for (TransferCapability tc : local.getTransferCapability()) {
                try {
                    byte context = link.getSuitablePresentationContextID(tc.getSopClass());
                    accepted.add(new TransferCapability(tc.getSopClass(),
                            new String[] { link.getTransferSyntaxForPresentationContextID(context) }, tc.getRole()));
                } catch (DicomNetworkException notAccepted) {
                    // that SOP class was refused
                }
            }
        } catch (DicomNetworkException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public String getCalledAET() {
        return link.getCalledAETitle();
    }

    public String getCallingAET() {
        return link.getCallingAETitle();
    }

    public List<TransferCapability> getAcceptedTransferCapabilities() {
        return accepted;
    }

    public TransferCapability getTransferCapabilityAsSCU(String cuid) {
        return acceptedAs(cuid, false);
    }

    public TransferCapability getTransferCapabilityAsSCP(String cuid) {
        return acceptedAs(cuid, true);
    }

    private TransferCapability acceptedAs(String cuid, boolean scp) {
        for (TransferCapability tc : accepted) {
            if (tc.getSopClass().equals(cuid) && tc.isSCP() == scp) {
                return tc;
            }
        }
        return null;
    }

    public boolean isReadyForDataTransfer() {
        // True until a response read or a cancel fails, even after release, unlike dcm4che2, which
        // answers from the association's state machine.
        return readFailure == null;
    }

    public DimseRSP cecho() throws IOException, InterruptedException {
        DimseRSP rsp = new DimseRSP();
        send(commandOf(() -> new CEchoRequestCommandMessage()), UID.Verification, null, rsp);
        return rsp;
    }

    public DimseRSP cfind(String cuid, int priority, DicomObject keys, String tsuid, int cancelAfter)
            throws IOException, InterruptedException {
        DimseRSP rsp = new DimseRSP();
        cfind(cuid, priority, keys, tsuid, new DimseRSPHandler() {
            private int matches = 0;

            @Override
            public void onDimseRSP(Association as, DicomObject cmd, DicomObject data) {
                rsp.onDimseRSP(as, cmd, data);
                if (CommandUtils.isPending(cmd) && ++matches == cancelAfter) {
                    cancel(cuid, cmd.getInt(Tag.MessageIDBeingRespondedTo));
                }
            }
        });
        return rsp;
    }

    public void cfind(String cuid, int priority, DicomObject keys, String tsuid, DimseRSPHandler handler)
            throws IOException, InterruptedException {
        send(commandOf(() -> new CFindRequestCommandMessage(cuid)), cuid, keys, handler);
    }

    public DimseRSP cget(String cuid, int priority, DicomObject keys, String tsuid)
            throws IOException, InterruptedException {
        DimseRSP rsp = new DimseRSP();
        cget(cuid, priority, keys, tsuid, rsp);
        return rsp;
    }

    public void cget(String cuid, int priority, DicomObject keys, String tsuid, DimseRSPHandler handler)
            throws IOException, InterruptedException {
        send(commandOf(() -> new CGetRequestCommandMessage(cuid)), cuid, keys, handler);
    }

    public DimseRSP cmove(String cuid, int priority, DicomObject keys, String tsuid, String destination)
            throws IOException, InterruptedException {
        DimseRSP rsp = new DimseRSP();
        cmove(cuid, priority, keys, tsuid, destination, rsp);
        return rsp;
    }

    public void cmove(String cuid, int priority, DicomObject keys, String tsuid, String destination,
            DimseRSPHandler handler) throws IOException, InterruptedException {
        send(commandOf(() -> new CMoveRequestCommandMessage(cuid, destination)), cuid, keys, handler);
    }

    /** Blocks until every outstanding request has had its final response. */
    public synchronized void waitForDimseRSP() throws InterruptedException {
        while (reader != null) {
            wait();
        }
    }

    public void release(boolean waitForRSP) throws InterruptedException {
        if (waitForRSP) {
            waitForDimseRSP();
        }
        try {
            link.release();
        } catch (DicomNetworkException e) {
            // the peer has gone already
        }
    }

    private interface CommandFactory {
        Object create() throws DicomException, IOException;
    }

    private static Object commandOf(CommandFactory factory) throws IOException {
        try {
            return factory.create();
        } catch (DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * The priority and tsuid that the public methods take never reach this point. The context is
     * chosen by SOP class alone, and the request carries whatever priority PixelMed's message
     * builds in. dcm4che2 instead writes the given priority and looks for an accepted context with
     * the named transfer syntax.
     */
    private void send(Object command, String cuid, DicomObject data, DimseRSPHandler handler)
            throws IOException {
        try {
            byte context = link.getSuitablePresentationContextID(cuid);
            byte[] dataset = data == null ? null
                    : encode(BasicDicomObject.toAttributeList(data), link.getTransferSyntaxForPresentationContextID(context));
            synchronized (this) {
                outstanding.put((Integer) call(command, "getMessageID"), handler);
                if (reader == null) {
                    reader = new Thread(this::readResponses, "dimse-reader");
                    reader.start();
                }
            }
            synchronized (link) {
                link.send(context, (byte[]) call(command, "getBytes"), dataset);
            }
        } catch (DicomNetworkException e) {
            // Every PixelMed network error here surfaces as NoPresentationContextException, a
            // failed send included. dcm4che2 raises it only when no accepted presentation context
            // fits the request.
            throw new NoPresentationContextException(e.getMessage());
        }
    }

    /** PixelMed's request messages share no public type, so their members are called by name. */
    private static Object call(Object command, String method) {
        try {
            return command.getClass().getMethod(method).invoke(command);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void cancel(String cuid, int messageID) {
        AttributeList list = new AttributeList();
        try {
            putShort(list, TagFromName.CommandField, MessageServiceElementCommand.C_CANCEL_RQ);
            putShort(list, TagFromName.MessageIDBeingRespondedTo, messageID);
            putShort(list, TagFromName.CommandDataSetType, NO_DATASET);
            byte[] body = encode(list, TransferSyntax.ImplicitVRLittleEndian);
            UnsignedLongAttribute length = new UnsignedLongAttribute(new com.pixelmed.dicom.AttributeTag(0, 0));
            length.addValue(body.length);
            list.put(length);
            synchronized (link) {
                link.send(link.getSuitablePresentationContextID(cuid),
                        encode(list, TransferSyntax.ImplicitVRLittleEndian), null);
            }
        } catch (DicomException | DicomNetworkException | IOException e) {
            readFailure = new IOException(e.getMessage(), e);
        }
    }

    private static void putShort(AttributeList list, com.pixelmed.dicom.AttributeTag tag, int value)
            throws DicomException {
        UnsignedShortAttribute attribute = new UnsignedShortAttribute(tag);
        attribute.addValue(value);
        list.put(attribute);
    }

    private static byte[] encode(AttributeList list, String transferSyntax) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            com.pixelmed.dicom.DicomOutputStream out =
                    new com.pixelmed.dicom.DicomOutputStream(bytes, null, transferSyntax);
            list.write(out);
            out.close();
        } catch (DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
        return bytes.toByteArray();
    }

    private static DicomObject decode(byte[] bytes, String transferSyntax) throws IOException {
        try {
            return new BasicDicomObject(CompositeResponseHandler.getAttributeListFromCommandOrData(bytes, transferSyntax));
        } catch (DicomException | DicomNetworkException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Reads PDUs until no request is outstanding, handing each message to its receiver. */
    private void readResponses() {
        Receiver receiver = new Receiver();
        try {
            link.setReceivedDataHandler(receiver);
            while (true) {
                synchronized (this) {
                    if (outstanding.isEmpty()) {
                        break;
                    }
                }
                link.waitForOnePDataPDU();
            }
        } catch (DicomNetworkException | AReleaseException e) {
            readFailure = new IOException(e.getMessage(), e);
        }
        synchronized (this) {
            outstanding.clear();
            reader = null;
            notifyAll();
        }
    }

    /** Gathers the fragments of each command and data set, then hands the message on. */
    private class Receiver extends CompositeResponseHandler {
        private final ByteArrayOutputStream command = new ByteArrayOutputStream();
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();
        private DicomObject cmd = null;

        @Override
        public void sendPDataIndication(PDataPDU pdu, com.pixelmed.network.Association as)
                throws DicomNetworkException, DicomException, IOException {
            for (Iterator<?> i = pdu.getPDVList().iterator(); i.hasNext();) {
                PresentationDataValue pdv = (PresentationDataValue) i.next();
                (pdv.isCommand() ? command : data).write(pdv.getValue());
                if (!pdv.isLastFragment()) {
                    continue;
                }
                if (pdv.isCommand()) {
                    cmd = decode(command.toByteArray(), TransferSyntax.ImplicitVRLittleEndian);
                    command.reset();
                    if (cmd.getInt(Tag.CommandDataSetType) == NO_DATASET) {
                        dispatch(cmd, null, pdv.getPresentationContextID());
                    }
                } else {
                    String syntax = link.getTransferSyntaxForPresentationContextID(pdv.getPresentationContextID());
                    DicomObject dataset = decode(data.toByteArray(), syntax);
                    data.reset();
                    dispatch(cmd, dataset, pdv.getPresentationContextID());
                }
            }
        }

        @Override
        protected void evaluateStatusAndSetSuccess(AttributeList list) {
        }
    }

    private void dispatch(DicomObject cmd, DicomObject data, byte context)
            throws DicomNetworkException, DicomException, IOException {
        if (cmd.getInt(Tag.CommandField) == MessageServiceElementCommand.C_STORE_RQ) {
            store(cmd, data, context);
            return;
        }
        int id = cmd.getInt(Tag.MessageIDBeingRespondedTo);
        DimseRSPHandler handler;
        synchronized (this) {
            handler = CommandUtils.isPending(cmd) ? outstanding.get(id) : outstanding.remove(id);
        }
        if (handler != null) {
            handler.onDimseRSP(this, cmd, data);
        }
    }

    /** Answers a C-STORE request through the storage service registered for its SOP class. */
    private void store(DicomObject cmd, DicomObject data, byte context)
            throws DicomNetworkException, DicomException, IOException {
        String cuid = cmd.getString(Tag.AffectedSOPClassUID);
        CStoreSCP service = localAE.getStorageService(cuid);
        int status = 0x0000;
        if (service == null) {
            status = 0x0122;
        } else {
            try {
                service.cstore(this, cmd, data);
            } catch (IOException e) {
                status = 0xA700;
            }
        }
        CStoreResponseCommandMessage response = new CStoreResponseCommandMessage(cuid,
                cmd.getString(Tag.AffectedSOPInstanceUID), cmd.getInt(Tag.MessageID), status);
        synchronized (link) {
            link.send(context, response.getBytes(), null);
        }
    }
}
