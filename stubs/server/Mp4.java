// Part of the stand-in server's data: a video file as it holds one, an MP4 whose header boxes (ftyp,
// and moov with mvhd and one video track's tkhd) give the video's length, picture size and rotation,
// and whose media data (mdat) is blank frames at 512 kbit/s (nothing here encodes video).
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Mp4 {

    private Mp4() {
    }

    /** A video of durationMs milliseconds, width x height, shown turned by rotation degrees. */
    public static byte[] video(int durationMs, int width, int height, int rotation) {
        try {
            return build(durationMs, width, height, rotation);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static byte[] build(int durationMs, int width, int height, int rotation) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(1000);
        m.writeInt(durationMs);
        m.writeInt(0x10000);
        m.writeShort(0x100);
        m.write(new byte[10]);
        matrix(m, 0);
        m.write(new byte[24]);
        m.writeInt(2);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tkhd);
        t.writeInt(3);
        t.writeInt(0);
        t.writeInt(0);
        t.writeInt(1);
        t.writeInt(0);
        t.writeInt(durationMs);
        t.write(new byte[16]);
        matrix(t, rotation);
        t.writeInt(width << 16);
        t.writeInt(height << 16);
        byte[] trak = wrap("trak", wrap("tkhd", tkhd.toByteArray()));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(wrap("ftyp", "isom\0\0\2\0isommp41".getBytes("US-ASCII")));
        file.write(wrap("moov", concat(wrap("mvhd", mvhd.toByteArray()), trak)));
        file.write(wrap("mdat", new byte[64 * durationMs]));
        return file.toByteArray();
    }

    private static void matrix(DataOutputStream out, int rotation) throws IOException {
        int cos = (int) Math.round(Math.cos(Math.toRadians(rotation))) << 16;
        int sin = (int) Math.round(Math.sin(Math.toRadians(rotation))) << 16;
        for (int v : new int[] {cos, sin, 0, -sin, cos, 0, 0, 0, 0x40000000}) {
            out.writeInt(v);
        }
    }

    private static byte[] wrap(String type, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt(body.length + 8);
        out.write(type.getBytes("US-ASCII"));
        out.write(body);
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
