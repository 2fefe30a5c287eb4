// Small stand-in for the dcm4che2 toolkit, which no registry serves: a DICOM data set held in a
// PixelMed AttributeList. subSet, exclude and excludePrivate return live views of this object.
package org.dcm4che2.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.function.IntPredicate;
import java.util.stream.StreamSupport;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomException;

public class BasicDicomObject implements DicomObject {
    private final AttributeList list;

    public BasicDicomObject() {
        this(new AttributeList());
    }

    public BasicDicomObject(AttributeList list) {
        this.list = list;
    }

    /** A PixelMed list holding the elements of any DicomObject, for reading and writing. */
    public static AttributeList toAttributeList(DicomObject object) {
        if (object instanceof BasicDicomObject && ((BasicDicomObject) object).list != null) {
            return ((BasicDicomObject) object).list;
        }
        AttributeList copy = new AttributeList();
        for (DicomElement element : object) {
            copy.put(element.attribute());
        }
        return copy;
    }

    static AttributeTag attributeTag(int tag) {
        return new AttributeTag(tag >>> 16, tag & 0xFFFF);
    }

    @Override
    public Iterator<DicomElement> iterator() {
        return list.values().stream().map(DicomElement::new).iterator();
    }

    @Override
    public DicomElement get(int tag) {
        Attribute attribute = list.get(attributeTag(tag));
        return attribute == null ? null : new DicomElement(attribute);
    }

    @Override
    public void add(DicomElement element) {
        list.put(element.attribute());
    }

    @Override
    public int size() {
        return (int) StreamSupport.stream(spliterator(), false).count();
    }

    @Override
    public boolean contains(int tag) {
        return get(tag) != null;
    }

    @Override
    public boolean containsValue(int tag) {
        DicomElement element = get(tag);
        return element != null && !element.isEmpty();
    }

    @Override
    public DicomElement get(int[] tagPath) {
        DicomObject object = this;
        for (int i = 0; ; i += 2) {
            DicomElement element = object.get(tagPath[i]);
            if (i + 1 >= tagPath.length || element == null) {
                return element;
            }
            if (!element.hasDicomObjects() || tagPath[i + 1] >= element.countItems()) {
                return null;
            }
            object = element.getDicomObject(tagPath[i + 1]);
        }
    }

    @Override
    public void putNull(int tag, VR vr) {
        putStrings(tag, vr, new String[0]);
    }

    /** A null value gives an empty element, as putNull does. */
    @Override
    public void putString(int tag, VR vr, String value) {
        putStrings(tag, vr, value == null ? new String[0] : new String[] { value });
    }

    @Override
    public void putStrings(int tag, VR vr, String[] values) {
        try {
            Attribute attribute = AttributeFactory.newAttribute(attributeTag(tag), vr.code());
            for (String value : values) {
                attribute.addValue(value);
            }
            add(new DicomElement(attribute));
        } catch (DicomException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * The VR is ignored and the date always becomes yyyyMMdd, unlike dcm4che2, where the VR picks
     * the format, so a DT or TM element gets a date string here.
     */
    @Override
    public void putDate(int tag, VR vr, Date value) {
        putString(tag, vr, new SimpleDateFormat("yyyyMMdd").format(value));
    }

    @Override
    public String getString(int tag) {
        String[] values = getStrings(tag);
        return values == null || values.length == 0 ? null : values[0];
    }

    /**
     * The VR argument is ignored in this stub; dcm4che2 uses it to decode an element whose VR is
     * UN.
     */
    @Override
    public String getString(int tag, VR vr) {
        return getString(tag);
    }

    @Override
    public String[] getStrings(int tag) {
        DicomElement element = get(tag);
        return element == null ? null : element.getStrings();
    }

    /**
     * As above, the VR argument is ignored here.
     */
    @Override
    public String[] getStrings(int tag, VR vr) {
        return getStrings(tag);
    }

    @Override
    public int getInt(int tag) {
        DicomElement element = get(tag);
        return element == null ? 0 : element.attribute().getSingleIntegerValueOrDefault(0);
    }

    @Override
    public float getFloat(int tag) {
        DicomElement element = get(tag);
        return element == null ? 0 : element.attribute().getSingleFloatValueOrDefault(0);
    }

    @Override
    public float[] getFloats(int tag) {
        DicomElement element = get(tag);
        return element == null ? null : element.getFloats();
    }

    @Override
    public DateRange getDateRange(int tag) {
        String value = getString(tag);
        if (value == null) {
            return null;
        }
        String[] ends = value.split("-", -1);
        return new DateRange(parseDate(ends[0]), parseDate(ends[ends.length - 1]));
    }

    private static Date parseDate(String value) {
        try {
            return value.isEmpty() ? null : new SimpleDateFormat("yyyyMMdd").parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException(value, e);
        }
    }

    @Override
    public int vm(int tag) {
        DicomElement element = get(tag);
        return element == null ? 0 : element.vm();
    }

    @Override
    public DicomObject subSet(int[] tags) {
        return new View(this, tag -> Arrays.stream(tags).anyMatch(t -> t == tag));
    }

    @Override
    public DicomObject subSet(int fromTag, int toTag) {
        return new View(this, tag -> Integer.compareUnsigned(tag, fromTag) >= 0
                && Integer.compareUnsigned(tag, toTag) < 0);
    }

    @Override
    public DicomObject exclude(int[] tags) {
        return new View(this, tag -> Arrays.stream(tags).noneMatch(t -> t == tag));
    }

    @Override
    public DicomObject excludePrivate() {
        return new View(this, tag -> (tag & 0x10000) == 0);
    }

    /** The elements of a parent object that pass a filter, read and written through the parent. */
    static class View extends BasicDicomObject {
        private final DicomObject parent;
        private final IntPredicate filter;

        View(DicomObject parent, IntPredicate filter) {
            super(null);
            this.parent = parent;
            this.filter = filter;
        }

        @Override
        public Iterator<DicomElement> iterator() {
            return StreamSupport.stream(parent.spliterator(), false)
                    .filter(element -> filter.test(element.tag())).iterator();
        }

        @Override
        public DicomElement get(int tag) {
            return filter.test(tag) ? parent.get(tag) : null;
        }

        @Override
        public void add(DicomElement element) {
            if (filter.test(element.tag())) {
                parent.add(element);
            }
        }
    }
}
