package c.z;

import android.os.Parcelable;
import android.text.TextUtils;

import app.util.text.TextBuilders;

import java.lang.reflect.Method;

/**
 * Reads and writes fields framed as [size int][field id int][data]. The size counts the 8-byte
 * header as well, so a field holding one int spans 12 bytes.
 */
public class b_2 extends a
{
    public final int g;
    public final android.os.Parcel e;
    public final android.util.SparseIntArray d_5 = new android.util.SparseIntArray();
    /**
     * -1 means no field is open, so a() writes nothing before the first p().
     */
    public int i = -1;
    public final String h;
    public int k = -1;
    public int j = 0;
    public final int f;

    public b_2(android.os.Parcel parcel)
    {
        this(parcel, parcel.dataPosition(), parcel.dataSize(),
                "", new androidx.collection.ArrayMap<String, Method>(), new androidx.collection.ArrayMap<String, Method>(), new androidx.collection.ArrayMap<String, Class>());
    }

    public b_2(android.os.Parcel parcel, int start, int end, String prefix,
               androidx.collection.ArrayMap<String, Method> readCache, androidx.collection.ArrayMap<String, Method> writeCache, androidx.collection.ArrayMap<String, Class> classCache)
    {
        super(readCache, writeCache, classCache);
        this.e = parcel;
        this.f = start;
        this.g = end;
        // The first header that i() scans is at the start of this reader's range.
        this.j = start;
        this.h = prefix;
    }

    // 현재 필드의 길이를 필드 시작 위치에 기록
    @Override
    public void a()
    {
        int fieldId = this.i;
        if (fieldId >= 0) {
            int start = this.d_5.get(fieldId);
            int current = this.e.dataPosition();
            // The length includes the header: start 100 and current 112 give 12. The position is
            // restored afterwards so writing goes on after the data.
            this.e.setDataPosition(start);
            this.e.writeInt(current - start);
            this.e.setDataPosition(current);
        }
    }

    @Override
    public a b()
    {
        android.os.Parcel parcel = this.e;
        int position = parcel.dataPosition();
        int end = this.j;
        // If no field has been read yet, the child gets the parent's end instead of an empty
        // range.
        if (end == this.f) {
            end = this.g;
        }

        // The child shares the three caches with this instance.
        return new b_2(
                parcel, position, end,
                TextBuilders.appendPair(new StringBuilder(), this.h, "  "),
                this.a_4, this.b, this.c);
    }

    @Override
    public boolean f()
    {
        // Any nonzero value counts as true; q() writes 1 or 0.
        return this.e.readInt() != 0;
    }

    @Override
    public byte[] g()
    {
        int length = this.e.readInt();
        // -1 is what r() writes for a null array.
        if (length < 0) {
            return null;
        } else {
            byte[] bytes = new byte[length];
            this.e.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public CharSequence h()
    {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }

    // 지정한 필드 id 가 나올 때까지 필드 단위로 건너뜀
    @Override
    public boolean i(int fieldId)
    {
        while(true) {
            int position = this.j;
            int end = this.g;
            boolean found = true;
            // At the end of the range, succeed only if the last header read already carries the
            // wanted id.
            if (position >= end) {
                if (this.k != fieldId) {
                    found = false;
                }
                return found;
            }

            int currentId = this.k;
            if (currentId == fieldId) {
                break;
            }

            if (String.valueOf(currentId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }

            // Reads the next header; j then points past this whole field.
            this.e.setDataPosition(this.j);
            int size = this.e.readInt();
            this.k = this.e.readInt();
            this.j += size;
        }

        return true;
    }

    @Override
    public int j()
    {
        return this.e.readInt();
    }

    @Override
    public <T extends Parcelable> T l()
    {
        return this.e.readParcelable(b_2.class.getClassLoader());
    }

    @Override
    public String n()
    {
        return this.e.readString();
    }

    // 필드 시작: 길이 자리(0)와 필드 id 를 기록
    @Override
    public void p(int fieldId)
    {
        // The previous field is closed first, so fields are written one after another, never
        // nested.
        this.a();
        this.i = fieldId;
        // A repeated id overwrites the remembered start.
        this.d_5.put(fieldId, this.e.dataPosition());
        this.e.writeInt(0);
        this.e.writeInt(fieldId);
    }

    @Override
    public void q(boolean value)
    {
        this.e.writeInt(value ? 1 : 0);
    }

    @Override
    public void r(byte[] bytes)
    {
        if (bytes != null) {
            this.e.writeInt(bytes.length);
            this.e.writeByteArray(bytes);
        } else {
            this.e.writeInt(-1);
        }
    }

    @Override
    public void s(CharSequence sequence)
    {
        TextUtils.writeToParcel(sequence, this.e, 0);
    }

    @Override
    public void t(int value)
    {
        this.e.writeInt(value);
    }

    @Override
    public void u(Parcelable parcelable)
    {
        this.e.writeParcelable(parcelable, 0);
    }

    @Override
    public void v(String value)
    {
        this.e.writeString(value);
    }
}
