import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.util.zip.ZipFile;

/**
 * Run as "java HideApi.java <android-all.jar> <classes dir> <method> <descriptor> <class>..." (JDK 11+ source launcher).
 * Robolectric's android-all holds the framework's hidden (@hide) API, which the public SDK leaves out: its
 * Context.getUserId() returns int and clashes at compile time with the app's own String getUserId(). This copies each
 * named class into the classes dir without that method, so that javac (which reads the classes dir first) sees the
 * public API only; the copies are deleted again after compiling, and tests run on the real android-all.
 */
public class HideApi {
    public static void main(String[] args) throws IOException {
        try (ZipFile jar = new ZipFile(args[0])) {
            for (int i = 4; i < args.length; i++) {
                String entry = args[i].replace('.', '/') + ".class";
                byte[] in = jar.getInputStream(jar.getEntry(entry)).readAllBytes();
                Path out = Paths.get(args[1], entry);
                Files.createDirectories(out.getParent());
                Files.write(out, strip(in, args[2], args[3]));
            }
        }
    }

    /** The class file without the methods of that name and descriptor. */
    static byte[] strip(byte[] bytes, String name, String descriptor) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        String[] utf8 = new String[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            if (tag == 1) {
                utf8[i] = in.readUTF();
                out.writeUTF(utf8[i]);
            } else {
                int size = tag == 5 || tag == 6 ? 8 : tag == 3 || tag == 4 || (tag >= 9 && tag <= 12) || tag == 17 || tag == 18 ? 4 : tag == 15 ? 3 : 2;
                out.write(in.readNBytes(size));
                if (tag == 5 || tag == 6) i++;
            }
        }
        out.write(in.readNBytes(6));
        int interfaces = in.readUnsignedShort();
        out.writeShort(interfaces);
        out.write(in.readNBytes(2 * interfaces));
        copyMembers(in, out, null, null, null);
        copyMembers(in, out, utf8, name, descriptor);
        out.write(in.readAllBytes());
        return buffer.toByteArray();
    }

    static void copyMembers(DataInputStream in, DataOutputStream out, String[] utf8, String name, String descriptor) throws IOException {
        int count = in.readUnsignedShort();
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        int keptCount = 0;
        for (int i = 0; i < count; i++) {
            byte[] head = in.readNBytes(6);
            ByteArrayOutputStream member = new ByteArrayOutputStream();
            member.write(head);
            int attributes = in.readUnsignedShort();
            new DataOutputStream(member).writeShort(attributes);
            for (int a = 0; a < attributes; a++) {
                byte[] attributeHead = in.readNBytes(6);
                member.write(attributeHead);
                member.write(in.readNBytes(ByteBuffer.wrap(attributeHead, 2, 4).getInt()));
            }
            boolean drop = utf8 != null && name.equals(utf8[((head[2] & 0xff) << 8) | (head[3] & 0xff)])
                    && descriptor.equals(utf8[((head[4] & 0xff) << 8) | (head[5] & 0xff)]);
            if (!drop) {
                member.writeTo(kept);
                keptCount++;
            }
        }
        out.writeShort(keptCount);
        kept.writeTo(out);
    }
}
