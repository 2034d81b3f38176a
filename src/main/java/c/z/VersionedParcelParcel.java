/*
 * Reads and writes versioned fields on an android.os.Parcel, with each field framed by an int
 * length and an int id. When writing, setOutputField() first closes the open field, then records
 * where the new header starts and writes a placeholder length and the id; closeField() later fills
 * in the real length. When reading, readField() walks the headers from mNextRead up to mEnd until
 * the wanted id turns up. createSubParcel() shares the parcel and the three caches, and adds two
 * spaces to the prefix. The value methods pass straight through to the Parcel.
 */
package c.z;

import android.os.Parcelable;
import android.text.TextUtils;

import app.util.text.TextBuilders;

import java.lang.reflect.Method;

public class VersionedParcelParcel extends VersionedParcel
{
    public final int mEnd;
    public final android.os.Parcel mParcel;
    /**
     * Maps each open field id to the position of its header; writing the same id again overwrites
     * the earlier position.
     */
    public final android.util.SparseIntArray mPositionLookup = new android.util.SparseIntArray();
    /**
     * -1 means no field is open, so closeField() writes nothing before the first setOutputField().
     */
    public int mCurrentField = -1;
    public final String mPrefix;
    /**
     * Id of the last header readField() read, or -1 before any has been read.
     */
    public int mFieldId = -1;
    public int mNextRead = 0;
    public final int mOffset;

    public VersionedParcelParcel(android.os.Parcel parcel)
    {
        // Covers the data from the current position to the end of the parcel, with an empty prefix
        // and new caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(),
                "", new androidx.collection.ArrayMap<String, Method>(), new androidx.collection.ArrayMap<String, Method>(), new androidx.collection.ArrayMap<String, Class>());
    }

    public VersionedParcelParcel(android.os.Parcel parcel, int start, int end, String prefix,
               androidx.collection.ArrayMap<String, Method> readCache, androidx.collection.ArrayMap<String, Method> writeCache, androidx.collection.ArrayMap<String, Class> classCache)
    {
        super(readCache, writeCache, classCache);
        this.mParcel = parcel;
        this.mOffset = start;
        this.mEnd = end;
        // The first header that readField() scans is at the start of this reader's range.
        this.mNextRead = start;
        this.mPrefix = prefix;
    }

    // 현재 필드의 길이를 필드 시작 위치에 기록
    @Override
    public void closeField()
    {
        int fieldId = this.mCurrentField;
        if (fieldId >= 0) {
            // Example: a header at 100 followed by one int leaves the position at 112, so 12 is
            // written at 100; the length counts the 8-byte header as well.
            int start = this.mPositionLookup.get(fieldId);
            int current = this.mParcel.dataPosition();
            // Jumps back to patch the placeholder, then returns so that the next write continues
            // after the field.
            this.mParcel.setDataPosition(start);
            this.mParcel.writeInt(current - start);
            this.mParcel.setDataPosition(current);
        }
    }

    @Override
    public VersionedParcel createSubParcel()
    {
        android.os.Parcel parcel = this.mParcel;
        int position = parcel.dataPosition();
        int end = this.mNextRead;
        // If no header has been read yet, the sub-parcel gets the whole remaining range; otherwise
        // it ends where the current field ends.
        if (end == this.mOffset) {
            end = this.mEnd;
        }

        return new VersionedParcelParcel(
                parcel, position, end,
                TextBuilders.appendTwoToString(new StringBuilder(), this.mPrefix, "  "),
                this.mReadCache, this.mWriteCache, this.mParcelizerCache);
    }

    @Override
    public boolean readBoolean()
    {
        // Any nonzero value counts as true; writeBoolean() writes 1 or 0.
        return this.mParcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray()
    {
        int length = this.mParcel.readInt();
        // -1 is what writeByteArray() writes for a null array.
        if (length < 0) {
            return null;
        } else {
            byte[] bytes = new byte[length];
            this.mParcel.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public CharSequence readCharSequence()
    {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.mParcel);
    }

    // 지정한 필드 id 가 나올 때까지 필드 단위로 건너뜀
    @Override
    public boolean readField(int fieldId)
    {
        while(true) {
            int position = this.mNextRead;
            int end = this.mEnd;
            boolean found = true;
            // At the end of the range, the answer depends only on the last header read.
            if (position >= end) {
                if (this.mFieldId != fieldId) {
                    found = false;
                }
                return found;
            }

            int currentId = this.mFieldId;
            if (currentId == fieldId) {
                break;
            }

            if (String.valueOf(currentId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }

            // Reads the next header; mNextRead then points past this whole field.
            this.mParcel.setDataPosition(this.mNextRead);
            int size = this.mParcel.readInt();
            this.mFieldId = this.mParcel.readInt();
            // Because the size includes the header, this lands on the next field's header, while
            // the parcel itself is left at the current field's payload.
            this.mNextRead += size;
        }

        return true;
    }

    @Override
    public int readInt()
    {
        return this.mParcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable()
    {
        return this.mParcel.readParcelable(VersionedParcelParcel.class.getClassLoader());
    }

    @Override
    public String readString()
    {
        return this.mParcel.readString();
    }

    // 필드 시작: 길이 자리(0)와 필드 id 를 기록
    @Override
    public void setOutputField(int fieldId)
    {
        this.closeField();
        this.mCurrentField = fieldId;
        this.mPositionLookup.put(fieldId, this.mParcel.dataPosition());
        // Stays 0 until closeField() overwrites it with the field's size.
        this.mParcel.writeInt(0);
        this.mParcel.writeInt(fieldId);
    }

    @Override
    public void writeBoolean(boolean value)
    {
        this.mParcel.writeInt(value ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] bytes)
    {
        if (bytes != null) {
            this.mParcel.writeInt(bytes.length);
            this.mParcel.writeByteArray(bytes);
        } else {
            this.mParcel.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(CharSequence sequence)
    {
        TextUtils.writeToParcel(sequence, this.mParcel, 0);
    }

    @Override
    public void writeInt(int value)
    {
        this.mParcel.writeInt(value);
    }

    @Override
    public void writeParcelable(Parcelable parcelable)
    {
        this.mParcel.writeParcelable(parcelable, 0);
    }

    @Override
    public void writeString(String value)
    {
        this.mParcel.writeString(value);
    }
}
