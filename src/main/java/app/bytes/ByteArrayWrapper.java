package app.bytes;

import H0.v_2;

import b1.k_2;

public class ByteArrayWrapper implements v_2 {
    private final byte[] bytes;

    public ByteArrayWrapper(byte[] bytes) {
        this.bytes = (byte[]) k_2.d(bytes);
    }

    // Nothing to release for a plain byte array.
    @Override
    public void a() {

    }

    @Override
    public byte[] get() {
        // Returns the stored array itself, not a copy, so writes by callers change the wrapped
        // data.
        return this.bytes;
    }

    // Size of the wrapped data in bytes.
    @Override
    public int c() {
        return this.bytes.length;
    }

    // Class of the wrapped resource.
    @Override
    public Class d() {
        return byte[].class;
    }
}
